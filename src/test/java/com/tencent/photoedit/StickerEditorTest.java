/*
 * Exercises the sticker tool, reusing a PhotoEditActivityTest instance for open, click, settle,
 * shot and send, so this class must expose that instance's temp folder as its rule. Each test
 * starts with open, which opens a grey photo, selects the sticker tool and keeps its view in the
 * stickers field. touch builds one- or multi-finger events sent straight to that view, and tap,
 * slide and pinch are built from it. Asserts read the view's sticker list (centre, angle, flip
 * mode and the corner array picVex) or pixels of the window or the sent picture.
 */
package com.tencent.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.obdevio.R;
import com.tencent.ttpic.sdk.util.IntentUtils;
import com.tencent.zebra.effect.EffectScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sticker tool of the edit screen, driven as a user does. A 200x100 grey photo shows as 320x160 at window row
 * 155, and the sticker view covers it, so sticker coordinates are photo coordinates on the shown and the sent
 * picture. The built-in stickers all start 162 px wide (sun: a yellow circle; bear: a brown 2:1 bar; rabbit: a
 * pink 1:2 bar).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditorTest {
    private static final int TOP = 155;
    /**
     * Fill colours of the three built-in stickers, read back from shots of the thumbnails and the
     * placed stickers.
     */
    private static final int SUN = 0xFFFFC400;
    private static final int BEAR = 0xFF8D5524;
    private static final int RABBIT = 0xFFFF80AB;
    /**
     * JUnit makes a new test object for each test, so each test gets a fresh helper instance too.
     */
    private final PhotoEditActivityTest screen = new PhotoEditActivityTest();
    /**
     * Declaring the helper's folder as this class's rule makes JUnit create it before each test,
     * so photo has somewhere to write.
     */
    @Rule
    public final TemporaryFolder tmp = screen.tmp;

    @Test
    public void theToolOpensOnTheBuiltInStickersWithTheJumpFooterAndBackClosesThem() throws Exception {
        open();
        assertTrue(screen.view(R.id.sticker_selector_container).isShown());
        // While the selector is open, the undo button is hidden.
        assertFalse(screen.view(R.id.btn_undo).isShown());
        Bitmap shot = screen.shot();
        // The thumbnails sit in one row at window y 43, 80 px apart.
        assertEquals(SUN, shot.getPixel(40, 43));
        assertEquals(BEAR, shot.getPixel(120, 43));
        assertEquals(RABBIT, shot.getPixel(200, 43));
        assertTrue(screen.view(R.id.text_jump_pitu).isShown());

        // Back closes only the selector and keeps the screen open.
        screen.activity.onBackPressed();
        assertFalse(screen.view(R.id.sticker_selector_container).isShown());
        assertTrue(screen.view(R.id.btn_undo).isShown());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void aThumbnailAddsItsStickerCentredOrReplacesTheSelectedOneInPlace() throws Exception {
        open();
        // A pick closes the selector and centres the sticker on the photo, at 160,80 in photo
        // terms.
        pick(0);
        assertFalse(screen.view(R.id.sticker_selector_container).isShown());
        assertEquals(SUN, screen.shot().getPixel(160, TOP + 80));

        tap(160, 80); // the selected sticker again: the selector opens, and a pick replaces it
        pick(2);
        assertEquals(1, stickers().size());
        StickerView.DialogInfo rabbit = sticker(0);
        assertEquals("earRabbit", rabbit.dlgId);
        // The replacement keeps the replaced sticker's centre.
        assertEquals(160, rabbit.picCenter.x, 1);
        assertEquals(80, rabbit.picCenter.y, 1);
        // its frame is its own: as wide as the sun was, twice as tall
        assertEquals(162, rabbit.picVex[2] - rabbit.picVex[0], 1);
        assertEquals(324, rabbit.picVex[7] - rabbit.picVex[1], 1);
        assertEquals(RABBIT, screen.shot().getPixel(160, TOP + 140));

        tap(40, 30); // the first tap on the photo only deselects, the second opens the selector: a pick adds there
        assertFalse(screen.view(R.id.sticker_selector_container).isShown());
        tap(40, 30);
        pick(1);
        assertEquals(2, stickers().size());
        // The sticker lands at the tap point rather than the centre.
        assertEquals(40, sticker(1).picCenter.x, 1);
        assertEquals(30, sticker(1).picCenter.y, 1);
    }

    @Test
    public void aStickerDragsPinchesAndItsCornerHandlesZoomFlipAndDelete() throws Exception {
        open();
        pick(0);
        // The test keeps this entry and reads it after each gesture, and the view's updates show
        // up in it.
        StickerView.DialogInfo sun = sticker(0);
        // A tap away from the sticker clears the selection to -1.
        tap(20, 20);
        assertEquals(-1, stickers.getSelect());
        // A slide from the centre selects the sticker again and moves it by the same 40,20.
        slide(160, 80, 200, 100);
        assertEquals(0, stickers.getSelect());
        assertEquals(200, sun.picCenter.x, 1);
        assertEquals(100, sun.picCenter.y, 1);

        // Fingers 20 from the centre spread to 30 while turning 60 degrees. The scale 30/20 = 1.5
        // makes the 162 side 243, and the angle follows the turn.
        pinch(200, 100, 20, 30, 60);
        assertEquals(60, sun.angle, 0.5);
        assertEquals(243, side(sun), 1);

        // the zoom-rotate handle, pulled a third of the way in and turned back 45 degrees
        double turn = Math.toRadians(-45);
        // The handle at picVex[4],[5] is moved to two thirds of its offset from the centre and
        // rotated by -45 about it. The size becomes 243*2/3 = 162 and the angle 60-45 = 15, with
        // the centre unmoved.
        float dx = (sun.picVex[4] - 200) * 2 / 3;
        float dy = (sun.picVex[5] - 100) * 2 / 3;
        slide(sun.picVex[4], sun.picVex[5], 200 + (float) (dx * Math.cos(turn) - dy * Math.sin(turn)),
                100 + (float) (dx * Math.sin(turn) + dy * Math.cos(turn)));
        assertEquals(15, sun.angle, 0.5);
        assertEquals(162, side(sun), 2);
        assertEquals(200, sun.picCenter.x, 1);

        // Per these asserts, corner picVex[2],[3] flips the sticker and corner picVex[0],[1]
        // deletes it.
        tap(sun.picVex[2], sun.picVex[3]);
        assertEquals(1, sun.flipMode);
        tap(sun.picVex[0], sun.picVex[1]);
        assertEquals(0, stickers().size());
    }

    @Test
    public void aTurnEndingWithinThreeDegreesOfAQuarterSnapsToIt() throws Exception {
        open();
        pick(1);
        StickerView.DialogInfo bear = sticker(0);
        // An 88 degree turn ends 2 short of 90, inside the 3 degree snap, so the angle becomes
        // exactly 90 and the top edge vertical.
        pinch(160, 80, 20, 20, 88);
        assertEquals(90, bear.angle, 0.01);
        assertEquals(bear.picVex[0], bear.picVex[2], 0.01); // its top edge stands upright
        // From 90, a -4 turn ends 4 away from the quarter, outside the snap, so 86 stays.
        pinch(160, 80, 20, 20, -4);
        assertEquals(86, bear.angle, 0.5);
    }

    @Test
    public void leavingTheToolBakesTheStickersInAndUndoRedoTakeThemNewestFirst() throws Exception {
        open();
        pick(0);
        // The first tap deselects the sun and the second opens the selector there, so the bear
        // lands at 60,40.
        tap(60, 40);
        tap(60, 40);
        pick(1);
        // Inside the tool, undo takes the bear and then the sun; redo returns the sun and then the
        // bear.
        screen.click(R.id.btn_undo);
        assertEquals("generalSun", sticker(0).dlgId);
        screen.click(R.id.btn_undo);
        assertEquals(0, stickers().size());
        screen.click(R.id.btn_revert_undo);
        assertEquals("generalSun", sticker(0).dlgId);
        screen.click(R.id.btn_revert_undo);
        assertEquals(2, stickers().size());

        // Switching to doodle draws both stickers into the picture. From then on, one undo takes
        // the bear's pixels out and leaves grey at 60,40.
        screen.click(R.id.btn_doodle);
        Bitmap shot = screen.shot();
        assertEquals(SUN, shot.getPixel(160, TOP + 80));
        assertEquals(BEAR, shot.getPixel(60, TOP + 40));
        screen.click(R.id.btn_undo);
        assertEquals(0xFF808080, screen.shot().getPixel(60, TOP + 40));
        screen.click(R.id.btn_revert_undo);
        // The sent pixels are compared with near rather than exact equality.
        Bitmap sent = screen.send();
        assertTrue(EffectScreen.near(SUN, sent.getPixel(160, 80)));
        assertTrue(EffectScreen.near(BEAR, sent.getPixel(60, 40)));
    }

    @Test
    public void jumpToPituHandsItThePictureWithTheStickersForResult() throws Exception {
        open();
        pick(0);
        // With version 15 installed, the footer starts that package for a result.
        installPitu(15);
        ShadowActivity.IntentForResult jump = jump();
        assertEquals(PhotoEditActivity.REQUEST_JUMP_TO_PITU, jump.requestCode);
        assertEquals("com.tencent.ttpic", jump.intent.getComponent().getPackageName());
        ArrayList<Uri> sent = jump.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The stream entry's string is a file path, and the picture handed over already has the
        // sun drawn at 160,80.
        Bitmap handed = BitmapFactory.decodeFile(sent.get(0).toString());
        assertTrue(EffectScreen.near(SUN, handed.getPixel(160, 80)));
        // The progress dialog from the save is closed by the time of the jump.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Pitu's send intent carries the files as its stream too
        assertEquals(sent, IntentUtils.createSendMultipleIntent(sent).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutPitu15TheJumpOpensTheHostsBrowserPageOrSaysNotInstalled() throws Exception {
        open();
        // With version 14, the footer opens a page in the host's browser activity instead.
        installPitu(14);
        screen.view(R.id.text_jump_pitu).performClick();
        Intent page = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.QQBrowserActivity", page.getComponent().getClassName());
        assertEquals("http://tu.qq.com/websites/guide/sticker.html", page.getStringExtra("url"));

        // With activity checking on, an intent that nothing resolves fails to start, so the second
        // click ends in the not-installed toast.
        shadowOf(screen.activity.getApplication()).checkActivities(true);
        screen.view(R.id.text_jump_pitu).performClick();
        assertEquals(screen.activity.getString(R.string.not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveBeforeTheJumpShowsTheSaveErrorAndClosesTheProgress() throws Exception {
        open();
        installPitu(15);
        File pictures = screen.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A file in place of the pictures directory makes the save before the jump fail: the error
        // toast shows, the progress closes and nothing is started for a result.
        assertTrue(pictures.delete() && pictures.createNewFile());
        screen.view(R.id.text_jump_pitu).performClick();
        screen.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.activity.getString(R.string.zebra_save_pic_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());
    }

    // ---- helpers ----

    private StickerView stickers;

    /** Opens a 200x100 grey photo and selects the sticker tool. */
    private void open() throws Exception {
        screen.open(screen.photo("p.png", 200, 100, 0xFF808080), new Intent());
        screen.click(R.id.btn_sticker);
        ViewGroup container = (ViewGroup) screen.view(R.id.edit_container);
        // The sticker view is the edit container's last child once the tool is chosen, which this
        // cast relies on.
        stickers = (StickerView) container.getChildAt(container.getChildCount() - 1);
    }

    /** Taps the thumbnail in the given cell of the open selector. */
    private void pick(int cell) throws InterruptedException {
        // Idles first so a selector opened by the previous tap is laid out. Each grid cell holds
        // its thumbnail as the first child.
        screen.settle(() -> true);
        ViewGroup grid = (ViewGroup) screen.view(R.id.sticker_selector_layout);
        ((ViewGroup) grid.getChildAt(cell)).getChildAt(0).performClick();
        screen.settle(() -> true);
    }

    private List<StickerView.DialogInfo> stickers() {
        return stickers.getDialogInfos();
    }

    private StickerView.DialogInfo sticker(int index) {
        return stickers().get(index);
    }

    private static double side(StickerView.DialogInfo info) {
        // Length of the edge from corner 0 to corner 1, so it holds for a turned sticker: at 60
        // degrees a 243 edge spans about 121.5 across and 210.4 down.
        return Math.hypot(info.picVex[2] - info.picVex[0], info.picVex[3] - info.picVex[1]);
    }

    private void installPitu(int versionCode) {
        // Registers a fake package by name and version with the shadow package manager, so the
        // footer's check finds it installed.
        PackageInfo pitu = new PackageInfo();
        pitu.packageName = "com.tencent.ttpic";
        pitu.versionCode = versionCode;
        shadowOf(screen.activity.getPackageManager()).installPackage(pitu);
    }

    /** Opens the selector again with the tool button and taps its footer; the intent started for a result. */
    private ShadowActivity.IntentForResult jump() throws InterruptedException {
        screen.click(R.id.btn_sticker);
        screen.view(R.id.text_jump_pitu).performClick();
        // peek leaves the queued start in place for the get that returns it.
        screen.settle(() -> shadowOf(screen.activity).peekNextStartedActivityForResult() != null);
        return shadowOf(screen.activity).getNextStartedActivityForResult();
    }

    private void touch(int action, float... xy) {
        // xy holds x,y pairs, one per finger, and the pointer ids run 0 to n-1 in that order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state, buttons or flags and a
        // precision of 1. The event goes straight to the sticker view, so the coordinates are its
        // own.
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float x, float y) {
        // Down and up at one point, with no move between.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** One finger from (x0, y0) to (x1, y1) in ten moves. */
    private void slide(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Eleven moves, i from 0 to 10: the first repeats the start point and the last lands
        // exactly on the end.
        for (int i = 0; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Two fingers on either side of (x, y), r0 from it, turn by degrees while moving to r1 from it. */
    private void pinch(float x, float y, float r0, float r1, float degrees) {
        touch(MotionEvent.ACTION_DOWN, x + r0, y);
        // POINTER_DOWN with 1 in its index bits adds the second finger, opposite the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + r0, y, x - r0, y);
        // These keep their last values after the loop so the lifts happen at the final positions.
        float dx = r0;
        float dy = 0;
        // The fingers stay mirror images about x,y, so their midpoint never moves, while their
        // spacing goes from 2*r0 to 2*r1 and the line between them turns by degrees. For
        // pinch(160,80,20,20,88), the first finger ends at about 160.70,99.99.
        for (int i = 0; i <= 10; i++) {
            double turn = Math.toRadians(degrees * i / 10);
            float r = r0 + (r1 - r0) * i / 10;
            dx = (float) (r * Math.cos(turn));
            dy = (float) (r * Math.sin(turn));
            touch(MotionEvent.ACTION_MOVE, x + dx, y + dy, x - dx, y - dy);
        }
        // The second finger lifts first, then the first at its last position.
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + dx, y + dy, x - dx, y - dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }
}
