/*
 * Hosts a local credit-service HTML page in a BaseWebView and answers its calls through the
 * CreditComponents bridge, registered as "creditComponents". A "data" call starts a server
 * request: what 16 for the home data, what 17 for the config list. The reply is routed through
 * callbackHandler, which restores the page callback name captured when the request was sent.
 * handleMessage then turns the reply into a JavaScript call. An "appClick" call opens another
 * activity chosen by its arguments, and the image and balance extras read in onCreate are
 * forwarded only to MyCreditActivity.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.dao.HomeDataDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyCreditActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <信用服务首页>
 *          <视床应用实现>
 */
public class CreditHomeActivity extends BaseActivity implements Handler.Callback,View.OnClickListener{

    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    /**
     * Filled by the ViewInject annotation from the view with this id; onCreate hides it, so this
     * screen shows no right-side actions.
     */
    @ViewInject(id = R.id.right_function_layout)
    private LinearLayout rightFunctionLayout;

    private TextView titleText;

    private BaseWebView webView;
    private LinearLayout webContainer;
    private Handler handler;

    /**
     * Callback name from the most recent page call. Each request keeps the name stored here when
     * it is sent, and its reply goes to that name.
     */
    private String jsCallback;
    /**
     * imgSrc and balance start empty and are replaced in onCreate only when the starting intent
     * carries both extras. They are passed on unchanged when the page asks to open
     * MyCreditActivity.
     */
    private String imgSrc = "";
    /**
     * Holds the data string of the last successful reply of either request kind.
     */
    private String responseData = "";
    private String balance = "";
    /**
     * Stores the update time from the config reply; requestConfigInfo sends it back with the next
     * config request.
     */
    private HomeDataDao homeDataDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiche_mp);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("信用服务");
        homeDataDao = new HomeDataDao(this);
        if (null != getIntent()) {
            // Both extras must be non-null; if either is missing, neither field changes and both
            // stay empty.
            if (null != getIntent().getStringExtra("imgSrc") && null != getIntent().getStringExtra("balance")) {
                imgSrc = getIntent().getStringExtra("imgSrc");
                balance = getIntent().getStringExtra("balance");
            }
        }
        rightFunctionLayout.setVisibility(View.GONE);
        handler = new Handler(this);
        webView = new BaseWebView(this);
        webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
        // Clears whatever the layout placed in the container, so the web view added below is its
        // only child.
        webContainer.removeAllViews();
        //webview添加视床应用代理
        webView.loadUrl("file:///android_asset/mobilepage/html/credit_service.html");
        // Page calls made through "creditComponents" land in CreditComponents.onExec.
        webView.registerComponents("creditComponents", new CreditComponents());
        webContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Replies of both request kinds arrive here through callbackHandler, so jsCallback already
        // holds the callback name saved for that request.
        ApiResult result = (ApiResult) msg.obj;
        // A code other than "0000" skips both branches and shows the server's message for two
        // seconds instead.
        if ("0000".equals(result.getCode())) {
            switch (msg.what) {
                case 16:
                    responseData = result.getData();
                    // The reply data is inserted as the call argument without quoting, so it must
                    // be a JavaScript expression; with jsCallback "show" and data {"n":1} the
                    // script is show({"n":1}).
                    webView.loadJavaScript(jsCallback+ "(" + responseData + ")");
                    break;
                case 17:
                    responseData = result.getData();
                    // The time is saved before the array is parsed, so it is stored even if the
                    // parsing below fails.
                    String time = JSONUtils.getString(result.getData(), "time", "");
                    homeDataDao.saveUpdateTime(time);
                    // Any JSON error inside this try ends the loop with no message, and callback
                    // calls already made stay made.
                    try {
                        JSONArray updateArray = new JSONObject(responseData).getJSONArray("configInfo");
                        JSONArray jsonArray = null;
                        JSONObject obj = null;
                        // The callback runs once per configInfo element, each time with that
                        // element's "4" array; two elements mean two calls, and an empty
                        // configInfo means none.
                        for (int i = 0; i < updateArray.length(); i++) {
                            obj = updateArray.getJSONObject(i);
                            jsonArray = obj.getJSONArray("4");
                            webView.loadJavaScript(jsCallback+ "(" + jsonArray.toString() + ")");
                        }

                    } catch (Exception e) {
                    }
                    break;
            }
        } else {
            BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 从代理请求数据
     */
    private void requestHomeData(){

        Map<String, String> map = new HashMap<String, String>();
        map.put("pageId","8");
        map.put("cityCode","3402");

        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

        RequestData requestData = CommonUtils.createRequestWithNewId("P0105", new Gson().toJson(list));

        Map<String, String> params = new HashMap<String, String>();
        params.put("key","");
        params.put("data", new Gson().toJson(requestData));
        // The reply goes to a new handler from callbackHandler, tagged what 16, rather than to the
        // handler field. jsCallback is read now, so the reply reaches the callback current at send
        // time even if the page calls again meanwhile.
        ServerRequest task = new ServerRequest(this, "", params, callbackHandler(jsCallback), 16, AppConstants.MODE_ONE, false, "加载中...",jsCallback);
        task.send();

    }

    /**
     * Each call makes a new Handler on the main looper that closes over the given callback name.
     * When a reply arrives, it writes that name back into jsCallback and then delegates to the
     * activity's handleMessage, which reads jsCallback to build the script. This keeps a reply
     * tied to its own request's callback after onExec has overwritten the field with a later
     * call's name.
     */
    private Handler callbackHandler(final String callback) {
        return new Handler(getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                jsCallback = callback;
                return CreditHomeActivity.this.handleMessage(msg);
            }
        });
    }

    private void requestConfigInfo() {
        Map<String, String> map = new HashMap<String, String>();
        // With no saved time, the request sends an empty updateTime. After the first successful
        // reply, case 17 saves the returned time, and later requests send it.
        if (!TextUtils.isEmpty(homeDataDao.getUpdateTime())) {
            map.put("updateTime", homeDataDao.getUpdateTime());
        } else {
            map.put("updateTime", "");
        }
        map.put("type", "4");
        map.put("platform", "1");

        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);

        RequestData requestData = CommonUtils.createRequestWithNewId("W2003", new Gson().toJson(list));

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // No callback argument is passed here. The reply comes back as what 17 and uses the
        // jsCallback value stored when the request is sent.
        ServerRequest task = new ServerRequest(this, "", params, callbackHandler(jsCallback), 17, AppConstants.MODE_ONE, true, "");
        task.send();
    }

    // 信用服务组件
    public class CreditComponents extends AbsComponents {
        //私有属性或初始化放在这里
        @Override
        protected void onInit(Context context, BrowserCore core) {

        }

        //可以处理页面交互的方法写在这里
        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,
                                          JSONArray json) throws Exception {
            // Overwritten on every page call, including appClick. A pending reply keeps the
            // callback stored when its request was sent.
            jsCallback = callBackMethod;

            // The two checks on json[0] run independently; any value other than "creditOperate" or
            // "creditList" starts no request.
            if ("data".equals(action)) {
                String request = json.getString(0);
                //信用操作请求
                if(request.equals("creditOperate")){
                    requestHomeData();
                }
                if (request.equals("creditList")) {
                    requestConfigInfo();
                }
            } else if ("appClick".equals(action)) {
                // All three arguments are read before any branch, so a call with fewer than three
                // elements throws a JSONException out of onExec before any activity starts.
                final String functionCode = json.getString(0);
                String strJson = json.getString(1);
                String actionTitle = json.getString(2);
                if (functionCode.equals("creditJump")) {
                    // strJson selects the target. "0" opens MyCreditActivity with the title, image
                    // and balance; "1" to "4" open CreditApplyActivity with the actions
                    // from_creditApp, from_query, from_jubao and from_manager; any other value
                    // opens nothing.
                    if (strJson.equals("0")) {
                        Intent intent = new Intent(CreditHomeActivity.this,
                                MyCreditActivity.class);
                        intent.putExtra("title", actionTitle);
                        intent.putExtra("imgSrc", imgSrc);
                        intent.putExtra("balance", balance);
                        startActivity(intent);
                    } else if(strJson.equals("1")){
                        Intent intent = new Intent(CreditHomeActivity.this,
                                CreditApplyActivity.class);
                        intent.setAction("from_creditApp");
                        intent.putExtra("title", actionTitle);
                        startActivity(intent);
                    }else if(strJson.equals("2")){
                        Intent intent = new Intent(CreditHomeActivity.this,
                                CreditApplyActivity.class);
                        intent.setAction("from_query");
                        intent.putExtra("title", actionTitle);
                        startActivity(intent);
                    }else if(strJson.equals("3")){
                        Intent intent = new Intent(CreditHomeActivity.this,
                                CreditApplyActivity.class);
                        intent.setAction("from_jubao");
                        intent.putExtra("title", actionTitle);
                        startActivity(intent);
                    }else if(strJson.equals("4")){
                        Intent intent = new Intent(CreditHomeActivity.this,
                                CreditApplyActivity.class);
                        intent.setAction("from_manager");
                        intent.putExtra("title", actionTitle);
                        startActivity(intent);
                    }
                }else if(functionCode.equals("creditOperate")){
                    // Here json[1] is passed on as the html extra and json[2] as the title, after
                    // both are logged.
                    Intent intent = new Intent(CreditHomeActivity.this, CommonHtmlActivity.class);
                    Logger.d("html="+json.getString(1));
                    Logger.d("title="+json.getString(2));
                    intent.putExtra("html", json.getString(1));
                    intent.putExtra("title",json.getString(2));
                    startActivity(intent);

                }
            }
            return null;// 一般都返回null
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view is detached from its container before its children are removed and it is
        // destroyed; each null check skips the part whose view was never created.
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();

        }
    }
}
