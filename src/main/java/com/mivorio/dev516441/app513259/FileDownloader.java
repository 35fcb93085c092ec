/*
 * Runs download requests one at a time on the IntentService worker thread and reports each stage
 * as a local broadcast that copies the request's extras. onHandleIntent reads the source,
 * destination and options from the request. downloadFile then resolves the target file, holds a
 * Wi-Fi lock and passes the HTTP connection to HttpDownloader together with a ProgressReporter.
 * Cancel requests are handled on the main thread in onStartCommand, which matches them against
 * sourceUri and lastTimestamp. It then sets the volatile flags on the service and on the current
 * reporter, and the reporter hands its flag back on each progress callback. onCreate must run
 * before any broadcast, since every broadcast goes through broadcastManager.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Source of the request being handled, written on the worker thread and read by onStartCommand
     * on the main thread.
     */
    private volatile String sourceUri;
    /**
     * TIMESTAMP extra of the running request, or 0 when it had none; a cancel whose timestamp is
     * older than this is ignored.
     */
    private volatile long lastTimestamp;
    /**
     * Set by a matching cancel or by onDestroy and never cleared, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download; onStartCommand and onDestroy reach the running transfer through
     * it.
     */
    ProgressReporter progressReporter;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the file that was written, or the existing file when overwrite is false and it
     * already exists. Returns null when either argument is null, or after an IOException has been
     * broadcast as ERROR. Throws IllegalArgumentException when no name can be guessed for a
     * directory destination.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeaderValue, Collection<String> ignoreContentTypes, boolean overwrite, Intent originalIntent) {
        File result = null;

        if (fromUri != null && toPath != null) {
            File file = new File(toPath);

            if (file.isDirectory()) {
                // For a directory destination the file name is guessed from the source address.
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                } else {
                    file = new File(file, filename);
                }

            }

            // An existing target with overwrite false skips the network entirely and is returned
            // as if it had just been downloaded.
            if (overwrite || !file.exists()) {
                WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
                // A full-mode lock keeps the Wi-Fi radio active for the length of the transfer.
                WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                try {
                    if (wifiLock != null) {
                        // Without reference counting, the single release in the finally block
                        // frees the lock however it was acquired.
                        wifiLock.setReferenceCounted(false);

                        try {
                            // Devices that cannot take the lock only log the error, and the
                            // download continues without it.
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException uo) {
                            uo.printStackTrace();
                        }
                    }
                    final String absolutePath = file.getAbsolutePath();

                    // DOWNLOADING is sent before the connection opens and carries the resolved
                    // absolute path, which may differ from the TO_PATH that was requested.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.DOWNLOADING");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (originalIntent != null) {
                        broadcastIntent.putExtras(originalIntent.getExtras());
                    }
                    broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", fromUri);
                    broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.TO_PATH", absolutePath);
                    broadcastManager.sendBroadcast(broadcastIntent);

                    // Stored in the field before the transfer starts so that a cancel arriving
                    // meanwhile can flag this reporter.
                    progressReporter = new ProgressReporter(fromUri, new Intent(originalIntent));

                    HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeaderValue, null, 30000, 60000);
                    if (connection != null) {
                        // A null list accepts any type; a rejected type becomes a
                        // FileNotFoundException, which is an IOException, so it takes the same
                        // ERROR path below and leaves the result null.
                        if (ignoreContentTypes == null || !HttpDownloader.isUnacceptableContentType(connection, ignoreContentTypes)) {
                            HttpDownloader.downloadToFile(connection, file, progressReporter);
                        } else {
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                    }

                    result = file;
                } catch (IOException io) {
                    io.printStackTrace();
                    // The result stays null, so onHandleIntent sends no DOWNLOADED for this
                    // request.
                    broadcastError(fromUri, io.getMessage(), originalIntent);
                } finally {
                    // isHeld guards the case where acquire failed or the lock was never taken.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            } else {
                result = file;
            }
        }

        return result;
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The flags are set before super so that a transfer still running on the worker thread
        // sees cancellation at its next progress callback.
        cancelled = true;
        // A local copy is read because the worker thread may replace the field between the null
        // check and the write.
        ProgressReporter localProgressReporter = progressReporter;
        if (localProgressReporter != null) {
            localProgressReporter.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel requests were already acted on in onStartCommand but are still queued here, so
        // they are dropped.
        if ("com.mivorio.dev516441.app513259.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        sourceUri = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
        lastTimestamp = intent.getLongExtra("com.mivorio.dev516441.app513259.extra.TIMESTAMP", 0);

        String destPath = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.TO_PATH");

        String acceptHeaderValue = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ACCEPT_HEADER");
        ArrayList<String> ignoreContentTypes = intent.getStringArrayListExtra("com.mivorio.dev516441.app513259.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev516441.app513259.extra.OVERWRITE", true);

        // Download the file
        if (sourceUri != null && destPath != null) {
            File file = downloadFile(sourceUri, destPath, acceptHeaderValue, ignoreContentTypes, overwrite, intent);
            // Checked before the result, so a cancelled download reports CANCELLED even when a
            // file was returned.
            if (cancelled) { // May be cancelled in the process
                broadcastCancelled(sourceUri, intent);
            } else if (file != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.DOWNLOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null)
                    broadcastIntent.putExtras(intent.getExtras());
                broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", sourceUri);
                broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.TO_PATH", file.getAbsolutePath());
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else { // Invalid arguments
            // sourceUri may itself be null in this broadcast.
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev516441.app513259.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.mivorio.dev516441.app513259.extra.TIMESTAMP", 0);
                // A zero timestamp on either side passes the test. For example, a cancel stamped
                // 100 against a running request stamped 120 fails it and is ignored as older,
                // while a cancel stamped 130 passes.
                boolean timestampTest = timestamp == 0 || lastTimestamp == 0 || timestamp >= lastTimestamp;

                //  Cancel if no from uri or matches current process + check timestamp
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri) && timestampTest)) {
                    // Reached when fromUri is null, which cancels whatever is running, or when it
                    // equals the running source and the timestamp test passes; an empty fromUri
                    // never matches.
                    cancelled = true;
                    // Stop the running download
                    ProgressReporter localProgressReporter = progressReporter;
                    if (localProgressReporter != null) {
                        localProgressReporter.cancelled = true;
                    }
                    broadcastCancelled(sourceUri, intent);
                    // Stopping the service leads to onDestroy, which sets the same flags again.
                    this.stopSelf();
                }
            }
        }

        // Every intent, cancel requests included, is still passed on and queued for
        // onHandleIntent, which skips cancel requests.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Callback driven by HttpDownloader during a transfer; it holds the expected size and the
     * cancel flag for one download.
     */
    final class ProgressReporter implements HttpDownloader.DownloadCallback {
        /**
         * Set from onStartCommand or onDestroy on the main thread and handed back from each
         * reportProgress call.
         */
        boolean cancelled;
        private String fromUri;
        private long totalBytes;
        private Intent originalIntent;

        ProgressReporter(String uri, Intent intent) {
            fromUri = uri;
            originalIntent = intent;
        }

        @Override
        public final int getBufferSize() {
            // For 100,000,000 total bytes, 5% is 5,000,000, which is used. For 10,000,000 bytes,
            // 5% is 500,000, so the 2,097,152-byte floor applies, as it also does while totalBytes
            // is still 0.
            return Math.max((int) (totalBytes * 0.05), 2097152); // 5% of total bytes, at least 2 MB
        }

        @Override
        public final boolean reportProgress(long downloadedBytes) {
            // After cancellation, no further PROGRESS broadcasts are sent.
            if (!cancelled) {
                FileDownloader.this.reportProgress(fromUri, downloadedBytes, totalBytes, originalIntent);
            }

            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            // Feeds both the buffer size and the TOTAL_BYTES extra; it remains 0 until
            // HttpDownloader calls this.
            this.totalBytes = totalBytes;
        }
    }

    /**
     * Builds a PROGRESS broadcast with the bytes received so far and the expected total, alongside
     * the request's own extras.
     */
    private void reportProgress(String fromUri, long downloadedBytes, long totalBytes, Intent originalIntent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev516441.app513259.FileDownloader.broadcast.PROGRESS");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.PROGRESS_BYTES", downloadedBytes);
        broadcastIntent.putExtra("com.mivorio.dev516441.app513259.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
