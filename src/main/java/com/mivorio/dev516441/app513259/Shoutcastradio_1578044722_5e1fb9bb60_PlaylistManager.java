/*
 * Runs playlist work on an IntentService worker thread: a LOAD reads a file, an EXPAND builds a
 * new playlist from string-array resources and the loaded playlist's metadata, and a SAVE writes
 * the loaded playlist to a file. Each stage writes its status to a field and to private
 * SharedPreferences, and sends the outcome as a local broadcast. LOAD and EXPAND results are kept
 * in the static loadedPlaylist, which EXPAND and SAVE read. A CANCEL goes through onStartCommand
 * on the main thread, where it sets a volatile flag and cancels the current loader or expander
 * while the worker checks them.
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

public class Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager extends IntentService
{
	// Extras are keyed with a shorter prefix than actions and broadcasts.
	private static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.";

	/**
	 * Static, so it outlives one service instance and is shared with callers of
	 * setLoadedPlaylist/getLoadedPlaylist; EXPAND and SAVE need a prior LOAD or setLoadedPlaylist,
	 * or they fail on null.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Mirror of the last setStatus value; broadcastError and the NOT_LOADED broadcast read it for
	 * their STATUS extra, and onDestroy reads it on the main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the worker thread and read or cancelled from onStartCommand and onDestroy on the
	 * main thread, hence volatile, like expander and cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent; nothing in this class sets it back to false, so it holds for the
	 * rest of this instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager()
	{
		super("Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager");
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.";
	}

	/**
	 * The max age of 0 turns off the staleness check in loadPlaylist; an intent without that extra
	 * gets 86400000 ms (24 h) in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns null on cancellation, loader failure, staleness or an I/O error. On cancellation the
	 * status is left as the caller set it; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		// Stored in the field, not a local, so a CANCEL or onDestroy can mark it cancelled while
		// load() runs.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before load(), so time spent loading does not count toward the playlist's
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed())
				{
					if (loader.hasFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				else
				{
					// Skip playlists older than the maximum age, or dated in the future.
					long diff = now - loader.timestamp;
					// With maxAge 86400000, a file stamped 90000000 ms ago gives diff 90000000 and
					// is STALE; one stamped 5000 ms ahead gives diff -5000 and is STALE too;
					// maxAge 0 skips both tests.
					if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService hears of the playlist before onHandleIntent stores it and
				// broadcasts PLAYLIST_LOADED.
				AudioService.onPlaylistLoaded(playlist);
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// Saves the given playlist to the specified filename.
	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		// A null playlist, null filename or empty filename skips the save and drops to the
		// ERROR_SAVING tail.
		if (playlistToSave != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader while status is SAVING keeps onDestroy from cancelling it
			// mid-write.
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader == null)
			{
				return;
			}
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here skips the error tail; an IOException falls through to
				// ERROR_SAVING and an error broadcast.
				return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Field and preferences are updated together, so broadcasts built from the field and static
	 * readers of the preferences agree.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		// The status is kept in SharedPreferences so that clients can query it.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit() finishes the write before returning, so a client that calls readStatus
				// after the broadcast that follows sees the new status.
				editor.commit();
			}
		}
	}

	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading too; isSaving likewise counts EXPANDING.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	private static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				// A missing key gives UNKNOWN; setStatus stores status.name(), and valueOf throws
				// IllegalArgumentException for any string that is not an enum name.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Lets a caller supply the playlist that a later EXPAND or SAVE works on, without a LOAD.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast; onCreate runs before the first onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Stop any unfinished load or expansion.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	// Handles the intents on a background worker thread so that onHandleIntent() can
	// run for a long time without blocking the main application thread.
	@Override protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action))
			{
				// Set first so pollers see LOADING even when the filename turns out to be missing.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
				long maxAge = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					// loadPlaylist returns null on cancel without changing status, so this check
					// sets CANCELLED_LOADING; any of the three signals discards a playlist even if
					// one was returned.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						// load cancelled, don't set the loaded playlist.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent i = new Intent();
								i.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast goes out, so a receiver calling
								// getLoadedPlaylist gets this playlist.
								loadedPlaylist = playlist;
								i.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
								i.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(i);
							}
						}
						else
						{
							Intent i = new Intent();
							i.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries whatever loadPlaylist last set (STALE, NOT_FOUND,
							// ERROR_LOADING).
							i.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
							i.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
							broadcastManager.sendBroadcast(i);
						}
					}
				}
				else
				{
					// A missing or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ((getActionPrefix() + "action.EXPAND").equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// A null here, from no prior LOAD or setLoadedPlaylist, ends in ERROR_EXPANDING
				// with no filename or id.
				Playlist playlist = Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.loadedPlaylist;
				if (playlist != null)
				{
					String playlistId = playlist.id;
					// Each id must name a string-array resource; with the default 0,
					// getStringArray below throws Resources.NotFoundException.
					int fileResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
					int titleResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
					int descriptionResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
					String saveAsFile = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
					// A null filename passes the empty test, since "".equals(null) is false, and
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(saveAsFile) && intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false));
					Playlist expandedPlaylist = null;
					// A CANCEL already received skips reading the resources.
					if (cancelled)
					{
						// expand cancelled, don't set the expanded playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							String[] files = null;
							String[] titles = null;
							String[] descriptions = null;
							String[] trackTypeStrings = null;
							// Kept in the field so a CANCEL can stop addTracks and build while
							// they run.
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (this.expander != null)
							{
								files = resources.getStringArray(fileResId);
								titles = resources.getStringArray(titleResId);
								descriptions = resources.getStringArray(descriptionResId);
								trackTypeStrings = resources.getStringArray(trackTypeResId);
								this.expander.description = playlist.description;
								this.expander.link = playlist.link;
								this.expander.author = playlist.author;
								this.expander.imageUrl = playlist.imageUrl;
								this.expander.key = playlist.folder;
								this.expander.ownerClassName = playlist.ownerClassName;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypeStrings).build();
							}
						}
					}

					// Checked after build, so output from an expander cancelled midway is thrown
					// away.
					if (this.expander != null && this.expander.isCancelled())
					{
						// expander cancelled, don't set the expanded playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null)
						{
							Intent i = new Intent();
							i.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the loaded playlist before the broadcast and before the
							// save below, so a later SAVE writes the expanded one.
							loadedPlaylist = expandedPlaylist;
							i.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(i);
						}
						if (saveAfterExpanding)
						{
							// savePlaylist moves status on to SAVING and then SAVED or
							// ERROR_SAVING, replacing EXPANDED.
							savePlaylist(expandedPlaylist, saveAsFile);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ((getActionPrefix() + "action.SAVE").equals(action))
			{
				// savePlaylist sets SAVING again; a null loadedPlaylist or missing filename ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.loadedPlaylist, intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME"));
			}
			else if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				// Cancelling is handled in onStartCommand().
			}
		}

	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * The STATUS extra comes from the status field, so callers set status before calling; filename
	 * and id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
			Intent i = new Intent();
			i.setAction(getActionPrefix() + "broadcast.ERROR");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
			if (filename != null) i.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
			if (playlistId != null) i.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
			broadcastManager.sendBroadcast(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelled = true;
				if ((loader != null)) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// onDestroy then runs and cancels the loader and expander again.
				stopSelf();
			}
		}
		// The superclass queues every intent, CANCEL included, for onHandleIntent, which does
		// nothing with CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
