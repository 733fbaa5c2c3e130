/*
 * Polls the device's play status on a NotifyThread and pushes playback forward when the status
 * reply allows it. start creates a new thread only when there is none or the old one has ended.
 * preMethod resets mCount, and each runMethod call sends one status query and returns true after
 * sending a command, after up to five replies in a row with zero counters, or when no command
 * object could be made.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.util.CommandParameter;
import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;
import com.zennolor.avc.diga.theaterremote2014.util.HttpCom;
import com.zennolor.avc.diga.theaterremote2014.util.INotifyThread;
import com.zennolor.avc.diga.theaterremote2014.util.NotifyThread;
import com.zennolor.avc.diga.theaterremote2014.util.Utility;

import java.math.BigInteger;
import java.util.ArrayList;

class Trailer implements INotifyThread {

	//---------------------------------------------------------
	// 変数
	//---------------------------------------------------------
	private NotifyThread mThread = null;
	/**
	 * Counts replies in a row that have a zero in field 4, 6 or 8; preMethod and every command
	 * sent reset it.
	 */
	private int mCount = 0;
	
	//---------------------------------------------------------
	// メソッド
	//---------------------------------------------------------
	public void start(RootActivity parent){
		// A live thread is left running, so repeated calls never start a second poller.
		if((mThread == null) || (mThread.isAlive() == false)){
			mThread = new NotifyThread(this, parent, 0);
			mThread.start();
		} 
	}

	public boolean preMethod(NotifyThread sender, int procId){
		mCount = 0;
		return true;
	}

	public boolean runMethod(NotifyThread sender, int procId){
		boolean isLoop = false;
		HttpCom com = null;
		try{
			// トレーラーモードか確認する
			RootActivity parent = sender.getParent();
			CommandParameter param = new CommandParameter();
			param.mCommand = parent.getResources().getString(R.string.COMMAND_GET_PLAYSTATUS);
			com = Utility.createCommandObject(sender.getParent(), param);
			if(com != null){
				com.send(param.mCommand, DefineValues.COMMAND_TIMEOUT, null, param.mNoResponse,true, 0, Utility.isDummy());
				ArrayList<String> res = com.getResponseString();
				// Example: a first line of a,b,1 has a non-zero third field, so the second line is
				// read; a zero there returns false.
				if(res.size() >= 2){
					String result[] = res.get(0).split(",");
					if(result.length >= 3){
						if(Integer.parseInt(result[2]) != 0){
							// 存在したので２行目を取り出す
							result = res.get(1).split(",");
							if(result.length >= 10){
								// If any of fields 4, 6 or 8 is zero, the call returns true up to
								// five times in a row, and the sixth such reply returns false.
								if((Integer.parseInt(result[4]) == 0) ||
								   (Integer.parseInt(result[6]) == 0) ||
								   (Integer.parseInt(result[8]) == 0)){
									// 5回を超えたら終了
									mCount++;
									if(mCount > 5){
										isLoop = false;
									}else{
										isLoop = true;
									}
								}else{
									// If field 0 is not 2, or all three mask bits are set, isLoop
									// stays false.
									if(Integer.parseInt(result[0]) == 2){
										// 再生モードの場合
										long status = (new BigInteger(result[9],16)).longValue();
										if((status & DefineValues.PLAY_MASK_UNSKIPNEXT) != DefineValues.PLAY_MASK_UNSKIPNEXT){
											// 次へスキップ
											Utility.sendCommand(parent, R.string.COMMAND_PLAYBACK_NEXTSKIP, null);
											mCount = 0;
											isLoop = true;
										}else if((status & DefineValues.PLAY_MASK_UNTIMESEARCH) != DefineValues.PLAY_MASK_UNTIMESEARCH){
											// タイムコードを指定して再生
											Utility.sendCommandWithArgs(parent, R.string.COMMAND_PLAY_TIMECODE, null, String.format("%d.0F", Integer.parseInt(result[4])));
											mCount = 0;
											isLoop = true;
										}else if((status & DefineValues.PLAY_MASK_UNCHAPTERSEARCH) != DefineValues.PLAY_MASK_UNCHAPTERSEARCH){
											Utility.sendCommand(parent, R.string.COMMAND_SLOP_FW_LEVEL5, null);
											mCount = 0;
											isLoop = true;
										}
									}
								}
							}
						}
					}
				}
			}else{
				// コマンドオブジェクトが作れない場合は継続
				isLoop = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any parse or network exception returns false.
			isLoop = false;
		}finally{
			if(com != null){
				// The command object is aborted on every path, including after a successful reply.
				com.abort();
			}
		}
		
		return isLoop;
	}

	public void endMethod(NotifyThread sender, int procId){}

	public void exceptionMethod(NotifyThread sender, int procId){}
	
	public void processingOnMainThread(Object arg, int what){}
}
