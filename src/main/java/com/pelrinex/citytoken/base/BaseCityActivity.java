/*
 * Base activity that builds shared helpers in onCreate and ties each screen's pause and resume to
 * analytics logging and a re-verification check. onPause stamps app.launchTime, and the next
 * onResume, in any activity, measures the time away from that stamp. Past a timeout chosen by the
 * safety state, onResume launches fingerprint verification or AppInitializer's check, skipping
 * login, splash and similar screens. getResources pins text scaling to the default, and
 * otherHandler prepares a guide popup for two named screens when it receives NEWFUNC_GUIDE.
 */
package com.pelrinex.citytoken.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.CustomLogInfo;
import com.pelrinex.citytoken.ui.activity.fingerprint.FingerprintHelper;
import com.pelrinex.citytoken.ui.widget.AdPopWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.util.AppInitializer;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.RequestManager2;
import com.pelrinex.citytoken.util.SearchHistoryStore;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.iflytek.android.framework.base.BaseActivity;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.component.log.util.JsonUtil;
import com.iflytek.sunflower.FlowerCollector;


public class BaseCityActivity extends BaseActivity {
    //图片处理类
    protected com.nostra13.universalimageloader.core.ImageLoader mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Caches in memory only and decodes as RGB_565, which uses two bytes per pixel instead of four
     * for ARGB_8888.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions mOption = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    //application入驻
    protected CityTokenApplication app = CityTokenApplication.getInstance();
    protected DeviceUtil packageUtil = null;
    protected CommonUtils commUtils;
    protected org.apache.log4j.Logger log4j = null;
    protected SearchHistoryStore preUtil;
    protected ImageStore imageUtil;
    protected RequestManager2 mserRequestUtil;
    protected Gson gson = new Gson();
    protected LoadingDialog smDialog;
    protected LoadingDialog smartXYProgressDialog;
    protected AdPopWindow adPop;
    protected Handler mHandler;
    protected String currentActivityName;
    /**
     * Message code that otherHandler reacts to; all other codes are ignored.
     */
    protected static final int NEWFUNC_GUIDE = 168;
    protected Handler otherHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEWFUNC_GUIDE:
                    // The popup is built once per activity and reused; screens other than the two
                    // named ones get none, and the message is dropped.
                    if (adPop == null) {
                        if ("CarServiceActivity".equals(currentActivityName)) {
                            adPop = new AdPopWindow(BaseCityActivity.this, R.mipmap.carydpic);
                        } else if ("LifePaymentActivity".equals(currentActivityName)) {
                            adPop = new AdPopWindow(BaseCityActivity.this, R.mipmap.life_guide);
                        }
                    }
                    if (adPop == null)
                        return;
                    if (adPop.isShowing())
                        return;
                    Logger.log("fw", "classstr=" + currentActivityName);
                    View bindView = null;
                    if ("CarServiceActivity".equals(currentActivityName)) {
                        bindView = LayoutInflater.from(BaseCityActivity.this).inflate(R.layout.activity_car_service, null);
                    } else if ("LifePaymentActivity".equals(currentActivityName)) {
                        bindView = LayoutInflater.from(BaseCityActivity.this).inflate(R.layout.activity_life_payment, null);
                    }

