/*
 * Shows a masked summary of the payment described by the "personalPayInfo" extra, lets the user
 * accept the agreement, then pays through the Alipay PayTask and reports the outcome. A tap on the
 * pay button starts a background thread that blocks in PayTask.pay and posts the raw result to the
 * handler built in onCreate, so handleMessage runs on the main thread. On status 9000 it sends a
 * payment record to the server, opens JiaofeiResultActivity with the paid year and calls
 * app.finishActivities(). personalInfo and zfbInfo are read once in onCreate and used by every
 * later step.
 */
package com.pelrinex.citytoken.ui.activity.YibaoJiaofei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.base.ValueHolder;
import com.pelrinex.citytoken.entity.PayResult;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.entity.YibaoPersonalInfo;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.iflytek.android.framework.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class JiaofeiPayActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {

    // 该标记用于识别各消息处理
    private static final int MSG_PAY = 2;

	@ViewInject(id = R.id.paybtn, listenerName = "onClick", methodName = "onClick")
	private Button payButton;

	@ViewInject(id = R.id.xieyi, listenerName = "onClick", methodName = "onClick")
	private TextView agreementText;
	
	@ViewInject(id = R.id.tv_sjjfje)
	private TextView actualAmountText;
	
	@ViewInject(id = R.id.tv_jfjh)
	private TextView yearText;
	
	@ViewInject(id = R.id.tv_sfzh)
	private TextView idCardText;
	
	@ViewInject(id = R.id.tv_name)
	private TextView nameText;
	
	@ViewInject(id = R.id.tv_sbkh)
	private TextView socialNoText;
	
	@ViewInject(id = R.id.yjjetv)
	private TextView amountText;
	
	@ViewInject(id = R.id.checkBox, listenerName = "onClick", methodName = "onClick")
	private CheckBox agreeCheckBox;
	
	/**
	 * Read from the "personalPayInfo" extra in onCreate and used without a null check from then
	 * on, so the starting intent must supply it.
	 */
	private YibaoPersonalInfo personalInfo;
	
	/**
	 * Built in onCreate on the main thread, so messages posted from the payment thread are handled
	 * there, where showing a Toast or starting an activity is allowed.
	 */
	private Handler handler;
	/**
	 * Order string taken from the "zfb_info" extra and handed unchanged to PayTask.pay.
	 */
	private String zfbInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_yibao);

		handler = new Handler(this);
		// Registers this screen with app, whose finishActivities() is called after a successful
		// payment.
		app.addActivity(this);

		personalInfo = (YibaoPersonalInfo) this.getIntent().getSerializableExtra("personalPayInfo");
		zfbInfo = this.getIntent().getStringExtra("zfb_info");

        // 脱敏显示
		nameText.setText(personalInfo.getName());
		// Masks the number only when it is exactly nine characters: the first three and last two
		// stay and indices 3 to 6 become four stars, so "123456789" shows as "123****89"; any
		// other length leaves the view's initial text in place.
		if(personalInfo.getSocialno().length() > 0 && personalInfo.getSocialno().length() == 9)
		{
			socialNoText.setText(personalInfo.getSocialno().substring(0, 3)+"****"+personalInfo.getSocialno().substring(7, 9));
		}
		// Same rule for an 18-character ID: six leading and four trailing characters stay around
		// eight stars, so the masked text is still 18 characters long.
		if(personalInfo.getIdCard().length() > 0 && personalInfo.getIdCard().length() == 18)
		{
			idCardText.setText(personalInfo.getIdCard().substring(0, 6)+"********"+personalInfo.getIdCard().substring(14, 18));	
		}
		// The plan line joins year and amount; both amount views show the same act_money value
		// after a currency sign.
		yearText.setText(personalInfo.getAct_year() + "年度" + personalInfo.getAct_money() + "元");
		actualAmountText.setText("￥ " + personalInfo.getAct_money());
		amountText.setText("￥ " + personalInfo.getAct_money());
	}

	/**
	 * Reports the completed payment with the user ID and the unmasked ID-card and social numbers,
	 * sending null values as empty strings. The map goes through CommonUtils.toSingleEntryMaps, is
	 * wrapped in a request under code "M0917", serialized with Gson into the "data" parameter and
	 * sent by ServerRequest with this activity's handler; handleMessage only acts on MSG_PAY, so
	 * nothing here reacts to what that request posts back.
	 */
	private void submitPayRecord() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userId", app.getLoginUserId());
		paramMap.put("idCard", personalInfo.getIdCard() == null?"":personalInfo.getIdCard());
		paramMap.put("socialno", personalInfo.getSocialno() == null?"":personalInfo.getSocialno());

		List<Map<String, String>> data = CommonUtils.toSingleEntryMaps(paramMap);

		RequestData reqData = CommonUtils.createRequestWithNewId("M0917", new Gson().toJson(data));
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "");
		params.put("data", new Gson().toJson(reqData));

		ServerRequest request = new ServerRequest(this, "", params, handler, 16, AppConstants.MODE_ONE, false,
				"获取数据...");
		request.execute();
	}

    /**
     * Parses the PayTask result string into PayResult and branches on its status. Only 9000
     * records the payment and leaves the screen; 8000 and every other status just show a toast,
     * and the pay button stays disabled until the checkbox is toggled back to checked.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 支付宝回调信息
        if (msg.what == MSG_PAY) {
            String result = (String)msg.obj;

            PayResult payResult = new PayResult(result);
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                //该笔账单在第三方缴纳成功，交给服务器交互订单记录到数据库之中
                submitPayRecord();
                Toast.makeText(JiaofeiPayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                // The result screen picks its success layout from this action and fills its notice
                // from the "year" extra.
                Intent intent = new Intent(JiaofeiPayActivity.this, JiaofeiResultActivity.class);
                intent.setAction("from_paySuccess");
                intent.putExtra("year",personalInfo.getAct_year());
                startActivity(intent);
                app.finishActivities();
            } else {
                if (TextUtils.equals(resultStatus, "8000")) {
                    // 判断resultStatus 为“8000”则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    Toast.makeText(JiaofeiPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    Toast.makeText(JiaofeiPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
		
		// Returning false lets the Handler's own handleMessage see the message as well.
		return false;
	}
	
	/**
	 * Runs PayTask.pay, which blocks until the user completes or leaves the payment flow, on a new
	 * thread and posts the raw result string to handler as MSG_PAY.
	 */
	private void startAlipay(){
		Runnable payRunnable = new Runnable() {

	        @Override
	        public void run() {
	            // 构造PayTask 对象
	            PayTask alipay = new PayTask(JiaofeiPayActivity.this);
	            // 调用支付接口，获取支付结果
	            String result = alipay.pay(zfbInfo, true);

	            Message msg = new Message();
	            msg.what = MSG_PAY;
	            msg.obj = result;
	            handler.sendMessage(msg);
	        }
	    };

	    // 必须异步调用
	    Thread payThread = new Thread(payRunnable);
	    payThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paybtn:
			// Without a network the tap does nothing and the button stays enabled. Otherwise an
			// empty ValueHolder is posted on the default EventBus and the button is disabled
			// before the payment starts, so a second tap cannot start another payment while the
			// first is running.
			if (commUtils.isNetworkAvailable()) {
				EventBus.getDefault().post(new ValueHolder(""));
				payButton.setEnabled(false);
                startAlipay();
			}
			break;
		case R.id.xieyi:
			// Opens the payment agreement in CommonHtmlActivity, passing the page address and its
			// title as extras.
			Intent intent = new Intent(this, CommonHtmlActivity.class);
			// 加载统一网页
			intent.putExtra("html", "http://news.example/payment/index.html");
			intent.putExtra("title", "缴费协议");
			this.startActivity(intent);
			break;
		case R.id.checkBox:
			// Pay stays enabled only while the agreement box is checked; each tap re-syncs the
			// button with the state of the box.
			if (agreeCheckBox.isChecked()) {
				payButton.setEnabled(true);
			}
			else
			{
				payButton.setEnabled(false);
			}
	        break;
		default:
			break;
		}
	}
	
}
