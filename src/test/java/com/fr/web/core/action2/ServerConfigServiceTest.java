package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_server: the administrator reads the server configuration; a save made against an older version of it
 * is refused.
 */
public class ServerConfigServiceTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // nothing registers these yet (see the helper's report)
        ReportDispatcher.registerGroupService(new Service[]{new ServerConfigService(), new FrAuthService()});
        PrivilegeManager.getInstance().setRootManagerName("admin");
        PrivilegeManager.getInstance().setRootManagerPassword("secret");
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterClass
    public static void forget() {
        CookieHandler.setDefault(null);
        PrivilegeManager.getInstance().setRootManagerName(null);
        PrivilegeManager.getInstance().setRootManagerPassword(null);
    }

    @Test
    public void configInfoForTheAdministratorOnly() throws Exception {
        assertFalse(get("op=fr_server&cmd=sc_get_configinfo").body.contains("fr_platform_version"));

        get("op=fr_auth&cmd=ah_login&fr_username=admin&fr_password=secret");
        JSONObject info = new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body);
        long version = info.getLong("fr_platform_version");
        assertTrue(version > 0);

        // a save against another version changes nothing and answers -1
        assertEquals("-1", get("op=fr_server&cmd=sc_configattr_set&fr_platform_version=" + (version - 1)).body);
        assertEquals(version, new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body).getLong("fr_platform_version"));
    }
}
