package com.zenbevio.unitysocial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    /** One request as it reached the test's server. */
    static class Received {
        String path;
        Headers headers;
        JSONObject body;
    }

    private final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String url;
    private Context context;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Received request = new Received();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            try {
                request.body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new IOException(exception);
            }
            received.add(request);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Received next() throws InterruptedException {
        Received request = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    @Test
    public void trackPostsTheEventWithTheDeviceProperties() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.init(context, url, "client-1");
        tracker.track(EventNames.sdkInit);

        Received request = next();
        assertEquals("/events", request.path);
        assertEquals("client-1", request.headers.getFirst("x-client-id"));
        assertEquals("sdk_init", request.body.getString("event_name"));
        JSONObject properties = request.body.getJSONObject("properties");
        assertEquals(1, properties.getInt("event_count"));
        assertEquals("Android", properties.getString("$os"));
        assertEquals(context.getPackageName(), properties.getString("bundle_id"));
        assertNotNull(properties.getString("vendor_id"));
        assertEquals(properties.getString("vendor_id"), request.body.getString("distinct_id"));
    }
}
