/*
 * Drives the photo edit activity under Robolectric with native graphics, the way a user would.
 * Each test builds a photo file, opens the screen on it through an intent, then clicks, touches
 * and reads pixels from a drawing of the whole window. open sets the controller and activity
 * fields, which view, shot, click and send all read, so every test calls open first. settle pumps
 * the paused main looper while other threads run. send turns a confirm into the saved bitmap. The
 * sticker and text tests reuse an instance of this class for the same helpers.
 */
package com.tencent.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.zebra.effect.EffectScreen.event;
import static com.tencent.zebra.effect.EffectScreen.isRed;
import static com.tencent.zebra.effect.EffectScreen.near;
import static com.tencent.zebra.effect.EffectScreen.stroke;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.obdevio.R;

import cooperation.zebra.ZebraPluginProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The edit screen driven as a user does, on Robolectric's 320x470 screen. A 200x100 photo fits it as 320x160, at
 * window rows 155 to 315.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {
    private static final int GREY = 0xFF808080;
    /**
     * Window row of the shown photo's top edge. A y coordinate on the shown picture plus this
     * gives the window row.
     */
    private static final int TOP = 155;

    /**
     * JUnit creates this folder before each test and deletes it afterwards. photo writes every
     * test picture here, and the sticker and text tests expose it through their own rule fields.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set again by each open, so a test that opens twice works on the newest screen from then on.
     */
    private ActivityController<PhotoEditActivity> controller;
    Activity activity;

    @Test
    public void opensThePhotoCentredWithDoodleSelected() throws Exception {
        // Two bands, white then blue, meet at photo x 100, which the 1.6 scale puts at window x
        // 160. Window x 40 and x 280 sit well inside each band, and 10 rows above the photo shows
        // the black backdrop.
        open(photo("p.png", 200, 100, Color.WHITE, Color.BLUE), new Intent());
        Bitmap shot = shot();
        assertEquals(Color.BLACK, shot.getPixel(160, TOP - 10));
        assertEquals(Color.WHITE, shot.getPixel(40, TOP + 40));
        assertEquals(Color.BLUE, shot.getPixel(280, TOP + 40));
        assertEquals("取消", text(R.id.cancel));
        // Doodle starts selected, so its colour buttons are on screen.
        assertTrue(view(R.id.red_btn).isShown());
    }

    @Test
    public void aMissingOrTooSmallPhotoClosesWithItsToast() throws Exception {
        // A path with no file behind it makes the screen finish at once with the not-exist toast.
        open(new File(tmp.getRoot(), "none.png").getPath(), new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.zebra_file_not_exsit_or_unvalid), ShadowToast.getTextOfLatestToast());
        // The second open replaces activity. A 300x63 picture decodes but is turned away with the
        // small-picture toast.
        open(photo("small.png", 300, 63, GREY), new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.zebra_smallpic_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void functionControlHidesToolsAndBtnConfirmRelabels() throws Exception {
        // As the asserts show, flag value 5 hides the crop and sticker buttons and keeps text,
        // while btnConfirm replaces the confirm label.
        open(photo("p.png", 200, 100, GREY), new Intent().putExtra("functionControl", 5).putExtra("btnConfirm", "完成"));
        assertFalse(view(R.id.btn_crop).isShown());
        assertTrue(view(R.id.btn_text).isShown());
        assertFalse(view(R.id.btn_sticker).isShown());
        assertEquals("完成", text(R.id.confirm));
    }

    @Test
    public void doodleDrawsHidingTheBarsAndMosaicAndRubberPaintThePhoto() throws Exception {
        // Three bands: the band index is x*3/200, so photo x 0-66 is black and 67-199 white, which
        // is window x 0 to about 107 after the 1.6 scale.
        open(photo("p.png", 200, 100, Color.BLACK, Color.WHITE, Color.WHITE), new Intent());
        // The doodle view is the first child of the edit container. Touches go straight to it in
        // its own coordinates, which are shown-photo coordinates, hence TOP is added when reading
        // the shot.
        View dood = ((ViewGroup) view(R.id.edit_container)).getChildAt(0);
        dood.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 30));
        dood.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 30));
        // While a finger is down, the bottom bar turns invisible and the colour buttons hide. The
        // lift brings them back.
        assertEquals(View.INVISIBLE, view(R.id.buttomlayout).getVisibility());
        assertFalse(view(R.id.red_btn).isShown());
        dood.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 30));
        dood.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 300, 30));
        assertTrue(view(R.id.buttomlayout).isShown());
        // Red is the starting colour, so the stroke along row 30 paints x 60 red.
        assertTrue(isRed(shot().getPixel(60, TOP + 30)));

        // The rubber wipes the stroke back to the black band under it.
        view(R.id.rubber_btn).performClick();
        stroke(dood, 20, 30, 300, 30);
        assertEquals(Color.BLACK, shot().getPixel(60, TOP + 30));

        view(R.id.masaic_btn).performClick();
        stroke(dood, 20, 100, 300, 100);
        // mosaic blocks are 5 px (160 / 28): the one at x 105-109 straddles the black/white edge at x 107
        int left = shot().getPixel(105, TOP + 100);
        assertEquals(left, shot().getPixel(109, TOP + 100));
        // A block mixing black and white takes one mid-tone across its width, neither pure black
        // nor pure white.
        assertTrue(Color.red(left) > 40 && Color.red(left) < 215);
    }

    @Test
    public void cropDragsTheFrameCropsAndKeepsAPendingRotation() throws Exception {
        // Four bands leave white at photo x 0-49 and grey beyond. A custom confirm label is set so
        // the label change during cropping can be seen.
        open(photo("p.png", 200, 100, Color.WHITE, GREY, GREY, GREY), new Intent().putExtra("btnConfirm", "完成"));
        click(R.id.btn_crop);
        View crop = ((ViewGroup) view(R.id.cropview_container)).getChildAt(0);
        // the crop view (rows 0 to 344, above the turn buttons) frames the photo at 20,102 - 300,242; drag the
        // frame's left edge in to x=120
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 19, 172));
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 119, 172));
        crop.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 119, 172));
        // After the drag, confirm carries the crop label instead of the custom one.
        assertEquals("裁剪", text(R.id.confirm));
        // the frame line (its outer half) at the new edge; the mask darkens the photo outside the frame only
        Bitmap frame = shot();
        assertEquals(Color.WHITE, frame.getPixel(118, 172));
        assertTrue(Color.red(frame.getPixel(60, 172)) < 0xC0);
        assertEquals(GREY, frame.getPixel(150, 172));

        // The frame ran 20 to 300 for 200 photo columns, a 1.4 scale, so the edge at 120 is photo
        // x about 71. The white strip (x 0-49) is cut away, and the grey remainder fills the view
        // down to window x 5.
        click(R.id.confirm);
        assertEquals("完成", text(R.id.confirm));
        assertTrue(near(GREY, shot().getPixel(5, 172)));

        // A right turn chosen in crop still takes effect after switching to doodle without
        // confirming: the sent picture comes out taller than wide.
        click(R.id.btn_crop);
        click(R.id.btn_crop_rotate_right);
        click(R.id.btn_doodle);
        Bitmap sent = send();
        assertTrue(sent.getHeight() > sent.getWidth());
    }

    @Test
    public void theCropFramesBottomCornerIsAboveTheTurnButtonsAndTakesADrag() throws Exception {
        // An 800-row photo fills the 470 rows at scale 0.5875, so its 480 columns show as 282.
        open(photo("tall.png", 480, 800, GREY), new Intent());
        click(R.id.btn_crop);
        int[] at = new int[2];
        view(R.id.btn_crop_rotate_right).getLocationInWindow(at);
        // The crop container ends at or above the top of the turn buttons, so the frame's lower
        // corner never lies under them.
        assertTrue(view(R.id.cropview_container).getBottom() <= at[1]);
        // the photo, shown 282x470, is framed at 68,20 - 251,324: a finger drags the bottom right corner in
        View window = activity.getWindow().getDecorView();
        // Events go through the decor view, so whichever view lies at that window point receives
        // them, as with a real finger.
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 251, 324));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 280));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200, 280));
        assertEquals("裁剪", text(R.id.confirm));
    }

    @Test
    public void undoAndRedoGoNewestFirstAcrossEditorsWithTheirArt() throws Exception {
        open(photo("p.png", 200, 100, GREY), new Intent());
        View dood = ((ViewGroup) view(R.id.edit_container)).getChildAt(0);
        // As these asserts pin down, the button shape is 0xFF555555 with nothing to undo and white
        // once a step exists.
        assertEquals(0xFF555555, shape(R.id.btn_undo));
        stroke(dood, 20, 30, 300, 30);
        // The second stroke is blue along row 100, so each undo step shows on its own row.
        view(R.id.blue_btn).performClick();
        stroke(dood, 20, 100, 300, 100);
        assertEquals(Color.WHITE, shape(R.id.btn_undo));
        click(R.id.btn_undo);
        click(R.id.btn_undo);
        assertEquals(0xFF555555, shape(R.id.btn_undo));
        // After both undos, one redo restores the red stroke and leaves blue off. The redo shape
        // stays white because one step remains.
        click(R.id.btn_revert_undo);
        assertTrue(isRed(shot().getPixel(60, TOP + 30)));
        assertEquals(GREY, shot().getPixel(60, TOP + 100));
        assertEquals(Color.WHITE, shape(R.id.btn_revert_undo));
        click(R.id.btn_revert_undo);
        // With every step back in place, the redo shape turns 0xFF555555.
        assertEquals(0xFF555555, shape(R.id.btn_revert_undo));

        // A round trip through crop keeps the history: undo still removes only the blue stroke,
        // and redo brings it back.
        click(R.id.btn_crop);
        click(R.id.btn_doodle);
        click(R.id.btn_undo);
        assertEquals(GREY, shot().getPixel(60, TOP + 100));
        assertTrue(isRed(shot().getPixel(60, TOP + 30)));
        click(R.id.btn_revert_undo);
        assertTrue(Color.blue(shot().getPixel(60, TOP + 100)) > 200);
    }

    @Test
    public void sendSavesANewPictureAndHandsItToTheHost() throws Exception {
        String src = photo("p.png", 200, 100, GREY);
        open(src, new Intent());
        stroke(((ViewGroup) view(R.id.edit_container)).getChildAt(0), 20, 30, 300, 30);
        Bitmap sent = send();
        // The sent picture has the shown size, 320x160, with the stroke at the same shown
        // coordinates. The source file stays 200 wide, so the save wrote a new file.
        assertEquals(320, sent.getWidth());
        assertEquals(160, sent.getHeight());
        assertTrue(isRed(sent.getPixel(60, 30)));
        assertEquals(200, BitmapFactory.decodeFile(src).getWidth());
    }

    @Test
    public void aFailedSaveShowsItsToastAndStaysForARetakeOrARetry() throws Exception {
        // A shot placed in the camera folder and opened with the camera flag.
        String shot = cameraShot("shot.png");
        open(shot, new Intent().putExtra("p_e_f_camera", true));
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Putting a plain file where the pictures directory was makes the save fail.
        assertTrue(pictures.delete() && pictures.createNewFile());
        click(R.id.confirm);
        // settle keeps pumping until the error toast appears, instead of a fixed wait.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.zebra_save_pic_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // from the camera, cancel then retakes the same shot
        click(R.id.cancel);
        // Cancel from the camera deletes the shot and asks for a new one at the same path.
        assertFalse(new File(shot).exists());
        assertEquals(shot, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra("qcamera_photo_filepath"));

        // a retry saves under the photo's own name
        open(photo("p.png", 200, 100, GREY), new Intent());
        // Clearing the toasts makes the next settle wait for this attempt's toast, not an old one.
        ShadowToast.reset();
        click(R.id.confirm);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        // The directory is restored between the two confirms, so the second confirm is a retry on
        // the same screen.
        assertTrue(pictures.delete() && pictures.mkdir());
        click(R.id.confirm);
        settle(() -> shadowOf(activity).getResultIntent() != null);
        assertTrue(shadowOf(activity).getResultIntent().getStringArrayListExtra(ZebraPluginProxy.EXTRA_PATHS).get(0)
                .contains("/p_edit_"));
    }

    @Test
    public void cancelAsksBeforeDroppingEditsAndClosesAtOnceWithout() throws Exception {
        open(photo("p.png", 200, 100, GREY), new Intent());
        stroke(((ViewGroup) view(R.id.edit_container)).getChildAt(0), 20, 30, 300, 30);
        // With a stroke drawn, cancel asks before finishing.
        click(R.id.cancel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.zebra_doodle_canceltips),
                ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        // The left button only closes the question and keeps the screen.
        dialog.findViewById(R.id.dialogLeftBtn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Back raises the same question again.
        activity.onBackPressed();
        assertTrue(dialog.isShowing());
        // The right button drops the edits and finishes.
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // On an untouched screen, cancel finishes directly, and the latest dialog, whatever it is,
        // is not showing.
        open(photo("q.png", 200, 100, GREY), new Intent());
        click(R.id.cancel);
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelFromTheCameraDeletesTheShotAndAsksForANewOne() throws Exception {
        String shot = cameraShot("shot.png");
        open(shot, new Intent().putExtra("p_e_f_camera", true));
        // In camera mode the colour buttons are not on screen at open.
        assertFalse(view(R.id.red_btn).isShown());
        click(R.id.cancel);
        assertFalse(new File(shot).exists());
        // The retake goes out for a result with code 666 and the shot's path.
        ShadowActivity.IntentForResult retake = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(666, retake.requestCode);
        assertEquals(shot, retake.intent.getStringExtra("qcamera_photo_filepath"));
        // An OK result finishes this screen and starts a new edit screen on the same path.
        shadowOf(activity).receiveResult(retake.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(shot, shadowOf(activity).getNextStartedActivity().getStringExtra(PhotoEditActivity.IMAGE_PATH));

        open(cameraShot("shot2.png"), new Intent().putExtra("p_e_f_camera", true));
        click(R.id.cancel);
        retake = shadowOf(activity).getNextStartedActivityForResult();
        // Drains every start queued so far, so the assertNull below sees only what the cancelled
        // result starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // A cancelled retake only finishes; nothing new starts.
        shadowOf(activity).receiveResult(retake.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPictureBackFromPituReopensTheScreenAndItsTempFileGoes() throws Exception {
        open(photo("p.png", 200, 100, GREY), new Intent());
        // A fake package installed with version 15 makes the sticker footer start it for a result.
        PackageInfo pitu = new PackageInfo();
        pitu.packageName = "com.tencent.ttpic";
        pitu.versionCode = 15;
        shadowOf(activity.getPackageManager()).installPackage(pitu);
        click(R.id.btn_sticker);
        view(R.id.text_jump_pitu).performClick();
        // The jump saves a temp picture first, so settle waits for the start to be queued. peek
        // leaves it in the queue for the get below.
        settle(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult jump = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(667, jump.requestCode);
        ArrayList<Uri> sent = jump.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The stream Uri's string is a plain file path here, so it is used directly as a File.
        File temp = new File(sent.get(0).toString());
        assertTrue(temp.exists());

        String back = photo("back.png", 200, 100, Color.BLUE);
        // Handing back a picture deletes the temp file, finishes this screen and starts a fresh
        // edit screen whose IMAGE_PATH is the returned picture.
        shadowOf(activity).receiveResult(jump.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_STREAM, Uri.parse(back)));
        settle(() -> !temp.exists());
        assertFalse(temp.exists());
        assertTrue(activity.isFinishing());
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), reopened.getComponent().getClassName());
        // The old screen is torn down before the reopened intent is opened with its own path.
        controller.pause().stop().destroy();
        open(reopened.getStringExtra(PhotoEditActivity.IMAGE_PATH), reopened);
        // Blue at the centre shows that the new screen loaded the returned all-blue photo.
        assertEquals(Color.BLUE, shot().getPixel(160, TOP + 80));
    }

    // ---- helpers (package-visible: TextEditorTest drives the screen with them too) ----

    String photo(String name, int w, int h, int... bands) throws Exception {
        // Each column takes band x*bands.length/w, so n colours split the width into n equal
        // stripes. For w 200 and two bands, x 0-99 get the first and x 100-199 the second; a
        // single band fills the whole picture.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, bands[x * bands.length / w]);
            }
        }
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixels read back from the file equal the set colours exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A shot of the in-app camera, which keeps its pictures in QQ_Images. */
    private String cameraShot(String name) throws Exception {
        // The picture is written in the temp folder, then moved into the controller's camera save
        // folder, which is created first. The assert stops the test if the move fails.
        File shot = new File(PhotoEditorController.SDCARD_IMG_SAVE, name);
        shot.getParentFile().mkdirs();
        assertTrue(new File(photo(name, 200, 100, GREY)).renameTo(shot));
        return shot.getPath();
    }

    void open(String path, Intent extras) throws Exception {
        // The caller's extras are copied into an intent aimed at the activity. The path is put
        // last, so it replaces any IMAGE_PATH already among the extras.
        Intent intent = new Intent(extras).setClassName("com.tencent.obdevio", PhotoEditActivity.class.getName())
                .putExtra(PhotoEditActivity.IMAGE_PATH, path);
        // setup runs create, start, post-create, resume and visible, so the views are laid out and
        // can be drawn.
        controller = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        activity = controller.get();
        // Loading can end in finishing instead of showing the tools, so settle waits for either
        // outcome.
        settle(() -> activity.isFinishing() || view(R.id.red_btn) != null);
    }

    void settle(BooleanSupplier until) throws InterruptedException {
        // Runs up to 250 rounds, each a 20 ms real sleep so other threads can work plus 20 ms of
        // main-looper time, about 5 s at most. The loop stops as soon as the condition holds.
        for (int i = 0; i < 250 && !until.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last 100 ms of looper time always runs, so settle(() -> true) is simply a 100 ms idle
        // that lets posted and briefly delayed UI work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) throws InterruptedException {
        // Each click is followed by that idle, so delayed UI changes are in place before the next
        // assert.
        view(id).performClick();
        settle(() -> true);
    }

    Bitmap send() throws Exception {
        click(R.id.confirm);
        // Waits for a result intent, then expects OK and a finishing screen, and decodes the first
        // path handed back.
        settle(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(
                shadowOf(activity).getResultIntent().getStringArrayListExtra(ZebraPluginProxy.EXTRA_PATHS).get(0));
    }

    Bitmap shot() {
        View window = activity.getWindow().getDecorView();
        // Draws the decor view into a bitmap the size of the window, so pixel coordinates are
        // window coordinates, including the backdrop around the photo.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour of the button's shape, above its word. */
    private int shape(int id) {
        // Reads the middle column at a fifth of the button's height below its top. For example, a
        // button at 100,400 sized 60x50 is read at 130,410.
        int[] at = new int[2];
        view(id).getLocationInWindow(at);
        return shot().getPixel(at[0] + view(id).getWidth() / 2, at[1] + view(id).getHeight() / 5);
    }
}
