package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.sun.net.httpserver.HttpServer;
import local.LocalBIServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A BI cube data set reads its rows from the local stand-in of the BI server (stubs/local/LocalBIServer,
 * on loopback, answering op=fr_bi_third as the connection asks).
 */
public class FineBiCubeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalBIServer server;
    private int port;
    private final List<HttpServer> relays = new ArrayList<HttpServer>();

    @Before
    public void setUp() throws Exception {
        // the stand-in's data: orders (region, product, amount)
        File data = folder.newFile("orders.txt");
        Files.write(data.toPath(), Arrays.asList("login|bi|secret", "package|shop",
                "table|orders|region:text|product:text|amount:number", "row|East|Cola|10", "row|East|Bread|5",
                "row|West|Cola|20", "row|West|Milk|7", "row|East|Cola|1"), StandardCharsets.UTF_8);
        server = new LocalBIServer(data.getPath());
        port = server.start(0);
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        DatasourceManager.getInstance().putConnection("bi", connection("secret"));
    }

    @After
    public void tearDown() {
        server.stop();
        for (HttpServer relay : relays) {
            relay.stop(0);
        }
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

    /**
     * The stand-in's answers, passed on through a server on another port that adds the cell to
     * the first row of the table load_data answers.
     */
    private int relayAddingCell(final Object cell) throws Exception {
        HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        relay.createContext("/", exchange -> {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + exchange.getRequestURI()).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] answer = c.getInputStream().readAllBytes();
            try {
                EmbeddedTableData table = (EmbeddedTableData) new ObjectInputStream(new ByteArrayInputStream(answer)).readObject();
                ((List) table.getRowData().get(0)).add(cell);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream objects = new ObjectOutputStream(out);
                objects.writeObject(table);
                objects.flush();
                answer = out.toByteArray();
            } catch (Exception e) {
                // a text answer is passed on as it is
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        relay.start();
        relays.add(relay);
        return relay.getAddress().getPort();
    }

    @Test
    public void cubeAnswerIsReadOnlyWithTheTypesOfATable() throws Exception {
        FineBiCubeTableData data = new FineBiCubeTableData();
        data.setConnectionName("bi");
        data.setCube("shop");
        data.setSelectDimension("orders.region");
        data.setSelectMeasure("orders.amount");
        // a date in a cell is read
        DatasourceManager.getInstance().putConnection("bi", new FineBiCubeDatabaseConnection("localhost",
                String.valueOf(relayAddingCell(new Timestamp(0))), "bi", "ReportServer", "bi", "secret"));
        assertEquals(Arrays.asList("[East, 16.0]", "[West, 27.0]"), rows(data.createDataModel(Calculator.createCalculator())));
        // an answer holding an object of another type is refused, not read
        DatasourceManager.getInstance().putConnection("bi", new FineBiCubeDatabaseConnection("localhost",
                String.valueOf(relayAddingCell(Locale.GERMANY)), "bi", "ReportServer", "bi", "secret"));
        try {
            data.createDataModel(Calculator.createCalculator()).getRowCount();
            fail("an answer holding a Locale was read");
        } catch (TableDataException e) {
            assertTrue(e.getMessage().contains("could not be loaded"));
        }
    }
}
