package com.zennolor.avc.diga.theaterremote2014.widget;

/**
 * Told by SurroundLayout before a movie is prepared and when it plays.
 */
public interface ISurroundLayout {
	void onPrePlay(SurroundLayout sender);
	void onPlay(SurroundLayout sender);
}
