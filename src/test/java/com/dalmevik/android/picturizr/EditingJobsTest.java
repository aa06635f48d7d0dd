/*
 * Exercises the editor's editing jobs end to end under Robolectric. Each test starts from
 * editorWithPhoto, works the control panel's buttons and lists by performClick, and feeds built
 * touch events to the canvas or the opacity bar. It then checks the canvas image list, the active
 * object, the selected overlays, the frame and the panel's visibility. The helpers hold no state
 * and only look views up in the controller's control panel. Fades are ended by calling
 * onAnimationEnd directly, so visibility can be checked at once.
 */
package com.dalmevik.android.picturizr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The editing jobs, each run from the editor with a photo through the panel's own views.
 */
public class EditingJobsTest extends AppTestSupport {

    /**
     * Puts pointer index 1 into the action's index bits, so the event reports the second finger
     * going down: ACTION_POINTER_DOWN is 5 and the shift is 8, giving 0x105.
     */
    private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** A category and a thumbnail put the overlay on top, active; the tenth image is the limit. */
    @Test
    public void overlayGoesOnTopUntilTheLimit() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        // Nine overlay categories are expected before any overlay is chosen.
        assertEquals(9, group(editor, R.id.objectCategoryContainer).getChildCount());
        // Picks the first thumbnail of the third category, so the canvas holds the photo and one
        // overlay.
        addOverlay(editor, 2, 0);
        List<ImageObject> images = controller(editor).canvasLayer.getImages();
        assertEquals(2, images.size());
        assertEquals(ImageObject.TYPE_OVERLAY, images.get(1).getImageType());
        assertSame(images.get(1), controller(editor).getActiveObject());
        // Entry 0 of the selected overlays belongs to the photo, so the new overlay's entry is at
        // index 1, matching its place in the image list.
        assertEquals(R.drawable.beard, controller(editor).getSelectedOverlays().get(1).resId);

