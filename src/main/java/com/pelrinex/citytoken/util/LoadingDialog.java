/*
 * Wraps a non-cancelable Dialog that shows a text and a spinning image. showMessage displays it
 * and starts the rotation, and hideDialog closes it and stops the rotation.
 */
package com.pelrinex.citytoken.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

public class LoadingDialog {
    private Animation rotateAnimation;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private Dialog dialog;

    public LoadingDialog(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View loadingView = mInflater.inflate(R.layout.activity_tip_window, null);
        // 创建自定义样式dialog
        dialog = new Dialog(context, R.style.MyDialog);
        // 点击返回键Dialog不消失
        dialog.setCancelable(false);
        dialog.setContentView(loadingView);
        loadingLayout = (RelativeLayout) loadingView.findViewById(R.id.loginingRelativeLayout);
        loadingImage = (ImageView) loadingView.findViewById(R.id.loginingImage);
        loadingText = (TextView) loadingView.findViewById(R.id.loginingtext);
        // 加载旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(context,
                R.anim.logininganimation);
        // Overrides any interpolator set in the animation resource so the spin runs at a constant
        // speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void showMessage(String message) {
        // Can be called again while showing to change the text and restart the rotation.
        dialog.show();
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText(message);
        if (rotateAnimation != null) {
            loadingImage.startAnimation(rotateAnimation);
        }
    }

    public void hideDialog() {
        // Does nothing when the dialog is not showing, so it may be called more than once.
        if (dialog.isShowing()) {
            dialog.dismiss();
            loadingLayout.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }
}
