/*
 * Runs a radio screen that lists the tracks of one playlist, plays them through a bound
 * AudioService and tracks their download state through a bound AudioCacheService. The playlist is
 * either built at once from resource arrays or, when it is expandable, loaded and expanded by the
 * screen's PlaylistManager service, whose results come back as local broadcasts. onStart binds
 * both services and registers three local receivers, and onStop undoes all of it. The receivers
 * and progressUpdater keep the title, time, seek bar and play or pause buttons in step with the
 * service, but only while the service plays this screen's list. Long-pressing a row opens a
 * context menu for track info, sharing and set-as-sound actions, and the set-as-sound actions may
 * wait on a write-settings or storage permission round-trip first.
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
 * Row taps and row long-presses come in through the two PlaylistAdapter listener interfaces, and
 * the transport buttons come in through onClick.
 */
public class Shoutcastradio_1578044611_4ba1ef7575 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean enabled = true;
	/**
	 * One checker is held statically and shared by every instance of this screen.
	 * isParentReachable asks it whether the "material" parent can be reached.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private Playlist playlist;
	/**
	 * Created and started each time the cache service connects, and cancelled and dropped in
	 * onStop.
	 */
	private CacheSyncTask cacheTask;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private SeekBar seekBar;
	private TextView trackTitleView;
	private TextView currentTimeView;

	/**
	 * -1 means not yet set. onCreate replaces it with AppInfo.getNameId, and the share fallbacks
	 * pass it to AppInfo.getAppName.
	 */
	int appColor = -1;
	private int toolbarColor;
	/**
	 * Default tint until applyToolbarColor resolves one from the theme or from the toolbar swatch.
	 */
	private int toolbarThemeColor = 0xDFFFFFFF;
	private int toolbarTextColor = 0xDFFFFFFF;

	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * serviceBound becomes true only once onServiceConnected runs. bindRequested is set as soon as
	 * bindService is called, so a second onStart before the connection arrives does not bind
	 * again. onStop clears both.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Set in cacheConnection and cleared in onStop or on disconnect. onStart binds only while it
	 * is false.
	 */
	private boolean cacheBound;
	private TrackInfoLoader cacheListener;
	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * These flags gate both adding and handling the ringtone, notification and alarm entries. With
	 * false, those entries are never added to the context menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuShown = true;
	private LocalBroadcastManager localBroadcastManager;

	// Track info loading
	private View trackInfoView;
	/**
	 * True from the moment the info dialog is shown until it is dismissed with OK or cancelled. It
	 * is saved in instance state, so a recreated screen refills the dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's description. onSaveInstanceState captures it,
	 * onPrepareDialog reapplies it, and a fresh lookup resets it to 0.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	/**
	 * Multi-line station statistics built by setTrackInfo for live streams. It is empty for other
	 * items, which hides that section of the dialog.
	 */
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info lookup is in flight. onPrepareDialog for DIALOG_GET_TRACK_INFO reads it to
	 * start the lookup, and it is parcelled into instance state so a recreated screen can start it
	 * again.
	 */
	AudioItem pendingItem;
	/**
	 * Running lookup task, kept so the progress dialog's cancel and onDestroy can cancel it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * isNewUrl compares against this URL. It is carried across recreation through
	 * TRACKINFO_BADURL_INSTANCE_STATE_KEY.
	 */
	volatile String lastBadUrl;
	/**
	 * Whether the list comes from PlaylistManager rather than straight from resources. It decides
	 * the load path in onCreate, the save in onStop and the ad refresh in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh creation that did not come from a notification. The first service
	 * connection or playlist refresh that sees a bound service consumes it, so track 0 auto-plays
	 * at most once.
	 */
	private boolean firstLaunch;
	/**
	 * onPause sets this to false and onRetainCustomNonConfigurationInstance sets it to true. It
	 * stays true only when a configuration retain came after the last pause.
	 */
	private boolean configurationRetained;

	/**
	 * Last text given to setTrackTitle. It is saved and restored so the title label survives
	 * recreation, and the receiver compares it with the no_track placeholder.
	 */
	private String statusText;
	/**
	 * Refresh menu item, or null while no menu exists or the item was removed. showRefreshAction
	 * and hideRefreshAction expand or collapse its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showRefreshAction runs before the menu exists. onCreateOptionsMenu then replays the
	 * progress state once refreshItem is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	// Toggles the current time label on each tick while paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeView != null) {
				// labelVisible starts false, so the first tick hides the label and flips the flag.
				// The second tick shows it, and so on, which gives a blink while paused.
				if (labelVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				labelVisible = !labelVisible;
			}
		}
	});

	/**
	 * The context menu uses the group id as the action and the item id as the row index, so
	 * onContextItemSelected can recover both. Besides the entries that onCreateItemContextMenu
	 * adds, the handler also accepts the download, playback and cache groups.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_START = 12;
	private static final int CONTEXT_MENU_DOWNLOAD_STOP = 13;
	private static final int CONTEXT_MENU_PLAYNOW = 14;
	private static final int CONTEXT_MENU_PLAYLIST_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSENOW = 16;
	private static final int CONTEXT_MENU_STOPNOW = 17;
	private static final int CONTEXT_MENU_CACHE_CLEAR = 18;
	private static final int CONTEXT_MENU_DOWNLOAD_DELETE = 19;

	/**
	 * Lower-casing "Radio" and adding the suffix gives "radio_event".
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return ANALYTICS_ACTIVITY_TYPE;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1578044611_4ba1ef7575_activity_title);
	}

	/**
	 * Adds entries only for a valid index. The header uses the item's title, or a generic title
	 * when the item is null, and the info entry appears only for a non-null item.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(CONTEXT_MENU_INFO, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// A ringtone needs telephony. isPhoneAvailable is false only when a TelephonyManager
			// exists and reports PHONE_TYPE_NONE.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(CONTEXT_MENU_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(CONTEXT_MENU_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The group id picks the action and the item id is the playlist index set by
	 * onCreateItemContextMenu. An item id of -1 and any unknown group are passed to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != -1) {
			int menuId = item.getGroupId();
			Intent shareIntent = null;
			AudioItem currentItem;
			String uri;

			switch (menuId) {
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneEnabled) {
					// From Android M on, changing system sounds needs the write-settings grant.
					// Without it, the request and the index are parked and the user is sent to the
					// system screen, and onActivityResult resumes the flow.
					if (canWriteSettings()) {
						requestSetSound(REQUEST_CODE_RINGTONE, id);
					} else {
						requestWriteSettingsPermission(REQUEST_CODE_RINGTONE, id);
					}
				}
				break;
			case CONTEXT_MENU_NOTIFICATION:
				if (notificationSoundEnabled) {
					if (canWriteSettings()) {
						requestSetSound(REQUEST_CODE_NOTIFICATION, id);
					} else {
						requestWriteSettingsPermission(REQUEST_CODE_NOTIFICATION, id);
					}
				}
				break;
			case CONTEXT_MENU_ALARM:
				if (alarmSoundEnabled) {
					if (canWriteSettings()) {
						requestSetSound(REQUEST_CODE_ALARM, id);
					} else {
						requestWriteSettingsPermission(REQUEST_CODE_ALARM, id);
					}
				}
				break;
			case CONTEXT_MENU_SHARE:
				if (shareEnabled) {
					if (playlist != null) {
						currentItem = playlist.getItem(id);
						if (currentItem != null) {
							// Uses the same title, artist, album, year and URL format as the share
							// menu. The app-name fallback applies only when the built text is
							// empty.
							String text = buildNowPlayingText(currentItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
							}
							uri = text;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, uri);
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
			// pendingItem must be set before showDialog, because onPrepareDialog for
			// DIALOG_GET_TRACK_INFO reads it to start the lookup.
			case CONTEXT_MENU_INFO:
				if (playlist != null) {
					currentItem = playlist.getItem(id);
					if (currentItem != null) {
						pendingItem = currentItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_START:
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					currentItem = playlist.getItem(id);
					// Live streams and items that are not downloadable are skipped silently.
					if (currentItem != null && currentItem.isDownloadable() && !currentItem.type.isLiveStream()) {
						// Download-and-play builds a PendingIntent to the AudioService PLAY action
						// that carries the index, player type, playlist id, manager action prefix
						// and title. It is handed to the cache service as the autoplay intent for
						// this download.
						if (menuId == CONTEXT_MENU_DOWNLOAD_AND_PLAY) {
							// A fresh request code keeps this PendingIntent separate. With flags
							// 0, an equal intent under the same code would return the existing
							// PendingIntent with its old extras.
							int requestCode = IdGenerator.next();
							Playlist list = playlist;
							String trackTitle = currentItem.title;
							Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
							serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", id);
							serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
							if (list != null) {
								serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", list.id);
							}
							serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.getActionPrefix());
							if (trackTitle != null && !trackTitle.isEmpty()) {
								serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", trackTitle);
							}
							// The nested intent reloads this screen's playlist file through
							// PlaylistManager and travels inside the play intent.
							Intent loadIntent = Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1578044611_4ba1ef7575_playlist.json");
							PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
							serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
							PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);
							if (pendingIntent != null) {
								// When the cache service is bound it is called directly. Otherwise
								// the same request goes out as a DOWNLOAD intent that starts the
								// service, with autoplay on and the play intent attached.
								if (cacheService != null) {
									cacheService.download(currentItem.uri, false, true, pendingIntent);
								} else {
									Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", currentItem.uri);
									downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(downloadIntent);
								}
								getEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						} else {
							// A plain download has no autoplay intent. The intent path sends
							// AUTOPLAY false explicitly.
							if (cacheService == null) {
								Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", currentItem.uri);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
								startService(downloadIntent);
							} else {
								cacheService.downloadFile(currentItem.uri);
							}
						}
					}
				}
				break;
			// Cancelling needs a bound cache service. When it is not bound, this entry does
			// nothing.
			case CONTEXT_MENU_DOWNLOAD_STOP:
				if (playlist != null && cacheService != null) {
					currentItem = playlist.getItem(id);
					if (currentItem != null) {
						cacheService.cancelDownload(currentItem.uri);
					}
				}
				break;
			// Deleting works bound or unbound: a direct call, or a DELETE intent that starts the
			// service.
			case CONTEXT_MENU_DOWNLOAD_DELETE:
				if (playlist != null) {
					currentItem = playlist.getItem(id);
					if (currentItem != null) {
						if (cacheService == null) {
							Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", currentItem.uri);
							startService(deleteIntent);
						} else {
							cacheService.deleteFile(currentItem.uri);
						}
					}
				}
				break;
			case CONTEXT_MENU_PLAYNOW:
			case CONTEXT_MENU_PLAYLIST_PLAY:
				playTrackAt(id);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			// Pause and stop act only when the service holds this same list and the row is its
			// current index, so another row's menu cannot pause the track that is playing.
			case CONTEXT_MENU_PAUSENOW:
				if (audioService != null && playlist != null) {
					boolean currentList = playlist.isSameAs(audioService.getPlaylist());
					boolean playable = currentList && playlist.isCurrentIndex(id);
					if (playable) {
						// The player type is set to the same value 3 that every path in this
						// screen uses, and autoplay is turned off before the service acts.
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case CONTEXT_MENU_STOPNOW:
				if (audioService != null && playlist != null) {
					boolean currentList = playlist.isSameAs(audioService.getPlaylist());
					boolean playable = currentList && playlist.isCurrentIndex(id);
					if (playable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			// For the row that is playing, playback is stopped first and the cached progress is
			// then reset to 0 if the cache is bound. For any other row, progress is reset only
			// when the cache is bound. Rows are redrawn only if something was reset.
			case CONTEXT_MENU_CACHE_CLEAR:
				if (audioService != null && playlist != null) {
					boolean currentList = playlist.isSameAs(audioService.getPlaylist());
					boolean playable = currentList && playlist.isCurrentIndex(id);
					boolean cleared = false;
					if (playable) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(id), 0);
						}
						cleared = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(id), 0);
						cleared = true;
					}

					if (cleared) {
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

			// True is returned for every recognised group, even when its guards skipped the
			// action.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * A negative index, such as RecyclerView's NO_POSITION of -1, is ignored.
	 */
	@Override
	public void onItemClick(int index) {
		if (index >= 0) {
			playTrackAt(index);
			getEventName();
			getActivityTitleForAnalytics();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Pause, stop and play need the bound service. Previous and next go to the service only while
	 * it plays this list, and otherwise just move this list's cursor and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service and starts at its current index, or
					// at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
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
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// A null playlist or repeat mode counts as OFF. The cycle is OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF, and each step shows its own status toast.
				Playlist.RepeatMode oldRepeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (oldRepeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1578044611_4ba1ef7575_activity_title);

		ViewStub stub;

		// The stub swaps in the radio control strip. Passing -1 (View.NO_ID) as the inflated id
		// lets the inflated root keep the id from its own layout.
		stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
		}

		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The recycler is dereferenced without a null check, so the layout must provide
		// R.id.recycler.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Only the -1 sentinel is replaced, so a value that is already set is kept.
		if (appColor == -1) {
			appColor = AppInfo.getNameId(this);
		}

		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(TRACKINFO_SHOWING_INSTANCE_STATE_KEY);
			// A dialog that was showing or a lookup that was pending both count as info in use.
			// This later chooses a zero max age for the playlist load.
			gettingTrackInfo = showingTrackInfo;
			lastBadUrl = savedInstanceState.getString(TRACKINFO_BADURL_INSTANCE_STATE_KEY);
			pendingItem = savedInstanceState.getParcelable(TRACKINFO_LOOKUP_INSTANCE_STATE_KEY);
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE_INSTANCE_STATE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM_INSTANCE_STATE_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST_INSTANCE_STATE_KEY);
			trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR_INSTANCE_STATE_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST_INSTANCE_STATE_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION_INSTANCE_STATE_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_DESCRIPTION_SCROLLY_INSTANCE_STATE_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_INSTANCE_STATE_KEY);
			// Putting the saved title back at once avoids a blank label until the service
			// reconnects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_INSTANCE_STATE_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_INSTANCE_STATE_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_INSTANCE_STATE_KEY);
		} else {
			gettingTrackInfo = false;
		}

		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// The launching intent's track index is read only on a fresh creation, so rotating the
			// screen does not start the track again. -1 means no request.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		firstLaunch = savedInstanceState == null && !fromNotification;

		// If the manager is already loading or expanding, no second load is started. On a fresh
		// creation, expandability is recomputed, and the refresh spinner is shown if an expansion
		// is running.
		if (Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_types, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_files);
			}
			if (Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_types, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A lookup in progress or an info dialog on screen forces a max age of 0.
				// Otherwise the saved file may be up to 86,400,000 ms, that is 24 hours, old.
				long maxAgeMillis = (!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L;
				Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.class);
				String fileName = "Shoutcastradio_1578044611_4ba1ef7575_playlist.json";
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", fileName);
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				// The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
				// and PlaylistManagerReceiver handles both.
				startService(loadIntent);
			} else {
				// A non-expandable list is built right here from the four resource arrays. At this
				// point playlist is still null, so the shuffle mode comes from the service or
				// falls back to SEQUENTIAL.
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.key = "Shoutcastradio_1578044611_4ba1ef7575/radio_playlist_54";
				builder = builder.fromResources(this, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_files, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_titles, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_descriptions, R.array.Shoutcastradio_1578044611_4ba1ef7575_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = resolveShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.id = getClass().getName();
				playlist = builder.build();
				refreshPlaylistView();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}

		// -1 tells applyToolbarColor to derive the tint from the toolbar theme.
		applyToolbarColor(-1);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item is forced into the toolbar with its icon, or removed from the menu
		// entirely.
		if (shareMenuShown) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable lists. If a refresh began before the menu
		// existed, its progress state is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// trackInfoView exists only after onCreateDialog built the info dialog, and the fields
			// are trusted only while showingTrackInfo is set.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title shows the track_has_no_title string instead.
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each section's heading, divider and text are shown or hidden together, so a null
				// or empty value leaves no empty heading. The album, year, station and description
				// sections repeat this pattern.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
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

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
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

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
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

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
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

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the new text is laid out.
						// Scrolling earlier would be limited to the old content height.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								public void run() {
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
			}
		}
		else if (id == DIALOG_GET_TRACK_INFO) {
			// Copied to a final local because the callbacks below run later, after pendingItem may
			// have changed.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// A live stream whose URL matches lastBadUrl skips the network and opens the
					// dialog at once with empty stats. Any other non-null URL fetches fresh stats.
					if (isNewUrl(item.uri)) {
						pendingItem = item;
						StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener() {
							public void onStatsLoaded(ShoutcastStats stats) {
								Shoutcastradio_1578044611_4ba1ef7575.this.onTrackInfoLoaded(item, stats);
							}
						});
						pendingTask = streamTask;
						streamTask.execute(new String[]{item.uri});
					} else {
						onTrackInfoLoaded(item, ShoutcastStats.empty());
					}
				} else {
					// For files, the listener first runs onTrackInfoLoaded with null stats, which
					// posts a runnable that clears artist, album and year and shows the dialog.
					// The runnable posted next then fills in the tags. Posts run in order, so the
					// loaded tags are never wiped.
					pendingItem = item;

					TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
						public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
							Shoutcastradio_1578044611_4ba1ef7575.this.onTrackInfoLoaded(item, null);
							if (handler != null) {
								// Runs after the dialog posted above is shown, and fills in the loaded tags.
								handler.post(new Runnable() {
									public void run() {
										// An empty loaded title keeps the item's own title, while
										// album, artist and year are taken as given, even when
										// empty.
										if (title != null && title.length() > 0) {
											trackInfoTitle = title;
										}
										trackInfoAlbum = album;
										trackInfoArtist = artist;
										trackInfoYear = year;
										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					};

					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						pendingTask = assetTask;
						try {
							String uri = item.uri;
							// Asset paths are relative to the playlist folder when it has one. For
							// example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
							String audioFolder = playlist != null ? playlist.folder : null;

							if (audioFolder != null && !("".equals(audioFolder))) {
								uri = audioFolder + "/" + uri;
							}

							// openFd throws IOException when the asset cannot be opened as a
							// descriptor. The catch then clears the lookup state and posts a toast
							// naming the track.
							AssetFileDescriptor assetFile = getAssets().openFd(uri);
							assetTask.execute(new AssetFileDescriptor[]{assetFile});
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(Shoutcastradio_1578044611_4ba1ef7575.this, getString(R.string.no_track_info, item.title), Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						// Anything that is neither a stream nor an asset is looked up through
						// HtmlInfoTask using the item's URI.
						HtmlInfoTask htmlTask = new HtmlInfoTask(listener);
						pendingTask = htmlTask;
						htmlTask.execute(new String[]{item.uri});
					}
				}
			} else {
				// With no pending item, for example after recreation without a saved lookup, the
				// progress dialog is removed and a timeout toast is shown.
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							removeDialog(DIALOG_GET_TRACK_INFO);
							Toast.makeText(Shoutcastradio_1578044611_4ba1ef7575.this, R.string.timeout, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Clears the lookup state at once, then posts the UI work: remove the progress dialog, fill
	 * the fields, reset the scroll, mark the dialog as showing and show it. Without a handler, the
	 * fields are not filled and no dialog appears.
	 */
	private void onTrackInfoLoaded(final AudioItem item, final ShoutcastStats stats) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					removeDialog(DIALOG_GET_TRACK_INFO);
					setTrackInfo(item, stats);
					trackInfoScrollY = 0;

					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);
					isNewUrl(item.uri);
				}
			});
		}
	}

	/**
	 * Station data is used only when stats is non-null and is not the very instance returned by
	 * ShoutcastStats.empty(). This is a reference comparison. Otherwise the title is the item's
	 * own and the station section is empty.
	 */
	private void setTrackInfo(AudioItem item, ShoutcastStats stats) {
		String shoutcastText;

		if (stats != null && stats != ShoutcastStats.empty()) {
			String eol = System.getProperty("line.separator");

			// If the stream provides a name, append it to the title
			String title = item.title;
			String station = stats.getSongTitle();

			// getSongTitle() must not return null here. A non-empty name goes below the title
			// after a blank line.
			if (station.length() > 0) {
				// For example, item title "Station A" with song "Song B" gives "Station A", a
				// blank line, then "Song B".
				title = title + eol + eol + station;
			}

			trackInfoTitle = title;

			StringBuilder stationBuffer = new StringBuilder();

			// A status of 0 means offline, and any other value means online.
			boolean online = stats.status != 0;
			int resourceId = online ? R.string.metadata_status_online : R.string.metadata_status_offline;
			stationBuffer.append(getString(resourceId));
			stationBuffer.append(eol);
			stationBuffer.append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners));
			stationBuffer.append(eol);
			stationBuffer.append(getString(R.string.metadata_peak_listeners, stats.peakListeners));
			stationBuffer.append(eol);
			stationBuffer.append(getString(R.string.metadata_max_listeners, stats.maxListeners));
			stationBuffer.append(eol);
			stationBuffer.append(getString(R.string.metadata_bitrate, stats.bitrate));
			shoutcastText = stationBuffer.toString();
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}

		trackInfoShoutcast = shoutcastText;
		// Artist, album and year are cleared, so those three sections of the dialog are hidden; a
		// file's loaded tags are filled in afterwards.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	private boolean isNewUrl(String uri) {
		// Null gives false, and so does the last bad URL. For example, with lastBadUrl "u",
		// isNewUrl("u") is false and isNewUrl("v") is true.
		return uri != null && !uri.equals(lastBadUrl);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the spinner cancels the running lookup and removes the dialog, so
					// the next request builds a fresh one. With no task pending, the cancel has no
					// further effect.
					if (pendingTask != null) {
						pendingTask.cancel(true);
						pendingTask = null;
						pendingItem = null;
						removeDialog(DIALOG_GET_TRACK_INFO);
					}
				}
			});
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// child views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				// Both OK and cancel clear showingTrackInfo, so the dialog is not restored after a
				// later recreation.
				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.shuffle_mode_on: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			setPlaylistMode(shuffleMode, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			setPlaylistMode(shuffleMode, null);
			break;
		}
		// The repeat items take effect only when a playlist exists.
		case R.id.repeat_mode_single:
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
		case R.id.share: {
			// While the service has a track, its now-playing text is used, unless it is the
			// no_track placeholder, and the current item's URL is appended. For example, "X" with
			// URL "u" becomes the listening_to text for "X" followed by " u". Without a service
			// track, the playlist's current item is formatted instead, and an empty result falls
			// back to the app name.
			Intent intent = null;

			// Build the text that is shared
			String trackTitle = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					trackTitle = getString(R.string.listening_to, title);
				}

				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.hasUrl()) {
					if (trackTitle.length() > 0) {
						trackTitle = trackTitle + " ";
					}
					trackTitle = trackTitle + currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackTitle = buildNowPlayingText(playlist.getCurrentItem());
			}

			if (trackTitle.length() == 0) {
				trackTitle = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
			}

			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
			startActivity(intent);

			handled = true;
			break;
		}
		case R.id.refresh:
			// The list scroll is saved before the expand request, so the rebuilt list can return
			// to the same row.
			saveListState();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		case R.id.goto_current_track:
			// This item always answers with the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Ads are refreshed on restart only for expandable lists.
		if (playlistExpandable) {
			AdManager.refresh();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// playerType comes from the podcast preferences, but the intents built here always send
		// player type 3.
		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if it is not running. The START action and
			// player type ride along on the bind intent.
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			// All five playback broadcasts go to one receiver, and it drops them unless the
			// service is playing this list.
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// This has an effect only when the service was already connected, for example after a
		// restart within the same process. Otherwise onServiceConnected calls it again.
		refreshPlaybackUi();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configurationRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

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
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Remove references
		trackTitleView = null;
		seekBar = null;

		hideRefreshAction();
	}

	@Override
	public void onDestroy() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private void saveListState() {
		// Stores the first fully visible row, with -1 (no fully visible row) saved as 0, plus the
		// player state name and current index. commit writes synchronously before the screen goes
		// away.
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);

					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The scroll position is saved on every pause, so restoreScrollPosition can reuse it when
		// the list is rebuilt.
		saveListState();

		configurationRetained = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable(TRACKINFO_LOOKUP_INSTANCE_STATE_KEY, pendingItem);
		}
		outState.putString(TRACKINFO_BADURL_INSTANCE_STATE_KEY, lastBadUrl);
		outState.putBoolean(TRACKINFO_SHOWING_INSTANCE_STATE_KEY, showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(TRACKINFO_DESCRIPTION_SCROLLY_INSTANCE_STATE_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACKINFO_TITLE_INSTANCE_STATE_KEY, trackInfoTitle);
		outState.putString(TRACKINFO_ALBUM_INSTANCE_STATE_KEY, trackInfoAlbum);
		outState.putString(TRACKINFO_ARTIST_INSTANCE_STATE_KEY, trackInfoArtist);
		outState.putString(TRACKINFO_YEAR_INSTANCE_STATE_KEY, trackInfoYear);
		outState.putString(TRACKINFO_SHOUTCAST_INSTANCE_STATE_KEY, trackInfoShoutcast);
		outState.putString(TRACKINFO_DESCRIPTION_INSTANCE_STATE_KEY, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_INSTANCE_STATE_KEY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_INSTANCE_STATE_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE_INSTANCE_STATE_KEY, playlistExpandable);

		outState.putString(STATUS_TEXT_INSTANCE_STATE_KEY, statusText);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void restoreScrollPosition() {
		// Reads the row saved by saveListState, defaulting to 0.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private SharedPreferences getAudioPrefs() {
		// A named preferences file, separate from this screen's getPreferences file, that holds
		// the shuffle and repeat choices.
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
	}

	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
		// Sets the mode on both this screen's list and the service's list, which may be the same
		// object, then saves its name under PLAYLIST_MODE. A null or empty message, as the menu
		// path passes, skips the toast.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showStatusToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// The service is told first, then the local list, then the name is saved under
		// REPEAT_MODE. The same null-message rule applies to the toast.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showStatusToast(message);
		}
	}

	private void showStatusToast(String message) {
		// One Toast is created lazily and reused, so rapid taps replace its text instead of
		// queuing several toasts.
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the write-settings screen, the parked request is resumed only if the grant now
		// holds and both parked values are set. Otherwise they are cleared. The superclass always
		// runs as well.
		if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
			if (canWriteSettings()) {
				if (pendingPermissionRequest != -1 && pendingTrackType != -1) {
					requestSetSound(pendingPermissionRequest, pendingTrackType);
				}
			} else {
				pendingPermissionRequest = -1;
				pendingTrackType = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int id, String permissions[], int[] grantResults) {
		switch (id) {
		case REQUEST_CODE_RINGTONE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// pendingTrackType holds the row index parked by requestSetSound, not a ringtone
				// type.
				startRingtoneService(pendingTrackType, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case REQUEST_CODE_NOTIFICATION:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRingtoneService(pendingTrackType, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case REQUEST_CODE_ALARM:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRingtoneService(pendingTrackType, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(id, permissions, grantResults);
		}

		pendingPermissionRequest = -1;
		pendingTrackType = -1;
	}

	private boolean canWriteSettings() {
		// Before Android M, the write-settings grant came with install, so this reports true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	private boolean isPhoneAvailable() {
		// Without a TelephonyManager the device is treated as a phone, and only PHONE_TYPE_NONE
		// makes this false.
		boolean result = true;

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}

		return result;
	}

	private void showConfirmDialog(String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
		// OK and Cancel share one listener, which tells them apart by the button constant. Back or
		// an outside tap goes to the cancel listener.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
		// Parks the request code and row index, then asks for confirmation. OK opens the system
		// write-settings screen for this package with request code 50, and any other button or a
		// cancel clears the parked values.
		pendingPermissionRequest = requestCode;
		pendingTrackType = trackIndex;

		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
					startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
					break;
				default:
					pendingPermissionRequest = -1;
					pendingTrackType = -1;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				pendingPermissionRequest = -1;
				pendingTrackType = -1;
			}
		});
	}

	private boolean isExternalStorageMounted() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void requestSetSound(final int requestCode, final int trackIndex) {
		// Parks the request code and row index first, because the storage permission request
		// returns later through onRequestPermissionsResult, which reads them back. When the
		// permission is already held, the sound is set at once and the parked values are cleared.
		pendingPermissionRequest = requestCode;
		pendingTrackType = trackIndex;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog appears only when the system says to explain first. Otherwise
			// the permission is requested directly, using the same code.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,	Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// The request code is read from the parked field when OK is clicked,
							// not captured when the dialog is built.
							ActivityCompat.requestPermissions(Shoutcastradio_1578044611_4ba1ef7575.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingPermissionRequest);
							break;
						default:
							pendingPermissionRequest = -1;
							pendingTrackType = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingTrackType = -1;
					}
				});
				return;
			} else {
			    ActivityCompat.requestPermissions(this,
			    			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			    			requestCode);
				return;
			}
		}

		// Request codes 1, 2 and 3 map to the RingtoneManager types. Any other code sets nothing.
		switch (requestCode) {
		case REQUEST_CODE_RINGTONE:
			startRingtoneService(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case REQUEST_CODE_NOTIFICATION:
			startRingtoneService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case REQUEST_CODE_ALARM:
			startRingtoneService(trackIndex, RingtoneManager.TYPE_ALARM);
			 break;
		}

		pendingPermissionRequest = -1;
		pendingTrackType = -1;
	}

	private void startRingtoneService(int trackIndex, int ringtoneType) {
		// Checks in order: external storage is mounted, a playlist exists, the index gives an
		// item, it is not a live stream, and a ringtone needs a phone. Each failed check gives its
		// own toast, and only a full pass starts SetRingtoneService with the item, folder and
		// type.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (!item.type.isLiveStream()) {
						if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					} else {
						String error = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String error = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types have names, and any other value throws
		// IllegalArgumentException. The callers here pass only those three.
		int resourceId;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			resourceId = R.string.alarm_sound;
			break;
		case RingtoneManager.TYPE_RINGTONE:
			resourceId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resourceId = R.string.notification_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
		}
		return getString(resourceId);
	}

	private void applyToolbarColor(int contentColor) {
		// -1 means resolve the color from the toolbar_theme attribute's text color. If that
		// attribute does not resolve, the previous toolbarThemeColor is kept. The play, pause and
		// stop buttons and the title and time labels below are all tinted with toolbarThemeColor.
		int themeAttr;

		if (contentColor == -1) {
			themeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				contentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttr));
				toolbarThemeColor = contentColor;
			}
		} else {
			toolbarThemeColor = contentColor;
		}

		toolbarTextColor = toolbarThemeColor;
		themeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if (themeAttr != 0) {
			// The accent is taken from the themed context, with toolbarThemeColor as its fallback
			// argument.
			toolbarTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), toolbarThemeColor);
		}

		ImageView imageView;

		imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(toolbarThemeColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(toolbarThemeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(toolbarThemeColor);
		}

		TextView timeView = (TextView)findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(toolbarThemeColor);
		}

		imageView = (ImageView)findViewById(R.id.stop);
		if (imageView != null) {
			imageView.setColorFilter(toolbarThemeColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setTrackTitle(String title) {
		// statusText is updated even when no label can be found, so the text still survives
		// recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only when the service is playing and it holds this list. For
		// example, isPlaying true with another list active shows play, not pause.
		boolean enabled = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enabled) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enabled) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setTimeText(String text) {
		// The view is looked up lazily and cached. It stays cached until the screen goes away.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Created when the activity is constructed, so posted runnables run on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Polls the service position once a second and reschedules itself only while playing, through
	 * the seek bar when there is one, otherwise through the time label. A position of -1 shows
	 * "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (audioService != null) {
				int seekPosition;

				if (seekBar != null) {
					seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	private String buildNowPlayingText(AudioItem item) {
		// Formats title plus details, then the URL, then wraps the result in listening_to. For
		// example, title "T", artist "A", no album, year "1999" and a URL u give "T (A, 1999) u".
		// With no title only the URI is used, and a null item gives listening_to with "".
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && (artist.length() > 0);
				boolean hasAlbum = album != null && (album.length() > 0);
				boolean hasYear = year != null && (year.length() > 0);

				// The parentheses appear only when at least one detail is present, and the details
				// are joined by ", " in artist, album, year order.
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else {
						if (hasAlbum) {
							title += album;
							if (hasYear) {
								title += ", " + year;
							}
						} else {
							if (hasYear) {
								title += year;
							}
						}
					}
					title += ")";
				}

				boolean hasUri = item.hasUrl();
				if (hasUri) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
				text = title;
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * -1 means nothing is parked. These two carry the request code and row index across the
	 * permission dialog or the system settings screen.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingTrackType = -1;
	/**
	 * Row index from the launching intent, or -1. It is cleared once a bound service has seen it.
	 */
	private int autoPlayTrack = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast statusToast = null;

	/**
	 * The request codes are both the permission request codes and the selector in
	 * requestSetSound's dispatch switch.
	 */
	private static final int REQUEST_CODE_RINGTONE = 1;
	private static final int REQUEST_CODE_NOTIFICATION = 2;
	private static final int REQUEST_CODE_ALARM = 3;
	private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

	private int initialRotation = -1;

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int tintColor) {
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(tintColor);
	}

	/**
	 * Dialog ids for onCreateDialog and onPrepareDialog: 3 is the progress spinner and 2 is the
	 * info dialog.
	 */
	private static final int DIALOG_GET_TRACK_INFO = 3;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final String STATUS_TEXT_INSTANCE_STATE_KEY = "StatusText";

	private static final String START_PROGRESS_INSTANCE_STATE_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_INSTANCE_STATE_KEY = "NeedRefreshAction";

	private static final String PLAYLIST_EXPANDABLE_INSTANCE_STATE_KEY = "PlaylistIsExpandable";

	/**
	 * This key stores the pending AudioItem parcel, and its presence after a restore means a
	 * lookup was in progress.
	 */
	private static final String TRACKINFO_LOOKUP_INSTANCE_STATE_KEY = "GettingTrackInfo";

	private static final String TRACKINFO_BADURL_INSTANCE_STATE_KEY = "LastBad7Html";
	private static final String TRACKINFO_SHOWING_INSTANCE_STATE_KEY = "ShowingTrackInfo";

	private static final String TRACKINFO_TITLE_INSTANCE_STATE_KEY = "TrackInfoTitle";
	private static final String TRACKINFO_ALBUM_INSTANCE_STATE_KEY = "TrackInfoAlbum";
	private static final String TRACKINFO_ARTIST_INSTANCE_STATE_KEY = "TrackInfoArtist";
	private static final String TRACKINFO_YEAR_INSTANCE_STATE_KEY = "TrackInfoYear";
	private static final String TRACKINFO_SHOUTCAST_INSTANCE_STATE_KEY = "TrackInfoShoutcast";
	private static final String TRACKINFO_DESCRIPTION_INSTANCE_STATE_KEY = "TrackInfoDescription";
	private static final String TRACKINFO_DESCRIPTION_SCROLLY_INSTANCE_STATE_KEY = "TrackInfoScrollY";

	private final static String ANALYTICS_ACTIVITY_TYPE = "Radio";

	/**
	 * Blink phase flipped by blinker on each tick.
	 */
	private boolean labelVisible = false;

	/**
	 * Implementation of ServiceConnection
	 * to allow binding this Activity to AudioService
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder exposes the service through serviceRef, which is read once here and kept
			// in audioService until onDestroy clears it.
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService)binder.serviceRef.get();
			serviceBound = true;

			// Refresh the playback state of UI
			refreshPlaybackUi();

			// Start blinking the time if paused
			if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				// A paused service on this list resumes the blinking time label.
				if (blinker != null) {
					blinker.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty service list gets this screen's list. If the service already holds the
				// same list, this screen adopts the service's instance, so both share one current
				// index and the adapter shows it.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// A track index from the launching intent wins over the first-launch default. Each
				// is consumed once, so a reconnect does not start playback again. Playback is started
				// only when the service is stopped, or paused on another list.
				boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// Playback starts when the service is stopped or paused on another list. For
				// example, a paused session on this list is left alone, but its launch request is
				// still cleared.
				if (autoPlayTrack >= 0) {
					if (mayPlay) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					firstLaunch = false;
				} else {
					if (firstLaunch) {
						if (mayPlay) {
							playTrackAt(0);
						}
						firstLaunch = false;
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared. audioService keeps its old reference.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Selects the cache file and merges this screen's own cache file into it before the sync
		// task starts, so the task runs against the combined state.
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			cacheService = (AudioCacheService)binder.serviceRef.get();
			cacheBound = true;

			cacheService.selectFile("audio_cache.dat");
			cacheService.mergeAndDelete("Shoutcastradio_1578044611_4ba1ef7575_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.activity = Shoutcastradio_1578044611_4ba1ef7575.this;
			cacheTask.execute();
		}

		public void onServiceDisconnected(ComponentName name) {
			// Dropping the listener clears any track-info link to the cache service that is now
			// gone.
			cacheBound = false;
			cacheListener = null;
		}
	};

	private void expandPlaylist() {
		// Places an empty template with the same key, id and modes in the manager's shared slot,
		// then requests an EXPAND from the resource arrays, saved to the JSON file afterwards. The
		// spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
		Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.key = "Shoutcastradio_1578044611_4ba1ef7575/radio_playlist_54";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = resolveShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.id = getClass().getName();
		Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.setCurrentPlaylist(builder.build());
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578044611_4ba1ef7575_track_files);
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578044611_4ba1ef7575_track_titles);
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578044611_4ba1ef7575_track_descriptions);
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578044611_4ba1ef7575_track_types);
		String fileName = "Shoutcastradio_1578044611_4ba1ef7575_playlist.json";
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", fileName);
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(loadIntent);
		showRefreshAction();
	}

	private void refreshPlaylistView() {
		// The adapter is created once with this screen as all three listeners. Later calls only
		// swap its playlist, then the saved scroll row is restored.
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1578044611_4ba1ef7575));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreScrollPosition();
		// The auto-play step runs only with a bound service. When the service connects later,
		// onServiceConnected applies the same rules.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isPlaylist = playlist.isSameAs(servicePlaylist);
				// Playback is started only when the service is stopped, or paused on another list.
				// A paused session on this same list is left alone. The pending index and
				// first-launch flag are cleared either way.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaylist)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
				firstLaunch = false;
			} else {
				if (firstLaunch) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean isPlaylist = playlist.isSameAs(servicePlaylist);
					if (audioService.isStopped() || (audioService.isPaused() && !isPlaylist)) {
						playTrackAt(0);
					}
					firstLaunch = false;
				}
			}
		}
	}

	private void playTrackAt(int index) {
		// The row is looked up through the adapter, so the index must be valid there. With no item
		// or no service, only the local cursor moves.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
			startService(playIntent);

			trackTitleView = null; // Looked up again on next use
			// If the service is not bound yet, the play intent is also used to bind, and
			// onServiceConnected then refreshes the UI.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Background task to sync cache state with AudioCacheService
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be set before execute, since doInBackground reads the playlist and both services
		 * through it.
		 */
		Shoutcastradio_1578044611_4ba1ef7575 activity;

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground always returns a Boolean. The rows are redrawn only if something
			// changed and the task was not cancelled.
			Boolean needsUpdate = (Boolean)result;
			if (!isCancelled()) {
				if (needsUpdate && activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final Object doInBackground(Object[] args) {
			boolean needsUpdate = false;

			if (activity.playlist != null && activity.cacheService != null) {
				boolean keepCached = CacheSettings.isCacheEnabled();
				boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When another list is active, rows are compared with the empty item. Their
					// sameTrack value then never matters, because isCurrentPlaylist is false in
					// both later tests.
					AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int size = activity.playlist.size();
					// The loop checks isCancelled on each row, so the cancel in onStop stops it
					// between rows.
					for (int i = 0; i < size && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean sameTrack = item.isSameAs(currentItem);

							if (activity.cacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								// A locked entry stays locked only while caching is on and its
								// file exists. Otherwise it is unlocked.
								if (cacheItem.locked) {
									// Unlock
									if (!(keepCached && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists())) {
										activity.cacheService.setLocked(uri, false);
										needsUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// An unlocked downloaded entry with its file present is locked
									// while caching is on. Without the file, or with caching off,
									// it is marked NONE.
									if (keepCached && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
										// Lock
										activity.cacheService.setLocked(uri, true);
									} else {
										// Mark as not downloaded
										activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
									needsUpdate = true;
								}

								CacheItem.CacheState state = cacheItem.state;
								// Restart queued downloads
								if (downloadQueued && state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										activity.cacheService.downloadFile(item.uri);
									}
								} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
									// Reset status of items no longer playing
									if (!isCurrentPlaylist || !sameTrack) {
										activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
										needsUpdate = true;
									}
								}
							}

							// Reset playing state on current playlist items
							if (isCurrentPlaylist && sameTrack) {
								// The current track gets STREAMING or PLAYING while playing, or
								// PAUSED while paused. A stopped service leaves its mark
								// unchanged.
								if (activity.audioService.isPlaying()) {
									activity.cacheService.setStatus(uri, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
									needsUpdate = true;
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
									needsUpdate = true;
								}
							}
						}
					}
				} else {
					// Without an audio service, only the lock fix-ups run, and the playing marks
					// are left unchanged.
					int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.cacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								if (cacheItem.locked) {
									// Unlock
									if (!(keepCached && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists())) {
										activity.cacheService.setLocked(uri, false);
										needsUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (keepCached && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
										// Lock
										activity.cacheService.setLocked(uri, true);
									} else {
										// Mark as not downloaded
										activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
									needsUpdate = true;
								}
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService cacheService = activity.cacheService;
			}

			return needsUpdate;
		}
	}

	private void savePlaylist() {
		// The playlist is placed in the manager's shared slot before the SAVE request is sent.
		Intent saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.class);
		String fileName = "Shoutcastradio_1578044611_4ba1ef7575_playlist.json";
		saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", fileName);
		Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private Playlist.ShuffleMode resolveShuffleMode() {
		// Precedence: this screen's list, then the service, then SEQUENTIAL.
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

	// Hands the given playlist to the service, keeping the current track if it is the same list
	private void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.prepare();
				// When the service holds another instance of the same list, its track is carried
				// over. Its current index is used if it still points at the playing item,
				// otherwise the new list is searched by item and then by URI. A different list
				// makes this return without touching the service.
				if (activePlaylist != playlist) {
					if (!activePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = activePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(activePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOf(current.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state, whether or not its index was
				// carried over.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private boolean isPlayingPlaylist() {
		// False whenever either side is missing. Otherwise it compares the service's list with
		// this one using isSameAs.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			return playlist.isSameAs(servicePlaylist);
		}
		return false;
	}

	/**
	 * Receives status updates from AudioService
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is dropped unless the service plays this list, so playback on
			// another screen does not change these controls.
			if (!isPlayingPlaylist()) {
				return;
			}
			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant, because valueOf throws for a
				// null or unknown name.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);
				switch (playbackState) {
				case Paused:
					updatePlayPauseButtons(false);

					// Start blinking the time
					if (blinker != null) {
						blinker.start();
					}

					break;
				// Stopped resets the seek bar and time to zero, stops the blink with the label
				// visible, and clears the title unless it already shows the no_track placeholder.
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					updatePlayPauseButtons(false);

					// Stop blinking the time
					if (blinker != null &&  currentTimeView != null) {
						blinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}

					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Playing:
					refreshPlaybackUi();
					updatePlayPauseButtons(true);

					// Stop blinking the time
					if (blinker != null && currentTimeView != null) {
						blinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				case Preparing:
					// Preparing shows the service's now-playing text and the pause button, and
					// zeroes the progress.
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					if (blinker != null && currentTimeView != null) {
						blinker.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				}
				// The rows are redrawn after every state change so each row's state indicator
				// follows playback.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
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
				// Empty text shows the no_track placeholder. Non-empty text arriving while stopped
				// blanks the title instead, unless the title already shows the placeholder.
				boolean noTrack = (text == null || text.length() == 0);
				if (noTrack) {
					text = getString(R.string.no_track);
				} else {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
			} else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
				// An error message replaces the title, and a null message leaves the title
				// unchanged.
				String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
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
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it tells whether the service had no
				// list or held the old one.
				boolean playingCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				// Repeat always resets to OFF, while shuffle keeps the current choice.
				Playlist servicePlaylist = Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.getCurrentPlaylist();
				if (servicePlaylist != null) {
					playlist = servicePlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);
					refreshPlaylistView();
					// The loaded list is written back at once through PlaylistManager.
					savePlaylist();
					if (playingCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// Refresh the playback state of UI
					refreshPlaybackUi();

					// Start blinking the time if paused
					if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinker != null) {
							blinker.start();
						}
					}
				}
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No playlist file
				expandPlaylist();
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same as the loaded case but without a save, because the expand request already
				// asked the manager to save. The spinner is hidden even when the manager gives no
				// list.
				boolean playingCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				Playlist servicePlaylist = Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.getCurrentPlaylist();
				if (servicePlaylist != null) {
					playlist = servicePlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					updateServicePlaylist(playlist);

					refreshPlaylistView();

					if (playingCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				hideRefreshAction();
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Playlist is saved to file
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
					// changes the UI.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshAction();
						break;
					}
				}
			}
		}
	}

	private void showRefreshAction() {
		// Expands the refresh item's action view when the menu exists. Otherwise it sets
		// startProgressWhenReady, so onCreateOptionsMenu shows progress later.
		boolean startWhenReady = false;

		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		} else {
			startWhenReady = true;
		}

		startProgressWhenReady = startWhenReady;
	}

	private void hideRefreshAction() {
		// Also clears the deferred flag, so a menu created later does not show the spinner.
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	private void refreshPlaybackUi() {
		// Update the UI
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				String text = position != -1 ? TimeFormatter.format(position) : "0:00";
				setTimeText(text);
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(progressUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
}
