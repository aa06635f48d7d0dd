/*
 * Reads an image's bytes from a content resolver stream for BaseImageLoader's background load; it
 * never sets fromCache, so it stays false.
 */
package com.dalmevik.framework.android.ui.image;

import android.content.Context;
import android.net.Uri;

import com.dalmevik.framework.android.http.cache.HttpCacheManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from a content:// or file:// Uri through the content resolver.
 */
public class ContentImageLoader extends BaseImageLoader {

    public ContentImageLoader(Context context) {
        super(context);
    }

    @Override
    protected byte[] readBytes(Uri uri, boolean[] fromCache) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A null stream becomes a FileNotFoundException, which the loader reports through
        // loaderError.
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        try {
            return HttpCacheManager.readFully(in);
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
