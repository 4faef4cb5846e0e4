package com.fr.fs.web.service.ldap;

import com.fr.fs.web.FSServlet;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.ServerTestBase;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logins against an in-memory directory on loopback: the platform's (fsconfig authenticateType "ldap", a
 * template's login) and the report server's (the LDAP provider of privilege.xml, with the roles of the entry);
 * a wrong password is refused.
 */
public class LdapLoginTest extends ServerTestBase {

    private static InMemoryDirectoryServer ldap;
    private static String url;

    @BeforeClass
    public static void startServers() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice",
                "cn: Alice", "sn: Smith", "userPassword: wonder", "memberOf: cn=readers,ou=groups,dc=example,dc=com");
        ldap.startListening();

        env = Files.createTempDirectory("env").toFile();
        new File(env, "resources").mkdirs();
        url = "ldap://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + ldap.getListenPort();
        String fsconfig = "<fsconfig xmlVersion=\"20140501\" authenticateType=\"ldap\" ldapUrl=\"" + url
                + "\" ldapSearchBase=\"dc=example,dc=com\"/>";
        Files.write(new File(env, "resources/fsconfig.xml").toPath(), fsconfig.getBytes("UTF-8"));
        String privilege = "<PrivilegeManager><AuthenticationProvider class=\"com.fr.privilege.providers.ldap.LDAPAuthenticationProvider\">"
                + "<LUSAttr url=\"" + url + "\" searchBase=\"dc=example,dc=com\" principalSuffix=\",ou=people,dc=example,dc=com\"/></AuthenticationProvider></PrivilegeManager>";
        Files.write(new File(env, "resources/privilege.xml").toPath(), privilege.getBytes("UTF-8"));
        CookieHandler.setDefault(new CookieManager());
        start(FSServlet.class);
    }

    @AfterClass
    public static void stopLdap() {
        ldap.shutDown(true);
        CookieHandler.setDefault(null);
    }

    private static JSONObject login(String name, String password) throws Exception {
        return new JSONObject(get("op=fs_load&cmd=login&isTemplate=true&fsusername=" + name + "&fspassword=" + password).body);
    }

    @Test
    public void platformLoginBindsAsTheFoundUser() throws Exception {
        JSONObject ok = login("alice", "wonder");
        assertTrue(ok.toString(), ok.has("url"));
        assertTrue(login("alice", "wrong").optBoolean("fail"));
    }

    @Test
    public void reportServerLoginTakesRolesFromTheEntry() throws Exception {
        // the LDAP provider of the privilege settings binds as name + suffix
        assertEquals("{\"resError\":\"showError\"}", get("op=fr_auth&cmd=ah_login&fr_username=uid%3Dalice&fr_password=wrong").body);
        assertTrue(get("op=fr_auth&cmd=ah_login&fr_username=uid%3Dalice&fr_password=wonder").body.contains("Login succeeded."));
        assertEquals("[\"readers\"]", get("op=fr_auth&cmd=ah_role").body);
    }

    /**
     * The base DNs are fetched for whoever may save the LDAP settings: the platform's admin, not a caller without a login.
     */
    @Test
    public void baseDNsComeFromTheRootEntry() throws Exception {
        String fetch = "op=fs_load&cmd=fetchLdapBaseDNs&loginLdapUrl=" + url + "&referral=follow&contextFactory=com.sun.jndi.ldap.LdapCtxFactory";
        assertTrue(get(fetch).body.contains("NoPrivilegeException"));
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("secret1");
        CookieHandler before = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager());
        try {
            assertTrue(get("op=fs_load&cmd=login&fsusername=boss&fspassword=secret1").body.contains("url"));
            assertEquals("{\"DNList\":[\"dc=example,dc=com\"]}", get(fetch).body);
        } finally {
            CookieHandler.setDefault(before);
        }
    }
}
