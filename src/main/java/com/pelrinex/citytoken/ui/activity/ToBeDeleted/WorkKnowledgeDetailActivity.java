/*
 * Shows a work-guide or city-news article in a web view and lets the user toggle on-page bullet
 * comments, share the article and post a comment. onCreate reads the article fields from the
 * intent extras and sets up the title bar. It then starts a background task that builds the share
 * image, and loads linkUrl with a query carrying the login user and the bullet-comment flag.
 * Comments go through ServerRequest, which reports back on handler with what 0. handleMessage then
 * either passes the returned data to the page's addCommDate script or shows the error message. A
 * first-visit tip is posted on a separate handler 500 ms after creation.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.SearchHistoryStore;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.widget.MyEditText;
import com.pelrinex.citytoken.ui.widget.ShareDialog;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCoreListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Description: 工作指导/城市新闻文章详情，用webview显示
 *
 */
public class WorkKnowledgeDetailActivity extends BaseActivity implements
		Handler.Callback,View.OnClickListener {

	public static final int MODE_WORK_KNOWLEDGE = 0; // 工作指导详情模式
	public static final int MODE_CITY_NEWS = 1; // 城市新闻详情模式

	/**
	 * Read from the "mode" extra. MODE_CITY_NEWS selects the news title; any other value,
	 * including the 0 default of a missing extra, takes the work-guide path.
	 */
	private int mode;

	private static final int MODE_DEFAULT = MODE_WORK_KNOWLEDGE; // 默认模式

	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	@ViewInject(id = R.id.right_function_image_1)
	private ImageView rightImage1;
	@ViewInject(id = R.id.web_view)
	private LinearLayout webContainer;
	private BaseWebView webView;

	@ViewInject(id = R.id.comment_edit_text)
	private MyEditText commentEdit;
	@ViewInject(id = R.id.send_btn, listenerName = "onClick", methodName = "onClick")
	View sendButton;

	@ViewInject(id = R.id.pinglun_ll)
	private LinearLayout commentLayout;
	private Handler handler;
	@ViewInject(id = R.id.left_function_image_1)
	private ImageView leftImage1;
	@ViewInject(id = R.id.back_tv)
	private TextView backText;

	private String articleId;
	String title;
	String linkUrl;
	String description;
	String imageUrl;

	private SearchHistoryStore preferences;

	/**
	 * Stays null until DetailLoadTask finishes, so sharing may run without an image attached.
	 */
	UMImage shareMedia;
	UMSocialService shareController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	ShareDialog shareDialog;
	/**
	 * Receives only the delayed first-visit tip message, whose what value is 2.
	 */
	private Handler messageHandler = new KnowledgeTipHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		leftImage1.setImageResource(R.mipmap.close_icon);
		backText.setText("关闭");

		// Receives server responses for postComment through handleMessage.
		handler = new Handler(this);
		preferences = new SearchHistoryStore(this, "citytoken");
		// 传入参数
		articleId = getIntent().getExtras().getString("id");
		mode = getIntent().getExtras().getInt("mode");
		title = getIntent().getExtras().getString("title");
		linkUrl = getIntent().getExtras().getString("linkUrl");
		description = getIntent().getExtras().getString("desc");
		imageUrl = getIntent().getExtras().getString("image");
		String isComment = getIntent().getExtras().getString("isComment");

		// 布局
		// 是否能评论,0能，1不能
		if ("0".equals(isComment)) {// 能评论
			commentLayout.setVisibility(View.VISIBLE);
			rightImage1.setVisibility(View.VISIBLE);
		} else if ("1".equals(isComment)) {// 不能评论
			commentLayout.setVisibility(View.GONE);
			rightImage1.setVisibility(View.GONE);
		} else {
			commentLayout.setVisibility(View.VISIBLE);
			rightImage1.setVisibility(View.VISIBLE);
		}
		
		titleBar.setRightImage1ClickListener(this);
		titleBar.setRightImage2ClickListener(this);
				
		if (mode == MODE_CITY_NEWS) {// 城市新闻
			titleBar.setTitle(getString(R.string.city_news_list_title));

		} else {
			titleBar.setTitle(getString(R.string.work_knowledge_detail_title));
			String showKnowledge = preferences.getString("showKnowledge");
			// The stored flag is "1" only until the tip is scheduled. Writing "0" and committing
			// right away means the tip shows once per install, not on each visit.
			if (showKnowledge.equals("1")) {
				Message message = new Message();
				message.what = 2;
				messageHandler.sendMessageDelayed(message, 500);
				preferences.putString("showKnowledge", "0");
				preferences.commit();
			}
		}

		// Runs before the web view exists; it touches only imageUrl and shareMedia, not the view.
		loadDetail();

		webView = new BaseWebView(this);
		// 设置不显示缩放按钮
		webView.getSettings().setDisplayZoomControls(false);
		// LOAD_NO_CACHE makes each visit fetch the article and its comments again instead of
		// showing a cached copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webContainer.addView(webView);

		webView.setBrowserCoreListenerListener(new WebLoadListener(this));

		// The query is appended with "?", so linkUrl is expected to carry no query of its own. A
		// logged-out user with bullet comments on gets linkUrl + "?boomScreenFlag=1". Logged-in
		// user 42 with them off gets linkUrl + "?userId=42&boomScreenFlag=0". The right icon is
		// set to match the flag.
		if (TextUtils.isEmpty(app.getLoginUserId())) {
			if (app.isBombScreenOn()) {
				webView.loadUrl(linkUrl + "?boomScreenFlag=1");
				titleBar.setRightImage1(R.mipmap.menu_tan_icon);
			} else {
				webView.loadUrl(linkUrl + "?boomScreenFlag=0");
				titleBar.setRightImage1(R.mipmap.menu_close_tan_icon);
			}
		} else {
			if (app.isBombScreenOn()) {
				titleBar.setRightImage1(R.mipmap.menu_tan_icon);
				webView.loadUrl(linkUrl + "?userId=" + app.getLoginUserId()
						+ "&boomScreenFlag=1");
			} else {
				titleBar.setRightImage1(R.mipmap.menu_close_tan_icon);
				webView.loadUrl(linkUrl + "?userId=" + app.getLoginUserId()
						+ "&boomScreenFlag=0");
			}
		}

		webView.registerComponents("workGuideComponents",new WorkGuideComponents());

		commentEdit.addTextChangedListener(new CommentTextWatcher(this));
	}

	// 加载详细信息
	private void loadDetail() {

		// 异步加载
		DetailLoadTask task = new DetailLoadTask(this);

		// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time the window gains focus, focus moves to the send button, so the comment field
		// does not hold it.
		if (hasFocus) {
			sendButton.requestFocus();
			sendButton.requestFocusFromTouch();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The app-wide flag is flipped first. The page script and the icon are then set from its
		// new value, so they stay in step with the flag that the next load will send.
		case R.id.right_function_image_1:
			app.setBombScreenOn(!app.isBombScreenOn());
			if (app.isBombScreenOn()) {
				webView.loadJavaScript("bombScreen.play();");
				titleBar.setRightImage1(R.mipmap.menu_tan_icon);
			} else {
				webView.loadJavaScript("bombScreen.stop();");
				titleBar.setRightImage1(R.mipmap.menu_close_tan_icon);
			}

			break;
		case R.id.right_function_image_2:
			// The description is always set as share text; the image, title and target URL are
			// added only once the background task has produced shareMedia.
			shareController.setShareContent(description);
			if (shareMedia != null) {
				shareMedia.setTitle(title);
				shareMedia.setTargetUrl(linkUrl);
				shareController.setShareMedia(shareMedia);
			}
			shareController.openShare(this, false);
			break;

		case R.id.send_btn:
			// A logged-out user is sent to login, with this class name stored as the target to
			// return to, and the comment is not sent. An empty comment is ignored without a
			// request.
			if (TextUtils.isEmpty(app.getLoginUserId())) {
				Intent intent = new Intent(this, LoginActivity.class);
				app.setLoginTarget("com.pelrinex.citytoken.ui.activity.ToBeDeleted.WorkKnowledgeDetailActivity");
				startActivity(intent);
				return;
			}

			String comment = commentEdit.getText().toString();
			if (!TextUtils.isEmpty(comment)) {
				postComment(comment, title);
			}
			break;

		default:
			break;
		}

	}

	// 提交评论
	private void postComment(String comment, String topic) {

		// The four fields are split by CommonUtils.toSingleEntryMaps into a list and serialized to
		// JSON. That JSON is wrapped in a RequestData for "M110022", and the serialized request is
		// sent as the "data" field with an empty "key".
		Map<String, String> msgParam = new HashMap<String, String>();
		msgParam.put("conmentId", articleId);
		msgParam.put("userId", app.getLoginUserId());
		msgParam.put("conmentMeg", comment);
		msgParam.put("title", topic);

		List<Map<String, String>> msgParams = CommonUtils.toSingleEntryMaps(msgParam);
		RequestData message = CommonUtils.createRequestWithNewId("M110022",
				new Gson().toJson(msgParams));

		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("key", "");
		requestParam.put("data", new Gson().toJson(message));

		ServerRequest httpRequestTask;
		// Request code 0 is the what value that handleMessage matches to treat the response as a
		// comment result.
		httpRequestTask = new ServerRequest(this, "",requestParam, handler,
					0, AppConstants.MODE_ONE, true,
					"正在发表评论...");
			
		

		httpRequestTask.send();
	}

	// api回调方法
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is cast to ApiResult for every message, so each sender on this handler must
		// supply one.
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		// 评论
		case 0:
			// On "0000", the returned data is inserted as-is into the script call. For example,
			// data {"a":1} runs addCommDate({"a":1}). The input is then cleared. Any other code
			// shows the server's message for 2000 ms.
			if ("0000".equals(result.getCode())) {
				
				webView.loadJavaScript("addCommDate(" + result.getData() + ")");
				commentEdit.setText("");
			} else {
				BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
			}

			break;

		default:
			break;
		}
		return false;
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is removed from its container before destroy, so the container no longer refers
		// to a destroyed view.
		if (webView != null) {
			if (webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}

	

	/**
	 * Registered as "workGuideComponents"; onExec only logs the action, callback name and params,
	 * and returns null for every call.
	 */
	public class WorkGuideComponents extends AbsComponents {
		@Override
		protected void onInit(Context context,	BrowserCore browserCore) {
		}

		@Override
		protected ComponentsResult onExec(String action, String callBackMethod,JSONArray params) throws Exception {
			Logger.log("WorkKnowledgeDetailActivity", "action = " + action);
			Logger.log("WorkKnowledgeDetailActivity", "callBackMethod = "+ callBackMethod);

			Logger.log("WorkKnowledgeDetailActivity", "params = " + params);
			return null;
		}
	}

	/**
	 * Static, and holds the activity only through a field, so it carries no hidden reference to
	 * the enclosing instance.
	 */
	private static class KnowledgeTipHandler extends Handler {
		private final WorkKnowledgeDetailActivity activity;

		KnowledgeTipHandler(WorkKnowledgeDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				BaseToast.showToastNotRepeat(activity, "点击右上角图标可开启或关闭弹幕", 2000);
			}
		}
	}

	/**
	 * Returns false or does nothing for every callback; the activity argument is not kept.
	 */
	private static class WebLoadListener implements BrowserCoreListener {
		WebLoadListener(WorkKnowledgeDetailActivity activity) {
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) { return false; }
		public void onPageStarted(WebView view, String url, Bitmap favicon) { }
		public void onPageFinished(WebView view, String url) { }
		public void onProgressChanged(WebView view, int newProgress) { }
		public void onReceivedTitle(WebView view, String title) { }
		public void onLoadResource(WebView view, String url) { }
		public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) { return false; }
		public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) { return false; }
	}

	private static class CommentTextWatcher implements TextWatcher {
		private final WorkKnowledgeDetailActivity activity;

		CommentTextWatcher(WorkKnowledgeDetailActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		public void afterTextChanged(Editable s) {
			// Enables the send button only when the comment field holds at least one character,
			// and disables it again when the field becomes empty.
			activity.sendButton.setEnabled(s.length() > 0);
		}
	}

	/**
	 * Builds the share image from imageUrl on a worker thread. onPostExecute hands it to
	 * shareMedia on the main thread, which is where onClick reads it.
	 */
	private static class DetailLoadTask extends AsyncTask<Void, Void, UMImage> {
		private final WorkKnowledgeDetailActivity activity;

		DetailLoadTask(WorkKnowledgeDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected UMImage doInBackground(Void... params) {
			return new UMImage(activity, activity.imageUrl);
		}

		@Override
		protected void onPostExecute(UMImage image) {
			activity.shareMedia = image;
		}
	}
}
