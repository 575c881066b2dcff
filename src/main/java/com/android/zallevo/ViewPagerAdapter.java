/*
 * Supplies one page per picture URL to a ViewPager. Each page is inflated from a layout, and
 * Picasso loads the image while a progress bar shows until the load succeeds. The inflated view is
 * both the page and the key object, so isViewFromObject compares by identity and destroyItem
 * removes that same view from the container.
 */
package com.android.zallevo;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zallevo.R;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Keeps the caller's list reference, so the count follows whatever that list holds.
	 */
	private ArrayList<String> alProPic;
	private Activity activity;
	/**
	 * These two fields are overwritten on each instantiateItem and always hold the most recently
	 * built page's views.
	 */
	private ImageView imgProfilePic;
	private ProgressBar progress;

	public ViewPagerAdapter(Activity activity, ArrayList<String> alProPic) {
		this.activity = activity;
		this.alProPic = alProPic;

	}

	@Override
	public int getCount() {

		return alProPic.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the inflated root view itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.style_profile_pic_pager, container, false);

		try {
			Log.e("Position", "" + position);

			imgProfilePic = (ImageView) view.findViewById(R.id.imgProfilePic);
			progress = (ProgressBar) view.findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
			// keep this page's own progress bar for the load callback
			final ProgressBar pageProgress = progress;
			String mediapath = alProPic.get(position);
			Log.e("getPosition:::", "getPosition::::" + mediapath);

			Picasso.with(activity).load(mediapath).into(imgProfilePic, new Callback() {

				@Override
				public void onSuccess() {

					pageProgress.setVisibility(View.GONE);
				}

				@Override
				public void onError() {

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The view is added even if building the page threw, so every position still has a page to
		// remove later.
		container.addView(view);
		return view;
	}
}
