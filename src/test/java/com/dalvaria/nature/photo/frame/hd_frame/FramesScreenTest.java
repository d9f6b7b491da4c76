package com.dalvaria.nature.photo.frame.hd_frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.FramesServer;
import testing.DownloadHarness;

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

    /** Starts the editor on a photo, taps its background button and starts the frames screen it asks for. */
    private static Activity open(Class<? extends Activity> editorClass, Class<? extends Activity> screenClass) {
        Uri photo = Uri.fromFile(new File("stubs/server/data/Normal/City/frame1.png"));
        Activity editor = Robolectric.buildActivity(editorClass, new Intent().putExtra("image_uri", photo.toString())).setup().get();
        editor.findViewById(R.id.btn_background).performClick();
        Intent screen = null;
        for (Intent i; (i = shadowOf(editor).getNextStartedActivity()) != null; ) screen = i;
        return Robolectric.buildActivity(screenClass, screen).setup().get();
    }

    private static RecyclerView page(Activity a, int position) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            Bundle args = f.getArguments();
            if (f.getView() != null && (args == null ? 0 : args.getInt("position")) == position) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    private static int items(Activity a, int position) {
        RecyclerView rv = page(a, position);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static TabLayout tabs(Activity a) {
        return a.findViewById(R.id.tabs_main);
    }

    private static void select(Activity a, int page) {
        ((ViewPager) a.findViewById(R.id.viewpager_main)).setCurrentItem(page);
    }

    /** Checks the tabs and the built-in page, then taps City's first frame until it is downloaded and applied. */
    private static void applyFirstCityFrame(Class<? extends Activity> editor, Class<? extends Activity> screen) throws Exception {
        Activity a = open(editor, screen);
        DownloadHarness.idleUntil(() -> items(a, 1) == 2 && page(a, 1).findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, tabs(a).getTabCount());
        assertEquals("City", tabs(a).getTabAt(1).getText());
        assertEquals(64, items(a, 0));
        page(a, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_img).performClick();
        DownloadHarness.idleUntil(a::isFinishing);
        assertEquals(1, shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    private static int pixel(ImageView v) {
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

    @Test
    public void offlineShowsBuiltInPageAndNoInternetDialog() throws Exception {
        Activity a = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        DownloadHarness.idleUntil(() -> items(a, 1) == 2);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(null);
        for (int type = 0; type < 2; type++) { // TYPE_MOBILE, TYPE_WIFI
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        select(a, 2);
        DownloadHarness.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_close) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity b = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        DownloadHarness.idleUntil(() -> items(b, 0) == 64);
        assertEquals(1, tabs(b).getTabCount());
        assertEquals("No Internet!! Please check your connect and try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestsShowToasts() throws Exception {
        Activity a = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        DownloadHarness.idleUntil(() -> items(a, 1) == 2);
        FramesServer.stop();
        select(a, 2);
        DownloadHarness.idleUntil(() -> "No internet, please check your connection!!".equals(ShadowToast.getTextOfLatestToast()));
        Activity b = open(NormalMainActivity.class, HDPhotoFrameActivity.class);
        DownloadHarness.idleUntil(() -> items(b, 0) == 64);
        assertEquals(1, tabs(b).getTabCount());
        assertEquals(b.getString(R.string.sonthing_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
