/*
 * Shows a notice page inside the base class's web view and lets the user share it. On create,
 * intent extras supply the link, the description, the image and the third-party flags. When
 * isNeedInterface is "1", an M0821 request for an access token goes out first, and handleMessage
 * loads the page with the returned token; otherwise loadPage runs at once without one. The refresh
 * button repeats the same choice. The share button opens a share board whose listener either hands
 * plain text to the system chooser or builds a web share for the chosen platform, and
 * onActivityResult forwards results to the share SDK.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseAbsVer3;
import com.pelrinex.citytoken.base.ValueHolder;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能描述：公告详情
 */
public class NewsDetailActivity extends BaseAbsVer3 implements Handler.Callback,View.OnClickListener {

    public final static int ZERO_STATE = 0;
    public final static int ONE_STATE = 1;

    /**
     * 加载布局
     */
    @ViewInject(id = R.id.ll_jiazai)
    protected LinearLayout loadingLayout;

    /**
     * 加载失败提示文字
     */
    @ViewInject(id = R.id.result_title_tv)
    protected TextView resultTitleView;

    @ViewInject(id = R.id.refresh, listenerName = "onClick", methodName = "onClick")
    protected Button refreshButton;

    @ViewInject(id = R.id.progressDialog)
    protected LinearLayout progressDialogLayout;

    @ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
    protected TextView backView;
    @ViewInject(id = R.id.web_view)
    private LinearLayout webContainer;

    @ViewInject(id = R.id.right_function_image_1)
    private ImageView rightImageView1;

    @ViewInject(id = R.id.pinglun_ll)
    private LinearLayout commentLayout;
    /**
     * Link taken from the "linkUrl" extra. Page loading, sharing and the close-on-event check all
     * start from it, so loadPage and onEvent need it to be non-null once initViews has run.
     */
    private String linkUrl;

    private UMShareListener shareListener;
    private ShareAction shareAction;
    private String shareName = "";
    private String emptyText = "";
    private String imageUrl;
    /**
     * "1" means an access token is fetched for thirdAppId before the page loads; any other value,
     * null included, loads the page without a token.
     */
    private String needInterface;
    private String thirdAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        app.addActivity(this);
        initViews();

