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
 * Handles the load, expand and save intents one at a time on the IntentService worker thread.
 * Every status change is stored in shared prefs, so the static isLoading, isSaving and isExpanding
 * work from any context without a service instance.
 */
public class Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager
        extends IntentService {
    // Playlist-related variables
    private volatile Playlist.PlaylistLoader loader;
    /**
     * onStartCommand runs on the main thread and sets cancelled and cancels loader and expander
     * while onHandleIntent may be running, which is why these three fields are volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Each new service instance starts at UNKNOWN, while the value persisted in prefs may still
     * hold an earlier status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Action keys include the activity class name, but extra keys below use only the package, so
     * the two prefixes differ and receivers must match each key exactly.
     */
    private static final String ACTION_PREFIX =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.";
    private static final String APP_PACKAGE =
            "com.mivorio.dev516441.app513259";
    // prefix of the intent extras
    private static final String EXTRA_PREFIX =
            APP_PACKAGE + ".PlaylistManager.";
    private static final String ACTION_LOAD_PLAYLIST =
            ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST =
            ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST =
            ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL_OPERATION =
            ACTION_PREFIX + "action.CANCEL";
    private static final String PLAYLIST_LOADED_EVENT =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED_EVENT =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_EVENT =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_NOT_LOADED_EVENT =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_ERROR_EVENT =
            ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";
    // Extras for loading and expanding
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    // Shared preferences
    private static final String PLAYLIST_MGR_PREFS = APP_PACKAGE + ".Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager";
    /**
     * The value under this key is PlaylistStatus.name(). Renaming an enum constant makes
     * readStatus's valueOf throw IllegalArgumentException for stored old names.
     */
    private static final String STATUS = "STATUS";
    // Current playlist
    private static Playlist currentPlaylist;
    // Bundle keys
    private static final String PLAYLIST_ID_KEY =
            EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String MAX_AGE_KEY =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String SAVE_AFTER_EXPANDING_KEY =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS_KEY =
            EXTRA_PREFIX + "extra.STATUS";
    // Static methods (utility methods)

    /*
      Creates an intent to load a playlist
      */
    static Intent newLoadIntent( final Context p_context,
                                 final String p_filename ) {
        Intent playlistIntent = new Intent( ACTION_LOAD_PLAYLIST,
                null,
                p_context,
                Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.class );
        playlistIntent.putExtra( EXTRA_FILENAME, p_filename );
        // A max age of 0 disables the staleness check in loadPlaylist. An intent built elsewhere
        // without this extra gets the one-day default instead.
        playlistIntent.putExtra( MAX_AGE_KEY, 0L );
        return playlistIntent;
    }   //-method

    /*
      constructor
      */
    public Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super( "Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager" );
    }   //-constructor


    /*
      this is a utility method to load a playlist.
      */
    private Playlist loadPlaylist( final String p_filename, final long p_maxAge ) {
        // after loading, we'll need the current time to see if the file is old
        long currentTime;
        // create the playlist loader
        loader = new Playlist.PlaylistLoader();
        // if the loader was created...
        if ( loader != null ) {
            // The time is taken before load, so age is measured from the start of loading. A
            // cancelled load returns null without setting a status; a failed one sets
            // ERROR_LOADING.
            try {
                // get the time
                currentTime = System.currentTimeMillis();
                // load the playlist file
                loader.load( this, p_filename );
                // was the task cancelled or did it fail?
                if ( loader.isCancelled() || loader.hasFailed() ) {
                    if ( loader.hasFailed() ) {
                        setStatus( PlaylistStatus.ERROR_LOADING );
                    }
                    return null;
                }
                // has it been too long?
                long ageOfPlaylist = currentTime - loader.timestamp;
                // Only a positive max age is checked. Example: with 86,400,000 ms (one day), a
                // file stamped 90,000,000 ms ago is STALE, and so is one stamped in the future
                // (negative age).
                if ( ( p_maxAge > 0 ) && 
                     ( ( ageOfPlaylist < 0 ) ||
                       ( ageOfPlaylist > p_maxAge ) ) ) {
                    // No broadcast here; onHandleIntent sends PLAYLIST_NOT_LOADED carrying STALE.
                    setStatus( PlaylistStatus.STALE );
                    return null;
                }   //-if
                // create the playlist
                Playlist playlist = loader.getPlaylist( this );
                // set the status to FRESH
                setStatus( PlaylistStatus.FRESH );
                // hand the playlist to the audio service
                AudioService.onPlaylistLoaded( playlist );
                // return the playlist
                return playlist;
            } catch ( FileNotFoundException e ) {
                // FileNotFoundException is a subclass of IOException and must stay caught first to
                // get NOT_FOUND.
                setStatus( PlaylistStatus.NOT_FOUND );
            } catch ( IOException e ) {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        // since we made it this far, there was a problem
        return null;
    }   //-method

    /*
      returns the prefix for all of the actions of the PlaylistManager
      */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }   //-method

    /*
      use this method to manually set the current playlist (alternative to
      loading it)
      */
    static void setCurrentPlaylist( final Playlist p_playlist ) {
        currentPlaylist = p_playlist;
    }   //-method


    private void savePlaylist( final Playlist p_playlist,
                               final String p_filename ) {
        // A null playlist, or a null or empty filename, ends with ERROR_SAVING and an error
        // broadcast whose filename may be null.
        if ( ( p_playlist == null ) || ( p_filename == null ) ||
             ( "".equals( p_filename ) ) ) {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( p_filename, null );
            return;
        }
        // set the status to SAVING
        setStatus( PlaylistStatus.SAVING );
        // create the loader
        loader = new Playlist.PlaylistLoader( p_playlist );
        // make sure the loader exists
        if ( loader == null ) {
            return;
        }
        try {
            // save the playlist
            loader.save( this, p_filename );
            // set status to saved
            setStatus( PlaylistStatus.SAVED );
            // broadcast that it's saved
            broadcastPlaylistSaved( p_filename );
        } catch ( IOException e ) {
            // output the stack trace
            e.printStackTrace();
            // set status to error
            setStatus( PlaylistStatus.ERROR_SAVING );
            // broadcast error
            broadcastError( p_filename, null );
        }
    }   //-method

    /*
      this method sets the current status of the playlist manager and saves the
      status to shared prefs.
      */
    private void setStatus( final PlaylistStatus p_status ) {
        // Every status change is written through commit, which writes synchronously on the calling
        // thread.
        status = p_status;
        saveStatus( STATUS, p_status );
    }   //-method

    /*
      broadcasts that the playlist was saved
      */
    private void broadcastPlaylistSaved( final String p_filename ) {
        Intent i = new Intent();
        i.setAction( PLAYLIST_SAVED_EVENT );
        i.addCategory( Intent.CATEGORY_DEFAULT );
        i.putExtra( EXTRA_FILENAME, p_filename );
        broadcaster.sendBroadcast( i );
    }   //-method



    // Shared prefs utility methods

    /*
      this will save the status under the given key
      */
    private void saveStatus( final String p_key,
                             final PlaylistStatus p_status ) {
        // get the shared prefs
        SharedPreferences prefs = getSharedPreferences( PLAYLIST_MGR_PREFS,
                0 );
        if ( prefs != null ) {
            // get the editor
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                // put the status
                editor.putString( p_key, p_status.name() );
                // save it!
                editor.commit();
            }   //-if
        }   //-if
    }   //-method

    /*
      broadcasts an error during playlist loading, expanding or saving;
      the playlist ID or the filename may be null
      */
    private void broadcastError( final String p_filename,
                                 final String p_playlistID ) {
        Intent i = new Intent();
        i.setAction( PLAYLIST_ERROR_EVENT );
        i.addCategory( Intent.CATEGORY_DEFAULT );
        // The current status is included, so callers must call setStatus before broadcastError.
        i.putExtra( EXTRA_STATUS_KEY, status.name() );
        if ( p_filename != null ) {
            i.putExtra( EXTRA_FILENAME, p_filename );
        }   //-if
        if ( p_playlistID != null ) {
            i.putExtra( PLAYLIST_ID_KEY, p_playlistID );
        }   //-if
        broadcaster.sendBroadcast( i );
    }   //-method

    /*
      returns true if the service is expanding an Audio file/playlist
      */
    static boolean isExpanding( final ContextWrapper p_context ) {
        // Reads the persisted status, not the instance field.
        return readStatus( p_context ) == PlaylistStatus.EXPANDING;
    }   //-method

    /*
      returns the current playlist, if it exists
      */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }   //-method 

    /*
      returns true if the service is loading or expanding an Audio file/
      playlist
      */
    static boolean isLoading( final ContextWrapper p_context ) {
        PlaylistStatus status = readStatus( p_context );
        // EXPANDING counts as loading here and as saving in isSaving.
        return ( ( status == PlaylistStatus.LOADING ) ||
                 ( status == PlaylistStatus.EXPANDING ) );
    }   //-method

    /*
      returns true if the service is saving or expanding an Audio file/
      playlist
      */
    static boolean isSaving( final ContextWrapper p_context ) {
        PlaylistStatus status = readStatus( p_context );
        return ( ( status == PlaylistStatus.SAVING ) ||
                 ( status == PlaylistStatus.EXPANDING ) );
    }   //-method 


    /*
      this will read the saved status and return the PlaylistStatus enum value
      */
    private static PlaylistStatus readStatus( final ContextWrapper p_context ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = p_context.getSharedPreferences( PLAYLIST_MGR_PREFS,
                0 );
        if ( prefs != null ) {
            if ( prefs.contains( STATUS ) ) {
                // valueOf throws if the stored string is not a current constant name.
                status = PlaylistStatus.valueOf( prefs.getString( STATUS,
                        PlaylistStatus.UNKNOWN.name() ) );
            }   //-if
        }   //-if
        return status;
    }   //-method

    @Override
    public void onCreate() {
        // Every broadcast path uses broadcaster, so it must be set here before any intent is
        // handled.
        super.onCreate();
        // get the broadcaster
        broadcaster = LocalBroadcastManager.getInstance( this );
    }   //-method

    /**
     * A running or pending loader is cancelled only when not SAVING, so a save in progress is left
     * to finish. An active expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        // attempt to cancel any loading or expanding operations
        if ( ( status != PlaylistStatus.SAVING ) && ( loader != null ) &&
             ( loader.isRunning() || loader.isPending() ) ) {
            // stop the task
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }   //-if
        if ( ( expander != null ) &&
             ( expander.isRunning() || expander.isPending() ) ) {
            // stop the task
            expander.cancel();
        }   //-if
        // run the default onDestroy()
        super.onDestroy();
    }

    /*
      this is where all of the work gets done
      */
    @Override
    protected void onHandleIntent( final Intent p_intent ) {
        // handle the intent based on the action passed
        if ( p_intent != null ) {
            String action = p_intent.getAction();
            // LOAD sets LOADING first. When the intent has no max-age extra, maxAge defaults to
            // 1000*60*60*24 = 86,400,000 ms, one day.
            if ( ACTION_LOAD_PLAYLIST.equals( action ) ) {
                // set the status to LOADING
                setStatus( PlaylistStatus.LOADING );
                // get the filename of the playlist
                String filename = p_intent.getStringExtra( EXTRA_FILENAME );
                // get the max age
                long maxAge = p_intent.getLongExtra( MAX_AGE_KEY,
                            (long)( (long)1000 * (long)60 * 
                                    (long)60 * (long)24 ) );
                // make sure the filename is valid
                if ( ( filename == null ) || ( "".equals( filename ) ) ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                    return;
                }   //-if
                // load the playlist
                Playlist playlist = loadPlaylist( filename, maxAge );
                // if the operation was cancelled, report it
                if ( ( cancelled ) || 
                     ( ( loader != null ) && ( loader.isCancelled() ) ) ||
                     ( ( expander != null ) && ( expander.isCancelled() ) ) ) {
                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING through the error event, not PLAYLIST_NOT_LOADED.
                    setStatus( PlaylistStatus.CANCELLED_LOADING );
                    broadcastError( filename, null );
                    return;
                }   //-if
                if ( playlist != null ) {
                    // broadcast that the event occurred
                    if ( playlist != null ) {
                        // currentPlaylist is replaced before the broadcast, so receivers calling
                        // getCurrentPlaylist already get the new playlist.
                        Intent i = new Intent();
                        i.setAction( PLAYLIST_LOADED_EVENT );
                        i.addCategory( Intent.CATEGORY_DEFAULT );
                        // set the current playlist
                        setCurrentPlaylist( playlist );
                        // set the filename
                        i.putExtra( EXTRA_FILENAME, filename );
                        // set the ID, as well
                        i.putExtra( PLAYLIST_ID_KEY, playlist.id );
                        broadcaster.sendBroadcast( i );
                    }   //-if
                } else {
                    // A null result that was not cancelled carries STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent i = new Intent();
                    i.setAction( PLAYLIST_NOT_LOADED_EVENT );
                    i.addCategory( Intent.CATEGORY_DEFAULT );
                    // include the status
                    i.putExtra( EXTRA_STATUS_KEY, status.name() );
                    // set the filename
                    i.putExtra( EXTRA_FILENAME, filename );
                    broadcaster.sendBroadcast( i );
                }   //-if
            } else if ( ACTION_EXPAND_PLAYLIST.equals( action ) ) {
                // set the status to EXPANDING
                setStatus( PlaylistStatus.EXPANDING );
                // get the current playlist
                Playlist newPlaylist;
                // Expanding needs a current playlist from an earlier load or setCurrentPlaylist.
                // oldID keeps its id for the error broadcasts below.
                Playlist playlist = getCurrentPlaylist();
                String oldID = ( ( playlist != null ) ?
                                 ( playlist.id ) : ( null ) );
                // make sure that the playlist is bound
                if ( playlist == null ) {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                    return;
                }   //-if
                // get the resource IDs
                int filesResID =
                        p_intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                // All four array resource ids must be supplied. A missing extra yields 0, for
                // which getStringArray throws Resources.NotFoundException.
                int titlesResID =
                        p_intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                int descResID =
                        p_intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                int trackTypeResID =
                        p_intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                // get the filename for saving
                String filename = p_intent.getStringExtra( EXTRA_FILENAME );
                // determine if we should save, too
                boolean saveIt = ( ( !"".equals( filename ) ) &&
                        p_intent.getBooleanExtra(
                                SAVE_AFTER_EXPANDING_KEY,
                                false ) );
                // expand the playlist unless cancelled
                if ( cancelled ) {
                    // A cancel that arrived before expansion skips the work and reports
                    // CANCELLED_EXPANDING with the original playlist id.
                    newPlaylist = null;
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlist.id );
                    return;
                } else if ( playlist != null ) {
                    // get the resources
                    Resources res = getResources();
                    if ( res != null ) {
                        // create the expander that will do the work
                        expander = new Playlist.PlaylistExpander(
                                                playlist.id,
                                                playlist.title );
                        if ( expander != null ) {
                            // create the playlist from the resources
                            String[] files = res.getStringArray( filesResID );
                            String[] titles = res.getStringArray( titlesResID );
                            String[] descriptions =
                                    res.getStringArray( descResID );
                            String[] trackTypes =
                                    res.getStringArray( trackTypeResID );
                            // The expanded playlist takes its id and name from the constructor and
                            // these members from the source playlist.
                            expander.description = playlist.description;
                            expander.artist = playlist.artist;
                            expander.imageUrl = playlist.imageUrl;
                            expander.album = playlist.album;
                            expander.key = playlist.folder;
                            expander.ownerClassName = playlist.ownerClassName;
                            newPlaylist =
                                    expander.addTracks( files,
                                            titles,
                                            descriptions,
                                            trackTypes ).build();
                        } else {
                            newPlaylist = null;
                        }   //-if
                    } else {
                        newPlaylist = null;
                    }   //-if
                } else {
                    newPlaylist = null;
                }   //-if
                // Cancellation during expansion is checked before success, so a cancelled expander
                // never replaces currentPlaylist.
                if ( ( ( expander != null ) && ( expander.isCancelled() ) ) ) {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, oldID );
                    return;
                }   //-if
                // broadcast that it was expanded
                if ( newPlaylist != null ) {
                    // update the status and broadcaster
                    setStatus( PlaylistStatus.EXPANDED );
                    // tell the audio service about the original playlist
                    AudioService.onPlaylistExpanded( playlist );
                    // AudioService above received the original, unexpanded playlist.
                    // currentPlaylist is switched to the expanded one only after that.
                    if ( newPlaylist != null ) {
                        Intent i = new Intent();
                        i.setAction( PLAYLIST_EXPANDED_EVENT );
                        i.addCategory( Intent.CATEGORY_DEFAULT );
                        // set the current playlist
                        setCurrentPlaylist( newPlaylist );
                        // set the ID
                        i.putExtra( PLAYLIST_ID_KEY, newPlaylist.id );
                        broadcaster.sendBroadcast( i );
                    }   //-if
                    // save?
                    if ( saveIt ) {
                        // The save runs after the expanded broadcast and sets its own status, so
                        // the stored status ends as SAVED or ERROR_SAVING, not EXPANDED. With a
                        // null filename and the flag set, saveIt is still true and the save ends
                        // with ERROR_SAVING.
                        this.savePlaylist( newPlaylist, filename );
                    }   //-if
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, oldID );
                }   //-if
            } else if ( ACTION_SAVE_PLAYLIST.equals( action ) ) {
                // set the status to SAVING
                setStatus( PlaylistStatus.SAVING );
                // save the current playlist
                this.savePlaylist( getCurrentPlaylist(),
                        p_intent.getStringExtra( EXTRA_FILENAME ) );
            } else if ( ACTION_CANCEL_OPERATION.equals( action ) ) {
                // cancelling is handled in onStartCommand()
            }   //-if
        }   //-if
    }   //-method

    /*
      called when the service starts
      */
    @Override
    public int onStartCommand( final Intent p_intent,
                               final int p_flags,
                               final int p_startID ) {
        // process the incoming intent if present
        if ( ( p_intent != null ) &&
             ( ACTION_CANCEL_OPERATION.equals( p_intent.getAction() ) ) ) {
            // cancel any operation
            cancelled = true;
            // stop the loading, if applicable
            if ( loader != null ) {
                // This runs on the main thread before the intent is queued, so a busy
                // onHandleIntent sees the cancel. The cancel intent still goes to super below and
                // reaches onHandleIntent, where it does nothing.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }   //-if
            if ( expander != null ) {
                expander.cancel();
            }   //-if
            // stop the service
            stopSelf();
        }   //-if
        // let the default start command handler finish the processing
        return super.onStartCommand( p_intent,
                                     p_flags,
                                     p_startID );
    }   //-method

}   //SERVICE Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager
