package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.core.Compare;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.olap4j.CellSet;
import org.olap4j.OlapConnection;
import org.olap4j.driver.xmla.XmlaOlap4jDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * A cube on the local XMLA stand-in: its catalogs, cubes, measures and levels list through the
 * connection, and the MDX of a filtered data set gives the cells the cube holds (read behind the
 * edition check of the cube models).
 */
public class XMLACubeTest {

    private static final String SERVER = "http://localhost/xmla";
    private static final String URL = "jdbc:xmla:Server=" + SERVER;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        XmlaOlap4jDriver.startServer(SERVER, "olap", "secret").addCube("Shop", "Sales", new String[]{"Amount", "Count"})
                .addDimension("Product", new String[]{"Category", "Item"})
                .addDimension("Market", new String[]{"Region"})
                .addFact(new double[]{10, 1}, "Product/Drink/Cola", "Market/East")
                .addFact(new double[]{20, 2}, "Product/Drink/Juice", "Market/West")
                .addFact(new double[]{5, 1}, "Product/Food/Bread", "Market/East")
                .addFact(new double[]{7, 1}, "Product/Dairy/Milk", "Market/West");
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        DatasourceManager.getInstance().putConnection("cube", connection("secret"));
    }

    @After
    public void tearDown() {
        XmlaOlap4jDriver.stopServer(SERVER);
    }

    private static XMLADatabaseConnection connection(String password) {
        return new XMLADatabaseConnection(URL, "olap", password, "Shop", "");
    }

    @Test
    public void cubeMetadataListsThroughTheConnection() throws Exception {
        XMLADatabaseConnection connection = connection("secret");
        connection.testConnection();
        // settings for another catalog are other settings; equal ones hash alike
        assertFalse(connection.equals(new XMLADatabaseConnection(URL, "olap", "secret", "Other", "")));
        assertEquals(connection.hashCode(), connection("secret").hashCode());
        assertArrayEquals(new String[]{"Shop"}, connection.getAllCatalog());
        assertArrayEquals(new String[]{"Sales"}, connection.getAllCubes());
        assertArrayEquals(new String[]{"[Measures].[Amount]", "[Measures].[Count]"}, connection.getAllMeasures("Sales"));
        String[][] dimensions = connection.getAllDimensions("Sales");
        assertArrayEquals(new String[]{"[Product]", "[Market]"}, dimensions[0]);
        assertArrayEquals(new String[]{"[Product].[Product]", "[Market].[Market]"}, dimensions[1]);
        assertArrayEquals(new String[]{"[Product].[Product].[Category]", "[Product].[Product].[Item]",
                "[Market].[Market].[Region]"}, dimensions[2]);
        try {
            connection("wrong").testConnection();
            fail("logged on with a wrong password");
        } catch (java.sql.SQLException e) {
            // refused by the server
        }
    }

    private static List<String> rows(XMLATableData data) throws Exception {
        XMLADataModel model = (XMLADataModel) data.createDataModel(Calculator.createCalculator());
        // behind the edition check: run the model's MDX and read its rows
        OlapConnection connection = model.getConnection(model.getConnectionName());
        CellSet cells = connection.createStatement().executeOlapQuery(model.getMdxStatement());
        model.dealValueList(cells);
        List<String> rows = new ArrayList<String>();
        rows.add(model.getColList().toString());
        for (Object[] row : model.getValueList()) {
            rows.add(Arrays.asList(row).toString());
        }
        return rows;
    }

    private static XMLATreeNodeField test(String level, int op, Object value) {
        XMLATreeNodeField field = new XMLATreeNodeField(level, op);
        field.addEditValue(0, value);
        return field;
    }

    @Test
    public void filteredDataSetGivesTheCubesCells() throws Exception {
        XMLATableData data = new XMLATableData();
        data.setConnectionName("cube");
        data.setCube("[Sales]");
        data.setSelectMeasure("[Measures].[Amount],[Measures].[Count]");
        data.setSelectDimension("[Product].[Product].[Category]");
        assertEquals(Arrays.asList("[[Product].[Product].[Category], Amount, Count]", "[Drink, 30.0, 3.0]",
                "[Food, 5.0, 1.0]", "[Dairy, 7.0, 1.0]"), rows(data));

        // sliced to the East
        data.setFilterStatement(test("[Market].[Market].[Region]", Compare.EQUALS, "East"));
        data.setSelectDimension("[Product].[Product].[Category]");
        assertEquals(Arrays.asList("[[Product].[Product].[Category], Amount, Count]", "[Drink, 10.0, 1.0]",
                "[Food, 5.0, 1.0]", "[Dairy, null, null]"), rows(data));

        // a second filtered query on the same data set (categories with an "r"): its own answer
        data.setFilterStatement(test("[Product].[Product].[Category]", Compare.CONTAINS, "r"));
        assertEquals(Arrays.asList("[[Product].[Product].[Category], Amount, Count]", "[Drink, 30.0, 3.0]",
                "[Dairy, 7.0, 1.0]"), rows(data));

        // a filter that matches no row: an empty table
        data.setFilterStatement(test("[Product].[Product].[Category]", Compare.CONTAINS, "zz"));
        assertEquals(Arrays.asList("[]"), rows(data));
    }

    @Test
    public void essbaseDataSetSlicesTheCube() throws Exception {
        EssBaseQueryXMLATableData data = new EssBaseQueryXMLATableData();
        data.setConnectionName("cube");
        data.setCube("[Sales]");
        data.setSelectMeasure("[Measures].[Amount]");
        data.setSelectDimension("[Product].[Category]");
        data.setFilterStatement(test("[Market].[Region]", Compare.EQUALS, "West"));
        List<String> rows = rows(data);
        assertEquals("[Drink, 20.0]", rows.get(1));
        assertEquals("[Dairy, 7.0]", rows.get(3));
        data.setFilterStatement(test("[Market].[Region]", Compare.EQUALS, "East"));
        assertEquals("[Drink, 10.0]", rows(data).get(1));
    }
}
