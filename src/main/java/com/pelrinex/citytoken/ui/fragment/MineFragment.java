/*
 * Builds the personal-center screen. It binds each row to onClick and sends several server
 * queries, and each reply comes back to handleMessage on mHandler under the message code its
 * request was built with. Reply branches fill userInfo, driverEntity, banshiEntity, myMonths and
 * lhfUrl, then most of them call showOpenEye, which repaints the personal values either masked
 * with **** or in clear, depending on the isOpenEye flag kept in app. A BroadcastReceiver
 * registered while attached reloads the profile or hides the red dot. Pull-to-refresh reaches
 * loadData through RefreshTask posting MSG_REFRESH.
 */
package com.pelrinex.citytoken.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityFragment;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.JumpRouter;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.entity.MyBanShiStatusEntity;
import com.pelrinex.citytoken.entity.MyDriverInfoEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.UserInfoEntity;
import com.pelrinex.citytoken.ui.activity.LivingRecognize.LivingCollectionHomeActivity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyDrivingLicenceDetailActivity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyInfoActivity;
import com.pelrinex.citytoken.ui.activity.MyPaymentActivity;
import com.pelrinex.citytoken.ui.activity.MyYouhuiquanListActivity;
import com.pelrinex.citytoken.ui.activity.SettingActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCommonActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsCreditScoreActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsMyWorkListVer2Activity;
import com.pelrinex.citytoken.ui.activity.abs.AbsServiceWindowActivity;
import com.pelrinex.citytoken.ui.widget.refresh.LoadingHeader;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Handler.Callback and OnClickListener, so every server reply and every row
 * click is dispatched through the two switch statements below.
 */
public class MineFragment extends BaseCityFragment implements Handler.Callback, View.OnClickListener {
    /**
     * Pull-to-refresh container; RefreshTask calls finishRefresh on it once the one-second wait is
     * over.
     */
    SmartRefreshLayout mSmartRefresh;
    /**
     * Sent only by RefreshTask. Its value (12) must not clash with the reply codes used below: 2,
     * 3, 18, 19, 32, 33, 35, 36 and 40.
     */
    private final static int MSG_REFRESH = 0x0c;
    private static final int FACE_VOICE_LIVENESS = 102;
    private View view;
    /**
     * Created in onAttach and kept so that onDetach can unregister the same instance.
     */
    private ActionReceiver receiveBroadCast;
    private Context context;

    private TextView person_name, tv_myxinyong, company_name, renzheng_tv, unread_tv, tv_driver, tv_driverdata;
    private RelativeLayout mine_rl_youhuijuan, mine_rl_citycard, mine_rl_dizhiku, mine_rl_shouquan, mine_rl_banshi, person_rl, my_dzzzg, my_driverly, my_jiaofeily, mine_rl_zmfuztc;
    private UserInfoEntity userInfo;
    private TextView gjj_tv, medicalMoney_tv, driver_notice, tv_lehuifen;
    private LinearLayout fund_layout, insurance_lay;
    private LinearLayout setting_iv;
    /**
     * Display mode: "1" masks personal values and "0" shows them in clear; any other value makes
     * showOpenEye change nothing. loadData loads it from app, and changeEyes writes it back.
     */
    private String isOpenEye = "";
    private RelativeLayout xingyong_layout;

    /**
     * hongdian is the unread marker that ActionReceiver hides on the hongdian broadcast.
     */
    private ImageView eye_im, head_pic, hongdian;
    private FrameLayout message_frm;

    /**
     * Both codes parse point, isAuth and pageUrl the same way; only the MSG_LHF_URL branch also
     * closes the progress dialog and opens the credit page.
     */
    private static final int MSG_LHF = 35;
    private static final int MSG_LHF_URL = 36;

    /**
     * Page address from the last reply that carried data; a later reply without data keeps the old
     * value.
     */
    private String lhfUrl = "";
    /**
     * Holds the two notice flags and the latest record's title, time and status from the records
     * reply.
     */
    private MyBanShiStatusEntity banshiEntity;

    /**
     * Filled from the licence reply and passed whole as the "driver" extra to the licence detail
     * page, carrying whatever the last reply left in it.
     */
    private MyDriverInfoEntity driverEntity;

    // 我的月份
    private String myMonths = "-";
    private static final int MSG_MY_MONTH = 40;

