/*
 * Binds a list of BusStationInfo entries into rows that show each station's name, a marker icon
 * and an optional description line. getView inflates adapter_linedetail_item only when no recycled
 * row is given, keeps its views in a BusDetailHolder stored as the row's tag, then resets and
 * refills them for the given position. A station whose isSelect value is anything but the exact
 * string "false" gets the selected icon and its description in blue. Otherwise a non-blank
 * description is shown in red and a blank one is hidden. The list passed in is kept by reference.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.BusStationInfo;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;

public class BusLineDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BusStationInfo> stations;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call, so it only means
	 * something during that call.
	 */
	private BusDetailHolder currentHolder;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.work_knowledge_ad)
	.showImageOnFail(R.mipmap.work_knowledge_ad)
	.showImageForEmptyUri(R.mipmap.work_knowledge_ad)
	.cacheInMemory(true)
	.cacheOnDisc(false)
	.bitmapConfig(Bitmap.Config.RGB_565)// 设置为RGB565比起默认的ARGB_8888要节省一半内存
	.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
	.build();// 构建完成

	
	public BusLineDetailAdapter(Context context, ArrayList<BusStationInfo> stations) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.stations = stations;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return stations != null ? stations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return stations != null ? stations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the slot, not the station, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row take layout params from the
			// list without being added to it here.
			convertView = inflater.inflate(R.layout.adapter_linedetail_item, parent, false);
			currentHolder = new BusDetailHolder();
			currentHolder.root = (RelativeLayout) convertView.findViewById(R.id.linedetailitem_rl);
			currentHolder.stationName = (TextView) convertView.findViewById(R.id.linedetail_tv);
			currentHolder.descText = (TextView) convertView.findViewById(R.id.linedetail_desc_tv);
			currentHolder.selectIcon = (ImageView) convertView.findViewById(R.id.linedetail_iv);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (BusDetailHolder) convertView.getTag();
		}
		// Reset first, because a recycled row may still show the previous station's description.
		currentHolder.descText.setVisibility(View.GONE);
		BusStationInfo station = stations.get(position);
		if (station != null) {
			String segment = "";
			if (position != 0) {
				stations.size();
			}
			if (!StringUtils.isBlank(station.getDesc())) {
				currentHolder.descText.setVisibility(View.VISIBLE);
				segment = station.getDesc();
				currentHolder.descText.setText(segment);
				currentHolder.descText.setTextColor(context.getResources().getColor(R.color.red));
			}
			// Only the exact string "false" counts as unselected; null or any other value takes
			// the selected branch.
			if ("false".equals(station.getIsSelect())) {
				currentHolder.selectIcon.setBackgroundResource(R.mipmap.bus_unselected_icon);
				if (StringUtils.isBlank(station.getDesc())) {
					currentHolder.descText.setVisibility(View.GONE);
				}
			} else {
				// The selected branch shows the description line even when the description is
				// blank, and replaces the red color set above with blue.
				currentHolder.descText.setVisibility(View.VISIBLE);
				currentHolder.selectIcon.setBackgroundResource(R.mipmap.bus_selected_icon);
				segment = station.getDesc();
				currentHolder.descText.setText(segment);
				currentHolder.descText.setTextColor(context.getResources().getColor(R.color.blue_text));
			}

			currentHolder.stationName.setText(station.getStationName());
		}

		return convertView;
	}

	/**
	 * 保存展示图，以优化效率
	 */
	static class BusDetailHolder {
		/**
		 * The marker image is set as the view's background, not as its image source.
		 */
		ImageView selectIcon;
		ImageView spareIcon1;
		ImageView spareIcon2;
		ImageView spareIcon3;
		TextView stationName;
		TextView descText;
		RelativeLayout root;
	}

}
