/*
 * Shows and changes whether gesture protection is on for the logged-in user, using the isopen flag
 * in the ShoushipassDao record. The switch starts from that flag. Turning it on asks for
 * confirmation, then opens GestureEditActivity with action "openpass"; turning it off opens
 * GestureModifyActivity with "closepass" when a pattern is saved. The modify row opens the edit or
 * modify screen depending on whether a pattern exists. A receiver registered in onCreate and
 * unregistered in onDestroy resyncs the switch when the open or close action is broadcast.
 */
package com.pelrinex.citytoken.ui.activity.ShouShiPass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

public class ShoushipassSetActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Never assigned in this class: the ViewInject annotation binds it by id and routes its clicks
     * to btnClick.
     */
    @ViewInject(id = R.id.shoushi_settings_modify, listenerName = "onClick", methodName = "btnClick")
    private RelativeLayout modifyLayout;

    /**
     * Also bound through ViewInject; onCreate reads it right after setContentView.
     */
    @ViewInject(id = R.id.shoushi_settings_controlSwitch)
    private CheckBox controlSwitch;

    private ShoushipassDao shoushipassDao;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two calls must stay matched.
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoushipass_set);
        shoushipassDao = new ShoushipassDao(this);
        ShoushipassInfo infoByID = shoushipassDao.getShoushiInfoByID(app
                .getLoginUserId());
        // The switch starts on only when a record exists and its isopen is "1"; a missing record
        // counts as off.
        if (null != infoByID) {
            if (infoByID.getIsopen().equals("1")) {
                controlSwitch.setChecked(true);
            } else {
                controlSwitch.setChecked(false);
            }
        } else {
            controlSwitch.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so restoring the saved state
        // triggers no prompt. Later setChecked calls, from the receiver or the cancel button, do
        // reach onCheckedChanged, but only when the checked state actually changes.
        controlSwitch.setOnCheckedChangeListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BROADCAST_SHOUSHIOPEN");
        intentFilter.addAction("android.intent.action.BROADCAST_SHOUSHICLOSE");
        registerReceiver(statusReceiver, intentFilter);

    }

    /**
     * If there is no record or gesture is not open, a warning dialog appears and both its buttons
     * only dismiss it. If open with no saved pattern, GestureEditActivity opens. If open with a
     * saved pattern, GestureModifyActivity opens with "modifypass". This activity is added to the
     * app's list before each launch.
     */
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.shoushi_settings_modify:
                ShoushipassInfo info = shoushipassDao.getShoushiInfoByID(app
                                .getLoginUserId());
                if (null == info) {
                    SweetAlertDialog dialog = new SweetAlertDialog(ShoushipassSetActivity.this,
                            SweetAlertDialog.WARNING_TYPE).setTitleText("手势密码")
                            .setContentText("请开启手势密码").setConfirmText("确定").showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            }).setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    });
                    dialog.show();
                } else {
                    if (info.getIsopen().equals("1")) {
                        if (StringUtils.isBlank(info.getShoushipass())) {
                            Intent intent = new Intent(ShoushipassSetActivity.this,
                                    GestureEditActivity.class);
                            app.addActivity(ShoushipassSetActivity.this);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ShoushipassSetActivity.this,
                                    GestureModifyActivity.class);
                            app.addActivity(ShoushipassSetActivity.this);
                            intent.setAction("modifypass");
                            startActivity(intent);
                        }
                    } else {
                        SweetAlertDialog dialog = new SweetAlertDialog(ShoushipassSetActivity.this,
                                SweetAlertDialog.WARNING_TYPE).setTitleText("手势密码")
                                .setContentText("请开启手势密码").setConfirmText("确定").showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                }).setConfirmClickListener(
                                        new SweetAlertDialog.OnSweetClickListener() {

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                            }
                                        });
                        dialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.shoushi_settings_controlSwitch:
                ShoushipassInfo info = shoushipassDao.getShoushiInfoByID(app
                                .getLoginUserId());
                if (isChecked) {
                    // Already open, for example when the receiver turns the switch on to match the
                    // store, so no prompt is shown.
                    if (null != info && info.getIsopen().equals("1")) {

                    } else {
                    	// Cancel turns the switch back off, which re-enters this method with
                    	// false. Confirm opens GestureEditActivity with "openpass" and leaves the
                    	// switch on until a broadcast resyncs it. setCancelable(false) forces a
                    	// choice between the two buttons.
                    	SweetAlertDialog dialog = new SweetAlertDialog(ShoushipassSetActivity.this,
                            SweetAlertDialog.WARNING_TYPE).setTitleText("手势密码")
                            .setContentText("只有在进入我的应用时需要手势密码").setCancelText(
                                    "取消").setConfirmText("确定").showCancelButton(true).setCancelClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                        	sDialog.dismiss();
                                            controlSwitch.setChecked(false);
                                        }
                                    }).setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                        	sDialog.dismiss();
                                            Intent intent = new Intent(
                                                    ShoushipassSetActivity.this,
                                                    GestureEditActivity.class);
                                            intent.setAction("openpass");
                                            startActivity(intent);
                                        }
                                    });
                        dialog.show();
                    	dialog.setCancelable(false);
                    
                    }
                } else {
                    // With no record or a blank pattern nothing happens: the switch stays off and
                    // the stored record is unchanged. With a pattern, GestureModifyActivity with
                    // "closepass" handles the close.
                    if (null != info) {
                        if (StringUtils.isBlank(info.getShoushipass())) {

                        } else {
                            Intent intent = new Intent(ShoushipassSetActivity.this,
                                    GestureModifyActivity.class);
                            app.addActivity(ShoushipassSetActivity.this);
                            intent.setAction("closepass");
                            startActivity(intent);
                        }
                    }

                }
                break;

        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The open action re-reads the stored isopen flag; the close action forces the switch off.
     * Because the change listener is attached, each state change made here also runs
     * onCheckedChanged.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("android.intent.action.BROADCAST_SHOUSHIOPEN")) {
                ShoushipassInfo info = shoushipassDao.getShoushiInfoByID(app
                                .getLoginUserId());
                if (null != info) {
                    if (info.getIsopen().equals("1")) {
                        controlSwitch.setChecked(true);
                    } else {
                        controlSwitch.setChecked(false);
                    }
                } else {
                    controlSwitch.setChecked(false);
                }

            } else if (action.equals("android.intent.action.BROADCAST_SHOUSHICLOSE")) {
                controlSwitch.setChecked(false);
            }
        }
    };
}
