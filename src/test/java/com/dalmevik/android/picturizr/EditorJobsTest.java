package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/**
 * The editor's jobs, each run from the launcher activity through the app's own classes.
 */
public class EditorJobsTest extends AppTestSupport {

    @Test
    public void startShowsEditorAndOpensPhotoSource() {
        PicturizrActivity editor = editor();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoSourceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(controller(editor).controlPanel.getParent(), controller(editor));
    }

    @Test
    public void albumPhotoCoversCanvas() throws Exception {
        PicturizrActivity editor = editorWithPhoto();
        ImageObject photo = controller(editor).canvasLayer.getImages().get(0);
        assertEquals(ImageObject.TYPE_PHOTO, photo.getImageType());
        int w = editor.getResources().getDisplayMetrics().widthPixels;
        int h = editor.getResources().getDisplayMetrics().heightPixels;
        assertEquals(Math.max(w / 400f, h / 600f), photo.getScaleX(), 0.01f);
    }
}
