/*
 * Posts status-bar notifications whose tap opens this package's launcher activity. notification()
 * builds one with NotificationCompat under the fixed ID nId, which is also the PendingIntent
 * request code, so repeated calls update the same entry until setnId changes it.
 * createNotification builds a Notification directly under a random ID from getNotifyID. Its switch
 * fixes type at 3 and leaves both names empty, so it takes the branch that looks up the launcher
 * activity, the same lookup that pendingIntentToDefaultActivity performs.
 */
package com.android.byodclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CustomNotification {
	private Context context;
	/**
	 * Serves as both the notification ID and the PendingIntent request code in notification();
	 * posting again with the same ID replaces the notification on screen.
	 */
	private int nId = 1010101;
	public CustomNotification(Context context) {
		this.context = context;
	}
	
	public void notification() {	
		// The cast needs abnt_back to be a bitmap drawable, or it throws ClassCastException.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)				
		        .setLargeIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.abnt_back)).getBitmap())
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("My notification 标题")
		        .setContentText("Hello World! 内容")
		        .setContentInfo("123");
		
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);   
		intent.setPackage(context.getPackageName());
		PendingIntent.getActivity(context, 0, intent, 0);
		
		mBuilder.setContentIntent(pendingIntentToDefaultActivity(context,nId));

		// DEFAULT_ALL asks for the default sound, vibration and lights.
		mBuilder.setDefaults(Notification.DEFAULT_ALL);	
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(nId, mBuilder.getNotification());
	}
	
	/**
	 * Resolves this package's launcher activity through PackageManager and wraps an explicit
	 * MAIN/LAUNCHER intent for it. The package must declare at least one launcher activity,
	 * because next() on an empty list throws NoSuchElementException, and only the first match is
	 * used.
	 */
	PendingIntent pendingIntentToDefaultActivity(Context context,int requestCode) {
		PackageManager manager = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		
		main.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);	
		// Restricting the query to this package keeps other apps' launcher activities out of the
		// result.
		main.setPackage(context.getPackageName());
		List<ResolveInfo> apps = manager.queryIntentActivities(main, 0);
		ResolveInfo ri = apps.iterator().next();
		
		Intent intent = null;
		if (ri != null) {
			String mpackageName = context.getPackageName();
			String mclassName = ri.activityInfo.name;
			intent = new Intent(Intent.ACTION_MAIN);		
			intent.addCategory(Intent.CATEGORY_LAUNCHER);			
			ComponentName cn = new ComponentName(mpackageName, mclassName);
			intent.setComponent(cn);
		}
		
		// With flags 0, an existing PendingIntent that matches this request code and intent is
		// returned as it stands.
		return PendingIntent.getActivity(context, requestCode, intent, 0);			
	}
	
	// 通知栏自定义
	public void createNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				"通知11111", System.currentTimeMillis());
		PendingIntent pendingIntent = null;
		Intent i = new Intent();
		// type selects the tap action: 2 opens a web page, 3 opens an activity, and any other
		// value leaves pendingIntent null.
		int type = 3;
		Intent intent = null;
		String packageName = "";
		String className = "";
		Uri uri = null;

		switch (type) {
			case 2 :// 打开网页
				uri = Uri.parse("http://www.baidu.com");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				pendingIntent = PendingIntent.getActivity(context,
						getNotifyID(), intent, 0);
				break;

			case 3 :// 打开指定Activity

				intent = new Intent(Intent.ACTION_VIEW);
				// An explicit component is used only when both names are non-empty; with the empty
				// values above, the launcher lookup in the else branch runs instead.
				if (packageName.length() > 0 && className.length() > 0) {// 直接启动指定的activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.setComponent(new ComponentName(packageName, className));

					pendingIntent = PendingIntent.getActivity(context,
							getNotifyID(), intent, 0);
				} else {// 启动默认的Launch activity.
					
					PackageManager manager = context.getPackageManager();
					Intent main = new Intent(Intent.ACTION_MAIN, null);
					main.addCategory(Intent.CATEGORY_LAUNCHER);
					
					main.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					
					main.setPackage(context.getPackageName());
					List<ResolveInfo> apps = manager.queryIntentActivities(main, 0);
					ResolveInfo ri = apps.iterator().next();
					Intent intent11 = null;
					if (ri != null) {
						String mpackageName = context.getPackageName();
						String mclassName = ri.activityInfo.name;
						intent11 = new Intent(Intent.ACTION_MAIN);		
						intent11.addCategory(Intent.CATEGORY_LAUNCHER);
						
						ComponentName cn = new ComponentName(mpackageName, mclassName);
						intent11.setComponent(cn);
					}
					
					// This branch uses request code 0, unlike the random codes in the other
					// branches.
					pendingIntent = PendingIntent.getActivity(context, 0, intent11, 0);
				}
				break;

			default :
				break;
		}
		
		String s = null;
		try {
			// getBytes uses the platform default charset, so decoding the bytes as UTF-8 returns
			// the same text where that default is UTF-8, as it is on Android.
			s = new String("通知".getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		notification.setLatestEventInfo(context, "title", s, pendingIntent);

		// 以下是对Notification的一些属性的设置
		// 震动：
		long[] vibrates = {0, 1500};
		// The pattern waits 0 ms, then vibrates for 1500 ms.
		notification.vibrate = vibrates;

		// 默认效果:
		// Sound and lights only: DEFAULT_VIBRATE would replace the pattern above.
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		// Remove the ongoing notification when it is clicked
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// getNotifyID draws a new value here, so the notification ID does not depend on any
		// request code drawn above.
		notificationManager.notify(getNotifyID(), notification);

	}

	/**
	 * nextInt(1000) returns 0 to 999; if two posts draw the same value they share an ID, and the
	 * later one replaces the earlier.
	 */
	private int getNotifyID() {
		Random r = new Random();
		return r.nextInt(1000);
	}

	/**
	 * Formats the current time as 24-hour hours and minutes, e.g. 14:05.
	 */
	private String getCurrenTime() {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		return df.format(d);
	}

	public int getnId() {
		return nId;
	}

	/**
	 * The new ID takes effect on the next notification() call.
	 */
	public void setnId(int nId) {
		this.nId = nId;
	}

}
