/*
 * Runs playlist work on the IntentService worker thread, where each queued intent is one load,
 * expand or save, and reports the result as a local broadcast carrying a file name, playlist id or
 * status. A load reads a file through Playlist.PlaylistLoader, checks its age and, if accepted,
 * becomes the static currentPlaylist. An expand rebuilds currentPlaylist with tracks from
 * string-array resources and can then save it; a save writes currentPlaylist to a file. Every
 * status change goes to a field and to private SharedPreferences, so the static isBusy,
 * isExpanding and isSaving queries work from other components. Cancel intents are caught in
 * onStartCommand, which flags the shared loader and expander so the running job sees the cancel.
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
 * Intents are handled one at a time in arrival order, so a load, an expand and a save never
 * overlap; only the cancel path in onStartCommand runs alongside them.
 */
public class Shoutcastradio_1578022721_83b16cafc6_PlaylistManager extends IntentService {

    // IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.action.CANCEL";

    // extras
    private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // broadcast actions that can then be handled by BroadcastReceiver
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent for every failure and cancellation; the receiver reads the status name from
     * EXTRA_STATUS to tell them apart.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.ERROR";

    // shared preferences (for shared state between this and other classes that call static methods, e.g.
    // isExpanding())
    private static final String SHARED_PREFS_KEY = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager";
    /**
     * The single key under which the status enum name is stored; saveStatus writes it and
     * readStatus reads it.
     */
    private static final String SHARED_PREF_STATUS = "STATUS";

