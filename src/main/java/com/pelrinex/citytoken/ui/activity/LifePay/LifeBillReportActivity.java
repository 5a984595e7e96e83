/*
 * Hosts a bundled HTML bill-statistics page in a BaseWebView and answers the page's script calls.
 * The page calls BillReportComponents.onExec, which stores the callback name. It then either posts
 * a message straight to the handler (16, 19, 34) or sends a server request whose reply returns as
 * code 17 or 18. handleMessage answers each case by running "callback(argument)" in the page, with
 * the argument built by toJsArgument. jsCallback, pramData and groupId are shared by the component
 * and the handler.
 */
package com.pelrinex.citytoken.ui.activity.LifePay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 生活缴费-账单统计详情
 * 
 */
public class LifeBillReportActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

	/**
	 * One Gson instance serializes the envelopes for all three request methods.
	 */
	private Gson gson = new Gson();
	private BaseWebView webView;
	private Handler handler;
	private LinearLayout webview_wrap;
	private LoadingDialog loadingDialog; // 显示加载对话框
	private String jsCallback; // js回调
	/**
	 * Taken from the intent and sent back to the page unchanged on an "average" request. If the
	 * extra is absent it is null and reaches the page as the literal null.
	 */
	private String pramData = "";// 需要回传的参数记忆
	private String groupId = "";// 当前家庭组标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_bill_report);
		loadingDialog = new LoadingDialog(this, "信息获取中...");
		pramData = getIntent().getStringExtra("pramData");
		// The extra is read under the key "groudId". Without it groupId is null, and that null
		// goes into the M110365 requests.
		groupId = getIntent().getStringExtra("groudId");
		Log.i("fw", "pramData=" + pramData + ";groudId=" + groupId);
		handler = new Handler(this);
		webView = new BaseWebView(this);
		fixWebView(webView);
		// Turns off the WebView's offer to remember passwords entered in the page.
		this.webView.getSettings().setSavePassword(false);
		webview_wrap = (LinearLayout) findViewById(R.id.lifebillreport_webview);
		this.webView.loadUrl("file:///android_asset/mobilepage/html/house_bill.html");
		this.webView.registerComponents("houseBillReportComponents", new BillReportComponents());
		webview_wrap.addView(this.webView);

	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;// 服务器返回数据
		switch (msg.what) {
		case 16:// 请求平均账单
			// No server call here: the stored intent data is handed to the most recent callback.
			webView.loadJavaScript(jsCallback + "(" + toJsArgument(pramData) + ")");
			break;
		case 17: // 发送请求成功时执行操作
			// Replies to the callback name carried in the message under "jsMethod", the one that
			// started this request. The offline reply carries none and falls back to jsCallback.
			String averageCallback = msg.getData().getString("jsMethod", jsCallback);
			if ("0000".equals(apiResult.getResultCode())) {
				webView.loadJavaScript(averageCallback + "(" + toJsArgument(String.valueOf(apiResult.getResultData())) + ")");
			} else {
				webView.loadJavaScript(averageCallback + "()");
				BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
			}
			break;
		case 18:// 请求所有缴费账单
			if ("0000".equals(apiResult.getResultCode())) {
				// This reads without a default. On failure the page gets no callback at all,
				// unlike code 17, which calls it with no arguments.
				String billCallback = msg.getData().getString("jsMethod");
				webView.loadJavaScript(billCallback + "(" + toJsArgument(String.valueOf(apiResult.getResultData())) + ")");
			} else {
				BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
			}
			break;
		case 19: // 开始加载处理效果
			if (loadingDialog != null)
				this.loadingDialog.show();
			// Code 19 shows the dialog and also calls the latest callback with no arguments. Code
			// 34 only dismisses the dialog.
			webView.loadJavaScript(jsCallback + "()");
			break;

		case 34: // 加载完成时关闭加载对话款
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			break;
		}

		return false;
	}

	/**
	 * 将 JSON 文本转换为可作为脚本参数的 JSON 值
	 */
	private static String toJsArgument(String json) {
		// Produces text that can be pasted into "callback(...)". Objects and arrays pass through,
		// numbers, booleans and null pass as literals, and strings are quoted. For example,
		// "[1,2]" gives [1,2], "true" gives true, and the bare word hello is returned by the
		// tokener as a String and becomes "hello" in quotes.
		if (json == null) {
			return "null";
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
			if (value instanceof String) {
				return JSONObject.quote((String) value);
			}
			if (value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
				return String.valueOf(value);
			}
		} catch (JSONException e) {
		}
		// Reached when parsing throws or the value is none of the handled types; the raw text is
		// then sent as one quoted string.
		return JSONObject.quote(json);
	}

	/**
	 * 获取整个家庭组的账单
	 * 
	 * @param jsCallback
	 */
	public void loadHomeBill(String jsCallback) {
		Map<String, String> pms = new HashMap<String, String>();
		pms.put("userId", app.getLoginUserId());
		pms.put("groupId", groupId);
		List<Map<String, String>> entry_payed = CommonUtils.toSingleEntryMaps(pms);

		Map<String, String> requestMap = new HashMap<String, String>();
		RequestData payed_data = CommonUtils.createRequestWithNewId("M110365", gson.toJson(entry_payed));
		requestMap.put("key", "YOUR_APP_KEY");
		requestMap.put("data", gson.toJson(payed_data));

		// The URL is empty and the last argument is the callback name that handleMessage later
		// reads back under "jsMethod". The reply arrives as code 18.
		new ServerRequest(this, "", requestMap, handler, 18, AppConstants.MODE_ONE, false,
				"信息获取中...", jsCallback).send();

	}

	/**
	 * 群组平均账单数据，当前请求与 loadHomeBill 相同，其余参数未使用
	 * 
	 * @param jsCallback
	 * @param groupAjson
	 * @param groupBjson
	 * @param groupCjson
	 */
	public void loadGroupBill(String jsCallback, String groupAjson, String groupBjson, String groupCjson) {
		Map<String, String> pms = new HashMap<String, String>();
		pms.put("userId", app.getLoginUserId());
		pms.put("groupId", groupId);
		List<Map<String, String>> entry_payed = CommonUtils.toSingleEntryMaps(pms);

		Map<String, String> requestMap = new HashMap<String, String>();
		RequestData payed_data = CommonUtils.createRequestWithNewId("M110365", gson.toJson(entry_payed));
		requestMap.put("key", "YOUR_APP_KEY");
		requestMap.put("data", gson.toJson(payed_data));

		// Same M110365 request and code 18 reply as loadHomeBill, but with an empty message text.
		new ServerRequest(this, "", requestMap, handler, 18, AppConstants.MODE_ONE, false,
				"", jsCallback).send();

	}

	/**
	 * 平均账单数据统计
	 * 
	 * @param jsCallback
	 * @param payType
	 * @param accno
	 */
	public void loadAverageBill(String jsCallback, String payType, String accno) {
		Map<String, String> pms = new HashMap<String, String>();
		// The pattern "yyyy" keeps only the year of the device clock, so the statistics are asked
		// for the current calendar year.
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		Date d = new Date();
		String statTime = df.format(d);
		pms.put("statTime", statTime);
		pms.put("payType", payType);
		pms.put("payAccNo", accno);
		List<Map<String, String>> entry = CommonUtils.toSingleEntryMaps(pms);

		Map<String, String> requestMap = new HashMap<String, String>();
		RequestData data = CommonUtils.createRequestWithNewId("M0359", gson.toJson(entry));
		requestMap.put("key", "YOUR_APP_KEY");
		requestMap.put("data", gson.toJson(data));

		new ServerRequest(this, "", requestMap, handler, 17, AppConstants.MODE_ONE, false,
				"信息获取中...", jsCallback).send();
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// The view is detached from its container and its children are removed before destroy is
		// called.
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (webView != null) {
			if (null != webview_wrap) {
				webview_wrap.removeView(this.webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 供页面脚本调用的账单组件
	 */
	public class BillReportComponents extends AbsComponents {

		@Override
		protected void onInit(Context context, BrowserCore webView) {
		}

		@Override
		protected ComponentsResult onExec(String action, String callBackMethod, JSONArray params) throws Exception {
			// Recorded for every action, including ones that never reply. Later replies in cases
			// 16 and 19 call whichever name was stored last.
			jsCallback = callBackMethod;
			Log.i("fw", "action====>" + action);
			Log.i("fw", "callBackMethod====>" + callBackMethod);
			Log.i("fw", "params====>" + params);
			String flag;
			// "templ", "appClick" and unknown actions only record the callback name.
			if ("templ".equals(action)) { // 加载模板
			} else if ("data".equals(action)) {// 加载数据
				// The first parameter chooses the request. JSONArray.getString throws when it is
				// missing, and that exception leaves onExec.
				flag = params.getString(0);
				if ("average".equals(flag)) { // 请求平均值账单

					// Work is posted to the handler created in onCreate, so the dialog and the
					// script calls run on the main thread.
					Message mes = new Message();
					mes.what = 16;
					handler.sendMessage(mes);

				} else if ("home_bill".equals(flag)) { // 请求单户缴费账单，及其所有
					// The name is copied now and sent with the request, so the reply still reaches
					// this callback even if another exec changes jsCallback meanwhile.
					String jsMethod = jsCallback;
					loadHomeBill(jsMethod);
				} else if ("home_average".equals(flag)) { // 请求平均账单
					String payType = params.getString(1);
					String accno = params.getString(2);
					String jsMethod = jsCallback;
					loadAverageBill(jsMethod, payType, accno);

				}

			} else if ("loadWait".equals(action)) { // 加载等待提示效果
				flag = params.getString(0);
				if ("start".equals(flag)) {
					Message mes = new Message();
					mes.what = 19;
					handler.sendMessage(mes);
				} else if ("end".equals(flag)) {
					Message mes = new Message();
					mes.what = 34;
					handler.sendMessage(mes);
				}
			} else if ("appClick".equals(action)) {// 单击事件
			}
			// Returns null for every action. All answers reach the page through the handler.
			return null;
		}
	}
}
