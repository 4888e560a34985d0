// The app's start on this machine: Robolectric, the host here, launches the manifest's
// launcher activity and this prints what the screen shows.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prirarix.android.push.client.ServiceManager;

import com.android.byodclient.LoginActivity;
import com.android.byodclient.VersionUpdate;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's looper threads outlive the run.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ByodServer server = ByodServer.start(new File(System.getProperty("stubs.byod.data", "stubs/data/byod.json")));
		PushServer push = PushServer.start();
		pointAt(server);
		ServiceManager.xmppPort = push.port();
		trackTasks();
		Activity activity = launch();
		// what the start brings up in its first seconds (the version check) shows too
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(screen(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog]");
			StringBuilder sb = new StringBuilder();
			describe(dialog.getWindow().getDecorView(), sb);
			System.out.print(sb);
		}
		push.stop();
		server.stop();
	}

	/** Points the app at the stand-in on this machine: the saved server of the login form and the version file. */
	public static void pointAt(ByodServer server) {
		VersionUpdate.serverUri = server.versionUrl();
		RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PREFERENCEFLAG, Context.MODE_PRIVATE).edit()
				.putString("loginServer", "127.0.0.1").putString("loginPort", String.valueOf(server.httpsPort())).commit();
	}

	/** The device's task list follows the resumed activity, as the app's top-of-stack checks read it. */
	public static void trackTasks() {
		Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = new ComponentName(activity, activity.getClass());
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/** Launches the activity that the manifest names as MAIN/LAUNCHER. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** The visible text of the activity's window, a line a view. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
		describe(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void describe(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
			String text = tv.getText().length() > 0 || tv.getHint() == null ? tv.getText().toString() : "(" + tv.getHint() + ")";
			sb.append(kind).append(": ").append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), sb);
			}
		}
	}
}
