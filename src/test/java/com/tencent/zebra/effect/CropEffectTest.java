/*
 * Drives the effect screen's crop tab through EffectScreen and checks which files CropEffect and
 * DoodleEffect accept. The first test opens a two-band photo, drags the crop frame, cuts, turns
 * right and decodes the picture handed back to the host. The second writes small PNGs, a missing
 * path, a text file and a GIF, and asks isSupported about each.
 */
package com.tencent.zebra.effect;

import static com.tencent.zebra.effect.EffectScreen.isRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.obdevio.R;
import com.tencent.zebra.doodle.DoodleEffect;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The crop tab: drag the frame, cut, turn, send; and which pictures the crop and doodle tabs take. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropEffectTest {
    /**
     * A new folder is made and deleted for each test, so file names can repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theFrameIsCutThenThePictureTurnsAndIsSent() throws Exception {
        EffectScreen screen = new EffectScreen(tmp.getRoot());
        // Red left half and blue right half: bands[x * 2 / 200] switches colour at column 100,
        // which the colour checks at the end rely on.
        screen.open(screen.photo("p.png", 200, 100, Color.RED, Color.BLUE), new Intent());
        screen.click(R.id.btn_rotate);
        // The arrow under the crop tab being shown is the check that the tab opened.
        assertTrue(screen.view(R.id.tab_arrow_2).isShown());
        // the 320x160 picture is shown 280x140 at 20,97; its frame's left edge is dragged to x=120
        screen.dragFrameLeftEdge(120);
        assertEquals("裁剪", screen.text(R.id.crop_confirm));
        // The first confirm cuts and relabels the button; the second tap, made inside send(),
        // hands the result back, so the activity must still be running after this one.
        screen.click(R.id.crop_confirm);
        assertEquals("发送", screen.text(R.id.crop_confirm));
        assertTrue(screen.activity.hasCrop);
        assertFalse(screen.activity.isFinishing());

        screen.click(R.id.btn_rotate_right);
        Bitmap sent = screen.send();
        // 320 x 100/280 = 114 px cut off the left; turned right, the red rest is on top
        assertEquals(160, sent.getWidth());
        assertEquals(206, sent.getHeight());
        assertTrue(isRed(sent.getPixel(80, 20)));
        assertEquals(Color.BLUE, sent.getPixel(80, 150), 0x080808);
    }

    @Test
    public void cropAndDoodleTakeDecodablePicturesOfAtLeast64PixelsButNoGif() throws Exception {
        EffectScreen screen = new EffectScreen(tmp.getRoot());
        // 64 is the smallest side accepted: 63 in either direction is refused while 64x64 passes.
        assertTrue(CropEffect.isSupported(screen.photo("a.png", 64, 64, Color.RED)));
        assertFalse(CropEffect.isSupported(screen.photo("b.png", 63, 200, Color.RED)));
        assertFalse(CropEffect.isSupported(screen.photo("c.png", 200, 63, Color.RED)));
        // A path with no file behind it is refused rather than throwing.
        assertFalse(CropEffect.isSupported(new File(tmp.getRoot(), "none.png").getPath()));
        File text = tmp.newFile("d.jpg");
        Files.write(text.toPath(), "not a picture".getBytes());
        // Bytes that don't decode are refused even under a .jpg name, so the extension alone is
        // not enough.
        assertFalse(CropEffect.isSupported(text.getPath()));
        // a 100x100 GIF: header, two-colour table, one frame
        File gif = tmp.newFile("e.gif");
        Files.write(gif.toPath(), new byte[] { 'G', 'I', 'F', '8', '9', 'a', 100, 0, 100, 0, (byte) 0x80, 0, 0,
                0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x2C, 0, 0, 0, 0, 100, 0, 100, 0, 0, 2, 2, 0x44, 0x01,
                0, 0x3B });
        // Refused though larger than the 64 px floor, so the GIF format is what rules it out.
        assertFalse(CropEffect.isSupported(gif.getPath()));
        // The doodle tab takes the same 64x64 PNG and also refuses the GIF.
        assertTrue(DoodleEffect.isSupported(screen.photo("f.png", 64, 64, Color.RED)));
        assertFalse(DoodleEffect.isSupported(gif.getPath()));
    }
}
