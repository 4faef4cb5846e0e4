package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.report.block.Block;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportHF;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A sheet of a book: its page settings, headers and footers, and its grids.
 */
public interface Report extends XMLable {

    ReportSettingsProvider getReportSettings();

    void setReportSettings(ReportSettingsProvider reportSettings);

    ReportPageAttrProvider getReportPageAttr();

    void setReportPageAttr(ReportPageAttrProvider reportPageAttr);

    /**
     * The header of a page (by the kind of page ReportHF names: default, first, last, odd, even).
     */
    ReportHFProvider getHeader(int currentPageNumber);

    ReportHFProvider getFooter(int currentPageNumber);

    void setHeader(int currentPageNumber, ReportHF header);

    void setFooter(int currentPageNumber, ReportHF footer);

    FineBook getBook();

    /**
     * The data sets the sheet's formulas reach: its book's.
     */
    default TableDataSource getTableDataSource() {
        return getBook();
    }

    /**
     * The sheet this one stands for (itself, or the sheet a wrapper wraps).
     */
    default Report getReport() {
        return this;
    }

    /**
     * Sets the sheet a wrapper wraps; plain sheets wrap none.
     */
    default void setReport(Report report) {
        throw new UnsupportedOperationException(getClass().getName() + " wraps no sheet");
    }

    /**
     * The i-th free-layout block of the sheet; null for a plain grid sheet.
     */
    default Block getBlock(int index) {
        return null;
    }

    /**
     * True when the sheet is one grid of cells.
     */
    boolean isElementCaseReport();

    /**
     * The grids of the sheet (one for a plain sheet).
     */
    Iterator iteratorOfElementCase();

    /**
     * Writes the parts every kind of sheet has (settings, headers and footers).
     */
    void writeCommonXML(XMLPrintWriter writer);

    Object clone() throws CloneNotSupportedException;
}
