/*
 * Runs playlist work on the IntentService's single background worker. LOAD reads a saved playlist
 * and checks its age, EXPAND builds a new playlist from the current one plus four string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus
 * both in a volatile field and in shared preferences under the key STATUS, so the static
 * isLoading, isSaving and isExpanding checks can read progress from any context. Results go out as
 * local broadcasts whose actions start with getActionPrefix(), and a successful load or expand
 * replaces the static currentPlaylist. A CANCEL intent is acted on in onStartCommand on the main
 * thread, so it can flag the work already in flight.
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

public class Shoutcastradio_1578044282_11ea2cc306_PlaylistManager extends IntentService {
	/**
	 * Shared across instances and callers through the static accessors; set by successful LOAD and
	 * EXPAND runs and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set by a CANCEL intent and not cleared anywhere here, so later EXPAND and LOAD work handled
	 * by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because it is written on the worker thread and read on the main thread in
	 * onDestroy; setStatus keeps the stored copy in preferences in step.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so onStartCommand and onDestroy, both on the main thread, can cancel the
	 * loader or expander the worker is using.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	private LocalBroadcastManager localBroadcaster;
	
	
	/**
	 * Sends the current status name with the error, so receivers can tell failures from
	 * cancellations; filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
		
		if(filename != null) {
			intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		localBroadcaster.sendBroadcast(intent);
	}

	
	
	/**
	 * Announces a successful save, carrying the file name that was written.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
		localBroadcaster.sendBroadcast(intent);
	}


	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set up here rather than in the constructor, because the service has no usable context
		// until it is attached.
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	
	public Shoutcastradio_1578044282_11ea2cc306_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1578044282_11ea2cc306_PlaylistManager");
	}
	
	
	/**
	 * Public so receivers can build matching filters; the action strings compared in
	 * onHandleIntent are this prefix followed by action.EXPAND, action.LOAD, action.SAVE or
	 * action.CANCEL, written out in full.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.";
	}
	
	
	/**
	 * These checks read the stored status, not the field, so they work without a service instance;
	 * EXPANDING counts as both loading and saving because an expand may end in a save.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	/**
	 * MAX_AGE_MILLISECS is set to 0, which loadPlaylist treats as no age limit, so the file is
	 * accepted however old it is.
	 */
	static Intent buildLoadIntent(Context context, String filename) {	
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here, before the intent is queued; onHandleIntent runs intents one at
		// a time in order, so a queued cancel would only be seen after the work it targets had
		// finished.
		if(intent != null && "com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(playlistLoader != null) {
				// The loader is stopped by writing its state directly, while the expander has its
				// own cancel method.
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(playlistExpander != null) {
				playlistExpander.cancel();
			}
			this.stopSelf();
		}
		// The intent still goes to the superclass, so a CANCEL also reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		// The loader is not cancelled while saving, so a save in progress continues; otherwise
		// only a running loader is flagged.
		if(status != PlaylistStatus.SAVING) {
			if(playlistLoader != null) {
				if(playlistLoader.isRunning()) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if(playlistExpander != null) {
			if(playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}
	
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty file name fails at once with ERROR_SAVING and nothing
		// is written.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// The loader wraps the playlist to save and is kept in the field like any other, though
		// onDestroy leaves it alone while the status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if(playlistLoader == null) {
			return;
		}
		try {
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent can arrive when the system restarts the service; there is nothing to do
		// then.
		if(intent == null) {
			return;
		}
		String action = intent.getAction();
		if("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			int filesResId = 0;
			int titlesResId = 0;
			int descriptionsResId = 0;
			int trackTypesResId = 0;
			String filename = null;
			boolean saveAfterExpanding = false;
			Playlist playlist = null;
			// Takes a local copy of the shared playlist so a concurrent setCurrentPlaylist cannot
			// swap the source midway; a null source ends in ERROR_EXPANDING.
			Playlist fromPlaylist = currentPlaylist;
			if(fromPlaylist != null) {
				String id = fromPlaylist.id;
				filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
				titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
				descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
				// An empty file name turns saving off whatever the flag says; a null name still
				// lets the flag through, and savePlaylist then rejects it with ERROR_SAVING.
				saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
				
				// A cancel that has already arrived skips the build and reports
				// CANCELLED_EXPANDING with the source id.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, fromPlaylist.id);
				} else {
					if(fromPlaylist != null) {
						Resources res = getResources();
						if(res != null) {
							playlistExpander = new Playlist.PlaylistExpander(fromPlaylist.id, fromPlaylist.title);
							if(playlistExpander != null) {
								// The four arrays are read as parallel lists, and addTracks
								// receives them as files, titles, descriptions and track types in
								// that order.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander expander = playlistExpander;
								// Copies the source playlist's metadata onto the expander, with
								// its folder used as the key, so the built playlist keeps it.
								expander.description = fromPlaylist.description;
								expander.artist = fromPlaylist.artist;
								expander.imageUrl = fromPlaylist.imageUrl;
								expander.album = fromPlaylist.album;
								expander.key = fromPlaylist.folder;
								expander.ownerClassName = fromPlaylist.ownerClassName;
								// If the expander is cancelled during the build, the check below
								// reports cancellation instead of success.
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				// Runs after a cancellation too, so the final status is settled here
				if(playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				} else if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the source playlist, not the expanded one, before
					// currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(fromPlaylist);
					if(playlist != null) {
						Intent playlistLoadedIntent = new Intent();
						playlistLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist is replaced before the broadcast goes out, so
						// receivers calling getCurrentPlaylist get the expanded one.
						currentPlaylist = playlist;
						playlistLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						localBroadcaster.sendBroadcast(playlistLoadedIntent);
					}
					// Runs in the same worker pass, so the status moves from EXPANDED to SAVING,
					// then to SAVED or ERROR_SAVING.
					if(saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else if(!cancelled) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
			// Without the extra the maximum age is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms.
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
			// A missing or empty name ends the load with ERROR_LOADING before any file is read.
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			
			// A cancel from any of the three sources wins over the result, so a playlist read
			// before the cancel is not broadcast and currentPlaylist keeps its old value.
			if(cancelled || (playlistLoader != null && playlistLoader.isCancelled())
					|| (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if(playlist != null) {
				if(playlist != null) {
					Intent playlistLoadedIntent = new Intent();
					playlistLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
					playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					playlistLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
					playlistLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					localBroadcaster.sendBroadcast(playlistLoadedIntent);
				}
			} else {
				// The status left by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING, goes
				// with the broadcast so receivers learn why nothing loaded.
				Intent playlistNotLoadedIntent = new Intent();
				playlistNotLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
				playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				playlistNotLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
				playlistNotLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
				localBroadcaster.sendBroadcast(playlistNotLoadedIntent);
			}
		} else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.SAVE".equals(action)) {
			// SAVE always writes the shared current playlist; the intent supplies only the file
			// name.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
			Playlist playlist = currentPlaylist;
			savePlaylist(playlist, filename);
		} else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}
	
	
	/**
	 * Falls back to UNKNOWN when no status has been stored yet.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager", MODE_PRIVATE);
		if(sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	
	/**
	 * commit() writes synchronously, so readStatus sees the new value as soon as setStatus
	 * returns.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager", MODE_PRIVATE);
		if(sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if(sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString(key, status.name());
				sharedPreferencesEditor.commit();
			}
		}
	}

	
	/**
	 * Keeps the field and the stored copy in step; every status change after construction goes
	 * through here.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Each load gets a new loader, kept in the field so cancel requests can reach it.
		playlistLoader = new Playlist.PlaylistLoader();
		if(playlistLoader != null) {
			try {
				// The clock is read before loading, so the time spent reading the file is not
				// counted in the age.
				long nowMillis = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long ageMillis = nowMillis - playlistLoader.timestamp;
					// Example: with the one-day limit of 86,400,000 ms, a file stamped 90,000,000
					// ms ago is STALE and returns null, and a timestamp in the future gives a
					// negative age, which is also STALE. A limit of 0 or less accepts any age.
					if(maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Only a fresh playlist is returned and passed to AudioService.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if(playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}  catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
}
