/*
 * Renders one report of a session as an HTML fragment for viewing. writeReport reads the
 * reportIndex parameter and recalculates the report with the session's execution parameters when
 * recal is "true". It then passes the report and a new repository to writeReportBody.
 * writeReportBody builds a div with class sheet-container and either writes frozen content plus
 * float elements or lets the report write itself. doElse then casts the writer made by
 * createCellWriter to ViewCellWriter, so those two overrides must stay paired. The static
 * initializer sets licenseValid once, when the class is loaded.
 */
package com.fr.web.core.action2;

import com.fr.base.DynamicUnitList;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractViewReportWriter extends ECPaneWriter {

    /**
     * Starts true and is replaced only when the static initializer parses a DEADLINE value; no
     * method in this class reads it.
     */
    protected static boolean licenseValid = true;

    static {
        // 解码授权信息，比较DEADLINE字段与当前系统时间，判断是否过期
        byte[] bytes = StableUtils.getBytes();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A decode failure is swallowed here, which can leave the buffer empty; the JSON parse
        // below then throws and is swallowed too, so the field keeps its initial value.
        try {
            StableUtils.decode(bytes, baos);
        } catch (Exception e) {
            // 解码失败时忽略
        }

        try {
            JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
            // True only when the deadline in epoch milliseconds is strictly later than the current
            // time.
            licenseValid = jo.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis();
        } catch (Exception ignore) {
        }
    }

    protected void writeReport(HttpServletRequest req, HttpServletResponse res, ReportSession reportSession) throws IOException {
        // Integer.parseInt throws NumberFormatException if the parameter is missing or not
        // numeric.
        int report_index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        // The cast requires the session to hold an AnalyReport at this index.
        AnalyReport report = (AnalyReport) reportSession.getReport2Show(report_index);
        if ("true".equals(req.getParameter("recal"))) {//重新计算报表
            report.recalculate(null, ((SessionIDInfor) reportSession).getParameterMap4Execute());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        Repository repository = new ReportRepositoryDeal(req, (SessionIDInfor) reportSession, 96);
        writeReportBody(writer, report, report_index, repository);
        // Flush before close so buffered HTML reaches the response.
        writer.flush();
        writer.close();
    }

    protected void writeReportBody(PrintWriter writer, AnalyReport report, int report_index, Repository repository) {
        // The calculator carries the report as an attribute so that doElse can resolve tree
        // relations against it.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(Report.class, report);
        Tag rootTag = new Tag("div");
        rootTag.cls("sheet-container");
        HTMLWriter htmlWriter = getHtmlWriterInstance(writer);

        ColumnRow freezeColumnRow = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(repository, report_index, report);

        // A non-null freeze position selects the frozen layout; getFrozenColumnRow returns null
        // for non-ECReport reports and for a missing page attribute.
        if (freezeColumnRow != null) {
            WebElementReportCase wrc = new WebElementReportCase((ElementCase) report, repository);
            htmlWriter.writeFrozenContent(rootTag, wrc, freezeColumnRow, report_index, cellWriter, repository);
            // Float elements are written here only in the frozen branch.
            writeFloatElements(wrc, repository, rootTag);
        } else {
            report.writeHtml(rootTag, htmlWriter, cellWriter, report_index, repository);
        }

        doElse(cellWriter, c);
        miscellaneous(rootTag, repository);
        rootTag.writeHtml(writer);
    }

    protected void writeFloatElements(WebReportCase wrc, Repository repository, Tag rootTag) {
        Iterator floatIt = wrc.floatIterator();

        DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(wrc);
        DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(wrc);
        // Sheet width and height are the sums from index zero to the column or row count,
        // converted to pixels at the repository resolution and clamped to at least 1. An empty
        // sheet summing to 0 px gets 1. Floats are placed from origin 0,0.
        ReportHTMLWriterUtils.writeFloatElement(floatIt,
                Math.max(columnWidthList.getRangeValueFromZero(wrc.getColumnCount()).toPixI(repository.getResolution()), 1),
                Math.max(rowHeightList.getRangeValueFromZero(wrc.getRowCount()).toPixI(repository.getResolution()), 1),
                rootTag, 0, 0,
                repository);
    }

    @Override
    protected void decorateBackgroundTag(Tag bg_config_div) {

    }

    @Override
    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
        // The writer argument is ignored and the shared TreeHTMLWriter instance is returned.
        return TreeHTMLWriter.getInstance();
    }

    @Override
    protected void doElse(CellHtmlWriter cellWriter, Calculator c) {
        // Throws ClassCastException if createCellWriter is overridden to return something other
        // than a ViewCellWriter.
        ViewCellWriter viewCellWriter = (ViewCellWriter) cellWriter;
        viewCellWriter.dealWithAllTreeNodeRelation(c);
    }

    @Override
    protected CellHtmlWriter createCellWriter(Repository repository, int report_index, Report report) {
        // The last flag is true only for AnalysisRWorkSheet reports.
        return new ViewCellWriter(repository, report_index, com.fr.report.core.ReportUtils.getReportSettings(report), report instanceof AnalysisRWorkSheet);
    }

    @Override
    protected ColumnRow getFrozenColumnRow(Report report) {
        if (!(report instanceof ECReport)) {
            return null;
        }
        return ((ECReport) report).getReportPageAttr() == null
                ? null : ((ECReport) report).getReportPageAttr().getFreezeColumnRow();
    }
}
