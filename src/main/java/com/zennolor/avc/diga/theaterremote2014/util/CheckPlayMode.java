/*
 * Checks the device's play status once on a worker thread, then answers slow play or slow back
 * with pause and fast forward or rewind with play. runMethod sends COMMAND_DTYPE with this object
 * as the HttpCom listener, and onResponse stores the reply lines that runMethod then parses. start
 * must set mParent first, since runMethod uses it for resources and for sending.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import android.content.res.Resources;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

import java.util.ArrayList;

class CheckPlayMode implements INotifyThread, IHttpCom{
	private boolean mRecvOk = false; 
	private ArrayList<String> mResult = null;
	private RootActivity mParent = null;
	private int mTryCount = 0;
	
	public boolean isRecv() {
		return mRecvOk;
	}
	
	public ArrayList<String> getResult() {
		return mResult;
	}
	
	/**
	 * 現在の再生モードをスレッド上でチェックし、モードに応じたコマンドを送信する。
	 * @param origin 呼び出し元のActivity
	 */
	public void start(RootActivity origin) {
		mParent = origin; 
		// Reset so each start allows one recheck in the default case.
		mTryCount = 0;
		NotifyThread workingThread = new NotifyThread(this, origin, 0);
		workingThread.start();
	}
	
	@Override
	public boolean preMethod(NotifyThread thread, int what) {
		return true;
	}

	@Override
	public boolean runMethod(NotifyThread thread, int what) {
		boolean ret = false;
		try {
			Resources resource = mParent.getResources();
			CommandParameter param = new CommandParameter();
			param.mCommand = resource.getString(R.string.COMMAND_DTYPE);
			HttpCom com = Utility.createCommandObject(mParent, param);
			if (com.send(param.mCommand,  DefineValues.COMMAND_TIMEOUT, this, param.mNoResponse, true, 0, Utility.isDummy()) != ReturnValue.SUCCESS) {
				return false;
			}

			ArrayList<String> results = getResult();
			// The reply needs two lines: a flag in the first line's third field and the status in
			// the second line's first field.
			if ((results == null) || (results.size() < 2)) {
				return false;
			}
			String[] splitString = results.get(0).split(",");
			// For a first line "a,b,0" the check stops here; a non-numeric field throws, and
			// runMethod returns false from the catch.
			if ((splitString == null) || (splitString.length < 3) ||
				(Integer.parseInt(splitString[2]) == 0)){
				return false;
			}
			// The first field of the second line is a play status. Slow play or slow back sends
			// pause, and cue or rev sends play.
			int playMode = Integer.parseInt(results.get(1).split(",")[0]);
			switch (playMode) {
			case DefineValues.PLAYSTATUS_SLOWPLAY:
			case DefineValues.PLAYSTATUS_SLOWBACK:
				Utility.sendCommand(mParent, R.string.COMMAND_PLAYBACK_PAUSE, null);
				break;
			case DefineValues.PLAYSTATUS_CUE:
			case DefineValues.PLAYSTATUS_REV:
				Utility.sendCommand(mParent, R.string.COMMAND_PLAYBACK_PLAY, null);
				break;
			default:
				// 初回のみ再チェックする
				if (mTryCount == 0) {
					mTryCount++;
					ret = true;
				}
				return ret;
			}
			
			// ret is still false here, even after a command was sent.
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void endMethod(NotifyThread thread, int what) {
		
	}

	@Override
	public void exceptionMethod(NotifyThread thread, int what) {
	}

	@Override
	public void processingOnMainThread(Object obj, int what) {
		
	}
	
	@Override
	public void onResponse(HttpCom com) {
		mResult = com.getResponseString();
		mRecvOk = true; 
	}

	@Override
	public void onCancel(HttpCom com) {
		// mResult is left as it was, possibly null, which runMethod treats as failure.
		mRecvOk = true; 
	}
}
