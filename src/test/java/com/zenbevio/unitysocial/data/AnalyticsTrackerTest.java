/*
 * Runs the tracker under Robolectric against an in-process HTTP server on a free local port and
 * checks what each request carries: its path, the x-client-id header and the JSON body. The
 * server's handler answers with statuses queued by the test, after an optional delay, then records
 * the request in a blocking queue that tests read with next(). Buffering and failures are seen
 * through the UnitySocial log tag, and retry timing through Android's shadow clock, which the
 * tests move by hand.
 */
package com.zenbevio.unitysocial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.unitysocial.util.DeviceIdentifier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    /** One request as it reached the test's server. */
    static class Received {
        /**
         * Path, headers and body as the handler took them from the exchange; the body is parsed as
         * a JSON object.
         */
        String path;
        Headers headers;
        JSONObject body;
    }

    /**
     * Written by the server's handler thread and read by the test thread, so it is a thread-safe
     * blocking queue that next() waits on.
     */
    private final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /** Statuses to answer with, in order; 200 once they run out. */
    private final Queue<Integer> statuses = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because a test sets it on its own thread while the handler thread reads it for each
     * request.
     */
    private volatile long answerDelayMs = 0;
    private HttpServer server;
    private String url;
    private Context context;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Received request = new Received();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            try {
                // A body that isn't a JSON object fails here and is rethrown as IOException, so
                // that request is never added to received and next() times out.
                request.body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Thread.sleep(answerDelayMs);
            } catch (Exception exception) {
                throw new IOException(exception);
            }
            Integer status = statuses.poll();
            // Length -1 sends the status with no response body.
            exchange.sendResponseHeaders(status == null ? 200 : status, -1);
            exchange.close();
            // Only once answered, so the test can't stop the server while the tracker waits.
            received.add(request);
        });
        server.start();
        // The real port is read back from the bound address, since port 0 was asked for.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private Received next() throws InterruptedException {
        // Ten seconds leaves time for the tracker's background thread; a null means nothing
        // arrived, and the test fails with a message.
        Received request = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    private AnalyticsTracker startTracker(String apiUrl) {
        AnalyticsTracker tracker = new AnalyticsTracker();
        // Builds a new tracker instead of the shared getInstance() one; the restart tests rely on
        // state that persists carrying over to a second tracker made this way.
        tracker.init(context, apiUrl, "client-1");
        return tracker;
    }

    private static void awaitLog(String message, int times) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so about ten seconds in all, counting entries under
        // the UnitySocial tag whose message contains the text; for example, awaitLog("Buffered
        // operation", 3) returns once three such entries exist.
        for (int i = 0; i < 100; i++) {
            int found = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySocial")) {
                if (item.msg.contains(message)) found++;
            }
            if (found >= times) return;
            Thread.sleep(100);
        }
        throw new AssertionError("not logged: " + message);
    }

    /** Lets each tracker's thread finish what it is doing, then moves Android's clock on. */
    private static void advanceClock(long ms) {
        // idle() runs the tasks that are due on each background looper; the main looper is
        // skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        // Moving the shadow clock only after idling means delayed tasks become due by this amount
        // and run on the next idle.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void trackPostsTheEventWithTheDeviceProperties() throws Exception {
        // Uses the shared instance from getInstance(), unlike the other tests.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.init(context, url, "client-1");
        tracker.track(EventNames.sdkInit);

        Received request = next();
        assertEquals("/events", request.path);
        assertEquals("client-1", request.headers.getFirst("x-client-id"));
        assertEquals("sdk_init", request.body.getString("event_name"));
        JSONObject properties = request.body.getJSONObject("properties");
        // This is the first event of its name, so the count starts at 1.
        assertEquals(1, properties.getInt("event_count"));
        assertEquals("Android", properties.getString("$os"));
        assertEquals(context.getPackageName(), properties.getString("bundle_id"));
        assertNotNull(properties.getString("vendor_id"));
        // With no alias set, the event's distinct_id equals the device's vendor_id.
        assertEquals(properties.getString("vendor_id"), request.body.getString("distinct_id"));
    }

    @Test
    public void trackEventCopiesTheCallersMapKeepsItsTimeAndLetsSuperPropertiesWin() throws Exception {
        AnalyticsTracker tracker = startTracker(url);
        Map<String, Object> superProperties = new HashMap<>();
        superProperties.put("level", 5);
        tracker.setSuperProperties(superProperties);
        tracker.setSuperProperty("mode", "arcade");
        Map<String, Object> properties = new HashMap<>();
        properties.put("time", 1234);
        properties.put("level", 1);
        properties.put("mode", "story");
        // The copy lets the check below show that trackEvent left the caller's map unchanged,
        // while the sent event keeps the caller's time of 1234.
        Map<String, Object> before = new HashMap<>(properties);

        tracker.trackEvent(EventNames.showOnView, properties);

        JSONObject sent = next().body.getJSONObject("properties");
        assertEquals(before, properties);
        assertEquals(1234, sent.getInt("time"));
        // The super properties override the caller's values: level 5 and mode "arcade" replace 1
        // and "story".
        assertEquals(5, sent.getInt("level"));
        assertEquals("arcade", sent.getString("mode"));
    }

    @Test
    public void eventCountIsPerNameAndSurvivesARestart() throws Exception {
        AnalyticsTracker tracker = startTracker(url);
        // Two events of one name give counts 1 and 2; a new tracker then gives 3 for that name but
        // 1 for ageGateShown, so counts are kept per name and carry over.
        tracker.track(EventNames.blockUser);
        tracker.track(EventNames.blockUser);
        JSONObject first = next().body.getJSONObject("properties");
        assertEquals(1, first.getInt("event_count"));
        assertEquals(2, next().body.getJSONObject("properties").getInt("event_count"));

        AnalyticsTracker restarted = startTracker(url);
        restarted.track(EventNames.blockUser);
        restarted.track(EventNames.ageGateShown);
        JSONObject afterRestart = next().body.getJSONObject("properties");
        assertEquals(3, afterRestart.getInt("event_count"));
        // The vendor_id is the same across both trackers.
        assertEquals(first.getString("vendor_id"), afterRestart.getString("vendor_id"));
        assertEquals(1, next().body.getJSONObject("properties").getInt("event_count"));
    }

    @Test
    public void aliasPostsTheNewIdAndKeepsItAcrossARestart() throws Exception {
        AnalyticsTracker tracker = startTracker(url);
        tracker.alias("player-42");
        Received alias = next();
        assertEquals("/alias", alias.path);
        // The alias request's distinct_id is the device ID from DeviceIdentifier, the same ID that
        // events use before any alias.
        assertEquals(DeviceIdentifier.getId(context), alias.body.getString("distinct_id"));
        assertEquals("player-42", alias.body.getString("new_id"));
        assertEquals(context.getPackageName(), alias.body.getString("bundle_id"));

        tracker.track(EventNames.sdkInit);
        // After alias, events go out under the new ID, and a tracker made afterwards keeps it.
        assertEquals("player-42", next().body.getString("distinct_id"));
        startTracker(url).track(EventNames.sdkInit);
        assertEquals("player-42", next().body.getString("distinct_id"));
    }

    @Test
    public void updateProfilePostsThePropertiesAndBundleId() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", "Player One");
        startTracker(url).updateProfile(profile);

        Received request = next();
        assertEquals("/profile", request.path);
        assertEquals("Player One", request.body.getJSONObject("properties").getString("name"));
        assertEquals(context.getPackageName(), request.body.getString("bundle_id"));
    }

    @Test
    public void requestsWaitForABaseUrl() throws Exception {
        // With a null base URL the tracker holds each request and logs it as buffered instead of
        // sending it.
        AnalyticsTracker tracker = startTracker(null);
        // Android's clock stands still here, so only setBaseUrl's own flush can deliver.
        tracker.setFlushInterval(1000);
        tracker.track(EventNames.sdkInit);
        tracker.track(EventNames.sdkEnabled);
        tracker.track(EventNames.sdkDisabled);
        // Waits for three buffered log entries so that all three events are queued before the URL
        // is set; at that point the server must have received nothing.
        awaitLog("Buffered operation", 3);
        assertTrue(received.isEmpty());

        // A refused request waits for the next flush; it holds up neither the others nor the caller.
        statuses.add(500);
        statuses.add(500);
        // Each answer takes a second, so the under-one-second check on setBaseUrl below shows that
        // sending happens off the caller's thread.
        answerDelayMs = 1000;
        long start = System.currentTimeMillis();
        tracker.setBaseUrl(url);
        assertTrue("setBaseUrl sent on the caller's thread", System.currentTimeMillis() - start < 1000);
        // The first two answers are 500, yet all three events reach the server once each and in
        // order.
        assertEquals("sdk_init", next().body.getString("event_name"));
        assertEquals("sdk_enabled", next().body.getString("event_name"));
        assertEquals("sdk_disabled", next().body.getString("event_name"));
    }

    @Test
    public void aFailedStatusIsRetriedAfterTheFlushInterval() throws Exception {
        // Queued before the tracker starts, so the first delivery of sdk_init is refused.
        statuses.add(500);
        AnalyticsTracker tracker = startTracker(url);
        tracker.setFlushInterval(300);
        tracker.track(EventNames.sdkInit);

        Received first = next();
        // 250 ms is short of the 300 ms interval, so no retry may arrive within a second of real
        // waiting; 50 ms more reaches 300 ms, and then the retry arrives.
        advanceClock(250);
        assertNull("retried before the flush interval", received.poll(1, TimeUnit.SECONDS));
        advanceClock(50);
        Received retry = next();
        assertFalse(first.body.has("retried"));
        // The resent copy carries retried=true, which the first attempt lacks.
        assertTrue(retry.body.getBoolean("retried"));
        assertEquals("sdk_init", retry.body.getString("event_name"));
    }

    @Test
    public void aRequestThatThrowsIsDropped() throws Exception {
        String deadUrl;
        // Binds a free port and closes the socket at once, leaving a port with nothing listening,
        // so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        AnalyticsTracker tracker = startTracker(deadUrl);
        tracker.track(EventNames.sdkDisabled);
        // Once the failure is logged, the base URL is pointed at the live server, and sdk_enabled
        // must be the first request to arrive, so the failed sdk_disabled isn't sent again.
        awaitLog("Request delivery failed: ", 1);

        tracker.setBaseUrl(url);
        tracker.track(EventNames.sdkEnabled);
        assertEquals("sdk_enabled", next().body.getString("event_name"));
    }

    @Test
    public void setAppStateSendsOnlyChanges() throws Exception {
        AnalyticsTracker tracker = startTracker(url);
        tracker.setAppState("background");
        // The first change to "background" sends app_state_change with the new state and a
        // non-negative active_for.
        JSONObject sent = next().body;
        assertEquals("app_state_change", sent.getString("event_name"));
        assertEquals("background", sent.getJSONObject("properties").getString("state"));
        assertTrue(sent.getJSONObject("properties").getDouble("active_for") >= 0);

        // Repeating the same state and passing null send nothing, so the next request to arrive is
        // the sdk_init event.
        tracker.setAppState("background");
        tracker.setAppState(null);
        tracker.track(EventNames.sdkInit);
        assertEquals("sdk_init", next().body.getString("event_name"));
    }
}
