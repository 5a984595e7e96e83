/*
 * Shows the user's existing cars in a list and binds the tapped car after a confirmation dialog.
 * Rows come in through addAll. A confirmed tap hands that row's CarInfo back to the owning
 * BindingCarActivity through bindExistingCar.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.CarInfo;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 已有车辆列表：每行显示昵称和车牌号（去掉"皖B"前缀），点击确认后绑定该车辆。
 */
public class CarListAdapter extends BaseAdapter {

	private final Context context;
	private final BindingCarActivity activity;
	private final int layoutId;
	/**
	 * The adapter owns this list. addAll appends without clearing it first, so adding the same
	 * cars twice shows them twice.
	 */
	private final List<CarInfo> cars = new ArrayList<CarInfo>();

	public CarListAdapter(Context context, BindingCarActivity activity, int layoutId) {
		this.context = context;
		this.activity = activity;
		this.layoutId = layoutId;
	}

	public void addAll(List<CarInfo> items) {
		cars.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		// A reused row gets its texts and its click listener replaced on every bind, so a recycled
		// view never keeps the previous car.
		final CarInfo car = cars.get(position);
		((TextView) convertView.findViewById(R.id.tmptv1)).setText(car.getCarNick());
		((TextView) convertView.findViewById(R.id.tmptv3)).setText(car.getCarNumber().replace("皖B", ""));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
						.setTitleText("确认绑定")
						.setContentText("是否绑定" + car.getCarNumber() + "与该汽车名片？")
						.setCancelText("取消")
						.setConfirmText("确定")
						.showCancelButton(true)
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								// The dialog is dismissed first, so it is gone before the activity
								// starts binding the car.
								sDialog.dismiss();
								activity.bindExistingCar(car);
							}
						}).show();
			}
		});
		return convertView;
	}
}
