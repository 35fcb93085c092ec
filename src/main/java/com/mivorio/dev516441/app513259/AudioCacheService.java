/*
 * Keeps an in-memory map of audio URLs and their cached files, starts downloads through a separate
 * downloader service, and loads, saves and updates cache files through separate loader, saver and
 * updater services. Requests go out as intents, and the replies come back as local broadcasts to
 * four receivers that onCreate registers and onDestroy removes. These then re-broadcast their own
 * results locally. The receivers, binder methods and onStartCommand share the current map, the
 * current file name, the single-request guards for loading and saving, a static registry of maps
 * by file name, and a set of pending URLs. A counter of running downloads keeps the service in the
 * foreground until the last one ends. Change and save timestamps decide whether a save is needed
 * when the last download finishes or the service is destroyed.
 */
package com.mivorio.dev516441.app513259;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients either bind through ServiceBinder and call the public methods, or send action intents
 * that onStartCommand handles. Both paths work on the same current cache map.
 */
public class AudioCacheService extends Service implements TrackInfoLoader {
    /**
     * Set in onCreate and used to post progress updates under the foreground notification id.
     */
    private NotificationManager notificationManager;
    /**
     * Built lazily by getNotificationBuilder and reused. Each use overwrites its content text, and
     * progress updates also set its progress.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Number of downloads started but not yet finished. showForegroundNotification raises it, and
     * finishDownload lowers it and clamps it at zero.
     */
    private int activeDownloads;

