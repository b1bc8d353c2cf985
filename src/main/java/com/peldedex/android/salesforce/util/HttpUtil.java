package com.peldedex.android.salesforce.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP calls to the app's server. Each returns the reply body as text; call them off the
 * main thread.
 */
public class HttpUtil {
    private static final String TAG = LogUtils.makeLogTag("HttpUtil");
    private static final int TIMEOUT_MS = 30000;

    /**
     * GET with optional extra request headers (null for none). Every caller parses the reply, so
     * a failed request or a non-2xx reply gives "" (which no parser accepts) rather than null.
     */
    public static String doHttpGet(Context context, String url, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return readReply(conn);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "GET failed: " + e.getMessage(), e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POST of an application/x-www-form-urlencoded body. A failed request or a non-2xx reply
     * gives null, which the callers test for.
     */
    public static String doHttpPost(Context context, String url, String formEncodedBody) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write((formEncodedBody == null ? "" : formEncodedBody).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return readReply(conn);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "POST failed: " + e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * multipart/form-data POST of the file at filePath (part "file") with the fields name,
     * user_id, token, order and ext; null fields are left out. Failures are thrown.
     */
    public static String uploadFile(Context context, String filePath, String url, String name,
                                    String userId, String token, String order, String ext)
            throws IOException {
        File file = new File(filePath);
        String boundary = "----SalesForce" + System.currentTimeMillis();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("name", name);
        fields.put("user_id", userId);
        fields.put("token", token);
        fields.put("order", order);
        fields.put("ext", ext);

        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            try {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (field.getValue() == null) {
                        continue;
                    }
                    writeText(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                            + field.getValue() + "\r\n");
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                writeText(out, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                writeText(out, "\r\n--" + boundary + "--\r\n");
            } finally {
                out.close();
            }
            return readReply(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    /**
     * The body of a 2xx reply as UTF-8 text; any other status is thrown as an IOException.
     */
    private static String readReply(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP " + status + " from " + conn.getURL().getPath());
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
