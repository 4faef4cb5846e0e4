package com.fr.write.web;

import com.fr.data.DefinedSubmitJob;
import com.fr.data.DefinedVerifyJob;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.script.Calculator;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * User classes named in a template or a request: a custom event (op=customevent) and a class submitter run their
 * submit class over the written rows, a class verifier refuses a value with its message (write_verify).
 */
public class ClassJobServletTest extends ServerTestBase {

    static final List<List<Object>> ROWS = new ArrayList<List<Object>>();

    private static Connection db;

    /** The user's submit class: keeps each row it is given. */
    public static class SalaryJob extends DefinedSubmitJob {
        private String name;
        private Integer salary;
        private Double rate;

        public void doJob(Calculator calculator) {
            ROWS.add(Arrays.<Object>asList(name, salary, rate));
        }
    }

    /** The user's verify class: refuses a salary over 1000. */
    public static class SalaryCap extends DefinedVerifyJob {
        private Integer salary;

        public void doJob(Calculator calculator) {
            if (salary.intValue() > 1000) {
                setType(1);
                setMessage("Over the cap: " + salary);
            }
        }
    }

    private static String job(String tag, Class c, String more) {
        return "<" + tag + "><ClassAttr className=\"" + c.getName() + "\"/>"
                + "<Property name=\"salary\"><ColumnRow column=\"2\" row=\"1\"/></Property>" + more + "</" + tag + ">";
    }

    private static final String SUBMIT_JOB = job("ClassSubmitJob", SalaryJob.class,
            "<Property name=\"name\"><ColumnRow column=\"1\" row=\"1\"/></Property>"
                    + "<Property name=\"rate\"><O t=\"S\">1.5</O></Property>");

    @BeforeClass
    public static void startServer() throws Exception {
        db = WriteServletTest.startWithStaff("frclassjobs");
        // the write sample, with a class submitter and a class verifier
        String cpt = new String(Files.readAllBytes(new File(env, "reportlets/doc/write.cpt").toPath()), "UTF-8");
        cpt = cpt.replaceAll("(?s)<Submiter .*</ReportWriteAttr>", Matcher.quoteReplacement("<Submiter class=\"com.fr.report.write.WClassSubmiter\">"
                + SUBMIT_JOB + "</Submiter><Verifier class=\"com.fr.report.write.WClassVerifier\">"
                + job("ClassVerifyJob", SalaryCap.class, "") + "</Verifier></ReportWriteAttr>"));
        Files.write(new File(env, "reportlets/doc/classjobs.cpt").toPath(), cpt.getBytes("UTF-8"));
    }

    @AfterClass
    public static void closeDb() throws Exception {
        db.close();
    }

    private static String openWrite() throws Exception {
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=doc/classjobs.cpt&op=write").body);
        assertTrue(m.find());
        return m.group(1);
    }

    private static String salary(int row, int salary) throws Exception {
        return URLEncoder.encode("<R i=\"0\"><C c=\"2\" r=\"" + row + "\"><O t=\"I\">" + salary + "</O></C></R>", "UTF-8");
    }

    @Test
    public void customEventRunsItsClassOverTheWrittenRows() throws Exception {
        String sessionID = openWrite();
        ROWS.clear();
        Answer a = get("op=customevent&sessionID=" + sessionID + "&reportIndex=0&reportXML=" + salary(1, 300)
                + "&xmlconf=" + URLEncoder.encode(SUBMIT_JOB.replace("<ClassSubmitJob>",
                "<ClassSubmitJob class=\"com.fr.data.ClassSubmitJob\">"), "UTF-8"));
        assertEquals(a.body, 200, a.status);
        assertEquals("[[Anna, 300, 1.5], [Bob, 200, 1.5]]", ROWS.toString());
    }

    @Test
    public void customEventRunsTheJobAsTheTemplateWritesIt() throws Exception {
        String sessionID = openWrite();
        ROWS.clear();
        // no class attribute: the event's job is always a ClassSubmitJob
        get("op=customevent&sessionID=" + sessionID + "&reportIndex=0&xmlconf=" + URLEncoder.encode(SUBMIT_JOB, "UTF-8"));
        assertEquals("[[Anna, 100, 1.5], [Bob, 200, 1.5]]", ROWS.toString());
    }

    @Test
    public void classVerifierRefusesWithItsMessage() throws Exception {
        String sessionID = openWrite();
        assertTrue(get("op=write_session&cmd=write_verify&sessionID=" + sessionID).body.contains("\"success\":true"));
        get("op=fr_write&cmd=cal_write_cell&sessionID=" + sessionID + "&reportIndex=0&reportXML=" + salary(2, 5000));
        String verify = get("op=write_session&cmd=write_verify&sessionID=" + sessionID).body;
        assertTrue(verify, verify.contains("\"success\":false"));
        assertTrue(verify, verify.contains("C3:Over the cap: 5000"));
    }

    @Test
    public void classSubmitterRunsWithTypedValues() throws Exception {
        String sessionID = openWrite();
        get("op=fr_write&cmd=cal_write_cell&sessionID=" + sessionID + "&reportIndex=0&reportXML=" + salary(2, 700));
        ROWS.clear();
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportUtils.submit((WriteWorkBook) infor.getWorkBook2Show(), infor.getWorkBookDefine(), infor.getParameterMap4Execute());
        // an Integer and a Double, as the fields are typed
        assertEquals(Arrays.asList("Bob", 700, 1.5), ROWS.get(1));
    }
}
