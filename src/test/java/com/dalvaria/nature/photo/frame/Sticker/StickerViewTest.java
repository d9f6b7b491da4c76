/*
 * Tests StickerView hosted in a plain Activity, with one half-red, half-blue sticker and three
 * icons: delete, flip and zoom. The action listener is a dynamic proxy that appends each
 * callback's method name in order, so each test can assert the whole callback sequence. setUp
 * stores the view centre; from there the view shows the 100 px sticker at 160 px. pixel renders
 * the entire view to read one colour, and touch and swipe dispatch events straight to the view.
 */
package com.dalvaria.nature.photo.frame.Sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sticker.DeleteIconEvent;
import sticker.DrawableSticker;
import sticker.FlipIconEvent;
import sticker.StickerIcon;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private final List<String> events = new ArrayList<>();
    private StickerView view;
    private float cx, cy;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        view = new StickerView(activity, null);
        // The content view is set before start, resume and visible, so the view is laid out and
        // has the width and height the centre is computed from.
        activity.setContentView(view);
        controller.start().resume().visible();
        // In these tests the delete icon is hit at the top-left corner (cx-80, cy-80), flip at the
        // top-right, and zoom at the bottom right.
        StickerIcon delete = new StickerIcon(new ColorDrawable(Color.GREEN), 0);
        delete.setIconEvent(new DeleteIconEvent());
        StickerIcon flip = new StickerIcon(new ColorDrawable(Color.GREEN), 1);
        flip.setIconEvent(new FlipIconEvent());
        StickerIcon zoom = new StickerIcon(new ColorDrawable(Color.GREEN), 3);
        zoom.setIconEvent(new ZoomIconEvent());
        view.setIcons(Arrays.asList(delete, flip, zoom));
        view.setConstrained(true);
        view.setStickerActionListener((StickerView.StickerActionListener) Proxy.newProxyInstance(
                StickerView.class.getClassLoader(), new Class<?>[]{StickerView.StickerActionListener.class},
                (proxy, method, args) -> {
                    // The proxy records each listener call and returns null for all of them.
                    events.add(method.getName());
                    return null;
                }));
        view.addSticker(halfRedHalfBlue());
        // the 320 px wide view shows the 100 px sticker at 160 x 160 around its centre
        cx = view.getWidth() / 2f;
        cy = view.getHeight() / 2f;
    }

    private DrawableSticker halfRedHalfBlue() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        int[] red = new int[50 * 100];
        Arrays.fill(red, Color.RED);
        // A stride and width of 50 over 100 rows fill columns 0 to 49 with red, leaving the right
        // half blue.
        bitmap.setPixels(red, 0, 50, 0, 0, 50, 100);
        return new DrawableSticker(new BitmapDrawable(view.getResources(), bitmap));
    }

    private int pixel(float x, float y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void swipe(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void dragZoomAndTapMoveTheSticker() {
        // At 160 px the sticker spans cx-80 to cx+80, so cx-60 is in the red half.
        assertEquals(Color.RED, pixel(cx - 60, cy));
        swipe(cx, cy, cx + 40, cy + 30);
        // After the (40, 30) drag the sticker spans cx-40 to cx+120, so cx+100 is blue and (cx-60,
        // cy-60) is now empty.
        assertEquals(Color.BLUE, pixel(cx + 100, cy + 30));
        assertEquals(0, pixel(cx - 60, cy - 60));
        // the zoom icon sits at the bottom right corner; drag it out to twice the distance from the centre
        swipe(cx + 120, cy + 110, cx + 200, cy + 190);
        assertEquals(Color.BLUE, pixel(cx + 150, cy + 100));
        touch(MotionEvent.ACTION_DOWN, cx + 40, cy + 30);
        touch(MotionEvent.ACTION_UP, cx + 40, cy + 30);
        // The second quick tap on the same spot also reports a double tap after its click.
        touch(MotionEvent.ACTION_DOWN, cx + 40, cy + 30);
        touch(MotionEvent.ACTION_UP, cx + 40, cy + 30);
        assertEquals(Arrays.asList("onStickerAdded", "onStickerTouchedDown", "onStickerDragFinished",
                "onStickerTouchedDown", "onStickerZoomFinished", "onStickerTouchedDown", "onStickerClicked",
                "onStickerTouchedDown", "onStickerClicked", "onStickerDoubleTapped"), events);
    }

    @Test
    public void iconsFlipAndDeleteAndLockIgnoresTouches() {
        // A swipe that does not move taps the top-right flip icon, so the halves swap sides.
        swipe(cx + 80, cy - 80, cx + 80, cy - 80);
        assertEquals(Color.BLUE, pixel(cx - 60, cy));
        assertEquals(Color.RED, pixel(cx + 60, cy));
        // Tapping the top-left delete icon removes the sticker, leaving the centre empty.
        swipe(cx - 80, cy - 80, cx - 80, cy - 80);
        assertEquals(0, pixel(cx, cy));
        assertEquals(Arrays.asList("onStickerAdded", "onStickerTouchedDown", "onStickerFlipped",
                "onStickerTouchedDown", "onStickerDeleted"), events);

        view.addSticker(halfRedHalfBlue());
        events.clear();
        view.setLocked(true);
        // A locked view declines the touch, so dispatch returns false and no callbacks are
        // recorded.
        assertFalse(touch(MotionEvent.ACTION_DOWN, cx, cy));
        assertEquals(0, events.size());
    }
}
