/*
 * Runs the voice step of a living-recognition check: it fetches an eight-character code from a
 * server and shows it, records audio while the user holds a button, then uploads the recording
 * with a stored living photo and the code. The launching intent's action picks one of two request
 * pairs, requestAuthCode with submitFaceAuth or requestAuthCodeLegacy with submitFaceAuthLegacy,
 * and the same test is repeated at each branch so the pairs stay matched. authCode and audioPath
 * are shared by the fetch, the recording callback and the upload. Either server answer opens
 * LivingRecognizeResultActivity, with action "success" only when the check passed.
 */
package com.pelrinex.citytoken.ui.activity.LivingRecognize;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.recognize.AudioRecognizer;
import com.pelrinex.citytoken.util.recognize.RecognizeListener;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.io.File;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description：录音识别
 */
public class VoiceRecognizeActivity extends BaseCityActivity implements View.OnClickListener{

	/**
	 * Bound by the injection annotation; recording is driven by the touch listener set in
	 * onCreate, not by clicks.
	 */
	@ViewInject(id = R.id.btn_01, listenerName = "onClick", methodName = "onClick")
	private Button recognizeButton;

	/**
	 * Shows the fetched code; while clickable, tapping it fetches a new code through onClick.
	 */
	@ViewInject(id = R.id.iv_02, listenerName = "onClick", methodName = "onClick")
	private TextView codeText;

