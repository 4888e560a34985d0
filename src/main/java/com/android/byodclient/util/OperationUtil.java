/*
 * Static helpers that drive the client's app launch flow: fetching the app list, requesting launch
 * parameters for the selected app, and then starting an x86 app activity or resuming or opening a
 * FreeRDP session. Results pass through static fields of MyApplication (vappList, current_vapp,
 * current_sessionManager, errorInfo, response_code) rather than return values. getAppParam must
 * therefore succeed before startVapp, startX86App or checkX86startParams read current_vapp and
 * current_sessionManager. UI helpers map a vappList index onto a two-level view tree (page = index
 * / NUMBERS_PER_SCREEN, slot = index % NUMBERS_PER_SCREEN) to lighten icons, show badge counts or
 * hide them. AppListAncTask runs getAppList off the UI thread and reports through
 * GetAppListCallback.
 */
package com.android.byodclient.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.byodclient.ByodResourceActivity;
import com.android.byodclient.MyApplication;
import com.android.byodclient.R;
import com.android.byodclient.VappSettings;
import com.android.byodclient.entry.COVappServerEntry;
import com.android.byodclient.entry.COVirtualAppEntry;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ManualBookmark;
import lanrira.android.afreerdp.presentation.SessionActivity;
import lanrira.android.afreerdp.services.LibFreeRDP;

public class OperationUtil {
	
	/**
	 * 发送获取应用列表请求。
	 * @return 成功返回true，失败返回false。
	 */
	public static boolean getAppList() {
		// The request carries the stored vapp timestamp, and a successful reply replaces it. On
		// failure errorInfo and response_code are copied for the caller to show, and vappList is
		// left as it was.
		String json = MyApplication.coJson.constructGetAppList(MyApplication
				.getInstance().getVappTimestamp(), MyApplication.coUser
				.getUserName(), MyApplication.getInstance().getMac(),
				MyApplication.getInstance().getHardware());
		// 获取虚拟应用列表
		if (!MyApplication.coMsg.get_vapp_applist(MyApplication.getInstance()
				.getByodServer(), MyApplication.coUser.getHttp_access_port(),
				json)) {
			MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
			MyApplication.response_code = MyApplication.coMsg
					.getResponse_code();
			return false;
		}
		// The result is read as a map with the keys applist, timestamp, store_path and
		// vappServerList, and vappList is replaced as a whole.
		HashMap<String, Object> map = (HashMap<String, Object>) MyApplication.coMsg.getResult();
		MyApplication.vappList = (ArrayList<COVirtualAppEntry>) map.get("applist");
		String timeStamp = (String) map.get("timestamp");
		MyApplication.getInstance().setVappTimestamp(timeStamp);
		String store_path = (String) map.get("store_path");
		MyApplication.getInstance().setStorePath(store_path);
		MyApplication.lastVappServerList = (ArrayList<COVappServerEntry>) map
				.get("vappServerList");
		// The second request is sent only when getRes_android_x86 is non-zero. If it fails, only
		// errorInfo is recorded: response_code is not updated, the method still returns true, and
		// vappList keeps only the first batch.
		if (MyApplication.coUser.getRes_android_x86() != 0) {
			json = MyApplication.coJson.constructGetx86AppList(
					MyApplication.getInstance().getX86Timestamp(),
					MyApplication.coUser.getUserName());
			// 获取x86应用列表
			if (!MyApplication.coMsg.get_x86app_applist(
					MyApplication.getInstance().getByodServer(),
					MyApplication.coUser.getHttp_access_port(), json)) {
				MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
			} else {
				map = (HashMap<String, Object>) MyApplication.coMsg.getResult();
				ArrayList<COVirtualAppEntry> x86List = (ArrayList<COVirtualAppEntry>) map.get("applist");
				String x86TimeStamp = (String) map.get("timestamp");
				MyApplication.getInstance().setX86Timestamp(x86TimeStamp);
				// The x86 entries are appended after the first list, so their vappList indexes,
				// and with them their icon positions, come after it.
				MyApplication.vappList.addAll(x86List);
			}
		}
		return true;
	}
	
