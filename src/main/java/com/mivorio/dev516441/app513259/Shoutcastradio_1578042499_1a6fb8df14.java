/*
 * Runs a radio playlist screen: it builds or loads a Playlist, shows it in a RecyclerView, and
 * drives playback by binding to AudioService and sending it play, pause, stop, previous and next
 * intents. Loading and expanding the playlist happen in the playlist manager service, which
 * reports back through local broadcasts handled by PlaylistManagerReceiver. Player state,
 * position, now-playing text and errors arrive through AudioServiceReceiver. Once
 * AudioCacheService binds, PlaylistCacheTask matches each item's cache record to the player and
 * refreshes the list. Services are bound and receivers registered in onStart, and unbound or
 * unregistered in onStop.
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
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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

import com.mivorio.dev516441.app513259.AudioService.PlaybackState;
import com.mivorio.dev516441.app513259.CacheItem.CacheState;
import com.mivorio.dev516441.app513259.Playlist.PlaylistExpander;
import com.mivorio.dev516441.app513259.Playlist.PlaylistSource;
import com.mivorio.dev516441.app513259.Playlist.RepeatMode;
import com.mivorio.dev516441.app513259.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements the button click listener and the adapter's item-click and context-menu callbacks,
 * which is why updateRecyclerList passes this activity three times to the PlaylistAdapter
 * constructor.
 */
