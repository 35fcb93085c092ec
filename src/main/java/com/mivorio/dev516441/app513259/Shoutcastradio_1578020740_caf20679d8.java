/*
 * Runs a radio playlist screen: a RecyclerView of tracks with play, pause, stop, previous, next,
 * shuffle and repeat controls, which drive a bound AudioService through action intents. The
 * playlist is built at once from parallel resource arrays when it is not expandable. Otherwise the
 * PlaylistManager service loads or expands it, and PlaylistManagerReceiver adopts the result from
 * its static current playlist. onStart binds the audio and cache services and registers the local
 * broadcast receivers, and onStop undoes each of these steps. Per-track context menu actions cover
 * track info dialogs, sharing, ringtone setting behind the write-settings and storage permissions,
 * and cache downloads. The playlist, audioService, the pending ringtone type and position, and the
 * track info strings are shared across these callbacks, and the track info strings survive
 * recreation through the saved instance state.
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
 * Acts as the click listener for the transport buttons and as the adapter's item click and context
 * menu listener, so row events arrive here with the row position.
 */
public class Shoutcastradio_1578020740_caf20679d8
        extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance of the activity; isParentReachable asks it whether up-navigation
     * has a reachable parent.
     */
    private static MivorioActivity.ParentChecker parentNavigation = new MivorioActivity.ParentChecker();

	/**
	 * Dialog ids for the managed-dialog API: onCreateDialog builds each one once, and
	 * onPrepareDialog refreshes it before every showDialog call.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending ringtone action.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Key given to every PlaylistExpander built here, so playlists built in onCreate and in
	 * expandPlaylist compare as the same playlist.
	 */
	private static final String PLAYLIST_NAME = "Shoutcastradio_1578020740_caf20679d8/radio_playlist_14";
	/**
	 * File that PlaylistManager loads from and saves to; it is also passed in the EXPAND and SAVE
	 * intents and in the autoplay load intent.
	 */
	private static final String LOAD_PLAYLIST_FILENAME = "Shoutcastradio_1578020740_caf20679d8_playlist.json";
	/**
	 * Parallel string arrays: entry i of the files, titles, descriptions and types arrays together
	 * describe track i.
	 */
	private static final int LOAD_PLAYLIST_FILES_RES_ID = R.array.Shoutcastradio_1578020740_caf20679d8_track_files;
	private static final int LOAD_PLAYLIST_TITLES_RES_ID = R.array.Shoutcastradio_1578020740_caf20679d8_track_titles;
	private static final int LOAD_PLAYLIST_DESCRIPTIONS_RES_ID = R.array.Shoutcastradio_1578020740_caf20679d8_track_descriptions;
	private static final int LOAD_PLAYLIST_TYPE_RES_ID = R.array.Shoutcastradio_1578020740_caf20679d8_track_types;

	private LocalBroadcastManager localBroadcastManager;

	private AudioService audioService;

	private Playlist playlist;

	/**
	 * -1 means nothing is pending. Otherwise the type is 1, 2 or 3 (ringtone, notification,
	 * alarm), and the position is the playlist row waiting for a permission before setRingtone
	 * runs.
	 */
	private int pendingType = -1;
	private int pendingPosition = -1;

	/**
	 * Last stream URI whose stats fetch gave nothing, so isNewHtml can skip fetching it again. It
	 * is volatile so that a write from a task callback is visible on the UI thread, and it is
	 * saved in the instance state.
	 */
	volatile String lastBadHtml;
	/**
	 * Values shown by the track info dialog. They are filled before DIALOG_TRACK_INFO is shown and
	 * saved in the instance state so the dialog can be rebuilt after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    /**
     * Scroll offset of the dialog's ScrollView. It is read back when the state is saved and
     * reapplied by a posted scrollTo when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * True while the track info dialog is up. Both the OK button and cancelling clear it.
     */
    boolean showingTrackInfo;

	/**
	 * Track whose info is being fetched. When it is non-null in the saved state, onCreate treats a
	 * fresh playlist load as needed.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Running fetch task, kept so that cancelling the progress dialog or destroying the activity
	 * can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	private View trackInfoView;
	private TrackInfoLoader trackInfoLoader;
	private PlayerType playerType = PlayerType.STREAM;

    /**
     * Last text passed to setTrackTitle. It is saved and restored, and the receiver compares it
     * with the no-track string to decide whether to blank the title.
     */
    private String statusText;
    /**
     * Set when refresh progress is requested before the refresh menu item exists.
     * onCreateOptionsMenu then starts the spinner once it finds the item.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh action in the options menu; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    private boolean retainingConfig;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	/**
	 * Row to play once the service connects, read from the launching intent's AutoPlayTrack extra;
	 * -1 means none. It is consumed once.
	 */
	private int autoPlayTrack = -1;
	private boolean playlistIsExpandable;
	/**
	 * True on a fresh launch that did not come from a notification. The first track is then played
	 * once the service is reachable, unless the service is busy on this playlist.
	 */
	private boolean autoPlayFirst;
	private TextView timeView;
	private MenuItem refreshMenuItem;
	/**
	 * serviceBound tracks a live connection. serviceBindRequested stops onStart from binding again
	 * while a bind is still in flight. Both are cleared on unbind in onStop.
	 */
	private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
	/**
	 * Flags that decide which context menu entries onCreateItemContextMenu adds and which groups
	 * onContextItemSelected acts on.
	 */
	private boolean showRingtoneMenu = false;
	private boolean showNotificationMenu = false;
	private boolean showAlarmMenu = false;
	private boolean showShareMenu = true;
    /**
     * Controls whether the share action stays in the options menu.
     */
    private boolean showShare = true;
	private SeekBar seekBar;
	private boolean blinkVisible = false;
	private TextView trackTitleView;

	/**
	 * Each tick flips the time view between visible and invisible. blinkVisible holds the state to
	 * apply on the next tick, so successive ticks alternate.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeView != null)
			{
				timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread. Background task callbacks use it to touch views and dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * Polls the service position once a second and shows it on the seek bar, if there is one, and
	 * in the time text. A position of -1 shows 0:00. It reposts itself only while the service is
	 * playing, so a pause ends the loop until refreshPlaybackUi posts it again.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				int t;
				if (seekBar != null)
				{
					if ((t = audioService.getPosition()) != -1)
					{
						seekBar.setProgress(t);
						setTimeText(TimeFormatter.format(t));
					}
					else
					{
						seekBar.setProgress(t);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(this, 1000L);
					}
				}
				else
				{
					if ((t = audioService.getPosition()) != -1)
					{
						setTimeText(TimeFormatter.format(t));
					}
					else
					{
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						timeView.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	/**
	 * cacheBound mirrors the cache service connection. audioCacheService is null until
	 * onServiceConnected. cacheTask is the running reconciliation task that onStop cancels.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private PlaylistCacheTask cacheTask;

	@Override
	public final void onItemClick(int position)
	{
		// Negative positions come from rows that are no longer bound and are ignored.
		if (position < 0)
		{
			return;
		}
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each menu item's id is the row position and its group id names the action: 6 info, 1
	 * ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected reads both back. Nothing
	 * is added for an invalid position.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				// The track info entry is offered only when the row has an item to describe.
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone setting is also hidden on devices without telephony, as reported by
			// hasTelephony.
			if (showRingtoneMenu && hasTelephony())
			{
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationMenu)
			{
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmMenu)
			{
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareMenu)
			{
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches on the clicked view's id; a view with an unmatched id does nothing.
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play hands the service this playlist first, so the play intent's track
					// index, the current index or 0 when there is no playlist, refers to these
					// tracks. The service must already be bound or the click is ignored.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			}
			else
			{
				if (id == R.id.pause)
				{
					if (audioService != null)
					{
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				else
				{
					if (id == R.id.stop)
					{
						if (audioService != null)
						{
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					else
					{
						if (id == R.id.prev)
						{
							// When the service is on this playlist, the service moves to the
							// previous track. Otherwise only the local cursor moves and the list
							// is redrawn to show the new current row.
							if (isPlaylistPlaying())
							{
								Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
								startService(intent);
							}
							else
							{
								if (playlist != null)
								{
									playlist.previous();
									RecyclerView.Adapter adapter = recyclerView.getAdapter();
									if (adapter != null) {adapter.notifyDataSetChanged();}
								}
								else
								{
									Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
								}
							}
						}
						else
						{
							if (id == R.id.next)
							{
								// Mirrors previous: the service advances when it owns this
								// playlist, otherwise the local cursor moves with MANUAL advance.
								if (isPlaylistPlaying())
								{
									Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
									startService(intent);
								}
								else
								{
									if (playlist != null)
									{
										playlist.next(Playlist.AdvanceMode.MANUAL);
										RecyclerView.Adapter adapter = recyclerView.getAdapter();
										if (adapter != null) {adapter.notifyDataSetChanged();}
									}
									else
									{
										Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
									}
								}
							}
							else
							{
								if (id == R.id.indicator_shuffle)
								{
									// Toggles between sequential and shuffle, starting from the
									// stored preference. setShuffleMode applies the mode and shows
									// the toast.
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
								else
								{
									if (id == R.id.indicator_repeat)
									{
										// A missing playlist or repeat mode counts as OFF. Each
										// click steps OFF, then ONE_TRACK, then ALL_TRACKS, then
										// back to OFF.
										Playlist.RepeatMode mode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id carries the playlist position set in onCreateItemContextMenu, and the group
		// id selects the action. An id of -1 and unknown groups go to super, and every handled
		// group returns true.
		int id = item.getItemId();
		if (id != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (showRingtoneMenu)
					{
						// With write-settings access the ringtone flow continues straight on.
						// Without it, requestWriteSettings records the type and position and sends
						// the user to the system screen.
						if (canWriteSettings())
						{
							setRingtoneWithPermission(1, id);
						}
						else
						{
							requestWriteSettings(1, id);
						}
					}
					break;
				case 2:
					if (showNotificationMenu)
					{
						if (canWriteSettings())
						{
							setRingtoneWithPermission(2, id);
						}
						else
						{
							requestWriteSettings(2, id);
						}
					}
					break;
				case 3:
					if (showAlarmMenu)
					{
						if (canWriteSettings())
						{
							setRingtoneWithPermission(3, id);
						}
						else
						{
							requestWriteSettings(3, id);
						}
					}
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem infoItem = playlist.getItem(id);
						if (infoItem != null)
						{
							// Only the item is stored here. onPrepareDialog for the progress
							// dialog reads it and starts the fetch.
							gettingTrackInfoItem = infoItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 4:
					if (showShareMenu)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem playingItem = playlist.getItem(id);
							if (playingItem != null)
							{
								// The share text comes from getNowPlayingText. An empty result
								// falls back to a generic listening-to line with the app name.
								String text = getNowPlayingText(playingItem);
								if (text.length() == 0)
								{
									text = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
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
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
                case 13:
                    if(playlist != null && audioCacheService != null) {
                        AudioItem cancelItem = playlist.getItem(id);
                        if (cancelItem != null) {
                            // Cancelling needs the bound cache service; when it is not bound the
                            // request is dropped.
                            audioCacheService.cancelDownload(cancelItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15: {
				    playTrack(id);
				    getEventName();
				    getActivityTitleForAnalytics();
				    break;
                }
				// Download then play: the play intent targets this row, this playlist id and this
				// PlaylistManager, and carries a PendingIntent to reload the playlist file. It is
				// wrapped in a PendingIntent that the cache service fires when the download
				// finishes. Live streams and items that cannot be downloaded are skipped.
				case 11:
					if(playlist != null){
						AudioItem downloadItem = playlist.getItem(id);
						if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                            // Each PendingIntent gets a fresh request code from IdGenerator, so it
                            // is not matched to an earlier one for another track.
                            int requestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = downloadItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", id);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578020740_caf20679d8_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadPlaylistIntent = Shoutcastradio_1578020740_caf20679d8_PlaylistManager.createLoadIntent(this, LOAD_PLAYLIST_FILENAME);
                            PendingIntent loadPlaylistPending = PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPlaylistPending);
                            PendingIntent autoPlayPending = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoPlayPending != null) {
                                // With the cache service bound the download is started directly.
                                // Otherwise a DOWNLOAD intent with the same URI and autoplay
                                // PendingIntent starts the service.
                                if (audioCacheService != null) {
                                    audioCacheService.download(downloadItem.uri, false, true, autoPlayPending);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoPlayPending);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
					break;
                case 12:
                    if(playlist != null){
                        AudioItem downloadItem = playlist.getItem(id);
                        // Same guard as download-and-play, but only the file is fetched, with
                        // autoplay false.
                        if(downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                            Intent intent;
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(downloadItem.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 19:
					if(playlist != null){
						AudioItem deleteItem = playlist.getItem(id);
						if(deleteItem != null) {
							Intent intent;
							if (audioCacheService != null) {
								// Deletes the cached copy of the row's URI, directly through the
								// bound service or by a DELETE intent when it is not bound.
								audioCacheService.deleteFile(deleteItem.uri);
							} else {
								intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", deleteItem.uri);
								startService(intent);
							}
						}
					}
					break;
                case 16:{
                    // Pause and stop apply only when the service is on this playlist and this row
                    // is its current track. Autoplay is turned off so the service does not resume
                    // by itself.
                    boolean isPlaying = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    if(isPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17:{
                    boolean isPlaying = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    if(isPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // Resets the stored progress of the row to 0. If the row is the track the service
                // is on, playback is stopped first. The list is redrawn only when something was
                // reset.
                case 18:{
                    if(audioService != null && playlist != null) {
                        boolean changed = false;
                        if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                            }
                            changed = true;
                        }else if(audioCacheService != null){
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                            changed = true;
                        }
                        if(changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1578020740_caf20679d8_activity_title);
	}

	private int swatchColor;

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
	protected boolean isParentReachable()
	{
		// Shares the static ParentChecker, which decides whether up-navigation under the given
		// style has somewhere to go.
		return parentNavigation.isReachable(this, "material");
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
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs on return from the system write-settings screen. If access was granted, the pending
		// ringtone action goes on to the storage permission step; if not, the pending action is
		// dropped.
		if(requestCode == REQUEST_WRITE_SETTINGS){
			if(canWriteSettings()){
				if(pendingType != -1 && pendingPosition != -1){
					setRingtoneWithPermission(pendingType, pendingPosition);
				}
			}else{
				pendingType = -1;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base onCreate runs first because the views looked up below come from the layout it
		// sets through setContentView.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Shoutcastradio_1578020740_caf20679d8_activity_title);

		// Inflates the radio controls layout into the music controls placeholder. View.NO_ID
		// leaves the inflated root with the id from its own layout, and the stub is hidden if
		// inflation yields nothing.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only if not yet cached, and are wired only if present in the
		// layout.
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

		// The recycler is used without a null check here and in later callbacks, so the layout
		// must contain it.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// -1 marks the app color as unset; it is then taken from AppInfo and later used for the
		// fallback share text.
		if (appColor == -1)
		{
			appColor = AppInfo.getNameId(this);
		}

		// Restores the state written by onSaveInstanceState. showNewTrackInfo records that a track
		// info fetch was in progress when the old instance was saved.
		boolean showNewTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(gettingTrackInfoItem != null){showNewTrackInfo = true;}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
            if(statusText != null){setTrackTitle(statusText);}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			// The AutoPlayTrack extra is honoured only on a fresh start, so a rotation does not
			// replay the track.
			autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

        if (savedInstanceState == null && !fromNotification) {
            autoPlayFirst = true;
        }

		// When no load is already running, an expandable playlist is requested from
		// PlaylistManager and arrives later through PLAYLIST_LOADED. A fixed playlist is built
		// from the resource arrays and shown at once.
		if (!Shoutcastradio_1578020740_caf20679d8_PlaylistManager.isLoading(this))
		{
			playlistIsExpandable = Playlist.isExpandable(this, LOAD_PLAYLIST_TYPE_RES_ID, LOAD_PLAYLIST_FILES_RES_ID);
			if (playlistIsExpandable)
			{
				// start from PlaylistManager task
				needRefreshAction = true;
				// A cached playlist file younger than one day may be used. The age sent becomes 0
				// when a track info dialog is being shown or fetched across recreation.
				long maxAgeMillisecs = 86400000L;  // one day
				if(showingTrackInfo || showNewTrackInfo){
					maxAgeMillisecs = 0L;
                }
				Intent playlistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578020740_caf20679d8_PlaylistManager.class);
				playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", LOAD_PLAYLIST_FILENAME);
				playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
				startService(playlistIntent);
            }else{
				// non-expandable -- load now
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = PLAYLIST_NAME;
				// The resources are read first, and then the source, modes and owner are set on
				// the returned expander before build.
				expander = expander.fromResources(this,
						LOAD_PLAYLIST_FILES_RES_ID,
						LOAD_PLAYLIST_TITLES_RES_ID,
						LOAD_PLAYLIST_DESCRIPTIONS_RES_ID,
						LOAD_PLAYLIST_TYPE_RES_ID);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();

				playlist = expander.build();
				updateList();
            }
		}
		else
		{
			// A load is already running: on a fresh start the flags are recomputed so the refresh
			// action appears, and the spinner is started if an expansion is under way.
			if(savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, LOAD_PLAYLIST_TYPE_RES_ID, LOAD_PLAYLIST_FILES_RES_ID);
				needRefreshAction = playlistIsExpandable;
			}
			if (Shoutcastradio_1578020740_caf20679d8_PlaylistManager.isExpanding(this))
			{
				startRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}

		// -1 asks applyToolbarColor to use the toolbar theme's text color.
		applyToolbarColor(-1);
	}

	private int appColor = -1;

	/**
	 * Picks the icon color and tints the play, pause and stop buttons, the track title and the
	 * time text with it. With -1 and no toolbar theme attribute, iconColor keeps its previous
	 * value, which starts as the field default. blendedColor is the theme accent derived from
	 * iconColor when a theme exists, or iconColor itself.
	 */
	private void applyToolbarColor(int color)
	{
        // -1 takes the text color of the toolbar theme
		if (color == -1)
		{
            int themeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if(themeAttr != 0){
				Context overlayStyle = ThemeUtils.getThemedContext(this, themeAttr);
				int textColor = ThemeUtils.getTextColor(overlayStyle);
				color = textColor;
				iconColor = textColor;
			}
		}else{
			iconColor = color;
		}
		blendedColor = iconColor;

        int themeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if(themeAttr != 0){
            Context overlayStyle = ThemeUtils.getThemedContext(this, themeAttr);
			blendedColor = ThemeUtils.getAccentColor(overlayStyle, iconColor);
        }

		// Play, pause buttons
		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null)
		{
			playView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null)
		{
			pauseView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		// Track title
		TextView trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setTextColor(iconColor);
		}

		// Time view
		TextView timeTextView = (TextView) findViewById(R.id.time_current);
		if (timeTextView != null)
		{
			timeTextView.setTextColor(iconColor);
		}

		// Stop button
		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if (stopView != null)
		{
			stopView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Shows pause instead of play only when show is true and the service is on this playlist. For
	 * example, updateControls(true) while the service plays another playlist still shows play.
	 */
	private void updateControls(boolean show)
	{
		boolean showPause = show && isPlaylistPlaying();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds each managed dialog once; onPrepareDialog fills it each time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing showingTrackInfo on OK and on cancel keeps a closed dialog from
						// being rebuilt after recreation.
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog pDialog = new ProgressDialog(this);
				dialog = pDialog;
				pDialog.setMessage(getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling stops the fetch and removes the dialog, so the next
						// showDialog builds it again and onPrepareDialog starts a new fetch.
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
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
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);

		// The share item is pinned to the action bar when shown and removed from the menu
		// otherwise.
		if (showShare)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item exists only for expandable playlists. Keeping a reference lets
		// startRefreshProgress expand it, and a spinner requested before the menu existed starts
		// here.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				startRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(mi, menu, false);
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
		// Cancels any fetch in progress and drops the item and service references before the
		// activity goes away.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handled decides whether super also sees the item. The shuffle items leave it false, so
		// they reach super as well.
		boolean handled = false;
		Playlist.ShuffleMode shuffleMode;
		Playlist.RepeatMode repeatMode;
		switch (item.getItemId())
		{
			case R.id.refresh:
				// Saves the scroll and player state before PlaylistManager rebuilds the list.
				savePrefs();
				expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
				handled = true;
		        break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.shuffle_mode_on:
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat mode items apply only when there is a playlist to hold the mode.
				if(playlist != null)
				{
					repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null)
				{
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null)
				{
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.share:
				String nowPlaying = "";
				// Prefers the service's now-playing text, unless it is empty or the no-track
				// string, plus the current item's URL. Without a service track it uses the local
				// current item. If both give nothing, it uses a generic line with the app name.
				if (audioService != null && audioService.hasTrack())
				{
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
					{
						nowPlaying = getString(R.string.listening_to, trackTitle);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasUrl())
					{
						if (nowPlaying.length() > 0)
						{
							nowPlaying += " ";
						}
						nowPlaying += currentItem.uri;
					}
				}
				else
				{
					if (playlist != null && playlist.getCurrentIndex() != -1)
					{
						nowPlaying = getNowPlayingText(playlist.getCurrentItem());
					}
				}
				if (nowPlaying.length() == 0)
				{
					nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
				}
				Intent playingIntent = new Intent(Intent.ACTION_SEND);
				playingIntent.setType("text/plain");
				playingIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(playingIntent);
				handled = true;
				break;
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
        // Saves the first visible row and the player state each time the activity leaves the
        // foreground.
        savePrefs();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			// Fills the dialog from the trackInfo fields. An empty title shows a placeholder, and
			// each other section's heading, divider and text are shown only when its value is
			// non-empty.
			if (showingTrackInfo && trackInfoView != null)
			{
				View titleHeadingView;
				View lineView;
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					String title = trackInfoTitle;
					if (title == null || !(title.length() > 0))
					{
						title = getString(R.string.track_has_no_title);
					}
					titleView.setText(title);
				}
				titleHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				titleHeadingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				titleHeadingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				titleHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
				titleHeadingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog has laid out the
                        // description; before layout there is nothing to scroll.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
							scrollView.post(new Runnable(){
								@Override
								public void run(){
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
                        }
                    }
				}
				else
				{
					if (titleHeadingView != null)
					{
						titleHeadingView.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else
		{
			if (id == DIALOG_GETTING_TRACK_INFO)
			{
				// Starts the fetch for the stored item. Live streams go to StreamInfoTask for
				// stream stats, unless the URI is the last one that gave none, in which case the
				// dialog opens with empty stats. Other tracks are read by AssetInfoTask for
				// bundled assets or by HtmlInfoTask for URIs.
				final AudioItem trackItem = gettingTrackInfoItem;
				if (trackItem != null)
				{
					if (trackItem.type.isLiveStream())
					{
						if (isNewHtml(trackItem.uri))
						{
							gettingTrackInfoItem = trackItem;

							StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Listener()
							{
								@Override
								public void onStatsLoaded(ShoutcastStats stats)
								{
									final String uri = trackItem.uri;
									// remember a stream page that gave no stats so it is not fetched again
									if ((stats == null || stats == ShoutcastStats.empty()) && uri != null && uri.length() > 0)
									{
										lastBadHtml = uri;
									}
									showTrackInfo(trackItem, stats);
								}

								@Override
								public void onStatsFailed(String uri)
								{
									if (uri != null && uri.length() > 0)
									{
										lastBadHtml = uri;
									}
									showTrackInfo(trackItem, ShoutcastStats.empty());
								}
							});
							trackInfoTask = task;
							task.execute(new String[]{trackItem.uri});
						}
						else
						{
							showTrackInfo(trackItem, ShoutcastStats.empty());
						}
					}
					else
					{
						gettingTrackInfoItem = trackItem;

						// Shared by the asset and URI tasks. It clears the task state, then posts
						// to the UI thread to swap the progress dialog for the info dialog. The
						// item's own title is used when the loaded title is empty.
						TrackInfoTask.Listener callback = new TrackInfoTask.Listener()
						{
							@Override
							public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year)
							{
								trackInfoTask = null;
								gettingTrackInfoItem = null;
								if (handler != null)
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											trackInfoTitle = title != null && title.length() > 0 ? title : trackItem.title;
											trackInfoArtist = artist;
											trackInfoAlbum = album;
											trackInfoYear = year;
											trackInfoShoutcast = "";
											trackInfoDescription = trackItem.description;
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}
						};
						if (trackItem.isAsset())
						{
							AssetInfoTask assetTask = new AssetInfoTask(callback);
							trackInfoTask = assetTask;
							try
							{
								// Asset paths are relative to the playlist folder when it has one:
								// folder "music" and uri "a.mp3" open "music/a.mp3".
								String uri = trackItem.uri;
								String folder = playlist != null ? playlist.folder : null;
								String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							}
							catch (IOException exception)
							{
								// If the asset cannot be opened, the fetch state is cleared and
								// the progress dialog is removed on the UI thread, without showing
								// info.
								exception.printStackTrace();
								trackInfoTask = null;
								gettingTrackInfoItem = null;
								if (handler != null)
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											removeDialog(DIALOG_GETTING_TRACK_INFO);
										}
									});
								}
							}
						}
						else
						{
							HtmlInfoTask uriTask = new HtmlInfoTask(callback);
							trackInfoTask = uriTask;
							uriTask.execute(new String[]{trackItem.uri});
						}
					}
				}
				else
				{
					// The progress dialog was opened with no item, as after a restore without one,
					// so it is dismissed with an error toast.
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								removeDialog(DIALOG_GETTING_TRACK_INFO);
								Toast.makeText(Shoutcastradio_1578020740_caf20679d8.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code is the pending type passed by setRingtoneWithPermission: 1 ringtone, 2
		// notification, 3 alarm. A grant applies that type to pendingPosition.
		switch(requestCode)
		{
			case 1:
				if(grantResults.length > 0){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
					}
				}
				break;
			case 2:
				if(grantResults.length > 0){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
				}
				break;
			case 3:
				if(grantResults.length > 0){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending request is cleared whatever the result, so a later grant cannot reuse a
		// stale position.
		pendingType = -1;
		pendingPosition = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Ads are refreshed on return only for expandable playlists.
		if(playlistIsExpandable)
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

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Records that the activity is being kept across a configuration change; onPause clears it
		// again.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The item is saved only while a fetch is in progress; its presence on restore marks the
		// fetch as interrupted.
		if(gettingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The live scroll offset is read from the dialog only while it is shown; otherwise the
		// last known value is not saved.
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

        // The player type preference is re-read on every start, since it may have changed while
        // the activity was stopped.
        playerType = PodcastPreferences.getPlayerType(this);

		// Binding with BIND_AUTO_CREATE creates the service if needed; playerConnection then picks
		// up the instance and syncs the playlist.
		if (!serviceBound && !serviceBindRequested)
		{
            serviceBindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

			bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service connection starts the reconciliation task once it is bound.
		if (!cacheBound)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null. onStop unregisters it and nulls
		// the field, so start and stop pair up without double registration.
		if (audioServiceReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if(setRingtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if(playlistManagerReceiver == null)
		{
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
        // Brings the controls up to date with the service, if already connected; a fresh bind
        // repeats this in onServiceConnected.
        refreshPlaybackUi();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Writes an expandable playlist back to its file unless PlaylistManager is already saving
		// one.
		if (playlistIsExpandable && !Shoutcastradio_1578020740_caf20679d8_PlaylistManager.isSaving(this))
		{
			savePlaylistToFile();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding clears both bind flags so the next onStart binds again.
		if (serviceBound)
		{
            unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if(audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so the next setTrackTitle and stop broadcast look them up
		// again.
		trackTitleView = null;
		seekBar = null;

		// Collapses any refresh spinner and clears the deferred start flag.
		stopRefreshProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int swatch, int color)
	{
        // -1 means no swatch; the control strip keeps its background and only the icon color is
        // applied.
        if(swatch != -1) {
            swatchColor = swatch;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if(controls != null) {
                controls.setBackgroundColor(swatchColor);
            }
        }
		applyToolbarColor(color);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Shows the current playlist by creating the adapter or giving it the new playlist, then
	 * restores the saved scroll. If the service is connected, it carries out a pending autoplay.
	 */
	private void updateList()
	{
		if (recyclerView == null)
		{
			return;
		}
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578020740_caf20679d8));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}

		restoreScroll();

		if (playlist != null && audioService != null)
		{
			Playlist currentPlaylist;
			boolean isMatch;
			if (autoPlayTrack >= 0)
			{
				currentPlaylist = audioService.getPlaylist();
				isMatch = playlist.isSameAs(currentPlaylist);
				// Autoplay starts only while the service is stopped, or paused on another
				// playlist. A service already playing this playlist keeps going.
				if (audioService.isStopped() || (audioService.isPaused() && !isMatch))
				{
					// autoPlayTrack is consumed whether or not it plays, so the same request is
					// not repeated on the next update.
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else
			{
				if (autoPlayFirst)
				{
					currentPlaylist = audioService.getPlaylist();
					isMatch = playlist.isSameAs(currentPlaylist);
					if (audioService.isStopped() || (audioService.isPaused() && !isMatch))
					{
						playTrack(0);
					}
				}
				else
				{
					// With nothing to autoplay, both flags are already cleared and the method ends
					// here.
					return;
				}
			}
			autoPlayFirst = false;
		}
	}

	/**
	 * Seeds PlaylistManager's static current playlist with an empty expander result under this key
	 * and modes. It then sends EXPAND with the resource ids and file name, asking for a save
	 * afterwards. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578020740_caf20679d8_PlaylistManager.class);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = PLAYLIST_NAME;
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1578020740_caf20679d8_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", LOAD_PLAYLIST_FILES_RES_ID);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", LOAD_PLAYLIST_TITLES_RES_ID);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", LOAD_PLAYLIST_DESCRIPTIONS_RES_ID);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", LOAD_PLAYLIST_TYPE_RES_ID);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", LOAD_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		startRefreshProgress();
	}

	/**
	 * The row index saved by savePrefs lives in this activity's own preferences. It defaults to 0,
	 * the top of the list.
	 */
	private void restoreScroll()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * A stored preference wins; it must be a ShuffleMode name, as setShuffleMode writes. Without
	 * one, the mode comes from the playlist, then the service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode mode = null;
		String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
		if (savedMode != null)
		{
			mode = Playlist.ShuffleMode.valueOf(savedMode);
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				mode = audioService.getShuffleMode();
			}
			else
			{
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Shuffle and repeat modes live in this named preference file, while the scroll position uses
	 * getPreferences, which is private to this activity.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
	}

	private void savePrefs()
	{
		if (layoutManager != null)
		{
			// The first fully visible row is saved. -1, when no row is fully visible, becomes 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (!(listIndex != -1))
			{
				listIndex = 0;
			}
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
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
	}

	/**
	 * Reacts to AudioService broadcasts only while the service is on this playlist, so events from
	 * another playlist leave these controls alone.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isPlaylistPlaying())
			{
				return;
			}
			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
			{
				String value = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlaybackState name, since valueOf rejects anything
				// else.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(value);
				switch (state)
				{
					case Playing:
						refreshPlaybackUi();
						updateControls(true);
						if(blinkTimer != null && timeView != null)
						{
							blinkTimer.start();
							timeView.setVisibility(View.VISIBLE);
						}
						break;
					// On stop the seek bar and time reset to zero, and the title is blanked unless
					// it already shows the no-track text.
					case Stopped:
						if (seekBar == null)
						{
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						updateControls(false);
						if (blinkTimer != null && timeView != null)
						{
							blinkTimer.start();
							timeView.setVisibility(View.VISIBLE);
						}
						if(statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updateControls(true);
						if (blinkTimer != null && timeView != null)
						{
							blinkTimer.start();
							timeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Paused:
						updateControls(false);
						if(blinkTimer != null)
                        {
                            blinkTimer.stop();
                        }
						break;
					default:
						break;
				}
				// Every state change redraws the rows so the playing marker and row states follow
				// the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				// Position broadcasts update the seek bar when present and always update the time
				// text.
				if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
				{
					if (seekBar != null)
					{
						int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
						seekBar.setProgress(pos);
						setTimeText(TimeFormatter.format(pos));
					}
					else
					{
						int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
						setTimeText(TimeFormatter.format(pos));
					}
				}
				else
				{
					if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
					{
						String title = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
						// An empty title shows the no-track text. A real title is blanked while
						// the service is stopped and the status shows something other than
						// no-track.
						if(title == null || title.length() == 0)
						{
							title = getString(R.string.no_track);
						}
						else
						{
							if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && (statusText != null && !statusText.equals(getString(R.string.no_track))))
							{
								title = "";
							}
						}
						setTrackTitle(title);
					}
					else
					{
						// Only ERROR is handled here; its message, if any, replaces the track
						// title.
						if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
								&& "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
						{
							String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
							if (message != null)
							{
								setTrackTitle(message);
							}
						}
					}
				}
			}
		}
	}

    /**
     * Syncs the controls with the service, but only while the service is on this playlist. The
     * title is set only if the title view is not yet cached, and progressRunnable is started a
     * second later while playing.
     */
    private void refreshPlaybackUi()
	{
		if (audioService != null && isPlaylistPlaying())
		{
			if (audioService.hasTrack())
			{
				int pos;
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				if ((pos = audioService.getPosition()) != -1)
				{
					setTimeText(TimeFormatter.format(pos));
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeView != null)
				{
					timeView.postDelayed(progressRunnable, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updateControls(audioService.isPlaying());
		}
	}
	/**
	 * True whenever the service holds a playlist that isSameAs this one, whatever its playback
	 * state.
	 */
	private boolean isPlaylistPlaying()
	{
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * The view is looked up lazily and cached, and the call is a no-op if the layout has no time
	 * view.
	 */
	private void setTimeText(String text)
	{
		if (timeView == null)
		{
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null)
		{
			timeView.setText(text);
		}
	}

	private void setTrackTitle(String text)
	{
		// The text is recorded even when no title view exists yet, so it can be saved and shown
		// later.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports false.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return(telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The runtime write-settings check exists from Android M; earlier versions report true.
	 */
	private boolean canWriteSettings()
	{
		boolean can = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			can = Settings.System.canWrite(this);
		}
		return(can);
	}

	/**
	 * An empty or null path is treated as not cached without touching the file system.
	 */
	private boolean cachedFileExists(String filePath)
	{
		return audioCacheService != null && filePath != null && filePath.length() > 0
				&& new File(audioCacheService.getFilePath(filePath)).exists();
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be a
	 * different object, and stores it for getShuffleMode. The toast shows only for non-empty text.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
		}
		Playlist audioPlaylist = null;
		if (audioService != null)
		{
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null)
		{
			audioPlaylist.shuffleMode = mode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Hands newPlaylist to the service. When the service holds a different object that isSameAs
	 * newPlaylist, the service's current track carries over. For example, if the service is on
	 * index 3 but its item differs from getCurrentItem, the current item is looked up in
	 * newPlaylist by item, then by uri. A service playlist that is not the same returns without
	 * any handoff.
	 */
	private void syncPlaylistWithService(Playlist newPlaylist)
	{
		if(audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				if (servicePlaylist != this.playlist)
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					// carry the service's current track over to the new playlist
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
							{
								index = newPlaylist.indexOf(currentItem.uri);
							}
						}
						else
						{
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied so the rows draw the service's state on the new
				// object.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Applies the mode to the service and the local playlist and stores its name under
	 * REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}

		// Save repeat mode
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * One Toast is reused, so rapid toggles replace the text on screen rather than queueing
	 * toasts.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private Toast toast = null;

	/**
	 * Builds the share line: title, then artist, album and year in parentheses, comma separated
	 * and only those present, then the URL if the item has one. For example, title Song, artist A,
	 * year 1999 gives Song (A, 1999). Without a title the uri alone is used, and the result is
	 * always wrapped in the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			if (item.title != null && item.title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					nowPlaying = item.title + " (";
					if (hasArtist)
					{
						nowPlaying += artist;
						if (hasAlbum)
						{
							nowPlaying += ", " + album;
						}
						if (hasYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else
					{
						if (hasAlbum)
						{
							nowPlaying += album;
							if (hasYear)
							{
								nowPlaying += ", " + year;
							}
						}
						else
						{
							if (hasYear)
							{
								nowPlaying += year;
							}
						}
					}
					nowPlaying += ")";
				}
				else
				{
					nowPlaying = item.title;
				}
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

	/**
	 * Moves the playlist cursor and asks the service to play that row. The item comes from the
	 * adapter, so an index outside it plays nothing. If the service reference remains after a
	 * disconnect, the play intent is also used to bind again.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		AudioItem item = null;
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null)
		{
			item = (AudioItem) ((PlaylistAdapter)adapter).getItem(index);
		}
		if (item != null)
		{
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
				startService(intent);

				// The cached title view is dropped so the next setTrackTitle looks it up again.
				trackTitleView = null;
				if (!serviceBound)
				{
                    serviceBindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
				else
				{
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Expands the refresh action view as a spinner. If the menu is not built yet, the request is
	 * deferred through startProgressWhenReady.
	 */
	private void startRefreshProgress()
	{
        if(refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
		}
		else
		{
            startProgressWhenReady = true;
		}
	}

	private void stopRefreshProgress()
	{
		if(refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
        startProgressWhenReady = false;
	}

	private int iconColor = 0xdfffffff;
	private int blendedColor = 0xdfffffff;

	/**
	 * Fills the dialog fields for a live stream and shows it on the UI thread. Without stats, only
	 * the item title shows and the stats section is empty. With a song title, the title becomes
	 * item title, two line separators, song title. The stats section lists online state, current
	 * and unique, peak and max listeners, and bitrate, one per line.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
	{
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					if(stats == null || stats == ShoutcastStats.empty())
					{
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					else
					{
						String blankLine = System.getProperty("line.separator");
						if(stats.getSongTitle().length() > 0)
						{
							trackInfoTitle = item.title + blankLine + blankLine + stats.getSongTitle();
						}
						else
						{
							trackInfoTitle = item.title;
						}
						// A nonzero status counts as online.
						String status = stats.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
						status += blankLine + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
						status += blankLine + getString(R.string.metadata_peak_listeners, stats.peakListeners);
						status += blankLine + getString(R.string.metadata_max_listeners, stats.maxListeners);
						status += blankLine + getString(R.string.metadata_bitrate, stats.bitrate);
						trackInfoShoutcast = status;
					}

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
	}

	/**
	 * False for a null URI, and false for the URI last recorded in lastBadHtml.
	 */
	private boolean isNewHtml(String currentHtml)
	{
		return(currentHtml != null) && (!currentHtml.equals(lastBadHtml));
	}

	/**
	 * Background pass that brings cache entries in line with the playlist, the cache settings and
	 * the service. It returns true when any entry changed, and onPostExecute then redraws the
	 * list. The activity field must be set before execute.
	 */
	final class PlaylistCacheTask extends AsyncTask
	{
		Shoutcastradio_1578020740_caf20679d8 activity;

		@Override
		protected final void onCancelled() {}

		@Override
		protected final Object doInBackground(Object[] objects)
		{
			boolean changed = false;
			if(activity.playlist != null && activity.audioCacheService != null)
			{
				boolean keep = CacheSettings.isCacheEnabled();
				boolean download = CacheSettings.isAutoDownloadEnabled();
				// With the service connected, entries are reconciled and the row the service is on
				// also gets its live status. isPlayingItem compares against an empty item when the
				// service is on another playlist, so no row matches then.
				if (activity.audioService != null)
				{
					boolean isPlaylistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem playingItem = isPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
					for (int i=0, count=activity.playlist.size(); i<count && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							boolean isPlayingItem = item.isSameAs(playingItem);
							if (activity.audioCacheService.isDownloaded(uri))
							{
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
								// A pinned entry stays pinned only while caching is enabled and
								// its file exists.
								if (cacheItem.locked)
								{
									if (!(keep && activity.cachedFileExists(cacheItem.fileName)))
									{
										// file is missing from cache but still pinned; unpin
										activity.audioCacheService.setLocked(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (keep && activity.cachedFileExists(cacheItem.fileName))
									{
										activity.audioCacheService.setLocked(uri, true);
									}
									else
									{
										activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (download && state == CacheItem.CacheState.QUEUED)
								{
									// Queued for caching again -- restart download
									if (item.isDownloadable() && !item.type.isLiveStream())
									{
										activity.audioCacheService.downloadFile(item.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isPlaylistPlaying || !isPlayingItem))
								{
									// not playing or streaming now; show it as stopped
									activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The service's current row is marked STREAMING or PLAYING while
							// playing and PAUSED while paused. When the service is neither, the
							// row is left as is.
							if (isPlaylistPlaying && isPlayingItem)
							{
								CacheItem.CacheState playingState;
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										playingState = CacheItem.CacheState.STREAMING;
									}
									else
									{
										playingState = CacheItem.CacheState.PLAYING;
									}
								}
								else
								{
									if (!activity.audioService.isPaused())
									{
										continue;
									}
									playingState = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setStatus(uri, playingState);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without the service only the pinning rules apply. Entries neither pinned nor
					// downloaded are skipped, and so are pinned entries whose file is still kept.
					for (int i=0, count=activity.playlist.size(); i<count && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							if (activity.audioCacheService.isDownloaded(uri))
							{
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
								if (cacheItem.locked)
								{
									if (keep && activity.cachedFileExists(cacheItem.fileName))
									{
										continue;
									}
									activity.audioCacheService.setLocked(uri, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									{
										continue;
									}
									if (keep && activity.cachedFileExists(cacheItem.fileName))
									{
										activity.audioCacheService.setLocked(uri, true);
									}
									else
									{
										activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				if(activity.playlist != null)
				{
					AudioCacheService cacheService = activity.audioCacheService;
				}
			}
			return(changed);
		}

		@Override
		protected final void onPostExecute(Object o)
		{
			// Redraws only when something changed and the task was not cancelled, since onStop
			// cancels it as the activity leaves.
			boolean changed = ((Boolean)o).booleanValue();
			if (!isCancelled() && changed)
			{
				if(activity.recyclerView != null)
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}


	/**
	 * The binder exposes the service through serviceRef. On connect the controls are refreshed,
	 * the blink stops if this playlist is paused, and the playlists are reconciled before any
	 * pending autoplay.
	 */
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder)
		{
			audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
			serviceBound = true;
			refreshPlaybackUi();
			if (audioService != null && isPlaylistPlaying())
			{
				if (audioService.getState() == AudioService.PlaybackState.Paused)
				{
					if (blinkTimer != null)
					{
						blinkTimer.stop();
					}
				}
			}
			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					// When the service already holds this playlist, its object is adopted so both
					// sides share one current index and state. A non-empty service playlist that
					// is different is left alone.
					if(playlist.isSameAs(servicePlaylist))
					{
						playlist = servicePlaylist;

						// This is our playlist, not another one of the same type
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if(adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else
				{
					// Service has no tracks; give it current playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// Autoplay is allowed when the service is stopped, or paused on another playlist.
				// Either autoplay flag is cleared whether or not it played.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else {
					if (autoPlayFirst) {
						if (canAutoPlay) {
							playTrack(0);
						}
						autoPlayFirst = false;
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
		}
	};

	/**
	 * On connect the service is pointed at the shared cache file, this activity's own cache file
	 * is merged into it, and the reconciliation task starts.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection ()
	{
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
			cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578020740_caf20679d8_cache.dat");
            cacheTask = new PlaylistCacheTask();
            cacheTask.activity = Shoutcastradio_1578020740_caf20679d8.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
			cacheBound = false;
			trackInfoLoader = null;
        }
	};

	/**
	 * Builds the analytics event name from the activity type, giving radio_event.
	 */
	private static String getEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	private SetRingtoneReceiver setRingtoneReceiver;

	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Applies PlaylistManager results. A loaded or expanded playlist replaces the local one with
	 * repeat OFF and the stored shuffle mode, and is synced with the service. NOT_LOADED triggers
	 * an expansion, and an ERROR_EXPANDING status stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the playlist is replaced, so it compares the service against the
				// old playlist: it syncs when the service has none or already shows this one.
				boolean syncWithService = (audioService != null && audioService.getPlaylist() == null) ||
						                  (audioService != null && audioService.getPlaylist() != null && audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode newRepeatMode = getRepeatMode();
				Playlist.ShuffleMode newShuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Shoutcastradio_1578020740_caf20679d8_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = newRepeatMode;
					playlist.shuffleMode = newShuffleMode;

					syncPlaylistWithService(playlist);
					updateList();

					// A freshly loaded playlist is written back so the file's age resets.
					savePlaylistToFile();
					if(syncWithService)
					{
						audioService.setPlaylist(playlist);
			            audioService.playerType = 3;
					}

					// After a load the controls and blink state are brought in line with the
					// service, as after a fresh bind.
					refreshPlaybackUi();
					if (audioService != null && isPlaylistPlaying())
					{
						if (audioService.getState() == AudioService.PlaybackState.Paused)
						{
							if (blinkTimer != null)
							{
								blinkTimer.stop();
							}
						}
					}
				}
			}
			else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}
			else if("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean syncWithService = (audioService != null && audioService.getPlaylist() == null) ||
										  (audioService != null && audioService.getPlaylist() != null && audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode newRepeatMode = getRepeatMode();
				Playlist.ShuffleMode newShuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Shoutcastradio_1578020740_caf20679d8_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;

					playlist.repeatMode = newRepeatMode;
					playlist.shuffleMode = newShuffleMode;

					syncPlaylistWithService(playlist);
					updateList();

					if(syncWithService)
					{
					    audioService.setPlaylist(playlist);
			            audioService.playerType = 3;
					}
				}
				// Expansion is finished, so the refresh spinner stops even when no playlist came
				// back.
				stopRefreshProgress();
			}
			else if(!"com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// The STATUS extra must be a PlaylistStatus name; only ERROR_EXPANDING acts, by
				// stopping the spinner.
				String value = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (value != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(value);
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

	/**
	 * Playlists adopted from PlaylistManager always start with repeat OFF.
	 */
	private static Playlist.RepeatMode getRepeatMode() {
		return(Playlist.RepeatMode.OFF);
	}

	/**
	 * Records the pending action and asks the user to open the system write-settings page for this
	 * package. The result returns through onActivityResult, and declining or cancelling clears the
	 * pending action.
	 */
	private void requestWriteSettings(int type, int position)
	{
		pendingType = type;
		pendingPosition = position;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch(which)
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								writeSettingsIntent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
								startActivityForResult(writeSettingsIntent, REQUEST_WRITE_SETTINGS);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
								pendingType = -1;
								pendingPosition = -1;
								break;
							default:
								pendingType = -1;
								pendingPosition = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingType = -1;
						pendingPosition = -1;
					}
				});
	}

	/**
	 * The same listener serves both buttons; its which argument tells them apart.
	 */
	private void showPermissionDialog(String messageText, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(messageText).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel);

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Second step of the ringtone flow: the storage permission. The request code is the type, so
	 * onRequestPermissionsResult can map the answer back. When a rationale is due, the user sees
	 * an explanation first. With the permission already granted the sound is set at once and the
	 * pending action is cleared.
	 */
	private void setRingtoneWithPermission(int type, int position)
	{
		pendingType = type;
		pendingPosition = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1578020740_caf20679d8.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingType = -1;
								pendingPosition = -1;
								break;
							default:
								pendingType = -1;
								pendingPosition = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingType = -1;
						pendingPosition = -1;
					}
				});
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else
		{
			switch(type)
			{
				case 1:
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingType = -1;
			pendingPosition = -1;
		}
	}

	/**
	 * Checks external storage, the playlist, a valid row and that the row is not a live stream. It
	 * then hands the item, folder and sound type to SetRingtoneService. A phone ringtone also
	 * needs telephony.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		if (isExternalStorageMounted() )
		{
			if (playlist != null)
			{
				AudioItem tag = null;
				tag = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (tag != null)
				{
					if (tag.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", tag);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private static boolean isExternalStorageMounted()
	{
		return(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		int stringId = -1;
		switch(ringtoneType)
		{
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
		return(getString(stringId));
	}

	/**
	 * The playlist is published through PlaylistManager's static current playlist before the SAVE
	 * intent, since the intent carries only the file name.
	 */
	private void savePlaylistToFile()
	{
		Intent playlistManagerIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578020740_caf20679d8_PlaylistManager.class);
		playlistManagerIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", LOAD_PLAYLIST_FILENAME);
		Shoutcastradio_1578020740_caf20679d8_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManagerIntent);
	}

	/**
	 * Rotation of the default display, recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
}
