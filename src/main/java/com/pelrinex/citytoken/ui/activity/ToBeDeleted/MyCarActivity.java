/*
 * Shows a local "my car" HTML page in a BaseWebView and serves its data requests through
 * MyCarComponents, registered as "myCarComponents". A "data" call with "my_car" loads the user's
 * cars as what 16, and one with "move_car_record" loads records for a car number as what 17. Each
 * loader saves the page's callback name in its own field before sending. handleMessage passes the
 * reply data to that saved callback, so one request of each kind can be pending at once without
 * taking the other's callback. A failed reply shows a toast instead.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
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

public class MyCarActivity extends BaseActivity implements Handler.Callback,View.OnClickListener{

    @ViewInject(id = R.id.back, listenerName = "onClick", methodName = "onClick")
    private LinearLayout backButton;
    /**
     * onCreate hides this view just after setting up the title bar.
     */
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    private TextView rightText;
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    private CityTokenApplication cityApp;
    private BaseWebView webView;
    private Handler handler;
    /**
     * Callback name from the latest page call. The reply branches in handleMessage call the
     * callback saved for their own request below.
     */
    private String jsCallback;
    private String myCarCallback;
    private String moveCarRecordCallback;
    private LinearLayout webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        handler = new Handler(this);
        webView = new BaseWebView(this);
        webContainer = (LinearLayout) findViewById(R.id.mycar_webview);
        // Right-text clicks go to onClick, which acts only on the back id.
        titleBar.setRightTextClickListener(this);
        cityApp = (CityTokenApplication) MyCarActivity.this.getApplication();
        rightText.setVisibility(View.GONE);
        webView.loadUrl("file:///android_asset/mobilepage/html/my_car.html");
        webView.registerComponents("myCarComponents", new MyCarComponents());
        webContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            //我的车辆
            case 16:
                // Only a "0000" code runs the callback, and the data is inserted raw; with
                // callback "render" and data [{"carNum":"A1"}] the script is
                // render([{"carNum":"A1"}]).
                if ("0000".equals(result.getCode())) {
                    Log.i("fw","data="+result.getData());
                    webView.loadJavaScript(myCarCallback + "(" + result.getData()
                            + ")");
                } else {
                    BaseToast.showToastNotRepeat(MyCarActivity.this, "获取信息失败", 2000);
                }
                break;

            //迁车记录
            case 17:
                if ("0000".equals(result.getCode())) {
                    // Uses moveCarRecordCallback, so a my_car call made while this request is
                    // pending does not redirect its reply.
                    webView.loadJavaScript(moveCarRecordCallback + "(" + result.getData() + ")");
                } else {
                    BaseToast.showToastNotRepeat(this, "获取信息失败", 2000);
                }
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * callBadkmethod goes to ServerRequest. The reply is handled as what 16.
     */
    private void loadMyCar(String callBadkmethod){
        // Stored before sending so case 16 can find it. A second my_car call before the first
        // reply replaces it, and both replies then go to the newer name.
        myCarCallback = callBadkmethod;

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId",app.getLoginUserId());
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

        Map<String, String> params = new HashMap<String, String>();
        RequestData data = CommonUtils.createRequestWithNewId("M0119", new Gson().toJson(list));
        params.put("key", "YOUR_API_KEY");
        params.put("data", new Gson().toJson(data));
        ServerRequest task = new ServerRequest(this, "", params, handler,
                16, AppConstants.MODE_ONE, false, "加载中...", callBadkmethod);
        task.send();
    }

    private void loadMoveCarRecord(String callBadkmethod, String carNum){
        // Stored for case 17 the same way; the car number is sent under the key toCarNum.
        moveCarRecordCallback = callBadkmethod;

        Map<String, String> map = new HashMap<String, String>();
        map.put("toCarNum",carNum);
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

        Map<String, String> params = new HashMap<String, String>();
        RequestData data = CommonUtils.createRequestWithNewId("Y151223", new Gson().toJson(list));
        params.put("key", "YOUR_API_KEY");
        params.put("data", new Gson().toJson(data));
        ServerRequest task = new ServerRequest(this, "", params, handler,
                17, AppConstants.MODE_ONE, false, "加载中...", callBadkmethod);
        task.send();
    }

    // 车主服务-我的车辆组件
    public class MyCarComponents extends AbsComponents {
        //私有属性或初始化放在这里
        @Override
        protected void onInit(Context context, BrowserCore core) {

        }

        //可以处理页面交互的方法写在这里
        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,
                                          JSONArray json) throws Exception {
            // Overwritten on every call; each loader copies it into its own field, so later calls
            // do not change where a pending reply goes.
            jsCallback = callBackMethod;
            Log.i("fw","action===>"+action);
            if ("templ".equals(action)) {

            } else if ("data".equals(action)) {
                String request = json.getString(0);

                //我的车辆
                if("my_car".equals(request)){
                    // "my_car" and "move_car_record" are checked separately; any other request
                    // value starts nothing.
                    loadMyCar(jsCallback);
                }
                //迁车记录
                if("move_car_record".equals(request)){
                    // move_car_record needs a second argument; without it, json.getString(1)
                    // throws a JSONException out of onExec before any request is sent.
                    String toCarNum = json.getString(1);
                    loadMoveCarRecord(jsCallback, toCarNum);
                }

            } else if ("appClick".equals(action)) {

            }
            return null;// 一般都返回null
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the web view from its container before clearing and destroying it; the null
        // checks skip the part whose view was never created.
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
