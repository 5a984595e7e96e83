/*
 * Edits a single profile field chosen by the integer "fieldType" extra and pre-filled from the
 * "name" extra. setupFieldLabels adapts the labels and length limits to that type. The title-bar
 * submit button runs validateInput and then submitModify, which sends the new value with every
 * other field blank. handleMessage receives the reply, stores the value in the application on
 * success and returns RESULT_OK to the caller.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ModifyMyInfoActivity extends BaseCityActivity implements Handler.Callback , View.OnClickListener{
	
	private CityTokenApplication cityTokenApp;
	
	@ViewInject(id=R.id.nick_txt)
	private TextView nickTxt;
	@ViewInject(id=R.id.title_tv)
	private TextView titleView;
	@ViewInject(id=R.id.title_bar)
	private TitleBar titleBar;
	@ViewInject(id=R.id.back,listenerName="onClick",methodName="onClick")
	private LinearLayout back;
	// 清空按钮
	@ViewInject(id=R.id.edit_del,listenerName="onClick",methodName="onClick")
	private ImageView del;
	@ViewInject(id=R.id.submit,listenerName="onClick",methodName="onClick")
	private TextView submit;
	
	private Handler handler;
	/**
	 * Selects the field being edited. It is 0 when the extra is absent; types 4, 6, 7, 8, 10, 11,
	 * 12 and 13 get their own labels.
	 */
	private int fieldType;
	@ViewInject(id=R.id.nick,listenerName="onClick",methodName="onClick")
	private EditText nick;

	//===================全局变量结束==================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick);
		cityTokenApp = (CityTokenApplication) getApplication();
		handler = new Handler(this);
		String name;
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		fieldType = intent.getIntExtra("fieldType", 0);
		nick.setText(name);
		// Places the cursor after the pre-filled text so typing appends to it.
		nick.setSelection(nick.length());
		setupFieldLabels();
		// Submission is wired through the title bar's right text. onClick matches it by
		// R.id.right_function_text_1.
		titleBar.setRightTextClickListener(this);
	} 

	//设置标签文本
	private void setupFieldLabels() {
		// Type 0 keeps whatever labels the layout already has.
		if (fieldType == 0) {
			return;
		}
		if (fieldType == 4) {
			titleView.setText("昵称");
			nickTxt.setText("昵称");
		}
		if (fieldType == 6) {
			titleView.setText("地址");
			nickTxt.setText("地址");
		}
		if (fieldType == 7) {
			titleView.setText("姓名");
			nickTxt.setText("姓名");
		}
		if (fieldType == 8) {
			titleView.setText("证件号码");
			nickTxt.setText("证件号码");
		}
		if (fieldType == 10) {
			titleView.setText("公司名称");
			nickTxt.setText("公司名称");
		}
		if (fieldType == 11) {
			titleView.setText("职位");
			nickTxt.setText("职位");
		}
		if (fieldType == 12) {
			titleView.setText("手机号码");
			nickTxt.setText("手机号码");
			// Caps phone input at 11 characters, the same length the phone pattern in
			// validateInput requires. setFilters replaces any filters set before.
			nick.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		}
		if (fieldType == 13) {
			titleView.setText("邮箱");
			nickTxt.setText("邮箱");
			// Caps email input at 40 characters.
			nick.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
		}
	}

	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.back:// 退出
			finish();
			break;
		case R.id.edit_del:// 清空
			nick.setText("");
			break;
		case R.id.right_function_text_1:// 提交
			if (validateInput()) {
				submitModify();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入内容：不能为空，手机号码与邮箱需格式有效
	 */
	private boolean validateInput() { 
		// A blank value shows the toast for the current type. A type with no matching case, such
		// as 0, shows no toast but still fails validation.
		String newName = nick.getText().toString();
		if (StringUtils.isBlank(newName)) {
			if (fieldType == 4) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "昵称不能为空", 2000);
			}
			if (fieldType == 6) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "地址不能为空", 2000);
			}
			if (fieldType == 7) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "姓名不能为空", 2000);
			}
			if (fieldType == 8) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "证件号码不能为空", 2000);
			}
			if (fieldType == 10) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "公司名称不能为空", 2000);
			}
			if (fieldType == 11) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "职位不能为空", 2000);
			}
			if (fieldType == 12) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "手机号码不能为空", 2000);
			}
			if (fieldType == 13) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "邮箱不能为空", 2000);
			}
			return false;
		} else if(fieldType==12&&!newName.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")){
			BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "请输入有效的手机号码", 2000);
			return false;
		}else if(fieldType==13&&!Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(newName).matches()){
			BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this, "请输入有效的电子邮件", 2000);
			return false;
		}

		return true;
	}

	private void submitModify() {
		Map<String, String> param = new HashMap<String, String>();
		String newValue = nick.getText().toString();
		param.put("userId", app.getLoginUserId());
		// The edited field carries the new value and the other five are sent empty. Types 7 and 8
		// match no branch, so only userId is sent for them.
		if (fieldType == 4) {
			param.put("nickname", newValue);
			param.put("address", "");
			param.put("company", "");
			param.put("post", "");
			param.put("phoneNumber", "");
			param.put("email", "");
		}
		
		else if (fieldType == 6) {
			param.put("nickname", "");
			param.put("address", newValue);
			param.put("company", "");
			param.put("post", "");
			param.put("phoneNumber", "");
			param.put("email", "");
		} 
		
		else if (fieldType == 10) {
			param.put("nickname", "");
			param.put("address", "");
			param.put("company", newValue);
			param.put("post", "");
			param.put("phoneNumber", "");
			param.put("email", "");
		} 
		
		else if (fieldType == 11) {
			param.put("nickname", "");
			param.put("address", "");
			param.put("company", "");
			param.put("post", newValue);
			param.put("phoneNumber", "");
			param.put("email", "");
		}else if (fieldType == 12) {
			param.put("nickname", "");
			param.put("address", "");
			param.put("company", "");
			param.put("post", "");
			param.put("phoneNumber", newValue);
			param.put("email", "");
		}else if (fieldType == 13) {
			param.put("nickname", "");
			param.put("address", "");
			param.put("company", "");
			param.put("post", "");
			param.put("phoneNumber", "");
			param.put("email", newValue);
		}

		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(param);
		RequestData reqData = CommonUtils.createRequestWithNewId("M0114",
				new Gson().toJson(list));

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "YOUR_API_KEY");
		params.put("data", new Gson().toJson(reqData));
		// The message code 16 passed here must equal the case in handleMessage that reads the
		// reply.
		ServerRequest loader = new ServerRequest(
				this,
				AppConstants.url("https://server.example/mserver/rest/ms/"),
				params,
				handler, 16, AppConstants.MODE_ONE, true,
				"信息修改中，请稍后...");
		loader.send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case 16:
			if ("0000".equals(result.getCode())) {
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this,
						"修改信息成功", 2000);
				// Type 0 stays on screen after success. Types 7 and 8 store nothing locally but
				// still return RESULT_OK and close.
				if (fieldType != 0) {
					if (fieldType == 4) {
						app.saveNickName(nick.getText().toString());
					}
					if (fieldType == 6) {
						app.saveAddress(nick.getText().toString());
					}
					if (fieldType == 10) {
						app.saveCompany(nick.getText().toString());
					}
					if (fieldType == 11) {
						app.savePost(nick.getText().toString());
					}
					if (fieldType == 12) {
						app.savePhoneNum(nick.getText().toString());
					}
					if (fieldType == 13) {
						app.saveEmail(nick.getText().toString());
					}
					// Tells a caller that used startActivityForResult that the field changed.
					setResult(RESULT_OK);
					finish();
				}
			} else {
				// The failure toast is fixed text, and the screen stays open with the input intact
				// so the user can retry.
				BaseToast.showToastNotRepeat(ModifyMyInfoActivity.this,
						"修改信息失败", 2000);
			}
			break;

		}
		return false;
	}
 
}
