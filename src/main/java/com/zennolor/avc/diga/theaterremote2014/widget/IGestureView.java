package com.zennolor.avc.diga.theaterremote2014.widget;

import android.view.MotionEvent;

/**
 * What a GestureView reports. onFling's way is 1 for a fling to the left, 2 to the right.
 */
public interface IGestureView {
	void onGestureStart(GestureView sender, MotionEvent event);
	void onGestureEnd(GestureView sender, MotionEvent event);
	boolean onTouch(GestureView sender, MotionEvent event, int maxPoint);
	void onScrolling(GestureView sender, MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);
	boolean onFling(GestureView sender, int way, MotionEvent event, int maxPoint, float velocityX, float velocityY);
	void onLongPress(GestureView sender, MotionEvent event, int maxPoint);
	boolean onRotate(GestureView sender, MotionEvent event, double angle, int maxPoint);
}
