/*
 * Hosts a web page and bridges it to native screens. onCreate builds and configures the web view
 * and reads its URL, title-bar options and page parameters from the host activity's intent extras.
 * Page script reaches native code in two ways: component events go through doOperation to the
 * value and jump handlers, and JsInterface methods post messages that handleMessage runs. The jump
 * handlers start other activities from JSON parameters. A subclass binds one of the two browser
 * listeners to its own views; these listeners switch between the content, error page and progress
 * bar, and read share metadata from the loaded page.
 */
package com.pelrinex.citytoken.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.entity.HomeV3JumpEntity;
import com.pelrinex.citytoken.ui.activity.CityNewsListActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyHomeActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.activity.Travel.TravelActivity;
import com.pelrinex.citytoken.ui.activity.YibaoJiaofei.JiaofeiHomeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsChildrenPalaceActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;
import com.iflytek.sunflower.FlowerCollector;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base fragment for web screens. It receives bridge events through
 * JsBridgeComponent.OperationCallback, and title-bar and navigation messages through
 * Handler.Callback on mHandler.
 */
public class WebViewFragment extends BaseCityFragment implements Handler.Callback, JsBridgeComponent.OperationCallback {
    /**
     * Created in onCreate rather than inflated, so a subclass must add it to its own layout.
     */
    protected BaseWebView webView;

    /**
     * When blank, onProgressChanged and onReceivedTitle show the page's own title in the title bar
     * instead.
     */
    protected String title = "";
    protected String rightText = "";
    protected int rightImageRes;
    protected String rightImageUrl;
    /**
     * Read by configureTitleBar: "1" shows the right-hand image and text, "2" hides the right-hand
     * area, "3" makes the whole bar visible. onCreate sets "2" when the extra is blank.
     */
    protected String titleShowType = "";
    /**
     * Starts as the intent URL and is overwritten with the view's current URL each time a page
     * finishes.
     */
    protected String webUrl = "";
    /**
     * Handed to the page unchanged as the argument of the getPageValue callback, so it should be a
     * JavaScript expression such as a JSON object.
     */
    protected String pageParams = "";
    /**
     * Holds the name of the last page function that asked for a value. Each request overwrites it.
     */
    protected String callBackMethod;

    protected TitleBar titleBar;

    protected JsBridgeComponent webComponents;

    /**
     * Reset to 0 when a page starts and set by onReceivedError. A non-zero value at onPageFinished
     * shows the error page even if the URL looks normal.
     */
    protected int errorCode = 0;

    protected LocationClient locationClient = null;

    /**
     * Gson JSON of the newest location fix. It stays empty until the first fix, so getLocation
     * before then calls the page function with no argument.
     */
    protected String locationJson = "";
    protected String locationCache = "";

    // 分享描述
    protected String shareDescription;
    /**
     * Filled asynchronously by JsInterface.OnGetImgaeUrl from the scripts injected in
     * onPageFinished.
     */
    protected String shareImageUrl;

    private PageFinishedListener pageListener;
    private HomeV3JumpEntity jumpEntity;

    /**
     * Message codes shared by JsInterface, which posts them, and handleMessage, which acts on
     * them.
     */
    protected final int MSG_HIDE_TITLE_BAR = 545;
    protected final int MSG_SHOW_TITLE_BAR = 546;
    protected final int MSG_GO_BACK = 547;
    protected final int MSG_CLOSE_VIEW = 548;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One entity per fragment. Each pushApplyItem jump overwrites its fields, and
        // routeApplyItem reads them back.
        jumpEntity = new HomeV3JumpEntity();

        webView = new BaseWebView(getActivity());
        setupWebView(webView);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // Removes the marker from the default user agent before the app suffix is added below.
        String agent = webView.getSettings().getUserAgentString(); // UserAgent模式
        // 去掉UserAgent中的iflytek_mmp标识
        if (agent.contains("iflytek_mmp")) {
            agent = agent.replace("iflytek_mmp", "");
        }
        webView.getSettings().setUserAgentString(agent);
        Logger.debug("UserAgentString", "UserAgentString-FragmentVer1--- " + agent + " \n" + " webView.getSettings().getUserAgentString()  " + webView.getSettings().getUserAgentString());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不要缓存

