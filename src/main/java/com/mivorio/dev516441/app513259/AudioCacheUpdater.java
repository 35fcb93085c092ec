/*
 * Marks one cache entry as downloaded in a cache map stored on disk. A SET_DOWNLOADED request
 * names the cache file, the entry key and its path. The worker loads a fresh map from that file,
 * stores the path, locks the entry and sets its state to DOWNLOADED. It then saves the map and
 * sends a SAVED, CANCELLED or ERROR local broadcast that carries the request's extras.
 * onStartCommand runs on the main thread: on API 26 and later it moves the service to the
 * foreground, and for a CANCEL action it sets the flag of the load or save in progress through the
 * volatile task field before stopping the service. Every exit path from onHandleIntent leaves the
 * foreground.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioCacheUpdater extends IntentService {
    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";

    private boolean foregroundStarted;

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread swaps in each load or save flag here, while the main
     * thread reads it to cancel.
     */
    private volatile Cancellable task;


    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * The original extras are copied so that receivers can match the broadcast to the request they
     * sent, for example by filename or key.
     */
    private void broadcastCancelled(Intent intent) {
        Intent cancel = new Intent();
        cancel.setAction("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.CANCELLED");
        cancel.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            cancel.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(cancel);
    }

    private void broadcastError(Intent intent) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            errorIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Recreating the existing channel id here does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a load or save still running on the worker thread when the service is destroyed.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent( Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // The three string extras are required. Each missing or empty one ends in an ERROR
            // broadcast and an early return, which has to leave the foreground itself because the
            // final block is skipped.
            if ("com.mivorio.dev516441.app513259.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                String cacheFilename = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.AUDIO_CACHE_FILENAME");
                if (cacheFilename == null || cacheFilename.length() == 0) {
                    broadcastError(intent);
                    if (foregroundStarted) {
                        stopForeground(true);
                        foregroundStarted = false;
                    }
                    return;
                }
                String id = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.KEY");
                if (id == null || id.length() == 0) {
                    broadcastError(intent);
                    if (foregroundStarted) {
                        stopForeground(true);
                        foregroundStarted = false;
                    }
                    return;
                }
                String cachePath = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.PATH");
                if (cachePath == null || cachePath.length() == 0) {
                    broadcastError(intent);
                    if (foregroundStarted) {
                        stopForeground(true);
                        foregroundStarted = false;
                    }
                    return;
                }

                // The map is built from the file rather than taken from AudioCacheService, so the
                // changes below reach only the file, not any map already held in memory.
                AudioCacheMap cacheMap = new AudioCacheMap();
                // load
                Cancellable loadTask = new CancelFlag();
                task = loadTask;
                try {
                    // FileNotFoundException is a subclass of IOException, so its catch must come
                    // first for a missing file to count as not fatal.
                    cacheMap.load(this, cacheFilename, loadTask);
                    // Returning before any entry is changed means that a map cancelled partway
                    // through loading is never saved back.
                    if (loadTask.isCancelled()) {
                        broadcastCancelled(intent);
                        task = null;
                        if (foregroundStarted) {
                            stopForeground(true);
                            foregroundStarted = false;
                        }
                        return;
                    }
                    task = null;
                } catch (FileNotFoundException fn) {
                    // a missing cache file is not an error
                } catch (IOException e) {
                    // Any other read failure aborts before the map is changed or saved.
                    e.printStackTrace();
                    broadcastError(intent);
                    task = null;
                    if (foregroundStarted) {
                        stopForeground(true);
                        foregroundStarted = false;
                    }
                    return;
                }

                // This is reached after a successful load or a missing file. In the second case
                // the entry goes into the newly constructed map, which the save below then writes
                // out.
                cacheMap.setPath(id, cachePath);
                cacheMap.setLocked(id, true);
                cacheMap.setState(id, CacheItem.CacheState.DOWNLOADED);

                if (cacheFilename != null && cacheFilename.length() > 0) {
                    try {
                        Cancellable saveTask = new CancelFlag();
                        task = saveTask;
                        cacheMap.save(this, cacheFilename, saveTask);

                        // As with loading, a cancel is only seen when save returns, and then it is
                        // reported as CANCELLED instead of SAVED.
                        if (saveTask.isCancelled()) {
                            broadcastCancelled(intent);
                            if (foregroundStarted) {
                                stopForeground(true);
                                foregroundStarted = false;
                            }
                            return;
                        }

                        task = null;

                        Intent saved = new Intent();
                        saved.setAction("com.mivorio.dev516441.app513259.AudioCacheUpdater.broadcast.SAVED");
                        saved.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            saved.putExtras(intent.getExtras());
                        }
                        broadcastManager.sendBroadcast(saved);
                    } catch (IOException ie) {
                        // A failed save falls through to the final block below, which leaves the
                        // foreground.
                        ie.printStackTrace();
                        broadcastError(intent);
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

        // Common exit after a successful save, a failed save, a CANCEL intent or an unknown
        // action.
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Moves the service to the foreground on every non-null start on API 26 and later,
            // including CANCEL starts, which leave it again just below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(),
                        channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foregroundStarted = true;
                startForeground(notificationId,notification);
            }
            String action = intent.getAction();
            if (action != null) {
                // The worker thread may be busy with a load or save, so the cancel is set here on
                // the main thread through the shared task.
                if (action.equals("com.mivorio.dev516441.app513259.AudioCacheUpdater.action.CANCEL")) {
                    if (task != null) {
                        task.cancel();
                    }
                    stopForeground(true);
                    foregroundStarted = false;
                    stopSelf();
                }
            }
        }
        // super queues the intent for onHandleIntent, so CANCEL intents also reach it there and
        // are ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}
