/*
 * Shows an approval-status screen whose title, image, texts and button visibility depend on the
 * launching intent's action. One branch shows the in-progress image with the jump button hidden;
 * the other shows the error image, a visible button and introduction text taken from an intent
 * extra. Any other action keeps the layout's defaults. The button only closes the screen.
 */
package com.pelrinex.citytoken.ui.activity.LoginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;

/**
 * Description：认证中状态
 */
public class ApprovingActivity extends BaseCityActivity implements View.OnClickListener{

	@ViewInject(id=R.id.shenghe)
	private TextView statusText;
	@ViewInject(id=R.id.title_tv)
	private TextView titleText;
	@ViewInject(id=R.id.showImg)
	private ImageView statusImage;
	@ViewInject(id = R.id.intrduce)
	private TextView introText;
	@ViewInject(id = R.id.jump_button, listenerName = "onClick", methodName = "onClick")
	private Button jumpButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approving);
		// getAction() is read three times here; the first matching comparison wins, so only one
		// branch's settings apply.
		if(getIntent().getAction().equals("") || getIntent().getAction().equals("")){
			titleText.setText("");
			jumpButton.setVisibility(View.GONE);
			statusImage.setImageResource(R.mipmap.shengheing);
			statusText.setText("");
			introText.setText("");
		}else if(getIntent().getAction().equals("")){
			titleText.setText("");
			jumpButton.setVisibility(View.VISIBLE);
			statusImage.setImageResource(R.mipmap.commit_error_icon);
			statusText.setText("");
			// The introduction text comes from an intent extra, so the caller supplies the
			// explanation shown with the error.
			introText.setText(getIntent().getStringExtra(""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.jump_button:
				// Closes only this screen; no result is returned to the caller.
				finish();
				break;
			default:
				break;
		}
	}
}
