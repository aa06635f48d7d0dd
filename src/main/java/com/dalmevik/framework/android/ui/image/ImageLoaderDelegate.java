package com.dalmevik.framework.android.ui.image;

import android.graphics.Bitmap;

/**
 * Receives the progress of an image loader. Every call arrives on the UI thread.
 */
public interface ImageLoaderDelegate {

    void loaderStarted(Object loader);

    void loaderImageReady(Object sender, Bitmap image, boolean fromCache);

    void loaderCancelled(Object loader);

    void loaderError(Object loader, Throwable error);
}