        //判断是否需要调用第三方应用
        if ("1".equals(needInterface)) {
            requestThirdApp(thirdAppId);
        } else {
            loadPage("0", "");
        }
        // The web view is put into the container after loading has started; onDestroy takes it out
        // again before destroying it.
        webContainer.addView(webView);
    }

    private void initViews() {
        // getExtras() must return a bundle here: an intent started without extras fails on this
        // line.
        linkUrl = getIntent().getExtras().getString("linkUrl");
        //描述信息 默认为空
        shareDesc = StringUtils.isBlank(getIntent().getExtras().getString("desc")) ? "" : getIntent().getExtras().getString("desc");
        //分享图片
        imageUrl = StringUtils.isBlank(getIntent().getExtras().getString("image")) ? shareImageUrl : getIntent().getExtras().getString("image");
        //  默认为0，不调用第三方应用， 1， 调用第三方应用并拿到对应的accessToken
        needInterface = getIntent().getExtras().getString("isNeedInterface");
        //调用应用的id
        thirdAppId = getIntent().getExtras().getString("thirdAppId");
        commentLayout.setVisibility(View.GONE);
        rightImageView1.setVisibility(View.GONE);

        title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setLeftImage1Visibility(View.GONE);
        if(!StringUtils.isBlank(mTitle)){
            title_bar.setTitle(mTitle);
        }

        title_bar.setRightImage1ClickListener(this);
        title_bar.setRightImage2ClickListener(this);
        // A "kuaixundetail" action forces the fixed flash-news title; any other action applies
        // mTitle, even when it is blank, over the title set just above.
        if (getIntent().getAction() != null && getIntent().getAction().equals("kuaixundetail")) {
            title_bar.setTitle("快讯详情");
        } else {
            title_bar.setTitle(mTitle);
        }
        resultTitleView.setText("网页加载失败,请刷新页面重试！");

        //浏览器初始化

        setBrowserCoreListener(title_bar, webContainer, loadingLayout, progressDialogLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the page's toRefresh() script on every resume, including the first one right after
        // onCreate.
        webView.loadJavaScript("toRefresh()");
    }

    /**
     * Builds the final URL from linkUrl, adding the token (when needToken is "1") and isApp=1 as
     * query parameters, and choosing '?' or '&' by whether a query string already exists.
     */
    private void loadPage(String needToken, String accessToken) {
        String url = linkUrl;
        String addMark = "?";
        if (url.contains("?")) {
            addMark = "&";
        }
        if ("1".equals(needToken)) {
            url += addMark + "accessToken=" + accessToken;
        }
        // Checked again because appending the token with '?' has just started a query string. For
        // example, a link without '?', needToken "1" and token "abc" gives link +
        // "?accessToken=abc&isApp=1"; with needToken "0" it gives link + "?isApp=1".
        if (url.contains("?")) {
            addMark = "&";
        }
        url += addMark + "isApp=1";
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                backEvent();
                break;
            case R.id.refresh:
                // Same branching as onCreate, so a retry fetches a fresh token whenever the page
                // needs one.
                if ("1".equals(needInterface)) {
                    requestThirdApp(thirdAppId);
                } else {
                    loadPage("0", "");
                }
                break;
            case R.id.right_function_image_2:
                CommonUtils.hideKeyboard(this);
                // A blank linkUrl makes the share button do nothing apart from hiding the
                // keyboard.
                if (!StringUtils.isBlank(linkUrl)) {
                    if (!shareName.equals("")) {
                        try {
                            shareUrl = linkUrl + "&name=" + URLEncoder.encode(shareName, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        shareUrl = linkUrl;
                    }
                    // The address shared is whatever the web view shows at this moment, so a page
                    // reached by in-page navigation is shared as it currently stands.
                    shareUrl = webView.getUrl();
                    // A non-blank activity title replaces shareTitle; otherwise shareTitle keeps
                    // the value it already had.
                    if(!StringUtils.isBlank(mTitle)){
                        shareTitle=mTitle;
                    }
                    Logger.debug("fw", "shareTitle==>" + shareTitle + "-shareImageUrl===>" + shareImageUrl + "-shareDesc===>" + shareDesc);
                    // A new callback and share action are built each time the board is opened.
                    shareListener = new ShareCallback(this);
                    shareAction=new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ,SHARE_MEDIA.SMS, SHARE_MEDIA.MORE).setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform shareBoardConfig, SHARE_MEDIA share_media) {
                            Logger.log("news detail=" + share_media);
                            // MORE bypasses the share SDK: the title and URL are joined with no
                            // separator and sent as plain text through the system chooser.
                            if ( share_media == SHARE_MEDIA.MORE) {
                                Intent share_intent = new Intent(Intent.ACTION_SEND);
                                String shareContent = shareTitle + shareUrl;
                                share_intent.setType("text/plain");
                                share_intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                                startActivity(Intent.createChooser(share_intent, "分享"));
                            } else {
                                // Every other platform gets a web card with title and description,
                                // plus a thumbnail loaded from shareImageUrl only when that URL is
                                // not blank.
                                com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(shareUrl);
                                web.setTitle(shareTitle);
                                web.setDescription(shareDesc);
                                if (StringUtils.isNotBlank(shareImageUrl)) {
                                    web.setThumb(new com.umeng.socialize.media.UMImage(NewsDetailActivity.this, shareImageUrl));
                                }
                                new ShareAction(NewsDetailActivity.this).withMedia(web).setPlatform(share_media).setCallback(shareListener).share();
                            }
                        }
                    });
                    // The board is shown without its title row or cancel button.
                    com.umeng.socialize.shareboard.ShareBoardConfig config = new com.umeng.socialize.shareboard.ShareBoardConfig();
                    config.setTitleVisibility(false);
                    config.setCancelButtonVisibility(false);
                    shareAction.open(config);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the share SDK, which uses them to complete shares that return
        // from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //获取accessToken
    private void requestThirdApp(String thirdAppId) {
        // Sends request M0821 with the app id and the logged-in user id. The reply comes back on
        // mHandler as message 35, which handleMessage picks up.
        Map<String, String> bizMap = new HashMap<String, String>();
        bizMap.put("thirdAppId", thirdAppId);
        bizMap.put("userId",app.getLoginUserId());
        List<Map<String, String>> bodyData = CommonUtils.toSingleEntryMaps(bizMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0821", new Gson().toJson(bodyData));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", params, mHandler, 35, AppConstants.MODE_ONE, false, "").send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only message 35 is handled here, after the base class has seen the message.
        if (msg.what == 35) {
            ApiResult apiResult = (ApiResult) msg.obj;
            // On "0000", the result data is used as the access token; because this request is only
            // sent when needInterface is "1", loadPage appends it. For any other result code, no
            // page is loaded.
            if ("0000".equals(apiResult.getResultCode())) {
                String resultData = apiResult.getResultData();
                loadPage(needInterface, resultData);
            }
        }
        return false;
    }

    //收到事件时，若当前为指定页面则关闭该活动
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ValueHolder event) {
        // Every ValueHolder event is delivered here on the main thread, but the screen closes only
        // when linkUrl contains the fixed portal path.
        if(linkUrl.contains("http://l.portal.example/thing/")){
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the web view from the container and clears its children before destroying it;
        // the null checks skip this when the views were never set up.
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }


    /**
     * Share result listener holding the activity only through a weak reference, so an outstanding
     * share does not keep a finished activity reachable; onCancel and onStart do nothing.
     */
    class ShareCallback implements UMShareListener {
        private WeakReference<NewsDetailActivity> activityRef;

        private ShareCallback(NewsDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media != SHARE_MEDIA.MORE
                    && share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL
                    && share_media != SHARE_MEDIA.FLICKR
                    && share_media != SHARE_MEDIA.FOURSQUARE
                    && share_media != SHARE_MEDIA.TUMBLR
                    && share_media != SHARE_MEDIA.POCKET
                    && share_media != SHARE_MEDIA.PINTEREST
                    && share_media != SHARE_MEDIA.INSTAGRAM
                    && share_media != SHARE_MEDIA.GOOGLEPLUS
                    && share_media != SHARE_MEDIA.YNOTE) {
                SHARE_MEDIA excluded = SHARE_MEDIA.EVERNOTE;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (share_media != SHARE_MEDIA.MORE
                    && share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL
                    && share_media != SHARE_MEDIA.FLICKR
                    && share_media != SHARE_MEDIA.FOURSQUARE
                    && share_media != SHARE_MEDIA.TUMBLR
                    && share_media != SHARE_MEDIA.POCKET
                    && share_media != SHARE_MEDIA.PINTEREST
                    && share_media != SHARE_MEDIA.INSTAGRAM
                    && share_media != SHARE_MEDIA.GOOGLEPLUS
                    && share_media != SHARE_MEDIA.YNOTE) {
                SHARE_MEDIA excluded = SHARE_MEDIA.EVERNOTE;
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    }

}
