/*
 * A generic AsyncTask base whose nested TagsTask does the tag reading, so a subclass only supplies
 * setSource. doInBackground reads four tags into an array in the order of the listener's
 * parameters: title, album, artist and year. onPostExecute sends a null array to onTrackInfoFailed
 * and any other array to onTrackInfoLoaded.
 */
package com.mivorio.dev516441.app513259;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The base of the lookups behind a screen's track info dialog: StreamInfoTask reads a live
 * stream's Shoutcast stats, AssetInfoTask and HtmlInfoTask read the tags of a file. Each is an
 * AsyncTask started with execute(..) on the item: the lookup runs off the main thread and its
 * listener is called on the main thread. A task stopped with cancel(true) calls no listener.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /** Hears the tags of a file track. */
    public interface Listener {
        /** The file's tags; a tag the file does not have is null. */
        void onTrackInfoLoaded(String title, String album, String artist, String year);

        /** The file could not be read. Unless overridden this counts as a file without tags. */
        default void onTrackInfoFailed() {
            onTrackInfoLoaded(null, null, null, null);
        }
    }

    /**
     * Reads title, album, artist and year through MediaMetadataRetriever from the source that
     * setSource gives it, and passes them to the listener.
     */
    abstract static class TagsTask<Params> extends TrackInfoTask<Params, String[]> {
        private final Listener listener;

        TagsTask(Listener listener) {
            this.listener = listener;
        }

        /**
         * Must point the retriever at the source. An IOException or RuntimeException thrown here
         * makes the lookup fail.
         */
        abstract void setSource(MediaMetadataRetriever retriever, Params source) throws IOException;

        @SafeVarargs
        @Override
        protected final String[] doInBackground(Params... sources) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Only the first argument is read. An execute with no arguments throws an
                // ArrayIndexOutOfBoundsException, which is caught as a RuntimeException and
                // reported as a failure.
                setSource(retriever, sources[0]);
                // The order of this array fixes the index of each tag used in onPostExecute: 0
                // title, 1 album, 2 artist, 3 year.
                return new String[] {
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)};
            } catch (IOException | RuntimeException e) {
                return null;
            } finally {
                try {
                    // Runs after both success and failure, so the retriever is released whether or
                    // not a source was set.
                    retriever.release();
                } catch (IOException e) {
                    // Nothing is left to free.
                }
            }
        }

        @Override
        protected final void onPostExecute(String[] tags) {
            // Only the catch in doInBackground returns null, so this branch means the source could
            // not be read.
            if (tags == null) {
                listener.onTrackInfoFailed();
            } else {
                listener.onTrackInfoLoaded(tags[0], tags[1], tags[2], tags[3]);
            }
        }
    }
}
