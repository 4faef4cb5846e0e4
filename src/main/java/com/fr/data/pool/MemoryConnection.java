package com.fr.data.pool;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The database connections the server has open, by database URL: each connection a data
 * connection opens is kept here (weakly) until it is closed, for the monitor pages.
 */
public class MemoryConnection {

    // connection -> URL; weak, so a connection dropped without close is forgotten too
    private static final Map<Connection, String> OPEN = new WeakHashMap<Connection, String>();

    private MemoryConnection() {
    }

    /**
     * Notes a connection just opened to that URL.
     */
    public static synchronized void opened(String url, Connection connection) {
        if (connection != null) {
            // The same connection opened again only replaces its URL and is still counted once.
            OPEN.put(connection, url);
        }
    }

    /**
     * The open connections per URL, in the order the URLs were first seen.
     */
    private static synchronized Map<String, Integer> countOpen() {
        // A LinkedHashMap keeps URLs in the order this pass meets them.
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Iterator<Map.Entry<Connection, String>> it = OPEN.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Connection, String> entry = it.next();
            boolean closed;
            try {
                // A connection whose state can't be read is treated as closed and dropped.
                closed = entry.getKey().isClosed();
            } catch (SQLException e) {
                closed = true;
            }
            if (closed) {
                // Closed connections are pruned while counting, so every report also shrinks the
                // map.
                it.remove();
                continue;
            }
            Integer n = counts.get(entry.getValue());
            counts.put(entry.getValue(), Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        }
        return counts;
    }

    /**
     * One line a database: "URL: n open".
     */
    public static List getConnectionInfo() {
        List<String> lines = new ArrayList<String>();
        // The counts are taken under the lock; the lines are built from that snapshot afterwards.
        for (Map.Entry<String, Integer> entry : countOpen().entrySet()) {
            lines.add(entry.getKey() + ": " + entry.getValue() + " open");
        }
        return lines;
    }

    /**
     * One object a database: {"url": ..., "active": n}.
     */
    public static JSONArray getJSONConnectionInfo() throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, Integer> entry : countOpen().entrySet()) {
            JSONObject jo = new JSONObject();
            jo.put("url", entry.getKey());
            // Two open connections to one URL give {"url": that URL, "active": 2}.
            jo.put("active", entry.getValue());
            array.put(jo);
        }
        return array;
    }
}
