/*
 * Drives saving and sharing from the editor: saveScreen taps Save in a PicturizrActivity holding a
 * photo and builds SaveCompositeActivity from the intent it started, keeping the editor, that
 * intent and the first canvas image in fields the tests and composite() read later. Album save and
 * share are checked through Robolectric's content resolver shadow, where mediaStoreImage captures
 * the bytes written to the first inserted image row, and through the alert dialogs shown. The
 * FacebookController and TwitterActivity tests build those screens from the save screen's started
 * intent and compare the files stored under data with the composite. Each activity is built on its
 * own, so results travel back only through explicit receiveResult calls.
 */
package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving and sharing the composite, from the editor's Save button.
 */
public class SaveShareJobsTest extends AppTestSupport {

    /** The row Robolectric's content resolver hands out for a screen's first insert. */
    private static final Uri FIRST_IMAGE = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

    /**
     * These three fields are set only by saveScreen; every test calls it before using them or
     * composite().
     */
    private PicturizrActivity editor;
    private Intent saveIntent;
    /**
     * Kept so the album test can check the very same object is still on the canvas after the
     * editor rebuilds it.
     */
    private ImageObject photo;

    /** Taps Save in the editor's control panel and opens the save screen it starts. */
    private SaveCompositeActivity saveScreen() throws Exception {
        editor = editorWithPhoto();
        photo = controller(editor).canvasLayer.getImages().get(0);
        editor.findViewById(R.id.btnSave).performClick();
        // Consumes the start the Save tap recorded, so the save screen is built from exactly the
        // intent the editor sent.
        saveIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SaveCompositeActivity.class, saveIntent).setup().get();
    }

    /** Where the MediaStore row's image bytes go. */
    private static ByteArrayOutputStream mediaStoreImage(Activity screen) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Must be registered before the click that inserts: writes the screen makes to the
        // FIRST_IMAGE row then land in out.
        shadowOf(screen.getContentResolver()).registerOutputStream(FIRST_IMAGE, out);
        return out;
    }

    private byte[] composite() throws Exception {
        // The composite the editor wrote into its private files directory under the name passed as
        // PHOTOCOMPOSITEPATH.
        return Files.readAllBytes(editor.getFileStreamPath("tmp_photo_composite.jpg").toPath());
    }

    /** Album save stores the composite in the MediaStore; the editor rebuilds its canvas. */
    @Test
    public void saveToAlbumStoresCompositeAndRebuildsCanvas() throws Exception {
        // Album save is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SaveCompositeActivity save = saveScreen();
        assertEquals("tmp_photo_composite.jpg", saveIntent.getStringExtra("PHOTOCOMPOSITEPATH"));
        // Pairs with callActivityOnResume further down, so the editor goes through a pause and
        // resume around the save screen before its canvas is checked.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
        ByteArrayOutputStream stored = mediaStoreImage(save);
        save.findViewById(R.id.btnSaveAlbum).performClick();

        // The insert targets the general images collection; the row it yields is FIRST_IMAGE, the
        // one mediaStoreImage listens on.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(save.getContentResolver()).getInsertStatements().get(0).getUri());
        Bitmap inserted = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
        // The centre pixel of the stored image must be strongly blue (blue above 200, red below
        // 50); thresholds rather than one exact colour leave room for JPEG compression.
        int centre = inserted.getPixel(inserted.getWidth() / 2, inserted.getHeight() / 2);
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Image saved to your Photo Album.", shadowOf(dialog).getMessage());
        // Pressing OK and idling the main looper runs the posted dismissal work, after which the
        // save screen is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.isFinishing());

        // Relaying the save screen's result and resuming the editor must leave only the original
        // photo object on the canvas and delete the temporary composite.
        shadowOf(editor).receiveResult(saveIntent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(editor);
        assertEquals(1, controller(editor).canvasLayer.getImages().size());
        assertSame(photo, controller(editor).canvasLayer.getImages().get(0));
        assertFalse(editor.getFileStreamPath("tmp_photo_composite.jpg").exists());
    }

    /** Share inserts the composite and offers it to a send chooser; a composite that is no image is refused. */
    @Test
    public void shareOffersInsertedImageToSendChooser() throws Exception {
        SaveCompositeActivity save = saveScreen();
        ByteArrayOutputStream stored = mediaStoreImage(save);
        // The valid composite bytes are kept so the file can be restored after the failure checks.
        byte[] composite = composite();
        File file = editor.getFileStreamPath("tmp_photo_composite.jpg");
        // Overwriting the file with text makes it undecodable; both Share and Save to album must
        // then show an error, insert no row and leave the screen open.
        Files.write(file.toPath(), "no image".getBytes());
        save.findViewById(R.id.btnShare).performClick();
        assertEquals("Error sharing photo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save.findViewById(R.id.btnSaveAlbum).performClick();
        assertEquals("Error saving to photo album.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No row was inserted by either failure, so the later successful share still gets
        // FIRST_IMAGE as its first row.
        assertTrue(shadowOf(save.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(save.isFinishing());

        Files.write(file.toPath(), composite);
        save.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and the stream it offers is the
        // inserted MediaStore row rather than the private file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(FIRST_IMAGE, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Bytes must have been written to the row before the chooser was started.
        assertTrue(stored.size() > 0);
        assertTrue(save.isFinishing());
    }

    /** The composite is uploaded to Facebook and the editor says it was shared. */
    @Test
    public void facebookShareUploadsCompositeAndEditorSaysSo() throws Exception {
        // The upload in this test needs the local server running.
        startServer();
        SaveCompositeActivity save = saveScreen();
        save.findViewById(R.id.btnSaveFacebook).performClick();
        Intent share = shadowOf(save).getNextStartedActivityForResult().intent;
        FacebookController facebook = Robolectric.buildActivity(FacebookController.class, share).setup().get();
        // FacebookController does the upload without further input and finishes itself when done.
        waitFor(facebook::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
        // The upload must reach the server byte for byte; the test expects it stored as
        // graph/me/upload-1.jpg under data.
        assertArrayEquals(composite(), Files.readAllBytes(new File(data, "graph/me/upload-1.jpg").toPath()));
        // The result is relayed from FacebookController to the save screen, which finishes, and
        // then to the editor, which shows the shared message.
        shadowOf(save).receiveResult(share, Activity.RESULT_OK, shadowOf(facebook).getResultIntent());
        assertTrue(save.isFinishing());
        shadowOf(editor).receiveResult(saveIntent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        assertEquals("Photo shared to Facebook.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Twitter posts the composite through the stand-in, once though it is left and come back to, and says so. */
    @Test
    public void twitterPostsComposite() throws Exception {
        startServer();
        SaveCompositeActivity save = saveScreen();
        save.findViewById(R.id.btnSaveTwitter).performClick();
        Intent post = shadowOf(save).getNextStartedActivityForResult().intent;
        // Pausing, stopping and bringing the screen back mimics leaving and returning; the file
        // count below requires that returning does not start a second post.
        TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, post).setup()
                .pause().stop().restart().start().resume().get();
        // Every thread named TwitterDroid is joined so all posting has ended before the files are
        // counted; with no such thread the loop does nothing.
        for (Thread poster : Thread.getAllStackTraces().keySet()) {
            if (poster.getName().equals("TwitterDroid")) poster.join();
        }
        // Exactly one stored file, even after the screen was left and reopened.
        assertEquals(1, new File(data, "twitpic").list().length);
        waitFor(twitter::isFinishing);

        assertEquals("Twit pic posted.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
        assertArrayEquals(composite(), Files.readAllBytes(new File(data, "twitpic/1.jpg").toPath()));
    }

    /** Without the server, or without the composite file, the post fails. */
    @Test
    public void twitterReportsFailureWithoutServerOrFile() throws Exception {
        SaveCompositeActivity save = saveScreen();
        save.findViewById(R.id.btnSaveTwitter).performClick();
        Intent post = shadowOf(save).getNextStartedActivityForResult().intent;
        // First failure: no server was started, so one toast has been shown.
        assertTwitterFails(post, 1);

        startServer();
        // Second failure: the server is up but the composite file is gone.
        editor.getFileStreamPath("tmp_photo_composite.jpg").delete();
        assertTwitterFails(post, 2);
        // Neither attempt stored anything, so the twitpic folder under data was never created.
        assertFalse(new File(data, "twitpic").exists());
    }

    /**
     * Builds a TwitterActivity from the same post intent and waits for it to finish itself; toasts
     * is the running total for the test, since earlier calls' toasts still count, hence 1 then 2.
     */
    private static void assertTwitterFails(Intent post, int toasts) throws Exception {
        TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, post).setup().get();
        waitFor(twitter::isFinishing);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("Failed to post Twit pic.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(twitter).getResultCode());
    }
}
