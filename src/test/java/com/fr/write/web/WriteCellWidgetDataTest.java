package com.fr.write.web;

import com.fr.json.JSONArray;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A write cell's drop-down editor: its widgetUrl (op=fr_report cmd=getdata with the cell's location) gives its items.
 */
public class WriteCellWidgetDataTest extends ServerTestBase {

    static final Class[] STARTED_BY_NAME = {com.fr.write.module.WriteModule.class,
            com.fr.report.worksheet.WorkSheet.class, com.fr.form.ui.ComboBox.class,
            com.fr.data.impl.CustomDictionary.class, com.fr.data.impl.TableDataDictionary.class,
            com.fr.data.impl.DBTableData.class, com.fr.data.impl.JDBCDatabaseConnection.class};
    // keeps the in-memory database of the cities open
    static Connection db;

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        new File(env, "reportlets/doc").mkdirs();
        Files.write(new File(env, "reportlets/doc/pick.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\""
                + " name=\"s\"><CellElementList><C c=\"1\" r=\"0\"><O t=\"S\">East</O><Widget class=\"com.fr.form.ui.ComboBox\">"
                + "<WidgetName name=\"pick\"/><Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
                + "<Dict key=\"E\" value=\"East\"/><Dict key=\"W\" value=\"West\"/></CustomDictAttr></Dictionary></Widget>"
                + "</C></CellElementList></Report></WorkBook>").getBytes("UTF-8"));
        db = DriverManager.getConnection("jdbc:hsqldb:mem:frcities", "SA", "");
        db.createStatement().execute("CREATE TABLE CITY4 (REGION VARCHAR(10), CITY VARCHAR(20))");
        db.createStatement().execute("INSERT INTO CITY4 VALUES ('North', 'Bodo'), ('North', 'Tromso'),"
                + " ('South', 'Arendal'), ('South', 'Kristiansand'), ('South', 'Mandal')");
        // B1's cities are the rows of the region A1's drop-down holds
        Files.write(new File(env, "reportlets/doc/city.cpt").toPath(), ("<WorkBook><TableDataMap><TableData name=\"cities\""
                + " class=\"com.fr.data.impl.DBTableData\"><Parameters><Parameter><Attributes name=\"region\"/><O t=\"S\"></O>"
                + "</Parameter></Parameters><Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr"
                + " url=\"jdbc:hsqldb:mem:frcities\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/></Connection>"
                + "<Query>SELECT CITY FROM CITY4 WHERE REGION = '${region}'</Query></TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList><C c=\"0\" r=\"0\">"
                + "<O t=\"S\">North</O><Widget class=\"com.fr.form.ui.ComboBox\"><WidgetName name=\"region\"/>"
                + "<Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr><Dict key=\"North\" value=\"North\"/>"
                + "<Dict key=\"South\" value=\"South\"/></CustomDictAttr></Dictionary></Widget></C><C c=\"1\" r=\"0\">"
                + "<Widget class=\"com.fr.form.ui.ComboBox\"><WidgetName name=\"city\"/><Dictionary"
                + " class=\"com.fr.data.impl.TableDataDictionary\"><TableDataDictAttr keyColumnIndex=\"1\" valueColumnIndex=\"1\""
                + " tableDataName=\"cities\"/></Dictionary></Widget></C></CellElementList></Report></WorkBook>").getBytes("UTF-8"));
    }

    private static String content(String reportlet) throws Exception {
        Matcher s = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=" + reportlet + "&op=write").body);
        assertTrue(s.find());
        return get("op=fr_write&cmd=read_w_content&sessionID=" + s.group(1) + "&reportIndex=0").body;
    }

    @Test
    public void editorUrlGivesItsItems() throws Exception {
        String content = content("doc/pick.cpt");
        Matcher url = Pattern.compile("widgetUrl&quot;:&quot;[^&?]*\\?([^\"]*?)&quot;").matcher(content);
        assertTrue(content, url.find());
        JSONArray items = new JSONArray(get(url.group(1).replace("&amp;", "&")).body);
        assertEquals(2, items.length());
        assertEquals("W", items.getJSONObject(1).getString("value"));
    }

    @Test
    public void dependentDropDownOffersTheRowsOfItsMastersValue() throws Exception {
        String content = content("doc/city.cpt").replace("&quot;", "\"").replace("&amp;", "&");
        Matcher url = Pattern.compile("\"widgetName\":\"CITY\",[^}]*\"widgetUrl\":\"[^?]*\\?([^\"]*)\",\"dependence\":\\[\"region\"\\]")
                .matcher(content);
        assertTrue(content, url.find());
        JSONArray south = new JSONArray(get(url.group(1) + "&reload=true&dependence="
                + URLEncoder.encode("{\"region\":\"South\"}", "UTF-8")).body);
        assertEquals(3, south.length());
        assertEquals("Arendal", south.getJSONObject(0).getString("value"));
    }
}
