/*
 * Hosts a web page in a container and serves its city card requests: photographing or picking
 * certificate material and uploading it, submitting a card application, Alipay authorization, and
 * recharge payment through Alipay, WeChat or UnionPay. Page requests arrive through the
 * valueRequest and jumpRequest overrides and through doOperation. Most results travel as Message
 * objects through mHandler into handleMessage, which answers the page by calling the JavaScript
 * function held in jsMethod. Alipay auth and pay run on new threads and post their raw results
 * back as messages 35 and 36. The fields jsMethod, requestId, appOrderNo and materialBase64 are
 * shared across these steps, so each callback reads whatever the latest page request left in them.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.base.ValueHolder;
import com.pelrinex.citytoken.entity.AuthResultEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.pelrinex.citytoken.entity.PayOrderInfo;
import com.pelrinex.citytoken.entity.PayResult;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.Base64Codec;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DelayedTask;
import com.pelrinex.citytoken.util.HttpUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.MessageUtil;
import com.pelrinex.citytoken.util.RequestManager2;
import com.pelrinex.citytoken.util.RsaSigner;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 一卡通业务抽象,本Activity用于一卡通相关业务的办理入口
 */
public class AbsCityCardActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener, RequestManager2.JsOperationListener {
    /**
     * Alias for Activity.RESULT_OK; onActivityResult handles a request code only when the result
     * code equals this value and otherwise passes straight to super.
     */
    public static final int RESULT_SUCCESS = Activity.RESULT_OK;
    public static final int UNION_PAY_PLUGIN_UPGRADE = 2;
    /**
     * Request code under which onActivityResult reads a pay_result extra of success, fail or
     * cancel from the returned Intent.
     */
    private static final int PAY_REQUEST_CODE = 10;
    /**
     * Views bound by the ViewInject annotation from the layout set in onCreate; the page load
     * callbacks switch visibility among webContainer, loadingLayout and progressLayout so that
     * exactly one of page, loading view or page-plus-progress shows.
     */
    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webContainer;
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;
    /**
     * Both click-bound views name onClick as their listener method, so their taps land in this
     * activity's onClick.
     */
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backButton;
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightFunctionText;
    /**
     * Mode string handed unchanged to startUnionPay for pay type 3.
     */
    private final String unionPayMode = "00";
    protected TitleBar titleBar;
    /**
     * Base64 of the latest camera or gallery image; onActivityResult sets it before posting
     * message 18, uploadMaterial sends it, and case 19 echoes it back to the page. It is cleared
     * when no network is available.
     */
    private String materialBase64 = "";
    /**
     * Random UUID made once in onCreate; each material upload sends it, and it heads the result
     * text passed to the page in cases 17 and 19, so all uploads from one screen share it.
     */
    private String requestId = "";
    /**
     * Order number of the current recharge, set from the page params or from the SDK pay params;
     * it is appended to the notification page URL after a successful payment by any provider.
     */
    private String appOrderNo = "";
    private String appId = "";
    /**
     * Pay endpoint; startSdkPay passes it through AppConstants.url before posting the signed
     * request.
     */
    private String payUrl = "https://pay.example/pay-rest/pay/appPay";
    private String signKey = "";
    /**
     * Raw body of the last pay endpoint response, written in the background step of startSdkPay
     * and read in its completion step.
     */
    private String payResponse = "";
    /**
     * Certificate details from the last uploadPicPanel request; submitCardApply and the permission
     * callback read it, so that request has to come first or they would hit a null entity.
     */
    private OneCardCertificatesEntity certificatesEntity;
    /**
     * WeChat API handle created and registered in onCreate; later used to check that the app is
     * usable and to send the PayReq.
     */
    private IWXAPI wxApi;
    private String wxAppId = "";
    /**
     * Created in startSdkPay's background step; only its pay type is read afterwards, choosing
     * Alipay for 1, WeChat for 2 and UnionPay for 3.
     */
    private PayOrderInfo payOrderInfo;
    /**
     * Receives the WeChat pay result broadcast; registered in onCreate and unregistered in
     * onDestroy.
     */
    private PayResultReceiver payResultReceiver;
    /**
     * Both are read from page_params in onCreate; when abilityId is not empty they are passed
     * together to bindAbility on the request helper.
     */
    String abilityId = "";
    String customRedirectUrl = "";

