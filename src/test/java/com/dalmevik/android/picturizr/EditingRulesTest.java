package com.dalmevik.android.picturizr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the editing jobs rest on: image placement and flip, the canvas limits, undo and the
 * panel's edit list and opacity mapping.
 */
public class EditingRulesTest extends AppTestSupport {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final int width = Math.min(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
    private final int height = Math.max(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
    private int refused;

    /** ImageObject.setPos: a box must keep 100 px on screen on each axis, else nothing moves. */
    @Test
    public void setPosKeepsHundredPixelsOnScreen() {
        ImageObject image = new ImageObject(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), res);
        image.load(res);
        assertTrue(image.setPos(width - 50, 200, 1, 1, 0));
        assertTrue(image.setPos(50, height - 50, 1, 1, 0));
        assertFalse(image.setPos(49, 200, 1, 1, 0));
        assertFalse(image.setPos(width - 49, 200, 1, 1, 0));
        assertFalse(image.setPos(200, height - 49, 1, 1, 0));
        assertFalse(image.setPos(200, 49, 1, 1, 0));
        assertEquals(50, image.getCenterX(), 0.01f);
        assertEquals(height - 50, image.getCenterY(), 0.01f);
    }

    /** First load: a photo is scaled by the larger ratio to cover the display, an overlay stays at 1; both centred; a file is sampled to the long side. */
    @Test
    public void firstLoadCoversWithPhotoOnly() throws Exception {
        Bitmap wide = Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888);
        ImageObject photo = new ImageObject(wide, res);
        photo.setImageType(ImageObject.TYPE_PHOTO);
        photo.load(res);
        assertEquals(height / 100f, photo.getScaleX(), 0.01f);
        assertEquals(height / 100f, photo.getScaleY(), 0.01f);
        ImageObject overlay = new ImageObject(wide, res);
        overlay.load(res);
        assertEquals(1f, overlay.getScaleX(), 0.01f);
        assertEquals(width / 2, overlay.getCenterX(), 0.01f);
        assertEquals(height / 2, overlay.getCenterY(), 0.01f);

        // In landscape a photo file is sampled down to the display's long side, as in portrait.
        RuntimeEnvironment.setQualifiers("+land");
        ImageObject file = new ImageObject(image("wide.jpg", 4 * height, 4 * width, Color.BLUE).getPath(), res);
        file.setImageType(ImageObject.TYPE_PHOTO);
        file.load(res);
        assertEquals(height, file.getWidth());
    }

    /** Flip is a toggle: flipping an overlay twice gives back its own pixels. */
    @Test
    public void flipTwiceRestoresPixels() {
        CanvasView canvas = canvas();
        canvas.addObjectOverlay(R.drawable.painted_left);
        int[] before = pixels(canvas.getActiveObject());
        canvas.flipOverlay();
        assertFalse(Arrays.equals(before, pixels(canvas.getActiveObject())));
        canvas.flipOverlay();
        assertArrayEquals(before, pixels(canvas.getActiveObject()));
    }

    /** Overlay limits: existing images under 7,000,000 pixels (photo counted, new overlay not), under ten images, on both add paths. */
    @Test
    public void overlayLimitsCountPixelsAndImages() {
        CanvasView canvas = canvas();
        List<ImageObject> images = canvas.getImages();
        canvas.setSelectedPhoto(Bitmap.createBitmap(1999, 3500, Bitmap.Config.ARGB_8888));
        canvas.addObjectOverlay(R.drawable.beard);
        assertEquals(2, images.size());
        canvas.addObjectOverlay(R.drawable.beard);
        assertEquals(2, images.size());
        assertEquals(1, refused);

        canvas.setSelectedPhoto(Bitmap.createBitmap(2000, 3500, Bitmap.Config.ARGB_8888));
        canvas.addObjectOverlay("/missing.png");
        assertEquals(1, images.size());
        assertEquals(2, refused);

        canvas.setSelectedPhoto(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 9; i++) {
            canvas.addObjectOverlay(R.drawable.pig);
        }
        canvas.addObjectOverlay("/missing.png");
        assertEquals(10, images.size());
        assertEquals(3, refused);
    }

