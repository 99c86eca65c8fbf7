// Stand-in written for this project for the Baidu Location SDK (com.baidu.location API).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** On start, reports the LocationManager's last known location (if any) once, on the main thread. */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
    public void setLocOption(LocationClientOption option) { }

    public void start() {
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : lm.getProviders(true)) {
                if (last == null) last = lm.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            return; // no location permission: nothing to report
        }
        if (last == null) return;
        // Android's WGS-84 coordinates pass unconverted; the Baidu SDK converts them to the
        // option's coordinate type.
        final BDLocation fix = new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener l : listeners) l.onReceiveLocation(fix);
            }
        });
    }

    public void stop() { started = false; }
}
