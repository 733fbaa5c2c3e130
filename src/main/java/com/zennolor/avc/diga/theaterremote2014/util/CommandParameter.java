/*
 * Carries one command string and a flag for sending it without awaiting a reply.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

public class CommandParameter {
	public String mCommand;
	public boolean mNoResponse;
	public CommandParameter() {
	}
	public CommandParameter(String command) {
		mCommand = command;
	}
}
