/*
 * Lets the toggle flip its state first, then walks up the parent chain to the first RootLayout and
 * asks it to handle the click.
 */
package com.zennolor.avc.diga.theaterremote2014.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ToggleButton;

/**
 * A toggle button that, after toggling, tells the nearest enclosing RootLayout of the click.
 */
public class ImageButtonWithAction extends ToggleButton {

	public ImageButtonWithAction(Context context) {
		super(context);
	}

	public ImageButtonWithAction(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonWithAction(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof RootLayout)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			// The layout is asked even when the toggle already handled the click; either one
			// handling it makes the result true.
			handled = ((RootLayout)parent).onClick(this) || handled;
		}
		return handled;
	}
}
