package com.zennolor.avc.diga.theaterremote2014.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.avc.diga.theaterremote2014.R;

/**
 * A short help text and the rights notices of what the app ships.
 */
public class HelpRightsActivity extends RootActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.help_rights_text);
		int pad = (int)(16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
