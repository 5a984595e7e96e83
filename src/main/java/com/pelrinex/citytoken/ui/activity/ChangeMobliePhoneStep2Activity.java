/*
 * Runs the second step of changing the account's phone number: the user enters a new number and a
 * verification code, and the code is sent by SMS or voice call after the server confirms the
 * number is not registered yet. Every server call goes through a ServerRequest that posts its
 * ApiResult to mHandler under its own MSG_TYPE code. handleMessage then branches on that code, so
 * each reply has its own UI step. The steps run in order: an existence check, then a confirmation
 * dialog, then the code request, then a 60-second countdown on success. Submitting the change is a
 * separate call; when it succeeds, the session fields held in app are cleared and LoginActivity
 * opens.
 */
package com.pelrinex.citytoken.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.HashUtil;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing Handler.Callback makes every ServerRequest reply and every countdown tick arrive in
 * handleMessage, on the thread that built mHandler in onCreate. The activity also serves as the
 * click listener that onClick dispatches by view id.
 */
public class ChangeMobliePhoneStep2Activity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
	@ViewInject(id = R.id.title_tv)
	private TextView title;
	@ViewInject(id = R.id.telphone_et)
	private EditText telphone;
	@ViewInject(id = R.id.register_et)
	private EditText verification;
	/**
	 * Clicks on this view, on quick_button and on call_verify are bound to onClick, which switches
	 * on these ids.
	 */
	@ViewInject(id = R.id.send_verify, listenerName = "onClick", methodName = "onClick")
	private TextView sendVerify;
	@ViewInject(id = R.id.quick_button, listenerName = "onClick", methodName = "onClick")
	private Button quick_button;
	@ViewInject(id = R.id.call_verify, listenerName = "onClick", methodName = "onClick")
	private TextView call_verify;
	private static final int COUNTDOWN_SECONDS = 60;
	/**
	 * Counts down from COUNTDOWN_SECONDS while the SMS resend button is locked, and is reset to 60
	 * once it reaches zero.
	 */
	private int currentLeftSeconds = COUNTDOWN_SECONDS;
	/**
	 * Each request passes one of these codes to ServerRequest, so handleMessage can tell the
	 * replies apart. MSG_TYPE_COUNTDOWN through MSG_TYPE_CHECK_ISREAL run from 0 to 6, and
	 * MSG_TYPE_AUTO_LOGIN is 16.
	 */
	private static final int MSG_TYPE_COUNTDOWN = 0x00;
	private static final int MSG_TYPE_SEND = MSG_TYPE_COUNTDOWN + 1;
	private static final int MSG_TYPE_LOGIN = MSG_TYPE_SEND + 1;
	private static final int MSG_TYPE_SUBMIT = MSG_TYPE_LOGIN + 1;
	private static final int MSG_TYPE_CHECK_PHONE = MSG_TYPE_SUBMIT + 1;
	private static final int MSG_TYPE_CALL_VERIFY = MSG_TYPE_CHECK_PHONE + 1;
	private static final int MSG_TYPE_CHECK_ISREAL = MSG_TYPE_CALL_VERIFY + 1;
	private static final int MSG_TYPE_AUTO_LOGIN = 16;
	@ViewInject(id=R.id.txt_tmp1)
	private TextView currentPhoneHint;
	private Handler mHandler;
	/**
	 * Taken from the "pass" extra of the starting intent; autoLogin takes its password as a
	 * parameter.
	 */
	private String password;
	/**
	 * Masked copy of the current number, shown only in currentPhoneHint.
	 */
	private String tempPhoneNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_moblie_phone_step2);
		app.addActivity(this);
		mHandler = new Handler(this);
		password = getIntent().getStringExtra("pass");
		// Keeps the first three and last four characters and puts "****" between them, so
		// 13812345678 becomes 138****5678; a blank stored number shows as "***". A non-blank
		// number must have at least four characters, or substring throws
		// StringIndexOutOfBoundsException.
		tempPhoneNumber = (StringUtils.isBlank(app
				.getPhoneNum()) ? "***" : app
				.getPhoneNum()
				.substring(0, 3)
				+ "****"
				+ app.getPhoneNum()
						.substring(app.getPhoneNum().length() - 4,
								app.getPhoneNum().length()));
		currentPhoneHint.setText("您现在使用的手机号码是："+tempPhoneNumber+"更换号码后，下次登录需使用新的号码");
		call_verify.setClickable(true);
		// Colours the "语音验证码" part of the voice-code link red. After a voice call request
		// succeeds, the same span is recoloured with text_light.
		ViewUtil.highlightText(call_verify, call_verify.getText().toString(),
				"语音验证码", getResources().getColor(R.color.red));
		// The two watchers together enable quick_button only while both fields hold text.
		telphone.addTextChangedListener(phoneWatcher);
		verification.addTextChangedListener(codeWatcher);
	}

	@Override
	protected void onDestroy() {
		// Drops any queued countdown tick, so no tick touches sendVerify after the activity is
		// gone.
		mHandler.removeMessages(MSG_TYPE_COUNTDOWN);
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Countdown ticks are posted with sendEmptyMessage, so for them msg.obj is null; the
		// countdown branch never reads result.
		ApiResult result = (ApiResult) msg.obj;
		String resultMsg;
		String replyText;
		switch (msg.what) {
		case MSG_TYPE_COUNTDOWN:
			// A tick while the counter is 60 shows "60秒", stores 59 and schedules the next tick
			// one second later. After the tick that shows "1秒", the counter is 0. The next tick
			// then resets the counter to 60, relabels the button and re-enables it, which ends the
			// loop.
			if (currentLeftSeconds == 0) {
				currentLeftSeconds = COUNTDOWN_SECONDS;
				sendVerify.setText("重新获取");
				sendVerify.setEnabled(true);
				return false;
			}
			sendVerify.setEnabled(false);
			sendVerify.setText(currentLeftSeconds + "秒");
			currentLeftSeconds--;
			mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNTDOWN, 1000);
			break;
		case MSG_TYPE_SEND:
			// "0000" is the success code checked in every branch. Only a successful send starts
			// the countdown, so after a failure the button stays enabled and the server message is
			// shown.
			if ("0000".equals(result.getResultCode())) {
				mHandler.sendEmptyMessage(MSG_TYPE_COUNTDOWN);
			} else {
				resultMsg = result.getResultMessage();
				BaseToast.showToastNotRepeat(this, resultMsg, 2000);
			}
			break;
		// On success, copies the profile fields from the JSON result into app, each defaulting to
		// an empty string, then closes every tracked activity and this one. Empty or "null" result
		// data leaves the screen unchanged.
		case MSG_TYPE_AUTO_LOGIN:
			if ("0000".equals(result.getResultCode())) {
				replyText = result.getResultData().toString();
				if (TextUtils.isEmpty(replyText) || "null".equals(replyText)) {
					return false;
				}
				app.setName(JSONUtils
						.getString(replyText, "name", ""));
				app.setUserId(JSONUtils
						.getString(replyText, "userId", ""));
				app.setPhoneNum(JSONUtils
						.getString(replyText, "phoneNum", ""));
				app.setImageHead(JSONUtils
						.getString(replyText, "imageHead", ""));
				app.setCompany(JSONUtils
						.getString(replyText, "company", ""));
				app.setIdentityNum(JSONUtils
						.getString(replyText, "identityNum", ""));
				app.setIsBelieve(JSONUtils
						.getString(replyText, "isbelieve", ""));
				app.setIsExistSBKAccount(JSONUtils
						.getString(replyText, "isExistSBKAccount", ""));
				app.setHighSafetyState(JSONUtils
						.getString(replyText, "highSafetyState", ""));
				app.finishAllActivities();
				finish();
			} else {
				resultMsg = result.getResultMessage();
				BaseToast.showToastNotRepeat(this, resultMsg, 2000);
			}
			return false;
		case MSG_TYPE_SUBMIT:
			// Success requires both resultCode "0000" and an isSuccess of "1" inside the result
			// data. A "0000" reply without it shows the server message followed by "...".
			if ("0000".equals(result.getResultCode())) {
				String resultData = result.getResultData().toString();
				String isSuccess = JSONUtils.getString(resultData, "isSuccess",
						"");
				if ("1".equals(isSuccess)) {
					app.addActivity(this);
					BaseToast.showToastNotRepeat(this, "换绑手机号成功，请重新登录...",2000);
					// logoutAndGoToLogin starts LoginActivity before finishAllActivities closes
					// the open screens.
					logoutAndGoToLogin();
					app.finishAllActivities();

				} else {
					resultMsg = result.getResultMessage();
					BaseToast.showToastNotRepeat(this, resultMsg+"...", 2000);
				}
			} else {
				resultMsg = result.getResultMessage();
				BaseToast.showToastNotRepeat(this, resultMsg, 2000);
			}

			break;
		// Reply to the SMS path of checkPhoneExists. An isExists of "1" means the new number is
		// already registered, so binding is refused. Otherwise a confirmation dialog shows the
		// number, and confirming requests an SMS code with template type "4". A non-"0000" reply
		// is ignored without a toast.
		case MSG_TYPE_CHECK_PHONE:
			if ("0000".equals(result.getResultCode())) {
				replyText = result.getResultData().toString();
				if (TextUtils.isEmpty(replyText) || "null".equals(replyText)) {
					return false;
				}
				// 判断是否注册
				String isExists = JSONUtils.getString(replyText, "isExists",
						"");
				if (isExists.equals("1")) {
					BaseToast.showToastNotRepeat(this, "该用户已存在，不能被绑定...",2000);
				} else {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("确认手机号码")
					.setContentText("我们将发送验证码短信到这个号码："+"+86 "+telphone.getText().toString().trim()+"更换号码后，下次登录需使用新的号码")
					.setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							requestSmsCode(telphone.getText().toString().trim(),"4");
						}
					})
					.show();
				}
			}
			break;
		// After a successful voice request, call_verify stops being clickable and its highlight
		// turns grey. Only onCreate makes it clickable again, so a voice code can be asked for
		// once per instance of this screen.
		case MSG_TYPE_CALL_VERIFY:
			if ("0000".equals(result.getResultCode())) {
				call_verify.setClickable(false);
				ViewUtil.highlightText(call_verify, call_verify.getText().toString(),
						"语音验证码", getResources().getColor(R.color.text_light));
				BaseToast.showToastNotRepeat(this, "您将收到号码为05550000123的来电，请注意接听", 5000);
			}else{
				replyText = result.getResultMessage();
				BaseToast.showToastNotRepeat(this, replyText, 2000);
			}
			break;
		// Reply to the voice path of checkPhoneExists. It runs the same registration check as
		// MSG_TYPE_CHECK_PHONE, but confirming the number opens a second dialog about the incoming
		// call. Only confirming that second dialog calls requestVoiceCode.
		case MSG_TYPE_CHECK_ISREAL:
			if ("0000".equals(result.getResultCode())) {
				replyText = result.getResultData().toString();
				if (TextUtils.isEmpty(replyText) || "null".equals(replyText)) {
					return false;
				}
				// 判断是否注册
				String isExists = JSONUtils.getString(replyText, "isExists",
						"");
				if (isExists.equals("1")) {
					BaseToast.showToastNotRepeat(this, "该用户已存在，不能被绑定...",2000);
				} else {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("确认手机号码")
					.setContentText("我们将发送验证码短信到这个号码："+"+86 "+telphone.getText().toString().trim()+"更换号码后，下次登录需使用新的号码")
					.setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							new SweetAlertDialog(ChangeMobliePhoneStep2Activity.this)
							.setTitleText("获取免费语音验证码")
							.setContentText("您将收到号码为05550000123的来电，请注意接听")
							.setCancelText("取消").setConfirmText("确定")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									requestVoiceCode();
								}
							})
							.show();
						}
					})
					.show();
				}
			}
		}
		return false;
	}

	/**
	 * Clears the identity fields held in app and stores the new number as the phone number. It
	 * sets the login state to "0" and raises the logged-out and relogin flags. It also cancels
	 * notification 4393 and broadcasts the home-closing action before it opens LoginActivity and
	 * finishes.
	 */
	private void logoutAndGoToLogin() {
		app.setUserId("");
		app.setCompany("");
		app.setIdentityNum("");
		app.setImageHead("");
		app.setIsBelieve("");
		app.setName("");
		app.setPhoneNum(telphone.getText().toString().trim());
		app.setLoginState("0");
		app.setLoggedOut(true);
		app.setNeedRelogin(true);
		app.setIsExistSBKAccount("0");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(4393);
		sendBroadcast(new Intent("com.iflyun.citytoken.closeHomeActivity"));
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the parameter list as single-key maps in a fixed order: phone number, template "C4",
	 * then an empty socailCard. It wraps the list with createRequestWithNewId under "A01011" and
	 * serializes the result into the "data" parameter. The reply arrives as MSG_TYPE_CALL_VERIFY.
	 */
	private void requestVoiceCode() {
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("phoneNum", telphone.getText().toString().trim());
		Map<String, String> data5 = new HashMap<String, String>();
		data5.put("msgTeplType", "C4");
		Map<String, String> data6 = new HashMap<String, String>();
		data6.put("socailCard", "");
		List<Map<String, String>> list_param = new ArrayList<Map<String, String>>();
		list_param.add(data1);
		list_param.add(data5);
		list_param.add(data6);
		RequestData data = CommonUtils.createRequestWithNewId("A01011",
				new Gson().toJson(list_param));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(data));
		new ServerRequest(this, "", params, mHandler,
				MSG_TYPE_CALL_VERIFY, AppConstants.MODE_ONE, true, "加载中...")
		.execute();
	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The submit button is enabled only while both fields are non-empty. This watcher
			// checks the phone field and reads the code field; codeWatcher does the reverse. The
			// checks use the untrimmed text, so spaces alone count as input.
			if (s.length() != 0 && !TextUtils.isEmpty(verification.getText().toString())) {
				quick_button.setEnabled(true);
			} else {
				quick_button.setEnabled(false);
			}
		}
	};

	/**
	 * Mirror of phoneWatcher: it checks the code field and reads the phone field.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() != 0 && !TextUtils.isEmpty(telphone.getText().toString())) {
				quick_button.setEnabled(true);
			} else {
				quick_button.setEnabled(false);
			}
		}
	};

	/**
	 * Each button path first matches the trimmed new number against an 11-digit pattern whose
	 * first two digits are 13 to 19. For example, 13912345678 passes and 12912345678 fails.
	 * send_verify and call_verify both run the existence check, with type "0" and "1".
	 * quick_button submits directly, without that check.
	 */
	@Override
	public void onClick(View v) {
		String newPhone;
		switch (v.getId()) {
		case R.id.send_verify:
			newPhone = telphone.getText().toString().trim();
			if (!newPhone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
				BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
			} else {
				checkPhoneExists(newPhone, "0");
			}
			break;
		case R.id.quick_button:
			newPhone = telphone.getText().toString().trim();
			String code = verification.getText().toString().trim();
			if (!newPhone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
				BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
				return;
			}
			// The old number comes unmasked from app, not from the masked text on screen.
			submitChangePhone(app.getPhoneNum(),telphone.getText().toString().trim(),verification.getText().toString().trim());
			break;
		case R.id.call_verify:
			newPhone = telphone.getText().toString().trim();
			
			if (!newPhone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
				BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
			} else {
				checkPhoneExists(newPhone, "1");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends userId, oldPhone, newPhone and yzm as four single-key maps under request "Y160108".
	 * The reply is handled as MSG_TYPE_SUBMIT, which decides whether the session is reset.
	 */
	private void submitChangePhone(String oldphone, String newPhone, String code) {
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("userId", app.getLoginUserId());
		Map<String, String> data2 = new HashMap<String, String>();
		data2.put("oldPhone", oldphone);
		Map<String, String> data3 = new HashMap<String, String>();
		data3.put("newPhone", newPhone);
		Map<String, String> data5 = new HashMap<String, String>();
		data5.put("yzm", code);
		List<Map<String, String>> list_param = new ArrayList<Map<String, String>>();
		list_param.add(data1);
		list_param.add(data2);
		list_param.add(data3);
		list_param.add(data5);
		RequestData data = CommonUtils.createRequestWithNewId("Y160108",
				new Gson().toJson(list_param));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(data));
		new ServerRequest(this, "", params, mHandler, MSG_TYPE_SUBMIT,
				AppConstants.MODE_ONE, true,
				"信息提交中...").execute();
	}

	/**
	 * Both types send the same "A0106" request; type only picks the message code, and so which
	 * dialog flow follows. "0" leads to the SMS flow and "1" to the voice flow. Any other value
	 * builds the request but sends nothing.
	 */
	private void checkPhoneExists(String phoneNum, String type) {

		Logger.debug("RegisterActivity", "judgePhoneIsExist---phoneNum = " + phoneNum);
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("phoneNum", phoneNum);
		List<Map<String, String>> list_param = new ArrayList<Map<String, String>>();
		list_param.add(data1);
		RequestData data = CommonUtils.createRequestWithNewId("A0106",
				new Gson().toJson(list_param));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(data));
		if(type.equals("0")){
			new ServerRequest(this, "", params, mHandler, MSG_TYPE_CHECK_PHONE,
					AppConstants.MODE_ONE, true,
					"获取数据...").execute();
		}else if(type.equals("1")){
			new ServerRequest(this, "", params, mHandler, MSG_TYPE_CHECK_ISREAL,
					AppConstants.MODE_ONE, true,
					"获取数据...").execute();
		}
	}

	/**
	 * templateType is sent as msgTeplType and selects the SMS template.
	 */
	private void requestSmsCode(String phoneNum, String templateType) {
		// The phone number comes from the confirmation dialog. A successful reply, delivered as
		// MSG_TYPE_SEND, starts the countdown on send_verify.
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("phoneNum", phoneNum);
		Map<String, String> data5 = new HashMap<String, String>();
		data5.put("msgTeplType", templateType);
		List<Map<String, String>> list_param = new ArrayList<Map<String, String>>();
		list_param.add(data1);
		list_param.add(data5);
		RequestData data = CommonUtils.createRequestWithNewId("A0101",
				new Gson().toJson(list_param));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(data));
		new ServerRequest(this, "", params, mHandler,
				MSG_TYPE_SEND, AppConstants.MODE_ONE, true, "正在发送验证码...")
		.execute();
	}

	/**
	 * Sends phone number, hashed password, cityCode "3402", the stored token and source "0" under
	 * "A0103". The reply, as MSG_TYPE_AUTO_LOGIN, refills the profile held in app.
	 */
	private void autoLogin(String phoneNum, String pass) {
		Map<String, String> data1 = new HashMap<String, String>();
		data1.put("phoneNum", phoneNum);
		Map<String, String> data2 = new HashMap<String, String>();
		// The password is passed through HashUtil with SHA-1, and the result is upper-cased before
		// it is sent.
		data2.put("password", HashUtil.hash(pass, "SHA-1").toUpperCase());
		Map<String, String> data3 = new HashMap<String, String>();
		data3.put("cityCode", "3402");
		Map<String, String> data4 = new HashMap<String, String>();
		data4.put("token", app.getToken());
		Map<String, String> data5 = new HashMap<String, String>();
		data5.put("source", "0");
		List<Map<String, String>> list_param = new ArrayList<Map<String, String>>();
		list_param.add(data1);
		list_param.add(data2);
		list_param.add(data3);
		list_param.add(data4);
		list_param.add(data5);
		RequestData data = CommonUtils.createRequestWithNewId("A0103",
				new Gson().toJson(list_param));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(data));
		new ServerRequest(this, "", params, mHandler, MSG_TYPE_AUTO_LOGIN,
				AppConstants.MODE_ONE, true,
				"自动登录中...").execute();

	}
}
