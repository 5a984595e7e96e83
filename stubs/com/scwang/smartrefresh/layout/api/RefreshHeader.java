// Stand-in for SmartRefreshLayout's RefreshHeader interface (com.scwang.smartrefresh.layout.api):
// the view shown above the content while it refreshes; told when the refresh starts and ends.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    default void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    default int onFinish(RefreshLayout refreshLayout, boolean success) {
        return 0;
    }
}
