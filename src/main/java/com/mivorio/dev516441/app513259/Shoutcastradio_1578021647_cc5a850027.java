/*
 * Shows a list of audio tracks and radio streams in a RecyclerView, with play, pause and stop
 * controls that drive a bound AudioService. A bound AudioCacheService tracks downloads. The list
 * is either built directly from resource arrays, or loaded and expanded by a companion
 * playlist-manager service. That service reports back through local broadcasts, which
 * PlaylistManagerReceiver turns into a new playlist field and hands to the audio service through
 * applyPlaylist. onStart binds both services and registers three local receivers, and onStop
 * undoes each of these steps, so the two must stay paired. Auto-play of a requested track, or of
 * track 0, runs once, in refreshList or onServiceConnected, whichever sees both a playlist and a
 * bound service first. Track details use managed dialogs 3 (progress) and 2 (details). Ringtone
 * setting moves through a write-settings check and then a storage-permission check.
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

/**
 * Acts as its own click listener for the control buttons, and as the adapter's row-click and
 * row-context-menu callback. The adapter is built in refreshList with this activity passed for all
 * three roles.
 */
public class Shoutcastradio_1578021647_cc5a850027 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Extra keys placed on intents sent to the audio service: by the play button, and by the
	 * download-then-play context action, which also sets the list id, manager prefix, reload
	 * intent and title.
	 */
	static final String TRACK_INDEX = "com.mivorio.dev516441.app513259.extra.TRACK_INDEX";
	static final String PLAYER_TYPE = "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE";
	static final String PLAYLIST_ID = "com.mivorio.dev516441.app513259.extra.PLAYLIST_ID";
	static final String PLAYLIST_MANAGER_PREFIX = "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX";
	static final String PLAYLIST_LOAD_INTENT = "com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT";
	static final String TITLE = "com.mivorio.dev516441.app513259.extra.TITLE";
	/**
	 * The list on screen. Several methods compare it with the service's list through isSameAs to
	 * decide whether the service is playing this activity's list. It may be replaced by manager
	 * broadcasts, or by the service's own instance when both match.
	 */
	private Playlist playlist;

	/**
	 * Colour fields start as fixed defaults. applyToolbarColors overwrites the two default fields
	 * from the toolbar theme or a swatch control colour, and onToolbarSwatchReady sets
	 * toolbarColor.
	 */
	private int toolbarColor;
	private int toolbarColorDefault = 0xDFFFFFFF;
	private int toolbarColorAlt = 0xDFFFFFFF;
	private String statusText;

	/**
	 * Each receiver is created and registered in onStart only while the field is null, then
	 * unregistered and nulled in onStop. This prevents double registration across start/stop
	 * cycles.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private LocalBroadcastManager lbm;

	/**
	 * serviceBinding marks a bindService call still in flight, so onStart does not bind a second
	 * time before onServiceConnected sets serviceBound. onStop clears both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Connection for the audio service. On connect it syncs the UI and the service's list with
	 * this activity, then performs any pending auto-play.
	 */
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder carries a reference to the service instance, and get() may return null.
			// That is why each later step checks audioService again.
			audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
			serviceBound = true;
			updatePlaybackUi();

			// When the service is paused on this list, the time text stops toggling visibility, so
			// a paused position does not blink.
			if(audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
			{
				if(blinker != null)
				{
					blinker.stop();
				}
			}

			// If the service holds no list, or an empty one, it adopts this list without
			// auto-play. If it holds an equal list, this activity adopts the service's instance
			// instead, so the current index and player state shown in the rows match what is
			// playing.
			if(playlist != null && audioService != null)
			{
				Playlist asp = audioService.getPlaylist();
				if(asp == null || asp.size() == 0)
				{
					audioService.setPlaylist(playlist);
					// Every hand-off of a list to the service in this activity sets playerType to
					// 3. This is the same value sent as the PLAYER_TYPE extra.
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else if(playlist.isSameAs(asp))
				{
					playlist = asp;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter;
					adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if(adapter != null)
						adapter.setPlaylist(asp);
				}
				// An explicit track from the launching intent wins over plain auto-play of track
				// 0. Both are cleared so playback starts once, whichever of this method or
				// refreshList gets there first. Either plays only while the service is stopped, or
				// paused on another playlist.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if(autoPlayTrack >= 0)
				{
					if(canAutoPlay)
						playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if(autoPlayPending)
				{
					if(canAutoPlay)
						playTrackAt(0);
					autoPlayPending = false;
				}
			}
		}

		// Only the bound flag is cleared. A later playTrackAt will see serviceBound false and bind
		// again.
		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			serviceBound = false;
		}
	};
	private AudioService audioService;

	private boolean cacheBound;
	/**
	 * Connection for the cache service. On connect it selects the cache file "audio_cache.dat" and
	 * calls mergeAndDelete with this activity's own cache file name. It then starts a
	 * CacheSyncTask that reconciles the cache entries with the tracks of the current list. onStop
	 * cancels that task.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.mergeAndDelete("Shoutcastradio_1578021647_cc5a850027_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.activity = Shoutcastradio_1578021647_cc5a850027.this;
			cacheTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			// Losing the cache service also drops any pending TrackInfoLoader.
			cacheBound = false;
			pendingInfo = null;
		}
	};
	private AudioCacheService audioCacheService;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate. The track-info strings
	 * use literal keys instead.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	private static final String START_PROGRESS_ACTION = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String IS_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private TrackInfoLoader pendingInfo;
	/**
	 * Static, so the checker is shared by every instance of this activity; isParentReachable
	 * queries it.
	 */
	private static boolean firstLaunch = true;
	private static ParentChecker parentChecker = new ParentChecker();

	/**
	 * Track-info dialog state. All of it is saved in the bundle so the dialog can be rebuilt with
	 * the same text and scroll offset after recreation. trackInfoItem is non-null only while a
	 * lookup for it is pending.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask currentTask;
	/**
	 * Each tick of the blink timer flips the time text between visible and invisible. Playback
	 * broadcasts start and stop it.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if(timeCurrentView != null)
			{
				timeCurrentView.setVisibility(timeVisibleToggle ? View.VISIBLE : View.INVISIBLE);
				timeVisibleToggle = !timeVisibleToggle;
			}
		}
	});
	private boolean timeVisibleToggle = false;
	/**
	 * A URI that isHtmlChanged treats as unchanged. A live stream whose URI equals it skips the
	 * stream lookup and shows empty stats. The value survives recreation through the bundle.
	 */
	volatile String lastBadHtml;

	private CacheSyncTask cacheTask;
	private boolean playlistExpandable;
	/**
	 * True only on a fresh launch that did not come from a notification; onCreate sets it. Cleared
	 * once auto-play has been attempted.
	 */
	private boolean autoPlayPending;
	/**
	 * Set when the activity is being recreated for a configuration change; onPause resets it.
	 */
	private boolean retainingConfig;
	/**
	 * Feature switches. The first four gate the row context-menu entries and their handlers;
	 * shareMenuEnabled controls the toolbar share item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	int themeColor = -1;
	/**
	 * A ringtone request pending across the permission dialogs and the system settings screen.
	 * pendingRingtoneType actually holds the chosen track index, not a type. -1 in both means
	 * nothing is pending, and every exit path of the flow resets both.
	 */
	private int requestCode = -1;
	private int pendingRingtoneType = -1;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh progress should show before the options menu exists.
	 * onCreateOptionsMenu then replays showRefreshAction.
	 */
	private boolean progressStartPending;
	/**
	 * Keeps the refresh menu item. It is true only for lists the manager can expand.
	 */
	private boolean refreshNeeded;
	/**
	 * Read from the podcast preferences on each onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	private Toast toast = null;

	private SeekBar seekBar;

	private TextView trackTitleView;
	private TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Lower-cases "Radio" and appends "_event", giving "radio_event".
	 */
	private static String getAnalyticsEvent()
	{
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queueing behind it. Null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if(message != null && message.length() > 0)
		{
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Syncs the title, elapsed time and play/pause buttons with the service. It does nothing
	 * unless the service is bound and holds a list equal to this one.
	 */
	private void updatePlaybackUi()
	{
		if(audioService == null || !isPlayingPlaylist())
		{
			return;
		}

		if(audioService.hasTrack())
		{
			// The title is pushed only when the view is not cached yet. playTrackAt nulls
			// trackTitleView for this reason, to force a refresh here.
			if(trackTitleView == null)
			{
				setTrackTitle(audioService.getNowPlayingText());
			}
			// A position of -1 means the service has none to report, and "0:00" is shown instead.
			int position = audioService.getPosition();
			setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
			if(audioService.isPlaying() && timeCurrentView != null)
			{
				// Starts the once-a-second progress loop; progressRunnable keeps rescheduling
				// itself while the service is playing.
				timeCurrentView.postDelayed(progressRunnable, 1000);
			}
		}
		else
		{
			setTimeText("0:00");
		}

		updatePlayButtons(audioService.isPlaying());
	}

	/**
	 * Swaps the play and pause buttons. Example: the service is playing another activity's list,
	 * so buttonsInUse is false and the play button stays visible even though audio is playing.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		boolean buttonsInUse = isPlaying && isPlayingPlaylist();

		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
		{
			if(buttonsInUse)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
		{
			if(buttonsInUse)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the service is bound and its list matches this one by isSameAs; a null list
	 * on either side gives false.
	 */
	private boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Only the MEDIA_MOUNTED state counts as writable; a read-only mount returns false.
	 */
	private static boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state))
			return true;
		else
			return false;
	}

	/**
	 * The text is stored even when the view is missing, so onSaveInstanceState can save it and
	 * onCreate can restore it.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if(trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Reads the row index saved by saveListState from this activity's private preferences; the
	 * default is 0, the top row.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null)
		{
			int index = prefs.getInt("listIndex", 0);
			if(layoutManager != null)
			{
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves the scroll position and the list's player state and current index. commit writes
	 * synchronously, so the values are stored before onPause returns.
	 */
	private void saveListState()
	{
		if(layoutManager == null)
			return;

		// NO_POSITION, for example with an empty list or no row fully visible, is stored as 0.
		int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
		if(listIndex == RecyclerView.NO_POSITION)
			listIndex = 0;

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", listIndex);
				if(playlist != null)
				{
					editor.putString("playerState", playlist.playerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Shows refresh progress by expanding the refresh item's action view. Without the item, the
	 * request is deferred to onCreateOptionsMenu.
	 */
	private void showRefreshAction()
	{
		if(refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressStartPending = false;
		}
		else
		{
			progressStartPending = true;
		}
	}

	/**
	 * Also clears any deferred request, so a menu created later will not show progress.
	 */
	private void hideRefreshAction()
	{
		if(refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressStartPending = false;
	}

	/**
	 * Asks the playlist manager to rebuild the list from the resource arrays. The result arrives
	 * as a PLAYLIST_EXPANDED or ERROR broadcast, and both paths hide the progress started at the
	 * end.
	 */
	private void expandPlaylist()
	{
		Intent pmService = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.action.EXPAND", null,
									  getApplicationContext(), Shoutcastradio_1578021647_cc5a850027_PlaylistManager.class);

		// A list carrying only the key, modes and owner, with no tracks from the resources, is
		// registered as the manager's current list before the expand request starts.
		Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
		// Same key as the list built directly in onCreate, so both paths produce lists under one
		// identity.
		pe.key = "Shoutcastradio_1578021647_cc5a850027/radio_playlist_22";
		pe.source = Playlist.PlaylistSource.AUTOMATIC;
		pe.shuffleMode = this.getShuffleMode();
		pe.repeatMode = Playlist.RepeatMode.OFF;
		pe.ownerClassName = this.getClass().getName();
		Playlist defaultPlaylist = pe.build();
		Shoutcastradio_1578021647_cc5a850027_PlaylistManager.setCurrentPlaylist(defaultPlaylist);

		pmService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578021647_cc5a850027_track_files);
		pmService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578021647_cc5a850027_track_titles);
		pmService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578021647_cc5a850027_track_descriptions);
		pmService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578021647_cc5a850027_track_types);
		pmService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021647_cc5a850027_playlist.json");
		// Asks the manager to write the expanded list to the JSON file, which is why the
		// PLAYLIST_EXPANDED handler does not save it again.
		pmService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(pmService);
		this.showRefreshAction();
	}

	/**
	 * Shows the current list in the RecyclerView, creating the adapter on first use and otherwise
	 * swapping its list. Then restores the saved scroll position.
	 */
	private void refreshList()
	{
		if(recyclerView == null)
			return;

		// The adapter receives this activity as context, row-click listener and context-menu
		// listener, plus the list and the row layout.
		if(recyclerView.getAdapter() == null)
		{
			PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, playlist,
																  R.layout.audio_list_row_shoutcastradio_1578021647_cc5a850027);
			recyclerView.setAdapter(playlistAdapter);
		}
		else
		{
			PlaylistAdapter adapter;
			adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if(adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreListPosition();

		// Auto-play happens here only when the service is already bound; otherwise
		// onServiceConnected does it. Playback starts only if the service is stopped or is
		// paused on some other list, so playback already running on this list is not restarted.
		if(playlist != null && audioService != null)
		{
			if(autoPlayTrack >= 0)
			{
				// Start playing desired track if player is not already playing this playlist
				boolean playlistMatched = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !playlistMatched))
				{
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if(autoPlayPending)
			{
				// Start playing first track if player is not already playing this playlist
				boolean playlistMatched = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !playlistMatched))
				{
					playTrackAt(0);
				}
			}
			else
			{
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Track requested by the launching intent's "AutoPlayTrack" extra. It is read only when there
	 * is no saved state, and -1 means no request.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Registers the current list with the manager before starting the SAVE action, so the request
	 * carries only the file name.
	 */
	private void savePlaylistFile()
	{
		Intent pmService = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.action.SAVE", null,
									  this, Shoutcastradio_1578021647_cc5a850027_PlaylistManager.class);
		pmService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021647_cc5a850027_playlist.json");
		Shoutcastradio_1578021647_cc5a850027_PlaylistManager.setCurrentPlaylist(playlist);
		startService(pmService);
	}

	/**
	 * Resolves the shuffle mode in order: the saved PLAYLIST_MODE preference, then this list's
	 * mode, then the service's, then SEQUENTIAL. Example: with nothing saved and no list yet, but
	 * a bound service in SHUFFLE, the result is SHUFFLE.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode sm = null;
		SharedPreferences prefs = getAppPrefs();
		String smName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		if(smName != null)
			sm = Playlist.ShuffleMode.valueOf(smName);
		if(sm != null)
		{
			return sm;
		}
		else if(playlist != null)
		{
			return playlist.shuffleMode;
		}
		else if(audioService != null)
		{
			return audioService.getShuffleMode();
		}
		else
		{
			return Playlist.ShuffleMode.SEQUENTIAL;
		}
	}

	/**
	 * Applies the mode to both this list and the service's list (they may be the same object),
	 * persists it, and shows the toast when one is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastStr)
	{
		if(playlist != null)
			playlist.shuffleMode = mode;

		// The service's list may be a different instance from this one, so it is updated too.
		Playlist pl = null;
		if(audioService != null)
			pl = audioService.getPlaylist();
		if(pl != null)
			pl.shuffleMode = mode;

		SharedPreferences prefs = this.getAppPrefs();
		if(prefs != null)
		{
			SharedPreferences.Editor e = prefs.edit();
			if(e != null)
			{
				e.putString("PLAYLIST_MODE", mode.name());
				e.commit();
			}
		}

		if(toastStr != null && toastStr.length() > 0)
			showToast(toastStr);
	}

	/**
	 * The repeat mode goes to the service through its setter and to this list's field directly,
	 * and is persisted under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastStr)
	{
		if(audioService != null)
			audioService.setRepeatMode(mode);
		if(playlist != null)
			playlist.repeatMode = mode;

		SharedPreferences prefs = this.getAppPrefs();
		if(prefs != null)
		{
			SharedPreferences.Editor e = prefs.edit();
			if(e != null)
			{
				e.putString("REPEAT_MODE", mode.name());
				e.commit();
			}
		}

		if(toastStr != null && toastStr.length() > 0)
			showToast(toastStr);
	}

	/**
	 * App-level preferences file holding the shuffle and repeat choices. It is separate from the
	 * activity-private file getPreferences uses for the scroll position.
	 */
	private SharedPreferences getAppPrefs()
	{
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1578021647_cc5a850027_activity_title);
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

	/**
	 * Asks the shared static checker, passing "material".
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Hands newPlaylist to the service without losing what the service is doing. Returns at once
	 * when the service is unbound or newPlaylist is null. If the service holds a list that is
	 * neither the current field nor matches newPlaylist, nothing is replaced, so playback of
	 * another list is left alone.
	 */
	private void applyPlaylist(Playlist newPlaylist)
	{
		if(audioService == null || newPlaylist == null)
			return;

		Playlist asp;
		asp = audioService.getPlaylist();

		if(asp != null)
		{
			Playlist.prepare();
			// The service holds a different object from this activity's list. Before replacing it,
			// the service's current track is carried over into newPlaylist.
			if(asp != playlist)
			{
				if(!asp.isSameAs(newPlaylist))
				{
					return;
				}
				// The old list's index is trusted only while it still points at the item the
				// service is playing. Otherwise the current item is looked up in newPlaylist,
				// first as an item and then by its URI. Example: the service plays track 4 of the
				// old list, and that track sits at index 2 of the reordered new list, so 2 is set.
				int index = asp.getCurrentIndex();
				if(index == -1 || !AudioItem.areSame(asp.getItem(index), audioService.getCurrentItem()))
				{
					AudioItem current = audioService.getCurrentItem();
					if(current != null)
					{
						index = newPlaylist.indexOf(current);
						if(index == -1)
							index = newPlaylist.indexOf(current.uri);
					}
					else
					{
						index = -1;
					}
				}
				// A failed lookup (-1) or an out-of-range index leaves newPlaylist's own current
				// index as it was.
				if(newPlaylist.isValidIndex(index))
					newPlaylist.setCurrentIndex(index);
			}

			// Copies the service's playback state so rows drawn from the new list show playing or
			// paused correctly.
			newPlaylist.playerState = audioService.getState();
		}

		audioService.setPlaylist(newPlaylist);
		audioService.playerType = 3;
	}

	/**
	 * Builds the controls and the list, restores saved state, and either loads the list through
	 * the manager or builds it from resources. Services are bound later, in onStart, so auto-play
	 * from here usually waits for onServiceConnected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		lbm = LocalBroadcastManager.getInstance(this);
		boolean prevShowingTrackInfo = false;

		this.setToolbarTitle(R.string.Shoutcastradio_1578021647_cc5a850027_activity_title);

		// The controls stub is replaced with the radio controls layout. If inflation yields
		// nothing, the stub is hidden.
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
		if(vs != null)
		{
			vs.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated layout keeps its own root id.
			vs.setInflatedId(View.NO_ID);
			View v = vs.inflate();
			if(v == null)
			{
				vs.setVisibility(View.GONE);
			}
		}

		// Each control button is looked up once, cached in its field and wired to onClick. A
		// missing button is skipped.
		ImageButton b = playButton;
		if(b == null)
			playButton = b = (ImageButton)findViewById(R.id.play);
		if(b != null)
			b.setOnClickListener(this);
		b = pauseButton;
		if(b == null)
			pauseButton = b = (ImageButton)findViewById(R.id.pause);
		if(b != null)
			b.setOnClickListener(this);
		b = stopButton;
		if(b == null)
			stopButton = b = (ImageButton)findViewById(R.id.stop);
		if(b != null)
			b.setOnClickListener(this);

		recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Resolved once. It is used as the theme argument when looking up the app name for share
		// text.
		if(themeColor == -1)
			themeColor = AppInfo.getNameId(this);

		// Get state after rotation or recreation, e.g. theme change
		if(savedInstanceState != null)
		{
			boolean savedVal = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			this.showingTrackInfo = savedVal;
			prevShowingTrackInfo = savedVal;
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);

			// A lookup that was still pending counts as showing track info, so the list file is
			// loaded with a zero max age below.
			trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if(trackInfoItem != null)
				prevShowingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString(STATUS_TEXT);
			// The restored title is also pushed into the view, so it shows before the service
			// connects.
			if(this.statusText != null)
				setTrackTitle(this.statusText);
			progressStartPending = savedInstanceState.getBoolean(START_PROGRESS_ACTION);

			refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
				.getBoolean(IS_PLAYLIST_EXPANDABLE);
		}

		boolean startedFromNotification = false;
		Intent startIntent = getIntent();
		if(startIntent != null)
		{
			// Only a fresh launch honours the requested track, so a rotation does not restart
			// playback.
			autoPlayTrack = (savedInstanceState == null) ? startIntent.getIntExtra("AutoPlayTrack", -1) : -1;
			startedFromNotification = startIntent.getBooleanExtra("fromNotification", false);
		}
		// Launches from a notification skip auto-play, so reopening the screen does not restart
		// the stream.
		autoPlayPending = (savedInstanceState == null) && !startedFromNotification;

		// The manager is already loading, so no second load is started; the result arrives as a
		// broadcast. Expandability is computed only on a fresh start, because a recreation
		// restored it from the bundle.
		if(Shoutcastradio_1578021647_cc5a850027_PlaylistManager.isLoading(this))
		{
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
																	R.array.Shoutcastradio_1578021647_cc5a850027_track_types,
																	R.array.Shoutcastradio_1578021647_cc5a850027_track_files);
				this.refreshNeeded = playlistExpandable;
			}

			// If an expansion is running, the progress indicator is shown again, deferred until
			// the menu exists.
			if(Shoutcastradio_1578021647_cc5a850027_PlaylistManager.isExpanding(this))
			{
				this.showRefreshAction();
			}
		}
		else
		{
			// 86400000 ms is 24 hours, the allowed age of the saved JSON list on a normal launch.
			// When the track-info dialog was showing before recreation, 0 is sent instead.
			boolean refreshCache = (!prevShowingTrackInfo);
			Intent intent;

			playlistExpandable = Playlist.isExpandable(this,
																R.array.Shoutcastradio_1578021647_cc5a850027_track_types,
																R.array.Shoutcastradio_1578021647_cc5a850027_track_files);
			// Expandable lists are loaded from the saved JSON file. A PLAYLIST_NOT_LOADED reply
			// makes the receiver call expandPlaylist.
			if(playlistExpandable)
			{
				this.refreshNeeded = true;

				// Load parsed playlist from a serialized file
				long maxAgeMillis = refreshCache ? 86400000L : 0;
				intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.action.LOAD", null,
									this, Shoutcastradio_1578021647_cc5a850027_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
								"Shoutcastradio_1578021647_cc5a850027_playlist.json");
				intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(intent);
			}
			else
			{
				// Create new playlist from the resource arrays
				Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
				pe.key = "Shoutcastradio_1578021647_cc5a850027/radio_playlist_22";
				pe = pe.fromResources(this,
									R.array.Shoutcastradio_1578021647_cc5a850027_track_files,
									R.array.Shoutcastradio_1578021647_cc5a850027_track_titles,
									R.array.Shoutcastradio_1578021647_cc5a850027_track_descriptions,
									R.array.Shoutcastradio_1578021647_cc5a850027_track_types);
				pe.source = Playlist.PlaylistSource.AUTOMATIC;
				pe.shuffleMode = this.getShuffleMode();
				pe.repeatMode = Playlist.RepeatMode.OFF;
				pe.ownerClassName = this.getClass().getName();
				// The list is shown at once. Because the audio service is not bound yet during
				// onCreate, refreshList leaves auto-play pending for onServiceConnected.
				playlist = pe.build();
				refreshList();
			}
		}

		// Hardware volume keys control the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout banner = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, banner);

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null)
		{
			rotation = display.getRotation();
		}

		// -1 makes applyToolbarColors take its colours from the toolbar theme until a swatch
		// arrives.
		applyToolbarColors(-1);
	}

	private int rotation = -1;

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Request codes 1 to 3 are the REQUEST_SET_* values that setRingtoneWithPermission passes to
	 * requestPermissions. On a grant, the pending track is set as ringtone, notification or alarm
	 * sound.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults)
	{
		switch(requestCode)
		{
		case 1:
			if(grantResults.length > 0 &&
			   grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if(grantResults.length > 0 &&
			   grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if(grantResults.length > 0 &&
			   grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		// Reached on every result, including a denial, so no stale request survives.
		this.requestCode = -1;
		pendingRingtoneType = -1;
	}

	/**
	 * -1 means no swatch colour. The controls background then stays as it is, but the control
	 * colour is still applied.
	 */
	@Override
    protected void onToolbarSwatchReady(int swatchColor, int controlColor)
    {
		if(swatchColor != -1)
		{
	        toolbarColor = swatchColor;
			LinearLayout controls;
			controls = (LinearLayout)findViewById(R.id.music_controls);
	        if(controls != null)
	        {
				controls.setBackgroundColor(toolbarColor);
	        }
		}
        applyToolbarColors(controlColor);
    }

	/**
	 * A control colour of -1 is replaced by the toolbar theme's text colour. If the theme
	 * attribute is missing, the previous default stays. Play, pause, stop and both text views are
	 * tinted with the default colour.
	 */
	private void applyToolbarColors(int controlColor)
	{
		if(controlColor == -1)
		{
			int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if(themeId != 0)
			{
				controlColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				toolbarColorDefault = controlColor;
			}
		}
		else
		{
			toolbarColorDefault = controlColor;
		}

		// The alternate colour is the theme's accent colour, falling back to the default when no
		// toolbar theme is found.
		toolbarColorAlt = toolbarColorDefault;
		int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if(themeId != 0)
		{
			toolbarColorAlt = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), toolbarColorDefault);
		}
		ImageView iv;
		iv = (ImageView)findViewById(R.id.play);
		if(iv != null)
		{
			iv.setColorFilter(toolbarColorDefault, PorterDuff.Mode.SRC_IN);
		}

		iv = (ImageView)findViewById(R.id.pause);
		if(iv != null)
		{
			iv.setColorFilter(toolbarColorDefault, PorterDuff.Mode.SRC_IN);
		}

		TextView tv;
		tv = (TextView)findViewById(R.id.track_title);
        if(tv != null)
		{
			tv.setTextColor(toolbarColorDefault);
		}

		tv = (TextView)findViewById(R.id.time_current);
		if(tv != null)
		{
			tv.setTextColor(toolbarColorDefault);
		}

		iv = (ImageView)findViewById(R.id.stop);
		if(iv != null)
		{
			iv.setColorFilter(toolbarColorDefault, PorterDuff.Mode.SRC_IN);
		}

	}


	/**
	 * Created while the activity is constructed, so posted work runs on that thread after the
	 * current call returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Updates the elapsed time once a second and reschedules itself only while the service reports
	 * playing, so pausing or stopping ends the loop. The seek bar is used when one has been found;
	 * otherwise the time text view is used.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			if(audioService == null)
				return;

			if(seekBar != null)
			{
				int position = audioService.getPosition();
				if(position != -1)
				{
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					seekBar.setProgress(position);
					setTimeText("0:00");
				}
				if(audioService.isPlaying())
				{
					seekBar.postDelayed(progressRunnable, 1000);
				}
			}
			else
			{
				int position = audioService.getPosition();
				if(position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				if(audioService.isPlaying())
				{
					timeCurrentView.postDelayed(progressRunnable, 1000);
				}
			}
		}
	};

	/**
	 * Looks up the time view lazily, because onCreate inflates the controls after construction.
	 */
	private void setTimeText(String newText)
	{
		if(timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null)
			timeCurrentView.setText(newText);
	}

	/**
	 * Replaces the progress dialog with the details dialog for item. The work is posted to
	 * handler, so it runs on the activity's thread after the caller returns.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
	{
		// Clearing the pending item means a later save will not restart the lookup on recreation.
		currentTask = null;
		trackInfoItem = null;
		if(handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(3);
					fillTrackInfo(item, stats);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isHtmlChanged(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the dialog strings from the item and optional stream stats. The empty stats object is
	 * recognised by identity and treated like null.
	 */
	private void fillTrackInfo(AudioItem item, ShoutcastStats stats)
	{
		String shoutcastText;
		if(stats != null && stats != ShoutcastStats.empty())
		{
			String newline = System.getProperty("line.separator");
			// Example: item title "Jazz FM" and song title "Blue" give "Jazz FM", two line
			// separators, then "Blue".
			if(stats.getSongTitle().length() > 0)
				trackInfoTitle = item.title + newline + newline + stats.getSongTitle();
			else
				trackInfoTitle = item.title;
			// Each stats field fills one formatted line; a status of 0 selects the offline text.
			shoutcastText = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
				+ getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newline
				+ getString(R.string.metadata_peak_listeners, stats.peakListeners) + newline
				+ getString(R.string.metadata_max_listeners, stats.maxListeners) + newline
				+ getString(R.string.metadata_bitrate, stats.bitrate);
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		// Artist, album and year are cleared, so onPrepareDialog hides those sections for items
		// filled here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Saves the track-info, refresh and title state that onCreate restores. A pending lookup is
	 * saved as the item itself, so a recreated dialog 3 starts it again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(trackInfoItem != null)
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		outState.putString(LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise no
		// key is written, and onCreate restores 0.
		if(showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if(sv != null)
			{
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
		outState.putBoolean(START_PROGRESS_ACTION, progressStartPending);
		outState.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
		outState.putBoolean(IS_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Managed dialogs: 2 shows track details and 3 shows progress while they are fetched. The
	 * activity recreates managed dialogs after recreation and calls onPrepareDialog again, which
	 * refills dialog 2 and restarts the fetch for dialog 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface di, int which)
				{
					// Closing the dialog either way clears the flag, so it is not reopened after
					// recreation.
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface di)
				{
					showingTrackInfo = false;
				}
			}).create();
			break;
		case 3:   // Getting track info
			// Cancelling the progress dialog cancels the running lookup and forgets the item, so
			// no details dialog follows.
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface di)
				{
					if(currentTask != null)
					{
						currentTask.cancel(true);
						currentTask = null;
						trackInfoItem = null;
						removeDialog(3);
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
	 * Dialog 2 is filled from the saved strings. Dialog 3 starts the lookup that ends in
	 * showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch(id)
		{
		case 2:
			// Each section (artist, album, year, stats, description) has a heading, rule and text.
			// All three are hidden when the value is null or empty.
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView tv;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(tv != null)
				{
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}

				View viewHeading = trackInfoView.findViewById(R.id.artist_heading);
				View viewLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.VISIBLE);
					if(viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.GONE);
					if(viewLine != null)
						viewLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}

				viewHeading = trackInfoView.findViewById(R.id.album_heading);
				viewLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.VISIBLE);
					if(viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.GONE);
					if(viewLine != null)
						viewLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}

				viewHeading = trackInfoView.findViewById(R.id.year_heading);
				viewLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.VISIBLE);
					if(viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.GONE);
					if(viewLine != null)
						viewLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}

				viewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.VISIBLE);
					if(viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.GONE);
					if(viewLine != null)
						viewLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}

				viewHeading = trackInfoView.findViewById(R.id.description_heading);
				viewLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.VISIBLE);
					if(viewLine != null)
						viewLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the dialog has laid out its text;
						// scrolling earlier would have no height to scroll into.
						final ScrollView scrollv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollv != null)
							scrollv.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollv.scrollTo(0, trackInfoScrollY);
								}
							});
					}
				}
				else
				{
					if(viewHeading != null)
						viewHeading.setVisibility(View.GONE);
					if(viewLine != null)
						viewLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}
			}
			break;
		// Starts the lookup for the pending item. It posts NoTrackRunnable when there is none.
		case 3:   // Getting track info
			if(trackInfoItem != null)
			{
				if(trackInfoItem.type.isLiveStream())
				{
					// A stream whose URI matches lastBadHtml skips the network task and goes
					// straight to the details with empty stats.
					if(isHtmlChanged(trackInfoItem.uri))
					{
						StreamInfoTask task;
						StreamInfoCallback callback = new StreamInfoCallback(this, trackInfoItem);
						task = new StreamInfoTask(callback);
						currentTask = task;
						task.execute(trackInfoItem.uri);
					}
					else
					{
						showTrackInfo(trackInfoItem, ShoutcastStats.empty());
					}
				}
				else
				{
					final AudioItem savedItem = trackInfoItem;
					HtmlInfoTask task;
					TrackInfoCallback callback = new TrackInfoCallback(this, trackInfoItem);
					// Asset tracks are read through a file descriptor, with the list's folder
					// prefixed. Example: folder "music" and uri "a.mp3" open "music/a.mp3".
					if(trackInfoItem.isAsset())
					{
						AssetInfoTask aTask;
						aTask = new AssetInfoTask(callback);
						currentTask = aTask;
						try
						{
							String assetName = trackInfoItem.uri;
							String folder = playlist != null ? playlist.folder : null;
							if(folder != null && !"".equals(folder))
								assetName = folder + "/" + assetName;
							AssetFileDescriptor afd = getAssets().openFd(assetName);
							aTask.execute(afd);
						}
						catch(IOException ex)
						{
							// The asset could not be opened. The pending state is cleared and an
							// error runnable is posted in place of a details dialog.
							ex.printStackTrace();
							currentTask = null;
							trackInfoItem = null;
							if(handler != null)
								handler.post(new TrackErrorRunnable(this, savedItem));
						}
						return;
					}
					else
					{
						task = new HtmlInfoTask(callback);
						currentTask = task;
						task.execute(new String[]{trackInfoItem.uri});
					}
				}

				break;
			}
			else if(handler != null)
				handler.post(new NoTrackRunnable(this));
			break;
		}
	}

	/**
	 * Handles playlist-manager broadcasts. A loaded or expanded list replaces the field, takes
	 * repeat OFF and the current shuffle mode, and is handed to the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean replacePlaylist = false;

			if("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				replacePlaylist = false;
				// Decided against the old list before the field is replaced. The service's list is
				// replaced only if it has none, or already matches what this activity showed.
				if(audioService != null && (audioService.getPlaylist() == null ||
				   audioService.getPlaylist().isSameAs(playlist)))
				{
					replacePlaylist = true;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// The manager's current list is the result. If it is null, nothing further happens
				// for a load.
				Playlist p = Shoutcastradio_1578021647_cc5a850027_PlaylistManager.getCurrentPlaylist();
				if(p != null)
				{
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
				}
				else
				{
					return;
				}

				refreshList();

				// A freshly loaded list is written back, so the file's age is renewed.
				savePlaylistFile();

				if(replacePlaylist)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
				}

				updatePlaybackUi();

				if(audioService != null)
				{
					// Only when the service is paused on this list is the time blink stopped.
					if(!isPlayingPlaylist() || audioService.getState() != AudioService
						.PlaybackState.Paused)
					{
						return;
					}
					if(blinker != null)
					{
						blinker.stop();
					}
				}
			}
			else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved list could be used, so the list is rebuilt from resources.
				expandPlaylist();
			}
			else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same hand-off as a load, but with no save here. Progress is hidden even when the
				// manager returned no list.
				replacePlaylist = false;

				if(audioService != null && (audioService.getPlaylist() == null ||
				   audioService.getPlaylist().isSameAs(playlist)))
				{
					replacePlaylist = true;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist p = Shoutcastradio_1578021647_cc5a850027_PlaylistManager.getCurrentPlaylist();
				if(p != null)
				{
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);

					refreshList();

					if(replacePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				hideRefreshAction();
			}
			else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if(statusName != null)
				{
					// valueOf throws for an unknown status name. Only ERROR_EXPANDING acts, by
					// hiding the progress.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status)
					{
					case ERROR_EXPANDING:
						hideRefreshAction();
						break;
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Control buttons and indicators. Play, pause and stop go to the service as action intents.
	 * Previous and next go to the service only while it plays this list; otherwise they move this
	 * list's cursor.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == null)
			return;

		switch(v.getId())
		{
		case R.id.play:
			if(audioService != null)
			{
				audioService.setPlaylist(this.playlist);
				audioService.playerType = 3;
				Intent intent = new Intent(audioService.getPlayAction(), null,
										   this, audioService.getClass());
				// Plays from this list's current index, or from 0 when there is no list.
				int trackIndex = 0;
				if(playlist != null)
					trackIndex = playlist.getCurrentIndex();
				intent.putExtra(TRACK_INDEX, trackIndex);
				intent.putExtra(PLAYER_TYPE, 3);
				startService(intent);
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
			}
			break;
		case R.id.pause:
			if(audioService != null)
			{
				Intent intent = new Intent(audioService.getPauseAction(), null,
										   this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.stop:
			if(audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null,
										   this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.prev:
			if(isPlayingPlaylist())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null,
										   this, audioService.getClass());
				startService(intent);
			}
			else if(playlist != null)
			{
				// The service is on another list, so only the local cursor moves and the rows are
				// redrawn.
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
			break;
		case R.id.next:
			if(isPlayingPlaylist())
			{
				Intent intent = new Intent(audioService.getNextAction(), null,
										   this, audioService.getClass());
				startService(intent);
			}
			else if(playlist != null)
			{
				playlist.next(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
			break;
		// Toggles between SEQUENTIAL and SHUFFLE, based on the resolved mode rather than only this
		// list's field.
		case R.id.indicator_shuffle: // Shuffle
			if(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							   getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							   getString(R.string.audio_shuffle_is_off));
			break;
		case R.id.indicator_repeat: // Repeat
			Playlist.RepeatMode nextRepeatMode = Playlist.RepeatMode.OFF;
			if(playlist != null && playlist.repeatMode != null)
				nextRepeatMode = playlist.repeatMode;
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A missing list counts
			// as OFF.
			switch(nextRepeatMode)
			{
			case OFF:
				nextRepeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(nextRepeatMode,
							  getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				nextRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(nextRepeatMode,
							  getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				nextRepeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(nextRepeatMode,
							  getString(R.string.repeat_is_off));
				break;
			}
			break;
		}
	}

	/**
	 * These codes are both the context-menu group ids for the three sound types and the permission
	 * request codes checked in onRequestPermissionsResult.
	 */
	static final int REQUEST_SET_RINGTONE = 1;
	static final int REQUEST_SET_NOTIFICATION_SOUND = 2;
	static final int REQUEST_SET_ALARM_SOUND = 3;

	/**
	 * The menu item id carries the track index and the group id selects the action.
	 * onCreateItemContextMenu adds groups 1, 2, 3, 4 and 6. Unknown groups, and an id of -1, go to
	 * the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int trackIndex = item.getItemId();
		if(trackIndex == -1)
			return super.onContextItemSelected(item);
		Intent intent;

		switch(item.getGroupId())
		{
		case 1:      // Set Ringtone
			if(ringtoneEnabled)
			{
				// Writing system settings is checked first; the storage permission is checked
				// afterwards inside setRingtoneWithPermission.
				if(canWriteSettings())
				{
					setRingtoneWithPermission(REQUEST_SET_RINGTONE, trackIndex);
				}
				else
				{
					requestWriteSettingsPermission(REQUEST_SET_RINGTONE,
												   trackIndex);
				}
			}
			break;
		case 2:      // Set Notification Sound
			if(notificationEnabled)
			{
				if(canWriteSettings())
				{
					setRingtoneWithPermission(REQUEST_SET_NOTIFICATION_SOUND,
											  trackIndex);
				}
				else
				{
					requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION_SOUND,
												   trackIndex);
				}
			}
			break;
		case 3:      // Set Alarm Sound
			if(alarmEnabled)
			{
				if(canWriteSettings())
				{
					setRingtoneWithPermission(REQUEST_SET_ALARM_SOUND,
											  trackIndex);
				}
				else
				{
					requestWriteSettingsPermission(REQUEST_SET_ALARM_SOUND,
												   trackIndex);
				}
			}
			break;
		// Shares the row's description as plain text. A missing list or item shows an error toast
		// instead.
		case 4:      // Share
			if(shareEnabled)
			{
				intent = null;
				if(playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if(audioItem != null)
					{
						String text = describeTrack(audioItem);
						if(text.length() == 0)
						{
							String appName = AppInfo.getAppName(this, themeColor);
							text = getString(R.string.listening_to, appName);
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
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

				if(intent != null)
				{
					startActivity(intent);
				}
			}
			break;
		case 6:      // Track info
			AudioItem infoItem;
			if(playlist != null)
			{
				infoItem = playlist.getItem(trackIndex);
				if(infoItem != null)
				{
					// Storing the item before showDialog(3) lets onPrepareDialog start the lookup,
					// and lets a recreation restart it.
					trackInfoItem = infoItem;
					showDialog(3);
				}
			}
			break;
		// Download, then play. A PLAY intent for this track, with list id, manager prefix, title
		// and a reload intent for the JSON list, is wrapped in a PendingIntent and passed along
		// with the download request.
		case 11:
			if(playlist != null)
			{
				AudioItem audioItem = playlist.getItem(trackIndex);
				if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
				{
					// Each PendingIntent gets a new request code from IdGenerator. PendingIntents
					// that differ only in extras would otherwise be treated as one and overwrite
					// each other.
					int playRequestCode = IdGenerator.next();
					Playlist pl = playlist;
					String title = audioItem.title;
					Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null,
												   this, AudioService.class);
					playIntent.putExtra(TRACK_INDEX, trackIndex);
					playIntent.putExtra(PLAYER_TYPE, 3);
					if(pl != null)
						playIntent.putExtra(PLAYLIST_ID, pl.id);
					playIntent.putExtra(PLAYLIST_MANAGER_PREFIX,
										Shoutcastradio_1578021647_cc5a850027_PlaylistManager.getActionPrefix());
					if(title != null && !title.isEmpty())
						playIntent.putExtra(TITLE, title);
					Intent loadIntent = Shoutcastradio_1578021647_cc5a850027_PlaylistManager.createLoadIntent(this,
																											"Shoutcastradio_1578021647_cc5a850027_playlist.json");
					playIntent.putExtra(PLAYLIST_LOAD_INTENT,
										PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
					PendingIntent playPending = PendingIntent.getService(this, playRequestCode, playIntent, 0);
					if(playPending != null)
					{
						// With the cache service bound, the download is requested directly;
						// otherwise the same request goes as a DOWNLOAD intent.
						if(audioCacheService != null)
						{
							audioCacheService.download(audioItem.uri, false, true, playPending);
						}
						else
						{
							Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
															   getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playPending);
							startService(downloadIntent);
						}
						getAnalyticsEvent();
						getActivityTitleForAnalytics();
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Plain download of a non-stream track. It uses a direct call when the cache service is
		// bound, or an intent when it is not.
		case 12:
			if(playlist != null)
			{
				AudioItem audioItem = playlist.getItem(trackIndex);
				if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
				{
					if(audioCacheService == null)
					{
						intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
						intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
						startService(intent);
					}
					else
					{
						audioCacheService.downloadFile(audioItem.uri);
					}
				}
			}
			break;
		// Cancelling needs a bound cache service; without one the action does nothing.
		case 13:
			if(playlist != null && audioCacheService != null)
			{
				AudioItem audioItem = playlist.getItem(trackIndex);
				if(audioItem != null)
					audioCacheService.cancelDownload(audioItem.uri);
			}
			break;
		case 14:
		case 15:
			playTrackAt(trackIndex);
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			break;
		// Pause and stop act only when the row is the service's current track on this list.
		case 16:
			if(audioService != null && playlist != null &&
			   playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case 17:
			if(audioService != null && playlist != null &&
			   playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		// Resets the stored progress of the track to 0. If the service is playing that very track,
		// playback stops first. The rows are redrawn only if something changed.
		case 18:
			if(audioService != null && playlist != null)
			{
				boolean cacheChanged = false;
				if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.stopPlayback();
					if(audioCacheService != null)
						audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
					cacheChanged = true;
				}
				else if(audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
					cacheChanged = true;
				}
				if(cacheChanged)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		case 19:
			if(playlist != null)
			{
				AudioItem audioItem = playlist.getItem(trackIndex);
				if(audioItem != null)
				{
					if(audioCacheService == null)
					{
						intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
											getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
						startService(intent);
					}
					else
					{
						audioCacheService.deleteFile(audioItem.uri);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Negative positions, such as RecyclerView's -1 for no position, are ignored.
	 */
	@Override
	public final void onItemClick(int position)
	{
		if(position < 0)
			return;

		playTrackAt(position);
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * Builds the row menu. The track-info entry appears only when the item exists, and the
	 * ringtone entry also needs telephony.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if(playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if(item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0,
						 R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneEnabled && this.hasTelephony())
				menu.add(1, position, 0,
						 R.string.audio_context_menu_ringtone);
			if(notificationEnabled)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmEnabled)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareEnabled)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * A missing TelephonyManager is treated as having telephony. Only PHONE_TYPE_NONE counts as a
	 * device without a phone.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager tm;
		tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			return true;
		}
		return false;
	}

	/**
	 * False for null and for the URI recorded in lastBadHtml; true for anything else.
	 */
	private boolean isHtmlChanged(String html)
	{
		return (html != null && !html.equals(lastBadHtml));
	}

	/**
	 * Return from the system write-settings screen. If writing is now allowed, the saved request
	 * continues to the storage check; otherwise the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_WRITE_SETTINGS)
		{
			if(canWriteSettings())
			{
				if(this.requestCode != -1 && pendingRingtoneType != -1)
					setRingtoneWithPermission(this.requestCode, pendingRingtoneType);
			}
			else
			{
				this.requestCode = -1;
				pendingRingtoneType = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Kept apart from the request codes 1 to 3 so settings results are not confused with
	 * permission results.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Records the pending request, then asks the user to grant settings access. OK opens the
	 * system screen for this package, whose result comes back in onActivityResult.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex)
	{
		this.requestCode = requestCode;
		pendingRingtoneType = trackIndex;

		DialogInterface.OnClickListener cl = null;
		DialogInterface.OnCancelListener ccl = null;

		cl = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					{
						Intent intent = new Intent(Settings
													   .ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
					}
					break;
				default:
				// Any button other than positive clears the pending request.
				case DialogInterface.BUTTON_NEGATIVE:
					Shoutcastradio_1578021647_cc5a850027.this.requestCode = -1;
					pendingRingtoneType = -1;
					break;
				}
			}
		};
		ccl = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Shoutcastradio_1578021647_cc5a850027.this.requestCode = -1;
				pendingRingtoneType = -1;
			}
		};

		showConfirmDialog(getString(R.string.write_settings_permission_request),
						  cl, ccl);
	}

	/**
	 * Sets the track once storage permission is held. If it is not held, it requests the
	 * permission, with a rationale dialog when the platform asks for one. The answer arrives in
	 * onRequestPermissionsResult under the same request code.
	 */
	private void setRingtoneWithPermission(int requestCode, int trackIndex)
	{
		this.requestCode = requestCode;
		pendingRingtoneType = trackIndex;

		String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		boolean permissionNotGranted;
		int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
		permissionNotGranted = permissionCheck != PackageManager.PERMISSION_GRANTED;
		if(permissionNotGranted)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
			{
				DialogInterface.OnClickListener cl;
				DialogInterface.OnCancelListener ccl;
				cl = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch(which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Shoutcastradio_1578021647_cc5a850027.this,
															  new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
															  Shoutcastradio_1578021647_cc5a850027.this.requestCode);
							break;
						default:
						case DialogInterface.BUTTON_NEGATIVE:
							Shoutcastradio_1578021647_cc5a850027.this.requestCode = -1;
							pendingRingtoneType = -1;
							break;
						}
					}
				};
				ccl = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Shoutcastradio_1578021647_cc5a850027.this.requestCode = -1;
						pendingRingtoneType = -1;
					}
				};
				showConfirmDialog(getString(R.string.file_save_permission_request),
								  cl, ccl);
			}
			else
			{
				ActivityCompat.requestPermissions(this,
												  new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
												  requestCode);
			}
		}
		else
		{
			// Permission is already granted, so the sound is set at once and the pending state is
			// cleared.
			switch(requestCode)
			{
			case REQUEST_SET_RINGTONE:
				setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_SET_NOTIFICATION_SOUND:
				setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_SET_ALARM_SOUND:
				setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
				break;
			}
			this.requestCode = -1;
			pendingRingtoneType = -1;
		}
	}

	/**
	 * The same click listener serves both buttons and tells them apart by the button argument.
	 */
	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener cl,
								   DialogInterface.OnCancelListener ccl)
	{
		android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this);
		b.setMessage(message);
		b.setPositiveButton(android.R.string.ok, cl);
		b.setNegativeButton(android.R.string.cancel, cl);
		b.setOnCancelListener(ccl);
		Dialog dialog = b.create();
		dialog.show();
	}

	/**
	 * Makes trackIndex current on this list and asks the service to play it. It does nothing
	 * further if the adapter has no item there or the service is not bound.
	 */
	private void playTrackAt(int trackIndex)
	{
		if(playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem clicked = null;
		clicked = adapter != null ? adapter.getItem(trackIndex) : null;
		if(clicked == null || audioService == null)
			return;
		audioService.setPlaylist(this.playlist);
		audioService.playerType = 3;
		audioService.setAutoPlay(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra(TRACK_INDEX, trackIndex);
		startService(intent);

		// Forces updatePlaybackUi to fetch the new track's title.
		trackTitleView = null;
		// Binding with the play intent reconnects when the connection was lost. onServiceConnected
		// then refreshes the UI.
		if(!serviceBound)
		{
			serviceBinding = true;
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updatePlaybackUi();
		}
	}

	/**
	 * Mirrors service broadcasts in the controls. Each broadcast is ignored unless the service is
	 * playing this list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if(!isPlayingPlaylist())
				return;

			if("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
			{
				String stateStr = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra(PLAYER_TYPE, 0);
					// valueOf throws for an unknown or missing state name.
					switch(AudioService.PlaybackState.valueOf(stateStr))
				{
				// Preparing shows the pause button and blinks a "0:00" time until playback starts.
				case Preparing:
					if(audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					updatePlayButtons(true);
					if(blinker != null && timeCurrentView != null)
					{
						blinker.start();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					if(seekBar != null)
					{
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				case Playing:
					updatePlaybackUi();
					updatePlayButtons(true);
					if(blinker != null && timeCurrentView != null)
					{
						blinker.start();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// Stopped resets the seek bar and time, shows the play button, blinks the time and
				// blanks the title unless it already reads "no track".
				case Stopped:
					if(seekBar == null)
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					if(seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					updatePlayButtons(false);
					if(blinker != null && timeCurrentView != null)
					{
						blinker.start();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					if(statusText != null &&
					   !statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle("");
					}
					break;
				// Paused freezes the time display by stopping the blink.
				case Paused:
					updatePlayButtons(false);
					if(blinker != null)
					{
						blinker.stop();
					}
					break;
				}
				RecyclerView.Adapter myAdapter;
				// Rows are redrawn after every state change so each row's playing mark follows the
				// service.
				myAdapter = recyclerView.getAdapter();
				if(myAdapter != null)
					myAdapter.notifyDataSetChanged();
			}
			else if("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
			{
				if(seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text;
				text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
				if(text == null || text.length() == 0)
					text = Shoutcastradio_1578021647_cc5a850027.this.getString(R.string.no_track);
				else if(audioService != null &&
						audioService.getState() == AudioService.PlaybackState.Stopped &&
						statusText != null &&
						!statusText.equals(Shoutcastradio_1578021647_cc5a850027.this.getString(R.string.no_track)))
				{
					text = "";
				}
				setTrackTitle(text);
			}
			else if("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
			{
				String errorMessage;

				errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
				if(errorMessage != null)
				{
					setTrackTitle(errorMessage);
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Shows share as an action, or removes it. Keeps the refresh item only when refreshNeeded,
	 * remembers it for showRefreshAction, and replays any deferred progress.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		MenuItem item;
		if(shareMenuEnabled)
		{
			item = menu.findItem(R.id.share);
			if(item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null)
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
		if(refreshNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressStartPending)
				showRefreshAction();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Toolbar actions. Items not marked handled fall through to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean handled = false;
		Intent intent;
		switch(item.getItemId())
		{
		case R.id.share:
			String text = "";
			// Share text, in order: "listening to" the service's now-playing text plus the current
			// URL; else this list's current item; else the app name.
			if(audioService != null && audioService.hasTrack())
			{
				String title;
				title = audioService.getNowPlayingText();
				if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				{
					text = getString(R.string.listening_to, title);
				}
				AudioItem current;
				current = audioService.getCurrentItem();
				if(current != null && current.hasUrl())
				{
					if(text.length() > 0)
						text += " ";
					text += current.uri;
				}
			}
			else if(playlist != null && playlist.getCurrentIndex() != -1)
			{
				text = describeTrack(playlist.getCurrentItem());
			}
			if(text.length() == 0)
			{
				String appName = AppInfo.getAppName(this, themeColor);
				text = getString(R.string.listening_to, appName);
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(intent);
			handled = true;
			break;
		case R.id.stop:
			if(audioService != null)
			{
				intent = new Intent(audioService.getStopAction(), null,
										   this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// The scroll position is saved before expanding, so refreshList restores it once the new
		// list arrives.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.repeat_mode_off:
			if(this.playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if(this.playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if(this.playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			else
			{
				handled = false;
			}
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout banner = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, banner);
	}

	/**
	 * Saves the scroll position and list state every time the activity leaves the foreground.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if(playlistExpandable)
			AdManager.refresh();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Binds the audio and cache services and registers the local receivers. updatePlaybackUi here
	 * acts only if a service reference is still held from earlier.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// The player type preference is re-read on each start, so changes made elsewhere take
		// effect on return.
		playerMode = PodcastPreferences.getPlayerType(this);

		// The START intent carries PLAYER_TYPE 3, like every other hand-off in this activity.
		if(!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null,
									   this, AudioService.class);
			intent.putExtra(PLAYER_TYPE, 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if(!cacheBound)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if(audioServiceReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null)
			{
				lbm.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null)
			{
				lbm.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021647_cc5a850027.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(playlistManagerReceiver != null)
			{
				lbm.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * Undoes onStart: saves an expandable list unless a save is already running, cancels cache
	 * sync, unbinds, unregisters, and drops cached views so they are looked up again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if(playlistExpandable && !Shoutcastradio_1578021647_cc5a850027_PlaylistManager
			.isSaving(this))
			savePlaylistFile();

		if(cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if(serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if(cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if(audioServiceReceiver != null)
		{
			lbm.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null)
		{
			lbm.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null)
		{
			lbm.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshAction();
	}

	/**
	 * Cancels a running info lookup so its callback cannot show a dialog after destruction.
	 */
	@Override
	public void onDestroy()
	{
		if(currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Builds share text. Example: title "Song", artist "A", no album, year "1999" and a URL give
	 * "Song (A, 1999) " followed by the URL. A missing title falls back to the URI. The result is
	 * always wrapped in the "listening to" string.
	 */
	private String describeTrack(AudioItem item)
	{
		boolean haveArtist;
		boolean haveAlbum;
		boolean haveYear;
		String text = "";

		if(item == null)
			return getString(R.string.listening_to, text);
		String title = item.title;
		if(title != null && title.length() > 0)
		{
			String art = item.artist;
			String alb = item.album;
			String albYr = item.year;

			haveArtist = art != null && art.length() > 0;
			haveAlbum = alb != null && alb.length() > 0;
			haveYear = albYr != null && albYr.length() > 0;
			if(haveArtist || haveAlbum || haveYear)
			{
				text = title + " (";
				if(haveArtist)
				{
					text += art;
					if(haveAlbum)
						text += ", " + alb;
					if(haveYear)
						text += ", " + albYr;
				}
				else if(haveAlbum)
				{
					text += alb;
					if(haveYear)
						text += ", " + albYr;
				}
				else if(haveYear)
					text += albYr;
				text += ")";
			}
			else
			{
				text = title;
			}

			if(item.hasUrl())
			{
				if(text.length() > 0)
					text += " ";
				text += item.uri;
			}
		}
		else if(item.uri != null && item.uri.length() > 0)
		{
			text = item.uri;
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * From API 23 the system decides; on older versions writing settings is always allowed.
	 */
	private boolean canWriteSettings()
	{
		boolean settingsWritable;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			settingsWritable = Settings.System.canWrite(this);
		else
			settingsWritable = true;
		return settingsWritable;
	}

	/**
	 * Checks, in order, for mounted storage, a list, a valid item, a non-stream track, and
	 * telephony for ringtones. Each failure shows a toast; on success the item, folder and type go
	 * to SetRingtoneService.
	 */
	private void setRingtoneFromTrack(int trackIndex, int type)
	{
		if(!isExternalStorageWritable())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
				.show();
			return;
		}

		AudioItem selectedItem = null;
		if(playlist != null)
		{
			if(playlist.isValidIndex(trackIndex))
				selectedItem = playlist.getItem(trackIndex);
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
				.show();
			return;
		}
		if(selectedItem == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if(selectedItem.type.isLiveStream())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG)
				.show();
			return;
		}

		if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
				.show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", selectedItem);
		intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}

	/**
	 * Only the three RingtoneManager types have names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		int rid;
		switch(type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			rid = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			rid = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			rid = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(rid);
	}

	/**
	 * Background pass that reconciles cache entries with this list and, when bound, with the
	 * service's current track. onPostExecute redraws the rows if any entry changed.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Shoutcastradio_1578021647_cc5a850027 activity;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			boolean cacheChanged = false;

			// Without a list or a bound cache service there is nothing to compare, and the result
			// is false.
			if(activity.playlist == null || activity.audioCacheService == null)
			{
				return Boolean.valueOf(cacheChanged);
			}

			// With caching off, fileExists is always false below, so every locked entry is
			// unlocked and every downloaded entry is reset to NONE.
			boolean keepFiles = CacheSettings.isCacheEnabled();
			boolean startQueued = CacheSettings.isAutoDownloadEnabled();

			if(activity.audioService != null)
			{
				boolean isPlaying;
				isPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				// When the service plays another list, the empty item is used as the current
				// track, so no track here counts as current.
				AudioItem current = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int size = activity.playlist.size();
				for(int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem track = activity.playlist.getItem(i);
					if(track == null)
						continue;

					String url = track.uri;

					boolean isCurrentTrack;
					isCurrentTrack = track.isSameAs(current);

					// Locked entries are unlocked when their file is gone. Unlocked DOWNLOADED
					// entries are locked if their file exists and reset to NONE if not.
					if(activity.audioCacheService.isDownloaded(url))
					{
						CacheItem item = activity.audioCacheService.getCacheItem(url);
						if(item.locked)
						{
							boolean fileExists;
							fileExists = keepFiles &&
										 activity.audioCacheService != null &&
										 item.fileName != null &&
										 item.fileName.length() > 0 &&
										 (new File(activity.audioCacheService.getFilePath(item.fileName))).exists();
							if(!fileExists)
							{
								activity.audioCacheService.setLocked(url, false);
								cacheChanged = true;
							}
						}
						else if(item.state == CacheItem.CacheState.DOWNLOADED)
						{
							boolean fileExists;
							fileExists = keepFiles &&
										 activity.audioCacheService != null &&
										 item.fileName != null &&
										 item.fileName.length() > 0 &&
										 (new File(activity.audioCacheService.getFilePath(item.fileName))).exists();
							if(fileExists)
							{
								activity.audioCacheService.setLocked(url, true);
							}
							else
							{
								activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
							}
							cacheChanged = true;
						}

						// The state read before the updates above decides the queue and playing
						// checks.
						CacheItem.CacheState state = item.state;
						if(startQueued && state == CacheItem.CacheState.QUEUED)
						{
							if(track.isDownloadable() && !track.type.isLiveStream())
								activity.audioCacheService.downloadFile(track.uri);
						}
						else if(state == CacheItem.CacheState.PLAYING ||
								state == CacheItem.CacheState.STREAMING)
						{
							// A PLAYING or STREAMING entry that is not the service's current track
							// on this list is set to STOPPED.
							if(!isPlaying || !isCurrentTrack)
							{
								activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
								cacheChanged = true;
							}
						}
					}
					// The service's current track takes its state from the service: STREAMING,
					// PLAYING or PAUSED.
					if(isPlaying && isCurrentTrack)
					{
						AudioCacheService s = activity.audioCacheService;
						CacheItem.CacheState newState = CacheItem.CacheState.STOPPED;
						if(activity.audioService.isPlaying())
						{
							if(activity.audioService.isStreaming())
								newState = CacheItem.CacheState.STREAMING;
							else
								newState = CacheItem.CacheState.PLAYING;
						}
						else if(activity.audioService.isPaused())
						{
							newState = CacheItem.CacheState.PAUSED;
						}
						else
						{
							// When the service is neither playing nor paused, the current track's
							// entry is left unchanged.
							continue;
						}
						s.setStatus(url, newState);
						cacheChanged = true;
					}
				}
			}
			else
			{
				// Without a bound audio service, only the lock and file checks run.
				int size = activity.playlist.size();
				for(int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem track = activity.playlist.getItem(i);
					if(track == null)
						continue;

					String url = track.uri;
					if(activity.audioCacheService.isDownloaded(url))
					{
						CacheItem item = activity.audioCacheService.getCacheItem(url);
						if(item.locked)
						{
							boolean fileExists;
							fileExists = keepFiles &&
										 activity.audioCacheService != null &&
										 item.fileName != null &&
										 item.fileName.length() > 0 &&
										 (new File(activity.audioCacheService.getFilePath(item.fileName))).exists();
							if(!fileExists)
							{
								activity.audioCacheService.setLocked(url, false);
								cacheChanged = true;
							}
						}
						else if(item.state == CacheItem.CacheState.DOWNLOADED)
						{
							boolean fileExists;
							fileExists = keepFiles &&
										 activity.audioCacheService != null &&
										 item.fileName != null &&
										 item.fileName.length() > 0 &&
										 (new File(activity.audioCacheService.getFilePath(item.fileName))).exists();
							if(fileExists)
							{
								activity.audioCacheService.setLocked(url, true);
							}
							else
							{
								activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
							}
							cacheChanged = true;
						}
					}
				}
			}

			return Boolean.valueOf(cacheChanged);
		}

		@Override
		protected final void onCancelled()
		{
		}

		/**
		 * Runs on the UI thread after the background pass and redraws the rows when an entry
		 * changed and the task was not cancelled.
		 */
		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean boxedValue = (Boolean)result;

			if(!isCancelled() && boxedValue && activity.recyclerView != null)
			{
				RecyclerView.Adapter myAdapter;
				myAdapter = activity.recyclerView.getAdapter();
				if(myAdapter != null)
					myAdapter.notifyDataSetChanged();
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

}
