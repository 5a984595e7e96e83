/*
 * Static helpers for the Android app: network, storage and Wi-Fi state, screen metrics and dp
 * conversion, ID card parsing, input validation, bitmap effects, view sizing, URL parameter
 * extraction and request payload building. Many static methods read the shared static appContext,
 * which only the constructor sets, and density, which only init sets. An instance must therefore
 * be constructed, and init called, before getScreenWidth, dp2px, buildRequestData and similar
 * calls give useful results. createRequestWithNewId passes a fresh id to buildRequestData, which
 * appends shared parameters to the caller's JSON list.
 */
package com.pelrinex.citytoken.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.pluginFramework.settings.IflySetting;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {


	/**
	 * Set by buildRequestData from the package info; if that lookup fails, the previous value
	 * (initially null) is kept.
	 */
	private static String appVersionName;
	/**
	 * Static, so each constructor call replaces it for every static helper, and the most recently
	 * constructed context wins.
	 */
	private static Context appContext;
	/**
	 * Stays 0 until init runs, so dp2px returns 0 before then.
	 */
	private static float density;

	/**
	 * Example: " null " trims to length 4 but is not equal to "null" untrimmed, so it counts as
	 * non-empty.
	 */
	public static boolean isEmpty(String text) {
		return text == null
				|| text.trim().length() == 0 || text.equals("null");
	}

	public CommonUtils(Context context) {
		appContext = context;
	}

	private void shareMultipleToTimeLine(Context appContext,File[] files,String message){
		// Builds an explicit multi-image send aimed at a fixed component in another app's package.
		// startActivity throws if that component is not installed.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
		"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putExtra("Kdescription", message);
		ArrayList<Uri> imageUris = new ArrayList<Uri>();  
		for(int i=0;i<files.length;i++){
			Logger.log("shareMultiplePictureToTimeLine " + files[i].getPath());
			imageUris.add(Uri.fromFile(files[i])); 
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,imageUris);  
		appContext.startActivity(intent);
	}

	/**
	 * 判断是否有网络存在
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Without a context this returns false and shows no toast.
		if (appContext == null)
			return false;
		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// The toast appears only when there is no active network at all. An active but unavailable
		// network returns false silently.
		if (info != null) {
			return info.isAvailable();
		}
		BaseToast.showToastNotRepeat(appContext, "请先连接网络", 2000);
		return false;
	}

	/**
	 * 版本更新
	 * 
	 */
	public void markUpdateChecked() {

		// Writes app_isupdata = 1 only when the stored value differs, avoiding a redundant write.
		if (IflySetting.getInstance().getInt(
				"app_isupdata") != 1) {
			IflySetting.getInstance().setSetting(
					"app_isupdata", 1);
		}
	}

	public static int getScreenWidth() {
		// Uses the static appContext, so an instance must already have been constructed.
		WindowManager wm = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 判断文件是否存在，如果不存在则创建
	 * 
	 * @param filename
	 * @return 文件存在或创建成功时返回true
	 */
	public static boolean createFileIfAbsent(String filename) {
		// Creates missing parent directories first. Returns false only when createNewFile throws,
		// and true in every other case.
		File file = new File(filename);
		if (!file.exists()) {
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.i("file", "拍照文件创建失败");
				return false;
			}
		}
		return true;
	}

	public static String getGenderFromIdCard(String idcard) {
		String gender_String = "";
		if (idcard != null && !idcard.equals("")) {
			// Reads the 17th character (index 16) as a digit: odd gives "男" and even gives "女". A
			// shorter string or a non-digit throws instead.
			int gender_int = Integer.parseInt(idcard.substring(16, 17));

			// 判断性别
			if (gender_int % 2 == 1) {
				// 男
				gender_String = "男";

			} else {
				// 女
				gender_String = "女";
			}
		}
		return gender_String;
	}
	
	public static int getAgeFromIdCard(String idcard)
	{
		int age = -1;
	
		// Only 18-character IDs are parsed, and -1 means not computed. Characters 6..13 are read
		// as a four-digit year, month and day.
		if (idcard != null && !idcard.equals("") && idcard.length() == 18)
		{
			Calendar cal = Calendar.getInstance();

			int yearNow = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added to match the month digits in the ID.
			int monthNow = cal.get(Calendar.MONTH) + 1;
			int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

			int yearBirth = Integer.parseInt(idcard.substring(6, 10));
			int monthBirth = Integer.parseInt(idcard.substring(10, 12));
			int dayOfMonthBirth = Integer.parseInt(idcard.substring(12, 14));

			age = yearNow - yearBirth;

			// The year difference is reduced by one if the birthday has not come yet this year.
			// With the same month, birth day 15 and today's day 14, a difference of 30 becomes 29.
			if (monthNow < monthBirth)
			{
				age--;
			} else if (monthNow == monthBirth)
			{
				if (dayOfMonthNow < dayOfMonthBirth)
				{
					age--;
				}
			}
		}

		return age;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isNotificationEnabled(final Context context) {
		// Checks the notification app-op through reflection on checkOpNoThrow and
		// OP_POST_NOTIFICATION.
		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class appOpsClass = null;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

			// OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
			int value = (int)opPostNotificationValue.get(Integer.class);
			return ((int)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when reflection throws, and in that case notifications are reported as
		// enabled.
		return true;
	}
	/**
	 * 跳转到应用设置界面
	 * @param context
	 */
	public static void openAppSettings(Context context) {
		// API 9 and above opens the app details screen with a package: URI; older levels use the
		// settings component with a package-name extra.
		Intent intent = new Intent();
		// android app包名
		if (Build.VERSION.SDK_INT >= 9) { intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) { intent.setAction(Intent.ACTION_VIEW);
		intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
		intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		// Needed so that a non-activity context can start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 将一张图片裁剪成圆形
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @param selfPixels
	 *            目标图片的边长
	 * @return 圆形图片
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap, int selfPixels) {
		Paint paint = new Paint();
		// 设置画笔抗锯齿
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(selfPixels, selfPixels,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		// Draws an opaque circle first. Integer division makes a side of 101 give centre 50 and
		// radius 50.
		canvas.drawCircle(selfPixels / 2, selfPixels / 2, selfPixels / 2, paint);
		// 只保留图片与圆形相交的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps source pixels only where the circle was drawn. The bitmap is drawn at the
		// origin unscaled, so parts outside the square are cut off.
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return target;
	}
	/**
	 * 图片灰度处理
	 * 
	 * @param originImg
	 * @return
	 */
	public static Bitmap toGrayBitmap(Bitmap originImg) {
		int height = originImg.getHeight();
		// RGB_565 has no alpha, so transparent areas of the source become opaque in the result.
		Bitmap faceIconGreyBitmap = Bitmap.createBitmap(originImg.getWidth(), height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(faceIconGreyBitmap);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 turns the matrix into a greyscale conversion.
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvas.drawBitmap(originImg, 0, 0, paint);
		return faceIconGreyBitmap;
	}
	
	
	public static List<Map<String, String>> toSingleEntryMaps(Map<String, String> allParamsMap)
	{
		// Each key becomes its own single-entry HashMap, listed in the key-set iteration order of
		// the input map.
		List<Map<String, String>> singleEntryMap=new ArrayList<Map<String,String>>();
        for (Iterator<String> iterator = allParamsMap.keySet().iterator(); iterator
                .hasNext();) {
        	String  key   = iterator.next();
        	 allParamsMap.get(key);
        	 Map<String, String> map=new HashMap<String, String>();
        	 map.put(key, allParamsMap.get(key));
        	
        	singleEntryMap.add(map);
        }
		return singleEntryMap;
	}
	
	/**
	 * 修改ListViewHeight
	 * 
	 * @param listView
	 * 
	 */
	public static void setListViewHeight(ListView listView, BaseAdapter adapter,int maxListHeight) {
		// 获取ListView对应的Adapter
		if (adapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Passing null as the convert view makes the adapter build a fresh view for each item.
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// Adds dividers between items only: 3 items of 100 px with a 2 px divider total 304.
		totalHeight+=listView.getDividerHeight()*Math.max(adapter.getCount()-1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The height is capped at maxListHeight, so with a cap of 250 the example above becomes
		// 250.
		params.height = totalHeight > maxListHeight?maxListHeight:totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * 修改ViewGroupHeight
	 * 
	 * @param viewGroup
	 * 
	 */
	public static void setViewGroupHeight(ViewGroup viewGroup, int itemCount,
			int itemHeight, int maxListHeight) {
		// Example: 5 items of 80 give 400; with a cap of 300 the height becomes 300.
		int totalHeight = itemCount * itemHeight;
		ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
		params.height = totalHeight > maxListHeight ? maxListHeight
				: totalHeight;
		viewGroup.setLayoutParams(params);
	}
	/**
	 * 根据规则获取加密key
	 * 
	 * @param rule 规则编号
	 * @return
	 */
	public static String getSecretKey(String rule) {
		// Rules "1" to "8" each select a fixed key string. Any other value, including null, gets
		// the default key.
		String key ="";
		if("1".equals(rule)){
			key = "YOUR_SECRET_KEY_1";
		}else if("2".equals(rule)){
			key = "YOUR_SECRET_KEY_2";
		}else if("3".equals(rule)){
			key = "YOUR_SECRET_KEY_3";
		}else if("4".equals(rule)){
			key = "YOUR_SECRET_KEY_4";
		}else if("5".equals(rule)){
			key = "YOUR_SECRET_KEY_5";
		}else if("6".equals(rule)){
			key = "YOUR_SECRET_KEY_6";
		}else if("7".equals(rule)){
			key = "YOUR_SECRET_KEY_7";
		}else if("8".equals(rule)){
			key = "YOUR_SECRET_KEY_8";
		}else {
			key = "YOUR_SECRET_KEY_DEFAULT";
		}
		return key;
	}

	/**
	 * 校验电话合法
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isValidPhone(String str) {
		// Accepts exactly 11 characters: '1', then one character from the bracket class, then nine
		// digits. A null argument throws.
		Pattern p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	   /** 
     * 校验邮箱Email 
     * @param email 
     * @return 
     */  
    public static boolean isValidEmail(String email) {   
       // The local part allows letters, digits, '_', '-' and '.'. The domain is either a bracketed
       // dotted-number prefix or dotted labels, and it must end with 2-4 letters or 1-3 digits. A
       // null argument throws.
       return email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");    
      }

	// 判断服务是否开启
	public static boolean isServiceRunning(Context context,
			String ServiceName) {
		boolean isRunning = false;
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 1000 running services.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(1000);
		if (runningService.size() <= 0)
			return false;
		for (int i = 0; i < runningService.size(); i++) {
			// Compares the full class name exactly, so ServiceName must be fully qualified.
			if (runningService.get(i).service.getClassName().equals(
					ServiceName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param avtivity
	 */
	public static void hideKeyboard(Activity avtivity) {
		InputMethodManager imm = (InputMethodManager) avtivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and a view has focus, because
		// the window token comes from the focused view.
		if (imm.isActive() && avtivity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(avtivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 判断SDCard是否有效
	 * 
	 * @return
	 */
	public static boolean isSdCardMounted() {
		boolean mount = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mount = true;
		}
		return mount;
	}

	/**
	 * 获取wifi信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiSsid(Context context) {
		String wifiId = null;
		WifiManager mWifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		Logger.log("SSID", wifiInfo.getSSID());
		// "<unknown ssid>" and an empty SSID both become "". Any other SSID is returned as Android
		// gives it, which wraps UTF-8 names in double quotes.
		if (wifiInfo.getSSID().equals("<unknown ssid>") || wifiInfo.getSSID().equals("")) {
			wifiId = "";
		} else {
			wifiId = wifiInfo.getSSID();
		}
		return wifiId;
	}

	/**
	 * 获取SDCard路径
	 * 
	 * @return
	 */
	public static String getSdCardPath() {
		if (isSdCardMounted()) {
			// Null means external storage is not mounted.
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * 字符串中查找字符
	 * 
	 * @param source
	 * @param find
	 * @return
	 */
	public static int countOccurrences(String source, String find) {
		if (source == null) {
			return 0;
		}
		if (find == null || find.length() == 0) {
			throw new IllegalArgumentException(
					"The param findString cannot be null or 0 length.");
		}
		// Counts non-overlapping matches from the drop in length: "aaaa" with "aa" loses 4
		// characters, and 4 / 2 gives 2.
		return (source.length() - source.replace(find, "").length())
				/ find.length();
	}

	/**
	 * 判断是否图片
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isImageFile(String fileName) {
		// The suffix match is case-sensitive, so "photo.JPG" returns false.
		if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
				|| fileName.endsWith(".png")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据手机的分辨率从dp 的单位转成为px(像素)
	 */
	public static int dp2px(float dpValue) {
		float scale = getDensity();
		// Adding 0.5 rounds half up for positive values: with density 2.0, 10.3 dp gives 21.1,
		// which becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素)的单位转成为dp
	 */
	public static int px2dp(float pxValue) {
		float scale = getDensity();
		return (int) (pxValue / scale + 0.5f);
	}

	public static float getDensity() {
		return density;
	}

	/** 读取屏幕密度，供 dp2px、px2dp 使用 */
	public void init() {
		// appContext must already be set by the constructor before this runs.
		density = appContext.getResources().getDisplayMetrics().density;
	}

	/** 页面关闭动画 */
	public static void exitTransition(Activity activity) {
		// Takes effect only when called right after finish or startActivity.
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public static RequestData createRequestWithNewId(String method,
			String params) {
		// Removing the hyphens leaves a 32-character hexadecimal request id.
		String requestid = UUID.randomUUID().toString().replaceAll("-", "");
		return buildRequestData(requestid, method, params);
	}

	/**
	 * 构建通信请求请求数据
	 * 
	 * @param requestid
	 *            请求ID
	 * @param method
	 *            api名称
	 * @param params
	 *            api 参数
	 * 
	 */
	public static RequestData buildRequestData(String requestid, String method,
			String params) {

		// Returns null when no instance has set the context yet.
		if (appContext == null) {
			return null;
		}

		// 获取API公有参数
		String publicParams = null;

		// 客户端版本号
		String clientVersion = null;
		// params must be JSON array text; Gson gives null for null or empty input, and the add
		// calls below then throw.
		List arrayList = new com.google.gson.Gson().fromJson(params,
				List.class);
		Map apiCodeMap = new HashMap();
		// The area code, user id, device token and model are each appended as single-key maps. A
		// one-element params list therefore becomes five elements in publicParams.
		apiCodeMap.put("ctAreaCode", "3402");
		

		Map userIdParam = new HashMap();
		userIdParam.put("customUserId", CityTokenApplication
				.getInstance().getLoginUserId());

		Map deviceParam = new HashMap();
		deviceParam.put("customToken", DeviceUtil.getDeviceId2(appContext));
		
		Map modelParam = new HashMap();
		modelParam.put("customModel", android.os.Build.MODEL);

		arrayList.add(apiCodeMap);
		arrayList.add(userIdParam);
		arrayList.add(deviceParam);
		arrayList.add(modelParam);

		publicParams = new com.google.gson.Gson().toJson(arrayList);

		PackageManager pm = appContext.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
			appVersionName = String.valueOf(pi.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		clientVersion = "123456789test";

		// A SecurityException while collecting device info, such as a missing phone permission,
		// shows a toast and returns null.
		try {
			String deviceInfo = new com.google.gson.Gson()
					.toJson(CityTokenApplication.businessManager
							.getDeviceInfo());
			RequestData requestData = new RequestData(requestid, method,
					publicParams, clientVersion, appVersionName, deviceInfo, "");

			Logger.log("method=" + method + " RequestData="
					+ publicParams);
			return requestData;
		} catch (SecurityException exception) {
			BaseToast.showToastNotRepeat(appContext, "请开启电话相关权限...", 2000);
			return null;
		}

	}
	/**
	 * 获取参数中某特定值
	 * 
	 * @param url
	 * @param flagparam
	 * @return
	 */
	public static String getUrlParam(String url, String flagparam) {
		String[] arrSplit = null;
		String strUrlParam = url;
		Map<String, String> mapRequest = new HashMap<String, String>();
		// Only the text after the first '?' is used, and it is split on '&' and then on '='.
		arrSplit = strUrlParam.split("[?]");
		if (arrSplit.length > 1) {
			if (arrSplit[1] != null) {
				String[] arrSplitEqual = null;
				arrSplitEqual = arrSplit[1].split("[&]");
				for (String strSplit : arrSplitEqual) {
					arrSplitEqual = strSplit.split("[=]");
					if (arrSplitEqual.length > 1) {
						// A later duplicate key overwrites an earlier one, and a value containing
						// '=' keeps only the text before its second '='.
						mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
					} else {
						if (arrSplitEqual[0] != "") {
							// A key with no '=' maps to "". For "a?x=1&y", "y" returns "", "x"
							// returns "1" and any other name returns null.
							mapRequest.put(arrSplitEqual[0], "");
						}
					}

				}

			}
		}
		return mapRequest.get(flagparam);
	}

	public static String getAbsParam(String url) {
		Logger.log("fw", "url.index==>" + url.indexOf("absParam=") + "url.length()" +url.length() );
		// Returns everything after "absParam=" to the end, including any later parameters. Without
		// the marker, indexOf gives -1 and the result starts at index 8.
		return url.substring(url.indexOf("absParam=") + "absParam=".length(),
				url.length());
	}

	public static String getNewsParam(String url) {
		// Same as getAbsParam: without "newsParam=" the result starts at index 9.
		return url.substring(url.indexOf("newsParam=") + "newsParam=".length(),
				url.length());
	}

	/**
	 * @Description: 过滤输入中的特殊字符
	 * @param editText
	 */
	public static void applySpecialCharFilter(EditText editText) {
		// setFilters replaces any filters already set on the field.
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Pattern p = Pattern
						.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
				Matcher m = p.matcher(source.toString());
				// One special character anywhere in the inserted text drops the whole insertion,
				// so pasting "ab#c" inserts nothing. Returning null keeps the input unchanged.
				if (m.find()) {
					return "";// 返回空,相当于过滤掉特殊字符
				}
				return null;
			}
		} });
	}
}
