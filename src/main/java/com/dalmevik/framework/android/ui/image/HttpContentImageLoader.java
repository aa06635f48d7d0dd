package com.dalmevik.framework.android.ui.image;

import android.content.Context;
import android.net.Uri;

import com.dalmevik.framework.android.http.cache.HttpCacheManager;

import java.io.IOException;

/**
 * Loads an image from an http(s) address through HttpCacheManager; fromCache is true when the
 * bytes came from the disk cache.
 */
public class HttpContentImageLoader extends BaseImageLoader {

    public HttpContentImageLoader(Context context) {
        super(context);
    }

    @Override
    protected byte[] readBytes(Uri uri, boolean[] fromCache) throws IOException {
        HttpCacheManager cache = HttpCacheManager.getInstance(context);
        String url = uri.toString();
        byte[] data = cache.getCachedBytes(url);
        fromCache[0] = data != null;
        return data != null ? data : cache.download(url);
    }
}
