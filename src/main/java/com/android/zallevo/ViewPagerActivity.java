/*
 * Shows a swipeable set of pictures whose URLs arrive in the "allPic" string-list extra, with a
 * dot indicator and a close button. onCreate runs in this order: read the extra, find the views,
 * attach listeners, then build the pager. Each step catches and logs its own exceptions, so a
 * failing step leaves the screen partly set up instead of crashing.
 */
package com.android.zallevo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.zallevo.common.CirclePageIndicator;
import com.zallevo.R;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity implements View.OnClickListener {
	private ViewPager viewPager;
	private CirclePageIndicator mIndicator;
	private ArrayList<String> strAllPics;
	/**
	 * Fixed at "0", so the pager always opens on the first picture.
	 */
	private String currentPosition = "0";
	private ViewPagerAdapter viewPagerAdapter;
	private Button btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		getBundle();
		getIds();
		setRegListeners();
		setData();
	}

	private void getBundle() {
		try {
			strAllPics = getIntent().getStringArrayListExtra("allPic");
			// Without the extra the pager shows no pages.
			if (strAllPics == null) {
				strAllPics = new ArrayList<String>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getIds() {
		try {
			btnClose = (Button) findViewById(R.id.btnClose);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRegListeners() {
		try {
			btnClose.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any failure here is caught and logged, not shown to the user.
	 */
	private void setData() {
		try {
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPagerAdapter = new ViewPagerAdapter(ViewPagerActivity.this, strAllPics);
			viewPager.setAdapter(viewPagerAdapter);
			viewPager.setCurrentItem(Integer.parseInt(currentPosition));
			Log.e("strAllPics", "strAllPics::::" + strAllPics.size());
			// The indicator is attached for zero or several pictures. A single picture gets no
			// dots.
			if (strAllPics.size() != 1) {
				mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
				mIndicator.setViewPager(viewPager);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// The only view registered with this listener is the close button.
			case R.id.btnClose:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
