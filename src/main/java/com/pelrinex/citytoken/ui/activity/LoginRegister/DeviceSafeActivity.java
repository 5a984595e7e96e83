/*
 * Shows this phone's model and lists the other devices the logged-in account has used, with a
 * confirm dialog to delete one. loadDevices sends request M0231 with code MSG_LOAD_DEVICES, and
 * handleMessage refills the shared devices list, skipping any entry whose mobileId equals
 * DeviceUtil.getDeviceId2, then refreshes the adapter. A tap on a row confirms and calls
 * deleteDevice, which sends M0232 and passes the mobileId along with the request. On a "0000"
 * reply that id is read back from the message data and the matching row is removed.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.DeviceInfoEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.DeviceAdapter;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备安全
 */
public class DeviceSafeActivity extends BaseCityActivity implements Handler.Callback {
	/**
	 * Message codes that route each server reply to its branch in handleMessage.
	 */
	private static final int MSG_LOAD_DEVICES = 0x00;
	private static final int MSG_DELETE_DEVICE = 0x01;
	/**
	 * 当前设备型号TextView
	 */
	@ViewInject(id = R.id.current_device)
	private TextView currentDeviceView;

	/**
	 * 其他设备TextView
	 */
	@ViewInject(id = R.id.other_tv)
	private TextView otherDevicesView;
	/**
	 * 其他设备ListView
	 */
	@ViewInject(id = R.id.device_lv)
	private ListView deviceList;

	/**
	 * Shared with DeviceAdapter; it is cleared and refilled in place rather than replaced, so the
	 * adapter keeps seeing the same list.
	 */
	private List<DeviceInfoEntity> devices = new ArrayList<DeviceInfoEntity>();

	private DeviceAdapter deviceAdapter;

	/**
	 * 异步回调Handler
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicesafe);
		String deviceModel = Build.MODEL;
		// The current device's model comes from the platform, not from the server list.
		currentDeviceView.setText(deviceModel);

		// The handler must exist before loadDevices, since the request is given this handler for
		// its reply.
		handler = new Handler(this);
		// 加载设备列表
		loadDevices();
		//设备点击事件
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(DeviceSafeActivity.this)
						.setMessage("删除后，当前账户在该设备上将要求重新登录")
						.setPositiveButton("删除设备",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(
												DeviceSafeActivity.this,
												"正在删除", Toast.LENGTH_SHORT)
												.show();
										// position indexes devices as it stands when the dialog
										// button is pressed.
										deleteDevice(devices.get(position)
												.getDeviceId());
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			}
		});
		// The adapter reads devices directly, so the list changes made in handleMessage show after
		// notifyDataSetChanged.
		deviceAdapter = new DeviceAdapter(this, devices);
		deviceList.setAdapter(deviceAdapter);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DEVICES:// 加载设备
			ApiResult apiResult = (ApiResult) msg.obj;
			// Anything other than "0000", or empty or "null" data, leaves the current list and
			// header text unchanged.
			if ("0000".equals(apiResult.getResultCode())) {
				String deviceListJson = apiResult.getResultData().toString();
				if (!TextUtils.isEmpty(deviceListJson)
						&& !"null".equals(deviceListJson)) {
					try {
						JSONArray jsonArray = new JSONArray(deviceListJson);
						if (devices != null) {
							devices.clear();
						}

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject = jsonArray.getJSONObject(i);
							DeviceInfoEntity entity = new DeviceInfoEntity();
							// 跳过当前设备
							if(!jsonObject.getString("mobileId").equals(DeviceUtil.getDeviceId2(this))){
								entity.setLoginTime(jsonObject
									.getString("updateTime"));
							entity.setDeviceName(jsonObject
									.getString("mobileName"));
							entity.setDeviceId(jsonObject.getString("mobileId"));
							devices.add(entity);
							}

						}
						// The header is based only on the other devices; when the server returns
						// just this phone, it reads 暂无其他设备.
						if (devices.size() == 0) {
							otherDevicesView.setText("暂无其他设备");
						} else {
							otherDevicesView.setText("其他设备");
						}
						deviceAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			break;
		case MSG_DELETE_DEVICE:// 删除设备
			ApiResult result = (ApiResult) msg.obj;
			if ("0000".equals(result.getResultCode())) {
				// A row is removed only on "0000". Any other result leaves the list unchanged.
				// The reply carries the id of the device its request deleted.
				String deletedId = msg.getData().getString("jsMethod");
				// Only the first row with a matching id is removed; the loop stops there.
				for (int i = 0; i < devices.size(); i++) {
					if (devices.get(i).getDeviceId().equals(deletedId)) {
						devices.remove(i);
						break;
					}
				}
				deviceAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * 删除设备
	 * */
	private void deleteDevice(String mobileId) {
		// mobileId is sent both in the request body and as an extra argument to ServerRequest,
		// which is how handleMessage learns which row to remove.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("userId", app.getLoginUserId());
		maps.put("mobileId", mobileId);
		List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
		// 封装请求数据
		RequestData requestData = CommonUtils.createRequestWithNewId("M0232",
				new Gson().toJson(reqMaps));

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("key", "");
		mapParams.put("data", new Gson().toJson(requestData));
		// 发送请求，mobileId 随回复带回
		new ServerRequest(this, "", mapParams,
				handler, MSG_DELETE_DEVICE,
				AppConstants.MODE_ONE, false, "获取数据...", mobileId).send();
	}

	/**
	 * 加载设备列表
	 * */
	private void loadDevices() {
		// Only userId is sent; the reply is handled under MSG_LOAD_DEVICES.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("userId", app.getLoginUserId());
		List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
		// 封装请求数据
		RequestData requestData = CommonUtils.createRequestWithNewId("M0231",
				new Gson().toJson(reqMaps));

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("key", "");
		mapParams.put("data", new Gson().toJson(requestData));
		// 发送请求
		new ServerRequest(this, "", mapParams,
				handler, MSG_LOAD_DEVICES,
				AppConstants.MODE_ONE, true, "获取数据...").send();
	}
}
