/*
 * Shows a radio playlist in a RecyclerView and drives playback through two bound services: the
 * playback service gets play, pause, stop and skip intents, and the cache service tracks which
 * stream URIs are downloaded or queued. The playlist is either built from string-array resources
 * in onCreate or loaded and expanded by the playlist manager service. Manager results, player
 * state, position and now-playing text arrive as local broadcasts, and the three receivers for
 * them copy each update into the shared playlist field and the control views. Service bindings and
 * receivers are set up in onStart and released in onStop, so each visible period starts from a
 * fresh connection. A per-row context menu offers track info, sharing and setting a track as
 * ringtone, notification or alarm sound, gated by storage and write-settings permissions.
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

public class Shoutcastradio_1578019164_237d4073d3 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Background pass that brings the cache service's records for this playlist into line with the
	 * cache settings and with what the player is doing now. It returns a Boolean that tells
	 * onPostExecute whether any record changed and the list needs a redraw. The activity field
	 * must be set before execute(), as the cache connection does.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1578019164_237d4073d3 activity;

		@Override
		final protected Object doInBackground(final Object[] array) {
			// Set whenever any cache record is locked, unlocked or has its status changed; it is
			// the task's result.
			boolean changed = false;
			// With no playlist or no bound cache service, nothing is checked and the task returns
			// false.
			if (activity.playlist != null && activity.audioCacheService != null) {
				final boolean keepCachedFiles = CacheSettings.isCacheEnabled();
				final boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					String url = null;
					// nowPlaying is true when the service is working on this list. If it is false,
					// currentItem becomes AudioItem.empty() and the per-track playback block below
					// is skipped because it also needs nowPlaying.
					final boolean nowPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem;
					if (nowPlaying) {
						currentItem = activity.audioService.getCurrentItem();
					} else {
						currentItem = AudioItem.empty();
					}
					final int size = activity.playlist.size();
					int i = 0;
					// isCancelled() is checked on every pass so that cancel(true) from onStop ends
					// a long playlist scan early.
					while (i < size && !isCancelled()) {
						final AudioItem track = activity.playlist.getItem(i);
						boolean current = false;
						if (track != null) {
							url = track.uri;
							current = track.isSameAs(currentItem);
							CacheItem item;
							CacheItem.CacheState state;
							boolean keepFile;
							if (activity.audioCacheService.isDownloaded(url)) {
								item = activity.audioCacheService.getCacheItem(url);
								// A locked record stays locked only while caching is enabled and
								// its file still exists in the cache folder; otherwise it is
								// unlocked.
								if (item.locked) {
									keepFile = (keepCachedFiles && activity.hasCachedFile(item.fileName));
									if (!keepFile) {
										activity.audioCacheService.setLocked(url, false);
										changed = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									keepFile = (keepCachedFiles && activity.hasCachedFile(item.fileName));
									if (keepFile) {
										activity.audioCacheService.setLocked(url, true);
									} else {
										activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								// The state read here drives two cases. Queued downloads start
								// when auto-download is on and the track is downloadable and not a
								// live stream. A record still marked PLAYING or STREAMING for a
								// track that is not the service's current one is reset to STOPPED.
								state = item.state;
								if (downloadQueued && state == CacheItem.CacheState.QUEUED) {
									if (track.isDownloadable() && !track.type.isLiveStream()) {
										activity.audioCacheService.downloadFile(track.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!nowPlaying || !current)) {
									activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// This block is outside the isDownloaded check, so the service's
							// current track gets a status record even if it was never downloaded:
							// PAUSED when paused, STREAMING or PLAYING when playing, and no change
							// when it is neither.
							if (nowPlaying && current) {
								if (!activity.audioService.isPlaying()) {
									if (activity.audioService.isPaused()) {
										activity.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
										changed = true;
									}
								} else if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(url, CacheItem.CacheState.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService.setStatus(url, CacheItem.CacheState.PLAYING);
									changed = true;
								}
							}
						}
						++i;
					}
				} else {
					// Without a playback service, only the lock and DOWNLOADED reconciliation
					// runs; queued downloads and playing states are left as they are.
					final int size2 = activity.playlist.size();
					String url;
					CacheItem item;
					boolean keepFile;
					for (int i = 0; i < size2 && !isCancelled(); ++i) {
						final AudioItem track2 = activity.playlist.getItem(i);
						if (track2 != null) {
							url = track2.uri;
							if (activity.audioCacheService.isDownloaded(url)) {
								item = activity.audioCacheService.getCacheItem(url);
								if (item.locked) {
									keepFile = (keepCachedFiles && activity.hasCachedFile(item.fileName));
									if (!keepFile) {
										activity.audioCacheService.setLocked(url, false);
										changed = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									if (keepCachedFiles && activity.hasCachedFile(item.fileName)) {
										activity.audioCacheService.setLocked(url, true);
									} else {
										activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(final Object o) {
			// The result cast relies on doInBackground returning a Boolean. The list is redrawn
			// only if the task was not cancelled, something changed and the recycler exists.
			if (!isCancelled() && ((Boolean)o).booleanValue() && activity.recycler != null) {
				final RecyclerView.Adapter adapter = activity.recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Listens for the ringtone service's result broadcasts, registered in onStart for RINGTONE_SET
	 * and ERROR; the handler compares the action but changes no activity state.
	 */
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
	 * Applies player broadcasts to the controls. Every broadcast is ignored unless the service is
	 * working on this activity's playlist, so another list's playback does not change this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaybackActive()) {
				return;
			}
			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws for a missing or unknown state name; the extra must hold one
				// of the PlaybackState constant names.
				switch (AudioService.PlaybackState.valueOf(state)) {
					// Preparing resets the seek bar and the time label to zero, shows the pause
					// button and stops any pause blinking, then takes the title from the service.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayControls(true);
						stopBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					// The title is cleared on stop unless it already shows the "no track" text,
					// which is kept.
					case Stopped:
						resetProgress();
						updatePlayControls(false);
						stopBlink();
						if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateProgress();
						updatePlayControls(true);
						stopBlink();
						break;
					// Paused shows the play button and blinks the time label until another state
					// calls stopBlink.
					case Paused:
						updatePlayControls(false);
						startBlink();
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so the rows reflect the new player
				// state.
				RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// The position extra defaults to 0 and is applied to the seek bar when one is cached,
			// and always to the time label through TimeFormatter.
			if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
					return;
				}
				int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
				setTimeText(TimeFormatter.format(position));
				return;
			}
			// Missing or empty text becomes the "no track" string. Non-empty text is blanked while
			// the service is stopped, unless the title already shows "no track".
			if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					nowPlaying = getString(R.string.no_track);
				}
				setTrackTitle(nowPlaying);
				return;
			}
			// TRACK_CHANGED falls through with no effect; ERROR shows its message as the title
			// when the extra is present.
			if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Placeholder receiver for cache service broadcasts; its handler does nothing and it is not
	 * registered in onStart.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
		}
	}

	/**
	 * Applies the playlist manager's results. useTrackIndex decides whether the newly loaded list
	 * is also pushed into the playback service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean useTrackIndex = true;
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// useTrackIndex becomes false when there is no service, or when the service holds
				// a different non-null list. For example, if the service is playing another
				// activity's list, the new list is shown here but the service keeps its own.
				if ((audioService == null) || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
					useTrackIndex = false;
				}
				// Every loaded list gets repeat forced OFF and the shuffle mode from preferences,
				// whatever was stored with it.
				Playlist.RepeatMode localRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode localShuffleMode = getShuffleMode();
				// The loaded list is read from the manager's static holder, not from the broadcast
				// intent.
				Playlist loaded = Shoutcastradio_1578019164_237d4073d3_PlaylistManager.getLoadedPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = localRepeatMode;
					playlist.shuffleMode = localShuffleMode;
					applyPlaylist(playlist);
					refreshList();
					// The freshly loaded list is written back through the manager right away.
					savePlaylist();
					if (useTrackIndex) {
						// audioService is non-null here because useTrackIndex is false whenever it
						// is null.
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateProgress();
					// After a reload the pause blink is restarted if the service is paused on this
					// list, since the title and controls were just refreshed.
					if ((audioService != null) && (isPlaybackActive()) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
						startBlink();
					}
				}
				return;
			}
			// When no saved list could be loaded, the list is rebuilt from resources; the manager
			// answers later with PLAYLIST_EXPANDED.
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			// Same handling as PLAYLIST_LOADED except that no save is started here, because the
			// expand request already asks the manager to save. The refresh indicator is stopped
			// even when no list came back.
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if ((audioService == null) || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
					useTrackIndex = false;
				}
				Playlist.RepeatMode localRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode localShuffleMode = getShuffleMode();
				Playlist expanded = Shoutcastradio_1578019164_237d4073d3_PlaylistManager.getLoadedPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = localRepeatMode;
					playlist.shuffleMode = localShuffleMode;
					applyPlaylist(playlist);
					refreshList();
					if (useTrackIndex) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefresh();
				return;
			}
			// PLAYLIST_SAVED needs no action. An ERROR whose status is ERROR_EXPANDING stops the
			// refresh indicator. valueOf throws if the status name is not a PlaylistStatus
			// constant.
			if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (status != null) {
					switch (PlaylistStatus.valueOf(status)) {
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

	private static boolean enabled = true;
	/**
	 * Used by isParentReachable to check whether the parent activity can be reached.
	 */
	private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
	private int toolbarColor;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Kept so onStop can cancel a cache sync that is still running.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Content of the track info dialog (id 2); it is filled by setTrackInfoText and the info task
	 * listener and survives recreation through the saved instance state.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while the progress dialog (id 3) is up. It is saved in the
	 * instance state so onCreate can see an interrupted fetch.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared with a stream URI by isNewHtml to decide whether stream stats are fetched again;
	 * kept across recreation under the key LastBad7Html.
	 */
	volatile String lastHtml;

	/**
	 * True when the track resources are marked expandable. It decides between an asynchronous load
	 * through the manager and a direct build in onCreate, and it gates the save in onStop and the
	 * ad refresh in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onCreate for a fresh launch that did not come from a notification; cleared after the
	 * first chance to start playback once a service is present.
	 */
	private boolean autoPlay;
	private boolean retainingInstance;
	protected RecyclerView recycler;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh menu item whose action view is expanded while the manager expands the list; null
	 * when the menu has no refresh action.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a startRefresh request made before the menu existed, so onCreateOptionsMenu can
	 * show the indicator later; it is also saved in the instance state.
	 */
	private boolean refreshPending;
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is on screen; cleared by its OK button or by cancel.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private TrackInfoLoader trackInfoLoader;
	private SeekBar seekBar;
	private TextView timeCurrent;
	private TextView titleText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * -1 means not yet set; onCreate fills it from AppInfo.getNameId, and it is passed to
	 * AppInfo.getAppName for the share-text fallback.
	 */
	int defaultColor = -1;

	private int pendingRingtoneType = -1; // valid when >= 0
	private int pendingItemIndex = -1; // value when >= 0
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int themeColor = -536870913;
	private int textColor = -536870913;
	/**
	 * serviceBound becomes true on connection. bindRequested blocks a second bindService call
	 * while a connection is still pending; onStop resets both.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;
	private boolean shareVisible = true;

	/**
	 * Flipped on each blink tick so the time label alternates between visible and invisible.
	 */
	private boolean blinkOn = false;

	private final Handler handler = new Handler();

	private int lastRotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, read only when there is no saved
	 * state; -1 means none. It takes precedence over autoPlay.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection playbackConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(final ComponentName componentName, final IBinder serviceBinder) {
			// The binder carries a reference to the service; the null checks that follow allow for
			// it being empty.
			audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
			serviceBound = true;
			updateProgress();
			if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlink();
			}
			if (playlist != null && audioService != null) {
				final Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty list equal to this one, the service's
				// instance is adopted so the activity, adapter and service share one object. A
				// different non-empty list is left alone, and an empty or missing list is replaced
				// with this one.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// An explicit track from the launch intent takes precedence over plain auto-play.
				// Both are cleared so that only the first connection starts playback, and only
				// while the service is stopped, or paused on a different list.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlay = false;
					return;
				}
				if (autoPlay) {
					if (canAutoPlay) {
						playTrack(0);
					}
					autoPlay = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName componentName) {
			serviceBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(final ComponentName componentName, final IBinder serviceBinder) {
			// The shared cache file is selected before the activity's own cache file is merged
			// into it and deleted, and the sync task starts only after both steps.
			final ServiceBinder b = (ServiceBinder) serviceBinder;
			audioCacheService = (AudioCacheService) b.serviceRef.get();
			cacheBound = true;
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.mergeAndDelete("Shoutcastradio_1578019164_237d4073d3_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Shoutcastradio_1578019164_237d4073d3.this;
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName componentName) {
			cacheBound = false;
			// Clears the info loader reference together with the cache binding.
			trackInfoLoader = null;
		}
	};

	/**
	 * Blink tick for the paused state: it toggles the time label's visibility on each run.
	 * stopBlink stops the timer and forces the label visible again.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			TextView currentText = timeCurrent;
			if (currentText != null) {
				if (blinkOn) {
					currentText.setVisibility(View.VISIBLE);
				} else {
					currentText.setVisibility(View.INVISIBLE);
				}
				blinkOn = !blinkOn;
			}
		}
	});

	/**
	 * Progress loop started by updateProgress. Each run shows the service position, with -1
	 * meaning unknown, which shows 0:00. It reschedules itself one second later only while the
	 * service is playing, on the seek bar if there is one, else on the time label.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(currentPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				} else {
					int currentPosition2 = audioService.getPosition();
					if (currentPosition2 != -1) {
						setTimeText(TimeFormatter.format(currentPosition2));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeCurrent.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds share text as "title (artist, album, year) uri", skipping empty parts, then wraps it
	 * in the listening_to string. For example, title "Jazz", no artist, album "Live", year "1999"
	 * and a URL give "Jazz (Live, 1999) <uri>". With no title only the URI is used, or an empty
	 * string.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.title;
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = (artist != null && artist.length() > 0) ? true : false;
				boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
				boolean hasYear = (year != null && year.length() > 0) ? true : false;
				if ((hasArtist) || (hasAlbum) || (hasYear)) {
					String infoText = nowPlaying + " (";
					if (hasArtist) {
						infoText = infoText + artist;
						if (hasAlbum) {
							infoText = infoText + ", " + album;
						}
						if (hasYear) {
							infoText = infoText + ", " + year;
						}
					} else if (hasAlbum) {
						infoText = infoText + album;
						if (hasYear) {
							infoText = infoText + ", " + year;
						}
					} else if (hasYear) {
						infoText = infoText + year;
					}
					infoText = infoText + ")";
					nowPlaying = infoText;
				}
				// When there is a title, the URI is appended only if the item reports hasUrl; the
				// no-title branch below uses any non-empty URI.
				if (item.hasUrl()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + item.uri;
				}
			} else {
				nowPlaying = "";
				String url = item.uri;
				if (url != null && url.length() > 0) {
					nowPlaying = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Sets a track as ringtone (type 1), notification (2) or alarm (3). The type doubles as the
	 * permission request code that onRequestPermissionsResult switches on. With permission already
	 * granted, type 3 maps to sound type 4, which is what ringtoneTypeName expects.
	 */
	private void requestRingtone(final int type, final int itemIndex) {
		pendingRingtoneType = type;
		pendingItemIndex = itemIndex;
		if (ContextCompat.checkSelfPermission(Shoutcastradio_1578019164_237d4073d3.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(Shoutcastradio_1578019164_237d4073d3.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialogInterface, final int which) {
						switch (which) {
							// Every outcome except the positive button clears the pending request.
							case DialogInterface.BUTTON_NEGATIVE: {
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								break;
							}
							case DialogInterface.BUTTON_POSITIVE: {
								// The positive button requests permission with the stored type as
								// the request code, keeping the pending values for the result
								// callback.
								ActivityCompat.requestPermissions(Shoutcastradio_1578019164_237d4073d3.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRingtoneType);
								break;
							}
							default: {
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialogInterface) {
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(Shoutcastradio_1578019164_237d4073d3.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, type);
			}
		} else {
			// An unknown type sets nothing, but the pending values are still cleared below.
			switch (type) {
				case 1: {
					setAsSound(itemIndex, 1);
					break;
				}
				case 2: {
					setAsSound(itemIndex, 2);
					break;
				}
				case 3: {
					setAsSound(itemIndex, 4);
					break;
				}
			}
			pendingRingtoneType = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * Called from the stats listener. The dialog work is posted to the handler created on the
	 * activity's thread, so removing the progress dialog and showing the info dialog run there.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
	{
		infoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// The progress dialog is removed before the info dialog is shown, and the
					// scroll offset is reset to the top for the new content.
					removeDialog(3);
					setTrackInfoText(item, stats);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the shuffle mode to this list and to the service's list, which may be a different
	 * object. The mode is persisted under PLAYLIST_MODE for getShuffleMode, and a toast is shown
	 * only for a non-empty message, so the menu paths pass null to stay silent.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
	{
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Repeat mode goes to the service through setRepeatMode and to this list's field, is persisted
	 * under REPEAT_MODE, and toasts only a non-empty message.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Fills the info dialog fields. Non-empty stats, compared by reference with the shared empty
	 * instance, append the current song title after two line separators and build the status,
	 * listener, peak, maximum and bitrate lines. A non-zero status reads as online. Artist, album
	 * and year are cleared here, and callers may overwrite them afterwards.
	 */
	private void setTrackInfoText(AudioItem item, ShoutcastStats stats)
	{
		String shoutcast;
		if ((stats != null) && (stats != ShoutcastStats.empty())) {
			String ls = System.getProperty("line.separator");
			trackInfoTitle = item.title;
			String description = stats.getSongTitle();
			if (description.length() > 0) {
				trackInfoTitle += ls + ls + description;
			}
			shoutcast =  getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + ls +
					getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners) }) + ls +
					getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(stats.peakListeners) }) + ls +
					getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(stats.maxListeners) }) + ls +
					getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(stats.bitrate) });
		} else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * The same click listener serves OK and Cancel, which tell them apart by the which argument;
	 * back or touching outside goes to cancelListener.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1578019164_237d4073d3.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * The pause button is shown only when playback is on and the service is working on this list;
	 * otherwise the play button is shown. Both views are looked up once and then cached.
	 */
	private void updatePlayControls(boolean isPlaying)
	{
		boolean enabled = false;
		if (isPlaying && isPlaybackActive()) {
			enabled = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (!enabled) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (!enabled) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the name is non-empty and a file exists at the
	 * path the service gives for that name.
	 */
	private boolean hasCachedFile(String fileName)
	{
		boolean flag;
		flag = false;
		if (audioCacheService != null && fileName != null && fileName.length() > 0 && (new File(audioCacheService.getFilePath(fileName))).exists()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * False for a null URI or one equal to lastHtml; onPrepareDialog uses this to choose between
	 * fetching stats and showing empty stats.
	 */
	private boolean isNewHtml(String html)
	{
		boolean flag = true;
		if (html == null || html.equals(lastHtml)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Used before setting a sound when the app cannot change system settings. OK opens the system
	 * write-settings screen for this package with request code 50, and onActivityResult resumes
	 * the pending request if permission was granted.
	 */
	private void requestWriteSettings(int type, int index)
	{
		pendingRingtoneType = type;
		pendingItemIndex = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialogInterface, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
						startActivityForResult(intent, 50);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE: {
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
						break;
					}
					default: {
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
						break;
					}
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialogInterface) {
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		});
	}

	/**
	 * Hands a loaded or expanded list to the service while keeping the current track. If the
	 * service's list is not the playlist field's object and differs in content, the service keeps
	 * its own list. Otherwise the current index is carried over: for example, if the service's
	 * index 4 does not match its current item, that item is looked up in the new list by item and
	 * then by URI, and a hit at 2 becomes the new index.
	 */
	private void applyPlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();

				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || (! AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))) {

						AudioItem item = audioService.getCurrentItem();
						index = -1;
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.uri);
							}
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied so the new list reports the same state as the one it
				// replaces.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			// One Toast is reused, so rapid messages replace each other instead of queuing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void applyToolbarColor(int mainColor)
	{
		// -1 means no colour was given, so the toolbar theme's text colour is used; a theme
		// attribute of 0 keeps the previous themeColor.
		if (mainColor == -1) {
			int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		} else {
			themeColor = mainColor;
		}

		textColor = themeColor;

		int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			textColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), themeColor);
		}

		// The play, pause and stop icons, the title and the time label all get themeColor.
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView view = (TextView) findViewById(R.id.track_title);
		if (view != null) {
			view.setTextColor(themeColor);
		}

		view = (TextView) findViewById(R.id.time_current);
		if (view != null) {
			view.setTextColor(themeColor);
		}

		imageView = (ImageView) findViewById(R.id.stop);
		if (imageView != null) {
			imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
	}


	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream, and, for ringtones (type 1), that the device has a phone.
	 * The first failed check shows a long toast; otherwise SetRingtoneService gets the item,
	 * folder and type.
	 */
	private void setAsSound(int itemIndex, int ringtoneType)
	{
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem selected = null;
				if (playlist.isValidIndex(itemIndex)) {
					selected = playlist.getItem(itemIndex);
				}
				if (selected != null) {
					if (!selected.type.isLiveStream()) {
						boolean isPhone = isPhoneCapable();
						if ((isPhone) || (ringtoneType != 1)) {

							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", selected);
							ringtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							ringtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ringtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The time label is looked up lazily; onStop does not clear it, unlike the title and seek bar.
	 */
	private void setTimeText(String timeText) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeText);
		}
	}

	/**
	 * Moves the list cursor, then plays through the service with the index as TRACK_INDEX. With no
	 * adapter or no item at the index it returns after the cursor has already moved. Clearing
	 * titleText makes the next updateProgress take the title from the service.
	 */
	private void playTrack(int index) {

		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = null;

		PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(index);
		}

		if (item == null) {
			return;
		}
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
			startService(playIntent);

			titleText = null;
			// If the service is not bound yet, the play intent is also used to bind;
			// updateProgress runs from onServiceConnected instead.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	/**
	 * statusText keeps the last title for the "no track" comparisons and for the saved instance
	 * state.
	 */
	private void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;

		if (titleText == null) {
			titleText = (TextView) findViewById(R.id.track_title);
		}
		if (titleText != null) {
			titleText.setText(trackTitle);
		}
	}

	/**
	 * Maps sound type 1, 2 or 4 to its display name; any other value throws
	 * IllegalArgumentException, so callers pass the mapped value, with 4 for alarms.
	 */
	private String ringtoneTypeName(final int frtt)
	{
		int typeResID;
		switch (frtt) {
			case 1: {
				typeResID = R.string.ringtone;
				break;
			}
			case 2: {
				typeResID = R.string.notification_sound;
				break;
			}
			case 4: {
				typeResID = R.string.alarm_sound;
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + frtt);
			}
		}
		return getString(typeResID);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1578019164_237d4073d3_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	/**
	 * Returns "radio_event".
	 */
	private static String eventName()
	{
		String typeName = "Radio".toLowerCase();
		return typeName + "_event";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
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
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Negative positions are ignored; any other row starts playing at that index.
	 */
	@Override
	public final void onItemClick(final int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);
		eventName();
		getActivityTitleForAnalytics();

	}

	/**
	 * Menu item ids carry the row position and group ids the action: 6 info, 1 ringtone (only with
	 * a phone), 2 notification, 3 alarm and 4 share. onContextItemSelected switches on the same
	 * group ids; the ringtone, notification and alarm flags start false.
	 */
	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneCapable()) {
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
	 * Request code 50 returns from the write-settings screen. If permission was granted and both
	 * pending values are set, the ringtone request is retried; otherwise the pending values are
	 * cleared.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
					requestRingtone(pendingRingtoneType, pendingItemIndex);
				}
			} else {
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the control bar. Play hands this list to the service and plays its current index, or
	 * 0 without a list. Previous and next go to the service while it is working on this list, and
	 * otherwise only move the list cursor and redraw.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play: {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
						startService(playIntent);
						eventName();
						getActivityTitleForAnalytics();
						break;
					}
					break;
				}
				case R.id.pause: {
					if (audioService != null) {
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
						break;
					}
					break;
				}
				case R.id.stop: {
					if (audioService != null) {
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
						break;
					}
					break;
				}
				case R.id.prev: {
					if (isPlaybackActive()) {
						Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(previousIntent);
						break;
					}
					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					}
					playlist.previous();
					RecyclerView.Adapter adapter = recycler.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						break;
					}
					break;
				}
				case R.id.next: {
					if (isPlaybackActive()) {
						Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(nextIntent);
						break;
					}
					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					}
					playlist.next(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = recycler.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						break;
					}
					break;
				}
				case R.id.indicator_shuffle: {
					// Toggles against the persisted mode, so the toast shows the new state.
					if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
						setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
						break;
					}
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					break;
				}
				case R.id.indicator_repeat: {
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; a missing list or mode counts
					// as OFF.
					Playlist.RepeatMode rm = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
					switch (rm) {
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
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the row position and the group id selects the action; id -1 and unknown
	 * groups go to the superclass. Groups 1 to 3 go through requestWriteSettings first when the
	 * app cannot change system settings.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1: {
				if (this.ringtoneEnabled) {
					if (canWriteSettings()) {
						this.requestRingtone(1, position);
					} else {
						requestWriteSettings(1, position);
					}
				}
				break;
			}
			case 2: {
				if (this.notificationEnabled) {
					if (canWriteSettings()) {
						this.requestRingtone(2, position);
					} else {
						this.requestWriteSettings(2, position);
					}
				}
				break;
			}
			case 3: {
				if (this.alarmEnabled) {
					if (canWriteSettings()) {
						requestRingtone(3, position);
					} else {
						requestWriteSettings(3, position);
					}
				}
				break;
			}
			case 4: {
				if (this.shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(position);
						if (shareItem != null) {
							String nowPlaying = getNowPlayingText(shareItem);
							// Falls back to the app name when the built text is empty.
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
							}
							Intent intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							shareIntent = intent;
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
			// Only stores the item and shows the progress dialog; onPrepareDialog for id 3 starts
			// the fetch.
			case 6: {
				if (this.playlist != null) {
					AudioItem infoItem = this.playlist.getItem(position);
					if (infoItem != null) {
						this.pendingTrackInfoItem = infoItem;
						this.showDialog(3);
					}
				}
				break;
			}
			// Downloads a track and plays it once done. A PendingIntent carries the play request
			// with the playlist id, the manager prefix, the title and a nested pending load intent
			// for the list. Each PendingIntent gets its own IdGenerator request code so the system
			// keeps them apart.
			case 11: {
				if (this.playlist != null) {
					AudioItem downloadItem = this.playlist.getItem(position);
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
						final int downloadID = IdGenerator.next();
						Playlist autoPlaylist = this.playlist;
						String title = downloadItem.title;
						Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
						if (autoPlaylist != null) {
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", autoPlaylist.id);
						}
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578019164_237d4073d3_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
						}
						final Intent loadIntent = Shoutcastradio_1578019164_237d4073d3_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578019164_237d4073d3_playlist.json");
						playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent autoplayIntent = PendingIntent.getService(this, downloadID, playIntent, 0);
						if (autoplayIntent != null) {
							// A bound cache service takes the request directly; otherwise a
							// DOWNLOAD intent to the cache service carries the same URI and
							// autoplay intent.
							if (audioCacheService != null) {
								audioCacheService.download(downloadItem.uri, false, true, autoplayIntent);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoplayIntent);
								startService(downloadIntent);
							}
							eventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			// Plain download without autoplay, through the bound service or a DOWNLOAD intent, for
			// downloadable non-live tracks only.
			case 12: {
				if (this.playlist != null) {
					AudioItem downloadItem = this.playlist.getItem(position);
					if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(downloadItem.uri);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
							downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			}
			// Cancelling needs a bound cache service; without one the selection is ignored.
			case 13: {
				if (this.playlist != null && audioCacheService != null) {
					AudioItem cancelItem = this.playlist.getItem(position);
					if (cancelItem != null) {
						audioCacheService.cancelDownload(cancelItem.uri);
					}
				}
				break;
			}
			case 14:
			case 15: {
				this.playTrack(position);
				eventName();
				getActivityTitleForAnalytics();
				break;
			}
			// Pause and stop (group 17) act only when the row is the current track of the list the
			// service is playing.
			case 16: {
				if (audioService != null && playlist != null) {
					boolean playable = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (playable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			}
			case 17: {
				if (audioService != null && playlist != null) {
					boolean playable = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (playable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			}
			// Resets the saved progress for the row's URI to 0, also stopping playback when the
			// row is the service's current track, and redraws the list if anything changed.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean playable = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					boolean needUpdate = false;
					if (playable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						needUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						needUpdate = true;
					}
					if (needUpdate) {
						RecyclerView.Adapter adapter = recycler.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}
			case 19: {
				if (this.playlist != null) {
					AudioItem deleteItem = this.playlist.getItem(position);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(deleteItem.uri);
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", deleteItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Builds the controls and list, restores dialog and refresh state, then gets a playlist in one
	 * of three ways: a load through the manager when the list is expandable, a direct build from
	 * resources, or, while the manager is already loading, just the refresh indicator. Binding and
	 * receivers wait for onStart.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1578019164_237d4073d3_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The controls layout is inflated into the stub at startup; if inflation yields
			// nothing, the stub is hidden.
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID, the inflated view keeps the id from its own layout.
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

		recycler = (RecyclerView) findViewById(R.id.recycler);
		recycler.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(layoutManager);

		if (defaultColor == -1) {
			defaultColor = AppInfo.getNameId(this);
		}

		// true while the track info dialog is shown or being loaded
		boolean startAutoPlay = false;
		// Saved state restores the info dialog fields, the title and the refresh flags; a pending
		// info item means an interrupted fetch.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				startAutoPlay = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		boolean autoPlayAffinity = false;
		Intent intent = getIntent();
		if (intent != null) {
			// The launch intent's track index applies only to a fresh launch, and a launch from a
			// notification disables plain auto-play.
			autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			autoPlayAffinity = intent.getBooleanExtra("fromNotification", false);
		}
		autoPlay = ((savedInstanceState == null) && !autoPlayAffinity);
		if (!Shoutcastradio_1578019164_237d4073d3_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1578019164_237d4073d3_track_types,
					R.array.Shoutcastradio_1578019164_237d4073d3_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// Loads no older than 24 hours (86400000 ms) are accepted, or none when an info
				// dialog was showing or a fetch was interrupted; the answer comes back as a
				// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
				long maxAge = 86400000L;
				if (showingTrackInfo || startAutoPlay) {
					maxAge = 0L;
				}

				Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578019164_237d4073d3_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578019164_237d4073d3_playlist.json");
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadIntent);

			} else {
				// A list that cannot be expanded is built at once from the resource arrays, with
				// shuffle from preferences and repeat OFF.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Shoutcastradio_1578019164_237d4073d3/radio_playlist_12";
				Playlist.PlaylistExpander withResources = expander.fromResources(this, R.array.Shoutcastradio_1578019164_237d4073d3_track_files, R.array.Shoutcastradio_1578019164_237d4073d3_track_titles,
						R.array.Shoutcastradio_1578019164_237d4073d3_track_descriptions, R.array.Shoutcastradio_1578019164_237d4073d3_track_types);
				withResources.source = Playlist.PlaylistSource.AUTOMATIC;
				withResources.shuffleMode = getShuffleMode();
				withResources.repeatMode = Playlist.RepeatMode.OFF;
				withResources.id = getClass().getName();
				playlist = withResources.build();
				refreshList();
			}
		} else {
			// While the manager is busy, the expandable flag is computed only on a fresh launch,
			// since saved state already holds it; the refresh indicator is shown if an expansion
			// is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1578019164_237d4073d3_track_types,
						R.array.Shoutcastradio_1578019164_237d4073d3_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1578019164_237d4073d3_PlaylistManager.isExpanding(this)) {
				startRefresh();
			}
		}

		// The volume keys adjust playback volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// The display rotation at creation is stored in lastRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		applyToolbarColor(-1);
	}

	/**
	 * Dialog 2 shows track info from the trackInfo fields; closing it with OK or cancel clears
	 * showingTrackInfo. Dialog 3 is the indeterminate progress shown while info loads; cancelling
	 * it cancels the fetch and removes the dialog, so it is rebuilt next time.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 2: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();

				break;
			}
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(3);
						}
					}

				});
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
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

		// The refresh item is kept only for expandable lists. A refresh started before the menu
		// existed is shown now that the item can be found.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				startRefresh();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels a running info fetch and drops the service reference; unbinding already happened in
	 * onStop.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Share text comes from the service's current track (metadata plus URI) when it has one, else
	 * from this list's current item, else from the app name.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean didSomething = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				didSomething = true;
				break;
			}
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				eventName();
				getActivityTitleForAnalytics();
				didSomething = true;
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					didSomething = true;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					didSomething = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					didSomething = true;
				}
				break;
			}
			case R.id.share: {
				String nowPlaying = "";
				if (audioService != null && audioService.hasTrack()) {
					String metadata = audioService.getNowPlayingText();
					if (metadata != null && metadata.length() > 0 && !metadata.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, metadata);
					}
					AudioItem playingItem = audioService.getCurrentItem();
					if (playingItem != null && playingItem.hasUrl()) {
						if (nowPlaying.length() > 0) {
							nowPlaying = nowPlaying + " ";
						}
						nowPlaying = nowPlaying + playingItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlaying = getNowPlayingText(playlist.getCurrentItem());
				}
				if (nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.listening_to, new Object[] { AppInfo.getAppName(this, defaultColor) });
				}
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(shareIntent);
				didSomething = true;
				break;
			}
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
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				didSomething = true;
				break;
			}
			default:
				break;
		}
		if (!didSomething) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Saves the scroll position on every pause so refreshList can restore it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 fills each section and hides the heading, rule and text of any empty one. Dialog 3
	 * starts the fetch for the pending item: stream stats for live streams, tag reading for
	 * assets, and page parsing for other URIs.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (!this.showingTrackInfo || this.trackInfoView == null) {
				return;
			}
			final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				String infoTitle;
				if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
					infoTitle = this.trackInfoTitle;
				} else {
					infoTitle = this.getString(R.string.track_has_no_title);
				}
				titleText.setText(infoTitle);
			}
			final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
			final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
			final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
			if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistText != null) {
					artistText.setText(this.trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}
			final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
			final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
			final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
			if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumText != null) {
					albumText.setText(this.trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (albumText != null) {
					albumText.setVisibility(View.GONE);
				}
			}
			final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
			final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
			final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
			if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearText != null) {
					yearText.setText(this.trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (yearText != null) {
					yearText.setVisibility(View.GONE);
				}
			}
			final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
			final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
			final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
			if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastText != null) {
					shoutcastText.setText(this.trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastText != null) {
					shoutcastText.setVisibility(View.GONE);
				}
			}
			final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
			final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
			final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
			if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null) {
					descriptionText.setText(this.trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Runnable() {
							@Override
							public final void run() {
								// The scroll is posted so it runs after the new text is laid out;
								// scrolling at once could be clamped to the old height.
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionText != null) {
					descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			final AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// For a live stream, stats are fetched only when isNewHtml accepts the URI;
					// otherwise the dialog opens at once with empty stats.
					if (isNewHtml(item.uri)) {
						this.pendingTrackInfoItem = item;
						StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.Listener() {
							@Override
							public void onStatsLoaded(ShoutcastStats shoutcastStats) {
								showTrackInfo(item, shoutcastStats);
							}
						});
						this.infoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.uri });
						return;
					}
					showTrackInfo(item, ShoutcastStats.empty());
					return;
				}
				this.pendingTrackInfoItem = item;
				TrackInfoTask.Listener infoTaskListener = new TrackInfoTask.Listener() {
					@Override
					public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
						infoTask = null;
						pendingTrackInfoItem = null;
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(3);
								// Item data fills the dialog first; a non-empty fetched title then
								// replaces the item title, and the artist, album and year are
								// taken as fetched.
								setTrackInfoText(item, null);
								if (title != null && title.length() > 0) {
									trackInfoTitle = title;
								}
								trackInfoArtist = artist;
								trackInfoAlbum = album;
								trackInfoYear = year;
								trackInfoScrollY = 0;
								showingTrackInfo = true;
								showDialog(2);
							}
						});
					}
				};
				if (item.isAsset()) {
					AssetInfoTask assetInfoTask = new AssetInfoTask(infoTaskListener);
					this.infoTask = assetInfoTask;
					try {
						String file = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// Asset paths are prefixed by the playlist folder when one is set. For
						// example, folder "music" and file "a.mp3" give "music/a.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;
						assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
						return;
					} catch (IOException e) {
						e.printStackTrace();
						this.infoTask = null;
						this.pendingTrackInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
									setTrackInfoText(item, null);
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(2);
								}
							});
						}
						return;
					}
				}
				HtmlInfoTask htmlInfoTask = new HtmlInfoTask(infoTaskListener);
				this.infoTask = htmlInfoTask;
				htmlInfoTask.execute(new String[] { item.uri });
				return;
			}
			// With no pending item there is nothing to fetch, so the progress dialog is just
			// removed.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Request codes 1 to 3 are the ringtone types used in requestRingtone. An empty
				// result array means the request was interrupted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(this.pendingItemIndex, 1);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(this.pendingItemIndex, 2);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsSound(this.pendingItemIndex, 4);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		// The pending request is cleared for every request code, granted or not.
		this.pendingRingtoneType = -1;
		this.pendingItemIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Ads refresh on restart only for expandable lists.
		if (playlistExpandable) {
			AdManager.refresh();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
        public Object onRetainCustomNonConfigurationInstance() {
                // Marks that the activity is being recreated for a configuration change; onPause
                // clears it.
                retainingInstance = true;
                return super.onRetainCustomNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the view only while the dialog is showing; otherwise the
		// stored value is saved as it was.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service with a START intent for player type 3 unless a binding exists or
	 * is pending, binds the cache service, and registers the three receivers once each;
	 * updateProgress then refreshes the controls if a service is already known.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateProgress();
	}

	/**
	 * Saves an expandable list unless the manager is already saving it, cancels the cache sync,
	 * unbinds both services, unregisters the receivers and drops the cached title and seek bar
	 * views so they are looked up again after restart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Shoutcastradio_1578019164_237d4073d3_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
        if (serviceBound) {
            unbindService(playbackConnection);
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
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
		}
		titleText = null;
		seekBar = null;
		stopRefresh();
	}


	/**
	 * A vibrant colour other than -1 paints the control bar background; the light vibrant colour
	 * tints the controls, with -1 falling back to the theme colour.
	 */
	@Override
	protected void onToolbarSwatchReady(final int vibrantColor, final int lightVibrantColor) {
		if (vibrantColor != -1) {
			toolbarColor = vibrantColor;
			LinearLayout barLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (barLayout != null) {
				barLayout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(lightVibrantColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Puts an empty list with this activity's key, id and modes into the manager's static holder,
	 * then asks the manager to fill it from the resource arrays and save it afterwards. The result
	 * arrives as PLAYLIST_EXPANDED, and the refresh indicator shows until then.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578019164_237d4073d3_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Shoutcastradio_1578019164_237d4073d3/radio_playlist_12";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.id = getClass().getName();
		Playlist newPlaylist = expander.build();
		Shoutcastradio_1578019164_237d4073d3_PlaylistManager.setLoadedPlaylist(newPlaylist);

		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578019164_237d4073d3_track_files);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578019164_237d4073d3_track_titles);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578019164_237d4073d3_track_descriptions);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578019164_237d4073d3_track_types);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578019164_237d4073d3_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		startRefresh();
	}

	/**
	 * Creates the adapter on first use and otherwise gives it the current list, restores the
	 * scroll position, then applies pending auto-play the same way onServiceConnected does.
	 * Without a service both auto-play values stay set for the later connection.
	 */
	private void refreshList()
	{
		if (recycler == null) {
			return;
		}

		if (recycler.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578019164_237d4073d3);
			recycler.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();
		if (playlist != null) {
			AudioService service = audioService;
			if (service != null) {
				if (autoPlayTrack >= 0) {
					boolean sameList = playlist.isSameAs(service.getPlaylist());
					// Auto-play starts only when the service is stopped, or paused on a different
					// list. autoPlayTrack is cleared either way, and autoPlay is cleared once a
					// service is present.
					if (service.isStopped() || (service.isPaused() && !sameList)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
				} else if (autoPlay) {
					boolean sameList = playlist.isSameAs(service.getPlaylist());
					if (service.isStopped() || (service.isPaused() && !sameList)) {
						playTrack(0);
					}
				} else {
					return;
				}
				autoPlay = false;
			}
		}
	}

	/**
	 * Preferences file holding the shuffle and repeat modes.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Order of precedence: the persisted mode, then this list's mode, then the service's, then
	 * SEQUENTIAL. valueOf throws if the stored name is not a ShuffleMode constant.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String saved = prefs.getString("PLAYLIST_MODE", null);
			if (saved != null) {
				mode = Playlist.ShuffleMode.valueOf(saved);
			}
		}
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
	 * Scrolls to the first row saved by saveListPosition, or row 0 when none was saved.
	 */
	private void restoreListPosition()
	{
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Stores the first fully visible row, with NO_POSITION stored as 0, plus the list's player
	 * state and current index, in the activity's own preferences.
	 */
	private void saveListPosition()
	{
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void stopBlink()
	{
		if (blinkTimer != null && timeCurrent != null) {
			blinkTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service holds an equal list;
	 * most control updates depend on it.
	 */
	private boolean isPlaybackActive()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Changing system settings needs explicit permission only from API 23 on; earlier versions
	 * count as allowed.
	 */
	private boolean canWriteSettings()
	{
		boolean hasSetting = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasSetting = Settings.System.canWrite(this);
		}
		return hasSetting;
	}

	/**
	 * Sets the seek bar, looked up if needed, and the time label back to zero.
	 */
	private void resetProgress()
	{
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setTimeText("0:00");
	}

	private boolean isPhoneCapable() {
		boolean capable = true;
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Without a TelephonyManager the device is treated as capable.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				capable = false;
			}
		}
		return capable;
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Without a refresh menu item yet, the request is remembered in refreshPending so
	 * onCreateOptionsMenu can show the indicator later.
	 */
	private void startRefresh()
	{
		boolean pending = true;
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			pending = false;
		}
		refreshPending = pending;
	}

	/**
	 * Collapses the indicator if the item exists and clears any pending request either way.
	 */
	private void stopRefresh()
	{
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshPending = false;
	}

	private void startBlink()
	{
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Only acts when the service is working on this list. It shows the position, or 0:00 when the
	 * position is unknown or there is no track, fills the title if it was cleared, starts the
	 * one-second progress loop while playing, and updates the play and pause buttons.
	 */
	private void updateProgress()
	{
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasTrack()) {
				if (titleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayControls(audioService.isPlaying());
		}
	}

	private void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578019164_237d4073d3_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578019164_237d4073d3_playlist.json");

		// The current list is placed in the manager's static holder before the SAVE request,
		// because the manager reads the list from there rather than from the intent.
		Shoutcastradio_1578019164_237d4073d3_PlaylistManager.setLoadedPlaylist(playlist);

		startService(intent);
	}
}
