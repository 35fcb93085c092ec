/*
 * Runs playlist load, expand, save and cancel requests one at a time on an IntentService worker
 * thread and reports each outcome to in-process receivers through LocalBroadcastManager. Each
 * request moves a PlaylistStatus that is kept both in a volatile field and in a private
 * SharedPreferences file, so the static isLoading, isExpanding and isSaving queries can read it
 * from any Context without a service instance. A playlist that loads or expands successfully is
 * kept in the static currentPlaylist, and later expand and save requests read it, so a load or
 * setCurrentPlaylist must come first. Cancellation goes through onStartCommand on the main thread,
 * which flags the running loader or expander and stops the service.
 */
package com.mivorio.dev516441.app513259;

import static com.mivorio.dev516441.app513259.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578044353_59cefb1d71_PlaylistManager extends IntentService
{
    /**
     * Every action and broadcast name starts with this prefix, while the extras use their own,
     * separate prefix.
     */
    private final static String ACTION_PREFIX       = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.";
    private final static String ACTION_LOAD         = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_EXPAND       = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE         = ACTION_PREFIX + "action.SAVE";
    private final static String ACTION_CANCEL       = ACTION_PREFIX + "action.CANCEL";
    /**
     * Outcome broadcasts: LOADED carries the filename and playlist id, NOT_LOADED the status name
     * and filename, EXPANDED the playlist id, SAVED the filename, and ERROR the status name plus a
     * filename or id when one is known.
     */
    public  final static String BROADCAST_LOADED    = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public  final static String BROADCAST_NOT_LOADED= ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public  final static String BROADCAST_EXPANDED  = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public  final static String BROADCAST_SAVED     = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public  final static String BROADCAST_ERROR     = ACTION_PREFIX + "broadcast.ERROR";
    public  final static String EXTRA_FILENAME      = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    public  final static String EXTRA_STATUS        = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    public  final static String EXTRA_PLAYLIST_ID   = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The status is stored under STATUS_KEY in this private preferences file, and getStatus reads
     * it back from there.
     */
    private static final String PLAYLIST_MANAGER_PREF_FILE_NAME =
            "com.mivorio.dev516441.app513259" + ".Shoutcastradio_1578044353_59cefb1d71" + ".PlaylistManager";
    private static final String STATUS_KEY  = "STATUS";

    /**
     * Extras for an expand request: the resource ids of four string arrays passed to the expander,
     * and whether to save the result to EXTRA_FILENAME.
     */
    private static final String EXTRA_FILES_RES_ID                              = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID                             = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID                       = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID                        = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS                         = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING                      = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * 86,400,000 ms, one day; used only when a load intent carries no EXTRA_MAX_AGE_MILLISECS,
     * since createLoadIntent always puts 0.
     */
    private static final long   DEFAULT_MAX_AGE_MILLISECS                       = 24 /*hr/day*/ * 60 /*min/hr*/ * 60 /*sec/min*/ * 1000 /*millisecs/sec*/;

	private LocalBroadcastManager broadcaster;

    /**
     * These fields are written on the worker thread and read by onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request and never cleared in this instance, so any later load or expand in
     * the same instance reports itself cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives service instances: IntentService stops itself when its queue empties,
     * and a later expand or save still finds the playlist an earlier load left here.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1578044353_59cefb1d71_PlaylistManager()
    {
        super(Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.class.getSimpleName());
    }

    static
    Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the staleness check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public
    void onCreate()
    {
        super.onCreate();
        // Must exist before any intent is handled, since every outcome is sent through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public
    void onDestroy()
    {
        // While saving, loader is the one savePlaylist created for writing, so it is not marked
        // CANCELLED here.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null &&
                (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
            (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected
    void onHandleIntent(Intent intent)
    {
        // Runs on the IntentService worker thread, one intent at a time; a null intent or an
        // unknown action does nothing.
        if (intent != null)
        {
            String filename;
            Playlist playlist;
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted first, so isLoading reports true for the whole load.
                setStatus(LOADING);
                final long maxAgeMillisecs;

                filename = intent.getStringExtra(EXTRA_FILENAME);
                maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // The status is set before broadcastError because the broadcast copies whatever
                // status is current.
                if (filename == null || "".equals(filename))
                {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is seen through the service flag or through either worker's own
                    // state; the expander checked is whatever an earlier expand in this instance
                    // left.
                    if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                    {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast, so a receiver calling
                            // getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                        // It is also ERROR_LOADING if the loader reported an error without throwing.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // While EXPANDING, isLoading and isSaving are both true until the expand ends.
                setStatus(EXPANDING);
                playlist = currentPlaylist;
                // Expanding needs a playlist from an earlier load or from setCurrentPlaylist.
                if (playlist == null)
                {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    final String playlistId = playlist.id;
                    final int    fileIds;
                    final int    titleIds;
                    final int    descriptionIds;
                    final int    trackTypeIds;
                    final String filenameExtra;
                    final boolean shouldSave;

                    // A missing id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for an id with no string array, so a caller must
                    // supply all four ids.
                    fileIds         = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titleIds        = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionIds  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypeIds    = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filenameExtra   = intent.getStringExtra(EXTRA_FILENAME);
                    // True when the flag is set and the filename is not empty; a null filename
                    // passes this test and then makes savePlaylist report ERROR_SAVING.
                    shouldSave      = !"".equals(filenameExtra) &&
                                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Resources resources;

                    // A cancel that arrived before this point returns without building an
                    // expander.
                    if (cancelled)
                    {
                            setStatus(CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                    }
                    else if (playlist != null &&
                             (resources = getResources()) != null)
                    {
                        // Kept in the field so a cancel can reach it during addTracks and build;
                        // it starts from the current playlist's id, title, folder and owner class,
                        // and build returns the playlist with the array tracks added.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null)
                        {
                            String[] fileStrings        = resources.getStringArray(fileIds);
                            String[] titleStrings       = resources.getStringArray(titleIds);
                            String[] descriptionStrings = resources.getStringArray(descriptionIds);
                            String[] trackTypeStrings   = resources.getStringArray(trackTypeIds);
                            expander.key = playlist.folder;
                            expander.ownerClassName = playlist.ownerClassName;
                            playlist = expander.addTracks(fileStrings, titleStrings, descriptionStrings, trackTypeStrings)
                                               .build();
                        }
                        else
                            playlist = null;
                    }
                    else
                        playlist = null;
                    // The expander may have been cancelled from the main thread while addTracks or
                    // build ran.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(EXPANDED);
                        AudioService.onPlaylistExpanded(currentPlaylist);
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // Saving comes after the EXPANDED broadcast, so receivers get
                        // BROADCAST_EXPANDED first and then BROADCAST_SAVED or BROADCAST_ERROR.
                        if (shouldSave)
                            savePlaylist(playlist, filenameExtra);
                    }
                    else
                    {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(SAVING);
                // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if it is
                // null or the filename is null or empty.
                playlist = currentPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // This does nothing since onStartCommand sets the cancelled flag.
            }
        }
    }

    @Override
    public
    int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread when the intent is delivered, before it joins the worker queue,
        // so a cancel reaches a load or expand that is still running.
        if (intent != null &&
            ACTION_CANCEL.equals(intent.getAction()))
        {
            // The flag catches the cancel even when no loader or expander exists yet.
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();

            // Stopping the service leads to onDestroy, which also cancels any worker that is still
            // pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lets other code supply the playlist that expand and save requests work on, without a load.
     */
    static
    void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static
    Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static
    boolean isLoading(final ContextWrapper context)
    {
        // Reads the persisted status, so it works from any Context whether or not the service is
        // running; EXPANDING counts as loading.
        PlaylistStatus status = getStatus(context);
        return (status == LOADING ||
                status == EXPANDING);
    }

    static
    boolean isExpanding(final ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == EXPANDING);
    }

    static
    boolean isSaving(ContextWrapper context)
    {
        // EXPANDING counts as saving too, as an expand can end with a save.
        PlaylistStatus status = getStatus(context);
        return (status == SAVING ||
                status == EXPANDING);
    }

    private static
    PlaylistStatus getStatus(final ContextWrapper context)
    {
        // UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the stored
        // string is not a PlaylistStatus name.
        PlaylistStatus status = UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE_NAME, Context.MODE_PRIVATE);

        if (preferences != null &&
            preferences.contains(STATUS_KEY))
            status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, UNKNOWN.name()));
        return status;
    }

    private
    void setStatus(PlaylistStatus status)
    {
        // The field feeds this instance's broadcasts and the preferences feed the static queries;
        // every status change in this class goes through here.
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private
    void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously, so a static query made right after setStatus sees
                // the new value.
                editor.commit();
            }
        }
    }

    private
    void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies the status set just before the call, which is why every caller sets the error
        // status first.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcast);
    }

    private
    Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Returns the playlist only when the load finished, not cancelled and not failed, and is
        // fresh enough. Otherwise it returns null with the status set to STALE, NOT_FOUND or
        // ERROR_LOADING, or left at LOADING when the loader was cancelled.
        Playlist                playlist = null;
        PlaylistStatus          errorStatus;

        // Kept in the field so a cancel request or onDestroy can mark it CANCELLED while load
        // runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                final long        now;
                long              age;

                // now is taken before load, so the time load takes does not count toward the age.
                now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() &&
                    !loader.hasFailed())
                {
                    age = now - loader.timestamp;
                    // With the one-day default, a timestamp 25 hours old gives an age of
                    // 90,000,000 ms, which exceeds 86,400,000, so the result is STALE. A future
                    // timestamp gives a negative age and is also STALE, and a maximum age of 0
                    // lets any age pass.
                    if (maxAgeMillisecs > 0 &&
                       (age < 0 ||
                        age > maxAgeMillisecs))
                    {
                        setStatus(STALE);
                    }
                    else
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed())
                    setStatus(ERROR_LOADING);
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first;
                // this lets NOT_LOADED receivers tell NOT_FOUND apart from other I/O errors.
                errorStatus = NOT_FOUND;
                setStatus(errorStatus);
            }
            catch (IOException e)
            {
                errorStatus = ERROR_LOADING;
                e.printStackTrace();
                setStatus(errorStatus);
            }
        }

        return playlist;
    }

    private
    void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING and
        // BROADCAST_ERROR.
        if (playlist == null ||
            filename == null ||
            "".equals(filename))
        {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(SAVING);
            // Replaces the field, so while status is SAVING onDestroy sees this loader and leaves
            // it alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    setStatus(SAVED);
                    // BROADCAST_SAVED goes out only after save returns without throwing; an
                    // IOException sends BROADCAST_ERROR instead.
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private
    void broadcastPlaylistSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    public static
    String getActionPrefix()
    {
        // Other classes use this to match names built here.
        return ACTION_PREFIX;
    }
}
