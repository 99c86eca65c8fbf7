// Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi API).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A plain view: nothing is drawn; taps, double taps and long presses go to the map's listeners. */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private final GestureDetector gestures;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap reports the map centre or location dot, not the touched point that Baidu's
                // map reports.
                LatLng p = map.touchedPoint();
                if (p != null && map.clickListener != null) map.clickListener.onMapClick(p);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LatLng p = map.touchedPoint();
                if (p != null && map.doubleClickListener != null) map.doubleClickListener.onMapDoubleClick(p);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                LatLng p = map.touchedPoint();
                if (p != null && map.longClickListener != null) map.longClickListener.onMapLongClick(p);
            }
        });
    }

    public BaiduMap getMap() { return map; }
    /**
     * Empty here; Baidu's MapView uses these to drive its map.
     */
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
