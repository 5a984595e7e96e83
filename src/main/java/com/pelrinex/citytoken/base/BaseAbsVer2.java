/*
 * Hosts an H5 page in a WebView, loads it with a login token, and answers the page's script calls
 * for navigation, values, location and sharing. onCreate reads the page settings from the intent
 * extras, registers the script bridges, and calls requestUserInfo. The server reply comes back to
 * handleMessage as message 17, which adds the token to webUrl and only then loads the page. From
 * then on, script calls come in through two routes: doOperation on the registered component, or
 * the GetShareDataInterface methods. Work that touches views is passed through the shared Handler
 * or runOnUiThread. The browser listener keeps webUrl, the error and loading layouts, and the
 * share fields in step with each page that loads.
 */
package com.pelrinex.citytoken.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow2;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 承载 H5 页面的基类：加载带 token 的页面地址，并处理 H5 发来的跳转、取值和分享请求
 */
public class BaseAbsVer2 extends BaseCityActivity implements Handler.Callback,
    JsBridgeComponent.OperationCallback {
  /**
   * Turns BDLocation results into the JSON text kept in currentLocation.
   */
  protected Gson jsonConverter = new Gson();
  /**
   * Created in onCreate; everything that uses it assumes onCreate has already run.
   */
  protected BaseWebView webView;
  protected String title = "";// 头部标题
  protected String webUrl = "";// 页面地址
  protected int rightImageRes = 0;// 右上角图片
  protected String rightText = "";// 右上角文字
  /**
   * Any value other than "1" or "2" leaves the right-hand area as the layout has it; onCreate uses
   * "2" when the extra is blank.
   */
  protected String titleShowType = "";// 标题栏右侧功能区显示方式 1:显示，2：不显示
  // 以json样式的数据传入到页面用作页面初始化参数
  protected String pageParams = "";
  /**
   * Holds the code of the last error from onReceivedError; 0 until an error arrives.
   */
  protected int errorCode = 0;// 网页加载错误返回错误码
  protected ImageStore pageHelper;

  /**
   * These three codes are message kinds for the shared Handler and are distinct from the literal
   * 16 and 17 that handleMessage also handles.
   */
  protected final int hideTitleBarMsg = 0x221;
  protected final int showTitleBarMsg = 0x222;
  protected final int goBackMsg = 0x223;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The superclass has to run first because the fields used below, such as app and commUtils,
    // come from it.
    super.onCreate(savedInstanceState);
    handler = new Handler(this);
    pageHelper = new ImageStore(this);
    DeviceUtil deviceUtil = new DeviceUtil(this);
    loadingDialog = new LoadingDialog(this, "信息加载中...", false);
    // The WebView is built in code here, and fixWebView prepares it before the settings below are
    // changed.
    webView = new BaseWebView(this);
    // 设置WebView的相关属性
    fixWebView(webView);

    webView.getSettings().setSavePassword(false);
    webView.getSettings().setDisplayZoomControls(false);
     webView.getSettings().setJavaScriptEnabled(true);
    // With LOAD_NO_CACHE the page is fetched fresh every time, so a reload with a new token never
    // shows stale content.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    String userAgentString = webView.getSettings().getUserAgentString();
    // The app version and platform are added to the browser's own user-agent, for example
    // "…;citytoken/2.1;citytoken/Android", so the server can tell these requests apart.
    webView.getSettings().setUserAgentString(
        userAgentString + ";citytoken/" + deviceUtil.getVersionName() + ";citytoken/Android");

    // 供 JS 回传分享数据的接口
    webView.addJavascriptInterface(new GetShareDataInterface(), "getShareData");
    // Without extras none of these fields are set, and webUrl stays at its empty default.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      try {
        // A blank webUrl is replaced by the fixed not-found page, which the browser listener shows
        // with the error layout instead of the content.
        webUrl =
            StringUtils.isBlank(bundle.getString("webUrl")) ? "http://news.portal.example/404" : bundle
                .getString("webUrl");
        title = bundle.getString("title");
        rightText = StringUtils.isBlank(bundle.getString("rightText")) ? "" : bundle.getString("rightText");
        // The rightImage extra is a drawable id sent as text; if it is not a number, parseInt
        // throws and the catch below resets the fields.
        rightImageRes =
            StringUtils.isBlank(bundle.getString("rightImage")) ? 0 : Integer.parseInt(bundle
                .getString("rightImage"));
        rightImageUrl = StringUtils.isBlank(bundle.getString("rightImageUrl")) ? "" : bundle.getString("rightImageUrl");
        titleShowType =
            StringUtils.isBlank(bundle.getString("titleShowType")) ? "2" : bundle
                .getString("titleShowType");
        pageParams = StringUtils.isBlank(bundle.getString("page_params")) ? "" : bundle.getString("page_params");
        Logger.d("fw","webUrl="+webUrl+";rightText="+rightText+";rightImage="+rightImageRes+";titleShowType="+titleShowType
            +";page_params="+pageParams+";rightImageUrl="+rightImageUrl);
      } catch (Exception e) {
        // The catch resets the address, title, images, text and page params to empty, but
        // titleShowType keeps whatever value it had already been given.
        webUrl = "";
        title = "";
        rightImageRes = 0;
        rightImageUrl = "";
        rightText = "";
        pageParams = "";
      }
    }

    // 注册供 JS 调用的组件
    webComponents = new JsBridgeComponent(this, webView);
    webComponents.setOperationCallback(this);
    webView.registerComponents("baseComponents", webComponents);

    // Nothing is loaded until this request answers; the page is first loaded in the message 17
    // branch of handleMessage.
    requestUserInfo();
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Messages arrive from the JS bridge threads and from ServerRequest, but they are handled on
    // the thread that owns the handler, so view changes are made there.
    switch(msg.what){
      case hideTitleBarMsg:
        titleBar.setVisibility(View.GONE);
        break;
      case showTitleBarMsg:
        titleBar.setVisibility(View.VISIBLE);
        break;
      case goBackMsg:
        goBackOrExit();
        break;
      case 16:
        // This is sent by ClearHistory, so a page can stop Back from returning to the entries
        // before it.
        webView.clearHistory();
        break;
      case 17:
        // 获取token成功 拼接后加载URL；令牌只交给打开本页时那个站点的页面
        ApiResult result = (ApiResult) msg.obj;
        // The token is added only when the result code is "0000" and the host of the current
        // webUrl matches the host of the webUrl extra that opened the activity. When that extra is
        // missing, String.valueOf gives the text "null", which has no host.
        if ("0000".equals(result.getResultCode()) && TextUtils.equals(Uri.parse(webUrl).getHost(),
            Uri.parse(String.valueOf(getIntent().getStringExtra("webUrl"))).getHost())) {
          if (!StringUtils.isBlank(result.getResultData())) {
            // 拼接TOKEN
            String JsonString = result.getResultData().toString();
            String token = JSONUtils.getString(JsonString, "token", "");
            String joinKey = "";
            // The token is added as a new parameter, for example "page?x=1" becomes
            // "page?x=1&token=T", and "page" becomes "page?token=T".
            if (webUrl.contains("?")) {
              joinKey = "&";
            } else {
              joinKey = "?";
            }
            // A page that asks again (GetToken) already carries its token: the new one replaces it
            if (Pattern.compile("[?&]token=").matcher(webUrl).find()) {
              // Only the value after "token=" is replaced, up to the next "&" or "#", so
              // "p?token=old&x=1" becomes "p?token=T&x=1". quoteReplacement makes any "$" or "\"
              // in the token literal text.
              webUrl = webUrl.replaceAll("([?&]token=)[^&#]*", "$1" + Matcher.quoteReplacement(token));
            } else {
              webUrl = webUrl + joinKey + "token=" + token;
            }
          }
        }
        // The page is loaded even when the request failed or the host did not match; in that case
        // it is loaded without a token.
        webView.loadUrl(webUrl);
        break;
    }
    // Returning false also lets the Handler's own handleMessage run for every message.
    return false;
  }

  protected void requestUserInfo(){
    // The request body contains only the logged-in user id, sent as a list of single-entry maps
    // and wrapped in a RequestData with a new id.
    Map<String, String> serviceParamMap = new HashMap<String, String>();
    serviceParamMap.put("userId", app.getLoginUserId());
    List<Map<String, String>> dataMaps = CommonUtils.toSingleEntryMaps(serviceParamMap);
    Map<String, String> kvMap = new HashMap<String, String>();
    Gson jsonConverter = new Gson();
    RequestData requestData = CommonUtils.createRequestWithNewId("M0667", jsonConverter.toJson(dataMaps));
    kvMap.put("key", "YOUR_APP_KEY");
    kvMap.put("data", jsonConverter.toJson(requestData));
    // The reply is posted to handler with what = 17, which is how handleMessage receives the
    // token. GetToken calls this method again to refresh the token.
    new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), kvMap, handler, 17,
        AppConstants.MODE_ONE, false, "信息获取中...").send();
  }

  @Override
  public String doOperation(String operationCode, List<String> keys, Map<String, String> params,
                            String callBack) {

    // interface_request has no handling here.
    if ("interface_request".equals(operationCode)) {

    } else if ("jump_request".equals(operationCode)) {
      boolean flag = handleJumpRequest(params);
      if (flag)
        return callBack;
    } else if ("value_request".equals(operationCode)) {
      boolean flag = handleValueRequest(keys, params, callBack);
      if (flag)
        return null;
    }
    return null;
  }

  /**
   * The three layouts are switched so that only one of content, error view or loading bar shows as
   * a page starts, finishes or fails, and the title bar follows the page's title and history.
   */
  protected void setupBrowserListener(final TitleBar titleBar,
      final LinearLayout ll_webview_content, final LinearLayout rl_webview_error,
      final LinearLayout pb_loading) {
    webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Links in the app's own openvc scheme are passed to JumpRouter, and its result decides
        // whether the WebView loads them; all other links load normally.
        if (url.contains("citytoken://openvc?vcname=")) {
          return JumpRouter.handleNewsDetailExternalUrl(BaseAbsVer2.this, url);
        }
        return false;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 判断网络的情况
        // 这个页面后台配置的URL没有数据
        if (!isNetworkConnected() || "http://news.portal.example/404".equals(url)) {
          ll_webview_content.setVisibility(View.GONE);
          rl_webview_error.setVisibility(View.VISIBLE);
          pb_loading.setVisibility(View.GONE);
        } else {
          ll_webview_content.setVisibility(View.VISIBLE);
          rl_webview_error.setVisibility(View.GONE);
          pb_loading.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onProgressChanged(WebView view, int progress) {
        // 获取网页的标题
        if (StringUtils.isBlank(title)) {
          String headTitle = view.getTitle();
          // A title containing "http" is skipped, so a bare address is never shown as the heading.
          // The page title is used only when the intent gave no title.
          if (!StringUtils.isBlank(headTitle) && !headTitle.contains("http")) {
            titleBar.setTitle(headTitle);
          }
        }
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        // The extra back arrow is shown only when the WebView has history to go back to.
        if (view.canGoBack()) {
          titleBar.setLeftImage1Visibility(View.VISIBLE);
        } else {
          titleBar.setLeftImage1Visibility(View.GONE);
        }

        if (!isNetworkConnected() || "http://news.portal.example/404".equals(url)) {
          ll_webview_content.setVisibility(View.GONE);
          rl_webview_error.setVisibility(View.VISIBLE);
          pb_loading.setVisibility(View.GONE);
        } else {
          ll_webview_content.setVisibility(View.VISIBLE);
          rl_webview_error.setVisibility(View.GONE);
          pb_loading.setVisibility(View.GONE);
        }
        // 记录URL
        webUrl = view.getUrl();
        // urlListener is optional and is told about every finished page.
        if (urlListener != null) {
         urlListener.onUrlLoaded(url);
        }
        if (StringUtils.isBlank(shareDesc)) {
          // shareDesc is set to a single space before the script runs, so it is no longer empty
          // while the page's asynchronous reply is pending.
          shareDesc = " ";
          // 先取 Description 摘要
          view.loadUrl("javascript:window.getShareData.OnGetDescription(document.querySelector(\"meta[name=Description]\").getAttribute('content'))");
        }
        //获取image的src
        view.loadUrl("javascript:window.getShareData.OnGetImgaeUrl(document.getElementsByTagName('img')[0].getAttribute('src'))");
        // 如果没有新闻的摘要就取 property的
        if (StringUtils.isBlank(shareDesc)) {
          shareDesc = " ";
          view.loadUrl("javascript:window.getShareData.OnGetDescription(document.querySelector(\"meta[property=\\\"og:description\\\"]\").getAttribute('content'))");
        }
        // og:image
        view.loadUrl("javascript:window.getShareData.OnGetImgaeUrl(document.querySelector(\"meta[property=\\\"og:image\\\"]\").getAttribute('content'))");

      }

      @Override
      public boolean onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        Logger.d("fw", "onReceivedError=" + errorCode + description + failingUrl);
        BaseAbsVer2.this.errorCode = errorCode;
        // Only a failed host lookup switches to the error layout; with any other error the content
        // stays visible and the loading bar is hidden.
        if (BaseAbsVer2.this.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
          ll_webview_content.setVisibility(View.GONE);
          rl_webview_error.setVisibility(View.VISIBLE);
          pb_loading.setVisibility(View.GONE);
        } else
          // 其他异常情况交给WebView处理
        {
          ll_webview_content.setVisibility(View.VISIBLE);
          rl_webview_error.setVisibility(View.GONE);
          pb_loading.setVisibility(View.GONE);
        }
        return false;
      }

      @Override
      public void onLoadResource(WebView view, String url) {

      }

      @Override
      public boolean onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {

        return false;
      }

      @Override
      public void onReceivedTitle(WebView view, String pageTitle) {
        // 获取网页的标题
        if (StringUtils.isBlank(title)) {
          // Unlike onProgressChanged, this applies the reported title without checking it for
          // "http".
          titleBar.setTitle(pageTitle);
        }
      }
    });
  }

  /**
   * Set from outside through setUrlListener and called from onPageFinished with each finished URL.
   */
  private UrlListener urlListener;

  public void setUrlListener(UrlListener urlListener) {
    this.urlListener = urlListener;
  }

  public interface UrlListener {
    public String onUrlLoaded(String url);
  }

  protected boolean isNetworkConnected() {
    // Network state comes from commUtils, which is inherited from the superclass.
    if (!commUtils.isNetworkAvailable()) {
      return false;
    }
    return true;
  }

  protected void configureTitleBarButtons(TitleBar titleBar, View.OnClickListener clickListenter) {
    // With "1" the right-hand area is shown, and the drawable image, the image URL and the text
    // all share the one click listener. With "2" the whole area is hidden.
    if ("1".equals(titleShowType)) {
      titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
      // 右边的图片、图片URL和文字按钮都使用同一个监听器
      if(rightImageRes != 0) {
        titleBar.setRightImage1(rightImageRes);
        titleBar.setRightImage1ClickListener(clickListenter);
      }
      if ( !StringUtils.isBlank(rightImageUrl)) {
        titleBar.getmRightImage1().setVisibility(View.VISIBLE);
        // The image from the URL is loaded asynchronously into the same view that setRightImage1
        // uses.
        mImageLoader.displayImage(rightImageUrl, titleBar.getmRightImage1(),mOption);
        titleBar.setRightImage1ClickListener(clickListenter);
      }else{
        titleBar.getmRightImage1().setVisibility(View.GONE);
      }
      if (!StringUtils.isBlank(rightText) ) {
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setRightText(rightText);
        titleBar.setRightTextClickListener(clickListenter);
      }else{
        titleBar.setRightTextVisibility(View.GONE);
      }
    } else if ("2".equals(titleShowType)) {
      titleBar.setRightFunctionLayoutVisibility(View.GONE);
    }
  }

  protected void goBackOrExit() {
    // With history, the page is asked first through doBack(); with none, the activity finishes
    // with RESULT_OK.
    if (webView.canGoBack()) {
      Logger.d("fw", "有历史记录");
      if (Build.VERSION.SDK_INT >= 19) {
        Logger.d("fw", "4.4.4版本以上");
        // evaluateJavascript needs API 19 or later, and its result arrives asynchronously in
        // onReceiveValue.
        webView.evaluateJavascript("doBack()", new ValueCallback<String>() {

          @Override
          public void onReceiveValue(String value) {
            handleJsReturn(value);
          }

          private void handleJsReturn(String value) {
            Logger.d("fw", "调用js返回值:" + value);
            // 页面没有处理返回时才由WebView后退
            if (StringUtils.isBlank(value) || "null".equals(value)) {
              webView.goBack();
            }
          }
        });
      } else {
        Logger.d("fw", "4.4.4版本以下");
        // Older versions cannot read a return value, so the script is run and the WebView goes
        // back regardless of what the page does.
        webView.loadJavaScript("doBack()");
        webView.goBack();
      }
    } else {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only the first Back key-down is acted on; repeats and key-up events go straight to the
    // superclass.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // 按下的如果是BACK，同时没有重复
      if (event.getAction() == KeyEvent.ACTION_DOWN
          && event.getRepeatCount() == 0) {
        // 弹出菜单在打开状态时先关闭菜单
        if(popupDialog != null){
          if(popupDialog.isShowing()){
            popupDialog.dismiss();
            // Returning false here skips super.dispatchKeyEvent, so this press only closes the
            // menu and does not leave the page.
            return false;
          }
        }
        if (webView.canGoBack()) {
          Logger.d("fw", "有历史记录");
          if (Build.VERSION.SDK_INT >= 19) {
            Logger.d("fw", "4.4.4版本以上");
            webView.evaluateJavascript("doBack()", new ValueCallback<String>() {

              @Override
              public void onReceiveValue(String value) {
                handleJsReturn(value);
              }

              private void handleJsReturn(String value) {
                Logger.d("fw", "调用js返回值:" + value);
                if (StringUtils.isBlank(value) || "null".equals(value)) {
                  webView.goBack();
                }
              }
            });
          } else {
            Logger.d("fw", "4.4.4版本以下");
            webView.loadJavaScript("doBack()");
            webView.goBack();
          }
          // Returning before super keeps the default Back handling from finishing the activity
          // while the WebView is going back.
          return false;
        } else {
          Logger.d("fw", "没有历史记录");
          // With no history the activity finishes here, and the event still goes on to the
          // superclass below.
          setResult(RESULT_OK);
          finish();
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      // Child views are removed before destroy so the WebView is torn down on its own.
      webView.removeAllViews();
    }
    if (webView != null) {
      webView.destroy();
    }
    if (webComponents != null) {
      webComponents = null;
    }
    // 释放定位的资源
    if (locationClient != null && locationClient.isStarted()) {
      locationClient.stop();
      locationClient = null;
    }
  }

  /**
   * 定义WebView与JavaScript通信的接口
   */
  protected class GetShareDataInterface {
    /**
     * These methods run on the WebView's script thread, not the UI thread, so any view or history
     * change is passed to handler or runOnUiThread.
     */
    @JavascriptInterface
    public void ClearHistory(String data) {
      Message msg = new Message();
      msg.what = 16;
      handler.sendMessage(msg);
    }
    // 获取摘要
    @JavascriptInterface
    public void OnGetDescription(String data) {
      // A blank value is ignored, so a page without a description keeps the current shareDesc.
      if (StringUtils.isNotBlank(data)) {
        shareDesc = data;
      }
    }    
    //获取iamgeUrl
    @JavascriptInterface
    public void OnGetImgaeUrl(String data) {
      if (StringUtils.isNotBlank(data)) {
        shareImageUrl = data;
      }
    }
    
    //重新获取Token
    @JavascriptInterface
    public void GetToken(String data) {
      // Starts a new token request; its reply goes through message 17 again and replaces the token
      // in the current webUrl.
      requestUserInfo();
    }

    /**
     * sharePanel
     * 打开分享框
     *
     * @param params 分享参数的json
     */
    @JavascriptInterface
    public void sharePanel(String params) {
      Map<String,String> paramsMap = new HashMap<>();
      paramsMap.put("valueType","sharePanel");
      paramsMap.put("params",params);
      // The call is wrapped as a "sharePanel" value request and run on the UI thread, because
      // handleValueRequest builds dialogs and share panels.
      runOnUiThread(() -> handleValueRequest(null,paramsMap,""));
    }
    /**
     * showTitleBar
     * 显示标题条
     *
     * @param data
     */
    
    @JavascriptInterface
    public void showTitleBar(String data) {
      Message msg = new Message();
      msg.what = showTitleBarMsg;
      handler.sendMessage(msg);
    }
    
    
    /**
     * hideTitleBar
     * 隐藏标题条
     *
     * @param data
     */
    @JavascriptInterface
    public void hideTitleBar(String data) {
      Message msg = new Message();
      msg.what = hideTitleBarMsg;
      handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void goBack(String data){
      Message msg = new Message();
      msg.what = goBackMsg;
      handler.sendMessage(msg);
    }
  }



  /**
   * Returns true only when there are no params, or when a share has no shareUrl; every other path
   * returns false. keys is not read.
   */
  protected boolean handleValueRequest(List<String> keys,
      final Map<String, String> controlParams,
      final String returnParams) {
    if (controlParams == null || controlParams.size() == 0) {
      return true;
    }

    String valueTypeValue = controlParams.get("valueType");
    Logger.d("fw", "base_valueTypeValue==>" + valueTypeValue);
    // openLoadWait and closeLoadWait show and hide the same loading dialog, and closing only
    // happens when it is showing.
    if ("openLoadWait".equals(valueTypeValue)) {
      if (loadingDialog != null) {
        loadingDialog.showLoading();
      }
    } else if ("closeLoadWait".equals(valueTypeValue)) {
      if (loadingDialog != null && loadingDialog.isLoadingShown()) {
        loadingDialog.hideLoading();
      }
    } else if ("popWindow".equals(valueTypeValue)) {
      callBackMethod = controlParams.get("callBackMethod");
      String popTitle = controlParams.get("popTitle");
      String popMessage = "信息提示";
      // The confirm button runs this script. For callBackMethod "onOk" and returnParams "cb", it
      // runs "onOk(cb)".
      final String popCallback = callBackMethod + "(" + returnParams + ")";
      new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
              .setTitleText(popMessage)
              .setContentText(popTitle)
              .setConfirmText("确定")
              .showCancelButton(false)
              .showContentText(true)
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
    }
    // 位置服务的初始化
    else if ("initLocation".equals(valueTypeValue)) {
      // Location has to be started first, or getLocation has no result to return.
      startLocation();
    } else if ("getLocation".equals(valueTypeValue)) {
      callBackMethod = controlParams.get("callBackMethod");
      // The JSON of the newest fix is passed as a script value. Before any fix currentLocation is
      // "", so the call becomes "fn()".
      webView.loadJavaScript(callBackMethod+"("+currentLocation+")");
    }else if ("sharePanel".equals(valueTypeValue)) {
      // 隐藏键盘
      CommonUtils.hideKeyboard(this);
      String params = controlParams.get("params");
      // Each share field is read from the params JSON, and the current value is used when a key is
      // absent; the title falls back to the title field.
      shareTitle = JSONUtils.getString(params,"title",title);
      shareUrl = JSONUtils.getString(params,"shareUrl",shareUrl);
      shareImageUrl = JSONUtils.getString(params,"shareImageUrl",shareImageUrl);
      shareDesc =  JSONUtils.getString(params,"shareDesc",shareDesc);
      if(StringUtils.isBlank(shareUrl)){
        // 没有分享路径 不分享
        return true;
      }
      Logger.d("fw","mTitle==>"+shareTitle+"-shareUrl===>"+shareUrl+"-shareImageUrl===>"+shareImageUrl+"-shareDesc===>"+shareDesc);
      shareListener = new ShareListener(this);
      shareAction = new ShareAction(this)
          .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
              SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ,SHARE_MEDIA.SMS,SHARE_MEDIA.MORE)
          .setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
              if(platform == SHARE_MEDIA.MORE){
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    // For the "more" choice the system chooser receives plain text made of the
                    // title directly followed by the URL, with no separator.
                    String shareStr = shareTitle+shareUrl;
                    intent.setType("text/plain");//纯文本
                    intent.putExtra(Intent.EXTRA_TEXT, shareStr);
                    startActivity(Intent.createChooser(intent, "分享"));
              }else{
                // Every other platform gets a web card with the URL, title, description and a
                // thumbnail taken from shareImageUrl.
                UMWeb web = new UMWeb(shareUrl);
                //分享标题
                web.setTitle(shareTitle);
                //摘要
                web.setDescription(shareDesc);
                //缩略图
                web.setThumb(new UMImage(BaseAbsVer2.this, shareImageUrl));
                new ShareAction(BaseAbsVer2.this).withMedia(web)
                    .setPlatform(platform).setCallback(shareListener).share();
              }
            }
          });
         // The board is opened without its title or cancel button.
         ShareBoardConfig config = new ShareBoardConfig();
         config.setTitleVisibility(false);
         config.setCancelButtonVisibility(false);
         shareAction.open(config);
    }
    return false;
  }
  protected boolean handleJumpRequest(final Map<String, String> jumpParam) {
    // Returns true when no activity was started, meaning no params, no jumpPage, an unknown class
    // or a class that does not resolve to an activity. Returns false after startActivity.
    if (jumpParam == null || jumpParam.size() == 0) {
      return true;
    }
    String jumpTypeValue = jumpParam.get("jumpType");
    Logger.d("fw","base_jumpTypeValue==>"+jumpTypeValue);
    // isAuth opens "abssmrz" through JumpRouter, and then processing still goes on to jumpPage
    // below.
    if("isAuth".equals(jumpTypeValue)){
      JumpRouter.doJump(this, "abssmrz", null);
    }else if("".equals(jumpTypeValue)){

    }
    String jumpPage = jumpParam.get("jumpPage");
    if (StringUtils.isBlank(jumpPage)) {
      return true;
    }
    String isProvideParams = jumpParam.get("isProvideParams");

    Class jumpClass = null;
    try {
      // jumpPage is the fully qualified name of the activity class to open.
      jumpClass = Class.forName(jumpPage);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    if (jumpClass == null) {
      // 找不到要跳转的页面
      return true;
    }
    Intent intent = new Intent(this, jumpClass);
    // resolveActivity returns null when the class is not an activity registered for this app, and
    // in that case nothing is started.
    if (getPackageManager().resolveActivity(intent, 0) == null) {// 不是本应用的页面
      return true;
    }
    if ("1".equals(isProvideParams)) {
      String jumpParams = jumpParam.get("jumpParams");
      // 解析json---》获取key\value
      Bundle bundle = new Bundle();
      Iterator<String> keys;
      try {
        // Each top-level key of the jumpParams JSON becomes a string extra, so
        // {"id":"7","type":"a"} gives the extras id="7" and type="a". If parsing fails, the
        // activity still opens with whatever extras were copied before the error.
        JSONObject jsonObj = new JSONObject(jumpParams);
        keys = jsonObj.keys();
        while (keys.hasNext()) {
          String key = keys.next() + "";
          Logger.d("fw", "key==>" + key);
          String jsonProString = JSONUtils.getString(jumpParams, key, "");
          bundle.putString(key, jsonProString);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      intent.putExtras(bundle);
    }
    startActivity(intent);

    return false;
  }

  public static final boolean isGpsEnabled(Context context) {
    LocationManager locationManager = (LocationManager) context
          .getSystemService(Context.LOCATION_SERVICE);
    // Only the GPS provider decides the result.
    boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    if (gps) {
      return true;
    }
    return false;
  }
  /**
   * 启动百度定位，定位结果以json保存在currentLocation中
   */
  protected void startLocation() {
    // 判断是否开启了GPS
    if (!isGpsEnabled(this)) {
      // Without GPS there is only a warning, and location still starts with the other sources.
      BaseToast.showToastNotRepeat(this, "请确认已经开启GPS...", 2000);
    }
    locationClient = new LocationClient(this);
    LocationClientOption option = new LocationClientOption();
    //可选，设置是否使用gps，默认false
    //使用高精度和仅用设备两种定位模式的，参数必须设置为true
    option.setOpenGps(true);

    //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
    option.setLocationNotify(false);

    //可选，是否需要地址信息，默认为无地址
    option.setIsNeedAddress(false);

    //可选，是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
    option.setIsNeedLocationDescribe(false);
    //可选，是否需要位置POI的结果，可以在BDLocation.getPoiList里得到

    option.setIsNeedLocationPoiList(false);

    //可选，设置返回经纬度坐标类型，默认gcj02
    //gcj02：国测局坐标；
    //bd09ll：百度经纬度坐标；
    //bd09：百度墨卡托坐标；

    option.setCoorType("bd09ll");

    //可选，设置定位模式，默认高精度
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

    option.setIgnoreKillProcess(false);
//可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false

    option.setEnableSimulateGps(false);

    option.setProdName("citytoken");
    // With a 5000 ms interval the client keeps reporting every five seconds until onDestroy stops
    // it.
    option.setScanSpan(5*1000);
//可选，设置定位请求的时间间隔，单位ms

    option.setAddrType("all");

    // Network results take priority over GPS results.
    option.setPriority(LocationClientOption.NetWorkFirst);
//可选，设置网络优先

    locationClient.setLocOption(option);
    locationClient.start();
    locationClient.requestLocation();
    locationClient.registerLocationListener(new BDLocationListener(){
      @Override
      public void onReceiveLocation(BDLocation location) {
        if (location == null) {
          return;
        }
        // Each non-null result replaces currentLocation with Gson's JSON of the whole BDLocation,
        // and getLocation returns that text.
        currentLocation = jsonConverter.toJson(location);
      }});
  }

  class ShareListener implements UMShareListener {

    /**
     * The activity is held weakly, so a pending share callback does not keep it in memory.
     */
    private WeakReference<BaseAbsVer2> mActivity;

    private ShareListener(BaseAbsVer2 activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
      if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
          && platform != SHARE_MEDIA.EMAIL
          && platform != SHARE_MEDIA.FLICKR
          && platform != SHARE_MEDIA.FOURSQUARE
          && platform != SHARE_MEDIA.TUMBLR
          && platform != SHARE_MEDIA.POCKET
          && platform != SHARE_MEDIA.PINTEREST
          && platform != SHARE_MEDIA.INSTAGRAM
          && platform != SHARE_MEDIA.GOOGLEPLUS
          && platform != SHARE_MEDIA.YNOTE
          && platform != SHARE_MEDIA.EVERNOTE) {
      }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
      if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
          && platform != SHARE_MEDIA.EMAIL
          && platform != SHARE_MEDIA.FLICKR
          && platform != SHARE_MEDIA.FOURSQUARE
          && platform != SHARE_MEDIA.TUMBLR
          && platform != SHARE_MEDIA.POCKET
          && platform != SHARE_MEDIA.PINTEREST
          && platform != SHARE_MEDIA.INSTAGRAM
          && platform != SHARE_MEDIA.GOOGLEPLUS
          && platform != SHARE_MEDIA.YNOTE
          && platform != SHARE_MEDIA.EVERNOTE) {
      }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results from the platform apps used for sharing are passed to the share SDK so that it can
    // finish the share and call its listener.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }
  private UMShareListener shareListener;
  private ShareAction shareAction;
  /**
   * Set by popWindow and getLocation from the request's callBackMethod, and used to build the
   * script call that returns the result.
   */
  protected String callBackMethod;
  protected LoadingDialog loadingDialog;//加载等待框
  protected PhotoPopupWindow2 popupDialog;//弹出菜单

  /**
   * Created in onCreate with this activity as its callback; it carries the title bar, back,
   * history and token messages.
   */
  protected Handler handler;//公用的handler
  protected String rightImageUrl;
  protected String shareImageUrl;
  /**
   * Filled from the page's meta tags, the sharePanel params or OnGetDescription, and used as the
   * share description.
   */
  protected String shareDesc;
  protected String shareTitle = "";
  protected String shareUrl = "";
  /**
   * Not created in this class, so handleMessage and the browser listener need it to be assigned by
   * the caller before they use it.
   */
  protected TitleBar titleBar;
  protected JsBridgeComponent webComponents;

  protected LocationClient locationClient = null;
  protected String currentLocation = "";
  /**
   * Built once from the external storage root and ends with a separator, so a file name can be
   * added directly.
   */
  protected static final String uploadPath = Environment.getExternalStorageDirectory()
          .getPath() + File.separator + ".citytoken" + File.separator + "oneCardImg" + File.separator + "upload" + File.separator;

  protected String pendingParams = "";
  protected String pendingTag = "";
  protected String pendingKey = "";
}
