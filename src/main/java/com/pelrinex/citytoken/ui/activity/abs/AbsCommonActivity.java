/*
 * Hosts a web page inside a native screen and carries out the page's bridge requests: handing back
 * page parameters, picking or taking a photo and returning it as Base64, and starting payments
 * through the Alipay, WeChat or UnionPay SDKs. Requests arrive through valueRequest and
 * jumpRequest, and each stores the page's callback name in jsMethod, which later results use.
 * Background work such as Alipay calls, network loads and the recharge request ends by posting a
 * Message to mHandler, and handleMessage then calls back into the page on the main thread. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy relays WeChat pay
 * outcomes, and the outTradeNo and appOrderNo fields link a payment's start to its result.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.base.ValueHolder;
import com.pelrinex.citytoken.entity.PayOrderInfo;
import com.pelrinex.citytoken.entity.PayResult;
import com.pelrinex.citytoken.ui.activity.LoginRegister.QuickLoginActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.Base64Codec;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DelayedTask;
import com.pelrinex.citytoken.util.HttpUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.MessageUtil;
import com.pelrinex.citytoken.util.RequestManager2;
import com.pelrinex.citytoken.util.RsaSigner;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Handler.Callback receives the codes 41, 36, 37, 48 and 4 posted in this class.
 * RequestManager2.JsOperationListener receives web-service results through doOperation, and
 * PageFinishListener is registered on itself in onCreate.
 */
public class AbsCommonActivity extends BaseAbsVer3 implements Handler.Callback,View.OnClickListener, RequestManager2.JsOperationListener, BaseAbsVer3.PageFinishListener{
    /**
     * Request code matched in onActivityResult, where the result intent's "pay_result" extra is
     * read and reported to the page with outTradeNo.
     */
    private static final int REQUEST_PAY = 10;
    private IWXAPI wxApi;
    private PayResultReceiver payResultReceiver;
    /**
     * Listens for the WeChat pay broadcast action registered in onCreate and reads its "errCode"
     * string extra.
     */
    class PayResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String payState = "";
            String errCode = intent.getStringExtra("errCode");
            Logger.log("", "errCode====>"+errCode);
            if (TextUtils.equals(errCode, "-2")) {
                payState = "";
            } else if (TextUtils.equals(errCode, "0")) {
                payState = "";
            } else if (TextUtils.equals(errCode, "-1")) {
                payState = "";
            }
            // The reply always carries outTradeNo as set by the last unifiedSDKPay request, so a
            // WeChat result from a recharge is reported with that earlier order number.
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put("payState", payState);
            obj.put("outTradeNo", outTradeNo);
            webView.loadJavaScript(jsMethod+"("+obj.toJSONString()+")");

