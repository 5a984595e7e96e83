/*
 * Runs the app's start-up path, home frame, updates, push messages, incoming-call card and deep
 * links under Robolectric against the fake server. login registers a user through the real request
 * class and call, then sets the session fields. Most tests then build activities, advance the main
 * looper's virtual clock with run or later, and check the next started intent with next. Dialogs
 * and floating windows are found by searching every view attached to the window manager. The app
 * object comes from setUp and is shared by all helpers in a test.
 */
package com.pelrinex.citytoken.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.dao.HomeDataDao;
import com.pelrinex.citytoken.dao.OrganizationDao;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.service.ShowComingService;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.activity.LinkPageActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.SettingActivity;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.GestureVerifyActivity;
import com.pelrinex.citytoken.ui.activity.SplashActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsServiceWindowActivity;
import com.pelrinex.citytoken.ui.activity.common.ExternalUrlErrorActivity;
import com.pelrinex.citytoken.ui.fragment.HomeFragment;
import com.pelrinex.citytoken.ui.fragment.MineFragment;
import com.pelrinex.citytoken.ui.fragment.ServiceWindowMessageFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** 启动、首页框架、更新、推送、来电名片、外部链接 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends BackendTestBase {
    /**
     * login sends both the code request and the registration for this number, and
     * server.lastCode(PHONE) reads the code the fake server issued to it.
     */
    static final String PHONE = "13800002222";
    CityTokenApplication app;

    @Before
    public void setUp() throws Exception {
        app = CityTokenApplication.getInstance();
    }

    /** 推进主线程时钟直到条件成立（含延时消息与服务端回复）。 */
    static void run(BooleanSupplier c) throws InterruptedException {
        // The ten-second limit is wall-clock time. Each loop moves the virtual clock 100 ms so
        // posted and delayed messages run, then sleeps 20 ms of real time so server replies from
        // other threads can arrive. A condition that is already true returns without advancing.
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void later(long ms) {
        // Only virtual time moves and nothing waits for real time, so this suits fixed delays such
        // as the splash's 1500 ms jump, not server replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    ApiResult call(String method, String... kv) throws Exception {
        Map<String, String> m = new HashMap<>();
        // Arguments are read as key, value pairs; a trailing key without a value is dropped
        // because the loop needs i + 1 < length.
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        new CommonUtils(app);
        Map<String, String> p = new HashMap<>();
        p.put("key", "");
        // The data field holds the request JSON built from the method code and the JSON of the
        // single-entry maps made from the pairs.
        p.put("data", new Gson().toJson(CommonUtils.createRequestWithNewId(method, new Gson().toJson(CommonUtils.toSingleEntryMaps(m)))));
        ApiResult[] out = new ApiResult[1];
        // A lambda cannot assign a local variable, so the reply goes into a one-element array. The
        // callback returns true, marking the message handled, once msg.obj is non-null.
        Handler h = new Handler(Looper.getMainLooper(), msg -> (out[0] = (ApiResult) msg.obj) != null);
        new ServerRequest(app, "", p, h, 1, AppConstants.MODE_ONE, false, "").send();
        TestBackend.await(() -> out[0] != null);
        // Any result code other than "0000" fails the test and shows the server's message.
        assertEquals(out[0].getResultMessage(), "0000", out[0].getResultCode());
        return out[0];
    }

    /** 注册一个用户，会话如登录后所留。 */
    String login() throws Exception {
        // The first request makes the fake server issue a verification code for PHONE, which the
        // registration on the next line reads back.
        call("A0101", "phoneNum", PHONE, "msgTeplType", "1");
        ApiResult r = call("M0812", "phoneNum", PHONE, "password", "pw123456", "yzm", server.lastCode(PHONE),
                "name", "李四", "idcard", "340202199202021234", "nation", "汉", "sex", "1");
        // An empty userId falls back to "", and that empty value would then be stored as the
        // session user.
        String uid = JSONUtils.getString(r.getResultData(), "userId", "");
        // Only the session fields are set, with no login screen, to match what a real login leaves
        // behind.
        app.setUserId(uid);
        app.setPhoneNum(PHONE);
        return uid;
    }

    static Intent next(Activity a, Class<?> expected) {
        // Each call takes the next intent off the shadow's queue, so calling it again checks the
        // following start, and an earlier start must be consumed first.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** 窗口（弹窗、悬浮窗）中显示的、含该文字的 TextView。 */
    TextView shown(String text) {
        // Dialogs and floating windows sit outside any activity layout, so every root view the
        // window manager holds is searched, and the first match is returned.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            TextView t = findText(root, text);
            if (t != null) return t;
        }
        // Returning null lets callers poll with run(() -> shown(...) != null) until the window
        // appears.
        return null;
    }

    static TextView findText(View v, String text) {
        // The match is by substring, and a node is tested before its children, so a depth-first
        // search returns the first TextView that matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        // Returns the first fragment of the given type; a missing tab fails the test instead of
        // returning null.
        for (Fragment f : home.getFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    void notFirstLaunch() {
        // A stored version code and already granted permissions give the state a first launch
        // leaves behind, so the splash goes on to its delayed jump without asking again.
        app.putString("verson_code", "1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // 首次启动：隐私页、权限、解出 dist.zip、引导页（重置并写入本地库）、登录页；再次启动有用户直达首页
    @Test
    public void firstLaunchThroughPrivacyPermissionsAndGuideToLogin_laterLaunchGoesHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView privacy = splash.findViewById(R.id.privacyContainer_wv);
        assertEquals("file:///android_asset/privacy.html", shadowOf(privacy).getLastLoadedUrl());
        // The privacy page calls the object registered as "control". The test finds knowContent by
        // reflection and invokes it as the page's button would; setAccessible is needed in case
        // that class is not public.
        Object control = shadowOf(privacy).getJavascriptInterface("control");
        Method know = control.getClass().getMethod("knowContent");
        know.setAccessible(true);
        know.invoke(control);
        // The hiding of the privacy view is posted to the main thread, so the looper is idled
        // before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, privacy.getVisibility());

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // Permissions are granted in the shadow before the result callback, so any permission
        // check made while handling the result sees them granted.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once permissions are granted the bundled package is unpacked, and its index file must
        // exist.
        assertTrue(new File(AppConstants.BASE_ZIP_INDEX_PATH).exists());

        // The splash forwards after a delay, and 1500 ms of virtual time lets that posted jump
        // run.
        later(1500);
        Intent guide = next(splash, LinkPageActivity.class);
        LinkPageActivity link = Robolectric.buildActivity(LinkPageActivity.class, guide).setup().get();
        // The guide screen resets the stored Android config to an empty JSON object.
        assertEquals("{}", new HomeDataDao(link).getAndroidConfig());
        link.findViewById(R.id.button).performClick();
        next(link, LoginActivity.class);

        // With a stored user id, the second launch skips the privacy page and the splash goes
        // straight to the home screen.
        app.setUserId("u-stored");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, again.<View>findViewById(R.id.privacyContainer_wv).getVisibility());
        later(1500);
        next(again, HomeActivity.class);
    }

    // 首页：三个页签、H5 首页与 JS 桥、未读消息红点
    @Test
    public void homeTabsH5BridgeAndUnreadBadge() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View dot = home.findViewById(R.id.red_dot);
        // The unread count comes back from the server asynchronously, so the test polls for the
        // red dot and then for the notice dialog.
        run(() -> dot.getVisibility() == View.VISIBLE);
        run(() -> shown("系统升级维护") != null);
        HomeFragment homeTab = tab(home, HomeFragment.class);
        assertFalse(homeTab.isHidden());
        assertTrue(tab(home, MineFragment.class).isHidden());

        BaseWebView web = find(homeTab.getView(), BaseWebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("dist/index.html"));
        // The bridge argument is a JSON array holding one JSON string, so quotes are escaped at
        // two levels; "cb" is the callback name.
        web.exec("baseComponents", "jump_request", "[\"{\\\"jumpType\\\":\\\"pushApply\\\"}\"]", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next(home, AbsLifePayActivity.class).getStringExtra("webUrl").endsWith("#/applys"));
        // 参数不是数组：页面得到 Error，而不是 OK
        assertTrue(web.exec("baseComponents", "jump_request", "{}", "cb").contains("Error"));
        // A jumpPage naming a class that does not exist, then one that exists but is not a screen,
        // must both start nothing.
        web.exec("baseComponents", "jump_request", "[\"{\\\"jumpPage\\\":\\\"com.pelrinex.citytoken.NoSuchPage\\\"}\"]", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        web.exec("baseComponents", "jump_request", "[\"{\\\"jumpPage\\\":\\\"com.pelrinex.citytoken.util.AppConstants\\\"}\"]", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.btn_menu_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(home, MineFragment.class).isHidden());
        assertTrue(homeTab.isHidden());
        home.findViewById(R.id.btn_menu_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(home, ServiceWindowMessageFragment.class).isHidden());
        // Opening the message tab clears the unread dot.
        assertEquals(View.GONE, dot.getVisibility());
    }

    // 未登录点页签去登录
    @Test
    public void guestTappingATabIsSentToLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_menu_mine).performClick();
        next(home, LoginActivity.class);
        // The tap is refused before switching, so the home tab stays visible.
        assertFalse(tab(home, HomeFragment.class).isHidden());
    }

    // 开了手势密码：启动时与后台超时回来时各验证一次
    @Test
    public void gestureLockOnStartAndAfterBackgroundTimeout() throws Exception {
        String uid = login();
        ShoushipassInfo info = new ShoushipassInfo();
        info.setUserId(uid);
        // An isopen value of "1" turns the gesture lock on for this user.
        info.setIsopen("1");
        new ShoushipassDao(app).saveOrUpdateShoushipassInfo(info);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // The lock check on start is delayed, so 300 ms of virtual time passes before the start is
        // checked.
        later(300);
        next(c.get(), GestureVerifyActivity.class);
        // Only one verify screen must be started.
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        c.pause();
        // A pause and resume with no time passed must not ask again.
        c.resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause();
        // Moving the recorded launch time back 61 s makes the time in the background exceed the
        // lock's timeout, so the next resume asks again.
        app.launchTime -= 61000;
        c.resume();
        next(c.get(), GestureVerifyActivity.class);
    }

    // 首页检查 App 更新（M3007）与 H5 包更新（M3002，下载并解压）；设置页检查更新
    @Test
    public void homeChecksAppAndH5Updates_settingsReportsUpToDate() throws Exception {
        login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The app-update dialog text comes from the M3007 reply; the H5 package is then downloaded
        // and unpacked, and its update time stored.
        run(() -> shown("新增电子证照下载") != null);
        run(() -> new File(AppConstants.UPDATE_ZIP_INDEX_PATH).exists());
        assertEquals("20240601093000", app.getString("h5FrameUpdateTime", ""));

        // With this version name stored, the settings check finds no newer app and reports the
        // current version as latest.
        app.putString("VERSION_NAME", "1.1.0");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.user_settings_version_check).performClick();
        run(() -> shown("当前为最新版本") != null);
    }

    // 推送：上报 token（M0911），消息成通知并打开其页面、红点；设置关掉后不再通知
    @Test
    public void pushTokenNotificationRedDotAndSwitch() throws Exception {
        String uid = login();
        // The token is set before the home screen is built, so the home screen can report it and
        // the server stores it under pushToken.
        XGPushManager.setToken("tok-23");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        run(() -> "tok-23".equals(server.userValue(uid, "pushToken")));
        View dot = home.findViewById(R.id.red_dot);
        run(() -> dot.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_menu_msg).performClick();
        assertEquals(View.GONE, dot.getVisibility());

        // A fake task list with HomeActivity on top makes the app look like it is in the
        // foreground, so the notification opens the service window directly.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        // The custom content carries its params as a JSON string inside JSON, giving the title,
        // message id and page URL.
        String custom = "{\"params\":\"{\\\"title\\\":\\\"社保窗口\\\",\\\"messageid\\\":\\\"m1\\\",\\\"webUrl\\\":\\\"http://news.portal.example/sw/m1\\\"}\"}";
        XGPushManager.deliverTextMessage(app, "办件通知", "您的申请已受理", custom);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("办件通知", shadowOf(shown.get(0)).getContentTitle());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(AbsServiceWindowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://news.portal.example/sw/m1", open.getStringExtra("webUrl"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turning the notice switch off stops further notifications, so the count stays at one
        // after the second message.
        settings.findViewById(R.id.user_settings_noticeSwitch).performClick();
        XGPushManager.deliverTextMessage(app, "第二条", "静音后", custom);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    // 没有任务时到达的推送：接收器不崩溃，通知经闪屏打开
    @Test
    public void pushWithNoTaskOpensThroughSplash() throws Exception {
        login();
        // No task list is set here; the receiver must still post a notification, and get(0) fails
        // if it does not.
        XGPushManager.deliverTextMessage(app, "办件通知", "已办结", "{\"params\":\"{}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // 应用在后台时点通知：经闪屏与首页，由 JumpRouter 打开服务窗页面
    @Test
    public void backgroundPushTapOpensServiceWindowThroughSplash() throws Exception {
        login();
        notFirstLaunch();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // With a launcher activity on top the app counts as in the background, so the notification
        // routes through the splash.
        top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        XGPushManager.deliverTextMessage(app, "办件通知", "已办结",
                "{\"params\":\"{\\\"title\\\":\\\"公积金窗口\\\",\\\"webUrl\\\":\\\"http://news.portal.example/sw/m2\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        later(1500);
        // The splash forwards the tap to the home screen, which then opens the service window page
        // named in the message.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(splash, HomeActivity.class)).setup().get();
        assertEquals("http://news.portal.example/sw/m2", next(home, AbsServiceWindowActivity.class).getStringExtra("webUrl"));
    }

    // 来电：响铃号码属于已登记机构，悬浮名片显示机构并存入本地库
    @Test
    public void ringingOrganizationNumberShowsCallerCard() throws Exception {
        String number = "05531234502";
        // The ringing state and the broadcast both carry the number, so the receiver sees a
        // ringing call from it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
        // The receiver starts the caller-card service only after a delay.
        later(600);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShowComingService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the service is created
        // and started by hand with the recorded intent.
        Robolectric.buildService(ShowComingService.class, started).create().startCommand(0, 1);
        // The organization lookup goes to the server, so the test polls until the floating card
        // shows the name; the result is also saved to the local organization table.
        run(() -> shown("市公安局") != null);
        assertNotNull(shown("出入境管理处"));
        assertEquals("市公安局", new OrganizationDao(app).getOrganizationDataByPhone(number).getOrgName());
    }

    // 外部链接：闪屏记下 vcname，首页 onResume 按 jumpRule.xml 打开；未知 uid 打开错误页
    @Test
    public void deepLinkOpensJumpRuleScreen_unknownUidOpensErrorPage() throws Exception {
        login();
        notFirstLaunch();
        // The absParam JSON is put in the URL unencoded, as a link might carry it.
        String url = "citytoken://openvc?vcname=absCommon&absParam={\"webUrl\":\"http://news.portal.example/topic/a.html\",\"title\":\"活动\"}";
        HomeActivity home = viaSplash(url, HomeActivity.class);
        Intent open = next(home, AbsCommonActivity.class);
        assertEquals("http://news.portal.example/topic/a.html", open.getStringExtra("webUrl"));

        // A vcname that jumpRule.xml does not know still reaches the home screen, which then opens
        // the error page.
        next(viaSplash("citytoken://openvc?vcname=nosuchpage", HomeActivity.class), ExternalUrlErrorActivity.class);
        // 资讯参数里有未编码的 %：仍打开资讯页
        next(viaSplash("citytoken://openvc?vcname=news&newsParam={\"title\":\"满减20%\"}", HomeActivity.class), NewsDetailActivity.class);
    }

    <T extends Activity> T viaSplash(String url, Class<T> first) {
        // The link arrives as an ACTION_VIEW intent; after the splash's 1500 ms delay, the
        // activity it started is built from that intent and must be of the expected type.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        later(1500);
        return Robolectric.buildActivity(first, next(splash, first)).setup().get();
    }

    // 未登录用户的外部链接先到登录页
    @Test
    public void guestDeepLinkGoesToLogin() throws Exception {
        notFirstLaunch();
        viaSplash("citytoken://openvc?vcname=register", LoginActivity.class);
        // The vcname from the link is kept on the application even though the guest is sent to
        // login first.
        assertEquals("register", app.vcname);
    }
}
