/*
 * Stand-in for the app's update server, which can't be had here: a small program run with plain
 * `java stubs/update-server/UpdateServer.java <releases folder> [port]` (no build step). It listens on
 * 127.0.0.1 (port 8090 by default, as the app's update_server setting) and serves the releases folder:
 * <versionCode>.apk, its description lines in <versionCode>.txt and, for a mandatory update, an
 * empty <versionCode>.mandatory.
 *
 * GET /api/v1/version/checkRenewVersion checks the ck header against MD5(tm + uuid +
 * customerChannelsTag), then answers the newest release when it is newer than the versionCode header
 * (data null when none is). GET /download/<versionCode>.apk serves the release's APK.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

public class UpdateServer {

    private static File releases;

    public static void main(String[] args) throws IOException {
        releases = new File(args.length > 0 ? args[0] : "releases");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/version/checkRenewVersion", UpdateServer::check);
        server.createContext("/download/", UpdateServer::download);
        server.start();
        System.out.println("update server on http://127.0.0.1:" + port + "/ serving " + releases.getAbsolutePath());
    }

    private static String md5(byte[] bytes) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void check(HttpExchange exchange) throws IOException {
        String tm = exchange.getRequestHeaders().getFirst("tm");
        String uuid = exchange.getRequestHeaders().getFirst("uuid");
        String channel = exchange.getRequestHeaders().getFirst("customerChannelsTag");
        String ck = exchange.getRequestHeaders().getFirst("ck");
        String answer;
        if (ck == null || !ck.equals(md5((tm + uuid + channel).getBytes(StandardCharsets.UTF_8)))) {
            answer = "{\"code\":40001,\"message\":\"签名校验失败\",\"data\":null}";
        } else {
            int current = Integer.parseInt(exchange.getRequestHeaders().getFirst("versionCode"));
            int newest = 0;
            File[] files = releases.listFiles((dir, name) -> name.matches("\\d+\\.apk"));
            for (File file : files == null ? new File[0] : files) {
                newest = Math.max(newest, Integer.parseInt(file.getName().replace(".apk", "")));
            }
            String data = "null";
            if (newest > current) {
                File txt = new File(releases, newest + ".txt");
                List<String> lines = txt.exists() ? Files.readAllLines(txt.toPath()) : List.of();
                data = "{\"versionCode\":" + newest
                        + ",\"versionApkDownUrl\":" + json("http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + newest + ".apk")
                        + ",\"versionApkMd5\":" + json(md5(Files.readAllBytes(new File(releases, newest + ".apk").toPath())))
                        + ",\"isMandatoryUpdate\":" + (new File(releases, newest + ".mandatory").exists() ? 1 : 0)
                        + ",\"versionDesc\":" + json(String.join(";", lines)) + "}";
            }
            answer = "{\"code\":200,\"message\":\"\",\"data\":" + data + "}";
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        File apk = new File(releases, name);
        if (!name.matches("\\d+\\.apk") || !apk.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
