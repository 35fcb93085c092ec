/*
 * Runs a radio playlist screen: it builds or loads a list of audio items, shows it in a
 * RecyclerView, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. onCreate either builds the playlist straight from string-array resources or
 * asks the PlaylistManager service to load it, and in that case the result arrives later through
 * PlaylistManagerReceiver. onStart binds both services and registers three local broadcast
 * receivers, and onStop undoes all of it, so the service fields and receivers are live only
 * between those two calls. Playback commands go to AudioService as intents, and its state,
 * position and now-playing broadcasts update the title, time, seek bar and play/pause buttons. Row
 * context menus offer track info, sharing, downloads and setting a system sound once the needed
 * permissions are granted.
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
 * Listens for clicks on the play, pause and stop buttons and gets row clicks and row context-menu
 * requests from PlaylistAdapter. The fields below are shared between lifecycle callbacks, two
 * service connections, a background task and three local broadcast receivers, all of which run
 * their UI work on the main thread.
 */
public class Shoutcastradio_1578044547_022450cb1a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Last text passed to setTrackTitle. It is saved under "StatusText" and put back on the title
	 * in onCreate. Comparing it with the no_track string decides whether a stop or a late
	 * now-playing broadcast should blank the title.
	 */
	private String statusText;
	/**
	 * Set from the binder when playlistConnection connects and cleared in onDestroy. Nearly every
	 * method checks it for null, because clicks and broadcasts can arrive before the bind
	 * completes.
	 */
	private AudioService audioService = null;
	/**
	 * True from cacheConnection's connect callback until onStop unbinds or the service
	 * disconnects. onStart uses it to avoid binding the cache service twice.
	 */
	private boolean cacheBound;
	/**
	 * When this is null, the context-menu download, delete and cancel actions fall back to
	 * starting AudioCacheService with an intent instead of calling it directly.
	 */
	private AudioCacheService audioCacheService = null;
	/**
	 * Created anew each time the cache service connects and cancelled in onStop, so a sync never
	 * outlives the bindings it reads.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * -1 until onCreate resolves it through AppInfo.getNameId. Share actions use it for the
	 * app-name fallback text.
	 */
	int appId = -1;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * The ringtone kind waiting on a permission: 1 ringtone, 2 notification, 3 alarm, or -1 for
	 * none. The same value is also the storage-permission request code, so
	 * onRequestPermissionsResult can map it back to a RingtoneManager type.
	 */
	private int pendingType = -1;
	/**
	 * Playlist position of the sound waiting on a permission, or -1. It is always set and cleared
	 * together with pendingType.
	 */
	private int pendingIndex = -1;
	/** Player preference */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Inflated by onCreateDialog for dialog 2 and filled in by onPrepareDialog.
	 * onSaveInstanceState reads the scroll offset from its scroll view.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info text. It is saved while the dialog shows, restored in
	 * onCreate and applied by a posted scrollTo once the dialog is laid out. It is reset to 0
	 * whenever new info is loaded.
	 */
	int trackInfoScrollY;
	/**
	 * Set only when onCreateOptionsMenu keeps the refresh item, null otherwise.
	 * startRefreshAnimation checks it to decide between expanding the action now and deferring.
	 */
	private MenuItem refreshItem;
	/**
	 * True when a refresh spinner was asked for before the options menu existed.
	 * onCreateOptionsMenu then starts it. The flag is saved across restarts so a spinner that is
	 * still pending survives rotation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. It is set when the playlist has to come
	 * through PlaylistManager.
	 */
	private boolean needRefreshAction;
	/**
	 * Result of Playlist.isExpandable for this screen's resource arrays. When true, the playlist
	 * is loaded or expanded through PlaylistManager and saved in onStop. When false, it is built
	 * directly from resources.
	 */
	private boolean playlistExpandable;
	/**
	 * Default colours until applyThemeColor replaces them with the toolbar theme's text and accent
	 * colours.
	 */
	private int textColor = 0xdfffffff;
	private int accentColor = 0xdfffffff;
	/**
	 * Each receiver field is non-null exactly while that receiver is registered. onStart creates
	 * and registers it, and onStop unregisters it and sets the field back to null.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * serviceBound turns true only in onServiceConnected. serviceBindRequested covers the gap
	 * between bindService and the connection, so that a second onStart does not bind again. onStop
	 * clears both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * These flags decide which entries onCreateItemContextMenu adds, and onContextItemSelected
	 * checks them again before acting.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	/**
	 * Content of the track info dialog (id 2). It is filled by the fetch listeners or
	 * showTrackInfo, saved in onSaveInstanceState and restored in onCreate, so the dialog can be
	 * rebuilt after a restart.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Item whose info is being fetched while the progress dialog (id 3) shows. It is saved as
	 * "GettingTrackInfo" so a restart re-runs the fetch, and it is cleared when the fetch ends or
	 * is cancelled.
	 */
	AudioItem pendingItem;
	/**
	 * True while the info dialog is up. The dialog's OK button and cancel clear it. When restored
	 * as true, onCreate passes a max age of 0 for the playlist load instead of one day.
	 */
	boolean showingTrackInfo;
	/**
	 * Running fetch task, if any. Cancelling the progress dialog or destroying the activity
	 * cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last stream whose stats request failed. isNewHtml compares against it so the info
	 * dialog does not fetch that stream again. It is volatile because it is written from a task
	 * listener and read on the main thread.
	 */
	volatile String lastBadHtml;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private Playlist playlist;
	private TrackInfoLoader trackInfoLoader;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Set on a fresh launch that did not come from a notification. The first point where both the
	 * playlist and the service exist then plays track 0, if the service is idle, and clears the
	 * flag.
	 */
	private boolean autoPlayPending;
	private static boolean enabled = true;
