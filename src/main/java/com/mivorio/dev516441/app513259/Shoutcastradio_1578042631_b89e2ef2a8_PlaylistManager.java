/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports the outcomes through LocalBroadcastManager. onHandleIntent dispatches on the action
 * to loadPlaylist, savePlaylist or an expansion, setting a PlaylistStatus at each step. Every
 * status change goes through setStatus, which also writes it to SharedPreferences for the static
 * isLoading, isSaving and isExpanding checks. The static currentPlaylist holds the last loaded or
 * expanded playlist and feeds EXPAND and SAVE, so a load or setCurrentPlaylist must come first.
 * onStartCommand catches cancel intents and flags the running loader or expander.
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

public class Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager extends IntentService
{
	/**
	 * These are matched with equals in onHandleIntent. CANCEL is also acted on in onStartCommand,
	 * and it still reaches onHandleIntent through an empty branch.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.action.CANCEL";
	
	/**
	 * Request extras are read in onHandleIntent. The four RES_ID extras name string-array
	 * resources, and a missing int extra reads as 0.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * These extras go on outgoing broadcasts: STATUS carries PlaylistStatus.name() and PLAYLIST_ID
	 * carries the playlist's id.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this process
	 * get them.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.ERROR";
	
	/**
	 * saveStatus and readStatus must use the same file name and key for the persisted status to
	 * round-trip.
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES_FILENAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager";
	
	private static final String PLAYLIST_MANAGER_PREFERENCES_KEY_STATUS = "STATUS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. It is used only when a LOAD intent
	 * carries no max-age extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

	/** Instance of the localBroadcastManager to use for intent broadcasts. */
	private LocalBroadcastManager localBroadcastManager;

	/** Status of current operation. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * This field is volatile because onStartCommand and onDestroy set its state from the main
	 * thread while the worker uses it. savePlaylist also stores its own loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * It is not cleared after a request, so later isCancelled checks see the last expander built.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * It is set only by a CANCEL intent and stays true for the rest of this service instance. LOAD
	 * and EXPAND both check it.
	 */
	private volatile boolean cancelled;
	
	/**
	 * It is static so that it outlives the service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;
	
	public Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager()
	{
		super("Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager");
	}
	
	/**
	 * Builds an explicit LOAD intent addressed to this service class.
	 */
	static Intent createLoadIntent(final Context context,
								   final String filename)
	{
		Intent result = null;
		
		result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 skips the staleness test, because loadPlaylist only compares ages when
		// maxAgeMillis > 0.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return result;
	}

