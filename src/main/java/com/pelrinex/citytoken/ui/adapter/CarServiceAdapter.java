/*
 * Lists car service entries, each row with a remote image, a name and an address from a
 * CarServiceEntity. getView inflates adapter_car_service only when no row is recycled and keeps
 * the three views in a CarServiceViewHolder tag. On every bind it starts an asynchronous Universal
 * Image Loader request for the entity's image URL, using the adapter's displayOptions.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.CarServiceEntity;

import java.util.ArrayList;

public class CarServiceAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private Resources resources;

	private ArrayList<CarServiceEntity> entities;

	public CarServiceAdapter(Context context, ArrayList<CarServiceEntity> entities) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		resources = this.context.getResources();
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities != null ? entities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entities != null ? entities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_car_service, parent, false);
			holder = new CarServiceViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
			holder.addressText = (TextView) convertView.findViewById(R.id.address_tv);
			convertView.setTag(holder);
		} else {
			holder = (CarServiceViewHolder) convertView.getTag();
		}

		CarServiceEntity entity = entities.get(position);
		// A null entity leaves the recycled row unchanged.
		if (entity != null) {
			// The shared ImageLoader must already be initialised with a configuration, or
			// displayImage throws. The loader tracks requests per ImageView, so a rebound row
			// shows the newest URL's image, and an empty URL shows me_unhead.
			imageLoader.displayImage(entity.getImageUrl(), holder.imageView, displayOptions);
			holder.nameText.setText(entity.getName());
			holder.addressText.setText(entity.getAddress());
		}

		return convertView;
	}

	/**
	 * Scratch reference reassigned at the start of each getView.
	 */
	private CarServiceViewHolder holder;

	// 异步加载图片类
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	/**
	 * Images are cached in memory only and decoded as RGB_565, which uses two bytes per pixel
	 * instead of the four of ARGB_8888. They are scaled exactly to the target view's size. Only an
	 * empty URI has a placeholder.
	 */
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.me_unhead).cacheInMemory(true).cacheOnDisc(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();

	/**
	 * 记录类
	 */
	static class CarServiceViewHolder {
		ImageView imageView;

		TextView nameText;

		TextView addressText;
	}
}
