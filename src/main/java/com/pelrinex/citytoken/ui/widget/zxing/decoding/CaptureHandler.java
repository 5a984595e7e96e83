/*
 * Runs the scan loop on two threads: camera frames go to a background decode thread where zxing
 * reads them, and each outcome returns to this main-thread handler, which hands it to the screen.
 * The screen then calls restartPreviewAndDecode, so frames are requested one at a time. A cycle of
 * AUTO_FOCUS and FOCUSED messages asks for focus again 1.5 s after each finished focus.
 * CameraManager must hold an open camera before construction, and quitSynchronously stops the
 * loop.
 */
package com.pelrinex.citytoken.ui.widget.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureFrontActivity;
import com.pelrinex.citytoken.ui.widget.zxing.camera.CameraManager;

/**
 * 扫码流程：在解码线程里用 zxing 解析相机的预览帧，每帧的结果（失败为 null）交回扫码界面的
 * onDecodeResult；界面再调用 restartPreviewAndDecode 取下一帧。相机支持时每 1.5 秒自动对焦一次。
 */
public final class CaptureHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int AUTO_FOCUS = 4;
	private static final int FOCUSED = 5;
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private interface DecodeCallback {
		void onDecodeResult(Result result);
	}

	private final DecodeCallback callback;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Touched only on the main thread; previewing false means the last frame was decoded, and
	 * focusing true means a focus request is outstanding.
	 */
	private boolean previewing;
	private boolean focusing;
	private boolean quit;

	public CaptureHandler(CaptureActivity activity) {
		this(activity::onDecodeResult);
	}

	public CaptureHandler(CaptureFrontActivity activity) {
		this(activity::onDecodeResult);
	}

	private CaptureHandler(DecodeCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// The reader is used only on this thread, through decode.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		CameraManager.get().startPreview();
		// previewing starts false, so this first call also starts the focus cycle.
		restartPreviewAndDecode();
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// The whole frame is the crop area, and it is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} finally {
			// Resets the reader after every frame, success or not, so no state carries into the
			// next one.
			reader.reset();
		}
		if (result != null) {
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (quit) {
			return;
		}
		switch (msg.what) {
		case AUTO_FOCUS:
			if (previewing) {
				focusing = true;
				CameraManager.get().requestAutoFocus(this, FOCUSED);
			}
			break;
		case FOCUSED:
			focusing = false;
			if (previewing) {
				sendEmptyMessageDelayed(AUTO_FOCUS, AUTO_FOCUS_INTERVAL_MS);
			}
			break;
		case DECODE_SUCCEEDED:
			// A success ends previewing so the next restart begins a fresh focus cycle; a failure
			// keeps it true and the focus cycle keeps running.
			previewing = false;
			callback.onDecodeResult((Result) msg.obj);
			break;
		case DECODE_FAILED:
			callback.onDecodeResult(null);
			break;
		default:
			break;
		}
	}

	/** 取下一帧解码；从识别成功状态回到预览时重新开始自动对焦 */
	public void restartPreviewAndDecode() {
		if (!previewing) {
			previewing = true;
			removeMessages(AUTO_FOCUS);
			if (!focusing) {
				sendEmptyMessage(AUTO_FOCUS);
			}
		}
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
	}

	/** 停止预览并结束解码线程，之后不再回调界面 */
	public void quitSynchronously() {
		quit = true;
		CameraManager.get().stopPreview();
		// Waits at most 500 ms for the decode thread; any result it posts afterwards is dropped
		// because quit is already set.
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
		removeMessages(FOCUSED);
	}
}
