/*
 * Shows and stores app settings. init loads the auto-connect toggle from saved data, and every
 * pause writes it back and saves. Three buttons open the destination picker, open the help screen,
 * or ask for confirmation before resetting saved data. init runs again after a successful
 * destination change or after a reset, so the toggle always matches what is stored.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.core.CentralManager;
import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;

public class SettingsActivity extends RootActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {

	private static final int REQ_DESTINATION = 0;
	private CentralManager mManager = CentralManager.getInstance();

	// クリエイト・イベント
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);

		// データ取得
		init();
		
		Button b = (Button)findViewById(R.id.settings_destination_select);
		if(b != null){
			b.setOnClickListener(this);
		}
		
		Button b1 = (Button)findViewById(R.id.settings_help_select);
		if(b1 != null){
			b1.setOnClickListener(this);
		}
		
		Button b2 = (Button)findViewById(R.id.settings_reset_select);
		if(b2 != null){
			b2.setOnClickListener(this);
		}
	}

	
	/**
	 * データ取得
	 */
	private void init(){
		// Falls back to true when nothing is saved, the same default SearchDeviceActivity uses
		// when deciding whether to auto-connect.
		String value = mManager.getSaveData(this, DefineValues.SAVEDATA_AUTOCONNECT, Boolean.toString(true));
		ToggleButton tb = (ToggleButton)findViewById(R.id.settings_auto_connect);
		if(tb != null){
			tb.setChecked(Boolean.parseBoolean(value));
		}
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		super.onPause();
		// データ保存
		ToggleButton tb = (ToggleButton)findViewById(R.id.settings_auto_connect);
		if(tb != null){
			mManager.setSaveData(DefineValues.SAVEDATA_AUTOCONNECT, String.valueOf(tb.isChecked()));
		}
		// Runs on every pause, so leaving the screen by any route stores the toggle state.
		mManager.save(this);
	}

	// ------------------------------------------------------------------
	/**
	 * クリックイベント通知
	 */
	public void onClick(View view) {
		if(view.getId() == R.id.settings_destination_select){
			Intent intent = new Intent(this, DestinationActivity.class);
			startActivityForResult(intent, REQ_DESTINATION);
		} else if(view.getId() == R.id.settings_help_select){
			Intent intent = new Intent(this, HelpRightsActivity.class);
			startActivity(intent);
		} else if(view.getId() == R.id.settings_reset_select){
			MessageDialog.showOKCancelDialog(this, R.string.setting_reset_confirm_msg, this);
		}
	}
	
	// ------------------------------------------------------------------
	/**
	 * 画面から戻り値取得
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a success result reloads the toggle; a cancelled destination screen leaves it as it
		// is shown.
		if(requestCode == REQ_DESTINATION && resultCode == DefineValues.RESULT_CODE_SUCCESS){
			init();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Negative or cancel answers do nothing; a reset is followed by init so the toggle
		// reflects the data as it is after the reset.
		if(which == DialogInterface.BUTTON_POSITIVE){
			// リセットを実施
			mManager.reset(this);
			// 設定項目を反映
			init();
		}
	}


}
