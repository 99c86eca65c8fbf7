// Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi API).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The map state behind a MapView: no tiles, just its centre, location dot, markers and listeners. */
public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    OnMapClickListener clickListener;
    OnMapLongClickListener longClickListener;
    OnMapDoubleClickListener doubleClickListener;
    private final List<MarkerOptions> overlays = new ArrayList<>();
    private MyLocationData myLocation;
    private LatLng centre;

    BaiduMap() { }

    /**
     * Ignored here; in the Baidu SDK this switches the location layer on.
     */
    public void setMyLocationEnabled(boolean enabled) { }
    public void setMyLocationData(MyLocationData data) { myLocation = data; }
    public void animateMapStatus(MapStatusUpdate update) { centre = update.target; }
    public void addOverlay(MarkerOptions options) { overlays.add(options); }
    public void clear() { overlays.clear(); }
    public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { longClickListener = l; }
    public void setOnMapDoubleClickListener(OnMapDoubleClickListener l) { doubleClickListener = l; }

    /** With no tiles to hit, a touch on the map stands for its centre (or the location dot). */
    LatLng touchedPoint() {
        if (centre != null) return centre;
        return myLocation == null ? null : new LatLng(myLocation.latitude, myLocation.longitude);
    }
}
