/*
 * Hosts a remote service-progress page in a web view and answers its calls using values passed in
 * from the list screen. The intent supplies linkUrl, jsonstr and oid. A "data" call either gets
 * linkUrl back at once through the handler, or starts a server request for delivery records. Both
 * paths end in handleMessage calling the page's most recent callback. An "appClick" call opens an
 * external tracking page in CommonHtmlActivity for the number the page gives.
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
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 办事
public class MyBanshiDetailActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {


    private BaseWebView webView;
    private LinearLayout webContainer;
    private Handler handler;

    private String callbackMethod;
    /**
     * onCreate replaces these empty defaults with getStringExtra results, which are null when an
     * extra is absent.
     */
    private String linkUrl = "";
    private String jsonStr = "";
    private String oid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banshi_detail);
        handler = new Handler(this);
        // linkUrl is returned to the page for "info" and is also sent as caseNo in the records
        // request.
        linkUrl = getIntent().getStringExtra("linkUrl");
        jsonStr = getIntent().getStringExtra("jsonstr");
        oid = getIntent().getStringExtra("oid");
        webView = new BaseWebView(this);
        super.fixWebView(webView);
        webView.getSettings().setSavePassword(false);
        webContainer = (LinearLayout) findViewById(R.id.banshijd_webview);

        // This page loads from a remote address rather than from assets, and it reaches native
        // code through the component name "workScheduleComponents".
        webView.loadUrl("http://news.portal.example/topic/my_work/html/work_schedule.html");
        webView.registerComponents("workScheduleComponents", new BanshiDetailComponents());
        webContainer.addView(webView);
    }

    public class BanshiDetailComponents extends AbsComponents
    {

        @Override
        protected void onInit(Context context, BrowserCore browser)
        {
        }

        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,
                                          JSONArray params) throws Exception
        {
            // The callback name is saved before dispatch because both replies are delivered later
            // through handleMessage.
            callbackMethod = callBackMethod;
            if ("templ".equals(action))
            {
            } else if ("data".equals(action))
            {
                // For "data", params[0] selects the reply. "info" posts message 16 with no
                // ApiResult, and the handler answers it with linkUrl. "ems" starts a request that
                // is answered as message 17. Any other value gets no reply.
                String funType = params.getString(0);
                if ("info".equals(funType))
                {
                    Message message = new Message();
                    message.what = 16;
                    handler.sendMessage(message);
                } else if ("ems".equals(funType))
                {
                    loadEmsRecords(callbackMethod);
                }
            } else if ("appClick".equals(action))
            {
                String param = params.getString(0);
                // params[0] is appended directly as the postid query value of the tracking URL.
                String url = "http://m.kuaidi100.com/index_all.html?type=ems&postid=" + param;
                Intent intent = new Intent(MyBanshiDetailActivity.this, CommonHtmlActivity.class);
                intent.putExtra("html", url);
                intent.putExtra("title", "ems记录");
                startActivity(intent);
            }
            return null;
        }

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // msg.obj is null for message 16, so only case 17 reads apiResult.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what)
        {
            case 16:
                // JSONObject.quote turns linkUrl into a quoted, escaped string literal: abc
                // becomes "abc", and a null linkUrl becomes "".
                webView.loadJavaScript(callbackMethod + "(" + JSONObject.quote(linkUrl) + ")");
                break;
            case 17:
                String data = apiResult.getResultData();
                // A blank result is replaced with '' so the call still has two arguments. For
                // example, code C with no data runs callback(C,'').
                if (StringUtils.isBlank(data))
                    data = "''";
                webView.loadJavaScript(callbackMethod + "(" + apiResult.getResultCode() + "," + data + ")");
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        }
    }

    /**
     * 获取ems记录
     */
    private void loadEmsRecords(String callbackMethod)
    {
        Map<String, String> paramMap = new HashMap<String, String>();
        // caseNo comes from linkUrl. oid is the value the list screen passed, which is empty
        // unless the item type was "work_schedule_ems".
        paramMap.put("caseNo", linkUrl);
        paramMap.put("oid", oid);
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(paramMap);
        String jsonStr = new Gson().toJson(list);
        // Uses service code "M0576". The reply is routed to message 17 in handleMessage.
        RequestData requestData = CommonUtils.createRequestWithNewId("M0576", jsonStr);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(MyBanshiDetailActivity.this, "", params, handler, 17, AppConstants.MODE_ONE, true, "加载中...", callbackMethod).send();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detaches the web view before destroying it, so the container no longer holds a destroyed
        // view.
        if (webView != null)
        {
            if (webContainer != null)
                webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
