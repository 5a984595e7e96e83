/*
 * Lists the cars bound to the logged-in user and lets each one be unbound. onCreate sets up a row
 * adapter and calls loadCars, whose reply (code 16) either fills the list or shows the empty
 * layout. Tapping a row opens a confirmation dialog, and confirming calls unbindCar for that row's
 * car. The unbind reply (code 17) reloads the list on success and sends a car update broadcast.
 * The save button returns to CarcardActivity and closes this screen.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.CarDao;
import com.pelrinex.citytoken.entity.CarInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog.OnSweetClickListener;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiebingCarcardActivity extends BaseCityActivity implements
		Callback, OnClickListener {

	@ViewInject(id = R.id.savebtn, listenerName = "onClick", methodName = "onClick")
	public Button saveButton;

	@ViewInject(id = R.id.carsll)
	private LinearLayout carsLayout;
	@ViewInject(id = R.id.nocarsll)
	private LinearLayout noCarsLayout;
	@ViewInject(id = R.id.listView)
	private ListView listView;
	private Handler handler;
	private CarDao carDao;
	private List<CarInfo> carList;
	private CarInfo selectedCar;
	private QuickAdapter<CarInfo> carAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jiebing_carcard);

		handler = new Handler(this);

		// Each row shows the nickname and the plate with the "皖B" prefix removed, and its click
		// listener holds that row's CarInfo.
		carAdapter = new QuickAdapter<CarInfo>(this, R.layout.item_car) {
			@Override
			protected void convert(BaseAdapterHelper viewHolder,
					final CarInfo carInfo) {
				viewHolder.setText(R.id.tmptv1, carInfo.getCarNick());
				viewHolder.setText(R.id.tmptv3, carInfo.getCarNumber()
						.replace("皖B", ""));
				viewHolder.getView()
						.setTag(R.layout.item_car, carInfo);
				viewHolder.getView().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The prompt text is rebuilt from the shown plate by putting the
								// prefix back, e.g. shown "A1234" reads as 皖BA1234.
								TextView textView = (TextView) v
										.findViewById(R.id.tmptv3);
								new SweetAlertDialog(JiebingCarcardActivity.this,
										SweetAlertDialog.WARNING_TYPE)
										.setTitleText("确认解除绑定")
										.setContentText(
												"是否解除绑定皖B"
														+ textView.getText()
																.toString()
														+ "的汽车名片？")
										.setCancelText("取消")
										.setConfirmText("确定")
										.showCancelButton(true)
										.setCancelClickListener(
												new OnSweetClickListener() {
													@Override
													public void onClick(
															SweetAlertDialog sDialog) {
														sDialog.dismiss();
													}
												})
										.setConfirmClickListener(
												new OnSweetClickListener() {
													@Override
													public void onClick(
															SweetAlertDialog sDialog) {
														sDialog.dismiss();
														// Unbinds the CarInfo captured by this row, not the
														// text on screen.
														unbindCar(carInfo);
													}
												}).show();
							}
						});
			}
		}; 
		listView.setAdapter(carAdapter);
		loadCars();
	}

	/**
	 * 加载已绑定车辆
	 */
	private void loadCars() {
		// 建立参数列表
		Map<String, String> requestParamData = new HashMap<String, String>();
		// The reply comes back in handleMessage as code 16, both on first load and after each
		// successful unbind.
		requestParamData.put("userId", app.getLoginUserId());

		List<Map<String, String>> paramList = CommonUtils
				.toSingleEntryMaps(requestParamData);

		RequestData requestData = CommonUtils.createRequestWithNewId("M0118",
				new Gson().toJson(paramList));

		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("key", "YOUR_API_KEY");
		requestBody.put("data", new Gson().toJson(requestData));

		// 提交请求
		new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), requestBody,
				handler, 16, AppConstants.MODE_ONE,
				true, "信息获取中...").send();
	}

	/**
	 * 解除绑定
	 */
	private void unbindCar(CarInfo carInfo) {
		// 建立参数列表
		Map<String, String> requestParamData = new HashMap<String, String>();
		requestParamData.put("userId", app.getLoginUserId());
		requestParamData.put("carNum", carInfo.getCarNumber());

		List<Map<String, String>> paramList = CommonUtils
				.toSingleEntryMaps(requestParamData);

		RequestData requestData = CommonUtils.createRequestWithNewId("Y160106",
				new Gson().toJson(paramList));

		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("key", "YOUR_API_KEY");
		requestBody.put("data", new Gson().toJson(requestData));

		// 提交请求
		new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), requestBody,
				handler, 17, AppConstants.MODE_ONE,
				true, "信息提交中...").send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		// A successful but blank result is treated like a failure and only a toast is shown; the
		// list is left as it was.
		case 16:
			if ("0000".equals(result
					.getResultCode())
					&& !StringUtils.isBlank(result.getResultData())) {
				String resultStr = result.getResultData().toString();
				// A new list is built for each reply. If JSON parsing fails partway, the cars read
				// before the error are still shown.
				carList = new ArrayList<CarInfo>();
				JSONArray data;
				try {
					data = new JSONArray(resultStr);
					for (int i = 0; i < data.length(); i++) {
						JSONObject jdata = data.getJSONObject(i);
						CarInfo carInfo = new CarInfo();
						carInfo.setCarNumber(jdata.getString("carCardNum"));
						carInfo.setCarNick(jdata.getString("carName"));
						carList.add(carInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (carList != null && carList.size() > 0) {
					// Old rows are cleared before adding, so a reload after unbind does not
					// duplicate entries.
					carAdapter.clear();
					noCarsLayout.setVisibility(View.GONE);
					carsLayout.setVisibility(View.VISIBLE);
					carAdapter.addAll(carList);
				} else {
					// No bound cars also clears the app's car card flag, which CarcardActivity
					// reads to choose its page.
					app.setHasCarCard(false);
					carsLayout.setVisibility(View.GONE);
					noCarsLayout.setVisibility(View.VISIBLE);
				}
			} else {
				BaseToast.showToastNotRepeat(JiebingCarcardActivity.this,
						"信息获取失败...", 2000);
			}
			break;
		case 17:// 解绑
			if ("0000".equals(result
					.getResultCode())) {
				String resultData = result.getResultData().toString();
				// The server reports the outcome in an "isSuccess" field. Only "1" counts as
				// success; a missing field defaults to "" and counts as failure.
				String isSuccess = JSONUtils.getString(resultData,
						"isSuccess", "");
				if ("1".equals(isSuccess)) {// 成功
					loadCars();
					BaseToast.showToastNotRepeat(this, "解除绑定成功...", 2000);
				} else {// 失败
					BaseToast.showToastNotRepeat(JiebingCarcardActivity.this,
							"解除绑定失败...", 2000);
				}
				// This broadcast is sent for any reply with code "0000", whether the unbind
				// succeeded or not, but not when the request itself failed.
				JiebingCarcardActivity.this.sendBroadcast(new Intent(
						"android.intent.action.BROADCAST_UPDATECAR"));
			} else {
				BaseToast.showToastNotRepeat(JiebingCarcardActivity.this,
						"解除绑定失败...", 2000);
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savebtn:
			// Opens a new CarcardActivity and finishes this one, so CarcardActivity chooses its
			// page again from a fresh medal query.
			Intent it = new Intent(this, CarcardActivity.class);
			this.startActivity(it);
			this.finish();
			break;
		}
	}

}
