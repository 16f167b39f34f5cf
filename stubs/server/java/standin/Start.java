package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the stand-in server on 127.0.0.1, points the app's settings
 * at it, starts the manifest's launcher activity under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the stand-in server and points MyPrefs (CHECK, AL, activation, speed test) at it. */
	public static StandInServer server(Context context) throws Exception {
		StandInServer server = new StandInServer(context);
		server.start();
		context.getSharedPreferences("MyPrefs", 0).edit()
				.putString("CHECK", server.base() + "/check.php")
				.putString("AL", server.base() + "/al.php")
				.putString("ACTIVATION", server.base() + "/activation.php")
				.putString("SPEED_TEST", server.base() + "/speed/1M.iso")
				.commit();
		return server;
	}

	/** The launcher activity of the manifest, started. */
	public static Activity launch(Context context) throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts of the visible views, one a line. */
	public static String screenText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			text.append('[').append(((TextView) view).getHint()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInServer server = server(context);
		Activity activity = launch(context);
		System.out.println("Stand-in server: " + server.base());
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		System.out.print(screenText(activity.getWindow().getDecorView()));
		server.stop();
	}
}
