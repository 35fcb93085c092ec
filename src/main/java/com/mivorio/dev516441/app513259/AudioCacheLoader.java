/*
 * Runs one cache load per request intent on the IntentService's single worker thread and answers
 * with a local broadcast whose action ends in the result name. The volatile task field holds the
 * cancel flag of the load in progress, so onDestroy on the main thread can reach it; the field is
 * cleared once load returns. The flag is checked after load, because a cancelled load stops early
 * and leaves a partly filled map that must not be registered.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache file named by FILENAME into a new AudioCacheMap on its worker thread, registers
 * the map with AudioCacheService under that name, and reports LOADED, FILE_NOT_FOUND, CANCELLED
 * or ERROR with the request's extras copied (FILENAME, MERGE_AND_DELETE), as
 * AudioCacheService.AudioCacheLoaderReceiver expects.
 */
public class AudioCacheLoader extends IntentService {
    private LocalBroadcastManager broadcastManager;
    private volatile Cancellable task;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load still running on the worker thread stops and reports CANCELLED.
        Cancellable running = task;
        if (running != null) {
            running.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FILENAME");
        // Stays ERROR when the name is missing or empty, or when load throws any IOException other
        // than a missing file.
        String result = "ERROR";
        if (name != null && name.length() > 0) {
            // The map has a null DeleteListener, so any file dropped by its size limit during the
            // load is deleted without being reported.
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            Cancellable flag = new CancelFlag();
            task = flag;
            try {
                map.load(this, name, flag);
                if (flag.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    // The service finds the loaded map under the file's name.
                    AudioCacheService.registerCache(name, map);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            task = null;
        }
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev516441.app513259.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying the request's extras lets the receiver match the answer to the FILENAME and
        // MERGE_AND_DELETE it asked with.
        broadcast.putExtras(intent.getExtras());
        broadcastManager.sendBroadcast(broadcast);
    }
}
