/*
 * Shows the home screen's web page inside a pull-to-refresh layout and runs a chain of server
 * checks through one Handler. onCreateView builds the views and loads the page from the unpacked
 * update folder when its index file exists, or from the bundled page otherwise. For a logged-in
 * user it then starts the user-status and H5 bundle checks, and a delayed message starts the app
 * update check for every user. Each ServerRequest posts its ApiResult back to mHandler under its
 * own message code, and handleMessage routes it: the user-status reply is parsed as ad data and
 * also sends requestAdInfo, whose reply fills the notice popup. A newer bundle time triggers a zip
 * download, whose completion posts 111 to unpack the zip and reload the page.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.WebViewFragment;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.entity.AdPicInfo;
import com.pelrinex.citytoken.entity.HomeV3JumpEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.AdPopWindow;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.refresh.LoadingHeader;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppUpdater;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that mHandler delivers every server reply and local message to
 * handleMessage, and implements FileUtils.ProgressListener to receive the outcome of the zip
 * download started in handleH5UpdateResponse.
 */
public class HomeFragment extends WebViewFragment implements Handler.Callback, View.OnClickListener, FileUtils.ProgressListener {
    private static final String TAG = "g";
    private final int startType = 1;

    /**
     * Message codes used by mHandler: each ServerRequest is given one of them, so its ApiResult
     * comes back through handleMessage under that code.
     */
    private final static int MSG_H5_UPDATE_CHECK = 1;    //H5更新信息检查
    private final static int MSG_START_APP_UPDATE = 0;  //app自动更新检查
    private final static int MSG_CHECK_UPDATE_CLIENT = 2;    //app检查更新消息返回
    private final static int MSG_SHOW_UPDATE_POPUP = 3;   //展示版本升级弹窗
    // 新版框架H5首页
    private final static String DEFAULT_H5_INDEX_URL = "file:///android_asset/dist/index.html";

    /**
     * Posted by RefreshTask after its one-second sleep; handleMessage acts on it only for a
     * logged-in user.
     */
    private final static int MSG_REFRESH_DONE = 12;   //下拉刷新

    private View rootView;
    private LinearLayout webContainer;
    private PhotoPopupWindow updatePopup;
    /**
     * Filled from the MSG_SHOW_UPDATE_POPUP reply and read by UpdatePopupClickListener; while
     * dialogLinkUrl is empty, a click only closes the popup.
     */
    private String dialogTitle = "";
    private String dialogLinkUrl = "";
    private RelativeLayout titleLayout;

