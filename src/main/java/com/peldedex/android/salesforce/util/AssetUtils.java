package com.peldedex.android.salesforce.util;

import android.content.res.AssetManager;

import java.io.IOException;

public class AssetUtils {
    /**
     * The names (not paths) of the entries of an assets directory, e.g. list("sql", assets).
     */
    public static String[] list(String dir, AssetManager assetManager) throws IOException {
        return assetManager.list(dir);
    }
}
