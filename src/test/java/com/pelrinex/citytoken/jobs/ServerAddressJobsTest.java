/*
 * Drives app screens whose server addresses are fixed in code (payment, social-card saving, city
 * Wi-Fi sign-in) against the test backend, and checks that remote identity checks reject a voice
 * or face other than the registered one. Each test opens screens through helpers shared with the
 * other job tests, sends a request from the page's H5 bridge, and then waits with
 * TestBackend.await for the result. The result is a JavaScript callback in the web view, a value
 * stored on the fake server, or the text the recognition screen returns.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.jobs.FundsJobsTest.ability;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.ID;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.h5;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.loginRealName;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.mine;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.next;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.open;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.activity.ScanResultActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingRecognizeHomeActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCityCardActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsLifePayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import hc.mhis.paic.com.essclibrary.EsscSDK;

/** 代码写死地址的服务器（支付、社保卡保存、城市 Wi-Fi 认证）经服务器设置到达替身；生物特征核验比对注册的声音与面孔 */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressJobsTest extends BackendTestBase {
    @After
    public void tearDown() {
        // The ESSC stub keeps its canned answer in static state, so it is cleared after each test;
        // otherwise a later test would still see "001".
        EsscSDK.setResult(null);
    }

    // 市民卡 SDK 充值：支付服务器按订单答支付宝下单串，支付宝替身答未付，页面回调 cb(true)
    @Test
    public void cityCardSdkRechargeAnswersUnpaid() throws Exception {
        Activity qr = FundsJobsTest.walletPayCode();
        qr.findViewById(R.id.right_function_text_1).performClick();
        Activity card = open(next(qr, AbsCityCardActivity.class));
        // The bridge payload nests a JSON string inside JSON, so the inner quotes are escaped
        // twice; appOrderNo A2 becomes the order number checked below.
        h5(card, "baseComponents", "value_request", "{\"valueType\":\"cityCardRechargeSDK\",\"params\":\"{\\\"payType\\\":\\\"1\\\",\\\"appOrderNo\\\":\\\"A2\\\",\\\"money\\\":\\\"50\\\"}\"}");
        TestBackend.await(() -> "cb(true)".equals(shadowOf(web(card)).getLastEvaluatedJavascript()));
        // The order string handed to the payment stub must begin with the app order number as
        // out_trade_no.
        assertTrue(PayTask.getLastOrder().startsWith("out_trade_no=A2&"));
        // 支付服务器不通：页面照样得到回调
        server.stop();
        // Passing callBackMethod renames the callback, so the expected call is failCb(true) and
        // not a repeat of cb(true).
        h5(card, "baseComponents", "value_request", "{\"valueType\":\"cityCardRechargeSDK\",\"callBackMethod\":\"failCb\",\"params\":\"{\\\"payType\\\":\\\"1\\\",\\\"appOrderNo\\\":\\\"A3\\\"}\"}");
        TestBackend.await(() -> "failCb(true)".equals(shadowOf(web(card)).getLastEvaluatedJavascript()));
    }

    // 电子社保卡：ESSC 答 001 后，社保卡信息存到该用户名下
    @Test
    public void electronicSocialCardIsSaved() throws Exception {
        loginRealName();
        EsscSDK.setResult("{\"actionType\":\"001\"}");
        Activity social = ability(mine(), R.id.xinyong, "http://news.portal.example/ability/social/index.html");
        // The sign parameter is sent still URL-encoded, as the page would send it.
        h5(social, "baseComponents", "jump_request", "{\"jumpType\":\"pushEESBCard\",\"params\":\"{\\\"sign\\\":\\\"sign%3Dabc\\\"}\"}");
        String user = CityTokenApplication.getInstance().getLoginUserId();
        // The save goes to the server in the background, so the test polls until a socialCard
        // value appears for this user.
        TestBackend.await(() -> server.userValue(user, "socialCard") != null);
        assertEquals(ID, ((Map<?, ?>) server.userValue(user, "socialCard")).get("idCard"));
    }

    // 城市 Wi-Fi 页连接：门户认证本设备，页面回调 cb(1)
    @Test
    public void linkWifiIsAuthorised() throws Exception {
        loginRealName();
        Intent i = TravelJobsTest.item("{\"id\":\"28967af9-c47f-44fb-8468-d529de6ee437\",\"jumpMode\":\"1\"}", AbsLifePayActivity.class);
        Activity page = open(i);
        h5(page, "baseComponents", "value_request", "{\"valueType\":\"linkWifi\"}");
        TestBackend.await(() -> "cb(1)".equals(shadowOf(web(page)).getLastEvaluatedJavascript()));
    }

    // 远程核验：注册声纹与面孔后，换一个人的声音或面孔都不通过
    @Test
    public void anotherVoiceOrFaceIsRefused() throws Exception {
        SecurityJobsTest person = new SecurityJobsTest();
        // This helper is not run by JUnit here, so its setUp and tearDown are called by hand.
        person.setUp();
        try {
            person.certifiedUser();
            person.registerBiometrics();
            person.voice = 40;
            assertEquals("很抱歉,验证没有通过", recognizeByScan(person));
            person.voice = 64;
            person.face = SecurityJobsTest.face(200);
            assertEquals("很抱歉,验证没有通过", recognizeByScan(person));
        } finally {
            // Runs even when an assertion fails, so the helper's state does not leak into later
            // tests.
            person.tearDown();
        }
    }

    private static String recognizeByScan(SecurityJobsTest person) throws Exception {
        // Scanning the code makes ScanResultActivity start the recognition screen, and recognize
        // then drives the screen that was started.
        TestBackend.open(ScanResultActivity.class, new Intent().putExtra("result", SecurityJobsTest.SCAN));
        return person.recognize(TestBackend.started(LivingRecognizeHomeActivity.class));
    }
}
