package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.stable.PaperSetting;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.unit.INCH;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A calculated sheet cut into pages by its paper: rows by the content height, columns by the
 * content width.
 */
public class ArrayPageSetTest {

    // paper 8 x 10 inches, margins 1 inch top and bottom and 0.5 at the sides, header and
    // footer 0.5 inch: content 7 x 7 inches
    private static PageRWorkSheet sheet(int rows, int columns, int pageOrder) {
        PageRWorkSheet sheet = new PageRWorkSheet();
        for (int r = 0; r < rows; r++) {
            sheet.setRowHeight(r, new INCH(0.5f));
            for (int c = 0; c < columns; c++) {
                sheet.addCellElement(new DefaultPageCellElement(c, r, "r" + r + "c" + c));
            }
        }
        for (int c = 0; c < columns; c++) {
            sheet.setColumnWidth(c, new INCH(2f));
        }
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(new PaperSize(new INCH(8f), new INCH(10f)));
        // The order is top, left, bottom, right. Content width is 8 - 0.5 - 0.5 = 7; height is 10
        // - 1 - 1 - 0.5 - 0.5 = 7.
        paper.setMargin(new Margin(new INCH(1f), new INCH(0.5f), new INCH(1f), new INCH(0.5f)));
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        settings.setHeaderHeight(new INCH(0.5f));
        settings.setFooterHeight(new INCH(0.5f));
        settings.setPageOrder(pageOrder);
        sheet.setReportSettings(settings);
        return sheet;
    }

    private static Object firstValue(ReportPageProvider page) {
        // Takes the first clipped piece and its first cell. This throws NoSuchElementException on
        // a page with no cells.
        Iterator it = page.getPages()[0].cellIterator();
        return ((CellElement) it.next()).getValue();
    }

    @Test
    public void rowsThatFitTheContentHeightMakeAPage() {
        // 14 rows of 0.5 inch fit 7 inches: 100 rows give 7 full pages and one of 2 rows
        ArrayPageSet set = new ArrayPageSet(sheet(100, 2, 0), null);
        // 100 / 14 is 7 with 2 rows left over, so 8 pages.
        assertEquals(8, set.size());
        assertEquals(14, set.getPage(0).getPages()[0].getRowCount());
        assertEquals(2, set.getPage(7).getPages()[0].getRowCount());
        // the second page starts with row 14, placed at its row 0
        ReportPageProvider second = set.getPage(1);
        assertEquals("r14c0", firstValue(second));
        CellElement first = (CellElement) second.getPages()[0].getRow(0).next();
        assertEquals(0, first.getRow());
        // Page numbers count from 1; getPage indexes from 0.
        assertEquals(2, second.getCurrentPageNumber());
        assertEquals(8, second.getTotalPages());
        // An index past the last page gives null, not an exception.
        assertNull(set.getPage(8));
    }

    @Test
    public void widePagesGoDownThenOverUnlessOrderedOverThenDown() {
        // 10 columns of 2 inches: 3 fit 7 inches, so 4 column runs; 20 rows: 2 row runs
        ArrayPageSet down = new ArrayPageSet(sheet(20, 10, 0), null);
        // 2 row runs x 4 column runs = 8. Going down first, page 1 is rows 14 on at column 0.
        // Going over first, it is columns 3 to 5 of the first rows.
        assertEquals(8, down.size());
        assertEquals("r14c0", firstValue(down.getPage(1)));
        ArrayPageSet over = new ArrayPageSet(sheet(20, 10, 1), null);
        assertEquals("r0c3", firstValue(over.getPage(1)));
    }

    @Test
    public void aMergedCellIsCutAtThePageEdge() {
        PageRWorkSheet s = sheet(20, 1, 0);
        // Rows 12 to 15: rows 12 and 13 fall on the first page, rows 14 and 15 on the second.
        s.addCellElement(new DefaultPageCellElement(0, 12, 1, 4, "merged"), true);
        ArrayPageSet set = new ArrayPageSet(s, null);
        CellElement onFirst = null;
        for (Iterator it = set.getPage(0).getPages()[0].getRow(12); it.hasNext(); ) {
            onFirst = (CellElement) it.next();
        }
        assertEquals("merged", onFirst.getValue());
        assertEquals(2, onFirst.getRowSpan());
        CellElement onSecond = (CellElement) set.getPage(1).getPages()[0].getRow(0).next();
        assertEquals("merged", onSecond.getValue());
        assertEquals(2, onSecond.getRowSpan());
    }