        // Eight more overlays bring the canvas to ten images, counting the photo.
        for (int i = 0; i < 8; i++) {
            group(editor, R.id.objectContainer).getChildAt(0).performClick();
        }
        assertEquals(10, images.size());
        // An eleventh add is refused: neither list grows, and the limit dialog is shown instead.
        group(editor, R.id.objectContainer).getChildAt(0).performClick();
        assertEquals(10, images.size());
        assertEquals(10, controller(editor).getSelectedOverlays().size());
        assertEquals("Overlay Limit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** A tap and the menu key fade the panel; a drag moves the active image, two fingers scale and turn it. */
    @Test
    public void touchTogglesPanelMovesScalesAndTurns() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        addOverlay(editor, 2, 0);
        CanvasView canvas = controller(editor).canvasLayer;
        ControlPanelView panel = controller(editor).controlPanel;
        // A down and an up at the same point, with no move between them, count as a tap and start
        // the panel fading out.
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        touch(canvas, MotionEvent.ACTION_UP, 100, 100);
        panel.onAnimationEnd(panel.fadeAnimation);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The menu key toggles the panel back in.
        editor.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        panel.onAnimationEnd(panel.fadeAnimation);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ImageObject overlay = canvas.getActiveObject();
        float x = overlay.getCenterX(), y = overlay.getCenterY();
        // The drag goes from (100,100) by (30,40), so the active overlay's centre must shift by
        // exactly that amount.
        drag(canvas, 100, 100, 30, 40);
        assertEquals(x + 30, overlay.getCenterX(), 0.01f);
        assertEquals(y + 40, overlay.getCenterY(), 0.01f);

        touch(canvas, MotionEvent.ACTION_DOWN, 150, 200);
        // The fingers start 100 apart on a horizontal line at (150,200) and (250,200), with their
        // midpoint at (200,200).
        touch(canvas, POINTER_1_DOWN, 150, 200, 250, 200);
        for (int i = 0; i < 3; i++) {
            // They move to (200,100) and (200,300): now 200 apart and vertical, with the same
            // midpoint. The move is repeated three times, and the expected scale is still 2, not
            // 8, so scale is measured from where the fingers started.
            touch(canvas, MotionEvent.ACTION_MOVE, 200, 100, 200, 300);
        }
        touch(canvas, POINTER_1_UP, 200, 100, 200, 300);
        touch(canvas, MotionEvent.ACTION_UP, 200, 100);
        // 200 / 100 gives scale 2, and horizontal to vertical is a quarter turn. Because the
        // midpoint never moved, the centre keeps its x + 30.
        assertEquals(2f, overlay.getScaleX(), 0.01f);
        assertEquals(Math.PI / 2, overlay.getAngle(), 0.01);
        assertEquals(x + 30, overlay.getCenterX(), 0.01f);
        panel.onAnimationEnd(panel.fadeAnimation);
        // A gesture that moved is not a tap, so the panel stays visible.
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A two-finger tap that never moved is one tap, whichever finger lifts.
        touch(canvas, MotionEvent.ACTION_DOWN, 150, 200);
        touch(canvas, POINTER_1_DOWN, 150, 200, 250, 200);
        touch(canvas, POINTER_1_UP, 150, 200, 250, 200);
        touch(canvas, MotionEvent.ACTION_UP, 150, 200);
        panel.onAnimationEnd(panel.fadeAnimation);
        // Had each lifted finger counted as a tap, the panel would have toggled twice and ended
        // visible.
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    /** Flip mirrors the active overlay's pixels and keeps its centre and scale. */
    @Test
    public void flipMirrorsOverlayInPlace() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        // Uses the seventh thumbnail of the first category.
        addOverlay(editor, 0, 6);
        ImageObject overlay = controller(editor).getActiveObject();
        // Moves the overlay away from where it was placed, so keeping the centre is shown at a
        // spot other than the start.
        drag(controller(editor).canvasLayer, 100, 100, -20, 30);
        float x = overlay.getCenterX(), y = overlay.getCenterY(), scale = overlay.getScaleX();
        int[] before = pixels(overlay, false);

        click(editor, R.id.btnFlip);
        assertEquals(x, overlay.getCenterX(), 0.01f);
        assertEquals(y, overlay.getCenterY(), 0.01f);
        assertEquals(scale, overlay.getScaleX(), 0.01f);
        // The flip must change the pixels, and mirroring the old pixels row by row must give the
        // new ones. That makes it a left-right mirror.
        assertFalse(Arrays.equals(before, pixels(overlay, false)));
        assertArrayEquals(before, pixels(overlay, true));

        // The photo, red on the left, as its loader hands it in: Flip toggles it, and a rebuild keeps it as shown.
        int[] colours = new int[40 * 60];
        // Builds a 40x60 image with columns 0 to 19 red and columns 20 to 39 blue, so a mirror is
        // visible in the pixels.
        for (int i = 0; i < colours.length; i++) colours[i] = i % 40 < 20 ? Color.RED : Color.BLUE;
        // Replaces the photo and makes it the active object, as the next line relies on.
        controller(editor).setPhoto(Bitmap.createBitmap(colours, 40, 60, Bitmap.Config.ARGB_8888));
        ImageObject photo = controller(editor).getActiveObject();
        int[] own = pixels(photo, false);
        click(editor, R.id.btnFlip);
        assertArrayEquals(own, pixels(photo, true));
        // A second flip restores the original order.
        click(editor, R.id.btnFlip);
        assertArrayEquals(own, pixels(photo, false));
        // A third flip leaves the photo mirrored. A pause and resume must then keep the same
        // object, still shown mirrored.
        click(editor, R.id.btnFlip);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(editor);
        assertSame(photo, controller(editor).canvasLayer.getImages().get(0));
        assertArrayEquals(own, pixels(photo, true));
    }

