/*
 * Follows a photo pick from Facebook's Graph through the photo-source screen, FacebookController
 * and FacebookPhotoDialog onto the editor's canvas, and checks the dialog's navigation, logout and
 * failure paths. The @Before step starts the test server and writes a user file, a 40-photo album
 * with one red, larger photo (p36) and one friend picture under the data folder. It also records
 * CMS_HOME as the base of every address checked. Each test opens the controller through the source
 * screen's Facebook button and waits for the dialog's list view before tapping rows. token() reads
 * the session's access token from preferences.
 */
package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalmevik.framework.android.http.cache.HttpCacheManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A photo from Facebook: the photo-source screen's Facebook button, FacebookController
 * signed in through the stand-in, FacebookPhotoDialog's menu, albums and pages, the editor's load.
 */
public class FacebookJobTest extends AppTestSupport {

    /**
     * Base address of the server, from which the expected result uris are built.
     */
    private String home;
    /**
     * Intent that started the controller, kept so the source screen can be given the controller's
     * result for that very request.
     */
    private Intent fbIntent;

    @Before
    public void facebookData() throws Exception {
        startServer();
        home = RuntimeEnvironment.getApplication().getString(R.string.CMS_HOME);
        new File(data, "graph/me").mkdirs();
        Files.write(new File(data, "graph/user.txt").toPath(), "Ann Example\n".getBytes());
        // Forty photos give two grid pages, 32 then 8, as the counts in the tests show.
        for (int i = 1; i <= 40; i++) {
            image(String.format("data/graph/albums/Holiday/p%02d.jpg", i), 8, 8, Color.GREEN);
        }
        // p36 is rewritten red and 30 by 20 so the picked photo can be told apart. On the second
        // page, which holds p33 to p40, it sits at grid position 3.
        image("data/graph/albums/Holiday/p36.jpg", 30, 20, Color.RED);
        image("data/graph/friends/Bo_Friend.png", 12, 12, Color.YELLOW);
    }

