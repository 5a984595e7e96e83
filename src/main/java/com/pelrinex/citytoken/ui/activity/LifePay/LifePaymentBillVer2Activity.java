/*
 * Runs a utility-bill payment screen. It shows the bill passed in as the "orderinfo" extra, lets
 * the user apply a coupon and pick one of three payment channels, and then runs a chain of server
 * calls that ends in a payment SDK or an HTML page. A pay click calls checkOrderStatus. Its reply
 * goes either straight to requestPayParams or first through saveOrder, and the pay-parameters
 * reply then starts Alipay, WeChat or the yinlian page. Each server call posts its ApiResult back
 * to handleMessage on the main-thread handler under its own what code, 16 to 19. The Alipay worker
 * thread and the WeChat broadcast receiver both end in uploadPayResult. The orderNum field, filled
 * from the 16 or 17 reply, carries the order across these steps, and the pay button and progress
 * dialog stay locked until a step fails or hands the user to a channel.
 */
package com.pelrinex.citytoken.ui.activity.LifePay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.Base64Codec;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.MessageUtil;
import com.pelrinex.citytoken.entity.OrderDetailInfo;
import com.pelrinex.citytoken.entity.PayResult;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.YTSDQInfo;
import com.pelrinex.citytoken.entity.YouhuiquanInfo;
import com.pelrinex.citytoken.ui.activity.MyYouhuiquanListActivity;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 生活缴费
 */
public class LifePaymentBillVer2Activity extends BaseCityActivity implements Callback, OnClickListener{

	StringBuffer buffer;

    /**
     * Created in onCreate on the main thread, so replies from ServerRequest and from the Alipay
     * worker thread are processed by handleMessage on the UI thread, where views may be touched.
     */
    private Handler handler;

    /**
     * Registered in onCreate and unregistered in onDestroy. It is how the WeChat outcome reaches
     * this screen, because startWeixinPay returns before the user finishes paying.
     */
    private PayResultReceiver payResultReceiver;

    PayReq payReq;

    /**
     * WeChat API handle registered once in onCreate. It is used both to check the installed client
     * and to send the PayReq.
     */
    private IWXAPI wxApi;

    /**
     * Annotated views with a listenerName send their clicks to onClick, which switches on their
     * ids. The three payment CheckBoxes have no click binding and rely on the change listeners set
     * in onCreate.
     */
    @ViewInject(id = R.id.youhuijuanrl, listenerName = "onClick", methodName = "onClick")
    private RelativeLayout youhuijuanRL;//优惠劵布局

    @ViewInject(id = R.id.xieyi, listenerName = "onClick", methodName = "onClick")
    private TextView xieyiTv;//缴费协议

    @ViewInject(id = R.id.checkBox, listenerName = "onClick", methodName = "onClick")
    private CheckBox agreeCheckBox;//协议checkBox

    @ViewInject(id = R.id.check_weixinpay)
    private CheckBox weixinCheckBox;//微信支付

    @ViewInject(id = R.id.check_yinlianpay)
    private CheckBox yinlianCheckBox;

    @ViewInject(id = R.id.check_alipay)
    private CheckBox zhifubaoCheckBox;

    @ViewInject(id = R.id.paybtn, listenerName = "onClick", methodName = "onClick")
    private Button payBtn;//确认支付按钮

    @ViewInject(id = R.id.sjjfje)
    private TextView sjjfjeTv;//实际缴费金额

    @ViewInject(id = R.id.yjjetv)
    private TextView yjjeTv;//应缴金额

    @ViewInject(id = R.id.jfcompany)
    private TextView jfCompanyTv;//缴费单位

    @ViewInject(id = R.id.jfaccount)
    private TextView jfAccountTv;//缴费账号

    @ViewInject(id = R.id.payAccName)
    private TextView jfAccNameTv;//缴费户名

    @ViewInject(id = R.id.youhuijuantv)
    private TextView youhuiTv;//优惠劵

    /**
     * Bill read from the intent. onActivityResult writes the coupon-adjusted actual amount and
     * discount back into it, and saveOrder reads the discount from here.
     */
    private OrderDetailInfo orderInfo;

    /**
     * Order number taken from the 16 or 17 reply. requestPayParams and uploadPayResult both send
     * it, so they must run only after one of those replies has set it; until then it is empty.
     */
    private String orderNum = "";

