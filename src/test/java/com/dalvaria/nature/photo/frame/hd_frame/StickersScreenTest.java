/*
 * Robolectric tests of the HDStickerActivity screen opened from the Normal and Advance editors,
 * with its lists served by FramesServer on a free local port and its downloads fetched by
 * DownloadHarness. Each test gets a fresh server, and afterwards the screen is closed and the
 * server stopped. The screen helpers and the static editor field come from FramesScreenTest.
 * Between steps, idleUntil serves downloads and idles the main looper until a condition holds.
 */
package com.dalvaria.nature.photo.frame.hd_frame;

import static com.dalvaria.nature.photo.frame.hd_frame.FramesScreenTest.goOfflineAndShowPage;
import static com.dalvaria.nature.photo.frame.hd_frame.FramesScreenTest.items;
import static com.dalvaria.nature.photo.frame.hd_frame.FramesScreenTest.open;
import static com.dalvaria.nature.photo.frame.hd_frame.FramesScreenTest.page;
import static com.dalvaria.nature.photo.frame.hd_frame.FramesScreenTest.showPage2From;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.DownloadHarness.idleUntil;

import android.app.Activity;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.Sticker.StickerView;
import com.dalvaria.nature.photo.frame.hd_frame.stickers.HDStickerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FramesServer;
import testing.DownloadHarness;

/** The stickers screen of the editors, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHarness.class)
public class StickersScreenTest {

    @Before
    public void startServer() throws Exception {
        // start(0) takes a free port, and the base ends in a slash so that a path such as
        // "missing/" can be appended to it.
        System.setProperty("frames.server", "http://127.0.0.1:" + FramesServer.start(0) + "/");
    }

    /**
     * Runs after failed tests too, so no screen or server carries over into the next test.
     */
    @After
    public void stopServer() {
        FramesScreenTest.closeScreen();
        FramesServer.stop();
    }

    static StickerView stickers() {
        return FramesScreenTest.editor.findViewById(R.id.sticker_view);
    }

    /** Taps the page's first sticker: it reaches the editor and the screen closes. */
    static void tapFirst(Activity a, int position) throws Exception {
        // findViewHolderForAdapterPosition gives null until position 0 is bound, so this waits for
        // both the page and its first item.
        idleUntil(() -> page(a, position) != null && page(a, position).findViewHolderForAdapterPosition(0) != null);
        // There must be no sticker before the tap, so the non-null check after it proves that this
        // tap added one.
        assertNull(stickers().getCurrentSticker());
        page(a, position).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_img).performClick();
        // The pick must finish the screen; otherwise idleUntil fails with "timed out".
        idleUntil(a::isFinishing);
        assertNotNull(stickers().getCurrentSticker());
    }

    @Test
    public void downloadedStickerGoesToTheNormalEditor() throws Exception {
        Activity a = open(NormalMainActivity.class, R.id.btn_object, HDStickerActivity.class);
        idleUntil(() -> items(a, 1) == 2);
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tabs_main)).getTabCount());
        tapFirst(a, 1);
    }

    @Test
    public void builtInStickerGoesToTheAdvanceEditor() throws Exception {
        Activity a = open(AdvanceMainActivity.class, R.id.btn_object, HDStickerActivity.class);
        idleUntil(() -> items(a, 0) == 6);
        tapFirst(a, 0);
    }

    @Test
    public void offlineKeepsTheBuiltInPage() throws Exception {
        Activity a = open(NormalMainActivity.class, R.id.btn_object, HDStickerActivity.class);
        idleUntil(() -> items(a, 1) == 2);
        goOfflineAndShowPage(a, 2);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null);

        // A second screen from the Advance editor must still fill page 0 with 6 items, and the
        // latest toast must begin "No Internet".
        Activity b = open(AdvanceMainActivity.class, R.id.btn_object, HDStickerActivity.class);
        idleUntil(() -> items(b, 0) == 6);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Internet"));
    }

    @Test
    public void failedRequestShowsItsToast() throws Exception {
        // With the server down, its requests fail to connect; page 0 must still fill, and the
        // toast must be the sonthing_went_wrong string.
        FramesServer.stop();
        Activity a = open(AdvanceMainActivity.class, R.id.btn_object, HDStickerActivity.class);
        idleUntil(() -> items(a, 0) == 6 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.sonthing_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageRefusedOrLeftDuringItsRequest() throws Exception {
        Activity a = open(NormalMainActivity.class, R.id.btn_object, HDStickerActivity.class);
        String server = System.getProperty("frames.server");
        showPage2From(a, server + "missing/"); // answers 404
        idleUntil(() -> "No internet, please check your connection!!".equals(ShadowToast.getTextOfLatestToast()));

        NormalMainActivity.selectedCategoryIndex = 0; // reopens on the first tab, so page 2 is not made yet
        // Robolectric records the editor's startActivity instead of launching it, so the next
        // lines build the screen from that intent and drive its lifecycle by hand.
        FramesScreenTest.editor.findViewById(R.id.btn_object).performClick();
        ActivityController<HDStickerActivity> b = Robolectric.buildActivity(HDStickerActivity.class,
                shadowOf(FramesScreenTest.editor).getNextStartedActivity()).setup();
        showPage2From(b.get(), server);
        // The screen is destroyed right after page 2 asks the server; the wait passes only if
        // categoryExtraLists index 2 still gets its 2 items afterwards.
        b.pause().stop().destroy();
        idleUntil(() -> NormalMainActivity.categoryExtraLists.get(2).size() == 2);
    }
}
