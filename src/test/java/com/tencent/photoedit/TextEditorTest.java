/*
 * Exercises the text tool through a shared PhotoEditActivityTest instance for opening, clicking,
 * settling, shots and sending. Bubbles are read from the first DynamicFontView child of the edit
 * container, and tap and drag send touches straight to that view and then idle. The text dialog is
 * reached as the latest dialog shown; type appends into its field and ok confirms. Tests follow
 * one order: open the photo, choose text mode, type, confirm, then check the bubble list or count
 * near-matching pixels in a shot or the sent picture.
 */
package com.tencent.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.obdevio.R;
import com.tencent.zebra.effect.EffectScreen;
import com.tencent.zebra.text.DynamicFontView;
import com.tencent.zebra.text.FontBubbleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The text tool of the edit screen, driven as a user does: a 200x100 grey photo shows as 320x160 at window row 155,
 * and the text view covers it, so bubble coordinates are photo coordinates on the shown and the sent picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorTest {
    private static final int GREY = 0xFF808080;
    private static final int TOP = 155;
    private final PhotoEditActivityTest screen = new PhotoEditActivityTest();
    /**
     * Exposes the helper's folder as this class's rule, so JUnit creates it before photo writes
     * into it.
     */
    @Rule
    public final TemporaryFolder tmp = screen.tmp;

    @Test
    public void textModeReselectingAndATapOutsideEachOpenTheDialogOnANewBubble() throws Exception {
        open();
        screen.click(R.id.btn_text);
        // Choosing text mode opens the dialog at once with a new bubble and the soft keyboard
        // shown.
        assertTrue(dialog().isShowing());
        assertEquals(1, bubbles());
        assertTrue(shadowOf((InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
        // OK stays disabled while the field is empty, and undo is gone during editing.
        assertFalse(dialog().findViewById(R.id.btn_edit_ok).isEnabled());
        assertEquals(View.GONE, screen.view(R.id.btn_undo).getVisibility());
        ok("a");
        assertFalse(dialog().isShowing());
        assertTrue(screen.view(R.id.btn_undo).isShown());

        // Choosing text mode again starts a second bubble.
        screen.click(R.id.btn_text);
        assertTrue(dialog().isShowing());
        ok("b");
        tap(40, 30); // the first tap outside only deselects
        assertFalse(dialog().isShowing());
        tap(40, 30);
        assertTrue(dialog().isShowing());
        // The second tap outside adds a third bubble at the tap point.
        assertEquals(3, bubbles());
        assertEquals(40, bubble(2).picCenter.x, 2);
        assertEquals(30, bubble(2).picCenter.y, 2);
    }

    @Test
    public void okSetsTheBubblesTextWhichTheSentPictureShows() throws Exception {
        open();
        screen.click(R.id.btn_text);
        ok("字字字");
        assertEquals("字字字", bubble(0).recordedContent);
        // At least 50 near-white pixels around the centre, in the shot and in the sent picture
        // alike, while the top 40 rows of the sent picture have none.
        assertTrue(count(screen.shot(), Color.WHITE, 100, TOP + 60, 220, TOP + 100) > 50);
        Bitmap sent = screen.send();
        assertTrue(count(sent, Color.WHITE, 100, 60, 220, 100) > 50);
        assertEquals(0, count(sent, Color.WHITE, 0, 0, 320, 40));
    }

    @Test
    public void emptyOrHintTextRemovesTheBubble() throws Exception {
        open();
        screen.click(R.id.btn_text);
        // Spaces alone count as empty, so the bubble is removed.
        ok("   ");
        assertEquals(0, bubbles());
        screen.click(R.id.btn_text);
        // Confirming the hint text itself, through confirm_view, removes the bubble as well.
        type(screen.activity.getString(R.string.zebra_text_hint));
        dialog().findViewById(R.id.confirm_view).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(0, bubbles());
    }

    @Test
    public void clearEmptiesTheFieldAndCancelOrBackDropANewBubble() throws Exception {
        open();
        screen.click(R.id.btn_text);
        EditText edit = type("abc");
        assertTrue(dialog().findViewById(R.id.btn_edit_ok).isEnabled());
        // Clear empties the field and disables OK again.
        dialog().findViewById(R.id.btn_clear).performClick();
        assertEquals("", edit.getText().toString());
        assertFalse(dialog().findViewById(R.id.btn_edit_ok).isEnabled());
        type("abc");
        // Cancel on a new bubble drops it.
        dialog().findViewById(R.id.btn_edit_cancel).performClick();
        screen.settle(() -> true);
        assertFalse(dialog().isShowing());
        assertEquals(0, bubbles());

        screen.click(R.id.btn_text);
        type("abc");
        // Back on the dialog drops a new bubble the same way.
        dialog().onBackPressed();
        screen.settle(() -> true);
        assertFalse(dialog().isShowing());
        assertEquals(0, bubbles());
        // With no bubble left, the sent centre is plain grey.
        assertEquals(GREY, screen.send().getPixel(160, 80));
    }

    @Test
    public void tappingABubbleEditsItPrefilledAndThePickerColoursIt() throws Exception {
        open();
        screen.click(R.id.btn_text);
        ok("字字字");
        // A tap on the bubble reopens the dialog with its text.
        tap(160, 80);
        EditText edit = (EditText) dialog().findViewById(R.id.edit_text);
        assertTrue(dialog().isShowing());
        assertEquals("字字字", edit.getText().toString());
        dialog().findViewById(R.id.red_btn).performClick();
        // The picker colours the field's text at once.
        assertEquals(0xFFF93021, edit.getCurrentTextColor());
        // Appending nothing keeps the prefilled text, so this OK only confirms the red.
        ok("");
        assertEquals(1, bubbles());

        tap(160, 80);
        // Blue reaches the bubble's paint straight away, but cancel rolls it back, so the sent
        // picture has red and no blue.
        dialog().findViewById(R.id.blue_btn).performClick();
        assertEquals(0xFF1792F9, bubble(0).layout.getTextPaintColor());
        dialog().findViewById(R.id.btn_edit_cancel).performClick();
        assertEquals(1, bubbles());
        Bitmap sent = screen.send();
        assertTrue(count(sent, 0xFFF93021, 100, 60, 220, 100) > 50);
        assertEquals(0, count(sent, 0xFF1792F9, 0, 0, 320, 160));
    }

    @Test
    public void newWordsKeepAWhiteBubbleWhiteAfterAnotherIsColoured() throws Exception {
        open();
        screen.click(R.id.btn_text);
        ok("白白");
        tap(40, 30); // the first tap outside only deselects
        tap(40, 30);
        // Red is chosen for the second bubble before its word is typed.
        dialog().findViewById(R.id.red_btn).performClick();
        ok("红");
        tap(160, 80); // selects the white bubble, the second tap edits it
        tap(160, 80);
        assertEquals("白白", ((EditText) dialog().findViewById(R.id.edit_text)).getText().toString());
        // After the append the first bubble stays white in the centre, and red appears only
        // up-left, around the second bubble at 40,30.
        ok("白");
        Bitmap sent = screen.send();
        assertTrue(count(sent, Color.WHITE, 100, 60, 220, 100) > 50);
        assertEquals(0, count(sent, 0xFFF93021, 100, 60, 220, 100));
        assertTrue(count(sent, 0xFFF93021, 0, 0, 100, 60) > 20);
    }

    @Test
    public void inputStopsAt30CharactersWithAToastThatSaysSo() throws Exception {
        open();
        screen.click(R.id.btn_text);
        // 29 characters, one short of the limit, and no toast yet.
        EditText edit = type("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九");
        assertEquals(null, ShadowToast.getLatestToast());
        type("\uD83D\uDE00"); // a surrogate pair is not split at the 30th character
        assertEquals(29, edit.length());
        // Only A fits, bringing the field to 30. The toast uses a custom view whose toast_msg
        // holds the limit text.
        type("ABCDEFGHIJ");
        assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九A", edit.getText().toString());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(screen.activity.getString(R.string.zebra_text_over_limit_hint),
                ((TextView) toast.findViewById(R.id.toast_msg)).getText().toString());
    }

    @Test
    public void bubblesMoveAndScaleAndLeavingTextModeKeepsThemInThePictureUndoably() throws Exception {
        open();
        screen.click(R.id.btn_text);
        ok("字字");
        FontBubbleView.DialogInfo info = bubble(0);
        // Dragging the bubble's body moves its centre by 60,30.
        drag(160, 80, 220, 110);
        assertEquals(220, info.picCenter.x, 2);
        assertEquals(110, info.picCenter.y, 2);
        float width = info.picVex[2] - info.picVex[0];
        // Dragging corner picVex[4],[5] outward by 20,10 scales the bubble, widening its top edge
        // by more than 10%.
        drag(info.picVex[4], info.picVex[5], info.picVex[4] + 20, info.picVex[5] + 10);
        assertTrue(info.picVex[2] - info.picVex[0] > width * 1.1f);

        // Leaving for doodle draws the bubble into the picture. Undo then clears every white pixel
        // from the photo area, and redo puts it back for sending.
        screen.click(R.id.btn_doodle);
        assertTrue(count(screen.shot(), Color.WHITE, 180, TOP + 90, 260, TOP + 130) > 50);
        screen.click(R.id.btn_undo);
        assertEquals(0, count(screen.shot(), Color.WHITE, 0, TOP, 320, TOP + 160));
        screen.click(R.id.btn_revert_undo);
        assertTrue(count(screen.send(), Color.WHITE, 180, 90, 260, 130) > 50);
    }

    @Test
    public void textUndoTakesTheNewestBubbleAndRedoBringsBackTheLastUndone() throws Exception {
        open();
        screen.click(R.id.btn_text);
        ok("a");
        screen.click(R.id.btn_text);
        ok("b");
        // Undo takes b, the newest bubble, then a. Redo brings back a first, the last one undone,
        // and then b after it.
        screen.click(R.id.btn_undo);
        assertEquals(1, bubbles());
        assertEquals("a", bubble(0).recordedContent);
        screen.click(R.id.btn_undo);
        assertEquals(0, bubbles());
        screen.click(R.id.btn_revert_undo);
        assertEquals(1, bubbles());
        assertEquals("a", bubble(0).recordedContent);
        screen.click(R.id.btn_revert_undo);
        assertEquals("b", bubble(1).recordedContent);
    }

    // ---- helpers ----

    private void open() throws Exception {
        screen.open(screen.photo("p.png", 200, 100, GREY), new Intent());
    }

    /**
     * Returns the first DynamicFontView in the container, or null when text mode has not put one
     * there.
     */
    private DynamicFontView text() {
        ViewGroup box = (ViewGroup) screen.view(R.id.edit_container);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof DynamicFontView) {
                return (DynamicFontView) box.getChildAt(i);
            }
        }
        return null;
    }

    private int bubbles() {
        return text().getDialogs().size();
    }

    private FontBubbleView.DialogInfo bubble(int index) {
        return text().getDialogs().get(index);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private EditText type(String s) {
        EditText edit = dialog().findViewById(R.id.edit_text);
        // Appends rather than replaces, so a prefilled field keeps its text.
        edit.append(s);
        return edit;
    }

    private void ok(String s) throws InterruptedException {
        type(s);
        // Confirms, then idles so the dialog is closed and the bubble updated before the next
        // assert.
        dialog().findViewById(R.id.btn_edit_ok).performClick();
        screen.settle(() -> true);
    }

    private void tap(float x, float y) throws InterruptedException {
        // Down and up at one point on the text view, then an idle.
        text().dispatchTouchEvent(EffectScreen.event(MotionEvent.ACTION_DOWN, x, y));
        text().dispatchTouchEvent(EffectScreen.event(MotionEvent.ACTION_UP, x, y));
        screen.settle(() -> true);
    }

    private void drag(float x0, float y0, float x1, float y1) throws InterruptedException {
        text().dispatchTouchEvent(EffectScreen.event(MotionEvent.ACTION_DOWN, x0, y0));
        // Ten moves, i from 1 to 10, the last exactly on the end point.
        for (int i = 1; i <= 10; i++) {
            text().dispatchTouchEvent(EffectScreen.event(MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        text().dispatchTouchEvent(EffectScreen.event(MotionEvent.ACTION_UP, x1, y1));
        screen.settle(() -> true);
    }

    /** Pixels of about this colour (JPEG shifts it) in the rect. */
    private static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        // A pixel counts when its summed channel distance is under 90. (250,250,240) is 5+5+15 =
        // 25 from white and counts; grey 0xFF808080 is 3*127 = 381 away and does not.
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int c = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                        + Math.abs(Color.blue(c) - Color.blue(color)) < 90) {
                    n++;
                }
            }
        }
        return n;
    }
}
