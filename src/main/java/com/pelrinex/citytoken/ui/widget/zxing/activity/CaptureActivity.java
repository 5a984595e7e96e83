/*
 * Runs a camera scan screen that keeps the display on, loops a scan-line animation and lets the
 * title bar's first right image toggle the torch. The camera opens once a valid preview surface
 * exists, either directly from onResume or later from surfaceCreated, and hasSurface stops the two
 * paths from opening it twice. openCamera creates a CaptureHandler after the driver opens, and
 * onPause quits that handler and closes the driver. Decodes come back through onDecodeResult: a
 * null result or empty text restarts decoding, and any other text starts ScanResultActivity with
 * it under "result".
 */
package com.pelrinex.citytoken.ui.widget.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.activity.ScanResultActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.zxing.camera.CameraManager;
import com.pelrinex.citytoken.ui.widget.zxing.decoding.CaptureHandler;
import com.pelrinex.citytoken.ui.widget.zxing.decoding.InactivityTimer;

import java.io.IOException;

/**
 * Opens the camera for scanning, animates the scan line and shows the scan
 * result in {@link ScanResultActivity}.
 */
public final class CaptureActivity extends BaseCityActivity implements
		SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";

	private RelativeLayout cropView;
	
	private RelativeLayout container;

	private ImageView scanLine;

	/**
	 * Non-null only after openCamera has opened the driver; onPause uses it as the sign that
	 * teardown is needed, and it is null again after that teardown.
	 */
	private CaptureHandler handler;

	/**
	 * Set once a valid preview surface is known; it stops surfaceCreated from opening the camera a
	 * second time and is cleared when the surface is destroyed or on pause teardown.
	 */
	private boolean hasSurface;

	private InactivityTimer inactivityTimer;

	private TitleBar titleBar;
	private SurfaceView preview = null;
	
	/**
	 * Flips only after setTorch returns without throwing, so a failed torch call leaves the toggle
	 * state unchanged.
	 */
	private boolean torchOff = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture_ver2);
		app.addActivity(this);
		
		preview = (SurfaceView) findViewById(R.id.capture_preview);
		container = (RelativeLayout) findViewById(R.id.capture_container);
		cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		// Moves the scan line down by 0.9 of the parent's height; with a 4500 ms duration, a
		// repeat count of -1 (endless) and RESTART, it jumps back to the top on each pass.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(4500);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setRightImage1ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (torchOff){
					turnOnFlash();
				} else {
					turnOffFlash();
				}
			}
		});
		// Initialised here, before onResume reaches openCamera and CameraManager.get().
		CameraManager.init();
		inactivityTimer = new InactivityTimer(this);

	}

	private void turnOnFlash() {
		try {
			CameraManager.get().setTorch(true);
			torchOff = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void turnOffFlash() {
		try {
			CameraManager.get().setTorch(false);
			torchOff = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupSurface();
	}

	private void setupSurface() {
		if (preview == null) {
			return;
		}

		SurfaceHolder surfaceHolder = preview.getHolder();
		if (!hasSurface && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
			// The surface survived the pause, so surfaceCreated() won't fire again.
			surfaceHolder.addCallback(this);
			hasSurface = true;
		}
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			openCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android versions; it
			// only matters on older devices.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Teardown only runs once openCamera has created a handler. Clearing hasSurface and
		// removing the callback makes the next onResume install the callback again, opening the
		// camera at once if the surface still exists. Any failure here finishes the activity.
		if (handler != null) {
			try {
				handler.quitSynchronously();
				handler = null;
				hasSurface = false;
				if (preview != null) {
					preview.getHolder().removeCallback(this);
				}
				CameraManager.get().closeDriver();

			} catch (Exception e) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Shut down only here, not in onPause, so the timer lives across pause and resume.
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		super.onDestroy();

	}

	/**
	 * 打开相机
	 * 
	 * @param surfaceHolder
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		try {
			// A false return and a RuntimeException show the same toast and finish, while an
			// IOException shows a different one; every failure returns before a handler is
			// created, so onPause then skips teardown.
			if (!CameraManager.get().openDriver(
					surfaceHolder)) {
				Toast.makeText(this, "\u60a8\u7684\u76f8\u673a\u529f\u80fd\u597d\u50cf\u6ca1\u6709\u6253\u5f00\u54e6", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
		} catch (IOException e) {
			Toast.makeText(this, "\u672a\u68c0\u6d4b\u5230\u76f8\u673a", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(this, "\u60a8\u7684\u76f8\u673a\u529f\u80fd\u597d\u50cf\u6ca1\u6709\u6253\u5f00\u54e6", Toast.LENGTH_SHORT).show();
			finish();
			e.printStackTrace();
			return;
		}
		// The null check keeps any existing handler when openCamera runs again.
		if (handler == null) {
			handler = new CaptureHandler(this);
		}
	}

	/**
	 * Returns null until a camera has opened, and again after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * 扫描结果处理
	 * @param resultString
	 */
	private void handleResult(String resultString) {
		// Empty text is treated like a failed decode and restarts decoding instead of opening the
		// result screen.
		if (TextUtils.isEmpty(resultString)) {
			resetDecoder();
		} else {
			Logger.log("fw", "zxing_\u626b\u4e00\u626b\u7ed3\u679c_resultString:" + resultString);
			
			Intent intent = new Intent(this, ScanResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			intent.putExtras(bundle);
			// This activity is not finished here, so coming back from ScanResultActivity runs
			// onResume, which sets the camera up again.
			startActivity(intent);
		}
	}
	
	/**
	 * 重置解码器
	 */
	private void resetDecoder() {
		if (handler != null) {
			try {
				// Errors from restarting are only printed, and the handler is left in place.
				handler.restartPreviewAndDecode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera itself is released in onPause.
		hasSurface = false;
	}


	/**
	 * @description：一次扫码结束返回的结果
	 * @param result
	 */
	public void onDecodeResult(Result result) {
		// Every decode callback, with or without a result, is reported to the inactivity timer
		// first.
		inactivityTimer.onActivity();
		if (result == null) {
			resetDecoder();
		} else {
			handleResult(result.getText());
		}
	}

}
