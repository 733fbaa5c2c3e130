package com.zennolor.avc.diga.theaterremote2014.util;

/**
 * Receives periodic microphone RMS levels tagged with the interface identifier.
 */
public interface IAudioMicrophone {
	/**
	 * Get RMS value every specified time.
	 * @param level RMS Level value.
	 * @param peak Largest absolute sample of the last read.
	 */
	void intervalInputInMic(float level,int peak);
}
