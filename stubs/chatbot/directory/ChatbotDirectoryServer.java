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
 * the query text, the page that start and num ask for, and the recommended chatbots.
 */
public final class ChatbotDirectoryServer implements Closeable {
    private static final String PATH = "/chatbot-directory";

    private final List<Map<String, String>> mBots = new CopyOnWriteArrayList<>();

    private final List<Map<String, String>> mRecommendBots = new CopyOnWriteArrayList<>();

    private final HttpServer mServer;

    public ChatbotDirectoryServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(PATH, this::answer);
        mServer.start();
    }

    /** The directory address, which the RCS service hands out. */
    public String getUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + PATH;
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

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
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
        byte[] body = new Gson().toJson(directory).getBytes(StandardCharsets.UTF_8);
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
