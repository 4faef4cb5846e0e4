package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLableReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Dictionaries map codes to names from an HSQLDB table: straight from the table, and through a
 * named data set whose query takes a parameter.
 */
public class DictionaryTest {

    /**
     * In-memory database. CITY is created before each test and dropped after it.
     */
    private static final String URL = "jdbc:hsqldb:mem:dictionary";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection db;

    @Before
    public void setUp() throws Exception {
        db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE CITY (CODE VARCHAR(4), NAME VARCHAR(20), AREA VARCHAR(10))");
        st.execute("INSERT INTO CITY VALUES ('BJ', 'Beijing', 'north'), ('SH', 'Shanghai', 'east'), "
                + "('HZ', 'Hangzhou', 'east')");
        st.close();
    }

    @After
    public void tearDown() throws Exception {
        db.createStatement().execute("DROP TABLE CITY");
        db.close();
    }

    /**
     * LinkedHashMap keeps the order entrys gives. A repeated code would keep its last view.
     */
    private static Map<Object, Object> pairs(Dictionary dict, Calculator c) {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (Iterator it = dict.entrys(c); it.hasNext(); ) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            // getModel gives the code, getView the name shown for it.
            map.put(mv.getModel(), mv.getView());
        }
        return map;
    }

    @Test
    public void databaseDictionaryMapsCodesToNames() throws Exception {
        String xml = "<Dictionary class=\"com.fr.data.impl.DatabaseDictionary\">"
                + "<FormulaDictAttr ki=\"0\" vi=\"1\"/>"
                + "<DBDictAttr tableName=\"CITY\" keyColumnName=\"CODE\" valueColumnName=\"NAME\"/>"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"" + URL + "\" user=\"SA\" password=\"\"/>"
                + "</Connection></Dictionary>";
        Dictionary dict = DataCoreXmlUtils.readXMLDictionary(XMLableReader.create(new StringReader(xml)));
        Map<Object, Object> map = pairs(dict, Calculator.createCalculator());
        // There is no filter here, so all three cities are read.
        assertEquals(3, map.size());
        assertEquals("Beijing", map.get("BJ"));
        assertEquals("Hangzhou", map.get("HZ"));
    }

    @Test
    public void dataSetDictionaryRendersTheQueryParameter() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        // ${area} is replaced as text inside the quotes. The default "north" applies when no area
        // is given.
        DBTableData cities = new DBTableData(connection, "SELECT CODE, NAME FROM CITY WHERE AREA = '${area}'");
        cities.setParameters(new ParameterProvider[]{new Parameter("area", "north")});
        DatasourceManager.getInstance().putTableData("cities", cities);

        TableDataDictionary dict = new TableDataDictionary(new NameTableData("cities"), 0, 1);
        Calculator c = Calculator.createCalculator();
        // "east" overrides the default and gives Shanghai and Hangzhou.
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("area", "east")));
        Map<Object, Object> map = pairs(dict, c);
        assertEquals(2, map.size());
        assertEquals("Shanghai", map.get("SH"));

        // no value given: the data set's default
        dict.reset();
        // A fresh calculator carries no "area", so the default "north" applies and only BJ comes
        // back.
        Map<Object, Object> north = pairs(new TableDataDictionary(new NameTableData("cities"), 0, 1),
                Calculator.createCalculator());
        assertEquals(Collections.singletonMap("BJ", "Beijing"), north);
    }
}
