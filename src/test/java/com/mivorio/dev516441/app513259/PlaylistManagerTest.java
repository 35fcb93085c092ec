/*
 * Calls the playlist manager's onHandleIntent directly and checks the local broadcasts it answers
 * with for SAVE, LOAD and EXPAND. run builds an action from ACTION_PREFIX and attaches filename
 * and maximum age under EXTRA_PREFIX. It then clears the received list, handles the intent on the
 * test thread, idles the main looper so the broadcasts arrive, and returns the last one. The
 * current playlist is static state on the manager: each test sets it and puts it back to null, so
 * the next test starts clean.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String P = Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.ACTION_PREFIX;
    private static final String EXTRA = Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.EXTRA_PREFIX;

    private final List<Intent> received = new ArrayList<Intent>();
    private Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager manager;

    /**
     * maxAge is in milliseconds. If the manager sends nothing, received.get throws instead of
     * returning a stale intent.
     */
    private Intent run(String action, String filename, long maxAge) {
        final Intent intent = new Intent(P + action);
        intent.putExtra(EXTRA + "extra.FILENAME", filename);
        intent.putExtra(EXTRA + "extra.MAX_AGE_MILLISECS", maxAge);
        received.clear();
        manager.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return received.get(received.size() - 1);
    }

    @Before
    public void createManager() {
        manager = Robolectric.buildIntentService(Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.class).create().get();
        final IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String b : new String[] {"PLAYLIST_SAVED", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "ERROR"}) {
            filter.addAction(P + "broadcast." + b);
        }
        // Registered on the manager's context with CATEGORY_DEFAULT, matching the saved, loaded,
        // not-loaded and error broadcasts.
        LocalBroadcastManager.getInstance(manager).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @Test
    public void savedPlaylistLoadsWhileFreshAndOtherwiseSaysWhy() throws Exception {
        // Nothing has been saved under p.json yet, so LOAD answers with status NOT_FOUND.
        assertEquals("NOT_FOUND", run("action.LOAD", "p.json", 0).getStringExtra(EXTRA + "extra.STATUS"));

        final Playlist playlist = new Playlist.PlaylistExpander("screen", "t").addTracks(
                new String[] {"http://127.0.0.1/a.mp3"}, new String[0], new String[0], new String[0]).build();
        Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.setCurrentPlaylist(playlist);
        // SAVE writes the current playlist to p.json.
        assertEquals(P + "broadcast.PLAYLIST_SAVED", run("action.SAVE", "p.json", 0).getAction());
        // Cleared, so the LOAD below can only get the playlist back from the file.
        Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.setCurrentPlaylist(null);

        // The file was just written, so it is well within the 60000 ms maximum age.
        final Intent loaded = run("action.LOAD", "p.json", 60000);
        assertEquals(P + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        assertEquals("screen", loaded.getStringExtra(EXTRA + "extra.PLAYLIST_ID"));
        // LOAD makes the read playlist current again, with the same tracks as the one saved.
        assertTrue(Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.getCurrentPlaylist().matches(playlist));

        // Written by hand with a timestamp 120000 ms in the past and no items.
        try (FileOutputStream out = manager.openFileOutput("old.json", Context.MODE_PRIVATE)) {
            final long twoMinutesAgo = System.currentTimeMillis() - 120000;
            out.write(("{\"timestamp\":" + twoMinutesAgo + ",\"playlist\":{\"id\":\"screen\",\"items\":[]}}").getBytes("UTF-8"));
        }
        // 120000 ms old against a 60000 ms limit gives status STALE.
        assertEquals("STALE", run("action.LOAD", "old.json", 60000).getStringExtra(EXTRA + "extra.STATUS"));
        // The same file loads with a maximum age of 0, so 0 turns the age check off.
        assertEquals(P + "broadcast.PLAYLIST_LOADED", run("action.LOAD", "old.json", 0).getAction());
    }

    /** A cancel that comes before the expand it cancels ends it as cancelled, with one error. */
    @Test
    public void cancelBeforeExpandEndsCancelledWithOneError() {
        Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistExpander("screen", "t").build());
        // CANCEL enters through onStartCommand before EXPAND is handled directly, so the cancel is
        // already recorded when the expand starts.
        manager.onStartCommand(new Intent(P + "action.CANCEL"), 0, 1);
        final Intent error = run("action.EXPAND", "p.json", 0);
        // Exactly one broadcast: the cancelled expand sends its error and nothing else.
        assertEquals(1, received.size());
        assertEquals(P + "broadcast.ERROR", error.getAction());
        assertEquals("CANCELLED_EXPANDING", error.getStringExtra(EXTRA + "extra.STATUS"));
        // Restores the static state for later tests.
        Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.setCurrentPlaylist(null);
    }
}
