// Part of the handmark PullToRefresh stand-in (com.handmark.pulltorefresh.library): the row with
// an image and a label shown at the pulled end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ImageView image;
    private final TextView label;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        label = new TextView(context);
        addView(image);
        addView(label);
        setVisibility(GONE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
        image.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        label.setText(text);
    }
}
