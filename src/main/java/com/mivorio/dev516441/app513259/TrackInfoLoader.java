/*
 * Declares only the StatusListener callback, which receives a URL together with its new
 * CacheItem.CacheState.
 */
package com.mivorio.dev516441.app513259;

/**
 * What a screen holds of the audio cache service; its StatusListener hears each change of an
 * item's CacheState.
 */
public interface TrackInfoLoader {
    interface StatusListener {
        void onStatusChanged(String url, CacheItem.CacheState state);
    }
}