	private AudioRecognizer recognizer;
	private CommonUtils connectionChecker;
	/**
	 * Starts empty and is replaced only by a successful fetch, so an upload before any fetch
	 * succeeds sends the empty string.
	 */
	private String authCode = "";
	private LoadingDialog loadingDialog;
	private String audioPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_living_voice_recognize);
		app.addActivity(this);

		// The recognizer is configured here with this activity's listener and paths, so its
		// callbacks arrive in recognizeListener below.
		recognizer = AudioRecognizer.getInstance();
		connectionChecker = new CommonUtils(this);
		recognizer.setListener(recognizeListener);
		recognizer.setOutputPath(Environment.getExternalStorageDirectory().getPath()+ File.separator + ".citytoken" + File.separator + "org.wav");
		recognizer.setWavPath(Environment.getExternalStorageDirectory().getPath()+ File.separator + ".citytoken" + File.separator + "org.wav");
		// Kept in a field because onRecognizeEnd checks this file's size and both submit methods
		// upload and then delete it.
		audioPath = Environment.getExternalStorageDirectory().getPath()+ File.separator + ".citytoken" + File.separator + "voice.wav";
		recognizer.setAudioPath(audioPath);
		loadingDialog = new LoadingDialog(this,"");

		// A launch with action "from_citytoken" uses the legacy endpoints; any other action, or
		// none, uses the newer ones.
		if(getIntent().getAction() != null && getIntent().getAction().equals("from_citytoken")){
			requestAuthCodeLegacy();
		}else{
			requestAuthCode();
		}
		recognizeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts and release stops recording; without the microphone permission the
				// touch only asks for it with request code 123 and records nothing.
				if(EasyPermissions.hasPermissions(VoiceRecognizeActivity.this, Manifest.permission.RECORD_AUDIO)){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						recognizer.startRecording();
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						recognizer.stopRecording();
					}
				}else{
					ActivityCompat.requestPermissions(VoiceRecognizeActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 123);
				}
				// Returning false leaves the event unconsumed, so the button's normal touch
				// handling still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_02:
				// With no network the tap does nothing, and the code text keeps its current state.
				if(connectionChecker.isNetworkAvailable()){
					if(getIntent().getAction() != null && getIntent().getAction().equals("from_citytoken")){
						requestAuthCodeLegacy();
					}else{
						requestAuthCode();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void requestAuthCode(){
		RequestParams rParams = new RequestParams();
		rParams.put("token", app.getToken());
		rParams.put("", app.getLoginUserId());
		AsyncHttpClient httpClient  = new AsyncHttpClient();
		Logger.log("getNumberCode");
		httpClient.post(AppConstants.url("https://auth.example/uccp-service/CertificationAdv/AdvanAuth/getIsvCode"),rParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String successStr=new String(responseBody);
				Logger.log("successStr="+successStr);
				// A body that is not JSON or lacks "data" throws here and is ignored, leaving the
				// text and clickability unchanged.
				try {
					JSONObject jsonObject=new JSONObject(successStr);
					authCode = jsonObject.getString("data");
					// A code such as "12345678" is shown as "1234 5678" and the text stops
					// responding to taps; any other length clears it and lets the user tap to
					// retry.
					if(authCode.length()==8){
						codeText.setText(authCode.substring(0, 4)+" "+authCode.substring(4,8));
						codeText.setClickable(false);
					}else{
						codeText.setClickable(true);
						codeText.setText("");
					}
				} catch (Exception e){
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				Logger.log("onFailure="+statusCode);
				// Only the text is cleared here; clickability keeps its previous value.
				codeText.setText("");
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void requestAuthCodeLegacy(){
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				codeText.setText("");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String successStr=new String(response);
				Logger.log("successStr 2="+successStr);
				try {
					JSONObject jsonObject=new JSONObject(successStr);
					// Expects a boolean "status" and a "data" array whose first element is the
					// code; a code shorter than eight characters makes substring throw, and the
					// catch leaves the display unchanged.
					if(jsonObject.getBoolean("status")){
						JSONArray dataArray = jsonObject.getJSONArray("data");
						authCode = dataArray.getString(0);
						codeText.setText(authCode.substring(0, 4)+" "+authCode.substring(4,8));
						codeText.setClickable(false);
					}else{
						codeText.setClickable(true);
						codeText.setText("");
					}
				} catch (Exception e){
				}
			}
		};
		// Unlike requestAuthCode, this is a GET with no parameters.
		client.get(AppConstants.url("http://203.0.113.1:8008/identity-authentication/restAuth/getIsvCode.json") , handler);
	}

	/**
	 * 录音回调事件
	 */
	private RecognizeListener recognizeListener = new RecognizeListener() {
		@Override
		public void onVolumeChanged(double volume) {
		}

		@Override
		public void onRecognizeStart() {

		}

		@Override
		public void onRecognizeEnd() {
			// File.length() is 0 both for an empty file and for a missing one, and either case is
			// reported as missing recording permission.
			File audioFile = new File(audioPath);
			Logger.log("File data="+audioFile.length());
			if(audioFile.length() == 0){
				BaseToast.showToastNotRepeat(VoiceRecognizeActivity.this,"无录音权限，请去设置中开启！", 2000);
			}else{
				if(getIntent().getAction() != null && getIntent().getAction().equals("from_citytoken")){
					submitFaceAuthLegacy();
				}else{
					submitFaceAuth();
				}
			}
		}
	};

	/**
	 * 提交识别结果
	 */
	private void submitFaceAuth() {
		// Shown only if not already visible, and dismissed in both response callbacks.
		if(loadingDialog!=null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
		RequestParams rParams = new RequestParams();
		rParams.put("token", app.getToken());
		rParams.put("", app.getLoginUserId());
		rParams.put("", authCode);
		// If reading the photo or attaching the audio throws, the trace is printed and the request
		// is still sent with whatever was already added.
		try {
			String livingBase64 = FileUtils.fileToBase64(new File(AppConstants.LIVING_PHOTO_PATH));
			rParams.put("photoFlow", livingBase64);
			File audioFile = new File(audioPath);
			rParams.put("file", audioFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient httpClient  = new AsyncHttpClient();
		Logger.log("submitConfirmData rParams");
		httpClient.post(AppConstants.url("https://auth.example/uccp-service/CertificationAdv/AdvanAuth/mobileAuth"),rParams,new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						if(loadingDialog!=null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						String successStr=new String(responseBody);
						Logger.log("submitConfirmData="+successStr);
						try{
							JSONObject jsonObject=new JSONObject(successStr);
							// A "msg" of "SUCCESS" opens the result screen with action "success";
							// any other value opens it with no action.
							if("SUCCESS".equals(jsonObject.getString("msg"))){
								Intent intent = new Intent(VoiceRecognizeActivity.this , LivingRecognizeResultActivity.class);
								intent.setAction("success");
								startActivity(intent);
							}else{
								Intent intent = new Intent(VoiceRecognizeActivity.this , LivingRecognizeResultActivity.class);
								startActivity(intent);
							}
							// The recording is deleted only after a parsed answer; on a parse
							// error or a failed request it stays on disk.
							FileUtils.deleteFile(audioPath);
						} catch (Exception e){
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						if(loadingDialog!=null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						BaseToast.showToastNotRepeat(VoiceRecognizeActivity.this,"生物特征验证失败，请稍后重试", 2000);
						Logger.log("onFailure="+statusCode);
					}
				});

	}

	/**
	 * 提交识别结果 2
	 */
	private void submitFaceAuthLegacy() {
		if(loadingDialog!=null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
		RequestParams rParams = new RequestParams();
		// A fresh random id is sent with every submission, so retries never reuse one.
		rParams.put("authRecordId", UUID.randomUUID().toString());
		rParams.put("idNumber", app.getIdNumber());
		rParams.put("name", app.getUserName());
		rParams.put("", authCode);

		try {
			String livingBase64 = FileUtils.fileToBase64(new File(AppConstants.LIVING_PHOTO_PATH));
			rParams.put("photoFlow", livingBase64);
			File audioFile = new File(audioPath);
			rParams.put("file", audioFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient httpClient  = new AsyncHttpClient();
		Logger.log("submitConfirmData rParams="+rParams.toString());
		httpClient.post(AppConstants.url("http://203.0.113.1:8008/identity-authentication/restAuth/mobileAuth.json"),rParams,new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						if(loadingDialog!=null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						String successStr=new String(responseBody);
						Logger.log("submitConfirmData 2="+successStr);
						try{
							// The whole body must equal this exact text; it is not parsed, so any
							// other body, even one differing only in spacing, opens the result
							// screen as not passed.
							if("{msg=认证通过, isPass=true}".equals(successStr)){
								Intent intent = new Intent(VoiceRecognizeActivity.this , LivingRecognizeResultActivity.class);
								intent.setAction("success");
								startActivity(intent);
							}else{
								Intent intent = new Intent(VoiceRecognizeActivity.this , LivingRecognizeResultActivity.class);
								startActivity(intent);
							}
							FileUtils.deleteFile(audioPath);
						} catch (Exception e){
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						if(loadingDialog!=null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						BaseToast.showToastNotRepeat(VoiceRecognizeActivity.this,"生物特征验证失败，请稍后重试", 2000);
						Logger.log("onFailure="+statusCode);
					}
				});

	}


}