            // For any errCode other than "0", including a missing one, the callback is also called
            // with true. On "0" the web view moves to the notification page, but only when
            // rechargeCityCard has set appOrderNo; unifiedSDKPay clears it first, so its successes
            // stay on the page.
            if(!"0".equals(errCode)) {
                webView.loadJavaScript(jsMethod+"(true)");
            } else if (!StringUtils.isBlank(appOrderNo)) {
                webView.loadUrl(AppConstants.url("https://pay.example/pay-rest/cityCard/notification.html?appOrderNo=")+appOrderNo);
            }
        }
    }

    /**
     * These views are bound by id through the ViewInject annotation. Refresh, back and the right
     * function text send their clicks to onClick.
     */
    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webContainer;
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;

    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;

    @ViewInject(id = R.id.refresh, listenerName = "onClick", methodName = "onClick")
    protected Button refreshButton;

    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backText;

    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightFunctionText;

    /**
     * Return values of UPPayAssistEx.startPay that make payByUnionPay offer to install the
     * UnionPay plugin.
     */
    public static final int CODE_NONE = -1;
    public static final int CODE_TWO = 2;

    /**
     * Both are read from page_params in onCreate and passed to bindAbility at start and again on
     * every refresh click.
     */
    String abilityId = "";
    String customRedirectUrl = "";

    /**
     * Base64 image text held between onActivityResult and the main-thread handling of message 41,
     * which passes it to the page.
     */
    private String picData = "";

    /**
     * Passed as the mode argument of UPPayAssistEx.startPay for every UnionPay payment.
     */
    private final  String defaultCode = "00";
    /**
     * Order number from the last unifiedSDKPay request. Every payState reply sends it back to the
     * page.
     */
    private String outTradeNo = "";
    private PayOrderInfo payOrderInfo;
    /**
     * Run through AppConstants.url before rechargeCityCard posts the signed order.
     */
    private String payUrl = "https://pay.example/pay-rest/pay/appPay";
    /**
     * Set from the recharge params and used to build the notification page URL after a successful
     * payment.
     */
    private String appOrderNo = "";
    /**
     * signKey is the key given to RsaSigner.sign, and appId is sent as the "appId" request header.
     * Neither is reassigned in this class.
     */
    private String signKey = "";
    /**
     * Written by the recharge task's onRun and read in onComplete, so it always holds the response
     * of the latest recharge request.
     */
    private String paySdkResult = "";
    private String appId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);
        // Registers this activity so that web-service results come back through doOperation.
        mserRequestUtil.setListener(this);
        title_bar =  (TitleBar)findViewById(R.id.title_bar);
        // The title bar stays hidden unless the URL lookup in handleMessage case 4 fails.
        title_bar.setVisibility(View.GONE);
        title_bar.setLeftImage1Visibility(View.GONE);
        initTitle();
        if(!StringUtils.isBlank(mTitle)){
            title_bar.setTitle(mTitle);
        }

        this.setmOnPageFinishListener(this);
        // Lets the base class wire the browser into the injected container, loading and progress
        // layouts.
        setBrowserCoreListener(title_bar,
                webContainer, loadingLayout, progressLayout);
        app.setCurrentPage(getLocalClassName());

        // The receiver must exist before any WeChat payment starts. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering this action to it.
        payResultReceiver = new PayResultReceiver();
        // wxApi is created without an app id; registerApp is called with the payload's appid just
        // before a unified WeChat payment.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.infomanager.weixinpay");
        registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        abilityId = JSONUtils.getString(page_params, "abilityId", "");
        customRedirectUrl = JSONUtils.getString(page_params, "customRedirectUrl", "");
        // Asks the service for the ability's page URL; the answer arrives as message 4 and is
        // loaded into the web view there.
        mserRequestUtil.bindAbility(abilityId,customRedirectUrl);

        EventBus.getDefault().post(new ValueHolder(""));

    }

    @Override
    public void onClick(View view) {
        // Back runs the base class's backEvent, and refresh repeats the URL lookup started in
        // onCreate.
        switch (view.getId()) {
            case R.id.back_tv:
                backEvent();
                break;
            case R.id.refresh:
                //刷新webview内容
                mserRequestUtil.bindAbility(abilityId,customRedirectUrl);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean valueRequest(List<String> result, Map<String, String> valueMap, String type) {
        super.valueRequest(result, valueMap,type);
        if(valueMap==null||valueMap.size()==0){
            return true;
        }
        String valueType = valueMap.get("valueType");
        Logger.log("", "Child_valueTypeValue==>"+valueType);
        jsMethod = valueMap.get("callBackMethod");

        if("getPageParams".equals(valueType)){
            // page_params is wrapped in single quotes, so the page receives it as a JavaScript
            // string literal.
            webView.loadJavaScript(jsMethod+"('" + page_params + "')");
        } else if ("uploadPicPanel".equals(valueType)) {
            // Request code 234 must match the check in onRequestPermissionsResult, which opens the
            // popup only if the first result is granted; a denial does nothing further.
            boolean isPermission = EasyPermissions.hasPermissions(this, android.Manifest.permission.CAMERA);
            if(isPermission) {
                showPhotoPopup();
            } else {
                ActivityCompat.requestPermissions(AbsCommonActivity.this, new String[]{android.Manifest.permission.CAMERA}, 234);
            }
        } else if("uploadPhotoImage".equals(valueType)) {
            // Request code 27 takes the picked file's bytes straight to Base64 in
            // onActivityResult, without decoding a bitmap.
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, 27);
        } else if("cityCardH5".equals(valueType)) {
            // The "params" entry is Base64 text; its decoded bytes are the Alipay order string,
            // and the outcome arrives as message 48.
            byte[] encodeRet = Base64Codec.decode(valueMap.get("params"));
            String params = new String(encodeRet);
            Logger.log("", "params===>"+params);
            startAlipayPay(params);
        } else if("unifiedSDKPay".equals(valueType)) {
            // params is JSON such as {"payType":"1","outTradeNo":"T1","result":"..."}. payType 1
            // means result is Base64 Alipay order text, 2 means WeChat pay JSON, 3 means a
            // UnionPay order id; other types start nothing.
            String params = valueMap.get("params");
            String payType = JSON.parseObject(params).getString("payType");
            outTradeNo = JSON.parseObject(params).getString("outTradeNo");
            appOrderNo = "";
            if(payType.equals("1")) {
                byte[] encodeRet = Base64Codec.decode(JSON.parseObject(params).getString("result"));
                String payResultStr = new String(encodeRet);
                startAlipayPayWithState(payResultStr);
            } else if(payType.equals("2")) {
                String weChatStr = JSON.parseObject(params).getString("result");
                // When WeChat is missing or too old, the page gets payState "2" with outTradeNo
                // and the method returns false without starting a payment.
                if (!isWeChatAvailable()) {
                    String payState = "2";
                    com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                    obj.put("payState", payState);
                    obj.put("outTradeNo", outTradeNo);
                    webView.loadJavaScript(jsMethod+"("+obj.toJSONString()+")");
                    MessageUtil.showLongToast(AbsCommonActivity.this, "");
                    return false;
                }
                // The app id from the WeChat payload is registered before sendReq, because wxApi
                // was created without one.
                wxApi.registerApp(JSON.parseObject(weChatStr).getString("appid"));
                launchWeChatPay(weChatStr);
            } else if(payType.equals("3")) {
                String unionPayStr = JSON.parseObject(params).getString("result");
                payByUnionPay(this, unionPayStr, defaultCode);
            }
        } else if("cityCardRechargeSDK".equals(valueType)) {
            // Sets jsMethod again from the same map entry, then starts the server-signed recharge.
            // Exceptions thrown while setting it up are only printed.
            String callBackMethod = valueMap.get("callBackMethod");
            jsMethod = callBackMethod;
            String params = valueMap.get("params");
            try {
                rechargeCityCard(params);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * PayTask.pay blocks until the payment finishes, so it runs on a new thread and the raw result
     * string returns to the main thread as message 48.
     */
    private void startAlipayPay(final String orderInfo) {
        Runnable payRun = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AbsCommonActivity.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = 48;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRun);
        payThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 234) {
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoPopup();
            }
        }
    }

    public void payByUnionPay(Activity activity, String unionPayOrderId, String mode) {
        // The order id and mode go straight to the UnionPay SDK. If it returns 2 or -1, a dialog
        // offers to install the plugin, and either button dismisses it and calls the page callback
        // with true.
        int ret = UPPayAssistEx.startPay(this, null, null, unionPayOrderId, mode);
        if (ret == CODE_TWO || ret == CODE_NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The negative button installs the plugin and the positive button cancels; both then
            // report true to the page.
            builder.setNegativeButton("安装", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(AbsCommonActivity.this);
                    dialog.dismiss();
                    webView.loadJavaScript(jsMethod+"(true)");
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    webView.loadJavaScript(jsMethod+"(true)");
                }
            });
            builder.create().show();
        }
    }

    private boolean isWeChatAvailable() {
        // Requires both that WeChat is installed and that it supports the API; either failing
        // blocks WeChat payment.
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    private void launchWeChatPay(String params) {
        // A payload with "retcode" sends nothing and gives no message, and missing fields or bad
        // JSON are caught and only printed. The outcome comes back later through the pay
        // broadcast.
        try {
            JSONObject object = new JSONObject(params);
            if (!object.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = object.getString("appid");
                req.partnerId = object.getString("partnerid");
                req.prepayId = object.getString("prepayid");
                req.nonceStr = object.getString("noncestr");
                req.timeStamp = object.getString("timestamp");
                req.packageValue = object.getString("package");
                req.sign = object.getString("sign");
                req.extData = "app data";
                wxApi.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same blocking Alipay call as startAlipayPay, but its result is posted as message 37, which
     * maps the status to a payState for the unified flow.
     */
    private void startAlipayPayWithState(final String orderInfo) {
        Runnable payRun = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AbsCommonActivity.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = 37;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRun);
        payThread.start();
    }

    /**
     * Used by the recharge flow; message 36 shows toasts and may open the notification page for
     * appOrderNo.
     */
    private void startAlipayPayWithResult(final String orderInfo) {
        Runnable payRun = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AbsCommonActivity.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = 36;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRun);
        payThread.start();
    }

    @Override
    protected boolean jumpRequest(Map<String, String> valueMap) {
        super.jumpRequest(valueMap);
        if(valueMap==null||valueMap.size()==0){
            return true;
        }
        String jumpType = valueMap.get("jumpType");
        Logger.log("", "Child_jumpTypeValue==>" + jumpType);
        if ("finishView".equals(jumpType)) {
            finish();
        } else if("findPass".equals(jumpType)) {
            Intent intent = new Intent(AbsCommonActivity.this, QuickLoginActivity.class);
            intent.setAction("findpwd");
            startActivity(intent);
        } else if ("".equals(jumpType)) {

        }
        return false;
    }

    private void showPhotoPopup() {
        // The popup is created once and reused. Each call hides item "3" and shows items "1" and
        // "2" before showing it, when it is not already on screen.
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(AbsCommonActivity.this, "", new PhotoOptionListener(), 0, "");
        }
        selectPhotoPopupWindow.setItemVisibility("3", View.GONE);
        selectPhotoPopupWindow.setItemVisibility("1", View.VISIBLE);
        selectPhotoPopupWindow.setItemVisibility("2", View.VISIBLE);

        if (!selectPhotoPopupWindow.isShowing()) {
            // A newly inflated copy of the layout is used only as the anchor that showAtLocation
            // needs.
            @SuppressLint("InflateParams") View view=LayoutInflater.from(this).inflate(R.layout.activity_base_ver1_abs,null);
            selectPhotoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sends the popup's take_photo click to openCamera and select_photo to openGallery, passing
     * pendingIntent along.
     */
    private class PhotoOptionListener implements View.OnClickListener {
        Intent pendingIntent = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    openCamera(pendingIntent);
                    break;

                case R.id.select_photo:
                    openGallery(pendingIntent);
                    break;

                default:
                    break;
            }
        }
    }

    private void openCamera(Intent intent) {
        // Creates the popup when needed only so that dismiss can be called on it.
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(AbsCommonActivity.this, "", new PhotoOptionListener(), 0, "");
        }

        selectPhotoPopupWindow.dismiss();

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "", 2000);
            return;
        }
        // Every capture uses the same file name under CAMERA_IMAGE_SAVE_PATH, so each new photo
        // replaces the last. If the file can't be created, tmpPicPath is cleared and nothing
        // starts.
        tmpPicPath = CAMERA_IMAGE_SAVE_PATH + "zj.jpg";
        if (!CommonUtils.createFileIfAbsent(tmpPicPath)) {
            tmpPicPath = "";
            BaseToast.showToastNotRepeat(AbsCommonActivity.this, "拍照上传出错", 2000);
            return;
        }
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        if (Build.VERSION.SDK_INT >= 24) {
            takeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(tmpPicPath));
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);

        } else {
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));
        }
        // Request code 1 makes onActivityResult decode tmpPicPath.
        startActivityForResult(takeIntent, 1);
    }

    private void openGallery(Intent intent) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(AbsCommonActivity.this, "", new PhotoOptionListener(), 0, "");
        }

        selectPhotoPopupWindow.dismiss();

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "", 2000);
            return;
        }

        Intent selectIntent = new Intent(Intent.ACTION_PICK);
        selectIntent.setType("image/*");
        // Request code 3 makes onActivityResult decode the picked image as a bitmap before
        // encoding it.
        startActivityForResult(selectIntent, 3);
    }

    //处理结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are handled here. Each photo path gives a new tmpPicId and, when
        // the network is available, sets picData and posts message 41; offline it clears picData
        // and shows a toast.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case 1:
                    Logger.log("", "tmpPicPath==>" + tmpPicPath);
                    // If decoding fails, as with an empty or unreadable capture file, an error
                    // toast is shown and nothing is sent to the page.
                    bitmap = imageUtil.decodeSampledBitmap(tmpPicPath);
                    if (bitmap == null) {
                        BaseToast.showToastNotRepeat(AbsCommonActivity.this, "拍照上传出错", 2000);
                        break;
                    }
                    tmpPicId = UUID.randomUUID().toString();

                    if (commUtils.isNetworkAvailable()) {
                        picData = ImageStore.bitmapToBase64(bitmap);
                        Message message=new Message();
                        message.what=41;
                        this.mHandler.sendMessage(message);
                    } else {
                        picData = "";
                        BaseToast.showToastNotRepeat(AbsCommonActivity.this, "", 2000);
                    }
                    break;
                case 3:
                    String picturePath = ImageStore.getPathFromIntent(this, data);
                    Logger.log("", "picturePath = " + picturePath);
                    bitmap = imageUtil.decodeSampledBitmap(picturePath);
                    if (bitmap == null) {
                        BaseToast.showToastNotRepeat(AbsCommonActivity.this, "请选择图片上传~", 2000);
                    } else {
                        tmpPicId = UUID.randomUUID().toString();

                        if (commUtils.isNetworkAvailable()) {
                            picData = ImageStore.bitmapToBase64(bitmap);
                            Message message=new Message();
                            message.what=41;
                            this.mHandler.sendMessage(message);
                        } else {
                            picData = "";
                            BaseToast.showToastNotRepeat(AbsCommonActivity.this, "", 2000);
                        }
                    }
                    break;
                // The gallery file for code 27 is read and encoded as it is, with no bitmap check,
                // so a failed read is not reported here.
                case 27:
                    String picturePath2 = ImageStore.getPathFromIntent(this, data);
                    Logger.log("", "picturePath = " + picturePath2);
                    tmpPicId = UUID.randomUUID().toString();

                    if (commUtils.isNetworkAvailable()) {
                        picData = ImageStore.fileToBase64(picturePath2);
                        Message message=new Message();
                        message.what=41;
                        this.mHandler.sendMessage(message);
                    } else {
                        picData = "";
                        BaseToast.showToastNotRepeat(AbsCommonActivity.this, "", 2000);
                    }
                    break;
                case REQUEST_PAY:
                    // A missing intent returns early, so super.onActivityResult is skipped on that
                    // path.
                    if (data == null) {
                        return;
                    }

                    String payState = "";
                    // getExtras() is read without a null check, so the result intent is expected
                    // to carry the "pay_result" extra.
                    String payResult = data.getExtras().getString("pay_result");
                    if (TextUtils.equals(payResult, "cancel")) {
                        payState = "";
                    } else if (TextUtils.equals(payResult, "success")) {
                        payState = "";
                    } else if (TextUtils.equals(payResult, "fail")) {
                        payState = "";
                    }
                    com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                    obj.put("payState", payState);
                    obj.put("outTradeNo", outTradeNo);
                    webView.loadJavaScript(jsMethod+"("+obj.toJSONString()+")");

                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 处理message
    @Override
    public boolean handleMessage(Message msg) {
        // Runs the base handler first, then handles this class's message codes. The return value
        // is false for every case.
        super.handleMessage(msg);
        switch (msg.what) {
            case 41:
                // Adds a closing quote and brace after the Base64 data and passes the result as
                // the argument of jsMethod.
                String picParam = "" + picData + "\"}";
                webView.loadJavaScript(jsMethod+"("+picParam+")");
                break;
            case 36:
                // Handles the recharge Alipay result. The parsed result always goes to the page's
                // onData, then status decides: 9000 loads the notification page for appOrderNo,
                // 8000 and 6004 show the "result being confirmed" toast, and other values show a
                // failure toast.
                PayResult payResult = new PayResult((String) msg.obj);

                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.toString();

                // 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();

                Logger.log("payResult="+resultInfo);
                try {
                    JSONObject jsonObject = new JSONObject(payResult.toString());
                    webView.loadJavaScript("onData("+jsonObject+")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    webView.loadUrl(AppConstants.url("https://pay.example/pay-rest/cityCard/notification.html?appOrderNo=")+appOrderNo);
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认
                    if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        Toast.makeText(AbsCommonActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(AbsCommonActivity.this, "", Toast.LENGTH_SHORT).show();

                    }
                }

                // A second toast is shown after the first, long for 9000 and short otherwise.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(AbsCommonActivity.this, "", Toast.LENGTH_LONG).show();
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    Toast.makeText(AbsCommonActivity.this, "", Toast.LENGTH_SHORT).show();
                }
                break;
            case 37:
                // Reports the unified Alipay result to jsMethod with outTradeNo. Status 9000
                // becomes payState "1", 6001 becomes "2", and anything else, including a missing
                // status, becomes "0".
                PayResult unifiedPayResult = new PayResult((String) msg.obj);

                String unifiedResultStatus = unifiedPayResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(unifiedResultStatus, "9000")) {

                    String payState = "1";
                    com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                    obj.put("payState", payState);
                    obj.put("outTradeNo", outTradeNo);
                    webView.loadJavaScript(jsMethod+"("+obj.toJSONString()+")");

                    // Returning here gives the same false that the break would reach.
                    return false;
                } else if(TextUtils.equals(unifiedResultStatus, "6001")) {
                    // 判断resultStatus 为非9000则代表支付宝支付失败
                    String payState = "2";
                    com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                    obj.put("payState", payState);
                    obj.put("outTradeNo", outTradeNo);
                    webView.loadJavaScript(jsMethod+"("+obj.toJSONString()+")");

                } else {
                    // 判断resultStatus 为非9000则代表支付宝支付失败
                    String payState = "0";
                    com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                    obj.put("payState", payState);
                    obj.put("outTradeNo", outTradeNo);
                    webView.loadJavaScript(jsMethod+"("+obj.toJSONString()+")");
                }
                break;
            case 48:
                // Handles the H5 Alipay result started by cityCardH5: the page's onData gets the
                // parsed result, and only a toast depends on whether the status is 9000.
                PayResult h5PayResult = new PayResult((String) msg.obj);

                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String h5ResultInfo = h5PayResult.toString();

                // 同步返回需要验证的信息
                String h5ResultStatus = h5PayResult.getResultStatus();

                Logger.log("payResult="+h5ResultInfo);
                try {
                    JSONObject jsonObject = new JSONObject(h5PayResult.toString());
                    webView.loadJavaScript("onData("+jsonObject+")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(h5ResultStatus, "9000")) {
                    Toast.makeText(AbsCommonActivity.this, "", Toast.LENGTH_LONG).show();
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    Toast.makeText(AbsCommonActivity.this, "", Toast.LENGTH_SHORT).show();

                }
                break;
            case 4:
                // Result of the URL lookup started by bindAbility. Code "0000" with non-blank data
                // uses that data as the page URL; otherwise a fallback page loads and the title
                // bar is shown so the user can navigate.
                ApiResult apiResult = (ApiResult) msg.obj;
                if ("0000".equals(apiResult.getCode()) && !StringUtils.isBlank(apiResult.getData())) {
                    webUrl = apiResult.getData().toString();
                } else {
                    webUrl = "http://news.example/404";
                    title_bar.setVisibility(View.VISIBLE);
                }
                // Removing all views before adding webView keeps the container from holding the
                // same view twice when refresh reloads the page.
                webContainer.removeAllViews();
                webView.loadUrl(webUrl);
                webContainer.addView(webView);
                break;
            default:
                break;
        }

        return false;
    }

    protected void initTitle() {
        // Overridable hook called in onCreate before mTitle is applied.
        initTitleFunc(this.title_bar, this);
	}

    /**
     * 如果string 为空，则返回string。
     */
    public String stripLeadingChar(String string) {
        // null is returned unchanged. Otherwise the first character is removed only when the
        // string starts with leadChar.
        if (string == null) {
            return string;
        }
        String leadChar = "";
        if (string.startsWith(leadChar)) {
            string = string.substring(1);
        }
        return string;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches webView from the container, and unregisters the receiver registered in
        // onCreate.
        if(webView != null && webContainer != null) {
            webContainer.removeView(webView);
        }
        if(payResultReceiver != null){
            unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    public String doOperation(ApiResult result, String method, int otype) {
        Message msg = new Message();
        msg.what = otype;
        msg.obj = result;
        mHandler.sendMessage(msg);
        return null;
    }


    private String rechargeCityCard(final String params) throws Exception{
        // Shows the progress dialog, then builds, signs and posts the order in onRun. onComplete
        // and onError both dismiss the dialog, and failures call the page with true. The method
        // always returns null.
        if(smartXYProgressDialog!=null){
            smartXYProgressDialog.showDialog();
        }
        DelayedTask.start(new DelayedTask.Callback() {
            @Override
            public void onRun() throws Exception {
                String url = AppConstants.url(payUrl);
                payOrderInfo = new PayOrderInfo();

                // The page's params JSON gets the user's name and phone added, and that same
                // string is both signed and sent as the "params" header, so both must be built
                // from one object.
                JSONObject appPayInfo = new JSONObject(params);
                appPayInfo.put("userName", app.getUserName());
                appPayInfo.put("telephone", app.getTelephone());
                payOrderInfo.setPayType(JSONUtils.getString(appPayInfo,"payType",""));
                // appOrderNo is set here and used later by message 36 and the WeChat broadcast to
                // open the notification page.
                appOrderNo = JSONUtils.getString(appPayInfo,"appOrderNo","");
                Logger.log("", "tmp===>"+appPayInfo.toString());
                String sign = RsaSigner.sign(appPayInfo.toString(), signKey);
                Map<String, String> headers = new HashMap<>();
                headers.put("appId", appId);
                headers.put("params", appPayInfo.toString());
                headers.put("sign", sign);

                paySdkResult = HttpUtil.postRaw(url, headers);
            }

            @Override
            public void onComplete() {
                if(smartXYProgressDialog!=null&&smartXYProgressDialog.isDialogShowing()){
                    smartXYProgressDialog.dismissDialog();
                }
                Logger.log("", "paySdkStr1===>"+paySdkResult);
                // Stops without calling the page when payOrderInfo is missing or the response is
                // blank.
                if(payOrderInfo == null) {
                    return;
                }
                if(StringUtils.isBlank(paySdkResult)){
                    return;
                }
                String result = JSONUtils.getString(paySdkResult, "result", "");
                String resultCode = JSONUtils.getString(paySdkResult, "resultCode", "");
                String resultMsg = JSONUtils.getString(paySdkResult, "resultMsg", "");
                // Only resultCode "1000" starts a payment. Otherwise the server's resultMsg is
                // shown and jsMethod gets true.
                if (!"1000".equals(resultCode)) {
                    BaseToast.showToastNotRepeat(
                            AbsCommonActivity.this, resultMsg, 2000);
                    webView.loadJavaScript(jsMethod+"(true)");
                } else {
                    // The "result" field goes to the SDK chosen by the stored payType: 1 is Alipay
                    // with message 36, 2 is WeChat after the availability check, 3 is UnionPay.
                    // Other types start nothing.
                    if("1".equals(payOrderInfo.getPayType())) {
                        startAlipayPayWithResult(result);
                    } else if("2".equals(payOrderInfo.getPayType())) {
                        if (!isWeChatAvailable()) {
                            MessageUtil.showLongToast(AbsCommonActivity.this, "");
                            if(smartXYProgressDialog!=null&&smartXYProgressDialog.isDialogShowing()){
                                smartXYProgressDialog.dismissDialog();
                            }
                            webView.loadJavaScript(jsMethod+"(true)");
                            return;
                        }
                        launchWeChatPayChecked(result);
                    } else if("3".equals(payOrderInfo.getPayType())) {
                        payByUnionPay(AbsCommonActivity.this, result, defaultCode);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(smartXYProgressDialog!=null&&smartXYProgressDialog.isDialogShowing()){
                    smartXYProgressDialog.dismissDialog();
                }
                Logger.log("", "paySdkStr2===>"+e.getMessage());
                webView.loadJavaScript(jsMethod+"(true)");
            }
        });
        return null;
    }

    private void launchWeChatPayChecked(String params) {
        // Same request as launchWeChatPay, but a payload with "retcode" shows "retmsg" as a toast,
        // and errors show their message. The progress dialog is dismissed on every path.
        try {
            JSONObject object = new JSONObject(params);
            if (!object.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = object.getString("appid");
                req.partnerId = object.getString("partnerid");
                req.prepayId = object.getString("prepayid");
                req.nonceStr = object.getString("noncestr");
                req.timeStamp = object.getString("timestamp");
                req.packageValue = object.getString("package");
                req.sign = object.getString("sign");
                req.extData = "app data";
                wxApi.sendReq(req);
            } else {
                Toast.makeText(
                        this,
                        "" + object.getString("retmsg"),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(
                    this,
                    "" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }

        if(smartXYProgressDialog!=null&&smartXYProgressDialog.isDialogShowing()){
            smartXYProgressDialog.dismissDialog();
        }
    }

    @Override
    public String onPageFinish(String url) {
        return null;
    }
}
