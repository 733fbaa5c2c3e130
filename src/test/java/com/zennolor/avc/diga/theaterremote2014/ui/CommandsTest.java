/*
 * Checks the calls that send commands to the selected unit through Utility, Trailer and
 * AudioMicrophone, plus Utility's rules for saved lists, times, models and destinations. Unit
 * tests start a TheaterUnit, select it, and read its received list of path-and-body entries; count
 * and untilQuiet read that list while the unit's thread may still be adding to it. A
 * SettingsActivity is launched to pass as the screen to each call.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import static org.junit.Assert.*;

import com.zennolor.avc.diga.theaterremote2014.AppTestBase;
import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.util.AudioMicrophone;
import com.zennolor.avc.diga.theaterremote2014.util.IAudioMicrophone;
import com.zennolor.avc.diga.theaterremote2014.util.ReturnValue;
import com.zennolor.avc.diga.theaterremote2014.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import theaterunit.TheaterUnit;

/**
 * The calls that talk to a unit: commands, trailer skip, special play; and the microphone and the
 * helpers that hold rules.
 */
public class CommandsTest extends AppTestBase {
	/**
	 * Control commands arrive on this path; with the body appended it matches the entries the unit
	 * records.
	 */
	private static final String CTRL = "/WAN/HT-885/HT-885_NAI003.cgi ";

	private SettingsActivity screen() {
		return launch(SettingsActivity.class, null);
	}

	/** A started unit with the play-status line, selected as the current one. */
	private TheaterUnit selectedUnit(String playStatus) throws Exception {
		TheaterUnit unit = unit("127.0.0.2");
		unit.playStatus = playStatus;
		select("127.0.0.2", "14SP", "HT-885", 6);
		return unit.start();
	}

	private static int count(TheaterUnit unit, String command) {
		// Collections.synchronizedList locks on itself, so holding its lock keeps the unit's
		// thread from adding during the scan.
		synchronized (unit.received) {
			return Collections.frequency(unit.received, CTRL + command);
		}
	}

	/** Waits until the unit has received nothing new for a second. */
	private static void untilQuiet(TheaterUnit unit) throws Exception {
		// A one-element array lets the lambda keep the previous size between polls; the condition
		// holds once two polls in a row see the same size.
		int[] last = {-1};
		waitFor(() -> {
			int size = unit.received.size();
			boolean quiet = size == last[0];
			last[0] = size;
			return quiet;
		}, 10);
		// One more second then passes so a late command is still recorded before counting.
		waitFor(() -> false, 1);
	}

	@Test
	public void commandsReachTheSelectedUnitByTheirKind() throws Exception {
		TheaterUnit unit = unit("127.0.0.2").start();
		select("127.0.0.2", "14SP", "HT-885", 6);
		SettingsActivity screen = screen();
		assertEquals(ReturnValue.SUCCESS, Utility.sendCommand(screen, R.string.COMMAND_PLAYBACK_PLAY, null));
		// A play key yields two entries: the key, then a release.
		assertTrue(waitFor(() -> unit.received.size() == 2, 5));
		assertEquals(Arrays.asList(CTRL + "cCMD_RC_PLAY", CTRL + "cCMD_RC_RELEASE"), unit.received);

		Utility.sendCommand(screen, R.string.COMMAND_CURSOR_OK, null);
		Utility.sendCommandWithArgs(screen, R.string.COMMAND_PLAY_TIMECODE, null, "12.0F");
		untilQuiet(unit);
		// Only the release from the earlier play remains, and the timecode goes to the NAI004 path
		// with its argument as the body.
		assertEquals("a key on the exception list is not released", 1, count(unit, "cCMD_RC_OK"));
		assertEquals(1, count(unit, "cCMD_RC_RELEASE"));
		assertTrue(unit.received.contains("/WAN/HT-885/HT-885_NAI004.cgi 12.0F"));

		// With 13SP the sound command goes to the chg_theater_sound path as EQ=3 instead of the
		// control path.
		select("127.0.0.2", "13SP", "HT-885", 6);
		Utility.sendCommand(screen, R.string.COMMAND_SOUND_EQSOFT, null);
		assertTrue(waitFor(() -> unit.received.contains("/WAN/HT-885/HT-885_chg_theater_sound.cgi EQ=3"), 5));

		select("0.0.0.0", "14SP", "SC-BTT511", 6);
		// Cleared first so earlier commands cannot hide one sent by the demo call.
		unit.received.clear();
		assertEquals(ReturnValue.SUCCESS, Utility.sendCommand(screen, R.string.COMMAND_PLAYBACK_PLAY, null));
		untilQuiet(unit);
		assertEquals("the demo unit sends nothing", 0, unit.received.size());
	}

