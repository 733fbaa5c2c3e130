package com.zennolor.avc.diga.theaterremote2014.ui;

/**
 * What RootActivity forwards its pause to.
 */
public interface IRootActivityNotify {
	void onPause();
}
