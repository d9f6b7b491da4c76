package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the app's frames and stickers server, answering api.ApiService from the placeholder
 * images under stubs/server/data/&lt;type&gt;/&lt;category&gt;/&lt;image&gt;.png, each with a
 * thumbnail in the category's thumbs/ folder.
 * <ul>
 * <li>GET /appname[?type=3|4]: the category names as AppName; no type names the frame
 * categories (the Normal folder's, which Advance shares), 3 the Portrait ones, 4 the Stickers ones.
 * <li>GET /images?category=C&amp;type=T: that category's images as ImageMaster, with absolute URLs.
 * <li>GET /files/T/C/[thumbs/]image.png: the image files.
 * </ul>
 * Run from the project root: {@code java stubs/server/FramesServer.java 8080}.
 */
public final class FramesServer {

    static final Path DATA = Paths.get("stubs/server/data");
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        System.out.println("Frames server on port " + start(Integer.parseInt(args[0])));
    }

    /** Starts serving on the port (0 picks a free one) and returns the port in use. */
    public static int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/appname", ex -> {
            String type = query(ex).get("type");
            String dir = "3".equals(type) ? "Portrait" : "4".equals(type) ? "Stickers" : "Normal";
            StringBuilder names = new StringBuilder();
            for (String name : list(DATA.resolve(dir))) {
                names.append(names.length() == 0 ? "" : ",").append('"').append(name).append('"');
            }
            send(ex, "application/json", "{\"appname\":\"" + dir + "\",\"Appdata\":[" + names + "]}");
        });
        server.createContext("/images", ex -> {
            Map<String, String> q = query(ex);
            String folder = q.get("type") + "/" + q.get("category") + "/";
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + folder;
            StringBuilder img = new StringBuilder();
            List<String> files = list(DATA.resolve(folder));
            files.removeIf(name -> !name.endsWith(".png"));
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                img.append(img.length() == 0 ? "" : ",").append("{\"ID\":").append(i)
                        .append(",\"ApllictionName\":\"").append(q.get("category"))
                        .append("\",\"ImageName\":\"").append(base).append(file)
                        .append("\",\"ThumbImageName\":\"").append(base).append("thumbs/").append(file).append("\"}");
            }
            send(ex, "application/json", "{\"appname\":\"" + q.get("type") + "\",\"img\":[" + img + "]}");
        });
        server.createContext("/files/", ex -> send(ex, "image/png",
                Files.readAllBytes(DATA.resolve(ex.getRequestURI().getPath().substring("/files/".length())))));
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        server.stop(0);
    }

    private static List<String> list(Path dir) throws IOException {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            files.map(p -> p.getFileName().toString()).sorted().forEach(names::add);
        }
        return names;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        send(ex, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
