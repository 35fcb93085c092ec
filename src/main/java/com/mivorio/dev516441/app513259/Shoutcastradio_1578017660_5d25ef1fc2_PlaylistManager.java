/*
 * IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome as a LocalBroadcastManager intent. Every step records a PlaylistStatus both in a
 * volatile field and in SharedPreferences, so the static isLoading, isSaving and isExpanding work
 * from any context without a service instance. The working playlist sits in a static field: save
 * and expand read it, and a successful load or expand replaces it just before broadcasting. Cancel
 * requests are acted on in onStartCommand on the main thread, flagging the instance and cancelling
 * whichever loader or expander it holds.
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

public class Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager extends IntentService {

    /**
     * Preferences file that holds only the status name, under KEY_STATUS.
     */
    private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * Extra keys read by onHandleIntent and written into broadcasts; they lack the class-name
     * segment used by ACTION_PREFIX, so callers and receivers must use these constants rather than
     * build the strings.
     */
    static final String KEY_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    static final String KEY_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    static final String KEY_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    static final String KEY_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String KEY_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String KEY_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String KEY_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String KEY_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Carries the PlaylistStatus name in not-loaded and error broadcasts.
     */
    static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

    /**
     * Set only by a cancel request on the main thread and read on the worker, hence volatile; once
     * true it stays true for this service instance, so later queued actions also see it.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the stored status; volatile because onDestroy and the broadcast helpers read it on
     * other threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Reused for both loading and saving; onDestroy leaves it alone while status is SAVING.
     */
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private LocalBroadcastManager broadcastManager;
    /**
     * Shared across service instances and callers; replaced by setCurrentPlaylist and by the
     * loaded and expanded broadcasts.
     */
    private static Playlist currentPlaylist;


    public Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager()
    {
        super("Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager");
    }

    /**
     * Sends a maximum age of 0, which loadPlaylist treats as accepting a saved playlist of any
     * age, unlike the one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filePath)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.class);
        intent.putExtra(KEY_FILENAME, filePath);
        intent.putExtra(KEY_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Must be called before an expand or save request, since both read this field and report an
     * error when it is null.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader in use by a save is not cancelled, so an in-progress write is not marked cancelled;
     * a pending or running expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) {
            fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService runs queued intents one at a time, so a cancel is handled here to reach work
     * already running rather than waiting behind it. The intent is still passed to super and then
     * ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Status is stored before each handler runs, so the static queries already report the
        // action while it is in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(KEY_FILENAME);
                // 86400000 ms is 24 hours; createLoadIntent overrides it with 0.
                final long maxAgeMillis = intent.getLongExtra(KEY_MAX_AGE_MILLISECS, 86400000L);
                handleActionLoad(filename, maxAgeMillis);
            } else
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                handleActionExpand(intent);
            } else
            if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(KEY_FILENAME);
                handleActionSave(filename);
            } else
            if (ACTION_CANCEL.equals(action)) {
                // Nothing to do; action performed in onStartCommand().
            }
        }
    }

    /**
     * EXPANDING counts as loading as well as saving, because an expand may end with a save.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Uses commit rather than apply, so the new status is on disk before this returns and a static
     * query made right after sees it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(KEY_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    private static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Handle action Load in the provided background thread with the provided
     * parameters.
     */
    private void handleActionLoad(String filename, long maxAgeMillis) {
        // A null or empty name fails at once with ERROR_LOADING; broadcastError then leaves the
        // filename extra out when it is null.
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }
        Playlist playlist = null;
        playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation is checked after loadPlaylist returns and takes precedence over a loaded
        // playlist, so the receiver gets an error broadcast and currentPlaylist is not replaced.
        if (cancelled || fileLoader != null && fileLoader.isCancelled() || playlistBuilder != null && playlistBuilder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        }
        else if (playlist != null) {
            // Status stays FRESH as set by loadPlaylist; the broadcast helper also makes this the
            // current playlist.
            broadcastPlaylistLoaded(playlist, filename);
        }
        else {
            // The broadcast carries the status loadPlaylist left: STALE, NOT_FOUND or
            // ERROR_LOADING.
            broadcastPlaylistNotLoaded(filename);
        }
    }

    /**
     * Handle action Save in the provided background thread with the provided
     * parameters.
     */
    private void handleActionSave(String filename) {
        // Saves the shared playlist; a null playlist or empty name ends in an ERROR_SAVING
        // broadcast from savePlaylist.
        savePlaylist(currentPlaylist, filename);
    }

    /**
     * Handle action Expand in the provided background thread with the provided
     * parameters.
     */
    private void handleActionExpand(Intent intent) {
        // Builds a new playlist from the current one's metadata plus tracks taken from four
        // string-array resources whose ids come in the intent.
        final Playlist expandedPlaylist;
        Playlist sourcePlaylist;
        sourcePlaylist = currentPlaylist;
        if (sourcePlaylist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, (String) null);
            return;
        }
        final String playlistId = sourcePlaylist.id;
        // Each id defaults to 0 when absent, so callers are expected to supply all four.
        final int fileUrlsResId = intent.getIntExtra(KEY_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(KEY_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(KEY_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(KEY_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(KEY_FILENAME);
        // Saving needs the flag and a filename other than the empty string; a null filename passes
        // this test, and savePlaylist then reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(KEY_SAVE_AFTER_EXPANDING, false);
        // The cancel flag is checked only before building; cancellation during the build is seen
        // through the expander's own state afterwards.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, sourcePlaylist.id);
            return;
        } else {
            Resources resources = getResources();
            if (resources != null) {
                playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                if (playlistBuilder != null) {
                    String fileUrls[] = resources.getStringArray(fileUrlsResId);
                    String titles[] = resources.getStringArray(titlesResId);
                    String descriptions[] = resources.getStringArray(descriptionsResId);
                    String trackTypes[] = resources.getStringArray(trackTypesResId);
                    playlistBuilder.artist = sourcePlaylist.artist;
                    playlistBuilder.imageUrl = sourcePlaylist.imageUrl;
                    playlistBuilder.album = sourcePlaylist.album;
                    playlistBuilder.description = sourcePlaylist.description;
                    playlistBuilder.key = sourcePlaylist.folder;
                    playlistBuilder.ownerClassName = sourcePlaylist.ownerClassName;
                    expandedPlaylist = playlistBuilder.addTracks(fileUrls, titles, descriptions, trackTypes).build();
                }
                else {
                    expandedPlaylist = null;
                }
            }
            else {
                expandedPlaylist = null;
            }
        }
        // An expander cancelled by onDestroy or a cancel request wins over any playlist it
        // produced.
        if (playlistBuilder != null && playlistBuilder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlistId);
        }
        else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told about the source playlist, while the broadcast and
            // currentPlaylist receive the expanded one.
            AudioService.onPlaylistExpanded(sourcePlaylist);
            broadcastPlaylistExpanded(expandedPlaylist);
            // The save runs after the expanded broadcast, so status moves EXPANDED, SAVING, then
            // SAVED or ERROR_SAVING, with a second broadcast for the save result.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, playlistId);
        }
    }

    /**
     * Returns a playlist only when it is FRESH, otherwise null. A cancelled loader that has not
     * failed leaves status at LOADING for handleActionLoad to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        fileLoader = new Playlist.PlaylistLoader();
        if (fileLoader == null) {
            return null;
        }
        try {
            // The time is read before loading, so time spent loading does not add to the age. For
            // example, with the one-day limit and a timestamp 1000 ms before now, age is 1000 and
            // the playlist is FRESH; a timestamp later than now gives a negative age and STALE.
            long now = System.currentTimeMillis();
            fileLoader.load(this, filename);
            if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
                long age = now - fileLoader.timestamp;
                // A non-positive maximum age accepts a saved playlist of any age.
                if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                    playlist = fileLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            else if (fileLoader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Also reached from expand, where it moves status from EXPANDED to SAVING. Replacing
     * fileLoader while status is SAVING keeps onDestroy from cancelling the write.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        fileLoader = new Playlist.PlaylistLoader(playlist);
        if (fileLoader == null) {
            return;
        }

        try {
            // Success yields SAVED and a saved broadcast; any IOException yields ERROR_SAVING and
            // an error broadcast with the filename.
            fileLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending so a receiver calling getCurrentPlaylist finds the new playlist.
            currentPlaylist = playlist;
            intent.putExtra(KEY_FILENAME, filename);
            intent.putExtra(KEY_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the expanded playlist becomes current before receivers are
            // notified.
            currentPlaylist = playlist;
            intent.putExtra(KEY_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(KEY_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read this status name to tell the reasons apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(KEY_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Extras are added only for non-null values, so receivers get null from getStringExtra when
     * either is absent; the status name is whatever the last setStatus stored.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(KEY_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(KEY_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
