/*
 * Reads the scanned string from the "result" extra and routes it. A string containing "param="
 * whose comma-separated tail has at least three parts is a login code: the screen shows the login
 * layout and reports the scan to the server, then the confirm and cancel buttons send their own
 * types. Any other string is matched against URL and keyword patterns in a fixed order and either
 * jumps to another screen and finishes, or sends one of four server requests. Every request uses
 * the same handler with its own what code, and handleMessage dispatches on that code.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingRecognizeHomeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsAuchanActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsMuseumBorrowActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码结果页
 */
public class ScanResultActivity extends BaseCityActivity implements View.OnClickListener, Handler.Callback {
	/**
	 * 存放扫码结果
	 */
	private String scanResult;
	/**
	 * 存放扫码参数
	 */
    private String[] scanParams;
	/**
	 * 标题栏
	 */
	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	/**
	 * 确认登陆按钮
	 */
	@ViewInject(id = R.id.submit_btn, listenerName = "onClick", methodName = "onClick")
	private Button submitButton;
	/**
	 * 取消登陆按钮
	 */
	@ViewInject(id = R.id.cancel_btn, listenerName = "onClick", methodName = "onClick")
	private Button cancelButton;
	/**
	 * 结果描述
	 */
	@ViewInject(id = R.id.result_des_tv)
	private TextView resultDescView;
	/**
	 * 结果标题
	 */
	@ViewInject(id = R.id.result_title_tv)
	private TextView resultTitleView;
	/**
	 * 结果显示图片
	 */
	@ViewInject(id = R.id.result_img)
	private ImageView resultImage;
	/**
	 * 提示显示图片
	 */
	@ViewInject(id = R.id.tmp1_img)
	private ImageView tipImage;
	/**
	 * 提示显示文本
	 */
	@ViewInject(id = R.id.tmp1_tv)
	private TextView tipTextView;
	/**
	 * 登录二维码操作
	 */
	@ViewInject(id = R.id.login_ll)
	private LinearLayout loginLayout;
	/**
	 * 扫码服务操作
	 */
	@ViewInject(id = R.id.scan_ll)
	private RelativeLayout scanLayout;
	/**
	 * Created in onCreate with this activity as its callback and passed to every ServerRequest, so
	 * all replies reach handleMessage.
	 */
	private Handler handler;
	//扫码登录标识
	private String loginCode;
	/**
	 * 是否已确认或取消登录
	 */
	private boolean isSubmitting = false;
	/**
	 * 手势密码信息
	 */
	private ShoushipassInfo shoushiInfo = null;

