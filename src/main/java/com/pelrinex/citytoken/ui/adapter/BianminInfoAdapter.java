/*
 * Shows contact entries with a name, an optional phone line and an optional address line. Rows are
 * recycled through a holder tag, and getView sets visibility on every bind, so a recycled row
 * never shows a phone or address left from another entry. An empty phone string hides both the
 * phone text and the icon beside it, and an empty address hides the address line.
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
import com.pelrinex.citytoken.entity.BianminInfo;

import java.util.List;

public class BianminInfoAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<BianminInfo> bianminInfos;
	private BianminInfoHolder holder;

	public BianminInfoAdapter(Context context, List<BianminInfo> bianminInfos) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.bianminInfos = bianminInfos;
	}
	
    @Override
    public int getCount() {
        return this.bianminInfos != null ? this.bianminInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.bianminInfos != null ? this.bianminInfos.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bianmindetail, parent, false);
            holder = new BianminInfoHolder();
            holder.bikeIcon = (ImageView) convertView.findViewById(R.id.iv_bike);
            holder.nameView  = (TextView) convertView.findViewById(R.id.bianminName);
            holder.addressView  = (TextView) convertView.findViewById(R.id.bianminAddress);
            holder.phoneView  = (TextView) convertView.findViewById(R.id.bianminPhone);
            convertView.setTag(holder);
        } else {
            holder = (BianminInfoHolder) convertView.getTag();
        }
        holder.nameView.setText(bianminInfos.get(position).getBianminName());
         // equals("") is called on the phone value, so the entity must return a non-null string;
         // only the exact empty string hides the line, and whitespace still shows it.
         if(bianminInfos.get(position).getBianminPhonenum().equals("")){
        	holder.bikeIcon.setVisibility(View.GONE);
        	holder.phoneView.setVisibility(View.GONE);
        }else{
        	holder.bikeIcon.setVisibility(View.VISIBLE);
        	holder.phoneView.setVisibility(View.VISIBLE);
        	// The number is shown after a "phone:" label (电话：).
        	holder.phoneView.setText("电话："+bianminInfos.get(position).getBianminPhonenum());
        }
        // The address follows the same rule: it must be non-null, and only the empty string hides
        // it.
        if(bianminInfos.get(position).getBianminAddress().equals("")){
        	holder.addressView.setVisibility(View.GONE);
        }else{
        	// VISIBLE is set explicitly because a recycled row may have been hidden for an entry
        	// with no address.
        	holder.addressView.setVisibility(View.VISIBLE);
        	holder.addressView.setText("地址："+bianminInfos.get(position).getBianminAddress());
        }
        
        return convertView;
    }

	 static class BianminInfoHolder {
		 ImageView bikeIcon;
		 TextView nameView;
		 TextView addressView;
		 TextView phoneView;
    }
}
