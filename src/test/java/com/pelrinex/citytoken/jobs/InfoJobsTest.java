/*
 * Runs the information screens against the test backend under Robolectric: news and events,
 * search, yellow pages, QR scanning and scan results, service windows, settings, feedback, sharing
 * and address pages. Most tests begin with the private login, which registers and logs in a user
 * by sending raw backend requests through call, then stores the session on the shared
 * CityTokenApplication. Screens are built directly from the intents the previous screen started,
 * and asynchronous results are awaited with TestBackend.await. Web pages are driven through the
 * BrowserCore JS bridge via bridge, whose reply is read back from the last evaluated JavaScript.
 * list, web, tab, started and find are lookup helpers that locate fragments, web views and views
 * by tag, container, type or text.
 */
package com.pelrinex.citytoken.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.NewsEntity;
import com.pelrinex.citytoken.ui.activity.CityNewsListActivity;
import com.pelrinex.citytoken.ui.activity.ContactUsActivity;
import com.pelrinex.citytoken.ui.activity.FeedbackActivity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.activity.OrganizationDetailActivity;
import com.pelrinex.citytoken.ui.activity.ScanResultActivity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.activity.SearchMoreActivity;
import com.pelrinex.citytoken.ui.activity.SettingActivity;
import com.pelrinex.citytoken.ui.activity.ShareCitytokenActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsMyAddressActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsServiceWindowActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsSmrzActivity;
import com.pelrinex.citytoken.ui.fragment.HomeFragment;
import com.pelrinex.citytoken.ui.fragment.NewsListFragment;
import com.pelrinex.citytoken.ui.fragment.ServiceWindowMessageFragment;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.ui.widget.zxing.camera.CameraManager;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.HashUtil;
import com.pelrinex.citytoken.util.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** 资讯、搜索、扫码、服务窗、黄页、设置、反馈、分享、地址（工作 18–22、25、55–58） */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest extends BackendTestBase {
    /**
     * Shared application instance; login and several tests read and write session and settings
     * state on it directly.
     */
    private CityTokenApplication app;

    @Before
    public void setUp() throws Exception {
        // The test application is expected to be CityTokenApplication, so the cast fails early
        // otherwise.
        app = (CityTokenApplication) RuntimeEnvironment.getApplication();
    }

    // 城市资讯：分类标签 → 新闻列表 → 快讯详情；活动分类分当前与往期
    @Test
    public void cityNewsAndEvents() throws Exception {
        login(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BrowserCore homeWeb = WorkHallJobsTest.find(tab(home, HomeFragment.class).getView(), BrowserCore.class);
        // The bridge takes a JSON array whose only element is the message as a JSON string, plus
        // the callback name cb.
        homeWeb.exec("baseComponents", "jump_request", "[\"{\\\"jumpType\\\":\\\"pushCityNewsView\\\"}\"]", "cb");
        // Idling the main looper runs the work the bridge posted, so the start of the news list is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen may start other screens first, so started skips intents until it finds
        // the one for CityNewsListActivity.
        CityNewsListActivity a = Robolectric.buildActivity(CityNewsListActivity.class, started(home, CityNewsListActivity.class)).setup().get();
        // The list is null until the fragment tagged "1" has a view, so the wait polls both
        // existence and item count.
        TestBackend.await(() -> list(a, "1") != null && list(a, "1").getCount() > 2);
        ListView news = list(a, "1");
        assertEquals("城市令上线生活缴费功能", ((NewsEntity) news.getItemAtPosition(1)).getTitle());
        // performItemClick fires the item listener for position 1 without needing a real child
        // view.
        news.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("http://news.portal.example/news/n101.html", detail.getStringExtra("linkUrl"));
        NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        // The detail screen is expected to append ?isApp=1 to the link it was given before loading
        // it.
        assertEquals("http://news.portal.example/news/n101.html?isApp=1", shadowOf(web(d, R.id.web_view)).getLastLoadedUrl());

        // Child 0 of tab_layout is the strip holding the tab views, and its third child opens the
        // events category.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // The events category creates a current-events and an old-events list fragment, and the
        // wait covers the old one.
        TestBackend.await(() -> list(a, "mOldEventListFragment") != null && list(a, "mOldEventListFragment").getCount() > 2);
        assertEquals("滨江夏夜音乐节", ((NewsEntity) list(a, "mCurrentEventListFragment").getItemAtPosition(1)).getTitle());
        a.findViewById(R.id.old_event).performClick();
        // The fragment show and hide triggered by old_event only take effect once the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFragmentManager().findFragmentByTag("mCurrentEventListFragment").isHidden());
        assertEquals("春季植树志愿活动", ((NewsEntity) list(a, "mOldEventListFragment").getItemAtPosition(1)).getTitle());
    }

    @Test
    public void newsListLoadsNextPageOnPullUp() throws Exception {
        CityNewsListActivity a = Robolectric.buildActivity(CityNewsListActivity.class).setup().get();
        // The first page is expected to hold exactly 12 items before the next page is requested.
        TestBackend.await(() -> list(a, "2") != null && list(a, "2").getCount() == 12);
        ((NewsListFragment) a.getFragmentManager().findFragmentByTag("2")).onPullUpToRefresh(null);
        // Idling for one second lets work posted with a delay run before the count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more row arrives after the pull-up, so the count goes from 12 to 13.
        TestBackend.await(() -> list(a, "2").getCount() == 13);
        assertEquals("居住证办理与积分规则", ((NewsEntity) list(a, "2").getItemAtPosition(11)).getTitle());
    }

    /** 搜索页：输入关键字，按键盘上的搜索 */
    static SearchActivity search(String word) {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = a.findViewById(R.id.et_home_search);
        input.setText(word);
        // Fires the keyboard's search action, the same path as pressing search on the IME.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return a;
    }

    // 搜索：关键字进历史，分区“更多”进 SearchMore，再进机构详情
    @Test
    public void searchWithHistoryAndMore() throws Exception {
        SearchActivity a = search("市");
        ListView orgs = a.findViewById(R.id.city_search_list);
        // For "市" the adapter is expected to hold five rows, the last being a section's "more"
        // entry.
        TestBackend.await(() -> orgs.getAdapter() != null && orgs.getAdapter().getCount() == 5);
        // The row view is built from the adapter and clicked directly, because a ListView in this
        // test has no laid-out children to click.
        orgs.getAdapter().getView(4, null, orgs).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals("城市黄页", more.getStringExtra("searchTitle"));

        // The "more" screen is built from the intent the search screen started, carrying the
        // section title.
        SearchMoreActivity m = Robolectric.buildActivity(SearchMoreActivity.class, more).setup().get();
        ListView list = ((PullToRefreshListView) m.findViewById(R.id.city_banshi_list)).getRefreshableView();
        list.performItemClick(null, 2, 0);
        // Clicking position 2 opens an organization detail with orgId o01.
        assertEquals("o01", shadowOf(m).getNextStartedActivity().getStringExtra("orgId"));

        // After delete_iv is clicked, the history list becomes visible, and its first entry is the
        // keyword search() just submitted.
        a.findViewById(R.id.delete_iv).performClick();
        ListView history = a.findViewById(R.id.search_hislist);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("市", history.getAdapter().getItem(0));
    }

    @Test
    public void searchWithoutResultsSaysSo() throws Exception {
        search("   ");
        // The blank-keyword toast is asserted without waiting, so it is raised before any request
        // is made.
        assertEquals("请输入搜索内容。", ShadowToast.getTextOfLatestToast());
        search("火星");
        // An unmatched keyword does reach the server, so its toast has to be awaited.
        TestBackend.await(() -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 黄页：搜索 → 机构详情（Y0102）→ 拨号
    @Test
    public void yellowPagesDetailAndDial() throws Exception {
        SearchActivity a = search("医院");
        ListView orgs = a.findViewById(R.id.city_search_list);
        TestBackend.await(() -> orgs.getAdapter() != null && orgs.getAdapter().getCount() == 2);
        orgs.performItemClick(null, 1, 0);
        OrganizationDetailActivity d = Robolectric.buildActivity(OrganizationDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        TextView name = d.findViewById(R.id.org_name_tv);
        // The organization name is filled asynchronously from the detail request.
        TestBackend.await(() -> "市第一人民医院".equals(name.getText().toString()));
        assertEquals("05531234503", ((TextView) d.findViewById(R.id.phone_tv)).getText().toString());
        d.findViewById(R.id.call_image).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Dialing uses ACTION_CALL with a tel: URI built from the shown number.
        assertEquals("tel:05531234503", call.getDataString());
    }

    // 扫一扫：相机帧里的二维码 → 结果页 → SCAN001 给出的深链 → 新闻详情
    @Test
    public void scanQrCodeDispatches() throws Exception {
        login(true);
        String code = "http://pro.portal.example/ctbusiinterface/ct/scan/query?id=1001";
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera 0 so that CaptureActivity finds a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // surfaceCreated is called by hand because no real surface exists to trigger it, and this
        // is what opens the camera.
        c.surfaceCreated(((android.view.SurfaceView) c.findViewById(R.id.capture_preview)).getHolder());
        // Reads the Camera that CameraManager opened, so frames can be pushed into its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR image is drawn at the preview size, so each matrix cell maps onto one luminance
        // pixel.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // The buffer is sized as an NV21 frame: a full luminance plane plus half as many chroma
        // bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes. The chroma part is
        // left at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and light ones 255, written row by row into the
                // luminance plane.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback, which decodes it and then starts the result
        // screen.
        shadowOf(camera).invokePreviewCallback(frame);
        TestBackend.await(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent result = shadowOf(c).getNextStartedActivity();
        assertEquals(code, result.getStringExtra("result"));

        ScanResultActivity r = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        // The result screen looks the code up and then finishes itself after starting the matching
        // page.
        TestBackend.await(() -> r.isFinishing());
        Intent news = shadowOf(r).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://news.portal.example/topic/scan/library.html", news.getStringExtra("linkUrl"));
    }

    @Test
    public void invalidScanIsRefused() throws Exception {
        ScanResultActivity r = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent().putExtra("result", "hello world")).setup().get();
        // Free text that is not a known link is reported as an invalid code.
        assertEquals("该二维码无效，请重新扫描", ((TextView) r.findViewById(R.id.result_des_tv)).getText().toString());
        r.findViewById(R.id.submit_btn).performClick();
        // The submit button on an invalid result goes back to the scanner.
        assertEquals(CaptureActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertEquals("该二维码无效，请重新扫描", ((TextView) Robolectric.buildActivity(ScanResultActivity.class,
                new Intent().putExtra("result", "hi")).setup().get().findViewById(R.id.result_des_tv)).getText().toString());
        // A bare "whCode" result only has to set up without throwing; nothing is asserted on it.
        Robolectric.buildActivity(ScanResultActivity.class, new Intent().putExtra("result", "whCode")).setup();
        ScanResultActivity service = Robolectric.buildActivity(ScanResultActivity.class, new Intent().putExtra("result",
                "http://pro.portal.example/ctbusiinterface/ct/scan/query?id=9999")).setup().get();
        // A known scan URL with an id the backend rejects ends in the service-failure toast.
        TestBackend.await(() -> "调用服务失败，请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(service.findViewById(R.id.tmp1_img).isShown());
        assertFalse(service.findViewById(R.id.submit_btn).isShown());
        // On that failure the image is shown and both action buttons are hidden.
        assertFalse(service.findViewById(R.id.cancel_btn).isShown());
    }

    // 扫码确认网页登录（M0618），二维码用过后再扫被拒；whCode 码经 M0916 打开确认页
    @Test
    public void confirmWebLoginByScanning() throws Exception {
        login(true);
        // The param value is a comma-separated triple, and its middle field is percent-encoded
        // twice (each %25 stands for a %).
        Intent scan = new Intent().putExtra("result", "http://www.portal.example/weblogin?param=x,%25E5%25B8%2582%25E6%2594%25BF%25E5%258A%25A1%25E7%25BD%2591,abc123");
        ScanResultActivity r = Robolectric.buildActivity(ScanResultActivity.class, scan).setup().get();
        assertEquals("市政务网登录确认", ((TextView) r.findViewById(R.id.result_title_tv)).getText().toString());
        assertTrue(r.findViewById(R.id.submit_btn).isShown());
        assertFalse(r.findViewById(R.id.tmp1_img).isShown());
        // The loading dialog must close before submit is clicked, because the check runs
        // asynchronously after the screen opens.
        TestBackend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        r.findViewById(R.id.submit_btn).performClick();
        TestBackend.await(r::isFinishing);

        // The same code scanned a second time is refused, because the backend now reports it as
        // already used.
        ScanResultActivity again = Robolectric.buildActivity(ScanResultActivity.class, scan).setup().get();
        TextView desc = again.findViewById(R.id.result_des_tv);
        TestBackend.await(() -> desc.getText().toString().contains("二维码已使用"));
        assertEquals("返回扫一扫", ((TextView) again.findViewById(R.id.submit_btn)).getText().toString());

        ScanResultActivity wh = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent().putExtra("result", "whCode://q1")).setup().get();
        TestBackend.await(wh::isFinishing);
        Intent page = shadowOf(wh).getNextStartedActivity();
        assertEquals(AbsLifePayActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("webUrl");
        // The URL is passed as the failure message so a mismatch shows the actual value.
        assertTrue(url, url.startsWith("http://www.portal.example/csl-activity/whlogin/confirm?guideCode=") && url.endsWith("&qrcodeInfo=q1"));
    }

    // 服务窗：页面经桥关注服务窗、存消息、看未读、置已读、取消关注
    @Test
    public void serviceWindowMessagesFollowAndUnfollow() throws Exception {
        login(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switching to the message tab adds its fragment, which only exists after the looper runs.
        home.findViewById(R.id.btn_menu_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BrowserCore tabWeb = WorkHallJobsTest.find(tab(home, ServiceWindowMessageFragment.class).getView(), BrowserCore.class);
        bridge(tabWeb, "followServiceWindow", "{\"swId\":\"sw1\",\"fwcName\":\"市民服务窗\",\"topFlag\":\"0\"}");
        // The message is stored with readFlag 0 for window sw1, which makes it count as unread.
        bridge(tabWeb, "insertNewMsgList", "[{\"id\":\"m1\",\"fwcId\":\"sw1\",\"title\":\"办件已受理\",\"pushTime\":\"2024-05-01 10:00:00\",\"readFlag\":\"0\"}]");
        // 从“我的”或推送进入的服务窗页读同一份本地数据
        Intent i = new Intent().putExtra("webUrl", "http://portal.example/fwc-mobile/main/index");
        // A separate activity reads the same local store, so it sees what the home tab wrote.
        AbsServiceWindowActivity a = Robolectric.buildActivity(AbsServiceWindowActivity.class, i).setup().get();
        BrowserCore web = (BrowserCore) web(a, R.id.abs_webview);
        // The reply is a JSON array with one entry per window, merging the window's name with its
        // latest message and unread count.
        JSONObject sw = new JSONArray(bridge(web, "getServiceWindowByMessage", "")).getJSONObject(0);
        assertEquals("市民服务窗", sw.getString("fwcName"));
        assertEquals("办件已受理", sw.getString("msgTitle"));
        assertEquals("1", sw.getString("unReadNum"));
        // After the window is marked read, the same query reports 0 unread.
        bridge(web, "setServiceWindowRead", "{\"fwcId\":\"sw1\"}");
        assertEquals("0", new JSONArray(bridge(web, "getServiceWindowByMessage", "")).getJSONObject(0).getString("unReadNum"));
        // The callback argument for this call is the quoted string 'true'.
        assertEquals("'true'", bridge(web, "cancelServiceWindowFollowBySWID", "{\"fwcId\":\"sw1\"}"));
        // After unfollowing, no windows remain.
        assertEquals(0, new JSONArray(bridge(web, "getAllServiceWindow", "")).length());
    }

    // 设置：通知开关、检查更新（已是最新时确定即清缓存）、评分、功能介绍
    @Test
    public void settingsSwitchVersionAndCache() throws Exception {
        login(true);
        // The stored version is shown with a V prefix, and the version check treats it as current.
        app.putString("VERSION_NAME", "1.1.0");
        File cached = new File(app.getCacheDir(), "page.tmp");
        // This file exists only so the test can later check that the cache was cleared.
        assertTrue(cached.createNewFile());
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.1.0", ((TextView) a.findViewById(R.id.user_settings_version_valueTv)).getText().toString());
        android.widget.CheckBox notice = a.findViewById(R.id.user_settings_noticeSwitch);
        notice.setChecked(true);
        // The box is set checked first, so the click turns notices off.
        notice.performClick();
        assertFalse(app.isNoticeSwitch());
        // With notices off, the stored isPushMessage value is "1".
        assertEquals("1", a.getSharedPreferences("citytoken", 0).getString("isPushMessage", ""));

        a.findViewById(R.id.user_settings_version_check).performClick();
        // The popup is found by its text, because the check result arrives asynchronously.
        TestBackend.await(() -> shadowOf(app).getLatestPopupWindow() != null
                && find(shadowOf(app).getLatestPopupWindow().getContentView(), "当前为最新版本") != null);
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "确定").performClick();
        // Confirming the "latest version" popup clears the cache directory, so the file created
        // above is gone.
        assertFalse(cached.exists());

        a.findViewById(R.id.user_settings_clear_pingfen).performClick();
        // Rating opens the market details page for the app's own package.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.user_settings_icon_gnjs).performClick();
        assertEquals("from_SettingActivity", shadowOf(a).getNextStartedActivity().getAction());
    }

    // 联系我们 → 问题反馈（M0111）
    @Test
    public void contactUsAndSendFeedback() throws Exception {
        login(true);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.user_settings_clear_wtfk).performClick();
        ContactUsActivity c = Robolectric.buildActivity(ContactUsActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        c.findViewById(R.id.rl_contact_feedback).performClick();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        // The contact field is prefilled with the phone number that login used.
        assertEquals("13912345678", ((TextView) f.findViewById(R.id.et_tel)).getText().toString());
        ((EditText) f.findViewById(R.id.et_feedback)).setText("公交查询很好用");
        f.findViewById(R.id.right_function_text_1).performClick();
        // The screen finishes on success, and the success toast is read only after that.
        TestBackend.await(f::isFinishing);
        assertEquals("问题反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        // No login is needed, because both refusals happen before any request.
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.et_tel)).setText("13912345678");
        ((EditText) f.findViewById(R.id.et_feedback)).setText("   ");
        f.findViewById(R.id.right_function_text_1).performClick();
        assertEquals("反馈内容不能为空哦~", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.et_tel)).setText("1391234");
        ((EditText) f.findViewById(R.id.et_feedback)).setText("好用");
        f.findViewById(R.id.right_function_text_1).performClick();
        // A seven-digit number is rejected with the wrong_tel message, and the screen stays open.
        assertEquals(f.getString(R.string.wrong_tel), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
    }

    // 分享城市令：W2003 的文案交给短信分享
    @Test
    public void shareTheApp() throws Exception {
        login(true);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.user_settings_icon_fxcls).performClick();
        ShareCitytokenActivity a = Robolectric.buildActivity(ShareCitytokenActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        // The share text comes from a request, so each poll clicks share again and consumes the
        // intent it started. The wait ends once an SMS body carries the expected text.
        TestBackend.await(() -> {
            a.findViewById(R.id.message_share).performClick();
            Intent sms = shadowOf(a).getNextStartedActivity();
            return sms != null && sms.getStringExtra("sms_body").contains("城市令,办事、缴费、出行，一个城市令就够了。http://www.portal.example");
        });
    }

    // 页面经 getShareData.sharePanel（在桥的线程上）打开分享面板，选短信即分享页面给的地址
    @Test
    public void pageSharePanelSharesItsUrl() throws Exception {
        String url = "http://news.portal.example/news/n101.html";
        Activity page = Robolectric.buildActivity(AbsLifePayActivity.class, new Intent().putExtra("webUrl", url)).setup().get();
        // Fetches the object registered on the web view under the name getShareData.
        Object bridge = shadowOf(web(page, R.id.abs_webview)).getJavascriptInterface("getShareData");
        java.lang.reflect.Method share = bridge.getClass().getMethod("sharePanel", String.class);
        // setAccessible lets the reflective call go through even when the interface's class is not
        // public.
        share.setAccessible(true);
        // sharePanel is called off the main thread, as the page's bridge would call it.
        Thread js = new Thread(() -> {
            try {
                share.invoke(bridge, "{\"title\":\"快讯\",\"shareUrl\":\"" + url + "\"}");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Exceptions on that thread are discarded, so the outcome is judged only by the dialog
        // that reaches the main looper.
        js.setUncaughtExceptionHandler((t, e) -> { });
        js.start();
        js.join();
        // Runs what sharePanel posted to the main thread, which shows the share dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 4 of the share dialog is the SMS choice, which yields an intent with an sms_body
        // extra.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("sms_body").contains(url));
    }

    // 我的地址 / 授权管理 / 我的评价：未实名先去认证，实名后打开各自的页面
    @Test
    public void addressesGrantsAndEvaluationsBehindRealName() throws Exception {
        login(false);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.user_settings_icon_wddz).performClick();
        // Without real-name status, the address entry leads to the real-name screen instead.
        assertEquals(AbsSmrzActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Setting the flag directly is enough for the next click to pass the real-name check.
        app.setIsBelieve("1");
        a.findViewById(R.id.user_settings_icon_wddz).performClick();
        Intent address = shadowOf(a).getNextStartedActivity();
        assertEquals("https://uc.service.example/addressMaintainMobile/toAddressJumpPage", address.getStringExtra("webUrl"));
        AbsMyAddressActivity page = Robolectric.buildActivity(AbsMyAddressActivity.class, address).setup().get();
        // The address page loads exactly the webUrl it was started with, with no token or flag
        // appended.
        assertEquals("https://uc.service.example/addressMaintainMobile/toAddressJumpPage", shadowOf(web(page, R.id.abs_webview)).getLastLoadedUrl());
        a.findViewById(R.id.user_settings_shouquanguanl).performClick();
        assertEquals("https://uc.service.example/threePartiesGrantManage/toGrantManageJumpPage",
                shadowOf(a).getNextStartedActivity().getStringExtra("webUrl"));
        a.findViewById(R.id.reply_settings).performClick();
        Intent reply = shadowOf(a).getNextStartedActivity();
        assertEquals(AbsLifePayActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("https://uc.service.example/cepMobile/toOwnPlJumpPage", reply.getStringExtra("webUrl"));
    }

    // ---- helpers ----

    /** 注册并登录一个用户，会话按登录页的写法保存 */
    private void login(boolean realName) throws Exception {
        // ContactUsActivity only serves as a context for the requests; it plays no other part in
        // the login.
        Activity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        String phone = "13912345678";
        call(a, "A0101", "phoneNum", phone, "msgTeplType", "1");
        // Registration uses the verification code the backend recorded for this phone after A0101.
        call(a, "M0812", "phoneNum", phone, "password", "abc123", "yzm", server.lastCode(phone), "name", "张三", "idcard", "340202199001011234");
        // The login request sends the SHA-1 hash of the password, not the plain text.
        ApiResult r = call(a, "A0103", "phoneNum", phone, "password", HashUtil.hash("abc123", "SHA-1"));
        app.setUserId(JSONUtils.getString(r.getResultData(), "userId", ""));
        app.setPhoneNum(phone);
        // "1" marks the user as real-name verified and "2" as not.
        app.setIsBelieve(realName ? "1" : "2");
    }

    private ApiResult call(Activity a, String method, String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        // Arguments are read as key/value pairs, so an odd count would throw on the last key.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        Map<String, String> params = new HashMap<>();
        // The request body goes under "data": a request object with a new id for the method, whose
        // payload is the JSON of the parameters turned into single-entry maps.
        params.put("data", new Gson().toJson(CommonUtils.createRequestWithNewId(method, new Gson().toJson(CommonUtils.toSingleEntryMaps(p)))));
        ApiResult[] out = new ApiResult[1];
        // The reply is delivered through a main-looper Handler, and its message object is the
        // ApiResult.
        new ServerRequest(a, "", params, new Handler(Looper.getMainLooper(), m -> {
            out[0] = (ApiResult) m.obj;
            return true;
        }), 1, AppConstants.MODE_ONE, false, "").send();
        // The one-element array lets the lambda store the reply so the wait can see it.
        TestBackend.await(() -> out[0] != null);
        // Any result code other than "0000" fails the test, with the method and the server message
        // in the failure text.
        assertEquals(method + " " + out[0].getResultMessage(), "0000", out[0].getResultCode());
        return out[0];
    }

    /** 页面经 JS 桥请求一个值，返回回调收到的参数 */
    private static String bridge(BrowserCore web, String valueType, String params) throws Exception {
        JSONObject data = new JSONObject().put("valueType", valueType).put("params", params);
        // params is sent as a string inside the message, and the message itself as the only
        // element of a JSON array.
        web.exec("baseComponents", "value_request", new JSONArray().put(data.toString()).toString(), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The reply must be a call to the callback cb, for example cb('true').
        assertTrue(js, js.startsWith("cb("));
        // Removes the leading "cb(" and the trailing ")", so cb('true') becomes 'true'.
        return js.substring(3, js.length() - 1);
    }

    private static ListView list(Activity a, String tag) {
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        // Returns null while the fragment or its view does not exist yet, so await can poll before
        // the list appears.
        View v = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.list_view);
        return v == null ? null : ((PullToRefreshListView) v).getRefreshableView();
    }

    private static WebView web(Activity a, int container) {
        // The web view is expected to be the first child of the given container.
        return (WebView) ((ViewGroup) a.findViewById(container)).getChildAt(0);
    }

    private static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        // Returns the first fragment of the requested type, or fails the test if there is none.
        for (Fragment f : home.getFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static Intent started(Activity a, Class<?> screen) {
        // Each call consumes a queued intent, so intents for other screens before the match are
        // dropped.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    private static View find(View v, String text) {
        // Matches only on exact text; the search is depth-first and returns the first match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
