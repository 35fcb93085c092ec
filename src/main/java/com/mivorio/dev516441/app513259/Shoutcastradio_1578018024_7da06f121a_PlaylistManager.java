/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts that carry the filename, playlist id or status
 * name. A load produces the playlist held in the static currentPlaylist. An expand builds a larger
 * playlist from that one plus four string-array resources, then replaces it. A save writes
 * currentPlaylist to a file. Every status change is also written to private SharedPreferences so
 * the static helpers can answer from any component, while a CANCEL intent is caught in
 * onStartCommand on the main thread, ahead of the queue, and flags the running loader or expander.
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

public class Shoutcastradio_1578018024_7da06f121a_PlaylistManager extends IntentService {
    /**
     * Written by the worker thread through setStatus and read by onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStatus status;
    /**
     * Created anew for each load and each save; onStartCommand and onDestroy mark it cancelled
     * from the main thread, so volatile lets the worker see the change.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created anew for each expand and cancelled the same way; it is checked after build() to
     * choose the CANCELLED_EXPANDING outcome.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared, so any LOAD or EXPAND handled later by the same
     * instance reports cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Shared by all instances and by callers of getCurrentPlaylist and setCurrentPlaylist; EXPAND
     * and SAVE read it, so a LOAD or setCurrentPlaylist must come first.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1578018024_7da06f121a_PlaylistManager() {
        super("Shoutcastradio_1578018024_7da06f121a_PlaylistManager");
        // This initial value is only in memory; the preferences keep the previously persisted
        // status until the first setStatus call.
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any broadcast; onCreate runs before onHandleIntent receives its first
        // intent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while SAVING, because savePlaylist reuses this field for the
        // loader that writes the file; otherwise a running load is marked cancelled.
        if(this.status != PlaylistStatus.SAVING && this.loader != null && this.loader.isRunning()) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            Playlist pl;
            if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String filesResId = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips loading altogether and reports ERROR_LOADING.
                if(filesResId != null && !"".equals(filesResId)) {
                    pl = this.loadPlaylist(filesResId, maxAgeMillisecs);
                    // Cancellation is tested first because loadPlaylist returns null without
                    // changing the status on cancel; without this test a cancelled load would
                    // reach the PLAYLIST_NOT_LOADED branch still reporting LOADING.
                    if(this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filesResId, null);
                    } else if(pl != null) {
                        if(pl != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // Published before the broadcast so a receiver calling
                            // getCurrentPlaylist sees the new playlist.
                            currentPlaylist = pl;
                            loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filesResId);
                            loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Carries the status loadPlaylist set, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing loaded.
                        notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filesResId);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filesResId, null);
                }
            } else {
                String pervRte;
                if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.EXPAND".equals(action)) {
                    this.setStatus(PlaylistStatus.EXPANDING);
                    // EXPAND works on whatever LOAD or setCurrentPlaylist left here; with none, it
                    // ends in ERROR_EXPANDING with neither filename nor id.
                    Playlist source = currentPlaylist;
                    if(source != null) {
                        // pervRte keeps the source id for the error broadcasts sent after the
                        // expander has run.
                        pervRte = source.id;
                        // All four resource ids default to 0 when absent, and getStringArray
                        // throws Resources.NotFoundException for an id that does not exist, so
                        // callers must pass every one.
                        int path = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
                        int title = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
                        int desc = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        int tracktypes = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                        // A null filename passes this test, so with the flag set the later
                        // savePlaylist call reports ERROR_SAVING; an empty filename turns saving
                        // off.
                        boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        Playlist expanded = null;
                        // A CANCEL that arrived before this intent was handled ends the expand
                        // before any resources are read.
                        if(this.cancelled) {
                            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            this.broadcastError(null, source.id);
                            return;
                        } else if(source != null) {
                            Resources resources = this.getResources();
                            if(resources != null) {
                                // A fresh expander replaces the field, so any cancel from here on
                                // targets this build.
                                this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                                if(this.expander != null) {
                                    Playlist.PlaylistExpander filespl = null;
                                    String[] files = resources.getStringArray(path);
                                    String[] titles = resources.getStringArray(title);
                                    String[] descriptions = resources.getStringArray(desc);
                                    String[] tracktypesls = resources.getStringArray(tracktypes);
                                    filespl = this.expander;
                                    // Source metadata is copied onto the builder so the expanded
                                    // playlist keeps it, with the source folder carried over as
                                    // key.
                                    filespl.description = source.description;
                                    filespl.imageUrl = source.imageUrl;
                                    filespl.author = source.author;
                                    filespl.key = source.folder;
                                    filespl.ownerClassName = source.ownerClassName;
                                    expanded = filespl.addTracks(files, titles, descriptions, tracktypesls).build();
                                }
                            }
                        }

                        // Cancellation wins over a built result: a playlist built while a cancel
                        // arrived is discarded and currentPlaylist is left unchanged.
                        if(this.expander != null && this.expander.isCancelled()) {
                            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            this.broadcastError(null, pervRte);
                        } else if(expanded != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told with the source playlist, before
                            // currentPlaylist is replaced by the expanded one.
                            AudioService.onPlaylistExpanded(source);
                            if(expanded != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                // Replaced before the broadcast for the same reason as after a
                                // load.
                                currentPlaylist = expanded;
                                expandedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }

                            // Saving runs after the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                            if(saveAfterExpanding) {
                                this.savePlaylist(expanded, filename);
                            }
                        } else {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, pervRte);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, null);
                    }
                } else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.SAVE".equals(action)) {
                    this.setStatus(PlaylistStatus.SAVING);
                    // With no current playlist, savePlaylist reports ERROR_SAVING and a broadcast
                    // error.
                    Playlist pv = currentPlaylist;
                    String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                    this.savePlaylist(pv, filename);
                } else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.CANCEL".equals(action)) {
                    ;
                }
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread as the intent is delivered, before it is
            // queued, so a CANCEL reaches the running job instead of waiting behind it.
            if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if(this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if(this.expander != null) {
                    this.expander.cancel();
                }

                // Requests that the service stop; onDestroy then repeats the cancellation of
                // loader and expander.
                this.stopSelf();
            }
        }

        // The superclass still enqueues the intent, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null on cancel, failure, staleness or I/O error, with status recording the reason
     * except for cancel.
     */
    private Playlist loadPlaylist(String filename, long acceptableAgeMilliSec) {
        Playlist pl = null;
        this.loader = new Playlist.PlaylistLoader();
        if(this.loader != null) {
            try {
                // now is taken before load, so time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if(this.loader.isCancelled() || this.loader.hasFailed()) {
                    if(this.loader.hasFailed())
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // With a limit of 1000 ms and a timestamp 1500 ms before now, age is 1500 and the
                // result is STALE; a timestamp after now gives a negative age, also STALE; a limit
                // of 0 or less skips the check.
                long age = now - this.loader.timestamp;
                if(acceptableAgeMilliSec > 0L && (age < 0L || age > acceptableAgeMilliSec)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // FRESH is set only after the age check passes, and AudioService receives the
                // playlist before onHandleIntent publishes it as current.
                pl = this.loader.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(pl);
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once, without touching the loader
        // field.
        if(playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);
        // The writer loader replaces the field; because status is SAVING, onDestroy will not mark
        // it cancelled.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if(this.loader == null) {
            return;
        }

        try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }

    }

    /**
     * Builds an explicit LOAD intent whose max age of 0 disables the staleness check, so a stored
     * playlist is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578018024_7da06f121a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Every action and broadcast string used here begins with this prefix.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.";
    }

    /**
     * Memory and preferences are updated together; commit writes synchronously, so a reader in
     * this process sees the new status once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", this.status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if(edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    /**
     * STATUS always holds the current status, while filename and playlist id are added only when
     * non-null, so receivers must allow for their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.ERROR");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
        if(filename != null) {
            i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        }

        if(playlistId != null) {
            i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(i);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * These read the persisted status rather than a live instance, so they answer even when the
     * service is not running and reflect the last status written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A missing key gives UNKNOWN; saveStatus stores name(), which valueOf maps back, but a string
     * naming no constant would make valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }
}
