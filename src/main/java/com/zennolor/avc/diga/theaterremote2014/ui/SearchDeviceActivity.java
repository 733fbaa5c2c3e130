/*
 * Finds devices on the local network and lets the user pick one to control. startFinding launches
 * a UPnP search, and its findDevice callback starts an HTTP query chain for each device:
 * onResponse moves a DeviceInfo from check phase 0 to 1 to 2, or onCancel jumps it to phase 2
 * after a timeout. Phase-2 devices are then posted with code 1 to processingOnMainThread for
 * display. That method and finishSearching also handle an empty list, the device limit and
 * automatic reconnection, while selectDevice stops the search, saves the choice and opens the main
 * tab screen. mDeviceList is the lock that these callbacks share.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.core.CentralManager;
import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;
import com.zennolor.avc.diga.theaterremote2014.util.DeviceInfo;
import com.zennolor.avc.diga.theaterremote2014.util.HttpCom;
import com.zennolor.avc.diga.theaterremote2014.util.IHttpCom;
import com.zennolor.avc.diga.theaterremote2014.util.INotifyThread;
import com.zennolor.avc.diga.theaterremote2014.util.ISearchDevice;
import com.zennolor.avc.diga.theaterremote2014.util.NotifyThread;
import com.zennolor.avc.diga.theaterremote2014.util.SearchDeviceOnUPnP;
import com.zennolor.avc.diga.theaterremote2014.util.Utility;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;

public class SearchDeviceActivity extends RootActivity implements ISearchDevice, INotifyThread, IHttpCom,AdapterView.OnItemClickListener {

	/**
	 * Request code for the first-start DestinationActivity; onActivityResult uses it to reveal the
	 * hidden layout.
	 */
	private static final int REQ_DESTINATION = 0;
	/**
	 * String resource id of a message that came in while the layout was hidden; 0 means none is
	 * pending, and onActivityResult shows and clears it.
	 */
	private int mMessageLateId = 0;

	private ProgressBar mProgressBar = null;
	private SearchDeviceOnUPnP mSearch = null;
	private ListView mDeviceList = null;
	private CentralManager mManager = CentralManager.getInstance();
	/**
	 * Cleared after the first selectDevice, so later devices that match the saved IP no longer
	 * auto-connect while this activity lives.
	 */
	private Boolean mAutoEnable = true;
	/**
	 * Set once the over-limit message has been shown so that it appears only once; adding a device
	 * resets it.
	 */
	private Boolean mShowMsg = false;

	// クリエイト・イベント
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_frame);

		// 初めての起動かチェック
		if(mManager.isFirstStart(this) == true){
			// 初めて起動
			Intent intent = new Intent(this, DestinationActivity.class);
			// The layout stays hidden until this screen returns, and isActive reads that hidden
			// state as meaning that dialogs must wait.
			startActivityForResult(intent, REQ_DESTINATION);
			// メインレイアウトを非表示に
			ViewGroup vg = (ViewGroup)findViewById(R.id.super_main_layout);
			vg.setVisibility(ViewGroup.INVISIBLE);
		}else{
			// 2回目以降の起動
			// メインレイアウトを表示に
			ViewGroup vg = (ViewGroup)findViewById(R.id.super_main_layout);
			vg.setVisibility(ViewGroup.VISIBLE);
		}

		mDeviceList = (ListView)findViewById(R.id.search_device_list);
		DeviceListAdapter adapter = new DeviceListAdapter(this, R.id.search_device_list);
		mDeviceList.setAdapter(adapter);
		mDeviceList.setOnItemClickListener(this);
		mProgressBar = (ProgressBar)findViewById(R.id.search_net_progress);
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		showLegacyMenu(getWindow(),true);

		startFinding();
	}


	/**
	 * レガシーメニューを表示
	 * @param window	ウインドウ
	 * @param enabled	表示のオンオフ
	 */
	void showLegacyMenu(Window window, boolean enabled) {
        try {
            // Read by reflection, so if the field cannot be found or read, the exception is
            // swallowed and the window flags stay unchanged.
            int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            if (enabled) {
                window.addFlags(flag);
            } else {
                window.clearFlags(flag);
            }
        } catch (Exception e) {
            // do nothing if the device has a menu button
        }
    }

	/**
	 * Activityがアクティブか確認
	 * @return	true:アクティブ
	 */
	private boolean isActive(){
		// Uses layout visibility, not lifecycle state, to decide whether a dialog can be shown
		// now.
		ViewGroup vg = (ViewGroup)findViewById(R.id.super_main_layout);
		return (vg.getVisibility() == ViewGroup.VISIBLE);
	}


	/**
	 * 新しく機器を検索
	 */
	private void startFinding(){
		// 機器検索スレッドがすでにあるかチェック
		if(mSearch == null){
			// DLNA検索のスレッドが生成されていない

			// リストをクリア
			synchronized(mDeviceList){
				((DeviceListAdapter)mDeviceList.getAdapter()).clear();
				((DeviceListAdapter)mDeviceList.getAdapter()).notifyDataSetChanged();
				mDeviceList.invalidateViews();		// ダミーのデバイスを削除
			}

			// wifiのオンかチェック
			if(HttpCom.isWifiNetwork(this) == false){
				// wifi接続してない
				processingOnMainThread(Integer.valueOf(R.string.search_nowifi), 0);
			}else{
				// 機器検索を開始
				mSearch = new SearchDeviceOnUPnP();
				// Passing this as both listeners routes findDevice and finishSearching back here;
				// while mSearch is non-null, later calls to startFinding do nothing.
				mSearch.start(this, this, DefineValues.SEARCH_TIMEOUT);

				if(mProgressBar != null){
					// プログレスを表示
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setIndeterminate(true);
				}
			}
		}
	}


	/**
	 * DLNAサーバーを見つけた通知
	 * @param device	デバイス
	 */
	public void findDevice(Device device) {
		if (device != null){
			synchronized(mDeviceList){
				// Only the host part of the device's location URL is kept, and both CGI requests
				// are built from it.
				String ipAddr = HttpCom.splitIPAddrFromUrl(device.getLocation());

				DeviceInfo di = new DeviceInfo();
				di.mDeviceName = device.getFriendlyName();
				di.mIPAddress = ipAddr;
				di.mManufacture = device.getManufacture();
				// Starts the check chain. The DeviceInfo rides along as user data and comes back
				// in onResponse or onCancel, where mCheckPhase tells the first reply from the
				// second.
				HttpCom http = new HttpCom(Utility.getCgiUrlForModelFor14(ipAddr), this);
				http.setUserData(di);
				http.send("", 70000, this, false, false, 0, false);
			}
		}
	}

	/**
	 *　スレッドの検索が終了したことを知らせる通知
	 */
	public void finishSearching() { 
		
		// When the activity is finishing, only the search reference is dropped, so no dialog or
		// demo entry is posted to a closing screen.
		if(isFinishing() == true) {
			mSearch = null;
		} else { 
		
			// Code -1 makes processingOnMainThread hide the progress bar.
			NotifyThread.handlingOnMainThread(this, null, -1, 0, false);
			synchronized(mDeviceList){
				// An empty list posts the no-device message with code 0, which also fills the list
				// with the demo entry.
				if(mDeviceList.getAdapter().isEmpty() == true && mDeviceList != null){
					NotifyThread.handlingOnMainThread(this, Integer.valueOf(R.string.search_nodevice), 0, 0, false);
				}
				mSearch = null;
			}
		}
	}


	// --------------------------------------------
	//　スレッド通知
	// --------------------------------------------
	@Override
	public boolean preMethod(NotifyThread sender, int procId) { return false;}

	@Override
	public boolean runMethod(NotifyThread sender, int procId){ return false;}

	@Override
	public void endMethod(NotifyThread sender, int procId) {}

	@Override
	public void exceptionMethod(NotifyThread sender, int procId){}

	/**
	 * UIスレッドで呼ばれる処理
	 * @param arg 実行コード
	 */
	public void processingOnMainThread(Object arg, int what) {
		// 引数をチェック
		if(what == -1){
			// 検索終了
			if(mProgressBar != null){
				// プログレスバーを非表示にする
				mProgressBar.setIndeterminate(false);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}else{
			synchronized (mDeviceList) {
				if(what == 0){
					if(arg != null){
						// The message and demo entry apply only while nothing real has been found;
						// a non-empty list ignores code 0.
						if(mDeviceList.getAdapter().isEmpty() == true){
							if(isActive() == true){
								MessageDialog.showOKDialog(this, (Integer)arg, null);
							}else{
								// Held back because DestinationActivity still covers this screen;
								// onActivityResult shows it later.
								mMessageLateId = (Integer)arg;
							}

							// デモ用のデバイスを挿入
							DeviceInfo di = new DeviceInfo();
							di.mIPod = true;
							di.mDemo = true;
							// Phase 2 and version 1 let the demo entry pass the version check in
							// selectDevice without any network reply.
							di.mCheckPhase = 2;
							di.mDeviceName = getResources().getString(R.string.search_demo_name1);
							di.mSimpleName = "SC-BTT511";
							di.mConnectName = "SC-BTT511";
							// サーバーのiPアドレス
							di.mIPAddress = "0.0.0.0";
							// ファームウェアバージョン
							di.mVersionCode = 1;
							// 機器の世代
							di.mGeneration = "14SP";
							// 主に使用する対応国
							di.mDestinationOrg = "P";
							// 中間コードを正式な対応国名に変換
							di.mDestination = Utility.changeFromDestinationToResName(di.mGeneration, di.mDestinationOrg);
							// リソースIDの取得
							di.mResourceDest = Utility.getResourceDestination(di.mGeneration, di.mConnectName, di.mDestinationOrg, di.mIPod);
							// スピーカー種類
							di.mSpeaker = DefineValues.DEMO_SPEAKER;
							// リアコネ
							di.mHdmi = DefineValues.DEMO_HDMI;
							((DeviceListAdapter)mDeviceList.getAdapter()).clear();
							((DeviceListAdapter)mDeviceList.getAdapter()).add(di);
							((DeviceListAdapter)mDeviceList.getAdapter()).notifyDataSetChanged();
							mDeviceList.invalidateViews();
						}
					}
				}else if(what == 1){
					if(arg !=null){
						// 画面に表示
						if(mDeviceList.getAdapter().getCount() < DefineValues.MAX_SUPPORT_DEVICE){
							mShowMsg = false;
							DeviceInfo di = (DeviceInfo)arg;
							((DeviceListAdapter)mDeviceList.getAdapter()).add(di);
							((DeviceListAdapter)mDeviceList.getAdapter()).notifyDataSetChanged();
							// リストが更新されたことを通知
							mDeviceList.invalidateViews();

							// 自動的に接続する処理
							try{
								// Auto-connect counts as on when nothing is saved, and a device is
								// chosen only if its address equals the last saved selection.
								String autoconnect = mManager.getSaveData(this, DefineValues.SAVEDATA_AUTOCONNECT, "true");
								if((mAutoEnable == true) && (Boolean.parseBoolean(autoconnect) == true)){
									String selectedIP = mManager.getSaveData(this, DefineValues.SAVEDATA_SELECTED_IP, "");
									if(di.mIPAddress.equals(selectedIP)){
										selectDevice(di);
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						} else if(mShowMsg == false){
							mShowMsg = true;
							// 検索を終了
							if(isActive() == true){
								MessageDialog.showOKDialog(this, R.string.search_overlimit, null);
							}else{
								mMessageLateId = R.string.search_overlimit;
							}
							// Ending the search stops new findDevice calls; replies already in
							// flight still arrive but are dropped silently while mShowMsg stays
							// true.
							if(mSearch != null){
								mSearch.end();
								mSearch = null;
							}
						}
					}
				}
			}
		}
	}

	// --------------------------------------------
	// メニュー操作
	// --------------------------------------------
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// 準備してリソースを取得
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_list_menu, menu);
		// すべてメニューが準備できたらtrueを返す
		return true;
	}


	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		if(item.getItemId() == R.id.search_menu_item_settings){
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}else if(item.getItemId() == R.id.search_menu_item_retry){
			// Has no effect while a search is running, because startFinding acts only when mSearch
			// is null.
			startFinding();
		}
		return true;
	}

	// --------------------------------------------------------------------
	// リクエスト通知
	// --------------------------------------------------------------------
	@Override
	public void onCancel(HttpCom sender) {
		// キャンセル(タイムアウト)通知
		try{
			DeviceInfo di = (DeviceInfo)sender.getUserData();
			// After a timeout, only devices whose manufacturer string starts with one of the two
			// listed prefixes are shown, and the rest are dropped. Version 0 makes selectDevice
			// refuse them while DEVICE_CHECK is on.
			if(di.mManufacture.indexOf("ACCESS") == 0 || di.mManufacture.indexOf("Panasonic") == 0){
				// バージョンの情報が得られなかったことを設定
				di.mVersionCode = 0;
				// 画面表示
				di.mCheckPhase = 2;
				// Posted with code 1 so the main thread adds the device to the list.
				NotifyThread.handlingOnMainThread(this, di, 1, 0L, false);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 応答待ちが終了した際に呼出される 
	 * @param sender　サーバーと通信したオブジェクト
	 */
	public void onResponse(HttpCom sender) {
		try{
			ArrayList<String> res = sender.getResponseString();
			DeviceInfo di = (DeviceInfo)sender.getUserData();
			String[] result;
			// Phase 0 is the model query sent by findDevice and phase 1 is the second query sent
			// below; any other phase is ignored.
			if(di.mCheckPhase == 0){
				// 1回目 (キャッシュID　デバイスコード)
 				if(res != null && di != null){
					if(res.size() >= 2){
						result = res.get(0).split(",");
						// The third field of the first line is the device number; with
						// DEVICE_CHECK on, only the value compared here goes on, otherwise every
						// device does.
						String deviceNumber = result[2];	//デバイス番号取得
						if(!DefineValues.DEVICE_CHECK || 
						   deviceNumber.equals("0040")) {	//デバイス番号が0040の場合のみ処理
							result = res.get(1).split(",");
							// Example: a second line of 1,AB,x,MODEL sets kind 1, code AB and
							// simple name MODEL, and 1,AB,x,MODEL,CONN also sets the connect name.
							// With fewer than four fields the chain stops and the device is never
							// listed.
							if(result.length >= 4){
								di.mDeviceKind = Integer.parseInt(result[0]);
								di.mCode = result[1];
								di.mExCode = deviceNumber;
								di.mSimpleName = result[3];
								if(result.length == 5){
									di.mConnectName = result[4];
								}
 								// Moves to phase 1 before sending, so the reply from the second
 								// CGI takes the other branch.
 								di.mCheckPhase = 1;
 								HttpCom http = new HttpCom(Utility.getCgiUrlForFacultyFor14(di.mIPAddress), this);
 								http.setUserData(di);
 								http.send("", 70000, this, false, false, 0, false);
							}
						}
					}
				}
			}else if(di.mCheckPhase == 1){
 				// With DEVICE_CHECK off, nothing is parsed and the device is shown with only what
 				// phase 0 filled in.
 				if(DefineValues.DEVICE_CHECK){
	 				// Version取得結果取得
	 				if(res.size() >= 2){
	 					// バージョン
	 					result = res.get(0).split(",");
	 					if(result.length >= 1){
	 						di.mVersionCode = Integer.parseInt(result[0]);
	 					}else{
	 						return;
	 					}
	 					// 世代
	 					result = res.get(1).split(",");
	 					if(result.length >= 1){
	 						// A generation not in DEVICE_GENERATION, or a reply of fewer than two
	 						// lines, returns without listing the device.
	 						if(Utility.hasStringOnList(DefineValues.DEVICE_GENERATION,result[0]) == true){
	 							di.mGeneration = result[0];
	 						}else{
	 							return;
	 						}
	 					}else{
	 						return;
	 					}

	 					// 追加情報がある場合は取得
	 					boolean noData = true;
	 					// Optional third line: destination code, speaker, HDMI, and for
	 					// generations in DEVICE_SUPPORT_ENABLE an optional flag where non-zero sets
	 					// mIPod. Other generations, and a line without the flag, get mIPod true.
	 					if(res.size() >= 3){
			 				// 追加されたCgi取得結果
			 				result = res.get(2).split(",");
			 				if(result.length >= 3){
			 					di.mDestinationOrg = result[0];	// 中間コード
			 					// 中間コードを正式な対応国名に変換
			 					di.mDestination = Utility.changeFromDestinationToResName(di.mGeneration, result[0]);
			 					di.mSpeaker = Integer.parseInt(result[1]);
			 					di.mHdmi = Integer.parseInt(result[2]);
			 					if(result.length >= 4 && Utility.hasStringOnList(DefineValues.DEVICE_SUPPORT_ENABLE, di.mGeneration) == true){
			 						di.mIPod = (Integer.parseInt(result[3]) != 0);
			 					}else{
			 						di.mIPod = true;
			 					}
			 					// リソースIDの取得
			 					di.mResourceDest = Utility.getResourceDestination(di.mGeneration, di.mConnectName, di.mDestinationOrg, di.mIPod);
			 					noData = false;
			 				}
	 					}
	 					// Without a usable third line, the destination code falls back to P and
	 					// speaker and HDMI take the demo values. The resource lookup here uses
	 					// mSimpleName instead of mConnectName, and mIPod keeps its earlier value.
	 					if(noData == true){
							di.mDestinationOrg = "P";	// 中間コード
							// 中間コードを正式な対応国名に変換
							di.mDestination = Utility.changeFromDestinationToResName(di.mGeneration, "P");
							// リソースIDの取得
							di.mResourceDest = Utility.getResourceDestination(di.mGeneration, di.mSimpleName, di.mDestinationOrg, di.mIPod);
							// スピーカー種類
							di.mSpeaker = DefineValues.DEMO_SPEAKER;
							// リアコネ
							di.mHdmi = DefineValues.DEMO_HDMI;
	 					}
	 				}else{
	 					return;
	 				}
	 			}
 				// 画面更新に処理を切り替え
	 			di.mCheckPhase = 2;
				// Posted with code 1, the same path that a timed-out device takes in onCancel.
				NotifyThread.handlingOnMainThread(this, di, 1, 0L, false);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------
	// リスト操作
	// --------------------------------------------------------------------
	/**
	 * 端末選択時に呼び出される
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		synchronized(mDeviceList){
			// The clicked row's DeviceInfo goes through the same selectDevice path as
			// auto-connect.
			DeviceInfo di = ((DeviceListAdapter)mDeviceList.getAdapter()).getItem(position);
			// デバイスを選択
			selectDevice(di);
		}
	}

	/**
	 * 画面から戻り値取得
	 * @param requestCode 基となったレスポンスコード
	 * @param resultCode 基となったステータスコード
	 * @param data 値にセットされたIntent
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case REQ_DESTINATION:
				// メインレイアウトを表示に
				ViewGroup vg = (ViewGroup)findViewById(R.id.super_main_layout);
				vg.setVisibility(ViewGroup.VISIBLE);
				// Runs for any result code, since the layout was hidden only for this first-start
				// screen.
				if(mMessageLateId != 0){
					MessageDialog.showOKDialog(this, mMessageLateId, null);
					mMessageLateId = 0;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * デバイスを選択時の処理
	 * @param di　デバイス情報
	 */
	private void selectDevice(DeviceInfo di){
		if(di != null){
			// A version below 1, such as the 0 set by onCancel, is refused while DEVICE_CHECK is
			// on; the demo entry's version 1 passes.
			if(DefineValues.DEVICE_CHECK && di.mVersionCode < 1){
				// バージョンが正しくない場合の処理
				MessageDialog.showOKDialog(this, R.string.search_notmatch_version, null);
			}else{
				// 検索を終了
				if(mSearch != null){
					mSearch.end();
					mSearch = null;
				}

				// 選択デバイス保存(シングルスレッドなのでnewする必要なし)
				mManager.setCurrentObject(DefineValues.CURDATA_DEVICE, di);

				// アプリのフラグを初期化
				CentralManager.initAppFlags();
				//カレントフォルダ
				mManager.setCurrentObject(DefineValues.CURDATA_SEL_TAB, "0");
				//カレントページ
				mManager.setCurrentObject(DefineValues.CURDATA_SEL_RETRO, "0");
				mManager.setCurrentObject(DefineValues.CURDATA_SEL_ALMIGHTYKIND, "-1");

				// 選択した機器を保存
				mManager.setSaveData(DefineValues.SAVEDATA_DESTINATION, di.mDestination);
				mManager.setSaveData(DefineValues.SAVEDATA_SELECTED_IP, di.mIPAddress);
				// Saving the IP lets a later search auto-connect to this device through the check
				// in processingOnMainThread.
				mManager.save(this);
				// ユーザー認証コマンドを送信
				Utility.sendCommand(this, R.string.COMMAND_USER_CERTIFICATION, null);

				Intent intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				// Set last, so only the first selection in this activity's lifetime can happen
				// automatically.
				mAutoEnable = false;
			}
		}
	}
}
