package com.peldedex.android.salesforce.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.peldedex.android.salesforce.model.Device;

/**
 * Facts about the phone and the installed app.
 */
public class Android {
    private static final String TAG = LogUtils.makeLogTag("Android");

    /**
     * The phone's identity. Where the platform withholds the IMEI or IMSI (no READ_PHONE_STATE,
     * or Android 10 and later), the device id falls back to Settings.Secure.ANDROID_ID and the
     * IMSI to the device id, so neither is null: the IMSI is the database passphrase.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static Device getDeviceDetail(Context context) {
        String deviceId = null;
        String imsi = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                deviceId = tm.getDeviceId();
                imsi = tm.getSubscriberId();
            } catch (SecurityException e) {
                LogUtils.LOGW(TAG, "Phone identity not permitted: " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            // The same stand-in SynchronizeData sends for an unknown device id.
            deviceId = "000000";
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = deviceId;
        }

        Device device = new Device();
        device.setDeviceId(deviceId);
        device.setImsi(imsi);
        device.setModel(Build.MODEL);
        device.setManufacturer(Build.MANUFACTURER);
        return device;
    }

    /**
     * The installed versionName, e.g. "1.0".
     */
    public static String getAppVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The installed versionCode.
     */
    public static int getAppCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the VM to reclaim memory, after an OutOfMemoryError on a bitmap.
     */
    public static void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
