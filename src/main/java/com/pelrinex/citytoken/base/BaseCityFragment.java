/*
 * Base fragment that mirrors BaseCityActivity for fragments. onCreate builds the shared helpers
 * against the host activity, and onResume and onPause report a page start and end to analytics.
 * otherHandler shows a guide popup for the mine and home fragments when it receives NEWFUNC_GUIDE;
 * it relies on currentFragmentName, set in onResume, and packageUtil, set in onCreate, so the
 * message must arrive after both.
 */
package com.pelrinex.citytoken.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.widget.AdPopWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.SearchHistoryStore;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.iflytek.android.framework.base.BaseFragment;

public class BaseCityFragment extends BaseFragment {
    protected CityTokenApplication app = CityTokenApplication.getInstance();
    protected ImageStore imageUtil;
    protected CommonUtils commUtils;
    protected SearchHistoryStore preUtil;
    protected Gson gson = new Gson();
    protected DeviceUtil packageUtil;
    protected com.nostra13.universalimageloader.core.ImageLoader mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    protected LoadingDialog smartXYProgressDialog;
    protected AdPopWindow adPop;
    protected String currentFragmentName;
    protected Handler mHandler;
    protected static final int NEWFUNC_GUIDE = 168;
    /**
     * Shows the default head image while loading, on failure and for an empty URI; caches in
     * memory only.
     */
    protected com.nostra13.universalimageloader.core.DisplayImageOptions mOption = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.me_unhead).showImageOnFail(R.mipmap.me_unhead).showImageForEmptyUri(R.mipmap.me_unhead).cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * Bound to the main looper when the fragment is constructed.
     */
    @SuppressLint("HandlerLeak")
    protected Handler otherHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case NEWFUNC_GUIDE:
                    Logger.log("fw", "currentFragmentName==>" + currentFragmentName);
                    // The popup is built once per fragment and reused; fragments other than the
                    // two named ones get none, and the message is dropped.
                    if (adPop == null) {
                        if ("MineFragment".equals(currentFragmentName)) {
                            adPop = new AdPopWindow(getActivity(), R.mipmap.mine_ydpic);
                        } else if ("HomepageFragment".equals(currentFragmentName)) {
                            adPop = new AdPopWindow(getActivity(), R.mipmap.home_ydpic);
                        }
                    }
                    if (adPop == null)
                        return;
                    if (adPop.isShowing())
                        return;
                    Logger.log("fw", "classstr=" + currentFragmentName);
                    View bindView = null;
                    if ("MineFragment".equals(currentFragmentName)) {
                        bindView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null);
                    } else if ("HomepageFragment".equals(currentFragmentName)) {
                        bindView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
                    }

                    // Shown only when the version name contains 2.7.13, which also matches a
                    // version such as 2.7.130; other versions build the popup but never show it.
                    String versionName = packageUtil.getVersionName();
                    String targetVersion = "2.7.13";
                    if (versionName.contains(targetVersion)) {

                        // Centered on screen with no offset, anchored to the freshly inflated
                        // layout.
                        adPop.showAtLocation(bindView, Gravity.CENTER, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity supplies the context for every
        // helper built here.
        preUtil = new SearchHistoryStore(getActivity(), "citytoken");
        imageUtil = new ImageStore(getActivity());
        commUtils = new CommonUtils(getActivity());
        packageUtil = new DeviceUtil(getActivity());
        smartXYProgressDialog = new LoadingDialog(getActivity(), "信息加载中...", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every subclass reports under the same page name, MainScreen; onPause ends it.
        com.umeng.analytics.MobclickAgent.onPageStart("MainScreen");
        currentFragmentName = this.getClass().getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adPop != null) {
            // Dismisses a still-showing popup so its window does not outlive the fragment.
            if (adPop.isShowing()) {
                adPop.dismiss();
            }
        }
    }
}
