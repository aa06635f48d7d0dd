/*
 * Checks behaviour the store screens rely on by driving MoreDownloadDetailActivity,
 * HttpContentImageLoader and GenericItemLoader under Robolectric, reading results from button
 * states, the activity's result intent and delegate callbacks collected into lists. Most tests
 * first call startServer and write an image under data/, which the tests then fetch at the
 * CMS_HOME address plus the same relative path. waitFor polls until the background work has
 * reported back. The server is stopped, or files and cache entries are removed, partway through a
 * test to reach the error paths, so the order of steps inside each test matters.
 */
package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.dalmevik.framework.android.http.cache.HttpCacheManager;
import com.dalmevik.framework.android.ui.image.HttpContentImageLoader;
import com.dalmevik.framework.android.ui.image.ImageLoaderDelegate;
import com.dalmevik.framework.android.xml.generic.GenericItem;
import com.dalmevik.framework.android.xml.generic.GenericItemLoader;
import com.dalmevik.framework.android.xml.generic.GenericItemLoaderDelegate;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the store rests on: the detail screen's download button, the HTTP cache and the XML list
 * loader's error path.
 */
public class FrameworkRulesTest extends AppTestSupport {

    /**
     * Used both as the file path under data/ and as the suffix of the CMS_HOME address; its last
     * segment, Top_Hat.png, is the file name the detail screen saves under and hands back.
     */
    private static final String OVERLAY = "cms/Hats/Carla/Top_Hat.png";