                    // packageUtil is set in onCreate, so this message must arrive after onCreate.
                    String versionName = packageUtil.getVersionName();
                    String targetVersion = "2.5.1";
                    if (versionName.contains(targetVersion)) {
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commUtils = new CommonUtils(this);
        preUtil = new SearchHistoryStore(this, "citytoken");
        imageUtil = new ImageStore(this);

        smDialog = new LoadingDialog(this, "信息获取中");
        smartXYProgressDialog = new LoadingDialog(this, "信息加载中...", false);
        packageUtil = new DeviceUtil(this);
        // Named after the activity's package-relative class name, so each screen logs under its
        // own name.
        log4j = org.apache.log4j.Logger.getLogger(getLocalClassName());
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, translucent navigation is cleared and the window draws the system bar
            // backgrounds itself.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//设置状态栏颜色
        }
    }

    /**
     * 使用默认配置，不跟随系统字体大小
     */
    @Override
    public Resources getResources() {
        // Resets the configuration on every call; for example, a system font scale of 1.3 becomes
        // 1.0, so text sizes ignore the user's font setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        if (res != null) {
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        CustomLogInfo info = new CustomLogInfo();
        try {
            // ItemSet failures are swallowed so logging never stops the pause; the record is
            // logged even if only partly filled.
            info.ItemSet(app, packageUtil, this.getClass(), this, "离开");
        } catch (Exception e) {

        }
        // Marks when the user left; the next onResume in any activity measures the time away from
        // this value.
        app.launchTime = System.currentTimeMillis();
        log4j.info(JsonUtil.toJson(info));
        FlowerCollector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        CustomLogInfo info = new CustomLogInfo();
        app.stopTime = System.currentTimeMillis();
        // For example, launchTime 1,000,000 and now 1,090,000 give a resumeTime of 90,000 ms.
        app.resumeTime = app.stopTime - app.launchTime;
        try {
            info.ItemSet(app, packageUtil, this.getClass(), this, "进入");
        } catch (Exception e) {

        }
        log4j.info(JsonUtil.toJson(info));
        // Set on each resume; otherHandler uses it to pick the popup image and layout.
        currentActivityName = this.getClass().getSimpleName();
        Logger.log("fw", "onResume_class=" + this.getLocalClassName());
        // A package-relative name such as ui.activity.SplashActivity, which is the form the
        // exclusion lists below compare against.
        String nowActivityName = getLocalClassName();

        app.resumeTime = app.stopTime - app.launchTime;
        // Defaults to 60 s; safety state "0" extends it to 30 minutes, while "1" and any other
        // value keep 60 s. For example, 90,000 ms away with state "1" exceeds 60,000 and triggers
        // the check.
        int safeTimeout = 60000;
        if (app.getSafetyState().equals("1")) {

        } else if (app.getSafetyState().equals("0")) {
            safeTimeout = 30 * 60 * 1000;
        }
        if (app.resumeTime > safeTimeout) {// 发生指纹验证
            // Needs fingerprint hardware and safety enabled; the exclusion list includes both
            // verification screens, so the check cannot start on top of them.
            if (FingerprintHelper.isFingerprintAvailable(this) && app.isSafetyEnabled() && !"ui.activity.SplashActivity".equals(nowActivityName) && !"ui.activity.fingerprint.FirstFingerprintVerifyActivity".equals(nowActivityName) && !"ui.activity.LoginRegister.LoginActivity".equals(nowActivityName) &&

                    !"ui.activity.LinkPageActivity".equals(nowActivityName) && !"ui.activity.LoginRegister.DeviceVerifyActivity".equals(nowActivityName) && !"ui.activity.LoginRegister.QuickLoginActivity".equals(nowActivityName) && !"ui.activity.Smrz.AbsSmrzActivity".equals(nowActivityName) && !"ui.activity.ScanResultActivity".equals(nowActivityName)

                    & !"ui.activity.fingerprint.FingerprintVerifyActivity".equals(nowActivityName)) {
                FingerprintHelper.launchVerifyIfNeeded(this, app, this);
            } else if (!"ui.activity.SplashActivity".equals(nowActivityName)
                    && !"ui.activity.LoginRegister.LoginActivity".equals(nowActivityName) &&

                    !"ui.activity.LinkPageActivity".equals(nowActivityName) && !"ui.activity.LoginRegister.DeviceVerifyActivity".equals(nowActivityName) && !"ui.activity.LoginRegister.QuickLoginActivity".equals(nowActivityName) && !"ui.activity.Smrz.AbsSmrzActivity".equals(nowActivityName) && !"ui.activity.ScanResultActivity".equals(nowActivityName)) {
                // Reached when fingerprint verification does not apply; it uses a shorter
                // exclusion list that leaves out the two verification screens.
                AppInitializer.checkAndNavigate(this, app, this);
            }

        }
        // Cleared after the check; the next onResume recomputes it from launchTime.
        app.resumeTime = 0;
        FlowerCollector.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing popup so its window does not outlive the activity.
        if (adPop != null) {
            if (adPop.isShowing()) {
                adPop.dismiss();
            }
        }
    }

    /**
     * Empty hook that BaseAbsVer3_1.onCreate calls before applying its web view settings;
     * subclasses override it to adjust the view.
     */
    public void fixWebView(BaseWebView webView) {
    }
}