	/**
	 * Returns null when the playlist is stale, not found, unreadable, cancelled or failed. Cancel
	 * leaves the status unchanged, so it stays LOADING.
	 */
	private Playlist loadPlaylist(final String filename,
								  final long maxAgeMillis)
	{
		Playlist result = null;
		
		// The loader is stored in the field before loading, so a CANCEL that arrives meanwhile can
		// mark this loader.
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// now is taken before load, so the reading time does not add to the age.
				final long now = System.currentTimeMillis();
				
				// A FileNotFoundException from load maps to NOT_FOUND, and any other IOException
				// maps to ERROR_LOADING.
				loader.load(this, filename);

				if (! loader.isCancelled() &&
						! loader.hasFailed())
				{
					// Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
					// now, the age exceeds the limit and the result is STALE. A timestamp later
					// than now gives a negative age, which is also STALE.
					final long age = now - loader.timestamp;
					
					if (maxAgeMillis > 0 &&
						(age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified here, before onHandleIntent sends the LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(result);
					}
					
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// No need to show the exception.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Every ACTION and BROADCAST constant starts with this string; the EXTRA keys use a shorter
	 * prefix and do not.
	 */
	public static String getActionPrefix()
	{
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.";
	}
	
	/**
	 * Supplies the playlist that a later SAVE or EXPAND uses, without a LOAD.
	 */
	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes through a new PlaylistLoader that wraps the playlist. A null playlist, a null or
	 * empty filename, or an IOException from save ends as ERROR_SAVING with an ERROR broadcast.
	 * Success sets SAVED and broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist,
							  final String filename)
	{
		boolean ok = false;
		
		if (playlist != null &&
			filename != null &&
			! "".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null)
			{
				return;
			}
			
			try
			{
				loader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				ok = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		if (! ok)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,
						   null);
		}
	}
	
	/**
	 * setStatus sets the current status of the PlaylistStatus and persits that to the preferences.
	 * 
	 * @param status is the new current status.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		// The field is updated first because broadcastError reads it to fill STATUS.
		this.status = status;
		saveStatus(PLAYLIST_MANAGER_PREFERENCES_KEY_STATUS,
				   status);
	}
	
	private void broadcastSaved(final String filename)
	{
		final Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		localBroadcastManager.sendBroadcast(intent);	
	}
	
	/**
	 * name() is stored so readStatus can map it back with valueOf. commit writes synchronously, so
	 * a read right afterwards sees the value.
	 */
	private void saveStatus(final String key,
						    final PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_FILENAME,
															 Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * STATUS comes from the current status field, so the receiver learns which step failed or was
	 * cancelled. Filename and id are added only when non-null.
	 */
	private void broadcastError(final String filename,
					   			final String playlistId)
	{
		final Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ACTION_ERROR);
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
		
		localBroadcastManager.sendBroadcast(intent);	
	}
	
	/**
	 * isExpanding determines if passed ContextWrapper is expanding.
	 * 
	 * @param context is the context of an activity or service.
	 * 
	 * @return true if a playlist is expanding.
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		boolean result = false;
		
		// This reads the persisted value rather than an instance field, so it works from any
		// component, even after the service has stopped.
		final PlaylistStatus status = readStatus(context);
		
		result = (status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * isLoading determines if passed ContextWrapper is loading or expanding a playlist.
	 * 
	 * @param context is the context of an activity or service.
	 * 
	 * @return true if a playlist is loading or expanding.
	 */
	static boolean isLoading(final ContextWrapper context)
	{
		boolean result = false;
		
		final PlaylistStatus status = readStatus(context);
		
		result = (status == PlaylistStatus.LOADING ||
				  status == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	/**
	 * isSaving determines if passed ContextWrapper is saving or expanding a playlist.
	 * 
	 * @param context is the context of an activity or service.
	 * 
	 * @return true if a playlist is saving or expanding.
	 */
	static boolean isSaving(final ContextWrapper context)
	{
		boolean result = false;
		
		final PlaylistStatus status = readStatus(context);
		
		result = (status == PlaylistStatus.SAVING ||
				  status == PlaylistStatus.EXPANDING);
		
		return result;
	}

	/**
	 * readStatus reads the persisted status from the preferences.
	 * 
	 * @param context is the context of an activity or service.
	 * 
	 * @return the persisted status, or UNKNOWN if none is stored.
	 */
	private static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_FILENAME,
																	 Context.MODE_PRIVATE);
		
		if (prefs != null &&
			prefs.contains(PLAYLIST_MANAGER_PREFERENCES_KEY_STATUS))
		{
			// valueOf throws IllegalArgumentException for any name that is not a PlaylistStatus
			// constant, so only saveStatus should write this key.
			result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_PREFERENCES_KEY_STATUS,
													  	   PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		// This runs before any intent is handled, so every broadcast helper finds the manager set.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A load that is still pending or running is marked CANCELLED, except while the status is
		// SAVING, because savePlaylist keeps its loader in the same field.
		if (status != PlaylistStatus.SAVING &&
			loader != null &&
			(loader.isPending() ||
			 loader.isRunning()))
		{ 
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null &&
			(expander.isPending() ||
			 expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread for one queued intent at a time. LOAD, EXPAND and SAVE each set a
	 * starting status, then a final status, and send at least one broadcast.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Set load state.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
															  DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null &&
					! "".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename,
														   maxAgeMillis);

					// The expander check sees whatever an earlier EXPAND left in the field.
					if (cancelled ||
						((loader != null &&
						  loader.isCancelled()) ||
						 (expander != null &&
						  expander.isCancelled())))
					{
						// If a cancel request arrived since loading started or
						// if the loader or expander state has been set to Cancelled
						// then just kill this action.
						//
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename,
									   null);
						
						return;
					}
					
					if (playlist != null)
					{
						if (playlist != null)
						{
							final Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before sending, so a receiver that calls
							// getCurrentPlaylist gets the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							localBroadcastManager.sendBroadcast(broadcastIntent);	
						}
						
						return;
					}
					else
					{
						// The playlist was not loaded.
						// Report this and post the status as the error.
						//
						final Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						localBroadcastManager.sendBroadcast(broadcastIntent);	
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename,
								   null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Builds a new playlist from the current one plus tracks from four string arrays,
				// then makes it currentPlaylist.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist sourcePlaylist = currentPlaylist;
				
				if (sourcePlaylist != null)
				{
					final String playlistId = sourcePlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String savedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename forces the flag to false. A missing (null) filename still
					// honours the flag, and savePlaylist then ends in ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(savedPlaylistFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
																														 false));
					Playlist targetPlaylist = null;
					
					// A cancel that arrives before this point ends the request before any
					// resources are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null,
									   sourcePlaylist.id);
						return;
					}
					else if (sourcePlaylist != null)
					{
						final Resources res = getResources();
						
						if (res != null)
						{
							// Id and title pass through the constructor; the other metadata is
							// copied below, with folder going into key.
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id,
													   				 sourcePlaylist.title);
							
							if (expander != null)
							{
								// Each resource id must name a string array; otherwise
								// getStringArray throws Resources.NotFoundException, and that
								// includes the default 0.
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								
								expander.artist = sourcePlaylist.artist;
								expander.album = sourcePlaylist.album;
								expander.genre = sourcePlaylist.genre;
	
								expander.imageUrl = sourcePlaylist.imageUrl;
								expander.key = sourcePlaylist.folder;
								expander.ownerClassName = sourcePlaylist.ownerClassName;
								
								targetPlaylist = expander.addTracks(files,
										   							titles,
										   							descriptions,
										   							trackTypes).build();
							}
						}
					}
					