    /**
     * The size given to every AudioCacheMap this service creates, both in the field initializer
     * and when selectCache starts a new map.
     */
    static int defaultCacheSize() {
        return 1024;
    }
    /**
     * Name of the cache file the current map belongs to. When it is empty, selectFile adopts or
     * loads the new file without saving first.
     */
    private String currentFileName = "";
    /**
     * Both timestamps start at 0, so hasUnsavedChanges is false until markChanged runs for the
     * first time.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Assigned in onCreate. Every broadcast and receiver registration goes through it, so none of
     * them can work before onCreate has run.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Reports the result of deletions that the map performs itself. Success becomes a DELETED
     * broadcast, and failure becomes an ERROR broadcast with the formatted message and the URL.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener()
    {   @Override
        public final void onFileDeleted(String url, String path, boolean deleted)
        {   if (deleted)
                broadcastDeleted(url, path);
            else
                broadcastErrorMessage(url, getString(
                        R.string.unable_to_delete_file, path));
        }};

    /**
     * Exists before onCreate runs. onCreate keeps this map unless it is null or EMPTY, and
     * attaches statusListener to it, which this constructor does not do.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deleteListener);

    /**
     * Called for each item state change in a map that carries this listener. It stamps the change
     * time so a later save happens, broadcasts STATUS_CHANGE with the state name and the URL, and
     * then forwards the change to the optional listener.
     */
    private TrackInfoLoader.StatusListener statusListener = new TrackInfoLoader.StatusListener() {
        @Override
        public final void onStatusChanged(String url, CacheItem.CacheState state)
        {   markChanged();
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.STATUS", state.name());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.FILE", url);
            broadcastManager.sendBroadcast(intent);
            // The forward happens only when a listener has been set. Otherwise the local broadcast
            // is the only notice.
            if (listener != null)
                listener.onStatusChanged(url, state);
        }
    };

    private void markChanged()
    {   lastChangeTime = System.currentTimeMillis();
    }
    private void markSaved()
    {   lastSaveTime = System.currentTimeMillis();
    }
    /**
     * The comparison is strict, so a change and a save stamped in the same millisecond count as
     * saved.
     */
    private boolean hasUnsavedChanges()
    {   return lastChangeTime > lastSaveTime;
    }

    /**
     * Ask the AudioCacheUpdater to mark the given key as downloaded to the given path in the given cache file.
     */
    private void requestSetDownloaded(String cacheFileName, String key, String path, Intent originalIntent)
    {   if (cacheFileName != null && !cacheFileName.isEmpty())
        if (key != null && !key.isEmpty())
        if (path != null && !path.isEmpty())
        {   Intent intent = new Intent(
                  "com.mivorio.dev516441.app513259.AudioCacheUpdater.action.SET_DOWNLOADED",
                  null,
                  getApplicationContext(),
                  AudioCacheUpdater.class);
            // The original extras are copied first, so the cache file, key and path set below
            // replace any same-named extras, while others such as the autoplay flag and the
            // autoplay intent travel along with the request.
            if (originalIntent != null)
                intent.putExtras(originalIntent.getExtras());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.AUDIO_CACHE_FILENAME", cacheFileName);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.KEY", key);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PATH", path);
            // ContextCompat uses startForegroundService on API 26 and later, and plain
            // startService below that.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    private void showForegroundNotification(Notification notification) {
        // Each call counts one download and posts the same notification id. Repeated starts and
        // the progress updates therefore replace one notification instead of adding more.
        activeDownloads += 1;
        startForeground(R.id.audio_download_notification, notification);
    }
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // The channel id must match the channel that onCreate creates on API 26 and later. The
            // notification is ongoing, alerts only once, and shows no time.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }
    /**
     * Balances showForegroundNotification. Example: two downloads start, so the counter is 2. The
     * first ends and the counter drops to 1, so the service stays in the foreground. The second
     * ends and the counter drops to 0, so pending changes are saved and the notification is
     * removed.
     */
    private void finishDownload() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            // Clamping keeps extra finish calls from driving the counter below zero. A later start
            // then counts from 1 again.
            activeDownloads = 0;
            saveCacheIfChanged();
            stopForeground(true);
        }
    }
    /**
     * Returns the part after the last separator. For example, "/a/b/c.mp3" gives "c.mp3",
     * "x\\y.mp3" gives "y.mp3", a path with no separator comes back unchanged, and null gives "".
     */
    private static String fileNameFromPath(String path) {
        if (path == null) return "";
        int pos = path.lastIndexOf('/');
        if (pos < 0) pos = path.lastIndexOf('\\');
        if (pos >= 0) path = path.substring(pos+1);
        return path;
    }

    /**
     * A cache registry of all the AudioCacheMap instances.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Register the AudioCacheMap instance that was used with the given cache file, or remove it if none is given.
     */
    public static void registerCache(String cacheFileName, AudioCacheMap cacheMap)
    {   if ((cacheFileName != null) && (cacheFileName.length() > 0))
        {   if (cacheRegistry == null)
            {   cacheRegistry = new ConcurrentHashMap<>();
            }
            // A null map removes the entry, and a null or empty name is ignored. The registry is
            // static, so every instance of this service in the process shares it, and its maps
            // outlive a destroyed instance.
            if (cacheRegistry != null)
            {   if (cacheMap != null)
                {   cacheRegistry.put(cacheFileName, cacheMap);
                }
                else
                {   cacheRegistry.remove(cacheFileName);
                }
            }
        }
    }

    /**
     * Find the AudioCacheMap instance that was used with the given cache file.
     */
    public static AudioCacheMap findCache(String cacheFileName)
    {   if ((cacheFileName != null) && (cacheFileName.length() > 0))
        {   if (cacheRegistry != null)
        {   return cacheRegistry.get(cacheFileName);
        }
        }
        // Returns null for a null or empty name, for a name that was never registered, and before
        // the first registration creates the registry.
        return null;
    }

    /**
     * loadingFileName names the file whose load the loader is working on, and is cleared by its
     * LOADED, CANCELLED or error replies. It stays null until onCreate sets it to "".
     * queuedFileName names a load to start after the current save.
     */
    private String loadingFileName, queuedFileName = "";
    /**
     * Asks AudioCacheLoader to read the named file. The answer arrives at
     * AudioCacheLoaderReceiver. A second request for the same name is dropped while the first is
     * still outstanding, and a null or empty name does nothing.
     */
    final void loadCache(String cacheFileName)
    {   if (cacheFileName != null)
            if (cacheFileName.length() > 0)
                if (!(cacheFileName.equals(loadingFileName)))
                {   Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.FILENAME", cacheFileName);
                    // The guard is set before the service is started, so a repeated call made
                    // before the reply comes back is skipped.
                    loadingFileName = cacheFileName;
                    startService(intent);
                    // The queued load is now under way, so the saver receiver must not start it
                    // again.
                    if (cacheFileName.equals(queuedFileName))
                        queuedFileName = "";
                }
    }

    /**
     * Name of the file the saver is writing. While it is set, startSaver ignores another save of
     * that name, and the saver receiver accepts only replies that carry this name.
     */
    private String savingFileName;
    /**
     * Registers the map under the target name before starting the saver, so findCache returns that
     * map for the name while the save runs. The request is dropped if the name is null or empty,
     * the map is null, or the same name is already being saved.
     */
    private void startSaver(String saveAs, AudioCacheMap saveFrom)
    {   if ((saveAs != null) && (saveAs.length() > 0)
         && (saveFrom != null) && !(saveAs.equals(savingFileName)))
        {   Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(saveAs, saveFrom);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.FILENAME", saveAs);
            savingFileName = saveAs;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Always saves the current map. The argument chooses only the file name.
     */
    private void saveCache(String cacheFileName)
    {   startSaver(cacheFileName, cache);
    }

    private void selectCache(String cacheFileName, boolean copyCache)
    {   // Use the registered map for the file, or start a new one and load the file into it.
        // Two cases. If a map is registered for the name, it becomes current. If not, a new empty
        // map is registered and a load is requested. When the loader's LOADED reply for this name
        // arrives, it calls this method again with copyCache true and adopts whatever map is then
        // registered for the name.
        AudioCacheMap map = findCache(cacheFileName);
        if (map == null)
        {   cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
            // The constructor takes only the delete listener, so status changes need this
            // assignment to reach the broadcasts.
            cache.statusListener = statusListener;
            registerCache(cacheFileName, cache);
            loadCache(cacheFileName);
        }
        else
        {   map.deleteListener = deleteListener;
            map.statusListener = statusListener;
            // Merging happens only into a different map object. Merging a map into itself would be
            // pointless.
            if (copyCache && (cache != null) && (map != cache))
            {   // Save time by copying items from the previous map instead of recalculating them.
                map.merge(cache);
            }
            cache = map;
        }
        // Updated in both branches. Download requests made after this carry the new name, and
        // replies are matched against it.
        currentFileName = cacheFileName;
    }

    /**
     * Handles a LOADED reply for a merge load. It returns true only when the named file is not the
     * current one and a map is registered for it. In that case the current items are merged into
     * the loaded map, which then becomes current under the current file name. The merged file is
     * deleted in the background, flagged so it is not requested again, and removed from the
     * registry. Otherwise it returns false, and the caller neither marks a change nor broadcasts.
     */
    private boolean mergeLoadedCache(String cacheFileName)
    {   if ((cacheFileName != null) && (cacheFileName.length() > 0))
            if (!(cacheFileName.equals(currentFileName)))
            {   AudioCacheMap map = findCache(cacheFileName);
                if (map != null)
                {   if (map != null)
                    {   map.deleteListener = deleteListener;
                        map.statusListener = statusListener;
                        if (map != cache && cache != null)
                            map.merge(cache);
                        cache = map;
                        // The merged map takes over the current file's name, so later saves and
                        // findCache calls use it. If no file is current, registerCache ignores the
                        // empty name.
                        registerCache(currentFileName, cache);
                    }
                    // Delete the merged cache file
                    {   File f = getFileStreamPath(cacheFileName);
                        String path = f.getAbsolutePath();
                        if (f.exists())
                            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public final void onDeleted(boolean success) {
                                    // The result is ignored.
                                }})
                                .execute(path);
                    }
                    // Mark that the cache file has been merged in.
                    markNotFound(this, cacheFileName);
                    // Deregister the loaded cache file.
                    if ((cacheFileName != null) && (cacheFileName.length() > 0) && (cacheRegistry != null))
                        cacheRegistry.remove(cacheFileName);
                    return true;
                }
            }
        return false;
    }

    /**
     * Mark that the given cache file need not be loaded for merging again.
     */
    private static void markNotFound(Context context, String cacheFileName)
    {   if ((cacheFileName != null) && (cacheFileName.length() > 0))
        {   SharedPreferences sp = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sp != null)
            {   SharedPreferences.Editor spe = sp.edit();
                if (spe != null)
                {   spe.putBoolean("notfound_" + cacheFileName, true);
                    spe.apply();
                }
            }
        }
    }

    /**
     * Runs when the last download finishes and in onDestroy. The save targets currentFileName, and
     * startSaver ignores the request if that name is empty or a save of it is already running.
     */
    private void saveCacheIfChanged()
    {   if (hasUnsavedChanges())
        {   long now = System.currentTimeMillis();
            startSaver(currentFileName, cache);
        }
    }

    /**
     * Each receiver is null while it is not registered. onCreate creates and registers them, and
     * onDestroy unregisters them and sets them back to null.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    private TrackInfoLoader.StatusListener listener;

    /**
     * A BroadcastReceiver for handling AudioCache saver intents sent by the AudioCacheSaver service.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {   @Override
        public void onReceive(Context context, Intent intent)
        {   String action = intent.getAction();
            // A reply counts only if it names the file in savingFileName. Replies for any other
            // name are ignored, and the guard stays set.
            if ("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.SAVED".equals(action))
            {   String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
                if ((name != null) && name.equals(savingFileName))
                {   markSaved();
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev516441.app513259.extra.FILENAME", name);
                    broadcastManager.sendBroadcast(i);
                    // Clears the guard so the same file can be saved again.
                    savingFileName = "";
                    // Chain to loading the next queued cache, if any.
                    if ((queuedFileName != null)
                     && (queuedFileName.length() > 0))
                    {   loadCache(queuedFileName);
                        // loadCache already clears the queue when it starts the queued name. This
                        // line also clears it when loadCache skipped the request because that name
                        // was already loading.
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {   String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
                // A cancelled save leaves the change timestamps alone and reports the file name in
                // a CANCELLED broadcast.
                if ((name != null) && name.equals(savingFileName))
                {   broadcastCancelled(name);
                    savingFileName = "";
                    // Chain to loading the next queued cache, if any.
                    if ((queuedFileName != null)
                     && (queuedFileName.length() > 0))
                    {   loadCache(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.ERROR".equals(action))
            {   String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
                // A failed save sends the generic ERROR broadcast, which carries an empty FILE
                // extra instead of the file name.
                if ((name != null) && name.equals(savingFileName))
                {   broadcastError();
                    savingFileName = "";
                    // Chain to loading the next queued cache, if any.
                    if ((queuedFileName != null)
                     && (queuedFileName.length() > 0))
                    {   loadCache(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
        }
    }

    /**
     * A BroadcastReceiver for handling AudioCache loader intents sent by the AudioCacheLoader service.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {   @Override
        public void onReceive(Context context, Intent intent)
        {   String action = intent.getAction();
            // MERGE_AND_DELETE is set only on requests from mergeAndDelete. It sends the reply to
            // mergeLoadedCache instead of the normal load path.
            if ("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.LOADED".equals(action))
            {   String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
                if ((name != null) && (name.length() > 0))
                {   if (intent.getBooleanExtra(
                            "com.mivorio.dev516441.app513259.extra.MERGE_AND_DELETE", false))
                    {
                        // Merge loads never set loadingFileName, so this path leaves that guard
                        // untouched.
                        if (mergeLoadedCache(name))
                        {
                            markChanged();
                            broadcastLoaded(name);
                        }
                    }
                    else // load
                    {
                        // The result of a plain load is used only if its file is still the current
                        // one. If the user has switched files since, this branch does nothing.
                        if (name.equals(currentFileName))
                        {   // Switch to the loaded cache, keeping the items of the previous one.
                            // copyCache is true, so items gathered while the load ran are merged
                            // into the loaded map rather than lost.
                            selectCache(name, true);
                            if (name.equals(queuedFileName))
                                queuedFileName = "";
                            // The adopted map may now hold items that the file on disk lacks, so
                            // it is marked changed for the next save.
                            markChanged();
                            broadcastLoaded(name);
                            loadingFileName = "";
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {   String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
                // Only the outstanding load is acknowledged, and a cancel for any other name is
                // ignored.
                if ((name != null) && name.equals(loadingFileName))
                {   broadcastCancelled(name);
                    loadingFileName = "";
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {   String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
                // A merge file that does not exist is flagged so mergeAndDelete does not request
                // it again.
                if (intent.getBooleanExtra(
                        "com.mivorio.dev516441.app513259.extra.MERGE_AND_DELETE", false))
                {
                    // Mark that the file was not found.
                    markNotFound(AudioCacheService.this, name);
                }
                else // load
                {   if ((name != null) && name.equals(loadingFileName))
                    {   broadcastError();
                        // The current map stays as it was, empty if selectCache has just created
                        // it. Clearing the guard lets a later loadCache retry.
                        loadingFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.ERROR".equals(action))
            {   String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
                // Errors of merge loads are not flagged, so a later mergeAndDelete call retries
                // that file.
                if (!intent.getBooleanExtra(
                        "com.mivorio.dev516441.app513259.extra.MERGE_AND_DELETE", false))
                {   // load
                    // As with FILE_NOT_FOUND, the map is kept, and clearing the guard allows a new
                    // load request.
                    if ((name != null) && name.equals(loadingFileName))
                    {   broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * A BroadcastReceiver for handling FileDownloader service intents.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {   @Override
        public void onReceive(Context context, Intent intent)
        {   String action = intent.getAction();
            // download() puts the name of the file that was current when the download started into
            // this extra. isCurrentCache is true only if that file is still current. If it is not,
            // the handlers still act when the current map contains the URL.
            String cacheFileName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentCache = (cacheFileName != null) && cacheFileName.equals(currentFileName);
            // Records DOWNLOADING and adds the URL to the pending set, which ignores a duplicate
            // from download(), then re-broadcasts the event with its source and target.
            if ("com.mivorio.dev516441.app513259.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {   // The FileDownloader service has started a download
                String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
                if (url != null && !url.isEmpty()
                 && (isCurrentCache || cache.contains(url))) {
                    String path = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.TO_PATH");
                    cache.setState(url, CacheItem.CacheState.DOWNLOADING);
                    markPending(url);
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.DOWNLOADING");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", url);
                    i.putExtra("com.mivorio.dev516441.app513259.extra.TO_PATH", path);
                    broadcastManager.sendBroadcast(i);
                }
            }
            // This is a separate if rather than an else-if, but the actions differ, so at most one
            // branch runs for a given intent.
            if ("com.mivorio.dev516441.app513259.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {   // The FileDownloader service has completed a download
                String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
                if ((url != null) && (url.length() > 0))
                {   if (isCurrentCache || cache.contains(url))
                    {   // The download was for the current cache.
                        String path = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.TO_PATH");
                        // A downloaded item is locked; deleteFile unlocks it again.
                        cache.setLocked(url, true);
                        cache.setState(url, CacheItem.CacheState.DOWNLOADED);
                        // The caller's PendingIntent is fired once the file is in place. A
                        // PendingIntent that has been cancelled is skipped silently.
                        if (intent.getBooleanExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false))
                        {   PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null)
                            {   try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) { }
                            }
                        }
                        // completed is read before removePending, which would clear the
                        // membership. Only downloads this service counted may call finishDownload.
                        // Example: a download starts under file "a" and the user switches to "b",
                        // whose map also holds the URL. The reply names "a", so isCurrentCache is
                        // false, but the URL is still pending, so the download finishes.
                        boolean completed = isCurrentCache || isPending(url);
                        removePending(url);
                        broadcastDownloaded(url, path);
                        if (completed)
                            finishDownload();
                    }
                    // A reply for a file that is no longer current is also passed to
                    // AudioCacheUpdater, which records it in that file. This can run after the
                    // branch above when the current map also holds the URL.
                    if (!isCurrentCache)
                    {   String path = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.TO_PATH");
                        if ((cacheFileName != null) && (cacheFileName.length() > 0)
                            && (url != null) && (url.length() > 0)
                            && (path != null) && (path.length() > 0))
                        {   requestSetDownloaded(cacheFileName, url, path, intent);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.FileDownloader.broadcast.PROGRESS".equals(action))
            {   // The FileDownloader service is reporting progress of a download
                String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
                if (url != null && !url.isEmpty()
                && (isCurrentCache || cache.contains(url)))
                {   long progress = intent.getLongExtra("com.mivorio.dev516441.app513259.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev516441.app513259.extra.TOTAL_BYTES", 0);
                    String path = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.TO_PATH");
                    String name = path != null ? fileNameFromPath(path) : "";
                    // The cached builder is updated in place, and the notification is posted under
                    // the foreground id, so the existing notification changes instead of a new one
                    // appearing. Its text shows only the file name from TO_PATH, or nothing when
                    // the path is missing.
                    Notification notification = getNotificationBuilder()
                            .setContentText(name)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if ("com.mivorio.dev516441.app513259.FileDownloader.broadcast.CANCELLED".equals(action))
            {   // The FileDownloader service has cancelled a download
                // A cancel from the downloader sets the CANCELLED state and balances the counter
                // only for downloads this service counted. No separate broadcast is sent beyond
                // the status change.
                String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
                if ((url != null) && (url.length() > 0))
                {   if (isCurrentCache || cache.contains(url))
                    {   // The downloader has cancelled a download of a URL in the current cache.
                        cache.setState(url, CacheItem.CacheState.CANCELLED);
                        if (isCurrentCache || isPending(url))
                        {
                            removePending(url);
                            finishDownload();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.FileDownloader.broadcast.ERROR".equals(action))
            {   // The FileDownloader service has encountered an error during a download.
                // A download error sets the ERROR state. A message from the downloader is
                // re-broadcast in the FILE extra, and otherwise the generic ERROR broadcast with
                // an empty FILE extra is sent.
                String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
                if ((url != null) && (url.length() > 0))
                {   if (isCurrentCache || cache.contains(url))
                    {   // An error has occurred while downloading a URL in the current cache.
                        cache.setState(url, CacheItem.CacheState.ERROR);
                        String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                        if ((message != null) && (message.length() > 0))
                        {   Intent i = new Intent();
                            i.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.ERROR");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("com.mivorio.dev516441.app513259.extra.FILE", message);
                            broadcastManager.sendBroadcast(i);
                        }
                        else
                            broadcastError();
                        // As with a cancel, only a counted download may lower the foreground
                        // counter.
                        if (isCurrentCache || isPending(url))
                        {
                            removePending(url);
                            finishDownload();
                        }
                    }
                }
            }
        }
    }

    /**
     * A BroadcastReceiver for handling AudioCache updater intents sent by the AudioCacheUpdater service.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {   @Override
        public void onReceive(Context context, Intent intent)
        {   String action = intent.getAction();
            // The updater's SAVED reply means a download was recorded in a file that is not
            // current. Any autoplay intent that came with the request is fired. DOWNLOADED is
            // broadcast in both cases, and the foreground counter is lowered only when the URL is
            // still pending here.
            if ("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {   String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.KEY");
                if ((url != null) && (url.length() > 0))
                {   String path = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.PATH");
                    // Start up the intended autoplay intent.
                    if (intent.getBooleanExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false))
                    {   PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null)
                        {   try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) { }
                        }
                    }
                    // Is this URL from a download through this service?
                    if (isPending(url))
                    {   removePending(url);
                        broadcastDownloaded(url, path);
                        finishDownload();
                    }
                    else
                    {   broadcastDownloaded(url, path);
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {   String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.KEY");
                // A cancelled or failed update sends no broadcast here. It only removes the
                // pending mark and balances the counter for a counted URL.
                if ((url != null) && (url.length() > 0))
                {   // Is this URL from a download through this service?
                    if (isPending(url))
                    {   removePending(url);
                        finishDownload();
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {   String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.KEY");
                if ((url != null) && (url.length() > 0))
                {   // Is this URL from a download through this service?
                    if (isPending(url))
                    {   removePending(url);
                        finishDownload();
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent i) {
        // A new binder is made for each bind. It holds this service, so clients can call its
        // public methods directly.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate()
    {   super.onCreate();
        // This must run first, because every receiver registered below and every later broadcast
        // uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and later. This one uses the "audio_cache" id that the
        // notification builder uses, with low importance, and no badge, lights, vibration or
        // lock-screen display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel audioChannel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            audioChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            audioChannel.setShowBadge(false);
            audioChannel.enableLights(false);
            audioChannel.enableVibration(false);
            notificationManager.createNotificationChannel(audioChannel);
        }
        // Replaces a missing or shared EMPTY map with a fresh one, then attaches the status
        // listener that the field initializer left unset.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY))
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
        cache.statusListener = statusListener;
        if (downloaderReceiver == null)
        {   IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null)
        {   IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Clearing the guard makes the first save of any name allowed.
                savingFileName = "";
            }
        }
        if (loaderReceiver == null)
        {   IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Turns the initial null into "", so loadCache compares names against an empty
                // guard.
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null)
        {   IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Dispatches by action name. START only makes sure the service is running, and SET_ITEM is
     * accepted but does nothing. SAVE_CACHE and LOAD_CACHE fall back to the current file when no
     * name is given. DOWNLOAD and DELETE pass the URL to the same methods that bound clients use.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {   String action = intent.getAction();
        if (action.equals("com.mivorio.dev516441.app513259.AudioCache.action.START"))
        {   // Nothing to do; the service is running.
        }
        else if (action.equals("com.mivorio.dev516441.app513259.AudioCache.action.SAVE_CACHE"))
        {   // Forced or confirmed save
            String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
            if (((name == null) || (name.length() == 0))
             && (currentFileName != null) && (currentFileName.length() > 0))
            {   name = currentFileName;
            }
            // Without ONLY_IF_CHANGED the save always runs. With it, the save runs only when a
            // change is newer than the last successful save.
            if (!intent.getBooleanExtra("com.mivorio.dev516441.app513259.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges())
            {   saveCache(name);
            }
        }
        else if (action.equals("com.mivorio.dev516441.app513259.AudioCache.action.LOAD_CACHE"))
        {   // Forced load
            String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
            if (((name == null) || (name.length() == 0))
             && (currentFileName != null) && (currentFileName.length() > 0))
            {   name = currentFileName;
            }
            // This only asks for the load. The LOADED handler adopts the result only if the name
            // is still the current file.
            loadCache(name);
        }
        else if (action.equals("com.mivorio.dev516441.app513259.AudioCache.action.SET_ITEM"))
        {   // Not handled.
        }
        else if (action.equals("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD"))
        {   // Download a file, possibly auto-playing it
            String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev516441.app513259.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT");
            download(url, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.mivorio.dev516441.app513259.AudioCache.action.DELETE"))
        {   // Delete a downloaded file.
            String url = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
            deleteFile(url);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so its
        // in-memory state ends with the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory()
    {   super.onLowMemory();
    }

    /**
     * The receivers are unregistered first, so no replies reach this instance during teardown. Any
     * pending changes are then saved. Finally the map's listeners are cleared, so a map still held
     * in the static registry stops calling into this destroyed service.
     */
    @Override
    public void onDestroy()
    {   if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCacheIfChanged();
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning true makes the system call onRebind for later binds instead of onBind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // This service can be bound and unbound multiple times
        return true;
    }

    /** The set of currently-pending downloads. */
    private Set<String> pendingDownloads;

    /** Is the given URL already pending a download? */
    final boolean isPending(String url)
    {   return ((pendingDownloads != null)
                && (url != null)
                && (pendingDownloads.contains(url)));
    }

    /** Mark that the given URL is pending a download. */
    private void markPending(String url)
    {   if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        // Duplicates are ignored, so a DOWNLOADING reply for a URL already marked by download()
        // does not add a second entry.
        pendingDownloads.add(url);
    }

    /** Remove the given URL from the set of pending downloads. */
    private void removePending(String url)
    {   if (pendingDownloads != null)
        {   pendingDownloads.remove(url);
            // The set is dropped when it becomes empty, and isPending treats a null set as having
            // no pending URLs.
            if (pendingDownloads.isEmpty())
                pendingDownloads = null;
        }
    }


    /**
     * Send a local broadcast that the cache item was already in the cache and not downloaded.
     */
    private void broadcastAlreadyInCache(String url, String path)
    {   Intent intent = new Intent();
        // Sent when download() finds an existing file, so that clients can use the path without a
        // download taking place.
        intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each getter below delegates to the current map. Once onDestroy has cleared it, they return
     * an empty item, false or "".
     */
    public final CacheItem getCacheItem(String url)
    {   if (cache != null)
        {   return cache.getItem(url);
        }
        return CacheItem.empty();
    }
    public final boolean isDownloaded(String url)
    {   if (cache != null)
        {   return cache.contains(url);
        }
        return false;
    }
    public final boolean hasFile(String url)
    {   if (cache != null)
        {   return cache.hasFile(url);
        }
        return false;
    }
    public final String getFilePath(String url)
    {   if (cache != null)
        {   return cache.getFilePath(url);
        }
        return "";
    }
    public final String getFileName(String url)
    {   if (cache != null)
        {   return cache.getFileName(url);
        }
        return "";
    }

    public final String getCacheDirectory()
    {   if (cache != null)
        {   return cache.getDirectory();
        }
        return "";
    }

    /**
     * Send a local broadcast that the given URL has been downloaded to the given path.
     */
    final void broadcastDownloaded(String url, String path)
    {   Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Send a local broadcast that the cache file has been loaded.
     */
    final void broadcastLoaded(String name)
    {   Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.FILENAME", name);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Send a local broadcast that an action on the given file was cancelled.
     */
    final void broadcastCancelled(String name)
    {   Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.FILENAME", name);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Send a local broadcast that an error occurred with the current cache.
     */
    final void broadcastError()
    {   Intent intent = new Intent();
        // The generic error carries an empty FILE extra. broadcastErrorMessage puts the text under
        // ERROR_MESSAGE and the URL under FILE, and the downloader error path puts its message
        // under FILE. Receivers of ERROR must expect all three forms.
        intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Send a local broadcast that an error occurred with the given file.
     */
    final void broadcastErrorMessage(String name, String message)
    {   Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.FILE", name);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Send a local broadcast that the given URL has been deleted from the given path.
     */
    final void broadcastDeleted(String url, String path)
    {   Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", url);
        intent.putExtra("com.mivorio.dev516441.app513259.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The setters below change the current map, which may fire statusListener and its broadcasts.
     * They do nothing once onDestroy has cleared the map.
     */
    public final void setProgress(String url, int progress)
    {   if (cache != null)
        {   cache.setProgress(url, progress);
        }
    }

    public final void setProgress(String url, int progress, CacheItem.CacheState state)
    {   if (cache != null)
        {   cache.setProgress(url, progress, state);
        }
    }

    public final void setStatus(String url, CacheItem.CacheState state)
    {   if (cache != null)
        {   cache.setState(url, state);
        }
    }

    /**
     * Set the lock status of the given URL to the given state.
     */
    public final void setLocked(String url, boolean locked)
    {   if (cache != null)
        {   cache.setLocked(url, locked);
        }
    }

    /**
     * Load the given cache file to merge it into the current cache and delete it afterwards,
     * unless it was already merged or is the current cache file.
     */
    public final void mergeAndDelete(String cacheFileName)
    {   if (cacheFileName.length() > 0)
        {   boolean notFound = false;
            // The "notfound_" flag written by markNotFound marks names that were already merged or
            // that the loader could not find.
            SharedPreferences sp = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sp != null)
            {   notFound = sp.getBoolean("notfound_" + cacheFileName, false);
            }
            // The current file is never merged into itself. The request also sets no loading
            // guard, so merge loads can run beside a normal load.
            if (!notFound && !cacheFileName.equals(currentFileName))
            {   Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.FILENAME", cacheFileName);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Switch to the given cache file, saving the current cache first if there is one.
     */
    public final void selectFile(String cacheFileName)
    {   if (cacheFileName.length() > 0)
        {   if (cache != null)
            {   if (cacheFileName.equals(currentFileName))
                    return;
                // With no current file there is nothing to save, so the map is kept and copyCache
                // true carries its items into the new file.
                if ((currentFileName == null) || (currentFileName.length() <= 0))
                {   selectCache(cacheFileName, true);
                    return;
                }
                registerCache(currentFileName, cache);
                saveCache(currentFileName);
            }
            // Also reached when the map is null. copyCache false means the new file starts from
            // its own registered map or from an empty one, without the old items.
            selectCache(cacheFileName, false);
        }
    }

    /**
     * Download a resource to the path set for the current cache, for use as read-only
     * This version selects the filename for the item automatically.
     */
    public final boolean downloadFile(String sourceUrl)
    {   return download(sourceUrl, false, false, null);
    }

    /**
     * Download a resource to the path set for the current cache for use as read-only
     * NB: This version selects the filename for the item automatically
     */
    public final boolean download(String from, final boolean overwrite, final boolean autoplay, final PendingIntent autoplayIntent)
    {   if (isPending(from)) return true;

        // Returns true without a second request while the URL is pending. It also returns true
        // when an existing file is reused or a new download has been started. It returns false for
        // a null map, an empty URL, or storage that is unavailable.
        if (cache != null && from != null && from.length() > 0) {
            // The map's record alone is not enough. If the file has vanished from disk, the code
            // falls through and downloads it again.
            if (!overwrite && cache.hasFile(from))
            {   // Ensure the file exists, otherwise re-download it.
                String path = cache.getFilePath(from);
                File f = new File(path);
                if (f.exists())
                {   cache.setState(from, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(from, path);
                    return true;
                }
            }
            if (CacheSettings.isStorageAvailable()) {
                // QUEUED is set before the request goes out, which lets cancelDownload act on it
                // straight away.
                cache.setState(from, CacheItem.CacheState.QUEUED);
                File downloadDir = new File(cache.getDirectory());
                downloadDir.mkdirs();
                // The generated path is stored in the map first, so the TO_PATH sent to the
                // downloader is the path the map will report.
                String destination = cache.generatePath(from);
                cache.setPath(from, destination);
                Intent filterIntent = new Intent(this, FileDownloader.class);
                filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", from);
                filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.TO_PATH", cache.getFilePath(from));
                filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.ACCEPT_HEADER", "audio/*");
                filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", autoplay);
                // The file name recorded here is what the downloader receiver later compares with
                // currentFileName to decide whether a reply is for the current cache.
                filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUDIO_CACHE_FILENAME", currentFileName);
                filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                    filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoplayIntent);
                filterIntent.putExtra("com.mivorio.dev516441.app513259.extra.OVERWRITE", false);
                // Reject HTML pages returned instead of audio.
                ArrayList<String> unacceptableTypes = new ArrayList<>();
                unacceptableTypes.add("text/html");
                filterIntent.putStringArrayListExtra("com.mivorio.dev516441.app513259.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                // Counted only for a download that starts, so finishDownload balances it.
                showForegroundNotification(getNotificationBuilder()
                        .setContentText("")
                        .build());
                // Starting the download, marking it pending and counting it for the foreground
                // notification all happen together, so each pending URL that this method started
                // has one matching finishDownload.
                startService(filterIntent);
                markPending(from);
                return true;
            }
        }
        return false;
    }

    /**
     * Ask the FileDownloader to cancel the download of the given URL if it is queued or downloading.
     */
    public final void cancelDownload(String url)
    {   if ((cache != null) && (url != null) && (url.length() > 0))
        {   CacheItem.CacheState state = cache.getState(url);
            // Only queued or running downloads can be cancelled. The downloader's CANCELLED reply
            // then updates the state and the counter through FileDownloaderReceiver.
            if ((state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING))
            {   Intent intent = new Intent("com.mivorio.dev516441.app513259.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", url);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Returns true once the URL has a recorded file and storage is available, even if the
     * background delete later fails. In that case the failure is reported by an ERROR broadcast
     * instead. If the file is already gone, the item is unlocked and reset to READY at once, with
     * no broadcast.
     */
    public final boolean deleteFile(final String url)
    {   if (cache != null)
        {   if ((url != null) && (url.length() > 0))
            {
                if (CacheSettings.isStorageAvailable())
                {   if (cache.hasFile(url))
                    {   final String path = cache.getFilePath(url);
                        if ((path != null) && (path.length() > 0))
                        {   File f = new File(path);
                            // The deletion runs in FileDownloadTask's callback off this call. On
                            // success the item is unlocked, reset to READY and a DELETED broadcast
                            // is sent, and on failure an ERROR broadcast with the path is sent.
                            if (f.exists())
                            {   new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public final void onDeleted(boolean success)
                                {   if (success)
                                    {   cache.setLocked(url, false);
                                        cache.setState(url, CacheItem.CacheState.READY);
                                        // Broadcast a confirmation report back to the client.
                                        broadcastDeleted(url, path);
                                    }
                                    else
                                    {   broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
                                    }
                                }})
                                    .execute(path);
                            }
                            else
                            {   cache.setLocked(url, false);
                                cache.setState(url, CacheItem.CacheState.READY);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
