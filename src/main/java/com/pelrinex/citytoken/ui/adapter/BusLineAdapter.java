/*
 * Lists bus lines with the line number, the two end stations and how far the nearest bus is from
 * the stop. Rows are recycled through a holder tag. getView shortens long names through ViewUtil
 * and picks the distance text from the stop count returned by getJulibenzhan.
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
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;

public class BusLineAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<BusInfo> buses;
	private BusLineHolder holder;

	public BusLineAdapter(Context context, ArrayList<BusInfo> buses) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.buses = buses;
	}

    @Override
    public int getCount() {
        return buses != null ? buses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return buses != null ? buses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * The display options use one placeholder image while loading, on failure and for an empty
     * URI, cache in memory but not on disk, decode as RGB_565 and scale exactly.
     */
    com.nostra13.universalimageloader.core.ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();  
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions= new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.work_knowledge_ad)  
			  .showImageOnFail(R.mipmap.work_knowledge_ad)  
			  .showImageForEmptyUri(R.mipmap.work_knowledge_ad)  
			  .cacheInMemory(true)  
			  .cacheOnDisc(false)  
			  .bitmapConfig(Bitmap.Config.RGB_565)  
			  .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)  
			  .build();
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_buslist, parent, false);
            holder = new BusLineHolder();
            holder.busNumberView = (TextView) convertView.findViewById(R.id.busNumber_tv);
            holder.beginStationView = (TextView) convertView.findViewById(R.id.begin_busName_tv);
            holder.endStationView = (TextView) convertView.findViewById(R.id.end_busName_tv);
            
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_julibenzhan);
            holder.daodaView = (TextView) convertView.findViewById(R.id.busDaoda_tv);
            holder.daodaTitleView = (TextView) convertView.findViewById(R.id.busDaoda_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (BusLineHolder) convertView.getTag();
        }
        final BusInfo bus = buses.get(position);
        if(null != bus) {
            // Strips the "路" (route) character so "12路" becomes "12", then passes it to
            // ViewUtil.setTextShrinkIfLong with a limit of 4.
            String lineName = bus.getLineName().replace("路", "");
            ViewUtil.setTextShrinkIfLong(holder.busNumberView, lineName, 4);
            String beginStationStr = bus.getBeginStation();
            // Station names pass through ViewUtil.ellipsize with a limit of 6 before display.
            holder.beginStationView.setText(ViewUtil.ellipsize(beginStationStr, 6));
            String endStationStr = bus.getEndStation();
            holder.endStationView.setText(ViewUtil.ellipsize(endStationStr, 6));
           
            String juli = bus.getJulibenzhan();
            // A blank distance means no bus is approaching: the row shows "尚无来车" (no bus yet),
            // clears the arrival stop and hides its title.
            if(StringUtils.isBlank(juli)){
				holder.distanceView.setText( "尚无来车");
				holder.daodaView.setText( "");
				holder.daodaTitleView.setVisibility(View.GONE);
			}else{
				// The distance must parse as an integer once trimmed. More than 2 stops shows the
				// count, so "5" gives "5站"; 0, 1 or 2 shows "即将到达" (arriving soon).
				if(Integer.parseInt(juli.trim())>2){
            		holder.distanceView.setText( juli + "站");
            	}else{
            		holder.distanceView.setText("即将到达");
				}
				// The title is made visible again because a recycled row may have hidden it for a
				// blank distance.
				holder.daodaTitleView.setVisibility(View.VISIBLE);
				holder.daodaView.setText(ViewUtil.ellipsize(bus.getDaodazhanname(),5));
			}
        }
        return convertView;
    }

    static class BusLineHolder {
		  	TextView busNumberView;
	        TextView beginStationView;
	        TextView endStationView;
		 	TextView distanceView;
		 	TextView daodaView;
		 	TextView daodaTitleView;
	 }
}
