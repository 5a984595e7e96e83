/*
 * Binds a list of ApplyInfo records to a ListView, one row per record, showing the name, the
 * getBianhao, getJigou and getBanji values, and a fee. The list is held by reference, so a caller
 * that changes it must call notifyDataSetChanged itself. Rows are recycled through an ApplyHolder
 * stored as the inflated view's tag, so the child views are looked up only once per inflated row.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.ApplyInfo;

import java.util.ArrayList;

public class ApplyInfoAdapter extends BaseAdapter {
	/**
	 * Reassigned at the start of every getView call and read only within that call, so it carries
	 * no state from one row to the next.
	 */
	private ApplyHolder holder;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ApplyInfo> applies;
	public ApplyInfoAdapter(Context context,
			ArrayList<ApplyInfo> applies) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.applies = applies;
	}
	
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.work_knowledge_ad)
			.showImageOnFail(R.mipmap.work_knowledge_ad)
			.showImageForEmptyUri(R.mipmap.work_knowledge_ad) 
			.cacheInMemory(true) 
			.cacheOnDisc(false) 
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY) 
			.build();
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView never calls getView and the unchecked
		// list access there is never reached.
		return applies != null ? applies.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return applies != null ? applies.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false applies the parent's layout params
			// without adding the row to it, since the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.item_myapply_pay, parent, false);
			holder = new ApplyHolder();
			holder.nameRow = (RelativeLayout) convertView.findViewById(R.id.apply_name_rl);
			holder.nameText = (TextView) convertView.findViewById(R.id.apply_name_value_tv);
			holder.numberText = (TextView) convertView.findViewById(R.id.apply_bianhao_value_tv);
			holder.orgText = (TextView) convertView.findViewById(R.id.apply_jigou_value_tv);
			holder.classText = (TextView) convertView.findViewById(R.id.apply_banji_value_tv);
			holder.feeText = (TextView) convertView.findViewById(R.id.apply_feiyong_value_tv);

			convertView.setTag(holder);
		} else {
			holder = (ApplyHolder) convertView.getTag();
		}
		ApplyInfo info = applies.get(position);
		// A null entry skips all binding, so a recycled row keeps the text of whatever record it
		// showed before.
		if (info != null) {
			
			holder.nameText.setText(info.getName());
			holder.numberText.setText(info.getBianhao());
			holder.orgText.setText(info.getJigou());
			holder.classText.setText(info.getBanji());

			// The fee is shown after a ¥ sign; because of string concatenation, a null fee appears
			// as "￥null".
			holder.feeText.setText("￥" + info.getFeiyong());
		}
		return convertView;
	}
	
	/**
	 * Holds the views found in one inflated row, stored as the row's tag so that reuse skips
	 * findViewById.
	 */
	static class ApplyHolder {
		RelativeLayout nameRow;
		TextView nameText;
		TextView numberText;
		TextView orgText;
		TextView classText;
		TextView feeText;
	}

}
