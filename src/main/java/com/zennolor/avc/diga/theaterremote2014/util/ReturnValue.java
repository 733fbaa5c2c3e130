package com.zennolor.avc.diga.theaterremote2014.util;

/**
 * Report status class
 */
public enum ReturnValue {
	/**
	 * Argument error
	 */
	INVALIDARGUMENT,
	/**
	 * Now doing action
	 */
	ALREADYDOING, NOSUPPORT, NOSUPPORTARG, ERROR, SUCCESS, 
}
