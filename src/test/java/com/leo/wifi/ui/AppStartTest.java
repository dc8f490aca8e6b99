/*
 * Drives the app's first screens and the home screen's Wi-Fi and hotspot cards through
 * Robolectric. Each test builds activities directly, moves the main looper's fake clock with idle
 * so that posted delays run, and uses next to see where a screen hands over. State is shared
 * through the application: the "is_user_guided" preference chooses between the guide and the
 * splash. A business.json file in the files directory feeds the splash image, and a temporary ARP
 * file feeds the hotspot client count.
 */
package com.leo.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.TextView;

import com.leo.wifi.WMApplication;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.ui.guide.UserGuideActivity;
import com.leo.wifi.ui.widget.CustomNetworkImageView;
import com.leo.wifi.utils.PreferenceUtils;
import com.lltk.wifimanager.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Both fields come from the single application instance, so preferences and Wi-Fi state set
     * here are the ones the activities read.
     */
    private final WMApplication app = WMApplication.getInstance();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Runs every main-looper task due within ms milliseconds of fake time; no real time passes.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when nothing was started, HomeActivity.class for the home screen and plain
     * Activity.class for any other target, so assertions only tell home from not home; reading the
     * intent also consumes it.
     */
    private static Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName().equals(HomeActivity.class.getName()) ? HomeActivity.class : Activity.class;
    }

    /**
     * Enabled state of the first three indicator points, one per guide page; the indicator group
     * must have at least three children.
     */
    private static boolean[] points(Activity activity) {
        android.view.ViewGroup points = activity.findViewById(R.id.home_guide_points);
        return new boolean[]{points.getChildAt(0).isEnabled(), points.getChildAt(1).isEnabled(), points.getChildAt(2).isEnabled()};
    }

    @Test
    public void firstLaunchShowsTheGuideAndItsLastPageGoesHome() {
        // The guide preference is not set in this test, so the activity shows the three-page guide
        // and not the splash.
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        android.support.leov4.ViewPager pager = guide.findViewById(R.id.user_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(points(guide)[0]);
        View page1 = pager.getChildAt(0);
        assertEquals("Free Wi-Fi around you", ((TextView) page1.findViewById(R.id.user_guide_header)).getText());
        // The go-home button stays hidden on the first page.
        assertEquals(View.INVISIBLE, page1.findViewById(R.id.user_guide_go_home).getVisibility());

        // Jumps straight to the last page without animation; the short idle lets the page change
        // move the indicator from the first point to the third.
        pager.setCurrentItem(2, false);
        idle(10);
        assertFalse(points(guide)[0]);
        assertTrue(points(guide)[2]);
        guide.a(5);
        guide.a(-1);
        assertTrue(points(guide)[2]);
        // Neighbouring pages may be kept as pager children too, so the visible go-home button is
        // searched among all children rather than taken from one index.
        View goHome = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(R.id.user_guide_go_home);
            if (v.getVisibility() == View.VISIBLE) goHome = v;
        }
        // Reaching the last page has already stored that the guide was seen, before any click.
        assertTrue(PreferenceUtils.getBoolean(app, "is_user_guided", false));
        goHome.performClick();
        assertEquals(HomeActivity.class, next(guide));
        // Home opens with its own fade-in transition rather than the default one.
        assertEquals(R.anim.homeactivity_fade_in, shadowOf(guide).getPendingTransitionEnterAnimationResourceId());
    }

    /** Robolectric's own EdgeEffect shadow turns edge effects off; this one glows as a device does. */
    @Implements(EdgeEffect.class)
    public static class GlowingEdgeEffect {
        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return 0;
        }
    }

    @Test
    @Config(shadows = GlowingEdgeEffect.class)
    public void swipePastTheLastGuidePageGoesHome() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        android.support.leov4.ViewPager pager = guide.findViewById(R.id.user_guide_viewpager);
        pager.setCurrentItem(2, false);
        idle(10);
        // Drags left from x=300 to x=40 in 20-pixel steps, thirteen moves at y=200, with each
        // event time 20 ms later than the one before.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 40; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        // Dragging past the last page alone leaves nothing started; the hand-over to home happens
        // only on ACTION_UP.
        assertNull(next(guide));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 40, 200, 0));
        assertEquals(HomeActivity.class, next(guide));
    }

    @Test
    public void laterLaunchShowsTheSplashAndThenHome() throws Exception {
        // With the guide already seen, the same activity shows the splash instead.
        PreferenceUtils.putBoolean(app, "is_user_guided", true);
        UserGuideActivity splash = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // The splash layout is the content root's first child, and its first child holds the app
        // name.
        android.view.ViewGroup splashLayout = (android.view.ViewGroup) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("WiFi Manager", ((TextView) splashLayout.getChildAt(0)).getText());
        // Nothing has started at 1400 ms and home has started 100 ms later, so the splash hands
        // over between 1.4 and 1.5 seconds.
        idle(1400);
        assertNull(next(splash));
        idle(100);
        assertEquals(HomeActivity.class, next(splash));

        // A second splash that is left with back and destroyed before its delay runs out must not
        // start home once the full delay has passed.
        ActivityController<UserGuideActivity> left = Robolectric.buildActivity(UserGuideActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(1500);
        assertNull(next(left.get()));
    }

    @Test
    public void splashUsesTheBusinessImageOnlyOnceItIsCached() throws Exception {
        // A 4×4 PNG encoded in memory is what the local server returns for every path; port 0 lets
        // the system pick a free port.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(200, png.size()); ex.getResponseBody().write(png.toByteArray()); ex.close(); });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/splash.png";
        // business.json lists one item of type 1 whose store_path points at that local server.
        Files.write(new File(app.getFilesDir(), "business.json").toPath(), ("[{\"type\":1,\"store_path\":\"" + url + "\"}]").getBytes());
        PreferenceUtils.putBoolean(app, "is_user_guided", true);

        Activity first = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // On this first launch the image is not cached yet, so the splash keeps its default
        // layout.
        assertFalse(((android.view.ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0) instanceof CustomNetworkImageView);

        app.onCreate(); // the app starts again and loads the material
        // Polls up to 300 times, sleeping 10 ms of real time for the loader's thread and advancing
        // the looper 100 ms, until the image loader reports the URL as cached.
        for (int i = 0; i < 300 && !WMApplication.imageLoader.isCached(url, 0, 0); i++) {
            Thread.sleep(10);
            idle(100);
        }
        // Stopping the server before the second launch leaves the cache as the only source for the
        // image.
        server.stop(0);
        Activity second = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertTrue(((android.view.ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0) instanceof CustomNetworkImageView);
    }

    @Test
    public void homeWithWifiOffOffersToTurnItOnAndFollowsTheState() {
        // Wi-Fi is turned off before the home screen is built, so its first layout shows the off
        // state.
        wifi.setWifiEnabled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Wi-Fi is off", text(home, R.id.home_default_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_default_button).getVisibility());
        // The click turns Wi-Fi on, and the card switches to the turning-on text and hides the
        // button at once, without waiting for a state broadcast.
        home.findViewById(R.id.home_default_button).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Turning on Wi-Fi…", text(home, R.id.home_default_text));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_default_button).getVisibility());

        // A disabled-state broadcast puts the card back to the off text, so the card follows
        // broadcasts and not only its own clicks.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle(10);
        assertEquals("Wi-Fi is off", text(home, R.id.home_default_text));
    }

    @Test
    public void homeWithTheHotspotOnShowsItAndFollowsItsClients() throws Exception {
        // The header line is not counted as a client, as the expected count of 1 below shows;
        // HotspotManager reads the table from whatever file arpPath names.
        File arp = File.createTempFile("arp", "");
        Files.write(arp.toPath(), "IP address HW type Flags HW address Mask Device\n10.0.0.2 0x1 0x2 aa:bb:cc:00:00:01 * wlan0\n".getBytes());
        HotspotManager.arpPath = arp.getPath();
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = "Pocket";
        // This access point configuration supplies the name shown on the hotspot card.
        wifi.setWifiApConfiguration(ap);
        wifi.setWifiEnabled(false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // After this AP state broadcast with wifi_state 13, the assertions require the hotspot
        // card in place of the default card.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        idle(10);
        View hotspot = home.findViewById(R.id.home_hotspot_view);
        assertEquals(View.VISIBLE, hotspot.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_default_view).getVisibility());
        assertEquals("Pocket", text(home, R.id.home_hotspot_name));
        assertEquals("Connected devices: 1", text(home, R.id.home_hotspot_connect_device));
        // The photo view shows the default hotspot image resource.
        assertEquals(R.mipmap.hotspot_photo_default, shadowOf(((android.widget.ImageView) home.findViewById(R.id.home_hotspot_photo))
                .getDrawable()).getCreatedFromResId());

        // After a pause and resume, the second client appended to the file must be counted within
        // three seconds, so the count is re-read while the screen is in front.
        controller.pause().resume();
        Files.write(arp.toPath(), "10.0.0.3 0x1 0x2 aa:bb:cc:00:00:02 * wlan0\n".getBytes(), StandardOpenOption.APPEND);
        idle(3000);
        assertEquals("Connected devices: 2", text(home, R.id.home_hotspot_connect_device));

        // Closing the hotspot, followed by a state broadcast with wifi_state 11, must hide the
        // card and show the off text again, since Wi-Fi was left disabled.
        home.findViewById(R.id.home_hotspot_close_button).performClick();
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        idle(10);
        assertEquals(View.INVISIBLE, hotspot.getVisibility());
        assertEquals("Wi-Fi is off", text(home, R.id.home_default_text));
    }
}
