/*
 * Keeps items in an access-ordered LinkedHashMap, so each get or put of a key moves it to the end
 * and the first entry is always the least recently used; containsKey does not count as use. Each
 * put of a new key gives removeEldestEntry one chance to drop the first entry, which is how
 * maxSize is kept. save and load share one record layout and must change together, and both touch
 * storage outside the lock.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem per URL, kept in the order of use. With a size above 0, the least
 * recently used item beyond that size is dropped and its file deleted, which the DeleteListener
 * hears. Saved to and loaded from a private file of the app (see save). Used from the main thread
 * and the cache services' worker threads, so every method holds the map's lock.
 */
public class AudioCacheMap {
    /**
     * Called after a dropped item's file delete was tried; deleted is false when File.delete
     * failed.
     */
    public interface DeleteListener {
        void onFileDeleted(String url, String path, boolean deleted);
    }

    /** A map that stands for "no map yet". */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Package-visible and settable after construction: deleteListener hears only files deleted by
     * size-limit drops, and statusListener hears only real state changes made through setState.
     */
    DeleteListener deleteListener;
    TrackInfoLoader.StatusListener statusListener;

    /**
     * A value of 0 or less means no limit. For example, with maxSize 2 a third URL put evicts
     * whichever of the first two was used least recently.
     */
    private final int maxSize;
    private final LinkedHashMap<String, CacheItem> items;

    /** A map without a size limit. */
    public AudioCacheMap() {
        this(0, null);
    }

    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // LinkedHashMap calls this after inserting a new key, from itemFor, merge and load
                // alike; returning true removes eldest, after its file has been dropped.
                if (AudioCacheMap.this.maxSize <= 0 || size() <= AudioCacheMap.this.maxSize) {
                    return false;
                }
                dropFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void dropFile(String url, CacheItem item) {
        if (item.fileName.length() > 0) {
            File file = new File(getDirectory(), item.fileName);
            if (file.exists()) {
                boolean deleted = file.delete();
                if (deleteListener != null) {
                    deleteListener.onFileDeleted(url, file.getPath(), deleted);
                }
            }
        }
    }

    /** The item of url, created in state NONE if there is none. */
    private CacheItem itemFor(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            // Callers hold the lock, and this put may at once evict the least recently used item
            // and delete its file.
            items.put(url, item);
        }
        return item;
    }

    /** The item of url, or an empty item that is not in the map. */
    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        // The empty item is not added, so asking about an unknown URL never grows the map or
        // evicts anything.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized boolean contains(String url) {
        return items.containsKey(url);
    }

    /** Whether a file was recorded for url; the file itself may be missing. */
    public synchronized boolean hasFile(String url) {
        CacheItem item = items.get(url);
        return item != null && item.fileName.length() > 0;
    }

    public synchronized String getFileName(String url) {
        CacheItem item = items.get(url);
        return item != null ? item.fileName : "";
    }

    /**
     * The path of the file recorded for the URL key. Screens also pass an item's fileName: a key
     * that is no URL of the map is taken as a file name in the cache folder. "" for no file.
     */
    public synchronized String getFilePath(String key) {
        // For example, getFilePath("track.mp3") with no such URL key gives the cache folder plus
        // "track.mp3", while a URL key whose recorded name is "" gives "".
        CacheItem item = items.get(key);
        String name = item != null ? item.fileName : key;
        return (name == null || name.length() == 0) ? "" : new File(getDirectory(), name).getPath();
    }

    /** The cache folder, in the shared Music folder of external storage. */
    public String getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioCache").getPath();
    }

    /** A path in the cache folder named after the URL's file, for example ".../track.mp3". */
    public String generatePath(String url) {
        // guessFileName works from the URL alone, with no content disposition or MIME type, so two
        // URLs ending in the same file name give the same path.
        return new File(getDirectory(), URLUtil.guessFileName(url, null, null)).getPath();
    }

    /** Records the file of url; only its name is kept, as files live in the cache folder. */
    public synchronized void setPath(String url, String path) {
        // Any folder part of path is dropped; getFilePath later joins the name back onto
        // getDirectory.
        itemFor(url).fileName = new File(path).getName();
    }

    public synchronized CacheItem.CacheState getState(String url) {
        return getItem(url).state;
    }

    /** Sets the state of url's item; the StatusListener hears it if the state changed. */
    public synchronized void setState(String url, CacheItem.CacheState state) {
        CacheItem item = itemFor(url);
        // Setting the same state again is silent, and the listener is called while this map's lock
        // is held.
        if (item.state != state) {
            item.state = state;
            if (statusListener != null) {
                statusListener.onStatusChanged(url, state);
            }
        }
    }

    public synchronized void setProgress(String url, int progress) {
        itemFor(url).progress = progress;
    }

    public synchronized void setProgress(String url, int progress, CacheItem.CacheState state) {
        setProgress(url, progress);
        setState(url, state);
    }

    public synchronized void setLocked(String url, boolean locked) {
        itemFor(url).locked = locked;
    }

    /** Copies the items of other into this map; an item of other replaces this map's item. */
    public synchronized void merge(AudioCacheMap other) {
        ArrayList<Map.Entry<String, CacheItem>> entries;
        // Only a snapshot is taken under other's lock; this method already holds this map's lock,
        // so it takes the two locks in the order this, then other.
        synchronized (other) {
            entries = new ArrayList<>(other.items.entrySet());
        }
        for (Map.Entry<String, CacheItem> entry : entries) {
            // Each put may evict this map's least recently used items and delete their files. The
            // CacheItem objects are shared with other, not copied, so later changes to one show in
            // both maps.
            items.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes the map to the app's private file fileName: the item count, then for each item its
     * URL, file name, state name and locked flag. Nothing is written once task is cancelled.
     */
    public void save(Context context, String fileName, Cancellable task) throws IOException {
        // Bytes are gathered in memory first, so a cancelled save returns before the file is
        // opened and the file already on storage stays as it was.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        synchronized (this) {
            data.writeInt(items.size());
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                if (task != null && task.isCancelled()) {
                    return;
                }
                CacheItem item = entry.getValue();
                data.writeUTF(entry.getKey());
                data.writeUTF(item.fileName);
                data.writeUTF(item.state.name());
                data.writeBoolean(item.locked);
            }
        }
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
    }

    /**
     * Adds the items of the app's private file fileName, as save wrote them. A missing file is a
     * FileNotFoundException. Reading stops early once task is cancelled.
     */
    public void load(Context context, String fileName, Cancellable task) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
        try {
            // A count larger than the records present ends in EOFException, an IOException, and an
            // unknown state name throws IllegalArgumentException from valueOf.
            int count = data.readInt();
            for (int i = 0; i < count && !(task != null && task.isCancelled()); i++) {
                String url = data.readUTF();
                CacheItem item = new CacheItem();
                item.fileName = data.readUTF();
                item.state = CacheItem.CacheState.valueOf(data.readUTF());
                item.locked = data.readBoolean();
                synchronized (this) {
                    // A loaded item replaces an item with the same URL and may evict older ones
                    // once maxSize is passed; the lock is taken per item, so other threads are not
                    // blocked for the whole read.
                    items.put(url, item);
                }
            }
        } finally {
            data.close();
        }
    }
}
