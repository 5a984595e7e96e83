/*
 * Shows a public transport lookup web page inside the fragment: type picks the bus page for
 * TYPE_BUS or the bike page for TYPE_BIKE. onCreateView builds a BaseWebView, adds it to the
 * container and loads the page, and a loading dialog is shown from page start to page finish.
 * onDestroyView dismisses the dialog and removes and destroys the web view, so a new one is built
 * each time the view is created.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

/**
 * 公共出行（公交、自行车）网页查询
 */
@SuppressLint("ValidFragment")
public class PublicTravelFragment extends BaseCityFragment implements Handler.Callback {
    public static final int TYPE_BUS = 0;
    public static final int TYPE_BIKE = 1;

    /**
     * Given only through the constructor; no value other than the two constants loads a page.
     */
    private int type;
    private Handler handler;
    private BaseWebView webView;
    public LoadingDialog loadingDialog;
    /**
     * Also assigned by findViewById in onCreateView before the web view is added to it.
     */
    @ViewInject(id = R.id.public_travel_webcontainer)
    private LinearLayout webContainer;

    public PublicTravelFragment(int type) {
        this.type = type;
        handler = new Handler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_publictravel, null);
        loadingDialog = new LoadingDialog(getActivity(), "加载中");
        webView = new BaseWebView(getActivity());   //load webView
        initWebView(webView);
        // Stops the web view from offering to save form passwords, hides the on-screen zoom
        // buttons and loads every page from the network instead of the cache.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webContainer = (LinearLayout) v.findViewById(R.id.public_travel_webcontainer);
        webContainer.addView(webView);
        // Only page start and page finish act; the other callbacks do nothing or return false.
        webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                return false;
            }

            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String contentType, long contentLength) {
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check keeps a second onPageStarted, as a redirect can cause, from showing
                // the dialog again before the first finish.
                if (!loadingDialog.isDialogShowing()) { // 当前没有显示时
                    loadingDialog.showDialog();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingDialog.isDialogShowing()) { // 当前显示时
                    loadingDialog.dismissDialog();
                }
            }
        });
        // A type other than 0 or 1 leaves the web view blank.
        if (type == TYPE_BUS) {
            webView.loadUrl("http://www.citytravel.example/appweb/bus/toBusOne");
        } else if (type == TYPE_BIKE) {
            webView.loadUrl("http://www.citytravel.example/appweb/bikesitesearch/toBike");
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view it was shown over.
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
        if (webView != null) {
            // Removed from its parent before destroy, and set to null so a second pass skips this
            // block.
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean handleMessage(Message msg) {
        ApiResult ret = (ApiResult) msg.obj;
        return false;
    }


    private void initWebView(BaseWebView webView) {
    }
}
