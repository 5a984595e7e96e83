/*
 * Shows DeviceInfoEntity devices, one adapter_device row per device with its name and a last-login
 * line. Rows are recycled through a DeviceViewHolder tag, and both texts are rewritten on every
 * bind.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.DeviceInfoEntity;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context context;

	private List<DeviceInfoEntity> devices;

	public DeviceAdapter(Context context, List<DeviceInfoEntity> devices) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices != null ? devices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return devices != null ? devices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_device, parent, false);
			holder = new DeviceViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.deviceName);
			holder.loginTimeText = (TextView) convertView.findViewById(R.id.lastLoginTime);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}
		
		// Unlike getCount, this indexes devices directly. It relies on the list being non-null and
		// on a non-null entry existing at position.
		holder.nameText.setText(devices.get(position).getDeviceName());
		// The login time is appended to a fixed label; a null time is rendered as the text "null"
		// by string concatenation.
		holder.loginTimeText.setText("最后登录时间:" + devices.get(position).getLoginTime());

		return convertView;
	}

	/**
	 * Reassigned at the start of each getView; it carries nothing between calls.
	 */
	private DeviceViewHolder holder;

	/**
	 * 设备类
	 */
	static class DeviceViewHolder {
		TextView nameText;
		
		TextView loginTimeText;
	}

}
