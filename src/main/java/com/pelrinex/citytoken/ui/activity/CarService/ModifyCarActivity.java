/*
 * Edits the nickname of one car or deletes it, in two modes chosen by whether a user is logged in.
 * When logged out, the car is read from and written to the local CarDao, and submitCar and
 * deleteCar post codes 16 and 18 to this activity's own handler. When logged in, the car is built
 * from intent extras and the server is called, with replies arriving as codes 17 and 19. Either
 * way, handleMessage shows a toast, sends the delete-car broadcast and closes the screen; it
 * stores or deletes locally only for codes 16 and 18.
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
import android.widget.EditText;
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
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyCarActivity extends BaseCityActivity implements
		Callback, OnClickListener {

	@ViewInject(id = R.id.savebtn, listenerName = "onClick", methodName = "onClick")
	public Button saveButton;

	@ViewInject(id = R.id.delbtn, listenerName = "onClick", methodName = "onClick")
	public Button deleteButton;

	@ViewInject(id = R.id.carnumbertv)
	private TextView carNumberView;

	@ViewInject(id = R.id.carnicket)
	private EditText carNickInput;

	private Handler handler;

	private CarDao carDao;

	private List<CarInfo> carList;

	private String carNo;

	private CarInfo car;

	private String pendingNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_car);

		handler = new Handler(this);
		carDao = new CarDao(this);

		// Logged out, the car is looked up by the "carno" extra; if nothing is stored for it, car
		// stays null and the fields stay empty until validateInput creates a new CarInfo.
		if (StringUtils.isBlank(app.getLoginUserId())) {
			carNo = StringUtils.isBlank(getIntent().getStringExtra("carno")) ? ""
					: getIntent().getStringExtra("carno");
			car = carDao.getCarByID(carNo);
			if (car != null) {
				carNumberView.setText(car.getCarNumber().replace("皖B", ""));
				carNickInput.setText(car.getCarNick().trim());
			}
		} else {
			// Logged in, a missing or blank extra becomes "", so the text views below never
			// receive null.
			car = new CarInfo();
			car.setCarNumber(StringUtils.isBlank(getIntent().getStringExtra(
					"carno")) ? "" : getIntent().getStringExtra("carno"));
			car.setCarNick(StringUtils.isBlank(getIntent().getStringExtra(
					"nickname")) ? "" : getIntent().getStringExtra("nickname"));
			car.setCarId(StringUtils.isBlank(getIntent().getStringExtra(
					"carId")) ? "" : getIntent().getStringExtra("carId"));
			carNumberView.setText(car.getCarNumber().replace("皖B", ""));
			carNickInput.setText(car.getCarNick().trim());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For the local codes 16 and 18, msg.obj is null; those cases never read result.
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case 16:
			// Without a car object there is nothing to store, so the message is dropped and the
			// screen stays open.
			if (car == null) {
				return false;
			}
			// 保存车牌
			carDao.saveOrUpdateCar(car);
			BaseToast.showToastNotRepeat(this, "信息保存成功...", 2000);
			this.sendBroadcast(new Intent("android.intent.action.BROADCAST_DELETECAR"));
			this.setResult(RESULT_OK);
			this.finish();
			break;
		case 17:// 保存车牌请求结果
			// The code only chooses the toast; the broadcast, the result carrying the edited
			// nickname, and finish happen on failure too.
			if ("0000".equals(result
					.getResultCode())) {
				BaseToast.showToastNotRepeat(this, "信息保存成功...", 2000);
			} else {
				BaseToast.showToastNotRepeat(this, "信息保存失败...", 2000);
			}
			this.sendBroadcast(new Intent("android.intent.action.BROADCAST_DELETECAR"));
			Intent it = new Intent();
			it.putExtra("nickName", car.getCarNick());
			this.setResult(RESULT_OK, it);
			this.finish();
			break;
		case 18:// 删除车牌
			if (car == null) {
				return false;
			}
			// The local record is deleted by plate number, which is the same key onCreate used to
			// read it.
			carDao.deleteCarInfoByID(car.getCarNumber());
			BaseToast.showToastNotRepeat(this, "信息删除成功...", 2000);
			this.sendBroadcast(new Intent("android.intent.action.BROADCAST_DELETECAR"));
			app.onCarDeleted();
			this.finish();
			break;
		case 19:// 删除车牌结果
			// As with code 17, the broadcast, the app's deletion hook and finish run whether or
			// not the server reported success.
			if ("0000".equals(result
					.getResultCode())) {
				BaseToast.showToastNotRepeat(this, "信息删除成功...", 2000);
			} else {
				BaseToast.showToastNotRepeat(this, "信息删除失败...", 2000);
			}
			this.sendBroadcast(new Intent("android.intent.action.BROADCAST_DELETECAR"));
			app.onCarDeleted();
			this.finish();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savebtn:
			// Nothing is submitted unless validation passes; validation also writes the nickname
			// into car.
			if (validateInput()) {
				submitCar();
			}
			break;
		case R.id.delbtn:
			// Deletion happens only after the user confirms the dialog; cancel just dismisses it.
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("确认删除")
					.setContentText("你确定删除汽车？").setCancelText("取消")
					.setConfirmText("确定").showCancelButton(true)
					.setCancelClickListener(new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					}).setConfirmClickListener(new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							deleteCar();
						}
					}).show();
			break;
		}

	}

	/**
	 * Returns false with a toast for a blank nickname. Otherwise it creates car if it is null,
	 * sets the new nickname, and stamps the local time at second precision in yyyy-MM-dd HH:mm:ss
	 * form.
	 */
	private boolean validateInput() {
		String carNickStr = carNickInput.getText().toString();

		if (StringUtils.isBlank(carNickStr)) {
			BaseToast.showToastNotRepeat(ModifyCarActivity.this, "车辆昵称不能空~",
					2000);
			return false;
		}

		if (car == null) {
			car = new CarInfo();
		}

		car.setCarNick(carNickStr);
		String xgsj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		car.setXgsj(xgsj);

		return true;
	}

	/**
	 * 提交车辆昵称修改
	 */
	private void submitCar() {
		// With no logged-in user, the save is finished through code 16, so both modes end in
		// handleMessage.
		if (CommonUtils.isEmpty(app.getLoginUserId())) {
			Message msg = new Message();
			msg.what = 16;
			handler.sendMessage(msg);
		} else {
			// 建立参数列表
			Map<String, String> requestParamData = new HashMap<String, String>();
			requestParamData.put("userId", app.getLoginUserId());
			requestParamData.put("carId", car.getCarId());
			// The nickname is read again from the input; after validateInput it is the same text
			// already set on car.
			requestParamData.put("nickname", carNickInput.getText()
					.toString());

			List<Map<String, String>> paramList = CommonUtils
					.toSingleEntryMaps(requestParamData);

			RequestData requestData = CommonUtils.createRequestWithNewId(
					"M0506", new Gson().toJson(paramList));

			Map<String, String> requestBody = new HashMap<String, String>();
			requestBody.put("key", "YOUR_API_KEY");
			requestBody.put("data", new Gson().toJson(requestData));

			// 提交请求
			new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), requestBody,
					handler, 17, AppConstants.MODE_ONE,
					true, "信息提交中...").send();
		}
	}

	/**
	 * 删除车牌
	 */
	private void deleteCar() {
		// With no logged-in user, local deletion runs through code 18 in handleMessage.
		if (CommonUtils.isEmpty(app.getLoginUserId())) {
			Message msg = new Message();
			msg.what = 18;
			handler.sendMessage(msg);
		} else {
			Map<String, String> requestParamData = new HashMap<String, String>();
			requestParamData.put("userId", app.getLoginUserId());
			// The plate is rebuilt from the shown text, which had the prefix removed in onCreate,
			// and is upper-cased first: shown "a1234" is sent as 皖BA1234.
			requestParamData.put("plateNum", "皖B"
					+ carNumberView.getText().toString().toUpperCase());

			List<Map<String, String>> paramList = CommonUtils
					.toSingleEntryMaps(requestParamData);

			RequestData requestData = CommonUtils.createRequestWithNewId(
					"M110513", new Gson().toJson(paramList));

			Map<String, String> requestBody = new HashMap<String, String>();
			requestBody.put("key", "YOUR_API_KEY");
			requestBody.put("data", new Gson().toJson(requestData));
			// 提交请求
			new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), requestBody,
					handler, 19, AppConstants.MODE_ONE,
					true, "信息提交中...").send();
		}
	}

}
