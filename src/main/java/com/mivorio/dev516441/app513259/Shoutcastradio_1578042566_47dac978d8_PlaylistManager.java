/*
 * Runs playlist work on a background queue: load intents read a saved playlist file, expand
 * intents build a fuller playlist from string-array resources, and save intents write the current
 * playlist to a file. Each step records its PlaylistStatus both in a field and in private
 * SharedPreferences, so the static isLoading, isSaving and isExpanding helpers can read it from
 * any context. Results go out as local broadcasts. The loaded or expanded playlist is kept in a
 * static field that later intents and other classes share. Cancel intents are intercepted in
 * onStartCommand so they reach a job that is already running.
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

public class Shoutcastradio_1578042566_47dac978d8_PlaylistManager extends IntentService {
    // the most recently loaded or expanded playlist
    private static Playlist currentPlaylist = null;
    /**
     * Written on the worker thread and read from onDestroy on the main thread, so it is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader and expander are created on the worker thread but cancelled from onStartCommand or
     * onDestroy on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so any LOAD or EXPAND this instance
     * handles afterwards ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Each action string selects a branch in onHandleIntent, except CANCEL, which is acted on in
     * onStartCommand.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.action.CANCEL";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    /**
     * Milliseconds; 0 turns off the age check in loadPlaylist, and when the extra is absent
     * onHandleIntent uses 24 hours (86,400,000 ms).
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Read only when EXTRA_FILENAME is not the empty string; the expanded playlist is then saved
     * under that name.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";

    public static final String BROADCAST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.ERROR";

    public Shoutcastradio_1578042566_47dac978d8_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1578042566_47dac978d8_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent with a max age of 0, so the file is accepted however old its
     * timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Shoutcastradio_1578042566_47dac978d8_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1578042566_47dac978d8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist, or null when it is stale, missing, failed or cancelled, leaving the
     * reason in status for the caller. Example: with maxAge 3,600,000 and a file stamped two hours
     * before currentTime, age is 7,200,000, so status becomes STALE and null is returned; with
     * maxAge 0 the same file is FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in the field rather than a local so onStartCommand and onDestroy can cancel this
        // load while it runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Captured before load, so age is measured from when loading began.
                long currentTime = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = currentTime - loader.timestamp;

                    // A negative age means the stored timestamp is later than now, which also
                    // counts as stale.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService hears only about fresh playlists; the static
                        // currentPlaylist is set afterwards by onHandleIntent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file gives NOT_FOUND rather than ERROR_LOADING, so receivers of
                // BROADCAST_NOT_LOADED can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * The common start of every ACTION_ and BROADCAST_ string above; the EXTRA_ keys use a shorter
     * prefix and do not match it.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty name, or an IOException all end as ERROR_SAVING with
     * BROADCAST_ERROR, whose filename extra is left out when the name is null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field while status is SAVING, which makes onDestroy leave it running.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            } else {
                return;
            }
        } else {
            error = true;
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here so the field and the stored preference stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // This file name must match the one readStatus uses, or the static query methods would
        // only ever see UNKNOWN.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the current field value, so callers set the error status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the stored status, not the field, so it works from any context without a running
     * instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        // EXPANDING counts as loading here and also as saving in isSaving.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;

        prefs = context.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager", MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            // saveStatus stores name(), so valueOf maps it back; a string that names no constant
            // would make valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // stop a running load unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // stop a running expansion
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoading reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // A cancel from onStartCommand, a cancelled loader, or a cancelled expander
                    // left from an earlier EXPAND all give CANCELLED_LOADING, even when a playlist
                    // came back.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent br = new Intent();

                            br.setAction(Shoutcastradio_1578042566_47dac978d8_PlaylistManager.BROADCAST_LOADED);
                            br.addCategory("android.intent.category.DEFAULT");

                            // The static field is updated before the broadcast, so receivers
                            // calling getCurrentPlaylist get this playlist.
                            Shoutcastradio_1578042566_47dac978d8_PlaylistManager.currentPlaylist = playlist;

                            br.putExtra(EXTRA_FILENAME, filename);
                            br.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(br);
                        }
                    } else {
                        // playlist is null here, and status holds the reason loadPlaylist left,
                        // such as STALE, NOT_FOUND or ERROR_LOADING.
                        final Intent br = new Intent();

                        br.setAction(BROADCAST_NOT_LOADED);
                        br.addCategory("android.intent.category.DEFAULT");
                        br.putExtra(EXTRA_STATUS, status.name());
                        br.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(br);
                    }
                } else {
                    // A null or empty filename is reported as ERROR_LOADING without trying the
                    // loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String filename;
                boolean save = false;
                String playlistId = null;
                // This local shadows the static field, so the static one is later assigned through
                // the class name.
                Playlist currentPlaylist = Shoutcastradio_1578042566_47dac978d8_PlaylistManager.currentPlaylist;

                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    // Each id defaults to 0 and goes straight to getStringArray, so the sender
                    // must supply all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename also passes this test, so save can be true and the later
                    // savePlaylist call then ends as ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before this point stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        String[] files;
                        String[] titles;
                        String[] descriptions;
                        String[] trackTypeArray;

                        if (resources != null) {
                            // The expander starts from the current playlist's id and title and
                            // takes its remaining metadata, with folder becoming key.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

                            if (this.expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypeArray = resources.getStringArray(trackTypesResId);

                                this.expander.description = currentPlaylist.description;
                                this.expander.author = currentPlaylist.author;
                                this.expander.imageUrl = currentPlaylist.imageUrl;
                                this.expander.key = currentPlaylist.folder;
                                this.expander.ownerClassName = currentPlaylist.ownerClassName;

                                playlist = this.expander
                                        .addTracks(files, titles, descriptions, trackTypeArray)
                                        .build();
                            }
                        }
                    }

                    // A cancel during building overrides any playlist that was built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the playlist as it was before expansion; the
                            // expanded one replaces the static field just below.
                            AudioService.onPlaylistExpanded(currentPlaylist);

                            if (playlist != null) {
                                final Intent br = new Intent();

                                br.setAction(BROADCAST_EXPANDED);
                                br.addCategory("android.intent.category.DEFAULT");

                                Shoutcastradio_1578042566_47dac978d8_PlaylistManager.currentPlaylist = playlist;

                                br.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(br);
                            }

                            // The save runs after BROADCAST_EXPANDED has gone out, so SAVING and
                            // then SAVED or ERROR_SAVING follow EXPANDED in the stored status.
                            if (save) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // With no current playlist, playlistId is still null, so the error broadcast
                    // carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static current playlist is; if none was loaded, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Shoutcastradio_1578042566_47dac978d8_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf asks the service to stop, which leads to onDestroy; the intent is still
                // passed to super below and queued, where onHandleIntent takes no action for
                // CANCEL.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
