/*
 * Shows the user's credit records in a local HTML page and answers the page's requests. The
 * portrait image address and a balance arrive as intent extras. The page's "data" calls are
 * dispatched on the callback name: "getPortrait" is answered directly with the image address, and
 * "getCredit" through a server request whose reply reaches handleMessage. An "appClick" of
 * "credit_detail" opens the detail screen with values from the page plus the balance. The title
 * bar's right text opens an explanation page.
 */
package com.pelrinex.citytoken.ui.activity.MyInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.MyCreditDetailActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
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

public class MyCreditActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Made visible in onCreate so the right-hand title text "信用说明" can be seen and clicked.
     */
    @ViewInject(id = R.id.right_function_layout)
    private LinearLayout rightFunctionLayout;
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    private TextView rightText;
    private TextView titleText;
    private BaseWebView webView;
    private LinearLayout webContainer;
    private Handler handler;
    /**
     * Sent back to the page for getPortrait. It stays empty unless both the imgSrc and balance
     * extras are present.
     */
    private String imgSrc = "";

    /**
     * Holds the data string from the last reply with code "0000".
     */
    private String responseData = "";

    private String callbackMethod;
    /**
     * Forwarded unchanged to MyCreditDetailActivity on a credit_detail click.
     */
    private String balance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiche_mp);
        rightText = (TextView) findViewById(R.id.right_function_text_1);
        rightText.setText("信用说明");
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("我的信用记录");
        // The two extras are taken only as a pair. If either is missing, both fields keep their
        // empty defaults.
        if (getIntent() != null && getIntent().getStringExtra("imgSrc") != null && getIntent().getStringExtra("balance") != null) {
            imgSrc = getIntent().getStringExtra("imgSrc");
            balance = getIntent().getStringExtra("balance");
        }
        handler = new Handler(this);
        webView = new BaseWebView(this);
        super.fixWebView(webView);
        webView.getSettings().setSavePassword(false);
        webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
        // The container is cleared before the new web view is added, so only this web view is
        // shown.
        webContainer.removeAllViews();
        // Registers the activity as the listener for the right text, which onClick handles as
        // right_function_text_1.
        titleBar.setRightTextClickListener(this);
        rightFunctionLayout.setVisibility(View.VISIBLE);

        webView.loadUrl("file:///android_asset/mobilepage/html/my_credit.html");
        webView.registerComponents("myCreditComponents", new CreditComponents());
        webContainer.addView(webView);
    }

    public class CreditComponents extends AbsComponents {

        @Override
        protected void onInit(Context context, BrowserCore browser) {
        }

        @Override
        protected ComponentsResult onExec(String action, String callBackMethod,
                                          JSONArray params) throws Exception {
            // Saved because the getCredit reply is delivered later and handleMessage reads this
            // field, not the argument.
            callbackMethod = callBackMethod;
            {
                if ("data".equals(action)) {

                    String funType = params.getString(0);

                    // Dispatch uses the callback name, so callbacks other than "getPortrait" and
                    // "getCredit" get no answer. For getPortrait, imgSrc "a.png" runs
                    // getPortrait({"imgSrc":"a.png"}).
                    if (callbackMethod.equals("getPortrait")) {
                        Gson gson = new Gson();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("imgSrc", imgSrc);
                        String result = gson.toJson(map);
                        webView.loadJavaScript(callbackMethod + "(" + result + ")");
                    } else if (callbackMethod.equals("getCredit")) {
                        // The reply arrives as message 16. A page call made before it arrives
                        // changes which function receives the data.
                        loadCredit();
                    }
                } else if ("appClick".equals(action)) {
                    // credit_detail needs params[1] and params[2]. JSONArray.getString throws when
                    // an index is missing, and onExec lets the exception propagate.
                    String clickAction = params.getString(0);
                    if (clickAction.equals("credit_detail")) {
                        Intent intent = new Intent(MyCreditActivity.this, MyCreditDetailActivity.class);
                        intent.putExtra("data", params.getString(1));
                        intent.putExtra("type", params.getString(2));
                        intent.putExtra("balance", balance);
                        startActivity(intent);
                    }
                }
            }
            return null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:
                // There are three outcomes: "0000" passes the data to the page, "1002" calls the
                // page with an empty array, and any other code shows the server's message as a
                // toast without calling the page.
                if ("0000".equals(apiResult.getResultCode())) {
                    responseData = apiResult.getResultData();
                    webView.loadJavaScript(callbackMethod + "(" + responseData + ")");

                } else if ("1002".equals(apiResult.getResultCode())) {
                    webView.loadJavaScript(callbackMethod + "([])");
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_function_text_1:
                Intent intent = new Intent(this, CommonHtmlActivity.class);
                intent.putExtra("html", "http://news.portal.example/credit/index.html");
                intent.putExtra("title", "信用说明");
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取数据
     */
    private void loadCredit() {
        // The request sends the user's name and ID card number from the application object under
        // service code "G0117", with an empty key.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userName", app.getUserName());
        paramMap.put("idCard", app.getIdCard());
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(paramMap);
        String jsonStr = new Gson().toJson(list);
        RequestData requestData = CommonUtils.createRequestWithNewId("G0117", jsonStr);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        // The reply comes back as message 16, and the callback name is passed along with the
        // request.
        new ServerRequest(MyCreditActivity.this, "", params, handler, 16,
                AppConstants.MODE_ONE, true, "加载中...", callbackMethod).send();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is removed from its container and then destroyed, and only if onCreate
        // created it.
        if (webView != null) {
            if (webContainer != null)
                webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
