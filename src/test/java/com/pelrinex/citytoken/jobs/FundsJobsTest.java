/*
 * Runs the funds screens (balances, medical payment, credit score, wallet and pay code, electronic
 * social card) under Robolectric against the test backend. Every test first logs in as a real-name
 * user through the shared WorkHallJobsTest helpers. It then drives a screen by clicks or by
 * JS-bridge messages sent with h5. Because replies arrive asynchronously, each test waits with
 * TestBackend.await before asserting on views, started intents, toasts or web-view state. ability
 * is the common way into a page opened from "mine", and walletPayCode builds on it to reach the
 * pay-code screen.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.ID;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.PHONE;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.h5;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.loginRealName;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.mine;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.next;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.open;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.ui.activity.YibaoJiaofei.JiaofeiConfirmActivity;
import com.pelrinex.citytoken.ui.activity.YibaoJiaofei.JiaofeiHomeActivity;
import com.pelrinex.citytoken.ui.activity.YibaoJiaofei.JiaofeiPayActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCityCardActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCityCardQRCodeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCreditScoreActivity;
import com.pelrinex.citytoken.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hc.mhis.paic.com.essclibrary.EsscSDK;

/** 医保、社保、公积金，医保缴费，信用分，钱包与市民卡，电子社保卡 */
@RunWith(RobolectricTestRunner.class)
public class FundsJobsTest extends BackendTestBase {
    /** 实名登录后，“我的”里打开钱包能力页，页面跳到付款码页，返回付款码页。 */
    static Activity walletPayCode() throws Exception {
        loginRealName();
        // The wallet index must finish loading with its token before the jump message below is
        // sent to it.
        Activity wallet = ability(mine(), R.id.mine_rl_citycard, "http://wallet.portal.example/sbfw/index/yktWalletIndex");
        // The params field is itself a JSON string inside the outer JSON, which is why its quotes
        // are escaped twice.
        h5(wallet, "baseComponents", "jump_request", "{\"jumpType\":\"jumpCityCardPay\",\"params\":\"{\\\"webUrl\\\":\\\"http://wallet.portal.example/sbfw/qrcode\\\"}\"}");
        // next takes the intent the wallet page started and checks it targets the QR-code
        // activity, and open builds that activity so its page loads.
        return open(next(wallet, AbsCityCardQRCodeActivity.class));
    }

    /** “我的”里点一项能力，打开能力页并等它载入服务端给的地址。 */
    static Activity ability(MineFragment mine, int item, String page) throws Exception {
        // The click only queues an activity start, so next is what picks up the resulting intent.
        mine.getView().findViewById(item).performClick();
        Activity a = open(next(mine.getActivity(), AbsCommonActivity.class));
        // The URL is polled because the page address comes from the server. Requiring the
        // "?token=" suffix makes the test fail if the page loaded without a session token.
        TestBackend.await(() -> url(a) != null && url(a).startsWith(page + "?token="));
        return a;
    }

    // 我的：公积金与医保余额，点医疗保险进入能力页
    @Test
    public void mineShowsBalancesAndOpensInsurancePage() throws Exception {
        loginRealName();
        MineFragment mine = mine();
        TextView fund = mine.getView().findViewById(R.id.gjj_tv);
        TextView medical = mine.getView().findViewById(R.id.medical_tv);
        // Balances are awaited only after eye_im is clicked, and the fund text is polled because
        // it fills in asynchronously.
        mine.getView().findViewById(R.id.eye_im).performClick();
        TestBackend.await(() -> "23456.78".equals(fund.getText().toString()));
        // Medical is read once, right after the fund wait, so the test expects both values to be
        // in place together.
        assertEquals("1890.20", medical.getText().toString());
        ability(mine, R.id.medical_insurance_layout, "http://news.portal.example/ability/medical/index.html");
        // Both ability pages are opened in turn from the same MineFragment instance.
        ability(mine, R.id.housing_fund_layout, "http://news.portal.example/ability/fund/index.html");
    }

