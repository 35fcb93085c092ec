/*
 * Loads a playlist from a named file, expands the shared current playlist with tracks from four
 * string-array resources, and saves a playlist to a file, reporting outcomes through local
 * broadcasts. onHandleIntent runs queued intents one by one on a worker thread. CANCEL is acted on
 * at once in onStartCommand on the main thread, which flags the loader or expander held in
 * volatile fields. A successful load or expand replaces a static playlist exposed through static
 * accessors. Each status change is also written to shared preferences, where the static isLoading,
 * isSaving and isExpanding checks read it.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578017945_83a315656b_PlaylistManager extends IntentService {

    /**
     * Prefix of the action strings below; getActionPrefix hands it to other code so it can build
     * matching actions.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.";

    /**
     * Shared preferences file that holds the last status under STATUS_KEY, so it can be read
     * without a service instance.
     */
    private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Maximum playlist age in milliseconds; zero or less turns off the staleness test in
     * loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries PlaylistStatus.name() on error and not-loaded broadcasts.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";

    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    private static final String BROADCAST_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * The loader and expander of the current job are kept in fields so main-thread code in
     * onStartCommand and onDestroy can cancel them while onHandleIntent is working.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the status; setStatus also persists it, and broadcasts read it through
     * name().
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager localBroadcaster;

    public Shoutcastradio_1578017945_83a315656b_PlaylistManager() {
        super("Shoutcastradio_1578017945_83a315656b_PlaylistManager");
    }

    /**
     * A max age of 0 accepts a saved file of any age; without this extra, onHandleIntent would
     * apply one day.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578017945_83a315656b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            // CANCEL is handled here because onStartCommand runs on the main thread as soon as the
            // intent arrives, whereas onHandleIntent would see it only after the running job has
            // finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistLoader != null) {
                    // The loader is stopped by setting its state directly; the expander has its
                    // own cancel method.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        // Calling super still queues the intent, CANCEL included, for onHandleIntent, which does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled during SAVING, because savePlaylist has then put a saving
        // loader in this field.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@SuppressWarnings("NullableProblems") Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand()
        }
        else if (ACTION_LOAD.equals(action)) {

            // Persisted before any work, so isLoading reports true to other components for the
            // whole load.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

            // A missing or empty filename ends the job with ERROR_LOADING; the error broadcast
            // then has no filename extra when the name is null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

            // Cancellation is checked after the load returns, so a cancel wins over a returned
            // playlist and nothing is stored.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else if (loadedPlaylist != null) {

                if (loadedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Only an uncancelled, successful load replaces the shared current playlist.
                    currentPlaylist = loadedPlaylist;

                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    // Receivers get the id, not the playlist; the playlist itself is reachable
                    // through getCurrentPlaylist.
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                    localBroadcaster.sendBroadcast(broadcastIntent);
                }
            }
            else {
                // The status extra tells why: STALE, NOT_FOUND or ERROR_LOADING. A loader failure
                // reported without throwing also gives ERROR_LOADING.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcaster.sendBroadcast(broadcastIntent);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {

            // While EXPANDING, isLoading, isSaving and isExpanding all report true.
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion works on whatever playlist the last load or setCurrentPlaylist left. With
            // none, the job ends with ERROR_EXPANDING and an error broadcast carrying neither
            // filename nor id.
            Playlist playlist = currentPlaylist;
            Playlist expandedPlaylist = null;

            if (playlist != null) {
                final String playlistId = playlist.id;
                // Missing ids default to 0. All four must name string-array resources, since
                // getStringArray throws for an id it cannot find.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving follows only when it is requested and the filename is not empty. A null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander is published in the field before addTracks runs, so a
                        // CANCEL can reach it mid-build. It takes its id, title and other metadata
                        // from the source playlist, and its tracks from the four arrays.
                        playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (playlistExpander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            playlistExpander.artist = playlist.artist;
                            playlistExpander.album = playlist.album;
                            playlistExpander.genre = playlist.genre;
                            // The playlist's folder is handed to the expander as its key.
                            playlistExpander.key = playlist.folder;
                            playlistExpander.ownerClassName = playlist.ownerClassName;
                            expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel that arrived during addTracks or build is seen here and takes
                // precedence over a built result.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the playlist as it was before expansion, since
                    // currentPlaylist is replaced only below.
                    AudioService.onPlaylistExpanded(playlist);

                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before broadcasting, so receivers that
                        // call getCurrentPlaylist see the expanded one.
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcaster.sendBroadcast(broadcastIntent);
                    }

                    if (saveAfterExpanding) {
                        // The save runs in the same job, so its SAVED or ERROR_SAVING status and
                        // broadcast come after the EXPANDED broadcast.
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever the shared playlist is when this queued job runs, which may be the
            // result of an earlier LOAD or EXPAND in the queue.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only when the file loads without cancel or failure and is fresh enough.
     * Every other outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        // A new loader for each call, put in the field so a CANCEL can reach it during load.
        playlistLoader = new Playlist.PlaylistLoader();

        Playlist playlist = null;

        if (playlistLoader != null) {
            try {
                // now is taken before load, so time spent loading does not count toward the age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // Cancel is tested first, so a loader that is both cancelled and failed reports
                // CANCELLED_LOADING.
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
                else {
                    long age = now - playlistLoader.timestamp;

                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
                    // the age exceeds the limit and gives STALE. A timestamp later than now gives
                    // a negative age, also STALE. maxAge 0 skips both tests.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here; the loaded broadcast is sent later by
                        // onHandleIntent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist through a loader built around it. A null playlist, or a null or empty
     * filename, gives ERROR_SAVING and an error broadcast without writing anything.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field, which is why onDestroy leaves it alone while SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                // SAVED is set only when save returns without an IOException.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Sends the current status name, so setStatus must be called before this. Filename and id are
     * added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Usable from any context without a running service. Returns UNKNOWN when nothing is stored;
     * setStatus stores name(), which valueOf turns back into the constant.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPreference(STATUS_KEY, status);
    }

    private void saveStatusPreference(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a static check made right after this sees the
                // new status.
                editor.commit();
            }
        }
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
