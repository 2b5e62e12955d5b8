/*
 * Shows a fare screen with the "payment" extra as the price and the "mins" extra in the distance
 * field, closing when the paid button is pressed.
 */
package com.pelrodor.time2pickup.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PriceActivity extends Activity {

	TextView txtPrice;
	String value;
	String value1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_main);

		txtPrice = (TextView) findViewById(R.id.txtPrice);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			value = extras.getString("payment");
			value1 = extras.getString("mins");
		}

		// A missing or empty payment shows as "00.00"; a missing "mins" leaves the distance field
		// empty.
		if (value == null || value.equals("")) {
			value = "00.00";
		}

		((TextView) findViewById(R.id.txtdistane)).setText(value1);
		txtPrice.setText(value);
		findViewById(R.id.btn_paid).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
