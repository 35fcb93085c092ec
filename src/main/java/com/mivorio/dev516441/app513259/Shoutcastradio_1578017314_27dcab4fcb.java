/*
 * Shows a radio station playlist in a RecyclerView and controls playback through a bound
 * AudioService, with an AudioCacheService handling downloads and per-item cache state. onCreate
 * either asks the playlist manager service to load a saved JSON playlist, or builds the playlist
 * straight from resource arrays. PlaylistManagerReceiver then installs whatever list the manager
 * publishes through its static current-playlist slot, reconciles it with the list the audio
 * service holds, and refreshes the adapter. onStart binds both services and registers three local
 * broadcast receivers, and onStop undoes all of it, so playback state only reaches the UI between
 * those two calls. AudioServiceReceiver turns service broadcasts into title, time, seek bar and
 * play/pause button updates, while the context menu routes per-track actions such as share, track
 * info, cache downloads and ringtone setting.
 */
package com.mivorio.dev516441.app513259;

import android.Manifest.permission;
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

public class Shoutcastradio_1578017314_27dcab4fcb extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * The three ringtone request codes do double duty: they select the sound type, and the same
     * value is passed as the requestCode to requestPermissions. onRequestPermissionsResult can
     * then tell from the code alone which type was being set, e.g. 3 comes back and leads to
     * TYPE_ALARM.
     */
    private static final int RINGTONE_PERMISSIONS_REQUEST_RINGTONE = 1;
    private static final int RINGTONE_PERMISSIONS_REQUEST_NOTIFICATION = 2;
    private static final int RINGTONE_PERMISSIONS_REQUEST_ALARM = 3;
    /**
     * Request code for the system write-settings screen opened with startActivityForResult;
     * onActivityResult matches it to resume a pending ringtone request.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_SETTINGS = 50;
    private static boolean firstRun = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent can
     * be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * -1 means not yet resolved; onCreate replaces it with AppInfo.getNameId, and the share paths
     * later pass it to AppInfo.getAppName.
     */
    int defaultColor = -1;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;
    private TrackInfoLoader pendingTask;
    /**
     * Ringtone type and list position held while a permission dialog or the settings screen is
     * open. -1 in either means nothing is pending, and onActivityResult only retries when both are
     * set.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and also null when needRefreshAction
     * removed it; the progress helpers check it before expanding or collapsing the action view.
     */
    private MenuItem refreshMenuItem;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Only the initial value; onStart overwrites it from PodcastPreferences every time the
     * activity becomes visible.
     */
    private PlayerType streamType = PlayerType.STREAM; // Default to stream player
    /**
     * One Toast is created lazily and reused by showToast, so quick successive messages replace
     * each other's text instead of queueing separate toasts.
     */
    private Toast toast = null;
    /**
     * Set when a refresh starts before the options menu exists; onCreateOptionsMenu replays
     * startRefreshProgress once the refresh item is available. It is saved across recreation so a
     * running expansion keeps its spinner.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item. It is set when the playlist can be
     * expanded and is restored from saved state.
     */
    private boolean needRefreshAction;
    private SeekBar seekBar;
    /**
     * -1 has all 32 bits set, and XOR with 1 << 29 clears bit 29, which gives 0xDFFFFFFF. This is
     * only a starting value; onCreate calls applyToolbarColor, which overwrites both colors.
     */
    private int textColor = -1 ^ (1 << 29);
    private int altTextColor = -1 ^ (1 << 29);
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private String trackTitle;
    private AudioService audioService;
    /**
     * serviceBound becomes true in onServiceConnected. serviceBinding marks a bindService call
     * already issued, so onStart does not bind twice while a connection is still pending; onStop
     * clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Each flag gates both its context-menu entry and its handler case in onContextItemSelected.
     * Nothing in this class assigns the first three again, so with these values only the share
     * entry and the track-info entry are offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * True while the track info dialog is open or should be reopened. It is saved in
     * onSaveInstanceState, and onCreate uses it to force a fresh playlist load (max age 0).
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist comes from the manager service (load, expand, save) rather than
     * straight from resources. onStop and onRestart only save the playlist or refresh ads when it
     * is set.
     */
    private boolean playlistExpandable;
    /**
     * Set when the activity is retained for a configuration change and reset in onPause.
     */
    private boolean configChanging;

    /**
     * Managed-dialog ids for showDialog/removeDialog: 3 is the indeterminate progress dialog shown
     * while info is fetched, and 2 is the result dialog filled by onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int GET_TRACK_INFO_DIALOG_ID = 3;
    /**
     * Inflated in onCreateDialog and filled on every onPrepareDialog call. onSaveInstanceState
     * reads its scroll view to keep the description's scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info description, restored by a posted scrollTo after the text is
     * laid out.
     */
    int trackInfoScrollY;
    /**
     * Contents of the track info dialog, written by showTrackInfo or the track-info listener and
     * saved across recreation. An empty or null value hides that section's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is saved as a Parcelable while non-null, so after
     * recreation onCreate knows a fetch was under way and requests the playlist with max age 0.
     */
    AudioItem pendingItem;
    /**
     * Running info task, kept so that cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask currentTask;
    /**
     * URI of the last live stream whose stats failed to load. Listener callbacks write it, so it
     * is volatile. While it matches, a repeat info request skips the network and shows empty
     * stats.
     */
    volatile String lastBadHtml;

    /**
     * Looked up lazily with findViewById and cached; onCreate attaches this activity as their
     * click listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private int toolbarColor;
    /**
     * Visibility the next blink tick applies to the time view; each tick flips it, so the time
     * alternates visible and invisible.
     */
    private boolean progressVisible = false;
    /**
     * Created with the activity on the main thread, so posted runnables (dialog changes, field
     * updates from task callbacks) run on the UI thread.
     */
    private final Handler handler = new Handler();
    // Blinks the current time while playback is paused
    private BlinkTimer progressHider = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The time view may not be looked up yet; without it the tick does nothing and
            // progressVisible is left unchanged.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(
                        progressVisible ? View.VISIBLE : View.INVISIBLE);
                progressVisible = !progressVisible;
            }
        }
    });
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * List position to start playing once both the playlist and the service are ready, or -1 for
     * none. It is read from the launch intent only on a fresh start, so recreation after rotation
     * does not replay it, and it is reset to -1 after one use.
     */
    private int autoPlayTrack = -1;
    /**
     * Set false in onCreate; when true, refreshPlaylistAdapter and onServiceConnected would start
     * position 0 under the same conditions as autoPlayTrack.
     */
    private boolean autoPlayFirst;

    /**
     * Treats the device as having telephony unless a TelephonyManager exists and reports
     * PHONE_TYPE_NONE, so a missing service errs toward true. It gates the ringtone menu entry and
     * startSetRingtone's refusal for ringtones.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony = true;
        if (tm != null)
        {
            hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }

    /**
     * Builds the share text for an item: title, an optional parenthetical of non-empty genre, year
     * and artist, then the URI when the item has a URL. A null item, or one with neither title nor
     * URI, yields an empty title inside the listening_to string.
     */
    private String describeNowPlaying(AudioItem item) {
        String title = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                title = itemTitle;
                String genre = item.genre;
                String year = item.year;
                String artist = item.artist;
                boolean hasGenre = genre != null && genre.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // The parenthetical appears only if at least one of the three fields is non-empty,
                // and the fields are joined by ", " in the order genre, year, artist. For example,
                // title "Jazz FM", genre "Jazz", empty year and artist "Sam" give "Jazz FM (Jazz,
                // Sam)".
                if (hasGenre || hasYear || hasArtist) {
                    title += " (";
                    if (hasGenre) {
                        title += genre;
                        if (hasYear) {
                            title += ", " + year;
                        }
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                    } else if (hasYear) {
                        title += year;
                        if (hasArtist)
                        {
                            title += ", " + artist;
                        }
                    } else if (hasArtist) {
                        title += artist;
                    }
                    title += ")";
                }
                if (item.hasUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else {
                // Without a title the URI alone stands in. No parenthetical is built here, and the
                // hasUrl step is skipped, so the URI is not appended a second time.
                if (item.uri != null && item.uri.length() > 0) {
                    title = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * WRITE_SETTINGS became a special, user-toggled permission in API 23 (M), so only there is
     * Settings.System.canWrite consulted. Older versions grant it at install time, hence true.
     */
    @android.annotation.SuppressLint("NewApi")
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * First gate of the ringtone flow. It records the request, then asks the user to open the
     * system screen that toggles write-settings for this app. The screen's outcome arrives in
     * onActivityResult with PERMISSIONS_REQUEST_WRITE_SETTINGS, which retries
     * setRingtoneWithPermission; declining or cancelling clears the pending pair so no retry
     * happens.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int trackIndex)
    {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The "package:" URI makes the system screen open directly on this
                                // application's toggle rather than on a list of apps.
                                settingsIntent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(settingsIntent, PERMISSIONS_REQUEST_WRITE_SETTINGS);
                                break;
                            // showConfirmDialog wires both buttons to this one listener, so
                            // `which` tells OK from Cancel; any other value is treated as a
                            // refusal.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Second gate: the runtime storage permission. It stores the request first because the
     * permission answer arrives later in onRequestPermissionsResult, which needs the track index.
     * If the permission is already granted it maps the request code to a RingtoneManager type,
     * starts the service call at once and clears the pending pair.
     */
    private void setRingtoneWithPermission(int ringtoneType, int trackIndex)
    {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Android reports true here when the user previously denied the permission without
            // choosing not to be asked again, so an explanation dialog comes first; otherwise the
            // system prompt is shown directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the stored field as the request code; it equals
                                        // ringtoneType because both were set on entry, and
                                        // onRequestPermissionsResult relies on that match.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578017314_27dcab4fcb.this,
                                                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // permission has been already granted, proceed as usual
            switch (ringtoneType) {
                // Example: a tap on the notification-sound entry arrives as request 2 and is
                // started as RingtoneManager.TYPE_NOTIFICATION. Unknown codes do nothing, but the
                // pending pair is still cleared below.
                case RINGTONE_PERMISSIONS_REQUEST_RINGTONE:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case RINGTONE_PERMISSIONS_REQUEST_NOTIFICATION:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case RINGTONE_PERMISSIONS_REQUEST_ALARM:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Cleared only on the immediate path; on the asynchronous paths
            // onRequestPermissionsResult or the dialog listeners clear it.
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts; read-only mounts, removed or shared storage all
     * fail the check, and startSetRingtone then refuses with a toast.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the long-press menu for one row. Every entry encodes the action as its group id and
     * the row position as its item id; onContextItemSelected decodes both, so group numbers here
     * and there must stay in step. Invalid positions or a missing playlist give an empty menu.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Track info (group 6) is offered only when the row resolves to a real item;
                // otherwise the header falls back to a generic title.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // A ringtone needs a phone, so the entry also requires telephony; notification and
            // alarm sounds only check their flags.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches context-menu choices by group id, with the item id carrying the list position.
     * Handled groups return true, and unknown groups, or a position of RecyclerView.NO_POSITION,
     * fall through to the superclass. The ringtone groups go through the write-settings gate first
     * and then the storage-permission gate.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            // Groups 1 to 3 repeat their enabled flag because the item may have been added under
            // different settings; each then enters the two-stage permission chain at whichever
            // stage is still missing.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(RINGTONE_PERMISSIONS_REQUEST_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(RINGTONE_PERMISSIONS_REQUEST_RINGTONE, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(RINGTONE_PERMISSIONS_REQUEST_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsPermission(RINGTONE_PERMISSIONS_REQUEST_NOTIFICATION, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(RINGTONE_PERMISSIONS_REQUEST_ALARM, index);
                    } else {
                        requestWriteSettingsPermission(RINGTONE_PERMISSIONS_REQUEST_ALARM, index);
                    }
                }
                break;
            // Share text comes from describeNowPlaying. If it is empty, the app name formatted
            // into listening_to is used instead, and the chooser is only started once an intent
            // was built.
            case 4:
                if (shareEnabled) {
                    Intent i = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String shareString = describeNowPlaying(audioItem);
                            if (shareString.length() == 0) {
                                shareString = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                            }
                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, shareString);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;
            // Stores the item and shows the progress dialog; the fetch itself is started by
            // onPrepareDialog, which reads pendingItem.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(GET_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;
            // Download-then-play for non-live, downloadable items. A PLAY intent for the audio
            // service, which carries the track index, playlist id, manager prefix, title and a
            // PendingIntent that runs the manager's LOAD for the same JSON file, is wrapped in a
            // PendingIntent and handed to the cache service with the autoplay flag. If the cache
            // service is not bound, the same request goes out as a DOWNLOAD start intent.
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // PendingIntents with the same action and component, flags 0 and an equal
                        // request code resolve to the existing one with its old extras, so fresh
                        // ids from IdGenerator keep each download's track index separate.
                        int requestCode = IdGenerator.next();
                        Playlist list = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (list != null)
                        {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", list.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                        {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }
                        // The load intent targets the same file name that expandPlaylist and
                        // savePlaylist write.
                        Intent loadIntent = Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1578017314_27dcab4fcb_playlist.json");
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            getEventPrefix();
                            getActivityTitleForAnalytics();
                        } else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download only: the same eligibility test as group 11, but without a play intent, and
            // the fallback start intent carries AUTOPLAY false.
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; with no binding the choice is accepted and
            // does nothing.
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Both groups play the tapped row through the same path as a normal row click.
            case 14:
            case 15: {
                playTrackAt(index);
                getEventPrefix();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop (groups 16 and 17) act only when the service holds this same playlist
            // and the tapped row is its current index, so a long-press on another row cannot pause
            // or stop whatever is playing.
            case 16: {
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isSelectedTrack = false;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                isSelectedTrack = true;
                            }
                        }
                        if (isSelectedTrack) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }
                break;
            }
            case 17: {
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isSelectedTrack = false;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                isSelectedTrack = true;
                            }
                        }
                        if (isSelectedTrack) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                break;
            }
            // Resets the stored playback position of a row to 0. For the row currently playing
            // from this list, playback is stopped first; for any other row only the cache progress
            // is reset. Either case redraws the list, but both need the audio service bound.
            case 18: {
                boolean needNotify = false;
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && (playlist.isCurrentIndex(index))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            needNotify = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            needNotify = true;
                        }
                        if (needNotify) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }
            // Deletes the cached file, through the bound service when available or otherwise
            // through a DELETE start intent.
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteFile(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Final step of the ringtone flow, run once both permissions are settled. The checks go in
     * order: storage mounted, playlist present, index valid, item not a live stream, and telephony
     * when the type is a ringtone; each failure shows a toast naming the sound type. On success
     * the item, playlist folder and type are sent to SetRingtoneService.
     */
    private void startSetRingtone(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(index)) {
                audioItem = playlist.getItem(index);
            }
            if (audioItem != null) {
                // A live stream has no finite file that could become a sound, so it is rejected
                // before any service call.
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent i = new Intent(this, SetRingtoneService.class);
                i.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
                i.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                i.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(i);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Only the three single types are
     * accepted; anything else, such as TYPE_ALL, throws IllegalArgumentException, so callers must
     * pass one of those constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringId = R.string.ringtone;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(stringId);
    }

    /**
     * Lower-cases "Radio" and appends the suffix, giving "radio_event".
     */
    private static String getEventPrefix() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Row tap handler from PlaylistAdapter. Negative positions, such as RecyclerView.NO_POSITION
     * (-1) for a row being removed, are ignored before playTrackAt.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0)
            return;
        playTrackAt(position);
        getEventPrefix();
        getActivityTitleForAnalytics();
    }

    /**
     * Rebuilds the playlist in the background. A new Playlist built from the expander (key,
     * automatic source, current shuffle mode, repeat off, owner class) is published as the
     * manager's current playlist; the manager is then started with the four resource array ids,
     * the JSON file name and save-after-expanding. The spinner starts here, and
     * PlaylistManagerReceiver stops it on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // Same key as the playlist built in onCreate, so the expanded list carries the key of the
        // resource-built one.
        playlistExpander.key = "Shoutcastradio_1578017314_27dcab4fcb/radio_playlist_4";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.ownerClassName = getClass().getName();
        Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578017314_27dcab4fcb_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578017314_27dcab4fcb_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578017314_27dcab4fcb_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578017314_27dcab4fcb_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017314_27dcab4fcb_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shows the refresh spinner now, or defers it until the menu exists.
        startRefreshProgress();
    }

    /**
     * Points the adapter at the current playlist, creating the adapter the first time, then
     * restores the saved scroll row. If the service is bound it also consumes any pending autoplay
     * request; with no service yet, the request waits for onServiceConnected, which applies the
     * same rule.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null)
        {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            ((PlaylistAdapter) adapter).setPlaylist(playlist);
        } else {
            PlaylistAdapter recyclerViewAdapter =
                    new PlaylistAdapter(
                            this, this, this,
                            playlist,
                            R.layout.audio_list_row_shoutcastradio_1578017314_27dcab4fcb);
            recyclerView.setAdapter(recyclerViewAdapter);
        }
        restoreScrollPosition();
        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    Playlist srvList = audioService.getPlaylist();
                    boolean playListSame = playlist.isSameAs(srvList);
                    // Playback is only taken over when the service is stopped, or paused on a
                    // different list. Example: paused on this same list, the autoplay request is
                    // dropped so the user's pause is kept.
                    if (audioService.isStopped() || ((audioService.isPaused()) && (!playListSame))) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayFirst) {
                    Playlist srvList = audioService.getPlaylist();
                    boolean playListSame = playlist.isSameAs(srvList);
                    if (audioService.isStopped() || ((audioService.isPaused()) && (!playListSame))) {
                        playTrackAt(0);
                    }
                } else {
                    // With no autoplay request there is nothing to clear, so the method leaves
                    // early.
                    return;
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * Named preferences file shared by any code that uses the same name; it holds PLAYLIST_MODE
     * and REPEAT_MODE. It differs from getPreferences, which is private to this activity class and
     * holds the scroll row and player state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Picks the shuffle mode by precedence: the activity's playlist, then the audio service, then
     * SEQUENTIAL. Callers that replace the playlist read it before replacing so the old list's
     * mode carries over.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved by savePlaybackState, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * The central gate for playback UI: true only when the service is bound, a playlist exists,
     * and the service's playlist is the same list by Playlist.isSameAs. Broadcasts and controls
     * for other lists are ignored or handled locally.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Saves the first fully visible row for restoreScrollPosition, plus, when a playlist exists,
     * the player state name and current index. commit() writes synchronously, so the values are on
     * disk before onPause returns or the refresh starts.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            // NO_POSITION comes back when no row is fully visible, for example an empty list or a
            // row taller than the screen; 0 is stored instead so restore still scrolls to a valid
            // row.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString(
                                "playerState",
                                playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view to show progress. When the menu does not exist yet,
     * the request is remembered in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true;
    }

    /**
     * Collapses the spinner if present and always drops any deferred request, so a later menu
     * creation will not restart it.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Applies the mode both to the activity's playlist and to the service's playlist, which may be
     * separate objects, then stores the mode name under PLAYLIST_MODE. The toast appears only when
     * a non-empty status text is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String statusString) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist srvList = null;
        if (audioService != null) {
            srvList = audioService.getPlaylist();
        }
        if (srvList != null) {
            srvList.shuffleMode = mode;
        }
        // Save the new mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((statusString != null) && (statusString.length() > 0)) {
            showToast(statusString);
        }
    }

    /**
     * Sets the repeat mode through the service's setter and directly on the activity's playlist,
     * then stores its name under REPEAT_MODE; the toast rule matches setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String statusString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // Save the new mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((statusString != null) && (statusString.length() > 0)) {
            showToast(statusString);
        }
    }

    /**
     * Keeps exactly one of play and pause visible. Pause shows only when the caller's flag is true
     * and the service is playing this list, so a playing state of some other list still shows play
     * here.
     */
    private void updatePlayPauseButtons(boolean bButtonTest) {
        boolean showPauseButton = bButtonTest && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the URI is non-null and differs from the last one whose stats failed. Example:
     * after "u1" failed, isNewBadHtml("u1") is false, so no refetch happens, while
     * isNewBadHtml("u2") is true.
     */
    private boolean isNewBadHtml(String inHtml) {
        return inHtml != null && !inHtml.equals(lastBadHtml);
    }

    /**
     * Asks the manager service to write the playlist to the JSON file. The list travels through
     * the manager's static current-playlist slot rather than the intent, so it is set before the
     * service is started.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.class);
        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017314_27dcab4fcb_playlist.json");
        Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Empty or null messages are skipped; one toast is reused and retitled, so repeated calls
     * update a single toast.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Works only when both the service and the new list exist and the service already holds a
        // list. If the service's list is a different object, it must match the new list by
        // isSameAs or the method returns without touching the service. The service's current index
        // is used unless it is -1 or no longer points at the service's current item; then that
        // item is looked up in the new list, first by item and then by URI. The index is applied
        // when valid, the player state is copied, and the service receives the new list.
        if (audioService != null && newPlaylist != null) {
            Playlist srvList = audioService.getPlaylist();
            if (srvList != null) {
                Playlist.prepare();
                // When the service already holds the activity's own list object, no index mapping
                // is needed; only the state copy and hand-over below run.
                if (srvList != playlist) {
                    if (!srvList.isSameAs(newPlaylist)) {
                        return;
                    }
                    int curIndex = srvList.getCurrentIndex();
                    if (curIndex == -1 || !AudioItem.areSame(srvList.getItem(curIndex), audioService.getCurrentItem())) {
                        AudioItem curTrack = audioService.getCurrentItem();
                        if (curTrack != null) {
                            curIndex = newPlaylist.indexOf(curTrack);
                            if (curIndex == -1) {
                                // Lookup by URI is a second chance for an item whose other fields
                                // changed on reload. Example: current item at index 4 with its URI
                                // now at index 2 leads to setCurrentIndex(2).
                                curIndex = newPlaylist.indexOf(curTrack.uri);
                            }
                        } else {
                            curIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(curIndex)) {
                        newPlaylist.setCurrentIndex(curIndex);
                    }
                }
                // The new list takes over the service's live state so the rows show the right
                // indicator.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Caches the text in trackTitle, which is saved across recreation and compared against
     * no_track by the receiver, and finds the title view lazily.
     */
    private void setTrackTitle(String value) {
        trackTitle = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Refreshes title, time and buttons from the bound service, but only when it is playing this
     * list. A position of -1 from the service is shown as "0:00". The one-second progress loop
     * starts only while audio is actually playing.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            boolean started = isPlayingCurrentPlaylist();
            if (started) {
                if (audioService.isActive()) {
                    // trackTitleView is nulled by playTrackAt and onStop, so this refetches the
                    // now-playing text exactly after a new track starts or the activity returns.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int time = audioService.getPosition();
                    if (time != -1) {
                        setTimeText(TimeFormatter.format(time));
                    } else {
                        setTimeText("0:00");
                    }
                    // Each call posts one more progressUpdater; the loop then keeps itself going
                    // while playback continues.
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(progressUpdater, 1000L);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Self-rescheduling ticker: each run copies the service position into the seek bar (if found)
     * and the time text, then posts itself again after 1000 ms only while isPlaying holds, so it
     * stops by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int time = audioService.getPosition();
                    if (time != -1) {
                        seekBar.setProgress(time);
                        setTimeText(TimeFormatter.format(time));
                    } else {
                        seekBar.setProgress(time);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int time = audioService.getPosition();
                    if (time != -1) {
                        setTimeText(TimeFormatter.format(time));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Looks up the time view on first use and sets the text; a layout without it simply shows no
     * time.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    /**
     * Starts playback of one row: selects the index on the activity's list, takes the item from
     * the adapter, hands the list to the service and sends a PLAY intent carrying the index. It
     * needs the adapter and a service reference; when the service is not bound, it binds with the
     * same intent, and onServiceConnected refreshes the UI.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                startService(serviceIntent);
                // Nulling the view makes updatePlaybackUi refetch the now-playing text for the new
                // track.
                trackTitleView = null;
                if (serviceBound) {
                    updatePlaybackUi();
                } else {
                    serviceBinding = true;
                    bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * A foreColor of -1 means the text color is taken from the toolbar theme when one is set;
     * otherwise the given color is used. The accent color comes from the same theme. The text
     * color then tints the play, pause and stop icons and colors the title and time text.
     */
    private void applyToolbarColor(int foreColor) {
        if (foreColor == -1) {
            int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            textColor = foreColor;
        }
        altTextColor = textColor;
        int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            altTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), textColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds an OK/Cancel dialog in which both buttons share one click listener, told apart by
     * `which`. Back or an outside tap goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * Receives the audio service's local broadcasts. Every event is dropped unless the service is
     * playing this activity's list, so another list's playback does not change this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String serviceEvent = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(serviceEvent)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // valueOf requires the STATE extra to be exactly an enum constant name; a null or
                // unknown value throws.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title, switches to the pause button, stops any pause
                    // blinking with the time forced visible, and zeroes the seek bar and time.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (progressHider != null) {
                            if (timeCurrentView != null) {
                                progressHider.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // Stopped zeroes progress and shows play. The title is cleared unless it
                    // already reads no_track, which keeps that placeholder on screen.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (progressHider != null) {
                            if (timeCurrentView != null) {
                                progressHider.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (trackTitle != null) {
                            boolean isNoTrackText = trackTitle.equals(getString(R.string.no_track));
                            if (!isNoTrackText) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    // Playing refreshes everything through updatePlaybackUi, which also restarts
                    // the progress ticker, and ends any pause blink.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (progressHider != null) {
                            if (timeCurrentView != null) {
                                progressHider.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused starts the blink timer, which toggles the time view on each tick
                    // until another state stops it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (progressHider != null) {
                            progressHider.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows show per-item playback state, so any state change redraws the whole list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Applies a seek position pushed by the service, defaulting to 0 when the extra is
            // missing.
            if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(serviceEvent)) {
                if (seekBar != null) {
                    int position2 = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position2);
                    setTimeText(TimeFormatter.format(position2));
                } else {
                    int position2 = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position2));
                }
                return;
            }
            // Empty text becomes the no_track placeholder. When playback is stopped, any other
            // text is shown as "" unless the title already reads no_track; e.g. stopped with title
            // "Song A" and new text "Song B" gives an empty title.
            if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(serviceEvent)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (trackTitle != null) {
                            if (!trackTitle.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            // A service error message replaces the track title; a missing message leaves the title
            // unchanged.
            if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(serviceEvent)) {
                String msg = intent
                        .getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Handles the playlist manager's results. For LOADED and EXPANDED, the manager's current
     * playlist replaces the activity's list with repeat reset to OFF, is synced into the service
     * and shown, and LOADED also writes it back. NOT_LOADED triggers an expansion, and an ERROR
     * with status ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the list is replaced, so it compares the service's list with
                // the old activity list. It ends up false whenever the service is not bound, which
                // makes the later audioService use safe.
                boolean playListSame = true;
                if (audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
                    playListSame = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the assignment below, so the loaded list inherits the shuffle mode
                // of the list it replaces, or of the service.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist savedPlaylist = Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Order matters: the service sync happens before the adapter refresh, so any
                    // autoplay in refreshPlaylistAdapter sees the reconciled service list.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    // Writes the loaded list back to the JSON file.
                    savePlaylist();
                    if (playListSame) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (progressHider != null) {
                                    progressHider.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No stored playlist could be loaded, so one is built by expansion, which shows
                // the spinner until PLAYLIST_EXPANDED or ERROR arrives.
                expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playListSame = true;
                if (audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
                    playListSame = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist savedPlaylist = Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    if (playListSame) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshProgress();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.ERROR".equals(action)) {
                String strStatus = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (strStatus != null) {
                    // valueOf throws on a status string that is not a PlaylistStatus name; only
                    // ERROR_EXPANDING changes the UI.
                    PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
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
     * On connect it stores the service, refreshes the UI, restarts blinking if paused, then
     * reconciles playlists: an empty service gets this activity's list, and a matching service
     * list replaces the activity's own instance so both share one object with its current index
     * and state. A pending autoplay is consumed last.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef.get(); the result may be null,
            // which the checks below allow for.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (progressHider != null) {
                            progressHider.start();
                        }
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist srvList = audioService.getPlaylist();
                    if (srvList == null || srvList.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    } else {
                        if (playlist.isSameAs(srvList)) {
                            playlist = srvList;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(srvList);
                            }
                        }
                    }
                    // Computed after reconciliation: autoplay may take over only a stopped
                    // service, or one paused on a different list.
                    boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    if (autoPlayTrack >= 0) {
                        if (mayPlay) {
                            playTrackAt(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayFirst = false;
                    } else if (autoPlayFirst) {
                        if (mayPlay) {
                            playTrackAt(0);
                        }
                        autoPlayFirst = false;
                    }
                }
            }
        }

        // Android calls this only when the connection is lost unexpectedly, not on unbindService;
        // the service reference is kept and only the bound flag is cleared.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * On connect it stores the cache service and calls selectFile and then mergeAndDelete with
     * this activity's cache file name, in that order. It then starts a fresh CacheSyncTask to
     * bring row states up to date; onStop cancels that task.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578017314_27dcab4fcb_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.owner = Shoutcastradio_1578017314_27dcab4fcb.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            pendingTask = null;
        }
    };

    /**
     * Set only by cacheServiceConnection. While null, the context-menu actions fall back to start
     * intents or do nothing, as group 13 does.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Background pass over the playlist that reconciles each item's cache record with what exists
     * on disk and with the audio service's playback state. It returns whether any record changed,
     * and onPostExecute redraws the list only then. owner must be set before execute().
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578017314_27dcab4fcb owner;

        @Override
        protected Object doInBackground(Object... params) {
            boolean updated = false;
            if (owner.playlist != null && owner.audioCacheService != null) {
                // Both settings are read once per run, so a change mid-run applies from the next
                // sync.
                boolean doLock = CacheSettings.isCacheEnabled();
                boolean doAutodownload = CacheSettings.isAutoDownloadEnabled();
                if (owner.audioService != null) {
                    Playlist playingList = owner.audioService.getPlaylist();
                    Playlist currentList = owner.playlist;
                    boolean playingPlaylist = currentList.isSameAs(playingList);
                    // AudioItem.empty() stands in for the selected item when another list is
                    // playing, so isSameAs finds no selected row.
                    AudioItem selectedAudioItem = playingPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = currentList.size();
                    for (int i = 0; i < itemCount; ++i) {
                        // Checked per item so onStop's cancel(true) ends the loop quickly.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem listAudioItem = currentList.getItem(i);
                        if (listAudioItem != null) {
                            String uri = listAudioItem.uri;
                            boolean isSelectedItem = listAudioItem.isSameAs(selectedAudioItem);
                            // Only items the cache reports as downloaded get the sanity pass; the
                            // playback-state marking further down applies to every item.
                            if (owner.audioCacheService.isDownloaded(uri)) {
                                // Check download sanity
                                CacheItem item = owner.audioCacheService.getCacheItem(uri);
                                // A locked entry stays locked only while caching is enabled and
                                // its file, with a non-empty name, exists on disk; otherwise it is
                                // unlocked. Example: caching turned off, so keepIt stays false and
                                // the entry is unlocked.
                                if (item.locked) {
                                    boolean keepIt = false;
                                    if (doLock) {
                                        // It used to be locked, see if we should keep it anymore
                                        if (owner.audioCacheService != null) {
                                            if (item.fileName != null) {
                                                if (item.fileName.length() > 0) {
                                                    File cacheFile = new File(owner.audioCacheService.getFilePath(item.fileName));
                                                    keepIt = cacheFile.exists();
                                                }
                                            }
                                        }
                                    }
                                    if (!keepIt) {
                                        owner.audioCacheService.setLocked(uri, false);
                                        updated = true;
                                    }
                                } else {
                                    // An unlocked DOWNLOADED entry becomes locked when caching is
                                    // on and its file exists; otherwise it falls back to NONE.
                                    // Either way the run counts as changed.
                                    CacheItem.CacheState currentStatus = item.state;
                                    if (currentStatus == CacheItem.CacheState.DOWNLOADED) {
                                        boolean keepIt = false;
                                        if (doLock) {
                                            if (owner.audioCacheService != null) {
                                                if (item.fileName != null) {
                                                    if (item.fileName.length() > 0) {
                                                        File cacheFile = new File(owner.audioCacheService.getFilePath(item.fileName));
                                                        keepIt = cacheFile.exists();
                                                    }
                                                }
                                            }
                                        }
                                        if (keepIt) {// Set this item as locked
                                            owner.audioCacheService.setLocked(uri, true);
                                        } else {
                                            owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        updated = true;
                                    }
                                }
                                CacheItem.CacheState status = item.state;
                                // With auto-download on, queued downloadable non-live items are
                                // started here. Otherwise a PLAYING or STREAMING record is set to
                                // STOPPED below.
                                if (doAutodownload && status == CacheItem.CacheState.QUEUED) {
                                    if (listAudioItem.isDownloadable() && !listAudioItem.type.isLiveStream()) {
                                        owner.audioCacheService.downloadFile(listAudioItem.uri);
                                    }
                                } else if (status == CacheItem.CacheState.PLAYING
                                        || status == CacheItem.CacheState.STREAMING) {
                                    // Such a record is demoted to STOPPED when it is not the
                                    // service's current item in this list, which clears stale
                                    // indicators after playback moved elsewhere.
                                    if ((!playingPlaylist) || (!isSelectedItem)) {
                                        owner.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The service's current item in this list is marked STREAMING or
                            // PLAYING while it plays and PAUSED while paused, which makes it the
                            // authoritative row.
                            if (playingPlaylist) {
                                if (isSelectedItem) {
                                    if (owner.audioService.isPlaying()) {
                                        if (owner.audioService.isStreaming()) {
                                            owner.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            owner.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                        }
                                        updated = true;
                                    } else if (owner.audioService.isPaused()) {
                                        owner.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service bound, only the lock and sanity pass runs, and no
                    // playback states are touched.
                    Playlist currentList = owner.playlist;
                    int itemCount = currentList.size();
                    for (int i = 0; i < itemCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem listAudioItem = currentList.getItem(i);
                        if (listAudioItem != null) {
                            String uri = listAudioItem.uri;
                            if (owner.audioCacheService.isDownloaded(uri)) {
                                // Check download sanity
                                CacheItem item = owner.audioCacheService.getCacheItem(uri);
                                if (item.locked) {
                                    boolean keepIt = false;
                                    if (doLock) {
                                        // It used to be locked, see if we should keep it anymore
                                        if (owner.audioCacheService != null) {
                                            if (item.fileName != null) {
                                                if (item.fileName.length() > 0) {
                                                    File cacheFile = new File(owner.audioCacheService.getFilePath(item.fileName));
                                                    keepIt = cacheFile.exists();
                                                }
                                            }
                                        }
                                    }
                                    if (!keepIt) {
                                        owner.audioCacheService.setLocked(uri, false);
                                        updated = true;
                                    }
                                } else {
                                    CacheItem.CacheState currentStatus = item.state;
                                    if (currentStatus == CacheItem.CacheState.DOWNLOADED) {
                                        boolean keepIt = false;
                                        if (doLock) {
                                            if (owner.audioCacheService != null) {
                                                if (item.fileName != null) {
                                                    if (item.fileName.length() > 0) {
                                                        File cacheFile = new File(owner.audioCacheService.getFilePath(item.fileName));
                                                        keepIt = cacheFile.exists();
                                                    }
                                                }
                                            }
                                        }
                                        if (keepIt) {// Set this item as locked
                                            owner.audioCacheService.setLocked(uri, true);
                                        } else {
                                            owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (owner.playlist != null) {
                    if (owner.audioCacheService != null) {
                    }
                }
            }
            // Boxed to Boolean for the untyped AsyncTask; onPostExecute unboxes it.
            return updated;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            boolean updated = (Boolean) result;
            if (!isCancelled()) {
                if (updated) {
                    RecyclerView recycler = owner.recyclerView;
                    if (recycler != null) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Held so onStop can cancel the running sync; each cache-service connection replaces it.
     */
    private CacheSyncTask cacheTask;

    /**
     * A background color of -1 leaves the controls bar as it is. The text color is passed on, and
     * applyToolbarColor treats -1 there as "take it from the theme".
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(textColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Loads the banner into the same contentAdLayout that onCreate fills.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adView);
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
     * The share item is pinned to the action bar with its icon when sharing is enabled, or removed
     * otherwise. The refresh item is kept only when needRefreshAction is set, and a spinner
     * deferred by startRefreshProgress starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                startRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Handles action bar items; cases that set handled return true, and the rest, including the
     * shuffle items, also reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        switch (item.getItemId()) {
            case R.id.share:
                String description = "";
                // Share text prefers the service's now-playing text (skipping the no_track
                // placeholder) plus the current item's URL. When the service is idle or unbound it
                // describes the activity's current item instead, and the app name is the final
                // fallback.
                if (audioService != null && audioService.isActive()) {
                    String currentTrack = audioService.getNowPlayingText();
                    if ((currentTrack != null) && (currentTrack.length() > 0)) {
                        if (!(currentTrack.equals(getString(R.string.no_track)))) {
                            description = getString(R.string.listening_to, currentTrack);
                        }
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (item2.hasUrl()) {
                            if (description.length() > 0) {
                                description += " ";
                            }
                            description += item2.uri;
                        }
                    }
                } else {
                    if (playlist != null) {
                        int curIndex = playlist.getCurrentIndex();
                        if (curIndex != -1) {
                            AudioItem instance = playlist.getCurrentItem();
                            description = describeNowPlaying(instance);
                        }
                    }
                }
                if (description.length() == 0) {
                    description = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, description);
                startActivity(i);
                handled = true;
                break;
            // Saves the scroll row and state before expanding, so the rebuilt list can scroll back
            // to where the user was.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                getEventPrefix();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Shuffle choices pass no status text, so no toast appears for them; the repeat items
            // act only when a playlist exists.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up controls and the list, restores dialog and refresh state, then obtains the playlist.
     * When the manager is idle, an expandable playlist is requested by LOAD and arrives later
     * through PlaylistManagerReceiver, which onStart registers; otherwise the list is built from
     * resources at once. When the manager is already busy, only the flags and spinner are
     * restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578017314_27dcab4fcb_activity_title);

        // The controls layout is inflated into the stub. View.NO_ID as the inflated id keeps the
        // ids declared inside radio_controls, which the play, pause and stop lookups rely on.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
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

        // The layout must provide the recycler; it is used without a null check here and in
        // playTrackAt. Fixed size lets it skip re-measuring itself when rows change.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppInfo.getNameId(this);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key string is read exactly as onSaveInstanceState writes it; both sides must
            // stay identical.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackTitle = savedInstanceState.getString("StatusText");

            if (trackTitle != null) {
                setTrackTitle(trackTitle);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startingIntent = getIntent();
        if (startingIntent != null)
        {
            // The AutoPlayTrack extra is honoured only on a fresh start, so recreation after
            // rotation does not restart the track.
            autoPlayTrack = (savedInstanceState == null) ? startingIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            startingIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        if (!Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578017314_27dcab4fcb_track_types,
                    R.array.Shoutcastradio_1578017314_27dcab4fcb_track_files);
            // An expandable playlist is loaded from the JSON file by the manager service. Max age
            // is 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day; it drops to 0 while a
            // track-info dialog is showing or being fetched.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000L;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017314_27dcab4fcb_playlist.json");
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown immediately, with no manager round trip.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.key = "Shoutcastradio_1578017314_27dcab4fcb/radio_playlist_4";
                playlistExpander = playlistExpander.fromResources(
                        this,
                        R.array.Shoutcastradio_1578017314_27dcab4fcb_track_files,
                        R.array.Shoutcastradio_1578017314_27dcab4fcb_track_titles,
                        R.array.Shoutcastradio_1578017314_27dcab4fcb_track_descriptions,
                        R.array.Shoutcastradio_1578017314_27dcab4fcb_track_types
                );
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = getPlaylistMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.ownerClassName = getClass().getName();
                playlist = playlistExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // The manager is still working, e.g. after a rotation mid-load. The flags are
            // recomputed only on a fresh start (otherwise they came from saved state), and the
            // spinner resumes if an expansion is running.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578017314_27dcab4fcb_track_types,
                        R.array.Shoutcastradio_1578017314_27dcab4fcb_track_files);
            }
            if (Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Hardware volume keys control the music stream on this screen, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adView);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Theme colors apply until onToolbarSwatchReady supplies a swatch.
        applyToolbarColor(-1);
    }

    /**
     * Creates the two managed dialogs. The progress dialog can be cancelled, which cancels the
     * running task and removes the dialog, so the next showDialog creates it afresh. The info
     * dialog clears showingTrackInfo on OK or cancel so it is not reopened after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case GET_TRACK_INFO_DIALOG_ID:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                        }
                    }
                });
                break;
            case TRACK_INFO_DIALOG_ID:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                // The view is passed in before create(), and trackInfoView keeps a reference so
                // onPrepareDialog and onSaveInstanceState can reach its fields later.
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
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
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs before each showDialog. For the info dialog it fills every section, hiding the heading,
     * separator and text trio of any empty field. For the progress dialog it starts the fetch
     * suited to pendingItem, or posts its removal when there is no item.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG_ID:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            String title;
                            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                                title = trackInfoTitle;
                            } else {
                                title = getString(R.string.track_has_no_title);
                            }
                            titleText.setText(title);
                        }
                        View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                        View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (artistHeader != null) {
                                artistHeader.setVisibility(View.VISIBLE);
                            }
                            if (artistSeparator != null) {
                                artistSeparator.setVisibility(View.VISIBLE);
                            }
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeader != null) {
                                artistHeader.setVisibility(View.GONE);
                            }
                            if (artistSeparator != null) {
                                artistSeparator.setVisibility(View.GONE);
                            }
                            if (artistText != null) {
                                artistText.setVisibility(View.GONE);
                            }
                        }
                        View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                        View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (albumHeader != null) {
                                albumHeader.setVisibility(View.VISIBLE);
                            }
                            if (albumSeparator != null) {
                                albumSeparator.setVisibility(View.VISIBLE);
                            }
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeader != null) {
                                albumHeader.setVisibility(View.GONE);
                            }
                            if (albumSeparator != null) {
                                albumSeparator.setVisibility(View.GONE);
                            }
                            if (albumText != null) {
                                albumText.setVisibility(View.GONE);
                            }
                        }
                        View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                        View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (yearHeader != null) {
                                yearHeader.setVisibility(View.VISIBLE);
                            }
                            if (yearSeparator != null) {
                                yearSeparator.setVisibility(View.VISIBLE);
                            }
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeader != null) {
                                yearHeader.setVisibility(View.GONE);
                            }
                            if (yearSeparator != null) {
                                yearSeparator.setVisibility(View.GONE);
                            }
                            if (yearText != null) {
                                yearText.setVisibility(View.GONE);
                            }
                        }
                        View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (shoutcastHeader != null) {
                                shoutcastHeader.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastSeparator != null) {
                                shoutcastSeparator.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeader != null) {
                                shoutcastHeader.setVisibility(View.GONE);
                            }
                            if (shoutcastSeparator != null) {
                                shoutcastSeparator.setVisibility(View.GONE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setVisibility(View.GONE);
                            }
                        }
                        View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (descriptionHeader != null) {
                                descriptionHeader.setVisibility(View.VISIBLE);
                            }
                            if (descriptionSeparator != null) {
                                descriptionSeparator.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                // Posted so scrollTo runs after the new text is laid out;
                                // scrolling earlier would be clamped to the old content height.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (descriptionHeader != null) {
                                descriptionHeader.setVisibility(View.GONE);
                            }
                            if (descriptionSeparator != null) {
                                descriptionSeparator.setVisibility(View.GONE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case GET_TRACK_INFO_DIALOG_ID: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams query stream stats. A URI that failed last time is not retried
                    // and shows empty stats at once. Example: the first failure on "u" sets
                    // lastBadHtml to "u", and the next request for "u" skips the task.
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    lastBadHtml = null;
                                    showTrackInfo(item, stats);
                                }

                                @Override
                                public void onStatsFailed(String url) {
                                    lastBadHtml = item.uri;
                                    showTrackInfo(item, ShoutcastStats.empty());
                                }
                            });
                            currentTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, ShoutcastStats.empty());
                        }
                    } else {
                        pendingItem = item;
                        // One listener serves both the asset and the HTML task. Success moves the
                        // results into the dialog fields on the main thread, and failure falls
                        // back to the plain item info.
                        TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                                currentTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                                            // An empty or null fetched title falls back to the
                                            // item's own title; artist, album and year are taken
                                            // as returned.
                                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                            trackInfoArtist = artist;
                                            trackInfoAlbum = album;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(TRACK_INFO_DIALOG_ID);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTrackInfoFailed() {
                                showTrackInfo(item, ShoutcastStats.empty());
                            }
                        };
                        // Asset items resolve inside the playlist folder when one is set, e.g.
                        // folder "radio" and uri "a.mp3" open "radio/a.mp3"; a null or empty
                        // folder opens the uri as is.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(infoListener);
                            currentTask = task;
                            try {
                                String uriString = item.uri;
                                String path = (playlist != null) ? playlist.folder : null;
                                if (path != null) {
                                    if (!("".equals(path))) {
                                        uriString = path + "/" + uriString;
                                    }
                                }
                                AssetFileDescriptor afd = getAssets().openFd(uriString);
                                task.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                currentTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                                            showTrackInfo(item, ShoutcastStats.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            HtmlInfoTask task = new HtmlInfoTask(infoListener);
                            currentTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else if (handler != null) {
                    // Removal is posted, not done inline, because this runs while the dialog is
                    // being prepared.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Shared end point of the info fetch. It clears the task and pending item, then on the main
     * thread removes the progress dialog, fills the fields and shows the info dialog. Artist,
     * album and year are always blanked here, and the stats section is built only for a real stats
     * object.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GET_TRACK_INFO_DIALOG_ID);
                    String shoutcast = "";
                    if (stats != null) {
                        // ShoutcastStats.empty() is compared by reference, so only that exact
                        // instance counts as "no stats".
                        if (stats != ShoutcastStats.empty()) {
                            String linesep = System.getProperty("line.separator");
                            // A known song title is placed under the station title after a blank
                            // line, separated by the platform line separator.
                            if (stats.getSongTitle().length() > 0) {
                                trackInfoTitle = item.title + linesep + linesep + stats.getSongTitle();
                            } else {
                                trackInfoTitle = item.title;
                            }
                            // Any non-zero status reads as online. Listener counts, peak, maximum
                            // and bitrate follow, one per line, with no trailing separator after
                            // the bitrate.
                            shoutcast += getString(
                                    (stats.status != 0) ? R.string.metadata_status_online :
                                            R.string.metadata_status_offline
                            ) + linesep;
                            shoutcast += getString(R.string.metadata_current_listeners,
                                    stats.currentListeners, stats.uniqueListeners
                            ) + linesep;
                            shoutcast += getString(R.string.metadata_peak_listeners,
                                    stats.peakListeners
                            ) + linesep;
                            shoutcast += getString(R.string.metadata_max_listeners,
                                    stats.maxListeners
                            ) + linesep;
                            shoutcast += getString(R.string.metadata_bitrate,
                                    stats.bitrate
                            );
                        } else {
                            trackInfoTitle = item.title;
                        }
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Delegates to the shared ParentChecker with the "material" argument.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * The parent class names come from a resource string array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Flags that the instance is being retained across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves dialog and refresh state under the keys onCreate reads back. The pending item is saved
     * only while non-null, and the description scroll is read live from the open dialog, so a
     * rotation keeps the user's place.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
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
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", trackTitle);
    }

    /**
     * Reads the player type, binds the audio service (unless bound or already binding) with a
     * START intent, binds the cache service, and registers the three receivers once each; the null
     * checks prevent double registration. The final UI refresh does nothing until the service
     * connects, and onServiceConnected repeats it.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017314_27dcab4fcb.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll row and player state every time the activity leaves the foreground.
        savePlaybackState();
        configChanging = false;
    }

    /**
     * Ads are refreshed on return only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    /**
     * Cancels any info fetch so its callbacks do not show dialogs on a destroyed activity, and
     * drops the service reference.
     */
    @Override
    public void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Mirrors onStart: saves an expandable playlist unless the manager is already saving, cancels
     * the cache sync, unbinds both services, unregisters and nulls the receivers so onStart
     * registers them again, forgets cached views and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Shoutcastradio_1578017314_27dcab4fcb_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // serviceBinding is reset only after a completed binding.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The next updatePlaybackUi sees a null title view and refetches the now-playing text.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578017314_27dcab4fcb_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Control bar clicks. Play sends the activity's list to the service with its current index, or
     * 0 without a playlist. Next and previous go through the service when it plays this list, and
     * otherwise only move the local selection and redraw. Shuffle toggles between the two modes,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int index = playlist != null ? playlist.getCurrentIndex() : 0;
                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
                        getEventPrefix();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    } else if (playlist != null) {
                        // The local selection moves without starting playback; the list is redrawn
                        // so the newly selected row shows.
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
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
                case R.id.indicator_shuffle:
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    Playlist.RepeatMode currentMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (currentMode) {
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
                default:
                    break;
            }
        }
    }

    /**
     * Returning from the write-settings screen. The decision rests on re-checking
     * canWriteSettings, not on resultCode; if allowed and a request is pending, the flow continues
     * to the storage-permission step, and otherwise the pending pair is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_SETTINGS) {
            //Check if permission was granted
            if (canWriteSettings()) {
                if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1)) {
                    setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code is the ringtone type passed to requestPermissions. The sound is set only
     * when the first result is granted; an empty array, meaning the prompt was interrupted, counts
     * as denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case RINGTONE_PERMISSIONS_REQUEST_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case RINGTONE_PERMISSIONS_REQUEST_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case RINGTONE_PERMISSIONS_REQUEST_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every answer, granted or not and for unrelated codes too, so a stale
        // request cannot be replayed later.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

}
