/*
 * Searches the network for UPnP MediaRenderer devices on a NotifyThread and reports each new one,
 * once per IP address, to an ISearchDevice. preMethod resets the timers; runMethod repeats every
 * 300 ms, sending M-SEARCH requests at 0, 10 and 40 seconds and scanning the control point's
 * device list; endMethod reports the end and stops the control point. The search ends once the
 * time limit passes with nothing found in the last pass, or, with timeout 0, only when end is
 * called or the activity finishes.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

import java.util.ArrayList;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

public class SearchDeviceOnUPnP extends ControlPoint implements INotifyThread {
    private ISearchDevice mDelegate = null;
    private int mTimeout = 0;
    /**
     * Elapsed milliseconds after which the search may stop; starts at 40000, raised to mTimeout
     * when a device is found, and by 5000 while devices keep arriving.
     */
    private int mEndTime = 0;
    /**
     * A separate control point does the searching; it is created on the first pass and stopped in
     * endMethod.
     */
    private ControlPoint mCP = null;
    private long mStartTime = 0;
	private NotifyThread mThread = null;
	private ArrayList<Device> mExistsDev = new ArrayList<Device>();
	/**
	 * How many M-SEARCH requests have gone out, 0 to 3.
	 */
	private int mMSearch = 0;
	/**
	 * Device count at the start of the current pass; it differs from mNowDeviceCount only when the
	 * last pass found something.
	 */
	private int mPreDeviceCount = 0;
	private int mNowDeviceCount = 0;
	
	public SearchDeviceOnUPnP () {
	}
	
	/**
	 * Clears the known devices so a new search reports everything again; timeout is in
	 * milliseconds, 0 for no limit.
	 */
	public void start(RootActivity parent,ISearchDevice delegate,int timeout) {
		mDelegate = delegate;
		mTimeout = timeout;
		mExistsDev.clear();
		mThread = new NotifyThread(this,parent,0);
		mThread.start();
	}
	
	public void end() {
		if (mThread != null)
			mThread.end();
	}
	
	@Override
	public boolean preMethod(NotifyThread sender, int procArg) {
		mStartTime = System.currentTimeMillis();
		mMSearch = 0;
		mPreDeviceCount = 0;
		mNowDeviceCount = 0;
		mEndTime = 40000;
		return true;
	}

	@Override
	public boolean runMethod(NotifyThread sender, int procArg) {
		// Keep searching while new devices are still being found
		if (mTimeout != 0 && System.currentTimeMillis() - mStartTime >= mEndTime) {
			// Example with timeout 30000 and no devices: at 40000 ms elapsed both counts are 0, so
			// the search ends before the third M-SEARCH; had the previous pass found a device, the
			// limit would move to 45000 ms.
			if (mPreDeviceCount == mNowDeviceCount)
				return false;
			mEndTime += 5000;
		}
		if (mCP == null) {
			mCP = new ControlPoint();
			// MX 5 asks devices to answer each search within 5 seconds.
			mCP.setSearchMx(5);
			mCP.start();
		}
		if (mMSearch == 0) {
			mCP.search("urn:schemas-upnp-org:device:MediaRenderer:1",5);
			mMSearch++;
		} else if (mMSearch == 1 && System.currentTimeMillis() - mStartTime >= 10000) {
			mCP.search("urn:schemas-upnp-org:device:MediaRenderer:1",5);
			mMSearch++;
		} else if (mMSearch == 2 && System.currentTimeMillis() - mStartTime >= 40000) {
			mCP.search("urn:schemas-upnp-org:device:MediaRenderer:1",5);
			mMSearch++;
		}
		
		try {
			Thread.sleep(300);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Snapshot taken before scanning so the next pass can tell whether this scan found
		// anything.
		mPreDeviceCount = mNowDeviceCount;
		DeviceList dl = mCP.getDeviceList();
		for (int cnt = 0;cnt < dl.size();cnt++) {
			Device device = dl.getDevice(cnt);
			if (device != null ) {
				if (device.getDeviceType().startsWith("urn:schemas-upnp-org:device:MediaRenderer:") && !isExistsDevice(device)) {
					// Without a delegate the device is recorded but not counted, so it never
					// extends the search.
					if (mDelegate != null) {
						mDelegate.findDevice(device);
						mNowDeviceCount++;
						if (mEndTime < mTimeout)
							mEndTime = mTimeout;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void endMethod(NotifyThread sender, int procArg) {
		// Runs from NotifyThread's finally, so finishSearching is sent however the search ends;
		// clearing mCP lets the next start create a fresh control point.
		if (mDelegate != null)
			mDelegate.finishSearching();
		if (mCP != null) {
			mCP.stop();
			mCP = null;
		}
	}

	@Override
	public void exceptionMethod(NotifyThread sender, int procArg) {
		
	}

	@Override
	public void processingOnMainThread(Object arg, int procArg) {
		
	}
	
	// Registers the device and returns true when a device with the same IP address was already registered
	private boolean isExistsDevice(Device dev) {
		// Compares the host part only, so two services on one IP at different ports count as one
		// device.
		if (dev != null) {
			synchronized (mExistsDev) {
				for (Device exist : mExistsDev) {
					String url = HttpCom.splitIPAddrFromUrl(exist.getLocation());
					if (exist != null && url.equals(HttpCom.splitIPAddrFromUrl(dev.getLocation()))) {
						return true;
			    	}
				}
				mExistsDev.add(dev);
			}
		}
		return false;
	}
}
