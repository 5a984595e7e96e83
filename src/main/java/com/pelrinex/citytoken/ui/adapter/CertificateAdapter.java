/*
 * Lists certificate entries, one per row, each showing "我的" ("my") in front of the certificate
 * name and an icon chosen by an exact match on the name. Rows are recycled through a
 * CertificateHolder stored as the view tag.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.CertificateEntity;

import java.util.ArrayList;

public class CertificateAdapter extends BaseAdapter {
	private CertificateHolder holder;
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<CertificateEntity> certificates;
	public CertificateAdapter(Context context,
			ArrayList<CertificateEntity> certificates) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.certificates = certificates;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, which keeps getView from being called on it.
		return certificates != null ? certificates.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return certificates != null ? certificates.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.adapter_licence, parent, false);
			holder = new CertificateHolder();
			holder.licenceImage = (ImageView) convertView.findViewById(R.id.license_image_view);
			holder.nameText = (TextView) convertView.findViewById(R.id.license_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (CertificateHolder) convertView.getTag();
		}
		CertificateEntity certificate = certificates.get(position);
		if (certificate != null) {
			String certificateName = certificate.getName();
			// The prefix is added to any name; a null name appears as "我的null".
			holder.nameText.setText("我的" + certificateName);
			// Only three exact names pick an icon. Any other name leaves the icon that the
			// recycled row showed before. Calling equals on the literal means a null name does not
			// throw.
			if ("身份证".equals(certificateName)) {
				holder.licenceImage.setImageResource(R.mipmap.identity_card_icon);
			} else if ("户口证".equals(certificateName)) {
				holder.licenceImage.setImageResource(R.mipmap.residence_booklet_icon);
			} else if ("居住证".equals(certificateName)) {
				holder.licenceImage.setImageResource(R.mipmap.residence_booklet_icon_gai);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's image and name views so that reusing a row skips findViewById.
	 */
	static class CertificateHolder {
		ImageView licenceImage;
		TextView nameText;
	}

}
