/*
 * Checks a name and ID card number entered for password recovery with the server, and on success
 * passes the mobile number, code and action it received on to FindPwdActivity. onClick calls
 * verifyIdCard, which validates the input locally and sends request M0635 with message code 16.
 * handleMessage takes that reply and either forwards the user or shows the server's message.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 验证身份信息，找回密码
 */
public class CheckIdCardActivity extends BaseCityActivity implements
		Handler.Callback, View.OnClickListener {
	/**
	 * 接口回调
	 */
	private Handler handler;
	@ViewInject(id = R.id.name_et)
	private EditText nameEdit;
	@ViewInject(id = R.id.idcard_et)
	private EditText idCardEdit;
	@ViewInject(id = R.id.find_button, methodName = "onClick", listenerName = "onClick")
	private Button findButton;
	/**
	 * These three values come from the starting intent and are handed on unchanged to
	 * FindPwdActivity.
	 */
	private String mobile;
	private String verifyCode;
	private String intentAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_id_card);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		verifyCode = intent.getStringExtra("code");
		intentAction = intent.getAction();
		handler = new Handler(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;
		switch (msg.what) {
		// 16 is the message code verifyIdCard passes to ServerRequest.
		case 16:// 身份信息验证
			CommonUtils.hideKeyboard(this);
			// For this request success is "1001", not the "0000" checked elsewhere; any other code
			// shows the server's message and keeps the user here.
			if ("1001".equals(apiResult.getResultCode())) {
				Intent nextIntent = new Intent();
				nextIntent.setClass(CheckIdCardActivity.this,
						FindPwdActivity.class);
				nextIntent.putExtra("mobile", mobile);
				nextIntent.putExtra("code", verifyCode);
				nextIntent.setAction(intentAction);
				startActivity(nextIntent);
				// Finishing here means going back from FindPwdActivity skips this screen.
				finish();
			}else{
				BaseToast.showToastNotRepeat(CheckIdCardActivity.this, apiResult.getResultMessage(), 2000);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_button:// 下一步
			verifyIdCard();
			break;
		default:
			break;
		}
	}

	/**
	 * 身份信息验证
	 * */
	private void verifyIdCard() {
		String name = nameEdit.getText().toString().trim();
		String idCard = idCardEdit.getText().toString().trim();

		// The name is trimmed first, so input made only of spaces counts as blank.
		if (StringUtils.isBlank(name)) {
			BaseToast.showToastNotRepeat(this, "请输入您的姓名~", 2000);
			return;
		}

		// Only the length is checked: 15 or 18 characters pass, so a 17-character entry is
		// rejected, but the characters themselves are not checked here.
		if (StringUtils.isBlank(idCard) || !(idCard.length() == 15 || (idCard.length() == 18))) {
			BaseToast.showToastNotRepeat(this, "请输入正确的身份证号码~", 2000);
			return;
		}

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("name", name);
		// Upper-casing makes a lowercase x at the end of an ID number go to the server as X.
		maps.put("idCard", idCard.toUpperCase());
		List<Map<String, String>> reqMaps = CommonUtils.toSingleEntryMaps(maps);
		// 封装请求数据
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"M0635", new Gson().toJson(reqMaps));

		// The reply comes back to handleMessage with message code 16.
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("key", "");
		mapParams.put("data", new Gson().toJson(requestData));
		// 发送请求
		new ServerRequest(this,
				AppConstants.url("https://pro.portal.example/mserver/rest/ms/"),
				mapParams, handler, 16, AppConstants.MODE_ONE,
				true, "请稍等...").send();
	}
}
