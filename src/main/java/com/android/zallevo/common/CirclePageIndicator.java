/*
 * Draws a row of page dots for a ViewPager and keeps the filled dot on the selected page.
 * setViewPager installs the indicator as the pager's only page-change listener, so other code must
 * register through the indicator's own setOnPageChangeListener to keep getting page events. The
 * page count is read from the adapter on each measure and draw. mCurrentPage is updated by
 * onPageSelected or setCurrentItem, and each update requests a redraw.
 */
package com.android.zallevo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the bound ViewPager's adapter: the current page filled, the others
 * outlined. Page events are forwarded to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Null until setViewPager; while null the count is 0 and nothing is measured for dots or
	 * drawn.
	 */
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the filled dot; onDraw pulls it back to the last page when the adapter has fewer
	 * pages than this.
	 */
	private int mCurrentPage;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels, fixed at 4 dp; the spacing, row width and measured height are all
	 * derived from it.
	 */
	private float mRadius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFFFFFFF);
		// The outline is 1 dp wide, and onMeasure adds this width to the height.
		mPaintStroke.setStrokeWidth(1 * density);
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		// Centres are 3 radii apart, so neighbours leave one radius of space. For 3 dots at radius
		// 4 the row is 3*8 + 2*4 = 32 px wide, and the centres sit at left, left+12 and left+24,
		// centred in the padded width.
		float gap = mRadius * 3;
		float width = count * 2 * mRadius + (count - 1) * mRadius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2 + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * gap;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Same row width as onDraw plus one pixel for rounding. With no pages, max keeps the gap
		// term at 0, so only the padding and that pixel remain.
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Rebinding the same pager does nothing; a different one is first detached from this listener.
	 */
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// The new adapter's count may differ, so the view is remeasured as well as redrawn.
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		// Binding comes first because setCurrentItem throws while no pager is bound.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void notifyDataSetChanged() {
		// requestLayout because the page count sets the wanted width; invalidate to repaint the
		// dots.
		requestLayout();
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		// The pager's selection moves the filled dot before the outside listener hears of it.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
