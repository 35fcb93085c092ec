/*
 * Stateless static helpers that share only the HttpURLConnection a caller passes from one to the
 * next. openConnection returns the connection unconnected, and isUnacceptableContentType may send
 * the request by reading a response header. downloadToFile reads the body and always disconnects,
 * so the connection cannot be used again afterwards. downloadToFile talks to its DownloadCallback
 * in a fixed order: setTotalBytes once the response arrives, getBufferSize once, then
 * reportProgress after every buffer.
 */
package com.mivorio.dev516441.app513259;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * HTTP transfers for FileDownloader: opens a connection, checks its content type, and copies the
 * body into a file while reporting progress to a callback that can stop the transfer.
 */
final class HttpDownloader {
    private HttpDownloader() {
    }

    interface DownloadCallback {
        /** Bytes read between two progress reports. */
        int getBufferSize();

        /** Returns true to stop the transfer. */
        boolean reportProgress(long downloadedBytes);

        /** The body's length, or 0 when the server does not tell it. */
        void setTotalBytes(long totalBytes);
    }

    /**
     * Opens (without connecting) a connection to an http or https URL; other schemes are an
     * IOException. acceptHeaderValue and userAgent are sent when not null.
     */
    static HttpURLConnection openConnection(String uri, String acceptHeaderValue, String userAgent,
                                            int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        // new URL already fails with MalformedURLException, itself an IOException, for a scheme it
        // does not know; openConnection does not contact the server.
        URLConnection connection = new URL(uri).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP address: " + uri);
        }
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        if (acceptHeaderValue != null) {
            connection.setRequestProperty("Accept", acceptHeaderValue);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return (HttpURLConnection) connection;
    }

    /**
     * True when the response's media type (without parameters such as charset) is one of the
     * given types. A response that cannot be had has no type here; downloadToFile then fails.
     */
    static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<String> unacceptableTypes) {
        String type = connection.getContentType();
        // A response without a Content-Type header also counts as acceptable.
        if (type == null) {
            return false;
        }
        // Drops any parameters, so "audio/mpeg; charset=x" becomes "audio/mpeg"; the trim and the
        // case-insensitive compare then let "Audio/MPEG " match as well.
        int semicolon = type.indexOf(';');
        if (semicolon >= 0) {
            type = type.substring(0, semicolon);
        }
        for (String unacceptable : unacceptableTypes) {
            if (type.trim().equalsIgnoreCase(unacceptable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the response body into file, reporting the bytes so far after each getBufferSize()
     * bytes and at the end. An HTTP error status is an IOException. When the transfer fails or the
     * callback stops it, the partial file is deleted, so it is never taken for a cached file.
     */
    static void downloadToFile(HttpURLConnection connection, File file, DownloadCallback callback) throws IOException {
        boolean complete = false;
        try {
            InputStream in = connection.getInputStream();
            try {
                // getContentLength gives -1 when the length is unknown, and the max turns that
                // into the 0 the callback expects.
                callback.setTotalBytes(Math.max(connection.getContentLength(), 0));
                OutputStream out = new FileOutputStream(file);
                try {
                    // The buffer size sets how often progress is reported: with 65536, a
                    // 200000-byte body is reported at 65536, 131072, 196608 and 200000. A body
                    // that ends exactly on a buffer boundary gets one more report of the same
                    // count, after zero new bytes.
                    byte[] buffer = new byte[callback.getBufferSize()];
                    long downloaded = 0;
                    boolean stopped = false;
                    int read = 0;
                    while (!stopped && read >= 0) {
                        int filled = 0;
                        // Fills the whole buffer before writing, looping over short reads; once
                        // read is -1 at end of stream, the last partial buffer is written and
                        // reported and the outer loop ends.
                        while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) >= 0) {
                            filled += read;
                        }
                        out.write(buffer, 0, filled);
                        downloaded += filled;
                        stopped = callback.reportProgress(downloaded);
                    }
                    // True only when the stream ended without the callback asking to stop; an
                    // exception skips this line and leaves it false.
                    complete = !stopped;
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            // This finally runs after success, a stop and an exception alike, and any exception
            // still propagates once the cleanup is done.
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
