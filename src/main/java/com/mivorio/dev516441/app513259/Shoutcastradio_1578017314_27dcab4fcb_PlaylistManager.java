/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a playlist file
 * through Playlist.PlaylistLoader, with an optional age limit. EXPAND builds a new playlist from
 * the static current playlist plus four string-array resources and can then save it, and SAVE
 * writes the current playlist to a file. Each step records a PlaylistStatus both in a field and in
 * a private SharedPreferences file, which the static isLoading, isSaving and isExpanding read, and
 * results go out as local broadcasts carrying the status, file name or playlist id. A successful
 * load or expand replaces the static current playlist shared by all callers, while a cancel goes
 * through onStartCommand on the main thread, which flags the instance, cancels the live loader or
 * expander and stops the service.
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

public class Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager extends IntentService {
    // Prefix of the actions and broadcasts of this service.
    private static final String PFX = Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.getActionPrefix();

    // Prefix of the extras.
    private static final String EXTRA_PFX = "com.mivorio.dev516441.app513259.";

    /**
     * The instance writes this preferences file and the static readers open it by the same name,
     * so both sides must use this one constant for isLoading and its siblings to see the status.
     */
    private static final String PREFS_NAME =
        "com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager";

    /**
     * Matched with equals in onHandleIntent; CANCEL is also matched in onStartCommand, which acts
     * on it before it is queued.
     */
    private static final String ACTION_SAVE = PFX + "action.SAVE";
    private static final String ACTION_EXPAND = PFX + "action.EXPAND";
    private static final String ACTION_LOAD = PFX + "action.LOAD";
    private static final String ACTION_CANCEL = PFX + "action.CANCEL";

    private static final String EXTRA_FILENAME = EXTRA_PFX + "PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PFX + "PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Holds status.name() in the error and not-loaded broadcasts, so receivers can tell why a job
     * ended.
     */
    private static final String EXTRA_STATUS= EXTRA_PFX + "PlaylistManager.extra.STATUS";
    /**
     * Resource ids of the string arrays that EXPAND passes to addTracks; an absent id reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID= EXTRA_PFX + "PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PFX + "PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PFX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PFX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honored only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PFX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
     */
    private static final String ACTION_PLAYLIST_EXPANDED =
        PFX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_LOADED =
        PFX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
        PFX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
        PFX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR =
        PFX + "broadcast.ERROR";

    /**
     * A value of 0 or less turns the age check off; LOAD falls back to one day when the extra is
     * absent, while createLoadIntent always puts 0.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PFX + "PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Preference key under which setStatus stores the status name.
     */
    private static final String EXTRA_STATUS_NAME = "STATUS";

    /**
     * In-memory copy of the last status the worker set; volatile because onDestroy reads it on the
     * main thread, and the broadcasts copy it into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance and is visible to the static accessors; set by
     * successful loads and expands and by setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Set by onStartCommand on the main thread and never cleared, so once set it stays true for
     * the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Obtained in onCreate, which runs before any intent is handled.
     */
    private LocalBroadcastManager localBroadcaster = null;

