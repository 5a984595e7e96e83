/*
 * Lists DriverRecordInfo records in adapter_carlicense rows. Each row shows the record's HPHM
 * value with its first character as a badge, its WFSJ value, and its WFKF value prefixed with a
 * plus sign. getView recycles rows through a DriverRecordViewHolder tag and rewrites the texts for
 * every non-null record.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.DriverRecordInfo;

import java.util.ArrayList;

public class DriverRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;

	private ArrayList<DriverRecordInfo> records;

	public DriverRecordAdapter(Context context, ArrayList<DriverRecordInfo> records) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.records = records;
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return records != null ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_carlicense, parent, false);
			// The layout's view ids are reused for these fields: hot_line_logo holds the first
			// character, hot_line_name the HPHM value, hot_line_phone the WFSJ value, and
			// call_image the WFKF value.
			holder = new DriverRecordViewHolder();
			holder.firstCharText = (TextView) convertView.findViewById(R.id.hot_line_logo);
			holder.plateText = (TextView) convertView.findViewById(R.id.hot_line_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.hot_line_phone);
			holder.fineText = (TextView) convertView.findViewById(R.id.call_image);
			convertView.setTag(holder);
		} else {
			holder = (DriverRecordViewHolder) convertView.getTag();
		}

		
		DriverRecordInfo record = records.get(position);
		if (record != null) {
			String hphm = record.getHPHM();
			// Only values longer than one character set the badge, e.g. "ABC123" gives "A". A
			// one-character or empty value leaves the badge as the recycled row last had it.
			if (hphm.length() > 1) {
				holder.firstCharText.setText(hphm.substring(0, 1));
			}
			
			holder.plateText.setText(hphm);
			holder.timeText.setText(record.getWFSJ());
			// A WFKF value of 3 is shown as "+3".
			holder.fineText.setText("+" + record.getWFKF());
		}

		return convertView;
	}

	private DriverRecordViewHolder holder;

	/**
	 * 记录类
	 */
	static class DriverRecordViewHolder {
		TextView firstCharText;

		TextView plateText;

		TextView timeText;

		TextView fineText;
	}
}
