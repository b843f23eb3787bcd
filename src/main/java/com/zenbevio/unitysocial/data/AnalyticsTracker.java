/*
 * Collects analytics events, alias changes and profile updates on Android and sends each as a JSON
 * POST to a base URL, from one background HandlerThread. Public calls build a body map on the
 * caller's thread and post it to that thread, where deliver adds distinct_id and sends it.
 * Requests that cannot go out yet, because no base URL is set or a response is not 200/201, join a
 * shared queue. flushBuffer drains that queue after flushIntervalMs, or before the next request is
 * sent. Every event carries a per-name counter kept in SharedPreferences and a merged set of
 * device and app properties. init must run first, because it creates the handler and stores the
 * context that these calls use.
 */
package com.zenbevio.unitysocial.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import com.zenbevio.unitysocial.util.DeviceIdentifier;
import com.zenbevio.unitysocial.util.DeviceInfo;
import com.zenbevio.unitysocial.util.Logger;

/**
 * Holds one instance per process, created on the first getInstance. Its maps are shared between
 * callers' threads and the tracker thread.
 */
public class AnalyticsTracker {
    /**
     * Java initializes a class once, on first access, so concurrent first calls to getInstance all
     * get the same instance.
     */
    private static class InstanceHolder {
        static final AnalyticsTracker instance = new AnalyticsTracker();
    }
    
    public static AnalyticsTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holds "UNSET" until init restores the stored ID. It is volatile because the tracker thread
     * reads it at send time while alias writes it from a caller's thread.
     */
    private volatile String distinctId = "UNSET";
    private String clientId;
    private Context context;
    private Map<String, Object> superProperties = new HashMap<String, Object>();
    /**
     * Caches counts loaded from the counter store, so each event name is read from disk only once.
     * Reads and writes happen under the lock on this.
     */
    private Map<String, Integer> eventCounters = new HashMap<String, Integer>();
    /**
     * Null when nothing is buffered. flushBuffer takes the whole list and sets this back to null,
     * so later failures start a fresh list.
     */
    private List<PendingRequest> pendingQueue = null;
    /**
     * While this is null, deliver buffers every request instead of sending it.
     */
    private String baseUrl = null;
    /**
     * Set by the buffer call that schedules a delayed flush, and cleared when flushBuffer starts.
     * Only one delayed flush is therefore pending at a time.
     */
    private boolean flushScheduled = false;
    /**
     * Read only when a flush is scheduled, so a change applies from the next scheduled flush.
     */
    private long flushIntervalMs = FLUSH_INTERVAL_MS;
    private boolean initialized = false;

    private DeviceInfo deviceInfo;
    private HandlerThread handlerThread;
    private Handler handler;
    private String currentAppState;
    /**
     * Wall-clock milliseconds when the app last became active. setAppState uses it to compute
     * active_for.
     */
    private long activeSince;

    /**
     * A second call returns at once, so the first context, apiUrl and clientId stay in use. The
     * handler is created before setBaseUrl, which posts to it.
     */
    public void init(Context context, String apiUrl, String clientId) {
        if (initialized) return;
        this.clientId = clientId;
        this.context = context;
        this.deviceInfo = new DeviceInfo(context);

        handlerThread = new HandlerThread(TRACKER_NAME);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        
        // The ID is restored before any request can be posted, because deliver reads distinctId
        // when it sends.
        restoreDistinctId();
        setupDefaultProperties();

        onSetupStart();
        // The state starts as active, so a first setAppState("active") is ignored. A first
        // "background" reports the seconds since init.
        currentAppState = APP_STATE_ACTIVE;
        activeSince = System.currentTimeMillis();
        onSetupEnd();

        setBaseUrl(apiUrl);
        initialized = true;
    }

