/*
 * Unit checks for Playlist and AudioItem. They cover how next and previous follow the repeat and
 * shuffle modes, index bounds, the two equality notions, parsing of pls and m3u text, and
 * expansion of playlist URLs fetched over HTTP. They also cover saving and loading through
 * PlaylistLoader and a Parcel round trip. playlistOf builds n tracks with numbered local URLs
 * through PlaylistExpander, passing empty title, description and type arrays, so every test starts
 * from the same shape.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static Playlist playlistOf(int n) {
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "title");
        final String[] files = new String[n];
        final String[] none = new String[0];
        for (int i = 0; i < n; i++) {
            files[i] = "http://127.0.0.1/" + i + ".mp3";
        }
        return expander.addTracks(files, none, none, none).build();
    }

    @Test
    public void sequentialNextAndPreviousFollowTheRepeatMode() {
        final Playlist p = playlistOf(3);
        // A fresh playlist's first AUTOMATIC next gives index 0.
        assertEquals("http://127.0.0.1/0.mp3", p.next(Playlist.AdvanceMode.AUTOMATIC).uri);
        p.setCurrentIndex(2);
        assertNull(p.next(Playlist.AdvanceMode.AUTOMATIC)); // OFF: playback ends at the last track
        assertEquals(2, p.getCurrentIndex());
        p.next(Playlist.AdvanceMode.MANUAL); // the user goes round
        assertEquals(0, p.getCurrentIndex());
        // previous from index 0 wraps to the last index, 2.
        p.previous();
        assertEquals(2, p.getCurrentIndex());

        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK keeps AUTOMATIC on index 2, but MANUAL still moves on and wraps 2 to 0.
        p.next(Playlist.AdvanceMode.AUTOMATIC);
        assertEquals(2, p.getCurrentIndex());
        p.next(Playlist.AdvanceMode.MANUAL);
        assertEquals(0, p.getCurrentIndex());

        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.setCurrentIndex(2);
        p.next(Playlist.AdvanceMode.AUTOMATIC);
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceThenStopsAndPreviousGoesBack() {
        final Playlist p = playlistOf(6);
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        p.setCurrentIndex(4);
        final Set<Integer> played = new HashSet<Integer>();
        played.add(4);
        int last = 4;
        // Each pass steps forward and requires a track not yet played. It steps back and requires
        // the previous position, then steps forward again. That second step must return to the
        // same shuffled track, or five passes over six tracks would run out.
        for (int i = 0; i < 5; i++) {
            int before = p.getCurrentIndex();
            p.next(Playlist.AdvanceMode.AUTOMATIC);
            last = p.getCurrentIndex();
            assertTrue(played.add(last));
            p.previous();
            assertEquals(before, p.getCurrentIndex());
            p.next(Playlist.AdvanceMode.AUTOMATIC);
        }
        assertEquals(6, played.size());
        // After all six have played under OFF, next returns null and the index stays on the last
        // one.
        assertNull(p.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(last, p.getCurrentIndex());
    }

    @Test
    public void shuffleWithRepeatAllDoesNotReplayTheTrackThatEnded() {
        final Playlist p = playlistOf(3);
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.setCurrentIndex(0);
        p.next(Playlist.AdvanceMode.AUTOMATIC);
        p.next(Playlist.AdvanceMode.AUTOMATIC);
        final int last = p.getCurrentIndex();
        p.next(Playlist.AdvanceMode.AUTOMATIC); // the end of the shuffled order: a new one begins
        assertNotEquals(last, p.getCurrentIndex());
    }

    @Test
    public void indexesOutOfRangeAreInvalidAndSelectNothing() {
        final Playlist p = playlistOf(2);
        assertTrue(p.isValidIndex(1));
        assertFalse(p.isValidIndex(2));
        assertFalse(p.isValidIndex(-1));
        // An out-of-range index clears the current index to -1 instead of clamping to 1.
        p.setCurrentIndex(5);
        assertEquals(-1, p.getCurrentIndex());
        assertNull(p.getCurrentItem());
        // -1 never counts as a current index, even when nothing is current.
        assertFalse(p.isCurrentIndex(-1));
    }

    @Test
    public void sameAsComparesIdsAndMatchesComparesTracks() {
        final Playlist a = playlistOf(2);
        final Playlist b = playlistOf(2);
        final Playlist c = playlistOf(3);
        // a and b have the same URLs, so they match. isSameAs compares only ids, so c, with the
        // same id and three tracks, is the same as a but does not match it.
        assertTrue(a.matches(b));
        assertTrue(a.isSameAs(c));
        assertFalse(a.matches(c));
    }

    @Test
    public void plsAndM3uTextGiveTheirTracks() {
        // pls entries are ordered by their number, not by line order: File1 comes first though
        // written last. File1 has no Title1, so it takes the given title "Radio". The
        // extension-less URL comes back as a live stream, and the .mp3 as FILE.
        final List<AudioItem> pls = Playlist.parsePlaylistText(
                "[playlist]\nNumberOfEntries=2\nFile2=http://h/b.mp3\nTitle2=B\nFile1=http://h/stream\nVersion=2\n",
                "Radio", "desc");
        assertEquals(2, pls.size());
        assertEquals("http://h/stream", pls.get(0).uri);
        assertEquals("Radio", pls.get(0).title);
        assertTrue(pls.get(0).type.isLiveStream());
        assertEquals("B", pls.get(1).title);
        assertEquals(AudioItem.Type.FILE, pls.get(1).type);

        final List<AudioItem> m3u = Playlist.parsePlaylistText(
                "#EXTM3U\r\n#EXTINF:-1,Live one\r\nhttp://h/live\r\n\r\nhttp://h/c.mp3\r\n", "Radio", null);
        assertEquals(2, m3u.size());
        assertEquals("Live one", m3u.get(0).title);
        assertEquals("Radio", m3u.get(1).title);
    }

    @Test
    public void addTracksExpandsPlaylistUrlsAndSkipsUnreadableOnes() throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/listen.m3u", exchange -> {
            final byte[] body = "http://127.0.0.1/a.mp3\nhttp://127.0.0.1/live\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            final Playlist p = new Playlist.PlaylistExpander("id", "t").addTracks(
                    new String[] {"http://127.0.0.1/s", base + "/listen.m3u", base + "/missing.pls"},
                    new String[] {"S", "M", "X"}, new String[] {"", "", ""},
                    new String[] {"stream", "playlist", "playlist"}).build();
            assertEquals(3, p.size());
            assertEquals("http://127.0.0.1/a.mp3", p.getUri(1));
            assertEquals("M", p.getItem(2).title);
            assertTrue(p.getItem(2).type.isLiveStream());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theFirstScreensTracksNameAPlaylistToExpand() {
        // isExpandable reads the screen's type and file arrays from resources and must be true for
        // the first screen.
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_types,
                R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_files));
    }

    @Test
    public void savedPlaylistLoadsBackWithItsTimeAndABadFileFails() throws IOException {
        final Context context = RuntimeEnvironment.getApplication();
        final Playlist p = playlistOf(2);
        p.folder = "f";
        p.setCurrentIndex(1);
        final long before = System.currentTimeMillis();
        // Saving records the folder and the current index along with the tracks.
        new Playlist.PlaylistLoader(p).save(context, "p.json");

        final Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, "p.json");
        final Playlist back = loader.getPlaylist(context);
        assertTrue(back.matches(p));
        assertEquals("f", back.folder);
        assertEquals(1, back.getCurrentIndex());
        // The timestamp is taken at save time, so it is not earlier than before.
        assertTrue(loader.timestamp >= before);

        try {
            // A file that does not exist throws FileNotFoundException.
            new Playlist.PlaylistLoader().load(context, "none.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        try (FileOutputStream out = context.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
            // A lone brace is not valid JSON. load throws IOException and the loader also marks
            // itself failed.
            out.write("{".getBytes("UTF-8"));
        }
        final Playlist.PlaylistLoader bad = new Playlist.PlaylistLoader();
        try {
            bad.load(context, "bad.json");
            fail();
        } catch (IOException expected) {
            assertTrue(bad.hasFailed());
        }
    }

    @Test
    public void audioItemSurvivesAParcel() {
        final AudioItem item = new AudioItem("http://h/a.mp3", "A", "d", AudioItem.Type.FILE);
        item.year = "1999";
        final Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewound so that reading starts where the write began.
        parcel.setDataPosition(0);
        final AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
        // The copy must be the same item and keep fields outside the constructor, such as year.
        assertTrue(back.isSameAs(item));
        assertEquals("1999", back.year);
        assertEquals("A", back.title);
    }
}
