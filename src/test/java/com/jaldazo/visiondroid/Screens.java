package com.jaldazo.visiondroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does and sees: waits, taps what shows a text, reads the stored results.
 */
public class Screens {

	/** The first shown view under root, depth first, whose text is the given text; null when none. */
	public static TextView withText(View root, String text, boolean clickable) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (!clickable || root.isClickable())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int index = 0; index < group.getChildCount(); index++) {
				TextView found = withText(group.getChildAt(index), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(View root, String text) {
		TextView view = withText(root, text, true);
		if (view == null) {
			throw new AssertionError("nothing to tap shows \"" + text + "\"");
		}
		view.performClick();
	}

	public static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	public static boolean shows(Activity activity, String text) {
		return withText(activity.getWindow().getDecorView(), text, false) != null;
	}

	/** Lets the main looper's clock run on. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper while a background request goes on, until the condition holds; at most 5 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int tries = 0; tries < 250; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the main looper waited 5 s in vain");
	}

	/** The text of the showing dialog's toast_text, or null when no such dialog shows. */
	public static String toastShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.toast_text)).getText().toString();
	}

	/** The stored result of a test: [left passed, right passed, {left, right}, time]; null when not taken. */
	public static JSONArray storedResult(Activity activity, String testName) throws Exception {
		return new JSONObject(activity.getSharedPreferences("visiontest", 0).getString("testResults", "{}")).optJSONArray(testName);
	}

	public static String startedActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
