/*
 * Tests the charging lock screen from start to finish. Battery, power, screen and system-dialog
 * broadcasts sent through the application decide when the app starts BatteryLockerActivity with a
 * ChargeState extra, and the open locker follows later broadcasts and closes on swipe, home key or
 * screen off. setUp enables the manager before each test, and battery must send the charge state
 * before any power or screen event that depends on it. A SurfaceView shadow counts the frames
 * drawn by the appwall animation, and the last test pins the remaining-time, keyguard and
 * screensaver rules.
 */
package com.leo.wifi.ui.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.leo.wifi.WMApplication;
import com.leo.wifi.utils.SaverUtils;
import com.lltk.wifimanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BatteryLockerTest {
    private final WMApplication app = WMApplication.getInstance();
    /**
     * App-wide instance, shared by every test through the application.
     */
    private final BatteryManager manager = BatteryManager.getInstance(app);

    @Before
    public void setUp() {
        // Each test starts with the locker feature on; the disabled test switches it off itself.
        manager.enable();
    }

    private void battery(int level, int plugged) {
        // The scale is fixed at 100, so the level is the percentage; the short idle delivers the
        // broadcast to registered receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, level)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100).putExtra(android.os.BatteryManager.EXTRA_PLUGGED, plugged));
        idle(10);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle(10);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Consumes the next activity started from the application context and fails unless it is the
     * locker; with nothing started the intent is null and the call throws.
     */
    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryLockerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<BatteryLockerActivity> openLocker() {
        // Level 42 on AC followed by power connected must start the locker, and the activity is
        // built from that very intent so its extras are the ones the app sent.
        battery(42, android.os.BatteryManager.BATTERY_PLUGGED_AC);
        send(Intent.ACTION_POWER_CONNECTED);
        ActivityController<BatteryLockerActivity> locker = Robolectric.buildActivity(BatteryLockerActivity.class, started()).setup();
        idle(10);
        return locker;
    }

    private static String text(BatteryLockerActivity locker, int id) {
        return ((TextView) locker.findViewById(id)).getText().toString();
    }

    @Test
    public void powerAndScreenOffWhileChargingOpenTheLockerWithTheChargeState() {
        BatteryLockerActivity locker = openLocker().get();
        assertEquals("42%", text(locker, R.id.battery_level));
        assertEquals(42f, ((BatteryLockerProgressView) locker.findViewById(R.id.battery_progress)).getPercent(), 0);
        // At 42% on AC the remaining time reads 70 minutes, written as 1 h 10 min; the relaunch
        // test finds the same 70 in remain_time.
        assertEquals("Full in 1 h 10 min", text(locker, R.id.battery_remain));
        assertTrue(locker.findViewById(R.id.battery_unlock) instanceof BatteryLockerSlideView);
        // A second power-connected broadcast while a locker is up starts no other.
        send(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the locker is gone, screen off while still charging opens a new one carrying the
        // last level in its battery_bundle ChargeState.
        locker.finish();
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(42, ((ChargeState) started().getSerializableExtra("battery_bundle")).level);
    }

    @Test
    public void batteryChangesUpdateTheShownPage() {
        BatteryLockerActivity locker = openLocker().get();
        // This broadcast has no scale extra; the full status alone turns the remaining-time line
        // to Fully charged.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_FULL));
        idle(10);
        assertEquals("100%", text(locker, R.id.battery_level));
        assertEquals("Fully charged", text(locker, R.id.battery_remain));
    }

    @Test
    public void swipeHomeKeyAndScreenOffCloseTheLockerButBackDoesNot() {
        BatteryLockerActivity locker = openLocker().get();
        // Back is ignored, so only the ways tested below can leave the locker.
        locker.onBackPressed();
        assertFalse(locker.isFinishing());
        ((android.support.leov4.ViewPager) locker.findViewById(R.id.battery_viewpager)).setCurrentItem(0);
        idle(200);
        assertFalse(locker.isFinishing());
        idle(100);
        assertTrue(locker.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        locker = openLocker().get();
        // Screen on one second after screen off keeps the locker for at least three more seconds;
        // a later screen off with no screen on closes it within two seconds, again without
        // starting another.
        send(Intent.ACTION_SCREEN_OFF);
        idle(1000);
        send(Intent.ACTION_SCREEN_ON);
        idle(3000);
        assertFalse(locker.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        send(Intent.ACTION_SCREEN_OFF);
        idle(2000);
        assertTrue(locker.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Still plugged in, a screen-on after that close opens exactly one new locker, which shows
        // the latest level and keeps following battery updates.
        battery(50, android.os.BatteryManager.BATTERY_PLUGGED_AC);
        send(Intent.ACTION_SCREEN_ON); // one locker for this screen-on
        locker = Robolectric.buildActivity(BatteryLockerActivity.class, started()).setup().get();
        assertEquals("50%", text(locker, R.id.battery_level));
        battery(60, android.os.BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("60%", text(locker, R.id.battery_level));

        // Only the homekey reason of ACTION_CLOSE_SYSTEM_DIALOGS closes the locker; recentapps
        // leaves it open.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(10);
        assertFalse(locker.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        assertTrue(locker.isFinishing());
        // Unplugged, shown by plugged 0, a screen-on starts no locker.
        battery(60, 0);
        send(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anotherLockScreenInFrontBringsTheLockerBack() {
        ActivityController<BatteryLockerActivity> locker = openLocker();
        // The device reports itself non-interactive and another package's activity has just
        // resumed, as when a different lock screen comes up over the locker.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        send(Intent.ACTION_SCREEN_OFF);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.lockscreen", System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        // Pausing the locker in that state makes the app start it again within a second, with the
        // same level 42 and 70 minutes in remain_time; it also finishes the paused locker and
        // starts it only once.
        locker.pause();
        idle(1000);
        Intent again = started();
        assertEquals(42, ((ChargeState) again.getSerializableExtra("battery_bundle")).level);
        assertEquals(70, again.getIntExtra("remain_time", 0));
        assertTrue(locker.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        BatteryLockerActivity relaunched = Robolectric.buildActivity(BatteryLockerActivity.class, again).setup().get();
        locker.destroy(); // after the new one, as on a device
        // Destroying the old locker and turning the screen on start nothing more, and the
        // relaunched locker still follows battery updates.
        send(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
        battery(80, android.os.BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("80%", text(relaunched, R.id.battery_level));
    }

    @Test
    public void disabledLockerOpensNothingAndALockerWithoutExtrasCloses() {
        // With the feature disabled, the same level and power events that opened the locker
        // elsewhere start nothing.
        manager.disable();
        battery(42, android.os.BatteryManager.BATTERY_PLUGGED_AC);
        send(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A locker built without the charge extras finishes during create.
        assertTrue(Robolectric.buildActivity(BatteryLockerActivity.class).create().get().isFinishing());
    }

    /** Robolectric's surface has no canvas; this one draws into a bitmap and counts the frames. */
    @Implements(SurfaceView.class)
    public static class CountingSurfaceView extends ShadowSurfaceView {
        /**
         * Static so that the test can read it without reaching the shadow instance; atomic because
         * frames may be posted from a drawing thread while the test thread reads.
         */
        static final AtomicInteger frames = new AtomicInteger();
        /**
         * One holder per shadow instance; each lockCanvas hands out a canvas on a fresh 100×100
         * bitmap.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Each posted canvas counts as one drawn frame.
                frames.incrementAndGet();
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = CountingSurfaceView.class)
    public void appwallSpinsItsBitmapWhileTheSurfaceExists() throws Exception {
        AppwallSurfaceView view = new AppwallSurfaceView(app);
        // With no bitmap set, creating the surface draws nothing within 100 ms.
        view.surfaceCreated(view.getHolder());
        Thread.sleep(100);
        assertEquals(0, CountingSurfaceView.frames.get());
        view.surfaceDestroyed(view.getHolder());
        // Setting a bitmap between destroy and create makes the next created surface post frames
        // within 200 ms.
        view.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        view.surfaceCreated(view.getHolder());
        Thread.sleep(200);
        assertTrue(CountingSurfaceView.frames.get() > 0);
        view.surfaceDestroyed(view.getHolder());
        // The first 100 ms after destroy let a frame already in progress finish; the count must
        // then stay fixed for another 100 ms.
        Thread.sleep(100);
        int stopped = CountingSurfaceView.frames.get();
        Thread.sleep(100);
        assertEquals(stopped, CountingSurfaceView.frames.get());
    }

    @Test
    public void rulesForTheRemainingTimeTheKeyguardAndTheChargeType() {
        // At half charge USB gives 120 minutes and wireless 150, while the AC case above gives 70
        // at 42%.
        ChargeState state = new ChargeState();
        state.level = 50;
        state.plugType = android.os.BatteryManager.BATTERY_PLUGGED_USB;
        assertEquals(120, BatteryManager.remainMinutes(state));
        state.plugType = android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
        assertEquals(150, BatteryManager.remainMinutes(state));
        assertEquals(ChargeState.ChargeType.SHOW_TYPE_IN, state.getChargeType());
        // full overrides the plug type: 0 minutes remain and the display type becomes FULL.
        state.full = true;
        assertEquals(0, BatteryManager.remainMinutes(state));
        assertEquals(ChargeState.ChargeType.SHOW_TYPE_FULL, state.getChargeType());

        // keepKeyguard is true when its flag is true, and also with a false flag once the keyguard
        // is secure.
        assertFalse(SaverUtils.keepKeyguard(app, false));
        assertTrue(SaverUtils.keepKeyguard(app, true));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        assertTrue(SaverUtils.keepKeyguard(app, false));

        // com.some.screensaver counts as another screen saver, while com.some.clock and the app's
        // own package do not.
        assertTrue(SaverUtils.isOtherScreenSaver("com.some.screensaver"));
        assertFalse(SaverUtils.isOtherScreenSaver("com.some.clock"));
        assertFalse(SaverUtils.isOtherScreenSaver(app.getPackageName()));
    }
}
