/*
 * Runs under Robolectric and writes an ad configuration with one native "home" placement backed by
 * a single facebook source. It then registers a fill for that source's placement id, initialises
 * the platform and loads the position. The listener prints the first campaign's name, icon and
 * cover when the load finishes, or the code and message when it fails.
 */
package com.leo.platformlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.LeoListener;
import com.leo.platformlib.business.request.engine.MNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The README's example: initialise the library with a config, load the "home" position, print what came back.
 * Run: mvn -q test -Dtest=AdExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
    @Test
    public void loadAnAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written before init, the same way the library tests supply their configuration, so the
        // platform reads this placement.
        Files.write(new File(app.getFilesDir(), "ad_config.json").toPath(), ("{\"placements\":[{\"position\":\"home\","
                + "\"type\":\"native\",\"sources\":[{\"source\":\"facebook\",\"placement_id\":\"P1\",\"priority\":2}]}]}").getBytes());
        // The id "P1" matches the configured placement_id, so the source has an ad to return.
        NativeAd.registerFill("P1", "Example app", "file:///icon.png", "file:///cover.png");
        LeoAdPlatform.init(app, false);
        new MNativeAd("home").load(null, new LeoListener() {
            public void onLeoAdLoadFinished(int code, List<Campaign> campaigns, String msg) {
                // Assumes the finished callback carries at least one campaign.
                Campaign c = campaigns.get(0);
                System.out.println("loaded (" + code + ", " + msg + "): " + c.getAppName() + ", icon " + c.getIconUrl()
                        + ", cover " + c.getImageUrl());
            }

            public void onLeoAdLoadFailed(int code, String msg) {
                System.out.println("failed (" + code + "): " + msg);
            }

            public void onLeoAdClick(Campaign campaign, String position) {
            }
        });
        // Runs the main looper's pending tasks so the load's callbacks are delivered before the
        // test returns; without it nothing would print.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
