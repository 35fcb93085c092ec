/*
 * Presents a playlist of audio tracks and streams and drives playback through a bound
 * AudioService, while a bound AudioCacheService tracks download and play state for each track. The
 * playlist is either built straight from resource arrays or loaded and expanded by the
 * PlaylistManager service. That service's broadcasts return the result through its static
 * current-playlist slot, and the activity then hands the list on to the audio service. Playback
 * commands go out mostly as service intents. State, position, title and error broadcasts come back
 * through local receivers that are registered in onStart and removed in onStop. Context-menu
 * actions cover a track info dialog, ringtone settings behind write-settings and storage
 * permission checks, sharing, and cache downloads.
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
import android.graphics.Color;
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

import com.mivorio.dev516441.app513259.AudioService.PlaybackState;
import com.mivorio.dev516441.app513259.Playlist.AdvanceMode;
import com.mivorio.dev516441.app513259.Playlist.PlaylistSource;
import com.mivorio.dev516441.app513259.Playlist.RepeatMode;
import com.mivorio.dev516441.app513259.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Activity that is its own click, list-item and item-context-menu listener, so the playlist
 * adapter and the control buttons report straight back to it. Many fields cache views looked up
 * lazily by id. These caches are reset to null in onStop or playTrack so the next use looks them
 * up again, and a view absent from the layout is simply skipped wherever it is used.
 */
