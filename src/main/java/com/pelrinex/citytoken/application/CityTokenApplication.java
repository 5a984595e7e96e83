/*
 * Application singleton that sets up the app in onCreate: it records the launch time, stores the
 * version name and copies the user profile from the citytoken preferences into an in-memory map.
 * It also opens the database and the image loader, and tracks the resumed activity through
 * lifecycle callbacks. Profile reads go to the map through get, while writes go through set, which
 * updates the map and commits to the preferences, keeping both in step. Many alias accessors share
 * one key each, so they read and write the same value. The class also keeps a list of registered
 * activities for bulk finishing, plus plain in-memory flags that are lost when the process ends.
 */
package com.pelrinex.citytoken.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.android.framework.volley.toolbox.StringRequest;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;
import com.iflytek.mobileXCorebusiness.businessFramework.manager.BusinessManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelrinex.citytoken.entity.LocationJumpEntity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：登录用户信息（存于 SharedPreferences "citytoken"）、Activity 栈、数据库、全局状态
 */
public class CityTokenApplication extends BaseBusApplication {

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static CityTokenApplication instance;
	public static BusinessManager businessManager;

	/** 外部链接跳转参数：vcname、参数类型、参数内容 */
	public String vcname = "";
	public String workDataType = "";
	public String workData = "";
	/** 进入后台时刻、回到前台时刻及间隔（毫秒） */
	public long launchTime;
	public long stopTime;
	public long resumeTime;
	public boolean isServiceFull;

	// 用户信息在 SharedPreferences 中的键
	private static final String USER_ID = "USER_ID";
	private static final String USER_NAME = "USER_NAME";
	private static final String PHONE_NUM = "PHONE_NUM";
	private static final String ID_CARD = "ID_CARD";
	/** 实名认证状态：1 已认证，0 未认证，2/3 认证中 */
	private static final String IS_BELIEVE = "IS_BELIEVE";
	private static final String IMAGE_HEAD = "IMAGE_HEAD";
	private static final String NICK_NAME = "NICK_NAME";
	private static final String COMPANY = "COMPANY";
	private static final String POSITION = "POSITION";
	private static final String EMAIL = "EMAIL";
	private static final String ADDRESS = "ADDRESS";
	private static final String PASSWORD = "PASSWORD";
	private static final String IS_EXIST_SBK_ACCOUNT = "IS_EXIST_SBK_ACCOUNT";
	private static final String GESTURE_STATE = "GESTURE_STATE";
	private static final String GESTURE_CHANCES = "GESTURE_CHANCES";
	private static final String HIGH_SAFETY_STATE = "HIGH_SAFETY_STATE";
	private static final String LOGIN_STATE = "LOGIN_STATE";
	private static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
	private static final String TOKEN = "token";
	/**
	 * Keys mirrored in userInfo: loadUserInfo reads each of them, and logout blanks all of them
	 * except TOKEN.
	 */
	private static final String[] USER_KEYS = {USER_ID, USER_NAME, PHONE_NUM, ID_CARD, IS_BELIEVE,
			IMAGE_HEAD, NICK_NAME, COMPANY, POSITION, EMAIL, ADDRESS, PASSWORD, IS_EXIST_SBK_ACCOUNT,
			GESTURE_STATE, GESTURE_CHANCES, HIGH_SAFETY_STATE, LOGIN_STATE, LAST_LOGIN_TIME, TOKEN};

