// Stand-in for the app's feed/report server, for running the app and its tests on this machine.
// JDK only. Run from the project root: java stubs/server/feedserver/FeedServer.java [port]  (default 8765)
// Data (station lists) is read from stubs/server/data relative to the working directory.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves the app's feed and report endpoints over the JDK HTTP server, with every request routed
 * through handle on a cached pool of daemon worker threads. POST /api/report prints the body on
 * one line and answers ok; other methods there get 405. GET /api/stations needs key=looktung and
 * returns stations.json from stubs/server/data, while /api/more returns more.json; a missing data
 * file gives 500. Image paths get a generated solid 64x64 PNG whose colour follows the name.
 * /stream/id sends a 16-bit mono 8000 Hz sine WAV, paced to real time, for seconds=1..3600 (3600
 * when absent, 400 otherwise). /hls/id gives a three-segment playlist whose segments are
 * one-second tones.
 */
public class FeedServer {
    static final Path DATA = Path.of("stubs", "server", "data");
    static final String KEY = "looktung";
    static final int RATE = 8000;            // samples per second, mono, 16-bit
    static final int CHUNK_MS = 250;
    static final int MAX_SECONDS = 3600;     // a "live" stream stops by itself after one hour
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9_-]{1,64})\\.png");
    static final Pattern STREAM = Pattern.compile("/stream/([A-Za-z0-9_-]{1,32})");
    static final Pattern PLAYLIST = Pattern.compile("/hls/([A-Za-z0-9_-]{1,32})/playlist\\.m3u8");
    static final Pattern SEGMENT = Pattern.compile("/hls/([A-Za-z0-9_-]{1,32})/seg([0-9]{1,3})\\.wav");
    static final int SEGMENTS = 3;

    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", FeedServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feedserver-worker");
            t.setDaemon(true);  // the server's own dispatcher thread keeps a standalone run alive
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        OUT.println("feed server listening on http://localhost:" + port + "/ (data: " + DATA.toAbsolutePath() + ")");
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Matcher m;
            if (path.equals("/api/report")) {
                if (!method.equals("POST")) {
                    ex.getResponseHeaders().set("Allow", "POST");
                    json(ex, 405, "{\"error\":\"method not allowed\"}");
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                OUT.println("REPORT " + body.replaceAll("[\\r\\n]+", " "));
                json(ex, 200, "{\"status\":\"ok\"}");
            } else if (!method.equals("GET")) {
                json(ex, 404, "{\"error\":\"not found\"}");
            } else if (path.equals("/api/stations")) {
                if (KEY.equals(query(ex).get("key"))) dataFile(ex, "stations.json");
                else json(ex, 403, "{\"error\":\"invalid key\"}");
            } else if (path.equals("/api/more")) {
                dataFile(ex, "more.json");
            } else if ((m = IMAGE.matcher(path)).matches()) {
                send(ex, 200, "image/png", png(m.group(1)));
            } else if ((m = STREAM.matcher(path)).matches()) {
                String s = query(ex).get("seconds");
                int seconds;
                try {
                    seconds = s == null ? MAX_SECONDS : Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    seconds = -1;
                }
                if (seconds < 1 || seconds > MAX_SECONDS) json(ex, 400, "{\"error\":\"bad seconds\"}");
                else tone(ex, m.group(1), seconds);
            } else if ((m = PLAYLIST.matcher(path)).matches()) {
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                        + "#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (int i = 0; i < SEGMENTS; i++) sb.append("#EXTINF:1.0,\nseg").append(i).append(".wav\n");
                sb.append("#EXT-X-ENDLIST\n");
                send(ex, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
            } else if ((m = SEGMENT.matcher(path)).matches() && Integer.parseInt(m.group(2)) < SEGMENTS) {
                tone(ex, m.group(1), 1);
            } else {
                json(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (IOException e) {
            // client went away (normal for live streams)
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void dataFile(HttpExchange ex, String name) throws IOException {
        Path file = DATA.resolve(name);
        if (!Files.isRegularFile(file)) {
            json(ex, 500, "{\"error\":\"missing data file " + name + "\"}");
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** A 64x64 solid PNG; the hue comes from the name (golden-ratio spread, so neighbours differ clearly). */
    static byte[] png(String name) throws IOException {
        double hue = ((name.hashCode() & 0xffffffffL) * 0.6180339887498949) % 1.0;
        int rgb = Color.HSBtoRGB((float) hue, 0.65f, 0.9f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Sends a WAV header and then a sine tone in real time, CHUNK_MS at a time, chunked transfer. */
    static void tone(HttpExchange ex, String id, int seconds) throws IOException {
        double freq = 220 * Math.pow(2, Math.floorMod(id.hashCode(), 24) / 12.0);  // pitch per id
        int total = seconds * RATE;
        int perChunk = RATE * CHUNK_MS / 1000;
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        out.write(wavHeader(total * 2));
        long startNs = System.nanoTime();
        for (int done = 0; done < total; ) {
            int n = Math.min(perChunk, total - done);
            ByteBuffer buf = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < n; i++, done++) {
                buf.putShort((short) (Math.sin(2 * Math.PI * freq * done / RATE) * 8000));
            }
            out.write(buf.array());
            out.flush();
            long wakeNs = startNs + (long) done * 1_000_000_000L / RATE;
            long sleepMs = (wakeNs - System.nanoTime()) / 1_000_000;
            if (sleepMs > 0) {
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        out.close();
    }

    static byte[] wavHeader(int dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return b.array();
    }
}
