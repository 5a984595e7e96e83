/*
 * Verifies a user by social security card number and a code sent to the phone number the server
 * returns for that card. validateInput reads and checks the card number. The user then asks for
 * either an SMS code (message code 20) or, after a confirmation dialog, a voice-call code
 * (CALL_VERIFY_REQUEST). Finally the card number and code are submitted for certification (message
 * code 21). Every ServerRequest reply comes back through the activity's Handler to handleMessage,
 * which updates the masked phone display, the resend countdown, the voice entry or the app's auth
 * state.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbkrzActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

	@ViewInject(id = R.id.et_sbkh)
	private EditText cardNoInput;

	@ViewInject(id = R.id.et_sbyzm)
	private EditText verifyCodeInput;

	@ViewInject(id = R.id.tv_phone_num)
	private TextView phoneText;

	@ViewInject(id = R.id.txt_sendcode, listenerName = "onClick", methodName = "onClick")
	private TextView sendCodeButton;

	@ViewInject(id = R.id.call_verify, listenerName = "onClick", methodName = "onClick")
	private TextView callVerifyView;

	@ViewInject(id = R.id.submit_button, listenerName = "onClick", methodName = "onClick")
	private Button submitButton;

	/**
	 * Created in onCreate with this activity as the callback and handed to every ServerRequest, so
	 * replies reach handleMessage on the thread that created it.
	 */
	private Handler handler;
	/**
	 * Trimmed, upper-cased card number, refreshed by every validateInput call and read by all
	 * three request builders.
	 */
	private String cardNo;
	/**
	 * Overwritten by the number parsed from an SMS or voice-code reply; it is only displayed,
	 * masked, when it is exactly 11 characters long.
	 */
	private String phoneNum = "13900000000";
	private String verifyCode;
	/**
	 * Must differ from 20 and 21 so handleMessage routes voice-code replies to their own case.
	 */
	private static final int CALL_VERIFY_REQUEST = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sbkrz);
		handler = new Handler(this);

		// Nothing in this class makes the entry clickable again after a successful voice request
		// clears it, so the voice code can be requested once per activity instance.
		callVerifyView.setClickable(true);
		// Paints the "语音验证码" part of the existing text red to mark it active; the voice-code
		// success path repaints it with text_light.
		ViewUtil.highlightTextAppearance(this, callVerifyView, callVerifyView.getText().toString(), "语音验证码",
				getResources().getColor(R.color.red));

	}


	/**
	 * 获取短信验证码接口
	 */
	private void requestSmsCode() {
		if (!validateInput())
			return;

		// The payload is the card-number map inside a one-element list, serialized to JSON and
		// wrapped in a RequestData under service code A0202.
		Map<String, String> map = new HashMap<String, String>();
		map.put("cardNo", cardNo);

		List<Map<String, String>> dataListMap = new ArrayList<Map<String, String>>();
		dataListMap.add(map);
		RequestData request = CommonUtils.createRequestWithNewId("A0202", new Gson().toJson(dataListMap));

		Map<String, String> param = new HashMap<String, String>();
		param.put("key", "");
		param.put("data", new Gson().toJson(request));
		// The reply reaches handleMessage with what 20, where a usable phone number starts the
		// resend countdown.
		new ServerRequest(this, "", param, handler, 20, AppConstants.MODE_ONE, false, "请稍后...").execute();
	}

	/**
	 * 语音验证码接口
	 */
	private void requestVoiceCode() {
		if (!validateInput())
			return;
		// The call request is sent only from the confirm button; cancelling just closes the
		// dialog.
		new SweetAlertDialog(this).setTitleText("获取免费语音验证码").setContentText("您将收到号码为05500000000的来电，请注意接听")
				.setCancelText("取消").setConfirmText("确定").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				Map<String, String> map = new HashMap<String, String>();
				map.put("phoneNum", "");
				map.put("msgTeplType", "C6");
				map.put("socailCard", cardNo);

				// map to list<map>
				List<Map<String, String>> dataListMap = CommonUtils.toSingleEntryMaps(map);

				RequestData request = CommonUtils.createRequestWithNewId("A01011", new Gson().toJson(dataListMap));
				// 构建请求
				Map<String, String> param = new HashMap<String, String>();
				param.put("key", "");
				param.put("data", new Gson().toJson(request));
				// CALL_VERIFY_REQUEST routes the reply to the voice-code case of handleMessage.
				new ServerRequest(SbkrzActivity.this, "", param, handler, CALL_VERIFY_REQUEST, AppConstants.MODE_ONE,
						true, "加载中...").execute();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_button: // 提交按钮
				// validateInput also refreshes verifyCode, which the next check reads, so it has
				// to run first.
				if (!validateInput())
					return;
				// Only emptiness is checked here; the code's length and content are left to the
				// server.
				if (verifyCode.equals("")) {
					Toast.makeText(SbkrzActivity.this, "请输入正确的验证码~", Toast.LENGTH_SHORT).show();
					return;
				}
				submitCertification();
				break;

			case R.id.txt_sendcode: // 获取短信验证码
				CommonUtils.hideKeyboard(this);
				if (validateInput())
					requestSmsCode();
				break;

			case R.id.call_verify: // 获取电话语音验证码
				CommonUtils.hideKeyboard(this);
				if (!validateInput())
					return;
				requestVoiceCode();
				break;
			default:
				break;
		}
	}

	/**
	 * 实名认证接口
	 */
	private void submitCertification() {
		// Sends the logged-in user id, the card number, the code and source "0" under service code
		// A0203; the reply arrives as what 21.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", app.getLoginUserId());
		map.put("cardNo", cardNo);
		map.put("verifyCode", verifyCode);
		map.put("source", "0");

		// map to list<map>
		List<Map<String, String>> dataListMap = CommonUtils.toSingleEntryMaps(map);
		RequestData request = CommonUtils.createRequestWithNewId("A0203", new Gson().toJson(dataListMap));
		// 构建请求
		Map<String, String> param = new HashMap<String, String>();
		param.put("key", "");
		param.put("data", new Gson().toJson(request));
		new ServerRequest(this, "", param, handler, 21, AppConstants.MODE_ONE, true, "请稍后...").execute();

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every case assumes msg.obj is an ApiResult, and in every case "0000" is the result code
		// that counts as success.
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
			case 20: // 短信验证码
				if ("0000".equals(result.getResultCode())) {
					String data = result.getResultData().toString();
					// Both an empty string and the literal text "null" count as having no data,
					// and nothing is shown.
					if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
						phoneNum = JSONUtils.getString(data, "phoneNum", "");
						// Masking keeps the first three and last four digits, e.g. "12345678901"
						// becomes "123****8901".
						if (!phoneNum.equals("null") && !phoneNum.equals("") && phoneNum.length() == 11) {
							startCountDown();
							phoneText.setText("您在社保大厅预留的手机号："
									+ phoneNum.substring(0, 3) + "****"
									+ phoneNum.substring(7, 11));
						} else {
							BaseToast.showToastNotRepeat(this, "未查询到社保卡绑定的手机号码！", 2000);
						}

					}
				} else {
					BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
				}
				break;
			case 21: // 实名认证
				if ("0000".equals(result.getResultCode())) {
					String data = result.getResultData().toString();
					// On success the ID number and name from the reply are stored and the auth
					// state is set to "1". Confirming the dialog opens BandPushActivity and
					// finishes this screen.
					app.setIdCard(JSONUtils.getString(data, "idCard", ""));
					app.setRealName(JSONUtils.getString(data, "name", ""));
					app.setAuthState("1");
					new SweetAlertDialog(SbkrzActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE).setTitleText("认证成功")
							.setContentText("恭喜您社保卡认证成功！").setCustomImage(R.mipmap.commit_success_icon)
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									Intent intent = new Intent(SbkrzActivity.this, BandPushActivity.class);
									SbkrzActivity.this.startActivity(intent);
									SbkrzActivity.this.finish();
								}
							}).show();

				} else {
					Toast.makeText(this, result.getResultMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case CALL_VERIFY_REQUEST:
				if ("0000".equals(result.getResultCode())) {
					// 成功后语音验证码入口置灰
					callVerifyView.setClickable(false);
					ViewUtil.highlightTextAppearance(this, callVerifyView, callVerifyView.getText().toString(), "语音验证码",
							getResources().getColor(R.color.text_light));
					BaseToast.showToastNotRepeat(this, "您将收到号码为05500000000的来电，请注意接听", 5000);

					String data = result.getResultData().toString();
					if (!TextUtils.isEmpty(data) && !"null".equals(data)) {

						// The voice reply carries the number under "phone", while the SMS reply
						// uses "phoneNum".
						phoneNum = JSONUtils.getString(data, "phone", "");
						if (!phoneNum.equals("null") && !phoneNum.equals("") && phoneNum.length() == 11) {
							phoneText.setText("您在社保大厅预留的手机号："
									+ phoneNum.substring(0, 3) + "****"
									+ phoneNum.substring(7, 11));
						} else {
							BaseToast.showToastNotRepeat(this, "未查询到社保卡绑定的手机号码！", 2000);
						}

					}
				} else {
					BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
				}
				break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	/**
	 * Rules are checked in order: not empty, first character "B", exactly 9 characters. For
	 * example, " b1234567x " becomes "B1234567X" and passes, while "A12345678" fails on the letter
	 * before its length is checked.
	 */
	private boolean validateInput() {
		cardNo = cardNoInput.getText().toString().trim().toUpperCase();
		verifyCode = verifyCodeInput.getText().toString().trim();
		if (cardNo.equals("")) {
			Toast.makeText(SbkrzActivity.this, "请输入社会保障卡号~", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!cardNo.equals("") && !cardNo.substring(0, 1).equals("B")) {
			Toast.makeText(SbkrzActivity.this, "只支持以B开头的社保卡查询", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (cardNo.length() != 9) {
			Toast.makeText(SbkrzActivity.this, "请输入9位社保卡号~", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void startCountDown() {
		// Runs for 60 s and ticks each second. The send button stays disabled and shows the
		// seconds left, e.g. 59000 ms gives "59秒后可重发", until onFinish restores it.
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long miltilliseconds) {
				sendCodeButton.setEnabled(false);
				sendCodeButton.setText((miltilliseconds / 1000) + "秒后可重发");
			}

			@Override
			public void onFinish() {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
			}

		}.start();
	}
}
