/*
 * Checks the surround view inside MainTabActivity: which pages and buttons show for each
 * generation, model and speaker count, how a first tap selects a button and a second steps its
 * value, how a unit's sound state read back checks buttons, how view modes split the pages, and
 * how flings and arrows turn them. The helpers find views by id inside the ViewFlipper pages;
 * select sets the current unit, so it must run before open launches the activity. The last test
 * drives TransferDeviceState directly against a TheaterUnit, checking completion order, parsed
 * values and the failure and demo paths.
 */
package com.zennolor.avc.diga.theaterremote2014;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.theaterremote2014.ui.MainTabActivity;
import com.zennolor.avc.diga.theaterremote2014.util.ITransferDeviceState;
import com.zennolor.avc.diga.theaterremote2014.util.TransferDeviceState;
import com.zennolor.avc.diga.theaterremote2014.widget.ImageButtonWithAction;
import com.zennolor.avc.diga.theaterremote2014.widget.SurroundLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import theaterunit.TheaterUnit;

public class SoundSettingsTest extends AppTestBase {
	/**
	 * Ids of the five button slots on each page, in order; button takes them one-based, so its
	 * number must be 1 to 5.
	 */
	private static final int[] BUTTONS = {R.id.surround_sound1_btn, R.id.surround_sound2_btn, R.id.surround_sound3_btn,
			R.id.surround_sound4_btn, R.id.surround_sound5_btn};

	private MainTabActivity open() throws Exception {
		final MainTabActivity main = launch(MainTabActivity.class, null);
		// The page indicator starts empty, so non-empty text shows the pages have been built
		// before a test reads them.
		assertTrue(waitFor(() -> indicator(main).length() > 0, 5));
		return main;
	}

	private static String indicator(MainTabActivity main) {
		return ((TextView)main.findViewById(R.id.surround_page)).getText().toString();
	}

	private static String title(MainTabActivity main) {
		return ((TextView)main.findViewById(R.id.surround_desc_top)).getText().toString();
	}

	private static ViewFlipper pages(MainTabActivity main) {
		return main.findViewById(R.id.surround_switcher);
	}

	private static ViewFlipper pages(SurroundLayout layout) {
		return layout.findViewById(R.id.surround_switcher);
	}

	/**
	 * Arrow buttons are found by their view tag, left or right, anywhere in the window rather than
	 * by id.
	 */
	private static void arrow(MainTabActivity main, String way) {
		main.getWindow().getDecorView().findViewWithTag(way).performClick();
	}

	private static ImageButtonWithAction button(View page, int number) {
		return page.findViewById(BUTTONS[number - 1]);
	}

