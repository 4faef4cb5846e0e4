package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.js.EmailJavaScript;
import com.fr.json.JSONArray;
import com.fr.web.ServerTestBase;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_email mails a report session to the local SMTP server (deal_email: the exported report attached;
 * sent_email: an e-mail link's mail); op=email_widget pages the contacts by name or pinyin initials.
 */
public class FrEmailServiceTest extends ServerTestBase {

    /** What the page module makes by name, named here so that a build of this test alone has them. */
    static final Class[] MADE_BY_NAME = {com.fr.web.core.TemplateReportlet.class, PageContentService.class};

    /**
     * One in-process SMTP server for the whole class. It is purged before each test, so counts
     * start at zero.
     */
    private static GreenMail smtp;

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/parameter.cpt").toPath(),
                new File(doc, "parameter.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Binding port 0 picks a free port. It is closed again so that GreenMail can bind it.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        int port = free.getLocalPort();
        free.close();
        smtp = new GreenMail(new ServerSetup(port, InetAddress.getByName("localhost").getHostAddress(),
                ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // the Env's mail settings point at the local server
        EmailManager mail = ConfigManager.getInstance().getEmailManager();
        // "host:port" names the SMTP port, since it is not the default one.
        mail.setMailHost("localhost:" + port);
        mail.setFromEmailAddress("report@localhost");
        mail.resetMailProperties();
    }

    @AfterClass
    public static void stopSmtp() throws Exception {
        smtp.stop();
    }

    @Before
    public void purge() throws Exception {
        smtp.purgeEmailFromAllMailboxes();
    }

    private static String openSession() throws Exception {
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=doc/parameter.cpt").body);
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Polls every 100 ms for about 10 s. It is true only for exactly count messages, so an extra
     * mail also fails.
     */
    private static boolean received(int count) throws Exception {
        for (int i = 0; i < 100 && smtp.getReceivedMessages().length < count; i++) {
            Thread.sleep(100);
        }
        return smtp.getReceivedMessages().length == count;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void dealEmailSendsTheExportedReportToEveryRecipient() throws Exception {
        String sessionID = openSession();
        // TO holds two addresses separated by a comma. ${name} in SUBJECT becomes the session's
        // "World".
        Answer answer = get("op=fr_email&cmd=deal_email&sessionID=" + sessionID + "&FORMAT=CSV"
                + "&FROM=" + enc("boss@localhost") + "&TO=" + enc("ann@localhost,bob@localhost")
                + "&SUBJECT=" + enc("Report for ${name}") + "&MESSAGE=" + enc("See the attached report."));
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("Send successfully"));
        // One delivery per TO address. Each copy lists both addresses in TO.
        assertTrue(received(2));
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(2, mails.length);
        MimeMessage mail = mails[0];
        assertEquals("Report for World", mail.getSubject());
        assertEquals("boss@localhost", ((InternetAddress) mail.getFrom()[0]).getAddress());
        assertEquals(2, mail.getRecipients(Message.RecipientType.TO).length);
        String whole = GreenMailUtil.getWholeMessage(mail);
        assertTrue(whole, whole.contains("See the attached report."));
        // The header may quote the file name or not; both forms pass.
        assertTrue(whole, whole.contains("filename=parameter.csv") || whole.contains("filename=\"parameter.csv\""));
        // the picture of the report shows under the text
        assertTrue(whole, whole.contains("Content-ID: <report-image>") && whole.contains("image/png"));
    }

    @Test
    public void dealEmailWithoutFormatAttachesNoEarlierExport() throws Exception {
        String sessionID = openSession();
        // TO is last so that each request appends its own recipient.
        String query = "op=fr_email&cmd=deal_email&sessionID=" + sessionID + "&ISSHOWTPL=false&FROM=boss@localhost"
                + "&SUBJECT=x&MESSAGE=y&TO=";
        assertTrue(get(query + "ann@localhost&FORMAT=CSV").body.contains("Send successfully"));
        assertTrue(received(1));
        // the next request asks for no file: the first one's export is not sent again
        assertTrue(get(query + "bob@localhost").body.contains("Send successfully"));
        assertTrue(received(2));
        String second = GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[1]);
        // The second mail went to bob and carries no CSV attachment.
        assertTrue(second, second.contains("bob@localhost") && !second.contains("parameter.csv"));
    }

    @Test
    public void dealEmailWithoutRecipientIsRefused() throws Exception {
        String sessionID = openSession();
        // No TO parameter at all, and no wait: the refusal comes back at once and nothing reaches
        // the server.
        Answer answer = get("op=fr_email&cmd=deal_email&sessionID=" + sessionID + "&ISSHOWTPL=false"
                + "&FROM=" + enc("boss@localhost") + "&SUBJECT=x&MESSAGE=y");
        assertTrue(answer.body, answer.body.contains("Send failed"));
        assertTrue(answer.body, answer.body.contains("Mail is not configured"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void sentEmailSendsTheLinksMail() throws Exception {
        String sessionID = openSession();
        EmailJavaScript link = new EmailJavaScript();
        // ${who} is filled from the request's who=ann, ${rate} from rate=3, and ${name} from the
        // session.
        link.setMailTo("${who}@localhost");
        link.setCc("cc@localhost");
        link.setTitle("Hello ${name}");
        link.setContent("Rate is ${rate}");
        // Showing the template content is what puts the report image in the mail, asserted below.
        link.setShowTplContent(true);
        Answer answer = get("op=fr_email&cmd=sent_email&sessionID=" + sessionID + "&who=ann&rate=3"
                + "&mailXML=" + enc(link.toXMLString()));
        assertEquals(200, answer.status);
        // sent on a thread of its own: it may arrive before or after the answer
        assertTrue(received(2));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Hello World", mail.getSubject());
        assertEquals("ann@localhost", ((InternetAddress) mail.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        // The link sets no sender, so the configured from address is used.
        assertEquals("report@localhost", ((InternetAddress) mail.getFrom()[0]).getAddress());
        String whole = GreenMailUtil.getWholeMessage(mail);
        assertTrue(whole, whole.contains("Rate is 3"));
        assertTrue(whole, whole.contains("Content-ID: <report-image>"));
    }

    @Test
    public void emailWidgetFiltersContactsByNameAndPinyinInitials() throws Exception {
        // The contacts come from a data set registered under "contacts". The email settings below
        // name it and its two columns.
        EmbeddedTableData contacts = new EmbeddedTableData();
        contacts.addColumn("name", String.class);
        contacts.addColumn("address", String.class);
        contacts.addRow(Arrays.asList(new Object[]{"张三", "zhangsan@localhost"}));
        contacts.addRow(Arrays.asList(new Object[]{"李四", "lisi@localhost"}));
        contacts.addRow(Arrays.asList(new Object[]{"Alice", "alice@localhost"}));
        DatasourceManager.getInstance().putTableData("contacts", contacts);
        EmailManager mail = ConfigManager.getInstance().getEmailManager();
        mail.setContactsTableDataName("contacts");
        mail.setContactsNameCol("name");
        mail.setContactsAddressCol("address");
        try {
            JSONArray all = new JSONArray(get("op=email_widget&startIndex=0&limitIndex=10").body);
            assertEquals(3, all.length());
            // "zs" matches the initials of the first name's pinyin, and only that row.
            JSONArray byPinyin = new JSONArray(get("op=email_widget&startIndex=0&limitIndex=10&filter=zs").body);
            assertEquals(1, byPinyin.length());
            assertEquals("zhangsan@localhost", byPinyin.getJSONObject(0).getString("value"));
            // Name matching ignores case: "ALI" finds Alice.
            JSONArray byName = new JSONArray(get("op=email_widget&startIndex=0&limitIndex=10&filter=ALI").body);
            assertEquals(1, byName.length());
            assertEquals("Alice", byName.getJSONObject(0).getString("text"));
            // several words: the names given in full, and the last word as a keyword
            JSONArray several = new JSONArray(get("op=email_widget&startIndex=0&limitIndex=10&filter="
                    + enc("Alice;ls")).body);
            assertEquals(2, several.length());
            // Asserted order: lisi first, then alice.
            assertEquals("lisi@localhost", several.getJSONObject(0).getString("value"));
            assertEquals("alice@localhost", several.getJSONObject(1).getString("value"));
            // the page after the first two
            JSONArray page = new JSONArray(get("op=email_widget&startIndex=2&limitIndex=10").body);
            assertEquals(1, page.length());
            // the contacts' names (fr_email) come in pages too
            JSONArray first = new JSONArray(get("op=fr_email&cmd=get_contacts_name&startIndex=0&limitIndex=2").body);
            assertEquals(2, first.length());
            assertEquals("zhangsan@localhost", first.getJSONObject(0).getString("value"));
            JSONArray next = new JSONArray(get("op=fr_email&cmd=get_contacts_name&startIndex=2&limitIndex=2").body);
            assertEquals(1, next.length());
            assertEquals("alice@localhost", next.getJSONObject(0).getString("value"));
        } finally {
            // Undone in finally, so other tests do not see the contacts setting.
            mail.setContactsTableDataName("");
            DatasourceManager.getInstance().removeTableData("contacts");
        }
    }
}
