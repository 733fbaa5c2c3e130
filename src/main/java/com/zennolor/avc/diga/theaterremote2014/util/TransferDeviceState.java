package com.zennolor.avc.diga.theaterremote2014.util;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends sound commands to the selected unit and reads its sound state back. Requests run one at a
 * time, in order, off the main thread; each ends in the listener's endRequest.
 */
public class TransferDeviceState implements IHttpCom {
	private static TransferDeviceState sInstance = null;
	private final ExecutorService mQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "TransferDeviceState");
			thread.setDaemon(true);
			return thread;
		}
	});
	private long mSequence = 0;
	/** BD, EQ, SW, WHISPER, HBASS, CFOCUS, TV, SOUNDTV as the unit reports them */
	private volatile int[] mState = new int[8];
	private boolean mResponded = false;
	private ArrayList<String> mResponse = null;

	public static synchronized TransferDeviceState instance() {
		if (sInstance == null) {
			sInstance = new TransferDeviceState();
		}
		return sInstance;
	}

	/**
	 * @param command a COMMAND_* string, or null to send nothing
	 * @param getState true to read the unit's sound state afterwards
	 * @return the request id (1, 2, ...)
	 */
	public synchronized long transferAsync(final RootActivity activity, final String command, final boolean getState, final ITransferDeviceState listener) {
		final long id = ++mSequence;
		mQueue.execute(new Runnable() {
			public void run() {
				boolean success = true;
				boolean stateRead = false;
				try {
					if (command != null) {
						success = send(activity, command);
					}
					if (getState) {
						boolean answered = send(activity, activity.getResources().getString(R.string.COMMAND_GET_SOUNDSTATE));
						stateRead = answered && readState(mResponse);
						success = success && answered;
					}
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
				if (listener != null) {
					listener.endRequest(TransferDeviceState.this, id, stateRead, success);
				}
			}
		});
		return id;
	}

	private boolean send(RootActivity activity, String command) {
		CommandParameter param = new CommandParameter(command);
		HttpCom com = Utility.createCommandObject(activity, param);
		mResponded = false;
		mResponse = null;
		com.send(param.mCommand, DefineValues.COMMAND_TIMEOUT, this, param.mNoResponse, true, 0, Utility.isDummy());
		return mResponded;
	}

	private boolean readState(ArrayList<String> res) {
		if (res == null || res.size() < 2) {
			return false;
		}
		String[] head = res.get(0).split(DefineValues.CGIRESULT_SPLIT);
		if (head.length < 3 || Integer.parseInt(head[2].trim()) == 0) {
			return false;
		}
		String[] fields = res.get(1).split(DefineValues.CGIRESULT_SPLIT);
		int[] state = new int[8];
		for (int i = 0; i < state.length; i++) {
			state[i] = Integer.parseInt(fields[i].trim());
		}
		mState = state;
		return true;
	}

	public void onResponse(HttpCom com) {
		mResponse = com.getResponseString();
		mResponded = true;
	}

	public void onCancel(HttpCom com) {
		mResponded = false;
	}

	public int getSurroundBD() { return mState[0]; }
	public int getCurrentEq() { return mState[1]; }
	public int getCurrentSubwoofer() { return mState[2]; }
	public int getCurrentWhisper() { return mState[3]; }
	public int getCurrentHBass() { return mState[4]; }
	public int getCenterFocus() { return mState[5]; }
	public int getSurroundTv() { return mState[6]; }
	public int getCurrentSoundTv() { return mState[7]; }

	public SoundTv createSoundTv(int value) {
		return new SoundTv(value);
	}

	/**
	 * The TV sound value: 1 to 6 are the tube sounds, 7 and up the remasters.
	 */
	public static class SoundTv {
		private static final int REMASTER_FIRST = 7;
		private final int mValue;

		SoundTv(int value) {
			mValue = value;
		}

		public boolean isRemaster() {
			return mValue >= REMASTER_FIRST;
		}

		public int getValueFromRemaster() {
			return mValue - REMASTER_FIRST;
		}
	}
}
