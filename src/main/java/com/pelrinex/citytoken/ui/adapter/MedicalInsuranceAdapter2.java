/*
 * Lists payment records: each row shows personal, company and total contributions, the
 * contribution base, the balance and the time from a MedicalInsuranceEntity. A holder stored in
 * the view tag is reused across recycled rows.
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

/**
 * 功能描述:缴费详情 adapter
 */
public class MedicalInsuranceAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<MedicalInsuranceEntity> entities;
    private MedicalInsuranceHolder holder;

    public MedicalInsuranceAdapter2(Context pContext, ArrayList<MedicalInsuranceEntity> pEntities) {
        this.context = pContext;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
        this.entities = pEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are built.
        return (entities != null) ? entities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (entities != null) ? entities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and looks up views only for a new layout; recycled layouts reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_medical_insurance_pay, parent, false);
            this.holder = new MedicalInsuranceHolder();
            this.holder.userPayText = (TextView) convertView.findViewById(R.id.user_pay_tv);
            this.holder.companyPayText = (TextView) convertView.findViewById(R.id.company_pay_tv);
            this.holder.totalPayText = (TextView) convertView.findViewById(R.id.total_pay_tv);
            this.holder.payTypeText = (TextView) convertView.findViewById(R.id.pay_type_tv);
            this.holder.payStatusText = (TextView) convertView.findViewById(R.id.pay_status_tv);
            this.holder.payBaseNumberText = (TextView) convertView.findViewById(R.id.pay_base_number_tv);
            this.holder.balanceText = (TextView) convertView.findViewById(R.id.balance_tv);
            this.holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(this.holder);
        } else {
            this.holder = (MedicalInsuranceHolder) convertView.getTag();
        }

        MedicalInsuranceEntity entity = this.entities.get(position);
        if (entity != null) {
            // When ViewUtil.formatNumber(…, 2) returns an empty string, "0.00" is shown instead;
            // the same rule applies to the company and total amounts.
            if (ViewUtil.formatNumber(entity.getUserPayNumber(),2).equals("")){
                this.holder.userPayText.setText("0.00");
            } else {
                this.holder.userPayText.setText(ViewUtil.formatNumber(entity.getUserPayNumber(),2));
            }
            if (ViewUtil.formatNumber(entity.getCompanyPayNumber(),2).equals("")){
                this.holder.companyPayText.setText("0.00");
            } else {
                this.holder.companyPayText.setText(ViewUtil.formatNumber(entity.getCompanyPayNumber(),2));
            }
            if (ViewUtil.formatNumber(entity.getTotalPayNumber(),2).equals("")){
                this.holder.totalPayText.setText("0.00");
            } else {
                this.holder.totalPayText.setText(ViewUtil.formatNumber(entity.getTotalPayNumber(),2));
            }
            // Every row shows the same fixed payment type and status text, whatever the entity
            // holds.
            this.holder.payTypeText.setText("正常缴费");
            this.holder.payStatusText.setText("已缴费");
            this.holder.payBaseNumberText.setText(entity.getPayBaseNumber());
            // The balance has no "0.00" substitution, so an empty result from formatNumber leaves
            // the cell blank.
            this.holder.balanceText.setText(ViewUtil.formatNumber(entity.getBalanceNumber(),2));
            this.holder.timeText.setText(entity.getTime());
        }

        return convertView;
    }

    static class MedicalInsuranceHolder {
        TextView userPayText;

        TextView companyPayText;

        TextView totalPayText;

        TextView payTypeText;

        TextView payStatusText;

        TextView payBaseNumberText;

        TextView balanceText;

        TextView timeText;
    }
}
