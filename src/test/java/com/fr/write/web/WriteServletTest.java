package com.fr.write.web;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.web.ServerTestBase;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Filling in the write sample (doc/write.cpt) through the servlet: op=write opens it in write mode, op=fr_write
 * calculates a changed cell, appends and deletes rows and imports an uploaded Excel file, op=write_session verifies.
 */
public class WriteServletTest extends ServerTestBase {

    static final Class[] STARTED_BY_NAME = {com.fr.write.module.WriteModule.class,
            com.fr.report.worksheet.WorkSheet.class, com.fr.report.cell.cellattr.core.group.FunctionGrouper.class,
            com.fr.data.impl.DBTableData.class, com.fr.data.impl.NameDatabaseConnection.class,
            com.fr.report.write.ReportWriteAttr.class, com.fr.report.write.BuiltInSQLSubmiter.class,
            com.fr.report.write.ValueVerifier.class, com.fr.form.ui.TextEditor.class};

    /**
     * Shared by all tests here. JUnit runs them in no fixed order, so each test asserts only
     * values the others leave alone; the submit test changes only the name of ID 2.
     */
    private static Connection db;

    @BeforeClass
    public static void startServer() throws Exception {
        // This database name is used only here. HSQLDB in-memory databases of one name are a
        // single database in the JVM, so a second CREATE TABLE STAFF there would fail.
        db = startWithStaff("frwriteweb");
    }

