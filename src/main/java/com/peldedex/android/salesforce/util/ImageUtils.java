package com.peldedex.android.salesforce.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldedex.android.salesforce.Constants;

public class ImageUtils {
    /**
     * A preview of the image file at path, decoded at the smallest power-of-two reduction that
     * still covers Constants.IMAGE_WIDTH_PREV x IMAGE_HEIGHT_PREV; null if it is not an image.
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= Constants.IMAGE_WIDTH_PREV
                && options.outHeight / (sampleSize * 2) >= Constants.IMAGE_HEIGHT_PREV) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
