/*
 * Lists groups of services; each row shows a group title above a non-scrolling grid of that
 * group's GjjInfo cells. Every bind creates a fresh GjjGridAdapter over the group's list and a
 * fresh click listener, so a recycled row always points at the group for its current position.
 * Tapping a cell opens WorkHallGuideActivity with the cell's service name, affair id, guide URL,
 * custom URL and service state as extras. Cells whose guide URL is the literal "empty" ignore the
 * tap.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.GjjInfo;
import com.pelrinex.citytoken.entity.GjjTotalInfo;
import com.pelrinex.citytoken.ui.activity.WorkHallGuideActivity;
import com.pelrinex.citytoken.ui.widget.NoScrollGridView;

import java.util.ArrayList;

public class GjjTypeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GjjTotalInfo> types;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; it only means something during a getView call.
	 */
	private GjjTypeHolder currentHolder;

	public GjjTypeAdapter(Context context, ArrayList<GjjTotalInfo> types) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.types = types;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no group rows are shown.
		return types != null ? types.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return types != null ? types.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gjjlist, parent, false);
			currentHolder = new GjjTypeHolder();
			currentHolder.titleText = (TextView) convertView.findViewById(R.id.typeName);
			currentHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gjj_GridView);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (GjjTypeHolder) convertView.getTag();
		}
		currentHolder.titleText.setText(types.get(position).getTitle());
		// A new grid adapter on every bind is needed; otherwise the grid inside a recycled row
		// would keep showing the previous group's cells.
		GjjGridAdapter gridAdapter = new GjjGridAdapter(this.context, types.get(position).getGjjList());
		currentHolder.gridView.setAdapter(gridAdapter);
		currentHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int cellPosition, long id) {
				// The final position picks the group and cellPosition picks the grid cell inside it. The
				// list is read when the click happens, not when the row is bound.
				GjjInfo info = types.get(position).getGjjList().get(cellPosition);
				// The literal "empty" marks a cell with no guide page, so the tap stops here and
				// nothing opens.
				if ("empty".equals(info.getGuideUrl())) {
					return;
				}
				Intent intent = new Intent(context, WorkHallGuideActivity.class);
				// Extras are read back by key, so these five key strings must stay in step with
				// the screen that reads them.
				intent.putExtra("title", info.getServiceName());
				intent.putExtra("work_id", info.getAffairId());
				intent.putExtra("link_url", info.getGuideUrl());
				intent.putExtra("apply_link_url", info.getCustomUrl());
				intent.putExtra("serviceState", info.getServiceState());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holder保存展示图，以优化效率
	 */
	static class GjjTypeHolder {
		TextView titleText;
		NoScrollGridView gridView;
	}
}
