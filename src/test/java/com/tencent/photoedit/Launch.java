package com.tencent.photoedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevio.common.business.QZoneBusinessLooper;
import com.tencent.zebra.effect.PhotoEffectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pasterserver.PasterServer;

/**
 * Starts a screen as the host would, in Robolectric: not a test (surefire leaves it out), run with
 * {@code mvn -q test -Dtest=Launch -Dscreen=edit -Dimage=/path/photo.jpg}. The intent carries image_path and, when
 * given as -D properties, p_e_f_camera, p_e_s_type, functionControl and btnConfirm (the edit screen) or refer (the
 * effect screen, -Dscreen=effect: PasterConstants.intent_params_refer). -Dpaster=true opens the effect screen in
 * paster mode (use_paster, and paster_id, paster_cate_id when given) with the stand-in paster server on loopback.
 * Without -Dimage a sample photo is written to target/. It saves target/screen-SCREEN.png and prints what the screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Only edit and effect are known; any other value throws before a photo is written or a
        // server is started.
        String screen = System.getProperty("screen", "edit");
        Class<? extends Activity> activityClass;
        if ("edit".equals(screen)) {
            activityClass = PhotoEditActivity.class;
        } else if ("effect".equals(screen)) {
            activityClass = PhotoEffectActivity.class;
        } else {
            throw new IllegalArgumentException("unknown -Dscreen=" + screen + " (known: edit, effect)");
        }
        String image = System.getProperty("image");
        if (image == null) {
            image = samplePhoto(new File("target/sample-photo.jpg"));
        }
        // The path is made absolute here, so a relative -Dimage is read against the directory
        // Maven runs in.
        Intent intent = new Intent().putExtra(PhotoEditActivity.IMAGE_PATH, new File(image).getAbsolutePath());
        // Extras go in only when their property is set; parseBoolean turns any text but true into
        // false.
        if (System.getProperty("p_e_f_camera") != null) {
            intent.putExtra("p_e_f_camera", Boolean.parseBoolean(System.getProperty("p_e_f_camera")));
        }
        for (String name : new String[] { "p_e_s_type", "functionControl" }) {
            if (System.getProperty(name) != null) {
                // A value that is not a whole number throws NumberFormatException and ends the
                // run.
                intent.putExtra(name, Integer.parseInt(System.getProperty(name)));
            }
        }
        if (System.getProperty("btnConfirm") != null) {
            intent.putExtra("btnConfirm", System.getProperty("btnConfirm"));
        }
        if (System.getProperty("refer") != null) {
            intent.putExtra("PasterConstants.intent_params_refer", Integer.parseInt(System.getProperty("refer")));
        }
        PasterServer server = null;
        // Boolean.getBoolean is true only when the paster property equals true, ignoring case.
        if (Boolean.getBoolean("paster")) {
            server = PasterServer.start(0);
            // Set before the activity is built below, so the address is in place from the screen's
            // first start.
            System.setProperty(QZoneBusinessLooper.SERVER_PROPERTY, server.getUrl());
            intent.putExtra("use_paster", true);
            for (String name : new String[] { "paster_id", "paster_cate_id" }) {
                if (System.getProperty(name) != null) {
                    intent.putExtra("PasterConstants." + name, System.getProperty(name));
                }
            }
        }
        // Robolectric's native graphics, first used by several threads at once, can crash or hang: use it here first
        BitmapFactory.decodeFile(image);

        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();

        View window = activity.getWindow().getDecorView();
        // setup() has laid out the decor view, so the shot has the window's full size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File("target/screen-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + screen + " (" + window.getWidth() + "x" + window.getHeight() + "), photo "
                + image);
        System.out.println("saved " + png.getAbsolutePath());
        describe(window, "  ");
        // The latest dialog may already be dismissed; only a showing one is described.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            describe(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A screen that closes during start, such as for a missing photo, reports its result code
        // here.
        if (activity.isFinishing()) {
            System.out.println("the screen closed, result " + shadowOf(activity).getResultCode());
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until nothing has been due for a second (the photo loads on its own thread). */
    private static void settle() throws InterruptedException {
        // Each round advances the looper 100 ms and sleeps 50 ms so the loading thread can post.
        // Ten idle rounds in a row (1 s of looper time) end it; 100 rounds cap it at 10 s of
        // looper time.
        int quiet = 0;
        for (int i = 0; i < 100 && quiet < 10; i++) {
            // Idleness is read before advancing, so a round counts as quiet only if nothing was
            // already due.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    /** Prints the shown texts, and the named images (their content description). */
    private static void describe(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // Clickable texts print as buttons and the rest as labels; an empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isClickable() ? "button " : "label ") + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "button [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list of the whole tree.
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String samplePhoto(File file) throws Exception {
        // An 800x600 diagonal gradient, orange at the top left to blue at the bottom right.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 800, 600, Color.rgb(255, 140, 0), Color.rgb(30, 90, 200),
                Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawPaint(paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
