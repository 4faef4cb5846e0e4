package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.fs.schedule.PlatformScheduler;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.general.FRLogger;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.fr.json.JSONObject;
import com.fr.page.module.PageModule;
import com.fr.record.DBRecordManager;
import com.fr.schedule.SchedulePlate;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.web.ScheduleService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Behind the SCHEDULE gate: a view task over a sample reportlet, added as the schedule page sends
 * it, fires once through Quartz on the platform database and leaves its .cpr and .xls in the
 * task's folder with info.xml, the .cpr linked to the output as a file entry; the run is logged
 * in the record database and the files are mailed to the local mail server and uploaded to the local FTP server.
 */
public class ViewReportletJobTest {

    private static GreenMail smtp;

    private static org.mockftpserver.fake.FakeFtpServer ftp;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        new PageModule().init();
        File env = folder.newFolder("env");
        File tpl = new File(env, "reportlets/doc/sales.cpt");
        tpl.getParentFile().mkdirs();
        // The path is relative to the working directory, so the test runs from the project root.
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/sales.cpt").toPath(), tpl.toPath());
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        // as the platform does for a supported plate, and as ScheduleService starts Quartz
        new SchedulePlate().mappers4Register();
        PlatformScheduler.start(2);
        FRLogger.getLogger().initRecord(new DBRecordManager());
        // the local mail server the results are sent to
        java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        EmailManager mail = ConfigManager.getInstance().getEmailManager();
        mail.setMailHost("127.0.0.1:" + port);
        mail.setFromEmailAddress("report@localhost");
        mail.resetMailProperties();
        // and the local FTP server they are uploaded to
        ftp = new org.mockftpserver.fake.FakeFtpServer();
        // Port 0 again: the real port is read back after start, when the task JSON is built.
        ftp.setServerControlPort(0);
        ftp.setFileSystem(new org.mockftpserver.fake.filesystem.UnixFakeFileSystem());
        ftp.getFileSystem().add(new org.mockftpserver.fake.filesystem.DirectoryEntry("/out"));
        // The account's home is /out, the folder created above and the savePath the task sends.
        ftp.addUserAccount(new org.mockftpserver.fake.UserAccount("report", "secret", "/out"));
        ftp.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        PlatformScheduler.stop();
        FRLogger.getLogger().closeRecord();
        smtp.stop();
        ftp.stop();
    }

    private static File xls;

    /**
     * Collects bare file names of the whole tree, not paths, and keeps the last .xls met in xls
     * for the workbook check. listFiles gives null for a missing folder, which ends the loop.
     */
    private static List files(File dir, List into) {
        File[] list = dir.listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isDirectory()) {
                files(list[i], into);
            } else {
                into.add(list[i].getName());
                if (list[i].getName().endsWith(".xls")) {
                    xls = list[i];
                }
            }
        }
        return into;
    }

    @Test
    public void viewTaskFiresAndSavesItsResults() throws Exception {
        // The next whole second plus one, always 1 to 2 s ahead and with no milliseconds for the
        // format to drop. At 10:00:00.700 it gives 10:00:02.
        String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((System.currentTimeMillis() / 1000 + 2) * 1000));
        // The subject's ${A1} is filled from the report, and is checked below as "Daily sales
        // Region".
        JSONObject jo = new JSONObject("{name:'daily', repeatTime:'1', repeatTimes:'0', executeType:0, executeFormula:'', executeClass:'',"
                + " iTrigger:{recurrenceType:'once', startTime:'" + at + "'}, reportletPath:'doc/sales.cpt', showType:1,"
                + " transmitParameters:[], scheduledOutput:{baseName:'Daily', description:'daily result', folderEntryId:-1, format:"
                + ScheduledOutput.EXCEL + ", emailNotification:{toAddress:'boss@localhost', ccAddress:'', bccAddress:'',"
                + " subject:'Daily sales ${A1}', bodyContent:'The daily result', canPreviewAttach:false},"
                + " ftpTransmission:{serverAddress:'127.0.0.1', port:" + ftp.getServerControlPort()
                + ", savePath:'/out', username:'report', password:'secret'}}}");
        ScheduleTask task = EntryManager.addOrUpdateTask(jo);
        assertTrue(task != null && task.getId() >= 0);

        File repository = new File(task.getScheduledOutput().getFileRepository());
        // Polls for up to 20 s, every 200 ms, until info.xml shows up; the other files are checked
        // only after that.
        long end = System.currentTimeMillis() + 20000;
        List made = new ArrayList();
        while (System.currentTimeMillis() < end) {
            made = files(repository, new ArrayList());
            if (made.contains("info.xml")) {
                break;
            }
            Thread.sleep(200);
        }
        assertTrue(made.toString(), made.contains("info.xml"));
        assertTrue(made.toString(), made.contains("sales.cpr"));
        assertTrue(made.toString(), made.contains("sales.xls"));
        // the exported book holds the template's values
        org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(xls);
        assertEquals("Region", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        List links = ScheduleContext.createDAOSession().listByFieldValue(ScheduleLinkOutput.class, "outputId",
                Long.valueOf(task.getScheduledOutput().getId()));
        // One link only, because the .cpr is the single file entry of the output.
        assertEquals(1, links.size());

        // mailed with the exported file
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        javax.mail.internet.MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("Daily sales Region", m.getSubject());
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getWholeMessage(m).contains("sales.xls"));

        // and uploaded to the FTP server
        end = System.currentTimeMillis() + 10000;
        // The upload may finish after the mail, so it gets its own 10 s deadline.
        while (!ftp.getFileSystem().exists("/out/sales.xls") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(ftp.getFileSystem().listFiles("/out").toString(), ftp.getFileSystem().exists("/out/sales.xls"));

        // the run is in the schedule log (type 7: info) that the monitor page reads
        Connection conn = DBRecordManager.getDB().createConnection();
        try {
            // tname is the task name given in the JSON.
            java.sql.PreparedStatement ps = conn.prepareStatement("select type, msg from fr_schedulerecord where tname = ?");
            ps.setString(1, "daily");
            java.sql.ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        } finally {
            // Closed even when an assertion fails.
            conn.close();
        }
    }
}
