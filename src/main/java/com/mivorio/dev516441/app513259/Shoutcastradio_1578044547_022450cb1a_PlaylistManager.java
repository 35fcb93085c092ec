/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by local broadcast. Every step records a PlaylistStatus in the volatile
 * status field and in private shared preferences under "STATUS", so the static helpers can read
 * progress from any context without a service instance. A loaded or expanded playlist is kept in
 * the static currentPlaylist, which EXPAND and SAVE then work on, so either needs an earlier LOAD
 * or setCurrentPlaylist. CANCEL is handled in onStartCommand on the main thread: it sets a flag,
 * cancels the active loader or expander and stops the service.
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

public class Shoutcastradio_1578044547_022450cb1a_PlaylistManager extends IntentService {
  /**
   * Set in onCreate, before any request is handled; every result goes out through it, so only
   * receivers in this process get the broadcasts.
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Volatile because onStartCommand and onDestroy change its state on the main thread while
   * onHandleIntent uses it on the worker thread; both loading and saving replace it.
   */
  private volatile Playlist.PlaylistLoader loader;

  /**
   * Only a CANCEL start command sets it, and nothing here clears it, so LOAD and EXPAND requests
   * handled afterwards by this instance report cancellation.
   */
  private volatile boolean cancelled;

  private volatile Playlist.PlaylistExpander expander;

  private volatile PlaylistStatus status;

  /**
   * Static, so it outlives a single service instance; a successful load or expand replaces it.
   */
  private static Playlist currentPlaylist;

  public Shoutcastradio_1578044547_022450cb1a_PlaylistManager() {
    super("Shoutcastradio_1578044547_022450cb1a_PlaylistManager");
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, which only tests positive ages;
   * an intent without this extra gets the 86400000 ms default in onHandleIntent instead.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578044547_022450cb1a_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null on cancel, failure, stale file, missing file or IO error. Cancel returns without
   * a new status, so status stays LOADING; failure sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Taken before the load, so the age compares the file's timestamp with the moment loading
        // began.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (loader.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        if ((loader.isCancelled()) || (loader.hasFailed()))
          return playlist;
        // A positive maxAgeMillis rejects files older than that age (or dated in the future).
        long age = now - loader.timestamp;
        // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age 90000000
        // exceeds the limit and the result is STALE.
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = loader.getPlaylist(this);
        // AudioService hears of the playlist here, before onHandleIntent stores it in
        // currentPlaylist and broadcasts PLAYLIST_LOADED.
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      } catch (FileNotFoundException notFoundException) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioException) {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * The action and broadcast names in this class start with this prefix; the extra keys use a
   * shorter prefix and do not.
   */
  public static String getActionPrefix() {
    return "com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.";
  }

  /**
   * Lets a caller supply the playlist that EXPAND and SAVE act on without a LOAD.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  private void sendSavedBroadcast(String filename) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * The STATUS extra comes from the field, so callers set the status first; filename and playlist
   * id are added only when non-null.
   */
  private void sendErrorBroadcast(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
   * error broadcast; only a successful save returns early.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any load loader; onDestroy leaves it running while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null)
        return;
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(filename);
        return;
      } catch (IOException ioException) {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(filename, null);
  }

  /**
   * Field and preferences are written together so the worker thread and readers in other
   * components see the same state.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void saveStatus(String key, PlaylistStatus value) {
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager", MODE_PRIVATE);
    if (preferences == null)
      return;
    SharedPreferences.Editor editor = preferences.edit();
    if (editor == null)
      return;
    editor.putString(key, value.name());
    // commit writes synchronously, so the new status is stored before the next step or broadcast.
    editor.commit();
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Reads preferences, not the field, and gives UNKNOWN when no status was ever stored; a stored
   * name that matches no constant makes valueOf throw IllegalArgumentException.
   */
  private static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager", MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS")))
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    // EXPANDING counts as loading here and as saving in isSaving, so during an expansion both
    // report true.
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A loader is cancelled only when no save is in progress; the expander is cancelled whenever
    // it is running or pending.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending())))
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending())))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.LOAD".equals(action)) {
      // Set first so isLoading reports true for the whole read.
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
      long maxAgeMillis = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      Playlist loadedPlaylist;
      if ((filename != null) && (!"".equals(filename))) {
        loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation, by flag or by loader or expander state, takes precedence over the load
        // result.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(filename, null);
          return;
        }
      } else {
        // A missing or empty filename fails without creating a loader.
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      if (loadedPlaylist != null) {
        if (loadedPlaylist != null) {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          // Stored before the broadcast so receivers calling getCurrentPlaylist see the new
          // playlist.
          currentPlaylist = loadedPlaylist;
          loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
          loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
          broadcastManager.sendBroadcast(loadedIntent);
        }
        return;
      }
      // Reached when loadPlaylist returned null without a cancel.
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
      notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
      notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
      broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.EXPAND".equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist sourcePlaylist = currentPlaylist;
      String playlistId;
      Playlist expandedPlaylist;
      // Expansion needs a current playlist; with none it fails at once.
      if (sourcePlaylist != null) {
        playlistId = sourcePlaylist.id;
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      // Each id must name a string-array resource; an absent extra gives 0.
      int filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // A null filename passes this test; savePlaylist then rejects it and reports ERROR_SAVING.
      if ((!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        saveAfterExpanding = true;
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, sourcePlaylist.id);
        return;
      } else if (sourcePlaylist != null) {
        Resources resources = getResources();
        if (resources != null) {
          expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
          if (expander != null) {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            expander.author = sourcePlaylist.author;
            expander.imageUrl = sourcePlaylist.imageUrl;
            expander.description = sourcePlaylist.description;
            expander.genre = sourcePlaylist.genre;
            // The source's folder goes into the expander's key; the other fields keep their names.
            expander.key = sourcePlaylist.folder;
            expander.ownerClassName = sourcePlaylist.ownerClassName;
            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
          } else {
            expandedPlaylist = null;
          }
        } else {
          expandedPlaylist = null;
        }
      } else {
        expandedPlaylist = null;
      }
      // A CANCEL that arrives while tracks are added or built is reported as CANCELLED_EXPANDING
      // even if a playlist was built.
      if ((expander != null) && (expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      if (expandedPlaylist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService gets the source playlist, before currentPlaylist is replaced with the
        // expanded one.
        AudioService.onPlaylistExpanded(sourcePlaylist);
        if (expandedPlaylist != null) {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = expandedPlaylist;
          expandedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          broadcastManager.sendBroadcast(expandedIntent);
        }
        if (!saveAfterExpanding)
          return;
        // Runs after the EXPANDED broadcast, so the status moves on to SAVING and then SAVED or
        // ERROR_SAVING.
        savePlaylist(expandedPlaylist, filename);
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      sendErrorBroadcast(null, playlistId);
      return;
    } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.SAVE".equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      // With no current playlist, savePlaylist reports ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME"));
      return;
    } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.CANCEL".equals(action)) {
          // A CANCEL intent reaching the queue was already acted on in onStartCommand.
          return;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      // Cancellation is handled here, before the request queue reaches onHandleIntent.
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.CANCEL".equals(action)) {
        // Written on the main thread and read by the worker after its current step.
        cancelled = true;
        if (loader != null)
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null)
          expander.cancel();
        // Stopping the service leads to onDestroy, which also cancels a running loader or
        // expander.
        stopSelf();
      }
    }
    // The CANCEL intent is still passed on and queued, where onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