    /**
     * Builds the screen in a fixed order: layout, title bar, listener registration, web view
     * callbacks, then adding the web view to its container before per-screen state such as
     * requestId, the WeChat API and the pay receiver is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        // Registers this activity as the JsOperationListener so request helper results reach
        // doOperation.
        mserRequestUtil.setListener(this);
        initTitleBar();
        if (!StringUtils.isBlank(mTitle)) {
            titleBar.setTitle(mTitle);
        }
        // These callbacks drive the three-state display and the title; verifyInfo decides whether
        // the page may show at all.
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs containing the openvc scheme marker are routed to native screens,
                // using JumpRouter's answer as the override result; every other URL loads in the
                // web view.
                if (url.contains("citytoken://openvc?vcname=")) {
                    return JumpRouter.handleNewsDetailExternalUrl(AbsCityCardActivity.this, url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                // Clears any error code left from an earlier load so onPageFinished judges only
                // this one.
                webErrorCode = 0;
                // When verifyInfo fails the loading layout replaces the page; otherwise the page
                // shows with the progress layout over it until onPageFinished hides it.
                if (!verifyInfo()) {
                    webContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    webContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // A title passed in through mTitle always wins; only when it is blank does the
                // page title fill the bar, here and in onReceivedTitle.
                if (StringUtils.isBlank(mTitle)) {
                    String title = view.getTitle();
                    titleBar.setTitle(title);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The back image appears only while the web view has history to go back to.
                if (webView.canGoBack()) {
                    titleBar.setLeftImage1Visibility(View.VISIBLE);
                } else {
                    titleBar.setLeftImage1Visibility(View.GONE);
                }
                if (!verifyInfo()) {
                    webContainer.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    // A host lookup error recorded by onReceivedError during this load keeps the
                    // page hidden behind the loading layout; any other error code still shows the
                    // page.
                    if (webErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        webContainer.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        webContainer.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }
                }
                // Re-applies the title functions after every finished load.
                initTitleBar();
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // Stores the code for onPageFinished to check; returning false keeps the default
                // error handling.
                webErrorCode = errorCode;
                return false;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                if (StringUtils.isBlank(mTitle)) {
                    titleBar.setTitle(title);
                }
            }

            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                return false;
            }
        });
        // The web view must sit in the container before any load; case 4 of handleMessage later
        // removes and re-adds it around loadUrl.
        webContainer.addView(webView);
        // Made once per activity instance, so every upload from this screen carries the same id.
        requestId = UUID.randomUUID().toString();
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(wxAppId);
        app.setCurrentActivity(this.getLocalClassName());
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.infomanager.weixinpay");
        // Listens for the weixinpay action handled by PayResultReceiver; the not-exported flag
        // limits delivery to broadcasts from within the app.
        registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        abilityId = JSONUtils.getString(page_params, "abilityId", "");
        customRedirectUrl = JSONUtils.getString(page_params, "customRedirectUrl", "");
        if (!abilityId.equals("")) {
            Logger.log("customRedirectUrl" + customRedirectUrl);
            mserRequestUtil.bindAbility(abilityId, customRedirectUrl);
        }

        // Posts a ValueHolder carrying an empty value on the default EventBus for any subscribers.
        EventBus.getDefault().post(new ValueHolder(""));

    }

    /**
     * Called with request helper results; it only wraps the result in a Message whose what is the
     * operation code and posts it to mHandler, so handleMessage does the work on the handler's
     * thread. For example, operation 4 carries the URL that case 4 loads. It always returns null.
     */
    @Override
    public String doOperation(ApiResult apiResult, String jsMethod, int operate) {
        Message msg = new Message();
        msg.what = operate;
        msg.obj = apiResult;
        mHandler.sendMessage(msg);
        return null;
    }

