package chatbot.directory;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the chatbot directory server, an outside server whose address the phone's RCS service hands out.
 * An HTTP server in this process on the loopback address: it answers the app's directory queries
 * (GET {@link #getUrl()}?q=...&start=...&num=...[&recommend]) from the chatbots it is given, in the directory's
 * JSON (bots, recommendBots, itemsReturned, startIndex, totalItems): the chatbots whose name or description holds
 * the query text, the page that start and num ask for, and the recommended chatbots. On the same server it is the
 * chatbot information server too, whose address the RCS service hands out as well: it answers the app's chatbot
 * information requests (GET {@link #getInfoUrl()}?id=...) for the chatbot of that service id in the chatbot
 * information JSON (botinfo, its pcc org-details: name, description, icon, service id), fresh for a day, and with a
 * 404 without a body for a chatbot it does not hold.
 */
public final class ChatbotDirectoryServer implements Closeable {
    private static final String PATH = "/chatbot-directory";

    private static final String INFO_PATH = "/bot";

    private final List<Map<String, String>> mBots = new CopyOnWriteArrayList<>();

    private final List<Map<String, String>> mRecommendBots = new CopyOnWriteArrayList<>();

    private final HttpServer mServer;

    public ChatbotDirectoryServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(PATH, this::answer);
        mServer.createContext(INFO_PATH, this::answerInfo);
        mServer.start();
    }

    /** The directory address, which the RCS service hands out. */
    public String getUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + PATH;
    }

    /** The chatbot information address (the provisioned "BotinfoFQDNRoot"), which the RCS service hands out. */
    public String getInfoUrl() {
        return getUrl().replace(PATH, INFO_PATH);
    }

    /** Lists a chatbot (its service id, name, icon address and description), among the recommended ones or not. */
    public void add(String id, String name, String icon, String description, boolean recommended) {
        Map<String, String> bot = new LinkedHashMap<>();
        bot.put("id", id);
        bot.put("name", name);
        bot.put("icon", icon);
        bot.put("description", description);
        mBots.add(bot);
        if (recommended) {
            mRecommendBots.add(bot);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private void answerInfo(HttpExchange exchange) throws IOException {
        String id = query(exchange).get("id");
        for (Map<String, String> bot : mBots) {
            if (bot.get("id").equals(id)) {
                Map<String, Object> details = new LinkedHashMap<>();
                details.put("org-name", List.of(Map.of("display-name", bot.get("name"), "org-name-type", "display")));
                details.put("org-description", bot.get("description"));
                details.put("comm-addr", Map.of("uri-entry", List.of(Map.of("addr-uri", id, "label", "ServiceID"))));
                details.put("media-list", Map.of("media-entry",
                        List.of(Map.of("label", "Icon", "media", Map.of("media-url", bot.get("icon"))))));
                exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
                send(exchange, Map.of("botinfo", Map.of("pcc", Map.of("pcc-type", "Org", "org-details", details))));
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        List<Map<String, String>> found = new ArrayList<>();
        if (!query.containsKey("recommend")) {
            String words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            for (Map<String, String> bot : mBots) {
                if ((bot.get("name") + " " + bot.get("description")).toLowerCase(Locale.ROOT).contains(words)) {
                    found.add(bot);
                }
            }
        }
        int start = Math.min(Math.max(Integer.parseInt(query.getOrDefault("start", "0")), 0), found.size());
        int num = Integer.parseInt(query.getOrDefault("num", "-1"));
        List<Map<String, String>> page = found.subList(start, num < 0 ? found.size() : Math.min(found.size(), start + num));
        Map<String, Object> directory = new LinkedHashMap<>();
        directory.put("itemsReturned", page.size());
        directory.put("startIndex", start);
        directory.put("totalItems", found.size());
        directory.put("bots", page);
        directory.put("recommendBots", mRecommendBots);
        send(exchange, directory);
    }

    private static void send(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
