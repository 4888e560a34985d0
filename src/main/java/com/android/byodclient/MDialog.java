/*
 * A dialog with the ProgressDialog_Theme style showing layout_view, which cannot be closed by
 * touching outside it or by pressing Back.
 */
package com.android.byodclient;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class MDialog extends Dialog{

	public MDialog(Context context) {
		super(context, R.style.ProgressDialog_Theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.layout_view);
	}
	
	@Override
	public void onBackPressed() {
		// 屏蔽返回键，对话框不可取消
	}
}
