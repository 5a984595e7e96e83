/*
 * Runs a two-step gesture-password setup screen. The first valid drawing is kept in memory and
 * shown on the indicator, and the second drawing must match it. A match sends the pattern's
 * uppercase SHA-1 hash to the server, and the reply arrives in handleMessage with what 17. On
 * success the hash is stored through ShoushipassDao and the app object; for the "openpass" and
 * "setpassf" actions a second request, answered with what 16, then reports open state "1". The
 * intent action, read once in onCreate, picks the exit paths, and the fields shoushipassInfo,
 * openState and newPassword are shared between the click handlers and the server replies.
 */
package com.pelrinex.citytoken.ui.activity.ShouShiPass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.shoushi.GestureEvents;
import com.pelrinex.citytoken.ui.widget.shoushi.GestureLockView;
import com.pelrinex.citytoken.ui.widget.shoushi.LockIndicator;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.HashUtil;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback because the handler is built with this activity as its callback, so
 * ServerRequest replies land in handleMessage.
 */
public class GestureEditActivity extends	BaseCityActivity implements Handler.Callback, View.OnClickListener{
	
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";

	private String pendingPattern;
	private String pendingPhone= null;
	private int pendingFlag;

	// 是否是第一次绘制
	private boolean isFirstInput = true;
	/**
	 * Holds the last state passed to updateOpenState; case 16 in handleMessage reads it to decide
	 * whether to persist a closed record, so it must be assigned before each updateOpenState call.
	 */
	private String openState;
	/**
	 * 第一次绘制的图案
	 */
	private String firstPattern = null;
	private String  confirmedPattern= null ;
	/**
	 * 手势视图
	 */
	private GestureLockView patternView;
	/**
	 * 手势路径显示
	 */
	private LockIndicator lockIndicator;
	/**
	 * 提示信息
	 */
	private TextView tipText;
	private TextView resetText;
	private FrameLayout gestureContainer;
	/**
	 * TOP菜单
	 */
	private TextView titleText;
	private TextView backText;
	private LinearLayout rightLayout;
	private TextView rightText;
	
	private Handler handler;
    /**
     * Never null after onCreate, so the equals checks against action strings cannot throw.
     */
    private String intentAction="";//用来标识操作的类型   
	private LoadingDialog loadingDialog;
	private ShoushipassDao shoushipassDao;
	/**
	 * Reloaded from the DAO at the start of most handlers; it is null when the logged-in user has
	 * no stored record.
	 */
	private ShoushipassInfo shoushipassInfo= null;
	/**
	 * Keeps the raw matched pattern until the what 17 reply succeeds, when saveGestureInfo hashes
	 * and stores it.
	 */
	private String newPassword;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		shoushipassDao= new ShoushipassDao(GestureEditActivity.this);
		handler = new  Handler(this);
		loadingDialog = new LoadingDialog(this, "信息获取中...", false, "");
		shoushipassInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
		
		// Registers the activity with the app object, whose finishActivities is called on the
		// "forgetPass" success path.
		app.addActivity(this);

		initViews();
		bindClickListeners();
	
		// 获取显示进来的意图
		intentAction = getIntent().getAction()==null? "" :getIntent().getAction();
		
