/*
 * Holds one MediaPlayer at a time and a current Playlist, and drives them from start commands and
 * from the player's prepared, completion and error callbacks on the main thread; the static
 * playlist callbacks post to that thread too. Every state change goes through setState, which
 * copies the state into the playlist, broadcasts it with the player type, starts or stops the
 * once-a-second position broadcasts and moves the service into or out of the foreground.
 * startTrack always releases the old player before preparing a new one asynchronously, and
 * onPrepared starts it only if no pause came in between. A PLAY for a playlist not yet held waits
 * until the playlist manager reports it loaded through onPlaylistLoaded, which finds the service
 * through instance.
 */
package com.mivorio.dev516441.app513259;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Plays the tracks of one playlist with a MediaPlayer, moving on when a track ends as the
 * playlist's shuffle and repeat modes say. Screens bind to it, hand it their playlist and send it
 * the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions; it reports back through local broadcasts and
 * stays in the foreground with a notification while a track is loaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Stopped is set only after the player is released; Preparing covers both waiting for
     * prepareAsync and a resume asked for before preparation finished.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.audio.action.";
    static final String ACTION_START = ACTION_PREFIX + "START";
    static final String ACTION_PLAY = ACTION_PREFIX + "PLAY";
    static final String ACTION_PAUSE = ACTION_PREFIX + "PAUSE";
    static final String ACTION_STOP = ACTION_PREFIX + "STOP";
    static final String ACTION_NEXT = ACTION_PREFIX + "NEXT";
    static final String ACTION_PREVIOUS = ACTION_PREFIX + "PREVIOUS";

    /**
     * Every broadcast carries CATEGORY_DEFAULT as well as one of these actions; newBroadcast adds
     * it.
     */
    static final String BROADCAST_PREFIX = "com.mivorio.dev516441.app513259.broadcast.";
    static final String BROADCAST_STATE_CHANGED = BROADCAST_PREFIX + "STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = BROADCAST_PREFIX + "POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = BROADCAST_PREFIX + "TRACK_CHANGED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Extras shared by the start intents and the broadcasts; an absent TRACK_INDEX, or -1, means
     * the current track.
     */
    static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.extra.";
    static final String EXTRA_PLAYER_TYPE = EXTRA_PREFIX + "PLAYER_TYPE";
    static final String EXTRA_TRACK_INDEX = EXTRA_PREFIX + "TRACK_INDEX";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT";
    static final String EXTRA_TITLE = EXTRA_PREFIX + "TITLE";
    static final String EXTRA_STATE = EXTRA_PREFIX + "STATE";
    static final String EXTRA_SEEK_POSITION = EXTRA_PREFIX + "SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = EXTRA_PREFIX + "NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = EXTRA_PREFIX + "ERROR_MESSAGE";

    private static final String CHANNEL_ID = "audio_player";
    /**
     * Position broadcasts repeat every second while Playing, and the positions themselves are
     * whole seconds.
     */
    private static final long POSITION_INTERVAL_MILLIS = 1000;

    /**
     * The running service, for the playlist managers' static calls; null when none runs.
     */
    private static AudioService instance;
    /**
     * A static handler on the main looper, so the static playlist callbacks called from a worker
     * thread can run their work on the main thread, where instance and the fields are read.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The PLAYER_TYPE the screens send (3 for the radio screens); every STATE_CHANGED carries it.
     */
    public int playerType;

    private LocalBroadcastManager broadcastManager;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next releasePlayer; start, pause and getCurrentPosition
     * are called on the player only when it is true.
     */
    private boolean prepared;
    private Playlist playlist;
    /**
     * Kept after a stop, so hasTrack and error messages still refer to the last track; startTrack
     * sets it to null only when handed no track, as at the end of the playlist.
     */
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private String nowPlayingText = "";

    /**
     * A PLAY for a playlist that the service does not hold waits for the playlist manager to load
     * it: pendingPlaylistId names it and pendingIndex is the track to play then, if autoPlay is
     * still on.
     */
    private boolean autoPlay;
    private String pendingPlaylistId;
    /**
     * A value of -1 asks for the playlist's current track, as in play.
     */
    private int pendingIndex = -1;

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while Playing; setState also removes and reposts it, so at most
            // one chain runs at a time.
            if (state == PlaybackState.Playing) {
                final Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
                intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
                broadcastManager.sendBroadcast(intent);
                mainHandler.postDelayed(this, POSITION_INTERVAL_MILLIS);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Notification channels exist from Android 8.0, and IMPORTANCE_LOW keeps the player
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_player_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        instance = this;
    }

    @Override
    public void onDestroy() {
        // An older instance being destroyed must not clear the reference to a newer one.
        if (instance == this) {
            instance = null;
        }
        // Removing the updater ends the position chain, which would otherwise keep running and
        // keep this service reachable through mainHandler.
        mainHandler.removeCallbacks(positionUpdater);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind may change the player type; without the extra the current value stays.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action changes nothing, and START_NOT_STICKY means the
        // system does not recreate the service to redeliver a command.
        final String action = (intent != null) ? intent.getAction() : null;

        if (action != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        }
        if (ACTION_PLAY.equals(action)) {
            handlePlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                // NEXT advances in MANUAL mode and onCompletion in AUTOMATIC mode, so the playlist
                // can tell a button press from a track that ended. A null next track stops
                // playback in startTrack.
                startTrack(playlist.next(Playlist.AdvanceMode.MANUAL));
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                startTrack(playlist.previous());
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * A PLAY naming another playlist (PLAYLIST_ID) than the one held, as a finished download's
     * autoplay does, sends the PLAYLIST_LOAD_INTENT and plays the track once the manager has
     * loaded that playlist (onPlaylistLoaded). Otherwise the track at TRACK_INDEX is played, or
     * the current track when no index is given.
     */
    private void handlePlay(Intent intent) {
        // The value is -1 when absent, which play turns into the playlist's current index.
        final int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);

        // A PLAY without PLAYLIST_ID, or naming the playlist already held, skips this branch and
        // goes to play.
        if ((playlistId != null) && ((playlist == null) || !playlistId.equals(playlist.id))) {
            final PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            // Without a load intent the request is dropped and nothing plays.
            if (loadIntent != null) {
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                // autoPlay is forced on here, and a setAutoPlay(false) before the load arrives
                // keeps the track from starting.
                autoPlay = true;
                final String title = intent.getStringExtra(EXTRA_TITLE);
                if (title != null) {
                    setNowPlayingText(title);
                }
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent means no load will come, so nothing is left
                    // waiting; the title already broadcast stays as the now-playing text.
                    pendingPlaylistId = null;
                }
            }
            return;
        }
        play(index);
    }

    /**
     * Resumes the track when it is the one paused, leaves it when it is already playing or
     * preparing, and otherwise starts the track at index.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // For example, index -1 with current index 3 plays track 3, and with no current track (-1)
        // it plays track 0.
        if (index < 0) {
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        final AudioItem item = playlist.getItem(index);

        if ((player != null) && (item != null) && item.isSameAs(currentItem) && playlist.isCurrentIndex(index)) {
            if (state == PlaybackState.Paused) {
                if (prepared) {
                    player.start();
                    setState(PlaybackState.Playing);
                } else {
                    // A resume before preparation finished only sets Preparing, and onPrepared
                    // then starts the player.
                    setState(PlaybackState.Preparing);
                }
                return;
            }
            if (state != PlaybackState.Stopped) {
                return;
            }
        }
        playlist.setCurrentIndex(index);
        startTrack(item);
    }

    /**
     * Loads item into a new player and prepares it; onPrepared starts it. A null item (as at the
     * end of the playlist) stops playback.
     */
    private void startTrack(AudioItem item) {
        // The old player is released before anything else, so only one player exists at a time and
        // prepared starts over as false.
        releasePlayer();
        currentItem = item;
        if (item == null) {
            stopPlayback();
            return;
        }
        // TRACK_CHANGED is sent before the player is built, so listeners hear of a failing track
        // too, ahead of its ERROR.
        broadcastManager.sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
        setNowPlayingText(describe(item));

        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Assets are opened relative to the playlist's folder, and the descriptor may be
                // closed as soon as setDataSource returns.
                final AssetFileDescriptor fd = getAssets().openFd(assetPath(playlist.folder, item.uri));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
            // Preparing is set before prepareAsync because onPrepared starts playback only in that
            // state.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (Exception e) {
            // Any failure here, such as a missing asset or an unusable uri, stops playback and
            // sends ERROR.
            fail(item);
        }
    }

    /** The asset path of a track: its uri under the playlist's folder, if it has one. */
    static String assetPath(String folder, String uri) {
        // For example, folder "rock" and uri "a.mp3" give "rock/a.mp3", while a null or empty
        // folder leaves the uri as it is.
        return ((folder == null) || folder.isEmpty()) ? uri : folder + "/" + uri;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared is set even if a pause came meanwhile, so a later PLAY can start the player at
        // once.
        prepared = true;
        if (state == PlaybackState.Preparing) {
            mp.start();
            setState(PlaybackState.Playing);
        }
    }

    /**
     * The playlist gives the track that follows the ended one: the same track under ONE_TRACK,
     * none at the end under OFF, in which case playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        startTrack((playlist != null) ? playlist.next(Playlist.AdvanceMode.AUTOMATIC) : null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(currentItem);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** A track that cannot be played stops playback and is reported in an ERROR broadcast. */
    private void fail(AudioItem item) {
        // stopPlayback comes first, so the ERROR broadcast follows the Stopped STATE_CHANGED.
        stopPlayback();
        final Intent intent = newBroadcast(BROADCAST_ERROR);
        // The track's title, or its uri when the title is empty, fills the message's placeholder.
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track, describe(item)));
        broadcastManager.sendBroadcast(intent);
    }

    private void pause() {
        // A pause while Preparing is kept as Paused, so onPrepared does not start the player.
        if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
            if (prepared) {
                player.pause();
            }
            setState(PlaybackState.Paused);
        }
    }

    /**
     * Stops and releases the player; the track stays current, so PLAY starts it again from the
     * beginning.
     */
    public void stopPlayback() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        // stopSelf ends the started service, but a bound client keeps it alive; the playlist and
        // currentItem stay as they are.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared is reset even without a player, so a new player is never taken as already
        // prepared.
        prepared = false;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // Only the playlist held now gets the new state; a playlist replaced earlier keeps its
            // last value.
            playlist.playerState = newState;
        }
        final Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        broadcastManager.sendBroadcast(intent);

        // The updater is removed and then reposted, so moving into Playing starts exactly one
        // position chain and any other state ends it.
        mainHandler.removeCallbacks(positionUpdater);
        if (newState == PlaybackState.Playing) {
            mainHandler.post(positionUpdater);
        }
        if (newState == PlaybackState.Stopped) {
            // true also removes the notification; every other state reposts it under the same id,
            // which updates the icon and buttons.
            stopForeground(true);
        } else {
            startForeground(R.id.audio_player_notification, buildNotification());
        }
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        final Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        broadcastManager.sendBroadcast(intent);
    }

    /** A track's title, or its uri when it has none. */
    private static String describe(AudioItem item) {
        if (item == null) {
            return "";
        }
        // An empty title counts as none, so the uri is shown instead; the result can still be null
        // for an item with neither.
        return ((item.title != null) && (item.title.length() > 0)) ? item.title : item.uri;
    }

    private static Intent newBroadcast(String action) {
        final Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * The now-playing text with buttons for previous, pause or play, stop and next; a tap opens
     * the screen that owns the playlist (the app where the playlist names none).
     */
    private Notification buildNotification() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(nowPlayingText)
                .setSmallIcon((state == PlaybackState.Paused) ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.previous), actionIntent(ACTION_PREVIOUS));
        // The small icon set above and this button follow the state: paused shows the pause icon
        // with a play button, and any other state shows the play icon with a pause button.
        if (state == PlaybackState.Paused) {
            builder.addAction(android.R.drawable.ic_media_play, getString(R.string.play), actionIntent(ACTION_PLAY));
        } else {
            builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.pause), actionIntent(ACTION_PAUSE));
        }
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.stop), actionIntent(ACTION_STOP))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.next), actionIntent(ACTION_NEXT));

        // The owner's screen is opened with fromNotification set to true. Without an owner the
        // package's launch activity opens, and if there is none a tap does nothing.
        final Intent launch = ((playlist != null) && (playlist.ownerClassName != null))
                ? new Intent().setClassName(this, playlist.ownerClassName).putExtra("fromNotification", true)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE keeps the receiving side from changing the intent, and
            // FLAG_UPDATE_CURRENT lets a rebuilt notification refresh an existing PendingIntent's
            // extras.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    private PendingIntent actionIntent(String action) {
        // An explicit intent to this service carrying only the action, so a button press arrives
        // in onStartCommand without PLAYER_TYPE and leaves playerType as it is.
        final Intent intent = new Intent(action, null, this, AudioService.class);
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Called by a playlist manager (on its worker thread) when it has loaded a playlist: a PLAY
     * waiting for that playlist now plays its track.
     */
    public static void onPlaylistLoaded(final Playlist loaded) {
        // Posted to the main thread, where the service's fields are read and changed; a loaded
        // playlist with a null id never matches.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final AudioService service = instance;
                if ((service != null) && (loaded != null) && (loaded.id != null)
                        && loaded.id.equals(service.pendingPlaylistId)) {
                    service.pendingPlaylistId = null;
                    // With autoPlay off the waiting request is cleared, but the loaded playlist is
                    // not taken.
                    if (service.autoPlay) {
                        service.setPlaylist(loaded);
                        service.play(service.pendingIndex);
                    }
                }
            }
        });
    }

    /**
     * Called by a playlist manager with the playlist as it was before expanding it. A PLAY waiting
     * for that playlist is dropped: its track index was one of the playlist being replaced.
     */
    public static void onPlaylistExpanded(final Playlist original) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final AudioService service = instance;
                if ((service != null) && (original != null) && (original.id != null)
                        && original.id.equals(service.pendingPlaylistId)) {
                    // Only the waiting request is cleared; the playlist held and the track playing
                    // do not change.
                    service.pendingPlaylistId = null;
                }
            }
        });
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The playlist that PLAY, NEXT and PREVIOUS work on; the track playing goes on until one of
     * them is sent. A PLAY waiting for this playlist is then played.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // A waiting PLAY also completes here when a playlist with its id is handed over directly.
        // Whichever of this and onPlaylistLoaded comes first clears pendingPlaylistId, so the
        // other finds nothing waiting.
        if ((playlist != null) && (pendingPlaylistId != null) && pendingPlaylistId.equals(playlist.id)) {
            pendingPlaylistId = null;
            if (autoPlay) {
                play(pendingIndex);
            }
        }
    }

    /** Off, a PLAY waiting for its playlist to load does not start when it comes. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            // With no playlist held the mode is dropped, not kept for the next playlist.
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    /** A track is loaded: preparing, playing or paused. */
    public boolean isActive() {
        return state != PlaybackState.Stopped;
    }

    /** A track has been chosen, even if playback has stopped since. */
    public boolean hasTrack() {
        return currentItem != null;
    }

    /** The current track is a live stream. */
    public boolean isStreaming() {
        return (currentItem != null) && currentItem.type.isLiveStream();
    }

    /** The playback position in seconds, or -1 when no track is loaded. */
    public int getPosition() {
        if ((player == null) || !prepared) {
            return -1;
        }
        // Whole seconds, truncated: 61999 ms gives 61.
        return player.getCurrentPosition() / 1000;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
