package com.tencent.zebra.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.obdevio.R;
import com.tencent.photoedit.CropView;

import cooperation.zebra.ZebraPluginProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The effect screen driven as a user does, on Robolectric's 320x470 screen, for the tests of its tabs. The photo area
 * is 320x334: a 200x100 photo is read fitted to the screen, 320x160, and shown at window rows 87 to 247.
 */
public class EffectScreen {
    /**
     * 87 = (334 - 160) / 2: the 160-row picture is centred in the 334-row photo area, which starts
     * at window row 0.
     */
    public static final int TOP = 87;

    public PhotoEffectActivity activity;
    private final File dir;

    public EffectScreen(File dir) {
        this.dir = dir;
    }

    /** A photo in vertical bands of the given colours, left to right, saved as PNG. */
    public String photo(String name, int w, int h, int... bands) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Band index x * n / w: with 3 bands over 200 px, columns 0-66 take the first,
                // 67-133 the second, 134-199 the third. At least one colour must be given.
                bitmap.setPixel(x, y, bands[x * bands.length / w]);
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel reads back exactly as set.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Starts the screen with the photo, as the host does, and lets it settle. */
    public EffectScreen open(String path, Intent extras) throws Exception {
        // The given extras are copied, and the path is added as the host adds it.
        Intent intent = new Intent(extras).setClassName("com.tencent.obdevio", PhotoEffectActivity.class.getName())
                .putExtra("image_path", path);
        activity = Robolectric.buildActivity(PhotoEffectActivity.class, intent).setup().get();
        // No condition: this just runs the loop's one round and the 300 ms tail.
        settle(() -> true);
        return this;
    }

    public void settle(BooleanSupplier until) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. The real sleep lets background threads work
        // while the main looper's clock moves on in step.
        for (int i = 0; i < 250 && !until.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Runs whether or not the condition held, so callers check the condition again themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) throws InterruptedException {
        view(id).performClick();
        settle(() -> true);
    }

    /** The first view of this class in the photo area, or in the whole window. */
    public <T extends View> T find(Class<T> type) {
        // Depth-first in child order; returns null when no view of the class is found.
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Bitmap shot() {
        View window = activity.getWindow().getDecorView();
        // The whole window is drawn, panels included, so pixels are in window coordinates.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps confirm and reads the picture handed to the host. */
    public Bitmap send() throws Exception {
        click(R.id.crop_confirm);
        // The result is set asynchronously after the tap; wait for it before reading it.
        settle(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(
                shadowOf(activity).getResultIntent().getStringArrayListExtra(ZebraPluginProxy.EXTRA_PATHS).get(0));
    }

    /** On the crop tab, drags the frame's left edge (at x=20 round a 320x160 picture) to x. */
    public void dragFrameLeftEdge(float x) {
        View crop = find(CropView.class);
        // x 19 is 1 px left of the frame edge at 20; row 167 = 87 + 160 / 2, the picture's middle
        // row.
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 19, 167));
        // Ending at x - 1 keeps the same 1 px grab offset, so the edge lands at x.
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - 1, 167));
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x - 1, 167));
    }

    public static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    public static void stroke(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves; float arithmetic, so there is no rounding to whole pixels.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
    }

    public static boolean isRed(int color) {
        // Loose thresholds, so blended or antialiased red still counts.
        return Color.red(color) > 200 && Color.green(color) < 100 && Color.blue(color) < 100;
    }

    public static boolean near(int expected, int color) {
        // The summed RGB difference must be under 24; alpha is ignored.
        return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
                + Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }
}
