/*
 * Runs a city-service home screen whose content is an HTML page in an asset-loaded WebView, with
 * native code feeding it data and handling its taps. The page calls into the HomeComponents bridge
 * with a data request or a click. For a data request, the cached JSON string in HomeDataDao is
 * pushed back through a JavaScript callback, or a server request is made when there is no cache.
 * Replies return as Messages on mHandler, and handleMessage pushes them to the page and saves them
 * for next time. Half a second after the view is built, an update check runs; its reply says which
 * sections to refetch and also sets the service-full flag, the version prompt, the system alert
 * popup and the image package download. Notice and activity-notice popups are chained through a
 * second Handler.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.dao.AppsDao;
import com.pelrinex.citytoken.dao.HomeDataDao;
import com.pelrinex.citytoken.entity.AdPicInfo;
import com.pelrinex.citytoken.entity.AppsInfo;
import com.pelrinex.citytoken.entity.FunctionConfigInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.CityNewsListActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.activity.WorkKnowledgeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsWorkHallActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.AdPopWindow;
import com.pelrinex.citytoken.ui.widget.CustomRefreshableView;
import com.pelrinex.citytoken.ui.widget.PhotoPopupWindow;
import com.pelrinex.citytoken.ui.widget.ScrollAwareWebView;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.AppUpdater;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.components.AbsComponents;
import com.iflytek.mobileXCorebusiness.browserFramework.components.ComponentsResult;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.iflytek.sunflower.FlowerCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, click listener and pull-to-refresh listener, so the view
 * setup, the network replies and the refresh gesture all run through the methods of this one
 * instance.
 */
