/*
 * Exercises the frames screens of the normal, advance and portrait editors, and the sticker
 * screen, against FramesServer, whose address goes in the frames.server system property. Each test
 * opens an editor on a frame image from the stubs directory and taps a button. It then builds the
 * screen from the intent the editor started, and keeps both in static fields so closeScreen can
 * destroy the screen afterwards. page and items find a ViewPager page's grid by its fragment
 * argument. idleUntil waits for the asynchronous loads, and DownloadHarness.fail, reset after
 * every test, makes downloads fail.
 */
package com.dalvaria.nature.photo.frame.hd_frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.DownloadHarness.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.normal.HDPhotoFrameActivity;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import server.FramesServer;
import testing.DownloadHarness;

/** The frames screens of the normal and advance editors, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHarness.class)
public class FramesScreenTest {

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the number start returns goes into the URL.
        System.setProperty("frames.server", "http://127.0.0.1:" + FramesServer.start(0) + "/");
    }

    @After
    public void stopServer() {
        // The screen is closed before the server stops, and the fail flag is reset because it is
        // static and would otherwise carry into the next test.
        closeScreen();
        FramesServer.stop();
        DownloadHarness.fail = false;
    }

    static Activity open(Class<? extends Activity> editor, Class<? extends Activity> screen) {
        // The background button is the one that opens the frames screen on every editor used here.
        return open(editor, R.id.btn_background, screen);
    }

    /** The editor that the last open started, and the screen it asked for. */
    static Activity editor;
    static ActivityController<? extends Activity> screen;

    /**
     * Destroys the last screen, as leaving it does. A screen left open would lay out its pages
     * again later, over category lists that a new editor has reset.
     */
    static void closeScreen() {
        // The silent-server test destroys the screen itself, so already destroyed screens are
        // skipped rather than destroyed a second time.
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    /** Closes the last screen, starts the editor on a photo, taps the button and starts the screen it asks for. */
    static Activity open(Class<? extends Activity> editor, int button, Class<? extends Activity> screen) {
        closeScreen();
        String photo = "file://" + new File("stubs/server/data/Normal/City/frame1.png").getAbsolutePath();
        Activity e = FramesScreenTest.editor = Robolectric.buildActivity(editor, new Intent().putExtra("image_uri", photo)).setup().get();
        e.findViewById(button).performClick();
        // The screen is built from the exact intent the editor started, so it gets whatever extras
        // the editor sent.
        return (FramesScreenTest.screen = Robolectric.buildActivity(screen, shadowOf(e).getNextStartedActivity()).setup()).get();
    }

    /** A page's grid; the built-in page has no arguments, a category page its position. */
    static RecyclerView page(Activity a, int position) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, and a fragment with no arguments counts as
            // position 0; the first match wins.
            if (f.getView() != null && (f.getArguments() == null ? 0 : f.getArguments().getInt("position")) == position) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        // null means the page has not been created yet; items then reports 0, so waits on a count
        // keep idling.
        return null;
    }

    static int items(Activity a, int position) {
        RecyclerView rv = page(a, position);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Taps City's first frame: it is downloaded and applied, and the screen closes. */
    static void applyFirstCityFrame(Class<? extends Activity> editor, Class<? extends Activity> screen) throws Exception {
        Activity a = open(editor, screen);
        // City is page 1; the wait also needs its first row bound before that row can be clicked.
        idleUntil(() -> items(a, 1) == 2 && page(a, 1).findViewHolderForAdapterPosition(0) != null);
        // Three tabs are expected: the built-in page and two category pages.
        assertEquals(3, ((TabLayout) a.findViewById(R.id.tabs_main)).getTabCount());
        // The built-in page always lists 64 items, whatever the server returns.
        assertEquals(64, items(a, 0));
        page(a, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_img).performClick();
        idleUntil(a::isFinishing);
    }

    /** Cuts the network, then turns the screen to a page. */
    static void goOfflineAndShowPage(Activity a, int position) {
        ShadowConnectivityManager cm = shadowOf(a.getSystemService(ConnectivityManager.class));
        // Clearing the active network and marking types 0 and 1 disconnected makes connectivity
        // checks report offline.
        cm.setActiveNetworkInfo(null);
        for (int type = 0; type < 2; type++) { // TYPE_MOBILE, TYPE_WIFI
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, State.DISCONNECTED));
        }
        ((ViewPager) a.findViewById(R.id.viewpager_main)).setCurrentItem(position);
    }

    /** Once page 1 shows its two items, turns to page 2, whose request goes to the server at base. */
    static void showPage2From(Activity a, String base) throws Exception {
        idleUntil(() -> items(a, 1) == 2);
        // The property is changed only after page 1 has loaded, so only the page 2 request goes to
        // the new base.
        System.setProperty("frames.server", base);
        ((ViewPager) a.findViewById(R.id.viewpager_main)).setCurrentItem(2);
    }

    static int pixel(View v) {
        // Reads the top-left pixel of the bitmap the frame set as the view's background.
        return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void normalScreenDownloadsAndAppliesFrame() throws Exception {
        applyFirstCityFrame(NormalMainActivity.class, HDPhotoFrameActivity.class);
        // The expected colour is the top-left pixel of the first City frame the server returns for
        // the normal screen.
        assertEquals(Color.rgb(220, 40, 40), pixel(NormalMainActivity.backgroundView));
    }

    @Test
    public void advanceScreenDownloadsAndAppliesFrame() throws Exception {
        applyFirstCityFrame(AdvanceMainActivity.class, com.dalvaria.nature.photo.frame.hd_frame.advance.HDPhotoFrameActivity.class);
        assertEquals(Color.rgb(200, 60, 200), pixel(AdvanceMainActivity.backgroundImageView));
    }

    @Test
    public void offlineCategoryPageShowsNoInternetDialog() throws Exception {
        Activity a = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        idleUntil(() -> items(a, 1) == 2);
        goOfflineAndShowPage(a, 2);
        // The dialog holding btn_close is the no-internet dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null);
        assertEquals(64, items(a, 0));
    }

    @Test
    public void failedRequestShowsToastAndBuiltInPage() throws Exception {
        // With the server stopped before the screen opens, the category request fails, yet the
        // built-in page must still fill to 64 and a toast must report the failure.
        FramesServer.stop();
        Activity a = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        idleUntil(() -> items(a, 0) == 64);
        assertEquals(a.getString(R.string.sonthing_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    /** Each editor with its frames screen. */
    static final Class[][] SCREENS = {{NormalMainActivity.class, HDPhotoFrameActivity.class},
            {AdvanceMainActivity.class, com.dalvaria.nature.photo.frame.hd_frame.advance.HDPhotoFrameActivity.class},
            {PortraitMainActivity.class, com.dalvaria.nature.photo.frame.hd_frame.portrait.HDPhotoFrameActivity.class}};

    /** Taps the page's first frame twice while it downloads; the download fails. */
    static void failFirstDownload(Activity a) throws Exception {
        idleUntil(() -> page(a, 1) != null && page(a, 1).findViewHolderForAdapterPosition(0) != null);
        View row = page(a, 1).findViewHolderForAdapterPosition(0).itemView;
        ShadowDownloadManager dm = shadowOf(a.getSystemService(DownloadManager.class));
        int requests = dm.getRequestCount();
        row.findViewById(R.id.thumb_img).performClick();
        row.findViewById(R.id.thumb_img).performClick();
        // Two taps while the first download runs must queue only one download request.
        assertEquals(requests + 1, dm.getRequestCount());
        // The progress label must go back to GONE once the download fails.
        idleUntil(() -> row.findViewById(R.id.tvProgress).getVisibility() == View.GONE);
    }

    @Test
    public void failedDownloadEndsItsProgress() throws Exception {
        DownloadHarness.fail = true;
        for (Class[] s : SCREENS) failFirstDownload(open(s[0], s[1]));
        // The sticker screen is reached from the object button instead of the background button.
        failFirstDownload(open(NormalMainActivity.class, R.id.btn_object, HDStickerActivity.class));
    }

    @Test
    public void twoDownloadsAtOnceBothEndTheirProgress() throws Exception {
        Activity a = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        idleUntil(() -> items(a, 1) == 2 && page(a, 1).findViewHolderForAdapterPosition(1) != null);
        View[] rows = {page(a, 1).findViewHolderForAdapterPosition(0).itemView, page(a, 1).findViewHolderForAdapterPosition(1).itemView};
        for (View row : rows) row.findViewById(R.id.thumb_img).performClick();
        // Both downloads must end, the screen must finish, and both rows must hide their progress.
        idleUntil(a::isFinishing);
        for (View row : rows) assertEquals(View.GONE, row.findViewById(R.id.tvProgress).getVisibility());
    }

    @Test
    public void errorStatusForFramesIsReportedAsFailure() throws Exception {
        String server = System.getProperty("frames.server");
        for (Class[] s : SCREENS) {
            // showPage2From changes the property, so it is reset before each screen opens.
            System.setProperty("frames.server", server);
            Activity a = open(s[0], s[1]);
            // Clearing toasts first keeps a toast from an earlier screen from satisfying the wait.
            ShadowToast.reset();
            showPage2From(a, server + "missing/"); // answers 404
            idleUntil(() -> "No internet, please check your connection!!".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void framesArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
        String server = System.getProperty("frames.server");
        for (Class[] s : SCREENS) {
            System.setProperty("frames.server", server);
            Activity a = open(s[0], s[1]);
            Dialog loading;
            // The socket is closed when the try block ends, after the screen has been destroyed
            // while its request was still pending.
            try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
                showPage2From(a, "http://127.0.0.1:" + silent.getLocalPort() + "/");
                loading = ShadowDialog.getLatestDialog();
                screen.pause().stop().destroy();
            }
            // Even with the screen gone, the loading dialog must end up hidden.
            idleUntil(() -> !loading.isShowing());
        }
    }
}
