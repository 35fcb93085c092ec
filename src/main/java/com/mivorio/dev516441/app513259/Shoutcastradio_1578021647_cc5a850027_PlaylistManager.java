/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the action. Loading
 * reads a file through Playlist.PlaylistLoader and checks its age, expanding builds a new playlist
 * from four resource string arrays through Playlist.PlaylistExpander, and saving writes the
 * current playlist through a loader. Each step records a PlaylistStatus both in a field and in
 * shared preferences, so the static helpers can query progress from any ContextWrapper. A cancel
 * request arrives through onStartCommand on the main thread and flags the running loader and
 * expander, which the worker checks afterwards.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578021647_cc5a850027_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance; it is set after a successful load or expand
     * and read by save and expand, so those two act on nothing until a load or setCurrentPlaylist
     * has filled it.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark this loader
     * cancelled while the worker thread may still be inside load or save.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Volatile for the same reason as the loader: the main thread may call cancel on it while the
     * worker is building a playlist.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request and never cleared here, so every later load or expand handled by
     * this instance ends as cancelled; save does not check it.
     */
    private volatile boolean cancelled;

    /**
     * Last value passed to setStatus; broadcasts take their status extra from this field, while
     * the static queries read the stored copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578021647_cc5a850027_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Shoutcastradio_1578021647_cc5a850027_PlaylistManager");
    }

    // These are the Intent actions that the service will handle
    private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.action.CANCEL";

    // These are the Intent extras
    static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    /**
     * Zero or a negative value turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_FILE_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This extra and the three below hold resource ids of the string arrays read by the expand
     * step; a missing extra becomes resource id 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcast actions, broadcast extras and stored status
    private static final String BCAST_ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.";
    private static final String BCAST_ACTION_PLAYLIST_LOADED = BCAST_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BCAST_ACTION_PLAYLIST_SAVED = BCAST_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BCAST_ACTION_PLAYLIST_NOT_LOADED = BCAST_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_ACTION_ERROR = BCAST_ACTION_PREFIX + "broadcast.ERROR";
    static final String BCAST_ACTION_PLAYLIST_EXPANDED = BCAST_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Holds PlaylistStatus.name() in error and not-loaded broadcasts.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Preferences file and key under which the status name is stored, shared by the instance
     * writer and the static readers.
     */
    private static final String SHARED_PREFS = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Builds an explicit load intent for this service; the max age of 0 disables the staleness
     * check, so any readable file is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578021647_cc5a850027_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_FILE_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return BCAST_ACTION_PREFIX;
    }

    /**
     * Returns null when the file is missing, stale, unreadable, failed or cancelled. A failed read
     * sets ERROR_LOADING; a cancelled one sets no status here, so the stored status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        // Kept in the field so that a cancel arriving during load can mark this loader.
        playlistFile = new Playlist.PlaylistLoader();
        Playlist p = null;
        if (playlistFile != null) {
            try {
                // The time is taken before reading, so slow reading does not add to the file's
                // age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (! playlistFile.isCancelled()) {
                    if (! playlistFile.hasFailed()) {
                        // Example: with maxAge 86400000 and a file stamped 90000000 ms before now,
                        // age is over the limit and the result is STALE; a timestamp later than
                        // now gives a negative age, which is also STALE unless the check is off.
                        long age = now - playlistFile.timestamp;
                        if ((maxAgeMilliseconds <= 0) || ((age >= 0) && (age <= maxAgeMilliseconds))) {
                            p = playlistFile.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told before onHandleIntent sends the loaded
                            // broadcast.
                            AudioService.onPlaylistLoaded(p);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING; otherwise p is
     * wrapped in a new loader, written, and a saved or error broadcast follows.
     */
    private void savePlaylist(Playlist p, String filename) {
        if ((p == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is stored before the loader is assigned, so onDestroy, which skips cancelling
            // while the status is SAVING, leaves this save alone.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(p);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and the stored copy together so the instance and the static readers agree;
     * commit writes synchronously, which happens here on the worker thread.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(STATUS, s);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // LocalBroadcastManager delivers only to receivers inside this app process.
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                // Stored as the enum name so readStatus can rebuild it with valueOf.
                e.putString(key, status.name());
                e.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so callers set the status first; a null filename or
     * id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored string is not a PlaylistStatus name.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if ((sp != null) && sp.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(STATUS, "UNKNOWN"));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, and every broadcast method relies on it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is cancelled only when no save is in progress, while a running or pending
        // expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    // Setting the state marks the loader cancelled; the worker reads isCancelled
                    // after load returns.
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles requests to load, expand and save the current playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the filename is checked, so isLoading reports true from this point
                // on.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_FILE_AGE_MILLISECS, 86400000L);

                // A missing or empty filename fails with ERROR_LOADING without creating a loader.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, maxAge);
                    // broadcast the result unless loading or expanding was cancelled
                    if (! cancelled && (! ((playlistFile != null) && playlistFile.isCancelled())) && ! ((expander != null) && expander.isCancelled())) {
                        // The status extra is NOT_FOUND, STALE or ERROR_LOADING.
                        if (p == null) {
                            Intent bcast = new Intent();
                            bcast.setAction(BCAST_ACTION_PLAYLIST_NOT_LOADED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            bcast.putExtra(EXTRA_STATUS, status.name());
                            bcast.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(bcast);
                        } else {
                            if (p != null) {
                                Intent bcast = new Intent();
                                bcast.setAction(BCAST_ACTION_PLAYLIST_LOADED);
                                bcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist becomes current before the broadcast, so receivers
                                // can read it through getCurrentPlaylist.
                                Shoutcastradio_1578021647_cc5a850027_PlaylistManager.setCurrentPlaylist(p);
                                bcast.putExtra(EXTRA_FILENAME, filename);
                                bcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                broadcaster.sendBroadcast(bcast);
                            }
                        }
                    } else {
                        // The cancel status replaces whatever loadPlaylist stored.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current at this moment, which may be null.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Shoutcastradio_1578021647_cc5a850027_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = Shoutcastradio_1578021647_cc5a850027_PlaylistManager.getCurrentPlaylist();
                String playlistId = null;
                if (current != null) {
                    playlistId = current.id;
                    int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Needs the flag and a filename that is not empty; a null filename passes this
                    // test and then fails in savePlaylist with ERROR_SAVING.
                    boolean saveAfterExpanding = (! "".equals(filename)) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist p = null;
                    // A cancel already received stops the expand before any resource arrays are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // The expander starts from the current playlist's id and title, and
                            // the lines below copy its other metadata, with the folder becoming
                            // the expander key.
                            expander = new Playlist.PlaylistExpander(current.id, current.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(resIdFiles);
                                String[] titles = res.getStringArray(resIdTitles);
                                String[] descriptions = res.getStringArray(resIdDescriptions);
                                String[] trackTypes = res.getStringArray(resIdTrackTypes);
                
                                expander.description = current.description;
                                expander.imageUrl = current.imageUrl;

                                expander.author = current.author;
                                expander.genre = current.genre;
                                expander.key = current.folder;
                                expander.ownerClassName = current.ownerClassName;
                                // build produces the new playlist; a null result is reported as
                                // ERROR_EXPANDING below.
                                p = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrived during addTracks or build outranks any playlist that
                    // was built.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (p != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the playlist as it was before expansion, not
                            // p.
                            AudioService.onPlaylistExpanded(current);
                            if (p != null) {
                                Intent bcast = new Intent();
                                bcast.setAction(BCAST_ACTION_PLAYLIST_EXPANDED);
                                bcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // p replaces the current playlist before the broadcast and before
                                // the optional save, which writes p.
                                Shoutcastradio_1578021647_cc5a850027_PlaylistManager.setCurrentPlaylist(p);
                                bcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                broadcaster.sendBroadcast(bcast);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(p, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Without a current playlist, the error broadcast carries no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also leads to onDestroy, which repeats the cancellation of
                // the loader and expander.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