	/**
	 * 扫码内容
	 */
	private String scanCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);
		handler = new Handler(this);
		titleBar.setRightTextClickListener(this);
		app.addActivity(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String scanStr = bundle.getString("result");
			//带param=参数的为扫码登录
			if(scanStr.contains("param=")){
				// For "x?param=a,b,c" the index points at "param=", adding its six characters
				// skips it, scanResult becomes "a,b,c" and scanParams becomes ["a","b","c"].
				int paramIndex =scanStr.indexOf("param=");
				this.scanResult = scanStr.substring(paramIndex+6,scanStr.length());
				scanParams = this.scanResult.split(",");
				
			}else{
				// Without "param=" scanParams stays null, so the login branch below is skipped.
				this.scanResult = scanStr;
			}
			
			
			Logger.log("fw","scanResult="+this.scanResult+";scanstr="+scanParams);
		}

		//扫码登录
		if(!StringUtils.isBlank(this.scanResult)&&scanParams!=null&&scanParams.length>=3){
			// Index 1 is the source name shown in the title and index 2 is the login id sent to
			// the server.
			String laiyuan = scanParams[1];
			try {
				// Decoding twice turns a doubly encoded name into plain text, e.g. "%2541" to
				// "%41" to "A". If decoding throws IllegalArgumentException, the raw value from
				// scanParams[1] is kept.
				laiyuan = URLDecoder.decode(URLDecoder.decode(scanParams[1]));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			loginLayout.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.GONE);
			titleBar.setTitle("扫码登录");
			Logger.log("fw","laiyuan="+laiyuan);
			loginCode = scanParams[2];
			resultTitleView.setText(laiyuan+"登录确认");
			resultDescView.setText("为保障账户安全，请确保是本人操作");
			// Type 1 reports the scan before the user chooses. isSubmitting is still false, so a
			// success reply leaves this screen open.
			confirmLogin(loginCode, "1");
		}else{
			loginLayout.setVisibility(View.GONE);
			scanLayout.setVisibility(View.VISIBLE);
			titleBar.setTitle("扫码服务");
			// A code under five characters matches no branch below and is shown as invalid.
			String headStr = this.scanResult.substring(0, Math.min(5, this.scanResult.length()));
			Logger.logMessage("scanResult="+this.scanResult);
			if("http:".equals(headStr)||"https".equals(headStr)||this.scanResult.startsWith("whCode")){
				String queryString = "";
				//手势密码验证
				if(this.scanResult.contains("https://l.vendor.example/cgrz/fCe1dB228")||
						this.scanResult.contains("http://l.vendor.example/cgrz/fCe1dB228")){
					// A null record or an isopen of "0" sends the user to the setup page;
					// otherwise the verify page opens.
					shoushiInfo = new ShoushipassDao(this).getShoushiInfoByID(app.getLoginUserId());
					if (this.scanResult.contains("?")) {
						// The text after the first '?' is passed on to the target page, e.g.
						// "a?x=1" gives "?x=1". With -1, a trailing empty part is kept, and only
						// the text between the first and second '?' is used.
						String param = this.scanResult.split("\\?", -1)[1];
						queryString = "?" + param;
					}
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("title", "");
					maps.put("titleShowType", "2");
					maps.put("rightText", "使用记录");
					if (shoushiInfo == null || shoushiInfo.getIsopen().equals("0")) {
						maps.put("webUrl",
								"http://news.portal.example/topic/cgrz/point-password.html"
										+ queryString);
						JumpRouter.doJump(this, "museum_setshoushi",
								maps);
					} else {
						maps.put("webUrl",
								"http://news.portal.example/topic/cgrz/jump.html" + queryString);
						JumpRouter.doJump(this, "museum_verify", maps);
					}
					// Most routed branches finish here so Back does not return to this screen.
					finish();
				}else if(this.scanResult.startsWith("whCode")){
					//whCode扫码登录
					scanCode = scanResult.substring(Math.min(9, scanResult.length()));
					queryLoginStatus();
				}
				//博物馆扫码登录
				else if (this.scanResult.contains("museumAdmin/login")
						|| this.scanResult.contains("museumUser/login")) {
					// When doJump returns false, the museum page is opened directly with the
					// scanned URL as its webUrl.
					if(!JumpRouter.doJump(this, "abssmrz", null)){
						Intent intent = new Intent(this, AbsMuseumBorrowActivity.class);
						Bundle webBundle = new Bundle();
						webBundle.putString("webUrl", scanResult);
						webBundle.putString("title", "");
						webBundle.putString("titleShowType", "");
						webBundle.putString("rightText", "");
						intent.putExtras(webBundle);
						startActivity(intent);
					}
					finish();
				}
				//普通网页
				else{
					// The tests are plain substring checks taken in order, so a URL that matches
					// several of them takes the first. Anything unmatched reaches the last else
					// and opens as a news link.
					if (scanResult.contains("ctbusiinterface/ct/scan/query")) {
						queryScanInfo(scanResult);
					}
					else if(scanResult.contains("/jkxy/healthHouse/scanDeviceWelcom")){
						// Unlike the other abssmrz branches, this one stays open only when doJump
						// returns false, waiting for the 0x12 reply that finishes it.
						if(!JumpRouter.doJump(this, "abssmrz", null)){
						requestLinkNews(scanResult, app.getLoginUserId());
						}else{
							finish();
						}
						
					}
					else if(scanResult.contains("http://weixin.qq.com/q/")){
						if(!JumpRouter.doJump(this, "abssmrz", null)){
							Intent intent = new Intent(this, AbsAuchanActivity.class);
							Bundle webBundle = new Bundle();
							webBundle.putString("webUrl", "http://news.portal.example/topic/ossq/jump.html");
							webBundle.putString("title", "");
							webBundle.putString("titleShowType", "");
							webBundle.putString("rightText", "");
							webBundle.putString("page_params", scanResult);
							intent.putExtras(webBundle);
							startActivity(intent);
						}
						finish();
					} 
					//服务窗新版链接扫码
					else if (scanResult.contains("http://vendor.example/fwc-mobile")) {
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("webUrl", scanResult);
						JumpRouter.doJump(ScanResultActivity.this, "serviceWindow_new", maps);
						finish();
					} 
					else if (scanResult.contains("zhsq-web/zhsq/communityIndex.htm")) {
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("webUrl", scanResult);
						maps.put("page_params", scanResult);
						JumpRouter.doJump(this, "absCommon", maps);
						finish();
					}else {
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("id", "");
						maps.put("linkUrl", scanResult);
						maps.put("title", "");
						maps.put("desc", "");
						maps.put("image", "");
						maps.put("isComment", "1");
						JumpRouter.doJump(ScanResultActivity.this, "news", maps);
						finish();
					}
				}
			
				
			}else if(this.scanResult.contains("bizType=advanAuthWH")){
				// The text from the first '{' is parsed as JSON. bizId becomes the binding code
				// and userId the device token, which submitIdentityInfo then sends.
				String json = this.scanResult.substring(this.scanResult.indexOf("{"));
				app.setBindingCode(JSONObject.parseObject(json).getString("bizId"));
			    app.setDeviceToken(JSONObject.parseObject(json).getString("userId"));
				submitIdentityInfo();
			}else{
				// Shows the invalid-code state. The submit button's label also acts as state:
				// onClick and the 0x10 reply both check for this back-to-scanner label.
				resultTitleView.setText("扫码失败");
				resultDescView.setText("该二维码无效，请重新扫描");
				submitButton.setText("返回扫一扫");
				cancelButton.setVisibility(View.GONE);
				tipTextView.setText("返回扫一扫");
				tipImage.setVisibility(View.VISIBLE);
				resultImage.setImageResource(R.mipmap.icon_nodata);
			}

		}

	}

	/**
	 * 处理接口返回
	 */
	@Override
	public boolean handleMessage(Message msg) {
		ApiResult apiResult = (ApiResult) msg.obj;
		switch (msg.what) {
		// Reply to confirmLogin. On success the screen closes only after the user has pressed
		// confirm or cancel; the first type 1 report only shows the cancel button.
		case 0x10:
			if ("0000".equals(apiResult.getResultCode())) {

				cancelButton.setVisibility(View.VISIBLE);
				String resultObj = apiResult.getResultData().toString();
				if(isSubmitting){
					finish();
				}
				
			
			} else {
				// Clearing the flag lets a later button press send its request again.
				isSubmitting = false;
				// While the button still has its confirm label, a failure switches to the failed
				// state; code 2001 shows the server's own message. Once the back label is showing,
				// a further failure closes the screen.
				if ("确认登录".equals(submitButton.getText())) {
					submitButton.setText("返回扫一扫");
					cancelButton.setVisibility(View.GONE);
					tipTextView.setText("返回扫一扫");
					tipImage.setVisibility(View.VISIBLE);
					resultImage.setImageResource(R.mipmap.icon_nodata);
					resultTitleView.setText("扫码失败");
					if ("2001".equals(apiResult.getResultCode())) {
						resultDescView.setText(apiResult.getResultMessage());
					} else {
						resultDescView.setText("服务器大人没有回复我们的请求，请重新扫码");
					}
				} else if ("返回扫一扫".equals(submitButton.getText())) {
					finish();
				}
			}
			break;
			
			
		// Reply to queryScanInfo: the "scanpath" field of the result data goes to JumpRouter's
		// external URL handler. On failure the screen stays open with a toast.
		case 0x11:
			// 请求scaninfo
			if ("0000".equals(apiResult.getResultCode())) {
				String scanInfo = apiResult.getResultData().toString();
				String type = JSONUtils.getString(scanInfo, "type", "");
				String scanPath = JSONUtils.getString(scanInfo, "scanpath", "");
				JumpRouter.handleNewsDetailExternalUrl(this, scanPath);
				finish();
			}else{
				BaseToast.showToastNotRepeat(this, "调用服务失败，请稍后再试...", 2000);
			}
			break;
		case 0x12:
			// For the 0x12 reply to requestLinkNews, the result data itself is the link that opens
			// as news.
			if ("0000".equals(apiResult.getResultCode())) {
				String linkUrl = apiResult.getResultData().toString();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("linkUrl", linkUrl);
				JumpRouter.doJump(ScanResultActivity.this, "news", maps);
				finish();
			}else{
				BaseToast.showToastNotRepeat(this, "调用服务失败，请稍后再试...", 2000);
			}
			break;
		// Reply to submitIdentityInfo: on success the token is stored before the recognition
		// screen opens.
		case 0x13:
			//活体识别
			if ("0000".equals(apiResult.getResultCode())) {
				app.setToken(JSONUtils.getString(apiResult.getResultData().toString(), "token", ""));
				startActivity(new Intent(this,LivingRecognizeHomeActivity.class));
				finish();
			}else {
				// Codes 2001, 3001 and 4001 bring up a dialog whose confirm logs out, closes every
				// registered activity and opens login; cancel only dismisses it. Other codes show
				// the server's message.
				if(apiResult.getResultCode().equals("2001")||apiResult.getResultCode().equals("3001")||apiResult.getResultCode().equals("4001")){
					SweetAlertDialog alertDialog = new SweetAlertDialog(
							ScanResultActivity.this, 3);
					alertDialog.setTitleText("温馨提示")
							.setContentText(apiResult.getResultMessage())
							.setCancelText("取消").setConfirmText("确定")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									app.logout();
									app.finishAllActivities();
									Intent intent = new Intent(ScanResultActivity.this,LoginActivity.class);
									ScanResultActivity.this.startActivity(intent);
								}
							}).show();
				}else{
					BaseToast.showToastNotRepeat(this, apiResult.getResultMessage(), 2000);
				}
			}
			break;
		// Reply to queryLoginStatus. The target URL is built without encoding, e.g. loginurl "L",
		// code "7" and scanCode "S" give "L?guideCode=7&qrcodeInfo=S".
		case 0x22:
			//查询登录状态
			if ("0000".equals(apiResult.getResultCode())) {
				Intent intent = new Intent(this,AbsLifePayActivity.class);
				String resultObj = apiResult.getResultData().toString();
				String code = JSON.parseObject(resultObj).getString("code");
				String loginurl = JSON.parseObject(resultObj).getString("loginurl");
				String  webUrl = loginurl +"?guideCode="+code+"&qrcodeInfo="+scanCode;
				Bundle bundle = new Bundle();
				bundle.putString("webUrl", webUrl);
			    bundle.putString("title", "");
				bundle.putString("titleShowType", "");
				bundle.putString("rightText", "");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else{
				BaseToast.showToastNotRepeat(this, "调用服务失败，请稍后再试...", 2000);
			}
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消登录
		case R.id.cancel_btn:
			// Setting the flag before the request makes a success reply close the screen.
			isSubmitting = true;
			confirmLogin(loginCode, "3");
			break;
		// 确定登录
		case R.id.submit_btn:
			// With the back label the button reopens the scanner; otherwise it sends type 2 to
			// confirm the login.
			if ("返回扫一扫".equals(submitButton.getText())) {
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivity(intent);
				finish();
			} else {
				isSubmitting = true;
				confirmLogin(loginCode, "2");
			}
			break;
		case R.id.right_function_text_1:

			break;
		default:
			break;

		}
	
	}
	/**
	 * 提交实名认证信息
	 */
	private void submitIdentityInfo(){
		
		
		// Sends the login user id and the device token, which is set from the advanAuthWH scan,
		// under code M0919; the reply arrives as 0x13.
		Map<String, String> item = new HashMap<String, String>();
		item.put("userId", app.getLoginUserId());
		item.put("sptUserId", app.getDeviceToken());

		List<Map<String, String>> dataArray = CommonUtils.toSingleEntryMaps(item);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0919", new Gson().toJson(dataArray));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "API_KEY_PLACEHOLDER");
		params.put("data", new Gson().toJson(requestData));

		new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"),
				params, handler, 0x13, AppConstants.MODE_ONE, false, "信息提交中...")
				.send();
	}
	
	/**
	 * 确认登录接口
	 * 
	 * @param code
	 * @param type
	 *            1：扫码，2：确认登录，3：取消登录
	 */
	private void confirmLogin(String code, String type){
		// All three types go out under M0618 with the same what code, 0x10, so that reply handler
		// cannot tell the first report from a button press except by isSubmitting.
		Map<String, String> item = new HashMap<String, String>();
		item.put("id", code);
		item.put("userId", app.getLoginUserId());
		item.put("type", type);

		List<Map<String, String>> dataArray = CommonUtils.toSingleEntryMaps(item);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0618", new Gson().toJson(dataArray));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "API_KEY_PLACEHOLDER");
		params.put("data", new Gson().toJson(requestData));


		new ServerRequest(this, AppConstants.url("https://pro.portal.example/mserver/rest/ms/"),
				params, handler, 0x10, AppConstants.MODE_ONE, true,
				"信息提交中...").send();

	}
	/**
	 * 查询扫码信息
	 */
	private void queryScanInfo(String url){
		// The full scanned URL goes under SCAN001; the reply arrives as 0x11.
		Map<String, String> item = new HashMap<String, String>();
		item.put("url", url);

		List<Map<String, String>> dataArray = CommonUtils.toSingleEntryMaps(item);
		RequestData requestData = CommonUtils.createRequestWithNewId("SCAN001", new Gson().toJson(dataArray));

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));


		new ServerRequest(this, "",
				params, handler, 0x11, AppConstants.MODE_ONE, true,
				"信息提交中...").send();

	}
	private void requestLinkNews(String url,String userId){
		
		
		// Sends the scanned URL with the user id under M0843; the reply, 0x12, carries the link to
		// open.
		Map<String, String> item = new HashMap<String, String>();
		item.put("url", url);
		item.put("userId", userId);

		List<Map<String, String>> dataArray = CommonUtils.toSingleEntryMaps(item);
		RequestData requestData = CommonUtils.createRequestWithNewId("M0843", new Gson().toJson(dataArray));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));

		new ServerRequest(this, "",
				params, handler, 0x12, AppConstants.MODE_ONE, false, "信息提交中...")
				.send();
	}
	private void queryLoginStatus(){
		// Only the user id is sent; scanCode is not part of this request and is appended when the
		// 0x22 reply arrives.
		Map<String, String> item = new HashMap<String, String>();
		item.put("userId", app.getLoginUserId());

		List<Map<String, String>> dataArray = CommonUtils.toSingleEntryMaps(item);

		RequestData requestData = CommonUtils.createRequestWithNewId("M0916", new Gson().toJson(dataArray));


		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));

		new ServerRequest(this, "", params,
				handler, 0x22, AppConstants.MODE_ONE, false, "信息提交中...").send();
	}
}
