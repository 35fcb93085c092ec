/*
 * Robolectric tests that drive AudioCacheService through its binder against a local HttpServer,
 * checking cache states, files on disk, broadcasts and foreground notifications. setUp clears the
 * static cache registry and LocalBroadcastManager, starts the server on a free port, records every
 * AudioCache broadcast and binds a fresh service. tearDown releases the slow response, stops
 * everything and clears the registry again. start and runStartedServices take started intents from
 * the shadow application's queue, keep one controller per service class and destroy it once it has
 * stopped itself. The tests idle the worker and main loopers by hand.
 */
package com.mivorio.dev516441.app513259;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio cache as a screen uses it: AudioCacheService bound, selectFile and mergeAndDelete,
 * downloads from an HTTP server on 127.0.0.1. The services the app starts run as Android runs
 * them: one instance gets each start until it stops itself, and is then destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The prefix of the app's action and extra names, as in P + extra.TO_PATH.
     */
    private static final String P = "com.mivorio.dev516441.app513259.";
    private static final byte[] AUDIO = new byte[3000];

    static {
        // Each byte is the low 8 bits of its index, so a truncated or shifted copy fails
        // assertArrayEquals.
        for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) i;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every AudioCache broadcast in arrival order; lastBroadcast searches it from the end.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * One controller per service class, standing for the single running instance. An entry is
     * removed and destroyed once that service stops itself.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Holds the /slow.mp3 response in the middle until a test or tearDown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cache;

    @Before
    public void setUp() throws IOException {
        // Services an earlier test left running (a screen's AudioCacheService) keep their maps in the
        // static registry and their receivers in the static LocalBroadcastManager: start without both.
        forgetCaches();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 picks a free port, which url reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "SAVED", "LOADED", "DELETED", "ERROR", "CANCELLED"})
            filter.addAction(P + "AudioCache.broadcast." + action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        bind();
    }

    @After
    public void tearDown() {
        // Counted down first, so that a /slow.mp3 handler still waiting can finish before
        // server.stop.
        release.countDown();
        server.stop(0);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        // Destroys every service still running before the bound cache service itself.
        for (ServiceController<? extends Service> service : running.values()) service.destroy();
        controller.destroy();
        forgetCaches();
    }

    private static void forgetCaches() {
        // Registering null under each file name the tests use drops that name's in-memory map, so
        // the next selectFile has to load from the file.
        for (String name : new String[] {"audio_cache.dat", "screen_cache.dat", "other.dat"})
            AudioCacheService.registerCache(name, null);
    }

    /** Serves AUDIO as audio/mpeg; /missing.mp3 is a 404, /page.mp3 is HTML, /slow.mp3 waits for release. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/missing.mp3")) {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Only /page.mp3 gets an HTML content type, which the downloader rejects with an ERROR
        // broadcast.
        exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
        // The full 3000-byte length is declared up front, even for /slow.mp3, which stalls
        // partway.
        exchange.sendResponseHeaders(200, AUDIO.length);
        OutputStream out = exchange.getResponseBody();
        if (path.equals("/slow.mp3")) {
            // Sends 100 bytes so the download can reach DOWNLOADING, then waits for release for at
            // most 10 s before sending the rest.
            out.write(AUDIO, 0, 100);
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            out.write(AUDIO, 100, AUDIO.length - 100);
        } else {
            out.write(AUDIO);
        }
        out.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Creates AudioCacheService and binds to it as a screen does. */
    private void bind() {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // Calls onBind directly and takes the service instance from the binder's serviceRef.
        ServiceBinder<?> binder = (ServiceBinder<?>) controller.get().onBind(new Intent(app, AudioCacheService.class));
        cache = (AudioCacheService) binder.serviceRef.get();
    }

    /** Hands a started intent to its service's running instance, or to a new one. */
    private Service start(Intent intent) throws ClassNotFoundException {
        // The service class comes from the intent's component, so this works for any service the
        // app starts, FileDownloader included.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> service = running.get(type);
        if (service == null) {
            // A new instance is built only when none of that class is running; otherwise the
            // running one gets the intent, as Android does.
            service = Robolectric.buildService(type, intent).create();
            running.put(type, service);
        }
        // Every start passes flags 0 and start id 1.
        service.get().onStartCommand(intent, 0, 1);
        return service.get();
    }

    private static Looper workerLooper(Service service) {
        // Reads the service's private mServiceLooper by reflection so that tests can run its
        // queued work with idle().
        return ReflectionHelpers.getField(service, "mServiceLooper");
    }

    private void destroyIfStopped(Service service) {
        // Once the service has stopped itself, its controller is removed and destroyed, so the
        // next start of that class builds a new instance.
        if (shadowOf(service).isStoppedBySelf()) running.remove(service.getClass()).destroy();
    }

    /** Runs the services started so far, and those they start, each to its end. */
    private void runStartedServices() throws ClassNotFoundException {
        // Idling the main looper first delivers pending work that may queue service starts.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = start(intent);
            destroyIfStopped(service);
            // A service that stopped itself during onStartCommand has already been removed and is
            // not idled. Otherwise its worker looper runs the start to its end and the stop is
            // checked again.
            if (running.containsKey(service.getClass())) {
                shadowOf(workerLooper(service)).idle();
                destroyIfStopped(service);
            }
            // Delivers what the worker posted to the main thread, which can queue further starts
            // that this loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 s in all, idling the main looper each time so
        // that results posted from other threads are delivered.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private Intent lastBroadcast(String action) {
        // The newest match wins, so a repeated action gives its last intent; with no match the
        // result is null.
        for (int i = broadcasts.size() - 1; i >= 0; i--)
            if ((P + "AudioCache.broadcast." + action).equals(broadcasts.get(i).getAction())) return broadcasts.get(i);
        return null;
    }

    @Test
    public void downloadFetchesFileWithProgressNotificationAndMarksItDownloaded() throws Exception {
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> shown = new ArrayList<>();
        IntentFilter progress = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        progress.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the shown notification at each progress broadcast, so the last entry
                // holds the final progress.
                shown.add(shadowOf(notifications).getNotification(R.id.audio_download_notification));
            }
        }, progress);
        String url = url("/a.mp3");
        cache.selectFile("audio_cache.dat");
        assertTrue(cache.downloadFile(url));
        // downloadFile puts the bound service in the foreground with the download notification
        // before any started service runs.
        assertEquals(R.id.audio_download_notification, shadowOf(controller.get()).getLastForegroundNotificationId());
        runStartedServices();

        Notification last = shown.get(shown.size() - 1);
        // The final notification shows 3000 of 3000 bytes and the file name taken from the URL
        // path.
        assertEquals(AUDIO.length, last.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(AUDIO.length, last.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("a.mp3", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getCacheItem(url).state);
        // A finished download is locked in the cache.
        assertTrue(cache.getCacheItem(url).locked);
        File file = new File(cache.getFilePath(url));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), lastBroadcast("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        // The foreground state ends once the download completes.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // The map is saved to its file after the download completes.
        assertEquals("audio_cache.dat", lastBroadcast("SAVED").getStringExtra(P + "extra.FILENAME"));
    }

    @Test
    public void savedCacheIsLoadedBack() throws Exception {
        String url = url("/a.mp3");
        cache.selectFile("audio_cache.dat");
        cache.downloadFile(url);
        runStartedServices();
        String path = cache.getFilePath(url);
        // A new process: no map in memory, so selectFile loads the file.
        controller.destroy();
        AudioCacheService.registerCache("audio_cache.dat", null);
        bind();
        cache.selectFile("audio_cache.dat");
        // The load runs in a started service, so right after selectFile the new map does not yet
        // know the URL.
        assertFalse(cache.isDownloaded(url));
        runStartedServices();

        assertEquals("audio_cache.dat", lastBroadcast("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getCacheItem(url).state);
        assertTrue(cache.getCacheItem(url).locked);
        // The loaded item points to the same file as before.
        assertEquals(path, cache.getFilePath(url));
    }

    @Test
    public void mergeAndDeleteMergesScreenFileIntoSharedOne() throws Exception {
        String url = url("/a.mp3");
        // An older screen kept its own cache file; switching away saves it.
        cache.selectFile("screen_cache.dat");
        // QUEUED only marks the item in the screen's map; nothing is downloaded.
        cache.setStatus(url, CacheItem.CacheState.QUEUED);
        cache.selectFile("audio_cache.dat");
        // Runs the save that the switch of files started.
        runStartedServices();
        File screenFile = app.getFileStreamPath("screen_cache.dat");
        assertTrue(screenFile.exists());
        // The shared map does not hold the screen file's item before the merge.
        assertFalse(cache.isDownloaded(url));

        cache.mergeAndDelete("screen_cache.dat");
        runStartedServices();
        assertEquals("screen_cache.dat", lastBroadcast("LOADED").getStringExtra(P + "extra.FILENAME"));
        // The merged item keeps its QUEUED state from the screen file.
        assertEquals(CacheItem.CacheState.QUEUED, cache.getCacheItem(url).state);
        // The screen file is deleted in the background, so the test polls for it.
        await(() -> !screenFile.exists());
        // Merged once: a later call loads nothing.
        cache.mergeAndDelete("screen_cache.dat");
        // With the screen file gone, the second merge starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cachedFileIsNotFetchedAgainUntilDeleted() throws Exception {
        String url = url("/a.mp3");
        cache.selectFile("audio_cache.dat");
        cache.downloadFile(url);
        runStartedServices();
        File file = new File(cache.getFilePath(url));

        // Downloading a cached URL again still returns true, but it only broadcasts
        // ALREADY_IN_CACHE and starts nothing.
        assertTrue(cache.downloadFile(url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getPath(), lastBroadcast("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        assertTrue(cache.deleteFile(url));
        // Deletion finishes in the background, so the test polls for the DELETED broadcast.
        await(() -> lastBroadcast("DELETED") != null);
        assertFalse(file.exists());
        assertFalse(cache.getCacheItem(url).locked);
        assertEquals(CacheItem.CacheState.READY, cache.getCacheItem(url).state);
        // After the delete, the item is unlocked and READY, so downloadFile starts FileDownloader
        // again.
        assertTrue(cache.downloadFile(url));
        assertEquals(FileDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadForAnotherCacheFileIsWrittenIntoThatFile() throws Exception {
        String url = url("/a.mp3");
        cache.selectFile("other.dat");
        cache.downloadFile(url);
        // The screen switches files before the download ends.
        cache.selectFile("audio_cache.dat");
        runStartedServices();

        // The current map (audio_cache.dat) never gets the item; the result is written into
        // other.dat, which a fresh AudioCacheMap reads back below.
        assertFalse(cache.isDownloaded(url));
        // The file still lands in the cache directory under the last segment of its URL.
        assertEquals(cache.getCacheDirectory() + "/a.mp3", lastBroadcast("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        AudioCacheMap saved = new AudioCacheMap();
        saved.load(app, "other.dat", null);
        assertEquals(CacheItem.CacheState.DOWNLOADED, saved.getState(url));
        assertTrue(saved.getItem(url).locked);
        assertEquals("a.mp3", saved.getFileName(url));
    }

    @Test
    public void failedDownloadsBroadcastErrorAndLeaveNoFile() throws Exception {
        cache.selectFile("audio_cache.dat");
        // A 404 and an HTML content type both end in ERROR and leave no file behind.
        for (String path : new String[] {"/missing.mp3", "/page.mp3"}) {
            String url = url(path);
            assertTrue(cache.downloadFile(url));
            runStartedServices();
            assertEquals(CacheItem.CacheState.ERROR, cache.getCacheItem(url).state);
            assertFalse(new File(cache.getFilePath(url)).exists());
        }
        // The last ERROR comes from /page.mp3, whose reason is the content type.
        assertEquals("Unacceptable content-type.", lastBroadcast("ERROR").getStringExtra(P + "extra.FILE"));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // Without external storage nothing is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // downloadFile returns false, and starts nothing, when external storage is not mounted.
        assertFalse(cache.downloadFile(url("/a.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadIntoDirectoryTakesFileNameFromSourceAddress() throws Exception {
        File dir = new File(app.getFilesDir(), "downloads");
        assertTrue(dir.mkdirs());
        // Started directly with a TO_PATH that is a directory, so FileDownloader adds the last
        // segment of the URL as the file name.
        Service downloader = start(new Intent(app, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", url("/a.mp3"))
                .putExtra(P + "extra.TO_PATH", dir.getPath()));
        // Runs the queued start on the downloader's worker looper.
        shadowOf(workerLooper(downloader)).idle();

        assertArrayEquals(AUDIO, Files.readAllBytes(new File(dir, "a.mp3").toPath()));
    }

    @Test
    public void cancelWithoutExtrasStopsDownloader() throws Exception {
        // A CANCEL intent without FROM_URI leaves the downloader nothing to do, and it has stopped
        // itself by the end of onStartCommand.
        Service downloader = start(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class));

        assertTrue(shadowOf(downloader).isStoppedBySelf());
    }

    @Test
    public void cancelOfAnotherSourceIsNotHandledAsDownload() throws Exception {
        List<Intent> errors = new ArrayList<>();
        IntentFilter filter = new IntentFilter(P + "FileDownloader.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent);
            }
        }, filter);
        // Nothing is downloading /b.mp3, so this cancel must neither run a download nor raise an
        // ERROR broadcast.
        Service downloader = start(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", url("/b.mp3")));
        shadowOf(workerLooper(downloader)).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(errors.isEmpty());
    }

    @Test
    public void cancelStopsRunningDownloadAndDropsPartialFile() throws Exception {
        final String url = url("/slow.mp3");
        cache.selectFile("audio_cache.dat");
        // Runs the load that selectFile started, so that the download's start is the next queued
        // service.
        runStartedServices();
        cache.downloadFile(url);
        // Starts the downloader by hand and keeps its worker thread, which blocks in the /slow.mp3
        // read while the test thread polls for DOWNLOADING.
        Thread worker = workerLooper(start(shadowOf(app).getNextStartedService())).getThread();
        await(() -> cache.getCacheItem(url).state == CacheItem.CacheState.DOWNLOADING);

        // Cancels while the worker is still blocked reading the body.
        cache.cancelDownload(url);
        runStartedServices();
        // CANCELLED is already set before the worker wakes.
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(url).state);
        // Sends the rest of the body; join waits up to 10 s for the worker to finish.
        release.countDown();
        worker.join(10000);
        runStartedServices();

        // Finishing the stream after the cancel keeps the item CANCELLED, broadcasts no DOWNLOADED
        // and leaves no partial file.
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getCacheItem(url).state);
        assertNull(lastBroadcast("DOWNLOADED"));
        assertFalse(new File(cache.getFilePath(url)).exists());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
