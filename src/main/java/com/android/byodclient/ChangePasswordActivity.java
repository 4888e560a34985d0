/*
 * Shows a form for changing the signed-in user's password and sends the change to the server saved
 * in MyApplication. A click checks the three fields locally, and then an AsyncTask makes the call
 * off the main thread. The task stores its result in the shared errorInfo and response_code
 * fields, and onPostExecute reads them back. All UI feedback (alert, progress text, toasts and the
 * delayed exit) goes through changePasswordHandler, keyed by message number. On success the new
 * password is saved in the same preferences file the user name is read from, and the screen
 * finishes.
 */
package com.android.byodclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.byodclient.entry.COTerminalInfoEntry;
import com.android.byodclient.entry.COUserEntry;
import com.android.byodclient.util.COJsonParseUtil;
import com.android.byodclient.util.COMessageUtil;

import java.io.File;

import lanrira.android.afreerdp.application.GlobalApp;

public class ChangePasswordActivity extends Activity {
	/**
	 * The alert currently shown by displayMessage, kept so the next alert can cancel it and only
	 * one is ever visible.
	 */
	Dialog display;
	
	/**
	 * Set by checkChangePasswordsParam or by a failed server call, and read later as the text of
	 * alerts and toasts.
	 */
	String errorInfo = null;
	/**
	 * Stays -1 until a server call fails; onPostExecute treats -1 the same as 1 and shows an
	 * alert.
	 */
	int response_code = -1;
	private COJsonParseUtil coJson;
	private COMessageUtil coMsg;
	private COTerminalInfoEntry coTerminal;
    EditText  et_old_password,et_new_password,et_new_password_confirm;
	private String loginUserName = ""; 
	public COUserEntry coUser;
	//认证对话框
	private ProgressDialog changePasswordDialog;
	
	private int displayWidth=0;
	private int displayHeigth=0;
	private int margin=0;
	private int width=0;
	private int heigth = 0;
	private LinearLayout rootView = null;
	
	
	private boolean debugMode = false;
	private String tag = "ChangePasswordActivity";
	/**
	 * Ends the whole app, not just this screen: MyApplication's own exit runs first, then the
	 * process is killed.
	 */
	public void userExit() {
		MyApplication.getInstance().exit();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	/**
	 * Only codes 2 and 3 do anything here: they show errorInfo as a toast and then exit the app
	 * two seconds later (message 4 leads to 5). Any other code is ignored.
	 */
	private void handleResponseCode(int response_code) {
		switch (response_code) {
		
		case 2:
		case 3:
			
			Message msg = new Message();
			msg.obj = this.errorInfo;
			msg.what = 4;
			changePasswordHandler.sendMessage(msg);
			break;
		}
	}
	
	/**
	 * Message numbers: 1 shows a failure alert with msg.obj, 2 replaces the progress text, 3 shows
	 * a generic failure toast, 4 shows msg.obj and schedules 5, and 5 calls userExit.
	 */
	private Handler changePasswordHandler = new Handler(){
		
		public void handleMessage(Message msg){

			switch(msg.what){
			case 1:
				displayMessage(getResources().getString(R.string.changePwdFailed), (String)msg.obj);
				break;
			case 2:
				if(changePasswordDialog!=null){
					changePasswordDialog.setMessage((String)msg.obj);
				}
				break;
			case 3:
				Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.changePwdFailed), Toast.LENGTH_LONG).show();
				break;
			case 4:
				//UI操作,提示信息
				Toast.makeText(ChangePasswordActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				// The 2000 ms delay lets the toast be read before the process is killed.
				changePasswordHandler.sendEmptyMessageDelayed(5,2000);
				break;
			case 5:
				//提示退出
				userExit();
				break; 
			}
			super.handleMessage(msg);
		}
				
	};
	
	
    public void log(String msg){
    	if(debugMode)
    	    Log.d(tag, msg);
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		   // Also set again in onResume, so it points here whenever this screen comes back to the
		   // front.
		   GlobalApp.current_context = this;
			
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_passwords);
		
		//初始化对话框显示范围
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The panel aims at a 2:3 width-to-height shape.
		int wRatio  = 2;
		int hRatio = 3;
		
		displayWidth = dm.widthPixels;
		displayHeigth = dm.heightPixels;
		
