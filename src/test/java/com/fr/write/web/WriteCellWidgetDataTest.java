package com.fr.write.web;

import com.fr.json.JSONArray;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A write cell's drop-down editor: its widgetUrl (op=fr_report cmd=getdata with the cell's location) gives its items.
 */
public class WriteCellWidgetDataTest extends ServerTestBase {

    static final Class[] STARTED_BY_NAME = {com.fr.write.module.WriteModule.class,
            com.fr.report.worksheet.WorkSheet.class, com.fr.form.ui.ComboBox.class,
            com.fr.data.impl.CustomDictionary.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        new File(env, "reportlets/doc").mkdirs();
        Files.write(new File(env, "reportlets/doc/pick.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\""
                + " name=\"s\"><CellElementList><C c=\"1\" r=\"0\"><O t=\"S\">East</O><Widget class=\"com.fr.form.ui.ComboBox\">"
                + "<WidgetName name=\"pick\"/><Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
                + "<Dict key=\"E\" value=\"East\"/><Dict key=\"W\" value=\"West\"/></CustomDictAttr></Dictionary></Widget>"
                + "</C></CellElementList></Report></WorkBook>").getBytes("UTF-8"));
    }

    @Test
    public void editorUrlGivesItsItems() throws Exception {
        Matcher s = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=doc/pick.cpt&op=write").body);
        assertTrue(s.find());
        String content = get("op=fr_write&cmd=read_w_content&sessionID=" + s.group(1) + "&reportIndex=0").body;
        Matcher url = Pattern.compile("widgetUrl&quot;:&quot;[^&?]*\\?([^\"]*?)&quot;").matcher(content);
        assertTrue(content, url.find());
        JSONArray items = new JSONArray(get(url.group(1).replace("&amp;", "&")).body);
        assertEquals(2, items.length());
        assertEquals("W", items.getJSONObject(1).getString("value"));
    }
}
