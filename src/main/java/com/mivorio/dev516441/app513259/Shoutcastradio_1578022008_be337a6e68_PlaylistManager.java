/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, each chosen by
 * the intent action. Each request first records a status in private SharedPreferences through
 * setStatus, so the static query methods can report progress from any context. The outcome goes
 * out as a local broadcast carrying the file name, the playlist id or the status name. The loaded
 * or expanded playlist is kept in a static field shared with callers, and expansion both reads and
 * replaces it. A cancel action is caught in onStartCommand on the main thread and marks the
 * running loader or expander as cancelled.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mivorio.dev516441.app513259.Playlist.PlaylistExpander;
import com.mivorio.dev516441.app513259.Playlist.PlaylistLoader;
import com.mivorio.dev516441.app513259.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578022008_be337a6e68_PlaylistManager extends IntentService{
  /**
   * Volatile because the worker thread assigns these while onStartCommand and onDestroy, on the
   * main thread, read them in order to cancel.
   */
  private volatile PlaylistLoader fileHandler;
  private volatile PlaylistExpander expander;
  /**
   * Mirrors the persisted status and supplies the EXTRA_STATUS value of the error and not-loaded
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a cancel action and checked after a load finishes and before an expansion starts.
   */
  private volatile boolean cancelled;
  /**
   * Shared across the process: set by a successful load or expand and by setCurrentPlaylist, and
   * read by ACTION_SAVE and ACTION_EXPAND.
   */
  private static Playlist currentPlaylist;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;  

  /**
   * Builds a load request with a max age of 0, which loadPlaylist treats as accepting a stored
   * playlist of any age.
   */
  static Intent buildLoadIntent(Context ctx, String fileName){
    Intent i = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1578022008_be337a6e68_PlaylistManager.class);
    i.putExtra(EXTRA_FILENAME, fileName);
    i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return i;
  }

  /**
   * Returns the playlist only if the loader neither failed nor was cancelled and its timestamp is
   * fresh enough; otherwise it returns null and leaves the reason in status. Example: maxAge
   * 86400000 and a file stamped 90000000 ms before now gives STALE. A timestamp later than now
   * gives a negative age, which is also STALE unless maxAge is 0 or less.
   */
  private Playlist loadPlaylist(String fileName, long maxAge){
    Playlist playlist = null;
    fileHandler = new PlaylistLoader();
    if (fileHandler != null){
      try{
        // Taken before loading, so the time spent reading the file doesn't count toward the age.
        long now = System.currentTimeMillis();
        fileHandler.load(this, fileName);
        if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
          long age = now - fileHandler.timestamp;
          if (maxAge <= 0L || (age >= 0L && age <= maxAge)){//If we want this playlist.
            playlist = fileHandler.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
          else{
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (!fileHandler.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }        
      }
      catch (FileNotFoundException ex){
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e){
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }    
    return playlist;
  }

  /**
   * Ends with a dot, unlike PREFIX, so getPrefix() plus "action.LOAD" equals ACTION_LOAD.
   */
  public static String getPrefix(){
    return "com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.";
  }

  public Shoutcastradio_1578022008_be337a6e68_PlaylistManager(){
    // The name labels the IntentService worker thread.
    super("Shoutcastradio_1578022008_be337a6e68_PlaylistManager");
  }

  /**
   * A null playlist or a null or empty file name is reported as ERROR_SAVING with an error
   * broadcast, and nothing is written.
   */
  private void savePlaylist(Playlist playlist, String fileName){
    if (playlist == null || fileName == null || "".equals(fileName)){
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
    else{
      setStatus(PlaylistStatus.SAVING);		  
      fileHandler = new PlaylistLoader(playlist);//Populate PlaylistLoader with a playlist for save.
      if (fileHandler == null){
        return;
      }
      else{
        try{
          fileHandler.save(this, fileName);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(fileName);
        }
        catch (IOException e){
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(fileName, null);
        }
      }
    }
  }

  @Override
  public void onCreate(){
    super.onCreate();
    // Set up before any intent is handled, so every broadcast method can use it.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy(){
    // A save in progress is left to finish; only a running or pending load is marked cancelled.
    if (status != PlaylistStatus.SAVING){
      if (fileHandler != null && (fileHandler.isRunning() || fileHandler.isPending())){
        fileHandler.state = LoaderState.CANCELLED;
      }
    }
    if (expander != null && (expander.isRunning() || expander.isPending())){
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId){
    if (intent != null){
      final String action = intent.getAction();  
      if (ACTION_CANCEL.equals(action)){
        cancelled = true;
        if (fileHandler != null){//Called load or save.
          fileHandler.state = LoaderState.CANCELLED;
        }
        if (expander != null){//Called expand.
          expander.cancel();
        }

        stopSelf();//Stop calls onDestroy() when thread finishes.
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private void broadcastPlaylistSaved(String fileName) {
    Intent i = new Intent();
    i.setAction(BROADCAST_PLAYLIST_SAVED);
    i.addCategory(CATEGORY_DEFAULT);
    i.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(i);
  }

  /**
   * Every status change goes through here so that the persisted copy matches the field.
   */
  private void setStatus(PlaylistStatus value) {
    status = value;
    persistStatus(SHARED_PREF_STATUS_KEY, status);
  }

  private static final String PREF_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager";
  private static final String SHARED_PREF_STATUS_KEY = "STATUS";
  /**
   * commit writes synchronously, so readStatus calls made after this returns see the new value.
   */
  private void persistStatus(String key, PlaylistStatus value) {
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }  
    
  /**
   * A null file name or id is left out, and the receiver tells the failure apart by the status
   * name.
   */
  private void broadcastError(String fileName, String playlistID) {
    Intent i = new Intent();
    i.setAction(BROADCAST_ERROR);
    i.addCategory(CATEGORY_DEFAULT);
    i.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null){
      i.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistID != null){
      i.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    }
    broadcastManager.sendBroadcast(i);
  }
    
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }
    
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns UNKNOWN when the key was never written; a stored string that isn't a constant name
   * makes valueOf throw IllegalArgumentException.
   */
  private static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains(SHARED_PREF_STATUS_KEY)) {
      status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }  

  static void setCurrentPlaylist(Playlist newPlaylist) {
    currentPlaylist = newPlaylist;
  }

  @Override
  protected void onHandleIntent(Intent intent){
    if (intent != null){
      String fileName = "";
      Playlist playlist = null;
      final String action = intent.getAction();
	  
      if (ACTION_LOAD.equals(action)){////////////////////////////////// ACTION_LOAD \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
        setStatus(PlaylistStatus.LOADING);
        fileName = intent.getStringExtra(EXTRA_FILENAME);
        // A load intent without a max-age extra gets one day (86400000 ms).
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
        if (fileName == null || "".equals(fileName)){
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
        else{//Do the work.
          playlist = loadPlaylist(fileName, maxAge);
          // Outcomes are checked in order: the cancel flag, then a cancelled loader or expander,
          // then a loaded playlist. Anything else becomes a not-loaded broadcast carrying the
          // status that loadPlaylist set.
          if (cancelled){
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
          else if ((fileHandler != null && fileHandler.isCancelled()) || (expander != null && expander.isCancelled())){
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }  
          else if (playlist != null){
            if (playlist != null){
              Intent i = new Intent();
              i.setAction(BROADCAST_PLAYLIST_LOADED);
              i.addCategory(CATEGORY_DEFAULT);
              // The static playlist is replaced only on success, so a failed load keeps the
              // previous one.
              currentPlaylist = playlist;
              i.putExtra(EXTRA_FILENAME, fileName);
              i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(i);
            }
          }		  
          else{
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            i.addCategory(CATEGORY_DEFAULT);
            i.putExtra(EXTRA_STATUS, status.name());
            i.putExtra(EXTRA_FILENAME, fileName);
            broadcastManager.sendBroadcast(i);
          }
        }
      }
      else if (ACTION_EXPAND.equals(action)){/////////////////////////////////// ACTION_EXPAND \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
        setStatus(PlaylistStatus.EXPANDING);
        playlist = null;
        Playlist toExpand = currentPlaylist;//Prevent playlist changing under us.
        String currentPlaylistID = null;
        if (toExpand != null){
          currentPlaylistID = toExpand.id;
          // A missing resource id extra reads as 0, and getStringArray rejects 0 by throwing
          // Resources.NotFoundException.
          int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypeResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          fileName = intent.getStringExtra(EXTRA_FILENAME);
          boolean saveAfterExpand = false;
          // Only an empty name skips reading the flag; a null name still reads it, and
          // savePlaylist then reports ERROR_SAVING.
          if (!"".equals(fileName)){
            saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          }

          // A cancel that arrives before expansion starts ends the request here with
          // CANCELLED_EXPANDING.
          if (cancelled){
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, toExpand.id);
            return;
          }
          else if (toExpand != null){
            Resources res = getResources();
            if (res != null){
              expander = new PlaylistExpander(toExpand.id, toExpand.title);
              if (expander != null){
                String[] files = res.getStringArray(filesResID);
                String[] titles = res.getStringArray(titlesResID);
                String[] descriptions = res.getStringArray(descriptionsResID);
                String[] codes = res.getStringArray(trackTypeResID);
                expander.artist = toExpand.artist;				  
                expander.imageUrl = toExpand.imageUrl;
                expander.description = toExpand.description;
                expander.album = toExpand.album;
                expander.key = toExpand.folder;
                expander.ownerClassName = toExpand.ownerClassName;
                // The expander copies the snapshot's artist, image, description, album, folder and
                // owner so that the built playlist carries them along with the tracks made from
                // the four resource arrays.
                playlist = expander.addTracks(files, titles, descriptions, codes).build();
              }
            }
          }
          if (expander != null && expander.isCancelled()){
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistID);
          }
          else{
            if (playlist != null){
              setStatus(PlaylistStatus.EXPANDED);
              // The audio service is told about the snapshot taken before expansion; only after
              // this is currentPlaylist replaced by the built playlist.
              AudioService.onPlaylistExpanded(toExpand);
              if (playlist != null){
                Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                i.addCategory(CATEGORY_DEFAULT);
                currentPlaylist = playlist;//Update current shared static playlist  
                i.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                broadcastManager.sendBroadcast(i);
              }
              // The expanded playlist is saved, not the snapshot, and the save then overwrites
              // EXPANDED with its own SAVED or ERROR_SAVING status.
              if (saveAfterExpand){
                savePlaylist(playlist, fileName);
              }
            }
            else{
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, currentPlaylistID);
            }
          }
        }
        else{
          // There is no current playlist to expand, so no playlist id can be reported.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action)){/////////////////////////////////// ACTION_SAVE \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
        // Saves whatever currentPlaylist holds at this point; if that is null, savePlaylist
        // reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);		  
        fileName = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, fileName);
      }
      else if (ACTION_CANCEL.equals(action)){//Already handled above.
      }
    }
  }

  private static final String PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager";
  private static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
  /**
   * One day in milliseconds, used when a load intent has no max-age extra.
   */
  private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
  private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /**
   * Action and broadcast names are built on PREFIX, while the extra keys use their own fixed
   * prefix.
   */
  private static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED";
  private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
  private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
  private static final String ACTION_SAVE = PREFIX + ".action.SAVE";
  private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
}
