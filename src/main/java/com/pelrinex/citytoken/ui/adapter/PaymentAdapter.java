/*
 * Lists payment records, each row showing a type icon, the type name, the amount, a remark and the
 * first ten characters of the time. The icon is chosen by parsing the type string as an integer.
 * Rows are recycled through a PaymentHolder stored as the view tag.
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
import com.pelrinex.citytoken.entity.MyPaymentEntity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter {
	private PaymentHolder holder;
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<MyPaymentEntity> payments;
	public PaymentAdapter(Context context,
			ArrayList<MyPaymentEntity> payments) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.payments = payments;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never reached with a null list.
		return payments != null ? payments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return payments != null ? payments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.adapter_payment, parent, false);
			holder = new PaymentHolder();
			holder.typeImage = (ImageView) convertView.findViewById(R.id.type_image_view);
			holder.typeNameText = (TextView) convertView.findViewById(R.id.type_name_tv);
			holder.amountText = (TextView) convertView.findViewById(R.id.amount_tv);
			holder.remarkText = (TextView) convertView.findViewById(R.id.remark_tv);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (PaymentHolder) convertView.getTag();
		}

		MyPaymentEntity payment = payments.get(position);
		if (payment != null) {
			holder.typeNameText.setText(payment.getTypeName());

			// Only types 0, 1 and 2 set an icon; other types clear it here.
			switch (Integer.valueOf(payment.getType())) {
				// The switch value comes from Integer.valueOf(getType()), which throws
				// NumberFormatException for a null or non-numeric type, so every entry's type must
				// be an integer string such as "1".
				case 0:
					holder.typeImage.setImageResource(R.mipmap.shui_icon);
					break;
				case 1:
					holder.typeImage.setImageResource(R.mipmap.dian_icon);
					break;
				case 2:
					holder.typeImage.setImageResource(R.mipmap.huo_icon);
					break;
				default:
					holder.typeImage.setImageDrawable(null);
					break;
			}
			// The amount goes to ViewUtil.formatNumber with 2 as its second argument.
			holder.amountText.setText(ViewUtil.formatNumber(payment.getAmount(),2));
			holder.remarkText.setText(payment.getRemark());
			// Keeps the first ten characters, so a time of the form yyyy-MM-dd HH:mm:ss displays
			// as yyyy-MM-dd. A time shorter than ten characters throws
			// StringIndexOutOfBoundsException, and a null time throws NullPointerException.
			holder.timeText.setText(payment.getTime().substring(0,10));
		}
		return convertView;
	}

	/**
	 * Caches the row's five views so that reusing a row skips findViewById.
	 */
	static class PaymentHolder {
		ImageView typeImage;
		TextView typeNameText;
		TextView amountText;
		TextView remarkText;
		TextView timeText;
	}

}
