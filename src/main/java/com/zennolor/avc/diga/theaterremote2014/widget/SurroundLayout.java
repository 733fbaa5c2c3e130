/*
 * Builds a pager of sound-setting pages for a remote device and plays a looping preview video for
 * the chosen setting. start fills a ViewFlipper with pages that getPageFromIndex picks from the
 * view mode and speaker type. Each page holds up to five toggle buttons, and each button's tag is
 * a SoundInfo with parallel arrays of title, device command, video and still image per option.
 * Touches arrive through GestureView callbacks: a tap clicks the button under the finger, a fling
 * changes page, and a vertical drag scrolls. A click cycles the option, sends its command and
 * plays the video in one shared MediaPlayer. Device state replies come back through endRequest and
 * NotifyThread to the main thread, where startPlayFromDevice checks the button that matches the
 * device's current setting.
 */
package com.zennolor.avc.diga.theaterremote2014.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;
import com.zennolor.avc.diga.theaterremote2014.util.DefineValues;
import com.zennolor.avc.diga.theaterremote2014.util.DeviceInfo;
import com.zennolor.avc.diga.theaterremote2014.util.INotifyThread;
import com.zennolor.avc.diga.theaterremote2014.util.ITransferDeviceState;
import com.zennolor.avc.diga.theaterremote2014.util.NotifyThread;
import com.zennolor.avc.diga.theaterremote2014.util.TransferDeviceState;
import com.zennolor.avc.diga.theaterremote2014.util.Utility;

import java.util.ArrayList;

/**
 * Acts as its own listener for gestures, touches, MediaPlayer events, device-state replies and
 * main-thread notifications, so each callback below runs against the shared fields of one
 * instance.
 */
