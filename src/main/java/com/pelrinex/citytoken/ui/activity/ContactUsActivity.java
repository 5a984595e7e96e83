/*
 * Shows a set of contact options and sends each tapped row to a dialer, an external app, a web
 * page, a mail composer or the in-app feedback screen. The ViewInject annotations bind every row
 * to btnClick, which switches on the view id. The phone row and the copy-account row first ask for
 * confirmation in a SweetAlertDialog; the other rows launch an Intent directly. The clipboard
 * service is fetched lazily, and the Handler.Callback does no work.
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.util.ViewUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

/**
 * 联系我们页面
 * 
 */
public class ContactUsActivity extends BaseCityActivity implements Handler.Callback{

	@ViewInject(id = R.id.rl_contact_phone, methodName = "btnClick", listenerName = "onClick")
	private RelativeLayout phoneLayout;
	@ViewInject(id = R.id.rl_contact_weixin, methodName = "btnClick", listenerName = "onClick")
	private RelativeLayout weixinLayout;
	@ViewInject(id = R.id.rl_contact_email, methodName = "btnClick", listenerName = "onClick")
	private RelativeLayout emailLayout;
	@ViewInject(id = R.id.rl_contact_QQ, methodName = "btnClick", listenerName = "onClick")
	private RelativeLayout qqLayout;
	@ViewInject(id = R.id.rl_contact_tieba, methodName = "btnClick", listenerName = "onClick")
	private RelativeLayout tiebaLayout;
	@ViewInject(id = R.id.rl_contact_feedback, methodName = "btnClick", listenerName = "onClick")
	private RelativeLayout feedbackLayout;
	@ViewInject(id = R.id.rl_contact_kfqq, methodName = "btnClick", listenerName = "onClick")
	private RelativeLayout kfqqLayout;

	/**
	 * Fetched on the first confirmation of the copy dialog and reused after that.
	 */
	private ClipboardManager clipboardManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.rl_contact_phone:
			// Confirm dismisses the dialog and then dials through ViewUtil.dial; cancel only
			// dismisses it.
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("是否确定呼叫").setContentText("客服热线：400 0000 000")
					.setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							ViewUtil.dial(ContactUsActivity.this,
									"4000000000");
						}
					}).show();
			break;
		case R.id.rl_contact_weixin:
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
			.setTitleText("温馨提示").setContentText("已成功复制城市令公众号到粘贴板，是否前往微信添加")
			.setCancelText("取消").setConfirmText("确定")
			.showCancelButton(true)
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					// Copies the account name to the clipboard and shows a toast. It then starts
					// the app under that package only if the package manager returns a launch
					// intent, so when the app is missing only the copy and the toast happen.
					if (clipboardManager == null) {
						clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					}

					ClipData clipData = ClipData.newPlainText("weixin", "城市令");
					clipboardManager.setPrimaryClip(clipData);
					BaseToast.showToastNotRepeat(ContactUsActivity.this, "已复制", 2000);
					Intent intent= getPackageManager().getLaunchIntentForPackage("com.tencent.mm");  
					if (intent != null) {
						startActivity(intent);  
					}
				}
			}).show();
			break;
		case R.id.rl_contact_QQ:
			// Opens a custom-scheme URI; startActivity throws ActivityNotFoundException if no
			// installed app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=100000001&card_type=group&source=qrcode"));  
			startActivity(intent); 
			break;
		case R.id.rl_contact_tieba:
			// Opened by whichever app handles ACTION_VIEW for an http URI; the query word is
			// already percent-encoded, so Uri.parse takes it as is.
			String url = "http://tieba.baidu.com/f?kw=%E5%9F%8E%E5%B8%82%E4%BB%A4&fr=wwwt";
			Uri uri = Uri.parse(url);  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(it);
			break;
		case R.id.rl_contact_feedback:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(ContactUsActivity.this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.rl_contact_kfqq:
			// Same custom-scheme launch as the group row; with no handler installed, startActivity
			// throws.
			Intent intentKF = new Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000002"));  
			startActivity(intentKF); 
			break;
		case R.id.rl_contact_email:
			Uri mailUri=Uri.parse("mailto:service@contact.example");
			String[] email = {"service@contact.example"};
			// ACTION_SENDTO with a mailto URI narrows the chooser to mail apps. The same address
			// is also put in CC, and the subject and body are prefilled.
			Intent emailIt=new Intent(Intent.ACTION_SENDTO,mailUri);
			emailIt.putExtra(Intent.EXTRA_CC, email); // 抄送人
			emailIt.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分"); // 主题
			emailIt.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分"); // 正文
			startActivity(Intent.createChooser(emailIt, "请选择邮件类应用"));
			
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No Handler is created in this activity; returning false leaves any message unhandled.
		return false;
	}
}
