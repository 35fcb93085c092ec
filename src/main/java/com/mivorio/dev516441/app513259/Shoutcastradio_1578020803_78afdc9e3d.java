/*
 * Shows a list of radio tracks and drives their playback through a bound AudioService, mirroring
 * the service's state in play/pause buttons, a time label and a track-title line. The playlist is
 * either built directly from resource arrays or loaded and expanded by the companion
 * PlaylistManager service, whose local broadcasts PlaylistManagerReceiver turns into a new
 * `playlist` that syncServicePlaylist hands to the audio service. Service bindings and the three
 * local receivers are set up in onStart and torn down in onStop, so any code that touches
 * audioService or cacheService first checks it for null. Row context menus start track-info
 * lookups (a progress dialog, then an info dialog), system-sound requests gated by two permission
 * steps, sharing, and cache download or playback actions. Once the cache service connects, a
 * CacheSyncTask brings cache entries in line with the playlist and the player.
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
 * The activity passes itself to PlaylistAdapter as the click listener, the row-click listener and
 * the context-menu listener. Row taps arrive in onItemClick, row menus are built in
 * onCreateItemContextMenu, and button taps arrive in onClick.
 */
public class Shoutcastradio_1578020803_78afdc9e3d extends MivorioActivity implements View.OnClickListener
                                                , PlaylistAdapter.ItemClickListener
                                                , PlaylistAdapter.ContextMenuListener {
    private static boolean settingsPromptEnabled = true;
    /**
     * Shared by every instance of the activity. isParentReachable asks it whether the "material"
     * parent can be reached.
     */
    private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();

    /**
     * -1 marks "not resolved yet". onCreate fills it from AppInfo.getNameId, and the share
     * fallbacks pass it to AppInfo.getAppName.
     */
    int themeColor = -1;
    /**
     * Set only from onToolbarSwatchReady when it receives a real colour, and then used as the
     * background of the music controls.
     */
    private int toolbarColor;

    /**
     * The last text passed to setTrackTitle. It survives recreation through "StatusText" and is
     * compared against the no_track string to decide whether a stopped player blanks the title.
     */
    private String statusText;

    /**
     * Assigned in onServiceConnected from the binder's service reference and cleared in onDestroy.
     * Until the service connects it is null, so every use is guarded.
     */
    private AudioService audioService;
    /**
     * Assigned when cacheConnection connects. CacheSyncTask and the download or delete menu
     * actions use it directly when present and otherwise fall back to sending intents.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private AudioServiceReceiver serviceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * A new task is started on each cache-service connection and cancelled in onStop, so it runs
     * at most while the activity is started.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Holds whichever lookup task onPrepareDialog started: stream stats, asset tags or remote
     * tags. Cancelling the progress dialog or destroying the activity cancels it, and the
     * completion callbacks set it back to null.
     */
    TrackInfoTask pendingTask;
    /**
     * Saved and restored under "LastBad7Html". isNewBadHtml compares a stream URI against it to
     * decide whether stream statistics are fetched. It is volatile because it is read on several
     * paths.
     */
    volatile String lastBadHtml;
    /**
     * Together with pendingRingtoneType this describes one pending system-sound request: 1, 2 or 3
     * for ringtone, notification or alarm, plus the playlist position. Both fields hold -1 when
     * nothing is pending and are reset on every path that finishes or abandons the request.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;

    /**
     * Lower-cases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsEventName() {
        return ("Radio".toLowerCase() + "_event");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578020803_78afdc9e3d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so the answer is true.
     * From M on it depends on Settings.System.canWrite. onContextItemSelected uses the answer to
     * choose between setSoundWithPermission and setSoundAfterWriteSettings.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(Shoutcastradio_1578020803_78afdc9e3d.this);
        }
        return canWrite;
    }

    /**
     * Records the request first and then asks the user. OK opens the system write-settings screen,
     * and onActivityResult with code 50 resumes the request. Any other button, or cancelling the
     * dialog, clears the pending pair so a later result cannot act on stale values.
     */
    private void setSoundAfterWriteSettings(final int type, int ringtoneType) {
        pendingRequestCode = type;
        pendingRingtoneType = ringtoneType;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The "package:" URI opens the write-settings screen for this
                                // package only.
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                // Request code 50 must match the check at the top of
                                // onActivityResult, which is what continues the request.
                                startActivityForResult(intent, 50);
                                break;
                            }

                            // Falls through to the default branch, so a neutral button, or any
                            // value other than OK, abandons the request as well.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
    }

    /**
     * Storage permission is the second gate, after write-settings. If the permission is missing,
     * the method requests it with `type` (1–3) as the request code, so onRequestPermissionsResult
     * can tell which sound to set. It returns with the pending pair still set. When the permission
     * is already held, it maps the type to a RingtoneManager constant and clears the pair. Here
     * `ringtoneType` carries the playlist position chosen in the context menu.
     */
    private void setSoundWithPermission(int type, int ringtoneType) {
        pendingRequestCode = type;
        pendingRingtoneType = ringtoneType;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When Android asks for a rationale, a confirmation dialog goes first, and only OK
            // actually requests the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // pendingRequestCode still holds the `type` stored on
                                        // entry, so this request uses the same code as the direct
                                        // request in the else branch.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578020803_78afdc9e3d.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default: {
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        });
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }

            // Returning here keeps the pending pair, because the asynchronous permission result
            // reads pendingRingtoneType to know which track to use.
            return;
        }

        // A type outside 1–3 matches no case and does nothing, but the pair below is still
        // cleared.
        switch (type) {
            case 1: {
                setSystemSound(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                break;
            }

            case 2: {
                setSystemSound(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }

            case 3: {
                setSystemSound(ringtoneType, RingtoneManager.TYPE_ALARM);
                break;
            }
        }

        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Here `ringtoneType` is a playlist index and `type` is a RingtoneManager constant. The checks
     * run in order: external storage mounted, playlist present, index valid with an item, item not
     * a live stream, and for ringtones a telephony-capable device. Each failure shows its own
     * toast. On success the item, the playlist folder and the sound type go to SetRingtoneService
     * as intent extras.
     */
    private void setSystemSound(int ringtoneType, int type) {
        if (!isExternalStorageMounted()) {
            // getSoundTypeName throws for values other than its three constants. Every caller here
            // passes one of RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));

            Toast toast = Toast.makeText(this
                    , message
                    , Toast.LENGTH_LONG);

            toast.show();
            return;
        }

        Playlist playlist = this.playlist;

        if (playlist != null) {
            AudioItem item = null;

            // An out-of-range index leaves item null, which leads to the "could not get selected
            // item" toast instead of an exception.
            if (playlist.isValidIndex(ringtoneType))
                item = playlist.getItem(ringtoneType);

            if (item != null) {
                // A live stream has no fixed file that could be installed as a system sound.
                if (item.type.isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));

                    Toast toast = Toast.makeText(this
                            , message
                            , Toast.LENGTH_LONG);

                    toast.show();
                    return;
                }

                // Only ringtones are refused on devices without telephony. Notification and alarm
                // sounds still go through on such devices.
                if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast toast = Toast.makeText(this
                            , R.string.unable_to_set_ringtone_on_wifi
                            , Toast.LENGTH_LONG);

                    toast.show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);

                // These extra keys are the contract with SetRingtoneService. Its result comes back
                // as the RINGTONE_SET or ERROR broadcast that SetRingtoneReceiver listens for.
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            }
            else {
                Toast toast = Toast.makeText(this
                        , R.string.error_could_not_get_selected_item
                        , Toast.LENGTH_LONG);

                toast.show();
                return;
            }
        }
        else {
            Toast toast = Toast.makeText(this
                    , R.string.error_no_playlist
                    , Toast.LENGTH_LONG);

            toast.show();
            return;
        }
    }

    /**
     * Builds the share text for one item and always wraps it in the listening_to string. The
     * parentheses hold whichever of album, artist and year are non-empty, in that order and
     * separated by ", ". For example, title "Song", no album, artist "Band" and year "1999" give
     * "Song (Band, 1999)". If the item hasUrl, a space and its uri follow.
     */
    private String describeNowPlaying(AudioItem audioItem) {
        String tune = "";

        if (audioItem != null) {
            String track = audioItem.title;

            if (track != null && track.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // With none of the three fields present, the title stands alone with no empty
                // "()".
                if (hasAlbum || hasArtist || hasYear) {
                    tune = track + " (";
                    if (hasAlbum) {
                        tune += album;

                        if (hasArtist) {
                            tune += ", " + artist;
                        }

                        if (hasYear) {
                            tune += ", " + year;
                        }
                    }
                    else {
                        if (hasArtist) {
                            tune += artist;

                            if (hasYear) {
                                tune += ", " + year;
                            }
                        }
                        else if (hasYear) {
                            tune += year;
                        }
                    }

                    tune += ")";
                } else {
                    tune = track;
                }

                // Appending the URI lets the recipient open the track directly.
                if (audioItem.hasUrl()) {
                    if (tune.length() > 0) {
                        tune += " ";
                    }

                    tune += audioItem.uri;
                }
            }
            else {
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    tune = audioItem.uri;
                }
            }
        }

        return (getString(R.string.listening_to, tune));
    }

    /**
     * Returns false when the cache service is not bound or the name is null or empty. Otherwise it
     * checks that the file exists at the path the cache service builds for that name.
     * CacheSyncTask calls it from its background thread.
     */
    private boolean hasCachedFile(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Gives the user-visible name used in the "unable to set …" messages. Only the three
     * RingtoneManager types are accepted, and any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String typeName = "";

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
            }
        }

        return (typeName);
    }

    /**
     * The same click listener is attached to both OK and Cancel, so it must tell them apart by the
     * button argument. The cancel listener covers dismissal by back press or an outside touch.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder
                = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only the fully writable MEDIA_MOUNTED state counts. A read-only mount reports a different
     * state and is treated as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Created when the activity is constructed on the main thread. It moves the background lookup
     * callbacks back to the UI thread before they touch dialogs or fields that views read.
     */
    private final Handler handler = new Handler();

    /**
     * Captured once in onCreate from the default display.
     */
    private int lastRotation = -1;
    /**
     * The track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is
     * read only on a fresh start, and refreshTrackList or onServiceConnected consumes it once and
     * resets it.
     */
    private int autoPlayTrack = -1;
    /**
     * True on a fresh start that did not come from a notification. It starts track 0 once, unless
     * an explicit autoPlayTrack takes precedence.
     */
    private boolean autoPlayFirst;
    /**
     * Remembers that the refresh spinner was requested before the menu item existed.
     * onCreateOptionsMenu replays the request, and it is kept across recreation under
     * "StartProgressWhenActionReady".
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
    /**
     * True when the track resources describe a playlist that must be expanded. This selects the
     * PlaylistManager load path in onCreate and also enables saving in onStop and the ad refresh
     * in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * With the values set here, onCreateItemContextMenu adds no ringtone, notification or alarm
     * entries, and those groups in onContextItemSelected do nothing. Only track info and share are
     * offered.
     */
    private boolean notificationAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;

    /**
     * True while the track-info dialog should be visible. OK or cancel clears it, onPrepareDialog
     * fills the dialog only while it is set, and it survives recreation so the dialog content can
     * be restored.
     */
    boolean showingTrackInfo;
    /**
     * Views here are looked up lazily on first use and then cached. onStop clears seekBar and
     * trackTitleView so they are looked up again afterwards.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Flipped on every blinker tick, so the time label alternates between visible and invisible.
     */
    private boolean blinkVisible = false;

    /**
     * The track* fields hold the content of the info dialog. onTrackInfoLoaded or the tag-lookup
     * callback sets them, onPrepareDialog reads them, and they are saved in instance state so a
     * recreated dialog shows the same data.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The item whose info is being fetched. It is set before the progress dialog is shown. If it
     * is non-null in saved state, the next onCreate asks for a fresh playlist load with a zero
     * maximum age.
     */
    AudioItem trackItemPending;
    int trackInfoScrollY;
    /**
     * Inflated anew each time onCreateDialog builds the info dialog. onPrepareDialog fills its
     * children and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Starting tint values. applyThemeColor replaces both with colours resolved from the toolbar
     * theme or from a supplied swatch.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Can be replaced by the PlaylistManager's shared playlist or by the service's own instance
     * when the two match. After such a swap, code that compares by identity sees the new object.
     */
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType audioSourceMode = PlayerType.STREAM;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The menu's refresh item. It is null before the menu exists or when the item was removed, and
     * the spinner helpers do nothing with it while it is null.
     */
    private MenuItem refreshItem;
    /**
     * A single reused Toast, so a quick run of mode changes replaces the visible message instead
     * of queueing one toast per change.
     */
    private Toast toast = null;

    /**
     * serviceBound becomes true in onServiceConnected. serviceBindRequested covers the gap between
     * bindService and that callback, so onStart and playTrackAt do not bind twice. onStop clears
     * both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Null or empty messages are ignored. Later messages reuse the same Toast and only change its
     * text.
     */
    private void showInfoToast(String message) {
        if (message == null || message.length() == 0)
            return;

        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * The playlist cursor moves first, even if nothing plays afterwards. The item comes from the
     * adapter, so an index the adapter cannot resolve, or an unbound service, ends the call there.
     * Otherwise the service gets this playlist, player type 3 with auto-play off, and a play
     * intent carrying TRACK_INDEX.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;

        if (item == null)
            return;

        if (audioService == null)
            return;

        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);

        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
        startService(serviceIntent);
        // updatePlaybackUi writes the title only while trackTitleView is null. Clearing the view
        // here makes the next refresh look it up again and show the new now-playing text.
        trackTitleView = null;

        // If the service is not bound yet, binding with the same intent lets onServiceConnected
        // refresh the UI. If it is bound, the UI is refreshed at once.
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            updatePlaybackUi();
        }
    }

    /**
     * Scrolls to the "listIndex" saved by saveListState in the activity's own preferences, or to 0
     * when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs == null)
            return;

        int listPos = prefs.getInt("listIndex", 0);

        if (layoutManager != null)
            layoutManager.scrollToPosition(listPos);

    }

    /**
     * Saves the list position in the activity's own preferences, along with the player state name
     * and the current track index when a playlist exists. commit writes synchronously before the
     * method returns, so the values are on disk when onPause finishes.
     */
    private void saveListState() {
        if (layoutManager == null)
            return;

        // Use the first completely visible item as the reference point.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();

        // This will be RecyclerView.NO_POSITION if no item is completely
        //  visible, so in that case, set the position to 0.
        if (position == RecyclerView.NO_POSITION)
            position = 0;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;

        editor.putInt("listIndex", position);

        if (playlist != null) {
            AudioService.PlaybackState playerState = playlist.playerState;
            String stateName = playerState.name();

            editor.putString("playerState", stateName);
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
    }

    /**
     * True only when the service is bound, a playlist exists and that playlist isSameAs the
     * service's playlist. Most UI updates are limited to this case so another screen's playback
     * does not change these controls.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Does nothing unless the service is playing this playlist. The time shows the formatted
     * position, or "0:00" when the position is -1 or there is no track. While the service plays,
     * progressUpdater is posted 1000 ms later to keep the label ticking, and the buttons follow
     * isPlaying.
     */
    private void updatePlaybackUi() {
        if ((audioService == null) || !isPlayingThisPlaylist())
            return;

        if (audioService.hasTrack()) {
            if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());

            int position = audioService.getPosition();
            String timeText = position != -1 ? TimeFormatter.format(position) : "0:00";
            setTimeText(timeText);
            if (audioService.isPlaying() && (timeCurrentView != null)) {
                timeCurrentView.postDelayed(progressUpdater, 1000);
            }
        }
        else {
            String timeText = "0:00";
            setTimeText(timeText);
        }

        updatePlayButtons(audioService.isPlaying());
    }

    private void setTimeText(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Play and pause are shown one at a time. Pause is visible only while the service is playing
     * and the playlist is this one. For example, while another screen's playlist plays, this
     * screen still shows Play.
     */
    private void updatePlayButtons(boolean playing) {
        boolean isPlaying;

        isPlaying = playing && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each tick toggles the time label between visible and invisible. The Paused state starts it.
     * Playing, Stopped and Preparing stop it and force the label visible, so it is never left
     * hidden.
     */
    private BlinkTimer progressBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Each run reads the service position, shows it or "0:00" when the position is -1, and moves
     * the seek bar if there is one. It posts itself again after 1000 ms only while the service
     * reports playing, so the updates stop once playback pauses or stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        String positionText = TimeFormatter.format(position);
                        setTimeText(positionText);
                    }
                    else {
                        seekBar.setProgress(position);
                        String positionText = "0:00";
                        setTimeText(positionText);
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else {
                    int position = audioService.getPosition();

                    if (position != -1) {
                        String positionText = TimeFormatter.format(position);
                        setTimeText(positionText);
                    }
                    else {
                        String positionText = "0:00";
                        setTimeText(positionText);
                    }

                    if (audioService.isPlaying())
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * On connect, the service reference is taken from the binder, the UI is refreshed, and the
     * blinker resumes if this playlist is paused. The playlists are then reconciled, and any
     * pending auto-play runs under the rule explained below.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();

            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (progressBlinker != null) {
                            progressBlinker.start();
                        }
                    }
                }
            }

            if (Shoutcastradio_1578020803_78afdc9e3d.this.playlist != null) {
                if (audioService != null) {
                    Playlist sharedPlaylist = audioService.getPlaylist();

                    // A non-empty service playlist with the same tracks replaces the local
                    // instance, so the activity, the service and the adapter share one cursor and
                    // one state. A null or empty service playlist receives ours. A non-empty
                    // playlist with different tracks is left alone.
                    if (sharedPlaylist != null && sharedPlaylist.size() != 0) {
                        // Adopt the service's playlist when it holds the same tracks.
                        if (Shoutcastradio_1578020803_78afdc9e3d.this.playlist.isSameAs(sharedPlaylist)) {
                            Shoutcastradio_1578020803_78afdc9e3d.this.playlist = sharedPlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                            if (adapter != null) {
                                adapter.setPlaylist(sharedPlaylist);
                            }
                        }
                    }
                    else {
                        audioService.setPlaylist(Shoutcastradio_1578020803_78afdc9e3d.this.playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }

                    // Pending auto-play runs once. An explicit track wins over autoPlayFirst, and
                    // both are cleared so a reconnect does not start playback again. Either plays only
                    // while the service is stopped, or paused on another playlist.
                    boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist());
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay)
                            playTrackAt(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayFirst = false;
                    }
                    else if (autoPlayFirst) {
                        if (canAutoPlay)
                            playTrackAt(0);
                        autoPlayFirst = false;
                    }
                }
            }
        }

        // Only the bound flag is cleared. Android calls this when the connection drops
        // unexpectedly, not on unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Once bound, the cache service selects "audio_cache.dat" and then merges the
     * activity-specific cache file into it. Both steps finish before CacheSyncTask starts reading
     * cache entries.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578020803_78afdc9e3d_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578020803_78afdc9e3d.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheNotifier = null;
        }
    };

    private TrackInfoLoader cacheNotifier;

    /**
     * Clears the pending task and item on the calling thread, then does all dialog work on the
     * main thread through the handler. Null stats and the empty result both show only the item
     * title. Real stats add the song title after two line separators, for example "Radio X", a
     * blank line, then "Tune". The four status lines also go into trackShoutcast.
     */
    private void onTrackInfoLoaded(final AudioItem item, final ShoutcastStats stats) {
        pendingTask = null;
        trackItemPending = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(PROGRESS_DIALOG_ID);

                    String trackInfo;

                    if (stats != null && stats != ShoutcastStats.empty()) {
                        // The platform line separator joins the title and the stats lines inside
                        // the dialog's text views.
                        final String crlf = System.getProperty("line.separator");

                        trackTitle = stats.getSongTitle().length() > 0
                                ? item.title + crlf + crlf + stats.getSongTitle()
                                : item.title;

                        String info;

                        // A status of 0 reads as offline; any other value reads as online.
                        info = getString(stats.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + crlf

                                + getString(R.string.metadata_current_listeners
                                , stats.currentListeners
                                , stats.uniqueListeners)
                                + crlf

                                + getString(R.string.metadata_peak_listeners, stats.peakListeners)
                                + crlf

                                + getString(R.string.metadata_max_listeners, stats.maxListeners)
                                + crlf

                                + getString(R.string.metadata_bitrate, stats.bitrate);

                        trackInfo = info;
                    }
                    else {
                        trackTitle = item.title;
                        trackInfo = "";
                    }

                    trackShoutcast = trackInfo;
                    // Artist, album and year are emptied so onPrepareDialog hides those rows for
                    // streams.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * True when uri is non-null and differs from lastBadHtml. With no remembered URI, any non-null
     * uri counts as new. onPrepareDialog uses the answer to decide whether to query live-stream
     * statistics.
     */
    private boolean isNewBadHtml(String uri) {
        boolean isNew = (uri != null) && !uri.equals(lastBadHtml);
        return (isNew);
    }

    /**
     * onReceive has an empty body, so every intent it receives is ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Every broadcast is ignored unless this activity's playlist is the one the service plays.
     * STATE_CHANGED parses the state name into PlaybackState, updates the controls for that state,
     * and then redraws all rows so their per-track state indicators match.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist())
                return;

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch(state) {
                    // Playing refreshes the UI, which restarts the progress updater, shows Pause,
                    // and stops the pause blinker with the label forced visible.
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayButtons(true);

                        if (progressBlinker != null) {
                            if (timeCurrentView != null) {
                                progressBlinker.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    }

                    case Paused: {
                        // Paused shows Play and starts blinking the time label, marking paused
                        // playback.
                        updatePlayButtons(false);

                        if (progressBlinker != null) {
                            progressBlinker.start();
                        }

                        break;
                    }

                    // Stopped resets the seek bar and the time to 0:00 and shows Play. The seek
                    // bar is looked up here if needed because onStop clears it.
                    case Stopped: {
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        String positionText = "0:00";
                        setTimeText(positionText);
                        updatePlayButtons(false);

                        if (progressBlinker != null) {
                            if (timeCurrentView != null) {
                                progressBlinker.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is blanked unless it already reads no_track. For example,
                        // "Song" becomes "", while the no_track text stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");

                        break;
                    }

                    // Preparing shows the now-playing text and the Pause button before audio
                    // starts, and resets the position to 0:00.
                    case Preparing: {
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        updatePlayButtons(true);

                        if (progressBlinker != null) {
                            if (timeCurrentView != null) {
                                progressBlinker.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        String positionText = "0:00";
                        setTimeText(positionText);
                        break;
                    }

                    default:
                        break;
                }

                // Redrawing after every state change lets rows show which track is playing, paused
                // or stopped.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The SEEK_POSITION extra defaults to 0 when missing, so the label then shows
                    // 0 formatted by TimeFormatter.
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String positionText = TimeFormatter.format(position);
                    setTimeText(positionText);
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    String positionText = TimeFormatter.format(position);
                    setTimeText(positionText);
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");

                // An empty title is replaced with the no_track string. A stopped player clears a
                // real title instead, the same as the Stopped case above.
                if ((title == null) || (title.length() == 0)) {
                    title = getString(R.string.no_track);
                }
                else if (audioService != null) {
                    if ((audioService.getState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        title = "";
                    }
                }

                setTrackTitle(title);
            }
            else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");

                // The service's error text takes over the title line. A missing message changes
                // nothing.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Both actions are matched but have empty bodies, so results from SetRingtoneService leave the
     * screen unchanged.
     */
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
     * Handles the PlaylistManager's results. A loaded or expanded playlist replaces `playlist`,
     * gets the saved shuffle mode with repeat reset to OFF, is synced to the service and is shown.
     * NOT_LOADED starts an expansion from the resource arrays. An expansion error stops the
     * refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This must be computed before `playlist` is replaced below, because it compares
                // the service against the old playlist. It is true when the service is bound and
                // has no playlist or has the same tracks.
                boolean playlistIsCurrent = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));

                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Repeat is forced to OFF on every load, whatever REPEAT_MODE setRepeatMode has
                // saved.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

                Playlist sharedPlaylist = Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    // Saving also publishes the playlist as the manager's shared playlist before
                    // the SAVE action starts.
                    savePlaylist();

                    if (playlistIsCurrent)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (progressBlinker != null) {
                                    progressBlinker.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is rebuilt from resources. The result
                // arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistIsCurrent = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));

                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

                Playlist sharedPlaylist = Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshTrackList();

                    if (playlistIsCurrent)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshSpinner();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status string is converted with PlaylistStatus.valueOf, so it must name a
                // constant. Only ERROR_EXPANDING has an effect, which is stopping the spinner.
                String statusAsString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");

                if (statusAsString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusAsString);

                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshSpinner();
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

    /**
     * Does nothing without a bound service or a new playlist. If the service already holds a
     * playlist with different tracks, it returns early and leaves that playlist alone. Otherwise
     * the service's current track and player state are carried over to the new instance, which
     * then replaces the service's playlist with player type 3.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null)
            return;

        Playlist servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null) {
            Playlist.prepare();

            // Callers assign `playlist` before calling, so this checks whether the service already
            // holds that same instance. If it does, only the player state is copied.
            if (servicePlaylist != playlist) {
                if (!servicePlaylist.isSameAs(newPlaylist))
                    return;

                // Carry the service's current track over to the reloaded playlist.
                int activeIndex = servicePlaylist.getCurrentIndex();

                // If the service's cursor no longer points at its current item, the item is
                // searched for in the new playlist, first by item and then by uri. For example, a
                // service playing the track at index 4 of an equal playlist gives index 4 in the
                // new one.
                if ((activeIndex == -1)
                        || !AudioItem.areSame(servicePlaylist.getItem(activeIndex), audioService.getCurrentItem())) {
                    AudioItem serviceItem = audioService.getCurrentItem();

                    if (serviceItem != null) {
                        activeIndex = newPlaylist.indexOf(serviceItem);

                        if (activeIndex == -1) {
                            activeIndex = newPlaylist.indexOf(serviceItem.uri);
                        }
                    }
                    else {
                        activeIndex = -1;
                    }
                }

                // An unresolved index (-1) leaves the new playlist's own current index unchanged.
                if (newPlaylist.isValidIndex(activeIndex)) {
                    newPlaylist.setCurrentIndex(activeIndex);
                }
            }

            newPlaylist.playerState = audioService.getState();
        }

        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 3;
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState still has the
     * latest text.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The playlist goes to the manager through its static shared slot, not through the intent.
     * Only the file name travels as an extra, and it must be the same json name used by the load
     * and expand requests.
     */
    private void savePlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.action.SAVE", null, Shoutcastradio_1578020803_78afdc9e3d.this, Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020803_78afdc9e3d_playlist.json");
        Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    /**
     * The adapter is created once, with the activity as all three listeners. Later calls only give
     * it the new playlist. After restoring the scroll position, a pending auto-play is consumed by
     * the same rules as in onServiceConnected. With no bound service the flags stay set for that
     * callback.
     */
    private void refreshTrackList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578020803_78afdc9e3d);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());

                // Auto-play starts only if the service is stopped, or paused on a different
                // playlist, so it never interrupts playback that is already running.
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrackAt(autoPlayTrack);
                }

                autoPlayTrack = -1;
                autoPlayFirst = false;
            }
            else if (autoPlayFirst) {
                boolean isPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrackAt(0);
                }

                autoPlayFirst = false;
            }
        }
    }

    /**
     * The mode is chosen in this order: the saved "PLAYLIST_MODE" preference, the current
     * playlist's mode, the service's mode, then SEQUENTIAL. The saved string goes through valueOf,
     * so it has to name a ShuffleMode constant.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        String savedMode = getAudioPrefs().getString("PLAYLIST_MODE", null);
        if (savedMode != null)
            shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);

        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return (shuffleMode);
    }

    /**
     * A named preferences file that holds REPEAT_MODE and PLAYLIST_MODE. It is separate from the
     * activity's own getPreferences file, which stores the list position and player state.
     */
    private SharedPreferences getAudioPrefs() {
        return (getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE));
    }

    /**
     * Publishes a shell playlist with this screen's key, shuffle mode, repeat OFF and owner class
     * as the shared playlist. It then asks the manager to EXPAND it from the four resource arrays,
     * save it to the json file, and broadcast the result. The spinner runs until PLAYLIST_EXPANDED
     * or an ERROR arrives.
     */
    private void expandPlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

        expander.key = "Shoutcastradio_1578020803_78afdc9e3d/radio_playlist_15";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.setSharedPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578020803_78afdc9e3d_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578020803_78afdc9e3d_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578020803_78afdc9e3d_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578020803_78afdc9e3d_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020803_78afdc9e3d_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * With the menu item present, the spinner starts now. Otherwise the request is stored in the
     * field, which the local variable shadows, so onCreateOptionsMenu can start it once the item
     * exists.
     */
    private void startRefreshSpinner() {
        boolean startProgressWhenReady;

        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }

        this.startProgressWhenReady = startProgressWhenReady;
    }

    /**
     * Also drops any deferred request, so a menu created later does not start a spinner that is no
     * longer wanted.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * True when no TelephonyManager can be obtained, or when it reports any phone type other than
     * NONE. A device reporting PHONE_TYPE_NONE returns false, so ringtone entries and requests are
     * refused there.
     */
    private boolean hasTelephony() {
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tManager != null ? tManager.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
        return (tManager == null || phoneType != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The order matters here. The controls and the list are set up first, saved state is restored
     * next, then the launch intent's auto-play settings are read. After that the playlist is
     * loaded through the manager or built directly, and the ads and theme colours are applied
     * last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578020803_78afdc9e3d_activity_title);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);

        if (musicControls != null) {
            // The stub is replaced by the radio_controls layout. With NO_ID as the inflated id,
            // the inflated view keeps the id defined in its layout.
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);

            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size lets RecyclerView skip a full layout pass when only item content changes.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1)
            themeColor = AppInfo.getNameId(this);

        // True when a track-info lookup was running when state was saved. In that case the
        // playlist is requested without allowing a cached copy.
        boolean getTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackItemPending = savedInstanceState.getParcelable("GettingTrackInfo");
            getTrackInfo = trackItemPending != null;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;

        if (intent != null) {
            // Read only on a fresh start, so a rotation does not replay the launch request.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // If the manager is not loading already: an expandable playlist is requested from the json
        // file, and its result arrives through PlaylistManagerReceiver. A plain playlist is built
        // from the resource arrays at once and shown.
        if (!Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578020803_78afdc9e3d_track_types, R.array.Shoutcastradio_1578020803_78afdc9e3d_track_files);

            if (playlistExpandable) {
                long maxAge;
                needRefreshAction = true;
                // A maximum age of 0 forces a fresh load while the info dialog is open or a lookup
                // is pending. Otherwise 24*60*60*1000 = 86,400,000 ms, one day.
                maxAge = showingTrackInfo || getTrackInfo ? 0 : 24 * 60 * 60 * 1000;

                Intent playlistIntent =
                    new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.class);

                playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020803_78afdc9e3d_playlist.json");
                playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(playlistIntent);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578020803_78afdc9e3d/radio_playlist_15";

                Playlist.PlaylistExpander resourceExpander = expander
                        .fromResources(this
                                , R.array.Shoutcastradio_1578020803_78afdc9e3d_track_files
                                , R.array.Shoutcastradio_1578020803_78afdc9e3d_track_titles
                                , R.array.Shoutcastradio_1578020803_78afdc9e3d_track_descriptions
                                , R.array.Shoutcastradio_1578020803_78afdc9e3d_track_types);

                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();

                refreshTrackList();
            }
        }
        else {
            // A load is already running, and its broadcast will bring the playlist. The expandable
            // flags are recomputed only on a fresh start, because a recreated activity restored
            // them from the Bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578020803_78afdc9e3d_track_types, R.array.Shoutcastradio_1578020803_78afdc9e3d_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion still running from before recreation shows the spinner again.
            if (Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.isExpanding(this))
                startRefreshSpinner();
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // -1 means the colours are derived from the toolbar theme, not from a supplied swatch.
        applyThemeColor(-1);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    /**
     * Loads the banner again into the same content layout once the base class signals its delayed
     * ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
    }

    /**
     * -1 resolves the primary colour from the toolbar theme's text colour, and keeps the current
     * value if the attribute is missing. Any other value is used as given. The secondary colour
     * falls back to the primary unless the theme provides an accent. The primary colour tints the
     * play, pause and stop buttons and colours the title and time text.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int attribute = R.attr.toolbar_theme;
            int theme = ThemeUtils.resolveAttr(this, attribute);

            if (theme != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
            }
        }
        else {
            primaryColor = color;
        }

        secondaryColor = primaryColor;


        int attribute = R.attr.toolbar_theme;
        int theme = ThemeUtils.resolveAttr(this, attribute);

        if (theme != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), primaryColor);
        }

        ImageView keyImage = (ImageView) findViewById(R.id.play);

        if (keyImage != null) {
            keyImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        keyImage = (ImageView) findViewById(R.id.pause);

        if (keyImage != null) {
            keyImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);

        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        keyImage = (ImageView) findViewById(R.id.stop);

        if (keyImage != null) {
            keyImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * TRACK_INFO inflates a fresh view, and its OK and cancel both clear showingTrackInfo.
     * PROGRESS is an indeterminate spinner whose cancel aborts the lookup task. Other ids go to
     * the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case TRACK_INFO_DIALOG_ID: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder
                        = new android.support.v7.app.AlertDialog.Builder(this)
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
                        ;

                android.support.v7.app.AlertDialog trackInfoDialog = builder.create();
                dialog = trackInfoDialog;
                break;
            }

            case PROGRESS_DIALOG_ID: {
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
                            trackItemPending = null;
                            // removeDialog discards the managed dialog, so the next showDialog
                            // builds it again and onPrepareDialog starts a new lookup.
                            removeDialog(PROGRESS_DIALOG_ID);
                        }
                    }
                });

                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }


    /**
     * A defaultColor of -1 leaves the controls background unchanged. The swatch colour goes to
     * applyThemeColor, where -1 again means "use the theme".
     */
    @Override
    protected void onToolbarSwatchReady(int defaultColor, int swatchColor) {
        if (defaultColor != -1) {
            toolbarColor = defaultColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);

            if (musicControls != null)
                musicControls.setBackgroundColor(toolbarColor);
        }

        applyThemeColor(swatchColor);

    }

    /**
     * Managed-dialog ids used with showDialog, removeDialog, onCreateDialog and onPrepareDialog.
     */
    private final static int PROGRESS_DIALOG_ID = 3;
    private final static int TRACK_INFO_DIALOG_ID = 2;

    /**
     * Runs each time a managed dialog is about to be shown. For TRACK_INFO it copies the track*
     * fields into the view. For PROGRESS, showing the dialog is what starts the lookup task that
     * later fills those fields and opens TRACK_INFO.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG_ID: {
                if (showingTrackInfo) {

                    TextView textView;

                    if (trackInfoView != null) {
                        textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                        if (textView != null) {
                            // An empty title shows the track_has_no_title string, so the title row
                            // is never blank.
                            String title = trackTitle != null && trackTitle.length() > 0
                                    ? trackTitle
                                    : getString(R.string.track_has_no_title);
                            textView.setText(title);
                        }

                        View labelView = trackInfoView.findViewById(R.id.artist_heading);
                        View ruleView = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                        // Each optional section shows its heading, rule and text together when its
                        // value is non-empty, and hides all three otherwise. Stream info therefore
                        // shows no artist, album or year rows.
                        if (trackArtist != null && trackArtist.length() > 0) {

                            if (labelView != null)
                                labelView.setVisibility(View.VISIBLE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (labelView != null)
                                labelView.setVisibility(View.GONE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.GONE);
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        labelView = trackInfoView.findViewById(R.id.album_heading);
                        ruleView = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                        if (trackAlbum != null && trackAlbum.length() > 0) {

                            if (labelView != null)
                                labelView.setVisibility(View.VISIBLE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (labelView != null)
                                labelView.setVisibility(View.GONE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.GONE);
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        labelView = trackInfoView.findViewById(R.id.year_heading);
                        ruleView = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                        if (trackYear != null && trackYear.length() > 0) {

                            if (labelView != null)
                                labelView.setVisibility(View.VISIBLE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (labelView != null)
                                labelView.setVisibility(View.GONE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.GONE);
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        ruleView = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                        if (trackShoutcast != null && trackShoutcast.length() > 0) {

                            if (labelView != null)
                                labelView.setVisibility(View.VISIBLE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (labelView != null)
                                labelView.setVisibility(View.GONE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.GONE);
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        labelView = trackInfoView.findViewById(R.id.description_heading);
                        ruleView = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                        if (trackDescription != null && trackDescription.length() > 0) {

                            if (labelView != null)
                                labelView.setVisibility(View.VISIBLE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackDescription);
                                textView.setVisibility(View.VISIBLE);

                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                                if (scrollView != null) {
                                    final ScrollView finalScrollView = scrollView;

                                    // Posting delays the scroll until after layout, so the
                                    // restored offset is applied once the description has been
                                    // measured.
                                    finalScrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalScrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            if (labelView != null)
                                labelView.setVisibility(View.GONE);
                            if (ruleView != null)
                                ruleView.setVisibility(View.GONE);
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                break;
            }

            case PROGRESS_DIALOG_ID: {

                if (trackItemPending != null) {
                    final AudioItem item = trackItemPending;

                    // For live streams, stream statistics are fetched only when the URI counts as
                    // new. Otherwise the dialog opens directly with the plain title.
                    if (item.type.isLiveStream()) {
                        // Only query the stream stats when the URL differs from the last bad one.
                        boolean isNewUrl = isNewBadHtml(item.uri);

                        if (isNewUrl) {
                            trackItemPending = item;
                            StreamInfoTask.Listener callback =
                                    new StreamInfoTask.Listener() {
                                        @Override
                                        public void onStatsLoaded(ShoutcastStats stats) {
                                            onTrackInfoLoaded(item, stats);
                                        }
                                    };

                            StreamInfoTask task = new StreamInfoTask(callback);
                            pendingTask = task;
                            task.execute(new String[]{item.uri});
                            break;
                        }
                        else {
                            onTrackInfoLoaded(item, ShoutcastStats.empty());
                            break;
                        }
                    }

                    trackItemPending = item;

                    // The same callback serves the asset and remote lookups. It clears the pending
                    // state right away and does all dialog work on the main thread.
                    TrackInfoTask.Listener callback =
                            new TrackInfoTask.Listener() {
                                @Override
                                public void onTrackInfoLoaded(final String title, final String album,
                                        final String artist, final String year) {
                                    pendingTask = null;
                                    trackItemPending = null;

                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(PROGRESS_DIALOG_ID);

                                                // Falls back to the item's title when the file
                                                // has none.
                                                trackTitle = title != null ? title : item.title;
                                                trackAlbum = album;
                                                trackArtist = artist;
                                                trackYear = year;
                                                // An empty stream section is hidden, because tag
                                                // lookups carry no stream statistics.
                                                trackShoutcast = "";
                                                trackDescription = item.description;
                                                trackInfoScrollY = 0;
                                                showingTrackInfo = true;
                                                showDialog(TRACK_INFO_DIALOG_ID);
                                            }
                                        });
                                    }
                                }

                            };

                    // Asset paths are relative to the playlist folder. For example, folder "radio"
                    // and uri "a.mp3" open "radio/a.mp3", while an empty or null folder leaves the
                    // uri unchanged. openFd throws IOException for a missing asset, and the catch
                    // then shows the info dialog with only the item's title.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;

                        try {
                            String folder;
                            String uri;

                            uri = item.uri;

                            folder = (playlist != null) ? playlist.folder : null;
                            if (folder != null && !"".equals(folder))
                                uri = folder + "/" + uri;

                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            trackItemPending = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTrackInfoLoaded(item, ShoutcastStats.empty());
                                    }
                                });
                            }
                        }
                    }
                    else {
                        // Items that are not assets have their tags read from their URI by
                        // HtmlInfoTask.
                        HtmlInfoTask task = new HtmlInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
                else {
                    // With nothing to look up, the dialog is removed in a posted runnable, so the
                    // removal runs after the current prepare has finished.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(PROGRESS_DIALOG_ID);
                            }
                        });
                    }
                }

                break;
            }
        }
    }

    /**
     * Share becomes an always-visible action with its own icon, or is removed when hidden. The
     * refresh item is kept only when the playlist is expandable, and a deferred spinner request is
     * replayed once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
                startRefreshSpinner();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Returns true for actions it consumed, and otherwise defers to the base class. Refresh saves
     * the list position before expanding, so restoreListScroll returns to the same row afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            // Repeat changes made from the menu pass a null message, so no toast is shown. Without
            // a playlist the item is not marked handled.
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

            // The shuffle items leave handled false, so the base class also receives them after
            // the mode is saved.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            }

            // With a current service track, the text is the service's now-playing text plus its
            // URI. Otherwise the playlist's current item is described. When both give nothing, the
            // text names the app. A now-playing text equal to no_track is not shared.
            case R.id.share: {
                String message = "";

                if (audioService != null && audioService.hasTrack()) {
                    String tune = audioService.getNowPlayingText();

                    if ((tune != null) && (tune.length() > 0) && !tune.equals(getString(R.string.no_track)))
                        message = getString(R.string.listening_to, tune);

                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.hasUrl()) {
                        if (message.length() > 0)
                            message += " ";

                        message += item2.uri;
                    }
                }
                else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem item2 = playlist.getCurrentItem();
                        message = describeNowPlaying(item2);
                    }
                }

                if (message.length() == 0) {
                    message = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            }

            // This action always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                handled = true;
                break;
            }

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Request code 50 returns from the write-settings screen. If the permission was granted and a
     * request is still pending, the request moves on to the storage-permission step. If not, the
     * request is dropped. The result is always passed on to the base class as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingRingtoneType);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Play hands this playlist to the service and plays its current index, or 0 with no playlist.
     * Pause and Stop send the matching service actions. Prev and Next go to the service while it
     * plays this playlist. Otherwise they only move the local cursor and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(serviceIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast toast = Toast
                            .makeText(this
                                    , R.string.error_no_playlist
                                    , Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast toast = Toast
                            .makeText(this
                                    , R.string.error_no_playlist
                                    , Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the mode
            // getShuffleMode reports, and confirms the change with a toast.
            Playlist.ShuffleMode mode = getShuffleMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. A missing playlist or mode counts
            // as OFF.
            Playlist.RepeatMode mode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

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

                default:
                    break;
            }
        }
    }

    /**
     * Binds the playback service with a START intent and player type 3 unless a bind is already
     * done or pending, and binds the cache service. Each receiver is registered once with
     * LocalBroadcastManager, so only broadcasts sent inside this process reach them. onStop undoes
     * all of this, so the registrations stay balanced.
     */
    @Override
    public void onStart() {
        super.onStart();

        audioSourceMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // The null check keeps registration idempotent. onStop unregisters the receiver and sets
        // the field back to null, so the next onStart registers a fresh one.
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            serviceReceiver = new AudioServiceReceiver();

            if (serviceReceiver != null)
                broadcastManager.registerReceiver(serviceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Shows the current state at once instead of waiting for the next broadcast.
        updatePlaybackUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position and player state are saved every time the screen leaves the
        // foreground.
        saveListState();
        retainingConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return (super.onRetainCustomNonConfigurationInstance());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The keys must match those read in onCreate. The info dialog's scroll offset is captured only
     * while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackItemPending != null)
            outState.putParcelable("GettingTrackInfo", trackItemPending);

        // This key is spelled "LastBad7Html" in both places, and the restore in onCreate must use
        // the same spelling.
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);

                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The banner is refreshed on restart only for screens with an expandable playlist.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable)
            AdManager.refresh();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving. It then cancels the cache
     * sync, unbinds both services with their flags reset so onStart binds again, unregisters the
     * three receivers, and drops the cached title and seek bar views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // A null title view makes the next updatePlaybackUi look the view up again and rewrite the
        // now-playing text.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        // The lookup task is cancelled before super.onDestroy, so no callback of this activity
        // posts dialog work after it is destroyed.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        trackItemPending = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Applies the mode to the service and to the local playlist, then persists it as REPEAT_MODE.
     * A toast appears only when a message is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        SharedPreferences prefs = getAudioPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showInfoToast(message);
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be the same
     * object, then persists PLAYLIST_MODE. getShuffleMode reads that preference before anything
     * else.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null)
            playlist.shuffleMode = mode;

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = mode;

        SharedPreferences prefs = getAudioPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showInfoToast(message);
    }

    /**
     * Runs once per cache-service connection on a background thread and reads the activity's
     * fields directly. For each track with a cache entry it brings the lock flag in line with the
     * cache setting and the file on disk. With the service bound, it also queues auto-downloads
     * and updates the PLAYING, STREAMING, PAUSED or STOPPED status. The result says whether
     * anything changed.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578020803_78afdc9e3d activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean needUpdate = false;

            if (playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autodownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isPlayingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, the empty item matches no track, so
                    // no row is treated as current.
                    AudioItem serviceItem = isPlayingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    String uri;

                    int playlistSize = activity.playlist.size();

                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);

                        if (trackItem != null) {
                            uri = trackItem.uri;
                            boolean isCurrentTrack = trackItem.isSameAs(serviceItem);

                            if (activity.cacheService.isDownloaded(uri)) {
                                final CacheItem data = activity.cacheService.getCacheItem(uri);

                                // A locked entry is unlocked when caching is off or its file is
                                // gone. An unlocked DOWNLOADED entry is locked when its file
                                // exists with caching on, and is reset to NONE otherwise. Both
                                // cases count as a change.
                                if (data.locked) {
                                    if (!(cacheEnabled && activity.hasCachedFile(data.fileName))) {
                                        activity.cacheService.setLocked(uri, false);
                                        needUpdate = true;
                                    }
                                }
                                else if (data.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.hasCachedFile(data.fileName)) {
                                        activity.cacheService.setLocked(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    needUpdate = true;
                                }

                                // The status is read from the entry fetched above, before any of
                                // the lock updates just made.
                                final CacheItem.CacheState status = data.state;

                                // Queued tracks are downloaded only with auto-download on, and
                                // only when the track is downloadable and not a live stream.
                                if (autodownload && (status == CacheItem.CacheState.QUEUED)) {
                                    if (trackItem.isDownloadable() && !trackItem.type.isLiveStream())
                                        activity.cacheService.downloadFile(trackItem.uri);
                                }
                                else if ((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING)) {
                                    // A PLAYING or STREAMING mark on any row other than the
                                    // service's current track on this playlist is changed to
                                    // STOPPED.
                                    if (!isPlayingThisPlaylist || !isCurrentTrack) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        needUpdate = true;
                                    }
                                }
                            }

                            // This runs for the current track whether or not it has a cache entry,
                            // so its row always reflects the live player state.
                            if (isPlayingThisPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                        needUpdate = true;
                                    }
                                    else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                        needUpdate = true;
                                    }
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
                else {
                    int playlistSize = activity.playlist.size();

                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem trackItem = activity.playlist.getItem(i);

                        if (trackItem != null) {
                            String uri = trackItem.uri;

                            if (activity.cacheService.isDownloaded(uri)) {
                                final CacheItem data = activity.cacheService.getCacheItem(uri);

                                if (data.locked) {
                                    if (!(cacheEnabled && activity.hasCachedFile(data.fileName))) {
                                        activity.cacheService.setLocked(uri, false);
                                        needUpdate = true;
                                    }
                                }
                                else if (data.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.hasCachedFile(data.fileName)) {
                                        activity.cacheService.setLocked(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return (needUpdate);
        }

        @Override
        protected final void onPostExecute(Object args) {
            // Runs on the main thread. The list is redrawn only if the task was not cancelled and
            // something changed.
            Boolean needUpdate = (Boolean) args;

            if (!isCancelled()) {
                if (needUpdate) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

    }

    /**
     * Request codes 1–3 come from setSoundWithPermission and choose the sound type. A grant sets
     * the sound for the stored position, and a denial does nothing more. Other codes go to the
     * base class. The pending pair is cleared after any result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * The menu item id is the playlist position, because onCreateItemContextMenu adds items with
     * the position as their id, and the group id selects the action. An id of -1 goes to the base
     * class. Group 6 opens track info, 1–3 set system sounds, 4 shares, and 11–19 cover playback
     * and cache actions.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        if (position == -1)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();

        if (groupId == 6) {
            AudioItem trackItem;

            if (playlist != null && (trackItem = playlist.getItem(position)) != null) {
                // Showing the progress dialog is what starts the lookup, through onPrepareDialog.
                trackItemPending = trackItem;
                showDialog(PROGRESS_DIALOG_ID);
            }

            return true;
        }
        else if (groupId == 1) {
            // Each sound group returns true even when that sound is not allowed, so the selection
            // is consumed either way.
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    setSoundWithPermission(1, position);
                }
                else {
                    setSoundAfterWriteSettings(1, position);
                }
            }
            return true;
        }
        else if (groupId == 2) {
            if (notificationAllowed) {
                if (canWriteSettings()) {
                    setSoundWithPermission(2, position);
                }
                else {
                    setSoundAfterWriteSettings(2, position);
                }
            }

            return true;
        }
        else if (groupId == 3) {
            if (alarmAllowed) {
                if (canWriteSettings()) {
                    setSoundWithPermission(3, position);
                }
                else {
                    setSoundAfterWriteSettings(3, position);
                }
            }

            return true;
        }
        else if (groupId == 4) {
            if (shareAllowed) {
                Intent intent = null;
                String message = "";

                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);

                    if (trackItem != null) {
                        message = describeNowPlaying(trackItem);

                        if (message.length() == 0) {
                            message = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    }
                    else {
                        Toast toast = Toast
                                .makeText(this
                                        , R.string.error_could_not_get_selected_item
                                        , Toast.LENGTH_LONG);

                        toast.show();
                    }
                }
                else {
                    Toast toast = Toast
                            .makeText(this
                                    , R.string.error_no_playlist
                                    , Toast.LENGTH_LONG);

                    toast.show();
                }

                if (intent != null)
                    startActivity(intent);
            }

            return true;
        }

        switch (groupId) {
            case 16: {
                // Pause (16) and stop (17) act only on the row that is the service's current track
                // of this playlist. Other rows are ignored.
                if (audioService != null && playlist != null
                        &&  (playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position))) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            }

            case 17: {
                if (audioService != null && playlist != null
                        &&  (playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position))) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            }

            // Reset (18) stops playback if the row is the service's current track of this
            // playlist, then sets the cached progress of the row's URI back to 0. The rows are
            // redrawn only if something changed.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;

                    if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();

                        if (cacheService != null)
                            cacheService.setProgress(playlist.getUri(position), 0);

                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            case 19: {
                Intent serviceIntent;
                AudioItem trackItem;

                if (playlist != null && (trackItem = playlist.getItem(position)) != null) {

                    // Without a bound cache service, delete (19) is sent as a DELETE intent to the
                    // service.
                    if (cacheService == null) {
                        serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", trackItem.uri);
                        startService(serviceIntent);
                    }
                    else {
                        cacheService.deleteFile(trackItem.uri);
                    }
                }

                break;
            }

            case 12: {
                Intent downloadIntent;
                AudioItem trackItem;

                // Download (12) is limited to downloadable tracks that are not live streams. A
                // bound cache service is called directly, and otherwise a DOWNLOAD intent with
                // auto-play off is sent.
                if (playlist != null && (trackItem = playlist.getItem(position)) != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                    if (cacheService == null) {
                        downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", trackItem.uri);
                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    }
                    else {
                        cacheService.downloadFile(trackItem.uri);
                    }
                }

                break;
            }

            case 13: {
                AudioItem trackItem;

                // Cancelling a download (13) needs a bound cache service. Without one the action
                // does nothing.
                if (playlist != null && cacheService != null && ((trackItem = playlist.getItem(position)) != null)) {
                    cacheService.cancelDownload(trackItem.uri);
                }

                break;
            }

            case 11: {
                Intent downloadIntent;
                AudioItem trackItem;

                // Download-and-play (11) wraps a PLAY intent for this position in a PendingIntent,
                // together with a second PendingIntent that loads the saved playlist file. It
                // passes both to the cache download with auto-play on, directly or through a
                // DOWNLOAD intent.
                if (playlist != null && (trackItem = playlist.getItem(position)) != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                    // PendingIntent identity ignores extras, so each request gets a new request
                    // code from IdGenerator. With flags 0, an earlier intent of the same kind
                    // would otherwise be reused with its old extras.
                    int requestCode = IdGenerator.next();
                    Playlist pl = playlist;
                    String trackTitle = trackItem.title;
                    downloadIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

                    if (pl != null)
                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", pl.id);

                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.getActionPrefix());

                    if (trackTitle != null && !trackTitle.isEmpty())
                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", trackTitle);

                    Intent loadPlaylistIntent =
                            Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1578020803_78afdc9e3d_playlist.json");

                    PendingIntent loadPlaylistServiceIntent =
                            PendingIntent.getService(this
                                    , IdGenerator.next()
                                    , loadPlaylistIntent
                                    , 0);

                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT"
                            , loadPlaylistServiceIntent);

                    PendingIntent serviceIntent =
                            PendingIntent.getService(this
                                    , requestCode
                                    , downloadIntent
                                    , 0);

                    if (serviceIntent != null) {
                        if (cacheService != null) {
                            cacheService.download(trackItem.uri, false, true, serviceIntent);
                        }
                        else {
                            downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", trackItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", serviceIntent);
                            startService(downloadIntent);
                        }

                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    else {
                        Toast toast = Toast.makeText(this
                                , R.string.error_unable_to_start_audio_service
                                , Toast.LENGTH_LONG);

                        toast.show();
                    }
                }

                break;
            }

            // Both groups play the chosen row the same way as a tap on it.
            case 14:
            case 15: {
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Groups not handled here go to the base class.
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    /**
     * A tap plays the tapped row. A negative position, such as RecyclerView's NO_POSITION, is
     * ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0)
            return;

        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Adds nothing when the position is not a valid playlist index. Each entry uses its group id
     * as the action and the row position as its item id, which onContextItemSelected reads back.
     * The ringtone entry also requires telephony, the same rule that setSystemSound enforces.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        AudioItem trackItem = playlist.getItem(position);

        if (trackItem != null) {
            menu.setHeaderTitle(trackItem.title);
            menu.add(6, position, 0
                    , R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && hasTelephony()) {
            menu.add(1, position, 0
                    , R.string.audio_context_menu_ringtone);
        }

        if (notificationAllowed) {
            menu.add(2, position, 0
                    , R.string.audio_context_menu_notification_sound);
        }

        if (alarmAllowed) {
            menu.add(3, position, 0
                    , R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed) {
            menu.add(4, position, 0
                    , R.string.audio_context_menu_share);
        }
    }

}
