/*
 * Drives the editor activity with Robolectric from launch through the photo-source screens and
 * back, checking what the canvas holds after each result. The ActivityController in ctl is the
 * shared handle: launch() sets it, and comeBack and handBack pause the editor through it, deliver
 * a result, then resume it, so each result arrives while the editor is paused. openScreen stores
 * the intent that started a child screen in toScreen. handBack and capturedAfterRecreate then use
 * that intent as the request being answered, so openScreen must run before either of them. Photos
 * are told apart by one pixel's colour, which colour() reads.
 */
package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** The editor's photo and lifecycle jobs from the launcher, and the onActivityResult rules they rest on. */
public class EditorJobsTest extends AppTestSupport {

    /**
     * Set only by launch(), and so by start(). comeBack and handBack pause and resume the editor
     * through it, so a test that uses them must launch first.
     */
    private ActivityController<PicturizrActivity> ctl;
    /**
     * Intent of the screen most recently opened by openScreen. handBack names it as the request
     * being answered, and capturedAfterRecreate rebuilds the screen from it.
     */
    private Intent toScreen;

    /** The launcher shows the editor and opens the photo-source screen. */
    @Test
    public void startShowsEditorAndOpensPhotoSource() {
        // editor() comes from the shared support, not from launch(), so ctl stays unset in this
        // test, which uses neither comeBack nor handBack.
        PicturizrActivity editor = editor();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoSourceActivity.class.getName(), started.getComponent().getClassName());
        // The control panel must sit directly under the controller found for this editor.
        assertEquals(controller(editor).controlPanel.getParent(), controller(editor));
    }

    /** A photo picked from the album on the source screen covers the canvas. */
    @Test
    public void albumPhotoCoversCanvas() throws Exception {
        PicturizrActivity editor = launch();
        // Takes the source request the editor started on launch, checks its target class and
        // builds that screen from the same intent.
        PhotoSourceActivity source = openScreen(editor, PhotoSourceActivity.class);
        source.findViewById(R.id.btnPhotoAlbum).performClick();
        Uri picked = Uri.fromFile(image("album.png", 600, 300, Color.RED));
        // answer replies to the album request the screen just started and returns that request,
        // which is checked below to be a pick from the external image store.
        Intent pick = answer(source, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        handBack(editor, source);
        // The photo is not on the canvas as soon as the result arrives, so the test waits until
        // exactly one image is there.
        waitFor(() -> controller(editor).canvasLayer.getImages().size() == 1);
        ImageObject photo = controller(editor).canvasLayer.getImages().get(0);
        assertEquals(ImageObject.TYPE_PHOTO, photo.getImageType());
        assertEquals(Color.RED, colour(editor, 0));
        int w = editor.getResources().getDisplayMetrics().widthPixels;
        int h = editor.getResources().getDisplayMetrics().heightPixels;
        // Covering means the photo's box reaches every display edge. With the aspect kept, a 600
        // by 300 photo on a 480 by 800 display must be at least 800 tall and so at least 1600
        // wide.
        assertTrue(photo.getMinX() <= 0 && photo.getMaxX() >= w && photo.getMinY() <= 0 && photo.getMaxY() >= h);
    }

    /** The camera's capture is loaded from the MediaStore uri made before it started, also by a recreated screen. */
    @Test
    public void cameraPhotoLoadsFromInsertedUri() throws Exception {
        // With storage unmounted, the camera button shows the missing-card alert instead of
        // opening the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PicturizrActivity editor = launch();
        PhotoSourceActivity source = openScreen(editor, PhotoSourceActivity.class);
        source.findViewById(R.id.btnCamera).performClick();
        assertEquals("No memory card found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        source.findViewById(R.id.btnPhotoAlbum).performClick();
        // The returned request shows that the answered pick was the album's. Its cancel is given
        // before the camera is tried on the same screen.
        assertEquals(Intent.ACTION_PICK, answer(source, Activity.RESULT_CANCELED, null).getAction());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        source.findViewById(R.id.btnCamera).performClick();
        // The capture reaches a rebuilt screen, so the result handed back comes from that new
        // instance, not from source.
        handBack(editor, capturedAfterRecreate(source, Color.GREEN));
        waitFor(() -> controller(editor).canvasLayer.getImages().size() == 1);
        assertEquals(Color.GREEN, colour(editor, 0));
    }

    /** The Edit tab's new-photo button opens EditPhotoSourceActivity; its pick, album or camera, replaces the photo. */
    @Test
    public void newPhotoReplacesOldOne() throws Exception {
        // start() answers the first source request with old.png, so the editor holds one blue
        // photo before the new-photo screen opens.
        PicturizrActivity editor = start(image("old.png", 400, 600, Color.BLUE));
        // Kept so the wait below can detect replacement by identity, because the canvas holds one
        // image both before and after.
        ImageObject old = controller(editor).canvasLayer.getImages().get(0);
        EditPhotoSourceActivity picker = openNewPhotoScreen(editor);
        // The camera is tried with storage unmounted, and the album pick after it is the request
        // that gets answered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        picker.findViewById(R.id.btnNewPhotoCamera).performClick();
        picker.findViewById(R.id.btnNewPhotoAlbum).performClick();
        Intent pick = answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("new.png", 600, 300, Color.YELLOW))));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        handBack(editor, picker);
        waitFor(() -> controller(editor).canvasLayer.getImages().get(0) != old);
        assertEquals(1, controller(editor).canvasLayer.getImages().size());
        assertEquals(Color.YELLOW, colour(editor, 0));

        // The camera path is checked on a freshly opened new-photo screen, now with storage
        // mounted so the capture is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditPhotoSourceActivity again = openNewPhotoScreen(editor);
        again.findViewById(R.id.btnNewPhotoCamera).performClick();
        handBack(editor, capturedAfterRecreate(again, Color.GREEN));
        // Replacement by the capture shows only as the colour at index 0 turning green.
        waitFor(() -> colour(editor, 0) == Color.GREEN);
    }

    /** Back asks "Quit Picturizr"; No keeps the editor, Yes finishes it. */
    @Test
    public void backAsksThenQuits() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        pressBack(editor);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit Picturizr", shadowOf(ask).getTitle());
        // No closes the dialog without finishing the editor. Idling the main looper runs the work
        // the click posted, such as the dismissal, before the checks.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());
        pressBack(editor);
        // A second Back shows a new dialog, so the latest dialog is fetched again before Yes is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    /** Leaving and coming back rebuilds the canvas with its images, choices, active item and frame. */
    @Test
    public void leavingAndComingBackRebuildsCanvas() throws Exception {
        PicturizrActivity editor = start(image("photo.png", 400, 600, Color.BLUE));
        PhotoCompositeController before = controller(editor);
        ViewGroup items = before.controlPanel.findViewById(R.id.objectContainer);
        // Taps the first two overlay entries. The same container then holds the Frames tab's
        // entries, and its second frame is picked.
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        tap(editor, R.id.btnFrames);
        items.getChildAt(1).performClick();
        tap(editor, R.id.btnEdit);
        ((ViewGroup) items.getChildAt(0)).getChildAt(0).performClick();
        ArrayList<ImageObject> images = before.getCanvasImages();
        // The overlay choices are copied so the later comparison does not read the old
        // controller's own list.
        ArrayList<ObjectModel> chosen = new ArrayList<>(before.getSelectedOverlays());
        assertSame(images.get(1), before.getActiveObject());

        // A pause and resume alone must yield a new controller with the same canvas, choices,
        // active image and frame.
        ctl.pause().resume();

        PhotoCompositeController after = controller(editor);
        assertNotSame(before, after);
        assertEquals(images, after.canvasLayer.getImages());
        // Each restored image must have a drawable again and must not be left unloaded.
        images.forEach(image -> assertTrue(image.getDrawable() != null && !image.isUnloaded()));
        assertEquals(Color.BLUE, colour(editor, 0));
        assertSame(images.get(1), after.getActiveObject());
        // The second frames entry picked above is expected to be R.drawable.concert.
        assertEquals(R.drawable.concert, after.getFrameId());
        assertEquals(chosen, after.getSelectedOverlays());
    }

    /** Requests 3, 4 and 5: album data, the camera's own uri and a Facebook http address each become the photo. */
    @Test
    public void albumCameraAndFacebookAnswersLoadTheirPhoto() throws Exception {
        PicturizrActivity editor = start(image("photo.png", 400, 600, Color.BLUE));
        editor.onAlbumPhoto();
        comeBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("album.png", 300, 300, Color.RED))));
        waitFor(() -> colour(editor, 0) == Color.RED);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        editor.onCameraPhoto();
        // The camera request's output uri is read before answering, and the content resolver is
        // primed to return the green file's bytes for it. The answer carries no data, so the
        // editor must read the photo from that uri.
        Uri output = shadowOf(editor).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(editor.getContentResolver()).registerInputStream(output,
                new FileInputStream(image("camera.png", 300, 300, Color.GREEN)));
        comeBack(Activity.RESULT_OK, null);
        waitFor(() -> colour(editor, 0) == Color.GREEN);

        // The photo is written under data/graph/me, and the answer names it by an http address of
        // CMS_HOME plus graph/file/me/fb.png, which the editor must fetch.
        startServer();
        image("data/graph/me/fb.png", 300, 300, Color.MAGENTA);
        editor.onFacebookPhoto();
        String home = editor.getString(R.string.CMS_HOME);
        comeBack(Activity.RESULT_OK, new Intent().setData(Uri.parse(home + "graph/file/me/fb.png")));
        waitFor(() -> colour(editor, 0) == Color.MAGENTA);
        // Three replacements in a row still leave a single image on the canvas.
        assertEquals(1, controller(editor).canvasLayer.getImages().size());
    }

    /** Request 6: the temporary composite is deleted whether the save screen was cancelled or not. */
    @Test
    public void saveScreenResultDeletesTemporaryComposite() throws Exception {
        PicturizrActivity editor = start(image("photo.png", 400, 600, Color.BLUE));
        // The temporary composite lives in the app's files directory and, as the next checks show,
        // Save writes it.
        File composite = editor.getFileStreamPath("tmp_photo_composite.jpg");
        tap(editor, R.id.btnSave);
        assertTrue(composite.exists());
        comeBack(Activity.RESULT_CANCELED, null);
        assertFalse(composite.exists());

        tap(editor, R.id.btnSave);
        assertTrue(composite.exists());
        // A successful answer with a RESULT extra deletes it too, so the deletion does not depend
        // on the result code.
        comeBack(Activity.RESULT_OK, new Intent().putExtra("RESULT", "FACEBOOK_OK"));
        assertFalse(composite.exists());
    }

    /** Request 11: coming back from Settings redraws the panel on its Overlays tab. */
    @Test
    public void settingsAnswerRefreshesPanel() throws Exception {
        // start(null) cancels the first source screen, so the editor runs with an empty canvas and
        // the panel still works.
        PicturizrActivity editor = start(null);
        tap(editor, R.id.btnEdit);
        tap(editor, R.id.btnSettings);
        // The panel is taken before the pause, so this same view is expected to be switched back
        // to the Overlays tab.
        ControlPanelView panel = controller(editor).controlPanel;
        comeBack(Activity.RESULT_OK, null);
        assertTrue(panel.findViewById(R.id.btnOverlays).isSelected());
        assertFalse(panel.findViewById(R.id.btnEdit).isSelected());
    }

    /** Request 8: the store's file name puts that overlay on top and active. */
    @Test
    public void storeAnswerAddsDownloadedOverlay() throws Exception {
        PicturizrActivity editor = start(image("photo.png", 400, 600, Color.BLUE));
        File star = editor.getFileStreamPath("star.png");
        // The store answers only with a bare name, so the file must already be in the files
        // directory. The last check shows the editor resolves the name to that absolute path.
        Files.copy(image("star.png", 100, 100, Color.GREEN).toPath(), star.toPath());
        controller(editor).controlPanel.findViewById(R.id.btnGetMore).performClick();
        comeBack(Activity.RESULT_OK, new Intent().putExtra("download_url", "star.png"));
        ArrayList<ImageObject> images = controller(editor).getCanvasImages();
        assertEquals(2, images.size());
        assertEquals(Color.GREEN, colour(editor, 1));
        // The downloaded overlay goes to index 1, above the photo, and becomes the active object.
        assertSame(images.get(1), controller(editor).getActiveObject());
        ArrayList<ObjectModel> chosen = controller(editor).getSelectedOverlays();
        assertEquals(star.getAbsolutePath(), chosen.get(chosen.size() - 1).resFilePath);
    }


    /** Answers that bring nothing change nothing: the store's empty name, a cancelled pick, the closed new-photo screen. */
    @Test
    public void emptyAnswersLeaveCanvasUnchanged() throws Exception {
        PicturizrActivity editor = start(image("photo.png", 400, 600, Color.BLUE));
        ArrayList<ImageObject> images = controller(editor).getCanvasImages();
        tap(editor, R.id.btnGetMore);
        // An empty download_url leaves the canvas list equal to the one from before.
        comeBack(Activity.RESULT_OK, new Intent().putExtra("download_url", ""));
        assertEquals(images, controller(editor).canvasLayer.getImages());

        EditPhotoSourceActivity picker = openNewPhotoScreen(editor);
        picker.findViewById(R.id.btnNewPhotoAlbum).performClick();
        // A cancelled album pick must leave the new-photo screen open. Only Close finishes it, and
        // that result reaches the editor without touching the photo.
        answer(picker, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.btnClose).performClick();
        handBack(editor, picker);
        assertEquals(images, controller(editor).canvasLayer.getImages());
        assertEquals(Color.BLUE, colour(editor, 0));
    }

    private PicturizrActivity launch() {
        // setup() takes the editor through create, start and resume, and the controller is kept
        // for the pause and resume helpers.
        ctl = Robolectric.buildActivity(PicturizrActivity.class).setup();
        return ctl.get();
    }

    /** The launched editor; its first source screen answers with photo, or is backed out of (null). */
    private PicturizrActivity start(File photo) throws Exception {
        PicturizrActivity editor = launch();
        if (photo == null) {
            // A cancel with no data is how backing out of the first source screen is modelled.
            answer(editor, Activity.RESULT_CANCELED, null);
        } else {
            // The photo goes back as a sourcePhoto extra holding its file uri.
            answer(editor, Activity.RESULT_OK, new Intent().putExtra("sourcePhoto", Uri.fromFile(photo)));
            waitFor(() -> controller(editor).canvasLayer.getImages().size() == 1);
        }
        return editor;
    }

    /** The editor leaves for the screen it started last, which answers, and comes back. */
    private void comeBack(int resultCode, Intent data) throws Exception {
        // Pausing first gives the order an activity sees on a device, where the result arrives
        // before onResume.
        ctl.pause();
        answer(ctl.get(), resultCode, data);
        ctl.resume();
    }

    private <T extends Activity> T openScreen(Activity editor, Class<T> type) {
        // Takes the next unconsumed started-for-result intent, so calls must follow the order in
        // which the screens were started.
        toScreen = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), toScreen.getComponent().getClassName());
        return Robolectric.buildActivity(type, toScreen).setup().get();
    }

    /** The finished screen's result goes back to the editor, which was paused meanwhile. */
    private void handBack(Activity editor, Activity screen) {
        // The screen must have finished, so its result code and data are final when read.
        assertTrue(screen.isFinishing());
        ctl.pause();
        // The request is toScreen, so handBack only fits the screen most recently opened by
        // openScreen.
        shadowOf(editor).receiveResult(toScreen, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ctl.resume();
    }

    /**
     * The source screen, its camera open, is rebuilt from its saved state (as after a rotation);
     * the capture, of the given colour, comes back to the new screen.
     */
    private Activity capturedAfterRecreate(Activity screen, int color) throws Exception {
        // peek leaves the camera request queued on the old screen, and the recreated screen is
        // sent the result directly.
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture's bytes are served for the output uri made before the camera started, since
        // the camera's answer carries no data.
        shadowOf(screen.getContentResolver()).registerInputStream(output,
                new FileInputStream(image("camera.png", 300, 500, color)));
        Bundle state = new Bundle();
        // State is saved from the live screen, so the output uri must survive in the bundle for
        // the new instance to find the capture.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        Activity recreated = Robolectric.buildActivity(screen.getClass(), toScreen).setup(state).get();
        // RESULT_OK with null data leaves the rebuilt screen only the uri restored from state.
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        return recreated;
    }

    private EditPhotoSourceActivity openNewPhotoScreen(PicturizrActivity editor) {
        // The new-photo button is the second child of the category strip on the Edit tab.
        tap(editor, R.id.btnEdit);
        ViewGroup strip = controller(editor).controlPanel.findViewById(R.id.objectCategoryContainer);
        strip.getChildAt(1).performClick();
        return openScreen(editor, EditPhotoSourceActivity.class);
    }

    /**
     * Clicks the view with that id inside the editor's current control panel.
     */
    private static void tap(PicturizrActivity editor, int id) {
        controller(editor).controlPanel.findViewById(id).performClick();
    }

    private static void pressBack(Activity activity) {
        // Both key-down and key-up are sent, as in a full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static int colour(PicturizrActivity editor, int index) {
        ImageObject image = controller(editor).canvasLayer.getImages().get(index);
        // Reads pixel (1, 1) of the image's bitmap. The drawable must be a BitmapDrawable, or the
        // cast fails.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
    }
}
