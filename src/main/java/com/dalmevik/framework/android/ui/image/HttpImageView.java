package com.dalmevik.framework.android.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dalmevik.framework.android.http.cache.HttpCacheManager;
import com.dalmevik.framework.android.util.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An ImageView that shows an image fetched, through HttpCacheManager, from an address.
 */
public class HttpImageView extends ImageView {

    private static final String TAG = "HttpImageView";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Incremented by every load and cancel; a result lands only if its number is still current. */
    private volatile int generation;

    public HttpImageView(Context context) {
        super(context);
    }

    /**
     * Clears the view and loads url in the background; the image is shown once it has arrived.
     * Failures are logged and leave the view empty.
     */
    public void loadImage(final String url, Context context) {
        final int load = ++generation;
        final HttpCacheManager cache = HttpCacheManager.getInstance(context);
        setImageDrawable(null);
        EXECUTOR.execute(new Runnable() {
            public void run() {
                if (load != generation) {
                    return;
                }
                Bitmap image = null;
                try {
                    byte[] data = cache.getCachedBytes(url);
                    if (data == null) {
                        data = cache.download(url);
                    }
                    image = BaseImageLoader.decode(data, 0, 0);
                    if (image == null) {
                        DebugLog.i(TAG, "Not an image: " + url);
                    }
                } catch (Exception e) {
                    DebugLog.w(TAG, "Cannot load " + url, e);
                } catch (OutOfMemoryError e) {
                    DebugLog.w(TAG, "Cannot load " + url, e);
                }
                final Bitmap result = image;
                handler.post(new Runnable() {
                    public void run() {
                        if (load == generation && result != null) {
                            setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the load under way, if any, so that its image cannot land later.
     */
    public void cancelLoading() {
        generation++;
    }
}
