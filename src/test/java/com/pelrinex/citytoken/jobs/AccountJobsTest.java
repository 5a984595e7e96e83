/*
 * Drives the account screens end to end against the local backend. Each test opens activities,
 * types into fields, clicks, and waits with TestBackend.started for the next screen, reading the
 * SMS codes the backend records through server.lastCode. register() is the shared first step for
 * most tests: it registers through the H5 page's JS bridge, then Register2, and returns the
 * real-name page's Intent. page() calls the web view's bridge as the H5 page would, and clickText
 * presses a labelled view inside dialogs or popups. Since the base class starts a fresh backend
 * before each test, each test registers its own account.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.TestBackend.click;
import static com.pelrinex.citytoken.TestBackend.open;
import static com.pelrinex.citytoken.TestBackend.started;
import static com.pelrinex.citytoken.TestBackend.text;
import static com.pelrinex.citytoken.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.mobileXCorebusiness.browserFramework.base.BaseWebView;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.activity.AccountSetActivity;
import com.pelrinex.citytoken.ui.activity.ChangeMobliePhoneStep1Activity;
import com.pelrinex.citytoken.ui.activity.ChangeMobliePhoneStep2Activity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.SettingActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.CheckIdCardActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.DeviceSafeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.DeviceVerifyActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.FindPwdActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.QuickLoginActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.Register2Activity;
import com.pelrinex.citytoken.ui.activity.abs.AbsRegisterActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsSmrzActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/** 账号：密码/验证码登录、新设备验证、注册、省统一认证、找回/修改密码、换绑手机、设备管理、退出与注销页 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendTestBase {
    /**
     * The number that register() signs up and that every later login in this class uses.
     */
    private static final String PHONE = "13812345678";
    private static final String PWD = "abc12345";
    /** data.json 中市民张三的社保卡号（同身份证号）与预留手机号 */
    private static final String CARD = "340202199001011234";
    /**
     * Identity-check codes are sent to this number, not PHONE, so the waits in
     * findPasswordWithIdCheck watch it.
     */
    private static final String CARD_PHONE = "13900001111";

    private CityTokenApplication app;

    @Before
    public void setUp() throws Exception {
        // The application is the instance Robolectric created for the current test, so it is
        // fetched again before each test.
        app = CityTokenApplication.getInstance();
    }

    @Test
    public void passwordLoginLandsHomeAndNewDeviceIsVerified() throws Exception {
        register();
        String uid = app.getLoginUserId();
        // Logout clears the session, so the next login has to succeed on its own.
        app.logout();
        login(PHONE, PWD);
        // started() waits for the Home intent, and opening it runs Home's setup with that intent.
        open(HomeActivity.class, started(HomeActivity.class));
        assertEquals(uid, app.getLoginUserId());
        assertEquals(PHONE, app.getPhoneNum());

        app.logout();
        // Granting device permissions first makes the same credentials go through device
        // verification before Home.
        loginOnNewDevice();
        assertEquals(uid, app.getLoginUserId());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        register();
        app.logout();
        login(PHONE, "abc99999");
        // The toast is awaited rather than checked at once because the server reply arrives on a
        // background thread.
        TestBackend.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", app.getLoginUserId());
    }

    // 服务器答的不是密文（如 Wi-Fi 认证页）：加载框关闭，提示网络异常
    @Test
    public void unreadableReplyEndsTheWait() throws Exception {
        // A plain HTTP server on an ephemeral port answers every path with an HTML page, as a
        // network that intercepts requests would.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", e -> {
            byte[] page = "<html>Wi-Fi</html>".getBytes("UTF-8");
            e.sendResponseHeaders(200, page.length);
            e.getResponseBody().write(page);
            e.close();
        });
        portal.start();
        // Overriding SERVER after the base class set it means this login never reaches the
        // backend.
        AppConstants.SERVER = "http://127.0.0.1:" + portal.getAddress().getPort() + "/";
        try {
            login(PHONE, PWD);
            TestBackend.await(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be closed once the reply cannot be read; otherwise the
            // screen would stay blocked.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // A zero delay frees the port at once, and finally ensures this happens even when an
            // assertion fails.
            portal.stop(0);
        }
    }

    @Test
    public void voiceCodeLoginThenDeviceVerification() throws Exception {
        register();
        String uid = app.getLoginUserId();
        app.logout();
        newDevice();
        click(open(LoginActivity.class, null), R.id.quick_login);
        QuickLoginActivity q = open(QuickLoginActivity.class, started(QuickLoginActivity.class));
        type(q, R.id.telphone_et, PHONE);
        click(q, R.id.call_verify);
        // The voice-code request first asks for confirmation in a dialog, and clickText presses
        // its confirm button.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The code exists only after the request has reached the backend, so it is awaited.
        TestBackend.await(() -> server.lastCode(PHONE) != null);
        type(q, R.id.register_et, server.lastCode(PHONE));
        click(q, R.id.quick_button);
        Intent verify = started(DeviceVerifyActivity.class);
        // This action tells DeviceVerifyActivity that the user came from quick login.
        assertEquals("from_quicklogin", verify.getAction());
        click(open(DeviceVerifyActivity.class, verify), R.id.verify_button);
        // Verification opens a second quick-login screen, and the test waits for a code before
        // typing it there.
        QuickLoginActivity dq = open(QuickLoginActivity.class, started(QuickLoginActivity.class));
        TestBackend.await(() -> server.lastCode(PHONE) != null);
        type(dq, R.id.register_et, server.lastCode(PHONE));
        click(dq, R.id.quick_button);
        started(AbsSmrzActivity.class); // 未实名：去实名认证
        assertEquals(uid, app.getLoginUserId());
    }

    @Test
    public void registerThroughH5AndRegister2() throws Exception {
        register();
        assertFalse(app.getLoginUserId().isEmpty());
        assertEquals(PHONE, app.getPhoneNum());
        assertEquals("李四", app.getName());
    }

    @Test
    public void provincialSignIn() throws Exception {
        register();
        String uid = app.getLoginUserId();
        app.logout();
        click(open(LoginActivity.class, null), R.id.shengUserLogin_rl);
        AbsRegisterActivity sso = open(AbsRegisterActivity.class, started(AbsRegisterActivity.class));
        // The JSON plays the provincial page's successful sign-in for the registered user, which
        // the app must store as the session.
        page(sso, "jump_request", "{\"jumpType\":\"shengLoginSuccess\",\"params\":{\"userId\":\"" + uid
                + "\",\"name\":\"李四\",\"phoneNum\":\"" + PHONE + "\",\"isbelieve\":\"0\"}}");
        started(HomeActivity.class);
        assertEquals(uid, app.getLoginUserId());
        assertEquals("李四", app.getName());
    }

    @Test
    public void findPasswordWithIdCheck() throws Exception {
        AbsSmrzActivity rz = open(AbsSmrzActivity.class, register());
        // A0202 sends a code to the phone on file for CARD, and A0203 submits it. The wait after
        // A0203 ends once the backend no longer holds a code for that number, which the test takes
        // as the check having completed.
        page(rz, "interface_request", "{\"method\":\"A0202\",\"cardNo\":\"" + CARD + "\"}");
        TestBackend.await(() -> server.lastCode(CARD_PHONE) != null);
        page(rz, "interface_request", "{\"method\":\"A0203\",\"cardNo\":\"" + CARD + "\",\"verifyCode\":\"" + server.lastCode(CARD_PHONE) + "\"}");
        TestBackend.await(() -> server.lastCode(CARD_PHONE) == null);
        app.logout();

        click(open(LoginActivity.class, null), R.id.find_pwd);
        QuickLoginActivity q = open(QuickLoginActivity.class, started(QuickLoginActivity.class));
        type(q, R.id.telphone_et, PHONE);
        click(q, R.id.send_verify);
        TestBackend.await(() -> server.lastCode(PHONE) != null);
        type(q, R.id.register_et, server.lastCode(PHONE));
        click(q, R.id.quick_button);
        CheckIdCardActivity c = open(CheckIdCardActivity.class, started(CheckIdCardActivity.class));
        type(c, R.id.name_et, "李四");
        type(c, R.id.idcard_et, CARD);
        click(c, R.id.find_button);
        // The first attempt pairs the card with a non-matching name, so the server's mismatch
        // message must appear.
        TestBackend.await(() -> "姓名与身份证号不匹配".equals(ShadowToast.getTextOfLatestToast()));
        type(c, R.id.name_et, "张三");
        click(c, R.id.find_button);
        setNewPassword(open(FindPwdActivity.class, started(FindPwdActivity.class)));
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        register();
        AccountSetActivity acc = accountSet();
        click(acc, R.id.account_settings_icon_password);
        QuickLoginActivity q = open(QuickLoginActivity.class, started(QuickLoginActivity.class));
        // The phone field arrives prefilled with the logged-in number.
        assertEquals(PHONE, text(q, R.id.telphone_et));
        click(q, R.id.send_verify);
        TestBackend.await(() -> server.lastCode(PHONE) != null);
        type(q, R.id.register_et, server.lastCode(PHONE));
        click(q, R.id.quick_button);
        Intent f = started(FindPwdActivity.class);
        // This action marks FindPwdActivity as changing, not recovering, the password.
        assertEquals("modifypass", f.getAction());
        setNewPassword(open(FindPwdActivity.class, f));
    }

    @Test
    public void changeBoundPhoneThenLoginWithNewNumber() throws Exception {
        String newPhone = "13712345678";
        register();
        click(accountSet(), R.id.account_settings_icon_phone);
        ChangeMobliePhoneStep1Activity s1 = open(ChangeMobliePhoneStep1Activity.class, started(ChangeMobliePhoneStep1Activity.class));
        click(s1, R.id.savebtn);
        // Step 1 asks for the login password in an alert dialog before step 2 can open.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_dialog_confirmphoneguardpswd)).setText(PWD);
        d.findViewById(R.id.btn_dialog_resolve_confirmphoneguardpswd).performClick();
        ChangeMobliePhoneStep2Activity s2 = open(ChangeMobliePhoneStep2Activity.class, started(ChangeMobliePhoneStep2Activity.class));
        type(s2, R.id.telphone_et, newPhone);
        // The dialog that is current before the click is kept so the wait can tell the new
        // confirmation dialog apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        click(s2, R.id.send_verify);
        // clickText runs inside the condition, so the wait keeps retrying until the new dialog is
        // showing and its confirm button took the click.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        TestBackend.await(() -> server.lastCode(newPhone) != null);
        type(s2, R.id.register_et, server.lastCode(newPhone));
        click(s2, R.id.quick_button);
        // After rebinding the app returns to login, where the new number must sign in with the
        // same password.
        started(LoginActivity.class);
        login(newPhone, PWD);
        started(HomeActivity.class);
    }

    @Test
    public void removeTrustedDevice() throws Exception {
        register();
        app.logout();
        loginOnNewDevice();
        click(accountSet(), R.id.account_settings_icon_devicesafe);
        Intent i = started(DeviceSafeActivity.class);
        ListView list = open(DeviceSafeActivity.class, i).findViewById(R.id.device_lv);
        // This waits for the device list loaded from the server to hold exactly one entry; that
        // entry is then removed through its confirm dialog.
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> list.getAdapter().getCount() == 0);
        // Reopening with the same Intent loads the list from the server again, so the empty-list
        // text shows that the removal was stored.
        DeviceSafeActivity again = open(DeviceSafeActivity.class, i);
        TestBackend.await(() -> "暂无其他设备".equals(text(again, R.id.other_tv)));
    }

    @Test
    public void cancelAccountPageAndLogout() throws Exception {
        register();
        // The settings screen is kept so its exit row can be clicked after the cancel-account page
        // has been checked.
        SettingActivity set = open(SettingActivity.class, null);
        click(set, R.id.user_settings_accountset);
        click(open(AccountSetActivity.class, started(AccountSetActivity.class)), R.id.logout_rlay);
        CommonHtmlActivity html = open(CommonHtmlActivity.class, started(CommonHtmlActivity.class));
        assertEquals("注销账号", text(html, R.id.title_tv));

        click(set, R.id.seting_exit_layout);
        // The logout confirmation is a popup window rather than a dialog, so its content view is
        // searched instead.
        assertTrue(clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "确认"));
        started(LoginActivity.class);
        assertEquals("", app.getLoginUserId());
    }

    /** 登录页 → 注册 H5（页面发验证码、带资料跳转）→ Register2 填验证码注册；返回随后打开的实名认证页 */
    static Intent register() throws Exception {
        // The right-hand title action on the login screen opens the registration H5 page.
        click(open(LoginActivity.class, null), R.id.right_function_text_1);
        AbsRegisterActivity h5 = open(AbsRegisterActivity.class, started(AbsRegisterActivity.class));
        // Calls the bridge as the H5 page would to request a registration SMS for PHONE.
        page(h5, "interface_request", "{\"method\":\"A0101\",\"phoneNum\":\"" + PHONE + "\",\"msgTeplType\":\"1\"}");
        TestBackend.await(() -> server.lastCode(PHONE) != null);
        // The jump carries the form the H5 page collected, including the password later logins
        // use.
        page(h5, "jump_request", "{\"jumpType\":\"toRegister\",\"params\":{\"phoneNum\":\"" + PHONE + "\",\"password\":\"" + PWD
                + "\",\"name\":\"李四\",\"nation\":\"汉\"}}");
        Register2Activity r2 = open(Register2Activity.class, started(Register2Activity.class));
        // On Register2 the code goes into the field with this id.
        type(r2, R.id.telphone_et, server.lastCode(PHONE));
        click(r2, R.id.register_button);
        return started(AbsSmrzActivity.class);
    }

    /** 换一台设备（读得到设备标识）用密码登录，经设备验证短信进入首页 */
    private void loginOnNewDevice() throws Exception {
        newDevice();
        login(PHONE, PWD);
        Intent verify = started(DeviceVerifyActivity.class);
        click(open(DeviceVerifyActivity.class, verify), R.id.verify_button);
        QuickLoginActivity q = open(QuickLoginActivity.class, started(QuickLoginActivity.class));
        TestBackend.await(() -> server.lastCode(PHONE) != null);
        type(q, R.id.register_et, server.lastCode(PHONE));
        click(q, R.id.quick_button);
        started(HomeActivity.class);
    }

    private void newDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void setNewPassword(FindPwdActivity f) throws Exception {
        type(f, R.id.password_et, "new12345");
        type(f, R.id.again_et, "new12345");
        click(f, R.id.find_button);
        // Saving returns to the login screen, where only the new password is then used.
        started(LoginActivity.class);
        login(PHONE, "new12345");
        started(HomeActivity.class);
    }

    private AccountSetActivity accountSet() throws Exception {
        click(open(SettingActivity.class, null), R.id.user_settings_accountset);
        return open(AccountSetActivity.class, started(AccountSetActivity.class));
    }

    private LoginActivity login(String phone, String pwd) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.login_et, phone);
        type(a, R.id.login_pwd_et, pwd);
        click(a, R.id.login_button);
        return a;
    }

    /** H5 页通过 JS 桥 baseComponents 发出的调用 */
    static void page(Activity a, String action, String json) {
        // The web view is the first child of the abs_webview container.
        BaseWebView web = (BaseWebView) ((ViewGroup) a.findViewById(R.id.abs_webview)).getChildAt(0);
        // The JSON is wrapped in a one-element array as the bridge's argument list, with
        // "callback" as the name passed for the reply.
        web.exec("baseComponents", action, new JSONArray().put(json).toString(), "callback");
    }






    /**
     * Depth-first search for a TextView whose text equals text exactly and that has a click
     * listener. It returns true only when performClick did, so callers can assert on it or retry
     * inside await. Requiring a listener skips plain labels that show the same words.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (clickText(((ViewGroup) v).getChildAt(k), text)) return true;
            }
        }
        return false;
    }
}
