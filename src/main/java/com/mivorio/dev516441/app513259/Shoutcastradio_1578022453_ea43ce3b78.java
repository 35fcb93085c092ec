/*
 * Shows a radio playlist in a RecyclerView and controls playback through a bound AudioService,
 * with a bound AudioCacheService handling downloads and cache state. If the playlist can be
 * expanded, onCreate asks the playlist manager service to load it, and PlaylistManagerReceiver
 * installs the result. Otherwise onCreate builds the playlist straight from string-array
 * resources. onStart binds both services and registers three local broadcast receivers, and onStop
 * reverses these steps. When the playback connection comes up, it reconciles the activity's
 * playlist with the service's and may start auto-play. Service broadcasts drive the title, elapsed
 * time and play/pause buttons, and a CacheSyncTask reconciles each cache entry with playback state
 * off the main thread.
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
 * Acts as its own click listener for the transport buttons and as the PlaylistAdapter's row-click
 * and context-menu listener, so every user action on the list or controls ends up in a method of
 * this class.
 */
public class Shoutcastradio_1578022453_ea43ce3b78 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Dialog ids for showDialog. DIALOG_PROGRESS is shown first, and its onPrepareDialog branch
     * starts the info lookup. When the lookup finishes, showTrackInfo removes the progress dialog
     * and shows DIALOG_TRACK_INFO.
     */
    protected static final int DIALOG_TRACK_INFO = 2;
    protected static final int DIALOG_PROGRESS = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. Each key must match
     * between the two places, or the value silently comes back as null, false or 0.
     */
    static final String LAST_BAD_HTML = "LastBad7Html";
    static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String TRACK_TITLE = "TrackInfoTitle";
    static final String TRACK_ALBUM = "TrackInfoAlbum";
    static final String TRACK_ARTIST = "TrackInfoArtist";
    static final String TRACK_YEAR = "TrackInfoYear";
    static final String TRACK_SHOUTCAST = "TrackInfoShoutcast";
    static final String TRACK_DESCRIPTION = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    static final String STATUS_TEXT = "StatusText";
    static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * File name given to the playlist manager for the LOAD, EXPAND and SAVE requests, so all three
     * operate on the same stored playlist.
     */
    static final String PLAYLIST_FILE = "Shoutcastradio_1578022453_ea43ce3b78_playlist.json";
    /**
     * These four array resources are always passed together: to Playlist.isExpandable, to the
     * expander's fromResources, and as extras on the EXPAND request.
     */
    protected static final int FILES_RESOURCE = R.array.Shoutcastradio_1578022453_ea43ce3b78_track_files;
    protected static final int TITLES_RESOURCE = R.array.Shoutcastradio_1578022453_ea43ce3b78_track_titles;
    protected static final int DESCRIPTIONS_RESOURCE = R.array.Shoutcastradio_1578022453_ea43ce3b78_track_descriptions;
    protected static final int TRACK_TYPES_RESOURCE = R.array.Shoutcastradio_1578022453_ea43ce3b78_track_types;
    /**
     * Per-activity cache file that the cache connection merges into the shared "audio_cache.dat"
     * and then deletes.
     */
    protected static final String CACHEFILE = "Shoutcastradio_1578022453_ea43ce3b78_cache.dat";
    protected static final String EVENT_TYPE = "Radio";

    private static boolean sEnabled = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the "material" parent can be
     * reached from this activity.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();

    private int toolbarColor;
    /**
     * Last text put into the title view. It is saved across recreation and compared against the
     * no_track string to decide whether a stop should blank the title.
     */
    private String statusText;

    /**
     * The playlist the list shows. It stays null while the playlist manager is still loading;
     * PlaylistManagerReceiver assigns it when the load or expand broadcast arrives.
     */
    private Playlist currentPlaylist;
    private boolean playlistExpandable;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;

    private TextView timeCurrentView;
    private TextView trackTitleView;
    private SeekBar seekBar;

    /**
     * True only on a fresh launch that did not come from the notification. It is cleared after the
     * first auto-play attempt, so auto-play happens at most once per launch.
     */
    private boolean autoPlayOnStart;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist can
     * be expanded and is preserved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records that refresh progress was requested before the menu existed. onCreateOptionsMenu
     * then starts the progress once the refresh item is found.
     */
    private boolean startProgressWhenReady;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * A sound type (1 ringtone, 2 notification, 3 alarm) and a track waiting on a permission
     * answer. -1 in either field means nothing is pending.
     */
    private int pendingSoundType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Stays -1 until onCreate fills it from AppInfo.getNameId. It is later passed to
     * AppInfo.getAppName when building fallback share text.
     */
    int themeColor = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast is reused so that quick toggles replace the visible message instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    private int accentColor = -536870913;
    private int secondaryColor = -536870913;

    private AudioService audioService;
    /**
     * serviceBindRequested is set as soon as bindService is called, so onStart does not bind a
     * second time before onServiceConnected sets serviceBound. onStop clears both flags.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    private LocalBroadcastManager localBroadcastManager;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Toggled by blinkTimer on each tick to alternate the time view between visible and invisible
     * while paused.
     */
    private boolean blinkVisible = false;

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread even when they are posted from a task callback.
     */
    private final Handler handler = new Handler();

    /**
     * Content of the track-info dialog. showTrackInfo fills these fields, onPrepareDialog renders
     * them, and they are saved so the dialog can be rebuilt after rotation.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    private View trackInfoView;
    TrackInfoTask trackInfoTask;
    private CacheSyncTask cacheSyncTask;
    /**
     * The item whose info is currently being fetched. A non-null value means the progress dialog
     * is up; it is saved under GETTING_TRACK_INFO so onCreate can treat the dialog as still
     * showing.
     */
    AudioItem trackInfoItem;
    /**
     * isNewHtml compares a stream URI against this value; when they are equal, the stats request
     * is skipped and an empty result is shown at once.
     */
    volatile String lastBadHtml;
    boolean showingTrackInfo;
    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs when the activity is being
     * recreated for a configuration change, and cleared again in onPause.
     */
    private boolean retainingConfig;
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none. It is consumed
     * once, either by the service connection or by updateAdapter, whichever has both the playlist
     * and the service first.
     */
    private int autoPlayTrack = -1;

    private TrackInfoLoader trackInfoLoader;

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return EVENT_TYPE;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022453_ea43ce3b78_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the shared activity_000_classes array resource, not
        // from this class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A swatch of -1 means no colour is available, so the controls bar keeps its layout colour.
     * textColor is still forwarded; applyTheme treats -1 as a request to derive the accent from
     * the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor) {
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout llToolbar = (LinearLayout) findViewById(R.id.music_controls);
            if (llToolbar != null) {
                llToolbar.setBackgroundColor(toolbarColor);
            }
        }
        applyTheme(textColor);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The share item is promoted to the action bar with its icon only when shareMenuEnabled is
     * set; otherwise it is removed. The refresh item is kept only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            // The reference is kept so showRefreshProgress and hideRefreshProgress can expand or
            // collapse its action view later. If progress was requested while the menu did not
            // exist yet, it starts here.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // result is true for handled items; anything left false falls through to
        // super.onOptionsItemSelected.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.refresh:
                // Saves the list position first, then asks the playlist manager to rebuild the
                // playlist, which shows refresh progress until the expanded or error broadcast
                // arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            // Share text priority: the service's now-playing text plus the current item's URI,
            // then the local playlist's current item, then the app name. For example, now-playing
            // "Song A" with a URL item gives listening_to("Song A") followed by a space and the
            // URI.
            case R.id.share: {
                String shareMsg = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as if it were a song title.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareMsg = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.hasUrl()) {
                        if (shareMsg.length() > 0) {
                            shareMsg += " ";
                        }

                        shareMsg += item2.uri;
                    }
                } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    shareMsg = buildNowPlayingText(currentPlaylist.getCurrentItem());
                }
                if (shareMsg.length() == 0) {
                    String appName = AppInfo.getAppName(this, themeColor);
                    shareMsg = getString(R.string.listening_to, appName);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                startActivity(intent);
                result = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Playback commands go to the service as intents through startService, using
                    // action strings the service itself provides, rather than as direct method
                    // calls.
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                result = true;
                break;
            default:
                break;
        }

        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is handed this playlist first so that TRACK_INDEX refers to the
                    // right list. Index 0 is used when there is no playlist.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = 3;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
                            currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, the service moves to the previous
                // track. Otherwise only the local index moves and the list is redrawn, so the next
                // Play starts from there.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (currentPlaylist != null) {
                    currentPlaylist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (currentPlaylist != null) {
                    currentPlaylist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between its two modes and confirms the change with a toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no
                // playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = currentPlaylist != null ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Joins title, album, artist and year as "title (album, artist, year)", leaving out empty
     * parts and their commas, then appends the URI when the item has one. For example, title "T",
     * album "A", no artist and year "Y" gives "T (A, Y)". Without a title, only the URI is used.
     * The result is always wrapped in listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.title;
            String album = item.album;
            String artist = item.artist;
            String year = item.year;
            if (title != null && title.length() > 0) {
                result = title;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    result += " (";
                    if (haveAlbum) {
                        result += album;
                        if (haveArtist) {
                            result += ", " + artist;
                            if (haveYear) {
                                result += ", " + year;
                            }
                        } else if (haveYear) {
                            result += ", " + year;
                        }
                    } else if (haveArtist) {
                        result += artist;
                        if (haveYear) {
                            result += ", " + year;
                        }
                    } else if (haveYear) {
                        result += year;
                    }
                    result += ")";
                }
                if (item.hasUrl()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.uri;
                }
            } else {
                String mediaUri = item.uri;
                if (mediaUri != null && mediaUri.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * The mode is applied to the service and to the local playlist and stored as REPEAT_MODE in
     * the player preferences. commit writes synchronously. Menu selections pass a null message, so
     * they change the mode without a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String logMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }
        SharedPreferences sp = getPlayerPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (logMessage != null && logMessage.length() > 0) {
            showToast(logMessage);
        }
    }

    /**
     * Both the local playlist and the service's playlist are updated; after onServiceConnected
     * adopts the service's playlist they can be the same object. The mode is stored as
     * PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String logMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
        }
        Playlist ap = null;
        if (audioService != null) {
            ap = audioService.getPlaylist();
        }
        if (ap != null) {
            ap.shuffleMode = mode;
        }
        SharedPreferences sp = getPlayerPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (logMessage != null && logMessage.length() > 0) {
            showToast(logMessage);
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. Dismissing
     * with back or a touch outside goes only to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * With -1, the accent is taken from the text colour of the toolbar_theme attribute. If that
     * attribute does not resolve (0), accentColor keeps its previous value. secondaryColor falls
     * back to the accent when the theme gives none. The accent is then applied as an SRC_IN tint
     * to play, pause and stop and as the text colour of the title and time views.
     */
    private void applyTheme(int newAccentColor) {
        if (newAccentColor == -1) {
            final int themeId = ThemeUtils.resolveAttr(Shoutcastradio_1578022453_ea43ce3b78.this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            accentColor = newAccentColor;
        }
        secondaryColor = accentColor;
        final int themeId = ThemeUtils.resolveAttr(Shoutcastradio_1578022453_ea43ce3b78.this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
        }
        ImageView image = (ImageView) findViewById(R.id.play);
        if (image != null) {
            image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(accentColor);
        }
        text = (TextView) findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(accentColor);
        }
        image = (ImageView) findViewById(R.id.stop);
        if (image != null) {
            image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The local broadcast manager must exist before onStart registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578022453_ea43ce3b78_activity_title);

        // The controls layout has to be inflated from the stub before the play, pause and stop
        // buttons can be found by id below.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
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

        // The layout must contain the recycler view; the next calls use it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1) {
            themeColor = AppInfo.getNameId(this);
        }

        // The local flag also counts an in-flight lookup as showing, so the playlist load below
        // asks for a zero max age without changing the saved showingTrackInfo field.
        boolean isShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = isShowingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO, false);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                // Track info was still being retrieved, so the dialog was showing
                isShowingTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString(TRACK_TITLE);
            trackAlbum = savedInstanceState.getString(TRACK_ALBUM);
            trackArtist = savedInstanceState.getString(TRACK_ARTIST);
            trackYear = savedInstanceState.getString(TRACK_YEAR);
            trackShoutcast = savedInstanceState.getString(TRACK_SHOUTCAST);
            trackDescription = savedInstanceState.getString(TRACK_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY, false);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION, false);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE, false);
        }

        boolean autoPlayed = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play extra is read only on a fresh create, so recreation after rotation
            // does not start the track again.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            autoPlayed = intent.getBooleanExtra("fromNotification", false);
        }
        // For example, a fresh launch with "fromNotification" true gives autoPlayOnStart false, so
        // tapping the notification does not restart playback.
        autoPlayOnStart = (savedInstanceState == null) && !autoPlayed;

        // If the manager is not already loading, an expandable playlist is requested from the
        // manager; otherwise the playlist is built from resources and the adapter is attached
        // immediately. If a load is already running, currentPlaylist stays null until the loaded
        // broadcast arrives.
        if (!Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE, FILES_RESOURCE);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 0 while track info is showing and 86,400,000 ms (24 hours)
                // otherwise.
                long ageMillis = showingTrackInfo || isShowingTrackInfo ? 0L : 86400000L; // Force if showing track info
                Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.action.LOAD",
                        null, Shoutcastradio_1578022453_ea43ce3b78.this, Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.class);
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);
                startService(serviceIntent);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578022453_ea43ce3b78/radio_playlist_29";
                Playlist.PlaylistExpander loaded = expander.fromResources(this, FILES_RESOURCE, TITLES_RESOURCE, DESCRIPTIONS_RESOURCE, TRACK_TYPES_RESOURCE);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.id = Shoutcastradio_1578022453_ea43ce3b78.this.getClass().getName();
                currentPlaylist = loaded.build();
                updateAdapter();
            }
        } else {
            // After recreation these flags already came from the bundle, so they are only
            // recomputed on a fresh create.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE, FILES_RESOURCE);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(Shoutcastradio_1578022453_ea43ce3b78.this, (LinearLayout) Shoutcastradio_1578022453_ea43ce3b78.this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Runs after the controls are inflated, so the derived colours reach the buttons and text
        // views.
        applyTheme(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The view is looked up lazily because trackTitleView is cleared in onStop and playTrack.
     */
    private void setTitleText(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Pause is shown only when playback was requested and this playlist is the one the service
     * holds. For example, showPause true while the service plays another playlist still shows
     * Play.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        showPause = showPause && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the local index, then sends a play intent only if the adapter yields an item and the
     * service is known. Clearing trackTitleView makes refreshPlaybackUi re-read the title from the
     * service. If the service is not bound, the same intent is used to bind, and the connection
     * callback refreshes the UI.
     */
    private void playTrack(int trackIndex) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(trackIndex);
        }
        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1578022453_ea43ce3b78.this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Update UI
            trackTitleView = null;
            if (!serviceBound) {
                // Start and bind to service
                serviceBindRequested = true;
                bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * The service instance comes from the binder's serviceRef. If the service is paused on this
     * playlist, the time view starts blinking.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder) iBinder;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            if (audioService != null && isPlaylistActive()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            // If the service holds no playlist, it is given this one. If it holds an equal one,
            // the activity and adapter adopt the service's object, so index and state changes are
            // shared with it.
            if (currentPlaylist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (currentPlaylist.isSameAs(servicePlaylist)) {
                        currentPlaylist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // Auto-play is allowed when the service is stopped, or paused on another playlist.
                // A pending autoPlayTrack wins over autoPlayOnStart, and both are cleared, so only
                // one attempt happens. For example, the service paused on this same playlist
                // blocks auto-play, so a paused track is not replaced.
                boolean active = currentPlaylist.isSameAs(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !active);
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1578022453_ea43ce3b78.this.playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        Shoutcastradio_1578022453_ea43ce3b78.this.playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
        }

        // Only the flag changes; audioService keeps its last reference until onDestroy clears it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cache first switches to the shared file and merges this activity's file into it,
            // then a CacheSyncTask reconciles entries against the current playlist in the
            // background.
            ServiceBinder binder = (ServiceBinder) iBinder;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete(CACHEFILE);
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578022453_ea43ce3b78.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping trackInfoLoader ties it to the cache connection's lifetime.
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is re-read on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The guard prevents a second bind while an earlier one has not connected yet. The START
        // intent only binds here; it is not sent with startService.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, Shoutcastradio_1578022453_ea43ce3b78.this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and sets
        // the field back to null, so each start registers exactly once.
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Does nothing until the playback service is connected, because it needs both audioService
        // and an active playlist.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An in-flight lookup item is saved so onCreate can treat the progress dialog as still
        // showing after recreation.
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the info dialog is
        // showing; otherwise the previous trackInfoScrollY is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_TITLE, trackTitle);
        outState.putString(TRACK_ALBUM, trackAlbum);
        outState.putString(TRACK_ARTIST, trackArtist);
        outState.putString(TRACK_YEAR, trackYear);
        outState.putString(TRACK_SHOUTCAST, trackShoutcast);
        outState.putString(TRACK_DESCRIPTION, trackDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The ad refresh on return to the activity is tied to playlists that can be expanded.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the track index and the group id selects the action, matching
        // how onCreateItemContextMenu adds items. Branches that need a service call set
        // serviceIntent, which is started after the switch. Unknown groups go to super.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            Intent serviceIntent = null;
            boolean logEvent = false;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set a ringtone, notification sound or alarm. Without
                // WRITE_SETTINGS access, the settings screen is requested first and the storage
                // permission is checked afterwards.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, trackIndex);
                        } else {
                            requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, trackIndex);
                        } else {
                            requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, trackIndex);
                        } else {
                            requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(trackIndex);
                            if (audioItem != null) {
                                String shareMsg = buildNowPlayingText(audioItem);
                                if (shareMsg.length() == 0) {
                                    String appName = AppInfo.getAppName(this, themeColor);
                                    shareMsg = getString(R.string.listening_to, appName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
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
                // Opening DIALOG_PROGRESS is all that happens here; onPrepareDialog reads
                // trackInfoItem and starts the lookup.
                case 6:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                // Downloads the item and then plays it. The play PendingIntent carries the
                // playlist id, manager prefix and a nested PendingIntent that loads the playlist,
                // so the service can rebuild the queue when the download completes. Live streams
                // and non-downloadable items are ignored.
                case 11:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(trackIndex);
                        // Only downloadable items that are not live streams
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            int taskId = IdGenerator.next();
                            Playlist queue = currentPlaylist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, Shoutcastradio_1578022453_ea43ce3b78.this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (queue != null) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", queue.id);
                            }
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.getPackagePrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }

                            // Need to ensure that the playlist is loaded
                            Intent loadingIntent = Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.createLoadIntent(Shoutcastradio_1578022453_ea43ce3b78.this, PLAYLIST_FILE);

                            // Each PendingIntent gets a fresh request code from IdGenerator,
                            // because PendingIntents that differ only in extras would otherwise
                            // resolve to the same one.
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(Shoutcastradio_1578022453_ea43ce3b78.this, IdGenerator.next(), loadingIntent, 0));

                            PendingIntent intent = PendingIntent.getService(Shoutcastradio_1578022453_ea43ce3b78.this, taskId, playIntent, 0);
                            if (intent != null) {
                                // When the cache service is bound it is called directly; otherwise
                                // a DOWNLOAD intent with the autoplay intent is started after the
                                // switch, which creates the service.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, intent);
                                } else {
                                    serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", intent);
                                }
                                logEvent = true;
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Same download path but without autoplay.
                case 12:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            } else {
                                audioCacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; unlike download and delete, there is
                // no intent fallback.
                case 13:
                    if (currentPlaylist != null && audioCacheService != null) {
                        AudioItem audioItem = currentPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 19:
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            } else {
                                audioCacheService.deleteFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(trackIndex);
                    logEvent = true;
                    break;
                // Pause (16) and stop (17) act only when the item is the current track of the
                // playlist the service is playing; otherwise the selection does nothing.
                case 16:
                    if (audioService != null && currentPlaylist != null) {
                        boolean active = currentPlaylist.isSameAs(audioService.getPlaylist());
                        if (active && currentPlaylist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && currentPlaylist != null) {
                        boolean active = currentPlaylist.isSameAs(audioService.getPlaylist());
                        if (active && currentPlaylist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        }
                    }
                    break;
                // Resets the saved progress to 0. If the item is currently playing in this
                // playlist, playback is stopped first. The list is redrawn only when something
                // changed.
                case 18:
                    if (audioService != null && currentPlaylist != null) {
                        boolean notifyAdapter = false;
                        boolean active = currentPlaylist.isSameAs(audioService.getPlaylist());
                        if (active && currentPlaylist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(currentPlaylist.getUri(trackIndex), 0);
                            }
                            notifyAdapter = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getUri(trackIndex), 0);
                            notifyAdapter = true;
                        }
                        if (notifyAdapter) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            if (serviceIntent != null) {
                startService(serviceIntent);
            }
            if (logEvent) {
                getEventName();
                getActivityTitleForAnalytics();
            }
            // Any recognised group reports the selection as handled, even when its conditions left
            // nothing to do.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list position and track on every pause, so restoreListIndex has a recent
        // value.
        saveListState();
        retainingConfig = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved when the activity leaves the screen, unless a save is
        // already running.
        if (playlistExpandable && !Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // Cancelling the sync task makes its loop stop at the next isCancelled check, and
        // onPostExecute then skips the adapter refresh.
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
        // Clearing the cached views makes them be looked up again after the next start, when the
        // title is also re-read from the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts the lookup's background thread if it is running.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Accepts only the three RingtoneManager types; anything else throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resId = 0;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(resId);
    }

    /**
     * Checks in order: external storage mounted, playlist present, index valid, item not a live
     * stream, and a phone radio when setting a ringtone. Each failure shows its own toast. On
     * success the work goes to SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem audioItem = null;
                if (currentPlaylist.isValidIndex(trackIndex)) {
                    audioItem = currentPlaylist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on every showDialog, so the info dialog re-reads the track fields each time and the
     * progress case starts a new lookup each time.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Each section's heading, divider and text are shown only when its value is non-empty.
            // The title falls back to the track_has_no_title string instead of being hidden.
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            if (trackTitle != null && trackTitle.length() > 0) {
                                textView.setText(trackTitle);
                            } else {
                                textView.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackArtist != null && trackArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackAlbum != null && trackAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackYear != null && trackYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackShoutcast != null && trackShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackDescription != null && trackDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackDescription);
                                textView.setVisibility(View.VISIBLE);
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // The scroll is posted so it runs after the new text has been
                                    // laid out; before that, the content height would limit how
                                    // far it can scroll.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            // Live streams query stream stats unless their URI equals lastBadHtml, in which case
            // an empty result is shown. File items read tags: assets through AssetInfoTask, others
            // through HtmlInfoTask. Each task is kept in trackInfoTask so cancelling the dialog
            // can stop it.
            case DIALOG_PROGRESS: {
                final AudioItem anItem = trackInfoItem;
                if (anItem != null) {
                    if (anItem.type.isLiveStream()) {
                        if (isNewHtml(anItem.uri)) {
                            trackInfoItem = anItem;
                            StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    showTrackInfo(anItem, stats);
                                }
                            };

                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{anItem.uri});
                        } else {
                            showTrackInfo(anItem, ShoutcastStats.empty());
                        }
                    } else {
                        trackInfoItem = anItem;
                        final TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                                // The copy keeps the original URI, description and type, and uses
                                // the item's own title when the tags have none.
                                AudioItem tagged = new AudioItem(anItem.uri, title != null ? title : anItem.title, anItem.description, anItem.type);
                                tagged.album = album;
                                tagged.artist = artist;
                                tagged.year = year;
                                showTrackInfo(tagged, ShoutcastStats.empty());
                            }
                        };
                        if (anItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String uri = anItem.uri;
                                String assetFolder = currentPlaylist != null ? currentPlaylist.folder : null;
                                // Asset paths are relative to the playlist folder. For example,
                                // folder "radio" and URI "a.mp3" open "radio/a.mp3".
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    uri = assetFolder + "/" + uri;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(uri);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(anItem, ShoutcastStats.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            HtmlInfoTask htmlTask = new HtmlInfoTask(callback);
                            trackInfoTask = htmlTask;
                            htmlTask.execute(new String[]{anItem.uri});
                        }
                    }
                } else {
                    // With no item (for example after recreation without one), the progress dialog
                    // is removed on the next loop pass instead of staying up.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * A null URL counts as not new.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Can be called from a task callback, so the task fields are cleared at once and the UI work
     * is posted to the main-thread handler. The progress dialog is removed before the info dialog
     * is shown.
     */
    void showTrackInfo(final AudioItem anItem, final ShoutcastStats stats) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    // ShoutcastStats.empty() is a marker meaning no stats. It is compared by
                    // identity, not by content.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        // With stats, the song title goes under the item title after a blank line.
                        // For example, "Radio" and "Tune" give "Radio", an empty line, then
                        // "Tune". A non-zero status reads as online, followed by listener counts
                        // and bitrate, one per line.
                        String sep = System.getProperty("line.separator");
                        trackTitle = stats.getSongTitle().length() > 0 ?
                                anItem.title + sep + sep + stats.getSongTitle() :
                                anItem.title;
                        String statusText = (stats.status != 0 ? getString(R.string.metadata_status_online) :
                                getString(R.string.metadata_status_offline))
                                + sep
                                + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + sep
                                + getString(R.string.metadata_peak_listeners, stats.peakListeners) + sep
                                + getString(R.string.metadata_max_listeners, stats.maxListeners) + sep
                                + getString(R.string.metadata_bitrate, stats.bitrate);
                        trackShoutcast = statusText;
                    } else {
                        trackTitle = anItem.title;
                        trackShoutcast = "";
                    }
                    // A stream shows no artist, album and year; a file shows the tags its lookup put
                    // on the item.
                    trackArtist = anItem.type.isLiveStream() ? "" : anItem.artist;
                    trackAlbum = anItem.type.isLiveStream() ? "" : anItem.album;
                    trackYear = anItem.type.isLiveStream() ? "" : anItem.year;
                    trackDescription = anItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(anItem.uri);
                }
            });
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the file at the
     * service's path exists.
     */
    boolean isCachedFilePresent(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Reads and updates the activity's playlist and the cache entries on a background thread. It
     * returns true when any entry changed, so onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

        Shoutcastradio_1578022453_ea43ce3b78 activity;

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(Object... voids) {
            boolean result = false;
            // Without a playlist or a bound cache service, nothing is reconciled and false is
            // returned.
            if (activity.currentPlaylist != null && activity.audioCacheService != null) {
                final boolean allowDownload = CacheSettings.isCacheEnabled();
                boolean allowQueue = CacheSettings.isAutoDownloadEnabled();
                // When the playback service is connected, the locking rules are combined with
                // queue and playing-state rules. Otherwise only the locking rules below apply.
                if (activity.audioService != null) { // Do this only if the service has been started for this activity
                    boolean active;
                    boolean isCurrent;
                    AudioItem serviceItem;
                    active = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
                    if (active) {
                        // When this playlist is not the one being played, serviceItem gets a
                        // non-null empty item, so the comparison with each entry still has an item
                        // to compare.
                        serviceItem = activity.audioService.getCurrentItem();
                    } else {
                        serviceItem = AudioItem.empty();
                    }
                    for (int i = 0, size = activity.currentPlaylist.size(); i < size; i++) {
                        // Checked on every item, so a cancel from onStop ends the loop partway
                        // through.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            CacheItem cacheItem;
                            isCurrent = item.isSameAs(serviceItem);
                            if (activity.audioCacheService.isDownloaded(key)) {
                                cacheItem = activity.audioCacheService.getCacheItem(key);
                                // A locked entry is unlocked when caching is disabled or its file
                                // is gone. An unlocked DOWNLOADED entry is locked if caching is on
                                // and the file exists, and is reset to NONE otherwise.
                                if (cacheItem.locked) {
                                    if (!allowDownload || !activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(key, false);
                                        result = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (allowDownload && activity.isCachedFilePresent(cacheItem.fileName)) {
                                            activity.audioCacheService.setLocked(key, true);
                                        } else {
                                            activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued entries are downloaded only when auto-download is on. A
                                // PLAYING or STREAMING mark is changed to STOPPED on any entry
                                // that is not the current item of the active playlist.
                                if (allowQueue && cacheState == CacheItem.CacheState.QUEUED) {
                                    // Avoid trying to download live streams
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    boolean change = false;
                                    if (!active) {
                                        change = true;
                                    } else if (!isCurrent) {
                                        change = true;
                                    }
                                    if (change) {
                                        activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The audio service decides which track is playing
                            if (active && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setStatus(key, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                    result = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0, size = activity.currentPlaylist.size(); i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (activity.audioCacheService.isDownloaded(key)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);
                                if (cacheItem.locked) {
                                    if (!allowDownload || !activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(key, false);
                                        result = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (allowDownload && activity.isCachedFilePresent(cacheItem.fileName)) {
                                            activity.audioCacheService.setLocked(key, true);
                                        } else {
                                            activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.currentPlaylist != null) {
                    final AudioCacheService cacheService = activity.audioCacheService;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task never touches the adapter, even if it had already changed entries.
            if (!isCancelled()) {
                if (result && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(final int position) {
        // RecyclerView.NO_POSITION is -1, so clicks on rows that are no longer bound are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Gives the manager a playlist shell built from the expander's key and modes, then asks it to
     * expand from the four array resources and save the result. Refresh progress stays visible
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578022453_ea43ce3b78/radio_playlist_29";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = Shoutcastradio_1578022453_ea43ce3b78.this.getClass().getName();
        Playlist playlist = expander.build();
        Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.setCurrentPlaylist(playlist);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", FILES_RESOURCE);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", TITLES_RESOURCE);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", DESCRIPTIONS_RESOURCE);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", TRACK_TYPES_RESOURCE);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        showRefreshProgress();
    }

    /**
     * Repeat and shuffle preferences live in a file shared under the AudioActivity name, separate
     * from the activity's own preferences used for list position.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Takes the mode from the local playlist first, then from the service, then falls back to
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    private void restoreListIndex() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible, together with the
     * current track and player state, in this activity's own preferences.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playerState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Creates the adapter the first time and later only swaps its playlist, then restores the
     * scroll position. When the playlist arrives after the service connected, it applies the same
     * auto-play rules as the connection callback and clears autoPlayOnStart after an attempt.
     */
    private void updateAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_shoutcastradio_1578022453_ea43ce3b78));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }
            restoreListIndex();
            if (currentPlaylist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean active = currentPlaylist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !active)) {
                        Shoutcastradio_1578022453_ea43ce3b78.this.playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayOnStart) {
                    boolean active = currentPlaylist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !active)) {
                        Shoutcastradio_1578022453_ea43ce3b78.this.playTrack(0);
                    }
                } else {
                    return;
                }
                autoPlayOnStart = false;
            }
        }
    }

    /**
     * True only when the service holds a playlist equal to the local one, as judged by isSameAs.
     */
    protected boolean isPlaylistActive() {
        boolean result = audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist());
        return result;
    }

    /**
     * The group ids used here match the cases in onContextItemSelected, and the track index is
     * stored as the item id. Ringtone is offered only on devices with a phone radio.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, final int trackIndex) {
        if (currentPlaylist != null && currentPlaylist.isValidIndex(trackIndex)) {
            AudioItem item = currentPlaylist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, trackIndex, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, trackIndex, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, trackIndex, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The sound type doubles as the permission request code, so onRequestPermissionsResult can map
     * 1, 2 or 3 back to the RingtoneManager type. Pending values are kept until an answer arrives
     * and are cleared on cancel or decline.
     */
    private void setSoundWithPermission(int type, int trackIndex) {
        this.pendingSoundType = type;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1578022453_ea43ce3b78.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingSoundType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingSoundType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // With the permission already granted, the type is mapped to its RingtoneManager
            // constant and the sound is set at once.
            switch (type) {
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
            pendingSoundType = -1;
            pendingTrackIndex = -1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingSoundType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Opens the system screen for modifying settings with request code 50. onActivityResult then
     * re-enters setSoundWithPermission, which goes on to the storage permission.
     */
    private void requestWriteSettingsPermission(int soundType, int trackIndex) {
        this.pendingSoundType = soundType;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Before Android M, writing system settings needs no runtime grant, so the result stays true.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                // The sound is set only if access was granted and both pending values survived;
                // otherwise the pending request is dropped.
                if (canWriteSettings()) {
                    if (pendingSoundType != -1 && pendingTrackIndex != -1) {
                        setSoundWithPermission(pendingSoundType, pendingTrackIndex);
                    }
                } else {
                    pendingSoundType = pendingTrackIndex = -1;
                }
            }
            break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as having a phone. PHONE_TYPE_NONE, as on Wi-Fi-only
     * devices, counts as none.
     */
    private boolean hasPhone() {
        boolean result = true;
        TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tManager != null) {
            result = tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    /**
     * Broadcasts are ignored unless this playlist is the one the service plays, so another
     * screen's playback does not change these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must be the name of a PlaybackState constant; Enum.valueOf
                // throws on null or an unknown name.
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        // Leaving the paused state stops the blink and forces the time view
                        // visible again, in case a tick left it hidden.
                        if (blinkTimer != null) {
                            if (timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null) {
                            if (timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            if (timeCurrentView != null) {
                                blinkTimer.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // On stop, the title is blanked unless it already shows the no_track
                        // placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;
                    default:
                        break;
                }
                // Each state change redraws the list so row indicators follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar may still be null, since it is only looked up in the stopped case.
                // The elapsed time is updated either way.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. While the service is stopped, real
                // text is blanked unless the title already shows the placeholder.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                setTitleText(nowPlaying);
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTitleText(error);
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
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // active is computed before currentPlaylist is replaced. It means the service has no
            // playlist, or one equal to the old local playlist. Repeat is reset to OFF and the
            // shuffle mode carries over from the previous playlist.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean active = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
                Playlist.RepeatMode rm = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode sm = Shoutcastradio_1578022453_ea43ce3b78.this.getShuffleMode();
                Playlist loaded = Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    currentPlaylist = loaded;
                    currentPlaylist.repeatMode = rm;
                    currentPlaylist.shuffleMode = sm;
                    // Update audio service
                    syncServicePlaylist(currentPlaylist);

                    // The adapter update may start auto-play. The loaded playlist is then saved
                    // and handed to the service if it was active.
                    updateAdapter();
                    savePlaylist();

                    if (active) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlaylistActive()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When nothing stored could be loaded, the playlist is rebuilt from resources
                // instead.
                expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean active = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
                Playlist.RepeatMode rm = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode sm = Shoutcastradio_1578022453_ea43ce3b78.this.getShuffleMode();
                Playlist loaded = Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    currentPlaylist = loaded;
                    currentPlaylist.repeatMode = rm;
                    currentPlaylist.shuffleMode = sm;
                    // Update audio service
                    syncServicePlaylist(currentPlaylist);
                    // Unlike the loaded case, no save is requested here, because the EXPAND
                    // request already asked the manager to save after expanding.
                    updateAdapter();

                    if (active) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an expansion error has a visible effect, which is hiding the refresh
                // progress.
                String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus error = PlaylistStatus.valueOf(status);
                    switch (error) {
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

    /**
     * When the service holds a different object with equal content, its current track is carried
     * into the new playlist. The service index is used if it still points at the playing item;
     * otherwise the playing item is looked up by item, then by URI. For example, service index 2
     * on another item with the playing item at 4 in the new list sets index 4.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (servicePlaylist != currentPlaylist) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        // A service playlist with different content is left alone, and the new
                        // playlist is not handed over.
                        return;
                    }
                    int trackToPlay = servicePlaylist.getCurrentIndex(); // May be whatever the service has set it at
                    if (trackToPlay == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackToPlay), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackToPlay = playlist.indexOf(item);
                            if (trackToPlay == -1) {
                                trackToPlay = playlist.indexOf(item.uri);
                            }
                        } else {
                            trackToPlay = -1;
                        }
                    }
                    if (playlist.isValidIndex(trackToPlay)) {
                        playlist.setCurrentIndex(trackToPlay);
                    }
                }
                // The player state is copied so rows can show whether the track is playing, and
                // the service then receives the synchronised playlist.
                playlist.playerState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * The playlist is passed to the manager through its static current-playlist slot before the
     * SAVE request, so the service saves exactly this object.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022453_ea43ce3b78.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Shoutcastradio_1578022453_ea43ce3b78_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * If the menu is not built yet, the request is recorded in startProgressWhenReady and started
     * from onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        boolean delay = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            delay = false;
        }
        startProgressWhenReady = delay;
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Each tick flips the time view between visible and invisible. It is started while paused and
     * stopped in every other state.
     */
    BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {

            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Acts only when this playlist is the one the service plays. The title is set only when
     * trackTitleView is null, so a title already shown is not overwritten. While playing, the
     * progress updater is scheduled after one second.
     */
    private void refreshPlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Reschedules itself every 1000 ms while the service keeps playing. A position of -1 shows
     * "0:00". The seek bar is used when it has been found; otherwise only the time text is
     * updated.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Lower-cases EVENT_TYPE and adds a suffix, so "Radio" gives "radio_event".
     */
    private static String getEventName() {
        String result = EVENT_TYPE;
        result = result.toLowerCase() + "_event";
        return result;
    }

    /**
     * Each dialog is created once per id and reused by the Activity until removeDialog is called;
     * onPrepareDialog refreshes its content on each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both OK and cancel clear showingTrackInfo, so a later save does
                                // not restore the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling while a lookup runs stops the task, drops the pending item
                        // and removes the dialog, so the next request builds a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
