/*
 * Tests the doodle tab of the effect screen with native graphics. EffectScreen opens a 200 by 100
 * photo built from the colours given to photo(). The tests stroke the DoodView, read pixels from
 * the screen shot with y offset by TOP, and check the bitmap that send returns. The checks expect
 * black toward the left of the photo and white further right.
 */
package com.tencent.zebra.doodle;

import static com.tencent.zebra.effect.EffectScreen.TOP;
import static com.tencent.zebra.effect.EffectScreen.event;
import static com.tencent.zebra.effect.EffectScreen.isRed;
import static com.tencent.zebra.effect.EffectScreen.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.obdevio.R;
import com.tencent.photoedit.DoodView;
import com.tencent.zebra.effect.EffectScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The doodle tab: strokes in a colour, with the rubber and the mosaic, on screen and in the picture sent; undo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleEffectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EffectScreen screen;
    private View dood;

    @Before
    public void setUp() throws Exception {
        screen = new EffectScreen(tmp.getRoot());
        screen.open(screen.photo("p.png", 200, 100, Color.BLACK, Color.WHITE, Color.WHITE), new Intent());
        dood = screen.find(DoodView.class);
    }

    @Test
    public void strokesOfAColourTheRubberAndTheMosaicShowAndAreSent() throws Exception {
        // The stroke is drawn in the default colour, red, and runs from x 20 to 300.
        stroke(dood, 20, 30, 300, 30);
        assertTrue(isRed(screen.shot().getPixel(60, TOP + 30)));
        screen.click(R.id.rubber_btn);
        stroke(dood, 20, 30, 150, 30);
        // The rubber wipes the stroke from x 20 to 150, so the photo's black shows through again
        // at x 60.
        assertEquals(Color.BLACK, screen.shot().getPixel(60, TOP + 30));
        screen.click(R.id.masaic_btn);
        stroke(dood, 20, 100, 300, 100);
        // mosaic blocks are 5 px (160 / 28): the one at x 105-109 straddles the black/white edge at x 107
        int block = screen.shot().getPixel(105, TOP + 100);
        assertEquals(block, screen.shot().getPixel(109, TOP + 100));
        // A red value between 40 and 215 shows that the block mixed black and white instead of
        // keeping either one.
        assertTrue(Color.red(block) > 40 && Color.red(block) < 215);

        Bitmap sent = screen.send();
        // The delta 0x101010 applies to the whole packed colour int taken as a number, not to each
        // channel.
        assertEquals(Color.BLACK, sent.getPixel(60, 30), 0x101010);
        assertTrue(isRed(sent.getPixel(250, 30)));
        // The sent picture's red at the edge x 107 must be within 24 of the on-screen mosaic
        // block.
        assertEquals(Color.red(block), Color.red(sent.getPixel(107, 100)), 24);
    }

    @Test
    public void thePanelHidesWhileDrawingAndUndoTakesBackTheNewestStroke() throws Exception {
        assertFalse(screen.view(R.id.doodle_undo_btn).isEnabled());
        // Down, move and up are sent as separate events so the panel can be checked while the
        // touch is still down.
        dood.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 30));
        dood.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 30));
        assertFalse(screen.view(R.id.doodle_undo_btn).isShown());
        dood.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160, 30));
        assertTrue(screen.view(R.id.doodle_undo_btn).isShown());
        screen.click(R.id.blue_btn);
        // A second stroke, in blue along y 100, gives the undo history two strokes.
        stroke(dood, 20, 100, 300, 100);

        screen.click(R.id.doodle_undo_btn);
        // The first undo removes the newer blue stroke: black shows at its start, the red stroke
        // stays, and undo remains enabled for the one left.
        assertEquals(Color.BLACK, screen.shot().getPixel(20, TOP + 100));
        assertTrue(isRed(screen.shot().getPixel(60, TOP + 30)));
        assertTrue(screen.view(R.id.doodle_undo_btn).isEnabled());
        screen.click(R.id.doodle_undo_btn);
        // The second undo removes the red stroke, showing the photo's white at x 150, and with no
        // strokes left undo is disabled.
        assertEquals(Color.WHITE, screen.shot().getPixel(150, TOP + 30));
        assertFalse(screen.view(R.id.doodle_undo_btn).isEnabled());
    }
}
