/*
 * Feeds a list of BusInfo bus lines into adapter_bus_station_item rows. Each row shows a line's
 * name, its begin and end stations, and its begin and end times. getView inflates a row only when
 * no recycled view is passed in, and caches the four TextViews in a BusLineViewHolder stored as
 * the view's tag. It rebinds the texts on every call.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.BusInfo;

import java.util.ArrayList;

public class BusLineAdapter2 extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Held by reference. A null list makes getCount report zero rows, but getView indexes the list
	 * directly.
	 */
	private ArrayList<BusInfo> busInfos;

	public BusLineAdapter2(Context context, ArrayList<BusInfo> busInfos) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.busInfos = busInfos;
	}

	@Override
	public int getCount() {
		return busInfos != null ? busInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return busInfos != null ? busInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no row can be reused. The layout is inflated against parent
		// without attaching it, and the looked-up views are cached in the tag. A recycled row just
		// reads its holder back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_bus_station_item, parent, false);
			holder = new BusLineViewHolder();
			holder.lineNameText = (TextView) convertView.findViewById(R.id.busline_tv);
			holder.stationNameText = (TextView) convertView.findViewById(R.id.stationname_tv);
			holder.beginTimeText = (TextView) convertView.findViewById(R.id.linebegin_tv);
			holder.endTimeText = (TextView) convertView.findViewById(R.id.lineend_tv);
			convertView.setTag(holder);
		} else {
			holder = (BusLineViewHolder) convertView.getTag();
		}
		// A null entry leaves the recycled row showing whatever the previous position bound.
		final BusInfo busInfo = busInfos.get(position);
		if (busInfo != null) {
			final String lineName = busInfo.getLineName().trim();
			holder.lineNameText.setText(lineName);
			// Names longer than three characters after trimming get the smaller size. For example,
			// "K101" has four characters and is drawn at 14sp, while "12" is drawn at 18sp.
			if (lineName.length() > 3) {
				holder.lineNameText.setTextSize(14);
			} else {
				holder.lineNameText.setTextSize(18);
			}

			// Begin and end stations are joined with a spaced hyphen, e.g. "A - B".
			holder.stationNameText.setText(busInfo.getBeginStation() + " - " + busInfo.getEndStation());
			holder.beginTimeText.setText(busInfo.getBeginTime());
			holder.endTimeText.setText(busInfo.getEndTime());
		}

		return convertView;
	}

	/**
	 * Scratch reference that getView reassigns before any use; it carries nothing between calls.
	 */
	private BusLineViewHolder holder;

	// 异步加载图片类
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.work_knowledge_ad)
			.showImageOnFail(R.mipmap.work_knowledge_ad)
			.showImageForEmptyUri(R.mipmap.work_knowledge_ad)
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();


	/**
	 * 记录类
	 */
	static class BusLineViewHolder {
		TextView lineNameText;

		TextView stationNameText;

		TextView beginTimeText;

		TextView endTimeText;
	}
}
