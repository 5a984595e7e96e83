/*
 * Runs the work-hall screens end to end under Robolectric against the backend from
 * BackendTestBase: finding items and their guides, applying online, work records, the elderly-card
 * and one-card forms, electronic certificates and the green channel. call sends one backend method
 * through the app's own ServerRequest and blocks until the reply arrives. loginRealName uses it to
 * register and card-verify a user, then writes the session onto the application singleton. web,
 * url, h5 and ask reach into the BrowserCore inside an activity to read what it loaded and to play
 * the page's calls into native components. next checks which activity a tap started and open
 * builds it from that intent, so each test walks screen to screen as a user would.
 */
package com.pelrinex.citytoken.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.mobileXCorebusiness.webcoreFramework.BrowserCore;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.SearchActivity;
import com.pelrinex.citytoken.ui.activity.SpecialWorkApplyActivity;
import com.pelrinex.citytoken.ui.activity.WorkDictionaryGuideActivity;
import com.pelrinex.citytoken.ui.activity.WorkHallGuideActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyAddMaterialActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyHomeActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyResult2Activity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyResultActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyXieyiActivity;
import com.pelrinex.citytoken.ui.activity.Laonianka.LaoniankaActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.OneCarHomeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsMyWorkListVer2Activity;
import com.pelrinex.citytoken.ui.activity.abs.AbsStandardWorkActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsWorkHallActivity;
import com.pelrinex.citytoken.ui.fragment.MineFragment;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** 办事大厅：查找事项与指南、在线申请、办事记录、老年卡、一卡通、电子证照、绿色通道 */
@RunWith(RobolectricTestRunner.class)
public class WorkHallJobsTest extends BackendTestBase {
    /**
     * Shared identity: loginRealName registers with these, and several URL and reply checks expect
     * them echoed back.
     */
    static final String PHONE = "13900001111", ID = "340202199001011234";



    /** 以应用自己的请求发一个接口，等回复。 */
    static ApiResult call(String method, String... kv) throws Exception {
        Map<String, String> m = new HashMap<>();
        // Pairs the varargs as key, value. A trailing key with no value is dropped because i + 1
        // must stay below the length, so ("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        // The instance is not kept; only its constructor is run with the application before the
        // static request helpers below are used.
        new CommonUtils(RuntimeEnvironment.getApplication());
        Map<String, String> p = new HashMap<>();
        // The body has an empty key field, and data holds the JSON of a request built from the
        // method name and the parameters wrapped by toSingleEntryMaps.
        p.put("key", "");
        p.put("data", new Gson().toJson(CommonUtils.createRequestWithNewId(method, new Gson().toJson(CommonUtils.toSingleEntryMaps(m)))));
        // A one-element array lets the handler lambda hand the reply back. The handler runs on the
        // main looper, where ServerRequest posts its result as msg.obj.
        ApiResult[] out = new ApiResult[1];
        Handler h = new Handler(Looper.getMainLooper(), msg -> {
            out[0] = (ApiResult) msg.obj;
            return true;
        });
        new ServerRequest(RuntimeEnvironment.getApplication(), "", p, h, 1, AppConstants.MODE_ONE, false, "").send();
        // Blocks until the handler has stored a reply.
        TestBackend.await(() -> out[0] != null);
        // Fails with the backend's own message unless the code is "0000", so every caller may
        // treat the returned result as a success.
        assertEquals(out[0].getResultMessage(), "0000", out[0].getResultCode());
        return out[0];
    }

