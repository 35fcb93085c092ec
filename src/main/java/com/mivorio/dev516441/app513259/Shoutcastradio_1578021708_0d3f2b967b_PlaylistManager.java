/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * records each step's status in private shared preferences and reports outcomes through local
 * broadcasts. A load reads a file through a Playlist.PlaylistLoader and may reject it as stale. An
 * expand builds a new playlist from string-array resources, seeded with the current playlist's
 * metadata. A save writes the current or just-expanded playlist. The static currentPlaylist is the
 * hand-off between these actions, so expand and save only find a playlist after one was loaded or
 * set. CANCEL requests arrive through onStartCommand on the main thread and set volatile fields
 * that the worker checks between steps.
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

public class Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager extends IntentService {
    private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Last status set by this instance; the same value is persisted so other components can read
     * it through readStatus without a reference to this service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Loader and expander in use, kept volatile so that onStartCommand and onDestroy on the main
     * thread see, and can cancel, the object the worker thread is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL request and never cleared in this class, so later LOAD and EXPAND intents
     * handled by the same instance also end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single intent: LOAD and EXPAND store their result here and SAVE and
     * EXPAND read it.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager() {
        super("Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit because
     * it checks age only when maxAge is above zero; without this extra onHandleIntent falls back
     * to one day (86400000 ms).
     */
    static Intent loadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null with status ERROR_LOADING, STALE or NOT_FOUND. Example:
     * with maxAge 86400000 and a file timestamped 90000000 ms before now, age is 90000000 >
     * maxAge, so STALE; a timestamp later than now gives a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The time is taken before the load so the age is measured from the moment of the
                // request, not from when reading finished.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A cancel from onStartCommand or onDestroy sets the loader's state during the
                // load, and is reported here as a load error.
                if (loader.isCancelled() || loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                long age = now - loader.timestamp;
                if (maxAge > 0L && (age < 0L || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told about the playlist before onHandleIntent publishes it as
                // currentPlaylist and broadcasts it.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    public static String getPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves through a loader that wraps the playlist; a null playlist or a null or empty file name
     * goes straight to ERROR_SAVING. Success broadcasts the file name, while an IOException falls
     * through to ERROR_SAVING and an error broadcast carrying the file name and status.
     */
    private final void savePlaylist(Playlist playlist, String s) {
        if (playlist != null && s != null && !"".equals(s)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader also makes this the object onDestroy inspects; onDestroy leaves it
            // alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                if (false) {
                    throw (IOException) null;
                }
                loader.save(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(s);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, (String) null);
    }

    /**
     * Keeps the in-memory field and the persisted copy in step; the write uses commit, which
     * stores synchronously, so readStatus callers see the new value as soon as this returns.
     */
    private final void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        writeStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(String string) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, string);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Stores the enum by name under the given key in the private prefs file PREFS_NAME; readStatus
     * turns it back with valueOf.
     */
    private final void writeStatus(String s, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(s, playlistStatus.name());
                editor.commit();
            }
        }

    }

    /**
     * The status extra is always present, while file name and playlist id are added only when not
     * null, so receivers must treat those two extras as optional.
     */
    private final void broadcastError(String s, String s2) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (s != null) {
            intent.putExtra(EXTRA_FILENAME, s);
        }

        if (s2 != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, s2);
        }

        broadcaster.sendBroadcast(intent);
    }

    /**
     * These static queries read the persisted status, not a service instance, so they work from
     * other components even while the service is stopped, and report the last status written by
     * any instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status was ever written. The prefs name and the STATUS key must
     * match PREFS_NAME and setStatus, or every query sees UNKNOWN.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String name = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant, so renaming a constant breaks statuses already stored on the device.
            playlistStatus = PlaylistStatus.valueOf(name);
        }

        return playlistStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses broadcaster without a null check, so it must be set before
        // any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On teardown, stops a pending or running loader unless a save is under way, and cancels
        // an active expander.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written first so isLoading reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                long maxAge = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // A playlist that did load is still discarded if a cancel arrived meanwhile,
                    // and CANCELLED_LOADING is reported instead of PLAYLIST_LOADED.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory("android.intent.category.DEFAULT");
                            // currentPlaylist is set before the broadcast so receivers calling
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            loaded.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", fileName);
                            loaded.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(loaded);
                        } else {
                            Intent notLoaded = new Intent();
                            notLoaded.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory("android.intent.category.DEFAULT");
                            // status holds whatever loadPlaylist last set, such as NOT_FOUND or
                            // STALE, telling receivers why nothing was loaded.
                            notLoaded.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
                            notLoaded.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", fileName);
                            broadcaster.sendBroadcast(notLoaded);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, (String) null);
                    }
                } else {
                    // A null or empty file name is reported as a load error without creating a
                    // loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, (String) null);
                }
                return;
            }

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a current playlist; with none it ends in ERROR_EXPANDING with
                // neither file name nor playlist id.
                Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.id;
                    boolean saveAfterExpanding = false;
                    // The four resource ids name the string arrays that supply the new tracks'
                    // files, titles, descriptions and track types.
                    int filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                    // Saving after expanding happens only when the boolean extra is true and the
                    // file name is not empty; a null name passes this test and savePlaylist then
                    // reports ERROR_SAVING.
                    if (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = true;
                    }

                    Playlist expanded = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, source.id);
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is seeded with the source playlist's id, title,
                            // description, album, artist, genre and owner class name, with folder
                            // copied into key.
                            expander = new Playlist.PlaylistExpander(source.id, source.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.description = source.description;
                                playlistExpander.album = source.album;
                                playlistExpander.artist = source.artist;
                                playlistExpander.genre = source.genre;
                                playlistExpander.key = source.folder;
                                playlistExpander.ownerClassName = source.ownerClassName;
                                expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that reached the expander during the build overrides the result,
                    // even when a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                        return;
                    }

                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the source playlist, before currentPlaylist is
                        // replaced by the expanded one.
                        AudioService.onPlaylistExpanded(source);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expanded;
                        expandedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        broadcaster.sendBroadcast(expandedIntent);

                        // The save runs after the EXPANDED broadcast, so receivers hear of the
                        // expansion before the save outcome.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                    return;
                }

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError((String) null, (String) null);
                return;
            }

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.SAVE".equals(action)) {
                // A null currentPlaylist or a missing file name makes savePlaylist end in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME"));
            }
            // CANCEL is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
