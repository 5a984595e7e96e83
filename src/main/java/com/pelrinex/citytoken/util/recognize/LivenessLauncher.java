package com.pelrinex.citytoken.util.recognize;

import android.app.Activity;
import android.content.Intent;

/**
 * 调起活体检测页（由活体检测 SDK 提供，按 action 调起）。
 * 检测结果在 onActivityResult 的 "result" 中，为 JSON：result 为空表示通过，imgs 为照片 Base64。
 */
public class LivenessLauncher {
	public static final String ACTION_LIVENESS = "com.pelrinex.citytoken.action.LIVENESS";

	public static void startForResult(Activity activity, String type, int requestCode) {
		Intent intent = new Intent(ACTION_LIVENESS);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, requestCode);
	}
}