	private SharedPreferences preferences;
	/**
	 * In-memory copy of the profile; after loadUserInfo it holds every USER_KEYS key, and that is
	 * how putString tells profile keys apart from other keys.
	 */
	private final Map<String, String> userInfo = new HashMap<String, String>();
	/**
	 * Activities registered through addActivity; the destroy callback removes each one as it goes
	 * away.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private Activity currentActivity;
	private Activity homeActivity;
	private SweetAlertDialog progressDialog;
	private List<LocationJumpEntity> locationJumpList;

	/**
	 * Both station indexes start at -1 rather than 0 until a setter runs.
	 */
	private int upStationIndex = -1;
	private int downStationIndex = -1;
	private int upListPosition;
	private int downListPosition;
	private boolean hasCarCard;
	private boolean hasCarCardMedal;
	private String eyeState = "";
	private String refreshUserInfo = "";
	private String deviceToken = "";
	private String bindingCode = "";
	private String sessionKey = "";
	private String currentPage = "";
	private String loginTarget = "";
	private String cachedData = "";
	private String passwordHint = "";
	private boolean bombScreenOn;
	private boolean loggedOut;
	private boolean needRelogin;
	private boolean deviceVerifyShowing;
	private boolean scanSwitch;
	private boolean writeCardSwitch;
	private boolean firstLaunch;
	private boolean showGuide;
	private boolean refreshHome;
	private boolean refreshMine;

