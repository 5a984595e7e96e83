/*
 * Shows the signed-in user's list of service items in a local HTML page inside a web view, and
 * connects that page to native code. The page calls the registered component. A "data" call sends
 * a server request, and handleMessage passes the reply to the page's JavaScript callback. An
 * "appClick" call opens the detail screen with values the page supplies. The component and the
 * handler share the callbackMethod field. The title bar's right text opens the service hall home
 * screen, and the back button finishes the activity.
 */
package com.pelrinex.citytoken.ui.activity.MyInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.Banshi.WorkHallHomeActivity;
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

// 办事
public class MyBanshiActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {

    /**
     * The annotation framework binds this field to R.id.back with onClick as its listener, so no
     * listener is set for it in onCreate.
     */
    @ViewInject(id = R.id.back, methodName = "onClick", listenerName = "onClick")
    private LinearLayout backButton;
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;


    private BaseWebView webView;
    private LinearLayout webContainer;
    private Handler handler;

    /**
     * Holds the callback name the page sent in its most recent call to onExec. handleMessage calls
     * this function, so any later page call changes which function receives a reply that is still
     * pending.
     */
    private String callbackMethod;

    /**
     * Created only to check connectivity before the web view is built.
     */
    private CommonUtils requestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banshi);
        requestHelper = new CommonUtils(this);
        // With no network the method returns before the handler and web view exist, so the page is
        // never loaded and onDestroy finds webView null.
        if (!requestHelper.isNetworkAvailable())
        {
            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
            return;
        }
        handler = new Handler(this);
        webView = new BaseWebView(this);
        // fixWebView is inherited from BaseCityActivity and is applied before the settings change
        // and the URL load.
        super.fixWebView(webView);
        // Turns off the web view's built-in password saving for this page.
        webView.getSettings().setSavePassword(false);
        webContainer = (LinearLayout) findViewById(R.id.banshi_webview);
        titleBar.setRightTextClickListener(this);

        webView.loadUrl("file:///android_asset/mobilepage/html/my_work.html");
        // The page reaches this component by the name "myWorkComponents", so that name must match
        // the one used in my_work.html.
        webView.registerComponents("myWorkComponents", new BanshiComponents());
        webContainer.addView(webView);
    }

    /**
     * Receives calls from the page's JavaScript. Each call overwrites the activity's
     * callbackMethod before dispatching on the action name.
     */
    public class BanshiComponents extends AbsComponents
    {

        @Override
        protected void onInit(Context context, BrowserCore browser)
        {
        }

        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,
                                          JSONArray params) throws Exception
        {
            callbackMethod = callBackMethod;
            Logger.debug("fw", "action====>" + action);
            Logger.debug("fw", "callBackMethod====>" + callBackMethod);
            Logger.debug("fw", "params====>" + params);
            // The "templ" action is accepted and does nothing. Unlisted actions are ignored the
            // same way, and onExec returns null in every case.
            if ("templ".equals(action))
            {
            } else if ("data".equals(action))
            {
                loadWorkList(callbackMethod);
            } else if ("appClick".equals(action))
            {
                // For "appClick", the page passes the link URL at index 0 and a type string at
                // index 1. A third value is read as oid only when the type is "work_schedule_ems".
                // For example, [url, "work_schedule_ems", "123"] sends oid "123", while [url, "x"]
                // sends "".
                String jump_url = params.getString(0);
                String jsonstr = params.getString(1);
                String oid = "";
                if ("work_schedule_ems".equals(jsonstr))
                    oid = params.getString(2);
                // MyBanshiDetailActivity reads these three extras under these exact keys.
                Intent intent = new Intent(MyBanshiActivity.this, MyBanshiDetailActivity.class);
                intent.putExtra("linkUrl", jump_url);
                intent.putExtra("jsonstr", jsonstr);
                intent.putExtra("oid", oid);
                startActivity(intent);
            }
            return null;
        }

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // msg.obj is cast before the code is checked, so every message sent to this handler must
        // carry an ApiResult.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what)
        {
            case 16:
                // Only the result code "0000" passes data to the page. The result string is placed
                // into the script unchanged, so it must already be a JavaScript expression. For
                // example, callback "showList" with data [] runs showList([]).
                if ("0000".equals(apiResult.getResultCode()))
                {
                    webView.loadJavaScript(callbackMethod + "(" + apiResult.getResultData() + ")");
                } else
                {
                    BaseToast.showToastNotRepeat(this, "获取列表失败", 2000);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                MyBanshiActivity.this.finish();
                break;
            // The right text reaches this method because onCreate registers the activity as the
            // title bar's click listener.
            case R.id.right_function_text_1:
                Intent intent = new Intent(this, WorkHallHomeActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * 加载我的办事列表
     */
    private void loadWorkList(String callbackMethod)
    {
        // Asks for page 1 with a page size of 10000, so the list is fetched in one request.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", app.getLoginUserId());
        paramMap.put("pageNo", "1");
        paramMap.put("pageSize", "10000");
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(paramMap);
        String jsonStr = new Gson().toJson(list);
        // The Gson-serialised parameters are wrapped in a RequestData under service code "M0572",
        // and that object is serialised again as the "data" form value.
        RequestData requestData = CommonUtils.createRequestWithNewId("M0572", jsonStr);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(requestData));
        // The reply comes back to handleMessage with what = 16, the code passed here.
        new ServerRequest(MyBanshiActivity.this, "", params, handler, 16, AppConstants.MODE_ONE, true, "加载中...", callbackMethod).send();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The web view is detached from its container before it is destroyed. The null check
        // covers the offline path in onCreate, where no web view was created.
        if (webView != null)
        {
            if (webContainer != null)
                webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
