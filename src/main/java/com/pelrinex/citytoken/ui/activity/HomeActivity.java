package com.pelrinex.citytoken.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.dao.AppsDao;
import com.pelrinex.citytoken.dao.CardsDao;
import com.pelrinex.citytoken.entity.AppsInfo;
import com.pelrinex.citytoken.entity.CardsInfo;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.fingerprint.FingerprintHelper;
import com.pelrinex.citytoken.ui.activity.fingerprint.FirstFingerprintVerifyActivity;
import com.pelrinex.citytoken.ui.fragment.HomeFragment;
import com.pelrinex.citytoken.ui.fragment.MineFragment;
import com.pelrinex.citytoken.ui.fragment.ServiceWindowMessageFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppInitializer;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.RequestManager2;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.activity.ActivityTack;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用主界面
 *
 */
public class HomeActivity extends BaseCityActivity implements Handler.Callback, RequestManager2.JsOperationListener {
	
	private Context context;
	private boolean isExit = false;
	/**
	 * 0 is home, 1 is mine, 2 is messages, matching the order of fragments.
	 */
	public int currentPosition  = 0;
	private Fragment homeFragment;
	private Fragment mineFragment;
	private Fragment msgFragment;
	/**
	 * Filled once in initFragments; showFragment iterates it to hide every fragment but one.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Handler handler;				//handler for api result
	private ControlReceiver controlReceiver;
	
	private CardsDao cardsDao;
	private AppsDao appsDao;
	
	@ViewInject(id = R.id.btn_menu_home, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout homeMenuButton;
	@ViewInject(id = R.id.btn_menu_mine, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout mineMenuButton;
	@ViewInject(id = R.id.btn_menu_msg, listenerName = "onClick", methodName = "onClick")
	private RelativeLayout msgMenuButton;
	
	@ViewInject(id = R.id.image_menu_home)
	private ImageView homeMenuIcon;
	@ViewInject(id = R.id.image_menu_mine)
	private ImageView mineMenuIcon;
	@ViewInject(id = R.id.image_menu_msg)
	private ImageView msgMenuIcon;
	@ViewInject(id = R.id.text_menu_home)
	private TextView  homeMenuText;
	@ViewInject(id = R.id.text_menu_mine)
	private TextView  mineMenuText;
	@ViewInject(id = R.id.text_menu_msg)
	private TextView  msgMenuText;
	
	@ViewInject(id = R.id.red_dot)
	private ImageView redDot;
	
	private static final int resetExitFlagMsg = 1;
	private static final int enableHomeClickMsg = 2;
	private static final int enableMineClickMsg = 3;
	private static final int enableMsgClickMsg = 4;
	private static final int checkFingerprintMsg = 5;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case resetExitFlagMsg:
				isExit = false;
				break;
			case enableHomeClickMsg:
				homeMenuButton.setClickable(true);
				break;
			case enableMineClickMsg:

				mineMenuButton.setClickable(true);
				break;
			case enableMsgClickMsg:
				msgMenuButton.setClickable(true);
				break;
			// Posted 300 ms after onCreate; fingerprint verification runs when it is enabled and
			// available, otherwise the gesture check does.
			case checkFingerprintMsg:
				if (app.isFingerprintEnabled() && FingerprintHelper.isFingerprintAvailable(HomeActivity.this)) {
					FingerprintHelper.launchVerifyIfNeeded(context, app, HomeActivity.this);
				} else {
					AppInitializer.verifyGesture(context, app, HomeActivity.this);
				}
				// Independent of the branch above: when nothing is stored under the user id and
				// fingerprint hardware is usable, the first fingerprint enrolment screen is opened
				// as well.
				if (app.getString(app.getLoginUserId(), "").equals("") && FingerprintHelper.isFingerprintAvailable(context)) {
					Intent intent = new Intent(context, FirstFingerprintVerifyActivity.class);
					intent.setAction("from_home");
					context.startActivity(intent);
				}
				break;
			}
		}
	};
	
	class ControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.iflyun.citytoken.closeHomeActivity")) {
				finish();
			} else if(intent.getAction().equals("com.iflyun.citytoken.controlReddotShow")) {
				redDot.setVisibility(View.VISIBLE);
			} else if(intent.getAction().equals("com.iflyun.citytoken.controlReddotGone")) {
				redDot.setVisibility(View.GONE);
			} else if(intent.getAction().equals("com.iflyun.citytoken.msg")) {
				// Switches to the message tab the same way the message button does, but without
				// the login check and without the analytics event.
				currentPosition = 2;
				updateMenuIcons("1", "1", "0");
				if(msgFragment.isHidden()) {
					showFragment(msgFragment);
				}
				Intent fragmentBroadcast = new Intent("android.intent.action.FRAGMENT_BROADCAST");
				sendBroadcast(fragmentBroadcast);
				msgMenuButton.setClickable(false);
				redDot.setVisibility(View.GONE);
				Message msg = new Message();
				msg.what = enableMsgClickMsg;
				uiHandler.sendMessageDelayed(msg, 1 * 1000);
			}
		}
	}
	
	private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
	    String SYSTEM_HOME_KEY = "homekey";
	    String SYSTEM_RECENT_APPS = "recentapps";
	    String REASON_LOCK = "lock";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            Logger.debug("fw", "reason===>"+reason);
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
	        		AppInitializer.markBackground(context, app);	 
	            } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
	            }
	        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            Logger.debug("fw", "reason===>"+reason);
	            // Screen-off intents are forced to the lock reason, so turning the screen off
	            // always marks the app as backgrounded, whatever reason extra arrives.
	            reason = action.equals(Intent.ACTION_SCREEN_OFF) ? REASON_LOCK : reason;
	            if (TextUtils.equals(reason, REASON_LOCK)) {
	            	AppInitializer.markBackground(context, app);	 
	            }
	        }
		}
	};
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Missing keys read as 0, so the home tab is shown by default; any index other than 0, 1
		// or 2 leaves the fragments as they were.
		currentPosition = savedInstanceState.getInt("position");
		if(currentPosition == 0) {
			showFragment(homeFragment);
		} else if(currentPosition == 1) {
			showFragment(mineFragment);
		} else if(currentPosition == 2) {
			showFragment(msgFragment);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab index is saved; onRestoreInstanceState reads it back under the same
		// "position" key.
		outState.putInt("position", currentPosition);
	} 

	/**
	 * For each tab, "0" draws the selected icon in red text and "1" the unselected icon in gray;
	 * any other value leaves that tab unchanged.
	 */
	private void updateMenuIcons(String homeState, String mineState, String msgState) {
		if(homeState.equals("0")) {
			homeMenuIcon.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon));
			homeMenuText.setTextColor(getResources().getColor(R.color.red_text_color));
		} else if(homeState.equals("1")) {
			homeMenuIcon.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_un));
			homeMenuText.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
		}
		
		if(mineState.equals("0")) {
			mineMenuIcon.setImageDrawable(getResources().getDrawable(R.mipmap.mine_icon));
			mineMenuText.setTextColor(getResources().getColor(R.color.red_text_color));
		} else if(mineState.equals("1")) {
			mineMenuIcon.setImageDrawable(getResources().getDrawable(R.mipmap.mine_icon_un));
			mineMenuText.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
		}
		
		if(msgState.equals("0")) {
			msgMenuIcon.setImageDrawable(getResources().getDrawable(R.mipmap.msg_icon));
			msgMenuText.setTextColor(getResources().getColor(R.color.red_text_color));
		} else if(msgState.equals("1")) {
			msgMenuIcon.setImageDrawable(getResources().getDrawable(R.mipmap.msg_icon_un));
			msgMenuText.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered in onCreate, so each is unregistered exactly once here.
		unregisterReceiver(controlReceiver);
		unregisterReceiver(systemReceiver);
		if(app.getDialog() != null) {
			app.getDialog().dismiss();
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		context = this;
		app.setHomeActivity(this);
		
		appsDao = new AppsDao(this);
		cardsDao = new CardsDao(this);
		
		commUtils = new CommonUtils(this);
		
		// Callback handler for API results; doOperation and ServerRequest post here and
		// handleMessage reads them.
		handler = new Handler(this);
		
		this.mserRequestUtil = new RequestManager2(this);
		this.mserRequestUtil.setListener(this);
		registerPush();
		initFragments();
		showFragment(homeFragment);
		
		// Only a logged-in user requests data; the reply sets the red dot.
		if(!app.getLoginUserId().equals("")) {
			requestUserData();
		}
		
		// Default cards and apps are seeded only when their tables are empty, so an existing
		// layout on the device is kept.
		if(cardsDao.countNum() == 0) {
			initCardsData();
		}
		
		if(appsDao.countNum() == 0) {
			initAppsData();
		}
		
		updateMenuIcons("0", "1", "1");
		registerReceivers();
		uiHandler.sendEmptyMessageDelayed(checkFingerprintMsg, 300);
		if(!app.getIdNumber().equals("")) {
			
			// Any gender value other than "男" is recorded as female.
			if(CommonUtils.getGenderFromIdCard(app.getIdNumber()).equals("男")) {
				FlowerCollector.setGender(this, FlowerCollector.Gender.Male);
			} else {
				FlowerCollector.setGender(this, FlowerCollector.Gender.Female);
			}
			
			FlowerCollector.setAge(this, CommonUtils.getAgeFromIdCard(app.getIdNumber()));
		}
		FlowerCollector.setUserID(this, app.getLoginUserId());
		      
	}

	private void registerReceivers() {
		
        controlReceiver = new ControlReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BROADCAST_SHOUSHINOVERIFY");
		filter.addAction("com.iflyun.citytoken.controlReddotShow");
		filter.addAction("com.iflyun.citytoken.controlReddotGone");
		filter.addAction("com.iflyun.citytoken.closeHomeActivity");
		filter.addAction("com.iflyun.citytoken.msg");
		registerReceiver(controlReceiver, filter);
		
		IntentFilter sysFilter = new IntentFilter();   
		sysFilter.addAction(Intent.ACTION_SCREEN_OFF);
        sysFilter.addAction(Intent.ACTION_USER_PRESENT);
        sysFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); 
        registerReceiver(systemReceiver, sysFilter);
		
	}

	private void registerPush() {
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
				if(!StringUtils.isBlank((String)data)) {
					Logger.debug("TPush", "token===>" + (String)data);
					Logger.debug("TPush", "token===>" + (((String)data).equals(app.getPushToken())));
					// An unchanged token returns early, so it is neither stored nor reported
					// again.
					if(((String)data).equals(app.getPushToken())) {
						return;
					}
					app.putString("token", (String)data);
					app.setPushToken((String)data);
					
					// The token is reported only for a logged-in user; otherwise it is just stored
					// locally.
					if(!StringUtils.isBlank(app.getLoginUserId())) {
						mserRequestUtil.reportToken((String)data);
					}
				} else {
					Logger.debug("TPush", "token===>data is null");
				}
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush","注册失败，错误码：" + errCode + ",错误信息："+msg);
			}
		});
	}

	public void onClick(View v) {
		// Any menu tap without a logged-in user opens login and leaves the current tab and icons
		// unchanged.
		if(app.getLoginUserId().equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_menu_home:
			currentPosition = 0;
			updateMenuIcons("0", "1", "1");
			if(homeFragment.isHidden()) {
				showFragment(this.homeFragment);
			}
			// Only the home tab sends the close broadcast; the other two tabs send the fragment
			// broadcast.
			Intent it0 = new Intent("android.intent.action.CLOSE_FRAGMENT_BROADCAST");
			sendBroadcast(it0);
			// The button stays unclickable for one second and uiHandler re-enables it, so repeated
			// taps do not resend the broadcast or the analytics event.
			homeMenuButton.setClickable(false);
			
			Message msg0 = new Message();
			msg0.what = enableHomeClickMsg;
			uiHandler.sendMessageDelayed(msg0, 1 * 1000);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("父事件名称", "底部菜单栏");
			map.put("父事件id", "BottomMenuBar");
			FlowerCollector.onEvent(HomeActivity.this, "首页", map);
			break;
		case R.id.btn_menu_mine:
			currentPosition = 1;
			updateMenuIcons("1", "0", "1");
			if(mineFragment.isHidden()) {
				showFragment(this.mineFragment);
			}
			Intent it1 = new Intent("android.intent.action.FRAGMENT_BROADCAST");
			sendBroadcast(it1);
			mineMenuButton.setClickable(false);
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("父事件名称", "底部菜单栏");
			map1.put("父事件id", "BottomMenuBar");
			FlowerCollector.onEvent(HomeActivity.this, "我的", map1);
			
			Message msg1 = new Message();
			msg1.what = enableMineClickMsg;
			uiHandler.sendMessageDelayed(msg1, 1 * 1000);
			break;
		case R.id.btn_menu_msg:
			currentPosition = 2;
			updateMenuIcons("1", "1", "0");
			if(msgFragment.isHidden()) {
				showFragment(this.msgFragment);
			}
			Intent it2 = new Intent("android.intent.action.FRAGMENT_BROADCAST");
			sendBroadcast(it2);
			msgMenuButton.setClickable(false);
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("父事件名称", "底部菜单栏");
			map2.put("父事件id", "BottomMenuBar");
			FlowerCollector.onEvent(HomeActivity.this, "消息", map2);
			redDot.setVisibility(View.GONE);
			
			Message msg2 = new Message();
			msg2.what = enableMsgClickMsg;
			uiHandler.sendMessageDelayed(msg2, 1 * 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragments() {
		homeFragment = new HomeFragment();
		mineFragment = new MineFragment();
		msgFragment = new ServiceWindowMessageFragment();
		fragments.add(homeFragment);
		fragments.add(mineFragment);
		fragments.add(msgFragment);
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A freshly begun transaction holds no operations, so this branch runs every time
		// initFragments is called and all three fragments are added to the same container.
		if(ft.isEmpty()) {
			ft.add(R.id.frame_Catalog, homeFragment);
			ft.add(R.id.frame_Catalog, mineFragment);
			ft.add(R.id.frame_Catalog, msgFragment);
			ft.commit();
		}
	}

	/**
	 * Shows frg and hides every other fragment in fragments, so only one tab is visible at a time;
	 * if frg is not in the list, all are hidden. It commits allowing state loss because it is also
	 * reached from broadcasts and from onRestoreInstanceState, possibly after state was saved.
	 */
	public void showFragment(Fragment frg) {
		FragmentManager fManager = getFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment == frg)
				ft.show(frg);
			else
				ft.hide(fragment);
		}
		ft.commitAllowingStateLoss();
	}
	
	 @Override
	 protected void onResume() {
	    super.onResume();
	    
	    JumpRouter.jumpWithAppParams(this);
	    
	    AppInitializer.checkOnResume(this, app);
	  }
	 
	  // shows the red dot when the message count request reports unread messages
	  @Override
	  public boolean handleMessage(Message msg) {
		ApiResult result = (ApiResult) msg.obj;
		// 18 is the request code passed in requestUserData and "0000" is the success code. A
		// missing messagecount defaults to "0", so the dot shows only for a non-empty count other
		// than "0".
		if (msg.what == 18 && "0000".equals(result.getCode())) {
			String messagecount = JSONUtils.getString(result.getData().toString(), "messagecount", "0");
			if(messagecount.equals("0")||messagecount.equals("")) {
				redDot.setVisibility(View.GONE);
			} else {
				redDot.setVisibility(View.VISIBLE);
			}
		}
		return false;
	  }
	  
	  @Override
	  public String doOperation(ApiResult result, String action, int what) {
		  Message msg = new Message();
		  msg.what = what;
		  msg.obj = result;
		  handler.sendMessage(msg);
		  return null;
	  }
	  
	  private void requestUserData() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", app.getLoginUserId());
			List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
			dataList.add(params);
			
			// The payload is a JSON array with one map holding only userId.
			RequestData requestData = CommonUtils.createRequestWithNewId("Y110024", (new Gson()).toJson(dataList));
			// 参数
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("key", "");
			postParams.put("data", (new Gson()).toJson(requestData));
			// Request code 18 is what handleMessage matches to read the unread message count.
			new ServerRequest(this, "", postParams, this.handler,
					18, AppConstants.MODE_ONE, false, "请稍后...")
					.send();
	}
	
		/**
		 * Created in an instance initializer, so the list exists before onCreate and add/remove
		 * calls never find it null.
		 */
		private ArrayList<TouchListener> touchListeners;
	  {
			touchListeners = new ArrayList<TouchListener>();
		}
      
	  public interface TouchListener {
        public boolean handleTouch(MotionEvent ev);
	}
	  
	  @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners are told about touches only while the home fragment is visible, and their
		// return values are ignored; the event always goes on to super.
		for (TouchListener listener : touchListeners) {
			if(!homeFragment.isHidden()) {
				listener.handleTouch(ev);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	public void addTouchListener(TouchListener listener) {
		touchListeners.add(listener);
	}

	public void removeTouchListener(TouchListener listener) {
		touchListeners.remove(listener);
	}
	  
	  /*init primary data*/
	  private void initAppsData() {
		  // Clears the table first so the seed ends up as exactly these four entries.
		  appsDao.deleteAllData();
		  
		  // All four default apps sit on page 0 under the home_card card, with ids and app ids 1
		  // through 4.
		  AppsInfo info6 = new AppsInfo();
		  info6.setPageId("0");
		  info6.setAppId("1");
		  info6.setIsInstall("false");
		  info6.setAppImg(AppConstants.APP_GOVERNMENT_ICON_PATH);
		  info6.setResName("");
		  info6.setId("1");
		  info6.setAppName("办事大厅");
		  info6.setAppVersion("1.0");
		  info6.setIsInStore("1");
		  info6.setDescription("城市令");
		  info6.setAppDLUrl("");
		  info6.setAppUrl("");
		  info6.setAppType("ACTIVITY");
		  info6.setCardId("home_card");
		  
		  
		  AppsInfo info7 = new AppsInfo();
		  info7.setPageId("0");
		  info7.setAppId("2");
		  info7.setIsInstall("false");
		  info7.setAppImg(AppConstants.APP_CAR_ICON_PATH);
		  info7.setResName("");
		  info7.setId("2");
		  info7.setAppName("汽车服务");
		  info7.setAppVersion("1.0");
		  info7.setIsInStore("1");
		  info7.setDescription("城市令");
		  info7.setAppDLUrl("");
		  info7.setAppUrl("");
		  info7.setAppType("ACTIVITY");
		  info7.setCardId("home_card");
		  
		  AppsInfo info8 = new AppsInfo();
		  info8.setPageId("0");
		  info8.setAppId("3");
		  info8.setIsInstall("false");
		  info8.setAppImg(AppConstants.APP_QUERY_ICON_PATH);
		  info8.setResName("");
		  info8.setId("3");
		  info8.setAppName("便民查询");
		  info8.setAppVersion("1.0");
		  info8.setIsInStore("1");
		  info8.setDescription("城市令");
		  info8.setAppDLUrl("");
		  info8.setAppUrl("");
		  info8.setAppType("ACTIVITY");
		  info8.setCardId("home_card");
		  
		  AppsInfo info10 = new AppsInfo();
		  info10.setPageId("0");
		  info10.setAppId("4");
		  info10.setIsInstall("false");
		  info10.setAppImg(AppConstants.APP_SERVICE_ICON_PATH);
		  info10.setResName("");
		  info10.setId("4");
		  info10.setAppName("服务窗");
		  info10.setAppVersion("1.0");
		  info10.setIsInStore("1");
		  info10.setDescription("城市令");
		  info10.setAppDLUrl("");
		  info10.setAppUrl("");
		  info10.setAppType("ACTIVITY");
		  info10.setCardId("home_card");
		  
		  appsDao.saveOrUpdateAppInfo(info6);
		  appsDao.saveOrUpdateAppInfo(info7);
		  appsDao.saveOrUpdateAppInfo(info8);
		  appsDao.saveOrUpdateAppInfo(info10);
		}
	  
	  /*init primary cards*/
	  private void initCardsData() {
		  // Seven cards are seeded; display order comes from cardSort, not save order, e.g.
		  // home_daily is saved third but sorts 3 and home_school sorts 4.
		  cardsDao.deleteAllData();
		  CardsInfo info = new CardsInfo();
		  info.setCardId("home_ad");
		  info.setPageId("0");
		  info.setJs("../templ/home_ad/home_ad.js");
		  info.setIsAdd("1");
		  info.setCardType("0");
		  info.setList("[]");
		  info.setCardSort("1");
		  info.setCardName("轮播图");
		  info.setCardTempl("");
		  info.setHtml("../templ/home_ad/home_ad.html");
		  info.setCss("../templ/home_ad/home_ad.css");
		  
		  List<AppsInfo> list1 = appsDao.getAppInfoByCardId("1");
		  info.setList(gson.toJson(list1));
		  
		  CardsInfo info1 = new CardsInfo();
		  info1.setCardId("home_card");
		  info1.setPageId("0");
		  info1.setJs("../templ/home_card/home_card.js");
		  info1.setIsAdd("1");
		  info1.setCardType("0");
		  info1.setList("[]");
		  info1.setCardSort("2");
		  info1.setCardName("卡片模块");
		  info1.setCardTempl("");
		  info1.setHtml("../templ/home_card/home_card.html");
		  info1.setCss("../templ/home_card/home_card.css");
		  List<AppsInfo> list2 = appsDao.getAppInfoByCardId("2");
		  info1.setList(gson.toJson(list2));
		  
		  CardsInfo info3 = new CardsInfo();
		  info3.setCardId("home_school");
		  info3.setPageId("0");
		  info3.setJs("../templ/home_school/home_school.js");
		  info3.setIsAdd("1");
		  info3.setCardType("0");
		  info3.setList("[]");
		  info3.setCardSort("4");
		  info3.setCardName("小升初");
		  info3.setCardTempl("");
		  info3.setHtml("../templ/home_school/home_school.html");
		  info3.setCss("../templ/home_school/home_school.css");
		  List<AppsInfo> list3 = appsDao.getAppInfoByCardId("4");
		  info3.setList(gson.toJson(list3));
		  
		  CardsInfo info2 = new CardsInfo();
		  info2.setCardId("home_daily");
		  info2.setPageId("0");
		  info2.setJs("../templ/home_daily/home_daily.js");
		  info2.setIsAdd("1");
		  info2.setCardType("0");
		  info2.setList("[]");
		  info2.setCardSort("3");
		  info2.setCardName("服务项目");
		  info2.setCardTempl("");
		  info2.setHtml("../templ/home_daily/home_daily.html");
		  info2.setCss("../templ/home_daily/home_daily.css");
		  List<AppsInfo> list4 = appsDao.getAppInfoByCardId("3");
		  info2.setList(gson.toJson(list4));
		  
		  CardsInfo info4 = new CardsInfo();
		  info4.setCardId("home_handle");
		  info4.setPageId("0");
		  info4.setJs("../templ/home_handle/home_handle.js");
		  info4.setIsAdd("1");
		  info4.setCardType("0");
		  info4.setList("[]");
		  info4.setCardSort("5");
		  info4.setCardName("办事大厅");
		  info4.setCardTempl("");
		  info4.setHtml("../templ/home_handle/home_handle.html");
		  info4.setCss("../templ/home_handle/home_handle.css");
		  List<AppsInfo> list5 = appsDao.getAppInfoByCardId("5");
		  info4.setList(gson.toJson(list5));
		  
		  CardsInfo info5 = new CardsInfo();
		  info5.setCardId("home_service");
		  info5.setPageId("0");
		  info5.setJs("../templ/home_service/home_service.js");
		  info5.setIsAdd("1");
		  info5.setCardType("0");
		  info5.setList("[]");
		  info5.setCardSort("6");
		  info5.setCardName("社会服务");
		  info5.setCardTempl("");
		  info5.setHtml("../templ/home_service/home_service.html");
		  info5.setCss("../templ/home_service/home_service.css");
		  List<AppsInfo> list6 = appsDao.getAppInfoByCardId("6");
		  info5.setList(gson.toJson(list6));
		  
		  CardsInfo info6 = new CardsInfo();
		  info6.setCardId("home_news");
		  info6.setPageId("0");
		  info6.setJs("../templ/home_news/home_news.js");
		  info6.setIsAdd("1");
		  info6.setCardType("0");
		  info6.setList("[]");
		  info6.setCardSort("7");
		  info6.setCardName("城市快讯");
		  info6.setCardTempl("");
		  info6.setHtml("../templ/home_news/home_news.html");
		  info6.setCss("../templ/home_news/home_news.css");
		  
		  List<AppsInfo> list7 = appsDao.getAppInfoByCardId("7");
		  info6.setList(gson.toJson(list7));
		  
		  cardsDao.saveOrUpdateCard(info);
		  cardsDao.saveOrUpdateCard(info1);
		  cardsDao.saveOrUpdateCard(info2);
		  cardsDao.saveOrUpdateCard(info3);
		  cardsDao.saveOrUpdateCard(info4);
		  cardsDao.saveOrUpdateCard(info5);
		  cardsDao.saveOrUpdateCard(info6);
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	// Super is not called for the back key, so the press goes only to the double-press exit
	  	// logic below.
	  	if(keyCode == KeyEvent.KEYCODE_BACK) {
	  		handleBackPress();
	  		return false;
	  	}
	  	return super.onKeyDown(keyCode, event);
	  }

	private void handleBackPress() {
		// A second back press within two seconds exits; the first press arms isExit and
		// resetExitFlagMsg clears it after 2000 ms.
		if (!isExit) {
			isExit = true;
			BaseToast.showToastNotRepeat(getApplicationContext(), "再按一次退出程序", 1000);
			Message msg = new Message();
			msg.what = resetExitFlagMsg;
			uiHandler.sendMessageDelayed(msg, 2 * 1000);
		} else {
			ActivityTack.getInstanse().exit();
			// Finishes every tracked activity and then ends the process, so nothing after this
			// line runs.
			System.exit(0);
		}
	}
	
	  private Bitmap decodeBitmap(String path){  
		    BitmapFactory.Options options = new BitmapFactory.Options();  
		    // A sample size of 1 decodes the file at full resolution.
		    options.inSampleSize = 1;  
		    return BitmapFactory.decodeFile(path, options); 
	}
	  
}