    private void restoreDistinctId() {
        SharedPreferences prefs = context.getSharedPreferences(DISTINCT_ID_STORE_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, the device identifier is used. Storing it at once makes that
        // fallback the lasting ID.
        String savedDistinctId = prefs.getString(DISTINCT_ID_STORE_DISTINCT_ID, DeviceIdentifier.getId(context));

        storeDistinctId(savedDistinctId);
    }

    private void storeDistinctId(String distinctId) {
        synchronized (distinctId) {
            this.distinctId = distinctId;
        }

        SharedPreferences prefs = context.getSharedPreferences(DISTINCT_ID_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes to disk synchronously on the calling thread, so the new ID is saved before
        // alias or init returns.
        editor.putString(DISTINCT_ID_STORE_DISTINCT_ID, this.distinctId);
        editor.commit();
    }

    /**
     * Null Build strings become "UNKNOWN". Device lookups that return null are left out, so those
     * keys are missing rather than null.
     */
    private void setupDefaultProperties() {
        superProperties.put("$os", "Android");
        superProperties.put("$os_version", android.os.Build.VERSION.RELEASE == null ? "UNKNOWN" : android.os.Build.VERSION.RELEASE);
        superProperties.put("$manufacturer", android.os.Build.MANUFACTURER == null ? "UNKNOWN" : android.os.Build.MANUFACTURER);
        superProperties.put("$brand", android.os.Build.BRAND == null ? "UNKNOWN" : android.os.Build.BRAND);
        superProperties.put("$model", android.os.Build.MODEL == null ? "UNKNOWN" : android.os.Build.MODEL);
        
        DisplayMetrics displayMetrics = deviceInfo.getDisplayMetrics();
        superProperties.put("$screen_dpi", displayMetrics.densityDpi);
        superProperties.put("$screen_pixel_density", displayMetrics.density);
        // Divides by density to get dp: 1920 px at density 3.0 gives 640.0.
        superProperties.put("$screen_height", displayMetrics.heightPixels / displayMetrics.density);
        superProperties.put("$screen_width", displayMetrics.widthPixels / displayMetrics.density);

        superProperties.put("$language", context.getResources().getConfiguration().locale);
        superProperties.put("bundle_id", context.getPackageName());
        superProperties.put("vendor_id", DeviceIdentifier.getId(context));
        
        String version = deviceInfo.getAppVersionName();
        if (version != null) {
            superProperties.put("$app_version", version);
            superProperties.put("$app_version_string", version);
        }
        Integer build = deviceInfo.getAppVersionCode();
        if (build != null) {
            superProperties.put("$app_release", build);
            superProperties.put("$app_build_number", build);
        }
        Boolean hasNFC = deviceInfo.hasNfc();
        if (hasNFC != null) {
            superProperties.put("$has_nfc", hasNFC);
        }
        Boolean hasTelephone = deviceInfo.hasTelephony();
        if (hasTelephone != null) {
            superProperties.put("$has_telephone", hasTelephone);
        }
        String carrier = deviceInfo.getCarrier();
        if (carrier != null) {
            superProperties.put("$carrier", carrier);
        }
        Boolean wifi = deviceInfo.isWifiConnected();
        if (wifi != null) {
            superProperties.put("$wifi", wifi);
        }
        Boolean bluetoothEnabled = deviceInfo.isBluetoothEnabled();
        if (bluetoothEnabled != null) {
            superProperties.put("$bluetooth_enabled", bluetoothEnabled);
        }
        String bluetoothVersion = deviceInfo.getBluetoothVersion();
        if (bluetoothVersion != null) {
            superProperties.put("$bluetooth_version", bluetoothVersion);
        }
    }

    private void onSetupStart() {
        
    }
    
    private void onSetupEnd() {

    }

    private Number currentTimestamp() {
        // Math.floor turns the long into a double and returns a Double: 1500 ms gives 1500.0.
        // deliver calls longValue to build its header.
        return Math.floor(System.currentTimeMillis());
    }

    /**
     * Replaces the base URL and at once has the tracker's thread send buffered requests. After a
     * null URL, later deliveries are buffered again.
     */
    public void setBaseUrl(String apiUrl) {
        baseUrl = apiUrl;
        // The flush is posted, not run here, so it happens on the tracker thread. If this runs
        // before init, handler is still null and the call throws.
        handler.post(flushTask);
    }

    /**
     * Posted by both setBaseUrl and buffer. Extra runs find pendingQueue null and return without
     * sending.
     */
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushBuffer();
        }
    };

    /**
     * Sends the new ID to /alias, with the ID it replaces as distinct_id, and then makes it the
     * local ID. The stored value is kept across restarts.
     */
    public void alias(String newId){
        Map<String, Object> properties = new HashMap<>();
        // Captures the current ID on the caller's thread. Because the key is already present,
        // deliver's putIfAbsent leaves it as the old ID.
        properties.put("distinct_id", distinctId);
        properties.put("new_id", newId);
        properties.put("bundle_id", context.getPackageName());
        postRequest("/alias", properties);
        
        // Runs after the request is posted but usually before it is sent. Events tracked from here
        // on carry newId.
        storeDistinctId(newId);
    }

