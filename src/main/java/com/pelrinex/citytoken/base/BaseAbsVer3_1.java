/*
 * Hosts a web page in a BaseWebView and lets its scripts drive native screens, dialogs and
 * history. onCreate sets up the view and reads the page address, title and right-button settings
 * from the launching intent's extras. It then registers a JsBridgeComponent, whose requests come
 * back through doOperation; jump requests go to handleJumpRequest and value requests go to
 * handleValueRequest. The page's ClearHistory call posts message 0x10 to the shared handler, and
 * handleMessage then clears the view's history. A back press first calls the page's doBack
 * function and steps back in history only when that returns nothing; with no history left, the
 * activity finishes with RESULT_OK.
 */
package com.pelrinex.citytoken.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler built in onCreate delivers messages to handleMessage,
 * and OperationCallback so the bridge can call doOperation.
 */
public class BaseAbsVer3_1 extends BaseCityActivity implements Handler.Callback, JsBridgeComponent.OperationCallback {

    protected BaseWebView webView;
    protected JsBridgeComponent jsManager;
    protected Handler handler;
    /**
     * Holds the callBackMethod of the most recent popWindow value request; each such request
     * overwrites it.
     */
    protected String callBackMethod;

    /**
     * Ends with a separator, so a file name can be appended directly to get a full upload path
     * under external storage.
     */
    protected static final String UPLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken"
            + File.separator
            + "oneCardImg" + File.separator + "upload" + File.separator;

    /**
     * When this popup is set and showing, the back key dismisses it before any web history
     * handling.
     */
    protected PhotoPopupWindow2 popupDialog;

    //基本的参数
    protected ImageStore imageUtil;
    /**
     * Shown by the openLoadWait value request and dismissed by closeLoadWait.
     */
    protected LoadingDialog loadingDialog;
    protected Gson gson = new Gson();
    protected String title = "";
    protected String rightText = "";
    /**
     * Drawable resource id taken from the rightImage extra; 0 means no image, and both blank and
     * non-numeric values end up as 0.
     */
    protected int rightImageRes = 0;
    protected String rightImageUrl;
    /**
     * "1" shows the right function area and "2" hides it; a blank extra defaults to "2".
     */
    protected String titleShowType = "";
    protected String webUrl = "";
    protected TitleBar titleBar;
    protected int pageState = 0;
    protected String extraData = "";
    protected String extraInfo = "";
    protected String extraText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the parent's setup first, which creates commUtils, packageUtil and the other shared
        // helpers this class relies on.
        super.onCreate(savedInstanceState);
        // Created on the main thread, so its messages are handled on the main thread by
        // handleMessage.
        handler = new Handler(this);
        imageUtil = new ImageStore(this);
        final DeviceUtil pkg = new DeviceUtil(this);
        loadingDialog = new LoadingDialog(this, "信息加载中...", false);
        webView = new BaseWebView(this);
        // Subclasses can adjust the view through this hook before the settings below are applied.
        fixWebView(webView);
        webView.getSettings().setSavePassword
                (false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        String ua = webView.getSettings().getUserAgentString();
        // Appends the app version and platform markers to the default user agent, giving the form
        // "<default>;citytoken/<version>;citytoken/Android", so the page can detect its host.
        webView.getSettings().setUserAgentString(ua + ";citytoken/" + pkg.getVersionName() + ";" + "citytoken" + "/Android");
        // Page scripts reach GetShareDataInterface as window.getShareData.
        webView.addJavascriptInterface(new GetShareDataInterface(), "getShareData");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, every field keeps its initializer value, so webUrl stays empty.
        if (extras != null) {
            try {
                // A blank webUrl extra falls back to a fixed error page address.
                webUrl = StringUtils.isBlank(extras.getString("webUrl")) ? "http://news.portal.example/404" : extras.getString("webUrl");
                title = extras.getString("title");
                rightText = StringUtils.isBlank(extras.getString("rightText")) ? "" : extras.getString("rightText");
                try {
                    // For example, "0" and a blank value both give 0, while "abc" throws and is
                    // caught just below, also giving 0.
                    rightImageRes = StringUtils.isBlank(extras.getString("rightImage")) ? 0 : Integer.parseInt(extras.getString("rightImage"));
                } catch (NumberFormatException e) {
                    rightImageRes = 0;
                }
                rightImageUrl = StringUtils.isBlank(extras.getString("rightImageUrl")) ? "" : extras.getString("rightImageUrl");
                titleShowType = StringUtils.isBlank(extras.getString("titleShowType")) ? "2" : extras.getString("titleShowType");
                Logger.log("fw", "webUrl=" + webUrl + ";rightText=" + rightText + ";rightImage=" + rightImageRes + ";titleShowType=" + titleShowType);
            } catch (Exception e) {
                // Any other failure resets these four fields; rightImageUrl and titleShowType keep
                // whatever was assigned before the failure.
                webUrl = "";
                title = "";
                rightImageRes = 0;
                rightText = "";
            }

        }
        // The bridge must be built after the web view exists; setOperationCallback(this) routes
        // its requests to doOperation, and it is registered under the name baseComponents.
        this.jsManager = new JsBridgeComponent(this, webView);
        this.jsManager.setOperationCallback(this);
        this.webView.registerComponents("baseComponents", this.jsManager);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0x10 is sent by GetShareDataInterface.ClearHistory; the clearing happens here because
        // bridge methods run on a background thread, while WebView calls belong on the main
        // thread.
        if (msg.what == 0x10) {
            Logger.log("fw", "webView.clearHistory()");
            webView.clearHistory();//清除历史记录，以达到不回退的效果
            return false;
        }

        return false;
    }

