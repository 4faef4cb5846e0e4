package com.fr.report.core.sheet;

import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Cells bound straight to a template's procedure result (dsName="tsp_Table"), with an integer
 * parameter given in the URL as text.
 */
public class ProcedureResultCellTest extends ServerTestBase {

    /**
     * The template's connection names this same in-memory URL, so it reads the table and procedure
     * made here.
     */
    private static final String URL = "jdbc:hsqldb:mem:procresult";

    private static Connection db;

    @BeforeClass
    public static void startServer() throws Exception {
        // The connection is held for the whole class and closed only after the schema is dropped.
        db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE STAFF (ID INT PRIMARY KEY, NAME VARCHAR(20), DEPT INT)");
        // Anna and Carl are in department 1 and Bob in department 2, so d=1 must show the first
        // two and not Bob.
        st.execute("INSERT INTO STAFF VALUES (1, 'Anna', 1), (2, 'Bob', 2), (3, 'Carl', 1)");
        st.execute("CREATE PROCEDURE DEPT_STAFF(IN D INT) READS SQL DATA DYNAMIC RESULT SETS 1 "
                + "BEGIN ATOMIC DECLARE R CURSOR WITH RETURN FOR SELECT NAME FROM STAFF WHERE DEPT = D ORDER BY ID; "
                + "OPEN R; END");
        st.close();
        // The server starts before the template is written, because the file goes under env's
        // reportlets folder.
        start();
        // The stored parameter value is 2 and its type 4 is java.sql.Types.INTEGER. The request
        // gives d=1 as text, so the result shows whether the URL value is converted and used in
        // place of the stored one.
        String cpt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook xmlVersion=\"20140501\"><TableDataMap>"
                + "<TableData name=\"tsp\" class=\"com.fr.data.impl.storeproc.StoreProcedure\">"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"" + URL + "\" user=\"SA\" password=\"\"/>"
                + "</Connection><Query>PUBLIC.DEPT_STAFF</Query>"
                + "<ParamterList>[name:d][type:4][schema:2147483646][value:2]</ParamterList></TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O t=\"DSColumn\"><Attributes dsName=\"tsp_Table\" columnName=\"NAME\"/><Complex/></O></C>"
                + "</CellElementList></Report></WorkBook>";
        Files.write(new File(env, "reportlets/proc.cpt").toPath(), cpt.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        // Dropping the schema removes the table and the procedure, so a later use of the same URL
        // in this JVM starts empty.
        db.createStatement().execute("DROP SCHEMA PUBLIC CASCADE");
        db.close();
    }

    @Test
    public void cellsShowTheProcedureRows() throws Exception {
        // The page content is fetched by the session ID that the first response's HTML declares.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=proc.cpt&d=1").body);
        assertTrue(m.find());
        String page = get("op=page_content&sessionID=" + m.group(1) + "&pn=1").body;
        assertTrue(page, page.contains(">Anna<"));
        assertTrue(page, page.contains(">Carl<"));
        // With the stored value 2, only Bob would appear.
        assertFalse(page, page.contains(">Bob<"));
    }
}