    // 医保缴费：查询待缴年度 → 确认下单 → 支付宝（替身答未付）→ 提示支付失败，不进结果页
    @Test
    public void medicalPaymentUnpaidOnAlipayStandIn() throws Exception {
        loginRealName();
        Activity home = Robolectric.buildActivity(JiaofeiHomeActivity.class).setup().get();
        // The ID and phone fields are expected to be prefilled from the logged-in user, not typed
        // by the test.
        assertEquals(ID, ((TextView) home.findViewById(R.id.et_sfz)).getText().toString());
        assertEquals(PHONE, ((TextView) home.findViewById(R.id.et_tel)).getText().toString());
        home.findViewById(R.id.submit_button).performClick();
        // peek leaves the intent queued, so the next call can still consume and check it.
        TestBackend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity confirm = open(next(home, JiaofeiConfirmActivity.class));
        assertEquals("张三", ((TextView) confirm.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(confirm.findViewById(R.id.article_tv).isShown()); // one year, one amount: no notice
        confirm.findViewById(R.id.submit_button).performClick();
        TestBackend.await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Activity pay = open(next(confirm, JiaofeiPayActivity.class));
        // The checkbox is clicked before paybtn, following the order a user would take on this
        // screen.
        pay.findViewById(R.id.checkBox).performClick();
        pay.findViewById(R.id.paybtn).performClick();
        TestBackend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // No queued intent after the failure toast means no result screen was opened.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void medicalPaymentForUninsuredShowsServerMessage() throws Exception {
        loginRealName();
        Activity home = Robolectric.buildActivity(JiaofeiHomeActivity.class).setup().get();
        ((TextView) home.findViewById(R.id.et_sfz)).setText("340202199202021111");
        home.findViewById(R.id.submit_button).performClick();
        TestBackend.await(() -> "未查询到参保信息".equals(ShadowToast.getTextOfLatestToast()));
        // The server's message is shown as a toast, and no confirm screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // 信用评分：我的 → 信用评分能力页，页面要看分数 → M0670 → 信用分页
    @Test
    public void creditPageOpensCreditScore() throws Exception {
        loginRealName();
        Activity credit = ability(mine(), R.id.mine_rl_dizhiku, "http://news.portal.example/ability/credit/index.html");
        h5(credit, "baseComponents", "jump_request", "{\"jumpType\":\"pushCreditView\"}");
        TestBackend.await(() -> shadowOf(credit).peekNextStartedActivity() != null);
        Intent i = next(credit, AbsCreditScoreActivity.class);
        // A missing webUrl extra would throw on length() and fail the test, so this checks the
        // extra exists and is non-empty.
        assertTrue(i.getStringExtra("webUrl").length() > 0);
        open(i);
    }

    // 钱包：我的钱包能力页 → 付款码页（禁止截屏）→ 市民卡页；充值经支付宝替身答未付，申领弹出材料选择
    @Test
    public void walletPayCodeAndCityCard() throws Exception {
        Activity qr = walletPayCode();
        assertEquals("http://wallet.portal.example/sbfw/qrcode", url(qr));
        // FLAG_SECURE is tested as a bit in the window flags, which keeps screenshots of the pay
        // code blocked.
        assertTrue((qr.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // right_function_text_1 is the header button, expected to read 钱包 and to lead to the city
        // card page.
        TextView wallet2 = qr.findViewById(R.id.right_function_text_1);
        assertEquals("钱包", wallet2.getText().toString());
        wallet2.performClick();
        Activity card = open(next(qr, AbsCityCardActivity.class));
        assertEquals("http://www.portal.example/csl-activity/index", url(card));
        // The order string is Base64-encoded and passed as alipayStr, alongside the matching
        // appOrderNum A1.
        String alipay = java.util.Base64.getEncoder().encodeToString("out_trade_no=A1&total_amount=50".getBytes());
        h5(card, "baseComponents", "value_request", "{\"valueType\":\"cityCardRecharge\",\"params\":\"{\\\"alipayStr\\\":\\\"" + alipay + "\\\",\\\"appOrderNum\\\":\\\"A1\\\"}\"}");
        // The bridge answers the page through the callback name cb, and the recharge result
        // appears as the last JavaScript evaluated on the card's web view.
        TestBackend.await(() -> "cb(true)".equals(shadowOf(WorkHallJobsTest.web(card)).getLastEvaluatedJavascript()));
        // The unchanged URL shows that the recharge reply does not navigate the card page away.
        assertEquals("http://www.portal.example/csl-activity/index", url(card));
        // The camera permission is granted beforehand, so the upload request runs with the
        // permission already held.
        shadowOf(card.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        h5(card, "baseComponents", "value_request", "{\"valueType\":\"uploadPicPanel\",\"popData\":\"{\\\"servicename\\\":\\\"市民卡申领\\\",\\\"type\\\":\\\"1\\\"}\"}");
        android.widget.PopupWindow pick = shadowOf(card.getApplication()).getLatestPopupWindow();
        // The popup must be both showing and built on the card activity's context, not the
        // application's.
        assertTrue(pick.isShowing() && pick.getContentView().getContext() == card);
    }

    // 电子社保卡：页面 pushEESBCard 启动 ESSC（替身），带上签名
    @Test
    public void electronicSocialCardStartsEssc() throws Exception {
        loginRealName();
        Activity social = ability(mine(), R.id.xinyong, "http://news.portal.example/ability/social/index.html");
        // %3D is a percent-encoded '=', so the sign is expected to arrive decoded as "sign=abc".
        h5(social, "baseComponents", "jump_request", "{\"jumpType\":\"pushEESBCard\",\"params\":\"{\\\"sign\\\":\\\"sign%3Dabc\\\"}\"}");
        // EsscSDK keeps the last URL it was asked to open, which is what lets the test check the
        // appended sign query.
        assertTrue(EsscSDK.getInstance().getLastUrl().endsWith("?sign=abc"));
    }
}
