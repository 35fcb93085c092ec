/*
 * Serves a Shoutcast-style station on 127.0.0.1. One accept thread hands each connection to a
 * fixed daemon pool. The listener counts, the stats page and the rotating song title all come from
 * the station's own state.
 */
package station;

/*
 * Stand-in for the radio station the app plays: a small Shoutcast (v1) style HTTP server, made for
 * this machine only. It binds 127.0.0.1 (default port 8000) and serves:
 *   GET /stream             a live MP3 stream (128 kbps MPEG-1 Layer III frames of silence, sent in
 *                           real time) with icy-name/icy-br/icy-genre headers; with "Icy-MetaData: 1"
 *                           it sends icy-metaint and StreamTitle metadata blocks. Each connection is a
 *                           listener while it stays connected.
 *   GET /7.html             Shoutcast v1 stats from the server's own state:
 *                           CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE
 *   GET /listen.pls, /listen.m3u   playlists of /stream and the files below, on the Host asked for
 *   GET /files/track1.mp3, /files/track2.mp3   short silent MP3 files with an ID3v2.3 tag;
 *                           "Range: bytes=N-" gets 206 Partial Content.
 * The song title rotates through SONGS every SONG_SECONDS seconds.
 * Start:  java stubs/station/Station.java [port]      In-process:  Station.start(port) ... stop()
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Station {
    public static final int DEFAULT_PORT = 8000;
    public static final String NAME = "Stand-in Radio";
    public static final String GENRE = "Ambient";
    public static final int BITRATE = 128;               // kbps
    public static final int MAX_LISTENERS = 32;
    public static final int METAINT = 16000;             // audio bytes between two metadata blocks
    public static final int SONG_SECONDS = 30;
    public static final String[] SONGS = {
        "Lumen Drift - Harbour Lights",
        "The Low Ferns - Static Bloom",
        "Ivo Kestrel - Northbound"
    };
    /** The tagged files: name, title, artist, album, year. */
    public static final String[][] FILES = {
        {"track1.mp3", "Morning Tide", "Mara Quill", "Shoreline Sessions", "2019"},
        {"track2.mp3", "Paper Lanterns", "The Low Ferns", "Evening Lines", "2021"}
    };
    public static final int FILE_SECONDS = 3;

    private static final int BYTES_PER_SECOND = BITRATE * 1000 / 8;
    private static final byte[] FRAME = silentFrame();

    private final ServerSocket serverSocket;
    private final ExecutorService pool;
    private final Thread acceptThread;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Set<String> uniqueAddresses = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final long startMillis = System.currentTimeMillis();
    private int currentListeners;
    private int peakListeners;

    private Station(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        for (String[] f : FILES) {
            files.put(f[0], mp3File(f[1], f[2], f[3], f[4]));
        }
        pool = Executors.newFixedThreadPool(MAX_LISTENERS + 8, r -> {
            Thread t = new Thread(r, "station-client");
            t.setDaemon(true);
            return t;
        });
        acceptThread = new Thread(this::acceptLoop, "station-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Starts a station on 127.0.0.1:port (0 picks a free port, see port()). */
    public static Station start(int port) throws IOException {
        return new Station(port);
    }

    public static void main(String[] args) throws Exception {
        Station station = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Station stand-in on http://127.0.0.1:" + station.port() + "/ (Ctrl-C stops)");
        station.acceptThread.join();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        for (Socket s : clients) {
            closeQuietly(s);
        }
    }

    /** The song playing now, in the stream metadata and in /7.html alike. */
    public String currentSong() {
        long slot = (System.currentTimeMillis() - startMillis) / 1000 / SONG_SECONDS;
        return SONGS[(int) (slot % SONGS.length)];
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                pool.execute(() -> handle(socket));
            } catch (Exception e) {
                // closed by stop(), or the pool is shut down
            }
        }
    }

    private void handle(Socket socket) {
        try (socket) {
            socket.setSoTimeout(10000);  // for reading the request; writes are not bounded by it
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1].split("\\?")[0] : "";
            OutputStream out = socket.getOutputStream();
            String host = headers.getOrDefault("host", "127.0.0.1:" + port());
            if (!parts[0].equals("GET")) {
                send(out, "405 Method Not Allowed", "text/plain", bytes("GET only\n"), "");
            } else if (path.equals("/stream")) {
                stream(socket, out, "1".equals(headers.get("icy-metadata")));
            } else if (path.equals("/7.html")) {
                send(out, "200 OK", "text/html", bytes(statsPage()), "");
            } else if (path.equals("/listen.pls")) {
                send(out, "200 OK", "audio/x-scpls", bytes(pls(host)), "");
            } else if (path.equals("/listen.m3u")) {
                send(out, "200 OK", "audio/x-mpegurl", bytes(m3u(host)), "");
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                sendFile(out, files.get(path.substring(7)), headers.get("range"));
            } else {
                send(out, "404 Not Found", "text/plain", bytes("Not found\n"), "");
            }
        } catch (IOException | InterruptedException e) {
            // client went away, or stop()
        } finally {
            clients.remove(socket);
        }
    }

    private String statsPage() {
        int current, peak;
        synchronized (this) {
            current = currentListeners;
            peak = peakListeners;
        }
        // The STATUS field is always 1 here, whereas a Shoutcast v1 server reports 0 when no
        // source is connected.
        return "<html><body>" + current + ",1," + peak + "," + MAX_LISTENERS + "," + uniqueAddresses.size()
                + "," + BITRATE + "," + currentSong() + "</body></html>";
    }

    private String pls(String host) {
        StringBuilder sb = new StringBuilder("[playlist]\n");
        sb.append("NumberOfEntries=").append(FILES.length + 1).append('\n');
        sb.append("File1=http://").append(host).append("/stream\nTitle1=").append(NAME).append("\nLength1=-1\n");
        for (int i = 0; i < FILES.length; i++) {
            int n = i + 2;
            sb.append("File").append(n).append("=http://").append(host).append("/files/").append(FILES[i][0]).append('\n');
            sb.append("Title").append(n).append('=').append(FILES[i][2]).append(" - ").append(FILES[i][1]).append('\n');
            sb.append("Length").append(n).append('=').append(FILE_SECONDS).append('\n');
        }
        return sb.append("Version=2\n").toString();
    }

    private String m3u(String host) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        sb.append("#EXTINF:-1,").append(NAME).append("\nhttp://").append(host).append("/stream\n");
        for (String[] f : FILES) {
            sb.append("#EXTINF:").append(FILE_SECONDS).append(',').append(f[2]).append(" - ").append(f[1]).append('\n');
            sb.append("http://").append(host).append("/files/").append(f[0]).append('\n');
        }
        return sb.toString();
    }

    /** Sends a whole file, or its tail for "Range: bytes=N-" (other ranges get the whole file). */
    private void sendFile(OutputStream out, byte[] file, String range) throws IOException {
        if (range == null || !range.matches("bytes=\\d+-")) {
            send(out, "200 OK", "audio/mpeg", file, "Accept-Ranges: bytes\r\n");
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.length() - 1));
        if (from >= file.length) {
            send(out, "416 Range Not Satisfiable", "text/plain", new byte[0], "Content-Range: bytes */" + file.length + "\r\n");
            return;
        }
        send(out, "206 Partial Content", "audio/mpeg", Arrays.copyOfRange(file, from, file.length),
                "Accept-Ranges: bytes\r\nContent-Range: bytes " + from + "-" + (file.length - 1) + "/" + file.length + "\r\n");
    }

    private void stream(Socket socket, OutputStream out, boolean withMetadata) throws IOException, InterruptedException {
        synchronized (this) {
            if (currentListeners >= MAX_LISTENERS) {
                send(out, "503 Service Unavailable", "text/plain", bytes("Server full\n"), "");
                return;
            }
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
        }
        uniqueAddresses.add(socket.getInetAddress().getHostAddress());
        try {
            // The stream reply starts with an "HTTP/1.0 200 OK" status line, whereas a Shoutcast
            // v1 server answers a stream request with "ICY 200 OK".
            out.write(bytes("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + NAME + "\r\nicy-genre: " + GENRE
                    + "\r\nicy-br: " + BITRATE + "\r\nicy-pub: 0\r\n" + (withMetadata ? "icy-metaint: " + METAINT + "\r\n" : "")
                    + "Cache-Control: no-cache\r\nConnection: close\r\n\r\n"));
            long start = System.currentTimeMillis();
            long sent = 0;
            int untilMetadata = METAINT;
            while (true) {
                // stay at most one second ahead of real time (the first second goes out at once)
                long allowed = (System.currentTimeMillis() - start + 1000) * BYTES_PER_SECOND / 1000;
                if (sent >= allowed) {
                    Thread.sleep(20);
                    continue;
                }
                // The audio is always the same silent frame repeated, not audio relayed from a
                // source.
                for (int off = 0; off < FRAME.length; ) {
                    int n = withMetadata ? Math.min(FRAME.length - off, untilMetadata) : FRAME.length;
                    out.write(FRAME, off, n);
                    off += n;
                    untilMetadata -= n;
                    if (withMetadata && untilMetadata == 0) {
                        out.write(metadataBlock(currentSong()));
                        untilMetadata = METAINT;
                    }
                }
                out.flush();
                sent += FRAME.length;
            }
        } finally {
            synchronized (this) {
                currentListeners--;
            }
        }
    }

    /** One ICY metadata block: a length byte (in 16-byte units), then StreamTitle padded with zeros. */
    private static byte[] metadataBlock(String title) {
        byte[] text = bytes("StreamTitle='" + title + "';");
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /**
     * One MPEG-1 Layer III frame, 128 kbps, 44100 Hz, mono, no CRC, no padding: header FF FB 90 C4, then
     * zero side info and zero main data, which decodes to 1152 samples of silence. 144 * 128000 / 44100 = 417 bytes.
     */
    private static byte[] silentFrame() {
        byte[] frame = new byte[144 * BITRATE * 1000 / 44100];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        return frame;
    }

    /** An ID3v2.3 tag (TIT2, TPE1, TALB, TYER) followed by FILE_SECONDS seconds of silent frames. */
    private static byte[] mp3File(String title, String artist, String album, String year) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[][] tags = {{"TIT2", title}, {"TPE1", artist}, {"TALB", album}, {"TYER", year}};
        for (String[] tag : tags) {
            byte[] text = bytes(tag[1]);
            frames.writeBytes(bytes(tag[0]));
            frames.writeBytes(int32(text.length + 1));       // frame size, plain 32 bits in v2.3
            frames.writeBytes(new byte[] {0, 0, 0});          // flags, then text encoding ISO-8859-1
            frames.writeBytes(text);
        }
        int size = frames.size();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0,   // version 2.3.0, no flags; tag size is synchsafe
                (byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F), (byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F)});
        file.writeBytes(frames.toByteArray());
        for (int i = 0; i < FILE_SECONDS * 44100 / 1152; i++) {
            file.writeBytes(FRAME);
        }
        return file.toByteArray();
    }

    private static void send(OutputStream out, String status, String type, byte[] body, String extraHeaders) throws IOException {
        out.write(bytes("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\n" + extraHeaders + "Connection: close\r\n\r\n"));
        out.write(body);
        out.flush();
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
