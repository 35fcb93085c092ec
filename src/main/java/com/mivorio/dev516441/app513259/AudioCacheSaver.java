/*
 * Saves a cache map to storage on the IntentService worker thread, then reports the outcome as a
 * local broadcast (CANCELLED, SAVED or ERROR) that carries the request's extras. The map is looked
 * up by filename through AudioCacheService.findCache. On API 26 and later, onStartCommand runs on
 * the main thread before each intent is queued and moves the service to the foreground with a
 * quiet notification. A CANCEL action there sets the flag of the save in progress through the
 * volatile task field and stops the service. onHandleIntent leaves the foreground when its request
 * is done, and onDestroy cancels any save still running.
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

import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * AudioCacheUpdater uses the same notification id and channel, so both services show the same
     * single notification.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";

    /**
     * Set only where startForeground is called and cleared wherever stopForeground runs, so each
     * exit path can tell whether it still has to leave the foreground.
     */
    private boolean foregroundStarted;

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onStartCommand and
     * onDestroy read it on the main thread to cancel the running save.
     */
    private volatile Cancellable task;


    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not add a second one, so running this on every onCreate is harmless.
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
        // Sets the cancel flag so that a save still running on the worker thread can stop once the
        // service is being destroyed.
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
        // super.onStartCommand still queues a CANCEL intent after onStartCommand has acted on it,
        // so it arrives here too and is dropped.
        if ("com.mivorio.dev516441.app513259.AudioCacheSaver.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        boolean error = false;

        String cacheFilename = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");

        AudioCacheMap cacheMap = AudioCacheService.findCache(cacheFilename);

        // A missing map, a null filename or an empty filename all end in the ERROR broadcast
        // below.
        if (cacheMap != null && cacheFilename != null && cacheFilename.length() > 0) {
            try {
                // Each request gets a new flag, published through task so that a CANCEL handled on
                // the main thread can set it while save runs.
                Cancellable saveTask = new CancelFlag();
                task = saveTask;
                cacheMap.save(this, cacheFilename, saveTask);

                // The flag is checked after save returns, so a cancel that arrives during the save
                // reports CANCELLED instead of SAVED.
                if (saveTask.isCancelled()) {
                    Intent cancelIntent = new Intent();
                    cancelIntent.setAction("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.CANCELLED");
                    cancelIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        cancelIntent.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(cancelIntent);
                } else {
                    Intent saved = new Intent();
                    saved.setAction("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        saved.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(saved);
                }
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }
        } else {
            error = true;
        }

        if (error) {
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.mivorio.dev516441.app513259.AudioCacheSaver.broadcast.ERROR");
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                errorIntent.putExtras(intent.getExtras());
            }
            broadcastManager.sendBroadcast(errorIntent);
        }
        // Leaves the foreground and removes the notification once this request has finished,
        // whatever its outcome.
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
                // Cancelling is handled here rather than in onHandleIntent, because the worker
                // thread is busy with the current save and only sees the flag through the shared
                // task.
                if (action.equals("com.mivorio.dev516441.app513259.AudioCacheSaver.action.CANCEL")) {
                    if (task != null) {
                        task.cancel();
                    }
                    stopForeground(true);
                    foregroundStarted = false;
                    stopSelf();
                }
            }
        }
        // super queues the intent for onHandleIntent on the worker thread and returns the
        // IntentService restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
