/*
 * Stand-in for the BI server that the BI cube data set reads over HTTP (op=fr_bi_third), which no
 * registry serves: a small HTTP server on loopback over one table of rows from a data file. Start it
 * with a port and the data file:  java local.LocalBIServer PORT FILE
 * The file (a DataFile):
 *   login|USER|PASSWORD                   the logon it accepts
 *   package|NAME                          the package (cube) it offers
 *   table|NAME|FIELD:TYPE|...             its table; TYPE number (a target, summed) or text (a dimension)
 *   row|VALUE|...                         a row of the table
 */
package local;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalBIServer {

    private String user = "";
    private String password = "";
    private String packageName = "";
    private String table = "";
    private final List<String> fields = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private HttpServer http;

    /**
     * The server over the data file's table, not started yet.
     */
    public LocalBIServer(String file) throws IOException {
        for (String[] f : DataFile.items(file)) {
            if ("login".equals(f[0])) {
                user = f[1];
                password = f[2];
            } else if ("package".equals(f[0])) {
                packageName = f[1];
            } else if ("table".equals(f[0])) {
                table = f[1];
                for (int c = 2; c < f.length; c++) {
                    String[] field = f[c].split(":");
                    fields.add(field[0].trim());
                    types.add(Integer.valueOf(field.length > 1 && "number".equalsIgnoreCase(field[1].trim()) ? 0 : 1));
                }
            } else if ("row".equals(f[0])) {
                Object[] row = new Object[fields.size()];
                for (int c = 0; c < row.length; c++) {
                    String v = c + 1 < f.length ? f[c + 1].trim() : "";
                    row[c] = types.get(c).intValue() == 0 ? (Object) Double.valueOf(v.length() == 0 ? "0" : v) : v;
                }
                rows.add(row);
            } else {
                throw new IOException(file + ": unknown item " + f[0]);
            }
        }
    }

    /**
     * Serves every path on that loopback port (0: a free one); gives the port.
     */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("java local.LocalBIServer PORT FILE");
            System.exit(2);
        }
        int port = new LocalBIServer(args[1]).start(Integer.parseInt(args[0]));
        System.out.println("BI server at http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parameters(exchange);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int status = 200;
        try {
            String answer = answer(p, body);
            if (answer != null) {
                body.write(answer.getBytes("GBK"));
            }
        } catch (Exception e) {
            status = 500;
            body.reset();
            body.write(String.valueOf(e).getBytes("GBK"));
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
        exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
        OutputStream out = exchange.getResponseBody();
        body.writeTo(out);
        out.close();
    }

    /**
     * The text answer to a command, or null when it was written to the body (load_data).
     */
    private String answer(Map<String, String> p, ByteArrayOutputStream body) throws Exception {
        if (!"fr_bi_third".equals(p.get("op"))) {
            return "-1";
        }
        if (!user.equals(p.get("fsusername")) || !password.equals(p.get("fspassword"))) {
            return "ERROR_LOGIN";
        }
        String cmd = p.get("cmd");
        if ("test_connection".equals(cmd) || "update_session".equals(cmd) || "close_session".equals(cmd)) {
            return "OK";
        } else if ("create_session".equals(cmd)) {
            return new JSONObject().put("sessionID", "s1").toString();
        } else if ("get_all_package".equals(cmd)) {
            return new JSONArray().put(packageName).toString();
        } else if ("get_all_targets".equals(cmd)) {
            return fields(true, false).toString();
        } else if ("get_all_dimensions".equals(cmd)) {
            return fields(false, true).toString();
        } else if ("get_all_fields".equals(cmd)) {
            return fields(true, true).toString();
        } else if ("load_data".equals(cmd)) {
            ObjectOutputStream out = new ObjectOutputStream(body);
            out.writeObject(load(new JSONArray(p.get("dimensions")), new JSONArray(p.get("targets")),
                    new JSONObject(p.get("condition"))));
            out.flush();
            return null;
        }
        return "-1";
    }

    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private JSONArray fields(boolean numbers, boolean texts) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < fields.size(); i++) {
            if (types.get(i).intValue() == 0 ? numbers : texts) {
                list.put(new JSONObject().put("table_name", table).put("field_name", fields.get(i))
                        .put("field_type", types.get(i).intValue()));
            }
        }
        return new JSONArray().put(new JSONObject().put("fields", list));
    }

    private int column(JSONObject element) throws Exception {
        return fields.indexOf(element.getJSONObject("statistics_element").getString("field_name"));
    }

    // dimensions grouped in order, targets summed; conditions on a field: type 0 in, 1 not in the values
    private EmbeddedTableData load(JSONArray dims, JSONArray targets, JSONObject condition) throws Exception {
        JSONArray tests = condition.optJSONArray("condition");
        Map<List<Object>, double[]> groups = new LinkedHashMap<List<Object>, double[]>();
        for (int r = 0; r < rows.size(); r++) {
            Object[] row = rows.get(r);
            boolean pass = true;
            for (int t = 0; tests != null && t < tests.length(); t++) {
                JSONObject test = tests.getJSONObject(t);
                List<Object> values = test.has("value") ? new JSONArray(test.get("value").toString()).toList() : null;
                boolean in = values != null && values.contains(row[column(test)]);
                pass &= test.getInt("type") == 0 ? in : !in;
            }
            if (!pass) {
                continue;
            }
            List<Object> key = new ArrayList<Object>();
            for (int d = 0; d < dims.length(); d++) {
                key.add(row[column(dims.getJSONObject(d))]);
            }
            double[] sums = groups.get(key);
            if (sums == null) {
                sums = new double[targets.length()];
                groups.put(key, sums);
            }
            for (int t = 0; t < targets.length(); t++) {
                sums[t] += ((Number) row[column(targets.getJSONObject(t))]).doubleValue();
            }
        }
        EmbeddedTableData data = new EmbeddedTableData();
        for (int d = 0; d < dims.length(); d++) {
            data.addColumn(dims.getJSONObject(d).getString("name"), String.class);
        }
        for (int t = 0; t < targets.length(); t++) {
            data.addColumn(targets.getJSONObject(t).getString("name"), Double.class);
        }
        for (Map.Entry<List<Object>, double[]> entry : groups.entrySet()) {
            List<Object> row = new ArrayList<Object>(entry.getKey());
            for (int t = 0; t < entry.getValue().length; t++) {
                row.add(Double.valueOf(entry.getValue()[t]));
            }
            data.addRow(row);
        }
        return data;
    }
}
