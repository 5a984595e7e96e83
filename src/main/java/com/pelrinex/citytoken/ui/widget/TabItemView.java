/*
 * A tab header view that shows a label and holds a caller-chosen string id. It switches the label
 * between a selected and an unselected text color.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

public class TabItemView extends LinearLayout {

	private Context context;

	private LinearLayout tabLayout;

	private View tabBackground;

	private TextView tabTextView;

	private String tabId;

	public TabItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflated into this view, so the lookups below find the layout's children.
		LayoutInflater.from(context).inflate(R.layout.widget_list_tab_item, this);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		tabBackground = findViewById(R.id.tab_bg);
		tabTextView = (TextView) findViewById(R.id.tab_tv);
	}

	public void setText(String s) {
		tabTextView.setText(s);
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getTabId() {
		return tabId;
	}

	/**
	 * Only this tab's color changes, so the caller must update the other tabs to show them as
	 * unselected.
	 */
	public void updateTextColor(boolean isSelect){
		if(isSelect){
			tabTextView.setTextColor(getResources().getColor(R.color.red_text_color));
		}else{
			tabTextView.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
		}
	}
}