    /**
     * what code for the Alipay result message. It must stay distinct from 16 to 19, the codes the
     * server calls use, because handleMessage dispatches on msg.what alone.
     */
    private static final int PAY_RESULT_WHAT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_payment_bill_ver2);

        handler = new Handler(this);

        networkUtil = new CommonUtils(this);

        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");

        app.addActivity(this);

        // The activity must be started with an "orderinfo" extra holding an OrderDetailInfo, since
        // every later step reads this object.
        orderInfo = (OrderDetailInfo) getIntent().getExtras().getSerializable(
                "orderinfo");

        yjjeTv.setText(orderInfo.getOrderShouldMoney());
        jfAccountTv.setText(orderInfo.getOrderHuhao());
        jfCompanyTv.setText(orderInfo.getJfdw());
        // The actual amount starts equal to the amount due and changes only when a coupon is
        // accepted. Both texts may carry a 元 suffix, which later code strips before parsing or
        // sending.
        sjjfjeTv.setText(orderInfo.getOrderShouldMoney());
        jfAccNameTv.setText(orderInfo.getPayAccName());
        xieyiTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        payReq = new PayReq();
        buffer = new StringBuffer();


        zhifubaoCheckBox = (CheckBox) findViewById(R.id.check_alipay);
        // These three listeners make the channel choice exclusive: checking one box unchecks the
        // other two. Those setChecked(false) calls fire the other listeners with isChecked false,
        // which do nothing, so there is no loop. Unchecking a box by hand leaves none selected, a
        // case validatePayment rejects.
        zhifubaoCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            weixinCheckBox.setChecked(false);
                            yinlianCheckBox.setChecked(false);
                        }
                    }
                });

        weixinCheckBox = (CheckBox) findViewById(R.id.check_weixinpay);
        weixinCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            zhifubaoCheckBox.setChecked(false);
                            yinlianCheckBox.setChecked(false);
                        }
                    }
                });

        yinlianCheckBox = (CheckBox) findViewById(R.id.check_yinlianpay);
        yinlianCheckBox
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            weixinCheckBox.setChecked(false);
                            zhifubaoCheckBox.setChecked(false);
                        }
                    }
                });

        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only this action triggers the WeChat upload. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside the app.
        intentFilter.addAction("com.iflytek.infomanager.weixinpay");
        registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("fw", "requestCode=" + requestCode);
        // 23 is the request code used when onClick opens the coupon list. Other results, including
        // a cancelled pick, leave the amounts unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            Bundle bundle = data.getExtras();
            youhuiquanInfo = (YouhuiquanInfo) bundle.getSerializable("item_youhuiquan");
            // Voucher type "0" takes a fixed amount off: VoucherTopMon is subtracted from the
            // amount due. For example, 50.00元 due with a top of 10 gives 40.00 to pay and a
            // discount of "10.0". A coupon equal to or above the bill, such as 10 against 8.00, is
            // dropped: youhuiquanInfo becomes null, so saveOrder sends empty coupon fields, and
            // the full 8.00 stays the actual amount.
            if (youhuiquanInfo.getVoucherType().equals("0")) {// 免金额类型
                DecimalFormat df = new DecimalFormat("0.00");
                double mianjine = Float.parseFloat(orderInfo.getOrderShouldMoney().replace("元", ""));
                double mianjineTmp = Double.parseDouble(youhuiquanInfo.getVoucherTopMon());
                if (mianjine <= mianjineTmp) {
                    String resultStr = df.format(mianjine);
                    youhuiTv.setText("请选择优惠券");
                    youhuiquanInfo = null;
                    BaseToast.showToastNotRepeat(this, "应缴费金额必须大于优惠券金额才可使用...", 4000);
                    sjjfjeTv.setText(resultStr + "元");
                    orderInfo.setActMoney(resultStr);
                } else {
                    double retultMoney = mianjine - mianjineTmp;
                    youhuiTv.setText("立减" + youhuiquanInfo.getVoucherTopMon() + "元");
                    String retultStr = df.format(retultMoney);
                    sjjfjeTv.setText(retultStr + "元");
                    orderInfo.setActMoney(retultStr);
                    orderInfo.setYouhuiMoney(String.valueOf(mianjineTmp));
                }
            } else {// 打折类型

                // Any other type is a percentage: VoucherMon / 100 times the amount due, capped at
                // VoucherTopMon. For example, 50 due with VoucherMon 20 gives 10 off, which a top
                // of 5 caps to 5.00, leaving 45.00. When the amount due is blank, neither figure
                // changes.
                if (!StringUtils.isBlank(orderInfo.getOrderShouldMoney())) {
                    double shouldPayMoney = Double.parseDouble(orderInfo
                            .getOrderShouldMoney().replace("元", ""));
                    Logger.d("fw", "tmp1=" + shouldPayMoney
                            + "Double.parseDouble(youhuiquanInfo.getVoucherMon())="
                            + Double.parseDouble(youhuiquanInfo.getVoucherMon()));
                    double discountRate = Double.parseDouble(youhuiquanInfo
                            .getVoucherMon()) / 100;
                    double tempresult = shouldPayMoney * discountRate;// 优惠抵扣的金额
                    double tempresultTmp = Double.parseDouble(youhuiquanInfo
                            .getVoucherTopMon());
                    if (tempresult > tempresultTmp) {
                        tempresult = tempresultTmp;
                    }
                    Logger.d("fw", "temp2=" + String.valueOf(discountRate));
                    Logger.d("fw",
                            "tempresult=" + String.valueOf(shouldPayMoney - tempresult));
                    DecimalFormat df = new DecimalFormat("0.00");
                    // The discount is rounded to two places first, and the total subtracts that
                    // rounded figure, so the shown discount and total add up exactly to the amount
                    // due. For example, 10 due at rate 0.123 gives 1.23 off and 8.77 to pay.
                    String tempresultStr = df.format(tempresult);
                    String tempresultstrTmp = df.format(shouldPayMoney
                            - Double.parseDouble(tempresultStr));
                    youhuiTv.setText("立减" + tempresultStr + "元");
                    sjjfjeTv.setText(tempresultstrTmp + "元");
                    orderInfo.setActMoney(tempresultstrTmp);
                    orderInfo.setYouhuiMoney(tempresultStr);
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(payResultReceiver);
    }

    @Override
    public boolean handleMessage(Message msg) {

        String resultStatus;

        switch (msg.what) {
            case PAY_RESULT_WHAT:

                // msg.obj is the raw string returned by PayTask.pay in startAliPay.
                PayResult payResult = new PayResult((String) msg.obj);

                // The button and dialog are released before the status is examined, so they are
                // freed whatever the outcome.
                payBtn.setEnabled(true);
                //取消显示dialog
                if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                    smartXYProgressDialog.dismiss();
                }

                // 判断resultStatus 为9000则代表支付成功
                resultStatus = payResult.getResultStatus();
                // The whole Alipay result is Base64-encoded and sent as the param of
                // uploadPayResult, whose reply arrives as what 19.
                String base64Sign = Base64Codec.encode(payResult.toString().getBytes());
                // Statuses 9000, 8000 and 6004 all upload the result and let the what 19 reply
                // decide success. Any other status only shows a toast and sends nothing to the
                // server.
                if (TextUtils.equals(resultStatus, "9000")) {
                    uploadPayResult(base64Sign);
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        //支付宝处理中当成功，同样上传服务器
                        uploadPayResult(base64Sign);
                    } else if (TextUtils.equals(resultStatus, "6004")){
                        uploadPayResult(base64Sign);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(LifePaymentBillVer2Activity.this, "支付未完成",
                                Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            // Reply to checkOrderStatus. On code "0000", isOrder "1" goes straight to
            // requestPayParams and "0" first creates the order through saveOrder. Any other value,
            // like a non-0000 code, re-enables the button, hides the dialog and shows a toast.
            // orderNum is read from this reply before either call uses it.
            case 16:
                ApiResult bean = (ApiResult) msg.obj;
                if ("0000".equals(bean.getCode())) {
                    String resultBody = bean.getData().toString();
                    String isOrder = JSONUtils.getString(resultBody, "isOrder", "");
                    orderNum = JSONUtils.getString(resultBody, "orderNum", "");
                    if ("1".equals(isOrder)) {
                        //请求支付数据
                        requestPayParams();
                    } else if ("0".equals(isOrder)) {
                        //创建订单
                        saveOrder();
                    } else {
                        payBtn.setEnabled(true);
                        //取消显示dialog
                        if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                            smartXYProgressDialog.dismiss();
                        }
                        BaseToast.showToastNotRepeat(this, "检查订单状态失败...", 2000);
                    }

                } else {
                    payBtn.setEnabled(true);
                    //取消显示dialog
                    if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                        smartXYProgressDialog.dismiss();
                    }
                    BaseToast.showToastNotRepeat(this, bean.getMessage(), 2000);
                }
                break;
            // Reply to saveOrder. Only flag "1" moves on to requestPayParams, using the orderNum
            // just read; anything else ends the attempt with the button re-enabled.
            case 17:
                ApiResult orderBean = (ApiResult) msg.obj;
                if ("0000".equals(orderBean.getCode())) {
                    String resultBody = orderBean.getData().toString();
                    String flag = JSONUtils.getString(resultBody, "flag", "");
                    orderNum = JSONUtils.getString(resultBody, "orderNum", "");
                    if ("1".equals(flag)) {
                        requestPayParams();
                    } else {
                        payBtn.setEnabled(true);
                        //取消显示dialog
                        if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                            smartXYProgressDialog.dismiss();
                        }
                        BaseToast.showToastNotRepeat(this, "订单信息保存失败...", 2000);
                    }
                } else {
                    payBtn.setEnabled(true);
                    //取消显示dialog
                    if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                        smartXYProgressDialog.dismiss();
                    }
                    BaseToast.showToastNotRepeat(this, orderBean.getMessage(), 2000);
                }
                break;
            // Reply to requestPayParams. Its param field is Base64-decoded once, and the string is
            // used according to the checked channel: as Alipay payInfo, parsed as JSON for WeChat,
            // or passed as the html extra for the yinlian channel.
            case 18:
                ApiResult paramsBean = (ApiResult) msg.obj;
                if ("0000".equals(paramsBean.getCode())) {
                    String resultBody = paramsBean.getData().toString();
                    String encodedParam = JSONUtils.getString(resultBody, "param", "");
                    byte[] jBase64 = Base64Codec.decode(encodedParam);
                    String jBase64Str = new String(jBase64);
                    if (zhifubaoCheckBox.isChecked()) {
                        //支付宝
                        startAliPay(jBase64Str);
                    } else if (weixinCheckBox.isChecked()) {
                        //微信支付
                        //检查微信客户端是否安装
                        if (!isWeixinAvailable()) {
                            payBtn.setEnabled(true);
                            MessageUtil.showShortToast(getApplicationContext(), "微信客户端未安装，请确认");
                            //取消显示dialog
                            if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                                smartXYProgressDialog.dismiss();
                            }
                        } else {
                            //发起微信支付
                            startWeixinPay(jBase64Str);
                        }
                    } else if (yinlianCheckBox.isChecked()) {
                        //银联支付
                        payBtn.setEnabled(true);
                        //取消显示dialog
                        if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                            smartXYProgressDialog.dismiss();
                        }
                        Intent intent = new Intent(this, CommonHtmlActivity.class);
                        intent.putExtra("html", jBase64Str);
                        intent.setAction("lifePay");
                        intent.putExtra("title", "银联支付");
                        startActivity(intent);
                    }
                } else {
                    payBtn.setEnabled(true);
                    //取消显示dialog
                    if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
                        smartXYProgressDialog.dismiss();
                    }
                    BaseToast.showToastNotRepeat(this, paramsBean.getMessage(), 2000);
                }
                break;
            // Reply to uploadPayResult. Status "2" means paid and closes the screen. A failure
            // toast appears only when Alipay is the checked channel; for WeChat, no message is
            // shown here.
            case 19:
                ApiResult resultBean = (ApiResult) msg.obj;
                if ("0000".equals(resultBean.getCode())) {
                    String body = resultBean.getData().toString();
                    String status = JSONUtils.getString(body, "status", "");
                    //支付状态 "2"支付成功
                    if ("2".equals(status)) {
                        //支付成功
                        BaseToast.showToastNotRepeat(this, "支付成功...", 2000);
                        finish();
                    } else {
                        if (zhifubaoCheckBox.isChecked()) {
                            BaseToast.showToastNotRepeat(this, "支付失败...", 2000);
                        }
                    }
                } else {
                    if (zhifubaoCheckBox.isChecked()) {
                        BaseToast.showToastNotRepeat(this, "支付失败...", 2000);
                    }
                }
                break;

        }

        return false;
    }


    /**
     * Any broadcast with the registered action triggers an upload with an empty param. The
     * intent's content is not read, so only orderNum identifies the payment in that request.
     */
    class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //微信支付结果上传服务器端
            uploadPayResult("");
        }
    }

    /**
     * Asks the server whether an order already exists for this household and channel; the reply
     * arrives as what 16. The channel codes match those in saveOrder. An empty code would be sent
     * with no box checked, but validatePayment stops that before this call.
     */
    private void checkOrderStatus() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        params.put("householdNum", orderInfo.getOrderHuhao());
        params.put("householdType", orderInfo.getOrderType());
        String payChannel = "";
        if (weixinCheckBox.isChecked()) {
            payChannel = "2";
        } else if (zhifubaoCheckBox.isChecked()) {
            payChannel = "1";
        } else if (yinlianCheckBox.isChecked()) {
            payChannel = "3";
        }
        params.put("payChannel", payChannel);
        params.put("source", "00");

        List<Map<String, String>> data = CommonUtils.toSingleEntryMaps(params);

        // Request building, shared by all four server calls: the parameter map is converted by
        // CommonUtils and serialized with Gson, then wrapped in a RequestData tagged with an
        // operation code. That wrapper is serialized again into the data field next to key.
        RequestData requestData = CommonUtils.createRequestWithNewId("M0672", new com.google.gson.Gson().toJson(data));
        Map<String, String> tKeyMap = new HashMap<String, String>();
        tKeyMap.put("key", "YOUR_REQUEST_KEY");
        tKeyMap.put("data", new com.google.gson.Gson().toJson(requestData));
        // The handler and what 16 tell ServerRequest where to post the ApiResult.
        ServerRequest httpAsync = new ServerRequest(this, AppConstants.url("https://pro.example/mserver/rest/ms/"), tKeyMap, handler, 16, AppConstants.MODE_ONE, false, "信息提交中...");
        httpAsync.send();


    }

    /**
     * Creates the order. payAmt is the amount due and orderAmt the shown actual amount, both read
     * from the TextViews with 元 removed, so orderAmt reflects any coupon applied in
     * onActivityResult. The reply arrives as what 17.
     */
    public void saveOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", app.getLoginUserId());
        params.put("phone", app.getPhone());
        params.put("householdNum", orderInfo.getOrderHuhao());
        params.put("householdType", orderInfo.getOrderType());
        params.put("payAmt", yjjeTv.getText().toString().replace("元", ""));
        //支付渠道 1支付宝 2微信支付 3银联支付
        String payChannel = "";
        if (weixinCheckBox.isChecked()) {
            payChannel = "2";
        } else if (zhifubaoCheckBox.isChecked()) {
            payChannel = "1";
        } else if (yinlianCheckBox.isChecked()) {
            payChannel = "3";
        }
        params.put("payChannel", payChannel);
        params.put("orderAmt", sjjfjeTv.getText().toString().replace("元", ""));
        // Both coupon fields are empty when no coupon is held, including after a fixed coupon was
        // rejected for not being below the bill.
        params.put("couponId", youhuiquanInfo == null ? "" : youhuiquanInfo.getVoucherId());
        params.put("discount", youhuiquanInfo == null ? "" : orderInfo.getYouhuiMoney());
        params.put("source", "00");
        List<Map<String, String>> data = CommonUtils.toSingleEntryMaps(params);

        Map<String, String> tKeyMap = new HashMap<String, String>();

        RequestData requestData = CommonUtils.createRequestWithNewId("M0673", new com.google.gson.Gson().toJson(data));
        tKeyMap.put("key", "YOUR_REQUEST_KEY");
        tKeyMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest httpAsync = new ServerRequest(this, AppConstants.url("https://pro.example/mserver/rest/ms/"), tKeyMap, handler, 17, AppConstants.MODE_ONE, false, "信息保存中...");
        httpAsync.send();
    }

    /**
     * Fetches the checked channel's payment parameters for orderNum, which the 16 or 17 reply must
     * already have set; the reply arrives as what 18.
     */
    private void requestPayParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderNum", orderNum);
        List<Map<String, String>> data = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0674", new com.google.gson.Gson().toJson(data));
        Map<String, String> tKeyMap = new HashMap<String, String>();
        tKeyMap.put("key", "YOUR_REQUEST_KEY");
        tKeyMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest httpAsync = new ServerRequest(this, AppConstants.url("https://pro.example/mserver/rest/ms/"), tKeyMap, handler, 18, AppConstants.MODE_ONE, false, "信息提交中...");
        httpAsync.send();
    }

    /**
     * Reports a payment outcome for orderNum. rslt is the Base64 Alipay result, or empty when the
     * WeChat broadcast triggers the call. The reply arrives as what 19.
     */
    private void uploadPayResult(String rslt) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("param", rslt);
        params.put("orderNum", orderNum);
        List<Map<String, String>> data = CommonUtils.toSingleEntryMaps(params);
        RequestData requestData = CommonUtils.createRequestWithNewId("M0675", new com.google.gson.Gson().toJson(data));
        Map<String, String> tKeyMap = new HashMap<String, String>();
        tKeyMap.put("key", "YOUR_REQUEST_KEY");
        tKeyMap.put("data", new com.google.gson.Gson().toJson(requestData));
        ServerRequest httpAsync = new ServerRequest(this, AppConstants.url("https://pro.example/mserver/rest/ms/"), tKeyMap, handler, 19, AppConstants.MODE_ONE, false, "信息提交中...");
        httpAsync.send();
    }

    /**
     * Set in onCreate and used by validatePayment for the connectivity check.
     */
    private CommonUtils networkUtil;
    private YTSDQInfo ytsdqInfo = new YTSDQInfo();
    /**
     * Coupon picked in the list screen. It is null when none is held, and saveOrder then sends
     * empty coupon fields.
     */
    private YouhuiquanInfo youhuiquanInfo;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens the coupon list filtered by the bill's type; the pick comes back through
            // onActivityResult with request code 23.
            case R.id.youhuijuanrl:
                intent = new Intent(this, MyYouhuiquanListActivity.class);
                intent.setAction("LifePaymentBillActivity");
                intent.putExtra("youhui_type", orderInfo.getOrderType());
                startActivityForResult(intent, 23);
                break;
            // The agreement box gates the pay button: unchecking it disables the button and leaves
            // it drawn as pressed.
            case R.id.checkBox:
                if (agreeCheckBox.isChecked()) {
                    payBtn.setPressed(false);
                    payBtn.setEnabled(true);
                } else {
                    payBtn.setPressed(true);
                    payBtn.setEnabled(false);
                }

                break;
            case R.id.xieyi:
                intent = new Intent(this, CommonHtmlActivity.class);
                intent.putExtra("html", "http://news.example/payment/index.html");
                intent.putExtra("title", "缴费协议");
                startActivity(intent);
                break;
            // Disabling the button and showing the dialog before the server chain starts keeps
            // repeated taps from starting a second chain. Each failing step turns the button back
            // on.
            case R.id.paybtn:
                if (validatePayment()) {
                    payBtn.setEnabled(false);
                    //显示dialog
                    if (smartXYProgressDialog != null) {
                        smartXYProgressDialog.show();
                    }
                    checkOrderStatus();
                } else {
                    payBtn.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requires a checked channel and a network connection, and shows a toast for whichever check
     * fails first.
     */
    private boolean validatePayment() {
        if (!weixinCheckBox.isChecked() && !zhifubaoCheckBox.isChecked() && !yinlianCheckBox.isChecked()) {
            BaseToast.showToastNotRepeat(this, "请选择一种支付方式~", 2000);
            return false;
        }
        if (!networkUtil.isNetworkAvailable()) {
            BaseToast.showToastNotRepeat(this, "网络未连接，请先连接网络", 2000);
            return false;
        }
        return true;
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void startAliPay(final String payInfo) {
        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on a new thread and
        // posts its result string back through handler as PAY_RESULT_WHAT.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(LifePaymentBillVer2Activity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = PAY_RESULT_WHAT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private boolean isWeixinAvailable() {
        // Both checks must pass: an installed client that does not support the API cannot take the
        // PayReq.
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    /**
     * Builds a WeChat PayReq from the decoded JSON. A retcode field marks an error reply whose
     * retmsg is shown, and a missing field throws JSONException, caught below with its message
     * shown. sendReq only hands the request to the client, so the button and dialog are released
     * right after, and the outcome arrives later through PayResultReceiver.
     */
    private void startWeixinPay(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.has("retcode")) {
                PayReq request = new PayReq();
                request.appId = jsonObject.getString("appid");
                request.partnerId = jsonObject.getString("partnerid");
                request.prepayId = jsonObject.getString("prepayid");
                request.nonceStr = jsonObject.getString("noncestr");
                request.timeStamp = jsonObject.getString("timestamp");
                request.packageValue = jsonObject.getString("package");
                request.sign = jsonObject.getString("sign");
                request.extData = "app data";
                Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
                wxApi.sendReq(request);
            } else {
                Toast.makeText(this, "返回错误" + jsonObject.getString("retmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        payBtn.setEnabled(true);
        //取消显示dialog
        if (smartXYProgressDialog != null && smartXYProgressDialog.isShowing()) {
            smartXYProgressDialog.dismiss();
        }
    }
}
