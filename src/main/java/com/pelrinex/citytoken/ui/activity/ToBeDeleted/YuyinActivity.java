/*
 * Shows a bundled help page in a web view with JavaScript turned on, and handles the results of
 * two activities it may have started. When a result comes back with RESULT_OK, request 1 opens the
 * life payment screen. Request 2 opens the MyBanshi screen, but only when the app's auth state is
 * "1". Results with any other code go straight to the superclass.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.ui.activity.LifePay.LifePaymentActivity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyBanshiActivity;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class YuyinActivity extends BaseActivity implements Handler.Callback{
	private static String TAG = YuyinActivity.class.getSimpleName();
	@ViewInject(id = R.id.webView)
	private WebView webView;
	private WebSettings webSettings;
	@ViewInject(id = R.id.ani1, listenerName = "onClick", methodName = "onClick")
	private ImageView animImage1;
	@ViewInject(id = R.id.ani2, listenerName = "onClick", methodName = "onClick")
	private ImageView animImage2;
	@ViewInject(id = R.id.speech, listenerName = "onClick", methodName = "onClick")
	private ImageView speechButton;
	@ViewInject(id = R.id.recognized)
	private ImageView recognizedImage;
	@ViewInject(id = R.id.speech_title)
	private TextView titleText;
	@ViewInject(id = R.id.speech_state)
	private TextView stateText;
	@ViewInject(id = R.id.speech_result)
	private TextView resultText;
	private SpeechRecognizer speechRecognizer;

	private SharedPreferences preferences;

	private CommonUtils apiHelper;
	private StringBuffer resultBuffer;
	private ScaleAnimation scaleIn, scaleOut;
	private Animation animation;
	private final int REQUEST_LIFE_PAYMENT = 1;
	private final int REQUEST_MY_BANSHI = 2;

	private HashMap<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * 语音识别状态。
	 */
	int recognitionState = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyin);

		apiHelper = new CommonUtils(this);
		webSettings = webView.getSettings();
		// JavaScript is needed by the asset page. Password saving is turned off, and the
		// "searchBoxJavaBridge_" interface is removed, so the page cannot call it.
		webSettings.setJavaScriptEnabled(true);
		// 设置不保存密码
		webSettings.setSavePassword(false);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");

		// The page is loaded from the app's assets, not from the network.
		webView.loadUrl("file:///android_asset/speech_helper.html");
		// 参数设置
		preferences = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);
		
		new StringBuffer();
	}

	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed only on RESULT_OK; a cancelled result opens nothing.
		// super.onActivityResult is called afterwards in every case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LIFE_PAYMENT:
				startActivity(new Intent(this, LifePaymentActivity.class));
				break;
			case REQUEST_MY_BANSHI:
				// Any auth state other than "1" drops the request, and no screen opens.
				if (app.getAuthState().equals("1")) {
					startActivity(new Intent(this, MyBanshiActivity.class));
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

}
