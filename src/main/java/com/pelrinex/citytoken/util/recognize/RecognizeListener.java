/*
 * Every callback is an empty default, so subclasses override only the events they need.
 */
package com.pelrinex.citytoken.util.recognize;

/**
 * 录音回调，在主线程执行；按需覆写
 */
public abstract class RecognizeListener {

	/** 音量（分贝） */
	public void onVolumeChanged(double volume) {
	}

	public void onRecordStart() {
	}

	public void onRecordComplete() {
	}

	public void onRecognizeStart() {
	}

	public void onRecognizeEnd() {
	}
}
