/*
 * Drives the whole effect activity through the EffectScreen helper under Robolectric with native
 * graphics, so screenshots and sent bitmaps hold real pixels. Each test writes a small photo of
 * one or two colours into a temporary folder and opens the screen on it. It then acts through
 * clicks, strokes on the DoodView, crop-frame drags and back key events. Results are read from
 * views, pixels, toasts, dialogs and the log lines under the tags UserAction and ClickReport. Some
 * tests open the screen several times on one photo path.
 */
package com.tencent.zebra.effect;

import static com.tencent.zebra.effect.EffectScreen.TOP;
import static com.tencent.zebra.effect.EffectScreen.isRed;
import static com.tencent.zebra.effect.EffectScreen.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.obdevio.R;
import com.tencent.photoedit.DoodView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The effect screen's jobs that are not a single tab's: open, switch tabs, confirm, cancel and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEffectActivityTest {
    private static final int GREY = 0xFF808080;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EffectScreen screen;

    @Before
    public void setUp() {
        screen = new EffectScreen(tmp.getRoot());
    }

    @Test
    public void opensWithThePhotoAndTheDoodleTabAndSpacesTheTabsEvenly() throws Exception {
        screen.open(screen.photo("p.png", 200, 100, Color.WHITE, Color.BLUE), new Intent());
        Bitmap shot = screen.shot();
        // The photo is expected to sit below TOP, so 10 px above TOP is the black backdrop. x = 40
        // and x = 280 fall on either side of the middle of the 320 px width, where the two colours
        // handed to photo are expected.
        assertEquals(Color.BLACK, shot.getPixel(160, TOP - 10));
        assertEquals(Color.WHITE, shot.getPixel(40, TOP + 40));
        assertEquals(Color.BLUE, shot.getPixel(280, TOP + 40));
        assertTrue(screen.view(R.id.tab_arrow_1).isShown() && screen.view(R.id.tab_indicator_1).isShown());
        assertFalse(screen.view(R.id.tab_arrow_3).isShown() || screen.view(R.id.tab_indicator_3).isShown());
        assertTrue(screen.view(R.id.doodle_undo_btn).isShown());
        // The confirm button starts with the send label and shows the crop label while an uncut
        // frame is on the crop tab, as the next test checks.
        assertEquals("发送", screen.text(R.id.crop_confirm));
        assertFalse(screen.view(R.id.btn_paster).isShown());
        // (320 - 2 x (52 + 6) - 4 x 40) / 5 = 8 px between the 40 px tabs
        int[] tabs = { R.id.doodle_container, R.id.crop_container, R.id.text_container, R.id.sticker_container };
        // Each left edge sits one tab width plus one gap past the one before: 40 + 8 = 48.
        for (int i = 1; i < tabs.length; i++) {
            assertEquals(48, screen.view(tabs[i]).getLeft() - screen.view(tabs[i - 1]).getLeft());
        }
    }

    @Test
    public void switchingTabsHandsOnThePictureAndResetsTheConfirmLabel() throws Exception {
        screen.open(screen.photo("p.png", 200, 100, Color.WHITE, GREY), new Intent());
        // A stroke across the photo at y = 30 from x = 20 to x = 300; the checks at (60, TOP + 30)
        // expect it to show red.
        stroke(screen.find(DoodView.class), 20, 30, 300, 30);
        screen.click(R.id.btn_text);
        assertTrue(screen.view(R.id.tab_arrow_3).isShown());
        assertFalse(screen.view(R.id.tab_arrow_1).isShown());
        // Leaving the doodle tab takes the undo button out of the view tree, so view() finds
        // nothing, yet the stroke stays in the picture handed to the text tab.
        assertNull(screen.view(R.id.doodle_undo_btn));
        assertTrue(isRed(screen.shot().getPixel(60, TOP + 30)));

        // a frame moved but not cut is dropped when the tab is left
        screen.click(R.id.btn_rotate);
        screen.dragFrameLeftEdge(160);
        assertEquals("裁剪", screen.text(R.id.crop_confirm));
        screen.click(R.id.btn_doodle);
        assertEquals("发送", screen.text(R.id.crop_confirm));
        Bitmap shot = screen.shot();
        // x = 10 lies left of where the frame edge was dragged, so white there shows the photo was
        // not cut, and the stroke is still red after the round trip.
        assertEquals(Color.WHITE, shot.getPixel(10, TOP + 100));
        assertTrue(isRed(shot.getPixel(60, TOP + 30)));
    }

    @Test
    public void selectingATabInCodeAlsoLeavesTheTabBefore() throws Exception {
        screen.open(screen.photo("p.png", 200, 100, GREY), new Intent());
        stroke(screen.find(DoodView.class), 20, 30, 300, 30);
        // The controller is reached by reflection through this field name; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field field = PhotoEffectActivity.class.getDeclaredField("effectController");
        field.setAccessible(true);
        ((EffectController) field.get(screen.activity)).selectEffectById(R.id.btn_text);
        screen.settle(() -> true);
        // Selecting the text tab straight through the controller must still drop the doodle layer,
        // leaving one child under image_parent, and keep the stroke.
        assertEquals(1, ((ViewGroup) screen.view(R.id.image_parent)).getChildCount());
        assertNull(screen.find(DoodView.class));
        assertTrue(isRed(screen.shot().getPixel(60, TOP + 30)));
    }

    @Test
    public void confirmHandsOnThePictureWithTheEditsAndReportsThem() throws Exception {
        String src = screen.photo("p.png", 200, 100, GREY);
        screen.open(src, new Intent().putExtra("PasterConstants.intent_params_refer", 3));
        stroke(screen.find(DoodView.class), 20, 30, 300, 30);
        // Older log lines are cleared so the checks below see only what sending writes.
        ShadowLog.clear();
        Bitmap sent = screen.send();
        // The sent picture has the displayed size, 320 x 160: the 200 x 100 photo at 1.6 times,
        // with the stroke at the same spot.
        assertEquals(320, sent.getWidth());
        assertEquals(160, sent.getHeight());
        assertTrue(isRed(sent.getPixel(60, 30)));
        assertEquals(GREY, sent.getPixel(60, 120), 0x080808);
        // The source file still decodes 200 px wide, so the edits went into the sent picture and
        // not back into the photo.
        assertEquals(200, android.graphics.BitmapFactory.decodeFile(src).getWidth());
        // One stroke reports param_doodle=1; no crop or filter was made, so both report 0.
        assertTrue(logged("UserAction", "actEffectTypeObdeVioSendPic {param_crop=0, param_doodle=1, param_filter=0}"));
        assertTrue(logged("ClickReport", "[358, 3, 3]"));
    }

    @Test
    public void aFailedSaveShowsItsToastAndStaysOnEachTab() throws Exception {
        screen.open(screen.photo("p.png", 200, 100, GREY), new Intent());
        File pictures = screen.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A plain file put in place of the Pictures folder makes the save fail. File.delete only
        // removes an empty folder, so this assertion also requires the folder to be empty.
        assertTrue(pictures.delete() && pictures.createNewFile());
        screen.click(R.id.crop_confirm);
        assertEquals(screen.activity.getString(R.string.zebra_save_pic_error), ShadowToast.getTextOfLatestToast());
        // the text tab saves on its own thread and reports the failure with another message code
        screen.click(R.id.btn_text);
        // Clearing the toasts first stops the first failure's toast from ending the wait below at
        // once.
        ShadowToast.reset();
        screen.click(R.id.crop_confirm);
        screen.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.activity.getString(R.string.zebra_save_pic_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void cancelAndBackAskBeforeDroppingEditsAndCloseAtOnceWithout() throws Exception {
        String photo = screen.photo("p.png", 200, 100, GREY);
        screen.open(photo, new Intent());
        // With no edit, cancel finishes at once with result code 65521 and no warning dialog.
        screen.click(R.id.crop_cancel);
        assertTrue(screen.activity.isFinishing());
        assertEquals(65521, shadowOf(screen.activity).getResultCode());
        assertNull(warning());

        // a stroke: cancel asks, its cancel button keeps the screen, back asks again, its confirm closes
        screen.open(photo, new Intent());
        stroke(screen.find(DoodView.class), 20, 30, 300, 30);
        screen.click(R.id.crop_cancel);
        // dialogLeftBtn dismisses the warning and keeps the screen; dialogRightBtn, used after
        // back, confirms and closes.
        warning().findViewById(R.id.dialogLeftBtn).performClick();
        assertNull(warning());
        assertFalse(screen.activity.isFinishing());
        back();
        warning().findViewById(R.id.dialogRightBtn).performClick();
        assertTrue(screen.activity.isFinishing());

        // a frame moved on the crop tab, not cut yet
        screen.open(photo, new Intent());
        screen.click(R.id.btn_rotate);
        screen.dragFrameLeftEdge(120);
        screen.click(R.id.crop_cancel);
        // A frame that was moved but not cut counts as an edit, so cancel warns.
        assertTrue(warning().isShowing());

        // a cut, then an unchanged tab: cancel asks, back does not
        screen.open(photo, new Intent());
        screen.click(R.id.btn_rotate);
        screen.dragFrameLeftEdge(120);
        screen.click(R.id.crop_confirm);
        screen.click(R.id.btn_text);
        screen.click(R.id.crop_cancel);
        warning().findViewById(R.id.dialogLeftBtn).performClick();
        back();
        assertNull(warning());
        assertTrue(screen.activity.isFinishing());
    }

    private Dialog warning() {
        // Only a dialog still showing counts, so one dismissed earlier reads as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void back() throws InterruptedException {
        // Both halves of a key press are sent, down then up, as a real back press delivers them.
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        screen.settle(() -> true);
    }

    private static boolean logged(String tag, String message) {
        // Scans every line under the tag for an exact message; a tag with no lines gives false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
