/*
 * Shows three vehicle types, each pairing one of three built-in mipmap images with an entry from
 * the all_cartype string array. Both constructors build the same CarType list up front. The second
 * also records a type name whose row title gets a cornflowerblue background. getView reuses views
 * through a CarTypeHolder tag and clears the highlight on every other row, so a recycled view
 * never keeps it.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

import java.util.ArrayList;
import java.util.List;

public class CarTypeAdapter extends BaseAdapter{
	private int[] imageResIds;
	private String[] typeNames;
	private LayoutInflater inflater;
	private List<CarType> items;
	// 选中的类型名称，对应项的标题会被高亮
	private String selectedName = "";
	
	public CarTypeAdapter(Context context){
		items = new ArrayList<CarType>();
		Resources resources = context.getResources();
		imageResIds = new int[]{
				R.mipmap.bg_car1,R.mipmap.bg_car2,R.mipmap.bg_car3,
		};
		// The string array needs at least three entries, because the loop below indexes it by
		// image index.
		typeNames = resources.getStringArray(R.array.all_cartype);
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < imageResIds.length; i++) {
			// Each entry is split by position: characters 0 and 1 become the code, index 2 is
			// skipped, and everything from index 3 on becomes the name. For an entry of length 7
			// this gives a 2-character code and a 4-character name. An entry shorter than 3
			// characters throws.
			items.add(new CarType(typeNames[i].substring(3, typeNames[i].length()), imageResIds[i],typeNames[i].substring(0, 2)));
		}
	}
	
	public CarTypeAdapter(Context context,String selectedName){
		// Must not be null, because getView calls equals on it for every row. The default empty
		// string matches only a name that parsed as empty, which is an entry exactly 3 characters
		// long.
		this.selectedName = selectedName;
		items = new ArrayList<CarType>();
		Resources resources = context.getResources();
		imageResIds = new int[]{
				R.mipmap.bg_car1,R.mipmap.bg_car2,R.mipmap.bg_car3,
		};
		typeNames = resources.getStringArray(R.array.all_cartype);
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < imageResIds.length; i++) {
			items.add(new CarType(typeNames[i].substring(3, typeNames[i].length()), imageResIds[i],typeNames[i].substring(0, 2)));
		}
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarTypeHolder holder;
		
		if (convertView == null) {
			// Inflated without a parent, so the item root's layout params are not resolved against
			// the container.
			convertView = inflater.inflate(R.layout.item_cartype, null);
			holder = new CarTypeHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}else{
			holder = (CarTypeHolder) convertView.getTag();
		}
		final CarType carType = items.get(position);
		if (carType != null) {
			holder.titleText.setText(carType.getName());
			holder.imageView.setBackgroundResource(carType.getImageRes());
			// Rows are matched by display name, not by the two-character code.
			if (selectedName.equals(carType.getName())) {
				holder.titleText.setBackgroundResource(R.color.cornflowerblue);
			} else {
				// Background resource 0 removes the highlight a recycled row may still carry.
				holder.titleText.setBackgroundResource(0);
			}
		}
		return convertView;
	}
	
	/**
	 * Value holder for one entry; getItem returns these, so a caller can read the code of the
	 * chosen row.
	 */
	public class CarType {
		private String name;
		private int imageRes;
		private String code;
		
		public CarType(String name, int imageRes,String code) {
			this.name = name;
			this.imageRes = imageRes;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getImageRes() {
			return imageRes;
		}

		public void setImageRes(int imageRes) {
			this.imageRes = imageRes;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	};
	
	class CarTypeHolder{
		public TextView titleText;
		public ImageView imageView;
		public RelativeLayout root;
	}

}
