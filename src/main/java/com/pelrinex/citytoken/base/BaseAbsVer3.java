/*
 * A base screen that hosts a BaseWebView and connects its pages to native features. onCreate reads
 * the launch extras, configures and loads the WebView, then registers two bridges:
 * JsBridgeComponent, whose doOperation passes jump and value requests to jumpRequest and
 * valueRequest, and GetShareDataInterface, exposed to pages as window.getShareData. Bridge methods
 * post message codes to mHandler, so handleMessage does the work on the main thread. Results from
 * other screens, SDK callbacks and worker threads return to the page by calling a JavaScript
 * function, usually the one named in the shared field jsMethod, which each value request
 * overwrites. Subclasses call setBrowserCoreListener and initTitleFunc to drive the title bar and
 * the content, error and loading views.
 */
package com.pelrinex.citytoken.base;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.CryptoUtil;
import com.pelrinex.citytoken.util.DateTimeUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.HexUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.RequestManager2;
import com.pelrinex.citytoken.util.SearchHistoryStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.entity.HomeV3JumpEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.CityNewsListActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyHomeActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingRecognizeHomeActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.activity.Travel.TravelActivity;
import com.pelrinex.citytoken.ui.activity.YibaoJiaofei.JiaofeiHomeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsChildrenPalaceActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCityCardQRCodeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCreditScoreActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.fingerprint.FingerprintHelper;
import com.pelrinex.citytoken.ui.activity.fingerprint.FingerprintVerifyActivity;
import com.pelrinex.citytoken.ui.activity.sound.SoundPlayer;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureFrontActivity;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;
import com.iflytek.sunflower.FlowerCollector;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import essclib.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseAbsVer3 extends BaseCityActivity
        implements Handler.Callback, JsBridgeComponent.OperationCallback, ESSCCallBack {
    /**
     * What-code that queryLHF_ hands to ServerRequest, so the response comes back to handleMessage
     * under this case.
     */
    private static final int MSG_LHF_URL = 0x240;
    /**
     * Request code for FingerprintVerifyActivity. A RESULT_OK result under this code makes
     * onActivityResult call fingerprintSuccess() in the page.
     */
    private static final int RETURN_FROM_FINGERVERIFY = 0x28e;
    /**
     * Folder for camera captures, built once from the external storage root when the class loads.
     * takePhoto always writes to zj.jpg here, so each new capture replaces the last one.
     */
    protected static final String CAMERA_IMAGE_SAVE_PATH = Environment
            .getExternalStorageDirectory().getPath() + File.separator + ".citytoken"
            + File.separator + "oneCardImg" + File.separator + "upload" + File.separator;
    protected ImageStore imageUtil;
    private SearchHistoryStore mPreUtil;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;
    protected RequestManager2 mserRequestUtil;
    /**
     * Base64 of the last chosen or captured picture. onActivityResult writes it just before
     * posting message 18, and handleMessage reads it when building the picPanelCallBack argument,
     * so the write has to come before the post.
     */
    private String tmpPicBase64str = "";
    /**
     * Registered with the WebView under the name "baseComponents" and set to null in onDestroy.
     */
    protected JsBridgeComponent baseComponents;
    /**
     * Created in onCreate with this activity as its callback, so every message posted from the
     * JavaScript interface is handled by handleMessage on the main thread.
     */
    protected Handler mHandler;

    protected Gson gson = new Gson();
    protected BaseWebView webView;
    protected TitleBar title_bar;

    /**
     * Title taken from the extras. While it is blank, setBrowserCoreListener fills the title bar
     * with the page title instead.
     */
    protected String mTitle = "";
    protected String mRightText = "";
    protected String mRightImageUrl;
    /**
     * Chooses the title-bar layout in initTitleFunc: "1" shows the right-hand function area, "2"
     * hides it, "3" forces the bar visible. onCreate sets "2" when the extra is blank.
     */
    protected String titleShowType = "";
    protected String webUrl = "";
    /**
     * Reset to 0 in onPageStarted and set by onReceivedError. onPageFinished shows the error view
     * whenever it is non-zero.
     */
    protected int webErrorCode = 0;
    private UMShareListener mShareListener;
    private ShareAction mShareAction;
    protected String shareDesc = "";
    protected String shareImageUrl = "";
    protected String shareTitle = "";
    /**
     * Raw JSON text from the extras. getPageValue passes it unchanged as a script argument, and
     * GetToken reads abilityId and customRedirectUrl from it.
     */
    protected String page_params = "";
    /**
     * Holds the fields of the latest pushApplyItem request. jumpByJumpMode reads id, fromType,
     * abilityId and the share texts from here, so handleJumpRequest must fill it before routing.
     */
    private HomeV3JumpEntity mJumpEntiy;

    protected LocationClient locationClient = null;
    /**
     * Acts as a one-shot guard for location results. baidulocation clears it, and the listener
     * reports only while it is blank, then fills it with the result.
     */
    protected String locationStr = "";
    protected String shareUrl = "";

    protected String tmpPicPath = "";
    protected String tmpPicId = "";
    protected String tmpPicName = "";
    protected PhotoPopupWindow2 selectPhotoPopupWindow;
    protected LoadingDialog smartXYProgressDialog;

    /**
     * Message codes posted by GetShareDataInterface and handled in handleMessage. They share that
     * switch with 16, 18 and MSG_LHF_URL, so every value must stay distinct.
     */
    protected final int hideTitleBar = 0x221;
    protected final int showTitleBar = 0x222;
    protected final int customGoBack = 0x223;
    protected final int getLocationInt = 0x225;
    protected final int goBackRootVC = 0x311;
    protected final int closeView = 0x224;
    protected final int updatePic = 0x226;
    protected final int frontScan = 0x228;
    /**
     * Camera mode for the front scanner. frontScan sets it from the page, and handleMessage passes
     * it to CaptureFrontActivity; it starts at 1.
     */
    private int cameraType = 1;

    /**
     * Name of the page function that receives async results (location, Wi-Fi, living recognition,
     * map checks). valueRequest overwrites it on every request, so a result goes to whichever
     * callback was named last.
     */
    protected String jsMethod;
    /**
     * Set by the getLocation bridge method. Once true, location results go to the page function
     * getAd instead of jsMethod.
     */
    private boolean isFromHtml = false;
    /**
     * Body of the last HTTP response read by either shouquan thread. Both threads and the
     * recursive calls share this one field.
     */
    private String responseBody = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJumpEntiy = new HomeV3JumpEntity();
        // Passing this as the callback routes every posted message to handleMessage.
        mHandler = new Handler(this);
        imageUtil = new ImageStore(this);
        mPreUtil = new SearchHistoryStore(this, "citytoken");
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        DeviceUtil deviceUtil = new DeviceUtil(this);

        // One loading dialog shared by openLoadWait/closeLoadWait, queryLHF_, the credit-score
        // response and the shouquan threads.
        smartXYProgressDialog = new LoadingDialog(this, "信息加载中...", false);

        mserRequestUtil = new RequestManager2(this);
        // Needed so onEvent receives living-recognition results. It is paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
        webView = new BaseWebView(this);

        fixWebView(webView);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDisplayZoomControls(false);
        // Removes a marker token from the default user agent before the app's own tokens are
        // added.
        String baseAgent = webView.getSettings().getUserAgentString();
        if (baseAgent.contains("iflytek_mmp")) {
            baseAgent = baseAgent.replace("iflytek_mmp", "");
        }
        webView.getSettings().setUserAgentString(baseAgent);

        Logger.log("UserAgentString", "UserAgentString-baseV3--- " + baseAgent + " \n " +
                "webView.getSettings().getUserAgentString()  " + webView.getSettings().getUserAgentString());
        webView.getSettings().setJavaScriptEnabled(true); //使用JavaScript;
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends the app tokens to the user agent. With version name 3.1 the agent ends in
        // ";citytoken/3.1;citytoken/Android".
        webView.getSettings().setUserAgentString(userAgent + ";citytoken/" + deviceUtil.getVersionName() + ";citytoken/Android");
        // Page scripts reach this object as window.getShareData; onPageFinished uses it to report
        // share metadata.
        webView.addJavascriptInterface(new GetShareDataInterface(), "getShareData");
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {

            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Blank extras are replaced with defaults, except title, which is stored as given and may
        // be null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                webUrl = StringUtils.isBlank(bundle.getString("webUrl")) ? "" : bundle
                        .getString("webUrl");
                mTitle = bundle.getString("title");
                mRightText = StringUtils.isBlank(bundle.getString("rightText")) ? "" : bundle
                        .getString("rightText");
                mRightImageUrl = StringUtils.isBlank(bundle.getString("rightImageUrl")) ? "" : bundle
                        .getString("rightImageUrl");
                titleShowType = StringUtils.isBlank(bundle.getString("titleShowType")) ? "2" : bundle
                        .getString("titleShowType");
                page_params = StringUtils.isBlank(bundle.getString("page_params")) ? "" : bundle
                        .getString("page_params");
                Logger.log("fw", "webUrl=" + webUrl + ";rightText=" + mRightText + ";titleShowType=" + titleShowType +
                ";mTitle="+mTitle);

            } catch (Exception e) {
                webUrl = "";
                mTitle = "";
                mRightText = "";
                page_params = "";

            }
        }

        // Nothing is loaded when webUrl is blank.
        if (!StringUtils.isBlank(webUrl)) {
            webView.loadUrl(webUrl);
        }
        // The bridge is created after the load call and receives the WebView and this activity as
        // its callback.
        baseComponents = new JsBridgeComponent(this, webView);
        baseComponents.setOperationCallback(this);
        webView.registerComponents("baseComponents", baseComponents);

        // Prepares the sound effects that the soundPlay bridge method plays.
        SoundPlayer.getInstance().initialize(this);
    }

    /**
     * Reads the WifiInfo field mMeteredHint by reflection and returns its value. If the field is
     * missing or access is refused, the stack trace is printed and false is returned.
     */
    private boolean checkWiFiConnectSuccess(WifiInfo wifiInfo) {
        boolean isconnect = false;
        Class<?> infoCls = wifiInfo.getClass();
        try {
            Field scoreField = infoCls.getDeclaredField("mMeteredHint");
            scoreField.setAccessible(true);
            isconnect = (Boolean)scoreField.get(wifiInfo);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isconnect;
    }

    /**
     * Creates the photo popup on first use, shows buttons "1" and "2", hides "3", and shows the
     * popup at the bottom over a freshly inflated layout. It is called from the updatePic message
     * and after camera permission code 234 is granted.
     */
    private void selectPopItem() {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new PhotoPopupClickListener(), 0, "");
        }
        selectPhotoPopupWindow.setButtonVisibility("3", View.GONE);
        selectPhotoPopupWindow.setButtonVisibility("1", View.VISIBLE);
        selectPhotoPopupWindow.setButtonVisibility("2", View.VISIBLE);
        if (!selectPhotoPopupWindow.isShowing()) {
            View contentView = LayoutInflater.from(BaseAbsVer3.this).inflate(R.layout.activity_base_ver1_abs, null);
            selectPhotoPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Closes the popup, requires mounted external storage and a created target file, then starts
     * the camera with request code 1. On either failure it clears or keeps tmpPicPath as set and
     * shows a toast without starting the camera.
     */
    private void takePhoto(Intent intent) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new PhotoPopupClickListener(), 0, "");
        }
        selectPhotoPopupWindow.dismiss();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
            return;
        } else {
            tmpPicPath = CAMERA_IMAGE_SAVE_PATH + "zj.jpg";
            if (!CommonUtils.createFileIfAbsent(tmpPicPath)) {
                tmpPicPath = "";
                BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
                return;
            }
        }
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileProvider",
                    new File(tmpPicPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(tmpPicPath))));
        }

        startActivityForResult(intent, 1);
    }


    /**
     * Opens the system picker for any image type under request code 3, after the same storage
     * check as takePhoto.
     */
    private void selectPhoto(Intent intent) {
        if (selectPhotoPopupWindow == null) {
            selectPhotoPopupWindow = new PhotoPopupWindow2(this, "", new PhotoPopupClickListener(), 0, "");
        }
        selectPhotoPopupWindow.dismiss();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
            return;
        }
        intent = new Intent(Intent.ACTION_PICK);
        // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等
        intent.setType("image/*");

        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Forwarded first and for every request code, so the share SDK gets its results even when
        // this activity does not handle the code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored here and only passed to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RETURN_FROM_FINGERVERIFY: {
                    webView.loadJavaScript("fingerprintSuccess()");
                    break;
                }

                // Scanner result under request code 28. Value "abc" with type 2 runs
                // javascript:acceptFrontScan({"value":"abc","type":2}); a missing type defaults to
                // 1.
                case 28: {
                    String scanResult = intent.getStringExtra("scanResult");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("value", scanResult);
                    jsonObject.addProperty("type", intent.getIntExtra("cameraType", 1));
                    webView.loadUrl("javascript:acceptFrontScan(" + jsonObject.toString() + ")");
                    break;
                }

                // Camera result. The picture is decoded from tmpPicPath; a failed decode gives a
                // toast. A new tmpPicId is made, and the picture goes to the page only when the
                // network is up, by Base64-encoding it and posting message 18.
                case 1: {
                    Logger.log("fw", "tmpPicPath==>" + tmpPicPath);
                    Bitmap bm = imageUtil.decodeSampledBitmap(tmpPicPath);
                    if (bm == null) {
                        BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
                        break;
                    }
                    // 读文件部分
                    tmpPicId = UUID.randomUUID().toString();
                    if (commUtils.isNetworkAvailable()) {
                        tmpPicBase64str=ImageStore.bitmapToBase64(bm);
                        Message msg = new Message();
                        msg.what = 18;
                        mHandler.sendMessage(msg);
                    } else {
                        tmpPicBase64str="";
                        BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
                    }
                    break;
                }
                // Gallery result. The file path is taken from the returned intent and handled like
                // a camera capture; a failed decode asks the user to choose a picture.
                case 3: {
                    // 选择图片模式部分
                    String picturePath;
                    // 图片选择路径
                    picturePath = ImageStore.getPathFromIntent(this, intent);
                    Logger.log("fw", "picturePath = " + picturePath);
                    Bitmap bm = imageUtil.decodeSampledBitmap(picturePath);
                    if (bm == null) {
                        BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
                    } else {
                        tmpPicId = UUID.randomUUID().toString();
                        if (commUtils.isNetworkAvailable()) {
                            tmpPicBase64str=ImageStore.bitmapToBase64(bm);
                            Message msg = new Message();
                            msg.what = 18;
                            mHandler.sendMessage(msg);
                        } else {
                            tmpPicBase64str="";
                            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // super runs after the page has been notified, for every request and result code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Runs on the main thread for everything posted to mHandler and always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Credit-score response from queryLHF_. It acts only when the result code is "0000"
            // and the data holds a non-blank pageUrl. Then the dialog is closed and, if
            // JumpRouter.doJump("abssmrz") returns false, AbsCreditScoreActivity opens with that
            // URL under request code 22.
            case MSG_LHF_URL:
                ApiResult stringEntity = (ApiResult) msg.obj;
                if ("0000".equals(stringEntity.getResultCode())) {
                    if (!StringUtils.isBlank(stringEntity.getResultData())) {
                        String pageUrl = JSONUtils.getString(stringEntity.getResultData().toString(), "pageUrl", "");
                        if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                            smartXYProgressDialog.dismiss();
                        }
                        if (!StringUtils.isBlank(pageUrl)) {
                            if (!JumpRouter.doJump(this, "abssmrz", null)) {
                                Intent intent = new Intent(BaseAbsVer3.this, AbsCreditScoreActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("webUrl", pageUrl);
                                intent.putExtras(bundle);
                                BaseAbsVer3.this.startActivityForResult(intent, 22);
                            }
                        }
                    }
                }
                break;
            // With camera permission, opens the scanner and passes cameraType; the result returns
            // under request code 28. Otherwise it asks for the camera with code 234.
            case frontScan: {
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(this, CaptureFrontActivity.class);
                    intent.putExtra("cameraType", cameraType);
                    BaseAbsVer3.this.startActivityForResult(intent, 28);
                } else {
                    // Do not have permissions, request them now
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            234);
                }
                break;
            }
            case getLocationInt:
                Logger.log("fw2", "webView.getLocationInt()");

                baidulocation();
                break;

            // Shows the take/select picture popup once camera permission is held. Otherwise it
            // asks with code 234, whose grant also shows the popup.
            case updatePic: {
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    selectPopItem();
                } else {
                    // Do not have permissions, request them now
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            234);
                }
                break;
            }
            // Wraps the stored Base64 as {"imgBase64":"..."} and passes that object to the page's
            // picPanelCallBack.
            case 18:
                String cbRes =
                        "{\"imgBase64\":\"" + tmpPicBase64str + "\"}";
                webView.loadJavaScript("picPanelCallBack(" + cbRes + ")");
                break;
            case closeView:
                finish();
                break;
            case hideTitleBar:
                Logger.log("fw2", "webView.hideTitleBar()");

                if (title_bar != null) {

                    Logger.log("fw2", "webView.hideTitleBar2()");

                    title_bar.setVisibility(View.GONE);
                } else {
                    Logger.log("fw2", "webView.hideTitleBar==null");

                }
                break;
            case customGoBack:
                Logger.log("fw2", "webView.goBack()");

                backEvent();
                break;
            case showTitleBar:
                Logger.log("fw2", "webView.showTitleBar()");

                if (title_bar != null) {

                    title_bar.setVisibility(View.VISIBLE);
                }
                break;

            // Closes this screen first, then asks the application to return to its root activity.
            case goBackRootVC:
                finish();
                app.backToRootActivity();
                break;
            // Posted by the ClearHistory bridge method, so history is cleared on the main thread.
            case 16:
                Logger.log("fw2", "webView.clearHistory()");

                webView.clearHistory();
                break;
        }
        return false;
    }

    /**
     * Entry point for every bridge call. interface_request does nothing. jump_request returns
     * webData only when jumpRequest returns true. value_request and any other code return null.
     */
    @Override
    public String doOperation(String interfaceCode, List<String> keys, final Map<String,
            String> dataMap, String webData) {
        // 意味着所有的jsmain会调用这里执行动作

        if ("interface_request".equals(interfaceCode)) {

        } else if ("jump_request".equals(interfaceCode)) {
            boolean isJump = jumpRequest(dataMap);
            if (isJump) {
                return webData;
            }
        } else if ("value_request".equals(interfaceCode)) {

            boolean isShow = valueRequest(keys, dataMap, webData);
            if (isShow) {
                return null;
            }
        }

        return null;

    }

    /**
     * Handles one page value request keyed on valueType. It returns true for a null or empty map
     * and for a sharePanel with no share URL, false otherwise. jsMethod is set from callBackMethod
     * before the branch, even for requests that never call back.
     */
    protected boolean valueRequest(List<String> keys, final Map<String, String> dataMap, String webData) {
        if (dataMap == null || dataMap.size() == 0) {
            return true;
        }
        final String valueTypeValue = dataMap.get("valueType");
        Logger.log("base_valueTypeValue" + valueTypeValue);
        Logger.log("fw", "base_valueTypeValue==>" + valueTypeValue);
        jsMethod = dataMap.get("callBackMethod");
        // openLoadWait and closeLoadWait let the page show and hide the shared loading dialog.
        if ("openLoadWait".equals(valueTypeValue)) {
            if (smartXYProgressDialog != null) {
                smartXYProgressDialog.show();
            }
        } else if ("closeLoadWait".equals(valueTypeValue)) {
            if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                smartXYProgressDialog.dismiss();
            }
        } else if ("popWindow".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            String stringExtra = dataMap.get("popTitle");
            final String popCallback = jsMethod + "(" + webData + ")";
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("信息提示").setContentText(stringExtra).setConfirmText("确定")
                    .showCancelButton(false).showContentText(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            webView.loadJavaScript(popCallback);
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).show();

        } else if ("getPageValue".equals(valueTypeValue)) {// 获取传值
            jsMethod = dataMap.get("callBackMethod");
            webView.loadJavaScript(jsMethod + "(" + page_params + ")");

        } else if ("initLocation".equals(valueTypeValue) || "getLocation".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            locationStr = "";
            baidulocation();
        } else if ("sharePanel".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            CommonUtils.hideKeyboard(this);


            String jsonStr = dataMap.get("params");
            shareTitle = JSONUtils.getString(jsonStr, "title", mTitle);
            shareUrl = JSONUtils.getString(jsonStr, "shareUrl", shareUrl);
            shareImageUrl = JSONUtils.getString(jsonStr, "shareImageUrl", shareImageUrl);
            shareDesc = JSONUtils.getString(jsonStr, "shareDesc", shareDesc);
            if (StringUtils.isBlank(shareUrl)) {
                return true;
            }

            try {
                // The URL is decoded once. If decoding fails, the stack trace is printed and the
                // raw value is kept.
                shareUrl = URLDecoder.decode(shareUrl, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            Logger.log("fw", "shareTitle==>" + shareTitle + "-shareUrl===>" + shareUrl +
                    "-shareImageUrl===>" + shareImageUrl + "-shareDesc===>" + shareDesc);
            mShareListener = new ShareCallbackListener(this);
            // The board offers six targets. MORE bypasses the share SDK and sends plain text
            // through the system chooser; that text is shareTitle immediately followed by
            // shareUrl, with no separator.
            mShareAction = new ShareAction(this).setDisplayList(
                    com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN,
                    com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE,
                    com.umeng.socialize.bean.SHARE_MEDIA.QZONE,
                    com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                    com.umeng.socialize.bean.SHARE_MEDIA.SMS,
                    com.umeng.socialize.bean.SHARE_MEDIA.MORE).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, com.umeng.socialize.bean.SHARE_MEDIA platform) {
                    Logger.log("base detail=" + platform);
                    if (platform == com.umeng.socialize.bean.SHARE_MEDIA.MORE) {
                        Intent textIntent = new Intent(Intent.ACTION_SEND);
                        String text = shareTitle + shareUrl;
                        textIntent.setType("text/plain");
                        textIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(textIntent, "分享"));
                    } else {
                        // Other targets share a web card with title and description. The thumbnail
                        // is added only when shareImageUrl is non-blank, and results go to
                        // ShareCallbackListener.
                        com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareUrl);
                        web.setTitle(shareTitle);//标题
                        web.setDescription(shareDesc);//描述
                        if (StringUtils.isNotBlank(shareImageUrl)) {
                            com.umeng.socialize.media.UMImage thumbImage =
                                    new com.umeng.socialize.media.UMImage(BaseAbsVer3.this, shareImageUrl);
                            web.setThumb(thumbImage);//缩略图
                        }

                        new ShareAction(BaseAbsVer3.this)
                                .withMedia(web)
                                .setPlatform(platform)
                                .setCallback(mShareListener).share();
                    }
                }
            });
            // The board opens without its title and cancel button.
            com.umeng.socialize.shareboard.ShareBoardConfig config = new com.umeng.socialize.shareboard.ShareBoardConfig();
            config.setTitleVisibility(false);
            config.setCancelButtonVisibility(false);
            mShareAction.open(config);

        } else if ("judgeMapInstall".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            String jsonStr = dataMap.get("params");
            String mapType = JSONUtils.getString(jsonStr, "mapType", "");
            if (mapType.equals("0")) {
                if (isInstalled("com.baidu.BaiduMap")) {
                    webView.loadJavaScript(jsMethod + "(1)");
                } else {
                    webView.loadJavaScript(jsMethod + "(0)");
                }

            } else if (mapType.equals("1")) {
                if (isInstalled("com.autonavi.minimap")) {
                    webView.loadJavaScript(jsMethod + "(1)");
                } else {
                    webView.loadJavaScript(jsMethod + "(0)");
                }
            } else if (mapType.equals("2")) {
                if (isInstalled("com.tencent.map")) {
                    webView.loadJavaScript(jsMethod + "(1)");
                } else {
                    webView.loadJavaScript(jsMethod + "(0)");
                }
            }

        } else if ("jumpLivingRecognize".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            Intent intent = new Intent(this, LivingRecognizeHomeActivity.class);
            intent.setAction("from_citytoken");
            startActivity(intent);

        } else if ("getNotificationEnable".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            if (CommonUtils.isNotificationEnabled(this)) {
                webView.loadJavaScript(jsMethod + "(1)");
            } else {
                webView.loadJavaScript(jsMethod + "(0)");
            }
        } else if ("savePhoto".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            String jsonStr = dataMap.get("params");
            String imgBase64 = JSONUtils.getString(jsonStr, "base64Img", "");
            String fileName = System.currentTimeMillis() + ".jpg";
            StringBuilder file_path = new StringBuilder(Environment.getExternalStorageDirectory().getPath()
                    + File.separator + ".citytoken");
                StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken"
                        + File.separator + fileName);
            try {
                FileUtils.decodeAndWriteFile(imgBase64, sb.toString());
                //把文件插入到系统图库
                FileUtils.saveBitmapToGallery(this, BitmapFactory.decodeFile(sb.toString()), file_path.toString(),
                        fileName);
                BaseToast.showToastNotRepeat(this, "图片保存成功！", 2000);
                FileUtils.deleteFile(sb.toString());
            } catch (Exception e) {
                BaseToast.showToastNotRepeat(this, "图片保存失败！", 2000);
                e.printStackTrace();
            }
        } else if("isLinkWifi".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            String ssid = CommonUtils.getWifiSsid(BaseAbsVer3.this);
            Logger.log("isLinkWifi"+ssid);
            // 平台给名称加了引号，名称本身的字符须转义后才是脚本里的字符串
            webView.loadJavaScript(jsMethod + "(" + (ssid.startsWith("\"") ? JSONObject.quote(ssid.substring(1, ssid.length() - 1)) : ssid) + ")");
        }else if("linkWifi".equals(valueTypeValue)) {
            jsMethod = dataMap.get("callBackMethod");
            shouquan(StrTo16("testid"));
        }
        return false;
    }

    /**
     * If the per-user preference isconnectedcitywifi plus the real name is false, it runs the
     * redirect flow in shouquan. Otherwise it answers jsMethod with 1 or 0, based on the Wi-Fi
     * network's extra info and the reflective check.
     */
    private void connectCityWifi() {
        boolean isConnectCityWifi = mPreUtil.getBoolean("isconnectedcitywifi" + app.getRealName());
        if (!isConnectCityWifi) {
            shouquan(StrTo16("testid"));
        }else {
            WifiInfo wifiConnect = mWifiManager.getConnectionInfo();
            if ("".equals(mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getExtraInfo())) {
                boolean isconnect = checkWiFiConnectSuccess(wifiConnect);
                if (isconnect) {
                    webView.loadJavaScript(jsMethod + "(1)");
                } else {
                    webView.loadJavaScript(jsMethod + "(0)");
                }
            }else {
                webView.loadJavaScript(jsMethod + "(0)");
            }
        }
    }

    /**
     * On a worker thread, requests the URL built by StrTo16 with a 30-second connect timeout and
     * reads the whole body. It calls jsMethod(1) if the JSON field success is true and jsMethod(0)
     * otherwise, then closes the loading dialog.
     */
    private void shouquan() {
        if (smartXYProgressDialog != null) {
            smartXYProgressDialog.show();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    String urls =  StrTo16("testid");
                    URL url = new URL(urls);
                    URLConnection conn = url.openConnection();

                    conn.setConnectTimeout(1000 * 30);
                    InputStream is = conn.getInputStream();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int ch = 0;

                    try {
                        while ((ch = is.read()) != -1) {
                            baos.write(ch);
                        }
                    } finally {
                        is.close();
                    }
                    responseBody = baos.toString();
                    Logger.log("fw","tn===>"+responseBody);

                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean status = JSONUtils.getBoolean(responseBody, "success", false);
                if (status) {
                    webView.loadJavaScript(jsMethod + "(1)");
                } else {
                    webView.loadJavaScript(jsMethod + "(0)");
                }
                if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                    smartXYProgressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * url 重定向获取
     */
    private void shouquan(final String url) {
        // Each call, recursive ones included, shows the dialog and closes it when its own thread
        // ends.
        if (smartXYProgressDialog != null) {
            smartXYProgressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isException = false;
                try {
                    Logger.log("citywifi", "citywifi get url "+url);
                    URL url2 = new URL(url);
                    URLConnection conn = url2.openConnection();
                    conn.setConnectTimeout(1000 * 30);
                    // Asks for Chinese first, then US English, for the pages in the redirect
                    // chain.
                    conn.addRequestProperty("Accept-Language", "zh-CN,en-US;q=0.8");

                    InputStream is = conn.getInputStream();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int ch = 0;

                    try {
                        while ((ch = is.read()) != -1) {
                            baos.write(ch);
                        }
                    } finally {
                        is.close();
                    }
                    responseBody = baos.toString();
                    Logger.log("fw","tn===>"+responseBody);

                    baos.close();
                } catch (Exception e) {
                    isException = true;
                    e.printStackTrace();
                }
                // 本次请求失败时 responseBody 仍是上一次的内容，不再据此跳转
                if (!isException && StringUtils.isNotBlank(responseBody) && !responseBody.contains("success")) {
                    try {
                        // 取本次页面中第一个链接的地址继续请求
                        String urlss = org.jsoup.Jsoup.parse(responseBody).body().select("a").attr("href");
                        shouquan(urlss);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // Final answer for this step: 0 after an exception, 1 for an empty body or
                    // success true, otherwise 0.
                    boolean status = JSONUtils.getBoolean(responseBody, "success", false);
                    if (isException) {
                        webView.loadJavaScript(jsMethod + "(0)");
                    }else {
                        if (StringUtils.isEmpty(responseBody) || status) {
                            webView.loadJavaScript(jsMethod + "(1)");
                        } else {
                            webView.loadJavaScript(jsMethod + "(0)");
                        }
                    }
                }
                if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                    smartXYProgressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Builds the signed Wi-Fi URL. It takes content n=<user>&u=<deviceno>&t=<time>, appends &l=
     * and the length of that content, encrypts the result, hex-encodes it, and places it in the
     * href query. For content n=ab&u=cd&t=ef (14 characters), the plaintext is
     * n=ab&u=cd&t=ef&l=14.
     */
    private String StrTo16(String deviceno) {
        String time = DateTimeUtils.currentTimestampDashed();
        String content = "n=" + app.getUserName() + "&u=" + deviceno + "&t=" + time;
        String strlength = content.length() + "";
        byte[] con_bts = CryptoUtil.encrypt(content + "&l=" + strlength, "YOUR_ENCRYPTION_KEY");
        String conter_temp = HexUtils.bytesToHex(con_bts);
        String cityWifiUrl = AppConstants.url("http://wifi.example/wx.html?href=" +
        conter_temp + "&id=YOUR_APP_ID");
        return cityWifiUrl;
    }

    /**
     * Delivered on the main thread by EventBus. Only a pending "isLivingRecognizeSuccess" callback
     * receives the value; any other jsMethod ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder valueStatus){
        if("isLivingRecognizeSuccess".equals(jsMethod)){
            webView.loadJavaScript(jsMethod+ "(" + valueStatus.getValue()+")");
        }
    }

    /**
     * Scans every installed package name for an exact match. It returns false when the package
     * list is null or has no match.
     */
    private boolean isInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Asks the server, under interface code M0670, for the credit-score page of the logged-in
     * user. The userId map is split into single-entry maps and wrapped in RequestData, then sent
     * as the data field. The answer returns to handleMessage under MSG_LHF_URL.
     */
    private void queryLHF_() {
        if (smartXYProgressDialog != null) {
            smartXYProgressDialog.show();
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", app.getLoginUserId());
        List<Map<String, String>> maps = CommonUtils.toSingleEntryMaps(params);

        RequestData requestData = CommonUtils.createRequestWithNewId("M0670", new Gson()
                .toJson(maps));
        Map<String, String> map = new HashMap<>();
        map.put("key", "");
        map.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", map, mHandler, MSG_LHF_URL, AppConstants.MODE_ONE, false, "请稍后...").send();
    }

    /**
     * Returns true for a null or empty map. Otherwise every request first goes through
     * handleJumpRequest, then through the jumpType branches below, some of which return true
     * early. The rest fall through to opening jumpPage.
     */
    protected boolean jumpRequest(Map<String, String> dataMap) {
        if (dataMap == null || dataMap.size() == 0) {
            return true;
        }

        handleJumpRequest(dataMap);

        String jumpTypeValue = dataMap.get("jumpType");
        Logger.log("fw", "base_jumpTypeValue==>" + jumpTypeValue);
        if ("isAuth".equals(jumpTypeValue)) {
            JumpRouter.doJump(this, "abssmrz", null);
        } else if ("closeView".equals(jumpTypeValue)) {
            finish();
        } else if ("goToAppSystemSet".equals(jumpTypeValue)) {
            // goToAppSystemSet, pushCreditView, jumpCityCardPay and pushSet return before jumpPage
            // is looked at.
            CommonUtils.openAppSettings(this);
            return true;
        } else if ("pushCreditView".equals(jumpTypeValue)) {
            queryLHF_();
            return true;
        } else if ("jumpCityCardPay".equals(jumpTypeValue)) {

            String webUrlParam = JSONUtils.getString(dataMap.get("params"), "webUrl", "");
            Intent intent = new Intent(this, AbsCityCardQRCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", webUrlParam);
            bundle.putString("titleShowType", "1");
            bundle.putString("rightText", "钱包");
            intent.putExtras(bundle);
            startActivity(intent);
            // The card-payment screen opens with titleShowType "1" and a right-hand text, and this
            // screen closes.
            finish();

            return true;
        } else if("pushSet".equals(jumpTypeValue)) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            return true;
        } else if("pushEESBCard".equals(jumpTypeValue)) {
            // The URL-decoded sign value from params is appended after "?" to the SDK main URL.
            // Results come back through onESSCResult.
            String param = dataMap.get("params");
            try {
                String sign = URLDecoder.decode(com.alibaba.fastjson.JSON.parseObject(param).getString("sign"),"utf-8");
                EsscSDK.getInstance().startSdk(this, Biap.getInstance().getMainUrl()+"?"+sign, BaseAbsVer3.this);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if ("addFingerprintLogon".equals(jumpTypeValue)) {
            if (FingerprintHelper.isFingerprintAvailable(this)) {
                if (app.isLoggedIn()) {
                    Intent intent = new Intent(this, FingerprintVerifyActivity.class);
                    intent.setAction("from_dzzzg");
                    this.startActivityForResult(intent, RETURN_FROM_FINGERVERIFY);
                }
            }
        }
        // A fully qualified class name from the page. Without one, or when the class cannot be
        // loaded, true is returned and nothing opens.
        String className = dataMap.get("jumpPage");
        if (StringUtils.isBlank(className)) {
            return true;
        }
        String isProvideParams = dataMap.get("isProvideParams");

        Class<?> theClass = null;
        try {
            theClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        Intent intent_jump = new Intent(this, theClass);
        if (getPackageManager().resolveActivity(intent_jump, 0) == null) {// 不是本应用的页面
            return true;
        }
        // With isProvideParams "1", each top-level key of jumpParams becomes a string extra, so
        // {"id":"7","t":"x"} gives extras id="7" and t="x". A parse failure attaches whatever was
        // copied before it.
        if ("1".equals(isProvideParams)) {
            String jumpParams = dataMap.get("jumpParams");
            Bundle jumpPageBundle = new Bundle();
            try {
                JSONObject jsonOB = new JSONObject(jumpParams);
                Iterator<?> iterator = jsonOB.keys();
                while (iterator.hasNext()) {
                    String key = "" + iterator.next();
                    Logger.log("fw", "key==>" + key);
                    String values = JSONUtils.getString(jumpParams, key, "");
                    jumpPageBundle.putString(key, values);
                }
            } catch (Exception e) {
                // 捕获jsonobject异常（解析json用）
                e.printStackTrace();
            }

            intent_jump.putExtras(jumpPageBundle);
        }
        // false is returned only here, after jumpPage has been started.
        startActivity(intent_jump);
        return false;
    }

    /**
     * Runs first for every jump request and handles the news, news list, search, apply and
     * apply-item jump types. Other types are left to jumpRequest.
     */
    private void handleJumpRequest(Map<String, String> dataMap) {
        String jumpTypeValue = dataMap.get("jumpType");
        Logger.log("fw", "jumpTypeValue==>" + jumpTypeValue);
        Logger.log("handleJumpRequest", "data==>" + dataMap.toString());
        if ("pushApplyItemNews".equals(jumpTypeValue)) {
            String jsonStr = dataMap.get("params");
            String imgUrl = JSONUtils.getString(jsonStr, "imgUrl", "");
            String newsDesc = JSONUtils.getString(jsonStr, "newsDesc", "");
            String linkUrl = JSONUtils.getString(jsonStr, "linkUrl", "");
            String newsId = JSONUtils.getString(jsonStr, "newsId", "");
            String newsTitle = JSONUtils.getString(jsonStr, "newsTitle", "");
            String isComment = JSONUtils.getString(jsonStr, "isComment", "");

            Intent gotonews = new Intent(this, NewsDetailActivity.class);
            gotonews.putExtra("id", newsId);
            gotonews.putExtra("linkUrl", linkUrl);
            gotonews.putExtra("title", newsTitle);
            gotonews.putExtra("isComment", isComment);
            gotonews.putExtra("desc", newsDesc);
            gotonews.putExtra("image", imgUrl);
            startActivity(gotonews);
        }else if ("pushCityNewsView".equals(jumpTypeValue)) {
            Intent gotoNews = new Intent(this, CityNewsListActivity.class);
            startActivity(gotoNews);
        }else if ("pushSearchView".equals(jumpTypeValue)) {
            Intent intent = new Intent(this, AbsLifePayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", "http://portal.example/csl-activity/searchService/index");
            intent.putExtras(bundle);
            startActivity(intent);
        }else if ("pushApply".equals(jumpTypeValue)) {
            Intent intent = new Intent(this, AbsLifePayActivity.class);
            Bundle bundle = new Bundle();
            String indexUrl = AppConstants.BASE_ZIP_INDEX_URL;
            // A downloaded index page, when present, replaces the bundled one, and the apply list
            // is opened at its #/applys route.
            if (new File(AppConstants.UPDATE_ZIP_INDEX_PATH).exists()) {
                indexUrl = AppConstants.UPDATE_ZIP_INDEX_URL;
            }
            Logger.log("h5FramePath", "pushApply "+indexUrl + "#/applys");
            bundle.putString("webUrl", indexUrl + "#/applys");
            bundle.putString("title", "");
            bundle.putString("titleShowType", "");
            bundle.putString("rightText", "");
            bundle.putBoolean("isFromPushApply", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if ("pushApplyItem".equals(jumpTypeValue)) {
            String jsonStr = dataMap.get("params");
            String id = JSONUtils.getString(jsonStr, "id", "");
            JSONUtils.getString(jsonStr, "title", "");
            JSONUtils.getString(jsonStr, "name", "");
            String url = JSONUtils.getString(jsonStr, "url", "");
            String jumpMode = JSONUtils.getString(jsonStr, "jumpMode", "");
            String androidVersion = JSONUtils.getString(jsonStr, "androidVersion", "");
            String needRealName = JSONUtils.getString(jsonStr, "needRealName", "");
            String eventId = JSONUtils.getString(jsonStr, "eventId", "");
            String eventName = JSONUtils.getString(jsonStr, "eventName", "");
            String viewType = JSONUtils.getString(jsonStr, "viewType", "");
            String type = JSONUtils.getString(jsonStr, "type", "");
            String relationType = JSONUtils.getString(jsonStr, "relationType", "");
            String bannerUrl = JSONUtils.getString(jsonStr, "bannerUrl", "");
            String fromType = JSONUtils.getString(jsonStr, "fromType", "");
            String shareTitle = JSONUtils.getString(jsonStr, "shareTitle", "");
            String shareDescription = JSONUtils.getString(jsonStr, "shareDescription", "");
            String abilityId = JSONUtils.getString(jsonStr, "abilityId", "");

            FlowerCollector.onEvent(this, eventId, eventName);
            mJumpEntiy.setJumpMode(jumpMode);
            mJumpEntiy.setUrl(url);
            mJumpEntiy.setBannerUrl(bannerUrl);
            mJumpEntiy.setViewType(viewType);
            mJumpEntiy.setId(id);
            mJumpEntiy.setFromType(fromType);
            mJumpEntiy.setShareDescription(shareDescription);
            mJumpEntiy.setShareTitle(shareTitle);
            mJumpEntiy.setAbilityId(abilityId);

            String version = CityTokenApplication.getInstance().getSecureString("VERSION_NAME","");
            // A non-blank androidVersion blocks the jump with an upgrade toast whenever
            // DeviceUtil.isVersionNewer(installed, required) returns false.
            if (StringUtils.isNotBlank(androidVersion) && !DeviceUtil.isVersionNewer(version, androidVersion)) {
                Toast.makeText(this, "服务升级，请升级到最新版本，享受更多服务", Toast.LENGTH_LONG).show();
            }else {
                if ("0".equals(viewType)) {
                    if ("2".equals(type)) {
                        jumpNewsModel(bannerUrl, mJumpEntiy.getShareTitle(), mJumpEntiy.getShareDescription());
                    }else {
                        // When needRealName is "1", the jump continues only if
                        // JumpRouter.doJump("abssmrz") returns false.
                        if ("1".equals(needRealName)) {
                            if (!JumpRouter.doJump(this, "abssmrz", null)) {
                                jumpByJumpMode(jumpMode, bannerUrl);
                            }
                        } else {
                            jumpByJumpMode(jumpMode, bannerUrl);
                        }
                    }
                }else if ("1".equals(viewType)) {
                    if ("2".equals(relationType)) {
                        jumpNewsModel(url, mJumpEntiy.getShareTitle(), mJumpEntiy.getShareDescription());
                    }else {
                        if ("1".equals(needRealName)) {
                            if (!JumpRouter.doJump(this, "abssmrz", null)) {
                                jumpByJumpMode(jumpMode, url);
                            }
                        } else {
                            jumpByJumpMode(jumpMode, url);
                        }
                    }
                }else {
                    if ("1".equals(needRealName)) {
                        if (!JumpRouter.doJump(this, "abssmrz", null)) {
                            jumpByJumpMode(jumpMode, url);
                        }
                    } else {
                        jumpByJumpMode(jumpMode, url);
                    }
                }
            }
        }
    }

    /**
     * Opens a plain web screen for the URL with blank title, title type and right text.
     */
    private void jumpBySimpleUrl(String url) {
        Intent intent = new Intent(BaseAbsVer3.this, AbsLifePayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putString("title", "");
        bundle.putString("titleShowType", "");
        bundle.putString("rightText", "");
        intent.putExtras(bundle);
        BaseAbsVer3.this.startActivity(intent);
    }

    /**
     * Opens the news detail screen, passing the share title and description as its title and
     * summary.
     */
    private void jumpNewsModel(String linkUrl, String shareTitle, String shareDescription) {
        Intent gotonews = new Intent(this, NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("linkUrl", linkUrl);
        bundle.putString("title", shareTitle);
        bundle.putString("desc", shareDescription);//摘要
        gotonews.putExtras(bundle);
        startActivity(gotonews);
    }

    /**
     * Mode "1" opens a fixed native screen chosen by the exact stored item id; any other id opens
     * nothing. Mode "2" picks a web or news screen from fromType. Modes "3" and "4" open
     * AbsCommonActivity.
     */
    private void jumpByJumpMode(String jumpMode, String url) {
        if ("1".equals(jumpMode)) {
            String id = mJumpEntiy.getId();
            if ("660a5e5f-5796-4125-9ca4-8f0df383fde5".equals(id)) {
                startActivity(new Intent(BaseAbsVer3.this, JiaofeiHomeActivity.class));
            } else
            if ("6084f0e9-ebb7-467c-89a9-f35026681a1c".equals(id)) {
                startActivity(new Intent(BaseAbsVer3.this, GreenApplyHomeActivity.class));
            } else
            if ("e0a7f332-3651-44d4-9b3b-77e8c9d3540b".equals(id)) {
                startActivity(new Intent(BaseAbsVer3.this, TravelActivity.class));
            } else if ("9fdb4055-f661-41e8-8348-e29cdd1a56f5".equals(id)) {
                Intent intent = new Intent(BaseAbsVer3.this, AbsChildrenPalaceActivity.class);
                intent.putExtra("webUrl", url);
                startActivity(intent);
            } else if ("28967af9-c47f-44fb-8468-d529de6ee437".equals(id)) {
                jumpBySimpleUrl("file:///android_asset/cityWiFi/index.html");
            }
        } else if ("2".equals(jumpMode)) {
            if (mJumpEntiy.getFromType().equals("AbsModel")) {
                jumpBySimpleUrl(url);
            } else if (mJumpEntiy.getFromType().equals("NewsModel")) {
                jumpNewsModel(url, mJumpEntiy.getShareTitle(), mJumpEntiy.getShareDescription());
            }
        }
        else if ("3".equals(jumpMode) || "4".equals(jumpMode)) {
            // This local shadows the field, so this screen's own page_params is unchanged.
            // abilityId "a1" with url "u" gives {"abilityId":"a1","customRedirectUrl":"u"}, which
            // GetToken in the opened screen reads back.
            String page_params = "{" + "\"abilityId\"" + ":\"" + mJumpEntiy.getAbilityId() + "\",\"customRedirectUrl\":\""
                    + url + "\"}";
            Intent intent = new Intent(BaseAbsVer3.this, AbsCommonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("page_params", page_params);
            bundle.putString("linkUrl", url);
            bundle.putString("desc", mJumpEntiy.getShareDescription());//摘要
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 刷新web组件设置
     *
     * @param baseTitleBar
     * @param ll_content
     * @param ll_error
     * @param ll_loading
     */
    protected void setBrowserCoreListener(final TitleBar baseTitleBar,
                                          final LinearLayout ll_content, final LinearLayout ll_error,
                                          final LinearLayout ll_loading) {
        // Drives the three layouts from page events. Content or error is shown, never both, and
        // the loading view is visible only between page start and finish.
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                // The page title is used only when no title came from the extras. A title that is
                // part of the current URL, such as the address itself, is skipped.
                if (StringUtils.isBlank(mTitle)) {
                    if (!StringUtils.isBlank(title)
                            && !view.getUrl().contains(title)) {
                        baseTitleBar.setTitle(title);
                        shareTitle = title;
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (StringUtils.isBlank(mTitle)) {
                    String title = view.getTitle();
                    if (!StringUtils.isBlank(title)
                            && !view.getUrl().contains(title)) {
                        baseTitleBar.setTitle(title);
                        shareTitle = title;
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Custom scheme links go to JumpRouter. Returning false for all other URLs lets
                // the WebView load them itself.
                if (url.contains("citytoken://openvc?vcname=")){
                    return JumpRouter.handleNewsDetailExternalUrl(BaseAbsVer3.this, url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webErrorCode = 0;
                if (!verifyInfo() && !url.startsWith("file:///") || "http://news.portal.example/404".equals(url)) {
                    ll_content.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    baseTitleBar.setVisibility(View.VISIBLE);
                } else {
                    ll_content.setVisibility(View.VISIBLE);
                    ll_error.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 添加返回按钮
                if (view.canGoBack()) {
                    baseTitleBar.setLeftImage1Visibility(View.VISIBLE);
                } else {
                    baseTitleBar.setLeftImage1Visibility(View.GONE);
                }

                // Finish adds two more error triggers to the start checks: an error code recorded
                // by onReceivedError and a blank URL.
                if (!verifyInfo() && !url.startsWith("file:///") || "http://news.portal.example/404".equals(url)
                        || webErrorCode != 0 || StringUtils.isBlank(url)) {
                    ll_content.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    baseTitleBar.setVisibility(View.VISIBLE);
                } else {
                    ll_content.setVisibility(View.VISIBLE);
                    ll_error.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                }
                webUrl = view.getUrl();
                // Called on every finished page with its URL; the returned string is ignored.
                if(mOnPageFinishListener != null){
                    mOnPageFinishListener.onPageFinish(url);
                }
                // Asks the page for its meta description through the bridge. OnGetDescription
                // keeps only non-blank values.
                if (StringUtils.isBlank(shareDesc)) {
                    shareDesc = " ";
                    view.loadUrl("javascript:window.getShareData.OnGetDescription(document" +
                            ".querySelector(\"meta[name=description]\").getAttribute('content'))");
                }

                // Requests the first img src and then the og:image content. OnGetImgaeUrl stores
                // any non-blank value it receives.
                view.loadUrl("javascript:window.getShareData.OnGetImgaeUrl(document.getElementsByTagName('img')[0].getAttribute('src'))");
                if (StringUtils.isBlank(shareDesc)) {
                    shareDesc = " ";
                    view.loadUrl("javascript:window.getShareData.OnGetDescription(document" +
                            ".querySelector(\"meta[property=\\\"og:description\\\"]\").getAttribute('content'))");
                }

                view.loadUrl("javascript:window.getShareData.OnGetImgaeUrl(document.querySelector" +
                        "(\"meta[property=\\\"og:image\\\"]\").getAttribute('content'))");
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                return false;
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode,
                                           String description, String failingUrl) {
                // Records the error so onPageFinished keeps the error view, and switches to it
                // right away.
                webErrorCode = errorCode;
                ll_content.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                baseTitleBar.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    private PageFinishListener mOnPageFinishListener;

    public void setmOnPageFinishListener(PageFinishListener onPageFinishListener) {
        this.mOnPageFinishListener = onPageFinishListener;
    }

    /**
     * Implemented by code that wants to know when a page finishes; the String result is not used
     * here.
     */
    public interface PageFinishListener{
        String onPageFinish(String url);
    }

    /**
     * 是否有网络连接
     */
    protected boolean verifyInfo() {
        // Both onPageStarted and onPageFinished use this; false means no network.
        if (!commUtils.isNetworkAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * 标题设置
     *
     * @param title_bar
     * @param onClickListener
     */
    protected void initTitleFunc(TitleBar title_bar, View.OnClickListener onClickListener) {
        // In mode "1", the right image loads from mRightImageUrl and the right text shows
        // mRightText; each is hidden when blank, and both share onClickListener. Modes other than
        // "1", "2" and "3" leave the bar as it is.
        if ("1".equals(titleShowType)) {// 显示右边文字
            title_bar.setRightFunctionLayoutVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(mRightImageUrl)) {
                title_bar.getmRightImage1().setVisibility(View.VISIBLE);
                mImageLoader.displayImage(mRightImageUrl, title_bar.getmRightImage1(), mOption);
                title_bar.setRightImage1ClickListener(onClickListener);
            } else {
                title_bar.getmRightImage1().setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(mRightText)) {
                title_bar.setRightTextVisibility(View.VISIBLE);// 显示右边文字
                title_bar.setRightText(mRightText);// 右边文字
                // 右边文字事件
                title_bar.setRightTextClickListener(onClickListener);
            } else {
                title_bar.setRightTextVisibility(View.GONE);
            }
        } else if ("2".equals(titleShowType)) {
            title_bar.setRightFunctionLayoutVisibility(View.GONE);
        } else if ("3".equals(titleShowType)) {
            title_bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onESSCResult(String result) {
        Logger.log("onResult=" + result);
        // actionType "001", "002" or "003" makes the page refresh through dzsbkRefresh(). For
        // "001" and "002", the user's card data is also posted with a fixed area code; only
        // failures are logged.
        String actionType = com.alibaba.fastjson.JSON.parseObject(result).getString("actionType");
        if (actionType.equals("001") || actionType.equals("002") || actionType.equals("003")) {
            webView.loadJavaScript("dzsbkRefresh()");
            if (!actionType.equals("003")) {
                // 保存社保卡信息
                com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
                requestParams.put("areaCode", "340200");
                requestParams.put("idCard", app.getIdCard());
                requestParams.put("realName", app.getRealName());
                requestParams.put("userId", app.getLoginUserId());
                new com.loopj.android.http.AsyncHttpClient()
                        .post(AppConstants.url("http://portal.example/csl-activity/securityCard/saveSocialCard"), requestParams,
                        new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                        Logger.log("onFailure=" + statusCode);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    }
                });
            }
        }
    }

    /**
     * Methods here run on a WebView background thread, not the main thread. Those that touch views
     * hand off through mHandler or runOnUiThread.
     */
    protected class GetShareDataInterface {
        @JavascriptInterface
        public void ClearHistory(String defaultHtml) {
            Message msg = new Message();
            msg.what = 16;
            mHandler.sendMessage(msg);

        }

        @JavascriptInterface
        public void OnGetDescription(String des) {
            if (StringUtils.isNotBlank(des)) {
                shareDesc = des;
            }
        }

        @JavascriptInterface
        public void OnGetImgaeUrl(String imageUrl) {
            if (StringUtils.isNotBlank(imageUrl)) {
                shareImageUrl = imageUrl;
            }
        }

        @JavascriptInterface
        public void sharePanel(String valueParams){
            // Builds the same map as a sharePanel value request and runs it on the UI thread. keys
            // is null, which valueRequest never reads.
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("valueType", "sharePanel");
            dataMap.put("params", valueParams);
            runOnUiThread(() -> valueRequest(null, dataMap, ""));
        }

        @JavascriptInterface
        public void getLocation() {
            // Set before posting, so the listener calls getAd rather than jsMethod.
            isFromHtml = true;
            Message msg = new Message();
            msg.what = getLocationInt;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void showTitleBar(String defaultHtml) {
            Message msg = new Message();
            msg.what = showTitleBar;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void hideTitleBar(String defaultHtml) {
            Message msg = new Message();
            msg.what = hideTitleBar;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void customGoBack(String defaultHtml) {
            Message msg = new Message();
            msg.what = customGoBack;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void jsUploadPicPanel() {
            Logger.log("jsUploadPicPanel");
            // With camera permission, posts updatePic. Otherwise it asks with code 123, whose
            // grant posts updatePic from onRequestPermissionsResult.
            if (EasyPermissions.hasPermissions(BaseAbsVer3.this, Manifest.permission.CAMERA)) {
                Message msg = new Message();
                msg.what = updatePic;
                mHandler.sendMessage(msg);
            } else {
                // Do not have permissions, request them now
                ActivityCompat.requestPermissions(BaseAbsVer3.this, new String[]{Manifest.permission.CAMERA},
                        123);
            }
        }

        @JavascriptInterface
        public void GetToken(String defaultHtml) {
            // Reads the ability id and redirect URL that jumpByJumpMode put into page_params, and
            // asks the server to bind that ability.
            String abilityId = JSONUtils.getString(page_params, "abilityId", "");
            String customRedirectUrl = JSONUtils.getString(page_params, "customRedirectUrl", "");
            mserRequestUtil.bindAbility(abilityId, customRedirectUrl);
        }

        @JavascriptInterface
        public void goBackRootVC(String jsonStr) {

            Logger.log("goBackRootVC");
            Message msg = new Message();
            msg.what = BaseAbsVer3.this.goBackRootVC;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void closeView(String jsonStr) {

            Logger.log("closeView");
            Message msg = new Message();
            msg.what = BaseAbsVer3.this.closeView;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void frontScan(int cameraType) {
            Logger.log("frontScan");
            Message msg = new Message();
            // Stored on the activity before posting, so handleMessage passes the page's camera
            // mode to the scanner.
            BaseAbsVer3.this.cameraType = cameraType;
            msg.what = BaseAbsVer3.this.frontScan;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void soundPlay(String name) {
            // Each known name plays its matching sound; unknown names play nothing.
            switch (name) {
                case "success":
                    SoundPlayer.getInstance().playSuccess();
                    break;
                case "used":
                    SoundPlayer.getInstance().playUsed();
                    break;
                case "error":
                    SoundPlayer.getInstance().playError();
                    break;
                case "valid":
                    SoundPlayer.getInstance().playValid();
                    break;
                case "akm_green":
                    SoundPlayer.getInstance().playAkmGreen();
                    break;
                case "akm_red":
                    SoundPlayer.getInstance().playAkmRed();
                    break;
                case "akm_yellow":
                    SoundPlayer.getInstance().playAkmYellow();
                    break;
                case "akm_used":
                    SoundPlayer.getInstance().playAkmUsed();
                    break;
                case "akm_expire":
                    SoundPlayer.getInstance().playAkmExpire();
                    break;
                case "akm_invalid":
                    SoundPlayer.getInstance().playAkmInvalid();
                    break;
                case "akm_unauth":
                    SoundPlayer.getInstance().playAkmUnauth();
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public void jsUploadDataLog(String logJson) throws Exception{
            com.alibaba.fastjson.JSONArray logJSONData = com.alibaba.fastjson.JSON.parseArray(logJson);
            String logInterType = logJSONData.getString(0);

            if (logInterType.equals("OnPageStart")) {
                FlowerCollector.onPageStart(logJSONData.getString(1));
            }else if(logInterType.equals("OnPageEnd")) {
                FlowerCollector.onPageEnd(logJSONData.getString(1));
            }else if(logInterType.equals("OnEvent")) {
                FlowerCollector.onEvent(BaseAbsVer3.this, logJSONData.getString(1));
            }else if(logInterType.equals("OnEvent_Label")) {
                FlowerCollector.onEvent(BaseAbsVer3.this, logJSONData.getString(1),logJSONData.getString(2));
            }else if(logInterType.equals("OnEvent_ParamDic")) {
                HashMap parmDic = com.alibaba.fastjson.JSON.parseObject(logJSONData.get(2).toString(), HashMap.class);
                FlowerCollector.onEvent(BaseAbsVer3.this, logJSONData.getString(1), parmDic);
            }else if(logInterType.equals("OnBeginEvent")) {
                FlowerCollector.onEventBegin(BaseAbsVer3.this, logJSONData.getString(1));
            }else if(logInterType.equals("OnEndEvent")) {
                FlowerCollector.onEventEnd(BaseAbsVer3.this, logJSONData.getString(1));
            }else if(logInterType.equals("OnBeginEvent_ParamDic")) {
                HashMap parmDic = com.alibaba.fastjson.JSON.parseObject(logJSONData.get(2).toString(), HashMap.class);
                FlowerCollector.onEventBegin(BaseAbsVer3.this, logJSONData.getString(1),parmDic);
            }
        }

        @JavascriptInterface
        public void copyText(String text) {
            // Places the page's text on the system clipboard.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        }
    }

    /**
     * With history on API 19 and up, the page's doBack() runs first. The WebView goes back only
     * when the result is blank or "null", which is what a function returning nothing yields, so a
     * page can handle back itself by returning a value. Older versions run doBack() and go back in
     * every case. Without history the screen closes with RESULT_OK.
     */
    protected void backEvent() {
        if (webView.canGoBack()) {
            Logger.log("fw", "有历史记录");
            if (Build.VERSION.SDK_INT >= 19) {
                Logger.log("fw", "4.4.4版本以上");
                webView.evaluateJavascript("doBack()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //此处为 js 返回的结果
                        Logger.log("fw", "调用js返回值:" + value);
                        if (StringUtils.isBlank(value) || "null".equals(value)) {
                            webView.goBack();
                        }
                    }
                });
            } else {
                Logger.log("fw", "4.4.4版本以下");
                webView.loadJavaScript("doBack()");
                webView.goBack(); // goBack()表示返回WebView的上一页面
            }
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back key-down is handled here, so held-key repeats are ignored.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            // An open photo popup is closed first, and the down event is not passed to super.
            if (selectPhotoPopupWindow != null && selectPhotoPopupWindow.isShowing()) {
                selectPhotoPopupWindow.dismiss();
                return false;
            }
            // Same page-first back handling as backEvent. Returning false skips super for this
            // key-down.
            if (webView.canGoBack()) {
                Logger.log("fw", "有历史记录");
                if (Build.VERSION.SDK_INT >= 19) {
                    Logger.log("fw", "4.4.4版本以上");
                    webView.evaluateJavascript("doBack()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                            Logger.log("fw", "调用js返回值:" + value);
                            if (StringUtils.isBlank(value) || "null".equals(value)) {
                                webView.goBack();
                            }
                        }
                    });
                } else {
                    Logger.log("fw", "4.4.4版本以下");
                    webView.loadJavaScript("doBack()");
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                }
                return false;
            } else {
                Logger.log("fw", "没有历史记录");
                // With no history the screen closes with RESULT_OK, and the event still goes to
                // super below.
                setResult(RESULT_OK);
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so events stop reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            // Child views are removed before the WebView is destroyed.
            webView.removeAllViews();
            webView.destroy();
        }
        if (baseComponents != null) {
            baseComponents = null;
        }
    }

    private class PhotoPopupClickListener implements View.OnClickListener {
        Intent intent = null;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Routes the popup's two buttons to the camera or gallery flow.
                case R.id.take_photo:
                    takePhoto(intent);
                    break;
                case R.id.select_photo:
                    selectPhoto(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        // Code 123 comes from jsUploadPicPanel, code 234 from the scanner and updatePic requests,
        // code 444 from baidulocation. A denied camera request does nothing, and a denied location
        // request shows a toast.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //拍照权限
                Message msg = new Message();
                msg.what = updatePic;
                mHandler.sendMessage(msg);
            }
        } else if (requestCode == 234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //拍照权限
                selectPopItem();
            }
        } else if (requestCode ==444) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //定位权限
                baidulocation();
            } else {
                Toast.makeText(this, "此功能需要打开定位权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The result depends only on whether the GPS provider is enabled.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gpsSignalEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsSignalEnabled) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the activity only through a WeakReference, so a pending share callback does not hold
     * it reachable.
     */
    class ShareCallbackListener implements UMShareListener {

        private WeakReference<BaseAbsVer3> activityRef;

        private ShareCallbackListener(BaseAbsVer3 activity) {
            activityRef = new WeakReference<BaseAbsVer3>(activity);
        }

        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {

            if (platform != com.umeng.socialize.bean.SHARE_MEDIA.MORE && platform != com.umeng.socialize.bean.SHARE_MEDIA.SMS
                    &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.EMAIL &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.FLICKR &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.FOURSQUARE &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.TUMBLR &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.POCKET &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.PINTEREST &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.INSTAGRAM &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.GOOGLEPLUS &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.YNOTE &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.EVERNOTE) {

            }

        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
            if (platform != com.umeng.socialize.bean.SHARE_MEDIA.MORE && platform != com.umeng.socialize.bean.SHARE_MEDIA.SMS
                    &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.EMAIL &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.FLICKR &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.FOURSQUARE &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.TUMBLR &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.POCKET &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.PINTEREST &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.INSTAGRAM &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.GOOGLEPLUS &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.YNOTE &&
                    platform != com.umeng.socialize.bean.SHARE_MEDIA.EVERNOTE) {
            }
        }

        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {

        }
    }

    /**
     * Warns when GPS is off but still tries. With fine-location permission, each call builds a new
     * LocationClient for one fix (scan span 0) in bd09ll coordinates. Without permission it asks
     * with code 444, whose grant calls this method again.
     */
    protected void baidulocation() {
        locationStr = null;
        boolean isgpsopen = isOPen(this);
        if (!isgpsopen) {
            BaseToast.showToastNotRepeat(this, "请确认已经开启GPS...", 2000);
        }
            if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationClient = new LocationClient(this); // 获取位置信息的SDK入口
                LocationClientOption option = new LocationClientOption();//
                // 配置定位SDK参数
                option.setOpenGps(true); // 设置是否开启GPS，默认false
                option.setLocationNotify(false);// 设置位置改变监听
                option.setIsNeedAddress(false);// 设置是否返回地址信息
                option.setIsNeedLocationDescribe(false); // 设置位置语义化描述
                option.setIsNeedLocationPoiList(false);// 是否需要返回周边Poi
                option.setCoorType("bd09ll");// 放回百度经纬度
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 指定定位模式，高精度模式
                option.setIgnoreKillProcess(false);
                option.setEnableSimulateGps(false);// 设置是否需要过滤模拟GPS
                option.setProdName("citytoken");// 设置定位产品
                option.setScanSpan(0);// 设置定时定位的时间间隔,定位，单位毫秒，0为只定位一次返回结果
                option.setAddrType("all");// 返回地址信息
                option.setPriority(2); // 设置定位优先级
                locationClient.setLocOption(option);// 传入配置信息
                // Starts the client and asks for an immediate fix; the listener is attached right
                // after.
                locationClient.start();// 开启定位
                locationClient.requestLocation();
                locationClient.registerLocationListener(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Null fixes and any fix after the first one are dropped, because
                        // locationStr is set on the first report.
                        if (location == null){
                            return;
                        }
                        if (!StringUtils.isBlank(locationStr)){
                            return;
                        }
                        // The whole fix object is serialised with Gson and passed as the script
                        // argument, to getAd when the request came from getLocation and to
                        // jsMethod otherwise.
                        locationStr = gson.toJson(location);
                        if(isFromHtml){
                            webView.loadUrl("javascript:getAd(" + locationStr + ")");
                        } else {
                            webView.loadJavaScript(jsMethod + "(" + locationStr + ")");
                        }
                    }
                });
            } else {
            // Do not have permissions, request them now
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    444);
        }
    }

}
