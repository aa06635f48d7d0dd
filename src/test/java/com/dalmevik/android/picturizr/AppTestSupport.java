package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the tests share: the editor started as the launcher starts it, answers to the screens it
 * opens, the stand-in server on a temporary data folder, and waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected StandInServer server;
    protected File data;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in server at CMS_HOME's port, serving a temporary folder. */
    protected File startServer() throws IOException {
        data = temp.newFolder("data");
        String home = RuntimeEnvironment.getApplication().getString(R.string.CMS_HOME);
        server = new StandInServer(data, URI.create(home).getPort());
        server.start();
        return data;
    }

    /** Runs the UI thread's queue until the condition holds, while background threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A solid image file of the given size and colour. */
    protected File image(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(temp.getRoot(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The editor, started from the launcher; it opens the photo-source screen at once. */
    protected PicturizrActivity editor() {
        return Robolectric.buildActivity(PicturizrActivity.class).setup().get();
    }

    protected static PhotoCompositeController controller(PicturizrActivity editor) {
        return (PhotoCompositeController) editor.mainView.getChildAt(0);
    }

    /** Answers the screen the activity started last for a result, as that screen would. */
    protected static Intent answer(Activity activity, int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    /** The editor with a 400x600 photo picked from the album on the first source screen. */
    protected PicturizrActivity editorWithPhoto() throws Exception {
        final PicturizrActivity editor = editor();
        Uri photo = Uri.fromFile(image("photo.jpg", 400, 600, Color.BLUE));
        answer(editor, Activity.RESULT_OK, new Intent().putExtra("sourcePhoto", photo));
        waitFor(() -> controller(editor).canvasLayer.getImages().size() == 1);
        return editor;
    }
}
