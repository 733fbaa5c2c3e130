/*
 * Steps NotifyThread calls: preMethod once, runMethod until false, endMethod always,
 * exceptionMethod on escaped exceptions, processingOnMainThread through handlingOnMainThread.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

public interface INotifyThread {
    boolean preMethod(NotifyThread sender,int procArg);
    boolean runMethod(NotifyThread sender,int procArg);
    void processingOnMainThread(Object arg,int procArg);
    void endMethod(NotifyThread sender,int procArg);
    void exceptionMethod(NotifyThread sender,int procArg);
}
