/*
 * Runs the screen that asks for the current gesture pattern before the gesture lock is changed or
 * turned off, with the intent action ("modifypass" or "closepass") choosing what a correct pattern
 * leads to. A GestureLockView checks each drawn pattern against the locally stored one and reports
 * success or failure to the listener built in initViews. Success either opens GestureEditActivity
 * or sends a state change to the server, while failures count down a retry total kept in the app
 * object. A dialog lets the user verify the login password instead. Each server call is answered
 * through handleMessage, keyed by 16, 17 or 18, which updates the local gesture record and app
 * state.
 */
package com.pelrinex.citytoken.ui.activity.ShouShiPass;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.HashUtil;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.shoushi.GestureEvents;
import com.pelrinex.citytoken.ui.widget.shoushi.GestureLockView;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 修改手势密码
 */
public class GestureModifyActivity extends BaseCityActivity implements
        Handler.Callback, View.OnClickListener {
    /**
     * Intent extra keys read in initArguments.
     */
    public final static String PHONE_NUMBER_PARAM = "PARAM_PHONE_NUMBER";
    public final static String INTENT_CODE_PARAM = "PARAM_INTENT_CODE";
    private int intentCode; // 传递过来的意图的代号
    private ImageView avatarView;
    private TextView phoneText;
    private TextView tipText;
    private FrameLayout gestureContainer;
    private GestureLockView gestureView;
    private TextView forgetGestureText;
    private String phoneNumber;
    private Handler handler;
    private TextView backText;
    private TextView forgetGestureView;
    private LoadingDialog loadingDialog;
    private long lastClickTime = 0;
    private String action = "";
    private int attemptCount = 0;
    /**
     * Working copy of the retry count; each failure reloads it from the app-wide retry string
     * before decrementing, so the stored string is what carries across screens.
     */
    private int remainingAttempts = 5;

    private int maxAttempts = 3;

    private ShoushipassDao shoushipassDao;
    /**
     * State sent by updateGestureState ("0" or "2"); handleMessage case 17 reads it again to
     * choose which local cleanup to run once the server accepts the change.
     */
    private String pendingState;
    private String loginPassword;

    /**
     * Reloaded from the DAO before nearly every use, so it reflects the latest saved record rather
     * than the copy read in onCreate.
     */
    private ShoushipassInfo shoushiInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);

        shoushipassDao = new ShoushipassDao(this);

        // The handler uses this activity as its callback, so every ServerRequest result arrives in
        // handleMessage with msg.what set to the code passed to that request.
        handler = new Handler(this);

        loadingDialog = new LoadingDialog(this, "信息获取中...", false, "");

        shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

        initArguments();

        initViews();

        setClickListeners();
    }

    private void initArguments() {
        // Missing extras give null and 0.
        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER_PARAM);
        intentCode = getIntent().getIntExtra(INTENT_CODE_PARAM, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

            // Leaving while closing the lock writes isopen "1" back to the local record, undoing
            // any change made before the server confirmed.
            if (action.equals("closepass")) {

                if (shoushiInfo != null) {
                    shoushiInfo.setIsopen("1");
                    shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                }
            }
            // Sent on every back press, whatever the action.
            sendBroadcast(new Intent("android.intent.action.BROADCAST_SHOUSHIOPEN"));
            finish();
        }

        // The key event still goes to the superclass after finish() has been called.
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.user_logo);
        phoneText = (TextView) findViewById(R.id.text_phone_number);
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);
        backText = (TextView) findViewById(R.id.back_tv);
        forgetGestureView = (TextView) findViewById(R.id.text_forget_gesture);

        // 取出action

        action = getIntent().getAction();

        // The forget-gesture link is relabelled here and actually opens the login-password dialog.
        forgetGestureView.setText("验证登录密码");
        tipText.setVisibility(View.VISIBLE);
        tipText.setText("请输入原手势密码");

        shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

        // Without a stored gesture record there is nothing to check, so the user is sent to set a
        // new pattern; the early return leaves gestureView null and skips the avatar setup.
        if (shoushiInfo == null) {

            Intent intent = new Intent(this, GestureEditActivity.class);
            startActivity(intent);
            finish();

            return;
        }
        // The stored pattern is handed to the view, which does the comparison itself and calls
        // back onCheckedSuccess or onCheckedFail.
        gestureView = new GestureLockView(this, true,
                shoushiInfo.getShoushipass(), new GestureEvents.GestureListener() {

            @Override
            public void onGestureCodeInput(String currentPswd) {

            }

            @Override
            public void onCheckedSuccess() {
                gestureView.clearGesture(0L);

                // "closepass" sends state "0" to the server, and "modifypass" opens the editor.
                // finish() runs straight after either one without waiting for the request result.
                if (action.equals("closepass")) {
                    pendingState = "0";
                    updateGestureState(pendingState);
                } else if (action.equals("modifypass")) {
                    Intent intent = new Intent(
                            GestureModifyActivity.this,
                            GestureEditActivity.class);
                    startActivity(intent);
                }
                finish();

            }

            @Override
            public void onCheckedFail() {
                // When the app-wide count is blank it is set to "5" and the field keeps its
                // current value (5 on the first failure). Otherwise the field takes the stored
                // number, so a stored "3" becomes 2 after the decrement below and the tip shows 2
                // chances.
                if (StringUtils.isBlank(app.getGestureRetryCount())) {
                    app.setGestureRetryCount("5");
                } else {
                    remainingAttempts = Integer.parseInt(app.getGestureRetryCount());
                }

                remainingAttempts--;

                // Clamped so the stored count and the message never go below zero.
                if (remainingAttempts <= 0) {
                    remainingAttempts = 0;
                }

                app.setGestureRetryCount(String.valueOf(remainingAttempts));

                gestureView.clearGesture(100L);
                tipText.setVisibility(View.VISIBLE);

                tipText.setText(Html
                        .fromHtml("<font color='#c70c1e'>密码错误，你还有"
                                + remainingAttempts + "次解锁机会</font>"));
                Animation shake = AnimationUtils.loadAnimation(
                        GestureModifyActivity.this, R.anim.shake);
                tipText.startAnimation(shake);


                // When no attempts remain, further drawing is disabled and state "2" is sent. Once
                // the server accepts it, case 17 clears the gesture and login data and sends the
                // user to log in again.
                if (remainingAttempts <= 0) {
                    gestureView.setEnabled(false);
                    pendingState = "2";
                    updateGestureState(pendingState);
                    return;
                }

            }
        });
        gestureView.setParentView(gestureContainer);


        // The avatar is read from <external storage>/.citytoken/headImg/<userId>.jpg and shown
        // only if that file exists, so the layout's default image stays otherwise.
        StringBuilder mStringBuilderImageUrl = new StringBuilder();
        mStringBuilderImageUrl.append(Environment.getExternalStorageDirectory().getPath())
                .append(File.separator).append(".citytoken").append(File.separator)
                .append("headImg").append(File.separator)
                .append(app.getLoginUserId()).append(".").append("jpg");
        File files = new File(mStringBuilderImageUrl.toString());
        if (files.exists()) {
            ImageStore.displayImage(GestureModifyActivity.this, 40,mStringBuilderImageUrl.toString(), null, avatarView);
        }



    }

    /**
     * Blanks the app's login and profile fields, resets the login state and auth level to "0", and
     * empties the retry count. It also cancels notification 4393 and broadcasts the
     * closeHomeActivity action. Only case 17 calls it, for state "2".
     */
    private void clearGestureSettings() {
        app.setUserToken("");
        app.setUserName("");
        app.setRealName("");
        app.setIdCardNumber("");
        app.setUserAvatar("");
        app.setLoginPassword("");
        app.setLoginState("0");
        app.setFirstLaunch(true);
        app.setShowGuide(true);
        app.setGestureRetryCount("");
        app.setAuthLevel("0");

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(4393);

        this.sendBroadcast(new Intent(
                "com.iflyun.citytoken.closeHomeActivity"));
    }

    private void setClickListeners() {
        forgetGestureText.setOnClickListener(this);
        backText.setOnClickListener(this);

        forgetGestureView.setOnClickListener(this);
    }

    /***
     * 中间的字符串以****表示，让其不可见
     */
    private String maskPhoneNumber(String mobile) {
        // Null, empty or input shorter than 11 characters gives "". Otherwise characters 0–2 and
        // 7–10 are kept, so "12345678901" becomes "123****8901".
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            return "";
        } else {
            return new StringBuilder().append(mobile.subSequence(0, 3))
                    .append("****")
                    .append(mobile.subSequence(7, 11)).toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                // The on-screen back button does the same restore-and-broadcast as the hardware
                // back key in onKeyDown.
                shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

                if (action.equals("closepass")) {

                    if (shoushiInfo != null) {
                        shoushiInfo.setIsopen("1");
                        shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                    }
                }
                sendBroadcast(new Intent("android.intent.action.BROADCAST_SHOUSHIOPEN"));
                finish();
                break;
            // forgetGestureText and forgetGestureView are the same view, so this case handles the
            // click registered on either field.
            case R.id.text_forget_gesture:

                // 弹出AlertDialog
                showForgetPasswordDialog();
                break;
        }
    }

    /**
     * 弹出忘记手势密码框，验证登录密码
     */
    private void showForgetPasswordDialog() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View alertView = View.inflate(this, R.layout.alertdialog_changemobliephone, null);
        final EditText passwordEdit = (EditText) alertView
                .findViewById(R.id.et_dialog_confirmphoneguardpswd);
        final AlertDialog alertDialog = alertBuilder.create();
        alertDialog.setView(alertView, 0, 0, 0, 0);
        Button confirmButton = (Button) alertView
                .findViewById(R.id.btn_dialog_resolve_confirmphoneguardpswd);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank entry shows a toast and returns, leaving the dialog open so the user can
                // try again.
                loginPassword = passwordEdit.getText().toString().trim();
                if (StringUtils.isBlank(loginPassword)) {
                    BaseToast.showToastNotRepeat(GestureModifyActivity.this,
                            "请输入您的登录密码...", 2000);
                    return;
                }
                // The dialog is closed before the request starts; the result comes back as message
                // 16.
                alertDialog.cancel();
                verifyLoginPassword(loginPassword);

            }
        });
        Button cancelButton = (Button) alertView
                .findViewById(R.id.btn_dialog_cancel_confirmphoneguardpswd);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();

            }
        });
        alertDialog.show();
    }

    /**
     * 验证登录密码
     */
    private void verifyLoginPassword(String loginPassword) {

        // The request body is a JSON array of two single-key maps, phone and password. The
        // password is sent as its SHA-1 hash, upper-cased, never as plain text.
        Map<String, String> phoneMap = new HashMap<String, String>();
        phoneMap.put("mobilephone", app.getMobilePhone());
        Map<String, String> passwordMap = new HashMap<String, String>();
        passwordMap.put("password",
                HashUtil.hash(loginPassword, "SHA-1").toUpperCase());
        List<Map<String, String>> paramsJsonArray = new ArrayList<Map<String, String>>();
        paramsJsonArray.add(phoneMap);
        paramsJsonArray.add(passwordMap);

        Gson gson = new Gson();
        // Operation code G0115 is wrapped in a RequestData, and that object is serialized again
        // into the "data" parameter.
        RequestData requestData = CommonUtils.createRequestWithNewId("G0115",
                gson.toJson(paramsJsonArray));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", gson.toJson(requestData));
        ServerRequest request = new ServerRequest(this,
                "",
                params, handler, 16,
                AppConstants.MODE_ONE, true, "验证中...");
        request.execute();
    }

    /**
     * 更新手势密码的开关状态
     */
    private void updateGestureState(String isOpen) {
        // This request shows the activity's own loadingDialog; case 17 dismisses it when the
        // answer arrives.
        if (loadingDialog != null) {
            loadingDialog.showDialog();
        }

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("userId", app.getLoginUserId());
        maps.put("state", isOpen);
        maps.put("mobileId", DeviceUtil.getDeviceId2(this));
        // The field map goes through CommonUtils before serialization, then is wrapped under
        // operation code M0616 in the same way as the login-password request.
        List<Map<String, String>> paramsJsonArray = CommonUtils
                .toSingleEntryMaps(maps);

        Gson gson = new Gson();
        RequestData requestData = CommonUtils.createRequestWithNewId("M0616",
                gson.toJson(paramsJsonArray));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", gson.toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", params,
                handler, 17,
                AppConstants.MODE_ONE, false, "提交中...");
        request.execute();
    }

    /**
     * 更新手势密码
     */
    private void updateGesturePassword(String gesturePassword) {
        // Only case 16 calls this, with "" when closing the lock; the result arrives as message 18
        // under operation code M0617.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("userId", app.getLoginUserId());
        maps.put("password",
                HashUtil.hash(gesturePassword, "SHA-1").toUpperCase());
        maps.put("mobileId", DeviceUtil.getDeviceId2(this));
        List<Map<String, String>> paramsJsonArray = CommonUtils
                .toSingleEntryMaps(maps);

        Gson gson = new Gson();
        RequestData requestData = CommonUtils.createRequestWithNewId("M0617",
                gson.toJson(paramsJsonArray));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", gson.toJson(requestData));
        ServerRequest request = new ServerRequest(this, "", params,
                handler, 18,
                AppConstants.MODE_ONE, true, "提交中...");
        request.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The loading dialog is dismissed here so it is not left showing after the activity is
        // destroyed.
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each of the three cases treats result code "0000" as success and shows the server's
        // message in a toast otherwise.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:// 验证登录密码
                if ("0000".equals(result.getResultCode())) {
                    app.addActivity(this);
                    // A correct login password stands in for the gesture. "modifypass" goes to the
                    // editor, and "closepass" clears the server-side gesture password through
                    // updateGesturePassword("").
                    if (action.equals("modifypass")) {
                        Intent gestureIntent = new Intent(this,
                                GestureEditActivity.class);
                        startActivity(gestureIntent);

                    } else if (action.equals("closepass")) {
                        updateGesturePassword("");
                    }
                    finish();
                } else {
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                }
                break;
            case 17:// 更新手势密码开关状态
                if (loadingDialog != null && loadingDialog.isDialogShowing()) {
                    loadingDialog.dismissDialog();
                }
                // A failed state change restores isopen "1" locally for "closepass" and broadcasts
                // the open state so other screens can refresh.
                if (!"0000".equals(result.getResultCode())) {
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                    shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

                    if (action.equals("closepass")) {

                        if (shoushiInfo != null) {
                            shoushiInfo.setIsopen("1");
                            shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                        }
                        sendBroadcast(new Intent("android.intent.action.BROADCAST_SHOUSHIOPEN"));
                    }
                } else {
                    // State "0" (closed by the user) clears the verification flags, the open flag
                    // and the stored pattern, and refills the retry count to 5.
                    if ("0".equals(pendingState)) {
                        shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

                        if (shoushiInfo != null) {
                            shoushiInfo.setIshxverify("0");
                            shoushiInfo.setIsmineverify("0");
                            shoushiInfo.setIsopen("0");
                            shoushiInfo.setShoushipass("");
                            shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                        }
                        app.setGestureRetryCount("5");
                    } else if ("2".equals(pendingState)) {
                        // State "2" (attempts used up) clears the pattern and verification flags
                        // but leaves isopen unchanged, then clears the session fields.
                        shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

                        if (shoushiInfo != null) {
                            shoushiInfo.setIshxverify("0");
                            shoushiInfo.setIsmineverify("0");
                            shoushiInfo.setShoushipass("");
                            shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                        }

                        clearGestureSettings();


                        final SweetAlertDialog dialog = new SweetAlertDialog(GestureModifyActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("手势密码")
                                .setContentText("手势密码已失效，请重新登录，设置手势密码。")
                                .setConfirmText("确定")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();

                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // Confirming refills the retry count, opens the login
                                        // screen, clears the login session and finishes this
                                        // screen.
                                        app.setGestureRetryCount("5");


                                        Intent intent = new Intent(GestureModifyActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        app.clearLoginSession();

                                        finish();
                                    }
                                });
                        dialog.show();
                        // Made non-cancelable after showing, so only the dialog's two buttons can
                        // close it.
                        dialog.setCancelable(false);


                    }
                    // Every accepted state change is mirrored in the app object, whichever of the
                    // two states was sent.
                    app.setGestureState(pendingState);

                }
                break;
            case 18:// 更新手势密码
                // On success the local record is marked closed with no pattern, and the app-wide
                // gesture password is emptied to match.
                if (!"0000".equals(result.getResultCode())) {
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                } else {
                    shoushiInfo = shoushipassDao.getShoushiInfoByID(app.getLoginUserId());

                    if (shoushiInfo != null) {
                        shoushiInfo.setIsopen("0");
                        shoushiInfo.setIshxverify("0");
                        shoushiInfo.setShoushipass("");
                        shoushipassDao.saveOrUpdateShoushipassInfo(shoushiInfo);
                    }
                    app.setGesturePassword("");
                }
                break;

        }
        // Returning false signals that the message was not consumed by this callback.
        return false;
    }

}