	public static CityTokenApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Wall-clock milliseconds at the moment the application was created.
		launchTime = System.currentTimeMillis();
		// preferences must be set before putString and loadUserInfo below, since both use it.
		preferences = getSharedPreferences("citytoken", Context.MODE_PRIVATE);
		try {
			// VERSION_NAME is not a profile key, so this writes only to the preferences file.
			putString("VERSION_NAME", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		loadUserInfo();
		// db is not declared in this class; it receives a DbHelper over citytoken.db.
		db = new DbHelper(this, "citytoken.db");
		businessManager = BusinessManager.getInstance();
		// Universal Image Loader needs init before any image is displayed; here it gets the
		// default configuration built from this context.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				// Only resume and destroy are acted on; the most recently resumed activity is
				// taken as current.
				currentActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				// Drops every reference to the destroyed activity, so it is not kept in the list
				// or as current or home.
				activities.remove(activity);
				if (currentActivity == activity) {
					currentActivity = null;
				}
				if (homeActivity == activity) {
					homeActivity = null;
				}
			}
		});
	}

	/** 从 SharedPreferences 读入用户信息 */
	public void loadUserInfo() {
		for (String key : USER_KEYS) {
			// Absent keys load as empty strings, so the profile getters never return null; running
			// this again replaces map values with what the file holds.
			userInfo.put(key, preferences.getString(key, ""));
		}
	}

	private String get(String key) {
		String value = userInfo.get(key);
		return value == null ? "" : value;
	}

	private void set(String key, String value) {
		// null is stored as an empty string in both the map and the file.
		if (value == null) {
			value = "";
		}
		// The map is written first; putString then commits the same value and, finding the key
		// present, writes the map again with the same result.
		userInfo.put(key, value);
		putString(key, value);
	}

	// ---------------- SharedPreferences ----------------

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously before returning; a null value removes the key from the
		// file, while the map keeps an empty string.
		preferences.edit().putString(key, value).commit();
		// Only keys already in userInfo are mirrored, so keys such as VERSION_NAME or a user id
		// stay in the file only.
		if (userInfo.containsKey(key)) {
			userInfo.put(key, value == null ? "" : value);
		}
	}

	/**
	 * getSecureString and the readers after it all return getString(key, defValue) from the same
	 * citytoken file, so each sees whatever putString stored under that key.
	 */
	public String getSecureString(String key, String defValue) {
		return getString(key, defValue);
	}

	public String getSessionValue(String key, String defValue) {
		return getString(key, defValue);
	}

	public String getPreferenceString(String key, String defValue) {
		return getString(key, defValue);
	}

	public String getPreference(String key, String defValue) {
		return getString(key, defValue);
	}

	public String getSetting(String key, String defValue) {
		return getString(key, defValue);
	}

	public String getValue(String key, String defValue) {
		return getString(key, defValue);
	}

	public String getProperty(String key, String defValue) {
		return getString(key, defValue);
	}

	public void putPreferenceString(String key, String value) {
		putString(key, value);
	}

	// ---------------- 用户信息 ----------------

	/** 登录用户 ID，未登录为空（Context 已有 int getLoginUserId()，故用此名） */
	public String getLoginUserId() {
		return get(USER_ID);
	}

	public void setUserId(String userId) {
		set(USER_ID, userId);
	}

	public void updateUserId(String userId) {
		set(USER_ID, userId);
	}

	public boolean isLoggedIn() {
		// Logged in means a non-empty user id: after logout the id is blank and this returns
		// false.
		return getLoginUserId().length() > 0;
	}

	public String getName() {
		// getName, getUserName and getRealName all read USER_NAME, and every name setter writes
		// it, so setting one changes what all of them return.
		return get(USER_NAME);
	}

	public void setName(String name) {
		set(USER_NAME, name);
	}

	public void saveName(String name) {
		set(USER_NAME, name);
	}

	public String getUserName() {
		return get(USER_NAME);
	}

	public void setUserName(String name) {
		set(USER_NAME, name);
	}

	public String getRealName() {
		return get(USER_NAME);
	}

	public void setRealName(String name) {
		set(USER_NAME, name);
	}

	public String getPhoneNum() {
		// Each phone getter reads PHONE_NUM, and each phone setter writes it through set.
		return get(PHONE_NUM);
	}

	public void setPhoneNum(String phoneNum) {
		set(PHONE_NUM, phoneNum);
	}

	public void savePhoneNum(String phoneNum) {
		set(PHONE_NUM, phoneNum);
	}

	public String getMobile() {
		return get(PHONE_NUM);
	}

	public String getMobileNumber() {
		return get(PHONE_NUM);
	}

	public String getPhoneNumber() {
		return get(PHONE_NUM);
	}

	public String getPhone() {
		return get(PHONE_NUM);
	}

	public void setPhone(String phone) {
		set(PHONE_NUM, phone);
	}

	public String getMobilePhone() {
		return get(PHONE_NUM);
	}

	public void setMobilePhone(String phone) {
		set(PHONE_NUM, phone);
	}

	public String getTelephone() {
		return get(PHONE_NUM);
	}

	public String getUserPhone() {
		return get(PHONE_NUM);
	}

	public String getLoginPhone() {
		return get(PHONE_NUM);
	}

	public String getIdCard() {
		// All identity-number accessors below share the ID_CARD value.
		return get(ID_CARD);
	}

	public void setIdCard(String idCard) {
		set(ID_CARD, idCard);
	}

	public String getIdNumber() {
		return get(ID_CARD);
	}

	public String getIdentityNum() {
		return get(ID_CARD);
	}

	public void setIdentityNum(String idCard) {
		set(ID_CARD, idCard);
	}

	public void saveIdentityNum(String idCard) {
		set(ID_CARD, idCard);
	}

	public String getIcard() {
		return get(ID_CARD);
	}

	public void setIdCardNumber(String idCard) {
		set(ID_CARD, idCard);
	}

	public void setCertificateNo(String idCard) {
		set(ID_CARD, idCard);
	}

	public String getIsbelieve() {
		// All authentication-status accessors share IS_BELIEVE, which is kept as text, so callers
		// compare strings rather than numbers.
		return get(IS_BELIEVE);
	}

	public void setIsBelieve(String state) {
		set(IS_BELIEVE, state);
	}

	public void saveIsbelieve(String state) {
		set(IS_BELIEVE, state);
	}

	public String getRealNameFlag() {
		return get(IS_BELIEVE);
	}

	public void setRealNameFlag(String state) {
		set(IS_BELIEVE, state);
	}

	public String getAuthStatus() {
		return get(IS_BELIEVE);
	}

	public void setAuthStatus(String state) {
		set(IS_BELIEVE, state);
	}

	public String getAuthState() {
		return get(IS_BELIEVE);
	}

	public void setAuthState(String state) {
		set(IS_BELIEVE, state);
	}

	public String getRealNameStatus() {
		return get(IS_BELIEVE);
	}

	public void setRealNameStatus(String state) {
		set(IS_BELIEVE, state);
	}

	public String getRealNameState() {
		return get(IS_BELIEVE);
	}

	public void setAuthLevel(String state) {
		set(IS_BELIEVE, state);
	}

	public String getImageHead() {
		// The avatar getters and setters share IMAGE_HEAD.
		return get(IMAGE_HEAD);
	}

	public void setImageHead(String imageHead) {
		set(IMAGE_HEAD, imageHead);
	}

	public void saveImageHead(String imageHead) {
		set(IMAGE_HEAD, imageHead);
	}

	public String getHeadUrl() {
		return get(IMAGE_HEAD);
	}

	public void setHeadUrl(String imageHead) {
		set(IMAGE_HEAD, imageHead);
	}

	public void setUserAvatar(String imageHead) {
		set(IMAGE_HEAD, imageHead);
	}

	public String getNickName() {
		return get(NICK_NAME);
	}

	public void setNickName(String nickName) {
		set(NICK_NAME, nickName);
	}

	public void saveNickName(String nickName) {
		set(NICK_NAME, nickName);
	}

	public String getCompany() {
		return get(COMPANY);
	}

	public void setCompany(String company) {
		set(COMPANY, company);
	}

	public void saveCompany(String company) {
		set(COMPANY, company);
	}

	public String getPosition() {
		return get(POSITION);
	}

	public void setPosition(String position) {
		set(POSITION, position);
	}

	public void savePost(String position) {
		set(POSITION, position);
	}

	public String getEmail() {
		return get(EMAIL);
	}

	public void setEmail(String email) {
		set(EMAIL, email);
	}

	public void saveEmail(String email) {
		set(EMAIL, email);
	}

	public String getAddress() {
		return get(ADDRESS);
	}

	public void setAddress(String address) {
		set(ADDRESS, address);
	}

	public void saveAddress(String address) {
		set(ADDRESS, address);
	}

	/** 手势密码（SHA-1） */
	public String getGesturePassword() {
		return get(PASSWORD);
	}

	public void setGesturePassword(String password) {
		set(PASSWORD, password);
	}

	public void saveShoushiPass(String password) {
		set(PASSWORD, password);
	}

	/**
	 * setPassword and setLoginPassword write the same PASSWORD slot as the gesture password
	 * setters, so each one overwrites the others.
	 */
	public void setPassword(String password) {
		set(PASSWORD, password);
	}

	public void setLoginPassword(String password) {
		set(PASSWORD, password);
	}

	public void setIsExistSBKAccount(String exist) {
		set(IS_EXIST_SBK_ACCOUNT, exist);
	}

	public void saveExistSBKAccount(String exist) {
		set(IS_EXIST_SBK_ACCOUNT, exist);
	}

	/**
	 * LOGIN_STATE and LAST_LOGIN_TIME are kept as strings and are blanked by logout.
	 */
	public void setLoginState(String state) {
		set(LOGIN_STATE, state);
	}

	public void setLastLoginTime(String time) {
		set(LAST_LOGIN_TIME, time);
	}

	public String getToken() {
		// getToken and getPushToken read the same token key, and all three token setters write it;
		// logout leaves it in place.
		return get(TOKEN);
	}

	public void setToken(String token) {
		set(TOKEN, token);
	}

	public void setUserToken(String token) {
		set(TOKEN, token);
	}

	public String getPushToken() {
		return get(TOKEN);
	}

	public void setPushToken(String token) {
		set(TOKEN, token);
	}

	// ---------------- 手势、指纹、安全 ----------------

	/** 手势密码开关：1 开启 */
	public String getGestureState() {
		return get(GESTURE_STATE);
	}

	public void setGestureState(String state) {
		set(GESTURE_STATE, state);
	}

	public void saveGestureState(String state) {
		set(GESTURE_STATE, state);
	}

	/** 剩余的手势解锁次数 */
	public String getGestureChances() {
		// Kept as a string, like every other profile value.
		return get(GESTURE_CHANCES);
	}

	public void setGestureChances(String chances) {
		set(GESTURE_CHANCES, chances);
	}

	public String getGestureRetryCount() {
		return get(GESTURE_CHANCES);
	}

	public void setGestureRetryCount(String chances) {
		set(GESTURE_CHANCES, chances);
	}

	/** 高安全模式：1 开启（后台超过 1 分钟即验证），0 关闭（30 分钟） */
	public String getHighSafetyState() {
		return get(HIGH_SAFETY_STATE);
	}

	public void setHighSafetyState(String state) {
		set(HIGH_SAFETY_STATE, state);
	}

	public String getSafetyState() {
		return get(HIGH_SAFETY_STATE);
	}

	public void saveSafetyState(String state) {
		set(HIGH_SAFETY_STATE, state);
	}

	/** 指纹登录开关，按用户保存：1 开启，0 拒绝，空为未设置 */
	public void saveSafetyEnabled(String state) {
		// The flag is stored with the current user id as its key, so each account keeps its own
		// setting. logout clears only USER_KEYS, so the flag stays in the file. Example: user 1001
		// enabling it stores key 1001 with value 1.
		putString(getLoginUserId(), state);
	}

	public void setFingerprintState(String state) {
		saveSafetyEnabled(state);
	}

	public boolean isSafetyEnabled() {
		// Only the exact text "1" counts as enabled; "0" or a missing key gives false.
		return "1".equals(getString(getLoginUserId(), ""));
	}

	public boolean isFingerprintEnabled() {
		return isSafetyEnabled();
	}

	public boolean isNoticeSwitch() {
		// Defaults to true when never saved, and is stored as a boolean, unlike the profile
		// values.
		return preferences.getBoolean("noticeSwitch", true);
	}

	public void saveNoticeSwitch(boolean on) {
		preferences.edit().putBoolean("noticeSwitch", on).commit();
	}

	/** 退出登录：清除用户信息 */
	public void logout() {
		// Blanks each profile key except TOKEN in both the map and the file, then resets the
		// car-card flags; registered activities and the other in-memory flags are left as they
		// are.
		for (String key : USER_KEYS) {
			if (!TOKEN.equals(key)) {
				set(key, "");
			}
		}
		hasCarCard = false;
		hasCarCardMedal = false;
	}

	public void clearUserSession() {
		logout();
	}

	public void clearLoginSession() {
		logout();
	}

	public void setLoggedOut(boolean loggedOut) {
		this.loggedOut = loggedOut;
	}

	public void setNeedRelogin(boolean needRelogin) {
		this.needRelogin = needRelogin;
	}

	public void setDeviceVerifyShowing(boolean showing) {
		this.deviceVerifyShowing = showing;
	}

	// ---------------- Activity 栈 ----------------

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so each activity is listed once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 关闭所有登记的 Activity */
	public void finishActivities() {
		// Loops over a copy and then clears the list; activities that are already finishing are
		// skipped rather than finished twice.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public void finishAllActivities() {
		finishActivities();
	}

	public void clearActivities() {
		finishActivities();
	}

	public void onActivityExit(Context context) {
		// remove takes any object, so passing a context that is not a listed activity removes
		// nothing.
		activities.remove(context);
	}

	/** 关闭首页之上的所有 Activity */
	public void backToRootActivity() {
		// Everything except homeActivity is finished, yet the whole list is cleared, so the home
		// activity is no longer tracked until it is added again.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != homeActivity && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public void setHomeActivity(Activity activity) {
		this.homeActivity = activity;
	}

	/** 当前在前台的 Activity */
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(String name) {
		// Stores the name in currentPage and leaves getCurrentActivity unchanged, since that value
		// comes from the resume callback.
		this.currentPage = name;
	}

	public void setCurrentPage(String name) {
		this.currentPage = name;
	}

	public void setLoginTarget(String className) {
		this.loginTarget = className;
	}

	// ---------------- 其它全局状态 ----------------

	public SweetAlertDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(SweetAlertDialog dialog) {
		this.progressDialog = dialog;
	}

	/**
	 * Returns the same dialog as getProgressDialog.
	 */
	public SweetAlertDialog getDialog() {
		return progressDialog;
	}

	/** 本地跳转规则（assets/jumpRule.xml） */
	public List<LocationJumpEntity> getLocationJumpList() {
		// Loaded on first use and cached; if the loader returns null, it runs again on the next
		// call.
		if (locationJumpList == null) {
			locationJumpList = JumpRouter.loadJumpRules(this);
		}
		return locationJumpList;
	}

	public void addRequest(StringRequest request) {
		RequestManager.getRequestQueue().add(request);
	}

	public int getUpStationIndex() {
		return upStationIndex;
	}

	public void setUpStationIndex(int index) {
		this.upStationIndex = index;
	}

	public int getDownStationIndex() {
		return downStationIndex;
	}

	public void setDownStationIndex(int index) {
		this.downStationIndex = index;
	}

	/** 上行（方向1）站点列表的滚动位置 */
	public int getUpListPosition() {
		return upListPosition;
	}

	public void setUpListPosition(int position) {
		this.upListPosition = position;
	}

	/** 下行（方向2）站点列表的滚动位置 */
	public int getDownListPosition() {
		return downListPosition;
	}

	public void setDownListPosition(int position) {
		this.downListPosition = position;
	}

	public boolean hasCarCard() {
		return hasCarCard;
	}

	public void setHasCarCard(boolean has) {
		// hasCarCard and hasCarCardMedal live only in memory, and both logout and onCarDeleted
		// reset them.
		this.hasCarCard = has;
	}

	public boolean hasCarCardMedal() {
		return hasCarCardMedal;
	}

	public void setHasCarCardMedal(boolean has) {
		this.hasCarCardMedal = has;
	}

	/** 删除车辆后车卡状态需重新查询 */
	public void onCarDeleted() {
		hasCarCard = false;
		hasCarCardMedal = false;
	}

	public String getEyeState() {
		return eyeState;
	}

	public void setEyeState(String eyeState) {
		this.eyeState = eyeState;
	}

	/** 服务端返回的用户信息版本（secretKey），变化时刷新用户信息 */
	public String getIsRefreshUserInfo() {
		return refreshUserInfo;
	}

	public void setIsRefreshUserInfo(String refreshUserInfo) {
		this.refreshUserInfo = refreshUserInfo;
	}

	/** 扫码登录：扫码得到的用户、业务编号与会话 */
	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	/**
	 * bindingCode and sessionKey are held in memory only, not in the preferences file.
	 */
	public void setBindingCode(String bindingCode) {
		this.bindingCode = bindingCode;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean isBombScreenOn() {
		return bombScreenOn;
	}

	public void setBombScreenOn(boolean on) {
		this.bombScreenOn = on;
	}

	/**
	 * The switches and flags below are in memory only and return to their defaults, false or
	 * empty, when the process restarts.
	 */
	public void setScanSwitch(boolean on) {
		this.scanSwitch = on;
	}

	public void setWriteCardSwitch(boolean on) {
		this.writeCardSwitch = on;
	}

	public void setFirstLaunch(boolean first) {
		this.firstLaunch = first;
	}

	public void setShowGuide(boolean show) {
		this.showGuide = show;
	}

	public void setRefreshHome(boolean refresh) {
		this.refreshHome = refresh;
	}

	public void setRefreshMine(boolean refresh) {
		this.refreshMine = refresh;
	}

	public void setCachedData(String data) {
		this.cachedData = data;
	}

	/**
	 * cachedData and passwordHint are plain in-memory strings that start out empty.
	 */
	public void setPasswordHint(String hint) {
		this.passwordHint = hint;
	}
}