	@Test
	public void trailerSkipsPlaysFromTheTimecodeOrSlowsByTheSwitcherBits() throws Exception {
		// The leading 2 matches the state TheaterUnit sets on pause, and the tenth field is
		// replaced below to steer the trailer.
		TheaterUnit unit = selectedUnit("2,0,0,0,120,0,5,0,7,0");
		SettingsActivity screen = screen();
		Trailer trailer = new Trailer();
		trailer.start(screen);
		assertTrue(waitFor(() -> count(unit, "cCMD_RC_SKIPNEXT") > 0, 5));
		// A leading 0 in the tenth field leads to a jump to timecode 120 on the NAI004 path; a
		// leading 1 below leads to slow forward 5.
		unit.playStatus = "2,0,0,0,120,0,5,0,7,0800000000000000";
		assertTrue(waitFor(() -> unit.received.contains("/WAN/HT-885/HT-885_NAI004.cgi 120.0F"), 5));
		unit.playStatus = "2,0,0,0,120,0,5,0,7,1800000000000000";
		assertTrue(waitFor(() -> count(unit, "cCMD_RC_SLOWFW5") > 0, 5));
		unit.playStatus = "2,0,0,0,120,0,5,0,7,3800000000000000";
		untilQuiet(unit);

		unit.received.clear();
		// With a zero fifth field the trailer only polls the status six times and sends nothing
		// else.
		unit.playStatus = "2,0,0,0,0,0,5,0,7,0";
		trailer.start(screen);
		untilQuiet(unit);
		assertEquals("an unknown position is polled six times", 6, count(unit, "cCMD_GET_PLAYSTATUS"));
		assertEquals(6, unit.received.size());

		unit.received.clear();
		// A leading 1, the state TheaterUnit sets on play, gets one status query and no skip.
		unit.playStatus = "1,0,0,0,120,0,5,0,7,0";
		trailer.start(screen);
		untilQuiet(unit);
		assertEquals("only a paused unit is skipped", Arrays.asList(CTRL + "cCMD_GET_PLAYSTATUS"), unit.received);
	}

	@Test
	public void specialPlayPausesSlowPlayPlaysCueAndRechecksOnce() throws Exception {
		TheaterUnit unit = selectedUnit("6,0,0,0,0,0,0,0,0,0");
		SettingsActivity screen = screen();
		// A leading 6 gets one pause, which TheaterUnit turns into a leading 2.
		Utility.specialPlayCommand(screen);
		untilQuiet(unit);
		assertEquals(1, count(unit, "cCMD_RC_PAUSE"));
		assertTrue(unit.playStatus.startsWith("2,"));

		unit.playStatus = "4,0,0,0,0,0,0,0,0,0";
		// A leading 4 gets one play.
		Utility.specialPlayCommand(screen);
		untilQuiet(unit);
		assertEquals(1, count(unit, "cCMD_RC_PLAY"));

		unit.received.clear();
		unit.playStatus = "0,0,0,0,0,0,0,0,0,0";
		// A leading 0 gets two device-type queries and nothing else.
		Utility.specialPlayCommand(screen);
		untilQuiet(unit);
		assertEquals(Arrays.asList(CTRL + "cCMD_GET_DTYPE", CTRL + "cCMD_GET_DTYPE"), unit.received);
	}

