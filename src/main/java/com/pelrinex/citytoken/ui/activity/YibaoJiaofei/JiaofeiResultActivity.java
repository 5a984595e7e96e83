/*
 * Final screen after a payment, choosing its layout from the intent action set by the caller. For
 * "from_paySuccess" it shows a warning dialog and fills the notice with the "year" extra, and for
 * "from_payFail" it shows the other layout. Any other action, or none, sets no layout. In every
 * case it then calls app.finishActivities().
 */
package com.pelrinex.citytoken.ui.activity.YibaoJiaofei;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.iflytek.android.framework.annotation.ViewInject;

public class JiaofeiResultActivity extends BaseCityActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.tv_more, listenerName = "onClick", methodName = "onClick")
	private TextView moreText;

	@ViewInject(id = R.id.tv_many)
	private TextView manyText;
	
	@ViewInject(id = R.id.tv_notice2)
	private TextView noticeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals("from_paySuccess")) {
			SweetAlertDialog confirmDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
			confirmDialog.setContentText("缴费计划未及时更新，请第二天再查询，或联系示例通客服咨询");
			confirmDialog.setTitleText("缴费成功后，请不要再次缴费");
			confirmDialog.setConfirmText("确定");
			confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	            @Override
	            public void onClick(SweetAlertDialog sweetAlertDialog) {
	                sweetAlertDialog.dismiss();
	            }
	        }).show();
			
			setContentView(R.layout.activity_ybjf_result);
			// success_notice is a format string whose placeholder receives the year extra.
			noticeText.setText(String.format(getResources().getString(R.string.success_notice), getIntent().getStringExtra("year")));
			
		} else if (getIntent().getAction() != null
				&& getIntent().getAction().equals("from_payFail")) {
			setContentView(R.layout.activity_ybjf_result2);
		}

		app.finishActivities();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			// Expands the clipped text: the "more" link hides itself and the text may grow to 100
			// lines.
			moreText.setVisibility(View.GONE);
			manyText.setMaxLines(100);

			break;

		default:
			break;
		}

	}

}