    /**
     * Job objects of the latest load, save or expand; volatile so onStartCommand and onDestroy on
     * the main thread see the object the worker just created.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Public, so code outside this class can build the same action strings.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.";
    }

    public Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager()
    {
        // The name given to IntentService labels its worker thread.
        super(Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.class.getSimpleName());
    }

    /**
     * Like isLoading and isSaving, this reads the persisted status rather than the instance field,
     * so it needs only a context and still answers after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts here as well as in isSaving.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * UNKNOWN comes back when the key was never written; setStatus is the only writer and always
     * stores an enum name, so valueOf gets a constant it knows.
     */
    private static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(EXTRA_STATUS_NAME))
        {
            String statusName = prefs.getString(EXTRA_STATUS_NAME, PlaylistStatus.UNKNOWN.name());

            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        // The maximum age of 0 turns the freshness check off, so a file of any age loads.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; only loading and expanding are cancelled.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null))
        {
            // Only a loader still pending or running is marked, so a finished one keeps its final
            // state.
            if (playlistLoader.isPending()|| playlistLoader.isRunning())
            {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (playlistExpander != null)
        {
            // Unlike the loader, the expander is cancelled whatever the status is.
            if (playlistExpander.isPending() || playlistExpander.isRunning())
            {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Null intents are ignored.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Set first, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                final long maxAgeMillisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist loadedPlaylist = null;

                // A null or empty filename goes to the else branch: ERROR_LOADING, then an error
                // broadcast that has a filename extra only when the name is empty rather than
                // null.
                if ((filename != null) && !"".equals(filename))
                {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // Checked before the result, so a cancelled load reports CANCELLED_LOADING
                    // even if a playlist came back; any one of the three signals is enough.
                    if (cancelled ||
                        ((playlistLoader != null) && playlistLoader.isCancelled()) ||
                        ((playlistExpander != null) && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                        return;
                    }

                    // Here loadPlaylist has set FRESH, and broadcastPlaylistLoaded also makes this
                    // the current playlist.
                    if (loadedPlaylist != null)
                    {
                        broadcastPlaylistLoaded(filename, loadedPlaylist);

                        return;
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                // No playlist was loaded.
                Intent broadcastIntent = new Intent();
                // Unlike the error broadcast, this one puts the filename extra even when it is
                // null.
                broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                localBroadcaster.sendBroadcast(broadcastIntent);
            }
            else
            if (ACTION_EXPAND.equals(action))
            {
                // Set first, so isLoading, isSaving and isExpanding all report true while
                // expanding.
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so later changes to the static field do not affect this
                // job.
                final Playlist playlist = currentPlaylist;
                if (playlist != null)
                {
                    final String playlistId = playlist.id;

                    Playlist expandedPlaylist = null;
                    final int filesResKey =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResKey =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResKey =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResKey =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test: with the flag set, savePlaylist then gets
                    // null and reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                        !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The flag is read only here, before building; a cancel that arrives while
                    // tracks are added is caught by the isCancelled check after the build.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);

                        return;
                    }
                    else
                    if (playlist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Stored in the field before any tracks are added, so onStartCommand
                            // and onDestroy can cancel this expander mid-build.
                            playlistExpander = new Playlist.PlaylistExpander(
                                playlist.id, playlist.title);
                            if (playlistExpander != null)
                            {
                                // The four arrays go to addTracks in this order: files, titles,
                                // descriptions, track types.
                                final String[] filenames = res.getStringArray(filesResKey);
                                final String[] titles = res.getStringArray(titlesResKey);
                                final String[] descriptions = res.getStringArray(descriptionsResKey);
                                final String[] trackTypes = res.getStringArray(trackTypesResKey);

                                // Carries over the description, artist, image and album so the
                                // expanded playlist keeps the source's metadata.
                                Playlist.PlaylistExpander expander = playlistExpander;
                                expander.description = playlist.description;
                                expander.artist = playlist.artist;
                                expander.imageUrl = playlist.imageUrl;
                                expander.album = playlist.album;
                                expander.key = playlist.folder;
                                expander.ownerClassName = playlist.ownerClassName;
                                expandedPlaylist = expander.addTracks(filenames,
                                          titles,
                                          descriptions,
                                          trackTypes).build();

                            }
                        }
                    }

                    // Checked before the result, so a cancel during the build reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if ((playlistExpander != null) && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                        return;
                    }

                    if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the source playlist; broadcastPlaylistExpanded then
                        // makes the expanded one current.
                        AudioService.onPlaylistExpanded(playlist);

                        broadcastPlaylistExpanded(expandedPlaylist);
                        // The save runs after the expanded broadcast and moves the status on from
                        // EXPANDED to SAVING, then to SAVED or ERROR_SAVING, with its own
                        // broadcast.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }

                        return;
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                        return;
                    }
                }
                else
                {
                    // No current playlist, so the error broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else
            if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again and uses whichever playlist is current when this
                // intent is handled.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
            }
            else
            if (ACTION_CANCEL.equals(action))
            {
                // Nothing to do here. onStartCommand() looks for this and sets the
                //  cancelled flag to true.
            }
        }
    }

    /**
     * Saves through a PlaylistLoader wrapping the playlist. A null playlist, a null or empty
     * filename, or an IOException each end in ERROR_SAVING and an error broadcast; other
     * exceptions are not caught here.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) &&
            (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field; because status is SAVING, onDestroy leaves this loader running.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null)
            {
                try {
                    playlistLoader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);

                    return;

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // the job the worker is already running instead of waiting behind it.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                // If we're loading, cancel it now.
                if (playlistLoader != null)
                {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                // If we're expanding the list, cancel that too.
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancel checks.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here, and onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startid);
    }

    /**
     * Returns null on cancellation, failure, staleness or an I/O error. Cancellation returns
     * without changing the status; loader failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null)
        {
            try {
                // Time is read before load, so age counts from when loading began. Example: with a
                // limit of 86,400,000 ms (one day) and a timestamp 10 hours earlier, age is
                // 36,000,000 ms and passes; a timestamp later than now gives a negative age and
                // counts as stale.
                final long now = System.currentTimeMillis();

                playlistLoader.load(this, filename);

                if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
                {
                    if (playlistLoader.hasFailed())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Check the age of the playlist we've just loaded.
                final long age = now - playlistLoader.timestamp;

                // If the caller cares whether the playlist is "fresh" and it isn't,
                //  mark it stale and return nothing.
                if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs)))
                {
                    setStatus(PlaylistStatus.STALE);

                    return playlist;
                }

                // The playlist is built only after the age check passes, so a stale file is never
                // turned into a playlist.
                playlist = playlistLoader.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);

            } catch (FileNotFoundException ignored) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // to yield NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Keeps the field and the preference in step; commit updates the preferences before returning,
     * so the static readers see the new status once this call ends.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        saveStatus(EXTRA_STATUS_NAME, this.status);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        localBroadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        // This shared preference file is private to this service
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            // Start editing
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers set the status first; a null filename or id is left out
     * of the intent.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * currentPlaylist is replaced before sending, so a receiver calling getCurrentPlaylist sees
     * the new playlist; only its id travels in the intent, and a null playlist sends nothing.
     */
    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            localBroadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Same order as the expanded broadcast: current playlist first, then the intent with filename
     * and id.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            localBroadcaster.sendBroadcast(intent);
        }
    }
}
