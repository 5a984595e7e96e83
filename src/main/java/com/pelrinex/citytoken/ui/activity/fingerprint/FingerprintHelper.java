/*
 * Static helpers shared by the fingerprint screens. Two play a success or failure frame animation
 * on an ImageView. One probes whether fingerprint identification can be used. One opens
 * FingerprintVerifyActivity, but only for a logged-in user whose device supports fingerprints and
 * who has safety enabled.
 */
package com.pelrinex.citytoken.ui.activity.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

/**
 * 指纹解锁
 */
public class FingerprintHelper {
	private FingerprintIdentify fingerprintManager;

	/**
	 * 显示动画
	 */
	public static void showSuccess(ImageView imageView) {
		// The drawable must be an AnimationDrawable because the background is cast to one.
		// Stopping before starting restarts the animation from its first frame, and clearing the
		// bitmap leaves only the animated background visible.
		imageView.setImageResource(R.drawable.finger_loading_success);
		imageView.setBackgroundResource(R.drawable.finger_loading_success);
		AnimationDrawable loadingAnimation = (AnimationDrawable) imageView
				.getBackground();
		loadingAnimation.stop();
		imageView.setImageBitmap(null);
		loadingAnimation.start();
	}

	public static void showFailure(ImageView imageView) {
		imageView.setImageResource(R.drawable.finger_loading_fail);
		imageView.setBackgroundResource(R.drawable.finger_loading_fail);
		AnimationDrawable loadingAnimation = (AnimationDrawable) imageView
				.getBackground();
		loadingAnimation.stop();
		imageView.setImageBitmap(null);
		loadingAnimation.start();
	}

	/**
	 * 判断指纹识别是否可用，不可用则返回False
	 */
	public static boolean isFingerprintAvailable(Context context) {
		// Each call builds and initialises a fresh FingerprintIdentify just to read its enabled
		// state.
		FingerprintIdentify fm = new FingerprintIdentify(context);
		fm.init();
		// 验证指纹不可用返回失败
		return fm.isFingerprintEnable();
	}

	public static void launchVerifyIfNeeded(Context context,
			CityTokenApplication app, Activity currentActivity) {
		// 没有登录或者没有指纹时
		if (app.getLoginUserId().equals("") || !isFingerprintAvailable(context)) {
			return;
		}
		if (!app.isSafetyEnabled()) {
			return;
		}
		Intent i = new Intent(currentActivity,
				FingerprintVerifyActivity.class);

		// Every activity except the one whose package-relative class name is
		// "ui.activity.HomeActivity" is registered with the application before the verify screen
		// starts.
		if (!"ui.activity.HomeActivity"
				.equals(currentActivity.getLocalClassName())) {

			app.addActivity(currentActivity);
		}
		context.startActivity(i);
	}
}
