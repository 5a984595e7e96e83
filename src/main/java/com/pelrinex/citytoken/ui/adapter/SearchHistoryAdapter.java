/*
 * Shows past search keywords as rows with the same history icon and the keyword text. Rows are
 * reused through a view holder stored in the row's tag, and the rows read directly from the
 * keyword list given to the constructor.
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

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<String> keywords;

	public SearchHistoryAdapter (Context context, ArrayList<String> keywords){
		this.keywords = keywords;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHistoryViewHolder holder;
		if (convertView == null) {
        	holder = new SearchHistoryViewHolder();
        	// Inflating with a null parent means the layout's root layout params are not applied
        	// to the row.
        	convertView =  LayoutInflater.from(context).inflate(R.layout.adapter_searchhistory, null);
        	holder.icon = (ImageView) convertView.findViewById(R.id.history_iv);
        	holder.text = (TextView) convertView.findViewById(R.id.history_tv);
        	convertView.setTag(holder);
        }else {			
        	holder = (SearchHistoryViewHolder) convertView.getTag();
		}
		// The icon is set on each bind even though it never changes, so every reused row still
		// shows it.
		holder.icon.setImageResource(R.mipmap.history_icon);
		// The list is held by reference, so the caller's changes show up after the adapter is
		// notified.
		holder.text.setText(keywords.get(position));
		return convertView;
	}

	class SearchHistoryViewHolder {
		ImageView icon;
		TextView text;
	}
}
