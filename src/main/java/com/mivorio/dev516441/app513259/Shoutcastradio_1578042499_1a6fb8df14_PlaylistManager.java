/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeps the active playlist in a static field shared with other callers, and reports each outcome
 * through local broadcasts. Each request records its progress as a PlaylistStatus in a volatile
 * field and in private SharedPreferences, so static queries such as isLoading read the stored
 * status from any context without a live service. A cancel request is handled in onStartCommand on
 * the main thread, so it can flag the running loader or expander while onHandleIntent is still
 * busy. Loading uses loadPlaylist for file reading and age checks. Expanding builds a larger
 * playlist from string-array resources and may save it afterwards.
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

public class Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager extends IntentService {
	/**
	 * Prefix for every action and broadcast name in this class, also returned by getActionPrefix.
	 */
	protected static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.";
	
//	 Intent actions
	protected static final String A_LOAD = ACTION_PREFIX + "action.LOAD";
	/**
	 * A_CANCEL takes effect in onStartCommand; once it is queued, onHandleIntent has no branch for
	 * it and does nothing with it.
	 */
	protected static final String A_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String A_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String A_SAVE = ACTION_PREFIX + "action.SAVE";

	// Intent extras
	protected static final String X_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	protected static final String X_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	/**
	 * Maximum age of the stored playlist in milliseconds; 0 or less turns the staleness check off,
	 * and a missing extra means one day.
	 */
	private static final String X_MAX_AGE_MILLIS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	protected static final String X_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    private static final String X_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String X_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String X_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String X_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when X_FILENAME is not the empty string; see the expand branch.
     */
    private static final String X_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Broadcasts
    private static final String S_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String S_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String S_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String S_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String S_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Preference key under which setStatus stores the status name and from which readStatus reads
	 * it back.
	 */
	private static final String STATUS = "STATUS";

