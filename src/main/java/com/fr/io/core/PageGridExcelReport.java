package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Report pages laid out as one Excel sheet: bands of pages from top to bottom, each band's pages
 * side by side. Cells are read through ExcelReport's iterator, shifted into sheet coordinates;
 * widths come from the first band, heights from each band's first page.
 */
public abstract class PageGridExcelReport extends ExcelReport {

    private final ReportPageProvider[][] bands;
    private final boolean pageBreak;
    private final ReportPageProvider first;

    protected PageGridExcelReport(ReportPageProvider[][] bands, boolean pageBreak) {
        // dropEmpty leaves only bands with at least one page, and only pages that
        // ExporterUtils.support accepts. Because of that, bands[b][0] and support(...) are never
        // null in the rest of this class.
        this.bands = dropEmpty(bands);
        this.pageBreak = pageBreak;
        // first is null only when no band is left. The settings, page attribute, header and footer
        // getters then return null.
        this.first = this.bands.length == 0 ? null : this.bands[0][0];
        this.columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
        this.rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
        // the sizes are known before the cells are read
        int x = 0;
        // Column widths come from the pages of the first band only, placed side by side. For
        // example, pages of 3 and 4 columns fill sheet columns 0-2 and 3-6. Later bands are
        // expected to line up with these columns.
        for (int i = 0; this.bands.length > 0 && i < this.bands[0].length; i++) {
            ClippedPageProvider p = ExporterUtils.support(this.bands[0][i]);
            for (int c = 0; c < p.getColumnCount(); c++) {
                columnWidthList.set(x + c, p.getColumnWidth(c));
            }
            x += p.getColumnCount();
        }
        int y = 0;
        // Row heights come from each band's first page, stacked down the sheet. For example, bands
        // of 10 and 5 rows fill sheet rows 0-9 and 10-14.
        for (int b = 0; b < this.bands.length; b++) {
            ClippedPageProvider p = ExporterUtils.support(this.bands[b][0]);
            for (int r = 0; r < p.getRowCount(); r++) {
                rowHeightList.set(y + r, p.getRowHeight(r));
            }
            y += p.getRowCount();
        }
    }

    /**
     * Keeps the pages that can be read cell by cell, and the bands that keep any.
     */
    private static ReportPageProvider[][] dropEmpty(ReportPageProvider[][] bands) {
        List<ReportPageProvider[]> kept = new ArrayList<ReportPageProvider[]>();
        for (int b = 0; bands != null && b < bands.length; b++) {
            List<ReportPageProvider> band = new ArrayList<ReportPageProvider>();
            for (int i = 0; bands[b] != null && i < bands[b].length; i++) {
                // A page that support rejects adds no cells and no width. A band left with no
                // pages is dropped as a whole.
                if (ExporterUtils.support(bands[b][i]) != null) {
                    band.add(bands[b][i]);
                }
            }
            if (!band.isEmpty()) {
                kept.add(band.toArray(new ReportPageProvider[band.size()]));
            }
        }
        return kept.toArray(new ReportPageProvider[kept.size()][]);
    }

    public Iterator cellIterator() {
        return new PageGridIterator();
    }

    public int getColumnCount() {
        int count = 0;
        // This must sum the same pages as the width loop in the constructor, or the column count
        // and the widths disagree.
        for (int i = 0; bands.length > 0 && i < bands[0].length; i++) {
            count += ExporterUtils.support(bands[0][i]).getColumnCount();
        }
        return count;
    }

    public int getRowCount() {
        int count = 0;
        // Counts one first page per band, matching the height loop in the constructor.
        for (int b = 0; b < bands.length; b++) {
            count += ExporterUtils.support(bands[b][0]).getRowCount();
        }
        return count;
    }

    /**
     * The cells that start in the row.
     */
    public Iterator getRow(int row) {
        // Each call walks every cell of the whole grid, so the cost grows with the cell count for
        // every row asked. A cell that starts in an earlier row and spans into this one is not
        // returned.
        List<CellElement> list = new ArrayList<CellElement>();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            if (ce.getRow() == row) {
                list.add(ce);
            }
        }
        return list.iterator();
    }

    public FU getColumnWidth(int column) {
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public Iterator floatIterator() {
        Iterator it = super.floatIterator();
        // Callers always get an iterator here, never null.
        return it == null ? Collections.emptyList().iterator() : it;
    }

    public ReportSettingsProvider getReportSettings() {
        return first == null ? null : first.getReportSettings();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return first == null ? null : first.getReportPageAttr();
    }

    public ReportHFProvider getHeader(int currentPageNumber) {
        // The page number is not used: every page gets the first page's header, and getFooter
        // works the same way.
        return first == null ? null : first.getHeader();
    }

    public ReportHFProvider getFooter(int currentPageNumber) {
        return first == null ? null : first.getFooter();
    }

    /**
     * Walks the bands one after the other.
     */
    private class PageGridIterator extends ExcelCellIterator {
        private int band;

        PageGridIterator() {
            init();
        }

        /**
         * Sized for the widest band, because after dropping pages the bands can differ in length.
         */
        protected int initial_x_checklast_size() {
            int max = 0;
            for (int b = 0; b < bands.length; b++) {
                max = Math.max(max, bands[b].length);
            }
            return max;
        }

        protected void initial_varibles_by_constructor() {
            // Starts at the top band; band and current_page_y advance together.
            band = 0;
            current_page_y = 0;
        }

        protected void findNext() {
            next = null;
            while (band < bands.length) {
                ReportPageProvider[] pages = bands[band];
                // On a true result the search stops with band unchanged, so the next call
                // continues in the same band.
                if (iteratePageArray(pages, 0, pageBreak, pages.length - 1, bands.length - 1)) {
                    return;
                }
                band++;
                // current_page_y counts the bands already walked, one per band.
                current_page_y++;
            }
        }
    }
}
