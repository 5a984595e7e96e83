/*
 * Hosts a local HTML page in a BaseWebView and answers that page's JavaScript calls through a
 * registered CreditComponents. The intent action picks the page and which extra is read. For
 * "getResponse", the report text from the intent is returned to the page's callback. For
 * "dissentResponse", a server request is made by id; its result reaches handleMessage as what 16
 * and is passed to the same callback. callbackMethod is state shared between the component and the
 * handler, and toJsonLiteral turns text into a JavaScript argument.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 信用报告及异议答复
 * 
 */
public class MyResponseActivity extends BaseActivity implements Callback {

	private static final int RESPONSE_TYPE = 11;
	private BaseWebView webView;
	/**
	 * Last callback name received from the page. handleMessage uses it later, so an async reply
	 * goes to whichever callback was stored most recently.
	 */
	private String callbackMethod;
	private Handler handler;
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	private LinearLayout webContainer;
	/**
	 * Report text taken from the intent, or "" when the action is not "getResponse".
	 */
	private String reportData = "";// 信用报告
	@ViewInject(id = R.id.right_function_layout)
	private LinearLayout rightFunctionLayout;
	private String dissentId = "";
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiche_mp);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText(getIntent().getStringExtra("title"));
		rightFunctionLayout.setVisibility(View.GONE);
		handler = new Handler(this);
		webView = new BaseWebView(MyResponseActivity.this);
		webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
		webContainer.removeAllViews();
		// The action selects both the page loaded and which extra is stored: "data" for the
		// report, "id" for the dissent.
		if (getIntent().getAction().equals("getResponse")) {
			reportData = getIntent().getStringExtra("data");
			webView.loadUrl("file:///android_asset/mobilepage/html/credit_report_response.html");
		} else if (getIntent().getAction().equals("dissentResponse")) {
			dissentId = getIntent().getStringExtra("id");
			webView.loadUrl("file:///android_asset/mobilepage/html/credit_dissent_response.html");
		}
		webView.registerComponents("creditComponents", new CreditComponents());
		webContainer.addView(webView);
	}

	public class CreditComponents extends AbsComponents {

		@Override
		protected ComponentsResult onExec(String action, String callBackMethod, JSONArray params) throws Exception {
			// Stored before branching so the later async reply in handleMessage can call the same
			// JavaScript function.
			callbackMethod = callBackMethod;
			if ("data".equals(action)) {
				// This check and the reportResponse check below are independent. A single "data"
				// call in dissent mode both starts the request and, if params[0] is
				// reportResponse, sends the report text.
				if (getIntent().getAction().equals("dissentResponse")) {
					loadDissentResponse(dissentId);
				}
				if (params.getString(0).equals("reportResponse")) {
					// 信用报告
					webView.loadJavaScript(callbackMethod + "(" + toJsonLiteral(reportData) + ")");
				}
			} else if ("appClick".equals(action)) {
				String url = params.getString(0);
				// The URL from an appClick call is only logged.
				Logger.print("params=" + params.getString(0));

			}

			return null;
		}

		@Override
		protected void onInit(Context context, BrowserCore browserCore) {

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		// A non-success code shows the server message as a toast whatever msg.what is.
		if ("0000".equals(result.getCode())) {
			switch (msg.what) {
			// 16 is the request code that loadDissentResponse passes to ServerRequest.
			case 16:// 异议答复
				// A null result becomes the text "null", which toJsonLiteral parses as
				// JSONObject.NULL and passes on as null.
				webView.loadJavaScript(callbackMethod + "(" + toJsonLiteral(String.valueOf(result.getData())) + ")");
				break;
			default:
				break;
			}
		} else {
			BaseToast.showToastNotRepeat(MyResponseActivity.this, result.getMessage(), 2000);
		}

		return false;
	}

	/**
	 * 将数据转换为 JSON 字面量
	 */
	private static String toJsonLiteral(String text) {
		// Empty or null text returns "", which leaves the JavaScript call without an argument.
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		try {
			// Parses exactly one JSON value. nextClean() returning 0 means only whitespace
			// follows, so "[1,2]" returns [1,2], while "{} x" has trailing text and is quoted as a
			// whole.
			JSONTokener tokener = new JSONTokener(text);
			Object value = tokener.nextValue();
			if (tokener.nextClean() == 0) {
				if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number
						|| value instanceof Boolean || value == JSONObject.NULL) {
					return value.toString();
				}
				// The tokener also returns bare words as Strings. For example, abc becomes "abc"
				// with quotes, so the result is always a valid JavaScript string literal.
				if (value instanceof String) {
					return JSONObject.quote((String) value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Fallback for text that fails to parse or has trailing content. "{bad" becomes the quoted
		// string "{bad".
		return JSONObject.quote(text);
	}

	/**
	 * 异议答复
	 */
	private void loadDissentResponse(String id) {

		Map<String, String> pMap = new HashMap<String, String>();
		pMap.put("id", id);
		List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(pMap);
		String pJson = new com.google.gson.Gson().toJson(params);
		// The id is wrapped as single-entry maps and serialized under service code M0574. The
		// reply arrives with what 16.
		RequestData reData = CommonUtils.createRequestWithNewId("M0574", pJson);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("key", "");
		String data = new com.google.gson.Gson().toJson(reData);
		postParams.put("data", data);
		ServerRequest httpTask = new ServerRequest(MyResponseActivity.this, "", postParams, handler, 16, AppConstants.MODE_ONE, true, "加载中...", callbackMethod);
		httpTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is detached from its container before removeAllViews and destroy are called
		// on it.
		if (webView != null) {
			if (webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}
}
