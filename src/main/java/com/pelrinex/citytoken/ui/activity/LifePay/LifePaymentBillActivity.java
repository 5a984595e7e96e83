/*
 * Shows a utility bill for the account in the "orderinfo" extra, lets the user apply a coupon and
 * pick WeChat Pay, Alipay or UnionPay, then runs that channel's payment. Pressing pay first asks
 * the server for an existing payment record (handler message 16), then submits the order (message
 * 17), and only then starts the chosen payment. For WeChat, a background task posts a
 * unified-order XML and stores the parsed prepay map in prepayParams, which payByWeixin later
 * reads. Results come back through handleMessage, onActivityResult and a WeChat broadcast
 * receiver. orderNo, prepayParams and the coupon-adjusted amounts in orderInfo are shared across
 * these steps.
 */
package com.pelrinex.citytoken.ui.activity.LifePay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.RsaSigner;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.HttpPoster;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.Base64Codec;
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
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class LifePaymentBillActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener{
	@ViewInject(id = R.id.jfaccount)
	private TextView accountText;
	@ViewInject(id = R.id.payAccName)
	private TextView payAccNameText;
	@ViewInject(id=R.id.youhuijuantv)
	private TextView youhuiquanText;
	/** 卡优惠券列表界面 的数据类*/
	private YouhuiquanInfo youhuiquanInfo;
	/** 卡优惠券列表界面 的二级页面的点击区域*/
	@ViewInject(id=R.id.youhuijuanrl,listenerName="onClick",methodName="onClick")
	private RelativeLayout youhuiquanRow;
	@ViewInject(id = R.id.xieyi, listenerName = "onClick", methodName = "onClick")
	private TextView agreementLink;
	@ViewInject(id = R.id.checkBox, listenerName = "onClick", methodName = "onClick")
	private CheckBox agreementCheckBox;
	@ViewInject(id = R.id.check_weixinpay)
	private CheckBox weixinCheckBox;
	@ViewInject(id = R.id.check_yinlianpay)
	private CheckBox unionpayCheckBox;
	@ViewInject(id = R.id.check_alipay)
	private CheckBox alipayCheckBox;
	@ViewInject(id=R.id.paybtn,listenerName="onClick",methodName="onClick")
	private Button payButton;
	@ViewInject(id = R.id.sjjfje)
	private TextView shouldPayText;
	@ViewInject(id = R.id.yjjetv)
	private TextView unpaidText;
	@ViewInject(id = R.id.jfcompany)
	private TextView companyText;
	/**
	 * Created at field initialisation with this activity as context; registered again right before
	 * each WeChat request is sent.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	PayReq wxPayReq;
	/**
	 * Prepay reply from the unified-order call, as tag name to text; null until WeixinOrderTask
	 * finishes, and null again if the post or the parse failed.
	 */
	Map<String,String> prepayParams;

	/**
	 * Collects each WeChat sign string and signature as they are built; nothing in this class
	 * reads it back.
	 */
	StringBuffer signLog;
	/**
	 * Only fetchUnionpayTn reads this, with a plain GET.
	 */
	private static final String TN_URL = AppConstants.url("http://203.0.113.84:8091/sim/getacptn");// 银联支付的 
	private CommonUtils requestHelper;
	private Handler handler;
	private OrderDetailInfo orderInfo;
	
	/**
	 * Merchant order number for the current payment, read by submitOrder and buildAlipayParams.
	 * buildWxOrderXml sets it for WeChat, createTradeNo sets it for Alipay, and onStop clears it.
	 */
	private String orderNo = "";
	
	/**
	 * When non-blank, buildWxOrderXml reuses this number instead of generating a new out_trade_no.
	 */
	private String savedOrderNo = "";
	/**
	 * Only its type is read, inside the WeChat order detail field.
	 */
	private YTSDQInfo ytsdqInfo = new YTSDQInfo();
	private int pendingCount = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
	 */
	private PaySuccessReceiver paySuccessReceiver;
	private static final int MSG_ALIPAY_RESULT = 1;
	private static final int MSG_TN_RESULT = 3;
	private static final int REQUEST_CODE_PAY = 10;
	/**
	 * Set by fetchUnionpayTn and dismissed in the MSG_TN_RESULT branch, which expects it to be
	 * non-null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Passed as the mode argument to UPPayAssistEx.startPay.
	 */
	private final String payTypeCode = "01";
	public static final int STATE_WAITING = 2;
	public static final int RESULT_OK_CODE = -1;
	public static final int STATE_RETRY = 2;

	/**
	 * Fills the bill fields from the serialized OrderDetailInfo extra; getExtras() must hold
	 * "orderinfo". It then wires three checkbox listeners so that at most one payment channel
	 * stays checked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life_payment_bill);
		this.handler = new Handler(this);
		this.requestHelper = new CommonUtils(this);
		this.orderInfo = (OrderDetailInfo) getIntent().getExtras()
				.getSerializable("orderinfo");
		this.unpaidText.setText(orderInfo.getOrderShouldMoney());
		this.accountText.setText(orderInfo.getOrderHuhao());
		this.companyText.setText(orderInfo.getJfdw());
		this.shouldPayText.setText(orderInfo.getOrderShouldMoney());
		this.payAccNameText.setText(orderInfo.getPayAccName());
		this.agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.wxPayReq = new PayReq();
		this.signLog = new StringBuffer();
		this.wxApi.registerApp("");
		this.paySuccessReceiver = new PaySuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.infomanager.weixinpay");
		// Not exported, so only broadcasts from inside the app reach PaySuccessReceiver.
		registerReceiver(this.paySuccessReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		weixinCheckBox = (CheckBox) findViewById(R.id.check_weixinpay);
		// Checking WeChat unchecks the other two and starts a unified-order request right away, so
		// prepayParams may already be filled before the pay button is pressed.
		weixinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					alipayCheckBox.setChecked(false);
					unionpayCheckBox.setChecked(false);
					new WeixinOrderTask().execute();
				}
			}
		});
		
		alipayCheckBox = (CheckBox) findViewById(R.id.check_alipay);
		alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					weixinCheckBox.setChecked(false);
					unionpayCheckBox.setChecked(false);
				}
			}
		});
		
		unionpayCheckBox = (CheckBox) findViewById(R.id.check_yinlianpay);
		unionpayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					weixinCheckBox.setChecked(false);
					alipayCheckBox.setChecked(false);
				}
			}
		});
	}

	/**
	 * Clearing orderNo here means a later order after returning to the screen gets a fresh number
	 * from createTradeNo or buildWxOrderXml.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.orderNo = "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.paySuccessReceiver);
	}

	/**
	 * Handles two results, and only when resultCode is RESULT_OK_CODE (-1, the platform's
	 * RESULT_OK): the UnionPay result under REQUEST_CODE_PAY, and the coupon picked under request
	 * 23.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("", "requestCode="+requestCode);
		if (resultCode == RESULT_OK_CODE) {
			switch (requestCode){
			// Reads "pay_result" as success, fail or cancel, case-insensitively, and shows it in a
			// one-button dialog.
			case REQUEST_CODE_PAY : 
				if (data == null) {
					return;
				}
				String pay_status = "";
				String pay_result = data.getExtras().getString("pay_result");
				if (pay_result.equalsIgnoreCase("success")) {
					pay_status = "";
				} else if (pay_result.equalsIgnoreCase("fail")) {
					pay_status = "";
				} else if (pay_result.equalsIgnoreCase("cancel")) {
					pay_status = "";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				builder.setMessage(pay_status);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			// Recomputes the amount due from the chosen coupon and writes it to shouldPayText,
			// orderInfo.actMoney and orderInfo.youhuiMoney, which submitOrder and the payment
			// builders read later.
			case 23://卡优惠券列表项的二级页面
					youhuiquanInfo = (YouhuiquanInfo) data.getExtras().getSerializable("");
					String actMoney = "";
					//0，满减券   1，满按比例打折券
					if(youhuiquanInfo.getVoucherType().equals("0")){//如果是满减券~
						DecimalFormat decimalFormat=new DecimalFormat("0.00");
						// Example: due 120.00 with a voucher top of 20 gives 100.00 to pay and a
						// discount of "20.0". If the amount due does not exceed the voucher
						// amount, the coupon is dropped (youhuiquanInfo = null) and the full
						// amount stays payable.
						float fMoney = Float.parseFloat((orderInfo.getOrderShouldMoney().replace("", "")));
						//如果实际应缴费金额超过优惠券上限，则要用实际应缴费金额减去优惠券上限
						if(fMoney <= Double.parseDouble(youhuiquanInfo.getVoucherTopMon())){
							//如果选中的满减券不满足打折门槛金额，则显示应缴费需超过门槛金额，否则将不能享受优惠~
							actMoney = decimalFormat.format(fMoney);
							this.youhuiquanText.setText("");
							BaseToast.showToastNotRepeat(this, "应缴费金额必须大于优惠券金额才可使用...", 4000);
							youhuiquanInfo = null;
						}else{
							String voucherTopMoney = youhuiquanInfo.getVoucherTopMon();
							this.youhuiquanText.setText(""+voucherTopMoney+"");
							double tempresult = fMoney - Double.parseDouble(voucherTopMoney);
							actMoney = decimalFormat.format(tempresult);
							orderInfo.setYouhuiMoney(String.valueOf(Double.parseDouble(voucherTopMoney)));
						}
						this.shouldPayText.setText(actMoney+"");
						orderInfo.setActMoney(actMoney);
					}
					//如果是按比例打折券，则需要计算最多优惠多少金额~
					else{
						if(!StringUtils.isBlank(orderInfo.getOrderShouldMoney())){//如果实际应缴费用不为空，则可以推断优惠券可用于打折
							double shouldPayMoney = Double.parseDouble(orderInfo.getOrderShouldMoney().replace("", ""));//获取应缴费用
							Logger.log("", "tmp1="+shouldPayMoney+"Double.parseDouble(youhuiquanInfo.getVoucherMon())="+Double.parseDouble(youhuiquanInfo.getVoucherMon()));
							// VoucherMon is a percentage. Example: due 200, VoucherMon 10, top 15
							// gives 200 * 0.10 = 20, capped to 15, so 185.00 is payable.
							double discountRate = Double.parseDouble(youhuiquanInfo.getVoucherMon())/100;
							double discountMoney = shouldPayMoney * discountRate;
							double topNum = Double.parseDouble(youhuiquanInfo.getVoucherTopMon());
							discountMoney = discountMoney>topNum?topNum:discountMoney;
							Logger.log("", "temp2="+String.valueOf(discountRate));
							Logger.log("", "tempresult="+String.valueOf(shouldPayMoney - discountMoney));
							DecimalFormat decimalFormat=new DecimalFormat("0.00");
							String youhuiMoney = decimalFormat.format(discountMoney);
							// The discount is rounded to two decimals before subtracting, so the
							// shown discount and the shown payment add up exactly to the amount
							// due.
							String payMoney = decimalFormat.format((shouldPayMoney - Double.parseDouble(youhuiMoney)));//保留两位小数点，否则很长~~~
							this.youhuiquanText.setText(""+youhuiMoney+"");
							this.shouldPayText.setText(payMoney+"");
							orderInfo.setActMoney(payMoney);
							orderInfo.setYouhuiMoney(String.valueOf(youhuiMoney));
						}
					}
					
					break;
			}
		}
	}
	/**
	 * Sends account, user and bill type to the server; the ApiResult comes back to handleMessage
	 * as what 16, which decides whether an order may be submitted.
	 */
	private void queryPaymentRecord() {
		Map<String, String> payMap = new HashMap<String, String>();
		payMap.put("userId", app.getLoginUserId());
		payMap.put("", this.orderInfo.getOrderHuhao());
		payMap.put("payType", this.orderInfo.getOrderType());
		List<Map<String, String>> listParams = CommonUtils
				.toSingleEntryMaps(payMap);
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"",
				new Gson().toJson(listParams));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));
		new ServerRequest(this,
				AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), params,
				this.handler, 16,
				AppConstants.MODE_ONE, true, "").send();
	}
	/**
	 * Main-thread dispatcher for every async reply in this screen, keyed by msg.what. It returns
	 * false in every branch.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_ALIPAY_RESULT :
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				Logger.log("", "resultStatus="+resultStatus);
				// 9000 is handled as success (toast, then finish) and 8000 as still confirming,
				// which leaves the pay button disabled. Any other status re-enables it so the user
				// can retry.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(this, "支付成功,您的订单会在一个工作日内处理完成，请您耐心等待！",
					Toast.LENGTH_LONG).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					this.payButton.setEnabled(true);
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
				break;
			case 16:
				ApiResult apiResult = (ApiResult) msg.obj;
				if ("0000".equals(apiResult.getResultCode())) {
					String resultData = apiResult.getResultData().toString();
					String isHasRecord = JSONUtils.getString(resultData, "isHasRecord", "");
					// "0" means no record is in progress, so the order may go ahead. Alipay gets
					// its trade number here, just before submitOrder sends it; WeChat and UnionPay
					// use whatever orderNo already holds.
					if(isHasRecord.equals("0")){
						if(alipayCheckBox.isChecked()){
							this.orderNo = createTradeNo();
							submitOrder();
						}else if(weixinCheckBox.isChecked()){
							submitOrder();
						}else if(unionpayCheckBox.isChecked()){
							submitOrder();
						}
					}else{
						this.payButton.setEnabled(true);
						BaseToast.showToastNotRepeat(this, "此订单正在处理中，请耐心等待...", 2000);
					}
				}else{
					this.payButton.setEnabled(true);
					BaseToast.showToastNotRepeat(this, "", 2000);
				}
				break;
			// Reply to submitOrder. On "0000" it starts the checked channel. UnionPay takes its
			// transaction number from the result JSON and falls back to an empty one on a
			// JSONException.
			case 17:
				apiResult = (ApiResult) msg.obj;
				if ("0000".equals(apiResult.getResultCode())) {
					if(alipayCheckBox.isChecked()){
						payByAlipay();
					}else if(weixinCheckBox.isChecked()){
						payByWeixin();
					}else if(unionpayCheckBox.isChecked()){
						String tn;
						String resultData = apiResult.getResultData().toString();
						try {
							JSONObject jsonRoot = new JSONObject(resultData);
							tn = jsonRoot.getString("");
						} catch (JSONException e) {
							e.printStackTrace();
							tn = "";
						}
						startUnionpay(this, tn, payTypeCode);
					}
				}else{
					this.payButton.setEnabled(true);
					BaseToast.showToastNotRepeat(this, "", 2000);
				}
				break;
			// Reply to fetchUnionpayTn. A null or empty body shows an error dialog; anything else
			// is used as the transaction number.
			case MSG_TN_RESULT:
					ProgressDialog progressDialog = this.progressDialog;
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					String tn = null;
					if (msg.obj == null || ((String) msg.obj).length() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle("");
						builder.setMessage("");
						builder.setNegativeButton("",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						tn = (String) msg.obj;
						startUnionpay(this, tn, payTypeCode);
					}
				break;
		}
		return false;
	}
	/** 生成订单 */
	public void submitOrder() {
		// Sends payMoney from unpaidText (the bill amount) and orderMoney from shouldPayText
		// (after any coupon). Coupon id and discount are sent only when a coupon is still
		// selected. The reply arrives as message 17.
		Map<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("userId", app.getLoginUserId());
		orderMap.put("mobile", app.getMobile());
		orderMap.put("", this.orderInfo.getOrderHuhao());
		orderMap.put("payType", this.orderInfo.getOrderType());
		orderMap.put("orderNo", orderNo);
		orderMap.put("payMoney", this.unpaidText.getText()
				.toString().replace("", ""));
		String payChannel = "";
		if(weixinCheckBox.isChecked()){//如果是微信支付
			payChannel = "";
		}else if(alipayCheckBox.isChecked()){//如果是支付宝支付
			payChannel = "";
		}else if(unionpayCheckBox.isChecked()){//如果是银联支付
			payChannel = "";
		}
		orderMap.put("payChannel",payChannel);
		orderMap.put("orderMoney", this.shouldPayText.getText()
				.toString().replace("", ""));
		orderMap.put("couponId", (this.youhuiquanInfo == null) ? "" : this.youhuiquanInfo.getVoucherId());
		orderMap.put("discountAmt", (this.youhuiquanInfo == null) ? "" : this.orderInfo.getYouhuiMoney());
		Logger.log("", "savaOrder--weixin--dingdanhao="+orderNo);
		List<Map<String, String>> listParams = CommonUtils
				.toSingleEntryMaps(orderMap);
		Map<String, String> params = new HashMap<String, String>();
		RequestData requestData = CommonUtils.createRequestWithNewId(
				"",
				new Gson().toJson(listParams));
		params.put("key", "");
		params.put("data", new Gson().toJson(requestData));
		new ServerRequest(this,
				AppConstants.url("https://pro.portal.example/mserver/rest/ms/"), params,
				this.handler, 17,
				AppConstants.MODE_ONE, true, "").send();
	}

	/**
	 * Routes clicks for the coupon row, the agreement link, the agreement checkbox and the pay
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.youhuijuanrl://卡优惠券的二级页面
			Intent couponIntent = new Intent(this,MyYouhuiquanListActivity.class);
			couponIntent.setAction("LifePaymentBillActivity");
			couponIntent.putExtra("", orderInfo.getOrderType());		
			startActivityForResult(couponIntent, 23);
			break;
		case R.id.xieyi:
			Intent intent = new Intent(this, CommonHtmlActivity.class);
			intent.putExtra("html", "http://news.portal.example/payment/index.html");
			intent.putExtra("title", "");
			startActivity(intent);
			break;
		case R.id.checkBox:
			// The pay button is enabled only while the agreement box is checked.
			if (agreementCheckBox.isChecked()) {
				this.payButton.setPressed(false);
				this.payButton.setEnabled(true);
			} else {
				this.payButton.setPressed(true);
				this.payButton.setEnabled(false);
			}
			break;
		case R.id.paybtn:
			if (validatePaymentSelection()) {
				// Disabled here so repeated taps do not start overlapping requests. Later failure
				// branches in handleMessage and payByWeixin re-enable it.
				this.payButton.setEnabled(false);

				// Starts another unified-order request, so prepayParams and orderNo are refreshed
				// for this attempt.
				if(weixinCheckBox.isChecked()){//微信生成订单
					new WeixinOrderTask().execute();
				}
				queryPaymentRecord();
			}else{
				this.payButton.setEnabled(true);
			}
			break;
		}
	}

	/**
	 * Passes only when at least one channel is checked and the network is available; each failure
	 * shows its own toast.
	 */
	private boolean validatePaymentSelection() {
		if ((!weixinCheckBox.isChecked()) && (!alipayCheckBox.isChecked()) && !unionpayCheckBox.isChecked()) {
			BaseToast.showToastNotRepeat(this, "请选择一种支付方式~", 2000);
			return false;
		}
		if (!this.requestHelper.isNetworkAvailable()) {
			BaseToast.showToastNotRepeat(this, "", 2000);
			return false;
		}
		return true;
	}
	/** -------------------------------微信支付------------------------------------------ */
	private boolean isWXAppAvailable() {
		// Requires both the WeChat app and support for its pay API.
		return (this.wxApi.isWXAppInstalled()) && (this.wxApi.isWXAppSupportAPI());
	}

	/**
	 * Re-enables the pay button up front, so an early return here never leaves it locked.
	 */
	private void payByWeixin() {
		this.payButton.setEnabled(true);
		// Without the prepay answer (the order task has not finished or failed) there is nothing
		// to pay with yet.
		if (!isWXAppAvailable() || prepayParams == null) {
			Log.w("", "");
			MessageUtil.showLongToast(getApplicationContext(), "");
			return;
		}
		buildWxPayParams();
		sendWxRequest();
	}

	/**
	 * Fills the PayReq from prepay_id plus a fresh nonce and a timestamp in seconds. The list is
	 * in ascending key order, and signWxParams joins it in that order.
	 */
	private void buildWxPayParams() {
		this.wxPayReq.appId = "";
		this.wxPayReq.partnerId = "";
		this.wxPayReq.prepayId = this.prepayParams.get("prepay_id");
		this.wxPayReq.packageValue = "Sign=WXPay";
		this.wxPayReq.nonceStr = createNonceStr();
		this.wxPayReq.timeStamp = String.valueOf(currentTimeSeconds());

		List<NameValuePair> list = new LinkedList<NameValuePair>();
		list.add(new BasicNameValuePair("appid", this.wxPayReq.appId));
		list.add(new BasicNameValuePair("noncestr", this.wxPayReq.nonceStr));
		list.add(new BasicNameValuePair("package",this.wxPayReq.packageValue));
		list.add(new BasicNameValuePair("partnerid", this.wxPayReq.partnerId));
		list.add(new BasicNameValuePair("prepayid", this.wxPayReq.prepayId));
		list.add(new BasicNameValuePair("timestamp",this.wxPayReq.timeStamp));
		this.wxPayReq.sign = signWxParams(list);
		this.signLog.append("sign\n" + this.wxPayReq.sign + "\n\n");
		Log.e("orion1", list.toString());
		Log.e("orion1", this.wxPayReq.sign);
	}

	/**
	 * Draws a number from 0 to 9999 and Base64-encodes its decimal digits.
	 */
	private String createNonceStr() {
		Random random = new Random();
		return Base64Codec.encode(String.valueOf(random.nextInt(10000)).getBytes());
	}

	/**
	 * Whole seconds since the epoch, truncated.
	 */
	private long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Joins the pairs as name=value& in list order, appends "key=" and the key, Base64-encodes the
	 * result and upper-cases it. It also records the joined string in signLog.
	 */
	private String signWxParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); ++i) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("");

		this.signLog.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = Base64Codec.encode(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	/**
	 * Registers the app again and hands the PayReq to the WeChat app. The success result arrives
	 * through PaySuccessReceiver, not through this method.
	 */
	private void sendWxRequest() {
		this.wxApi.registerApp("");
		this.wxApi.sendReq(this.wxPayReq);
	}

	/**
	 * Posts the unified order off the main thread and, in onPostExecute, stores the parsed reply
	 * in prepayParams on the main thread.
	 */
	private class WeixinOrderTask extends AsyncTask<Void, Void, Map<String, String>> {
		private ProgressDialog progressDialog;

		private WeixinOrderTask() {
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			return requestUnifiedOrder(params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			storePrepayParams(result);
		}

		/**
		 * Dismisses the dialog only if one was set, then publishes the map; a null map tells
		 * payByWeixin that no prepay answer is available.
		 */
		protected void storePrepayParams(Map<String, String> params) {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			prepayParams = params;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Builds the order XML, posts it, decodes the reply with the platform default charset and
		 * parses it into a map.
		 */
		protected Map<String, String> requestUnifiedOrder(Void[] params) {
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = buildWxOrderXml();

			Log.e("orion", entity);

			byte[] buf = HttpPoster.post(url, entity);
			// post answers null when the request fails.
			if (buf == null) {
				return null;
			}
			String content = new String(buf);
			Log.e("orion", content);
			return parseWxXml(content);
		}
	}

	/**
	 * Builds the signed unified-order XML. Besides returning it, this sets orderNo, reusing
	 * savedOrderNo when non-blank. Any exception is logged and the method returns null.
	 */
	private String buildWxOrderXml() {
		StringBuffer xml = new StringBuffer();
		try {
			String nonceStr = createNonceStr();
			xml.append("</xml>");
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", ""));

			String type = orderInfo.getOrderType();
			String body = "";
			if (type.equals("0")) {
				body = "";
			} else if (type.equals("1")) {
				body = "";
			} else if (type.equals("2")) {
				body = "";
			}
			packageParams.add(new BasicNameValuePair("body", body));
			packageParams.add(new BasicNameValuePair("detail",
					(this.app.getLoginUserId() + "," + this.app
							.getMobile() + "," + this.orderInfo.getOrderHuhao() + "," + this.ytsdqInfo.getType())));
			packageParams.add(new BasicNameValuePair(
					"",""));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url",
					"http://pro.portal.example/ctbusiinterface/ct/external/callbackOrderForWeiXin"));
			if(StringUtils.isBlank(savedOrderNo)){//如果已保存的订单号为空
				orderNo = createOutTradeNo();
			}else{
				orderNo = savedOrderNo;
			}
			Logger.log("", "weixin--dingdanhao="+orderNo+"weixin--dingdanhaotwo="+savedOrderNo);
			packageParams.add(new BasicNameValuePair("out_trade_no", orderNo));
			packageParams.add(new BasicNameValuePair("spbill_create_ip", ""));
			String shouldPay = shouldPayText.getText().toString().replace("", "");
			// Converts yuan to whole fen by truncation; for example "12.50" gives 1250.
			String totalFee = String.valueOf((int)(Float.parseFloat(shouldPay)*100));
			packageParams.add(new BasicNameValuePair("total_fee",totalFee));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));
			// The signature covers every pair added so far, so it must be computed before "sign"
			// itself is appended.
			String sign = signWxOrder(packageParams);
			packageParams.add(new BasicNameValuePair("sign", sign));
			String xmlstring = toWxXml(packageParams);
			// The XML's bytes in the platform charset are read back as ISO8859-1, one char per
			// byte.
			return new String(xmlstring.toString().getBytes(), "ISO8859-1");
		} catch (Exception e) {
			Log.e("", "genProductArgs fail, ex = " + e.getMessage());
		}
		return null;
	}

	/**
	 * Same scheme as createNonceStr: a random 0–9999 number, Base64-encoded.
	 */
	private String createOutTradeNo() {
		Random random = new Random();
		return Base64Codec.encode(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Same joining and encoding as signWxParams, without writing to signLog.
	 */
	private String signWxOrder(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); ++i) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("");

		String appSign = Base64Codec.encode(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	/**
	 * Wraps each pair as <name>value</name> inside one <xml> root, in list order; values are
	 * inserted as they are.
	 */
	private String toWxXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); ++i) {
			sb.append("<" + params.get(i).getName() + ">");

			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");

		Log.e("orion", sb.toString());
		return sb.toString();
	}

	/**
	 * Walks the reply with a pull parser and stores each element's text under its tag name,
	 * skipping the root "xml". A repeated tag keeps its last value. Any parse error returns null.
	 */
	public Map<String, String> parseWxXml(String rawXml) {
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(rawXml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("xml".equals(nodeName))
						continue;
					// nextText moves the parser to the matching end tag, and the loop's next()
					// goes on from there.
					xml.put(nodeName, parser.nextText());
				}

			}
			return xml;
		} catch (Exception e) {
			Log.e("orion", e.toString());
		}
		return null;
	}

	/**
	 * Any broadcast with the registered action counts as a finished WeChat payment: it shows the
	 * success toast and closes the screen.
	 */
	class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(LifePaymentBillActivity.this,
					"支付成功,您的订单会在一个工作日内处理完成，请您耐心等待！", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** ----------------------------------------------支付宝支付----------------------------------- */

	private void payByAlipay() {
		// This local orderInfo string shadows the order field. The body text is chosen by bill
		// type 0, 1 or 2 (water, electricity, gas) and carries the account number and mobile.
		String orderInfo = "";
		if(this.orderInfo.getOrderType().equals("0")){
			orderInfo = buildAlipayParams(
					"",
					"水费，户号是" + this.orderInfo.getOrderHuhao() + "" + this.app.getMobile(), 
					shouldPayText.getText().toString().replace("", ""));
		}else if(this.orderInfo.getOrderType().equals("1")){
			orderInfo = buildAlipayParams(
					"",
					"电费，户号是" + this.orderInfo.getOrderHuhao() + "" + this.app.getMobile(),
					shouldPayText.getText().toString().replace("", ""));
		}else if(this.orderInfo.getOrderType().equals("2")){
			orderInfo = buildAlipayParams(
					"",
					"燃气费，户号是" + this.orderInfo.getOrderHuhao() + "" + this.app.getMobile(),
					shouldPayText.getText().toString().replace("", ""));
		}

		// The RSA signature is URL-encoded as UTF-8 before it is embedded in the quoted sign
		// value. If encoding fails, the raw signature is used.
		String sign = signAlipayInfo(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getAlipaySignType();
		Log.i("", "payInfo=" + payInfo);
		// The SDK call runs on a new thread, and its result string goes back to the handler as
		// MSG_ALIPAY_RESULT.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(
						LifePaymentBillActivity.this);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = MSG_ALIPAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}
	
	/**
	 * Keeps the first 15 characters of a formatted timestamp followed by a random int, which may
	 * carry a minus sign.
	 */
	public String createTradeNo() {
		String timestamp = new SimpleDateFormat("", Locale.getDefault())
				.format(new Date());
		Random rnd = new Random();
		int n = rnd.nextInt();
		String tradeNo = timestamp + n;
		tradeNo = tradeNo.substring(0, 15);
		return tradeNo;
	}

	/**
	 * Builds the Alipay order string as key="value" pairs joined with &, with the current orderNo
	 * as out_trade_no and a 30-minute payment window.
	 */
	public String buildAlipayParams(String subject, String body, String price) {
		Log.i("", "alipay--dingdanhao="+orderNo);
		String orderInfo = "partner=\"ALIPAY_PARTNER_ID\"";
		orderInfo += "";
		orderInfo += "&out_trade_no=\"" + orderNo + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&notify_url=\""
				+ "http://pro.portal.example/ctbusiinterface/notify_url.jsp"
				+ "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * Signs the order string with RsaSigner; the result is paired with the sign_type from
	 * getAlipaySignType.
	 */
	public String signAlipayInfo(String content) {
		return RsaSigner
				.sign(
						content,
						"");
	}

	/**
	 * Must name the same algorithm RsaSigner uses, since it is sent beside the signature.
	 */
	public String getAlipaySignType() {
		return "sign_type=\"RSA\"";
	}
	/** -------------------------------银联支付------------------------------------------ */
	private void fetchUnionpayTn() {
		// Shows a blocking progress dialog, then fetches the transaction number on a worker
		// thread; MSG_TN_RESULT dismisses the dialog.
		progressDialog = ProgressDialog.show(this, "", "", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String inputLine = null;
				try {
					URL url = null;
					url = new URL(TN_URL);
					URLConnection conn = url.openConnection();
					// 2 * 60 * 1000 = 120000 ms connect timeout; no read timeout is set.
					conn.setConnectTimeout(2 * 60 * 1000);
					InputStream inStream = conn.getInputStream();
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					int ch;
					try {
						while ((ch = inStream.read()) != -1) {
							byteStream.write(ch);
						}
					} finally {
						inStream.close();
					}

					inputLine = byteStream.toString();

					byteStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Posted even after an exception, with obj still null, so the dialog is always
				// dismissed and an error is shown.
				Message msg = handler.obtainMessage();
				msg.what = MSG_TN_RESULT;
				msg.obj = inputLine;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Launches the UnionPay plugin with the transaction number and mode; the payment result comes
	 * back through onActivityResult under REQUEST_CODE_PAY.
	 */
	public void startUnionpay(Activity context, String tn, String mode) {
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
		// Return codes 2 and -1 are logged as plugin not found or needing an upgrade. The user is
		// then offered an install, which runs installUPPayPlugin.
		if (ret == 2 || ret == -1) {
			Log.e("", " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(LifePaymentBillActivity.this);
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		Log.e("", ""+ret);
	}
}