    /**
     * Static, so it is reachable from the static accessors without a service instance; set by a
     * successful load or expand and by setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel intent in onStartCommand and never cleared, so once set, every later
     * expand in this instance stops early and every later load reports CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because these are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy to deliver a cancel.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Reused: loadPlaylist and savePlaylist each replace it with a new instance.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Mirrors the stored preference; broadcastError and the not-loaded broadcast read this field,
     * so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578022721_83b16cafc6_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Shoutcastradio_1578022721_83b16cafc6_PlaylistManager");
    }

	// static utility methods

    /**
     * Static constructor for an Intent of type ACTION_LOAD
     *
     * @param context The context
     * @param filename The filename to load
     * @return An intent
     */
    static Intent buildLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the freshness check in loadPlaylist, so a load started from
        // this intent accepts a file of any age instead of using the default that onHandleIntent
        // applies when the extra is absent.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns a playlist only when the loader finished without cancel or failure and the age check
     * passed; every other outcome returns null and leaves the reason in status (STALE, NOT_FOUND
     * or ERROR_LOADING).
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		/*
		 * Load the playlist from fileName.
		 */
        Playlist newPlaylist = null;
        // Kept in the field rather than a local so a cancel arriving on the main thread can reach
        // the running loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            // Taken before the load starts, so the age is measured from that moment.
            long timeNowMillis = System.currentTimeMillis();
            PlaylistStatus errorStatus = null;
            try {
				loader.load(this, fileName);
				// If the loader was cancelled or failed without throwing, ERROR_LOADING is set
				// here and null is returned.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMillis = timeNowMillis - loader.timestamp;
					// Worked case: with maxAgeMillis 86,400,000 and a loader timestamp 25 hours
					// old, ageMillis is 90,000,000, which is over the limit, so the status is
					// STALE and null is returned. A timestamp later than now gives a negative age
					// and is also STALE. With maxAgeMillis 0 or less, neither test applies.
					if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
						/*
						 * The playlist is not sufficiently fresh
						 */
						setStatus(PlaylistStatus.STALE);
					} else {
						newPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent stores the playlist in
                        // currentPlaylist and broadcasts the load.
                        AudioService.onPlaylistLoaded(newPlaylist);
                    }
				} else {
					errorStatus = PlaylistStatus.ERROR_LOADING;
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file gets its own status so receivers of the not-loaded broadcast can
				// tell it apart from a read error.
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
            // Error statuses from any branch are collected and set once, after the try.
            if (errorStatus != null) {
            	setStatus(errorStatus);
            }
		}
        return newPlaylist;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ name in this class, but not the EXTRA_
     * keys, which use a shorter prefix.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.";
    }

    /**
     * Replaces the playlist that the next save or expand works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, fails at once with ERROR_SAVING. Otherwise
     * the playlist is wrapped in a new loader, written out, and reported with either a saved or an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String fileName) {

        if ((playlistToSave == null) || (fileName == null) || "".equals(fileName)) {
			/*
			 * Broadcast fault
			 */
            setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the shared loader field means a cancel arriving during the save targets
            // this loader.
            loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader != null) {
				try {
					loader.save(this, fileName);
                    // SAVED is stored before the broadcast, so a receiver that queries the status
                    // sees the finished save.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
        }
    }

    /**
     * Every status change goes through here so the field and the stored preference stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        Intent broadcasterIntent = new Intent();
        broadcasterIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcasterIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcasterIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcasterIntent);
    }

    /**
     * commit writes synchronously, so the new status is stored before the caller goes on to
     * broadcast; the enum is stored by its name.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

	// private helper methods

    private void broadcastError(String fileName, String playlistId) {
        // Callers run setStatus first, because the status name put into this intent is read from
        // the field at this moment. A null file name or playlist id is simply left out.
        Intent broadcasterIntent = new Intent();
        broadcasterIntent.setAction(BROADCAST_ERROR);
        broadcasterIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcasterIntent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            broadcasterIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcasterIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcasterIntent);
    }

    /**
     * These static queries read the stored status, not the field, so any component holding a
     * ContextWrapper can use them without a service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isBusy(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts here too, since an expand ends in savePlaylist when
        // save-after-expanding is set.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when no status has ever been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(SHARED_PREF_STATUS)) {
                String statusName = settings.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before any intent is handled, because every broadcast goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is left running. Otherwise an active loader is marked cancelled, and an
     * active expander is cancelled in every case, before the service goes away.
     */
    @Override
    public void onDestroy() {
        /*
         * Make sure that cancel signals are issued to any ongoing loaders, expanders and savers.
         *
         * A no-op on those with no work to do.
         */
        if (status != PlaylistStatus.SAVING) {
            // Don't allow cancel of save
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                final Playlist loadedPlaylist;
                // LOADING is set before the file name is checked, so isBusy reports true right
                // away.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86,400,000 ms (24 hours) applies only when the intent has no
                // max-age extra; buildLoadIntent always supplies 0.
                long maxAgeMillis = 86400000;
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
                final String fileName = filename;
                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    /*
                     * Proceed with load
                     */
                    loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked after the load returns, whatever it produced, so a
                    // cancel during loading discards even a successful result and replaces its
                    // FRESH status with CANCELLED_LOADING.
                    if (cancelled || ((loader != null) &&  loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (loadedPlaylist != null) {
                            /*
                             * Broadcast the playlist loaded event
                             */
                            if (loadedPlaylist != null) {
                                Intent broadcasterIntent = new Intent();
                                broadcasterIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcasterIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before sending, so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = loadedPlaylist;
                                broadcasterIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcasterIntent.putExtra(EXTRA_PLAYLIST_ID,
                                        loadedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcasterIntent);
                            }
                        } else {
                            Intent broadcasterIntent = new Intent();
                            broadcasterIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcasterIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status that loadPlaylist left, such as STALE or
                            // NOT_FOUND, so receivers learn why nothing was loaded.
                            broadcasterIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcasterIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(broadcasterIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                final Playlist newPlaylist, originalPlaylist;
                setStatus(PlaylistStatus.EXPANDING);
                // The expand works on whichever playlist is current when the intent is handled; if
                // there is none, it fails with ERROR_EXPANDING.
                originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    final String originalPlaylistId = originalPlaylist.id;
                    Playlist expandedPlaylist = null;
                    int filesResId = 0;
                    int titlesResId = 0;
                    int descriptionsResId = 0;
                    int trackTypesResId = 0;
                    // Each of these extras must name a string-array resource; getStringArray
                    // throws Resources.NotFoundException for an id with no such array, such as the
                    // 0 default.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, filesResId);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, titlesResId);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, descriptionsResId);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, trackTypesResId);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // The save flag is read only when the name is not empty. A null name still
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
                    }
                    // A cancel that arrived before the expander was created ends the expand here
                    // with CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else {
                        if (originalPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Assigned to the field before any work starts, so a cancel intent
                                // can reach it. It is built from the original playlist's id and
                                // title, and the lines below copy the rest of its metadata.
                                expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                                if (expander != null) {
                                    // Load the arrays, to be passed in.
                                    String[] filenameArray = res.getStringArray(filesResId);
                                    String[] titlesArray = res.getStringArray(titlesResId);
                                    String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                    String[] trackTypesArray = res.getStringArray(trackTypesResId);

                                    expander.description = originalPlaylist.description;
                                    expander.imageUrl = originalPlaylist.imageUrl;
                                    expander.author = originalPlaylist.author;
                                    expander.copyright = originalPlaylist.copyright;
                                    expander.key = originalPlaylist.folder;
                                    expander.ownerClassName = originalPlaylist.ownerClassName;
                                    expandedPlaylist = expander.addTracks(filenameArray, titlesArray,
                                            descriptionsArray, trackTypesArray).build();
                                    newPlaylist = expandedPlaylist;
                                } else {
                                    newPlaylist = null;
                                }
                            } else {
                                newPlaylist = null;
                            }
                        } else {
                            newPlaylist = null;
                        }
                    }
                    // A cancel that landed while tracks were being added overrides the built
                    // result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the original playlist, before currentPlaylist
                            // is switched to the expanded one.
                            AudioService.onPlaylistExpanded(originalPlaylist);

                            /*
                             * Broadcast the playlist expanded event
                             */
                            if (expandedPlaylist != null) {
                                Intent broadcasterIntent = new Intent();
                                broadcasterIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcasterIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast for the same reason as in the load
                                // path.
                                currentPlaylist = expandedPlaylist;
                                broadcasterIntent.putExtra(EXTRA_PLAYLIST_ID,
                                        expandedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcasterIntent);
                            }
                            // The save runs on the same worker thread, so EXPANDED is replaced by
                            // SAVING and then by SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(newPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, originalPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // If savePlaylist rejects its inputs, it overwrites this SAVING status with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it; this is how
     * a cancel reaches work already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
				/*
				 * If there is a loader -- one that is either loading, or loaded, but subsequently cancelled --
				 * then stop it. Otherwise do nothing.
				 */
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
				/*
				 * Finally, stop the service.
				 */
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
