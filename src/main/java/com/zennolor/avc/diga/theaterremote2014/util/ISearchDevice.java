/*
 * Callbacks for each newly found device and for the search's end.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import org.cybergarage.upnp.Device;

public interface ISearchDevice {
    void findDevice(Device dev);
    void finishSearching();
}
