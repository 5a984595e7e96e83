/*
 * Hosts the shared web page for payment flows and answers its native requests. valueRequest stores
 * the page's callback name in jsMethod, then opens a camera or gallery flow or starts an Alipay,
 * WeChat Pay or UnionPay payment chosen by payType. Results come back by several routes: Alipay
 * and pictures through handler messages, WeChat through a broadcast registered in onCreate, and
 * pay_result intents through onActivityResult. Each route ends by calling jsMethod in the page.
 * jsMethod, outTradeNo and imageBase64 are shared across these paths, so each reply uses whatever
 * the latest request stored.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Base64Codec;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.MessageUtil;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.entity.PayResult;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;


import pub.devrel.easypermissions.EasyPermissions;

/**
 * handleMessage switches on the same codes, 36 and 41, that this class posts to mHandler.
 */
public class AbsLifePayActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener, BaseAbsVer3.PageFinishListener {
    /**
     * Request code matched in onActivityResult for a result Intent carrying a pay_result extra.
     */
    private static final int REQUEST_CODE_PAY = 10;
    @ViewInject(id = R.id.abs_webview)
    protected LinearLayout webViewContainer;
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;
    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressLayout;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backText;
    @ViewInject(id = R.id.right_function_image_1, listenerName = "onClick", methodName = "onClick")
    protected ImageView rightImageView;
    @ViewInject(id = R.id.right_function_text_1, listenerName = "onClick", methodName = "onClick")
    protected TextView rightTextView;
    /**
     * Sent to the page as payState "2" both when Alipay reports cancellation and when WeChat is
     * missing or too old.
     */
    public static final int PAY_STATE_UNKNOWN = 2;
    public static final int RESULT_CODE_OK = Activity.RESULT_OK;
    private IWXAPI wxApi;
    private PayResultReceiver payResultReceiver;
    /**
     * Base64 text of the last picked or captured image. It is filled in onActivityResult, cleared
     * when offline, and read by handleMessage code 41.
     */
    private String imageBase64 = "";
    /**
     * Order number from the last unifiedSDKPay request, echoed in every payment result JSON so the
     * page can match the reply to its order.
     */
    private String outTradeNo = "";
    /**
     * True when launched with the isFromPushApply extra, in which case the title bar is hidden.
     */
    private boolean fromPushApply = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ver1_abs);
        title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setLeftImage1Visibility(View.GONE);
        initTitleBar();
        app.addActivity(this);
        if (!StringUtils.isBlank(mTitle)) {
            title_bar.setTitle(mTitle);
        }
        // The receiver and WeChat API are created here, before any payment request can arrive,
        // because valueRequest and the receiver both use them.
        payResultReceiver = new PayResultReceiver();
        wxApi = WXAPIFactory.createWXAPI(this, null);
        /*
       注册微信支付结果广播接收器
        */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.infomanager.weixinpay");
        // Registered only for the WeChat result action and not exported, so other apps cannot
        // deliver to it; onDestroy unregisters it.
        registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        this.setmOnPageFinishListener(this);
        // Wires the base browser listener to these layouts before the shared webView is placed in
        // the container; onDestroy removes it again.
        setBrowserCoreListener(title_bar, webViewContainer, loadingLayout, progressLayout);
        webViewContainer.addView(webView);
        Bundle params = getIntent().getExtras();
        if (params != null) {
            // A missing extra reads as false, so the title bar stays visible by default.
            fromPushApply = params.getBoolean("isFromPushApply");
            if (fromPushApply) {
                title_bar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles the message first; this method always returns false.
        super.handleMessage(msg);
        switch (msg.what) {
            case 36:
                // Code 36 carries the raw Alipay result string from payWithAlipay's worker thread.
                // Status 9000 gives payState "1", 6001 gives "2" (PAY_STATE_UNKNOWN), and any
                // other status, including null, gives "0".
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // resultStatus 为“9000”代表支付成功
                String payState = PAY_STATE_UNKNOWN + "";
                if (TextUtils.equals(resultStatus, "6001")) {
                    //取消支付
                    payState = PAY_STATE_UNKNOWN + "";
                } else if (TextUtils.equals(resultStatus, "9000")) {
                    //成功
                    payState = 1 + "";
                } else {
                    //支付报错
                    payState = 0 + "";
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("payState", payState);
                jsonObject.put("outTradeNo", outTradeNo);
                // Calls the page function named by jsMethod with the JSON as its only argument, as
                // in cb({"payState":"1","outTradeNo":...}).
                webView.loadJavaScript(jsMethod + "(" + jsonObject.toJSONString() + ")");
                break;
            // Code 41 is posted after onActivityResult stores the image text in imageBase64. That
            // text, with a closing quote and brace appended, becomes the argument of jsMethod.
            case 41:
                // 取数据成功
                String params = "" + imageBase64 + "\"}";
                Logger.print(jsMethod + "(" + params + ")");

                webView.loadJavaScript(jsMethod + "(" + params + ")");
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                backEvent();
                break;
        }
    }

    @Override
    protected boolean valueRequest(List<String> identifyPermissions, Map<String, String> params, String forwardUrl) {
        // Empty or null params return true right after the base call; otherwise the request is
        // dispatched on valueType and false is returned.
        super.valueRequest(identifyPermissions, params, forwardUrl);
        if (params == null || params.size() == 0) {
            return true;
        }
        String valueTypeValue = params.get("valueType");
        // Stored before dispatch so every later callback (receiver, handler, permission flow)
        // targets this request's page function. A newer request overwrites it.
        jsMethod = params.get("callBackMethod");
        Logger.log("", "Child_valueTypeValue==>" + valueTypeValue + "jsMethod=" + jsMethod);
        if ("uploadPicPanel".equals(valueTypeValue)) { //拍照上传
            // Without camera permission the system dialog is shown with code 1234, and the popup
            // opens only from onRequestPermissionsResult after a grant.
            if (!EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1234);
            } else {
                showPhotoPopup();
            }
        } else if ("uploadPhotoImage".equals(valueTypeValue)) {  //选择照片上传
            // Gallery pick with code 27: onActivityResult encodes the chosen file directly,
            // without decoding or saving a bitmap as the popup's code-3 path does.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 27);
        } else if ("unifiedSDKPay".equals(valueTypeValue)) {
            // params holds a JSON string with payType, outTradeNo and result, and it is parsed
            // again for each field read.
            String payParams = params.get("params");
            String type = com.alibaba.fastjson.JSON.parseObject(payParams).getString("payType");
            outTradeNo = com.alibaba.fastjson.JSON.parseObject(payParams).getString("outTradeNo");
            // For payType "1", result is Base64 text whose decoded bytes, read with the platform
            // default charset, form the Alipay order string.
            if (type.equals("1")) {
                byte[] resultBytes = Base64Codec.decode(com.alibaba.fastjson.JSON.parseObject(payParams).getString("result"));
                String resultStr = new String(resultBytes);
                payWithAlipay(resultStr);
            } else if (type.equals("2")) {
                String resultStr = com.alibaba.fastjson.JSON.parseObject(payParams).getString("result");
                // When WeChat is missing or too old, the page is told payState "2" at once and no
                // request is sent.
                if (!isWeChatAvailable()) {
                    JSONObject json = new JSONObject();
                    json.put("payState", "2");
                    json.put("outTradeNo", outTradeNo);
                    webView.loadJavaScript(jsMethod + "(" + json.toJSONString() + ")");
                    MessageUtil.showLongToast(this, "");
                } else {
                    // Here result is WeChat's JSON; its appid is registered before
                    // sendWeChatPayRequest builds the PayReq from the same JSON.
                    wxApi.registerApp(com.alibaba.fastjson.JSON.parseObject(resultStr).getString("appid"));
                    sendWeChatPayRequest(resultStr);
                }
            } else if (type.equals("3")) {
                // For payType "3", result is passed to UnionPay as its order id with mode "00";
                // any other payType does nothing.
                payWithUnionPay(this, com.alibaba.fastjson.JSON.parseObject(payParams).getString("result"), "00");
            }
        }
        return false;
    }

    /**
     * 银联支付
     */
    public void payWithUnionPay(Activity activity, String unionPayOrderId, String mode) {
        // The return value of startPay decides whether to prompt: 2 or -1 mean the UnionPay
        // control must be installed, per the comment below, and other values show nothing here.
        int ret = UPPayAssistEx.startPay(this, null, null, unionPayOrderId, mode);
        if (ret == 2 || ret == -1) {
            // 需要重新安装控件
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setNegativeButton("安装", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(AbsLifePayActivity.this);
                    dialog.dismiss();
                    // Both buttons call jsMethod(true), so the page gets the same answer whether
                    // the user installs or cancels. Only the install button starts the plugin
                    // install.
                    webView.loadJavaScript(jsMethod + "(" + "true" + ")");
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    webView.loadJavaScript(jsMethod + "(" + "true" + ")");
                }
            });
            builder.create().show();
        }
    }

    private boolean isWeChatAvailable() {
        // Both checks must pass: WeChat must be installed and its version must support the API.
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    /**
     * 微信支付
     */
    private void sendWeChatPayRequest(String weChatParams) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(weChatParams);

            // A JSON carrying retcode sends no request. Parse failures or missing keys are only
            // printed, and in both cases this method reports nothing to the page.
            if (!json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data";
                // Per onCreate, the outcome is expected back as a broadcast handled by
                // PayResultReceiver.
                wxApi.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(final String aliPayStr) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; the true
        // argument shows Alipay's loading view. The result returns through mHandler as code 36 for
        // handleMessage to translate.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AbsLifePayActivity.this);
                String result = alipay.pay(aliPayStr, true);

                Message msg = new Message();
                msg.what = 36;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }


    @Override
    protected boolean jumpRequest(Map<String, String> params) {
        super.jumpRequest(params);
        // Same contract as valueRequest: empty params return true, otherwise the jump type is only
        // logged and false is returned.
        if (params == null || params.size() == 0) {
            return true;
        }
        String jumpTypeValue = params.get("jumpType");
        Logger.log("", "Child_jumpTypeValue==>" + jumpTypeValue);
        return false;
    }

    /**
     * 选择照片类型弹出框
     */
    private void showPhotoPopup() {
        // Created lazily and reused; takePhoto and pickPhoto repeat the same creation so they also
        // work when called first.
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new AbsLifePayActivity.PhotoOptionListener(), 0, "");
        }
        // Visibility is reset on every opening: items 1 and 2 shown, item 3 hidden.
        selectPhotoPopupWindow.setItemVisibility("3", View.GONE);
        selectPhotoPopupWindow.setItemVisibility("1", View.VISIBLE);
        selectPhotoPopupWindow.setItemVisibility("2", View.VISIBLE);
        // Shown only if not already open, with a freshly inflated activity layout as the anchor
        // view for showAtLocation.
        if (!selectPhotoPopupWindow.isShowing()) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.activity_base_ver1_abs, null);
            selectPhotoPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        }

    }

    /**
     * 拍照
     */
    private void takePhoto(Intent data) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new AbsLifePayActivity.PhotoOptionListener(), 0, "");
        }
        // The popup is dismissed first, so it does not stay over the camera app or the storage
        // toast.
        selectPhotoPopupWindow.dismiss();
        // No SD card: show a toast and stop.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast
                    .showToastNotRepeat(
                            this,
                            "",
                            2000);
            return;
        }
        // Every capture uses the same file name, so a new photo replaces the previous one. If the
        // file cannot be created, tmpPicPath is cleared and the method stops.
        tmpPicPath = CAMERA_IMAGE_SAVE_PATH + "zj.jpg";
        boolean isSuccess = CommonUtils.createFileIfAbsent(tmpPicPath);

        if (!isSuccess) {
            tmpPicPath = "";
            BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(tmpPicPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(tmpPicPath)));
        }
        // Code 1 returns to onActivityResult, which decodes the photo from tmpPicPath rather than
        // from the returned Intent.
        startActivityForResult(intent, 1);
    }

    /**
     * 选择照片
     */
    private void pickPhoto(Intent data) {

        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new AbsLifePayActivity.PhotoOptionListener(), 0, "");
        }
        selectPhotoPopupWindow.dismiss();
        // No SD card: show a toast and stop.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            BaseToast
                    .showToastNotRepeat(
                            this,
                            "",
                            2000);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Code 3 is handled in onActivityResult by decoding a downsampled bitmap, unlike the
        // direct file encoding of code 27.
        startActivityForResult(intent, 3);
    }

    private class PhotoOptionListener implements View.OnClickListener {
        Intent pendingIntent = null;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.select_photo: // 从本地相册中选择照片
                    pickPhoto(pendingIntent);
                    break;
                case R.id.take_photo: // 手机拍照
                    takePhoto(pendingIntent);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are processed, so cancelled pickers or captures send nothing to
        // the page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3: //选择图片返回的处理
                    // Resolves the picked Uri to a path and decodes a downsampled bitmap. A null
                    // bitmap shows a hint instead of calling the page.
                    String picturePath = imageUtil.getPathFromIntent(this, data);
                    Logger.log("", "picturePath = " + picturePath);
                    Bitmap bitmap = imageUtil.decodeSampledBitmap(picturePath);
                    if (bitmap == null) {
                        BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    } else {
                        // 保存图片
                        imageUtil.saveBitmap(Environment.getExternalStorageDirectory() + File.separator + ".citytoken" + File.separator + "test.jpg", bitmap);
                        tmpPicId = UUID.randomUUID().toString();

                        // When offline, imageBase64 is cleared and no code-41 message is posted,
                        // so the page callback is not called for this image.
                        if (commUtils.isNetworkAvailable()) {
                            imageBase64 = ImageStore.bitmapToBase64(bitmap);
                            Message message = new Message();
                            message.what = 41;
                            mHandler.sendMessage(message);
                        } else {
                            imageBase64 = "";
                            BaseToast
                                    .showToastNotRepeat(
                                            this,
                                            "",
                                            2000);
                        }
                    }
                    break;
                case 1: //拍照完成返回
                    Logger.log("", "tmpPicPath==>" + tmpPicPath);
                    //调用图片解析类，并将解析的Bitmap=赋值到cameraBitmap
                    Bitmap cameraBitmap = imageUtil.decodeSampledBitmap(tmpPicPath);
                    if (cameraBitmap == null) {
                        BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
                        break;
                    }

                    //调用保存方法
                    imageUtil.saveBitmap(Environment.getExternalStorageDirectory() + File.separator + ".citytoken" + File.separator + "test.jpg", cameraBitmap);
                    tmpPicId = UUID.randomUUID().toString();

                    if (commUtils.isNetworkAvailable()) {
                        imageBase64 = ImageStore.bitmapToBase64(cameraBitmap);
                        Message message = new Message();
                        message.what = 41;
                        mHandler.sendMessage(message);
                    } else {
                        imageBase64 = "";
                        BaseToast.showToastNotRepeat(this, "", 2000);
                    }
                    break;
                case 27:
                    // Code 27 comes from valueRequest's direct gallery pick; the file's bytes are
                    // encoded without decoding or saving a bitmap.
                    String picturePath27 = imageUtil.getPathFromIntent(this, data);
                    Logger.log("", "picturePath = " + picturePath27);
                    tmpPicId = UUID.randomUUID().toString();

                    if (commUtils.isNetworkAvailable()) {
                        imageBase64 = ImageStore.fileToBase64(picturePath27);
                        Message message = new Message();
                        message.what = 41;
                        mHandler.sendMessage(message);
                    } else {
                        imageBase64 = "";
                        BaseToast
                                .showToastNotRepeat(
                                        this,
                                        "",
                                        2000);
                    }
                    break;
                case REQUEST_CODE_PAY:
                    // A null Intent returns here, before the super call at the end of this method.
                    if (data == null) {
                        return;
                    }
                    String pay_result = data.getExtras().getString("pay_result");
                    String payState = "";
                    if (TextUtils.equals(pay_result, "cancel")) {
                        //取消支付
                        payState = "";
                    } else if (TextUtils.equals(pay_result, "success")) {
                        //成功
                        payState = "";
                    } else if (TextUtils.equals(pay_result, "fail")) {
                        //支付报错
                        payState = "";
                    }
                    //银联返回结果
                    JSONObject jsonObject = new JSONObject();
                    //构建支付结果的JSON数据，发送给web
                    jsonObject.put("payState", payState);
                    // outTradeNo is the value stored by the latest unifiedSDKPay request.
                    jsonObject.put("outTradeNo", outTradeNo);
                    webView.loadJavaScript(jsMethod + "(" + jsonObject.toJSONString() + ")");
                    break;
            }
        }
        // Reached for every result, including non-OK ones, so the base class sees its own request
        // codes; the null-Intent pay case above is the exception.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void initTitleBar() {
        initTitleFunc(title_bar, this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request from valueRequest is handled; a denial leaves the popup closed
        // and sends nothing to the page.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoPopup();
            }
        }
    }


    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // errCode arrives as a string extra. -2, 0 and -1 are told apart as cancel, success
            // and error per the comments, and the JSON goes to jsMethod with the stored
            // outTradeNo.
            String errCode = intent.getStringExtra("errCode");
            Logger.log("", "errCode====>" + errCode);
            String payState = "";
            if (TextUtils.equals(errCode, "-2")) {
                //取消支付
                payState = "";
            } else if (TextUtils.equals(errCode, "0")) {
                //成功
                payState = "";
            } else if (TextUtils.equals(errCode, "-1")) {
                //支付报错
                payState = "";
            }
            //微信支付返回结果
            JSONObject jsonObject = new JSONObject();
            //构建支付结果的JSON数据，发送给web
            jsonObject.put("payState", payState);
            jsonObject.put("outTradeNo", outTradeNo);
            webView.loadJavaScript(jsMethod + "(" + jsonObject.toJSONString() + ")");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared webView is detached from this container after the base teardown.
        if (webView != null && webViewContainer != null) {
            webViewContainer.removeView(webView);
        }
        // Pairs with the registerReceiver call in onCreate.
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    public String onPageFinish(String url) {
        // Returns null for every finished page URL.
        return null;
    }
}
