package com.fr.base;

import com.fr.general.FArray;
import com.fr.web.ReportServlet;
import com.fr.web.ServerTestBase;
import org.junit.Test;

import java.io.File;
import java.util.logging.Level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * config.xml through the server's start: none at first, then the one a run wrote, whose settings the next start reads.
 */
public class ConfigManagerRestartTest extends ServerTestBase {

    @Test
    public void settingsChangedThroughConfigManagerSurviveARestart() throws Exception {
        // A fresh env has no config.xml until the settings are written.
        start();
        File config = new File(env, "resources/config.xml");
        assertFalse(config.exists());
        // the error page shows the server charset, read from ConfigManager: the locale's default one
        ConfigManager cm = ConfigManager.getInstance();
        assertTrue(get("op=error&message=m").body.contains("charset=" + cm.getServerCharset() + "\""));
        // Every value differs from its default. The "&" and quotes test how the file escapes them.
        cm.setServerCharset("ISO-8859-1");
        cm.setSessionDeadCheckTime(12345);
        cm.setSendHeartBeat(false);
        cm.setExcelAdjustHeight(15.5f);
        cm.setServerLogLevel(Level.SEVERE);
        cm.setMailAddress4log("a@localhost,b@localhost");
        cm.setHyperlinkAddress("http://localhost/a?b=1&c=\"2\"");
        cm.setGlobal_Parameters(new Parameter[]{new Parameter("year", "2024")});
        cm.getEmailManager().setMailHost("localhost");
        cm.getEmailManager().setPassword("s&cret");
        cm.putStyle("Heading", Style.getInstance().deriveHorizontalAlignment(javax.swing.SwingConstants.RIGHT));
        // Changes reach the file only through writeResource.
        assertTrue(FRContext.getCurrentEnv().writeResource(cm));
        assertTrue(config.isFile());

        stop();
        start(ReportServlet.class);
        // the start set a new Env, so the settings come from the file
        ConfigManager read = ConfigManager.getInstance();
        assertTrue(read != cm);
        assertTrue(get("op=error&message=m").body.contains("charset=ISO-8859-1\""));
        assertEquals(12345, read.getSessionDeadCheckTime());
        assertFalse(read.isSendHeartBeat());
        assertEquals(15.5f, read.getExcelAdjustHeight(), 0);
        // The width was never set, so its default must come back.
        assertEquals(34.742, read.getExcelAdjustWidth(), 0);
        assertEquals(Level.SEVERE, read.getServerLogLevel());
        assertEquals(new FArray(new String[]{"a@localhost", "b@localhost"}), read.getMailAddress4log());
        assertEquals("http://localhost/a?b=1&c=\"2\"", read.getHyperlinkAddress());
        assertEquals(1, read.getGlobal_Parameters().length);
        assertEquals("year", read.getGlobal_Parameters()[0].getName());
        assertEquals("2024", read.getGlobal_Parameters()[0].getValue());
        assertEquals("localhost", read.getEmailManager().getMailHost());
        assertEquals("s&cret", read.getEmailManager().getPassword());
        // The file doesn't hold the password as XML-escaped text, yet the password reads back as
        // written.
        assertFalse(new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8").contains("s&amp;cret"));
        assertEquals(Style.getInstance().deriveHorizontalAlignment(javax.swing.SwingConstants.RIGHT), read.getStyle("Heading"));

        // a config.xml that isn't XML leaves the defaults, and the server still starts
        java.nio.file.Files.write(config.toPath(), "<ReportServerParameter><Write".getBytes("UTF-8"));
        stop();
        start(ReportServlet.class);
        Answer error = get("op=error&message=m");
        assertEquals(200, error.status);
        // 400000 is the default the broken file leaves in place.
        assertEquals(400000, ConfigManager.getInstance().getSessionDeadCheckTime());
        assertTrue(error.body.contains("charset=" + ConfigManager.getInstance().getServerCharset() + "\""));
    }
}
