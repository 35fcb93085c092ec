/*
 * Tests the two TrackInfoTask subclasses: AssetInfoTask reads from an AssetFileDescriptor and
 * HtmlInfoTask from a URL string. Robolectric's ShadowMediaMetadataRetriever supplies the tags or
 * throws an exception for each DataSource, so no real media is decoded. The shared listener writes
 * either the four tag values or the single marker "failed" into heard. run() waits for the task
 * and then idles the main looper so the callback lands before the assertion.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    private String[] heard;

    private final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
        @Override
        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
            heard = new String[] {title, album, artist, year};
        }

        @Override
        public void onTrackInfoFailed() {
            heard = new String[] {"failed"};
        }
    };

    /**
     * P ties the source type to the task's first type parameter, so the same helper takes an
     * AssetFileDescriptor or a String.
     */
    private <P> void run(TrackInfoTask<P, ?> task, P source) throws Exception {
        task.execute(source);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheTagsOfAnAsset() throws Exception {
        // The temp file stays empty; it only provides a real descriptor, because the tags come
        // from the shadow.
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        // The shadow finds metadata only for a DataSource equal to the one the retriever is given,
        // so the descriptor, offset 0 and length must match what AssetInfoTask sets.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, file.length());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Northbound");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ivo Kestrel");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        run(new AssetInfoTask(listener), asset);
        // No album was registered, so the task passes null through for it rather than a default
        // value.
        assertArrayEquals(new String[] {"Northbound", null, "Ivo Kestrel", "2019"}, heard);
    }

    @Test
    public void anUnreadableUrlFails() throws Exception {
        String url = "http://127.0.0.1:9/files/none.mp3";
        // Nothing is listening on the URL; the shadow throws when this DataSource is set, and the
        // task must turn that into onTrackInfoFailed.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException());
        run(new HtmlInfoTask(listener), url);
        assertArrayEquals(new String[] {"failed"}, heard);
    }
}
