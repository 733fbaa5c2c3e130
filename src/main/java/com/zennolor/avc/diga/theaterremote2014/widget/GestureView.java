/*
 * Passes each touch event through its own checks and then to a GestureDetector, sending start, raw
 * touches, two-finger rotation, scrolls, flings, long presses and end to the delegate. mMaxPoint
 * and mStartAngle are shared between these steps. Without a delegate, touches fall back to plain
 * View handling.
 */
package com.zennolor.avc.diga.theaterremote2014.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent view that turns touches into the calls of its IGestureView.
 */
public class GestureView extends View {
	private IGestureView mDelegate = null;
	private GestureDetector mDetector = null;
	/**
	 * Most fingers seen since the last first-finger down; reset to 1 on each down and only raised
	 * until the next.
	 */
	private int mMaxPoint = 0;
	/**
	 * Angle between the first two fingers when the second one landed.
	 */
	private double mStartAngle = 0;

	public GestureView(Context context) {
		super(context);
		init(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mDelegate != null && e1 != null) {
					mDelegate.onScrolling(GestureView.this, e1, e2, distanceX, distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Example: velocityX -800, velocityY 200 gives way 1; velocityX 300, velocityY 500
				// gives 0, so mostly vertical flings report no way.
				int way = 0;
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					way = (velocityX < 0) ? 1 : 2;
				}
				return mDelegate != null && mDelegate.onFling(GestureView.this, way, e2, mMaxPoint, velocityX, velocityY);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mDelegate != null) {
					mDelegate.onLongPress(GestureView.this, e, mMaxPoint);
				}
			}
		});
	}

	public void setDelegate(IGestureView delegate) {
		mDelegate = delegate;
	}

	private static double angle(MotionEvent event) {
		// Angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180; needs at
		// least two pointers.
		return Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDelegate == null) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mMaxPoint = 1;
			mDelegate.onGestureStart(this, event);
		}
		mMaxPoint = Math.max(mMaxPoint, event.getPointerCount());
		if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
			mStartAngle = angle(event);
		} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
			// Reports the change since the second finger landed, e.g. a start of 30 and a current
			// 75 gives 45.
			mDelegate.onRotate(this, event, angle(event) - mStartAngle, mMaxPoint);
		}
		mDelegate.onTouch(this, event, mMaxPoint);
		// The detector runs after onTouch, so the delegate sees the raw touch before any scroll,
		// fling or long press from the same event.
		mDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDelegate.onGestureEnd(this, event);
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
