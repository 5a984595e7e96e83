/*
 * Shows an inflated layout full screen over a dimmed backdrop. The popup closes itself when the
 * layout's close image is tapped.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelrinex.citytoken.R;

/**
 * 广告弹出框
 */
public class AdPopupWindow extends PopupWindow {

	/**上下文*/
	private Context context;
	
	/**布局view*/
	private View contentView;
	
	/**取消按钮*/
	private ImageView closeButton;
	
	public AdPopupWindow(Context context, int layoutId) {
		super(context);
		this.context = context;
		// The layout is inflated with no parent, so its root layout params are ignored and the
		// popup's own size settings decide the size.
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		this.setContentView(contentView);
		// The given layout must contain an ImageView with this id, or setting its listener below
		// fails on null.
		closeButton = (ImageView) contentView.findViewById(R.id.ad_chacha);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// In ARGB, alpha 0xB0 is 176 of 255, so the black backdrop is about 69% opaque.
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
