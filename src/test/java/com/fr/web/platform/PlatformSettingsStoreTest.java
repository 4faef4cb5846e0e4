package com.fr.web.platform;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.web.platform.data.MailSet;
import com.fr.web.platform.dataModel.FormSubmitJob;
import com.fr.web.platform.dataModel.MailSetDataModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A platform settings page's data set (here the mail settings) gives its values as one row; the
 * values a form sends are stored into the server's settings and config file, as cmd
 * set_source_value does.
 */
public class PlatformSettingsStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mailSettingsFromTheFormAreStoredAndReadBack() throws Exception {
        File env = folder.newFolder("env");
        Env before = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        try {
            storeAndReadBack(env);
        } finally {
            FRContext.setCurrentEnv(before);
        }
    }

    private void storeAndReadBack(File env) throws Exception {

        DataModel model = new MailSet().createDataModel(Calculator.createCalculator());
        // the data set's model is found by its name
        assertTrue(model instanceof MailSetDataModel);
        assertEquals(1, model.getRowCount());
        // as set_source_value: each column gets the request's value of "<data set>.<column>"
        for (int col = 0; col < model.getColumnCount(); col++) {
            String name = model.getColumnName(col);
            if ("serverName".equals(name)) {
                ((FormSubmitJob) model).setValueAt(0, col, "localhost:2525");
            } else if ("fromAddress".equals(name)) {
                ((FormSubmitJob) model).setValueAt(0, col, "report@localhost");
            }
        }
        ((FormSubmitJob) model).store();

        assertEquals("localhost:2525", ConfigManager.getInstance().getEmailManager().getMailHost());
        assertEquals("report@localhost", ConfigManager.getInstance().getEmailManager().getFromEmailAddress());
        // the model shows what the server now uses
        for (int col = 0; col < model.getColumnCount(); col++) {
            if ("serverName".equals(model.getColumnName(col))) {
                assertEquals("localhost:2525", model.getValueAt(0, col));
            }
        }
        File config = new File(new File(env, "resources"), "config.xml");
        assertTrue(config.exists());
        assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("localhost:2525"));
    }
}
