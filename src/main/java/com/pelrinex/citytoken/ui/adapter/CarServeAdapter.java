/*
 * Lists car service categories. Each row shows a CarServeEntity's type name above a
 * ListViewInScrollView of that category's products. getView reuses rows through a
 * CarServeViewHolder tag and binds the nested list to a ProductAdapter over the entity's product
 * list.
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
import com.pelrinex.citytoken.entity.CarServeEntity;
import com.pelrinex.citytoken.entity.CarServeProductEntity;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;

import java.util.ArrayList;

public class CarServeAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private Resources resources;

	/**
	 * Null is allowed when counting, but getView indexes the list directly.
	 */
	private ArrayList<CarServeEntity> entities;

	public CarServeAdapter(Context context, ArrayList<CarServeEntity> entities) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		resources = this.context.getResources();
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
		// Only a fresh row is inflated and has its views looked up; a recycled row reads the
		// cached holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_car_serve, parent, false);
			holder = new CarServeViewHolder();
			holder.typeNameText = (TextView) convertView.findViewById(R.id.type_name_tv);
			holder.productListView = (ListViewInScrollView) convertView.findViewById(R.id.product_list_view);
			convertView.setTag(holder);
		} else {
			holder = (CarServeViewHolder) convertView.getTag();
		}
		
		CarServeEntity entity = entities.get(position);
		// A null entity leaves the recycled row's previous type name and product list in place.
		if (entity != null) {
			holder.typeNameText.setText(entity.getTypeName());
			
			// getProductList must not return null here, since size() is called on the result
			// directly.
			ArrayList<CarServeProductEntity> productList = entity.getProductList();
			// Only a non-empty product list gets a new ProductAdapter, and it is built again on
			// every bind of the row. With an empty list, the row's inner list has its adapter
			// cleared.
			if (productList.size() > 0) {
				ProductAdapter productAdapter = new ProductAdapter(context, productList);
				holder.productListView.setAdapter(productAdapter);
			} else {
				holder.productListView.setAdapter(null);
			}
		}

		return convertView;
	}

	/**
	 * Scratch reference reassigned at the start of each getView.
	 */
	private CarServeViewHolder holder;

	/**
	 * 记录类
	 */
	static class CarServeViewHolder {
		TextView typeNameText;
		
		ListViewInScrollView productListView;
	}
}
