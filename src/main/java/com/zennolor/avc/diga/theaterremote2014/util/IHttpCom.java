/*
 * Callbacks HttpCom calls when a request completes or fails.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

public interface IHttpCom {
	void onResponse(HttpCom com);
	void onCancel(HttpCom com);
}
