/*
 * Resolves a command string resource and queues it with the shared TransferDeviceState, returning
 * the request id at once while the send runs on that class's own thread and ends in the listener's
 * endRequest.
 */
package com.zennolor.avc.diga.theaterremote2014.widget;

import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;
import com.zennolor.avc.diga.theaterremote2014.util.ITransferDeviceState;
import com.zennolor.avc.diga.theaterremote2014.util.TransferDeviceState;

public class WidgetUtility {

	/**
	 * Hands the sound command to TransferDeviceState.
	 * @return the request id
	 */
	public static long transferSound(RootActivity activity, int commandResId, boolean getState, ITransferDeviceState listener) {
		return TransferDeviceState.instance().transferAsync(activity, activity.getResources().getString(commandResId), getState, listener);
	}
}
