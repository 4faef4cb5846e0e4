package com.fr.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.LinkWorkBookTemplate;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.module.EngineModuleFactory;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.web.core.TemplateReportlet;
import com.fr.web.core.TemplateWorkBookSearch;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Templates written into and read from an env's reportlets folder; a linked template read when
 * executed; the engine hooks that pick a reportlet and the book to show.
 */
public class TemplateWorkBookIOTest {

    /**
     * Each test gets a fresh env folder, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Env old;
    private Env env;

    @Before
    public void setUp() throws Exception {
        File dir = folder.newFolder("env");
        new File(dir, "reportlets").mkdirs();
        new File(dir, "resources").mkdirs();
        // The current env is global; it is saved here and restored in tearDown so other tests keep
        // theirs.
        old = FRContext.getCurrentEnv();
        env = new LocalEnv(dir.getAbsolutePath());
        FRContext.setCurrentEnv(env);
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(old);
    }

    private static WorkBook book() {
        WorkBook wb = new WorkBook();
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, "linked"));
        ws.addCellElement(new DefaultTemplateCellElement(1, 0, Integer.valueOf(7)));
        wb.addReport("s", ws);
        return wb;
    }

    @Test
    public void writtenAndReadBack() throws Exception {
        WorkBook wb = book();
        // The path is relative to reportlets; the doc folder does not exist beforehand, so the
        // write must create it.
        TemplateWorkBookIO.writeTemplateWorkBook(env, wb, "doc/t.cpt");
        assertTrue(new File(folder.getRoot(), "env/reportlets/doc/t.cpt").exists());
        TemplateWorkBook back = TemplateWorkBookIO.readTemplateWorkBook(env, "doc/t.cpt");
        // The book read back must equal the one written.
        assertEquals(wb, back);
    }

    @Test(expected = FileNotFoundException.class)
    public void missingTemplateIsAnError() throws Exception {
        // A missing template is an exception, not a null book.
        TemplateWorkBookIO.readTemplateWorkBook(env, "doc/none.cpt");
    }

    @Test
    public void linkedTemplateIsReadWhenExecuted() throws Exception {
        TemplateWorkBookIO.writeTemplateWorkBook(env, book(), "doc/linked.cpt");
        // The link is given only the path, so the template is read when execute runs.
        LinkWorkBookTemplate link = new LinkWorkBookTemplate("doc/linked.cpt");
        // Executed with no parameters and a null actor.
        ResultECReport r = (ResultECReport) link.execute(new HashMap(), null).getResultReport(0);
        assertEquals("linked", r.getCellElement(0, 0).getValue());
        assertEquals(Integer.valueOf(7), r.getCellElement(1, 0).getValue());
    }

    @Test
    public void engineHooks() {
        // Any .cpt path is served by a TemplateReportlet.
        assertTrue(EngineModuleFactory.generateReportlet("doc/x.cpt") instanceof TemplateReportlet);
        final WorkBook other = book();
        WorkBook mine = book();
        // a search that answers null leaves the book; one that answers a book replaces it
        EngineModuleFactory.registerTemplateWorkBookSearch(new TemplateWorkBookSearch() {
            public TemplateWorkBook search(TemplateWorkBook tplWB, Map map, Actor actor) {
                return map.containsKey("swap") ? other : null;
            }
        });
        // assertSame: the book passed in must come back as the same instance, not a copy.
        assertSame(mine, EngineModuleFactory.searchTemplateWorkBook(mine, new HashMap(), null));
        Map swap = new HashMap();
        swap.put("swap", "1");
        assertSame(other, EngineModuleFactory.searchTemplateWorkBook(mine, swap, null));
    }
}
