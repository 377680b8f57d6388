/*
 * Exercises the paster mode of the effect screen end to end: each test starts a PasterServer,
 * points the app at it through a system property, opens PhotoEffectActivity with use_paster and
 * drives it with taps, multi-finger touches and frame-by-frame settling. Helpers find views on the
 * pager page in view, collect every PasterView in the window, and map a paster's picture corners
 * through its matrix into window coordinates so handles can be hit. Every activity controller
 * opened is kept so teardown can take each down before the paster service is recycled and the
 * server stopped. Tests cover placement, panel states, limits, handles, cropping, turning and the
 * result intent.
 */
package com.tencent.zebra.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevio.common.business.QZoneBusinessLooper;
import com.obdevio.zebra.ImagePasterInfo;
import com.obdevio.zebra.PasterCategory;
import com.obdevio.zebra.PasterSet;
import com.tencent.obdevio.R;
import com.tencent.service.PasterService;
import com.tencent.zebra.paster.PasterCategoryAdapter;
import com.tencent.zebra.paster.PasterCategoryLayout;
import com.tencent.zebra.paster.PasterListView;
import com.tencent.zebra.paster.PasterSetView;
import com.tencent.zebra.paster.PasterView;
import com.tencent.zebra.paster.PastersPanel;
import com.tencent.zebra.ui.AsyncImageView;

import cooperation.zebra.ZebraPluginProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pasterserver.PasterServer;

