/*
 * Agreement screen shown before a new application: ticking the checkbox enables the next button
 * and unticking it disables the button. The next button opens GreenApplyActivity and finishes this
 * screen, so going back from the form does not return here.
 */
package com.pelrinex.citytoken.ui.activity.GreenChannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.android.framework.annotation.ViewInject;

/**
 * 签署协议
 */
public class GreenApplyXieyiActivity extends BaseCityActivity implements View.OnClickListener{
	@ViewInject(id = R.id.nextBtn, listenerName = "onClick", methodName = "onClick")
	private Button nextButton;
	
	@ViewInject(id = R.id.checkBox, listenerName = "onClick", methodName = "onClick")
	private CheckBox checkBox;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_apply_xieyi);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextBtn:
			Intent i = new Intent(this,GreenApplyActivity.class);
			startActivity(i);
			this.finish();
			break;
		case R.id.checkBox:
			// The button's enabled state follows the checkbox on each click; before the first
			// click, its state comes from the layout.
			if(checkBox.isChecked()){
				nextButton.setEnabled(true);
			}
			else {
				nextButton.setEnabled(false);
			}
		
		default:
			break;
		}

	}

}
