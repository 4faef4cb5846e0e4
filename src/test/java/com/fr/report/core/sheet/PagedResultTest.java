package com.fr.report.core.sheet;

import com.fr.base.PaperSize;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.module.PageModule;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.stable.unit.INCH;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A calculated book cut into pages by the page module: a list of 100 rows on a paper that holds
 * about 30 gives several pages, sheet after sheet in the chain.
 */
public class PagedResultTest {

    @BeforeClass
    public static void registerPages() {
        // The page module is initialised once for the class, before any book is cut into pages.
        new PageModule().init();
    }

    @Test
    public void longListGivesSeveralPages() {
        EmbeddedTableData td = new EmbeddedTableData();
        List rows = new ArrayList();
        for (int i = 0; i < 100; i++) {
            // Each data row is a list with one Integer, the value of column "N"; 0 to 99 gives 100
            // rows.
            rows.add(new ArrayList(Arrays.asList(Integer.valueOf(i))));
        }
        td.addColumnNameAndData(new String[]{"N"}, rows, "ds");
        WorkBook wb = new WorkBook();
        wb.putTableData("ds", td);
        WorkSheet ws = new WorkSheet();
        DSColumn n = new DSColumn();
        n.setDSName("ds");
        n.setColumnName("N");
        // List mode gives one result row per data row, so the sheet grows to the 100 rows checked
        // below.
        n.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, n));
        // a paper 10 inches high with 1 inch margins: 8 inches of rows of 0.25 inch (the default
        // row height is 723900 FU, 0.2 inch) -- about 40 rows a page
        ReportSettings rs = new ReportSettings();
        PaperSetting ps = new PaperSetting();
        ps.setPaperSize(new PaperSize(new INCH(8f), new INCH(10f)));
        ps.setMargin(new com.fr.base.Margin(new INCH(1f), new INCH(1f), new INCH(1f), new INCH(1f)));
        rs.setPaperSetting(ps);
        ws.setReportSettings(rs);
        wb.addReport("list", ws);

        ResultWorkBook rb = wb.execute(new HashMap(), null);
        ResultECReport r = (ResultECReport) rb.getResultReport(0);
        assertEquals(100, r.getRowCount());
        // The paper settings are read from the result book, so the sheet is paged on the 8 by 10
        // inch paper set above.
        PageSetChainProvider chain = rb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(rb));
        assertNotNull(chain);
        PageSetProvider sheetPages = chain.getReportPageSet(0);
        int pages = sheetPages.size();
        // With 100 rows and 8 inches of printable height, one or two pages can't hold the list.
        assertTrue("pages: " + pages, pages >= 3);
        int cells = 0;
        for (int i = 0; i < pages; i++) {
            ClippedPageProvider[] parts = sheetPages.getPage(i).getPages();
            // The list is one column wide, so each page holds a single clipped part. The sum must
            // equal 100, so no row is lost or repeated at a page break.
            cells += parts[0].getRowCount();
        }
        assertEquals(100, cells);
        // The book has one sheet, so the whole chain has as many pages as that sheet.
        assertEquals(pages, chain.size());
    }
}
