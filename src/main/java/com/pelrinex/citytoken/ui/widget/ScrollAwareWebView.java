/*
 * A web view that reports each scroll change to one optional callback as a horizontal and vertical
 * offset from the last position.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;

import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;

public class ScrollAwareWebView extends BaseWebView {

    public interface OnScrollChangedCallback {

        void onScrolled(int dx,int dy);
    }

    private OnScrollChangedCallback scrollCallback;

    public ScrollAwareWebView(Context context) {
        super(context);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The delta is the new offset minus the old one; scrolling from top 100 to top 140 reports
        // dy 40. With no callback set, only the superclass handles the scroll.
        if (scrollCallback != null)
            scrollCallback.onScrolled(l-oldl,t-oldt);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }


    public void setOnScrollChangedCallback(
            OnScrollChangedCallback onScrollChangedCallback) {
        this.scrollCallback = onScrollChangedCallback;
    }
}
