/*
 * Shows the error page for an external web address that no longer works, with one button that asks
 * the server whether a newer client version exists. A click on upload_btn builds a version-check
 * request and hands it to ServerRequest along with the handler and the code 16. handleMessage
 * treats a code-16 message as an ApiResult and either shows an up-to-date toast or passes the
 * update details to AppUpdater.
 */
package com.pelrinex.citytoken.ui.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.AppUpdater;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外链网页地址失效页面
 */
public class ExternalUrlErrorActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
	
	@ViewInject(id = R.id.upload_btn, listenerName = "onClick", methodName = "onClick")
	private Button uploadButton;
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_url_error);
		
		// Created with this activity as its Callback, so messages posted to it reach
		// handleMessage; it must exist before any click because requestVersionCheck passes it to
		// ServerRequest.
		handler = new Handler(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.upload_btn:
			requestVersionCheck();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 16:// 版本更新
			ApiResult result = (ApiResult) msg.obj;
			// Only result code "0000" is acted on; any other code, and any message other than 16,
			// falls through with nothing shown.
			if("0000".equals(result.getResultCode())) {
				String resultData = result.getResultData().toString();

				String updateFlag = JSONUtils.getString(resultData,
						"updateFlag", "");
				String updateMessage = JSONUtils.getString(resultData,
						"updateMessage", "");
				String clientDownloadUrl = JSONUtils.getString(
						resultData, "clientDownloadUrl", "");
				// Missing keys read as "". With updateFlag "0" a toast is shown; with updateFlag
				// "1" and both message and URL non-empty, AppUpdater runs; any flag other than "0"
				// with an empty message or URL does nothing.
				if ("0".equals(updateFlag)) {
					BaseToast
							.showToastNotRepeat(this,
									"当前为最新版本...",
									2000);
				} else if (!updateMessage
						.equals("") && !clientDownloadUrl.equals("")) {
					new AppUpdater(this, updateFlag,
							updateMessage,
							clientDownloadUrl).checkUpdate();
				}
			}
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well, which a plain
		// Handler leaves empty.
		return false;
	}
	
	/**
	 * 请求检查版本更新
	 */
	private void requestVersionCheck() {
		Map<String, String> param = new HashMap<String, String>();
		// The current version name comes from the app's secure storage and is "" when none is
		// stored.
		param.put("curVersionNo", app.getSecureString("VERSION_NAME", ""));
		param.put("clientType", "0");
		
		// The parameters are split into a list of single-entry maps, serialized to JSON and
		// wrapped in a RequestData for service code M0110.
		List<Map<String, String>> dataList = CommonUtils.toSingleEntryMaps(param);
		Gson jsonConverter = new Gson();
		RequestData requestData = CommonUtils.createRequestWithNewId("M0110", jsonConverter.toJson(dataList));

		Map<String, String> requestMap = new HashMap<String, String>();
		// The outer map carries an empty key and the serialized RequestData under "data".
		requestMap.put("key", "");
		requestMap.put("data", jsonConverter.toJson(requestData));

		// The 16 here must match the case in handleMessage, or the reply is ignored.
		ServerRequest serverRequest = new ServerRequest(this,
				"", requestMap, handler, 16,
				AppConstants.MODE_ONE, false, "检查更新");
		serverRequest.send();
	}
}
