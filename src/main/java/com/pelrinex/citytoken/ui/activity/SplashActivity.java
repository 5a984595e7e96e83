/*
 * Runs the launch screen: it shows a saved advertise image or the bundled splash, and closes
 * itself if it is a duplicate launcher start. On first launch or after an upgrade it shows the
 * local privacy page, whose "control" bridge hides it and calls requestPermissions; otherwise
 * requestPermissions runs at once. Once both permissions are granted, goToNextPage extracts the
 * bundled dist.zip if needed and, after splashDelayMs, opens LinkPageActivity or the login or home
 * screen. handleMessage receives server replies: MSG_UPDATE_CHECK may start a zip download whose
 * completion callback unzips it, and message 16 clears a temporary folder.
 */
package com.pelrinex.citytoken.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.SearchHistoryStore;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 描述 ： 启动页，展示启动图与隐私协议后跳转
 *
 */
public class SplashActivity extends BaseCityActivity implements Handler.Callback, FileUtils.ProgressListener {
    /**
     * Log tag used by the privacy bridge methods.
     */
    private static final String TAG = "SplashActivity";
    /**
     * what code that sendLogRequest passes to ServerRequest; handleMessage sends replies with this
     * code to handleUpdateResponse.
     */
    private static final int MSG_UPDATE_CHECK = 1;
    /**
     * Milliseconds goToNextPage waits before leaving the splash screen.
     */
    private final int splashDelayMs = 1500;
    private Handler messageHandler;
    private ImageStore fileHelper;
    /**
     * Preferences store named "citytoken", holding "verson_code", "h5FrameUpdateTime" and
     * "needUpdateFrame".
     */
    private SearchHistoryStore prefs;

    private ImageView splashImage;
    private WebView privacyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 非任务栈根部且从桌面启动时直接关闭，避免重复打开
        if (!isTaskRoot()) {
            Intent launchIntent = getIntent();
            String action = launchIntent.getAction();
            if (launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);

        splashImage = findViewById(R.id.img_splash);

        privacyWebView = findViewById(R.id.privacyContainer_wv);

        messageHandler = new Handler(this);
        fileHelper = new ImageStore(this);
        prefs = new SearchHistoryStore(this, "citytoken");

        privacyWebView.getSettings().setJavaScriptEnabled(true);
        privacyWebView.setBackgroundColor(Color.parseColor("#00000000"));
        // Exposes Privacy to the page script as "control"; setJavaScriptEnabled above is needed
        // for the page to call it.
        privacyWebView.addJavascriptInterface(new Privacy(), "control");
        privacyWebView.loadUrl("file:///android_asset/privacy.html");
        // isFirstLaunch runs first, so needsUpgrade only parses the stored version code when it is
        // not empty.
        if (isFirstLaunch() || needsUpgrade()) {
            privacyWebView.setVisibility(View.VISIBLE);
        } else {
            requestPermissions();
        }

        splashImage.setVisibility(View.VISIBLE);
        String advertisePicPath = AppConstants.PIC_ZIP_DIR + File.separator + "advertise.png";
        File f = new File(advertisePicPath);
        // A downloaded advertise.png under PIC_ZIP_DIR takes the place of the bundled splash image
        // when present.
        if (f.exists()) {
            splashImage.setImageURI(Uri.fromFile(f));
        } else
            splashImage.setImageResource(R.mipmap.splash);
    }