public class HomepageFragment extends BaseCityFragment implements Handler.Callback, View.OnClickListener,
		CustomRefreshableView.OnRefreshListener {
	/**
	 * The what-values below, together with the literals 5, 8, 16, 37, 50 and 259, are case labels
	 * in handleMessage and must stay distinct; MSG_DESIGNNOTICE and MSG_ACTIVENOTICE_SHOW are
	 * instead handled by the separate popup handler.
	 */
	private static final int MSG_GET_HOME_CARD = 11;

	private static final int MSG_REFRESH = 12;
	private static final int MSG_DESIGNNOTICE = 15;// 通告弹窗
	private static final int MSG_DESIGNNOTICE_SHOW = 169;// 通告
	private static final int MSG_DESIGNNOTICE_STATE = 167;// 通告后台应答
	private static final int MSG_ACTIVENOTICE = 170;// 活动通告
	private static final int MSG_ACTIVENOTICE_SHOW = 171;
	private static final int MSG_ACTIVENOTICE_STATE = 172;
	private static final int MSG_QUERY_DOWNLOADURL = 14;

	/**
	 * The four MSG_CHECK_UPDATE values share the range 0 to 3 and are used only as what-codes on
	 * mHandler, so they may reuse numbers already used as request codes elsewhere.
	 */
	private static final int MSG_CHECK_UPDATE_DELAY = 0;
	private static final int MSG_CHECK_UPDATE = 1;
	private static final int MSG_CHECK_UPDATE_CLIENT = 2;
	private static final int MSG_CHECK_UPDATE_ALERT = 3;

	/**
	 * Created in code rather than inflated, added to webContainer, and removed and destroyed in
	 * onDestroyView.
	 */
	private ScrollAwareWebView webView;
	private ImageView search_iv;
	private TextView et_home_search;


	private RelativeLayout relative_title;
	/**
	 * Holds the callback name from the most recent bridge call of any kind; getFunctionList passes
	 * this field, not a section-specific one, to its request.
	 */
	private String jsMethod;
	/**
	 * Static, so the value is shared by every instance and survives view recreation; the update
	 * reply sets it to true when an item of type 10 is flagged.
	 */
	public static boolean isGjjUpdate = true;
	private View view;
	/**
	 * Title and link of the system alert popup, overwritten on each MSG_CHECK_UPDATE_ALERT reply
	 * and read when the popup is tapped.
	 */
	private String alertTitle = "";

	private CustomRefreshableView refreshableView;
	private ImageView voice_iv, sao_im;
	/**
	 * Compared with the request code in onActivityResult.
	 */
	private final int REQUESTCODE_SPEECH = 1;
	/********************* 动态模块 *********************/
	private HomeDataDao mHomeDataDao;
	private AppsDao appDao;
	/**
	 * Function-config rows matched by eventName in appClick; filled either from the cached config
	 * in the home_extend data request or from the MSG_GET_HOME_CARD reply, and cleared before each
	 * refill so rows are not duplicated.
	 */
	private ArrayList<FunctionConfigInfo> configArrayList;

	private PhotoPopupWindow selectPhotoPopupWindow;
	private String alertLinkurl = "";

	/**
	 * JavaScript callback names remembered per section, so that a network reply arriving later in
	 * handleMessage can call the function the page registered for that section; each stays an
	 * empty string until the page asks for its section.
	 */
	private String adJsMethod = "", cityCardJsMethod = "", cityServiceJsMethod = "", cityNewsJsMethod = "",
			cityAppJsMethod = "";
	private String noticeContent = "";
	private String noticeId = "";
	private LinearLayout webContainer;
	/**
	 * Static paths are built once when the class loads, from the external storage root at that
	 * moment.
	 */
	public static final String IMAGE_ZIP_PATH2 = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + ".citytoken" + File.separator + "pic_zip2" + File.separator + "pic2.zip";
	private static final String AD_IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + ".citytoken" + File.separator + "adImg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is bound to this fragment as its Callback, so every ServerRequest reply
		// posted to mHandler ends up in handleMessage.
		mHandler = new Handler(this);
		mHomeDataDao = new HomeDataDao(getActivity());
		appDao = new AppsDao(getActivity());
		configArrayList = new ArrayList<FunctionConfigInfo>();
	}

	@Override
	public void onRefresh() {
		// The two sleeps block whatever thread calls onRefresh for about three seconds in total:
		// one second before the refresh message and two more before the refresh view is closed and
		// message 37 shows the title bar again.
		try {
			Thread.sleep(1000);
			Message msg = new Message();
			msg.what = MSG_REFRESH;
			// Posting MSG_REFRESH lets the handler decide whether to refetch; it does nothing
			// while an earlier update check is still pending.
			mHandler.sendMessageDelayed(msg, 0);

			Thread.sleep(2000);
			refreshableView.finishRefresh();

			Message message = new Message();
			message.what = 37;
			mHandler.sendMessageDelayed(message, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so layout params on the root of fragment_home are not
		// applied against the container.
		view = inflater.inflate(R.layout.fragment_home, null);
		webView = new ScrollAwareWebView(super.getActivity());
		// LOAD_NO_CACHE makes the WebView reread the page instead of reusing its own HTTP cache;
		// section data comes through the bridge in any case.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVerticalScrollBarEnabled(false);
		webContainer = (LinearLayout) view.findViewById(R.id.home_webview);
		// The page is loaded before the bridge is registered; this order relies on the page
		// calling homeComponents only after it has finished loading.
		webView.loadUrl("file:///android_asset/mobilepage/html/homepage/index.html");
		// Registers the bridge under the name homeComponents, the name the page uses to call
		// onExec.
		webView.registerComponents("homeComponents", new HomeComponents());
		webContainer.addView(webView);
		// 布局
		search_iv = (ImageView) view.findViewById(R.id.search_iv);
		search_iv.setOnClickListener(this);
		voice_iv = (ImageView) view.findViewById(R.id.voice_iv);
		voice_iv.setOnClickListener(this);
		sao_im = (ImageView) view.findViewById(R.id.sao_im);
		sao_im.setOnClickListener(this);
		
		et_home_search = (TextView) view.findViewById(R.id.et_home_search);
		et_home_search.setOnClickListener(this);
		relative_title = (RelativeLayout) view.findViewById(R.id.relative_title);
		webView.setOnScrollChangedCallback(new ScrollAwareWebView.OnScrollChangedCallback() {
			@Override
			public void onScrolled(int dx, int dy) {
				// Scroll position sets the title bar's opacity, measured against the height of the
				// window content area rather than the WebView.
				Rect rect = new Rect();
				getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);
				int webViewHeight = rect.height();
				// Example: a content height of 1600 px gives a threshold of 480 px; a scroll of
				// 240 px then gives alpha 240 / 480 × 255 × 0.8 = 102.
				int webViewHeight_0_3 = (int) ((Float.parseFloat("0.3")) * Float.parseFloat(String.valueOf(webViewHeight)));

				// Three bands: a scroll of zero is fully transparent, a scroll between zero and
				// the threshold fades in proportionally up to about 204, and a scroll at or past
				// the threshold is fixed at 200.
				if ((webView.getScrollY() < webViewHeight_0_3) && (webView.getScrollY() != 0)) {
					float alpha = Float.parseFloat(String.valueOf(webView.getScrollY()))
							/ Float.parseFloat(String.valueOf(webViewHeight_0_3))
							* Float.parseFloat("255")
							* Float.parseFloat("0.8");
					relative_title.setBackgroundColor(getResources().getColor(R.color.red_text_color1));
					relative_title.getBackground().setAlpha((int) (alpha));
				} else if (webView.getScrollY() == 0) {
					relative_title.setBackgroundColor(getResources().getColor(R.color.red_text_color1));
					relative_title.getBackground().setAlpha(0);
				} else {
					relative_title.setBackgroundColor(getResources().getColor(R.color.red_text_color1));
					relative_title.getBackground().setAlpha(200);
				}
			}
		});
		// 下拉刷新
		refreshableView = (CustomRefreshableView) view.findViewById(R.id.refreshable_view);
		// The fragment itself receives onRefresh; the second argument is passed to
		// CustomRefreshableView as given.
		refreshableView.setOnRefreshListener(this, 0);
		// The activity notice is fetched only when a network is available; its reply then chains
		// to the custom notice request, so neither popup is tried offline.
		if (commUtils.isNetworkAvailable()) {
			getActiveNotice();
		}
		// The 500 ms delay runs the first update check after onCreateView has returned and the
		// view is in place.
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE_DELAY, 500);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the search icon, the search text and the scan icon are handled here; other clicks
		// fall through without effect.
		switch (v.getId()) {
		case R.id.search_iv:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.et_home_search:
			Intent webwork = new Intent(getActivity(), AbsWorkHallActivity.class);
			Bundle bundle = new Bundle();
			// The search text opens the work-hall screen on a fixed search page rather than the
			// native SearchActivity used by the icon.
			bundle.putString("webUrl", "http://www.service-hall.example/csl-activity/searchService/index");
			webwork.putExtras(bundle);
			startActivity(webwork);
			break;
		case R.id.sao_im:
			Intent scoutIntent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(scoutIntent);
			break;
		}

	}

	/**
	 * Bridge object the page calls through the name homeComponents; onExec is the single entry
	 * point and branches on the action string, either "data" to request a section's content or
	 * "appClick" to handle a tap.
	 */
	public class HomeComponents extends AbsComponents {

		@Override
		protected void onInit(Context context, BrowserCore browserCore) {
		}

		@Override
		protected ComponentsResult onExec(String action, String callBackMethod, JSONArray params) throws Exception {

			// Stored in the shared jsMethod field before branching, so any later call that reads
			// jsMethod uses the callback of the latest bridge call.
			jsMethod = callBackMethod;
			Logger.log("fw", "homeComponents-action====>" + action);
			Logger.log("fw", "homeComponents-callBackMethod====>" + callBackMethod);
			Logger.log("fw", "homeComponents-params====>" + params);
			// For "data", params[0] names the section; each branch replies by evaluating
			// callback("section", json) in the page, for example cb("home_ad",[...]).
			if ("data".equals(action)) {
				String eventId = params.getString(0);
				if ("home_card".equals(eventId)) {
					// 获取手机应用信息
					cityAppJsMethod = callBackMethod;
					// App entries come only from the local AppsDao with page id "0"; this section
					// never goes to the network.
					List<AppsInfo> list = appDao.getAppInfoListByPageId("0");
					webView.loadJavaScript(cityAppJsMethod + "(\"home_card\"," + gson.toJson(list) + ");");
				} else if ("home_ad".equals(eventId)) {
					// 顶部滚动条信息
					mHomeDataDao = new HomeDataDao(getActivity());
					String ad = mHomeDataDao.getAdData();
					adJsMethod = callBackMethod;
					// A count of zero in the DAO forces a network fetch even when the ad string
					// exists, and an empty string forces one even when the count is non-zero.
					if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(ad))) {
						getAdAData(adJsMethod);
					} else {
						webView.loadJavaScript(adJsMethod + "(\"home_ad\"," + ad + ")");
					}
				} else if ("home_extend".equals(eventId)) {
					// 便民服务信息
					cityCardJsMethod = callBackMethod;
					mHomeDataDao = new HomeDataDao(getActivity());
					String cardInfo = mHomeDataDao.getCityHelper();
					String androidConfig = mHomeDataDao.getAndroidConfig();
					// The function config and the card list are checked separately, so either one
					// can come from cache while the other is requested.
					if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(androidConfig))) {
						loadAndroidConfig();
					} else {
						configArrayList.clear();
						// Same parse as the MSG_GET_HOME_CARD reply: each element becomes a
						// FunctionConfigInfo with needRealNameFlag, eventName, vcName and version,
						// and missing keys default to an empty string.
						JSONArray ja = new JSONArray(androidConfig);
						for (int i = 0; i < ja.length(); i++) {
							FunctionConfigInfo info = new FunctionConfigInfo();
							JSONObject item = ja.getJSONObject(i);
							String needRealNameFlag = JSONUtils.getString(item.toString(), "needRealNameFlag", "");
							info.setNeedRealNameFlag(needRealNameFlag);
							String eventName = JSONUtils.getString(item.toString(), "eventName", "");
							info.setEventName(eventName);
							String vcName = JSONUtils.getString(item.toString(), "vcName", "");
							info.setVcName(vcName);
							String version = JSONUtils.getString(item.toString(), "version", "");
							info.setVersion(version);
							configArrayList.add(info);
						}
					}
					// The cached card string is pushed as raw JSON; when it is missing,
					// getFunctionList fetches it and case 5 in handleMessage pushes it.
					if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(cardInfo))) {
						getFunctionList();
					} else {
						webView.loadJavaScript(cityCardJsMethod + "(\"home_extend\"," + cardInfo + ")");
					}
				} else if ("home_service".equals(eventId)) {
					// 城市头条信息
					cityServiceJsMethod = callBackMethod;
					mHomeDataDao = new HomeDataDao(getActivity());
					String activityCard = mHomeDataDao.getActivityCard();
					if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(activityCard))) {
						getActivityCard(cityServiceJsMethod);
					} else {
						webView.loadJavaScript(cityServiceJsMethod + "(\"home_service\"," + activityCard + ")");
					}
				} else if ("home_news".equals(eventId)) {
					// 城市快讯信息
					cityNewsJsMethod = callBackMethod;
					mHomeDataDao = new HomeDataDao(getActivity());
					String cityInfoCard = mHomeDataDao.getCityInfoCard();
					if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(cityInfoCard))) {
						getCityInfoCard(cityNewsJsMethod);
					} else {
						webView.loadJavaScript(cityNewsJsMethod + "(\"home_news\"," + cityInfoCard + ")");
					}
				}
			} else if ("appClick".equals(action)) {
				String eventId = params.getString(0);
				// isServiceFull is set by the type 8 item of the update reply; while it is true,
				// only top-ad taps open anything and every other tap shows the service-full
				// dialog.
				final boolean isServiceFull = app.isServiceFull;
				if (isServiceFull) {
					if ("home_ad".equals(eventId)) {
						Intent detailIntent = new Intent(getActivity(), NewsDetailActivity.class);
						// For home_ad clicks the page passes params as [eventId, linkUrl, title,
						// image, id, desc, isComment], and the extras are taken from those
						// indexes.
						detailIntent.putExtra("id", params.getString(4));
						detailIntent.putExtra("linkUrl", params.getString(1));
						detailIntent.putExtra("title", params.getString(2));
						detailIntent.putExtra("desc", params.getString(5));
						detailIntent.putExtra("image", params.getString(3));
						detailIntent.putExtra("isComment", params.getString(6));

						startActivity(detailIntent);
					} else {
						new SweetAlertDialog(getActivity(), 3).setTitleText("信息提示")
								.setContentText("当前服务人数已满，如办理业务请2个小时后再试！").setConfirmText("确定").showCancelButton(false)
								.showContentText(false).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								}).show();
					}
					// Returning here skips all the click routing below, including the AppsDao
					// lookup.
					return null;
				} else {
					// For home_extend, params[1] is a JSON string with eventName, status and
					// params, params[2] is the group label used for statistics, and params[3] is
					// the analytics event id.
					if (("home_extend".equals(eventId)) && (params.length() > 1) && (params.getString(1) != null)) {
						Logger.log("home_extend=" + params.getString(1));
						String param = params.getString(1);
						String eventName = JSONUtils.getString(param, "eventName", "");
						String jumpType = JSONUtils.getString(param, "status", "");
						String jumpParam = JSONUtils.getString(param, "params", "");
						// 统计相关
						String ability = params.getString(2);
						String umaEventId = params.getString(3);
						String parentId = "";
						String parentName = "";
						// Maps a group label to the parent id and name sent with the analytics
						// event; a label not listed leaves both as empty strings.
						if (ability.equals("热门推荐")) {
							parentId = "ApplyTopic";
							parentName = "应用栏-热门推荐";

						} else if (ability.equals("全民社管")) {
							parentId = "ApplySocialManage";
							parentName = "应用栏-全民社管";

						} else if (ability.equals("交通服务")) {
							parentId = "ApplyTraffic";
							parentName = "应用栏-交通服务";
						} else if (ability.equals("文体休闲")) {
							parentId = "ApplyAmusement";
							parentName = "应用栏-文体休闲";
						} else if (ability.equals("健康医疗")) {
							parentId = "ApplyHealth";
							parentName = "应用栏-健康医疗";
						} else if (ability.equals("城市服务")) {
							parentId = "ApplyCityServe";
							parentName = "应用栏-城市服务";
						} else if (ability.equals("企业服务")) {
							parentId = "ApplyEnterprise";
							parentName = "应用栏-企业服务";
						}
						// Every config row whose eventName matches is acted on, so two rows with
						// the same eventName would each open a screen; no match means the tap
						// opens nothing from this branch.
						for (FunctionConfigInfo info : configArrayList) {
							if (info.getEventName().equals(eventName)) {
								// 不等于空并且本地app的版本号小于返回的要求的版本号，提示升级
								Logger.log("now=" + new DeviceUtil(getActivity()).getVersionCode());
								Logger.log("server=" + info.getVersion());
								// Example: with a local version code of 20 and a server version of
								// "25", 20 < 25 shows the upgrade toast and nothing opens. A
								// non-numeric version makes Integer.parseInt throw, and the
								// exception leaves onExec.
								if (!info.getVersion().equals("")
										&& (new DeviceUtil(getActivity()).getVersionCode() < Integer.parseInt(info
												.getVersion()))) {
									BaseToast.showToastNotRepeat(getActivity(), "服务升级，请升级到最新版本，享受更多服务", 2000);
								} else if ((info.getNeedRealNameFlag().equals("1") && app.getRealNameFlag().equals("1"))
										|| info.getNeedRealNameFlag().equals("0")) {
									// The target screen is resolved by class name from the config;
									// an unknown name makes Class.forName throw
									// ClassNotFoundException out of onExec.
									Class<?> cls = Class.forName(info.getVcName());
									Intent intent = new Intent(getActivity(), cls);
									// Only these two event names get an action string set on the
									// intent.
									if (info.getEventName().equals("ev_10")) {
										intent.setAction("from_bus");
									} else if (info.getEventName().equals("ev_11")) {
										intent.setAction("from_bike");
									}
									HashMap<String, String> umaMap = new HashMap<String, String>();
									umaMap.put("父事件id", parentId);
									umaMap.put("父事件名称", parentName);
									// The analytics path defaults to the target class name and is
									// replaced by a link or page id when a jump model below
									// supplies one.
									String url = cls.getName();
									// Status "3" means params is a JSON object whose keys choose
									// the jump model; each key present adds its own extras, so a
									// later key can overwrite an extra such as title set by an
									// earlier one.
									if (jumpType.equals("3")) {
										JSONObject jumpParamJson = new JSONObject(jumpParam);
										Iterator<String> it = jumpParamJson.keys();
										while (it.hasNext()) {
											String key = it.next();
											if (key.equals("newsModel")) {
												JSONObject jump = jumpParamJson.getJSONObject("newsModel");
												Logger.log("newsModel jumpPa=" + jump);
												String id = JSONUtils.getString(jump, "referId", "");
												String linkUrl = JSONUtils.getString(jump, "linkUrl", "");
												String title = JSONUtils.getString(jump, "title", "");
												String desc = JSONUtils.getString(jump, "description", "");
												String image = JSONUtils.getString(jump, "imageUrl", "");
												String isComment = JSONUtils.getString(jump, "isComment", "");

												String isNeedInterface = JSONUtils.getString(jump, "isNeedInterface", "");
												String thirdAppId = JSONUtils.getString(jump, "thirdAppId", "");
												intent.putExtra("id", id);
												intent.putExtra("linkUrl", linkUrl);
												intent.putExtra("title", title);
												intent.putExtra("desc", desc);
												intent.putExtra("image", image);
												intent.putExtra("isComment", isComment);
												intent.putExtra("isNeedInterface", isNeedInterface);
												intent.putExtra("thirdAppId", thirdAppId);
												url = JSONUtils.getString(jump, "linkUrl", "");
											} else if (key.equals("workModel")) {
												JSONObject jump = jumpParamJson.getJSONObject("workModel");
												Logger.log("workModel jumpPa=" + jump);
												// 首页模块点击跳转

												String title = JSONUtils.getString(jump, "serviceName", "");
												String work_id = JSONUtils.getString(jump, "serviceId", "");
												String link_url = JSONUtils.getString(jump, "linkUrl", "");
												String apply_link_url = JSONUtils.getString(jump, "customUrl", "");

												String serviceState = JSONUtils.getString(jump, "serviceState", "");
												intent.putExtra("title", title);
												intent.putExtra("work_id", work_id);
												intent.putExtra("link_url", link_url);
												intent.putExtra("apply_link_url", apply_link_url);
												intent.putExtra("serviceState", serviceState);
												url = JSONUtils.getString(jump, "linkUrl", "");
											} else if (key.equals("workServiceCatageModel")) {
												JSONObject jump = jumpParamJson.getJSONObject("workServiceCatageModel");
												String serviceCatageId = JSONUtils
														.getString(jump, "serviceCatageId", "");
												String serviceCatageName = JSONUtils.getString(jump, "serviceCatageName",
														"");
												intent.putExtra("serviceCatageId", serviceCatageId);
												intent.putExtra("serviceCatageName", serviceCatageName);
											} else if (key.equals("absModel")) {
												JSONObject jump = jumpParamJson.getJSONObject("absModel");
												// 首页模块点击跳转
												Logger.log("absModel jumpPa=" + jump);
												Bundle bundle = new Bundle();
												// jump.getString throws JSONException when webUrl is
												// absent, so absModel requires that key even though
												// the other fields default to an empty string.
												bundle.putString("webUrl", jump.getString("webUrl"));
												bundle.putString("title",
														JSONUtils.getString(jump, "title", ""));
												bundle.putString("homeParams",
														JSONUtils.getString(jump, "homeParams", ""));
												bundle.putString("titleShowType",
														JSONUtils.getString(jump, "titleShowType", ""));
												bundle.putString("rightText",
														JSONUtils.getString(jump, "rightText", ""));
												bundle.putString("rightImageUrl",
														JSONUtils.getString(jump, "rightImageUrl", ""));
												bundle.putString("page_params",
														JSONUtils.getString(jump, "page_params", ""));
												intent.putExtras(bundle);
												// With an empty webUrl, the analytics path becomes
												// the label 惠民服务 followed by the abilityId read from
												// page_params with fastjson.
												if (!jump.getString("webUrl").equals("")) {
													url = jump.getString("webUrl");
												} else {
													url = "惠民服务" + com.alibaba.fastjson.JSON.parseObject(JSONUtils.getString(jump,
															"page_params", "")).getString("abilityId");
												}

											}
										}
									}

									umaMap.put("跳转路径", url);
									FlowerCollector.onEvent(getActivity(), umaEventId, umaMap);
									startActivity(intent);
								} else {
									JumpRouter.doJump(getActivity(), "abssmrz", null);
								}
							}
						}
					}
					// The home_extend branch does not return, so these event checks and the
					// AppsDao lookup below still run for every click while the service is not
					// full.
					if (eventId.equals("know")) {
						Intent intent = new Intent(getActivity(), WorkKnowledgeActivity.class);
						HashMap<String, String> umaMap = new HashMap<String, String>();
						umaMap.put("页面路径", "WorkKnowledgeActivity");
						FlowerCollector.onEvent(getActivity(), "通告栏", umaMap);
						startActivity(intent);
					} else if ("news".equals(eventId)) {
						Intent newsIntent = new Intent(getActivity(), CityNewsListActivity.class);
						HashMap<String, String> umaMap = new HashMap<String, String>();
						umaMap.put("页面路径", "CityNewsListActivity");
						FlowerCollector.onEvent(getActivity(), "快讯栏", umaMap);
						startActivity(newsIntent);
					} else if ("home_ad".equals(eventId)) {
						// 顶部滚动条广告
						Intent detailIntent = new Intent(getActivity(), NewsDetailActivity.class);
						// Same index layout as the service-full home_ad case: 1 link, 2 title, 3
						// image, 4 id, 5 desc, 6 isComment.
						detailIntent.putExtra("id", params.getString(4));
						detailIntent.putExtra("linkUrl", params.getString(1));
						detailIntent.putExtra("title", params.getString(2));
						detailIntent.putExtra("desc", params.getString(5));
						detailIntent.putExtra("image", params.getString(3));
						detailIntent.putExtra("isComment", params.getString(6));
						HashMap<String, String> umaMap = new HashMap<String, String>();
						umaMap.put("页面标题", params.getString(2));
						umaMap.put("页面路径", params.getString(1));
						FlowerCollector.onEvent(getActivity(), "顶部标题滚动栏", umaMap);
						startActivity(detailIntent);
					} else if ("home_service".equals(eventId)) {
						Intent detailIntent = new Intent(getActivity(), NewsDetailActivity.class);
						detailIntent.putExtra("id", params.getString(4));
						detailIntent.putExtra("linkUrl", params.getString(1));
						detailIntent.putExtra("title", params.getString(2));
						detailIntent.putExtra("desc", params.getString(5));
						detailIntent.putExtra("image", params.getString(3));
						detailIntent.putExtra("isComment", params.getString(6));
						HashMap<String, String> umaMap = new HashMap<String, String>();
						umaMap.put("跳转路径", params.getString(1));
						FlowerCollector.onEvent(getActivity(), "五五栏", umaMap);
						startActivity(detailIntent);
					} else if ("home-news".equals(eventId)) {
						Intent detailIntent = new Intent(getActivity(), NewsDetailActivity.class);
						detailIntent.setAction("kuaixundetail");
						// This branch reads a different layout: 1 id, 2 link, 3 title, 4 desc, 5
						// image, 6 isComment, and it sets an action string on the detail intent.
						detailIntent.putExtra("id", params.getString(1));
						detailIntent.putExtra("linkUrl", params.getString(2));
						detailIntent.putExtra("title", params.getString(3));
						detailIntent.putExtra("desc", params.getString(4));
						detailIntent.putExtra("image", params.getString(5));
						detailIntent.putExtra("isComment", params.getString(6));
						HashMap<String, String> umaMap = new HashMap<String, String>();
						umaMap.put("页面标题", params.getString(3));
						umaMap.put("跳转路径", params.getString(2));
						FlowerCollector.onEvent(getActivity(), "快讯栏滚动", umaMap);
						startActivity(detailIntent);
					}
					// The eventId is also tried as an app id; only an app whose type is exactly
					// ACTIVITY goes on to the name-based routing below.
					AppsInfo info = appDao.getAppInfoByAppID(eventId);
					if ((info != null) && (!"HTML".equals(info.getAppType())) && ("ACTIVITY".equals(info.getAppType()))) {
						if (info.getAppName().equals("便民查询")) {
							HashMap<String, String> umaMap = new HashMap<String, String>();
							umaMap.put("父事件id", "TopMenuBar");
							umaMap.put("父事件名称", "顶部菜单栏");
							// The analytics path is the same URL that the launched screen is given
							// as webUrl.
							umaMap.put("跳转路径", "http://hmfw.service-hall.example/sbfw/credit/index");

							FlowerCollector.onEvent(getActivity(), "便民查询", umaMap);
							Intent intent = new Intent(getActivity(), AbsLifePayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("webUrl", "http://hmfw.service-hall.example/sbfw/credit/index");
							bundle.putString("title", "便民查询");
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (info.getAppName().equals("服务窗")) {
							HashMap<String, String> umaMap = new HashMap<String, String>();
							umaMap.put("父事件id", "TopMenuBar");
							umaMap.put("父事件名称", "顶部菜单栏");
							umaMap.put("跳转路径", "http://www.window-service.example/fwc-mobile/main/index");

							FlowerCollector.onEvent(getActivity(), "服务窗", umaMap);
							// Here no screen is started; a broadcast with this action string is
							// sent through the activity instead.
							Intent intentToMain = new Intent("com.iflyun.citytoken.msg");
							getActivity().sendBroadcast(intentToMain);
						} else if (info.getAppName().equals("汽车服务")) {
							// The car-service screen opens only when JumpRouter.doJump returns
							// false for "abssmrz".
							if (!JumpRouter.doJump(getActivity(), "abssmrz", null)) {
								Intent intent = new Intent(getActivity(), AbsCommonActivity.class);
								Bundle b = new Bundle();
								b.putString("page_params",
										"{\"abilityId\":\"82fc5288bb7e468c8b196e\",\"customRedirectUrl\":\"\"}");
								intent.putExtras(b);
								HashMap<String, String> umaMap = new HashMap<String, String>();
								umaMap.put("父事件id", "TopMenuBar");
								umaMap.put("父事件名称", "顶部菜单栏");
								umaMap.put("跳转路径", "汽车服务" + "82fc5288bb7e468c8b196e");
								FlowerCollector.onEvent(getActivity(), "汽车服务", umaMap);
								startActivity(intent);
							}

						} else if (info.getAppName().equals("办事大厅")) {
							Intent intent = new Intent(getActivity(), AbsWorkHallActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("webUrl",
									"http://www.service-hall.example/csl-activity/affairOffice/index");
							intent.putExtras(bundle);
							HashMap<String, String> umaMap = new HashMap<String, String>();
							umaMap.put("父事件id", "TopMenuBar");
							umaMap.put("父事件名称", "顶部菜单栏");
							umaMap.put("跳转路径", "http://www.service-hall.example/csl-activity/affairOffice/index");
							FlowerCollector.onEvent(getActivity(), "办事大厅", umaMap);
							startActivity(intent);
						}
					}
				}
			}
			return null;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (webView != null) {
			if (webContainer != null) {
				// The WebView is taken out of its container before destroy, since WebView.destroy
				// is meant to be called after the view is detached from the hierarchy.
				webContainer.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful result with the speech request code is read, and the keyword is copied
		// into a local Bundle.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_SPEECH) {
			String keyword = intent.getStringExtra("keyword");
			Bundle bundle = new Bundle();
			bundle.putString("keyword", keyword);
		}
	}

	// 获取活动通告
	private void getActiveNotice() {
		// All requests below share one shape: a map of fields is split into single-entry maps,
		// serialized with Gson, wrapped with CommonUtils under a request code, wrapped again under
		// data with an empty key, and sent by ServerRequest, which posts its reply to mHandler
		// with the given what.
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("userId", app.getLoginUserId());
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(requestData);
		RequestData data = CommonUtils.createRequestWithNewId("M0131", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		// The reply comes back as MSG_ACTIVENOTICE, whose handler always goes on to getNotice, so
		// the two notice requests run one after the other.
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_ACTIVENOTICE, AppConstants.MODE_ONE, false, "请稍等...").send();
	}

	private void setActiveNotice() {
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("userId", app.getLoginUserId());
		// Uses adPicInfo from the MSG_ACTIVENOTICE reply; it is called only from the activity
		// popup's listener, which exists only after that reply has been parsed.
		requestData.put("imgId", adPicInfo.getId());
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(requestData);
		RequestData data = CommonUtils.createRequestWithNewId("M0132", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_ACTIVENOTICE_STATE, AppConstants.MODE_ONE, false, "请稍等...").send();
	}

	// 获取定制通告
	private void getNotice() {
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("userId", app.getLoginUserId());
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(requestData);
		RequestData data = CommonUtils.createRequestWithNewId("M0626", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		// The reply arrives as MSG_DESIGNNOTICE_SHOW, which stores noticeContent and noticeId for
		// the popup and for setNoticeState.
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_DESIGNNOTICE_SHOW, AppConstants.MODE_ONE, false, "请稍等...").send();
	}

	private void setNoticeState() {
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("userId", app.getLoginUserId());
		// noticeId is the value stored by the last MSG_DESIGNNOTICE_SHOW reply, or an empty string
		// if none has arrived.
		requestData.put("noticeId", noticeId);
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(requestData);
		RequestData data = CommonUtils.createRequestWithNewId("M0627", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_DESIGNNOTICE_STATE, AppConstants.MODE_ONE, false, "请稍等...").send();
	}

	// 为 false 时检查更新请求尚未返回，下拉刷新不再重复请求
	private boolean isRefresh = true;

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply case casts msg.obj to ApiResult and acts only on result code "0000", apart
		// from the notice-state case, which acts on the other codes.
		switch (msg.what) {
		case MSG_REFRESH:
			if (commUtils.isNetworkAvailable()) {
				// initUserScout and checkUpdate run together only when the flag is true, so
				// repeated pulls cannot stack update checks; checkUpdate clears the flag and the
				// MSG_CHECK_UPDATE case sets it again.
				if (isRefresh) {
					initUserScout();// 上报用户是否开启消息推送
					checkUpdate(mHomeDataDao.getUpdateTime());
				}

			}

			break;
		case 37:
			// Sent by onRefresh after the refresh view closes, to make the title bar visible.
			relative_title.setVisibility(View.VISIBLE);

			break;
		case MSG_QUERY_DOWNLOADURL:
			ApiResult updateDownLoadUrlResult = (ApiResult) msg.obj;
			if ("0000".equals(updateDownLoadUrlResult.getResultCode())) {
				String content = updateDownLoadUrlResult.getResultData();
				// The server time is saved first, so the next request sends it as updateTime.
				String time = JSONUtils.getString(content, "time", "");
				mHomeDataDao.saveUpdateTime(time);
				String title = "";
				try {

					JSONArray array = new JSONObject(updateDownLoadUrlResult.getResultData())
							.getJSONArray("configInfo");
					// Scans every configInfo entry under key "3", the type sent by
					// queryDownloadUrl; the last title found wins and is passed to downloadZip
					// with the zip path.
					for (int i = 0; i < array.length(); i++) {
						JSONObject configItem = array.getJSONObject(i);
						JSONArray servers = configItem.getJSONArray("3");
						for (int j = 0; j < servers.length(); j++) {
							JSONObject server = servers.getJSONObject(j);
							title = JSONUtils.getString(server.toString(), "title", "");
						}
					}
					java.io.File imageZipFile = new java.io.File(IMAGE_ZIP_PATH2);
					// Any old package at the same path is removed before the download starts.
					if (imageZipFile.exists()) {
						imageZipFile.delete();
					}
					// Any exception in parsing or downloading is caught and ignored, so a bad
					// reply leaves the saved time updated but no package downloaded.
					imageUtil.downloadZip(title, IMAGE_ZIP_PATH2);
				} catch (Exception e) {

				}
			}
			break;
		case MSG_CHECK_UPDATE_DELAY:
			// First run after onCreateView: reports the notification state, requests the common
			// data handled in case 50, then sends the update check with the stored time.
			initUserScout();// 上报用户是否开启消息推送
			queryCommonData();
			checkUpdate(mHomeDataDao.getUpdateTime());
			break;
		case MSG_CHECK_UPDATE:
			ApiResult updateCheckResult = (ApiResult) msg.obj;
			String updateCheckCode = updateCheckResult.getResultCode();
			if ("0000".equals(updateCheckCode)) {
				try {
					JSONObject obj = new JSONObject(updateCheckResult.getResultData());
					String serverTime = obj.getString("time");
					mHomeDataDao.saveUpdateTime(serverTime);
					// Each item pairs a type with an isUpdate flag; an isUpdate of "1" refetches
					// that section, while any other value serves the cached copy or falls back to
					// a fetch when the cache is empty.
					JSONArray updateList = obj.getJSONArray("firstUpdateList");
					for (int i = 0; i < updateList.length(); i++) {
						JSONObject updateObj = updateList.getJSONObject(i);
						String modelType = updateObj.getString("type");
						String updateFlag = updateObj.getString("isUpdate");
						if ("1".equals(modelType)) { // 广告
							if ("1".equals(updateFlag)) {
								// adJsMethod may still be empty if the page has not yet asked for
								// the ad section; the reply in case 259 uses the field as it
								// stands then.
								getAdAData(adJsMethod);
							} else {
								String ad = mHomeDataDao.getAdData();
								if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(ad))) {
									getAdAData(adJsMethod);
								} else {
									webView.loadJavaScript(adJsMethod + "(\"home_ad\"," + ad + ")");
								}
							}
						} else if ("3".equals(modelType)) { // 城市头条
							if ("1".equals(updateFlag)) {
								getActivityCard(cityServiceJsMethod);
							} else {
								String card = mHomeDataDao.getActivityCard();
								if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(card))) {
									getActivityCard(cityServiceJsMethod);
								} else {
									webView.loadJavaScript(cityServiceJsMethod + "(\"home_service\"," + card
											+ ")");
								}
							}
						} else if ("4".equals(modelType)) { // 快讯
							if ("1".equals(updateFlag)) {
								getCityInfoCard(cityNewsJsMethod);
							} else {
								String card = mHomeDataDao.getCityInfoCard();
								if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(card))) {
									getCityInfoCard(cityNewsJsMethod);
								} else {
									webView.loadJavaScript(cityNewsJsMethod + "(\"home_news\"," + card + ")");
								}
							}
						} else if ("5".equals(modelType)) { // 版本更新
							if ("1".equals(updateFlag)) {
								checkUpdateClient();
							}
						} else if ("6".equals(modelType)) { // 系统弹框
							if ("1".equals(updateFlag)) {
								updateAlertDialog();
							}
						} else if ("7".equals(modelType)) { // 下载地址
							if ("1".equals(updateFlag)) {
								queryDownloadUrl();
							}
						}else if ("10".equals(modelType)) { // 更新服务信息
							if ("1".equals(updateFlag)) {
								isGjjUpdate = true;
							}
						}else if ("11".equals(modelType)) { // 便民服务列表
							if ("1".equals(updateFlag)) {
								// A forced refresh requests both the function config and the card
								// list; without the flag only the card list is checked in the
								// cache.
								loadAndroidConfig();
								getFunctionList();
							} else {
								mHomeDataDao = new HomeDataDao(getActivity());
								String cardInfo = mHomeDataDao.getCityHelper();
								if ((mHomeDataDao.countNum() == 0) || (TextUtils.isEmpty(cardInfo))) {
									getFunctionList();
								} else {
									webView.loadJavaScript(cityCardJsMethod + "(\"home_extend\"," + cardInfo + ")");
								}
							}
						} else if ("8".equals(modelType)) { // 排队
							// For the queue item the flags are reversed compared with the other
							// items: "0" marks the service as full and "1" clears it, while any
							// other value leaves isServiceFull unchanged.
							if ("0".equals(updateFlag)) {
								app.isServiceFull = true;
							} else if ("1".equals(updateFlag)) {
								app.isServiceFull = false;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reset whatever the result code, so a failed check does not block later
			// pull-to-refresh updates; an exception other than JSONException would skip this line.
			isRefresh = true;
			break;
		case MSG_CHECK_UPDATE_CLIENT:
			ApiResult clientUpdateResult = (ApiResult) msg.obj;
			String clientUpdateCode = clientUpdateResult.getResultCode();
			if ("0000".equals(clientUpdateCode)) {
				String updateInfoData = clientUpdateResult.getResultData().toString();
				String updateFlag = JSONUtils.getString(updateInfoData, "updateFlag", "");
				String updateMessage = JSONUtils.getString(updateInfoData, "updateMessage", "");
				String downloadUrl = JSONUtils.getString(updateInfoData, "clientDownloadUrl", "");
				// The upgrade prompt needs both a message and a download URL, and isAdded makes
				// sure the fragment still has an activity to show it on.
				if (!updateMessage.equals("") && !downloadUrl.equals("")) {
					if (isAdded()) {
						new AppUpdater(getActivity(), updateFlag, updateMessage, downloadUrl).checkUpdate();
					}
				}
			}
			break;
		case MSG_CHECK_UPDATE_ALERT:// 显示系统弹框
			ApiResult alert = (ApiResult) msg.obj;
			String alertResultCode = alert.getResultCode();
			if ("0000".equals(alertResultCode)) {
				String content_update = alert.getResultData().toString();
				String imgUrl_update = JSONUtils.getString(content_update, "imgUrl", "");
				alertTitle = JSONUtils.getString(content_update, "title", "");
				alertLinkurl = JSONUtils.getString(content_update, "linkUrl", "");
				// The popup is built once, so its image comes from the first alert reply, while
				// title and link are refreshed by every reply.
				if (selectPhotoPopupWindow == null) {
					selectPhotoPopupWindow = new PhotoPopupWindow(getActivity(), new AlertClickListener(), "update",
							imgUrl_update);
				}
				if (!selectPhotoPopupWindow.isShowing()) {// 未显示
					// A fresh copy of fragment_home is inflated only to serve as the anchor view
					// for showAtLocation.
					View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
					selectPhotoPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				}
			}
			break;
		// 安卓功能配置
		case MSG_GET_HOME_CARD:
			ApiResult apiResultConfig = (ApiResult) msg.obj;
			if ("0000".equals(apiResultConfig.getResultCode())) {
				String configData = apiResultConfig.getResultData();
				try {
					// Reads configInfo[0]["6"][0].content, a string that itself holds a JSON
					// array; "6" matches the type sent by loadAndroidConfig, and a missing level
					// throws JSONException, which is caught.
					String configContent = JSONUtils.getString(new JSONObject(configData).getJSONArray("configInfo")
							.getJSONObject(0).getJSONArray("6").getJSONObject(0), "content", "");
					JSONArray configArray = new JSONArray(configContent);
					// The array is saved before configArrayList is rebuilt, so the onExec cache
					// path and this path produce the same list.
					mHomeDataDao.saveAndroidConfig(configArray.toString());
					configArrayList.clear();
					for (int i = 0; i < configArray.length(); i++) {
						FunctionConfigInfo info = new FunctionConfigInfo();
						JSONObject item = configArray.getJSONObject(i);
						info.setNeedRealNameFlag(JSONUtils.getString(item.toString(), "needRealNameFlag", ""));
						info.setEventName(JSONUtils.getString(item.toString(), "eventName", ""));
						info.setVcName(JSONUtils.getString(item.toString(), "vcName", ""));
						info.setVersion(JSONUtils.getString(item.toString(), "version", ""));
						configArrayList.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// 获取便民服务列表
		case 5:
			ApiResult apiResultF0109 = (ApiResult) msg.obj;
			if ("0000".equals(apiResultF0109.getResultCode())) {
				String jsStr = apiResultF0109.getResultData();
				if (!StringUtils.isBlank(jsStr)) {
					// The DAO is written first and then read back, so the page receives exactly
					// what was stored.
					mHomeDataDao.saveCityHelper(apiResultF0109.getResultData());
					webView.loadJavaScript(cityCardJsMethod + "(\"home_extend\"," + mHomeDataDao.getCityHelper()
							+ ")");
				}
			}
			break;
		// 城市头条
		case 8:
			ApiResult apiResultCard = (ApiResult) msg.obj;
			if ("0000".equals(apiResultCard.getResultCode())) {
				String cardData = apiResultCard.getResultData();
				try {
					JSONArray cardArray = new JSONArray(cardData);
					JSONArray serviceArray = new JSONArray();
					JSONObject knowObject = new JSONObject("{\"images\":[{\"appImg\":\""
							+ AppConstants.KNOW_APP_IMAGE
							+ "\",\"appName\":\"办事知道\",\"eventId\":\"know\"}],\"Type\":\"\"}");
					// 在第二个位置插入“办事知道”入口
					for (int i = 0; i < cardArray.length() + 1; i++) {
						if (i == 0) {
							serviceArray.put(i, cardArray.get(i));
						} else if (i == 1) {
							serviceArray.put(1, knowObject);
						} else {
							serviceArray.put(i, cardArray.get(i - 1));
						}
					}
					webView.loadJavaScript(cityServiceJsMethod + "(\"home_service\"," + serviceArray.toString() + ")");
					// The array saved is the one with the inserted entry, so the cached path in
					// onExec also shows it.
					mHomeDataDao.saveActivityCard(serviceArray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// 城市快讯
		case 16:
			ApiResult apiResultCityInfo = (ApiResult) msg.obj;
			if ("0000".equals(apiResultCityInfo.getResultCode())) {
				// Pushed and saved as raw result data, without parsing.
				webView.loadJavaScript(cityNewsJsMethod + "(\"home_news\"," + apiResultCityInfo.getResultData() + ")");
				mHomeDataDao.saveCityInfoCard(apiResultCityInfo.getResultData());
			}
			break;
		case 50:
			ApiResult apiResultCommon = (ApiResult) msg.obj;
			if ("0000".equals(apiResultCommon.getResultCode())) {
				// A missing children field is reported as "0".
				String children = JSONUtils.getString(apiResultCommon.getResultData(), "children", "0");
				HashMap<String, String> umaMap = new HashMap<String, String>();
				umaMap.put("子女数量", children);
				FlowerCollector.onEvent(getActivity(), "子女数量", umaMap);
			}
			break;
		case MSG_DESIGNNOTICE_STATE:
			// 通知后台保存通知状态
			ApiResult apiStateResult = (ApiResult) msg.obj;
			// Only failures are reported to the user; a successful state save is silent.
			if (!"0000".equals(apiStateResult.getResultCode())) {
				BaseToast.showToastNotRepeat(getActivity(), apiStateResult.getResultMessage(), 2000);
			}
			break;
		case MSG_DESIGNNOTICE_SHOW:
			final ApiResult apiNoticeResult = (ApiResult) msg.obj;
			String noticeData = apiNoticeResult.getResultData();
			if ("0000".equals(apiNoticeResult.getResultCode())) {
				if (!StringUtils.isBlank(noticeData)) {
					noticeContent = JSONUtils.getString(noticeData, "content", "");
					noticeId = JSONUtils.getString(noticeData, "id", "");
					// The popup is posted to the separate handler after 500 ms rather than shown
					// here.
					handler.sendEmptyMessageDelayed(MSG_DESIGNNOTICE, 500);
				}
			}
			// This check runs whatever the result code; resetting showHome to "0" and committing
			// makes the inherited otherHandler receive message 168 only once until the preference
			// is set to "1" again.
			if (preUtil.getString("showHome").equals("1")) {
				otherHandler.sendEmptyMessageDelayed(168, 500);
				preUtil.putString("showHome", "0");
				preUtil.commit();
			}

			break;
		case MSG_ACTIVENOTICE:
			ApiResult apiActiveResult = (ApiResult) msg.obj;
			// getNotice runs before the result code is checked, so the custom notice is requested
			// even when the activity notice fails.
			getNotice();
			if ("0000".equals(apiActiveResult.getResultCode())) {
				// adPicInfo is parsed with fastjson and kept in a field, since the popup and its
				// click listener read it later.
				adPicInfo = com.alibaba.fastjson.JSON.parseObject(apiActiveResult.getResultData(), AdPicInfo.class);
				if (!adPicInfo.getImg().equals("")) {
					handler.sendEmptyMessageDelayed(MSG_ACTIVENOTICE_SHOW, 500);
				}
			}
			break;
		// 广告位，图片缓存到本地
		case 259:
			ApiResult apiResultAd = (ApiResult) msg.obj;
			if ("0000".equals(apiResultAd.getResultCode())) {
				// The page first receives the remote image URLs; only the saved copy is rewritten
				// to local files.
				webView.loadJavaScript(adJsMethod + "(\"home_ad\"," + apiResultAd.getResultData() + ")");
				FileUtils.prepareDir(AD_IMAGE_SAVE_PATH);
				try {
					JSONArray adArray = new JSONArray(apiResultAd.getResultData());
					for (int i = 0; i < adArray.length(); i++) {
						JSONObject adItem = adArray.getJSONObject(i);
						// Files are named by position, for example two ads become ad0.jpg and
						// ad1.jpg, overwriting files left from the previous fetch at the same
						// positions.
						String localPath = AD_IMAGE_SAVE_PATH + File.separator + "ad" + i + ".jpg";
						imageUtil.downloadImage(adItem.getString("imgUrl"), localPath);
						// The rewritten item is put back at the same index, so the cached ad JSON
						// refers to local paths while keeping its other fields.
						adItem.put("imgUrl", localPath);
						adArray.put(i, adItem);
					}
					mHomeDataDao.saveAdData(adArray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// Returning false leaves the message to the Handler's own handleMessage, which does
		// nothing for a plain Handler(this).
		return false;
	}

	// 获取广告位
	public void getAdAData(String jsMethod) {
		Map<String, String> map = new HashMap<String, String>();
		// Fixed pageId and cityCode values go with every ad request; the reply arrives as what
		// 259, and the jsMethod argument is handed to ServerRequest as given.
		map.put("pageId", "5");
		map.put("cityCode", "3402");
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(map);
		RequestData data = CommonUtils.createRequestWithNewId("P0105", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, 259, AppConstants.MODE_ONE, false, "", jsMethod)
				.send();
	}

	// 获取常用功能列表
	public void getFunctionList() {
		// The request has no fields, so the single-entry list is built from an empty map; the
		// reply arrives as what 5.
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(new HashMap<String, String>());
		RequestData data = CommonUtils
				.createRequestWithNewId("F0109", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, 5, AppConstants.MODE_ONE, false, "",
				jsMethod).send();
	}

	// 获取系统弹框
	public void updateAlertDialog() {
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(new HashMap<String, String>());
		RequestData data = CommonUtils
				.createRequestWithNewId("M110020", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		// The reply arrives as MSG_CHECK_UPDATE_ALERT, and the last string argument is passed to
		// ServerRequest with the request.
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_CHECK_UPDATE_ALERT, AppConstants.MODE_ONE, false,
				"系统弹框").send();
	}

	// 获取城市快讯
	public void getCityInfoCard(String jsMethod) {
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(new HashMap<String, String>());
		RequestData data = CommonUtils.createRequestWithNewId("F0108", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		// The reply arrives as what 16 and is pushed to the news callback.
		new ServerRequest(getActivity(), "", mapRequest, mHandler, 16, AppConstants.MODE_ONE, false, "", jsMethod)
				.send();
	}

	// 城市头条
	public void getActivityCard(String jsMethod) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageId", "1");
		map.put("cityCode", "3402");
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(map);
		RequestData data = CommonUtils.createRequestWithNewId("P0106", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		// The reply arrives as what 8, where the "know" entry is inserted before the list is
		// pushed.
		new ServerRequest(getActivity(), "", mapRequest, mHandler, 8, AppConstants.MODE_ONE, false, "",
				jsMethod).send();
	}

	private void queryDownloadUrl() {
		// 获取图片数据包下载地址
		Map<String, String> map = new HashMap<String, String>();
		// TextUtils.isEmpty treats null as empty, so a time that was never saved is sent as an
		// empty string.
		if (!TextUtils.isEmpty(mHomeDataDao.getUpdateTime())) {
			map.put("updateTime", mHomeDataDao.getUpdateTime());
		} else {
			map.put("updateTime", "");
		}
		// Same request code as loadAndroidConfig; only the type differs, and the reply handler
		// reads the entry under the same key as the type sent.
		map.put("type", "3");
		map.put("platform", "1");
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(map);
		RequestData data = CommonUtils.createRequestWithNewId("W2003", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_QUERY_DOWNLOADURL, AppConstants.MODE_ONE, false,
				"").send();
	}

	private void loadAndroidConfig() {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mHomeDataDao.getUpdateTime())) {
			map.put("updateTime", mHomeDataDao.getUpdateTime());
		} else {
			map.put("updateTime", "");
		}
		// Type "6" matches the key read in the MSG_GET_HOME_CARD reply.
		map.put("type", "6");
		map.put("platform", "1");
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(map);
		RequestData data = CommonUtils.createRequestWithNewId("W2003", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_GET_HOME_CARD, AppConstants.MODE_ONE, false,
				"").send();
	}

	private void queryCommonData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", app.getLoginUserId());
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(map);
		RequestData data = CommonUtils.createRequestWithNewId("M0930", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		// The reply arrives as what 50, which only sends an analytics event.
		new ServerRequest(getActivity(), "", mapRequest, mHandler, 50, AppConstants.MODE_ONE, false, "")
				.send();
	}
// 检查更新
	private void checkUpdate(String localTime) {
		// Cleared before sending, so a pull-to-refresh during the request skips a second check
		// until MSG_CHECK_UPDATE resets the flag.
		isRefresh = false;
		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("updateTime", localTime);

		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(requestData);
		RequestData data = CommonUtils.createRequestWithNewId("P0101", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_CHECK_UPDATE, AppConstants.MODE_ONE, false, "检查更新...").send();
	}
	
	// 检查版本更新
	private void checkUpdateClient() {
		Map<String, String> requestData = new HashMap<String, String>();
		// Sends the stored version name, or an empty string when none has been saved.
		requestData.put("curVersionNo", app.getPreference("VERSION_NAME", ""));
		requestData.put("clientType", "0");
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(requestData);
		RequestData data = CommonUtils.createRequestWithNewId("M0110", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, MSG_CHECK_UPDATE_CLIENT, AppConstants.MODE_ONE, false,
				"检查更新").send();
	}




	private void initUserScout() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", app.getLoginUserId());
		// Reports "1" or "0" depending on whether notifications are enabled for the app.
		if(CommonUtils.isNotificationEnabled(getActivity())){
			map.put("isOpen", "1");
		}else{
			map.put("isOpen", "0");
		}
		List<Map<String, String>> listData = CommonUtils.toSingleEntryMaps(map);
		RequestData data = CommonUtils
				.createRequestWithNewId("M0938", new com.google.gson.Gson().toJson(listData));
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("key", "");
		mapRequest.put("data", new com.google.gson.Gson().toJson(data));
		new ServerRequest(getActivity(), "", mapRequest, mHandler, 49, AppConstants.MODE_ONE, false, "")
				.send();
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTIVENOTICE_SHOW:
				// The popup is created on first use with the image from adPicInfo and reused
				// afterwards.
				if (activeNoticePop == null) {
					activeNoticePop = new AdPopWindow(getActivity(), new ActiveNoticeClickListener(),
							adPicInfo.getImg());
				}
				if (!activeNoticePop.isShowing()) {// 未显示
					View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
					activeNoticePop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				}
				break;
			case MSG_DESIGNNOTICE:
				if (noticePop == null) {
					// Built once with the notice content stored at that moment; later notices
					// reuse this popup.
					noticePop = new AdPopWindow(getActivity(), new NoticeCheckedListener(), "", noticeContent);
				}
				if (!noticePop.isShowing()) {// 未显示
					View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
					noticePop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				}
				break;
			}
		}
	};
	/**
	 * Both popups are created lazily by the second handler and stay null until their first show.
	 */
	private AdPopWindow activeNoticePop;

	private AdPopWindow noticePop;
	private AdPicInfo adPicInfo;

	private class AlertClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dismisses the alert before leaving, then opens the stored link only when it is not
			// empty.
			if (selectPhotoPopupWindow.isShowing()) {// 已显示
				selectPhotoPopupWindow.dismiss();
			}
			if (!alertLinkurl.equals("")) {
				Intent intent = new Intent(getActivity(), CommonHtmlActivity.class);
				intent.putExtra("html", alertLinkurl);
				intent.putExtra("title", alertTitle);
				startActivity(intent);
			}
		}
	}

	private class NoticeCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only checking the box reports the notice state; unchecking sends nothing.
			if (isChecked) {
				setNoticeState();
			}
		}

	}

	private class ActiveNoticeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_btn:
				// Closing the popup also reports the image id through setActiveNotice; nothing is
				// reported if the popup was already hidden.
				if (activeNoticePop.isShowing()) {// 已显示
					activeNoticePop.dismiss();
					setActiveNotice();

				}
				break;
			case R.id.img_active:
				if (activeNoticePop.isShowing()) {// 已显示
					activeNoticePop.dismiss();
					if (!adPicInfo.getUrl().equals("")) {
						// Links starting with "http" open in the life-pay web screen; any other
						// non-empty value goes to JumpRouter, and an empty URL opens nothing, but
						// the state is still reported.
						if (adPicInfo.getUrl().startsWith("http")) {
							Intent intent = new Intent(getActivity(), AbsLifePayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("webUrl", adPicInfo.getUrl());
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							JumpRouter.handleNewsDetailExternalUrl(getActivity(), adPicInfo.getUrl());
						}
					}
					setActiveNotice();
				}
				break;
			default:
				break;
			}
		}
	}
}
