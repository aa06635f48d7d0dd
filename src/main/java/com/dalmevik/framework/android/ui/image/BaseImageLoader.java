package com.dalmevik.framework.android.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Shared part of the image loaders: reads the bytes of a Uri on a background thread, decodes
 * them sampled down to the maximum size and reports to the delegate on the UI thread.
 */
public abstract class BaseImageLoader {

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoaderDelegate delegate;
    private int maxWidth;
    private int maxHeight;

    protected BaseImageLoader(Context context) {
        this.context = context;
    }

    /** Maximum width in pixels the image is sampled down to; 0 means no limit. */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /** Maximum height in pixels the image is sampled down to; 0 means no limit. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setDelegate(ImageLoaderDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Calls loaderStarted at once, then loads in the background and reports loaderImageReady or
     * loaderError on the UI thread.
     */
    public void execute(final Uri uri) {
        if (delegate != null) {
            delegate.loaderStarted(this);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Bitmap image = null;
                Throwable error = null;
                boolean[] fromCache = new boolean[1];
                try {
                    image = decode(readBytes(uri, fromCache), maxWidth, maxHeight);
                    if (image == null) {
                        throw new IOException("Not an image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = e;
                }
                deliver(image, fromCache[0], error);
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns the bytes behind uri. Runs on a background thread; sets fromCache[0] when the bytes
     * came from a cache.
     */
    protected abstract byte[] readBytes(Uri uri, boolean[] fromCache) throws IOException;

    private void deliver(final Bitmap image, final boolean fromCache, final Throwable error) {
        handler.post(new Runnable() {
            public void run() {
                if (delegate == null) {
                    return;
                }
                if (error != null) {
                    delegate.loaderError(BaseImageLoader.this, error);
                } else {
                    delegate.loaderImageReady(BaseImageLoader.this, image, fromCache);
                }
            }
        });
    }

    /**
     * Decodes data, sampled down by a power of two so that neither side is more than about twice
     * its limit (a limit of 0 or less is ignored). Returns null if data is not an image.
     */
    static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
