package com.zennolor.avc.diga.theaterremote2014.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one store. Saved settings are strings under the DefineValues SAVEDATA_* keys, kept in
 * SharedPreferences. Current objects live in memory only, under the CURDATA_* keys.
 */
public class CentralManager {
	private static final String PREF_NAME = "theater_remote_settings";
	private static final CentralManager sInstance = new CentralManager();

	private final Map<Integer, String> mSaveData = new HashMap<Integer, String>();
	private final Map<Integer, Object> mCurrentData = new HashMap<Integer, Object>();
	private boolean mLoaded = false;

	private CentralManager() {
	}

	public static CentralManager getInstance() {
		return sInstance;
	}

	/**
	 * Clears every current object but the selected unit.
	 */
	public static void initAppFlags() {
		synchronized (sInstance) {
			Object device = sInstance.mCurrentData.get(DefineValues.CURDATA_DEVICE);
			sInstance.mCurrentData.clear();
			if (device != null) {
				sInstance.mCurrentData.put(DefineValues.CURDATA_DEVICE, device);
			}
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public synchronized void reload(Context context) {
		mSaveData.clear();
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
			mSaveData.put(Integer.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		mLoaded = true;
	}

	public synchronized String getSaveData(Context context, int key, String defaultValue) {
		if (!mLoaded) {
			reload(context);
		}
		String value = mSaveData.get(key);
		return (value != null) ? value : defaultValue;
	}

	/**
	 * Sets the value in memory; save writes it. A null value removes the key.
	 */
	public synchronized void setSaveData(int key, String value) {
		if (value == null) {
			mSaveData.remove(key);
		} else {
			mSaveData.put(key, value);
		}
	}

	public synchronized void save(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit().clear();
		for (Map.Entry<Integer, String> entry : mSaveData.entrySet()) {
			editor.putString(String.valueOf(entry.getKey()), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * Removes every saved setting, so the defaults apply again.
	 */
	public synchronized void reset(Context context) {
		mSaveData.clear();
		prefs(context).edit().clear().commit();
		mLoaded = true;
	}

	/**
	 * True while no destination is saved.
	 */
	public boolean isFirstStart(Context context) {
		return getSaveData(context, DefineValues.SAVEDATA_DESTINATION, null) == null;
	}

	public synchronized void setCurrentObject(int key, Object value) {
		mCurrentData.put(key, value);
	}

	public synchronized Object getCurrentObject(int key) {
		return mCurrentData.get(key);
	}
}
