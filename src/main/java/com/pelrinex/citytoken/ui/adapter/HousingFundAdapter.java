/*
 * Renders housing fund transactions, one row each with a type name, a signed amount, the resulting
 * balance and a date. getView reuses rows through a HousingFundHolder tag. It binds only non-null
 * entries, so a null entry leaves whatever the recycled row last showed. Resources are fetched
 * once in the constructor for the balance label.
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
import com.pelrinex.citytoken.entity.HousingFundEntity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class HousingFundAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<HousingFundEntity> funds;
	private LayoutInflater inflater;
	private HousingFundHolder currentHolder;
	private Resources resources;
	
	public HousingFundAdapter(Context context, ArrayList<HousingFundEntity> funds) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.resources = this.context.getResources();
		this.funds = funds;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return funds != null ? funds.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return funds != null ? funds.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_housing_fund, parent, false);
			currentHolder = new HousingFundHolder();
			currentHolder.typeNameText = (TextView) convertView.findViewById(R.id.type_name_tv);
			currentHolder.amountText = (TextView) convertView.findViewById(R.id.amount_tv);
			currentHolder.balanceText = (TextView) convertView.findViewById(R.id.balance_tv);
			currentHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (HousingFundHolder) convertView.getTag();
		}
		HousingFundEntity fund = funds.get(position);
		if (fund != null) {
			currentHolder.typeNameText.setText(fund.getTypeName());
			String type = fund.getType();
			// A type of exactly "2" gets a minus sign; any other value, null included, gets a
			// plus. For type "2" and an amount that formats as "150.00", the row shows "-150.00".
			if (String.valueOf(2).equals(type)) {
				currentHolder.amountText.setText("-" + ViewUtil.formatNumber(fund.getAmount(), 2));
			} else {
				currentHolder.amountText.setText("+" + ViewUtil.formatNumber(fund.getAmount(), 2));
			}
			// The account_balance_hint label is followed by ": " and by the balance, formatted
			// with the same argument 2 as the amount.
			currentHolder.balanceText.setText(resources.getString(R.string.account_balance_hint) + ": " + ViewUtil.formatNumber(fund.getBalance(), 2));
			// Keeps only the first ten characters of the time string; a null string, or one
			// shorter than ten characters, throws here.
			currentHolder.timeText.setText(fund.getTime().substring(0, 10));
		}
		return convertView;
	}

	/**
	 * Holder保存展示图，以优化效率
	 */
	static class HousingFundHolder {
		TextView typeNameText;
		TextView amountText;
		TextView balanceText;
		TextView timeText;
	}
}
