/*
 * A full-screen, focusable popup, built by one of two constructors. The first shows five share
 * options, all wired to the caller's click listener. The second shows a single image taken from a
 * drawable. With either constructor, a tap on the root view dismisses the popup.
 */
package com.pelrinex.citytoken.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelrinex.citytoken.R;

public class SharePopupWindow extends PopupWindow {

	private View rootView;
	private LinearLayout weixinLayout, pyqLayout, qqLayout, qzoneLayout;
	private LinearLayout qrCodeLayout;
	private ImageView qrCodeImageView;
	private Context context;

	public SharePopupWindow(Context context, View.OnClickListener onClickListener) {
		super(context);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.menu_popupwindow, null);
		setContentView(rootView);

		weixinLayout = (LinearLayout) rootView.findViewById(R.id.layout_weixin);
		pyqLayout = (LinearLayout) rootView.findViewById(R.id.layout_pyq);
		qqLayout = (LinearLayout) rootView.findViewById(R.id.layout_qq);
		qzoneLayout = (LinearLayout) rootView.findViewById(R.id.layout_kongjian);
		qrCodeLayout = (LinearLayout) rootView.findViewById(R.id.layout_erweima);
		// All five options share one listener, so the caller must tell them apart by view id.
		weixinLayout.setOnClickListener(onClickListener);
		pyqLayout.setOnClickListener(onClickListener);
		qqLayout.setOnClickListener(onClickListener);
		qzoneLayout.setOnClickListener(onClickListener);
		qrCodeLayout.setOnClickListener(onClickListener);

		// 设置外部可点击
		this.setOutsideTouchable(true);

		// Both width and height fill the parent, so the root view covers the screen, and any tap
		// that no option handles reaches the root.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置弹出窗体可聚焦
		this.setFocusable(true);
		// Clicks that no child view consumes land on the root and close the popup.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharePopupWindow.this.dismiss();
			}
		});
	}

	/**
	 * View.setBackground, used below for the image, needs API level 16.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public SharePopupWindow(Context context, View.OnClickListener onClickListener, Drawable qrCodeDrawable) {
		super(context);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.menu_erweima, null);
		setContentView(rootView);

		qrCodeImageView = (ImageView) rootView.findViewById(R.id.erweima_iv);
		// 设置外部不可点击
		this.setOutsideTouchable(false);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 设置弹出窗体可聚焦
		this.setFocusable(true);
		// With a null drawable, the image view keeps whatever background its layout gives it.
		if(qrCodeDrawable != null){
			qrCodeImageView.setBackground(qrCodeDrawable);
		}
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharePopupWindow.this.dismiss();
			}
		});
	}
}
