/*
 * Hosts a WebView whose content and title-bar controls depend on the Intent action. onCreate
 * configures the view and attaches a listener that shows a wait dialog during loads and broadcasts
 * when a finished URL contains "#!result?". It sets a title cut to 12 characters, then branches on
 * the action: pay_mobile and public_travel add a right text toggle, home_service adds a share
 * button, and lifePay renders the html extra as markup. onClick swaps between paired pages. Share
 * results are forwarded to the share library from onActivityResult, and onDestroy tears the view
 * down.
 */
package com.pelrinex.citytoken.ui.activity.common;


import com.pelrinex.citytoken.util.AppConstants;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

public class CommonHtmlActivity extends BaseCityActivity implements View.OnClickListener{

	/**
	 * Created in onCreate rather than inflated; every load in the activity goes through this
	 * instance.
	 */
	private BaseWebView webView;
	@ViewInject(id = R.id.title_tv)
	private TextView titleTextView;
	@ViewInject(id = R.id.common_webview)
	private LinearLayout webViewContainer;
	@ViewInject(id = R.id.right_function_text_1,listenerName="onClick",methodName="onClick")
	private TextView rightTextButton;
	@ViewInject(id=R.id.right_function_image_1,listenerName="onClick",methodName="onClick")
	private ImageView rightImageButton;
	public LocationManager locationManager;
	/**
	 * Intent action that picks the page mode. It becomes null when the Intent has no action, and
	 * the onCreate branches test for that.
	 */
	private String pageAction = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_html);
		webView = new BaseWebView(this);
		fixWebView(webView);
		webView.getSettings().setSavePassword(false);// 禁用保存密码的提示
		webView.getSettings().setDisplayZoomControls(false);// 禁用缩放button显示
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webView.getSettings().setSaveFormData(false);// 不保存表单数据
		webView.getSettings().setJavaScriptEnabled(true);// 开启javascript
		// Form data and passwords are not saved, the cache is bypassed and zoom is off, so each
		// visit starts from a fresh network load.
		webView.getSettings().setSupportZoom(false);
		// 获取intent数据
		Intent intent = getIntent();
		pageAction = intent.getAction();
		// 获取webView容器布局
		webViewContainer = (LinearLayout) findViewById(R.id.common_webview);
		// Added to the container before any load. The URL or markup is loaded at the end of
		// onCreate, depending on the action.
		webViewContainer.addView(webView);
		webView.setBrowserCoreListenerListener(new BrowserCoreListener() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {

			}

			@Override
			public boolean onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 显示等待动画
				if (!smDialog.isShowing()) {
					smDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// 关闭等待动画
				if (smDialog.isShowing()) {
					smDialog.dismiss();
				}
				Logger.log("fw","yilian"+url+"webView===>"+webView.getUrl());
				// A finished URL containing "#!result?" sends a broadcast with a fixed action. It
				// fires on every such load, so reloading the result page sends it again.
				if(url.contains("#!result?")){
					Logger.log("fw","yilian=======");
					Intent finishIntent=new Intent();
					finishIntent.setAction("com.iflytek.infomanager.weixinpay");
					sendBroadcast(finishIntent);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public boolean onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				return false;
			}
		});
		// 获取Intent内容
		title = getIntent().getStringExtra("title");
		// A title longer than 12 characters is cut: a 15-character title shows its first 12
		// characters plus "...". A null or empty title leaves the layout's text.
		if (!TextUtils.isEmpty(title) && !title.equals("")) {
			if (title.length() > 12) {
				titleTextView.setText(title.substring(0, 12) + "...");
			} else {
				titleTextView.setText(title);
			}
		}

		// pay_mobile and public_travel only set up the right text button and then fall through to
		// the generic html load at the end; home_service and lifePay load and return early.
		if (pageAction != null && pageAction.equals("pay_mobile")) {// 手机充值

			rightTextButton.setVisibility(View.VISIBLE);
			// The label names the page that a tap on it will load; onClick flips the label after
			// each tap.
			rightTextButton.setText("流量充值");
		} else if (pageAction != null && pageAction.equals("public_travel")) {// 公交AI站点

            locationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            // When the gps provider is off, a dialog offers to open the system location settings.
            // The page still loads whatever the answer.
            if (!locationManager.isProviderEnabled("gps")) {
                new AlertDialog.Builder(this)
                        .setTitle("GPS开启")
                        .setMessage("为了您的精准定位，需要您开启GPS设备?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Starting an activity from the application context rather than
                                // from the activity requires FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try
                                {
                                    getApplicationContext().startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    // Falls back to the general settings screen when no location
                                    // settings screen can be started; a failure there is ignored
                                    // and the dialog just closes.
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try
                                    {
                                        getApplicationContext().startActivity(intent);
                                    }
                                    catch (Exception ex)
                                    {
                                    }
                                }

                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
            }
			rightTextButton.setVisibility(View.VISIBLE);
			rightTextButton.setText("自行车站点");
		} else if (pageAction != null && pageAction.equals("home_service")) {// 主页生活服务
			rightImageButton.setVisibility(View.VISIBLE);
			rightImageButton.setImageResource(R.mipmap.menu_share_icon);
			//友盟分享监听
			shareListener = new ShareResultListener(this);
			// The share board is built once here and opened by the image button in onClick. It is
			// created only for home_service, the only mode that shows that button.
			shareAction = new ShareAction(this)
					.setDisplayList(
							SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE,
							SHARE_MEDIA.QZONE,
							SHARE_MEDIA.QQ,
							SHARE_MEDIA.SMS,
							SHARE_MEDIA.MORE)
					.setShareboardclickCallback(new ShareBoardlistener() {
						@Override
						public void onclick(SnsPlatform config, SHARE_MEDIA platform) {
							// MORE hands plain text to the system chooser: the title, or "" when
							// it is null, joined directly to the html extra and "?isApp=1". For
							// example, title "News" and html "page" give "Newspage?isApp=1".
							if(platform==SHARE_MEDIA.MORE){
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								String shareContent=(title == null ? "" : title)+getIntent().getStringExtra("html")+"?isApp=1";
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT,shareContent);
								startActivity(Intent.createChooser(sendIntent, "分享"));
							}else{
								// Other platforms share a web link to the html extra plus
								// "?isApp=1". The title serves as both title and description, and
								// the image extra becomes the thumbnail when it is not blank. The
								// outcome goes to shareListener.
								UMWeb web = new UMWeb(getIntent().getStringExtra("html")+"?isApp=1");
								web.setTitle(title);
								web.setDescription(title);
								String url = getIntent().getStringExtra("image");
								if (StringUtils.isNotBlank(url)) {
									UMImage image = new UMImage(CommonHtmlActivity.this, url);
									web.setThumb(image);
								}
								new ShareAction(CommonHtmlActivity.this).withMedia(web)
										.setPlatform(platform)
										.setCallback(shareListener)
										.share();
							}
						}
					});
			// home_service treats the html extra as a URL and returns before the generic load
			// below, so the page is loaded only once.
			webView.loadUrl(getIntent().getStringExtra("html"));
			return;
		} else if (pageAction != null && pageAction.equals("lifePay")) {// 生活代缴
			// lifePay treats the html extra as page markup rather than a URL and renders it with
			// no base URL.
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
			return;
		}
		// Default path, also reached by pay_mobile and public_travel; a null or empty html extra
		// loads nothing.
		if (getIntent().getStringExtra("html") != null && !getIntent().getStringExtra("html").equals("")) {
			webView.loadUrl(getIntent().getStringExtra("html"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each tap flips the right label and loads the page the label named. For pay_mobile,
			// "流量充值" loads the type=2 page and "话费充值" loads the type=1 index page.
			case R.id.right_function_text_1:// 右标题根据网页的类型做相应的切换操作
				if (pageAction.equals("pay_mobile")) {// 手机充值
					if (rightTextButton.getText().toString().equals("流量充值")) {
						rightTextButton.setText("话费充值");
						// With a stored mobile number, the number and the login user id are
						// appended after AppConstants.url's result; without one, the URL carries
						// uid=uid as it stands.
						if (!app.getMobile().equals("")) {
							webView.loadUrl(AppConstants.url("http://203.0.113.10:8003/yemian/?type=2&mid=YOUR_MERCHANT_ID&mobile=")+app.getMobile()+"&uid="+app.getLoginUserId());
						} else {
							webView.loadUrl(AppConstants.url("http://203.0.113.10:8003/yemian/?type=2&mid=YOUR_MERCHANT_ID&uid=uid"));
						}
					} else if (rightTextButton.getText().toString().equals("话费充值")) {
						rightTextButton.setText("流量充值");
						if (!app.getMobile().equals("")) {
							webView.loadUrl(AppConstants.url("http://203.0.113.10:8003/yemian/index.html?type=1&mid=YOUR_MERCHANT_ID&mobile=")+app.getMobile()+"&uid="+app.getLoginUserId());
						} else {
							webView.loadUrl(AppConstants.url("http://203.0.113.10:8003/yemian/index.html?type=1&mid=YOUR_MERCHANT_ID&uid=uid"));
						}
					}
				} else if (pageAction.equals("public_travel")) {// 公交AI站点
					// For public_travel the label likewise names the page it loads, alternating
					// between the bike station page and the bus page.
					if (rightTextButton.getText().toString().equals("自行车站点")) {
						rightTextButton.setText("公交站点");
						webView.loadUrl("http://www.webapp.example/appweb/bikesitesearch/toBike");
					} else if (rightTextButton.getText().toString().equals("公交站点")) {
						rightTextButton.setText("自行车站点");
						webView.loadUrl("http://www.webapp.example/appweb/bus/toBusOne");
					}
				}
				break;
			case R.id.right_function_image_1:
				// Opens the share board built in onCreate with its title and cancel button hidden.
				ShareBoardConfig config = new ShareBoardConfig();
				config.setTitleVisibility(false);
				config.setCancelButtonVisibility(false);
				shareAction.open(config);
				break;
		}
	}

	/**
	 * Set only in the home_service branch of onCreate; the share board passes this listener to
	 * each direct platform share.
	 */
	private ShareAction shareAction;
	private UMShareListener shareListener;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share library, so shares that return from another app
		// can complete and report to shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 监听回退键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a lifePay page with web history closes on back. Every other case, including lifePay
		// with no history, goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {// 网页可以返回
				if ("lifePay".equals(pageAction)) {// 生活代缴--直接关闭页面
					finish();
					// Returns false without passing the event to super.
					return false;
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the WebView from its container before destroy, so the view tree no longer holds
		// it.
		if (webView != null) {
			if (webViewContainer != null) {
				webViewContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * Holds the activity through a WeakReference, so the share library keeping this listener does
	 * not keep a finished activity alive.
	 */
	class ShareResultListener implements UMShareListener {
		private WeakReference<CommonHtmlActivity> activityRef;
		private ShareResultListener(CommonHtmlActivity activity) {
			activityRef = new WeakReference<CommonHtmlActivity>(activity);
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
			if(platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
					&& platform != SHARE_MEDIA.EMAIL
					&& platform != SHARE_MEDIA.FLICKR
					&& platform != SHARE_MEDIA.FOURSQUARE
					&& platform != SHARE_MEDIA.TUMBLR
					&& platform != SHARE_MEDIA.POCKET
					&& platform != SHARE_MEDIA.PINTEREST
					&& platform != SHARE_MEDIA.INSTAGRAM
					&& platform != SHARE_MEDIA.GOOGLEPLUS
					&& platform != SHARE_MEDIA.YNOTE
					&& platform != SHARE_MEDIA.EVERNOTE){

			}
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if(platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
					&& platform != SHARE_MEDIA.EMAIL
					&& platform != SHARE_MEDIA.FLICKR
					&& platform != SHARE_MEDIA.FOURSQUARE
					&& platform != SHARE_MEDIA.TUMBLR
					&& platform != SHARE_MEDIA.POCKET
					&& platform != SHARE_MEDIA.PINTEREST
					&& platform != SHARE_MEDIA.INSTAGRAM
					&& platform != SHARE_MEDIA.GOOGLEPLUS
					&& platform != SHARE_MEDIA.YNOTE
					&& platform != SHARE_MEDIA.EVERNOTE){

			}
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}
	}
}
