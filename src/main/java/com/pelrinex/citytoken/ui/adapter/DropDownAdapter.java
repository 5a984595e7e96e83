/*
 * Backs a drop-down popup list, turning each DropDownInfo into a dropdown_popup_item row with its
 * name and icon. getView builds the holder and applies text gravity from layoutType only when a
 * row is first inflated. On every call it sets the text and loads the icon drawable from the
 * item's resource id.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.DropDownInfo;

import java.util.ArrayList;

/**
 * ClassName: DropDownAdapter <br/>
 * Function: 下拉列表适配器<br/>
 */
public class DropDownAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DropDownInfo> items;
	/**
	 * Read only when a row is inflated. Values 0, 1 and 2 each center the text; any other value
	 * keeps the gravity from the layout.
	 */
	private int layoutType;
	private ArrayList<String> names;

	public DropDownAdapter(Context context, ArrayList<DropDownInfo> items, int layoutType) {
		this.context =  context;
		this.items = items;
		this.layoutType = layoutType;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// items must be non-null; there is no null check here.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getDropDownInfo(position);
	}
	
	/**
	 * Direct index into items, which throws IndexOutOfBoundsException for a position outside 0 to
	 * size-1.
	 */
	public DropDownInfo getDropDownInfo(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DropDownViewHolder dropDownViewHolder;
		
		if (convertView == null) {
			dropDownViewHolder = new DropDownViewHolder();
			// Inflated with no parent, so layout params on the item's root are not applied.
			convertView = inflater.inflate(R.layout.dropdown_popup_item, null);
			dropDownViewHolder.textView = (TextView) convertView.findViewById(R.id.popup_tv);
			dropDownViewHolder.iconView = (ImageView) convertView.findViewById(R.id.popup_img);
			
			if (layoutType == 0) {
				dropDownViewHolder.textView.setGravity(Gravity.CENTER);
			}else if(layoutType == 1){
				dropDownViewHolder.textView.setGravity(Gravity.CENTER);
			}else if(layoutType == 2){
				dropDownViewHolder.textView.setGravity(Gravity.CENTER);
			}
			
			convertView.setTag(dropDownViewHolder);
		} else {
			dropDownViewHolder = (DropDownViewHolder) convertView.getTag();
		}
		
		DropDownInfo dropDownInfo = getDropDownInfo(position);
		
		dropDownViewHolder.textView.setText(dropDownInfo.getItemName());
		// getImageId must return a valid drawable resource id, or Resources.getDrawable throws
		// Resources.NotFoundException.
		dropDownViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(dropDownInfo.getImageId()));
		
		return convertView;
	}

	private class DropDownViewHolder {
		TextView textView;
		ImageView iconView;
	}
}
