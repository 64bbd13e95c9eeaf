// Stand-in for the phone's launcher: starts the app under Robolectric as a tap on its icon
// does, lets 1.5 s pass and prints what the screen then shows, and what the stand-in servers
// recorded. Run it with the README's start command.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		// A phone has its own Android id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new Random().nextLong()));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes only the first activity that answers the launcher intent, whereas a home screen
		// shows an icon for each of them.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		System.out.println("launcher activity: " + launcher.activityInfo.name);

		// Passes the launch intent as built, without the FLAG_ACTIVITY_NEW_TASK flag a home
		// screen's tap adds.
		Activity splash = start(launcher.activityInfo.name, launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = start(next.getComponent().getClassName(), next);

		System.out.println("after 1.5 s: " + screen.getClass().getSimpleName() + " shows");
		print(screen.getWindow().getDecorView(), "  ");
		Dialog popup = ShadowDialog.getLatestDialog();
		if (popup != null && popup.isShowing()) {
			System.out.println("over it, a popup:");
			print(popup.getWindow().getDecorView(), "  ");
		}

		server.awaitStats("register", null, null);
		server.awaitStats("page", "name", "MainMenu");
		System.out.println("the stats server recorded:");
		for (Object request : server.stats()) {
			System.out.println("  " + request);
		}
		server.stop();
	}

	private static Activity start(String className, Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup().get();
	}

	/** Each shown text, and each shown image that has an id of the app's, in screen order. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		} else if (view instanceof ImageView && view.getId() != View.NO_ID
				&& view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
			System.out.println(indent + "image " + view.getResources().getResourceEntryName(view.getId()));
		} else if (view instanceof ViewGroup) {
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
				print(((ViewGroup) view).getChildAt(index), indent);
			}
		}
	}
}
