/*
 * Holds a screen's tracks in a list copied at construction, along with the current index, and
 * steps through them with next and previous under the repeat and shuffle modes; every index access
 * is synchronized on the playlist. The same class turns .pls and .m3u text into AudioItems and
 * converts a playlist to and from JSON. PlaylistExpander gathers tracks from resource arrays,
 * optionally fetching playlist URLs and putting their tracks in their place, and its build() turns
 * them into a Playlist. PlaylistLoader stores a playlist as timestamped JSON in a private file and
 * reads it back, parsing the playlist only when asked. Both helpers keep a volatile state that
 * another thread can set to cancel them.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with the track that is current, and the rules for moving from one
 * track to the next under the shuffle and repeat modes.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** MANUAL: the user asked for the next track. AUTOMATIC: the current track has ended. */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /** Where the playlist's tracks come from: the screen's resources, expanded as needed. */
    public enum PlaylistSource { AUTOMATIC }

    /**
     * Used both to write and to read the saved files, so the bytes come back as the same text.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The playlist's identity: the class name of the screen that made it. */
    public String id;
    public String title;
    public String description;
    public String author;
    public String imageUrl;
    public String album;
    public String artist;
    public String genre;
    public String copyright;
    public String trackType;
    /** The address of the playlist's web page. */
    public String link;
    /** The playlist's media format, as its source names it. */
    public String format;
    /** The folder of the playlist's asset tracks. */
    public String folder;
    /** The class name of the screen that shows this playlist. */
    public String ownerClassName;
    public PlaylistSource source = PlaylistSource.AUTOMATIC;
    /**
     * These modes are set without the playlist's lock, so volatile makes a change visible to the
     * next call of next on another thread.
     */
    public volatile RepeatMode repeatMode = RepeatMode.OFF;
    public volatile ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /** What the player does with this playlist, kept so rows show it. */
    public volatile AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    /**
     * Copied in the constructor and never changed afterwards, so sizes and indexes stay stable for
     * the life of the playlist.
     */
    private final List<AudioItem> items;
    /**
     * Always either -1 or a valid index: setCurrentIndex, next and previous keep it that way.
     */
    private int currentIndex = -1;
    /** The play order under SHUFFLE: a permutation of the indexes, made when first needed. */
    private List<Integer> shuffleOrder;
    /**
     * One generator per playlist, reused for every reshuffle.
     */
    private final Random random = new Random();

    Playlist(String id, List<AudioItem> items) {
        // Because the list is copied, later changes to the caller's list, such as tracks that
        // PlaylistExpander adds afterwards, do not reach this playlist.
        this.id = id;
        this.items = new ArrayList<AudioItem>(items);
    }

    /** Comparisons of playlists need no preparation; kept for the screens that call it first. */
    public static void prepare() {
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized boolean isValidIndex(int index) {
        return (index >= 0) && (index < items.size());
    }

    public synchronized AudioItem getItem(int index) {
        // Returns null instead of throwing for -1 or any index out of range, so getCurrentItem is
        // null while no track is current.
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The uri of the track at index, or null. */
    public synchronized String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    /**
     * Matches by AudioItem.isSameAs rather than equals, and returns the first match.
     */
    public synchronized int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int indexOf(String uri) {
        // A null uri ends the loop at once and gives -1; item uris are compared with equals, so an
        // item with a null uri never matches.
        for (int i = 0; (uri != null) && (i < items.size()); i++) {
            if (uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /** -1 while no track is current. */
    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /** An index out of range makes no track current. */
    public synchronized void setCurrentIndex(int index) {
        // For example, setCurrentIndex(5) on a list of 3 tracks leaves currentIndex at -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public synchronized boolean isCurrentIndex(int index) {
        // The -1 test makes isCurrentIndex(-1) false even while no track is current.
        return (index != -1) && (index == currentIndex);
    }

    public synchronized AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the track after the current one (the first one when none is current) and returns
     * it. Under SHUFFLE "after" follows the shuffled order. An AUTOMATIC advance stays on the track
     * under ONE_TRACK and, under OFF, stops at the end: it returns null and the current index is
     * kept. A MANUAL advance and ALL_TRACKS go round from the last track to the first.
     */
    public synchronized AudioItem next(AdvanceMode mode) {
        // With an empty list there is nothing to move to, and the index is left as it was.
        if (items.isEmpty()) {
            return null;
        }
        // ONE_TRACK repeats only on an automatic advance: a MANUAL next still moves on, and with
        // no current track the normal path below picks the first track.
        if ((mode == AdvanceMode.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && isValidIndex(currentIndex)) {
            return items.get(currentIndex);
        }
        final List<Integer> order = playOrder();
        // currentIndex is boxed here, so indexOf looks for the value, not a position; it gives -1
        // when no track is current, so pos 0 picks the first track of the play order.
        final int pos = order.indexOf(currentIndex) + 1;
        // Example: with 3 tracks in sequence and track 2 current, pos is 3. An AUTOMATIC advance
        // under OFF then returns null and keeps index 2; any other case wraps round to track 0.
        if (pos >= order.size()) {
            if ((mode == AdvanceMode.AUTOMATIC) && (repeatMode == RepeatMode.OFF)) {
                return null;
            }
            int first = 0;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                // A wrap under SHUFFLE deals a fresh order in which playOrder puts the track just
                // played first. Position 1 therefore starts the new round with a different track,
                // or position 0 when there is only one track.
                shuffleOrder = null;
                first = Math.min(1, order.size() - 1);
            }
            currentIndex = playOrder().get(first);
        } else {
            currentIndex = order.get(pos);
        }
        return items.get(currentIndex);
    }

    /**
     * Moves to the track before the current one in the play order and returns it; from the first
     * track (or none) it goes round to the last.
     */
    public synchronized AudioItem previous() {
        if (items.isEmpty()) {
            return null;
        }
        final List<Integer> order = playOrder();
        final int pos = order.indexOf(currentIndex) - 1;
        // Example: with order [0,1,2] and track 0 current, pos is -1 and the move goes to track 2;
        // with no track current, indexOf gives -1 and pos -2, which also leads to the last track.
        currentIndex = order.get((pos < 0) ? order.size() - 1 : pos);
        return items.get(currentIndex);
    }

    private List<Integer> playOrder() {
        // The sequential order, 0 to size-1, is rebuilt on every call.
        final List<Integer> order = new ArrayList<Integer>(items.size());
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            // Leaving SHUFFLE drops the saved order, so switching back deals a new one.
            shuffleOrder = null;
            return order;
        }
        // The saved order is kept across calls so that next and previous walk the same
        // permutation; it is dealt again only when it is missing or has a size other than the
        // list's.
        if ((shuffleOrder == null) || (shuffleOrder.size() != items.size())) {
            Collections.shuffle(order, random);
            // The current track starts the new order, so that every other track comes once before
            // any comes again.
            if (isValidIndex(currentIndex)) {
                // remove(Object) with a boxed value removes that track number; remove(int) would
                // remove by position instead.
                order.remove(Integer.valueOf(currentIndex));
                order.add(0, currentIndex);
            }
            shuffleOrder = order;
        }
        return shuffleOrder;
    }

    /** The same playlist: the same id. */
    public boolean isSameAs(Playlist other) {
        // Compares ids only; a null id matches nothing, not even the same playlist.
        return (other != null) && (id != null) && id.equals(other.id);
    }

    /** The same playlist with the same tracks in the same order. */
    public boolean matches(Object other) {
        // Past the identity check, both playlists must share an id and a size, and
        // AudioItem.areSame must accept each pair of tracks at the same position.
        if (this == other) {
            return true;
        }
        if (!(other instanceof Playlist) || !isSameAs((Playlist) other)) {
            return false;
        }
        final Playlist that = (Playlist) other;
        // size and getItem lock each playlist for one call at a time, not for the whole
        // comparison.
        final int n = size();
        if (n != that.size()) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (!AudioItem.areSame(getItem(i), that.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the tracks in the resource arrays name a playlist to expand (a track of type
     * "playlist", "pls" or "m3u", or a file ending in .pls or .m3u).
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        final Resources res = context.getResources();
        final String[] types = res.getStringArray(typesResId);
        final String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < files.length; i++) {
            // The types array may be shorter than files; a missing type counts as null, and a .pls
            // or .m3u file name still counts on its own.
            final String type = (i < types.length) ? types[i] : null;
            if (AudioItem.Type.fromCode(type) == AudioItem.Type.PLAYLIST || isPlaylistFile(files[i])) {
                return true;
            }
        }
        return false;
    }

    static boolean isPlaylistFile(String file) {
        if (file == null) {
            return false;
        }
        // Lower-casing and dropping the query make a name such as a/List.PLS?x=1 count as a
        // playlist.
        String path = file.toLowerCase(java.util.Locale.US);
        final int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    /**
     * The tracks of a .pls or .m3u playlist's text, each with its title (the .pls Title or the
     * m3u #EXTINF name, else the playlist's title) and the playlist's description. A URL among
     * them is a live stream unless it names an audio file.
     */
    static List<AudioItem> parsePlaylistText(String text, String title, String description) {
        final List<AudioItem> result = new ArrayList<AudioItem>();
        final List<String> files = new ArrayList<String>();
        final List<String> titles = new ArrayList<String>();
        // The format is chosen once for the whole text: it is .pls when the text starts with
        // [playlist], ignoring case and leading blanks; otherwise every line is read as m3u.
        final boolean pls = text.trim().toLowerCase(java.util.Locale.US).startsWith("[playlist]");
        String extTitle = null;
        // Splits on CRLF, LF or a lone CR, so text from any platform splits into lines.
        for (String raw : text.split("\r?\n|\r")) {
            final String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (pls) {
                final int eq = line.indexOf('=');
                // Lines without an =, such as the [playlist] header, are skipped.
                if (eq < 0) {
                    continue;
                }
                final String key = line.substring(0, eq).trim().toLowerCase(java.util.Locale.US);
                final String value = line.substring(eq + 1).trim();
                // Example: File2=url puts url at files[1], and Title2=Name puts Name at titles[1].
                // Keys are lower-cased first, so FILE2 works too.
                if (key.startsWith("file")) {
                    putAt(files, key.substring(4), value);
                } else if (key.startsWith("title")) {
                    putAt(titles, key.substring(5), value);
                }
            } else if (line.startsWith("#")) {
                // EXTINF keeps the text after its first comma as the title of the next file:
                // #EXTINF:120,Artist - Song gives "Artist - Song". Any other line starting with #
                // is passed over.
                if (line.toUpperCase(java.util.Locale.US).startsWith("#EXTINF:")) {
                    final int comma = line.indexOf(',');
                    extTitle = (comma >= 0) ? line.substring(comma + 1).trim() : null;
                }
            } else {
                // Every other line is a track. Its title is the EXTINF just before it, which is
                // then reset, so a following file without its own EXTINF gets null.
                files.add(line);
                titles.add(extTitle);
                extTitle = null;
            }
        }
        for (int i = 0; i < files.size(); i++) {
            final String file = files.get(i);
            // Gaps left by missing .pls numbers, such as File1 and File3 with no File2, hold null
            // and are skipped.
            if (file == null) {
                continue;
            }
            final String t = (i < titles.size()) ? titles.get(i) : null;
            // An empty or missing title falls back to the playlist's title; every track gets the
            // playlist's description.
            result.add(new AudioItem(file, TextUtils.isEmpty(t) ? title : t, description,
                    isAudioFile(file) ? AudioItem.Type.FILE : AudioItem.Type.STREAM));
        }
        return result;
    }

    /** Puts value at the 1-based position numbered in a .pls key ("File2" puts at index 1). */
    private static void putAt(List<String> list, String number, String value) {
        try {
            // Example: File10 gives number 10 and index 9, while File0 gives -1 and is dropped;
            // the list is padded with nulls up to the index.
            final int index = Integer.parseInt(number.trim()) - 1;
            if (index < 0) {
                return;
            }
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, value);
        } catch (NumberFormatException e) {
            // Not a numbered entry (NumberOfEntries, Version).
        }
    }

    private static boolean isAudioFile(String uri) {
        String path = uri.toLowerCase(java.util.Locale.US);
        final int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // Only these extensions make a FILE track; any other entry, such as a station URL, becomes
        // a STREAM.
        return path.endsWith(".mp3") || path.endsWith(".ogg") || path.endsWith(".m4a")
                || path.endsWith(".aac") || path.endsWith(".wav") || path.endsWith(".flac");
    }

    /**
     * org.json leaves out a key whose value is null, and the optString defaults in fromJson turn
     * that missing key back into null.
     */
    JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("description", description);
        json.put("author", author);
        json.put("imageUrl", imageUrl);
        json.put("album", album);
        json.put("artist", artist);
        json.put("genre", genre);
        json.put("copyright", copyright);
        json.put("trackType", trackType);
        json.put("link", link);
        json.put("format", format);
        json.put("folder", folder);
        json.put("ownerClassName", ownerClassName);
        // Enums are stored by name and read back with valueOf.
        json.put("source", source.name());
        json.put("repeatMode", repeatMode.name());
        json.put("shuffleMode", shuffleMode.name());
        json.put("currentIndex", getCurrentIndex());
        final JSONArray array = new JSONArray();
        // Holds the playlist's lock while walking the items, the same lock the synchronized
        // methods take.
        synchronized (this) {
            for (AudioItem item : items) {
                final JSONObject o = new JSONObject();
                o.put("uri", item.uri);
                o.put("title", item.title);
                o.put("description", item.description);
                o.put("type", item.type.name());
                o.put("artist", item.artist);
                o.put("album", item.album);
                o.put("year", item.year);
                array.put(o);
            }
        }
        json.put("items", array);
        return json;
    }

    static Playlist fromJson(JSONObject json) throws JSONException {
        final JSONArray array = json.getJSONArray("items");
        final List<AudioItem> list = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject o = array.getJSONObject(i);
            // An unknown type name makes valueOf throw IllegalArgumentException, and a missing
            // type is a JSONException; getPlaylist reports either one as an IOException.
            final AudioItem item = new AudioItem(o.optString("uri", null), o.optString("title", null),
                    o.optString("description", null), AudioItem.Type.valueOf(o.getString("type")));
            item.artist = o.optString("artist", null);
            item.album = o.optString("album", null);
            item.year = o.optString("year", null);
            list.add(item);
        }
        final Playlist p = new Playlist(json.optString("id", null), list);
        p.title = json.optString("title", null);
        p.description = json.optString("description", null);
        p.author = json.optString("author", null);
        p.imageUrl = json.optString("imageUrl", null);
        p.album = json.optString("album", null);
        p.artist = json.optString("artist", null);
        p.genre = json.optString("genre", null);
        p.copyright = json.optString("copyright", null);
        p.trackType = json.optString("trackType", null);
        p.link = json.optString("link", null);
        p.format = json.optString("format", null);
        p.folder = json.optString("folder", null);
        p.ownerClassName = json.optString("ownerClassName", null);
        p.source = PlaylistSource.valueOf(json.optString("source", PlaylistSource.AUTOMATIC.name()));
        p.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
        p.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
        // Set only after the items exist, because setCurrentIndex checks the index against them; a
        // stored index beyond the list becomes -1.
        p.setCurrentIndex(json.optInt("currentIndex", -1));
        return p;
    }

    /**
     * Makes a playlist from a screen's track arrays: fromResources takes the tracks as they are,
     * addTracks (for a worker thread) replaces each playlist URL by the tracks it lists. The
     * expander can be cancelled from another thread while it works.
     */
    public static class PlaylistExpander {
        /**
         * The state is PENDING until the first add, RUNNING during it and DONE after it; CANCELLED
         * can be set at any time and is never left.
         */
        private enum State { PENDING, RUNNING, CANCELLED, DONE }

        public String id;
        public String title;
        public String description;
        public String author;
        public String imageUrl;
        public String album;
        public String artist;
        public String genre;
        public String copyright;
        public String trackType;
        public String link;
        public String format;
        /** The playlist's key: the folder of its asset tracks. */
        public String key;
        public String ownerClassName;
        public PlaylistSource source = PlaylistSource.AUTOMATIC;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

        /**
         * Guarded by its own lock, because a worker adds to it while build may run on another
         * thread.
         */
        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile State state = State.PENDING;

        /** A playlist of the given screen: its id and owner are the screen's class name. */
        public PlaylistExpander(Context context) {
            // Uses the runtime class, so each subclass screen gets its own id.
            this.id = context.getClass().getName();
            this.ownerClassName = id;
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds the tracks of the four resource arrays (files, titles, descriptions, types). */
        public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId,
                int descriptionsResId, int typesResId) {
            final Resources res = context.getResources();
            addAll(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                    res.getStringArray(descriptionsResId), res.getStringArray(typesResId), false);
            return this;
        }

        /**
         * Adds the tracks, fetching each playlist track's .pls/.m3u and adding the tracks it lists
         * in its place; a playlist that cannot be read adds nothing. Stops when cancelled.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            addAll(files, titles, descriptions, types, true);
            return this;
        }

        private void addAll(String[] files, String[] titles, String[] descriptions, String[] types, boolean expand) {
            // Only a fresh expander moves to RUNNING; a cancelled one stays CANCELLED, and the
            // loop below runs no iteration.
            if (state == State.PENDING) {
                state = State.RUNNING;
            }
            // Cancellation is checked between tracks; a fetch already under way runs until it
            // finishes or times out.
            for (int i = 0; (i < files.length) && !isCancelled(); i++) {
                final String t = (i < titles.length) ? titles[i] : null;
                final String d = (i < descriptions.length) ? descriptions[i] : null;
                // Short arrays give a null title, description or type to the tracks past their
                // end.
                AudioItem.Type type = AudioItem.Type.fromCode((i < types.length) ? types[i] : null);
                // A .pls or .m3u file name takes precedence over whatever type the array gives.
                if (isPlaylistFile(files[i])) {
                    type = AudioItem.Type.PLAYLIST;
                }
                // Without expand, as in fromResources, a playlist track is added as a single
                // PLAYLIST item.
                if (expand && (type == AudioItem.Type.PLAYLIST)) {
                    try {
                        // The fetched tracks take the place of the single entry in the order, and
                        // t and d become their fallback title and description.
                        final List<AudioItem> found = parsePlaylistText(fetch(files[i]), t, d);
                        synchronized (items) {
                            items.addAll(found);
                        }
                    } catch (IOException e) {
                        // A failed fetch is only printed, so that playlist adds no tracks while
                        // the remaining ones still load.
                        e.printStackTrace();
                    }
                } else {
                    synchronized (items) {
                        items.add(new AudioItem(files[i], t, d, type));
                    }
                }
            }
            // Leaves a CANCELLED state alone, and also a DONE state from an earlier call.
            if (state == State.RUNNING) {
                state = State.DONE;
            }
        }

        private static String fetch(String url) throws IOException {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts of 15 seconds each bound how long one unreachable playlist
            // can hold up the worker.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status other than 200 becomes an IOException, which addAll handles.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                return readAll(connection.getInputStream());
            } finally {
                // Disconnects after success and after failure alike.
                connection.disconnect();
            }
        }

        /** The playlist of the tracks added so far, with this expander's details. */
        public Playlist build() {
            final Playlist p;
            // The Playlist constructor copies the items while this lock is held, so the result is
            // a snapshot: tracks added later are not in it, and each call builds a new playlist.
            synchronized (items) {
                p = new Playlist(id, items);
            }
            p.title = title;
            p.description = description;
            p.author = author;
            p.imageUrl = imageUrl;
            p.album = album;
            p.artist = artist;
            p.genre = genre;
            p.copyright = copyright;
            p.trackType = trackType;
            p.link = link;
            p.format = format;
            // The expander's key becomes the playlist's folder.
            p.folder = key;
            p.ownerClassName = ownerClassName;
            p.source = source;
            p.repeatMode = repeatMode;
            p.shuffleMode = shuffleMode;
            return p;
        }

        public void cancel() {
            // A volatile write that the worker's loop check reads: the worker stops before its
            // next track, and build still returns the tracks added so far.
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }

    /**
     * Reads a playlist from, or writes one to, a file of the app's private storage. The file holds
     * the time it was written, so that a reader can tell how old it is.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, CANCELLED, FAILED, DONE }

        /** Set to CANCELLED from another thread to stop the loader. */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file loaded was written (ms since the epoch). */
        public long timestamp;

        /**
         * The playlist to save, or the one parsed from loaded, which is cached after the first
         * getPlaylist call.
         */
        private Playlist playlist;
        /**
         * The raw playlist object from the file, kept until getPlaylist parses it.
         */
        private JSONObject loaded;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file. A missing file throws FileNotFoundException; a file that cannot be read
         * or parsed throws IOException and leaves the loader FAILED.
         */
        public void load(Context context, String filename) throws IOException {
            // A cancelled loader returns without opening the file.
            if (!begin()) {
                return;
            }
            final FileInputStream in = context.openFileInput(filename);
            try {
                // The whole file is read before it is parsed; if a cancel arrived in the meantime,
                // the state is no longer RUNNING and nothing is kept.
                final JSONObject json = new JSONObject(readAll(in));
                if (state == LoaderState.RUNNING) {
                    // The file holds the object {timestamp, playlist}, where playlist is what
                    // toJson produced, exactly as save writes it.
                    timestamp = json.getLong("timestamp");
                    loaded = json.getJSONObject("playlist");
                    finish();
                }
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Unreadable playlist file " + filename, e);
            } finally {
                in.close();
            }
        }

        /** The playlist that load read (null before a load succeeded). */
        public Playlist getPlaylist(Context context) throws IOException {
            // Parsing is put off until this call and done only once; a loader made with a playlist
            // returns that playlist without reading anything.
            if ((playlist == null) && (loaded != null)) {
                try {
                    playlist = fromJson(loaded);
                } catch (JSONException | IllegalArgumentException e) {
                    // Both kinds of parse failure leave the loader FAILED and come out as an
                    // IOException.
                    state = LoaderState.FAILED;
                    throw new IOException("Unreadable playlist", e);
                }
            }
            return playlist;
        }

        /** Writes the loader's playlist with the current time. */
        public void save(Context context, String filename) throws IOException {
            if (!begin()) {
                return;
            }
            final byte[] data;
            try {
                // The JSON is built and encoded in full before the file is opened, because
                // openFileOutput empties the existing file; a JSON failure therefore leaves the
                // old file as it was.
                final JSONObject json = new JSONObject();
                json.put("timestamp", System.currentTimeMillis());
                json.put("playlist", playlist.toJson());
                data = json.toString().getBytes(UTF8);
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Unwritable playlist", e);
            }
            final FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            } finally {
                out.close();
            }
            // Reached only after a complete write and close.
            finish();
        }

        /**
         * Any state but CANCELLED starts over as RUNNING, so a loader can load or save again after
         * DONE or FAILED.
         */
        private boolean begin() {
            if (state == LoaderState.CANCELLED) {
                return false;
            }
            state = LoaderState.RUNNING;
            return true;
        }

        /**
         * Keeps a CANCELLED or FAILED state that was set while the loader was running.
         */
        private void finish() {
            if (state == LoaderState.RUNNING) {
                state = LoaderState.DONE;
            }
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and decodes the bytes as UTF-8, the encoding
     * save uses; the caller closes the stream.
     */
    private static String readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }
}
