/*
 * A ProgressDialog subclass that adds nothing; its constructor only forwards the context.
 */
package com.pelrodor.time2pickup.driver.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitingForDriverDialog extends ProgressDialog {
	
	public WaitingForDriverDialog(Context context) {
		super(context);
	}
	
}