    /**
     * Proceeds only when both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are held; otherwise it
     * asks for both with request code 111, handled in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})
                && EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            goToNextPage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
        }
    }

    /** 发送请求，结果按 MSG_UPDATE_CHECK 处理 */
    private void sendLogRequest() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        RequestData request = CommonUtils.createRequestWithNewId("",
                new Gson().toJson(list));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(request));
        ServerRequest serverRequest = new ServerRequest(SplashActivity.this, "",
                params, messageHandler, MSG_UPDATE_CHECK, AppConstants.MODE_ONE, false, "");
        serverRequest.send();
    }

    @SuppressLint("StaticFieldLeak")
    private void goToNextPage() {
        // 从assets资产目录拷贝dist.zip文件
        if (!new File(AppConstants.BASE_ZIP_INDEX_PATH).exists()) {
            FileUtils.extractAssetZip(SplashActivity.this,
                    "dist.zip",
                    AppConstants.BASE_ZIP_PATH, "dist.zip", AppConstants.BASE_ZIP_PATH+"dist");
        }

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The launch check is made again after the delay. Example: an empty stored version
                // code sends the user to LinkPageActivity; a stored "5" with current version code
                // 5 goes to login or home.
                if (isFirstLaunch() || needsUpgrade()) {
                    Intent installIntent = new Intent(SplashActivity.this,
                            LinkPageActivity.class);
                    installIntent
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    installIntent.setAction("from_SplashActivity");
                    startActivity(installIntent);
                    SplashActivity.this.finish();
                } else {
                    JumpRouter.handleSplashExternalUrl(SplashActivity.this);
                    Intent intent;
                    // 检查本地缓存是否有用户信息，有则直接跳首页
                    if (StringUtils.isBlank(app.getLoginUserId())) {
                        intent = new Intent(SplashActivity.this,
                                LoginActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this,
                                HomeActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }

            }
        }, splashDelayMs);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 111) {
            // Both permissions must be granted; a denial of either, or fewer than two results,
            // closes the app screen.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                goToNextPage();
            } else {
                finish();
            }
        }
    }

    @SuppressWarnings("unused")
    private void zipAndUploadLogs() {
        String logPath = getFilesDir().getAbsolutePath() + File.separator + "tmplogs"
                + File.separator + "citytokenlog.txt";
        File logFile = new File(logPath);
        if (logFile.exists()) {
            Logger.log("", "1111=" + logPath);
            try {
                String logZipPath = android.os.Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + getPackageName()
                        + File.separator + "citytoken.zip";
                File zip = new File(logZipPath);
                Collection<File> files = new ArrayList<File>();
                files.add(logFile);
                FileUtils.zipFiles(files, zip);
                FileUtils.fileToBase64(zip);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("", "e.printStackTrace()" + e.getMessage());
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_CHECK:
                handleUpdateResponse(msg);
                break;
            case 16:
                // 清空临时目录
                String filePath = android.os.Environment.getExternalStorageDirectory()
                        + File.separator + SplashActivity.this.getPackageName();
                FileUtils.clearDirectory(filePath);

                break;
        }

        return false;
    }

    private void handleUpdateResponse(Message msg) {
        ApiResult apiResult = (ApiResult) msg.obj;

        // Any result code other than "0000" shows the server message and stops.
        if (!"0000".equals(apiResult.getResultCode())) {
            // 接口请求出错
            BaseToast
                    .showToastNotRepeat(SplashActivity.this,
                            apiResult.getResultMessage(), 2000);
            return;
        }

        // 检查更新信息接口返回数据
        String data = apiResult.getResultData();

        if (StringUtils.isNotBlank(data)) {

            String updateTimeFrame = JSONUtils.getString(data, "updateTime", "");

            String href = JSONUtils.getString(data, "url", "");

            Logger.log("", "updateTime " + updateTimeFrame
                    + "\nloacalUpdateTime "
                    + prefs.getString("h5FrameUpdateTime") + "\n url " + href + "\n\n");
            // A download starts only when the server updateTime is not blank and differs from the
            // stored one. Example: stored "A" and server "B" saves "B", removes the old zip and
            // its dist folder, sets needUpdateFrame and downloads; server "A" does nothing.
            if (StringUtils.isNotBlank(updateTimeFrame)
                    && !updateTimeFrame.equals(prefs.getString("h5FrameUpdateTime"))) {
                prefs.saveString("h5FrameUpdateTime", updateTimeFrame);
                File zipFile = new File(AppConstants.UPDATE_ZIP_PATH + "");
                if (zipFile.exists()) {
                    zipFile.delete();
                    FileUtils.deleteRecursively(AppConstants.UPDATE_ZIP_PATH + "dist", false);
                }
                prefs.saveBoolean("needUpdateFrame", true);

                Logger.log("", "H5_FRAME_ZIP_UPADATE " + data + "\n\n");
                long downloadBegin = System.currentTimeMillis();

                String zipPath = File.separator + ".citytoken" + File.separator + "UpdateZip"
                        + File.separator;
                // Progress, completion and errors come back through onProgress, onComplete and
                // onError of this activity.
                FileUtils.downloadWithProgress(href, AppConstants.UPDATE_ZIP_PATH, "", this);
            }

        }
    }

    /**
     * True only when the stored "verson_code" string is empty.
     */
    private boolean isFirstLaunch() {
        String verson_code = prefs.getString("verson_code");

        if (verson_code.equals(""))
            return true;

        return false;
    }

    /**
     * Parses the stored code as an integer, so callers check isFirstLaunch first. Example: stored
     * "5" with current version code 6 returns true.
     */
    private boolean needsUpgrade() {
        int lastVersionCode = Integer
                .parseInt(prefs.getString("verson_code"));

        return lastVersionCode < new DeviceUtil(this).getVersionCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 上传材料
     */
    private void uploadMaterial(String name, String materialBase64, String imageName) {
        Map<String, String> bizParams = new HashMap<String, String>();
        bizParams.put("", name);
        bizParams.put("materialBase64", materialBase64);
        bizParams.put("imageName", imageName);
        bizParams.put("type", "1");

        List<Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(
                bizParams);

        RequestData requestData = CommonUtils.createRequestWithNewId("",
                new Gson().toJson(paramList));

        Map<String, String> formData = new HashMap<String, String>();
        formData.put("key", "");
        formData.put("data", new Gson().toJson(requestData));

        ServerRequest serverRequest = new ServerRequest(SplashActivity.this,
                "", formData, messageHandler, 16,
                AppConstants.MODE_ONE, false, "正在上传日志信息...");
        serverRequest.send();
    }

    @Override
    public void onComplete() {
        Logger.log("", "onFinish ");
        File zip = new File(AppConstants.UPDATE_ZIP_PATH + "");

        boolean needUpdate = prefs.getBoolean("needUpdateFrame");
        if (zip.exists() && needUpdate) {
            boolean result = FileUtils.unzipToDirectory(zip,
                    AppConstants.UPDATE_ZIP_PATH + "dist");
            if (result) {
                Logger.log("", "");
            } else {
                Logger.log("", "");
            }
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(String message) {
        Logger.log("", "onError " + message);
    }

    /**
     * Methods called by the privacy page through the "control" name set in onCreate.
     */
    protected class Privacy {
        @JavascriptInterface
        public void knowContent() {
            Log.e(TAG, "knowContent: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privacyWebView.setVisibility(View.GONE);
                    requestPermissions();
                }
            });
        }

        @JavascriptInterface
        public void showPrivacyPolicy() {
            Log.e(TAG, "showPrivacyPolicy: ");
            Intent intent = new Intent(SplashActivity.this, CommonHtmlActivity.class);
            intent.putExtra("html", "http://news.portal.example/credit/security_protocols.html");
            intent.putExtra("title", "");
            startActivity(intent);
        }
    }

}
