/*
 * Shows one section of search results: a header, result rows, and, unless the first element's
 * isShowAll flag is set, a "more" footer that opens SearchMoreActivity with the full list.
 * getCount and getView both read that flag and must agree on where the footer sits. A new view is
 * inflated on every call. Result rows work like the plain results adapter: type "0" gets a dial
 * icon, and the keyword is highlighted in red.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.SearchResultEntity;
import com.pelrinex.citytoken.ui.activity.SearchMoreActivity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class SearchResultWithMoreAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<SearchResultEntity> results;

	private String keyword;

	private static final int TYPE_HEAD=0;
	private static final int TYPE_ITEM=1;
	public SearchResultWithMoreAdapter(Context context, ArrayList<SearchResultEntity> results, String keyword){
		this.results = results;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// With isShowAll false, 8 results give 5 rows: header at 0, results 1 to 3, footer at 4.
		// Exactly 5 results also give 5 rows, so the fifth element appears only as the footer.
		// With 4 or fewer there is no footer.
		int count=results.size();
		if (count==0) {
			return count;
		}
		if (results.get(0).isShowAll()) {
			return count;
		}else {
			if (count>4) {
				return 5;
			}
		}
		return count;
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
		if (position == 0) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_head_searchlist, null);
			TextView searchTitle=(TextView)convertView.findViewById(R.id.result_tv);
			searchTitle.setText(results.get(position).getSearchTitle());
		}else if(position==4&&!results.get(0).isShowAll()){
        	convertView=LayoutInflater.from(context).inflate(R.layout.item_bottom_searchlist, null);
        	convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, SearchMoreActivity.class);
					// The title extra comes from the type of the element at position 4; a type
					// outside "0" to "4" adds no title extra.
					if (results.get(position).getType().equals("4")) {
						intent.putExtra("searchTitle", "办事大厅");
					}else if (results.get(position).getType().equals("1")) {
						intent.putExtra("searchTitle", "办事指南");
					}else if (results.get(position).getType().equals("0")) {
						intent.putExtra("searchTitle", "城市黄页");
					}else if (results.get(position).getType().equals("2")) {
						intent.putExtra("searchTitle", "办事攻略");
					}else if (results.get(position).getType().equals("3")) {
						intent.putExtra("searchTitle", "城市快讯");
					}
					Bundle bundle=new Bundle();
					// The whole list goes along, including the header element and the elements
					// beyond the cap, so the next screen gets every result.
					bundle.putSerializable("searchlist", results);
					intent.putExtras(bundle);
					// The keyword is passed so the next screen can search or highlight with it.
					intent.putExtra("searchMore", keyword);
					context.startActivity(intent);
				}
			});
		}else {
        	convertView=LayoutInflater.from(context).inflate(R.layout.adapter_searchlist,null);
        	ImageView telPhoneImage=(ImageView)convertView.findViewById(R.id.iv_telphone);
        	TextView searchTitle=(TextView)convertView.findViewById(R.id.result_tv);
        	// A null type is checked first and falls through to hiding the icon.
        	if (results.get(position).getType()!=null&&results.get(position).getType().equals("0")) {
            	if(telPhoneImage!=null){
					telPhoneImage.setVisibility(View.VISIBLE);
					telPhoneImage.setImageResource(R.mipmap.call_image);
					telPhoneImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		                    // The number is read at tap time through the position captured when
		                    // the row was bound.
		                    String target = results.get(position).getPhoneNumber();
							ViewUtil.dial(context, target);
						}
					});
				}
        	}else {
				if(telPhoneImage!=null){
					telPhoneImage.setVisibility(View.GONE);
				}
			}
        	ViewUtil.highlightText(searchTitle, results.get(position).getSearchTitle(), keyword, Color.RED);
        	}
		
		return convertView;
	}
	public void clearResults(){
		// This clears the caller's own list, because the constructor keeps the reference; the
		// redraw then sees getCount return 0.
		results.clear();
		notifyDataSetChanged();
	}
}
