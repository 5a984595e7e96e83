/*
 * Code entry box that draws one bordered cell per character over a hidden EditText. The EditText
 * lies under the grid, has transparent text and no cursor, and holds the real value; its
 * TextWatcher copies each character into the matching cell after every change. A tap on the grid
 * calls initInput to focus the EditText and request the keyboard, and getPassWord reads the
 * EditText's text.
 */
package com.pelrinex.citytoken.ui.widget.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 逐格显示的编号输入框：每格一个字符，格数取布局的 android:maxLength（缺省 6）。
 * 输入由隐藏的 EditText 接收，点击任一格弹出键盘。
 */
public class GridPasswordView extends FrameLayout {

	private final EditText input;
	private final TextView[] cells;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the android maxLength attribute from the layout, defaulting to 6; attrs must not
		// be null, so the view is meant to be inflated from XML.
		int length = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
		input = new EditText(context);
		// The length filter keeps the text no longer than the cell count, so afterTextChanged
		// never needs more cells than exist.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		input.setCursorVisible(false);
		input.setTextColor(Color.TRANSPARENT);
		input.setBackground(null);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout grid = new LinearLayout(context);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		// Each cell gets a 1 px grey outline, and neighboring outlines meet to form the grid
		// lines.
		border.setStroke(1, Color.parseColor("#CCCCCC"));
		cells = new TextView[length];
		for (int i = 0; i < length; i++) {
			cells[i] = new TextView(context);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setTextColor(Color.BLACK);
			cells[i].setBackground(border);
			grid.addView(cells[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The grid covers the EditText and takes the tap, so focus reaches the input only through
		// initInput.
		grid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initInput();
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < cells.length; i++) {
					// Cells past the text length are cleared so deletions show; "123" in six cells
					// fills three and blanks the rest.
					cells[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
				}
			}
		});
	}

	/** 获取焦点并弹出软键盘 */
	public void initInput() {
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a request, and the system may leave the keyboard hidden.
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	public String getPassWord() {
		return input.getText().toString();
	}
}
