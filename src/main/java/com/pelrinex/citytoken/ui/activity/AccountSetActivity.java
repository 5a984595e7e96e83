/*
 * Shows the account settings screen: a masked phone number, navigation rows to other screens, and
 * two switches for fingerprint login and high-security verification. Row clicks reach btnClick
 * through the ViewInject bindings. The fingerprint switch is driven by onCheckedChanged, a
 * confirmation dialog and a verification screen whose result comes back in onActivityResult. The
 * high-security switch is driven by onClick, which records the requested state in highSafetyState
 * and sends it to the server. handleMessage then either stores that state in the app or flips the
 * switch back.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.CarService.JiebingCarcardActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.DeviceSafeActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.QuickLoginActivity;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.ShoushipassSetActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.activity.fingerprint.FingerprintHelper;
import com.pelrinex.citytoken.ui.activity.fingerprint.FirstFingerprintVerifyActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:系统账号设置页面
 */
public class AccountSetActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Each row bound with methodName "btnClick" sends its clicks to btnClick; the fingerprint and
     * high-security rows have no case there, so they fall to default.
     */
    @ViewInject(id = R.id.account_settings_icon_phone, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout phoneRow;

    @ViewInject(id = R.id.logout_rlay, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout logoutRow;

    @ViewInject(id = R.id.account_settings_icon_carcard, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout carCardRow;

    @ViewInject(id = R.id.account_settings_icon_password, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout passwordRow;

    @ViewInject(id = R.id.account_settings_icon_devicesafe, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout deviceSafeRow;

    @ViewInject(id = R.id.account_settings_icon_shoushipassword, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout gesturePasswordRow;

    @ViewInject(id = R.id.finger_settings_control, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout fingerprintRow;

    @ViewInject(id = R.id.high_finger_settings, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout highSecurityRow;

    @ViewInject(id = R.id.tv_phone_num)
    private TextView phoneText;

    @ViewInject(id = R.id.unread_msg)
    private ImageView unreadIcon;

    /**
     * Rebuilt and re-initialised in every onResume, so hardware and enrolment checks reflect
     * changes made in system settings while this screen was stopped.
     */
    private FingerprintIdentify fingerprintIdentify;

    /**
     * Its checked-change listener is attached only between onResume and onStop, so setChecked
     * calls made while it is detached run no dialogs.
     */
    @ViewInject(id=R.id.finger_settings_controlSwitch)
    private CheckBox fingerprintSwitch;

    /**
     * Uses a click listener rather than a checked-change listener, so setChecked in onCreate,
     * handleMessage and the dialogs never reopens a dialog.
     */
    @ViewInject(id=R.id.high_settings_controlSwitch)
    private CheckBox highSecuritySwitch;

    private Handler handler;
    /**
     * Holds the state last sent by submitHighSafety; handleMessage reads it to decide what to
     * store on success or how to revert the switch on failure.
     */
    private String highSafetyState = "1";//"1"开启，"0"关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_set);
        // Created on the main thread, so ServerRequest replies posted to it run handleMessage on
        // the UI thread.
        this.handler = new Handler(this);
        String phoneStr = "***";
        if (!StringUtils.isBlank(app.getPhoneNumber())) {
            // Keeps the first 3 and last 4 characters, e.g. "12345678901" becomes "123****8901";
            // the number must have at least four characters or substring throws.
            phoneStr = app.getPhoneNumber().substring(0, 3) + "****" + app
                    .getPhoneNumber().substring(app.getPhoneNumber().length() - 4, app.getPhoneNumber().length());
        }
        this.phoneText.setText(phoneStr);

        //高安全验证
        highSecuritySwitch.setOnClickListener(this);
        // Any stored value other than "0", including "1", shows the switch as on.
        if(app.getHighSafetyState().equals("0")){//为0，关闭
            highSecuritySwitch.setChecked(false);
        }else {//为1，开启
            highSecuritySwitch.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fingerprintIdentify = new FingerprintIdentify(this);
        fingerprintIdentify.init();
        // The row is shown only from API 23 (M) up and only when the library reports fingerprint
        // hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&fingerprintIdentify.isHardwareEnable()) {
            fingerprintRow.setVisibility(View.VISIBLE);
        } else {
            fingerprintRow.setVisibility(View.GONE);
        }
        // The switch is on only when the app flag is set and the device still reports a usable
        // fingerprint; otherwise it is forced off.
        if (app.isFingerprintEnabled()&& FingerprintHelper.isFingerprintAvailable(this)) {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);
        }
        // Attached after setChecked so that restoring the saved state does not count as a user
        // toggle.
        fingerprintSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detached so that setChecked calls made while another screen is in front, such as in
        // onActivityResult, do not re-enter onCheckedChanged.
        fingerprintSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Opens the screen for the tapped row; the phone, password and gesture-password rows first
     * register this activity with app.addActivity, and the others do not.
     */
    public void btnClick(final View v) {
        switch (v.getId()) {
            case R.id.account_settings_icon_phone:
                Intent changePhoneIntent = new Intent(AccountSetActivity.this, ChangeMobliePhoneStep1Activity.class);
                this.app.addActivity(AccountSetActivity.this);
                startActivity(changePhoneIntent);
                break;
            case R.id.account_settings_icon_carcard:
                startActivity(new Intent(this, JiebingCarcardActivity.class));
                break;
            case R.id.account_settings_icon_password:
                this.app.addActivity(AccountSetActivity.this);
                Intent modifyPwdIntent = new Intent(AccountSetActivity.this, QuickLoginActivity.class);
                // The "modifypass" action makes QuickLoginActivity open for changing the password
                // rather than logging in.
                modifyPwdIntent.setAction("modifypass");
                startActivity(modifyPwdIntent);
                break;
            case R.id.account_settings_icon_devicesafe:
                startActivity(new Intent(this, DeviceSafeActivity.class));
                break;
            case R.id.account_settings_icon_shoushipassword:
                this.app.addActivity(AccountSetActivity.this);
                startActivity(new Intent(this, ShoushipassSetActivity.class));
                break;
            case R.id.logout_rlay:
                // Opens a web page in CommonHtmlActivity, passed as the "html" and "title" extras.
                Intent intent = new Intent(AccountSetActivity.this, CommonHtmlActivity.class);
                intent.putExtra("html", "http://news.portal.example/topic/zhuanti/upgrade/destroy.html");
                intent.putExtra("title", "注销账号");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Turning the switch on never enables fingerprint login directly: each path either turns
        // it back off or starts verification, and only a successful verification turns it on.
        switch (buttonView.getId()) {
            case R.id.finger_settings_controlSwitch:
                Logger.log("onCheckedChanged isChecked="+isChecked+"mFingerprintIdentify.isFingerprintEnable()="+fingerprintIdentify.isFingerprintEnable()+" mFingerprintIdentify.isRegisteredFingerprint()" +fingerprintIdentify.isRegisteredFingerprint());
                // When no fingerprint is enrolled, both buttons turn the switch back off, which
                // re-enters this method with isChecked false and stores state "0"; confirm also
                // opens system settings.
                if (isChecked&&!fingerprintIdentify.isRegisteredFingerprint()) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .setTitleText("验证指纹")
                            .setContentText("您的设备当前没有可用的指纹，请先录入")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    fingerprintSwitch.setChecked(false);
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    fingerprintSwitch.setChecked(false);
                                    sDialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                }
                            }).show();
                } else if (isChecked&&fingerprintIdentify.isFingerprintEnable()&&fingerprintIdentify.isRegisteredFingerprint()) {

                    // Reached only when the switch is on and the library reports fingerprints both
                    // usable and enrolled; a switch turned on with an enrolled but unusable
                    // fingerprint matches neither branch and changes no stored state.
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .setTitleText("验证指纹")
                            .setContentText("开启后，登陆以及使用电子证照柜时将通过指纹认证")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    fingerprintSwitch.setChecked(false);
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The switch goes back off until
                                    // FirstFingerprintVerifyActivity returns RESULT_OK for request
                                    // 222.
                                    fingerprintSwitch.setChecked(false);
                                    sDialog.dismiss();
                                    Intent firstValidatorIntent = new Intent(AccountSetActivity
                                            .this, FirstFingerprintVerifyActivity.class);
                                    firstValidatorIntent.setAction("from_settings");
                                    // 222 is the request code that onActivityResult checks before
                                    // it turns the switch on.
                                    startActivityForResult(firstValidatorIntent, 222);

                                }
                            })
                            .show();

                }else if(!isChecked){
                    // Turning the switch off, including the automatic resets in the dialogs above,
                    // stores "0".
                    app.setFingerprintState("0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs before onResume, which then recomputes the fingerprint switch from the stored app flag
     * and device availability.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the switch off.
        if (resultCode == RESULT_OK) {
            if (requestCode == 222) {
                fingerprintSwitch.setChecked(true);
                app.setFingerprintState("1");
            }
        }
    }



    /**
     * Receives ServerRequest replies; what 16 is the code submitHighSafety passes for the
     * high-security request.
     */
    @Override
    public boolean handleMessage(Message msg) {
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            //高安全验证设置请求
            case 16:
                // Only result code "0000" stores the requested state; any other code sets the
                // switch opposite to the request, e.g. a failed request for "1" leaves the switch
                // off and the stored state unchanged.
                if ("0000".equals(apiResult.getResultCode())) {
                    //重新赋值
                    app.setHighSafetyState(highSafetyState);
                } else {
                    if(highSafetyState.equals("1")){
                        highSecuritySwitch.setChecked(false);
                    }else if(highSafetyState.equals("0")){
                        highSecuritySwitch.setChecked(true);
                    }
                    BaseToast.showToastNotRepeat(this, "设置失败！", 2000);
                }
                break;
        }
        // Returning false lets the Handler run its own handleMessage too, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Sends userId and the requested state under code "A0108"; the map goes through
     * CommonUtils.toSingleEntryMaps and is then JSON-wrapped twice: once as the RequestData
     * payload and once as the "data" field.
     */
    private void submitHighSafety(String highSafetyState) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        params.put("highSafetyState", highSafetyState);//1=开关开启，0=开关关闭
        List<Map<String, String>> datas = CommonUtils.toSingleEntryMaps(params);
        RequestData data = CommonUtils.createRequestWithNewId("A0108", new Gson().toJson(datas));
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("data", new Gson().toJson(data));
        // The reply returns to handleMessage with what 16.
        new ServerRequest(this, "", map, handler, 16, AppConstants.MODE_ONE, true, "加载中").send();
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked here is the state the
     * user just chose.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.high_settings_controlSwitch) {
            // Turning off asks for confirmation; cancel restores the switch to on, and confirm
            // keeps it off and submits "0".
            if (!highSecuritySwitch.isChecked()) {//开关状态为off
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setTitleText("关闭高安全验证")
                        .setContentText("关闭后，将降低指纹或手势验证的频率\n（长时间切换到后台或重启时进行验证）")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                highSecuritySwitch.setChecked(true);
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                highSecuritySwitch.setChecked(false);
                                sDialog.dismiss();
                                // Set before the request so that handleMessage knows which state
                                // was asked for.
                                highSafetyState = "0";
                                submitHighSafety(highSafetyState);
                            }
                        }).show();
            } else {//开启状态为on
                // Turning on mirrors the off path: cancel sets the switch back off, and confirm
                // keeps it on and submits "1".
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setTitleText("开启高安全验证")
                        .setContentText("开启后，将提高指纹或手势验证的频率\n（切换到后台<1分钟或重启时进行验证）")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                highSecuritySwitch.setChecked(false);
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                highSecuritySwitch.setChecked(true);
                                sDialog.dismiss();
                                highSafetyState = "1";
                                submitHighSafety(highSafetyState);
                            }
                        }).show();
            }
        }
    }
}
