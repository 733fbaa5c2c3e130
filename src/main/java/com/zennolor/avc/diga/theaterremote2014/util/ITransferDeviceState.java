package com.zennolor.avc.diga.theaterremote2014.util;

/**
 * Request callbacks from TransferDeviceState, identified by their Sequence number.
 */
public interface ITransferDeviceState {
	void endRequest(TransferDeviceState mSender,long Sequence,boolean resultCode,boolean isResponse);
	void removeRequest(TransferDeviceState mSender,long Sequence,int Code);
}
