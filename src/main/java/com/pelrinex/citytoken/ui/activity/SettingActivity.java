/*
 * Settings screen: taps on the injected rows go to btnClick, which opens other screens, loads web
 * pages in host activities, opens the store page, asks to confirm logout or runs a version check.
 * The version check sends a request whose reply comes back through the handler built in onCreate
 * and lands in handleMessage. handleMessage then either shows an up-to-date dialog or passes the
 * update fields to AppUpdater. The notice checkbox writes its state both to the inherited app
 * object and to the private "citytoken" preferences. Logout saves a gesture-password record for
 * the current user before it clears the session and opens the login screen.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsMyAddressActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.smartxycustomview.ConfirmDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.AppUpdater;
import com.pelrinex.citytoken.util.CacheCleaner;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseCityActivity implements Handler.Callback, CompoundButton.OnCheckedChangeListener {
	private final String TAG = SettingActivity.class.getSimpleName();
	@ViewInject(id = R.id.user_settings_noticeSwitch)
	private CheckBox noticeSwitch;
	@ViewInject(id = R.id.user_settings_afterLogin, listenerName = "onClick", methodName = "btnClick")
	private LinearLayout afterLoginLayout;
	@ViewInject(id = R.id.user_settings_message, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout messageLayout;//消息提醒
	private RelativeLayout settingsLayout;
	@ViewInject(id = R.id.user_settings_icon_tjyl, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout recommendLayout;//推荐有礼
	@ViewInject(id = R.id.yisizhengce_rlay, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout privacyLayout;//隐私政策
	@ViewInject(id = R.id.user_settings_version_check, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout versionCheckLayout;//版本检测
	@ViewInject(id = R.id.user_settings_icon_gnjs, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout introLayout;//功能介绍
	@ViewInject(id = R.id.user_settings_clear_pingfen, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout praiseLayout;//去评分
	@ViewInject(id = R.id.user_settings_icon_fxcls, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout shareLayout;//分享给朋友
	@ViewInject(id = R.id.user_settings_clear_wtfk, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout feedbackLayout;//问题反馈

	@ViewInject(id = R.id.user_settings_accountset, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout accountSetLayout; //账号设置
	@ViewInject(id = R.id.user_settings_shouquanguanl, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout authManageLayout; //授权管理
	@ViewInject(id = R.id.user_settings_icon_wddz, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout addressLayout; //我的地址

	@ViewInject(id = R.id.reply_settings, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout replyLayout;
	@ViewInject(id = R.id.user_settings_version_valueTv)
	private TextView versionText;
	@ViewInject(id = R.id.seting_exit_layout, listenerName = "onClick", methodName = "btnClick")
	private RelativeLayout exitLayout;
	/**
	 * Built in onCreate with this activity as its Callback, so replies from checkVersion reach
	 * handleMessage on the thread that created the activity.
	 */
	private Handler handler;
	/**
	 * Set when the activity is constructed. It serves as the context for preferences, dialogs and
	 * inflation.
	 */
	private Context context = this;
	private ConfirmDialog dialog;
	private ConfirmDialog versionDialog;
	private ConfirmDialog exitDialog;
	private ShoushipassDao shoushipassDao;
	/**
	 * REQUEST_LOGOUT and REQUEST_CHECK_VERSION both equal 1. The first is read only by
	 * requestHandler and the second only by handleMessage, and each is compared only within its
	 * own handler.
	 */
	private static final int REQUEST_LOGOUT = 1;
	private CityTokenApplication application;
	/**
	 * Cleared when requestHandler receives what equal to REQUEST_LOGOUT. No code here sets it to
	 * true.
	 */
	private boolean requesting = false;
	private static final int REQUEST_CHECK_VERSION = 1;
	SharedPreferences preferences;

	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that constructs the activity. It reacts only to what equal to REQUEST_LOGOUT and ignores
	 * every other message.
	 */
	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			int requestCode = msg.what;
			if (requestCode == REQUEST_LOGOUT) {
				requesting = false;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		handler = new Handler(this);
		shoushipassDao = new ShoushipassDao(this);
		application = (CityTokenApplication) getApplication();
		// The "citytoken" file is opened in private mode. onCheckedChanged later writes
		// isPushMessage to it.
		preferences = context.getSharedPreferences("citytoken", Context.MODE_PRIVATE);
		// Must run after application is assigned, because initViews reads the version name and the
		// notice flag from it.
		initViews();
	}

	/**
	 * Sends request M3007 with the stored version name and client type 0. Each parameter becomes
	 * its own single-entry map in the body list, which Gson serializes into a RequestData with a
	 * new id. That RequestData is serialized again into the data parameter. The reply reaches
	 * handler with what set to REQUEST_CHECK_VERSION.
	 */
	private void checkVersion() {
		Map<String, String> params4Request = new HashMap<String, String>();
		// Uses the empty default when VERSION_NAME has not been stored.
		params4Request.put("curVersionNo", application.getSecureString("VERSION_NAME", ""));
		params4Request.put("clientType", "0");

		List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(params4Request);

		// 构建请求数据
		RequestData requestData = CommonUtils.createRequestWithNewId("M3007", new Gson().toJson(body));

		// 设置请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));

		ServerRequest request = new ServerRequest(this, "", params, handler, REQUEST_CHECK_VERSION, AppConstants.MODE_ONE, true, "检查更新");
		request.send();
	}


	// 初始化界面
	private void initViews() {
		// Adds a V prefix to the stored version name, so 2.1.0 is shown as V2.1.0.
		versionText.setText("V"+application.getSecureString("VERSION_NAME", ""));
		// The checked state is restored before the listener is attached. Restoring the saved value
		// therefore does not call onCheckedChanged or rewrite the preferences.
		noticeSwitch.setChecked(application.isNoticeSwitch());
		noticeSwitch.setOnCheckedChangeListener(this);
	}


	/**
	 * The ViewInject annotations name this as the click handler for the bound rows. It dispatches
	 * on the view id, and an id with no case reaches default and does nothing.
	 */
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.reply_settings:
			// JumpRouter.doJump is tried first with the key abssmrz. The activity opens
			// AbsLifePayActivity with a webUrl extra itself only when doJump returns false.
			if(!JumpRouter.doJump(this, "abssmrz", null)) {
				Intent intent = null;
				Bundle bundle = null;
				intent = new Intent(this, AbsLifePayActivity.class);
				bundle = new Bundle();
				bundle.putString("webUrl", "https://uc.service.example/cepMobile/toOwnPlJumpPage");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.seting_exit_layout:
			// A new dialog is built only when none exists or the last one is no longer showing, so
			// repeated taps do not stack dialogs.
			if(exitDialog==null || !exitDialog.isShowing()){
				exitDialog = new ConfirmDialog("退出城市令？", "取消","确认", this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// logout already starts LoginActivity and finishes this activity. The
						// toast, the dismiss and the second finish run after it.
						logout();
						Toast.makeText(getApplicationContext(), "成功退出", Toast.LENGTH_SHORT).show();
						exitDialog.dismiss();
						finish();
					}
				});
				// Inflates a separate copy of the settings layout and passes it to showAtLocation
				// as the parent, with the dialog centred.
				View parent = LayoutInflater.from(this).inflate(
						R.layout.activity_setting, null);
				exitDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.user_settings_accountset:
			Intent accountIntent = new Intent();
			accountIntent.setClass(SettingActivity.this, AccountSetActivity.class);
			// Registers this activity with the inherited app object before account settings opens.
			app.addActivity(this);
			startActivity(accountIntent);
			break;
		case R.id.user_settings_clear_pingfen:
			// Opens this package's store page through a market: URI. If no installed app handles
			// that scheme, the tap does nothing.
			Uri uri = Uri.parse("market://details?id=" +getPackageName());
			Intent clearIntent = new Intent(Intent.ACTION_VIEW, uri);
			clearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(clearIntent);
			} catch (ActivityNotFoundException e) {
				// no app handles the market: scheme
			}
			
			break;
			case R.id.user_settings_clear_wtfk:
				Intent clearWtfkIntent = new Intent();
				clearWtfkIntent.setClass(SettingActivity.this, ContactUsActivity.class);
				startActivity(clearWtfkIntent);
				
				break;
			case R.id.user_settings_icon_gnjs:
				Intent gnjsIntent = new Intent();
				gnjsIntent.setClass(SettingActivity.this, LinkPageActivity.class);
				// Sets a custom action string so that LinkPageActivity can tell this screen
				// launched it.
				gnjsIntent.setAction("from_SettingActivity");
				startActivity(gnjsIntent);
				
				break;
			case R.id.user_settings_icon_fxcls:
				startActivity(new Intent(this, ShareCitytokenActivity.class));
				
				break;

		case R.id.user_settings_shouquanguanl:
			if(!JumpRouter.doJump(this, "abssmrz", null)) {
				// Takes the same JumpRouter-first route as the reply row, but the fallback opens
				// AbsMyAddressActivity with empty titleShowType and rightText extras.
				Intent intentShouquanguanl = new Intent(this, AbsMyAddressActivity.class);
				Bundle bundleShouquanguanl = new Bundle();
				bundleShouquanguanl.putString("webUrl", "https://uc.service.example/threePartiesGrantManage/toGrantManageJumpPage");
				bundleShouquanguanl.putString("titleShowType", "");
				bundleShouquanguanl.putString("rightText", "");
				intentShouquanguanl.putExtras(bundleShouquanguanl);
				startActivity(intentShouquanguanl);
			}

			break;
		case R.id.user_settings_icon_wddz:
			if(!JumpRouter.doJump(this, "abssmrz", null)) {
				Intent intentWddz = new Intent(this, AbsMyAddressActivity.class);
				Bundle bundleWddz = new Bundle();
				bundleWddz.putString("webUrl", "https://uc.service.example/addressMaintainMobile/toAddressJumpPage");
				bundleWddz.putString("titleShowType", "");
				bundleWddz.putString("rightText", "");
				intentWddz.putExtras(bundleWddz);
				startActivity(intentWddz);
			}

			break;
		case R.id.user_settings_version_check:
			// Only starts the request. Any dialog appears later, when handleMessage gets the
			// reply.
			checkVersion();
			break;
		case R.id.yisizhengce_rlay:
			// The page address and heading go to CommonHtmlActivity as the html and title extras.
			Intent syaccIntent = new Intent(SettingActivity.this, CommonHtmlActivity.class);
			syaccIntent.putExtra("html", "http://news.portal.example/credit/security_protocols.html");
			syaccIntent.putExtra("title", "数据授权和隐私政策");
			startActivity(syaccIntent);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.user_settings_noticeSwitch) {
			app.saveNoticeSwitch(isChecked);
			if (isChecked) {
				preferences.edit().putString("isPushMessage", "0").commit();
			} else {
				preferences.edit().putString("isPushMessage", "1").commit();
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = ((ApiResult) msg.obj);
		if (msg.what == REQUEST_CHECK_VERSION) {
			if ("0000".equals(apiResult.getResultCode())) {
				String data = apiResult.getResultData().toString();
				// An updateFlag of 0 shows the up-to-date dialog. Any other value, including a
				// missing flag read as the empty default, goes to the update branch.
				if(JSONUtils.getString(data, "updateFlag", "").equals("0")){
					if(versionDialog==null || !versionDialog.isShowing()){
						versionDialog = new ConfirmDialog("版本更新", "当前为最新版本", null, "确定", context, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming the up-to-date dialog also clears the cache through
								// CacheCleaner before the dialog closes.
								CacheCleaner.clearCache(getApplicationContext());
								versionDialog.dismiss();
							}
						});
						View parent = LayoutInflater.from(context).inflate(
								R.layout.activity_setting, null);
						versionDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
					}
				}else {
					String updateFlag = JSONUtils.getString(data, "updateFlag", "");
					String updateMessage = JSONUtils.getString(data, "updateMessage", "");
					String clientDownloadUrl = JSONUtils.getString(data, "clientDownloadUrl", "");
					// AppUpdater is started only when both the message and the download address
					// are non-empty. Otherwise the reply shows nothing.
					if (!updateMessage.equals("") && !clientDownloadUrl.equals("")) {
						AppUpdater appUpdater = new AppUpdater(this, updateFlag, updateMessage, clientDownloadUrl);
						appUpdater.checkUpdate();
					}
				}
			}

		} 
		return false;
	}

	/**
	 * Writes the gesture-password record for the logged-in user before app.logout clears the
	 * session. A new record gets an empty password, ishxverify 1, ismineverify 0, isopen 1 and
	 * error count 0. An existing record always gets ismineverify 0, and its ishxverify follows
	 * isopen: 1 when isopen is 1, otherwise 0.
	 */
	private void logout() {
			ShoushipassInfo shoushipassInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
			if(shoushipassInfo==null){
				shoushipassInfo = new ShoushipassInfo();
				shoushipassInfo.setMobliePhone(app.getPhoneNum());
				shoushipassInfo.setShoushipass("");
				shoushipassInfo.setUserId(app.getLoginUserId());
				shoushipassInfo.setIshxverify("1");
				shoushipassInfo.setIsmineverify("0");
				shoushipassInfo.setIsopen("1");
				shoushipassInfo.setErrorcount("0");
				shoushipassInfo.setErrortime("");
			}else {
			if(shoushipassInfo.getIsopen().equals("1")){//手势密码开启
				shoushipassInfo.setIsmineverify("0");
				shoushipassInfo.setIshxverify("1");
			}else {
				shoushipassInfo.setIsmineverify("0");
				shoushipassInfo.setIshxverify("0");
			}
			}
			// The user id and phone were read from app above, before app.logout runs on the next
			// line.
			shoushipassDao.saveOrUpdateShoushipassInfo(shoushipassInfo);
			app.logout();
			// 跳转到登陆页面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setAction("");
			startActivity(intent);
			finish();
		
	}

	/**
	 * Builds a P0102 request with the token, a fixed appId and type 0, using the same nested JSON
	 * form as checkVersion. The reply goes to requestHandler with what set to 19.
	 */
	private void queryTokenInfo(String token) {

		Map<String, String> params4Request = new HashMap<String, String>();
		params4Request.put("appId", "YOUR_APP_ID");
		params4Request.put("token", token);
		params4Request.put("type", "0");

		List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(params4Request);

		// 构建请求数据
		RequestData requestData = CommonUtils.createRequestWithNewId("P0102",
				new Gson().toJson(body));

		// 设置请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));

		ServerRequest request = new ServerRequest(this, "", params,
				requestHandler, 19, AppConstants.MODE_ONE, false, "请稍后...");
		request.send();
	}
}