    /**
     * Callers must start the server and write the image first; the method returns only once the
     * download button is visible, which the tests treat as the screen being ready to download.
     */
    private MoreDownloadDetailActivity detail() throws Exception {
        Intent intent = new Intent().putExtra("TITLE", "Top_Hat").putExtra("OVERLAY", OVERLAY);
        MoreDownloadDetailActivity detail =
                Robolectric.buildActivity(MoreDownloadDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Once saved, the button is selected and a tap hands back the name without downloading. */
    @Test
    public void detailSecondTapHandsBackNameWithoutDownloading() throws Exception {
        startServer();
        image("data/" + OVERLAY, 40, 30, Color.BLACK);
        MoreDownloadDetailActivity detail = detail();
        View download = detail.findViewById(R.id.btnDownload);
        assertFalse(download.isSelected());
        // The first tap starts a download whose success shows up later as the selected state, so
        // the test waits for it instead of asserting it right away.
        download.performClick();
        waitFor(download::isSelected);

        // Everything after this second tap is asserted without waiting, so the finish and the
        // result intent must happen synchronously inside the click.
        download.performClick();
        assertTrue(download.isEnabled());
        assertTrue(detail.isFinishing());
        // Only the bare file name comes back under download_url, not the address or a path.
        assertEquals("Top_Hat.png", shadowOf(detail).getResultIntent().getStringExtra("download_url"));
    }

    /** A failed download (image gone, server stopped) re-enables both buttons, unselected. */
    @Test
    public void detailDownloadErrorReenablesButtons() throws Exception {
        startServer();
        File image = image("data/" + OVERLAY, 40, 30, Color.BLACK);
        MoreDownloadDetailActivity detail = detail();
        View download = detail.findViewById(R.id.btnDownload);
        View back = detail.findViewById(R.id.btnBack);
        // The detail screen's own load in detail() may already have cached this address (see
        // httpCacheServesRepeatLoadsUntilCleared), so both the cache and the file are removed to
        // make the download really fail.
        HttpCacheManager.getInstance(detail).clearCache();
        assertTrue(image.delete());
        // Two passes: the first with the server running but the file missing, the second after the
        // server.stop() at the end of the first pass, so nothing answers at all.
        for (int attempt = 0; attempt < 2; attempt++) {
            download.performClick();
            // Both buttons are locked synchronously by the click and stay locked until the failure
            // is reported; back becoming enabled is the signal the attempt has ended.
            assertFalse(download.isEnabled());
            assertFalse(back.isEnabled());
            waitFor(back::isEnabled);
            assertTrue(download.isEnabled());
            assertFalse(download.isSelected());
            assertFalse(detail.isFinishing());
            // A failed attempt must leave no partial Top_Hat.png behind in the app's files
            // directory.
            assertFalse(detail.getFileStreamPath("Top_Hat.png").exists());
            server.stop();
        }
    }

    /** The detail screen and its download wait for no answer on the UI thread. */
    @Test
    public void detailAsksServerOffUiThread() throws Exception {
        // A server that takes connections and never answers; it closes after five seconds.
        String home = RuntimeEnvironment.getApplication().getString(R.string.CMS_HOME);
        // A listening socket on loopback at the CMS_HOME port with a backlog of 50 lets
        // connections queue up but never sends a byte back; startServer is not called in this
        // test.
        ServerSocket silent = new ServerSocket(URI.create(home).getPort(), 50, InetAddress.getLoopbackAddress());
        // A daemon Timer, so it cannot keep the JVM alive; closing the socket after 5000 ms ends
        // any connection still hanging on it.
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                try {
                    silent.close();
                } catch (IOException ignored) {
                }
            }
        }, 5000);
        // The clock starts before the activity is built, so both the screen setup and the download
        // click are inside the timed span.
        long start = System.currentTimeMillis();
        Intent intent = new Intent().putExtra("TITLE", "Top_Hat").putExtra("OVERLAY", OVERLAY);
        MoreDownloadDetailActivity detail =
                Robolectric.buildActivity(MoreDownloadDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btnDownload).performClick();
        // 4000 ms sits below the 5000 ms close: if setup or the click waited on the UI thread for
        // a reply, at least 5000 ms would pass and this fails.
        assertTrue(System.currentTimeMillis() - start < 4000);
        // Closing early ends the hanging requests; back being re-enabled then shows the download
        // reported its failure.
        silent.close();
        waitFor(detail.findViewById(R.id.btnBack)::isEnabled);
    }

    /** Framework rule: a second load of an address comes from the cache, even with the server gone, until clearCache. */
    @Test
    public void httpCacheServesRepeatLoadsUntilCleared() throws Exception {
        startServer();
        image("data/" + OVERLAY, 40, 30, Color.BLACK);
        Context context = RuntimeEnvironment.getApplication();
        Uri url = Uri.parse(context.getString(R.string.CMS_HOME) + OVERLAY);
        // Holds one entry per load in callback order: a string such as "40 fetched" or "40 cached"
        // built from the bitmap width and fromCache, or the Throwable from loaderError.
        List<Object> results = new ArrayList<>();
        ImageLoaderDelegate delegate = new ImageLoaderDelegate() {
            public void loaderStarted(Object loader) {}
            public void loaderImageReady(Object sender, Bitmap image, boolean fromCache) {
                results.add(image.getWidth() + (fromCache ? " cached" : " fetched"));
            }
            public void loaderCancelled(Object loader) {}
            public void loaderError(Object loader, Throwable error) { results.add(error); }
        };
        // Pass 0 fetches with the server up, pass 1 repeats the same address, pass 2 stops the
        // server first, and pass 3 also clears the cache, so only pass 3 can fail.
        for (int i = 0; i < 4; i++) {
            if (i == 2) {
                server.stop();
            } else if (i == 3) {
                HttpCacheManager.getInstance(context).clearCache();
            }
            // A new loader each pass, all sharing one delegate and hence one results list.
            HttpContentImageLoader loader = new HttpContentImageLoader(context);
            loader.setDelegate(delegate);
            loader.execute(url);
            // Copied into a fresh local because the lambda needs an effectively final value; pass
            // i waits for result i+1.
            int expected = i + 1;
            waitFor(() -> results.size() == expected);
        }
        assertEquals("40 fetched", results.get(0));
        assertEquals("40 cached", results.get(1));
        assertEquals("40 cached", results.get(2));
        assertTrue(results.get(3) instanceof Throwable);
        // After clearCache and a failed fetch, the cache holds no bytes for the address string.
        assertNull(HttpCacheManager.getInstance(context).getCachedBytes(url.toString()));
    }

    /** Framework rule: a malformed, unreachable or missing list address gives loaderError and no items. */
    @Test
    public void itemLoaderReportsBadAddresses() throws Exception {
        startServer();
        String home = RuntimeEnvironment.getApplication().getString(R.string.CMS_HOME);
        // Three bad inputs: a string that is not an address, loopback port 1, and a path under
        // CMS_HOME for which no file was written.
        for (String url : new String[] {"not an address", "http://127.0.0.1:1/categories", home + "nothing"}) {
            List<String> calls = new ArrayList<>();
            GenericItemLoader loader = new GenericItemLoader(RuntimeEnvironment.getApplication());
            loader.setListener(new GenericItemLoaderDelegate() {
                public void loaderStarted(Object l) { calls.add("started"); }
                public void loaderItemReady(Object l, GenericItem item, boolean fromCache) { calls.add("item"); }
                public void loaderFinished(Object l, int count) { calls.add("finished"); }
                public void loaderCancelled(Object l) { calls.add("cancelled"); }
                public void loaderError(Object l, Throwable error) {
                    assertNotNull(error);
                    calls.add("error");
                }
            });
            loader.execute(url);
            // Waits for two callbacks, then requires exactly started then error: no item, finished
            // or cancelled call may appear among them.
            waitFor(() -> calls.size() > 1);
            // The address is the assertion message, so a failure names which of the three inputs
            // went wrong.
            assertEquals(url, List.of("started", "error"), calls);
        }
    }
}
