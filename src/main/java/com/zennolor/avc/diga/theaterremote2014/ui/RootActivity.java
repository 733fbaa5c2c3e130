/*
 * Base activity that hides the title bar and passes pause events to an optional listener set
 * through setInterface.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 画面管理(共通)
 *
 */
public class RootActivity extends Activity {

	/**
	 * 通知用のインターフェース
	 */
	private IRootActivityNotify mNotify = null;

	/**
	 * 画面表示時のイベント
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, and each subclass shown calls setContentView only after
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	// タイトルなし

	}

	/**
	 * 通知用のインターフェースを設定
	 * @param notify	通知用のインターフェース
	 */
	public void setInterface(IRootActivityNotify notify){
		mNotify = notify;
	}



	/**
	 * 一時停止イベント
	 */
	@Override
	protected void onPause() {
		// The listener hears the pause before the framework's own handling; the reference is
		// dropped again in onDestroy.
		if(mNotify != null){
			mNotify.onPause();
		}
		super.onPause();
	}

	/**
	 * 画面破棄イベント
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNotify = null;
	}

}
