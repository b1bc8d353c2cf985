package com.peldedex.android.salesforce.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's own string helpers (not org.apache.commons.lang3.StringUtils).
 */
public class StringUtils {

    /**
     * "k1=v1&k2=v2" with keys and values URL-encoded as UTF-8; a null value is sent empty.
     */
    public static String createQueryStringForParameters(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(parameter.getKey())).append('=')
                    .append(encode(parameter.getValue() == null ? "" : parameter.getValue()));
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits on a literal separator of any length, keeping empty parts: split("a and b", " and ")
     * gives ["a", "b"].
     */
    public static String[] split(String text, String separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int found;
        while ((found = text.indexOf(separator, start)) != -1) {
            parts.add(text.substring(start, found));
            start = found + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Replaces every literal occurrence of search; null text stays null.
     */
    public static String replace(String text, String search, String replacement) {
        return text == null ? null : text.replace(search, replacement);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for a mobile number (07xxxxxxxx, 2547xxxxxxxx or +2547xxxxxxxx, spaces and dashes
     * allowed) whose nine national digits start with one of the prefixes the server sent
     * ("pref_prefixes", comma-joined, in any of the same forms).
     */
    public static boolean isSafaricomNumber(Context context, String number) {
        String national = nationalDigits(number);
        if (national.length() != 9 || !TextUtils.isDigitsOnly(national)) {
            return false;
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        for (String prefix : sp.getString("pref_prefixes", "").split(",")) {
            String nationalPrefix = nationalDigits(prefix);
            if (nationalPrefix.length() > 0 && national.startsWith(nationalPrefix)) {
                return true;
            }
        }
        return false;
    }

    // Drops separators, a leading "+", then the country code 254 or the trunk 0.
    private static String nationalDigits(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        if (digits.startsWith("254")) {
            return digits.substring(3);
        }
        return digits.startsWith("0") ? digits.substring(1) : digits;
    }
}
