// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a vertical layout around the
// content given in the layout file. When the user drags the content down beyond its top by at
// least 60dp and lets go, it shows the RefreshHeader and calls the OnRefreshListener; the caller
// ends the refresh with finishRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library's own layout, this stub extends LinearLayout and puts the header above the
 * content. The header stays hidden while the user drags, and the content does not follow the
 * finger.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final int touchSlop;
    private final float threshold;
    private RefreshHeader header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float startY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        View view = header.getView();
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            if (header != null) {
                // The value that onFinish returns is ignored here and the header hides at once,
                // whereas the library waits that long before closing.
                header.onFinish(this, true);
                header.getView().setVisibility(GONE);
            }
        }
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) {
                return child;
            }
        }
        return null;
    }

    private boolean pullStarts(float dy) {
        View content = content();
        return dy > touchSlop && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pulling = pullStarts(ev.getY() - startY);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        float dy = ev.getY() - startY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    pulling = pullStarts(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling && dy / 2 >= threshold) {
                    refreshing = true;
                    if (header != null) {
                        header.getView().setVisibility(VISIBLE);
                        header.onStartAnimator(this, header.getView().getHeight(), (int) threshold);
                    }
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                }
                pulling = false;
                return true;
            default:
                pulling = false;
                return true;
        }
    }
}
