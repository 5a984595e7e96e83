/*
 * Lists FamilyNoEntity entries as adapter_family_no rows. Each row has an icon chosen by the
 * entry's numeric type, a type name and a remark. The TYPE_ constants map type codes 0 to 5 onto
 * the society, fund, gas, electric, water and car icons in getView's switch. Rows are recycled
 * through a FamilyNoViewHolder tag.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.FamilyNoEntity;

import java.util.ArrayList;

public class FamilyNoAdapter extends BaseAdapter {
	/**
	 * Type codes that getView switches on; for example, an entity type of 3 selects the electric
	 * icon.
	 */
	public final static int TYPE_SOCIETY = 0;
	public final static int TYPE_FUND = 1;
	public final static int TYPE_GAS = 2;
	public final static int TYPE_ELECTRIC = 3;
	public final static int TYPE_WATER = 4;
	public final static int TYPE_CAR = 5;
	
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private ArrayList<FamilyNoEntity> items;

	public FamilyNoAdapter(Context context, ArrayList<FamilyNoEntity> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		resources = this.context.getResources();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.items != null ? this.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reassigned at the start of each getView; it carries no state between calls.
	 */
	private FamilyNoViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_family_no, parent,
					false);
			holder = new FamilyNoViewHolder();
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.type_image_view);
			holder.typeNameText = (TextView) convertView
					.findViewById(R.id.type_name_tv);
			holder.remarkText = (TextView) convertView
					.findViewById(R.id.type_remark_tv);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		} else {
			holder = (FamilyNoViewHolder) convertView.getTag();
		}

		FamilyNoEntity entity = items.get(position);
		if (entity != null) {
			// The type goes through Integer.valueOf and is unboxed for the switch. A code outside
			// 0 to 5 hits default and leaves the icon from the row's previous binding.
			switch (Integer.valueOf(entity.getType())) {
			case TYPE_SOCIETY:
				holder.typeIcon
						.setImageResource(R.mipmap.band_push_society_icon);
				break;
			case TYPE_FUND:
				holder.typeIcon.setImageResource(R.mipmap.band_push_fund_icon);
				break;
			case TYPE_GAS:
				holder.typeIcon.setImageResource(R.mipmap.band_push_gas_icon);
				break;
			case TYPE_ELECTRIC:
				holder.typeIcon.setImageResource(R.mipmap.band_push_ele_icon);
				break;
			case TYPE_WATER:
				holder.typeIcon.setImageResource(R.mipmap.band_push_water_icon);
				break;
			case TYPE_CAR:
				holder.typeIcon.setImageResource(R.mipmap.band_push_car_icon);
				break;

			default:
				break;
			}

			// The name and remark are set for every non-null entity, whatever its type.
			holder.typeNameText.setText(entity.getTypeName());
			holder.remarkText.setText(entity.getRemark());
		}

		return convertView;
	}

	/**
	 * 记录类
	 */
	static class FamilyNoViewHolder {
		ImageView typeIcon;

		TextView typeNameText;

		TextView remarkText;
		
		ImageView checkBox;
	}
}