    /**
     * Returns callBack only when handleJumpRequest returns true, meaning no activity was started.
     * Interface requests, successful jumps and all value requests return null.
     */
    @Override
    public String doOperation(String requestType, List<String> keys, Map<String, String> param, String callBack) {
        //requestType 区分请求操作类型

        if ("interface_request".equals(requestType)) {

        } else if ("jump_request".equals(requestType)) {
            if (handleJumpRequest(param))
                return callBack;
        } else if ("value_request".equals(requestType)) {
            if (handleValueRequest(keys, param, callBack))
                return null;
        }
        return null;
    }

    protected boolean handleValueRequest(List<String> keys, Map<String, String> param, String callBack) {
        // Returns true only for a null or empty map; every valueType, recognized or not, returns
        // false after it is handled.
        if (param == null || param.size() == 0)
            return true;

        String valueTypeValue = param.get("valueType");
        Logger.log("fw", "base_valueTypeValue==>" + valueTypeValue);
        if ("openLoadWait".equals(valueTypeValue)) {
            if (loadingDialog != null)
                loadingDialog.show();
        } else if ("closeLoadWait".equals(valueTypeValue)) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } else if ("popWindow".equals(valueTypeValue)) {
            // The field is updated, but the dialog listener captures final copies, so a later
            // popWindow request that changes the field does not change this dialog's callback.
            callBackMethod = param.get("callBackMethod");
            String popTitle = param.get("popTitle");
            final String popCallBackMethod = callBackMethod;
            final String popCallBack = callBack;
            SweetAlertDialog intentDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            intentDialog.setTitleText("信息提示").setContentText(popTitle)
                    .setConfirmText("确定").showCancelButton(false).showContentText(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    // On confirm, runs script of the form callBackMethod(callBack); for example,
                    // "onOk" and "1" give onOk(1). callBack is inserted unchanged, so a string
                    // argument must already include its quotes.
                    webView.loadJavaScript(popCallBackMethod + "(" + popCallBack + ")");
                }
            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            }).show();
        }
        return false;
    }

    protected boolean handleJumpRequest(Map<String, String> param) {
        // Returns true whenever no activity is started (empty map, blank jumpPage, unknown class,
        // or a class that does not resolve to an activity) and false after startActivity.
        if (param == null || param.size() == 0)
            return true;

        String jumpTypeValue = param.get("jumpType");
        Logger.log("fw", "base_jumpTypeValue==>" + jumpTypeValue);
        // isAuth launches the abssmrz route and processing continues, so a request that also
        // carries jumpPage starts a second screen.
        if ("isAuth".equals(jumpTypeValue)) {
            JumpRouter.doJump(this, "abssmrz", null);
        } else if ("".equals(jumpTypeValue)) {

        }
        String jumpPage = param.get("jumpPage");
        if (StringUtils.isBlank(jumpPage))
            return true;
        String isProvideParams = param.get("isProvideParams");

        Class targetClass = null;
        try {
            // jumpPage must be a fully qualified class name; a class that cannot be loaded ends
            // the request.
            targetClass = Class.forName(jumpPage);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        Intent intent = new Intent(this, targetClass);
        // resolveActivity returns null when no declared activity matches the intent.
        if (getPackageManager().resolveActivity(intent, 0) == null) {// 不是本应用的页面
            return true;
        }
        // Extras are copied only when isProvideParams is exactly "1".
        if ("1".equals(isProvideParams)) {
            String jumpParams = param.get("jumpParams");
            Bundle extras = new Bundle();
            try {
                // Each top-level key of the jumpParams JSON object becomes a string extra, read
                // back by JSONUtils with an empty default.
                JSONObject json = new JSONObject(jumpParams);
                Iterator it = json.keys();
                String next = "";
                while (it.hasNext()) {
                    next = it.next() + "";
                    Logger.log("fw", "key==>" + next);
                    extras.putString(next, JSONUtils.getString(jumpParams, next, ""));
                }

            } catch (Exception e) {
                // If jumpParams is malformed or null, the error is only printed; keys added before
                // the failure stay in the bundle, and the activity still starts.
                e.printStackTrace();
            }
            intent.putExtras(extras);
        }
        startActivity(intent);
        return false;
    }

    /**
     * Only methods annotated with JavascriptInterface can be reached from page scripts through
     * this object.
     */
    protected class GetShareDataInterface {
        /**
         * 提供给h5调用的
         */
        @JavascriptInterface
        public void ClearHistory(String msg) {
            // Posts to the main-thread handler instead of calling clearHistory directly, because
            // this method runs on the WebView's bridge thread; the msg argument is not read.
            Message msgo = new Message();
            msgo.what = 0x10;
            handler.sendMessage(msgo);
        }
    }

    protected boolean isNetworkAvailable() {
        // commUtils is created in BaseCityActivity.onCreate, so this method must be called after
        // onCreate.
        if (!commUtils.isNetworkAvailable())

            return false;
        return true;
    }

    protected void setupRightButtons(TitleBar bar, View.OnClickListener clickLister) {
        // Only types "1" and "2" change visibility; any other value leaves the bar untouched.
        if ("1".equals(titleShowType)) {
            bar.setRightFunctionLayoutVisibility(View.VISIBLE);
            if (rightImageRes != 0) {
                bar.setRightImage1(rightImageRes);
                bar.setRightImage1ClickListener(clickLister);
            }
            if (!StringUtils.isBlank(rightImageUrl)) {
                // Loads asynchronously into the same image view as rightImageRes, so when both are
                // given, the URL image replaces the resource image.
                mImageLoader.displayImage(rightImageUrl, bar.getmRightImage1(), mOption);
                bar.setRightImage1ClickListener(clickLister);
            }
            if (!StringUtils.isBlank(rightText)) {
                bar.setRightText(rightText);
                bar.setRightTextClickListener(clickLister);
            }
        } else if ("2".equals(titleShowType)) {
            bar.setRightFunctionLayoutVisibility(View.GONE);
        }
    }
    /**
     * Uses the same back logic as dispatchKeyEvent without the popup check, for callers that
     * handle back themselves.
     */
    protected void handleBackPress() {
        if (webView.canGoBack()) {
            Logger.log("fw", "有历史记录");
            // evaluateJavascript is available from API 19 and returns doBack's result
            // JSON-encoded, so a function that returns nothing, or does not exist, yields "null".
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                Logger.log("fw", "4.4.4版本以上");
                webView.evaluateJavascript("doBack()", new ValueCallback() {

                    @Override
                    public void onReceiveValue(Object value) {
                        onJsBackResult((String) value);
                    }

                    public void onJsBackResult(String value) {
                        Logger.log("fw", "调用js返回值:" + value);
                        // Steps back only on a blank or "null" result; any returned value, such as
                        // "true", means the page handled back itself and the view stays.
                        if (StringUtils.isBlank(value) || "null".equals(value)) {
                            webView.goBack();
                        }

                    }
                });
            } else {
                Logger.log("fw", "4.4.4版本以下");
                // Below API 19 the result cannot be read, so the view steps back every time after
                // doBack fires.
                webView.loadJavaScript("doBack()");
                webView.goBack();
            }
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of the back key is handled here; key-ups, repeats and other
        // keys go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.dismiss();
                // The down event is not passed to super, so the default back handling does not see
                // it.
                return false;
            }
            if (webView.canGoBack()) {
                Logger.log("fw", "有历史记录");
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    Logger.log("fw", "4.4.4版本以上");
                    webView.evaluateJavascript("doBack()", new ValueCallback() {

                        @Override
                        public void onReceiveValue(Object value) {
                            onJsBackResult((String) value);
                        }

                        public void onJsBackResult(String value) {
                            Logger.log("fw", "调用js返回值:" + value);
                            if (StringUtils.isBlank(value) || "null".equals(value)) {
                                webView.goBack();
                            }

                        }
                    });
                } else {
                    Logger.log("fw", "4.4.4版本以下");
                    webView.loadJavaScript("doBack()");
                    webView.goBack();
                }
                return false;
            } else {
                Logger.log("fw", "没有历史记录");
                setResult(RESULT_OK);
                finish();
            }

        }
        // Other keys, and the no-history back case after finish, continue to the default dispatch.
        return super.dispatchKeyEvent(event);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before destroy, and the jsManager field is cleared
            // afterward.
            webView.removeAllViews();
            webView.destroy();
        }
        if (jsManager != null) {
            jsManager = null;
        }
    }
}
