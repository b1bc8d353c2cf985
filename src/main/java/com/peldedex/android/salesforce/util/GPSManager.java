/*
 * Keeps one process-wide position in static fields. init stores the activity weakly, stores the
 * LocationManager and registers one shared listener on whichever of the two providers the phone
 * has, and that listener overwrites the cached fix on each update. Until an update arrives,
 * readers fall back to the providers' last-known locations. Because init returns before
 * registering when permission is missing, it has to be called again after the grant for updates to
 * start, and showSettingsAlert needs a prior init whose activity is still alive.
 */
package com.peldedex.android.salesforce.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * The phone's position for the whole app. init(Context) (from an activity, on the main thread)
 * starts listening to the GPS and network providers once location permission is granted;
 * getLatitude()/getLongitude() give the latest fix, 0.0 before any.
 */
public class GPSManager {
    private static final String TAG = LogUtils.makeLogTag("GPSManager");
    /**
     * Passed to requestLocationUpdates as the minimum time between updates, 60 * 1000 = 60000 ms,
     * together with a minimum distance of 10 metres.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 10;
    /**
     * Both providers are registered when present, so a fix can still come from the network when
     * the GPS is off.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Held weakly so a finished activity can be collected; showSettingsAlert then finds null, logs
     * and returns.
     */
    private static WeakReference<Context> sContext;
    private static LocationManager sLocationManager;
    /**
     * Volatile so a fix written by the listener is seen by any thread that later reads the
     * latitude or longitude.
     */
    private static volatile Location sLocation;

    private static final LocationListener sListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            sLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.LOGD(TAG, provider + " status " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.LOGD(TAG, provider + " enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.LOGD(TAG, provider + " disabled");
        }
    };

    public static void init(Context context) {
        sContext = new WeakReference<Context>(context);
        // The service comes from the application context so the manager does not keep the activity
        // alive.
        sLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (!hasPermission(context)) {
            LogUtils.LOGD(TAG, "No location permission yet");
            return;
        }
        try {
            // Removing the listener first makes a repeated init replace its earlier requests
            // rather than add to them.
            sLocationManager.removeUpdates(sListener);
            for (String provider : PROVIDERS) {
                // getProviders(false) lists providers whether enabled or not, so a disabled one is
                // still registered; a provider the phone lacks is skipped, since requesting it
                // would throw.
                if (sLocationManager.getProviders(false).contains(provider)) {
                    sLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, sListener);
                }
            }
        } catch (SecurityException e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }
    }

    private static boolean hasPermission(Context context) {
        // Either fine or coarse permission is enough to register.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsEnabled() {
        return sLocationManager != null && sLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public static boolean canGetLocation() {
        return sLocationManager != null
                && (sLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || sLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static double getLatitude() {
        Location location = getLocation();
        return location == null ? 0.0 : location.getLatitude();
    }

    public static double getLongitude() {
        Location location = getLocation();
        return location == null ? 0.0 : location.getLongitude();
    }

    /**
     * The last fix heard, or else the newest last-known location of the providers.
     */
    private static Location getLocation() {
        // The providers are only searched while no fix is cached; once one is set, later changes
        // come only from the listener.
        if (sLocation == null && sLocationManager != null) {
            try {
                for (String provider : sLocationManager.getProviders(false)) {
                    Location last = sLocationManager.getLastKnownLocation(provider);
                    // Keeps the newest by time: with a GPS fix stamped 1000 and a network fix
                    // stamped 1500, the network fix wins.
                    if (last != null && (sLocation == null || last.getTime() > sLocation.getTime())) {
                        sLocation = last;
                    }
                }
            } catch (SecurityException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
        }
        return sLocation;
    }

    /**
     * Asks the user to turn location on, over the activity last passed to init.
     */
    public static void showSettingsAlert() {
        final Context context = sContext == null ? null : sContext.get();
        if (context == null) {
            LogUtils.LOGE(TAG, "showSettingsAlert before init");
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the settings screen from the activity given to init, which is
                        // still referenced by this dialog.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
