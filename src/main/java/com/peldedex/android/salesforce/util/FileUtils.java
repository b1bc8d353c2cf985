package com.peldedex.android.salesforce.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.peldedex.android.salesforce.R;

import java.io.File;

/**
 * Files the app leaves on the phone: its cache, and the photos CameraActivity saves under
 * Pictures/<app_name>.
 */
public class FileUtils {
    private static final String TAG = LogUtils.makeLogTag("FileUtils");

    /**
     * Empties the app's cache directory.
     */
    public static void clearAppCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Empties the app's folder of saved photos, Pictures/<app_name>.
     */
    public static void clearAppFolder(Context context) {
        deleteContents(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name)));
    }

    /**
     * Deletes one local file, e.g. an attachment once uploaded.
     */
    public static void deleteFile(Context context, String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            LogUtils.LOGW(TAG, "Could not delete " + path);
        }
    }

    /**
     * "file" for a local path such as "/sdcard/a.jpg", else the URI scheme ("http", "content"...).
     */
    public static String getProtocol(String path) {
        String scheme = Uri.parse(path).getScheme();
        return scheme == null ? "file" : scheme;
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                LogUtils.LOGW(TAG, "Could not delete " + file.getPath());
            }
        }
    }
}
