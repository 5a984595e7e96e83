/*
 * Shows the payment-confirmation layout; it extends Activity directly instead of BaseActivity.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.app.Activity;
import android.os.Bundle;

import com.pelrinex.citytoken.R;

/**
 * 缴费确认
 * 
 */
public class PaymentConfirmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_confirm);
	}
}
