/*
 * Drives the device-search screen against TheaterUnit servers on loopback addresses and checks
 * what its list shows: which probe answers are listed, how two units at one address collapse,
 * auto-connect to a saved address, the twenty-unit limit and the empty-search fallback. Each test
 * starts its units before launching SearchDeviceActivity, waits on the adapter's row count through
 * waitForRows, then compares the sorted row strings that rows builds. A destination setting is
 * stored before every test.
 */
package com.zennolor.avc.diga.theaterremote2014;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.theaterremote2014.ui.MainTabActivity;
import com.zennolor.avc.diga.theaterremote2014.ui.SearchDeviceActivity;
import com.zennolor.avc.diga.theaterremote2014.ui.SettingsActivity;
import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;
import com.zennolor.avc.diga.theaterremote2014.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import theaterunit.TheaterUnit;

public class SearchTest extends AppTestBase {

	@Before
	public void notTheFirstStart() {
		// Stored through the shared manager before each test, so every launch below sees a saved
		// destination value.
		manager.setSaveData(DefineValues.SAVEDATA_DESTINATION, "dest_na");
	}

	private static ListView list(SearchDeviceActivity search) {
		return search.findViewById(R.id.search_device_list);
	}

	/** The rows as "name / model address", sorted. */
	private static List<String> rows(SearchDeviceActivity search) {
		ListView list = list(search);
		List<String> rows = new ArrayList<String>();
		// Rows come from the adapter, not the ListView's laid-out children, so rows off screen or
		// not yet drawn are still read.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView)row.findViewById(android.R.id.text1)).getText() + " / "
					+ ((TextView)row.findViewById(android.R.id.text2)).getText());
		}
		// Sorting makes the comparison independent of the order in which units answered the
		// search.
		Collections.sort(rows);
		return rows;
	}

	private static int count(SearchDeviceActivity search) {
		return list(search).getAdapter().getCount();
	}

	/** Waits until the list holds the count, then a little more for any late entry. */
	private static void waitForRows(SearchDeviceActivity search, int rows) throws Exception {
		// Any count at or above the target passes, so an extra row is only caught by the caller's
		// later equality check on rows.
		assertTrue("expected " + rows + " rows", waitFor(() -> count(search) >= rows, 20));
		// The condition never holds, so this only lets the limit run out, giving a duplicate or
		// unexpected unit time to appear before rows are compared.
		waitFor(() -> false, 2);
	}

	/**
	 * Returns the started unit so callers can change its fields afterwards; TheaterUnit reads its
	 * fields on each request, so such changes still shape later answers.
	 */
	private TheaterUnit started(String ip, String name) throws Exception {
		TheaterUnit unit = unit(ip);
		unit.friendlyName = name;
		return unit.start();
	}

	@Test
	public void unitsAreListedOncePerAddressAfterBothProbes() throws Exception {
		started("127.0.0.2", "Living room");
		TheaterUnit bedroom = unit("127.0.0.3");
		bedroom.friendlyName = "Bedroom";
		bedroom.simpleName = "SC-BTT405";
		// A null connectName drops the last field of the NAI001 model line, yet this unit is still
		// expected in the list.
		bedroom.connectName = null;
		bedroom.start();
		// A second unit at the first one's address whose description is served on port 8080; udn()
		// includes the description port, so discovery sees two distinct devices at one address,
		// and the expected list still holds a single row for it.
		TheaterUnit again = unit("127.0.0.2");
		again.friendlyName = "Living room";
		again.openPort80 = false;
		again.descriptionPort = 8080;
		again.start();
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		// Checked straight after launch, before any row can arrive.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_net_progress).getVisibility());
		waitForRows(search, 2);
		// Each row reads name, a slash, then model and address separated by two spaces.
		assertEquals(Arrays.asList("Bedroom / SC-BTT405  127.0.0.3", "Living room / HT-885  127.0.0.2"), rows(search));
	}

	@Test
	public void probeRulesDecideWhatIsListed() throws Exception {
		started("127.0.0.2", "Passes");
		// Changed after start but before the search, which works because each probe answer reads
		// the field when it is asked.
		started("127.0.0.3", "Other device").deviceNumber = "0041";
		started("127.0.0.4", "Other generation").generation = "13SP";
		started("127.0.0.5", "Bad version").version = "v1";
		started("127.0.0.8", "No flag").extraLine = "P,6,2";
		// Both units keep port 80 closed, so no probe reaches them; of the two, only the one whose
		// manufacturer is TheaterUnit's default is expected in the list.
		for (String[] failing : new String[][] {{"127.0.0.6", "ACCESS stand-in"}, {"127.0.0.7", "Someone else"}}) {
			TheaterUnit unit = unit(failing[0]);
			unit.friendlyName = "Probes fail: " + failing[1];
			unit.manufacturer = failing[1];
			unit.openPort80 = false;
			unit.descriptionPort = 8080;
			unit.start();
		}
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		waitForRows(search, 3);
		// Dropped: another device number, another generation, and a version line other than 1;
		// listed: the passing unit, the one with an extra NAI002 line, and the unprobed unit with
		// an empty model.
		assertEquals(Arrays.asList("No flag / HT-885  127.0.0.8", "Passes / HT-885  127.0.0.2", "Probes fail: ACCESS stand-in /   127.0.0.6"), rows(search));

		int failed = 0;
		// The adapter is not in sorted order, so the unprobed unit's index is found by its
		// mVersionCode of 0; the loop relies on such a row being present.
		while (((DeviceInfo)list(search).getAdapter().getItem(failed)).mVersionCode != 0) {
			failed++;
		}
		assertEquals(0, ((DeviceInfo)list(search).getAdapter().getItem(failed)).mVersionCode);
		// Tapping the unprobed unit must show the version-mismatch message and start no activity.
		tapRow(list(search), failed);
		assertEquals(text(R.string.search_notmatch_version), dialogMessage());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void tappingAUnitCertifiesAndOpensItsSoundSettings() throws Exception {
		TheaterUnit unit = started("127.0.0.2", "Living room");
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		waitForRows(search, 1);
		// Nothing here stores SAVEDATA_SELECTED_IP, so no activity may start until the row is
		// tapped.
		assertNull("auto-connect needs a saved address", shadowOf(search).peekNextStartedActivity());
		tapRow(list(search), 0);
		next(search, MainTabActivity.class);
		assertTrue(waitFor(() -> received(unit, "cCMD_USER_CERTIFICATION"), 5));
		// TheaterUnit.answer records neither GET requests nor the two probe paths, so index 0
		// holds the first command sent after the tap.
		assertTrue(unit.received.get(0).startsWith("/WAN/HT-885/HT-885_NAI003.cgi "));
		// After the reload, the selected address must still read back from saved data, not only
		// from memory.
		manager.reload(app());
		assertEquals("127.0.0.2", manager.getSaveData(app(), DefineValues.SAVEDATA_SELECTED_IP, null));
		assertEquals("127.0.0.2", ((DeviceInfo)manager.getCurrentObject(DefineValues.CURDATA_DEVICE)).mIPAddress);
	}

	@Test
	public void autoConnectSelectsTheLastUnitOnlyWhenOn() throws Exception {
		// The saved address names the second unit, so the screen must open the main tabs for it
		// without a tap.
		manager.setSaveData(DefineValues.SAVEDATA_SELECTED_IP, "127.0.0.3");
		started("127.0.0.2", "Kitchen");
		started("127.0.0.3", "Last chosen");
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		// peek leaves the started intent in place for next to take.
		assertTrue(waitFor(() -> shadowOf(search).peekNextStartedActivity() != null, 20));
		next(search, MainTabActivity.class).finish();
		// The choice follows the saved address, not whichever unit answered first.
		assertEquals("Last chosen", ((DeviceInfo)manager.getCurrentObject(DefineValues.CURDATA_DEVICE)).mDeviceName);
		search.finish();

		// With auto-connect saved as false, the same saved address opens nothing even after both
		// rows appear.
		manager.setSaveData(DefineValues.SAVEDATA_AUTOCONNECT, "false");
		SearchDeviceActivity again = launch(SearchDeviceActivity.class, null);
		waitForRows(again, 2);
		assertNull(shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void moreThanTwentyUnitsStopTheSearch() throws Exception {
		for (int i = 2; i <= 22; i++) {
			started("127.0.0." + i, "Unit " + i);
		}
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		assertTrue(waitFor(() -> text(R.string.search_overlimit).equals(dialogMessage()), 30));
		assertEquals(20, count(search));
		assertTrue("the search stops", waitFor(() -> search.findViewById(R.id.search_net_progress).getVisibility() != View.VISIBLE, 5));
	}

	@Test
	public void aSearchThatFindsNothingListsTheDemoUnitAndTheMenuRetries() throws Exception {
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null);
		View progress = search.findViewById(R.id.search_net_progress);
		// With no unit started, the search runs until its own end, so this wait has the longest
		// limit in the file.
		assertTrue(waitFor(() -> progress.getVisibility() != View.VISIBLE, 60));
		assertEquals(text(R.string.search_nodevice), dialogMessage());
		assertEquals(Arrays.asList(text(R.string.search_demo_name1) + " / SC-BTT511  0.0.0.0"), rows(search));

		shadowOf(search).clickMenuItem(R.id.search_menu_item_retry);
		// Retry restarts the search at once: progress shows again and the list is emptied, demo
		// row included.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(0, count(search));
		shadowOf(search).clickMenuItem(R.id.search_menu_item_settings);
		next(search, SettingsActivity.class);
	}
}
