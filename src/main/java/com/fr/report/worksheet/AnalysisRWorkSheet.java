package com.fr.report.worksheet;

import com.fr.report.report.AnalyReport;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

/**
 * A calculated grid sheet of the analysis (view) mode: written whole as one HTML table.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyReport {

    private static final long serialVersionUID = 1L;

    public AnalysisRWorkSheet() {
    }

    public void writeHtml(Tag tag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repository) {
        tag.sub(htmlWriter.writeReportToHtml(new WebElementReportCase(this, repository), reportIndex, cellWriter, repository));
    }
}
