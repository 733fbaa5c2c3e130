/*
 * Holds the setup and helpers the Robolectric tests share. Before each test discovery is bound to
 * the loopback address and the saved settings and selected unit are emptied; after each, every
 * screen opened through launch or next is finished and every unit made through unit is stopped.
 * The other helpers drive the main looper, follow started screens, read the latest dialog and fake
 * a unit selection.
 */
package com.zennolor.avc.diga.theaterremote2014;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennolor.avc.diga.theaterremote2014.core.CentralManager;
import com.zennolor.avc.diga.theaterremote2014.util.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import theaterunit.TheaterUnit;

/**
 * What the tests share: a clean store, discovery kept on loopback (shared/PROTOCOL.md), stand-in
 * units stopped and screens finished after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The same singleton the app uses, so tests read and write the app's real store.
	 */
	protected final CentralManager manager = CentralManager.getInstance();
	private final List<TheaterUnit> mUnits = new ArrayList<TheaterUnit>();
	private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

	@Before
	public void cleanStore() {
		HostInterface.setInterface("127.0.0.1");
		// reset clears memory and preferences and marks them loaded, so no later getSaveData
		// rereads old values.
		manager.reset(app());
		// Key 0 is the key select writes, so this drops any unit a previous test selected.
		manager.setCurrentObject(0, null);
	}

	@After
	public void stopAll() throws Exception {
		for (ActivityController<?> screen : mScreens) {
			screen.get().finish();
		}
		for (TheaterUnit unit : mUnits) {
			unit.stop();
		}
		Thread.sleep(400);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A stand-in unit at ip, not started yet. */
	protected TheaterUnit unit(String ip) {
		TheaterUnit unit = new TheaterUnit(ip);
		mUnits.add(unit);
		return unit;
	}

	protected static void wifi(boolean on) {
		((WifiManager)app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
	}

	/** Runs the main looper until the condition holds or the seconds pass. */
	protected static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Each pass sleeps 50 ms of real time, then runs main-looper work due within the next
			// 50 ms; seconds 2 allows about 40 passes.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// Checked once more, so a condition met during the last pass still counts.
		return condition.getAsBoolean();
	}

	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup runs create, start and resume, so the screen is showing when returned.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		mScreens.add(controller);
		return controller.get();
	}

	/** Starts the screen that the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		// Takes the intent off the queue, so two calls follow two different starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen was started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return launch(expected, intent);
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static String text(int resId) {
		return app().getString(resId);
	}

	/** The view that a screen set as its content. */
	protected static View content(Activity screen) {
		return ((ViewGroup)screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static void tapRow(ListView list, int position) {
		// Clicks a freshly built row view with the position as its id, so the list's listener gets
		// what a real tap gives.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Makes the unit the selected one, as selecting it on the search screen does. */
	protected DeviceInfo select(String ip, String generation, String model, int speaker) {
		DeviceInfo di = new DeviceInfo();
		di.mIPAddress = ip;
		di.mGeneration = generation;
		di.mSimpleName = model;
		di.mConnectName = model;
		di.mSpeaker = speaker;
		di.mVersionCode = 1;
		di.mDemo = "0.0.0.0".equals(ip);
		manager.setCurrentObject(0, di);
		return di;
	}

	protected static boolean received(TheaterUnit unit, String command) {
		synchronized (unit.received) {
			for (String line : unit.received) {
				// Matching a space before the command keeps a line whose last word merely ends
				// with the command text from counting.
				if (line.endsWith(" " + command)) {
					return true;
				}
			}
		}
		return false;
	}
}