	/**
	 * 发送app启动请求并解析。
	 * @return 成功返回true，失败返回false。
	 */
	public static boolean getAppParam(Context context) {
		// App type 0 takes the session path and ends by building current_sessionManager. Any other
		// type takes the x86 path, which stores the server details in current_vapp's vapp server
		// instead.
		if (MyApplication.current_vapp.getApp_type() == 0) {
			ArrayList<String> active_ip_list = new ArrayList<String>();
			ArrayList<String> active_port_list = new ArrayList<String>();
			// Only sessions in state SESSION_STATE_CONNECTING are reported to the server as active
			// hosts and ports, with matching indexes in the two lists.
			for (SessionState mySession : GlobalApp.sessionMap.values()) {
				if ((mySession != null)
						&& (mySession.getSessionState() == SessionState.SESSION_STATE_CONNECTING)) {
					// Each bookmark is cast to ManualBookmark, so a session holding any other
					// bookmark type throws ClassCastException here.
					active_ip_list.add(((ManualBookmark) mySession.getBookmark()
							.get()).getHostname());
					active_port_list.add(((ManualBookmark) mySession
							.getBookmark().get()).getPort() + "");
				}
			}
			String json = MyApplication.coJson.constructVAppStart(
					MyApplication.coUser.getUserName(),
					MyApplication.current_vapp.getApp_uuid(), active_ip_list,
					active_port_list, MyApplication.getInstance().getMac(),
					MyApplication.getInstance().getHardware(),
					MyApplication.coUser.getOperator());
			if (!MyApplication.coMsg.vapp_start(MyApplication.getInstance()
					.getByodServer(), MyApplication.coUser.getHttp_access_port(),
					json)) {
				MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
				MyApplication.response_code = MyApplication.coMsg
						.getResponse_code();
				return false;
			} else {
				// response_code is stored on success too, because it selects the server flag
				// below. Code 6 gives PRIORITY_NOTALL. Code 5 gives PRIORITY_PORT when the port is
				// non-blank and PRIORITY_IP otherwise. Any other code leaves the flag unchanged.
				MyApplication.response_code = MyApplication.coMsg
						.getResponse_code();
				HashMap<String, String> map = (HashMap<String, String>) MyApplication.coMsg
						.getResult();
				COVappServerEntry vappServer = new COVappServerEntry();
				vappServer.setVapp_ip(map.get("vapp_server_ip"));
				vappServer.setVapp_port(map.get("vapp_server_port"));
				vappServer.setVappShell(map.get("vapp_server_shellpath"));
				vappServer.setVapp_username(map.get("vapp_server_username"));
				vappServer.setVapp_passwd(map.get("vapp_server_passwd"));

				MyApplication.current_vapp.setApp_para(map.get("app_para"));
				// Example: app_path C:\a.exe with app_para x y gives the command C:\a.exe "x y",
				// while a blank app_para gives the path alone. A missing app_para key throws
				// NullPointerException on trim.
				if (map.get("app_para").trim().equals("")) {
					MyApplication.current_vapp.setApp_command(map
							.get("app_path"));
				} else {
					MyApplication.current_vapp.setApp_command(map
							.get("app_path") + " " + "\""
							+ map.get("app_para") + "\"");
				}
				
				if (MyApplication.response_code == 6) {
					MyApplication.current_vapp
							.setServerFlag(COVirtualAppEntry.PRIORITY_NOTALL);
				} else if (MyApplication.response_code == 5) {
					if (vappServer.getVapp_port() != null
							&& !vappServer.getVapp_port().trim().equals("")) {
						MyApplication.current_vapp
								.setServerFlag(COVirtualAppEntry.PRIORITY_PORT);
					} else {
						MyApplication.current_vapp
								.setServerFlag(COVirtualAppEntry.PRIORITY_IP);
					}
				}

				MyApplication.current_vapp.setApp_para(map.get("app_para"));
				if (map.get("app_para").trim().equals("")) {
					MyApplication.current_vapp.setApp_command(map
							.get("app_path"));
				} else {
					MyApplication.current_vapp.setApp_command(map
							.get("app_path") + " " + "\""
							+ map.get("app_para") + "\"");
				}
				// startVapp later reads this manager back through current_sessionManager, both for
				// the server address and for setCurrentCoSession.
				COSessionManager sessionManager = new COSessionManager();
				sessionManager.setCoServer(vappServer);
				sessionManager.setRemoteApp(MyApplication.current_vapp
						.getApp_command());
				MyApplication.current_sessionManager = sessionManager;
			}
		} else {
			// This branch identifies the device by the combined device id, not by the MAC and
			// hardware strings used on the other path.
			AndroidDeviceInfo manager = new AndroidDeviceInfo(
					context);
			String json = MyApplication.coJson
					.constructX86AppStart(MyApplication.coUser.getUserName(),
							MyApplication.current_vapp.getApp_uuid(),
							manager.getCombinedDeviceId(),
							MyApplication.coUser.getOperator());
			if (!MyApplication.coMsg.x86app_start(MyApplication.getInstance()
					.getByodServer(), MyApplication.coUser.getHttp_access_port(),
					json)) {
				MyApplication.errorInfo = MyApplication.coMsg.getErrorInfo();
				MyApplication.response_code = MyApplication.coMsg
						.getResponse_code();
				return false;
			} else {
				HashMap<String, String> map = (HashMap<String, String>) MyApplication.coMsg
						.getResult();
				COVappServerEntry x86Server = new COVappServerEntry();
				x86Server.setVapp_ip(map.get("x86_server_ip"));
				x86Server.setVapp_port(map.get("x86_server_port"));
				x86Server.setVapp_tls_port(map.get("x86_server_tls_port"));
				x86Server.setVapp_passwd(map.get("x86_server_passwd"));
				// parseInt and valueOf throw NumberFormatException when these keys are missing or
				// not numeric, and nothing here catches it.
				x86Server.setTerminal_in_lan(Integer.parseInt(map
						.get("Terminal_in_lan")));
				x86Server.setScreen_direction(Integer.valueOf(map
						.get("screen_direction")));
				MyApplication.current_vapp.setVapp_server(x86Server);
			}
		}
		return true;
	}
	
