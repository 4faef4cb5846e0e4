package com.fr.base.present;

import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A cell over codes with a dictionary present shows the codes' names, in view and in write mode.
 */
public class DictPresentTest extends ServerTestBase {

    /**
     * The template and the server refer to these classes by name only. A class reference here
     * makes the test's compile include them.
     */
    static final Class[] STARTED_BY_NAME = {com.fr.write.module.WriteModule.class, com.fr.form.ui.TextEditor.class,
            com.fr.data.impl.TableDataDictionary.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // The embedded data set holds the codes F and M. The custom dictionary maps them to Female
        // and Male, so the text shown in the cell differs from the stored value.
        String cpt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook xmlVersion=\"20140501\"><TableDataMap>"
                + "<TableData name=\"ds\" class=\"com.fr.data.impl.EmbeddedTableData\">"
                + "<Columns><Column name=\"SEX\" class=\"java.lang.String\"/></Columns>"
                + "<Rows><R><V>F</V></R><R><V>M</V></R></Rows></TableData></TableDataMap>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O t=\"DSColumn\"><Attributes dsName=\"ds\" columnName=\"SEX\"/><Complex/></O>"
                + "<Present class=\"com.fr.base.present.DictPresent\"><Dictionary class=\"com.fr.data.impl.CustomDictionary\">"
                + "<CustomDictAttr><Dict key=\"F\" value=\"Female\"/><Dict key=\"M\" value=\"Male\"/></CustomDictAttr>"
                + "</Dictionary></Present></C></CellElementList></Report></WorkBook>";
        // The file is written into the reportlets folder under env after start(), and
        // reportlet=sex.cpt below requests it from there.
        Files.write(new File(env, "reportlets/sex.cpt").toPath(), cpt.getBytes(StandardCharsets.UTF_8));
    }

    private static String session(String query) throws Exception {
        // Each reportlet request opens its own session. Its ID is taken from the page's script and
        // passed to the later ops.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get(query).body);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void codesShowTheirNames() throws Exception {
        String view = get("op=page_content&sessionID=" + session("reportlet=sex.cpt") + "&pn=1").body;
        assertTrue(view, view.contains(">Female<") && view.contains(">Male<"));
        // The raw code M must not appear as a cell's whole text. ">Male<" does not contain ">M<",
        // so this check does not clash with the one above.
        assertFalse(view, view.contains(">M<"));
        // Write mode needs its own session, opened with op=write. Its content is read with
        // read_w_content for report 0.
        String write = get("op=fr_write&cmd=read_w_content&reportIndex=0&sessionID=" + session("reportlet=sex.cpt&op=write")).body;
        assertTrue(write, write.contains("Female") && write.contains("Male"));
    }

    @Test
    public void cellWithAnEditorShowsTheNamesOfADataSetInWriteMode() throws Exception {
        // an editor and a present on one cell; the present's dictionary is a data set of the template
        String cpt = new String(Files.readAllBytes(new File(env, "reportlets/sex.cpt").toPath()), StandardCharsets.UTF_8)
                .replace("</TableDataMap>", "<TableData name=\"sexes\" class=\"com.fr.data.impl.EmbeddedTableData\"><Columns>"
                        + "<Column name=\"K\" class=\"java.lang.String\"/><Column name=\"V\" class=\"java.lang.String\"/></Columns>"
                        + "<Rows><R><V>F</V><V>Woman</V></R><R><V>M</V><V>Man</V></R></Rows></TableData></TableDataMap>")
                .replaceAll("<Present .*</Present>", "<Widget class=\"com.fr.form.ui.TextEditor\"><WidgetName name=\"sex\"/></Widget>"
                        + "<Present class=\"com.fr.base.present.DictPresent\"><Dictionary class=\"com.fr.data.impl.TableDataDictionary\">"
                        + "<TableDataDictAttr keyColumnIndex=\"1\" valueColumnIndex=\"2\" tableDataName=\"sexes\"/></Dictionary></Present>");
        // The new template is sex.cpt plus a second data set, sexes, with its present replaced by
        // an editor and a table-data dictionary. Since ".*" stops at a line break, the match needs
        // the whole Present element on one line. The asserted Woman and Man show the column
        // indexes count from 1: key K is 1 and value V is 2.
        Files.write(new File(env, "reportlets/sexes.cpt").toPath(), cpt.getBytes(StandardCharsets.UTF_8));
        String write = get("op=fr_write&cmd=read_w_content&reportIndex=0&sessionID=" + session("reportlet=sexes.cpt&op=write")).body;
        // "editor=" shows the widget reached the page. Woman and Man, rather than Female and Male,
        // show the names come from sexes.
        assertTrue(write, write.contains("editor=") && write.contains(">Woman<") && write.contains(">Man<"));
    }
}
