/*
 * Writes a string to a new app-private file named after the current date and time, and returns
 * that file name.
 */
package com.peldedex.android.salesforce.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GUtils {
	private static String TAG = "GUtils";
	public static String saveToFile(Context context, String data) {
		LogUtils.LOGD(TAG,"Save to file "+data);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		// Names have one-second resolution, so a second save within the same second reuses the
		// name, and MODE_PRIVATE replaces that file's contents.
		String fileName =currentDateandTime+"_json.txt";
	   try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
	       fos.write(data.getBytes());
	   } catch (IOException e) {
	       e.printStackTrace();
	   }
		return fileName;
	}
}