    /** 注册、社保卡实名认证，会话如登录后所留。 */
    static CityTokenApplication loginRealName() throws Exception {
        CityTokenApplication app = CityTokenApplication.getInstance();
        // A0101 asks for an SMS code. M0812 then registers with the last code the fake server
        // issued for PHONE, and the userId is read from its result data, defaulting to empty.
        call("A0101", "phoneNum", PHONE, "msgTeplType", "1");
        ApiResult r = call("M0812", "phoneNum", PHONE, "password", "pw123456", "yzm", server.lastCode(PHONE),
                "name", "张三", "idcard", ID, "nation", "汉", "sex", "1");
        app.setUserId(JSONUtils.getString(r.getResultData().toString(), "userId", ""));
        // A0202 and then A0203 run the card verification. Each lastCode read must come after the
        // call that issued that code.
        call("A0202", "cardNo", ID);
        call("A0203", "cardNo", ID, "verifyCode", server.lastCode(PHONE));
        // The local session fields are set directly on the singleton, next to the userId stored
        // above.
        app.setPhoneNum(PHONE);
        app.setIdentityNum(ID);
        app.setName("张三");
        app.setIsBelieve("1");
        return app;
    }

    /**
     * Returns the first BrowserCore found in the window's view tree, or null if there is none.
     */
    static BrowserCore web(Activity a) {
        return find(a.getWindow().getDecorView(), BrowserCore.class);
    }