    /** removeOverlays keeps the photo, wherever it lies, and makes it active; with no photo nothing stays active. */
    @Test
    public void removeOverlaysKeepsOnlyThePhoto() {
        CanvasView canvas = canvas();
        canvas.setSelectedPhoto(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ImageObject photo = canvas.getActiveObject();
        canvas.addObjectOverlay(R.drawable.beard);
        canvas.addObjectOverlay(R.drawable.pig);
        canvas.swapOverlays(0);
        canvas.removeOverlays();
        assertEquals(1, canvas.getImages().size());
        assertSame(photo, canvas.getActiveObject());
        assertFalse(photo.isUnloaded());

        canvas.removeAll();
        canvas.addObjectOverlay(R.drawable.beard);
        canvas.removeOverlays();
        assertTrue(canvas.getImages().isEmpty());
        assertNull(canvas.getActiveObject());
    }

    /** Undo: after the photo is deleted an empty canvas ignores Undo, and a lone overlay goes without asking. */
    @Test
    public void undoWithoutPhoto() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        PhotoCompositeController controller = controller(editor);
        controller.controlPanel.findViewById(R.id.btnUndo).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.canvasLayer.getImages().isEmpty());

        controller.controlPanel.findViewById(R.id.btnUndo).performClick();
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        controller.onOverlaySelected(R.drawable.beard);
        controller.controlPanel.findViewById(R.id.btnUndo).performClick();
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(controller.canvasLayer.getImages().isEmpty());
        assertTrue(controller.getSelectedOverlays().isEmpty());
    }

    /** Edit list: tags are list positions (the unlisted photo included), no order button after the last, swapping the last does nothing. */
    @Test
    public void editListTagsAndLastEntry() throws Exception {
        PhotoCompositeController controller = controller(editorWithPhoto());
        controller.onOverlaySelected(R.drawable.beard);
        controller.onOverlaySelected(R.drawable.pig);
        controller.controlPanel.findViewById(R.id.btnEdit).performClick();
        ViewGroup list = (ViewGroup) controller.controlPanel.findViewById(R.id.objectContainer);
        assertEquals(3, list.getChildCount());
        ViewGroup first = (ViewGroup) list.getChildAt(0), last = (ViewGroup) list.getChildAt(2);
        assertEquals(1, first.getChildAt(0).getTag());
        assertEquals(1, first.getChildAt(1).getTag());
        assertEquals(1, list.getChildAt(1).getTag());
        assertEquals(2, last.getChildAt(0).getTag());
        assertEquals(2, last.getChildAt(1).getTag());

        ImageObject top = controller.canvasLayer.getImages().get(2);
        controller.onOrder(2);
        assertSame(top, controller.canvasLayer.getImages().get(2));
        assertEquals(R.drawable.pig, controller.getSelectedOverlays().get(2).resId);
    }

    /** Opacity: progress 0-100 maps to alpha 0-255 (truncated) and the label shows the progress. */
    @Test
    public void opacityMapping() throws Exception {
        PhotoCompositeController controller = controller(editorWithPhoto());
        SeekBar bar = (SeekBar) controller.controlPanel.findViewById(R.id.opacitySeekBar);
        TextView label = (TextView) controller.controlPanel.findViewById(R.id.btnFade);
        int[][] cases = {{50, 127}, {0, 0}, {100, 255}};
        for (int[] c : cases) {
            bar.setProgress(c[0]);
            assertEquals(c[0] + "%", label.getText().toString());
            assertEquals(c[1], EditingJobsTest.alpha(controller.getActiveObject()));
        }
    }

    private CanvasView canvas() {
        CanvasView canvas = new CanvasView(RuntimeEnvironment.getApplication());
        canvas.setViewListener(new CanvasViewListener() {
            @Override
            public void onCanvasTap() {
            }

            @Override
            public void onMaxOverlayReached() {
                refused++;
            }
        });
        return canvas;
    }

    private static int[] pixels(ImageObject image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }
}
