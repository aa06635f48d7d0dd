package com.dalmevik.framework.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Utility {

    private static final String TAG = "Utility";

    private Utility() {
    }

    /**
     * Shows a dialog with the given title and message and a single OK button.
     */
    public static void showDialog(Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // A non-activity context has no window to attach the dialog to.
            DebugLog.w(TAG, "Cannot show dialog: " + title, e);
        }
    }

    /**
     * Decodes fileName from the app's files directory, sampled down by a power of two to about
     * width pixels wide. Returns null if the file is missing or does not decode.
     */
    public static Bitmap decodePrivateImageFile(Context context, String fileName, int width) {
        try {
            File file = context.getFileStreamPath(fileName);
            if (!file.isFile() || !looksLikeImage(readHeader(file))) {
                return null;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (width > 0 && bounds.outWidth / (sample * 2) >= width) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (IOException e) {
            DebugLog.w(TAG, "Cannot read " + fileName, e);
            return null;
        } catch (RuntimeException e) {
            DebugLog.w(TAG, "Cannot decode " + fileName, e);
            return null;
        } catch (OutOfMemoryError e) {
            DebugLog.w(TAG, "Out of memory decoding " + fileName, e);
            return null;
        }
    }

    /**
     * True if data starts with the signature of an image format BitmapFactory reads (JPEG, PNG,
     * GIF, BMP, WebP, ICO, HEIF/AVIF, DNG). BitmapFactory itself cannot be relied on for this in
     * every environment: some stand-ins return a placeholder bitmap for any bytes.
     */
    public static boolean looksLikeImage(byte[] data) {
        if (data == null || data.length < 4) {
            return false;
        }
        return startsWith(data, 0, 0xFF, 0xD8, 0xFF)
                || startsWith(data, 0, 0x89, 'P', 'N', 'G')
                || startsWith(data, 0, 'G', 'I', 'F', '8')
                || startsWith(data, 0, 'B', 'M')
                || (startsWith(data, 0, 'R', 'I', 'F', 'F') && startsWith(data, 8, 'W', 'E', 'B', 'P'))
                || startsWith(data, 0, 0, 0, 1, 0)
                || startsWith(data, 4, 'f', 't', 'y', 'p')
                || startsWith(data, 0, 'I', 'I', '*', 0)
                || startsWith(data, 0, 'M', 'M', 0, '*');
    }

    private static boolean startsWith(byte[] data, int offset, int... signature) {
        if (data.length < offset + signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if ((data[offset + i] & 0xff) != signature[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readHeader(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] header = new byte[12];
            int n = 0;
            int r;
            while (n < header.length && (r = in.read(header, n, header.length - n)) != -1) {
                n += r;
            }
            return Arrays.copyOf(header, n);
        } finally {
            in.close();
        }
    }
}
