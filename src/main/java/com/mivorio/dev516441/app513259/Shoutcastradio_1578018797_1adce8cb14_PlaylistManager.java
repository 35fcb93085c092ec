/*
 * Runs playlist work on the IntentService worker thread: load intents read a saved playlist
 * through Playlist.PlaylistLoader, expand intents build a larger playlist from string-array
 * resources on top of the last loaded one, and save intents write the last playlist to a file.
 * Each step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so
 * the static isLoading, isExpanding and isSaving checks can read it from any context. Results go
 * out as local broadcasts whose extras carry the status, filename or playlist id. Cancel intents
 * are handled in onStartCommand on the main thread, so they can mark the running loader or
 * expander while onHandleIntent is busy. The static lastPlaylist links a load to a later expand or
 * save.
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

public class Shoutcastradio_1578018797_1adce8cb14_PlaylistManager extends IntentService
{
  private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.action.EXPAND";
  private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.action.CANCEL";
  private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.action.SAVE";
  /**
   * Replaced by each load and each save; onDestroy and onStartCommand write CANCELLED into its
   * state from the main thread, which is why the field is volatile.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Kept after an expand finishes, so a later load still checks whether this expander reports
   * cancelled.
   */
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
   * its name into their STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a cancel intent and never cleared, so for the rest of this service instance every
   * load ends as CANCELLED_LOADING, and every expand that has a last playlist ends as
   * CANCELLED_EXPANDING.
   */
  private volatile boolean cancelled;

  /**
   * Static, so it outlives a single service instance; a successful load or expand sets it, as does
   * setLastPlaylist, and expand and save read it.
   */
  private static Playlist lastPlaylist = null;
  
  /**
   * Passes a max age of 0, which loadPlaylist treats as accepting a playlist of any age.
   */
  static Intent createLoadIntent(Context context, String filename) {
	Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.class);
	intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
	intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
	return intent;
  }
  
  public Shoutcastradio_1578018797_1adce8cb14_PlaylistManager() 
  {
	// The string names the worker thread that runs onHandleIntent.
	super("Shoutcastradio_1578018797_1adce8cb14_PlaylistManager");
  }
  
  /**
   * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
   * or failed. Except on cancel, the status says which.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
	Playlist playlist = null;
  	loader = new Playlist.PlaylistLoader();
  	if (loader != null) {
  	  try {
  		// now is taken before load runs, so the age is measured from when loading began; a
  		// timestamp later than now gives a negative age, which also counts as stale when maxAge is
  		// positive.
  		long now = System.currentTimeMillis();
  		loader.load(this, filename);
  		// On cancel no status is set here, so LOADING stays until onHandleIntent replaces it with
  		// CANCELLED_LOADING.
  		if (!loader.isCancelled()) {
  		  if (!loader.hasFailed()) {
  			// Example: a timestamp 1,000 ms before now with maxAge 500 gives age 1,000, which
  			// exceeds 500, so the status becomes STALE and null is returned.
  			long age = now - loader.timestamp;
  			// a non-positive max age accepts a playlist of any age
  			if (maxAge > 0 && (age < 0 || age > maxAge)) {
  			  setStatus(PlaylistStatus.STALE);
  			}
  			else {
  			  playlist = loader.getPlaylist(this);
  			  setStatus(PlaylistStatus.FRESH);
  			  // AudioService gets the playlist before onHandleIntent stores it in lastPlaylist and
  			  // broadcasts it.
  			  AudioService.onPlaylistLoaded(playlist);
  			}
  		  }
  		  else {
  			setStatus(PlaylistStatus.ERROR_LOADING);
  		  }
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
	return playlist;
  }
  
  /**
   * Common prefix of every action and broadcast string in this class, so a receiver can match them
   * all by prefix.
   */
  public static String getActionPrefix() {
	return "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.";
  }
  
  static void setLastPlaylist(Playlist playlist) {
	lastPlaylist = playlist;
  }
  
  /**
   * A null playlist, or a null or empty filename, skips the write and goes straight to
   * ERROR_SAVING with an error broadcast. An IOException ends the same way after its stack trace
   * is printed. Success sets SAVED and broadcasts PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String filename) {
	boolean success = false;
	if (playlist != null && filename != null && !"".equals(filename)) {
	  setStatus(PlaylistStatus.SAVING);
	  // Replaces the loader field, so a cancel arriving during the write marks this saving loader;
	  // onDestroy leaves it alone while the status is SAVING.
	  loader = new Playlist.PlaylistLoader(playlist);
	  if (loader != null) {
		try {
		  loader.save(this, filename);
		  setStatus(PlaylistStatus.SAVED);
		  broadcastPlaylistSaved(filename);
		  success = true;
		}
		catch (IOException e) {
		  e.printStackTrace();
		}
	  }
	}
	if (!success) {
	  setStatus(PlaylistStatus.ERROR_SAVING);
	  broadcastError(filename, null);
	}
  }

  /**
   * The field is written first, then the name is stored with a synchronous commit, so readStatus
   * sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus status) {
	this.status = status;
	saveStatus("STATUS", status);
  }
  
  private void broadcastPlaylistSaved(String filename) {
	Intent broadcast = new Intent();
	broadcast.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_SAVED");
	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
	broadcastManager.sendBroadcast(broadcast);
  }
  
  /**
   * Uses the same preference file name as readStatus; the status is stored by enum name under the
   * key given, which is always STATUS here.
   */
  private void saveStatus(String key, PlaylistStatus status) {
	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager", Context.MODE_PRIVATE);
	if (prefs != null) {
	  SharedPreferences.Editor editor = prefs.edit();
	  if (editor != null) {
		editor.putString(key, status.name());
		editor.commit();
	  }
	}  
  }
  
  /**
   * Sends the current status field, so callers set the status first; a null filename or playlist
   * id leaves that extra out.
   */
  private void broadcastError(String filename, String playlistId) {
	Intent broadcast = new Intent();
	broadcast.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.ERROR");
	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
	if (filename != null) {
	  broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
	}
	if (playlistId != null) {
	  broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	}
	broadcastManager.sendBroadcast(broadcast);
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper) {
	PlaylistStatus status = readStatus(contextWrapper);
	return (status == PlaylistStatus.EXPANDING);
  }
  
  static Playlist getLastPlaylist() {
	return lastPlaylist;
  }
  
  /**
   * EXPANDING also counts as loading.
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
	PlaylistStatus status = readStatus(contextWrapper);
	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * EXPANDING also counts as saving, because an expand may save afterwards.
   */
  static boolean isSaving(ContextWrapper contextWrapper) {
	PlaylistStatus status = readStatus(contextWrapper);
	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns UNKNOWN when no status has ever been stored; otherwise it parses the stored enum name.
   */
  private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager", Context.MODE_PRIVATE);
	if (prefs != null) {
	  if (prefs.contains("STATUS")) {
		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	  }
	}
	return status;
  }

  @Override
  public void onCreate() {
	super.onCreate();
	// Every broadcast method uses this manager, so broadcasts work only after onCreate has run.
	broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
	// The loader is skipped while the status is SAVING; otherwise a pending or running loader is
	// marked CANCELLED by writing its state directly, and a pending or running expander is told to
	// cancel.
	if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
	  loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	}
	if (expander != null && (expander.isPending() || expander.isRunning())) {
	  expander.cancel();
	}
	super.onDestroy();
  }
  
  /**
   * Handles one queued intent at a time on the worker thread; the action selects one of four
   * branches, and any other action does nothing.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
	
	if (intent != null) {
	  String broadcast;
	  final String action = intent.getAction();
	  if (ACTION_LOAD.equals(action)) {
		// LOADING is stored before the filename check, so isLoading reports true from the very
		// start.
		setStatus(PlaylistStatus.LOADING);
		String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
		// This default applies only when the extra is absent; createLoadIntent always supplies 0.
		long maxAge = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
		if (filename == null || "".equals(filename)) {
		  setStatus(PlaylistStatus.ERROR_LOADING);
		  broadcastError(filename, null);
		}
		else {
		  Playlist playlist = loadPlaylist(filename, maxAge);
		  // The load counts as cancelled if the cancel flag is set, the loader reports cancelled,
		  // or an expander left over from an earlier expand reports cancelled.
		  if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
			// A null result without a cancel means STALE, NOT_FOUND or ERROR_LOADING, and that
			// status goes out in the STATUS extra.
			if (playlist == null) {
			  broadcast = "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
			  Intent broadcastIntent = new Intent();
			  broadcastIntent.setAction(broadcast);
			  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			  broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
			  broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
			  broadcastManager.sendBroadcast(broadcastIntent);
			}
			else {
			  if (playlist != null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The static field is updated before the broadcast, so a receiver calling
				// getLastPlaylist gets this playlist.
				lastPlaylist = playlist;
				broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
				broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			  }
			}
		  }
		  else {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		  }
		}
	  }
	  else if (ACTION_EXPAND.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		Playlist playlist = null;
		// The static field is read once into a local, so the same base playlist is used throughout
		// even if setLastPlaylist runs during the expand.
		Playlist lastPlaylist = Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.lastPlaylist;
		if (lastPlaylist != null) {
		  String plId = lastPlaylist.id;
		  // The four resource ids name the string arrays that are passed, in this order, to
		  // addTracks; each defaults to 0 when its extra is missing.
		  int filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
		  int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
		  int descResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		  int typesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		  String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
		  // saveAfter needs the flag to be true and a filename that is not empty; a null filename
		  // passes this test, and savePlaylist then reports ERROR_SAVING.
		  boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		  if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, lastPlaylist.id);
			return;
		  }
		  else if (lastPlaylist != null) {
			Resources r = getResources();
			if (r != null) {
			  // The expander takes its id and title from the base playlist, and the lines below
			  // copy the remaining metadata, with folder going into key.
			  expander = new Playlist.PlaylistExpander(lastPlaylist.id, lastPlaylist.title);
			  if (expander != null) {
				String[] files = r.getStringArray(filesResId);
				String[] titles = r.getStringArray(titlesResId);
				String[] desc = r.getStringArray(descResId);
				String[] types = r.getStringArray(typesResId);
				expander.artist = lastPlaylist.artist;
				expander.album = lastPlaylist.album;
				expander.imageUrl = lastPlaylist.imageUrl;
				expander.genre = lastPlaylist.genre;
				expander.key = lastPlaylist.folder;
				expander.ownerClassName = lastPlaylist.ownerClassName;
				playlist = expander.addTracks(files, titles, desc, types).build();
			  }
			}
		  }
		  // The cancel check comes before the result check, so a cancel during the build wins even
		  // if a playlist was built.
		  if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, plId);
		  }
		  else if (playlist != null) {
			setStatus(PlaylistStatus.EXPANDED);
			// AudioService receives the base playlist captured above, while the static field and
			// the broadcast get the expanded one.
			AudioService.onPlaylistExpanded(lastPlaylist);
			if (playlist != null) {
			  Intent broadcastIntent = new Intent();
			  broadcastIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			  Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.lastPlaylist = playlist;
			  broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			  broadcastManager.sendBroadcast(broadcastIntent);
			}
			// The save runs after the EXPANDED broadcast, moving the status on to SAVING and then
			// to SAVED or ERROR_SAVING.
			if (saveAfter) {
			  savePlaylist(playlist, filename);
			}
		  }
		  else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, plId);
		  }
		}
		else {
		  // There was no loaded playlist to expand, so the error broadcast carries neither a
		  // filename nor an id.
		  setStatus(PlaylistStatus.ERROR_EXPANDING);
		  broadcastError(null, null);
		}
	  }
	  else if (ACTION_SAVE.equals(action)) {
		setStatus(PlaylistStatus.SAVING);
		String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
		// Saves the static last playlist; if nothing was loaded or expanded it is null, and
		// savePlaylist reports ERROR_SAVING.
		Playlist playlist = lastPlaylist;
		savePlaylist(playlist, filename);
	  }
	  else if (ACTION_CANCEL.equals(action)) {
		// cancelling is handled in onStartCommand
	  }
	}
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	if (intent != null) {
	  final String action = intent.getAction();
	  if (ACTION_CANCEL.equals(action)) {
		cancelled = true;
		if (loader != null) {
		  loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
		  expander.cancel();
		}
		stopSelf();
	  }
	}
	return super.onStartCommand(intent, flags, startId);
  }
  
}
