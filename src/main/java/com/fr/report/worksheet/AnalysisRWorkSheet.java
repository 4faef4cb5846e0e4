package com.fr.report.worksheet;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.report.AnalyECReport;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

/**
 * A calculated grid sheet of the analysis (view) mode: its cells are view cells; it is written
 * whole as one HTML table.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyECReport {

    private static final long serialVersionUID = 1L;

    public AnalysisRWorkSheet() {
    }

    public AnalyCellElement getAnalyCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce instanceof AnalyCellElement ? (AnalyCellElement) ce : null;
    }

    protected CellElement createCellElement(int column, int row, Object value) {
        return new DefaultViewCellElement(column, row, value);
    }

    protected CellElement createCellElementForXML() {
        return new DefaultViewCellElement();
    }

    public void writeHtml(Tag tag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repository) {
        tag.sub(htmlWriter.writeReportToHtml(new WebElementReportCase(this, repository), reportIndex, cellWriter, repository));
    }
}
