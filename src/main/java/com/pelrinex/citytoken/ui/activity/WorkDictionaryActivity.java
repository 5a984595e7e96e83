/*
 * Hosts a local HTML knowledge-dictionary page in a web view and serves its data requests through
 * a JavaScript bridge. The page calls JsBridge with an action and a callback name. JsBridge
 * records that name and sends a server request, and ServerRequest posts the ApiResult back to
 * handleMessage through the handler created in onCreate. handleMessage then calls the recorded
 * JavaScript function with the result data, or shows a toast when the result code is not the
 * success code. The bridge and the handler share callbackName, pageCallbackName, pageIndex and
 * pageState, so each new bridge call changes where the next response is delivered.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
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

/**************************************************************************
 * 【类的功能说明】  ：办事知识字典页面
 **************************************************************************/
public class WorkDictionaryActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Number of items requested per list page, sent as pageSize with every list request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * What code for list-item responses. The three page codes below also tag the requests, so
     * handleMessage can tell which first-page data type came back.
     */
    private static final int MSG_DATA = 0;
    /**
     * The page codes are chosen so that what minus one gives the index 0, 1 or 2 passed to the
     * page callback.
     */
    private static final int MSG_PAGE_1 = 1;
    private static final int MSG_PAGE_2 = 2;
    private static final int MSG_PAGE_3 = 3;
    @ViewInject(id = R.id.web_view)
    private LinearLayout webContainer;
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    private BaseWebView webView;
    private Handler handler;
    /**
     * JavaScript function that receives list results. Every bridge action except firstPageData
     * overwrites it, including onItemClick.
     */
    private String callbackName;
    /**
     * JavaScript function that receives first-page data for all three data types.
     */
    private String pageCallbackName;
    /**
     * Page number of the list request, starting at 1. A category switch resets it to 1 and each
     * 'more' request raises it by one.
     */
    private int pageIndex = 1;
    /**
     * Which first-page data type the next firstPageData call fetches, cycling 1, 2, 3 and back to
     * 1.
     */
    private int pageState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_dictionary);
        // Created on the main thread, so responses posted to it run handleMessage on the UI
        // thread, where the web view may be touched.
        handler = new Handler(this);
        titleBar.setRightImage1ClickListener(this);
        Logger.log("dic oncreate = ");
        webView = new BaseWebView(this);
        fixWebView(webView);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("file:///android_asset/mobilepage/html/know_dict.html");
        // Exposes JsBridge to the page's scripts under the name webComponents.
        webView.registerComponents("webComponents", new JsBridge());
        webContainer.addView(webView);

    }

    @Override
    public void onClick(View v) {
        // The title bar's right icon opens the search screen.
        if (v.getId() == R.id.right_function_image_1) {
            startActivity(new Intent(this, SearchActivity.class));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every message handled here comes from ServerRequest and carries an ApiResult in obj.
        ApiResult result = (ApiResult) msg.obj;

        switch (msg.what) {
            case MSG_DATA:

                // Only result code 0000 counts as success. Any other code shows the server message
                // for 2000 ms and leaves the page unchanged.
                if (!"0000".equals(result.getResultCode())) {

                    // 如果未成功，提示。
                    BaseToast.showToastNotRepeat(
                            WorkDictionaryActivity.this,
                            result.getResultMessage(), 2000);

                } else {

                    // The raw result data is spliced in as the call's argument, so a callback
                    // named cb is run as cb(data).
                    webView.loadJavaScript(callbackName + "(" + result.getResultData() + ")");
                }
                break;
            case MSG_PAGE_1:

                if (!"0000".equals(result.getResultCode())) {

                    // 如果未成功，提示。
                    BaseToast.showToastNotRepeat(
                            WorkDictionaryActivity.this,
                            result.getResultMessage(), 2000);

                } else {

                    // MSG_PAGE_1 minus one gives 0, so the page receives cb(0, data) and knows
                    // which block to fill. MSG_PAGE_2 and MSG_PAGE_3 give 1 and 2 the same way.
                    webView.loadJavaScript(pageCallbackName + "(" + (msg.what - 1) + "," + result.getResultData() + ")");
                }

                break;

            case MSG_PAGE_2:


                if (!"0000".equals(result.getResultCode())) {

                    // 如果未成功，提示。
                    BaseToast.showToastNotRepeat(
                            WorkDictionaryActivity.this,
                            result.getResultMessage(), 2000);

                } else {

                    webView.loadJavaScript(pageCallbackName + "(" + (msg.what - 1) + "," + result.getResultData() + ")");
                }
                break;
            case MSG_PAGE_3:

                if (!"0000".equals(result.getResultCode())) {

                    // 如果未成功，提示。
                    BaseToast.showToastNotRepeat(
                            WorkDictionaryActivity.this,
                            result.getResultMessage(), 2000);

                } else {

                    webView.loadJavaScript(pageCallbackName + "(" + (msg.what - 1) + "," + result.getResultData() + ")");
                }
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * 加载列表条目
     */
    private void loadDictionaryItems(String areaCode, String objCode, String catalog) {
        // The body combines the caller's filter codes with the paging state held in pageIndex and
        // PAGE_SIZE.
        Map<String, String> body = new HashMap<String, String>();
        body.put("areaCode", areaCode);
        body.put("objCode", objCode);
        body.put("themeCode", catalog);
        body.put("pageIndex", String.valueOf(pageIndex));
        body.put("pageSize", String.valueOf(PAGE_SIZE));

        // The map is converted to a list of maps, serialized into a RequestData, and that is
        // serialized again into the data parameter.
        List<Map<String, String>> bodyList = CommonUtils.toSingleEntryMaps(body);
        RequestData data = CommonUtils.createRequestWithNewId("M0353",
                new Gson().toJson(bodyList));

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(data));
        // The response arrives in handleMessage as MSG_DATA.
        new ServerRequest(this, "", params, handler, MSG_DATA,
                AppConstants.MODE_ONE, true, "获取数据...").send();
    }

    /**
     * 按数据类型加载首页数据
     */
    private void loadPageData(String dataType, int page) {
        // Only the data type is sent. The page argument becomes the response's what code, so each
        // reply reaches its matching branch.
        Map<String, String> body = new HashMap<String, String>();
        body.put("dataType", dataType);
        List<Map<String, String>> bodyList = CommonUtils.toSingleEntryMaps(body);

        RequestData data = CommonUtils.createRequestWithNewId("M0352",
                new Gson().toJson(bodyList));

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(data));
        new ServerRequest(this, "", params, handler, page,
                AppConstants.MODE_ONE, false, "获取数据...").send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the web view from its container before clearing its children and destroying it.
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * 自定义JS交互类
     *
     */
    public class JsBridge extends AbsComponents {

        @Override
        protected void onInit(Context context, BrowserCore browserCore) {
        }

        /**
         * Each action stores its callback before doing anything else. firstPageData keeps its own
         * name, so list actions cannot replace the function that receives first-page data.
         */
        @Override
        protected ComponentsResult onExec(String action, String callback,
                                          JSONArray params) throws Exception {
            if ("firstPageData".equals(action)) {
                pageCallbackName = callback;
            } else {
                callbackName = callback;
            }
            // The page passes the parameters in the order area, theme, object: index 0 goes to
            // areaCode, index 2 to objCode and index 1 to themeCode. A category switch starts
            // again from page 1.
            if ("onTypeClick".equals(action)) { // 分类切换
                pageIndex = 1;
                loadDictionaryItems(params.get(0).toString(),
                        params.get(2).toString(), params.get(1).toString());
            } else if ("firstPageData".equals(action)) { // 首页数据加载，依次请求三类数据

                // Each firstPageData call fetches one data type and moves pageState on. Three
                // calls in a row request types 1, 2 and 3, and a fourth starts again at 1.
                if (1 == pageState) {
                    pageState = 2;
                    loadPageData(String.valueOf(1), MSG_PAGE_1);
                } else if (2 == pageState) {
                    pageState = 3;
                    loadPageData(String.valueOf(2), MSG_PAGE_2);
                } else if (3 == pageState) {
                    pageState = 1;
                    loadPageData(String.valueOf(3), MSG_PAGE_3);
                }

            } else if ("onItemClick".equals(action)) { // 点击条目进入详情
                Intent intent = new Intent(WorkDictionaryActivity.this,
                        WorkDictionaryGuideActivity.class);
                // The detail screen builds its page address from serviceId. serviceName is passed
                // along as well.
                intent.putExtra("serviceId", params.getString(0));
                intent.putExtra("serviceName", params.getString(1));
                startActivity(intent);
            } else if ("onClickMore".equals(action)) {
                // Keeps the same filters and asks for the next page. For example, the first 'more'
                // after a category switch sends pageIndex 2.
                pageIndex = pageIndex + 1;
                loadDictionaryItems(params.get(0).toString(), params.get(2).toString(), params.get(1).toString());
            }
            // Results reach the page later, when handleMessage calls the stored callback, not
            // through this return value.
            return null;
        }
    }
}
