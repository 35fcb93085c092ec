/*
 * Shows a list of radio streams and tracks and drives playback through a bound AudioService, with
 * cached downloads handled by a bound AudioCacheService. onCreate either builds the playlist
 * straight from resource arrays or asks the playlist manager service to load or expand it; the
 * result comes back as a local broadcast to PlaylistManagerReceiver. onStart binds both services
 * and registers the receivers, and onStop undoes all of that. When the player connects, its
 * playlist is reconciled with the activity's one, and the activity may start playback of an
 * auto-play track. Context-menu choices start track-info lookups shown in dialogs 3 and 2, the
 * two-step permission flow for ringtones, sharing, and cache actions. The fields playlist,
 * audioService and cacheService are shared by all of these paths and are null-checked almost
 * everywhere.
 */
package com.mivorio.dev516441.app513259;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1578022997_35cbe32389 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{

    private static boolean isRadio = true;

    /**
     * A single static helper shared by every instance; isParentReachable asks it about this
     * activity with the key "material".
     */
    private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();

    /**
     * Request codes 1 to 3 do double duty: they are stored in pendingRequestType and also passed
     * to requestPermissions, so onRequestPermissionsResult can map the code back to a
     * RingtoneManager type. Code 50 is only used with startActivityForResult for the system
     * write-settings screen.
     */
    private static final int REQUEST_TYPE_SET_RINGTONE = 1;
    private static final int REQUEST_TYPE_SET_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_TYPE_SET_ALARM_SOUND = 3;
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

// Variables:

    private int swatchColor;
    /**
     * The last text given to setTrackTitle. It is saved in and restored from the instance state,
     * and it is compared with the no_track string to decide whether a stopped player should blank
     * the title.
     */
    private String statusText;
    /**
     * Set from the binder in playerConnection and cleared in onDestroy. onServiceDisconnected
     * leaves it in place and only clears serviceBound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * A fresh task is created on every cache-service connection, and onStop cancels the running
     * one so it stops walking the playlist.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Together with the trackInfo strings below, this holds the content of the track-info dialog
     * (id 2). fillTrackInfo fills these fields, onPrepareDialog reads them, and
     * onSaveInstanceState persists them so that the dialog can be rebuilt after the activity is
     * recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched while the progress dialog (id 3) is up. A non-null
     * value means a lookup is still in flight. It is saved as "GettingTrackInfo", so a recreated
     * activity repeats the lookup.
     */
    AudioItem pendingTrack;
    /**
     * The lookup task that is running now. It is cancelled when the progress dialog is cancelled
     * and in onDestroy, and showTrackInfo clears it once results arrive.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared with a stream item's uri in isDifferentFromLastBad. When they are equal, the
     * stream-stats request is skipped and empty stats are shown directly. The value survives
     * recreation through the bundle key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays describe a playlist that the manager service must
     * expand. It decides whether onCreate sends a LOAD request, whether onStop saves the list to a
     * file, and whether onRestart refreshes ads.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from a notification. It is consumed by whichever of
     * playerConnection and refreshTrackList first sees both a playlist and a service. The flag is
     * cleared whether or not playback actually started.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView listView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item exists only after onCreateOptionsMenu runs and only when
     * needRefreshAction is true. Until then showRefreshProgress just records the request in
     * refreshSpinning.
     */
    private MenuItem refreshItem;
    /**
     * True when a refresh spinner was asked for before the menu item existed. onCreateOptionsMenu
     * replays it, and the flag is saved across recreation as "StartProgressWhenActionReady".
     */
    private boolean refreshSpinning;
    /**
     * Keeps the refresh action in the options menu. It is only set true for an expandable
     * playlist, and it is restored from the bundle otherwise.
     */
    private boolean needRefreshAction;
    /**
     * True from the moment the track-info dialog is shown until its OK button or a cancel.
     * onCreate also uses it to force the playlist file to be reloaded at once.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private TrackInfoLoader syncTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate fills it from AppInfo.getNameId. The share actions use it to look up the
     * app name when there is no track text.
     */
    int themeId = -1;
    /**
     * Together with pendingItemIndex, this remembers which sound type and which list row a
     * permission round-trip is for. The value -1 means no request is pending. Every outcome
     * (grant, refusal, cancel, or an immediate set) resets both back to -1.
     */
    private int pendingRequestType = -1;
    private int pendingItemIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on the first showToast and reused afterwards, so each new message goes into the same
     * Toast object through setText.
     */
    private Toast toast = null;
    /**
     * The starting colours. onCreate calls applyThemeColor(-1), which replaces them with
     * theme-derived colours when a toolbar theme is set.
     */
    private int themeColor = -536870913;
    private int toolbarColor = -536870913;
    /**
     * serviceBound is set only in onServiceConnected. bindRequested stops onStart and playTrack
     * from issuing a second bindService while one is still outstanding. onStop clears both after
     * unbinding, so the next onStart binds again.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    // Enable/disable context menu items by default.
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;

    /**
     * Decides whether onCreateOptionsMenu keeps the Share action, pinned to the toolbar, or
     * removes it.
     */
    private boolean shareVisible = true;

    /**
     * Alternates on every blinker tick, so the current-time view switches between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * A Handler bound to the looper of the thread that constructs the activity. Track-info
     * callbacks post their dialog work through it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * The track index from the launch intent's "AutoPlayTrack" extra, or -1. It takes precedence
     * over autoPlayPending and is read only on a fresh create, so recreation does not replay it.
     */
    private int autoPlayIndex = -1;

    /**
     * Runs when the player service binds. It refreshes the controls, then makes the activity and
     * the service agree on one playlist, and finally carries out any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected( ComponentName component, IBinder service ) {
            // The service instance is read out of the binder's serviceRef holder. It can come out
            // null, so every use below is guarded.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            // A service that is paused on this same list makes the time display blink right away,
            // with no need to wait for a state broadcast.
            if( audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused )
                startBlinking();

            if( playlist != null && audioService != null ) {
                Playlist oldPlaylist = audioService.getPlaylist();
                if( oldPlaylist != null && oldPlaylist.size() != 0 ) {
                    // The activity adopts the service's existing instance, so the current index
                    // and player state are shared rather than copied. If the service holds a
                    // different, non-empty list, neither branch runs and the service keeps its own
                    // list.
                    if( playlist.isSameAs( oldPlaylist ) ) {
                        // lists equivalent, keep the service's playlist
                        playlist = oldPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay( false );
                        PlaylistAdapter adapter = (PlaylistAdapter) listView.getAdapter();
                        if( adapter != null )
                            adapter.setPlaylist( oldPlaylist );
                    }
                } else {
                    // old playlist is null or empty, hand the new one to the service
                    audioService.setPlaylist( playlist );
                    audioService.playerType = 3;
                    audioService.setAutoPlay( false );
                }
                boolean listsAreEqual = playlist.isSameAs( audioService.getPlaylist() );
                // Because && binds tighter than ||, this reads as stopped OR (paused AND different
                // list). For example, a service paused on this same list gives false, so auto-play
                // never overrides a track the user paused.
                boolean mayPlay = audioService.isStopped() || audioService.isPaused() && !listsAreEqual;
                // The explicit index wins over the generic first-track auto-play. The early return
                // skips the block below, but both flags are still cleared.
                if( autoPlayIndex >= 0 ) {
                    if( mayPlay )
                        playTrack( autoPlayIndex );
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                    return;
                }
                if( autoPlayPending ) {
                    if( mayPlay )
                        playTrack( 0 );
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected( ComponentName component ) {
            // Only the flag is cleared. The audioService reference is kept until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * When the cache service binds, the code selects its data file, calls mergeAndDelete with this
     * activity's own cache file name, and then starts a CacheSyncTask to reconcile the items'
     * cache states.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected( ComponentName component, IBinder service ) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile( "audio_cache.dat" );
            cacheService.mergeAndDelete( "Shoutcastradio_1578022997_35cbe32389_cache.dat" );
            cacheTask = new CacheSyncTask();
            // The task reads playlist, audioService and cacheService through this back-reference,
            // so it must be set before execute.
            cacheTask.activity = Shoutcastradio_1578022997_35cbe32389.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected( ComponentName component )
        {
            cacheBound = false;
            syncTask = null;
        }
    };

    // Toggles the current time view while playback is paused.
    private BlinkTimer blinker = new BlinkTimer( new Runnable() {
        // Runs on each blinker tick while playback is paused. stopBlinking stops the ticks and
        // forces the view back to visible.
        @Override
        public final void run() {
            if( currentTimeView != null ) {
                currentTimeView.setVisibility( blinkVisible ? View.VISIBLE : View.INVISIBLE );
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Shows the service's position once a second. It reposts itself only while the service reports
     * playing, so a pause or stop ends the loop. updatePlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if( audioService != null ) {
                if( seekBar != null ) {
                    int position = audioService.getPosition();
                    // A position of -1 means none is known yet. The seek bar still receives -1,
                    // but the text shows "0:00" instead of a formatted time.
                    if( position != -1 ) {
                        seekBar.setProgress( position );
                        setCurrentTimeText( TimeFormatter.format( position ) );
                    } else {
                        seekBar.setProgress( position );
                        setCurrentTimeText( "0:00" );
                    }
                    if( audioService.isPlaying() )
                        seekBar.postDelayed( progressUpdater, 1000L );
                    return;
                }
                // This is the path for layouts without a seek bar, where only the time text is
                // updated.
                int position = audioService.getPosition();
                if( position != -1 ) {
                    setCurrentTimeText( TimeFormatter.format( position ) );
                } else {
                    setCurrentTimeText( "0:00" );
                }
                if( audioService.isPlaying() )
                    currentTimeView.postDelayed( progressUpdater, 1000L );
            }
        }
    };

// :Variables

// Methods:

    private String buildNowPlayingText( AudioItem audioItem )
    {
        String trackInfo = "";
        if( audioItem != null ) {
            String trackTitle = audioItem.title;
            if( trackTitle != null && trackTitle.length() > 0 ) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // Detail fields are joined with ", " in the fixed order artist, album, year.
                // Absent ones are skipped, and the parentheses are added only when at least one
                // field is present.
                if( haveArtist || haveAlbum || haveYear ) {
                    String details = trackTitle + " (";
                    if( haveArtist ) {
                        details += artist;
                        if( haveAlbum )
                            details += ", " + album;
                        if( haveYear )
                            details += ", " + year;
                    } else if( haveAlbum ) {
                        details += album;
                        if( haveYear )
                            details += ", " + year;
                    } else if( haveYear )
                        details += year;
                    trackTitle = details + ")";
                }

                if( audioItem.hasUrl() ) {
                    // The title was checked as non-empty at the top of this branch, so a space
                    // always separates it from the uri here.
                    trackInfo = trackTitle.length() > 0 ? trackTitle + " " : trackTitle;
                    trackInfo += audioItem.uri;
                } else {
                    trackInfo = trackTitle;
                }
            } else {
                String audioUri = audioItem.uri;
                if( audioUri != null && audioUri.length() > 0 )
                    trackInfo = audioItem.uri;
            }
        }

        return getString( R.string.listening_to, trackInfo );
    }

    /**
     * Second step of the ringtone flow, reached once system settings are writable. Without
     * WRITE_EXTERNAL_STORAGE it either shows a rationale dialog or requests the permission
     * directly, and the grant arrives in onRequestPermissionsResult. With the permission it maps
     * the request type to a RingtoneManager type, calls setAsRingtone, and clears the pending
     * state.
     */
    private void setRingtoneWithPermission( final int type, int index )
    {
        pendingRequestType = type;
        pendingItemIndex = index;
        if( ContextCompat.checkSelfPermission( this, "android.permission.WRITE_EXTERNAL_STORAGE" ) !=
                PackageManager.PERMISSION_GRANTED ) {
            if( ActivityCompat.shouldShowRequestPermissionRationale( this, "android.permission.WRITE_EXTERNAL_STORAGE" ) ) {
                showConfirmDialog( getString( R.string.file_save_permission_request ), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick( DialogInterface dialog, int which ) {
                        switch( which ) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions( Shoutcastradio_1578022997_35cbe32389.this,
                                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestType );
                                break;
                            default: // DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel( DialogInterface dialog ) {
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                    }
                } );
                return;
            }
            // When no rationale is needed, the request is made without a dialog, and the pending
            // fields stay set until the result callback resets them.
            ActivityCompat.requestPermissions( this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, type );
            return;
        }
        switch( type ) {
            case REQUEST_TYPE_SET_RINGTONE:
                // pendingItemIndex was assigned from index at the top of this method, so this is
                // the row the user chose.
                setAsRingtone( pendingItemIndex, RingtoneManager.TYPE_RINGTONE );
                break;
            case REQUEST_TYPE_SET_NOTIFICATION_SOUND:
                setAsRingtone( pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION );
                break;
            case REQUEST_TYPE_SET_ALARM_SOUND:
                setAsRingtone( pendingItemIndex, RingtoneManager.TYPE_ALARM );
                break;
            default:
                break;
        }
        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Finishes a lookup. It clears the pending fields first, so a finished lookup is not saved as
     * still in progress. The dialog work is then posted to the handler: it drops the progress
     * dialog, fills the fields, resets the scroll, and shows the info dialog.
     */
    private void showTrackInfo( final AudioItem item, final ShoutcastStats stats )
    {
        pendingTask = null;
        pendingTrack = null;
        if( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards the managed progress dialog instead of merely hiding
                    // it, so the next showDialog(3) goes through onCreateDialog and
                    // onPrepareDialog again, which starts a new lookup.
                    removeDialog( 3 );
                    fillTrackInfo( item, stats );
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog( 2 );
                    isDifferentFromLastBad( item.uri );
                }
            } );
        }
    }

    /**
     * Copies an item and its optional stream stats into the trackInfo fields that onPrepareDialog
     * renders. Rows left empty here are hidden in the dialog.
     */
    private void fillTrackInfo( AudioItem item, ShoutcastStats stats )
    {
        String shoutcastText;
        // ShoutcastStats.empty() is compared by identity and treated like null: no stats section is
        // shown.
        if( stats != null && stats != ShoutcastStats.empty() ) {
            // show stream stats with the track title
            String nl = System.getProperty( "line.separator" );
            // With item title "Station" and stats song title "Song", the title becomes "Station",
            // a blank line, then "Song". With no song title it stays "Station".
            trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + nl + nl + stats.getSongTitle() : item.title;
            // A non-zero stats.status picks the online label. The other lines insert the current,
            // unique, peak and max listener counts and the bitrate through formatted string
            // resources.
            shoutcastText = getString( stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline )
                    + nl + getString( R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners )
                    + nl + getString( R.string.metadata_peak_listeners, stats.peakListeners )
                    + nl + getString( R.string.metadata_max_listeners, stats.maxListeners )
                    + nl + getString( R.string.metadata_bitrate, stats.bitrate );
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are blanked for a stream, so onPrepareDialog hides those rows; a
        // file (no stats) shows the tags its lookup put on the item.
        trackInfoArtist = stats == null ? item.artist : "";
        trackInfoAlbum = stats == null ? item.album : "";
        trackInfoYear = stats == null ? item.year : "";
        trackInfoDescription = item.description;
    }

    /**
     * Sets the shuffle mode on the activity's list and on the service's list, which may be the
     * same instance. It then stores the mode's name under "PLAYLIST_MODE" with a synchronous
     * commit. The options menu passes a null message, so it changes the mode silently, while the
     * shuffle button passes text to toast.
     */
    private void setPlaybackOrder( Playlist.ShuffleMode mode, String message )
    {
        if( playlist != null ) {
            playlist.shuffleMode = mode;
        }

        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if( currentPlaylist != null )
            currentPlaylist.shuffleMode = mode;

        SharedPreferences sharedPreferences = getPlayerPreferences();
        if( sharedPreferences != null ) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if( editor != null ) {
                editor.putString( "PLAYLIST_MODE", mode.name() );
                editor.commit();
            }
        }

        if( message != null && message.length() > 0 )
            showToast( message );
    }

    /**
     * Same pattern as setPlaybackOrder. The service gets the mode through setRepeatMode, the local
     * list gets it directly, and it is stored under "REPEAT_MODE".
     */
    private void setRepeatMode( Playlist.RepeatMode mode, String message )
    {
        if( audioService != null )
            audioService.setRepeatMode( mode );
        if( playlist != null )
            playlist.repeatMode = mode;

        SharedPreferences sharedPreferences = getPlayerPreferences();
        if( sharedPreferences != null ) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if( editor != null ) {
                editor.putString( "REPEAT_MODE", mode.name() );
                editor.commit();
            }
        }

        if( message != null && message.length() > 0 )
            showToast( message );
    }

    /**
     * The same click listener serves both buttons, so callers switch on which. The cancel listener
     * covers dismissal by back or an outside tap, where no button fires.
     */
    private void showConfirmDialog( String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener )
    {
        new android.support.v7.app.AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton(android.R.string.ok,  clickListener )
                .setNegativeButton(android.R.string.cancel,  clickListener )
                .setOnCancelListener( cancelListener )
                .create()
                .show();
    }

    /**
     * Shows pause instead of play only when playing is true and the service is playing this
     * activity's list, so a service busy with another list leaves the play button showing. Both
     * buttons are looked up lazily and cached in fields.
     */
    private void updatePlayControls( boolean playing )
    {
        boolean showPause = playing && isPlayingPlaylist();

        if( playButton == null )
            playButton = (ImageButton) findViewById( R.id.play );
        if( playButton != null ) {
            if( showPause )
                playButton.setVisibility( View.GONE );
            else
                playButton.setVisibility( View.VISIBLE );
        }
        if( pauseButton == null )
            pauseButton = (ImageButton) findViewById( R.id.pause );
        if( pauseButton != null ) {
            if( showPause )
                pauseButton.setVisibility( View.VISIBLE );
            else
                pauseButton.setVisibility( View.GONE );
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty. Otherwise it checks
     * whether the file exists at the path the cache service builds from the name.
     */
    private boolean isCachedFilePresent( String fileName )
    {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File( cacheService.getFilePath( fileName ) ).exists();
    }

    /**
     * A null uri gives false, so a stream item with no uri never triggers a stats request. An
     * equal string also gives false.
     */
    private boolean isDifferentFromLastBad( String html )
    {
        return html != null && !html.equals( lastBadHtml );
    }

    /**
     * First step of the ringtone flow on devices where writing system settings needs approval. OK
     * opens the system screen for this package with request code 50, and onActivityResult resumes
     * the flow from there. Any other answer or a cancel clears the pending request.
     */
    private void requestWriteSettingsPermission( final int type, int index )
    {
        pendingRequestType = type;
        pendingItemIndex = index;
        showConfirmDialog( getString( R.string.write_settings_permission_request ), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick( DialogInterface dialog, int which )
            {
                switch( which ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent( "android.settings.action.MANAGE_WRITE_SETTINGS" );
                        intent.setData( Uri.parse( "package:com.mivorio.dev516441.app513259" ) );
                        startActivityForResult( intent, WRITE_SETTINGS_REQUEST_CODE );
                        break;
                    default:
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel( DialogInterface dialog ) {
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        } );
    }

    // Hands the loaded playlist to the service, keeping the current track where the lists match.
    private void syncServicePlaylist( Playlist newPlaylist )
    {
        // Hands a freshly loaded list to the service. Both callers set playlist to newPlaylist
        // first, so the identity check below tests whether the service already holds this very
        // instance. If the service holds an equivalent list, its current track is moved onto the
        // new list. If it holds a different one, the method returns without handing over.
        if( audioService != null && newPlaylist != null ) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if( oldPlaylist != null ) {
                Playlist.prepare();
                if( oldPlaylist != playlist ) {
                    if( !oldPlaylist.isSameAs( newPlaylist ) )
                        return;
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    // The old list's own current index is used when its item is still the
                    // service's current item. Otherwise the service's current item is searched for
                    // in the new list, first as an item and then by uri. For example, an item
                    // found at position 4 makes 4 the new current index.
                    if( currentIndex == -1 || !AudioItem.areSame( oldPlaylist.getItem( currentIndex ), audioService.getCurrentItem() ) ) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if( currentTrack != null ) {
                            currentIndex = newPlaylist.indexOf( currentTrack );
                            if( currentIndex == -1 )
                                currentIndex = newPlaylist.indexOf( currentTrack.uri );
                        } else
                            currentIndex = -1;
                    }
                    if( newPlaylist.isValidIndex( currentIndex ) )
                        newPlaylist.setCurrentIndex( currentIndex );
                }
                // The service's state is copied onto the new list before the handover, so row
                // rendering can reflect the current playback.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist( newPlaylist );
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty messages. Reusing one Toast means a later message is set on the same
     * object before show.
     */
    private void showToast( String message )
    {
        if( message != null && message.length() > 0 ) {
            if( toast == null )
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            if( toast != null ) {
                toast.setText( message );
                toast.show();
            }
        }
    }

    /**
     * A themeColor of -1 means the colour is derived from the text colour of the toolbar theme. If
     * that theme attribute is absent, the previous themeColor is kept. toolbarColor takes the
     * theme's accent colour and falls back to themeColor. Then the play, pause and stop icons are
     * tinted, and the title and time texts are coloured.
     */
    private void applyThemeColor( int themeColor )
    {
        if( themeColor == -1 ) {
            // no theme color supplied, take it from the toolbar theme
            int toolbarTheme = ThemeUtils.resolveAttr( this, R.attr.toolbar_theme );
            if( toolbarTheme != 0 ) {
                themeColor = ThemeUtils.getTextColor( ThemeUtils.getThemedContext( this, toolbarTheme ) );
                this.themeColor = themeColor;
            }
        } else {
            this.themeColor = themeColor;
        }

        toolbarColor = this.themeColor;
        int toolbarTheme = ThemeUtils.resolveAttr( this, R.attr.toolbar_theme );
        if( toolbarTheme != 0 ) {
            toolbarColor = ThemeUtils.getAccentColor( ThemeUtils.getThemedContext( this, toolbarTheme ), this.themeColor );
        }

        ImageView playIcon = (ImageView) findViewById( R.id.play );
        if( playIcon != null )
            playIcon.setColorFilter( this.themeColor, PorterDuff.Mode.SRC_IN );
        ImageView pauseIcon = (ImageView) findViewById( R.id.pause );
        if( pauseIcon != null )
            pauseIcon.setColorFilter( this.themeColor, PorterDuff.Mode.SRC_IN );

        TextView trackTitle = (TextView) findViewById( R.id.track_title );
        if( trackTitle != null )
            trackTitle.setTextColor( this.themeColor );
        TextView timeCurrent = (TextView) findViewById( R.id.time_current );
        if( timeCurrent != null )
            timeCurrent.setTextColor( this.themeColor );
        ImageView stopIcon = (ImageView) findViewById( R.id.stop );
        if( stopIcon != null )
            stopIcon.setColorFilter( this.themeColor, PorterDuff.Mode.SRC_IN );
    }

    // Call when a request to set a ringtone has arrived and permission is ok to write.
    private void setAsRingtone( int index, int type )
    {
        // Checks run in this order: external storage is mounted, a playlist exists, the index is
        // valid, the item is not a live stream, and a ringtone is requested only on a device with
        // a phone radio. Each failure shows a long toast and stops.
        if( isExternalStorageMounted() ) {
            if( playlist != null ) {
                AudioItem audioItem = playlist.isValidIndex( index ) ? playlist.getItem( index ) : null;
                if( audioItem != null ) {
                    if( audioItem.type.isLiveStream() ) {
                        String typeString = getSoundTypeName( type );
                        String message = getString( R.string.unable_to_set_live_stream, typeString );
                        Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
                        return;
                    }
                    if( !isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE ) {
                        String message = getString( R.string.unable_to_set_ringtone_on_wifi );
                        Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
                        return;
                    }

                    // The actual work is done by SetRingtoneService, which gets the item, the
                    // playlist folder and the RingtoneManager type. Its outcome comes back as a
                    // RINGTONE_SET or ERROR local broadcast.
                    Intent intent = new Intent( this, SetRingtoneService.class );
                    intent.putExtra( "com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem );
                    intent.putExtra( "com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
                    intent.putExtra( "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type );
                    startService( intent );
                } else {
                    String message = getString( R.string.error_could_not_get_selected_item );
                    Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
                }
            } else {
                String message = getString( R.string.error_no_playlist );
                Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
            }
        } else {
            String typeString = getSoundTypeName( type );
            String message = getString( R.string.unable_to_set_no_external_storage, typeString );
            Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
        }
    }

    private void setCurrentTimeText( String text )
    {
        if( currentTimeView == null )
            currentTimeView = (TextView) findViewById( R.id.time_current );
        if( currentTimeView != null )
            currentTimeView.setText( text );
    }

    /**
     * Marks the index as current, then resolves the item through the adapter, so the adapter must
     * be showing this playlist. The playlist goes to the service, which is started with the play
     * action and a TRACK_INDEX extra. If the service is not bound yet, it binds with the same
     * intent, and the UI update happens in onServiceConnected instead.
     */
    private void playTrack( int index )
    {
        if( playlist != null )
            playlist.setCurrentIndex( index );

        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) listView.getAdapter();
        if( adapter != null )
            audioItem = adapter.getItem( index );
        if( audioItem != null && audioService != null ) {
            audioService.setPlaylist( playlist );
            audioService.playerType = 3;
            audioService.setAutoPlay( false );
            Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
            intent.putExtra( "com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index );
            startService( intent );
            // updatePlaybackUi fetches the now-playing title only while this view is null, so
            // clearing it forces the title to refresh for the new track.
            trackTitleView = null;
            if( !serviceBound ) {
                bindRequested = true;
                bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Records the text in statusText for saving and for the stopped-state checks, even if the
     * title view cannot be found.
     */
    private void setTrackTitle( String title )
    {
        statusText = title;
        if( trackTitleView == null )
            trackTitleView = (TextView) findViewById( R.id.track_title );
        if( trackTitleView != null )
            trackTitleView.setText( title );
    }

    /**
     * Only the ringtone, notification and alarm types are accepted, and any other value throws
     * IllegalArgumentException. Every call in this class passes one of those three.
     */
    private String getSoundTypeName( int type )
    {
        int typeId;
        switch( type ) {
            case RingtoneManager.TYPE_RINGTONE:
                typeId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException( "Invalid type: " + String.valueOf( type ) );
        }
        return getString( typeId );
    }

    private static String getAnalyticsEventName()
    {
        // Evaluates to "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the manager service to rebuild the list from the four resource arrays. An empty
     * expander with this activity's key, the current shuffle mode, repeat OFF and the class name
     * as id is published first as the manager's current playlist. SAVE_AFTER_EXPANDING makes the
     * manager write the result file. The outcome returns as PLAYLIST_EXPANDED or ERROR, and both
     * stop the spinner started here.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578022997_35cbe32389_PlaylistManager.class );

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander( this );
        expander.key = "Shoutcastradio_1578022997_35cbe32389/radio_playlist_35";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();

        Shoutcastradio_1578022997_35cbe32389_PlaylistManager.setCurrentPlaylist( expander.build() );

        intent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578022997_35cbe32389_track_files );
        intent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578022997_35cbe32389_track_titles );
        intent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578022997_35cbe32389_track_descriptions );
        intent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578022997_35cbe32389_track_types );

        intent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022997_35cbe32389_playlist.json" );
        intent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
        startService( intent );

        showRefreshProgress();
    }

    /**
     * Shows the current playlist, creating the adapter on first use with the activity as context
     * and as both listeners, then restores the saved scroll position. It then runs the same
     * auto-play rules as playerConnection, so playback starts from whichever event, list ready or
     * service bound, comes last.
     */
    private void refreshTrackList()
    {
        if( listView == null )
            return;

        if( listView.getAdapter() == null ) {
            listView.setAdapter( new PlaylistAdapter( this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578022997_35cbe32389 ) );
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) listView.getAdapter();
            if( adapter != null )
                adapter.setPlaylist( playlist );
        }
        restoreListPosition();
        if( playlist != null && audioService != null ) {
            if( autoPlayIndex >= 0 ) {
                boolean listsAreEqual = playlist.isSameAs( audioService.getPlaylist() );
                if( audioService.isStopped() || audioService.isPaused() && !listsAreEqual )
                    playTrack( autoPlayIndex );
                autoPlayIndex = -1;
            } else {
                // With no explicit index and no pending auto-play there is nothing more to do.
                // Note that autoPlayPending is cleared further down only when one of the branches
                // ran.
                if( !autoPlayPending )
                    return;
                boolean listsAreEqual = playlist.isSameAs( audioService.getPlaylist() );
                if( audioService.isStopped() || audioService.isPaused() && !listsAreEqual )
                    playTrack( 0 );
            }
            autoPlayPending = false;
        }
    }

    /**
     * A named preference file that holds the shuffle and repeat modes. It is separate from
     * getPreferences, the activity's own file used for the list position.
     */
    private SharedPreferences getPlayerPreferences()
    {
        return getSharedPreferences( "com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE );
    }

    /**
     * Precedence is the activity's list first, then the service's mode, then SEQUENTIAL when
     * neither exists.
     */
    private Playlist.ShuffleMode getPlaybackOrder()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if( shuffleMode == null ) {
            if( playlist != null )
                shuffleMode = playlist.shuffleMode;
            else if( audioService != null )
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private void restoreListPosition()
    {
        // Reads the index saved by saveListPosition, or 0 when none has been stored, and scrolls
        // the list to it.
        SharedPreferences sharedPreferences = getPreferences( MODE_PRIVATE );
        if( sharedPreferences != null ) {
            int index = sharedPreferences.getInt( "listIndex", 0 );
            if( layoutManager != null )
                layoutManager.scrollToPosition( index );
        }
    }

    private void saveListPosition()
    {
        if( layoutManager != null ) {
            // Saves the first fully visible row. When no row is fully visible, NO_POSITION is
            // stored as 0. The player state name and the current track go into the same
            // per-activity preference file.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if( index == RecyclerView.NO_POSITION )
                index = 0;

            SharedPreferences sharedPreferences = getPreferences( MODE_PRIVATE );
            if( sharedPreferences != null ) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if( editor != null ) {
                    editor.putInt( "listIndex", index );
                    if( playlist != null ) {
                        editor.putString( "playerState", playlist.playerState.name() );
                        editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                    }
                    editor.commit();
                }
            }
        }
    }

    private void stopBlinking()
    {
        // Does nothing when the time view has not been looked up yet. Otherwise it stops the ticks
        // and forces the view visible, so it is not left hidden in the middle of a blink.
        if( blinker != null && currentTimeView != null ) {
            blinker.stop();
            currentTimeView.setVisibility( View.VISIBLE );
        }
    }

    private boolean isPlayingPlaylist()
    {
        // The gate used by most UI updates: the service must be bound and hold a list equivalent
        // to the activity's one. Broadcasts about other lists are ignored because of it.
        return audioService != null && playlist != null && playlist.isSameAs( audioService.getPlaylist() );
    }

    private boolean canWriteSettings()
    {
        // Below Android M apps need no special approval to write system settings, so this is
        // always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite( this );
    }

    private void resetSeekBar()
    {
        if( seekBar == null )
            seekBar = (SeekBar) findViewById( R.id.seekbar );
        if( seekBar != null )
            seekBar.setProgress( 0 );
        setCurrentTimeText( "0:00" );
    }

    private boolean isCellularPhone()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
        // A missing TelephonyManager counts as a phone. Only an explicit PHONE_TYPE_NONE makes
        // this false.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }

    private void showRefreshProgress()
    {
        // Expands the refresh item's action view when the item exists. Otherwise refreshSpinning
        // records the request so onCreateOptionsMenu can start it later.
        if( refreshItem != null ) {
            android.support.v4.view.MenuItemCompat.expandActionView( refreshItem );
            refreshSpinning = false;
        } else
            refreshSpinning = true;
    }

    private void hideRefreshProgress()
    {
        if( refreshItem != null )
            android.support.v4.view.MenuItemCompat.collapseActionView( refreshItem );
        refreshSpinning = false;
    }

    private void startBlinking()
    {
        if( blinker != null )
            blinker.start();
    }

    private void updatePlaybackUi()
    {
        // Does nothing unless the service is playing this list. An active service gets its title
        // (only if not cached), its position, and a progress loop when playing. An inactive one
        // just shows "0:00". The buttons are then updated for both cases.
        if( audioService != null && isPlayingPlaylist() ) {
            if( audioService.isActive() ) {
                if( trackTitleView == null )
                    setTrackTitle( audioService.getNowPlayingText() );
                int position = audioService.getPosition();
                setCurrentTimeText( position != -1 ? TimeFormatter.format( position ) : "0:00" );
                if( audioService.isPlaying() && currentTimeView != null )
                    currentTimeView.postDelayed( progressUpdater, 1000L );
            } else {
                setCurrentTimeText( "0:00" );
            }
            updatePlayControls( audioService.isPlaying() );
        }
    }

    /**
     * The manager service takes the list from its static current-playlist slot, so the slot is set
     * before the SAVE intent is sent.
     */
    private void savePlaylistToFile()
    {
        Intent intent = new Intent( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578022997_35cbe32389_PlaylistManager.class );
        intent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022997_35cbe32389_playlist.json" );
        Shoutcastradio_1578022997_35cbe32389_PlaylistManager.setCurrentPlaylist( playlist );
        startService( intent );
    }

// :Methods

// Overrides:

    @Override
    public final void onItemClick( int index )
    {
        // Rows are reported by index, and negative indexes are ignored.
        if( index < 0 )
            return;
        playTrack( index );
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu( ContextMenu menu, int index )
    {
        // Menu item ids carry the track index, and group ids pick the action that
        // onContextItemSelected carries out. Track info is offered only for a real item. Ringtone
        // also needs a phone radio, and the other sound and share entries follow their flags.
        if( playlist != null && playlist.isValidIndex( index ) ) {
            AudioItem audioItem = playlist.getItem( index );
            if( audioItem != null ) {
                menu.setHeaderTitle( audioItem.title );
                menu.add( 6, index, 0, R.string.audio_context_menu_track_info );
            } else {
                menu.setHeaderTitle( R.string.audio_context_menu_title );
            }
            if( ringtoneAllowed && isCellularPhone() )
                menu.add( 1, index, 0, R.string.audio_context_menu_ringtone );
            if( notificationSoundAllowed )
                menu.add( 2, index, 0, R.string.audio_context_menu_notification_sound );
            if( alarmSoundAllowed )
                menu.add( 3, index, 0, R.string.audio_context_menu_alarm_sound );
            if( shareAllowed )
                menu.add( 4, index, 0, R.string.audio_context_menu_share );
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString( R.string.Shoutcastradio_1578022997_35cbe32389_activity_title );
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper with the key "material".
        return themeHelper.isReachable( this, "material" );
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Returns from the system write-settings screen. If writing is now allowed and a request
        // is pending, the flow continues to the storage-permission step. Otherwise the pending
        // request is dropped. super is called for every request code.
        if( requestCode == WRITE_SETTINGS_REQUEST_CODE ) {
            if( canWriteSettings() ) {
                if( pendingRequestType != -1 && pendingItemIndex != -1 )
                    setRingtoneWithPermission( pendingRequestType, pendingItemIndex );
            } else {
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick( View v )
    {
        if( v != null ) {
            int id = v.getId();
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE based on the effective
            // mode and confirms the new state with a toast.
            if( id == R.id.indicator_shuffle ) {
                if( getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL )
                    setPlaybackOrder( Playlist.ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
                else
                    setPlaybackOrder( Playlist.ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
            } else if( id == R.id.indicator_repeat ) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist
                // the mode counts as OFF, so a tap sets ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch( mode ) {
                    case OFF:
                        setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                        break;
                    case ONE_TRACK:
                        setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode( Playlist.RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                        break;
                    default:
                        break;
                }
            } else if( id == R.id.play ) {
                if( audioService != null ) {
                    audioService.setPlaylist( playlist );
                    audioService.playerType = 3;
                    Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                    // Resumes the list's current track, or index 0 when there is no playlist.
                    // Unlike playTrack, the current index is not changed.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra( "com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex );
                    intent.putExtra( "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3 );
                    startService( intent );
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if( id == R.id.pause ) {
                if( audioService != null )
                    startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
            } else if( id == R.id.stop ) {
                if( audioService != null )
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
            } else if( id == R.id.prev ) {
                // If the service is playing this list, previous and next are sent to it. Otherwise
                // only the list's own cursor moves, and the rows are redrawn so the highlighted
                // row changes without starting playback.
                if( isPlayingPlaylist() ) {
                    startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
                } else {
                    if( playlist != null ) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = listView.getAdapter();
                        if( adapter != null )
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                }
            } else if( id == R.id.next ) {
                if( isPlayingPlaylist() ) {
                    startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
                } else {
                    if( playlist != null ) {
                        playlist.next( Playlist.AdvanceMode.MANUAL );
                        RecyclerView.Adapter adapter = listView.getAdapter();
                        if( adapter != null )
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        int itemId = item.getItemId();
        // An item id of -1 carries no track index, so such items go straight to the superclass.
        if( itemId == -1 )
            return super.onContextItemSelected( item );

        int groupId = item.getGroupId();
        switch( groupId ) {
            // Stores the item and shows the progress dialog. onPrepareDialog for dialog 3 then
            // starts the actual lookup.
            case 6:
                if( playlist != null ) {
                    AudioItem audioItem = playlist.getItem( itemId );
                    if( audioItem != null ) {
                        pendingTrack = audioItem;
                        showDialog( 3 );
                    }
                }
                break;
            case 1:
                if( ringtoneAllowed ) {
                    // When settings are already writable, this goes straight to the
                    // storage-permission step. Otherwise the write-settings approval comes first,
                    // and onActivityResult resumes the flow.
                    if( canWriteSettings() )
                        setRingtoneWithPermission( REQUEST_TYPE_SET_RINGTONE, itemId );
                    else
                        requestWriteSettingsPermission( REQUEST_TYPE_SET_RINGTONE, itemId );
                }
                break;
            case 2:
                if( notificationSoundAllowed ) {
                    if( canWriteSettings() )
                        setRingtoneWithPermission( REQUEST_TYPE_SET_NOTIFICATION_SOUND, itemId );
                    else
                        requestWriteSettingsPermission( REQUEST_TYPE_SET_NOTIFICATION_SOUND, itemId );
                }
                break;
            case 3:
                if( alarmSoundAllowed ) {
                    if( canWriteSettings() )
                        setRingtoneWithPermission( REQUEST_TYPE_SET_ALARM_SOUND, itemId );
                    else
                        requestWriteSettingsPermission( REQUEST_TYPE_SET_ALARM_SOUND, itemId );
                }
                break;
            case 4:
                if( shareAllowed ) {
                    Intent shareIntent = null;
                    if( playlist != null ) {
                        AudioItem audioItem = playlist.getItem( itemId );
                        if( audioItem != null ) {
                            String nowPlaying = buildNowPlayingText( audioItem );
                            // buildNowPlayingText always wraps its label in listening_to, and only
                            // an empty result falls back to the app name.
                            if( nowPlaying.length() == 0 )
                                nowPlaying = getString( R.string.listening_to, AppInfo.getAppName( this, themeId ) );
                            shareIntent = new Intent( Intent.ACTION_SEND );
                            shareIntent.setType( "text/plain" );
                            shareIntent.putExtra( Intent.EXTRA_TEXT, nowPlaying );
                        } else {
                            Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                        }
                    } else {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }
                    if( shareIntent != null )
                        startActivity( shareIntent );
                }
                break;
            case 11:
                // download and play once downloaded
                if( playlist != null ) {
                    AudioItem audioItem = playlist.getItem( itemId );
                    // Download and auto-play applies only to downloadable items that are not live
                    // streams.
                    if( audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream() ) {
                        // Each PendingIntent gets a fresh request code from IdGenerator.
                        // PendingIntents that differ only in extras would otherwise count as the
                        // same one.
                        int requestCode = IdGenerator.next();
                        String title = audioItem.title;
                        Intent playIntent = new Intent( "com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class );
                        playIntent.putExtra( "com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId );
                        playIntent.putExtra( "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3 );
                        if( playlist != null )
                            playIntent.putExtra( "com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", playlist.id );
                        playIntent.putExtra( "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1578022997_35cbe32389_PlaylistManager.getActionPrefix() );
                        if( title != null && !title.isEmpty() )
                            playIntent.putExtra( "com.mivorio.dev516441.app513259.extra.TITLE", title );
                        // The play intent carries a PendingIntent for loading this activity's
                        // playlist file, along with the playlist id and the manager's action
                        // prefix, for the service to use when it fires later.
                        Intent loadIntent = Shoutcastradio_1578022997_35cbe32389_PlaylistManager.createLoadIntent( this,
                                "Shoutcastradio_1578022997_35cbe32389_playlist.json" );
                        playIntent.putExtra( "com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService( this, IdGenerator.next(), loadIntent, 0 ) );
                        PendingIntent autoplayIntent = PendingIntent.getService( this, requestCode, playIntent, 0 );
                        if( autoplayIntent != null ) {
                            // A bound cache service takes the request directly. Otherwise the
                            // cache service is started with a DOWNLOAD intent carrying the uri and
                            // the auto-play intent.
                            if( cacheService != null ) {
                                cacheService.download( audioItem.uri, false, true, autoplayIntent );
                            } else {
                                Intent downloadIntent = new Intent( "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class );
                                downloadIntent.putExtra( "com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri );
                                downloadIntent.putExtra( "com.mivorio.dev516441.app513259.extra.AUTOPLAY", true );
                                downloadIntent.putExtra( "com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoplayIntent );
                                startService( downloadIntent );
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();
                        }
                    }
                }
                break;
            case 12:
                // download only
                if( playlist != null ) {
                    AudioItem audioItem = playlist.getItem( itemId );
                    if( audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream() ) {
                        // Download-only is sent through the bound service when available,
                        // otherwise through a started DOWNLOAD intent with AUTOPLAY false.
                        if( cacheService == null ) {
                            Intent downloadIntent = new Intent( "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class );
                            downloadIntent.putExtra( "com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri );
                            downloadIntent.putExtra( "com.mivorio.dev516441.app513259.extra.AUTOPLAY", false );
                            startService( downloadIntent );
                        } else {
                            cacheService.downloadFile( audioItem.uri );
                        }
                    }
                }
                break;
            case 13:
                // Cancelling a download needs a bound cache service. Otherwise the choice has no
                // effect.
                if( playlist != null && cacheService != null ) {
                    AudioItem audioItem = playlist.getItem( itemId );
                    if( audioItem != null )
                        cacheService.cancelDownload( audioItem.uri );
                }
                break;
            case 14:
            case 15:
                playTrack( itemId );
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause applies only when the chosen row is the current track of the list the
                // service is playing.
                if( audioService != null && playlist != null
                        && playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( itemId ) ) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay( false );
                    startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
                }
                break;
            case 17:
                if( audioService != null && playlist != null
                        && playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( itemId ) ) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay( false );
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                }
                break;
            case 18:
                if( audioService != null && playlist != null ) {
                    boolean changed = false;
                    // The current, playing track is stopped before its stored progress is cleared.
                    // For any other row only the stored progress is reset, and that needs the
                    // cache service. Rows are redrawn only when something changed.
                    if( playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex( itemId ) ) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay( false );
                        // Playback is stopped before the track's stored progress is reset to 0.
                        audioService.stopPlayback();
                        if( cacheService != null )
                            cacheService.setProgress( playlist.getUri( itemId ), 0 );
                        changed = true;
                    } else if( cacheService != null ) {
                        cacheService.setProgress( playlist.getUri( itemId ), 0 );
                        changed = true;
                    }
                    if( changed ) {
                        RecyclerView.Adapter adapter = listView.getAdapter();
                        if( adapter != null )
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if( playlist != null ) {
                    AudioItem audioItem = playlist.getItem( itemId );
                    if( audioItem != null ) {
                        // Deleting goes through the bound cache service, or through a started
                        // DELETE intent when it is not bound.
                        if( cacheService == null ) {
                            Intent deleteIntent = new Intent( "com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class );
                            deleteIntent.putExtra( "com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri );
                            startService( deleteIntent );
                        } else {
                            cacheService.deleteFile( audioItem.uri );
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected( item );
        }
        // Every matched group reports the event as handled, even when a guard skipped the action.
        return true;
    }

    @Override
    public void onCreate( Bundle bundle )
    {
        // onCreate order: inflate the radio controls and wire the buttons, set up the list,
        // restore saved dialog and refresh state, work out auto-play, then start or build the
        // playlist, and finally apply the colours.
        super.onCreate( bundle );
        broadcastManager = LocalBroadcastManager.getInstance( this );

        setToolbarTitle( R.string.Shoutcastradio_1578022997_35cbe32389_activity_title );

        ViewStub controlsStub = (ViewStub) findViewById( R.id.music_controls );
        if( controlsStub != null ) {
            controlsStub.setLayoutResource( R.layout.radio_controls );
            // With an inflated id of NO_ID, the inflated view keeps the id given in its own
            // layout.
            controlsStub.setInflatedId( View.NO_ID );
            View controls = controlsStub.inflate();
            if( controls == null )
                controlsStub.setVisibility( View.GONE );
        }
        if( playButton == null )
            playButton = (ImageButton) findViewById( R.id.play );
        if( playButton != null )
            playButton.setOnClickListener( this );
        if( pauseButton == null )
            pauseButton = (ImageButton) findViewById( R.id.pause );
        if( pauseButton != null )
            pauseButton.setOnClickListener( this );
        if( stopButton == null )
            stopButton = (ImageButton) findViewById( R.id.stop );
        if( stopButton != null )
            stopButton.setOnClickListener( this );

        listView = (RecyclerView) findViewById( R.id.recycler );
        listView.setHasFixedSize( true );

        // use a linear layout manager
        layoutManager = new LinearLayoutManager( this );
        listView.setLayoutManager( layoutManager );

        if( themeId == -1 )
            themeId = AppInfo.getNameId( this );

        boolean trackInfoVisible;
        if( bundle != null ) {
            // from restored instance state, set track info from bundle
            trackInfoVisible = bundle.getBoolean( "ShowingTrackInfo" );
            showingTrackInfo = trackInfoVisible;
            // The restored value makes isDifferentFromLastBad skip a stream that was already
            // marked here.
            lastBadHtml = bundle.getString( "LastBad7Html" );
            pendingTrack = (AudioItem) bundle.getParcelable( "GettingTrackInfo" );
            // A saved in-flight lookup counts as visible track info, so a playlist file load below
            // is forced to reload at once.
            if( pendingTrack != null )
                trackInfoVisible = true;
            trackInfoTitle = bundle.getString( "TrackInfoTitle" );
            trackInfoAlbum = bundle.getString( "TrackInfoAlbum" );
            trackInfoArtist = bundle.getString( "TrackInfoArtist" );
            trackInfoYear = bundle.getString( "TrackInfoYear" );
            trackInfoShoutcast = bundle.getString( "TrackInfoShoutcast" );
            trackInfoDescription = bundle.getString( "TrackInfoDescription" );
            trackInfoScrollY = bundle.getInt( "TrackInfoScrollY", 0 );
            statusText = bundle.getString( "StatusText" );
            if( statusText != null )
                setTrackTitle( statusText );

            refreshSpinning = bundle.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = bundle.getBoolean( "NeedRefreshAction" );
            playlistExpandable = bundle.getBoolean( "PlaylistIsExpandable" );
        } else {
            trackInfoVisible = false;
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if( intent != null ) {
            // Only a fresh create reads the intent's auto-play index, so rotating the screen does
            // not start the track again.
            autoPlayIndex = bundle == null ? intent.getIntExtra( "AutoPlayTrack", -1 ) : -1;
            fromNotification = intent.getBooleanExtra( "fromNotification", false );
        }

        autoPlayPending = bundle == null && !fromNotification;

        // A load already running in the manager will broadcast its result, so only the flags and
        // the spinner are restored in that case.
        if( !Shoutcastradio_1578022997_35cbe32389_PlaylistManager.isLoading( this ) ) {
            playlistExpandable = Playlist.isExpandable( this,
                    R.array.Shoutcastradio_1578022997_35cbe32389_track_types,
                    R.array.Shoutcastradio_1578022997_35cbe32389_track_files );
            if( playlistExpandable ) {
                needRefreshAction = true;
                // 24 hours, or reload immediately when track info is being shown
                long fileReloadTime = !showingTrackInfo && !trackInfoVisible ? 24 * 60 * 60 * 1000L : 0L;
                Intent loadIntent = new Intent( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578022997_35cbe32389_PlaylistManager.class );
                loadIntent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022997_35cbe32389_playlist.json" );
                loadIntent.putExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", fileReloadTime );
                startService( loadIntent );
            } else {
                // A non-expandable playlist needs no service round-trip. It is built from the four
                // resource arrays with repeat OFF and the current shuffle mode, then shown at
                // once, which may also trigger auto-play.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander( this );
                expander.key = "Shoutcastradio_1578022997_35cbe32389/radio_playlist_35";

                Playlist.PlaylistExpander loaded = expander.fromResources( this,
                        R.array.Shoutcastradio_1578022997_35cbe32389_track_files,
                        R.array.Shoutcastradio_1578022997_35cbe32389_track_titles,
                        R.array.Shoutcastradio_1578022997_35cbe32389_track_descriptions,
                        R.array.Shoutcastradio_1578022997_35cbe32389_track_types );
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getPlaybackOrder();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.id = getClass().getName();
                playlist = loaded.build();

                refreshTrackList();
            }
        } else {
            if( bundle == null ) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable( this,
                        R.array.Shoutcastradio_1578022997_35cbe32389_track_types,
                        R.array.Shoutcastradio_1578022997_35cbe32389_track_files );
            }
            if( Shoutcastradio_1578022997_35cbe32389_PlaylistManager.isExpanding( this ) )
                showRefreshProgress();
        }

        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        AdManager.loadBanner( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );

        // The rotation at creation time is stored in displayRotation.
        Display display = ((WindowManager) getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
        if( display != null )
            displayRotation = display.getRotation();

        applyThemeColor( -1 );
    }

    @Override
    protected Dialog onCreateDialog( int id )
    {
        Dialog dialog;
        switch( id ) {
            case 2: {
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its rows and scroll view.
                trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );
                dialog = new android.support.v7.app.AlertDialog.Builder( this )
                        .setCancelable(true)
                        .setView( trackInfoView )
                        .setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick( DialogInterface dialogInterface, int which ) {
                                // Both the OK button and a cancel clear the flag, so a recreated
                                // activity does not show the dialog again.
                                showingTrackInfo = false;
                            }
                        } )
                        .setOnCancelListener( new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel( DialogInterface dialogInterface ) {
                                showingTrackInfo = false;
                            }
                        } )
                        .create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog( this );
                dialog = progressDialog;
                progressDialog.setMessage( getString( R.string.getting_track_info ) );
                progressDialog.setIndeterminate( true );
                progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel( DialogInterface dialogInterface ) {
                        // Cancelling the progress dialog cancels the running lookup and removes
                        // the dialog. A later request then recreates it and starts a new lookup in
                        // onPrepareDialog.
                        if( pendingTask != null ) {
                            pendingTask.cancel( true );
                            pendingTask = null;
                            pendingTrack = null;
                            removeDialog( 3 );
                        }
                    }
                } );
                break;
            }
            default:
                dialog = super.onCreateDialog( id );
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.radio_list_options_menu, menu );

        // The share item is set to SHOW_AS_ACTION_ALWAYS and given its icon.
        if( shareVisible ) {
            MenuItem shareItem = menu.findItem( R.id.share );
            if( shareItem != null ) {
                shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                if( shareItem != null ) {
                    shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    shareItem.setIcon( R.drawable.ic_share_black_24dp );
                }
            }
        } else {
            menu.removeItem( R.id.share );
        }

        if( needRefreshAction ) {
            // A spinner requested before the menu existed is started now that the refresh item is
            // available.
            refreshItem = menu.findItem( R.id.refresh );
            if( refreshSpinning )
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem( R.id.refresh );
        }

        return super.onCreateOptionsMenu( inflater, menu, false );
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadBanner( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );
    }

    @Override
    public void onDestroy()
    {
        // Cancels any running lookup so it does not post dialog work after destruction. The
        // service reference is dropped as well.
        if( pendingTask != null ) {
            pendingTask.cancel( true );
            pendingTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = false;

        switch( item.getItemId() ) {
            case R.id.goto_current_track:
                // This action always reports that there is no current track.
                Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position before the list is rebuilt, so refreshTrackList can
                // restore it after expansion.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // repeat mode, playlist only
            case R.id.repeat_mode_all:
                if( playlist != null ) {
                    setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if( playlist != null ) {
                    setRepeatMode( Playlist.RepeatMode.OFF, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if( playlist != null ) {
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
                    handled = true;
                }
                break;
            case R.id.share:
                String nowPlaying = "";
                // Share text comes from the service's now-playing text (the no_track placeholder
                // is ignored), followed by the current item's uri. When the service is not active,
                // it is built from the list's current item, and the app name is the last fallback.
                if( audioService != null && audioService.isActive() ) {
                    String text = audioService.getNowPlayingText();
                    if( text != null && text.length() > 0 && !text.equals( getString( R.string.no_track ) ) )
                        nowPlaying = getString( R.string.listening_to, text );
                    AudioItem currentItem = audioService.getCurrentItem();
                    if( currentItem != null && currentItem.hasUrl() ) {
                        if( nowPlaying.length() > 0 )
                            nowPlaying += " ";
                        nowPlaying += currentItem.uri;
                    }
                } else if( playlist != null && playlist.getCurrentIndex() != -1 ) {
                    nowPlaying = buildNowPlayingText( playlist.getCurrentItem() );
                }
                if( nowPlaying.length() == 0 )
                    nowPlaying = getString( R.string.listening_to, AppInfo.getAppName( this, themeId ) );
                Intent shareIntent = new Intent( Intent.ACTION_SEND );
                shareIntent.setType( "text/plain" );
                shareIntent.putExtra( Intent.EXTRA_TEXT, nowPlaying );
                startActivity( shareIntent );
                handled = true;
                break;
            // shuffle mode, playlist only
            case R.id.shuffle_mode_off:
                // The shuffle items leave handled false, so the superclass also receives them
                // after the mode is set.
                setPlaybackOrder( Playlist.ShuffleMode.SEQUENTIAL, null );
                break;
            case R.id.shuffle_mode_on:
                setPlaybackOrder( Playlist.ShuffleMode.SHUFFLE, null );
                break;
            case R.id.stop:
                if( audioService != null )
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected( item );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the list position on every pause, so restoreListPosition can return to the same
        // rows.
        saveListPosition();
        retainingInstance = false;
    }

    // Call before the dialog is shown each time.
    @Override
    protected void onPrepareDialog( int id, Dialog dialog )
    {
        super.onPrepareDialog( id, dialog );

        switch( id ) {
            case 2: {
                // Each info field controls its heading, divider line and text as a group. A null
                // or empty field hides all three, and a missing title falls back to
                // track_has_no_title.
                if( showingTrackInfo && trackInfoView != null ) {
                    TextView titleText = (TextView) trackInfoView.findViewById( R.id.title_text );
                    if( titleText != null )
                        titleText.setText( trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString( R.string.track_has_no_title ) );
                    View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
                    View artistLine = trackInfoView.findViewById( R.id.artist_line );
                    TextView artistText = (TextView) trackInfoView.findViewById( R.id.artist_text );
                    if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                        if( artistHeading != null )
                            artistHeading.setVisibility( View.VISIBLE );
                        if( artistLine != null )
                            artistLine.setVisibility( View.VISIBLE );
                        if( artistText != null ) {
                            artistText.setText( trackInfoArtist );
                            artistText.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if( artistHeading != null )
                            artistHeading.setVisibility( View.GONE );
                        if( artistLine != null )
                            artistLine.setVisibility( View.GONE );
                        if( artistText != null )
                            artistText.setVisibility( View.GONE );
                    }
                    View albumHeading = trackInfoView.findViewById( R.id.album_heading );
                    View albumLine = trackInfoView.findViewById( R.id.album_line );
                    TextView albumText = (TextView) trackInfoView.findViewById( R.id.album_text );
                    if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
                        if( albumHeading != null )
                            albumHeading.setVisibility( View.VISIBLE );
                        if( albumLine != null )
                            albumLine.setVisibility( View.VISIBLE );
                        if( albumText != null ) {
                            albumText.setText( trackInfoAlbum );
                            albumText.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if( albumHeading != null )
                            albumHeading.setVisibility( View.GONE );
                        if( albumLine != null )
                            albumLine.setVisibility( View.GONE );
                        if( albumText != null )
                            albumText.setVisibility( View.GONE );
                    }
                    View yearHeading = trackInfoView.findViewById( R.id.year_heading );
                    View yearLine = trackInfoView.findViewById( R.id.year_line );
                    TextView yearText = (TextView) trackInfoView.findViewById( R.id.year_text );
                    if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
                        if( yearHeading != null )
                            yearHeading.setVisibility( View.VISIBLE );
                        if( yearLine != null )
                            yearLine.setVisibility( View.VISIBLE );
                        if( yearText != null ) {
                            yearText.setText( trackInfoYear );
                            yearText.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if( yearHeading != null )
                            yearHeading.setVisibility( View.GONE );
                        if( yearLine != null )
                            yearLine.setVisibility( View.GONE );
                        if( yearText != null )
                            yearText.setVisibility( View.GONE );
                    }
                    View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
                    View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
                    TextView shoutcastText = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
                    if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
                        if( shoutcastHeading != null )
                            shoutcastHeading.setVisibility( View.VISIBLE );
                        if( shoutcastLine != null )
                            shoutcastLine.setVisibility( View.VISIBLE );
                        if( shoutcastText != null ) {
                            shoutcastText.setText( trackInfoShoutcast );
                            shoutcastText.setVisibility( View.VISIBLE );
                        }
                    } else {
                        if( shoutcastHeading != null )
                            shoutcastHeading.setVisibility( View.GONE );
                        if( shoutcastLine != null )
                            shoutcastLine.setVisibility( View.GONE );
                        if( shoutcastText != null )
                            shoutcastText.setVisibility( View.GONE );
                    }
                    View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
                    View descriptionLine = trackInfoView.findViewById( R.id.description_line );
                    TextView descriptionText = (TextView) trackInfoView.findViewById( R.id.description_text );
                    if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
                        if( descriptionHeading != null )
                            descriptionHeading.setVisibility( View.VISIBLE );
                        if( descriptionLine != null )
                            descriptionLine.setVisibility( View.VISIBLE );
                        if( descriptionText != null ) {
                            descriptionText.setText( trackInfoDescription );
                            descriptionText.setVisibility( View.VISIBLE );
                            // The saved scroll offset is posted rather than applied directly, so
                            // it runs after the view's current layout work.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
                            if( scrollView != null ) {
                                scrollView.post( new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo( 0, trackInfoScrollY );
                                    }
                                } );
                            }
                        }
                    } else {
                        if( descriptionHeading != null )
                            descriptionHeading.setVisibility( View.GONE );
                        if( descriptionLine != null )
                            descriptionLine.setVisibility( View.GONE );
                        if( descriptionText != null )
                            descriptionText.setVisibility( View.GONE );
                    }
                }

                break;
            }
            case 3: {
                // Starts the lookup for pendingTrack. Live streams ask for stream stats. Other
                // items read their tags, either from an asset file or through HtmlInfoTask on the
                // uri. Every path ends in showTrackInfo or the direct fallback, and that is what
                // swaps this dialog for the info dialog.
                final AudioItem item = pendingTrack;
                if( item != null ) {
                    if( item.type.isLiveStream() ) {
                        // show stream info
                        if( isDifferentFromLastBad( item.uri ) ) {
                            pendingTrack = item;
                            StreamInfoTask task = new StreamInfoTask( new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsFailed( String html ) {
                                    showTrackInfo( item, ShoutcastStats.empty() );
                                }

                                @Override
                                public void onStatsLoaded( ShoutcastStats shoutcastData ) {
                                    showTrackInfo( item, shoutcastData );
                                }
                            } );
                            pendingTask = task;
                            task.execute( new String[] { item.uri } );
                        } else {
                            showTrackInfo( item, ShoutcastStats.empty() );
                        }
                        break;
                    }

                    pendingTrack = item;
                    TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded( String title, String album, String artist, String year ) {
                            // The tags go onto a new item that keeps the original uri, description
                            // and type, and the original title is kept when the tag title is null.
                            // Stats are null here, so the tag fields are displayed.
                            AudioItem tagged = new AudioItem( item.uri, title != null ? title : item.title, item.description, item.type );
                            tagged.album = album;
                            tagged.artist = artist;
                            tagged.year = year;
                            showTrackInfo( tagged, null );
                        }
                    };
                    if( item.isAsset() ) {
                        AssetInfoTask task = new AssetInfoTask( callback );
                        pendingTask = task;
                        try {
                            String audioUri = item.uri;
                            String playlistFolder = playlist != null ? playlist.folder : null;
                            // The asset path is prefixed with the playlist folder when there is
                            // one. For example, folder "music" and uri "a.mp3" give "music/a.mp3".
                            String path = playlistFolder != null && !"".equals( playlistFolder ) ? playlistFolder + "/" + audioUri : audioUri;
                            task.execute( new AssetFileDescriptor[] { getAssets().openFd( path ) } );
                        } catch( IOException e ) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if( handler != null ) {
                                handler.post( new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog( 3 );
                                        fillTrackInfo( item, null );
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog( 2 );
                                    }
                                } );
                            }
                        }
                        break;
                    }
                    HtmlInfoTask task = new HtmlInfoTask( callback );
                    pendingTask = task;
                    task.execute( new String[] { item.uri } );
                } else {
                    // With no pending item, for instance after a lookup already finished, the
                    // progress dialog is simply removed.
                    if( handler != null ) {
                        handler.post( new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog( 3 );
                            }
                        } );
                    }
                }

                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        // Only the first grant result is checked, and the item index comes from pendingItemIndex.
        // The pending state is cleared for every request code, including codes handed to the
        // superclass.
        switch( requestCode ) {
            case REQUEST_TYPE_SET_RINGTONE:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setAsRingtone( pendingItemIndex, RingtoneManager.TYPE_RINGTONE );
                }
                break;
            case REQUEST_TYPE_SET_NOTIFICATION_SOUND:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setAsRingtone( pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION );
                }
                break;
            case REQUEST_TYPE_SET_ALARM_SOUND:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setAsRingtone( pendingItemIndex, RingtoneManager.TYPE_ALARM );
                }
                break;
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Ads are refreshed on restart only when the playlist is expandable.
        if( playlistExpandable )
            AdManager.refresh();
    }

    @Override
    protected void onRestoreInstanceState( Bundle bundle )
    {
        super.onRestoreInstanceState( bundle );
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the instance is being retained across a configuration change. onPause clears
        // the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState( Bundle bundle )
    {
        super.onSaveInstanceState( bundle );
        // A lookup still in flight is saved so that the recreated activity's dialog 3 can repeat
        // it.
        if( pendingTrack != null )
            bundle.putParcelable( "GettingTrackInfo", pendingTrack );
        bundle.putString( "LastBad7Html", lastBadHtml );
        bundle.putBoolean( "ShowingTrackInfo", showingTrackInfo );
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // key is omitted, and onCreate restores 0.
        if( showingTrackInfo && trackInfoView != null ) {
            View view = trackInfoView.findViewById( R.id.scrollview );
            if( view != null ) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }
        bundle.putString( "TrackInfoTitle", trackInfoTitle );
        bundle.putString( "TrackInfoAlbum", trackInfoAlbum );
        bundle.putString( "TrackInfoArtist", trackInfoArtist );
        bundle.putString( "TrackInfoYear", trackInfoYear );
        bundle.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        bundle.putString( "TrackInfoDescription", trackInfoDescription );
        bundle.putBoolean( "StartProgressWhenActionReady", refreshSpinning );
        bundle.putBoolean( "NeedRefreshAction", needRefreshAction );
        bundle.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        bundle.putString( "StatusText", statusText );
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The player type is read from PodcastPreferences on every start.
        playerType = PodcastPreferences.getPlayerType( this );
        if( !serviceBound && !bindRequested ) {
            bindRequested = true;
            // The bind uses the START action with PLAYER_TYPE 3. bindRequested blocks a repeat
            // until onStop clears it.
            Intent intent = new Intent( "com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class );
            intent.putExtra( "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3 );
            bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
        }
        if( !cacheBound )
            bindService( new Intent( this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );
        // Receivers are registered on the LocalBroadcastManager, so only broadcasts from inside
        // this app reach them. The null checks keep each receiver registered at most once per
        // start and stop cycle.
        if( audioReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            audioReceiver = new AudioServiceReceiver();
            if( audioReceiver != null )
                broadcastManager.registerReceiver( audioReceiver, intentFilter );
        }
        if( ringtoneReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            ringtoneReceiver = new SetRingtoneReceiver();
            if( ringtoneReceiver != null )
                broadcastManager.registerReceiver( ringtoneReceiver, intentFilter );
        }
        if( playlistReceiver == null ) {
            IntentFilter intentFilter = new IntentFilter( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            intentFilter.addAction( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.ERROR" );
            intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
            playlistReceiver = new PlaylistManagerReceiver();
            if( playlistReceiver != null )
                broadcastManager.registerReceiver( playlistReceiver, intentFilter );
        }
        // Brings the controls up to date at once for a service that is already bound. On a first
        // bind, onServiceConnected does this instead.
        updatePlaybackUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // An expandable list is written back to its file unless a save is already running.
        if( playlistExpandable && !Shoutcastradio_1578022997_35cbe32389_PlaylistManager.isSaving( this ) )
            savePlaylistToFile();
        if( cacheTask != null ) {
            cacheTask.cancel( true );
            cacheTask = null;
        }
        // Unbinding resets both bind flags, so the next onStart binds again from scratch.
        if( serviceBound ) {
            unbindService( playerConnection );
            serviceBound = false;
            bindRequested = false;
        }
        if( cacheBound ) {
            unbindService( cacheConnection );
            cacheBound = false;
        }
        if( audioReceiver != null ) {
            broadcastManager.unregisterReceiver( audioReceiver );
            audioReceiver = null;
        }
        if( ringtoneReceiver != null ) {
            broadcastManager.unregisterReceiver( ringtoneReceiver );
            ringtoneReceiver = null;
        }
        if( playlistReceiver != null ) {
            broadcastManager.unregisterReceiver( playlistReceiver );
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up again after the next start, and the
        // refresh spinner is collapsed.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady( int themeColor, int backgroundColor )
    {
        // A supplied swatch colour becomes the background of the controls layout. The background
        // colour then goes to applyThemeColor, where -1 again means the colour is derived from the
        // toolbar theme.
        if( themeColor != -1 ) {
            this.swatchColor = themeColor;
            LinearLayout linearLayout = (LinearLayout) findViewById( R.id.music_controls );
            if( linearLayout != null )
                linearLayout.setBackgroundColor( swatchColor );
        }
        applyThemeColor( backgroundColor );
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView( R.layout.audio_main );
    }

// :Overrides

// Subclasses:

    public class SetRingtoneReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            if( !"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals( action );
            }
        }
    }

    public class PlaylistManagerReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            if( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
                // Computed before playlist is replaced: true when the service is bound and either
                // has no list or holds one equivalent to the old list. Only then is the new list
                // pushed to the service below.
                boolean havePlaylist = audioService != null && ( audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs( playlist ) );
                Playlist.RepeatMode savedRepeatMode = Playlist.RepeatMode.OFF;
                // The shuffle mode is read before the list is replaced, so the user's choice
                // carries over, while repeat always restarts as OFF.
                Playlist.ShuffleMode savedShuffleMode = getPlaybackOrder();
                Playlist newPlaylist = Shoutcastradio_1578022997_35cbe32389_PlaylistManager.getCurrentPlaylist();
                if( newPlaylist != null ) {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    syncServicePlaylist( playlist );
                    refreshTrackList();
                    // A freshly loaded list is written back to its file right away, along with the
                    // shuffle and repeat values set on it above.
                    savePlaylistToFile();
                    if( havePlaylist ) {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if( audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused )
                        startBlinking();
                }
            } else if( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
                // When the file could not be loaded, the list is rebuilt from the resource arrays
                // instead.
                expandPlaylist();
            } else if( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
                // Same handling as PLAYLIST_LOADED, but without saving (the expand request already
                // asked for that) and without a UI refresh. The spinner stops whether or not a
                // list arrived.
                boolean havePlaylist = audioService != null && ( audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs( playlist ) );
                Playlist.RepeatMode savedRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode savedShuffleMode = getPlaybackOrder();
                Playlist newPlaylist = Shoutcastradio_1578022997_35cbe32389_PlaylistManager.getCurrentPlaylist();
                if( newPlaylist != null ) {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    syncServicePlaylist( playlist );
                    refreshTrackList();
                    if( havePlaylist ) {
                        audioService.setPlaylist( playlist );
                        audioService.playerType = 3;
                    }
                }
                hideRefreshProgress();
            } else if( !"com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
                if( "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.broadcast.ERROR".equals( action ) ) {
                    String status = intent.getStringExtra( "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS" );
                    if( status != null ) {
                        // The status extra must be the name of a PlaylistStatus constant, because
                        // valueOf throws for any other string. Only ERROR_EXPANDING has an effect,
                        // which is stopping the spinner.
                        PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );
                        switch( playlistStatus ) {
                            case ERROR_EXPANDING:
                                hideRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
        }
    }

    public class AudioServiceReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing this activity's list.
            if( !isPlayingPlaylist() )
                return;
            if( "com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals( action ) ) {
                String stateString = intent.getStringExtra( "com.mivorio.dev516441.app513259.extra.STATE" );
                intent.getIntExtra( "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0 );
                // The STATE extra must name a PlaybackState constant. Preparing and Playing show
                // the pause button and stop blinking. Stopped resets the time and blanks a real
                // title. Paused shows play and starts the time display blinking.
                switch( AudioService.PlaybackState.valueOf( stateString ) ) {
                    case Preparing:
                        if( audioService != null )
                            setTrackTitle( audioService.getNowPlayingText() );
                        updatePlayControls( true );
                        stopBlinking();
                        if( seekBar != null )
                            seekBar.setProgress( 0 );
                        setCurrentTimeText( "0:00" );
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayControls( false );
                        stopBlinking();
                        if( statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
                            setTrackTitle( "" );
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayControls( true );
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayControls( false );
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so that each one reflects the new
                // playback state.
                RecyclerView.Adapter adapter = listView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            } else if( "com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals( action ) ) {
                // The position comes from the SEEK_POSITION extra, defaulting to 0, and goes to
                // the seek bar when there is one and always to the time text.
                if( seekBar != null ) {
                    int seekPosition = intent.getIntExtra( "com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0 );
                    seekBar.setProgress( seekPosition );
                    setCurrentTimeText( TimeFormatter.format( seekPosition ) );
                } else {
                    int seekPosition = intent.getIntExtra( "com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0 );
                    setCurrentTimeText( TimeFormatter.format( seekPosition ) );
                }
            } else if( "com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
                String text = intent.getStringExtra( "com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT" );
                // Empty text becomes the no_track string. A non-empty text is blanked while the
                // service is stopped and the title holds a real track, which matches the blank
                // title set on Stopped.
                if( text != null && text.length() != 0 ) {
                    // keep the title blank while stopped with a valid track
                    if( audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
                        text = "";
                } else {
                    text = getString( R.string.no_track );
                }
                setTrackTitle( text );
            } else if( !"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals( action )
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals( action ) ) {
                String errorMessage = intent.getStringExtra( "com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE" );
                if( errorMessage != null )
                    setTrackTitle( errorMessage );
            }
        }
    }

    // Brings the cache states of the playlist items in line with the files and the player.
    final class CacheSyncTask
            extends AsyncTask
    {

        /**
         * Set by cacheConnection before execute. doInBackground reads the playlist and both
         * services through it.
         */
        Shoutcastradio_1578022997_35cbe32389 activity;

        @Override
        protected final Object doInBackground( Object[] objects )
        {
            // For each downloaded item, the lock is brought in line with whether the cached file
            // exists. Then queued items are auto-downloaded, and stale playing or streaming states
            // are reset. The result tells onPostExecute whether anything changed and the rows need
            // redrawing.
            boolean dataChanged = false;
            if( activity.playlist != null && activity.cacheService != null ) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if( activity.audioService != null ) {
                    // get the current track if the current playlist is active
                    boolean isCurrentPlaylist = activity.playlist.isSameAs( activity.audioService.getPlaylist() );
                    // When the service is playing another list, an empty placeholder item stands
                    // in for the current track, and every use of isCurrentTrack is also guarded by
                    // isCurrentPlaylist.
                    AudioItem track = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for( int trackIndex = 0; trackIndex < trackCount && !isCancelled(); trackIndex++ ) {
                        AudioItem audioItem = activity.playlist.getItem( trackIndex );
                        if( audioItem != null ) {
                            String uri = audioItem.uri;
                            boolean isCurrentTrack = audioItem.isSameAs( track );
                            if( activity.cacheService.isDownloaded( uri ) ) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem( uri );
                                // For example, an unlocked DOWNLOADED item whose cached file
                                // exists while caching is enabled gets locked. If its file is
                                // gone, the state is reset to NONE. A locked item whose file is
                                // gone, or whose caching is disabled, gets unlocked.
                                if( cacheItem.locked ) {
                                    // unlock if the cached file is gone
                                    if( !( cacheEnabled && activity.isCachedFilePresent( cacheItem.fileName ) ) ) {
                                        activity.cacheService.setLocked( uri, false );
                                        dataChanged = true;
                                    }
                                } else if( cacheItem.state == CacheItem.CacheState.DOWNLOADED ) {
                                    // lock if the cached file is still there
                                    if( cacheEnabled && activity.isCachedFilePresent( cacheItem.fileName ) )
                                        activity.cacheService.setLocked( uri, true );
                                    else
                                        activity.cacheService.setStatus( uri, CacheItem.CacheState.NONE );
                                    dataChanged = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if( autoDownload && cacheState == CacheItem.CacheState.QUEUED ) {
                                    if( audioItem.isDownloadable() && !audioItem.type.isLiveStream() )
                                        activity.cacheService.downloadFile( audioItem.uri );
                                } else if( ( cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING )
                                        && ( !isCurrentPlaylist || !isCurrentTrack ) ) {
                                    activity.cacheService.setStatus( uri, CacheItem.CacheState.STOPPED );
                                    dataChanged = true;
                                }
                            }
                            // The current track gets its live state from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped service leaves
                            // its state untouched.
                            if( isCurrentPlaylist && isCurrentTrack ) {
                                if( activity.audioService.isPlaying() ) {
                                    if( activity.audioService.isStreaming() )
                                        activity.cacheService.setStatus( uri, CacheItem.CacheState.STREAMING );
                                    else
                                        activity.cacheService.setStatus( uri, CacheItem.CacheState.PLAYING );
                                    dataChanged = true;
                                } else if( activity.audioService.isPaused() ) {
                                    activity.cacheService.setStatus( uri, CacheItem.CacheState.PAUSED );
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no player bound, only the lock and file checks run. The continue
                    // statements skip the change flag for items that need no update.
                    int trackCount = activity.playlist.size();
                    for( int trackIndex = 0; trackIndex < trackCount && !isCancelled(); trackIndex++ ) {
                        AudioItem audioItem = activity.playlist.getItem( trackIndex );
                        if( audioItem != null ) {
                            String uri = audioItem.uri;
                            if( activity.cacheService.isDownloaded( uri ) ) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem( uri );
                                if( cacheItem.locked ) {
                                    // unlock if the cached file is gone
                                    if( cacheEnabled && activity.isCachedFilePresent( cacheItem.fileName ) )
                                        continue;
                                    activity.cacheService.setLocked( uri, false );
                                } else {
                                    if( cacheItem.state != CacheItem.CacheState.DOWNLOADED )
                                        continue;
                                    // lock if the cached file is still there
                                    if( cacheEnabled && activity.isCachedFilePresent( cacheItem.fileName ) )
                                        activity.cacheService.setLocked( uri, true );
                                    else
                                        activity.cacheService.setStatus( uri, CacheItem.CacheState.NONE );
                                }
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf( dataChanged );
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute( Object status )
        {
            // Rows are redrawn only when the background pass changed something and the task was
            // not cancelled.
            Boolean dataChanged = (Boolean) status;
            if( !isCancelled() && dataChanged && activity.listView != null ) {
                RecyclerView.Adapter adapter = activity.listView.getAdapter();
                if( adapter != null )
                    adapter.notifyDataSetChanged();
            }
        }
    }

}