public class SurroundLayout extends RootLayout 
					  		implements IGestureView, 
					  				   View.OnTouchListener, 
					  				   MediaPlayer.OnCompletionListener,
					  				   MediaPlayer.OnErrorListener,
					  				   MediaPlayer.OnPreparedListener, 
					  				   ITransferDeviceState,
					  				   INotifyThread{
	/**
	 * The same value serves two purposes: it is the "what" of the tap-delay message in
	 * onGestureStart, and the main-thread id that endRequest posts after a command reply.
	 */
	private static final int ID_UPDATESTATE = 0;				//!< 状態更新用ID
	private static final int ID_UPDATEPLAY = 1000;				//!< 再生開始更新用ID
	/**
	 * Posted 500 ms after each layout pass while mFirstSelect holds; processingOnMainThread turns
	 * it into changePage(-1).
	 */
	private static final int ID_STARTVIDEO = 10;				//!< 動画再生開始用ID
	/**
	 * The four arrays of each setting are parallel: position i in the title, command, movie and
	 * image arrays describes the same option, and SoundInfo.mSelectIdx indexes all four.
	 * setSelectContents bounds that index by the command array length, so every array in a group
	 * must be at least that long.
	 */
	private static final int[] sEqualizer = new int[] {
		R.string.surround_page2_title_eq_flat, 
		R.string.surround_page2_title_eq_heavy, 
		R.string.surround_page2_title_eq_clear, 
		R.string.surround_page2_title_eq_soft, 				//!< イコライザの選択肢のリソースID
	};
	/**
	 * Each entry is a string resource whose text WidgetUtility.transferSound sends when the option
	 * at the same position is chosen.
	 */
	private static final int[] sEqualizerCom = new int[] {
		R.string.COMMAND_SOUND_EQFLAT,
		R.string.COMMAND_SOUND_EQHEAVY,
		R.string.COMMAND_SOUND_EQCLEAR,
		R.string.COMMAND_SOUND_EQSOFT, 						//!< イコライザ設定コマンド用リソースID
	};
	/**
	 * Raw video resources opened through openRawResourceFd in createMediaPlayer.
	 */
	private static final int[] sEqualizerMovie = new int[] {
		R.raw.eq_flat,
		R.raw.eq_heavy,
		R.raw.eq_clear,
		R.raw.eq_soft, 										//!< イコライザの動画リソースID
	};
	/**
	 * Still images shown through mImage when no video plays or when playback fails.
	 */
	private static final int[] sEqualizerImage = new int[] {
		R.drawable.sound_eq_flat,
		R.drawable.sound_eq_heavy,
		R.drawable.sound_eq_clear,
		R.drawable.sound_eq_soft, 							//!< イコライザの静止画リソースID
	};
	private static final int[] sWoofer = new int[] {
		R.string.surround_page2_title_eq_woofer1,
		R.string.surround_page2_title_eq_woofer2,
		R.string.surround_page2_title_eq_woofer3,
		R.string.surround_page2_title_eq_woofer4, 			//!< サブウーファーの選択肢のリソースID
	};
	private static final int[] sWooferCom = new int[] {
		R.string.COMMAND_SOUND_WOOFER1,
		R.string.COMMAND_SOUND_WOOFER2,
		R.string.COMMAND_SOUND_WOOFER3,
		R.string.COMMAND_SOUND_WOOFER4, 					//!< サブウーファー設定コマンド用リソースID
	};
	private static final int[] sWooferMovie = new int[] {
		R.raw.sub_uh_level1,
		R.raw.sub_uh_level2,
		R.raw.sub_uh_level3,
		R.raw.sub_uh_level4, 								//!< サブウーファーの動画リソースID
	};
	private static final int[] sWooferImage = new int[] {
		R.drawable.sound_subuh1,
		R.drawable.sound_subuh2,
		R.drawable.sound_subuh3,
		R.drawable.sound_subuh4, 							//!< サブウーファーの静止画リソースID
	};
	/**
	 * Two-entry groups are chosen directly by the device value, for example getCurrentHBass
	 * returning 1 selects the second entry.
	 */
	private static final int[] sHBass = new int[] {
		R.string.surround_page2_title_eq_bassoff,
		R.string.surround_page2_title_eq_basson, 			//!< 高域バスの選択肢のリソースID
	};
	private static final int[] sHBassCom = new int[] {
		R.string.COMMAND_SOUND_HBASSOFF,
		R.string.COMMAND_SOUND_HBASSON, 					//!< 高域バス設定コマンド用リソースID
	};
	private static final int[] sHBassMovie = new int[] {
		R.raw.h_bass_off,
		R.raw.h_bass_on, 									//!< 高域バスの動画リソースID
	};
	private static final int[] sHBassImage = new int[] {
		R.drawable.sound_h_bass1,
		R.drawable.sound_h_bass2, 							//!< 高域バスの静止画リソースID
	};
	private static final int[] sWhisper = new int[] {
		R.string.surround_page2_title_eq_whisperoff,
		R.string.surround_page2_title_eq_whisperon, 		//!< ささやきの選択肢のリソースID
	};
	private static final int[] sWhisperCom = new int[] {
		R.string.COMMAND_SOUND_WHISPEROFF,
		R.string.COMMAND_SOUND_WHISPERON, 					//!< ささやき設定コマンド用リソースID
	};
	private static final int[] sWhisperMovie = new int[] {
		R.raw.living_051,
		R.raw.living_wsp, 									//!< ささやきの動画リソースID
	};
	private static final int[] sWhisperImage = new int[] {
		R.drawable.sound051,
		R.drawable.sound_whisper, 							//!< ささやきの静止画リソースID
	};
	private static final int[] sCFocus = new int[] {
		R.string.surround_page2_title_eq_centerfocusoff,
		R.string.surround_page2_title_eq_centerfocuson, 	//!< センターフォーカスの選択肢のリソースID
	};
	private static final int[] sCFocusCom = new int[] {
		R.string.COMMAND_SOUND_CFOCUSOFF,
		R.string.COMMAND_SOUND_CFOCUSON, 					//!< センターフォーカス設定コマンド用リソースID
	};
	private static final int[] sCFocusMovie = new int[] {
		R.raw.centersp_s,
		R.raw.centersp_l, 									//!< センターフォーカスの動画リソースID
	};
	private static final int[] sCFocusImage = new int[] {
		R.drawable.sound_center_sp_s,
		R.drawable.sound_center_sp_l, 						//!< センターフォーカスの静止画リソースID
	};
	/**
	 * Six options on page 4; startPlayFromDevice subtracts one from the device value before
	 * indexing, because device value 0 belongs to the separate off button. For example, a value of
	 * 3 selects the third entry here.
	 */
	private static final int[] sDTSound = new int[] {
		R.string.surround_page4_title_digitalsound1,
		R.string.surround_page4_title_digitalsound2,
		R.string.surround_page4_title_digitalsound3,
		R.string.surround_page4_title_digitalsound4,
		R.string.surround_page4_title_digitalsound5,
		R.string.surround_page4_title_digitalsound6, 		//!< デジタル真空管サウンドの選択肢のリソースID
	};
	private static final int[] sDTSoundCom = new int[] {
		R.string.COMMAND_SOUND_DTSOUND1,
		R.string.COMMAND_SOUND_DTSOUND2,
		R.string.COMMAND_SOUND_DTSOUND3,
		R.string.COMMAND_SOUND_DTSOUND4,
		R.string.COMMAND_SOUND_DTSOUND5,
		R.string.COMMAND_SOUND_DTSOUND6, 					//!< デジタル真空管サウンド設定コマンド用リソースID
	};
	private static final int[] sDTSoundMovie = new int[] {
		R.raw.digitaltubesound_1,
		R.raw.digitaltubesound_2,
		R.raw.digitaltubesound_3,
		R.raw.digitaltubesound_4,
		R.raw.digitaltubesound_5,
		R.raw.digitaltubesound_6, 							//!< デジタル真空管サウンドの動画リソースID
	};
	private static final int[] sDTSoundImage = new int[] {
		R.drawable.sound_sinkukan_1,
		R.drawable.sound_sinkukan_2,
		R.drawable.sound_sinkukan_3,
		R.drawable.sound_sinkukan_4,
		R.drawable.sound_sinkukan_5,
		R.drawable.sound_sinkukan_6, 						//!< デジタル真空管サウンドの静止画リソースID
	};
	/**
	 * Indexed by the value that getValueFromRemaster returns, not by the raw device value.
	 */
	private static final int[] sRemaster = new int[] {
		R.string.surround_page4_title_remaster1,
		R.string.surround_page4_title_remaster2,
		R.string.surround_page4_title_remaster3, 			//!< デジタルリマスターの選択肢のリソースID
	};
	private static final int[] sRemasterCom = new int[] {
		R.string.COMMAND_SOUND_REMASTER1,
		R.string.COMMAND_SOUND_REMASTER2,
		R.string.COMMAND_SOUND_REMASTER3, 					//!< デジタルリマスター設定コマンド用リソースID
	};
	private static final int[] sRemasterMovie = new int[] {
		R.raw.rock,
		R.raw.jazz,
		R.raw.classic, 										//!< デジタルリマスターの動画リソースID
	};
	private static final int[] sRemasterImage = new int[] {
		R.drawable.sound_rock,
		R.drawable.sound_jazz,
		R.drawable.sound_classic, 							//!< デジタルリマスターの静止画リソースID
	};
	/**
	 * Compared against mViewMode. Standard mode builds up to four pages and fetches device state
	 * on start; the upper and lower modes build up to two pages each.
	 */
	public static int VIEWMODE_STD = 0;						//!< 標準表示モード
	public static int VIEWMODE_UPPER = 1;						//!< 上下線の上部表示モード
	public static int VIEWMODE_LOWER = 2;						//!< 上下線の下部表示モード
	/**
	 * scrollPageChange maps SCROLL_LEFT to changePage(1), the next page, and SCROLL_RIGHT to
	 * changePage(2), the previous page.
	 */
	public static int SCROLL_LEFT = 1;						//!< スクロール左指定
	public static int SCROLL_RIGHT = 2;						//!< スクロール右指定
	private GestureView mGesture = null;						//!< ジェスチャ受信View
	/**
	 * Created anew in each onGestureStart. While it is non-null and its message is still queued,
	 * the current touch is an undecided tap; clearHandler sets it back to null.
	 */
	private Handler mHandler = null;							//!< フリック判定用ハンドラ
	/**
	 * While this is true in standard mode, every onLayout reschedules the delayed first page
	 * start. Any click, fling or page change clears it, and so does ID_STARTVIDEO when it runs.
	 */
	private boolean mFirstSelect = true;						//!< 初回の音声選択
	/**
	 * Holds a copy of the down event made with MotionEvent.obtain; clearHandler recycles the copy
	 * and the message together, so both must be set and cleared as a pair.
	 */
	private Message mMessage = null;							//!< フリック判定用メッセージ
	/**
	 * The visible button under the finger at gesture start. It is clicked by the 300 ms timer or
	 * on release, and it is set to null when a fling or a vertical drag takes over the gesture.
	 */
	private View mUnderView = null;							//!< フリック判定用View
	private ViewFlipper mFlipper = null;						//!< インナーView
	private ScrollView mVScroll = null;						//!< スクロースView
	private SurfaceView mVideo = null;						//!< 動画View
	private SurroundCallback mVideoCallback = null;			//!< 動画View用コールバック
	private MediaPlayer mMediaPlayer = null;					//!< 動画再生用
	private ImageView mImage = null;							//!< 静止画View
	private TextView mText = null;							//!< 項目View
	/**
	 * Becomes true once a vertical drag of 20 pixels or more cancels a pending tap; onGestureStart
	 * resets it for each new touch.
	 */
	private boolean mVScrollEnable = false;					//!< 垂直スクロール許可フラグ
	/**
	 * onClick and changeSelect store the id from transferSound here, and endRequest refreshes the
	 * selection only for the reply to this latest command.
	 */
	private long mLastRequest = 0;							//!< 最後に送信したサウンド設定のリクエストID
	/**
	 * Set by changePage. endRequest clears it on the next reply that is not for mLastRequest and
	 * posts ID_UPDATEPLAY.
	 */
	private long mPlayRequest = 0;							//!< ページ変更時の状態取得リクエストID
	private ISurroundLayout mDelegate = null;					//!< 動画再生の通知先
	private int mViewMode = VIEWMODE_STD;						//!< 表示モード
	/**
	 * Item ids that repositionViewGroup leaves at their original size when changePage scales a
	 * page; start adds NORESIZE_TXT to this list.
	 */
	private ArrayList<Integer> mNoResizeList = new ArrayList<Integer>();
														//!< 大きさ変更しない項目ID
	private float mRatio = 1.0f;								//!< 大きさの配率(初期値)
	/**
	 * Pages already scaled by mRatio. Without this list, repositionViewGroup would apply the ratio
	 * again every time a page came back into view.
	 */
	private ArrayList<View> mCompletedView = new ArrayList<View>();
														//!< 調整済みView
	private AssetFileDescriptor mFileDes = null;				//!< 再生中の動画のファイルディスクリプタ
	/**
	 * The Handler returned by NotifyThread.handlingOnMainThread for the delayed ID_STARTVIDEO,
	 * kept so stopStartHandler can remove the pending message.
	 */
	private Handler mStartHandler = null;						//!< 動画開始時間指定ハンドラ
	/**
	 * Time stamp of the last player reset or creation; waitForPlayStop spaces player operations at
	 * least 200 ms after it.
	 */
	private long mPlayStopTime = 0;							//!< 動画終了時間
	
	/**
	 * The constructors only pass through to the base class; child views are looked up and pages
	 * are built in start.
	 */
	public SurroundLayout(Context context) {
		super(context);
	}
	
	public SurroundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SurroundLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/************************************************************************
	*	機能	エリア開始と表示モードの指定
	*	詳細	なし
	*
	*	@param	parent					...	親ActiVity
	*	@param	viewMode				...	表示モード
	*
	*	@return	なし
	/***********************************************************************/
	public void start(RootActivity parent, int viewMode) {
		// Must be set before start(parent), which reads mViewMode to choose the pages and to
		// decide whether to fetch device state.
		mViewMode = viewMode;
		start(parent);
	}

	/************************************************************************
	*	機能	エリア開始
	*	詳細	なし
	*
	*	@param	parent					...	親ActiVity
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void start(RootActivity parent) {
		// Runs first, before anything below reads mParent or mManager.
		super.start(parent);
		
		if (mViewMode == VIEWMODE_STD) {
			// サウンドメニュに入ったら
			// デバイスから現在の設定値を取得する
			TransferDeviceState state = TransferDeviceState.instance();
			// Asks for the device's current sound settings asynchronously, with this layout as the
			// listener; this happens only in standard mode.
			state.transferAsync(mParent, null, true, this);
		}

		mFlipper = (ViewFlipper)findViewById(R.id.surround_switcher);

		// The list is passed to repositionViewGroup in changePage so that items with this id keep
		// their size when a page is shrunk.
		mNoResizeList.add(NORESIZE_TXT);
		View page;
		// Null pages are skipped, so the flipper can hold fewer children than positions tried. For
		// example, with DEVICE_SPEAKER_21 positions 0 to 3 map to pages 1, 2, 4 and -1, so three
		// pages are added. When Utility.isSeason14() is true, page 4 also returns null.
		if (mViewMode == VIEWMODE_STD) {
			page = getPageView(getPageFromIndex(0));
			if (page != null) {
				mFlipper.addView(page);
			}
			page = getPageView(getPageFromIndex(1));
			if (page != null) {
				mFlipper.addView(page);
			}
			page = getPageView(getPageFromIndex(2));
			if (page != null) {
				mFlipper.addView(page);
			}
			page = getPageView(getPageFromIndex(3));
			if (page != null) {
				mFlipper.addView(page);
			}
		} else if (mViewMode == VIEWMODE_UPPER) {
			page = getPageView(getPageFromIndex(0));
			if (page != null) {
				mFlipper.addView(page);
			}
			page = getPageView(getPageFromIndex(1));
			if (page != null) {
				mFlipper.addView(page);
			}
		} else if (mViewMode == VIEWMODE_LOWER) {
			page = getPageView(getPageFromIndex(0));
			if (page != null) {
				mFlipper.addView(page);
			}
			page = getPageView(getPageFromIndex(1));
			if (page != null) {
				mFlipper.addView(page);
			}
		}
		mGesture = (GestureView)findViewById(R.id.surround_gesture);
		// Routes the gesture callbacks to this layout; the touch listener set next returns false,
		// and setOnTouchListenerForFling can replace it.
		mGesture.setDelegate(this);
		mGesture.setOnTouchListener(this);
		// These lookups can later be replaced by views handed to setVideoView.
		mVScroll = (ScrollView)findViewById(R.id.surround_vscroll);
		mVideo = (SurfaceView)findViewById(R.id.surround_video);
		mImage = (ImageView)findViewById(R.id.surround_videoimage);
		mText = (TextView)findViewById(R.id.surround_desc_top);
		
		// Called after mVideo has been looked up, so the surface callback attaches to this
		// layout's own SurfaceView when one exists.
		initVideo();

		// Starts without a pending tap, so isHasHandler reports false until the first
		// onGestureStart.
		mHandler = null;
	}

	/************************************************************************
	*	機能	動画に必要な要素を設定する
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	なし
	/***********************************************************************/
	public void initVideo() {
		// The null check on the callback means a callback is attached at most once. If mVideo is
		// still null, nothing is attached until setVideoView supplies a view.
		if (mVideoCallback == null && mVideo != null) {
			mVideoCallback = new SurroundCallback();
			mVideo.getHolder().addCallback(mVideoCallback);
			mVideo.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mVideo.setFocusable(true);
			mVideo.setFocusableInTouchMode(true);
			mVideo.requestFocus();
		}
	}

	/************************************************************************
	*	機能	動画再生に必要な要素を設定
	*	詳細	なし
	*
	*	@param	video					...	動画View
	*	@param	image					...	静止画View
	*	@param	text					...	項目View
	*	@param	delegate				...	親レイアウト
	*
	*	@return	なし
	/***********************************************************************/
	public void setVideoView(SurfaceView video, ImageView image, TextView text, ISurroundLayout delegate) {
		// Lets another layout provide the video, still image and title views and receive onPrePlay
		// and onPlay. initVideo attaches a surface callback only if none has been attached yet.
		mVideo = video;
		mImage = image;
		mText = text;
		mDelegate = delegate;
		initVideo();
	}

	/************************************************************************
	*	機能	現在動画再生中かを返す
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	動画再生中か
	/***********************************************************************/
	public boolean isPlaying() {
		// Returns false before the first player is created and after end has released it.
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	/************************************************************************
	*	機能	縮小率を設定し、現在のViewを調整済みとする
	*	詳細	なし
	*
	*	@param	ratio					...	縮小率
	*
	*	@return	なし
	/***********************************************************************/
	public void setViewRatio(float ratio) {
		// Ratios above 1.0 are ignored completely. The current page is recorded as already scaled,
		// so changePage will not shrink it again; pages shown later are shrunk by the stored
		// ratio, for example 0.8.
		if (ratio <= 1.0f) {
			mRatio = ratio;
			View view = mFlipper.getCurrentView();
			if (mCompletedView.contains(view) != true) {
				mCompletedView.add(view);
			}
		}
	}
	
	/************************************************************************
	*	機能	エリアを終了する
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void end() {
		// Order matters here: the pending delayed start is cancelled first so it cannot restart
		// playback, stopPlay then resets the player, and release frees it. Setting the player to
		// null makes isPlaying return false and lets createMediaPlayer build a new player.
		super.end();
		stopStartHandler();
		stopPlay();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/************************************************************************
	*	機能	現在の項目名を設定する
	*	詳細	なし
	*
	*	@param	imageShow				...	画像表示
	*
	*	@return	なし
	/***********************************************************************/
	public void refreshCurrentText(boolean imageShow) {
		// Copies the title of the displayed page into mText, then checks the button that matches
		// the cached device state without playing. imageShow decides whether the still image
		// becomes visible.
		if (mIsEnd != true) {
			View view = mFlipper == null ? null : mFlipper.getCurrentView();
			if (view != null) {
				TextView tv = (TextView)view.findViewById(R.id.surround_desc);
				String title = tv.getText().toString();
				if (mText != null) {
					mText.setText(title);
				}
			}
			startPlayFromDevice(-1, false, imageShow);
		}
	}

	/************************************************************************
	*	機能	現在のプレイヤーに表示されている動画を再生する
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	なし
	/***********************************************************************/
	public void playCurrentMovie() {
		// -1 selects the page currently displayed, and play=true restarts the video only when
		// startPlayFromDevice finds that it needs to.
		startPlayFromDevice(-1, true, false);
	}
	
	/************************************************************************
	*	機能	表示位置からページ番号を取得する
	*	詳細	なし
	*
	*	@param	index					...	表示位置
	*
	*	@return	ページ番号(-1:該当なし)
	/***********************************************************************/
	private int getPageFromIndex(int index) {
		// Maps a flipper position to a page number from 1 to 4, or -1 for none; this relies on a
		// DeviceInfo being present in mManager. In standard mode with DEVICE_SPEAKER_21, positions
		// 0, 1, 2 and 3 give pages 1, 2, 4 and -1, and other speakers give position+1. In upper
		// and lower mode, positions other than 0 and 1 stay -1.
		int ret = -1;
		DeviceInfo di = (DeviceInfo)mManager.getCurrentObject(DefineValues.CURDATA_DEVICE);
		if (mViewMode == VIEWMODE_STD) {
			if (di.mSpeaker == DefineValues.DEVICE_SPEAKER_21) {
				if (index == 2) {
					ret = 4;
				} else if (index == 3) {
					ret = -1;
				} else {
					ret = index+1;
				}
			} else {
				ret = index+1;
			}
		} else if (mViewMode == VIEWMODE_UPPER) {
			if (index == 0) {
				ret = 1;
			} else if (index == 1) {
				if (di.mSpeaker == DefineValues.DEVICE_SPEAKER_21) {
					ret = -1;
				} else {
					ret = 3;
				}
			}
		} else if (mViewMode == VIEWMODE_LOWER) {
			if (index == 0) {
				// Lower mode lists page 4 before page 2, unless Utility.isSeason14() is true, in
				// which case only page 2 exists.
				ret = Utility.isSeason14() == true ? 2 : 4;
			} else if (index == 1) {
				if (Utility.isSeason14() != true) {
					ret = 2;
				}
			}
		}
		return ret;
	}
	
	/************************************************************************
	*	機能	ページに表示する内容を設定する
	*	詳細	なし
	*
	*	@param	page					...	ページ
	*
	*	@return	設定したView
	/***********************************************************************/
	private View getPageView(int page) {
		// Inflates a fresh page and gives each of its five buttons a SoundInfo. Buttons with a
		// null title array keep a fixed label. The page's own tag holds the indicator text that
		// changePage copies into surround_page.
		View view = null;
		if (mViewMode == VIEWMODE_STD) {
			view = View.inflate(getContext(), R.layout.surround_subview, null);
		} else {
			view = View.inflate(getContext(), R.layout.surround_tab_subview, null);
		}
		DeviceInfo di = (DeviceInfo)mManager.getCurrentObject(DefineValues.CURDATA_DEVICE);
		// A failed inflate leaves the result null, and the caller then skips the page.
		if (view == null) {
			view = null;
		} else if (page == 1) {
			// Page 1 offers off plus up to three surround modes; the indicator text depends on the
			// speaker type and on Utility.isSeason14().
			if (di.mSpeaker == DefineValues.DEVICE_SPEAKER_21 || Utility.isSeason14() == true) {
				view.setTag(getContext().getResources().getString(R.string.surround_page1_title_ind3));
			} else {
				view.setTag(getContext().getResources().getString(R.string.surround_page1_title_ind4));
			}
			((TextView)view.findViewById(R.id.surround_desc)).setText(R.string.surround_page1_title);
			ImageButtonWithAction button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
			button.setTextOn(getContext().getString(R.string.surround_page1_title_off));
			button.setTextOff(getContext().getString(R.string.surround_page1_title_off));
			// A single-option button: its command array has one entry, so setSelectContents always
			// settles on index 0.
			button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_SURROUND_BD_OFF}, new int[] {R.raw.living_051}, new int[] {R.drawable.sound051}, 0));
			button.setChecked(false);
			button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
			// Three variants for button 2. With DEVICE_SPEAKER_21 and Utility.isSeason14() false,
			// it offers the 2.1ch cinema mode. With Utility.isSeason14() true on a model that is
			// not high, it offers 2ch. In every other case it offers new cinema.
			if (di.mSpeaker == DefineValues.DEVICE_SPEAKER_21 && Utility.isSeason14() != true) {
				button.setTextOn(getContext().getString(R.string.surround_page1_title_21chnewcinema));
				button.setTextOff(getContext().getString(R.string.surround_page1_title_21chnewcinema));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_21CH}, new int[] {R.raw.living_mch}, new int[] {R.drawable.sound_multi_ch_out}, 0));
				button.setChecked(false);
			} else if (Utility.isSeason14() == true && Utility.isHighModel(null, null) != true) {
				button.setTextOn(getContext().getString(R.string.surround_page1_title_2ch));
				button.setTextOff(getContext().getString(R.string.surround_page1_title_2ch));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_2CH}, new int[] {R.raw.living_2ch}, new int[] {R.drawable.sound021}, 0));
				button.setChecked(false);
			} else {
				button.setTextOn(getContext().getString(R.string.surround_page1_title_newcinema));
				button.setTextOff(getContext().getString(R.string.surround_page1_title_newcinema));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_NEWCINEMA}, new int[] {R.raw.living_302}, new int[] {R.drawable.sound_3dcinema}, 0));
				button.setChecked(false);
			}
			// Speaker DEVICE_SPEAKER_21 without Utility.isSeason14() puts 2ch on button 3; with
			// Utility.isSeason14() true, button 3 is hidden. Either way button 4 is hidden. Other
			// speakers get 7.1ch on button 3 and 2ch on button 4.
			if (di.mSpeaker == DefineValues.DEVICE_SPEAKER_21 || Utility.isSeason14() == true) {
				if (Utility.isSeason14() != true) {
					button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
					button.setTextOn(getContext().getString(R.string.surround_page1_title_2ch));
					button.setTextOff(getContext().getString(R.string.surround_page1_title_2ch));
					button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_2CH}, new int[] {R.raw.living_2ch}, new int[] {R.drawable.sound021}, 0));
					button.setChecked(false);
				} else {
					view.findViewById(R.id.surround_sound3_btn).setVisibility(View.GONE);
				}
				view.findViewById(R.id.surround_sound4_btn).setVisibility(View.GONE);
			} else {
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
				button.setTextOn(getContext().getString(R.string.surround_page1_title_71ch));
				button.setTextOff(getContext().getString(R.string.surround_page1_title_71ch));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_71CH}, new int[] {R.raw.living_071}, new int[] {R.drawable.sound071}, 0));
				button.setChecked(false);
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
				button.setTextOn(getContext().getString(R.string.surround_page1_title_2ch));
				button.setTextOff(getContext().getString(R.string.surround_page1_title_2ch));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_2CH}, new int[] {R.raw.living_2ch}, new int[] {R.drawable.sound021}, 0));
				button.setChecked(false);
			}
			// Page 1 never shows a fifth button, but it is still unchecked so that changeSelect
			// can loop over all five ids.
			button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound5_btn);
			button.setVisibility(View.GONE);
			button.setChecked(false);
		} else if (page == 2) {
			// Page 2 holds multi-option buttons whose label follows the selected option, starting
			// at index 0.
			if (di.mSpeaker == DefineValues.DEVICE_SPEAKER_21 || Utility.isSeason14() == true) {
				view.setTag(getContext().getResources().getString(R.string.surround_page2_title_ind3));
			} else {
				view.setTag(getContext().getResources().getString(R.string.surround_page2_title_ind4));
			}
			((TextView)view.findViewById(R.id.surround_desc)).setText(R.string.surround_page2_title);
			ImageButtonWithAction button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
			button.setTextOn(getContext().getString(sEqualizer[0]));
			button.setTextOff(getContext().getString(sEqualizer[0]));
			button.setTag(new SoundInfo(this, sEqualizer, sEqualizerCom, sEqualizerMovie, sEqualizerImage, 0));
			button.setChecked(false);
			button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
			button.setTextOn(getContext().getString(sWoofer[0]));
			button.setTextOff(getContext().getString(sWoofer[0]));
			button.setTag(new SoundInfo(this, sWoofer, sWooferCom, sWooferMovie, sWooferImage, 0));
			button.setChecked(false);
			button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
			button.setTextOn(getContext().getString(sWhisper[0]));
			button.setTextOff(getContext().getString(sWhisper[0]));
			button.setTag(new SoundInfo(this, sWhisper, sWhisperCom, sWhisperMovie, sWhisperImage, 0));
			button.setChecked(false);
			// Button 4 is hidden only when Utility.isSeason14() is true on a model that is not
			// high; otherwise it cycles between two options.
			if (Utility.isSeason14() == true && Utility.isHighModel(null, null) != true) {
				view.findViewById(R.id.surround_sound4_btn).setVisibility(View.GONE);
			} else {
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
				button.setTextOn(getContext().getString(sHBass[0]));
				button.setTextOff(getContext().getString(sHBass[0]));
				button.setTag(new SoundInfo(this, sHBass, sHBassCom, sHBassMovie, sHBassImage, 0));
				button.setChecked(false);
			}
			// The fifth option group exists only when Utility.isSeason14() is false.
			if (Utility.isSeason14() != true) {
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound5_btn);
				button.setTextOn(getContext().getString(sCFocus[0]));
				button.setTextOff(getContext().getString(sCFocus[0]));
				button.setTag(new SoundInfo(this, sCFocus, sCFocusCom, sCFocusMovie, sCFocusImage, 0));
				button.setChecked(false);
			} else {
				view.findViewById(R.id.surround_sound5_btn).setVisibility(View.GONE);
			}
		} else if (page == 3) {
			// Page 3 lists off and multi-channel, then three more modes, or two more with button 5
			// hidden when Utility.isSeason14() is true.
			if (Utility.isSeason14() == true) {
				view.setTag(getContext().getResources().getString(R.string.surround_page3_title_ind3));
			} else {
				view.setTag(getContext().getResources().getString(R.string.surround_page3_title_ind4));
			}
			((TextView)view.findViewById(R.id.surround_desc)).setText(R.string.surround_page3_title);
			ImageButtonWithAction button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
			button.setTextOn(getContext().getString(R.string.surround_page3_title_off));
			button.setTextOff(getContext().getString(R.string.surround_page3_title_off));
			button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_SURROUND_CD_OFF}, new int[] {R.raw.living_2ch}, new int[] {R.drawable.sound021}, 0));
			button.setChecked(false);
			button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
			button.setTextOn(getContext().getString(R.string.surround_page3_title_multich));
			button.setTextOff(getContext().getString(R.string.surround_page3_title_multich));
			button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_MULTI}, new int[] {R.raw.living_mch}, new int[] {R.drawable.sound_multi_ch_out}, 0));
			button.setChecked(false);
			if (Utility.isSeason14() != true) {
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
				button.setTextOn(getContext().getString(R.string.surround_page3_title_supersurround));
				button.setTextOff(getContext().getString(R.string.surround_page3_title_supersurround));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_SUPERSURROUND}, new int[] {R.raw.living_ssd}, new int[] {R.drawable.sound_super_surround}, 0));
				button.setChecked(false);
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
				button.setTextOn(getContext().getString(R.string.surround_page3_title_dolbyprmovie));
				button.setTextOff(getContext().getString(R.string.surround_page3_title_dolbyprmovie));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_DOLBY_LOGIC_MOVIE}, new int[] {R.raw.dolby_text_movieplus}, new int[] {R.drawable.sound_dolby_movie}, 0));
				button.setChecked(false);
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound5_btn);
				button.setTextOn(getContext().getString(R.string.surround_page3_title_dolbyprmusic));
				button.setTextOff(getContext().getString(R.string.surround_page3_title_dolbyprmusic));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_DOLBY_LOGIC_MUSIC}, new int[] {R.raw.dolby_text_musicplus}, new int[] {R.drawable.sound_dolby_music}, 0));
				button.setChecked(false);
			} else {
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
				button.setTextOn(getContext().getString(R.string.surround_page3_title_dolbyprmovie));
				button.setTextOff(getContext().getString(R.string.surround_page3_title_dolbyprmovie));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_DOLBY_LOGIC_MOVIE}, new int[] {R.raw.dolby_text_movieplus}, new int[] {R.drawable.sound_dolby_movie}, 0));
				button.setChecked(false);
				button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
				button.setTextOn(getContext().getString(R.string.surround_page3_title_dolbyprmusic));
				button.setTextOff(getContext().getString(R.string.surround_page3_title_dolbyprmusic));
				button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_DOLBY_LOGIC_MUSIC}, new int[] {R.raw.dolby_text_musicplus}, new int[] {R.drawable.sound_dolby_music}, 0));
				button.setChecked(false);
				view.findViewById(R.id.surround_sound5_btn).setVisibility(View.GONE);
			}
		} else if (page == 4 && Utility.isSeason14() != true) {
			if (di.mSpeaker == DefineValues.DEVICE_SPEAKER_21) {
				view.setTag(getContext().getResources().getString(R.string.surround_page4_title_ind3));
			} else {
				view.setTag(getContext().getResources().getString(R.string.surround_page4_title_ind4));
			}
			((TextView)view.findViewById(R.id.surround_desc)).setText(R.string.surround_page4_title);
			ImageButtonWithAction button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
			button.setTextOn(getContext().getString(R.string.surround_page4_title_off));
			button.setTextOff(getContext().getString(R.string.surround_page4_title_off));
			// The off button has no video or image, so choosing it makes changeSelect stop
			// playback and clear the still image.
			button.setTag(new SoundInfo(this, null, new int[] {R.string.COMMAND_SOUND_CD_OFF}, null, null, 0));
			button.setChecked(false);
			button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
			button.setTextOn(getContext().getString(sDTSound[0]));
			button.setTextOff(getContext().getString(sDTSound[0]));
			button.setTag(new SoundInfo(this, sDTSound, sDTSoundCom, sDTSoundMovie, sDTSoundImage, 0));
			button.setChecked(false);
			button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
			button.setTextOn(getContext().getString(sRemaster[0]));
			button.setTextOff(getContext().getString(sRemaster[0]));
			button.setTag(new SoundInfo(this, sRemaster, sRemasterCom, sRemasterMovie, sRemasterImage, 0));
			button.setChecked(false);
			view.findViewById(R.id.surround_sound4_btn).setVisibility(View.GONE);
			view.findViewById(R.id.surround_sound5_btn).setVisibility(View.GONE);
		} else {
			// Any other page number, including -1, yields null, and start skips it.
			view = null;
		}
		return view;
	}

	/************************************************************************
	*	機能	デバイス側の項目を選択して再生する
	*	詳細	なし
	*
	*	@param	index					...	選択ページ
	*	@param	play					...	動画再生
	*	@param	imageShow				...	静止画表示
	*
	*	@return	なし
	/***********************************************************************/
	protected void startPlayFromDevice(int index, boolean play, boolean imageShow) {
		// index is a flipper position, with -1 meaning the displayed one, and is turned into a
		// page number before the device state is read. The first button is the default whenever a
		// state value matches no case.
		if (mIsEnd != true) {
			if (index < 0) {
				index = mFlipper.getDisplayedChild();
			}
			View view = mFlipper.getChildAt(index);
			if (view != null) {
				index = getPageFromIndex(index);
				boolean change = false;
				TransferDeviceState state = TransferDeviceState.instance();
				ImageButtonWithAction button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
				// Page 1 maps device value 0 to button 1, 1 or 4 to button 2, and 2 to button 3.
				// Value 3 goes to button 2 when Utility.isSeason14() is true on a model that is
				// not high, and otherwise to button 4, or to button 3 if button 4 is hidden. For
				// example, with DEVICE_SPEAKER_21, value 3 lands on button 3, the 2ch option.
				if (index == 1) {
					int selected = state.getSurroundBD();
					if (selected == 0) {
						button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
					} else if (selected == 4 || selected == 1) {
						button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
					} else if (selected == 2) {
						button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
					} else if (selected == 3) {
						if (Utility.isSeason14() == true && Utility.isHighModel(null, null) != true) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
							if (button == null || button.getVisibility() != View.VISIBLE) {
								button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
							}
						} else {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
							if (button == null || button.getVisibility() != View.VISIBLE) {
								button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
							}
						}
					}
				} else if (index == 2) {
					// mVideo's tag is the button whose video is playing. Each of the five buttons
					// below records its title before setSelectContents and compares it after the
					// update. A change on the playing button sets change, so the video restarts
					// even though the player is running; for example, a level-one label turning to
					// level two.
					button = (ImageButtonWithAction)mVideo.getTag();
					boolean selectedButton = false;
					ImageButtonWithAction eqButton = null;
					String title = null;
					int selected = state.getCurrentEq();
					ImageButtonWithAction temp = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
					eqButton = temp;
					title = temp.getTextOn().toString();
					setSelectContents(temp, selected);
					if (button == temp && temp.getTextOn().toString().equals(title) != true) {
						change = true;
						selectedButton = true;
					} else if (button == temp && temp.getTextOn().toString().equals(title) == true) {
						selectedButton = true;
					}
					temp = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
					selected = state.getCurrentSubwoofer();
					title = temp.getTextOn().toString();
					setSelectContents(temp, selected);
					if (button == temp && temp.getTextOn().toString().equals(title) != true) {
						change = true;
						selectedButton = true;
					} else if (button == temp && temp.getTextOn().toString().equals(title) == true) {
						selectedButton = true;
					}
					temp = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
					selected = state.getCurrentWhisper();
					title = temp.getTextOn().toString();
					setSelectContents(temp, selected);
					if (button == temp && temp.getTextOn().toString().equals(title) != true) {
						change = true;
						selectedButton = true;
					} else if (button == temp && temp.getTextOn().toString().equals(title) == true) {
						selectedButton = true;
					}
					temp = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
					selected = state.getCurrentHBass();
					title = temp.getTextOn().toString();
					setSelectContents(temp, selected);
					if (button == temp && temp.getTextOn().toString().equals(title) != true) {
						change = true;
						selectedButton = true;
					} else if (button == temp && temp.getTextOn().toString().equals(title) == true) {
						selectedButton = true;
					}
					temp = (ImageButtonWithAction)view.findViewById(R.id.surround_sound5_btn);
					selected = state.getCenterFocus();
					title = temp.getTextOn().toString();
					setSelectContents(temp, selected);
					if (button == temp && temp.getTextOn().toString().equals(title) != true) {
						change = true;
						selectedButton = true;
					} else if (button == temp && temp.getTextOn().toString().equals(title) == true) {
						selectedButton = true;
					}
					// If the playing button is not on this page, or nothing was playing, the first
					// button becomes the one to check.
					if (selectedButton != true || button == null) {
						button = eqButton;
					}
				} else if (index == 3) {
					// When Utility.isSeason14() is false, device values 0 to 4 map to buttons 1 to
					// 5. When it is true, the values map 0→1, 1→2, 3→3 and 4→4, and value 2 leaves
					// the default first button.
					int selected = state.getSurroundTv();
					if (Utility.isSeason14() != true) {
						if (selected == 0) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
						} else if (selected == 1) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
						} else if (selected == 2) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
						} else if (selected == 3) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
						} else if (selected == 4) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound5_btn);
						}
					} else {
						if (selected == 0) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
						} else if (selected == 1) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
						} else if (selected == 3) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
						} else if (selected == 4) {
							button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound4_btn);
						}
					}
				} else if (index == 4) {
					// Value 0 checks the off button. Otherwise a value that is not remaster picks
					// button 2 with the value minus one, and a remaster value picks button 3 with
					// getValueFromRemaster. For example, 3 becomes index 2 on button 2.
					int selected = state.getCurrentSoundTv();
					if (selected == 0) {
						button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound1_btn);
					} else if (state.createSoundTv(selected).isRemaster() != true) {
						button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound2_btn);
						selected--;
					} else if (state.createSoundTv(selected).isRemaster() == true) {
						button = (ImageButtonWithAction)view.findViewById(R.id.surround_sound3_btn);
						selected = state.createSoundTv(selected).getValueFromRemaster();
					}
					setSelectContents(button, selected);
				}
				// Without play, this only updates the check marks and image, and sends no command.
				// With play, the video restarts only if no player exists, the player is stopped, a
				// different non-null button is targeted, or an option on page 2 changed; otherwise
				// the loop already showing keeps running.
				if (play != true) {
					changeSelect(button, false, false, false, imageShow);
				} else if (mMediaPlayer == null ||
						   (mMediaPlayer.isPlaying() != true ||
						    (button == null || mVideo.getTag() == button) != true ||
						    change == true)) {
					changeSelect(button, false, true, false, imageShow);
				}
			}
		}
	}
	
	/************************************************************************
	*	機能	項目のテキストを設定する
	*	詳細	なし
	*
	*	@param	button					...	項目ボタン
	*	@param	index					...	選択インデックス
	*
	*	@return	なし
	/***********************************************************************/
	private void setSelectContents(ImageButtonWithAction button, int index) {
		// Stores index in the shared SoundInfo and resets it to 0 when it is outside the command
		// array. Stepping past the last option therefore wraps: with four options, index 3+1=4
		// becomes 0. Only buttons with a title array get their label replaced.
		if (button != null) {
			SoundInfo info = (SoundInfo)button.getTag();
			if (info != null) {
				int size = info.mCommand.length;
				info.mSelectIdx = index;
				if (info.mSelectIdx >= size || info.mSelectIdx < 0) {
					info.mSelectIdx = 0;
				}
				if (info.mTitle != null) {
					button.setTextOff(getContext().getResources().getString(info.mTitle[info.mSelectIdx]));
					button.setTextOn(getContext().getResources().getString(info.mTitle[info.mSelectIdx]));
				}
			}
		}
	}
	
	/************************************************************************
	*	機能	ボタンのクリックに対する処理
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*
	*	@return	処理結果(true:処理済み false:未定義)
	/***********************************************************************/
	@Override
	public boolean onClick(ImageButtonWithAction sender) {
		// SoundInfo tags are handled only when their mParent is this layout. Exact class checks
		// separate them from the "left" and "right" String tags, which count only on buttons that
		// are direct children of this layout; "left" goes to the previous page and "right" to the
		// next. Every handled click clears mFirstSelect so the delayed first start no longer
		// fires.
		boolean ret = true;
		Object tag = sender.getTag();
		if (tag != null && tag.getClass() == SoundInfo.class && ((SoundInfo)tag).mParent == this) {
			mFirstSelect = false;
			changeSelect(sender, true, true, true, true);
		} else if (tag != null && tag.getClass() == String.class && tag.equals("left") == true && sender.getParent() == this) {
			mFirstSelect = false;
			changePage(2);
		} else if (tag != null && tag.getClass() == String.class && tag.equals("right") == true && sender.getParent() == this) {
			mFirstSelect = false;
			changePage(1);
		} else {
			ret = super.onClick(sender);
		}
		return ret;
	}

	/************************************************************************
	*	機能	項目のクリックに対する処理
	*	詳細	なし
	*
	*	@param	button					...	項目チェックボタン
	*	@param	next					...	次の項目に進むか
	*	@param	play					...	動画再生
	*	@param	command					...	コマンド送信
	*	@param	imageShow				...	静止画表示
	*
	*	@return	なし
	/***********************************************************************/
	protected void changeSelect(ImageButtonWithAction button, boolean next, boolean play, boolean command, boolean imageShow) {
		// Walks buttons 1 to 5, found by resource name with getIdentifier, giving the target the
		// focus background and a check mark and resetting the others. With next set, a tap on an
		// unchecked button keeps its current option, and only a tap on the already-checked button
		// advances it. With command set, the chosen command is sent and its request id is kept for
		// endRequest.
		if (mIsEnd != true) {
			View view = mFlipper.getCurrentView();
			if (view != null) {
				for (int i=1; i<=5; i++) {
					int resId = getContext().getResources().getIdentifier(String.format("surround_sound%d_btn", i), "id", getContext().getPackageName());
					if (resId > 0) {
						ImageButtonWithAction tempView = (ImageButtonWithAction)view.findViewById(resId);
						SoundInfo info = (SoundInfo)tempView.getTag();
						if (tempView == button) {
							tempView.setBackgroundResource(R.drawable.almighty_bc01_05_eq_button_fcs);
							if (next == true && tempView.isChecked() != true) {
								setSelectContents(tempView, info.mSelectIdx+1);
							}
							tempView.setChecked(true);
							if (command == true) {
								mLastRequest = WidgetUtility.transferSound(mParent, info.mCommand[info.mSelectIdx], true, this);
							}
							// The still image for the option is loaded but hidden; it is shown
							// again if playback fails, when imageShow applies without play, or by
							// stopPlay.
							if (mImage != null) {
								if (info != null && info.mImage != null) {
									mImage.setImageResource(info.mImage[info.mSelectIdx]);
								} else {
									mImage.setImageBitmap(null);
								}
								mImage.setVisibility(View.INVISIBLE);
							}
							if (play == true) {
								if (info != null && info.mMovie != null) {
									if (mVideo != null) {
										try {
											// The tag is set before playback so that
											// startPlayFromDevice can later tell which button's
											// video is running. A player that fails to start is
											// turned into an exception so the catch below restores
											// the still image.
											mVideo.setTag(tempView);
											resetMediaPlayer(true);
											if (mDelegate != null) {
												mDelegate.onPrePlay(this);
											}
											if (!createMediaPlayer(info.mMovie[info.mSelectIdx])) {
												throw new IllegalStateException("the movie did not start");
											}
										} catch (Exception e) {
											e.printStackTrace();
											stopPlay();
											if (mVideo != null) {
												mVideo.setVisibility(View.GONE);
											}
											if (mImage != null) {
												mImage.setVisibility(View.VISIBLE);
											}
										}
									}
								} else {
									// An option without video, such as the page 4 off button,
									// stops any running clip.
									stopPlay();
								}
							} else if (imageShow == true) {
								mImage.setVisibility(View.VISIBLE);
							}
						} else {
							tempView.setBackgroundResource(R.drawable.almighty_bc01_05_eq_button_nml);
							tempView.setChecked(false);
						}
					}
				}
			}
		}
	}
	
	/************************************************************************
	*	機能	MediaPlayerをリセットする
	*	詳細	なし
	*
	*	@param	wait					...	待機指定(未使用)
	*
	*	@return	なし
	/***********************************************************************/
	private void resetMediaPlayer(boolean wait) {
		// The wait flag is not read. The 200 ms spacing from waitForPlayStop comes before every
		// stop and reset. The display is detached before reset so the player lets go of the
		// surface. Reset returns the player to idle so that createMediaPlayer can set a new data
		// source. The descriptor is then closed and the drawing-cache bitmap recycled. Every
		// exception is caught, so callers always continue.
		try {
			if (mMediaPlayer != null) {
				waitForPlayStop();
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.setDisplay(null);
				mMediaPlayer.reset();
				if (mFileDes != null) {
					try {
						mFileDes.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mFileDes = null;
					}
				}
				if (mVideo != null) {
					Bitmap bmp = mVideo.getDrawingCache();
					mVideo.destroyDrawingCache();
					if (bmp != null) {
						bmp.recycle();
					}
				}
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/************************************************************************
	*	機能	MediaPlayerを生成して再生する
	*	詳細	なし
	*
	*	@param	resId					...	リソースID
	*
	*	@return	再生を開始できたか
	/***********************************************************************/
	private boolean createMediaPlayer(int resId) {
		// Reuses the existing player, which resetMediaPlayer has left idle, and creates one only
		// when none exists. prepare() blocks until the clip is ready, and looping keeps it
		// repeating until stopPlay. Returns false on any exception, which changeSelect turns into
		// the fallback to the still image.
		boolean ret = false;
		try {
			waitForPlayStop();
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			if (mFileDes != null) {
				mFileDes.close();
				mFileDes = null;
			}
			mVideo.setVisibility(View.VISIBLE);
			// The previous descriptor was closed just above; this one stays open until the next
			// reset.
			mFileDes = getResources().openRawResourceFd(resId);
			mMediaPlayer.setDataSource(mFileDes.getFileDescriptor(), mFileDes.getStartOffset(), mFileDes.getLength());
			mMediaPlayer.setDisplay(mVideo.getHolder());
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/************************************************************************
	*	機能	前の動画が終了するのを待つ
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	なし
	/***********************************************************************/
	private void waitForPlayStop() {
		// Sleeps in 100 ms steps until 200 ms have passed since mPlayStopTime, then stamps the
		// current time. Called 50 ms after the last stamp, it sleeps at 50 and 150 ms and
		// continues at 250 ms. This runs on the calling thread, and an interruption ends the wait
		// early.
		try {
			while(true) {
				if ((System.currentTimeMillis() - mPlayStopTime) < 200) {
					Thread.sleep(100);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayStopTime = System.currentTimeMillis();
	}

	/************************************************************************
	*	機能	フリックの最初を検知
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*	@param	event					...	タッチイベント
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void onGestureStart(GestureView sender, MotionEvent event) {
		// Finds the button under the raw screen coordinates and drops any earlier pending tap. The
		// event is copied because the caller's MotionEvent is not kept. A click on that button is
		// then armed to fire after 300 ms unless a fling or a vertical drag clears the handler
		// first.
		mUnderView = getUnderView((int)event.getRawX(), (int)event.getRawY());
		clearHandler();
		mVScrollEnable = false;
		mMessage = Message.obtain();
		mMessage.obj = MotionEvent.obtain(event);
		mMessage.what = ID_UPDATESTATE;
		mHandler = new Handler(mParent.getMainLooper()) {
			public void handleMessage(Message msg) {
				// mMessage is still set only if clearHandler has not run since this gesture began.
				if (mMessage != null) {
					if (mUnderView != null) {
						mUnderView.performClick();
						mUnderView = null;
					}
				}
				clearHandler();
			}
		};
		// Sends an empty message with the same "what" instead of mMessage itself, so that
		// clearHandler and isHasHandler can find it by that id.
		mHandler.sendEmptyMessageDelayed(mMessage.what, 300);
	}

	/************************************************************************
	*	機能	座標から該当するViewを取得する
	*	詳細	なし
	*
	*	@param	x						...	X座標
	*	@param	y						...	Y座標
	*
	*	@return	該当するView
	/***********************************************************************/
	protected View getUnderView(int x, int y) {
		// Compares raw screen coordinates with each button's on-screen rectangle, checking buttons
		// 1 to 5 in order. It returns the first visible match, or null when the point lies between
		// buttons or no page is shown.
		View view = mFlipper.getCurrentView();
		if (view != null) {
			for (int i=1; i<=5; i++) {
				int resId = getContext().getResources().getIdentifier(String.format("surround_sound%d_btn", i), "id", getContext().getPackageName());
				if (resId > 0) {
					View button = view.findViewById(resId);
					int[] location = new int[2];
					button.getLocationOnScreen(location);
					Rect outRect = new Rect(location[0], location[1], location[0]+button.getWidth(), location[1]+button.getHeight());
					if (button.getVisibility() == View.VISIBLE && outRect.contains(x, y) == true) {
						return button;
					}
				}
			}
		}
		return null;
	}

	/************************************************************************
	*	機能	フリック判定用ハンドラをクリアする
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	クリアしたか
	/***********************************************************************/
	protected boolean clearHandler() {
		// Returns true only when the tap message was still queued, which tells callers the gesture
		// had not resolved yet. mHandler is only set after mMessage, so a non-null handler means a
		// message exists. Both the event copy and the Message are recycled here.
		boolean ret = false;
		if (mHandler != null && mHandler.hasMessages(mMessage.what)) {
			mHandler.removeMessages(mMessage.what);
			ret = true;
		}
		mHandler = null;
		if (mMessage != null) {
			MotionEvent event = (MotionEvent)mMessage.obj;
			event.recycle();
			mMessage.recycle();
			mMessage = null;
		}
		return ret;
	}

	/************************************************************************
	*	機能	フリック判定用ハンドラがあるかを返す
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	フリック判定用ハンドラがあるか
	/***********************************************************************/
	protected boolean isHasHandler() {
		// True only inside the 300 ms window after gesture start, before the tap fires or is
		// cancelled.
		return (mHandler != null && mHandler.hasMessages(mMessage.what));
	}

	/************************************************************************
	*	機能	画面をフリックした時の処理
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*	@param	way						...	方向
	*	@param	event					...	タッチイベント
	*	@param	maxPoint				...	最大タッチ数
	*	@param	velocityX				...	x移動量
	*	@param	velocityY				...	y移動量
	*
	*	@return	処理結果(true:処理済み false:未定義)
	/***********************************************************************/
	@Override
	public boolean onFling(GestureView sender, int way, MotionEvent event, int maxPoint, float velocityX, float velocityY) {
		// A fling counts only while the tap is still undecided, so a slow drag that already
		// clicked a button does not also turn the page. Way 1 goes to the next page, way 2 to the
		// previous, and other values are ignored. The result is always true.
		if (isHasHandler() == true) {
			mUnderView = null;
			if (way == 1) {
				mFirstSelect = false;
				changePage(way);
			} else if (way == 2) {
				mFirstSelect = false;
				changePage(way);
			}
		}
		clearHandler();
		return true;
	}

	/************************************************************************
	*	機能	ページを変更する
	*	詳細	なし
	*
	*	@param	way						...	方向(1:次のページ 2:前のページ)
	*
	*	@return	なし
	/***********************************************************************/
	private void changePage(int way) {
		// Bounds check: there is no previous page at position 0 and no next page at the last
		// position. For example, with three pages, position 2 with way 1 is ignored. Way -1 passes
		// the check without moving, so ID_STARTVIDEO uses it to refresh the labels and device
		// state of the current page.
		int index = mFlipper.getDisplayedChild();
		if ((index != 0 || way != 2) &&
			(index != mFlipper.getChildCount()-1 || way != 1)) {
			TransferDeviceState state = TransferDeviceState.instance();
			// The id is kept so that endRequest posts ID_UPDATEPLAY when the reply comes back;
			// playback then resumes for the page newly shown.
			mPlayRequest = state.transferAsync(mParent, null, true, this);
			stopPlay();
			if (way == 1) {
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_right));
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_left));
				// On first show, the incoming page is given the flipper's bounds and scaled by
				// mRatio before it animates in; mCompletedView prevents a second scaling.
				View next = mFlipper.getChildAt(index+1);
				if (mRatio <= 1.0f && mCompletedView.contains(next) != true) {
					mCompletedView.add(next);
					next.layout(0, 0, mFlipper.getWidth(), mFlipper.getHeight());
					repositionViewGroup((ViewGroup)next, mRatio, mRatio, mNoResizeList);
				}
				mFlipper.showNext();
				index++;
			} else if (way == 2) {
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_left));
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_right));
				View next = mFlipper.getChildAt(index-1);
				if (mRatio <= 1.0f && mCompletedView.contains(next) != true) {
					mCompletedView.add(next);
					next.layout(0, 0, mFlipper.getWidth(), mFlipper.getHeight());
					repositionViewGroup((ViewGroup)next, mRatio, mRatio, mNoResizeList);
				}
				mFlipper.showPrevious();
				index--;
			}
			// The vertical scroll position resets only in standard mode.
			if (mVScroll != null) {
				if (mViewMode == VIEWMODE_STD) {
					mVScroll.fullScroll(View.FOCUS_UP);
				}
			}
			View view = mFlipper.getChildAt(index);
			TextView tv = (TextView)view.findViewById(R.id.surround_desc);
			String title = tv.getText().toString();
			if (mText != null) {
				mText.setText(title);
			}
			tv = (TextView)findViewById(R.id.surround_page);
			// Shows the indicator text that getPageView stored as the page's tag.
			tv.setText((String)view.getTag());
			// Only updates the check marks here; the video starts later from the device-state
			// reply.
			startPlayFromDevice(index, false, false);
		}
	}

	/************************************************************************
	*	機能	動画再生を終う
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	なし
	/***********************************************************************/
	public void stopPlay() {
		// Shows the still image and resets the player without releasing it; INVISIBLE keeps the
		// video view's layout space. end is the method that releases the player.
		if (mImage != null) {
			mImage.setVisibility(View.VISIBLE);
		}
		if (mVideo != null) {
			resetMediaPlayer(true);
			mVideo.setVisibility(View.INVISIBLE);
		}
	}

	/************************************************************************
	*	機能	画面をタッチした時の処理
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*	@param	event					...	タッチイベント
	*	@param	maxPoint				...	最大タッチ数
	*
	*	@return	処理結果(true:処理済み false:未定義)
	/***********************************************************************/
	@Override
	public boolean onTouch(GestureView sender, MotionEvent event, int maxPoint) {
		// Returns false, so this layout does not consume the touch.
		return false;
	}

	/************************************************************************
	*	機能	長押しされた時の処理
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*	@param	event					...	タッチイベント
	*	@param	maxPoint				...	最大タッチ数
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void onLongPress(GestureView sender, MotionEvent event, int maxPoint) {}

	/************************************************************************
	*	機能	回転する時の処理
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*	@param	event					...	タッチイベント
	*	@param	angle					...	回転角
	*	@param	maxPoint				...	最大タッチ数
	*
	*	@return	処理結果(true:処理済み false:未定義)
	/***********************************************************************/
	@Override
	public boolean onRotate(GestureView sender, MotionEvent event, double angle, int maxPoint) {
		return false;
	}

	/************************************************************************
	*	機能	ジェスチャの最後を検知
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*	@param	event					...	タッチイベント
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void onGestureEnd(GestureView sender, MotionEvent event) {
		clearHandler();
		if (event.getAction() != MotionEvent.ACTION_CANCEL) {
			if (mUnderView != null) {
				mUnderView.performClick();
			}
			mUnderView = null;
		}
	}

	/************************************************************************
	*	機能	GetureViewのタッチリスナーを設定する
	*	詳細	なし
	*
	*	@param	listener				...	タッチリスナー
	*
	*	@return	なし
	/***********************************************************************/
	public void setOnTouchListenerForFling(View.OnTouchListener listener) {
		// Replaces the listener that start attached, which was this layout itself.
		if (mGesture != null) {
			mGesture.setOnTouchListener(listener);
		}
	}

	/************************************************************************
	*	機能	タッチイベントが発生したことを検知する
	*	詳細	なし
	*
	*	@param	v						...	View
	*	@param	event					...	タッチイベント
	*
	*	@return	処理したか
	/***********************************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed by this listener.
		return false;
	}

	/************************************************************************
	*	機能	動画再生が終った時の処理
	*	詳細	なし
	*
	*	@param	mp						...	再生対象
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void onCompletion(MediaPlayer mp) {}

	/************************************************************************
	*	機能	スクロールされた時の処理
	*	詳細	なし
	*
	*	@param	sender					...	送信者
	*	@param	event1					...	タッチイベント1
	*	@param	event2					...	タッチイベント2
	*	@param	velocityX				...	x移動量
	*	@param	velocityY				...	y移動量
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void onScrolling(GestureView sender, MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// Acts only on mostly vertical movement. Once the drag reaches 20 pixels while a tap is
		// still pending, the tap is cancelled and scrolling is enabled for the rest of the
		// gesture. The scroll view is then flung with 25 times velocityY, for example 40 gives
		// 1000. If the tap has already fired, this gesture never scrolls.
		if (Math.abs(velocityX) < Math.abs(velocityY)) {
			float diff = Math.abs(event1.getY() - event2.getY());
			if (mVScrollEnable != true && diff >= 20) {
				if (clearHandler() == true) {
					mUnderView = null;
					mVScrollEnable = true;
				}
			}
			if (mVScrollEnable == true && mVScroll != null) {
				mVScroll.fling(((int)velocityY)*25);
			}
		}
	}

	/************************************************************************
	*	機能	エラーを検知した時の処理
	*	詳細	なし
	*
	*	@param	mp						...	動画再生対象
	*	@param	what					...	メッセージ
	*	@param	extra					...	エクストラ
	*
	*	@return	処理結果(true:処理済み false:未定義)
	/***********************************************************************/
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Turns looping off and falls back to the still image. Returning true marks the error as
		// handled, so MediaPlayer does not go on to call onCompletion.
		mp.setLooping(false);
		stopPlay();
		return true;
	}

	/************************************************************************
	*	機能	動画再生の準備ができた時
	*	詳細	なし
	*
	*	@param	mp						...	動画再生対象
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Tells the delegate that playback has begun, and starts the player and moves focus to the
		// video only if it is not running yet.
		mp.setLooping(true);
		if (mDelegate != null) {
			mDelegate.onPlay(this);
		}
		if (mp.isPlaying() != true) {
			mp.start();
			mVideo.setFocusable(true);
			mVideo.requestFocus();
		}
	}

	/************************************************************************
	*	機能	リクエスト終了時の処理
	*	詳細	なし
	*
	*	@param	sender					...	コマンド発行者
	*	@param	requestId				...	リクエストID
	*	@param	getState				...	状態を取得したか
	*	@param	success					...	成功したか
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void endRequest(TransferDeviceState sender, long requestId, boolean getState, boolean success) {
		// A state reply to the latest command refreshes the selection. Otherwise any reply that
		// arrives while a page-change fetch is outstanding clears that fetch and asks for
		// playback. Both cases are posted with zero delay to processingOnMainThread.
		if (getState == true && mLastRequest == requestId) {
			NotifyThread.handlingOnMainThread(SurroundLayout.this, null, ID_UPDATESTATE, 0, false);
		} else if (mPlayRequest != 0) {
			mPlayRequest = 0;		
			NotifyThread.handlingOnMainThread(SurroundLayout.this, null, ID_UPDATEPLAY, 0, false);
		}
	}
	
	/************************************************************************
	*	機能	リクエストが削除された時の処理
	*	詳細	なし
	*
	*	@param	sender					...	コマンド発行者
	*	@param	requestId				...	リクエストID
	*	@param	value					...	値
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void removeRequest(TransferDeviceState sender, long requestId, int value) {}

	/************************************************************************
	*	機能	通信等の前処理
	*	詳細	なし
	*
	*	@param	sender					...	処理オブジェクト
	*	@param	procId					...	処理ID
	*
	*	@return	処理継続か
	/***********************************************************************/
	@Override
	public boolean preMethod(NotifyThread sender, int procId) {
		// The NotifyThread worker hooks do nothing here; this layout uses NotifyThread only to
		// reach the main thread.
		return false;
	}

	/************************************************************************
	*	機能	非同期通信処理
	*	詳細	なし
	*
	*	@param	sender					...	処理オブジェクト
	*	@param	procId					...	処理ID
	*
	*	@return	処理継続か
	/***********************************************************************/
	@Override
	public boolean runMethod(NotifyThread sender, int procId) {
		return false;
	}

	/************************************************************************
	*	機能	通信後処理
	*	詳細	なし
	*
	*	@param	sender					...	処理オブジェクト
	*	@param	procId					...	処理ID
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void endMethod(NotifyThread sender, int procId) {}

	/************************************************************************
	*	機能	エラー発生時の処理
	*	詳細	なし
	*
	*	@param	sender					...	処理オブジェクト
	*	@param	procId					...	処理ID
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void exceptionMethod(NotifyThread sender, int procId) {}

	/************************************************************************
	*	機能	メインスレッドで実行される処理
	*	詳細	なし
	*
	*	@param	arg						...	引数
	*	@param	what					...	処理ID
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void processingOnMainThread(Object arg, int what) {
		// Both update ids recheck the current page against device state with playback and the
		// still image enabled. ID_STARTVIDEO performs the first page refresh through
		// changePage(-1) and forgets its handler.
		if (what == ID_UPDATESTATE || what == ID_UPDATEPLAY) {
			startPlayFromDevice(-1, true, true);
		} else if (what == ID_STARTVIDEO) {
			mFirstSelect = false;
			changePage(-1);
			mStartHandler = null;
		}
	}
	
	/************************************************************************
	*	機能	スクロールしている方向から次のページを取得、変更する
	*	詳細	なし
	*
	*	@param	way						...	方向
	*
	*	@return	なし
	/***********************************************************************/
	public void scrollPageChange(int way) {
		// Other values are ignored.
		if (way == SCROLL_LEFT) {
			changePage(1);
		} else if (way == SCROLL_RIGHT) {
			changePage(2);
		}
	}

	/************************************************************************
	*	機能	Activityのフォーカス変更を検知する
	*	詳細	なし
	*
	*	@param	hasFocus				...	フォーカスを得たか
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	public void onActivityFocusChanged(boolean hasFocus) {
		// Gaining focus resumes the current page's video if needed; losing focus stops it but
		// keeps the player.
		super.onActivityFocusChanged(hasFocus);
		if (hasFocus) {
			playCurrentMovie();
		} else {
			stopPlay();
		}
	}

	/************************************************************************
	*	機能	Layout変更時の処理
	*	詳細	なし
	*
	*	@param	changed					...	変化されたか
	*	@param	l						...	左
	*	@param	t						...	上
	*	@param	r						...	右
	*	@param	b						...	下
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While mFirstSelect is true in standard mode, each layout pass cancels the previous
		// delayed start and schedules a new one 500 ms later. The first page is therefore started
		// once, 500 ms after layout passes stop.
		super.onLayout(changed, l, t, r, b);
		if (mFirstSelect == true && mViewMode == VIEWMODE_STD) {
			mVideo.setVisibility(View.VISIBLE);
			stopStartHandler();
			mStartHandler = NotifyThread.handlingOnMainThread(this, null, ID_STARTVIDEO, 500, false);
		}
	}
	
	/************************************************************************
	*	機能	動画遅延再生用ハンドラを止める
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	なし
	/***********************************************************************/
	protected void stopStartHandler() {
		// Removes a delayed start that has not run yet and forgets the handler either way.
		if (mStartHandler != null && mStartHandler.hasMessages(ID_STARTVIDEO)) {
			mStartHandler.removeMessages(ID_STARTVIDEO);
		}
		mStartHandler = null;
	}
	
	/************************************************************************
	*	機能	ウィンドウから外された時の処理
	*	詳細	なし
	*
	*	@param	なし
	*
	*	@return	なし
	/***********************************************************************/
	@Override
	protected void onDetachedFromWindow() {
		// Drops the view references and the scaled-page list. The MediaPlayer is not touched here
		// and is released by end.
		super.onDetachedFromWindow();
		
		mDelegate = null;
		mGesture = null;
		mUnderView = null;
		mFlipper = null;
		mVScroll = null;
		mVideo = null;
		mVideoCallback = null;
		mImage = null;
		mText = null;
		if (mCompletedView != null) {
			mCompletedView.clear();
			mCompletedView = null;
		}
	}

	/**
	 * Attached to the surface holder with every callback empty; playback does not wait for these
	 * surface events.
	 */
	private class SurroundCallback implements SurfaceHolder.Callback {
		//==========================================================================
		// SuufaceViewがアクティブになる時の処理
		//==========================================================================
		public void surfaceCreated(SurfaceHolder holder) {
		}
		
		//==========================================================================
		// SuufaceViewの大きさが変更された時の処理
		//==========================================================================
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
		
		//==========================================================================
		// SuufaceViewが閉じる時の処理
		//==========================================================================
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	/**
	 * One button's options. mParent lets onClick ignore buttons owned by another layout. A null
	 * mTitle means a fixed label. The length of mCommand sets how many options there are. A null
	 * mMovie or mImage means no video or no still image. mSelectIdx is the current option, and
	 * setSelectContents changes it in place.
	 */
	private class SoundInfo {
		public View mParent = null;
		public int[] mTitle = null;
		public int[] mCommand = null;
		public int[] mMovie = null;
		public int[] mImage = null;
		public int mSelectIdx = 0;
		
		public SoundInfo(View parent, int[] title, int[] command, int[] movie, int[] image, int sel) {
			mParent = parent;
			mTitle = title;
			mCommand = command;
			mMovie = movie;
			mImage = image;
			mSelectIdx = sel;
		}
	}
}
