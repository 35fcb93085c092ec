/*
 * The mutable record an AudioCacheMap keeps for each URL: a state from the CacheState list, the
 * lock flag, the file name and the last progress value.
 */
package com.mivorio.dev516441.app513259;

/**
 * One entry of an AudioCacheMap: the download or playback state of a URL, whether its downloaded
 * file is locked (kept), and the name of that file in the cache folder.
 */
public class CacheItem {
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    public boolean locked;
    /** The file's name in AudioCacheMap.getDirectory(), or "" when none was set. */
    public String fileName = "";
    /** The last progress given to AudioCacheMap.setProgress. */
    public int progress;

    /** An item of no map: NONE, not locked, no file. */
    public static CacheItem empty() {
        // Returns a new object on each call, so changing the fields of one empty item never
        // touches another.
        return new CacheItem();
    }
}
