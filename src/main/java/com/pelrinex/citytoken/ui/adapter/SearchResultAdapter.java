/*
 * Shows search results, with the first entry rendered as a header that carries its title and every
 * later entry rendered as a result row. A new view is inflated on each call and convertView is
 * ignored, so rows are never reused. Result rows whose type is "0" show a call icon that dials the
 * entry's phone number, and other rows hide it. The keyword given at construction is highlighted
 * in red in each result title.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.SearchResultEntity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<SearchResultEntity> results;

	private String keyword;

	public SearchResultAdapter(Context context, ArrayList<SearchResultEntity> results, String keyword){
		this.results = results;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position 0 only supplies the header title; it gets no call icon and no highlight.
		if (position == 0) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_head_searchlist, null);
			TextView searchTitle=(TextView)convertView.findViewById(R.id.result_tv);
			searchTitle.setText(results.get(position).getSearchTitle());
		}else {
        	convertView=LayoutInflater.from(context).inflate(R.layout.adapter_searchlist,null);
        	ImageView telPhoneImage=(ImageView)convertView.findViewById(R.id.iv_telphone);
        	TextView searchTitle=(TextView)convertView.findViewById(R.id.result_tv);
        	// The type is checked for null first, so a null type goes to the branch that hides the
        	// icon.
        	if (results.get(position).getType()!=null&&results.get(position).getType().equals("0")) {
            	if(telPhoneImage!=null){
            		telPhoneImage.setVisibility(View.VISIBLE);
            		telPhoneImage.setImageResource(R.mipmap.call_image);
            		telPhoneImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		                    // The number is read when the icon is tapped, using the position
		                    // captured when the row was bound.
		                    String target = results.get(position).getPhoneNumber();
							ViewUtil.dial(context, target);
						}
					});
            		}
			}else {
				// The null check lets the row be bound even when the layout has no image with this
				// id.
				if(telPhoneImage!=null){
					telPhoneImage.setVisibility(View.GONE);
				}

			}
			//关键词标红
			ViewUtil.highlightText(searchTitle, results.get(position).getSearchTitle(), keyword, Color.RED);
		}
		return convertView;
	}
}
