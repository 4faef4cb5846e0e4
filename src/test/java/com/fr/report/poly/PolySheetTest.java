package com.fr.report.poly;

import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.module.ChartModule;
import com.fr.main.impl.WorkBook;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.module.PageModule;
import com.fr.report.core.block.PolyWorkSheetExecuter;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.ActorFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The poly sample: a block of cells over a data set and a chart block under it, calculated, laid
 * out with the template's gap kept, and cut into pages.
 */
public class PolySheetTest {

    // classes the sample names by class attribute
    static final Class[] NAMED_IN_SAMPLE = {
            PolyWorkSheet.class, PolyECBlock.class, PolyChartBlock.class,
            com.fr.report.cell.cellattr.core.group.FunctionGrouper.class,
            com.fr.data.impl.EmbeddedTableData.class,
    };

    /**
     * One row of the sample in FU; block heights and positions below are counted in these rows.
     */
    private static final long ROW = 723900;

    @BeforeClass
    public static void startModules() {
        // Both modules are started once for the class, before any sheet is calculated or paged.
        new ChartModule().start();
        new PageModule().start();
    }

    static WorkBook read() throws Exception {
        // Tests may run from the module root or from one level below.
        File f = new File("src/main/webapp/WEB-INF/reportlets/doc/poly.cpt");
        if (!f.exists()) {
            f = new File("../src/main/webapp/WEB-INF/reportlets/doc/poly.cpt");
        }
        WorkBook wb = new WorkBook();
        InputStream in = new FileInputStream(f);
        try {
            wb.readStream(in);
        } finally {
            in.close();
        }
        return wb;
    }

    private static AbstractResPolyReport run(PolyWorkSheet ws) {
        Map params = new HashMap();
        // 800 is the value the chart must show at the first data point.
        params.put("target", Integer.valueOf(800));
        return new PolyWorkSheetExecuter(ws, params, ActorFactory.getActor("page")).execute();
    }

    @Test
    public void blocksExpandKeepTheirGapAndPage() throws Exception {
        PolyWorkSheet ws = (PolyWorkSheet) read().getTemplateReport(0);
        assertEquals(2, ws.getBlockCount());
        AbstractResPolyReport r = run(ws);

        ResultECBlock cells = (ResultECBlock) r.getBlockByName("cells");
        // header and one row per name (5 rows in ds1)
        assertEquals(6, cells.getRowCount());
        assertEquals("Region", cells.getCellElement(0, 0).getValue());
        // Six rows at 723900 FU each give 4343400 FU.
        assertEquals(6 * ROW, cells.getBounds().height.toFU());

        ResultChartBlock chart = (ResultChartBlock) r.getBlockByName("chart");
        assertNotNull(chart.getChartPainter());
        // the chart's value is the parameter the sheet was calculated with
        DataPoint dp = ((ChartPainter) chart.getChartPainter()).createChartGlyph(0, 400, 300).getPlotGlyph().getSeries(0).getDataPoint(0);
        assertEquals(800, dp.getValue(), 0.001);
        // the template leaves one row between the blocks; the grown block pushes the chart down
        assertEquals(6 * ROW + ROW, chart.getBounds().y.toFU());
        assertEquals(2857500, chart.getBounds().height.toFU());

        PageSetProvider pages = r.generateReportPageSet(null);
        int ecRows = 0;
        int charts = 0;
        for (int i = 0; i < pages.size(); i++) {
            ReportPageProvider p = pages.getPage(i);
            // Pages are numbered from 1 with no gap.
            assertEquals(i + 1, p.getCurrentPageNumber());
            ClippedPageProvider[] pieces = p.getPages();
            for (int k = 0; k < pieces.length; k++) {
                if (pieces[k] instanceof ClippedECPage) {
                    ecRows += ((ClippedECPage) pieces[k]).getRowCount();
                } else if (pieces[k] instanceof ClippedChartPage) {
                    charts++;
                }
            }
        }
        // All six rows appear across the pages, none lost or repeated. The chart appears on at
        // least one page.
        assertEquals(6, ecRows);
        assertTrue(charts >= 1);
        // the page paints (cells and chart pieces through the page painter)
        java.awt.image.BufferedImage image = pages.getPage(0).toImage();
        assertTrue(image.getWidth() > 100 && image.getHeight() > 100);
    }

    @Test
    public void polySheetRoundTripsThroughItsXML() throws Exception {
        WorkBook wb = read();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.export(out);
        WorkBook again = new WorkBook();
        again.readStream(new ByteArrayInputStream(out.toByteArray()));
        PolyWorkSheet a = (PolyWorkSheet) wb.getTemplateReport(0);
        PolyWorkSheet b = (PolyWorkSheet) again.getTemplateReport(0);
        assertEquals(a.getBlockCount(), b.getBlockCount());
        for (int i = 0; i < a.getBlockCount(); i++) {
            // Class, name and bounds match at each index, so the block order survives the XML.
            assertEquals(a.getBlock(i).getClass(), b.getBlock(i).getClass());
            assertEquals(a.getBlock(i).getBlockName(), b.getBlock(i).getBlockName());
            assertEquals(a.getBlock(i).getBounds(), b.getBlock(i).getBounds());
        }
        // The cell block must equal its original in full; the chart block is checked only for its
        // chart collection.
        assertEquals(a.getBlockByName("cells"), b.getBlockByName("cells"));
        assertNotNull(((PolyChartBlock) b.getBlockByName("chart")).getChartCollection());
    }

    @Test
    public void frozenHeightKeepsTheBlockAndItsNeighbourInPlace() throws Exception {
        PolyWorkSheet ws = (PolyWorkSheet) read().getTemplateReport(0);
        PolyBlockAttr attr = new PolyBlockAttr();
        // A frozen height keeps the block at its template height of two rows though six are
        // calculated. The chart then stays at 2 rows plus the 1-row gap, 3 × 723900 FU.
        attr.setFreezeHeight(true);
        ws.getBlockByName("cells").setBlockAttr(attr);
        AbstractResPolyReport r = run(ws);
        assertEquals(2 * ROW, r.getBlockByName("cells").getBounds().height.toFU());
        assertEquals(3 * ROW, r.getBlockByName("chart").getBounds().y.toFU());
    }
}
