// Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi API).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A point of interest; the plain map shows none, so none is ever handed out. */
public class MapPoi {
    private LatLng position;

    public LatLng getPosition() { return position; }
}
