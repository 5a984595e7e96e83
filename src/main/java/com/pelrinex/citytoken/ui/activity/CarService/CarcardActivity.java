/*
 * Hosts a web view that shows either a car card page bundled in the app assets or a remote
 * information page, depending on login state and medals. For a logged-in user, onCreate sends a
 * medal query. Its reply arrives in handleMessage as code 1, sets the app's car card flag from any
 * medal of type "2", and picks the page. On the asset page, script calls reach
 * WebComponents.onExec, which opens other screens or sends list and page requests. Those replies
 * come back as codes 16 and 17 and are handed to the script callback saved for each request.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.MedalEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.CarServiceListActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarcardActivity extends BaseCityActivity implements Callback,
		OnClickListener {

	private BaseWebView webView;
	private LinearLayout webContainer;
	/**
	 * Set on every onExec call to the callback the page passed last, whatever method it called.
	 */
	private String callbackName;
	/**
	 * Holds the callback of the latest car list request, so a code 16 reply goes to the function
	 * that asked for it even if another request was sent in between.
	 */
	private String carListCallback;
	/**
	 * Same as carListCallback, but for the page data request answered as code 17.
	 */
	private String cityPageCallback;
	private Handler handler;
	private ArrayList<MedalEntity> medals;
	private LoadingDialog loadingDialog;
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	@ViewInject(id = R.id.right_function_layout)
	private LinearLayout rightFunctionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qiche_mp);

		// The Handler is created on the main thread with this activity as its Callback, so request
		// replies run handleMessage on that thread.
		handler = new Handler(this);

		// 初始化webView
		webView = new BaseWebView(this);
		fixWebView(webView);
		webView.getSettings().setSavePassword(false);

		medals = new ArrayList<MedalEntity>();
		rightFunctionLayout.setVisibility(View.GONE);
		webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
		// Empties the container so the web view added at the end of onCreate is its only child.
		webContainer.removeAllViews();
		titleBar.setRightTextClickListener(CarcardActivity.this);
		// A logged-out user gets the scan entry and the information page right away; for a
		// logged-in user, the page is chosen only once the medal reply arrives.
		if (StringUtils.isBlank(app.getLoginUserId())) {
			rightFunctionLayout.setVisibility(View.VISIBLE);
			webView.loadUrl("http://news.portal.example/carcard/index.html");
		} else {
			requestMedals();

		}
		webContainer.addView(webView);

	}

	/**
	 * 查询用户勋章
	 */
	private void requestMedals() {
		// 建立参数列表
		Map<String, String> requestParamData = new HashMap<String, String>();
		// The userId map is sent as the only element of a list. That list and then the RequestData
		// wrapping it are each serialized with Gson, so "data" holds JSON whose payload is itself
		// JSON text.
		requestParamData.put("userId", app.getLoginUserId());

		List<Object> paramList = new ArrayList<Object>();
		paramList.add(requestParamData);

		RequestData requestData = CommonUtils.createRequestWithNewId("M0102",
				new Gson().toJson(paramList));

		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("key", "");
		requestBody.put("data", new Gson().toJson(requestData));

		// 提交请求
		new ServerRequest(this, "", requestBody, handler,
				1, AppConstants.MODE_ONE, true, "请稍后...")
				.send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply is cast to ApiResult; msg.what names the request it answers.
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case 1:// 查询勋章
			// "0000" is treated as success; any other code falls back to the information page with
			// the scan entry shown.
			if ("0000".equals(result
					.getResultCode())) {
				String resultData = result.getResultData().toString();

				// An empty or literal "null" result skips parsing, so the app's car card flag
				// keeps whatever value it already had.
				if (!TextUtils.isEmpty(resultData) && !"null".equals(resultData)) {

					JsonArray jsa = new JsonParser().parse(resultData).getAsJsonArray();// 将JSON的String 转成一个JsonArray对象
					// The list is cleared and the flag reset first, so medals from an earlier
					// reply cannot keep it true.
					medals.clear();
					app.setHasCarCard(false);
					for (int i = 0; i < jsa.size(); i++) {
						JsonObject jsondata = (JsonObject) jsa.get(i);
						MedalEntity medal = new MedalEntity();
						medal.setMedalName(jsondata.getAsJsonObject().get("medalName").getAsString());
						medal.setMedalType(jsondata.getAsJsonObject().get("type").getAsString());
						medals.add(medal);
					}
					
					// A single medal of type "2" is enough: types "1" and "2" give true, while "1"
					// and "3" leave it false.
					for(int i=0;i < medals.size();i++){
						if(medals.get(i).getMedalType().equals("2")){
							app.setHasCarCard(true);
						}
					}
				}
				if (app.hasCarCard()) {
					rightFunctionLayout.setVisibility(View.GONE);
					// The bundled page talks back through the component registered on the next
					// line under the name "carCardComponents".
					webView.loadUrl("file:///android_asset/mobilepage/html/car_card.html");
					webView.registerComponents("carCardComponents", new WebComponents());
				} else {
					rightFunctionLayout.setVisibility(View.VISIBLE);
					//提示页
					webView.loadUrl("http://news.portal.example/carcard/index.html");
				}
			} else {
				rightFunctionLayout.setVisibility(View.VISIBLE);
				webView.loadUrl("http://news.portal.example/carcard/index.html");
			}

			break;
		// Replies for 16 and 17 go to the callback stored when each request was sent.
		case 16://车牌列表
			if ("0000".equals(result.getResultCode())) {
				String script = buildCallbackScript(carListCallback,
						result.getResultData());
				if (script != null) {
					webView.loadJavaScript(script);
				}
			} else {
				BaseToast.showToastNotRepeat(CarcardActivity.this,
						"获取信息失败", 2000);
			}
			break;
		case 17:
			if ("0000".equals(result.getResultCode())) {
				String script = buildCallbackScript(cityPageCallback,
						result.getResultData());
				if (script != null) {
					webView.loadJavaScript(script);
				}
			}
			break;
		}

		return false;
	}

	/**
	 * Returns null, so nothing runs, unless the callback is a plain or dotted script identifier:
	 * "page.onCars" passes, "f();x" does not. The data is turned into a string and quoted as a
	 * script string literal, which the page parses back. For example, data [1,2] gives
	 * page.onCars(JSON.parse("[1,2]")), and null data becomes JSON.parse("null").
	 */
	private String buildCallbackScript(String callback, Object data) {
		if (callback == null
				|| !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			return null;
		}
		return callback + "(JSON.parse("
				+ JSONObject.quote(String.valueOf(data)) + "))";
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's right text is handled; it opens the capture screen shown to
		// logged-out users and to users without a car card.
		case R.id.right_function_text_1:
			Intent it = new Intent(CarcardActivity.this, CaptureActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}

	}

	/**
	 * Receives the calls made by script on the car card page; each call is routed by method name
	 * and its JSON array of parameters.
	 */
	public class WebComponents extends AbsComponents {
		@Override
		protected void onInit(Context context, BrowserCore browserCore) {
		}

		@Override
		protected ComponentsResult onExec(String method, String callback,
				JSONArray jsonParams) throws Exception {
			callbackName = callback;
			// "templ" is accepted and does nothing.
			if ("templ".equals(method)) {// 业务功能模板
			} else if ("data".equals(method)) {// 业务动态数据接口
				// Parameter 0 picks the data set; any other code is ignored.
				String dynadataCode = jsonParams.getString(0);
				if ("carList".equals(dynadataCode)) {// 加载车牌列表信息
					loadCarList(callbackName);
				} else if ("carOperate".equals(dynadataCode)) {
					loadCityPage(callbackName);
				}
			} else if ("appClick".equals(method)) { // 原生功能接口
				String appCode = jsonParams.getString(0);
				// "back" opens CarServiceActivity and finishes this activity, rather than
				// returning to whatever screen was below it.
				if ("back".equals(appCode)) {// 返回
					Intent it = new Intent(CarcardActivity.this,
							CarServiceActivity.class);
					startActivity(it);
					CarcardActivity.this.finish();
				} else if ("carServiceList".equals(appCode)) {
					Intent it = new Intent(CarcardActivity.this,
							CarServiceListActivity.class);
					// Parameter 1 is forwarded unchanged as the "mode" extra; a missing index
					// makes getString throw out of onExec.
					it.putExtra("mode", jsonParams.getString(1));
					startActivity(it);
				} else if ("carContact".equals(appCode)) {
					Intent it = new Intent(CarcardActivity.this,
							SqCarcardActivity.class);
					startActivity(it);
				} else if ("carUnbind".equals(appCode)) {// 解绑
					Intent it = new Intent(CarcardActivity.this,
							JiebingCarcardActivity.class);
					startActivity(it);
				} else if ("carTouch".equals(appCode)) {
					Intent it = new Intent(CarcardActivity.this,
							CarContactActivity.class);
					it.putExtra("carCardNum", jsonParams.getString(1));
					startActivity(it);
				}
			}
			// Always returns null; data reaches the page only through the scripts built in
			// handleMessage.
			return null;
		}
	}

	/**
	 * 调用车牌列表接口
	 */
	private void loadCarList(String callbackName) {
		// The callback is saved before sending, because the reply comes back through handleMessage
		// with code 16 and is matched to this field.
		carListCallback = callbackName;
		// 建立参数列表
		Map<String, String> requestParamData = new HashMap<String, String>();
		requestParamData.put("userId", app.getLoginUserId());

		List<Map<String, String>> paramList = CommonUtils
				.toSingleEntryMaps(requestParamData);

		RequestData requestData = CommonUtils.createRequestWithNewId("M0118",
				new Gson().toJson(paramList));

		Map<String, String> requestBody = new HashMap<String, String>();
		requestBody.put("key", "YOUR_API_KEY");
		requestBody.put("data", new Gson().toJson(requestData));
		// 提交请求
		new ServerRequest(this, "", requestBody, handler,
				16, AppConstants.MODE_ONE, false,
				"加载中...", callbackName).send();
	}

	/**
	 * 请求页面数据（P0105）
	 */
	public void loadCityPage(String callbackName) {
		cityPageCallback = callbackName;
		// 建立参数列表
		Map<String, String> requestParamData = new HashMap<String, String>();
		// The page and city are fixed values; the reply comes back as code 17.
		requestParamData.put("pageId", "4");
		requestParamData.put("cityCode", "3402");

		List<Map<String, String>> paramList = CommonUtils
				.toSingleEntryMaps(requestParamData);

		Map<String, String> requestBody = new HashMap<String, String>();
		RequestData requestData = CommonUtils.createRequestWithNewId("P0105",
				new Gson().toJson(paramList));

		requestBody.put("key", "YOUR_API_KEY");
		requestBody.put("data", new Gson().toJson(requestData));
		new ServerRequest(this, "", requestBody, handler,
				17, AppConstants.MODE_ONE, true, "",
				callbackName).send();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is detached from its container and emptied before destroy is called.
		if (webView != null) {
			if (webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();

			webView.destroy();
		}
	}

}