    /**
     * Depth-first search in child order. The view itself wins if it matches; otherwise the first
     * match inside a child is returned, and null if nothing matches.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static String url(Activity a) {
        BrowserCore w = web(a);
        // Null when the activity holds no browser; otherwise it is the last URL Robolectric
        // recorded as loaded into it.
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    static Intent next(Activity a, Class<?> expected) {
        // Each call takes one intent off the shadow's started-activity queue. Calls must therefore
        // follow the order in which the screen started activities.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent i) {
        try {
            // Builds the class named in the intent's component and runs the full setup with that
            // intent, so the screen sees the same extras it would get at a real launch.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name turns into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** H5 页面对组件的调用。 */
    static void h5(Activity a, String component, String action, String... args) {
        // The arguments become a JSON array string, as the page would send them. The callback name
        // "cb" is why the replies checked in ask start with "cb(".
        org.json.JSONArray arr = new org.json.JSONArray();
        for (String s : args) arr.put(s);
        web(a).exec(component, action, arr.toString(), "cb");
        // Runs the work the component posted to the main looper, so its effects are visible when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 首页进入“我的”页签。 */
    static MineFragment mine() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab click commits the fragment only after the looper is idled. The loop then picks
        // the MineFragment out of the activity's fragments.
        home.findViewById(R.id.btn_menu_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no mine tab");
    }

    static void clickItem(ListView list, int position) {
        // Clicks a fresh row view made by the adapter, using the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // 搜索事项，打开办事指南与办事字典
    @Test
    public void searchOpensServiceGuideAndDictionaryGuide() throws Exception {
        SearchActivity search = InfoJobsTest.search("身份证");
        ListView services = search.findViewById(R.id.city_banshi_list);
        // Waits for at least two rows, because row 1 is the one clicked.
        TestBackend.await(() -> services.getAdapter() != null && services.getAdapter().getCount() > 1);
        clickItem(services, 1);
        Activity guide = open(next(search, WorkHallGuideActivity.class));
        // The guide loads the URL of the clicked service, which ends with its service id.
        assertTrue(url(guide).endsWith("serviceId=s01"));

        // The dictionary list lives on the same search screen and is clicked without another wait.
        ListView dictionary = search.findViewById(R.id.zidian_search_list);
        clickItem(dictionary, 1);
        Activity dict = open(next(search, WorkDictionaryGuideActivity.class));
        assertTrue(url(dict).endsWith("serviceId=g01"));
    }

    static Intent guideIntent(String applyLink) {
        // Guide intent for service s02 with an empty link_url. An empty applyLink sends the apply
        // button to the standard-work page instead of the special apply page, as the test below
        // shows.
        return new Intent(RuntimeEnvironment.getApplication(), WorkHallGuideActivity.class).putExtra("title", "老年优待证办理")
                .putExtra("work_id", "s02").putExtra("link_url", "").putExtra("apply_link_url", applyLink).putExtra("serviceState", "1");
    }

    // 在指南页申请办事：已实名用户进入专项申请页，页面带上本人信息
    @Test
    public void applyFromGuideOpensApplyPageWithUserData() throws Exception {
        loginRealName();
        Activity guide = Robolectric.buildActivity(WorkHallGuideActivity.class, guideIntent("http://www.portal.example/affairOffice/apply/s02")).setup().get();
        // The top-right function text acts as the apply button.
        guide.findViewById(R.id.right_function_text_1).performClick();
        Activity apply = open(next(guide, SpecialWorkApplyActivity.class));
        // The apply page URL has the user id, ID number and phone appended as query parameters, in
        // that order.
        assertTrue(url(apply).startsWith("http://www.portal.example/affairOffice/apply/s02?userId=" + CityTokenApplication.getInstance().getLoginUserId()));
        assertTrue(url(apply).contains("&idCard=" + ID + "&phone=" + PHONE));
        // 材料：页面要上传卡片 → 菜单选相册 → 图片传到页面给的地址，结果交页面渲染；提交后页面转到结果页
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 上传地址连不上：收起上传框并提示
        uploadCard(apply, "http://127.0.0.1:1/material/upload");
        TestBackend.await(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        uploadCard(apply, server.baseUrl() + "material/upload");
        // A successful upload is sent back to the page by calling rendercard. Its JSON carries the
        // stored file URL under the server's files/upload path and the materialId from the
        // request.
        TestBackend.await(() -> String.valueOf(shadowOf(web(apply)).getLastEvaluatedJavascript()).startsWith("rendercard({"));
        String js = shadowOf(web(apply)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"url\":\"" + server.baseUrl() + "files/upload/") && js.contains("\"materialId\":\"ma01\""));
        // The page's completed call with a result URL makes the browser load that URL.
        h5(apply, "workComponents", "completed", "http://www.portal.example/affairOffice/result/s02");
        assertEquals("http://www.portal.example/affairOffice/result/s02", url(apply));
        // 无专项申请地址时走标准化办事页，页面点证照材料打开证照选择
        Activity guide2 = Robolectric.buildActivity(WorkHallGuideActivity.class, guideIntent("")).setup().get();
        guide2.findViewById(R.id.right_function_text_1).performClick();
        Activity work = open(next(guide2, AbsStandardWorkActivity.class));
        assertEquals("http://news.app.example/topic/reborn/index.html#/Entrance", url(work));
        // This payload carries no isMe, appAttId or id. In the certificate screen it opens, the
        // list stays hidden.
        h5(work, "oneCardComponents", "appClick", "one_card_id", "{\"appAttName\":\"居民身份证\",\"zzKey\":\"111\",\"uuid\":\"u1\"}");
        Activity certs = open(next(work, CertificatesActivity.class));
        assertFalse(certs.findViewById(R.id.lv_zjls).isShown());
    }

    /** 页面要上传卡片 → 菜单选相册 → 选好图片，传到 to */
    static void uploadCard(Activity apply, String to) throws Exception {
        // The page call sends the upload URL, the field name "file" and the material JSON, and
        // names rendercard as the callback.
        web(apply).exec("workComponents", "data", new org.json.JSONArray().put(to).put("file")
                .put(new org.json.JSONObject().put("materialId", "ma01")).toString(), "rendercard");
        // Picks the album entry from the popup menu the page call raised. The started intent must
        // be a pick, which is answered with a fresh PNG.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_photo).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png()));
    }

    @Test
    public void applyWithoutLoginGoesToLogin() {
        // With no session set, the same apply button goes to login instead.
        Activity guide = Robolectric.buildActivity(WorkHallGuideActivity.class, guideIntent("")).setup().get();
        guide.findViewById(R.id.right_function_text_1).performClick();
        next(guide, LoginActivity.class);
    }

    // 我的办事记录，再从记录页去申请办事
    @Test
    public void mineOpensWorkRecordsThenWorkHall() throws Exception {
        loginRealName();
        MineFragment mine = mine();
        // The work-record entry on the Mine tab opens the record list page.
        mine.getView().findViewById(R.id.mine_rl_banshi).performClick();
        Intent i = next(mine.getActivity(), AbsMyWorkListVer2Activity.class);
        Activity records = open(i);
        assertEquals("http://www.portal.example/csl-activity/bsjl/showWsbsList", url(records));
        // The record page's top-right button leads on to the work hall.
        records.findViewById(R.id.right_function_text_1).performClick();
        next(records, AbsWorkHallActivity.class);
    }

    // 老年卡：页面点“证照”材料，本人证照从证照库列出
    @Test
    public void elderlyCardMaterialListsOwnCertificates() throws Exception {
        loginRealName();
        Activity card = Robolectric.buildActivity(LaoniankaActivity.class).setup().get();
        assertEquals("https://news.service.example/spa/index.html#/precedence/", url(card));
        // Here isMe is "1", and the certificate screen shows a non-empty list of the user's own
        // certificates.
        h5(card, "oneCardComponents", "appClick", "one_card_id", "{\"appAttName\":\"居民身份证\",\"appAttId\":\"att01\",\"id\":\"ma01\",\"zzKey\":\"111\",\"isMe\":\"1\"}");
        Activity certs = open(next(card, CertificatesActivity.class));
        ListView list = certs.findViewById(R.id.lv_zjls);
        TestBackend.await(() -> list.getAdapter().getCount() > 0);
        assertTrue(list.isShown());
        // Each row holds an action name, one argument, and text the reply must contain.
        String[][] asks = {{"one_card_registry", ID, "户主"}, {"one_card_address", ID, "北京路"}, {"one_card_area", "a340202", "镜湖区"},
                {"one_card_childArea", "340200", "弋江区"}, {"one_card_certificationsite", "340202", "镜湖区老龄办"}};
        for (String[] q : asks) assertTrue(q[0], ask(card, "data", q[0], q[1]).contains(q[2]));
        // A submitted application answers with a callback whose first argument is '1'. M0572 then
        // lists the new application among the user's records.
        assertTrue(ask(card, "appClick", "one_card_submitApply", "{\"name\":\"张三\"}").startsWith("cb('1',"));
        assertTrue(call("M0572", "pageNo", "1", "pageSize", "10").getResultData().contains("老年优待证申请"));
    }

    // 一卡通：页面取事项材料（L1021），本人证照库已有的材料标出；点证照材料列出本人证照
    @Test
    public void oneCardMaterialsMarkOwnCertificates() throws Exception {
        loginRealName();
        Activity card = Robolectric.buildActivity(OneCarHomeActivity.class).setup().get();
        assertEquals("http://portal.example/spa/yd/", url(card));
        // Asks for the materials of item s02. The reply is a cb call with a JSON array.
        h5(card, "oneCardComponents", "data", "one_card_material", "s02");
        TestBackend.await(() -> String.valueOf(shadowOf(web(card)).getLastEvaluatedJavascript()).startsWith("cb(["));
        String js = shadowOf(web(card)).getLastEvaluatedJavascript();
        // The regex checks the ID card is marked hasDzzz "1" and, after it, the household register
        // is marked "0". Swapping their order would fail the match.
        assertTrue(js, js.matches(".*\"appAttName\":\"居民身份证\".*\"hasDzzz\":\"1\".*\"appAttName\":\"户口簿\".*\"hasDzzz\":\"0\".*"));
        h5(card, "oneCardComponents", "appClick", "one_card_id", "{\"appAttName\":\"居民身份证\",\"appAttId\":\"att01\",\"id\":\"ma01\",\"zzKey\":\"111\",\"isMe\":\"1\"}");
        Activity certs = open(next(card, CertificatesActivity.class));
        ListView list = certs.findViewById(R.id.lv_zjls);
        // Exactly one certificate matches this material for the user.
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        // 本地文件上传证照照片（M2004）：页面收到所存文件的 id
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The one_card_file click opens a picker directly, without the popup menu. The uploaded
        // file's id reaches the page through getObjectId with a non-empty contentName.
        h5(card, "oneCardComponents", "appClick", "one_card_file", "{\"appAttName\":\"户口簿\",\"id\":\"ma02\"}");
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png()));
        TestBackend.await(() -> String.valueOf(shadowOf(web(card)).getLastEvaluatedJavascript()).startsWith("getObjectId("));
        assertTrue(shadowOf(web(card)).getLastEvaluatedJavascript().matches("getObjectId\\(\\[.*\"contentName\":\"[^\"]+\".*"));
        String[][] asks = {{"one_card_dict", "", "丧偶"}, {"one_card_address", ID, "北京路"}, {"one_card_area", "a340202", "镜湖区"},
                {"one_card_marriage", "张三", ID, "已婚"}, {"one_card_registry", ID, "户主"}, {"one_card_company", ID, "市城建集团"},
                {"one_card_certificationsite", "340202", "镜湖区老龄办"}, {"one_card_childArea", "340202", "镜湖街道"}};
        // Rows differ in length: the last element is the expected text and the rest are sent as
        // arguments. copyOf drops the last, so the marriage row sends two arguments and the dict
        // row sends one empty string.
        for (String[] q : asks) assertTrue(q[0], ask(card, "data", java.util.Arrays.copyOf(q, q.length - 1)).contains(q[q.length - 1]));
        assertTrue(ask(card, "appClick", "one_card_submitApply", "{\"name\":\"张三\"}").startsWith("cb('1','"));
        assertTrue(call("M0572", "pageNo", "1", "pageSize", "10").getResultData().contains("一卡通申请"));
    }

