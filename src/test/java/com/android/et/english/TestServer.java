package com.android.et.english;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 for tests. Paths under /fail answer 500; a path that names a file in
 * the files folder, if one is given, answers its bytes; any other path answers 200 with the reply given.
 * POST /video/upload is the video upload service: it keeps the file and answers {"vid"} with an id
 * made from its bytes, or 401 without an Authorization header. Each request is kept for the test to read.
 */
public final class TestServer implements AutoCloseable {
    /** One request as the server saw it. */
    public static final class Received {
        public final String method;
        public final String uri;
        public final Headers headers;
        public final byte[] body;

        Received(String method, String uri, Headers headers, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /** The uploaded videos by the id that the server answered. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public TestServer(String reply) throws IOException {
        this(reply, null);
    }

    /** With files, a path that names a file in that folder answers the file's bytes. */
    public TestServer(String reply, File files) throws IOException {
        byte[] ok = reply.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                        exchange.getRequestHeaders(), in.readAllBytes()));
            }
            boolean fail = exchange.getRequestURI().getPath().startsWith("/fail");
            File file = files == null ? null : new File(files, exchange.getRequestURI().getPath());
            byte[] body = fail ? "error".getBytes(StandardCharsets.UTF_8) : file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : ok;
            answer(exchange, fail ? 500 : 200, body);
        });
        server.createContext("/video/upload", exchange -> {
            byte[] file;
            try (InputStream in = exchange.getRequestBody()) {
                file = in.readAllBytes();
            }
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), file));
            boolean refused = exchange.getRequestHeaders().getFirst("Authorization") == null;
            String vid = "v" + new BigInteger(1, sha1(file)).toString(16);
            if (!refused) {
                uploads.put(vid, file);
            }
            byte[] body = (refused ? "no authorization" : "{\"vid\":\"" + vid + "\"}").getBytes(StandardCharsets.UTF_8);
            answer(exchange, refused ? 401 : 200, body);
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] sha1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The next request, waiting up to 5 s; null if none came. */
    public Received take() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
