/*
 * STAND-IN: the lecture host and the radio stream that the shipped track data stands for can't be
 * had here, so this small HTTP server takes their place on this machine. It serves the files of
 * stubs/content (the placeholder lectures and the playlist that expands), a live stream at
 * /stream that plays those lectures over and over, and that stream's Shoutcast-style status page
 * at /stream/7.html, computed from its own listeners and clock.
 *
 * Run: java stubs/ContentServer.java [port] (default 8765, on localhost).
 */
package com.priletro.ceramah.habib.rizieq.lengkap.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ContentServer {
    public static final int DEFAULT_PORT = 8765;
    /** Listeners the stream takes at most; more are turned away with 503. */
    static final int MAX_LISTENERS = 32;
    static final int BITRATE_KBPS = 8;
    /** Seconds each lecture plays on the stream before the next one's title shows. */
    static final int SECONDS_PER_LECTURE = 60;
    /** A stream connection ends by itself after this long, so no run waits on it. */
    static final long STREAM_MILLIS = 30_000;

    private final File root;
    private final HttpServer server;
    private final long startedAt = System.currentTimeMillis();
    private final Set<String> uniqueListeners = new HashSet<>();
    private int listeners;
    private int peakListeners;

    public ContentServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** Starts a server on the default port over stubs/content, as the shipped data expects. */
    public static ContentServer start() throws IOException {
        ContentServer contentServer = new ContentServer(new File("stubs/content"), DEFAULT_PORT);
        contentServer.server.start();
        return contentServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ContentServer contentServer = new ContentServer(new File("stubs/content"), port);
        contentServer.server.start();
        System.out.println("Content stand-in on http://localhost:" + port + "/ serving " + contentServer.root);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/stream/7.html")) {
                byte[] body = ("<html><body>" + statusLine() + "</body></html>").getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "text/html", body);
            } else if (path.equals("/stream")) {
                stream(exchange);
            } else {
                File file = new File(root, path.substring(1));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Current listeners, status, peak, max, unique, bitrate and song title, comma-separated. */
    synchronized String statusLine() {
        // The status field is always 1, so the page reports the stream as up whenever the server
        // answers; a real status page in this format gives 0 there when no source feeds the
        // stream.
        return listeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + uniqueListeners.size()
                + "," + BITRATE_KBPS + "," + currentTitle();
    }

    /** The lecture on air now: they take turns, SECONDS_PER_LECTURE each, from the start. */
    private String currentTitle() {
        File[] lectures = lectures();
        if (lectures.length == 0) return "";
        long slot = (System.currentTimeMillis() - startedAt) / 1000 / SECONDS_PER_LECTURE;
        String name = lectures[(int) (slot % lectures.length)].getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    private File[] lectures() {
        File[] files = root.listFiles((dir, name) -> name.endsWith(".mp3"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private void stream(HttpExchange exchange) throws IOException {
        synchronized (this) {
            if (listeners >= MAX_LISTENERS) {
                send(exchange, 503, "text/plain", "Server full".getBytes(StandardCharsets.UTF_8));
                return;
            }
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            long end = System.currentTimeMillis() + STREAM_MILLIS;
            File[] lectures = lectures();
            // Whole lecture files are written back to back, a second apart, with no in-band title
            // metadata even when a client asks for it, and the connection ends after
            // STREAM_MILLIS; a real live stream interleaves titles on request and does not end on
            // its own.
            for (int i = 0; lectures.length > 0 && System.currentTimeMillis() < end; i++) {
                out.write(Files.readAllBytes(lectures[i % lectures.length].toPath()));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException listenerLeft) {
            // The listener hung up or the server stops: the connection ends here.
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".m3u")) return "audio/x-mpegurl";
        if (name.endsWith(".pls")) return "audio/x-scpls";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }
}
