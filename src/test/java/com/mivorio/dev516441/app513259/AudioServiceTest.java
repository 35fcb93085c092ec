/*
 * Drives AudioService under Robolectric by calling onStartCommand directly. ShadowMediaPlayer
 * gives every track 10000 ms of media, and only the BAD URL fails to open. The tests check the
 * service's state, position, notification and the local broadcasts it sends. setUp registers a
 * receiver for STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR before the service is created, so
 * even the first state change is collected. Each command goes through send, which idles the main
 * looper so that work the service posted has run before the asserts. states() reduces the
 * collected intents to their state extras, in order.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The only data source registered to throw, so only the error test reaches the failure path.
     */
    private static final String BAD = "http://127.0.0.1:8000/files/missing.mp3";

    /**
     * Filled by the receiver and read by states(). JUnit makes a new instance for each test, so it
     * starts empty every time.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every track is a 10 s file that prepares at once; BAD cannot be opened.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The exception is keyed by data source, so a player fails only when given exactly BAD.
        // Every other URL gets the 10000 ms info from the provider above.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("not found"));
        IntentFilter filter = new IntentFilter();
        for (String a : Arrays.asList("STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR")) {
            filter.addAction(AudioService.BROADCAST_PREFIX + a);
        }
        // An intent matches only if all of its categories are in the filter, so this keeps
        // default-category broadcasts matching. An intent with no categories matches either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // Only onCreate runs here; every later step comes from direct onStartCommand calls.
        service = Robolectric.buildService(AudioService.class).create().get();
        // Three tracks at indexes 0 to 2, titled "Track 0" to "Track 2", which is the text the
        // now-playing asserts compare against.
        playlist = new Playlist("screen", Arrays.asList(track(0), track(1), track(2)));
        service.setPlaylist(playlist);
    }

    private static AudioItem track(int i) {
        return new AudioItem("http://127.0.0.1:8000/files/track" + i + ".mp3", "Track " + i, null, AudioItem.Type.FILE);
    }

    /**
     * Every command carries player type 3, which the first test expects echoed on the latest
     * broadcast. Actions that take no track get index -1. The idle lets preparation and broadcasts
     * finish before send returns.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 3);
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps broadcast order, so the resulting list is the sequence of states the service went
     * through.
     */
    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent i : broadcasts) {
            if (i.getAction().endsWith("STATE_CHANGED")) {
                states.add(i.getStringExtra(AudioService.EXTRA_STATE));
            }
        }
        return states;
    }

    @Test
    public void playPauseResumeStopMoveThroughTheStatesAndBroadcastThem() {
        // Set before PLAY so that the notification built on starting points at this screen class.
        playlist.ownerClassName = Shoutcastradio_1578017459_f1fa0ec1ca.class.getName();
        send(AudioService.ACTION_PLAY, 1);
        assertTrue(service.isPlaying());
        assertEquals("Track 1", service.getNowPlayingText());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
        // A tap on the notification opens the screen that owns the playlist, marked as opened from it.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(playlist.ownerClassName, tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));

        // Moving the clock 3 s advances the shadow player, so the paused position must be at least
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send(AudioService.ACTION_PAUSE, -1);
        assertEquals(AudioService.PlaybackState.Paused, playlist.playerState);
        int pausedAt = service.getPosition();
        assertTrue(pausedAt >= 2);

        // PLAY on the paused track resumes it where it was.
        send(AudioService.ACTION_PLAY, 1);
        // Resuming does not prepare again: position is unchanged, and the state list gains Playing
        // without a second Preparing.
        assertTrue(service.isPlaying());
        assertEquals(pausedAt, service.getPosition());

        send(AudioService.ACTION_STOP, -1);
        assertTrue(service.isStopped());
        // A stopped service reports -1 as its position.
        assertEquals(-1, service.getPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
    }

    @Test
    public void aTrackThatEndsIsFollowedAsTheRepeatModeSays() {
        // 10500 ms is one 10 s track plus a margin, so each idleFor lets exactly one track end.
        Duration track = Duration.ofMillis(10500);
        // With ONE_TRACK, the end of track 2 replays index 2.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        send(AudioService.ACTION_PLAY, 2);
        shadowOf(Looper.getMainLooper()).idleFor(track);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        // With ALL_TRACKS, the end of the last track (index 2) wraps to 0.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        shadowOf(Looper.getMainLooper()).idleFor(track);
        assertEquals(0, playlist.getCurrentIndex());

        // NEXT moves on by hand; at the end of the list under OFF playback stops.
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        // From index 0, two NEXT commands reach index 2, the last track.
        send(AudioService.ACTION_NEXT, -1);
        send(AudioService.ACTION_NEXT, -1);
        assertEquals("Track 2", service.getCurrentItem().title);
        // Under OFF, the end of the last track stops playback and leaves the index at 2.
        shadowOf(Looper.getMainLooper()).idleFor(track);
        assertTrue(service.isStopped());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsAndReportsAnError() {
        // A one-item playlist whose only track is BAD replaces the one set up in setUp.
        playlist = new Playlist("bad", Arrays.asList(new AudioItem(BAD, "Missing", null, AudioItem.Type.FILE)));
        service.setPlaylist(playlist);
        send(AudioService.ACTION_PLAY, 0);

        // setDataSource throws the IOException registered in setUp, so the service ends stopped
        // and its last broadcast is the error.
        assertTrue(service.isStopped());
        Intent error = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AudioService.BROADCAST_ERROR, error.getAction());
        // The message is R.string.error_playing_track formatted with the item's title, "Missing".
        assertEquals(service.getString(R.string.error_playing_track, "Missing"), error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void aPlayForAnotherPlaylistLoadsItAndPlaysOnceLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        // The load request the service is expected to send: it starts the playlist manager with
        // action "load".
        Intent load = new Intent("load", null, context, Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.class);
        Intent play = new Intent(AudioService.ACTION_PLAY);
        play.putExtra(AudioService.EXTRA_TRACK_INDEX, 1);
        play.putExtra(AudioService.EXTRA_PLAYLIST_ID, "saved");
        play.putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(context, 1, load, PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(play, 0, 1);

        // The PLAY only sends the load intent; nothing plays until a matching playlist arrives.
        assertEquals("load", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertTrue(service.isStopped());
        // A loaded playlist whose id differs from EXTRA_PLAYLIST_ID ("saved") is ignored.
        AudioService.onPlaylistLoaded(new Playlist("other", Arrays.asList(track(0))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isStopped());

        Playlist saved = new Playlist("saved", Arrays.asList(track(0), track(1)));
        // The id matches, so the service takes this playlist and plays the requested index 1.
        AudioService.onPlaylistLoaded(saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals(saved, service.getPlaylist());
        assertEquals(1, saved.getCurrentIndex());

        // With auto-play off (a screen took over) a later load starts nothing.
        service.onStartCommand(play.putExtra(AudioService.EXTRA_PLAYLIST_ID, "later"), 0, 2);
        // Turned off while that load is still pending, so the load below must not replace the
        // playlist or start track 2.
        service.setAutoPlay(false);
        AudioService.onPlaylistLoaded(new Playlist("later", Arrays.asList(track(2))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved, service.getPlaylist());
        assertFalse(service.getCurrentItem().isSameAs(track(2)));
    }
}
