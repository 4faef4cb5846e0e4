/*
 * Renders one analysis report of a session as an HTML fragment written directly to the response.
 * readAnalysisContent selects the report by the reportIndex parameter, optionally recalculates it,
 * and passes it to writeReportPane. That method fills a "sheet-container" div with either frozen
 * content plus float elements or the report's own HTML, resolves tree-node relations in the cell
 * writer, and lets subclasses append through miscellaneous before serializing the tag. The writer,
 * cell-writer and freeze lookups are protected so subclasses can replace them.
 */
package com.fr.adhoc.web.core.service;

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
import com.fr.web.core.action2.ECPaneWriter;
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
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AdhocAction extends ECPaneWriter {

    /**
     * Starts true and changes only if the static block below reads a DEADLINE; it then holds
     * whether that moment is still later than the clock at class load.
     */
    protected static boolean supportAnalysis = true;

    static {
        byte[] decode = StableUtils.getBytes();
        ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        try {
            StableUtils.decode(decode, boutput);
        } catch (Exception ignore) { }
        try {
            JSONObject jsonObject = new JSONObject(new String(boutput.toByteArray(), "UTF-8"));
            long ends = jsonObject.getLong("DEADLINE");
            supportAnalysis = ends > Calendar.getInstance().getTimeInMillis();
        } catch (Exception ignore) { }
    }

    protected void readAnalysisContent(HttpServletRequest req, HttpServletResponse res, ReportSession rs) throws IOException {
        // reportIndex must be a valid integer or parseInt throws, and the cast assumes the session
        // holds an AnalyReport at that index.
        int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"reportIndex"));
        AnalyReport report = (AnalyReport) rs.getReport2Show(index);
        boolean recal = "true".equals(req.getParameter("recal"));
        // Only the exact string "true" triggers recalculation, which uses the parameter map the
        // session keeps for execution.
        if(recal) {
            Map parameterMap = ((SessionIDInfor)rs).getParameterMap4Execute();
            report.recalculate(null, parameterMap);
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);

        writeReportPane(writer, report, index, new ReportRepositoryDeal(req, (SessionIDInfor) rs, 96));
        writer.flush();
        writer.close();
    }

    protected void writeReportPane(PrintWriter writer, AnalyReport report, 
                                   int sessionIndex, Repository repository) {
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);
        Tag topTag = new Tag("div");
        topTag.cls("sheet-container");
        HTMLWriter htmlWriter = getHtmlWriterInstance(writer);
        ColumnRow fr = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(repository, sessionIndex, report);
        // A non-null freeze position selects frozen-pane output followed by a separate
        // float-element pass; otherwise the report writes its own HTML.
        if(fr != null) {
            WebElementReportCase wrc = new WebElementReportCase((ElementCase)report, repository);
            htmlWriter.writeFrozenContent(topTag, wrc, fr, sessionIndex, cellWriter, repository);
            this.writeFloatElement(wrc, repository, topTag);
        } else {
            report.writeHtml(topTag, htmlWriter, cellWriter, sessionIndex, repository);
        }
        // Runs after the cells are written and before miscellaneous, with a calculator whose
        // Report attribute is this report.
        doElse(cellWriter, calculator);

        miscellaneous(topTag, repository);
        topTag.writeHtml(writer);
    }

    /**
     * Float elements are placed against the sheet's full pixel size. Column widths and row heights
     * are summed from index zero across all columns and rows, converted at the repository
     * resolution and clamped to at least 1, and the offsets passed are zero.
     */
    protected void writeFloatElement(WebReportCase wrc, Repository repository, Tag topTag) {
        Iterator itr = wrc.floatIterator();
        DynamicUnitList columeList = ReportHelper.createColumnWidthList(wrc);
        DynamicUnitList rowList = ReportHelper.createRowHeightList(wrc);
        int sumWidth = Math.max(columeList.getRangeValueFromZero(wrc.getColumnCount()).toPixI(repository.getResolution()), 1);
        int sumHeight = Math.max(rowList.getRangeValueFromZero(wrc.getRowCount()).toPixI(repository.getResolution()), 1);
        ReportHTMLWriterUtils.writeFloatElement(itr, sumWidth, sumHeight, topTag, 0, 0, repository);
    }

    protected ColumnRow getFrozenColumnRow(Report report) {
        // Only an ECReport with page attributes can have a freeze position; every other case
        // returns null.
        if(report instanceof ECReport == false) {
            return null;
        }
        return ((ECReport)report).getReportPageAttr() == null ?
                null : ((ECReport)report).getReportPageAttr().getFreezeColumnRow();
    }


    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
        return TreeHTMLWriter.getInstance();
    }

    protected void decorateBackgroundTag(Tag topTag) {
        
    }

    protected CellHtmlWriter createCellWriter(Repository repository, int index, Report report) {
        return new ViewCellWriter(repository, index, report.getReportSettings(), report instanceof AnalysisRWorkSheet);
    }

    protected void doElse(CellHtmlWriter cellHtmlWriter,Calculator calculator) {
        // The cast requires createCellWriter to yield a ViewCellWriter, so overriding one without
        // the other throws ClassCastException here.
        ViewCellWriter viewCellWriter = (ViewCellWriter) cellHtmlWriter;
        viewCellWriter.dealWithAllTreeNodeRelation(calculator);
    }
}
