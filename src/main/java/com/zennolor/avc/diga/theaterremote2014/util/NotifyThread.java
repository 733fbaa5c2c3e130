/*
 * Worker thread that drives an INotifyThread: run calls preMethod once, repeats runMethod while
 * the active flag is set, runMethod returns true and the parent activity is not finishing, and
 * always calls endMethod in finally before dropping both references. end, endNoWait and onPause
 * stop it from another thread with increasing force. The static handlingOnMainThread posts a
 * callback to the main looper, which is how workers reach the views.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennolor.avc.diga.theaterremote2014.ui.IRootActivityNotify;
import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotifyThread extends Thread implements IRootActivityNotify {
    /**
     * Cleared by end and endNoWait from other threads and read by the run loop, hence volatile.
     */
    private volatile boolean mActive = false;
    private INotifyThread mNotify = null;
    private int mProcId = 0;
    private RootActivity mParent = null;
    /**
     * Default true: onPause may stop the thread when the activity is finishing.
     */
    private boolean mForceStop = true;
    private Object mUserData = null;

    /**
     * Hands itself to the activity as an IRootActivityNotify through setInterface; value is passed
     * unchanged as procArg to every callback.
     */
    public NotifyThread(INotifyThread caller, RootActivity parent, int value) {
    	mNotify = caller;
    	mParent = parent;
    	mProcId = value;
    	if (mParent != null)
        	mParent.setInterface(this);
    }
    
    /**
     * These constructors leave mNotify null, so run performs none of the callback steps.
     */
    protected NotifyThread(Runnable runnable, String threadName)
    {
    	super(runnable,threadName);
    }
    
    protected NotifyThread(Runnable runnable)
    {
    	super(runnable);
    }
    
    protected NotifyThread(ThreadGroup group, Runnable runnable, String threadName, long stackSize)
    {
    	super(group,runnable,threadName, stackSize);
    }
    
    protected NotifyThread(ThreadGroup group, Runnable runnable, String threadName)
    {
    	super(group,runnable,threadName);
    }
    
    protected NotifyThread(ThreadGroup group, Runnable runnable)
    {
    	super(group,runnable);
    }

    protected NotifyThread(ThreadGroup group, String threadName)
    {
    	super(group,threadName);
    }

    protected NotifyThread(String threadName)
    {
    	super(threadName);
    }
    
    /**
     * Sets the flag before starting so the first loop check passes; a call while the thread is
     * alive does nothing.
     */
    public synchronized void start() {
    	if (!isAlive()) {
    		mActive = true;
    		super.start();
    	}
    }
      
    public void setForceStop(boolean force) {
    	mForceStop = force;
    }
    
    /**
     * Clearing the flag stops the loop after the current runMethod returns. From another thread it
     * waits up to 1000 ms, then interrupts and waits 500 ms more; from the worker itself it only
     * clears the flag, since a thread cannot usefully join itself.
     */
    public void end() {
    	if (isAlive()) {
    		mActive = false;
    		if (Thread.currentThread().getId() != getId()) {
    			try {
    				join(1000);
    				if (isAlive()) {
    					interrupt();
    					join(500);
    				}
    			} catch (InterruptedException e) { e.printStackTrace(); }
    		}
    	}
    }

    /**
     * Same stop request without waiting; the interrupt wakes a sleeping runMethod.
     */
    public void endNoWait() {
    	if (isAlive()) {
    		mActive = false;
			interrupt();
    	}
    }

    @Override
    public void run() {
        try {
            // A false preMethod skips runMethod, but endMethod still runs through finally.
            if (mNotify != null && !mNotify.preMethod(this,mProcId)) {
            	return;
            }
            while (mActive && mNotify != null) {
            	// Checked before every pass so work stops once the activity is finishing.
            	if (mParent != null && mParent.isFinishing())
            		break;
                if (!mNotify.runMethod(this,mProcId))
                	break;
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	if (mNotify != null)
        		mNotify.exceptionMethod(this,mProcId);
        } finally {
            if (mNotify != null)
            	mNotify.endMethod(this,mProcId);
            // Drops the references so the finished thread no longer holds the caller or the
            // activity.
            mNotify = null;
            mParent = null;
        }
    }
    
    /**
     * Acts only when forced stop is allowed, the parent is finishing and the caller is not the
     * worker: interrupt, wait 500 ms, then stop if still alive; any exception there is only
     * logged.
     */
    public void onPause() {
    	if (isAlive() && mForceStop) {
    		if (mParent != null && mParent.isFinishing()) {
            	if (Thread.currentThread().getId() != getId()) {
                	try {
                		interrupt();
                		join(500);
                		if (isAlive())
                			stop();
                	} catch (Exception e) { e.printStackTrace(); }
            	}
    		}
    	}
    }
    
    /**
     * what is both the message id and the procArg passed on. With waiting true this polls
     * every 100 ms until the message is handled, then returns null. It must not wait on the main
     * thread, which could then never handle the message.
     */
    public static Handler handlingOnMainThread(final INotifyThread delegate,final Object obj,final int what,long wait,boolean waiting) {
    	final AtomicBoolean handled = new AtomicBoolean(false);
    	// A new Handler on the main looper per call; handleMessage ignores msg and uses the
    	// captured delegate, obj and what.
    	Handler handle = new Handler(Looper.getMainLooper()) {
    		  public void handleMessage(Message msg) {
    			 if (delegate != null)
    				 delegate.processingOnMainThread(obj,what);
    			 handled.set(true);
    		  }
    		};
   	   	// wait is a delay in milliseconds; 0 posts at once.
   	   	if (wait == 0 )
    	  handle.sendEmptyMessage(what);
    	else
        	handle.sendEmptyMessageDelayed(what,wait);
   	   	if (waiting) {
    	   	while(!handled.get()) {
    	   		try {
    				Thread.sleep(100);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    	   	}
    	   	// After waiting, the message has already been handled, so null is returned.
    	   	handle = null;
    	}
   	   	return handle;
    }

    /**
     * True between a stop request and the thread actually finishing.
     */
    public boolean isEnding() {
    	return !mActive && isAlive();
    }
    
    public RootActivity getParent() {
    	return mParent;
    }
    
    public void setUserData(Object data) {
    	mUserData = data;
    }
    public Object getUserData() {
    	return mUserData;
    }
}
