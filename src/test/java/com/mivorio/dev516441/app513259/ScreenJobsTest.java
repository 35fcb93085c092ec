/*
 * Runs the first screen end to end through ScreenRunner, against one Station started for the whole
 * class. It checks rows, transport controls, menu actions, track info dialogs, sharing, cache
 * labels and rotation. Before each test a new ScreenRunner opens
 * Shoutcastradio_1578017459_f1fa0ec1ca and waits until its audio service plays, so every test
 * begins with row 0, the live stream, already playing. await waits on a condition for work the
 * screen finishes later. idleFor moves the main looper's clock for position and time checks.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import station.Station;

/** The jobs of the first screen, opened from the launcher, with the station stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * The URL expected in the shared text for the first row.
     */
    private static final String STREAM = "http://127.0.0.1:8000/stream";
    /**
     * Static, so it is started once in startStation and shut down once in stopStation for all
     * tests.
     */
    private static Station station;
    private ScreenRunner run;

    @BeforeClass
    public static void startStation() throws Exception {
        station = ScreenRunner.startStation();
    }

    @AfterClass
    public static void stopStation() {
        ScreenRunner.stop(station);
    }

    /** Opens the screen, which plays its first track (the live stream) once its playlist shows. */
    @Before
    public void openTheScreen() throws Exception {
        run = new ScreenRunner();
        run.open(Shoutcastradio_1578017459_f1fa0ec1ca.class.getName());
        run.await(() -> run.audio.isPlaying());
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < run.rows().getChildCount(); i++) {
            titles.add(run.text(run.row(i), R.id.row_title));
        }
        return titles;
    }

    private String sharedText() {
        Intent send = shadowOf(run.screen()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void playlistShowsItsTracksWithThePlsExpandedAndRefreshExpandsItAgain() {
        // File rows are titled artist - title, from columns 2 and 1 of Station.FILES; the track
        // info test reads the same columns as artist and title.
        String file1 = Station.FILES[0][2] + " - " + Station.FILES[0][1];
        String file2 = Station.FILES[1][2] + " - " + Station.FILES[1][1];
        // Six rows in order. The same list is compared again after the refresh.
        List<String> expanded = Arrays.asList("Local Station live", Station.NAME, file1, file2, "Track one", "Jingle");
        assertEquals(expanded, rowTitles());
        assertTrue(run.row(0).isSelected());

        PlaylistAdapter adapter = (PlaylistAdapter) run.rows().getAdapter();
        // Kept by identity: after the refresh, row 1 must hold a new AudioItem even though the
        // titles are unchanged.
        AudioItem before = adapter.getItem(1);
        Menu menu = ((Toolbar) run.screen().findViewById(R.id.toolbar)).getMenu();
        MenuItem refresh = menu.findItem(R.id.refresh);
        menu.performIdentifierAction(R.id.refresh, 0); // the spinner shows while the manager expands
        assertTrue(refresh.isActionViewExpanded());
        // The spinner collapses once the manager has finished expanding again.
        run.await(() -> !refresh.isActionViewExpanded());
        assertTrue(adapter.getItem(1) != before);
        assertEquals(expanded, rowTitles());
    }

    @Test
    public void controlsPlayPauseStopNextAndPreviousWithTheSeekBarAndTimeFollowing() {
        // The pause button shows while playing and the play button while paused or stopped.
        assertEquals(View.VISIBLE, run.screen().findViewById(R.id.pause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of clock show as "0:02" in m:ss.
        assertEquals("0:02", run.text(R.id.time_current));

        run.click(R.id.pause);
        assertTrue(run.audio.isPaused());
        assertEquals(View.VISIBLE, run.screen().findViewById(R.id.play).getVisibility());
        run.click(R.id.play);
        assertTrue(run.audio.isPlaying());
        // Resuming keeps the 2 s position.
        assertEquals(2, run.audio.getPosition());

        run.click(R.id.next);
        assertEquals(Station.NAME, run.text(R.id.track_title));
        assertTrue(run.audio.isPlaying());
        // Row selection follows the track that plays.
        assertTrue(run.row(1).isSelected());
        run.click(R.id.prev);
        assertEquals("Local Station live", run.text(R.id.track_title));

        run.click(R.id.stop);
        assertTrue(run.audio.isStopped());
        // Stopping resets the time display to "0:00".
        assertEquals("0:00", run.text(R.id.time_current));
        assertEquals(View.VISIBLE, run.screen().findViewById(R.id.play).getVisibility());
        // The screen takes up its seek bar at the first stop; from then on it follows playback.
        run.click(R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // 3500 ms after play, both the seek bar and the time show whole seconds: 3 and "0:03".
        assertEquals(3, ((SeekBar) run.screen().findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:03", run.text(R.id.time_current));
    }

    /** A tap on the playback notification opens this screen, which plays on where it was. */
    @Test
    public void notificationTapOpensThePlayingScreenWhichKeepsPlaying() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // notificationTap gives the notification's content intent. Starting it must bring up this
        // screen class without restarting playback, keeping position 2.
        run.start(run.notificationTap());
        assertEquals(Shoutcastradio_1578017459_f1fa0ec1ca.class, run.screen().getClass());
        assertTrue(run.audio.isPlaying());
        assertEquals(2, run.audio.getPosition());
        assertEquals("Local Station live", run.text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatChosenInTheMenuAreKeptInThePreferences() {
        run.menu(R.id.shuffle_mode_on);
        run.menu(R.id.repeat_mode_all);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, run.audio.getPlaylist().shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, run.audio.getPlaylist().repeatMode);

        // Recreated, so the modes must come back from the preferences.
        run.controller.recreate();
        run.await(() -> run.rows().getChildCount() > 0);
        // The preferences file name is the package plus AudioActivity, and the modes are stored by
        // their enum names.
        SharedPreferences kept = run.app.getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", 0);
        assertEquals("SHUFFLE", kept.getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", kept.getString("REPEAT_MODE", null));
    }

    @Test
    public void trackInfoShowsTheStationStatsOfTheLiveStream() {
        // Long-press on row 0, the live stream, then the Track info entry, chosen by its string
        // resource.
        run.choose(run.longPress(0), R.string.audio_context_menu_track_info);
        View info = run.trackInfo().getWindow().getDecorView();
        // The title text holds the stream name and its current song, separated by a blank line.
        String[] title = run.text(info, R.id.title_text).split("\n\n");
        assertEquals("Local Station live", title[0]);
        assertTrue(Arrays.asList(Station.SONGS).contains(title[1]));
        String stats = run.text(info, R.id.shoutcast_text);
        // The station stats begin with the online status and end with the max listeners line, then
        // the bitrate line.
        assertTrue(stats, stats.startsWith(run.app.getString(R.string.metadata_status_online)));
        assertTrue(stats, stats.endsWith(run.app.getString(R.string.metadata_max_listeners, Station.MAX_LISTENERS)
                + "\n" + run.app.getString(R.string.metadata_bitrate, Station.BITRATE)));
    }

    /** Robolectric's showDialog prepares a dialog only when it creates it, so a file gets a screen of its own. */
    @Test
    public void trackInfoShowsTheTagsOfAFile() {
        // Row 2 is the first file of Station.FILES.
        run.choose(run.longPress(2), R.string.audio_context_menu_track_info);
        View info = run.trackInfo().getWindow().getDecorView();
        String[] file = Station.FILES[0];
        assertEquals(Arrays.asList(file[1], file[2], file[3], file[4]), Arrays.asList(run.text(info, R.id.title_text),
                run.text(info, R.id.artist_text), run.text(info, R.id.album_text), run.text(info, R.id.year_text)));
        // A file has no station stats, so that view is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void shareSendsTheNowPlayingTextFromTheMenuAndARowsTextFromItsLongPress() {
        run.menu(R.id.share);
        // The menu share uses the now-playing title followed by the stream URL.
        assertEquals("Listening to Local Station live " + STREAM, sharedText());

        // A row's share uses that row's artist - title and the file's URL.
        run.choose(run.longPress(2), R.string.audio_context_menu_share);
        assertEquals("Listening to " + Station.FILES[0][2] + " - " + Station.FILES[0][1] + " "
                + ScreenRunner.fileUrl(Station.FILES[0][0]), sharedText());
    }

    @Test
    public void goToCurrentTrackSaysThereIsNone() {
        run.menu(R.id.goto_current_track);
        // A live stream is playing, yet the screen reports no current track in a toast.
        assertEquals(run.app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    /** This screen does not enable setting a track as ringtone, notification or alarm sound. */
    @Test
    public void longPressOffersOnlyTrackInfoAndShare() {
        Menu menu = run.longPress(2);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            entries.add(menu.getItem(i).getTitle().toString());
        }
        // Exactly two entries, in this order.
        assertEquals(Arrays.asList("Track info", "Share"), entries);
    }

    @Test
    public void eachRowShowsItsTrackStateInTheAudioCache() {
        // Back on the screen (Home, then its task again), it syncs the cache with playback.
        run.controller.pause().stop().restart().start().resume();
        run.await(() -> run.row(0).findViewById(R.id.row_cache_state).getVisibility() == View.VISIBLE);
        // The playing live stream shows "streaming"; row 2, a file not yet cached, shows no label.
        assertEquals(run.app.getString(R.string.cache_state_streaming), run.text(run.row(0), R.id.row_cache_state));
        assertEquals(View.GONE, run.row(2).findViewById(R.id.row_cache_state).getVisibility());
    }

    @Test
    public void rotationKeepsTheNowPlayingTitleTheTrackInfoAndPlayback() {
        run.choose(run.longPress(0), R.string.audio_context_menu_track_info);
        String stats = run.text(run.trackInfo().getWindow().getDecorView(), R.id.shoutcast_text);

        // +land adds the landscape qualifier, and configurationChange passes the new configuration
        // to the screen.
        RuntimeEnvironment.setQualifiers("+land");
        run.controller.configurationChange(run.app.getResources().getConfiguration());
        // Wait until all six rows are laid out again.
        run.await(() -> run.rows().getChildCount() == 6);
        assertEquals("Local Station live", run.text(R.id.track_title));
        // The dialog opened before rotation is shown again with the same stats.
        assertEquals(stats, run.text(run.trackInfo().getWindow().getDecorView(), R.id.shoutcast_text));
        assertTrue(run.audio.isPlaying());
        // The screen handles the change in place instead of finishing.
        assertFalse(run.screen().isFinishing());
    }
}
