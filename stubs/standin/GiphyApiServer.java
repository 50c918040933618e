/*
 * Stand-in for GIPHY's API (api.giphy.com) as GiphySearchActivity and SearchGiphyAdapter use it.
 * GET /v1/stickers/search?api_key=..&q=word answers {"data":[{"id","images":{
 * "fixed_width_small_still":{"url"},"downsized_medium":{"url"}}}]} with the GIFs under the server's
 * folder whose names (their paths in the folder, "/" as "_", without ".gif") hold the word, case
 * aside; none for a word that no name holds. GET /media/<name>.gif serves such a GIF. It listens on
 * 127.0.0.1 at a free port; the system property "local.servers" points the app at it (README,
 * "Stand-ins").
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public final class GiphyApiServer {
    private final Map<String, Path> gifs = new TreeMap<>();
    private final String origin;

    private GiphyApiServer(File dir, String origin) throws IOException {
        this.origin = origin;
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            files.filter(path -> path.toString().endsWith(".gif")).forEach(path -> {
                String name = dir.toPath().relativize(path).toString().replace(File.separatorChar, '_');
                gifs.put(name.substring(0, name.length() - ".gif".length()), path);
            });
        }
    }

    /** Serves the GIFs under dir; stop() the server that is returned. */
    public static HttpServer start(File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GiphyApiServer api = new GiphyApiServer(dir, "http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/v1/stickers/search", api::search);
        server.createContext("/media/", api::media);
        server.start();
        return server;
    }

    private void search(HttpExchange exchange) throws IOException {
        String word = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("q=")) {
                word = URLDecoder.decode(pair.substring(2), "UTF-8").toLowerCase(Locale.ROOT);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String name : gifs.keySet()) {
            if (!word.isEmpty() && name.toLowerCase(Locale.ROOT).contains(word)) {
                Map<String, String> url = new HashMap<>();
                url.put("url", origin + "/media/" + name + ".gif");
                Map<String, Object> images = new HashMap<>();
                images.put("fixed_width_small_still", url);
                images.put("downsized_medium", url);
                Map<String, Object> gif = new HashMap<>();
                gif.put("id", name);
                gif.put("images", images);
                data.add(gif);
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("data", data);
        send(exchange, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length()).replace(".gif", "");
        Path gif = gifs.get(name);
        if (gif == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/gif", Files.readAllBytes(gif));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
