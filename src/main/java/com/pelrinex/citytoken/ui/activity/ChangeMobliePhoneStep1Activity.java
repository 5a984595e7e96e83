/*
 * Runs step one of changing the account's phone number: it shows the stored number masked and
 * starts the flow with updateProfile when the save button is pressed. RequestManager2 reports each
 * result to doOperation, which reposts it to the Handler so handleMessage acts on it by what code.
 * Code 3 asks for the login password, either directly on "0000" or after a warning dialog showing
 * the server message. Code 1 is the reply to login with that password; on success it opens step
 * two. The pass field carries the typed password from the dialog to the step-two Intent.
 */
package com.pelrinex.citytoken.ui.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog.OnSweetClickListener;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.RequestManager2;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;

public class ChangeMobliePhoneStep1Activity extends BaseCityActivity implements
        Callback, OnClickListener, RequestManager2.JsOperationListener {

    private Handler handler;
    /**
     * Password typed in the dialog; set before login is called so it can be passed to step two
     * when the code-1 reply arrives.
     */
    private String pass;

    @ViewInject(id = R.id.savebtn, methodName = "onClick", listenerName = "onClick")
    private Button saveButton;
    @ViewInject(id = R.id.tmptv2)
    private TextView maskedPhoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_moblie_phone_step1);
        handler = new Handler(this);
        mserRequestUtil = new RequestManager2(ChangeMobliePhoneStep1Activity.this);
        // Registering this activity as listener routes every RequestManager2 result through
        // doOperation.
        mserRequestUtil.setListener(this);
        // 手机号中间四位打码显示
        String phoneNum = !StringUtils.isBlank(app.getPhoneNumber())?app.getPhoneNumber().substring(0,3)+"****"+app.getPhoneNumber().substring(app.getPhoneNumber().length()-4,app.getPhoneNumber().length()):"***";
        // The number keeps its first three and last four digits, e.g. 13800001234 becomes
        // 138****1234; a blank number shows "***".
        maskedPhoneView.setText(phoneNum);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each case casts msg.obj to ApiResult, as doOperation always supplies one.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case 1:// 修改手机号步骤1, 密码校验
                if ("0000".equals(result.getResultCode())) {
                    String pwdVerifysuccess = result.getResultData().toString();
                    // Success needs code "0000" and a payload that is neither empty nor the text
                    // "null"; "0000" with such a payload does nothing and shows no toast.
                    if (!TextUtils.isEmpty(pwdVerifysuccess) && !"null".equals(pwdVerifysuccess)) {
                    //跳转到第二步
                    app.addActivity(ChangeMobliePhoneStep1Activity.this);
                    Intent intent = new Intent(ChangeMobliePhoneStep1Activity.this,
                            ChangeMobliePhoneStep2Activity.class);
                    // Step two receives the verified password as the "pass" extra and the action
                    // "changephone".
                    intent.putExtra("pass", pass);
                    intent.setAction("changephone");
                    startActivity(intent);
                    }
                } else {
                    // Toast msg
                    BaseToast.showToastNotRepeat(ChangeMobliePhoneStep1Activity.this,
                            "登录密码输入错误...", 2000);
                }
                break;

            case 3:// 修改手机号步骤1, 校验弹框
                // On "0000" the password dialog opens at once; on any other code the server
                // message is shown first and the same dialog opens only if the user continues.
                if ("0000".equals(result.getResultCode())) {

                    // 输入登录密码
                    final Builder builder = new AlertDialog.Builder(ChangeMobliePhoneStep1Activity.this);
                    // 设置提示对话框的view
                    View view = View.inflate(ChangeMobliePhoneStep1Activity.this, R.layout.alertdialog_changemobliephone, null);
                    final EditText guardEdit = (EditText)view.findViewById(R.id.et_dialog_confirmphoneguardpswd);
                    final AlertDialog guardDialog =builder.create();
                    // The custom view is set with zero spacing so the inflated layout fills the
                    // dialog.
                    guardDialog.setView(view, 0, 0, 0, 0);
                    Button okbtn = (Button) view.findViewById(R.id.btn_dialog_resolve_confirmphoneguardpswd);
                    okbtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A blank password keeps the dialog open with a toast; otherwise the
                            // dialog closes and login is sent with the stored phone number, its
                            // reply arriving as code 1.
                            pass = guardEdit.getText().toString().trim();
                            if (StringUtils.isBlank(pass)) {
                                BaseToast.showToastNotRepeat(ChangeMobliePhoneStep1Activity.this, "请输入您的登录密码...", 2000);
                            } else {
                                guardDialog.cancel();
                                mserRequestUtil.login(app.getPhoneNumber(), pass);
                            }
                        }
                    });
                    Button cancelbtn = (Button) view.findViewById(R.id.btn_dialog_cancel_confirmphoneguardpswd);
                    cancelbtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            guardDialog.cancel();
                        }
                    });
                    guardDialog.show();

                } else {
                    // The warning shows the server's result message; cancel only dismisses it, and
                    // confirm dismisses it and builds the password dialog.
                    final SweetAlertDialog dialog = new SweetAlertDialog(
                            ChangeMobliePhoneStep1Activity.this, 3);
                    dialog.setTitleText("温馨提示")
                            .setContentText(result.getResultMessage())
                            .setConfirmText("继续").setCancelText("取消")
                            .showCancelButton(true).showContentText(true)
                            .setCancelClickListener(new OnSweetClickListener() {

								@Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new OnSweetClickListener() {

								@Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    // Same dialog and handlers as the "0000" branch, so both paths
                                    // end in login with the typed password.
                                    sweetAlertDialog.dismiss();
                                    // 输入登录密码
                                    final Builder builder = new AlertDialog.Builder(ChangeMobliePhoneStep1Activity.this);
                                    // 设置提示对话框的view
                                    View view = View.inflate(ChangeMobliePhoneStep1Activity.this, R.layout.alertdialog_changemobliephone, null);
                                    final EditText guardEdit = (EditText)view.findViewById(R.id.et_dialog_confirmphoneguardpswd);
                                    final AlertDialog guardDialog =builder.create();
                                    guardDialog.setView(view, 0, 0, 0, 0);
                                    Button okbtn = (Button) view.findViewById(R.id.btn_dialog_resolve_confirmphoneguardpswd);
                                    okbtn.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            pass = guardEdit.getText().toString().trim();
                                            if (StringUtils.isBlank(pass)) {
                                                BaseToast.showToastNotRepeat(ChangeMobliePhoneStep1Activity.this, "请输入您的登录密码...", 2000);
                                            } else {
                                                guardDialog.cancel();
                                                mserRequestUtil.login(app.getPhoneNumber(), pass);
                                            }
                                        }
                                    });
                                    Button cancelbtn = (Button) view.findViewById(R.id.btn_dialog_cancel_confirmphoneguardpswd);
                                    cancelbtn.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            guardDialog.cancel();
                                        }
                                    });
                                    guardDialog.show();
                                }

                            }).show();
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.savebtn:
		           // The reply to this call comes back through doOperation and is handled as code
		           // 3.
		           mserRequestUtil.updateProfile();
                break;

            default:
                break;
        }
    }

    @Override
    public String doOperation(ApiResult result, String data, int what) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = result;
        handler.sendMessage(msg);
        // The null return gives RequestManager2 no string back.
        return null;

    }
}
