/*
 * Follows the app from its launcher activity by polling: every 100 ms it idles the main looper,
 * builds any activity a shown screen has asked for, and reprints a screen only when its collected
 * text differs from what mShown last held. mShown maps each built activity to its last printed
 * text in start order, and mDialog keeps the last dialog message so a showing message prints once.
 * The run ends once a progress view seen visible is no longer visible, or after two minutes.
 */
package com.zennolor.avc.diga.theaterremote2014;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cybergarage.net.HostInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import theaterunit.TheaterUnit;

/**
 * Starts the app the way Android would, under Robolectric, beside one stand-in unit at 127.0.0.2:
 * the launcher activity from the manifest, then each activity it starts. Prints each screen as it
 * changes until the search ends. It taps nothing. Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final Map<Activity, String> mShown = new LinkedHashMap<Activity, String>();
	private String mDialog = null;

	@Test
	public void run() throws Exception {
		// Keeps the UPnP library on the loopback interface, where the unit listens.
		HostInterface.setInterface("127.0.0.1");
		TheaterUnit unit = new TheaterUnit("127.0.0.2");
		unit.friendlyName = "Living room theater";
		unit.print = true;
		unit.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(launcher);
		boolean searched = false;
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Iterates over a copy, as start adds to mShown and would break iteration over its
			// live key set.
			for (Activity screen : new ArrayList<Activity>(mShown.keySet())) {
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					start(next);
				}
			}
			for (Activity screen : mShown.keySet()) {
				print(screen);
				View progress = screen.findViewById(R.id.search_net_progress);
				// searched latches once any progress view is seen visible, so the end is only
				// declared after a search was seen running.
				searched |= progress != null && progress.getVisibility() == View.VISIBLE;
				if (searched && progress != null && progress.getVisibility() != View.VISIBLE) {
					System.out.println("The search has ended.");
					unit.stop();
					return;
				}
			}
		}
		unit.stop();
	}

	private void start(Intent intent) throws Exception {
		// Only an intent naming a component gives a class to build.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		// The empty placeholder lets the first print show any screen with text.
		mShown.put(shown, "");
		print(shown);
	}

	private void print(Activity screen) {
		List<String> texts = new ArrayList<String>();
		View content = ((ViewGroup)screen.findViewById(android.R.id.content)).getChildAt(0);
		collect(content, texts);
		// Finishing screens stay in mShown and are still printed, marked as finished.
		String shown = String.join("\n  ", texts) + (screen.isFinishing() ? "\n  (finished)" : "");
		if (content.getVisibility() != View.VISIBLE) {
			shown = "(hidden behind the next screen)\n  " + shown;
		}
		if (!shown.equals(mShown.get(screen))) {
			mShown.put(screen, shown);
			System.out.println("[" + screen.getClass().getSimpleName() + "]\n  " + shown);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is null when no dialog is showing; storing that null lets the same message
		// print again if it reappears later.
		String message = dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
		if (message != null && !message.equals(mDialog)) {
			System.out.println("[Dialog] " + message);
		}
		mDialog = message;
	}

	private static void collect(View view, List<String> texts) {
		// Gone views and their children are skipped; invisible ones are still collected.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		if (view instanceof ImageView && view.getContentDescription() != null) {
			texts.add("image: " + view.getContentDescription());
		} else if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
			texts.add(((TextView)view).getText().toString());
		} else if (view instanceof ListView) {
			ListView list = (ListView)view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(list.getAdapter().getView(i, null, list), row);
				texts.add("row: " + String.join(" | ", row));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				collect(((ViewGroup)view).getChildAt(i), texts);
			}
		}
	}
}