    public void track(String eventName) {
        trackEvent(eventName, new HashMap<String, Object>());
    }

    public void trackEvent(String eventName, Map<String, Object> properties) {
        // Makes a shallow copy, so the caller's map is not changed by the keys added below.
        Map<String, Object> props = new HashMap<>(properties);

        // The count rises when the event is tracked, even if delivery later fails or the request
        // is dropped.
        props.put("event_count", incrementCounter(eventName));
        if (!props.containsKey("time")) {
            props.put("time", currentTimestamp());
        }
        // Super properties are applied last, so they win on any shared key. A caller passing "$os"
        // still sends "Android".
        props.putAll(superProperties);
        
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("event_name", eventName);
        eventProperties.put("properties", props);

        postRequest("/events", eventProperties);
    }

    public void setSuperProperties(Map<String, Object> properties) {
        // Only events tracked from now on see the change, because trackEvent merges these when it
        // builds each event.
        superProperties.putAll(properties);
    }

    public void setSuperProperty(String key, Object value) {
        superProperties.put(key, value);
    }

    public void updateProfile(Map<String, Object> properties) {
        Map<String, Object> body = new HashMap<>();
        // The caller's map is placed as given, not copied. distinct_id goes on the outer body, not
        // into properties.
        body.put("properties", properties);
        body.put("bundle_id", context.getPackageName());

        postRequest("/profile", body);
    }

    /**
     * The body is changed during delivery: distinct_id is added unless it is there, and "retried"
     * is added after a failed response.
     */
    private static class PendingRequest {
        String path;
        Map<String, Object> body;
    }

