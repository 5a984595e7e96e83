/*
 * Horizontally scrolling tab bar built from a list of TypeEntity items. setTitles rebuilds one
 * TabItemView per entry inside a single LinearLayout strip and marks the first as selected. A tap
 * runs selectTab, which recolors every tab, scrolls so the tapped tab is centered, and then
 * reports the position to the listener. Positions sent to the listener are indexes into the list
 * last passed to setTitles.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelrinex.citytoken.entity.TypeEntity;

import java.util.ArrayList;

/**
 * 可横向滚动的标签栏：每个类型一个 TabItemView，点击后选中并回调 onTabSelected(位置)。
 */
public class ListTabLayout extends HorizontalScrollView {

	/**
	 * The scroll view's only child; tabs are added in list order, so a child index equals a tab
	 * position.
	 */
	private final LinearLayout tabStrip;
	private OnTabChangeListener onTabChangeListener;

	public ListTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitles(ArrayList<TypeEntity> types) {
		// Clearing first lets setTitles be called again without leaving old tabs behind; an empty
		// list leaves an empty strip.
		tabStrip.removeAllViews();
		for (int i = 0; i < types.size(); i++) {
			// Copied into a final local so that each click listener keeps its own index.
			final int position = i;
			TabItemView tab = new TabItemView(getContext());
			tab.setText(types.get(i).getName());
			tab.setTabId(types.get(i).getId());
			tab.updateTextColor(i == 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(position);
				}
			});
			// Weight 1 shares any spare width among the tabs when together they are narrower than
			// the bar, because fillViewport makes the strip at least as wide as the view.
			tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1));
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			// getTab casts each child to TabItemView, which holds because setTitles adds only
			// TabItemView children.
			getTab(i).updateTextColor(i == position);
		}
		View tab = tabStrip.getChildAt(position);
		// The target is the tab's left edge minus half the leftover width. For example, a tab at
		// left 300 with width 100 in a 400 px bar scrolls to 150, so the tab sits at 150..250 in
		// the middle of the bar.
		smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabSelected(position);
		}
	}

	public TabItemView getTab(int position) {
		return (TabItemView) tabStrip.getChildAt(position);
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.onTabChangeListener = listener;
	}

	public interface OnTabChangeListener {
		void onTabSelected(int position);
	}
}
