/*
 * Hosts a web page in a BaseWebView and connects it to native features: fetching the user's work
 * list, opening detail and other screens, taking or picking photos, and tracking which
 * certificates are selected. The page calls in through two registered components and one
 * JavaScript interface. Results go back by running the JavaScript function named in the shared
 * callbackMethod field with a JSON argument, so a newer request replaces the target of one still
 * pending. Bridge and network work is posted to a Handler whose codes 16, 17 and 18 clear history,
 * return a Base64 image or return the list response. Camera, gallery and certificate-picker
 * results come back through activity request codes 1, 3 and 23.
 */
package com.pelrinex.citytoken.ui.activity.MyInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.Banshi.WorkHallHomeActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsMyWorkListVer1Activity extends BaseCityActivity implements Handler.Callback,View.OnClickListener,
        JsBridgeComponent.OperationCallback{
	/**
	 * Each camera capture is written to the fixed file zj.jpg in this directory, so every new
	 * photo replaces the previous one.
	 */
	private static final String uploadDir = Environment.getExternalStorageDirectory().getPath() + File.separator+".citytoken"+File.separator+"oneCardImg"+File.separator+"upload"+File.separator;
	private BaseWebView webView;
	private Handler handler;
	private JsBridgeComponent webOperationBridge;
	private String title,titleShowType;
	private LoadingDialog loadingDialog;
	private PhotoPopupWindow photoPopup;
	@ViewInject(id = R.id.abs_webview)
	private LinearLayout webContainer;
	@ViewInject(id = R.id.ll_jiazai)
	private LinearLayout loadingLayout;
	@ViewInject(id = R.id.progressDialog)
	private LinearLayout progressLayout;
	@ViewInject(id = R.id.back_tv, listenerName = "onClick", methodName = "onClick")
	private TextView backText;
	@ViewInject(id=R.id.right_function_text_1,
            listenerName= "onClick", methodName = "onClick")
	private TextView rightFunctionText;
	private TitleBar titleBar;
	/**
	 * Certificate lists keyed by the attachment's zzKey. The picker result (code 23) fills or
	 * updates them, and a zjDelete request unchecks one entry.
	 */
	private Map<String,List<OneCardCertificatesEntity>> certificatesByZzKey = new HashMap<String, List<OneCardCertificatesEntity>>();
	/**
	 * Name of the page function that receives the next native result. onExec sets it on every
	 * call, and the photo, upload and file requests set it too.
	 */
	private String callbackMethod;
	private List<OneCardCertificatesEntity> selectedCertificates = new ArrayList<OneCardCertificatesEntity>();
	/**
	 * The attachment currently being edited. showCertificates and picker result 23 do nothing
	 * while it is null.
	 */
	private AttachmentEntity attachment;
	private Gson gson = new Gson();
	private ImageStore imageUtils;
	/**
	 * base64Image is read by message 17 after a photo is encoded. tmpPicPath is the camera output
	 * file that result code 1 decodes.
	 */
	private String base64Image = "",tmpPicPath="",requestUuid="",reservedText = "",reservedDefault = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myworklist_ver1_abs);
		// The handler is built on the UI thread, so work posted from JavaScript-interface threads
		// or request callbacks runs in handleMessage on that thread.
		handler = new Handler(this);
		imageUtils = new ImageStore(AbsMyWorkListVer1Activity.this);
		DeviceUtil deviceUtil = new DeviceUtil(this);
		loadingDialog = new LoadingDialog(this,"信息加载中...",false);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftTextVisibility(View.GONE);
		webView = new BaseWebView(this);
		fixWebView(webView);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The app version and a platform tag are added to the user agent so the page can tell it
		// runs inside the app.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
						ua + ";citytoken/" + deviceUtil.getVersionName()
								+ ";citytoken/Android");
		// The page reaches ShareDataBridge as getShareData.ClearHistory(...).
		webView.addJavascriptInterface(new ShareDataBridge(), "getShareData");
		// Any failure while reading the extras, such as a null bundle when no extras were passed,
		// loads the fallback page instead.
		try {
			Bundle bundel = getIntent().getExtras();
			String webUrl = bundel.getString("webUrl");
			title = bundel.getString("title");
			titleShowType = bundel.getString("titleShowType");
			// A blank value becomes "0", which shows the right function area just like "1" does.
			// "2" hides it, and any other value leaves it as it was.
			titleShowType = StringUtils.isBlank(titleShowType) ? "0": bundel.getString("titleShowType");
			applyTitleShowType(bundel);
			if (!StringUtils.isBlank(title)){
				titleBar.setTitle(title);
			}
			webView.loadUrl(webUrl);
		} catch (Exception e) {
			webView.loadUrl("http://news.portal.example/404");
		}
		// Offline, the page container is hidden and loadingLayout is shown. Online, the progress
		// layout appears at page start and is hidden again at page finish.
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!isNetworkAvailable()) {
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				}else{
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageFinished(WebView webView, String url) {
				// The back text is shown only while the WebView has history to go back to.
				if (webView.canGoBack()) {
					titleBar.setLeftTextVisibility(View.VISIBLE);
				} else {
					titleBar.setLeftTextVisibility(View.GONE);
				}
				if (!isNetworkAvailable()) {
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				}else{
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself.
				return false;
			}
			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				return false;
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's own title is used only when the intent supplied no title.
				if (StringUtils.isBlank(AbsMyWorkListVer1Activity.this.title))
				titleBar.setTitle(title);
			}
		});

		// baseComponents calls go through JsBridgeComponent, which calls back doOperation here.
		// myWorkComponents calls go to MyWorkComponents.
		webOperationBridge = new JsBridgeComponent(this, webView);
		webOperationBridge.setOperationCallback(this);
		webView.registerComponents("baseComponents", webOperationBridge);
		webView.registerComponents("myWorkComponents", new MyWorkComponents());
		// Loading already started in the try block above; the view is attached only after its
		// listener and components are in place.
		webContainer.addView(webView);
	}

	private void applyTitleShowType(Bundle bundel) {
		if ("1".equals(titleShowType) || "0".equals(titleShowType)) {
			titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
		}else if("2".equals(titleShowType))
		{
			titleBar.setRightFunctionLayoutVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles "myWorkComponents" calls from the page. onExec saves the callback name for every
	 * service, then acts on it. "data" starts loadWorkList, and the list arrives later through
	 * message 18. "appClick" reads [caseNo, type, oid] from params and opens one of two detail
	 * screens. "templ" does nothing. Every path returns null, so any result reaches the page only
	 * through a later JavaScript call.
	 */
	public class MyWorkComponents extends AbsComponents {

		@Override
		protected void onInit(Context ctx, BrowserCore core) {

		}

		@Override
		protected ComponentsResult onExec(String serviceName,
				String callbackName, JSONArray params) throws Exception {
			callbackMethod = callbackName;
			Logger.log("fw", "action====>" + serviceName);
			Logger.log("fw", "callBackMethod====>" + callbackName);
			Logger.log("fw", "params====>" + params);
			if ("templ".equals(serviceName)) {
			} else if ("data".equals(serviceName)) {
				loadWorkList(callbackMethod);
			}else if ("appClick".equals(serviceName)) {
				// getString throws JSONException when an index is missing, and the exception
				// leaves onExec.
				String caseNo = params.getString(0);
				String type = params.getString(1);
				if ("work_schedule_ems".equals(type)) {
					String oid = params.getString(2);
					// caseNo goes in as a direct extra and the rest as a bundle. putExtras merges
					// both into the same extras. titleShowType "2" hides the detail screen's right
					// function area.
					Intent intent = new Intent(AbsMyWorkListVer1Activity.this, AbsMyWorkDetailVer1Activity.class);
					Bundle bundle = new Bundle();
					String webUrl = "http://news.portal.example/topic/my_work/html/work_schedule_ems.html";
					bundle.putString("webUrl", webUrl);
					bundle.putString("title", "办事进度");
					bundle.putString("titleShowType", "2");
					intent.putExtra("caseNo", caseNo);
					bundle.putString("oid", oid);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if ("work_schedule".equals(type)) {
					Intent intent = new Intent(AbsMyWorkListVer1Activity.this, MyBanshiDetailActivity.class);
					intent.putExtra("linkUrl", caseNo);
					intent.putExtra("jsonstr", type);
					intent.putExtra("oid", "");
					startActivity(intent);
				} 
			}
			return null;
		}
	}

	/**
	 * ClearHistory ignores its argument and only posts message 16, because the WebView must be
	 * touched on the UI thread while JavaScript-interface calls arrive on another thread.
	 */
	private class ShareDataBridge {
		@JavascriptInterface
		public void ClearHistory(String noSenseParamJson) {
			Message msg = new Message();
			msg.what = 16;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Requests page 1 with a page size of 10000 so the whole list comes in one response. The call
	 * uses service code M0572 and handler code 18, so handleMessage case 18 receives the
	 * ApiResult.
	 */
	private void loadWorkList(String callbackMethod) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", app.getLoginUserId());
		data.put("pageNo", "1");
		data.put("pageSize", "10000");
		List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(data);
		Map<String, String> params = new HashMap<String, String>();
		RequestData request = CommonUtils.createRequestWithNewId(
				"M0572", new Gson().toJson(list));
		params.put("key", "APP_KEY_PLACEHOLDER");
		params.put("data", new Gson().toJson(request));
		new ServerRequest(AbsMyWorkListVer1Activity.this, "", params, handler,
				18, AppConstants.MODE_ONE, true, "加载中...",callbackMethod).send();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 16:
			webView.clearHistory();
			break;
		case 17:
			// The JSON is built by string concatenation. Base64 output contains no quotes, so the
			// string stays valid.
			String json = "{\"imgBase64\":\""+base64Image+"\"}";
			webView.loadJavaScript(callbackMethod+"("+json+")");
			break;
		case 18: 
			// Result code "0000" means success. The result data is inserted as a raw script
			// argument, so it must already be a valid JSON literal.
			ApiResult result = (ApiResult) msg.obj;
			String dataJson = "";
			if ("0000".equals(result.getResultCode())) {
				dataJson = result.getResultData();
				Logger.log("fw","data="+dataJson);
				webView.loadJavaScript(callbackMethod+"("+dataJson+")");
			} else {
				BaseToast.showToastNotRepeat(this, "获取列表失败",2000);
			}
			break;
		default:
			break;
		}
		// Returning false also passes the message to the Handler's own handleMessage, which does
		// nothing by default.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tv:
			// The page's androidBack() runs first so it can react, then the view goes back in
			// history or the activity closes.
			webView.loadJavaScript("androidBack()");
			if (webView.canGoBack()) {
				webView.goBack();
			} else
				finish();
			break;
		case R.id.right_function_text_1: //我的办事
			startActivity(new Intent(this,WorkHallHomeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches JsBridgeComponent operations by key; "interface_request" is ignored. Every path
	 * returns null, so the helpers' boolean results never change what the bridge receives.
	 */
	@SuppressWarnings("unused")
	@Override
	public String doOperation(String key, List<String> callbackInfo,
			Map<String, String> valueMap, String callbackMethod) {
		if ("interface_request".equals(key)) {
			return null;
		}
		if ("jump_request".equals(key)) {
			if (handleJumpRequest(valueMap))
				return null;
		}

		if ("value_request".equals(key)) {
			if (handleValueRequest(callbackInfo, valueMap))
				return null;
		}
		return null;
	}
	
	/**
	 * Handles "value_request" by valueType: loading dialog on/off, a warning popup, the upload
	 * panel, the image pager and certificate unchecking. It returns true only for a null or empty
	 * map and false in every other case.
	 */
	private boolean handleValueRequest(List<String> callbackInfo,Map<String, String> valueMap) {
		if(valueMap==null || valueMap.size() == 0){
			return true;
		}
		String valueType = valueMap.get("valueType");
		Logger.log("fw", "valueTypeValue==>"+valueType);
		if ("openLoadWait".equals(valueType)) {
			if (loadingDialog != null)
				loadingDialog.showLoading();
		}else if ("closeLoadWait".equals(valueType)) {
			if (loadingDialog != null&&loadingDialog.isLoadingShowing())
				loadingDialog.dismissLoading();
		} else if("popWindow".equals(valueType)) {
			String popTitle = valueMap.get("popTitle");
			new SweetAlertDialog(AbsMyWorkListVer1Activity.this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("信息提示").setContentText(popTitle).setConfirmText("确定")
					.showCancelButton(false).showContentText(true).setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					})
					.show();
		} else if("uploadPicPanel".equals(valueType)) {
			String popData = valueMap.get("popData");
			// The upload panel's later camera, gallery or picker result is delivered to this
			// callback. popData must be JSON with a zzKey field, and isMe "1" marks the attachment
			// as the user's own.
			callbackMethod = valueMap.get("callBackMethod");
			attachment = new AttachmentEntity();
			String zzKey = JSONUtils.getString(popData, "zzKey", "");
			attachment.setZzKey(zzKey);
			attachment.setIsMe("1");
			showUploadPanel(attachment);
		}else if("imageView".equals(valueType)) {
			// pics must be a JSON array of objects with an imgUrl field. A parse error keeps the
			// URLs collected so far, and the pager opens only if at least one URL was found.
			ArrayList<String> picUrls = new ArrayList<String>();
			String pics = valueMap.get("pics");
			try {
				JSONArray picArray = new JSONArray(pics);
				for (int i = 0; i < picArray.length(); i++) {
					JSONObject pic = (JSONObject) picArray.get(i);
					picUrls.add(pic.get("imgUrl") + "");
				};
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (picUrls.size()>0){
                Intent intent= new Intent(AbsMyWorkListVer1Activity.this,
                        ImagePagerActivity.class);
                intent.putExtra("image_urls", picUrls);
                intent.putExtra("image_index", 1);
                startActivity(intent);
			}
		}else if("zjDelete".equals(valueType)) {
			String params = valueMap.get("params");
			String uuid = JSONUtils.getString(params, "uuid", "");
			String zzKey = JSONUtils.getString(params, "zzKey", "");
			// Unchecks only the first entry whose uuid matches and that is still checked. An
			// unknown zzKey returns false without changes.
			List<OneCardCertificatesEntity> list = certificatesByZzKey.get(zzKey);
			if (list == null){
				return false;
			}
			for (OneCardCertificatesEntity oneCardCertificatesEntity : list) {
				if (oneCardCertificatesEntity.getUuid().equals(uuid)
						&& oneCardCertificatesEntity.isChecked()) {
					oneCardCertificatesEntity.setChecked(false);
					break;
				}
			}
		}

		return false;
	}

	/**
	 * Handles a named jumpType first. Then, separately and for any jumpType, opens the activity
	 * whose class name is in jumpPage. Returns true when no jumpPage activity is started and false
	 * after one is started.
	 */
	private boolean handleJumpRequest(Map<String, String> valueMap) {
		if(valueMap==null || valueMap.size() == 0){
			return true;
		}
		String jumpType = valueMap.get("jumpType");
		Logger.log("fw", "jumpTypeValue==>"+jumpType);
		if ("isAuth".equals(jumpType)) {
            JumpRouter.doJump(AbsMyWorkListVer1Activity.this,"abssmrz",null);
		} else if ("takePhoto".equals(jumpType)) {// 上传照片
			String params = valueMap.get("params");
			// The params value is read but not passed on. The photo result reaches the page
			// through this callback by message 17.
			callbackMethod = valueMap.get("callBackMethod");
			pickPhoto(null);
		} else if ("takeCamera".equals(jumpType)) {// 上传照片
			String params = valueMap.get("params");
			callbackMethod = valueMap.get("callBackMethod");
			openCamera((Intent) null);
		} else if ("lookZJFile".equals(jumpType)) {
			String params = valueMap.get("params");
			callbackMethod = valueMap.get("callBackMethod");
			attachment = new AttachmentEntity();
			attachment.setZzKey(JSONUtils.getString(params, "zzKey", ""));
			attachment.setIsMe("1");
			// Opens the certificate picker for this zzKey. Its result (code 23) sends the checked
			// entries to callbackMethod.
			showCertificates(null, "");
        } else if ("bsDetail".equals(jumpType)){
            String jsonstr = valueMap.get("params");
            String json = JSONUtils.getString(jsonstr, "bsls", "");
            String backlogId = JSONUtils.getString(jsonstr, "bsid", "");
            Logger.log("fw", "bsid--->"+backlogId);
            String result = JSONUtils.getString(json, "result", "");
            String data = JSONUtils.getString(result, "data", "");
            // The loop resets item to "" after each non-matching entry, so only a match survives.
            // Example: with data [{backlogId:"a"},{backlogId:"b"}] and bsid "b", item becomes ""
            // after the first entry and holds the second entry's JSON when the loop breaks. With
            // no match, or with bad JSON, item is blank and the method returns before reaching
            // jumpPage.
            String item = null;
            try {
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
                    item = array.getString(i);
				    if (backlogId.equals(JSONUtils.getString(item,"backlogId",""))) break;
				    item = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            if (StringUtils.isBlank(item)) return true;
            Intent intent = new Intent(AbsMyWorkListVer1Activity.this,MyBanshiDetailActivity.class);
            intent.putExtra("linkUrl", item);
            intent.putExtra("jsonstr", "work_schedule");
            intent.putExtra("oid", "");
            startActivity(intent);
        } else if ("sxcQuery".equals(jumpType)){
            String jsonstr = valueMap.get("params");
            // Opens another instance of this activity on the enrollment review page, with
            // titleShowType "2" so the right function area is hidden.
            Intent intent = new Intent(AbsMyWorkListVer1Activity.this, AbsMyWorkListVer1Activity.class);
            Bundle bundle = new Bundle();
            
            String webUrl = AppConstants.url("http://172.16.10.249:8080/csl-sxbm/city/kindergarten/xsc/getUserInfo");
            bundle.putString("webUrl", webUrl);
            bundle.putString("title", "小学升初中报名审核");
            bundle.putString("titleShowType", "2");
            intent.putExtras(bundle);
            startActivity(intent);
        }

		String jumpPage = valueMap.get("jumpPage");
		if (StringUtils.isBlank(jumpPage)) return true;
		String isProvideParams = valueMap.get("isProvideParams");
		Class className = null;
		try {
			// jumpPage must be a fully qualified class name. An unknown name returns true without
			// starting anything.
			className= Class.forName(jumpPage);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return true;
		}
		Intent intent = new Intent(AbsMyWorkListVer1Activity.this, className);
		// An explicit intent resolves only when the class is an activity declared in this app's
		// manifest.
		if (getPackageManager().resolveActivity(intent, 0) == null) {// 不是本应用的页面
			return true;
		}
		// With isProvideParams "1", every top-level key of the jumpParams JSON becomes a string
		// extra. A parse failure leaves the bundle empty or partial, but the activity is still
		// started.
		if ("1".equals(isProvideParams)) {
			String jumpParams = valueMap.get("jumpParams");
			Bundle bundle = new Bundle();
			JSONObject object;
			try {
				object = new JSONObject(jumpParams);
				Iterator iterator = object.keys();
				while(iterator.hasNext()){
				    String key = "" + iterator.next();
				    Logger.log("fw", "key==>"+key);
				    String value = JSONUtils.getString(jumpParams, key, "");
				    bundle.putString(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtras(bundle);
		}
		startActivity(intent);
		return false;
	}
	
	/**
	 * The popup is created lazily and shared with openCamera, pickPhoto and showCertificates,
	 * which all dismiss it before acting. setIsSelf follows the attachment's isMe flag, and the
	 * panel is shown at the bottom only when it is not already showing, so repeated requests do
	 * not stack.
	 */
	private void showUploadPanel(AttachmentEntity attachment) {
		if (photoPopup == null) {
			photoPopup = new PhotoPopupWindow(AbsMyWorkListVer1Activity.this,
					new PhotoPickListener(),"onecard");
		}
		if (attachment ==null){
			return;
		}
		if ("1".equals(attachment.getIsMe())){
			photoPopup.setIsSelf(true);
		}else {
			photoPopup.setIsSelf(false);
		}
		if (!photoPopup.isShowing()) {
			View parent = LayoutInflater.from(AbsMyWorkListVer1Activity.this)
					.inflate(R.layout.activity_work_ver1_abs, null);
			photoPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Routes the popup's three buttons to camera, gallery or the certificate picker. Each receives
	 * this listener's intent field, which stays null.
	 */
	private class PhotoPickListener implements View.OnClickListener {
		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:// 拍照上传
				openCamera(intent);
				break;
			case R.id.select_photo:// 从相册选择
				pickPhoto(intent);
				break;
			case R.id.yulan_photo:
				showCertificates(intent, "");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 从相机获取
	 */
	private void openCamera(Intent data) {
		// Launching the camera requires mounted external storage and a target file that already
		// exists. The file is created first, and if that fails tmpPicPath is cleared so result
		// code 1 has no stale path.
		if (photoPopup == null) {
			photoPopup = new PhotoPopupWindow(
					AbsMyWorkListVer1Activity.this, new PhotoPickListener(),"onecard");
		}
		photoPopup.dismiss();
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tmpPicPath = uploadDir + "zj.jpg";
		boolean statue = CommonUtils.createFileIfAbsent(tmpPicPath);
		if (!statue) {
			tmpPicPath = "";
			BaseToast.showToastNotRepeat(this, "拍照上传出错",2000);
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(tmpPicPath)));
		// Request code 1 is handled in onActivityResult, which decodes the photo from tmpPicPath.
		startActivityForResult(intent, 1);
	}

	/**
	 * 从相册获得
	 */
	private void pickPhoto(Intent data) {
		if (photoPopup == null) {
			photoPopup = new PhotoPopupWindow(
					AbsMyWorkListVer1Activity.this, new PhotoPickListener(),"onecard");
		}
		// The popup is dismissed first. The gallery pick uses request code 3, and onActivityResult
		// resolves the chosen image's path from the returned intent.
		photoPopup.dismiss();
		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 3);
	}

	/**
	 * Sends the stored list for the current zzKey as "zjCode", together with isOneself and zjzKey,
	 * to CertificatesActivity. The list is null the first time a key is used. Request code 23
	 * brings the edited list back.
	 */
	private void showCertificates(Intent data, String cardCode) {
		if (photoPopup == null) {
			photoPopup = new PhotoPopupWindow(
					AbsMyWorkListVer1Activity.this, new PhotoPickListener(),"onecard");
		}
		photoPopup.dismiss();
		if (attachment == null){
			return ;
		}
		List<OneCardCertificatesEntity> list = certificatesByZzKey.get(attachment.getZzKey());
		Intent intent = new Intent(AbsMyWorkListVer1Activity.this,
				CertificatesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("zjCode",(Serializable)list);
		bundle.putString("isOneself",attachment.getIsMe());
		bundle.putString("zjzKey",attachment.getZzKey());
		intent.putExtras(bundle);
		startActivityForResult(intent, 23);
	}

	/**
	 * Only RESULT_OK results are handled; cancelled pickers change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String picturePath = "";
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Logger.log("fw", "tmpPicPath==>"+tmpPicPath);
				Bitmap cameraBitmap = imageUtils
						.decodeSampledBitmap(tmpPicPath);
				if (cameraBitmap == null) {
					BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
					break;
				}
				// For photos, a sampled bitmap is decoded and, when online, encoded to Base64 and
				// delivered through message 17. When offline, base64Image is cleared so no old
				// image is sent later.
				requestUuid = UUID.randomUUID().toString();
				if (commUtils.isNetworkAvailable()) {
					base64Image = ImageStore.bitmapToBase64(cameraBitmap);
					Message message = new Message();
					message.what = 17;
					handler.sendMessage(message);
				}else {
					base64Image = "";
					BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
				}
				break;
			case 3:
				picturePath = ImageStore.getPathFromIntent(this,data);
				Logger.log("fw", "picturePath = " + picturePath);
				Bitmap bitmap = imageUtils.decodeSampledBitmap(picturePath);
				if (bitmap == null) {
					BaseToast.showToastNotRepeat(this,"请选择图片上传~", 2000);
					break;
				}
				requestUuid = UUID.randomUUID().toString();
				if (commUtils.isNetworkAvailable()) {
					base64Image = ImageStore.bitmapToBase64(bitmap);
					Message message = new Message();
					message.what = 17;
					handler.sendMessage(message);
				}else{
					base64Image = "";
					BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
				}
				break;
			case 23:
				selectedCertificates= (List<OneCardCertificatesEntity>) data.getSerializableExtra("zjCode");
				if (selectedCertificates == null){
					return;
				}
				if (attachment == null){
					return ;
				}
				// Merges the returned list into the stored one by code. Example: stored [A
				// unchecked, B checked] and returned [A checked, B unchecked] give stored A
				// checked and B unchecked, and both go into zjIds. When no list was stored, the
				// returned list is saved as it is.
				List<OneCardCertificatesEntity> storedCertificates = this.certificatesByZzKey.get(attachment.getZzKey());
				List<OneCardCertificatesEntity> zjIds = new ArrayList<OneCardCertificatesEntity>();
				List<OneCardCertificatesEntity> checked = new ArrayList<OneCardCertificatesEntity>();
				for (OneCardCertificatesEntity selected : selectedCertificates) {
					if (selected.isChecked()){
						checked.add(selected);
					}
					if (storedCertificates == null){
						if (selected.isChecked())
							zjIds.add(selected);
						continue;
					}
					for (OneCardCertificatesEntity stored: storedCertificates) {
						if (stored.getCode().equals(selected.getCode())){
							if (selected.isChecked() && !stored.isChecked()){
								zjIds.add(selected);
								stored.setChecked(true);
							}else if (!selected.isChecked() && stored.isChecked()){
								zjIds.add(selected);
								stored.setChecked(false);
							}
						}
					}
				}
				if (storedCertificates == null){
					this.certificatesByZzKey.put(attachment.getZzKey(),selectedCertificates);
				}else{
					this.certificatesByZzKey.put(attachment.getZzKey(),storedCertificates);
				}
				Logger.log("fw","zjIds.size()="+zjIds.size());
				// The page receives every checked entry from the returned list, not only the
				// entries that changed.
				String checkedZj = gson.toJson(checked);
				webView.loadJavaScript(callbackMethod+"("+checkedZj+")");
				break;
			
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isNetworkAvailable() {
		if (!commUtils.isNetworkAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * Handles a single back press, so held-key repeats are ignored. An open popup is closed and
	 * the method returns without calling super. Otherwise the page gets androidBack(), then the
	 * view goes back in history. With no history the activity finishes and the event also goes to
	 * super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (photoPopup != null && photoPopup.isShowing()) {
				photoPopup.dismiss();
				return false;
			}
			webView.loadJavaScript("androidBack()");
			if (!webView.canGoBack()) {
				finish();
			} else {
				webView.goBack();
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The WebView is removed from its container and cleared of child views before destroy, so it
	 * is no longer attached when it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			if (webContainer != null)
				webContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
		if (webOperationBridge != null) {
			webOperationBridge = null;
		}

	}
}