        // Example: a base agent "UA" with version name 2.1 becomes
        // "UA;citytoken/2.1;citytoken/Android".
        String ua = webView.getSettings().getUserAgentString() + ";citytoken/" + packageUtil.getVersionName() + ";citytoken/" + "Android";
        webView.getSettings().setUserAgentString(ua );

        // The name getShareData must match the window.getShareData calls injected in
        // onPageFinished.
        webView.addJavascriptInterface(new JsInterface(), "getShareData");

        // 去掉滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS 页面可载 HTTP 图片等内容，不载 HTTP 脚本
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Options come from the host activity's intent extras, not from fragment arguments. With
        // no extras, every field keeps its initializer.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            try {
                // A blank URL is replaced by the fixed 404 address, which both browser listeners
                // treat as an error page.
                webUrl = StringUtils.isBlank(bundle.getString("webUrl")) ? "http://news.example/404" : bundle.getString("webUrl");
                title = bundle.getString("title");
                rightText = StringUtils.isBlank(bundle.getString("rightText")) ? "" : bundle.getString("rightText");
                try {
                    // Parses a numeric string such as "12" to 12. Blank or non-numeric text such
                    // as "abc" gives 0.
                    rightImageRes = StringUtils.isBlank(bundle.getString("rightImage")) ? 0 : Integer.parseInt(bundle.getString("rightImage"));
                } catch (NumberFormatException e) {
                    rightImageRes = 0;
                }
                rightImageUrl = StringUtils.isBlank(bundle.getString("rightImageUrl")) ? "" : bundle.getString("rightImageUrl");
                titleShowType = StringUtils.isBlank(bundle.getString("titleShowType")) ? "2" : bundle.getString("titleShowType");
                pageParams = StringUtils.isBlank(bundle.getString("page_params")) ? "" : bundle.getString("page_params");
                Logger.debug("fw", "webUrl=" + webUrl + ";rightText=" + rightText + ";rightImage=" + rightImageRes + ";titleShowType=" + titleShowType +
                        ";page_params=" + pageParams + ";rightImageUrl=" + rightImageUrl);
            } catch (Exception e) {
                // Any failure while reading extras clears these fields. titleShowType and the
                // title are kept or set as already assigned, respectively, since they are not all
                // reset here.
                webUrl = "";
                title = "";
                rightImageRes = 0;
                rightImageUrl = "";
                rightText = "";
                pageParams = "";
            }
        }
        // 注册组件
        webComponents = new JsBridgeComponent(getActivity(), webView);
        webComponents.setOperationCallback(this);
        webView.registerComponents("baseComponents", webComponents);
    }

    /*
     * 组件接口
     */
    @Override
    public String doOperation(String event, List<String> keyList, Map<String, String> data, String webData) {
        if ("interface_request".equals(event)) {
        } else if ("jump_request".equals(event)) {
            if (handleJumpRequest(data)) return webData;
        } else if ("value_request".equals(event)) {
            if (handleValueRequest(keyList, data, webData)) return null;
        }
        return null;
    }

    /**
     * Handles one valueType per call. It returns true only when data is null or empty. Otherwise
     * it returns false, whether or not the valueType matched a branch. Subclasses can override it
     * to add value types.
     */
    protected boolean handleValueRequest(List<String> keyList, Map<String, String> data, String webData) {
        if (data == null || data.size() == 0) {
            return true;
        }
        String valueTypeValue = data.get("valueType");
        Logger.debug("fw", "base_valueTypeValue==>" + valueTypeValue);
        if ("openLoadWait".equals(valueTypeValue)) {
            if (smartXYProgressDialog != null) {
                smartXYProgressDialog.show();
            }
        } else if ("closeLoadWait".equals(valueTypeValue)) {
            if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                smartXYProgressDialog.dismiss();
            }
        } else if ("popWindow".equals(valueTypeValue)) {
            callBackMethod = data.get("callBackMethod");
            String popTitle = data.get("popTitle");
            // Built before the dialog opens and run only on confirm. For example, callBackMethod
            // "onOk" and webData "{a:1}" give "onOk({a:1})".
            final String popCallback = callBackMethod + "(" + webData + ")";
            new SweetAlertDialog(getActivity(), 3)
                    .setTitleText("信息提示")
                    .setContentText(popTitle)
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .showContentText(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            webView.loadJavaScript(popCallback);
                        }
                    })
                    .show();
        } else if ("getPageValue".equals(valueTypeValue)) {
            callBackMethod = data.get("callBackMethod");
            // With callBackMethod "show" and pageParams "{id:3}", this runs "show({id:3})". An
            // empty pageParams runs "show()".
            webView.loadJavaScript(callBackMethod + "(" + pageParams + ")");
        } else if ("initLocation".equals(valueTypeValue)) {
            // Starts periodic fixes. The page must send getLocation later to read the newest one.
            startLocation();
        } else if ("getLocation".equals(valueTypeValue)) {
            callBackMethod = data.get("callBackMethod");
            webView.loadJavaScript(callBackMethod + "(" + locationJson + ")");
        }
        return false;
    }

    /**
     * 处理跳转请求
     *
     * @param data
     * @return
     */
    protected boolean handleJumpRequest(Map<String, String> data) {
        if (data == null || data.size() == 0) {
            return true;
        }
        dispatchJumpType(data);
        String jumpTypeValue = data.get("jumpType");
        Logger.debug("fw", "base_jumpTypeValue==>" + jumpTypeValue);
        if ("isAuth".equals(jumpTypeValue)) {  // 待认证事项
            //判断是否需要真名认证
            JumpRouter.doJump(getActivity(), "abssmrz", null);
        } else if ("closeView".equals(jumpTypeValue)) {
            // Finishing does not stop this method, so a jumpPage in the same request is still
            // processed.
            getActivity().finish();
        }
        String jumpPage = data.get("jumpPage");
        if (StringUtils.isBlank(jumpPage)) {
            return true;
        }
        String isProvideParams = data.get("isProvideParams");
        Class<?> targetClass = null;
        try {
            // jumpPage must be a fully qualified class name that is loadable in this app.
            targetClass = Class.forName(jumpPage);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        Intent intent = new Intent(getActivity(), targetClass);
        // resolveActivity returns null when no declared activity matches the explicit intent, so
        // unknown classes are ignored.
        if (getActivity().getPackageManager().resolveActivity(intent, 0) == null) {// 不是本应用的页面
            return true;
        }
        // Only "1" copies parameters. Each top-level key of the jumpParams JSON is stored as a
        // string extra. If parsing fails partway, the keys copied so far are still attached and
        // the activity is still started.
        if ("1".equals(isProvideParams)) {
            String jumpParams = data.get("jumpParams");
            Bundle bundle = new Bundle();
            try {
                JSONObject jsonObject = new JSONObject(jumpParams);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next() + "";
                    Logger.debug("fw", "key==>" + key);
                    String value = JSONUtils.getString(jumpParams, key, "");
                    bundle.putString(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtras(bundle);
        }
        startActivity(intent);
        return false;
    }

    /**
     * Acts on four jumpType values: pushApplyItemNews, pushCityNewsView, pushApply and
     * pushApplyItem. Any other value does nothing here. The params entry is a JSON string, and
     * absent keys read as "".
     */
    private void dispatchJumpType(Map<String, String> data) {
        String jumpTypeValue = data.get("jumpType");
        Logger.debug("fw", "jumpTypeValue==>" + jumpTypeValue);
        Logger.debug("handleJumpRequest", "data==>" + data.toString());
        if ("pushApplyItemNews".equals(jumpTypeValue)) {
            String params = data.get("params");
            String imgUrl = JSONUtils.getString(params, "imgUrl", "");
            String newsDesc = JSONUtils.getString(params, "newsDesc", "");
            String linkUrl = JSONUtils.getString(params, "linkUrl", "");
            String newsId = JSONUtils.getString(params, "newsId", "");
            String newsTitle = JSONUtils.getString(params, "newsTitle", "");
            String isComment = JSONUtils.getString(params, "isComment", "");

            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("id", newsId);
            intent.putExtra("linkUrl", linkUrl);
            intent.putExtra("title", newsTitle);
            intent.putExtra("isComment", isComment);
            intent.putExtra("desc", newsDesc);
            intent.putExtra("image", imgUrl);
            startActivity(intent);
        } else if ("pushCityNewsView".equals(jumpTypeValue)) {
            startActivity(new Intent(getActivity(), CityNewsListActivity.class));
        } else if ("pushApply".equals(jumpTypeValue)) {
            Intent intent = new Intent(getActivity(), AbsLifePayActivity.class);
            Bundle bundle = new Bundle();
            // Uses the updated bundle's index page when its file exists on disk, otherwise the
            // built-in one. The "#/applys" fragment is then appended to the chosen URL.
            String url = AppConstants.BASE_ZIP_INDEX_URL;
            File file = new File(AppConstants.UPDATE_ZIP_INDEX_PATH);
            if (file.exists()) {
                url = AppConstants.UPDATE_ZIP_INDEX_URL;
            }
            Logger.debug("h5FramePath", "pushApply v1 " + url + "#/applys");
            bundle.putString("webUrl", url + "#/applys");
            bundle.putString("title", "");
            bundle.putString("titleShowType", "");
            bundle.putString("rightText", "");
            // Extra flag for the launched activity to tell this entry path apart.
            bundle.putBoolean("isFromPushApply", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("pushApplyItem".equals(jumpTypeValue)) {
            String params = data.get("params");
            String id = JSONUtils.getString(params, "id", "");
            String title = JSONUtils.getString(params, "title", "");
            String name = JSONUtils.getString(params, "name", "");
            String webUrl = JSONUtils.getString(params, "url", "");
            String jumpMode = JSONUtils.getString(params, "jumpMode", "");
            String version = JSONUtils.getString(params, "androidVersion", "");
            String needRealName = JSONUtils.getString(params, "needRealName", "");
            String eventId = JSONUtils.getString(params, "eventId", "");
            String eventName = JSONUtils.getString(params, "eventName", "");
            String viewType = JSONUtils.getString(params, "viewType", "");
            String type = JSONUtils.getString(params, "type", "");
            String relationType = JSONUtils.getString(params, "relationType", "");
            String bannerUrl = JSONUtils.getString(params, "bannerUrl", "");
            String fromType = JSONUtils.getString(params, "fromType", "");
            String shareTitle = JSONUtils.getString(params, "shareTitle", "");
            String shareDescription = JSONUtils.getString(params, "shareDescription", "");
            String abilityId = JSONUtils.getString(params, "abilityId", "");

            //统计事件
            FlowerCollector.onEvent(getActivity(), eventId, eventName);
            jumpEntity.setJumpMode(jumpMode);
            jumpEntity.setUrl(webUrl);
            jumpEntity.setBannerUrl(bannerUrl);
            jumpEntity.setViewType(viewType);
            jumpEntity.setId(id);
            jumpEntity.setFromType(fromType);
            jumpEntity.setShareDescription(shareDescription);
            jumpEntity.setShareTitle(shareTitle);
            jumpEntity.setAbilityId(abilityId);

            // When androidVersion is set and DeviceUtil.isVersionNewer(stored VERSION_NAME,
            // androidVersion) returns false, the user is told to upgrade and nothing opens.
            String versionName = CityTokenApplication.getInstance().getSecureString("VERSION_NAME", "");
            if (StringUtils.isNotBlank(version) && !DeviceUtil.isVersionNewer(versionName, version)) {
                Toast.makeText(getActivity(), "服务升级，请升级到最新版本，享受更多服务", Toast.LENGTH_LONG).show();
                return;
            }
            // viewType "0" routes on type and uses bannerUrl. viewType "1" routes on relationType
            // and uses the url key. Any other viewType skips the news check and routes the url as
            // an app item.
            if ("0".equals(viewType)) {
                if ("2".equals(type)) { //资讯类型
                    openNewsDetail(bannerUrl, jumpEntity.getShareTitle(), jumpEntity.getShareDescription());
                } else {// 应用类型
                    if ("1".equals(needRealName)) {
                        //判断是否需要真名认证
                        boolean canJump = JumpRouter.doJump(getActivity(), "abssmrz", null);
                        if (!canJump) {
                            routeApplyItem(jumpMode, bannerUrl);
                        }
                    } else {
                        routeApplyItem(jumpMode, bannerUrl);
                    }
                }
            } else if ("1".equals(viewType)) {
                if ("2".equals(relationType)) {// 资讯
                    openNewsDetail(webUrl, jumpEntity.getShareTitle(), jumpEntity.getShareDescription());
                } else {// 应用类型
                    if ("1".equals(needRealName)) {
                        //判断是否需要真名认证
                        boolean canJump = JumpRouter.doJump(getActivity(), "abssmrz", null);
                        if (!canJump) {
                            routeApplyItem(jumpMode, webUrl);
                        }
                    } else {
                        routeApplyItem(jumpMode, webUrl);
                    }

                }
            } else {
                if ("1".equals(needRealName)) {
                    //判断是否需要真名认证
                    boolean canJump = JumpRouter.doJump(getActivity(), "abssmrz", null);
                    if (!canJump) {
                        routeApplyItem(jumpMode, webUrl);
                    }
                } else {
                    routeApplyItem(jumpMode, webUrl);
                }
            }
        }
    }

    /**
     * jumpMode "1" opens a native screen chosen by the entity id, and ids not listed open nothing.
     * "2" opens an embedded page by fromType. "3" and "4" open AbsCommonActivity. Other modes do
     * nothing.
     */
    private void routeApplyItem(String jumpMode, String webUrl) {
        if ("1".equals(jumpMode)) {
            String id = jumpEntity.getId();
            if ("660a5e5f-5796-4125-9ca4-8f0df383fde5".equals(id)) {  //便民缴费
                startActivity(new Intent(getActivity(), JiaofeiHomeActivity.class));
            } else if ("6084f0e9-ebb7-467c-89a9-f35026681a1c".equals(id)) { //绿色通道
                startActivity(new Intent(getActivity(), GreenApplyHomeActivity.class));
            } else if ("e0a7f332-3651-44d4-9b3b-77e8c9d3540b".equals(id)) { //文旅产品服务
                startActivity(new Intent(getActivity(), TravelActivity.class));
            } else if ("9fdb4055-f661-41e8-8348-e29cdd1a56f5".equals(id)) { //儿童宫
                Intent intent = new Intent(getActivity(), AbsChildrenPalaceActivity.class);
                intent.putExtra("webUrl", webUrl);
                startActivity(intent);
            } else if ("28967af9-c47f-44fb-8468-d529de6ee437".equals(id)) { // 城市WiFi
                openWebPage("file:///android_asset/cityWiFi/index.html");
            }
        } else if ("2".equals(jumpMode)) {  // 嵌套H5
            // fromType "AbsModel" opens the URL in a web screen and "NewsModel" opens it as news.
            // Any other value opens nothing.
            if (jumpEntity.getFromType().equals("AbsModel")) { // 事项
                openWebPage(webUrl);
            } else if (jumpEntity.getFromType().equals("NewsModel")) {// 新闻
                openNewsDetail(webUrl, jumpEntity.getShareTitle(), jumpEntity.getShareDescription());
            }
        } else if ("3".equals(jumpMode) || "4".equals(jumpMode)) {
            // Example: abilityId "A1" and URL "u" give {"abilityId":"A1","customRedirectUrl":"u"}.
            // The values are concatenated into the text as they are.
            String jsonParam = "{\"abilityId\":\"" + jumpEntity.getAbilityId() + "\",\"customRedirectUrl\":\"" + webUrl + "\"}";
            Intent intent = new Intent(getActivity(), AbsCommonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("page_params", jsonParam);
            bundle.putString("linkUrl", webUrl);
            bundle.putString("desc", jumpEntity.getShareDescription());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens the URL in AbsLifePayActivity with blank title, title-mode and right-text extras.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), AbsLifePayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putString("title", "");
        bundle.putString("titleShowType", "");
        bundle.putString("rightText", "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The share title is passed as the news screen's title, and the share description as its desc
     * extra.
     */
    private void openNewsDetail(String url, String shareTitle, String shareDescription) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("linkUrl", url);
        bundle.putString("title", shareTitle);
        bundle.putString("desc", shareDescription);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_TITLE_BAR:
                Logger.debug("fw2", "webView.hideTitleBar()");
                if (titleBar != null) {
                    titleBar.setVisibility(View.GONE);
                }
                break;
            case MSG_SHOW_TITLE_BAR:
                Logger.debug("fw2", "webView.showTitleBar()");
                if (titleBar != null) {
                    titleBar.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_GO_BACK:
                Logger.debug("fw2", "webView.goBack()");
                goBack();
                break;
            case MSG_CLOSE_VIEW:
                getActivity().finish();
                break;
            // Code 16 is the value ClearHistory posts. It drops the web view's back history.
            case 16: {
                Logger.debug("fw2", "webView.clearHistory()");
                webView.clearHistory();
                break;
            }
            default:
                break;
        }
        return false;
    }

    // #########################################公共方法#########################################
    protected void configureTitleBar(final TitleBar titleBar, View.OnClickListener rightListener) {
        if ("1".equals(titleShowType)) {    // 显示
            titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(rightImageUrl)) {
                titleBar.getmRightImage1().setVisibility(View.VISIBLE);
                mImageLoader.displayImage(rightImageUrl, titleBar.getmRightImage1(), mOption);
                titleBar.setRightImage1ClickListener(rightListener);
            } else {
                titleBar.getmRightImage1().setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(rightText)) {
                titleBar.setRightTextVisibility(View.VISIBLE);
                titleBar.setRightText(rightText);
                titleBar.setRightTextClickListener(rightListener);
            } else {
                titleBar.setRightTextVisibility(View.GONE);
            }
        } else if ("2".equals(titleShowType)) { // 不显示
            titleBar.setRightFunctionLayoutVisibility(View.GONE);
        } else if ("3".equals(titleShowType)) { // 显示
            titleBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * With history on API 19+, the page's doBack() runs first. Native back happens only if it
     * returns blank or the string "null", so a page that returns a value handles back itself.
     * Below API 19, doBack() is fired and native back follows at once. With no history, the
     * activity finishes.
     */
    protected void goBack() {
        if (webView.canGoBack()) {
            Logger.debug("fw", "有历史记录");
            if (Build.VERSION.SDK_INT >= 19) {
                Logger.debug("fw", "4.4.4版本以上");
                webView.evaluateJavascript("doBack()", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {
                        handleJsResult(value);
                    }

                    /**
                     * 获取h5返回值
                     *
                     * @param value
                     */
                    public void handleJsResult(String value) {
                        Logger.debug("fw", "调用js返回值:" + value);
                        if (StringUtils.isBlank(value) || "null".equals(value)) {
                            webView.goBack();
                        }
                    }
                });
            } else {
                Logger.debug("fw", "4.4.4版本以下");
                webView.loadJavaScript("doBack()");
                webView.goBack();
            }
        } else {
            //页面不能返回时，关闭页面
            getActivity().finish();
        }
    }

    /**
     * Exposed to page script as window.getShareData. Each method is called from JavaScript, and
     * the ones that touch views post a message instead of acting directly.
     */
    protected class JsInterface {

        /**
         * Blank values are ignored, so an earlier description survives a missing meta tag.
         */
        @JavascriptInterface
        public void OnGetDescription(String msg) {
            if (StringUtils.isNotBlank(msg)) {
                shareDescription = msg;
            }
        }

        @JavascriptInterface
        public void OnGetImgaeUrl(String url) {
            if (StringUtils.isNotBlank(url)) {
                shareImageUrl = url;
            }
        }

        /**
         * Wraps the share JSON as a sharePanel value request, so a subclass's handleValueRequest
         * can act on it.
         */
        @JavascriptInterface
        public void sharePanel(String json) {   //json为分享信息
            Map<String, String> data = new HashMap<String, String>();
            data.put("valueType", "sharePanel");
            data.put("params", json);
            handleValueRequest(null, data, "");
        }

        @JavascriptInterface
        public void showTitleBar(String msg) {
            // The msg argument is ignored. Only the message code matters.
            Message message = new Message();
            message.what = MSG_SHOW_TITLE_BAR;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void hideTitleBar(String msg) {
            Message message = new Message();
            message.what = MSG_HIDE_TITLE_BAR;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void customGoBack(String msg) {
            Message message = new Message();
            message.what = MSG_GO_BACK;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void closeView(String msg) {
            Message message = new Message();
            message.what = MSG_CLOSE_VIEW;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void ClearHistory(String msg) {
            Message message = new Message();
            message.what = 16;
            mHandler.sendMessage(message);
        }
    }

    //#########################################监听绑定#########################################
    protected void bindBrowserListener(final TitleBar titleBar, final LinearLayout mainContainer, final LinearLayout errorPage, final LinearLayout progressBar) {

        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links containing the citytoken openvc scheme go to JumpRouter, and its result
                // decides whether the web view loads them.
                if (url.contains("citytoken://openvc?vcname=")) { // 打开资讯详情
                    return JumpRouter.handleNewsDetailExternalUrl(getActivity(), url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared so that an error from the previous page does not mark this one as
                // failed.
                errorCode = 0;
                // When offline, or when the URL is the fixed 404 address, the error page shows
                // before any content loads.
                if (!isNetworkConnected() || "http://news.example/404".equals(url)) {
                    mainContainer.setVisibility(View.GONE);
                    errorPage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    mainContainer.setVisibility(View.VISIBLE);
                    errorPage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onDownloadStart(String url, String userAgent,
                                           String contentDisposition, String mimetype,
                                           long contentLength) {
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only used when no title came from the intent.
                if (StringUtils.isBlank(title)) {
                    String titleStr = view.getTitle();
                    // Skips a title contained in the URL, such as the bare address the view
                    // reports before a <title> arrives.
                    if (!StringUtils.isBlank(titleStr) && !view.getUrl().contains(titleStr)) {
                        titleBar.setTitle(titleStr);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The back arrow is shown only when the web view has history to return to.
                if (view.canGoBack()) { // 如果有历史记录回到上一页
                    titleBar.setLeftImage1Visibility(View.VISIBLE);
                } else {
                    titleBar.setLeftImage1Visibility(View.GONE); // 隐藏返回键
                }
                // The page counts as failed when offline, on the 404 address, after
                // onReceivedError, or when the finished URL is blank.
                if (!isNetworkConnected() || "http://news.example/404".equals(url) || errorCode != 0 || StringUtils.isBlank(url)) {
                    mainContainer.setVisibility(View.GONE);
                    errorPage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    titleBar.setVisibility(View.VISIBLE);
                } else {
                    mainContainer.setVisibility(View.VISIBLE);
                    errorPage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                // Keeps webUrl on the final address after redirects.
                webUrl = view.getUrl();
                if (pageListener != null) {
                    pageListener.onPageFinished2(url);
                }

                // Asks the page for share data through getShareData. The description comes from
                // meta Description and then og:description, and the image from the first <img> and
                // then og:image. Answers arrive asynchronously, and only nonblank ones are stored.
                if (StringUtils.isBlank(shareDescription)) {
                    shareDescription = " ";
                    view.loadUrl("javascript:window.getShareData.OnGetDescription("
                            + "document.querySelector(\"meta[name=Description]\").getAttribute('content'))");
                }
                view.loadUrl("javascript:window.getShareData.OnGetImgaeUrl("
                        + "document.getElementsByTagName('img')[0].getAttribute('src'))");

                if (StringUtils.isBlank(shareDescription)) {
                    shareDescription = " ";
                    view.loadUrl("javascript:window.getShareData.OnGetDescription("
                            + "document.querySelector(\"meta[property=\\\"og:description\\\"]\").getAttribute('content'))");
                }
                // Issued after the first-image request, so when both answer with a value, og:image
                // is the one left in shareImageUrl.
                view.loadUrl("javascript:window.getShareData.OnGetImgaeUrl("
                        + "document.querySelector(\"meta[property=\\\"og:image\\\"]\").getAttribute('content'))");

            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean onReceivedError(WebView view, int errorCode,
                                           String description, String failingUrl) {
                // The parameter shadows the field, so the outer instance is named explicitly.
                WebViewFragment.this.errorCode = errorCode;
                mainContainer.setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                // A title given in the intent always wins over the page's own title.
                if (StringUtils.isBlank(title) && !StringUtils.isBlank(titleStr)) {
                    if (!view.getUrl().contains(titleStr)) {
                        titleBar.setTitle(titleStr);
                    }
                }
            }
        });
    }

    /**
     * Lighter listener for layouts with only a progress view. It does not touch the title bar or
     * the error page.
     */
    protected void bindLoadingListener(final LinearLayout progressBar) {
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("citytoken://openvc?vcname=")) { // 打开资讯详情
                    return JumpRouter.handleNewsDetailExternalUrl(getActivity(), url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                errorCode = 0;
                if (!isNetworkConnected() || "http://news.example/404".equals(url)) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onDownloadStart(String url, String userAgent,
                                           String contentDisposition, String mimetype,
                                           long contentLength) {
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Same failure test as the full listener, but it only shows or hides the progress
                // view.
                if (!isNetworkConnected() || "http://news.example/404".equals(url) || errorCode != 0 || StringUtils.isBlank(url)) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                webUrl = view.getUrl();
                if (pageListener != null) {
                    pageListener.onPageFinished2(url);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean onReceivedError(WebView view, int errorCode,
                                           String description, String failingUrl) {
                // Records the error so that the following onPageFinished hides the progress view.
                WebViewFragment.this.errorCode = errorCode;
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
    }

    /**
     * Delegates to commUtils.isNetworkAvailable.
     */
    protected boolean isNetworkConnected() {
        if (!commUtils.isNetworkAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Only the GPS provider's state decides the result. "location" is the value of
     * Context.LOCATION_SERVICE.
     */
    public static final boolean isGpsEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService("location"));

        boolean flag = locationManager.isProviderEnabled("gps");
        locationManager.isProviderEnabled("network");
        if (!flag) {
            return false;
        }
        return true;
    }

    /**
     * 开始定位
     */
    protected void startLocation() {
        if (!isGpsEnabled(getActivity())) {
            BaseToast.showToastNotRepeat(getActivity(), "请确认已经开启GPS...", 2000);
        }

        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity()); // 实例化LocationClient类
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedAddress(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);

        // bd09ll：百度经纬度坐标
        option.setCoorType("bd09ll");

        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);
        // 产品线名称
        option.setProdName("citytoken");
        // Requests a fix every 5000 ms. Each fix overwrites locationJson, so getLocation returns
        // the newest one.
        option.setScanSpan(5000);
        option.setAddrType("all");

        option.setPriority(2); // 设置定位优先级
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null) {
                    return;
                }
                // Null fixes are skipped, which keeps the previous JSON.
                locationJson = gson.toJson(bdLocation);
            }
        });
    }

    /**
     * The listener is called from whichever browser listener is bound, after each page finishes.
     */
    public void setPageListener(PageFinishedListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * Shown callers ignore the returned string.
     */
    public interface PageFinishedListener {
        String onPageFinished2(String url);
    }

    private void setupWebView(BaseWebView webView) {
    }
}
