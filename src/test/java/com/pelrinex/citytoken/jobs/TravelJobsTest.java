/*
 * Robolectric tests for the travel and venue features: nearby bikes, bus search and arrivals, city
 * Wi-Fi, the children's palace and museum web pages, and the ability page with its pop-up and
 * payments. Each test drives real activities against the backend held in the inherited server
 * field, after setUp has logged in. Helpers follow the chain of started intents (item, next) and
 * pump the main looper (idle, run) until asynchronous server replies have been applied to views or
 * web callbacks. Two tests change shared state: busFiveStopsAwayShowsDistance replaces the server,
 * and abilityService stops it and sets a static PayTask answer, which it resets in a finally
 * block.
 */
package com.pelrinex.citytoken.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelrinex.citytoken.TestBackend.text;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.call;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.dao.BusDao;
import com.pelrinex.citytoken.entity.BikeInfo;
import com.pelrinex.citytoken.entity.BusInfo;
import com.pelrinex.citytoken.entity.BusSite;
import com.pelrinex.citytoken.ui.activity.BikeMapActivity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.ScanResultActivity;
import com.pelrinex.citytoken.ui.activity.Travel.BusListActivity;
import com.pelrinex.citytoken.ui.activity.Travel.BusSiteDetailActivity;
import com.pelrinex.citytoken.ui.activity.Travel.TravelActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsChildrenPalaceActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsMuseumBorrowActivity;
import com.pelrinex.citytoken.ui.fragment.BusFragment;
import com.pelrinex.citytoken.ui.fragment.HomeFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.HashUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** 出行与场馆：公共自行车、公交、城市 Wi-Fi、场馆服务、能力服务（工作 48–52） */
@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest extends BackendTestBase {
    /**
     * Application under test, set in setUp; tests use it for permissions, the Wi-Fi service, saved
     * settings and user fields.
     */
    private CityTokenApplication app;

    @Before
    public void setUp() throws Exception {
        app = (CityTokenApplication) RuntimeEnvironment.getApplication();
        // Runs before every test, so each feature is reached as a logged-in, real-name user.
        login();
    }

    // 首页应用“文旅产品服务” → 出行 → 附近自行车站点（M0602）→ 站点地图
    @Test
    public void bikesNearby() throws Exception {
        // Simulates tapping the item on the home page and captures the started intent, so the
        // activity below gets the same extras the home page put on it.
        Intent travel = item("{\"id\":\"e0a7f332-3651-44d4-9b3b-77e8c9d3540b\",\"jumpMode\":\"1\"}", TravelActivity.class);
        // Granted before setup, so TravelActivity does not take the denial path covered by
        // travelWithoutLocationPermissionCloses.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BDLocation here = new BDLocation();
        here.setLatitude(31.3350);
        here.setLongitude(118.3755);
        // This fixed position is the origin of the nearby-station query, so it sets which stations
        // come back and the distances they show.
        LocationClient.setLocation(here);
        TravelActivity t = Robolectric.buildActivity(TravelActivity.class, travel).setup().get();
        ListView list = ((PullToRefreshListView) t.findViewById(R.id.list_view)).getRefreshableView();
        run(() -> list.getAdapter() != null);
        // PullToRefreshListView adds header and footer views to its list, so those are subtracted
        // to count only the station rows.
        assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertFalse(t.findViewById(R.id.nodata).isShown());
        // getItemAtPosition counts header views, so position 1 is the row after the first
        // position; the same position is clicked below.
        BikeInfo near = (BikeInfo) list.getItemAtPosition(1);
        assertEquals("政务中心东门", near.getAddress());
        // The distance text is passed as the failure message, so a wrong unit shows the actual
        // value.
        assertTrue(near.getDistance(), near.getDistance().endsWith("米"));

        // Only the position matters to the click handler here, so no row view is passed.
        list.performItemClick(null, 1, 0);
        Intent map = next(t, BikeMapActivity.class);
        BikeMapActivity m = Robolectric.buildActivity(BikeMapActivity.class, map).setup().get();
        // baiduMap is private and its markers are added after an asynchronous reply, so the test
        // reads it by reflection and waits for overlays.
        BaiduMap baidu = ReflectionHelpers.getField(m, "baiduMap");
        run(() -> !baidu.getOverlays().isEmpty());
        // 31.3345 differs from the 31.3350 set as the user's position, so this checks that the
        // marker is the station, not the user.
        assertEquals(31.3345, ((Marker) baidu.getOverlays().get(0)).getPosition().latitude, 1e-6);
    }

    // 拒绝定位权限：出行页关闭并提示
    @Test
    public void travelWithoutLocationPermissionCloses() {
        TravelActivity t = Robolectric.buildActivity(TravelActivity.class).setup().get();
        // Calls the callback directly with a denied result, without any grant, as if the user had
        // refused the request.
        t.onRequestPermissionsResult(333, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(t.isFinishing());
        assertEquals("此功能需要打开定位权限", ShadowToast.getTextOfLatestToast());
    }

    // 公交页搜索前不显示无数据；查无线路或站点：显示无数据（转屏重建后两页仍各一份）
    @Test
    public void unknownBusSearchShowsNoData() throws Exception {
        // recreate rebuilds the activity as on a rotation; the container must still hold two
        // children, not a second copy of each page.
        TravelActivity t = Robolectric.buildActivity(TravelActivity.class).setup().recreate().get();
        assertEquals(2, ((ViewGroup) t.findViewById(R.id.event_list_fragment)).getChildCount());
        t.findViewById(R.id.bus_event).performClick();
        View bus = null;
        // The pages are platform android.app fragments, so they are looked up through
        // getFragmentManager rather than the support manager.
        for (android.app.Fragment f : t.getFragmentManager().getFragments()) if (f instanceof BusFragment) bus = f.getView();
        View nodata = bus.findViewById(R.id.nodata);
        assertFalse(nodata.isShown());
        EditText input = t.findViewById(R.id.et_bus_search);
        input.setText("火星");
        // Setting the text starts the search without pressing the button; run pumps the looper
        // until the empty-result view appears.
        run(() -> nodata.getVisibility() == View.VISIBLE);
        // 输入框有字时仍显示“搜索”，按下提示输入有效名称
        assertTrue(bus.findViewById(R.id.searchbtn).isShown());
        // The field is focused before the click, as it would be after the user typed into it.
        shadowOf(t).setCurrentFocus(input);
        bus.findViewById(R.id.searchbtn).performClick();
        assertEquals("请输入有效的线路或站点名称...", ShadowToast.getTextOfLatestToast());
    }

    // 出行的公交页：输入站名 → 经过该站的线路与来车（M0622、M0623）→ 线路各站（BusDao 留历史）
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 站名真按字宽排，才看得出被截断
    public void busLinesAndPositions() throws Exception {
        // Runs with native graphics so that text is measured by real glyph widths; the line-count
        // check below depends on this.
        TravelActivity t = Robolectric.buildActivity(TravelActivity.class).setup().get();
        t.findViewById(R.id.bus_event).performClick();
        EditText input = t.findViewById(R.id.et_bus_search);
        input.setText("政务");
        ListView tips = t.findViewById(R.id.bus_input_hislist);
        // Suggestions arrive from the server after the text changes; the last entry is the
        // station, not a line.
        run(() -> tips.getCount() > 0);
        BusInfo station = (BusInfo) tips.getItemAtPosition(tips.getCount() - 1);
        assertEquals("政务中心", station.getName());
        tips.performItemClick(null, tips.getCount() - 1, 0);
        Intent list = next(t, BusListActivity.class);
        // Choosing the station writes it to the BusDao history, newest first, before the list page
        // is even built.
        assertEquals("政务中心", new BusDao(t).getBusList().get(0).getName());

        BusListActivity l = Robolectric.buildActivity(BusListActivity.class, list).setup().get();
        ListView lines = l.findViewById(R.id.bus_list_lv);
        // Two lines pass through the chosen station.
        run(() -> lines.getCount() == 2);
        BusInfo line1 = (BusInfo) lines.getItemAtPosition(0);
        assertEquals("1路", line1.getLineName());
        assertEquals("赭山", line1.getDaodazhanname());
        lines.performItemClick(null, 0, 0);
        BusSiteDetailActivity d = Robolectric.buildActivity(BusSiteDetailActivity.class, next(l, BusSiteDetailActivity.class)).setup().get();
        // The private list is read once by reflection; run polls its size while the activity fills
        // it in.
        java.util.List<BusSite> sites = ReflectionHelpers.getField(d, "sites");
        run(() -> sites.size() == 5);
        // 来车在一站外：即将到站；没有车经过的站不显示车的图标
        assertEquals("距离本站：即将到站", text(d, R.id.tv_julibenzhan));
        RecyclerView stops = d.findViewById(R.id.bus_recyclerview_horizontal);
        RecyclerView.Adapter rows = stops.getAdapter();
        // Each row is created and bound by hand, so every stop is checked, not only the ones laid
        // out on screen. An icon passes if it has no drawable or a bitmap-less drawable.
        for (int i = 0; i < sites.size(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(stops, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            for (int id : new int[]{R.id.bus2_iv, R.id.bus3_iv}) {
                Drawable icon = ((ImageView) row.itemView.findViewById(id)).getDrawable();
                assertTrue(icon == null || ((BitmapDrawable) icon).getBitmap() == null);
            }
        }
        // 各站并排：来车所在的站（位置 1）与所选的政务中心（位置 2）都在屏上
        LinearLayoutManager shown = (LinearLayoutManager) stops.getLayoutManager();
        // Kept as a supplier so the same on-screen check can be repeated after the direction is
        // switched.
        BooleanSupplier busAndChosenShown = () -> shown.findFirstVisibleItemPosition() <= 1 && shown.findLastVisibleItemPosition() >= 2;
        run(busAndChosenShown);
        // The chosen station's name must fit on one line at its measured width.
        assertEquals(1, ((TextView) stops.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.siteName_tv)).getLineCount());
        // 切换方向：另一方向的各站与来车
        assertEquals("火车站 赭山 皖B10011", bus(sites));
        // The list reference read earlier is polled after the switch, so this test depends on the
        // activity updating that same list rather than assigning a new one.
        d.findViewById(R.id.ll_qiehuan).performClick();
        run(() -> "滨江公园 中山路步行街 皖B10012".equals(bus(sites)));
        run(busAndChosenShown);

        // 公交页的线路项 → 该方向的来车；切换方向两次回到原方向的来车
        input.setText("1");
        // Typing "1" yields two suggestions; the first is a line entry, which opens the detail
        // page straight from TravelActivity without going through the list page.
        run(() -> tips.getCount() == 2);
        tips.performItemClick(null, 0, 0);
        BusSiteDetailActivity line = Robolectric.buildActivity(BusSiteDetailActivity.class, next(t, BusSiteDetailActivity.class)).setup().get();
        java.util.List<BusSite> stops1 = ReflectionHelpers.getField(line, "sites");
        run(() -> "火车站 赭山 皖B10011".equals(bus(stops1)));
        line.findViewById(R.id.ll_qiehuan).performClick();
        run(() -> "滨江公园 中山路步行街 皖B10012".equals(bus(stops1)));
        // A second switch must restore the first direction's stops and bus, not leave the page on
        // the other direction.
        line.findViewById(R.id.ll_qiehuan).performClick();
        run(() -> "火车站 赭山 皖B10011".equals(bus(stops1)));
    }

    /** 首站名、停着车的站名与车牌。 */
    private static String bus(java.util.List<BusSite> sites) {
        // Returns the first stop's name, then the name of the first stop holding an arrival with a
        // non-empty number, then that number, e.g. "火车站 赭山 皖B10011".
        for (BusSite site : sites)
            for (BusInfo b : site.getArriveStation()) if (!b.getLineNo().isEmpty()) return sites.get(0).getName() + " " + site.getName() + " " + b.getLineNo();
        // No bus yet gives an empty string, so run keeps waiting while data is loading.
        return "";
    }

    // 来车在五站外：距离本站与站数
    @Test
    public void busFiveStopsAwayShowsDistance() throws Exception {
        // Builds its own backend data: one line, 9, with seven stations s1 to s7 and one bus in
        // direction 1 at s1.
        File data = File.createTempFile("bus", ".json");
        data.deleteOnExit();
        StringBuilder stations = new StringBuilder();
        // Every station gets a comma before it except the first, e.g. i=2 appends
        // ,{"stationId":"s2","name":"2号站"}.
        for (int i = 1; i <= 7; i++) stations.append(i > 1 ? "," : "").append("{\"stationId\":\"s").append(i).append("\",\"name\":\"").append(i).append("号站\"}");
        Files.write(data.toPath(), ("{\"busLines\":[{\"lineNo\":\"9\",\"lineName\":\"9路\",\"stations\":[" + stations
                + "]}],\"buses\":[{\"busNo\":\"皖B10091\",\"lineNo\":\"9\",\"direct\":\"1\",\"stationId\":\"s1\"}]}").getBytes(StandardCharsets.UTF_8));
        // The shared server is stopped and the field reassigned, so every later request in this
        // test reads the file written above.
        server.stop();
        server = TestBackend.start(data.getPath());
        BusInfo line = new BusInfo();
        line.setLineNo("9");
        line.setLineName("9路");
        // The chosen stop is the sixth, and the bus is at s1, so it is 6 − 1 = 5 stops away, the
        // figure asserted below.
        line.setName("6号站");
        line.setDirection("1");
        // The buslist action and busInfo extra reproduce how the list page opens this activity,
        // without going through search.
        BusSiteDetailActivity d = Robolectric.buildActivity(BusSiteDetailActivity.class,
                new Intent(app, BusSiteDetailActivity.class).setAction("buslist").putExtra("busInfo", line)).setup().get();
        run(() -> "距离本站5站".equals(text(d, R.id.tv_julibenzhan)));
        // The "driving to" value names the stop where the bus currently is, s1.
        assertEquals("1号站", text(d, R.id.tv_xingshidao_value));
    }

    // 首页应用“城市WiFi” → 本地 cityWiFi 页：查询当前连接的 Wi-Fi、去系统 Wi-Fi 设置
    @Test
    public void cityWifi() throws Exception {
        Intent i = item("{\"id\":\"28967af9-c47f-44fb-8468-d529de6ee437\",\"jumpMode\":\"1\"}", AbsLifePayActivity.class);
        // The item opens a page bundled in the app's assets, not a server page.
        assertEquals("file:///android_asset/cityWiFi/index.html", i.getStringExtra("webUrl"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CityWiFi");
        // The page's query reads the connection reported by WifiManager, so the SSID is set on its
        // shadow.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AbsLifePayActivity a = Robolectric.buildActivity(AbsLifePayActivity.class, i).setup().get();
        BaseWebView web = web(a);
        assertEquals("file:///android_asset/cityWiFi/index.html", shadowOf(web).getLastLoadedUrl());
        // The bridge takes a JSON array holding one JSON string and a callback name; idle runs the
        // posted JavaScript evaluation.
        web.exec("baseComponents", "value_request", new JSONArray().put("{\"valueType\":\"isLinkWifi\"}").toString(), "cb");
        idle();
        assertEquals("cb(\"CityWiFi\")", shadowOf(web).getLastEvaluatedJavascript());
        // Quotes in the SSID check that the callback argument is a valid JavaScript string
        // literal, with each inner quote escaped.
        shadowOf(info).setSSID("Cafe \"1\"");
        web.exec("baseComponents", "value_request", new JSONArray().put("{\"valueType\":\"isLinkWifi\"}").toString(), "cb");
        idle();
        assertEquals("cb(\"Cafe \\\"1\\\"\")", shadowOf(web).getLastEvaluatedJavascript());
        // pushSet must start the system Wi-Fi settings screen from this activity.
        web.exec("baseComponents", "jump_request", new JSONArray().put("{\"jumpType\":\"pushSet\"}").toString(), "cb");
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    // 首页应用“儿童宫” → 场馆页以令牌（M0667）打开
    @Test
    public void childrenPalace() throws Exception {
        Intent i = item("{\"id\":\"9fdb4055-f661-41e8-8348-e29cdd1a56f5\",\"jumpMode\":\"1\",\"url\":\"http://news.portal.example/kids/index.html\"}",
                AbsChildrenPalaceActivity.class);
        AbsChildrenPalaceActivity a = Robolectric.buildActivity(AbsChildrenPalaceActivity.class, i).setup().get();
        // 应用要求 1.1 版，本机 1.1.0 版：照常打开
        app.putString("VERSION_NAME", "1.1.0");
        item("{\"id\":\"9fdb4055-f661-41e8-8348-e29cdd1a56f5\",\"jumpMode\":\"1\",\"androidVersion\":\"1.1\"}", AbsChildrenPalaceActivity.class);
        BaseWebView web = web(a);
        // String.valueOf turns a null URL into text, so the poll works before the first load.
        run(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("token="));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://news.portal.example/kids/index.html?token="));
        // 页面载完后重新要令牌（GetToken）：地址里换上新令牌，不再多带一个旧的
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        web.loadUrl("about:blank");
        ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("getShareData"), "GetToken",
                ReflectionHelpers.ClassParameter.from(String.class, ""));
        run(() -> shadowOf(web).getLastLoadedUrl().startsWith("http://news.portal.example/kids/index.html?token="));
        // Splitting with limit −1 keeps trailing parts, so parts minus one counts occurrences,
        // e.g. "…?token=a" splits into 2 parts and gives 1.
        assertEquals(1, shadowOf(web).getLastLoadedUrl().split("token=", -1).length - 1);
    }

    // 实名用户扫博物馆登录码 → 借阅页以令牌（M0772）打开
    @Test
    public void museumBorrowByScan() throws Exception {
        // The scan result is passed in as the scanned text, as the scanner would hand it over.
        ScanResultActivity r = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent().putExtra("result", "http://museum.portal.example/museumUser/login")).setup().get();
        // next checks that the very next started activity is the borrow page, with nothing opened
        // in between.
        AbsMuseumBorrowActivity b = Robolectric.buildActivity(AbsMuseumBorrowActivity.class, next(r, AbsMuseumBorrowActivity.class)).setup().get();
        BaseWebView page = web(b);
        run(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("access_token="));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://museum.portal.example/museumUser/login?access_token="));
    }

    // 首页应用（jumpMode 3）→ 能力页以 M085 换得的地址打开
    @Test
    public void abilityService() throws Exception {
        // jumpMode 3 with an abilityId makes the app fetch the page address first, so no web view
        // exists until that reply arrives.
        Intent i = item("{\"id\":\"x1\",\"jumpMode\":\"3\",\"abilityId\":\"cd89af130dae45b38b93d62\"}", AbsCommonActivity.class);
        AbsCommonActivity a = Robolectric.buildActivity(AbsCommonActivity.class, i).setup().get();
        // the page is added once M085's reply gives its address
        run(() -> web(a) != null);
        BaseWebView web = web(a);
        run(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("token="));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://news.portal.example/ability/medical/index.html?token="));

        // 页面弹框：显示其文字，点“确定”后才回调页面
        web.exec("baseComponents", "value_request", new JSONArray().put("{\"valueType\":\"popWindow\",\"popTitle\":\"请先实名认证\",\"callBackMethod\":\"pop\"}").toString(), "cb");
        idle();
        // The prompt is a dialog, so its text and button are searched in the latest dialog's
        // window.
        View pop = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartJobsTest.findText(pop, "请先实名认证").isShown());
        // The page's callback must not run before the user confirms.
        assertFalse(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("pop("));
        assertTrue(AccountJobsTest.clickText(pop, "确定"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("pop("));

        // 页面发起支付宝支付：支付替身默认未付（6001 → payState 2）；测试自己置为已付后 payState 1
        String order = Base64.getEncoder().encodeToString("biz_content=1".getBytes("UTF-8"));
        JSONObject pay = new JSONObject().put("valueType", "unifiedSDKPay")
                .put("params", new JSONObject().put("payType", "1").put("outTradeNo", "T1").put("result", order));
        web.exec("baseComponents", "value_request", new JSONArray().put(pay.toString()).toString(), "cb");
        // The first payment uses PayTask's default answer; the test waits for any callback that
        // carries payState.
        run(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("payState"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"payState\":\"2\""));
        // The answer is static, so it is cleared in finally to keep later tests on the default.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        try {
            web.exec("baseComponents", "value_request", new JSONArray().put(pay.toString()).toString(), "cb");
            run(() -> shadowOf(web).getLastEvaluatedJavascript().contains("\"payState\":\"1\""));
        } finally {
            PayTask.setAnswer(null);
        }
        // 页面发起微信支付，微信答成功：页面得到其订单的回调，不被带去市民卡充值的结果页
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wechat);
        String wx = new JSONObject().put("appid", "wx1").put("partnerid", "p1").put("prepayid", "pp1").put("noncestr", "n1")
                .put("timestamp", "1").put("package", "Sign=WXPay").put("sign", "s1").toString();
        pay.put("params", new JSONObject().put("payType", "2").put("outTradeNo", "T2").put("result", wx));
        web.exec("baseComponents", "value_request", new JSONArray().put(pay.toString()).toString(), "cb");
        idle();
        // This broadcast stands for WeChat's reply; errCode 0 is success.
        a.sendBroadcast(new Intent("com.iflytek.infomanager.weixinpay").putExtra("errCode", "0"));
        idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"outTradeNo\":\"T2\""));
        // Success must reach the page's own callback for T2 and not send it to the card top-up
        // notification page.
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("notification.html"));
        // 市民卡充值时支付服务器不通：页面照样得到回调
        server.stop();
        web.exec("baseComponents", "value_request", new JSONArray().put("{\"valueType\":\"cityCardRechargeSDK\",\"callBackMethod\":\"failCb\",\"params\":\"{}\"}").toString(), "cb");
        run(() -> "failCb(true)".equals(shadowOf(web).getLastEvaluatedJavascript()));
    }

    // ---- helpers ----

    /** 首页 H5 点了一个应用（pushApplyItem），返回随之打开的页面 */
    static Intent item(String params, Class<?> expected) throws Exception {
        // Opens a fresh home page, finds its web view, and sends a pushApplyItem jump for the
        // given item. Started intents are then drained until one targets the expected class, so
        // any other activities the home page starts are skipped.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = null;
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) if (f instanceof HomeFragment) tab = (HomeFragment) f;
        BaseWebView web = find(tab.getView(), BaseWebView.class);
        JSONObject data = new JSONObject().put("jumpType", "pushApplyItem").put("params", params);
        web.exec("baseComponents", "jump_request", new JSONArray().put(data.toString()).toString(), "cb");
        idle();
        Intent i;
        while ((i = shadowOf(home).getNextStartedActivity()) != null && !i.getComponent().getClassName().equals(expected.getName())) ;
        assertNotNull("not started: " + expected.getSimpleName(), i);
        return i;
    }

    /**
     * Unlike item, takes only the next started intent and fails if it targets any other class.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static BaseWebView web(Activity a) {
        // Searches the activity's whole window, so it finds web views added after setup;
        // abilityService polls it until it is non-null.
        return find(a.getWindow().getDecorView(), BaseWebView.class);
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 推进主线程时钟直到条件成立（延时消息与服务端回复） */
    private static void run(BooleanSupplier c) throws InterruptedException {
        // Gives up after 10 seconds of real time. Each loop moves the looper clock 100 ms for
        // delayed messages, then sleeps 20 ms so server replies on other threads can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The calls must run in this order: the code request comes first, because registration reads
     * the code back through server.lastCode, and the login call sends the SHA-1 hash of the same
     * password.
     */
    private void login() throws Exception {
        String phone = "13912345670";
        call("A0101", "phoneNum", phone, "msgTeplType", "1");
        call("M0812", "phoneNum", phone, "password", "abc123", "yzm", server.lastCode(phone), "name", "张三", "idcard", "340202199001011234");
        ApiResult r = call("A0103", "phoneNum", phone, "password", HashUtil.hash("abc123", "SHA-1"));
        // The user id comes from the login reply, with an empty string if the field is missing.
        app.setUserId(JSONUtils.getString(r.getResultData(), "userId", ""));
        app.setPhoneNum(phone);
        app.setIsBelieve("1");
    }
}
