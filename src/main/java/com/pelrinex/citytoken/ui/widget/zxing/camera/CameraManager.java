/*
 * Holds one process-wide camera through a lazily created singleton. open picks the first camera
 * with the requested facing and attaches it to the surface. startPreview and stopPreview track a
 * previewing flag, and the frame and autofocus requests deliver their results to a caller's
 * Handler. Frame and focus requests do nothing unless a camera is open and previewing, and get
 * returns null until init has run.
 */
package com.pelrinex.citytoken.ui.widget.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机（android.hardware.Camera）：打开前/后置相机、预览、取单帧、自动对焦和闪光灯。
 * 先 init() 再 get()。
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;

	private CameraManager() {
	}

	public static void init() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** 打开后置相机 */
	public boolean openDriver(SurfaceHolder holder) throws IOException {
		return openBackDriver(holder);
	}

	public boolean openBackDriver(SurfaceHolder holder) throws IOException {
		return open(Camera.CameraInfo.CAMERA_FACING_BACK, holder);
	}

	public boolean openFrontDriver(SurfaceHolder holder) throws IOException {
		return open(Camera.CameraInfo.CAMERA_FACING_FRONT, holder);
	}

	/** 没有该朝向的相机或打不开时返回 false；已打开时直接返回 true */
	private boolean open(int facing, SurfaceHolder holder) throws IOException {
		// An open camera is returned as is, so the facing and holder of a later call are ignored
		// until releaseDriver.
		if (camera != null) {
			return true;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				// Camera.open throws a RuntimeException when the camera is in use or unavailable.
				camera = Camera.open(id);
				break;
			}
		}
		if (camera == null) {
			return false;
		}
		camera.setPreviewDisplay(holder);
		// Rotates the shown preview by 90 degrees for portrait display; the frame bytes passed to
		// callbacks are not rotated.
		camera.setDisplayOrientation(90);
		return true;
	}

	public void releaseDriver() {
		if (camera != null) {
			// Preview stops before release, and the field is cleared so open can run again.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void closeDriver() {
		releaseDriver();
	}

	public void setTorch(boolean on) {
		// Requires an open camera, since camera is null otherwise.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot frame callback so no frame is delivered after preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** 下一帧预览数据以 Message(what, 宽, 高, byte[] NV21) 发给 handler */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					// Width and height come from the current preview size, which the receiver
					// needs to read the raw bytes.
					Camera.Size size = cam.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/** 相机支持自动对焦时对焦一次，完成后给 handler 发 what */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing && camera.getParameters().getSupportedFocusModes()
				.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					handler.sendEmptyMessage(what);
				}
			});
		}
	}
}
