/*
 * Lists organizations with a logo, a name, a phone number and a call button. The logo is loaded
 * from its URL with Universal Image Loader, and the defaultLogoRes given to the constructor is
 * used when the URL is empty or the text "null". Tapping the call button passes the row's number
 * to ViewUtil.dial.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.OrganizationEntity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class OrganizationAdapter extends BaseAdapter {
	private OrganizationHolder holder;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<OrganizationEntity> organizations;
	/**
	 * Used directly when a row has no usable logo URL. It is separate from
	 * organization_default_icon, which displayOptions shows only while a real URL is loading or
	 * has failed.
	 */
	private int defaultLogoRes;
	public OrganizationAdapter(Context context,
			ArrayList<OrganizationEntity> organizations,int defaultLogoRes) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.organizations = organizations;
		this.defaultLogoRes =defaultLogoRes;
	}
	/**
	 * Uses the loader's shared singleton. The options show a placeholder while loading, on failure
	 * and for an empty URL, cache only in memory, and decode to RGB_565, which uses 2 bytes per
	 * pixel instead of the 4 used by ARGB_8888.
	 */
	public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.organization_default_icon)
			.showImageOnFail(R.mipmap.organization_default_icon)
			.showImageForEmptyUri(R.mipmap.organization_default_icon) 
			.cacheInMemory(true) 
			.cacheOnDisc(false) 
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY) 
			.build();
	@Override
	public int getCount() {
		// A null list counts as zero rows, which protects the unchecked list access in getView.
		return organizations != null ? organizations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return organizations != null ? organizations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_organization, parent, false);
			holder = new OrganizationHolder();
			holder.logoImage = (ImageView) convertView.findViewById(R.id.hot_line_logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.hot_line_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.hot_line_phone);
			holder.callImage = (ImageView) convertView.findViewById(R.id.call_image);
			convertView.setTag(holder);
		} else {
			holder = (OrganizationHolder) convertView.getTag();
		}
		OrganizationEntity organization = organizations.get(position);
		if (organization != null) {
			
			// final so the click handler can capture it. A new handler is installed on each bind,
			// so a recycled row dials its current number.
			final String phoneNumber = organization.getPhoneNumber();
			// A URL that arrives as the literal text "null" is treated like an empty one, so the
			// image loader is not asked to load it.
			if (!TextUtils.isEmpty(organization.getLogoUrl())&&!"null".equals(organization.getLogoUrl())) {
				imageLoader.displayImage(organization.getLogoUrl(), holder.logoImage, displayOptions);
			}else{
				holder.logoImage.setImageResource(defaultLogoRes);
			}
			
			holder.nameText.setText(organization.getOrgName());
			holder.phoneText.setText(phoneNumber);
			holder.callImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewUtil.dial(context,phoneNumber);					
				}
			});
		}
		return convertView;
	}
	
	static class OrganizationHolder {
		ImageView logoImage;
		TextView nameText;
		TextView phoneText;
		ImageView callImage;
	}

}
