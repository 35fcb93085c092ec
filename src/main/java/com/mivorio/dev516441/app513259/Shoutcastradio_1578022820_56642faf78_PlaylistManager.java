/*
 * Runs playlist loading, expanding and saving as queued work on an IntentService worker thread,
 * and reports each outcome through in-process LocalBroadcastManager broadcasts. onHandleIntent
 * dispatches on the intent action to loadPlaylist, the inline expand path or savePlaylist. Each
 * step records a PlaylistStatus through setStatus, which also persists it to SharedPreferences so
 * the static isBusy checks can read it without a handle on the service. The last loaded or
 * expanded playlist is held in the static currentPlaylist, which EXPAND and SAVE work from. A
 * CANCEL intent is acted on in onStartCommand on the main thread, setting the volatile cancelled,
 * loader and expander state that the worker checks after each step.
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

public class Shoutcastradio_1578022820_56642faf78_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives any one service instance and is shared with callers of
   * getCurrentPlaylist and setCurrentPlaylist; it is replaced after each successful load or
   * expand.
   */
  private static Playlist currentPlaylist;
  /**
   * Set in onCreate; every broadcast goes through it, so the broadcasts are only seen inside this
   * app's process.
   */
  private LocalBroadcastManager broadcaster;
  /**
   * Written by onStartCommand on the main thread and read by the worker thread, hence volatile.
   */
  private volatile boolean cancelled;
  /**
   * Expander and loader for the work in progress, kept in fields so that onStartCommand and
   * onDestroy, on the main thread, can cancel them.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Mirrors the status last persisted by setStatus; broadcastError and the PLAYLIST_NOT_LOADED
   * broadcast report its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Shoutcastradio_1578022820_56642faf78_PlaylistManager()
  {
    super("Shoutcastradio_1578022820_56642faf78_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent for this service; the max age of 0 turns off the staleness test in
   * loadPlaylist, so a saved file of any age is accepted.
   */
  static Intent buildLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578022820_56642faf78_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. The status is
   * set in the stale, missing, unreadable and failed cases, and the caller broadcasts that status.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    // Stored in the field before loading starts, so a CANCEL handled on the main thread can mark
    // this loader cancelled while it loads.
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader currentLoader = this.loader;
    Playlist result = null;
    if (currentLoader != null)
    {
      PlaylistStatus failure;
      try
      {
        long startTime = System.currentTimeMillis();
        this.loader.load(this, filename);
        // A cancelled load that has not failed returns null without setting a status;
        // onHandleIntent then sees the cancellation and sets CANCELLED_LOADING.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age is measured from when loading began. Example with maxAge 86400000: timestamp 100
          // and start 500 give age 400, accepted; timestamp 600 gives age -100, rejected as STALE.
          long age = startTime - this.loader.timestamp;
          // A positive max age rejects saved playlists that are too old or dated in the future
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return result;
          }
          result = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent stores the playlist in currentPlaylist and
          // broadcasts it.
          AudioService.onPlaylistLoaded(result);
        }
        else if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
      }
      catch (FileNotFoundException e)
      {
        // This catch has to come before the IOException one because FileNotFoundException is a
        // subclass; a missing file reports NOT_FOUND rather than ERROR_LOADING.
        failure = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        failure = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failure);
    }
    return result;
  }
  
  /**
   * Prefix shared by the action and broadcast strings; the extras use a different prefix.
   */
  public static String getActionPrefix()
  {
    return "com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist (for example SAVE before any load) or a null or empty filename fails at once
    // with ERROR_SAVING and an error broadcast carrying no playlist id.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // A new loader wraps the playlist for writing and is kept in the field; onDestroy leaves the
    // loader alone while the status is SAVING.
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader == null) {
      return;
    }
    try
    {
      this.loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * Updates the field and the persisted copy together; saveStatus uses commit(), which writes
   * synchronously, so readStatus sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
    this.broadcaster.sendBroadcast(broadcastIntent);
  }
  
  private void saveStatus(String key, PlaylistStatus value)
  {
    // Same preferences file and key that readStatus uses; the enum is stored by its name.
    SharedPreferences sp = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager", MODE_PRIVATE);
    if (sp == null) {
      return;
    }
    SharedPreferences.Editor editor = sp.edit();
    if (editor != null)
    {
      editor.putString(key, value.name());
      editor.commit();
    }
  }
  
  /**
   * The status extra comes from the current status field, so callers must call setStatus first;
   * filename and playlist id are attached only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(broadcastIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the persisted status, so it works from any ContextWrapper; LOADING and EXPANDING both
   * count as busy.
   */
  static boolean isBusyLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * EXPANDING counts here too, as an EXPAND intent with SAVE_AFTER_EXPANDING ends in savePlaylist.
   */
  static boolean isBusySaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Returns UNKNOWN when nothing has been stored yet; otherwise the stored name is turned back
   * into the enum with valueOf.
   */
  private static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = contextWrapper.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager", MODE_PRIVATE);
    if ((sp != null) && (sp.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any intent is handled, since every broadcast method uses it;
    // IntentService runs onCreate before onHandleIntent.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A pending or running loader is marked cancelled unless a save is in progress, which lets a
    // save finish; a pending or running expander is cancelled in every case.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.LOAD".equals(action))
      {
        // Set first so that isBusyLoading reports true for the whole load.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
        // A missing max age defaults to one day (86400000 ms); buildLoadIntent always sends 0.
        long maxAge = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Cancellation is checked after the load returns and wins over any result, so a
          // cancelled load never broadcasts PLAYLIST_LOADED.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          if (playlist != null)
          {
            if (playlist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              // Stored before the broadcast so that receivers calling getCurrentPlaylist see the
              // new playlist.
              currentPlaylist = playlist;
              broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
              broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcaster.sendBroadcast(broadcastIntent);
            }
            return;
          }
          // No playlist came back; the status extra holds whatever loadPlaylist left, such as
          // STALE, NOT_FOUND or ERROR_LOADING.
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcastIntent.addCategory("android.intent.category.DEFAULT");
          broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
          broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
          this.broadcaster.sendBroadcast(broadcastIntent);
          return;
        }
        // A null or empty filename is reported as ERROR_LOADING.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        // Expanding works from the playlist stored by a load, an earlier expand or
        // setCurrentPlaylist; without one it fails at once.
        Playlist oldPlaylist = currentPlaylist;
        if (oldPlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = oldPlaylist.id;
        // Each extra names a string-array resource, and the four arrays are passed to addTracks
        // together.
        int fileResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
        int titleResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypeResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
        boolean save = false;
        // A null filename still passes this test, so with the flag set savePlaylist receives null
        // and reports ERROR_SAVING.
        if ((!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
          save = true;
        }
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, oldPlaylist.id);
          return;
        }
        else if (oldPlaylist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // The new playlist keeps the old id and title and copies description, author, image
            // URL, owner class name and folder (as key) before the tracks are added.
            this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
            if (this.expander != null)
            {
              String[] filenames = resources.getStringArray(fileResId);
              String[] titles = resources.getStringArray(titleResId);
              String[] descriptions = resources.getStringArray(descriptionResId);
              String[] trackTypes = resources.getStringArray(trackTypeResId);
              this.expander.description = oldPlaylist.description;
              this.expander.author = oldPlaylist.author;
              this.expander.imageUrl = oldPlaylist.imageUrl;
              this.expander.key = oldPlaylist.folder;
              this.expander.ownerClassName = oldPlaylist.ownerClassName;
              playlist = this.expander.addTracks(filenames, titles, descriptions, trackTypes).build();
            }
          }
        }
        // The expander may have been cancelled from the main thread while it was building; in that
        // case the result is dropped.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (playlist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the old playlist, before currentPlaylist is replaced by the
          // expanded one.
          AudioService.onPlaylistExpanded(oldPlaylist);
          if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcaster.sendBroadcast(broadcastIntent);
          }
          // Saving runs after the EXPANDED broadcast, so the status moves on to SAVING and then to
          // SAVED or ERROR_SAVING.
          if (save) {
            savePlaylist(playlist, filename);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever currentPlaylist holds; if nothing has been loaded, savePlaylist reports
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // IntentService handles intents one at a time on its worker thread, so a CANCEL sent there
    // would wait behind the current work; here it is acted on at once, on the main thread.
    if ((intent != null) && ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
