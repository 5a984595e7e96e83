// Stand-in for handmark PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library): the
// look of the row shown while the user pulls and while the list refreshes.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLoadingDrawable(Drawable drawable);

    void setRefreshingLabel(CharSequence label);
}
