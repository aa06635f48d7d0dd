// Stand-in for the TwitDroid library: posts a picture of the activity's files directory to the
// stand-in server's twitpic route (CMS_HOME + "twitpic"), with no sign-in.
package com.twitter.android;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TwitterDroid {
    private static final String TAG = "TwitterDroid";

    private final Activity activity;
    private final TwitDroidListener listener;
    private volatile boolean released;
    private Thread worker;

    public TwitterDroid(Activity activity, TwitDroidListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void twitpic(final Uri photo) {
        if (released) {
            return;
        }
        final String postUrl = cmsHome() + "twitpic";
        worker = new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    ok = photo != null && post(postUrl, readPhoto(photo));
                } catch (IOException e) {
                    Log.w(TAG, "twitpic failed: " + e);
                }
                finish(ok);
            }
        }, "TwitterDroid");
        worker.start();
    }

    public void release() {
        released = true;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void finish(final boolean ok) {
        if (released) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (released || listener == null) {
                    return;
                }
                if (ok) {
                    listener.onDone();
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    private String cmsHome() {
        int id = activity.getResources().getIdentifier("CMS_HOME", "string", activity.getPackageName());
        String home = id != 0 ? activity.getString(id) : "http://localhost:8765/";
        return home.endsWith("/") ? home : home + "/";
    }

    private byte[] readPhoto(Uri photo) throws IOException {
        String name = photo.getLastPathSegment() != null ? photo.getLastPathSegment() : photo.getPath();
        if (name == null || name.isEmpty()) {
            throw new IOException("no file in " + photo);
        }
        InputStream in = activity.openFileInput(name);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    private boolean post(String url, byte[] data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int status = conn.getResponseCode();
            return status >= 200 && status < 300;
        } finally {
            conn.disconnect();
        }
    }
}
