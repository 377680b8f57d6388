/*
 * Runs the sticker tab end to end through EffectScreen on a grey photo, then checks the template
 * parser and the bubble view's saved text offset directly. The first test picks, replaces, drags
 * and copies a sticker, and reads the outcome from screenshots, the sent bitmap and the UserAction
 * log. Colours are compared with near, so a sticker only has to differ from grey or from another
 * sticker, not match an exact value.
 */
package com.tencent.zebra.sticker;

import static com.tencent.zebra.effect.EffectScreen.TOP;
import static com.tencent.zebra.effect.EffectScreen.event;
import static com.tencent.zebra.effect.EffectScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.obdevio.R;
import com.tencent.zebra.effect.EffectScreen;
import com.tencent.zebra.text.TextEntity;
import com.tencent.zebra.ui.listview.HorizontalListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The sticker tab: the built-in templates in one row; a sticker is picked, replaced, moved, added and sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEffectTest {
    private static final int GREY = 0xFF808080;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stickersArePickedMovedAddedAndSentWithThePhoto() throws Exception {
        EffectScreen screen = new EffectScreen(tmp.getRoot());
        screen.open(screen.photo("p.png", 200, 100, GREY), new Intent());
        screen.click(R.id.btn_sticker);
        // the three built-in templates and "more", side by side; the first one is put on the photo's centre
        HorizontalListView list = screen.find(HorizontalListView.class);
        assertEquals(4, list.getChildCount());
        // Item 3 starting right of item 0's right edge shows the items laid out side by side, not
        // stacked.
        assertTrue(list.getChildAt(3).getLeft() > list.getChildAt(0).getRight());
        // (160, TOP + 80) is the centre of the 320 x 160 photo area, where the first template is
        // put.
        int sun = screen.shot().getPixel(160, TOP + 80);
        assertFalse(near(GREY, sun));

        // another template replaces the untouched one
        list.performItemClick(list.getChildAt(1), 1, 1);
        screen.settle(() -> true);
        int bear = screen.shot().getPixel(160, TOP + 80);
        // The new sticker must differ both from the grey photo and from the sticker it replaced.
        assertFalse(near(GREY, bear) || near(sun, bear));
        assertTrue(list.getChildAt(1).findViewById(R.id.selected_border).isShown());

        // dragged 60 px right; a tap beside it lets it go, the next one adds a copy there
        View bubbles = screen.find(StickerBubbleView.class);
        // The drag runs in six 10 px steps from x = 160 to 220, so the sticker's centre ends 60 px
        // right.
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 80));
        for (int i = 1; i <= 6; i++) {
            bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160 + 10 * i, 80));
        }
        bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 220, 80));
        for (int i = 0; i < 2; i++) {
            bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 40, 40));
            bubbles.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 40, 40));
        }
        ShadowLog.clear();
        Bitmap sent = screen.send();
        assertTrue(near(bear, sent.getPixel(240, 80)));
        // x = 110 is left of the sticker's left edge, so grey shows there.
        assertTrue(near(GREY, sent.getPixel(110, 100)));
        // the template's width (0.54 of 600 at half scale: 162 px) from 139 to 301
        assertTrue(near(bear, sent.getPixel(145, 80)));
        assertTrue(near(bear, sent.getPixel(40, 40)));
        // The second UserAction line is the sticker report; param_earBear=2 matches the moved
        // sticker and its copy.
        String report = ShadowLog.getLogsForTag("UserAction").get(1).msg;
        assertTrue(report.startsWith("actObdeVioStickers {") && report.contains("param_earBear=2"));
    }

    @Test
    public void templateJsonIsReadFromAssetsAndABadValueGivesNoTemplate() {
        assertNotNull(StickerTemplate.newStickerTemplateFromAssets("earBear").parseSticker());
        // A colour that does not parse and a margin whose fourth part is not a number each make
        // parseSticker return null instead of throwing.
        assertNull(StickerTemplate.parseSticker("{\"textColor\": \"pink-ish\"}"));
        assertNull(StickerTemplate.parseSticker("{\"textMargin\": \"1,2,3,x\"}"));
    }

    @Test
    public void theSavedTextOffsetTurnsWithTheSticker() {
        StickerBubbleView view = new StickerBubbleView(RuntimeEnvironment.getApplication(), null);
        TextEntity entity = new TextEntity();
        entity.paddingButtom = 20;
        StickerBubbleView.PhotoDialogInfo photo = new StickerBubbleView.PhotoDialogInfo("字");
        photo.picMatrix = new Matrix();
        photo.picMatrix.setRotate(90);
        view.updateTextInfo4Save(new StickerBubbleView.BubbleTemplate("s.png", false, entity), photo,
                new StickerBubbleView.DialogInfo(RuntimeEnvironment.getApplication(), "s"));
        // The expected (-10, 0) is where setRotate(90), which maps (x, y) to (-y, x), sends (0,
        // 10): half the bottom padding of 20.
        assertEquals(-10f, photo.textCenterOffset[0], 0.01f);
        assertEquals(0f, photo.textCenterOffset[1], 0.01f);
    }
}