    /**
     * Posts the page's pay params, with the user's name and telephone added and the whole signed
     * with RSA, to the pay endpoint, then starts the provider chosen by payType. onRun does the
     * network work and sets payOrderInfo, appOrderNo and payResponse; onComplete and onError read
     * them. The page is called back with true when the result code is not 1000, when the request
     * fails, or when WeChat is unusable. The method always returns null.
     */
    private String startSdkPay(final String params) throws Exception {
        if (smartXYProgressDialog != null)
            smartXYProgressDialog.show();
        DelayedTask.start(new DelayedTask.Callback() {

            @Override
            public void onRun() throws Exception {
                String url = AppConstants.url(payUrl);
                payOrderInfo = new PayOrderInfo();
                // params must be a JSON object string; otherwise the constructor throws inside
                // onRun.
                JSONObject appPayInfo = new JSONObject(params);
                appPayInfo.put("userName", app.getUserName());
                appPayInfo.put("telephone", app.getTelephone());
                payOrderInfo.setPayType(JSONUtils.getString(appPayInfo, "payType", ""));
                appOrderNo = JSONUtils.getString(appPayInfo, "appOrderNo", "");
                Logger.log("", "tmp===>" + appPayInfo.toString());
                // The signed text and the sent params are both taken from the same unchanged
                // object, so the signature matches what the server receives.
                String sign = RsaSigner.sign(appPayInfo.toString(), signKey);
                Map<String, String> values = new HashMap<>();
                values.put("appId", appId);
                values.put("params", appPayInfo.toString());
                values.put("sign", sign);
                payResponse = HttpUtil.postRaw(url, values);
            }

            @Override
            public void onComplete() {
                if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                    smartXYProgressDialog.dismiss();
                }
                Logger.log("", "paySdkStr1===>" + payResponse);
                // A missing order info or blank response ends here without calling the page back;
                // the progress dialog is already dismissed above.
                if (payOrderInfo == null) {
                    return;
                }
                if (StringUtils.isBlank(payResponse)) {
                    return;
                }
                String result = JSONUtils.getString(payResponse, "result", "");
                String resultCode = JSONUtils.getString(payResponse, "resultCode", "");
                String resultMsg = JSONUtils.getString(payResponse, "resultMsg", "");
                // Only resultCode 1000 counts as success; for example resultCode 2001 shows
                // resultMsg as a toast and calls the page with true.
                if (!"1000".equals(resultCode)) {
                    BaseToast.showToastNotRepeat(AbsCityCardActivity.this, resultMsg, 2000);
                    webView.loadJavaScript(jsMethod + "(true)");
                    return;
                }
                // result carries the provider payload: an order string passed to PayTask for type
                // 1, a JSON of PayReq fields for type 2, and the transaction number for type 3.
                // Any other pay type does nothing further.
                if ("1".equals(payOrderInfo.getPayType())) {
                    startAlipayPay(result);
                } else if ("2".equals(payOrderInfo.getPayType())) {
                    if (isWeChatAvailable()) {
                        startWeChatPay(result);
                    } else {
                        MessageUtil.showLongToast(AbsCityCardActivity.this, "");
                        if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                            smartXYProgressDialog.dismiss();
                        }
                        webView.loadJavaScript(jsMethod + "(true)");
                    }
                } else if ("3".equals(payOrderInfo.getPayType())) {
                    startUnionPay(AbsCityCardActivity.this, result, unionPayMode);
                }
            }

            @Override
            public void onError(Exception e) {
                // Any failure in the background step dismisses the dialog and releases the page
                // with true, as the failure paths of onComplete do.
                if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                    smartXYProgressDialog.dismiss();
                }
                Logger.log("", "paySdkStr2===>" + e.getMessage());
                webView.loadJavaScript(jsMethod + "(true)");
            }
        });
        return null;
    }

    /**
     * Builds the card application from certificatesEntity and the logged-in user, serializes the
     * fields with Gson inside a RequestData, and sends it with handler code 17 plus jsMethod. The
     * reply lands in case 17 of handleMessage, which reads the callback name back from the message
     * data. certificatesEntity must be set by an earlier uploadPicPanel request.
     */
    private void submitCardApply(String jsMethod) {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("contentCode", certificatesEntity.getContentCode());
        valueMap.put("userId", app.getLoginUserId());
        valueMap.put("cardType", "1");
        valueMap.put("applysource", "2");
        valueMap.put("servicename", certificatesEntity.getContentName());
        valueMap.put("type", certificatesEntity.getCode());
        // The field map is turned into a list of maps by CommonUtils.toSingleEntryMaps before
        // being serialized as the request payload.
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(valueMap);
        Map<String, String> params = new HashMap<>();
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(list));
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(AbsCityCardActivity.this, "", params, mHandler, 17, AppConstants.MODE_ONE, true, "", jsMethod).send();
    }

    /**
     * Sends requestId and the current materialBase64 with handler code 19; it must run after
     * materialBase64 is set, which onActivityResult does just before posting message 18.
     */
    private void uploadMaterial(String jsMethod) {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("", requestId);
        valueMap.put("materialBase64", materialBase64);
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(valueMap);
        Map<String, String> params = new HashMap<>();
        RequestData requestData = CommonUtils.createRequestWithNewId("", new Gson().toJson(list));
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(AbsCityCardActivity.this, "", params, mHandler, 19, AppConstants.MODE_ONE, true, "", jsMethod).send();
    }

    /**
     * JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
     * control characters; cutting the first and last characters leaves text that fits inside an
     * existing string literal. Example: a"b is quoted as "a\"b" and returned as a\"b.
     */
    private static String escapeJsString(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Runs after the base class handler and dispatches on msg.what: codes arrive from doOperation,
     * from ServerRequest replies (17 and 19), and from posts inside this class (18, 34, 35, 36).
     * It always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.log("handleMessage=" + msg.what);
        switch (msg.what) {
            // Success with data loads the returned URL; any other reply loads a fixed 404 page and
            // makes the hidden title bar visible.
            case 4:
                ApiResult apiResult = (ApiResult) msg.obj;
                if ("0000".equals(apiResult.getResultCode()) && !StringUtils.isBlank(apiResult.getResultData())) {
                    webUrl = apiResult.getResultData().toString();
                } else {
                    webUrl = "http://news.example/404";
                    titleBar.setVisibility(View.VISIBLE);
                }
                // The web view is detached and re-attached around the load so the container holds
                // it exactly once.
                webContainer.removeAllViews();
                webView.loadUrl(webUrl);
                webContainer.addView(webView);
                break;

            case 17: {
                ApiResult submitApiResult = (ApiResult) msg.obj;
                Bundle data = msg.getData();
                // The callback name comes from the message data rather than the jsMethod field, so
                // it belongs to the request that produced this reply.
                String jsMethod = data.getString("jsMethod");
                if ("0000".equals(submitApiResult.getResultCode())) {
                    String resultData = submitApiResult.getResultData().toString();
                    String flag = JSONUtils.getString(resultData, "flag", "");
                    String image = JSONUtils.getString(resultData, "image", "");
                    String zzKey = JSONUtils.getString(resultData, "zzKey", "");
                    // Builds the tail of a JSON object after the leading requestId; requestId, a
                    // UUID string, is not escaped while the server fields are. Example: requestId
                    // r1, flag 1, image x, zzKey k gives r1","flag":"1","image":"x","zzKey":"k"}.
                    String resultParam = requestId + "\",\"flag\":\"" + escapeJsString(flag) + "\",\"image\":\"" + escapeJsString(image) + "\",\"zzKey\":\"" + escapeJsString(zzKey) + "\"}";
                    resultParam = "" + resultParam;
                    webView.loadJavaScript(jsMethod + "(" + resultParam + ")");
                } else {
                    webView.loadJavaScript(jsMethod + "");
                    BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "", 2000);
                }
                break;
            }

            // Posted by onActivityResult once materialBase64 holds the image; the upload uses the
            // jsMethod field, which the uploadPicPanel request set.
            case 18:
                uploadMaterial(jsMethod);
                break;

            // Reply to the material upload; success hands the image and the server's stored name
            // back to the page, and failure shows an upload-failed toast.
            case 19: {
                ApiResult uploadMaterialResult = (ApiResult) msg.obj;
                Bundle jsParams = msg.getData();
                String jsMethod = jsParams.getString("jsMethod");
                if ("0000".equals(uploadMaterialResult.getResultCode())) {
                    String resultData = uploadMaterialResult.getResultData().toString();
                    String name = JSONUtils.getString(resultData, "name", "");
                    // The attachment name is the current time in epoch milliseconds plus .png; at
                    // 1234567 ms it is 1234567.png.
                    String attaname = new Date().getTime() + ".png";
                    // Same tail format as case 17, echoing the escaped Base64 image and the
                    // server's name as attapath.
                    String resultParam = requestId + "\",\"imgBase64\":\"" + escapeJsString(materialBase64) + "\",\"attapath\":\"" + escapeJsString(name) + "\",\"attaname\":\"" + attaname + "\"}";
                    resultParam = "" + resultParam;
                    webView.loadJavaScript(jsMethod + "(" + resultParam + ")");
                } else {
                    webView.loadJavaScript(jsMethod + "");
                    BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "材料上传失败...", 2000);
                }
                break;
            }

            // Alipay auth is started through the handler after a page request sets jsMethod in
            // valueRequest.
            case 34:
                startAlipayAuth();
                break;

            case 35:
                // Parses the raw string returned by AuthTask; on success the auth code is
                // JSON-quoted so the page receives a string literal, for example abc arrives as
                // "abc". Status 4000 shows that the Alipay app is not installed, and every other
                // outcome shows a short toast.
                AuthResultEntity authResult = new AuthResultEntity((String) msg.obj);
                authResult.getResult();
                String resultStatus = authResult.getResultStatus();
                // resultStatus 为“9000”且result_code 为“200”表示授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // 传递auth_code
                    webView.loadJavaScript(jsMethod + "(" + JSONObject.quote(authResult.getAuthCode()) + ")");
                } else if (resultStatus.equals("4000")) {
                    Toast.makeText(AbsCityCardActivity.this, "支付宝应用未安装", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(AbsCityCardActivity.this, "", Toast.LENGTH_SHORT).show();
                }
                break;

            // The page callback receives true before the status is checked, whatever the outcome;
            // then status 9000 loads the order's notification page, and 8000 or 6004 show a toast
            // that the result is being confirmed.
            case 36:
                PayResult payResult = new PayResult((String) msg.obj);
                webView.loadJavaScript(jsMethod + "(true)");
                String payResultStatus = payResult.getResultStatus();
                if (TextUtils.equals(payResultStatus, "9000")) {
                    // With appOrderNo A1 this loads the notification page whose URL ends in
                    // appOrderNo=A1, after the base part is mapped by AppConstants.url.
                    webView.loadUrl(AppConstants.url("https://pay.example/pay-rest/cityCard/notification.html?appOrderNo=") + appOrderNo);
                } else {
                    if (TextUtils.equals(payResultStatus, "8000") || TextUtils.equals(payResultStatus, "6004")) {
                        Toast.makeText(AbsCityCardActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(AbsCityCardActivity.this, "", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * The back view runs backEvent; the right function view or image opens a new instance of this
     * activity on the card list page with titleShowType 2, leaving this one on the stack.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_tv) {
            backEvent();
        } else if (id == R.id.right_function_image_1 || id == R.id.right_function_text_1) {
            Intent intent = new Intent(this, AbsCityCardActivity.class);
            Bundle b = new Bundle();
            b.putString("webUrl", "http://news.example/topic/card/#/common/showCardList");
            b.putString("title", "");
            b.putString("titleShowType", "2");
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    /**
     * Request 1234 is the camera permission request from valueRequest; on grant the photo popup
     * opens using the cache flag of the pending certificate, and a denial or empty result does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoPopup(certificatesEntity.getHasCache());
            }
        }
    }

    /**
     * Handles page value requests after the base class, choosing a branch by valueType; each
     * branch stores callBackMethod in jsMethod for later replies. It returns true only for a null
     * or empty map and false otherwise.
     */
    @Override
    protected boolean valueRequest(List<String> requestData, Map<String, String> valueMap, String cname) {
        super.valueRequest(requestData, valueMap, cname);
        //非法请求
        if (valueMap == null || valueMap.size() == 0) {
            return true;
        }
        String valueType = valueMap.get("valueType");
        Logger.log("", "Child_valueTypeValue==>" + valueType);
        if ("uploadPicPanel".equals(valueType)) {
            String popData = valueMap.get("popData");
            jsMethod = valueMap.get("callBackMethod");
            // A new entity replaces any earlier one on every uploadPicPanel request;
            // submitCardApply later sends its fields.
            certificatesEntity = new OneCardCertificatesEntity();
            certificatesEntity.setContentName(JSONUtils.getString(popData, "servicename", ""));
            certificatesEntity.setCode(JSONUtils.getString(popData, "type", ""));
            certificatesEntity.setHasCache(JSONUtils.getString(popData, "", ""));
            certificatesEntity.setContentCode(JSONUtils.getString(popData, "contentCode", ""));
            // Camera permission gates the popup; without it the system dialog appears and
            // onRequestPermissionsResult opens the popup on grant.
            if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                showPhotoPopup(certificatesEntity.getHasCache());
            } else {
                ActivityCompat.requestPermissions(AbsCityCardActivity.this, new String[]{Manifest.permission.CAMERA}, 1234);
            }
        } else if ("".equals(valueType)) {
            jsMethod = valueMap.get("callBackMethod");
            Message msg = new Message();
            msg.what = 34;
            mHandler.sendMessage(msg);
        } else if ("cityCardRecharge".equals(valueType)) {
            // Recharge path with a ready order string: it is Base64-decoded, turned into text with
            // the platform default charset and handed to startAlipayPay, whose result returns as
            // message 36.
            jsMethod = valueMap.get("callBackMethod");
            String params = valueMap.get("params");
            Logger.log("", "tmp===>" + params);
            String alipayStr = JSONUtils.getString(params, "alipayStr", "");
            appOrderNo = JSONUtils.getString(params, "appOrderNum", "");
            byte[] result = Base64Codec.decode(alipayStr);
            String params_alipay = new String(result);
            Logger.log("", "params===>" + params_alipay);
            startAlipayPay(params_alipay);
        } else if ("cityCardRechargeSDK".equals(valueType)) {
            jsMethod = valueMap.get("callBackMethod");
            String params = valueMap.get("params");
            try {
                startSdkPay(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Handles page jump requests after the base class, choosing a branch by jumpType; it returns
     * true only for a null or empty map.
     */
    @Override
    protected boolean jumpRequest(Map<String, String> requestData) {
        super.jumpRequest(requestData);
        //非法请求
        if (requestData == null || requestData.size() == 0) {
            return true;
        }
        String jumpType = requestData.get("jumpType");
        Logger.log("", "Child_jumpTypeValue==>" + jumpType);
        // Opens a new instance of this activity on the wallet page, leaving this screen in place.
        if ("jumpCityCardWallet".equals(jumpType)) {
            Intent intent = new Intent(this, AbsCityCardActivity.class);
            Bundle b = new Bundle();
            b.putString("webUrl", "http://portal.example/csl-activity/index");
            b.putString("titleShowType", "");
            b.putString("rightText", "");
            intent.putExtras(b);
            startActivity(intent);
        } else if ("popMainView".equals(jumpType)) {
            finish();
        } else if ("jumpCityCardPay".equals(jumpType)) {
            // params is a JSON string whose webUrl field becomes the page loaded by the scan
            // screen.
            String params = requestData.get("params");
            String webUrl = JSONUtils.getString(params, "webUrl", "");

            // 扫码
            Intent intent = new Intent(this, AbsCityCardQRCodeActivity.class);
            Bundle b = new Bundle();
            b.putString("webUrl", webUrl);
            b.putString("titleShowType", "1");
            b.putString("rightText", "");
            intent.putExtras(b);
            startActivity(intent);
            // This screen finishes after launching the scan screen, so going back from it does not
            // return here.
            finish();
        }
        return false;
    }

    /**
     * Creates the popup lazily and chooses which items show from hasCache: 0 shows items 1 and 2,
     * 2 shows only item 3, and 1 shows all three. Any other value keeps the visibility left from
     * the previous call.
     */
    private void showPhotoPopup(String hasCache) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new AbsCityCardActivity.PhotoClickListener(), 0, "");
        }
        if ("0".equals(hasCache)) {
            selectPhotoPopupWindow.setItemVisibility("1", View.VISIBLE);
            selectPhotoPopupWindow.setItemVisibility("2", View.VISIBLE);
            selectPhotoPopupWindow.setItemVisibility("3", View.GONE);
        } else if ("2".equals(hasCache)) {
            selectPhotoPopupWindow.setItemVisibility("3", View.VISIBLE);
            selectPhotoPopupWindow.setItemVisibility("1", View.GONE);
            selectPhotoPopupWindow.setItemVisibility("2", View.GONE);
        } else if ("1".equals(hasCache)) {
            selectPhotoPopupWindow.setItemVisibility("1", View.VISIBLE);
            selectPhotoPopupWindow.setItemVisibility("2", View.VISIBLE);
            selectPhotoPopupWindow.setItemVisibility("3", View.VISIBLE);
        }
        if (!selectPhotoPopupWindow.isShowing()) {
            // A freshly inflated layout serves only as the anchor view for showAtLocation at the
            // bottom of the screen.
            View parentView = LayoutInflater.from(AbsCityCardActivity.this).inflate(R.layout.activity_work_ver1_abs, null);
            selectPhotoPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Dismisses the popup, requires mounted external storage, makes sure the fixed file zj.jpg
     * exists under CAMERA_IMAGE_SAVE_PATH, then launches the camera to write there with request
     * code 1.
     */
    private void openCamera(Intent intent) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new AbsCityCardActivity.PhotoClickListener(), 0, "");
        }
        selectPhotoPopupWindow.dismiss();

        // 判断存储卡是否可以用，可用进行存储
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "", 2000);
            return;
        }
        // The same path serves every shot, so each photo overwrites the last; case 1 of
        // onActivityResult reads it back from tmpPicPath.
        tmpPicPath = CAMERA_IMAGE_SAVE_PATH + "zj.jpg";
        boolean isOk = CommonUtils.createFileIfAbsent(tmpPicPath);
        if (!isOk) {
            // Clearing the path on failure leaves no stale file path for a later result to decode.
            tmpPicPath = "";
            BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "拍照上传出错", 2000);
            return;
        }
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 a plain file URI given to another app throws, so a FileProvider content URI
        // with read permission is passed instead; older versions use the file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFromCapture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus .fileProvider and has to match the provider
            // declared for this app.
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(tmpPicPath));
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));
        }
        startActivityForResult(intentFromCapture, 1);
    }

    private void openGallery(Intent intent) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new AbsCityCardActivity.PhotoClickListener(), 0, "");
        }
        selectPhotoPopupWindow.dismiss();

        // 判断存储卡是否可以用，可用进行存储
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "", 2000);
            return;
        }
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
        intentFromGallery.setType("image/*");
        startActivityForResult(intentFromGallery, 3);
    }

    /**
     * The extend item skips picking a picture and submits the card application directly, so
     * certificatesEntity must already be set.
     */
    private void onExtendSelected() {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new AbsCityCardActivity.PhotoClickListener(), 0, "");
        }
        selectPhotoPopupWindow.dismiss();
        submitCardApply(jsMethod);
    }

    /**
     * Only OK results are handled: 1 is the camera, 3 the gallery and PAY_REQUEST_CODE a pay
     * result; super always runs afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 成功
        if (RESULT_SUCCESS == resultCode) {
            switch (requestCode) {
                //拍照
                case 1: {
                    Logger.log("", "tmpPicPath==>" + tmpPicPath);
                    // A null bitmap means the camera left no usable image; that shows the error
                    // toast and ends this case.
                    Bitmap cameraBitmap = imageUtil.decodeSampledBitmap(tmpPicPath);
                    if (cameraBitmap == null) {
                        BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "拍照上传出错", 2000);
                        break;
                    }
                    tmpPicId = UUID.randomUUID().toString();
                    // The upload goes through message 18 on the handler; with no network the
                    // stored Base64 is cleared and nothing is sent.
                    if (commUtils.isNetworkAvailable()) {
                        materialBase64 = ImageStore.bitmapToBase64(cameraBitmap);
                        Message msg = new Message();
                        msg.what = 18;
                        mHandler.sendMessage(msg);
                    } else {
                        materialBase64 = "";
                        BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "", 2000);
                    }
                    break;
                }

                //打开相册
                case 3: {
                    // The picked image's path is resolved from the returned Intent; a null bitmap
                    // asks the user to choose an image, otherwise the flow matches the camera
                    // case.
                    String fromGalleryPicPath = ImageStore.getPathFromIntent(AbsCityCardActivity.this, data);
                    Logger.log("", "picturePath = " + fromGalleryPicPath);
                    Bitmap galleryBitmap = imageUtil.decodeSampledBitmap(fromGalleryPicPath);
                    if (galleryBitmap == null) {
                        BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "请选择图片上传~", 2000);
                    } else {
                        tmpPicId = UUID.randomUUID().toString();
                        if (commUtils.isNetworkAvailable()) {
                            materialBase64 = ImageStore.bitmapToBase64(galleryBitmap);
                            Message msg = new Message();
                            msg.what = 18;
                            mHandler.sendMessage(msg);
                        } else {
                            materialBase64 = "";
                            BaseToast.showToastNotRepeat(AbsCityCardActivity.this, "", 2000);
                        }
                    }
                    break;
                }
                // Reads pay_result from the extras; success loads the order's notification page,
                // while fail or cancel call the page with true. The toast shows whatever note ends
                // up holding.
                case PAY_REQUEST_CODE:
                    if (data == null) {
                        return;
                    }
                    String payResult = data.getExtras().getString("pay_result");
                    String note = "";
                    if (payResult.equalsIgnoreCase("success")) {
                        note = "";
                        webView.loadUrl(AppConstants.url("https://pay.example/pay-rest/cityCard/notification.html?appOrderNo=") + appOrderNo);
                    } else if (payResult.equalsIgnoreCase("fail")) {
                        note = "";
                        webView.loadJavaScript(jsMethod + "(true)");
                    } else if (payResult.equalsIgnoreCase("cancel")) {
                        note = "";
                        webView.loadJavaScript(jsMethod + "(true)");
                    }
                    Toast.makeText(this, note, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the auth string, signs it, URL-encodes the signature in UTF-8 and appends it together
     * with the sign type. AuthTask.auth blocks, so it runs on a new thread and its raw result
     * comes back to the handler as message 35.
     */
    private void startAlipayAuth() {
        final String authInfo = buildAuthInfo();
        String rsa_sign = signAuthInfo(authInfo);
        try {
            rsa_sign = URLEncoder.encode(rsa_sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The final string reads as the auth fields, then &sign="<encoded signature>", then
        // &sign_type="RSA".
        final String finalAuthInfo = authInfo + "&sign=\"" + rsa_sign + "\"&" + getSignType();
        Logger.log("authInfo=" + finalAuthInfo);
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(AbsCityCardActivity.this);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(finalAuthInfo, true);

                Message msg = new Message();
                msg.what = 35;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * build the authInfo for request
     */
    public String buildAuthInfo() {
        getCurrentTime();

        String authInfo = "apiname=\"com.alipay.account.auth\"" + "&app_id=\"" + "" + "\"";
        authInfo += "&app_name=\"mc\"";
        authInfo += "&auth_type=\"AUTHACCOUNT\"";
        authInfo += "&biz_type=\"openservice\"";
        authInfo += "&pid=\"YOUR_ALIPAY_PID\"";
        authInfo += "&product_id=\"WAP_FAST_LOGIN\"";
        authInfo += "";
        authInfo += "";
        authInfo += "&sign_date=\"" + getCurrentTime() + "\"";
        return authInfo;
    }

    /**
     * @return the sign_type parameter
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 使用 RSA 对 authInfo 签名
     *
     * @param authInfo
     * @return
     */
    public String signAuthInfo(String authInfo) {
        return RsaSigner.sign(authInfo,
                "");
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in the default locale and time zone; a new
     * formatter is made per call, so none is shared between threads.
     */
    public String getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return df.format(date);
    }

    //支付宝支付业务
    private void startAlipayPay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends; the raw result string reaches
        // handleMessage as message 36.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(AbsCityCardActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = 36;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * WeChat must be both installed and supporting the API; otherwise startSdkPay shows a toast
     * and calls the page with true.
     */
    private boolean isWeChatAvailable() {
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    /**
     * Parses the pay endpoint's result as JSON and fills a PayReq sent to WeChat, whose outcome
     * later arrives as the weixinpay broadcast. The progress dialog is dismissed on every path,
     * including parse errors.
     */
    private void startWeChatPay(String payResponse) {
        try {
            JSONObject json = new JSONObject(payResponse);
            // A retcode key marks an error reply, and its retmsg is shown instead of sending a
            // request; missing keys throw and show the exception message.
            if (!json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                wxApi.sendReq(req);
            } else {
                Toast.makeText(this, "" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
            smartXYProgressDialog.dismiss();
        }
    }

    /**
     * startPay returns at once; the code treats a return of 2 or -1 as the UnionPay plugin being
     * absent and offers to install it. The negative button carries the install action and the
     * positive one cancels, and both call the page with true.
     */
    public void startUnionPay(Activity act, String tn, String mode) {
        int ret = com.unionpay.UPPayAssistEx.startPay(this, null, null, tn, mode);
        if (ret == 2 || ret == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setNegativeButton("安装", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    com.unionpay.UPPayAssistEx.installUPPayPlugin(AbsCityCardActivity.this);
                    dialog.dismiss();
                    webView.loadJavaScript(jsMethod + "(true)");
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    webView.loadJavaScript(jsMethod + "(true)");
                }
            });
            builder.create().show();
        }

    }

    /**
     * Routes popup item clicks to the camera, the gallery or the extend action; its intent field
     * stays null and is only passed along.
     */
    private class PhotoClickListener implements View.OnClickListener {
        Intent intent = null;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.take_photo) {
                openCamera(intent);

            } else if (id == R.id.select_photo) {
                openGallery(intent);

            } else if (id == R.id.rl_extend) {
                onExtendSelected();
            }
        }
    }

    /**
     * Applies title bar functions through the base class; called in onCreate and after each page
     * load.
     */
    protected void initTitleBar() {
        initTitleFunc(titleBar, this);
    }

    /**
     * Detaches the web view from its container after the base teardown and unregisters the
     * receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null && webContainer != null) {
            webContainer.removeView(webView);
        }
        unregisterReceiver(payResultReceiver);
    }

    /**
     * Handles the WeChat pay result broadcast: errCode 0 loads the order's notification page, and
     * any other value, including a missing extra, calls the page with true.
     */
    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String errCode = intent.getStringExtra("errCode");
            Logger.log("", "errCode====>" + errCode);
            if (!"0".equals(errCode)) {
                webView.loadJavaScript(jsMethod + "(true)");
            } else {
                webView.loadUrl(AppConstants.url("https://pay.example/pay-rest/cityCard/notification.html?appOrderNo=") + appOrderNo);
            }
        }
    }
}
