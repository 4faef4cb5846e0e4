package com.fr.report.report;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * A calculated sheet of the analysis (view) mode: it writes itself as HTML into the page.
 */
public interface AnalyReport extends ResultReport {

    /**
     * Writes the sheet's HTML into the tag, its cells through the cell writer.
     */
    void writeHtml(Tag tag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repository);
}
