/*
 * Tests StreamInfoTask against a local HttpServer, which is rebuilt for every test and shares its
 * address through base. run() executes the task, waits for its background work, and then idles the
 * Robolectric main looper, so the listener callbacks have fired before any assertion. Results come
 * back only through the listener, which stores them in loaded and failedUrl. loaded is written
 * only by onStatsLoaded, so the failure test needs the failure path to hand ShoutcastStats.empty()
 * to onStatsLoaded. That path is either the default onStatsFailed reached through super or the
 * task itself.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
    private HttpServer server;
    private String base;
    private ShoutcastStats loaded;
    private String failedUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so tests never clash on a fixed one; base is then
        // built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The fields are current 3, status 1, peak 7, max 32, unique 5 and bitrate 128, then a
            // title that holds a comma; the first test expects all of "Artist - Song, live", so
            // the title must be everything after the sixth comma.
            byte[] page = "<html><body>3,1,7,32,5,128,Artist - Song, live</body></html>"
                    .getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        // The catch-all context answers every other path with 404 and no body (length -1), so
        // /stream itself is never served.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void run(String url) throws Exception {
        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Listener() {
            @Override
            public void onStatsLoaded(ShoutcastStats stats) {
                loaded = stats;
            }

            @Override
            public void onStatsFailed(String failed) {
                failedUrl = failed;
                StreamInfoTask.Listener.super.onStatsFailed(failed);
            }
        });
        task.execute(url);
        // The timeout bounds a hung request at ten seconds; idle() afterwards runs what the task
        // posted to the main looper.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsStatsFromTheStreamsServer() throws Exception {
        // Only /7.html serves content, so this passing test shows the task reads stats from that
        // page on the host of the given stream URL.
        run(base + "/stream");
        assertNull(failedUrl);
        assertEquals(3, loaded.currentListeners);
        assertEquals(1, loaded.status);
        assertEquals(7, loaded.peakListeners);
        assertEquals(32, loaded.maxListeners);
        assertEquals(5, loaded.uniqueListeners);
        assertEquals(128, loaded.bitrate);
        assertEquals("Artist - Song, live", loaded.getSongTitle());
    }

    @Test
    public void aServerWithoutStatsFailsToEmptyStats() throws Exception {
        // With /7.html removed, the stats request falls through to the 404 context.
        server.removeContext("/7.html");
        run(base + "/stream");
        assertEquals(base + "/stream", failedUrl);
        assertSame(ShoutcastStats.empty(), loaded);
    }

    @Test
    public void aShortOrGarbledPageHoldsNoStats() {
        // A trailing comma with nothing after it still parses, and the title is "". Only six
        // fields, a non-numeric field, or a list without the html/body wrapper each give null.
        assertEquals("", StreamInfoTask.parse("<HTML><BODY>0,0,0,0,0,64,</BODY></HTML>").getSongTitle());
        assertNull(StreamInfoTask.parse("<html><body>3,1,7,32,5,128</body></html>"));
        assertNull(StreamInfoTask.parse("<html><body>3,1,x,32,5,128,Song</body></html>"));
        assertNull(StreamInfoTask.parse("3,1,7,32,5,128,Song"));
    }
}
