/*
 * Runs a radio playlist screen: it shows the stations in a RecyclerView and drives a bound
 * AudioService for playback and a bound AudioCacheService for downloads. The playlist is built
 * straight from resource arrays, or, when it is expandable, loaded through the playlist manager
 * service. A "not loaded" reply makes it fall back to an expand request, and the results arrive as
 * local broadcasts that replace `playlist`, hand it to the audio service and rebind the adapter.
 * Button and menu commands go out as service intents, and broadcasts from the audio service about
 * state, position and now-playing text update the title, time text, seek bar and play/pause
 * buttons. Context menu actions share a track, set it as a system sound through a write-settings
 * then storage-permission chain, manage downloads, or fetch track info behind a waiting dialog.
 * Services are bound and receivers registered in onStart and released in onStop.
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

public class Shoutcastradio_1578042800_dc4f48aa79 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * These flags decide which entries onCreateItemContextMenu adds, and onContextItemSelected
     * checks them again before acting. The ringtone, notification and alarm flags start false, so
     * those three entries are not offered while they stay false; sharing starts enabled.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    /**
     * Read in onCreateOptionsMenu: true pins the share item to the toolbar with its icon, false
     * removes the item from the menu.
     */
    private boolean showShareAction = true;
    /**
     * The inflated body of the track-info dialog. It is kept so onPrepareDialog can fill its
     * fields and onSaveInstanceState can read the scroll offset of its scroll view.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's description area. It is saved across recreation,
     * restored after layout in onPrepareDialog, and reset to 0 whenever showTrackInfo presents new
     * info.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are what the info dialog displays. showTrackInfo and the file lookup
     * listener fill them; onPrepareDialog shows a section only when its string is non-empty. All
     * of them are written to and read back from the instance state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before DIALOG_WAITING is shown and cleared
     * when info arrives, the asset cannot be opened, or the wait is cancelled. A non-null value
     * found in saved state makes onCreate treat info as showing, which sets the playlist load age
     * to 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info lookup. It is cancelled when the waiting dialog is cancelled and in
     * onDestroy, and cleared by showTrackInfo once results come in.
     */
    TrackInfoTask infoTask;
    /**
     * Compared by isNewHtml. A live stream whose URI equals this value skips the network stats
     * lookup and is shown with empty stats. The value is restored from the bundle in onCreate.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist goes through the playlist manager (load, expand, save) instead of
     * being built directly from resources. It controls saving in onStop, the ad refresh in
     * onRestart, and it is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Together with pendingTrackIndex, this carries the chosen sound type (1 ringtone, 2
     * notification, 3 alarm) across the settings screen and the permission dialog. It doubles as
     * the runtime permission request code; -1 means nothing is pending.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * True only on a fresh launch that did not come from a notification. The first track is then
     * played once, when both the playlist and the audio service are available, and the flag is
     * cleared so it never fires twice.
     */
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    private static boolean firstRun = true;
    /**
     * Static, so a single checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1578042800_dc4f48aa79_activity_title);
    }

    /**
     * Parent class names come from a string array resource rather than being hard-coded here.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	/////  Implementation of ItemClickListener  /////////////////////////////////

	/**
	 * Called when the user selects an item.
	 * @param position The index of the selected item.
	 */
	@Override
	public void onItemClick(int position)
	{
		if (position < 0)
			return;	// Nothing selected.

		playTrack(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
	}

	/////  Implementation of ContextMenuListener  //////////////////////////////

	@Override
	public void onCreateItemContextMenu(ContextMenu contextMenu, int position)
	{
        // The row position is stored as each entry's item id and the action as its group id;
        // onContextItemSelected decodes them in that way. With no playlist or an out-of-range
        // position, no entries are added at all.
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            // Track info (group 6) is offered only when the row resolves to an item; otherwise
            // only the generic header is set.
            contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // Besides canSetRingtone, the ringtone entry also needs isPhone(), matching the check
        // setTrackAsSound makes later.
        if (canSetRingtone && isPhone())
            contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        if (canSetNotification)
            contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        if (canSetAlarm)
            contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        if (canShare)
            contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
		// The item id is the playlist index placed there by onCreateItemContextMenu. An id of -1
		// marks an entry that did not come from that menu, so it goes to the base class.
		int index = item.getItemId();
		if (index == -1)
			return super.onContextItemSelected(item);

        // For groups 1 to 3, the write-settings grant is checked first. Without it,
        // requestWriteSettings sends the user to the system screen, and onActivityResult resumes
        // with requestSoundPermission using the same group number and index.
        switch (item.getGroupId()) {
            case 1:
                if (canSetRingtone) {
                    if (canWriteSettings())
                        requestSoundPermission(1, index);
                    else
                        requestWriteSettings(1, index);
                }
                break;
            case 2:
                if (canSetNotification) {
                    if (canWriteSettings())
                        requestSoundPermission(2, index);
                    else
                        requestWriteSettings(2, index);
                }
                break;
            case 3:
                if (canSetAlarm) {
                    if (canWriteSettings())
                        requestSoundPermission(3, index);
                    else
                        requestWriteSettings(3, index);
                }
                break;
            // Sharing uses the text from buildNowPlayingText for the selected row. Only when that
            // text comes back empty does it fall back to the "listening to" string built around
            // the app name.
            case 4: {
                Intent shareIntent = null;
                if (canShare) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String nowPlaying = buildNowPlayingText(audioItem);
                            String text;
                            if (nowPlaying.length() == 0) {
                                String appName = AppInfo.getAppName(this, appNameId);
                                text = getString(R.string.listening_to, appName);
                            } else {
                                text = nowPlaying;
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            }
            case 6:	// Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Storing the item before showDialog matters: onPrepareDialog for
                        // DIALOG_WAITING reads pendingTrackInfoItem to decide which lookup to
                        // start.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_WAITING);
                    }
                }
                break;
            // Download-and-play applies only to downloadable items that are not live streams. A
            // PLAY intent for AudioService is wrapped in a PendingIntent and handed to the cache
            // service, which fires it once the file is ready.
            case 11:	// Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        // The PLAY intent carries the track index, player type 3, the playlist id
                        // and manager prefix, the title if there is one, and a PendingIntent that
                        // reloads the saved playlist JSON. With these the service can rebuild the
                        // playlist even if this activity is gone.
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null)
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        Intent loadIntent = Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578042800_dc4f48aa79_playlist.json");
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        // PendingIntents whose intents differ only in extras count as the same
                        // intent, and flags of 0 reuse an existing match. That makes the request
                        // codes from IdGenerator.next() the part that can tell this autoplay
                        // intent apart from earlier ones.
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // If the cache service is bound it is called directly; otherwise a
                            // DOWNLOAD intent carrying the same autoplay PendingIntent starts it.
                            // Both paths produce the same download.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download follows the same eligibility rule as download-and-play, but sends no
            // autoplay intent and sets AUTOPLAY to false.
            case 12:	// Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service, because no intent fallback exists for it
            // here.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            // Pause (16) and stop (17) act only when the service holds the same playlist and this
            // row is its current index. Both also set player type 3 and turn off auto-play before
            // the command goes out.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Resetting progress stops playback first when the row is the service's current track.
            // The cache service then stores progress 0 for the row's URI, and the list is redrawn
            // only if something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deleting a download goes straight to the bound cache service or, when it is unbound,
            // through a DELETE intent that starts it.
            case 19:	// Delete download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every group listed above reports the item as handled, even when a precondition failed
        // and nothing was done.
        return true;
    }

    /////  Implementation of View.OnClickListener  /////////////////////////////

    @Override
    public void onClick(View view)
	{
		if (view == null)
			return;

		switch(view.getId()) {
			// Play hands the screen's playlist to the service first, then starts at the playlist's
			// current index, or 0 when there is no playlist.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
					startService(intent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// Previous and next are sent to the service only while it holds this playlist.
			// Otherwise the local current index is moved and the list redrawn, so the highlight
			// changes without starting playback.
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			case R.id.indicator_shuffle:
				// Shuffle toggles between its two modes; setShuffleMode also stores the choice,
				// and getShuffleMode reads that stored value first.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				break;
			case R.id.indicator_repeat:
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. With no
				// playlist, the default OFF is the starting point, so the first tap always selects
				// ONE_TRACK.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : getDefaultRepeatMode();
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
				break;
		}
	}

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set before onStart runs, because onStart uses it to register all three receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578042800_dc4f48aa79_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // setInflatedId(View.NO_ID) lets the inflated root keep the id it has in
            // radio_controls instead of taking one from the stub.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }
        // The transport buttons are looked up only after the stub is inflated, since they live in
        // the inflated controls.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip a full layout pass on each notify.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameId == -1)
            appNameId = AppInfo.getNameId(this);

        boolean showingInfo = false;
        if (savedInstanceState != null) {
            // showingInfo, unlike the field, also becomes true when a pending info item was saved.
            // Either one then makes the maximum playlist age 0 further down.
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                showingInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restoring statusText through setTrackTitle puts the last title back on screen before
            // the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean startedFromNotification = false;
        Intent i = getIntent();
        // Launch extras are read only when there is no saved state, so a rotation does not replay
        // an auto-play request from the original intent.
        if (i != null && savedInstanceState == null) {
            autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
            startedFromNotification = i.getBooleanExtra("fromNotification", false);
        }

        // Example: a fresh launch from the launcher gives true; a launch with "fromNotification"
        // set, or any recreation, gives false.
        autoPlayFirst = savedInstanceState == null && !startedFromNotification;

        // When the manager is not already loading, an expandable playlist is requested from it. A
        // fixed playlist is instead built right here from the four resource arrays and shown at
        // once.
        if (!Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_types, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_files);

            if (playlistExpandable) {
                // Calculate max age for auto refresh. Time is in milliseconds.
                // A playlist less than this age is considered fresh enough to use.
                needRefresh = true;

                // 24*60*60*1000 is 86,400,000 ms, one day. When the info dialog is showing or info
                // is being fetched the age is 0 instead, so by the rule above no saved copy counts
                // as fresh.
                long maxAgeMillis = !showingTrackInfo && !showingInfo ? 24*60*60*1000 : 0;	// 24 hours

                // Fire the "load playlist" intent. If it can't be loaded,
                // PlaylistManager sends the "not loaded" broadcast.
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.class );
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042800_dc4f48aa79_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadIntent);
            } else {
                // The expander key, source, modes and owner set here match those in
                // expandPlaylist, so both paths describe the same playlist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578042800_dc4f48aa79/radio_playlist_43";
                Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_files, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_titles, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_descriptions, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.ownerClassName = getClass().getName();
                playlist = loaded.build();

                refreshList();
            }
        } else {
            // While the manager is busy, a fresh start recomputes expandability and needRefresh,
            // but a recreated activity keeps the values it restored from the bundle.
            if (savedInstanceState == null)
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_types, R.array.Shoutcastradio_1578042800_dc4f48aa79_track_files);

            if (Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.isExpanding(this)) {
                // PlaylistManager is busy; show refresh progress.
                startRefresh();
            }
        }

        // Hardware volume keys then adjust the music stream on this screen instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // -1 asks applyThemeColor to take the text color from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyThemeColor(-1);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlist screens refresh the ad when the activity comes back to the
        // foreground.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int bodyColor)
    {
        // -1 means no toolbar color was found, so the controls keep their background. The body
        // color is passed on either way, and -1 there makes applyThemeColor use the theme instead.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColor(bodyColor);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saving here records the list position and player state each time the screen leaves the
        // foreground; restoreScrollPosition reads them back.
        saveListState();

        retainingInstance = false;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // audioBindRequested stops a second bind while the first connection is still pending.
        // onStop clears both flags after unbinding, so each onStart binds again.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioConnected && !audioBindRequested)
        {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, so every start/stop pair registers and unregisters exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // If the service is already connected the screen is refreshed now; otherwise the
        // connection callback calls updateNowPlaying when it arrives.
        updateNowPlaying();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already in the middle of a
        // save.
        if (playlistExpandable && !Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.isSaving(this))
            savePlaylist();

        // The sync task holds the activity and reads both services, so it is cancelled before they
        // are unbound.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioConnected) {
            unbindService(audioServiceConnection);
            audioConnected = false;
            audioBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these view references forces fresh lookups later. updateNowPlaying sets the
        // title only when trackTitleView is null, so this also makes the next update rewrite the
        // title.
        trackTitleView = null;
        seekBar = null;
        // Any spinning refresh action is collapsed, and the deferred-start flag is cleared.
        stopRefresh();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The pending item is written only when one exists; onCreate treats its presence as "info
        // is being fetched".
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog only while it is showing. Otherwise no
        // offset is written, and onCreate's default of 0 applies.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Both null checks guard the same item, so the icon and always-show flag are set once when
        // R.id.share is in the inflated menu.
        if (showShareAction) {
            MenuItem shareitem = menu.findItem(R.id.share);
            if (shareitem != null) {
                shareitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareitem != null) {
                    shareitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needRefresh is set. If an expand began before the
        // menu existed, refreshProgress is true and startRefresh starts the progress view now.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgress)
                startRefresh();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean retValue = super.onCreateOptionsMenu(inflater, menu, false);
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            // The repeat items count as handled only when a playlist exists; without one, the base
            // class gets the item.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null/*toastText*/);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null/*toastText*/);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null/*toastText*/);
                    handled = true;
                }
                break;
            // The shuffle items leave handled false, so the base class is still called after the
            // mode changes.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null/*toastText*/);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null/*toastText*/);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position is saved before expanding so restoreScrollPosition can return to
            // it when the new playlist arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share: {
                String nowPlaying = "";
                // While the service is active, its now-playing text is used unless it is empty or
                // the no-track placeholder, followed by the current item's URL if it has one.
                // Otherwise the playlist's current item is used, and the app name as a last
                // resort.
                if (audioService != null && audioService.isActive()) {
                    String descr = audioService.getNowPlayingText();
                    if (descr != null && descr.length() > 0 && !descr.equals(getString(R.string.no_track))) {
                        String text = getString(R.string.listening_to, descr);
                        nowPlaying = text;
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.hasUrl()) {
                            if (nowPlaying.length() > 0)
                                nowPlaying += " ";
                            nowPlaying += currentItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }
                String text;
                if (nowPlaying.length() == 0) {
                    String appName = AppInfo.getAppName(this, appNameId);
                    text = getString(R.string.listening_to, appName);
                } else {
                    text = nowPlaying;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section (artist, album, year, stream metadata, description) is shown with
                // its heading and divider only when its string is non-empty; otherwise all three
                // views are hidden.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (tv != null) {
                            // An empty or null title shows the "no title" string instead of a
                            // blank line.
                            tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                        }
                        // Artist
                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeading != null)
                                artistHeading.setVisibility(View.VISIBLE);
                            if (artistLine != null)
                                artistLine.setVisibility(View.VISIBLE);
                            if (artistTextView != null) {
                                artistTextView.setText(trackInfoArtist);
                                artistTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeading != null)
                                artistHeading.setVisibility(View.GONE);
                            if (artistLine != null)
                                artistLine.setVisibility(View.GONE);
                            if (artistTextView != null)
                                artistTextView.setVisibility(View.GONE);
                        }
                        // Album
                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeading != null)
                                albumHeading.setVisibility(View.VISIBLE);
                            if (albumLine != null)
                                albumLine.setVisibility(View.VISIBLE);
                            if (albumTextView != null) {
                                albumTextView.setText(trackInfoAlbum);
                                albumTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeading != null)
                                albumHeading.setVisibility(View.GONE);
                            if (albumLine != null)
                                albumLine.setVisibility(View.GONE);
                            if (albumTextView != null)
                                albumTextView.setVisibility(View.GONE);
                        }
                        // Year
                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeading != null)
                                yearHeading.setVisibility(View.VISIBLE);
                            if (yearLine != null)
                                yearLine.setVisibility(View.VISIBLE);
                            if (yearTextView != null) {
                                yearTextView.setText(trackInfoYear);
                                yearTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeading != null)
                                yearHeading.setVisibility(View.GONE);
                            if (yearLine != null)
                                yearLine.setVisibility(View.GONE);
                            if (yearTextView != null)
                                yearTextView.setVisibility(View.GONE);
                        }
                        // Shoutcast metadata
                        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.VISIBLE);
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setText(trackInfoShoutcast);
                                shoutcastTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.GONE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.GONE);
                            if (shoutcastTextView != null)
                                shoutcastTextView.setVisibility(View.GONE);
                        }
                        // Description
                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.VISIBLE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.VISIBLE);
                            if (descriptionTextView != null) {
                                descriptionTextView.setText(trackInfoDescription);
                                descriptionTextView.setVisibility(View.VISIBLE);
                                ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (sv != null) {
                                    final ScrollView scrollview = sv;
                                    // The scroll is posted to the scroll view so it runs after
                                    // layout, when the saved offset can be reached.
                                    scrollview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollview.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.GONE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.GONE);
                            if (descriptionTextView != null)
                                descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Preparing DIALOG_WAITING is what starts the lookup, because this runs each time
            // showDialog shows the dialog.
            case DIALOG_WAITING:
                final AudioItem itemToGetInfoFor = pendingTrackInfoItem;
                if (itemToGetInfoFor != null) {
                    // Live streams fetch network stats only when their URI differs from
                    // lastBadHtml. Otherwise the info dialog opens at once with empty stats.
                    if (itemToGetInfoFor.type.isLiveStream()) {	// Streaming audio
                        if (isNewHtml(itemToGetInfoFor.uri)) {
                            pendingTrackInfoItem = itemToGetInfoFor;
                            final StreamInfoTask.Listener callback =
                                    new StreamInfoTask.Listener() {
                                        @Override
                                        public void onStatsLoaded(ShoutcastStats stats) {
                                            showTrackInfo(itemToGetInfoFor, stats);
                                        }
                                    };
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{itemToGetInfoFor.uri});
                        } else {
                            showTrackInfo(itemToGetInfoFor, ShoutcastStats.empty());
                        }
                    } else {
                        // For files, the listener stores album, artist and year before showing the
                        // dialog. The title it receives is not stored, because showTrackInfo takes
                        // the title from the item.
                        pendingTrackInfoItem = itemToGetInfoFor;
                        final TrackInfoTask.Listener callback =
                                new TrackInfoTask.Listener() {
                                    @Override
                                    public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                                        trackInfoAlbum = album;
                                        trackInfoArtist = artist;
                                        trackInfoYear = year;
                                        showTrackInfo(itemToGetInfoFor, ShoutcastStats.empty());
                                    }
                                };
                        if (itemToGetInfoFor.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            infoTask = assetTask;
                            try {
                                AssetFileDescriptor afd = null;
                                // An asset path gets the playlist folder in front when one is set.
                                // Example: folder "radio" and URI "a.mp3" open "radio/a.mp3".
                                String assetName = itemToGetInfoFor.uri;
                                String assetFolder = playlist != null ? playlist.folder : null;
                                if (assetFolder != null && !"".equals(assetFolder))
                                    assetName = assetFolder + "/" + assetName;
                                afd = getAssets().openFd(assetName);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Cancel "waiting" dialog.
                                infoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_WAITING);
                                            String message = getString(R.string.eror_get_asset_track_info, itemToGetInfoFor.title);
                                            Toast.makeText(Shoutcastradio_1578042800_dc4f48aa79.this, message, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                break;
                            }
                        } else {
                            // Anything that is neither a live stream nor an asset is looked up by
                            // URI with HtmlInfoTask.
                            HtmlInfoTask htmlTask = new HtmlInfoTask(callback);
                            infoTask = htmlTask;
                            htmlTask.execute(new String[]{itemToGetInfoFor.uri});
                        }
                    }
                } else {    // Nothing to get track info for.
                    // With no pending item, for example after recreation once the lookup has
                    // already finished, the waiting dialog is removed and an error toast is shown.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_WAITING);
                                Toast.makeText(Shoutcastradio_1578042800_dc4f48aa79.this, R.string.eror_get_track_info, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                 break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        String message;

        switch(id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView;
                textEntryView = factory.inflate(R.layout.audio_track_info, null);
                // Kept in a field so onPrepareDialog fills this same view each time the dialog is
                // shown.
                trackInfoView = textEntryView;
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(textEntryView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Both OK and cancel clear showingTrackInfo, so a closed dialog is
                                // not saved as showing or restored later.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_WAITING:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                message = getString(R.string.getting_track_info);
                pd.setMessage(message);
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The cancel handler acts only when a task is running. Removing the dialog
                        // means the next show creates it again and runs onPrepareDialog afresh.
                        if (infoTask != null) {
                            // Always cancel on interrupt.
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_WAITING);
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

    @Override
    public void onDestroy()
    {
        // Cancelling the lookup here stops a result from arriving after the activity is gone.
        if (infoTask != null) {
            // Always cancel on destroy.
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After the write-settings screen returns, a grant continues the pending request into the
        // storage permission step. A refusal drops the pending request. Before API 23,
        // canWriteSettings is always true.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingTrackIndex != -1)
                    requestSoundPermission(permissionRequestCode, pendingTrackIndex);
            } else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The request codes are the sound group numbers that requestSoundPermission used, so 1, 2
        // and 3 map to ringtone, notification and alarm, applied to pendingTrackIndex.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending state is cleared after every result, whether granted or denied, so a later
        // dialog cannot reuse a stale index.
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

	/////  Private  ///////////////////////////////////////////////////////////

    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute(). The task reads the activity's playlist and both services
         * from the background thread, compares each item's cache record with the file on disk and
         * with the playback state, and returns whether anything changed.
         */
        Shoutcastradio_1578042800_dc4f48aa79 activity;

        @Override
        protected Object doInBackground(Object... params)
        {
            boolean hasChanges = false;
            if (activity.playlist != null) {
                if (activity.audioCacheService != null) {
                    boolean cacheEnabled = CacheSettings.isCacheEnabled();
                    boolean autoCache = CacheSettings.isAutoDownloadEnabled();
                    if (activity.audioService != null) {
                        boolean isPlayingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                        // When the service plays another playlist, AudioItem.empty() stands in for
                        // the playing item, and isSameAs then compares every row against that
                        // empty item.
                        AudioItem playingItem = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                        int n = activity.playlist.size();
                        for (int i = 0; i < n && !isCancelled(); ++i) {
                            AudioItem item = activity.playlist.getItem(i);
                            if (item != null) {
                                String uri = item.uri;
                                boolean isPlayingItem = item.isSameAs(playingItem);
                                if (activity.audioCacheService.isDownloaded(uri)) {
                                    CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                    // A locked record whose file is gone, or whose cache is
                                    // disabled, is unlocked. An unlocked DOWNLOADED record is
                                    // locked when its file exists and reset to NONE when it does
                                    // not. Either case counts as a change.
                                    if (cacheItem.locked) {
                                        boolean cacheFileExists = cacheEnabled
                                                && (activity.audioCacheService != null)
                                                && (cacheItem.fileName != null)
                                                && (cacheItem.fileName.length() > 0)
                                                && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        if (!cacheFileExists) {
                                            activity.audioCacheService.setLocked(uri, false);
                                            hasChanges = true;
                                        }
                                    } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean cacheFileExists = cacheEnabled
                                                && (activity.audioCacheService != null)
                                                && (cacheItem.fileName != null)
                                                && (cacheItem.fileName.length() > 0)
                                                && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        if (cacheFileExists) {
                                            activity.audioCacheService.setLocked(uri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        hasChanges = true;
                                    }
                                    // cacheState comes from the record fetched before the lock and
                                    // status updates just above.
                                    CacheItem.CacheState cacheState = cacheItem.state;
                                    // Unless auto-download is on and the record is QUEUED, a
                                    // PLAYING or STREAMING record for any item other than the one
                                    // the service is playing is marked STOPPED. A QUEUED record
                                    // with auto-download on starts downloading if the item is
                                    // downloadable and not live.
                                    if (!autoCache || cacheState != CacheItem.CacheState.QUEUED) {
                                        if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                            if (!isPlayingPlaylist || !isPlayingItem) {
                                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                                hasChanges = true;
                                            }
                                        }
                                    } else if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                }
                                // The service's current item in this playlist gets STREAMING or
                                // PLAYING while it plays, and PAUSED while it is paused, whether
                                // or not it is downloaded.
                                if (isPlayingPlaylist && isPlayingItem) {
                                    if (activity.audioService.isPlaying()) {
                                        activity.audioCacheService.setStatus(uri, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                        hasChanges = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                        hasChanges = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // Without the audio service, only the file-existence checks run, and
                        // playback states are left alone.
                        int n = activity.playlist.size();
                        for (int i = 0; i < n && !isCancelled(); ++i) {
                            AudioItem item = activity.playlist.getItem(i);
                            if (item != null) {
                                String uri = item.uri;
                                if (activity.audioCacheService.isDownloaded(uri)) {
                                    CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                    if (cacheItem.locked) {
                                        boolean cacheFileExists = cacheEnabled
                                                && (activity.audioCacheService != null)
                                                && (cacheItem.fileName != null)
                                                && (cacheItem.fileName.length() > 0)
                                                && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        if (!cacheFileExists) {
                                            activity.audioCacheService.setLocked(uri, false);
                                            hasChanges = true;
                                        }
                                    } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean cacheFileExists = cacheEnabled
                                                && (activity.audioCacheService != null)
                                                && (cacheItem.fileName != null)
                                                && (cacheItem.fileName.length() > 0)
                                                && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        if (cacheFileExists) {
                                            activity.audioCacheService.setLocked(uri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        hasChanges = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return new Boolean(hasChanges);
        }

        @Override
        protected void onCancelled()
        {

        }

        @Override
        protected void onPostExecute(Object result)
        {
            Boolean hasChanges = (Boolean)result;
            // The list is redrawn only when the task finished normally and reported a change.
            if (!isCancelled() && hasChanges) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean isNewHtml(String html)
    {
        // A null URI never counts as new, so such an item is shown with empty stats instead of
        // being looked up.
        boolean result = html != null && !html.equals(lastBadHtml);
        return result;
    }

    private void requestSoundPermission(final int permissionRequestCode, int index)
    {
        // The type and index are stored first so the dialog callbacks and
        // onRequestPermissionsResult can finish the request later.
        this.permissionRequestCode = permissionRequestCode;
        this.pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for a rationale, OK requests the permission with the stored
            // code. Cancel, back, or any other button drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                showPermissionRationale(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:   // No
                                        Shoutcastradio_1578042800_dc4f48aa79.this.permissionRequestCode = -1;
                                        Shoutcastradio_1578042800_dc4f48aa79.this.pendingTrackIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:   // Yes
                                        int requestCode = Shoutcastradio_1578042800_dc4f48aa79.this.permissionRequestCode;
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578042800_dc4f48aa79.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                        break;
                                    default:
                                        Shoutcastradio_1578042800_dc4f48aa79.this.permissionRequestCode = -1;
                                        Shoutcastradio_1578042800_dc4f48aa79.this.pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Shoutcastradio_1578042800_dc4f48aa79.this.permissionRequestCode = -1;
                                Shoutcastradio_1578042800_dc4f48aa79.this.pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // With storage already granted, the sound is set right away and the pending state is
            // cleared, since no permission result will arrive.
            switch (permissionRequestCode) {
                case 1:
                    setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.permissionRequestCode = -1;
            this.pendingTrackIndex = -1;
        }
    }

	private void setTrackAsSound(int index, int type)
	{
		// The checks run in this order: storage is mounted, a playlist exists, the index resolves
		// to an item, the item is not a live stream, and a ringtone needs a phone. Each failure
		// shows a toast and nothing is started.
		if (!isExternalStorageMounted()) {
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.type.isLiveStream()) {
			String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		} else {
			// SetRingtoneService receives the item, the playlist folder (needed to locate assets)
			// and the RingtoneManager type.
			Intent setIntent = new Intent(this, SetRingtoneService.class);
			setIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
			setIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
			setIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
			startService(setIntent);
		}
	}

	private void setTimeText(String text)
	{
		// The time view is looked up once and cached; the field is also what stopBlinking and
		// progressUpdater use.
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The binder holds a reference to the service, and that reference can come back empty.
			// Every later use therefore checks audioService for null.
			audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
			audioConnected = true;
			updateNowPlaying();
			// Reconnecting to a paused service that holds this playlist restarts the blinking time
			// display.
			if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
				startBlinking();

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // When the service holds an equivalent playlist, its instance is adopted so
                    // the screen and the service share one current index and state. When the
                    // service holds none, or an empty one, it is given ours.
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Service has the same playlist. Use its instance.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit track from the launch intent takes priority. Otherwise the first
                // track plays on a fresh launch, but only if the service is stopped, or paused on
                // another playlist. Both flags are cleared, so refreshList will not repeat the
                // play.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist())))
                        playTrack(0);
                    autoPlayFirst = false;
                }
            }
        }

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Only the flag is cleared; audioService keeps its reference until onDestroy.
			audioConnected = false;
		}
	};

    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            cacheServiceBound = true;
            // The shared cache file is selected first, and the activity-specific file name is then
            // passed to mergeAndDelete. A fresh sync task starts on every connection.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578042800_dc4f48aa79_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578042800_dc4f48aa79.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheServiceBound = false;
            trackInfoLoader = null;
        }
    };

    public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts are ignored entirely unless the service is playing this screen's
			// playlist.
			if (!isPlayingThisPlaylist())
				return;
			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
				Intent broadcastIntent = intent;
				String stateName = broadcastIntent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws for a null or unknown state name, so the broadcast must
				// carry a valid PlaybackState name.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					// Preparing shows the new title, switches to the pause button and resets the
					// position to 0:00. Stopped resets the position, shows play and blanks the
					// title unless it is already the no-track placeholder.
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updateControls(true/*isStarting*/);
						stopBlinking();
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						updateControls(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					case Paused:
						updateControls(false);
						startBlinking();
						break;
					case Playing:
						updateNowPlaying();
						updateControls(true);
						stopBlinking();
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so each row's playback indicator
				// follows the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
				// The time text is updated from the position even when no seek bar is known; the
				// seek bar is moved only when present.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
                } else {
					int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
                }
			} else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track placeholder. A non-empty text arriving after
                // playback has stopped is blanked, unless the title already shows the placeholder.
                if (text != null && text.length() != 0) {
                    // Ignore text updates once playback has stopped.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        text = "";
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
			} else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
				// An error message, when present, replaces the title line; TRACK_CHANGED and other
				// actions change nothing here.
				String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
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

    public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	private void expandPlaylist()
	{
		// The manager is seeded with an expander that has the same key, source, modes and owner
		// used by onCreate. The intent then carries the four resource array ids and asks for a
		// save once expanding is done.
		Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Shoutcastradio_1578042800_dc4f48aa79/radio_playlist_43";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578042800_dc4f48aa79_track_files);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578042800_dc4f48aa79_track_titles);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578042800_dc4f48aa79_track_descriptions);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578042800_dc4f48aa79_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042800_dc4f48aa79_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
        // Progress runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives in
        // PlaylistManagerReceiver.
        startRefresh();
	}

    private static String getAnalyticsEvent()
    {
        // "Radio" becomes "radio_event".
        String event = "Radio";
        event = event.toLowerCase() + "_event";
        return event;
    }

    private boolean isPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
				Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only a phone type of NONE makes this
		// false.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    private boolean canWriteSettings()
    {
        boolean canWriteSettings = true;
        // Settings.System.canWrite exists from API 23; earlier versions grant the permission at
        // install, so true is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWriteSettings = Settings.System.canWrite(this);
        return canWriteSettings;
    }

    private void requestWriteSettings(final int permissionRequestCode, int index)
    {
        this.permissionRequestCode = permissionRequestCode;
        this.pendingTrackIndex = index;
        final String message = getString(R.string.write_settings_permission_request);
        showPermissionRationale(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:   // No
                                Shoutcastradio_1578042800_dc4f48aa79.this.permissionRequestCode = -1;
                                Shoutcastradio_1578042800_dc4f48aa79.this.pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:   // Yes
                                // OK opens the system write-settings screen for this package, and
                                // the outcome returns to onActivityResult under
                                // REQUEST_WRITE_SETTINGS.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                Shoutcastradio_1578042800_dc4f48aa79.this.permissionRequestCode = -1;
                                Shoutcastradio_1578042800_dc4f48aa79.this.pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1578042800_dc4f48aa79.this.permissionRequestCode = -1;
                        Shoutcastradio_1578042800_dc4f48aa79.this.pendingTrackIndex = -1;
                    }
                });
    }

    private void showPermissionRationale(final String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        // Both buttons share one click listener, which tells them apart by the which argument;
        // back or touching outside goes to the cancel listener.
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, clickListener)
            .setNegativeButton(android.R.string.cancel, clickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    private void stopBlinking()
    {
        // Stopping forces the time view visible so it is not left hidden in the middle of a blink.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking()
    {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    private void setTrackTitle(String title)
	{
		// statusText is saved and restored in the instance state, so the title survives recreation
		// even before the service reconnects.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	private String getSoundTypeName(int type)
	{
		int stringId;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				stringId = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				stringId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_RINGTONE:
				stringId = R.string.ringtone;
				break;
			default:
				// Only the three RingtoneManager types passed by setTrackAsSound are accepted; any
				// other value throws.
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(stringId);
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// refreshPlaylist is computed before playlist is replaced: it is true when the service
			// has no playlist or holds one equivalent to the old one. The new playlist gets the
			// default repeat mode and the stored shuffle mode.
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean refreshPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistToService(playlist);
					refreshList();
					// A loaded playlist is saved again right away, which writes the current modes
					// to the file.
					savePlaylist();
					if (refreshPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateNowPlaying();
					if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
						startBlinking();
				}
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Playlist needs to be expanded (downloaded).
				expandPlaylist();
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // An expanded playlist is handled like a loaded one but is not saved here, because
                // the expand request already asked the manager to save afterwards.
                boolean refreshPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
					applyPlaylistToService(playlist);
					refreshList();
					if (refreshPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// The refresh progress stops even when the manager returned no playlist.
				stopRefresh();
			} else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.ERROR".equals(action)) {
                String strStatus = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (strStatus != null) {
                    // valueOf throws if the status name is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING has an effect, which is to stop the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
			}
		}
	}

	private boolean isPlayingThisPlaylist()
	{
		// "Playing" here means only that the service holds an equivalent playlist, whatever its
		// playback state.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

    private void applyPlaylistToService(Playlist playlist)
    {
        // If the service holds a different instance of an equivalent playlist, its position is
        // carried over. If it holds a non-equivalent one, the method returns without replacing it.
        // With no service playlist, ours is simply handed over.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (servicePlaylist != this.playlist) {
                    if (!servicePlaylist.isSameAs(playlist))
                        return;
                    // The service playlist's index is kept when it points at the service's current
                    // item. Otherwise that item is searched in the new playlist, first as an item
                    // and then by URI. Example: index -1 with the current item at row 5 of the new
                    // list sets row 5.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        currentTrack = item != null ? playlist.indexOf(item) : -1;
                        if (currentTrack == -1 && item != null)
                            currentTrack = playlist.indexOf(item.uri);
                    }
                    if (playlist.isValidIndex(currentTrack))
                        playlist.setCurrentIndex(currentTrack);
                }
                // The player state is copied so saveListState and the adapter see the service's
                // real state.
                playlist.playerState = audioService.getState();   // Set player state.
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }


    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042800_dc4f48aa79_playlist.json");
        // The playlist is published to the manager before the SAVE intent, so the manager finds it
        // when it handles the request.
        Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void updateControls(boolean isStarting)
    {
        // The pause button is shown only when playback is starting and the service holds this
        // playlist; in every other case the play button is shown.
        boolean isPlayingThisPlaylist = isStarting && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (isPlayingThisPlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlayingThisPlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void startRefresh()
    {
        // Without a refresh menu item yet, the request is kept in refreshProgress, and
        // onCreateOptionsMenu starts the progress once the menu exists.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshProgress = false;
        } else {
            // Menu not created yet; start progress once it is.
            refreshProgress = true;
        }
    }

    private void stopRefresh()
    {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshProgress = false;
    }

    private static boolean isExternalStorageMounted()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText)
	{
		// Both the local playlist and the service's playlist are updated, since they may be
		// separate instances.
		if (playlist != null)
			playlist.shuffleMode = shuffleMode;
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffleMode;
		SharedPreferences prefs = getAppPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so a getShuffleMode call right after sees the new
				// value.
				editor.commit();
			}
		}
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
	}

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText)
	{
		// The repeat mode is also stored, but playlists arriving from the manager take
		// getDefaultRepeatMode rather than this stored value.
		if (audioService != null)
            audioService.setRepeatMode(repeatMode);
		if (playlist != null)
            playlist.repeatMode = repeatMode;
		SharedPreferences prefs = getAppPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
	}

    private void showToast(String toastText)
	{
        if (toastText != null && toastText.length() > 0) {
            // One Toast is reused, so rapid mode changes replace its text instead of queueing
            // several toasts.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
	}

    private void applyThemeColor(int bodyColor)
    {
        // -1 takes the text color from the toolbar theme when that theme attribute resolves; if it
        // does not, themeColor keeps its earlier value. The accent color is then derived from the
        // same theme.
        if (bodyColor == -1) {
            int styleId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                bodyColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleId));
                this.themeColor = bodyColor;
            }
        } else {
            this.themeColor = bodyColor;
        }
        themeAccentColor = themeColor;
        int styleId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (styleId != 0)
            themeAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, styleId), themeColor);
        // Play, pause and stop are tinted with SRC_IN, so their icon shapes keep only the theme
        // color; the title and time text use it too.
        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null)
            playView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null)
            pauseView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        TextView titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setTextColor(themeColor);
        TextView currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setTextColor(themeColor);
        ImageView stopView = (ImageView)findViewById(R.id.stop);
        if (stopView != null)
            stopView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }

    private void restoreScrollPosition()
    {
        // getPreferences gives this activity its own file, separate from the APP_PREFS_NAME file
        // that holds the playback modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    private void saveListState()
    {
        if (layoutManager != null) {
            // The first fully visible row is stored; NO_POSITION, as with an empty or unlaid list,
            // is stored as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // The player state and current index are saved with the position whenever a
                    // playlist exists.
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
     * The modes are stored in this file under "PLAYLIST_MODE" and "REPEAT_MODE".
     */
    private static final String APP_PREFS_NAME = "com.mivorio.dev516441.app513259.AudioActivity";

    /**
     * Ids for the managed dialogs; onPrepareDialog and onCreateDialog switch on them.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAITING = 3;

    private static final int REQUEST_WRITE_SETTINGS = 50;

    private SharedPreferences getAppPrefs()
    {
        return getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
    }

	private Playlist.ShuffleMode getShuffleMode()
	{
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAppPrefs();
        // A stored mode wins; valueOf throws if the stored string is not a ShuffleMode name.
        // Without one, the local playlist's mode is used, then the service's, then SEQUENTIAL.
        String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null)
            shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
        if (shuffleMode == null) {
			shuffleMode = playlist != null ? playlist.shuffleMode
                : audioService != null ? audioService.getShuffleMode()
                : Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	private static Playlist.RepeatMode getDefaultRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	private void playTrack(int position)
	{
		// The index is set before the service starts, so the list highlights the new row while the
		// service sets up.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		// The item is taken from the adapter; with no adapter or no item, nothing is sent to the
		// service.
		AudioItem item = adapter != null ? adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
            audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
			startService(intent);
            // Clearing the view reference makes updateNowPlaying write the new title.
            trackTitleView = null;
            // If the service is not connected, binding with the PLAY intent connects it, and the
            // connection callback then updates the screen.
            if (!audioConnected) {
                audioBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

    private void updateNowPlaying()
    {
        // Nothing is updated unless the service holds this playlist. While it plays,
        // progressUpdater is scheduled one second ahead.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // The title is rewritten only when the view reference was dropped, which happens
                // in onStop and playTrack.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int currentTime = audioService.getPosition();
                setTimeText(currentTime != -1 ? TimeFormatter.format(currentTime) : "0:00");
                if (audioService.isPlaying()) {
                    if (currentTimeView != null)
                        currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updateControls(audioService.isPlaying());
        }
    }

    /**
     * It reschedules itself every 1000 ms while the service is playing. It moves the seek bar when
     * one is known and otherwise updates only the time text; a position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setTimeText(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(currentTime);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1)
                        setTimeText(TimeFormatter.format(currentTime));
                    else
                        setTimeText("0:00");
                    if (audioService.isPlaying())
                        currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private void refreshList()
    {
        if (recyclerView == null)
            return;
        // The adapter is created once and later given each new playlist, which keeps the
        // RecyclerView's existing adapter in place.
        if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578042800_dc4f48aa79));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            // Example: a notification asks for track 2; it plays if the service is stopped, or
            // paused on another playlist, and is then cleared. The first-track flag is cleared as
            // well, so the connection callback does not play track 0 later.
            if (autoPlayTrack >= 0) {
                boolean playingThis = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThis))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean playingThis = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThis))
                    playTrack(0);
            } else {
                // With neither auto-play flag set, the method returns here and leaves
                // autoPlayFirst unchanged.
                return;
            }
            autoPlayFirst = false;
        }
    }

    private void showTrackInfo(AudioItem item, final ShoutcastStats stats)
    {
        // The task and pending item are cleared at once, so a later cancel of the waiting dialog
        // finds nothing to stop.
        infoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            final AudioItem itm = item;
            // All dialog and field updates are posted to the activity's handler and run there in
            // one step.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_WAITING);
                    // Empty stats are detected by identity with ShoutcastStats.empty(). Otherwise
                    // the song title goes under the item title. Example: "Jazz FM" and "Tune" give
                    // "Jazz FM", a blank line, then "Tune". The status, listener counts and
                    // bitrate follow on separate lines.
                    if (stats == null || stats == ShoutcastStats.empty()) {
                        trackInfoTitle = itm.title;
                        trackInfoShoutcast = "";
                    } else {
                        String separator = System.getProperty("line.separator");
                        trackInfoTitle = stats.getSongTitle().length() > 0 ? itm.title + separator + separator + stats.getSongTitle() : itm.title;
                        trackInfoShoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + separator
                            + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)
                            + separator
                            + getString(R.string.metadata_peak_listeners, stats.peakListeners)
                            + separator
                            + getString(R.string.metadata_max_listeners, stats.maxListeners)
                            + separator
                            + getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    // A file's tags were set by the lookup's listener; a live stream shows none.
                    if (itm.type.isLiveStream()) {
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                    }
                    // The description comes from the item, and the scroll is reset so a new dialog
                    // opens at the top.
                    trackInfoDescription = itm.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(itm.uri);
                }
            });
        }
    }

    private String buildNowPlayingText(AudioItem item)
    {
        // Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". A URL,
        // if any, is added after a space. An item without a title gives just its URI, and a null
        // item an empty string; each result is wrapped in the "listening to" string.
        String nowPlaying = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String shoutcast = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
                String details = item.title;
                if (hasAlbum || hasArtist || hasShoutcast) {
                    details = item.title + " (";
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasShoutcast) {
                            details += ", " + shoutcast;
                        }
                    } else if (hasArtist) {
                        details += artist;
                        if (hasShoutcast) {
                            details += ", " + shoutcast;
                        }
                    } else if (hasShoutcast) {
                        details += shoutcast;
                    }
                    details += ")";
                }
                nowPlaying = details;
                if (item.hasUrl()) {
                    if (nowPlaying.length() > 0)
                        nowPlaying = nowPlaying + " ";
                    nowPlaying = nowPlaying + item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                nowPlaying = item.uri;
            }
        }
        String text = getString(R.string.listening_to, nowPlaying);
        return text;
    }

    /**
     * The receiver fields are null whenever the receiver is not registered; onStart and onStop
     * test them for exactly that.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;

    private CacheSyncTask cacheSyncTask;

    private LocalBroadcastManager broadcastManager;

    /**
     * The initial color is kept until applyThemeColor sets a theme color.
     */
    private int themeColor = -536870913;
    private int themeAccentColor = -536870913;
    private int toolbarColor;

    private AudioService audioService;
    /**
     * audioConnected reflects the binding; audioBindRequested covers the time between bindService
     * and the callback.
     */
    private boolean audioConnected = false;
    private boolean audioBindRequested = false;
    /**
     * True while the info dialog is open; saved in the bundle and read by onPrepareDialog.
     */
    boolean showingTrackInfo;

    /**
     * A refresh requested before the menu existed; onCreateOptionsMenu consumes it.
     */
    private boolean refreshProgress;

    /**
     * Whether the menu keeps the refresh action; saved across recreation.
     */
    private boolean needRefresh;

    private int displayRotation = -1;

    /**
     * Non-null only while the menu kept the refresh item.
     */
    private MenuItem refreshMenuItem;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Set in the cache connection callback and cleared on disconnect or in onStop.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;

    private TrackInfoLoader trackInfoLoader;

    private int appNameId = -1;

    // Toggles the current time text while paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * The blink phase: each tick shows the time when this is true, hides it when false, then flips
     * it.
     */
    private boolean blinkVisible = false;
    protected RecyclerView recyclerView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Created with the activity, so posted work runs on the thread that built the activity.
     */
    private final Handler handler = new Handler();
    private String statusText;
    private Playlist playlist;
    protected LinearLayoutManager layoutManager;
    private Toast toast = null;
    /**
     * A track index from the launch intent; -1 means no explicit track was requested.
     */
    private int autoPlayTrack = -1;

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // The banner is loaded again into the same container used in onCreate.
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
}
