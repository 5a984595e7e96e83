/*
 * Lists a fixed set of category names, each paired with an icon chosen by its row position. Rows
 * are recycled through a holder tag, and getView sets the text from the string list and, for
 * positions 0 through 4, one of five icons in order.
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

import java.util.List;

public class StationNameAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> stationNames;
	private StationNameHolder holder;

	public StationNameAdapter(Context context, List<String> stationNames) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.stationNames = stationNames;
	}
	
    @Override
    public int getCount() {
        return this.stationNames != null ? this.stationNames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.stationNames != null ? this.stationNames.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bianmin, parent, false);
            holder = new StationNameHolder();
            holder.stationNameView = (TextView) convertView.findViewById(R.id.stationName);
            holder.bikeIcon =  (ImageView) convertView.findViewById(R.id.iv_bike);
            convertView.setTag(holder);
        } else {
            holder = (StationNameHolder) convertView.getTag();
        }
        holder.stationNameView.setText(stationNames.get(position));
        // The icon follows the row index, not the name: position 0 gets bianmin_1 and position 3
        // gets bianmin_4, so reordering the list changes which name each icon sits beside.
        if(position == 0) {
        	holder.bikeIcon.setImageResource(R.mipmap.bianmin_1);
        } else if(position == 1) {
        	holder.bikeIcon.setImageResource(R.mipmap.bianmin_2);
        } else if(position == 2) {
        	holder.bikeIcon.setImageResource(R.mipmap.bianmin_3);
        } else if(position == 3) {
        	holder.bikeIcon.setImageResource(R.mipmap.bianmin_4);
        } else if(position == 4) {
        	holder.bikeIcon.setImageResource(R.mipmap.bianmin_5);
        }
        
        return convertView;
    }

	 static class StationNameHolder {
		 TextView stationNameView;
		 ImageView bikeIcon;
    }
}
