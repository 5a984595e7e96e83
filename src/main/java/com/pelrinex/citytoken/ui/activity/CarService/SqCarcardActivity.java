/*
 * Hosts the car-card web page in a BaseWebView and lets it call back into the app. onCreate loads
 * the remote page and shows the scan entry in the title bar. A medal list reply (case 1) switches
 * to a local asset page with the carCardComponents bridge when a type-"2" medal exists. Through
 * CarCardComponents the page asks for data, which is fetched with ServerRequest and handed back
 * through handleMessage as a JavaScript call, or it triggers navigation to other screens.
 * callbackName is shared state between the bridge and the replies.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.MedalEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.CarServiceListActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SqCarcardActivity extends BaseCityActivity implements Handler.Callback,View.OnClickListener {
	@ViewInject(id = R.id.right_function_layout)
	private LinearLayout rightFunctionLayout;
	@ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
	
	/**
	 * Written by each onExec call and read when replies 16 and 17 arrive, so a reply is always
	 * delivered to the most recently registered callback name.
	 */
	private String callbackName;
	private BaseWebView webView;
	private Handler handler;
	private ArrayList<MedalEntity> medals;
	private LinearLayout webContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiche_mp);
		this.handler = new Handler(this);
		// The web view is built in code and inserted into the qichemp_webview container after the
		// page load starts.
		this.webView = new BaseWebView(this);
		fixWebView(webView);
		//设置不保存账号密码
		this.webView.getSettings().setSavePassword(false);
		this.medals = new ArrayList<MedalEntity>();
			
		// The container is emptied first so that only this web view is shown.
		webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
        webContainer.removeAllViews();
        //注册扫一扫点击事件
        this.titleBar.setRightTextClickListener(this);
        webView.removeAllViews();
    	//显示扫一扫功能
        rightFunctionLayout.setVisibility(View.VISIBLE);
            webView.loadUrl("https://news.portal.example/carcard/index.html");
            webContainer.addView(webView);

	}

	/**
	 * 加载个人的徽章列表
	 */
	private void loadMedalList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", app.getLoginUserId());
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		list.add(map);
		RequestData data = CommonUtils.createRequestWithNewId(
                "M0102", new Gson().toJson(list));
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("key", "");
        reqMap.put("data", new Gson().toJson(data));
        ServerRequest servlet = new ServerRequest(this, "", reqMap, handler, 1,
                AppConstants.MODE_ONE, false, "请稍后...");
        servlet.send();
	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult result= (ApiResult) msg.obj;
		switch (msg.what) {
		case 1:
			if("0000".equals(result.getResultCode())){
				String medalsJson = result.getResultData().toString();
				// When the data is empty or the text "null", parsing is skipped and app's car-card
				// flag keeps its previous value.
				if (!TextUtils.isEmpty(medalsJson)&&!"null".equals(medalsJson)) {
					JsonArray jsonArray = new JsonParser().parse(medalsJson).getAsJsonArray();
					this.medals.clear();
					// Reset before the scan, so the flag ends up true only if this reply lists a
					// matching medal.
					app.setHasCarCardMedal(false);
					for (int i = 0; i < jsonArray.size(); i++) {
						JsonObject obj = (JsonObject) jsonArray.get(i);
						MedalEntity entity = new MedalEntity();
						entity.setMedalName(obj.getAsJsonObject().get("medalName").getAsString());
						entity.setMedalType(obj.getAsJsonObject().get("type").getAsString());
						this.medals.add(entity);
					}
					// For example, medals of types "1" and "2" set the flag to true; types "1" and
					// "3" leave it false.
					for (int i = 0; i < this.medals.size(); i++) {
						if(this.medals.get(i).getMedalType().equals("2"))
							app.setHasCarCardMedal(true);
					}
				}
				if (app.hasCarCardMedal()) {
					//隐藏扫一扫功能
					rightFunctionLayout.setVisibility(View.GONE);
	                webView.loadUrl("file:///android_asset/mobilepage/html/car_card.html");
					// Only this branch registers the bridge, so the remote page loaded elsewhere
					// gets no carCardComponents.
					webView.registerComponents("carCardComponents", new CarCardComponents());
				}else{
					//显示扫一扫功能
					rightFunctionLayout.setVisibility(View.VISIBLE);
		            webView.loadUrl("https://news.portal.example/carcard/index.html");
				}
				
			}
			break;
		case 16:
			if("0000".equals(result.getResultCode())){
				//返回车辆列表
				webView.loadJavaScript(callbackName+"("+result.getResultData()+")");
			}else{
				BaseToast.showToastNotRepeat(this, "获取信息失败", 2000);
			}
			break;
		case 17:
			if("0000".equals(result.getResultCode())){
				//返回车辆操作页面数据
				webView.loadJavaScript(callbackName+"("+result.getResultData()+")");
			}
			break;
		default:
			break;
		}
		return false;
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.right_function_text_1:
            	Intent intent = new Intent(SqCarcardActivity.this,
    	                CaptureActivity.class);
    	        startActivity(intent);
                break;
        }
    }

    public class CarCardComponents extends AbsComponents {

		@Override
		protected void onInit(Context context, BrowserCore instance) {
			
		}

		@Override
		protected ComponentsResult onExec(String action, final String callback, JSONArray args) throws Exception {
			// Stored before the action is dispatched, so the reply handler can find it.
			callbackName = callback;
			if ("templ".equals(action)) {
			}else if ("data".equals(action)) {
				// args[0] selects the data request: "carList" or "carOperate"; any other tag does
				// nothing.
				String tag = args.getString(0);
				if ("carList".equals(tag)) {
					//获取车辆列表
					requestCarList(callbackName);
				}else if ("carOperate".equals(tag)) {
					requestCarOperatePage(callbackName);
				}
			}
			else if ("appClick".equals(action)) {
				String tag = args.getString(0);
				if ("back".equals(tag)) {//返回
					Intent intent = new Intent(SqCarcardActivity.this, CarServiceActivity.class);
					startActivity(intent);
					finish();
				}else if("carServiceList".equals(tag)){//查看车辆服务列表
					Intent intent = new Intent(SqCarcardActivity.this, CarServiceListActivity.class);
					intent.putExtra("mode", args.getString(1));
					startActivity(intent);
				}else if("carContact".equals(tag)){//即将联系
					// This instance finishes, and a new one starts with action "jjlx".
					finish();
					Intent intent = new Intent(SqCarcardActivity.this, SqCarcardActivity.class);
					intent.setAction("jjlx");
					startActivity(intent);
				}else if("carUnbind".equals(tag)){//车卡解绑
					Intent intent = new Intent(SqCarcardActivity.this, JiebingCarcardActivity.class);
					startActivity(intent);
				}else if("carTouch".equals(tag)){
					Intent intent = new Intent(SqCarcardActivity.this, CarContactActivity.class);
					// args[1] is passed on as the plate number extra.
					intent.putExtra("carCardNum", args.getString(1));
					startActivity(intent);
				}
			}
			
			// Results reach the page later through loadJavaScript, not through this return value.
			return null;
		}
    }
    
    /**
     * Requests M0118 for the logged-in user; the reply comes back as case 16 and is passed to the
     * page.
     */
    private void requestCarList(String callback) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", app.getLoginUserId());
		List<Map<String,String>> list = CommonUtils.toSingleEntryMaps(map);
		RequestData data = CommonUtils.createRequestWithNewId(
                "M0118", new Gson().toJson(list));
		Map<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("key", "YOUR_API_KEY");
       reqMap.put("data", new Gson().toJson(data));
      ServerRequest servlet = new ServerRequest(this, "", reqMap, handler, 16, 
               AppConstants.MODE_ONE, false, "加载中...",callback);
       servlet.send();
	}
    
    public void requestCarOperatePage(String callback){
    	Map<String, String> map = new HashMap<String, String>();
		// pageId and cityCode are fixed values sent with P0105; the reply is case 17.
		map.put("pageId", "4");
		map.put("cityCode", "3402");
		List<Map<String,String>> list = CommonUtils.toSingleEntryMaps(map);
		Map<String, String> reqMap = new HashMap<String, String>();
		RequestData data = CommonUtils.createRequestWithNewId(
				"P0105", new Gson().toJson(list));
    	reqMap.put("key", "YOUR_API_KEY");
        reqMap.put("data", new Gson().toJson(data));
        ServerRequest servlet = new ServerRequest(this, "", reqMap, handler, 17, 
               AppConstants.MODE_ONE, false, "",callback);
        servlet.send();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is detached from its container before destroy.
		if (this.webView!=null) {
			if (webContainer!=null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}
	
	
}
