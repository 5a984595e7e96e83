/*
 * Shows organization category names as single-text rows. Rows are reused when the list supplies
 * one, but the text view is looked up again on each call because no holder is kept.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.OrganizationCategoryEntity;

import java.util.ArrayList;

/**
 * 机构分类
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<OrganizationCategoryEntity> categories;

    public CategoryAdapter(Context context, ArrayList<OrganizationCategoryEntity> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories != null ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout params are not applied.
            convertView = inflater.inflate(R.layout.adapter_organization_category, null);
        }
        TextView categoryNameText = (TextView) convertView.findViewById(R.id.category_name);
        OrganizationCategoryEntity entity = categories.get(position);
        // A null entry binds nothing, so a reused row keeps the name it showed before.
        if (entity != null) {
            categoryNameText.setText(entity.getCategoryName());
        }

        return convertView;
    }

}
