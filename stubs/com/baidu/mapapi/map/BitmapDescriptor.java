// Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi API).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() { }
}
