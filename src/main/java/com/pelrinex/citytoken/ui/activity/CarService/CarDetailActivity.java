/*
 * Shows one car's details in an embedded web page and connects that page's script to native
 * screens. onCreate loads a bundled HTML page into a BaseWebView and registers CarComponents under
 * "carComponents", so the page can call into native code. onExec posts page requests to the
 * Handler as messages that carry the script callback name, and handleMessage answers on that
 * Handler's thread by running script in the WebView. "appClick" requests open the edit or
 * violation screens for a result. A successful edit result refreshes the page with the new
 * nickname, and the title bar's right text opens the violation screen using the car fields read at
 * creation.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.app.Activity;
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
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import org.json.JSONArray;

/**
 * 车辆详情界面
 *
 */
public class CarDetailActivity extends BaseCityActivity  implements Handler.Callback, View.OnClickListener{

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    private LinearLayout webContainer;
    private BaseWebView webView;
    private Gson helper = new Gson();

    private CarInfo carInfo;
    private Handler messageHandler;
    /**
     * Raw text from the launching Intent's "datatmp" extra, pasted unchanged as the argument of
     * the carDetail callback, so it must already be a valid script expression such as a JSON
     * object literal.
     */
    private String dataTmp;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);

        // The Handler belongs to the thread that runs onCreate, so every message onExec posts is
        // handled in handleMessage on that thread, where the WebView and the dialog are touched.
        this.messageHandler = new Handler(this);
        //初始化WebView
        webView = new BaseWebView(this);
        fixWebView(webView);
        webView.getSettings().setSavePassword(false);
        webContainer = (LinearLayout)findViewById(R.id.carDetail_webview);
        webView.loadUrl("file:///android_asset/mobilepage/html/car_detail.html");
        webView.registerComponents("carComponents", new CarComponents());
        webContainer.addView(webView);

        loadingDialog = new LoadingDialog(this, "信息获取中...");

        // carInfo is built only from Intent extras; it supplies the title text and the extras that
        // onClick forwards, and none of these fields are sent to the page.
        carInfo = new CarInfo();
        carInfo.setCarNumber(getIntent().getStringExtra("carNum"));
        carInfo.setCarTypeCode(getIntent().getStringExtra("carType"));
        carInfo.setCarNumber(getIntent().getStringExtra("carNum"));
        carInfo.setCarFrameNumber(getIntent().getStringExtra("frameNum"));
        dataTmp = getIntent().getStringExtra("datatmp");
        titleBar.setTitle(carInfo.getCarNumber());
        titleBar.setRightTextClickListener(this);
    }

    /**
     * Script bridge whose onExec chooses a branch by method name, then by the first argument in
     * args; every path returns null.
     */
    public class CarComponents extends AbsComponents {

        public CarComponents() {
        }

        @Override
        protected void onInit(Context mContext, BrowserCore mBrowserCore) {
        }

        /**
         * Arguments are read by position, so getString on a missing index throws and the exception
         * leaves through the declared throws clause.
         */
        @Override
        protected ComponentsResult onExec(String method, String callbackFunctionName,
                                          JSONArray args) throws Exception {

            Log.i("fw", "action====>" + method);
            Log.i("fw", "callBackMethod====>" + callbackFunctionName);
            Log.i("fw", "params====>" + args);

            // Each posted message carries its own callback name, and handleMessage answers that one.
            //标准模版请求
            if ("templ".equals(method)) {
            }
            //数据请求
            else if ("data".equals(method)) {
                String type = args.getString(0);
                //车辆信息请求
                if ("carDetail".equals(type)) {
                    // The callback name goes into the message's data Bundle rather than obj,
                    // because handleMessage reads it back from there.
                    Message message = new Message();
                    message.what = msg.CarDetail_call_fun;
                    message.getData().putString("callbackName", callbackFunctionName);
                    messageHandler.sendMessage(message);
                }
            }
            //H5应用界面点击操作
            else if ("appClick".equals(method)) {
                String type = args.getString(0);
                Log.i("fw", "type=" + type);
                //车辆编辑
                if ("carEdit".equals(type)) {
                    // Positions 1 to 3 hold car id, plate and nickname, and request code 22 is the
                    // code onActivityResult matches to refresh the page.
                    String carId = args.getString(1);
                    String carNum = args.getString(2);
                    String nickName = args.getString(3);
                    Intent intent = new Intent(CarDetailActivity.this, ModifyCarActivity.class);
                    intent.putExtra("carId", carId);
                    intent.putExtra("nickname", nickName);
                    intent.putExtra("carno", carNum);
                    app.addActivity(CarDetailActivity.this);
                    startActivityForResult(intent, 22);
                }
                //违章服务
                else if ("illegal".equals(type)) {
                    // Positions 1 to 5 are forwarded unchanged; request code 23 has no case in
                    // onActivityResult, so this screen's result changes nothing here.
                    String carNumber = args.getString(1);
                    String carFrameNumber = args.getString(2);
                    String typeCode = args.getString(3);
                    String dealFlag = args.getString(4);
                    String flag = args.getString(5);
                    Intent intent = new Intent(CarDetailActivity.this, MoreIllegalServiceActivity.class);
                    intent.putExtra("carNum", carNumber);
                    intent.putExtra("frameNum", carFrameNumber);
                    intent.putExtra("carType", typeCode);
                    intent.putExtra("dealFlag", dealFlag);
                    intent.putExtra("flag", flag);
                    startActivityForResult(intent, 23);
                }

            }
            //WebView加载等待
            else if ("loadWait".equals(method)) {
                String action = args.getString(0);
                if ("start".equals(action)) {
                    Message message = new Message();
                    message.what = msg.LOADING;
                    message.getData().putString("callbackName", callbackFunctionName);
                    messageHandler.sendMessage(message);
                } else if ("end".equals(action)) {
                    // The end message carries no callback name; handleMessage only closes the
                    // dialog for it and runs no script.
                    Message message = new Message();
                    message.what = msg.LOADING_END;
                    messageHandler.sendMessage(message);
                }
            }
            return null;
        }
    }

    /**
     * Message codes that handleMessage switches on; a code that matches none of them is ignored.
     */
    class msg {
        public static final int LOADING = 35;
        public static final int LOADING_END = 36;
        public static final int CarDetail_call_fun = 16;
    }

    @Override
    public boolean handleMessage(Message message) {
        ApiResult apiResult = (ApiResult) message.obj;
        String messageCallback = message.getData().getString("callbackName");
        switch (message.what) {
            case msg.CarDetail_call_fun: {
                // With callback "showCar" and dataTmp {"id":1} this runs showCar({"id":1}); a null
                // dataTmp gives showCar(null).
                webView.loadJavaScript(messageCallback + "(" + dataTmp + ")");
                break;
            }
            case msg.LOADING: {
                if(loadingDialog != null) {
                    loadingDialog.showLoading();
                }
                // Shows the dialog first, then calls the page's callback with no arguments so the
                // page can continue while the spinner is visible.
                webView.loadJavaScript(messageCallback + "()");
                break;
            }
            case msg.LOADING_END: {
                if(loadingDialog != null && loadingDialog.isLoadingShowing()) {
                    loadingDialog.dismissLoading();
                }
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well after this one.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_function_text_1:
                Intent intent = new Intent(this, MoreIllegalServiceActivity.class);
                if (carInfo == null) {
                    return;
                }
                intent.putExtra("carNum", carInfo.getCarNumber());
                intent.putExtra("frameNum", carInfo.getCarFrameNumber());
                intent.putExtra("carType", carInfo.getCarTypeCode());
                // Fixed flag "0", unlike the page's "illegal" path, which forwards its own flag
                // and also a dealFlag.
                intent.putExtra("flag", "0");
                startActivityForResult(intent, 23);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 22: {
                    Bundle bundle = data.getExtras();
                    // The edit screen returns the name under key "nickName", spelled differently
                    // from the "nickname" extra sent to it.
                    String nickName = bundle.getString("nickName");
                    //转义后放入JS单引号字符串
                    String escapedNickName = nickName == null ? null
                            : nickName.replace("\\", "\\\\").replace("'", "\\'");
                    // For O'Neil the script becomes refresh('O\'Neil'); a null name concatenates
                    // to refresh('null').
                    webView.loadJavaScript("refresh('" + escapedNickName + "')");
                    break;
                }
            }
        }
        // Runs for every request and result code, including the cases not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            // Drops queued messages so no pending callback runs script on a WebView about to be
            // destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
            loadingDialog.dismissLoading();
        }
        if (webView != null) {
            if (webContainer != null) {
                // The WebView is detached from its container and cleared before destroy().
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
