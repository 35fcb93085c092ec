/*
 * Shows a list of radio stations and controls playback through a bound AudioService, while a bound
 * AudioCacheService tracks per-item download state. onStart binds both services and registers
 * three local broadcast receivers. onStop saves the playlist, cancels the cache sync, unbinds and
 * unregisters, so most paths guard against null services and views. Playlist changes come back
 * from the PlaylistManager service as broadcasts and are pushed into the adapter and the audio
 * service. Playback broadcasts from the audio service drive the play/pause buttons, title, time
 * text and blink timer. Permission and track-info flows park their target in pending fields until
 * an asynchronous answer resumes them.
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

public class Shoutcastradio_1578044153_b5ee9a65d8 extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Set in playbackConnection.onServiceConnected and cleared only in onDestroy; null until the
	 * first bind completes, so every use checks it or goes through isCurrentPlaylistActive, which
	 * includes that check.
	 */
	private AudioService audioService;
	/**
	 * Non-null exactly while registered with localBroadcastManager; onStop unregisters and nulls
	 * it, which makes onStart register a fresh instance.
	 */
	private AudioServiceReceiver audioReceiver;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * The list shown in the adapter; when the service already holds an equivalent list,
	 * onServiceConnected swaps in the service's instance so both sides edit the same object.
	 */
	private Playlist currentPlaylist;

	/**
	 * These views are looked up lazily and re-looked up after onStop nulls trackTitleView and
	 * seekBar, so helpers re-find them with findViewById when the field is null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView currentTimeView;

	/**
	 * Started when the cache service connects and cancelled in onStop so its loop stops between
	 * items.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Set when startRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * then starts the progress once the item is found. Saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set from
	 * playlistExpandable in onCreate.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;

	/**
	 * True while dialog 2 (track info) is meant to be visible; saved so onPrepareDialog refills it
	 * after recreation, and it forces the playlist load age to 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the description in dialog 2, captured in onSaveInstanceState and reapplied
	 * by a posted scrollTo once the dialog lays out.
	 */
	int trackInfoScrollY;
	/**
	 * These strings fill dialog 2's sections in onPrepareDialog; an empty or null value hides that
	 * section's heading, line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private TrackInfoLoader trackInfoLoader;
	/**
	 * Item whose info is being fetched for dialog 3; saved as "GettingTrackInfo", and a non-null
	 * value in onCreate means a fetch was in progress.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed, and cleared when a result arrives.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * isNewHtml treats a uri equal to this value as not new, so a live stream with that uri skips
	 * the stats fetch and shows empty stats.
	 */
	volatile String lastBadHtml;

	/**
	 * -1 means the app name id has not been looked up; onCreate fills it once and share falls back
	 * to that app name.
	 */
	int appInfoId = -1;

	/**
	 * Sound type 1 (ringtone), 2 (notification) or 3 (alarm) plus the track index, held while a
	 * permission answer is awaited; -1 in either means nothing is pending. The type also serves as
	 * the runtime permission request code.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;

	private static boolean sEnabled = true;
	private static ParentChecker sParentChecker = new ParentChecker();

	private int toolbarColor;
	/**
	 * serviceBindRequested stops onStart from binding again while a bind is still in flight; both
	 * flags are cleared on unbind in onStop.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	private boolean cacheBound;

	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra on a fresh start; whichever of
	 * onServiceConnected or updateAdapter first has both playlist and service plays it and resets
	 * this to -1.
	 */
	private int autoPlayTrack = -1;
	/**
	 * True only on a fresh launch not opened from a notification; consumed once, like
	 * autoPlayTrack, to start track 0.
	 */
	private boolean autoPlayOnStart;

	/**
	 * Each flag gates both the matching item in onCreateItemContextMenu and its handler in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareOption = true;

	/**
	 * Whether the playlist is built by expansion through the PlaylistManager rather than directly
	 * from resource arrays; controls loading, saving on stop, the refresh item and ad refresh.
	 */
	private boolean playlistExpandable;

	private boolean retainingInstance;

	private AudioCacheService audioCacheService;

	/**
	 * One Toast is reused by showToast so each new message replaces the previous text rather than
	 * creating another toast.
	 */
	private Toast toast = null;

	private int iconColor = 0xdfffffff;
	private int highlightColor = 0xdfffffff;

	/**
	 * Created while the activity is constructed on the main thread, so task callbacks post UI work
	 * such as removeDialog and showDialog through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing; saved in state and
	 * compared with the no_track string to decide whether a stop clears the title.
	 */
	private String statusText;

	private boolean blinkVisible = false;

	private int rotation = -1;

	/**
	 * Each tick flips the time text between visible and invisible, so the time blinks while
	 * paused; whoever stops it also sets the view VISIBLE because it may stop in the hidden phase.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Reads the service position once per run and reposts itself 1000 ms later only while the
	 * service is playing, so it ends by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getPosition();
					// getPosition returns -1 when there is no position; the text then reads 0:00
					// instead of a formatted time.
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
					if (audioService.isPlaying())
					{
						// The repost goes on the seek bar when one exists, otherwise on the time
						// view, so the loop runs on whichever view is present.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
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

	private ServiceConnection playbackConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder) service;
			// The binder holds the service through serviceRef, whose get() can yield null, hence
			// the null checks that follow.
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			// Updating first makes the controls reflect the service at once, before any playlist
			// handover below.
			updatePlaybackState();

			if (audioService != null)
			{
				if (isCurrentPlaylistActive())
				{
					if (audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (blinkTimer != null)
						{
							blinkTimer.start();
						}
					}
				}
			}

			if (currentPlaylist != null && audioService != null)
			{
				Playlist audioPlaylist = audioService.getPlaylist();
				// A service with no playlist or an empty one is handed this list without autoplay;
				// a non-empty, different playlist is left alone.
				if (audioPlaylist == null || audioPlaylist.size() == 0)
				{
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else
				{
					// When the lists are equivalent the activity adopts the service's instance, so
					// the current index and player state are shared, and the adapter is switched
					// to it.
					if (currentPlaylist.isSameAs(audioPlaylist))
					{
						currentPlaylist = audioPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(audioPlaylist);
						}
					}
				}

				// autoPlayTrack takes priority over autoPlayOnStart; both are cleared so autoplay
				// happens at most once per launch.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayOnStart = false;
				}
				else if (autoPlayOnStart)
				{
					// Track 0 starts only when the service is stopped, or paused on another list;
					// a track already paused on this list is not restarted.
					if (audioService.isStopped()
							|| (audioService.isPaused() && !currentPlaylist.isSameAs(audioService.getPlaylist())))
					{
						playTrack(0);
					}
					autoPlayOnStart = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its reference, so later calls still
			// reach the old object.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder) service;
			// Once connected, the cache service is pointed at the shared cache file and given the
			// activity-specific file through mergeAndDelete before the first sync runs.
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.mergeAndDelete("Shoutcastradio_1578044153_b5ee9a65d8_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			// The task reads the activity's fields directly, so the reference must be set before
			// execute.
			cacheSyncTask.activity = Shoutcastradio_1578044153_b5ee9a65d8.this;
			cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// Clears trackInfoLoader together with the cache binding.
			trackInfoLoader = null;
		}
	};

	/**
	 * Reacts to playback broadcasts from the audio service, but only for the list this screen
	 * shows.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts about another playlist are ignored so this screen's controls are not
			// changed by them.
			if (!isCurrentPlaylistActive())
			{
				return;
			}
			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				// valueOf throws on a null or unknown name, so the STATE extra must always carry a
				// valid PlaybackState name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state)
				{
				// Preparing shows the service's now-playing text and the pause button, and resets
				// the bar and time to zero.
				case Preparing:
					if (audioService != null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					if (blinkTimer != null)
					{
						if (currentTimeView != null)
						{
							// The timer is stopped before forcing the view visible because it may
							// have stopped in its hidden phase.
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (seekBar != null)
					{
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				case Playing:
					updatePlaybackState();
					updatePlayPauseButtons(true);
					if (blinkTimer != null)
					{
						if (currentTimeView != null)
						{
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					// Paused shows the play button and starts the time text blinking.
					updatePlayPauseButtons(false);
					if (blinkTimer != null)
					{
						blinkTimer.start();
					}
					break;
				case Stopped:
					if (seekBar == null)
					{
						// onStop nulls seekBar, so it is looked up again before it is reset.
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null)
					{
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					updatePlayPauseButtons(false);
					if (blinkTimer != null)
					{
						if (currentTimeView != null)
						{
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked after a stop unless it already shows the no_track
					// message, which is kept.
					if (statusText != null && !statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so per-track indicators follow the new
				// state.
				RecyclerView.Adapter rvadapter = recyclerView.getAdapter();
				if (rvadapter != null)
				{
					rvadapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. Example: stopped with the title
				// showing "Listening to A", an incoming "B" becomes "" rather than B.
				if (text == null || text.length() == 0)
				{
					text = getString(R.string.no_track);
				}
				else
				{
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
					{
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							text = "";
						}
					}
				}
				setTrackTitle(text);
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
				if (message != null)
				{
					setTrackTitle(message);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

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
	 * Handles PlaylistManager broadcasts: a loaded or expanded list replaces currentPlaylist, a
	 * missing saved list triggers expansion, and an expansion error stops the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action))
			{
				// Computed before currentPlaylist is replaced, so it compares with the old list:
				// true when the service has no playlist or holds the old one.
				boolean attachPlaylist = (audioService != null
						&& (audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSameAs(currentPlaylist)));
				// A loaded list always gets repeat OFF but keeps the current shuffle mode from
				// getShuffleMode.
				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = getShuffleMode();

				// The new list is read from the manager's static current playlist, not from the
				// broadcast intent.
				Playlist newPlaylist = Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					currentPlaylist = newPlaylist;

					currentPlaylist.repeatMode = repeat;
					currentPlaylist.shuffleMode = shuffle;

					attachPlaylistToService(currentPlaylist);

					updateAdapter();
					// Only the LOADED branch saves right away; expansion is started with
					// SAVE_AFTER_EXPANDING, so the EXPANDED branch does not save.
					savePlaylist();

					if (attachPlaylist)
					{
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 3;
					}
					updatePlaybackState();
					if (audioService != null && isCurrentPlaylistActive())
					{
						if (audioService.getState() == AudioService.PlaybackState.Paused)
						{
							if (blinkTimer != null)
							{
								blinkTimer.start();
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action))
			{
				// No saved list could be loaded, so the list is rebuilt by expansion, which also
				// starts the refresh progress.
				expandPlaylist();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action))
			{
				boolean attachPlaylist = (audioService != null
						&& (audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSameAs(currentPlaylist)));
				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffle = getShuffleMode();

				Playlist newPlaylist = Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					currentPlaylist = newPlaylist;

					currentPlaylist.repeatMode = repeat;
					currentPlaylist.shuffleMode = shuffle;

					attachPlaylistToService(currentPlaylist);

					updateAdapter();

					if (attachPlaylist)
					{
						audioService.setPlaylist(currentPlaylist);
						audioService.playerType = 3;
					}
				}
				// The refresh progress stops even when the manager has no playlist to hand over.
				stopRefreshProgress();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action))
			{
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.ERROR"
					.equals(action))
			{
				String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// valueOf throws on an unknown status name; only ERROR_EXPANDING has an
					// effect, stopping the refresh progress.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status)
					{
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Off the main thread, matches each playlist item's cache entry against the file on disk and
	 * the player's state, returns whether any entry changed, and redraws the list if so.
	 */
	final class CacheSyncTask extends AsyncTask {

		Shoutcastradio_1578044153_b5ee9a65d8 activity;

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			boolean cacheChanged = false;
			// The list is read once so a replacement of currentPlaylist during the run does not
			// change the items being walked.
			Playlist playlist = activity.currentPlaylist;
			if (playlist == null || activity.audioCacheService == null)
			{
				if (activity.currentPlaylist != null)
				{
					AudioCacheService service = activity.audioCacheService;
				}
			}
			else
			{
				// Both settings are read once per run; the first decides whether downloaded files
				// are locked, the second whether queued items start downloading.
				boolean cleanupEnabled = CacheSettings.isCacheEnabled();
				boolean downloadEnabled = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null)
				{
					boolean playlistMatches = playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another list, the comparison item is
					// AudioItem.empty() rather than the service's current item.
					AudioItem audioItem = playlistMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					for (int i = 0; i < count; i++)
					{
						// Checked before every item so a cancel from onStop ends the loop
						// promptly.
						if (isCancelled())
						{
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item != null)
						{
							String fileName = item.uri;
							boolean itemMatches = item.isSameAs(audioItem);

							if (activity.audioCacheService.isDownloaded(fileName))
							{
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
								if (cacheItem.locked)
								{
									// A locked entry is unlocked unless the cache setting is on
									// and its file still exists on disk.
									if (!(cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName)))
									{
										activity.audioCacheService.setLocked(fileName, false);
										cacheChanged = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									// A downloaded, unlocked entry is locked when its file is
									// present and the cache setting is on; otherwise its state is
									// reset to NONE.
									if (cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName))
									{
										activity.audioCacheService.setLocked(fileName, true);
									}
									else
									{
										activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.NONE);
									}
									cacheChanged = true;
								}

								CacheItem.CacheState currentState = cacheItem.state;

								// Queued entries start downloading only when auto-download is on
								// and the item is downloadable and not a live stream.
								if (downloadEnabled && currentState == CacheItem.CacheState.QUEUED)
								{
									if (item.isDownloadable())
									{
										if (!item.type.isLiveStream())
										{
											activity.audioCacheService.downloadFile(item.uri);
										}
									}
								}
								else if (currentState == CacheItem.CacheState.PLAYING
										|| currentState == CacheItem.CacheState.STREAMING)
								{
									// Entries still marked PLAYING or STREAMING for anything other
									// than the service's current item are marked STOPPED.
									if (!playlistMatches || !itemMatches)
									{
										activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.STOPPED);
										cacheChanged = true;
									}
								}
							}

							// The service's current item gets STREAMING, PLAYING or PAUSED to
							// match the player; a stopped player leaves it untouched.
							if (playlistMatches && itemMatches)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.audioCacheService.setStatus(fileName,
												CacheItem.CacheState.STREAMING);
										cacheChanged = true;
									}
									else
									{
										activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.PLAYING);
										cacheChanged = true;
									}
								}
								else if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.PAUSED);
									cacheChanged = true;
								}
							}
						}
					}
				}
				else
				{
					int count = playlist.size();
					for (int i = 0; i < count; i++)
					{
						if (isCancelled())
						{
							break;
						}
						AudioItem item = playlist.getItem(i);
						if (item != null)
						{
							String fileName = item.uri;

							if (activity.audioCacheService.isDownloaded(fileName))
							{
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
								if (cacheItem.locked)
								{
									if (!(cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName)))
									{
										activity.audioCacheService.setLocked(fileName, false);
										cacheChanged = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (cleanupEnabled && activity.isCachedFileAvailable(cacheItem.fileName))
									{
										activity.audioCacheService.setLocked(fileName, true);
									}
									else
									{
										activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.NONE);
									}
									cacheChanged = true;
								}
							}
						}
					}
				}
			}
			return Boolean.valueOf(cacheChanged);
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean cacheChanged = (Boolean)result;
			// The adapter is redrawn only when the run changed something and was not cancelled.
			if (!isCancelled() && cacheChanged.booleanValue())
			{
				if (activity.recyclerView != null)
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

	/**
	 * Builds "title (artist, album, year) url" from the non-empty parts and wraps it in the
	 * listening_to string. Example: title "Jazz FM", artist "Ann", no album, year "1999", no url
	 * gives "Jazz FM (Ann, 1999)".
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			if (item.title != null && item.title.length() > 0)
			{
				nowPlaying = item.title;
				// Artist, album and year
				String artistName = item.artist;
				String albumName = item.album;
				String trackYear = item.year;
				boolean haveArtist = (artistName != null && artistName.length() > 0);
				boolean haveAlbum = (albumName != null && albumName.length() > 0);
				boolean haveYear = (trackYear != null && trackYear.length() > 0);
				if (haveArtist || haveAlbum || haveYear)
				{
					nowPlaying += " (";
					if (haveArtist)
					{
						nowPlaying += artistName;
						if (haveAlbum)
						{
							nowPlaying += ", " + albumName;
						}
						if (haveYear)
						{
							nowPlaying += ", " + trackYear;
						}
					}
					else if (haveAlbum)
					{
						nowPlaying += albumName;
						if (haveYear)
						{
							nowPlaying += ", " + trackYear;
						}
					}
					else if (haveYear)
					{
						nowPlaying += trackYear;
					}
					nowPlaying += ")";
				}
				// The url is appended only when the item has a title; without one the uri alone is
				// used.
				if (item.hasUrl())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.uri;
				}
			}
			else
			{
				if (item.uri != null && item.uri.length() > 0)
				{
					nowPlaying = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	private void setSoundWithPermission(int type, int track)
	{
		// Stored first so the permission dialog or result callback can resume with the same type
		// and track.
		pendingPermissionType = type;
		pendingPermissionTrack = track;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// When a rationale is due, the request is made only after the user confirms; declining
			// or cancelling clears the pending values.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				showPermissionDialog(message, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							// pendingPermissionType is used as the request code so
							// onRequestPermissionsResult can tell which sound to set.
							ActivityCompat.requestPermissions(Shoutcastradio_1578044153_b5ee9a65d8.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingPermissionType);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
					}
				});
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						type);
			}
		}
		else
		{
			// With storage permission granted, types 1 to 3 map to the RingtoneManager types; any
			// other type is dropped, and the pending values are cleared in both cases.
			switch (type)
			{
			case 1:
				setSound(track, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setSound(track, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setSound(track, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			pendingPermissionType = -1;
			pendingPermissionTrack = -1;
		}
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream and,
	 * for ringtones, telephony; then starts SetRingtoneService with the item, folder and type.
	 * Each failure shows a toast.
	 */
	private void setSound(int trackNum, int type)
	{
		if (isExternalStorageMounted())
		{
			if (currentPlaylist != null)
			{
				AudioItem item = null;
				if (currentPlaylist.isValidIndex(trackNum))
				{
					item = currentPlaylist.getItem(trackNum);
				}
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
									currentPlaylist.folder);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types have a name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type)
	{
		int typeResId = 0;
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeResId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeResId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			typeResId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(typeResId);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1578044153_b5ee9a65d8_activity_title);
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return sParentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * statusText is updated even when the view is missing, so the title survives into saved state.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	private void setTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	private static String getEventName()
	{
		return ("Radio").toLowerCase() + "_event";
	}

	/**
	 * Marks the index on the playlist, takes the item from the adapter, hands the playlist to the
	 * service and sends a play intent carrying TRACK_INDEX. With no adapter item or no service
	 * nothing is started, though the playlist index has already moved.
	 */
	private void playTrack(int index)
	{
		if (currentPlaylist != null)
		{
			currentPlaylist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(currentPlaylist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				String callerClassName = audioService.getPlayAction();
				// The action string comes from the service and the target is the service's own
				// class, so the play command reaches the running service instance.
				Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
				startService(intent);
				// Nulling the view makes updatePlaybackState fetch the now-playing text again,
				// since it sets the title only when trackTitleView is null.
				trackTitleView = null;
				if (!serviceBound)
				{
					serviceBindRequested = true;
					// When no binding exists the same intent is used to bind, and
					// onServiceConnected finishes the UI update; otherwise the UI is refreshed
					// directly.
					bindService(intent, playbackConnection, BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackState();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
		// Request code 50 comes from requestWriteSettings; when write access is now granted, the
		// parked sound request resumes and goes on to the storage permission check.
		case 50:
			if (canWriteSettings())
			{
				if (pendingPermissionType != -1 && pendingPermissionTrack != -1)
				{
					setSoundWithPermission(pendingPermissionType, pendingPermissionTrack);
				}
			}
			else
			{
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Play uses the playlist's current index (0 without a playlist); pause and stop forward to the
	 * service. Previous and next go to the service only when it holds this list, otherwise they
	 * just move the selection and redraw.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(currentPlaylist);
					audioService.playerType = 3;
					String callerClassName = audioService.getPlayAction();
					Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
					int trackIndex = 0;
					if (currentPlaylist != null)
					{
						trackIndex = currentPlaylist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					String callerClassName = audioService.getPauseAction();
					Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					String callerClassName = audioService.getStopAction();
					Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// isCurrentPlaylistActive is true only with a non-null service, so audioService is
				// safe to use in this branch.
				if (isCurrentPlaylistActive())
				{
					String callerClassName = audioService.getPreviousAction();
					Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (currentPlaylist != null)
					{
						currentPlaylist.previous();
						RecyclerView.Adapter rvadapter = recyclerView.getAdapter();
						if (rvadapter != null)
						{
							rvadapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isCurrentPlaylistActive())
				{
					String callerClassName = audioService.getNextAction();
					Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (currentPlaylist != null)
					{
						currentPlaylist.next(Playlist.AdvanceMode.MANUAL);
						RecyclerView.Adapter rvadapter = recyclerView.getAdapter();
						if (rvadapter != null)
						{
							rvadapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; any other mode also switches to
				// SEQUENTIAL.
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step showing
				// a toast.
				Playlist.RepeatMode mode = currentPlaylist != null ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
				switch (mode)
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
	}

	/**
	 * The menu item id is the track position set by onCreateItemContextMenu, and the group id
	 * picks the action; an id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == -1)
		{
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		switch (groupId)
		{
		case 6:
			if (currentPlaylist != null)
			{
				AudioItem audioItem = currentPlaylist.getItem(id);
				if (audioItem != null)
				{
					// The item is parked and dialog 3 shown; onPrepareDialog for dialog 3 starts
					// the actual info fetch.
					pendingItem = audioItem;
					showDialog(3);
				}
			}
			break;
		case 1:
			// Sound items first need system-settings write access; only when it is granted does
			// the storage-permission step in setSoundWithPermission run.
			if (ringtoneEnabled)
			{
				if (canWriteSettings())
				{
					setSoundWithPermission(1, id);
				}
				else
				{
					requestWriteSettings(1, id);
				}
			}
			break;
		case 2:
			if (notificationSoundEnabled)
			{
				if (canWriteSettings())
				{
					setSoundWithPermission(2, id);
				}
				else
				{
					requestWriteSettings(2, id);
				}
			}
			break;
		case 3:
			if (alarmSoundEnabled)
			{
				if (canWriteSettings())
				{
					setSoundWithPermission(3, id);
				}
				else
				{
					requestWriteSettings(3, id);
				}
			}
			break;
		case 4:
			if (shareEnabled)
			{
				Intent contextIntent = null;
				int errorText = -1;
				if (currentPlaylist != null)
				{
					AudioItem audioItem = currentPlaylist.getItem(id);
					if (audioItem != null)
					{
						String text = getNowPlayingText(audioItem);
						// An empty text falls back to "listening to" with the app name.
						if (text.length() == 0)
						{
							text = getString(R.string.listening_to, AppInfo.getAppName(this, appInfoId));
						}

						contextIntent = new Intent(Intent.ACTION_SEND);
						contextIntent.setType("text/plain");
						contextIntent.putExtra(Intent.EXTRA_TEXT, text);
					}
					else
					{
						errorText = R.string.error_could_not_get_selected_item;
					}
				}
				else
				{
					errorText = R.string.error_no_playlist;
				}
				if (contextIntent != null)
				{
					startActivity(contextIntent);
				}
				else if (errorText != -1)
				{
					Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
				}
			}
			break;
		// Downloads the item and, once done, plays it: a PLAY intent with track, playlist id,
		// manager prefix, optional title and a PendingIntent that reloads the saved playlist is
		// wrapped in another PendingIntent and handed to the cache service.
		case 11:
			if (currentPlaylist != null)
			{
				AudioItem audioItem = currentPlaylist.getItem(id);
				if (audioItem != null)
				{
					if (audioItem.isDownloadable())
					{
						if (!audioItem.type.isLiveStream())
						{
							// Fresh request codes from IdGenerator keep each PendingIntent
							// distinct, so a later download does not reuse an earlier one's
							// extras.
							final int requestCode = IdGenerator.next();
							Playlist initialPlaylist = currentPlaylist;
							String trackTitle = audioItem.title;

							Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null,
									this, AudioService.class);
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", id);
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
							if (initialPlaylist != null)
							{
								playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID",
										initialPlaylist.id);
							}
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
									Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.getActionPrefix());
							if (trackTitle != null && !trackTitle.isEmpty())
							{
								playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", trackTitle);
							}
							Intent loadIntent = Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.buildLoadIntent(this,
									"Shoutcastradio_1578044153_b5ee9a65d8_playlist.json");
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
							PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

							if (autoPlayIntent != null)
							{
								// A bound cache service gets the PendingIntent directly; otherwise
								// the DOWNLOAD action carries it in an intent to the service.
								if (audioCacheService != null)
								{
									audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
								}
								else
								{
									Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT",
											autoPlayIntent);
									startService(intent);
								}
								getEventName();
								getActivityTitleForAnalytics();
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}
			}
			break;

		case 12:
			if (currentPlaylist != null)
			{
				AudioItem audioItem = currentPlaylist.getItem(id);
				if (audioItem != null)
				{
					if (audioItem.isDownloadable())
					{
						if (!audioItem.type.isLiveStream())
						{
							// Without a bound cache service the download is requested through an
							// intent with AUTOPLAY false.
							if (audioCacheService == null)
							{
								Intent contextIntent = new Intent(
										"com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								contextIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
								contextIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
								startService(contextIntent);
							}
							else
							{
								audioCacheService.downloadFile(audioItem.uri);
							}
						}
					}
				}
			}
			break;

		case 13:
			if (currentPlaylist != null)
			{
				// Cancelling needs the bound cache service; without it the request is dropped.
				if (audioCacheService != null)
				{
					AudioItem audioItem = currentPlaylist.getItem(id);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
			}
			break;
		case 19:
			if (currentPlaylist != null)
			{
				AudioItem audioItem = currentPlaylist.getItem(id);
				if (audioItem != null)
				{
					if (audioCacheService == null)
					{
						Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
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
		case 14:
		case 15:
			playTrack(id);
			getEventName();
			getActivityTitleForAnalytics();
			break;
		// Pause and stop act only when this row is the current track of the list the service
		// holds, so another list's playback is not touched.
		case 16:
			if (audioService != null)
			{
				if (currentPlaylist != null)
				{
					boolean matchFound = false;
					Playlist servicePlaylist = audioService.getPlaylist();
					if (currentPlaylist.isSameAs(servicePlaylist))
					{
						if (currentPlaylist.isCurrentIndex(id))
						{
							matchFound = true;
						}
					}
					if (matchFound)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						String callerClassName = audioService.getPauseAction();
						Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;
		case 17:
			if (audioService != null)
			{
				if (currentPlaylist != null)
				{
					boolean matchFound = false;
					Playlist servicePlaylist = audioService.getPlaylist();
					if (currentPlaylist.isSameAs(servicePlaylist))
					{
						if (currentPlaylist.isCurrentIndex(id))
						{
							matchFound = true;
						}
					}
					if (matchFound)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						String callerClassName = audioService.getStopAction();
						Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;
		// Resets the item's saved progress to 0; when it is the track currently loaded, playback
		// is stopped first. Without a cache service nothing changes unless the track was current.
		case 18:
			if (audioService != null)
			{
				if (currentPlaylist != null)
				{
					boolean changed = false;
					Playlist servicePlaylist = audioService.getPlaylist();
					if (currentPlaylist.isSameAs(servicePlaylist) && currentPlaylist.isCurrentIndex(id))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(currentPlaylist.getUri(id), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(currentPlaylist.getUri(id), 0);
						changed = true;
					}
					if (changed)
					{
						RecyclerView.Adapter rvadapter = recyclerView.getAdapter();
						if (rvadapter != null)
						{
							rvadapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Steps run in order: inflate the controls stub, wire the buttons, set up the list,
		// restore saved state, read launch extras, then pick the playlist source.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1578044153_b5ee9a65d8_activity_title);

		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null)
		{
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(-1);
			View view = controls.inflate();
			if (view == null)
			{
				controls.setVisibility(View.GONE);
			}
		}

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

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appInfoId == -1)
		{
			appInfoId = AppInfo.getNameId(this);
		}
		boolean fromNotification = false;
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			// Restored fields here feed the track-info dialogs, the title and the refresh
			// progress.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				// A saved pendingItem means a track-info fetch was running, which forces the
				// playlist load age to 0 below.
				gettingTrackInfo = true;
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
			{
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// Launch extras are read only on a fresh start so recreation does not replay autoplay.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayOnStart = (savedInstanceState == null) && !fromNotification;

		// When the manager is idle, an expandable list is loaded asynchronously from its saved
		// file; a fixed list is built at once from the resource arrays and shown.
		if (!Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_types,
					R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				// A saved playlist older than 24 hours is reloaded, unless track info is being shown.
				long maxAge = (!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L;
				Intent loadIntent = new Intent(
						"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.action.LOAD",
						null, this, Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
						"Shoutcastradio_1578044153_b5ee9a65d8_playlist.json");
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

				startService(loadIntent);
			}
			else
			{
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Shoutcastradio_1578044153_b5ee9a65d8/radio_playlist_47";
				Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
						R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_files,
						R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_titles,
						R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_descriptions,
						R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.ownerClassName = getClass().getName();
				currentPlaylist = resourceExpander.build();

				updateAdapter();
			}
		}
		else
		{
			// While the manager is busy, the flags are recomputed only on a fresh start, and the
			// refresh progress restarts if an expansion is running.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_types,
						R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.isExpanding(this))
			{
				startRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();
		}

		// -1 makes updateColors take the text color from the toolbar theme.
		updateColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		// Dialog 2 shows track info; its OK and cancel both clear showingTrackInfo so it is not
		// reopened after recreation.
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setCancelable(true).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					}).create();
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog cancels the fetch and removes dialog 3 so the next
			// showDialog(3) builds it anew.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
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
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Keeps the share action always visible with its icon when enabled, otherwise removes it.
		if (showShareOption)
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

		// refreshItem is captured only here; a refresh started before the menu existed is started
		// now through startProgressWhenReady.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				startRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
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
		// A running fetch is cancelled so its callback does not show dialogs on a destroyed
		// activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the playlist is rebuilt.
			saveListState();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		case R.id.share:
		{
			// Share text comes from the service's now-playing text plus the item uri, else from
			// the selected playlist item, else "listening to" with the app name.
			String nowPlaying = "";
			if (audioService != null && audioService.hasTrack())
			{
				String trackTitle = audioService.getNowPlayingText();
				if (trackTitle != null && trackTitle.length() > 0
						&& !trackTitle.equals(getString(R.string.no_track)))
				{
					nowPlaying = getString(R.string.listening_to, trackTitle);
				}

				AudioItem current = audioService.getCurrentItem();
				if (current != null)
				{
					if (current.hasUrl())
					{
						if (nowPlaying.length() > 0)
						{
							nowPlaying += " ";
						}
						nowPlaying += current.uri;
					}
				}
			}
			else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1)
			{
				AudioItem current = currentPlaylist.getCurrentItem();
				nowPlaying = getNowPlayingText(current);
			}
			if (nowPlaying.length() == 0)
			{
				nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appInfoId));
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			startActivity(intent);
			handled = true;
			break;
		}
		case R.id.stop:
			if (audioService != null)
			{
				String callerClassName = audioService.getStopAction();
				Intent intent = new Intent(callerClassName, null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			// handled stays false, so super.onOptionsItemSelected also receives these shuffle
			// items.
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists; otherwise they fall
			// through to the superclass.
			if (currentPlaylist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (currentPlaylist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (currentPlaylist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The same click listener serves both buttons; it tells them apart by the which argument.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener)
	{
		(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create()
				.show();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The scroll position and track state are saved each time the activity leaves the
		// foreground.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case 2:
			// Each section's heading, line and text are shown only when its value is non-empty;
			// the title falls back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					String title = "";
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						title = trackInfoTitle;
					}
					else
					{
						title = getString(R.string.track_has_no_title);
					}
					titleText.setText(title);
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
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
						artistText.setText(trackInfoArtist);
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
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
						albumText.setText(trackInfoAlbum);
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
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
						yearText.setText(trackInfoYear);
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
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
						shoutcastText.setText(trackInfoShoutcast);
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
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
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted so it runs after the dialog has laid out the
							// new description.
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
		case 3:
			// Starts the info fetch for pendingItem: live streams fetch stream stats unless the
			// uri equals lastBadHtml, other items read tags from the asset file or from the uri.
			if (pendingItem != null)
			{
				if (pendingItem.type.isLiveStream())
				{
					if (isNewHtml(pendingItem.uri))
					{
						final AudioItem item = pendingItem;
						pendingItem = item;

						StreamInfoTask.Listener parser = new StreamInfoTask.Listener() {

							@Override
							public void onStatsLoaded(ShoutcastStats stats)
							{
								showTrackInfo(item, stats);
							}
						};

						StreamInfoTask streamTask = new StreamInfoTask(parser);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { item.uri });
					}
					else
					{
						showTrackInfo(pendingItem, ShoutcastStats.empty());
					}
				}
				else
				{
					final AudioItem item = pendingItem;
					pendingItem = item;

					TrackInfoTask.Listener parser = new TrackInfoTask.Listener() {

						@Override
						public void onTrackInfoLoaded(String title, String album, String artist, String year)
						{
							// On a result the pending state is cleared, the progress dialog
							// removed through the handler, and dialog 2 filled with the tags and
							// shown.
							pendingItem = null;
							trackInfoTask = null;
							if (handler != null)
							{
								handler.post(new Runnable() {
									@Override
									public void run()
									{
										removeDialog(3);
									}
								});
							}

							trackInfoTitle = title;
							trackInfoAlbum = album;
							trackInfoArtist = artist;
							trackInfoYear = year;
							trackInfoDescription = item.description;
							trackInfoShoutcast = "";
							trackInfoScrollY = 0;

							showingTrackInfo = true;
							showDialog(2);
							isNewHtml(item.uri);
						}
					};

					if (item.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(parser);
						trackInfoTask = assetTask;
						try
						{
							// The asset path is the item uri, prefixed with the playlist folder
							// and a slash when the folder is non-empty.
							String fileName = item.uri;
							String folderName = (currentPlaylist != null) ? currentPlaylist.folder : null;
							if (folderName != null && !"".equals(folderName))
							{
								fileName = folderName + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the item's own title and description
							// are shown with empty stats.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Runnable() {
									@Override
									public void run()
									{
										showTrackInfo(item, ShoutcastStats.empty());
									}
								});
							}
						}
					}
					else
					{
						HtmlInfoTask htmlTask = new HtmlInfoTask(parser);
						trackInfoTask = htmlTask;
						htmlTask.execute(new String[] { item.uri });
					}
				}
			}
			else
			{
				// With nothing pending, for example after recreation, the progress dialog is
				// simply removed.
				if (handler != null)
				{
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							removeDialog(3);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	private boolean isNewHtml(String fileName)
	{
		return fileName != null && !fileName.equals(lastBadHtml);
	}

	/**
	 * Requires a bound cache service and a non-empty name; the path comes from the cache service
	 * and is checked on disk.
	 */
	private boolean isCachedFileAvailable(String fileName)
	{
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Fills the track-info fields from the item and the stream stats on the main thread, removes
	 * dialog 3 and shows dialog 2.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastStats shoutcastStats)
	{
		pendingItem = null;
		trackInfoTask = null;
		if (handler != null)
		{
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					removeDialog(3);
					String shoutcastString = "";
					// Stats are compared by identity with ShoutcastStats.empty(); only another
					// object adds the song title and listener lines.
					if (shoutcastStats != null && shoutcastStats != ShoutcastStats.empty())
					{
						String newLine = System.getProperty("line.separator");
						if (shoutcastStats.getSongTitle().length() > 0)
						{
							// Example: item "Jazz FM" and song "Blue" give "Jazz FM", two line
							// separators, then "Blue".
							trackInfoTitle = item.title + newLine + newLine + shoutcastStats.getSongTitle();
						}
						else
						{
							trackInfoTitle = item.title;
						}

						// A status other than 0 picks the online text, 0 the offline one.
						shoutcastString = getString((shoutcastStats.status != 0) ? R.string.metadata_status_online
								: R.string.metadata_status_offline) + newLine
								+ getString(R.string.metadata_current_listeners, shoutcastStats.currentListeners,
										shoutcastStats.uniqueListeners)
								+ newLine
								+ getString(R.string.metadata_peak_listeners, shoutcastStats.peakListeners) + newLine
								+ getString(R.string.metadata_max_listeners, shoutcastStats.maxListeners) + newLine
								+ getString(R.string.metadata_bitrate, shoutcastStats.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = shoutcastString;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;

					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Gives the service this playlist and, when the service holds another equivalent instance,
	 * carries over its selected track and player state so the new list keeps its place.
	 */
	private void attachPlaylistToService(Playlist playlist)
	{
		if (audioService != null && playlist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (servicePlaylist != currentPlaylist)
				{
					// A different list in the service is left in place and the method returns
					// without attaching.
					if (!servicePlaylist.isSameAs(playlist))
					{
						return;
					}
					int trackSelected = servicePlaylist.getCurrentIndex();
					// When the service list's index is -1 or does not match the service's current
					// item, the track is looked up in the new list by item, then by uri; -1 means
					// not found.
					if (trackSelected == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackSelected),
							audioService.getCurrentItem()))
					{
						AudioItem trackSelectedItem = audioService.getCurrentItem();
						if (trackSelectedItem != null)
						{
							trackSelected = playlist.indexOf(trackSelectedItem);
							if (trackSelected == -1)
							{
								trackSelected = playlist.indexOf(trackSelectedItem.uri);
							}
						}
						else
						{
							trackSelected = -1;
						}
					}
					// The index is applied only if valid, so a missing track leaves the new list's
					// own selection.
					if (playlist.isValidIndex(trackSelected))
					{
						playlist.setCurrentIndex(trackSelected);
					}
				}
				playlist.playerState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request codes 1 to 3 are the sound types passed by setSoundWithPermission; a denial does
		// nothing, and the pending values are cleared in every case.
		switch (requestCode)
		{
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			AdManager.refresh();
		}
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

	/**
	 * Takes the shuffle mode from the shown playlist, else from the service, else SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (currentPlaylist != null)
			{
				shuffleMode = currentPlaylist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing; otherwise the key
		// is left out and restores as 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null)
			{
				int scrollY = v.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
	public void onStart()
	{
		super.onStart();

		// Player type is reread on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		Intent intent = null;

		// The first bind uses the START action; serviceBindRequested stops a second bind until
		// onStop clears it.
		if (!serviceBound)
		{
			if (!serviceBindRequested)
			{
				serviceBindRequested = true;
				intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this,
						AudioService.class);
				intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			}
		}
		if (!cacheBound)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, matching the
		// unregister-and-null in onStop.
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
				localBroadcastManager.registerReceiver(audioReceiver, filter);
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
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// With the service not yet connected this does nothing; onServiceConnected repeats it.
		updatePlaybackState();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// An expandable list is saved only when the manager is not already saving or expanding it.
		if (playlistExpandable)
		{
			if (!Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		// Cancelling here keeps the cache sync from running on after the service is unbound.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound)
		{
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// View references are dropped so later updates look the views up again.
		trackTitleView = null;

		seekBar = null;
		stopRefreshProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int swatch, int titleTextColor)
	{
		// -1 means no swatch; the controls keep their background but the text color is still
		// applied.
		if (swatch != -1)
		{
			toolbarColor = swatch;

			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null)
			{
				controls.setBackgroundColor(toolbarColor);
			}
		}
		updateColors(titleTextColor);
	}

	private void updateColors(int toolbarTextColor)
	{
		// -1 means no color was supplied, so one is read from the toolbar theme; if that attribute
		// is 0, iconColor keeps its previous value.
		if (toolbarTextColor == -1)
		{
			int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				toolbarTextColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
				iconColor = toolbarTextColor;
			}
		}
		else
		{
			iconColor = toolbarTextColor;
		}

		// The highlight starts as the icon color and is replaced by the theme's accent when the
		// toolbar theme resolves.
		highlightColor = iconColor;
		int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0)
		{
			highlightColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), iconColor);
		}

		ImageView playImage = (ImageView) findViewById(R.id.play);
		if (playImage != null)
		{
			playImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImage = (ImageView) findViewById(R.id.pause);
		if (pauseImage != null)
		{
			pauseImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
		{
			trackTitle.setTextColor(iconColor);
		}

		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null)
		{
			currentTime.setTextColor(iconColor);
		}

		ImageView stopImage = (ImageView) findViewById(R.id.stop);
		if (stopImage != null)
		{
			stopImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	private void updatePlayPauseButtons(boolean playing)
	{
		// The pause button shows only while playing this list. Example: playing true but the
		// service on another list gives displayPlayButton true, so play stays visible.
		boolean displayPlayButton = !(playing && isCurrentPlaylistActive());
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setVisibility(!displayPlayButton ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(!displayPlayButton ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Applies the mode to the service and the shown list and stores it under REPEAT_MODE; a null
	 * or empty toast text shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeat, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeat);
		}
		if (currentPlaylist != null)
		{
			currentPlaylist.repeatMode = repeat;
		}

		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (toastText != null)
		{
			if (toastText.length() > 0)
			{
				showToast(toastText);
			}
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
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
	 * The mode is also set on the service's own playlist, which may be a different object than
	 * currentPlaylist.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffle, String toastText)
	{
		if (currentPlaylist != null)
		{
			currentPlaylist.shuffleMode = shuffle;
		}
		if (audioService != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				servicePlaylist.shuffleMode = shuffle;
			}
		}

		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffle.name());
				editor.commit();
			}
		}

		if (toastText != null)
		{
			if (toastText.length() > 0)
			{
				showToast(toastText);
			}
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	private void savePlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1578044153_b5ee9a65d8_playlist.json");
		// The playlist goes into the manager's static holder before the SAVE intent, and the save
		// reads it from there.
		Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(intent);
	}

	private SharedPreferences getAudioPreferences()
	{
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity",
				Context.MODE_PRIVATE);
	}

	/**
	 * Seeds the manager with a playlist from an expander holding only key and modes, sends the
	 * resource array ids and file name for expansion with saving afterwards, and starts the
	 * refresh progress.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Shoutcastradio_1578044153_b5ee9a65d8/radio_playlist_47";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_files);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_titles);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_descriptions);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1578044153_b5ee9a65d8_track_types);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1578044153_b5ee9a65d8_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startRefreshProgress();
	}

	/**
	 * Without a refresh menu item the start is deferred through startProgressWhenReady until
	 * onCreateOptionsMenu finds the item.
	 */
	private void startRefreshProgress()
	{
		boolean waiting = false;
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
		else
		{
			waiting = true;
		}
		startProgressWhenReady = waiting;
	}

	private void stopRefreshProgress()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Creates the adapter on first use, otherwise swaps its playlist, restores the scroll
	 * position, then runs any pending autoplay when the service is bound.
	 */
	private void updateAdapter()
	{
		if (recyclerView != null)
		{
			if (recyclerView.getAdapter() == null)
			{
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist,
						R.layout.audio_list_row_shoutcastradio_1578044153_b5ee9a65d8));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(currentPlaylist);
				}
			}
			restoreListIndex();
			if (currentPlaylist != null && audioService != null)
			{
				if (autoPlayTrack >= 0)
				{
					boolean matchesService = currentPlaylist.isSameAs(audioService.getPlaylist());
					// Autoplay starts only when the service is stopped, or paused on another list,
					// so ongoing playback of this list is not restarted.
					if (audioService.isStopped() || (audioService.isPaused() && !matchesService))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayOnStart = false;
				}
				else if (autoPlayOnStart)
				{
					boolean matchesService = currentPlaylist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !matchesService))
					{
						playTrack(0);
					}
					autoPlayOnStart = false;
				}
			}
		}
	}

	private void restoreListIndex()
	{
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		if (pref != null)
		{
			// Defaults to the top when no position was saved.
			int index = pref.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveListState()
	{
		if (layoutManager != null)
		{
			// Save currently-visible index.
			int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION, as when no row is fully visible, is stored as 0.
			if (firstVisibleIndex == RecyclerView.NO_POSITION)
			{
				firstVisibleIndex = 0;
			}

			SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
			if (pref != null)
			{
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstVisibleIndex);

					if (currentPlaylist != null)
					{
						// Player state and selected track are stored next to the scroll position.
						editor.putString("playerState", currentPlaylist.playerState.name());
						editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	@Override
	public void onItemClick(int index)
	{
		if (index < 0)
		{
			return;
		}
		playTrack(index);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Uses the row position as the item id, and groups 6 (info), 1 (ringtone), 2 (notification), 3
	 * (alarm) and 4 (share), which onContextItemSelected dispatches on.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if (currentPlaylist != null)
		{
			if (currentPlaylist.isValidIndex(position))
			{
				AudioItem item = currentPlaylist.getItem(position);
				boolean itemTextShown = false;
				if (item != null)
				{
					menu.setHeaderTitle(item.title);
					menu.add(6, position, 0, R.string.audio_context_menu_track_info);
					itemTextShown = true;
				}
				if (!itemTextShown)
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled)
				{
					// The ringtone item is added only on devices with a phone type.
					if (hasTelephony())
					{
						menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationSoundEnabled)
				{
					menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled)
				{
					menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled)
				{
					menu.add(4, position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * True only with a bound service whose playlist isSameAs the shown one; most playback handlers
	 * gate on this.
	 */
	private boolean isCurrentPlaylistActive()
	{
		boolean matches = false;
		if (audioService != null && currentPlaylist != null)
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			if (currentPlaylist.isSameAs(audioPlaylist))
			{
				matches = true;
			}
		}
		return matches;
	}

	private boolean canWriteSettings()
	{
		boolean can = false;
		// Below Android M write access to system settings needs no runtime grant, so it counts as
		// granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			can = Settings.System.canWrite(this);
		}
		else
		{
			can = true;
		}
		return can;
	}

	/**
	 * Parks the sound request, then opens the system write-settings screen for this package with
	 * request code 50, which onActivityResult handles.
	 */
	private void requestWriteSettings(int type, int track)
	{
		pendingPermissionType = type;
		pendingPermissionTrack = track;

		String message = getString(R.string.write_settings_permission_request);
		showPermissionDialog(message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingPermissionType = -1;
					pendingPermissionTrack = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		});
	}

	private boolean hasTelephony()
	{
		// Defaults to true when no TelephonyManager is available.
		boolean hasTelephony = true;
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null)
		{
			int phoneType = mgr.getPhoneType();
			hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	private static boolean isExternalStorageMounted()
	{
		boolean found = false;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			found = true;
		}
		return found;
	}

	/**
	 * Refreshes the title, time text and buttons from the service, but only when it holds this
	 * list; it also starts the progress loop while playing.
	 */
	private void updatePlaybackState()
	{
		if (audioService != null)
		{
			if (isCurrentPlaylistActive())
			{
				if (audioService.hasTrack())
				{
					// The title is fetched only when the view reference is null, which playTrack
					// and onStop force.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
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
						if (currentTimeView != null)
						{
							currentTimeView.postDelayed(progressUpdater, 1000);
						}
					}
				}
				else
				{
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
}
