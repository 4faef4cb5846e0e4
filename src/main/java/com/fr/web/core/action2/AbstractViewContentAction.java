package com.fr.web.core.action2;

import com.fr.report.report.AnalyReport;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes one sheet of an analysis (view) session as HTML: the sheet the reportIndex parameter
 * names (the first when none), calculated again first when recal=true.
 */
public abstract class AbstractViewContentAction extends AbstractViewReportWriter {

    protected void dealWithViewContent(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor infor) throws Exception {
        String index = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        // A missing reportIndex means the first sheet. A non-numeric one throws
        // NumberFormatException to the caller.
        int sheetIndex = index == null ? 0 : Integer.parseInt(index);
        // A sheet that is not an AnalyReport fails here with ClassCastException.
        AnalyReport report = (AnalyReport) infor.getReport2Show(sheetIndex);
        if ("true".equals(WebUtils.getHTTPRequestParameter(req, "recal"))) {
            // The sheet is recalculated with the session's own parameters before writing, so the
            // HTML shows the new values.
            report.recalculate(null, infor.getParameterMap4Execute());
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        Repository repository = new ReportRepositoryDeal(req, infor, 96);
        writeSheetHtml(out, report, sheetIndex, repository);
        // The writer is flushed and closed here, so nothing can be written to the response after
        // this method.
        out.flush();
        out.close();
    }

    /**
     * Writes the sheet: its cells (in frozen parts when it freezes rows or columns) and floats.
     */
    protected void writeSheetHtml(PrintWriter out, AnalyReport report, int sheetIndex, Repository repository) {
        writeReportBody(out, report, sheetIndex, repository);
    }

    /**
     * After the frozen parts are written: the floats over them.
     */
    protected void appendFrozenInfo(WebElementReportCase werc, Repository repository, Tag tag) {
        writeFloatElements(werc, repository, tag);
    }
}
