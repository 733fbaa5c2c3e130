/*
 * Shared constants: supported device generations and season flags, play status codes, CGI URL
 * format strings, timeouts, tab-info delimiters, keys for saved and current data, device
 * capability codes and destination codes. The class holds no state beyond these finals, and
 * DEVICE_GENERATION is the only array built by a method, at class load.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import java.util.ArrayList;

public class DefineValues {
	public static final int DEVICE_FOR_VERSION = 1; 
	public static final String DEVICE_GEN_12SP = "12SP";
	public static final String DEVICE_GEN_13SP = "13SP";
	public static final String DEVICE_GEN_14SP = "14SP";

	// シーズン区分
	private static final int SEASON_1213SP = 1;
	private static final int SEASON_14SP = 2;
	/**
	 * SUPPORT_SEASON equals SEASON_14SP, matching IS_SEASON_14 being true and IS_SEASON_1213
	 * false.
	 */
	private static final int SUPPORT_SEASON = 2;
	public static final boolean IS_SEASON_1213 = false;
	public static final boolean IS_SEASON_14 = true;

	// アプリとして対応している機種世代
	public static final String[] DEVICE_GENERATION = supportDeviceGeneration();
	public static final String[] DEVICE_SUPPORT_ENABLE = {DEVICE_GEN_14SP, DEVICE_GEN_13SP};

	public static final Boolean DEVICE_CHECK = true;
	
	/**
	 * Builds the array through a list, so adding a generation means one more add call here.
	 */
	private static String[] supportDeviceGeneration() {
		ArrayList<String> device = new ArrayList<String>();
		device.add(DEVICE_GEN_14SP);
		return device.toArray(new String[0]);
	}
	
	public static final int ACTION_GO = 1;		// 開始
	public static final int ACTION_STOP = 2;	// 停止
	
	/*----------- Switcherビット情報 ----------*/
	/** 次スキップ可否 */	
	public static final long PLAY_MASK_UNSKIPNEXT = 0x0800000000000000L;
	/** チャプタージャンプ可否 */
	public static final long PLAY_MASK_UNCHAPTERSEARCH = 0x2000000000000000L;
	/** タイムサーチ可否 */
	public static final long PLAY_MASK_UNTIMESEARCH = 0x1000000000000000L;
	/*----------- 定数情報 ----------*/
	// シェイク感度
	public static final int SLOP_MAXVALUE = 10;
	// 最大値
	public static final int SLOP_MAX = 30;
	// 調整幅
	public static final float SLOP_BASE = SLOP_MAX / 2.0f;
	
	public static final int ACTION_SHAKE_DELAY = 500;
	
	// ダミーモード
	public static final String DUMMY_IP1 = "0.0.0.0";
	public static final String DUMMY_SIMPLE_NAME = "SC-BTT511";
	
	// Activity 戻り値
	public static final String SELECTED_DEST_KEY = "DEST_RETURN_KEY";

	// ステータス
	public static final int PLAYSTATUS_STOP = 0;		// ストップ
	/**
	 * Status codes 0 to 7 match the first field of the second reply line in CheckPlayMode, where 6
	 * and 7 lead to pause and 4 and 5 lead to play.
	 */
	public static final int PLAYSTATUS_PLAY = 1;		// 再生
	public static final int PLAYSTATUS_PAUSE = 2;		// ポーズ
	public static final int PLAYSTATUS_PLAYFORTALK = 3;	// 交互再生
	public static final int PLAYSTATUS_CUE = 4;			// ＦＦ
	public static final int PLAYSTATUS_REV = 5;			// ＲＥＷ
	public static final int PLAYSTATUS_SLOWPLAY = 6;	// スロープレイ
	public static final int PLAYSTATUS_SLOWBACK = 7;	// スローバック
	/**
	 * Among the STRINGSTATUS values these are 3, 0 and 2, out of order, with no constant for 1.
	 */
	public static final int STRINGSTATUS_SINGLE = 3;		// 操作基準を単一（アクションではなく）
	public static final int STRINGSTATUS_NOTHING = 0;		// 操作基準（なし）
	public static final int STRINGSTATUS_MULTIPLE = 2;	// 操作基準を複数
	
	public static final int BACKPRESSED_NOTHING = 0;	// ＢＡＣＫ:何もしない
	public static final int BACKPRESSED_OK	= 1;		// ＢＡＣＫ：閉じる
	public static final int BACKPRESSED_RELOAD = 2;		// ＢＡＣＫ：再読み込み
	/*----------- アプリケーション用パラメータ値 ----------*/
	// アクション種別
	public static final int ISACTION_SHAKE = 1;	// シェイクロック
	public static final int ISACTION_TIMER = 2;	// タイマーロック
	// アイテム選択
	public static final int SELECTEDITEM_RELOAD = 1;	// アイテム選択：再選択
	public static final int SELECTEDITEM_NOTHING = 0;	// アイテム選択：なし
	/*----------- ＯＳ用パラメータ ----------*/
	public static final String DEVICE_ID_EXCODE = "0040";
	public static final int TABLET_SCREEN_CODE = 3;		// タブレット判定用の画面サイズ区分
	
	public static final String DESTINATION_DEFAULT	= "dest_na";
	// デモ用パラメータ
	public static final String DEMO_DESTINAION = "P";
	/**
	 * The demo values match constants elsewhere here: DEMO_DESTINAION "P" equals
	 * DESTINATION_DEVICE_NAM, the generation is 14SP, HDMI 2 equals DEVICE_HDMI_2 and speaker 6
	 * equals DEVICE_SPEAKER_51.
	 */
	public static final String DEMO_GENERATION = "14SP";
	public static final int DEMO_HDMI = 2;
	public static final int DEMO_SPEAKER = 6;
	
	/*----------- ＣＧＩ情報 ----------*/
	public static final String CGIURL_GETFACULTY = "http://%s/WAN/getallowedvalue_player.cgi";
	/**
	 * Each URL format here has one %s placeholder, in the host position.
	 */
	public static final String CGIBODY_GETFACULTY = "";
	public static final String CGIURL_GETMODEL = "http://%s/WAN/getdevicemodel.cgi";
	public static final String CGIBODY_GETMODEL = "";

	/**
	 * The FOR14 lookups keep the same single placeholder and change only the file name.
	 */
	public static final String CGIURL_GETMODELFOR14 = "http://%s/WAN/NAI001.cgi";
	public static final String CGIURL_GETFACULTYFOR14 = "http://%s/WAN/NAI002.cgi";

	// 仕向地コード
	public static final String DESTINATION_DEVICE_DTV = "PX";
	// 日本
	public static final String DESTINATION_DEVICE_JPN = "S";
	// 北米
	public static final String DESTINATION_DEVICE_NAM = "P";

	// 定数情報
	public static final String CGIURL_SENDCOMMAND_STRING = "http://%s/WAN/%s/%s_string_send.cgi";
	/**
	 * Send formats take three %s in order: the host, a directory under WAN, and a prefix joined to
	 * the file name by an underscore; arguments h, x and y give .../WAN/x/y_ctrl.cgi for the CTRL
	 * form.
	 */
	public static final String CGIURL_SENDCOMMAND_PLAY = "http://%s/WAN/%s/%s_play_tmcode.cgi";
	public static final String CGIURL_SENDCOMMAND_CTRL = "http://%s/WAN/%s/%s_ctrl.cgi";
	public static final String CGIURL_SENDCOMMAND_VOLUME = "http://%s/WAN/%s/%s_volume_ctrl.cgi";
	public static final String CGIURL_SENDCOMMAND_SOUND = "http://%s/WAN/%s/%s_chg_theater_sound.cgi";
	/**
	 * Each FOR14 form swaps only the file suffix: STRING uses NAI005, PLAY NAI004, CTRL NAI003,
	 * VOLUME NAI006 and SOUND NAI007.
	 */
	public static final String CGIURL_SENDCOMMAND_STRINGFOR14 = "http://%s/WAN/%s/%s_NAI005.cgi";
	public static final String CGIURL_SENDCOMMAND_PLAYFOR14 = "http://%s/WAN/%s/%s_NAI004.cgi";
	public static final String CGIURL_SENDCOMMAND_CTRLFOR14 = "http://%s/WAN/%s/%s_NAI003.cgi";
	public static final String CGIURL_SENDCOMMAND_VOLUMEFOR14 = "http://%s/WAN/%s/%s_NAI006.cgi";
	public static final String CGIURL_SENDCOMMAND_SOUNDFOR14 = "http://%s/WAN/%s/%s_NAI007.cgi";
	
	// 定数情報
	public static final String UPNP_DEVICE_FIRST_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:";
	
	// 定数情報
	public static final int COMMAND_TIMEOUT = 10000;
	/**
	 * SEARCH_TIMEOUT is seven times COMMAND_TIMEOUT, the value CheckPlayMode passes to
	 * HttpCom.send.
	 */
	public static final int SEARCH_TIMEOUT = 70000;
	// 対応機種振り分け用
	public static final int MAX_SUPPORT_DEVICE = 20;
	/**
	 * Same comma that CheckPlayMode splits reply lines on, though it writes the literal.
	 */
	public static final String CGIRESULT_SPLIT = ",";
	
	// 頭だし方式
	public static final int PLAYNOW_MAIN = 0;
	public static final int PLAYNOW_MENU = 1;
	public static final int PLAYNOW_TRAILER = 2;
	
	// オブジェクト共通定義
	public static final int TAB_MAX_SIZE = 5;	// タブの最大数。
	/**
	 * On and off flags are kept as the strings "1" and "0".
	 */
	public static final String STR_ON = "1";
	public static final String STR_OFF = "0";
	// TAB情報作成区切り文字
	public static final String TABINDEX_COMMAND = "C:";
	/**
	 * Field tags are a letter and a colon; ITEMSPLIT and SPLIT are one-character separators that
	 * differ from each other and from every tag's characters.
	 */
	public static final String TABINDEX_DEST = "D:";
	public static final String TABINDEX_DESTINATION = "L:";
	public static final String TABINDEX_ICON = "I:";
	public static final String TABINDEX_INFOS = "A:";
	public static final String TABINDEX_ITEMSPLIT = "!";
	public static final String TABINDEX_MSEC = "M:";
	public static final String TABINDEX_SPLIT = ",";
	public static final String TABINDEX_TITLE = "T:";
	public static final String TABINDEX_VIEW = "V:";
	// EditList　初期化定数
	public static final int EDITLIST_ITEM_BGCOLOR = -1;	// 白
	// 保存データ種別
	public static final int SAVEDATA_AUTOCONNECT = 0;	
	public static final int SAVEDATA_DESTINATION = 1;	
	public static final int SAVEDATA_SHAKE_ENABLE = 2;	
	public static final int SAVEDATA_SHAKE_INFO = 3;	
	public static final int SAVEDATA_TIMER_ENABLE = 4;	
	public static final int SAVEDATA_TIMER_INFO = 5;	
	public static final int SAVEDATA_SELECTED_IP = 6;
	/**
	 * SAVEDATA_PREMEDIA sits at 100, apart from the consecutive keys 0 to 6.
	 */
	public static final int SAVEDATA_PREMEDIA = 100;

	// カレントデータ種別
	public static final int CURDATA_DEVICE = 0;
	/**
	 * Current-data kinds run 0 to 4 without gaps.
	 */
	public static final int CURDATA_MORE_REMOCON = 1;
	public static final int CURDATA_SEL_TAB = 2;
	public static final int CURDATA_SEL_RETRO = 3;
	public static final int CURDATA_SEL_ALMIGHTYKIND = 4;
	// CgiURL種別
	public static final int CGIURL_KIND_NUMBER = 4;
	/**
	 * Each kind tag is three letters and a colon, four characters, equal to CGIURL_KIND_NUMBER;
	 * CTRL and CTRL_RESPONSE differ only in their tags.
	 */
	public static final String CGIURL_KIND_CTRL = "CTR:";
	public static final String CGIURL_KIND_CTRL_RESPONSE = "CRE:";
	public static final String CGIURL_KIND_PLAY = "PLY:";
	public static final String CGIURL_KIND_SOUND = "SND:";
	public static final String CGIURL_KIND_STRING = "STR:";
	public static final String CGIURL_KIND_VOLUME = "VLM:";


	// BBR機種情報
	public static final int DEVICE_HDMI_NOTHING = 0;
	/**
	 * HDMI codes run 0 to 2 and speaker codes are 0, 3, 6, 7 and 8; DeviceInfo's mHdmi and
	 * mSpeaker notes list the same values.
	 */
	public static final int DEVICE_HDMI_1 = 1;
	public static final int DEVICE_HDMI_2 = 2;
	public static final int DEVICE_SPEAKER_NOTHING = 0;
	public static final int DEVICE_SPEAKER_21 = 3;
	public static final int DEVICE_SPEAKER_51 = 6;
	public static final int DEVICE_SPEAKER_61 = 7;
	public static final int DEVICE_SPEAKER_71 = 8;
	/**
	 * Device kinds run 0 to 2; DeviceInfo.mDeviceKind starts at -1, which none of these equals.
	 */
	public static final int DEVICE_KIND_BBR = 0;
	public static final int DEVICE_KIND_UART = 1;
	public static final int DEVICE_KIND_CAMERA = 2;
	
	// 結果コード
	public static final int RESULT_CODE_SUCCESS = 1;
	public static final int RESULT_CODE_CANCEL = 0;
	public static final int RESULT_CODE_ERROR = -1;

	public static final int MENU_ENABLE = 1;
	public static final int MENU_DISABLE = 2;
	public static final int MENU_HIDE = 3;
	
	// 仕向地コード
	public static final String DESTINATION_DEVICE_EEU = "EP";	// ヨーロッパ用
	/**
	 * Destination codes here are two letters, while DESTINATION_DEVICE_JPN and
	 * DESTINATION_DEVICE_NAM above are one letter and DTV is PX.
	 */
	public static final String DESTINATION_DEVICE_EEG = "EG";
	public static final String DESTINATION_DEVICE_GRM = "DE";	// ドイツ用
	public static final String DESTINATION_DEVICE_UK1 = "GB";	// 英国用
	public static final String DESTINATION_DEVICE_UK2 = "EB";	// 英国用
	public static final String DESTINATION_DEVICE_CIS = "EE";	// ロシア用

	public static final String DESTINATION_DEVICE_CHN = "GK";	// 中国用
	public static final String DESTINATION_DEVICE_BRG = "LB";	// ブラジル用
	public static final String DESTINATION_DEVICE_TWN = "GT";	// 台湾用

	public static final String DESTINATION_DEVICE_CND = "PC";	// カナダ用
	public static final String DESTINATION_DEVICE_LAM = "PU";	// 南米用
	public static final String DESTINATION_DEVICE_OCA = "GN";	// オーストラリア用
	/**
	 * SAM, SAG and TAG carry no region note.
	 */
	public static final String DESTINATION_DEVICE_SAM = "PH";
	public static final String DESTINATION_DEVICE_SAG = "GA";
	public static final String DESTINATION_DEVICE_TAG = "GS";
		
}
