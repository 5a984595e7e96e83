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

/**
 * Outer list adapter. Each row shows one GjjTotalInfo title above a nested grid of that group's
 * GjjInfo entries.
 */
public class GjjTypeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GjjTotalInfo> types;
	private LayoutInflater inflater;
	private GjjTypeHolder currentHolder;

	public GjjTypeAdapter(Context context, ArrayList<GjjTotalInfo> types) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.types = types;
	}

	@Override
	public int getCount() {
		return types != null ? types.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return types != null ? types.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			arg1 = inflater.inflate(R.layout.item_gjjlist, arg2, false);
			currentHolder = new GjjTypeHolder();
			currentHolder.titleText = (TextView) arg1.findViewById(R.id.typeName);
			currentHolder.gridView = (NoScrollGridView) arg1.findViewById(R.id.gjj_GridView);
			arg1.setTag(currentHolder);
		} else {
			currentHolder = (GjjTypeHolder) arg1.getTag();
		}
		currentHolder.titleText.setText(types.get(position).getTitle());
		// A new grid adapter and click listener are attached on every bind, so a recycled row
		// always shows and opens the entries of its current position.
		GjjGridAdapter gridAdapter = new GjjGridAdapter(this.context, types.get(position).getGjjList());
		currentHolder.gridView.setAdapter(gridAdapter);
		currentHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The final position picks the group and arg2 picks the grid cell inside it. The
				// list is read when the click happens, not when the row is bound.
				GjjInfo info = types.get(position).getGjjList().get(arg2);
				// An entry whose guide URL is the exact string "empty" does nothing when clicked.
				if ("empty".equals(info.getGuideUrl())) {
					return;
				}
				// Extras pass the entry's name, ids, both URLs and service state to the guide
				// screen under fixed keys.
				Intent intent = new Intent(context, WorkHallGuideActivity.class);
				intent.putExtra("title", info.getServiceName());
				intent.putExtra("work_id", info.getAffairId());
				intent.putExtra("link_url", info.getGuideUrl());
				intent.putExtra("apply_link_url", info.getCustomUrl());
				intent.putExtra("serviceState", info.getServiceState());
				context.startActivity(intent);
			}
		});
		return arg1;
	}

	/**
	 * Holder保存展示图，以优化效率
	 */
	static class GjjTypeHolder {
		TextView titleText;
		NoScrollGridView gridView;
	}
}