    /** 页面经组件发一个动作，等回调脚本换新后返回它。 */
    static String ask(Activity a, String action, String... args) throws Exception {
        // Snapshots the last script so the wait below can spot the reply. A reply equal to the
        // previous script would not count as new.
        String before = shadowOf(web(a)).getLastEvaluatedJavascript();
        h5(a, "oneCardComponents", action, args);
        TestBackend.await(() -> !java.util.Objects.equals(before, shadowOf(web(a)).getLastEvaluatedJavascript()));
        return shadowOf(web(a)).getLastEvaluatedJavascript();
    }

    // 电子证照：我的 → 电子证照能力页；证照下载后看大图
    @Test
    public void mineCertificatesAbilityAndViewCertificate() throws Exception {
        loginRealName();
        MineFragment mine = mine();
        // This Mine entry opens a common web page whose URL carries a token. The URL shows up only
        // after an asynchronous step, hence the wait.
        mine.getView().findViewById(R.id.my_dzzzg).performClick();
        Activity ability = open(next(mine.getActivity(), AbsCommonActivity.class));
        TestBackend.await(() -> url(ability) != null && url(ability).startsWith("http://news.portal.example/ability/dzzz/index.html?token="));

        // isOneself "1" with an empty zjzKey lists the user's own certificates.
        Intent i = new Intent(ability, CertificatesActivity.class).putExtra("isOneself", "1").putExtra("zjzKey", "");
        Activity certs = Robolectric.buildActivity(CertificatesActivity.class, i).setup().get();
        ListView list = certs.findViewById(R.id.lv_zjls);
        TestBackend.await(() -> list.getAdapter().getCount() > 0);
        // Clicks the view button on a fresh row from the adapter. The pager starts asynchronously,
        // and its intent carries exactly one image URL.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_viewzj).performClick();
        TestBackend.await(() -> shadowOf(certs).peekNextStartedActivity() != null);
        Intent pager = next(certs, ImagePagerActivity.class);
        assertEquals(1, pager.getStringArrayListExtra("image_urls").size());
    }

