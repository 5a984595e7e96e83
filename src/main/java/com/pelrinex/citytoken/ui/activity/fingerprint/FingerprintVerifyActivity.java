/*
 * Lock screen that makes the logged-in user verify a fingerprint before continuing, showing their
 * avatar from a local file or from the stored head image. Identification starts in every onResume
 * with up to 5 tries and is cancelled in onDestroy. For the action "from_dzzzg", success sets
 * RESULT_OK and giving up only finishes. For other actions, giving up clears the safety flag and
 * the user id and restarts the app at LoginActivity. The back key needs two presses within 2
 * seconds to end the process.
 */
package com.pelrinex.citytoken.ui.activity.fingerprint;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.activity.ActivityTack;
import com.iflytek.android.framework.toast.BaseToast;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import java.io.File;

public class FingerprintVerifyActivity extends BaseCityActivity {

	private FingerprintIdentify fingerprintManager;
	private ImageView fingerprintImage;
	private TextView noticeButton;
	private TextView statusText;
	private ImageView userLogo;
	private Handler handler;
	private AnimationDrawable loadingAnimation;
	// 回调函数
	private BaseFingerprint.ExceptionListener authCallback = new BaseFingerprint.ExceptionListener() {

		// Exceptions reported by the library are only printed and logged; the screen stays as it
		// is.
		@Override
		public void onCatchException(Throwable exception) {
			exception.printStackTrace();
			Logger.log("exception" + exception.toString());
		}
	};
	/**
	 * True from the first back press until the delayed EXIT_CONFIRM_WHAT message arrives 2000 ms
	 * later.
	 */
	private boolean exitPending = false;
	private static final int EXIT_CONFIRM_WHAT = 1;
	/**
	 * Bound to the thread that builds the activity; its only job is to clear exitPending when the
	 * delayed message arrives.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == EXIT_CONFIRM_WHAT) {
				exitPending = false;// reset
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fingerprint_verify);
		fingerprintImage = (ImageView) findViewById(R.id.showImg);
		noticeButton = (TextView) findViewById(R.id.btn_notice);
		statusText = (TextView) findViewById(R.id.status_notice);
		userLogo = (ImageView) findViewById(R.id.user_logo);
		handler = new Handler();

		StringBuilder stringBuilder = new StringBuilder();

		// Builds <external storage>/.citytoken/headImg/<userId>.jpg; for user id "42" that is
		// .../.citytoken/headImg/42.jpg. If that file is missing, app.getImageHead() is used as
		// the image source instead.
		stringBuilder.append(Environment.getExternalStorageDirectory()
				.getPath()).append(File.separator).append(".citytoken")
				.append(File.separator).append("headImg").append(File.separator)
				.append(app.getLoginUserId()).append(".").append("jpg");
		File file = new File(stringBuilder.toString());
		if (file.exists()) {
			ImageStore.displayImage(FingerprintVerifyActivity.this, 40,
					stringBuilder.toString(), null, userLogo);
		} else {
			ImageStore.displayImage(FingerprintVerifyActivity.this, 40, null,
					app.getImageHead(), userLogo);
		}

		fingerprintManager = new FingerprintIdentify(this);
		// The Android L option and the exception listener are set before init() so they apply to
		// that initialisation.
		fingerprintManager.setSupportAndroidL(true);
		// 设置回调
		fingerprintManager.setExceptionListener(authCallback);
		fingerprintManager.init();
		noticeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getAction may be null, so it is tested before equals. Other callers fall into
				// the logout branch.
				if (getIntent().getAction() != null
						&& getIntent().getAction().equals("from_dzzzg")) {
					finish();
				} else {
					// Clearing the safety flag and the user id logs the user out. CLEAR_TASK with
					// NEW_TASK makes LoginActivity the only activity in a fresh task, so back
					// cannot return here.
					app.saveSafetyEnabled("");
					app.updateUserId("");
					Intent i = new Intent(FingerprintVerifyActivity.this,
							LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the background restarts identification.
		startAuth();
	}

	private void startAuth() {
		// 5 is the try limit passed to the library; exhausting it leads to onFailed.
		fingerprintManager.startIdentify(5, new BaseFingerprint.IdentifyListener() {
			@Override
			public void onSucceed() {
				Logger.log("指纹验证成功");
				FingerprintHelper.showSuccess(fingerprintImage);
				statusText.setText("验证通过");
				// The 500 ms delay lets the success animation show before the screen closes.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (getIntent().getAction() != null
								&& getIntent().getAction().equals("from_dzzzg")) {
							setResult(RESULT_OK);
						}
						finish();
					}
				}, 500L);
			}

			@Override
			public void onStartFailedByDeviceLocked() {
				BaseToast.showToastNotRepeat(
						FingerprintVerifyActivity.this,
						"设备已经被暂时锁定！",
						2000);
			}

			@Override
			public void onFailed(boolean permanent) {
				// The same dialog appears whatever the value of permanent. Its confirm button
				// repeats the choice made by the notice button.
				SweetAlertDialog tipDialog = new SweetAlertDialog(
						FingerprintVerifyActivity.this)
				.setConfirmText("确定")
				.setContentText(
						"指纹验证失败次数过多，请使用账号密码登录。");
				tipDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {

						sweetAlertDialog.dismiss();
						if (getIntent().getAction() != null
								&& getIntent().getAction().equals("from_dzzzg")) {
							finish();
						} else {
							app.saveSafetyEnabled("");
							app.updateUserId("");
							Intent i = new Intent(FingerprintVerifyActivity.this,
									LoginActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							finish();
						}
					}
				}).show();

			}

			@Override
			public void onNotMatch(int code) {
				statusText.setVisibility(View.VISIBLE);
				FingerprintHelper.showFailure(fingerprintImage);
				statusText.setText("验证失败");
				// The failure text is hidden again after 1350 ms. resumeIdentify lets the library
				// keep listening for the next touch.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						statusText.setVisibility(View.GONE);
					}
				}, 1350L);
				fingerprintManager.resumeIdentify();
			}
		});
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for back, so the default finish does not happen and
		// handleBackPress decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void handleBackPress() {
		// 如果当前未处于退出程序状态
		if (!exitPending) {
			// Example: a press at 0 ms sets the flag and schedules the reset for 2000 ms. A second
			// press at 1500 ms exits; a press at 2500 ms only shows the toast again.
			exitPending = true; // 设置处于退出程序状态
			BaseToast.showToastNotRepeat(getApplicationContext(),
					"再按一次退出程序", 1000);
			Message msg = new Message();
			msg.what = EXIT_CONFIRM_WHAT;

			// 2000毫秒期间如果用户继续点了退出键,则退出程序
			exitHandler.sendMessageDelayed(msg, 2000L);
		} else {
			// Finishes this screen, closes the activities tracked by ActivityTack, then ends the
			// process with System.exit(0).
			finish();
			ActivityTack.getInstanse().exit();
			System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops identification once the screen is gone, so the sensor is no longer listening.
		fingerprintManager.cancelIdentify();
	}
}