	/** Each page as "title: the visible buttons' texts". */
	private List<String> layoutOf(String generation, String model, int speaker) throws Exception {
		select("0.0.0.0", generation, model, speaker);
		MainTabActivity main = open();
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < pages(main).getChildCount(); i++) {
			View page = pages(main).getChildAt(i);
			StringBuilder line = new StringBuilder(((TextView)page.findViewById(R.id.surround_desc)).getText() + ":");
			for (int number = 1; number <= 5; number++) {
				// Hidden buttons are left out, so each line lists only the choices that
				// configuration offers.
				if (button(page, number).getVisibility() == View.VISIBLE) {
					line.append(" ").append(button(page, number).getText());
				}
			}
			result.add(line.toString());
		}
		// Each call launches its own activity, so it is finished before the next configuration is
		// tried.
		main.finish();
		return result;
	}

	@Test
	public void pagesAndButtonsFollowGenerationModelAndSpeakers() throws Exception {
		// The first two cases differ only in model: the second offers 2ch instead of 3D cinema and
		// loses H.Bass; with 13SP and three speakers the TV surround page gives way to a TV sound
		// page, and 13SP with six speakers shows all four pages.
		assertEquals(Arrays.asList("Surround: Off 3D cinema",
				"Sound: EQ: Flat Subwoofer 1 Whisper: Off H.Bass: Off",
				"TV surround: Off Multi channel Dolby PLII Movie Dolby PLII Music"), layoutOf("14SP", "HT-885", 6));
		assertEquals(Arrays.asList("Surround: Off 2ch",
				"Sound: EQ: Flat Subwoofer 1 Whisper: Off",
				"TV surround: Off Multi channel Dolby PLII Movie Dolby PLII Music"), layoutOf("14SP", "SC-BTT405", 6));
		assertEquals(Arrays.asList("Surround: Off 2.1ch cinema 2ch",
				"Sound: EQ: Flat Subwoofer 1 Whisper: Off H.Bass: Off Center focus: Off",
				"TV sound: Off Tube sound 1 Remaster: Rock"), layoutOf("13SP", "SC-BTT405", 3));
		assertEquals(Arrays.asList("Surround: Off 3D cinema 7.1ch 2ch",
				"Sound: EQ: Flat Subwoofer 1 Whisper: Off H.Bass: Off Center focus: Off",
				"TV surround: Off Multi channel Super surround Dolby PLII Movie Dolby PLII Music",
				"TV sound: Off Tube sound 1 Remaster: Rock"), layoutOf("13SP", "HT-885", 6));
	}

	@Test
	public void firstTapSelectsSecondMovesOnAndTheUnitsStateSelectsTheButtons() throws Exception {
		TheaterUnit unit = unit("127.0.0.2");
		// sound is indexed BD, EQ, SW and so on, so this sets BD to 1 and SW to 2 before the unit
		// answers cCMD_GET_SOUNDSTATE.
		unit.sound[0] = 1;
		unit.sound[2] = 2;
		unit.start();
		select("127.0.0.2", "14SP", "HT-885", 6);
		final MainTabActivity main = open();
		final View first = pages(main).getCurrentView();
		// BD=1 must check the second button: a value v selects button v + 1.
		assertTrue("the unit's surround setting is selected", waitFor(() -> button(first, 2).isChecked(), 5));
		assertFalse(button(first, 1).isChecked());

		arrow(main, "right");
		final View sound = pages(main).getCurrentView();
		final ImageButtonWithAction woofer = button(sound, 2);
		// The label is also the value plus one: SW=2 shows as Subwoofer 3.
		assertTrue("the unit's subwoofer level shows", waitFor(() -> woofer.getText().equals("Subwoofer 3"), 5));
		assertTrue("the equalizer is selected first", button(sound, 1).isChecked());
		assertFalse(woofer.isChecked());
		// The first tap only moves the selection here; the label stays, yet SW=2 is still sent,
		// the value the unit already holds.
		woofer.performClick();
		assertTrue(woofer.isChecked());
		assertFalse(button(sound, 1).isChecked());
		assertEquals("Subwoofer 3", woofer.getText());
		assertTrue(waitFor(() -> received(unit, "SW=2"), 5));
		// A tap on the selected button steps its value: Subwoofer 4 goes out as SW=3, which
		// TheaterUnit stores in sound[2].
		woofer.performClick();
		assertTrue(woofer.isChecked());
		assertEquals("Subwoofer 4", woofer.getText());
		assertTrue(waitFor(() -> unit.sound[2] == 3, 5));
		// EQ=3 set on the unit shows as EQ: Soft only after the app reads the state back following
		// its next command.
		unit.sound[1] = 3;
		// From Subwoofer 4 the next step wraps to Subwoofer 1, sent as SW=0, so this button cycles
		// through four levels.
		woofer.performClick();
		assertTrue("the state read back shows", waitFor(() -> button(sound, 1).getText().equals("EQ: Soft"), 5));
		assertEquals("the last choice wraps to the first", "Subwoofer 1", woofer.getText());
		assertTrue(received(unit, "SW=0"));
	}

	@Test
	public void tabModesShowTheirPagesAndTheViewRatioScalesTheNextPage() throws Exception {
		select("0.0.0.0", "14SP", "SC-BTT511", 6);
		MainTabActivity main = open();
		// Each layout is inflated outside the activity and started in its own mode to see which
		// pages that mode keeps.
		SurroundLayout upper = (SurroundLayout)View.inflate(main, R.layout.surround_view, null);
		upper.start(main, SurroundLayout.VIEWMODE_UPPER);
		SurroundLayout lower = (SurroundLayout)View.inflate(main, R.layout.surround_view, null);
		lower.start(main, SurroundLayout.VIEWMODE_LOWER);
		assertEquals("Surround", ((TextView)pages(upper).getChildAt(0).findViewById(R.id.surround_desc)).getText());
		assertEquals("TV surround", ((TextView)pages(upper).getChildAt(1).findViewById(R.id.surround_desc)).getText());
		// The lower mode keeps only the sound page; the upper mode keeps the surround and TV
		// surround pages.
		assertEquals(1, pages(lower).getChildCount());
		assertEquals("Sound", ((TextView)pages(lower).getChildAt(0).findViewById(R.id.surround_desc)).getText());

		// Sizes are read from the second page before the ratio changes, so the check after turning
		// to it sees the effect of the ratio alone.
		float text = button(pages(main).getChildAt(1), 1).getTextSize();
		float title = ((TextView)pages(main).getChildAt(1).findViewById(R.id.surround_desc)).getTextSize();
		((SurroundLayout)content(main)).setViewRatio(0.5f);
		arrow(main, "right");
		assertEquals(text / 2, button(pages(main).getCurrentView(), 1).getTextSize(), 0.01f);
		assertEquals("the title keeps its size", title, ((TextView)pages(main).getCurrentView().findViewById(R.id.surround_desc)).getTextSize(), 0.01f);
	}

	/**
	 * A down, a move halfway and an up, 20 ms apart at a fixed y of 100, so the gesture view sees
	 * a purely horizontal drag from fromX to toX.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void flingsAndArrowsTurnThePages() throws Exception {
		select("0.0.0.0", "14SP", "SC-BTT511", 6);
		MainTabActivity main = open();
		assertEquals("1 / 3", indicator(main));
		assertEquals("Surround", title(main));
		View gesture = main.findViewById(R.id.surround_gesture);
		// A right-to-left drag from 400 to 50 turns to the next page, like the right arrow.
		swipe(gesture, 400, 50);
		assertEquals(1, pages(main).getDisplayedChild());
		assertEquals("2 / 3", indicator(main));
		assertEquals("Sound", title(main));
		arrow(main, "right");
		assertEquals("3 / 3", indicator(main));
		arrow(main, "right");
		// There is no wrap: right on the last page leaves it shown.
		assertEquals("the last page stays", 2, pages(main).getDisplayedChild());
		// A left-to-right drag goes back one page.
		swipe(gesture, 50, 400);
		assertEquals("2 / 3", indicator(main));
		arrow(main, "left");
		arrow(main, "left");
		assertEquals("1 / 3", indicator(main));
		assertEquals("Surround", title(main));
	}

	@Test
	public void transferDeviceStateRunsInOrderAndReportsWhatItRead() throws Exception {
		TheaterUnit unit = unit("127.0.0.2").start();
		select("127.0.0.2", "14SP", "HT-885", 6);
		MainTabActivity main = open();
		// endRequest may run on another thread than the test, so the list is synchronized.
		final List<String> ends = Collections.synchronizedList(new ArrayList<String>());
		ITransferDeviceState listener = new ITransferDeviceState() {
			public void endRequest(TransferDeviceState sender, long id, boolean stateRead, boolean success) {
				ends.add(id + " " + stateRead + " " + success);
			}

			public void removeRequest(TransferDeviceState sender, long id, int code) {
			}
		};
		TransferDeviceState state = TransferDeviceState.instance();
		// Two requests queued back to back; only the second asks for a state read, and only its
		// end reports stateRead true.
		long first = state.transferAsync(main, text(R.string.COMMAND_SOUND_EQCLEAR), false, listener);
		long second = state.transferAsync(main, text(R.string.COMMAND_SOUND_REMASTER2), true, listener);
		assertTrue(waitFor(() -> ends.size() == 2, 10));
		assertEquals(Arrays.asList(first + " false true", second + " true true"), ends);
		// Request ids are consecutive.
		assertEquals(first + 1, second);
		// These values come from the sound state read back after the unit applied both settings
		// through its name=value handler.
		assertEquals(2, state.getCurrentEq());
		assertEquals(8, state.getCurrentSoundTv());
		assertTrue(state.createSoundTv(8).isRemaster());
		assertEquals(1, state.createSoundTv(8).getValueFromRemaster());
		assertFalse(state.createSoundTv(6).isRemaster());

		// stop joins the accept threads, so the unit takes no more connections and the read fails
		// with stateRead and success both false.
		unit.stop();
		long third = state.transferAsync(main, null, true, listener);
		assertTrue(waitFor(() -> ends.size() == 3, 15));
		assertEquals(third + " false false", ends.get(2));
		// With the demo unit selected, the request ends successfully without reading, so the
		// earlier EQ value of 2 stays although an EQ command was sent.
		select("0.0.0.0", "14SP", "SC-BTT511", 6);
		long demo = state.transferAsync(main, text(R.string.COMMAND_SOUND_EQSOFT), true, listener);
		assertTrue(waitFor(() -> ends.size() == 4, 5));
		assertEquals(demo + " false true", ends.get(3));
		assertEquals(2, state.getCurrentEq());
	}
}