public class Shoutcastradio_1578042499_1a6fb8df14 extends MivorioActivity implements
		View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Background pass over the activity's playlist that brings each item's cache record in line
	 * with the cache settings and the player's current item. The caller must set activity before
	 * execute, as cacheConnection does, because doInBackground dereferences it directly. The
	 * Boolean result tells onPostExecute whether any record was written, so the adapter is redrawn
	 * on the UI thread only when needed.
	 */
	final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onCancelled()
		{
			// Do nothing
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Set by every lock or status write below, so a pass that writes nothing causes no
			// redraw.
			boolean changed = false;

			if (activity.playlist != null && activity.cacheService != null)
			{
				// A downloaded file stays locked only while this setting is on and its file is
				// still on disk; the checks below apply that rule in both directions.
				final boolean limitCacheSize = CacheSettings.isCacheEnabled();

				boolean autoQueue = CacheSettings.isAutoDownloadEnabled();

				// With the player bound, statuses also follow playback. Without it, the else
				// branch runs only the lock reconciliation.
				if (activity.audioService != null)
				{
					// When the service plays a different playlist, the comparison target is
					// AudioItem.empty(). The playback status step further down is skipped anyway,
					// because playingThisPlaylist is false.
					final boolean playingThisPlaylist = activity.playlist
							.isSameAs(activity.audioService.getPlaylist());
					final AudioItem currentItem = playingThisPlaylist ? activity.audioService
							.getCurrentItem() : AudioItem.empty();

					final int count = activity.playlist.size();
					// isCancelled is checked before each item, so cancel(true) from onStop ends
					// the loop at the next item.
					for (int i = 0; i < count && !isCancelled(); ++i)
					{
						final AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							final String fromUri = item.uri;
							boolean thisItemIsPlaying = item
									.isSameAs(currentItem);

							// Only items the cache service reports as downloaded are reconciled
							// here; the now-playing status step after this block applies to any
							// item.
							if (activity.cacheService.isDownloaded(fromUri))
							{
								final CacheItem cacheItem = activity.cacheService
										.getCacheItem(fromUri);

								// If item needs to be unlocked or deleted...
								if (cacheItem.locked)
								{
									// A locked record keeps its lock only while caching is on and
									// the file exists. For example, with caching turned off, or
									// with the file deleted from disk, the lock is cleared and
									// changed is set.
									if (!(limitCacheSize
											&& activity.cachedFileExists(cacheItem.fileName)))
									{
										activity.cacheService.setLocked(fromUri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheState.DOWNLOADED)
								{
									// An unlocked DOWNLOADED record is the opposite case: it
									// becomes locked when it would pass the check above, and
									// otherwise its status drops to NONE. Either way the list
									// needs a redraw.
									if (limitCacheSize
											&& activity.cachedFileExists(cacheItem.fileName))
										activity.cacheService.setLocked(fromUri, true);
									else
										activity.cacheService.setStatus(fromUri,
												CacheState.NONE);
									changed = true;
								}

								CacheState existingState = cacheItem.state;

								// With auto-queue on, entries still marked QUEUED are queued
								// again, but only for downloadable items that are not live
								// streams. This does not set changed, since the record's state is not
								// changed here.
								if (autoQueue
										&& existingState == CacheState.QUEUED)
								{
									if (item.isDownloadable() && !item.type.isLiveStream())
										activity.cacheService.downloadFile(item.uri);
								}
								else if (existingState == CacheState.PLAYING
										|| existingState == CacheState.STREAMING)
								{
									// A record still marked PLAYING or STREAMING is reset to
									// STOPPED unless it is this playlist's current item, so stale
									// play icons clear once playback moves elsewhere.
									if (!playingThisPlaylist
											|| !thisItemIsPlaying)
									{
										activity.cacheService.setStatus(fromUri,
												CacheState.STOPPED);
										changed = true;
									}
								}
							}

							// Runs after the reconciliation, so for the current item the playback
							// status written here replaces whatever was written above.
							if (playingThisPlaylist && thisItemIsPlaying)
							{
								// If playing, display play icon, even if not
								// cached
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
										activity.cacheService.setStatus(fromUri,
												CacheState.STREAMING);
									else
										activity.cacheService.setStatus(fromUri,
												CacheState.PLAYING);
									changed = true;
								}
								else if (activity.audioService.isPaused())
								{
									activity.cacheService.setStatus(fromUri,
											CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// Same lock reconciliation as the bound branch, without the playback statuses,
					// for when the player service is not bound.
					final int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i)
					{
						final AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							if (activity.cacheService.isDownloaded(item.uri))
							{
								final CacheItem cacheItem = activity.cacheService
										.getCacheItem(item.uri);

								// If item needs to be unlocked or deleted...
								if (cacheItem.locked)
								{
									if (!(limitCacheSize
											&& activity.cachedFileExists(cacheItem.fileName)))
									{
										activity.cacheService.setLocked(item.uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheState.DOWNLOADED)
								{
									if (limitCacheSize
											&& activity.cachedFileExists(cacheItem.fileName))
										activity.cacheService.setLocked(item.uri, true);
									else
										activity.cacheService.setStatus(item.uri,
												CacheState.NONE);
									changed = true;
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.cacheService;
			}

			return changed;
		}

		/**
		 * Assigned by cacheConnection right after construction. Its playlist, services, file check
		 * and list are read from the background thread and from onPostExecute.
		 */
		Shoutcastradio_1578042499_1a6fb8df14 activity;

		@Override
		protected void onPostExecute(Boolean result)
		{
			// After cancellation nothing is redrawn. Otherwise the adapter is notified only when
			// doInBackground reported a change.
			if (!isCancelled())
			{
				if (result)
				{
					if (activity.recyclerView != null)
					{
						RecyclerView.Adapter adapter = activity.recyclerView
								.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Registered on the local broadcast manager in onStart and unregistered in onStop. It updates
	 * the controls, title, time and list from the player's broadcasts, and ignores every broadcast
	 * unless isPlayingThisPlaylist holds.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		public AudioServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// The early return covers every action, including ERROR, so errors from another
			// playlist's playback do not overwrite this screen's title.
			if (!isPlayingThisPlaylist())
				return;

			if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
			{
				String playStateName = intent
						.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
				@SuppressWarnings("unused")
				final int playerType = intent.getIntExtra(
						"com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing.
				PlaybackState playState = PlaybackState.valueOf(playStateName);
				switch (playState)
				{
				// Preparing resets the position display to the start and stops the pause blink.
				// The time view is made visible again because the blink may have left it hidden.
				case Preparing:
					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					updatePlayPauseButtons(true);
					if (blinkTask != null && currentTimeView != null)
					{
						blinkTask.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					break;

				case Stopped:
					// onStop clears the seek bar reference, so it is looked up again here before
					// being reset.
					if (seekBar == null)
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					updatePlayPauseButtons(false);
					if (blinkTask != null && currentTimeView != null)
					{
						blinkTask.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					// On stop the title is cleared unless it already shows the no-track string;
					// statusText mirrors whatever setTrackTitle last displayed.
					if (statusText != null
							&& !statusText
									.equals(getString(R.string.no_track)))
						setTrackTitle("");
					break;

				case Playing:
					updatePlaybackUi();
					updatePlayPauseButtons(true);
					if (blinkTask != null && currentTimeView != null)
					{
						blinkTask.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				// Paused starts the blink timer, which keeps toggling the time view until
				// Preparing, Stopped or Playing stops it.
				case Paused:
					updatePlayPauseButtons(false);
					if (blinkTask != null)
						blinkTask.start();
					break;

				default:
					break;
				}
				// Each state change redraws the list so the row icons follow the new state.
				// recyclerView is used without a null check and relies on onCreate having assigned
				// it.
				final RecyclerView.Adapter adapter = recyclerView
						.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
			{
				// The position extra defaults to 0 when absent. With no seek bar found, only the
				// time text is updated.
				if (seekBar != null)
				{
					final int position = intent.getIntExtra(
							"com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					final int position = intent.getIntExtra(
							"com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action))
			{
				String text = intent
						.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A non-empty text is
				// blanked instead while the player is stopped and the title is not already the
				// no-track string, matching the Stopped case above.
				if (text == null || text.length() == 0)
					text = getString(R.string.no_track);
				else if (audioService != null
						&& audioService.getState() == PlaybackState.Stopped
						&& statusText != null
						&& !statusText.equals(getString(R.string.no_track)))
					text = "";
				setTrackTitle(text);
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
			{
				// Only a non-null message replaces the title; an ERROR broadcast without a message
				// leaves the display unchanged.
				final String errorMessage = intent
						.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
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
	 * Handles the playlist manager's results: a loaded or expanded playlist replaces the
	 * activity's one, a failed load starts an expansion, and an expansion error stops the refresh
	 * animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action))
			{
				// Computed against the old playlist, before it is replaced. A service with no
				// playlist also counts as playing this one, so in that case the new list is handed
				// to it below.
				boolean isPlayingThisPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist()
								.isSameAs(playlist));
				// Repeat is reset to OFF on every load, while shuffle keeps the current mode.
				// getCurrentPlaylistMode reads that mode from the old playlist before it is
				// replaced.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getCurrentPlaylistMode();

				Playlist loadedPlaylist = Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Sync the currently playing playlist with the one just
					// loaded
					syncServicePlaylist(playlist);

					updateRecyclerList();

					// A loaded result is written back to PLAYLIST_FILENAME here. The expanded
					// branch has no such call because expandPlaylist already asks the manager to
					// save after expanding.
					savePlaylistToFile();

					if (isPlayingThisPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updatePlaybackUi();
					// The method isPlayingThisPlaylist now compares the service against the new
					// playlist, unlike the local flag of the same name computed above.
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == PlaybackState.Paused)
					{
						if (blinkTask != null)
							blinkTask.start();
					}
				}
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action))
			{
				// A failed load falls back to rebuilding the playlist from the resource arrays
				// through the manager's expand action.
				expandPlaylist();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action))
			{
				boolean isPlayingThisPlaylist = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist()
								.isSameAs(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getCurrentPlaylistMode();

				Playlist loadedPlaylist = Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Sync the currently playing playlist with the one just
					// loaded
					syncServicePlaylist(playlist);

					updateRecyclerList();

					if (isPlayingThisPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// The refresh animation stops even when the manager returned no playlist.
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action))
			{
			}
			else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.ERROR"
					.equals(action))
			{
				String statusAsString = intent
						.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
				if (statusAsString != null)
				{
					// valueOf throws for a status name outside PlaylistStatus. Only
					// ERROR_EXPANDING has a visible effect: it ends the refresh animation.
					PlaylistStatus currentStatus = PlaylistStatus
							.valueOf(statusAsString);
					switch (currentStatus)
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

	private static String getAnalyticsEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	private static boolean iconsEnabled = true;

	/**
	 * Builds the share text for an item: the title, then a parenthesised list of whichever of
	 * year, album and artist are non-empty, then the URI when hasUrl is true. With no title the
	 * URI alone is used, and with neither, listening_to is formatted with an empty name.
	 */
	private String describeTrack(AudioItem item)
	{
		String trackName = "";

		if (item != null)
		{
			String trackTitle = item.title;
			if (trackTitle != null && trackTitle.length() > 0)
			{
				final String year = item.year;
				final String album = item.album;
				final String artist = item.artist;
				boolean haveYear = (year != null && year.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				// Worked case: title Song, year 1999, no album, artist Band gives "Song (1999,
				// Band)". With only an album it gives "Song (Album)".
				if (haveYear || haveAlbum || haveArtist)
				{
					trackTitle += " (";
					if (haveYear)
					{
						trackTitle += year;
						if (haveAlbum)
							trackTitle += ", " + album;
						if (haveArtist)
							trackTitle += ", " + artist;
					}
					else if (haveAlbum)
					{
						trackTitle += album;
						if (haveArtist)
							trackTitle += ", " + artist;
					}
					else if (haveArtist)
						trackTitle += artist;
					trackTitle += ")";
				}

				// Items without a URL are described by title and tags only.
				if (item.hasUrl())
				{
					if (trackTitle.length() > 0)
						trackTitle += " ";
					trackTitle += item.uri;
				}

				trackName = trackTitle;
			}
			else if (item.uri != null && item.uri.length() > 0)
			{
				trackName = item.uri;
			}
		}

		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Last toolbar swatch applied to the music controls background.
	 */
	private int swatchColor;
	private Playlist playlist;

	private SeekBar seekBar;

	private TextView trackTitleView;

	private TextView currentTimeView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Copy of the text last passed to setTrackTitle. It is saved and restored across recreation,
	 * and the receiver compares it with the no-track string.
	 */
	private String statusText;

	private boolean cacheBound;

	/**
	 * A ringtone request parked while a permission is pending: the RINGTONE_TYPE_* code and the
	 * playlist index. -1 in both means nothing is parked. The values outlive the trip to the
	 * settings screen or the permission prompt and are reset when the request completes or is
	 * declined.
	 */
	private int pendingPermissionCode = -1;
	private int pendingItemIndex = -1;

	private ServiceConnection cacheConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder)
		{
			// The service comes from the binder's serviceRef, so the binder must be a
			// ServiceBinder, or the cast fails.
			cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef
					.get();
			cacheBound = true;

			// The shared cache file is selected, then mergeAndDelete runs with this screen's own
			// cache file name. Both calls happen before the task starts, so the task reads the
			// records after them.
			cacheService.selectFile("audio_cache.dat");

			cacheService.mergeAndDelete("Shoutcastradio_1578042499_1a6fb8df14_cache.dat");
			// Each connection starts a new reconciliation task; onStop cancels the previous one.
			cacheTask = new PlaylistCacheTask();
			cacheTask.activity = Shoutcastradio_1578042499_1a6fb8df14.this;
			cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			cacheBound = false;
			cacheListener = null;
		}
	};

	private AudioServiceReceiver audioReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlaylistManagerReceiver playlistReceiver;

	private LocalBroadcastManager localBroadcastManager;

	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Reused by showToast, so messages in quick succession replace the text of one toast instead
	 * of queuing several.
	 */
	private Toast toast = null;

	private PlaylistCacheTask cacheTask;

	private int textColor = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;

	/**
	 * A swatch of -1 leaves the controls background unchanged, while the text colour is applied in
	 * both cases.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatch, int textColor)
	{
		if (swatch != -1)
		{
			swatchColor = swatch;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(swatchColor);
		}

		// Update the text color of the playback controls
		applyToolbarColors(textColor);
	}

	/**
	 * White is handled specially: it is replaced by the toolbar theme's text colour when a theme
	 * resolves, and otherwise textColor keeps its previous value. secondaryColor starts as the
	 * text colour and becomes the theme's accent, with textColor passed in, when a theme exists.
	 * The play, pause and stop icons are tinted with SRC_IN, so their shapes are filled entirely
	 * with textColor.
	 */
	private void applyToolbarColors(int textColor)
	{
		if (textColor == Color.WHITE)
		{
			int toolbarTheme = ThemeUtils.resolveAttr(this,
					R.attr.toolbar_theme);
			if (toolbarTheme != 0)
				this.textColor = ThemeUtils.getTextColor(ThemeUtils
						.getThemedContext(this, toolbarTheme));
		}
		else
			this.textColor = textColor;

		secondaryColor = this.textColor;
		int toolbarTheme = ThemeUtils.resolveAttr(this,
				R.attr.toolbar_theme);
		if (toolbarTheme != 0)
			secondaryColor = ThemeUtils.getAccentColor(
					ThemeUtils.getThemedContext(this, toolbarTheme), this.textColor);

		final ImageView playBtn = (ImageView) findViewById(R.id.play);
		if (playBtn != null)
			playBtn.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
		final ImageView pauseBtn = (ImageView) findViewById(R.id.pause);
		if (pauseBtn != null)
			pauseBtn.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);

		final TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null)
			title.setTextColor(this.textColor);
		final TextView position = (TextView) findViewById(R.id.time_current);
		if (position != null)
			position.setTextColor(this.textColor);
		final ImageView stopBtn = (ImageView) findViewById(R.id.stop);
		if (stopBtn != null)
			stopBtn.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * bindRequested keeps onStart from binding a second time while a bind is in flight and
	 * serviceBound is still false. onStop resets both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder)
		{
			audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef
					.get();
			serviceBound = true;

			// The controls are refreshed first, then the blink restarts if the service is already
			// paused on this playlist.
			updatePlaybackUi();

			if (audioService != null && isPlayingThisPlaylist())
			{
				// Keep blinking while the service is paused on this playlist.
				if (audioService.getState() == PlaybackState.Paused)
				{
					if (blinkTask != null)
						blinkTask.start();
				}
			}

			if (playlist != null && audioService != null)
			{
				// Sync the playlist we're listening to for this activity with
				// the playlist that may already be playing.
				final Playlist servicePlaylist = audioService.getPlaylist();
				// A service playlist that has items and is the same playlist wins: the activity
				// adopts the service's object, with its current index, and gives it to the
				// adapter. A missing or empty service playlist is replaced by the activity's
				// playlist.
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					boolean samePlaylist = playlist
							.isSameAs(servicePlaylist);
					if (samePlaylist)
					{
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
								.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					// Playlist is empty; set it from the current activity
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// True when the player is stopped, or paused on a different playlist. Because &&
				// binds tighter than ||, a stopped player is replaced whatever its playlist. For
				// example, paused on this playlist gives false, so auto-play does not interrupt
				// it.
				final boolean replacePlaylist = audioService.isStopped()
						|| audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
				// An AutoPlayTrack index from the launching intent takes priority over the
				// first-launch play of track 0. Both are consumed here, so a later reconnect does
				// not start playback again.
				if (autoPlayTrack >= 0)
				{
					if (replacePlaylist)
						playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					initialLoad = false;
				}
				else if (initialLoad)
				{
					if (replacePlaylist)
						playTrackAt(0);
					initialLoad = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			serviceBound = false;
		}
	};

	private AudioService audioService;
	private AudioCacheService cacheService;

	/**
	 * False when either side is missing; otherwise the result of isSameAs, so a different object
	 * can still count as this playlist.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount, reported as MEDIA_MOUNTED_READ_ONLY, is
	 * treated as unavailable.
	 */
	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Contents of the track info dialog. showTrackInfo and the tag callback fill them,
	 * onPrepareDialog reads them, and onSaveInstanceState saves them so the dialog can be refilled
	 * after recreation.
	 */
	View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The metadata lookup in flight. It is cancelled by the loading dialog's cancel and by
	 * onDestroy. pendingItem is the item being looked up and is saved across recreation.
	 */
	TrackInfoTask currentTask;
	AudioItem pendingItem;
	boolean showingTrackInfo;

	/**
	 * Address of the last live stream whose stats lookup failed, also saved across recreation.
	 * isDifferentFromLastBad compares against it, so a matching stream skips the network lookup.
	 */
	volatile String lastBadHtml;

	private boolean expandablePlaylist;

	/**
	 * Before API 23 the WRITE_SETTINGS permission is granted at install time, so it is reported as
	 * held. From API 23 on, the user grants it in system settings.
	 */
	private boolean canWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	/**
	 * A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE, as on
	 * devices without a phone radio, gives false.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE));
		return (telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * -1 until onCreate resolves it; used for the app-name fallback in share texts.
	 */
	int appNameId = -1;

	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	private int lastRotation = -1;

	private boolean retainingInstance;

	/**
	 * These switches gate both the context menu entries and their handling in
	 * onContextItemSelected. With these defaults the row menu offers only track info and share.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = true;

	protected RecyclerView recyclerView;

	protected LinearLayoutManager layoutManager;

	/**
	 * -1 means none. Otherwise it holds the row index from the launching intent, which is played
	 * once the service and playlist are both present and then reset.
	 */
	private int autoPlayTrack = -1;
	/**
	 * True only on a fresh launch that is not from the notification. It asks for track 0 to start
	 * once and is cleared after its first chance.
	 */
	private boolean initialLoad;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers an animation request made before the refresh menu item existed;
	 * onCreateOptionsMenu starts the animation when it finds the item.
	 */
	private boolean startProgressWhenReady;

	private boolean needRefreshAction;

	/**
	 * Posts its work to handler so the dialog is shown on the main thread, whatever thread the
	 * lookup callback used. It clears the in-flight task first. With stats, the current song is
	 * appended to the title and status, listener, peak, maximum and bitrate lines are built.
	 * showDialog then triggers onPrepareDialog, which fills the view from these fields.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_LOADING);

					String shoutcast = "";
					// ShoutcastStats.empty() is compared by reference, so it serves as the
					// no-stats marker that the failure path and the tag callback pass.
					if (stats != null && stats != ShoutcastStats.empty()) {
						String lineSeparator = System
								.getProperty("line.separator");
						String title = item.title;
						String currentSong = stats.getSongTitle();
						if (currentSong.length() > 0)
							title += lineSeparator + lineSeparator
									+ currentSong;
						trackInfoTitle = title;

						// A status of 0 reads as offline; any other value reads as online.
						shoutcast = getString(stats.status != 0 ? R.string.metadata_status_online
								: R.string.metadata_status_offline)
								+ lineSeparator
								+ getString(
										R.string.metadata_current_listeners,
										stats.currentListeners, stats.uniqueListeners)
								+ lineSeparator
								+ getString(R.string.metadata_peak_listeners,
										stats.peakListeners)
								+ lineSeparator
								+ getString(R.string.metadata_max_listeners,
										stats.maxListeners)
								+ lineSeparator
								+ getString(R.string.metadata_bitrate,
										stats.bitrate);
					} else {
						trackInfoTitle = item.title;
					}

					trackInfoShoutcast = shoutcast;
					// A file's tags were set by the lookup's listener; a live stream or an
					// unreadable file shows none.
					if (item.type.isLiveStream() || stats == null) {
						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";
					}
					trackInfoDescription = item.description;
					// A newly loaded dialog starts at the top; only a restored one reuses the
					// saved scroll offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastBad(item.uri);
				}
			});
		}
	}

	/**
	 * Gives the service the newly loaded playlist while keeping its playback position. When the
	 * service's playlist is another object for the same playlist, its index is carried over. If
	 * that index no longer points at the service's current item, the item is searched in the new
	 * list, first by object and then by URI. For example, index 4 mismatched with the current item
	 * found at 2 gives index 2. A service playlist for a different playlist returns early and is
	 * not replaced.
	 */
	private void syncServicePlaylist(Playlist loadedPlaylist)
	{
		if (audioService != null && loadedPlaylist != null)
		{
			final Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null)
			{
				Playlist.prepare();
				// When the service already holds this activity's playlist object, no index
				// transfer is needed; only the player state is copied.
				if (serviceList != playlist)
				{
					if (!serviceList.isSameAs(loadedPlaylist))
						return;

					// Check that the object at the current track
					// position hasn't changed.
					int position = serviceList.getCurrentIndex();
					if (position == -1
							|| !AudioItem.areSame(serviceList.getItem(position),
									audioService.getCurrentItem()))
					{
						final AudioItem currentItem = audioService
								.getCurrentItem();
						if (currentItem != null)
						{
							position = loadedPlaylist.indexOf(currentItem);
							if (position == -1)
								position = loadedPlaylist.indexOf(currentItem.uri);
						}
						else
							position = -1;
					}
					if (loadedPlaylist.isValidIndex(position))
						loadedPlaylist.setCurrentIndex(position);
				}
				loadedPlaylist.playerState = audioService.getState();
			}

			audioService.setPlaylist(loadedPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * False without a bound cache service or for a null or empty name. Otherwise it checks on disk
	 * the path the service resolves for that name. PlaylistCacheTask calls it from its background
	 * thread.
	 */
	private boolean cachedFileExists(String filename)
	{
		return cacheService != null && filename != null && filename.length() > 0
				&& new File(cacheService.getFilePath(filename)).exists();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its playlist, then restores the saved
	 * scroll position. With the service bound it also runs any pending auto-play: AutoPlayTrack
	 * first, otherwise track 0 on an initial load. initialLoad is cleared on both paths once a
	 * service is present.
	 */
	private void updateRecyclerList()
	{
		if (recyclerView == null)
			return;

		if (recyclerView.getAdapter() == null)
		{
			recyclerView
					.setAdapter(new PlaylistAdapter(this, this, this,
							playlist,
							R.layout.audio_list_row_shoutcastradio_1578042499_1a6fb8df14));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
					.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				final boolean playingThisPlaylist = playlist
						.isSameAs(audioService.getPlaylist());
				boolean replacePlaylist;
				replacePlaylist = audioService.isStopped();
				// Same rule as in playerConnection: a stopped player is replaced, a paused one
				// only when paused on another playlist, and a playing one is left alone.
				if (!replacePlaylist && audioService.isPaused())
				{
					replacePlaylist = !playingThisPlaylist;
				}
				if (replacePlaylist)
					playTrackAt(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			{
				if (!initialLoad)
					return;

				final boolean playingThisPlaylist = playlist
						.isSameAs(audioService.getPlaylist());
				boolean replacePlaylist;
				replacePlaylist = audioService.isStopped();
				if (!replacePlaylist && audioService.isPaused())
				{
					replacePlaylist = !playingThisPlaylist;
				}
				if (replacePlaylist)
					playTrackAt(0);
			}
			initialLoad = false;
		}
	}

	private TrackInfoLoader cacheListener;

	/**
	 * Handles the return from the system write-settings screen. If the grant now holds, the parked
	 * ringtone request resumes; otherwise it is dropped. Every result is also passed to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case ACTION_IS_MANAGE_WRITE_SETTINGS_ALLOWED:
			if (canWriteSettings())
			{
				int itemIndex = pendingItemIndex;
				if (pendingPermissionCode != -1 && itemIndex != -1)
					setRingtoneWithPermission(pendingPermissionCode,
							itemIndex);
			}
			else
			{
				pendingPermissionCode = -1;
				pendingItemIndex = -1;
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager
				.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1578042499_1a6fb8df14_activity_title);

		// The controls placeholder is a ViewStub replaced by radio_controls, so the button lookups
		// below find views from that layout.
		ViewStub playbackControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (playbackControlsStub != null)
		{
			playbackControlsStub
					.setLayoutResource(R.layout.radio_controls);
			// The inflated root keeps the id from its own layout instead of taking the
			// stub's id.
			playbackControlsStub.setInflatedId(View.NO_ID);
			if (playbackControlsStub.inflate() == null)
				playbackControlsStub.setVisibility(View.GONE);
		}

		// Each button is looked up only if not already set, and each one found routes its clicks
		// to onClick.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// recyclerView is used here and elsewhere without null checks, so the layout must contain
		// R.id.recycler.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appNameId == -1)
		{
			appNameId = AppInfo.getNameId(this);
		}

		boolean haveTrackInfo = false;
		// Restores the dialog contents and the refresh flags. A saved pendingItem means a lookup
		// was pending, which also disables the playlist age limit below.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState
					.getBoolean(SAVED_STATE_SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState
					.getString(SAVED_STATE_LAST_BAD_HTML);
			pendingItem = savedInstanceState
					.getParcelable(SAVED_STATE_GETTING_TRACK_INFO);
			if(pendingItem != null)
				haveTrackInfo = true;

			trackInfoTitle = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(SAVED_STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					SAVED_STATE_TRACK_INFO_SCROLL_POSITION, 0);

			statusText = savedInstanceState
					.getString(SAVED_STATE_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState
					.getBoolean(SAVED_STATE_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(SAVED_STATE_NEED_REFRESH_ACTION);
			expandablePlaylist = savedInstanceState.getBoolean(SAVED_STATE_EXPANDABLE_PLAYLIST);
		}

		// Auto-play and the launching intent's extras apply only on a fresh start, so a recreated
		// activity does not replay AutoPlayTrack.
		boolean autoPlay = (savedInstanceState == null);
		boolean fromNotification = false;

		final Intent intent = getIntent();
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification",
					false);
		}
		// No auto-play when restored or when opened from the notification.
		initialLoad = autoPlay && !fromNotification;

		// When the manager is not already loading, an expandable playlist is requested from it,
		// while a fixed one is built from the resource arrays here. When it is already loading,
		// the result arrives through PlaylistManagerReceiver.
		if (!Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.isLoading(this))
		{
			expandablePlaylist = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1578042499_1a6fb8df14_track_types,
					R.array.Shoutcastradio_1578042499_1a6fb8df14_track_files);
			if (expandablePlaylist)
			{
				needRefreshAction = true;

				// Zero disables the age threshold
				long maxAgeMillisecs = (showingTrackInfo || haveTrackInfo) ? 0L : 1000L * 60L * 60L * 24L;

				// The age limit sent is 1000 * 60 * 60 * 24 = 86,400,000 ms, 24 hours, unless
				// track info was showing or pending, in which case 0 is sent.
				Intent playlistIntent = new Intent(
						"com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.action.LOAD",
						null, this,
						Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.class);
				playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);
				playlistIntent.putExtra(
						"com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillisecs);
				startService(playlistIntent);
			}
			else
			{
				// No expandable playlist; load whatever is specified here
				PlaylistExpander expander = new PlaylistExpander(
						this);
				// The same key, source, modes and owner class are set in expandPlaylist, keeping
				// both construction paths in step.
				expander.key = "Shoutcastradio_1578042499_1a6fb8df14/radio_playlist_39";
				expander = expander
						.fromResources(
								this,
								R.array.Shoutcastradio_1578042499_1a6fb8df14_track_files,
								R.array.Shoutcastradio_1578042499_1a6fb8df14_track_titles,
								R.array.Shoutcastradio_1578042499_1a6fb8df14_track_descriptions,
								R.array.Shoutcastradio_1578042499_1a6fb8df14_track_types);
				expander.source = PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getCurrentPlaylistMode();
				expander.repeatMode = RepeatMode.OFF;
				expander.ownerClassName = getClass().getName();
				playlist = expander.build();

				updateRecyclerList();
			}
		}
		else
		{
			// On a restore these flags were read from the bundle; only a fresh start during a load
			// computes them.
			if (savedInstanceState == null)
				expandablePlaylist = needRefreshAction = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1578042499_1a6fb8df14_track_types,
						R.array.Shoutcastradio_1578042499_1a6fb8df14_track_files);

			// The menu may not exist yet, in which case startRefreshAnimation only records the
			// request in startProgressWhenReady.
			if (Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}

		// Respect our streaming volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}

		// Starts with white, which applyToolbarColors maps to the toolbar theme's text colour,
		// until onToolbarSwatchReady supplies a colour.
		applyToolbarColors(Color.WHITE);
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			final int id = v.getId();
			if (id == R.id.play)
			{
				// Play hands the activity's playlist to the service and starts it at that
				// playlist's current index, or 0 without a playlist, so playback follows the row
				// selected here.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;

					Intent startIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					startIntent.putExtra(
							"com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra(
							"com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
					startService(startIntent);

					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// With the service on this playlist, previous and next go to the service.
				// Otherwise only the local index moves and the list is redrawn, without starting
				// playback.
				if (isPlayingThisPlaylist())
				{
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(prevIntent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					final RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceMode.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Any mode other than SEQUENTIAL counts as shuffle on, so this toggle switches it
				// off.
				if (getCurrentPlaylistMode() == ShuffleMode.SEQUENTIAL)
					setPlaylistMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
				// cycle starts from OFF.
				RepeatMode currentRepeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (currentRepeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Applies the mode to the service and to the activity's playlist, and stores its name under
	 * REPEAT_MODE with a synchronous commit. A toast is shown only for a non-empty message; the
	 * menu callers pass null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String info)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;

		SharedPreferences sharedPreferences = getAudioPreferences();
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (info != null && info.length() > 0)
			showToast(info);
	}

	/**
	 * Writes the mode onto the service's playlist object directly as well, so both copies change
	 * even when they are different objects.
	 */
	private void setPlaylistMode(ShuffleMode shuffleMode, String info)
	{
		if (playlist != null)
			playlist.shuffleMode = shuffleMode;
		Playlist servicePlaylist =
				audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = shuffleMode;

		SharedPreferences sharedPreferences = getAudioPreferences();
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}

		if (info != null && info.length() > 0)
			showToast(info);
	}

	/**
	 * The group id selects the action and the item id carries the playlist row.
	 * onCreateItemContextMenu adds groups 1 to 4 and 6 with the row as item id. Handled groups
	 * return true; unknown groups and item id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int menuId = item.getItemId();
		if (menuId != -1)
		{
			switch (item.getGroupId())
			{
			// Groups 1 to 3 check WRITE_SETTINGS first. Without it the request is parked and the
			// settings screen is offered; with it, setRingtoneWithPermission continues with the
			// storage permission check.
			case 1:
				if (ringtoneEnabled)
				{
					if (!canWriteSettings())
						requestWriteSettingsPermission(
								RINGTONE_TYPE_RINGTONE, menuId);
					else
						setRingtoneWithPermission(RINGTONE_TYPE_RINGTONE,
								menuId);
				}
				break;

			case 2:
				if (notificationEnabled)
				{
					if (!canWriteSettings())
						requestWriteSettingsPermission(
								RINGTONE_TYPE_NOTIFICATION, menuId);
					else
						setRingtoneWithPermission(
								RINGTONE_TYPE_NOTIFICATION, menuId);
				}
				break;

			case 3:
				if (alarmEnabled)
				{
					if (!canWriteSettings())
						requestWriteSettingsPermission(
								RINGTONE_TYPE_ALARM, menuId);
					else
						setRingtoneWithPermission(RINGTONE_TYPE_ALARM,
								menuId);
				}
				break;

			// Shares describeTrack's text, or a listening-to line with the app name when that text
			// is empty. A missing playlist or item shows an error toast instead.
			case 4:
				if (shareEnabled)
				{
					Intent sendIntent = null;
					int msgTextId = -1;

					if (playlist != null)
					{
						AudioItem track = playlist.getItem(menuId);
						if (track != null)
						{
							final String trackText = describeTrack(track);
							String msgText;
							if (trackText.length() == 0)
							{
								final String appName = AppInfo.getAppName(
										this, appNameId);
								msgText = getString(R.string.listening_to,
										appName);
							}
							else
							{
								msgText = trackText;
							}
							sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, msgText);
						}
						else
						{
							msgTextId = R.string.error_could_not_get_selected_item;
						}
					}
					else
					{
						msgTextId = R.string.error_no_playlist;
					}

					if (sendIntent != null)
						startActivity(sendIntent);
					else
						Toast.makeText(this, msgTextId,
								Toast.LENGTH_LONG).show();
				}
				break;

			// Builds a play intent for this row carrying index, player type 3, playlist id,
			// manager prefix, title and a pending load intent for the playlist file, then gives it
			// to the cache as the autoplay action. Without a bound cache service, the same request
			// goes out as a DOWNLOAD service intent.
			case 11: // Download
				if (playlist != null)
				{
					final AudioItem track = playlist.getItem(menuId);
					if (track != null && track.isDownloadable() && !track.type.isLiveStream())
					{
						// Each PendingIntent gets its own IdGenerator.next() request code.
						// PendingIntents that differ only in extras are told apart by request
						// code, so different codes keep them separate.
						final int requestCode = IdGenerator.next();
						Playlist trackPlaylist = playlist;
						String title = track.title;
						Intent playTrackIntent = new Intent(
								"com.mivorio.dev516441.app513259.audio.action.PLAY",
								null, this, AudioService.class);
						playTrackIntent.putExtra(
								"com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
								menuId);
						playTrackIntent.putExtra(
								"com.mivorio.dev516441.app513259.extra.PLAYER_TYPE",
								3);
						if (trackPlaylist != null)
							playTrackIntent.putExtra(
									"com.mivorio.dev516441.app513259.extra.PLAYLIST_ID",
									trackPlaylist.id);
						playTrackIntent.putExtra(
								"com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty())
							playTrackIntent.putExtra(
									"com.mivorio.dev516441.app513259.extra.TITLE",
									title);
						Intent loadIntent = Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager
								.createLoadIntent(this, PLAYLIST_FILENAME);
						playTrackIntent.putExtra(
								"com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent playIntent = PendingIntent.getService(this,
								requestCode, playTrackIntent, 0);
						if (playIntent != null)
						{
							if (cacheService != null)
								cacheService.download(track.uri, false, true,
										playIntent);
							else
							{
								Intent downloadIntent = new Intent(
										"com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra(
										"com.mivorio.dev516441.app513259.extra.FROM_URI",
										track.uri);
								downloadIntent.putExtra(
										"com.mivorio.dev516441.app513259.extra.AUTOPLAY",
										true);
								downloadIntent.putExtra(
										"com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT",
										playIntent);
								startService(downloadIntent);
							}

							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
							Toast.makeText(
									this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Queueing downloads without autoplay, through the bound service or a DOWNLOAD intent
			// with AUTOPLAY false.
			case 12: // Queue
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(menuId);
					if (track != null && track.isDownloadable() && !track.type.isLiveStream())
					{
						if (cacheService != null)
							cacheService.downloadFile(track.uri);
						else
						{
							Intent queueIntent = new Intent(
									"com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							queueIntent.putExtra(
									"com.mivorio.dev516441.app513259.extra.FROM_URI",
									track.uri);
							queueIntent.putExtra(
									"com.mivorio.dev516441.app513259.extra.AUTOPLAY",
									false);
							startService(queueIntent);
						}
					}
				}
				break;

			// Cancelling a download needs a bound cache service; without one nothing happens.
			case 13: // Stop
				if (playlist != null && cacheService != null)
				{
					AudioItem track = playlist.getItem(menuId);
					if (track != null)
						cacheService.cancelDownload(track.uri);
				}
				break;

			case 14:
			case 15:
				playTrackAt(menuId);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;

			// Pause, stop and clear act on the player only when its playlist is this one and the
			// row is its current index, so a row's menu cannot pause a different track.
			case 16: // Pause playback
				if (audioService != null && playlist != null)
				{
					boolean myPlaylist = playlist
							.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuId);
					if (myPlaylist)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;

			case 17: // Stop playback
				if (audioService != null && playlist != null)
				{
					boolean myPlaylist = playlist
							.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuId);
					if (myPlaylist)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				break;

			// When the row is the playing track, playback stops first; then the stored progress
			// for its URI is set to 0. The list is redrawn only if one of these writes happened.
			case 18: // Clear progress
				if (audioService != null && playlist != null)
				{
					boolean myPlaylist = playlist
							.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuId);
					boolean needsChange = false;
					if (myPlaylist)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (cacheService != null)
						{
							cacheService.setProgress(
									playlist.getUri(menuId), 0);
						}
						needsChange = true;
					}
					else if (cacheService != null)
					{
						cacheService.setProgress(
								playlist.getUri(menuId), 0);
						needsChange = true;
					}
					if (needsChange)
					{
						final RecyclerView.Adapter adapter = recyclerView
								.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19: // Delete from cache
				if (playlist != null)
				{
					final AudioItem track = playlist.getItem(menuId);
					if (track != null)
					{
						if (cacheService != null)
							cacheService.deleteFile(track.uri);
						else
						{
							Intent deleteIntent = new Intent(
									"com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra(
									"com.mivorio.dev516441.app513259.extra.FROM_URI",
									track.uri);
							startService(deleteIntent);
						}
					}
				}
				break;

			// Only records the item and shows the loading dialog; the lookup itself starts in
			// onPrepareDialog.
			case 6:
				if (playlist != null)
				{
					final AudioItem artistItem = playlist.getItem(menuId);
					if (artistItem != null)
					{
						pendingItem = artistItem;
						showDialog(DIALOG_TRACK_INFO_LOADING);
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}

			return true;
		}
		else
			return super.onContextItemSelected(item);
	}

	/**
	 * Uses the managed-dialog API. The loading dialog cancels the lookup when dismissed with back.
	 * The info dialog inflates audio_track_info and keeps the view in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState. Both OK and cancel clear showingTrackInfo, so a
	 * closed dialog is not restored.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case DIALOG_TRACK_INFO_LOADING:
			ProgressDialog activityReady = new ProgressDialog(
					this);
			dialog = activityReady;
			activityReady.setMessage(getString(R.string.getting_track_info));
			activityReady.setIndeterminate(true);
			activityReady.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Acts only while a lookup is running. removeDialog discards the dialog, so
					// the next show builds a new one.
					if (currentTask != null)
					{
						currentTask.cancel(true);
						currentTask = null;
						pendingItem = null;
						removeDialog(DIALOG_TRACK_INFO_LOADING);
					}
				}
			});
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);

			dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					})
					.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * For the info dialog, fills each section from the trackInfo fields and hides the heading,
	 * divider and text of any null or empty field; the title falls back to the no-title string.
	 * For the loading dialog, starts the lookup for pendingItem: StreamInfoTask for live streams,
	 * AssetInfoTask on an asset descriptor for assets, and HtmlInfoTask with the URI otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView;

				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null)
					textView.setText((trackInfoTitle != null && trackInfoTitle
							.length() > 0) ? trackInfoTitle
							: getString(R.string.track_has_no_title));

				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll runs after layout, when the description's
							// height is known; a restored dialog returns to trackInfoScrollY.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_TRACK_INFO_LOADING)
		{
			final AudioItem item = pendingItem;
			if (item != null)
			{
				if (item.type.isLiveStream())
				{
					// A stream whose stats failed last time skips the lookup and shows its dialog
					// without stats.
					if (isDifferentFromLastBad(item.uri))
					{
						pendingItem = item;
						final StreamInfoTask.Listener callback = new StreamInfoTask.Listener()
						{
							@Override
							public void onStatsFailed(final String url)
							{
								// Any error records this address as the last failure.
								lastBadHtml = item.uri;
								showTrackInfo(item, ShoutcastStats.empty());
							}

							@Override
							public void onStatsLoaded(final ShoutcastStats stats)
							{
								showTrackInfo(item, stats);
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						currentTask = streamTask;
						streamTask.execute(item.uri);
					}
					else
						showTrackInfo(item, ShoutcastStats.empty());
				}
				else
				{
					pendingItem = item;
					final TrackInfoTask.Listener callback = new TrackInfoTask.Listener()
					{
						@Override
						public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year)
						{
							trackInfoAlbum = album;
							trackInfoArtist = artist;
							trackInfoYear = year;
							showTrackInfo(item, ShoutcastStats.empty());
						}
					};
					// Assets are opened relative to the playlist folder when it is non-empty:
					// folder radio and file a.mp3 give radio/a.mp3.
					if (item.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						currentTask = assetTask;
						try
						{
							String filename = item.uri;
							String assetFileName = playlist != null ? playlist.folder : null;
							if (assetFileName != null && !"".equals(assetFileName))
								assetFileName = assetFileName + "/"
										+ filename;
							else
								assetFileName = filename;
							AssetFileDescriptor assetFileDescriptor = getAssets()
									.openFd(assetFileName);
							assetTask.execute(assetFileDescriptor);
						}
						catch (IOException e)
						{
							// An asset that cannot be opened clears the lookup and shows the
							// dialog with null stats, which showTrackInfo treats as unreadable,
							// blanking the tags.
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Runnable() {
									@Override
									public void run()
									{
										showTrackInfo(item, null);
									}
								});
							}
						}
					}
					else
					{
						HtmlInfoTask htmlTask = new HtmlInfoTask(callback);
						currentTask = htmlTask;
						htmlTask.execute(item.uri);
					}
				}
			}
			else
			{
				// With no pending item there is nothing to look up, so the loading dialog is
				// simply removed.
				if (handler != null)
				{
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							removeDialog(DIALOG_TRACK_INFO_LOADING);
						}
					});
				}
			}
		}
	}

	/**
	 * A null address counts as not different, so it also skips the lookup.
	 */
	private boolean isDifferentFromLastBad(String address)
	{
		return address != null && !address.equals(lastBadHtml);
	}

	/**
	 * Removes the share and refresh items when they are disabled. refreshMenuItem is kept so the
	 * animation methods can expand or collapse it, and an animation requested before the menu
	 * existed starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible)
		{
			MenuItem share = menu.findItem(R.id.share);
			if (share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null)
				{
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				startRefreshAnimation();
		}
		else
		{
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);
	}

	/**
	 * Cancels an in-flight metadata lookup before the activity goes away and drops the service
	 * reference; unbinding was already done in onStop.
	 */
	@Override
	public void onDestroy()
	{
		if (currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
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
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		// While the service is active, the text comes from its now-playing text plus the current
		// item's URI. Otherwise it comes from the playlist's current item, and when both give
		// nothing, from the app name.
		case R.id.share:
		{
			String msgText = "";

			if (audioService != null && audioService.isActive())
			{
				String trackInfo = "";
				final String trackName = audioService.getNowPlayingText();
				if (trackName != null && trackName.length() > 0
						&& !trackName.equals(getString(R.string.no_track)))
				{
					trackInfo = getString(R.string.listening_to, trackName);
				}
				final AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.hasUrl())
				{
					if (trackInfo.length() > 0)
						trackInfo += " ";
					trackInfo += currentItem.uri;
				}
				msgText = trackInfo;

			}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				final AudioItem currentItem = playlist.getCurrentItem();
				msgText = describeTrack(currentItem);
			}

			if (msgText.length() == 0)
			{
				final String appName = AppInfo.getAppName(this,
						appNameId);
				msgText = getString(R.string.listening_to, appName);
			}

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, msgText);
			startActivity(sendIntent);
			handled = true;
			break;
		}

		// The scroll position is saved before the manager rebuilds the playlist, so
		// updateRecyclerList restores it when the result arrives.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;

		// The shuffle items leave handled false, so they also reach the superclass.
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		default:
			break;
		}

		// If the action was not handled here, let the superclass handle it.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on each pause, so restoreListPosition has a current value the
	 * next time the list is filled.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		saveListState();

		retainingInstance = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	/**
	 * The request code is the RINGTONE_TYPE_* value passed by setRingtoneWithPermission. A grant
	 * continues with the parked row index. The parked fields are cleared afterwards in every case,
	 * including other request codes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@android.support.annotation.NonNull String permissions[],
			@android.support.annotation.NonNull int[] grantResults)
	{
		switch (requestCode)
		{
		case RINGTONE_TYPE_RINGTONE:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case RINGTONE_TYPE_NOTIFICATION:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case RINGTONE_TYPE_ALARM:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		pendingPermissionCode = -1;
		pendingItemIndex = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (expandablePlaylist)
			AdManager.refresh();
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate reads back. The info dialog's scroll offset is read from the live view,
	 * so a recreated dialog reopens at the same place.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (pendingItem != null)
			outState.putParcelable(SAVED_STATE_GETTING_TRACK_INFO, pendingItem);
		outState.putString(SAVED_STATE_LAST_BAD_HTML, lastBadHtml);

		outState.putBoolean(SAVED_STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(SAVED_STATE_TRACK_INFO_SCROLL_POSITION,
						trackInfoScrollY);
			}
		}
		outState.putString(SAVED_STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(SAVED_STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(SAVED_STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(SAVED_STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(SAVED_STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(SAVED_STATE_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);
		outState.putBoolean(SAVED_STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(SAVED_STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(SAVED_STATE_EXPANDABLE_PLAYLIST, expandablePlaylist);

		outState.putString(SAVED_STATE_STATUS_TEXT, statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		streamMode = PodcastPreferences.getPlayerType(this);

		// Binding uses an intent with the START action and player type 3; BIND_AUTO_CREATE creates
		// the service if it is not running.
		if(!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered here and removed in onStop, so broadcasts are
		// handled only between onStart and onStop.
		if (audioReceiver == null)
		{
			final android.content.IntentFilter localBroadcastFilter = new android.content.IntentFilter(
					"com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			localBroadcastFilter
					.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			localBroadcastFilter
					.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			localBroadcastFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			localBroadcastFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");

			localBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioReceiver,
						localBroadcastFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			final android.content.IntentFilter localBroadcastFilter = new android.content.IntentFilter(
					"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			localBroadcastFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");

			localBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(ringtoneReceiver,
						localBroadcastFilter);
			}
		}

		if (playlistReceiver == null)
		{
			final android.content.IntentFilter localBroadcastFilter = new android.content.IntentFilter(
					"com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_LOADED");
			localBroadcastFilter
					.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			localBroadcastFilter
					.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_SAVED");
			localBroadcastFilter
					.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			localBroadcastFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.broadcast.ERROR");

			localBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistReceiver,
						localBroadcastFilter);
			}
		}

		// Refreshes the controls with whatever audioService reference is still held; a new bind
		// refreshes them again in onServiceConnected.
		updatePlaybackUi();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Skipped while the manager reports a save already in progress.
		if (expandablePlaylist && !Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.isSaving(this))
		{
			savePlaylistToFile();
		}

		// cancel(true) lets the cache task's loop stop at its next isCancelled check.
		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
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
			localBroadcastManager.unregisterReceiver(
					ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(
					playlistReceiver);
			playlistReceiver = null;
		}

		// The view references are dropped, so setTrackTitle and the receiver look them up again
		// after a restart.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Used by the load, expand and save intents, so all three act on the same file.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1578042499_1a6fb8df14_playlist.json";

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1578042499_1a6fb8df14_activity_title);
	}

	/**
	 * Prefers the activity's playlist, then the service's shuffle mode, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getCurrentPlaylistMode()
	{
		ShuffleMode defaultMode = null;
		if (defaultMode == null)
		{
			if (playlist != null)
				defaultMode = playlist.shuffleMode;
			else if (audioService != null)
				defaultMode = audioService.getShuffleMode();
			else
				defaultMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return defaultMode;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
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

	/**
	 * Reads listIndex from this activity's private preferences, 0 if it was never saved, and
	 * scrolls there.
	 */
	private void restoreListPosition()
	{
		final SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
		if (state != null)
		{
			final int scrollPosition = state.getInt("listIndex", 0);

			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(scrollPosition);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible (NO_POSITION), plus the
	 * playlist's player state and current index. Nothing is written before the layout manager
	 * exists.
	 */
	private void saveListState()
	{
		// Save current list position so we can restore it later
		if (layoutManager != null)
		{
			int firstVisibleItem = layoutManager
					.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleItem == RecyclerView.NO_POSITION)
				firstVisibleItem = 0;

			final SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
			if (state != null)
			{
				final SharedPreferences.Editor editor = state.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstVisibleItem);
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

	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	static final int DIALOG_TRACK_INFO_LOADING = 3;
	static final int DIALOG_TRACK_INFO = 2;

	static final String SAVED_STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	static final String SAVED_STATE_LAST_BAD_HTML = "LastBad7Html";

	static final String SAVED_STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	static final String SAVED_STATE_TRACK_INFO_SCROLL_POSITION = "TrackInfoScrollY";
	static final String SAVED_STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	static final String SAVED_STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	static final String SAVED_STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	static final String SAVED_STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	static final String SAVED_STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	static final String SAVED_STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	static final String SAVED_STATE_STATUS_TEXT = "StatusText";
	static final String SAVED_STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	static final String SAVED_STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	static final String SAVED_STATE_EXPANDABLE_PLAYLIST = "PlaylistIsExpandable";

	/**
	 * 50 is the request code for the write-settings screen. The ringtone codes 1 to 3 also serve
	 * as permission request codes and match context-menu groups 1 to 3.
	 */
	private static final int ACTION_IS_MANAGE_WRITE_SETTINGS_ALLOWED = 50;
	private static final int RINGTONE_TYPE_RINGTONE = 1;
	private static final int RINGTONE_TYPE_NOTIFICATION = 2;
	private static final int RINGTONE_TYPE_ALARM = 3;

	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * OK and Cancel share one listener, which tells them apart by its which argument; dismissing
	 * with back goes to onCancel.
	 */
	private void showPermissionDialog(String message,
			DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancel)
	{
		new android.support.v7.app.AlertDialog.Builder(Shoutcastradio_1578042499_1a6fb8df14.this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(onCancel)
				.create()
				.show();
	}

	/**
	 * Negative positions are ignored; any other position starts playback at that row.
	 */
	@Override
	public void onItemClick(int position)
	{
		if (position < 0)
			return;

		playTrackAt(position);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each entry's item id is the row position, so onContextItemSelected can look the track up,
	 * and the group id selects the action. The ringtone entry also requires phone service.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService())
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Created with the activity on the main thread, so runnables posted to it run there and may
	 * touch views.
	 */
	private final Handler handler = new Handler();

	/**
	 * Each tick shows or hides the time view, and blinkOn flips, so the view is visible on every
	 * other tick.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkOn ? View.VISIBLE
						: View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});
	private boolean blinkOn = false;

	/**
	 * Does nothing unless the service plays this playlist. While it is playing, progressUpdater is
	 * scheduled one second out. A position of -1 shows 0:00.
	 */
	private void updatePlaybackUi()
	{
		// If the user returns while this playlist is still playing,
		// show the current track and position.
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.isActive())
			{
				// The title is set only when no title view is cached, which onStop and playTrackAt
				// arrange by clearing trackTitleView.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int currentTime = audioService.getPosition();

				if (currentTime != -1)
					setTimeText(TimeFormatter.format(currentTime));
				else
					setTimeText("0:00");

				if (audioService.isPlaying() && currentTimeView != null)
				{
					// Keep updating the displayed position while playing.
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Reposts itself every second while the service is playing, on the seek bar or else on the
	 * time view. It stops by not reposting once playback ends.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					final int currentTime = audioService.getPosition();
					if (currentTime != -1)
					{
						seekBar.setProgress(currentTime);
						setTimeText(TimeFormatter.format(currentTime));
					}
					else
					{
						seekBar.setProgress(currentTime);
						setTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					final int currentTime = audioService.getPosition();
					if (currentTime != -1)
					{
						setTimeText(TimeFormatter.format(currentTime));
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

	private void setTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * statusText is updated even when no title view exists, so the text is still saved and
	 * restored.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Sets the playlist's index, reads the item through the adapter, and starts the service at
	 * that index only when both the item and the service exist. When the service is not bound, the
	 * play intent is also used to bind.
	 */
	private void playTrackAt(int position)
	{
		if (playlist != null)
			playlist.setCurrentIndex(position);
		final RecyclerView.Adapter adapter = recyclerView
				.getAdapter();
		AudioItem audioItem = adapter != null ? ((PlaylistAdapter) adapter)
				.getItem(position)
				: null;
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updatePlaybackUi write the new now-playing
			// text.
			trackTitleView = null;
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Pause is shown and play hidden only when playing and the service holds this playlist;
	 * otherwise the reverse.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		playing = playing && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playing)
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
	 * Throws IllegalArgumentException for anything other than the three RingtoneManager types
	 * handled here.
	 */
	private String getSoundTypeName(int type)
	{
		int resourceId;

		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			resourceId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_ALARM:
			resourceId = R.string.alarm_sound;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resourceId = R.string.notification_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(resourceId);
	}

	/**
	 * Parks the request, explains, and on OK opens the system write-settings screen for this
	 * package; the result arrives in onActivityResult. Cancel or back clears the parked request.
	 */
	private void requestWriteSettingsPermission(final int pendingPermissionCode,
			final int pendingItemIndex)
	{
		this.pendingPermissionCode = pendingPermissionCode;
		this.pendingItemIndex = pendingItemIndex;

		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							Intent openIntent = new Intent(
									android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
							openIntent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
							startActivityForResult(openIntent,
									ACTION_IS_MANAGE_WRITE_SETTINGS_ALLOWED);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
						default:
							Shoutcastradio_1578042499_1a6fb8df14.this.pendingPermissionCode = -1;
							Shoutcastradio_1578042499_1a6fb8df14.this.pendingItemIndex = -1;
							break;
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Shoutcastradio_1578042499_1a6fb8df14.this.pendingPermissionCode = -1;
						Shoutcastradio_1578042499_1a6fb8df14.this.pendingItemIndex = -1;
					}
				});
	}

	private void showToast(String text)
	{
		if (text == null || text.length() == 0)
			return;

		if (toast == null)
			toast = Toast.makeText(this, "",
					Toast.LENGTH_SHORT);
		if (toast != null)
		{
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * Second permission step, for WRITE_EXTERNAL_STORAGE. If it is missing, it is requested with
	 * the RINGTONE_TYPE_* code as request code, after an explanation when the system advises one,
	 * and the answer lands in onRequestPermissionsResult. If it is held, the code is mapped to a
	 * RingtoneManager type, the sound is set at once, and the parked request is cleared.
	 */
	private void setRingtoneWithPermission(final int pendingPermissionCode,
			final int pendingItemIndex)
	{
		this.pendingPermissionCode = pendingPermissionCode;
		this.pendingItemIndex = pendingItemIndex;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{

				showPermissionDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								switch (which)
								{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat
											.requestPermissions(
													Shoutcastradio_1578042499_1a6fb8df14.this,
													new String[] {
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
													Shoutcastradio_1578042499_1a6fb8df14.this.pendingPermissionCode);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
								default:
									Shoutcastradio_1578042499_1a6fb8df14.this.pendingPermissionCode = -1;
									Shoutcastradio_1578042499_1a6fb8df14.this.pendingItemIndex = -1;
									break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Shoutcastradio_1578042499_1a6fb8df14.this.pendingPermissionCode = -1;
								Shoutcastradio_1578042499_1a6fb8df14.this.pendingItemIndex = -1;
							}
						});

			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						pendingPermissionCode);
			}
		}
		else
		{
			switch (pendingPermissionCode)
			{
			case RINGTONE_TYPE_RINGTONE:
				setAsSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case RINGTONE_TYPE_ALARM:
				setAsSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				break;
			case RINGTONE_TYPE_NOTIFICATION:
				setAsSound(pendingItemIndex,
						RingtoneManager.TYPE_NOTIFICATION);
				break;
			}

			this.pendingPermissionCode = -1;
			this.pendingItemIndex = -1;
		}
	}

	/**
	 * Checks in order: mounted external storage, a playlist, a valid item, not a live stream, and
	 * phone service for ringtones, with a distinct toast for each failure. Otherwise
	 * SetRingtoneService receives the item, the playlist folder and the type.
	 */
	private void setAsSound(int itemIndex, int type)
	{
		if (!isExternalStorageMounted())
		{
			String error = getString(
					R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type));

			Toast.makeText(this, error,
					Toast.LENGTH_LONG).show();
		}
		else
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(itemIndex) ? playlist
						.getItem(itemIndex) : null;

				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent ringtoneIntent = new Intent(this,
								SetRingtoneService.class);
						ringtoneIntent.putExtra(
								"com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra(
								"com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						ringtoneIntent.putExtra(
								"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Without a menu item yet, the request is recorded in startProgressWhenReady for
	 * onCreateOptionsMenu.
	 */
	private void startRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

		startProgressWhenReady = false;
	}

	/**
	 * The playlist is handed over through setCurrentPlaylist before the SAVE intent starts; the
	 * intent itself carries only the file name.
	 */
	private void savePlaylistToFile()
	{
		Intent saveIntent = new Intent(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Seeds the manager with a playlist built without resources that carries this screen's key,
	 * modes and owner class. It then sends the resource array ids and asks for a save after
	 * expanding. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * arrives.
	 */
	private void expandPlaylist()
	{
		Intent expandIntent = new Intent(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578042499_1a6fb8df14.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.class);

		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		playlistExpander.key = "Shoutcastradio_1578042499_1a6fb8df14/radio_playlist_39";
		playlistExpander.source = PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = getCurrentPlaylistMode();
		playlistExpander.repeatMode = RepeatMode.OFF;
		playlistExpander.ownerClassName = getClass().getName();
		Shoutcastradio_1578042499_1a6fb8df14_PlaylistManager.setCurrentPlaylist(playlistExpander
				.build());

		expandIntent.putExtra(
				"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1578042499_1a6fb8df14_track_files);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1578042499_1a6fb8df14_track_titles);
		expandIntent
				.putExtra(
						"com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Shoutcastradio_1578042499_1a6fb8df14_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1578042499_1a6fb8df14_track_types);
		expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		expandIntent.putExtra(
				"com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(expandIntent);
		startRefreshAnimation();
	}

	/**
	 * Preference file for the repeat and shuffle modes, separate from the per-activity preferences
	 * that hold the list position.
	 */
	private SharedPreferences getAudioPreferences()
	{
		return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity",
				Context.MODE_PRIVATE);
	}

}