/** Checks whether the parent activity is reachable */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * Views cached lazily through findViewById. onStop drops seekBar and trackTitleView so they
	 * are looked up again later.
	 */
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Visibility to apply on the next blink tick. It flips each time so the elapsed-time text
	 * flashes.
	 */
	private boolean blinkOn = false;
	/**
	 * Created with the activity on the main thread, so the runnables posted to it from task
	 * listeners run on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int displayRotation = -1;
	private int toolbarColor;
	/**
	 * Track index from the "AutoPlayTrack" extra, read only on a fresh launch, or -1. Whichever of
	 * onServiceConnected and refreshPlaylistView first sees both the playlist and the service
	 * consumes it. It takes priority over autoPlayPending.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Connection to AudioService. On connect it shares this screen's playlist with the service, or
	 * adopts the service's copy when both describe the same list, and then performs any pending
	 * auto-play.
	 */
	private ServiceConnection playlistConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder carries a reference to the service. audioService can still be null after
			// this, which is why the steps below check it.
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;
			// Syncs title, time and buttons with whatever the service is already doing, for
			// example when the screen reopens during playback.
			refreshPlaybackUi();
			if (audioService != null && Shoutcastradio_1578044547_022450cb1a.this.isCurrentPlaylistPlaying())
			{
				// A paused player makes the elapsed time flash, the same as the Paused broadcast
				// does.
				if (audioService.getState() == AudioService.PlaybackState.Paused)
				{
					if (blinkTimer != null)
						blinkTimer.start();
				}
			}

			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					// Same list: adopt the service's instance so that the current index and player
					// state the service updates are what the adapter shows.
					if (playlist.isSameAs(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// Auto-play may start only if it would not interrupt the user. Stopped gives true.
				// Paused on a different playlist gives true. Paused on this playlist gives false,
				// leaving resume to the user. Playing gives false.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// The explicit track index wins over the generic start at track 0. Both flags are
				// cleared even when canAutoPlay is false, so auto-play is tried at most once.
				if (autoPlayTrack >= 0)
				{
					if (canAutoPlay)
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					if (canAutoPlay)
						playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared. audioService keeps the old reference until onDestroy.
			serviceBound = false;
		}
	};
	/**
	 * Connection to AudioCacheService. Each connect prepares the cache data and then starts a
	 * CacheSyncTask to reconcile the cache states of the playlist items.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			// Selects the shared cache file first and then merges and deletes this activity's own
			// cache file. The sync task is started only after both calls.
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.mergeAndDelete("Shoutcastradio_1578044547_022450cb1a_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			// The task reaches every field through this reference, so it must be set before
			// execute.
			cacheSyncTask.activity = Shoutcastradio_1578044547_022450cb1a.this;
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// Besides the flag, a disconnect drops trackInfoLoader.
			trackInfoLoader = null;
		}
	};
	/**
	 * Each tick flips the elapsed-time view between visible and invisible. It is started when
	 * playback pauses and stopped on the Preparing, Playing and Stopped states, which also force
	 * the view back to visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (timeCurrentView != null)
			{
				timeCurrentView.setVisibility((blinkOn) ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});
	/**
	 * Polls the service position and reschedules itself after 1000 ms for as long as the service
	 * reports playing. It posts on the seek bar when one exists and on the time view otherwise. A
	 * position of -1 shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1)
						setTimeText(TimeFormatter.format(seekPosition));
					else
						setTimeText("0:00");
					if (audioService.isPlaying())
						timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Both analytics hooks identify this screen as "Radio" with the activity title string.
	 */
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1578044547_022450cb1a_activity_title);
	}

	/**
	 * A negative position means the adapter has no valid row, so nothing is played.
	 */
	@Override
	public final void onItemClick(int position)
	{
		if (position < 0)
			return;
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Builds the share text for an item. For example, title "Song", artist "A", no album and year
	 * "1999" gives "Song (A, 1999)". A URL is appended after a space when item.hasUrl(). Without a
	 * title only the URI is used. The result is always wrapped in the listening_to format string.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear)
				{
					text = title + " (";
					if (haveArtist)
					{
						text += artist;
						if (haveAlbum)
							text += ", " + album;
						if (haveYear)
							text += ", " + year;
					}
					else if (haveAlbum)
					{
						text += album;
						if (haveYear)
							text += ", " + year;
					}
					else if (haveYear)
						text += year;
					text += ")";
				}
				else
					text = title;
				if (item.hasUrl())
				{
					if (text.length() > 0)
						text += " ";
					text += item.uri;
				}
			}
			else
			{
				String url = item.uri;
				if (url != null && url.length() > 0)
					text = item.uri;
			}
		}
		return getString(R.string.listening_to, text);
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		// A stale or out-of-range position builds no menu at all.
		if (playlist == null || !playlist.isValidIndex(position))
			return;
		AudioItem audioItem = playlist.getItem(position);
		if (audioItem != null)
		{
			// Each entry uses the playlist position as its item id, so onContextItemSelected can
			// find the track again. The group id picks the action: 6 info, 1 ringtone, 2
			// notification, 3 alarm, 4 share.
			menu.setHeaderTitle(audioItem.title);
			int groupId = 6;
			int order = 0;
			menu.add(groupId, position, order, R.string.audio_context_menu_track_info);
		}
		else
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Devices without telephony get no ringtone entry. See hasPhone for how that is decided.
		if (ringtoneAllowed && hasPhone())
		{
			int groupId = 1;
			int order = 0;
			menu.add(groupId, position, order, R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed)
		{
			int groupId = 2;
			int order = 0;
			menu.add(groupId, position, order, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed)
		{
			int groupId = 3;
			int order = 0;
			menu.add(groupId, position, order, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed)
		{
			int groupId = 4;
			int order = 0;
			menu.add(groupId, position, order, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dispatches on the group id and recovers the playlist position from the item id. Groups 1 to
	 * 4 and 6 match the entries added in onCreateItemContextMenu. Each other handled group
	 * triggers a playback or cache action for that row. Unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// An id of -1 means the item carries no position, so the superclass handles it.
		int position = item.getItemId();
		if (position != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneAllowed)
					{
						// Setting a system sound first needs WRITE_SETTINGS on newer platforms.
						// Without it, the user is asked to grant it and the action resumes in
						// onActivityResult.
						if (canWriteSettings())
							setAudioWithPermission(1, position);
						else
							requestWriteSettingsPermission(1, position);
					}
					break;
				case 2:
					if (notificationAllowed)
					{
						if (canWriteSettings())
							setAudioWithPermission(2, position);
						else
							requestWriteSettingsPermission(2, position);
					}
					break;
				case 3:
					if (alarmAllowed)
					{
						if (canWriteSettings())
							setAudioWithPermission(3, position);
						else
							requestWriteSettingsPermission(3, position);
					}
					break;
				case 4:
					if (shareAllowed)
					{
						// The share intent is only sent when an item could be read. A missing
						// playlist or item shows a toast instead.
						Intent sendIntent = null;
						if (playlist != null)
						{
							final AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
								String nowPlaying = getNowPlayingText(audioItem);
								if (nowPlaying.length() == 0)
									nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appId));
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (sendIntent != null)
							startActivity(sendIntent);
					}
					break;
				case 6:
				{
					// The do { } while (false) block lets each check exit with break while the
					// outer break still ends the case.
					do
					{
						if (playlist == null)
							break;
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem == null)
							break;
						pendingItem = audioItem;
						// Stores the item and opens the progress dialog. onPrepareDialog(3) starts
						// the fetch that pendingItem identifies.
						showDialog(3);
					}
					while (false);
					break;
				}
				// Download, then play. A PendingIntent asks AudioService to play this position,
				// carrying the playlist id, the manager's action prefix, the title and a second
				// PendingIntent that reloads the saved playlist file. The cache service fires it
				// once the download completes.
				case 11:
				{
					do
					{
						if (playlist == null)
							break;
						AudioItem audioItem = playlist.getItem(position);
						// Live streams and items that are not downloadable are skipped with no
						// feedback.
						if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream())
							break;
						// A fresh request code per PendingIntent keeps the system from matching
						// and reusing an earlier PendingIntent for another track.
						int requestCode = IdGenerator.next();
						Playlist currentPlaylist = playlist;
						String title = audioItem.title;
						Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null)
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
						String playlistManagerPrefix = Shoutcastradio_1578044547_022450cb1a_PlaylistManager.getActionPrefix();
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", playlistManagerPrefix);
						if (title != null && !title.isEmpty())
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
						Intent loadIntent = Shoutcastradio_1578044547_022450cb1a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578044547_022450cb1a_playlist.json");
						int loadRequestCode = IdGenerator.next();
						PendingIntent loadPendingIntent = PendingIntent.getService(this, loadRequestCode, loadIntent, 0);
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (playPendingIntent != null)
						{
							// When not bound, the download starts through an intent to
							// AudioCacheService with the autoplay flag and the play PendingIntent
							// as extras. Otherwise it is called directly.
							if (audioCacheService == null)
							{
								Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(downloadIntent);
							}
							else
								audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
						}
						else
						{
							Toast.makeText(Shoutcastradio_1578044547_022450cb1a.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							break;
						}
						getEventName();
						getActivityTitleForAnalytics();
					}
					while (false);
					break;
				}
				// Pause acts only when the row is the current track of the playlist the service
				// holds, so pausing a row that is not playing does nothing.
				case 16:
					if (audioService != null && playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				// Stop follows the same rule as pause: only the current track of the service's
				// playlist.
				case 17:
					if (audioService != null && playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				// Resets the saved playback position of the row to 0. If the row is the one the
				// service holds, playback stops first. The list is redrawn only if something was
				// reset.
				case 18:
				{
					if (audioService != null && playlist != null)
					{
						boolean reset = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stopPlayback();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUri(position), 0);
							reset = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
							reset = true;
						}
						if (reset)
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				// Both groups play the chosen row.
				case 14:
				case 15:
					playTrack(position);
					getEventName();
					getActivityTitleForAnalytics();
					break;
				// Download without playing. Live streams and items that are not downloadable are
				// skipped.
				case 12:
				{
					do
					{
						if (playlist == null)
							break;
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream())
							break;
						Intent intent;
						if (audioCacheService == null)
						{
							intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
						}
						else
						{
							audioCacheService.downloadFile(audioItem.uri);
							break;
						}
						startService(intent);
					}
					while (false);
					break;
				}
				// Cancelling needs a bound cache service. There is no intent fallback here.
				case 13:
				{
					do
					{
						if (playlist == null || audioCacheService == null)
							break;
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem == null)
							break;
						audioCacheService.cancelDownload(audioItem.uri);
					}
					while (false);
					break;
				}
				// Deletes the cached file, directly when bound and through a DELETE intent
				// otherwise.
				case 19:
				{
					do
					{
						if (playlist == null)
							break;
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem == null)
							break;
						Intent intent;
						if (audioCacheService == null)
						{
							intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
						}
						else
						{
							audioCacheService.deleteFile(audioItem.uri);
							break;
						}
						startService(intent);
					}
					while (false);
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Stores the request, then makes sure external storage may be written before setting the
	 * sound. If not, it either explains first through a confirm dialog or requests the permission
	 * directly. The request code is ringtoneType, and onRequestPermissionsResult finishes the job.
	 * If it is already granted, the sound is set at once and the pending request is cleared.
	 */
	private void setAudioWithPermission(int ringtoneType, int position)
	{
		pendingType = ringtoneType;
		pendingIndex = position;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (shouldShow)
			{
				final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								// pendingType still equals ringtoneType here, so the permission
								// result maps back to the same sound kind.
								ActivityCompat.requestPermissions(Shoutcastradio_1578044547_022450cb1a.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Declining or dismissing drops the pending request, so a later
								// result cannot act on it.
								pendingType = -1;
								pendingIndex = -1;
								break;
						}
					}
				};
				final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingType = -1;
						pendingIndex = -1;
					}
				};
				showConfirmDialog(getString(R.string.file_save_permission_request), onClickListener, onCancelListener);
			}
			else
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneType);
		}
		else
		{
			// 1, 2 and 3 map to the RingtoneManager ringtone, notification and alarm types. Any
			// other value sets nothing but still clears the pending state.
			switch (ringtoneType)
			{
				case 1:
					setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setSystemSound(position, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingType = -1;
			pendingIndex = -1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is forced into the toolbar with its own icon, or removed entirely when
		// sharing is hidden.
		if (shareMenuVisible)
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
			menu.removeItem(R.id.share);
		// The refresh item exists only for playlists that come through PlaylistManager. A spinner
		// asked for earlier starts now that the item exists.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				startRefreshAnimation();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	/**
	 * processed decides whether the superclass also sees the item. Repeat modes change only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = false;
		switch (item.getItemId())
		{
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					processed = true;
				}
				break;
			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			}
			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			}
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}
			// Saves the scroll position, then rebuilds the playlist from resources through
			// PlaylistManager and shows the spinner.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				processed = true;
				break;
			case R.id.stop:
				// Stop is sent as an intent to the bound service's class. The item counts as
				// processed even when the service is not bound.
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				processed = true;
				break;
			case R.id.share:
			{
				String nowPlaying = "";
				// Share text comes from the service while it has a track, skipping the no_track
				// string and appending the item URL. Otherwise it comes from the playlist's
				// current item. If neither gives text, it falls back to the app name.
				if (audioService != null && audioService.hasTrack())
				{
					String track = audioService.getNowPlayingText();
					if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
						nowPlaying = getString(R.string.listening_to, track);
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.hasUrl())
					{
						if (nowPlaying.length() > 0)
							nowPlaying += " ";
						nowPlaying += audioItem.uri;
					}
				}
				else if (playlist != null)
				{
					int position = playlist.getCurrentIndex();
					if (position != -1)
					{
						AudioItem audioItem = playlist.getCurrentItem();
						nowPlaying = getNowPlayingText(audioItem);
					}
				}
				if (nowPlaying.length() == 0)
					nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appId));
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(sendIntent);
				processed = true;
				break;
			}
		}
		return processed || super.onOptionsItemSelected(item);
	}

	/**
	 * Precedence: this screen's playlist, then the service's mode, then SEQUENTIAL when neither
	 * exists.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Asks the shared ParentChecker, with the "material" key, whether the parent screen can be
		// reached.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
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
	public void onBackPressed()
	{
		super.onBackPressed();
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
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Builds the UI, restores saved dialog and status state, works out auto-play, and gets the
	 * playlist either directly or by asking PlaylistManager. The order matters: views and the
	 * RecyclerView must exist before refreshPlaylistView runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1578044547_022450cb1a_activity_title);
		// Swaps the controls stub for the radio controls layout. NO_ID keeps the inflated layout's
		// own ids, so the lookups for R.id.play and the others below find the buttons.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null)
				controlsStub.setVisibility(View.GONE);
		}
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appId == -1)
			appId = AppInfo.getNameId(this);
		// True when the track info dialog was showing or being loaded before the restart
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoringTrackInfo = showingTrackInfo;
			// The keys read here must match those written in onSaveInstanceState, including
			// "LastBad7Html" and "GettingTrackInfo".
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
				restoringTrackInfo = true;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			// Only a fresh launch reads AutoPlayTrack, so a rotation or a process restore does not
			// restart playback.
			autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Opening from the notification means playback is already under way, so track 0 is not
		// auto-started.
		autoPlayPending = (savedInstanceState == null && !fromNotification);
		// If PlaylistManager is already loading for this screen, its broadcast will deliver the
		// playlist, so no second load is started.
		if (!Shoutcastradio_1578044547_022450cb1a_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044547_022450cb1a_track_types, R.array.Shoutcastradio_1578044547_022450cb1a_track_files);
			if (!playlistExpandable)
			{
				// Not expandable: the playlist is built right now from the files, titles,
				// descriptions and types arrays, keyed and identified by this class name, with
				// repeat off and the current shuffle mode.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Shoutcastradio_1578044547_022450cb1a/radio_playlist_53";
				Playlist.PlaylistExpander filledExpander = expander.fromResources(this, R.array.Shoutcastradio_1578044547_022450cb1a_track_files, R.array.Shoutcastradio_1578044547_022450cb1a_track_titles, R.array.Shoutcastradio_1578044547_022450cb1a_track_descriptions, R.array.Shoutcastradio_1578044547_022450cb1a_track_types);
				filledExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				filledExpander.shuffleMode = getShuffleMode();
				filledExpander.repeatMode = Playlist.RepeatMode.OFF;
				filledExpander.id = getClass().getName();
				playlist = filledExpander.build();
				refreshPlaylistView();
			}
			else
			{
				// Expandable: asks PlaylistManager to load the saved JSON file. The max age is
				// 86400000 ms, which is 24 hours, or 0 when the track info dialog is being
				// restored. The outcome arrives through PlaylistManagerReceiver as LOADED or
				// NOT_LOADED.
				needRefreshAction = true;
				long maxAgeMillis = 0;
				if (!showingTrackInfo && !restoringTrackInfo)
					maxAgeMillis = 86400000;
				Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578044547_022450cb1a_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044547_022450cb1a_playlist.json");
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(loadIntent);
			}
		}
		else
		{
			// During a load in progress the flags are recomputed only on a fresh start. After a
			// restore they come from the saved state.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044547_022450cb1a_track_types, R.array.Shoutcastradio_1578044547_022450cb1a_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1578044547_022450cb1a_PlaylistManager.isExpanding(this))
			{
// Show the spinner on the refresh action bar menu item
				startRefreshAnimation();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, contentAdLayout);
// Remember the display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
		// -1 asks applyThemeColor to take the text colour from the toolbar theme.
		applyThemeColor(-1);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		// Cancels a fetch that is still running so that its listener does not post dialog work for
		// a destroyed activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Reads the player preference, binds AudioService with a START intent and AudioCacheService if
	 * not already bound, and registers the playback, ringtone and playlist receivers with
	 * LocalBroadcastManager, so they only get in-process broadcasts. Everything here is undone in
	 * onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
// Bind to the audio service
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if it is not running. The connection callback
			// arrives later, so audioService stays null until then.
			bindService(intent, playlistConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
// Register for broadcasts to keep the activity updated
		if (audioServiceReceiver == null)
		{
			IntentFilter playbackIntentFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			playbackIntentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playbackIntentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			playbackIntentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			playbackIntentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			playbackIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, playbackIntentFilter);
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter setIntentFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			setIntentFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			setIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				localBroadcastManager.registerReceiver(setRingtoneReceiver, setIntentFilter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistIntentFilter);
		}
		// Uses whatever service reference is still held from an earlier bind. The connection
		// callback refreshes again once a new bind completes.
		refreshPlaybackUi();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// A fetch in progress is saved so that onPrepareDialog(3) can restart it after the
		// restart.
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows. Otherwise the key is
		// left out and onCreate falls back to 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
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
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks a configuration-change restart. onPause resets the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only screens whose playlist comes through PlaylistManager refresh ads on restart.
		if (playlistExpandable)
			AdManager.refresh();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the first visible row, the player state and the current track while the screen
		// leaves the foreground.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The playlist is saved only when it came through PlaylistManager and no save is already
		// running.
		if (playlistExpandable)
		{
			if (!Shoutcastradio_1578044547_022450cb1a_PlaylistManager.isSaving(this))
				savePlaylist();
		}
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds both services, unregisters the receivers and resets the bind flags, so the next
		// onStart binds and registers again from scratch. The cached title view and seek bar are
		// dropped so they are looked up again.
		if (serviceBound)
		{
			unbindService(playlistConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int textColor)
	{
		// -1 means no primary colour. The controls keep their background, but the text colour is
		// still applied.
		if (primaryColor != -1)
		{
			toolbarColor = primaryColor;
			LinearLayout musicLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (musicLayout != null)
				musicLayout.setBackgroundColor(toolbarColor);
		}
		applyThemeColor(textColor);
	}

	/**
	 * Picks the text colour: -1 resolves it from the toolbar theme attribute, and any other value
	 * is used as given. The accent colour is derived from it when the theme attribute exists.
	 * Play, pause and stop are then tinted and the title and time text recoloured. If the
	 * attribute is 0, a -1 request leaves textColor unchanged.
	 */
	private void applyThemeColor(int themeColor)
	{
		if (themeColor == -1)
		{
			int textColorAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (textColorAttr != 0)
			{
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, textColorAttr));
				textColor = themeColor;
			}
		}
		else
			textColor = themeColor;
		accentColor = textColor;
		int textColorAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if (textColorAttr != 0)
		{
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, textColorAttr), textColor);
		}
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null)
			playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setTextColor(textColor);
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setTextColor(textColor);
		ImageView stopButton = (ImageView) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields. Dialog 3 starts the fetch for pendingItem:
	 * stream stats for live streams, and otherwise metadata from an asset or a URI. The fetch
	 * results later replace dialog 3 with dialog 2.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case 2:
				// Nothing is filled unless the info dialog should be showing and its view exists.
				if (!showingTrackInfo || trackInfoView == null)
					break;
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null)
					titleTextView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section has a heading, a line and a text view. All three show only when the
				// value is non-empty and are hidden otherwise, so blank fields leave no gaps.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the dialog has laid out its text.
						// Scrolling earlier would have nothing to scroll.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new Runnable()
							{
								@Override
								public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
				break;
			case 3:
				final AudioItem audioItem = pendingItem;
				// No item to fetch, as after a restart that saved none. The dialog is removed
				// through a post because it cannot be removed while it is still being prepared.
				if (audioItem == null)
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public final void run()
							{
								removeDialog(3);
							}
						});
					}
					break;
				}
				if (audioItem.type.isLiveStream())
				{
					String audioUrl = audioItem.uri;
					// A stream whose stats failed last time skips the network request and shows
					// only its title and description.
					if (isNewHtml(audioUrl))
					{
						pendingItem = audioItem;
						final StreamInfoTask.Listener shoutcastInfoListener = new StreamInfoTask.Listener()
						{
							@Override
							public final void onStatsLoaded(ShoutcastStats results)
							{
								showTrackInfo(audioItem, results);
							}

							@Override
							public final void onStatsFailed(String url)
							{
								// Remembers the failing URI so isNewHtml skips it next time. The
								// dialog still opens with empty stats.
								lastBadHtml = audioItem.uri;
								showTrackInfo(audioItem, ShoutcastStats.empty());
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(shoutcastInfoListener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { audioUrl });
					}
					else
						showTrackInfo(audioItem, ShoutcastStats.empty());
				}
				else
				{
					pendingItem = audioItem;
					final TrackInfoTask.Listener trackInfoListener = new TrackInfoTask.Listener()
					{
						@Override
						public final void onTrackInfoFailed()
						{
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(3);
									}
								});
							}
						}

						@Override
						public final void onTrackInfoLoaded(final String audioTitle, final String audioAlbum, final String audioArtist, final String audioYear)
						{
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(3);
										// A blank fetched title falls back to the playlist title.
										// The stream stats field is cleared because stats only
										// apply to live streams.
										trackInfoTitle = (audioTitle != null && audioTitle.length() > 0) ? audioTitle : audioItem.title;
										trackInfoShoutcast = "";
										trackInfoArtist = audioArtist;
										trackInfoYear = audioYear;
										trackInfoAlbum = audioAlbum;
										trackInfoDescription = audioItem.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}
								});
							}
						}
					};
					if (audioItem.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(trackInfoListener);
						trackInfoTask = assetTask;
						try
						{
							String pathToAsset = audioItem.uri;
							// Asset paths are relative to the playlist folder when one is set. For
							// example, folder "audio" and uri "a.mp3" give "audio/a.mp3".
							String folder = (playlist != null) ? playlist.folder : null;
							if (folder != null && !"".equals(folder))
								pathToAsset = folder + "/" + pathToAsset;
							AssetFileDescriptor descriptor = getAssets().openFd(pathToAsset);
							assetTask.execute(new AssetFileDescriptor [] { descriptor });
						}
						catch (IOException e)
						{
							// An asset that cannot be opened ends the fetch and removes the
							// progress dialog without showing info.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(3);
									}
								});
							}
						}
					}
					else
					{
						// Items that are not assets have their URI handed to HtmlInfoTask.
						String pathToAsset = audioItem.uri;
						HtmlInfoTask htmlTask = new HtmlInfoTask(trackInfoListener);
						trackInfoTask = htmlTask;
						htmlTask.execute(new String[] { pathToAsset });
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	private boolean canWriteSettings()
	{
		// Before Android M no runtime grant is needed, so the answer is always true there.
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			canWrite = Settings.System.canWrite(this);
		return canWrite;
	}

	private boolean isNewHtml(String html)
	{
		// False for null or for the URI whose stats failed last, so both skip the stats request.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Fills the track info fields from a stream item and its stats and swaps the progress dialog
	 * for the info dialog. The work is posted to the handler so it runs on the main thread
	 * whichever thread delivers the result. ShoutcastStats.empty() marks "no stats": then only the
	 * item title and description are shown.
	 */
	private void showTrackInfo(AudioItem audioItem, ShoutcastStats results)
	{
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null)
		{
			final AudioItem sourceItem = audioItem;
			final ShoutcastStats stats = results;
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(3);
					String shoutcastInfo = "";
					if (stats == null || stats == ShoutcastStats.empty())
						trackInfoTitle = sourceItem.title;
					else
					{
						String lineSeparator = System.getProperty("line.separator");
						// The stats song title is appended under the item title after two line
						// separators. For example, "Station" and "Song" give "Station", a blank
						// line, then "Song".
						if (stats.getSongTitle().length() > 0)
							trackInfoTitle = sourceItem.title + lineSeparator + lineSeparator + stats.getSongTitle();
						else
							trackInfoTitle = sourceItem.title;
						// A non-zero status reads as online. The lines that follow list current
						// and unique listeners, then peak listeners, max listeners and bitrate.
						shoutcastInfo = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + lineSeparator + getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator + getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator + getString(R.string.metadata_bitrate, stats.bitrate);
					}
					trackInfoShoutcast = shoutcastInfo;
					trackInfoArtist = "";
					trackInfoYear = "";
					trackInfoAlbum = "";
					trackInfoDescription = sourceItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(sourceItem.uri);
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			// The info dialog is built once and refilled by onPrepareDialog each time it shows.
			// Both OK and cancel clear showingTrackInfo so the dialog is not restored after a
			// restart.
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				}).create();
				break;
			case 3:
				// An indeterminate spinner shown while track info loads. Cancelling it stops the
				// running task and forgets the item.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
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
	 * Called when permission request(s) are complete.
	 *
	 * @param requestCode the request code passed in requestPermissions()
	 * @param permissions the requested permissions. Never null.
	 * @param grantResults the grant results for the corresponding permissions
	 * which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
			{
				// The permission result finishes the sound request saved in pendingIndex. A denial
				// or an empty result sets nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setSystemSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setSystemSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setSystemSound(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// The pending request is cleared whatever the outcome, including unrelated request codes
		// passed to the superclass.
		pendingType = -1;
		pendingIndex = -1;
	}

	/**
	 * Checks whether WRITE_SETTINGS permission was granted after returning
	 * from the system settings screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 50 is the request code that requestWriteSettingsPermission uses to open the system
		// settings screen.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if (pendingType != -1 && pendingIndex != -1)
					setAudioWithPermission(pendingType, pendingIndex);
			}
			else
			{
				pendingType = -1;
				pendingIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the pending sound, then asks for confirmation. OK opens the system write-settings
	 * screen for this package, and its result comes back to onActivityResult with code 50. Cancel
	 * or dismiss clears the request.
	 */
	private void requestWriteSettingsPermission(final int ringtoneType, final int position)
	{
		pendingType = ringtoneType;
		pendingIndex = position;
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
						startActivityForResult(intent, 50);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingType = -1;
						pendingIndex = -1;
						break;
				}
			}
		};
		final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				pendingType = -1;
				pendingIndex = -1;
			}
		};
		showConfirmDialog(getString(R.string.write_settings_permission_request), onClickListener, onCancelListener);
	}

	private void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578044547_022450cb1a_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044547_022450cb1a_playlist.json");
		// The playlist is handed over through a static setter before the service starts, because
		// the intent itself carries only the file name.
		Shoutcastradio_1578044547_022450cb1a_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Reuses one Toast so that quick successive messages replace each other instead of queueing.
	 * Null or empty messages are ignored.
	 */
	private void showToast(String toastMessage)
	{
		if (toastMessage != null && toastMessage.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Show the specified message with a 'yes/no' choice.
	 *
	 * @param message the message to be displayed in the dialog.
	 * @param onClickListener called when either 'yes' or 'no' is clicked.
	 * @param onCancelListener called when the dialog is cancelled.
	 */
	private void showConfirmDialog(String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener)
	{
		// The same listener serves both buttons, and each caller switches on the button value.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// The pause button shows only when playback is active and the service holds this screen's
		// playlist. In every other case, including playback of another playlist, play shows
		// instead.
		boolean duplicatePodcast = isPlaying && isCurrentPlaylistPlaying();
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (duplicatePodcast)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (duplicatePodcast)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id;
		if (v == null)
			return;
		id = v.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				// Play hands this playlist to the service and starts at its current index, or at 0
				// when there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int index = 0;
				if (playlist != null)
					index = playlist.getCurrentIndex();
				playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
				playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
				startService(playIntent);
				getEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		}
		else if (id == R.id.prev)
		{
			// When the service holds this playlist, previous and next go to the service. Otherwise
			// only the local cursor moves and the rows redraw, without any playback.
			if (isCurrentPlaylistPlaying())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else if (playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next)
		{
			if (isCurrentPlaylistPlaying())
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			else if (playlist != null)
			{
				playlist.next(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle)
		{
			// Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat)
		{
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A missing playlist or
			// mode counts as OFF.
			Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (repeatMode)
			{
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

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the position
	 * is valid, that the item is not a live stream, and for ringtones that the device has a phone.
	 * Only then does SetRingtoneService get the item, the folder and the type. Each failed check
	 * shows its own toast.
	 */
	private void setSystemSound(int position, int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			String soundName = getSoundName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundName), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem audioItem = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
		if (audioItem != null)
		{
			if (audioItem.type.isLiveStream())
			{
				String soundName = getSoundName(ringtoneType);
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundName), Toast.LENGTH_LONG).show();
			}
			else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			else
			{
				Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
				setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
				setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(setRingtoneIntent);
			}
		}
		else
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	}

	private static boolean isExternalStorageMounted()
	{
    	final String mediaPath = Environment.MEDIA_MOUNTED;
		return mediaPath.equals(Environment.getExternalStorageState());
	}

	private boolean hasPhone()
	{
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE reports no
		// phone.
		boolean hasPhone = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhone;
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Publishes an empty expander with this screen's key, id and modes, then passes the resource
	 * array ids so PlaylistManager can fill it and save it to the JSON file. The result arrives as
	 * PLAYLIST_EXPANDED or ERROR, and the spinner runs until then.
	 */
	private void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578044547_022450cb1a_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Shoutcastradio_1578044547_022450cb1a/radio_playlist_53";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.id = getClass().getName();
		Shoutcastradio_1578044547_022450cb1a_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578044547_022450cb1a_track_files);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578044547_022450cb1a_track_titles);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578044547_022450cb1a_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578044547_022450cb1a_track_types);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044547_022450cb1a_playlist.json");
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps the playlist into it, then restores the
	 * saved scroll row. If the service is already bound, it applies the same auto-play rule as
	 * onServiceConnected: not while the service plays, or while it is paused on this playlist.
	 */
	private void refreshPlaylistView()
	{
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
		{
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578044547_022450cb1a);
			recyclerView.setAdapter(adapter);
		}
		else
		{
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreScrollPosition();
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrent))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if (autoPlayPending)
			{
				boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrent))
				{
					playTrack(0);
				}
			}
			else
				return;
			autoPlayPending = false;
		}
	}

	/**
	 * Every broadcast is ignored unless the service holds this screen's playlist, so playback of
	 * other screens does not change these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!Shoutcastradio_1578044547_022450cb1a.this.isCurrentPlaylistPlaying())
				return;
			final String scheme = "com.mivorio.dev516441.app513259.";
			if ((scheme + "broadcast.STATE_CHANGED").equals(action))
			{
				String stateString = intent.getStringExtra(scheme + "extra.STATE");
				intent.getIntExtra(scheme + "extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant, because
				// valueOf throws for null or unknown names.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				switch (state)
				{
					// Preparing shows the new title, shows pause, stops the blink and resets the
					// time to 0:00.
					case Preparing:
					{
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						if (blinkTimer != null && timeCurrentView != null)
						{
							blinkTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					}
					case Stopped:
					{
						if (seekBar == null)
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						updatePlayPauseButtons(false);
						if (blinkTimer != null && timeCurrentView != null)
						{
							blinkTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						// On stop the title is blanked unless it already shows the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					}
					case Playing:
					{
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						if (blinkTimer != null && timeCurrentView != null)
						{
							blinkTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused:
					{
						updatePlayPauseButtons(false);
						if (blinkTimer != null)
							blinkTimer.start();
						break;
					}
					default:
						break;
				}
				// Every state change redraws the rows so their play state icons follow the
				// service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ((scheme + "broadcast.POSITION_CHANGED").equals(action))
			{
				if (seekBar != null)
				{
					// The seek position from the extra, with 0 if missing, updates the seek bar
					// when one exists and the time text in both cases.
					int postion = intent.getIntExtra(scheme + "extra.SEEK_POSITION", 0);
					seekBar.setProgress(postion);
					setTimeText(TimeFormatter.format(postion));
				}
				else
				{
					int postion = intent.getIntExtra(scheme + "extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(postion));
				}
			}
			else if ((scheme + "broadcast.NOW_PLAYING_TEXT_CHANGED").equals(action))
			{
				// An empty text becomes no_track. A non-empty text that arrives while the service
				// is stopped is blanked, unless the title is null or already shows no_track, so a
				// late update cannot bring back a stopped track's title.
				String nowPlayingText = intent.getStringExtra(scheme + "extra.NOW_PLAYING_TEXT");
				if (nowPlayingText != null && nowPlayingText.length() != 0)
				{
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
					{
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							nowPlayingText = "";
					}
				}
				else
					nowPlayingText = getString(R.string.no_track);
				setTrackTitle(nowPlayingText);
			}
			else if ((scheme + "broadcast.TRACK_CHANGED").equals(action))
			{
			}
			else if ((scheme + "broadcast.ERROR").equals(action))
			{
				// Errors from the service are shown in place of the title.
				String errorMessage = intent.getStringExtra(scheme + "extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Moves the playlist cursor, then checks the item through the adapter. Only if the item exists
	 * and the service is bound does it hand the playlist to the service and send a play intent for
	 * that index. Clearing trackTitleView makes refreshPlaybackUi write the new title.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = null;
		if (adapter != null)
			audioItem = adapter.getItem(index);
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
			startService(playIntent);
			trackTitleView = null;
			// If the bind has not finished, the same play intent is used to bind, and the
			// connection callback refreshes the UI later.
			if (!serviceBound)
			{
				serviceBindRequested = true;
				bindService(playIntent, playlistConnection, BIND_AUTO_CREATE);
			}
			else
				refreshPlaybackUi();
		}
	}

	private void refreshPlaybackUi()
	{
		// Only updates when the service holds this playlist. With a track, it sets the title if
		// none is cached yet and the time from the position, with -1 shown as 0:00, and starts the
		// one-second updater while playing.
		if (audioService != null && isCurrentPlaylistPlaying())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int seekPosition = audioService.getPosition();
				setTimeText(seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00");
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(progressUpdater, 1000);
			}
			else
				setTimeText("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Expands the refresh action into its spinner if the menu item exists. Otherwise it sets
	 * startProgressWhenReady so onCreateOptionsMenu starts it later.
	 */
	private void startRefreshAnimation()
	{
		boolean setStartWhenReady = true;
		if (refreshItem != null)
		{
			setStartWhenReady = false;
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
		startProgressWhenReady = setStartWhenReady;
	}

	private void stopRefreshAnimation()
	{
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		startProgressWhenReady = false;
	}

	/**
	 * Records the text as statusText even when the view cannot be found, so it is saved and
	 * restored anyway.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	private void setTimeText(String timeText)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(timeText);
	}

	private boolean isCurrentPlaylistPlaying()
	{
		// True whenever the service holds a playlist equal to this one, whether or not it is
		// actually playing.
		boolean isCurrent = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
		return isCurrent;
	}

	/**
	 * Hands a freshly loaded playlist to the service while keeping the service's place. If the
	 * service holds another instance of the same list, the current index is carried over. When
	 * that index does not match the service's current item, the item is searched by identity, then
	 * by URI. A service playlist for a different list leaves the service untouched.
	 */
	private void syncWithServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
// Preserve our current play state, if possible
				Playlist.prepare();
				if (servicePlaylist != playlist)
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
// Find the current track by matching the item, then the URL
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOf(currentItem.uri);
						}
						else
							currentIndex = -1;
					}
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}
				// The new playlist takes on the service's playback state so its rows show the
				// right state.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Handles PlaylistManager results. LOADED and EXPANDED both install the new playlist with
	 * repeat off and the current shuffle mode, sync it with the service and refresh the list.
	 * LOADED also saves it and refreshes playback, NOT_LOADED starts an expansion, and an
	 * expansion error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean updatePlayer = false;
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Decided before the playlist is replaced: the service is updated only if it has
				// no playlist or holds the old one.
				updatePlayer = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1578044547_022450cb1a_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncWithServicePlaylist(playlist);
					refreshPlaylistView();
					// A playlist loaded from file is saved back right away.
					savePlaylist();
					if (updatePlayer)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					refreshPlaybackUi();
					if (audioService != null && isCurrentPlaylistPlaying())
					{
						if (audioService.getState() == AudioService.PlaybackState.Paused)
						{
							if (blinkTimer != null)
								blinkTimer.start();
						}
					}
				}
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				updatePlayer = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1578044547_022450cb1a_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncWithServicePlaylist(playlist);
					refreshPlaylistView();
					if (updatePlayer)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044547_022450cb1a.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
					// needs handling, to stop the spinner.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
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
	 * Applies the mode to this playlist and to the service's playlist, which can be a different
	 * instance, and stores its name under PLAYLIST_MODE. A toast shows only when a message is
	 * given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		if (playlist != null)
			playlist.shuffleMode = shuffleMode;
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffleMode;
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Sets the mode on the service and on this playlist, stores its name under REPEAT_MODE and
	 * toasts when a message is given.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void restoreScrollPosition()
	{
		// Reads the row saved by saveListState from this activity's private preferences,
		// defaulting to 0.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	private void saveListState()
	{
		if (layoutManager != null)
		{
			// Uses the first fully visible row. -1, as with an empty list or no fully visible row,
			// becomes 0. The playlist's player state and current track are stored alongside it.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1)
				listIndex = 0;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private SharedPreferences getAudioPreferences()
	{
		// Shuffle and repeat modes live in a preferences file shared by name, separate from the
		// per-activity scroll state.
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundName(int ringtoneType)
	{
		int resId = 0;
		switch (ringtoneType)
		{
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	private static String getEventName()
	{
		// Always returns "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	// Checks that the cached file for the given name exists on disk
	static boolean isCachedFileAvailable(Shoutcastradio_1578044547_022450cb1a activity, String fileName)
	{
		// False when the cache service is not bound or the name is null or empty. Otherwise it
		// checks that the file at the service's path exists.
		return activity.audioCacheService != null && fileName != null && fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Background pass over the playlist that brings each item's cache entry in line with the
	 * settings, the files on disk and what the service is playing. It returns a Boolean telling
	 * whether anything changed, and onPostExecute then redraws the rows. It reads the activity's
	 * fields from the background thread.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Shoutcastradio_1578044547_022450cb1a activity;

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			boolean updatedCacheList = false;
			// Needs both a playlist and a bound cache service. Otherwise it reports no change.
			if (activity.playlist != null && activity.audioCacheService != null)
			{
				boolean saveOfflineData = CacheSettings.isCacheEnabled();
				boolean doAutoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null)
				{
					// Play states are written only when the service holds this playlist. Then the
					// service's current item is the one compared against each row.
					boolean mainIsCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem sourceItem = mainIsCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int playlistPos = activity.playlist.size();
					// The loop checks isCancelled on each item so that onStop's cancel ends it
					// early.
					for (int i = 0; i < playlistPos && !isCancelled(); i++)
					{
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null)
						{
							String audioUrl = audioItem.uri;
							boolean isCurrent = audioItem.isSameAs(sourceItem);
							if (activity.audioCacheService.isDownloaded(audioUrl))
							{
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(audioUrl);
								// A locked entry is unlocked when offline saving is off or its
								// file is gone.
								if (cacheItem.locked)
								{
									boolean hasSpace = saveOfflineData && isCachedFileAvailable(activity, cacheItem.fileName);
									if (!hasSpace)
									{
										activity.audioCacheService.setLocked(audioUrl, false);
										updatedCacheList = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean hasSpace = saveOfflineData && isCachedFileAvailable(activity, cacheItem.fileName);
									if (hasSpace)
										activity.audioCacheService.setLocked(audioUrl, true);
									else
										activity.audioCacheService.setStatus(audioUrl, CacheItem.CacheState.NONE);
									updatedCacheList = true;
								}
// Automatically download queued files if set to do auto-download
								CacheItem.CacheState status = cacheItem.state;
								// Queued entries start downloading when auto-download is on,
								// unless the item is a live stream or not downloadable.
								if (doAutoDownload && status == CacheItem.CacheState.QUEUED)
								{
									if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
										activity.audioCacheService.downloadFile(audioItem.uri);
								}
								else
								{
									// An entry left marked PLAYING or STREAMING that the service
									// is not currently playing is set to STOPPED.
									if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
									{
										if (!mainIsCurrent || !isCurrent)
										{
											activity.audioCacheService.setStatus(audioUrl, CacheItem.CacheState.STOPPED);
											updatedCacheList = true;
										}
									}
								}
							}
							// The service's current item is marked STREAMING, PLAYING or PAUSED.
							// When the player is stopped, continue skips it without flagging a
							// change.
							if (mainIsCurrent && isCurrent)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
										activity.audioCacheService.setStatus(audioUrl, CacheItem.CacheState.STREAMING);
									else
										activity.audioCacheService.setStatus(audioUrl, CacheItem.CacheState.PLAYING);
								}
								else if (activity.audioService.isPaused())
									activity.audioCacheService.setStatus(audioUrl, CacheItem.CacheState.PAUSED);
								else
									continue;
								updatedCacheList = true;
							}
						}
					}
				}
				else
				{
					// Without the playback service only lock and download states are reconciled.
					// Play states are left as they are.
					int playlistPos = activity.playlist.size();
					for (int i = 0; i < playlistPos && !isCancelled(); i++)
					{
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem == null)
							continue;
						String audioUrl = audioItem.uri;
						if (activity.audioCacheService.isDownloaded(audioUrl))
						{
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(audioUrl);
							if (cacheItem.locked)
							{
								boolean hasSpace = saveOfflineData && isCachedFileAvailable(activity, cacheItem.fileName);
								if (hasSpace)
									continue;
								activity.audioCacheService.setLocked(audioUrl, false);
							}
							else
							{
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									continue;
								boolean hasSpace = saveOfflineData && isCachedFileAvailable(activity, cacheItem.fileName);
								if (hasSpace)
									activity.audioCacheService.setLocked(audioUrl, true);
								else
									activity.audioCacheService.setStatus(audioUrl, CacheItem.CacheState.NONE);
							}
							updatedCacheList = true;
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return updatedCacheList;
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// doInBackground always returns a Boolean, so the cast holds.
			boolean updated = (Boolean)result;
			// A cancelled task or a missing list view skips the redraw.
			if (!isCancelled() && updated && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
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
}
