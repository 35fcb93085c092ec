/*
 * Supplies an asset file descriptor as the source of a TrackInfoTask.TagsTask, which reads the
 * tags and reports them to the listener given to the constructor.
 */
package com.mivorio.dev516441.app513259;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of one of the app's assets, opened by the screen with getAssets().openFd(..),
 * and passes them to its listener. The descriptor is closed once it has been read.
 */
public class AssetInfoTask extends TrackInfoTask.TagsTask<AssetFileDescriptor> {

    public AssetInfoTask(TrackInfoTask.Listener listener) {
        super(listener);
    }

    @Override
    void setSource(MediaMetadataRetriever retriever, AssetFileDescriptor asset) throws IOException {
        try {
            // The start offset and length select the asset's span within the file behind the
            // descriptor, and close runs even when setDataSource throws.
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        } finally {
            asset.close();
        }
    }
}
