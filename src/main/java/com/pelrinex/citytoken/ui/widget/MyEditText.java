/*
 * EditText subclass with no added behavior, so when inflated from XML it acts exactly like
 * EditText.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框（搜索、评论）。
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
