/*
 * Offers to switch on fingerprint verification, which happens when the user verifies a fingerprint
 * here. The intent action, kept in fromAction, picks the outcome. For "from_settings", success
 * returns RESULT_OK to the caller; for any other action, success saves the safety flag "1".
 * Declining by the notice button, the back text, the back key or the failure dialog saves "0" only
 * for "from_home". Identification starts in every onResume with 5 tries and is cancelled in
 * onDestroy.
 */
package com.pelrinex.citytoken.ui.activity.fingerprint;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.toast.BaseToast;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import java.io.File;

public class FirstFingerprintVerifyActivity extends BaseCityActivity {

	private TextView statusText;
	private ImageView userLogo;
	private Handler handler;
	private TextView noticeText;
	private AnimationDrawable loadingAnimation;
	private FingerprintIdentify fingerprintManager;
	private ImageView fingerprintImage;
	private TextView openButton;
	private TextView hintText;
	private TitleBar titleBar;
	private TextView backText;
	/**
	 * Replaced in onCreate by the intent action, which every later branch compares against.
	 */
	private String fromAction = "";

	// 回调函数
	private BaseFingerprint.ExceptionListener authCallback = new BaseFingerprint.ExceptionListener() {

		// Library exceptions are only printed and logged.
		@Override
		public void onCatchException(Throwable exception) {
			exception.printStackTrace();
			Logger.log("exception" + exception.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_fingerprint_verify);
		fingerprintImage = (ImageView) findViewById(R.id.showImg);
		openButton = (TextView) findViewById(R.id.btn_notice);
		statusText = (TextView) findViewById(R.id.status_notice);
		hintText = (TextView) findViewById(R.id.btn_notice2);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		userLogo = (ImageView) findViewById(R.id.user_logo);
		backText = (TextView) findViewById(R.id.back_tv);
		titleBar.setLeftImage1Visibility(View.VISIBLE);
		titleBar.setTitle("开启指纹验证");

		fromAction = getIntent().getAction();
		StringBuilder stringBuilder = new StringBuilder();
		// Same avatar path as the lock screen: <external storage>/.citytoken/headImg/<userId>.jpg,
		// falling back to app.getImageHead().
		stringBuilder.append(Environment.getExternalStorageDirectory()
				.getPath()).append(File.separator).append(".citytoken")
				.append(File.separator).append("headImg").append(File.separator)
				.append(app.getLoginUserId()).append(".").append("jpg");
		File file = new File(stringBuilder.toString());
		if (file.exists()) {
			ImageStore.displayImage(FirstFingerprintVerifyActivity.this, 40,
					stringBuilder.toString(), null, userLogo);
		} else {

			ImageStore.displayImage(FirstFingerprintVerifyActivity.this, 40,
					null, app.getImageHead(), userLogo);
		}

		handler = new Handler();
		fingerprintManager = new FingerprintIdentify(this);
		// Options and the exception listener are set before init() so they take effect.
		fingerprintManager.setSupportAndroidL(true);
		// 设置回调
		fingerprintManager.setExceptionListener(authCallback);
		fingerprintManager.init();
		// The shared layout is relabelled here: btn_notice becomes the decline button, and
		// btn_notice2 becomes a visible hint.
		noticeText.setText("现已支持指纹验证登录\n请验证您的指纹，以开启此功能");
		openButton.setText("暂不开启");
		hintText.setVisibility(View.VISIBLE);
		hintText.setText("后续可在以下位置开启此功能\n 我的-设置-账号与安全");
		openButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining from "from_home" records "0"; for any other action the stored flag is
				// left unchanged and the screen just closes.
				if (fromAction.equals("from_home")) {
					app.saveSafetyEnabled("0");
				}
				finish();
			}
		});

		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromAction.equals("from_home")) {
					app.saveSafetyEnabled("0");
				}
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		startAuth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fingerprintManager.cancelIdentify();
	}

	@Override
	public void onBackPressed() {
		// The screen is finished first, then the "0" flag is saved for "from_home".
		super.onBackPressed();
		if (fromAction.equals("from_home")) {
			app.saveSafetyEnabled("0");
		}
	}

	private void startAuth() {
		// 5 is the try limit given to the library; running out of tries leads to onFailed.
		fingerprintManager.startIdentify(5, new BaseFingerprint.IdentifyListener() {
			@Override
			public void onSucceed() {
				Logger.log("指纹验证成功");
				FingerprintHelper.showSuccess(fingerprintImage);
				statusText.setText("验证通过");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// For "from_settings", only RESULT_OK is returned and no flag is written
						// here. For "from_home" or any other action, "1" is saved before
						// finishing.
						if (fromAction.equals("from_settings")) {
							setResult(RESULT_OK);
							finish();
						} else {
							app.saveSafetyEnabled("1");
							finish();
						}
					}
				}, 500L);
			}

			@Override
			public void onStartFailedByDeviceLocked() {
				BaseToast.showToastNotRepeat(
						FirstFingerprintVerifyActivity.this,
						"设备已经被暂时锁定！",
						2000);
			}

			@Override
			public void onFailed(boolean permanent) {
				// Confirming this dialog saves "0" for "from_home", then finishes.
				SweetAlertDialog tipDialog = new SweetAlertDialog(
						FirstFingerprintVerifyActivity.this)
				.setConfirmText("确定")
				.setContentText("指纹验证失败次数过多！");
				tipDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {

						sweetAlertDialog.dismiss();
						if (fromAction.equals("from_home")) {
							app.saveSafetyEnabled("0");
						}
						finish();
					}
				}).show();
			}

			@Override
			public void onNotMatch(int code) {
				statusText.setVisibility(View.VISIBLE);
				FingerprintHelper.showFailure(fingerprintImage);
				statusText.setText("验证失败");
				// The failure text is hidden after 1350 ms, while resumeIdentify keeps listening
				// for another touch.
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
}