	/**
	 * Copies the x86 server fields set by getAppParam into intent extras under the keys ip, port,
	 * tls_port, password, Terminal_in_lan and screen_direction. If getVapp_server is still null,
	 * this throws NullPointerException.
	 */
	public static void startX86App(Context packageContext, Class<?> cls) {
		Intent intent = new Intent(packageContext, cls);
		Bundle bundle = new Bundle();
		bundle.putString("ip", MyApplication.current_vapp.getVapp_server()
				.getVapp_ip());
		bundle.putString("port", MyApplication.current_vapp.getVapp_server()
				.getVapp_port());
		bundle.putString("tls_port", MyApplication.current_vapp.getVapp_server()
				.getVapp_tls_port());
		bundle.putString("password", MyApplication.current_vapp.getVapp_server()
				.getVapp_passwd());
		bundle.putInt("Terminal_in_lan", MyApplication.current_vapp
				.getVapp_server().getTerminal_in_lan());
		bundle.putInt("screen_direction", MyApplication.current_vapp
				.getVapp_server().getScreen_direction());
		intent.putExtras(bundle);
		packageContext.startActivity(intent);
	}
	
	/**
	 * Returns false when the IP, port or password is null or empty. The TLS port and the integer
	 * fields are not checked.
	 */
	public static boolean checkX86startParams() {
		if (MyApplication.current_vapp.getVapp_server().getVapp_ip() == null
				|| MyApplication.current_vapp.getVapp_server().getVapp_ip()
						.equals("")
				|| MyApplication.current_vapp.getVapp_server().getVapp_port() == null
				|| MyApplication.current_vapp.getVapp_server().getVapp_port()
						.equals("")
				|| MyApplication.current_vapp.getVapp_server().getVapp_passwd() == null
				|| MyApplication.current_vapp.getVapp_server().getVapp_passwd()
						.equals("")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Only entries whose app type is non-zero are enabled and lightened, and type 0 entries are
	 * left as they are. The entry's vappList index serves as its icon position.
	 */
	public static void lightenAllAppIcon(ViewGroup imageEffect,
			int NUMBERS_PER_SCREEN, int icon_id, int name_id) {
		// 此处设置后台返回的图标使灰度去掉
		if (MyApplication.vappList != null && MyApplication.vappList.size() != 0) {
			for (int i = 0; i < MyApplication.vappList.size(); i++) {
				COVirtualAppEntry vappEntry = MyApplication.vappList.get(i);
				if (vappEntry.getApp_type() != 0) {
					vappEntry.setEnable(true);
					lightenOneAppIcon(imageEffect, i, NUMBERS_PER_SCREEN,
							icon_id, name_id, vappEntry.getApp_name());
				}
			}
		}
	}
	
	private static void lightenOneAppIcon(ViewGroup imageEffect, int index,
			int NUMBERS_PER_SCREEN, int icon_id, int name_id, String appname) {
		if (imageEffect != null) {
			// Example: with NUMBERS_PER_SCREEN 8, index 10 gives page child 1 and slot 2. A
			// NUMBERS_PER_SCREEN of 0 throws ArithmeticException.
			ViewGroup currentView = (ViewGroup) imageEffect
					.getChildAt(index / NUMBERS_PER_SCREEN);
			if (currentView != null) {
				ViewGroup item = (ViewGroup) currentView
						.getChildAt(index % NUMBERS_PER_SCREEN);
				if (item != null) {
					// Both the icon and the name view are expected in the item, and a missing one
					// throws NullPointerException.
					ImageView myView = (ImageView) item.findViewById(icon_id);
					myView.clearColorFilter();
					TextView txtName = (TextView) item.findViewById(name_id);
					txtName.setText(appname);
				}
			}
		}
	}
	
	public static void updateUIByPushInfo(Context context,
			ViewGroup imageEffect, int NUMBERS_PER_SCREEN, int iv_badge_server,
			int icon_id, String badgeViewTag) {
		if (imageEffect != null && MyApplication.vappList != null
				&& MyApplication.vappList.size() != 0) {
			for (COVirtualAppEntry coAppEntry : MyApplication.vappList) {
				// The preferences are opened through GlobalApp.current_context, not the context
				// parameter, which is used only to build new BadgeViews.
				SharedPreferences mSharedPrefs = GlobalApp.current_context
						.getSharedPreferences("icon_config",
								Activity.MODE_PRIVATE);
				// The count is keyed by app uuid and defaults to 0. Apps with a count of 0 or less
				// are skipped, and any badge they already show is not hidden here.
				int message_num = mSharedPrefs.getInt(coAppEntry.getApp_uuid(),
						0);
				Log.d("OperationUtil", "vappname:" + coAppEntry.getApp_name()
						+ ". message_num:" + message_num);
				if (message_num > 0) {
					// getPositionByAppUuid returns the first index holding this uuid, so duplicate
					// uuids all resolve to the first entry.
					int position = getPositionByAppUuid(coAppEntry.getApp_uuid());
					if (position >= 0) {
						ViewGroup currentView = (ViewGroup) imageEffect
								.getChildAt(position / NUMBERS_PER_SCREEN);
						if (currentView != null) {
							ViewGroup item = (ViewGroup) currentView
									.getChildAt(position % NUMBERS_PER_SCREEN);
							if (item != null) {
								ViewGroup iv_circle_container = (ViewGroup) item
										.findViewById(iv_badge_server);
								if (iv_circle_container != null) {
									ImageView imageView = (ImageView) iv_circle_container
											.findViewById(icon_id);
									if (imageView != null) {
										int w = iv_circle_container.getWidth();
										int h = iv_circle_container.getHeight();
										// Example: with w=100 and h=60, margin starts at 6 and,
										// since h is not greater than w, becomes max(40/2 - 6, 0)
										// = 14. With w=60 and h=100 it stays 6.
										int margin = Math.min(w, h) / 10;
										margin = h > w ? margin : Math.max(
												(w - h) / 2 - margin, 0);
										// The badge is found by tag so repeated calls reuse one
										// badge per container. The margin is set only when the
										// badge is created, and a count such as 150 is shown as
										// 99+.
										BadgeView badge = (BadgeView) iv_circle_container
												.findViewWithTag(badgeViewTag);
										if (badge == null) {
											badge = new BadgeView(context,
													imageView);
											badge.setTag(badgeViewTag);
											badge.setBadgeMargin(margin, 0);
											badge.setIncludeFontPadding(false);
										}
										badge.setText(message_num > 99 ? "99+"
												: message_num + "");
										badge.show();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 隐藏所有应用图标上的小圆点
	 */
	public static void removeAllPushInfo(ViewGroup imageEffect,
			int NUMBERS_PER_SCREEN, int iv_badge_server, String badgeViewTag) {
		// Badges are hidden, not removed, so updateUIByPushInfo finds them again by tag. Null
		// entries and unmatched positions are skipped.
		if (imageEffect != null && MyApplication.vappList != null
				&& MyApplication.vappList.size() != 0) {
			for (COVirtualAppEntry coAppEntry : MyApplication.vappList) {
				if (coAppEntry == null) {
					continue;
				}
				int position = getPositionByAppUuid(coAppEntry.getApp_uuid());
				if (position < 0) {
					continue;
				}
				ViewGroup currentView = (ViewGroup) imageEffect
						.getChildAt(position / NUMBERS_PER_SCREEN);
				if (currentView == null) {
					continue;
				}
				ViewGroup item = (ViewGroup) currentView
						.getChildAt(position % NUMBERS_PER_SCREEN);
				if (item == null) {
					continue;
				}
				ViewGroup iv_circle_container = (ViewGroup) item
						.findViewById(iv_badge_server);
				if (iv_circle_container == null) {
					continue;
				}
				BadgeView badgeView = (BadgeView) iv_circle_container
						.findViewWithTag(badgeViewTag);
				if (badgeView != null) {
					badgeView.hide();
				}
			}
		}
	}
	
	/**
	 * Returns -1 for a null or empty uuid or when no entry matches. vappList must be non-null,
	 * which both callers check first.
	 */
	private static int getPositionByAppUuid(String uuid) {
		if (uuid == null || uuid.length() == 0) {
			return -1;
		}
		for (int i = 0; i < MyApplication.vappList.size(); i++) {
			if (uuid.equals(MyApplication.vappList.get(i).getApp_uuid())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Grays the icon now and posts a message carrying the view in msg.obj after time milliseconds,
	 * so the handler can tell which icon to restore.
	 */
	public static void setColorFilterAndRecover(Handler mHandler,
			ImageView myView, long time) {
		myView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		Message msg = new Message();
		msg.what = ByodResourceActivity.HANDLER_CLEAR_COLOR_FILTER;
		msg.obj = myView;
		mHandler.sendMessageDelayed(msg, time);
	}

	/**
	 * Every child of every page is cast to ViewGroup and must contain name_id. colorId goes
	 * straight to setTextColor, so it must be a color value, not a resource id.
	 */
	public static void setAllAppNameColor(ViewGroup viewGroup, int name_id,
			int colorId) {
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				ViewGroup currentView = (ViewGroup) viewGroup.getChildAt(i);
				for (int j = 0; j < currentView.getChildCount(); j++) {
					ViewGroup item = (ViewGroup) currentView.getChildAt(j);
					TextView txtName = (TextView) item.findViewById(name_id);
					txtName.setTextColor(colorId);
				}
			}
		}
	}

	/**
	 * 显示进度条并调用获取应用列表请求。
	 */
	public static void startAppListAncTask(Activity activity,
			ProgressDialog dialog, GetAppListCallback callback) {
		// A new task is built for each call, because an AsyncTask instance can be executed only
		// once.
		AppListAncTask appListAncTask = new AppListAncTask(activity, dialog, callback);
		appListAncTask.execute();
	}

	/**
	 * 获取应用列表后的操作。
	 * @param activity
	 *            显示错误对话框的Activity
	 * @param flag
	 *            获取应用列表的结果 true：成功，false：失败
	 */
	private static void handleGetAppListResult(Activity activity, boolean flag, GetAppListCallback callback) {
		// On success the icons are preloaded before onSuccess runs. On failure the network alert
		// is shown before onFail.
		if (flag) {
			preLoadIcon();
			callback.onSuccess();
		} else {
			MyApplication.showDialog(activity, activity.getResources()
					.getString(R.string.networkAlertTitle), activity.getResources()
					.getString(R.string.networkNotReachable));
			callback.onFail();
		}
	}

	/**
	 * 预加载应用图标。
	 */
	private static void preLoadIcon() {
		// Each icon URL is passed to the loader with a null callback. Nothing is preloaded when
		// the loader is null.
		if (MyApplication.loader != null) {
			for (COVirtualAppEntry app : MyApplication.vappList) {
				String url = app.getApp_icon_url();
				MyApplication.loader.loadDrawable(url, null);
			}
		}
	}

	/**
	 * The result is kept in MyApplication.vmRunning as well as returned.
	 */
	public static boolean checkVmStatus(Context context) {
		String json = MyApplication.coJson.constructCheckVmStatus(
				MyApplication.coUser.getUserName(), MyApplication
						.getInstance().getMac(), new AndroidDeviceInfo(
						context).getCombinedDeviceId());
		MyApplication.vmRunning = MyApplication.coMsg.byod_check_vm_status(
				MyApplication.getInstance().getByodServer(), MyApplication.coUser
						.getHttp_access_port(), json);
		return MyApplication.vmRunning;
	}
	
	public static void lastSessionReconnect(final Context context, final ArrayList<COVappServerEntry> lastServerList,
			int screenWidth, int screenHeight) {
		if (lastServerList == null) {
			return;
		}
		// The width is raised to at least 800 and the height is left as given. Example: 640
		// becomes 800 and 1080 stays 1080.
		int width = 0;
		if (screenWidth < 800) {
			width = 800;
		} else if (screenWidth >= 800) {
			width = screenWidth;
		}
		final int fHeight = screenHeight;
		final int fWidth = width;
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(VappSettings.VAPPSETTINGS, Context.MODE_APPEND);
		// The stored settings are read into VappSettings before any session is created in the loop
		// below.
		VappSettings.getInstance().readFromSharedPreference(sharedPreferences);
		for (COVappServerEntry vappServer : lastServerList) {
			String vapp_server_ip = vappServer.getVapp_ip();
			String vapp_server_port = vappServer.getVapp_port();
			String vapp_server_username = vappServer.getVapp_username();
			String vapp_server_passwd = vappServer.getVapp_passwd();
			String vapp_server_shellpath = vappServer.getVappShell();
			final BookmarkBase bookmark = new ManualBookmark();
			ManualBookmark manualBookmark = (ManualBookmark) bookmark.get();
			manualBookmark.setHostname(vapp_server_ip);
			// Integer.valueOf throws on a null or non-numeric port. That ends the loop, while
			// sessions from earlier entries have already started connecting.
			manualBookmark.setPort(Integer.valueOf(vapp_server_port));
			manualBookmark.setUsername(vapp_server_username);
			manualBookmark.setPassword(vapp_server_passwd);
			manualBookmark.getActiveScreenSettings().setWidth(fWidth);
			manualBookmark.getActiveScreenSettings().setHeight(fHeight);
			manualBookmark.advancedSettings.setRemoteProgram("123");
			// Each server entry gets its own session of type SESSION_VAPP, and its listeners are
			// set before connect is called.
			SessionState lastSession = GlobalApp
					.createSession(bookmark);
			lastSession.setVappShell(vapp_server_shellpath);
			lastSession.setType(SessionState.SESSION_VAPP);
			lastSession.setUIEventListener();
			lastSession.setEventListener();
			final SessionState session = lastSession;
			// Each session connects on its own thread, and only the application context is passed
			// to it rather than the caller's context.
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					session.connect(null, context.getApplicationContext());
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Returns null when the port is not numeric or when no session matches both hostname and port.
	 * Otherwise it returns the first match in the map's iteration order.
	 */
	public static SessionState getSessionByPortAndIp(String vapp_ip,
			String vapp_port) {
		SessionState mySession = null;
		int port = 0;
		try {
			port = Integer.parseInt(vapp_port);
		} catch (NumberFormatException e) {
			return mySession;
		}
		for (final SessionState session : GlobalApp.sessionMap.values()) {
			if (session != null) {
				ManualBookmark mb = (ManualBookmark) session.getBookmark()
						.get();
				if (mb.getHostname().equals(vapp_ip) && mb.getPort() == port) {
					mySession = session;
					break;
				}
			}
		}
		return mySession;
	}

	/**
	 * Matches on hostname alone, so a session on any port of that host qualifies. The first match
	 * in iteration order wins.
	 */
	public static SessionState getSessionByHost(String vapp_ip) {
		SessionState mySession = null;
		for (final SessionState session : GlobalApp.sessionMap.values()) {
			if (session != null) {
				ManualBookmark mb = (ManualBookmark) session.getBookmark()
						.get();
				if (mb.getHostname().equals(vapp_ip)) {
					mySession = session;
					break;
				}
			}
		}
		return mySession;
	}
	
	/**
	 * PRIORITY_IP looks up a session by host and PRIORITY_PORT by host and port. PRIORITY_NOTALL
	 * skips the lookup, so it always opens a new session. Any other flag returns before any state
	 * changes.
	 */
	public static void startVapp(int flag, Context packageContext, Class<?> cls) {
		SessionState mySession = null;
		if (flag == COVirtualAppEntry.PRIORITY_IP) {
			mySession = getSessionByHost(MyApplication.current_sessionManager
					.getCoServer().getVapp_ip());
		} else if (flag == COVirtualAppEntry.PRIORITY_PORT) {
			mySession = getSessionByPortAndIp(MyApplication.current_sessionManager
					.getCoServer().getVapp_ip(),
					MyApplication.current_sessionManager.getCoServer()
							.getVapp_port());
		} else if (flag != COVirtualAppEntry.PRIORITY_NOTALL) {
			return;
		}
		// The current session manager is published and sessionRunning is reset before either
		// branch starts the activity.
		MyApplication.getInstance().setCurrentCoSession(
				MyApplication.current_sessionManager);
		SessionActivity.sessionRunning = false;
		// 如果连接存在
		if (mySession != null
				&& mySession.getSessionState() == SessionState.SESSION_STATE_CONNECTING) {
			// Only a matched session in state SESSION_STATE_CONNECTING is resumed, under the REVAPP
			// flag key. Otherwise a new one is opened under VAPP.
			MyApplication.getInstance().tag = false;
			// Resuming stores the session's native instance through setInst, resumes it through
			// LibFreeRDP, then brings the activity to the front under the REVAPP flag key.
			MyApplication.getInstance().setFlagKey(MyApplication.REVAPP);
			MyApplication.getInstance().setInst(mySession.getInstance());
			LibFreeRDP.freerdp_session_resume(mySession.getInstance());
			Intent intent = new Intent(packageContext, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			packageContext.startActivity(intent);
		} else {
			String vapp_ip = MyApplication.current_sessionManager.getCoServer()
					.getVapp_ip();
			String vapp_username = MyApplication.current_sessionManager.getCoServer()
					.getVapp_username();
			String vapp_passwd = MyApplication.current_sessionManager.getCoServer()
					.getVapp_passwd();
			String app_command = MyApplication.current_vapp.getApp_command();
			String vapp_server_shellpath = MyApplication.current_sessionManager
					.getCoServer().getVappShell();
			// The activity is started with only the VAPP flag key set, and no extras are put on
			// the intent.
			MyApplication.getInstance().setFlagKey(MyApplication.VAPP);
			Intent intent = new Intent(packageContext, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			packageContext.startActivity(intent);
		}

	}
	
	/**
	 * Uses the caller's ProgressDialog if one is given and only updates its message. Otherwise it
	 * creates, shows and later cancels its own spinner dialog. Either way the result goes to
	 * handleGetAppListResult on the UI thread.
	 */
	public static class AppListAncTask extends AsyncTask<Void, Void, Boolean> {
		
		ProgressDialog mDialog = null;
		ProgressDialog dialog = null;
		GetAppListCallback callback = null;
		Activity activity;
		
		public AppListAncTask(Activity activity, ProgressDialog dialog, GetAppListCallback callback) {
			this.activity = activity;
			this.dialog = dialog;
			this.callback = callback;
			// mDialog is created only when the caller passes no dialog, so onPreExecute and
			// onPostExecute use exactly one of the two.
			if (dialog == null && mDialog == null) {
				mDialog = new ProgressDialog(activity);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setMessage(activity.getResources()
						.getString(R.string.userGetResource));
			}
		}
		
		@Override
		protected void onPreExecute() {
			if (dialog == null) {
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			} else {
				dialog.setMessage(activity.getResources().getString(
						R.string.userGetResource));
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The network requests of getAppList run on the background thread, not the UI thread.
			return OperationUtil.getAppList();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog == null) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.cancel();
				}
			} else {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
			// This runs on the UI thread, so the error dialog and the callback shown by
			// handleGetAppListResult run there too.
			handleGetAppListResult(activity, result, callback);
		}
		
	}
	
	/**
	 * onSuccess runs after the icon preload has been started, and onFail runs after the network
	 * alert dialog is shown.
	 */
	public interface GetAppListCallback {
		public void onSuccess();
		public void onFail();
	}

}