		margin = displayWidth * 1 / 10;
		// This compares the screen's width/height with 2/3. For example, 1080x1920 gives 0.5625,
		// so width stays 1080 and height becomes 1620. On 1920x1080 the ratio is 1.78, so height
		// stays 1080 and width becomes 720.
		if((displayWidth * 0.1)/displayHeigth > (wRatio * 0.1)/hRatio){
		heigth = displayHeigth;
		width = (displayHeigth*wRatio)/hRatio;
		}else{
		width = displayWidth;
		heigth = (displayWidth*hRatio)/wRatio;
		}
		
		// Caps the height and keeps the 2:3 shape. For 1080x1920 the 1620 becomes 1200 and width
		// becomes 800, with margin 108.
		if(heigth>1200){
		heigth = 1200;
		width = (heigth*wRatio)/hRatio;
		}
		
		log("width="+width+". heigth="+heigth);
		
		rootView = (LinearLayout)findViewById(R.id.change_password_rootview);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width-margin,heigth);
		
		// Continuing 1080x1920: the panel is 692x1200, leftMargin = 140 + 54 = 194, topMargin =
		// 720/3 = 240, and rightMargin = 54.
		param.leftMargin = (displayWidth - width)/2 + margin/2;
		param.topMargin = (displayHeigth - heigth)/3;
		param.rightMargin = margin/2;
		rootView.setLayoutParams(param);
		
		//将当前activity加入容器中
		MyApplication.getInstance().addActivity(this);
		
		et_old_password = (EditText)findViewById(R.id.et_old_password);
		et_new_password = (EditText)findViewById(R.id.et_new_password);
		et_new_password_confirm = (EditText)findViewById(R.id.et_new_password_confirm);
		
		
		//从保存的设置中获取登录用户名
		 SharedPreferences preferences = getSharedPreferences("Android.ByodClient", Context.MODE_PRIVATE);
		 // An empty string here is still sent as the user name; nothing on this screen stops that.
		 this.loginUserName = preferences.getString("loginUser", "");
		
		Button btn_do_change = (Button) findViewById(R.id.btn_do_change_password);
		
		btn_do_change.setOnClickListener(new ChangePasswordListener());
		
		coMsg = new COMessageUtil(this);
		
		coJson = new COJsonParseUtil(this);
		
		String loginInfo = getResources().getString(R.string.changePasswordInfo);
		// Created once and not cancelable, so the user cannot dismiss it while the server call
		// runs.
		if (changePasswordDialog == null) {
			
			changePasswordDialog = new ProgressDialog(this);
			changePasswordDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			changePasswordDialog.setMessage(loginInfo);
			changePasswordDialog.setCancelable(false);
			
		}
		
	} 
	
	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		cancleAllDialog();
		super.onDestroy();  
		
	}
	
	/**
	 * The dialog is cancelled and set to null only if it is showing. A hidden dialog keeps its
	 * reference.
	 */
	private void cancleAllDialog(){
		//取消认证对话框
		if(changePasswordDialog!=null&&changePasswordDialog.isShowing()){
			changePasswordDialog.cancel();
			changePasswordDialog = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		   GlobalApp.current_context = this;
	}
	
	/**
	 * The context argument is not used; this only finishes the activity.
	 */
	public void intentToByod(Context context) {
		finish();
	}
	/*
     * 返回时关闭当前界面
     */
    @Override  
    public void onBackPressed() {  
    	finish();
    } 
	class ChangePasswordListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//账号信息检查
			String oldPassword = et_old_password.getText().toString();
			String newPassword = et_new_password.getText().toString();
			String newPasswordConfirm = et_new_password_confirm.getText().toString();
			
			// On failure errorInfo already holds the reason, which message 1 shows as an alert.
			boolean check_passwords_pass = checkChangePasswordsParam(oldPassword,newPassword,newPasswordConfirm);
			if (!check_passwords_pass) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = ChangePasswordActivity.this.errorInfo;
            changePasswordHandler.sendMessage(msg);
			}
			else{
			
			//账号信息准确的情况下，执行修改密码
			ChangePasswordActivity.ChangePasswordAncTask lat = new ChangePasswordAncTask();
			
			// A new task is created on every valid click, because an AsyncTask can run only once.
			lat.execute();
				
			}
		}
		
	}
	
	/**
	 * Checks run in order and stop at the first failure. Empty and "old equals new" checks use
	 * trimmed text, so old "abc " and new "abc" count as the same. The confirmation must match the
	 * new password exactly, spaces included.
	 */
	public boolean checkChangePasswordsParam(String oldPassword,String newPassword,String newPasswordConfirm) {
		
		boolean pass = false;
		
        if (oldPassword == null || oldPassword.trim().equals("")) {
            errorInfo = getResources().getString(R.string.oldPwdNotEmpty);
        }else if (newPassword == null || newPassword.trim().equals("")) {
            errorInfo = getResources().getString(R.string.newPwdNotEmpty);
        } else if (oldPassword.trim().equals(newPassword.trim())) {
            errorInfo = getResources().getString(R.string.newAndOldPasswordSame);
        } else if (!newPasswordConfirm.equals(newPassword)) {
            errorInfo = getResources().getString(R.string.enterPwdDifferent);
        } else {
        	pass = true;
        }
		
		return pass;
		
	}
	
	/**
	 * 显示相关信息
	 * @param sbResult
	 */
	public void displayMessage(String title,String sbResult){
		// Does nothing while the activity is finishing, so no dialog is attached to a window that
		// is going away.
		if (!isFinishing()){
			AlertDialog.Builder ad = new AlertDialog.Builder(ChangePasswordActivity.this)
			.setTitle(title)
			.setNegativeButton(getResources().getString(R.string.confirm), null)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(sbResult);
			if (ad != null) {
				if (display != null && display.isShowing()) {
					display.cancel();
				}
				display = ad.show();
			}
		}
	}
	
	/**
	 * Result is in MiB, rounded down by integer division. For example, 1,000,000 blocks of 4096
	 * bytes is 4,096,000,000 / 1,048,576 = 3906.
	 */
	public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize/(1024 * 1024);
}
	
	private class ChangePasswordAncTask extends AsyncTask<Void, Void, Boolean>{
		   
		@Override
		protected void onPreExecute() {
			//显示认证的进度条
			if(changePasswordDialog!=null){
				changePasswordDialog.show();
			}
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The fields are read again here instead of being passed in from onClick.
			String oldPassword = et_old_password.getText().toString();
			String newPassword = et_new_password.getText().toString();
			String newPasswordConfirm = et_new_password_confirm.getText().toString();
			
			if(coJson==null){
				coJson = new COJsonParseUtil(ChangePasswordActivity.this);
			}
			
			Message msg = new Message();
			msg.what = 2;
			msg.obj = getResources().getString(R.string.changePasswordInfo);
			// Posted through the handler so the progress dialog's text is changed on the main
			// thread.
			changePasswordHandler.sendMessage(msg);
			  boolean res = coMsg.change_passwords(MyApplication.getInstance().getByodServer(),
			  MyApplication.getInstance().getByodPort(), loginUserName ,
			  oldPassword, newPassword); 
			
			if(!res){
				// These fields are set on the background thread and read in onPostExecute, which
				// runs after doInBackground returns.
				errorInfo = coMsg.getErrorInfo();
				response_code = coMsg.getResponse_code();
				return false;
			}else{
				
				MyApplication.coUser.setPassword(newPassword);
				//保存密码信息
				SharedPreferences settings = getSharedPreferences("Android.ByodClient",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Saved under "loginPwd" in the same "Android.ByodClient" file that "loginUser" is
				// read from. commit writes before returning.
				editor.putString("loginPwd", MyApplication.coUser.getPassword());
				editor.commit();
									
			   return true;
				
			}
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(changePasswordDialog!=null&&changePasswordDialog.isShowing()){
				changePasswordDialog.cancel();
			}
			
			 if(result){
            	 
            	 Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.changePwdSuccess), Toast.LENGTH_LONG).show();
            	 // Finishes the screen right after the success toast.
            	 intentToByod(ChangePasswordActivity.this);

			 }else{
		            if (response_code == 1 || response_code == -1) {
		                Message msg = new Message();
		                msg.what = 1;
		                msg.obj = ChangePasswordActivity.this.errorInfo;
		                changePasswordHandler.sendMessage(msg);
		            }else{
		                //根据response code 作出相应操作
		            	handleResponseCode(response_code);
		            }
			 }
		}
	}
}
