/*
 * Loads a local car-service HTML page into a BaseWebView and registers IllegalDetailComponents as
 * its bridge under the name "lifeComponents". Every page call is logged, and its callback name is
 * stored in jsCallback. onDestroy detaches and destroys the web view.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.entity.AppsInfo;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import org.json.JSONArray;

public class IllegalDetailActivity extends BaseActivity implements Handler.Callback,View.OnClickListener{

    private BaseWebView webView;
    private Handler handler;
    private String jsCallback;
    private LinearLayout webContainer;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_detail);
        handler = new Handler(this);
        webView = new BaseWebView(this);
        // The web view is created in code and added to this container from the
        // activity_illegal_detail layout, not declared in the layout itself.
        webContainer = (LinearLayout) findViewById(R.id.illegalDetail_webview);
        //webview添加视床应用代理
        webView.loadUrl("file:///android_asset/mobilepage/html/car_service_add.html");
        // Page calls made through "lifeComponents" are handled by onExec below.
        webView.registerComponents("lifeComponents",
                new IllegalDetailComponents());
        webContainer.addView(webView);
    }

    @Override
    public boolean handleMessage(Message msg) {

        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {

        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
        }
    }


    // 车主服务-增加车辆组件
    public class IllegalDetailComponents extends AbsComponents {
        //私有属性或初始化放在这里
        @Override
        protected void onInit(Context context, BrowserCore core) {

        }

        //可以处理页面交互的方法写在这里
        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,
                                          JSONArray json) throws Exception {
            // The action, callback name and arguments of every call are logged under the tag "fw"
            // before any branching.
            Log.i("fw","action====>"+action);
            Log.i("fw","callBackMethod====>"+callBackMethod);
            Log.i("fw","params====>"+json);
            // Overwritten on every call, so the field holds only the latest callback name.
            jsCallback = callBackMethod;
            if ("templ".equals(action)) {

            } else if ("data".equals(action)) {
                String request = json.getString(0);

            } else if ("appClick".equals(action)) {
                // For appClick, the first two arguments are read before anything else, so an array
                // with fewer than two elements throws a JSONException out of onExec.
                final String actionContent = json.getString(0);
                String actionTitle = json.getString(1);
                AppsInfo info = null;
                if (info == null || "HTML".equals(info.getAppType())) {
                    return null;
                }
                if ("ACTIVITY".equals(info.getAppType())) {
                    if(info.getAppName().equals("城市黄页")){
                    }else{
                    }
                }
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
