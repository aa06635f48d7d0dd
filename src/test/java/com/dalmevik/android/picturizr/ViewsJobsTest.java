package com.dalmevik.android.picturizr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The views no screen uses yet, made in an activity and driven through their own touch and click
 * handling.
 */
public class ViewsJobsTest extends AppTestSupport {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The gauge at its own size in a screen; touches reach the scrubber only inside the gauge's bounds. */
    private OpacityGaugeView show(OpacityGaugeView gauge) {
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(gauge);
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return gauge;
    }

    private static List<Integer> drag(OpacityGaugeView gauge, float... xy) {
        List<Integer> values = new ArrayList<>();
        gauge.setOpacityGaugeViewListener(values::add);
        touch(gauge, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(gauge, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(gauge, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        return values;
    }

    /** Dragging the scrubber, from where it is drawn, reports 0-255, linear from minX to maxX and held at the ends. */
    @Test
    public void opacityGaugeReportsDrag() {
        OpacityGaugeView gauge = show(new OpacityGaugeView(activity));
        int min = gauge.minX;
        int max = gauge.maxX;
        float mid = (min + max) / 2f;
        List<Integer> values = drag(gauge, min + 10, 5, max, 5, mid, 5, min, 5, max + 40, 5, min - 40, 5);
        int half = Math.round((Math.round(mid) - min) / (float) (max - min) * 255);
        assertEquals(Arrays.asList(255, half, 0, 255, 0), values);
    }

    /** Each of the four buttons calls its own listener method. */
    @Test
    public void menuSourceButtonsCallListener() {
        MenuSourceView menu = new MenuSourceView(activity);
        activity.setContentView(menu);
        List<String> calls = new ArrayList<>();
        menu.setListener(new MenuSourceView.MenuSourceViewListener() {
            public void onSourceCloseClick() { calls.add("close"); }
            public void onSourceCameraClick() { calls.add("camera"); }
            public void onSourceAlbumClick() { calls.add("album"); }
            public void onSourceFacebookClick() { calls.add("facebook"); }
        });
        menu.findViewById(R.id.btnNewPhotoCamera).performClick();
        menu.findViewById(R.id.btnNewPhotoAlbum).performClick();
        menu.findViewById(R.id.btnNewPhotoFacebook).performClick();
        menu.findViewById(R.id.btnClose).performClick();
        assertEquals(Arrays.asList("camera", "album", "facebook", "close"), calls);
    }

    /** The vertical gauge is inverted, 255 at minY and 0 at maxY, never outside 0-255. */
    @Test
    public void opacityGaugeVerticalIsInverted() {
        OpacityGaugeView gauge = show(new OpacityGaugeView(activity, OpacityGaugeView.SliderMode.VERTICAL));
        int min = gauge.minY;
        int max = gauge.maxY;
        List<Integer> values = drag(gauge, 5, min, 5, min, 5, max, 5, max + 40, 5, min - 40);
        assertEquals(Arrays.asList(255, 0, 0, 255), values);
    }
}