    /**
     * Starts the server with the write sample, over a STAFF table (Anna 100, Bob 200) of a new in-memory database
     * that the connection FRDemo names.
     */
    static Connection startWithStaff(String database) throws Exception {
        start();
        // Files.copy creates no folders and fails when write.cpt is already there, so the folder
        // is made first and this runs once per server folder.
        new File(env, "reportlets/doc").mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/write.cpt").toPath(),
                new File(env, "reportlets/doc/write.cpt").toPath());
        return staff(database);
    }

    /**
     * A STAFF table (Anna 100, Bob 200) in a new in-memory database that the connection FRDemo names.
     */
    public static Connection staff(String database) throws Exception {
        // The same URL as FRDemo below, so the test's queries see the rows the report writes.
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:" + database, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE STAFF (ID INT PRIMARY KEY, NAME VARCHAR(20), SALARY INT)");
        st.execute("INSERT INTO STAFF VALUES (1, 'Anna', 100), (2, 'Bob', 200)");
        st.close();
        JDBCDatabaseConnection conn = new JDBCDatabaseConnection();
        conn.setDriver("org.hsqldb.jdbc.JDBCDriver");
        conn.setURL("jdbc:hsqldb:mem:" + database);
        conn.setUser("SA");
        conn.setPassword("");
        DatasourceManager.getInstance().putConnection("FRDemo", conn);
        return db;
    }

    /**
     * An .xls of the sample's sheet with the ids 1, 2 in A2, A3 and these salaries in C2, C3.
     */
    static byte[] xls(int... salaries) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("staff");
        // Row 0 stays empty for the header. xls(500, 700) gives A2=1, C2=500, A3=2, C3=700, with
        // each id following its position.
        for (int i = 0; i < salaries.length; i++) {
            sheet.createRow(i + 1).createCell(2).setCellValue(salaries[i]);
            sheet.getRow(i + 1).createCell(0).setCellValue(i + 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    private static String openWrite() throws Exception {
        Answer frame = get("reportlet=doc/write.cpt&op=write");
        assertEquals(frame.body, 200, frame.status);
        // the write page's script, which makes the write cells inputs
        assertTrue(frame.body, frame.body.contains("\"fr_write\", \"read_w_content\""));
        // Every later fr_write and write_session command names this session.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(frame.body);
        assertTrue(frame.body, m.find());
        return m.group(1);
    }

    private static String write(String sessionID, String cmd) throws Exception {
        Answer a = get("op=fr_write&cmd=" + cmd + "&sessionID=" + sessionID + "&reportIndex=0");
        assertEquals(a.body, 200, a.status);
        return a.body;
    }

    private static String setSalary(String sessionID, int row, int salary) throws Exception {
        // Cells are zero-based, column then row: c=2 is the salary column C and r=1 is the first
        // data row, Anna's. t="I" sends an integer.
        return write(sessionID, "cal_write_cell&reportXML="
                + URLEncoder.encode("<R i=\"0\"><C c=\"2\" r=\"" + row + "\"><O t=\"I\">" + salary + "</O></C></R>", "UTF-8"));
    }

    @Test
    public void changedSalaryCalculatesItsBonusAndTheTotal() throws Exception {
        String sessionID = openWrite();
        assertTrue(write(sessionID, "read_w_content").contains("Anna"));
        String changed = setSalary(sessionID, 1, 300);
        // Anna goes from 100 to 300, so her bonus in D2 becomes 30 and the total in C4 becomes 300
        // + 200 = 500.
        assertTrue(changed, changed.contains("{\"c\":3,\"r\":1,\"v\":30}"));
        assertTrue(changed, changed.contains("{\"c\":2,\"r\":3,\"v\":500}"));
    }

    @Test
    public void negativeSalaryIsRefusedWithTheVerifierMessage() throws Exception {
        String sessionID = openWrite();
        // Verified before the change, so the later failure comes only from the -5.
        assertTrue(get("op=write_session&cmd=write_verify&sessionID=" + sessionID).body.contains("\"success\":true"));
        setSalary(sessionID, 2, -5);
        String verify = get("op=write_session&cmd=write_verify&sessionID=" + sessionID).body;
        assertTrue(verify, verify.contains("\"success\":false"));
        assertTrue(verify, verify.contains("A salary can't be negative"));
    }

    @Test
    public void submitWritesTheRowsOrAnswersTheRefusedRow() throws Exception {
        String sessionID = openWrite();
        write(sessionID, "cal_write_cell&reportXML="
                + URLEncoder.encode("<R i=\"0\"><C c=\"1\" r=\"2\"><O t=\"S\">Bea</O></C></R>", "UTF-8"));
        assertEquals("{\"success\":true}", write(sessionID, "submit_w_data"));
        // Row 2 of the sheet is ID 2, Bob's, in the database.
        assertEquals("Bea", name(2));

        sessionID = openWrite();
        write(sessionID, "cal_write_cell&reportXML="
                + URLEncoder.encode("<R i=\"0\"><C c=\"1\" r=\"2\"><O t=\"S\">Bo</O></C></R>", "UTF-8"));
        setSalary(sessionID, 2, -5);
        String refused = write(sessionID, "submit_w_data");
        // the second expanded row is refused: its cell is C3
        assertTrue(refused, refused.contains("\"success\":false") && refused.contains("A salary can't be negative")
                && refused.contains("\"columnrows\":[\"C3\"]"));
        // The refused submit stores nothing, not even the valid name Bo.
        assertEquals("Bea", name(2));
    }

    private static String name(int id) throws Exception {
        ResultSet rs = db.createStatement().executeQuery("SELECT NAME FROM STAFF WHERE ID = " + id);
        assertTrue(rs.next());
        return rs.getString(1);
    }

    @Test
    public void rowIsAppendedAndDeleted() throws Exception {
        String sessionID = openWrite();
        // Appending after row 1 gives a new row 2 with an empty A3 (c=0, r=2), which the delete
        // then removes.
        String appended = write(sessionID, "append_rc_data&row=1");
        assertTrue(appended, appended.contains("{\"c\":0,\"r\":2,\"v\":\"\"}"));
        String deleted = write(sessionID, "delete_w_data&row=2");
        assertTrue(deleted, deleted.contains("{\"c\":0,\"r\":2,\"del\":true}"));
    }

    @Test
    public void uploadedExcelFillsTheReport() throws Exception {
        String sessionID = openWrite();
        Answer imported = post("op=fr_write&cmd=imp_w_excel_data&sessionID=" + sessionID,
                "application/vnd.ms-excel", xls(500, 700));
        assertEquals("success", imported.body);
        String content = write(sessionID, "read_w_content");
        // 700 comes from C3, and the total is 500 + 700 = 1200.
        assertTrue(content, content.contains(">700<") && content.contains(">1200<"));
        assertTrue(post("op=fr_write&cmd=imp_w_excel_data&sessionID=" + sessionID, "text/plain",
                "not excel".getBytes()).body.startsWith("Not an Excel file"));
    }
}
