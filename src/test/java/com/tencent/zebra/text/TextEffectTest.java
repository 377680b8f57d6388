/*
 * Exercises the text tab through EffectScreen on a black photo, then the layout classes, bubble
 * removal and the material metadata loader directly. Pixels are judged by count over rectangles,
 * with red matched by isRed and other colours by near. within bounds layout calls that could loop,
 * and model builds a bare black style for them.
 */
package com.tencent.zebra.text;

import static com.tencent.zebra.effect.EffectScreen.TOP;
import static com.tencent.zebra.effect.EffectScreen.event;
import static com.tencent.zebra.effect.EffectScreen.isRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.obdevio.R;
import com.tencent.zebra.effect.EffectScreen;
import com.tencent.zebra.text.layout.BasicLayout;
import com.tencent.zebra.text.layout.SquareLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The text tab: the hint bubble is edited, recoloured and moved over the photo, and sent with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEffectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aBubbleIsEditedRecolouredMovedAndSentWithThePhoto() throws Exception {
        EffectScreen screen = new EffectScreen(tmp.getRoot());
        screen.open(screen.photo("p.png", 200, 100, Color.BLACK), new Intent());
        screen.click(R.id.btn_text);
        // On a black photo, over 100 white pixels in this band show the hint bubble drawn across
        // the middle.
        assertTrue(count(screen.shot(), Color.WHITE, 60, TOP + 60, 260, TOP + 100) > 100);

        // a tap on the selected hint bubble opens the editor
        View bubbles = screen.find(DynamicFontView.class);
        // A down and up at the same point is a tap at the photo's centre, where the selected hint
        // bubble sits.
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 80));
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160, 80));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("好好");
        dialog.findViewById(R.id.btn_edit_ok).performClick();
        screen.click(R.id.red_btn);
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 80));
        for (int i = 1; i <= 6; i++) {
            bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160 + 10 * i, 80));
        }
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 220, 80));

        Bitmap sent = screen.send();
        // The red text is expected 60 px right of centre, and none of it left of x = 175.
        assertTrue(count(sent, Color.RED, 185, 60, 255, 100) > 100);
        assertEquals(0, count(sent, Color.RED, 0, 0, 175, 160));
        // No white anywhere shows the white hint text was replaced by the red edit.
        assertEquals(0, count(sent, Color.WHITE, 0, 0, 320, 160));
    }

    @Test
    public void typingPast30CharactersStopsWithATipThatSaysSo() throws Exception {
        EffectScreen screen = new EffectScreen(tmp.getRoot());
        screen.open(screen.photo("p.png", 200, 100, Color.BLACK), new Intent());
        screen.click(R.id.btn_text);
        View bubbles = screen.find(DynamicFontView.class);
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 80));
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160, 80));
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_text);
        // 30 Chinese characters plus ABC make 33, and the field keeps only the first 30.
        edit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十ABC");
        assertEquals(30, edit.length());
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals(screen.activity.getString(R.string.zebra_text_over_limit_hint), tip.getText().toString());
    }

    @Test
    public void theSelectedFirstBubbleIsRemoved() throws Exception {
        EffectScreen screen = new EffectScreen(tmp.getRoot());
        screen.open(screen.photo("p.png", 200, 100, Color.BLACK), new Intent());
        screen.click(R.id.btn_text);
        DynamicFontView bubbles = screen.find(DynamicFontView.class);
        bubbles.removeCurrentDialog();
        assertTrue(bubbles.getDialogs().isEmpty());
        // With the only bubble removed, the selection falls back to -1.
        assertEquals(-1, bubbles.mSelected);
    }

    @Test
    public void theLayoutsWrapStackAndSizePlainText() throws Exception {
        // a line wider than the limit wraps before the char that overflows, each char once
        TextStyleModel wrap = model(40, 40);
        BasicLayout basic = new BasicLayout("", new TextPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, wrap, null);
        // A one-slot array carries the result out of the lambda, which can only capture
        // effectively final locals.
        List<?>[] lines = new List<?>[1];
        within(() -> {
            basic.setTextStyleModel(wrap, "ABCD");
            lines[0] = basic.typeWidth();
        });
        // A 40 px limit with 40 px characters leaves room for one character per line, so ABCD
        // becomes four lines.
        assertEquals(Arrays.asList("A", "B", "C", "D"), lines[0]);
        // an empty line between two line breaks keeps its size
        TextStyleModel square = model(40, 300);
        square.parameters.minFontArray = new float[]{20};
        // This case only has to finish within the time limit; nothing about its lines is asserted.
        within(() -> new SquareLayout("", new TextPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, square, null)
                .setTextStyleModel(square, "ab\n\ncd"));

        // a space takes its place in a column: "B" ends near the column's foot
        TextStyleModel model = model(40, 0);
        // The qualified name is needed because the unqualified VerticalLayout below resolves to
        // the other class in this test's own package.
        com.tencent.zebra.text.layout.VerticalLayout column = new com.tencent.zebra.text.layout.VerticalLayout(
                "", new TextPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, model, null);
        column.setTextStyleModel(model, "A B");
        column.setDialogInfo(new FontBubbleView.DialogInfo("v"));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        column.draw(new Canvas(bitmap));
        int lowest = 0;
        // Rows are scanned top down, so lowest ends as the last row holding any black pixel.
        for (int y = 0; y < 300; y++) {
            if (count(bitmap, Color.BLACK, 0, y, 300, y + 1) > 0) {
                lowest = y;
            }
        }
        assertTrue(lowest + " of " + column.borderHeight, lowest > column.borderHeight * 2 / 3);

        // the seven-argument vertical layout finds a size; a 1 px box gives no height
        assertTrue(new VerticalLayout("竖排", null, 200, 200, Layout.Alignment.ALIGN_CENTER, 0, 0).getWidth() > 0);
        assertEquals(0f, new VerticalLayout("竖排", null, 1, 1, Layout.Alignment.ALIGN_CENTER, 0, 0).getHeight(), 0f);
    }

    @Test
    public void materialTimesInMillisecondsComeBackWhole() {
        MatrixCursor cursor = new MatrixCursor(new String[]{MaterialMetaData.COL_CREATE_TIME, MaterialMetaData.COL_MODIFIED_TIME});
        // Both values exceed the int maximum of 2147483647, so an int read would come back wrong;
        // they must survive as whole longs.
        cursor.addRow(new Object[]{1765600000000L, 1765600001234L});
        cursor.moveToFirst();
        MaterialMetaData data = new MaterialMetaData().load(cursor);
        assertEquals(1765600000000L, data.createTime);
        assertEquals(1765600001234L, data.modifiedTime);
    }

    /** Runs the work on a thread of its own, so that a hang fails the test instead of holding the run. */
    private static void within(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        // A daemon thread left hanging after the timeout does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        thread.join(10000);
        assertFalse("still running after 10 s", thread.isAlive());
    }

    /** A black text style of the font size, at most maxTextWidth wide. */
    private static TextStyleModel model(int fontSize, int maxTextWidth) {
        TextStyleModel model = new TextStyleModel();
        // Parameters is an inner class, so it needs model as its enclosing instance.
        model.parameters = model.new Parameters();
        model.parameters.fontSize = fontSize;
        model.parameters.maxTextWidth = maxTextWidth;
        model.parameters.textColor = Color.BLACK;
        return model;
    }

    /** How many pixels in the rect are near the colour. */
    private static int count(Bitmap bitmap, int colour, int left, int top, int right, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int c = bitmap.getPixel(x, y);
                // The rectangle is half-open: right and bottom are excluded.
                if (colour == Color.RED ? isRed(c) : EffectScreen.near(colour, c)) {
                    n++;
                }
            }
        }
        return n;
    }
}
