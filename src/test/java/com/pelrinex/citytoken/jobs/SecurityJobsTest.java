/*
 * Exercises account security through the real activities: gesture lock setup, change, verify and
 * reset; fingerprint switch and lock; high-security mode; real-name certification with notice
 * subscriptions; profile and avatar edits; and face plus voiceprint registration with remote
 * verification. Lock screens are triggered by pausing a page, moving app.launchTime back by the
 * given time and resuming it. Device input is faked through the FingerprintIdentify static answer,
 * CameraView.setPicture, a ShadowAudioRecord source that plays a generated square wave, and touch
 * events replayed on the gesture view. The certification SMS code is read back from the test
 * backend.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.TestBackend.click;
import static com.pelrinex.citytoken.TestBackend.open;
import static com.pelrinex.citytoken.TestBackend.started;
import static com.pelrinex.citytoken.TestBackend.text;
import static com.pelrinex.citytoken.TestBackend.type;
import static com.pelrinex.citytoken.jobs.AccountJobsTest.clickText;
import static com.pelrinex.citytoken.jobs.AccountJobsTest.page;
import static com.pelrinex.citytoken.jobs.AccountJobsTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.activity.AccountSetActivity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.ModifyMyInfoActivity;
import com.pelrinex.citytoken.ui.activity.ScanResultActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingCollectionHomeActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingCollectionRegistFaceActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingCollectionResultActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingRecognizeHomeActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingRecognizeResultActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.VoiceCollectionActivity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.VoiceRecognizeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.BandPushActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyInfoActivity;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.GestureEditActivity;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.GestureModifyActivity;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.GestureVerifyActivity;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.ShoushipassSetActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsSmrzActivity;
import com.pelrinex.citytoken.ui.activity.fingerprint.FingerprintVerifyActivity;
import com.pelrinex.citytoken.ui.activity.fingerprint.FirstFingerprintVerifyActivity;
import com.pelrinex.citytoken.ui.widget.FamilyTypeItemView;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** 手势密码、指纹、高安全模式、实名认证、个人资料与头像、生物特征采集与远程核验 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest extends BackendTestBase {
    /**
     * Login credentials used by certifiedUser after logout; they must match the account register()
     * creates.
     */
    private static final String PHONE = "13812345678";
    private static final String PWD = "abc12345";
    /** data.json 中市民张三的社保卡号与预留手机号 */
    private static final String CARD = "340202199001011234";
    /**
     * The certification code is looked up in the backend under this phone.
     */
    private static final String CARD_PHONE = "13900001111";
    /** 第三方远程核验的二维码内容 */
    static final String SCAN = "bizType=advanAuthWH;{\"bizId\":\"b1\",\"userId\":\"wh01\"}";

    /**
     * The application singleton, fetched again before each test.
     */
    private CityTokenApplication app;
    /** 说话的人：声音（方波周期，字节）与面孔（JPEG）；换一个值即换一个人 */
    int voice = 64;
    /**
     * Generated in setUp at grey 120; registration and recognition use the same bytes, so the same
     * face is presented both times.
     */
    byte[] face;

    @Before
    public void setUp() throws Exception {
        app = CityTokenApplication.getInstance();
        face = face(120);
    }

    @After
    public void tearDown() {
        // Resets the static fingerprint answer so the next test starts without one.
        FingerprintIdentify.setAnswer(null);
    }

    @Test
    public void setModifyAndVerifyGesture() throws Exception {
        register();
        click(open(AccountSetActivity.class, null), R.id.account_settings_icon_shoushipassword);
        ShoushipassSetActivity set = open(ShoushipassSetActivity.class, started(ShoushipassSetActivity.class));
        set.findViewById(R.id.shoushi_settings_controlSwitch).performClick();
        // Turning the switch on first asks for confirmation in a dialog.
        assertTrue(clickText(dialog(), "确定"));
        Intent e = started(GestureEditActivity.class);
        // The action "openpass" marks the edit page as opened from the switch.
        assertEquals("openpass", e.getAction());
        GestureEditActivity edit = open(GestureEditActivity.class, e);
        // This first draw is discarded by the reset, so only 1-2-3-5, drawn twice, is saved.
        draw(edit, 4, 5, 6, 9);
        click(edit, R.id.text_reset);
        draw(edit, 1, 2, 3, 5);
        draw(edit, 1, 2, 3, 5);
        // Gesture state "1" means the pattern is stored on the app.
        TestBackend.await(() -> "1".equals(app.getGestureState()));

        // Clears earlier toasts so the await below sees only a toast from the modify flow.
        ShadowToast.reset();
        click(open(ShoushipassSetActivity.class, null), R.id.shoushi_settings_modify);
        GestureModifyActivity modify = open(GestureModifyActivity.class, started(GestureModifyActivity.class));
        // Modify first asks for the current pattern, then opens an edit page where the new one is
        // drawn twice.
        draw(modify, 1, 2, 3, 5);
        GestureEditActivity edit2 = open(GestureEditActivity.class, started(GestureEditActivity.class));
        draw(edit2, 7, 8, 9, 6);
        draw(edit2, 7, 8, 9, 6);
        TestBackend.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // Two minutes in the background trigger the gesture check on resume.
        GestureVerifyActivity verify = open(GestureVerifyActivity.class, lockAfterBackground(120000));
        draw(verify, 1, 2, 3, 5);
        // The old pattern now counts as wrong.
        assertEquals("密码错误，你还有4次解锁机会", text(verify, R.id.text_tip));
        // Runs 200 ms of main-looper time so work posted after a wrong draw finishes before the
        // next draw.
        idle(200);
        draw(verify, 7, 8, 9, 6);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void fiveWrongGesturesEndTheSession() throws Exception {
        register();
        setGesture();
        GestureVerifyActivity verify = open(GestureVerifyActivity.class, lockAfterBackground(120000));
        for (int i = 0; i < 5; i++) {
            draw(verify, 4, 5, 6, 9);
            idle(200);
        }
        // Five wrong draws use up every chance.
        assertEquals("密码错误，你还有0次解锁机会", text(verify, R.id.text_tip));
        // The session ends by clearing the login user id, before the dialog is confirmed.
        TestBackend.await(() -> app.getLoginUserId().isEmpty());
        assertTrue(clickText(dialog(), "确定"));
        started(LoginActivity.class);
    }

    @Test
    public void forgottenGestureNeedsTheLoginPassword() throws Exception {
        register();
        setGesture();
        click(open(ShoushipassSetActivity.class, null), R.id.shoushi_settings_modify);
        GestureModifyActivity modify = open(GestureModifyActivity.class, started(GestureModifyActivity.class));
        // The wrong password comes first, then the right one, on the same modify page; each round
        // reopens the forget dialog.
        for (String pwd : new String[]{"wrong123", PWD}) {
            click(modify, R.id.text_forget_gesture);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.et_dialog_confirmphoneguardpswd)).setText(pwd);
            d.findViewById(R.id.btn_dialog_resolve_confirmphoneguardpswd).performClick();
            // Only the wrong password is followed by a toast; the right one leads to the edit page
            // checked below.
            if (!PWD.equals(pwd)) TestBackend.await(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
        }
        started(GestureEditActivity.class);
    }

    /** 手势密码设置页打开开关，画两遍 1-2-3-5 */
    private void setGesture() throws Exception {
        open(ShoushipassSetActivity.class, null).findViewById(R.id.shoushi_settings_controlSwitch).performClick();
        // The click result is not asserted here, unlike in the tests.
        clickText(dialog(), "确定");
        GestureEditActivity edit = open(GestureEditActivity.class, started(GestureEditActivity.class));
        draw(edit, 1, 2, 3, 5);
        draw(edit, 1, 2, 3, 5);
        TestBackend.await(() -> "1".equals(app.getGestureState()));
    }

    @Test
    public void fingerprintSwitchThenUnlock() throws Exception {
        FingerprintIdentify.setAnswer(true);
        register();
        ActivityController<AccountSetActivity> acc = Robolectric.buildActivity(AccountSetActivity.class).setup();
        // With the fingerprint answer set to true, the fingerprint row is visible.
        assertEquals(View.VISIBLE, acc.get().findViewById(R.id.finger_settings_control).getVisibility());
        acc.get().findViewById(R.id.finger_settings_controlSwitch).performClick();
        assertTrue(clickText(dialog(), "确定"));
        Intent first = started(FirstFingerprintVerifyActivity.class);
        FirstFingerprintVerifyActivity f = open(FirstFingerprintVerifyActivity.class, first);
        // 600 ms of looper time let the stubbed read succeed and the first-verify page finish with
        // OK.
        idle(600);
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // Pausing and stopping first makes the result arrive as it would on return from another
        // page; restart and resume then refresh the switch.
        acc.pause().stop();
        shadowOf(acc.get()).receiveResult(first, Activity.RESULT_OK, null);
        acc.restart().resume();
        assertTrue(((CheckBox) acc.get().findViewById(R.id.finger_settings_controlSwitch)).isChecked());
        assertTrue(app.isFingerprintEnabled());

        acc.pause();
        // Moving launchTime back two minutes while paused makes resume open the fingerprint lock.
        app.launchTime -= 120000;
        acc.resume();
        FingerprintVerifyActivity lock = open(FingerprintVerifyActivity.class, started(FingerprintVerifyActivity.class));
        idle(600);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void failedFingerprintsLogOut() throws Exception {
        // Every fingerprint read fails.
        FingerprintIdentify.setAnswer(false);
        register();
        // State "1" turns fingerprint unlock on without going through the switch.
        app.setFingerprintState("1");
        FingerprintVerifyActivity lock = open(FingerprintVerifyActivity.class, null);
        for (int i = 0; i < 5; i++) {
            // Five 100 ms steps give the failing reads time to run before the dialog is checked.
            idle(100);
        }
        assertTrue(clickText(dialog(), "确定"));
        assertEquals("", app.getLoginUserId());
        started(LoginActivity.class);
    }

    @Test
    public void highSecurityModeSetsLockTimeout() throws Exception {
        FingerprintIdentify.setAnswer(true);
        register();
        app.setFingerprintState("1");
        ActivityController<AccountSetActivity> acc = Robolectric.buildActivity(AccountSetActivity.class).setup();
        CheckBox high = acc.get().findViewById(R.id.high_settings_controlSwitch);
        // High security starts out checked in this setup.
        assertTrue(high.isChecked());
        high.performClick();
        assertTrue(clickText(dialog(), "确定"));
        TestBackend.await(() -> "0".equals(app.getHighSafetyState()));
        // Cleared so the null check below sees only what resume starts.
        shadowOf(app).clearNextStartedActivities();
        acc.pause();
        app.launchTime -= 120000;
        acc.resume();
        // With high security off, two minutes in the background open no lock page.
        assertNull(shadowOf(app).getNextStartedActivity());

        high.performClick();
        assertTrue(clickText(dialog(), "确定"));
        TestBackend.await(() -> "1".equals(app.getHighSafetyState()));
        acc.pause();
        app.launchTime -= 120000;
        acc.resume();
        started(FingerprintVerifyActivity.class);
    }

    @Test
    public void realNameThenNoticeSubscriptions() throws Exception {
        register();
        click(mine(), R.id.mine_rl_shouquan);
        Intent gate = started(AbsSmrzActivity.class);
        assertEquals("http://news.portal.example/topic/rzagain/v275/", gate.getStringExtra("webUrl"));
        certify(open(AbsSmrzActivity.class, gate));
        BandPushActivity push = open(BandPushActivity.class, started(BandPushActivity.class));
        // Each poll first idles 500 ms of looper time so the page's delayed loading can progress;
        // an enabled into_btn means loading has finished.
        TestBackend.await(() -> { idle(500); return push.findViewById(R.id.into_btn).isEnabled(); });
        // The text 皖B12345 from the backend data must appear somewhere in the page, checked as a
        // substring.
        assertTrue(textShown(push.getWindow().getDecorView(), "皖B12345"));
        ViewGroup rows = push.findViewById(R.id.family_no_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            FamilyTypeItemView row = (FamilyTypeItemView) rows.getChildAt(i);
            // Only rows with a type below 4 show a check box; the row's type name is the failure
            // message.
            assertEquals(row.getTypeName(), row.getType() < 4, row.findViewById(R.id.check_box).isShown());
        }
        click(push, R.id.into_btn);
        started(HomeActivity.class);
    }

    @Test
    public void editProfileAndAvatar() throws Exception {
        register();
        // 服务器存的邮箱不是邮箱地址（别处录入的）：资料页照常打开，邮箱显示“--”
        WorkHallJobsTest.call("M0114", "userId", app.getLoginUserId(), "email", "li.example.com");
        click(mine(), R.id.person_rl);
        Intent i = started(MyInfoActivity.class);
        MyInfoActivity info = open(MyInfoActivity.class, i);
        TestBackend.await(() -> "李四".equals(text(info, R.id.xingming)));
        assertEquals("--", text(info, R.id.email));
        click(info, R.id.info_nick_layout);
        Intent m = started(ModifyMyInfoActivity.class);
        ModifyMyInfoActivity modify = open(ModifyMyInfoActivity.class, m);
        ((EditText) modify.findViewById(R.id.nick)).setText("小李");
        // The title bar's text button saves the change.
        click(modify, R.id.right_function_text_1);
        TestBackend.await(modify::isFinishing);
        // The info page receives OK as if the modify page had returned.
        shadowOf(info).receiveResult(m, Activity.RESULT_OK, null);
        assertEquals("小李", text(info, R.id.nickname));
        // Reopened with the same intent to confirm the saved nickname is loaded again, along with
        // app.getNickName.
        MyInfoActivity again = open(MyInfoActivity.class, i);
        TestBackend.await(() -> "小李".equals(app.getNickName()) && "小李".equals(text(again, R.id.nickname)));

        // Camera permission is granted and external storage reported as mounted before the avatar
        // menu is opened.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(again, R.id.head_pic);
        assertTrue(clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "从相册选择"));
        Intent pick = shadowOf(again).getNextStartedActivity();
        File png = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes an 8x8 ARGB PNG to the cache directory; its file URI is returned as the
            // picked image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A second activity started after the pick also returns OK with an empty intent, after
        // which the avatar toast is awaited.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        TestBackend.await(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invalidEmailIsRejected() throws Exception {
        register();
        // Passes an empty name and field type 13 as extras; the email is typed into the nick
        // field.
        Intent i = new Intent().putExtra("name", "").putExtra("fieldType", 13);
        ModifyMyInfoActivity modify = open(ModifyMyInfoActivity.class, i);
        ((EditText) modify.findViewById(R.id.nick)).setText("li@");
        click(modify, R.id.right_function_text_1);
        // Read without await because the check runs synchronously and the page stays open.
        assertEquals("请输入有效的电子邮件", ShadowToast.getTextOfLatestToast());
        assertTrue(!modify.isFinishing());
    }

    @Test
    public void registerFaceAndVoiceprint() throws Exception {
        certifiedUser();
        registerBiometrics();
        LivingCollectionResultActivity r = open(LivingCollectionResultActivity.class, started(LivingCollectionResultActivity.class));
        assertEquals("恭喜您的生物特征信息采集成功！", text(r, R.id.result_text));
        assertEquals("完成", text(r, R.id.next_button));
        click(r, R.id.next_button);
        assertTrue(r.isFinishing());
    }

    @Test
    public void remoteVoiceprintVerification() throws Exception {
        certifiedUser();
        registerBiometrics();
        open(ScanResultActivity.class, new Intent().putExtra("result", SCAN));
        // Scanning SCAN opens the recognition home, and recognize returns the text of the result
        // page.
        assertEquals("恭喜您验证通过", recognize(started(LivingRecognizeHomeActivity.class)));

        AbsSmrzActivity h5 = open(AbsSmrzActivity.class, new Intent().putExtra("webUrl", "http://news.portal.example/topic/rzagain/v275/"));
        page(h5, "value_request", "{\"valueType\":\"jumpLivingRecognize\",\"callBackMethod\":\"cb\"}");
        Intent fromH5 = started(LivingRecognizeHomeActivity.class);
        // The H5 route marks its intent with the action from_citytoken.
        assertEquals("from_citytoken", fromH5.getAction());
        assertEquals("恭喜您验证通过", recognize(fromH5));
    }

    @Test
    public void verificationFailsWithoutRegisteredVoiceprint() throws Exception {
        certifiedUser();
        open(ScanResultActivity.class, new Intent().putExtra("result", SCAN));
        // Without registerBiometrics the same face and voice fail.
        assertEquals("很抱歉,验证没有通过", recognize(started(LivingRecognizeHomeActivity.class)));
    }

    /** 活体检测页（SDK）交回照片 → 读出验证码 → 结果页的文字 */
    String recognize(Intent i) throws Exception {
        LivingRecognizeHomeActivity home = open(LivingRecognizeHomeActivity.class, i);
        // Both permissions are granted before btn_01 is clicked, so the liveness page starts
        // straight away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(home, R.id.btn_01);
        Intent liveness = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(liveness, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"result\":\"\",\"imgs\":\"" + java.util.Base64.getEncoder().encodeToString(face) + "\"}"));
        VoiceRecognizeActivity voice = open(VoiceRecognizeActivity.class, started(VoiceRecognizeActivity.class));
        // Waits for the nine-character prompt before speaking.
        TestBackend.await(() -> text(voice, R.id.iv_02).length() == 9);
        speak(voice);
        return text(open(LivingRecognizeResultActivity.class, started(LivingRecognizeResultActivity.class)), R.id.result_text);
    }

    /** 我的 → 生物特征 → 拍照 → 依次读出三组数字，注册声纹 */
    void registerBiometrics() throws Exception {
        click(mine(), R.id.mine_rl_shouquan);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LivingCollectionHomeActivity living = open(LivingCollectionHomeActivity.class, started(LivingCollectionHomeActivity.class));
        click(living, R.id.btn_01); // 未授相机权限：先请求相机权限，授权后才开拍照页
        ShadowActivity.PermissionsRequest asked = shadowOf(living).getLastRequestedPermission();
        // Only the camera is requested, because audio was granted above.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The grant is delivered by calling onRequestPermissionsResult directly with the request's
        // own code.
        living.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Makes the camera view produce the generated face on capture.
        CameraView.setPicture(face);
        click(open(LivingCollectionRegistFaceActivity.class, started(LivingCollectionRegistFaceActivity.class)), R.id.btn_camera);
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(clickText(dialog(), "确定"));
        VoiceCollectionActivity voice = open(VoiceCollectionActivity.class, started(VoiceCollectionActivity.class));
        // Three rounds; each waits for a fresh nine-character prompt, speaks, and waits for that
        // round's check box.
        for (int id : new int[]{R.id.check01, R.id.check02, R.id.check03}) {
            TestBackend.await(() -> text(voice, R.id.iv_02).length() == 9);
            speak(voice);
            TestBackend.await(() -> ((CheckBox) voice.findViewById(id)).isChecked());
        }
    }

    /** 按住录音键说话，松开；麦克风按实时送出 16kHz 的声音 */
    private void speak(Activity a) throws Exception {
        // Each read takes as long as its audio would last: 16-bit mono at 16 kHz is 32000 bytes
        // per second, or 32 bytes per ms, so 3200 bytes sleep 100 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // An interrupt reports 0 bytes read.
                    return 0;
                }
                // Writes only the odd byte of each little-endian 16-bit sample, its high byte, as
                // +40 or -40; with voice 64, bytes 0 to 31 of every 64 are high, so a period is 32
                // samples, which is 500 Hz at 16 kHz.
                for (int k = 0; k + 1 < size; k += 2) data[offset + k + 1] = (byte) (k % voice < voice / 2 ? 40 : -40);
                return size;
            }
        });
        View b = a.findViewById(R.id.btn_01);
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holds the button for 300 ms of real time so the recorder thread reads sound before
        // release.
        Thread.sleep(300);
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** 一张灰度均匀的照片（JPEG） */
    static byte[] face(int grey) throws Exception {
        // An 8x8 single-channel grey image in which all 64 pixels share one value.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
        int[] pixels = new int[64];
        java.util.Arrays.fill(pixels, grey);
        img.getRaster().setPixels(0, 0, 8, 8, pixels);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** 注册后在实名认证页用社保卡认证，重新登录得到实名身份 */
    void certifiedUser() throws Exception {
        certify(open(AbsSmrzActivity.class, register()));
        // Logs out so that logging back in picks up the certified status.
        app.logout();
        LoginActivity l = open(LoginActivity.class, null);
        type(l, R.id.login_et, PHONE);
        type(l, R.id.login_pwd_et, PWD);
        click(l, R.id.login_button);
        started(HomeActivity.class);
        // isbelieve "1" is the real-name flag after login.
        assertEquals("1", app.getIsbelieve());
    }

    /** 实名认证页（H5）：社保卡短信认证，完成后交回结果 */
    private void certify(AbsSmrzActivity rz) throws Exception {
        page(rz, "interface_request", "{\"method\":\"A0202\",\"cardNo\":\"" + CARD + "\"}");
        // The backend records the code it sent to the card's phone; its appearance means A0202 has
        // run.
        TestBackend.await(() -> server.lastCode(CARD_PHONE) != null);
        page(rz, "interface_request", "{\"method\":\"A0203\",\"cardNo\":\"" + CARD + "\",\"verifyCode\":\"" + server.lastCode(CARD_PHONE) + "\"}");
        // The code disappears once A0203 has consumed it, which shows the check passed.
        TestBackend.await(() -> server.lastCode(CARD_PHONE) == null);
        // Ends the H5 flow and hands back the result, with rzType left empty.
        page(rz, "value_request", "{\"valueType\":\"returnResult\",\"rzType\":\"\"}");
    }

    /** 首页 → 我的 */
    private Activity mine() {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.btn_menu_mine);
        // idle(0) runs pending main-looper work without moving the clock.
        idle(0);
        // Clears what the home page started, so later started() calls see only new pages.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** 在后台停留 ms 毫秒后回到 AccountSet，返回随之打开的验证页 */
    private Intent lockAfterBackground(long ms) throws Exception {
        ActivityController<AccountSetActivity> c = Robolectric.buildActivity(AccountSetActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        c.pause();
        // For example, 120000 moves launchTime two minutes back, as if the app had been away that
        // long.
        app.launchTime -= ms;
        c.resume();
        return started(GestureVerifyActivity.class);
    }

    /** 在手势区画过九宫格的点（1..9 逐行） */
    private static void draw(Activity a, int... points) {
        idle(0);
        View v = ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
        // Each cell is a third of the shorter side, and points 1 to 9 run left to right, then top
        // to bottom; point 6 gives column (6-1)%3 = 2 and row (6-1)/3 = 1, centred at (2.5·cell,
        // 1.5·cell).
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = ((points[i] - 1) % 3 + 0.5f) * cell;
            float y = ((points[i] - 1) / 3 + 0.5f) * cell;
            // Events go to onTouchEvent directly, skipping dispatch, and all share time t.
            v.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // UP at the last point ends the pattern.
            if (i == points.length - 1) v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static void idle(long ms) {
        // Advances the main-looper clock by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }






    private static boolean textShown(View v, String text) {
        // Matches by substring and ignores visibility, unlike an exact-text click search.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (textShown(((ViewGroup) v).getChildAt(k), text)) return true;
            }
        }
        return false;
    }
}
