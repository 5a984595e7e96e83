/*
 * Shows suggestion entries as rows with an icon and a name, reusing rows through a view holder
 * stored in the row's tag. The icon is picked from the entry's type string, and the name comes
 * from the entry.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.BusInfo;

import java.util.ArrayList;

public class BusSuggestionAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<BusInfo> buses;

	public BusSuggestionAdapter(Context context, ArrayList<BusInfo> buses){
		this.buses = buses;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return buses.size();
	}

	@Override
	public Object getItem(int position) {
		return buses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusSuggestionViewHolder holder;
		if (convertView == null) {
        	holder = new BusSuggestionViewHolder();
        	// Inflating with a null parent means the layout's root layout params are not applied
        	// to the row.
        	convertView =  LayoutInflater.from(context).inflate(R.layout.adapter_searchautocomple, null);
        	holder.icon = (ImageView) convertView.findViewById(R.id.history_iv);
        	holder.text = (TextView) convertView.findViewById(R.id.history_tv);
        	convertView.setTag(holder);
        }else {			
        	holder = (BusSuggestionViewHolder) convertView.getTag();
		}
		// Type "1" and type "2" each pick their own icon; any other type sets no icon, so a
		// recycled row keeps the icon of the entry it last showed.
		if ("1".equals(buses.get(position).getType())) {
			holder.icon.setImageResource(R.mipmap.busautocomple_icon);
		}else if ("2".equals(buses.get(position).getType())) {
			holder.icon.setImageResource(R.mipmap.busautocomple_site_icon);
		}
		holder.text.setText(buses.get(position).getName());
		return convertView;
	}

	class BusSuggestionViewHolder {
		ImageView icon;
		TextView text;
	}
}
