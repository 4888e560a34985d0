// The app's start on this machine: Robolectric, the host here, launches the manifest's
// launcher activity and this prints what the screen shows.
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.byodclient.LoginActivity;
import com.android.byodclient.VersionUpdate;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		pointAt(server);
		Activity activity = launch();
		System.out.println(screen(activity));
		server.stop();
	}

	/** Points the app at the stand-in on this machine: the saved server of the login form and the version file. */
	public static void pointAt(ByodServer server) {
		VersionUpdate.serverUri = server.versionUrl();
		RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PREFERENCEFLAG, Context.MODE_PRIVATE).edit()
				.putString("loginServer", "127.0.0.1").putString("loginPort", String.valueOf(server.httpsPort())).commit();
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
