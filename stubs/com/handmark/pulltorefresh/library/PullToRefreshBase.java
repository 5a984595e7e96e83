// Stand-in for handmark PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a
// vertical layout around a scrolling view (getRefreshableView). When the user drags that view
// beyond its top (pull down) or its bottom (pull up), as far as the Mode allows, and lets go after
// a pull of at least 60dp, it shows its loading row and calls the OnRefreshListener2; the caller
// ends the refresh with onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY; this stub has only these four values, with
     * PULL_FROM_START as the default, as in the library.
     */
    public enum Mode {
        DISABLED(false, false), PULL_FROM_START(true, false), PULL_FROM_END(false, true), BOTH(true, true);

        final boolean start;
        final boolean end;

        Mode(boolean start, boolean end) {
            this.start = start;
            this.end = end;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, START = 1, END = 2;

    final LoadingLayout headerLayout;
    final LoadingLayout footerLayout;
    private final T refreshableView;
    private final int touchSlop;
    private final float threshold;
    private boolean ready;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean scrollingWhileRefreshing;
    private boolean refreshing;
    private float startY;
    private int pulling = NONE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        placeViews(refreshableView);
        ready = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the loading rows above and below the refreshable view. */
    void placeViews(T view) {
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children given in a layout file go into the refreshable view (a ScrollView's content). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (ready && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    /**
     * Only the two-method listener can be set here; the library also takes the one-method
     * OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshing = enabled;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) headerLayout.setLoadingDrawable(drawable);
                if (includeEnd) footerLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) headerLayout.setRefreshingLabel(label);
                if (includeEnd) footerLayout.setRefreshingLabel(label);
            }
        };
    }

    private int pullDirection(float dy) {
        if (dy > touchSlop && mode.start && !refreshableView.canScrollVertically(-1)) {
            return START;
        }
        if (dy < -touchSlop && mode.end && !refreshableView.canScrollVertically(1)) {
            return END;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pulling = pullDirection(ev.getY() - startY);
        }
        return pulling != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        if (mode == Mode.DISABLED) {
            return false;
        }
        float dy = ev.getY() - startY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == NONE) {
                    pulling = pullDirection(dy);
                }
                // The loading row is only made visible; unlike the library, which scrolls the
                // whole layout so the header or footer slides in with the finger, nothing moves
                // here.
                if (pulling != NONE) {
                    (pulling == START ? headerLayout : footerLayout).setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulled = pulling;
                pulling = NONE;
                // The drag is halved, like the library's friction of 2, but compared with a fixed
                // 60dp rather than the loading row's size. For example, a 150dp drag counts as
                // 75dp and starts a refresh, while 100dp counts as 50dp and does not. A cancel
                // never refreshes.
                if (pulled != NONE && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(dy) / 2 >= threshold) {
                    refreshing = true;
                    (pulled == START ? headerLayout : footerLayout).setVisibility(VISIBLE);
                    if (listener != null) {
                        if (pulled == START) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    // The library scrolls back with an animation here; the stub just hides both
                    // rows.
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
