/*
 * Hands a URL string to the tag-reading retriever of TagsTask.
 */
package com.mivorio.dev516441.app513259;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a file track that is not an asset, from its URL, and passes them to its
 * listener.
 */
public class HtmlInfoTask extends TrackInfoTask.TagsTask<String> {

    public HtmlInfoTask(TrackInfoTask.Listener listener) {
        super(listener);
    }

    @Override
    void setSource(MediaMetadataRetriever retriever, String url) {
        // The overload with a header map takes url as a remote address; the map is empty, so no
        // request headers are added.
        retriever.setDataSource(url, new HashMap<String, String>());
    }
}
