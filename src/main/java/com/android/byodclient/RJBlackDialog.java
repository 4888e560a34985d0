/*
 * Shows a full-screen black dialog with no title that cannot be closed by touching outside it or
 * by the back key.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class RJBlackDialog extends Dialog {
	public RJBlackDialog(Context context) {
		  super(context, android.R.style.Theme_Black_NoTitleBar); 
          // The cast requires an Activity context; any other context throws ClassCastException.
          setOwnerActivity((Activity) context);  
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.activity_black_dialog);
	}

	// back key is ignored
	public void onBackPressed() {
		return;
	}
}
