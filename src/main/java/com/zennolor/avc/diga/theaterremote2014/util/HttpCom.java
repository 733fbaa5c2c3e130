/*
 * Posts a command string to one device URL over HTTP and hands the outcome to an IHttpCom
 * callback, either on the caller's thread or on a NotifyThread that calls preMethod, then
 * runMethod in a loop, then endMethod. A static request count, shared by every instance and
 * guarded by the class lock, shows the shared ProgressBar when the first request starts and hides
 * it when the last one ends, each time through a main-thread handler. When a command matches the
 * remote-key pattern and is not in the exception list, runMethod swaps in the release command and
 * asks the thread for one more pass.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

import java.net.URL;
import java.util.ArrayList;

/**
 * Sends commands to the device by HTTP POST and reports the response.
 */
public class HttpCom implements INotifyThread {
    private static String TAG = "HttpCom";
    /**
     * Number of requests between preMethod and endMethod across all instances; read and written
     * only under the HttpCom.class lock.
     */
    private static int sReqCount = 0;
    private RootActivity mParent = null;
    private String mAddress = null;
    /**
     * Response lines from the last successful post, or null after an err -101 result; a failed
     * request leaves the previous value in place.
     */
    private ArrayList<String> mResponse = null;
    private int mTimeout = 0;
    private String mCommand = null;
    /**
     * Worker of the running request; send refuses a new request while it is alive, and abort
     * clears it.
     */
    private NotifyThread mThread = null;
    private IHttpCom mDelegate = null;
    private Object mUserData = null;
    /**
     * Passed inverted to TheaterHttpClient.send, so true means the response is not read.
     */
    private boolean mNoResponse = false;
    /**
     * Milliseconds runMethod sleeps before posting; set to 50 for the follow-up release command.
     */
    private int mDelay = 0;
    private static ProgressBar sIndicator = null;
    /**
     * Suppresses showing the indicator but not hiding it.
     */
    private static boolean sNoIndicator = false;
    /**
     * Patterns of commands that need a release key afterwards; a trailing '*' makes isInList do a
     * contains match.
     */
    private static String[] sNeedRls = null;
    private static String[] sExceptRls = null;
    private static String sRelease = null;

