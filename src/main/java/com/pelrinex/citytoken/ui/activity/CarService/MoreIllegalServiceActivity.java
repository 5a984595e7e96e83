/*
 * Shows a local HTML page in a web view and answers its data requests with server data about one
 * vehicle. The vehicle's type code, plate number and frame number come from intent extras read in
 * onCreate. When the page calls the registered component with action "data", the component saves
 * the page's callback name in callbackMethod and starts a query. The server reply comes back to
 * the handler as message 17, which runs that callback in the page with the flag extra and the
 * reply data. The page therefore has to call the component before any reply can reach it.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.CarInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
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
 * 违章相关业务页面
 */
public class MoreIllegalServiceActivity extends BaseCityActivity implements Handler.Callback,View.OnClickListener {

    private BaseWebView webView;
    private Handler handler = null;
    private Gson jsonSerializer = new Gson();
    private CarInfo carInfo;//车辆信息
    private LinearLayout container;
    /**
     * Passed back to the page as the first callback argument. It is null if the intent has no
     * "flag" extra, and toJsLiteral turns that into the literal null.
     */
    private String flag="";
    /**
     * Overwritten on every component call. A reply therefore goes to the callback named by the
     * latest call at the time the reply arrives.
     */
    private String callbackMethod;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_illegal_service);
       handler = new Handler(this);
        webView = new BaseWebView(this);
       fixWebView(webView);
        webView.getSettings().setSavePassword(false);
        container = (LinearLayout)findViewById(R.id.illegal_webview);

       webView.loadUrl("file:///android_asset/mobilepage/html/car_service_violation.html");
       webView.registerComponents("violationComponents", new ViolationComponents());
        container.addView(webView);
        flag=getIntent().getStringExtra("flag");
        // A missing extra leaves the matching field null, and that null goes into the query
        // parameter map as is.
        carInfo = new CarInfo();
        carInfo.setCarTypeCode(getIntent().getStringExtra("carType"));
        carInfo.setCarNumber(getIntent().getStringExtra("carNum"));
        carInfo.setCarFrameNumber(getIntent().getStringExtra("frameNum"));
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what){

            case 17:
                // "0000" is the success code. Any other code, including null, only shows a failure
                // toast.
                if ("0000".equals(apiResult.getResultCode()) ){
                    // A blank reply also counts as failure. Otherwise both values are passed as
                    // JavaScript literals: with callbackMethod cb, flag 1 and data {"n":2}, the
                    // script run is cb(1,{"n":2}).
                    if(!StringUtils.isBlank(apiResult.getResultData()))
                        webView.loadJavaScript(callbackMethod+"("+toJsLiteral(flag)+","+toJsLiteral(apiResult.getResultData())+")");
                    else
                        BaseToast.showToastNotRepeat(this,"信息获取失败...",2000);

                } else {
                    BaseToast.showToastNotRepeat(this,"信息获取失败...",2000);
                }
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }

    /**
     * Turns a string into JavaScript source text. Parsed JSON objects, arrays, numbers and
     * booleans are emitted as JSON text, and JSON null or a null argument become null. Anything
     * else is quoted as a string, so "true" yields true but abc yields "abc" with quotes.
     */
    private static String toJsLiteral(String raw) {
        if (raw == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(raw).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean) {
                return value.toString();
            }
            if (value == JSONObject.NULL) {
                return "null";
            }
        } catch (JSONException e) {
            // not a JSON value, passed on as a string
        }
        return JSONObject.quote(raw);
    }

    /**
     * 自定义交互
     */
    public class ViolationComponents extends AbsComponents {

        @Override
        protected void onInit(Context context, BrowserCore core) {

        }

        /**
         * Logs the call and saves the callback name for the reply. Only action "data" starts the
         * server query; other actions do nothing. Every action returns null, and data reaches the
         * page later through handleMessage.
         */
        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,JSONArray params) throws Exception {
           Log.i("fw", "action====>"+action);
           Log.i("fw", "callBackMethod====>" + callBackMethod);
           Log.i("fw", "params====>" + params);
            callbackMethod=callBackMethod;
            if ("templ".equals(action)) {
            } else if ("data".equals(action)) {
               // Throws a JSONException when params has no element 0, which leaves onExec before
               // the query is sent.
               params.getString(0);
                queryIllegalInfo(callbackMethod);
            }else if("appClick".equals(action)){

            }

            return null;
        }

    }
    /**
     * Puts the vehicle fields and dealFlag into a map and turns it into single-entry maps. That
     * list is serialized as JSON, wrapped in a RequestData with code M0505 and serialized again.
     * The result is posted as the "data" field, and the reply goes to handler as message 17.
     */
    private void queryIllegalInfo(String callBackMethod) {

        Map<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("carNum", carInfo.getCarNumber());
        paramHashMap.put("frameNum", carInfo.getCarFrameNumber());
        paramHashMap.put("carType", carInfo.getCarTypeCode());
        paramHashMap.put("dealFlag", "2");
        List<Map<String, String>> paramMaps = CommonUtils.toSingleEntryMaps(paramHashMap);
        Gson jsonSerializer =new Gson();
        String dataParam = jsonSerializer.toJson(paramMaps);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0505",dataParam);
        String requestString =  jsonSerializer.toJson(requestData);

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", requestString);

        ServerRequest request = new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), params, handler, 17, AppConstants.MODE_ONE, true, "信息获取中...",callBackMethod);
        request.send();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is removed from its parent before destroy, so the container never holds a
        // destroyed view.
        if (webView != null) {
            if(container !=null )
                container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
