/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. A cancel intent is caught in
 * onStartCommand on the main thread. There it sets a flag and cancels the active loader or
 * expander, so onHandleIntent checks those signals after each job. Status is kept in a volatile
 * field and also mirrored to SharedPreferences, so the static isLoading, isSaving and isExpanding
 * methods can read it from any context without a service instance. The current playlist is a
 * static field: successful load and expand broadcasts replace it, and expand and save act on
 * whatever it holds.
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

/**
 * Manages loading, expanding and saving playlists and keeps track of which playlist is current.
 * Extends the android.app.IntentService service class so that these tasks can be performed in the background.
 * Keeps track of whether operations are cancelled.
 * Keeps and reports status.
 * Broadcasts intents to indicate service status.
 */
public class Shoutcastradio_1578042366_afffc3cc93_PlaylistManager extends IntentService
{
    /**
     * Broadcast action names are built from ACTION_PREFIX as well, and getActionPrefix exposes it,
     * so receivers can match every action and broadcast this service uses.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * A value of 0 turns off the staleness check in loadPlaylist, because only a positive maxAge
     * is compared against the file age.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * Preferences file that holds the last status under the PREF_STATUS key, as an enum name.
     */
    private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager";


    /**
     * Static, so it outlives each service instance (an IntentService stops once its queue drains)
     * and callers can read or set it directly through the static accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread but read by onDestroy on the main thread, hence volatile;
     * setStatus keeps the persisted copy in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String PREF_STATUS = "STATUS";
    /**
     * Volatile because onStartCommand and onDestroy cancel these from the main thread while the
     * worker thread is using them.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel intent and never reset on this instance, so once set, a load is
     * reported as cancelled and an expand stops before it starts.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * The name passed to super names the worker thread.
     */
    public Shoutcastradio_1578042366_afffc3cc93_PlaylistManager() {
        super("Shoutcastradio_1578042366_afffc3cc93_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * EXPANDING counts in both isLoading and isSaving, because an expand can be followed by a
     * save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing is stored. Values are written only as status.name() by
     * saveStatusPref, so Enum.valueOf gets back a valid constant.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus statusPref = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPref != null && sharedPref.contains(PREF_STATUS)) {
            statusPref = PlaylistStatus.valueOf(sharedPref.getString(PREF_STATUS, statusPref.name()));
        }

        return statusPref;
    }

    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == getStatus(context);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Puts a max age of 0 so any saved copy is accepted whatever its timestamp, instead of the
     * one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Expand and save intents carry no playlist, so the caller sets the playlist through this
     * method before sending one of them.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a job already
     * running on the worker. The intent is still passed to super and queued, but the cancel branch
     * in onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * playlistLoader also holds the writer that savePlaylist creates, so it is left alone while
     * status is SAVING; an expander still running is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the single worker thread with one queued intent at a time, in arrival order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so isLoading reports true as soon as the job
                // starts.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null filename also yields an error broadcast with no filename extra, since
                // broadcastError skips null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any of the three cancel signals reports CANCELLED_LOADING, even when the
                    // load itself completed. currentPlaylist is then left unchanged, because only
                    // broadcastPlaylistLoaded assigns it.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null result covers STALE, NOT_FOUND and ERROR_LOADING; the broadcast
                        // carries the status name so receivers can tell these apart.
                        if (playlist == null) {
                            broadcastPlaylistNotLoaded(filename);
                        } else {
                            broadcastPlaylistLoaded(filename, playlist);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The id is captured before expanding so that every error broadcast below can
                    // name the playlist.
                    final String playlistId = playlist.id;
                    // Each id defaults to 0, which is never a valid resource, so
                    // Resources.getStringArray in expandPlaylist would throw; all four must be
                    // supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing extra gives a null filename, which counts as set here. A requested
                    // save then reaches savePlaylist, which rejects null and reports ERROR_SAVING.
                    boolean filenameIsSet = !"".equals(filename);
                    boolean saveAfterExpanding = filenameIsSet && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    // Expander cancellation is checked first. If only the flag is set,
                    // expandPlaylist has already sent its own error broadcast, so nothing more is
                    // sent.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (!cancelled) {
                        if (expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is given the original playlist, while the broadcast and
                            // currentPlaylist receive the expanded one.
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastPlaylistExpanded(expandedPlaylist);
                            // Status moves from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING, after the expanded broadcast has gone out.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist or an empty or missing filename ends in ERROR_SAVING
                // inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only if the loader neither failed nor was cancelled and the file is
     * fresh; otherwise it returns null with status saying why. Example: maxAge 86400000 and a
     * timestamp 90000000 ms before now gives fileAge 90000000, which is over maxAge, so the result
     * is STALE and null. A timestamp in the future gives a negative age and is also stale.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (playlistLoader != null) {
            try {
                // The time is taken before load, so time spent loading is not counted in fileAge.
                long now = System.currentTimeMillis();

                playlistLoader.load(this, filename);

                // A cancelled load that did not fail sets no status here; status stays LOADING
                // until onHandleIntent sees the cancellation.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long fileAge = now - playlistLoader.timestamp;

                    if (maxAge > 0L && (fileAge < 0L || fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified before any broadcast; currentPlaylist is
                        // assigned only later, in broadcastPlaylistLoaded.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }

        return playlist;
    }

    /**
     * currentPlaylist is replaced before the broadcast goes out, so receivers calling
     * getCurrentPlaylist get the new playlist. A null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Replaces playlistLoader with a writer around the playlist, the same field that a cancel
     * intent acts on. Only a successful save returns early; null or empty input and an IOException
     * all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);

            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is always present, but the filename and playlist id extras appear only when
     * non-null, so receivers must allow for either to be missing.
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
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * If the cancel flag is already set, this method sends the error broadcast itself and returns
     * null. Otherwise the four string arrays go to addTracks in the same order, with the
     * playlist's metadata copied across, and its folder stored as key.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId,
                                    int descriptionsResId, int trackTypesResId) {
        Playlist result = null;
        Resources resources;

        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
        } else if (playlist != null && (resources = getResources()) != null) {
            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

            if (playlistExpander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                playlistExpander.description = playlist.description;
                playlistExpander.author = playlist.author;
                playlistExpander.imageUrl = playlist.imageUrl;
                playlistExpander.key = playlist.folder;
                playlistExpander.ownerClassName = playlist.ownerClassName;
                result = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
            }
        }

        return result;
    }

    /**
     * Replacing currentPlaylist here means a later SAVE intent writes the expanded playlist.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * The field and the preference are updated together; commit writes synchronously on the
     * calling thread, so the static status readers see the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }

    private void saveStatusPref(String pref, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();

            if (editor != null) {
                editor.putString(pref, status.name());
                editor.commit();
            }
        }
    }
}
