package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A BI cube data set reads its rows from a local stand-in of the BI server (a servlet on loopback
 * answering op=fr_bi_third as the connection asks).
 */
public class FineBiCubeTest {

    // the cube of the stand-in: orders (region, product, amount)
    private static final Object[][] ORDERS = {{"East", "Cola", 10.0}, {"East", "Bread", 5.0}, {"West", "Cola", 20.0},
            {"West", "Milk", 7.0}, {"East", "Cola", 1.0}};
    private static final String[] FIELDS = {"region", "product", "amount"};
    private static final int[] TYPES = {1, 1, 0};

    /**
     * The BI server's third-party service, computed on ORDERS.
     */
    public static class BIServlet extends HttpServlet {
        protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
            res.setCharacterEncoding("GBK");
            try {
                if (!"fr_bi_third".equals(req.getParameter("op"))) {
                    res.sendError(404);
                    return;
                }
                if (!"bi".equals(req.getParameter("fsusername")) || !"secret".equals(req.getParameter("fspassword"))) {
                    res.getWriter().print("ERROR_LOGIN");
                    return;
                }
                String cmd = req.getParameter("cmd");
                if ("test_connection".equals(cmd)) {
                    res.getWriter().print("OK");
                } else if ("create_session".equals(cmd)) {
                    res.getWriter().print(new JSONObject().put("sessionID", "s1"));
                } else if ("update_session".equals(cmd) || "close_session".equals(cmd)) {
                    res.setStatus(200);
                } else if ("get_all_package".equals(cmd)) {
                    res.getWriter().print(new JSONArray().put("shop"));
                } else if ("get_all_targets".equals(cmd)) {
                    res.getWriter().print(fields(true, false));
                } else if ("get_all_dimensions".equals(cmd)) {
                    res.getWriter().print(fields(false, true));
                } else if ("get_all_fields".equals(cmd)) {
                    res.getWriter().print(fields(true, true));
                } else if ("load_data".equals(cmd)) {
                    ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
                    out.writeObject(load(new JSONArray(req.getParameter("dimensions")), new JSONArray(req.getParameter("targets")),
                            new JSONObject(req.getParameter("condition"))));
                    out.flush();
                } else {
                    res.getWriter().print("-1");
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        private static JSONArray fields(boolean numbers, boolean texts) throws Exception {
            JSONArray fields = new JSONArray();
            for (int i = 0; i < FIELDS.length; i++) {
                if (TYPES[i] == 0 ? numbers : texts) {
                    fields.put(new JSONObject().put("table_name", "orders").put("field_name", FIELDS[i])
                            .put("field_type", TYPES[i]));
                }
            }
            return new JSONArray().put(new JSONObject().put("fields", fields));
        }

        private static int column(JSONObject element) throws Exception {
            return Arrays.asList(FIELDS).indexOf(element.getJSONObject("statistics_element").getString("field_name"));
        }

        // dimensions grouped in order, targets summed, string conditions: 0 in, 1 not in
        private static EmbeddedTableData load(JSONArray dims, JSONArray targets, JSONObject condition) throws Exception {
            JSONArray tests = condition.optJSONArray("condition");
            Map<List<Object>, double[]> groups = new LinkedHashMap<List<Object>, double[]>();
            for (int r = 0; r < ORDERS.length; r++) {
                boolean pass = true;
                for (int t = 0; tests != null && t < tests.length(); t++) {
                    JSONObject test = tests.getJSONObject(t);
                    List<Object> values = test.has("value") ? new JSONArray(test.get("value").toString()).toList() : null;
                    boolean in = values != null && values.contains(ORDERS[r][column(test)]);
                    pass &= test.getInt("type") == 0 ? in : !in;
                }
                if (!pass) {
                    continue;
                }
                List<Object> key = new ArrayList<Object>();
                for (int d = 0; d < dims.length(); d++) {
                    key.add(ORDERS[r][column(dims.getJSONObject(d))]);
                }
                double[] sums = groups.get(key);
                if (sums == null) {
                    sums = new double[targets.length()];
                    groups.put(key, sums);
                }
                for (int t = 0; t < targets.length(); t++) {
                    sums[t] += ((Double) ORDERS[r][column(targets.getJSONObject(t))]).doubleValue();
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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;
    private int port;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/bi");
        context.addServlet(new ServletHolder(new BIServlet()), "/ReportServer");
        server.setHandler(context);
        server.start();
        port = connector.getLocalPort();
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        DatasourceManager.getInstance().putConnection("bi", connection("secret"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private FineBiCubeDatabaseConnection connection(String password) {
        return new FineBiCubeDatabaseConnection("localhost", String.valueOf(port), "bi", "ReportServer", "bi", password);
    }

    private static List<String> rows(DataModel model) throws Exception {
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < model.getRowCount(); r++) {
            List<Object> row = new ArrayList<Object>();
            for (int c = 0; c < model.getColumnCount(); c++) {
                row.add(model.getValueAt(r, c));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void cubeDataModelReadsRowsFromTheServer() throws Exception {
        connection("secret").testConnection();
        try {
            connection("wrong").testConnection();
            fail("logged on with a wrong password");
        } catch (Exception e) {
            assertEquals("ERROR_LOGIN", e.getMessage());
        }
        assertEquals("[\"shop\"]", connection("secret").getAllPackages().toString());

        FineBiCubeTableData data = new FineBiCubeTableData();
        data.setConnectionName("bi");
        data.setCube("shop");
        data.setSelectDimension("orders.region");
        data.setSelectMeasure("orders.amount");
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals("orders.region", model.getColumnName(0));
        assertEquals(Arrays.asList("[East, 16.0]", "[West, 27.0]"), rows(model));

        // only Cola and Milk
        XMLATreeNodeField filter = new XMLATreeNodeField("orders.product", Compare.IN);
        filter.addEditValue(0, "(Cola,Milk)");
        data.setFilterStatement(filter);
        data.setSelectDimension("orders.region,orders.product");
        model = data.createDataModel(Calculator.createCalculator());
        assertEquals(Arrays.asList("[East, Cola, 11.0]", "[West, Cola, 20.0]", "[West, Milk, 7.0]"), rows(model));
        assertTrue(model.getColumnCount() == 3);
    }
}
