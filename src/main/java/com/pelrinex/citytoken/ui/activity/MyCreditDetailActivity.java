/*
 * Shows a credit detail page from a bundled HTML file in a BaseWebView. The intent's "data",
 * "type" and "balance" extras are kept as strings. The page calls back through the component
 * registered as "creditDetailComponents". A "data" request returns the detail and type to the
 * page's callback as script arguments. An "appClick" request opens one of four native screens.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.activity.CarService.CarServiceActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.LifePaymentActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyCreditDetailActivity extends BaseCityActivity{

	private LinearLayout webContainer;
	private BaseWebView webView;
	@ViewInject(id=R.id.title_bar)
	private TitleBar titleBar;
	@ViewInject(id=R.id.right_function_layout)
	private LinearLayout rightFunctionLayout;
	private TextView rightFunctionText;
	private TextView titleView;
	/**
	 * These stay empty unless all three extras are present.
	 */
	private String detailData = "";
	private String detailType = "";
	private String balance = "";
	
	private String jsCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiche_mp);
		
		rightFunctionText  = (TextView)findViewById(R.id.right_function_text_1);
		rightFunctionText.setVisibility(View.GONE);
		titleView = (TextView)findViewById(R.id.title_tv);
		titleView.setText("我的信用详情");
		// If any one of the three extras is missing, all three fields keep their empty defaults.
		if(getIntent()!=null&&getIntent().getStringExtra("data")!=null&&getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("balance")!=null){
			detailData = getIntent().getStringExtra("data");
			detailType = getIntent().getStringExtra("type");
			balance = getIntent().getStringExtra("balance");
		}
		webView = new BaseWebView(this);
		fixWebView(webView);
		// Turns off the WebView's saved-password feature for this page.
		webView.getSettings().setSavePassword(false);

		webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);

		// Clears the container so the new WebView is its only child.
		webContainer.removeAllViews();

		rightFunctionLayout.setVisibility(View.VISIBLE);

		webView.loadUrl("file:///android_asset/mobilepage/html/my_credit_detail.html");

		webView.registerComponents("creditDetailComponents",
				new CreditComponents());

		webContainer.addView(webView);
	}

	/**
	 * Parses raw as a single JSON value. A string becomes a quoted JS literal, and an object,
	 * array or number keeps its JSON text. Text that cannot be parsed yields "null". For example,
	 * the input {"a":1} gives {"a":1}, and 12 gives 12.
	 */
	private static String toJsValue(String raw) {
		try {
			Object value = new JSONTokener(raw).nextValue();
			if (value instanceof String) {
				return JSONObject.quote((String) value);
			}
			return value == null ? "null" : value.toString();
		} catch (JSONException e) {
			return "null";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The WebView is detached from its container and emptied before destroy is called.
		if (webView != null) {
			if (webContainer != null)
				webContainer.removeView(webView);
			// 删除view下所有的视图
			webView.removeAllViews();
			webView.destroy();
		}
		
	}

	public class CreditComponents extends AbsComponents {

		@Override
		protected void onInit(Context mContext, BrowserCore core) {

		}

		@Override
		protected ComponentsResult onExec(String methodName, String js,
				JSONArray params) throws Exception {

			// The callback name is overwritten on every call, so the most recent one receives the
			// data reply.
			jsCallback = js;
			if ("data".equals(methodName)) {

				String func = params.getString(0);
				if (func.equals("credit_detail")) {

					// With detailData {"x":1}, detailType car and callback cb, the script run is
					// cb({"x":1},"car").
					webView.loadJavaScript(jsCallback + "(" + toJsValue(detailData) + ","+toJsValue(detailType)+")");
				}

			} else if ("appClick".equals(methodName)) {
				String func = params.getString(0);
				if(func.equals("jumpSocialsec")){
					Intent intent = new Intent(MyCreditDetailActivity.this,MyMedicalInsuranceActivity.class);
					// Only the social-security screen receives the balance extra.
					intent.putExtra("balance", balance);
					startActivity(intent);
				}else if(func.equals("jumpAculFund")){
					Intent intent = new Intent(MyCreditDetailActivity.this,MyHousingFundActivity.class);
					startActivity(intent);
				}else if(func.equals("jumpCar")){
					Intent intent = new Intent(MyCreditDetailActivity.this,CarServiceActivity.class);
					startActivity(intent);
				}else if(func.equals("jumpLife")){
					Intent intent = new Intent(MyCreditDetailActivity.this,LifePaymentActivity.class);
					startActivity(intent);
				}
				
			} 
			// Returns null for every method. Results reach the page only through loadJavaScript.
			return null;
		}

	}

}