    private void postRequest(final String path, Map<String, Object> body) {
        final PendingRequest request = new PendingRequest();
        request.path = path;
        request.body = body;
        // Requests are delivered one at a time on the tracker thread, in the order they were
        // posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(request);
            }
        });
    }

    private URL buildUrl(String path) throws MalformedURLException {
        // A null result tells deliver to buffer the request. Otherwise the path is appended as
        // text, so a base ending in /v1 with "/events" gives .../v1/events.
        if(baseUrl == null) {
            return null;
        }
        return new URL(baseUrl + path);
    }

    private static final int HTTP_STATUS_SUCCESS = 200;
    private static final int HTTP_STATUS_CREATED = 201;

    private void deliver(PendingRequest request) {
        try {
            URL url = buildUrl(request.path);
            if(url == null) {
                buffer(request);
                return;
            }
            // Sends older buffered requests before this one so they keep their order. During a
            // flush this returns at once.
            flushBuffer();

            // distinct_id is read at send time, not when the event was tracked, so requests sent
            // after alias carry the new ID. The alias request itself carries the ID it replaces.
            request.body.putIfAbsent("distinct_id", distinctId);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("x-sent-timestamp", String.valueOf(currentTimestamp().longValue()));
            conn.setRequestProperty("x-client-id", clientId);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(JsonSerializer.toJson(request.body).toString());
            writer.flush();

            // Waits for the server's reply on the tracker thread, which holds back all later
            // requests until it returns.
            int resCode = conn.getResponseCode();
            // Any other code, including other 2xx codes such as 204, counts as a failure. The
            // request is buffered again each time it fails.
            if (resCode != HTTP_STATUS_SUCCESS && resCode != HTTP_STATUS_CREATED) {
                Logger.warning(SC_ANALYTICS_PREFIX + "Request delivery failed " + resCode);
                request.body.put(ANALYTICS_RETRIED_KEY, true);
                buffer(request);
            } else {
                Logger.debug(SC_ANALYTICS_PREFIX + "Request delivered successfully");
            }
        } catch (JSONException exception) {
            Logger.error(SC_ANALYTICS_PREFIX + "JSON serialization failed: " + exception.getMessage());
        } catch (MalformedURLException exception) {
            Logger.error(SC_ANALYTICS_PREFIX + "Malformed url: " + exception.getMessage());
        } catch (ProtocolException exception) {
            Logger.error(SC_ANALYTICS_PREFIX + "Protocol exception: " + exception.getMessage());
        } catch (IOException exception) {
            Logger.error(SC_ANALYTICS_PREFIX + "Request delivery failed: " + exception.getMessage());
        } catch (Exception exception) {
            Logger.error(SC_ANALYTICS_PREFIX + "Request delivery failed: " + exception);
        }
    }

    /**
     * Only the call that finds no flush pending has one run flushIntervalMs later. The others just
     * append. Both return at once.
     */
    private void buffer(PendingRequest request) {
        synchronized (this) {
            if (pendingQueue == null) {
                pendingQueue = new LinkedList<>();
            }
            pendingQueue.add(request);
            Logger.debug(SC_ANALYTICS_PREFIX + "Buffered operation");

            if (flushScheduled) {
                return;
            }
            flushScheduled = true;
        }

        // The flush runs later on the tracker's thread, so a request that keeps failing does not
        // nest deliveries, and the thread stays free for new requests while it waits.
        handler.postDelayed(flushTask, flushIntervalMs);
    }

    private static final long FLUSH_INTERVAL_MS = 5000;
    /**
     * True while flushBuffer sends, so a request that fails then waits for the next flush instead
     * of being sent again by the next request's own flush.
     */
    private boolean flushing = false;
    
    /**
     * Takes the whole queue under the lock and sends it outside the lock. Requests buffered during
     * sending go into a fresh list. Clears flushScheduled even when nothing is queued, unless a
     * flush is already sending.
     */
    private void flushBuffer() {
        // flushing is only touched on the tracker thread, so it needs no lock.
        if (flushing) return;
        List<PendingRequest> flushQueue;
        synchronized (this) {
            flushScheduled = false;
            if (pendingQueue == null) {
                return;
            }
            flushQueue = pendingQueue;
            pendingQueue = null;
        }

        flushing = true;
        // A failure here re-buffers into the fresh list and schedules the next flush, so the
        // request is not sent again in this loop.
        for (PendingRequest request : flushQueue) {
            deliver(request);
        }
        flushing = false;
    }

    /**
     * Reads the stored count the first time a name is seen, then adds one and writes it back. With
     * 4 stored, this returns 5 and stores 5. Holding the lock gives concurrent calls for one name
     * distinct numbers.
     */
    private Number incrementCounter(String eventName) {
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(COUNTER_STORE_NAME, Context.MODE_PRIVATE);
            if (!eventCounters.containsKey(eventName)) {
                eventCounters.put(eventName, prefs.getInt(eventName, 0));
            }
            Integer count = eventCounters.get(eventName) + 1;
            eventCounters.put(eventName, count);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(eventName, count);
            editor.commit();
            return count;
        }
    }

    public void setFlushInterval(long flushIntervalMs) {
        // A value of 0 posts the flush with no delay, so a failed request is tried again as soon
        // as the thread is free.
        this.flushIntervalMs = flushIntervalMs;
    }

    public void setAppState(String state) {
        // Null and repeated states send nothing.
        if (state == null || state.equals(currentAppState)) {
            return;
        }
        
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("state", state);
        
        if (APP_STATE_ACTIVE.equals(state)) {
            activeSince = System.currentTimeMillis();
        } else if (APP_STATE_BACKGROUND.equals(state)) {
            // Elapsed seconds since the last active state: 90500 ms gives 90.5. Other states are
            // sent without timing, and activeSince is not reset for them.
            eventProperties.put("active_for", (System.currentTimeMillis() - activeSince) / 1000.0);
        }

        // The state is stored before the event is tracked. A nested call with the same state is
        // therefore ignored.
        currentAppState = state;
        trackEvent(EventNames.appStateChange, eventProperties);
    }

    private static final String TRACKER_NAME = "analytics.social.example";
    /**
     * These names and the counter store below key data that persists across restarts. Renaming one
     * loses the saved ID or counts.
     */
    private static final String DISTINCT_ID_STORE_NAME = "unity_social_distinct_id_store";
    private static final String DISTINCT_ID_STORE_DISTINCT_ID = "distinct_id";

    private static final String COUNTER_STORE_NAME = "unity_social_counter_store";

    private static final String SC_ANALYTICS_PREFIX = "[Analytics] ";
    /**
     * Added at the top level of the body, beside distinct_id, not inside the event's properties.
     */
    private static final String ANALYTICS_RETRIED_KEY = "retried";
    
    private static final String APP_STATE_ACTIVE = "active";
    private static final String APP_STATE_BACKGROUND = "background";
}