    @Test
    public void aGivenPaperReplacesTheSheetsOwn() {
        PaperSetting tall = new PaperSetting();
        tall.setPaperSize(new PaperSize(new INCH(8f), new INCH(17f)));
        tall.setMargin(new Margin(new INCH(1f), new INCH(0.5f), new INCH(1f), new INCH(0.5f)));
        // 17 - 2 - 1 = 14 inches: 28 rows a page
        ArrayPageSet set = new ArrayPageSet(sheet(100, 1, 0), tall);
        assertEquals(4, set.size());
        // The page height comes from the given paper: 17 inches at 96 dpi is 1632 px.
        assertTrue(set.getPage(0).getWebPageHeight() == new INCH(17f).toPixI(96));
    }

    @Test
    public void chainNumbersPagesThroughAllSheets() {
        PageSetChain chain = new PageSetChain(new PageSetProvider[]{
                new ArrayPageSet(sheet(20, 1, 0), null), new ArrayPageSet(sheet(30, 1, 0), null)});
        // 20 rows: 14 + 6 gives 2 pages; 30 rows: 14 + 14 + 2 gives 3. Chain page 2 is the second
        // sheet's first page.
        assertEquals(2 + 3, chain.size());
        assertEquals("r0c0", firstValue(chain.getPage(2)));
        // Entry 1 matches the second sheet's 3 pages.
        assertEquals(3, chain.getChainPageInfo().get(1));
        assertNull(chain.getPage(5));
    }

    @Test
    public void aCellCutByAPageBreakKnowsWhichPartEachPageShows() {
        // 14 rows fit a page: a cell of rows 12-15 (4 x 0.5 inch) shows rows 12-13 on page 1, 14-15 on page 2
        PageRWorkSheet sheet = sheet(20, 1, 0);
        DefaultPageCellElement tall = new DefaultPageCellElement(0, 12, 1, 4, "tall");
        sheet.addCellElement(tall);
        ArrayPageSet set = new ArrayPageSet(sheet, null);
        com.fr.report.cell.cellattr.BrokenCellInfo first = brokenInfoOf(set.getPage(0), "tall");
        com.fr.report.cell.cellattr.BrokenCellInfo second = brokenInfoOf(set.getPage(1), "tall");
        // at 96 dpi: rows of 48 px, a column of 192 px
        assertEquals(new java.awt.Rectangle(0, 0, 192, 96), first.getClipInfo());
        assertEquals(new java.awt.Rectangle(0, 0, 192, 192), first.getPaintInfo());
        assertEquals(new java.awt.Rectangle(0, 96, 192, 96), second.getClipInfo());
        // Clip and paint are in the cell's own pixels. Page 2 shows the lower 96 px and paints the
        // whole cell 96 px higher, so that half falls in view.
        assertEquals(new java.awt.Rectangle(0, -96, 192, 192), second.getPaintInfo());
        assertEquals("tall", second.getOriValue());
        // a cell inside one page is not cut
        assertNull(brokenInfoOf(set.getPage(0), "r0c0"));
    }

    private static com.fr.report.cell.cellattr.BrokenCellInfo brokenInfoOf(ReportPageProvider page, Object value) {
        ClippedPageProvider piece = page.getPages()[0];
        // The rectangles read below are in pixels at the resolution set here.
        piece.deriveResolution(96);
        Iterator it = piece.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            if (value.equals(cell.getValue())) {
                // The info is null for a cell that no page break cuts.
                return ((com.fr.report.cell.AbstractCellElement) cell).getBrokenCellInfo();
            }
        }
        throw new AssertionError("no cell " + value);
    }
}