/**
 * The paster mode of the effect screen against the stand-in paster server, driven as a user does. The 320x240 grey
 * photo fills the width of the 320x334 photo area at rows 47 to 287; while the panel (rows 194 to 334) shows, the photo
 * is scrolled up to row 0. A paster the server sends is 256 px square, placed at half the photo's width: 160 px, at
 * columns 80 to 240 and photo rows -8 to 152.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasterEffectTest {
    /**
     * Colours read back from screen pixels: the photo's grey, the first two recommended pasters as
     * drawn, and the selected tab's text colour.
     */
    private static final int PHOTO = 0xFFC0C0C0;
    private static final int HOT_1 = 0xFFD81B60;
    private static final int HOT_2 = 0xFF8E24AA;
    private static final int SELECTED_TAB = 0xFF008AFF;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PasterServer server;
    private EffectScreen screen;
    /**
     * Event clock for touch(): set from uptime on each ACTION_DOWN and only advanced after that,
     * so a gesture's timing, and so its speed, is what the test chose however long the test itself
     * takes.
     */
    private long time;
    /**
     * Every activity built by open(), including earlier ones a test replaces by opening another
     * photo, so teardown can run each through pause, stop and destroy.
     */
    private final List<ActivityController<PhotoEffectActivity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Started fresh for each test; its URL is what the app is pointed at on the next line.
        server = PasterServer.start(0);
        System.setProperty(QZoneBusinessLooper.SERVER_PROPERTY, server.getUrl());
        screen = new EffectScreen(tmp.getRoot());
    }

    @After
    public void stopServer() {
        // Activities go down before the paster service is recycled and the server stopped, the
        // reverse of the order in which they came up.
        for (ActivityController<PhotoEffectActivity> closed : opened) {
            closed.pause().stop().destroy();
        }
        // The service is fetched through a static getter rather than held by the activity, so it
        // is recycled here once per test.
        PasterService.getPasterService().recycle();
        System.clearProperty(QZoneBusinessLooper.SERVER_PROPERTY);
        server.stop();
    }

    /** Opens the screen in paster mode on the photo, as the host does, and waits for the panel's first thumbnails. */
    private void open(String photo, Intent extras) throws Exception {
        // Robolectric's native graphics, first used by several threads at once, can crash or hang: use it here first
        BitmapFactory.decodeFile(screen.photo("first.png", 8, 8, PHOTO));
        // The host's extras are copied first, so image_path and use_paster override any same-named
        // keys in them; use_paster is what puts the screen in paster mode.
        Intent intent = new Intent(extras).setClassName("com.tencent.obdevio", PhotoEffectActivity.class.getName())
                .putExtra("image_path", photo).putExtra("use_paster", true);
        // setup() takes the activity through create, start, resume and visible before the
        // controller is stored.
        opened.add(Robolectric.buildActivity(PhotoEffectActivity.class, intent).setup());
        screen.activity = opened.get(opened.size() - 1).get();
        // For a photo the screen refuses no panel appears, thumb() returns null, and this wait
        // runs out its 250 rounds before going on.
        settle(() -> loaded(thumb(R.id.image_paster_1)));
    }

    private void open(Intent extras) throws Exception {
        // One grey band, 320 px wide like the photo area, so the photo is shown at its own size.
        open(screen.photo("p.png", 320, 240, PHOTO), extras);
    }

    /** Runs the screen until the condition holds, drawn as a display does (the pager and the pasters move as drawn). */
    private void settle(BooleanSupplier until) throws Exception {
        screen.settle(() -> {
            // The window is drawn before each check, so scroll and animation steps that advance as
            // they are drawn run each round; without it conditions on them would wait out the
            // limit.
            screen.shot();
            return until.getAsBoolean();
        });
    }

    private static boolean loaded(View thumb) {
        // Anything else, including null when no page or view is found, counts as not loaded.
        return thumb instanceof AsyncImageView && ((AsyncImageView) thumb).isAsyncDrawableLoaded();
    }

    /** The view of this id on the page the panel shows. */
    private View thumb(int id) {
        ViewPager pager = (ViewPager) screen.view(R.id.pasters_panel_view_pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children; only the one whose left edge equals
            // the pager's scroll position is on screen, so ids shared across pages resolve to the
            // page shown.
            if (page.getLeft() == pager.getScrollX() && page.findViewById(id) != null) {
                return page.findViewById(id);
            }
        }
        // null when there is no pager, as for a refused photo, or when no page on screen holds the
        // id.
        return null;
    }

    /** Taps a thumbnail of the page shown and waits until one more paster is on the photo (and drawn). */
    private PasterView place(int id) throws Exception {
        // placed() walks the window in child order, and the new paster is taken as the one at the
        // old count.
        int count = placed().size();
        thumb(id).performClick();
        settle(() -> placed().size() > count);
        return placed().get(count);
    }

    private List<PasterView> placed() {
        List<PasterView> found = new ArrayList<PasterView>();
        collect(screen.activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<PasterView> found) {
        // A PasterView is added without looking inside it; other groups are walked depth-first in
        // child order.
        if (view instanceof PasterView) {
            found.add((PasterView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private TextView tab(int index) {
        // The strip's first child holds one TextView per category, in tab order.
        return (TextView) ((ViewGroup) ((ViewGroup) screen.view(R.id.pasters_panel_category_layout)).getChildAt(0))
                .getChildAt(index);
    }

    private int currentPage() {
        return ((ViewPager) screen.view(R.id.pasters_panel_view_pager)).getCurrentItem();
    }

    private PastersPanel panel() {
        return screen.find(PastersPanel.class);
    }

    /** How far the photo is scrolled up. */
    private int photoScroll() {
        // 47 while the panel shows, lifting the photo's top row from 47 to 0, and 0 while it is
        // hidden.
        return ((ViewGroup) screen.view(R.id.image_parent)).getChildAt(0).getScrollY();
    }

    /** Where a corner of the paster's picture (0 or 1 across and down) is in the window. */
    private float[] corner(PasterView paster, int across, int down) {
        // Corners of the paster's own bitmap in its pixels: 0,0 top left, width,0 top right,
        // width,height bottom right.
        float[] point = { across * paster.getPasterBitmap().getWidth(), down * paster.getPasterBitmap().getHeight() };
        // The matrix maps picture pixels into the paster view's coordinates, which are the photo
        // area's.
        paster.getPasterMatrix().mapPoints(point);
        // Adding the area's top, 47, and taking off the photo's scroll gives window coordinates:
        // with the panel shown the scroll of 47 cancels it, so photo row 70 is window row 70.
        return new float[] { point[0], point[1] + 47 - photoScroll() };
    }

    private static float scale(PasterView paster) {
        float[] values = new float[9];
        paster.getPasterMatrix().getValues(values);
        // The length of the matrix's first column, which rotation leaves alone: turned 90 degrees
        // a scale s shows as MSCALE_X 0 and MSKEW_Y s, still s.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Touches the window: each point is x, y of one finger; the time goes on by the given milliseconds. */
    private void touch(int action, int millis, float... points) {
        if (action == MotionEvent.ACTION_DOWN) {
            time = SystemClock.uptimeMillis();
        }
        time += millis;
        // Points come in x,y pairs; an odd last value is dropped.
        int fingers = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids are finger indices, so the first finger keeps id 0 across down, pointer
            // down and pointer up.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Sent to the decor view so the window's own dispatch finds whichever view lies under the
        // fingers.
        screen.activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time - millis, time, action,
                fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger from x0, y0 to x1, y1 in ten moves, taking the given milliseconds. */
    private void drag(float x0, float y0, float x1, float y1, int millis) throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Each move takes millis / 10 with integer division: 40 ms gives ten 4 ms steps, 500
            // ms ten 50 ms steps, so small totals make fast drags.
            touch(MotionEvent.ACTION_MOVE, millis / 10, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, 0, x1, y1);
        settle(() -> true);
    }

    private void tap(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        // The lift comes 50 ms after the down, at the same point.
        touch(MotionEvent.ACTION_UP, 50, x, y);
        settle(() -> true);
    }

    @Test
    public void opensOnTheGivenCategoryAndPlacesTheGivenPasterOnce() throws Exception {
        // The extras name the category and the paster to open with, under keys given as plain
        // strings.
        open(new Intent().putExtra("PasterConstants.paster_cate_id", "word")
                .putExtra("PasterConstants.paster_id", "hot_2"));
        settle(() -> placed().size() > 0 && loaded(thumb(R.id.paster_set_paster_1)));
        // The condition never holds, so this runs out the full wait, giving a second placement of
        // the same paster time to show up if it were going to.
        settle(() -> false);

        assertEquals("[推荐, 表情, 文字, 边框]",
                Arrays.asList(tab(0).getText(), tab(1).getText(), tab(2).getText(), tab(3).getText()).toString());
        // The category given by the extra is the third tab, so the pager opens on page 2.
        assertEquals(2, currentPage());
        assertEquals(SELECTED_TAB, tab(2).getCurrentTextColor());
        assertEquals("深色文字", ((TextView) thumb(R.id.paster_set_title)).getText().toString());
        assertEquals(1, placed().size());
        assertEquals("hot_2", placed().get(0).getData().pasterId);
        Bitmap shot = screen.shot();
        // Column 160, row 70 lies inside the paster at columns 80 to 240; column 40 is left of it
        // on bare photo.
        assertEquals(HOT_2, shot.getPixel(160, 70));
        assertEquals(PHOTO, shot.getPixel(40, 70));
        // paster mode: the paster tab instead of text and sticker, doodle and crop as the config allows, done, delete
        assertTrue(screen.view(R.id.btn_paster).isShown());
        assertFalse(screen.view(R.id.btn_text).isShown() || screen.view(R.id.btn_sticker).isShown());
        // btn_rotate opens the crop tab, so its being enabled means crop is offered.
        assertTrue(screen.view(R.id.btn_doodle).isShown() && screen.view(R.id.btn_rotate).isEnabled());
        assertEquals("完成", screen.text(R.id.crop_confirm));
        assertTrue(screen.view(R.id.imageview_delete).isShown());
    }

    @Test
    public void aPhotoThatTakesNoPastersSaysWhyOnOpenAndOnTheDisabledPasterButton() throws Exception {
        File gif = tmp.newFile("a.gif");
        Files.write(gif.toPath(), new byte[] { 'G', 'I', 'F', '8', '9', 'a', (byte) 200, 0, (byte) 200, 0,
                (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x2C, 0, 0, 0, 0, (byte) 200, 0,
                (byte) 200, 0, 0, 2, 2, 0x44, 0x01, 0, 0x3B });
        // Each photo is paired by index with the toast expected for it: a file in a folder that
        // doesn't exist, the GIF, a 400x120 photo and one 99 px wide.
        String[] photos = { new File(tmp.getRoot(), "none/none.png").getPath(), gif.getPath(),
                screen.photo("wide.png", 400, 120, PHOTO), screen.photo("small.png", 99, 300, PHOTO) };
        int[] messages = { R.string.zebra_file_erro, R.string.zebra_not_suppoart_gif,
                R.string.zebra_inappropriate_proportion, R.string.zebra_smallpic_tip };
        for (int i = 0; i < photos.length; i++) {
            // Reset before opening so the toast read is the one shown on open, not one left over.
            ShadowToast.reset();
            open(photos[i], new Intent());
            String message = screen.activity.getString(messages[i]);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertNull(panel());
            View button = screen.view(R.id.btn_paster);
            // The button is disabled yet the tap, 20 px in from its top left through the window,
            // still shows the same reason.
            assertFalse(button.isEnabled());
            ShadowToast.reset();
            int[] at = new int[2];
            button.getLocationInWindow(at);
            tap(at[0] + 20, at[1] + 20);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tabsAndSwipesTurnThePagesAndTheEndOfACategoryBringsItsNextPage() throws Exception {
        open(new Intent());
        assertEquals(0, currentPage());
        int[] recommended = { R.id.image_paster_1, R.id.image_paster_2, R.id.image_paster_3, R.id.image_paster_4 };
        // The four thumbnails load each on its own, so all are waited for together.
        settle(() -> Arrays.stream(recommended).allMatch(id -> loaded(thumb(id))));
        for (int id : recommended) {
            assertTrue(loaded(thumb(id)));
        }

        // A tab tap turns the pager to that category's page.
        tab(1).performClick();
        settle(() -> loaded(thumb(R.id.paster_set_paster_3)));
        assertEquals(1, currentPage());
        assertEquals(SELECTED_TAB, tab(1).getCurrentTextColor());
        assertEquals(Color.WHITE, tab(0).getCurrentTextColor());
        // The set title's parent is the list the page shows its sets in.
        android.widget.ListView list = (android.widget.ListView) thumb(R.id.paster_set_title).getParent();
        assertEquals("暖色表情", ((TextView) list.getChildAt(0)).getText().toString());
        // two sets of three on the first page, then the load-more footer; dragging to it brings the third set
        for (int i = 0; i < 5 && list.getAdapter().getCount() < 7; i++) {
            // A slow 70 px drag up inside the list, ten 50 ms moves.
            drag(160, 320, 160, 250, 500);
            settle(() -> list.getAdapter().getCount() == 7);
        }
        assertEquals(7, list.getAdapter().getCount());
        // The set at position 4 is the one the load brought in.
        assertEquals("绿色表情", ((PasterSet) list.getAdapter().getItem(4)).strPasterName);

        // A 240 px swipe left in 100 ms turns to the next category, whose tab is then marked.
        drag(280, 300, 40, 300, 100);
        settle(() -> currentPage() == 2);
        assertEquals(2, currentPage());
        assertEquals(SELECTED_TAB, tab(2).getCurrentTextColor());
    }

    @Test
    public void stoppingAtTheFooterAgainWhileItsPageLoadsAsksForThePageOnce() throws Exception {
        open(new Intent());
        tab(1).performClick();
        settle(() -> loaded(thumb(R.id.paster_set_paster_3)));
        PasterListView list = (PasterListView) thumb(R.id.paster_set_title).getParent();
        PasterSetView set = (PasterSetView) list.getParent();
        int[] asked = new int[1];
        // ++asked[0] > 0 always holds, so the && always goes on to the set view's own onLoadMore;
        // the left side is only there to count calls.
        list.setOnLoadMoreListener(view -> ++asked[0] > 0 && set.onLoadMore(view));
        // slow drags up, the last ones stopping with the footer in view, before the page's answer is handled
        for (int drag = 0; drag < 8; drag++) {
            touch(MotionEvent.ACTION_DOWN, 0, 160, 320);
            for (int i = 1; i <= 10; i++) {
                // Ten 300 ms moves of 7 px: each drag goes up 70 px over three seconds of event
                // time, and no settle runs between the eight drags.
                touch(MotionEvent.ACTION_MOVE, 300, 160, 320 - 7 * i);
            }
            touch(MotionEvent.ACTION_UP, 0, 160, 250);
        }
        settle(() -> list.getAdapter().getCount() == 7);
        assertEquals(7, list.getAdapter().getCount());
        // One request however many times the list stopped at the footer during the load.
        assertEquals(1, asked[0]);
    }

    @Test
    public void theCategoryStripDrawsBeforeItHasTabsAndDropsTabsAShorterListLacks() {
        Context context = RuntimeEnvironment.getApplication();
        PasterCategoryLayout strip = new PasterCategoryLayout(context);
        // Built with no activity, laid out and drawn before it has an adapter; this must not fail.
        strip.layout(0, 0, 320, 40);
        strip.draw(new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888)));
        ArrayList<PasterCategory> categories = new ArrayList<>();
        for (String name : new String[] { "推荐", "表情", "文字" }) {
            categories.add(new PasterCategory());
            categories.get(categories.size() - 1).name = name;
        }
        PasterCategoryAdapter adapter = new PasterCategoryAdapter(context, strip);
        adapter.setData(categories);
        strip.setAdapter(adapter);
        // The data shrinks from three categories to one after the strip was given three; after the
        // notify its row must hold a single tab.
        adapter.setData(new ArrayList<>(categories.subList(0, 1)));
        strip.notifyDataSetChanged();
        assertEquals(1, ((ViewGroup) strip.getChildAt(0)).getChildCount());
    }

    @Test
    public void aLargePasterTheHostHandsBackIsReadAtAboutTheSizeItShows() throws Exception {
        ImagePasterInfo info = new ImagePasterInfo();
        info.pasterId = "large";
        // pasterUrl holds a local file path to a 960 px square picture.
        info.pasterUrl = screen.photo("large.png", 960, 960, HOT_1);
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(info));
        // The list goes in as marshalled Parcel bytes under SELECTED_PASTERS, the same form
        // confirm returns it in.
        Intent extras = new Intent().putExtra(PasterEffect.SELECTED_PASTERS, parcel.marshall());
        parcel.recycle();
        open(extras);
        settle(() -> placed().size() == 1);
        // the photo area is 320x240, so a paster is read to fit half of it, 160x120, each way at least
        assertEquals(160, placed().get(0).getPasterBitmap().getWidth());
        assertEquals(HOT_1, screen.shot().getPixel(160, 70));
    }

    @Test
    public void tappingThumbnailsDownloadsThePastersAndPlacesThemOnThePhoto() throws Exception {
        open(new Intent());
        thumb(R.id.image_paster_1).performClick();
        // The spinner shows right after the tap, before any settling, and is gone once the paster
        // is placed.
        assertEquals(View.VISIBLE, thumb(R.id.image_paster1_progress).getVisibility());
        settle(() -> placed().size() == 1);
        assertEquals(View.GONE, thumb(R.id.image_paster1_progress).getVisibility());
        assertEquals("hot_1", placed().get(0).getData().pasterId);
        assertEquals(HOT_1, screen.shot().getPixel(160, 70));

        tab(1).performClick();
        settle(() -> loaded(thumb(R.id.paster_set_paster_1)));
        PasterView second = place(R.id.paster_set_paster_1);
        assertEquals("face_warm_1", second.getData().pasterId);
        // A pixel of the bitmap itself shows the download is the set's paster, not the first one
        // again.
        assertEquals(0xFFE53935, second.getPasterBitmap().getPixel(0, 0));
    }

    @Test
    public void theTenthPasterIsTheLastAndTheNextGetsAToast() throws Exception {
        open(new Intent());
        for (int i = 0; i < 10; i++) {
            // Each placement waits for the count to grow, so all ten are on the photo before the
            // eleventh tap.
            place(R.id.image_paster_1);
        }
        ShadowToast.reset();
        thumb(R.id.image_paster_1).performClick();
        // Waits for a toast, not a placement: the eleventh tap must show one toast and leave the
        // count at 10.
        settle(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(10, placed().size());
    }

    @Test
    public void aPlacedPasterIsDraggedPinchedTurnedScaledFlippedAndDeletedByItsHandles() throws Exception {
        open(new Intent());
        PasterView paster = place(R.id.image_paster_1);
        screen.click(R.id.btn_paster);
        // With the panel hidden the scroll is 0, so window rows are photo rows plus 47 from here
        // on.
        settle(() -> photoScroll() == 0);

        // drag: the delete control goes while the finger moves and comes back when it lifts
        touch(MotionEvent.ACTION_DOWN, 0, 160, 120);
        touch(MotionEvent.ACTION_MOVE, 20, 170, 135);
        touch(MotionEvent.ACTION_MOVE, 20, 180, 150);
        assertFalse(screen.view(R.id.imageview_delete).isShown());
        touch(MotionEvent.ACTION_UP, 20, 180, 150);
        settle(() -> true);
        assertTrue(screen.view(R.id.imageview_delete).isShown());
        // A 20,30 drag moves the top-left corner from 80,-8 in the photo to 100,22, which is
        // window row 22 + 47 = 69.
        assertEquals(100, corner(paster, 0, 0)[0], 0.5f);
        assertEquals(69, corner(paster, 0, 0)[1], 0.5f);

        // pinch: two fingers 80 px apart close to 72 px and turn by 90 degrees
        touch(MotionEvent.ACTION_DOWN, 0, 140, 150);
        // ACTION_POINTER_DOWN with 1 in the pointer-index bits says the second pointer went down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 140, 150, 220, 150);
        touch(MotionEvent.ACTION_MOVE, 20, 180, 114, 180, 186);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 180, 114, 180, 186);
        touch(MotionEvent.ACTION_UP, 10, 180, 114);
        settle(() -> true);
        // The paster starts at 160/256 = 0.625 of its 256 px picture, times 0.9 from the pinch.
        assertEquals(0.625f * 0.9f, scale(paster), 0.01f);
        float[] topLeft = corner(paster, 0, 0);
        float[] topRight = corner(paster, 1, 0);
        // Turned 90 degrees the top edge is vertical, so its ends share an x.
        assertEquals(0, topRight[0] - topLeft[0], 0.5f);

        // the scale handle (the bottom right corner) dragged away from the middle grows the paster
        float before = scale(paster);
        float[] handle = corner(paster, 1, 1);
        float[] middle = { (topLeft[0] + handle[0]) / 2, (topLeft[1] + handle[1]) / 2 };
        // Moving the handle a further quarter of its distance from the middle makes that distance
        // 1.25 times as long, the growth expected.
        drag(handle[0], handle[1], handle[0] + (handle[0] - middle[0]) / 4, handle[1] + (handle[1] - middle[1]) / 4,
                100);
        assertEquals(before * 1.25f, scale(paster), 0.02f);

        // flip: a tap on the bottom left corner mirrors the picture
        Bitmap picture = paster.getPasterBitmap();
        // The bottom-left corner is the flip handle; a new bitmap is swapped in and the paster
        // count stays 1.
        float[] flip = corner(paster, 0, 1);
        tap(flip[0], flip[1]);
        assertNotSame(picture, paster.getPasterBitmap());
        assertEquals(1, placed().size());

        // delete: a tap on the top right corner
        float[] delete = corner(paster, 1, 0);
        // The top-right corner, found again after the flip, is the delete handle.
        tap(delete[0], delete[1]);
        assertTrue(placed().isEmpty());
    }

    @Test
    public void aPasterDraggedOffThePhotoIsTakenAwayAfterItsAnimation() throws Exception {
        open(new Intent());
        place(R.id.image_paster_1);
        // dragged down over the panel: the panel hides while the finger moves and comes back when it lifts
        touch(MotionEvent.ACTION_DOWN, 0, 160, 70);
        for (int i = 1; i <= 10; i++) {
            // Ten 28 px moves carry the finger from row 70 to 350.
            touch(MotionEvent.ACTION_MOVE, 20, 160, 70 + 28 * i);
        }
        assertEquals(PastersPanel.HIDE, panel().getState());
        touch(MotionEvent.ACTION_UP, 20, 160, 350);
        // On lift the panel is pushed down at once, while the paster stays until its leaving
        // animation ends.
        assertEquals(PastersPanel.PUSH_DOWN, panel().getState());
        assertEquals(1, placed().size());
        settle(() -> placed().isEmpty());
        assertTrue(placed().isEmpty());
    }

    @Test
    public void anOlderPasterDraggedOffGoesToo() throws Exception {
        open(new Intent());
        PasterView first = place(R.id.image_paster_1);
        PasterView second = place(R.id.image_paster_2);
        // a finger on the first, which lies under the second (placed at a random offset), drags it off the photo;
        // in the photo area's coordinates (the paster's own) its middle is at 160,117
        EffectScreen.stroke(first, 160, 117, 160, 400);
        settle(() -> placed().size() == 1);
        assertEquals(Arrays.asList(second), placed());
        // Taken out of its parent, not just hidden.
        assertNull(first.getParent());
    }

    @Test
    public void thePanelMovesByItsArrowItsDragAndFlingAndThePasterButton() throws Exception {
        open(new Intent());
        View button = screen.view(R.id.btn_paster);
        // At first the panel's top is 194 and the photo is scrolled up 47, its top row at the
        // area's top.
        assertEquals(194, panel().getTop());
        assertEquals(47, photoScroll());

        screen.click(R.id.pasters_panel_pull_arrow);
        // State and top are checked together because the slide is animated.
        settle(() -> panel().getState() == PastersPanel.PULL_UP && panel().getTop() == 0);
        assertEquals(0, panel().getTop());
        // Pulled up, the panel is as tall as the 334 px photo area.
        assertEquals(334, panel().getHeight());
        assertTrue(button.isSelected());
        screen.click(R.id.pasters_panel_pull_arrow);
        settle(() -> panel().getTop() == 194);
        assertEquals(PastersPanel.PUSH_DOWN, panel().getState());
        assertEquals(194, panel().getTop());

        // the paster button hides the panel and scrolls the photo down, then brings both back
        screen.click(R.id.btn_paster);
        // Hidden, the panel's top is 333 and the photo's scroll drops to 0.
        settle(() -> photoScroll() == 0 && panel().getTop() == 333);
        assertEquals(PastersPanel.HIDE, panel().getState());
        assertEquals(333, panel().getTop());
        assertEquals(0, photoScroll());
        assertFalse(button.isSelected());
        screen.click(R.id.btn_paster);
        settle(() -> photoScroll() == 47 && panel().getTop() == 194);
        assertEquals(PastersPanel.PUSH_DOWN, panel().getState());
        assertEquals(47, photoScroll());
        assertTrue(button.isSelected());

        // flung up by its tabs it opens fully; dragged slowly down past the middle it hides
        drag(100, 214, 100, 114, 40);
        settle(() -> panel().getTop() == 0);
        assertEquals(PastersPanel.PULL_UP, panel().getState());
        touch(MotionEvent.ACTION_DOWN, 0, 100, 20);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, 50, 100, 20 + 22 * i);
        }
        // Ten 22 px moves at 50 ms take the finger 220 px down to row 240, then a 300 ms pause
        // there before the lift, so the release carries little speed and position decides.
        touch(MotionEvent.ACTION_MOVE, 300, 100, 240);
        touch(MotionEvent.ACTION_UP, 10, 100, 240);
        settle(() -> panel().getTop() == 333);
        assertEquals(PastersPanel.HIDE, panel().getState());
    }

    @Test
    public void confirmHandsTheHostThePhotoWithItsPastersAndTheirList() throws Exception {
        // Asks for the photo without pasters to be saved too; its path comes back under
        // BUTTOM_LAYER_SAVE_PATH.
        open(new Intent().putExtra("PasterConstants.need_save_buttom_layer", true));
        place(R.id.image_paster_1);
        screen.click(R.id.crop_confirm);
        settle(() -> shadowOf(screen.activity).getResultIntent() != null);

        assertTrue(screen.activity.isFinishing());
        Intent result = shadowOf(screen.activity).getResultIntent();
        Bitmap sent = BitmapFactory.decodeFile(result.getStringArrayListExtra(ZebraPluginProxy.EXTRA_PATHS).get(0));
        assertEquals(320, sent.getWidth());
        assertEquals(240, sent.getHeight());
        // Compared with near(), which allows a summed channel difference under 24, rather than
        // exactly.
        assertTrue(EffectScreen.near(HOT_1, sent.getPixel(160, 70)));
        assertTrue(EffectScreen.near(PHOTO, sent.getPixel(40, 70)));
        Bitmap bottom = BitmapFactory.decodeFile(result.getStringExtra(PasterEffect.BUTTOM_LAYER_SAVE_PATH));
        // The bottom layer shows bare photo where the sent picture shows the paster.
        assertTrue(EffectScreen.near(PHOTO, bottom.getPixel(160, 70)));
        assertTrue(result.getBooleanExtra(PasterEffect.IS_PASTERS_SELECTED, false));
        byte[] bytes = result.getByteArrayExtra(PasterEffect.SELECTED_PASTERS);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end, so it is reset to 0 before the list is read
        // back.
        parcel.setDataPosition(0);
        List<ImagePasterInfo> pasters = parcel.createTypedArrayList(ImagePasterInfo.CREATOR);
        parcel.recycle();
        assertEquals(1, pasters.size());
        assertEquals("hot_1", pasters.get(0).pasterId);
    }

    @Test
    public void deleteAsksThenTellsTheHostToDeleteThePicture() throws Exception {
        open(new Intent());
        screen.click(R.id.imageview_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("删除图片", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        assertFalse(screen.activity.isFinishing());
        // The right-hand dialog button confirms; until then the activity keeps running.
        dialog.findViewById(R.id.dialogRightBtn).performClick();
        settle(() -> true);

        assertTrue(screen.activity.isFinishing());
        Intent result = shadowOf(screen.activity).getResultIntent();
        assertTrue(result.getBooleanExtra(Effects.DELETE_PICTURES_KEY, false));
        assertTrue(result.getStringArrayListExtra(ZebraPluginProxy.EXTRA_PATHS).isEmpty());
    }

    @Test
    public void backFromACutTheCutPhotoShowsWithThePasterWhereItWasOnIt() throws Exception {
        // Grey left half and blue right half, 160 columns each.
        open(screen.photo("p.png", 320, 240, PHOTO, Color.BLUE), new Intent());
        place(R.id.image_paster_1);
        screen.click(R.id.btn_rotate);
        // the crop tab shows the 320x240 picture at 280x210 from 20,62: its left half is cut off
        screen.dragFrameLeftEdge(160);
        screen.click(R.id.crop_confirm);
        screen.click(R.id.btn_paster);
        settle(() -> placed().size() == 1);

        // the blue right half fills the photo area's height, 223 px wide from column 48; the paster's right half
        // (the middle of the photo) is now at its left edge
        Bitmap shot = screen.shot();
        assertEquals(HOT_1, shot.getPixel(100, 100));
        assertEquals(Color.BLUE, shot.getPixel(220, 100));
        assertEquals(Color.BLACK, shot.getPixel(20, 100));
    }

    @Test
    public void backFromTheCropTabUntouchedThePhotoShowsAgain() throws Exception {
        open(new Intent());
        screen.click(R.id.btn_rotate);
        // Leaving the crop tab without a drag or confirm goes back to the paster panel with the
        // photo as before.
        screen.click(R.id.btn_paster);
        settle(() -> panel() != null);
        assertEquals(PHOTO, screen.shot().getPixel(40, 70));
    }

    @Test
    public void aTurnWithoutACutTurnsThePastersWithThePhoto() throws Exception {
        open(screen.photo("p.png", 320, 240, PHOTO, Color.BLUE), new Intent());
        place(R.id.image_paster_1);
        screen.click(R.id.btn_rotate);
        // A turn right with no cut, then back to pasters: photo and paster must turn together.
        screen.click(R.id.btn_rotate_right);
        screen.click(R.id.btn_paster);
        settle(() -> placed().size() == 1);

        // turned right, the photo is 250x334 at column 35 with its blue half at the bottom; the paster, from its top
        // middle, went to its right side, at columns 127 to 285 and rows 83 to 250
        Bitmap shot = screen.shot();
        // After the turn the photo is 240x320; fitted to 334 rows it is 240 x 334/320 ≈ 250 wide,
        // centred from (320 - 250)/2 = 35.
        assertEquals(Color.BLUE, shot.getPixel(60, 180));
        assertEquals(HOT_1, shot.getPixel(270, 100));
        assertEquals(PHOTO, shot.getPixel(100, 40));
    }
}
