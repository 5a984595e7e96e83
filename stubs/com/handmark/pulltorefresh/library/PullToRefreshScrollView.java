// Stand-in for handmark PullToRefresh's PullToRefreshScrollView (com.handmark.pulltorefresh.library):
// a ScrollView that refreshes when pulled (see PullToRefreshBase); children given in a layout file
// become the ScrollView's content.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }
}
