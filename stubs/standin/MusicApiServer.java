/*
 * Stand-in for the online music API (api-music.icons8.com) that OnlineMusicFragment pages through.
 * GET /api/v1/tracks?page=&per_page= answers one page of the catalogue below as
 * {"tracks":[{"id","name","duration","preview":{"url","size"}}]} (duration in seconds), and
 * GET /preview/<id>.wav serves a track's audio, byte ranges included, for MediaPlayer. The
 * catalogue holds the track ids that the tabs of OnlineMusicFragment and OnlineJsonManage list;
 * each track is a plain tone (16-bit mono WAV at 8 kHz), written to the server's folder when it is
 * first asked for. It listens on 127.0.0.1 at a free port; the system property "local.servers"
 * points the app at it (README, "Stand-ins").
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MusicApiServer {
    private static final String[] IDS = (
            "5a478b750b7a6a3f8bd51f35,5b24df56a8d84400130f467e,5a45f4520b7a6a3f8bd51b3c,5a5300460b7a6a3f8bd52c34,"
            + "5a633e1b0b7a6a0f0d82e562,5a3f41490b7a6a3f8bd50ef2,5b0301bf0eb2b6001af9c76b,5a9564610b7a6a5814e62dd9,"
            + "5b24df42a8d84400210f26b8,5a6310ac0b7a6a0f0d82e0a9,5bab905de5a46a00173a01e3,5a6f51490b7a6a1b357665ca,"
            + "5b561f249437ed0013f92a43,5b98c166e5a46a00171ea5b6,5a6b1cd10b7a6a1b35766088,5a3f475f0b7a6a3f8bd50f3e,"
            + "5a45f58f0b7a6a3f8bd51b68,5a53a43b0b7a6a3f8bd52fb5,5a95c3260b7a6a5814e62e55,5b3bc72b9437ed0017f4800d,"
            + "5a4795780b7a6a3f8bd520d1,5a5a05c00b7a6a0f0d82d4eb,5a460df90b7a6a3f8bd51bc6,5a4788290b7a6a3f8bd51eb2,"
            + "5a3dd03d0b7a6a3f8bd50e14,5a5301b10b7a6a3f8bd52c76,5a460b6e0b7a6a3f8bd51b94,5a54bed90b7a6a3f8bd5345c,"
            + "5a45b0110b7a6a3f8bd518ff,5a3f58e30b7a6a3f8bd50f7b,5a4793510b7a6a3f8bd52071,5a44f1c10b7a6a3f8bd5172b,"
            + "5a44f7b80b7a6a3f8bd51786,5a477fe30b7a6a3f8bd51dd4,5a6f448f0b7a6a1b357665a5,5a6f44980b7a6a1b357665a9,"
            + "5a504aee0b7a6a3f8bd523e2,5a3f5e480b7a6a3f8bd50fa8,5a547cc90b7a6a3f8bd53192,5a3df8130b7a6a3f8bd50eb0,"
            + "5a708a4b0b7a6a1b3576677b,5a478feb0b7a6a3f8bd51fbd,5a3dec270b7a6a3f8bd50e96,5a5044000b7a6a3f8bd523be,"
            + "5b5627e19437ed0019f8ce50,5a5c597f0b7a6a0f0d82d650,5a557d430b7a6a3f8bd5353f,5a47787e0b7a6a3f8bd51d4d,"
            + "5a55b11e0b7a6a3f8bd536ac,5a539e9d0b7a6a3f8bd52f24,5b4f54b09437ed0013f822bc,5b8991a72b7f300017c9f48f,"
            + "5ba8ba91e5a46a001c23cadc,5a80214f0b7a6a21d329e599,5a485a3a0b7a6a3f8bd52222,5a54522e0b7a6a3f8bd530ac,"
            + "5a633e280b7a6a0f0d82e58a,5a545d840b7a6a3f8bd53133,5a54561f0b7a6a3f8bd53102,5a504c800b7a6a3f8bd52405,"
            + "5a633dd60b7a6a0f0d82e4c2,5a647cf70b7a6a0f0d82f10b,5a6b1cb90b7a6a1b35766084,5a47966e0b7a6a3f8bd520ff,"
            + "5a43555e0b7a6a3f8bd51597,5a43580d0b7a6a3f8bd515d4,5a6334cd0b7a6a0f0d82e301,5aeca6ee55117c0026c7e3b0,"
            + "5a7c2a7d0b7a6a21d329e17c,5bd2e7ece5a46a001422555a,5a45aee80b7a6a3f8bd518d6,5bd2e8bce5a46a0014225567,"
            + "5a62e7ae0b7a6a0f0d82ddf2,5a45b5bf0b7a6a3f8bd5196c,5a44f30e0b7a6a3f8bd51759,5a477de10b7a6a3f8bd51da1,"
            + "5a45b3040b7a6a3f8bd5193e,5a461b1c0b7a6a3f8bd51c9d,5a62f1b80b7a6a0f0d82deff,5a6327c70b7a6a0f0d82e264,"
            + "5a6f51620b7a6a1b357665ce,5a6322b30b7a6a0f0d82e117,5a4860d80b7a6a3f8bd52285,5a48b3290b7a6a3f8bd52305,"
            + "5a547e0e0b7a6a3f8bd531b8,5a4792ab0b7a6a3f8bd52046,5a48b5350b7a6a3f8bd52337,5a7083890b7a6a1b357666a1,"
            + "5a477c1c0b7a6a3f8bd51d78,5a47a4790b7a6a3f8bd521bc,5a545eeb0b7a6a3f8bd53160,5bd2e949e5a46a00182265a8,"
            + "5a7f22f90b7a6a21d329e3c9,5a6b1c500b7a6a1b35766074,5a4765cc0b7a6a3f8bd51cf2,5a45efc40b7a6a3f8bd51a96,"
            + "5a6f44bb0b7a6a1b357665b1").split(",");
    private static final int RATE = 8000;

    private final File dir;
    private final String origin;

    private MusicApiServer(File dir, String origin) {
        this.dir = dir;
        this.origin = origin;
    }

    /** Serves the catalogue with its tones written into dir; stop() the server that is returned. */
    public static HttpServer start(File dir) throws IOException {
        dir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        MusicApiServer api = new MusicApiServer(dir, "http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/api/v1/tracks", api::tracks);
        server.createContext("/preview/", api::preview);
        server.start();
        return server;
    }

    /** Track i: a tone of 220 + 20 i Hz, 10 to 30 seconds long. */
    private static int hertz(int i) {
        return 220 + 20 * i;
    }

    private static int seconds(int i) {
        return 10 + 5 * (i % 5);
    }

    private void tracks(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "100"));
        int first = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage;
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (int i = Math.max(first, 0); i < Math.min(first + perPage, IDS.length); i++) {
            Map<String, Object> preview = new HashMap<>();
            preview.put("url", origin + "/preview/" + IDS[i] + ".wav");
            preview.put("size", 44L + 2L * RATE * seconds(i));
            Map<String, Object> track = new HashMap<>();
            track.put("id", IDS[i]);
            track.put("name", "Tone " + hertz(i) + " Hz");
            track.put("duration", seconds(i));
            track.put("preview", preview);
            tracks.add(track);
        }
        Map<String, Object> page = new HashMap<>();
        page.put("tracks", tracks);
        byte[] body = new Gson().toJson(page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void preview(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/preview/".length());
        int i = Arrays.asList(IDS).indexOf(name.replace(".wav", ""));
        if (i < 0) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        File file = tone(i);
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring(6).split("-", 2);
            if (fromTo[0].isEmpty()) {
                from = Math.max(0, length - Long.parseLong(fromTo[1]));
            } else {
                from = Long.parseLong(fromTo[0]);
                to = fromTo[1].isEmpty() ? to : Math.min(to, Long.parseLong(fromTo[1]));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(code, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (long left = to - from + 1; left > 0; ) {
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, count);
                left -= count;
            }
        }
    }

    /** The tone file of track i, written the first time it is asked for. */
    private synchronized File tone(int i) throws IOException {
        File file = new File(dir, IDS[i] + ".wav");
        if (file.exists()) {
            return file;
        }
        int samples = RATE * seconds(i);
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int n = 0; n < samples; n++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz(i) * n / RATE)));
        }
        File temp = new File(dir, IDS[i] + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(wav.array());
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        return file;
    }
}