    static Uri png() throws Exception {
        // Writes a blank 20x20 ARGB PNG to a new temp file and returns its file URI. Each call
        // makes a separate file.
        File f = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** 点照片位，在弹出的菜单里选相册，选回一张图，等上传后的图显示出来。 */
    static void pickPhoto(Activity a, int button) throws Exception {
        ImageView photo = a.findViewById(button);
        // Holds the current drawable object, so the wait below can see it replaced.
        Object before = photo.getDrawable();
        photo.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.select_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(pick.getAction())) pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png()));
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Compares by reference: any new drawable object counts as the uploaded picture being
        // shown.
        TestBackend.await(() -> photo.getDrawable() != before);
    }

    /** 绿色通道：协议 → 填表（号牌种类、情况说明选第 pick 项）上传照片 → 提交，到申请结果页。 */
    static GreenApplyResultActivity greenApply(int pick) throws Exception {
        Activity home = Robolectric.buildActivity(GreenApplyHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_apply).performClick();
        Activity xieyi = open(next(home, GreenApplyXieyiActivity.class));
        // The agreement checkbox has to be ticked before nextBtn leads to the form.
        xieyi.findViewById(R.id.checkBox).performClick();
        xieyi.findViewById(R.id.nextBtn).performClick();
        GreenApplyActivity apply = open(next(xieyi, GreenApplyActivity.class));
        // The camera permission is granted and storage is reported mounted before the photo slots
        // are used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pickPhoto(apply, R.id.iv_car);
        pickPhoto(apply, R.id.iv_person);
        ((TextView) apply.findViewById(R.id.et_haopai)).setText("皖B12345");
        ((TextView) apply.findViewById(R.id.et_start)).setText("镜湖区");
        ((TextView) apply.findViewById(R.id.et_end)).setText("市第一人民医院");
        ((TextView) apply.findViewById(R.id.et_name)).setText("张三");
        ((Spinner) apply.findViewById(R.id.sp_haopai)).setSelection(pick);
        ((Spinner) apply.findViewById(R.id.sp_shenbao)).setSelection(pick);
        apply.findViewById(R.id.submit_btn).performClick();
        TestBackend.await(() -> shadowOf(apply).peekNextStartedActivity() != null);
        GreenApplyResultActivity result = open(next(apply, GreenApplyResultActivity.class));
        // The result notice must show a six-digit query number and a six-digit password, separated
        // by two spaces.
        assertTrue(((TextView) result.findViewById(R.id.tv_notice2)).getText().toString().matches("查询编号 \\d{6}  随机密码 \\d{6}"));
        return result;
    }

    /** 绿色通道申请（号牌种类、情况说明、报警电话选第二项）并补充材料（证明照片放第 2、3 位，当事人李四），返回重开的首页申请列表。 */
    static ListView greenApplyAndAddMaterial() throws Exception {
        loginRealName();
        GreenApplyResultActivity result = greenApply(1);
        result.findViewById(R.id.btn_buchong).performClick();
        Activity add = open(next(result, GreenApplyAddMaterialActivity.class));
        // The supplement screen fills its number field asynchronously, so the checks wait for it.
        TestBackend.await(() -> ((TextView) add.findViewById(R.id.tv_bianhao)).getText().length() > 0);
        assertTrue(((TextView) add.findViewById(R.id.tv_shijian)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Index 1 of the situation spinner in greenApply must come back as this case label.
        assertEquals("应急抢险", ((TextView) add.findViewById(R.id.tv_qingxing)).getText().toString());
        pickPhoto(add, R.id.pic2);
        pickPhoto(add, R.id.pic3);
        ((TextView) add.findViewById(R.id.et_name)).setText("李四");
        ((TextView) add.findViewById(R.id.et_tel)).setText("13700002222");
        ((Spinner) add.findViewById(R.id.sp_baojing)).setSelection(1);
        add.findViewById(R.id.submit_btn).performClick();
        TestBackend.await(() -> shadowOf(add).peekNextStartedActivity() != null);
        next(add, GreenApplyResult2Activity.class);
        // A newly built home screen holds the refreshed list of applications.
        return greenHomeList();
    }

    static ListView greenHomeList() {
        Activity home2 = Robolectric.buildActivity(GreenApplyHomeActivity.class).setup().get();
        // PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) home2.findViewById(R.id.list_view)).getRefreshableView();
    }
}
