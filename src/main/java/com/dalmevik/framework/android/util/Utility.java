package com.dalmevik.framework.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import java.io.File;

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
        File file = context.getFileStreamPath(fileName);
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
    }
}
