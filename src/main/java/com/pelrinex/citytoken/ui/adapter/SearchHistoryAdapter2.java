/*
 * Shows past searches as adapter_searchhistory rows, each with a fixed history icon and the name
 * of a BusInfo item. getView reuses rows through a SearchHistoryViewHolder tag and binds the name
 * on every call.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.BusInfo;

import java.util.List;

/**
 * ClassName: SearchHistoryAdapter2 <br/>
 * Function: 历史记录适配器<br/>
 * 
 */
public class SearchHistoryAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;

	private List<BusInfo> items;

	private Context context;

	public SearchHistoryAdapter2(Context context, List<BusInfo> items) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// items must be non-null, since size() and get() are called on it directly.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHistoryViewHolder searchHistoryViewHolder;

		if (convertView == null) {
			searchHistoryViewHolder = new SearchHistoryViewHolder();
			// Inflated with no parent, so layout params on the row's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_searchhistory, null);
			searchHistoryViewHolder.icon = (ImageView) convertView.findViewById(R.id.history_iv);
			searchHistoryViewHolder.nameText = (TextView) convertView.findViewById(R.id.history_tv);
			convertView.setTag(searchHistoryViewHolder);
		} else {
			searchHistoryViewHolder = (SearchHistoryViewHolder) convertView.getTag();
		}
		// The same history icon is set on every bind, so every row shows it, whether fresh or
		// recycled.
		searchHistoryViewHolder.icon.setImageResource(R.mipmap.history_icon);

		searchHistoryViewHolder.nameText.setText(items.get(position).getName());

		return convertView;
	}

	/**
	 * 记录类
	 */
	class SearchHistoryViewHolder {
		ImageView icon;
		TextView nameText;
	}

}
