/*
 * Runs a radio screen that lists stream tracks, binds to the playback service and the cache
 * service, and turns their local broadcasts into updates of the play, pause and stop buttons, the
 * track title and the elapsed time. On creation it either builds the playlist straight from
 * resource arrays or asks the playlist manager service to load a saved JSON copy, expanding from
 * resources when that load fails. The PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts then hand
 * the result to both the list and the service. Context menu entries start track info lookups,
 * downloads, ringtone assignment behind permission checks, and sharing. Bindings and receivers are
 * set up in onStart and released in onStop, and a pending auto-play is consumed once by whichever
 * step first has both a playlist and a bound service.
 */
package com.mivorio.dev516441.app513259;

import android.Manifest;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

/**
 * The activity implements the click, item click and context menu listener interfaces so it can be
 * passed three times to the PlaylistAdapter constructor and receive row taps and row menu requests
 * directly.
 */
public class Shoutcastradio_1578044282_11ea2cc306 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    @Override public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
    /**
     * Reachability of the parent screen is delegated to the shared static ParentChecker with the
     * "material" key.
     */
    @Override protected boolean isParentReachable() { return activityHelper.isReachable(this, "material"); }
    @Override protected boolean getHandleCustomWindowColor() { return false; }
    @Override protected String getActivityTypeForAnalytics() { return "Radio"; }
    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Shoutcastradio_1578044282_11ea2cc306_activity_title); }
    @Override protected boolean isDetailActivity() { return false; }
    @Override protected boolean isToolbarEnabled() { return true; }
    /**
     * The empty body does not call super, so whatever the base class does when the user leaves the
     * screen through the home button is skipped here.
     */
    @Override protected void onUserLeaveHint() {}

	private static boolean initialFlag = true;
    /**
     * Static, so one ParentChecker is shared by every instance of this screen and survives
     * recreation on rotation.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();

    /**
     * Lowercasing "Radio" gives "radio", so the result is "radio_event".
     */
    private static String getEventName() { return "Radio".toLowerCase() + "_event"; }

    /**
     * These trackInfo fields hold the text shown by the track info dialog (id 2). They are filled
     * by setTrackInfo or by a lookup callback, copied into views by onPrepareDialog, and saved in
     * onSaveInstanceState so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * Vertical scroll offset of the dialog's ScrollView; it is captured on state save and applied
     * again in onPrepareDialog, and reset to zero when fresh info is shown.
     */
    int trackInfoScrollY;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Null until the binding delivers the service; nearly every playback path checks it before use
     * and falls back to doing nothing.
     */
    private AudioService audioService;
    /**
     * serviceBound flips to true only in onServiceConnected. serviceBindRequested marks a bind
     * already in flight so onStart and playTrack do not bind a second time before the connection
     * arrives.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Set by cacheServiceConnection; while it is null, the download and delete paths fall back to
     * sending intents to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private boolean cacheServiceBound;

    private String statusText;
    private int toolbarColor;
    /**
     * Both colors start from this default and are replaced by applyToolbarColor, which runs at the
     * end of onCreate and again from onToolbarSwatchReady.
     */
    private int toolbarTintColor = 0xDfffffff;
    private int toolbarThemeColor = 0xDfffffff;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    protected RecyclerView recyclerView;
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private SeekBar seekBar;
    private Playlist playlist;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private TrackInfoLoader playlistTask;
    private CacheSyncTask cacheSyncTask;
	protected LinearLayoutManager layoutManager;
    /**
     * True when the resource arrays describe a playlist that must be expanded; it decides whether
     * the playlist comes through the manager service, whether it is saved in onStop, and whether
     * ads are refreshed in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True while the track info dialog is meant to be on screen; both dialog dismiss paths clear
     * it, and it is saved so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;

    /**
     * Records a request to show refresh progress that arrived before the options menu existed;
     * onCreateOptionsMenu checks it and calls showRefreshProgress again once refreshMenuItem is
     * available.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept; onCreateOptionsMenu removes the item when this is
     * false.
     */
    private boolean needRefreshAction;
    /**
     * Set true in onRetainCustomNonConfigurationInstance, which runs during a configuration
     * change, and reset to false in onPause.
     */
    private boolean retainedInstance;
    private MenuItem refreshMenuItem;
    /**
     * -1 until onCreate fills it with AppInfo.getNameId; it is passed to AppInfo.getAppName to
     * build the fallback share text.
     */
    int shareIconRes = -1;

    /**
     * These flags gate the context menu: an entry is added in onCreateItemContextMenu only when
     * its flag is true, and onContextItemSelected checks the same flag again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareVisible = true;

    /**
     * Carry a ringtone request across the permission dialog, the runtime permission request and
     * the system settings screen: pendingPermissionCode holds the menu code 1, 2 or 3 and
     * pendingPermissionType holds the track index. A value of -1 means nothing is pending.
     */
    private int pendingPermissionCode = -1;
    private int pendingPermissionType = -1;

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * autoPlayPending is true on a fresh launch that did not come from a notification;
     * autoPlayTrack is the "AutoPlayTrack" extra from a fresh launch, or -1. updatePlaylistView
     * and the service connection each consume them, so the first of the two that sees both a
     * playlist and a service decides whether playback starts.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;


    private boolean timeBlinkOn = false;
    /**
     * Each tick flips the elapsed time view between visible and invisible, so the time blinks
     * while playback is paused. Because the view can be left invisible after any tick, every path
     * that stops the timer also forces the view back to VISIBLE.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });
    // Updates the elapsed time once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Once the service reference is gone, for example after onDestroy, the runnable
            // returns without posting again and the update loop ends.
            if (audioService == null) { return; }
            if (seekBar != null) {
                int milliseconds = audioService.getPosition();
                // getPosition returns -1 when there is no position; the seek bar still receives -1
                // in that case while the text shows "0:00".
                if (milliseconds != -1) {
                    seekBar.setProgress(milliseconds);
                    setTimeText(TimeFormatter.format(milliseconds));
                }
                else {
                    seekBar.setProgress(milliseconds);
                    setTimeText("0:00");
                }
                // The runnable reposts itself only while the service reports playing, so pausing
                // or stopping ends the loop; updatePlaybackUi starts it again when playback
                // resumes.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
            else {
                // Without a seek bar the next tick is posted on timeCurrentView, which the
                // setTimeText call just before has looked up if it was still null.
                int milliseconds = audioService.getPosition();
                if (milliseconds != -1) {
                    setTimeText(TimeFormatter.format(milliseconds));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                     timeCurrentView.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override protected void setContentView() { setContentView(R.layout.audio_main); }

	/**
	 * Builds the two managed dialogs: id 2 shows track details and id 3 is the indeterminate
	 * progress dialog shown while those details are being fetched. Other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills its
                // fields before each display and onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Both ways of closing the dialog clear showingTrackInfo, so
                            // onPrepareDialog stops refilling it and a later state save no longer
                            // records the dialog as open.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            }
			case 3: {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the running lookup and forgets the item,
				// and removeDialog discards the dialog so a later lookup creates a new one. When
				// no task has started yet, nothing is cleared.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							trackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				return dialog;
			}
		}
		return super.onCreateDialog(id);
	}

    /**
     * Returns true only for a non-null url that differs from lastBadHtml; a null url returns
     * false, so onPrepareDialog then shows the dialog without fetching stream stats.
     */
    private boolean isDifferentHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

	TrackInfoTask infoTask;
	/**
	 * volatile makes a value written on one thread visible to reads on another; the value is saved
	 * and restored under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;
	/**
	 * The item whose details are being fetched; it is saved as "GettingTrackInfo" so that, after
	 * recreation, onPrepareDialog for id 3 can start the lookup again.
	 */
	AudioItem trackInfoItem;

	/**
	 * Builds "title (artist, album, year)" and leaves out every part that is missing, then appends
	 * the item's uri when the item has a url. When the title is empty, the uri alone is used. The
	 * result is wrapped in the listening_to format string. For example, title "Song", artist "A",
	 * no album and year "1999" give "Song (A, 1999)".
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			String trackTitle = item.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				String trackArtist = item.artist;
				String trackAlbum = item.album;
				String trackYear = item.year;
				boolean haveArtist = (trackArtist != null && trackArtist.length() > 0);
				boolean haveAlbum = (trackAlbum != null && trackAlbum.length() > 0);
				boolean haveYear = (trackYear != null && trackYear.length() > 0);
				String metadata = null;
				// The parentheses are added only when at least one of artist, album or year is
				// present, so a title with no metadata stays bare instead of ending in "()".
				if (haveArtist || haveAlbum || haveYear) {
					metadata = trackTitle + " (";
					if (haveArtist) {
						metadata+= trackArtist;
						if (haveAlbum) {
							metadata+= ", " + trackAlbum;
						}
						if (haveYear) {
							metadata+= ", " + trackYear;
						}
					}
					else if (haveAlbum) {
						metadata+= trackAlbum;
						if (haveYear) {
							metadata+= ", " + trackYear;
						}
					}
					else if (haveYear) {
						metadata+= trackYear;
					}
					metadata+= ")";
				}
				nowPlayingText = metadata != null ? metadata : trackTitle;
				// The uri is appended after a single space, so a title "Song" with uri u gives
				// "Song u".
				if (item.hasUrl()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText+= " ";
					}
					nowPlayingText+= item.uri;
				}
			}
			else {
				String filePart = item.uri;
				if (filePart != null && filePart.length() > 0) {
					nowPlayingText = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}
    
    /**
     * The binder is a ServiceBinder whose serviceRef yields the cache service. CacheSyncTask reads
     * cacheService and returns early while it is null, so the sync can only start here, after the
     * selectFile and mergeAndDelete calls.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder selector = (ServiceBinder) binder;
            cacheService = (AudioCacheService) selector.serviceRef.get();
            cacheServiceBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578044282_11ea2cc306_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task reaches the playlist, both services and recyclerView through this explicit
            // activity reference.
            cacheSyncTask.activity = Shoutcastradio_1578044282_11ea2cc306.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	cacheServiceBound = false;
        	playlistTask = null;
        }
    };

    /**
     * Once connected, this adopts or supplies the playlist, resyncs the controls, and consumes any
     * pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder selector = (ServiceBinder) binder;
            audioService = (AudioService) selector.serviceRef.get();
            serviceBound = true;

            // updatePlaybackUi returns at once unless the service is on this screen's playlist, so
            // this call only matters when reconnecting to playback of the same list.
            updatePlaybackUi();
            // Reconnecting while this playlist is paused restarts the blinking time, since the
            // blink timer may have been stopped in the meantime.
            if (audioService != null && isPlayingCurrentPlaylist() &&
            	  audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    // When the service already holds an equivalent playlist, the screen adopts the
                    // service's object so both share one cursor and player state; the adapter is
                    // pointed at that object too. A service on a different, non-empty playlist is
                    // left untouched.
                    if (playlist.isSameAs(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) { adapter.setPlaylist(playlist); }
                    }
                }
                else {
                    // A service with no playlist, or an empty one, receives this screen's
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit track wins over the plain auto-play flag. Both are cleared after the
                // first use so a rebind does not restart playback. As in updatePlaylistView, playback
                // starts only when the service is stopped or paused on a different playlist.
                boolean mayPlay = audioService.isStopped() || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                if (autoPlayTrack >= 0) {
                    if (mayPlay) { playTrack(autoPlayTrack); }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    if (mayPlay) { playTrack(0); }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Setting a ringtone requires mounted external storage; startSetRingtone checks this first.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the four resource arrays and
     * to save the result to the JSON file. The outcome comes back as PLAYLIST_EXPANDED, or as
     * ERROR with ERROR_EXPANDING, and both hide the progress shown here.
     */
    private void expandPlaylist() {
        final Intent expandPlaylistIntent =
                new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.EXPAND",
                        null,
                        this.getApplicationContext(),
                        Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.class);

        final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // The same key is used when onCreate builds the playlist from resources, so both paths
        // produce playlists with one key.
        playlistExpander.key = "Shoutcastradio_1578044282_11ea2cc306/radio_playlist_49";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = this.getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();

        final Playlist playlistToExpand = playlistExpander.build();
        // The descriptor is stored as the manager's current playlist before the EXPAND intent is
        // sent, so it is already in place when that intent is handled.
        Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.setCurrentPlaylist(playlistToExpand);

        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578044282_11ea2cc306_track_files);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578044282_11ea2cc306_track_titles);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578044282_11ea2cc306_track_descriptions);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578044282_11ea2cc306_track_types);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1578044282_11ea2cc306_playlist.json");
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandPlaylistIntent);

        showRefreshProgress();
    }

    /**
     * Before the options menu exists, refreshMenuItem is null, so the request is only recorded in
     * startProgressWhenReady and onCreateOptionsMenu calls this again later. Otherwise the refresh
     * item's action view is expanded.
     */
    private void showRefreshProgress() {
        startProgressWhenReady = (refreshMenuItem != null) ? false : true;
        if (refreshMenuItem == null) {
            return;
        }
        MenuItemCompat.expandActionView(refreshMenuItem);
    }

    /**
     * Collapses the action view if the item exists, and always drops any recorded request so the
     * menu does not replay it.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Creates the adapter the first time, with this activity as all three listeners, and
     * afterwards only swaps the playlist in. It then restores the saved scroll position and
     * consumes a pending auto-play when the service is bound. For example, a launch with
     * AutoPlayTrack 4 while the service is stopped plays track 4, then sets autoPlayTrack to -1.
     */
    private void updatePlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                                                          this, 
                                                          this,
                                                          playlist,
                                                          R.layout.audio_list_row_shoutcastradio_1578044282_11ea2cc306);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                // Same rule as in the service connection: play only when the service is stopped,
                // or paused on another playlist, so a playing track is never interrupted.
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylistPlaying) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isCurrentPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylistPlaying) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Shuffle and repeat modes are stored under this fixed preferences name rather than the
     * activity's own preferences, so every screen using the same name reads the same values.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    // return a non-null value:
    private Playlist.ShuffleMode getPlaylistMode() {
    	Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) { mode = playlist.shuffleMode; } else
            if (audioService != null) { mode = audioService.getShuffleMode(); } else { mode = Playlist.ShuffleMode.SEQUENTIAL; }
        }
        return mode;
    }

	/**
	 * Writes the mode into this screen's playlist and into the service's playlist (possibly the
	 * same object), then stores it under PLAYLIST_MODE with commit, which writes synchronously.
	 * The toast appears only for a non-empty message; the options menu passes null.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String statusMessage) {
        if (playlist != null) { playlist.shuffleMode = mode; }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) { serviceList.shuffleMode = mode; }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's player state name and current index, in this activity's private preferences. It
     * runs in onPause and before a refresh.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    
	/**
	 * With nothing saved, the list scrolls to position 0.
	 */
	private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
	}

    /**
     * True only when both the service and the playlist exist and the service's playlist isSameAs
     * this one; most playback UI updates are gated on it.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * with back or an outside touch goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener)
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * Below API 23 no runtime check exists and the answer is true; from API 23 on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true; } 

    /**
     * Stores the request, then explains why write-settings access is needed. OK opens the system
     * write-settings screen for this package with request code 50, and onActivityResult picks the
     * request up again from the stored fields. Cancel, or dismissing the dialog, clears them.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int trackIndex)
    {
        this.pendingPermissionCode = ringtoneType;
        this.pendingPermissionType = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingPermissionCode = -1;
                        pendingPermissionType = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionCode = -1;
                pendingPermissionType = -1;
            }
        });
    }

    /**
     * A missing TelephonyManager counts as having a phone, so only a device that reports
     * PHONE_TYPE_NONE is treated as phone-less. Ringtone entries and requests are refused on such
     * devices.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order: mounted storage, a playlist, a valid index, not a live stream, and for
     * ringtones a phone. Only then are the item, the folder and the type handed to
     * SetRingtoneService. Each failed check shows its own toast; for example, position 7 in a
     * 5-item playlist gives the could-not-get-selected-item message.
     */
    private void startSetRingtone(int position, int type) {        
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem;
                selectedItem = playlist.isValidIndex(position)
                    ? playlist.getItem(position)
                    : null;

                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        // getRingtoneTypeName throws for anything but the three handled types, so
                        // type must be ringtone, notification or alarm.
                        Toast.makeText(this, 
                            getString(R.string.unable_to_set_live_stream, 
                                getRingtoneTypeName(type)), 
                            Toast.LENGTH_LONG)
                            .show();
                    }
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, 
                getString(R.string.unable_to_set_no_external_storage, 
                    getRingtoneTypeName(type)), 
                Toast.LENGTH_LONG)
                .show();
        }
    }  

    // requestCode 1: ringtone, 2: notification sound, 3: alarm sound
    private void setRingtoneWithPermission(int requestCode, int trackIndex)
    {
        // The request is stored before the check so the rationale dialog and
        // onRequestPermissionsResult can read it after the asynchronous permission flow.
        this.pendingPermissionCode = requestCode;
        this.pendingPermissionType = trackIndex;
        // Without WRITE_EXTERNAL_STORAGE the method requests it, after a rationale dialog when the
        // system suggests one, and returns. The menu code 1 to 3 doubles as the permission request
        // code, and onRequestPermissionsResult maps it back to a ringtone type.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1578044282_11ea2cc306.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingPermissionCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default : {
                                pendingPermissionCode = -1;
                                pendingPermissionType = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionCode = -1;
                        pendingPermissionType = -1;
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            }
            return;
        }
        // With the permission already granted, the work runs at once: 1 maps to ringtone, 2 to
        // notification, 3 to alarm, and any other code does nothing.
        switch (requestCode) {
            case 1:
                startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // The pending request is cleared after use so a later settings or permission result cannot
        // repeat it.
        pendingPermissionCode = -1;
        pendingPermissionType = -1;
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value, for example TYPE_ALL,
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * Clears the lookup state first so a later state save no longer carries an in-progress item.
     * The dialog work is posted to the handler, which was created with the activity, because this
     * method can be called from a lookup callback.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats shoutcastStats) {
        infoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Order matters: the progress dialog is removed, the fields are filled, and
                    // the scroll is reset to the top before dialog 2 is shown, because
                    // onPrepareDialog reads these fields.
                    Shoutcastradio_1578044282_11ea2cc306.this.removeDialog(3);
                    setTrackInfo(item, shoutcastStats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Shoutcastradio_1578044282_11ea2cc306.this.showDialog(2);
                    isDifferentHtml(item.uri);
                }
            });
        }
    }

    /**
     * No stats, or stats equal by reference to ShoutcastStats.empty(), give only the item's title
     * and an empty stats section. Otherwise the stream's song title is added after two line
     * separators, for example "Radio X" and "Tune" become "Radio X", a blank line, then "Tune".
     * Artist, album and year are blanked so their rows hide.
     */
    private void setTrackInfo(AudioItem item, ShoutcastStats shoutcastStats) {
        if (shoutcastStats == null || shoutcastStats == ShoutcastStats.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        else {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = shoutcastStats.getSongTitle().length() > 0 ? item.title + newline + newline + shoutcastStats.getSongTitle() : item.title;

            // A non-zero status selects the online text. Five lines follow: status, current and
            // unique listeners, peak listeners, maximum listeners, and bitrate, joined by the
            // platform line separator.
            trackInfoShoutcast =
                getString(shoutcastStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newline
                    + getString(R.string.metadata_current_listeners, shoutcastStats.currentListeners, shoutcastStats.uniqueListeners)
                    + newline
                    + getString(R.string.metadata_peak_listeners, shoutcastStats.peakListeners)
                    + newline
                    + getString(R.string.metadata_max_listeners, shoutcastStats.maxListeners)
                    + newline
                    + getString(R.string.metadata_bitrate, shoutcastStats.bitrate);
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

	/**
	 * Runs before every display of a managed dialog. For id 2 it copies the trackInfo fields into
	 * the views, and each section's heading, divider and text turn GONE when its value is null or
	 * empty. For id 3 it starts the lookup whose callback later shows id 2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// When the dialog is shown while showingTrackInfo is false, its views keep whatever
			// they last held.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// A missing or empty title falls back to the track_has_no_title string.
					textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}
                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView value = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
					if (value != null) {
						value.setText(trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
				}
                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                value = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
					if (value != null) {
						value.setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
				}
                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                value = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
					if (value != null) {
						value.setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
				}
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
					if (value != null) {
						value.setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
				}
                labelView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                value = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
					if (value != null) {
						value.setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);

	                    // The scroll is posted so it runs after the text has been laid out; it
	                    // happens only in the description branch, so without a description the
	                    // saved offset is not applied.
	                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
	                        scrollView.post(new Runnable() {
	                            @Override
	                            public void run()
	                            {
	                                scrollView.scrollTo(0, trackInfoScrollY);
	                            }
	                        });
	                    }
					}
				}
				else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
				}
			}
		}
		else if (id == 3) {
			// Reads trackInfoItem into a final local so the callbacks keep this item even after
			// the field is cleared.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams fetch stream stats; other items fetch tag data from an asset or
				// from their uri.
				if (item.type.isLiveStream()) {
                    StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
                        @Override
                        public void onStatsLoaded(final ShoutcastStats shoutcastStats) {
							showTrackInfo(item, shoutcastStats);
						}
                    };
					
					// A url equal to lastBadHtml, or a null url, skips the fetch and shows the
					// dialog at once with empty stats.
					if (isDifferentHtml(item.uri)) {
						trackInfoItem = item;
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						infoTask = streamInfoTask;
						streamInfoTask.execute(new String[]{item.uri});
					}
					else {
						showTrackInfo(item, ShoutcastStats.empty());
					}
				}
				else {
                    trackInfoItem = item;
                    String location;
                    TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            // The copy keeps the uri, description and type, and replaces the title
                            // only when the lookup found one; album, artist and year come from the
                            // lookup even when they are null.
                            final AudioItem info = new AudioItem(item.uri, (title != null) ? title : item.title, item.description, item.type);
                            info.album = album;
                            info.artist = artist;
                            info.year = year;
                            onTrackInfoDownloaded(info, ShoutcastStats.empty());
                        }

                        private void onTrackInfoDownloaded(final AudioItem item, final ShoutcastStats shoutcastStats) {
							if (shoutcastStats != null && shoutcastStats != ShoutcastStats.empty()) {
								showTrackInfo(item, shoutcastStats);
							}
							else {
								// This path keeps the artist, album and year from the lookup,
								// unlike setTrackInfo, which blanks them. It is posted to the
								// handler because the callback may not run on the main thread.
								infoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() { @Override public void run() {
										trackInfoTitle = item.title;
										trackInfoArtist = item.artist;
										trackInfoAlbum = item.album;
										trackInfoYear = item.year;
										trackInfoDescription = item.description;
										showingTrackInfo = true;
										removeDialog(3);
										showDialog(2);
									} });
								}
							}
						}
                    };

					// Asset items are read through a file descriptor from the app's assets; every
					// other item goes to HtmlInfoTask with its uri.
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						infoTask = assetInfoTask;
                        try {
                            location = "";
                            location += item.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            // A non-empty playlist folder is prefixed, so folder "audio" and uri
                            // "a.mp3" give "audio/a.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                location = audioFolder + "/" + location;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(location)});
						}
                        catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() { @Override public void run() {
									trackInfoTitle = item.title;
									trackInfoArtist = item.artist;
									trackInfoAlbum = item.album;
									trackInfoYear = item.year;
									trackInfoDescription = item.description;
									showingTrackInfo = true;
									removeDialog(3);
									showDialog(2);
								} });
							}
						}
					}
					else {
						HtmlInfoTask htmlInfoTask = new HtmlInfoTask(callback);
						infoTask = htmlInfoTask;
						htmlInfoTask.execute(new String[]{item.uri});
					}
				}
			}
			else if (handler != null) {
				handler.post(new Runnable() { @Override public void run()
				{
					removeDialog(3);
				} });
			}
		}
	}

    /**
     * Builds a row's menu: the group id selects the action (6 info, 1 ringtone, 2 notification, 3
     * alarm, 4 share) and the item id carries the track index, which onContextItemSelected
     * decodes. Nothing is added for an invalid index; a null item gets the generic header and no
     * info entry.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex)
    {
        String trackTitle;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
                trackTitle = selectedItem.title;
                menu.setHeaderTitle(trackTitle);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone, matching the check in startSetRingtone.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // the item id holds the track index
        int itemId = item.getItemId();
        // An item id of -1 carries no track index, so the base class handles it.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        boolean playlistChanged = false;

        final int menuItemGroup = item.getGroupId();
        switch (menuItemGroup) {
            // Each sound type needs write-settings access first on API 23 and later, then storage
            // permission through setRingtoneWithPermission.
            case 2: { // Set Notification Sound
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, itemId);
                    }
                    else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            }
            case 3: { // Set Alarm Sound
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, itemId);
                    } 
                    else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            }
            case 4: // Share
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null) {
                            String nowPlayingText = getNowPlayingText(selectedItem);

                            // Falls back to the app name in the listening_to text when the built
                            // text is empty.
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(
                                                     R.string.listening_to, 
                                                     AppInfo.getAppName(this, shareIconRes));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 1: { // Set Ringtone
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, itemId);
                    }
                    else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            }
            // Storing the item and showing dialog 3 starts the lookup, since onPrepareDialog for
            // id 3 reads trackInfoItem.
            case 6: { // Track info
                AudioItem selectedItem = null;
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        trackInfoItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            }
            // The download starts a PendingIntent that plays the track once it has been cached.
            // The play and load PendingIntents take separate codes from IdGenerator.next().
            // PendingIntent.getService with matching intents and equal codes returns an existing
            // PendingIntent, and extras do not count toward that match.
            case 6 + 5: { // Download and Play
                PendingIntent play;
                Intent cacheIntent;
                AudioItem selectedItem = null;
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemId);
                    // Downloads apply only to downloadable items that are not live streams.
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        final int requestCode = IdGenerator.next();
                        final Playlist selectedPlaylist = this.playlist;
                        final String title = selectedItem.title;
                        final Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this,
                            AudioService.class);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        // Besides the track index and player type, the play intent carries the
                        // playlist id, the manager's action prefix, the title and a PendingIntent
                        // that reloads the playlist JSON, so the service can rebuild the playlist
                        // when it starts from this intent.
                        if (selectedPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", selectedPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1578044282_11ea2cc306_PlaylistManager
                            .buildLoadIntent(this, "Shoutcastradio_1578044282_11ea2cc306_playlist.json");

                        PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                        // Flags 0 create or reuse the PendingIntent; a null result means the play
                        // intent could not be built and the user gets a toast.
                        play = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (play == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // With the cache service bound, the download is started directly;
                            // otherwise a DOWNLOAD intent carries the uri, the autoplay flag and
                            // the play PendingIntent to AudioCacheService.
                            if (cacheService != null) {
                                cacheService.download(selectedItem.uri, false, true, play);
                            }
                            else {
                                cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", play);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                }
                break;
            }
            // Same checks as download-and-play, but no play intent is built and AUTOPLAY is false.
            case 6 + 6: { // Download
                AudioItem selectedItem = null;
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
                                AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                        else {
                            cacheService.downloadFile(selectedItem.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound service; there is no intent fallback, so with the service
            // unbound the request does nothing.
            case 6 + 7: { // Cancel download
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        cacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            }
            // Groups 14 and 15 both start playback of the row.
            case 6 + 8:
            case 6 + 9: { // Play
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only on the row that is current in the service's playlist, so
            // choosing them on any other row does nothing.
            case 6 + 10: { // Pause
                if (audioService != null
                        && playlist != null
                        && (playlist.isSameAs(audioService.getPlaylist())) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 6 + 11: { // Stop
                if (audioService != null
                        && playlist != null
                        && (playlist.isSameAs(audioService.getPlaylist())) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // For the current row, playback stops and the stored progress is reset to zero; for
            // any other row only the progress is reset, and only when the cache service is bound.
            // The list is refreshed only when something changed.
            case 6 + 12: { // Reset position
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                    if (isCurrentPlaylistPlaying && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        playlistChanged = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(itemId), 0);
                        playlistChanged = true;
                    }
                    if (playlistChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) { adapter.notifyDataSetChanged(); }
                    }
                }
                break;
            }
            // Deletion goes directly to the bound service, or through a DELETE intent when the
            // service is not bound.
            case 6 + 13: { // Delete cached file
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                            startService(cacheIntent);
                        }
                        else {
                            cacheService.deleteFile(selectedItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every matched group reports the item as handled, even when one of the guards skipped the
        // action.
        return true;
    }

	/**
	 * Sets up the controls and the list, restores saved dialog and refresh state, decides on
	 * auto-play, and either starts loading the playlist through the manager service or builds it
	 * from resources. It finishes with the volume stream, the ad banner, the rotation and the
	 * colors.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578044282_11ea2cc306_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 equals View.NO_ID, which makes the inflated root keep the id from its own layout
            // instead of taking the stub's id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        
        // These lookups come after the stub inflation, so buttons that are part of the inflated
        // controls are found.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // recyclerView is used without a null check here and in several later methods, so the
        // layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
        if (shareIconRes == -1) { shareIconRes = AppInfo.getNameId(this); }

		boolean restoredTrackPlaying = false;
    	if (savedInstanceState != null) { // restore state set in onSaveInstanceState
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A non-null restored item means a track info lookup was in progress at save time; it
            // also selects a zero maximum age for the playlist load below.
            restoredTrackPlaying = trackInfoItem != null;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
        	// Restores the last title text into the view right away, before any service broadcast
        	// arrives.
        	if (statusText != null) { setTrackTitle(statusText); }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}

    	Intent intent = getIntent();
        boolean openedFromNotification = false;
    	if (intent != null) {
    		// The extra is read only on a fresh start, so a rotation does not replay the requested
    		// track.
    		autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            openedFromNotification = intent.getBooleanExtra("fromNotification", false);
    	}
        
		// Launches from a notification, and all recreations, skip auto-play.
		autoPlayPending = savedInstanceState == null && !openedFromNotification;

        // When the manager is not already loading, an expandable playlist is loaded through the
        // manager service; otherwise the playlist is built from the resource arrays and shown at
        // once.
        if (!Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.isLoading(this)) {
            playlistExpandable = 
                Playlist.isExpandable(this,
                         R.array.Shoutcastradio_1578044282_11ea2cc306_track_types,
                         R.array.Shoutcastradio_1578044282_11ea2cc306_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long ageAllowed;
                // A maximum age of 0 is passed while track info is showing or being fetched;
                // otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, is passed as
                // MAX_AGE_MILLISECS.
                if (showingTrackInfo || restoredTrackPlaying) {
                    ageAllowed = 0;
                }
                else {
                    ageAllowed = 24 * 60 * 60 * 1000;
                }
                Intent playlistLoadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.LOAD",
                                                       null,
                                                       this,
                                                       Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.class);
                playlistLoadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                                            "Shoutcastradio_1578044282_11ea2cc306_playlist.json");
                playlistLoadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                            ageAllowed);
                startService(playlistLoadIntent);
            } 
            else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.key = "Shoutcastradio_1578044282_11ea2cc306/radio_playlist_49";
                Playlist.PlaylistExpander resourceExpander = playlistExpander.fromResources(this,
                               R.array.Shoutcastradio_1578044282_11ea2cc306_track_files,
                               R.array.Shoutcastradio_1578044282_11ea2cc306_track_titles,
                               R.array.Shoutcastradio_1578044282_11ea2cc306_track_descriptions,
                               R.array.Shoutcastradio_1578044282_11ea2cc306_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = this.getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();

                updatePlaylistView();
            }
        } 
        else {
            // A load is already running, as after a rotation, so no new request is sent and the
            // result arrives by broadcast; only a fresh start recomputes the expandable flags,
            // since a restore already read them from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = 
                    Playlist.isExpandable(this, 
                             R.array.Shoutcastradio_1578044282_11ea2cc306_track_types,
                             R.array.Shoutcastradio_1578044282_11ea2cc306_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Restores the refresh progress if an expansion is still running.
            if (Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

    	// Makes the hardware volume keys control the music stream while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display currentDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (currentDisplay != null) { lastRotation = currentDisplay.getRotation(); }
        // -1 makes applyToolbarColor take the color from the toolbar theme.
        applyToolbarColor(-1);
	}

    /**
     * Background pass that reconciles cache entries for every playlist item with the cache
     * settings and the current playback, returning whether any entry changed. onPostExecute then
     * refreshes the list. The task is cancelled in onStop.
     */
    final class CacheSyncTask extends AsyncTask<Void, Object, Boolean> {
        Shoutcastradio_1578044282_11ea2cc306 activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            CacheItem cacheItem;
            boolean modified = false;
            boolean keepAudioFiles;
            boolean autoDownload;
            final int size;
            int i;

            // Without a playlist or a cache service there is nothing to reconcile, and false is
            // returned.
            if (activity.playlist == null || activity.cacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService service = activity.cacheService;
                }
                return modified;
            }

            // Both settings are read once per run, so a change during the pass is seen only by the
            // next run.
            keepAudioFiles = CacheSettings.isCacheEnabled();
            autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                String trackUrl;

                // AudioItem.empty() is used when the service is on another playlist, so no row
                // counts as the current track.
                AudioItem currentTrack = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                size = activity.playlist.size();
                // isCancelled is checked before each item, so cancelling in onStop ends the loop
                // early.
                for (i = 0; i <  size && !isCancelled(); i++) {
                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        trackUrl = audioItem.uri;
                        boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                        
                        // look for keep and download flag mismatches

                        if (activity.cacheService.isDownloaded(trackUrl)) {
                            boolean fileExists = true;
                            cacheItem = activity.cacheService.getCacheItem(trackUrl);
                            // A locked entry is unlocked when caching is off or its file is gone;
                            // for example, with caching on but the file deleted, fileExists is
                            // false and the entry is unlocked.
                            if (cacheItem.locked) {
                                if (keepAudioFiles) {
                                    fileExists = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (!keepAudioFiles || !fileExists) {
                                    activity.cacheService.setLocked(trackUrl, false);
                                    modified = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (keepAudioFiles) {
                                    fileExists = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (keepAudioFiles && fileExists) {
                                    activity.cacheService.setLocked(trackUrl, true);
                                } else {
                                    activity.cacheService.setStatus(trackUrl, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }

                            // cacheState comes from the cacheItem read earlier in this iteration,
                            // before the status changes just made.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.downloadFile(audioItem.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                // Entries still marked PLAYING or STREAMING that are not the
                                // service's current track are set to STOPPED.
                                if (!isCurrentPlaylist || !isCurrentTrack) {
                                    // audioItem is not playing
                                    activity.cacheService.setStatus(trackUrl, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }
                        // This check sits outside the downloaded branch, so the current row gets
                        // STREAMING, PLAYING or PAUSED from the service even when it was never
                        // downloaded. A stopped service leaves the row as it is.
                        if (isCurrentPlaylist && isCurrentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(trackUrl, CacheItem.CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    activity.cacheService.setStatus(trackUrl, CacheItem.CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(trackUrl, CacheItem.CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only lock state is reconciled; playing states
                // are left as they are.
                size = activity.playlist.size();
                for (i = 0; i <  size && !isCancelled(); i++) {
                    final AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        final String trackUrl = audioItem.uri;
                        if (activity.cacheService.isDownloaded(trackUrl)) {
                            boolean fileExists = true;
                            cacheItem = activity.cacheService.getCacheItem(trackUrl);
                            if (cacheItem.locked) {
                                if (keepAudioFiles) {
                                    fileExists = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (keepAudioFiles && fileExists) {
                                    // A locked entry with caching on and its file present is
                                    // already correct, so the item is skipped.
                                    continue;
                                }
                                activity.cacheService.setLocked(trackUrl, false);
                                modified = true;
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (keepAudioFiles) {
                                    fileExists = activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                            && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                }
                                if (keepAudioFiles && fileExists) {
                                    activity.cacheService.setLocked(trackUrl, true);
                                } else {
                                    activity.cacheService.setStatus(trackUrl, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }
            return modified;
        }

        @Override
        protected final void onCancelled() { }

        @Override
    	protected final void onPostExecute(Boolean modified) {
            // A cancelled task does not touch the list.
            if (!isCancelled()) {
                if (modified && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible; pause shows only while the service plays this
     * screen's playlist.
     */
    private void updatePlayPauseButtons(boolean isServicePlaying) {
        boolean showPause = isServicePlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resyncs the title, the elapsed time and the buttons from the service, but only when the
     * service is on this screen's playlist.
     */
    private void updatePlaybackUi() {
        if (audioService == null || !isPlayingCurrentPlaylist()) {
            return;
        }
        if (audioService.isActive()) {
            // The title is set only when the view has not yet been looked up; playTrack and onStop
            // clear trackTitleView to force a refresh here.
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int milliseconds = audioService.getPosition();
            if (milliseconds != -1) {
                setTimeText(TimeFormatter.format(milliseconds));
            }
            else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying() && timeCurrentView != null) {
                // Starts the once-a-second progress loop after one second when playing.
                timeCurrentView.postDelayed(progressUpdater, 1000);
            }
        }
        else {
            // An inactive service shows "0:00" but leaves the title as it is.
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The text is also kept in statusText, which is saved with the instance state and compared
     * against no_track by the receivers.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeText(final String title) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(title);
        }
    }
    
    /**
     * Moves the playlist cursor, hands the playlist to the service and sends PLAY with the index,
     * binding first when no connection exists. Without a bound service only the cursor moves. For
     * example, tapping row 2 with the service bound sends PLAY with TRACK_INDEX 2 and resyncs the
     * controls.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
			audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the cached title view makes the next updatePlaybackUi set the title of the
            // new track.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBindRequested = true;
                // Binding with the play intent lets the connection callback finish the UI sync
                // once the service is connected.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * lookup callbacks run on the main thread.
     */
    private final Handler handler = new Handler();

	/**
	 * Binds both services and registers three local receivers, each behind a guard so an onStart
	 * without a preceding onStop does not bind or register twice. The final updatePlaybackUi does
	 * nothing until the service is connected.
	 */
	@Override
    public void onStart() {
        super.onStart();
        
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Adding CATEGORY_DEFAULT lets broadcasts that carry that category match; an intent filter
        // matches only when it contains every category of the intent.
        if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Receives the manager's results. LOADED and EXPANDED install the new playlist in the screen
     * and the service; NOT_LOADED falls back to expanding from resources; ERROR with
     * ERROR_EXPANDING hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist.ShuffleMode shuffleMode;
            Playlist.RepeatMode repeatMode;

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, because it compares against the
                // old playlist; a service with no playlist also counts as playing this one.
                boolean isCurrentPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                repeatMode = Playlist.RepeatMode.OFF;
                // getPlaylistMode still reads the old playlist here, so the shuffle mode carries
                // over to the loaded playlist.
                shuffleMode = getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);
                    updatePlaylistView();
                
                    // The loaded playlist is written straight back through the manager's SAVE
                    // action.
                    savePlaylist();
                    if (isCurrentPlaylistPlaying) {
					    audioService.setPlaylist(playlist);
					    audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean isCurrentPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getPlaylistMode();

                Playlist playlistFromManager = Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.getCurrentPlaylist();
                if (playlistFromManager != null) {
                    playlist = playlistFromManager;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    updatePlaylistView();

                    if (isCurrentPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
					    audioService.playerType = 3;
                    }
                }
                // Progress is hidden even when the manager returned no playlist.
                hideRefreshProgress();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (errorMessage != null) {
					// The STATUS extra names a PlaylistStatus constant; valueOf throws
					// IllegalArgumentException for an unknown name.
					PlaylistStatus status = PlaylistStatus.valueOf(errorMessage);
					switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Hands the new playlist to the service, moving its cursor to the item that is playing
    private void updateServicePlaylist(Playlist newPlaylist) {
        // A service on an unrelated playlist is left untouched. When the service's playlist
        // is this screen's own object, only the player state is copied before the new playlist is
        // handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds a different object, it keeps its index if that index
                // still points at the service's current item; otherwise the current item is
                // searched in the new playlist, first as an item and then by uri. For example,
                // with a service index of -1 and the current uri at position 5 of the new list,
                // the new cursor becomes 5.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(currentItem.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is invalid in the new playlist, including -1, leaves the new
                    // playlist's cursor unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            // The service receives the new playlist also when it had none before.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The playlist is stored as the manager's current playlist before SAVE is sent, so the save
     * works on this object; the PLAYLIST_SAVED reply needs no action.
     */
    private void savePlaylist() {
        final Intent savePlaylistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044282_11ea2cc306.PlaylistManager.action.SAVE", null,
            this, Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.class);

        savePlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1578044282_11ea2cc306_playlist.json");
        Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.setCurrentPlaylist(playlist);

        startService(savePlaylistIntent);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache sync,
     * unbinds both services, unregisters all three receivers and forgets cached views. The next
     * onStart binds and registers again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578044282_11ea2cc306_PlaylistManager.isSaving(this)) {
		    savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
        	serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing the cached views makes the next updatePlaybackUi and state broadcast look them
        // up again and refresh the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    /**
     * A running lookup is cancelled and its item dropped, and the service reference is cleared so
     * the progress loop stops at its next tick.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override public void onResume() { super.onResume(); }
    /**
     * Saving on pause keeps the list position and cursor even when the screen is never stopped
     * normally.
     */
    @Override public void onPause() { 
        super.onPause();
        saveListState();
        retainedInstance = false;
    }
    
	/**
	 * Marks that the instance is being torn down for a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    /**
     * Reloads the banner into the same container when the base class triggers a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * A swatch of -1 leaves the controls background unchanged; the toolbar color is passed on,
     * where -1 again selects the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int themeSwatch, int toolbarColor) {
        if (themeSwatch != -1) {
            this.toolbarColor = themeSwatch;
            LinearLayout musicLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicLayout != null) {
                musicLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarColor(toolbarColor);
    }
    
    // -1 takes the color from the toolbar theme
    private void applyToolbarColor(int newThemeColor) {
        if (newThemeColor == -1) {
            // A result of 0 means the toolbar theme attribute did not resolve, and the previous
            // color is kept.
            int themeRes = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                this.toolbarThemeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeRes));
            }
        }
        else {
            this.toolbarThemeColor = newThemeColor;
        }
        // The tint starts as the theme color and becomes the theme's accent color when the theme
        // resolves.
        this.toolbarTintColor = this.toolbarThemeColor;
        int themeRes = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            this.toolbarTintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeRes), this.toolbarThemeColor);
        }

        {
            // SRC_IN keeps each icon's shape and replaces its color, so play, pause and stop match
            // the title and time text colors set below.
            ImageView imageView;
            imageView = (ImageView) findViewById(R.id.play);
            if (imageView != null) {
                imageView.setColorFilter(this.toolbarThemeColor, PorterDuff.Mode.SRC_IN);
            }
        }
        {
            ImageView imageView = (ImageView) findViewById(R.id.pause);
            if (imageView != null) {
                imageView.setColorFilter(this.toolbarThemeColor, PorterDuff.Mode.SRC_IN);
            }
        }
        {
            TextView textView = (TextView) findViewById(R.id.track_title);
            if (textView != null) {
                textView.setTextColor(this.toolbarThemeColor);
            }
        }
        {
            TextView textView = (TextView) findViewById(R.id.time_current);
            if (textView != null) {
                textView.setTextColor(this.toolbarThemeColor);
            }
        }
        {
            ImageView imageView = (ImageView) findViewById(R.id.stop);
            if (imageView != null) {
                imageView.setColorFilter(this.toolbarThemeColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
    
    /**
     * Play hands this playlist to the service and sends PLAY for the current index, or 0 without a
     * playlist. Previous and next go through the service only when it plays this playlist;
     * otherwise they just move the local cursor. Shuffle toggles, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View w) {
        if (w == null) { return; }
        int id = w.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
				audioService.playerType = 3;

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                return;
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                 startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) { adapter.notifyDataSetChanged(); }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) { adapter.notifyDataSetChanged(); }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (mode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Negative indexes, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }

        playTrack(trackIndex);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Applies the mode to the service and the playlist, then stores it under REPEAT_MODE with a
     * synchronous commit.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, String statusMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusMsg != null && statusMsg.length() > 0) {
            showToast(statusMsg);
        }
    }

    /**
     * One toast is reused, so fast repeated taps replace the text instead of queueing several
     * toasts.
     */
    private Toast toast = null;

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean handled = false;
        int itemId = menuItem.getItemId();

        switch (itemId) {
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The scroll position is saved before the playlist is rebuilt, so the rebuilt list can
            // scroll back to it.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            case R.id.share: {
                Intent intent;
                String nowPlayingText;

                nowPlayingText = "";

                // With an active service, the text is the service's now-playing text (skipped when
                // it equals no_track) plus the current track's uri; otherwise it comes from the
                // playlist's current item, and finally from the app name.
                if (audioService != null && audioService.isActive()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.hasUrl()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText+= " ";
                        }
                        nowPlayingText+= currentTrack.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem selectedItem = playlist.getCurrentItem();
                    nowPlayingText = getNowPlayingText(selectedItem);
                }

                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to,
                        AppInfo.getAppName(this, shareIconRes));
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

                startActivity(intent);

                handled = true;
                break;
            }

            case R.id.stop: {
                if (audioService != null) { startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass())); }
                handled = true;
                break;
            }

            // The shuffle items leave handled false, so the base class also receives them after
            // the mode is set.
            case R.id.shuffle_mode_off: {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            default: {
                break;
            }
        }
        if (!handled) {
            if (super.onOptionsItemSelected(menuItem)) return true;
        }
        return handled;
    }

    /**
     * Ignores every broadcast unless the service plays this screen's playlist. State changes
     * update the buttons, the blinking and the time; position and text broadcasts update the time
     * and title; errors replace the title. The list is refreshed after each state change.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            String errorMessage;
            String nowPlayingText;
            int milliseconds;
            
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The STATE extra names a PlaybackState constant; valueOf throws for a missing or
                // unknown name.
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // On stop, the title is cleared unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) { blinkTimer.start(); }
                        break;
                    }
                    case Preparing: {
                        if (audioService != null) { setTrackTitle(audioService.getNowPlayingText()); }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) { seekBar.setProgress(0); }
                        setTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // updatePlaybackUi restarts the progress loop, which ended when playback
                        // last paused or stopped.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) { adapter.notifyDataSetChanged(); }
            }

            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0, shown as "0:00".
                    milliseconds = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(milliseconds);
                    setTimeText(TimeFormatter.format(milliseconds));
                }
                else {
                    milliseconds = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(milliseconds));
                }
            }

			else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
                }
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null
						 && !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
            }

            else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

	public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
		}
	}

    /**
     * Codes 1 to 3 come from setRingtoneWithPermission and map to ringtone, notification and
     * alarm, and the track index comes from pendingPermissionType. An empty grantResults array, as
     * from an interrupted request, counts as denied. The pending request is cleared for every
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionCode = -1;
        pendingPermissionType = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 50 returns from the write-settings screen; access is checked with canWriteSettings
        // rather than the result code. When it is granted, the stored request resumes and may
        // still ask for storage permission.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionCode != -1 && pendingPermissionType != -1) {
                    setRingtoneWithPermission(pendingPermissionCode, pendingPermissionType);
                }
            }
            else {
                pendingPermissionCode = -1;
                pendingPermissionType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share is shown as an always-visible action with its icon or removed, depending on
     * shareVisible. The refresh item is kept and remembered only when needRefreshAction is set,
     * and a recorded progress request is then replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * The keys must match the ones read in onCreate. The dialog scroll offset is captured only
     * while the track info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are refreshed on restart only for expandable playlists.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }
}