    /**
     * The handler is created before init because init may call loadData, which hands mHandler to
     * every request it sends.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, null);

        mHandler = new Handler(this);
        init();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("fw", "requestCode=" + requestCode + "resultCode=" + resultCode);

        // Only an OK result from request 22 (the credit score page) re-queries.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 22) {
                queryLHF();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers on the host activity, so these broadcasts reach the fragment only while it is
        // attached.
        super.onAttach(activity);
        receiveBroadCast = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.FRAGMENT_BROADCAST");
        filter.addAction("android.intent.action.FRAGMENT_BROADCAST_USER");
        filter.addAction("com.iflyun.citytoken.notice");
        filter.addAction("com.iflyun.citytoken.readNotice");
        filter.addAction("android.intent.action.CLOSE_FRAGMENT_BROADCAST");
        filter.addAction("android.intent.action.BROADCAST_UPDATECAR");
        filter.addAction("com.iflyun.citytoken.hongdian");
        // Paired with the unregister in onDetach. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so both sides must change together.
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach while getActivity still returns the host; after
        // detaching it returns null.
        getActivity().unregisterReceiver(receiveBroadCast);
        super.onDetach();
    }

    /**
     * Binds views and click listeners and shows a cached head image if the file exists. Loading
     * starts only when app.isServiceFull is false; otherwise the screen keeps the values set here.
     */
    private void init() {
        context = getActivity();
        userInfo = new UserInfoEntity();
        banshiEntity = new MyBanShiStatusEntity();
        driverEntity = new MyDriverInfoEntity();
        // Seeds the company name with the mobile number so there is a value to show before any
        // reply arrives.
        userInfo.setCompanyName(app.getMobile());
        mSmartRefresh = (SmartRefreshLayout) view.findViewById(R.id.pull_refresh_scrollview);
        mSmartRefresh.setRefreshHeader(new LoadingHeader(getActivity()));
        mSmartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Runs on the thread pool so that the one-second sleep in RefreshTask never blocks
                // the main thread.
                new RefreshTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        person_rl = (RelativeLayout) view.findViewById(R.id.person_rl);
        person_rl.setOnClickListener(this);
        setting_iv = (LinearLayout) view.findViewById(R.id.setting_iv);
        setting_iv.setOnClickListener(this);
        tv_lehuifen = (TextView) view.findViewById(R.id.tv_lehuifen);
        medicalMoney_tv = (TextView) view.findViewById(R.id.medical_tv);
        person_name = (TextView) view.findViewById(R.id.person_name);
        person_name.setText(app.getUserName());

        renzheng_tv = (TextView) view.findViewById(R.id.renzheng_tv);
        // Maps realNameFlag to the badge text: "1" is verified, "2" or "3" is unverified, "0" is
        // pending review. Any other value leaves the layout's own text. The same mapping runs
        // again after the profile reply.
        if (app.getRealNameFlag().equals("1")) {
            renzheng_tv.setText("已认证");
        } else if ("2".equals(app.getRealNameFlag()) || "3".equals(app.getRealNameFlag())) {
            renzheng_tv.setText("未认证");
        } else if ("0".equals(app.getRealNameFlag())) {
            renzheng_tv.setText("待审核");
        }

        company_name = (TextView) view.findViewById(R.id.company_name);
        company_name.setText(app.getMobile());

        hongdian = (ImageView) view.findViewById(R.id.unread_msg);

        gjj_tv = (TextView) view.findViewById(R.id.gjj_tv);
        eye_im = (ImageView) view.findViewById(R.id.eye_im);
        message_frm = (FrameLayout) view.findViewById(R.id.message_frm);
        head_pic = (ImageView) view.findViewById(R.id.head_pic);

        tv_myxinyong = (TextView) view.findViewById(R.id.tv_myxinyong);

        eye_im.setOnClickListener(this);
        message_frm.setOnClickListener(this);

        insurance_lay = (LinearLayout) view.findViewById(R.id.medical_insurance_layout);
        insurance_lay.setOnClickListener(this);
        fund_layout = (LinearLayout) view.findViewById(R.id.housing_fund_layout);
        fund_layout.setOnClickListener(this);

        mine_rl_youhuijuan = (RelativeLayout) view.findViewById(R.id.mine_rl_youhuijuan);
        my_jiaofeily = (RelativeLayout) view.findViewById(R.id.my_jiaofeily);
        my_jiaofeily.setOnClickListener(this);
        unread_tv = (TextView) view.findViewById(R.id.unread_tv);
        unread_tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        mine_rl_youhuijuan.setOnClickListener(this);
        mine_rl_banshi = (RelativeLayout) view.findViewById(R.id.mine_rl_banshi);
        my_driverly = (RelativeLayout) view.findViewById(R.id.my_driver);
        mine_rl_banshi.setOnClickListener(this);
        my_driverly.setOnClickListener(this);
        xingyong_layout = (RelativeLayout) view.findViewById(R.id.xinyong);
        xingyong_layout.setOnClickListener(this);
        driver_notice = (TextView) view.findViewById(R.id.driver_notice);

        tv_driver = (TextView) view.findViewById(R.id.tv_driver);
        tv_driverdata = (TextView) view.findViewById(R.id.tv_driverdata);

        // 本地缓存的头像
        StringBuilder sb = new StringBuilder();
        // Path is external storage/.citytoken/headImg/loginUserId.jpg. The profile reply deletes
        // and rewrites this same file, so both places must build the path identically.
        sb.append(Environment.getExternalStorageDirectory().getPath())
                .append(File.separator).append(".citytoken")
                .append(File.separator).append("headImg")
                .append(File.separator).append(app.getLoginUserId())
                .append(".")
                .append("jpg");
        if (new File(sb.toString()).exists()) {
            // Image loading needs the fragment attached; otherwise the cached file is left unused
            // this time.
            if (isAdded()) {
                ImageStore.loadImage(getActivity(), 40, sb.toString(), null, head_pic);
            }
        }

        // 判断是否实名认证
        if (!app.getRealNameFlag().equals("1")) {
            // Unverified users get the second notice flag set up front, before any record reply
            // arrives.
            banshiEntity.setIsShowBanshiNotice2(true);
        }

        my_dzzzg = (RelativeLayout) view.findViewById(R.id.my_dzzzg);
        my_dzzzg.setOnClickListener(this);

        mine_rl_citycard = (RelativeLayout) view.findViewById(R.id.mine_rl_citycard);
        mine_rl_citycard.setOnClickListener(this);

        mine_rl_dizhiku = (RelativeLayout) view.findViewById(R.id.mine_rl_dizhiku);
        mine_rl_dizhiku.setOnClickListener(this);

        mine_rl_shouquan = (RelativeLayout) view.findViewById(R.id.mine_rl_shouquan);
        mine_rl_shouquan.setOnClickListener(this);
        mine_rl_zmfuztc = (RelativeLayout) view.findViewById(R.id.mine_rl_zmfuztc);
        mine_rl_zmfuztc.setOnClickListener(this);

        // When service is full, no request is sent at all, and onClick only shows the service-full
        // dialog.
        if (!app.isServiceFull) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
    	// Every click checks isServiceFull first; while it is set, a dialog takes the place of any
    	// navigation and the switch below is never reached.
    	if(app.isServiceFull) {
    		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), 3); 
    		// The dialog hides its cancel button and content text, and its cancel listener only
    		// dismisses it.
    		sweetAlertDialog.setTitleText("信息提示").setContentText("当前服务人数已满，如办理业务请2个小时后再试！").setConfirmText("确定").showCancelButton(false).showContentText(false).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			}).show();
    		return;
    	}
    	
        // Nine rows call JumpRouter.doJump with "abssmrz" first and stop when it returns true. The
        // eye, message, profile, settings, coupon, credit score and payment rows skip that gate.
        Intent intent = null;
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.eye_im:
                FlowerCollector.onEvent(getActivity(), "myInfoHide");
                // Flips the mask state and repaints; no server call is made.
                changeEyes();
                break;

            case R.id.medical_insurance_layout:// 医疗保险
                FlowerCollector.onEvent(getActivity(), "myInsuranceEnquiry");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                // AbsCommonActivity takes its target from page_params, a JSON string holding an
                // abilityId and a customRedirectUrl, which is empty here.
                intent = new Intent(getActivity(), AbsCommonActivity.class);
                bundle = new Bundle();
                bundle.putString("page_params", "{\"abilityId\":\"cd89af130dae45b38b93d62\",\"customRedirectUrl\":\"\"}");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.housing_fund_layout:// 住房公积金
                FlowerCollector.onEvent(getActivity(), "myHousingFundEnquiry");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                intent = new Intent(getActivity(), AbsCommonActivity.class);
                bundle = new Bundle();
                bundle.putString("page_params", "{\"abilityId\":\"a089185b0a114242a853a86\",\"customRedirectUrl\":\"\"}");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.message_frm:// 消息
                intent = new Intent(getActivity(), AbsServiceWindowActivity.class);
                bundle = new Bundle();
                bundle.putString("webUrl", "http://service.example/fwc-mobile/main/index");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.person_rl: // 个人信息
                FlowerCollector.onEvent(getActivity(), "myInfomation");
                intent = new Intent(getActivity(), MyInfoActivity.class);
                // Passes rzfs from the last profile reply; before that reply it carries the
                // starting value of UserInfoEntity.
                intent.putExtra("rzfs", userInfo.getRzfs());
                startActivity(intent);
                break;
            case R.id.setting_iv: // 设置
                FlowerCollector.onEvent(getActivity(), "myConfig");
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.xinyong: // 社保查询
                FlowerCollector.onEvent(getActivity(), "mySocialSecurityEnquiry");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                intent = new Intent(getActivity(), AbsCommonActivity.class);
                bundle = new Bundle();
                bundle.putString("page_params", "{\"abilityId\":\"628aeb11900f43068b946aa\",\"customRedirectUrl\":\"\"}");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.mine_rl_banshi: // 我的办事记录
                FlowerCollector.onEvent(getActivity(), "myAffairRecord");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                intent = new Intent(getActivity(), AbsMyWorkListVer2Activity.class);
                // AbsMyWorkListVer2Activity gets the action plus four bundle keys: webUrl, title,
                // rightText and titleShowType.
                intent.setAction("apply_banshi");
                bundle = new Bundle();
                bundle.putString("webUrl", "http://www.portal.example/csl-activity/bsjl/showWsbsList");
                bundle.putString("title", "我的办事记录");
                bundle.putString("rightText", "申请办事");
                bundle.putString("titleShowType", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.mine_rl_youhuijuan: // 我的优惠券
                FlowerCollector.onEvent(getActivity(), "myCoupon");

                intent = new Intent(getActivity(), MyYouhuiquanListActivity.class);
                intent.setAction("mimeFrom");
                startActivity(intent);

                break;

            case R.id.mine_rl_citycard: // 我的钱包
                FlowerCollector.onEvent(getActivity(), "myWallet");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                intent = new Intent(getActivity(), AbsCommonActivity.class);
                bundle = new Bundle();
                // Only this entry fills customRedirectUrl; every other page_params entry leaves it
                // empty.
                bundle.putString("page_params", "{\"abilityId\":\"b4c1a98db8d742649a41209\",\"customRedirectUrl\":\"http://wallet.portal.example/sbfw/index/yktWalletIndex\"}");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.mine_rl_dizhiku: // 信用评分
                FlowerCollector.onEvent(getActivity(), "myCreditScore");

                // Opens without the doJump gate, unlike the gated rows around it.
                intent = new Intent(getActivity(), AbsCommonActivity.class);
                bundle = new Bundle();
                bundle.putString("page_params", "{\"abilityId\":\"db22a4c257af47aa9c334ae\",\"customRedirectUrl\":\"\"}");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.mine_rl_zmfuztc:
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                intent = new Intent(getActivity(), AbsCommonActivity.class);
                bundle = new Bundle();
                bundle.putString("page_params", "{\"abilityId\":\"db22a4c257af47aa9c345er\",\"customRedirectUrl\":\"\"}");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.mine_rl_shouquan: // 生物特征
                FlowerCollector.onEvent(getActivity(), "myBiosignature");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                startActivity(new Intent(getActivity(), LivingCollectionHomeActivity.class));
                break;

            case R.id.my_driver: // 我的驾驶证
                FlowerCollector.onEvent(getActivity(), "myAutomobileViolation");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }
                // Sends driverEntity as it stands, even if the licence reply has not arrived yet.
                startActivity(new Intent(getActivity(), MyDrivingLicenceDetailActivity.class).putExtra("driver", driverEntity));
                break;

            case R.id.my_dzzzg: // 电子证照

                FlowerCollector.onEvent(getActivity(), "myElectronicCert");
                if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                    return;
                }

                intent = new Intent(getActivity(), AbsCommonActivity.class);
                bundle = new Bundle();
                bundle.putString("page_params", "{\"abilityId\":\"8355d704823c4ad1a17ef54\",\"customRedirectUrl\":\"\"}");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.my_jiaofeily: // 我的缴费业务
                intent = new Intent(getActivity(), MyPaymentActivity.class);
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void changeEyes() {
        // Any state other than "0", including an empty one, becomes "0" (clear), and "0" becomes
        // "1" (masked). The new state is saved in app before repainting, so the next loadData
        // picks it up.
        if ("0".equals(isOpenEye)) {
            isOpenEye = "1";
        } else {
            isOpenEye = "0";
        }
        app.setEyeState(isOpenEye);
        showOpenEye();
    }

    // 我的驾驶证状态
    private final static int MSG_DRIVERLIENCE = 32;

    private void loadData() {
        // Profile, months and red-dot queries always go out; fund, credit and licence queries go
        // out only when realNameFlag is "1". Replies arrive separately in whatever order the
        // server answers, so the reply branches repaint through showOpenEye instead of relying on
        // order.
        isOpenEye = app.getEyeState();
        userInfo.setName(app.getUserName());
        // The literal text "null" is treated like an empty name and replaced with the placeholder.
        if (userInfo.getName().equals("null") || userInfo.getName().equals("")) {
            userInfo.setName("未实名用户");
        }
        if (!app.getMobile().equals("")) {
            userInfo.setCompanyName(app.getMobile());
        }
        // Paints with the current mode before any reply, so the mask takes effect at once.
        showOpenEye();
        loadMyinfo();
        loadMyMonths();
        loadHongdian();
        if ("1".equals(app.getRealNameFlag())) {
            loadGjj();
            queryLHF();
            loadCarLicenseInfo();
        }
    }

    // 加载红点状态
    private void loadHongdian() {
        // All the loaders build requests the same way. Parameters go into a list of maps, the list
        // is JSON-encoded into a RequestData under a service code, that RequestData is
        // JSON-encoded again as the "data" entry next to an empty "key", and ServerRequest posts
        // the reply to mHandler under the given code. Here the code is Z1001, with type "1", and
        // replies come back under 33.
        Map<String, String> requestEntity = new HashMap<>();
        requestEntity.put("userId", app.getLoginUserId());
        requestEntity.put("type", "1");
        List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(requestEntity);
        RequestData requestData = CommonUtils.createRequestWithNewId("Z1001",
                new Gson().toJson(params));
        Map<String, String> maps = new HashMap<>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));
        ServerRequest server = new ServerRequest(getActivity(), "", maps, mHandler, 33,
                AppConstants.MODE_ONE, false, "");
        server.send();
    }

    /**
     * Licence query under M110021; the MSG_DRIVERLIENCE branch handles its reply.
     */
    private void loadCarLicenseInfo() {
        Map<String, String> request = new HashMap<>();
        request.put("userId", app.getLoginUserId());
        List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(request);
        RequestData requestData = CommonUtils.createRequestWithNewId("M110021", new Gson().toJson(params));
        Map<String, String> maps = new HashMap<>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));
        ServerRequest server = new ServerRequest(getActivity(), "", maps, mHandler, MSG_DRIVERLIENCE, AppConstants.MODE_ONE, false, "");
        server.send();
    }

    /**
     * Profile query under M0112, whose reply comes back under code 19. ActionReceiver also calls
     * this on the profile-updated broadcast.
     */
    private void loadMyinfo() {
        Map<String, String> request = new HashMap<String, String>();
        request.put("userId", app.getLoginUserId());

        List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
        paramList.add(request);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0112", new Gson().toJson(paramList));

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest server = new ServerRequest(context, "", maps, mHandler, 19,
                AppConstants.MODE_ONE, false, "请稍后...");

        server.send();
    }

    /**
     * Months query under M0840; the MSG_MY_MONTH branch handles its reply.
     */
    private void loadMyMonths() {
        Map<String, String> request = new HashMap<>();
        request.put("userId", app.getLoginUserId());

        List<Map<String, String>> paramList = new ArrayList<>();
        paramList.add(request);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0840",
                new Gson().toJson(paramList));
        Map<String, String> maps = new HashMap<>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest server = new ServerRequest(context, "", maps, mHandler, MSG_MY_MONTH,
                AppConstants.MODE_ONE, false, "请稍后...");

        server.send();
    }

    /**
     * Fund and medical balance query under M0101, whose reply comes back under code 2.
     */
    private void loadGjj() {
        Map<String, String> request = new HashMap<String, String>();
        request.put("userId", app.getLoginUserId());

        List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
        paramList.add(request);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0101", new Gson().toJson(paramList));

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest server = new ServerRequest(context, "", maps, mHandler, 2,
                AppConstants.MODE_ONE, false, "请稍后...");

        server.send();
    }

    private void loadMyBanshi() {
        Map<String, String> request = new HashMap<String, String>();
        request.put("userId", app.getLoginUserId());
        request.put("pageSize", "1");
        request.put("pageNo", "1");

        List<Map<String, String>> paramList = CommonUtils.toSingleEntryMaps(request);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0572", new Gson().toJson(paramList));

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest server = new ServerRequest(context, "", maps, mHandler, 3,
                AppConstants.MODE_ONE, false, "请稍后...");

        server.send();
    }

    private void queryLHF_() {
        if (smartXYProgressDialog != null) {
            smartXYProgressDialog.show();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("userId", app.getLoginUserId());
        List<Map<String, String>> params = CommonUtils.toSingleEntryMaps(request);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0670",
                new Gson().toJson(params));
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));
        ServerRequest server = new ServerRequest(context, "", maps, mHandler, MSG_LHF_URL,
                AppConstants.MODE_ONE, false, "请稍后...");
        server.send();

    }

    private void queryLHF() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Casts msg.obj for every code. For MSG_REFRESH, obj is null, which is harmless because
        // that branch never reads result. Reply branches treat resultCode "0000" as success.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case MSG_REFRESH:
                // Reloads only when the network is available; otherwise the pull ends showing the
                // old values.
                if (commUtils.isNetworkAvailable()) {
                    loadData();
                }
                break;
            case 18:
                if ("0000".equals(result.getResultCode())) {
                    // A missing count defaults to "0". Any other non-empty value, such as "3",
                    // shows the badge and broadcasts the show action; "0" or "" hides it and
                    // broadcasts the gone action.
                    String unread = JSONUtils.getString(result.getResultData()
                            .toString(), "messagecount", "0");
                    if (!unread.equals("0") && !unread.equals("")) {
                        unread_tv.setText(unread);
                        unread_tv.setVisibility(View.VISIBLE);
                        Intent intent = new Intent("com.iflyun.citytoken.controlReddotShow");
                        context.sendBroadcast(intent);
                    } else {
                        unread_tv.setVisibility(View.GONE);
                        Intent intent = new Intent("com.iflyun.citytoken.controlReddotGone");
                        context.sendBroadcast(intent);
                    }
                }
                break;
            case 19:
                if ("0000".equals(result.getResultCode())) {
                    String myInfo = result.getResultData().toString();
                    // Writes the new identity fields into app first, because userInfo's name and
                    // the later realNameFlag checks read them from app.
                    app.setUserName(JSONUtils.getString(myInfo, "userName", ""));
                    app.setCertificateNo(JSONUtils.getString(myInfo, "certificateNo", ""));
                    app.setRealNameFlag(JSONUtils.getString(myInfo, "realNameFlag", ""));
                    userInfo.setImageUrl(JSONUtils.getString(myInfo, "headUrl", ""));
                    userInfo.setIsAuthority(JSONUtils.getString(myInfo,
                            "realNameFlag", ""));
                    userInfo.setName(app.getUserName());
                    userInfo.setRzfs(JSONUtils.getString(myInfo, "rzfs", ""));

                    if (userInfo.getName().equals("null")
                            || userInfo.getName().equals("")) {
                        userInfo.setName("未实名用户");
                    }
                    if (!app.getMobile().equals("")) {
                        userInfo.setCompanyName(app.getMobile());
                    }

                    StringBuilder sbNew = new StringBuilder();
                    sbNew.append(Environment.getExternalStorageDirectory()
                            .getPath()).append(File.separator)
                            .append(".citytoken")
                            .append(File.separator).append("headImg")
                            .append(File.separator).append(app.getLoginUserId())
                            .append(".")
                            .append("jpg");
                    // Deletes the cached head file before loading headUrl; saveImage then writes
                    // that image to the same path for the next init.
                    File oldImgFile = new File(sbNew.toString());
                    if (oldImgFile.exists()) {
                        oldImgFile.delete();
                    }
                    if (isAdded()) {
                        ImageStore.loadImage(getActivity(), 40, null, userInfo.getImageUrl(), head_pic);
                    }
                    imageUtil.saveImage(userInfo.getImageUrl(), sbNew.toString());
                    // 是否已认证
                    if (app.getRealNameFlag().equals("1")) { // 已实名
                        driver_notice.setText("您还没有驾照数据");
                    } else {// 未实名
                        driver_notice.setText("请进行实名认证，即可显示驾照信息");
                        driver_notice.setVisibility(View.VISIBLE);
                        tv_driver.setVisibility(View.GONE);
                        tv_driverdata.setVisibility(View.GONE);
                    }

                    // point is still blank here unless a credit reply has already arrived.
                    if (StringUtils.isBlank(userInfo.getPoint())) {
                        tv_lehuifen.setText("马上开启乐惠分福利多多");
                    } else {
                        tv_lehuifen.setText("分数：" + userInfo.getPoint());
                    }

                    if (app.getRealNameFlag().equals("1")) {
                        renzheng_tv.setText("已认证");
                    } else if ("2".equals(app.getRealNameFlag()) || "3".equals(app.getRealNameFlag())) {
                        renzheng_tv.setText("未认证");
                    } else if ("0".equals(app.getRealNameFlag())) {
                        renzheng_tv.setText("待审核");
                    }

                }
                // Runs even on a failed reply, re-applying the current mode to anything changed
                // above.
                showOpenEye();
                break;
            case 2:// 获取公积金及医疗余额
                if ("0000".equals(result.getResultCode())) {
                    String json = result.getResultData().toString();
                    // Empty data or "{}" leaves the stored balances unchanged.
                    if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
                        userInfo.setGongjijin(JSONUtils.getString(json, "fundOver",
                                ""));
                        userInfo.setMedical(JSONUtils.getString(json,
                                "healthcareOver", ""));
                        // Balances are written to the views only in clear mode. In masked mode
                        // they are just stored, and showOpenEye shows them after the next toggle
                        // to clear.
                        if (isOpenEye.equals("0")) {
                            gjj_tv.setText(userInfo.getGongjijin().equals("") ? "-"
                                    : JSONUtils.getString(json, "fundOver", "8888.00"));
                            medicalMoney_tv.setText(userInfo.getMedical().equals("") ? "-"
                                    : JSONUtils.getString(json, "healthcareOver", "99.99"));
                        }
                    }
                }
                break;
            case 3: // 我的办事
                if ("0000".equals(result.getResultCode())) {
                    String json = result.getResultData().toString();
                    try {
                        // Expects an object with a "data" array; a parse error is printed and the
                        // notice flags keep their previous values.
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray array = jsonObject.getJSONArray("data");
                        // An empty list picks which notice to show: the second one for unverified
                        // users, the first for verified ones. The same choice is made below when
                        // resultCode is not "0000".
                        if (array.length() == 0) {
                            if (!app.getRealNameFlag().equals("1")) {
                                banshiEntity.setIsShowBanshiNotice2(true);
                            } else {
                                banshiEntity.setIsShowBanshiNotice(true);
                            }
                        } else {
                            banshiEntity.setIsShowBanshiNotice(false);
                            banshiEntity.setIsShowBanshiNotice2(false);

                            // Every element overwrites the same fields, so the last record wins.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject banshiObject = array.getJSONObject(i);
                                String workName = banshiObject.getString("workName");
                                String stateDesc = banshiObject.getString("stateDesc");

                                // Names over 15 characters are cut to 13 plus "...", so a
                                // 20-character name becomes 16 characters; a name of exactly 15
                                // stays whole.
                                if (workName.length() > 15) {
                                    workName = workName.substring(0, 13) + "...";
                                }
                                banshiEntity.setBanshiTime(banshiObject.getString("worktime"));
                                // An empty stateDesc leaves banshiStatus as it was.
                                if (stateDesc.equals("")) {
                                    banshiEntity.setBanshiTitle(workName);
                                } else {
                                    banshiEntity.setBanshiTitle(workName + " " + stateDesc);
                                    banshiEntity.setBanshiStatus(stateDesc);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!app.getRealNameFlag().equals("1")) {
                        banshiEntity.setIsShowBanshiNotice2(true);

                    } else {
                        banshiEntity.setIsShowBanshiNotice(true);
                    }
                }
                showOpenEye();
                break;

            case MSG_DRIVERLIENCE: // 获取驾驶证信息
                // Success needs both "0000" and non-blank data; otherwise the notice shows and
                // both licence rows are hidden.
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())) {
                    driverEntity.setIsShowDriverNotice(false);
                    String json = result.getResultData().toString();
                    driver_notice.setVisibility(View.GONE);
                    tv_driver.setVisibility(View.VISIBLE);
                    tv_driverdata.setVisibility(View.VISIBLE);
                    // pointsum "6" gives "累计记分：6分"; a missing pointsum gives 0分, and a missing
                    // qfrq leaves the date empty after its label.
                    driverEntity.setDriverFen("累计记分：" + JSONUtils.getString(json, "pointsum", "0") + "分");
                    driverEntity.setDriverTime("清分日期：" + JSONUtils.getString(json, "qfrq", ""));
                    driverEntity.setDabh(JSONUtils.getString(json, "dabh", "0")); // 档案编号
                    driverEntity.setPointsum(JSONUtils.getString(json, "pointsum", "0")); // 累计记分
                    driverEntity.setQfrq(JSONUtils.getString(json, "qfrq", "")); // 清分日期
                    driverEntity.setZt(JSONUtils.getString(json, "zt", ""));  // 状态
                    driverEntity.setYxqs(JSONUtils.getString(json, "yxqs", "")); // 有效期开始时间
                    driverEntity.setYxqz(JSONUtils.getString(json, "yxqz", "")); // 有效期结束时间

                    tv_driver.setText(driverEntity.getDriverFen());
                    tv_driverdata.setText(driverEntity.getDriverTime());
                } else {
                    driverEntity.setIsShowDriverNotice(true);
                    driver_notice.setVisibility(View.VISIBLE);
                    tv_driver.setVisibility(View.GONE);
                    tv_driverdata.setVisibility(View.GONE);
                }
                // In masked mode this undoes the visibility just set, hiding both licence rows
                // again.
                showOpenEye();
                break;

            case MSG_LHF:// 查询乐惠分信息
                if ("0000".equals(result.getResultCode())) {
                    if (!StringUtils.isBlank(result.getResultData())) {
                        String json = result.getResultData().toString();
                        userInfo.setPoint(JSONUtils.getString(json, "point", ""));
                        userInfo.setHasCredit(JSONUtils.getString(json, "isAuth", ""));
                        lhfUrl = JSONUtils.getString(json, "pageUrl", "");
                    }
                }
                // Reads the stored isAuth, so the prompt shows when it is blank or "0" whether or
                // not this reply succeeded.
                if (StringUtils.isBlank(userInfo.getHasCredit()) || "0".equals(userInfo.getHasCredit())) {
                    tv_lehuifen.setText("马上开启乐惠分福利多多");
                } else {
                    tv_lehuifen.setText("分数：" + userInfo.getPoint());
                }
                showOpenEye();
                break;

            case MSG_LHF_URL:// 查询乐惠分的页面信息
                if ("0000".equals(result.getResultCode())) {
                    if (!StringUtils.isBlank(result.getResultData())) {
                        String json = result.getResultData().toString();
                        userInfo.setPoint(JSONUtils.getString(json, "point", ""));
                        userInfo.setHasCredit(JSONUtils.getString(json, "isAuth", ""));
                        lhfUrl = JSONUtils.getString(json, "pageUrl", "");
                    }
                }
                if (StringUtils.isBlank(userInfo.getHasCredit()) || "0".equals(userInfo.getHasCredit())) {
                    tv_lehuifen.setText("马上开启乐惠分福利多多");
                } else {
                    tv_lehuifen.setText("分数：" + userInfo.getPoint());
                }
                showOpenEye();

                // The progress dialog is closed before any navigation.
                if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                    smartXYProgressDialog.dismiss();
                }
                // Opens the credit page with request code 22 only when a page address is stored;
                // onActivityResult reacts to that code.
                if (!StringUtils.isBlank(lhfUrl)) {
                    if (JumpRouter.doJump(getActivity(), "abssmrz", null)) {
                        // Leaving here skips the rest of the branch; false is returned, as on
                        // every other path.
                        return false;
                    }

                    Intent intent = new Intent(getActivity(), AbsCreditScoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", lhfUrl);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 22);
                }
                break;

            case MSG_MY_MONTH:  // 我的月份
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())) {
                    String formonths = JSONUtils.getString(result.getResultData().toString(), "formonths", "");
                    // An empty formonths keeps the previous text; "12" becomes "12个月".
                    if (formonths.length() > 0) {
                        myMonths = formonths + "个月";
                        tv_myxinyong.setText(myMonths);
                        // The setText above would expose the value in masked mode, so showOpenEye
                        // covers it again.
                        showOpenEye();
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }

    private void showOpenEye() {
        // Repaints every personal field from stored data: "1" masks and "0" shows. Reply branches
        // call it after touching a view so that the mode wins over fresh data.
        if (isOpenEye.equals("1")) {
            if (isAdded()) {
                eye_im.setImageDrawable(getResources().getDrawable(
                        R.mipmap.close_eye));
            }
            person_name.setText("****");
            // Only an 11-character mobile is partly masked: "12345678901" becomes "123****8901".
            // Any other length leaves the previous text in place.
            if (!app.getMobile().equals("") && app.getMobile().length() == 11) {
                company_name.setText(app.getMobile().substring(0, 3) + "****"
                        + app.getMobile().substring(app.getMobile().length() - 4, app.getMobile().length()));
            }
            gjj_tv.setText("****");
            medicalMoney_tv.setText("****");
            driver_notice.setVisibility(View.VISIBLE);
            driver_notice.setText("****");
            tv_myxinyong.setText("****");
            tv_driver.setVisibility(View.GONE);
            tv_driverdata.setVisibility(View.GONE);
            // With no point there is nothing to hide, so the prompt text shows even in masked
            // mode.
            if (StringUtils.isBlank(userInfo.getPoint())) {
                tv_lehuifen.setText("马上开启乐惠分福利多多");
            } else {
                tv_lehuifen.setText("****");
            }
        } else if (isOpenEye.equals("0")) {
            if (isAdded()) {
                eye_im.setImageDrawable(getResources().getDrawable(
                        R.mipmap.eye_icon));
            }
            tv_myxinyong.setText(myMonths);
            person_name.setText(userInfo.getName());
            company_name.setText(app.getMobile());
            // Empty balances show as "-".
            gjj_tv.setText(userInfo.getGongjijin().equals("") ? "-" : userInfo.getGongjijin());
            medicalMoney_tv.setText(userInfo.getMedical().equals("") ? "-" : userInfo.getMedical());
            // The notice text again depends on realNameFlag: verified users see the no-licence
            // text, and others see the real-name prompt.
            if (driverEntity.isShowDriverNotice()) {
                if (app.getRealNameFlag().equals("1")) {
                    driver_notice.setText("您还没有驾照数据");
                } else {
                    driver_notice.setText("请进行实名认证，即可显示驾照信息");
                }
                driver_notice.setVisibility(View.VISIBLE);
                tv_driver.setVisibility(View.GONE);
                tv_driverdata.setVisibility(View.GONE);
            } else {
                driver_notice.setVisibility(View.GONE);
                tv_driver.setVisibility(View.VISIBLE);
                tv_driverdata.setVisibility(View.VISIBLE);
                // Empty licence strings leave the rows' existing text.
                if (!driverEntity.getDriverFen().equals("")) {
                    tv_driver.setText(driverEntity.getDriverFen());
                }
                if (!driverEntity.getDriverTime().equals("")) {
                    tv_driverdata.setText(driverEntity.getDriverTime());
                }
            }
            if (StringUtils.isBlank(userInfo.getPoint())) {
                tv_lehuifen.setText("马上开启乐惠分福利多多");
            } else {
                tv_lehuifen.setText("分数：" + userInfo.getPoint());
            }
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch views
     * directly.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.FRAGMENT_BROADCAST")) {
                // showMine acts as a one-shot flag. When it is "1", message 168 goes to
                // otherHandler after 500 ms and the flag is reset to "0" and committed, so later
                // broadcasts do nothing until it is set again.
                if (preUtil.getString("showMine").equals("1")) {
                    otherHandler.sendEmptyMessageDelayed(168, 500);
                    preUtil.putString("showMine", "0");
                    preUtil.commit();
                }
            } else if (intent.getAction().equals("android.intent.action.FRAGMENT_BROADCAST_USER")) { // 个人信息更新
                // Only the profile is reloaded, not the other queries.
                loadMyinfo();
            } else if (intent.getAction().equals("android.intent.action.CLOSE_FRAGMENT_BROADCAST")) { // 关闭广告弹窗
                if (adPop != null && adPop.isShowing()) {
                    adPop.dismiss();
                }
            } else if (intent.getAction().equals("com.iflyun.citytoken.hongdian")) { // 隐藏红点
                // Hides the unread marker; nothing in this class shows it again.
                hongdian.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the pull animation at least one second, then hands the reload to mHandler through
     * MSG_REFRESH.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // If the sleep is interrupted, no reload is posted, but onPostExecute still ends
                // the refresh.
                Thread.sleep(1000);
                Message message = new Message();
                message.what = MSG_REFRESH;
                // Posting to mHandler moves loadData off the pool thread onto the handler's
                // thread.
                mHandler.sendMessageDelayed(message, 0);

            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Ends the animation once the message is posted, not when the server replies.
            mSmartRefresh.finishRefresh();
            super.onPostExecute(result);
        }
    }
}
