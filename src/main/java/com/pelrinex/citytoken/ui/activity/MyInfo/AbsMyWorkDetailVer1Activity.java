/*
 * Hosts a web page in a BaseWebView and lets its scripts drive native features: loading dialogs,
 * alerts, photo capture or gallery pick, certificate selection, image viewing and jumps to other
 * activities. Scripts reach the activity three ways: the getShareData JavaScript interface, the
 * JsBridgeComponent whose doOperation callback routes to handleJumpRequest or handleValueRequest,
 * and WorkScheduleComponents, which posts a detail request. Replies arrive later through the
 * Handler (what codes 16, 17, 18) or onActivityResult (request codes 1, 3, 23). Most replies run
 * callBackMethod in the page with JSON arguments. callBackMethod is one shared field that each
 * request overwrites, so a reply goes to the page function named most recently.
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
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.Banshi.WorkHallHomeActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.widget.JsBridgeComponent;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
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

public class AbsMyWorkDetailVer1Activity extends BaseCityActivity implements Handler.Callback,View.OnClickListener,JsBridgeComponent.OperationCallback{

	/**
	 * Folder for camera captures. takePhotoWithCamera writes every shot to the same zj.jpg in it,
	 * so each capture replaces the last.
	 */
	private static final String uploadDir = Environment.getExternalStorageDirectory().getPath()
			+ File.separator+".citytoken"+File.separator+"oneCardImg"+File.separator+"upload"+ File.separator;
	private TitleBar titleBar;
	private Handler handler;
	private BaseWebView webView; 
	@ViewInject(id = R.id.abs_webview)
	private LinearLayout webContainer;
	@ViewInject(id = R.id.ll_jiazai)
	private LinearLayout loadingLayout;
	@ViewInject(id = R.id.progressDialog)
	private LinearLayout progressLayout;
	@ViewInject(id = R.id.back_tv,listenerName="onClick",methodName="onClick")
	private TextView backText;
	@ViewInject(id = R.id.right_function_text_1,listenerName="onClick",methodName="onClick")
	private TextView rightFunctionText;
	/**
	 * Registered under the name baseComponents; it calls back into doOperation with this activity
	 * as the OperationCallback.
	 */
	private JsBridgeComponent jsOperationHandler;
	private String title;
	private String titleShowType;
	private LoadingDialog loadingDialog;
	private PhotoPopupWindow imagePopup;
	/**返回给调用页面的callbackMethod**/
	private String callBackMethod;
	/**
	 * Identifies the certificate group (zzKey) and self mode for the current picker or preview. It
	 * is set by uploadPicPanel and lookZJFile and read by previewCertificates and by request code
	 * 23; if it is null, those steps stop early.
	 */
	private AttachmentEntity attachment;
	// 暂存证件缓存
	private Map<String,List<OneCardCertificatesEntity>> certificatesByZzKey = new HashMap<String,List<OneCardCertificatesEntity>>();
	// 选择的全部证件
	private List<OneCardCertificatesEntity> selectedCertificates = new ArrayList<OneCardCertificatesEntity>();
	private ImageStore imageUtils;
	private Gson gson = new Gson();
	/**
	 * Handed to handleMessage case 17 through this field rather than inside the Message, so it
	 * must be assigned before message 17 is sent.
	 */
	private String imageBase64="";
	/**
	 * Passed to the camera as EXTRA_OUTPUT and read back in onActivityResult case 1; it is reset
	 * to empty when the file cannot be created.
	 */
	private String tmpPicPath="";
	private String requestUuid="";
	private String tempText="";
	private String caseNo="";
	private String oid = "";
	String workName ="";
	String applyName ="";
	private String callbackArgs = "";
	/**
	 * Exposed to page scripts as getShareData. JavascriptInterface methods run on a WebView worker
	 * thread, so ClearHistory only posts message 16 and the history is cleared on the UI thread.
	 */
	private class JsBridge{
		@JavascriptInterface
		public void ClearHistory(String params) {
			Message message=new Message();
			message.what=16;
			handler.sendMessage(message);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myworklist_ver1_abs);
		// Built on the main thread in onCreate, so every message this file posts is handled on the
		// UI thread by handleMessage.
		handler=new Handler(this);
		imageUtils=new ImageStore(this);
		DeviceUtil deviceUtil=new DeviceUtil(this);
		loadingDialog=new LoadingDialog(this, "信息加载中...", false);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftTextVisibility(View.GONE);
		webView = new BaseWebView(this);
		fixWebView(webView);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String userAgent = webView.getSettings().getUserAgentString();
		// Pages loaded here see the app version and an Android tag appended to the normal user
		// agent.
		webView.getSettings().setUserAgentString(userAgent+";citytoken/"+deviceUtil.getVersionName()+";citytoken/Android");
		webView.addJavascriptInterface(new JsBridge(), "getShareData");
		// Any exception while reading the extras, for example a null extras bundle, sends the view
		// to a fixed error page instead of webUrl.
		try {
			Bundle bundle = getIntent().getExtras();
			String webUrl = bundle.getString("webUrl");
			oid = bundle.getString("oid");
			caseNo = bundle.getString("caseNo");
			workName = bundle.getString("workName");
			applyName = bundle.getString("applyName");
			title = bundle.getString("title");
			// A blank or missing titleShowType becomes "0", which shows the right-hand title
			// functions.
			titleShowType = StringUtils.isBlank(bundle.getString("titleShowType"))?"0":bundle.getString("titleShowType");
			updateTitleBarFunctions(bundle);

			if(!StringUtils.isBlank(title)) {
				titleBar.setTitle(title);
			}
			webView.loadUrl(webUrl);
		} catch (Exception e) {
			webView.loadUrl("http://news.portal.example/404");
		}

		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {
			
			@Override
			public void onReceivedTitle(WebView view, String newTitle) {
				// The page's own title is used only when no title extra was supplied.
				if(StringUtils.isBlank(title)){
					titleBar.setTitle(newTitle);
				}
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Offline, the web container is hidden and loadingLayout is shown. Online, the
				// page and the progress layout are shown.
				if(!isNetworkAvailable()) {
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}
			/*
			 * url 发生上跳转或重定向时回调这个函数
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load redirects and link targets itself.
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public boolean onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title bar's back text is visible only while the web view has history to go
				// back to.
				if(view.canGoBack()) {
					titleBar.setLeftTextVisibility(View.VISIBLE);
				} else {
					titleBar.setLeftTextVisibility(View.GONE);
				}
				 if(!isNetworkAvailable()) {
					webContainer.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				 } else {
					webContainer.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					// Same network check as at page start, but the progress layout is hidden now
					// that loading has finished.
					progressLayout.setVisibility(View.GONE);
				 }

			}
			
			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				return false;
			}
		});
		
		// Page scripts address these components by the names baseComponents and
		// workScheduleComponents.
		jsOperationHandler = new JsBridgeComponent(this,
				webView);
		jsOperationHandler.setOperationCallback(this);
		webView.registerComponents("baseComponents", jsOperationHandler);
		webView.registerComponents("workScheduleComponents", new WorkScheduleComponents());
		webContainer.addView(webView);
	}

	/**
	 * "0" and "1" show the right function layout and "2" hides it. Any other value leaves the
	 * title bar as it is.
	 */
	private void updateTitleBarFunctions(Bundle bundle) {
		if("1".equals(titleShowType) || "0".equals(titleShowType)){
			titleBar.setRightFunctionLayoutVisibility(View.VISIBLE);
		} else if("2".equals(titleShowType)){
			titleBar.setRightFunctionLayoutVisibility(View.GONE);
		}
	}

	/**
	 * Sends caseNo and oid as a list of single-entry maps inside a freshly numbered RequestData
	 * with the fixed service code. The server reply comes back to handleMessage as message 18.
	 */
	private void requestWorkDetail(final String jsMethod){
		Map<String,String> params = new HashMap<>();
		params.put("caseNo",caseNo);
		params.put("oid",oid);
		List<Map<String,String>> paramList = CommonUtils.toSingleEntryMaps(params);

		Map<String,String> postParams = new HashMap<String, String>();
		RequestData data = CommonUtils.createRequestWithNewId("M0576", new Gson().toJson(paramList));
		postParams.put("key","YOUR_APP_KEY");
		postParams.put("data",new Gson().toJson(data));
		// handleMessage case 18 casts message.obj to ApiResult. Case 18 answers through the
		// callBackMethod field, which onExec has just set to the same value as jsMethod.
		new ServerRequest(this,"",postParams,handler,18,AppConstants.MODE_ONE,true,"加载中...",jsMethod).send();
	}
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			case 16:
				webView.clearHistory();
				break;
			case 17:
				// With callBackMethod "onPic", this runs onPic({"imgBase64":"<data>"}) in the
				// page.
				String result="{\"imgBase64\":\""+imageBase64+"\"}";
				webView.loadJavaScript(callBackMethod +"("+result+")");
				break;
			case 18:
				ApiResult resultApi = (ApiResult) message.obj;
				result = resultApi.getResultData();
				// A blank body becomes the JS literal '' so the call below stays valid, for
				// example cb({...},'').
				if(StringUtils.isBlank(result)){
					result = "''";
				}

				// Values are joined as they are. caseNo "A1", workName "W", applyName "N" and
				// result code "0" give
				// {"backlogId":"A1","workName":"W","applyName":"N","resultCode":"0"}.
				callbackArgs = "{\"backlogId\":\"" + caseNo + "\",\"workName\":\"" + workName + "\",\"applyName\":\"" + applyName + "\",\"resultCode\":\"" + resultApi.getResultCode() + "\"}";

				webView.loadJavaScript(callBackMethod + "(" + callbackArgs + "," + result + ")");

				break;
			default:
				break;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_tv:
				webView.loadJavaScript("androidBack()");
				if(webView.canGoBack()){
					webView.goBack();
				}else {
					finish();
				}
				break;
			case R.id.right_function_text_1: //返回首页
				Intent workHall=new Intent(this,WorkHallHomeActivity.class);
				startActivity(workHall);
				break;

		}

	}

	/**
	 * Returns null on every path. The booleans from the helpers only end a branch early, and
	 * interface_request does nothing here.
	 */
	@Override
	public String doOperation(String operationName, List<String> keyList,
							  Map<String, String> valueMap, String callBackMethod) {

		if("interface_request".equals(operationName)){
			
		} else if("jump_request".equals(operationName)){
			if(handleJumpRequest(valueMap)) {
				return null;
			}
			
				
		} else if("value_request".equals(operationName)){
			if(handleValueRequest(keyList,valueMap)) {
				return null;
			}
			
		}
		return null;
	}

	/**
	 * Acts on valueMap's valueType. It returns true only for a null or empty map and false
	 * otherwise, including for unknown types.
	 */
	private boolean handleValueRequest(List<String> keyList,
									   Map<String, String> valueMap) {
		if(valueMap==null || valueMap.size() == 0) {
			return true;
		}

		String valueTypeValue = valueMap.get("valueType");
		Logger.log("fw", "valueTypeValue==>" + valueTypeValue);

		if("openLoadWait".equals(valueTypeValue)) {
			if(loadingDialog!=null) {
				loadingDialog.show();
			}
		} else if("closeLoadWait".equals(valueTypeValue)) {
			if(loadingDialog!=null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
		} else if("popWindow".equals(valueTypeValue)) {
			String popTitle = valueMap.get("popTitle");
			// A warning dialog showing popTitle, with only a confirm button.
			SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this,
					SweetAlertDialog.WARNING_TYPE).
					setTitleText("信息提示").
					setContentText(popTitle);
			sweetAlertDialog.setConfirmText("确定").
					showCancelButton(false).
					showContentText(true).
					setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}).show();
		}
		else if("uploadPicPanel".equals(valueTypeValue)) {
			// zzKey from the popData JSON picks the certificate group, and isMe "1" puts the popup
			// in self mode. The popup's preview button later uses this attachment.
			String attchman	= valueMap.get("popData");
			callBackMethod = valueMap.get("callBackMethod");
			attachment = new AttachmentEntity();
			attachment.setZzKey(JSONUtils.getString(attchman, "zzKey", ""));
			attachment.setIsMe("1");
			showAttachmentPicker(attachment);
		}
		else if("imageView".equals(valueTypeValue)) {
			// With pics = [{"imgUrl":"a"},{"imgUrl":"b"}], urls becomes [a, b]. A JSON error stops
			// the loop but keeps the URLs already read, and the viewer opens only if at least one
			// was collected.
			ArrayList<String> urls=new ArrayList<>();
			String pics = valueMap.get("pics");
			try {
				JSONArray jsonArray=new JSONArray(pics);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject= (JSONObject) jsonArray.get(i);
					urls.add(jsonObject.get("imgUrl")+"");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(urls.size()>0) {
				Intent intent=new Intent(this, ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", 1);
				startActivity(intent);
			}
		}
		else if("zjDelete".equals(valueTypeValue)) {  //证件删除
			// Unchecks the first checked entry with the given uuid in the cached list for zzKey.
			// If that group has no cache, nothing changes.
			String retsult=valueMap.get("params");
			String delUuid=JSONUtils.getString(retsult,"uuid","");
			String zzKey=JSONUtils.getString(retsult,"zzKey","");
			List<OneCardCertificatesEntity> zjChooseList = certificatesByZzKey.get(zzKey);

			if (zjChooseList != null) {
				for (OneCardCertificatesEntity zj : zjChooseList) {
					if (zj.getUuid().equals(delUuid) && zj.isChecked()) {
						zj.setChecked(false);
						break;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Handles jumpType first, then always falls through to the generic jumpPage navigation below.
	 * So a known jumpType with no jumpPage still returns true after acting.
	 */
	private boolean handleJumpRequest(Map<String, String> valueMap) {
		if(valueMap==null || valueMap.size() == 0) {
			return true;
		}
		String jumpTypeValue = valueMap.get("jumpType");
		Logger.log("fw", "jumpTypeValue==>" + jumpTypeValue);
		if("isAuth".equals(jumpTypeValue)) {
			//实名认证
			JumpRouter.doJump(this, "abssmrz", null);

			
		} else if("takePhoto".equals(jumpTypeValue)) {
			String params = valueMap.get("params");
			callBackMethod = valueMap.get("callBackMethod");
			pickPhotoFromGallery(null);
			
		} else if("takeCamera".equals(jumpTypeValue)) {
			String params = valueMap.get("params");
			callBackMethod = valueMap.get("callBackMethod");
			takePhotoWithCamera(null);
			
		} else if("lookZJFile".equals(jumpTypeValue)) {
			String params = valueMap.get("params");
			callBackMethod = valueMap.get("callBackMethod");
			attachment = new AttachmentEntity();
			attachment.setZzKey(JSONUtils.getString(params, "zzKey", ""));
			attachment.setIsMe("1");
			previewCertificates(null,"");
		}
		else if("bsDetail".equals(jumpTypeValue)){ //跳转详情页
			String params = valueMap.get("params");
			String bsls = JSONUtils.getString(params,"bsls","");
			String bsid = JSONUtils.getString(params,"bsid","");
			Logger.log("fw","bsid--->"+bsid);
			// Reads bsls, then its result, then its data array. Each element's backlogId is
			// compared with bsid, and the whole matching element's JSON text becomes linkUrl. For
			// data [{"backlogId":"7"}] and bsid "7", linkUrl is {"backlogId":"7"}.
			String result = JSONUtils.getString(bsls, "result", "");
			String data = JSONUtils.getString(result,"data","");
			JSONArray jsonArray = null;
			String linkUrl = null;
			try{
				jsonArray = new JSONArray(data);
				for(int i = 0;i<jsonArray.length();i++){
					String bsInfo = jsonArray.getString(i);
					String backlogId = JSONUtils.getString(bsInfo, "backlogId", "");
					if(bsid.equals(backlogId)){
						linkUrl = bsInfo;
						break;
					}
					// Reached only when an element does not match, so if nothing matches linkUrl
					// stays empty and the method returns true below.
					linkUrl = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(StringUtils.isBlank(linkUrl)){
				return true;
			}
			Intent intent = new Intent(this,MyBanshiDetailActivity.class);
			intent.putExtra("linkUrl",linkUrl);
			intent.putExtra("jsonstr","work_schedule");
			intent.putExtra("oid","");
			startActivity(intent);
		} else if("sxcQuery".equals(jumpTypeValue)){
			String params = valueMap.get("params");
			// Opens another instance of this activity on a fixed address from AppConstants.url.
			// titleShowType "2" hides the right title functions there.
			Intent intent = new Intent(this, AbsMyWorkDetailVer1Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("webUrl",AppConstants.url("http://172.16.10.249:8080/csl-sxbm/city/kindergarten/xsc/getUserInfo"));
			bundle.putString("title","小学升初中报名审核");
			bundle.putString("titleShowType","2");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		  // jumpPage must be a fully qualified class name. It is loaded by reflection, and a
		  // missing class ends the method with true.
		  String jumpPageValue = valueMap.get("jumpPage");
			if(StringUtils.isBlank(jumpPageValue)) { 
				return true;
			} 
			String param = valueMap.get("isProvideParams");
			Class clazz=null;
			try {
				clazz = Class.forName(jumpPageValue);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return true;
			}
			Intent intent=new Intent(this, clazz);
			if (getPackageManager().resolveActivity(intent, 0) == null) {// 不是本应用的页面
				return true;
			}
			// When isProvideParams is "1", each top-level key of jumpParams becomes a string
			// extra. {"a":1,"b":"x"} gives extras a="1" and b="x", and a parse error leaves the
			// bundle with whatever was added before it.
			if ("1".equals(param)) {
				String jumpParams = valueMap.get("jumpParams");
				Bundle bundle=new Bundle();
				try {
					 JSONObject jb = new JSONObject(jumpParams);
					 Iterator it = jb.keys();
					 while(it.hasNext()) {
						 String key = "" + it.next();
						 Logger.log("fw", "key==>" + key);
						 bundle.putString(key, JSONUtils.getString(jumpParams, key, ""));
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
	 * Creates the popup on first use. The freshly inflated layout serves only as the anchor view
	 * for showAtLocation at the bottom of the screen.
	 */
	private void showAttachmentPicker(AttachmentEntity entity) {
		if(imagePopup == null){
			imagePopup = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
		}
		
		if(entity == null){
			return ;
		}
		
		if ("1".equals(entity.getIsMe())) {
			imagePopup.setSelfMode(true);
		} else {
			imagePopup.setSelfMode(false);
		}
		
		
		if(!imagePopup.isShowing()){
			View fromView = LayoutInflater.from(this).inflate(R.layout.activity_work_ver1_abs, 
					null);
			imagePopup.showAtLocation(fromView, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * Creates the target file first, and a failure cancels the capture with a toast. The result
	 * returns to onActivityResult as request code 1.
	 */
	private void takePhotoWithCamera(Intent data) {
		if(imagePopup == null){
			imagePopup = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
		}
		imagePopup.dismiss();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			tmpPicPath=uploadDir + "zj" + ".jpg";
			boolean fileCreated = CommonUtils.createFileIfAbsent(tmpPicPath);
			if (!fileCreated) {
				tmpPicPath = "";
				BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
				return ;
			}
			//调用系统相机
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));
			
			startActivityForResult(intentFromCapture,1);

		}
		else
		{
			BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
		}
	}
	
	/**
	 * Opens any app that can pick an image. The result returns as request code 3 and still needs
	 * mounted external storage.
	 */
	private void pickPhotoFromGallery(Intent data) {
		if(imagePopup == null){
			imagePopup = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
		}
		imagePopup.dismiss();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{ 
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
			intentFromGallery.setType("image/*"); // 设置文件类型
			startActivityForResult(intentFromGallery, 3);
		}else {
			BaseToast.showToastNotRepeat(this, "sd卡不可用，请重新安装sd卡", 2000);
		}
	}
	
	/**
	 * Passes the cached certificate list for the current zzKey to CertificatesActivity. The list
	 * is null before the group's first selection. The edited list returns as request code 23.
	 */
	private void previewCertificates(Intent data,String recordid) {
	
		if(imagePopup == null){
			imagePopup = new PhotoPopupWindow(this, new PhotoOptionClickListener(),"onecard");
		}
		
		imagePopup.dismiss();
		
		if(attachment == null){
			return;
		}
		
		List<OneCardCertificatesEntity> certificates = certificatesByZzKey.get(attachment.getZzKey());
		
		Intent intentFromGallery = new Intent(this, CertificatesActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("zjCode", (Serializable)certificates);
		bundle.putString("isOneself", attachment.getIsMe());
		bundle.putString("zjzKey", attachment.getZzKey());
		intentFromGallery.putExtras(bundle);
		startActivityForResult(intentFromGallery, 23);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		
		// Cancelled or failed results are ignored here, but super.onActivityResult is still
		// called.
		if(resultCode == RESULT_OK)
		{
			Bitmap tempPic = null;
			
			switch (requestCode) {
				case 1:
					Logger.log("fw", "tmpPicPath==>" + tmpPicPath);
					
					// Decodes the capture from tmpPicPath. A failed decode shows a toast and sends
					// nothing to the page.
					tempPic = imageUtils.decodeSampledBitmap(tmpPicPath);
					if(tempPic==null){
						BaseToast.showToastNotRepeat(this, "拍照上传出错", 2000);
						break;
					}
					requestUuid = UUID.randomUUID().toString();
					// Offline, imageBase64 is cleared and message 17 is not sent, so the page gets
					// no callback.
					if (commUtils.isNetworkAvailable()) {
						imageBase64=ImageStore.bitmapToBase64(tempPic);
						Message message=new Message();
						message.what=17;
						handler.sendMessage(message);
					} else {
						imageBase64="";
						BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
					}
					
					break;
				case 3:
					// Resolves the picked image's file path from the result intent, then follows
					// the same decode, encode and message 17 steps as the camera case.
					String picturePath=ImageStore.getPathFromIntent(this, data);
					Logger.log("fw", "picturePath = " + picturePath);
					tempPic = imageUtils.decodeSampledBitmap(picturePath);
					if(tempPic==null){
						BaseToast.showToastNotRepeat(this, "请选择图片上传~", 2000);
						break;
					}
					requestUuid = UUID.randomUUID().toString();
					if (commUtils.isNetworkAvailable()) {
						imageBase64=ImageStore.bitmapToBase64(tempPic);
						Message message=new Message();
						message.what=17;
						handler.sendMessage(message);
					} else {
						imageBase64="";
						BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
					}
					break;
				//查看证件照片

				case 23:
					// Merges the returned list into the cache for zzKey. On a group's first
					// selection, the returned list itself becomes the cache. Otherwise, cached
					// entries with the same code take the returned checked flag.
					selectedCertificates = (List<OneCardCertificatesEntity>) data
							.getSerializableExtra("zjCode");
					if (selectedCertificates == null) {
						return;
					}

					if (attachment == null) {
						return;
					}

					List<OneCardCertificatesEntity> zjChooseList = certificatesByZzKey.get(attachment.getZzKey());

					List<OneCardCertificatesEntity> newCheckedList = new ArrayList<OneCardCertificatesEntity>();

					List<OneCardCertificatesEntity> checkedList = new ArrayList<OneCardCertificatesEntity>();

					// If the cache has A checked and B unchecked, and the result has A unchecked
					// and B checked, both cached flags flip. newCheckedList then holds 2 entries
					// and checkedList holds only B.
					for (OneCardCertificatesEntity ent : selectedCertificates) {
						if (ent.isChecked()) {
							checkedList.add(ent);
						}

						if (zjChooseList == null) {
							if (ent.isChecked()) {
								newCheckedList.add(ent);
							}
						} else {
							for (OneCardCertificatesEntity savesEnt : zjChooseList) {
								if (savesEnt.getCode().equals(ent.getCode())) {
									if (ent.isChecked() && !savesEnt.isChecked()) {
										newCheckedList.add(ent);
										savesEnt.setChecked(true);
									} else if (!ent.isChecked() && savesEnt.isChecked()) {
										newCheckedList.add(ent);
										savesEnt.setChecked(false);
									}
								}
							}
						}
					}

					if (zjChooseList == null) {
						certificatesByZzKey.put(attachment.getZzKey(),
								selectedCertificates);
					} else {
						certificatesByZzKey.put(attachment.getZzKey(),
								zjChooseList);
					}
					Logger.log("fw", "zjIds.size()=" + newCheckedList.size());
					// The page receives every entry that is checked in the returned list, as a
					// JSON array; newCheckedList only feeds the log line above.
					webView.loadJavaScript(callBackMethod + "("
							+ gson.toJson(checkedList) + ")");

					break;
			
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	private boolean isNetworkAvailable() {
		if(!commUtils.isNetworkAvailable()) {
			return false;
		}
		return true;
	}
	/**
	 * On the first back press, an open photo popup is closed and super is not called, so the
	 * default back handling does not run. Otherwise the web view goes back one page. At the root,
	 * finish() is called and the event still goes on to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(event.getRepeatCount() == 0) { 
				if(imagePopup != null && imagePopup.isShowing()) {
					imagePopup.dismiss();
					return false;
				}
				if(!webView.canGoBack()){
					finish();
				} else {
					webView.goBack();
					return true;
				}
			} 
		} 
		return super.dispatchKeyEvent(event);
	}
	/**
	 * The web view is detached from its container before destroy() so the container no longer
	 * holds a destroyed view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			if(webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		} 
		
		if(jsOperationHandler != null) {
			jsOperationHandler = null;
		}
	}

	/**
	 * Maps the popup's three buttons to gallery, camera and certificate preview. The data passed
	 * to each is always null.
	 */
	private class PhotoOptionClickListener implements View.OnClickListener {
		Intent data = null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
				case R.id.select_photo:
					pickPhotoFromGallery(data);
					break;
				case R.id.take_photo:
					takePhotoWithCamera(data);
					break;
				case R.id.yulan_photo:
					previewCertificates(data,"");
					break;
			}

		}
	}



	/**
	 * onExec stores the page's callback in the shared callBackMethod field. Only action "data"
	 * with "ems" as its first argument sends a request, and null is returned for every action.
	 */
	public class WorkScheduleComponents extends AbsComponents {
		@Override
		protected void onInit(Context context, BrowserCore browserCore) {

		}

		@Override
		protected ComponentsResult onExec(String action, String callbackMethodHttp, JSONArray args) throws Exception {
			callBackMethod = callbackMethodHttp;
			Logger.log("fw", "action====>" + action);
			Logger.log("fw", "callBackMethod====>" + callbackMethodHttp);
			Logger.log("fw", "params====>" + args);
			if("templ".equals(action)){
			}else if("data".equals(action)){
				String funType = args.getString(0);
				if("ems".equals(funType)){
					requestWorkDetail(callBackMethod);
				}
			}else if("appClick".equals(action)){
			}
			return null;
		}
	}
}
