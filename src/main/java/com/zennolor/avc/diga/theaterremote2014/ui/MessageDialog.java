/*
 * Builds and shows an alert dialog from a message resource id and returns the dialog already
 * showing.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with OK, or with OK and Cancel. The listener may be null.
 */
public class MessageDialog {

	public static AlertDialog showOKDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}

	public static AlertDialog showOKCancelDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {
		// Both buttons share one listener, so it must tell them apart by its which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		return new AlertDialog.Builder(context)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.show();
	}
}
