/*
 * Stand-in for the image host that draretix uploads to, which can't be reached from here.
 * A small working replacement on this machine, JDK only:
 *   POST /uplsoft.php  answers the upload address on this host, encoded with gg.draretix.Crypter
 *   POST /upload       stores the multipart part pic_0 and answers the script wrapper with its link
 *   GET  /i/N.html     a page that shows upload N;  GET /i/N.png  the image itself
 * Start (after the build): java -cp draretix/target/classes stubs/ImageHost.java 8080
 * and point draretix at it:  LOAD_URL=http://localhost:8080/uplsoft.php
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gg.draretix.Crypter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageHost {
    private static final List<byte[]> images = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/uplsoft.php", ImageHost::uploadAddress);
        server.createContext("/upload", ImageHost::upload);
        server.createContext("/i/", ImageHost::show);
        server.start();
        System.out.println("image host on http://localhost:" + port + "/uplsoft.php");
    }

    private static void uploadAddress(HttpExchange exchange) throws IOException {
        String address = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload";
        reply(exchange, 200, "text/plain; charset=UTF-8",
                new Crypter().encrypt(address).getBytes(StandardCharsets.UTF_8));
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] picture = null;
        if (type != null && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            picture = parts(exchange.getRequestBody().readAllBytes(), boundary).get("pic_0");
        }
        if (picture == null) {
            reply(exchange, 400, "text/plain", "no pic_0".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int id;
        synchronized (images) {
            images.add(picture);
            id = images.size() - 1;
        }
        String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/i/" + id;
        System.out.println("stored " + link + " (" + picture.length + " bytes)");
        String body = "<script language='javascript'>parent.upload('" + link + "|" + id + "');</script>";
        reply(exchange, 200, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void show(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/i/".length());
        int dot = name.lastIndexOf('.');
        byte[] image = null;
        try {
            image = images.get(Integer.parseInt(name.substring(0, Math.max(dot, 0))));
        } catch (RuntimeException e) {
            // not a stored upload
        }
        if (image == null) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".html")) {
            String id = name.substring(0, dot);
            String page = "<!DOCTYPE html><html><head><title>Screenshot " + id + "</title></head>"
                    + "<body><img src=\"/i/" + id + ".png\"></body></html>";
            reply(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, "image/png", image);
        }
    }

    /** The named parts of a multipart/form-data body, each as its bytes. */
    static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int from = headersEnd + 4;
                byte[] content = new byte[Math.max(next - 2 - from, 0)];
                System.arraycopy(body, from, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
