/*
 * Hosts the base class's web view and answers the page's bridge requests: it shows or hides the
 * progress dialog, shows a warning popup, lets the user pick or capture an image, runs an Alipay
 * account authorization and closes the page. All results go through one Handler that runs on the
 * main thread. Code 35 carries the image upload reply, 17 starts authorization and 19 carries the
 * authorization result back from a worker thread. The field callBackMethod is shared state: a
 * bridge request stores the page's JS function name there and the later Handler case calls it, so
 * a newer request replaces the target of an unfinished one.
 */
package com.pelrinex.citytoken.ui.activity.abs;

import android.Manifest;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.RsaSigner;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.entity.AuthResultEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.LoginRegister.BandPushActivity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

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

import pub.devrel.easypermissions.EasyPermissions;

public class AbsSmrzActivity extends BaseAbsVer3 implements Handler.Callback, View.OnClickListener,
        BaseAbsVer3.PageFinishListener, JsBridgeComponent.OperationCallback {
    /**
     * Hidden folder under external storage; takePhoto builds the camera output path from it.
     */
    private static final String uploadDir = Environment.getExternalStorageDirectory().getPath() + File.separator
            + ".citytoken" + File.separator + "oneCardImg" + File.separator + ".upload" + File.separator;
    private PhotoPopupWindow photoPopup;
    private String callBackMethod;
    @ViewInject(id = R.id.abs_webview)
    private LinearLayout webContainer;
    @ViewInject(id = R.id.ll_jiazai)
    private LinearLayout loadingLayout;
    @ViewInject(id = R.id.progressDialog)
    private LinearLayout progressLayout;
    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    private TextView backButton;
    private TitleBar titleBar;
    private Handler handler;
    /**
     * Written by takePhoto and read in onActivityResult case 1 so the captured file can be
     * decoded; reset to "" when creating or decoding the file fails.
     */
    private String tmpPicPath = "";
    private String requestId = "";
    private String placeholder = "";
    /**
     * Kept after upload so that handleMessage case 35 can send it back to the page together with
     * the server's imgUrl; cleared when there is no network.
     */
    private String imageBase64 = "";
    String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smrz_abs);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImage1Visibility(View.GONE);
        initTitle();
        if (!StringUtils.isBlank(mTitle)) {
            titleBar.setTitle(mTitle);
        }
        // Built on the thread running onCreate with this class as callback, so messages posted
        // from the authorization thread are handled on the UI thread.
        handler = new Handler(this);
        setmOnPageFinishListener(this);
        // 设置WEB监听器
        setBrowserCoreListener(titleBar, webContainer, loadingLayout, progressLayout);
        // The web view is attached to its container only after setBrowserCoreListener has been
        // given the title bar and the loading and progress layouts.
        webContainer.addView(webView);
    }

    /**
     * Wraps the single imgStr parameter in a list of one-entry maps, serializes that into a
     * RequestData with a new id, then serializes the RequestData again as the "data" field; the
     * reply is expected back in handleMessage under code 35.
     */
    private void uploadImage(String imgStr) {
        Logger.log("smrz submitToWeb");
        Map<String, String> params = new HashMap<String, String>();
        params.put("imgStr", imgStr);
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(params);
        RequestData reqData = CommonUtils.createRequestWithNewId("",
                new Gson().toJson(list));

        Map<String, String> map = new HashMap<>();
        map.put("key", "");
        map.put("data", new Gson().toJson(reqData));
        new ServerRequest(this, AppConstants.url("https://server.example/mserver/rest/ms/"), map, handler, 35, AppConstants.MODE_ONE, true, "")
                .send();
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Returns false in every case, so the plain Handler's own handleMessage is still reached,
        // which does nothing here.
        switch (msg.what) {
            case 35:
                Logger.log("22222222222222");
                ApiResult result = (ApiResult) msg.obj;
                // Upload counts as successful only with result code "0000" and non-blank data; for
                // example imgUrl "a.jpg" yields the call
                // cb({"imgName":"a.jpg","imgBase64":"<base64>"}) when callBackMethod is "cb".
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())) {
                    imageUrl = JSONUtils.getString(result.getResultData().toString(), "imgUrl", "");
                    String js = "{\"imgName\":" + "\"" + imageUrl + "\"" + "," + "\"imgBase64\":" + "\"" + imageBase64 + "\"}";
                    webView.loadJavaScript(callBackMethod + "(" + js + ")");
                } else {
                    // 图片上传失败
                    BaseToast.showToastNotRepeat(this, "上传图片失败...", 2000);
                }
                break;
            case 16:
                webView.clearHistory();

                break;
            // Posted by valueRequest after it has stored callBackMethod, so the JS callback target
            // is set before authorization starts.
            case 17:
                startAlipayAuth();
                break;
            case 19:
                Logger.log("11111111111111");
                // Parses the raw string returned by AuthTask; the page receives the auth code as a
                // single-quoted argument only when resultStatus is "9000" and the result code is
                // "200".
                AuthResultEntity authResult = new AuthResultEntity((String) msg.obj);
                authResult.getResult();
                String resultStatus = authResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    webView.loadJavaScript(callBackMethod + "('" + authResult.getAuthCode() + "')");
                } else if (resultStatus.equals("4000")) {
                    Toast.makeText(this, "支付宝应用未安装", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.right_function_image_1:
                Intent search = new Intent(this, SearchActivity.class);
                this.startActivity(search);
                break;

            case R.id.back_tv:
                // Back steps through the web view's history first and closes the activity only
                // when there is nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected boolean valueRequest(List<String> valueArray, Map<String, String> valueMap, String callBack) {
        super.valueRequest(valueArray, valueMap, callBack);
        if (valueMap == null || valueMap.size() == 0)
            return true;

        String valueType = valueMap.get("valueType");
        Logger.log("", "valueTypeValue==>" + valueType);

        if ("".equals(valueType)) {
            // This branch stores the callback name and posts code 17 instead of calling
            // startAlipayAuth directly, so authorization starts from the Handler.
            callBackMethod = valueMap.get("callBackMethod");
            // 支付宝授权
            Message msg = new Message();
            msg.what = 17;
            handler.sendMessage(msg);
        } else if ("openLoadWait".equals(valueType)) {
            // 页面加载中...
            if (smartXYProgressDialog != null) {
                smartXYProgressDialog.showDialog();
            }
        } else if ("closeLoadWait".equals(valueType)) {
            // 页面加载结束
            if (smartXYProgressDialog != null) {
                if (smartXYProgressDialog.isDialogShowing()) {
                    smartXYProgressDialog.dismissDialog();
                }
            }
        } else if ("popWindow".equals(valueType)) {
            // 弹框提示
            String popTitle = valueMap.get("popTitle");
            // Warning dialog showing only the title, with the cancel button and content text
            // hidden.
            SweetAlertDialog dialog = new SweetAlertDialog(AbsSmrzActivity.this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText(popTitle).setContentText("")
                    .setConfirmText("")
                    .showCancelButton(false)
                    .showContentText(false)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();

        } else if ("uploadPicPanel".equals(valueType)) {
            String popData = valueMap.get("popData");
            callBackMethod = valueMap.get("callBackMethod");
            // 选择上传图片的方式
            if (EasyPermissions.hasPermissions(this, new String[]{
                    Manifest.permission.CAMERA})) {
                showPhotoPopup();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 234);
            }
        } else if ("returnResult".equals(valueType)) {
            String rzType = valueMap.get("rzType");
            if (!"".equals(rzType) && !"".equals(rzType)) {
                if ("".equals(rzType)) {
                    sendBroadcast(new Intent("android.intent.action.FRAGMENT_BROADCAST_USER"));
                }
            } else {
                // Opens BandPushActivity, then broadcasts the FRAGMENT_BROADCAST_USER action.
                Intent toAssessActivity = new Intent(this, BandPushActivity.class);
                startActivity(toAssessActivity);
                sendBroadcast(new Intent("android.intent.action.FRAGMENT_BROADCAST_USER"));
            }
        } else if ("finish".equals(valueType)) {
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 234 is handled, and only when the first result is granted.
        if (requestCode == 234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoPopup();
            }
        }
    }

    @Override
    protected boolean jumpRequest(Map<String, String> valueMap) {
        super.jumpRequest(valueMap);
        if (valueMap == null || valueMap.size() == 0)
            return true;

        String jumpType = valueMap.get("jumpType");
        Logger.log("", "Child_jumpTypeValue==>" + jumpType);

        if ("finishView".equals(jumpType)) {
            finish();
        } else if ("".equals(jumpType)) {

        } else if ("".equals(jumpType)) {

        }
        return false;
    }

    private void showPhotoPopup() {
        // The popup is created once and reused; the check on isShowing stops it being shown twice.
        if (photoPopup == null) {
            photoPopup = new PhotoPopupWindow(this, new PhotoChoiceListener());
            photoPopup.setTitle("");
        }
        if (!photoPopup.isShowing()) {
            View v = LayoutInflater.from(this).inflate(R.layout.activity_smrz_abs, null);
            photoPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Routes the popup's two buttons to camera capture or gallery pick.
     */
    private class PhotoChoiceListener implements View.OnClickListener {
        Intent intent = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    // 从相机取
                    takePhoto(intent);
                    break;
                case R.id.select_photo:
                    // 从图库取
                    pickPhoto(intent);
                    break;
            }
        }
    }

    /**
     * 拍照
     */
    private void takePhoto(Intent intent) {
        // Recreates the popup if it is missing, so dismiss always has a window to close.
        if (photoPopup == null) {
            photoPopup = new PhotoPopupWindow(this, new PhotoChoiceListener());
            photoPopup.setTitle("");
        }
        photoPopup.dismiss();

        // 在执行拍照前应该检测是否存在SD卡

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "", 2000);
            return;
        }
        tmpPicPath = uploadDir + "";
        // The target file must exist before the camera writes to it; on failure the path is
        // cleared so case 1 cannot decode a stale path.
        boolean result = CommonUtils.createFileIfAbsent(tmpPicPath);
        if (!result) {
            tmpPicPath = "";
            BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
            return;
        }
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 赋予临时的访问权限
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(tmpPicPath)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));
        }
        // Request code 1 is matched by onActivityResult case 1, which reads the file at
        // tmpPicPath.
        startActivityForResult(intent, 1);
    }

    private void pickPhoto(Intent intent) {
        if (photoPopup == null) {
            photoPopup = new PhotoPopupWindow(this, new PhotoChoiceListener());
            photoPopup.setTitle("");
        }
        photoPopup.dismiss();

        // 在执行选图前应该检测是否存在SD卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "", 2000);
            return;
        }
        intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 3 is matched by onActivityResult case 3, which resolves the chosen image's
        // path from the returned intent.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling; super is always called afterwards.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Logger.log("", "tmpPicPath==>" + tmpPicPath);
                    // The camera wrote to tmpPicPath, so a null bitmap means nothing readable was
                    // captured and no upload happens.
                    Bitmap bpTake = imageUtil.decodeSampledBitmap(tmpPicPath);
                    if (bpTake == null) {
                        BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
                        break;
                    }
                    // Each successfully decoded image gets a fresh random id.
                    requestId = UUID.randomUUID().toString();
                    if (commUtils.isNetworkAvailable()) {
                        imageBase64 = ImageStore.bitmapToBase64(bpTake);
                        uploadImage(imageBase64);
                    } else {
                        imageBase64 = "";
                        // 未连接网络将不能上传
                        BaseToast.showToastNotRepeat(this, "", 2000);
                    }
                    break;
                case 3:
                    String picturePath = ImageStore.getPathFromIntent(this, data);
                    Logger.log("", "picturePath = " + picturePath);
                    // For gallery picks tmpPicPath holds the chosen file's own path rather than a
                    // file under uploadDir.
                    tmpPicPath = picturePath;
                    Bitmap bpPick = imageUtil.decodeSampledBitmap(picturePath);
                    if (bpPick == null) {
                        tmpPicPath = "";
                        BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    } else {
                        requestId = UUID.randomUUID().toString();
                        if (commUtils.isNetworkAvailable()) {
                            imageBase64 = ImageStore.bitmapToBase64(bpPick);
                            uploadImage(imageBase64);
                        } else {
                            // 未连接网络将不能上传
                            imageBase64 = "";
                            BaseToast.showToastNotRepeat(this, "", 2000);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the authorization string, signs it, URL-encodes only the signature, then appends the
     * signature and the sign type. If encoding throws, the unencoded signature is used.
     */
    private void startAlipayAuth() {
        String authInfo = buildAuthInfo();
        String sign = signAuthInfo(authInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 完整的符合支付宝参数规范的授权信息
        final String signedAuthInfo = authInfo + "&sign=\"" + sign + "\"&" + getSignType();
        Logger.log("authInfo=" + signedAuthInfo);

        // AuthTask.auth blocks until the user finishes, so it runs on a new thread and posts its
        // raw result string to the Handler as code 19.
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(AbsSmrzActivity.this);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(signedAuthInfo, true);
                Message msg = new Message();
                msg.what = 19;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Joins key="value" pairs with '&' and puts sign_date last; the signature is computed over
     * this exact text, so changing order or quoting changes what is signed.
     */
    public String buildAuthInfo() {
        String dateStr = getSignDate();

        // 授权类型
        String auth_type = "AUTHACCOUNT";

        String authInfo = "apiname=" + "\"com.alipay.account.auth\"" + "&app_id=\"" + "" + "\"";
        authInfo += "&app_name=\"mc\"";
        authInfo += "&auth_type=\"" + auth_type + "\"";
        authInfo += "&biz_type=\"openservice\"";
        authInfo += "&pid=\"" + "YOUR_ALIPAY_PID" + "\"";
        authInfo += "&product_id=\"" + "WAP_FAST_LOGIN" + "\"";
        authInfo += "&sign_date=\"" + dateStr + "\"";
        return authInfo;
    }

    /**
     * 对授权信息进行签名
     *
     * @param authInfo 待签名授权信息
     */
    public String signAuthInfo(String authInfo) {
        // Signs the built authorization text with RsaSigner; the result is URL-encoded by
        // startAlipayAuth.
        return RsaSigner.sign(authInfo, "");
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public String getSignDate() {
        // Current local time in the device's default locale, formatted as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());

        return df.format(new Date());
    }

    /**
     * Called from onCreate before mTitle is applied, so a non-blank mTitle replaces whatever title
     * initTitleFunc sets.
     */
    protected void initTitle() {
        initTitleFunc(titleBar, this);
    }

    @Override
    public void onDestroy() {
        // The web view is detached from its container after super runs, and only when both exist.
        super.onDestroy();
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
        }
    }

    @Override
    public String onPageFinish(String url) {
        return null;
    }
}
