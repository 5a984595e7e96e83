/*
 * Drives the life-payment screens end to end under Robolectric against the test backend. Each test
 * logs in and opens a native page, either directly or through the H5 home's jump bridge. It then
 * fills fields and hands sub-page results back with receiveResult. It waits with TestBackend.await
 * for texts, toasts or JavaScript callbacks. H5 replies are read back as the last JavaScript
 * evaluated on a page's web view. PayTask holds a static stubbed answer that payWaterBillPaid
 * sets, so tearDown clears it after every test.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.call;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.find;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.h5;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.loginRealName;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.mine;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.web;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.next;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.alipay.sdk.app.PayTask;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.YouhuiquanInfo;
import com.pelrinex.citytoken.ui.activity.ChangeLifeFamilyActivity;
import com.pelrinex.citytoken.ui.activity.ChooseLifejsCompanyActivity;
import com.pelrinex.citytoken.ui.activity.ChooseOrModifyLifeFamilyActivity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.MyPaymentActivity;
import com.pelrinex.citytoken.ui.activity.MyYouhuiquanListActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.ModifyLifeFamilyActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.AddLifeFamilyActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.LifeBillReportActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.AddLifeAccountActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.LifePaymentActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.LifePaymentBillVer2Activity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 生活缴费：缴费账单、缴费家庭与户号、缴费记录、优惠券；钱包页的银联控件安装提示 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends BackendTestBase {
    /**
     * Clears the static PayTask answer so a test that set the paid answer cannot pass it on to the
     * next test.
     */
    @After
    public void tearDown() {
        PayTask.setAnswer(null);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * page has no view with that id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 首页（H5）的应用项以 jumpPage 打开原生页面 */
    static Activity fromHome(Class<? extends Activity> page) throws Exception {
        // The home is fully set up so its web bridge exists before the jump request is sent; the
        // callback name "cb" is not read afterwards.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        web(home).exec("baseComponents", "jump_request", new JSONArray().put("{\"jumpPage\":\"" + page.getName() + "\"}").toString(), "cb");
        // A one-element array lets the await lambda store the matching Intent while capturing only
        // effectively final locals.
        Intent[] found = new Intent[1];
        TestBackend.await(() -> {
            // Drains started intents in order and stops once the target is found, so later intents
            // stay queued; non-matching intents drained before it are discarded.
            for (Intent i; found[0] == null && (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (page.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // Returns the opened target page; the home activity stays alive but is not returned.
        return open(found[0]);
    }

    static String js(Activity a) {
        // Null until the page has evaluated any JavaScript, which is why callers test for null
        // before startsWith.
        return shadowOf(web(a)).getLastEvaluatedJavascript();
    }

    /** 页面从标题栏下排起：first 紧贴标题栏，中间没有空白 */
    static void startsUnderTitle(Activity a, int first) {
        // Idles the main looper first so pending layout passes run and window locations are real.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = a.findViewById(R.id.title_bar);
        int[] top = new int[2], at = new int[2];
        bar.getLocationInWindow(top);
        a.findViewById(first).getLocationInWindow(at);
        // For example, a title bar at window y 24 with height 48 requires the first view at y 72;
        // any gap or overlap fails.
        assertEquals(top[1] + bar.getHeight(), at[1]);
    }

    static ListView list(Activity a) {
        // Returns whichever ListView find reaches first in the window, so a page with several
        // lists yields only one.
        return find(a.getWindow().getDecorView(), ListView.class);
    }

    /** 对话框或弹出层里点写着 text 的按钮 */
    static boolean clickText(View v, String text) {
        // Depth-first with an exact text match and the first hit only; the result is
        // performClick's return value, so a matching view without a click listener reports false.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static boolean clickDialog(String text) {
        // Searches only the most recently shown dialog, so a dialog opened by the click becomes
        // the target of the next call.
        return clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** 账单页选支付宝付款 */
    static void payByAlipay(Activity bill) {
        ((CheckBox) bill.findViewById(R.id.check_alipay)).setChecked(true);
        // Ticks the alipay box and taps pay; the outcome comes from the stubbed PayTask answer.
        bill.findViewById(R.id.paybtn).performClick();
    }

    /** 缴费首页（H5）点“新增户号”，新建家庭并查到户号账单。 */
    static Activity addAccount(Activity life, String type, String accNo) throws Exception {
        // Passes the type string unchanged to the H5 "first" click; the add-account page is then
        // taken from the intents that life started.
        h5(life, "lifeComponents", "appClick", "first", type);
        Activity add = open(next(life, AddLifeAccountActivity.class));
        ((TextView) add.findViewById(R.id.familynameet)).setText("我家");
        ((TextView) add.findViewById(R.id.familyaddresset)).setText("镜湖区银湖小区3栋201");
        ((TextView) add.findViewById(R.id.accountnum)).setText(accNo);
        // Tapping next saves the account and queries its bill; the page is returned right away,
        // before any reply, so callers must wait for the result.
        add.findViewById(R.id.nextbtn).performClick();
        return add;
    }

    static Activity addBilledAccount(Activity life, String type, String accNo) throws Exception {
        Activity add = addAccount(life, type, accNo);
        // The next button changes to the pay-now label only after the bill query succeeds, so the
        // label is the signal that the bill is ready.
        TestBackend.await(() -> text(add, R.id.nextbtn).equals("立即缴费"));
        return add;
    }

    // 水费：新增户号 → 账单 → 选优惠券 → 支付宝（替身答未付）、微信（未安装）→ 账单未付，仍停在账单页
    @Test
    public void waterBillWithCouponUnpaidOnAlipay() throws Exception {
        loginRealName();
        Activity life = fromHome(LifePaymentActivity.class);
        // 912345678 passes the number rule that wrongWaterNumberIsRejectedWithRule shows rejecting
        // 812345678.
        Activity add = addBilledAccount(life, "0", "912345678");
        assertEquals("本期账单42.80", text(add, R.id.queryresult_tv));
        // The company name arrives separately from the bill amount, hence a second wait.
        TestBackend.await(() -> text(add, R.id.company).equals("市自来水公司"));
        // 选缴费单位：单位页点选的单位显示在户号页
        add.findViewById(R.id.selectcompany).performClick();
        Intent choose = next(add, ChooseLifejsCompanyActivity.class);
        Activity companies = open(choose);
        // Row 1 is built from the adapter and clicked, so it need not be on screen; the choice
        // comes back through the company page's result intent.
        list(companies).getAdapter().getView(1, null, list(companies)).performClick();
        // receiveResult delivers the company page's result to the add page as if that page had
        // finished.
        shadowOf(add).receiveResult(choose, Activity.RESULT_OK, shadowOf(companies).getResultIntent());
        assertEquals("示例公司1", text(add, R.id.company));
        add.findViewById(R.id.nextbtn).performClick();
        Activity bill = open(next(add, LifePaymentBillVer2Activity.class));
        assertEquals("912345678", text(bill, R.id.jfaccount));

        bill.findViewById(R.id.youhuijuanrl).performClick();
        Intent pick = next(bill, MyYouhuiquanListActivity.class);
        // A rate coupon built by hand is returned as the picker's result without opening the
        // picker, to check the amount calculation on its own.
        YouhuiquanInfo rate = new YouhuiquanInfo();
        rate.setVoucherType("1");
        rate.setVoucherMon("8.5");
        rate.setVoucherTopMon("10");
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("item_youhuiquan", rate));
        // 39.16 is 42.80 less 3.64, which is 8.5 percent of 42.80 rounded and below the top amount
        // of 10.
        assertEquals("39.16元", text(bill, R.id.sjjfje));
        // The same pick intent is then opened for real, so a coupon from the backend list replaces
        // the hand-built one.
        Activity coupons = open(pick);
        ListView list = list(coupons);
        // Waits for the backend list to fill before row 1 is used.
        TestBackend.await(() -> list.getAdapter().getCount() > 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.yhj_rl_kapian).performClick();
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("立减5元", text(bill, R.id.youhuijuantv));
        // 42.80 minus 5 is 37.80, so the fixed coupon replaces the rate coupon; stacking both
        // would give 34.16.
        assertEquals("37.80元", text(bill, R.id.sjjfje));

        payByAlipay(bill);
        TestBackend.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) bill.findViewById(R.id.check_weixinpay)).setChecked(true);
        bill.findViewById(R.id.paybtn).performClick();
        TestBackend.await(() -> "微信客户端未安装，请确认".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed payment opened another page, and the bill page is still open.
        assertNull(shadowOf(bill).getNextStartedActivity());
        assertFalse(bill.isFinishing());
    }

    // 缴费家庭（360x640 dp 手机）：标题栏的添加图标 → 新建家庭 → 缴费首页列出；户号换到新家庭 → 新家庭下列出该户号；
    // 各家庭页从标题栏下排起，变更家庭列出各家庭行，“新建家庭”滚得到
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void familySavedThenListedAndAccountMoved() throws Exception {
        loginRealName();
        // The page is opened directly rather than from home so the add icon in its title bar can
        // be checked.
        Activity life = Robolectric.buildActivity(LifePaymentActivity.class).setup().get();
        View plus = life.findViewById(R.id.right_function_image_1);
        assertTrue(plus.isShown());
        plus.performClick();
        Intent addFamily = next(life, AddLifeFamilyActivity.class);
        Activity fam = open(addFamily);
        // The w360dp-h640dp qualifier gives a phone-sized screen for this and the later layout
        // checks.
        startsUnderTitle(fam, R.id.jiating_et);
        ((TextView) fam.findViewById(R.id.jiating_et)).setText("父母家");
        ((TextView) fam.findViewById(R.id.jtaddress_et)).setText("弋江区花津小区8栋502");
        fam.findViewById(R.id.savebtn).performClick();
        TestBackend.await(fam::isFinishing);
        // A null data intent is enough; the life page only needs to learn that the add page
        // finished with OK.
        shadowOf(life).receiveResult(addFamily, Activity.RESULT_OK, null);
        // 保存户号时服务器不通：再点“下一步”重新保存，家庭列表里有它
        String up = com.pelrinex.citytoken.util.AppConstants.SERVER;
        // Port 1 on loopback refuses connections, so saving the account fails quickly and shows
        // the save-failed toast.
        com.pelrinex.citytoken.util.AppConstants.SERVER = "http://127.0.0.1:1";
        Activity add = addAccount(life, "1", "5300112233");
        TestBackend.await(() -> ShadowToast.showedToast("信息保存失败..."));
        // The server is restored before the retry so the second next reaches the test backend; the
        // form fields are still filled.
        com.pelrinex.citytoken.util.AppConstants.SERVER = up;
        add.findViewById(R.id.nextbtn).performClick();
        TestBackend.await(() -> text(add, R.id.nextbtn).equals("立即缴费"));

        // 页面查家庭列表的同时显示加载中：列表仍交给查询时给的回调
        web(life).exec("lifeComponents", "data", new JSONArray().put("home_family").toString(), "fam");
        h5(life, "lifeComponents", "loadWait", "start");
        TestBackend.await(() -> js(life) != null && js(life).startsWith("fam(["));
        // Strips the wrapper: for "fam([...],null)", substring(4, length - 6) leaves "[...]",
        // because ",null)" is six characters.
        JSONArray families = new JSONArray(js(life).substring(4, js(life).length() - ",null)".length()));
        // Two families exist: the one added from the title bar and the one created while adding
        // the account, in that order in the reply.
        assertEquals(2, families.length());
        JSONObject parents = families.getJSONObject(0), mine = families.getJSONObject(1);
        assertEquals("父母家", parents.getString("groupName"));
        assertEquals("我家", mine.getString("groupName"));

        // Opens the change page for account 5300112233 of type "1", currently in 我家; the trailing
        // empty string is passed as given.
        h5(life, "lifeComponents", "data", "change", "5300112233", "1", mine.getString("groupId"), "我家", "");
        Intent change = next(life, ChangeLifeFamilyActivity.class);
        Activity ch = open(change);
        ListView rows = list(ch);
        // The adapter count shows the data arrived; getChildCount below then checks that both rows
        // are laid out on the 640 dp screen.
        TestBackend.await(() -> rows.getAdapter().getCount() == 2);
        startsUnderTitle(ch, R.id.jiating_et);
        assertEquals(2, rows.getChildCount());
        View newFamily = ch.findViewById(R.id.addfamilyll);
        // Asks the parents to scroll the whole new-family row into view; a visible rect of full
        // height proves the row can be reached.
        newFamily.requestRectangleOnScreen(new Rect(0, 0, newFamily.getWidth(), newFamily.getHeight()), true);
        Rect seen = new Rect();
        assertTrue(newFamily.getGlobalVisibleRect(seen) && seen.height() == newFamily.getHeight());
        // Row 0 is the parents' family, going by the order of the list read above.
        rows.getAdapter().getView(0, null, rows).performClick();
        ch.findViewById(R.id.savebtn).performClick();
        TestBackend.await(ch::isFinishing);
        shadowOf(life).receiveResult(change, Activity.RESULT_OK, null);

        h5(life, "lifeComponents", "data", "home_account", parents.getString("groupId"), "0");
        // The moved account now appears under the parents' family, and the other family replies
        // with the empty list "cb([])".
        TestBackend.await(() -> js(life).contains("5300112233"));
        h5(life, "lifeComponents", "data", "home_account", mine.getString("groupId"), "1");
        TestBackend.await(() -> js(life).equals("cb([])"));

        // 缴费首页点家庭名 → 变更家庭：改名保存后首页按新名称列出
        h5(life, "lifeComponents", "appClick", "family", parents.getString("groupId"), "父母家", "弋江区花津小区8栋502");
        Intent modify = next(life, ModifyLifeFamilyActivity.class);
        Activity mod = open(modify);
        startsUnderTitle(mod, R.id.jiating_et);
        // The modify page lists every family name joined by the Chinese enumeration comma, in list
        // order.
        TestBackend.await(() -> text(mod, R.id.jiatingls_tv).equals("父母家、我家"));
        ((TextView) mod.findViewById(R.id.jiating_et)).setText("爸妈家");
        mod.findViewById(R.id.savebtn).performClick();
        TestBackend.await(mod::isFinishing);
        shadowOf(life).receiveResult(modify, Activity.RESULT_OK, null);
        h5(life, "lifeComponents", "data", "home_family");
        // The new name is present and the old one is gone, so saving renamed the family rather
        // than adding another.
        TestBackend.await(() -> js(life).contains("爸妈家") && !js(life).contains("父母家"));
    }

    /** 新增水费户号并以支付宝付款（答已付：本测试查已付分支） */
    static void payWaterBillPaid(Activity life) throws Exception {
        // Set before paying; tearDown clears it after the test.
        PayTask.setAnswer("resultStatus={9000};memo={};result={success=true}");
        Activity add = addBilledAccount(life, "0", "912345678");
        add.findViewById(R.id.nextbtn).performClick();
        Activity bill = open(next(add, LifePaymentBillVer2Activity.class));
        payByAlipay(bill);
        TestBackend.await(() -> "支付成功...".equals(ShadowToast.getTextOfLatestToast()));
        // On the paid answer the bill page finishes itself.
        assertTrue(bill.isFinishing());
    }

    // 缴费记录：（已付分支）付过的水费出现在“我的”→ 我的缴费业务，家庭账单统计也列出
    @Test
    public void paidBillListedInPaymentRecordsAndReport() throws Exception {
        loginRealName();
        Activity life = Robolectric.buildActivity(LifePaymentActivity.class).setup().get();
        payWaterBillPaid(life);

        h5(life, "lifeComponents", "data", "home_family");
        TestBackend.await(() -> js(life) != null && js(life).startsWith("cb(["));
        // Stripped as in the family test, but the callback is "cb", so the prefix is 3 characters;
        // family 0 is the one payWaterBillPaid created.
        String groupId = new JSONArray(js(life).substring(3, js(life).length() - ",null)".length())).getJSONObject(0).getString("groupId");
        // The "{}" argument is passed as given.
        h5(life, "lifeComponents", "appClick", "report", "{}", groupId);
        Activity report = open(next(life, LifeBillReportActivity.class));
        h5(report, "houseBillReportComponents", "data", "home_bill");
        TestBackend.await(() -> js(report) != null && js(report).contains("912345678"));

        com.pelrinex.citytoken.ui.fragment.MineFragment mine = mine();
        mine.getView().findViewById(R.id.my_jiaofeily).performClick();
        // 转屏重建后三个页签仍各一份，记录照常列出
        Activity records = Robolectric.buildActivity(MyPaymentActivity.class, next(mine.getActivity(), MyPaymentActivity.class)).setup().recreate().get();
        assertEquals(3, ((ViewGroup) records.findViewById(R.id.list_fragment)).getChildCount());
        ListView rows = list(records);
        // More than two rows are awaited because row 1 is read next.
        TestBackend.await(() -> rows.getAdapter().getCount() > 2);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("水费", ((TextView) row.findViewById(R.id.type_name_tv)).getText().toString());
        assertEquals("912345678", ((TextView) row.findViewById(R.id.remark_tv)).getText().toString());
        // The record shows the plain bill amount without a unit; no coupon was picked in
        // payWaterBillPaid.
        assertEquals("42.80", ((TextView) row.findViewById(R.id.amount_tv)).getText().toString());
    }

    // 缴费记录：服务器不通时上拉加载，加载圈照样收起
    @Test
    public void paymentRecordsPullEndsWhenServerIsDown() throws Exception {
        loginRealName();
        com.pelrinex.citytoken.ui.fragment.MineFragment mine = mine();
        // The backend is stopped before the records page opens, so both the first load and the
        // pull fail.
        server.stop();
        mine.getView().findViewById(R.id.my_jiaofeily).performClick();
        Activity records = open(next(mine.getActivity(), MyPaymentActivity.class));
        // The no-data view showing means the first load has already failed.
        TestBackend.await(() -> records.findViewById(R.id.nodata).isShown());
        PullToRefreshListView list = find(records.getWindow().getDecorView(), PullToRefreshListView.class);
        long t = SystemClock.uptimeMillis();
        // DOWN at y 400, then MOVE and UP at y 20, all at x 50 and time t: a 380 px upward drag
        // that the list reads as pulling to load more.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        assertTrue(list.isRefreshing());
        // Advances the main looper one second so delayed work posted after the failed request
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestBackend.await(() -> !list.isRefreshing());
        // 没取到的第 2 页，下次上拉再取
        assertEquals(1, (int) ReflectionHelpers.getField(records.getFragmentManager().findFragmentByTag("water"), "pageNo"));
    }

    // 我的优惠券：列出各券状态；到店券两次确认后使用，列表显示已使用
    @Test
    public void myCouponsListedAndShopCouponUsed() throws Exception {
        loginRealName();
        com.pelrinex.citytoken.ui.fragment.MineFragment mine = mine();
        mine.getView().findViewById(R.id.mine_rl_youhuijuan).performClick();
        Activity coupons = open(next(mine.getActivity(), MyYouhuiquanListActivity.class));
        ListView rows = list(coupons);
        // The backend data holds exactly six coupons; positions 3 and 4 below refer to that order.
        TestBackend.await(() -> rows.getAdapter().getCount() == 6);
        assertEquals("已过期", status(rows, 4));
        assertEquals("未使用", status(rows, 3));
        rows.getAdapter().getView(3, null, rows).findViewById(R.id.yhj_rl_kapian).performClick();
        // The first dialog offers use and the second asks for confirmation; each is matched by
        // exact button text in the latest dialog.
        assertTrue(clickDialog("使用"));
        assertTrue(clickDialog("是"));
        // The count stays six because a used coupon keeps its row and only changes status.
        TestBackend.await(() -> rows.getAdapter().getCount() == 6 && "已使用".equals(status(rows, 3)));
    }

    static String status(ListView rows, int position) {
        // Builds a fresh row from the adapter, so it reflects current data even for rows off
        // screen.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.yhj_shiyongztTv)).getText().toString();
    }

    // 户号不合规则：不提交，提示规则
    @Test
    public void wrongWaterNumberIsRejectedWithRule() throws Exception {
        loginRealName();
        Activity life = Robolectric.buildActivity(LifePaymentActivity.class).setup().get();
        Activity add = addAccount(life, "0", "812345678");
        // Read without await because the number check runs synchronously when next is tapped.
        assertEquals("水号共九位数，第一位是9~", ShadowToast.getTextOfLatestToast());
        // The rejected number is echoed in the result line.
        assertEquals("您输入的812345678户号有误", text(add, R.id.queryresult_tv));
    }

    // 钱包页选银联而银联控件未装：提示框“取消”关框并回调页面，“安装”交系统安装控件
    @Test
    public void unionPayPluginMissingOffersInstall() throws Exception {
        loginRealName();
        // Reaches the wallet H5 page through the mine page's citycard row via
        // FundsJobsTest.ability.
        Activity wallet = FundsJobsTest.ability(mine(), R.id.mine_rl_citycard, "http://wallet.portal.example/sbfw/index/yktWalletIndex");
        // params is itself a JSON string inside the request, hence the double escaping.
        String pay = "{\"valueType\":\"unifiedSDKPay\",\"callBackMethod\":\"cb\",\"params\":\"{\\\"payType\\\":\\\"3\\\",\\\"result\\\":\\\"tn1\\\"}\"}";
        h5(wallet, "baseComponents", "value_request", pay);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(ask).getTitle().toString());
        assertEquals(View.VISIBLE, ask.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(clickDialog("取消"));
        TestBackend.await(() -> !ask.isShowing());
        // Cancel closes the dialog, calls back "cb(true)" and starts no page.
        assertEquals("cb(true)", js(wallet));
        assertNull(shadowOf(wallet).getNextStartedActivity());
        // The same request shows the prompt again so the install button can be tried.
        h5(wallet, "baseComponents", "value_request", pay);
        assertTrue(clickDialog("安装"));
        // peek leaves the intent queued so getNextStartedActivity can read its action below.
        TestBackend.await(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(wallet).getNextStartedActivity().getAction());
    }

    // 收银台页（CommonHtmlActivity）付完发出的支付结束广播不带结果码：服务页照常回调页面
    @Test
    public void payEndWithoutCodeReachesServicePage() throws Exception {
        loginRealName();
        // The service page is reached from the item JSON through TravelJobsTest.item and is
        // expected to be an AbsLifePayActivity.
        Activity page = open(TravelJobsTest.item("{\"id\":\"28967af9-c47f-44fb-8468-d529de6ee437\",\"jumpMode\":\"1\"}",
                AbsLifePayActivity.class));
        // Registers payCb as the callback, using a value request of type none.
        h5(page, "baseComponents", "value_request", "{\"valueType\":\"none\",\"callBackMethod\":\"payCb\"}");
        // The broadcast carries only its action and no extras.
        page.sendBroadcast(new Intent("com.iflytek.infomanager.weixinpay"));
        // Idling lets the receiver run on the main looper before the callback is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Missing extras are reported as empty strings in both fields, not as null.
        assertEquals("payCb({\"outTradeNo\":\"\",\"payState\":\"\"})", js(page));
    }

    // 首页（H5）以 jumpPage 打开“选择家庭”：列出用户的家庭（QuickAdapter）
    @Test
    public void familiesListedOnChooseFamily() throws Exception {
        CityTokenApplication app = loginRealName();
        // Both families are created directly on the backend before the page opens, so the list can
        // only come from the server.
        call("M0326", "userId", app.getLoginUserId(), "groupName", "我家");
        call("M0326", "userId", app.getLoginUserId(), "groupName", "父母家");
        ListView rows = list(fromHome(ChooseOrModifyLifeFamilyActivity.class));
        TestBackend.await(() -> rows.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount confirms both rows were laid out, not just counted by the adapter.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Rows are expected in creation order.
            assertEquals(i == 0 ? "我家" : "父母家", ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.name)).getText().toString());
        }
    }
}
