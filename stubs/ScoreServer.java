/*
 * Stand-in for the game's score server, which cannot be had: a small HTTP server on this machine
 * that answers the loader's list and item requests from its own data. Start it with
 *   java stubs/ScoreServer.java PORT
 * Under /score/ the bodies are encoded for transport mode 1 (each byte XORed with its position),
 * under /alt/ for the other modes (two hex digits a byte), as Api decodes them with an empty key.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** Category id, kind, player, item id, attachment id, time in seconds. */
    static final String[][] SCORES = {
        {"1", "1", "Ann", "11", "-1", "95"},
        {"1", "2", "Bob", "12", "21", "120"},
        {"1", "1", "Cy", "-1", "-1", "88"},
        {"2", "2", "Dee", "13", "-1", "70"},
        {"2", "1", "Eve", "14", "22", "64"},
    };
    /** The news items of the recent list; the last id has no item, so its request fails. */
    static final String[] NEWS = {"Week of speed", "Classic cup"};
    static final String NEWS_IDS = "1|2|3";

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::answer);
        server.start();
        System.out.println("score server stand-in on port " + args[0]);
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        String body = path.endsWith("/list") ? list(params) : path.endsWith("/item") ? item(params) : null;
        if (body == null || !(path.startsWith("/score/") || path.startsWith("/alt/"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (path.startsWith("/score/")) {
            for (int i = 0; i < bytes.length; i++)
                bytes[i] ^= (byte) i;
        } else {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes)
                hex.append(String.format("%02x", b & 255));
            bytes = hex.toString().getBytes(StandardCharsets.US_ASCII);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The list of category ca ("0": the recent list of every category, with the news item ids),
     * by order oi: "-1" the top list, fastest first; "0" the rank list, as entered; n the first n.
     */
    static String list(Map<String, String> p) {
        String category = p.getOrDefault("ca", "");
        String order = p.getOrDefault("oi", "");
        boolean recent = category.equals("0");
        List<String[]> rows = new ArrayList<>();
        for (String[] row : SCORES)
            if (recent || row[0].equals(category))
                rows.add(row);
        if (order.equals("-1"))
            rows.sort(Comparator.comparingInt(row -> Integer.parseInt(row[5])));
        else if (!order.equals("0"))
            rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(order)));
        String listCategory = recent ? SCORES[SCORES.length - 1][0] : category;
        StringBuilder out = new StringBuilder(String.join("|", listCategory, order, p.get("s"), p.get("cn"),
            p.get("w"), p.get("h"), Integer.toString(rows.size()), p.get("v")));
        for (String[] row : rows)
            out.append('\n').append(String.join("|", row[1], row[2], row[3], row[4], row[5]));
        if (recent)
            out.append('\n').append(NEWS_IDS);
        return out.append('\n').toString();
    }

    /** An item (ii), an attachment (ai) or a news item (in), made for the screen size w x h. */
    static String item(Map<String, String> p) {
        String size = p.get("w") + "x" + p.get("h");
        if (p.containsKey("ii"))
            return "item " + p.get("ii") + " of category " + p.get("ca") + " for " + size;
        if (p.containsKey("ai"))
            return "attachment " + p.get("ai") + " of category " + p.get("ca") + " for " + size;
        int news = Integer.parseInt(p.getOrDefault("in", "0"));
        return news >= 1 && news <= NEWS.length ? NEWS[news - 1] + " for " + size : null;
    }
}
