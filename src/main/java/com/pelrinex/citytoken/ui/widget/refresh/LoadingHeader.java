/*
 * Pull-to-refresh header for SmartRefreshLayout: a centered row with a small spinner and a fixed
 * refreshing label, returning itself from getView so the layout can place it.
 */
package com.pelrinex.citytoken.ui.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * 下拉刷新头：转圈加"正在刷新..."。
 */
public class LoadingHeader extends LinearLayout implements RefreshHeader {

	public LoadingHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// 12 dp padding around the row and between the spinner and the text; 36 px at density 3.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress);
		TextView text = new TextView(context);
		text.setText("正在刷新...");
		text.setPadding(pad, 0, 0, 0);
		addView(text);
	}

	@Override
	public View getView() {
		return this;
	}
}