	/**
	 * Static, so it is shared by every caller in the process; replaced after a successful load or
	 * expand or by setCurrentPlaylist, and read by save requests.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns expander and loader, while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private LocalBroadcastManager broadcaster;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once a cancel request sets this, it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	
	static boolean isExpanding(ContextWrapper parent) {
		return readStatus(parent) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper parent) {
		final PlaylistStatus currentStatus = readStatus(parent);
		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING also counts as saving, since an expand may end with a save.
	 */
	static boolean isSaving(ContextWrapper parent) {
		final PlaylistStatus currentStatus = readStatus(parent);
		return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when the key was never written; otherwise it parses the stored enum name.
	 * The value outlives the service, so it reports the last status set even after the service has
	 * stopped.
	 */
	private static PlaylistStatus readStatus(ContextWrapper parent) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = parent.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS)) {
			final String statusString = settings.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			currentStatus = PlaylistStatus.valueOf(statusString);
		}
		return currentStatus;
	}
	
	/**
	 * Sets max age to 0, which turns off the staleness check in loadPlaylist, so a stored copy of
	 * any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(A_LOAD, null, context, Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.class);
		intent.putExtra(X_FILENAME, filename);
		intent.putExtra(X_MAX_AGE_MILLIS, 0L);
		return intent;
	}

	public Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager() {
		super("Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread for every start, even while onHandleIntent is still working on an
	 * earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (A_CANCEL.equals(action)) {
				// The load branch checks this after loadPlaylist returns and the expand branch
				// checks it before starting; either then reports a CANCELLED status instead of a
				// result.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Requests a stop; onDestroy then cancels any pending or running loader and
				// expander.
				stopSelf();
			}
		}
		// The intent is still passed on to IntentService, which queues it for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on the worker thread and dispatches on the action. Each branch sets a status before its
	 * work and ends with a new status and a broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (A_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(X_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always sets it to 0.
                long maxAgeMillisecs = intent.getLongExtra(X_MAX_AGE_MILLIS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename is reported as ERROR_LOADING and no load is attempted.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked even when a playlist came back, so a cancel that
                    // arrives mid-load discards the result and currentPlaylist stays unchanged.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        broadcastPlaylistLoaded(filename, newPlaylist);
                    } else {
                        // Carries STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (A_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                // expand
                final Playlist oldPlaylist = currentPlaylist;
                // With no current playlist there is nothing to expand, so the error broadcast
                // carries neither a filename nor an id.
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist newPlaylist = null;
                final String playlistId = oldPlaylist.id;
                
                // A missing resource id extra arrives as 0.
                final int filesResId = intent.getIntExtra(X_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(X_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(X_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(X_TRACK_TYPES_RES_ID, 0);
                
                final String playlistFilename = intent.getStringExtra(X_FILENAME);
                // A null filename does not equal "", so this can be true with no filename;
                // savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(playlistFilename)
                        && intent.getBooleanExtra(X_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                } else {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The new expander starts with the old playlist's id and title; the
                        // remaining metadata is copied below, with key taken from the old
                        // playlist's folder.
                        expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // A local reference keeps every call on this one instance even though
                            // the volatile field is also read from the main thread.
                            final Playlist.PlaylistExpander currentExpander = expander;
                            currentExpander.author = oldPlaylist.author;
                            currentExpander.imageUrl = oldPlaylist.imageUrl;
                            currentExpander.description = oldPlaylist.description;
                            currentExpander.link = oldPlaylist.link;
                            currentExpander.key = oldPlaylist.folder;
                            currentExpander.ownerClassName = oldPlaylist.ownerClassName;
                            // The four resource arrays are passed together to addTracks, and build
                            // produces the playlist that replaces currentPlaylist on success.
                            newPlaylist = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                
                // Cancellation is checked after building, so a cancel that came in during
                // expansion discards the new playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the old playlist before currentPlaylist is replaced
                    // below.
                    AudioService.onPlaylistExpanded(oldPlaylist);
                    if (newPlaylist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(S_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before sending, so receivers that call getCurrentPlaylist see
                        // the expanded playlist.
                        currentPlaylist = newPlaylist;
                        broadcast.putExtra(X_PLAYLIST_ID, newPlaylist.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                    
                    // The status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, playlistFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (A_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(X_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
	}
	
	/**
	 * During a save the loader is left alone, because savePlaylist reuses it for writing;
	 * otherwise a pending or running loader is marked cancelled. A pending or running expander is
	 * cancelled in every case.
	 */
	@Override
	public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Loads a playlist from the given file. If maxAgeMillisecs is greater than 0 and the stored
	 * playlist is older than that (or its age is negative), the status becomes STALE and null is returned.
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return the loaded playlist or null
     */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist newPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The start time is taken before loading, so time spent in load does not add to
				// the age.
				final long loadStartTime = System.currentTimeMillis();
				loader.load(this, filename);

                // A cancelled loader leaves the status at LOADING and returns null, and the caller
                // then reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = loadStartTime - loader.timestamp;
                    // Example: with a one-day limit (86,400,000 ms) and a timestamp 90,000,000 ms
                    // before loadStartTime, age 90,000,000 is over the limit, so the result is
                    // STALE and null. A timestamp later than loadStartTime gives a negative age,
                    // which is also STALE.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before the caller publishes it
                        // as currentPlaylist.
                        AudioService.onPlaylistLoaded(newPlaylist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}

	/**
	 * Changes no status and sends no broadcast.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void savePlaylist(final Playlist newPlaylist, String filename) {
		// A missing playlist or filename fails straight away with ERROR_SAVING.
		if (newPlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one that wraps the playlist; with status SAVING,
			// onDestroy leaves it running.
			loader = new Playlist.PlaylistLoader(newPlaylist);
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Must run before any broadcast, because the broadcasts read the field for X_STATUS and the
	 * static queries read the stored preference.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(S_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(X_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void storeStatus(String preferenceId, PlaylistStatus status) {
		// Uses the same preferences file name that readStatus reads.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(preferenceId, status.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows, and a receiver calling isLoading sees it.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(S_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(X_STATUS, status.name());
		intent.putExtra(X_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

    private void broadcastPlaylistLoaded(String filename, Playlist newPlaylist) {
        if (newPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(S_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Assigned before sending, so receivers that call getCurrentPlaylist see the loaded
            // playlist.
            currentPlaylist = newPlaylist;
            intent.putExtra(X_FILENAME, filename);
            intent.putExtra(X_PLAYLIST_ID, newPlaylist.id);
            broadcaster.sendBroadcast(intent);
        }
    }
    
    /**
     * The filename and playlist id are included only when non-null, and X_STATUS tells which kind
     * of failure or cancellation happened.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(S_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(X_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(X_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(X_PLAYLIST_ID, playlistId);
        }
		broadcaster.sendBroadcast(intent);
	}

}
