package com.zennolor.avc.diga.theaterremote2014.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.core.CentralManager;
import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

import java.util.List;

/**
 * Base of the app's areas: started with its activity, ended with it, and told of the clicks of
 * the ImageButtonWithAction views inside it.
 */
public class RootLayout extends RelativeLayout {
	/**
	 * The id that marks the text which keeps its size when the views are scaled.
	 */
	public static final int NORESIZE_TXT = R.id.surround_desc;
	protected RootActivity mParent = null;
	protected boolean mIsEnd = false;
	protected CentralManager mManager = CentralManager.getInstance();

	public RootLayout(Context context) {
		super(context);
	}

	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void start(RootActivity parent) {
		mParent = parent;
		mIsEnd = false;
	}

	public void end() {
		mIsEnd = true;
	}

	/**
	 * @return true when the click was handled
	 */
	public boolean onClick(ImageButtonWithAction sender) {
		return false;
	}

	public void onActivityFocusChanged(boolean hasFocus) {
	}

	/**
	 * Scales the size, margins and text size of the group's views by the ratios, into nested
	 * groups. Views whose id is in noResize are left as they are.
	 */
	public void repositionViewGroup(ViewGroup group, float ratioX, float ratioY, List<Integer> noResize) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (noResize != null && noResize.contains(view.getId())) {
				continue;
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null) {
				if (lp.width > 0) {
					lp.width = (int)(lp.width * ratioX);
				}
				if (lp.height > 0) {
					lp.height = (int)(lp.height * ratioY);
				}
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
					mlp.setMargins((int)(mlp.leftMargin * ratioX), (int)(mlp.topMargin * ratioY),
							(int)(mlp.rightMargin * ratioX), (int)(mlp.bottomMargin * ratioY));
				}
				view.setLayoutParams(lp);
			}
			if (view instanceof TextView) {
				TextView tv = (TextView)view;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * ratioY);
			}
			if (view instanceof ViewGroup) {
				repositionViewGroup((ViewGroup)view, ratioX, ratioY, noResize);
			}
		}
	}
}
