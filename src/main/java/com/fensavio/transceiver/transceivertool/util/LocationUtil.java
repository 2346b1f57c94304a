/*
 * Caches the device's newest last-known position in a static string that refreshLocation writes
 * and getLocation reads. refreshLocation first reads the location switch from the control config,
 * then requires fine or coarse permission, then takes the newest fix across the enabled providers.
 * Only the switch being off clears the cached value. A missing context, permission, manager or fix
 * keeps the earlier one.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.fensavio.transceiver.TransceiverManager;

import java.util.Locale;

/**
 * Keeps the device's last known position as "latitude,longitude" when the location switch is on
 * and the app holds a location permission.
 */
public class LocationUtil {
    private static final String TAG = "ENQSDK";
    /**
     * Shared by every caller; "" until a refresh finds a fix or after the switch turns off.
     */
    private static String sLocation = "";

    public static void refreshLocation(Context context) {
        if (!TransceiverManager.getInstance().getControlConfig().getLocationAvailable()) {
            LogUtil.e(TAG, "location collection is closed");
            sLocation = "";
            return;
        }
        if (context == null) {
            return;
        }
        // Either permission is enough; the value is refused only when both are denied.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e(TAG, "no location permission");
            return;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Newest by fix time: a GPS fix ten minutes old loses to a network fix one minute
                // old.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                // Locale.US keeps '.' as the decimal mark so the comma stays the only separator,
                // e.g. 48.8566 and 2.3522 give "48.856600,2.352200".
                sLocation = String.format(Locale.US, "%.6f,%.6f", best.getLatitude(), best.getLongitude());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * The position found by the last refresh, or "" when none is known.
     */
    public static String getLocation(Context context) {
        return sLocation;
    }
}
