package com.fr.fs.control.dao.tabledata;

import com.fr.fs.web.FSServlet;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Once the manager sets a server data set (an HSQLDB table) as the platform's users (fsconfig controlType 1),
 * a user of the data set logs in (a template's login) with the password of its row, with the row's role,
 * department and post, and is refused with another password.
 */
public class TableDataLoginTest extends ServerTestBase {

    /**
     * An in-memory HSQLDB is shared by name within the JVM. The server reaches this same table
     * through datasource.xml.
     */
    private static final String URL = "jdbc:hsqldb:mem:tdlogin";

    @BeforeClass
    public static void startServer() throws Exception {
        Connection db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE FSUSER (NAME VARCHAR(20), PW VARCHAR(20), DEPT VARCHAR(20), POST VARCHAR(20), ROLE VARCHAR(20))");
        // Bob's role is NULL, so the data set also has a row without a role.
        st.execute("INSERT INTO FSUSER VALUES ('anna', 'a-pw', 'Sales', 'Clerk', 'auditor'), ('bob', 'b-pw', 'IT', 'Head', NULL)");
        env = Files.createTempDirectory("env").toFile();
        new File(env, "resources").mkdirs();
        // SELECT * keeps the table's column order: name 0, password 1, department 2, post 3, role
        // 4. The indices in the test rely on that order.
        write("datasource.xml", "<DatasourceManager><ConnectionMap><Connection name=\"hsql\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
                + "<JDBCDatabaseAttr url=\"" + URL + "\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/>"
                + "</Connection></ConnectionMap><TableDataMap><TableData name=\"users\" class=\"com.fr.data.impl.DBTableData\">"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>hsql</DatabaseName></Connection>"
                + "<Query><![CDATA[SELECT * FROM FSUSER]]></Query></TableData></TableDataMap></DatasourceManager>");
        write("privilege.xml", "<PrivilegeManager><RootManager name=\"boss\" password=\"secret1\"/></PrivilegeManager>");
        // The cookie manager carries the session from a login to the requests that follow it. It
        // is reset after the class so other tests start without it.
        CookieHandler.setDefault(new CookieManager());
        start(FSServlet.class);
    }

    @AfterClass
    public static void noCookies() {
        CookieHandler.setDefault(null);
    }

    private static void write(String name, String text) throws Exception {
        Files.write(new File(env, "resources/" + name).toPath(), text.getBytes("UTF-8"));
    }

    private static JSONObject login(String name, String password) throws Exception {
        // Name and password go into the URL unencoded, which holds only for plain values like
        // these.
        return new JSONObject(get("op=fs_load&cmd=login&isTemplate=true&fsusername=" + name + "&fspassword=" + password).body);
    }

    @Test
    public void dataSetUserLogsInWithItsPassword() throws Exception {
        // the manager switches the platform's users to the data set (controlType 1)
        assertTrue(login("boss", "secret1").has("url"));
        String res = URLEncoder.encode("{\"dsName\":\"users\",\"username\":0,\"password\":1,\"department\":2,\"post\":3,\"role\":4}", "UTF-8");
        assertEquals("{\"success\":true}", get("op=fs_manager&cmd=editTabledataSync&res=" + res).body);
        String fsconfig = new String(Files.readAllBytes(new File(env, "resources/fsconfig.xml").toPath()), "UTF-8");
        assertTrue(fsconfig, fsconfig.contains("controlType=\"1\""));
        JSONObject ok = login("anna", "a-pw");
        assertTrue(ok.toString(), ok.has("url"));
        // A password from another row is refused, and so is a name that has no row.
        assertTrue(login("anna", "b-pw").optBoolean("fail"));
        assertTrue(login("carl", "a-pw").optBoolean("fail"));
        // the login's roles: the row's role and its department and post (the company role)
        String roles = get("op=fr_auth&cmd=ah_role").body;
        // The company role's name is the department followed by the post, so Sales and Clerk give
        // "SalesClerk".
        assertTrue(roles, roles.contains("\"auditor\"") && roles.contains("\"SalesClerk\""));
    }
}
