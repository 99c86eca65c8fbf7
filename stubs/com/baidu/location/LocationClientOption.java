// Stand-in written for this project for the Baidu Location SDK (com.baidu.location API).
package com.baidu.location;

/** Accepted and ignored: the stand-in client only reports the device's last known fix. */
public class LocationClientOption {
    public void setOpenGps(boolean open) { }
    public void setCoorType(String type) { }
    public void setScanSpan(int millis) { }
    public void setAddrType(String type) { }
}
