/*
 * Shows a housing-fund web page in a BaseWebView and answers its requests through the
 * JsBridgeComponent registered as "publicAccumulationComponents". When the page calls onExec, the
 * callback id is stored in callbackFunction, and some actions start a ServerRequest: M0676 for
 * fund details (message 0x10) or M0677 for the deposit proof (message 0x11). handleMessage turns
 * each reply into a JSON payload and passes it to sendResultToWeb, which calls the stored callback
 * inside the page. Each bridge call overwrites callbackFunction, so a late reply goes to whichever
 * callback arrived most recently. The "savePhoto" action downloads an image and writes it as a
 * JPEG under cacheDir, then asks the media scanner to index the file.
 */
package com.pelrinex.citytoken.ui.activity.gongjijin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.IdCardUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公积金主页页面
 */
public class PublicAccumulationFundActivity extends BaseCityActivity implements Handler.Callback {

	// js回调函数
	private String callbackFunction;

	//webview容器
	private LinearLayout webContainer;
	/**
	 * Created in onCreate and used by sendResultToWeb for every callback into the page; onDestroy
	 * detaches it from its container and destroys it.
	 */
	private BaseWebView webView;

	private final static int DEFAULT_RESULT_CODE = 0x0;

	//外部存储目录
	private final static String externalStorageDir = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
	//缓存目录
	private final static String cacheDir = externalStorageDir + "/citytoken";

	//默认占位变量
	private String placeholderText = "";
	/**
	 * Holds the last label computed by getGenderFromIdCard, which returns it unchanged for a blank
	 * id: "" on the first call, otherwise the previous result.
	 */
	private String sexLabel = "";


	/**
	 * Built in onCreate with this activity as its callback; ServerRequest replies arrive in
	 * handleMessage, with what 0x10 for fund details and 0x11 for the deposit proof.
	 */
	private Handler messageHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.setThreadPolicy(
			new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog().build());
		// penaltyDeath makes any detected leaked SQLite object or unclosed Closeable end the
		// process instead of only logging it.
		StrictMode.setVmPolicy(
			new StrictMode.VmPolicy.Builder().
				detectLeakedSqlLiteObjects().
				detectLeakedClosableObjects().
				penaltyLog().
				penaltyDeath().build());

		setContentView(R.layout.activity_public_accumulation_fund);
		// A Handler created in onCreate uses the main thread's looper, so handleMessage, and the
		// JavaScript calls it makes, run on the UI thread.
		messageHandler = new Handler(this);
		//创建BaseWebView
		webView = new BaseWebView(this);
		fixWebView(webView);

		// 禁用保存密码功能
		webView.getSettings().setSavePassword(false);

		//初始化容器
		webContainer = (LinearLayout) findViewById(R.id.qichemp_webview);
		//移除所有view
		webContainer.removeAllViews();

		//打开url
		webView.loadUrl("http://news.portal.example/topic/test/outsource/gjj/html/public-accumulation-fund-depositptroof.html");


		/**
		 * 添加组件
		 */
		webView.registerComponents("publicAccumulationComponents", new JsBridgeComponent());
		//往容器里添加webview
		webContainer.addView(webView);