    public HttpCom(String host,RootActivity parent) {
    	mAddress = host;
    	mParent = parent;
    	// The static tables are built by the first constructor call only, from that parent's
    	// resources, and later instances reuse them; each resource string drops its first four
    	// characters.
    	if (sRelease == null) {
        	sRelease = parent.getResources().getString(R.string.COMMAND_RELEASE_KEY).substring(4);
    	}
    	if (sNeedRls == null) {
    		sNeedRls = new String[] {"cCMD_RC_*"};
    	}
    	if (sExceptRls == null) {
    		// sRelease must stay in this list: it stops the release key from being followed by
    		// another release key, which would loop forever.
    		sExceptRls = new String[] {	sRelease
    							,parent.getResources().getString(R.string.COMMAND_CURSOR_OK).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_STATUS).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_VOLUME_UP).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_VOLUME_DOWN).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_SURROUND).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_SOUND).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_CHSEL).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_IPODRDOEXT).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_PLAYBACK_FIRSTFW).substring(4)
    							,parent.getResources().getString(R.string.COMMAND_PLAYBACK_BACKFW).substring(4)
    						};
    	}
    }
    
    /**
     * Set user original data.Used by call member.
     * @param data Any type of data.Please cast when you receiving.
     */
    public void setUserData(Object data) {
    	mUserData = data;
    }
    
    /**
     * Get user original data.Set by setUserData member and can use this.
     * @return Any type of data.Please cast when you using it.
     */
    public Object getUserData() {
    	return mUserData;
    }
    
    /**
     * True when the Wi-Fi radio state is enabled; it does not check that the device is connected
     * to an access point.
     */
    public static boolean isWifiNetwork(Context parent) {
        WifiManager wManager = (WifiManager)parent.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null && wManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        	return true;
        return false;
    }
    
    /**
     * Returns the previous indicator to its idle, hidden state before replacing it, so switching
     * indicators never leaves the old one spinning.
     */
    public static void setIndicator(ProgressBar pb) {
    	if (sIndicator != null) {
    		sIndicator.setIndeterminate(false);
        	sIndicator.setVisibility(View.INVISIBLE);
    	}
    	sIndicator = pb;
    }
    
    public static ProgressBar getIndicator() {
    	return sIndicator;
    }
    
    public static void setNoIndicator(boolean noNeed) {
    	sNoIndicator = noNeed;
    }
    
    public static String splitIPAddrFromUrl(String url) {
    	String ret = "";
    	try {
        	int start = url.indexOf("://");
        	int end = url.indexOf("/",start + 3);
        	if (start < 0)
        		return ret;
        	if (end < 0)
        		end = url.length();
        	ret = url.substring(start + 3,end);
        	start = ret.indexOf(":");
        	if (start > 0) {
        		ret = ret.substring(0, start);
        	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return ret;
    }
    
    /**
     * Send any command to default host.
     * @param cmd Command text.
     * @param timeout Socket timeout value.
     * @param notify Callback interface.
     * @param noResponse true means not need response message.(response null)
     * @param byThisThread true means running on this thread, false on new thread.
     * @param delay Wait time before sending.
     * @param nosync true means only logging the command without sending it.
     * @return SUCCESS when started, ALREADYDOING while a request is running, otherwise an error value.
     */
    public synchronized ReturnValue send(String cmd, int timeout, IHttpCom notify, boolean noResponse, boolean byThisThread, int delay, boolean nosync) {
    	ReturnValue ret = ReturnValue.SUCCESS;
    	try {
        	// One request per instance at a time; the method is synchronized, so two callers
        	// cannot both pass this check.
        	if ((mThread != null && mThread.isAlive())) {
        		ret = ReturnValue.ALREADYDOING;
            	return ret;
        	}
        	mTimeout = timeout;
        	mDelegate = notify;
        	mCommand = cmd;
        	mNoResponse = noResponse;
        	mDelay = delay;
    		// A null command becomes empty so length() and logging in runMethod do not fail.
    		if (mCommand == null)
    			mCommand = "";
        	// nosync maps to procArg 0, which keeps preMethod from showing the indicator and makes
        	// runMethod only log.
        	if (!byThisThread) {
            	mThread = new NotifyThread(this, mParent, nosync ? 0 : 1);
        		mThread.start();
	        } else{
	        	// Runs a single runMethod pass on the caller's thread and ignores its return
	        	// value, so no release follow-up pass happens here; once preMethod succeeds,
	        	// endMethod runs even when runMethod throws.
	        	try {
	        		if (!preMethod(null,nosync ? 0 : 1)) {
	            		ret = ReturnValue.NOSUPPORT;
	                	return ret;
	        		}
	        		runMethod(null,nosync ? 0 : 1);
	        	} catch (Exception ex) {
	        		ex.printStackTrace();
	        	}
	        	endMethod(null,nosync ? 0 : 1);
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		ret = ReturnValue.NOSUPPORTARG;
    		return ret;
    	}
        return ret;
    }

    public ArrayList<String> getResponseString() {
    	return mResponse;
    }

	@Override
    public boolean runMethod(NotifyThread sender, int procArg) {
		try {
			// An interrupt during this sleep, for example from abort, lands in the outer catch and
			// ends the request with neither onResponse nor onCancel.
			if (mDelay > 0) {
				Thread.sleep(mDelay);
			}
			// procArg 0 (nosync): nothing is sent, but the delegate still gets onResponse, with
			// mResponse unchanged.
			if (procArg == 0) {
				Log.d(TAG,"Dummy : " + mAddress + " Command : " + mCommand);
				if (mDelegate != null)
					mDelegate.onResponse(this);
				return false;
			}
			try {
				Log.d(TAG,"Start : " + mAddress + "/" + mCommand);
				TheaterHttpClient httpClient = new TheaterHttpClient();
				ArrayList<String> header = new ArrayList<String>();
				header.add("HOST: *insRefA*");
				header.add("User-Agent: MEI-LAN-REMOTE-CALL");
				header.add("Content-Length: " + mCommand.length());
				int err = httpClient.send(new URL(mAddress), "POST", header, mCommand, !mNoResponse, mTimeout);
				// 0 stores the response and -101 clears it, both reporting onResponse; any other
				// code goes to the cgi retry or to the catch, which reports onCancel.
				if (err == 0) {
					mResponse = httpClient.getResponse();
					if (mDelegate != null)
						mDelegate.onResponse(this);
				} else if (err == -101) {
					mResponse = null;
					if (mDelegate != null)
						mDelegate.onResponse(this);
				} else {
					// Retry the NAI cgi requests with their alternative cgi names
		        	if ((mAddress.indexOf("NAI001.cgi") > 0) || mAddress.indexOf("NAI002.cgi") > 0) {
		        		// The retry uses a fresh header list and client and sends the same body,
		        		// timeout and response flag to the renamed cgi.
		        		header = new ArrayList<String>();
						header.add("HOST: *insRefA*");
						header.add("User-Agent: MEI-LAN-REMOTE-CALL");
						header.add("Content-Length: " + mCommand.length());
						httpClient = new TheaterHttpClient();
		        		if (mAddress.indexOf("NAI001.cgi") > 0) {
		        			err = httpClient.send(new URL(mAddress.replace("NAI001.cgi","getdevicemodel.cgi")), "POST", header, mCommand, !mNoResponse, mTimeout);
		        		} else {
		        			err = httpClient.send(new URL(mAddress.replace("NAI002.cgi","getallowedvalue.cgi")), "POST", header, mCommand, !mNoResponse, mTimeout);
		        		}
						if (err == 0) {
							mResponse = httpClient.getResponse();
							if (mDelegate != null)
								mDelegate.onResponse(this);
						} else if (err == -101) {
							mResponse = null;
							if (mDelegate != null)
								mDelegate.onResponse(this);
						} else {
							throw new Exception("Socket Error : " + String.valueOf(err));
						}
			        } else {
			        	throw new Exception("Socket Error : " + String.valueOf(err));
			        }
				}
				Log.d(TAG,"End : " + mAddress + "/" + mCommand);
				// Remote control keys need a following release key command
				if (!isInList(sExceptRls,mCommand) && isInList(sNeedRls,mCommand)) {
					// The next loop pass posts the release 50 ms later with no delegate and no
					// response read; sRelease is in sExceptRls, so that pass returns false and the
					// loop ends.
					mCommand = sRelease;
					mDelay = 50;
					mDelegate = null;
					mNoResponse = true;
					return true;
				}
			} catch (Exception ex) {
                // Failures, including both cgi attempts failing, report onCancel; after a release
                // swap mDelegate is null, so a failed release reports nothing.
                ex.printStackTrace();
                if (mDelegate != null)
                	mDelegate.onCancel(this);
                return false;
                
			}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return false;
    }
    
	@Override
	public boolean preMethod(NotifyThread sender, int procArg) {
	    synchronized (HttpCom.class) {
	        // Shows the indicator only on the 0 to 1 step and only for real sends; nosync requests
	        // still count, so a real request started while a nosync one runs finds the count at 1
	        // and the indicator stays hidden.
	        if (sReqCount == 0 && procArg != 0) {
	        	// Posted without waiting, so neither the worker nor the caller's thread blocks
	        	// here.
	        	NotifyThread.handlingOnMainThread(this,null,1,0,false);
	        }
            sReqCount = sReqCount + 1;
        }
		return true;
	}

	@Override
	public void endMethod(NotifyThread sender, int procArg) {
		// The indicator hides when the last request ends, nosync or not. The count is clamped so
		// it never goes below 0.
		synchronized (HttpCom.class) {
            sReqCount = sReqCount - 1;
        	if (sReqCount <= 0) {
        		sReqCount = 0;
        		NotifyThread.handlingOnMainThread(this,null,0,0,false);
        	}
        }
		// Drops the callback and activity; a later send on this instance builds its NotifyThread
		// with a null parent, which skips the activity-finishing check.
		mDelegate = null;
		mParent = null;
	}

	@Override
	public void exceptionMethod(NotifyThread sender, int procArg) {
		if (mDelegate != null)
    		mDelegate.onCancel(this);
	}
    
	@Override
	public void processingOnMainThread(Object arg, int procArg) {
		// procArg 1 shows a spinning indicator and 0 hides and stops it; the values come from the
		// what given to handlingOnMainThread in preMethod and endMethod.
		if (procArg == 1) {
			if (sIndicator != null && !sNoIndicator) {
		   		sIndicator.setVisibility(View.VISIBLE);
	    		sIndicator.setIndeterminate(true);
            }
		} else if (procArg == 0){
			if (sIndicator != null) {
        			sIndicator.setVisibility(View.INVISIBLE);
        			sIndicator.setIndeterminate(false);
			}
		}
	}
    
    /**
     * Forgets the worker at once, so send may start a new request before the old thread runs
     * endMethod; the shared count stays balanced because that endMethod still runs later.
     */
    public synchronized void abort() {
    	if (mThread != null && mThread.isAlive()) {
    		mThread.interrupt();
            mThread = null;
    	}
    }
    
    /**
     * An entry ending in '*' matches any command containing the entry minus its last two
     * characters: 'cCMD_RC_*' (9 chars) becomes 'cCMD_RC', so 'cCMD_RC_X' matches; other entries
     * need an exact match, and empty entries are skipped.
     */
    private boolean isInList(String list[],String comp) {
    	for (int cnt=0;cnt<list.length;cnt++) {
    		int len = list[cnt].length();
    		if (len > 0) {
	    		if (len > 1 && list[cnt].charAt(len - 1) == '*') {
	    			if (comp.indexOf(list[cnt].substring(0,len - 2)) >= 0)
	    				return true;
	    		} else {
	    			if (comp.equals(list[cnt]))
	    				return true;
	    		}
    		}
    	}
    	return false;
    }
}
