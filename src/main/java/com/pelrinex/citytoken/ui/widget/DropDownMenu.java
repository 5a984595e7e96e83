/*
 * A popup menu of DropDownInfo rows on a white ListView; item taps go straight to the caller's
 * listener. It closes on touches outside it, and showBelow places it.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelrinex.citytoken.entity.DropDownInfo;
import com.pelrinex.citytoken.ui.adapter.DropDownAdapter;

import java.util.ArrayList;

/**
 * 标题栏右侧的下拉菜单（从右侧弹出），宽度为屏幕宽度的 2/5，条目由 DropDownAdapter 按 layoutType 显示。
 */
public class DropDownMenu extends PopupWindow {

	public DropDownMenu(Context context, int screenWidth, int screenHeight,
			AdapterView.OnItemClickListener listener, ArrayList<DropDownInfo> items, int layoutType) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new DropDownAdapter(context, items, layoutType));
		listView.setOnItemClickListener(listener);
		setContentView(listView);
		// Multiplication happens before integer division: a 1080-pixel screen gives 1080*2/5 =
		// 432, and 1081 pixels also gives 432.
		setWidth(screenWidth * 2 / 5);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A fully transparent background, together with focusable and outside-touchable, lets a
		// tap outside the list dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/** 显示在标题栏下方，右对齐 */
	public void showBelow(View anchor) {
		// The x offset shifts the popup right by the difference in widths. For example, a
		// 1080-wide anchor and a 432-wide popup give 648, so the right edges line up.
		showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
	}
}
