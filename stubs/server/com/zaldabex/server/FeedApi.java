package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * The news feeds that the config names (INDIA_RSS_URL, GHANA_RSS_URL, USA_RSS_URL), served at
 * their paths as RSS 2.0 built from data.json's "newsFeed" items whose "feed" is that config key;
 * and the feed that AppPreferences falls back to while no config is stored, from the items whose
 * "feed" is "DEFAULT".
 */
class FeedApi {

    private static final String[] FEEDS = {"INDIA_RSS_URL", "GHANA_RSS_URL", "USA_RSS_URL"};
    private static final String DEFAULT_PATH = "/feeds/rss/technology.xml";

    static void register(StandInServer server) {
        JSONObject config = server.store.data.optJSONObject("config");
        for (String feed : FEEDS) {
            serve(server, URI.create(config.optString(feed)).getPath(), feed);
        }
        serve(server, DEFAULT_PATH, "DEFAULT");
    }

    private static void serve(StandInServer server, String path, String feed) {
        server.routeRaw(path, (request, exchange) -> StandInServer.send(exchange, 200,
                "application/rss+xml; charset=utf-8", rss(server.store, feed).getBytes(StandardCharsets.UTF_8)));
    }

    private static String rss(Store store, String feed) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\"><channel><title>Health news</title><link>https://news.example/</link>"
                + "<description>Health news</description>\n");
        JSONArray items = store.list("newsFeed");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.getString("feed").equals(feed)) {
                continue;
            }
            xml.append("<item><title>").append(escape(item.getString("title")))
                    .append("</title><link>").append(escape(item.getString("link")))
                    .append("</link><pubDate>").append(escape(item.getString("pubDate")))
                    .append("</pubDate><description>").append(escape(item.getString("description")))
                    .append("</description>");
            if (item.has("image")) {
                xml.append("<enclosure url=\"").append(escape(item.getString("image")))
                        .append("\" type=\"image/jpeg\" length=\"0\"/>");
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
