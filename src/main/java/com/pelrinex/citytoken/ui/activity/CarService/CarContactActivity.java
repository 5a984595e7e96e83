/*
 * Shows a car's records in a WebView page loaded from the app's assets, serving that page through
 * a JavaScript bridge registered as "carComponents". The page's "data"/"carContact" call stores
 * its callback name and triggers queryCarRecords. The server reply (message 16) is passed back by
 * calling that callback with the result data. "loadWait" calls show or hide a loading dialog
 * through messages 35 and 36, and "appClick" calls open the edit or violation screens. The plate
 * number comes from the "carCardNum" intent extra, and onDestroy detaches and destroys the
 * WebView.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.Context;
import android.content.Intent;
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
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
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

/**
 * 车辆记录
 */
public class CarContactActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    private LinearLayout webContainer;

    private Handler handler;

    private BaseWebView webView;
    private LoadingDialog loadingDialog;
    /**
     * Written by onExec for record queries and read when message 16 arrives; volatile makes that
     * write visible to the read whichever thread each side runs on. A second query before the
     * first reply overwrites it, so both replies go to the latest callback.
     */
    private volatile String callbackName;
    /**
     * Created in onCreate holding only the plate number from the intent.
     */
    private CarInfo carInfo;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_contact);

        handler = new Handler(this);
        webView = new BaseWebView(this);
        fixWebView(webView);
        //去除保存密码弹框
        webView.getSettings().setSavePassword(false);
        webContainer = (LinearLayout) findViewById(R.id.carContact_webview);
        webView.loadUrl("file:///android_asset/mobilepage/html/car_record.html");
        // The page's bridge calls for "carComponents" arrive in CarComponents.onExec.
        webView.registerComponents("carComponents", new CarComponents());
        webContainer.addView(webView);

        loadingDialog = new LoadingDialog(this, "信息获取中...");

        carInfo = new CarInfo();
        // Only the plate number is set; queryCarRecords sends it as plateNumber.
        carInfo.setCarNumber(getIntent().getStringExtra("carCardNum"));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // For messages 35 and 36 msg.obj is not set, so apiResult is null and is read only under
        // case 16.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:
                if ("0000".equals(apiResult.getResultCode())) {
                    if (!StringUtils.isBlank(apiResult.getResultData())) {
                        // Calls the page's callback with the raw result data as its argument, e.g.
                        // callback "cb" with data {"list":[]} runs cb({"list":[]}). This branch
                        // leaves the loading dialog alone; only the failure branches and message
                        // 36 dismiss it.
                        webView.loadJavaScript(callbackName + "("
                                + apiResult.getResultData() + ")");
                    } else {
                        if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                            loadingDialog.dismissLoading();
                        }
                        BaseToast.showToastNotRepeat(
                                CarContactActivity.this,
                                "信息获取失败...",
                                2000);
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                        loadingDialog.dismissLoading();
                    }
                    BaseToast.showToastNotRepeat(
                            CarContactActivity.this, "信息获取失败...",
                            2000);
                }
                break;
            case 35: // 开始加载
                if (loadingDialog != null) {
                    loadingDialog.showLoading();
                }
                // The callback name travels in the message's data Bundle, which getData creates on
                // demand; the callback is called with no arguments after the dialog is shown.
                webView.loadJavaScript(msg.getData().getString("callbackName") + "()");

                break;
            case 36: // 结束加载
                if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                    loadingDialog.dismissLoading();
                }
                break;
        }
        return false;
    }

    public class CarComponents extends AbsComponents {

        @Override
        protected void onInit(Context context, BrowserCore browserCore) {

        }

        @Override
        protected ComponentsResult onExec(String action, final String callBackMethod,
                                          JSONArray params) throws Exception {
            Log.i("fw", "action====>" + action);
            Log.i("fw", "callBackMethod====>" + callBackMethod);
            Log.i("fw", "params====>" + params);
            // callbackName is one shared field that only record queries write. Other actions carry
            // their callback name with their own message.
            if ("templ".equals(action)) {
                // 模板请求不做处理
            } else if ("loadWait".equals(action)) {
                // loading
                String type = params.getString(0);
                // Each loadWait call posts a fresh Message so the dialog is shown and dismissed on
                // the main thread, where the Handler was created.
                if ("start".equals(type)) { // 开始加载
                    Message msg = new Message();
                    msg.what = 35;
                    msg.getData().putString("callbackName", callBackMethod);
                    handler.sendMessage(msg);
                } else if ("end".equals(type)) { // 结束加载
                    Message msg = new Message();
                    msg.what = 36;
                    handler.sendMessage(msg);
                }
            } else if ("data".equals(action)) { // 数据请求
                String type = params.getString(0);
                // Only the "carContact" data type is handled; other types get no answer.
                if ("carContact".equals(type)) { // 车辆记录
                    // 回调方法名
                    callbackName = callBackMethod;
                    queryCarRecords(callbackName);
                }
            } else if ("appClick".equals(action)) { // 车辆记录页面的点击事件
                String type = params.getString(0);
                Log.i("fw", "type=" + type);
                if ("carEdit".equals(type)) {
                    // Parameters are read by position: 1 car id, 2 plate number, 3 nickname; the
                    // edit screen starts with request code 22.
                    String carId = params.getString(1);
                    String carNumber = params.getString(2);
                    String carNick = params.getString(3);
                    Intent intent = new Intent(CarContactActivity.this, ModifyCarActivity.class);
                    intent.putExtra("carId", carId);
                    intent.putExtra("nickname", carNick);
                    intent.putExtra("carno", carNumber);
                    CarContactActivity.this.startActivityForResult(intent, 22);
                }else if("illegal".equals(type)){//跳转到违章服务界面
                    // Positions here are 1 plate, 2 frame number, 3 car type, 4 deal flag, 5 flag;
                    // the violation screen starts with request code 23.
                    String carnum=params.getString(1);
                    String framnum=params.getString(2);
                    String dealFlag=params.getString(4);
                    String carType=params.getString(3);
                    String flag=params.getString(5);
                    Intent intent = new Intent(CarContactActivity.this, MoreIllegalServiceActivity.class);
                    intent.putExtra("carNum",carnum);
                    intent.putExtra("frameNum",framnum);
                    intent.putExtra("carType",carType);
                    intent.putExtra("dealFlag", dealFlag);
                    intent.putExtra("flag", flag);
                    CarContactActivity.this.startActivityForResult(intent,23);
                }
            }
            // Returns null for every action; data reaches the page only through loadJavaScript
            // calls made from handleMessage.
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.right_function_text_1:
                intent = new Intent(CarContactActivity.this, MoreIllegalServiceActivity.class);
                if (carInfo == null) {
                    return;
                }
                // Unlike the page's "illegal" click, this passes flag "0" and no deal flag, taking
                // the other values from carInfo.
                intent.putExtra("carNum", carInfo.getCarNumber());
                intent.putExtra("frameNum", carInfo.getCarFrameNumber());
                intent.putExtra("carType", carInfo.getCarTypeCode());
                intent.putExtra("flag", "0");
                this.startActivityForResult(intent, 23);
                break;
        }

    }

    public void queryCarRecords(String callBackMethod) {//数据加载
        Map<String, String> parameters = new HashMap<String, String>();
        // The M0235 request carries only the plate number. The callback name is also handed to
        // ServerRequest, but the reply is routed through the callbackName field when message 16
        // arrives.
        parameters.put("plateNumber", carInfo.getCarNumber());
        List<Map<String, String>> parameterMaps = CommonUtils
                .toSingleEntryMaps(parameters);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0235", new Gson().toJson(parameterMaps));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(CarContactActivity.this, "",
                params, handler, 16, AppConstants.MODE_ONE,
                true, "", callBackMethod).send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity关闭时移除并销毁webview
        if (webView != null) {
            // The WebView is taken out of its container before destroy so the container no longer
            // holds a destroyed view.
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
