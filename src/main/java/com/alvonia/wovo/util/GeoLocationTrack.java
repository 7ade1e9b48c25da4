package com.alvonia.wovo.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's position once, when it is constructed: the newest last-known fix among
 * the enabled GPS, network and passive providers. Without a location permission, or with no
 * fix on any provider, canGetLocation() is false and both coordinates are 0.
 */
public class GeoLocationTrack {

    private static final String LOG_TAG = GeoLocationTrack.class.getSimpleName();

    private Location location;

    public GeoLocationTrack(Context context) {
        try {
            // Either fine or coarse permission is enough to try. A provider needing the other one
            // throws and is skipped below.
            if (!CheckPermission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !CheckPermission.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            for (String provider : providers) {
                try {
                    if (!locationManager.isProviderEnabled(provider)) {
                        continue;
                    }
                    // Only cached fixes are read and no update is requested, so a fix may be old.
                    Location last = locationManager.getLastKnownLocation(provider);
                    // The newest fix by getTime wins, not the most accurate. On equal times the
                    // earlier provider in the list is kept.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // A provider this device lacks, or a permission it was not granted, is skipped.
                    Logger.error(LOG_TAG, "provider " + provider + " : error : " + e.toString());
                }
            }
        } catch (Exception e) {
            // Any other failure ends the search and keeps whatever fix was found before it.
            Logger.error(LOG_TAG, "GeoLocationTrack : error : " + e.toString());
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * 0 is a real coordinate, so check canGetLocation first.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
