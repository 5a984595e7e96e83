/*
 * Draws NewsEntity rows in one of three modes, fixed by listType when the adapter is built. Mode 0
 * shows the description in the time field. Mode 1 shows the time and a registration status. Any
 * other value shows only a "found" marker. Each bind sets the cover image through
 * ImageStore.displayImage and sets the title, then shows, hides and colors the time and status
 * fields for the mode.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.NewsEntity;
import com.pelrinex.citytoken.util.ImageStore;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	private NewsHolder holder;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.me_unhead).cacheInMemory(true)
			.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.build();


	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<NewsEntity> news;
	private int listType = 0;//0新闻资讯，1活动精彩，2丢卡招领
	
	/**
	 * listType cannot be changed after construction. Any value other than 0 or 1 takes the same
	 * branch as 2.
	 */
	public NewsAdapter(Context context, ArrayList<NewsEntity> news, int listType) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.news = news;
		this.resources = context.getResources();
		this.listType = listType;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView never reaches the unchecked list access.
		return news != null ? news.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return news != null ? news.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_news, parent, false);
			holder = new NewsHolder();
			holder.coverImage = (ImageView) convertView.findViewById(R.id.news_image_view);
			holder.titleText = (TextView) convertView.findViewById(R.id.news_title_tv);
			holder.timeText = (TextView) convertView.findViewById(R.id.news_time_tv);
			holder.statusText = (TextView) convertView.findViewById(R.id.news_status_tv);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}

		NewsEntity newsEntity = news.get(position);
		if (newsEntity != null) {
			// Called on every bind, so a recycled row asks for the new entry's image instead of
			// keeping the old one.
			ImageStore.displayImage(context, 6, null, newsEntity.getImageUrl(), holder.coverImage);
			holder.titleText.setText(newsEntity.getTitle());
			if (listType == 0) {
				holder.timeText.setVisibility(View.VISIBLE);
				// Mode 0 shows getDesc, not getTime, in the time field, and hides the status
				// field.
				holder.timeText.setTextColor(resources.getColor(R.color.light_gray_textcolor));
				holder.timeText.setText(newsEntity.getDesc());
				holder.statusText.setVisibility(View.GONE);
			}else if (1 == listType) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);

				String time = newsEntity.getTime();
				// An empty or null time hides the time field, leaving only the status.
				if (TextUtils.isEmpty(time)) {
					holder.timeText.setVisibility(View.GONE);
				}else {
					holder.timeText.setVisibility(View.VISIBLE);
					holder.timeText.setText(time);
				}

					// Status "0" shows "正在报名" (registration open) in red and "1" shows "已过期"
					// (expired) in gray. Any other status keeps the status text and colors that
					// the recycled row had before.
					if ("0".equals(newsEntity.getStatus())) {
						holder.timeText.setTextColor(resources.getColor(R.color.light_gray_textcolor));
						holder.statusText.setTextColor(resources.getColor(R.color.red_text_color));
						holder.statusText.setText("正在报名");
					}else if ("1".equals(newsEntity.getStatus())) {
						holder.timeText.setTextColor(resources.getColor(R.color.light_gray_textcolor));
						holder.statusText.setTextColor(resources.getColor(R.color.light_gray_textcolor));
						holder.statusText.setText("已过期");
					}
			}else {
				holder.timeText.setVisibility(View.GONE);
				holder.statusText.setTextColor(resources.getColor(R.color.red_text_color));
				// Only getIsFind equal to "1" shows "已找到" ("found"). Any other value, including
				// null, hides the status field.
				if ("1".equals(newsEntity.getIsFind())) {
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText("已找到");
				}else {
					holder.statusText.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	static class NewsHolder {
		ImageView coverImage;
		TextView titleText;
		TextView timeText;
		TextView statusText;
	}

}
