/*
 * Drives the screens through Robolectric: the splash, the first-start flow through the destination
 * screen, the settings toggle and reset, and the demo unit listed when Wi-Fi is off. Each test
 * starts from the empty store AppTestBase prepares and runs the main looper by hand, so posted
 * work runs at known points.
 */
package com.zennolor.avc.diga.theaterremote2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.theaterremote2014.ui.DestinationActivity;
import com.zennolor.avc.diga.theaterremote2014.ui.HelpRightsActivity;
import com.zennolor.avc.diga.theaterremote2014.ui.MainTabActivity;
import com.zennolor.avc.diga.theaterremote2014.ui.SearchDeviceActivity;
import com.zennolor.avc.diga.theaterremote2014.ui.SettingsActivity;
import com.zennolor.avc.diga.theaterremote2014.ui.TheaterRemoteActivity;
import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class ScreensTest extends AppTestBase {

	@Test
	public void launchFadesTheLogoInThenOpensTheSearchAndFinishes() throws Exception {
		TheaterRemoteActivity splash = launch(TheaterRemoteActivity.class, null);
		ImageView logo = splash.findViewById(R.id.splash_logo);
		assertTrue(shadowOf(logo).getAnimations().get(0) instanceof AlphaAnimation);
		// Two seconds of looper time let the splash's delayed work run, after which it has started
		// the search and finished.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		assertEquals(SearchDeviceActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartHoldsTheMessageUntilADestinationIsChosen() throws Exception {
		wifi(false);
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		View layout = search.findViewById(R.id.super_main_layout);
		// Runs the search screen's posted start-up work; with no destination saved the layout
		// stays hidden and the no-Wi-Fi message is held back.
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, layout.getVisibility());
		assertNull("the message waits while the destination screen is open", dialogMessage());

		// Peeks rather than takes, so next can still pop the same start; the kept intent is what
		// the result is delivered against.
		Intent asked = shadowOf(search).peekNextStartedActivityForResult().intent;
		DestinationActivity dest = next(search, DestinationActivity.class);
		// Row 2 is the third code, dest_eu.
		tapRow((ListView)content(dest), 2);
		assertTrue(dest.isFinishing());
		assertEquals("dest_eu", manager.getSaveData(app(), DefineValues.SAVEDATA_DESTINATION, null));
		assertFalse(manager.isFirstStart(app()));
		assertEquals(DefineValues.RESULT_CODE_SUCCESS, shadowOf(dest).getResultCode());
		assertEquals("dest_eu", shadowOf(dest).getResultIntent().getStringExtra(DefineValues.SELECTED_DEST_KEY));

		// Delivering the success result makes the layout visible and only then shows the held
		// message.
		shadowOf(search).receiveResult(asked, shadowOf(dest).getResultCode(), shadowOf(dest).getResultIntent());
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(text(R.string.search_nowifi), dialogMessage());
		ShadowAlertDialog.reset();
		shadowOf(search).receiveResult(asked, DefineValues.RESULT_CODE_CANCEL, null);
		assertNull("the held message shows once", dialogMessage());
	}

	@Test
	public void destinationScreenMarksTheSavedOneAndBackCancels() throws Exception {
		// Set in memory only; reset already marked the store loaded, so the screen reads this
		// value without a save.
		manager.setSaveData(DefineValues.SAVEDATA_DESTINATION, "dest_uk");
		ActivityController<DestinationActivity> dest = Robolectric.buildActivity(DestinationActivity.class).setup();
		// dest_uk is the second code, so row 1 is checked.
		assertEquals(1, ((ListView)content(dest.get())).getCheckedItemPosition());
		dest.get().onBackPressed();
		assertEquals(DefineValues.RESULT_CODE_CANCEL, shadowOf(dest.get()).getResultCode());
		assertEquals("dest_uk", manager.getSaveData(app(), DefineValues.SAVEDATA_DESTINATION, null));
	}

	@Test
	public void settingsSaveTheToggleOnPauseAndOpenTheirScreens() throws Exception {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		ToggleButton auto = settings.findViewById(R.id.settings_auto_connect);
		assertTrue("auto-connect is on by default", auto.isChecked());
		auto.performClick();
		// Pausing saves the toggle; reload rereads preferences, so the check proves the value was
		// written, not only held in memory.
		controller.pause();
		manager.reload(app());
		assertEquals("false", manager.getSaveData(app(), DefineValues.SAVEDATA_AUTOCONNECT, "true"));

		settings.findViewById(R.id.settings_destination_select).performClick();
		assertEquals(DestinationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.settings_help_select).performClick();
		HelpRightsActivity help = next(settings, HelpRightsActivity.class);
		// The help content is a ScrollView around one TextView, whose text must include the BSD
		// notice.
		assertTrue(((TextView)((android.widget.ScrollView)content(help)).getChildAt(0)).getText().toString().contains("BSD"));
	}

	@Test
	public void resetClearsTheSettingsOnOkOnly() throws Exception {
		manager.setSaveData(DefineValues.SAVEDATA_AUTOCONNECT, "false");
		manager.setSaveData(DefineValues.SAVEDATA_DESTINATION, "dest_uk");
		// Written to preferences before the screen is built, so it starts with auto-connect off.
		manager.save(app());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ToggleButton auto = settings.findViewById(R.id.settings_auto_connect);
		assertFalse(auto.isChecked());

		settings.findViewById(R.id.settings_reset_select).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.setting_reset_confirm_msg), dialogMessage());
		// Cancel must leave the saved destination in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("dest_uk", manager.getSaveData(app(), DefineValues.SAVEDATA_DESTINATION, null));

		settings.findViewById(R.id.settings_reset_select).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK handler posted before checking that the toggle is back at its
		// default.
		ShadowLooper.idleMainLooper();
		assertTrue(auto.isChecked());
		manager.reload(app());
		// After reload no destination is saved, so the app counts as first started again.
		assertTrue(manager.isFirstStart(app()));
	}

	@Test
	public void withWifiOffTheDemoUnitIsListedAndOpensItsSoundPages() throws Exception {
		wifi(false);
		// With a destination saved there is no first-start hold, so the no-Wi-Fi message shows at
		// once.
		manager.setSaveData(DefineValues.SAVEDATA_DESTINATION, "dest_na");
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		ShadowLooper.idleMainLooper();
		assertEquals(text(R.string.search_nowifi), dialogMessage());
		ListView list = search.findViewById(R.id.search_device_list);
		// With Wi-Fi off the list holds one row, the demo unit.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(text(R.string.search_demo_name1), ((TextView)row.findViewById(android.R.id.text1)).getText().toString());

		tapRow(list, 0);
		MainTabActivity main = next(search, MainTabActivity.class);
		assertEquals(3, ((ViewFlipper)main.findViewById(R.id.surround_switcher)).getChildCount());
		assertEquals("0.0.0.0", manager.getSaveData(app(), DefineValues.SAVEDATA_SELECTED_IP, null));
	}
}
