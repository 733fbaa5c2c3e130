/*
 * Sends one raw HTTP/1.1 request over a plain socket and, when asked, reads the reply into header
 * and body line lists kept on the instance. send builds the request line from the URL, then writes
 * the caller's header lines, a blank line and any body. It then optionally waits for data and
 * reads it. getResponse and getResponseHeaders return the lists filled by the latest reading send,
 * and stay null until one has run.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

public class TheaterHttpClient {

	private ArrayList<String> mResponse;
	private ArrayList<String> mResponseHeader;

	public TheaterHttpClient() {
		
		mResponse = null;
		mResponseHeader = null;
		
	}
	
	public ArrayList<String> getResponse() {
		
		return mResponse;
		
	}
	
	public ArrayList<String> getResponseHeaders() {
		
		return mResponseHeader;
		
	}
	
	
	private static final int error_host	= -2;

	/**
	 * Returns 0 on success, -1 for a null URL, error_host for an empty host, -101 when the status
	 * line holds 404, and -100 when any step throws. Header lines are written verbatim, so each
	 * must be a complete header. The timeout, in milliseconds, bounds both the connect and the
	 * wait for a reply.
	 */
	public int send(URL url, String method,
			ArrayList<String> reqHeaders,
			String postData, Boolean res, int timeout) {
		
		int ret = -100;
		
		if (url == null)	return -1;
		
		Socket socket = null;
		BufferedWriter writer = null;
		BufferedReader reader = null;
		
		// Each flag marks a resource still open, so the finally block closes only those and skips
		// any already closed on the normal path.
		boolean writerExists	= false;
		boolean readerExists	= false;
		boolean socketExists	= false;
		
		try {
			
			String host = url.getHost();
			int port = url.getPort();
			String filePath = url.getPath();
			InetSocketAddress remote;
			
			if(host == null || host.length() == 0) {
				return error_host;
			}
			
			if(method == null)
				method = "GET";
			
			if(port < 0)
				port = 80;
			
			if (filePath == null || filePath.length() == 0)
				filePath = "/";
			
			socket = new Socket();
			socketExists	= true;
			remote = new InetSocketAddress(host, port);
			
			socket.connect(remote, timeout);
			
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			writerExists	= true;
			
			writer.write(method + " " + filePath + " HTTP/1.1");
			writer.newLine();
			
			if (reqHeaders != null) {
				for (int i = 0; reqHeaders.size() > i; i++) {
					
					writer.write(reqHeaders.get(i));
					writer.newLine();
					
				}
			}
			
			writer.newLine();
			
			if (postData != null) {
				
				Log.d("HttpCom", postData);
				writer.write(postData);
				
			}
			
			writer.flush();
			
			if (res) {
				
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				readerExists	= true;
				
				mResponse = new ArrayList<String>();
				mResponseHeader = new ArrayList<String>();
				
				Boolean header = true;
				
				long startTime = System.currentTimeMillis();
				
				// Polls every 100 ms until data arrives or the timeout elapses; if no data has
				// arrived by then, the throw below makes send return -100.
				while (!reader.ready()) {
					
					if (System.currentTimeMillis() - startTime < timeout) {
						Thread.sleep(100);
					} else {
						break;
					}
					
				}
				
				if (!reader.ready()) {
					throw new Exception("Reader time out");
				}
				
				// The first empty line ends the headers. Reading stops as soon as no buffered data
				// is ready, so only lines already received are collected.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					
					if (header && line.length() == 0) {
						header = false;
					} else
					if (header) {
						mResponseHeader.add(line);
					} else if (!header) {
						mResponse.add(line);
					}
					
					if (!reader.ready()) {
						break;
					}
					
				}
				
				reader.close();
				readerExists	= false;
				reader = null;
				
				// indexOf > 0 matches a status line like "HTTP/1.1 404 Not Found" (index 9). This
				// early return still closes the writer and socket in finally.
				if (mResponseHeader.get(0).indexOf("404") > 0) {
					return -101;
				}
			}
			
			writer.close();
			writerExists	= false;
			writer = null;
			
			socket.close();
			socketExists	= false;
			socket = null;
			
			ret = 0;
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			ret = -100;
			
		} finally {
			
			if (writerExists) {
				try {
					writer.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			if (readerExists) {
				try {
					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			if (socketExists) {
				try {
					socket.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
			
		}
		
		return ret;
	}

}
