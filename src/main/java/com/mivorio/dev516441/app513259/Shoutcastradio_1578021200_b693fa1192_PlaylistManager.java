/*
 * Runs playlist jobs on an IntentService worker thread. LOAD reads a playlist file through
 * Playlist.PlaylistLoader and checks its age; EXPAND builds a larger playlist from four
 * string-array resources plus the metadata of the current playlist; SAVE writes the current
 * playlist to a file. Results go out as local broadcasts that carry only a filename, playlist id
 * or status name, while the playlist itself is kept in the static currentPlaylist for
 * getCurrentPlaylist. Each status change is also written to a private SharedPreferences file, so
 * the static isLoading, isExpanding and isSaving helpers can answer from any component. EXPAND and
 * SAVE need a current playlist, set by a successful LOAD or by setCurrentPlaylist, and CANCEL is
 * acted on in onStartCommand through volatile fields the worker checks.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so LOAD, EXPAND
 * and SAVE never overlap, while onStartCommand and onDestroy run on the main thread and reach the
 * running job only through the volatile fields below.
 */
public class Shoutcastradio_1578021200_b693fa1192_PlaylistManager extends IntentService {
    // Prefix of action names, broadcast names and the preferences file
    private static final String INFO_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager";
    // Prefix of extra names
    private static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager";
    // Actions
    private static final String ACTION_LOAD = INFO_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = INFO_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = INFO_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = INFO_PREFIX + ".action.CANCEL";
    // Broadcasts
    private static final String BROADCAST_ERROR = INFO_PREFIX + ".broadcast.ERROR";
    /**
     * A receiver can build any of these names as getActionPrefix() + "broadcast.PLAYLIST_LOADED"
     * and so on, because getActionPrefix returns INFO_PREFIX with a trailing dot.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = INFO_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = INFO_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = INFO_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = INFO_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    // Shared preferences
    private static final String PREFERENCES_FILE = INFO_PREFIX;
    // Shared preference keys
    private static final String SP_STATUS = "STATUS";
    // Extras
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    /**
     * Used only when a LOAD intent has no max-age extra; createLoadIntent always puts
     * DEFAULT_AGE_MILLISECS (0), and a max age of 0 or less turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
    private static final long DEFAULT_AGE_MILLISECS = 0L;

    /**
     * Written on the worker thread and read on the main thread in onDestroy; setStatus keeps it
     * and the stored preference in step.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, and kept in a field so a cancel from onStartCommand or
     * onDestroy can reach the loader that is currently working.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand and never reset in this class, so once a cancel arrives, later
     * LOAD and EXPAND jobs in the same instance take their cancelled branches.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance and is what getCurrentPlaylist returns and
     * what EXPAND and SAVE work on.
     */
    private static Playlist currentPlaylist;
    /**
     * Created in onCreate, which runs before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The intent still has to be passed to startService; the max age of 0 means any saved playlist
     * is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578021200_b693fa1192_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_AGE_MILLISECS);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, cancelled, failed or unreadable. On cancel no
     * status is set here, so it stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pl = null;
        PlaylistStatus errorStatus = null;
        try {
            // A fresh loader for each call; the field assignment lets a cancel mark this exact
            // loader.
            loader = new Playlist.PlaylistLoader();
            if(loader != null) {
                // The time is taken before load, so age is measured from when loading started, not
                // from when it finished.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if(!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: now = 100,000 and timestamp = 40,000 give age 60,000, which passes
                    // a one-day limit of 86,400,000 and yields FRESH. A timestamp later than now
                    // gives a negative age and STALE, unless maxAgeMillis is 0 or less, which
                    // accepts any age.
                    if(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        pl = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
                        // broadcast.
                        AudioService.onPlaylistLoaded(pl);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if(loader.hasFailed()) {
                    errorStatus = PlaylistStatus.ERROR_LOADING;
                }
            }
        } catch (FileNotFoundException e) {
            errorStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            errorStatus = PlaylistStatus.ERROR_LOADING;
        }
        // Exceptions and a failed loader are funnelled into one status write here; a cancelled
        // loader sets no status, which leaves the caller to report the cancel.
        if(errorStatus != null) {
            setStatus(errorStatus);
        }
        return pl;
    }

    /**
     * The name passed to super is used for the worker thread.
     */
    public Shoutcastradio_1578021200_b693fa1192_PlaylistManager() {
        super(Shoutcastradio_1578021200_b693fa1192_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return INFO_PREFIX + ".";
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE will use, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    private void savePlaylist(Playlist pl, String file) {
        // A null playlist, null file or empty file skips straight to ERROR_SAVING and an error
        // broadcast, whose filename extra is left out when file is null.
        if(pl != null && file != null && !"".equals(file)) {
            setStatus(PlaylistStatus.SAVING);
            // While status is SAVING, onDestroy leaves this loader alone, so a save in progress is
            // not cancelled when the service stops.
            loader = new Playlist.PlaylistLoader(pl);
            if(loader != null) {
                try {
                    loader.save(this, file);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(file);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(file, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SP_STATUS, status);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading reports true for
                // the whole job.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // A cancel can show up as the service flag, a cancelled loader or a cancelled
                    // expander left from an earlier EXPAND; any one of them sends the job to
                    // CANCELLED_LOADING.
                    if(!cancelled && ((loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))) {
                        if (pl != null) {
                            if (pl != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only on a successful load; receivers get
                                // just the filename and id and read the playlist through
                                // getCurrentPlaylist.
                                currentPlaylist = pl;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here may be STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Reached when the filename extra is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = null;
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                // Taking a local copy keeps this job on one playlist even if setCurrentPlaylist
                // replaces the static field meanwhile.
                Playlist rpl = currentPlaylist;
                if (rpl != null) {
                    String plId = rpl.id;
                    // All four resource ids must be supplied: each defaults to 0, and
                    // getStringArray throws Resources.NotFoundException for an id that does not
                    // exist.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes the empty-string test, so with the flag set the
                    // save is attempted and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel received before any expanding is done ends the job here with
                    // CANCELLED_EXPANDING.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rpl.id);
                        return;
                    } else if (rpl != null) {
                        Resources res = getResources();
                        if(res !=null) {
                            // The new expander keeps the current playlist's id and title and gets
                            // a copy of its artist, image, album, genre, folder and owner, so the
                            // built playlist carries the same metadata.
                            expander = new Playlist.PlaylistExpander(rpl.id, rpl.title);
                            if(expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.artist = rpl.artist;
                                expander.imageUrl = rpl.imageUrl;
                                expander.album = rpl.album;
                                expander.genre = rpl.genre;
                                expander.key = rpl.folder;
                                expander.ownerClassName = rpl.ownerClassName;
                                pl = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // With no expander, or none built because getResources returned null, pl is
                    // still null and the job ends as ERROR_EXPANDING.
                    if(expander == null || !expander.isCancelled()) {
                        if (pl != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is passed the playlist as it was before expanding,
                            // while the broadcast and currentPlaylist use the expanded one.
                            AudioService.onPlaylistExpanded(rpl);
                            if (pl != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = pl;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // Saving takes over the final status (SAVED or ERROR_SAVING) and sends
                            // its own broadcast.
                            if(saveAfterExpanding) {
                                savePlaylist(pl, filename);
                                return;
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, plId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    }
                } else {
                    // No current playlist exists, so the error broadcast carries neither a
                    // filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if(ed != null) {
                ed.putString(key, status.name());
                // commit writes the preference synchronously, so a readStatus in another component
                // sees the new value as soon as setStatus returns.
                ed.commit();
            }
        }
    }

    /**
     * This runs on the main thread as soon as the intent arrives, so a cancel takes effect without
     * waiting behind the job that is running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by setting its state directly, while the expander
                    // has a cancel method.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy then cancels any loader or expander
                // that is still pending or running.
                stopSelf();
            }
        }
        // Every intent is passed on to super, which queues it for onHandleIntent; a CANCEL intent
        // does nothing once it gets there.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastError(String file, String plId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is read when the broadcast is sent, which is why each caller sets the
        // status first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(file != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, file);
        }
        if(plId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, plId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String file) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the stored preference rather than a service field, so it works from any component even
     * when the service is not running.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, because an EXPAND job may end by saving.
     */
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the status has never been stored.
     */
    private static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if(sp != null && sp.contains(SP_STATUS)) {
            String s = sp.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for a stored name that no longer matches a
            // PlaylistStatus constant, so renaming a constant breaks stored statuses.
            status = PlaylistStatus.valueOf(s);
        }
        return status;
    }

    @Override public void onDestroy() {
        // A loader used for saving is left to finish; otherwise a loader or expander still at work
        // is cancelled before the service goes away.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
