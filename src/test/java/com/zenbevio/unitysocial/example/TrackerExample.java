package com.zenbevio.unitysocial.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenbevio.unitysocial.data.AnalyticsTracker;
import com.zenbevio.unitysocial.data.EventNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's part: calls the tracker as a Unity game does, under Robolectric (Android's stand-in
 * here). Run against a server given as -Danalytics.url, see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.init(RuntimeEnvironment.getApplication(), System.getProperty("analytics.url"), "example-client");

        tracker.setSuperProperty("level", 3);
        tracker.track(EventNames.sdkInit);
        Map<String, Object> properties = new HashMap<>();
        properties.put("entry_point", "main_menu");
        tracker.trackEvent(EventNames.inGameEntryPointClicked, properties);
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", "Player One");
        tracker.updateProfile(profile);
        tracker.alias("player-42");
        tracker.setAppState("background");

        // Wait until the tracker's thread has sent everything.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }
}
