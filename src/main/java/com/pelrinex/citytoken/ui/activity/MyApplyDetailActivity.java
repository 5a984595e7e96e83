/*
 * Shows the details of one submitted application, taken from a serialized ApplyInfo extra, above a
 * payment-deadline message. The message counts down whole minutes. The Handler posts
 * WHAT_COUNTDOWN to itself, and each run of handleMessage decrements the counter, rewrites and
 * restyles the text, and schedules the next run. onDestroy cancels any pending message to end the
 * chain.
 */
package com.pelrinex.citytoken.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.ViewUtil;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.ApplyInfo;
import com.iflytek.android.framework.annotation.ViewInject;

public class MyApplyDetailActivity extends BaseCityActivity implements Handler.Callback,View.OnClickListener {
	
	@ViewInject(id=R.id.txt_id_name)
	private TextView idNameView;
	@ViewInject(id=R.id.txt_jigou_name)
	private TextView orgNameView;
	@ViewInject(id=R.id.txt_class_name)
	private TextView classNameView;
	@ViewInject(id=R.id.txt_fee_name)
	private TextView feeView;
	@ViewInject(id=R.id.txt_stu_name)
	private TextView stuNameView;
	@ViewInject(id=R.id.txt_stuid_name)
	private TextView stuIdView;
	@ViewInject(id=R.id.txt_school_name)
	private TextView schoolView;
	@ViewInject(id=R.id.txt_grade_name)
	private TextView gradeView;
	@ViewInject(id=R.id.txt_parents_name)
	private TextView parentsView;
	@ViewInject(id=R.id.txt_tel_name)
	private TextView telView;
	@ViewInject(id=R.id.txt_daojishi)
	private TextView countdownView;
	@ViewInject(id=R.id.button_moreclass,listenerName="onClick",methodName="onClick")
	private Button moreClassButton;
	@ViewInject(id=R.id.button_jiaofei,listenerName="onClick",methodName="onClick")
	private Button payButton;
	@ViewInject(id=R.id.button_moreclass2,listenerName="onClick",methodName="onClick")
	private Button moreClassButton2;
	
	private Handler handler;
	private static final int WHAT_COUNTDOWN = 0;
	/**
	 * Minutes left to pay. It is set to 10 in onCreate before the first tick is posted.
	 */
	private int countdown = 0;
	private ApplyInfo applyInfo;
	/**
	 * Replaces the countdown text once the counter is 0.
	 */
	private String expiredMessage = "您未在规定时间内完成缴费，系统已取消您的本次报名名额并释放给其他用户，请重新报名。";
	private String noticeMessage = "注意：缴费成功若因特殊情况需要退款请自行联系少年宫南校区0553-5550100进行协商。";
	/**
	 * The %s receives the minute count as formatted by ViewUtil.formatNumber.
	 */
	private String successMessageFormat = "报名成功！请您在%s分钟内完成网上缴费，逾期未完成缴费，系统将会取消您的本次报名名额并再次释放给其他用户，谢谢。";
	private String timeText = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_detail); 
		handler = new Handler(this);
		// The same formatted string is passed with the full text to
		// ViewUtil.highlightTextAppearance and R.style.style1.
		timeText = ViewUtil.formatNumber("10", 0);
		// The "intentItem" extra must be an ApplyInfo; bindApplyInfo reads it without a null
		// check.
		applyInfo = (ApplyInfo) getIntent().getExtras().getSerializable("intentItem");
		bindApplyInfo();
		countdown = 10;
		 
		String successMessage = String.format(successMessageFormat, timeText);
		countdownView.setText(successMessage);
		ViewUtil.highlightTextAppearance(this, countdownView, countdownView.getText().toString(), timeText, R.style.style1);
		// The first tick runs at once, so "10" becomes 9 immediately, and later ticks are one
		// minute apart. From 10, the text reaches 0 after about 9 min, and the expired message
		// replaces it about 1 min later.
		handler.sendEmptyMessage(WHAT_COUNTDOWN);
	}

	private void bindApplyInfo() {
		idNameView.setText(applyInfo.getBianhao());
		orgNameView.setText(applyInfo.getJigou());
		classNameView.setText(applyInfo.getBanji());
		feeView.setText(applyInfo.getFeiyong());
		stuNameView.setText(applyInfo.getName());
		stuIdView.setText(applyInfo.getIdcard());
		schoolView.setText(applyInfo.getSchool());
		gradeView.setText(applyInfo.getGrade());
		parentsView.setText(applyInfo.getParentName());
		telView.setText(applyInfo.getMobilePhone());
	} 

	@Override
	public void onClick(View src) {
		switch (src.getId()) {

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Countdown messages are empty, so result is null here and is not read.
		ApiResult result = (ApiResult) msg.obj;
		switch (msg.what) {
		case WHAT_COUNTDOWN:
			// At 0 no further message is posted, so the countdown stops on the expired text.
			if (countdown == 0) {    
				Logger.log("count===0");  
				countdownView.setText(expiredMessage);
			} else {
				Logger.log("count="+countdown);
				countdown--;
				timeText = ViewUtil.formatNumber(Integer.toString(countdown), 0);
				Logger.log("count 2="+countdown+" second="+timeText);
				String successMessage = String.format(successMessageFormat, timeText); 
				countdownView.setText(successMessage);
				ViewUtil.highlightTextAppearance(this, countdownView, countdownView.getText().toString(), timeText, R.style.style1);
				// Reschedules itself every 60 seconds. Each tick lowers the counter by one, for
				// example 9 to 8, then 8 to 7 a minute later.
				handler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 60 * 1000);
			}
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Removing every pending message breaks the self-rescheduling chain, so no tick touches
		// views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	 
	
}
