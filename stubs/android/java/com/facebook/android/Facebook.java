// Stand-in for the Facebook SDK's Facebook class: a local sign-in (no key, no login page) and
// plain HTTP requests to the Graph routes of the stand-in server (standin.StandInServer).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Facebook {
    private static final long SESSION_MS = 60L * 60L * 1000L;

    private String graphUrl;
    private String accessToken;
    private long accessExpires;

    public Facebook() {
    }

    public void setGraphUrl(String url) {
        graphUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * The SDK opens a sign-in dialog; this stub ignores the activity and permissions and calls
     * onComplete at once with a random one-hour token, never onFacebookError or onCancel.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        accessExpires = System.currentTimeMillis() + SESSION_MS;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(SESSION_MS / 1000));
        listener.onComplete(values);
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /**
     * Only forgets the token and expiry; the SDK also clears cookies through the context and asks
     * the server to end the session.
     */
    public String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public String request(String graphPath, Bundle params) throws MalformedURLException, IOException {
        return request(graphPath, params, "GET");
    }

    @SuppressWarnings("deprecation") // Bundle.get: values are String or byte[]
    public String request(String graphPath, Bundle params, String httpMethod)
            throws MalformedURLException, IOException {
        String method = httpMethod == null ? "GET" : httpMethod.toUpperCase();
        StringBuilder query = new StringBuilder();
        byte[] body = null;
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // A byte[] value becomes the raw POST body, not a multipart form part as in the
                // SDK, and only one of several is kept.
                if (value instanceof byte[]) {
                    body = (byte[]) value;
                } else if (value instanceof String && !key.equals("access_token")) {
                    appendParam(query, key, (String) value);
                }
            }
        }
        if (accessToken != null) {
            appendParam(query, "access_token", accessToken);
        }
        StringBuilder url = new StringBuilder(graphUrl);
        for (String segment : graphPath.split("/")) {
            if (!segment.isEmpty()) {
                url.append(url.charAt(url.length() - 1) == '/' ? "" : "/")
                        .append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        }
        if (query.length() > 0) {
            url.append('?').append(query);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            conn.setRequestMethod(method);
            if (method.equals("POST")) {
                byte[] data = body == null ? new byte[0] : body;
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return in == null ? "" : readAll(in);
        } finally {
            conn.disconnect();
        }
    }

    private static void appendParam(StringBuilder query, String key, String value)
            throws IOException {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onCancel();
    }
}
