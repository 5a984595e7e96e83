/*
 * Lets the signed-in user set a new password. Clicks on the confirm control validate the two entry
 * fields and, if they pass, post the stored user id and the new password to the server. The reply
 * returns through the handler with code 16, and handleMessage shows a failure toast or a success
 * toast and closes the screen.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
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

public class PswActivity extends BaseCityActivity implements Handler.Callback {
	private Handler handler;
	
	@ViewInject(id = R.id.back, listenerName = "onClick", methodName = "onClick")
	private LinearLayout backLayout;
	
	@ViewInject(id = R.id.new_psw, listenerName = "onClick", methodName = "onClick")
	private EditText newPswEdit;
	@ViewInject(id = R.id.sure_psw, listenerName = "onClick", methodName = "onClick")
	private EditText surePswEdit;
	
	@ViewInject(id = R.id.sure, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout sureLayout;

	private CityTokenApplication cityTokenApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw);
		cityTokenApplication = (CityTokenApplication) getApplication();
		// The handler takes this activity as its callback, so the ServerRequest reply is delivered
		// to handleMessage.
		handler = new Handler(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sure:
			if (isInputValid() == true) {
				submitNewPassword();
			}
			break;
		default:
			break;

		}

	}
	/**
	 * The checks run in order and stop at the first failure, so only one toast shows: blank new
	 * password, then blank confirmation, then mismatch. The comparison is exact, so "abc " and
	 * "abc" do not match.
	 */
	private boolean isInputValid() {
		String newPassword = newPswEdit.getText().toString();
		String surePassword = surePswEdit.getText().toString();

		if (StringUtils.isBlank(newPassword)) {
			BaseToast.showToastNotRepeat(this, "请输入新密码", 2000);
			return false;
		}
		if (StringUtils.isBlank(surePassword)) {
			BaseToast.showToastNotRepeat(this, "请确认密码", 2000);
			return false;
		}
		if (!newPassword.equals(surePassword)) {
			BaseToast.showToastNotRepeat(this, "两次密码不一致，请重新输入", 2000);
			return false;
		}
		return true;
	}
	
	private void submitNewPassword(){
		//userId、newPwd
		String userId = cityTokenApplication.getSecureString("USER_ID","");
		String newPassword = newPswEdit.getText().toString();
		
		Map<String, String> item = new HashMap<String, String>();
		item.put("userId", userId);
		item.put("newPwd", newPassword);
		
		// The fields become a list of single-entry maps, go into a RequestData with code B4017 and
		// a new id, and are sent as JSON in the "data" parameter.
		List<Map<String, String>> dataArray = CommonUtils.toSingleEntryMaps(item);
		RequestData requestData = CommonUtils.createRequestWithNewId("B4017", new Gson().toJson(dataArray));
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));
		
		// The 16 here is the msg.what that handleMessage switches on, so the two values must stay
		// equal.
		new ServerRequest(this, "", params, handler, 16, AppConstants.MODE_ONE, true, "修改密码中，请稍后...").send();
	}
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;
		switch (msg.what) {

		case 16:
			// Only "0000" counts as success; any other code keeps the screen and its input so the
			// user can try again.
			if (!"0000".equals(apiResult.getResultCode())) {
				BaseToast.showToastNotRepeat(this, "修改密码失败", 2000);
				return true;
			}
			BaseToast.showToastNotRepeat(this, "修改密码成功", 2000);
			finish();
			newPswEdit.setText("");
			surePswEdit.setText("");

			return true;
		default:
			break;
		}
		return false;
	}
	
}
