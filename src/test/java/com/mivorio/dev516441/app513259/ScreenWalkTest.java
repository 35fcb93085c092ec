package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import station.Station;

/**
 * Walks every screen the build declares: opens it from the launcher, plays its first track and
 * asks for that track's info, which must show the station's stats for a live stream and the tags
 * of a station file (or the title of any other file).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowPreparingActivity.class)
public class ScreenWalkTest {
    private static Station station;
    /** The screens whose code never arms autoplay on a fresh start. */
    private static final List<String> NO_AUTOPLAY = Arrays.asList(
            "Shoutcastradio_1578017314_27dcab4fcb", "Shoutcastradio_1578020683_904674e4ee");
    private final String screen;

    public ScreenWalkTest(String screen) {
        this.screen = screen;
    }

    /** The activities of the manifest other than the launcher, as the launcher lists them. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        NodeList activities = manifest.getElementsByTagName("activity");
        List<Object[]> screens = new ArrayList<Object[]>();
        for (int i = 0; i < activities.getLength(); i++) {
            String name = ((Element) activities.item(i)).getAttribute("android:name");
            if (!name.equals(".MainActivity")) {
                screens.add(new Object[] {name.startsWith(".") ? manifest.getAttribute("package") + name : name});
            }
        }
        return screens;
    }

    @BeforeClass
    public static void startStation() throws Exception {
        station = ScreenRunner.startStation();
    }

    @AfterClass
    public static void stopStation() {
        ScreenRunner.stop(station);
    }

    /** Opens the screen and, where its code arms autoplay, waits until that has started playing. */
    private ScreenRunner openAndAwaitAutoplay() throws Exception {
        ScreenRunner run = new ScreenRunner();
        run.open(screen);
        if (!NO_AUTOPLAY.contains(run.screen().getClass().getSimpleName())) {
            run.await(() -> run.audio.isPlaying());
        }
        return run;
    }

    @Test
    public void opensPlaysItsFirstTrackAndShowsItsInfo() throws Exception {
        ScreenRunner run = openAndAwaitAutoplay();
        String title = run.text(run.row(0), R.id.row_title);
        run.row(0).performClick();
        run.await(() -> run.audio.isPlaying());
        assertEquals(title, run.text(R.id.track_title));
        AudioItem track = run.audio.getCurrentItem();
        // A tap on the playback notification opens this screen: its playlist names it as owner.
        assertEquals(screen, run.notificationTap().getComponent().getClassName());

        run.choose(run.longPress(0), R.string.audio_context_menu_track_info);
        View info = run.trackInfo().getWindow().getDecorView();
        if (track.type.isLiveStream()) {
            assertTrue(run.text(info, R.id.shoutcast_text).endsWith(run.app.getString(R.string.metadata_bitrate, Station.BITRATE)));
        } else {
            String tagged = title;
            for (String[] file : Station.FILES) {
                if (track.uri.equals(ScreenRunner.fileUrl(file[0]))) {
                    tagged = file[1];
                }
            }
            assertEquals(tagged, run.text(info, R.id.title_text));
        }
    }

    /**
     * Plays the screen's asset track (its last row: the file in the screen's asset folder), and
     * again once a refresh has expanded the playlist anew through the screen's manager; its info
     * then shows its title.
     */
    @Test
    public void playsItsAssetTrackAlsoAfterRefreshAndShowsItsInfo() throws Exception {
        // Every asset folder holds the same file, tagged with the title: any asset reads that tag.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Jingle");
        ScreenRunner run = new ScreenRunner();
        run.open(screen);
        int last = run.rows().getChildCount() - 1;
        assertEquals("Jingle", run.text(run.row(last), R.id.row_title));
        for (int pass = 0; pass < 2; pass++) {
            AudioItem asset = ((PlaylistAdapter) run.rows().getAdapter()).getItem(last);
            run.row(last).performClick();
            run.await(() -> run.audio.isPlaying() && (run.audio.getCurrentItem() == asset));
            if (pass == 0) {
                run.row(0).performClick(); // another track, so that a tap on the asset row plays it anew
                run.menu(R.id.refresh);
                run.await(() -> ((PlaylistAdapter) run.rows().getAdapter()).getItem(last) != asset);
            }
        }
        run.choose(run.longPress(last), R.string.audio_context_menu_track_info);
        assertEquals("Jingle", run.text(run.trackInfo().getWindow().getDecorView(), R.id.title_text));
    }

    /** A refresh while a row other than the first plays keeps that row current in the new list. */
    @Test
    public void refreshKeepsThePlayingRowCurrent() throws Exception {
        ScreenRunner run = openAndAwaitAutoplay();
        run.row(1).performClick();
        run.await(() -> run.audio.isPlaying() && run.audio.getPlaylist().isCurrentIndex(1));
        AudioItem second = ((PlaylistAdapter) run.rows().getAdapter()).getItem(1);
        run.menu(R.id.refresh);
        run.await(() -> ((PlaylistAdapter) run.rows().getAdapter()).getItem(1) != second);
        assertEquals(1, run.audio.getPlaylist().getCurrentIndex());
        assertTrue(run.row(1).isSelected());
    }

    /** The shuffle indicator turns shuffle on and off again; the repeat indicator cycles one, all, off. */
    @Test
    public void shuffleAndRepeatIndicatorsCycleTheirModes() throws Exception {
        ScreenRunner run = new ScreenRunner();
        run.open(screen);
        run.row(0).performClick();
        run.await(() -> run.audio.isPlaying());
        run.click(R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, run.audio.getPlaylist().shuffleMode);
        run.click(R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, run.audio.getPlaylist().shuffleMode);
        for (Playlist.RepeatMode mode : new Playlist.RepeatMode[] {
                Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF}) {
            run.click(R.id.indicator_repeat);
            assertEquals(mode, run.audio.getPlaylist().repeatMode);
        }
    }

    /** A station file's info shows its tags: artist, album and year. */
    @Test
    public void fileTrackInfoShowsItsTags() throws Exception {
        ScreenRunner run = new ScreenRunner();
        run.open(screen);
        String[] file = Station.FILES[0];
        PlaylistAdapter adapter = (PlaylistAdapter) run.rows().getAdapter();
        int row = 0;
        while (!adapter.getItem(row).uri.equals(ScreenRunner.fileUrl(file[0]))) {
            row++;
        }
        run.choose(run.longPress(row), R.string.audio_context_menu_track_info);
        View info = run.trackInfo().getWindow().getDecorView();
        assertEquals(file[2], run.text(info, R.id.artist_text));
        assertEquals(file[3], run.text(info, R.id.album_text));
        assertEquals(file[4], run.text(info, R.id.year_text));
    }
}
