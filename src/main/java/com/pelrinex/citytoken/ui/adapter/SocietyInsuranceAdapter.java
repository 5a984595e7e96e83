/*
 * Binds social-insurance entries to rows showing a type icon, the type name, unit and personal
 * rate texts, and four money amounts: total, unit payment, personal payment and payment base. Rows
 * are reused through a view holder stored in the row's tag. The icon and rate texts are chosen by
 * matching the entity's type string against five fixed names. Each amount is formatted and placed
 * into the money_hint resource, and "0" is used instead when the filled template comes out as just
 * "元".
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
import com.pelrinex.citytoken.entity.SocietyInsuranceEntity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class SocietyInsuranceAdapter extends BaseAdapter {

    private Context context;

    private Resources resources;

    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private InsuranceViewHolder holder;

    private LayoutInflater inflater;

    private ArrayList<SocietyInsuranceEntity> entities;

    public SocietyInsuranceAdapter(Context context, ArrayList<SocietyInsuranceEntity> entities) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entities != null ? entities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the row layout's own layout
            // params without attaching the row.
            convertView = inflater.inflate(R.layout.adapter_society_insurance, parent, false);
            holder = new InsuranceViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.insurance_type_icon);
            holder.typeName = (TextView) convertView.findViewById(R.id.insurance_type_name);
            holder.amount = (TextView) convertView.findViewById(R.id.insurance_amount_tv);
            holder.unitPayAmount= (TextView) convertView.findViewById(R.id.tv_unitPay);
            holder.personalPayAmount= (TextView) convertView.findViewById(R.id.tv_personalPay);
            holder.unitPayPercent = (TextView) convertView.findViewById(R.id.unitPay);
            holder.personalPayPercent = (TextView) convertView.findViewById(R.id.personalPay);
            holder.paymentBase= (TextView) convertView.findViewById(R.id.tv_payBase);
            convertView.setTag(holder);
        } else {
            holder = (InsuranceViewHolder) convertView.getTag();
        }

        SocietyInsuranceEntity entity = entities.get(position);
        // A null entry binds nothing, so a reused row keeps every text and the icon of the item it
        // showed before.
        if (entity != null) {
            // This icon is the default: the fourth named branch sets only rate texts, and
            // unmatched names keep it as well, so both cases show this icon.
            int iconId = R.mipmap.work_related_injury_icon;
            String insuranceTypeName = entity.getType();
            // The type name is matched against fixed names, and the rate texts are constants here
            // rather than values from the entity. Any other name clears the rate texts.
            boolean isMedical = "医疗保险".equals(insuranceTypeName);
            // The plain string equals calls cannot throw on a null type; a null type reaches the
            // final branch.
            if (isMedical) {
                iconId = R.mipmap.medical_insurance_icon;
                holder.personalPayPercent.setText("个人  2%");
                holder.unitPayPercent.setText("单位  6.5%");
            } else if ("养老保险".equals(insuranceTypeName)) {
                iconId = R.mipmap.endowment_insurance_icon;
                holder.personalPayPercent.setText("个人  8%");
                holder.unitPayPercent.setText("单位  19%");
            } else if ("失业保险".equals(insuranceTypeName)) {
                iconId = R.mipmap.unemployment_insurance_icon;
                holder.personalPayPercent.setText("个人  0.5%");
                holder.unitPayPercent.setText("单位  1%");
            } else if ("工伤保险".equals(insuranceTypeName)) {
                holder.personalPayPercent.setText("个人  0%");
                holder.unitPayPercent.setText("单位  0.2%");
            } else if ("生育保险".equals(insuranceTypeName)) {
                iconId = R.mipmap.maternity_insurance_icon;
                holder.personalPayPercent.setText("个人  0%");
                holder.unitPayPercent.setText("单位  0.5%");
            } else {
                // Rate texts are cleared so a reused row does not keep the rates of a different
                // type.
                holder.personalPayPercent.setText("");
                holder.unitPayPercent.setText("");
            }

            // If filling money_hint with the formatted unit payment gives exactly "元", the
            // template is refilled with "0"; otherwise the same fill is done again to get the
            // shown text. The personal payment, the total and the payment base below follow the
            // same pattern.
            holder.unitPayAmount.setText(resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getUnitPay(), 2)).equals("元") ? resources.getString(R.string.money_hint, "0") : resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getUnitPay(), 2)));
            holder.personalPayAmount.setText(resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getPersonalPay(), 2)).equals("元") ? resources.getString(R.string.money_hint, "0") : resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getPersonalPay(), 2)));
            holder.icon.setImageResource(iconId);
            // The raw type string is shown as given, even when it matched none of the fixed names.
            holder.typeName.setText(insuranceTypeName);
            holder.amount.setText(resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getAmount(), 2)).equals("元") ? resources.getString(R.string.money_hint, "0") : resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getAmount(), 2)));

            holder.paymentBase.setText(resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getPaymentBase(), 2)).equals("元") ? resources.getString(R.string.money_hint, "0") : resources.getString(R.string.money_hint, ViewUtil.formatNumber(entity.getPaymentBase(), 2)));
        }

        return convertView;
    }

    /**
     * Caches the eight row views so a reused row skips the findViewById lookups.
     */
    static class InsuranceViewHolder {
        ImageView icon;
        TextView typeName;
        TextView amount;
        TextView unitPayAmount;
        TextView personalPayAmount;
        TextView unitPayPercent;
        TextView personalPayPercent;
        TextView paymentBase;
    }
}
