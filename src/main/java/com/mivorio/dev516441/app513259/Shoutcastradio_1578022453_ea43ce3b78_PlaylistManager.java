/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Each step records a PlaylistStatus both
 * in a volatile field and in private shared preferences, so the static isLoading, isSaving and
 * isExpanding checks can read progress from any context. The loaded or expanded playlist is kept
 * in a static field: EXPAND works on whatever that field holds, so a LOAD or setCurrentPlaylist
 * must come first, and SAVE writes it out. Cancellation arrives through onStartCommand, which
 * flags the service and the active loader or expander and then stops the service.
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

public class Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager extends IntentService {
    static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.action.CANCEL";

	/**
	 * Receivers must register for these exact action strings, since they are private here and
	 * reach listeners only through LocalBroadcastManager.
	 */
	private static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String PREFS = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";

    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int arithmetic before widening; it is
     * the max age a LOAD intent gets when it carries no max-age extra.
     */
    private static final long ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Matches the start of the action strings, so ACTION_LOAD equals this prefix plus
     * "action.LOAD".
     */
    static public String getPackagePrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78" + ".PlaylistManager.";
    }

    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand run on the
     * main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand and read by the worker thread in onHandleIntent.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
	/**
	 * Kept in fields rather than locals so that onStartCommand and onDestroy can cancel whichever
	 * loader or expander is running.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Shared by all callers through the static getter and setter; LOAD and EXPAND replace it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager() {
		super("Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager");
	}
	
	/**
	 * Builds an explicit LOAD intent with max age 0, which loadPlaylist treats as "no age limit",
	 * so the playlist is returned however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(
				ACTION_LOAD,
				null,
				context,
                Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

    /**
     * Returns null if the playlist is stale, missing, unreadable, cancelled or failed. Only a
     * fresh load sets FRESH. A failed loader sets ERROR_LOADING; a cancelled one leaves the status
     * unchanged, and the caller checks for cancellation afterwards.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
		// The field is replaced before loading so a cancel from onStartCommand reaches this loader
		// and not an older one.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so the age is measured from when loading started.
				final long now = System.currentTimeMillis();
				loader.load(
                        Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.this,
						filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with maxAgeMillisecs 86,400,000 and a timestamp 90,000,000 ms
					// before now, age exceeds the limit and the status becomes STALE; a timestamp
					// later than now gives a negative age and is also treated as stale.
					final long age = now - loader.timestamp;

					// A max age of zero or less disables the freshness check entirely.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)
							) {
						// we're told not to load the playlist if it's stale
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = loader.getPlaylist(
                                Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the new playlist before the caller gets it
                        // back.
                        AudioService.onPlaylistLoaded(result);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

        return result;
	}

	/**
	 * A null playlist or a null or empty filename skips writing and reports ERROR_SAVING with an
	 * error broadcast carrying the filename, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now wraps the playlist being written; while status is SAVING,
			// onDestroy leaves this loader alone.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(
                            Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.this,
                            filename);
					// SAVED is recorded before the broadcast, so receivers reading the stored
					// status see the final state.
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field serves this instance, and the stored copy serves the static readers in other
	 * components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PREFS_STATUS_KEY, status);
	}

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void storeStatus(String statusKey, PlaylistStatus playlistStatus) {
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(statusKey, playlistStatus.name());
                // commit writes synchronously, so a readStatus call made right after setStatus
                // already sees the new value.
                spe.commit();
            }
        }
    }

    /**
     * The current status name is always attached so receivers can tell which failure occurred;
     * filename and playlist id are added only when non-null.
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
        broadcaster.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus current = readStatus(contextWrapper);
        // EXPANDING counts as loading here and also as saving in isSaving, so both checks report
        // true during an expansion.
        return current == PlaylistStatus.LOADING ||
		current == PlaylistStatus.EXPANDING;
	}

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus current = readStatus(contextWrapper);
        return current == PlaylistStatus.SAVING ||
		current == PlaylistStatus.EXPANDING;
	}

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREFS_STATUS_KEY)) {
                // valueOf throws IllegalArgumentException if the stored text is not an enum
                // constant name; a missing key yields UNKNOWN instead.
                result = PlaylistStatus.valueOf(sp.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method depends on this manager, so they work only after onCreate has
        // run.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // a running save is not cancelled
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Unlike the loader, a running expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				final String filename = intent.getStringExtra(
                        EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);

                Playlist loaded = null;
                // LOADING is stored first, so a missing filename moves the status from LOADING to
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                if (filename != null && !"".equals(filename)) {
                    loaded = loadPlaylist(filename, maxAgeMillisecs);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Any of three signals counts as a cancel: the service flag, this load's loader,
                // or an expander still held from an earlier EXPAND.
                if (cancelled ||
                        loader != null && loader.isCancelled() ||
                        expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (loaded != null) {
                    if (loaded != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before broadcasting so receivers calling
                        // getCurrentPlaylist get the new one.
                        currentPlaylist = loaded;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                        broadcaster.sendBroadcast(loadedIntent);
                    }
                    return;
                }
                else {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    loadedIntent.putExtra(EXTRA_STATUS, status.name());
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(loadedIntent);
                    return;
                }
			}
			else if (ACTION_EXPAND.equals(action)) {
				// All four resource ids default to 0, which getStringArray below rejects with
				// Resources.NotFoundException, so an EXPAND intent must carry all of them.
				final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				final int descsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(
						EXTRA_FILENAME);
				// A null filename passes this test, because "".equals(null) is false; savePlaylist
				// then rejects it with ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // A local snapshot keeps the whole expansion on one playlist even if the static
                // field is replaced meanwhile.
                Playlist toExpand = currentPlaylist;
                if (toExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = toExpand.id;
				if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else if (toExpand != null) {
                    final Resources r = getResources();
					if (r != null) {
						// The expander inherits the source playlist's metadata, with its folder
						// stored as the expander key, and is kept in the field so it can be
						// cancelled.
						expander = new Playlist.PlaylistExpander(toExpand.id, toExpand.title);
						if (expander != null) {
							final String[] files = r.getStringArray(filesResId);
							final String[] titles = r.getStringArray(titlesResId);
							final String[] descs = r
									.getStringArray(descsResId);
							final String[] trackTypes = r
									.getStringArray(trackTypesResId);
							expander.artist = toExpand.artist;
							expander.imageUrl = toExpand.imageUrl;
							expander.album = toExpand.album;
							expander.genre = toExpand.genre;
							expander.key = toExpand.folder;
							expander.ownerClassName = toExpand.ownerClassName;
							playlist = expander
									.addTracks(files, titles, descs, trackTypes)
									.build();
						}
					}
				}

                // Cancellation is checked after building, so a cancel during addTracks or build is
                // reported instead of the result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives toExpand, the playlist as it was before expansion, and
                    // not the newly built one.
                    AudioService.onPlaylistExpanded(toExpand);

                    Intent expandedIntent = new Intent();
                    if (playlist != null) {
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the static one before the broadcast, so
                        // EXPAND followed by SAVE writes the expanded version.
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(expandedIntent);
                    }

                    // Saving happens after the EXPANDED broadcast, so receivers hear about the
                    // expansion first, then SAVED or an error.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                    return;
                }
                else {
                    // Reached when getResources returned null and no playlist was built.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
			}
			else if (ACTION_SAVE.equals(action)) {
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches work already
	 * running on the worker thread; super still queues the CANCEL intent, which onHandleIntent
	 * ignores.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service also triggers onDestroy, which checks the loader and expander
            // again.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
