// Stand-in written for this project for the Baidu Location SDK (com.baidu.location API).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
