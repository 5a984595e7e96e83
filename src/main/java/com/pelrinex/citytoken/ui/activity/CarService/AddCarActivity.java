/*
 * Collects a new car's plate number, frame number, nickname and type, has the server check it and
 * then saves it. The save button runs validateInput, which copies the fields into carInfo and
 * derives the type code. checkCarBinding then sends request M0504, whose reply is message 18, and
 * a success flag of "1" leads to saveCarRemotely. With no logged-in user that posts message 16,
 * which writes the car to the local CarDao. Otherwise it sends M0404, whose reply (message 17)
 * opens a dialog about the move-car service, and each completed path sets RESULT_OK and finishes.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.CarDao;
import com.pelrinex.citytoken.entity.CarInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.ChooseOrModifyLifeFamilyActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加车辆
 *
 */
public class AddCarActivity extends BaseCityActivity implements Handler.Callback,
		View.OnClickListener {
	@ViewInject(id = R.id.carnumberet)
	private EditText carNumberInput;
	@ViewInject(id = R.id.carnicket)
	private EditText nicknameInput;
	@ViewInject(id = R.id.carframenumberet)
	private EditText frameNumberInput;
	@ViewInject(id = R.id.carType_value_tv)
	private Spinner carTypeSpinner;

	@ViewInject(id = R.id.savebtn, listenerName = "onClick", methodName = "onClick")
	public Button saveButton;
	@ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
	private ImageView familyImage;


	private Handler handler;
	/**
	 * Built lazily by the spinner listener, validateInput or the message 17 branch, whichever runs
	 * first; both requests and message 16 read it.
	 */
	private CarInfo carInfo;
	/**
	 * Raw entries from R.array.all_cartype: characters 0–1 of each are used as the type code and
	 * the text from index 3 on as the display name.
	 */
	private String[] carTypeEntries;
	/**
	 * Display names shown in the spinner, in the same order as carTypeEntries.
	 */
	private String[] carTypeNames;
	private ArrayAdapter<String> carTypeAdapter;
	/**
	 * Local store, written only on the no-login path (message 16).
	 */
	private CarDao carDao;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);

		handler = new Handler(this);
		carDao = new CarDao(this);

		// 车辆类型
		carTypeEntries = getResources().getStringArray(R.array.all_cartype);
		carTypeNames = new String[carTypeEntries.length];
		// Example: an entry "AB-Name" yields the display name "Name"; its two-character code is
		// matched later in validateInput.
		for (int i = 0; i < carTypeEntries.length; i++) {
			String carTypeName = carTypeEntries[i];
			carTypeName = carTypeName.substring(3, carTypeName.length());
			carTypeEntries[i].substring(0, 2);
			carTypeNames[i] = carTypeName;
		}
		carTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carTypeNames);
		carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carTypeSpinner.setAdapter(carTypeAdapter);
		carTypeSpinner.setSelection(0);
			carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected display name, not the code, is stored; validateInput maps it back
				// to a code. carInfo may not exist yet because a selection can be reported before
				// save is pressed.
				String chooseCarType=(String)carTypeSpinner.getSelectedItem();
				if(carInfo == null) {
					carInfo = new CarInfo();
				}
				carInfo.setCarType(chooseCarType);
					Logger.log("fw","chooseCarType=>"+chooseCarType);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		CommonUtils.applySpecialCharFilter(frameNumberInput);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For message 16 msg.obj is not set, so apiResult is null there and only the other cases
		// read it.
		ApiResult apiResult = (ApiResult) msg.obj;
		switch (msg.what) {
			case 17:
				if ("0000".equals(apiResult.getResultCode())) {
					final String responseData = apiResult.getResultData()
							.toString();
					// otherBind "0" leads to the binding prompt; any other value, including the
					// empty default when it is missing, leads to the already-bound dialog.
					String otherBind = JSONUtils.getString(responseData,
							"otherBind", "");
					String carId = JSONUtils.getString(responseData, "carId",
							"111");
					if (carInfo == null) {
						carInfo = new CarInfo();
					}
					carInfo.setCarId(carId);
					if ("0".equals(otherBind)) {
						new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
								.setTitleText("保存成功")
								.setContentText("是否为此车绑定挪车服务？绑定挪车服务后，您可以修改挪车电话")
								.setCancelText("忽略")
								.setConfirmText("前往绑定")
								.showCancelButton(true)
								.setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
												AddCarActivity.this.setResult(RESULT_OK);
												AddCarActivity.this.finish();
											}
										})
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
												Intent intent = new Intent(
														AddCarActivity.this,
														MoveCarPhoneActivity.class);
												intent.putExtra("carId", carInfo.getCarId());
												// The car number gets the same fixed prefix and
												// upper-casing used in the requests, e.g. "a12345"
												// becomes "皖BA12345".
												intent.putExtra("carCardNum", "皖B"
														+ carInfo.getCarNumber().toUpperCase());
												AddCarActivity.this.startActivity(intent);
												AddCarActivity.this.setResult(RESULT_OK);
												AddCarActivity.this.finish();
											}
										}).show();
					} else {
						// Both buttons of this dialog, like those of the prompt above, end with
						// RESULT_OK and finish, because the save request has already succeeded
						// here.
						new SweetAlertDialog(
								this,
								3)
								.setTitleText("保存成功")
								.setContentText(
										"该车辆已经被其他用户绑定挪车服务，您可以联系示例平台申诉\n（客服热线：4000000000）")
								.setCancelText("取消").setConfirmText("拨打电话")
								.showCancelButton(true)
								.setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
												AddCarActivity.this.setResult(RESULT_OK);
												AddCarActivity.this.finish();
											}
										})
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												sweetAlertDialog.dismiss();
												ViewUtil.dial(AddCarActivity.this, "4000000000");
												AddCarActivity.this.setResult(RESULT_OK);
												AddCarActivity.this.finish();
											}
										}).show();
					}
				} else {
					BaseToast.showToastNotRepeat(this,
							apiResult.getResultMessage() + "...", 2000);
				}
				break;
			case 16:
				// Guards a message arriving without car details; on the normal path validateInput
				// has filled carInfo before saveCarRemotely posts this.
				if (carInfo == null) {
					break;
				}
				// A record returned by this lookup is updated, otherwise a new CarInfo is filled;
				// the stored number carries the same prefix and upper-casing as the server
				// requests.
				CarInfo ci = carDao.getCarByID(carInfo.getCarNumber());
				if (ci == null) {
					ci = new CarInfo();
				}
				ci.setCarNumber("皖B" + carInfo.getCarNumber().toUpperCase());
				ci.setCarFrameNumber(carInfo.getCarFrameNumber());
				ci.setCarNick(carInfo.getCarNick());
				ci.setCarType(carInfo.getCarType());
				ci.setCarTypeCode(carInfo.getCarTypeCode());
				ci.setXgsj(carInfo.getXgsj());
				carDao.saveOrUpdateCar(ci);

				BaseToast.showToastNotRepeat(AddCarActivity.this, "信息保存成功...",
						2000);
				this.setResult(RESULT_OK);
				finish();
				break;
			// 校验车辆信息，通过后再保存
			case 18:
				// Only result code "0000" with a non-blank payload whose succesFlag is "1" goes on
				// to saveCarRemotely; every other outcome shows the server's message and keeps the
				// form open.
				if ("0000".equals(apiResult.getResultCode())) {
					if (!StringUtils.isBlank(apiResult.getResultData())) {
						final String responseData = apiResult.getResultData()
								.toString();
						String succesFlag = JSONUtils.getString(responseData,
								"succesFlag", "");
						if ("1".equals(succesFlag)) {
							saveCarRemotely();
						} else {
							BaseToast.showToastNotRepeat(AddCarActivity.this,
									apiResult.getResultMessage(), 2000);
						}
					} else {
						BaseToast.showToastNotRepeat(AddCarActivity.this,
								apiResult.getResultMessage(), 2000);
					}
				} else {
					BaseToast.showToastNotRepeat(AddCarActivity.this,
							apiResult.getResultMessage(), 2000);
				}
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_function_image_1:// 亲属列表
				Intent intent = new Intent(AddCarActivity.this,
						ChooseOrModifyLifeFamilyActivity.class);
				intent.setAction("ADDELIFEFAMILY");
				// Opens the family list with action "ADDELIFEFAMILY" under request code 17.
				this.startActivityForResult(intent, 17);
				break;
			case R.id.savebtn:
				// validateInput must pass first because checkCarBinding reads the number, frame
				// number and type code that it stores in carInfo.
				if (validateInput()) {
					checkCarBinding();
				}
				break;
		}
	}

	/**
	 * 验证并且获取
	 *
	 * @return 是否验证通过
	 */

	private boolean validateInput() {
		// Blank checks run before length checks: an empty plate gets the blank message, while
		// "1234" passes it and fails the 5-character minimum; the frame number needs at least 6
		// characters. carInfo is written only after every check passes.
		String carNumber = carNumberInput.getText().toString();
		String frameNumber = frameNumberInput.getText().toString();
		String carNick = nicknameInput.getText().toString();
		if (StringUtils.isBlank(carNumber)) {
			BaseToast.showToastNotRepeat(AddCarActivity.this, "车牌号不能空~", 2000);
			return false;
		}
		if (StringUtils.isBlank(frameNumber)) {
			BaseToast.showToastNotRepeat(AddCarActivity.this, "发动机号不能空~", 2000);
			return false;
		}
		if (StringUtils.isBlank(carNick)) {
			BaseToast.showToastNotRepeat(AddCarActivity.this, "车辆昵称不能空~", 2000);
			return false;
		}
		if (carNumber.length() < 5) {
			Toast.makeText(AddCarActivity.this, "请输入正确的车牌号！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (frameNumber.length() < 6) {
			Toast.makeText(AddCarActivity.this, "请输入正确的发动机号后六位！",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(carInfo == null) {
			carInfo = new CarInfo();
		}
		carInfo.setCarNumber(carNumber);
		carInfo.setCarFrameNumber(frameNumber);

		carInfo.setCarNick(carNick);
		// The code is found by matching the stored display name against each entry's text from
		// index 3, e.g. "Name" in "AB-Name" gives "AB"; with no type chosen the previous code,
		// possibly null, is kept.
		if (!StringUtils.isBlank(carInfo.getCarType())) {
			for (int i = 0; i < carTypeEntries.length; i++) {
				String _lx = carTypeEntries[i];
				_lx = _lx.substring(3, _lx.length());
				String _lxdm = carTypeEntries[i].substring(0, 2);
				if (_lx.equals(carInfo.getCarType())) {
					carInfo.setCarTypeCode(_lxdm);
					break;
				}
			}
		}
		// Stamps xgsj with the current local time in yyyy-MM-dd HH:mm:ss form; message 16 copies
		// it into the local record.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String xgsj = format.format(new Date());
		carInfo.setXgsj(xgsj);
		return true;
	}

	/**
	 * 保存数据到远程服务端
	 */
	private void saveCarRemotely() {
		// Without a logged-in user the server is skipped and message 16 saves the car locally
		// instead.
		if (CommonUtils.isEmpty(app.getLoginUserId())) {
			Message msg = new Message();
			msg.what = 16;
			handler.sendMessage(msg);
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("userId", app.getLoginUserId());
		// The plate gets the fixed "皖B" prefix and is upper-cased, as is the frame number, so
		// "ab123" is sent as "皖BAB123".
		parameters.put("carNum", "皖B" + carInfo.getCarNumber().toUpperCase());
		parameters.put("frameNum", carInfo
				.getCarFrameNumber().toUpperCase());
		String carTypeCode = carInfo.getCarTypeCode();
		parameters.put("carType", carTypeCode);// 将车辆类型代码传给后台
		parameters.put("nickname", carInfo.getCarNick());
		// barCodeId and mobileNum are sent as empty strings.
		parameters.put("barCodeId", "");
		parameters.put("mobileNum", "");

		// The map is split by CommonUtils.toSingleEntryMaps, serialized as a JSON array and
		// wrapped in an M0404 RequestData; the reply comes back as message 17.
		List<Map<String, String>> parameterMaps = CommonUtils
				.toSingleEntryMaps(parameters);
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"M0404", new Gson().toJson(parameterMaps));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "YOUR_APP_KEY");
		params.put("data", new Gson().toJson(requestData));
		new ServerRequest(AddCarActivity.this,
				AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
				17, AppConstants.MODE_ONE, true, "信息提交中...").send();
	}

	/**
	 * 校验车辆信息
	 */
	private void checkCarBinding() {
		// Sends the same prefixed, upper-cased plate, frame number and type code as
		// saveCarRemotely, without user or nickname, as request M0504; the reply is message 18.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("carNum", "皖B" + carInfo.getCarNumber().toUpperCase());
		parameters.put("frameNum", carInfo
				.getCarFrameNumber().toUpperCase());
		String carTypeCode = carInfo.getCarTypeCode();
		parameters.put("carType", carTypeCode);// 将车辆类型代码传给后台

		List<Map<String, String>> parameterMaps = CommonUtils
				.toSingleEntryMaps(parameters);
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"M0504", new Gson().toJson(parameterMaps));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "YOUR_APP_KEY");
		params.put("data", new Gson().toJson(requestData));
		new ServerRequest(AddCarActivity.this,
				AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
				18, AppConstants.MODE_ONE, true, "信息提交中...").send();
	}

}