					// The cancel check runs after building because onStartCommand may cancel the
					// expander while addTracks runs. CANCELLED_EXPANDING takes precedence over a
					// built playlist.
					if ((expander != null &&
							  					expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null,
									   playlistId);
					}
					else if (targetPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(sourcePlaylist);
						
						if (targetPlaylist != null)
						{
							final Intent broadcastIntent = new Intent();
							
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = targetPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, targetPlaylist.id);
							
							localBroadcastManager.sendBroadcast(broadcastIntent);	
						}
						
						// The save runs on the same thread after the EXPANDED broadcast, so
						// listeners see EXPANDED and then SAVED or ERROR.
						if (saveAfterExpanding)
						{
							savePlaylist(targetPlaylist,
										 savedPlaylistFilename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null,
									   playlistId);
					}
				}
				else
				{
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null,
								   null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again and then SAVED or ERROR_SAVING. A null
				// currentPlaylist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
	
				savePlaylist(currentPlaylist,
							 intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL can reach a load or expand
	 * that is already running on the worker thread. The intent is still passed to super for
	 * queueing.
	 */
	@Override
	public int onStartCommand(final Intent intent,
							  final int flags,
							  final int startId)
	{
		if (intent != null &&
			ACTION_CANCEL.equals(intent.getAction()))
		{
			// A cancel request was received.
			// Inform the loader/expander to stop and set the flag.
			//
			cancelled = true;
			
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null)
			{
				expander.cancel();
			}
			
			// Once the service stops, onDestroy cancels any loader or expander that is still
			// pending or running.
			stopSelf();
		}

		return super.onStartCommand(intent,
									flags,
									startId);
	}
}
