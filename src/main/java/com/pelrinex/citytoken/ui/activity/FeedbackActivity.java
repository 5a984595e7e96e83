/*
 * Collects feedback text and an 11-character phone number and submits them as request M0111.
 * onCreate routes the title bar's right text to onClick and prefills the phone field from app.
 * onClick validates the input and calls submitFeedback, which posts the request. handleMessage, on
 * what 16, shows a toast with the outcome and closes the screen on success.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.smartxycustomview.ConfirmDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题反馈
 * 
 */
public class FeedbackActivity extends BaseCityActivity implements Handler.Callback,
		View.OnClickListener {
	private LinearLayout telLayout;
	private String phone;
	private EditText telEdit, feedbackEdit;
	private Handler handler;
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	private ConfirmDialog smartXyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		handler = new Handler(this);
		titleBar.setRightTextClickListener(this);
		bindViews();

	}

	private void bindViews() {
		telEdit = (EditText) findViewById(R.id.et_tel);
		feedbackEdit = (EditText) findViewById(R.id.et_feedback);
		telLayout = (LinearLayout) findViewById(R.id.tel_linelayout);
		// A stored number of any length other than 11 leaves the field blank. equals is called on
		// app.getPhoneNumber(), so it must not be null.
		if (!app.getPhoneNumber().equals("")) {
			if (app.getPhoneNumber().length() == 11) {
                telEdit.setText(app.getPhoneNumber());
            }
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_function_text_1:
		{
			// Counts characters only, not digits, and applies to every user, even though logged-in
			// users submit the stored number instead of the typed one.
			if (telEdit.getText().toString().length() != 11) {
				Toast.makeText(FeedbackActivity.this,
						getResources().getString(R.string.wrong_tel),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Blank or whitespace-only text is rejected, but the untrimmed text is what gets sent.
			if (!feedbackEdit.getText().toString().trim().equals("")) {
				if (!app.getLoginUserId().equals("")) {
					submitFeedback(feedbackEdit.getText().toString(), app.getPhoneNumber());
				} else {
					submitFeedback(feedbackEdit.getText().toString(), telEdit
							.getText().toString());
				}
			} else {
				Toast.makeText(FeedbackActivity.this, "反馈内容不能为空哦~",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}

	}

	private void submitFeedback(String detail, String tel) {
		Map<String, String> submitParam = new HashMap<String, String>();
		submitParam.put("feedback", detail);
		submitParam.put("phoneNumber", tel);

		List<Map<String, String>> list = CommonUtils
				.toSingleEntryMaps(submitParam);

		// 创建请求内容
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"M0111", new com.google.gson.Gson().toJson(list));

		Map<String, String> data = new HashMap<String, String>();
		data.put("key", "YOUR_API_KEY");
		data.put("data", new com.google.gson.Gson().toJson(requestData));

		// The what value 16 links this reply to the matching case in handleMessage.
		ServerRequest serverRequest = new ServerRequest(this,
				AppConstants.url("https://server.example/mserver/rest/ms/"), data, handler,
				16, AppConstants.MODE_ONE, true,
				"信息提交中...");
		serverRequest.send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;

		switch (msg.what) {

		case 16: {
			if ("0000".equals(result.getCode())) {
				BaseToast.showToastNotRepeat(FeedbackActivity.this, "问题反馈成功",
						2000);
				finish();
			} else {
				BaseToast.showToastNotRepeat(FeedbackActivity.this, "问题反馈失败",
						2000);
			}
			// true marks the reply as consumed, so the Handler's own handleMessage is skipped.
			return true;
		}
		default:
			break;
		}
		return false;
	}

}
