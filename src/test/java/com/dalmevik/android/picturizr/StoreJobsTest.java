/*
 * Walks the overlay store, settings and help screens as a user would, starting from a
 * PicturizrActivity and building each next screen from the intent the previous one started. Each
 * activity is built separately by open, so results are carried back up the chain by hand with
 * receiveResult, and each step checks whether the caller finishes or stays open. The lists come
 * from the local server and the images written under data/cms in a Category/Publisher/Name.png
 * layout, which the category counts, publisher line and overlay names reflect; loading is awaited
 * with waitFor. text and showsText read labels out of single rows and whole view trees.
 */
package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevik.framework.android.ui.image.HttpImageView;
import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The store, settings and help jobs, run from the editor through the app's own screens.
 */
public class StoreJobsTest extends AppTestSupport {

    /**
     * Robolectric's setup runs the activity through create, start and resume until it is visible.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws a ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree, returning true at the first TextView whose whole text
     * equals text; a view that is neither a TextView nor a ViewGroup ends its branch.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Categories, overlays, detail, download, second tap, overlay on canvas, Download tab. */
    @Test
    public void storeDownloadsOverlayOntoCanvas() throws Exception {
        startServer();
        // Two categories: Eyes with one image and Hats with two, which gives the labels "Eyes(1)"
        // and "Hats(2)".
        image("data/cms/Eyes/Ann/Big_Eyes.png", 30, 20, Color.GREEN);
        image("data/cms/Hats/Carla/Party_Hat.png", 40, 30, Color.RED);
        image("data/cms/Hats/Carla/Top_Hat.png", 40, 30, Color.BLACK);
        PicturizrActivity editor = editorWithPhoto();
        editor.findViewById(R.id.btnGetMore).performClick();
        Intent toCategories = shadowOf(editor).getNextStartedActivityForResult().intent;

        MoreDownloadCategoryActivity categories = open(MoreDownloadCategoryActivity.class, toCategories);
        ListView categoryList = categories.findViewById(R.id.lstCategories);
        // The adapter is set only after the list has loaded, so the wait checks it is present and
        // holds both rows.
        waitFor(() -> categoryList.getAdapter() != null && categoryList.getAdapter().getCount() == 2);
        assertEquals("Eyes(1)", text(categoryList.getAdapter().getView(0, null, categoryList), R.id.name));
        assertEquals("Hats(2)", text(categoryList.getAdapter().getView(1, null, categoryList), R.id.name));
        // Position 1 is the Hats row.
        categoryList.performItemClick(null, 1, 2);
        Intent toOverlays = shadowOf(categories).getNextStartedActivityForResult().intent;

        MoreDownloadOverlayActivity overlays = open(MoreDownloadOverlayActivity.class, toOverlays);
        ListView overlayList = overlays.findViewById(R.id.lstCategories);
        waitFor(() -> overlayList.getAdapter() != null && overlayList.getAdapter().getCount() == 2);
        // The row at position 1 is expected to be Top_Hat, with Party_Hat before it.
        View row = overlayList.getAdapter().getView(1, null, overlayList);
        assertEquals("Top_Hat", text(row, R.id.name));
        assertEquals("published by Carla", text(row, R.id.publisher));
        // The image container's tag holds the HttpImageView; the wait checks the thumbnail really
        // loaded from the server.
        HttpImageView thumbnail = (HttpImageView) row.findViewById(R.id.imageContainer).getTag();
        waitFor(() -> thumbnail.getDrawable() != null);
        overlayList.performItemClick(null, 1, 2);
        Intent toDetail = shadowOf(overlays).getNextStartedActivityForResult().intent;

        MoreDownloadDetailActivity detail = open(MoreDownloadDetailActivity.class, toDetail);
        View download = detail.findViewById(R.id.btnDownload);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertTrue(detail.imageView.getDrawable() != null);
        download.performClick();
        // The detail screen's "Downloading..." spinner is an alert dialog too: wait for the title itself.
        waitFor(() -> "Download Complete!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Decoding only the bounds confirms the saved file is a PNG 40 pixels wide without loading
        // the whole bitmap.
        byte[] saved = Files.readAllBytes(detail.getFileStreamPath("Top_Hat.png").toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(saved, 0, saved.length, bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertEquals(40, bounds.outWidth);

        // Once saved, a second tap finishes the detail screen, and the relayed result makes
        // overlays and then categories finish in turn, each passing the name on.
        download.performClick();
        assertTrue(detail.isFinishing());
        shadowOf(overlays).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(overlays.isFinishing());
        shadowOf(categories).receiveResult(toOverlays, shadowOf(overlays).getResultCode(), shadowOf(overlays).getResultIntent());
        assertTrue(categories.isFinishing());
        assertEquals("Top_Hat.png", shadowOf(categories).getResultIntent().getStringExtra("download_url"));
        shadowOf(editor).receiveResult(toCategories, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());

        // The editor adds the downloaded overlay as a second canvas image, 40 pixels wide like the
        // file.
        assertEquals(2, controller(editor).canvasLayer.getImages().size());
        assertEquals(40, controller(editor).canvasLayer.getImages().get(1).getWidth());
        // After the download the editor's control panel shows a view with the text "Download".
        assertTrue(showsText(controller(editor).controlPanel, "Download"));
    }

    /** Back steps out one screen and leaves its caller open; Close ends the store with nothing. */
    @Test
    public void storeBackStepsOutAndCloseEndsStore() throws Exception {
        // A single image makes one category holding one overlay, hence the counts of 1 and
        // position 0 below.
        startServer();
        image("data/cms/Hats/Carla/Top_Hat.png", 40, 30, Color.BLACK);
        PicturizrActivity editor = editorWithPhoto();
        editor.findViewById(R.id.btnGetMore).performClick();
        Intent toCategories = shadowOf(editor).getNextStartedActivityForResult().intent;
        MoreDownloadCategoryActivity categories = open(MoreDownloadCategoryActivity.class, toCategories);
        ListView categoryList = categories.findViewById(R.id.lstCategories);
        waitFor(() -> categoryList.getAdapter() != null && categoryList.getAdapter().getCount() == 1);
        categoryList.performItemClick(null, 0, 1);
        Intent toOverlays = shadowOf(categories).getNextStartedActivityForResult().intent;
        MoreDownloadOverlayActivity overlays = open(MoreDownloadOverlayActivity.class, toOverlays);
        ListView overlayList = overlays.findViewById(R.id.lstCategories);
        waitFor(() -> overlayList.getAdapter() != null && overlayList.getAdapter().getCount() == 1);
        overlayList.performItemClick(null, 0, 1);
        Intent toDetail = shadowOf(overlays).getNextStartedActivityForResult().intent;

        MoreDownloadDetailActivity detail = open(MoreDownloadDetailActivity.class, toDetail);
        // Back finishes the detail screen, yet relaying its result leaves the overlay screen open.
        detail.findViewById(R.id.btnBack).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(overlays).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertFalse(overlays.isFinishing());
        // A second overlay screen from the same intent tests that screen's own Back; relaying its
        // result leaves the categories screen open.
        MoreDownloadOverlayActivity other = open(MoreDownloadOverlayActivity.class, toOverlays);
        other.findViewById(R.id.btnBack).performClick();
        assertTrue(other.isFinishing());
        shadowOf(categories).receiveResult(toOverlays, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        assertFalse(categories.isFinishing());

        // Close instead of Back: relaying this result makes the overlay screen finish and pass on
        // an empty download_url.
        detail = open(MoreDownloadDetailActivity.class, toDetail);
        detail.findViewById(R.id.btnCloseSettings).performClick();
        shadowOf(overlays).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(overlays.isFinishing());
        assertEquals("", shadowOf(overlays).getResultIntent().getStringExtra("download_url"));
        // A fresh overlay screen, as the first one is already finishing; its Close likewise
        // finishes categories with an empty name.
        MoreDownloadOverlayActivity closing = open(MoreDownloadOverlayActivity.class, toOverlays);
        closing.findViewById(R.id.btnCloseSettings).performClick();
        shadowOf(categories).receiveResult(toOverlays, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
        assertTrue(categories.isFinishing());
        assertEquals("", shadowOf(categories).getResultIntent().getStringExtra("download_url"));
        shadowOf(editor).receiveResult(toCategories, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        // An empty name adds nothing, so the canvas still holds only the photo.
        assertEquals(1, controller(editor).canvasLayer.getImages().size());

        // Close on the category screen itself ends with RESULT_CANCELED.
        MoreDownloadCategoryActivity closed = open(MoreDownloadCategoryActivity.class, toCategories);
        closed.findViewById(R.id.btnCloseSettings).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    /** Manage downloads (grid, delete), Clear cache, Facebook logout, Help. */
    @Test
    public void settingsRows() throws Exception {
        PicturizrActivity editor = editor();
        File downloaded = editor.getFileStreamPath("Top_Hat.png");
        // A file named like a downloaded overlay, plus an empty file under files/cache for Clear
        // cache to remove.
        Files.copy(image("x.png", 20, 20, Color.RED).toPath(), downloaded.toPath());
        File cached = new File(editor.getFilesDir(), "cache/entry");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        Facebook session = new Facebook();
        session.setAccessToken("token");
        // A saved session with a token makes the settings screen start out logged in.
        SessionStore.save(session, editor);
        // Drops a start-for-result the editor has already recorded, so the next one read is the
        // settings screen.
        shadowOf(editor).getNextStartedActivityForResult();
        editor.findViewById(R.id.btnSettings).performClick();
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent);
        ListView rows = settings.findViewById(R.id.lstMenu);

        // Rows by position: 0 manage downloads, 1 help, 2 clear cache, 3 Facebook logout.
        rows.performItemClick(null, 0, 0);
        ManageDownloadActivity manage = open(ManageDownloadActivity.class, shadowOf(settings).getNextStartedActivity());
        GridView grid = manage.findViewById(R.id.downloadGridView);
        assertEquals(1, grid.getAdapter().getCount());
        // Deleting through the grid cell removes the file and the adapter count falls from 1 to 0.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnDeleteOverlay).performClick();
        assertFalse(downloaded.exists());
        assertEquals(0, grid.getAdapter().getCount());

        rows.performItemClick(null, 2, 2);
        assertEquals("Cache Cleared.", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        assertEquals("Facebook Logout", text(rows.getAdapter().getView(3, null, rows), R.id.name));
        rows.performItemClick(null, 3, 3);
        // The logout runs off the UI thread, with the spinner showing until it has ended.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        waitFor(() -> !spinner.isShowing());
        // No session can be restored after logout, and the row label says so.
        assertFalse(SessionStore.restore(new Facebook(), settings));
        assertEquals("Facebook Logout (not logged in)", text(rows.getAdapter().getView(3, null, rows), R.id.name));

        // Help starts HelpActivity and the settings screen finishes itself.
        rows.performItemClick(null, 1, 1);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** Help opens from the panel and closes. */
    @Test
    public void helpOpensFromPanelAndCloses() {
        PicturizrActivity editor = editor();
        // Drops the start the editor recorded on launch, so the next started intent read is the
        // Help screen.
        shadowOf(editor).getNextStartedActivityForResult();
        editor.findViewById(R.id.btnHelp).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        HelpActivity help = open(HelpActivity.class, started);
        help.findViewById(R.id.btnCloseHelp).performClick();
        assertTrue(help.isFinishing());
    }
}
