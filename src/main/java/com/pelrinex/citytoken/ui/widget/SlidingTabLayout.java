/*
 * Tab bar driven by a ViewPager. setViewPager builds one TextView tab per adapter page inside
 * TabStrip and installs PageListener on the pager. PageListener keeps the strip's selected
 * position and offset in step with paging, scrolls the bar so the current tab stays centered, and
 * forwards each callback to the listener from setOnPageChangeListener. TabStrip recolors the tab
 * text and draws an indicator that slides between tabs during a swipe. setDistributeEvenly only
 * affects tabs built later, so it must be called before setViewPager.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 与 ViewPager 联动的标签栏：标签文字取自 PagerAdapter.getPageTitle，选中页下方画指示条，
 * 点击标签切换页面；页面变化同时转给 setOnPageChangeListener 设置的监听器。
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Read only while tabs are built: true gives every tab an equal share of the width, false
	 * sizes each tab to its text.
	 */
	private boolean distributeEvenly;
	/**
	 * setViewPager takes the pager's setOnPageChangeListener slot for PageListener, replacing any
	 * listener set there, so outside code registers here and gets the callbacks forwarded.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Needs at least one color and uses only the first; tab text picks up the new color at the
	 * next page change, because only the strip is redrawn here.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.indicatorPaint.setColor(colors[0]);
		tabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * The pager must already have its adapter. Tabs are built from the adapter's current count and
	 * titles and are not rebuilt by anything here when the adapter changes.
	 */
	public void setViewPager(ViewPager pager) {
		tabStrip.removeAllViews();
		viewPager = pager;
		pager.setOnPageChangeListener(new PageListener());
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int pad = (int) (16 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap only changes the page; the resulting callbacks return through
					// PageListener to update the strip.
					viewPager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams lp = distributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabStrip.addView(tab, lp);
		}
		// Syncs colors and the indicator with the pager's current page right away, before any
		// scroll event arrives.
		tabStrip.onPageScrolled(pager.getCurrentItem(), 0);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The scroll x is the tab's left edge plus the swipe progress minus half the spare
			// width. With tab left 400, width 120, offset 0.5 and a 360 px bar: 400 + 60 - 120 =
			// 340.
			tabStrip.onPageScrolled(position, positionOffset);
			View tab = tabStrip.getChildAt(position);
			if (tab != null) {
				scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth())
						- (getWidth() - tab.getWidth()) / 2, 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Resets the offset to 0, so the indicator sits fully under the chosen tab.
			tabStrip.onPageScrolled(position, 0);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private static class TabStrip extends LinearLayout {
		/**
		 * Package-visible so setSelectedIndicatorColors can change it; its color is also used for
		 * the selected tab's text.
		 */
		final Paint indicatorPaint = new Paint();
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default, and without this the indicator would never be
			// painted.
			setWillNotDraw(false);
			indicatorPaint.setColor(Color.RED);
		}

		void onPageScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			// Each child is cast to TextView, which holds because setViewPager adds only
			// TextViews.
			for (int i = 0; i < getChildCount(); i++) {
				((TextView) getChildAt(i)).setTextColor(i == position ? indicatorPaint.getColor()
						: Color.parseColor("#666666"));
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View tab = getChildAt(selectedPosition);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(selectedPosition + 1);
			// Interpolates both edges toward the next tab. With offset 0.25, moving from a tab at
			// 0..100 to one at 100..260 gives an indicator at 25..140.
			if (selectionOffset > 0 && next != null) {
				left += selectionOffset * (next.getLeft() - left);
				right += selectionOffset * (next.getRight() - right);
			}
			// The indicator is a 2 dp bar along the bottom edge.
			float thickness = 2 * getResources().getDisplayMetrics().density;
			canvas.drawRect(left, getHeight() - thickness, right, getHeight(), indicatorPaint);
		}
	}
}
