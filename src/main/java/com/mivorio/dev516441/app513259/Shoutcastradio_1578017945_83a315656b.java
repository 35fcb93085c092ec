/*
 * Runs a radio playlist screen: it builds or loads a playlist, shows it in a RecyclerView and
 * drives a bound AudioService by sending it start-service intents for play, pause, stop, previous
 * and next. Player state comes back as local broadcasts, which AudioServiceReceiver turns into
 * title, time, seek bar and button updates. PlaylistManagerReceiver swaps in playlists that the
 * playlist manager service loads or expands. A bound AudioCacheService tracks downloads, and
 * CacheSyncTask brings its records in line with the files on disk and the player's current track.
 * Bindings and receivers are set up in onStart and torn down in onStop, so code that uses
 * audioService must handle it being null.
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

public class Shoutcastradio_1578017945_83a315656b extends MivorioActivity
	  implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Called with the palette colors for the toolbar. A vibrantColor of -1 means no swatch, so
	 * toolbarColor and the music_controls background keep their current values. The text color is
	 * passed on unchanged, and applyToolbarColors treats -1 there as a request to use the toolbar
	 * theme's text color.
	 */
	@Override
	protected void onToolbarSwatchReady(int vibrantColor, int textColor) {
		if (vibrantColor != -1) {
			toolbarColor = vibrantColor;

			LinearLayout volumeController = (LinearLayout) findViewById(R.id.music_controls);
			if (volumeController != null) {
				volumeController.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarColors(textColor);
	}

	/**
	 * Resource id passed to AppInfo.getAppName when building share text; it stays -1 until
	 * onCreate fills it from AppInfo.getNameId.
	 */
	int themeId = -1;

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1578017945_83a315656b_activity_title);
	}

	@Override
	protected boolean isDetailActivity() { return false; }

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Ids of the two managed dialogs that onCreateDialog builds and onPrepareDialog fills;
	 * showDialog and removeDialog calls use these same values.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Starting text and accent colors; applyToolbarColors overwrites them from the theme or the
	 * palette text color.
	 */
	private int toolbarTextColor = -536870913;
	private int toolbarAccentColor = -536870913;
	private int toolbarColor;
	/**
	 * serviceBound is set by playerConnection once connected. serviceBinding marks a bindService
	 * call still in flight, so onStart and playTrackAt do not bind twice. onStop clears both after
	 * unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries in the row context
	 * menu, and the matching branches in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean cacheBound;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	/**
	 * Phase of the pause blink. The blink runnable shows currentTimeView when this is true and
	 * hides it when false, then flips the flag.
	 */
	private boolean blinkVisible = false;
	private final Handler handler = new Handler();
	/**
	 * Text for the track info dialog. The info callbacks or showTrackInfo fill it, and it is saved
	 * in onSaveInstanceState and read back in onCreate so the dialog can be rebuilt after
	 * recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view and whether that dialog is showing; both
	 * survive recreation through the saved state.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched. It is set before showDialog(DIALOG_GET_TRACK_INFO) because
	 * onPrepareDialog reads it to choose the loader, and it is cleared when the load ends, fails
	 * or is cancelled.
	 */
	AudioItem pendingItem;
	TrackInfoTask trackInfoTask;
	private boolean playlistExpandable;
	/**
	 * isNewHtml treats any non-null uri that differs from this value as new; it is saved and
	 * restored under the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	private View trackInfoView;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 when absent; autoPlayPending
	 * asks to start track 0 instead. Both are used once, by refreshTrackList or by
	 * playerConnection, whichever first sees both a playlist and a bound player.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayPending, retainingInstance;
	private int displayRotation = -1;
	private TrackInfoLoader cacheStatus;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private CacheSyncTask cacheSyncTask;
	protected RecyclerView trackList;
	protected LinearLayoutManager trackLayoutManager;
	private Playlist playlist;
	private MenuItem refreshMenuItem;
	/**
	 * refreshSpinning means the refresh spinner should run but could not start yet because the
	 * menu item did not exist. needRefreshAction keeps the refresh item in the options menu; it is
	 * set only for expandable playlists.
	 */
	private boolean refreshSpinning, needRefreshAction;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private SeekBar seekBar;

	private TextView trackTitleView;
	private String trackTitle;

	/**
	 * True only when both the player and a local playlist exist and Playlist.isSameAs says the
	 * player holds this playlist. Broadcast handling and the play/pause buttons depend on it, so
	 * playback started by another screen does not drive this UI.
	 */
	private boolean isPlayingPlaylist() {
		AudioService playerService = audioService;
		Playlist playerPlaylist;
		if (playerService != null && playlist != null) {
			playerPlaylist = playerService.getPlaylist();
			return playlist.isSameAs(playerPlaylist);
		}
		return false;
	}

	/**
	 * Named preference file for the shuffle and repeat choices. It is separate from the
	 * per-activity getPreferences file that saveListState uses.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Picks the shuffle mode in this order: the saved PLAYLIST_MODE preference, then the local
	 * playlist, then the player, then SEQUENTIAL. A saved string must be a ShuffleMode constant
	 * name, because Enum.valueOf throws IllegalArgumentException on any other value. Example: with
	 * no preference and no playlist but a bound player in SHUFFLE, the result is SHUFFLE.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Starts the refresh spinner by expanding the refresh item's action view. If the options menu
	 * has not been created yet there is no item, so refreshSpinning is set instead.
	 * onCreateOptionsMenu calls back here once the item exists, and that call clears the flag.
	 */
	private void updateRefreshProgress() {
		boolean spinning;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			spinning = false;
		}
		else {
			spinning = true;
		}
		refreshSpinning = spinning;
	}

	/**
	 * Collapses the spinner if the item exists and always clears the pending flag, so a later menu
	 * rebuild does not restart it.
	 */
	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	/**
	 * Refreshes the title, elapsed time and buttons from the player, but only when the player
	 * holds this playlist. The title is read only while trackTitleView is null, which is the case
	 * after onStop or playTrackAt cleared it. While playing, progressUpdater is posted after 1000
	 * ms and reschedules itself from then on.
	 */
	private void updateNowPlayingUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 is shown as 0:00 rather than being formatted.
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Receives the player's local broadcasts registered in onStart. Every action is dropped unless
	 * the player is on this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingPlaylist()) {
				return;
			}

			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
				// The state extra must hold a PlaybackState constant name; Enum.valueOf throws on
				// null or on any other text.
				String stateExtra = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(stateExtra)) {
					// Preparing, Stopped and Playing all stop the pause blink and force the time
					// text visible, so the time is never left hidden after leaving Paused.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if (blinkTask != null) {
							if (currentTimeView != null) {
								blinkTask.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					// On stop the seek bar and time are reset. The title is blanked unless it
					// already shows the no_track text, in which case that text stays.
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						updatePlayPauseButtons(false);
						if (blinkTask != null) {
							if (currentTimeView != null) {
								blinkTask.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (trackTitle != null && !trackTitle.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateNowPlayingUi();

						updatePlayPauseButtons(true);

						if (blinkTask != null) {
							if (currentTimeView != null) {
								blinkTask.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					// Paused starts the blink timer, which keeps toggling the time text's
					// visibility until another state stops it.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkTask != null) {
							blinkTask.start();
						}
						break;
					default:
						break;
				}

				// After any state change the list is redrawn so rows can reflect the new state.
				// trackList is set in onCreate, before onStart registers this receiver.
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek position extra is passed straight to TimeFormatter.format; the time
				// text is updated even when the seek bar view is missing.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String formattedTitle;

				// Missing or empty text shows the no_track string. When the player is stopped and
				// a real title is on screen, the title is cleared instead of replaced, matching
				// what the Stopped state does.
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					formattedTitle = getString(R.string.no_track);
				}
				else if (audioService != null
					  && audioService.getState() == AudioService.PlaybackState.Stopped
					  && trackTitle != null
					  && !trackTitle.equals(getString(R.string.no_track))) {
					formattedTitle = "";
				}
				else {
					formattedTitle = nowPlayingText;
				}
				setTrackTitle(formattedTitle);
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a broadcast without a message leaves the
				// title as it is.
				String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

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

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Toggle step for the paused display, run by the BlinkTimer while it is started. Each run sets
	 * visibility from blinkVisible and then flips the flag, so VISIBLE and INVISIBLE alternate.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the player once per second while it plays: it writes the position to the seek bar and
	 * time text, then reposts itself on whichever view exists. When isPlaying turns false it stops
	 * reposting; updateNowPlayingUi or a Playing broadcast starts it again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	private TextView currentTimeView;

	/**
	 * Maps a RingtoneManager type to its display name for messages. Only TYPE_RINGTONE,
	 * TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String typeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Looks up the time view lazily, so updates that arrive before it was cached still reach it; a
	 * missing view is ignored.
	 */
	private void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Checks the request, then hands it to SetRingtoneService. External storage must be mounted,
	 * the playlist must exist, the index must be valid and the item must not be a live stream; a
	 * ringtone also requires isGsmPhone. Any failed check shows a long toast and sends nothing.
	 * The service receives the item, the playlist folder and the sound type.
	 */
	private void setTrackAsSound(int index, int type) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
				  Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem audioItem = null;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				audioItem = playlist.getItem(index);
			}
			if (audioItem != null) {
				if (audioItem.type.isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
						  Toast.LENGTH_LONG).show();
					return;
				}
				else if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
				intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
	 * player is on this playlist; play shows in every other case, including when another playlist
	 * is playing.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playingPlaylist = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null string that differs from lastBadHtml; null gives false. Live stream info
	 * is fetched only when this holds for the item's uri.
	 */
	private boolean isNewHtml(String html) {
		return html != null ? !html.equals(lastBadHtml) : false;
	}

	/**
	 * Request codes for the three sound types. They are also used as the runtime permission
	 * request codes, so onRequestPermissionsResult can tell which sound to set.
	 */
	private interface RequestCode {
		int SET_RINGTONE = 1;
		int SET_NOTIFICATION_SOUND = 2;
		int SET_ALARM_SOUND = 3;
	}

	/**
	 * Activity request code for the system write-settings screen, kept apart from the RequestCode
	 * values 1 to 3.
	 */
	private static final int WRITE_SETTINGS_REQUEST = 50;

	/**
	 * Request type and track index carried across the permission dialogs and the write-settings
	 * screen; -1 means nothing is pending. Every path that ends the flow resets both.
	 */
	private int pendingRequestType = -1;

	private int pendingTrackIndex = -1;

	/**
	 * Below API 23 writing system settings needs no runtime grant, so this returns true there.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Asks the user for consent, then opens the system write-settings screen for this package;
	 * onActivityResult resumes with the stored type and index. The negative button, any other
	 * button and a back-cancel all clear the pending values.
	 */
	private void requestWriteSettingsAndSave(final int requestType, final int trackNumber) {
		pendingRequestType = requestType;
		pendingTrackIndex = trackNumber;
		showConfirmDialog(
			  getString(R.string.write_settings_permission_request),
			  new DialogInterface.OnClickListener() {
				  @Override
				  public final void onClick(DialogInterface dialogInterface, int which) {
					  switch (which) {
						  case DialogInterface.BUTTON_NEGATIVE:
							  pendingRequestType = -1;
							  pendingTrackIndex = -1;
							  break;
						  case DialogInterface.BUTTON_POSITIVE:
							  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							  intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
							  startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
							  break;
						  default:
							  pendingRequestType = -1;
							  pendingTrackIndex = -1;
							  break;
					  }
				  }
			  },
			  new DialogInterface.OnCancelListener() {
				  @Override
				  public final void onCancel(DialogInterface dialog) {
					  pendingRequestType = -1;
					  pendingTrackIndex = -1;
				  }
			  }
		);
	}

	/**
	 * Second stage after write-settings, which needs WRITE_EXTERNAL_STORAGE. If that is already
	 * granted, the sound is set at once and the pending values are cleared. Otherwise the
	 * permission is requested with requestType as the request code, sometimes after a rationale
	 * dialog, and onRequestPermissionsResult finishes the work.
	 */
	private void saveTrackAs(final int requestType, final int trackNumber) {
		pendingRequestType = requestType;
		pendingTrackIndex = trackNumber;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			  != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				showConfirmDialog(getString(R.string.file_save_permission_request),
					  new DialogInterface.OnClickListener() {
						  @Override
						  public final void onClick(DialogInterface dialogInterface, int which) {
							  switch (which) {
								  case DialogInterface.BUTTON_NEGATIVE:
									  pendingRequestType = -1;
									  pendingTrackIndex = -1;
									  break;
								  case DialogInterface.BUTTON_POSITIVE:
									  // pendingRequestType holds the same value as requestType
									  // here, so the result comes back under the matching
									  // RequestCode.
									  ActivityCompat.requestPermissions(Shoutcastradio_1578017945_83a315656b.this,
										    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										    pendingRequestType);
									  break;
								  default:
									  pendingRequestType = -1;
									  pendingTrackIndex = -1;
									  break;
							  }
						  }
					  },
					  new DialogInterface.OnCancelListener() {
						  @Override
						  public final void onCancel(DialogInterface dialogInterface) {
							  pendingRequestType = -1;
							  pendingTrackIndex = -1;
						  }
					  }
				);
			}
			else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					  requestType);
			}
		}
		else {
			// Permission has already been granted
			switch (requestType) {
				case RequestCode.SET_RINGTONE:
					setTrackAsSound(trackNumber, RingtoneManager.TYPE_RINGTONE);
					break;
				case RequestCode.SET_NOTIFICATION_SOUND:
					setTrackAsSound(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case RequestCode.SET_ALARM_SOUND:
					setTrackAsSound(trackNumber, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Finishes saveTrackAs after the permission prompt. An empty grantResults array means the
	 * prompt was cancelled, and nothing is set. The track index comes from pendingTrackIndex. The
	 * pending values are cleared afterwards for every request code, including codes passed to
	 * super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
		  String permissions[], int[] grantResults) {
		switch (requestCode) {
			case RequestCode.SET_RINGTONE:
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0
					  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case RequestCode.SET_NOTIFICATION_SOUND:
				if (grantResults.length > 0
					  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case RequestCode.SET_ALARM_SOUND:
				if (grantResults.length > 0
					  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Storage counts as usable only in the MEDIA_MOUNTED state, so read-only or removed storage
	 * makes setTrackAsSound refuse.
	 */
	private static boolean isExternalStorageMounted() {
		String storageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(storageState);
	}

	/**
	 * Treats the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE; a missing
	 * TelephonyManager also counts as a phone. This decides whether the ringtone option is offered
	 * and accepted.
	 */
	private boolean isGsmPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * On return from the write-settings screen, a granted permission restarts saveTrackAs with the
	 * stored type and index, which then handles the storage permission. A refusal drops the
	 * pending request. Other request codes only go to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case WRITE_SETTINGS_REQUEST:
				if (canWriteSettings()) {
					if (pendingRequestType != -1 && pendingTrackIndex != -1) {
						saveTrackAs(pendingRequestType, pendingTrackIndex);
					}
				}
				else {
					pendingRequestType = -1;
					pendingTrackIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binding callback for AudioService. On connect it takes the service from the binder,
	 * refreshes the UI and resumes the pause blink. It then reconciles playlists: an empty player
	 * receives this playlist, and a player already holding an equal playlist makes this screen
	 * adopt the player's instance. Any pending autoplay is handled last.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			updateNowPlayingUi();

			if (audioService != null && isPlayingPlaylist()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (blinkTask != null) {
						blinkTask.start();
					}
				}
			}

			Playlist localPlaylist = playlist;
			if (localPlaylist != null) {
				AudioService playerService = audioService;
				if (playerService != null) {
					Playlist playerPlaylist = playerService.getPlaylist();
					if (playerPlaylist == null || playerPlaylist.size() == 0) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
					}
					else if (playlist.isSameAs(playerPlaylist)) {
						// Adopting the player's instance keeps the current index and state in one
						// object shared with the player; the adapter is pointed at it as well.
						playlist = playerPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter playlistAdapter =
							  (PlaylistAdapter) trackList.getAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.setPlaylist(playerPlaylist);
						}
					}

					// An explicit AutoPlayTrack from the launching intent wins over the default
					// start at track 0. Both flags are cleared so a later reconnect does not start
					// playback again. Either plays only when the service is stopped or paused on
					// another playlist.
					boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
					if (autoPlayTrack >= 0) {
						if (mayPlay) {
							playTrackAt(autoPlayTrack);
						}
						autoPlayTrack = -1;
						autoPlayPending = false;
					}
					else if (autoPlayPending) {
						if (mayPlay) {
							playTrackAt(0);
						}
						autoPlayPending = false;
					}
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Binding callback for AudioCacheService. It selects the shared cache file, merges this
	 * screen's own cache file into it and deletes that file, then starts CacheSyncTask. The merge
	 * runs before the sync task starts.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.mergeAndDelete("Shoutcastradio_1578017945_83a315656b_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Shoutcastradio_1578017945_83a315656b.this;
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheStatus = null;
		}
	};

	/**
	 * Starts playback of one row. It marks the index as current and takes the item from the
	 * adapter; nothing more happens when the adapter has no item at that position or no player is
	 * bound. It hands the whole playlist to the player and sends the play action with TRACK_INDEX.
	 * Clearing trackTitleView makes the next updateNowPlayingUi read the title from the player
	 * again.
	 */
	private void playTrackAt(int position) {
		Playlist localPlaylist = playlist;
		if (localPlaylist != null) {
			localPlaylist.setCurrentIndex(position);
		}
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) trackList.getAdapter();
		AudioItem audioItem = playlistAdapter != null ? playlistAdapter.getItem(position) : null;
		if (audioItem != null) {
			AudioService playerService = audioService;
			if (playerService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null,
					  Shoutcastradio_1578017945_83a315656b.this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
				startService(playIntent);
				trackTitleView = null;
				// If the binding is gone, the same play intent is used to bind again; otherwise
				// the UI is refreshed immediately.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(playIntent, playerConnection,
						  Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlayingUi();
				}
			}
		}
	}

	/**
	 * Reuses one Toast, so quick successive mode changes replace the message instead of queueing;
	 * null or empty text shows nothing.
	 */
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
	 * Stores the title for saved state and writes it to the view, looking the view up again if
	 * onStop or playTrackAt cleared it.
	 */
	private void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Colors the player controls, title and time text. A value of -1 means take the text color
	 * from the toolbar theme; if that theme attribute does not resolve, the previous
	 * toolbarTextColor stays. The accent color comes from the same theme, with the text color as
	 * its fallback.
	 */
	private void applyToolbarColors(int defaultTextColor) {
		if (defaultTextColor == -1) {
			int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				int color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				toolbarTextColor = color;
			}
		}
		else {
			toolbarTextColor = defaultTextColor;
		}
		toolbarAccentColor = toolbarTextColor;

		int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			toolbarAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), toolbarTextColor);
		}

		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(toolbarTextColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(toolbarTextColor);
		}
		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if (stopView != null) {
			stopView.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Row tap; negative positions such as RecyclerView.NO_POSITION are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrackAt(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Builds the context menu for one row. Each item's id is the row position, and its group id
	 * selects the action that onContextItemSelected runs: 6 info, 1 ringtone, 2 notification, 3
	 * alarm, 4 share. An invalid position or a missing playlist gives an empty menu, and the info
	 * entry is offered only when the item exists.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isGsmPhone()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play resumes from the playlist's current index, or from 0 without a playlist, with
			// the player type set to 3 as elsewhere in this class.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
						  this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
						  playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go to the player when it is on this playlist. Otherwise only
				// the local current index moves, so the next Play starts from there.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceMode.MANUAL);
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				// Shuffle switches between SEQUENTIAL and SHUFFLE, based on the mode
				// getShuffleMode reports.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist
				// counts as OFF, so the first tap selects ONE_TRACK.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : null;
				if (repeatMode == null) {
					repeatMode = Playlist.RepeatMode.OFF;
				}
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

	/**
	 * Runs context menu actions. The item id carries the row position and the group id carries the
	 * action; -1 or an unknown group goes to super. Each sound action first checks write-settings
	 * access: with access it goes straight to saveTrackAs, without it through
	 * requestWriteSettingsAndSave.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		final int position = menuItem.getItemId();
		if (position != -1) {
			switch (menuItem.getGroupId()) {
				// Info stores the item in pendingItem before showDialog, because onPrepareDialog
				// reads it to start the right loader.
				case 6:
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							pendingItem = item;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				case 1: // Ringtone
					if (ringtoneAllowed) {
						if (canWriteSettings()) {
							saveTrackAs(RequestCode.SET_RINGTONE, position);
						}
						else {
							requestWriteSettingsAndSave(RequestCode.SET_RINGTONE, position);
						}
					}
					break;
				case 2: // Notification
					if (notificationAllowed) {
						if (canWriteSettings()) {
							saveTrackAs(RequestCode.SET_NOTIFICATION_SOUND, position);
						}
						else {
							requestWriteSettingsAndSave(RequestCode.SET_NOTIFICATION_SOUND, position);
						}
					}
					break;
				case 3: // Alarm
					if (alarmAllowed) {
						if (canWriteSettings()) {
							saveTrackAs(RequestCode.SET_ALARM_SOUND, position);
						}
						else {
							requestWriteSettingsAndSave(RequestCode.SET_ALARM_SOUND, position);
						}
					}
					break;
				// When getNowPlayingText returns an empty string, share uses a listening_to text
				// with the app name instead.
				case 4: // Share
					Intent intent = null;
					if (shareAllowed) {
						if (playlist != null) {
							AudioItem item = playlist.getItem(position);
							if (item != null) {
								String trackName = getNowPlayingText(item);
								if (trackName.length() == 0) {
									trackName = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackName);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Download and play wraps the play request in a PendingIntent and hands it to the
				// cache service to fire after the download. The request carries the track index,
				// player type 3, playlist id, manager action prefix, an optional title, and a
				// second PendingIntent that loads the saved playlist file. Live streams and items
				// that cannot be downloaded are skipped.
				case 11: // Download and play
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
							int nextId = IdGenerator.next();
							Playlist p = playlist;
							String title = item.title;

							Intent playIntent =
								  new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null,
										this, AudioService.class);
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
							if (p != null) {
								playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", p.id);
							}
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
								  Shoutcastradio_1578017945_83a315656b_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
							}

							Intent loadIntent = Shoutcastradio_1578017945_83a315656b_PlaylistManager.newLoadIntent(this,
								  "Shoutcastradio_1578017945_83a315656b_playlist.json");
							// Each PendingIntent gets its own request code from IdGenerator.next.
							// PendingIntents that differ only in extras would otherwise match, and
							// with flags 0 the existing one would be returned with its old extras.
							playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
								  PendingIntent.getService(this, IdGenerator.next(),
										loadIntent, 0));

							PendingIntent pendingIntent =
								  PendingIntent.getService(this, nextId, playIntent, 0);
							if (pendingIntent != null) {
								// When the cache service is bound, the download is requested
								// directly; otherwise a DOWNLOAD intent starts the service with
								// the same uri and autoplay intent.
								if (audioCacheService != null) {
									audioCacheService.download(item.uri, false, true, pendingIntent);
								}
								else {
									Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
										  getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
									downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(downloadIntent);
								}
								getEventName();
								getActivityTitleForAnalytics();
							}
							else {
								Toast.makeText(this,
									  R.string.error_unable_to_start_audio_service,
									  Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				// Download only: the same item checks as above, but AUTOPLAY is false and no play
				// intent is attached.
				case 12: // Download
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
							if (audioCacheService == null) {
								Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
									  getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
								downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
							else {
								audioCacheService.downloadFile(item.uri);
							}
						}
					}
					break;
				case 13: // Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							audioCacheService.cancelDownload(item.uri);
						}
					}
					break;
				case 14:
				case 15: // Play track
					playTrackAt(position);
					getEventName();
					getActivityTitleForAnalytics();
					break;
				// Pause and stop act only when this playlist is in the player and the row is its
				// current track.
				case 16: // Pause
					if (audioService != null && playlist != null
						  && playlist.isSameAs(audioService.getPlaylist())
						  && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							  Shoutcastradio_1578017945_83a315656b.this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null
						  && playlist.isSameAs(audioService.getPlaylist())
						  && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null,
							  Shoutcastradio_1578017945_83a315656b.this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				// Stream from start resets the cached progress to 0. If the row is the player's
				// current track, playback is stopped first. The list is redrawn only when
				// something changed.
				case 18: // Stream from start
					boolean statusChanged = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist())
							  && playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stopPlayback();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							statusChanged = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							statusChanged = true;
						}
						if (statusChanged) {
							RecyclerView.Adapter adapter = trackList.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Remove download uses the bound cache service or, without one, a DELETE intent to
				// the service.
				case 19: // Remove download
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							if (audioCacheService == null) {
								Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
									  getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
								startService(deleteIntent);
							}
							else {
								audioCacheService.deleteFile(item.uri);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Sets up the screen: inflates the radio controls into the ViewStub, wires the buttons,
	 * prepares the list and restores dialog and title state. It then decides how the playlist
	 * arrives. When the playlist manager is idle, an expandable playlist is loaded from its JSON
	 * file by the manager service, while a fixed one is built here from resource arrays and shown
	 * at once. If the manager is busy, only the flags and spinner are updated, and the list waits
	 * for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1578017945_83a315656b_activity_title);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated root keeps the id from its own layout instead of taking the
			// stub's id.
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null) {
				controlsStub.setVisibility(View.GONE);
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
		// trackList must exist before onStart registers AudioServiceReceiver, because that
		// receiver reads its adapter.
		trackList = (RecyclerView) findViewById(R.id.recycler);
		trackList.setHasFixedSize(true);
		trackLayoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(trackLayoutManager);
		if (themeId == -1) {
			themeId = AppInfo.getNameId(this);
		}

		boolean restoringTrackInfo;
		// A pending info item counts as restoring track info, which changes the max age sent with
		// the playlist load below. The keys read here must match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoringTrackInfo = true;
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
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		boolean fromNotification;
		if (intent != null) {
			// Autoplay applies only on a fresh start: a recreated activity ignores AutoPlayTrack,
			// and opening from the notification suppresses the default start at track 0.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		else {
			fromNotification = false;
		}
		autoPlayPending = savedInstanceState == null && !fromNotification;

		// Expandability is computed from the track type and track file resource arrays.
		if (!Shoutcastradio_1578017945_83a315656b_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
				  R.array.Shoutcastradio_1578017945_83a315656b_track_types,
				  R.array.Shoutcastradio_1578017945_83a315656b_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload a saved playlist once it is a day old, unless track info is being restored
				long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
				// The manager service reads the file and answers with a broadcast that
				// PlaylistManagerReceiver handles.
				Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.action.LOAD",
					  null, this, Shoutcastradio_1578017945_83a315656b_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
					  "Shoutcastradio_1578017945_83a315656b_playlist.json");
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadIntent);
			}
			else {
				// A fixed playlist is built from the four resource arrays with the same key and id
				// that expandPlaylist uses, repeat OFF and the current shuffle mode, and is shown
				// immediately.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Shoutcastradio_1578017945_83a315656b/radio_playlist_7";
				Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
					  R.array.Shoutcastradio_1578017945_83a315656b_track_files,
					  R.array.Shoutcastradio_1578017945_83a315656b_track_titles,
					  R.array.Shoutcastradio_1578017945_83a315656b_track_descriptions,
					  R.array.Shoutcastradio_1578017945_83a315656b_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
				resourceExpander.id = getClass().getName();
				playlist = resourceExpander.build();
				refreshTrackList();
			}
		}
		else {
			// While a load is running, the expandable flag is recomputed only on a fresh start;
			// after recreation the saved value is kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
					  R.array.Shoutcastradio_1578017945_83a315656b_track_types,
					  R.array.Shoutcastradio_1578017945_83a315656b_track_files);
			}
			if (Shoutcastradio_1578017945_83a315656b_PlaylistManager.isExpanding(this)) {
				updateRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
		// Passing -1 takes the text color from the toolbar theme until a palette swatch arrives.
		applyToolbarColors(-1);
	}

	/**
	 * Saves the list scroll row and current track on every pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter, then asks the manager
	 * service to write it to the JSON file. The setter runs before the service is started.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.action.SAVE",
			  null, this, Shoutcastradio_1578017945_83a315656b_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
			  "Shoutcastradio_1578017945_83a315656b_playlist.json");
		Shoutcastradio_1578017945_83a315656b_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadBanner(this,
			  (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels any running info load and drops the pending item and the player reference.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels
	 * the cache sync, unbinds both services and unregisters the three receivers. Cached views are
	 * forgotten so they are looked up again after a restart, and the spinner is stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Shoutcastradio_1578017945_83a315656b_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
	}

	/**
	 * Background pass that brings the cache records in line with disk and player state for each
	 * item of the playlist, stopping early when cancelled. It returns whether any record changed,
	 * and onPostExecute then redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1578017945_83a315656b activity;

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground(Object[] arguments) {
			boolean statusChanged;
			Playlist localPlaylist = activity.playlist;
			statusChanged = false;
			if (localPlaylist != null && activity.audioCacheService != null) {
				// A file on disk is checked only when CacheSettings.isCacheEnabled() is true;
				// otherwise fileFound stays false for every item.
				boolean autoDelete = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

				AudioService playerService = activity.audioService;
				// With a bound player the pass also updates play state. The current item is taken
				// from the player only when it holds this playlist; otherwise currentItem is
				// AudioItem.empty().
				if (playerService != null) {
					boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem = playingPlaylist
						  ? activity.audioService.getCurrentItem()
						  : AudioItem.empty();
					int size = activity.playlist.size();
					statusChanged = false;
					for (int i = 0; i < size && !isCancelled(); i++) {
						boolean isCurrent;
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String itemPath = item.uri;
							isCurrent = item.isSameAs(currentItem);
							if (activity.audioCacheService.isDownloaded(itemPath)) {
								CacheItem trackState = activity.audioCacheService.getCacheItem(itemPath);
								// A locked record whose file is not confirmed is unlocked. An
								// unlocked DOWNLOADED record is locked when its file exists and
								// reset to NONE when it does not; both cases count as a change.
								if (trackState.locked) {
									boolean fileFound = false;
									if (autoDelete
										  && activity.audioCacheService != null
										  && trackState.fileName != null
										  && trackState.fileName.length() > 0
										  ) {
										File file = new File(activity.audioCacheService.getFilePath(trackState.fileName));
										fileFound = file.exists();
									}
									if (!fileFound) {
										activity.audioCacheService.setLocked(itemPath, false);
										statusChanged = true;
									}
								}
								else if (trackState.state == CacheItem.CacheState.DOWNLOADED) {
									boolean fileFound = false;
									if (autoDelete
										  && activity.audioCacheService != null
										  && trackState.fileName != null
										  && trackState.fileName.length() > 0
										  ) {
										File file = new File(activity.audioCacheService.getFilePath(trackState.fileName));
										fileFound = file.exists();
									}
									if (fileFound) {
										activity.audioCacheService.setLocked(itemPath, true);
									}
									else {
										activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.NONE);
									}
									statusChanged = true;
								}
								// Queued items are downloaded when auto download is on. A PLAYING
								// or STREAMING mark on any row other than the player's current one
								// is reset to STOPPED.
								CacheItem.CacheState playerStatus = trackState.state;
								if (autoDownload && playerStatus == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										activity.audioCacheService.downloadFile(item.uri);
									}
								}
								else if ((playerStatus == CacheItem.CacheState.PLAYING
									  || playerStatus == CacheItem.CacheState.STREAMING
									  )) {
									if (!playingPlaylist || !isCurrent) {
										activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.STOPPED);
										statusChanged = true;
									}
								}
							}
							// The player's current row gets STREAMING, PLAYING or PAUSED from the
							// live player state, whether or not it is downloaded.
							if (playingPlaylist && isCurrent) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.STREAMING);
									}
									else {
										activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.PLAYING);
									}
									statusChanged = true;
								}
								else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.PAUSED);
									statusChanged = true;
								}
							}
						}
					}
				}
				else {
					// Without a player only the lock and file checks run. Items that are locked
					// with their file present, or not DOWNLOADED, are skipped and do not count as
					// a change.
					int size = activity.playlist.size();
					statusChanged = false;
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String itemPath = item.uri;
							if (activity.audioCacheService.isDownloaded(itemPath)) {
								CacheItem trackState = activity.audioCacheService.getCacheItem(itemPath);
								if (trackState.locked) {
									boolean fileFound = false;
									if (autoDelete
										  && activity.audioCacheService != null
										  && trackState.fileName != null
										  && trackState.fileName.length() > 0
										  ) {
										File file = new File(activity.audioCacheService.getFilePath(trackState.fileName));
										fileFound = file.exists();
									}
									if (fileFound) {
										continue;
									}
									activity.audioCacheService.setLocked(itemPath, false);
								}
								else if (trackState.state != CacheItem.CacheState.DOWNLOADED) {
									continue;
								}
								else {
									boolean fileFound = false;
									if (autoDelete
										  && activity.audioCacheService != null
										  && trackState.fileName != null
										  && trackState.fileName.length() > 0
										  ) {
										File file = new File(activity.audioCacheService.getFilePath(trackState.fileName));
										fileFound = file.exists();
									}
									if (fileFound) {
										activity.audioCacheService.setLocked(itemPath, true);
									}
									else {
										activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.NONE);
									}
								}
								statusChanged = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return statusChanged;
		}

		/**
		 * Redraws only when the task was not cancelled, something changed and the list still
		 * exists.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			boolean statusChanged = (Boolean) result;
			if (!isCancelled()
				  && statusChanged
				  && activity.trackList != null) {
				RecyclerView.Adapter adapter = activity.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Binds the player with a START intent unless it is already bound or binding, binds the cache
	 * service, and registers the player, ringtone and playlist manager receivers with the local
	 * broadcast manager. Each receiver is created only while its field is null, and onStop sets it
	 * back to null, so repeated starts do not register twice.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound) {
			if (!serviceBinding) {
				serviceBinding = true;
				Intent playIntent = new Intent(
					  "com.mivorio.dev516441.app513259.audio.action.START", null,
					  this, AudioService.class);
				playIntent.putExtra(
					  "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
				bindService(playIntent, playerConnection,
					  Context.BIND_AUTO_CREATE);
			}
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				  "com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(
					  audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				  "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(
					  ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
				  "com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(
					  playlistReceiver, filter);
			}
		}
		updateNowPlayingUi();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Stores the first fully visible row in this activity's private preferences, using 0 when no
	 * row is fully visible. It also stores the playlist's player state name and current index.
	 * refreshTrackList restores the scroll row.
	 */
	private void saveListState() {
		if (trackLayoutManager != null) {
			int firstVisiblePosition =
				  trackLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisiblePosition == RecyclerView.NO_POSITION) {
				firstVisiblePosition = 0;
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(SAVED_LIST_POSITION, firstVisiblePosition);
					if (playlist != null) {
						editor.putString("playerState",
							  playlist.playerState.name());
						editor.putInt("currentTrack",
							  playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls to the saved row, or to 0 when nothing was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int firstVisiblePosition =
				  prefs.getInt(SAVED_LIST_POSITION, 0);
			if (trackLayoutManager != null) {
				trackLayoutManager.scrollToPosition(firstVisiblePosition);
			}
		}
	}

	/**
	 * Writes the fields that onCreate reads back. The info dialog's scroll offset is read from its
	 * scroll view at this moment when the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", trackTitle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * retainingInstance is raised here and lowered again in onPause.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Builds the two managed dialogs. The info dialog's view is kept in trackInfoView so
	 * onPrepareDialog and onSaveInstanceState can reach it, and closing the dialog by OK or by
	 * cancel clears showingTrackInfo. Cancelling the progress dialog cancels the running loader
	 * and removes the dialog, so it is rebuilt the next time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
					  .setCancelable(true)
					  .setView(trackInfoView)
					  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						  @Override
						  public final void onClick(DialogInterface dialog, int whichButton) {
							  showingTrackInfo = false;
						  }
					  })
					  .setOnCancelListener(new DialogInterface.OnCancelListener() {
						  @Override
						  public final void onCancel(DialogInterface dialog) {
							  showingTrackInfo = false;
						  }
					  })
					  .create();
				break;
			case DIALOG_GET_TRACK_INFO:
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GET_TRACK_INFO);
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
	protected boolean isParentReachable() {
		return themeHelper.isReachable(this, "material");
	}

	private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();

	private static boolean enabled = true;

	/**
	 * Fills the managed dialogs each time they are shown. For the progress dialog it starts the
	 * loader that fits pendingItem: live streams query stream stats when isNewHtml allows it,
	 * assets are read through an AssetFileDescriptor, and other items go through HtmlInfoTask. The
	 * callbacks post their UI work through handler, which was created with the activity, so dialog
	 * changes run on its main looper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_GET_TRACK_INFO:
				// Without a pending item there is nothing to load, so the progress dialog removes
				// itself.
				final AudioItem item = pendingItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewHtml(item.uri)) {
							pendingItem = item;
							StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.Listener() {
								@Override
								public void onStatsLoaded(final ShoutcastStats stats) {
									showTrackInfo(item, stats);
								}

								@Override
								public void onStatsFailed(final String url) {
									trackInfoTask = null;
									pendingItem = null;
									if (handler != null) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												removeDialog(DIALOG_GET_TRACK_INFO);
												Toast.makeText(Shoutcastradio_1578017945_83a315656b.this, item.title,
													  Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							});
							trackInfoTask = streamInfoTask;
							streamInfoTask.execute(new String[]{item.uri});
						}
						else {
							// When isNewHtml rejects the uri, the info dialog opens with empty
							// stats and no network call.
							showTrackInfo(item, ShoutcastStats.empty());
						}
					}
					else {
						pendingItem = item;
						TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
							@Override
							public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null) handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GET_TRACK_INFO);
										// An empty or missing loaded title falls back to the
										// playlist item's title.
										trackInfoTitle = (title != null
											  && title.length() > 0)
											  ? title
											  : item.title;
										trackInfoAlbum = album;
										trackInfoArtist = artist;
										trackInfoYear = year;
										// Local tracks have no stream section, so it is set to an
										// empty string and the dialog hides it.
										trackInfoShoutcast = "";
										trackInfoDescription = item.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;

										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}

							@Override
							public void onTrackInfoFailed() {
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null) handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GET_TRACK_INFO);
										Toast.makeText(Shoutcastradio_1578017945_83a315656b.this, item.title,
											  Toast.LENGTH_SHORT).show();
									}
								});
							}
						};
						if (item.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
							trackInfoTask = assetInfoTask;
							try {
								// Asset paths are relative to the playlist folder when one is set;
								// for example folder "music" and uri "a.mp3" open music/a.mp3.
								String filePath = item.uri;
								String folder = playlist != null ? playlist.folder : null;
								if (folder != null && !"".equals(folder)) {
									filePath = folder + "/" + filePath;
								}
								assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
							} catch (IOException e) {
								// An asset that cannot be opened ends the load like a failure: the
								// item title is shown in a toast and the progress dialog is
								// removed.
								e.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null) handler.post(new Runnable() {
									@Override
									public final void run() {
										removeDialog(DIALOG_GET_TRACK_INFO);
										Toast.makeText(Shoutcastradio_1578017945_83a315656b.this, item.title, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						else {
							HtmlInfoTask htmlInfoTask = new HtmlInfoTask(infoListener);
							trackInfoTask = htmlInfoTask;
							htmlInfoTask.execute(new String[]{item.uri});
						}
					}
				}
				else if (handler != null) handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_GET_TRACK_INFO);
					}
				});
				break;
			case DIALOG_TRACK_INFO:
				// Each section (artist, album, year, stream stats, description) shows its heading,
				// line and text only when its text is non-empty, and hides all three otherwise.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (textView != null) {
							textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
								  ? trackInfoTitle : getString(R.string.track_has_no_title));
						}

						View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
						View artistLineView = trackInfoView.findViewById(R.id.artist_line);
						TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
							if (artistHeadingView != null) {
								artistHeadingView.setVisibility(View.VISIBLE);
							}
							if (artistLineView != null) {
								artistLineView.setVisibility(View.VISIBLE);
							}
							if (artistTextView != null) {
								artistTextView.setText(trackInfoArtist);
								artistTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (artistHeadingView != null) {
								artistHeadingView.setVisibility(View.GONE);
							}
							if (artistLineView != null) {
								artistLineView.setVisibility(View.GONE);
							}
							if (artistTextView != null) {
								artistTextView.setVisibility(View.GONE);
							}
						}

						View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
						View albumLineView = trackInfoView.findViewById(R.id.album_line);
						TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
							if (albumHeadingView != null) {
								albumHeadingView.setVisibility(View.VISIBLE);
							}
							if (albumLineView != null) {
								albumLineView.setVisibility(View.VISIBLE);
							}
							if (albumTextView != null) {
								albumTextView.setText(trackInfoAlbum);
								albumTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (albumHeadingView != null) {
								albumHeadingView.setVisibility(View.GONE);
							}
							if (albumLineView != null) {
								albumLineView.setVisibility(View.GONE);
							}
							if (albumTextView != null) {
								albumTextView.setVisibility(View.GONE);
							}
						}

						View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
						View yearLineView = trackInfoView.findViewById(R.id.year_line);
						TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear != null && trackInfoYear.length() > 0) {
							if (yearHeadingView != null) {
								yearHeadingView.setVisibility(View.VISIBLE);
							}
							if (yearLineView != null) {
								yearLineView.setVisibility(View.VISIBLE);
							}
							if (yearTextView != null) {
								yearTextView.setText(trackInfoYear);
								yearTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (yearHeadingView != null) {
								yearHeadingView.setVisibility(View.GONE);
							}
							if (yearLineView != null) {
								yearLineView.setVisibility(View.GONE);
							}
							if (yearTextView != null) {
								yearTextView.setVisibility(View.GONE);
							}
						}

						View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
						View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							if (shoutcastHeadingView != null) {
								shoutcastHeadingView.setVisibility(View.VISIBLE);
							}
							if (shoutcastLineView != null) {
								shoutcastLineView.setVisibility(View.VISIBLE);
							}
							if (shoutcastTextView != null) {
								shoutcastTextView.setText(trackInfoShoutcast);
								shoutcastTextView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (shoutcastHeadingView != null) {
								shoutcastHeadingView.setVisibility(View.GONE);
							}
							if (shoutcastLineView != null) {
								shoutcastLineView.setVisibility(View.GONE);
							}
							if (shoutcastTextView != null) {
								shoutcastTextView.setVisibility(View.GONE);
							}
						}

						View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
						View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
						TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
							if (descriptionHeadingView != null) {
								descriptionHeadingView.setVisibility(View.VISIBLE);
							}
							if (descriptionLineView != null) {
								descriptionLineView.setVisibility(View.VISIBLE);
							}
							if (descriptionTextView != null) {
								descriptionTextView.setText(trackInfoDescription);
								descriptionTextView.setVisibility(View.VISIBLE);

								// The scroll offset is applied in a posted runnable, after the
								// dialog has been laid out, which restores the offset saved across
								// recreation.
								ScrollView scrollView =
									  (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									final ScrollView finalScrollView = scrollView;
									scrollView.post(new Runnable() {
										@Override
										public final void run() {
											finalScrollView.scrollTo(0, Shoutcastradio_1578017945_83a315656b.this.trackInfoScrollY);
										}
									});
								}
							}
						}
						else {
							if (descriptionHeadingView != null) {
								descriptionHeadingView.setVisibility(View.GONE);
							}
							if (descriptionLineView != null) {
								descriptionLineView.setVisibility(View.GONE);
							}
							if (descriptionTextView != null) {
								descriptionTextView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Turns stream stats into the info dialog content on the handler. A null stats object, or the
	 * same instance that ShoutcastStats.empty() returns (compared by reference), gives just the
	 * item title. Otherwise the song title is added after a blank line, and the stream section
	 * lists online status, current and unique listeners, peak, maximum and bitrate, one per line.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) handler.post(new Runnable() {
			@Override
			public void run() {
				String shoutcastText;
				removeDialog(DIALOG_GET_TRACK_INFO);
				if (stats == null || stats == ShoutcastStats.empty()) {
					trackInfoTitle = item.title;
					shoutcastText = "";
				}
				else {
					String lineSeparator = System.getProperty("line.separator");
					trackInfoTitle = stats.getSongTitle().length() > 0
						  ? item.title + lineSeparator + lineSeparator + stats.getSongTitle()
						  : item.title;
					shoutcastText = getString(stats.status != 0
						  ? R.string.metadata_status_online
						  : R.string.metadata_status_offline
					) + lineSeparator +
						  getString(R.string.metadata_current_listeners,
								stats.currentListeners,
								stats.uniqueListeners) + lineSeparator +
						  getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator +
						  getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator +
						  getString(R.string.metadata_bitrate, stats.bitrate);
				}
				trackInfoShoutcast = shoutcastText;
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;
				showingTrackInfo = true;

				showDialog(DIALOG_TRACK_INFO);

				isNewHtml(item.uri);
			}
		});
	}

	/**
	 * Inflates the radio menu and either pins share as an always-shown action or removes it. The
	 * refresh item is kept only for expandable playlists, and a refresh requested before the menu
	 * existed is started here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supportedMenu = false;
		MenuInflater inflater = getMenuInflater();
		int menuResId = R.menu.radio_list_options_menu;

		inflater.inflate(menuResId, menu);
		if (shareMenuVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				updateRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean menuCreated = super.onCreateOptionsMenu(inflater, menu, supportedMenu);
		return menuCreated;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean menuPrepared = super.onPrepareOptionsMenu(menu);
		return menuPrepared;
	}

	/**
	 * Handles the options menu. The shuffle items fall through to super because selected stays
	 * false, and the repeat items need a playlist. Share prefers the player's now-playing text
	 * plus the current item's url, then the local current item, then a listening_to text with the
	 * app name.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Playlist localPlaylist;
		boolean selected = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				selected = true;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				localPlaylist = playlist;
				if (localPlaylist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					selected = true;
				}
				break;
			case R.id.repeat_mode_all:
				localPlaylist = playlist;
				if (localPlaylist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					selected = true;
				}
				break;
			case R.id.repeat_mode_single:
				localPlaylist = playlist;
				if (localPlaylist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					selected = true;
				}
				break;
			case R.id.share:
				String nowPlaying = "";
				if (audioService != null && audioService.hasTrack()) {
					String trackName = audioService.getNowPlayingText();
					if (trackName != null
						  && trackName.length() > 0
						  && !trackName.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, trackName);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasUrl()) {
						if (nowPlaying.length() > 0) {
							nowPlaying = nowPlaying + " ";
						}
						nowPlaying = nowPlaying + currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlaying = getNowPlayingText(playlist.getCurrentItem());
				}
				if (nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(intent);
				selected = true;
				break;
			case R.id.stop:
				AudioService localPlayerService = audioService;
				if (localPlayerService != null) {
					Intent stopIntent = new Intent(localPlayerService.getStopAction(), null,
						  Shoutcastradio_1578017945_83a315656b.this, localPlayerService.getClass());
					startService(stopIntent);
				}
				selected = true;
				break;
			// Refresh saves the scroll row and rebuilds the playlist from its resource sources.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				selected = true;
				break;
		}
		if (!selected) {
			selected = super.onOptionsItemSelected(item);
		}
		return selected;
	}

	/**
	 * Applies the shuffle mode to both the local playlist and the player's playlist, which may be
	 * separate objects. It persists the mode under PLAYLIST_MODE so getShuffleMode prefers it
	 * later.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
		Playlist localPlaylist = playlist;
		if (localPlaylist != null) {
			localPlaylist.shuffleMode = shuffleMode;
		}
		localPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (localPlaylist != null) {
			localPlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
					  shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the repeat mode to the player and the local playlist and saves it under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		AudioService localPlayerService = audioService;
		if (localPlayerService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		Playlist localPlaylist = playlist;
		if (localPlaylist != null) {
			localPlaylist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getPrefs();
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
	 * Builds share text. With a title, the non-empty artist, album and year are added in
	 * parentheses, separated by commas, followed by a space and the url when the item has one.
	 * Example: title Song, no artist, album Live, year 1999 gives "Song (Live, 1999)". Without a
	 * title only the uri is used. The result is always wrapped in the listening_to string, even
	 * when empty.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			if (item.title != null && item.title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				String trackName;

				trackName = item.title;
				if (hasArtist || hasAlbum || hasYear) {
					trackName = trackName + " (";
					if (hasArtist) {
						trackName = trackName + artist;
						if (hasAlbum) {
							trackName = trackName + ", " + album;
						}
						if (hasYear) {
							trackName = trackName + ", " + year;
						}
					}
					else if (hasAlbum) {
						trackName = trackName + album;
						if (hasYear) {
							trackName = trackName + ", " + year;
						}
					}
					else if (hasYear) {
						trackName = trackName + year;
					}
					trackName = trackName + ")";
				}

				nowPlayingText = trackName;
				if (item.hasUrl()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText = nowPlayingText + " ";
					}
					nowPlayingText = nowPlayingText + item.uri;
				}
			}
			else {
				String byUrl = item.uri;
				if (byUrl != null && byUrl.length() > 0) {
					nowPlayingText = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * One listener serves both buttons; callers tell them apart by the which argument, and a
	 * back-cancel goes to cancelListener.
	 */
	private void showConfirmDialog(String query,
		  DialogInterface.OnClickListener clickListener,
		  DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
			  .setMessage(query)
			  .setPositiveButton(android.R.string.ok, clickListener)
			  .setNegativeButton(android.R.string.cancel, clickListener)
			  .setOnCancelListener(cancelListener)
			  .create()
			  .show();
	}

	/**
	 * Key for the saved first visible row in the per-activity preferences.
	 */
	private static final String SAVED_LIST_POSITION = "listIndex";

	/**
	 * The adapter is created once and afterwards only given the new list. Autoplay is one-shot:
	 * the pending flags are cleared even when nothing plays. A track plays only when the player is
	 * stopped, or paused on a different list.
	 */
	private void refreshTrackList() {
		if (trackList == null) return;

		// Set or update the adapter
		if (trackList.getAdapter() == null) {
			trackList.setAdapter(new PlaylistAdapter(this, this, this,
				  playlist, R.layout.audio_list_row_shoutcastradio_1578017945_83a315656b));
		}
		else {
			PlaylistAdapter playlistAdapter =
				  (PlaylistAdapter) trackList.getAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}
		// The scroll row is restored after the adapter has received the new list.
		restoreListPosition();

		Playlist localPlaylist = playlist;
		AudioService playerService = audioService;
		// Without a bound player the autoplay flags are kept, so playerConnection handles them
		// when it connects.
		if (localPlaylist != null && playerService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = localPlaylist
					  .isSameAs(playerService.getPlaylist());
				if (playerService.isStopped()
					  || playerService.isPaused() && !samePlaylist
					  ) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else if (!autoPlayPending) {
				return;
			}
			else {
				boolean samePlaylist = localPlaylist
					  .isSameAs(playerService.getPlaylist());
				if (playerService.isStopped()
					  || playerService.isPaused() && !samePlaylist
					  ) {
					playTrackAt(0);
				}
				autoPlayPending = false;
			}
		}
	}

	// Hands the new playlist to the player, keeping the current track position when the player is already on it
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null) {
				Playlist.prepare();
				// When the player holds a different object, it is replaced only if isSameAs says
				// it is the same playlist; otherwise the method returns and leaves the player
				// alone. The current index comes from the player's index. If that index is -1 or
				// no longer points at the playing item, the playing item is looked up in the new
				// list, first as an item and then by uri. Example: the player's index is 4 but
				// item 4 is not the playing item, which sits at 6 in the new list, so 6 becomes
				// current.
				if (playerPlaylist != playlist) {
					if (!playerPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = playerPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(playerPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.uri);
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player's playback state is copied onto the new list before it replaces the
				// player's list.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Handles the playlist manager's replies. A loaded or expanded playlist replaces the local
	 * one, is set to repeat OFF and the current shuffle mode, is synced into the player and is
	 * shown. A failed load falls back to expanding from the resource arrays.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean playNow;
				Playlist.RepeatMode repeatMode;
				Playlist.ShuffleMode shuffleMode;

				AudioService playerService = audioService;
				// playNow is computed before the playlist is replaced, so it is checked against
				// the old local list: true when there is no player, the player has no list, or the
				// player held this screen's list.
				playNow = playerService == null
					  || playerService.getPlaylist() == null
					  || playerService.getPlaylist().isSameAs(playlist);
				repeatMode = Playlist.RepeatMode.OFF;
				shuffleMode = getShuffleMode();
				Playlist selected = Shoutcastradio_1578017945_83a315656b_PlaylistManager.getCurrentPlaylist();
				if (selected != null) {
					playlist = selected;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshTrackList();
					// The loaded list is written back through savePlaylist, which publishes it to
					// the manager before asking for the save.
					savePlaylist();
					if (playNow && audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateNowPlayingUi();
					if (audioService != null && isPlayingPlaylist()
						  && audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkTask != null) {
							blinkTask.start();
						}
					}
				}
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playNow;
				Playlist.RepeatMode repeatMode;
				Playlist.ShuffleMode shuffleMode;

				AudioService playerService = audioService;
				playNow = playerService == null
					  || playerService.getPlaylist() == null
					  || playerService.getPlaylist().isSameAs(playlist);
				repeatMode = Playlist.RepeatMode.OFF;
				shuffleMode = getShuffleMode();
				Playlist localPlaylist = Shoutcastradio_1578017945_83a315656b_PlaylistManager.getCurrentPlaylist();
				if (localPlaylist != null) {
					playlist = localPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshTrackList();
					if (playNow && audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// Expanded lists are not saved here because the expand request already set
				// SAVE_AFTER_EXPANDING. The spinner is stopped even when no playlist was
				// delivered.
				hideRefreshProgress();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING changes the UI, by stopping the spinner. The status must be
				// a PlaylistStatus name, because Enum.valueOf throws on any other value.
				String statusValue = intent.getStringExtra(
					  "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					switch (status) {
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
	 * Starts a rebuild. A playlist built from a fresh expander, with the same key, id and modes as
	 * the fixed case, is published as the manager's current playlist. The service gets the
	 * resource array ids, the target file name and SAVE_AFTER_EXPANDING. The spinner starts now
	 * and stops on PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017945_83a315656b.PlaylistManager.action.EXPAND", null,
			  getApplicationContext(), Shoutcastradio_1578017945_83a315656b_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Shoutcastradio_1578017945_83a315656b/radio_playlist_7";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.id = getClass().getName();
		Shoutcastradio_1578017945_83a315656b_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578017945_83a315656b_track_files);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578017945_83a315656b_track_titles);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578017945_83a315656b_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578017945_83a315656b_track_types);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017945_83a315656b_playlist.json");
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		updateRefreshProgress();
	}

}
