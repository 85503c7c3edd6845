/*
 * Stand-in for the card price API, which can't be had here. It serves the answers that the app's
 * listeners parse from its own data file (stubs/priceapi/data.json), read again on every request
 * so that an edited price shows on the app's next refresh, and the card images of
 * stubs/priceapi/img. It listens on 127.0.0.1 only. Donations are kept in memory.
 */
package priceapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceApiServer
{
    private final Path folder;
    private final HttpServer server;
    private final List<JSONObject> donations = new ArrayList<>();

    /**
     * Serves the data of the given folder (data.json and img/) on the given port, 0 for any free
     * one.
     */
    public PriceApiServer(Path folder, int port) throws IOException
    {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The base address for MagicCardsPrice.buildApiUrl, with its trailing slash.
     */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try
        {
            if (path.startsWith("img/") && Files.isRegularFile(folder.resolve(path)))
            {
                send(exchange, 200, "image/png", Files.readAllBytes(folder.resolve(path)));
                return;
            }
            JSONObject answer = answer(path, query, new JSONObject(Files.readString(folder.resolve("data.json"))));
            if (answer == null)
            {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (JSONException | RuntimeException e)
        {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> query, JSONObject data) throws JSONException
    {
        JSONArray sets = data.getJSONArray("sets");
        JSONArray cards = data.getJSONArray("cards");

        if (path.equals("startup"))
        {
            JSONArray setList = new JSONArray();
            JSONObject expansions = new JSONObject();
            // Newest first, the order that the sets page's default choice states.
            List<JSONObject> newestFirst = list(sets);
            newestFirst.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            for (JSONObject set : newestFirst)
            {
                int count = 0;
                for (JSONObject card : list(cards))
                {
                    if (card.getLong("set") == set.getLong("id")) count++;
                }
                setList.put(new JSONObject().put("id", set.getLong("id")).put("name", set.getString("name"))
                        .put("code", set.getString("code")).put("date", set.getString("date")).put("count", count)
                        .put("new", set.getBoolean("new")));
                expansions.put(set.getString("name"), set.getString("code"));
            }
            return new JSONObject().put("currencies", data.getJSONArray("currencies")).put("sets", setList)
                    .put("expansions", expansions);
        }
        if (path.startsWith("sets/"))
        {
            long setId = Long.parseLong(path.substring(5));
            JSONArray found = new JSONArray();
            for (JSONObject card : list(cards))
            {
                if (card.getLong("set") == setId) found.put(card(card, sets, "en"));
            }
            return new JSONObject().put("data", found);
        }
        if (path.equals("search"))
        {
            String name = query.getOrDefault("name", "").toLowerCase();
            String language = query.getOrDefault("lang", "en");
            JSONArray found = new JSONArray();
            for (JSONObject card : list(cards))
            {
                if (!name.isEmpty() && localName(card, language).toLowerCase().contains(name)) found.put(card(card, sets, language));
            }
            return new JSONObject().put("data", found);
        }
        if (path.equals("cards"))
        {
            List<String> ids = Arrays.asList(query.getOrDefault("ids", "").split(","));
            JSONArray found = new JSONArray();
            for (JSONObject card : list(cards))
            {
                if (ids.contains(String.valueOf(card.getLong("id")))) found.put(card(card, sets, "en"));
            }
            return new JSONObject().put("data", found);
        }
        if (path.startsWith("cards/"))
        {
            long cardId = Long.parseLong(path.substring(6));
            for (JSONObject card : list(cards))
            {
                if (card.getLong("id") == cardId)
                {
                    return new JSONObject().put("data", new JSONObject().put("prices", card.getJSONObject("by_language"))
                            .put("legalities", card.getJSONObject("legalities")));
                }
            }
            return null;
        }
        if (path.equals("donors"))
        {
            List<JSONObject> donors = list(data.getJSONArray("donors"));
            synchronized (donations)
            {
                donors.addAll(donations);
            }
            donors.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            return new JSONObject().put("data", new JSONObject().put("donors", new JSONArray(donors))
                    .put("recent", new JSONArray(donors.subList(0, Math.min(3, donors.size())))));
        }
        if (path.equals("donate"))
        {
            String name = query.getOrDefault("name", "").trim();
            if (!name.isEmpty())
            {
                synchronized (donations)
                {
                    donations.add(new JSONObject().put("name", name).put("date", LocalDate.now().toString()));
                }
            }
            return new JSONObject().put("data", !name.isEmpty());
        }
        return null;
    }

    /**
     * A card as the app's CardsResponseParser reads it, named in the given language (English
     * where it has no such name).
     */
    private JSONObject card(JSONObject card, JSONArray sets, String language) throws JSONException
    {
        JSONObject set = null;
        for (JSONObject candidate : list(sets))
        {
            if (candidate.getLong("id") == card.getLong("set")) set = candidate;
        }
        return new JSONObject().put("id", card.getLong("id")).put("loc_name", localName(card, language))
                .put("expansion_name", set.getString("name")).put("expansion_icon", set.getInt("icon"))
                .put("image_path", "./img/" + set.getString("code") + ".png")
                .put("site_link", "en/Products/Singles/" + card.getLong("id")).put("rarity", card.getString("rarity"))
                .put("prices", card.getJSONObject("prices"));
    }

    private static String localName(JSONObject card, String language) throws JSONException
    {
        JSONObject names = card.getJSONObject("names");
        return names.has(language) ? names.getString(language) : names.getString("en");
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException
    {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
        {
            for (String pair : rawQuery.split("&"))
            {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
