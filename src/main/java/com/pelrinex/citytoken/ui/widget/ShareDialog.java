/*
 * Plain Dialog subclass with no content or behavior of its own.
 */
package com.pelrinex.citytoken.ui.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 分享对话框。
 */
public class ShareDialog extends Dialog {

	public ShareDialog(Context context) {
		super(context);
	}
}