	@Test
	public void microphoneReportsTheRunningLevelAndPeakUntilStopped() throws Exception {
		// Each read fills the buffer with zeros plus one sample from peaks: 1000, then -3000, then
		// 0 for every later read.
		final short[] peaks = {1000, -3000, 0};
		final int[] reads = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, (short)0);
				data[offset + size / 2] = peaks[Math.min(reads[0]++, peaks.length - 1)];
				return size;
			}
		});
		final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
		AudioMicrophone mic = new AudioMicrophone();
		assertTrue(mic.start(screen(), 20, new IAudioMicrophone() {
			public void intervalInputInMic(float level, int peak) {
				reports.add(level + "/" + peak);
			}
		}));
		assertTrue(waitFor(() -> reports.size() >= 3, 5));
		// The level is the mean of the previous level and the new peak's size: (0+1000)/2=500,
		// (500+3000)/2=1750, (1750+0)/2=875; the peak is reported as a magnitude, so -3000 shows
		// as 3000.
		assertEquals(Arrays.asList("500.0/1000", "1750.0/3000", "875.0/0"), reports.subList(0, 3));
		assertTrue(mic.stop(true));
		int stopped = reports.size();
		// The pause gives a reader still running time to add reports, which the size check would
		// then catch.
		Thread.sleep(200);
		assertEquals(stopped, reports.size());
		assertFalse("a second stop does nothing", mic.stop(true));
	}

	@Test
	public void helpersHoldTheirRules() throws Exception {
		for (String[] saved : new String[][] {{"a!b!", "3"}, {"a", "1"}, {"", "0"}, {"!a", "0"}}) {
			// Key 100 is stored and read back through getInforsCount; key 101 is never stored and
			// reads as 0.
			manager.setSaveData(100, saved[0]);
			assertEquals(saved[0], Integer.parseInt(saved[1]), Utility.getInforsCount(app(), 100));
		}
		assertEquals(0, Utility.getInforsCount(app(), 101));

		// A time two minutes ahead counts as current; one a minute behind does not.
		assertTrue(Utility.isDatetimeInCurrentAndJust(new Date(System.currentTimeMillis() + 120000)));
		assertFalse(Utility.isDatetimeInCurrentAndJust(new Date(System.currentTimeMillis() - 60000)));
		// Two times in one minute match; 10:00:55 and 10:01:05 are ten seconds apart but in
		// different minutes, so they do not.
		assertTrue(Utility.sameDateAndJust(new Date(126, 0, 1, 10, 0, 5), new Date(126, 0, 1, 10, 0, 55)));
		assertFalse(Utility.sameDateAndJust(new Date(126, 0, 1, 10, 0, 55), new Date(126, 0, 1, 10, 1, 5)));

		// The same smaller model is high in 13SP but not in 14SP, so the result depends on
		// generation too.
		assertFalse(Utility.isHighModel("14SP", "SC-BTT405"));
		assertTrue(Utility.isHighModel("14SP", "HT-885"));
		assertTrue(Utility.isHighModel("13SP", "SC-BTT405"));
		select("0.0.0.0", "14SP", "SC-BTT305", 6);
		// Null arguments fall back to the unit chosen by select just above.
		assertFalse("without arguments the selected unit counts", Utility.isHighModel(null, null));

		String[][] destinations = {
				{"14SP", "HT-885", "P", "ptn1"}, {"14SP", "HT-885", "LB", "ptn3"},
				{"14SP", "SC-BTT405", "GB", "ptn4"}, {"14SP", "HT-885", "EB", "ptn5"},
				{"14SP", "HT-885", "EE", "ptn6"}, {"14SP", "SC-BTT405", "DE", "ptn6"},
				{"14SP", "HT-885", "GK", "ptn7"}, {"14SP", "HT-885", "ZZ", "ptn1"},
				{"13SP", "HT-885", "GB", "usb_dest_uk"}, {"13SP", "HT-885", "P", "usb"},
				{"13SP", "HT-885", "ZZ", "usb"}};
		// An unknown destination code falls back by generation: ptn1 for 14SP, usb for 13SP.
		for (String[] d : destinations) {
			assertEquals(Arrays.toString(d), d[3], Utility.getResourceDestination(d[0], d[1], d[2], false));
		}
		// With the last argument true, the same 13SP case gives null instead of usb_dest_uk.
		assertNull(Utility.getResourceDestination("13SP", "HT-885", "GB", true));
		assertEquals("dest_ch", Utility.changeFromDestinationToResName("14SP", "GK"));
		assertEquals("dest_eu", Utility.changeFromDestinationToResName("13SP", "GT"));
		assertNull(Utility.changeFromDestinationToResName("14SP", "ZZ"));
	}
}
