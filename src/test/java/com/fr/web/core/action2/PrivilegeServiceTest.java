package com.fr.web.core.action2;

import com.fr.privilege.allocation.Allocation;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_privilege, root only: the users and roles of a server data set are the authentication, the roles get
 * templates and data connections, and the privilege filter that this puts in force lets a role open only its
 * templates, until the login option "no control" lets anyone in.
 */
public class PrivilegeServiceTest extends ServerTestBase {

    private static final String SAMPLES = "src/main/webapp/WEB-INF/reportlets/doc/";
    /**
     * The same URL in datasource.xml reaches this in-memory database within the JVM.
     */
    private static final String DB = "jdbc:hsqldb:mem:privilege";
    private static final String NO_PRIVILEGE = "You have no privilege to visit this page";

    @BeforeClass
    public static void startServer() throws Exception {
        // The table is created before start. CREATE TABLE fails if it exists, so this runs once
        // per JVM.
        Statement st = DriverManager.getConnection(DB, "SA", "").createStatement();
        st.execute("CREATE TABLE PUSER (NAME VARCHAR(20), PW VARCHAR(20), ROLE VARCHAR(20))");
        // ann is in sales and ben in audit; roles_get lists them in this order.
        st.execute("INSERT INTO PUSER VALUES ('ann', 'a-pw', 'sales'), ('ben', 'b-pw', 'audit')");
        env = Files.createTempDirectory("env").toFile();
        write("privilege.xml", "<PrivilegeManager><RootManager name=\"boss\" password=\"test-pw\"/></PrivilegeManager>");
        // Two connections to one database. Only hsql is given to a role, and "other" shows with no
        // role. The data set users reads PUSER through hsql.
        write("datasource.xml", "<DatasourceManager><ConnectionMap><Connection name=\"hsql\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr url=\"" + DB + "\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/>"
                + "</Connection><Connection name=\"other\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr url=\"" + DB + "\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/>"
                + "</Connection></ConnectionMap><TableDataMap><TableData name=\"users\" class=\"com.fr.data.impl.DBTableData\">"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>hsql</DatabaseName></Connection>"
                + "<Query><![CDATA[SELECT NAME, PW, ROLE FROM PUSER]]></Query></TableData></TableDataMap></DatasourceManager>");
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File(SAMPLES + "literal.cpt").toPath(), new File(doc, "literal.cpt").toPath());
        Files.copy(new File(SAMPLES + "sales.cpt").toPath(), new File(doc, "sales.cpt").toPath());
        start();
    }

    private static void write(String name, String text) throws Exception {
        new File(env, "resources").mkdirs();
        Files.write(new File(env, "resources/" + name).toPath(), text.getBytes("UTF-8"));
    }

    @AfterClass
    public static void noCookies() {
        CookieHandler.setDefault(null);
    }

    // a new browser, logged in as that user
    private static void login(String name, String password) throws Exception {
        // A new cookie manager drops the previous user's session, like a new browser.
        CookieHandler.setDefault(new CookieManager());
        assertTrue(get("op=fr_auth&cmd=ah_login&fr_username=" + name + "&fr_password=" + password).body.contains("Login succeeded."));
    }

    private static String privilege(String query) throws Exception {
        return get("op=fr_privilege&" + query).body;
    }

    @Test
    public void aRoleOpensItsTemplatesUntilNoControl() throws Exception {
        login("boss", "test-pw");
        // the users and roles of the data set authenticate
        assertEquals("Saved successfully", privilege("cmd=au_tabledata_save&up_tabledata=users&up_user=NAME&up_password=PW"
                + "&ur_tabledata=users&ur_user=NAME&ur_role=ROLE&pd_class="));
        assertEquals("[{\"text\":\"sales\",\"value\":\"sales\"},{\"text\":\"audit\",\"value\":\"audit\"}]",
                privilege("cmd=roles_get"));
        // sales may view literal.cpt and use the connection hsql; audit gets nothing
        String detail = "{\"sales\":{\"views\":[\"/doc/literal.cpt\"],\"connections\":[\"hsql\"]},\"audit\":{}}";
        // The detail is sent URL-encoded, and the answer is trimmed before comparing.
        assertEquals("{'status':'success'}", privilege("cmd=roles_detail_save&roles_detail=" + URLEncoder.encode(detail, "UTF-8")).trim());
        String saved = new String(Files.readAllBytes(new File(env, "resources/privilege.xml").toPath()), "UTF-8");
        // Whitespace between tags is removed before comparing. audit, with nothing given, is saved
        // as an empty Allocation.
        assertTrue(saved, saved.replaceAll(">\\s+<", "><").contains("<AuthorityAllocation authority=\"sales\"><Allocation>"
                + "<View path=\"/doc/literal.cpt\"/><DS name=\"hsql\"/></Allocation></AuthorityAllocation>"
                + "<AuthorityAllocation authority=\"audit\"><Allocation/>"));
        String reportlets = privilege("cmd=reportlets_get");
        assertTrue(reportlets, reportlets.contains("data-tt-path=\"/doc/literal.cpt\" kinds=\"view\" data-tt-view-sales=\"true\""));
        String connections = privilege("cmd=connections_get");
        assertTrue(connections, connections.contains("connection=\"hsql\" data-tt-connection-sales=\"true\""));
        assertTrue(connections, connections.contains("connection=\"other\"/>"));

        login("ann", "a-pw");
        // ann (sales) opens literal.cpt but not sales.cpt.
        assertTrue(get("reportlet=doc/literal.cpt").body.contains("sessionID"));
        assertTrue(get("reportlet=doc/sales.cpt").body.contains(NO_PRIVILEGE));
        // only the root manager changes privileges
        assertTrue(privilege("cmd=no_control_save").contains(NO_PRIVILEGE));
        login("ben", "b-pw");
        // ben (audit) was given nothing, so even literal.cpt is refused.
        assertTrue(get("reportlet=doc/literal.cpt").body.contains(NO_PRIVILEGE));

        login("boss", "test-pw");
        assertEquals("{'status':'success'}", privilege("cmd=no_control_save").trim());
        // A fresh cookie manager and no login: after "no control" an anonymous request opens
        // sales.cpt.
        CookieHandler.setDefault(new CookieManager());
        assertTrue(get("reportlet=doc/sales.cpt").body.contains("sessionID"));
    }

    @Test
    public void everyRoleOfATemplateShowsInTheTree() throws Exception {
        login("boss", "test-pw");
        // Saved again so that this test does not depend on the other having run first.
        assertEquals("Saved successfully", privilege("cmd=au_tabledata_save&up_tabledata=users&up_user=NAME&up_password=PW"
                + "&ur_tabledata=users&ur_user=NAME&ur_role=ROLE&pd_class="));
        // Both roles view one template; the tree must mark each of them.
        String detail = "{\"sales\":{\"views\":[\"/doc/sales.cpt\"]},\"audit\":{\"views\":[\"/doc/sales.cpt\"]}}";
        assertEquals("{'status':'success'}", privilege("cmd=roles_detail_save&roles_detail=" + URLEncoder.encode(detail, "UTF-8")).trim());
        String reportlets = privilege("cmd=reportlets_get");
        assertTrue(reportlets, reportlets.contains("data-tt-view-sales=\"true\""));
        assertTrue(reportlets, reportlets.contains("data-tt-view-audit=\"true\""));
    }
}
