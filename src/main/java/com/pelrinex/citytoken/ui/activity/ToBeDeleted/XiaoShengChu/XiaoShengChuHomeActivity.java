/*
 * Runs a registration screen where the user enters a student name, an 18-character ID number, a
 * guardian phone number and a verification code, then asks the server to send an SMS or voice code
 * and to verify the student. Every server call goes through ServerRequest with this activity's
 * handler and a message code. The replies land in handleMessage, which picks the branch by that
 * code and reads msg.obj as an ApiResult. A successful verification fills a
 * XiaoshengchuVerifyEntity and opens a follow-up activity. The mode field, 1 unless something else
 * assigns it, picks between two sets of service codes and follow-up screens. The countdown counter
 * and the banner title and link are shared between the message handler and the click handler.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted.XiaoShengChu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;
import com.pelrinex.citytoken.entity.JuzhuzhengEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.XiaoshengchuVerifyEntity;
import com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao.YouShengXiaoHasParent_Step1Activity;
import com.pelrinex.citytoken.ui.activity.ToBeDeleted.YouShengXiao.YouShengXiaoNoParent_Step1Activity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog.OnSweetClickListener;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Handler.Callback and click listener, so network replies and taps are
 * both handled by methods of this class on the thread that owns its handler.
 */
public class XiaoShengChuHomeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    @ViewInject(id = R.id.et_studentname)
    private EditText studentNameEdit;

    @ViewInject(id = R.id.et_studentid)
    EditText studentIdEdit;

    @ViewInject(id = R.id.et_parent_phone)
    private EditText parentPhoneEdit;

    @ViewInject(id = R.id.et_verify)
    private EditText verifyCodeEdit;
    
    /**
     * The annotation names onClick as the listener, so a tap here reaches onClick with the
     * R.id.tv_verify id; the same holds for the other annotated views below.
     */
    @ViewInject(id = R.id.tv_verify, methodName = "onClick", listenerName = "onClick")
    private TextView sendVerifyText;
    
    @ViewInject(id = R.id.call_verify, methodName = "onClick", listenerName = "onClick")
    private TextView voiceVerifyText;
    /**
     * Created in onCreate with this as callback. It carries both network replies and the
     * self-rescheduling countdown ticks.
     */
    private Handler handler;

    /**
     * Countdown ticks carry no payload, so handleMessage sees a null obj for this code and the
     * countdown branch never reads it.
     */
    private static final int MSG_COUNTDOWN = 0;

    private static final int COUNTDOWN_SECONDS = 60;

    private static final int MSG_VERIFY_RESULT = 5;
    /**
     * Goes from COUNTDOWN_SECONDS down to 0 while the SMS button is disabled, then is reset to
     * COUNTDOWN_SECONDS for the next request.
     */
    private int countdown = COUNTDOWN_SECONDS;
    
    @ViewInject(id = R.id.next_button, methodName = "onClick", listenerName = "onClick")
    private Button nextButton;
    
    @ViewInject(id = R.id.iv_top)
    private TextView topText;
    
    @ViewInject(id = R.id.txt_tmp10)
    private TextView tipText;

    @ViewInject(id = R.id.title_tv)
    private TextView titleText;
    
    @ViewInject(id = R.id.banner_iv, methodName = "onClick", listenerName = "onClick")
    ImageView bannerImage;
    
    /**
     * Filled from the first banner item when it loads and passed to CommonHtmlActivity on tap;
     * until then a tap sends empty strings.
     */
    private String bannerTitle = "";
    private String bannerLinkUrl = "";

    /**
     * Set only by a "0000" verification reply. The "1004" dialogs pass whatever instance is held
     * at that moment to the query screen.
     */
    private XiaoshengchuVerifyEntity verifyEntity;

    private static final int MSG_LOAD_BANNER = 16;

    private static final int MSG_SEND_VERIFY_CODE = 17;

    private static final int MSG_VOICE_VERIFY_CODE = 18;

    // 0幼升小，1小升初
    int mode = 1;

    /**
     * Any layout text that depends on mode is set before the banner request starts, and the
     * voice-code link is reset to clickable and red each time the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoshengchuhome);
        // Registers the activity with the shared application object, which is reached through the
        // inherited app field.
        app.addActivity(this);
        // Built here on the main thread, so handleMessage runs on the main thread and may touch
        // views directly.
        handler = new Handler(this);

        // With the default mode of 1 this block is skipped and the layout's own texts stay.
        if (mode == 0){
            topText.setText("2016年度芜湖市镜湖区幼升小网上报名");
            titleText.setText("镜湖区幼升小报名入口");
            tipText.setText("报名时所填写资料必须真实有效，如果虚假一切后果自负");
        }
        loadBanner();
        
        //默认语音验证码可点击，并标红
        voiceVerifyText.setClickable(true);
        // Only the "语音验证码" part of the link's current text is coloured; a successful voice request
        // later recolours the same part with text_light.
        ViewUtil.highlightText(voiceVerifyText, voiceVerifyText.getText().toString(), "语音验证码", getResources().getColor(R.color.red));
    }

    @Override
    protected void onDestroy() {
        // Drops a pending tick so the countdown does not update views after the activity is gone.
        // Other message codes are not removed here.
        handler.removeMessages(MSG_COUNTDOWN);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cast before the switch. For MSG_COUNTDOWN the value is null, which is fine because that
        // branch does not use it.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            // 倒计时
            case MSG_COUNTDOWN:
                // Example: starting at 60, ticks show "60秒" down to "1秒" one second apart. The
                // tick that finds 0 resets the counter and re-enables the button with "重新获取", so
                // about 61 seconds pass from the first tick.
                if (countdown == 0) {
                    countdown = COUNTDOWN_SECONDS;
                    sendVerifyText.setText("重新获取");
                    sendVerifyText.setEnabled(true);
                    
                } else {
                    // Disabling on every tick keeps the button unusable for the whole countdown.
                    sendVerifyText.setEnabled(false);
                    sendVerifyText.setText(countdown + "秒");
                    countdown--;
                    // Each tick schedules the next one, so a single sendEmptyMessage starts the
                    // whole chain.
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
                break;
                
            // 提交验证,顺利进入下一步
            case MSG_VERIFY_RESULT:
                // Only "0000" leads to the next screen; "1004" offers the progress query, and any
                // other code shows the server message in a dialog.
                if (result.getCode().equals("0000")) {
                    
                    // Every field below is read with JSONUtils.getString and a default of "", so a
                    // missing key becomes an empty string rather than an error.
                    String responseJson = result.getData().toString();
                    verifyEntity = new XiaoshengchuVerifyEntity();
                    
                    // A new random id is made on every successful verification, so repeating the
                    // step gives the entity a different stuid.
                    verifyEntity.setStuid(UUID.randomUUID().toString());
                    verifyEntity.setIswuhu(JSONUtils.getString(responseJson, "iswuhu", ""));
                    // The student and phone values are read from the input fields as they are when
                    // the reply arrives, not from the request that was sent.
                    verifyEntity.setJianhuPhone(parentPhoneEdit.getText().toString().trim());
                    // Upper-cased the same way as the request value, so an ID ending in a
                    // lowercase x is stored in the form that was submitted.
                    verifyEntity.setStuIdcard(studentIdEdit.getText().toString().toUpperCase().trim());
                    verifyEntity.setStuName(studentNameEdit.getText().toString().trim());
                    verifyEntity.setPaddress(JSONUtils.getString(responseJson, "Paddress", ""));
                    verifyEntity.setPareaCode(JSONUtils.getString(responseJson, "PareaCode", ""));
                    verifyEntity.setPareaName(JSONUtils.getString(responseJson, "PareaName", ""));
                    verifyEntity.setPfidcard(JSONUtils.getString(responseJson, "Pfidcard", ""));
                    verifyEntity.setPfname(JSONUtils.getString(responseJson, "Pfname", ""));
                    verifyEntity.setPmidcard(JSONUtils.getString(responseJson, "Pmidcard", ""));
                    verifyEntity.setPmname(JSONUtils.getString(responseJson, "Pmname", ""));
                    verifyEntity.setPstreetCode(JSONUtils.getString(responseJson, "PstreetCode", ""));
                    verifyEntity.setPstreetName(JSONUtils.getString(responseJson, "PstreetName", ""));
                    verifyEntity.setSchoolAreaCode(JSONUtils.getString(responseJson, "schoolAreaCode", ""));
                    verifyEntity.setSchoolAreaName(JSONUtils.getString(responseJson, "schoolAreaName", ""));
                    verifyEntity.setSchoolName(JSONUtils.getString(responseJson, "schoolName", ""));
                    verifyEntity.setStudentCode(JSONUtils.getString(responseJson, "studentCode", ""));
                    verifyEntity.setStudentSex(JSONUtils.getString(responseJson, "studentSex", ""));
                    verifyEntity.setZfm(JSONUtils.getString(responseJson, "zfm", ""));
                    verifyEntity.setWzfm(JSONUtils.getString(responseJson, "Wzfm", ""));
                    verifyEntity.setXfidcard(JSONUtils.getString(responseJson, "Xfidcard", ""));
                    verifyEntity.setXfname(JSONUtils.getString(responseJson, "Xfname", ""));
                    verifyEntity.setXmphone(JSONUtils.getString(responseJson, "Xmphone", ""));
                    verifyEntity.setXfphone(JSONUtils.getString(responseJson, "Xfphone", ""));
                    verifyEntity.setXmidcard(JSONUtils.getString(responseJson, "Xmidcard", ""));
                    verifyEntity.setXmname(JSONUtils.getString(responseJson, "Xmname", ""));

                    // 解析居住证列表，解析失败时不进入下一步
                    try {
                        
                        // getJSONArray throws when "jzzs" is absent, and each getString below
                        // throws when an item lacks its key. Either way the catch ends the
                        // handling with no navigation and shows a toast to the user.
                        JSONArray json = new JSONObject(responseJson).getJSONArray("jzzs");
                        JSONObject obj = null;    
                        // The shared list is emptied first so a second successful verification
                        // does not append to the entries from the first.
                        juzhuzhengList.clear();
                        if (json.length() > 0) {
                            
                            // Items are read in array order, and the ID in each item is
                            // upper-cased like the student ID.
                            for(int i = 0; i < json.length(); i++) {
                                
                                obj = json.getJSONObject(i);
                                
                                JuzhuzhengEntity entity = new JuzhuzhengEntity();
                                entity.setAddress(obj.getString("address"));
                                entity.setName(obj.getString("name"));
                                entity.setAreaCode(obj.getString("areaCode"));
                                entity.setIdcard(obj.getString("idcard").toUpperCase());
                                entity.setJZZBH(obj.getString("JZZBH"));
                                entity.setAreaName(obj.getString("areaName"));
                                
                                juzhuzhengList.add(entity);
                                
                            }
                            
                            
                        }
                        
                        // The entity holds this same list instance, not a copy made here.
                        verifyEntity.setJzzs(juzhuzhengList);
                        
                        // If both Pfname and Pmname are empty (absent keys count as empty through
                        // the "" default), the no-guardian screen for the current mode is opened;
                        // otherwise the with-guardian screen is opened.
                        Intent intent;
                        // 判断户籍，如果没有监护人信息，跳转无监护人小升初流程
                        if (verifyEntity.getPfname().equals("") && verifyEntity.getPmname().equals("")){
                            if (mode == 0){
                                intent = new Intent(this,
                                    YouShengXiaoNoParent_Step1Activity.class);
                            } else{
                                intent = new Intent(this,
                                    XiaoShengChuCheckHouseStep1_NoParentActivity.class);
                            }
                        }else{
                            
                            if (mode == 0){
                                intent = new Intent(this,
                                    YouShengXiaoHasParent_Step1Activity.class);
                            }else{
                                intent = new Intent(this,
                                    XiaoShengChuCheckHouseStep1Activity.class);
                            }
                            
                        }
                        
                        // The follow-up screens receive the entity under the key "xscinfo", so any
                        // screen reading it must use that key.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("xscinfo", verifyEntity);
                        
                        intent.putExtras(bundle);
                        startActivity(intent);
                        
                    } catch (Exception e) {
                        // Any failure in parsing or navigation ends here, so the user stays on
                        // this screen with a retry hint.
                        BaseToast.showToastNotRepeat(this, "数据解析失败，请稍后重试", 2000);
                    }

                } else if (result.getCode().equals("1004")){
                    // In mode 0 a "1004" reply shows nothing at all.
                    if (mode != 0){
                        new SweetAlertDialog(this).setTitleText("去查看报名进度")
                        .setContentText(result.getMessage())
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(
                                    SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();

                            }
                        })
                        .setConfirmClickListener(
                                new OnSweetClickListener() {

                                    @Override
                                    public void onClick(
                                            SweetAlertDialog sweetAlertDialog) {
                                        
                                        sweetAlertDialog.dismiss();
                                        
                                        Intent intent = new Intent(XiaoShengChuHomeActivity.this,
                                                XiaoShengChuQueryActivity.class);

                                        Bundle bundle = new Bundle();
                                        // Passes the entity currently held; it comes from an
                                        // earlier "0000" verification reply in this activity, if
                                        // there was one.
                                        bundle.putSerializable("xscinfo", verifyEntity);
                                        
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                })
                        .show();
                    }
                }else {
                    // 非计划内消息弹窗提示即可
                    new SweetAlertDialog(this).setTitleText("温馨提示").setContentText(result.getMessage())
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    })
                    .show();
                    
                }
                break;
            case MSG_LOAD_BANNER:
                try {
                    if (result.getCode().equals("0000")) {

                        // The data is expected to be a JSON array of banner items; a parse failure
                        // goes to the JSONException catch below.
                        JSONArray jsonArray = new JSONArray(result.getData());
                        // An empty list hides the banner and returns early; this returns false,
                        // the same value the end of the method returns.
                        if (jsonArray.length() == 0) {
                            bannerImage.setVisibility(View.GONE);
                            return false;
                        }
                        
                        // Only the first item is used; any further items are ignored.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        
                        // getString throws when a key is missing. In that case the title may
                        // already be updated while the link and image are not, and the catch only
                        // prints the stack trace.
                        bannerTitle = jsonObject.getString("title");

                        bannerLinkUrl = jsonObject.getString("imgLinkUrl");
                        
                        // The image loads asynchronously through the inherited loader and options,
                        // and only onLoadingComplete changes the view. A failed or cancelled load
                        // leaves the banner as the layout shows it.
                        mImageLoader.loadImage(jsonObject.getString("imgUrl"),
                                mOption, new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(
                                            String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(
                                            String imageUri, View view,
                                            FailReason failReason) {

                                    }

                                    // The loaded bitmap is shown in the banner image view.
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                        bannerImage
                                                .setImageBitmap(loadedImage);

                                    }

                                    @Override
                                    public void onLoadingCancelled(
                                            String imageUri, View view) {

                                    }
                                });

                    } else {
                        // Any non-"0000" code hides the banner, so it is shown only when there is
                        // content to show.
                        bannerImage.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MSG_SEND_VERIFY_CODE:
                if (result.getCode().equals("0000")) {
                    // The countdown starts only after the server confirms the SMS was sent, not
                    // when the button is tapped.
                    handler.sendEmptyMessage(MSG_COUNTDOWN);

                } else {
                    // In mode 1, codes "1001" to "1003" show the server message in a dialog, and
                    // "1004" offers to open the progress query. In mode 0 these codes show
                    // nothing, and any other code shows the message as a toast.
                    if (result.getCode().equals("1003") || result.getCode().equals("1001") || result.getCode().equals("1002")){
                        
                        if (mode != 0){
                            new SweetAlertDialog(this).setTitleText("温馨提示").setContentText(result.getMessage())
                            .setConfirmText("确定")
                            .setConfirmClickListener(new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();

                                }
                            })
                            .show();
                        
                        }
                        
                    } else if (result.getCode().equals("1004")){
                        if (mode != 0){
                            new SweetAlertDialog(this).setTitleText("去查看报名进度")
                            .setContentText(result.getMessage())
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(
                                        SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();

                                }
                            })
                            .setConfirmClickListener(
                                    new OnSweetClickListener() {

                                        @Override
                                        public void onClick(
                                                SweetAlertDialog sweetAlertDialog) {
                                            
                                            sweetAlertDialog.dismiss();
                                            
                                            Intent intent = new Intent(XiaoShengChuHomeActivity.this,
                                                    XiaoShengChuQueryActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("xscinfo", verifyEntity);
                                            
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    })
                            .show();
                        }
                    }else {
                        
                        // Codes outside the handled set show only a short toast with the server's
                        // text.
                        BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
                    }
                    
                }
                break;
            case MSG_VOICE_VERIFY_CODE:
                // The string literal is on the left, so a null code takes the else branch here
                // instead of throwing at this comparison.
                if ("0000".equals(result.getCode())) {
                    // After one successful voice request the link stays unclickable and greyed
                    // until the activity is created again, since only onCreate makes it clickable.
                    voiceVerifyText.setClickable(false);
                    ViewUtil.highlightText(voiceVerifyText, voiceVerifyText.getText().toString(),
                        "语音验证码", getResources().getColor(R.color.text_light));
                    // Shown for 5000 ms, longer than the 2000 ms used for the other toasts,
                    // because it tells the user which number will call.
                    BaseToast.showToastNotRepeat(this, "您将收到号码为05550100000的来电，请注意接听", 5000);

                } else {
                    // Same handling as the SMS reply: a dialog in mode 1 for "1001" to "1003", the
                    // progress-query dialog in mode 1 for "1004", and a toast for any other code.
                    if (result.getCode().equals("1003") || result.getCode().equals("1001") || result.getCode().equals("1002")){
                        
                        if (mode != 0){
                            new SweetAlertDialog(this).setTitleText("温馨提示").setContentText(result.getMessage())
                            .setConfirmText("确定")
                            .setConfirmClickListener(new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();

                                }
                            })
                            .show();
                        
                        }
                        
                    } else if (result.getCode().equals("1004")){
                        if (mode != 0){
                            new SweetAlertDialog(this).setTitleText("去查看报名进度")
                            .setContentText(result.getMessage())
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(
                                        SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();

                                }
                            })
                            .setConfirmClickListener(
                                    new OnSweetClickListener() {

                                        @Override
                                        public void onClick(
                                                SweetAlertDialog sweetAlertDialog) {
                                            
                                            sweetAlertDialog.dismiss();
                                            
                                            Intent intent = new Intent(XiaoShengChuHomeActivity.this,
                                                    XiaoShengChuQueryActivity.class);

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("xscinfo", verifyEntity);
                                            
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    })
                            .show();
                        }
                    }else {
                        BaseToast.showToastNotRepeat(this, result.getMessage(), 2000);
                    }
                    
                }
                break;

            default:
                break;
        }

        // Returning false lets the Handler go on to its own handleMessage, which does nothing here
        // because the Handler is not subclassed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each branch is tied to a view id that the field annotations bind to this method.
        switch (v.getId()) {
            // 获取验证码
            case R.id.tv_verify:
                // The code request is sent only when all three inputs pass validateInput; mode
                // decides which service is called, and "0" asks for an SMS.
                if (validateInput()) {
                    if (mode == 0){
                        sendPhoneVerifyCode("0");
                    }else{
                        sendVerifyCode("0");
                    }
                    
                }

                break;
            case R.id.call_verify:
                // 二次确认
                if (validateInput()) {
                    // The voice request needs a second confirmation; only the confirm button sends
                    // type "1", and cancel sends nothing.
                    new SweetAlertDialog(this).setTitleText("获取免费语音验证码")
                            .setContentText("您将收到号码为05550100000的来电，请注意接听").setCancelText("取消").setConfirmText("确定")
                            .showCancelButton(true).setCancelClickListener(new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();

                                }
                            }).setConfirmClickListener(new OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    if (mode == 0){
                                        sendPhoneVerifyCode("1");
                                    }else{
                                        sendVerifyCode("1");
                                    }
                                    
                                }
                            }).show();
                }

                break;
            // 下一页
            case R.id.next_button:
                if (validateInput()) {
                    // An empty verification code makes the tap do nothing, with no message; the
                    // code itself is sent unchecked for format.
                    if (!verifyCodeEdit.getText().toString().equals("")){
                        
                        if (mode == 0){
                            submitParentInfo();
                        }else{
                            submitStudentInfo();
                        }
                    }
                    
                }
                
                break;

            case R.id.banner_iv:

                // Uses the banner title and link stored by the MSG_LOAD_BANNER branch; both are
                // empty strings if no banner has loaded.
                Intent intent = new Intent(this, CommonHtmlActivity.class);
                intent.putExtra("html", bannerLinkUrl);
                intent.putExtra("title", bannerTitle);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 请求轮播图数据
     */
    private void loadBanner() {
        Map<String, String> dataItemMap = new HashMap<String, String>();  
        // In mode 0 the request also carries pageId "10"; cityCode is sent in every mode.
        if (mode == 0){
            dataItemMap.put("pageId", "10");  
        }
        dataItemMap.put("cityCode", "3402");
        // The field map is turned into a list by CommonUtils.toSingleEntryMaps, serialised with
        // Gson, and wrapped in a RequestData made with the "P0105" service code.
        List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(dataItemMap);
        RequestData rqData = CommonUtils.createRequestWithNewId("P0105",
                new com.google.gson.Gson().toJson(body));
        Map<String, String> param = new HashMap<String, String>();
        // Every request in this class sends an empty key and puts the serialised RequestData under
        // "data".
        param.put("key", "");
        param.put("data", new com.google.gson.Gson().toJson(rqData));

        // The reply comes back to handleMessage under MSG_LOAD_BANNER.
        new ServerRequest(this, "", param, handler, MSG_LOAD_BANNER,
                AppConstants.MODE_ONE, true, "加载中").start();
    }

    /**
     * 输入验证
     */
    private boolean validateInput() {
        // All three values are trimmed, so surrounding spaces never cause a failure.
        String studentName = studentNameEdit.getText().toString().trim();
        String studentId = studentIdEdit.getText().toString().trim();
        String parentPhone = parentPhoneEdit.getText().toString().trim();

        // Checks run in order and stop at the first failure, so the user sees one toast at a time,
        // for the first bad field.
        if (studentName.equals("")) {
            BaseToast.showToastNotRepeat(this, "请输入学生姓名", 2000);
            return false;
        }

        // Only the length is checked: any 18-character value passes, and the characters themselves
        // are not validated here.
        if (studentId.equals("") || studentId.length() != 18) {
            BaseToast.showToastNotRepeat(this, "请输入正确的身份证号码", 2000);
            return false;
        }
        
        // Requires exactly 11 digits starting with 13 to 19. Example: "13800000000" passes, while
        // "12800000000" and the 10-digit "1380000000" fail.
        if (!parentPhone.matches("^(19|14|16|13|15|18|17)[0-9]{9}$")) {
            BaseToast.showToastNotRepeat(this, "请输入正确的手机号", 2000);
            return false;

        }

        // True means all three fields passed; no field is changed by the check.
        return true;
    }

    /**
     * 发送验证码，type 为 0 时短信，为 1 时语音
     */
    final void sendVerifyCode(String type) {

        // The request carries the login user id, the upper-cased ID, the name, the phone and the
        // type, under service code "XSC001".
        Map<String, String> dataItemMap = new HashMap<String, String>();
        dataItemMap.put("userId", app.getLoginUserId());
        dataItemMap.put("idcard", studentIdEdit.getText().toString().toUpperCase().trim());
        dataItemMap.put("name", studentNameEdit.getText().toString().trim());
        dataItemMap.put("phone", parentPhoneEdit.getText().toString().trim());
        dataItemMap.put("type", type);

        List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(dataItemMap);
        RequestData rqData = CommonUtils.createRequestWithNewId("XSC001", new com.google.gson.Gson()
                .toJson(body));
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", "");
        param.put("data", new com.google.gson.Gson().toJson(rqData));
        // The type decides which message code the reply arrives under. Any type other than "0" or
        // "1" builds the request but never starts it.
        if (type.equals("0")) {
            new ServerRequest(this, "", param, handler, MSG_SEND_VERIFY_CODE, AppConstants.MODE_ONE, true, "").start();

        } else if (type.equals("1")) {
            new ServerRequest(this, "", param, handler, MSG_VOICE_VERIFY_CODE, AppConstants.MODE_ONE, true, "").start();
        }

    }
    
    
    /**
     * 向监护人手机发送验证码，type 为 0 时短信，为 1 时语音
     */
    final void sendPhoneVerifyCode(String type) {

        // Only the phone number, busiType "1" and the type are sent, under service code "COM001";
        // the student fields are not sent.
        Map<String, String> dataItemMap = new HashMap<String, String>();
        dataItemMap.put("busiType", "1");
        dataItemMap.put("phoneNum", parentPhoneEdit.getText().toString().trim());
        dataItemMap.put("type", type);

        List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(dataItemMap);
        RequestData rqData = CommonUtils.createRequestWithNewId("COM001", new com.google.gson.Gson()
                .toJson(body));
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", "");
        param.put("data", new com.google.gson.Gson().toJson(rqData));
        // Replies share MSG_SEND_VERIFY_CODE and MSG_VOICE_VERIFY_CODE with sendVerifyCode, so
        // handleMessage treats both services alike.
        if (type.equals("0")) {
            new ServerRequest(this, "", param, handler, MSG_SEND_VERIFY_CODE, AppConstants.MODE_ONE, true, "").start();

        } else if (type.equals("1")) {
            new ServerRequest(this, "", param, handler, MSG_VOICE_VERIFY_CODE, AppConstants.MODE_ONE, true, "").start();
        }

    }

    /**
     * 第一步：学生身份核实
     */
    private void submitStudentInfo(){
        // Sends the same student fields as the code request, plus the entered verification code,
        // under service code "XSC012".
        Map<String, String> dataItemMap = new HashMap<String, String>();  
        dataItemMap.put("userId", app.getLoginUserId());
        dataItemMap.put("idcard", studentIdEdit.getText().toString().toUpperCase().trim());
        dataItemMap.put("name", studentNameEdit.getText().toString().trim());
        dataItemMap.put("phone", parentPhoneEdit.getText().toString().trim());
        dataItemMap.put("verifyCode", verifyCodeEdit.getText().toString().trim());
        
        
        List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(dataItemMap);
        RequestData rqData = CommonUtils.createRequestWithNewId("XSC012",
                new com.google.gson.Gson().toJson(body));
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", "");
        param.put("data", new com.google.gson.Gson().toJson(rqData));

        // The reply is handled in the MSG_VERIFY_RESULT branch, which builds the entity and opens
        // the next screen.
        new ServerRequest(this, "", param, handler, MSG_VERIFY_RESULT,
                AppConstants.MODE_ONE, true, "加载中").start();
    }
    
    /**
     * Used in mode 0. It sends the same fields as submitStudentInfo under service code "YSX012",
     * with the user key written as "userid".
     */
    private void submitParentInfo(){
        Map<String, String> dataItemMap = new HashMap<String, String>();  
        dataItemMap.put("userid", app.getLoginUserId());
        dataItemMap.put("idcard", studentIdEdit.getText().toString().toUpperCase().trim());
        dataItemMap.put("name", studentNameEdit.getText().toString().trim());
        dataItemMap.put("phone", parentPhoneEdit.getText().toString().trim());
        dataItemMap.put("verifyCode", verifyCodeEdit.getText().toString().trim());
        
        List<Map<String, String>> body = CommonUtils.toSingleEntryMaps(dataItemMap);
        RequestData rqData = CommonUtils.createRequestWithNewId("YSX012",
                new com.google.gson.Gson().toJson(body));
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", "");
        param.put("data", new com.google.gson.Gson().toJson(rqData));

        // Shares MSG_VERIFY_RESULT with submitStudentInfo, so both replies go through the same
        // parsing and routing.
        new ServerRequest(this, "", param, handler, MSG_VERIFY_RESULT,
                AppConstants.MODE_ONE, true, "加载中").start();
    }
    
    /**
     * One list for the life of the activity. It is cleared and refilled on each successful
     * verification, and the verify entity holds this same instance.
     */
    private List<JuzhuzhengEntity> juzhuzhengList = new ArrayList<JuzhuzhengEntity>();
}
