package com.dalvaria.nature.photo.frame.hd_frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.DownloadHarness.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.normal.HDPhotoFrameActivity;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.FramesServer;
import testing.DownloadHarness;

/** The frames screens of the normal and advance editors, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHarness.class)
public class FramesScreenTest {

    @Before
    public void startServer() throws Exception {
        System.setProperty("frames.server", "http://127.0.0.1:" + FramesServer.start(0) + "/");
    }

    @After
    public void stopServer() {
        FramesServer.stop();
    }

    /** Starts the editor on a photo, taps its background button and starts the screen it asks for. */
    static ActivityController<? extends Activity> open(Class<? extends Activity> editor, Class<? extends Activity> screen) {
        String photo = Uri.fromFile(new File("stubs/server/data/Normal/City/frame1.png")).toString();
        Activity e = Robolectric.buildActivity(editor, new Intent().putExtra("image_uri", photo)).setup().get();
        e.findViewById(R.id.btn_background).performClick();
        Intent next = null;
        for (Intent i; (i = shadowOf(e).getNextStartedActivity()) != null; ) next = i;
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** A page's grid; the built-in page has no arguments, a category page its position. */
    static RecyclerView page(Activity a, int position) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            Bundle args = f.getArguments();
            if (f.getView() != null && (args == null ? 0 : args.getInt("position")) == position) return f.getView().findViewById(R.id.recycler_view);
        }
        return null;
    }

    static int items(Activity a, int position) {
        RecyclerView rv = page(a, position);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static int tabs(Activity a) {
        return ((TabLayout) a.findViewById(R.id.tabs_main)).getTabCount();
    }

    /** Taps City's first frame, which is downloaded and applied, and the screen closes. */
    static void applyFirstCityFrame(Class<? extends Activity> editor, Class<? extends Activity> screen) throws Exception {
        Activity a = open(editor, screen).get();
        idleUntil(() -> items(a, 1) == 2 && page(a, 1).findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, tabs(a));
        assertEquals(64, items(a, 0));
        page(a, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_img).performClick();
        idleUntil(a::isFinishing);
    }

    static int pixel(View v) {
        return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void normalScreenDownloadsAndAppliesFrame() throws Exception {
        applyFirstCityFrame(NormalMainActivity.class, HDPhotoFrameActivity.class);
        assertEquals(Color.rgb(220, 40, 40), pixel(NormalMainActivity.backgroundView));
    }

    @Test
    public void advanceScreenDownloadsAndAppliesFrame() throws Exception {
        applyFirstCityFrame(AdvanceMainActivity.class, com.dalvaria.nature.photo.frame.hd_frame.advance.HDPhotoFrameActivity.class);
        assertEquals(Color.rgb(200, 60, 200), pixel(AdvanceMainActivity.backgroundImageView));
    }

    /** Loads City, cuts the network, opens Nature until shown holds, then a new editor's screen. */
    static Activity cutAndReopen(Consumer<Activity> cut, BooleanSupplier shown) throws Exception {
        ActivityController<? extends Activity> screen = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        Activity a = screen.get();
        idleUntil(() -> items(a, 1) == 2);
        cut.accept(a);
        ((ViewPager) a.findViewById(R.id.viewpager_main)).setCurrentItem(2);
        idleUntil(shown);
        screen.pause().stop().destroy();
        Activity b = open(NormalMainActivity.class, HDPhotoFrameActivity.class).get();
        idleUntil(() -> items(b, 0) == 64);
        assertEquals(1, tabs(b));
        return b;
    }

    @Test
    public void offlineShowsBuiltInPageAndNoInternetDialog() throws Exception {
        cutAndReopen(a -> {
            ShadowConnectivityManager cm = shadowOf(a.getSystemService(ConnectivityManager.class));
            cm.setActiveNetworkInfo(null);
            for (int type = 0; type < 2; type++) { // TYPE_MOBILE, TYPE_WIFI
                cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, State.DISCONNECTED));
            }
        }, () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null);
        assertEquals("No Internet!! Please check your connect and try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestsShowToasts() throws Exception {
        Activity b = cutAndReopen(a -> FramesServer.stop(), () -> "No internet, please check your connection!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(b.getString(R.string.sonthing_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
