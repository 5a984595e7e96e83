/*
 * Guards entry with a drawn gesture pattern, checked against the pattern that ShoushipassDao holds
 * for the logged-in user. The GestureLockView callbacks drive the flow. A match clears the verify
 * flags, restores the chance count to "5" and finishes. Each miss lowers the chance count kept on
 * the app object, and at zero it posts state "2" through submitGestureState. Server replies return
 * through messageHandler into handleMessage, keyed 16 for the login-password check and 17 for the
 * state submit; a successful state-2 reply wipes the stored pattern and session and sends the user
 * to LoginActivity.
 */
package com.pelrinex.citytoken.ui.activity.ShouShiPass;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.shoushi.GestureEvents;
import com.pelrinex.citytoken.ui.widget.shoushi.GestureLockView;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.HashUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.activity.ActivityTack;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestureVerifyActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    public static final String EXTRA_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    public static final String EXTRA_INTENT_CODE  = "PARAM_INTENT_CODE";
    /**
     * What-code posted to exitHandler two seconds after the first back press; handling it clears
     * exitPending, so the next press starts the two-press sequence over.
     */
    private static final int MSG_RESET_EXIT = 1;

    private String phoneNumber;
    private int intentCode;

    private ImageView userLogo;
    private TextView phoneText;
    private TextView tipText;
    private FrameLayout gestureContainer;
    private GestureLockView gestureView;
    private TextView forgetGestureText;
    private TextView titleText;
    private TextView backText;
    private TextView forgetGestureLink;
    private String intentAction = "";
    private Handler exitHandler;
    private int attemptCount = 0;
    /**
     * Working copy of the chance count. onCheckedFail reloads it from app.getGestureChances()
     * whenever that value is not blank, so the value on the app object, not this starting value,
     * carries the count across screens.
     */
    private int remainingAttempts = 5;
    private int maxAttempts = 3;
    private long lastAttemptTime = 0;
    private String inputPassword;
    private Handler messageHandler;
    /**
     * State code sent by submitGestureState and read again by handleMessage case 17 when the reply
     * arrives. It must not change between the two. Only "2" is ever assigned in this class.
     */
    private String pendingState;
    /**
     * Stored gesture record for the logged-in user. When the lookup returns null, initViews never
     * builds gestureView.
     */
    private ShoushipassInfo shoushiInfo;

    /**
     * True from the first back press until MSG_RESET_EXIT is handled; a second press inside that
     * window exits the app.
     */
    private boolean exitPending = false;

    private LoadingDialog loadingDialog;
    
    private ShoushipassDao shoushipassDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gesture_verify);

        shoushipassDao = new ShoushipassDao(this);

        // Created on the thread running onCreate, so the delayed reset message is handled there
        // and only touches exitPending.
        exitHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RESET_EXIT) {
                    exitPending = false;
                }
            }
        };

        // Routes ServerRequest replies into this activity's handleMessage. msg.what carries the
        // request code passed to ServerRequest (16 or 17).
        messageHandler = new Handler(this);
        app.addActivity(this);
        // Shown by submitGestureState and dismissed either by handleMessage case 17 or by
        // onDestroy.
        loadingDialog = new LoadingDialog(this, "信息获取中...", false, "");
        readIntentExtras();
        initViews();
        bindClickListeners();

        // The views and DAO lookups in initViews have already run by this point; with no logged-in
        // user the screen just closes.
        if (StringUtils.isBlank(app.getLoginUserId())) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here without calling super, so the default back handling never runs;
        // handleBackPress alone decides whether to stay or exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two-press exit. A press at 0 s sets exitPending and shows the toast. A press at 1.5 s then
     * exits. A press at 2.5 s finds the flag already reset and only shows the toast again.
     */
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            BaseToast.showToastNotRepeat(getApplicationContext(), "再按一次退出程序", 1000);
            Message msg = new Message();
            msg.what = MSG_RESET_EXIT;
            exitHandler.sendMessageDelayed(msg, 2000);
        } else {
            // Before exiting, the record is saved as open with ishxverify "1" and ismineverify
            // "0", so gesture protection is still on at the next launch. Nothing is written if no
            // record exists.
            ShoushipassInfo shoushipassInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
            if (null != shoushipassInfo) {
                shoushipassInfo.setIsopen("1");
                shoushipassInfo.setIsmineverify("0");
                shoushipassInfo.setIshxverify("1");
                shoushipassDao.saveOrUpdateShoushipassInfo(shoushipassInfo);
            }
            finish();
            // finish closes this screen, ActivityTack exits the tracked activities, and
            // System.exit(0) ends the process.
            ActivityTack.getInstanse().exit();
            System.exit(0);
        }
    }

    private void readIntentExtras() {
        phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        intentCode = getIntent().getIntExtra(EXTRA_INTENT_CODE, 0);
    }

    private void initViews() {
        userLogo = (ImageView) findViewById(R.id.user_logo);
        phoneText = (TextView) findViewById(R.id.text_phone_number);
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);
        backText = (TextView) findViewById(R.id.back_tv);
        backText.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.title_tv);
        forgetGestureLink = (TextView) findViewById(R.id.text_forget_gesture);
        intentAction = getIntent().getAction();
        titleText.setText("手势密码");
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(Html.fromHtml("<font color='#000000'>请输入手势密码</font>"));
        shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
        // With no saved record, GestureEditActivity is started to create a pattern and the method
        // returns early. gestureView stays null and no avatar is loaded, which is why onClick
        // null-checks gestureView.
        if (null == shoushiInfo) {
            Intent gestureEditIntent = new Intent(this, GestureEditActivity.class);
            startActivity(gestureEditIntent);
            return;
        } else {
            Log.i("fw", "info.getShoushipass() loaded");
            // Built in checking mode with the stored pattern. Its listener is the only path to
            // verify success or failure on this screen.
            gestureView = new GestureLockView(this, true, shoushiInfo
                    .getShoushipass(), new GestureEvents.GestureListener() {

                @Override
                public void onCheckedSuccess() {
                    // On success the drawn path is cleared, both verify flags are reset to "0",
                    // the chance count returns to "5", and finish reveals the screen underneath.
                    gestureView.clearGesture(0L);

                    shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());
                    if (null != shoushiInfo) {
                        shoushiInfo.setIsmineverify("0");
                        shoushiInfo.setIshxverify("0");
                        shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                    }

                    app.setGestureChances("5");

                    finish();
                }

                @Override
                public void onCheckedFail() {
                    Logger.debug("fw", "app.isShoushiSwitch()====>"+app.getGestureChances());

                    // The chance count is stored as a string. When blank, "5" is stored and the
                    // current field value is used. Otherwise it is parsed. Example: stored "3"
                    // becomes 3, drops to 2, is saved as "2", and the tip reads 2 chances. Stored
                    // "1" drops to 0 and locks the view.
                    if (StringUtils.isBlank(app.getGestureChances())) {
                        app.setGestureChances("5");
                    } else {
                        remainingAttempts = Integer.parseInt(app
                                .getGestureChances());
                    }
                    remainingAttempts--;
                    // Clamps at zero, so further failures never store a negative count.
                    if (remainingAttempts <= 0) {
                        remainingAttempts = 0;
                    }
                    app
                            .setGestureChances(String
                                    .valueOf(remainingAttempts));
                    gestureView.clearGesture(100L);
                    tipText.setVisibility(View.VISIBLE);
                    tipText
                            .setText(Html
                                    .fromHtml("<font color='#c70c1e'>密码错误，你还有"
                                            + remainingAttempts
                                            + "次解锁机会</font>"));
                    Animation shake = AnimationUtils
                            .loadAnimation(GestureVerifyActivity.this,
                                    R.anim.shake);
                    tipText.startAnimation(shake);
                    // With no chances left, input is disabled and state "2" is reported. The
                    // outcome (pattern wiped, re-login) is decided later in handleMessage case 17.
                    if (remainingAttempts <= 0) {
                        gestureView.setEnabled(false);
                        pendingState = "2";
                        submitGestureState(pendingState);
                    }
                }

                @Override
                public void onGestureCodeInput(String password) {

                }

            });
            gestureView.setParentView(gestureContainer);
            // Avatar path is external storage, then .citytoken/headImg/<login user id>.jpg. The
            // image loads only if that file exists; otherwise the layout's default image stays.
            StringBuffer sb = new StringBuffer();
            sb.append(Environment.getExternalStorageDirectory().getPath());
            sb.append(File.separator);
            sb.append(".citytoken");
            sb.append(File.separator);
            sb.append("headImg");
            sb.append(File.separator);
            sb.append(app.getLoginUserId());
            sb.append(".");
            sb.append("jpg");
            File jpgFile = new File(sb.toString());
            if (jpgFile.exists()) {
                ImageStore.loadImage(this, 40, sb.toString(), null, userLogo);
            }
        }
    }

    /**
     * Resets the session values on the app object to blanks or "0" and marks home and mine for
     * refresh. It also clears the chance count and gesture state, cancels this app's notification
     * with this fixed id, and broadcasts the close action. In handleMessage the gesture state is
     * set again right after this call.
     */
    private void clearGestureData() {

        app.setUserId("");
        app.setUserName("");
        app.setMobilePhone("");
        app.setRealName("");
        app.setIdCardNumber("");
        app.setToken("");
        app.setLoginState("0");
        app.setRefreshHome(true);
        app.setRefreshMine(true);
        app.setGestureChances("");
        app.setAuthState("0");
        app.setLastLoginTime("");
        app.setGestureState("");

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(4393);

        Intent intent = new Intent(
                "com.iflyun.citytoken.closeHomeActivity");
        sendBroadcast(intent);
    }

    private void bindClickListeners() {
        forgetGestureText.setOnClickListener(this);
        backText.setOnClickListener(this);
        forgetGestureLink.setOnClickListener(this);
    }

    /**
     * Keeps the first three and last four of the first eleven characters, for example
     * "12345678901" gives "123****8901". Null, empty or shorter input gives ""; characters past
     * the eleventh are dropped.
     */
    private String maskPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11)
            return "";
        return phoneNumber.subSequence(0, 3) + "****"
                + phoneNumber.subSequence(7, 11);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Forgetting the gesture is handled like running out of chances. Input is disabled and
            // state "2" is submitted, which leads through case 17 to the pattern being wiped and a
            // fresh login.
            case R.id.text_forget_gesture:
                if (gestureView != null) {
                    gestureView.setEnabled(false);
                }
                pendingState = "2";
                submitGestureState(pendingState);
                break;
            // back_tv is hidden in initViews, so this branch runs only if the view is made visible
            // again. It returns to HomeActivity with CLEAR_TOP and saves ishxverify "0" and
            // ismineverify "1".
            case R.id.back_tv:
                Intent intent = new Intent(GestureVerifyActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ShoushipassInfo info = shoushipassDao.getShoushiInfoByID(app
                                .getLoginUserId());
                if (null != info) {
                    info.setIshxverify("0");
                    info.setIsmineverify("1");
                    shoushipassDao.saveOrUpdateShoushipassInfo(info);
                }
                app.clearActivities();
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Asks for the login password. Blank input shows a toast and keeps the dialog open; otherwise
     * the dialog closes and verifyLoginPassword sends the check.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.alertdialog_changemobliephone, null);
        final EditText passwordEt = (EditText) dialogView.findViewById(R.id.et_dialog_confirmphoneguardpswd);
        final AlertDialog dialog = builder.create();
        dialog.setView(dialogView, 0, 0, 0, 0);
        Button confrim = (Button) dialogView.findViewById(R.id.btn_dialog_resolve_confirmphoneguardpswd);
        confrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputPassword = passwordEt.getText().toString().trim();
                if (StringUtils.isBlank(inputPassword)) {
                    BaseToast.showToastNotRepeat(GestureVerifyActivity.this, "请输入您的登录密码...",
                            2000);
                    return;
                }
                dialog.cancel();
                verifyLoginPassword(inputPassword);
            }
        });
        Button cancel = (Button) dialogView.findViewById(R.id.btn_dialog_cancel_confirmphoneguardpswd);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The body is a JSON array of two single-key objects: the app's mobile phone, and the
     * uppercased SHA-1 hex of the typed password. createRequestWithNewId wraps it under code
     * G0115, and the result is serialized again into "data". The reply returns as what 16.
     */
    private void verifyLoginPassword(String inputPassword) {
        Map<String, String> phoneMap = new HashMap<String, String>();
        phoneMap.put("mobilephone", app.getMobilePhone());
        Map<String, String> passwordMap = new HashMap<String, String>();
        passwordMap.put("password", HashUtil.hash(inputPassword, "SHA-1").toUpperCase());
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        dataList.add(phoneMap);
        dataList.add(passwordMap);
        RequestData requestData = CommonUtils.createRequestWithNewId("G0115",
                new Gson().toJson(dataList));
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("key", "");
        paramMap.put("data", new Gson().toJson(requestData));
        new ServerRequest(this, "", paramMap, messageHandler, 16, AppConstants.MODE_ONE, true, "验证中...").send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast to ApiResult before the switch, for every message. In both cases a
        // result code of "0000" counts as success.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:
                // Password confirmed: this activity is registered with the app again and
                // GestureEditActivity opens with action "forgetPass" so a new pattern can be
                // drawn.
                if ("0000".equals(apiResult.getResultCode())) {
                    app.addActivity(this);
                    Intent intent = new Intent(this, GestureEditActivity.class);
                    intent.setAction("forgetPass");
                    startActivity(intent);
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult
                            .getResultMessage(),
                            2000);
                }
                break;
            case 17:
                // The loading dialog is dismissed first, whatever the result code.
                if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                    loadingDialog.dismissLoading();
                }
                if ("0000".equals(apiResult
                        .getResultCode())) {
                    // For state "2": blank the stored pattern and both flags, then wipe the
                    // session. A non-cancelable dialog follows. Confirm resets chances to "5",
                    // opens LoginActivity, clears activities and finishes. Cancel only dismisses,
                    // leaving this screen with input disabled.
                    if ("2".equals(pendingState)) {
                        shoushiInfo = shoushipassDao
                                .getShoushiInfoByID(app.getLoginUserId());
                        if (null != shoushiInfo) {
                            shoushiInfo.setIshxverify("0");
                            shoushiInfo.setIsmineverify("0");
                            shoushiInfo.setShoushipass("");
                            shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                        }
                        clearGestureData();
                        SweetAlertDialog dialog = new SweetAlertDialog(
                                GestureVerifyActivity.this,
                                SweetAlertDialog.WARNING_TYPE).setTitleText("手势密码")
                                .setContentText("手势密码已失效，请重新登录，设置手势密码。").setConfirmText(
                                        "确定").showCancelButton(true).setCancelClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        }).setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                app.setGestureChances("5");
                                                Intent intent = new Intent(
                                                        GestureVerifyActivity.this,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                                app.clearActivities();
                                                finish();
                                            }
                                        });
                        dialog.show();
                        dialog.setCancelable(false);
                    }
                    // Runs for every successful reply, after clearGestureData, so the app's
                    // gesture state ends as pendingState rather than the blank clearGestureData
                    // wrote.
                    app.setGestureState(pendingState);
                } else {
                    BaseToast.showToastNotRepeat(this, apiResult
                            .getResultMessage(), 2000);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sends userId, state and device id, turned into a list of single-entry maps, under code
     * M0616. The reply comes back as what 17, which also dismisses the loading dialog shown here.
     */
    private void submitGestureState(String state) {
        if (loadingDialog != null) {
            loadingDialog.showLoading();
        }
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", app.getLoginUserId());
        dataMap.put("state", state);
        dataMap.put("mobileId", DeviceUtil.getDeviceId2(GestureVerifyActivity.this));
        List<Map<String, String>> list = CommonUtils
                .toSingleEntryMaps(dataMap);
        RequestData requestData = CommonUtils
                .createRequestWithNewId("M0616",
                        new Gson().toJson(list));
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "");
        paramsMap.put("data", new Gson()
                .toJson(requestData));
        new ServerRequest(this, "", paramsMap, messageHandler, 17,
                AppConstants.MODE_ONE, false, "提交中...").send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing loading dialog, so it is not left attached to the destroyed
        // activity.
        if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
            loadingDialog.dismissLoading();
        }
    }

}
