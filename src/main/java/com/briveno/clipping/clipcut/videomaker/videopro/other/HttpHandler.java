package com.briveno.clipping.clipcut.videomaker.videopro.other;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with an HTTP GET; callers run it off the main thread.
 */
public class HttpHandler {

    /**
     * Returns the response body as UTF-8 text, or null when the request fails or the server does
     * not answer 2xx.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // Both phases time out at 15 s. A stalled server then ends in an IOException and null
            // instead of holding the thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Integer division maps 200 to 299 onto 2. A 304 (3) or 404 (4) returns null before
            // any body is read.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("HttpHandler", "GET " + reqUrl + " failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                // This runs on every path, including the early null return.
                conn.disconnect();
            }
        }
    }
}
