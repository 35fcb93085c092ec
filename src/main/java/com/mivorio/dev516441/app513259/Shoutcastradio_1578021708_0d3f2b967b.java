/*
 * Shows a fixed radio playlist and controls its playback through a bound AudioService, with a
 * bound AudioCacheService tracking downloads. The playlist is built from resource arrays, or
 * loaded and expanded by the playlist manager service, which reports back through local
 * broadcasts. List taps, control buttons and menu items become intents started on those services,
 * and the inner receivers turn their broadcasts into title, time, seek bar and button updates.
 * onStart binds both services and registers the receivers, and onStop undoes all of it, so the
 * service fields can be null whenever the screen is not started. Track info is fetched by
 * background tasks behind dialog 3 and shown in dialog 2.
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
import android.text.format.DateUtils;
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

public class Shoutcastradio_1578021708_0d3f2b967b extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	private static boolean sEnabled = true;
	/**
	 * One checker shared by every instance of this screen; isParentReachable asks it with the
	 * "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Set true in onRetainCustomNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	/**
	 * Remembers a request to show refresh progress made before the options menu existed;
	 * onCreateOptionsMenu replays it, and it survives restarts through the saved state.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept or removed from the menu.
	 */
	private boolean needRefresh;
	private MenuItem refreshItem;
	/**
	 * Result of Playlist.isExpandable for this screen's resource arrays; it gates saving the
	 * playlist in onStop and refreshing the ad in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh launch that did not come from a notification; the first auto-play
	 * attempt in refreshList or onServiceConnected clears it, so track 0 is started at most once.
	 */
	private boolean autoPlayPending;

	private TextView trackTitleView;
	private TextView currentTimeView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * -1 marks "not fetched yet", so onCreate asks AppInfo for the value only once per instance.
	 */
	int defaultColor = -1;
	/**
	 * Sound type (1 ringtone, 2 notification, 3 alarm) waiting on a permission round trip, with
	 * pendingTrackIndex holding its list position; -1 means nothing is pending, and every exit
	 * path of that round trip resets both.
	 */
	private int pendingPermission = -1;
	private int pendingTrackIndex = -1;
	private Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	private TrackInfoLoader trackInfoLoader;

	/**
	 * Created once and reused by showToast, so each new message replaces the text of the same
	 * toast.
	 */
	private Toast toast = null;
	/**
	 * Replaced by applyTheme, which runs from onCreate and again when the toolbar swatch arrives.
	 */
	private int themeColor = -536870913;
	private int accentColor = -536870913;
	/**
	 * serviceBound is true between onServiceConnected and onStop; serviceRequested is set as soon
	 * as a bind is issued, so onStart and playTrack do not bind a second time while the first bind
	 * is still pending.
	 */
	private boolean serviceBound = false;
	private boolean serviceRequested = false;
	private int toolbarColor;
	/**
	 * Last text given to setTrackTitle; it is saved across restarts and compared with the no_track
	 * string to decide whether a stopped player blanks the title.
	 */
	private String statusText;
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	private boolean showShareMenu = true;
	/**
	 * Flipped on every blink tick to alternate the time view between visible and invisible.
	 */
	private boolean timeVisible = false;
	/**
	 * Both service references are set only from their ServiceConnection callbacks and may be null
	 * at any time outside a bound period.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on that thread;
	 * showTrackInfo and the track info listeners rely on it to touch dialogs.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Track index taken from the AutoPlayTrack launch extra on a fresh start; -1 means none, and
	 * it is cleared after the first auto-play attempt.
	 */
	private int autoPlayTrack = -1;
	private AudioServiceReceiver audioServiceReceiver;
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheSyncTask;
	/**
	 * Contents of the track info dialog (id 2), filled by showTrackInfo or the TrackInfoTask
	 * listener, read by onPrepareDialog, and saved in onSaveInstanceState so the dialog can be
	 * rebuilt after a restart.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog's scroll view, captured on save and reapplied
	 * after the dialog is laid out.
	 */
	int trackInfoScrollY;

	/**
	 * Builds share text for one item: the title, then a bracketed list of whichever of album,
	 * artist and year are non-empty, joined by commas, then the uri when hasUrl() is true, all
	 * passed as the argument of the listening_to string. Example: title Song, no album, artist
	 * Band, year 1999 and a uri gives "Song (Band, 1999)" plus a space and the uri. An item
	 * without a title falls back to its uri alone, and a null item passes an empty name.
	 */
	private String nowPlayingText(AudioItem item) {
		String trackName = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The bracket is opened only when at least one of the three parts exists, so a
				// title with none of them gets no empty "()".
				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if (hasAlbum) {
						title = title + album;
						if (hasArtist) {
							title = title + ", " + artist;
						}
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasArtist) {
						title = title + artist;
						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasYear) {
						title = title + year;
					}
					title = title + ")";
				}
				// The uri is appended only on the titled path; an untitled item already uses its
				// uri as the whole name.
				if (item.hasUrl()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
				trackName = title;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					trackName = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Stores the type and index before any dialog opens, so the dialog callbacks and
	 * onRequestPermissionsResult can continue the request. The type doubles as the permission
	 * request code, which is how onRequestPermissionsResult maps 1, 2 and 3 back to ringtone,
	 * notification and alarm. With storage permission already granted the sound is set at once and
	 * the pending values are cleared.
	 */
	private void setAsSoundWithPermission(int type, int index) {
		pendingPermission = type;
		pendingTrackIndex = index;
		// Check if we have write permission
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// A rationale is wanted, so the user confirms first; the positive button issues
				// the real request using pendingPermission as its code.
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// User approves permission request
										ActivityCompat.requestPermissions(
												Shoutcastradio_1578021708_0d3f2b967b.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermission);
										break;

									// Negative falls through into default, so refusing and any
									// other button both drop the pending request.
									case DialogInterface.BUTTON_NEGATIVE:
										// User does not approve permission request
									default:
										pendingPermission = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							// Cancelling by back or outside touch does not call onClick, so the
							// pending values are cleared here as well.
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermission = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				// There is no rationale to show
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		} else {
			// Maps the menu type number to the RingtoneManager type; other numbers set nothing but
			// still clear the pending values below.
			switch (type) {
				case 1:
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setAsSound(index, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingPermission = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Fills the info fields for a live stream and switches from the progress dialog (3) to the
	 * info dialog (2). The work is posted through handler so the dialog changes run on the
	 * activity's thread whichever thread delivers the stats. The task and pending item are cleared
	 * first, so onSaveInstanceState stops saving the item and the progress dialog's cancel
	 * listener finds no task to cancel.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					String message;
					// No stats, or the shared empty instance, gives just the item title and an
					// empty message, which makes onPrepareDialog hide the stream section.
					if (stats == null || stats == ShoutcastStats.empty()) {
						trackInfoTitle = item.title;
						message = "";
					} else {
						String space = System.getProperty("line.separator");
						// With a song title the dialog title becomes the item title, a blank line,
						// then the song title; the message lists online or offline (status not
						// zero counts as online), current and unique listeners, peak, maximum and
						// bitrate on separate lines.
						trackInfoTitle = stats.getSongTitle().length() > 0
								? item.title + space + space + stats.getSongTitle() : item.title;
						message = getString(
								stats.status != 0 ? R.string.metadata_status_online
										: R.string.metadata_status_offline)
								+ space +
								getString(R.string.metadata_current_listeners, stats.currentListeners,
										stats.uniqueListeners)
								+ space +
								getString(R.string.metadata_peak_listeners, stats.peakListeners)
								+ space +
								getString(R.string.metadata_max_listeners, stats.maxListeners)
								+ space +
								getString(R.string.metadata_bitrate, stats.bitrate);
					}
					trackInfoShoutcast = message;
					// Artist, album and year are blanked so onPrepareDialog hides those rows,
					// which only file tracks fill.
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
	 * Applies the mode to the screen's playlist and to the service's playlist, which can be
	 * separate objects, then persists it under PLAYLIST_MODE. currentShuffleMode reads that key
	 * first, so the saved value wins over either playlist afterwards. The toast appears only for
	 * non-empty text; the options menu passes null to stay silent.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}

		Playlist localPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (localPlaylist != null) {
			localPlaylist.shuffleMode = mode;
		}

		SharedPreferences prefs = prefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a following currentShuffleMode call already sees
				// the new value.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Same pattern as setShuffleMode for repeat: the service is told through setRepeatMode, the
	 * local playlist field is updated, and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		SharedPreferences prefs = prefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by the which argument; cancelling is
	 * reported only through the separate cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
									DialogInterface.OnCancelListener cancelListener) {

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);

		android.support.v7.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows pause only when playing is true and the service is on this screen's playlist; in every
	 * other case play is shown, so this screen shows play even while the service plays another
	 * screen's list. Buttons are looked up on first use.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean paused = playing && isPlaybackActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (paused) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (paused) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the name is non-empty and a file exists at the
	 * path the service gives for it. CacheSyncTask calls this from its background thread.
	 */
	private boolean hasCachedFile(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * From Android M on, changing system sounds needs the write-settings grant, which the user can
	 * only toggle in the system settings screen. The positive button opens that screen for this
	 * app with request code 50; onActivityResult re-checks the grant and resumes with the stored
	 * type and index.
	 */
	private void requestWriteSettings(int type, int index) {
		pendingPermission = type;
		pendingTrackIndex = index;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Let the user grant the permission in the system settings
								Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
								// The package: data uri makes the settings screen open on this
								// app's own entry.
								intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
								startActivityForResult(intent, 50);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermission = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermission = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping its selection. If the service
	 * holds another screen's playlist (a different object that is not the same list as the new
	 * one) it returns and leaves the service alone. If it holds an older copy of this list, the
	 * playing track is found in the new list: by the old current index when that index still holds
	 * the playing item, else by item match, then by uri. Example: the service plays the item at
	 * index 4 of the old copy, which sits at index 6 in the new one, so 6 becomes current.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepare();
				if (oldPlaylist != playlist) {
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Keep the track that the service is playing selected
					int index = oldPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(oldPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							// Falls back to matching by uri when the loaded item object does not
							// match the playing one.
							if (index == -1) {
								index = newPlaylist.indexOf(item.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index not found (-1) or out of range leaves the new playlist's own
					// current index untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied from the service so list rows show the right playing
				// or paused marks; with no service playlist the new one is handed over directly.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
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
	 * Chooses the colour used for the control icons and texts. A value other than -1 is used as
	 * given; -1 means take the text colour of the toolbar theme, and if that theme attribute does
	 * not resolve, the previous themeColor stays. The accent is then derived from the toolbar
	 * theme with themeColor as its fallback. Called with -1 from onCreate and with the swatch text
	 * colour from onToolbarSwatchReady.
	 */
	private void applyTheme(int lightTextColor) {
		int themeResId;
		if (lightTextColor != -1) {
			themeColor = lightTextColor;
		} else {
			themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
			}
		}

		accentColor = themeColor;
		themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), themeColor);
		}

		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			// SRC_IN keeps the icon's shape and replaces its colour with the filter colour.
			play.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(themeColor);
		}

		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(themeColor);
		}

		ImageView stop = (ImageView) findViewById(R.id.stop);
		if (stop != null) {
			stop.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Runs the checks in order: external storage mounted, a playlist exists, the position holds an
	 * item, the item is not a live stream, and a ringtone needs a phone-capable device. Each
	 * failure shows a long toast and stops. Otherwise SetRingtoneService gets the item, the
	 * playlist folder and the RingtoneManager type, and answers with RINGTONE_SET or ERROR
	 * broadcasts to ringtoneReceiver.
	 */
	private void setAsSound(int position, int type) {
		if (!isStorageMounted()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							soundTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (item.type.isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
					soundTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
					.show();
			return;
		}
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
				playlist.folder);
		intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}

	private void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Makes the index current on the playlist first, then hands that same playlist object to the
	 * service, so the service starts from it. Nothing more happens unless the adapter has an item
	 * there and the service is bound. startService with the play action keeps the service running
	 * beyond the binding. If no binding exists yet, a bind is made with the same intent and the UI
	 * refresh waits for onServiceConnected.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes updatePlaybackUi fetch the new track's title
			// from the service, since it only sets the title when this view is null.
			trackTitleView = null;
			if (!serviceBound) {
				serviceRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * statusText is stored even when the view is missing, so saved state and the Stopped check
	 * always see the latest text.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Converts a RingtoneManager type into its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}

		return name;
	}

	/**
	 * Lower-cases the fixed type name and appends "_event", giving "radio_event".
	 */
	private static String eventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Seeds the manager's shared current playlist with an empty one carrying the key, automatic
	 * source, saved shuffle mode, repeat off and this class as owner. The manager service is then
	 * asked to expand it from the four resource arrays and to save the result to the playlist
	 * file. The outcome arrives as PLAYLIST_EXPANDED or an ERROR broadcast, both of which hide the
	 * progress started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Shoutcastradio_1578021708_0d3f2b967b/radio_playlist_23";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = this.getClass().getName();
		// The manager reads this static slot when it handles the intent, so it must be set before
		// startService.
		Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1578021708_0d3f2b967b_track_files);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1578021708_0d3f2b967b_track_titles);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1578021708_0d3f2b967b_track_descriptions);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1578021708_0d3f2b967b_track_types);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1578021708_0d3f2b967b_playlist.json");
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);
		showRefreshItem();
	}

	/**
	 * Gives the list its adapter on first call and later only swaps the playlist, then restores
	 * the saved scroll row. Afterwards it consumes the auto-play request: an explicit
	 * autoPlayTrack wins over autoPlayPending (track 0). Playback starts only when the service is
	 * stopped, or paused on a different playlist, so a running session is not interrupted. Without
	 * a bound service or a playlist both flags are kept, leaving the attempt to
	 * onServiceConnected.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this,
					this, playlist,
					R.layout.audio_list_row_shoutcastradio_1578021708_0d3f2b967b);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}
				// Both flags are cleared after one attempt, whether or not it played, so a later
				// refresh does not start playback again.
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
			} else {
				// Neither flag set: nothing to clear.
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * A fixed file name, so any screen opening the same name shares the shuffle and repeat keys
	 * stored here.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(
				"com.mivorio.dev516441.app513259.AudioActivity", 0);
	}

	/**
	 * Order of precedence: the saved preference, then the screen's playlist, then the service,
	 * then SEQUENTIAL. valueOf throws for a stored string that is not a constant name;
	 * setShuffleMode only ever stores mode.name().
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode mode = null;
		String savedMode = prefs().getString("PLAYLIST_MODE", null);
		if (savedMode != null) {
			mode = Playlist.ShuffleMode.valueOf(savedMode);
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
	 * getPreferences is private to this activity class; with no saved row the list scrolls to 0.
	 */
	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Stores the first fully visible row, using 0 when none is fully visible, together with the
	 * playlist's player state name and current index. Runs in onPause and before a manual refresh
	 * so the list returns to the same place.
	 */
	private void saveState() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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

	/**
	 * True when the service's playlist is the same list as this screen's; broadcasts, the
	 * play/pause buttons and prev/next only act on the service when this holds.
	 */
	private boolean isPlaybackActive() {
		return audioService != null && playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Before Android M there is no runtime write-settings grant, so the answer is always true.
	 */
	private boolean canWriteSettings() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/**
	 * A missing telephony service counts as phone-capable; only PHONE_TYPE_NONE returns false,
	 * which hides the ringtone option and blocks setting a ringtone.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Expanding the refresh item's action view shows its progress; when the menu does not exist
	 * yet, the flag makes onCreateOptionsMenu show it later.
	 */
	private void showRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * The flag is cleared even without a menu item, so a menu created afterwards does not show
	 * stale progress.
	 */
	private void hideRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		progressWhenReady = false;
	}

	/**
	 * Item whose info is being fetched; non-null while the progress dialog is active, and saved as
	 * GettingTrackInfo so a restart resumes the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A live stream whose uri equals this value skips the stats request in onPrepareDialog and
	 * shows the dialog without stats.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the info dialog should be showing; its OK button and cancel clear it.
	 */
	boolean showingTrackInfo;

	/**
	 * Refreshes title, time and buttons only when the service is bound and on this screen's
	 * playlist. A position of -1 shows 0:00. While playing, the one-second progress loop is
	 * started on the time view.
	 */
	private void updatePlaybackUi() {
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setTimeText(position != -1
						? TimeFormatter.format(position) : "0:00");
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the current playlist through the manager's static slot, then asks the manager
	 * service to save it to the playlist file; the slot must be set before the intent is handled.
	 */
	private void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1578021708_0d3f2b967b_playlist.json");
		Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public void onItemClick(int pos) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (pos < 0) {
			return;
		}
		playTrack(pos);
		eventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each menu entry uses its group id for the action (1 ringtone, 2 notification, 3 alarm, 4
	 * share, 6 track info) and its item id for the list position; onContextItemSelected decodes
	 * both. Track info is offered only when the position holds an item, and ringtone only on
	 * phone-capable devices.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (showRingtoneOption && hasPhoneService()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationOption) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareOption) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1578021708_0d3f2b967b_activity_title);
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Request code 50 returns from the write-settings screen. The grant is checked again directly,
	 * and only with both pending values set does the flow continue to the storage permission step;
	 * otherwise they are cleared.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent intent) {
		switch (requestCode) {
			case 50:
				if (canWriteSettings()) {
					if (pendingPermission != -1 && pendingTrackIndex != -1) {
						setAsSoundWithPermission(pendingPermission, pendingTrackIndex);
					}
				} else {
					pendingPermission = -1;
					pendingTrackIndex = -1;
				}
				break;

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play hands the screen's playlist to the service and starts the current index (0 without a
	 * playlist). Pause and stop just send their actions. Prev and next go to the service only when
	 * it is on this playlist; otherwise they move the local selection and redraw the list, and
	 * with no playlist they show an error.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int trackIndex = playlist != null
							? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", ((int) 3));
					startService(intent);
					eventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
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
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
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
				// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the persisted mode.
				if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist
				// or mode counts as OFF, so the first tap always selects ONE_TRACK.
				Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
						? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;

					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;

					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position; -1 goes straight to super. Group 6 opens track info,
	 * groups 1 to 4 set a sound or share, and groups 11 to 19 run the download and playback
	 * actions below. Handled items return true; unknown groups return super's answer.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position != -1) {
			int groupId = item.getGroupId();
			if (groupId != 6) {
				switch (groupId) {
					case 1:
						if (showRingtoneOption) {
							// The write-settings grant is checked first; setAsSoundWithPermission
							// then deals with storage permission.
							if (canWriteSettings()) {
								setAsSoundWithPermission(1, position);
							} else {
								requestWriteSettings(1, position);
							}
						}
						break;

					case 2:
						if (showNotificationOption) {
							if (canWriteSettings()) {
								setAsSoundWithPermission(2, position);
							} else {
								requestWriteSettings(2, position);
							}
						}
						break;

					case 3:
						if (showAlarmOption) {
							if (canWriteSettings()) {
								setAsSoundWithPermission(3, position);
							} else {
								requestWriteSettings(3, position);
							}
						}
						break;

					case 4:
						if (showShareOption) {
							Intent shareIntent = null;
							if (playlist != null) {
								AudioItem sharedItem = playlist.getItem(position);
								if (sharedItem != null) {
									String message = nowPlayingText(sharedItem);
									// Falls back to the app name inside the listening_to string
									// when the built text is empty.
									if (message.length() == 0) {
										message = getString(R.string.listening_to,
												AppInfo.getAppName(this, defaultColor));
									}
									shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(Intent.EXTRA_TEXT, message);
								} else {
									Toast.makeText(this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist,
										Toast.LENGTH_LONG).show();
							}
							if (shareIntent != null) {
								startActivity(shareIntent);
							}
						}
						break;

					default:
						switch (groupId) {
							case 11:
								if (playlist != null) {
									AudioItem selectedItem = playlist.getItem(position);
									// Only downloadable, non-live items are downloaded.
									if (selectedItem != null && selectedItem.isDownloadable()
											&& !selectedItem.type.isLiveStream()) {
										// A fresh id per request keeps this PendingIntent distinct
										// from earlier ones, which would otherwise be reused when
										// their request code and intent match.
										int id = IdGenerator.next();
										Playlist currentPlaylist = playlist;
										String trackName = selectedItem.title;
										// Play intent the cache side fires after the download: it
										// names the track index, player type, playlist id, manager
										// prefix and title, plus a nested PendingIntent that
										// reloads the playlist file first.
										Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY",
												null, this, AudioService.class);
										intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
										intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", ((int) 3));
										if (currentPlaylist != null) {
											intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID",
													currentPlaylist.id);
										}
										intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
												Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.getPrefix());
										if (trackName != null && !trackName.isEmpty()) {
											intent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE",
													trackName);
										}
										Intent loadIntent = Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager
												.loadIntent(this,
														"Shoutcastradio_1578021708_0d3f2b967b_playlist.json");
										intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
												PendingIntent.getService(this, IdGenerator.next(),
														loadIntent, 0));
										PendingIntent pendingIntent = PendingIntent.getService(this,
												id, intent, 0);
										if (pendingIntent != null) {
											if (audioCacheService != null) {
												audioCacheService.download(selectedItem.uri,
														false, true, pendingIntent);
											} else {
												Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
														null, this.getApplicationContext(),
														AudioCacheService.class);
												downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI",
														selectedItem.uri);
												downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY",
														true);
												downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT",
														pendingIntent);
												startService(downloadIntent);
											}
											eventName();
											getActivityTitleForAnalytics();
										} else {
											Toast.makeText(this, R.string.error_unable_to_start_audio_service,
													Toast.LENGTH_LONG).show();
										}
									}
								}
								break;

							// Downloads the file without autoplay, directly when the cache service
							// is bound or through a DOWNLOAD intent otherwise.
							case 12:
								if (playlist != null) {
									AudioItem selectedItem = playlist.getItem(position);
									if (selectedItem != null && selectedItem.isDownloadable()
											&& !selectedItem.type.isLiveStream()) {
										if (audioCacheService != null) {
											audioCacheService.downloadFile(selectedItem.uri);
										} else {
											Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
													null, this.getApplicationContext(),
													AudioCacheService.class);
											downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI",
													selectedItem.uri);
											downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY",
													false);
											startService(downloadIntent);
										}
									}
								}
								break;

							// Cancelling needs a bound cache service; without one nothing happens.
							case 13:
								if (playlist != null && audioCacheService != null) {
									AudioItem selectedItem = playlist.getItem(position);
									if (selectedItem != null) {
										audioCacheService.cancelDownload(selectedItem.uri);
									}
								}
								break;

							case 14:
							case 15:
								playTrack(position);
								eventName();
								getActivityTitleForAnalytics();
								break;

							// Pause and stop act only when the row is the current track of the
							// service's playlist, so a menu on another row cannot stop unrelated
							// playback.
							case 16:
								if (audioService != null && playlist != null &&
										playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
									audioService.playerType = 3;
									audioService.setAutoPlay(false);
									Intent pauseIntent = new Intent(audioService.getPauseAction(),
											null, this, audioService.getClass());
									startService(pauseIntent);
								}
								break;

							case 17:
								if (audioService != null && playlist != null &&
										playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
									audioService.playerType = 3;
									audioService.setAutoPlay(false);
									Intent stopIntent = new Intent(audioService.getStopAction(),
											null, this, audioService.getClass());
									startService(stopIntent);
								}
								break;

							// Resets the saved progress of the row to 0; if the row is the
							// service's current track, playback is stopped first. The list is
							// redrawn only when something was updated.
							case 18:
								boolean cacheUpdated = false;
								if (audioService != null && playlist != null) {
									if (playlist.isSameAs(audioService.getPlaylist()) &&
											playlist.isCurrentIndex(position)) {
										audioService.playerType = 3;
										audioService.setAutoPlay(false);
										audioService.stopPlayback();
										if (audioCacheService != null) {
											audioCacheService.setProgress(playlist.getUri(position), 0);
										}
										cacheUpdated = true;
									} else if (audioCacheService != null) {
										audioCacheService.setProgress(playlist.getUri(position), 0);
										cacheUpdated = true;
									}
									if (cacheUpdated) {
										RecyclerView.Adapter adapter = recyclerView.getAdapter();
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								}
								break;

							// Deletes the cached file, directly or through a DELETE intent when
							// the cache service is not bound.
							case 19:
								if (playlist != null) {
									AudioItem selectedItem = playlist.getItem(position);
									if (selectedItem != null) {
										if (audioCacheService != null) {
											audioCacheService.deleteFile(selectedItem.uri);
										} else {
											Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
													null,
													getApplicationContext(), AudioCacheService.class);
											deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI",
													selectedItem.uri);
											startService(deleteIntent);
										}
									}
								}
								break;

							default:
								return super.onContextItemSelected(item);
						}
						break;
				}
			} else if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null) {
					// The fetch itself starts in onPrepareDialog for dialog 3, which reads
					// pendingItem.
					pendingItem = selectedItem;
					showDialog(3);
				}
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1578021708_0d3f2b967b_activity_title);
		// Replaces the controls stub with the radio controls layout; with an inflated id of NO_ID
		// the inflated view keeps the id from its own layout.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);

			musicControls.setInflatedId(View.NO_ID);
			View controls = musicControls.inflate();
			if (controls == null) {
				musicControls.setVisibility(View.GONE);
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
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// defaultColor holds the value from AppInfo.getNameId. It is passed back to
		// AppInfo.getAppName for the fallback share text.
		if (defaultColor == -1) {
			defaultColor = AppInfo.getNameId(this);
		}
		// Set when track info was showing or being fetched before the restart
		boolean refreshStatus = false;
		// Restores the track info dialog state and the refresh flags saved in onSaveInstanceState,
		// under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// refreshStatus is true when the info dialog was showing or its fetch was pending,
			// which shortens the playlist load's age limit below.
			refreshStatus = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				refreshStatus = true;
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
			progressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			// Auto-play extras are honoured only on a fresh launch, so a rotation does not restart
			// playback.
			autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = savedInstanceState == null && !fromNotification;
		// If the manager is already loading, no new load is started; only the expandable flags are
		// computed on a fresh start and the progress shown if it is expanding.
		boolean hasExpandedFile = Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.isLoading(this);
		if (!hasExpandedFile) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1578021708_0d3f2b967b_track_types,
					R.array.Shoutcastradio_1578021708_0d3f2b967b_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				boolean refresh = !showingTrackInfo && !refreshStatus;
				// Normal starts pass one day as the load's age limit; a start with info pending or
				// showing passes 0.
				long maxAgeMilliseconds = refresh ? DateUtils.DAY_IN_MILLIS : 0L;
				// The loaded list arrives as PLAYLIST_LOADED; PLAYLIST_NOT_LOADED makes the
				// receiver start an expansion instead.
				Intent loadIntent = new Intent(
						"com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.action.LOAD",
						null, this, Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
						"Shoutcastradio_1578021708_0d3f2b967b_playlist.json");
				loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMilliseconds);
				startService(loadIntent);
			} else {
				// A playlist that cannot be expanded is built straight from the resource arrays
				// and shown at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Shoutcastradio_1578021708_0d3f2b967b/radio_playlist_23";
				Playlist.PlaylistExpander ex = expander
						.fromResources(this, R.array.Shoutcastradio_1578021708_0d3f2b967b_track_files,
								R.array.Shoutcastradio_1578021708_0d3f2b967b_track_titles,
								R.array.Shoutcastradio_1578021708_0d3f2b967b_track_descriptions,
								R.array.Shoutcastradio_1578021708_0d3f2b967b_track_types);
				ex.source = Playlist.PlaylistSource.AUTOMATIC;
				ex.shuffleMode = currentShuffleMode();
				ex.repeatMode = Playlist.RepeatMode.OFF;
				ex.ownerClassName = this.getClass().getName();
				playlist = ex.build();
				refreshList();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1578021708_0d3f2b967b_track_types,
						R.array.Shoutcastradio_1578021708_0d3f2b967b_track_files);
				needRefresh = playlistExpandable;
			}
			if (Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.isExpanding(this)) {
				showRefreshItem();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, container);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
		// -1 applies the toolbar theme's text colour until the swatch colour arrives.
		applyTheme(-1);
	}

	/**
	 * Dialog 2 inflates the info view once and keeps it in trackInfoView, so onPrepareDialog and
	 * onSaveInstanceState can reach its rows; its OK button and cancel clear showingTrackInfo.
	 * Dialog 3 is an indeterminate progress dialog whose cancel stops the fetch and removes the
	 * dialog, so the next showDialog(3) builds a fresh one and prepares it again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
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
						});

				dialog = builder.create();
				break;

			case 3:
				ProgressDialog tempDialog = new ProgressDialog(this);
				tempDialog.setMessage(
						getString(R.string.getting_track_info));
				tempDialog.setIndeterminate(true);
				tempDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				dialog = tempDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share item is forced onto the toolbar when sharing is enabled and removed otherwise.
		if (showShareMenu) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable playlists; capturing it lets
		// showRefreshItem act on it, and a deferred progress request is replayed now.
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshItem();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean showActions = false;
		return super.onCreateOptionsMenu(menuInflater, menu, showActions);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, container);
	}

	/**
	 * Stops a running fetch and drops the service reference, so nothing later in this instance
	 * uses the unbound service.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// result || super means a false result passes the item on to super; the shuffle items are
		// applied here and still reach super.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					result = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					result = false;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					result = false;
				}
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				result = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				result = false;
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			// The scroll state is saved before the playlist is replaced by the expansion.
			case R.id.refresh:
				saveState();
				expandPlaylist();
				eventName();
				getActivityTitleForAnalytics();
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;

			// Prefers the service's now playing text unless it is empty or the no_track string,
			// then appends the playing item's uri. Without a track it uses the playlist's current
			// item, and with nothing at all the app name.
			case R.id.share:
				String shareMessage = "";
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
							!title.equals(getString(R.string.no_track))) {
						shareMessage = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasUrl()) {
						if (shareMessage.length() > 0) {
							shareMessage += " ";
						}
						shareMessage += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem item2 = playlist.getCurrentItem();
					shareMessage = nowPlayingText(item2);
				}
				if (shareMessage.length() == 0) {
					shareMessage = getString(R.string.listening_to,
							AppInfo.getAppName(this, defaultColor));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(shareIntent);
				break;

			default:
				result = false;
				break;
		}

		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves scroll row and player state each time the screen leaves the foreground.
		saveState();
		configChanging = false;
	}

	/**
	 * For dialog 2, each row group (heading, divider, text) is shown only when its field is
	 * non-empty, and the title falls back to track_has_no_title. For dialog 3 the fetch starts
	 * here: live streams query stream stats, asset items read tags from an asset file descriptor,
	 * and other items go through HtmlInfoTask. Every failure path removes the progress dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView descriptionView;
		if (id == 2 && showingTrackInfo && trackInfoView != null) {
			TextView titleView = (TextView) trackInfoView
					.findViewById(R.id.title_text);
			if (titleView != null) {
				titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
						? trackInfoTitle : getString(R.string.track_has_no_title));
			}
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistView != null) {
					artistView.setText(trackInfoArtist);
					artistView.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (artistView != null) {
					artistView.setVisibility(View.GONE);
				}
			}
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumView != null) {
					albumView.setText(trackInfoAlbum);
					albumView.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (albumView != null) {
					albumView.setVisibility(View.GONE);
				}
			}
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearView != null) {
					yearView.setText(trackInfoYear);
					yearView.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (yearView != null) {
					yearView.setVisibility(View.GONE);
				}
			}
			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastView != null) {
					shoutcastView.setText(trackInfoShoutcast);
					shoutcastView.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastView != null) {
					shoutcastView.setVisibility(View.GONE);
				}
			}
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionView != null) {
					descriptionView.setText(trackInfoDescription);
					descriptionView.setVisibility(View.VISIBLE);
					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Scrolling is posted so it runs after the newly set text has been laid
						// out.
						scrollView.post(new Runnable() {
							@Override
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
				if (descriptionView != null) {
					descriptionView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					// A uri equal to lastBadHtml skips the stats request and shows the dialog with
					// empty stats at once.
					if (isNewHtml(item.uri)) {
						pendingItem = item;
						StreamInfoTask task = new StreamInfoTask(
								new StreamInfoTask.Listener() {
									@Override
									public void onStatsLoaded(ShoutcastStats stats) {
										showTrackInfo(item, stats);
									}
								});
						trackInfoTask = task;
						task.execute(new String[]{item.uri});
					} else {
						showTrackInfo(item, ShoutcastStats.empty());
					}
				} else {
					pendingItem = item;
					// Both callbacks clear the task and pending item, then switch dialogs through
					// handler on the activity's thread.
					TrackInfoTask.Listener listener =
							new TrackInfoTask.Listener() {
								@Override
								public void onTrackInfoLoaded(final String title,
											  final String album, final String artist, final String year) {
									pendingItem = null;
									trackInfoTask = null;
									if (handler != null) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												removeDialog(3);
												// The dialog title comes from the item itself; the
												// loaded fields fill album, artist and year, and the
												// stream and description sections are blanked.
												trackInfoTitle = item.title;
												trackInfoAlbum = album;
												trackInfoArtist = artist;
												trackInfoYear = year;
												trackInfoShoutcast = "";
												trackInfoDescription = "";
												trackInfoScrollY = 0;
												showingTrackInfo = true;
												showDialog(2);
											}
										});
									}
								}

								@Override
								public void onTrackInfoFailed() {
									trackInfoTask = null;
									pendingItem = null;
									if (handler != null) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												removeDialog(3);
											}
										});
									}
								}
							};
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try {
							String assetPath = item.uri;
							// Asset paths are relative to the playlist folder when one is set; for
							// example folder "audio" and uri "a.mp3" open "audio/a.mp3".
							String dir = playlist != null ? playlist.folder : null;
							if (dir != null && !"".equals(dir)) {
								assetPath = dir + "/" + assetPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							task.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
									}
								});
							}
						}
					} else {
						HtmlInfoTask task = new HtmlInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			} else if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
			}
		}
	}

	/**
	 * False for a null url and for the url stored as lastBadHtml.
	 */
	private boolean isNewHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the sound type given in setAsSoundWithPermission; a grant sets the sound
	 * for the pending row. The pending values are cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermission = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The ad is refreshed on restart only for expandable playlists.
		if (playlistExpandable) {
			AdManager.refresh();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// it.
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Keys mirror the restore in onCreate. The dialog's scroll offset is read from the live view
	 * only while the dialog is showing; otherwise the last stored offset is kept.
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
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Reads the player type, binds AudioService with the START action unless a binding exists or
	 * is pending, and binds the cache service. The three local receivers are registered once and
	 * removed in onStop. updatePlaybackUi here only has an effect when the service is still bound.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceRequested) {
			serviceRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev516441.app513259.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", ((int) 3));
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the cache sync,
	 * unbinds both services, unregisters the receivers and drops cached views, so the next start
	 * looks them up again and refetches the title. Refresh progress is hidden.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		CacheSyncTask task = cacheSyncTask;
		if (task != null) {
			task.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshItem();
	}


	/**
	 * -1 means no background colour was found, so the controls keep theirs; the text colour still
	 * goes through applyTheme, where -1 falls back to the toolbar theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int bgColor, int textColor) {
		if (bgColor != -1) {
			toolbarColor = bgColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}

		applyTheme(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * On connect the service is taken from the binder, marked bound and the UI refreshed; a paused
	 * service on this playlist starts the blinking time. The playlists are then reconciled: a
	 * non-empty service playlist that is the same list replaces the screen's copy so both share
	 * one object, an empty or missing one is replaced by the screen's, and a different non-empty
	 * one is left alone.
	 */
	private ServiceConnection playbackConnection =
			new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					ServiceBinder binder = (ServiceBinder) service;
					audioService = (AudioService) binder.serviceRef.get();
					serviceBound = true;

					updatePlaybackUi();

					if (audioService != null) {
						if (isPlaybackActive()) {
							AudioService.PlaybackState state = audioService.getState();
							if (state == AudioService.PlaybackState.Paused) {
								if (blinkTimer != null) {
									blinkTimer.start();
								}
							}
						}
					}

					if (playlist != null && audioService != null) {
						Playlist localPlaylist = audioService.getPlaylist();
						if (localPlaylist != null && localPlaylist.size() != 0) {
							boolean update = playlist.isSameAs(localPlaylist);
							if (update) {
								playlist = localPlaylist;
								audioService.playerType = 3;
								audioService.setAutoPlay(false);
								PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
								if (adapter != null) {
									adapter.setPlaylist(localPlaylist);
								}
							}
						} else {
							audioService.setPlaylist(playlist);
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
						}
						// Auto-play runs here as soon as the service is bound, and each flag is
						// cleared so it runs once. It plays only while the service is stopped, or paused
						// on another playlist.
						boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
						if (autoPlayTrack >= 0) {
							if (canAutoPlay) {
								playTrack(autoPlayTrack);
							}
							autoPlayTrack = -1;
							autoPlayPending = false;
						} else if (autoPlayPending) {
							if (canAutoPlay) {
								playTrack(0);
							}
							autoPlayPending = false;
						}
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					serviceBound = false;
				}
			};

	/**
	 * On connect the cache service selects the shared cache file, merges this screen's own cache
	 * file into it, then runs CacheSyncTask to bring entries in line with files and playback.
	 * Disconnecting clears cacheBound and trackInfoLoader.
	 */
	private ServiceConnection cacheConnection =
			new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					ServiceBinder binder = (ServiceBinder) service;
					audioCacheService = (AudioCacheService) binder.serviceRef.get();
					cacheBound = true;

					audioCacheService.selectFile("audio_cache.dat");
					audioCacheService.mergeAndDelete("Shoutcastradio_1578021708_0d3f2b967b_cache.dat");
					cacheSyncTask = new CacheSyncTask();
					cacheSyncTask.activity = Shoutcastradio_1578021708_0d3f2b967b.this;
					cacheSyncTask.execute();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					cacheBound = false;
					trackInfoLoader = null;
				}
			};

	public class SetRingtoneReceiver extends BroadcastReceiver {
		public SetRingtoneReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Reacts to playlist manager results. LOADED adopts the manager's playlist with repeat off and
	 * the saved shuffle mode, syncs the service, refreshes the list (which may auto-play), saves
	 * it and refreshes the UI. NOT_LOADED starts an expansion. EXPANDED adopts the list the same
	 * way without saving, because the expand request asked the manager to save, and hides the
	 * progress. ERROR hides the progress for ERROR_EXPANDING.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		public PlaylistManagerReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Decided before the playlist is replaced: the service should follow the new list
				// when it has none or was playing the old one.
				boolean refresh = audioService != null && (audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					savePlaylist();
					if (refresh) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updatePlaybackUi();
					if (audioService != null) {
						if (isPlaybackActive()) {
							AudioService.PlaybackState state = audioService.getState();
							if (state == AudioService.PlaybackState.Paused) {
								if (blinkTimer != null) {
									blinkTimer.start();
								}
							}
						}
					}
				}
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean refresh = audioService != null && (audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1578021708_0d3f2b967b_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = mode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					if (refresh) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				hideRefreshItem();
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusName = intent
						.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws for a status name that is not a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshItem();
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Every broadcast is ignored unless the service is on this screen's playlist. STATE_CHANGED
	 * carries a PlaybackState name, which must match a constant or valueOf throws. Stopped resets
	 * seek bar, time and title, Preparing shows the new title, Playing restarts the progress loop,
	 * and Paused starts the blinking time; the list is then redrawn so row marks follow the state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaybackActive()) {
				return;
			}
			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");

						updatePlayButtons(false);

						if (blinkTimer != null && currentTimeView != null) {
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked on stop unless it already shows no_track.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						if (blinkTimer != null && currentTimeView != null) {
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;

					case Playing:
						updatePlaybackUi();
						updatePlayButtons(true);
						if (blinkTimer != null && currentTimeView != null) {
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						updatePlayButtons(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int time = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					seekBar.setProgress(time);
					setTimeText(TimeFormatter.format(time));
				} else {
					int time = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(time));
				}
			} else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. When the service is stopped and the title already
				// holds real text, the new text is replaced by an empty string, so a stopped
				// player does not revive a title.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				setTrackTitle(text);
			} else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
				String messageText = intent
						.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
				if (messageText != null) {
					setTrackTitle(messageText);
				}
			}
		}
	}

	/**
	 * Runs off the main thread and reads the activity's fields directly. For each downloaded item
	 * it unlocks locked entries whose file is gone or whose cache is disabled, and locks or resets
	 * DOWNLOADED ones by whether the file exists. With a service it also queues auto-downloads,
	 * marks stale PLAYING or STREAMING entries as STOPPED, and sets the service's current item to
	 * STREAMING, PLAYING or PAUSED. It returns whether anything changed, and isCancelled is
	 * checked per item so onStop ends it early.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
		Shoutcastradio_1578021708_0d3f2b967b activity;

		@Override
		protected final Boolean doInBackground(Object[] params) {
			boolean changed = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean useCache = CacheSettings.isCacheEnabled();
				boolean queueCache = CacheSettings.isAutoDownloadEnabled();
				boolean currentTrack;
				AudioItem currentItem;
				if (activity.audioService != null) {
					currentTrack = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another list, the empty item stands in so no row
					// matches as current.
					currentItem = currentTrack ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int count = activity.playlist.size();
					for (int j = 0; j < count && !isCancelled(); j++) {
						AudioItem item = activity.playlist.getItem(j);
						if (item != null) {
							String url = item.uri;
							boolean sameAsCurrent = item
									.isSameAs(currentItem);
							if (activity.audioCacheService.isDownloaded(url)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
								if (cacheItem.locked) {
									boolean useCacheItem = useCache && activity.hasCachedFile(cacheItem.fileName);
									if (!useCacheItem) {
										activity.audioCacheService.setLocked(url, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean cacheFileExists = useCache && activity.hasCachedFile(cacheItem.fileName);
									if (cacheFileExists) {
										activity.audioCacheService.setLocked(url, true);
									} else {
										activity.audioCacheService.setStatus(url,
												CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (queueCache && state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										activity.audioCacheService
												.downloadFile(item.uri);
									}
								} else if (state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING) {
									if (!currentTrack || !sameAsCurrent) {
										activity.audioCacheService.setStatus(url,
												CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							if (currentTrack && sameAsCurrent) {
								if (activity.audioService.isPlaying()) {
									CacheItem.CacheState state = activity.audioService.isStreaming() ?
											CacheItem.CacheState.STREAMING
											: CacheItem.CacheState.PLAYING;
									activity.audioCacheService.setStatus(url, state);
									changed = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setStatus(url,
											CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					int count = activity.playlist.size();
					for (int j = 0; j < count && !isCancelled(); j++) {
						AudioItem item = activity.playlist.getItem(j);
						if (item != null) {
							String url = item.uri;
							if (activity.audioCacheService.isDownloaded(url)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
								if (cacheItem.locked) {
									boolean useCacheItem = useCache && activity.hasCachedFile(cacheItem.fileName);
									if (!useCacheItem) {
										activity.audioCacheService.setLocked(url, false);
										changed = true;
									}
								} else {
									CacheItem.CacheState state = cacheItem.state;
									if (state == CacheItem.CacheState.DOWNLOADED) {
										boolean cacheFileExists = useCache && activity.hasCachedFile(cacheItem.fileName);
										if (cacheFileExists) {
											activity.audioCacheService.setLocked(url, true);
										} else {
											activity.audioCacheService.setStatus(url,
													CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}
							}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean changed) {
			// Redraws the list only for a completed run that changed something.
			if (!isCancelled() && changed) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Each tick flips the time view between visible and invisible; Stopped, Preparing and Playing
	 * stop it and force the view visible again.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				int visibility = timeVisible ? View.VISIBLE : View.INVISIBLE;
				currentTimeView.setVisibility(visibility);
				timeVisible =
						!timeVisible;
			}
		}
	});

	/**
	 * Updates seek bar and time from the service position, showing 0:00 for -1, and reposts itself
	 * every 1000 ms only while the service is playing, so the loop ends by itself once playback
	 * stops.
	 */
	private Runnable progressRunnable = new Runnable() {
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
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					int time = audioService.getPosition();
					if (time != -1) {
						setTimeText(TimeFormatter.format(time));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};
}
