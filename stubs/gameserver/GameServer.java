/*
 * Stand-in for the game server behind http://leaderboard.example/ and http://stats.example/,
 * which is not rebuilt here. It answers the app's requests from the players in stubs/players.csv
 * ("name,wins,kills,deaths,online,rank" a line) on port 80 of this machine; stubs/hosts points both
 * names here through the JVM property jdk.net.hosts.file.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
    static final int PAGE_SIZE = 10;
    static final int MAX_PLAYERS = 40;

    private final List<String[]> players = new ArrayList<>();
    private final HttpServer server;

    /** Reads the players and serves them on 127.0.0.1:port until stop. */
    public GameServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/players.csv"))) {
            if (!line.isEmpty()) {
                players.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body = answer(exchange.getRequestURI().getPath(), query);
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, Map<String, String> query) {
        // Ranked by wins, most first; positions count from 1.
        List<String[]> ranked = new ArrayList<>(players);
        ranked.sort(Comparator.comparingInt((String[] p) -> Integer.parseInt(p[1])).reversed());
        switch (path) {
            case "/LeaderboardSystem.php": {
                int page = Integer.parseInt(query.get("page"));
                List<String> entries = new ArrayList<>();
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, ranked.size()); i++) {
                    entries.add(entry(ranked, i));
                }
                return String.join("|", entries);
            }
            case "/LeaderboardPages.php":
                return String.valueOf((players.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            case "/LeaderboardRequest.php": {
                int i = find(ranked, query.get("usr"));
                return i < 0 ? "Error" : entry(ranked, i);
            }
            case "/ServerStatus.php": {
                int online = 0;
                for (String[] p : players) {
                    online += p[4].equals("1") ? 1 : 0;
                }
                return "{\"is_online\":1,\"players\":" + online + ",\"maxplayers\":" + MAX_PLAYERS + "}";
            }
            case "/DonateRank.php": {
                int i = find(ranked, query.get("usr"));
                if (i < 0 || query.get("rank") == null) {
                    return "Error";
                }
                ranked.get(i)[5] = query.get("rank");
                return "OK";
            }
            default:
                return null;
        }
    }

    private static int find(List<String[]> ranked, String name) {
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i)[0].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String entry(List<String[]> ranked, int i) {
        return String.join(",", ranked.get(i)) + "," + (i + 1);
    }
}
