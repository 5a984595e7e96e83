/*
 * Fills a grid of service cells from GjjInfo entries; each cell shows a short name, an icon loaded
 * from its URL and a status badge. getView reuses cells through a GjjGridHolder tag and rebinds
 * all three views for every position. Icons go through the shared Universal Image Loader instance,
 * cached in memory and on disk. An empty URL shows the me_unhead placeholder.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.GjjInfo;

import java.util.ArrayList;

public class GjjGridAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<GjjInfo> items;
	private LayoutInflater inflater;
	/**
	 * Holder of the cell bound most recently; it only means something during a getView call.
	 */
	private GjjGridHolder currentHolder;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/**
	 * The suppression covers cacheOnDisc, which the image loader library marks deprecated.
	 */
	@SuppressWarnings("deprecation")
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.mipmap.me_unhead)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565)// 设置为RGB565比起默认的ARGB_8888要节省一半内存
	.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
	.build();// 构建完成
	
	public GjjGridAdapter(Context context, ArrayList<GjjInfo> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
	}
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Like getCount, a null list gives null here instead of throwing.
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the cell take layout params from the
			// grid without being added to it here.
			convertView = inflater.inflate(R.layout.item_gjj_gridview, parent, false);
			currentHolder = new GjjGridHolder();
			currentHolder.nameText = (TextView) convertView.findViewById(R.id.name_GridView);
			currentHolder.image = (ImageView) convertView.findViewById(R.id.image_GridView);
			currentHolder.statusImage = (ImageView) convertView.findViewById(R.id.image_status_GridView);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (GjjGridHolder) convertView.getTag();
		}
		
		currentHolder.nameText.setText(items.get(position).getShortName());
		imageLoader.displayImage(items.get(position).getIconUrl(), currentHolder.image, displayOptions);
		// 服务状态为"2"时显示状态图标
		if("2".equals(items.get(position).getServiceState())){
			// Both branches set visibility, so a recycled cell never keeps the badge of the item
			// it showed before.
			currentHolder.statusImage.setVisibility(View.VISIBLE);
		}else{
			currentHolder.statusImage.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holder保存展示图，以优化效率
	 */
	static class GjjGridHolder {
		ImageView image;
		TextView nameText;
		ImageView statusImage;
	}
}
