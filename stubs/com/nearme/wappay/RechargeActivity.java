/*
 * Stand-in for the wap payment library's Kebi recharge screen. It shows the suggested amount and
 * a close button, takes no payment, and answers unpaid: RESULT_OK with a RechargeResult whose
 * code is "1004".
 */
package com.nearme.wappay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RechargeActivity extends Activity {

	public static final String EXTRA_AMOUNT = "amount";
	public static final String EXTRA_TOKEN = "token";
	public static final String UNPAID = "1004";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Kebi recharge: " + getIntent().getDoubleExtra(EXTRA_AMOUNT, 0) + " yuan (not available)");
		root.addView(text);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close);
		setContentView(root);
		answer();
	}

	private void answer() {
		Intent data = new Intent();
		data.putExtra("RechargeResult", new NearMeRechargeResult(UNPAID));
		setResult(RESULT_OK, data);
	}
}
