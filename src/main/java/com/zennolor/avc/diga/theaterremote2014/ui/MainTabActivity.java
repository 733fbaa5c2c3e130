/*
 * Inflates the surround layout as the whole content, starts it with this activity, forwards window
 * focus changes to it and ends it when the activity is destroyed.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import android.os.Bundle;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.widget.SurroundLayout;

/**
 * The screen that selecting a unit opens: the sound settings of the selected unit.
 */
public class MainTabActivity extends RootActivity {

	private SurroundLayout mSurround = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurround = (SurroundLayout)getLayoutInflater().inflate(R.layout.surround_view, null);
		setContentView(mSurround);
		mSurround.start(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mSurround.onActivityFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// end runs before super.onDestroy, so the layout is marked ended while the activity is
		// still whole.
		mSurround.end();
		super.onDestroy();
	}
}