		// 刷新顶部
		titleText.setText("设置手势密码");
		// In the "setpassf" flow the back text is hidden and the right-hand button is shown, so
		// the screen is left either through that button or through the hardware back key, and both
		// report state "0".
		if( intentAction.equals("setpassf")){
			backText.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
		}else{
			backText.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化视图View
	 */
	private void initViews() {
		
		resetText = (TextView) findViewById(R.id.text_reset);
		resetText.setClickable(false);
		
		lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		
		
		titleText = (TextView) findViewById(R.id.title_tv);
		backText = (TextView) findViewById(R.id.back_tv);
		rightLayout = (LinearLayout) findViewById(R.id.right_function_layout);
		rightText = (TextView) findViewById(R.id.right_function_text_1);
		
		/**
		 * 手势按钮
		 */
		patternView = new GestureLockView(this, 	false, "",	new GestureEvents.GestureListener() {
			@Override
			public void onCheckedSuccess() {
			}
			
			@Override
			public void onCheckedFail() {
			}
			// Receives each finished drawing and drives the two-step flow; onCheckedSuccess and
			// onCheckedFail are left empty because this screen only sets a pattern and never
			// checks one.
			@Override
			public void onGestureCodeInput(String inputCode) {
				Log.i("fw", "inputCode="+inputCode);
				if (!isValidGesture(inputCode)) {// 图案至少需要4个点
					tipText.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
					patternView.clearGesture(0);// 重置图案
					return;
				}
				// The first valid drawing is stored and shown on the indicator, and enabling reset
				// lets the user discard it.
				if (isFirstInput) {
					tipText.setText(getString(R.string.set_gesture_pattern));
					firstPattern= inputCode;
					// 设置指示器 
					showGesturePath(inputCode);
					patternView.clearGesture(0);
					// 开启重置按钮
					resetText.setClickable(true);
					resetText.setText(getString(R.string.reset_gesture_code));
				} else {
					// The confirming drawing must equal the first one exactly; on a match the raw
					// pattern is kept in newPassword for use when the reply arrives.
					if (inputCode.equals(firstPattern)) {
						patternView.clearGesture(0);
						newPassword = inputCode;
						submitGesturePassword(inputCode);
					} else {
						tipText.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
						Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
						tipText.startAnimation(shakeAnimation);
						patternView.clearGesture(100);
					}
				}
				// Runs after both branches, so every later drawing is compared with firstPattern.
				// A too-short drawing returns earlier and leaves the flag unchanged. A mismatch
				// keeps firstPattern, so the user can retry the second drawing until reset clears
				// it.
				isFirstInput = false;
			}
		});
		patternView.setParentView(gestureContainer);
		// An empty path clears the indicator.
		showGesturePath("");
	}
	/**
	 * 把路径的哈希值存到本地。
	 *  
	 * @param gesturePath  手势路径
	 */
	private void saveGestureInfo(String gesturePath) {
		// 判断本地是否存在，根据用户ID存取每一次手势数据值
		shoushipassInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
		// If the user has no record yet, a new one is created; the DAO either updates the existing
		// record or inserts this one.
		if( shoushipassInfo == null){
			shoushipassInfo = new ShoushipassInfo();
		}
		shoushipassInfo.setMobliePhone(app.getPhoneNum());
		// Uses the same uppercase SHA-1 form that submitGesturePassword sends, so the local value
		// matches the server's. The error count and error time are reset, and the record is marked
		// open.
		shoushipassInfo.setShoushipass( HashUtil.hash(gesturePath ,"SHA-1").toUpperCase());
		shoushipassInfo.setUserId(app.getLoginUserId() );
		shoushipassInfo.setIshxverify("0");
		shoushipassInfo.setIsmineverify("0");
		shoushipassInfo.setIsopen("1");
		shoushipassInfo.setErrorcount("0");	
		shoushipassInfo.setErrortime("");	
		shoushipassDao.saveOrUpdateShoushipassInfo(shoushipassInfo);
		
		// Hashes the pattern a second time so the app object holds the same value as the stored
		// record.
		app.setGesturePassword(HashUtil.hash(gesturePath ,"SHA-1").toUpperCase());
	}
	/**
	 * 绑定视图监听器: 1)重置按钮 2）返回按钮 3）右侧按钮
	 */
	private void bindClickListeners() {
		// 绑定重置按钮
		resetText.setOnClickListener(this);
		backText.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}
	/**
	 * 把路径显示在视图指示器中.
	 *  
	 * @param gesturePath
	 */
	private void showGesturePath(String gesturePath) {
		lockIndicator.setPath(gesturePath);
	}

	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the back key is handled here; super.onKeyDown still runs afterwards, so normal
	        // back handling proceeds even while an updateOpenState request is pending.
	        if (keyCode == KeyEvent.KEYCODE_BACK){
	        	shoushipassInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
	        	// Leaving an "openpass" flow marks the stored record closed, if one exists, and
	        	// broadcasts the change.
	        	if(intentAction.equals("openpass")){
	        		if( shoushipassInfo != null){
		        		shoushipassInfo.setIsopen("0");	
		        		shoushipassDao.saveOrUpdateShoushipassInfo(shoushipassInfo);	
	        		}
	        		sendBroadcast(new Intent("android.intent.action.BROADCAST_SHOUSHIOPEN"));
	        	}
	        	// Leaving the "setpassf" flow writes a closed record, with an empty hash if none
	        	// existed, and reports state "0" both locally and to the server.
	        	if(intentAction.equals("setpassf")){
	        		if(shoushipassInfo== null){
	        			shoushipassInfo = new ShoushipassInfo();
	        			shoushipassInfo.setMobliePhone(app.getPhoneNum());
	        			shoushipassInfo.setShoushipass("" );
	        			shoushipassInfo.setUserId(app.getLoginUserId() );
	        			shoushipassInfo.setIshxverify("0");
	        			shoushipassInfo.setIsmineverify("0");
	        			shoushipassInfo.setIsopen("0");
	        			shoushipassInfo.setErrorcount("0");	
	        			shoushipassInfo.setErrortime("");	
	        		}else{
	        			shoushipassInfo.setIsopen("0");	
	        			shoushipassInfo.setIsmineverify("0");
	        			shoushipassInfo.setIshxverify("0");
	        		}
	        		shoushipassDao.saveOrUpdateShoushipassInfo(shoushipassInfo);	
	        		openState = "0";
					app.setGestureState(openState);
	        		updateOpenState(openState);
	        	}
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	@Override
	public void onClick(View view) {
		// Re-reads the record so the click handlers see changes made elsewhere.
		shoushipassInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
		switch (view.getId()) {
		case R.id.back_tv:
        	if( intentAction.equals("openpass")){
        		if(shoushipassInfo != null  ){
        			shoushipassInfo.setIsopen("0");
        			shoushipassDao.saveOrUpdateShoushipassInfo(shoushipassInfo);
        		}
        		sendBroadcast(new Intent("android.intent.action.BROADCAST_SHOUSHIOPEN"));
        	}
        	finish();
        	break;
		// Only sends state "0"; the local save, broadcast and finish happen in case 16 once the
		// server accepts.
		case R.id.right_function_text_1:
			openState = "0";
			updateOpenState(openState);
		    break;
		// Returns to the first-drawing state and disables reset until a new first pattern is
		// drawn.
		case R.id.text_reset:
			isFirstInput = true;
			firstPattern = null;
			showGesturePath("");
			patternView.clearGesture(0);
			resetText.setClickable(false);
			break;
		default:
		}
	}


	/**
	 * 校验手势输入是否有效。
	 *  
	 * @param gesturePath
	 * @return
	 */
	private boolean isValidGesture(String gesturePath) {
		if (TextUtils.isEmpty(gesturePath)) {
			return false;
		}
		// Counts string length: "0124" passes and "012" fails.
		return gesturePath.length() >= 4;
	}
	

	
	private void updateOpenState(String openState) {
		if(loadingDialog != null ){
			loadingDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",  app.getLoginUserId());
		params.put("state",  openState );
		params.put("mobileId", DeviceUtil.getDeviceId2(this)); 
		
		List<Map<String, String>> lists = CommonUtils.toSingleEntryMaps(params); 	
		RequestData requestParams = CommonUtils.createRequestWithNewId("M0616", new Gson().toJson(lists));
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("key", "");
		requestData.put("data", new Gson().toJson(requestParams));
		// The what code 16 routes the reply to the case 16 branch of handleMessage.
		new ServerRequest(this, "", requestData, handler, 16, AppConstants.MODE_ONE, false, "提交中...").send();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The cast runs before the switch, so every message sent to this handler must carry an
		// ApiResult in obj.
		ApiResult apiResult= (ApiResult) msg.obj;
		switch (msg.what) {
		case 16: {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if ("0000".equals(apiResult.getResultCode())) {
				// A closed record is written only for state "0"; for "1" the record was already
				// saved as open by saveGestureInfo.
				if("0".equals(openState)){
					if(shoushipassInfo== null){
						shoushipassInfo = new ShoushipassInfo();
						shoushipassInfo.setMobliePhone(app.getPhoneNum());
						shoushipassInfo.setShoushipass("" );
						shoushipassInfo.setUserId(app.getLoginUserId());
						shoushipassInfo.setIshxverify("0");
						shoushipassInfo.setIsmineverify("0");
						shoushipassInfo.setIsopen("0");
						shoushipassInfo.setErrorcount("0");	
						shoushipassInfo.setErrortime("");	
					}else{
						shoushipassInfo.setIsopen("0");	
						shoushipassInfo.setIsmineverify("0");
						shoushipassInfo.setIshxverify("0");
					}
					shoushipassDao.saveOrUpdateShoushipassInfo(shoushipassInfo);	
				}
				app.setGestureState(openState);
				sendBroadcast(new Intent("android.intent.action.BROADCAST_SHOUSHI_BOWUGUAN"));
				finish();
			} else {
				// On failure the activity stays open and shows the server's message.
				BaseToast.showToastNotRepeat(this,apiResult.getResultMessage(), 2000);
			}
			break;
		}
		case 17: {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if ("0000".equals(apiResult.getResultCode())) {
				// The pattern is stored locally only after the server has accepted the hash, and
				// the remaining gesture chances are set to "5".
				saveGestureInfo(newPassword);
				app.setGestureChances("5");
				Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				if( intentAction.equals("forgetPass")){
					app.finishActivities();
				}else if( intentAction.equals("openpass")){
					/**
					 *  调用手势密码已经开启
					 */
					openState ="1";
					updateOpenState(openState);
				}else if(intentAction.equals("setpassf")){
					/**
					 *  调用手势密码已经开启
					 */
					openState ="1";
					updateOpenState(openState);
				}
				
				// Runs for every action, including an empty one, right after any updateOpenState
				// request has been sent.
				finish();
			} else {
				BaseToast.showToastNotRepeat(this,apiResult.getResultMessage(), 2000);
			}
			break;
		}
		default:
			break;
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
	private void submitGesturePassword(String newPassword) {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",  app.getLoginUserId());
		// The server receives only the uppercase SHA-1 hash of the pattern, never the raw drawing.
		params.put("password",  HashUtil.hash(newPassword,"SHA-1").toUpperCase());
		params.put("mobileId", DeviceUtil.getDeviceId2(this)); 
		List<Map<String, String>> lists = CommonUtils.toSingleEntryMaps(params);		
		RequestData requestParams = CommonUtils.createRequestWithNewId("M0617", new Gson().toJson(lists));
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("key", "");
		requestData.put("data", new Gson().toJson(requestParams));

		// The what code 17 routes the reply to the case 17 branch, which saves the pattern
		// locally.
		new ServerRequest(this, "", requestData, handler, 17, AppConstants.MODE_ONE, false, "提交中...").send();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog if a reply never closed it, so it is not left showing after
		// the activity is destroyed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
}
