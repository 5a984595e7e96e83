/*
 * Lists bike stations with an address, a distance and two counts per row. Rows are recycled
 * through a holder stored in the view tag, and each getView call overwrites all four texts from
 * the BikeInfo at that position, so nothing carries over between rows. A null list gives zero
 * rows.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.BikeInfo;

import java.util.List;

public class BikeStationAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BikeInfo> bikeStations;
	private BikeStationHolder holder;

	public BikeStationAdapter(Context context, List<BikeInfo> bikeStations) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.bikeStations = bikeStations;
	}
	
    @Override
    public int getCount() {
        return this.bikeStations != null ? this.bikeStations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.bikeStations != null ? this.bikeStations.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0L;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bike, parent, false);
            holder = new BikeStationHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.stationName);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distance_tv);
            holder.countView =  (TextView) convertView.findViewById(R.id.stationCount);
            holder.count2View =  (TextView) convertView.findViewById(R.id.stationCount2);
            convertView.setTag(holder);
        } else {
            holder = (BikeStationHolder) convertView.getTag();
        }
        holder.addressView.setText(bikeStations.get(position).getAddress());
        holder.distanceView.setText(bikeStations.get(position).getDistance());
        // The first count is labelled as bikes available to borrow and the second as free parking
        // spaces. Values are concatenated as returned, so a count of 3 shows "可借车数: 3".
        holder.countView.setText("可借车数: "+ bikeStations.get(position).getaCount());
        holder.count2View.setText("可停车位："+ bikeStations.get(position).getbCount());
        return convertView;
    }

	 static class BikeStationHolder {
		 TextView addressView;
		 TextView distanceView;
		 TextView countView;
		 TextView count2View;
    }
}
