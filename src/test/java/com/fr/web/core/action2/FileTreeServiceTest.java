package com.fr.web.core.action2;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_utils: the administrator's utilities, here the tree of the reportlets folder.
 */
public class FileTreeServiceTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // One file in a folder and one at the top, so the order of folders before files shows.
        Files.write(new File(doc, "a.cpt").toPath(), "<WorkBook/>".getBytes("UTF-8"));
        Files.write(new File(env, "reportlets/top.cpt").toPath(), "<WorkBook/>".getBytes("UTF-8"));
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
    public void theAdministratorGetsTheReportletTree() throws Exception {
        Answer refused = get("op=fr_utils&cmd=utils_reportlets");
        // Before login the tree is withheld, so the body must not name top.cpt.
        assertFalse(refused.body, refused.body.contains("top.cpt"));

        get("op=fr_auth&cmd=ah_login&fr_username=admin&fr_password=secret");
        Answer tree = get("op=fr_utils&cmd=utils_reportlets");
        // Each item's dir is its path below reportlets, with "/". The objects are joined by
        // commas, with unquoted keys and no outer brackets.
        assertEquals(200, tree.status);
        // folders first, each with its items, then the files with their paths
        assertEquals("{text:'doc',items:[{text:'a.cpt',dir:'doc/a.cpt'}]},{text:'top.cpt',dir:'top.cpt'}", tree.body);
    }
}
