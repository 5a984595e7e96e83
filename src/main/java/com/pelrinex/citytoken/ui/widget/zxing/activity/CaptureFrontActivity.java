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
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.zxing.camera.CameraManager;
import com.pelrinex.citytoken.ui.widget.zxing.decoding.CaptureHandler;
import com.pelrinex.citytoken.ui.widget.zxing.decoding.InactivityTimer;

import java.io.IOException;

/**
 * Opens the camera for scanning, lets the user switch between cameras and
 * returns the scan result together with the camera type to the caller.
 */
public final class CaptureFrontActivity extends BaseCityActivity implements
		SurfaceHolder.Callback {

	private static final String TAG = "CaptureFrontActivity";

	private RelativeLayout cropView;

	private RelativeLayout container;

	private ImageView scanLine;

	private CaptureHandler handler;

	private boolean hasSurface;

	private InactivityTimer inactivityTimer;

	private TitleBar titleBar;
	private SurfaceView preview = null;

	private boolean torchOff = true;

	/**
	 * 0 opens the back camera through openBackDriver, and any other value opens the front one. The
	 * value comes from the launching intent and is returned with the scan result.
	 */
	public int cameraType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture_ver2_front_back);
		app.addActivity(this);
		
		preview = (SurfaceView) findViewById(R.id.capture_preview);
		container = (RelativeLayout) findViewById(R.id.capture_container);
		cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);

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
		// In this screen Image2 toggles the torch and Image1 switches cameras, which is the
		// reverse of the Image1 torch button in CaptureActivity.
		titleBar.setRightImage2ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (torchOff) {
					turnOnFlash();
				} else {
					turnOffFlash();
				}
			}
		});
		titleBar.setRightImage1ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (preview == null) {
					return;
				}

				SurfaceHolder surfaceHolder = preview.getHolder();
				if (hasSurface) {
					// The surface exists, so switch to the other camera right
					// away.

					if (cameraType == 1) {
						cameraType = 0;
						restartCamera(surfaceHolder);
					} else if (cameraType == 0) {
						cameraType = 1;
						restartCamera(surfaceHolder);
					} else {
						cameraType = 1;
						restartCamera(surfaceHolder);
					}

				} else {
					// Install the callback and wait for surfaceCreated() to
					// init the
					// camera.
					surfaceHolder.addCallback(CaptureFrontActivity.this);
					// Without a surface the tap does not change cameraType. The camera opens later
					// from surfaceCreated using the current value.
					surfaceHolder
							.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
			}
		});
		CameraManager.init();

		inactivityTimer = new InactivityTimer(this);
		// This is read before onResume, so the first openCamera already uses the requested camera.
		// The default of 1 selects the front camera.
		cameraType = getIntent().getIntExtra("cameraType", 1);
	}

	/**
	 * torchOff changes only when setTorch does not throw, so after a failure the next tap retries
	 * the same direction.
	 */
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

	@SuppressWarnings("deprecation")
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
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Teardown only runs once a camera has opened and a handler exists. Resetting hasSurface
		// and removing the callback makes the next onResume install the callback again, opening
		// the camera at once if the surface still exists. Any failure here finishes the activity.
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
			// 0 selects the back camera, and every other value selects the front camera.
			if (cameraType == 0) {
				if (!CameraManager.get()
						.openBackDriver(surfaceHolder)) {
					Toast.makeText(this, "\u60a8\u7684\u76f8\u673a\u529f\u80fd\u597d\u50cf\u6ca1\u6709\u6253\u5f00\u54e6", Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}
			} else {
				if (!CameraManager.get().openFrontDriver(
						surfaceHolder)) {
					Toast.makeText(this, "\u60a8\u7684\u76f8\u673a\u529f\u80fd\u597d\u50cf\u6ca1\u6709\u6253\u5f00\u54e6", Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}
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
		// The handler is created only after a camera opened successfully. An existing handler is
		// kept, so resuming does not create a second one.
		if (handler == null) {
			handler = new CaptureHandler(this);
		}
	}

	/**
	 * Releases the current camera and opens the one selected by cameraType.
	 */
	private void restartCamera(SurfaceHolder surfaceHolder) {
		try {
			// The current camera is released before the other one opens, and handler is cleared so
			// that a new CaptureHandler binds to the newly opened camera. If opening fails,
			// handler stays null and the activity finishes.
			if (handler != null) {
				handler.quitSynchronously();
			}
			CameraManager.get().releaseDriver();
			handler = null;
			if (cameraType == 0) {
				if (!CameraManager.get()
						.openBackDriver(surfaceHolder)) {
					Toast.makeText(this, "\u60a8\u7684\u76f8\u673a\u529f\u80fd\u597d\u50cf\u6ca1\u6709\u6253\u5f00\u54e6", Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}
			} else {
				if (!CameraManager.get()
						.openFrontDriver(surfaceHolder)) {
					Toast.makeText(this, "\u60a8\u7684\u76f8\u673a\u529f\u80fd\u597d\u50cf\u6ca1\u6709\u6253\u5f00\u54e6", Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}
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
		if (handler == null) {
			handler = new CaptureHandler(this);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 扫描结果处理
	 * 
	 * @param resultString
	 */
	private void handleResult(String resultString) {
		// An empty result keeps the scanner running rather than returning an empty value to the
		// caller.
		if (TextUtils.isEmpty(resultString)) {
			resetDecoder();
		} else {
			Logger.log("fw", "zxing_\u626b\u4e00\u626b\u7ed3\u679c_resultString:" + resultString);

			// The text and the camera type in use go back to the caller, so it can reopen the same
			// camera. This screen then closes instead of launching a result screen.
			Intent intent = new Intent();
			intent.putExtra("scanResult", resultString);
			intent.putExtra("cameraType", cameraType);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 重置解码器
	 */
	private void resetDecoder() {
		if (handler != null) {
			try {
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
		// This guard stops a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * @description：一次扫码结束返回的结果
	 * @param result
	 */
	public void onDecodeResult(Result result) {
		// Every decode callback restarts the inactivity timer, and a null result resumes scanning.
		inactivityTimer.onActivity();
		if (result == null) {
			resetDecoder();
		} else {
			handleResult(result.getText());
		}
	}

}
