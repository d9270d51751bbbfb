package com.dranorio.special.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorio.special.pad.activity.Main;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

/** The host's part: the stand-in servers, the SDK 35 set-up that ActivityGroup needs, and looper driving. */
public final class Host {

	private Host() {
	}

	/** Starts the stand-ins (HostApplication does the rest of the host's set-up). */
	public static StandInServer start() throws Exception {
		return StandInServer.start();
	}

	/** Stores the stand-ins' teacher t1 as the app keeps a login reply. */
	public static void logIn(StandInServer server) throws Exception {
		ZYPreference.getInstance(RuntimeEnvironment.getApplication()).storeLoginTeacher(
				server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("teacher").toString());
	}

	/** Main for the logged-in teacher t1, once its start-up requests have been answered. */
	public static ActivityController<Main> main(StandInServer server) throws Exception {
		logIn(server);
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		settle(1500);
		return main;
	}

	/** The innermost current page of an activity group (the activity itself if it is none). */
	public static Activity page(Activity activity) {
		while (activity instanceof ActivityGroup
				&& ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			activity = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
		}
		return activity;
	}

	/** Runs the main looper until work from other threads (network replies) has stopped arriving. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity that {@code from} asked for last, or null. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Clicks the visible view under root whose text is the given one (buttons the layouts wire by
	 * onClick), or, for a label, its nearest ancestor that takes clicks.
	 */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text + " in " + texts(root));
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		view.performClick();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Measures and lays out a view tree as a screen of this size would. */
	public static void layOut(View root, int width, int height) {
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
