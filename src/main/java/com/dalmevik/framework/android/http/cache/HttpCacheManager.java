package com.dalmevik.framework.android.http.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps downloaded bytes on disk, one file per address, in getFilesDir()/cache. The file name is
 * the hex SHA-1 of the address. Nothing else is written to getFilesDir(), because every other
 * entry there counts as a downloaded overlay.
 */
public class HttpCacheManager {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static HttpCacheManager instance;

    private final File cacheDir;

    private HttpCacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static void initialize(Context context) {
        getInstance(context);
    }

    /**
     * Returns the shared manager, creating it for this context's files directory if needed.
     */
    public static synchronized HttpCacheManager getInstance(Context context) {
        File dir = new File(context.getFilesDir(), "cache");
        if (instance == null || !instance.cacheDir.equals(dir)) {
            instance = new HttpCacheManager(dir);
        }
        return instance;
    }

    /**
     * Deletes every cached entry.
     */
    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Returns the cached bytes of url, or null if it is not cached.
     */
    public byte[] getCachedBytes(String url) {
        File file = url == null ? null : fileFor(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return readFully(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fetches url and stores its bytes in the cache. Throws IOException, storing nothing, when
     * the fetch fails.
     */
    public byte[] download(String url) throws IOException {
        byte[] data = fetch(url);
        cacheDir.mkdirs();
        if (!cacheDir.isDirectory()) {
            throw new IOException("Cannot create cache directory " + cacheDir);
        }
        // Written to a temporary file first, so a reader never sees a partial entry.
        File tmp = File.createTempFile("tmp", null, cacheDir);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(fileFor(url))) {
                throw new IOException("Cannot store cache entry for " + url);
            }
        } finally {
            tmp.delete();
        }
        return data;
    }

    /**
     * Fetches url with a plain GET, without the cache. Spaces in the address are escaped. Throws
     * IOException for a malformed address, an unreachable host or a non-2xx response.
     */
    public static byte[] fetch(String url) throws IOException {
        if (url == null) {
            throw new IOException("No address");
        }
        HttpURLConnection connection =
                (HttpURLConnection) new URL(url.trim().replace(" ", "%20")).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return readFully(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private File fileFor(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(cacheDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the stream to its end. */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
