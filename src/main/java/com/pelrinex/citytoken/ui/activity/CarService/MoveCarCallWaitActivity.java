/*
 * Shows the outcome of a move-car call request handed over in the intent extras, then waits for
 * the user to phone the other car owner. onCreate fills in the location and plate, then shows
 * either the success panel with the short number (resultCode "0000") or the failure panel with
 * resultMsg, and registers PhoneStateReceiver. The call button dials the shortNumber field. The
 * receiver watches the call state, and once an off-hook call to a number starting with "95" is
 * seen, it opens MoveCarResultActivity and closes this screen. The receiver stays registered until
 * onDestroy.
 */
package com.pelrinex.citytoken.ui.activity.CarService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ViewUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

/**
 * 等待拨打车主电话
 * PackageName:com.pelrinex.citytoken.ui.activity.CarService
 */
public class MoveCarCallWaitActivity extends BaseCityActivity implements Handler.Callback,View.OnClickListener {
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;
    @ViewInject(id = R.id.carnumber_tv)
    private TextView carNumberTv;
    @ViewInject(id = R.id.tmptv4)
    private TextView locationTv;
    @ViewInject(id = R.id.hjsb_rl)
    private RelativeLayout failLayout;
    @ViewInject(id = R.id.hjcg_ll)
    private LinearLayout successLayout;
    @ViewInject(id = R.id.hjsb_desc_tv)
    private TextView failDescTv;
    @ViewInject(id = R.id.hjsb_img)
    private ImageView failImage;
    @ViewInject(id = R.id.hjcg_desc2_tv)
    private TextView successDescTv;
    @ViewInject(id = R.id.hjcgsj_desc_tv)
    private TextView successTimeTv;
    @ViewInject(id = R.id.hj_button,listenerName = "onClick",methodName = "onClick")
    private Button callButton;

    private Handler handler;
    /**
     * Set only on the "0000" path, from the shortNumber key of result. It becomes "" if that key
     * is absent and stays null when the request failed or no extras came in.
     */
    private String shortNumber;
    private PhoneStateReceiver receiver;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Uses the same placeholder drawable while loading, on failure and for an empty URI. Images
     * are cached in memory only and decoded as RGB_565, which takes 2 bytes per pixel instead of 4
     * for ARGB_8888.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.work_knowledge_ad)
            .showImageOnFail(R.mipmap.work_knowledge_ad)
            .showImageForEmptyUri(R.mipmap.work_knowledge_ad)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_call_wait);
        this.handler = new Handler(this);
        // Registers this screen with the shared app object; the receiver later calls
        // app.finishActivities after a successful call.
        this.app.addActivity(this);
        this.titleBar.setRightTextClickListener(this);//注册标题监听事件
        Bundle bundle = this.getIntent().getExtras();
        // With no extras, both panels keep their layout visibility and shortNumber stays null.
        if(bundle!=null) {
            //挪车时当前位置的地点
            String location = bundle.getString("location");
            String carnumber = bundle.getString("carnumber");
            String phoneNumber = bundle.getString("phoneNumber");
            String msg= bundle.getString("resultMsg");//接口成功或失败消息内容
            String code= bundle.getString("resultCode");//接口返回状态码
            String result = bundle.getString("result");//接口返回的内容

            this.locationTv.setText("当前位置:"+location);
            this.carNumberTv.setText(carnumber);
            Logger.log("fw","location="+location+"carnumber="+carnumber);
            // Any other code, including a missing (null) one, falls into the failure branch,
            // because "0000".equals(null) is false.
            if("0000".equals(code)){
                //得到对方的挪车短号
                this.shortNumber = JSONUtils.getString(result,"shortNumber","");
                successDescTv.setText(shortNumber);//挪车电话
                successTimeTv.setText("请使用"+phoneNumber+"号码拨打对方车主电话哦~");
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
            }else{
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                failDescTv.setText(msg);
                failImage.setImageDrawable(getResources().getDrawable(R.mipmap.commit_error_icon));
            }
        }
        //创建电话状态广播接收器
        receiver = new PhoneStateReceiver();
        // Both actions are needed: NEW_OUTGOING_CALL carries the dialed number, and PHONE_STATE
        // reports call-state changes. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        this.registerReceiver(receiver, filter);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No message cases are handled; returning false lets the Handler fall through to its own
        // handleMessage.
        ApiResult result = (ApiResult)msg.obj;
        switch (msg.what){
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hj_button:
                // Dials whatever onCreate stored in shortNumber.
                ViewUtil.dial(MoveCarCallWaitActivity.this, shortNumber);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call that onCreate makes on every path.
        this.unregisterReceiver(receiver);
    }

    /**
     * Inner receiver that turns system call broadcasts into navigation away from this screen; it
     * uses the enclosing activity for startActivity, finish and app.
     */
    class PhoneStateReceiver extends BroadcastReceiver {
        private final static String logTag = "MoveCarPhoneStateReceiver";
        private TelephonyManager telephonyManager = null;
        private Context context;
        private final Object callStateLock = new Object();
        /**
         * Kept across broadcasts: it is set when NEW_OUTGOING_CALL arrives and read later, when a
         * PHONE_STATE broadcast with no incoming_number reports the off-hook state.
         */
        private String outgoingNumber;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(logTag, "onReceive---action = " + intent.getAction());
            this.context = context;
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                this.outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            }

            // The decision rests on the TelephonyManager's current call state, not on the intent's
            // own state extra.
            this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The states are TelephonyManager's CALL_STATE values: 0 idle, 1 ringing, 2 off-hook.
            // Only the off-hook case does anything.
            switch (this.telephonyManager.getCallState()) {
                case 0: { // 挂断
                    synchronized (callStateLock) {
                    }
                    break;
                }
                case 1: { // 响铃
                    synchronized (callStateLock) {

                        break;
                    }
                }
                case 2: { // 接通
                    synchronized (callStateLock) {
                        // "incoming_number" is TelephonyManager.EXTRA_INCOMING_NUMBER; when it is
                        // blank, the number saved from the outgoing-call broadcast is used
                        // instead.
                        String phoneNumber = intent.getStringExtra("incoming_number");// 获取拨出或接听的电话号码
                        if (StringUtils.isBlank(phoneNumber)) {
                            phoneNumber = outgoingNumber;
                        }
                        Logger.log("fw","onReceive---phoneNumber = " + phoneNumber);
                        Logger.log("fw","接听电话......");
                        // The blank check keeps substring away from null or empty numbers. For
                        // example, "95123" starts with "95" and moves on, while "13800000000" does
                        // not, and nothing happens.
                        if(!StringUtils.isBlank(phoneNumber) && "95".equals(phoneNumber.substring(0, 2))){
                            Intent resultIntent = new Intent(context,MoveCarResultActivity.class);
                            MoveCarCallWaitActivity.this.startActivity(resultIntent);
                            // This activity finishes first, then app closes the activities it
                            // tracks, leaving MoveCarResultActivity in front.
                            finish();//拨叫车主电话成功并返回结果页面就Finish此Activity
                            app.finishActivities();//释放资源
                        }
                        break;
                    }
                }
            }
        }

    }
}
