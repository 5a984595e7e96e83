/*
 * Modal loading dialog built in code: a rounded, translucent dark panel holding a spinner and an
 * optional message line. The three-argument constructor builds everything, and the other two
 * delegate to it; the two-argument form is cancelable with Back. The many show, dismiss and
 * showing methods are plain aliases of show, dismiss and isShowing.
 */
package com.pelrinex.citytoken.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载等待框：转圈加提示文字。cancelable 决定返回键能否关闭。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		this(context, message, true);
	}

	public LoadingDialog(Context context, String message, boolean cancelable, String tag) {
		this(context, message, cancelable);
	}

	public LoadingDialog(Context context, String message, boolean cancelable) {
		super(context);
		// requestWindowFeature must run before setContentView, because the window rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp converted to pixels. On a density-2 screen this is 32 px of padding around the
		// panel, and the text gets half of it, 16 px, above it.
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// The ARGB value is black at alpha 0xCC, which is about 80% opaque.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);
		root.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, pad / 2, 0, 0);
		text.setText(message);
		// A null or empty message hides the text, so the panel shows only the spinner.
		text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		root.addView(text);
		setContentView(root);
		// A transparent window background lets only the rounded panel show, not the default dialog
		// frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(cancelable);
		// Taps outside never close the dialog, whatever cancelable says; only Back can, and only
		// when cancelable is true.
		setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		show();
	}

	public void showLoading() {
		show();
	}

	public void startLoading() {
		show();
	}

	public void dismissDialog() {
		dismiss();
	}

	public void dismissLoading() {
		dismiss();
	}

	public void hideLoading() {
		dismiss();
	}

	public void stopLoading() {
		dismiss();
	}

	public boolean isDialogShowing() {
		return isShowing();
	}

	public boolean isLoadingShowing() {
		return isShowing();
	}

	public boolean isLoadingShown() {
		return isShowing();
	}

	public boolean isLoading() {
		return isShowing();
	}
}
