/*
 * Fetches and parses a stream's Shoutcast stats page on AsyncTask's background thread and reports
 * the result to a Listener on the main thread. doInBackground keeps the URL, builds the /7.html
 * address on the same host and runs fetch and then parse. Any IOException or RuntimeException, or
 * a page that parse rejects, ends as null. onPostExecute turns null into onStatsFailed(url) and
 * anything else into onStatsLoaded. Because the url field belongs to the instance, each task
 * serves one execute call.
 */
package com.mivorio.dev516441.app513259;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Shoutcast stats of a live stream: executed with the stream's URL, it fetches
 * /7.html from the stream's host and port and parses its body, the Shoutcast v1 line
 * CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE.
 */
public class StreamInfoTask extends TrackInfoTask<String, ShoutcastStats> {

    /** Hears the stats of a stream. */
    public interface Listener {
        void onStatsLoaded(ShoutcastStats stats);

        /**
         * The stats of the stream at url could not be read. Unless overridden this counts as a
         * stream without stats: onStatsLoaded(ShoutcastStats.empty()).
         */
        default void onStatsFailed(String url) {
            onStatsLoaded(ShoutcastStats.empty());
        }
    }

    /**
     * Used for both the connect and the read timeout, so one stalled server holds the task for at
     * most about 10 s per phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /** A stats page is one short line; more than this is not one. */
    private static final int MAX_PAGE_BYTES = 16 * 1024;
    /**
     * The match is lazy, ignores case and spans line breaks, so it takes the text up to the first
     * closing body tag.
     */
    private static final Pattern BODY = Pattern.compile("<body>(.*?)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Listener listener;
    /**
     * Set in doInBackground so that onPostExecute can name the failed URL; it stays null until
     * execute runs.
     */
    private String url;

    public StreamInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastStats doInBackground(String... urls) {
        // Only the first argument is used. An execute with no arguments throws
        // ArrayIndexOutOfBoundsException before the try and reaches no listener.
        url = urls[0];
        try {
            final URL stream = new URL(url);
            return parse(fetch(new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html")));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ShoutcastStats stats) {
        // Null comes from the catch above or from parse rejecting the page, and both go through
        // the same failure callback.
        if (stats == null) {
            listener.onStatsFailed(url);
        } else {
            listener.onStatsLoaded(stats);
        }
    }

    private static String fetch(URL page) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A Shoutcast v1 server sends the stream itself, not the page, to a client it does
            // not take for a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any status other than 200, redirects included, is thrown as an IOException and so
            // becomes a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + page);
            }
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                final byte[] buffer = new byte[4096];
                int n;
                // The size is checked before each read, so the body can pass MAX_PAGE_BYTES by up
                // to one 4096-byte buffer. A read result of 0 or -1 ends the loop.
                while ((body.size() < MAX_PAGE_BYTES) && ((n = in.read(buffer)) > 0)) {
                    body.write(buffer, 0, n);
                }
            }
            // ISO-8859-1 maps every byte to one char, so decoding never fails, whatever the page
            // holds.
            return new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The stats in a /7.html page, or null when the page does not hold them. The song title is
     * the rest of the line, commas and all.
     */
    static ShoutcastStats parse(String page) {
        final Matcher body = BODY.matcher(page);
        if (!body.find()) {
            return null;
        }
        // The limit of 7 keeps the song title whole, commas included. For example,
        // 5,1,10,32,4,128,Artist, Title gives fields[6] as Artist, Title.
        final String[] fields = body.group(1).split(",", 7);
        // Fewer than six commas means the line is not a stats line.
        if (fields.length < 7) {
            return null;
        }
        final int[] numbers = new int[6];
        try {
            for (int i = 0; i < numbers.length; i++) {
                // Spaces around a number are allowed. One non-number among the first six fields
                // rejects the whole page.
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new ShoutcastStats(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
                numbers[5], fields[6]);
    }
}