		// Only applies while the WebView has key focus; back presses become a call to the page's
		// backClick function.
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// ACTION_DOWN sends backClick({code:"OK",message:""}) to the page; the activity
				// closes only when the page later invokes the "back" or "finish" bridge action.
				if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {

					// 通知页面后退
					sendResultToWeb("", "", "backClick");

					// Consuming the event stops the default back handling from finishing the
					// activity; ACTION_UP and other keys return false and fall through.
					return true;

				}
				return false;
			}
		});

	}

	/**
	 * Formats the current time with the given pattern; "yyyy-MM-dd HH-mm-ss" uses hyphens instead
	 * of colons because the result becomes part of a file name.
	 */
	public static String sdf(String pattern){
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(new Date());
	}

	/**
	 * 查询缴存信息
	 */
	private void loadFundData() {
		Map<String, String> filterMap = new HashMap<>();
		filterMap.put("idCard", app.getIdCard());

		//装配请求参数
		List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(filterMap);
		Gson converter = new Gson();
		// Operation M0676 with the user's id card; the reply reaches handleMessage as what 0x10
		// and ends in the page's stored callback.
		RequestData reqData = CommonUtils.createRequestWithNewId("M0676", converter.toJson(params));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "");
		requestMap.put("data", converter.toJson(reqData));
		// 实例化请求工具类
		new ServerRequest(PublicAccumulationFundActivity.this, "", requestMap, messageHandler, 0x10, AppConstants.MODE_ONE, true, "数据加载中...").send();
	}

	/**
	 * 获取缴存证明
	 */
	private void loadDepositProofData() {
		Map<String, String> filterMap = new HashMap<>();
		filterMap.put("idCard", app.getIdCard());

		//装配请求参数
		List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(filterMap);
		Gson converter = new Gson();
		// Operation M0677; the reply arrives as what 0x11 and carries either an image URL or a
		// message to show in a toast.
		RequestData reqData = CommonUtils.createRequestWithNewId("M0677", converter.toJson(params));
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", "");
		requestMap.put("data", converter.toJson(reqData));
		// 实例化请求工具类
		new ServerRequest(PublicAccumulationFundActivity.this, "", requestMap, messageHandler, 0x11, AppConstants.MODE_ONE, true, "缴存证明加载中...").send();
	}


	/**
	 * Result code "0000" dispatches on msg.what; "2005" with empty data sends a fallback payload
	 * marked "暂无数据"; any other code shows the server's result message. Returning false reports the
	 * message as unhandled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult ar = (ApiResult) msg.obj;
		String dataStr;
		// 判断是否请求成功
		if (("0000").equals(ar.getResultCode())) {
			dataStr = ar.getResultData().toString();
			// An empty result or the literal text "null" sends nothing back to the page.
			if(!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)){
				try {
					switch (msg.what) {
						case 0x10:
							// getString throws JSONException when any listed key is missing, so a
							// partial record sends no callback at all.
							JSONObject jsonObject= new JSONObject(dataStr);
							Map<String, Object> pageData = new HashMap<>();

							pageData.put("name",jsonObject.getString("name"));
							pageData.put("gender",jsonObject.getString("gender"));
							pageData.put("id_card",jsonObject.getString("sfzh"));
							pageData.put("company_name",jsonObject.getString("dwmc"));
							pageData.put("card_number",jsonObject.getString("grgjjzh"));
							pageData.put("time",jsonObject.getString("khsj"));
							pageData.put("status",jsonObject.getString("zhzt"));
							pageData.put("base",jsonObject.getString("jcjs"));
							// Joins the employer and personal rates; for example dwjcbl "12%" and
							// grjcbl "8%" give "单位:12% 个人:8%".
							pageData.put("proportion","单位:"+jsonObject.getString("dwjcbl")+" 个人:"+jsonObject.getString("grjcbl"));
							pageData.put("month_money",jsonObject.getString("yjce"));
							pageData.put("leave_money",jsonObject.getString("jcye"));
							pageData.put("current_time",jsonObject.getString("zjlxjckssj")+"至"+jsonObject.getString("zjlxjcjssj"));
							pageData.put("current_content",jsonObject.getString("gjjdkjl"));
							pageData.put("money",jsonObject.getString("gjjdkje"));
							sendResultToWeb("",new Gson().toJson(pageData),callbackFunction);

							break;
						case 0x11:
							// Data containing "http" is treated as a URL and sent as a Gson-quoted
							// string, so the page receives a JavaScript string literal.
							if (ar.getResultData().contains("http")) {
								sendResultToWeb("",new Gson().toJson(dataStr),callbackFunction);
							}else {
								BaseToast.showToastNotRepeat(PublicAccumulationFundActivity.this, ar.getResultData(), 2000);
							}
						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}else if (("2005").equals(ar.getResultCode())){
			if ("".equals(ar.getResultData())){
				Map<String, Object> pageData = new HashMap<>();

				pageData.put("name",app.getUserName());
				pageData.put("id_card",app.getIdCard());
				// No gender comes from the server here, so it is derived locally from the id card.
				pageData.put("sex",getGenderFromIdCard(app.getIdCard()));
				pageData.put("data","暂无数据");
				sendResultToWeb("",new Gson().toJson(pageData),callbackFunction);
			}else {

				BaseToast.showToastNotRepeat(PublicAccumulationFundActivity.this, ar.getResultData(), 2000);
			}
		}else {
			// 请求失败
			BaseToast.showToastNotRepeat(PublicAccumulationFundActivity.this, ar.getResultMessage(), 2000);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its container before destroy() so that it is no longer
		// attached to the view tree.
		if (null != webView) {
			if (null != webContainer) {
				//移除此容器下的webview
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}


	/**
	 * JS-java交互组件
	 */
	public class JsBridgeComponent extends AbsComponents {

		@Override
		protected void onInit(Context context, BrowserCore browserCore) {

		}

		@Override
		protected ComponentsResult onExec(String action, final String cbId, JSONArray arguments) throws Exception {
			// Stored before dispatch, so any asynchronous reply triggered by this call, such as
			// the fund details, goes back to this callback id.
			callbackFunction = cbId;
			if ("data".equals(action)) {

				// "data" answers at once with locally known user fields marked "页面展示", then starts
				// loadFundData, whose reply later calls the same callback again with the full
				// record.
				Map<String, Object> pageData = new HashMap<>();

				pageData.put("name",app.getUserName());
				pageData.put("id_card",app.getIdCard());
				pageData.put("sex",getGenderFromIdCard(app.getIdCard()));
				pageData.put("data","页面展示");
				sendResultToWeb("",new Gson().toJson(pageData),callbackFunction);
				loadFundData();
			} else if ("back".equals(action)) {
				finish();
			} else if("savePhoto".equals(action)){
				// Argument 0 is the image URL; a download IOException propagates out of onExec,
				// and a null bitmap (non-200 status or undecodable stream) skips saving without
				// notice.
				Bitmap bitmap = downloadBitmap(arguments.getString(0));

				if (bitmap != null) {
					// An empty child directory places the file directly in cacheDir, with a
					// time-stamped name so repeated saves do not collide.
					saveBitmapToFile(bitmap,"城市令-公积金缴存证明_"+ sdf("yyyy-MM-dd HH-mm-ss")+".jpg","");
				}

			}else if ("getPhoto".equals(action)){

				loadDepositProofData();
			}else if ("finish".equals(action)){

				finish();
			}

			return null;
		}
	}

	/**
	 * 统一返回值给web的方法
	 * @param returnCode
	 * @param returnMessage
	 */
	public void sendResultToWeb(String returnCode, String returnMessage,String callbackFunction) {
		//拼接返回以及返回的message{code:"OK",message:""}
		String returnStr = "{code:"+(StringUtils.isBlank(returnCode)?"\"OK\"":returnCode)
			+",message:"+(StringUtils.isBlank(returnMessage)?"\"\"":returnMessage)+"}";

		// Builds a JavaScript object literal with unquoted keys: a blank code becomes "OK", a
		// blank message becomes "". The message is inserted raw, so it must already be a valid JS
		// expression, e.g. {"a":1} gives cb({code:"OK",message:{"a":1}});.
		webView.loadJavaScript(callbackFunction+"(" + returnStr + ");");
	}

	/**
	 * 下载图片
	 * @param photoUrl
	 * @return
	 */
	public static Bitmap downloadBitmap(String photoUrl) throws IOException{

		// Connection timeout is 5000 ms; the stream is closed and the connection released in the
		// finally blocks, even when decoding throws.
		HttpURLConnection con = (HttpURLConnection) new URL (photoUrl).openConnection();
		con.setConnectTimeout(5000);
		con.setRequestMethod("GET");
		try {
			if(con.getResponseCode() == 200){
				InputStream in = con.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} finally {
			con.disconnect();
		}
		// Reached for any status other than 200.
		return null;
	}

	/**
	 * 保存图片至SD卡
	 * @param bitmap 图片
	 * @param photoName   图片名称
	 * @param childCacheDir 子缓存目录
	 * @throws IOException
	 */
	public void saveBitmapToFile(Bitmap bitmap,String photoName,String childCacheDir) throws IOException{

		//图片保存的路径
		String filePath =cacheDir+childCacheDir;
		//新建文件
		File file = new File(filePath);
		// Creates the whole directory chain under cacheDir when it does not exist yet.
		if(!file.exists()){
			file.mkdirs();
		}
		File imagePath = new File(filePath, photoName);
		if (!imagePath.exists()) {
			imagePath.createNewFile();
		}
		// The file is written as JPEG at quality 80; opening a FileOutputStream truncates any
		// existing file with the same name.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imagePath));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
		// The media-scan broadcast makes the saved file visible to gallery apps.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(imagePath));
		app.sendBroadcast(intent);

		BaseToast.showToastNotRepeat(PublicAccumulationFundActivity.this, "保存成功", 2000);
	}

	/**
	 * 根据身份证号获取性别
	 */
	public String getGenderFromIdCard(String idCard) {
		if (StringUtils.isNotBlank(idCard)) {
			// A 15-digit id is first converted to 18 digits so the sex digit is always at index
			// 16.
			idCard = (idCard.length() == 15 ? IdCardUtils.convert15To18(idCard) : idCard);//15位转为18位
			// Takes the 17th character; for example an id whose 17th digit is 3 gives 3 % 2 == 1,
			// so the label is "先生". A non-digit throws NumberFormatException, and an id shorter
			// than 17 characters throws StringIndexOutOfBoundsException.
			int sexNum = Integer.parseInt(idCard.substring(16).substring(0, 1));//得到性别号

			if (sexNum % 2 == 0) {//奇数是男生 偶数是女生
				sexLabel = "女士";
			} else {
				sexLabel = "先生";
			}
		}
		return sexLabel;
	}
}
