/*
 * Lists yearly amounts as rows, each with a radio button labelled by year and a text showing the
 * amount. Each bind sets the label, the amount and the checked state from the YibaoYearInfo at
 * that position, so which radio appears checked follows isChoiced and not any tap tracked by the
 * adapter.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.YibaoYearInfo;

import java.util.List;

public class YibaoYearAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<YibaoYearInfo> years;
	private YibaoYearHolder holder;

	public YibaoYearAdapter(Context context, List<YibaoYearInfo> years) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.years = years;
	}

    @Override
    public int getCount() {
    	return this.years != null ? this.years.size() : 0;
    }

    @Override
    public Object getItem(int position) {
    	return this.years != null ? this.years.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_yibaoyear, parent, false);
            holder = new YibaoYearHolder();
            holder.yearRadio = (RadioButton) convertView.findViewById(R.id.check_year);
            holder.accountView  = (TextView) convertView.findViewById(R.id.tv_accout);
            convertView.setTag(holder);
        } else {
            holder = (YibaoYearHolder) convertView.getTag();
        }
        // The year gets the 年度 (year) suffix and the amount gets 元 (yuan). Values are concatenated
        // as returned, so an amount of 120.5 shows "120.5元".
        holder.yearRadio.setText(years.get(position).getYear() + "年度");
        holder.accountView.setText(years.get(position).getAccout() + "元");
        // The checked state comes only from isChoiced on each bind, so a recycled row never
        // carries a previous row's check over.
        holder.yearRadio.setChecked(years.get(position).isChoiced());
        return convertView;
    }

	static class YibaoYearHolder {
		RadioButton yearRadio;
		TextView accountView;
    }
}
