/*
 * Lists medical insurance expense records; each row shows the institution name, a personal-account
 * amount with a refund or expense label, a second amount and a time. getView reuses rows through a
 * MedicalHolder tag and binds only non-null entries. The sign is decided from the formatted text
 * returned by ViewUtil.formatNumber, not from the number itself.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.MedicalInsuranceEntity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class MedicalInsuranceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MedicalInsuranceEntity> records;
	private LayoutInflater inflater;
	private MedicalHolder currentHolder;
	private Resources resources;

	public MedicalInsuranceAdapter(Context context, ArrayList<MedicalInsuranceEntity> records) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.resources = this.context.getResources();
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return records != null ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_medical_insurance_expense, parent, false);
			currentHolder = new MedicalHolder();
			currentHolder.orgText = (TextView) convertView.findViewById(R.id.medical_org_name_tv);
			currentHolder.costText = (TextView) convertView.findViewById(R.id.amount_tv);
			// costText is bound to amount_tv and amountText to amount_tv1.
			currentHolder.amountText = (TextView) convertView.findViewById(R.id.amount_tv1);
			currentHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
			currentHolder.accountLabel = (TextView) convertView.findViewById(R.id.zhanghao_name);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (MedicalHolder) convertView.getTag();
		}
		MedicalInsuranceEntity record = records.get(position);
		// A null entry is skipped, so the recycled row keeps whatever it last showed.
		if (record != null) {
			currentHolder.orgText.setText(record.getOrgName());
			// 负数的个人账号金额显示为退款，否则显示为支出
			if(ViewUtil.formatNumber(record.getCost(), 2).contains("-")){
				currentHolder.accountLabel.setText("个人账号退款：");
				// Example: a cost that formats as "-8.00" shows as "+8.00" under the refund label,
				// and "8.00" shows as "-8.00" under the expense label, so the shown sign is the
				// reverse of the stored one.
				currentHolder.costText.setText(ViewUtil.formatNumber(record.getCost(), 2).replace("-", "+"));
			}else{
				currentHolder.accountLabel.setText("个人账号支出：");
				currentHolder.costText.setText("-" + ViewUtil.formatNumber(record.getCost(), 2));
			}
			// The second amount is always shown without a minus sign: "-30.00" becomes "30.00",
			// and text without one passes through unchanged.
			if(ViewUtil.formatNumber(record.getAmount(), 2).contains("-")){
				currentHolder.amountText.setText(ViewUtil.formatNumber(record.getAmount(), 2).replace("-", ""));
			}
			else{
				currentHolder.amountText.setText(ViewUtil.formatNumber(record.getAmount(), 2));
			}
			// The time string is shown exactly as given, with no trimming.
			currentHolder.timeText.setText(record.getTime());
		}
		return convertView;
	}

	/**
	 * 保存展示图，以优化效率
	 */
	static class MedicalHolder {
		TextView orgText;
		TextView costText;
		TextView amountText;
		TextView timeText;
		TextView accountLabel;
	}
}
