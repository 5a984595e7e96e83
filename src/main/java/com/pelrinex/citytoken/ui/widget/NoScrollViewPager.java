/*
 * ViewPager whose swipe paging can be switched off. With noScroll set it neither intercepts nor
 * consumes touches, so child views still receive them and pages change only through
 * setCurrentItem.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关闭左右滑动的ViewPager：setNoScroll(true) 后只能通过 setCurrentItem 切换页面。
 */
public class NoScrollViewPager extends ViewPager {

	private boolean noScroll = false;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The short-circuit keeps the ViewPager from ever seeing the event while disabled, which
		// also stops it from starting a drag.
		return !noScroll && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !noScroll && super.onInterceptTouchEvent(event);
	}
}
