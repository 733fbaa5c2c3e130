package com.zennolor.avc.diga.theaterremote2014.util;

/**
 * A mutable holder. Strings start empty, except mResourceDest, which starts null.
 */
public class DeviceInfo {
	public int mCheckPhase = 0;
	public String mDeviceName = "";
	public String mIPAddress = "";
	/**
	 * -1 means not yet set. The DEVICE_KIND constants are 0 to 2.
	 */
	public int mDeviceKind = -1;	// 機器種類(0=BBR)
	public String mCode = "";		// 機種コード
	public String mExCode = "";		// 分類コード 
	public int mVersionCode = 0;		// バージョンコード
	public String mGeneration = "";	// 世代コード
	public String mSimpleName = "";	// 簡単名称 例)DMR-BWT855
	public String mConnectName = "";	// 接続用機器名称
	public String mDestinationOrg = "";
	public String mDestination = "";	// 仕向地情報	
	public String mManufacture = "";
	/**
	 * The values follow DefineValues DEVICE_SPEAKER_*, and mHdmi follows DEVICE_HDMI_*.
	 */
	public int mSpeaker = 0;	// 0:未登録 3:2.1ch 6:5.1ch 7:6.1ch 8:7.1ch	
	public int mHdmi = 0;	// 0:未登録 1:HDMI1 2:HDMI2
	public Boolean mDemo = false;
	public Boolean mIPod = true;
	public String mResourceDest = null;
}
