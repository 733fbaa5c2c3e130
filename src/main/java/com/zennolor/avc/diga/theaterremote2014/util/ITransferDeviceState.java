package com.zennolor.avc.diga.theaterremote2014.util;

/**
 * Request callbacks from TransferDeviceState, identified by their request id.
 */
public interface ITransferDeviceState {
	void endRequest(TransferDeviceState sender,long requestId,boolean getState,boolean success);
	void removeRequest(TransferDeviceState sender,long requestId,int code);
}