public class Shoutcastradio_1578044492_5d30f7830f extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Context-menu group ids. onCreateItemContextMenu puts the action in the group and the row
     * position in the item id, and onContextItemSelected reads them back the same way, so a group
     * value must stay unique among these constants.
     */
    private static final int RINGTONE = 1;
    private static final int NOTIFICATION_SOUND = 2;
    private static final int ALARM_SOUND = 3;
    private static final int SHARE = 4;
    private static final int TRACK_INFO = 6;
    private static final int DOWNLOAD = 11;
    private static final int QUEUE_DOWNLOAD = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int GO_TO_TRACK = 14;
    private static final int PLAY_TRACK = 15;
    private static final int PAUSE_TRACK = 16;
    private static final int STOP_TRACK = 17;
    private static final int REMOVE_DOWNLOAD = 18;
    private static final int DELETE_DOWNLOAD = 19;
    /**
     * Ids of the managed dialogs. onCreateDialog builds them once, and onPrepareDialog refreshes
     * them on every showDialog call.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * These request codes equal RINGTONE, NOTIFICATION_SOUND and ALARM_SOUND.
     * handleRingtoneRequest passes the action type itself as the permission request code, and
     * onRequestPermissionsResult matches it against these names, so the two sets of values must
     * stay equal.
     */
    private static final int RINGTONE_PERMISSION = 1;
    private static final int NOTIFICATION_PERMISSION = 2;
    private static final int ALARM_PERMISSION = 3;
    /**
     * Request code for the system write-settings screen. onActivityResult matches it to resume a
     * ringtone action that was waiting for that grant.
     */
    private static final int WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Static, so the value is shared by every instance of this activity for as long as the process
     * lives.
     */
    private static boolean firstRun = true;
    /**
     * A single checker shared by all instances and consulted by isParentReachable.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /** Playlist of audio items to play. */
    private Playlist playlist;
    /** Player type selected in the preferences. */
    private PlayerType playerType = PlayerType.STREAM;

    /* Views */
    /** "Play" button. */
    private ImageButton        playButton;
    /** "Pause" button. */
    private ImageButton        pauseButton;
    /** "Stop" button. */
    private ImageButton        stopButton;
    /** Seek bar. */
    private SeekBar            seekBar;
    /** Current playback position. */
    private TextView           currentTimeView;
    /** Current track title. */
    private TextView           trackTitleView;

    /** Background color of the music controls. */
    private int controlsColor;
    /**
     * Last text passed to setTrackTitle. It is saved under StatusText and reapplied in onCreate.
     * The Stopped state and NOW_PLAYING_TEXT_CHANGED handling compare it with the no_track string
     * to decide whether to blank the title.
     */
    private String statusText;

    /** Toast notification. */
    private Toast toast = null;
    /** Currently selected theme color. */
    private int themeColor = -536870913;
    /** Currently selected accent color. */
    private int accentColor = -536870913;

    /** Cache service reference. */
    private AudioCacheService  cacheService;
    /** Indicates whether the cache service is bound. */
    private boolean            cacheBound;
    /** Indicates whether the service reference is bound. */
    private boolean serviceBound = false;
    /** Indicates whether the binding process was already requested (to avoid rebinding). */
    private boolean bindRequested = false;
    /** Audio service reference. */
    private AudioService audioService;
    /** RecyclerView for the list of tracks. */
    protected RecyclerView recyclerView;
    /** Layout manager for the list. */
    protected LinearLayoutManager layoutManager;
    /** Playlist manager receiver. */
    private PlaylistManagerReceiver playlistReceiver;
    /** Audio service receiver. */
    private AudioServiceReceiver audioReceiver;
    /** Set ringtone receiver. */
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Obtained in onCreate. onStart registers the three receivers on it and onStop unregisters
     * them, so it must be set before the first onStart.
     */
    private LocalBroadcastManager broadcastManager;
    /** Pending ringtone action. */
    private int pendingRingtoneType = -1;
    /** Pending track index. */
    private int pendingTrackIndex   = -1;
    /** Refresh item. */
    private MenuItem refreshItem;
    /** Start the refresh progress once the refresh item is available. */
    private boolean  progressWhenReady;
    /** Flag for whether refresh is available. */
    private boolean  needRefresh;
    /** Indicates whether the full track info is currently displayed. */
    boolean showingTrackInfo;
    /** Pending task to get track information. */
    TrackInfoTask pendingTask;
    /** Track that info is being fetched for. */
    AudioItem pendingItem;
    /** URL of the last stream whose info could not be read. */
    volatile String lastBadHtml;
    /** Check is playlist expandable. */
    private boolean playlistExpandable;
    /**
     * Set to true when the activity hands back a retained non-configuration instance, and reset to
     * false in onPause.
     */
    private boolean isRetaining;
    /** Variant of the app, used for the app name. */
    int appVariant = -1;

    /**
     * Feature switches for the row context menu. The ringtone, notification and alarm entries are
     * added only when their flag is true, and onContextItemSelected checks the same flag again
     * before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates both the share entry in the row context menu and the handling of that entry when it is
     * picked.
     */
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu pins the share item as an always-shown action or removes
     * it from the menu.
     */
    private boolean showShare = true;

    /** Audio service connection. */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The service object is taken from the ServiceBinder's serviceRef. audioService is
            // still null-checked below before any call that needs it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // The controls are refreshed first, so title, time and buttons match whatever the
            // service was already doing when the binding arrived.
            syncPlaybackState();
            // A service paused on this same playlist restarts the blinking time display that marks
            // a pause.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused)
            {
                startBlinking();
            }
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                // There are three cases. If the service holds a non-empty list matching ours, this
                // activity adopts the service's object. If the service holds nothing, it receives
                // our list. If it holds a different non-empty list, neither side changes and the
                // autoplay checks below decide alone.
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        // The service's instance replaces ours, and the adapter is pointed at it.
                        // The list then shows the same object the service advances, instead of a
                        // copy with its own cursor.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    // The service had no playlist or an empty one, so this activity's list becomes
                    // the service's list without starting playback.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // autoPlayTrack wins over autoPlay. Both are cleared once used, so a later
                // reconnect (onStop unbinds, onStart rebinds) does not start playback again. As in
                // refreshList, it plays only when the service is stopped or paused on another list.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: with autoPlayTrack 3 and a stopped service, track 3 plays. The return
                // below then skips the autoPlay branch, so track 0 is not started as well.
                if (autoPlayTrack >= 0)
                {
                    if (mayPlay)
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlay = false;
                    return;
                }
                if (autoPlay)
                {
                    if (mayPlay)
                    {
                        playTrack(0);
                    }
                    autoPlay = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    /** Cache service connection. */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The service reference comes from the binder in the same way as for the audio
            // service, and cacheBound lets onStop know to unbind.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // Both cache-file calls run before the sync task is created, so the task sees the
            // cache state these calls leave behind.
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578044492_5d30f7830f_cache.dat");
            // A new task is created on each connection, because an AsyncTask can run only once. It
            // keeps a reference to this activity and reads the playlist and both services from its
            // background thread.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Shoutcastradio_1578044492_5d30f7830f.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // The loader reference is dropped together with the connection.
            cacheBound = false;
            pendingLoad = null;
        }
    };

    /** Task for loading locally-stored info about an audio track. */
    private TrackInfoLoader pendingLoad;
    /** Track info blinker. */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            // Each tick flips the time view between visible and invisible. stopBlinking always
            // ends with the view visible, whatever phase the blink was in.
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /** Play time display updater. */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Shows the service position, then posts itself again one second later only while the
            // service reports playing. The loop therefore ends by itself after a pause or stop.
            // With no service the runnable does nothing and is not posted again.
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    // A position of -1 means there is no position yet. The time then reads 0:00
                    // instead of a formatted value.
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    // The next tick is posted on the seek bar here and on the time view in the
                    // other branch, whichever view is cached.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    // Without a cached seek bar only the time text is updated. The next tick is
                    // posted on currentTimeView, which setTimeText has just looked up if needed.
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /** Track info dialog view. */
    private View infoView;
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /** Handler for executing actions on UI thread. */
    private final Handler uiHandler = new Handler();
    /** Saved orientation. */
    private int lastRotation = -1;
    /** Indicates whether to toggle the blink text display. */
    private boolean blinkVisible = false;
    /** Task that syncs the cache state with the playlist. */
    private CacheSyncTask cacheTask;
    /** Indicates if an automatic play was scheduled for the list to be displayed. */
    private boolean autoPlay;
    /** If >= 0, start playing immediately when playlist is displayed. */
    private int autoPlayTrack = -1;


    /**
     * Get a description of a track, including popular metadata.
     *
     * @param item An audio item to describe.
     *
     * @return A "listening to" text describing the item.
     */
    private String describeTrack(AudioItem item)
    {
        // Starts empty, so a null item, or an item with neither title nor uri, still produces the
        // listening_to text with an empty argument.
        String result = "";
        if (item != null)
        {
            String name = item.title;
            if (name != null && name.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The brackets list the non-empty artist, album and year in that order. For title
                // Song, no artist, album Live and year 1999 the result is Song (Live, 1999). With
                // all three empty, no brackets are added at all.
                if (hasArtist || hasAlbum || hasYear)
                {
                    if (hasArtist)
                    {
                        name += " (" + artist;
                        if (hasAlbum)
                        {
                            name += ", " + album;
                        }
                        if (hasYear)
                        {
                            name += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            name += " (" + album;
                            if (hasYear)
                            {
                                name += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                name += " (" + year;
                            }
                            else
                            {
                                name += " (";
                            }
                        }
                    }
                    name += ")";
                }
                result = name;
                // The URL is appended after a space only when the item reports hasUrl, for example
                // Song (Live, 1999) followed by the item's uri.
                if (item.hasUrl())
                {
                    if (result.length() > 0)
                    {
                        result += " ";
                    }
                    result += item.uri;
                }
            }
            else
            {
                // An untitled item is described by its uri alone, and no metadata is added even if
                // artist or album are set.
                String url = item.uri;
                if (url != null && url.length() > 0)
                {
                    result = item.uri;
                }
            }
        }
        // Every result is wrapped in the listening_to format string, including the empty one.
        return getString(R.string.listening_to, result);
    }

    /**
     * Check permissions for ringtone action, then perform the action if allowed.
     *
     * @param type Type of action to take (ringtone, notification, or alarm).
     * @param trackIndex Index of the selected track.
     */
    private void handleRingtoneRequest(int type, int trackIndex)
    {
        // The pending pair is stored first, so the permission dialog and the permission callbacks
        // know which action and track to finish later.
        pendingRingtoneType = type;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(Shoutcastradio_1578044492_5d30f7830f.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // The storage permission is already held, so the action runs at once and the pending
            // pair is cleared. A type other than the three ringtone actions passes through without
            // doing anything.
            switch (type)
            {
                case RINGTONE:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_SOUND:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_SOUND:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(Shoutcastradio_1578044492_5d30f7830f.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // Shown when the platform advises explaining the request first. OK requests the
            // permission with pendingRingtoneType as the request code. Cancel and any other button
            // clear the pending pair, and so does dismissing the dialog with back through the
            // cancel listener.
            showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Shoutcastradio_1578044492_5d30f7830f.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRingtoneType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingRingtoneType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                default:
                                    pendingRingtoneType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
        }
        else
        {
            // No explanation is needed, so the request goes out straight away. The action type is
            // the request code, and onRequestPermissionsResult maps it back to a RingtoneManager
            // type.
            ActivityCompat.requestPermissions(Shoutcastradio_1578044492_5d30f7830f.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
        }
    }

    /**
     * Show info about the requested track.
     *
     * @param item The track to show info about.
     * @param info Shoutcast statistics for the track, if any.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats info)
    {
        // The fetch is finished, so the pending task and item are cleared at once, before the
        // posted dialog work runs. From here on, onSaveInstanceState no longer saves a request in
        // flight.
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null)
        {
            // Posting to uiHandler, which was created on the main thread along with the activity,
            // moves the dialog work onto that thread whichever thread calls this method.
            uiHandler.post(new Runnable()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void run()
                {
                    // The progress dialog is removed rather than dismissed, so onCreateDialog
                    // builds a fresh one, with a fresh cancel listener, for the next request.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, info);
                    infoScrollY = 0;
                    // This has to be set before calling showDialog the first time.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fill the track info fields from a track and its Shoutcast statistics.
     *
     * @param item The track to describe.
     * @param info Shoutcast statistics for the track, if any.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastStats info)
    {
        String shoutcast;
        // Statistics count only when they are non-null and not the shared empty instance. The
        // comparison is by reference, so only that one instance stands for no statistics.
        if (info != null && info != ShoutcastStats.empty())
        {
            String separator = System.getProperty("line.separator");
            // When the stream reports a song title, it goes under the track title after a blank
            // line. Example: the title is the item title, an empty line, then the song title.
            infoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
            StringBuilder builder = new StringBuilder();
            // Builds five lines joined by the platform line separator: online or offline (from a
            // non-zero status), current and unique listeners, peak listeners, maximum listeners,
            // and bitrate.
            shoutcast = builder
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, info.bitrate))
                    .toString();
        }
        else
        {
            infoTitle = item.title;
            shoutcast = "";
        }
        infoShoutcast = shoutcast;
        // Artist, album and year are cleared, so onPrepareDialog hides those sections; a file's
        // loaded tags are filled in afterwards.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        // The description comes from the item, so it shows even when the statistics fetch failed.
        infoDescription = item.description;
    }

    /**
     * Show a confirmation dialog.
     *
     * @param message Confirmation message to display.
     * @param confirm Listener to receive dialog events.
     * @param cancel Listener to receive cancel events.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirm,
            DialogInterface.OnCancelListener cancel)
    {
        // Both buttons share the confirm listener, which tells them apart by its which argument.
        // Dismissing with back reaches only the cancel listener.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, confirm).setNegativeButton(android.R.string.cancel, confirm).setOnCancelListener(cancel).create().show();
    }

    /**
     * Handle play/pause button UI.
     *
     * @param isActive Indicates whether a track is active.
     */
    private void updatePlayPauseButtons(boolean isActive)
    {
        // Exactly one of the two buttons is visible. Pause shows while a track is active and the
        // service holds this playlist. Play shows otherwise, including when the service is playing
        // some other list.
        boolean playVisible = isActive && isPlayingThisPlaylist();
        if (playButton == null)
        {
            // The button is looked up lazily and cached. If the layout has no such button, that
            // half of the update is skipped.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playVisible)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playVisible)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check whether a cached file exists.
     *
     * @param fileName Name of the cached file.
     *
     * @return True if the cache service is available and the file exists.
     */
    private boolean cachedFileExists(String fileName)
    {
        // Returns early, without touching the file system, when the cache service is unbound or
        // the name is null or empty. Otherwise the file path is supplied by the cache service.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Check whether the track info was not known to fail for this URL.
     *
     * @param html URL to check.
     *
     * @return True if the URL is not the last one that failed, false otherwise.
     */
    private boolean hasNewHtml(String html)
    {
        // Only the most recent failing URL is remembered. After stream A fails and then stream B
        // fails, A counts as new again. A null URL is never treated as new.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Ask the user to allow writing system settings.
     *
     * @param userChoice Action selected by user.
     * @param trackIndex Index of the selected track.
     */
    private void requestWriteSettingsPermission(int userChoice, int trackIndex)
    {
        // The pending pair is stored before the dialog opens, so onActivityResult can resume the
        // same action once the settings screen returns.
        pendingRingtoneType = userChoice;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system write-settings page for this package. The
                                // outcome is read back in onActivityResult under
                                // WRITE_SETTINGS_PERMISSION by checking the grant itself, not the
                                // result code.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                Uri uri = Uri.parse("package:com.mivorio.dev516441.app513259");
                                intent.setData(uri);
                                startActivityForResult(intent, WRITE_SETTINGS_PERMISSION);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Make the service's playlist match the given playlist, keeping the current track.
     *
     * @param newPlaylist Playlist to hand to the audio service.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a bound service or a new list. Also, the service's cursor and state
        // are copied only while the service already holds a playlist.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                // The cursor is carried over only when the service's list is not the
                // activity's present list object. If it also differs in content from newPlaylist,
                // the service is playing something else and is left untouched.
                if (servicePlaylist != playlist)
                {
                    if (!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    // The service list's own cursor is the first candidate for the new list's
                    // current index.
                    int index = servicePlaylist.getCurrentIndex();
                    // That cursor is trusted only when it points at the item the service reports
                    // as current. Otherwise the current item is looked up in the new list, first
                    // as an item and then by its uri. With no current item at all the index
                    // becomes -1.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOf(current.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index that is not valid for the new list, such as -1, leaves the new
                    // list's cursor where it was.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the cursor is not, so saveListState records
                // what the service is doing.
                newPlaylist.playerState = audioService.getState();
            }
            // Reached whenever a service and a new list exist, including when the service had no
            // list before. Only the early return above, for a service holding different content,
            // skips this step.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Show a toast message.
     *
     * @param message A message to display.
     */
    private void showToast(String message)
    {
        // A null or empty message shows nothing, and no Toast is created.
        if (message != null && message.length() > 0)
        {
            // One Toast is created and then reused, so a new message replaces the text of one
            // still on screen instead of queueing behind it.
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Apply specified color to theme.
     * @param colorCode A color value, or -1 for the toolbar theme's primary color.
     */
    private void applyThemeColor(int colorCode)
    {
        // Color.WHITE is the int -1, so the -1 in the doc comment and white both take this branch
        // and use the toolbar theme's text color. If the theme attribute does not resolve,
        // themeColor keeps its previous value.
        if (colorCode == Color.WHITE)
        {  // Get primary theme color.
            int attr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (attr != 0)
            {
                colorCode = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attr));
                themeColor = colorCode;
            }
        }
        else
        {  // Assume color is an override with alpha, so use directly.
            themeColor = colorCode;
        }
        // The accent starts as themeColor and is replaced by the theme's accent when the toolbar
        // theme attribute resolves. getAccentColor also receives themeColor as its fallback
        // argument.
        accentColor = themeColor;
        int attr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (attr != 0)
        {  // Get accent color for theme.
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, attr), themeColor);
        }
        // The play, pause and stop icons are tinted with SRC_IN, which keeps each icon's shape and
        // replaces its color. The title and time text take the same color.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null)
        {
            playView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null)
        {
            pauseView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
        {
            titleView.setTextColor(themeColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null)
        {
            timeView.setTextColor(themeColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null)
        {
            stopView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Set specified track as ringtone.
     *
     * @param trackIndex Index of the track.
     * @param type Type of action - set ringtone, notification, or alarm.
     */
    private void setRingtone(int trackIndex, int type)
    {
        // Checks run in this order: external storage mounted, playlist present, valid index, not a
        // live stream, and for the ringtone type only, telephony present. Each failed check shows
        // its own long toast. The actual change is made by SetRingtoneService.
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Notification and alarm sounds are still allowed on devices without
                        // telephony. Only the ringtone type is refused there.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The service receives the item, the playlist's folder and the
                            // RingtoneManager type as extras, under keys that begin with the
                            // service's class name.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set the current time display for playback.
     *
     * @param time Text to display.
     */
    private void setTimeText(String time)
    {
        // The time view is looked up lazily. If it is not in the layout the text is dropped
        // without error.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Start playing the track at the given index.
     *
     * @param trackIndex Index of the track.
     */
    private void playTrack(int trackIndex)
    {
        // The playlist cursor moves even if the adapter or the service is missing, so the list
        // keeps the chosen index.
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }
        // The item comes from the adapter rather than the playlist. A null adapter or a null item
        // ends the method after the cursor move.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            // The service is started with its own play action and the track index, so it runs as a
            // started service and not only while bound.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes the next syncPlaybackState look the view up
            // again and write the service's now-playing text. That method sets the title only
            // while the view is null.
            trackTitleView = null;
            // If the service is not bound yet, the activity binds with the same intent and lets
            // onServiceConnected sync the controls. Otherwise it syncs at once.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                syncPlaybackState();
            }
        }
    }

    /**
     * Set the display that shows the track currently playing.
     *
     * @param text Title to display.
     */
    private void setTrackTitle(String text)
    {
        // statusText is stored even when no title view exists, so it is still saved and restored
        // with the activity state.
        statusText = text;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Get current shuffle mode.
     *
     * @return Shuffle mode of current playlist.
     */
    private ShuffleMode getPlaylistMode()
    {
        ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getPrefs();
        // A stored PLAYLIST_MODE preference wins. A stored name that does not match any
        // ShuffleMode is treated as unset instead of throwing.
        String storedMode = preferences != null ? preferences.getString("PLAYLIST_MODE", null) : null;
        if (storedMode != null)
        {
            try
            {
                shuffleMode = ShuffleMode.valueOf(storedMode);
            }
            catch (IllegalArgumentException e)
            {
                shuffleMode = null;
            }
        }
        // Fallback order: this activity's playlist, then the service's mode, then SEQUENTIAL. The
        // playlist's field is returned as it is, even if it is null.
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Get the repeat mode used for loaded playlists.
     *
     * @return Repeat mode.
     */
    private static RepeatMode getRepeatMode()
    {
        // Always OFF. Both the LOADED and EXPANDED handlers assign it to the incoming playlist,
        // replacing whatever repeat mode that list carried.
        return RepeatMode.OFF;
    }

    /**
     * Set the shuffle mode of the playlists and remember it.
     *
     * @param mode New shuffle mode.
     * @param message Message to show, if any.
     */
    private void setPlaylistMode(ShuffleMode mode, String message)
    {
        // The mode goes to this activity's list and to the service's list separately, because they
        // may be different objects with the same content.
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        else
        {
            servicePlaylist = null;
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                // Stored by enum name, which is the form getPlaylistMode parses back with valueOf.
                // commit writes before returning.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Set the repeat mode of the playlists and remember it.
     *
     * @param mode New repeat mode.
     * @param message Message to show, if any.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            // The service receives the mode through its setter, while this activity's list has its
            // field set directly. Either step is skipped when its target is null.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getPrefs();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Get the name of the specified ringtone type.
     *
     * @param type Ringtone type as RingtoneManager constant.
     *
     * @return Readable name of ringtone type.
     */
    private String getRingtoneTypeName(int type)
    {
        // Maps the RingtoneManager type, not a menu group id, to its display string.
        int nameId = 0;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                // Any value other than the three RingtoneManager types throws. setRingtone
                // therefore has to receive RingtoneManager constants, which every caller in this
                // class supplies.
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(nameId);
    }

    /**
     * Build the event name for this activity type.
     *
     * @return The name of the event for this activity type.
     */
    private static String buildEventName()
    {
        // Lower-cases Radio and appends _event, giving radio_event.
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Expand playlist using current settings.
     */
    private void expandPlaylist()
    {
        // The intent names the manager's EXPAND action. The playlist built below holds no tracks
        // from resources. It only carries the key, source, modes and owner that the expanded
        // result should have, and it reaches the manager through the static current-playlist slot.
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Shoutcastradio_1578044492_5d30f7830f/radio_playlist_52";
        builder.source = PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.setCurrentPlaylist(builder.build());
        // The four resource arrays supply the files, titles, descriptions and types of the tracks.
        // The file name is the same JSON file that onCreate's LOAD request and savePlaylist use.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578044492_5d30f7830f_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578044492_5d30f7830f_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578044492_5d30f7830f_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578044492_5d30f7830f_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044492_5d30f7830f_playlist.json");
        // Asks the manager to save after expanding, which is why the EXPANDED handler does not
        // call savePlaylist itself.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The refresh spinner keeps running until the EXPANDED broadcast, an ERROR_EXPANDING
        // status or onStop stops it.
        startRefreshAnimation();
    }

    /**
     * Replace the playlist adapter contents with the contents of the new playlist.
     */
    private void refreshList()
    {
        // Without the list view nothing is refreshed, and any autoplay request stays pending for a
        // later call.
        if (recyclerView == null)
        {
            return;
        }
        // The first call creates the adapter with this activity as click and context-menu
        // listener, using the given row layout. Later calls only swap in the new playlist.
        if (recyclerView.getAdapter() == null)
        {  // Create adapter if necessary.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578044492_5d30f7830f));
        }
        else
        {  // Otherwise just update the playlist.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls to the row saved by saveListState, or to row 0 when none was saved.
        restoreScrollPosition();
        // Autoplay starts only when the service reports isStopped, or is paused on a different
        // list. A paused session on this same list is left paused. autoPlayTrack is consumed
        // whether or not it played.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                if (autoPlay)
                {
                    boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist))
                    {
                        playTrack(0);
                    }
                }
                else
                {
                    // With neither kind of autoplay requested, the method returns without changing
                    // any flag.
                    return;
                }
            }
            // Reached after either autoplay branch, so autoPlay is cleared whether or not playback
            // actually started.
            autoPlay = false;
        }
    }

    /**
     * Get the shared preferences used for audio settings.
     *
     * @return Shared preferences for audio settings.
     */
    private SharedPreferences getPrefs()
    {
        // A named preferences file shared with other code through its fixed name. It is separate
        // from getPreferences, which holds this activity's list index and track state.
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Restore scroll position when new list is displayed.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            // listIndex defaults to 0 when nothing was saved. Without a layout manager nothing
            // scrolls.
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Save name and position of current playlist and scroll position of list.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            // NO_POSITION, for example from an empty list or when no row is fully visible, is
            // stored as 0. Nothing at all is saved while layoutManager is null.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            index = index != RecyclerView.NO_POSITION ? index : 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", index);
                    if (playlist != null)
                    {  // Save current playing song and position.
                        // name() is called on playlist.playerState, so that field must be non-null
                        // whenever a playlist is present.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Stop blinking the time display and show it.
     */
    private void stopBlinking()
    {
        // Both the timer and the view must exist. Otherwise the timer keeps running, and the view
        // keeps whatever visibility it had.
        if (blinkTimer != null && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start blinking the time display.
     */
    private void startBlinking()
    {
        // Starts the shared BlinkTimer, whose runnable flips currentTimeView on each tick.
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    /**
     * Reset the seek bar and time display.
     */
    private void resetProgress()
    {
        // The seek bar is looked up lazily. The time text is reset even when no seek bar exists.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Check whether the currently selected playlist and the playlist in the audio service are the same.
     *
     * @return True if they are the same, false otherwise.
     */
    private boolean isPlayingThisPlaylist()
    {
        // Uses isSameAs rather than reference equality. A null service or a null playlist gives
        // false.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Check whether system settings may be written.
     */
    private boolean canWriteSettings()
    {
        // Below API 23 there is no per-app write-settings grant, so it returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Check whether device platform has telephony.
     *
     * @return True if device platform has telephony, false otherwise.
     */
    private boolean hasTelephony()
    {
        // A null TelephonyManager counts as telephony being present. Only PHONE_TYPE_NONE counts
        // as absent.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Check if external storage is available.
     *
     * @return True if external storage is available, false otherwise.
     */
    private static boolean isExternalStorageMounted()
    {
        // Only the exact MEDIA_MOUNTED state counts. A read-only mount, for example, returns
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Begin refresh animation, or defer it until the refresh item exists.
     */
    private void startRefreshAnimation()
    {
        // Before onCreateOptionsMenu has found the refresh item, only progressWhenReady is set,
        // and that method starts the animation once the item exists. The flag is also saved across
        // recreation under StartProgressWhenActionReady.
        boolean deferStart;
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            deferStart = false;
        }
        else
        {
            deferStart = true;
        }
        progressWhenReady = deferStart;
    }

    /**
     * Finish refresh animation.
     */
    private void stopRefreshAnimation()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        // Clearing the flag stops a deferred start from firing when the menu is created later.
        progressWhenReady = false;
    }

    /**
     * Refresh UI to match current playback state.
     */
    private void syncPlaybackState()
    {
        // Does nothing unless the service holds this playlist, so another list's playback never
        // shows in these controls.
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasTrack())
            {
                // The title is written only while no title view is cached. playTrack and onStop
                // clear that cache to force a rewrite.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // The time is shown once here. The progress loop below keeps it moving only while
                // playback continues.
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                // Starts the once-a-second progress loop, which stops on its own when the service
                // stops playing.
                if (audioService.isPlaying() && currentTimeView != null)
                {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            // The buttons follow isPlaying, so a paused track shows the play button.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Save the current playlist.
     */
    private void savePlaylist()
    {
        // The intent names the manager's SAVE action and the same JSON file that LOAD and EXPAND
        // use.
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.SAVE", null, this,
                Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044492_5d30f7830f_playlist.json");
        // The static slot is set before the service is started, so the manager finds this list
        // when it handles SAVE.
        Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }


    /**
     * Handle list item click by playing selected track.
     *
     * @param position Position selected in list.
     */
    @Override
    public final void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
        {
            return;
        }
        playTrack(position);
        buildEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Fill the context menu for a list item.
     *
     * @param menu The context menu.
     * @param position Position within the list.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        // Each entry uses its action constant as the group and the row position as the item id.
        // onContextItemSelected depends on this layout. An invalid position gives an empty menu.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                // Track info is offered only for a non-null item. A null item still gets the
                // generic header and the other enabled entries.
                menu.add(TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both its flag and telephony. Notification, alarm and share
            // need only their flags.
            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }


    /**
     * Get name of this activity for analytics.
     *
     * @return Readable name for activity.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1578044492_5d30f7830f_activity_title);
    }

    /**
     * Get the activity type for analytics.
     *
     * @return Readable activity type.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }


    /**
     * Handle the result of the write settings request.
     *
     * @param requestCode Request code.
     * @param resultCode Result code.
     * @param data Result data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case WRITE_SETTINGS_PERMISSION:
                // The grant is checked directly, not through resultCode. When it is granted and an
                // action is pending, the action re-enters handleRingtoneRequest, which then checks
                // the storage permission.
                if (canWriteSettings())
                {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                    {
                        handleRingtoneRequest(pendingRingtoneType, pendingTrackIndex);
                    }
                }
                else
                {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        // super runs for this request code and for every other one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handle Back button.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handle button clicks.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            // Buttons are told apart by view id, so each control in the inflated layout must keep
            // its id.
            int buttonId = v.getId();
            if (buttonId == R.id.play)
            {  // Tapping play begins playback if not already playing.
                // Play hands this activity's playlist to the service, replacing whatever it held.
                // It then starts playback at the list's current index, or at 0 when there is no
                // list.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (buttonId == R.id.pause)
            {  // Tapping pause button pauses playing track.
                if (audioService != null)
                {
                    // Pause and stop go to the service as intents, whichever list it is playing.
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            }
            else if (buttonId == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (buttonId == R.id.prev)
            {  // Tapping previous button goes to the previous track.
                // Previous and next go to the service only when it holds this list. Otherwise they
                // just move this list's cursor and redraw the rows, without starting playback.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null,
                             this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (buttonId == R.id.next)
            {  // Tapping next button goes to the next track.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.next(AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (buttonId == R.id.indicator_shuffle)
            {  // Toggle shuffle mode.
                // The toggle starts from getPlaylistMode, so a stored preference decides which way
                // it flips. Anything other than SEQUENTIAL, including null, switches to
                // SEQUENTIAL.
                ShuffleMode shuffleMode = getPlaylistMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL)
                {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (buttonId == R.id.indicator_repeat)
            {  // Toggle repeat mode.
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist or
                // a null mode it counts as OFF and moves to ONE_TRACK.
                RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handle item selection from context menu.
     *
     * @param item Selected menu item.
     *
     * @return True if the event was consumed or handled, false to continue to another handler.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the row position. An id of -1 means no row and goes to super.
        int actionIndex = item.getItemId();
        if (actionIndex != -1)
        {
            int groupId = item.getGroupId();
            // Track info only records the item and opens the progress dialog. onPrepareDialog for
            // that dialog finds pendingItem and starts the actual lookup.
            if (groupId == TRACK_INFO)
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(actionIndex);
                    if (audioItem != null)
                    {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;
            }
            switch (groupId)
            {
                case RINGTONE:
                    // Ringtone-style actions first go through the write-settings grant and then
                    // the storage permission in handleRingtoneRequest. Each step resumes through
                    // the stored pending pair.
                    if (ringtoneEnabled)
                    {
                        if (canWriteSettings())
                        {
                            handleRingtoneRequest(RINGTONE, actionIndex);
                        }
                        else
                        {
                            requestWriteSettingsPermission(RINGTONE, actionIndex);
                        }
                    }
                    break;
                case NOTIFICATION_SOUND:
                    if (notificationEnabled)
                    {
                        if (canWriteSettings())
                        {
                            handleRingtoneRequest(NOTIFICATION_SOUND, actionIndex);
                        }
                        else
                        {
                            requestWriteSettingsPermission(NOTIFICATION_SOUND, actionIndex);
                        }
                    }
                    break;
                case ALARM_SOUND:
                    if (alarmEnabled)
                    {
                        if (canWriteSettings())
                        {
                            handleRingtoneRequest(ALARM_SOUND, actionIndex);
                        }
                        else
                        {
                            requestWriteSettingsPermission(ALARM_SOUND, actionIndex);
                        }
                    }
                    break;
                case SHARE:
                    if (shareEnabled)
                    {
                        // Sends the track description as plain text with ACTION_SEND. A null item
                        // or null playlist shows an error toast and starts nothing.
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(actionIndex);
                            if (audioItem != null)
                            {
                                String trackDescription = describeTrack(audioItem);
                                if (trackDescription.length() == 0)
                                {
                                    trackDescription = getString(R.string.listening_to, AppInfo.getAppName(this, appVariant));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                // Downloads and then plays the track. A play intent for this row, wrapped in a
                // PendingIntent, goes to the cache service as its autoplay intent. Inside it is a
                // second PendingIntent that asks the playlist manager to load this activity's JSON
                // file.
                case DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(actionIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                        {
                            // Each PendingIntent gets its own request code from IdGenerator, so it
                            // is not merged with an earlier one built from an equal intent.
                            int requestId = IdGenerator.next();
                            Playlist queue = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null,
                                    this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", actionIndex);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (queue != null)
                            {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", queue.ownerClassName);
                            }
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty())
                            {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1578044492_5d30f7830f_playlist.json");
                            // Flags of 0 mean that an existing matching PendingIntent is returned
                            // rather than replaced. The distinct request codes are what keep these
                            // two separate.
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent pending = PendingIntent.getService(this, requestId, playIntent, 0);
                            if (pending != null)
                            {
                                // A bound cache service is called directly. Otherwise the same
                                // request is sent as a DOWNLOAD intent with AUTOPLAY true and the
                                // pending play intent.
                                if (cacheService != null)
                                {
                                    cacheService.download(audioItem.uri, false, true, pending);
                                }
                                else
                                {
                                    Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pending);
                                    startService(downloadIntent);
                                }
                                buildEventName();
                                getActivityTitleForAnalytics();
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case QUEUE_DOWNLOAD:
                    // Queued download works like DOWNLOAD but without autoplay. Live streams and
                    // items that are not downloadable are skipped.
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(actionIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                        {
                            if (cacheService == null)
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                            else
                            {
                                cacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD:
                    // Cancel needs a bound cache service. Without one nothing happens.
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(actionIndex);
                        if (audioItem != null)
                        {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Go-to and play both start the row's track and share the analytics calls.
                case GO_TO_TRACK:
                case PLAY_TRACK:
                    playTrack(actionIndex);
                    buildEventName();
                    getActivityTitleForAnalytics();
                    break;
                case PAUSE_TRACK:
                    if (audioService != null && playlist != null)
                    {
                        // Pause and stop act only when the service holds this list and the row is
                        // its current track. Every other row is ignored.
                        boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(actionIndex);
                        if (isSamePlaylist)
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case STOP_TRACK:
                    if (audioService != null && playlist != null)
                    {
                        boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(actionIndex);
                        if (isSamePlaylist)
                        {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case REMOVE_DOWNLOAD:
                    // Remove resets the cache progress of the row's uri to 0. If the row is the
                    // current track on this list, playback is stopped first. The rows are redrawn
                    // whenever either branch ran.
                    if (audioService != null && playlist != null)
                    {
                        boolean wasRemoved = false;
                        boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(actionIndex);
                        if (isSamePlaylist)
                        {  // Remove the currently-playing track.
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getUri(actionIndex), 0);
                            }
                            wasRemoved = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(actionIndex), 0);
                            wasRemoved = true;
                        }
                        if (wasRemoved)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE_DOWNLOAD:
                    // Delete uses the bound cache service when available, and otherwise sends a
                    // DELETE intent naming the uri.
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(actionIndex);
                        if (audioItem != null)
                        {
                            if (cacheService == null)
                            {
                                Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            }
                            else
                            {
                                cacheService.deleteFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups fall through to super. Every handled group returns true, even
                    // when its action did nothing.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Activity creation.
     *
     * @param savedInstanceState Saved state to restore, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before onStart, which registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578044492_5d30f7830f_activity_title);
        // The controls stub is inflated with radio_controls. NO_ID leaves the inflated root's own
        // id in place. A null result hides the stub.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View view = controls.inflate();
            if (view == null)
            {
                controls.setVisibility(View.GONE);
            }
        }
        // Click listeners are attached to the buttons that exist. A button missing from the
        // inflated controls is skipped.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        // The recycler view is required here and is used without a null check. setHasFixedSize
        // tells it that adapter changes do not change its own size.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The app variant is resolved once per instance and later passed to AppInfo.getAppName for
        // the share fallback text.
        if (appVariant == -1)
        {
            appVariant = AppInfo.getNameId(this);
        }
        boolean showing = false;
        // Restores what onSaveInstanceState stored under the same keys. A saved pendingItem means
        // a track info request was in flight, and that also counts as showing info when the load
        // age is chosen below.
        if (savedInstanceState != null)
        {
            showing = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showing;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                showing = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored title is written to the view at once, so it shows before any service
            // broadcast arrives.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            // The refresh state is restored so the options menu keeps the refresh item and resumes
            // a spinner that was running.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null)
        {
            // AutoPlayTrack is read only on a fresh start, so recreation after rotation does not
            // replay a track. autoPlay is likewise true only on a fresh start that did not come
            // from a notification.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlay = savedInstanceState == null && !fromNotification;
        // If the manager is idle, an expandable list is requested from the saved JSON file, and a
        // fixed list is built from the resource arrays and shown at once. If it is busy, its later
        // broadcast delivers the list, and only the refresh state is prepared here.
        if (!Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578044492_5d30f7830f_track_types,
                    R.array.Shoutcastradio_1578044492_5d30f7830f_track_files);
            if (playlistExpandable)
            {
                needRefresh = true;
                // A saved playlist is always accepted while track info is shown, else only if under a day old.
                long maxAge = !showingTrackInfo && !showing ? 86400000L : 0L;
                // The LOAD result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
                // starts a full expand.
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.LOAD", null, this,
                        Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044492_5d30f7830f_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            }
            else
            {
                // The fixed list gets the same key, source, modes and owner as an expanded one, so
                // isSameAs comparisons with the service's list behave the same way.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578044492_5d30f7830f/radio_playlist_52";
                builder = builder.fromResources(this,
                        R.array.Shoutcastradio_1578044492_5d30f7830f_track_files,
                        R.array.Shoutcastradio_1578044492_5d30f7830f_track_titles,
                        R.array.Shoutcastradio_1578044492_5d30f7830f_track_descriptions,
                        R.array.Shoutcastradio_1578044492_5d30f7830f_track_types);
                builder.source = PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        }
        else
        {
            // On recreation the restored flags are kept. Only a fresh start recomputes them while
            // the manager is busy.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578044492_5d30f7830f_track_types,
                        R.array.Shoutcastradio_1578044492_5d30f7830f_track_files);
                needRefresh = playlistExpandable;
            }
            // An expand already running in the manager gets its spinner back. Its EXPANDED
            // broadcast later stops it.
            if (Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(
                R.id.contentAdLayout));
        // The current rotation is stored in lastRotation when the display is available.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
        // WHITE selects the theme's own text color until onToolbarSwatchReady supplies a swatch.
        applyThemeColor(Color.WHITE);
    }

    /**
     * Create custom dialogs.
     *
     * @param id Dialog ID.
     *
     * @return Dialog with specified ID.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in infoView so onPrepareDialog can fill it on every
                // show and onSaveInstanceState can read its scroll offset.
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(infoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // OK and cancel both clear showingTrackInfo, so the saved state
                                // records the dialog as closed.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate, because the fetch reports no progress.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the dialog stops a running fetch with interruption and clears the
                // pending task and item. When no task is set, cancelling just closes the dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (pendingTask != null)
                        {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Create menu items.
     *
     * @param menu Menu where items were placed.
     *
     * @return True if options menu is to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With showShare, the share item is pinned to the action bar with its icon. Otherwise it
        // is removed from the menu.
        if (showShare)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needRefresh is set. A spinner requested before the
        // menu existed starts here.
        if (needRefresh)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean shouldUseMore = false;
        return super.onCreateOptionsMenu(inflater, menu, shouldUseMore);
    }

    /**
     * Attach the content ad after a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(
                R.id.contentAdLayout));
    }

    /**
     * Activity destruction.
     */
    @Override
    public void onDestroy()
    {
        // A running info fetch is cancelled, and the service reference dropped, before the base
        // class finishes destruction.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handle selected menu item.
     *
     * @param item Selected item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            // Repeat items are handled only when a playlist exists. Without one, they fall through
            // to super.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items change the mode but report themselves as unhandled, so super also
                // receives them.
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.share:
                // The share text comes from the service's now-playing text plus the current item's
                // URL while a track is loaded. The no_track placeholder is never shared. An empty
                // result falls back to listening_to with the app name.
                String shareMessage = "";
                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        shareMessage = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasUrl())
                    {
                        if (shareMessage.length() > 0)
                        {
                            shareMessage += " ";
                        }
                        shareMessage += audioItem.uri;
                    }
                }
                else
                {
                    // Without a loaded track, this list's current item is described, provided the
                    // cursor is set.
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                    {
                        shareMessage = describeTrack(playlist.getCurrentItem());
                    }
                }
                if (shareMessage.length() == 0)
                {
                    shareMessage = getString(R.string.listening_to, AppInfo.getAppName(this, appVariant));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                // Only shows the no-current-track toast. No scrolling takes place.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll row is saved before expandPlaylist, and the later refreshList
                // restores it on the expanded list.
                saveListState();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Activity pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // The list position is saved on every pause, so restoreScrollPosition finds it on the next
        // refreshList.
        saveListState();
        isRetaining = false;
    }

    /**
     * Prepare dialogs for display.
     *
     * @param id Dialog ID.
     * @param dialog Dialog to prepare.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case DIALOG_TRACK_INFO:
                // Runs on every showDialog, including the second one after tags arrive. Each of
                // the five sections is redrawn from its info field: heading, divider and text
                // appear only for a non-empty value. A null title shows track_has_no_title.
                if (showingTrackInfo && infoView != null)
                {
                    TextView titleText = (TextView) infoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        titleText.setText(infoTitle != null && infoTitle.length() > 0 ? infoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = infoView.findViewById(R.id.artist_heading);
                    View artistLine = infoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) infoView.findViewById(R.id.artist_text);
                    if (infoArtist != null && infoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(infoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = infoView.findViewById(R.id.album_heading);
                    View albumLine = infoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) infoView.findViewById(R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(infoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = infoView.findViewById(R.id.year_heading);
                    View yearLine = infoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) infoView.findViewById(R.id.year_text);
                    if (infoYear != null && infoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(infoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) infoView.findViewById(R.id.shoutcast_text);
                    if (infoShoutcast != null && infoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(infoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = infoView.findViewById(R.id.description_heading);
                    View descriptionLine = infoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) infoView.findViewById(R.id.description_text);
                    if (infoDescription != null && infoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(infoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text is laid out. The
                            // offset is applied only when a description section is shown.
                            final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, infoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
            {
                // Each show of the progress dialog starts one fetch for pendingItem. The kind of
                // item picks the fetch: live streams use StreamInfoTask, bundled assets use
                // AssetInfoTask, and everything else uses HtmlInfoTask on the uri.
                final AudioItem item = this.pendingItem;
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        // A stream whose last fetch failed is not fetched again. The dialog opens
                        // at once with empty statistics.
                        if (hasNewHtml(item.uri))
                        {
                            this.pendingItem = item;
                            StreamInfoTask.Listener listener = new StreamInfoTask.Listener()
                            {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats)
                                {
                                    // A null or empty result marks this URL as bad before the
                                    // dialog opens, so the next request for it skips the fetch.
                                    if (stats == null || stats == ShoutcastStats.empty())
                                    {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, stats);
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            pendingTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                        else
                        {
                            showTrackInfo(item, ShoutcastStats.empty());
                        }
                    }
                    else
                    {
                        this.pendingItem = item;
                        TrackInfoTask.Listener listener = new TrackInfoTask.Listener()
                        {
                            @Override
                            public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year)
                            {
                                // showTrackInfo clears artist, album and year. The runnable posted
                                // next then writes the loaded tags and keeps the item's own title
                                // when the loaded one is empty.
                                showTrackInfo(item, ShoutcastStats.empty());
                                if (uiHandler != null)
                                {
                                    // Runs after the dialog posted above is shown, and fills in the loaded tags.
                                    uiHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (title != null && title.length() > 0)
                                            {
                                                infoTitle = title;
                                            }
                                            infoAlbum = album;
                                            infoArtist = artist;
                                            infoYear = year;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };
                        // Assets are read through an AssetFileDescriptor. Other file tracks pass
                        // only their uri to HtmlInfoTask.
                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            pendingTask = assetTask;
                            try
                            {
                                String assetPath = item.uri;
                                String assetFolder = playlist != null ? playlist.folder : null;
                                // Example: folder music and uri a.mp3 give music/a.mp3. A null or
                                // empty folder uses the uri alone.
                                String assetName = assetFolder != null && !"".equals(assetFolder) ?
                                        assetFolder + "/" + assetPath : assetPath;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                            }
                            catch (IOException e)
                            {
                                // If the asset cannot be opened, the dialog still opens with the
                                // item's own fields and no statistics, and the pending state is
                                // cleared.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (uiHandler != null)
                                {
                                    uiHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            fillTrackInfo(item, null);
                                            infoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            HtmlInfoTask fileTask = new HtmlInfoTask(listener);
                            pendingTask = fileTask;
                            fileTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else
                {
                    // With no pending item, the progress dialog is closed and an error toast is
                    // shown.
                    if (uiHandler != null)
                    {
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                Toast.makeText(Shoutcastradio_1578044492_5d30f7830f.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Prepare options menu.
     *
     * @param menu Menu to prepare.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle permissions request result and perform the pending ringtone action if granted.
     *
     * @param requestCode Request code.
     * @param permissions List of permissions requested.
     * @param grantResults Results of requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case RINGTONE_PERMISSION:
                // An empty grantResults array counts as denied, as does any first result other
                // than PERMISSION_GRANTED.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Only pendingTrackIndex is read. The request code already names the ringtone
                    // type.
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared after every result, granted or denied, including codes
        // handed to super.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Activity restart.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // AdManager.refresh runs on restart only when the playlist is expandable.
        if (playlistExpandable)
        {
            AdManager.refresh();
        }
    }

    /**
     * Activity state restoration.
     *
     * @param savedInstanceState Saved state to restore.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Activity resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // The flag is set before super returns the retained object, and onPause resets it.
        isRetaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Activity state save.
     *
     * @param outState Container for state to be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A request in flight is saved so onCreate can treat the info as showing. These keys,
        // including LastBad7Html, must match those read in onCreate.
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // lastBadHtml is saved even when null, so a recreated activity still skips the last
        // failing stream.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows. Otherwise
        // TrackInfoScrollY is not written, and onCreate reads 0.
        if (showingTrackInfo)
        {
            View scroller = infoView != null ? infoView.findViewById(R.id.scrollview) : null;
            if (scroller != null)
            {
                infoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Activity startup.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Read again on every start, so a changed player preference applies when the user comes
        // back.
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first is still connecting. onStop resets
        // both flags after unbinding.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
        {
            // The cache service is bound again when onStop has unbound it. Each connection starts
            // a new CacheSyncTask.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when null. This pairs with onStop, which
        // unregisters them and sets them to null.
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // audioService still holds the reference from before onStop, so the controls update before
        // the new connection arrives. onServiceConnected syncs again later.
        syncPlaybackState();
    }

    /**
     * Activity shutdown.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // An expandable list is saved on every stop unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }
        // The sync task is cancelled before the cache service is unbound. Its loop checks
        // isCancelled before each item.
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding clears both bind flags, so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropping the cached views makes the next start look them up again and rewrite the title.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Handle change to toolbar swatch colors.
     *
     * @param colorPrimary Primary color, or -1 if none.
     * @param colorAccent Accent color.
     */
    @Override
    protected void onToolbarSwatchReady(int colorPrimary, int colorAccent)
    {
        // -1 means no primary swatch, and the controls keep their background.
        if (colorPrimary != -1)
        {
            controlsColor = colorPrimary;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(controlsColor);
            }
        }
        // The accent swatch goes through applyThemeColor, where WHITE (-1) selects the theme's
        // text color.
        applyThemeColor(colorAccent);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Set the content view of this activity.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Receiver for ringtone service broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receiver for playlist manager broadcasts.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // LOADED means the saved list was read, and it replaces this activity's list.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Worked out before the list is replaced. It is true when a service exists and
                // holds either no list or one matching the old list. Example: a service holding
                // some other list gives false, so it is not handed this one.
                boolean updateService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                // Repeat is set to OFF, and shuffle is taken from getPlaylistMode, before the list
                // is shown or passed on.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loaded = Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.getCurrentPlaylist();
                if (loaded != null)
                {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    // Saved again straight after loading, now carrying the modes just applied.
                    savePlaylist();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackState();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
                return;
            }
            // When no list could be loaded, a full expand starts instead. It ends in EXPANDED or
            // an error broadcast.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
                return;
            }
            // Same hand-over as LOADED, without the extra save and without the play-state sync.
            // The spinner stops even when no list came back.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean updateService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getPlaylistMode();
                Playlist expanded = Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.getCurrentPlaylist();
                if (expanded != null)
                {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            // Only ERROR is acted on, and only an ERROR_EXPANDING status, which stops the spinner.
            // PLAYLIST_SAVED needs no action.
            if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    switch (PlaylistStatus.valueOf(status))
                    {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receiver for audio cache service broadcasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Receiver for audio service broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts are dropped while the service holds some other list, so another list's
            // playback never changes these controls.
            if (!isPlayingThisPlaylist())
            {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title, the pause button and a zero time. Stopped resets
                // progress and blanks the title unless it already reads no_track. Playing resyncs,
                // which restarts the progress loop. Paused shows play and starts blinking.
                switch (PlaybackState.valueOf(state))
                {
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        syncPlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state change, so each row's play state follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Moves the seek bar when one is cached and always updates the time text. A missing
            // extra reads as 0.
            if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            // An empty or missing text becomes no_track. A non-empty text arriving while stopped
            // is blanked, unless the title already reads no_track.
            if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0)
                {
                    if (audioService != null && audioService.getState() == PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                else
                {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            // TRACK_CHANGED takes no action here. ERROR shows its message in the title line when
            // one is present.
            if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Task that brings the cache state of the playlist's tracks up to date.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Set by cacheConnection before execute. Every other member reaches the playlist, services
         * and views through it.
         */
        Shoutcastradio_1578044492_5d30f7830f activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Returns whether any cache entry changed, so onPostExecute knows whether to redraw
            // the rows.
            Playlist list = activity.playlist;
            boolean changed = false;
            // Nothing to do without a list or a bound cache service, and the result is then false.
            if (list != null && activity.cacheService != null)
            {
                boolean storageAvailable = CacheSettings.isStorageAvailable();
                boolean downloadsAllowed = CacheSettings.isAutoDownloadEnabled();
                // With the audio service, the loop also brings play state in line. Without it,
                // only the lock check below runs.
                if (activity.audioService != null)
                {
                    boolean isSamePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // isCurrent matters only together with isSamePlaylist, so rows are never
                    // marked as the current track while the service holds another list.
                    AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++)
                    {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null)
                        {
                            String url = audioItem.uri;
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            if (activity.cacheService.isDownloaded(url))
                            {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                                // A locked entry is unlocked when storage is unavailable or its
                                // file is missing. An unlocked DOWNLOADED entry is locked if its
                                // file exists, and otherwise reset to NONE.
                                if (cacheItem.locked)
                                {
                                    if (!(storageAvailable && activity.cachedFileExists(cacheItem.fileName)))
                                    {
                                        activity.cacheService.setLocked(url, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.cacheService.setLocked(url, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // Queued entries start downloading when auto-download is on and
                                // the item is a downloadable non-stream. PLAYING or STREAMING
                                // entries that are not this list's current track become STOPPED.
                                if (downloadsAllowed && status == CacheItem.CacheState.QUEUED)
                                {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                                    {
                                        activity.cacheService.downloadFile(audioItem.uri);
                                    }
                                }
                                else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrent))
                                {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. In any other state the row is
                            // left as it is.
                            if (isSamePlaylist && isCurrent)
                            {
                                CacheItem.CacheState playStatus;
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        playStatus = CacheItem.CacheState.STREAMING;
                                    }
                                    else
                                    {
                                        playStatus = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else
                                {
                                    if (!activity.audioService.isPaused())
                                    {
                                        continue;
                                    }
                                    playStatus = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setStatus(url, playStatus);
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Path without the audio service: the same lock reconciliation. continue skips
                    // rows whose lock already matches their file, and unlocked rows that are not
                    // DOWNLOADED.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++)
                    {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null)
                        {
                            String url = audioItem.uri;
                            if (activity.cacheService.isDownloaded(url))
                            {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                                if (cacheItem.locked)
                                {
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    activity.cacheService.setLocked(url, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (storageAvailable && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.cacheService.setLocked(url, true);
                                    }
                                    else
                                    {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            // Skipped after cancellation. Otherwise the rows are redrawn only when some entry
            // changed.
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
