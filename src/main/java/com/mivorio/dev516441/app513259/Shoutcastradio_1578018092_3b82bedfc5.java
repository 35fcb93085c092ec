/*
 * Runs one radio playlist screen: it builds or loads a Playlist from resource arrays, shows it in
 * a RecyclerView and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. onStart binds both services and registers three local broadcast receivers,
 * and onStop releases all of them, so the service fields are only usable between those calls.
 * Playlist loading and expansion go to the PlaylistManager service, which reports back through
 * PLAYLIST_LOADED, PLAYLIST_EXPANDED and ERROR broadcasts; each new list is reconciled with
 * whatever the audio service already holds before the view is redrawn. Context menu groups pick
 * actions such as setting a ringtone (after WRITE_SETTINGS and storage permission steps), sharing,
 * track info and cache download or delete. Track info uses dialog 3 as a progress dialog while a
 * background task fetches data and dialog 2 to show it, and its fields are saved and restored
 * across recreation.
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
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for the PlaylistAdapter, so taps on rows arrive at onItemClick and long
 * presses at onCreateItemContextMenu.
 */
public class Shoutcastradio_1578018092_3b82bedfc5 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private LocalBroadcastManager broadcastManager;
    private Playlist playlist;
    private AudioService audioService;
    /**
     * serviceBound becomes true only once onServiceConnected runs. bindRequested is set before
     * bindService so a second onStart during a pending bind does not bind again; onStop clears
     * both together.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioCacheService audioCacheService;
    /**
     * True between cacheConnection connecting and onStop unbinding; onStart binds the cache
     * service only while this is false.
     */
    private boolean cacheBound;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
     * the playlist is expandable and survives recreation under "NeedRefreshAction".
     */
    private boolean refreshNeeded;

    /**
     * When true the share item is pinned to the toolbar with its icon; when false the item is
     * removed from the menu.
     */
    private boolean shareVisible = true;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView timeText;
    private String statusText;


    private int toolbarColor;
    /**
     * Both colours keep this starting value only until applyToolbarTheme runs, which onCreate
     * calls at its end and onToolbarSwatchReady calls again.
     */
    private int textColor = -536870913;
    private int accentColor = -536870913;
    private TrackInfoLoader infoLoader;
    private CacheSyncTask refreshTask;

    /**
     * playlistExpandable picks between loading through PlaylistManager and building from
     * resources, and makes onStop save the list. autoPlayPending asks for track 0 to start once on
     * a fresh launch. retainingConfig is set in onRetainCustomNonConfigurationInstance and cleared
     * in onPause.
     */
    private boolean playlistExpandable, autoPlayPending, retainingConfig;
    /**
     * Starting value only; onStart replaces it with the value from PodcastPreferences each time
     * the activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Flipped by the blink timer so successive ticks alternate the time text between visible and
     * invisible.
     */
    private boolean blinkOn = false;

    /**
     * Builds share text for one item: the title, then artist, album and year in parentheses joined
     * by ", " and skipping empty parts, then the uri when the item has a url. Example: title
     * "Song", artist "A", no album, year "1999", url U gives "Song (A, 1999) U", wrapped by the
     * listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String trackInfo = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty, so a bare title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum)
                            title += ", " + album;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasYear)
                        title += year;
                    title += ")";
                }
                // The title is non-empty in this branch, so the uri is appended after a single
                // space; items without a url keep just the built title.
                trackInfo = item.hasUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                // Without a title the uri stands alone; a null or empty uri leaves trackInfo as
                // the empty string.
                String trackName = item.uri;
                if (trackName != null && trackName.length() > 0) {
                    trackInfo = item.uri;
                }
            }
        }
        // The result is formatted through listening_to even when trackInfo is empty, including for
        // a null item.
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Track request waiting on a permission dialog, the system settings screen or
     * onRequestPermissionsResult; -1 in either field means nothing is pending. Every end of those
     * paths resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    /**
     * ringtoneType is 1, 2 or 3 for ringtone, notification or alarm and doubles as the permission
     * request code, which onRequestPermissionsResult matches against the constants of the same
     * values. With storage permission granted it sets the sound at once; otherwise it asks,
     * showing a rationale dialog first when the platform says one is due.
     */
    private void setAsRingtoneWithPermission(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        // The storage check comes after the WRITE_SETTINGS check done by the callers, so a
        // ringtone may need both the settings screen and this dialog in turn.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses pendingRingtoneType as the request code, which equals
                                // ringtoneType since both fields were set on entry to this method.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578018092_3b82bedfc5.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancel, or any button other than OK, abandons the request so a
                                // later result cannot act on a stale track index.
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog by back press or outside tap clears the pending
                        // request the same way as Cancel.
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), dialogClickListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Maps the 1/2/3 code to the RingtoneManager type constant; any other value sets
            // nothing but still clears the pending request below.
            switch (ringtoneType) {
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream, and for the ringtone type a phone being present. Only then is the item, the
     * playlist folder and the type handed to SetRingtoneService through an intent; the service's
     * outcome comes back as a local broadcast.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            // An out-of-range index leaves item null, which falls through to the
            // could-not-get-item toast.
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
            if (item != null) {
                // Live streams have no fixed file to copy, so every sound type is refused for
                // them.
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the ringtone type is blocked on devices without telephony; notification and
                // alarm sounds go ahead.
                if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent setRingtoneIntent = new Intent(Shoutcastradio_1578018092_3b82bedfc5.this, SetRingtoneService.class);
                setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                // The folder goes along with the item so the service can locate a track stored
                // under the playlist's folder.
                setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(setRingtoneIntent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a RingtoneManager type into the display name used in error toasts. Every caller in
     * this activity passes one of the three constants; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int nameResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(nameResId);
    }

    /**
     * Track-info dialog state. The trackInfo strings feed dialog 2, trackInfoScrollY restores the
     * description scroll, pendingItem and pendingTask describe a fetch in progress, and lastHtml
     * holds the uri of the last live stream whose stats came back empty. Most of these are written
     * to the saved-state bundle and read back in onCreate so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    volatile String lastHtml;
    boolean showingTrackInfo;
    private View trackInfoView;

    /**
     * Lowercases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    private Toast toast = null;

    /**
     * Reuses one Toast so quick repeated messages replace the text on screen instead of queueing
     * several toasts. Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Starts a fresh expansion of the playlist. An expander carrying only the list's identity and
     * modes (key, automatic source, shuffle from preferences, repeat off, owner class) becomes the
     * manager's current playlist, then an EXPAND intent names the four resource arrays to expand
     * from. The answer comes back as PLAYLIST_EXPANDED or ERROR to PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The same key is used in onCreate when the list is built from resources, so both routes
        // produce lists the isSameAs checks can match.
        expander.key = "Shoutcastradio_1578018092_3b82bedfc5/radio_playlist_9";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        // Handed over through the manager's static setter before the EXPAND intent is sent;
        // savePlaylist passes its list the same way.
        Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578018092_3b82bedfc5_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578018092_3b82bedfc5_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578018092_3b82bedfc5_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578018092_3b82bedfc5_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578018092_3b82bedfc5_playlist.json");
        // Asks the manager to write the expanded list to the JSON file named above, which is the
        // file onCreate later loads.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // Shows the refresh spinner now, or marks it pending when the menu item does not exist
        // yet.
        showRefreshAction();
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; it is separate from
     * getPreferences, which stores the list scroll position and player state.
     */
    private SharedPreferences getActivityPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * -1 until onCreate fills it from AppInfo.getNameId. It is passed to AppInfo.getAppName for
     * the fallback share text.
     */
    int appColor = -1;

    /**
     * On connect the service is taken from the binder, the controls are refreshed and the blink
     * starts if this playlist is paused. The lists are then reconciled: a service with no list or
     * an empty one receives ours, a service holding an equivalent list gives us its copy (with its
     * current index and state) and the adapter is pointed at it, and a service on a different list
     * is left alone. Pending auto-play is handled last.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef.get() can yield null, which is why the code below checks audioService
            // before using it.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlayerUi();
            if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null)
                    blinkTimer.start();
            }
            if (playlist != null && audioService != null) {
                Playlist newList = audioService.getPlaylist();
                // Example: a freshly started service with no list gets this playlist with
                // auto-play off, so nothing plays until the auto-play step below or a user tap.
                if (newList == null || newList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(newList)) {
                        // Adopting the service's object lets later identity checks in
                        // syncWithService take the branch where the index is already right.
                        playlist = newList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(newList);
                    }
                }
                // An explicit track from the launching intent ("AutoPlayTrack") takes precedence
                // over the generic first-track auto-play. Both flags are cleared so auto-play
                // fires at most once per launch, and only when the service is stopped or paused
                // on another playlist.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: launched with AutoPlayTrack 4 while the service is stopped plays track
                // 4; while paused on this same playlist nothing starts, yet the request is still
                // consumed.
                if (autoPlayTrack >= 0) {
                    if (mayPlay)
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (mayPlay)
                        playTrack(0);
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * statusText keeps the text even when the view is missing, so onSaveInstanceState can save it
     * and onCreate can restore it.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Finds the time view lazily and caches it; does nothing when the layout has no time_current
     * view.
     */
    private void setTimeText(String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * Each tick toggles the time text between visible and invisible to mark a paused track. The
     * timer is started when this playlist becomes paused and stopped, with the text made visible
     * again, on Stopped, Playing and Preparing.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeText != null) {
                timeText.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * True only when the service holds a list equivalent to ours, so play-state broadcasts and
     * button states for another playlist are ignored here.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Reads the position from the service and writes it to the seek bar and time text, then
     * reposts itself 1000 ms later only while the service is playing, so the loop ends by itself
     * on pause or stop. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // With no seek bar the same loop updates only the time text and reposts on
                    // that view.
                    int currentProgress = audioService.getPosition();
                    if (currentProgress != -1) {
                        seekBar.setProgress(currentProgress);
                        setTimeText(TimeFormatter.format(currentProgress));
                    } else {
                        seekBar.setProgress(currentProgress);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(this, 1000);
                } else {
                    int currentProgress = audioService.getPosition();
                    if (currentProgress != -1) {
                        setTimeText(TimeFormatter.format(currentProgress));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        timeText.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Shows exactly one of play and pause. The caller's flag counts as playing only when our
     * playlist is the one in the service, so a different playlist playing leaves the play button
     * showing here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private int rotation = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Loads the banner into the content ad layout once the superclass has finished its delayed ad
     * work.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh
     * creation; -1 means none. It is consumed once, either by the service connection or by
     * refreshPlaylistView, whichever runs with both a playlist and a service.
     */
    private int autoPlayTrack = -1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578018092_3b82bedfc5_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves the track-info dialog state, the refresh spinner state and the status text under keys
     * that onCreate reads back. The scroll offset is taken from the live dialog view only while
     * the info dialog is showing; otherwise the last stored offset is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        // The key "LastBad7Html" must match the one read in onCreate.
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Keeps a spinner request made before the menu existed, so the rebuilt menu starts it
        // again.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scrolls the list to the row index stored by saveListState, or to row 0 when none is stored.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, and the playlist's player state and current track, in
     * the activity's private preferences. RecyclerView.NO_POSITION, which arrives when no row is
     * fully visible, is stored as 0. commit writes synchronously.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * Pins or removes share, then keeps the refresh item only when refreshNeeded is set. Keeping a
     * reference to the refresh item lets showRefreshAction expand its action view; a spinner
     * requested before the menu existed is started here. The superclass overload receiving the
     * inflater finishes the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded) {
            // With the item captured, later showRefreshAction calls act on it directly instead of
            // setting progressPending.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshAction();
            }
        } else {
            // A null reference makes showRefreshAction record the request in progressPending
            // instead of touching a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Share text is picked in order: the service's now-playing text (unless it is the no_track
     * placeholder) plus the current item's url when the service is active; otherwise the
     * playlist's current item through describeTrack; otherwise the app name. Example: now playing
     * "X" with url U gives the listening_to text for X, a space, then U.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        shareText = getString(R.string.listening_to, title);
                    AudioItem file = audioService.getCurrentItem();
                    if (file != null && file.hasUrl()) {
                        if (shareText.length() > 0)
                            shareText += " ";
                        shareText += file.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = describeTrack(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                consumed = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            case R.id.shuffle_mode_off:
                // The shuffle cases leave consumed false, so the superclass also receives these
                // items.
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists; without one the
                // superclass sees them.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.stop:
                // Stop is sent as an intent to the service class, so it goes through the service's
                // own command handling.
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                consumed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expansion so restoreListScroll can return to
                // it when the expanded list is shown.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;
            default:
                break;
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Play hands our playlist to the service and sends its play action with the playlist's current
     * index (0 without a playlist). Previous and next go through the service when our playlist is
     * active; otherwise they only move the local cursor and redraw the list, so nothing starts
     * playing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // The index travels as an extra and the player type as the same value 3
                        // assigned to the service field just above.
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        startService(playIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    if (isPlaylistActive()) {
                        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlaylistActive()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Toggles between sequential and shuffle, writing the new mode to the playlist,
                // the service's list and preferences, and toasting the new state.
                case R.id.indicator_shuffle:
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist or
                    // repeat mode counts as OFF, so the first tap then selects ONE_TRACK.
                    switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Negative row indexes are ignored; any other row is played through playTrack.
     */
    @Override
    public void onItemClick(int item) {
        if (item >= 0) {
            playTrack(item);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Request codes 1 to 3 equal the ringtone type codes that setAsRingtoneWithPermission passes
     * as permission request codes; 50 identifies the system write-settings screen in
     * onActivityResult.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE_RING = 1;
    private static final int REQUEST_READ_EXTERNAL_STORAGE_NOTIFY = 2;
    private static final int REQUEST_READ_EXTERNAL_STORAGE_ALARM = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Each granted storage request resumes the matching sound type for the stored track. A
     * cancelled request arrives with an empty result array and counts as denial. The pending
     * request is cleared after every result, including codes passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE_RING: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_READ_EXTERNAL_STORAGE_NOTIFY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_READ_EXTERNAL_STORAGE_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The same listener serves OK and Cancel and tells them apart by the button value; back press
     * or an outside tap goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener dialogClickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * The menu item's group id picks the action and its item id carries the track index. Groups 1
     * to 3 set sounds (going through the settings screen when WRITE_SETTINGS is missing), 4
     * shares, 6 fetches track info, 11 to 13 download, download-and-play or cancel, 14 and 15
     * play, 16 and 17 pause or stop, 18 resets saved progress and 19 deletes the cached file.
     * Other groups, and item id -1, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // The allowed flags gate the action here as well as in the menu builder, so a
                    // stale menu entry cannot set a sound that is turned off.
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setAsRingtoneWithPermission(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setAsRingtoneWithPermission(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setAsRingtoneWithPermission(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    break;
                case 4: {
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // getItem is called without an isValidIndex check here; the menu
                            // builder only offers the entry for valid indexes.
                            AudioItem selectedItem = playlist.getItem(itemId);
                            if (selectedItem != null) {
                                String shareText = describeTrack(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null) {
                            // Dialog 3 is the progress dialog; its onPrepareDialog reads
                            // pendingItem and starts the matching info task.
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem file = playlist.getItem(itemId);
                        // Download-and-play builds a play intent for AudioService carrying the
                        // index, player type, playlist id, manager prefix, title and a
                        // PendingIntent that reloads the playlist JSON. The cache service fires it
                        // once the file is downloaded, so playback can start even if this activity
                        // is gone.
                        if (file != null && file.isDownloadable() && !file.type.isLiveStream()) {
                            // Fresh request codes from IdGenerator keep each PendingIntent
                            // distinct, since PendingIntents that differ only in extras would
                            // otherwise be matched and reused.
                            int mNotificationId = IdGenerator.next();
                            // The local copy shadows the field for the rest of this case.
                            Playlist playlist = this.playlist;
                            String title = file.title;
                            Intent msgIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            int trackIndex = itemId;
                            msgIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                            msgIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (playlist != null) {
                                msgIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", playlist.id);
                            }
                            msgIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                msgIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578018092_3b82bedfc5_playlist.json");
                            PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                            msgIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            PendingIntent playIntent;
                            playIntent = PendingIntent.getService(this, mNotificationId, msgIntent, 0);
                            if (playIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(file.uri, false, true, playIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", file.uri);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        Intent cacheIntent;
                        AudioItem file = playlist.getItem(itemId);
                        // Plain download skips items that are not downloadable or are live
                        // streams, matching the download-and-play case.
                        if (file != null && file.isDownloadable() && !file.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(file.uri);
                            } else {
                                cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", file.uri);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the menu item does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem file = playlist.getItem(itemId);
                        if (file != null) {
                            audioCacheService.cancelDownload(file.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(itemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause acts only when the service holds our playlist and the chosen row is
                    // its current track; in every other case no intent is sent.
                    if (audioService != null && playlist != null) {
                        Intent startIntent = null;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(itemId)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            }
                        }
                        if (startIntent != null) {
                            startService(startIntent);
                        }
                    }
                    break;
                case 17:
                    // Stop follows the same rule as pause: our playlist active in the service and
                    // the chosen row current.
                    if (audioService != null && playlist != null) {
                        Intent startIntent = null;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(itemId)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            }
                        }
                        if (startIntent != null) {
                            startService(startIntent);
                        }
                    }
                    break;
                case 18:
                    // Resets the stored playback progress of the row to 0. If that row is the
                    // track playing from our list, playback is stopped first; otherwise only the
                    // cache record changes. The list is redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete goes straight to the bound cache service, or as a DELETE intent when
                    // it is not bound.
                    if (playlist != null) {
                        Intent cacheIntent;
                        AudioItem file = playlist.getItem(itemId);
                        if (file != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(file.uri);
                            } else {
                                cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", file.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the long-press menu only for a valid row. Group ids match onContextItemSelected, and
     * each row's index becomes the item id. Track info is offered only for a non-null item;
     * ringtone additionally needs telephony. With the allowed flags as initialised, only track
     * info and share appear.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int selectedFile) {
        if (playlist != null && playlist.isValidIndex(selectedFile)) {
            AudioItem file = playlist.getItem(selectedFile);
            if (file != null) {
                menu.setHeaderTitle(file.title);
                menu.add(6, selectedFile, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(1, selectedFile, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, selectedFile, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, selectedFile, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, selectedFile, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Before Android 6.0 no runtime grant exists for system settings, so writing is treated as
     * allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as a phone being present; only an explicit PHONE_TYPE_NONE
     * blocks ringtones.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Stores the request, then asks in a dialog. OK opens the system write-settings screen for
     * this package with request code 50; onActivityResult picks up the stored request on return.
     * Cancel or dismissal clears it.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int itemIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = itemIndex;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), dialogClickListener, cancelListener);
    }

    /**
     * On return from the settings screen the stored request resumes through
     * setAsRingtoneWithPermission, which may still ask for storage permission. If writing is still
     * not allowed the request is dropped. The superclass receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                        setAsRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
                } else {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expands the refresh item's action view as a progress indicator. When the menu item does not
     * exist yet, progressPending is set so onCreateOptionsMenu starts it later.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Collapses the indicator if present and clears any deferred request, so a rebuilt menu does
     * not restart it.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * On connect the cache service switches to the shared "audio_cache.dat" file and merges this
     * activity's own cache file into it, then a CacheSyncTask reconciles cache records with files
     * and playback. The task reference lets onStop cancel it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578018092_3b82bedfc5_cache.dat");
            refreshTask = new CacheSyncTask();
            refreshTask.activity = Shoutcastradio_1578018092_3b82bedfc5.this;
            refreshTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            infoLoader = null;
        }
    };

    private boolean progressPending;
    private MenuItem refreshMenuItem;

    /**
     * Refreshes title, time and buttons only when our playlist is the one in the service. The
     * title is set from the service only when the cached title view is null, which playTrack and
     * onStop arrange so the next refresh picks up a new track. A playing service starts the
     * one-second progress loop.
     */
    private void updatePlayerUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentProgress = audioService.getPosition();
                if (currentProgress != -1) {
                    setTimeText(TimeFormatter.format(currentProgress));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeText != null)
                    timeText.postDelayed(progressUpdater, 1000);
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private static boolean enabled = true;

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, then
     * cancels the cache sync task, unbinds both services and unregisters the three receivers.
     * Cached views are dropped so they are looked up again after restart, and the refresh
     * indicator is collapsed.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Clearing bindRequested here lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the scroll position and current track even when the activity is
        // destroyed without reaching onStop.
        saveListState();
        retainingConfig = false;
    }

    /**
     * The playlist is handed to the manager through its static setter, then a SAVE intent names
     * the JSON file; the result arrives as PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578018092_3b82bedfc5_playlist.json");
        Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onDestroy() {
        // Cancels a running track-info fetch so its callback does not try to show dialogs on a
        // destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloaded on every start, so a preference changed on another screen takes effect here.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // The START action and player type 3 travel with the bind intent; BIND_AUTO_CREATE
            // creates the service if it is not running.
            Intent audioServiceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when none exists, and onStop unregisters and nulls it,
        // so one registration is held per visible period.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // If the service is already bound from earlier, this refreshes the controls at once;
        // otherwise the connection callback does it.
        updatePlayerUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refreshes ads when coming back to an expandable playlist.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor) {
        // A swatch colour of -1 leaves the controls' background unchanged; the text colour is
        // still applied.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(swatchTextColor);
    }

    /**
     * Mirrors service broadcasts into the controls, ignoring every broadcast while our playlist is
     * not the one in the service. The state string must name a PlaybackState constant, as valueOf
     * requires. Each state change ends by redrawing the list so row indicators follow the service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive())
                return;

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    case Paused:
                        // Paused keeps the last position on screen and starts the blink.
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;
                    case Stopped:
                        // Stopped resets seek bar and time to zero and clears the title, unless
                        // the title is the no_track placeholder.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && timeText != null) {
                            blinkTimer.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        // updatePlayerUi starts the one-second progress loop for the new playback.
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeText != null) {
                            blinkTimer.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // Preparing shows the pause button before sound starts and resets the
                        // position display to zero.
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeText != null) {
                            blinkTimer.stop();
                            timeText.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek position extra defaults to 0 when absent, showing "0:00".
                    int currentSeek = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentSeek);
                    setTimeText(TimeFormatter.format(currentSeek));
                } else {
                    int currentSeek = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(currentSeek));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder; a text arriving while the service
                // is stopped and the title is not that placeholder blanks the title instead.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    title = "";
                }
                setTrackTitle(title);
            } else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch; TRACK_CHANGED is excluded and does
                // nothing here. A null message leaves the title as it is.
                String errorMsg = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMsg != null)
                    setTrackTitle(errorMsg);
            }
        }
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service without losing its place. If the
     * service holds another copy of an equivalent list (isSameAs), the current track is
     * carried over into the new list. If the service holds a different playlist, nothing is handed
     * over and that playlist keeps playing.
     */
    private void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // Called before the list comparison below; what it prepares is not shown in this
                // activity.
                Playlist.prepare();
                // Callers assign the new list to the playlist field before calling, so this
                // compares the service's list with the new list. When it is that very object,
                // the index is already right and only the state is copied.
                if (serviceList != playlist) {
                    // A service playing a different list keeps it, and the new list is not handed
                    // over.
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Example: the service list's index is 3, but row 3 is not the item the
                    // service reports as current; the item is then looked up in the new list by
                    // object, then by uri, and if found at 5 the new list's current index becomes
                    // 5. With no current item the index becomes -1 and is not applied.
                    int currentTrackIndex = serviceList.getCurrentIndex();
                    AudioItem currentTrack;
                    if (currentTrackIndex == -1 || !AudioItem.areSame(serviceList.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1)
                                currentTrackIndex = newPlaylist.indexOf(currentTrack.uri);
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // Copying the service's state lets the adapter show the right play status for the
                // current row.
                newPlaylist.playerState = audioService.getState();
            }

            // Reached also when the service had no list, so a first load is handed to the service
            // here.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Applies manager results. LOADED and EXPANDED adopt the manager's current list with repeat
     * set to OFF and shuffle from preferences, reconcile it with the service and redraw; LOADED
     * also saves the list and restarts the blink if paused. NOT_LOADED starts an expansion
     * instead. EXPANDED and an ERROR carrying ERROR_EXPANDING stop the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service's
                // list with the list shown until now.
                boolean needsSync = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) {
                        needsSync = true;
                    }
                }
                Playlist.RepeatMode restoreMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode listMode = getPlaylistMode();
                Playlist newList = Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = restoreMode;
                    playlist.shuffleMode = listMode;
                    syncWithService(playlist);

                    refreshPlaylistView();

                    // Writes the adopted list back through the manager so the saved JSON matches
                    // what is shown.
                    savePlaylist();
                    // When the service had no list or held the previous version of this one, it
                    // gets the new object even if syncWithService returned early.
                    if (needsSync) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlayerUi();
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved list the playlist is rebuilt from the resource arrays by
                // expansion.
                expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean needsSync = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) {
                        needsSync = true;
                    }
                }
                Playlist.RepeatMode restoreMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode listMode = getPlaylistMode();
                // The playlist may have been expanded
                Playlist newList = Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = restoreMode;
                    playlist.shuffleMode = listMode;
                    syncWithService(playlist);

                    refreshPlaylistView();

                    if (needsSync) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
            } else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.broadcast.ERROR".equals(action)) {
                // A missing status extra is ignored; a present one must name a PlaylistStatus
                // constant.
                String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Sets up the toolbar, inflates the radio controls into the stub and wires the buttons, then
     * restores dialog and status state from a saved bundle. A playlist is then loaded through the
     * manager when expandable, built directly from resources when not, or left to the manager's
     * broadcasts when it is already loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578018092_3b82bedfc5_activity_title);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the stub's id off the inflated layout; a null result hides the stub.
            musicControls.setInflatedId(View.NO_ID);
            View controlsView = musicControls.inflate();
            if (controlsView == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // skipping re-measurement on updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appColor == -1) {
            appColor = AppInfo.getNameId(this);
        }

        boolean showingTrack = false;
        if (savedInstanceState != null) {
            showingTrack = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingTrack;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was running when the activity was destroyed counts as showing track
            // info, which affects the cache age chosen below.
            if (pendingItem != null) {
                showingTrack = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean openedFromPlayerNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is honoured only on a fresh creation; after recreation the
            // launch intent would otherwise start the track again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            openedFromPlayerNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play of the first track is requested only on a fresh launch that did not come from
        // the player notification.
        autoPlayPending = savedInstanceState == null && !openedFromPlayerNotification;

        if (!Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_types, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // While a track-info dialog is involved the maximum age is 0; otherwise it is 1000
                // * 60 * 60 * 24 = 86,400,000 ms, one day, passed as a long extra.
                long maxAgeMillisecs = (showingTrackInfo || showingTrack) ? 0 : 1000 * 60 * 60 * 24; // 24 hours
                Intent intent2 = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.class);
                intent2.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578018092_3b82bedfc5_playlist.json");
                intent2.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
                startService(intent2);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578018092_3b82bedfc5/radio_playlist_9";
                // The same key as in expandPlaylist lets isSameAs match a list built here with one
                // held by the service.
                Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_files, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_titles, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_descriptions, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getPlaylistMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh launch the expandable and refresh flags are recomputed; after
                // recreation the saved values already hold them.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_types, R.array.Shoutcastradio_1578018092_3b82bedfc5_track_files);
            }
            // The indicator resumes when an expansion started before recreation is still running.
            if (Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys then adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
        applyToolbarTheme(-1);
    }

    /**
     * A textColor of -1 means no swatch colour, so the text colour is taken from the toolbar_theme
     * attribute when it resolves. The accent colour comes from the same theme, using the text
     * colour as its fallback, and stays equal to the text colour when the theme does not resolve.
     * The text colour tints the play, pause and stop icons and colours the title and time text.
     */
    private void applyToolbarTheme(int textColor) {
        if (textColor == -1) {
            int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                this.textColor = textColor;
            }
        } else {
            this.textColor = textColor;
        }
        accentColor = this.textColor;
        int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), this.textColor);
        }

        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null)
            playImageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null)
            pauseImageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        TextView trackView = (TextView) findViewById(R.id.track_title);
        if (trackView != null)
            trackView.setTextColor(this.textColor);
        TextView trackTimeView = (TextView) findViewById(R.id.time_current);
        if (trackTimeView != null)
            trackTimeView.setTextColor(this.textColor);
        ImageView stopImageView = (ImageView) findViewById(R.id.stop);
        if (stopImageView != null)
            stopImageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Runs in the background to bring cache records in line with files on disk and with playback,
     * returning a Boolean that says whether anything changed. Its activity field must be set
     * before execute, as cacheConnection does. It reads the activity's fields from the worker
     * thread, and onPostExecute redraws the list only when something changed and the task was not
     * cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578018092_3b82bedfc5 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;
            // Without a playlist or a cache service nothing is checked and false is returned.
            if (activity.playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }
            } else {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoSync = CacheSettings.isAutoDownloadEnabled();
                // Being non-null means the service is bound, not that it is playing; playback
                // state is checked per track below.
                boolean playingTrack = activity.audioService != null;
                if (playingTrack) {
                    boolean syncingActiveTrack = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service holds another list, the empty placeholder item stands in
                    // for the current item in the comparisons below.
                    AudioItem currentTrack = syncingActiveTrack ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks; i++) {
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean activeTrack = item.isSameAs(currentTrack);
                            // Only tracks with a downloaded record are checked against the file
                            // system.
                            if (activity.audioCacheService.isDownloaded(fromUri)) {
                                CacheItem info = activity.audioCacheService.getCacheItem(fromUri);
                                // A locked record is unlocked when caching is disabled or its file
                                // is gone. An unlocked DOWNLOADED record is locked when its file
                                // exists and reset to NONE when it does not.
                                if (info.locked) {
                                    boolean fileExists = cachingEnabled && activity.audioCacheService != null && info.fileName != null && info.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(info.fileName)).exists();
                                    if (!fileExists) {
                                        activity.audioCacheService.setLocked(fromUri, false);
                                        changed = true;
                                    }
                                } else if (info.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = cachingEnabled && activity.audioCacheService != null && info.fileName != null && info.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(info.fileName)).exists();
                                    if (fileExists) {
                                        activity.audioCacheService.setLocked(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // Reset current play status
                                CacheItem.CacheState cacheState = info.state;
                                // The state tested here is the one read before the updates above.
                                // A QUEUED track starts downloading when auto-download is on and
                                // the item is a downloadable non-live track. Otherwise a PLAYING
                                // or STREAMING mark on any track other than the one the service is
                                // on becomes STOPPED.
                                if (autoSync && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else {
                                    if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                        if (!activeTrack || !syncingActiveTrack) {
                                            activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }

                            // Check if active track is playing or paused
                            if (activeTrack && syncingActiveTrack) {
                                // For the service's current track of this playlist, the status
                                // becomes STREAMING, PLAYING or PAUSED from the service; when it
                                // is none of these the row is left alone and changed is not set.
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setStatus(fromUri, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                                } else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // With no service bound only the lock and file checks run; play status marks
                    // are left untouched.
                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks; i++) {
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (activity.audioCacheService.isDownloaded(fromUri)) {
                                CacheItem info = activity.audioCacheService.getCacheItem(fromUri);
                                if (info.locked) {
                                    boolean fileExists = cachingEnabled && activity.audioCacheService != null && info.fileName != null && info.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(info.fileName)).exists();
                                    if (!fileExists) {
                                        activity.audioCacheService.setLocked(fromUri, false);
                                        changed = true;
                                    }
                                } else if (info.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = cachingEnabled && activity.audioCacheService != null && info.fileName != null && info.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(info.fileName)).exists();
                                    if (fileExists) {
                                        activity.audioCacheService.setLocked(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object updateUi) {
            if (!isCancelled()) {
                // The result is the Boolean produced by doInBackground.
                if ((Boolean) updateUi && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Dialog id 3, which onContextItemSelected passes to showDialog for track info.
     */
    private static final int PROGRESS_DIALOG = 3;

    /**
     * Creates the two dialogs by id. The progress dialog is indeterminate and cancelling it
     * cancels the fetch and clears the pending item. Dialog 2 inflates the info layout and keeps
     * the view in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read
     * its scroll; OK or cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case PROGRESS_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            // removeDialog discards the dialog instead of hiding it, so the next
                            // request builds a fresh one.
                            removeDialog(PROGRESS_DIALOG);
                        }
                    }
                });
                break;
            }
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * True when the uri is non-null and differs from lastHtml, the stream whose stats last came
     * back empty.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Case 2 fills the info view from the trackInfo fields; each section's heading, line and text
     * are shown when its value is non-empty and hidden otherwise. Case 3 starts the fetch for
     * pendingItem: stream stats for live streams, an asset task for asset files, or a remote task
     * for other uris. Each path ends by removing dialog 3 and showing dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        // An empty or missing title shows the track_has_no_title text.
                        titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // Posting waits until the view has been laid out, so scrollTo has
                            // content to move.
                            if (scrollView != null) {
                                // Restore the scroll position once the dialog is laid out
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case PROGRESS_DIALOG: {
                final AudioItem file = pendingItem;
                if (file != null) {
                    if (file.type.isLiveStream()) {
                        // A stream whose stats last came back empty is not fetched again; its info
                        // is shown at once with empty stats.
                        if (isNewHtml(file.uri)) {
                            pendingItem = file;
                            StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats result) {
                                    if (result == null || result == ShoutcastStats.empty()) {
                                        // Remembers the stream so the next request for it skips
                                        // the fetch.
                                        lastHtml = file.uri;
                                    }
                                    showTrackInfo(file, result);
                                }
                            });
                            pendingTask = streamTask;
                            streamTask.execute(new String[]{file.uri});
                        } else {
                            showTrackInfo(file, ShoutcastStats.empty());
                        }
                        break;
                    }
                    pendingItem = file;
                    // Both task kinds report through this callback. Loaded metadata becomes a new
                    // item with the original uri, description and type; failure falls back to the
                    // playlist item itself.
                    TrackInfoTask.Listener infoCallback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            AudioItem info = new AudioItem(file.uri, title, file.description, file.type);
                            info.artist = artist;
                            info.album = album;
                            info.year = year;
                            onReady(info);
                        }

                        @Override
                        public void onTrackInfoFailed() {
                            onReady(null);
                        }

                        // Clears the pending fetch, removes the progress dialog, copies the source
                        // fields and opens dialog 2 with the scroll reset; the stats section is
                        // blanked because this path has none.
                        private void onReady(AudioItem info) {
                            AudioItem source = info != null ? info : file;
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(PROGRESS_DIALOG);
                            trackInfoTitle = source.title;
                            trackInfoArtist = source.artist;
                            trackInfoAlbum = source.album;
                            trackInfoYear = source.year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = source.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    };
                    if (file.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        pendingTask = assetTask;
                        try {
                            String fromUri = file.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Example: folder "audio" and uri "a.mp3" open asset "audio/a.mp3"; a
                            // null or empty folder opens the uri as given.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fromUri : fromUri;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(file, null);
                                    }
                                });
                            }
                        }
                        break;
                    }
                    HtmlInfoTask htmlTask = new HtmlInfoTask(infoCallback);
                    pendingTask = htmlTask;
                    htmlTask.execute(new String[]{file.uri});
                } else {
                    // With no pending item the progress dialog is removed on a later loop pass,
                    // after this preparation returns.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(PROGRESS_DIALOG);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Clears the pending fetch, then on the handler builds the info for a live stream. Non-empty
     * stats append the song title after a blank line and list status, listeners, peak, maximum and
     * bitrate on separate lines; empty stats leave the title alone with no stats section. Artist,
     * album and year are blanked, and dialog 2 replaces the progress dialog.
     */
    private void showTrackInfo(final AudioItem file, final ShoutcastStats result) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_DIALOG);
                    String shoutcastInfo = "";
                    if (result != null && result != ShoutcastStats.empty()) {
                        String separator = System.getProperty("line.separator");
                        // Example: title "Radio One" and song "Tune" give "Radio One", a blank
                        // line, then "Tune"; an empty song title leaves "Radio One" alone.
                        trackInfoTitle = result.getSongTitle().length() > 0 ? file.title + separator + separator + result.getSongTitle() : file.title;
                        // A status of 0 shows as offline; any other value shows as online.
                        shoutcastInfo = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + separator +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + separator +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = file.title;
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = file.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(file.uri);
                }
            });
        }
    }

    /**
     * These flags decide which context menu entries appear and which groups onContextItemSelected
     * acts on; as initialised only share is on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * Applies the mode to the service and to our playlist, stores its name under REPEAT_MODE and
     * toasts the message when one is given. Menu calls pass null and show no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getActivityPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Writes the mode to our playlist and to the service's list, which may be a different list,
     * stores its name under PLAYLIST_MODE and toasts any given message.
     */
    private void setPlaylistMode(Playlist.ShuffleMode playlistMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = playlistMode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = playlistMode;
        }
        SharedPreferences prefs = getActivityPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The stored PLAYLIST_MODE wins; its text must name a ShuffleMode constant. Without one the
     * playlist's mode is used, then the service's, and SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String storedMode = getActivityPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = storedMode != null ? Playlist.ShuffleMode.valueOf(storedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Creates the adapter on the first call and swaps in the current list afterwards, then
     * restores the scroll position. Pending auto-play is then handled with the same rule as the
     * service connection, once both a playlist and a service exist.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578018092_3b82bedfc5));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        if (playlist == null || audioService == null)
            return;

        if (autoPlayTrack >= 0) {
            boolean playlistActive = playlist.isSameAs(audioService.getPlaylist());
            // Example: service paused on this same list gives false, so the user's paused track is
            // not replaced by auto-play.
            if (audioService.isStopped() || (audioService.isPaused() && !playlistActive)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            autoPlayPending = false;
        } else if (autoPlayPending) {
            boolean playlistActive = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistActive)) {
                playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    /**
     * Sets the local current index, then plays only if the adapter returns an item for that row.
     * Our list is handed to the service with auto-play off and a play intent carries the index.
     * Nulling the title view makes updatePlayerUi take the new title. If the service is not yet
     * bound, the play intent is bound so the connection refreshes the controls.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                startService(playIntent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayerUi();
                }
            }
        }
    }

    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity, the main thread.
     */
    private final Handler handler = new Handler();

}
