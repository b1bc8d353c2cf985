/*
 * Formats the current moment as a time of day in the default locale's time style.
 */
package com.peldedex.android.salesforce.util;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils {
	
	public static String getCurrentTime(){
		Date dNow = new Date( );
		DateFormat dateFormat = DateFormat.getTimeInstance();
		return dateFormat.format(dNow);
	}
	
}
