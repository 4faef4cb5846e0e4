package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * A whole grid (a sheet or a block) for the HTML writers, sized at the repository's resolution.
 */
public class WebElementReportCase extends AbstractWebReportCase {

    protected final ElementCase elementCase;
    protected final int resolution;

    public WebElementReportCase(ElementCase elementCase, Repository repo) {
        this.elementCase = elementCase;
        // With no repository, sizes are taken at resolution 96.
        this.resolution = repo == null ? 96 : repo.getResolution();
    }

    public ElementCase getElementCase() {
        return elementCase;
    }

    public int getColumnCount() {
        return elementCase.getColumnCount();
    }

    public int getRowCount() {
        return elementCase.getRowCount();
    }

    public int getColumnPixWidth(int column) {
        return elementCase.getColumnWidth(column).toPixI(resolution);
    }

    public int getRowPixHeight(int rowIndex) {
        // Row heights and rows are looked up by sheet row through getRowByIdx, so a subclass that
        // maps indexes changes them too; column widths are never mapped.
        return elementCase.getRowHeight(getRowByIdx(rowIndex)).toPixI(resolution);
    }

    public Iterator getRow(int rowIndex) {
        return elementCase.getRow(getRowByIdx(rowIndex));
    }

    public Iterator floatIterator() {
        return elementCase.floatIterator();
    }
}
