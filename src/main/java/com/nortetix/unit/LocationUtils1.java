package com.nortetix.unit;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position. */
public class LocationUtils1 {
    private static LocationUtils1 instance;
    private final LocationManager locationManager;

    private LocationUtils1(Context context) {
        // Application context, so the singleton keeps no Activity alive.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils1 getInstance(Context context) {
        // Only the first caller's context is used; later ones are ignored.
        if (instance == null) {
            instance = new LocationUtils1(context);
        }
        return instance;
    }

    /** The last fix from GPS, else from the network, or null if there is none or no permission. */
    public Location showLocation() {
        try {
            // No new fix is requested, so the result may be old.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
