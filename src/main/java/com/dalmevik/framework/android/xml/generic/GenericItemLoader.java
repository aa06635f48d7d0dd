package com.dalmevik.framework.android.xml.generic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.dalmevik.framework.android.http.cache.HttpCacheManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an XML list of the form
 * <pre>&lt;items&gt;&lt;item&gt;&lt;value&gt;Eyes&lt;/value&gt;&lt;count&gt;3&lt;/count&gt;&lt;/item&gt;...&lt;/items&gt;</pre>
 * and reports each item, whose fields are the child elements of its &lt;item&gt;. The list is
 * always fetched fresh, never from the cache.
 */
public class GenericItemLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GenericItemLoaderDelegate listener;

    /** The context is not needed: the list is fetched without the cache. */
    public GenericItemLoader(Context context) {
    }

    public void setListener(GenericItemLoaderDelegate listener) {
        this.listener = listener;
    }

    /**
     * Calls loaderStarted at once, then fetches and parses url in the background. On the UI
     * thread it reports every item in order and loaderFinished, or loaderError and no items.
     */
    public void execute(final String url) {
        if (listener != null) {
            listener.loaderStarted(this);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                List<GenericItem> items = null;
                Throwable error = null;
                try {
                    items = parse(HttpCacheManager.fetch(url));
                } catch (Exception e) {
                    error = e;
                }
                deliver(items, error);
            }
        }, "GenericItemLoader");
        thread.setDaemon(true);
        thread.start();
    }

    private void deliver(final List<GenericItem> items, final Throwable error) {
        handler.post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.loaderError(GenericItemLoader.this, error);
                    return;
                }
                for (GenericItem item : items) {
                    listener.loaderItemReady(GenericItemLoader.this, item, false);
                }
                listener.loaderFinished(GenericItemLoader.this, items.size());
            }
        });
    }

    /**
     * Each &lt;item&gt; directly under the root becomes an item; the trimmed text of each of its
     * child elements becomes a field.
     */
    static List<GenericItem> parse(byte[] xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), null);
        List<GenericItem> items = new ArrayList<GenericItem>();
        GenericItem item = null;
        boolean rootClosed = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                int depth = parser.getDepth();
                if (depth == 2 && "item".equals(parser.getName())) {
                    item = new GenericItem();
                } else if (depth == 3 && item != null) {
                    item.put(parser.getName(), parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == 2 && item != null) {
                    items.add(item);
                    item = null;
                } else if (parser.getDepth() == 1) {
                    rootClosed = true;
                }
            }
        }
        // The parser does not complain about elements left open at the end of the input.
        if (!rootClosed) {
            throw new IOException("Empty or truncated XML document");
        }
        return items;
    }
}