    /** Fade shows the bar; touching it sets the active image's alpha and the "NN%" label. */
    @Test
    public void fadeBarSetsAlphaAndLabel() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        addOverlay(editor, 3, 0);
        ControlPanelView panel = controller(editor).controlPanel;
        panel.findViewById(R.id.btnFade).performClick();
        View bar = panel.findViewById(R.id.opacitySeekBar);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());

        // A touch a quarter of the bar's height from the top gives three quarters of the range,
        // shown as 75%.
        touch(bar, MotionEvent.ACTION_DOWN, 20, bar.getHeight() / 4f);
        touch(bar, MotionEvent.ACTION_UP, 20, bar.getHeight() / 4f);
        assertEquals("75%", ((TextView) panel.findViewById(R.id.btnFade)).getText().toString());
        // 255 * 0.75 = 191.25, and the assertion expects 191.
        assertEquals(191, alpha(controller(editor).getActiveObject()));
        // Only the active overlay fades; the photo keeps full alpha.
        assertEquals(255, alpha(controller(editor).canvasLayer.getImages().get(0)));
    }

    /** A frame thumbnail lays the frame over the canvas; the first entry is "no frame". */
    @Test
    public void frameThumbnailLaysFrame() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        click(editor, R.id.btnFrames);
        ViewGroup frames = group(editor, R.id.objectContainer);
        // Five frame entries, where entry 0 means no frame.
        assertEquals(5, frames.getChildCount());
        frames.getChildAt(1).performClick();
        assertEquals(R.drawable.concert, controller(editor).getFrameId());
        assertNotNull(controller(editor).frameLayer.getBackground());
        frames.getChildAt(0).performClick();
        // Entry 0 sets the blank frame id rather than 0. Start over, checked elsewhere, gives 0.
        assertEquals(R.drawable.blank, controller(editor).getFrameId());
    }

    /** The Edit list selects, reorders and deletes chosen overlays on canvas and list alike. */
    @Test
    public void editListSelectsOrdersAndDeletes() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        addOverlay(editor, 2, 0);
        addOverlay(editor, 3, 0);
        PhotoCompositeController controller = controller(editor);
        List<ImageObject> images = controller.canvasLayer.getImages();
        ImageObject beard = images.get(1), glasses = images.get(2);
        click(editor, R.id.btnEdit);
        ViewGroup list = group(editor, R.id.objectContainer);
        // Three entries for the photo and two overlays.
        assertEquals(3, list.getChildCount());

        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // The first child inside the first row makes the beard active.
        assertSame(beard, controller.getActiveObject());

        // A click on the second row itself swaps the two overlays. The selected overlays follow
        // the canvas order, so the beard's entry moves to index 2.
        list.getChildAt(1).performClick();
        assertSame(glasses, images.get(1));
        assertSame(beard, images.get(2));
        assertEquals(R.drawable.beard, controller.getSelectedOverlays().get(2).resId);

        ((ViewGroup) list.getChildAt(2)).getChildAt(1).performClick();
        // The second child of the third row deletes the beard. The canvas, the selected overlays
        // and the list all shrink together.
        assertEquals(2, images.size());
        assertSame(glasses, images.get(1));
        assertEquals(2, controller.getSelectedOverlays().size());
        assertEquals(1, list.getChildCount());
    }

    /** Undo drops the last overlay, asks before the photo; Start over keeps only the photo. */
    @Test
    public void undoAndStartOver() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        PhotoCompositeController controller = controller(editor);
        List<ImageObject> images = controller.canvasLayer.getImages();
        ImageObject photo = images.get(0);
        addOverlay(editor, 2, 0);
        // Undo removes only the last overlay and its selected entry; the photo's entry stays.
        click(editor, R.id.btnUndo);
        assertEquals(1, images.size());
        assertEquals(1, controller.getSelectedOverlays().size());
        click(editor, R.id.btnUndo);
        // With only the photo left, undo asks first, and the photo is not removed yet.
        assertEquals("Delete your photo?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, images.size());

        addOverlay(editor, 2, 0);
        addOverlay(editor, 3, 0);
        click(editor, R.id.btnFrames);
        group(editor, R.id.objectContainer).getChildAt(1).performClick();
        click(editor, R.id.btnEdit);
        // The first entry in the category row under Edit asks before starting over. Nothing
        // changes until the answer, so three images remain.
        group(editor, R.id.objectCategoryContainer).getChildAt(0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start Over", shadowOf(ask).getTitle());
        assertEquals(3, images.size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so anything the confirmation posted has happened before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, images.size());
        // The same photo object survives and becomes active again. Frame and overlays are cleared,
        // leaving the photo's single selected entry.
        assertSame(photo, images.get(0));
        assertSame(photo, controller.getActiveObject());
        assertEquals(0, controller.getFrameId());
        assertNull(controller.frameLayer.getBackground());
        assertEquals(1, controller.getSelectedOverlays().size());

        addOverlay(editor, 2, 0);
        click(editor, R.id.btnEdit);
        ((ViewGroup) group(editor, R.id.objectContainer).getChildAt(0)).getChildAt(1).performClick();
        // Deleting the only overlay from the Edit list leaves the photo on its own.
        assertEquals(1, images.size());
        assertSame(photo, images.get(0));
        assertEquals(1, controller.getSelectedOverlays().size());
    }

    /**
     * Casts whatever the control panel holds under id, so id must name a ViewGroup.
     */
    private static ViewGroup group(PicturizrActivity editor, int id) {
        return (ViewGroup) controller(editor).controlPanel.findViewById(id);
    }

    private static void click(PicturizrActivity editor, int id) {
        controller(editor).controlPanel.findViewById(id).performClick();
    }

    /**
     * Opens the overlay screen, clicks the category button inside category number category, then
     * clicks thumbnail number item.
     */
    private static void addOverlay(PicturizrActivity editor, int category, int item) {
        click(editor, R.id.btnOverlays);
        group(editor, R.id.objectCategoryContainer).getChildAt(category)
                .findViewById(R.id.btnOverlayCategory).performClick();
        group(editor, R.id.objectContainer).getChildAt(item).performClick();
    }

    /**
     * Splits the move into three equal steps; for dx = 30 the moves land at +10, +20 and +30, then
     * the finger lifts at the end point.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 3; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 3, y + dy * i / 3);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Sends one touch event with a finger at each (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        // Each x, y pair is one finger; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run 0 to n - 1, so each pointer's id equals its index, as the POINTER_1 actions
            // assume.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Both times are 0, and precision is 1 on both axes. The event is marked as coming from a
        // touchscreen.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatching, rather than calling onTouchEvent, goes through the view's own touch
        // listeners as a real touch would.
        view.dispatchTouchEvent(event);
        // The event is handed back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** The image's pixels, each row read left to right or, when mirrored, right to left. */
    private static int[] pixels(ImageObject image, boolean mirrored) {
        // Assumes the image's drawable is a BitmapDrawable; any other drawable makes the cast
        // fail.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] out = new int[w * h];
        // The stride w packs the rows back to back, so pixel (x, row) is at row * w + x.
        bitmap.getPixels(out, 0, w, 0, 0, w, h);
        if (mirrored) {
            for (int row = 0; row < h; row++) {
                // Swaps from both ends toward the middle; in an odd width the centre column stays
                // put.
                for (int i = 0, j = w - 1; i < j; i++, j--) {
                    int t = out[row * w + i];
                    out[row * w + i] = out[row * w + j];
                    out[row * w + j] = t;
                }
            }
        }
        return out;
    }

    /** The alpha the image draws with. */
    static int alpha(ImageObject image) {
        // The image is drawn once on a throwaway 1x1 canvas before its drawable's alpha is read,
        // so the value is the one used when drawing.
        image.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return image.getDrawable().getAlpha();
    }
}