    private SmartRefreshLayout refreshLayout;
    private RelativeLayout searchBar;
    private ImageView scanButton;
    private HomeV3JumpEntity jumpEntity2;
    private WebSettings webSettings;
    /**
     * Server update time of the zip being downloaded. It is stored as h5FrameUpdateTime only in
     * onComplete, so after a failed download the stored time stays old and the next check with the
     * same server time downloads again.
     */
    private String pendingH5UpdateTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because onCreateView already posts to mHandler and
        // passes it to the requests it sends.
        mHandler = new Handler(this);
        jumpEntity2 = new HomeV3JumpEntity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.d(TAG,"onCreateView");
        rootView = inflater.inflate(R.layout.fragment_home_v3, null);
        webContainer = (LinearLayout) rootView.findViewById(R.id.home_webview);
        bindLoadingListener(webContainer);
        // Sets up the WebView and starts loading the page before the WebView is attached to
        // webContainer.
        initWebView();
        webContainer.addView(webView);
        scanButton = (ImageView) rootView.findViewById(R.id.sao_im);
        scanButton.setOnClickListener(this);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.relative_title);
        searchBar = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        searchBar.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshView);
        refreshLayout.setRefreshHeader(new LoadingHeader(getActivity()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // The pull does not refresh anything itself; RefreshTask waits, then posts
                // MSG_REFRESH_DONE, and handleMessage does the real work.
                new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.logininganimation);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.start();
        // A guest skips both server checks, so the page stays on whichever index loadH5Frame
        // picked.
        if (app.isLoggedIn()) {
            requestUserStatus();
            requestH5FrameUpdate();
        }
        // The app update check runs for every user, 500 ms after the view is built. onDestroyView
        // removes this message if the view goes away first.
        mHandler.sendEmptyMessageDelayed(MSG_START_APP_UPDATE, 500);   //app版本自动更新检查
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webSettings = webView.getSettings();
        // JavaScript must be on because the page is driven through loadJavaScript calls such as
        // refreshIndex() and clearStoreDs().
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUserAgentString(webSettings.getUserAgentString());
        loadH5Frame();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.d("setWebViewSettings", " onReceivedError  defaultH5Frame " + DEFAULT_H5_INDEX_URL);
                // Only a failed main-frame load switches to the bundled asset page, and never when
                // the failing URL is that page itself, so the fallback cannot reload itself in a
                // loop. Errors on subresources are only reported.
                if (request.isForMainFrame() && !DEFAULT_H5_INDEX_URL.equals(request.getUrl().toString())) {
                    webView.loadUrl(DEFAULT_H5_INDEX_URL);
                }
                // Every received error, main frame or not, is reported together with the device
                // id.
                com.umeng.analytics.MobclickAgent.reportError(getActivity(), DeviceUtil.getDeviceId2(getActivity()));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("setWebViewSettings", "onPageStarted---");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("setWebViewSettings", "onPageFinished---");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows loads in this same WebView instead of going to
                // another app.
                view.loadUrl(url);
                return false;
            }
        });
    }

    /**
     * Picks the page by whether the unpacked update's index file exists. With no download yet,
     * UPDATE_ZIP_INDEX_PATH is missing and BASE_ZIP_INDEX_URL loads; after applyH5FrameZip unpacks
     * successfully, UPDATE_ZIP_INDEX_URL loads.
     */
    private void loadH5Frame() {
        String h5FramePath = null;
        // 解压路径不存在 加载本地 H5
        File localFile = new File(AppConstants.UPDATE_ZIP_INDEX_PATH);
        if (!localFile.exists()) {
            h5FramePath = AppConstants.BASE_ZIP_INDEX_URL;
        } else {
            h5FramePath = AppConstants.UPDATE_ZIP_INDEX_URL;
        }
        Logger.d(TAG, "h5FramePath " + h5FramePath);
        webView.loadUrl(h5FramePath);
    }

    /**
     * Runs when mHandler receives 111 from onComplete. It unpacks only when the zip exists and the
     * needUpdateFrame flag set by handleH5UpdateResponse is true. The flag is cleared only after a
     * successful unzip, so a failed unzip leaves it set.
     */
    private void applyH5FrameZip() {
        File zipFileUpdate = new File(AppConstants.UPDATE_ZIP_PATH + "/h5frame.zip");
        boolean needUnzip = preUtil.getBoolean("needUpdateFrame");
        if (zipFileUpdate.exists() && needUnzip) {
            boolean unzipResult = FileUtils.unzipToDirectory(zipFileUpdate, AppConstants.UPDATE_ZIP_PATH + "dist");
            if (unzipResult) {
                preUtil.putBoolean("needUpdateFrame", false);
                // The page's stored data is cleared and the page refreshed before loadH5Frame
                // switches to the newly unpacked index.
                webView.loadJavaScript("clearStoreDs()");
                webView.loadJavaScript("refreshIndex()");
                Logger.d(TAG, "handleH5FrameZipUpdate  clearStoreDs\n\n");
                loadH5Frame();
            } else {
                Logger.d(TAG, "handleH5FrameZipUpdate  unzip fail\n\n");
            }
        } else {
            Logger.d(TAG, "handleH5FrameZipUpdate  zipFile do not exist ,needUpdateFrame" + needUnzip + "\n\n");
        }
    }

    /**
     * Passes the request to the base handling and always returns false, whatever the base call
     * does.
     */
    @Override
    protected boolean handleValueRequest(List<String> pathList, Map<String, String> paramMap, String webData) {
        Logger.d(TAG, "valueRequest---------");
        super.handleValueRequest(pathList, paramMap, webData);
        return false;
    }

    /**
     * The base call always runs, but this returns true only for a null or empty map. For example,
     * {} gives true and {"a":"b"} gives false.
     */
    @Override
    protected boolean handleJumpRequest(Map<String, String> paramMap) {
        Logger.d(TAG, "jumpRequest---------");
        super.handleJumpRequest(paramMap);
        return paramMap == null || paramMap.size() == 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sao_im:
            // 扫码
            startActivity(new Intent(getActivity(), CaptureActivity.class));
            break;
        // Opens the search page as a web page through the webUrl extra of AbsLifePayActivity, the
        // same extra the ad popup uses for http links.
        case R.id.rl_search:
            Intent intent = new Intent(getActivity(), AbsLifePayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", "http://www.portal.example/csl-activity/searchService/index");
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the delayed app update check and every pending popup message, then detaches the
        // WebView from webContainer before destroying it, so queued work does not reach a
        // destroyed view.
        mHandler.removeMessages(MSG_START_APP_UPDATE);
        popupHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1: {
                String resultParams = data.getStringExtra("keyword");
                Bundle bundle = new Bundle();
                bundle.putString("keyword", resultParams);
                break;
            }
            }
        }
    }


    /**
     * Builds the request in the shape every request method here shares. The parameter map becomes
     * a list of single-entry maps, is turned into JSON inside a RequestData with a new id and the
     * service code, and that RequestData is turned into JSON again as the data field. The reply
     * arrives as MSG_AD_RESULT.
     */
    private void requestUserStatus() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        List<Map<String, String>> listForm = CommonUtils.toSingleEntryMaps(map);
        RequestData rd = CommonUtils.createRequestWithNewId("M0131", new com.google.gson.Gson().toJson(listForm));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new com.google.gson.Gson().toJson(rd));
        new ServerRequest(HomeFragment.this.getActivity(), "", paramsMap, this.mHandler, MSG_AD_RESULT,
                AppConstants.MODE_ONE, false, "请稍等...").send();
    }


    /**
     * Sends the shown ad's id. adInfo is set here because only the MSG_AD_RESULT branch, which
     * parses adInfo first, schedules the ad popup whose buttons call this.
     */
    private void requestAdClick() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        map.put("imgId", adInfo.getId());
        List<Map<String, String>> listForm = CommonUtils.toSingleEntryMaps(map);
        RequestData rd = CommonUtils.createRequestWithNewId("M0132", new com.google.gson.Gson().toJson(listForm));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new com.google.gson.Gson().toJson(rd));
        new ServerRequest(HomeFragment.this.getActivity(), "", paramsMap, this.mHandler, MSG_AD_CLICK_REPORT,
                AppConstants.MODE_ONE, false, "请稍等...").send();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // The page is asked to refresh on every resume, including the return from the scan,
        // search, ad and update pages started here.
        webView.loadJavaScript("refreshIndex()");
    }

    private final static int MSG_NOTICE_RESULT = 169;
    private final static int MSG_NOTICE_READ = 167;
    private final static int MSG_AD_RESULT = 170;
    private final static int MSG_SHOW_AD_POPUP = 171;
    private final static int MSG_AD_CLICK_REPORT = 172;
    /**
     * Parsed from the MSG_AD_RESULT reply. Its img decides whether the ad popup is scheduled, and
     * its url decides where a tap on the image leads.
     */
    private AdPicInfo adInfo;
    private AdPopWindow adPopup;
    /**
     * Filled from the MSG_NOTICE_RESULT reply. noticeContent is shown in the notice popup, and
     * noticeId is sent by requestNoticeRead.
     */
    private String noticeContent = "";
    private String noticeId = "";
    private AdPopWindow noticePopup;
    private final static int MSG_SHOW_NOTICE_POPUP = 15;
    @SuppressLint("HandlerLeak")
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_NOTICE_POPUP:
                // The popup is built on first use and then reused, so its text is the
                // noticeContent current at that first show.
                if (noticePopup == null) {
                    noticePopup = new AdPopWindow(HomeFragment.this.getActivity(),
                            new NoticeSwitchListener(), "", noticeContent);
                }
                // The isShowing check stops a second scheduled message from showing the same
                // window again.
                if (!noticePopup.isShowing()) {
                    // A freshly inflated fragment_home view serves only as the parent argument for
                    // showAtLocation, which centres the popup.
                    View view = LayoutInflater.from(HomeFragment.this.getActivity()).inflate(R.layout.fragment_home,
                            null);
                    noticePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                break;
            case MSG_SHOW_AD_POPUP:
                // Like the notice popup, it is built once with the image of the first ad reply and
                // reused afterwards.
                if (adPopup == null) {
                    adPopup = new AdPopWindow(HomeFragment.this.getActivity(),
                            new AdPopupClickListener(), adInfo.getImg());
                }
                if (!adPopup.isShowing()) {
                    View view = LayoutInflater.from(HomeFragment.this.getActivity()).inflate(R.layout.fragment_home,
                            null);
                    adPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                break;
            default:
                break;
            }
        }
    };


    /**
     * Called from the MSG_AD_RESULT branch before that reply's code is checked. Its own reply is
     * handled as MSG_NOTICE_RESULT.
     */
    protected void requestAdInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        List<Map<String, String>> listForm = CommonUtils.toSingleEntryMaps(map);
        RequestData rd = CommonUtils.createRequestWithNewId("M0626", new com.google.gson.Gson().toJson(listForm));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new com.google.gson.Gson().toJson(rd));
        new ServerRequest(HomeFragment.this.getActivity(), "", paramsMap, this.mHandler, MSG_NOTICE_RESULT,
                AppConstants.MODE_ONE, false, "请稍等...").send();
    }


    /**
     * Sends the noticeId from the last notice reply. The MSG_NOTICE_READ reply only produces a
     * toast, and only when its code is not 0000.
     */
    protected void requestNoticeRead() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        map.put("noticeId", noticeId);
        List<Map<String, String>> listForm = CommonUtils.toSingleEntryMaps(map);
        RequestData rd = CommonUtils.createRequestWithNewId("M0627", new com.google.gson.Gson().toJson(listForm));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new com.google.gson.Gson().toJson(rd));
        new ServerRequest(HomeFragment.this.getActivity(), "", paramsMap, this.mHandler, MSG_NOTICE_READ,
                AppConstants.MODE_ONE, false, "请稍等...").send();
    }


    @SuppressLint("StaticFieldLeak")
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return sleepThenNotify(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            finishRefresh(result);
        }

        protected String[] sleepThenNotify(Void... param) {
            try {
                // If the sleep is interrupted, no message is posted, yet onPostExecute still
                // closes the header, so the pull ends without refreshing the page.
                Thread.sleep(1000);
                Message message = new Message();
                message.what = MSG_REFRESH_DONE;
                mHandler.sendMessageDelayed(message, 0);
            } catch (InterruptedException e) {
            }
            return null;
        }

        protected void finishRefresh(String[] refreshData) {
            refreshLayout.finishRefresh();
            super.onPostExecute(refreshData);
        }
    }

    /**
     * The close button and the image both dismiss the popup and report the ad click. The image
     * also opens adInfo.url: a link starting with http opens in AbsLifePayActivity, any other link
     * goes to JumpRouter, and an empty url opens nothing.
     */
    private class AdPopupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.cancel_btn:
                // Acting only while the popup is showing keeps a quick second tap from sending a
                // second click report.
                if (adPopup.isShowing()) {
                    adPopup.dismiss();
                    requestAdClick();
                }
                break;
            case R.id.img_active:
                if (adPopup.isShowing()) {
                    adPopup.dismiss();
                    if (!adInfo.getUrl().equals("")) {
                        if (adInfo.getUrl().startsWith("http")) {
                            Intent intent = new Intent(HomeFragment.this.getActivity(), AbsLifePayActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("webUrl", adInfo.getUrl());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            JumpRouter.handleNewsDetailExternalUrl(getActivity(), adInfo.getUrl());
                        }
                    }
                    requestAdClick();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Only a change to checked sends the read mark; unchecking sends nothing.
     */
    private class NoticeSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                requestNoticeRead();
            }
        }
    }

    /**
     * Closes the update popup on any click. When the reply carried a linkUrl, it also opens that
     * link in CommonHtmlActivity with the reply's title.
     */
    private class UpdatePopupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (updatePopup.isShowing()) {
                updatePopup.dismiss();
            }
            if (!dialogLinkUrl.equals("")) {
                Intent intent = new Intent(HomeFragment.this.getActivity(), CommonHtmlActivity.class);
                intent.putExtra("html", dialogLinkUrl);
                intent.putExtra("title", dialogTitle);
                startActivity(intent);
            }
        }
    }


    /**
     * Sends the installed version name and client type 0, with the progress text 检查更新; the reply
     * comes back as MSG_CHECK_UPDATE_CLIENT.
     */
    protected void checkAppUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("curVersionNo", app.getProperty("VERSION_NAME", ""));
        map.put("clientType", "0");
        Logger.d(TAG, "checkUpdateClient--- " + map.toString());
        List<Map<String, String>> listForm = CommonUtils.toSingleEntryMaps(map);
        RequestData rd = CommonUtils.createRequestWithNewId("M3007", new com.google.gson.Gson().toJson(listForm));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new com.google.gson.Gson().toJson(rd));
        new ServerRequest(HomeFragment.this.getActivity(), "", paramsMap, this.mHandler, MSG_CHECK_UPDATE_CLIENT,
                AppConstants.MODE_ONE, false, "检查更新").send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_START_APP_UPDATE:
            checkAppUpdate();
            break;
        case MSG_NOTICE_READ:
            ApiResult apir = (ApiResult) msg.obj;
            // In every branch here, 0000 is the only result code treated as success.
            if (!"0000".equals(apir.getResultCode())) {
                BaseToast.showToastNotRepeat(this.getActivity(), apir.getResultMessage(), 2000);
            }
            break;
        case 50:
            // Sends an analytics event with the children count, which defaults to 0 when the reply
            // has no such field.
            ApiResult childrenResult = (ApiResult) msg.obj;
            if ("0000".equals(childrenResult.getResultCode())) {
                String children = JSONUtils.getString(childrenResult.getResultData(), "children", "0");
                Map<String, String> map = new HashMap<String, String>();
                map.put("子女数量", children);
                FlowerCollector.onEvent(HomeFragment.this.getActivity(), "子女数量", map);
            }
            break;
        case MSG_REFRESH_DONE:
            // A guest gets only the refresh animation; a logged-in user re-checks the H5 bundle
            // and has the page reload its data.
            if (app.isLoggedIn()) {
                requestH5FrameUpdate();
                webView.loadJavaScript("getUserApply(true)");
                webView.loadJavaScript("refreshIndex()");
            }
            break;
        case MSG_H5_UPDATE_CHECK:
            handleH5UpdateResponse(msg);
            break;
        case 111:
            // Posted by onComplete once the zip download has finished.
            applyH5FrameZip();
            break;
        case MSG_SHOW_UPDATE_POPUP:
            ApiResult popupResult = (ApiResult) msg.obj;
            if ("0000".equals(popupResult.getResultCode())) {
                String resultData = popupResult.getResultData().toString();
                String imgUrl = JSONUtils.getString(resultData, "imgUrl", "");
                dialogTitle = JSONUtils.getString(resultData, "title", "");
                dialogLinkUrl = JSONUtils.getString(resultData, "linkUrl", "");
                // Built once with the image of the first reply and reused; the title and link
                // fields are still updated on every reply.
                if (updatePopup == null) {
                    updatePopup = new PhotoPopupWindow(getActivity(), new UpdatePopupClickListener(), "update",imgUrl);
                }
                if (!updatePopup.isShowing()) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
                    updatePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            }
            break;
        case MSG_NOTICE_RESULT:
            ApiResult noticeResult = (ApiResult) msg.obj;
            // resultData is read before the code check but is used only when the code is 0000 and
            // the data is not blank.
            String data = noticeResult.getResultData();
            if ("0000".equals(noticeResult.getResultCode())) {
                if (!StringUtils.isBlank(data)) {
                    noticeContent = JSONUtils.getString(data, "content", "");
                    noticeId = JSONUtils.getString(data, "id", "");
                    popupHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTICE_POPUP, 500);
                }
            }
            // When showHome is 1, a single 168 is posted to otherHandler and the flag is reset to
            // 0 and committed, so it fires once per time it is set.
            if (preUtil.getString("showHome").equals("1")) {
                otherHandler.sendEmptyMessageDelayed(168, 500);
                preUtil.putString("showHome", "0");
                preUtil.commit();
            }
            break;
        case MSG_AD_RESULT:
            ApiResult adResult = (ApiResult) msg.obj;
            // The notice request goes out before the result code is checked, so it is sent even
            // when this reply failed.
            requestAdInfo();
            if ("0000".equals(adResult.getResultCode())) {
                String adData = adResult.getResultData();
                adInfo = com.alibaba.fastjson.JSON.parseObject(adData, AdPicInfo.class);
                // An empty img means there is no ad to show, so no popup is scheduled.
                if (!adInfo.getImg().equals("")) {
                    popupHandler.sendEmptyMessageDelayed(MSG_SHOW_AD_POPUP, 500);
                }
            }
            break;
        case MSG_CHECK_UPDATE_CLIENT:
            ApiResult updateResult = (ApiResult) msg.obj;
            Logger.d(TAG, "MSG_CHECK_UPDATE_CLIENT " + updateResult.toString());
            if ("0000".equals(updateResult.getResultCode())) {
                String updateInfoData = updateResult.getResultData().toString();
                Logger.d(TAG, "MSG_CHECK_UPDATE_CLIENT " + updateInfoData);
                String updateFlag = JSONUtils.getString(updateInfoData, "updateFlag", "");
                String updateMessage = JSONUtils.getString(updateInfoData, "updateMessage", "");
                String downloadUrl = JSONUtils.getString(updateInfoData, "clientDownloadUrl", "");
                // Needs both a message and a download URL. isAdded() skips a reply that arrives
                // after the fragment has been detached, since getActivity() is passed to
                // AppUpdater.
                if (!updateMessage.equals("") && !downloadUrl.equals("") && isAdded()) {
                    new AppUpdater(getActivity(), updateFlag, updateMessage, downloadUrl).checkUpdate();
                }
            }
            break;
        case 37:
            titleLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void onComplete() {
        Logger.d("handleH5FrameZipUpdate", "download SUCCESS");
        if (pendingH5UpdateTime != null) {
            preUtil.saveString("h5FrameUpdateTime", pendingH5UpdateTime);
        }
        mHandler.sendEmptyMessage(111);

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(String error) {
        Logger.d("handleH5FrameZipUpdate", "download error " + error);
    }


    /**
     * Sends an empty parameter list; the reply reaches handleH5UpdateResponse through
     * MSG_H5_UPDATE_CHECK.
     */
    private void requestH5FrameUpdate() {
        List<Map<String, String>> listForm = new ArrayList<>();
        RequestData rd = CommonUtils.createRequestWithNewId("M3002", new com.google.gson.Gson().toJson(listForm));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new com.google.gson.Gson().toJson(rd));
        new ServerRequest(HomeFragment.this.getActivity(), "", paramsMap, this.mHandler,
                MSG_H5_UPDATE_CHECK, AppConstants.MODE_ONE, false, "检查zip更新").send();
    }

    /**
     * Starts a download only when the reply has a non-blank updateTime that differs from the
     * stored h5FrameUpdateTime and a non-blank url. For example, stored A and server B with a url
     * starts a download; server A again, or a blank url, does nothing.
     */
    private void handleH5UpdateResponse(Message msg) {
        ApiResult apir = (ApiResult) msg.obj;
        if ("0000".equals(apir.getResultCode())) {
            String resultData = apir.getResultData();
            if (StringUtils.isNotBlank(resultData)) {
                String netUpdateTime = JSONUtils.getString(resultData, "updateTime", "");
                String zipUrl = JSONUtils.getString(resultData, "url", "");
                String loacalUpdateTime = preUtil.getString("h5FrameUpdateTime");
                Logger.d("handleH5FrameZipUpdate",
                        "updateTime " + netUpdateTime + "\nloacalUpdateTime " + loacalUpdateTime + "\n url " + zipUrl + "\n\n");
                if (StringUtils.isNotBlank(netUpdateTime) && !netUpdateTime.equals(loacalUpdateTime)
                        && StringUtils.isNotBlank(zipUrl)) {
                    //残酷地把本地更新的所有东西删掉
                    pendingH5UpdateTime = netUpdateTime;
                    File zipFileUpdate = new File(AppConstants.UPDATE_ZIP_PATH + "/h5frame.zip");
                    // When an old zip exists, it and the unpacked dist folder are both removed
                    // before the new download starts.
                    if (zipFileUpdate.exists()) {
                        zipFileUpdate.delete();
                        FileUtils.deleteRecursively(AppConstants.UPDATE_ZIP_PATH + "dist",true);
                    }
                    // Set before the download so that applyH5FrameZip unpacks the file once
                    // onComplete posts 111.
                    preUtil.putBoolean("needUpdateFrame", true);
                    Logger.d("handleH5FrameZipUpdate", "H5_FRAME_ZIP_UPADATE " + resultData + "\n\n");
                    long start = System.currentTimeMillis();
                    FileUtils.downloadWithProgress(zipUrl, AppConstants.UPDATE_ZIP_PATH, "h5frame.zip", this);
                    long end = System.currentTimeMillis();
                    Logger.d("handleH5FrameZipUpdate", "takes  " + (end - start) + " ms\n\n");

                }
            }
        } else {
            // A failed check only shows the server's message; the stored update time and files
            // stay as they were.
            BaseToast.showToastNotRepeat(this.getActivity(), apir.getResultMessage(), 2000);
        }
    }

}
