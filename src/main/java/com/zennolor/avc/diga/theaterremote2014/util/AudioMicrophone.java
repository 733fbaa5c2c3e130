/*
 * Samples the microphone at 8 kHz, mono 16-bit PCM, on a NotifyThread and reports loudness to a
 * delegate. start stores the interval and delegate and starts the thread. preMethod creates and
 * starts the recorder. While recording, runMethod reads one buffer, takes its peak absolute
 * sample, updates a running average, hands both to the delegate and sleeps the interval. endMethod
 * releases the recorder, and stop ends the thread, waiting or not, and drops the delegate.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

public class AudioMicrophone implements INotifyThread {
	private static final int SAMPLE_FREQ = 8000;
	/**
	 * Twice the platform minimum for this format; it sizes mBuffer in samples, the recorder
	 * buffer, and the most samples one read asks for.
	 */
	private static final int BUFF_SIZE = AudioRecord.getMinBufferSize(SAMPLE_FREQ,
			AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
	private AudioRecord mRecord = null;
	public static final int MAX_INVALUE = Short.MAX_VALUE;
	/** 計測間隔 */
	private int mInterval = 100;
	private NotifyThread mMicThread = null;
	private IAudioMicrophone mDelegate = null;
	/** 平均値 */
	private float mPreAve = 0;
	private short[] mBuffer = new short[BUFF_SIZE];

	private void releaseAudio() {
		try {
			if (mRecord != null) {
				mRecord.stop();
				mRecord.release();
				mRecord = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mRecord = null;
		}
	}
	
	public boolean start(RootActivity parent, int interval, IAudioMicrophone delegate) {
		// スレッド開始処理
		boolean ret = true;
		// While a thread exists, start changes nothing and still returns true.
		if (mMicThread == null) {
			try {
				releaseAudio();
				mInterval = interval;
				mDelegate = delegate;
				
				mMicThread = new NotifyThread(this, parent, 0);
				mMicThread.start();
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	public boolean stop(boolean isWait) {
		// スレッド停止処理
		boolean ret = false;
		try {
			if (mMicThread != null) {
				if (isWait) {
					mMicThread.end();
					mMicThread = null;
				} else {
					mMicThread.endNoWait();
					mMicThread = null;
				}
				mDelegate = null;
				// True only when a thread was running; otherwise stop has nothing to do.
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean preMethod(NotifyThread thread, int what) {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_FREQ, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				BUFF_SIZE);
		mRecord.startRecording();
		return true;
	}

	@Override
	public boolean runMethod(NotifyThread thread, int what) {
		// スレッド継続処理
		boolean ret = false;
		
		try {
			if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				// The largest absolute sample of this read, from 0 to 32767.
				int peak = 0;
				int readSize = mRecord.read(mBuffer, 0, BUFF_SIZE);
				if (readSize > 0) {
					// Example: samples -300, 120 and 250 give a peak of 300.
					for(int i=0; i<readSize; i++) {
						short val = (short) Math.abs(mBuffer[i]);
						if (peak < val) {
							peak = val;
						}
					}
				}
				// Runs even when the read returned nothing, so a peak of 0 halves the average.
				mPreAve = (mPreAve + peak) / 2.0f;
				if (mDelegate != null)
					mDelegate.intervalInputInMic(mPreAve, peak);
			}
			// The sleep paces reads; an interrupt lands in the catch and runMethod returns false.
			Thread.sleep(mInterval);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void endMethod(NotifyThread thread, int what) {
		// スレッド終了処理
		// A thread stopped without waiting can end after a new start; the recorder, thread and
		// delegate are then the new thread's.
		if (mMicThread != null && mMicThread != thread) {
			return;
		}
		try {
			releaseAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMicThread = null;
		mDelegate = null;
	}

	@Override
	public void exceptionMethod(NotifyThread thread, int what) {
		// スレッドエラー処理
	}

	@Override
	public void processingOnMainThread(Object obj, int what) {
		// スレッドイベント用メッセージ処理
	}
}