    /** The controller the source screen starts when its Facebook button is tapped. */
    private FacebookController facebook(PhotoSourceActivity source) {
        // The button starts the controller for a result, and the controller is built from that
        // same intent.
        source.findViewById(R.id.btnFacebook).performClick();
        fbIntent = shadowOf(source).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FacebookController.class, fbIntent).setup().get();
    }

    private FacebookController facebook() {
        return facebook(Robolectric.buildActivity(PhotoSourceActivity.class).setup().get());
    }

    /**
     * Scans every shown dialog and keeps the last FacebookPhotoDialog, or null if none was shown.
     */
    private static FacebookPhotoDialog latestDialog() {
        FacebookPhotoDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FacebookPhotoDialog) found = (FacebookPhotoDialog) d;
        }
        return found;
    }

    private static FacebookPhotoDialog photoDialog() throws Exception {
        final FacebookPhotoDialog dialog = latestDialog();
        // listView stays null until the dialog builds its first list, so taps before then would
        // find no list.
        waitFor(() -> dialog.listView != null);
        return dialog;
    }

    private static void tap(AbsListView list, int position) {
        // Builds a fresh row view and passes its position as both the position and the id the
        // click listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String row(FacebookPhotoDialog dialog, int position) {
        // Renders a fresh row and reads its album_name text.
        View view = dialog.listView.getAdapter().getView(position, null, dialog.listView);
        return ((TextView) view.findViewById(R.id.album_name)).getText().toString();
    }

    /**
     * Reads access_token from the facebook-session preferences. It is null when there is no
     * session, as after Logout.
     */
    private static String token() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getString("access_token", null);
    }

    /** Menu, album, second page, a pick; the photo lands on the editor's canvas. */
    @Test
    public void facebookPhotoLandsOnCanvas() throws Exception {
        PicturizrActivity editor = editor();
        Intent sourceIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        PhotoSourceActivity source = Robolectric.buildActivity(PhotoSourceActivity.class, sourceIntent).setup().get();
        FacebookController controller = facebook(source);
        FacebookPhotoDialog dialog = photoDialog();

        // The menu has three rows. Row 0 leads to the albums and row 2 to the friends' pictures,
        // as later taps show.
        assertEquals(3, dialog.listView.getAdapter().getCount());
        tap(dialog.listView, 0);
        waitFor(() -> dialog.currentDisplay == FacebookPhotoDialog.DISPLAY_ALBUM);
        assertEquals("Holiday", row(dialog, 0));
        tap(dialog.listView, 0);
        waitFor(() -> dialog.gridView != null && dialog.gridView.getAdapter().getCount() == 32);
        dialog.findViewById(R.id.btnNextPhotos).performClick();
        waitFor(() -> dialog.gridView.getAdapter().getCount() == 8);
        // A grid that asks for positions out of order gets each position's own thumbnail.
        FacebookPhotoAdapter grid = new FacebookPhotoAdapter(controller, "{\"data\":[{},{}]}", token());
        // With a null convertView, the adapter gives back the same view each time a position is
        // asked for again.
        View second = grid.getView(1, null, dialog.gridView);
        assertNotSame(second, grid.getView(0, null, dialog.gridView));
        assertSame(second, grid.getView(1, null, dialog.gridView));
        // Position 3 on the second page is p36.
        tap(dialog.gridView, 3);

        waitFor(controller::isFinishing);
        Uri address = shadowOf(controller).getResultIntent().getData();
        // The result names the photo by the server's graph/file address, not by a local file.
        assertEquals(home + "graph/file/albums/Holiday/p36.jpg", address.toString());
        // The controller's result goes to the source screen under fbIntent, then the source's
        // result goes to the editor under sourceIntent.
        shadowOf(source).receiveResult(fbIntent, shadowOf(controller).getResultCode(), shadowOf(controller).getResultIntent());
        shadowOf(editor).receiveResult(sourceIntent, shadowOf(source).getResultCode(), shadowOf(source).getResultIntent());
        waitFor(() -> controller(editor).canvasLayer.getImages().size() == 1);
        ImageObject photo = controller(editor).canvasLayer.getImages().get(0);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A width of 30 shows p36 loaded at full size. The centre pixel is checked against a
        // tolerance because JPEG coding shifts colours.
        assertEquals(30, bitmap.getWidth());
        int centre = bitmap.getPixel(15, 10);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        // The fetched bytes stay in the HTTP cache under the same address.
        assertNotNull(HttpCacheManager.getInstance(editor).getCachedBytes(address.toString()));
    }

    /** Previous and Back step out one level at a time; Back from the menu cancels. */
    @Test
    public void previousAndBackStepOutThenCancel() throws Exception {
        FacebookController controller = facebook();
        FacebookPhotoDialog dialog = photoDialog();
        tap(dialog.listView, 0);
        waitFor(() -> dialog.currentDisplay == FacebookPhotoDialog.DISPLAY_ALBUM);
        tap(dialog.listView, 0);
        waitFor(() -> dialog.gridView != null && dialog.gridView.getAdapter().getCount() == 32);
        // Prev is hidden on the first page, and Next on the last.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnPrevPhotos).getVisibility());
        dialog.findViewById(R.id.btnNextPhotos).performClick();
        waitFor(() -> dialog.gridView.getAdapter().getCount() == 8);
        assertEquals(View.GONE, dialog.findViewById(R.id.btnNextPhotos).getVisibility());
        dialog.findViewById(R.id.btnPrevPhotos).performClick();
        waitFor(() -> dialog.gridView.getAdapter().getCount() == 32);
        // Prev restores page one, starting again at p01.
        assertEquals("p01.jpg", ((JSONObject) dialog.gridView.getAdapter().getItem(0)).getString("name"));

        // Back from the grid returns to the album list, and Back again to the menu.
        dialog.onBackPressed();
        assertEquals(FacebookPhotoDialog.DISPLAY_ALBUM, dialog.currentDisplay);
        assertEquals("Holiday", row(dialog, 0));
        dialog.onBackPressed();
        assertEquals(FacebookPhotoDialog.DISPLAY_MENU, dialog.currentDisplay);
        tap(dialog.listView, 2);
        waitFor(() -> dialog.currentDisplay == FacebookPhotoDialog.DISPLAY_FRIENDS_PHOTO);
        dialog.onBackPressed();
        assertEquals(FacebookPhotoDialog.DISPLAY_MENU, dialog.currentDisplay);
        assertEquals("My Photo Albums", row(dialog, 0));
        dialog.onBackPressed();
        // Back from the menu finishes the controller with a cancel.
        waitFor(controller::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller).getResultCode());
    }

    /** A friend stands for the friend's Graph picture; Logout and Graph errors cancel; an answer with no photos shows none. */
    @Test
    public void friendPictureLogoutAndGraphError() throws Exception {
        FacebookController controller = facebook();
        FacebookPhotoDialog dialog = photoDialog();
        tap(dialog.listView, 2);
        waitFor(() -> dialog.currentDisplay == FacebookPhotoDialog.DISPLAY_FRIENDS_PHOTO);
        // A friend entry returns a picture address with the access token appended, not a file
        // address.
        tap(dialog.gridView, 0);
        waitFor(controller::isFinishing);
        String address = shadowOf(controller).getResultIntent().getData().toString();
        String token = token();
        assertEquals(home + "graph/Bo_Friend/picture?access_token=" + token, address);
        // Fetching that address yields the 12-pixel friend image.
        byte[] picture = HttpCacheManager.fetch(address);
        assertEquals(12, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());

        FacebookController again = facebook();
        FacebookPhotoDialog menu = photoDialog();
        // A second controller keeps the same stored token.
        assertEquals(token, token());
        // Logout finishes with a cancel and removes the stored token.
        menu.findViewById(R.id.btnFBLogout).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(token());

        FacebookController failing = facebook();
        FacebookPhotoDialog albums = photoDialog();
        tap(albums.listView, 0);
        waitFor(() -> albums.currentDisplay == FacebookPhotoDialog.DISPLAY_ALBUM);
        // A first photo answer with no photo list shows an empty grid; Back leads to the albums.
        albums.loadPhotoView("{}", token(), FacebookPhotoDialog.DISPLAY_PHOTO);
        assertEquals(0, albums.gridView.getAdapter().getCount());
        albums.onBackPressed();
        // Moving the album folder away makes the next album request fail on the server.
        assertTrue(new File(data, "graph/albums/Holiday").renameTo(new File(data, "gone")));
        tap(albums.listView, 0);
        waitFor(failing::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failing).getResultCode());
        // The failure ends in a cancel plus a toast.
        assertEquals("Facebook request failed.", ShadowToast.getTextOfLatestToast());

        // The first answer fails: the dialog goes with its spinner, and shown again it answers Back.
        assertTrue(new File(data, "graph/user.txt").delete());
        FacebookController noUser = facebook();
        // With the user file gone the first request fails, and the controller finishes on its own.
        waitFor(noUser::isFinishing);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // No progress dialog may still be showing after that failure.
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        FacebookPhotoDialog gone = latestDialog();
        // The dismissed dialog, shown again, still closes on Back.
        gone.show();
        gone.onBackPressed();
        assertFalse(gone.isShowing());
    }
}
