/*
 * Robolectric tests of the ad request engine. Most tests write an ad_config.json through config
 * and reinitialise the platform, register NativeAd fills by placement id, and load a position with
 * one shared Recorder as listener. They then assert the ordered event strings the Recorder
 * collected. They cover priority order, failover on no fill, the no-fill limit, caching to local
 * files, click registration, timeouts in the single-slot Ad loader, ReportInfo parsing, the
 * optimisation comparator and ad validity.
 */
package com.leo.platformlib.business.request.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.AdCacheManager;
import com.leo.platformlib.business.request.cache.CacheTask;
import com.leo.platformlib.business.request.cache.LeoCacheAdProcessListener;
import com.leo.platformlib.business.request.optimize.AdOptimizeComparator;
import com.leo.platformlib.business.request.report.ReportInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
    private Application app;
    /**
     * Callback events in arrival order; tests clear the list between phases.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The campaigns from the last finished load, used to check URLs and to register views.
     */
    private List<Campaign> loaded;

    private final Recorder recorder = new Recorder();

    /**
     * One object serves as load, process and cache listener, so every kind of callback lands in
     * the same ordered list.
     */
    class Recorder implements LeoListener, LeoAdProcessListener, LeoCacheAdProcessListener {
        public void onLeoAdLoadFinished(int code, List<Campaign> campaigns, String msg) {
            loaded = campaigns;
            // Assumes the finished callback carries at least one campaign.
            events.add("finished " + code + " " + campaigns.get(0).getAppName());
        }
        public void onLeoAdLoadFailed(int code, String msg) { events.add("failed " + code + " " + msg); }
        public void onLeoAdClick(Campaign campaign, String position) {
            events.add("click " + campaign.getAppName() + " " + position);
        }
        public void onLeoAdLoadProcessStart(String source) { events.add("start " + source); }
        public void onLeoAdLoadSkip(String position, String source) { events.add("skip " + position + " " + source); }
        public void onLeoAdLoadProcessFailed(String source, String msg) { events.add("process failed " + source); }
        public void onCacheAdFilled(String source, String slot) { events.add("cache fill " + slot); }
        public void onCacheAdImpl(String source, String slot) { events.add("cache impl " + slot); }
        public void onCacheAdClick(String source, String slot) { events.add("cache click " + slot); }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Placement ids with no registered fill, such as "EMPTY", act as no-fill sources in the
        // tests below.
        NativeAd.registerFill("FILL_A", "Ad A", "http://127.0.0.1:1/a.png", "http://127.0.0.1:1/a-cover.png");
        NativeAd.registerFill("FILL_B", "Ad B", "http://127.0.0.1:1/b.png", "http://127.0.0.1:1/b-cover.png");
    }

    /** Writes the config with "home"'s sources as {placement id, priority, max wait} and initialises the library. */
    private void config(boolean cache, Object[]... sources) throws Exception {
        StringBuilder json = new StringBuilder("{\"cache\":{\"valid_minutes\":60,\"valid_fill_times\":3},"
                + "\"placements\":[{\"position\":\"home\",\"type\":\"native\",\"cache\":" + cache + ",\"sources\":[");
        for (Object[] s : sources) {
            // A comma goes before each source except the first, which follows the '['; two sources
            // give [{...},{...}], and none leaves the array empty.
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"source\":\"facebook\",\"placement_id\":\"")
                    .append(s[0]).append("\",\"priority\":").append(s[1]).append(",\"max_wait\":").append(s[2]).append('}');
        }
        Files.write(new File(app.getFilesDir(), "ad_config.json").toPath(), (json + "]}]}").getBytes());
        // Called again whenever a test needs a new configuration partway through.
        LeoAdPlatform.init(app, true);
    }

    private MNativeAd load(String position) {
        return load(new MNativeAd(position));
    }

    private MNativeAd load(MNativeAd ad) {
        ad.load(new com.leo.platformlib.entity.AdTypeObject(), recorder, recorder);
        // Idling the main looper delivers the load's posted callbacks, so the events are complete
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    private static void awaitCache() throws InterruptedException {
        // Polls at most 200 times at 10 ms, about 2 s, until the cache holds a valid ad, idling
        // the main looper each round so caching steps posted there can run.
        for (int i = 0; i < 200 && AdCacheManager.getInstance().getValidCacheAd() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadFillsFromTheHighestPriorityFacebookSource() throws Exception {
        // FILL_A has the higher priority, 2, so it is tried first; the single start event shows
        // FILL_B is never requested.
        config(false, new Object[]{"FILL_B", 1, 8000}, new Object[]{"FILL_A", 2, 8000});
        load("home");
        assertEquals(Arrays.asList("start facebook", "finished 0 Ad A"), events);
        assertEquals("http://127.0.0.1:1/a.png", loaded.get(0).getIconUrl());
        assertEquals("http://127.0.0.1:1/a-cover.png", loaded.get(0).getImageUrl());
    }

    @Test
    public void noFillFailsOverAndAllFailingOrNoConfigReportsIt() throws Exception {
        // EMPTY outranks FILL_B, fails with no fill, and the load moves on to FILL_B, giving two
        // start events.
        config(false, new Object[]{"EMPTY", 2, 8000}, new Object[]{"FILL_B", 1, 8000});
        load("home");
        assertEquals(Arrays.asList("start facebook", "process failed facebook", "start facebook", "finished 0 Ad B"), events);

        events.clear();
        config(false, new Object[]{"EMPTY", 2, 8000});
        load("home");
        // Only the last event is checked, since the attempt before it also logs start and
        // process-failed events.
        assertEquals("failed -9999 no ad", events.get(events.size() - 1));

        events.clear();
        // A position missing from the configuration fails at once with the library's no-config
        // message and starts no source.
        load("unknown");
        assertEquals(Arrays.asList("failed -9999 广告源配置请求没有成功, 或者广告源配置被过滤掉了!"), events);
    }

    @Test
    public void sourceAtTheNoFillLimitIsSkippedOnceAndTheBackupServes() throws Exception {
        config(false, new Object[]{"EMPTY", 2, 8000});
        // Five no-fill loads in a row bring home/facebook to the no-fill limit.
        for (int i = 0; i < 5; i++) {
            load("home");
        }
        assertTrue(NoFillTracker.isNoFillLimitReached("home", "facebook"));
        events.clear();
        // FILL_B, at priority 0, serves after the skip, and the assertion below shows that the
        // skip also takes the source back under the limit.
        config(false, new Object[]{"FILL_A", 2, 8000}, new Object[]{"FILL_B", 0, 8000});
        load("home");
        assertEquals(Arrays.asList("skip home facebook", "start facebook", "finished 0 Ad B"), events);
        assertFalse(NoFillTracker.isNoFillLimitReached("home", "facebook"));
    }

    @Test
    public void cachedAdAnswersALaterLoadAndReportsItsEvents() throws Exception {
        // The fills point at real local files so caching can copy them; the cached cover URL then
        // points into "max_ad_cache", and the icon copy keeps its 3 bytes.
        File dir = Files.createTempDirectory("ad").toFile();
        Files.write(new File(dir, "icon.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "cover.png").toPath(), new byte[]{4, 5, 6});
        NativeAd.registerFill("CACHED", "Cached", "file://" + dir + "/icon.png", "file://" + dir + "/cover.png");
        config(true, new Object[]{"EMPTY", 2, 8000}, new Object[]{"CACHED", 1, 8000});
        // Routes cache events to the recorder; it is reset at the end so other tests record none.
        AdCacheManager.getInstance().setCacheAdProcessListener(recorder);
        MNativeAd first = load("home");
        awaitCache();
        String cover = loaded.get(0).getImageUrl();
        assertTrue(cover, cover.contains("max_ad_cache"));
        assertEquals(3, new File(loaded.get(0).getIconUrl().replace("file://", "")).length());

        events.clear();
        MNativeAd second = load("home");
        // The events show EMPTY still tried and failing before the cached ad answers, followed by
        // cache fill, impression and click events ahead of the app's click.
        assertTrue(second.isFromCache());
        FrameLayout root = new FrameLayout(app);
        second.registerView(root, loaded.get(0));
        root.performClick();
        assertEquals(Arrays.asList("start facebook", "process failed facebook", "finished 0 Cached",
                "cache fill home", "cache impl home", "cache click home", "click Cached home"), events);

        // The clicked ad leaves the cache with `first`, which tells `second`; `second` then loads twice more.
        first.destroy();
        events.clear();
        // The first reload finds no cached ad, so EMPTY fails and CACHED is loaded from the
        // source; after awaitCache refills, the next reload again fails on EMPTY and is then
        // answered from the cache.
        load(second);
        awaitCache();
        load(second);
        second.registerView(root, loaded.get(0));
        root.performClick();
        assertEquals(Arrays.asList("start facebook", "process failed facebook", "start facebook", "finished 0 Cached",
                "start facebook", "process failed facebook", "finished 0 Cached", "cache fill home", "cache impl home",
                "cache click home", "click Cached home"), events);
        AdCacheManager.getInstance().setCacheAdProcessListener(null);
    }

    @Test
    public void cacheTaskFinishesForACampaignWithoutImageUrls() throws Exception {
        // null image URLs check that the cache task still reports back when there is nothing to
        // download.
        NativeAd.registerFill("BARE", "Bare", null, null);
        config(false, new Object[]{"BARE", 2, 8000});
        CacheTask task = new CacheTask(load("home").mBaseNativeAd);
        task.setListener((ad, cover, icon) -> events.add("downloaded " + cover + " " + icon));
        task.start();
        // Index 2 follows the load's start and finished events; "false false" means neither the
        // cover nor the icon was downloaded.
        assertEquals("downloaded false false", events.get(2));
    }

    @Test
    public void registeredViewClicksReachTheAppAndTheBroadcastUntilUnregistered() throws Exception {
        config(false, new Object[]{"FILL_A", 2, 8000});
        // The static flag is on only around the click and is turned off before the asserts, so
        // later tests do not send broadcasts.
        LeoAdPlatform.clickBroadcastEnabled = true;
        MNativeAd ad = load("home");
        FrameLayout root = new FrameLayout(app);
        ad.registerView(root, loaded.get(0));
        root.performClick();
        LeoAdPlatform.clickBroadcastEnabled = false;
        assertEquals("click Ad A home", events.get(2));
        assertEquals("com.leo.platformlib.ad.onclick", shadowOf(app).getBroadcastIntents().get(0).getAction());

        ad.unregisterView();
        // performClick returns false because no click listener is left on the view.
        assertFalse(root.performClick());
        ad.destroy();
        assertFalse(ad.isValid());
    }

    @Test
    public void singleSlotLoaderTimesOutFailsOverAndReportsClicks() throws Exception {
        // FILL_A answers after its 0 ms wait has run out, so the loader moves on to FILL_B.
        config(false, new Object[]{"FILL_A", 3, 0}, new Object[]{"EMPTY", 2, 8000}, new Object[]{"FILL_B", 1, 8000});
        Ad ad = new Ad("home");
        ad.load(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // The Ad loader gets only a LeoListener, so FILL_A's timeout and EMPTY's no fill leave no
        // events; only the final fill from FILL_B is recorded.
        assertEquals(Arrays.asList("finished 0 Ad B"), events);
        FrameLayout root = new FrameLayout(app);
        ad.registerView(root);
        root.performClick();
        assertEquals("click Ad B home", events.get(1));
    }

    @Test
    public void reportInfoParsesGoodConfigAndRejectsBadOnes() {
        String max = "{\"source\":\"max\",\"urls\":{\"req\":{\"url\":\"u\",\"method\":\"get\"}}}";
        String full = "{\"source\":\"fb\",\"urls\":{\"req\":{\"url\":\"u\",\"method\":\"get\"},\"fill\":{\"url\":\"u\","
                + "\"method\":\"get\"},\"imp\":{\"url\":\"u\",\"method\":\"post\"},\"click\":{\"url\":\"u\",\"method\":\"get\"}}}";
        String bad = "{\"source\":\"fb\",\"urls\":{\"req\":{\"url\":\"u\",\"method\":\"get\"}}}";
        // A "max" callback with only a req url is accepted, but a non-max callback missing fill,
        // imp or click makes the whole parse null, and so does "ok":false.
        assertNotNull(ReportInfo.parse(("{\"ok\":true,\"result\":{\"callbacks\":[" + max + "," + full + "]}}").getBytes()));
        assertNull(ReportInfo.parse(("{\"ok\":false,\"result\":{\"callbacks\":[" + full + "]}}").getBytes()));
        assertNull(ReportInfo.parse(("{\"ok\":true,\"result\":{\"callbacks\":[" + full + "," + bad + "]}}").getBytes()));
    }

    @Test
    public void comparatorOrdersByPriorityThenFewerRequests() throws Exception {
        // A configuration with no sources still initialises the platform, so the engines can be
        // created.
        config(false);
        OptimizedAdEngine low = new OptimizedAdEngine(EngineFactory.createEngine("facebook"), "native", 1);
        OptimizedAdEngine busy = new OptimizedAdEngine(EngineFactory.createEngine("facebook"), "busy", 2);
        OptimizedAdEngine idle = new OptimizedAdEngine(EngineFactory.createEngine("facebook"), "idle", 2);
        // One recorded request puts busy behind idle at the same priority, 2, and low, at priority
        // 1, sorts last.
        busy.recordRequest();
        LinkedList<OptimizedAdEngine> engines = new LinkedList<>(Arrays.asList(low, busy, idle));
        engines.sort(new AdOptimizeComparator());
        assertEquals(Arrays.asList(idle, busy, low), engines);
        // With optimisation off for busy, the pair keeps its input order, busy before idle.
        busy.setOptimizeEnabled(false);
        engines = new LinkedList<>(Arrays.asList(busy, idle));
        engines.sort(new AdOptimizeComparator());
        assertEquals(Arrays.asList(busy, idle), engines);
    }

    @Test
    public void cachedAdIsInvalidOnceClickedOrExpired() throws Exception {
        config(false, new Object[]{"FILL_A", 2, 8000});
        MNativeAd ad = load("home");
        FrameLayout root = new FrameLayout(app);
        ad.registerView(root, loaded.get(0));
        assertTrue(ad.isValid());
        root.performClick();
        assertFalse(ad.isValid());

        // valid_minutes 0 makes a freshly loaded ad already expired, so the load below is not
        // valid.
        Files.write(new File(app.getFilesDir(), "ad_config.json").toPath(), ("{\"cache\":{\"valid_minutes\":0,"
                + "\"valid_fill_times\":3},\"placements\":[{\"position\":\"home\",\"sources\":[{\"source\":\"facebook\","
                + "\"placement_id\":\"FILL_A\",\"priority\":2}]}]}").getBytes());
        LeoAdPlatform.init(app, true);
        assertFalse(load("home").isValid());
    }

    @Test
    public void noFillCountIsCappedAndOnlyFacebookReachesTheLimit() throws Exception {
        config(false);
        // Seven increments each: admob never reaches the limit, and facebook's count stops at the
        // limit rather than climbing to 7, so a single decrease drops it below.
        for (int i = 0; i < 7; i++) {
            NoFillTracker.increaseNoFillTimes("home", "facebook");
            NoFillTracker.increaseNoFillTimes("home", "admob");
        }
        assertFalse(NoFillTracker.isNoFillLimitReached("home", "admob"));
        NoFillTracker.decreaseNoFillTimes("home", "facebook");
        assertFalse(NoFillTracker.isNoFillLimitReached("home", "facebook"));
    }
}
