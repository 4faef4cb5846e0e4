package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportEntry;

import java.util.Iterator;
import java.util.Map;

/**
 * The template of a platform entry, read (and cached) by the entry: every call goes to the entry's
 * book. With independent set the delegate works on its own copy of the book, so changes (parameters
 * applied, sheets set) don't reach the cached one.
 */
public class WorkBookTemplateDelegate implements TemplateWorkBook {

    /**
     * Calls go to the book returned by book(); the entry itself is shared with clones of this
     * delegate.
     */
    private static final long serialVersionUID = 1L;

    private final ReportEntry reportEntry;
    private final boolean independent;
    private TemplateWorkBook copy;

    /**
     * A null entry isn't refused here; the failure shows up at the first call that needs the book.
     */
    public WorkBookTemplateDelegate(ReportEntry reportEntry, boolean independent) {
        this.reportEntry = reportEntry;
        this.independent = independent;
    }

    public ReportEntry getReportEntry() {
        return reportEntry;
    }

    /**
     * The entry's book (or the copy); an exception when the template can't be read.
     */
    private synchronized TemplateWorkBook book() {
        // Once the copy exists, later calls never go back to the entry, so later changes to the
        // cached template aren't seen here.
        if (copy != null) {
            return copy;
        }
        TemplateWorkBook book;
        try {
            // A null entry falls through to the "no template" error below, with the path shown as
            // null.
            book = reportEntry == null ? null : reportEntry.getTemplateWorkBook();
        } catch (Exception e) {
            // Wrapped unchecked because the TemplateWorkBook methods this serves declare no
            // checked exception.
            throw new IllegalStateException("can't read the template " + (reportEntry == null ? null : reportEntry.getBookPath()), e);
        }
        if (book == null) {
            throw new IllegalStateException("no template " + (reportEntry == null ? null : reportEntry.getBookPath()));
        }
        // Only an independent delegate keeps a book: the clone is made on the first call and
        // reused, under this method's lock, so two threads can't make two copies.
        if (independent) {
            try {
                copy = (TemplateWorkBook) book.clone();
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Not independent: nothing is kept, every call asks the entry again, and setters below
        // change the entry's own book.
        return book;
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return book().execute(parameterMap, actor);
    }

    public WriteWorkBook execute4Write(Map parameterMap) {
        return book().execute4Write(parameterMap);
    }

    public FormWorkBook execute4Form(Map parameterMap) {
        return book().execute4Form(parameterMap);
    }

    public AnalyWorkBook execute4Analysis(Map parameterMap) {
        return book().execute4Analysis(parameterMap);
    }

    public AnalyWorkBook execute4Edit(Map parameterMap) {
        return book().execute4Edit(parameterMap);
    }

    public ReportParameterAttr getReportParameterAttr() {
        return book().getReportParameterAttr();
    }

    public void setReportParameterAttr(ReportParameterAttr parameterAttr) {
        book().setReportParameterAttr(parameterAttr);
    }

    public void addReport(TemplateReport report) {
        book().addReport(report);
    }

    public void addReport(String reportName, TemplateReport report) {
        book().addReport(reportName, report);
    }

    public ECReport getElementCaseReport(int index) {
        return book().getElementCaseReport(index);
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        return book().getTemplateElementCaseReport(index);
    }

    public TemplateReport getTemplateReport(int index) {
        return book().getTemplateReport(index);
    }

    public int getReportIndex(TemplateReport report) {
        return book().getReportIndex(report);
    }

    public void removeReport(String reportName) {
        book().removeReport(reportName);
    }

    public void removeReport(int index) {
        book().removeReport(index);
    }

    public void removeReports() {
        book().removeReports();
    }

    public void setReport(int index, TemplateReport report) {
        book().setReport(index, report);
    }

    public void setReport(int index, String reportName, TemplateReport report) {
        book().setReport(index, reportName, report);
    }

    public void setReportName(int index, String reportName) {
        book().setReportName(index, reportName);
    }

    public Calculator prepare4Recalculate(Map parameterMap) {
        return book().prepare4Recalculate(parameterMap);
    }

    public void recalculate(Calculator calculator) {
        book().recalculate(calculator);
    }

    public void apply4Parameters(Map parameterMap) {
        book().apply4Parameters(parameterMap);
    }

    public Parameter[] getParameters() {
        return book().getParameters();
    }

    public int getReportCount() {
        return book().getReportCount();
    }

    public Report getReport(int index) {
        return book().getReport(index);
    }

    public String getReportName(int index) {
        return book().getReportName(index);
    }

    public boolean isElementCaseBook() {
        return book().isElementCaseBook();
    }

    public ReportWebAttr getReportWebAttr() {
        return book().getReportWebAttr();
    }

    public void setReportWebAttr(ReportWebAttr webAttr) {
        book().setReportWebAttr(webAttr);
    }

    public ReportExportAttr getReportExportAttr() {
        return book().getReportExportAttr();
    }

    public void setReportExportAttr(ReportExportAttr exportAttr) {
        book().setReportExportAttr(exportAttr);
    }

    public TableData getTableData(String name) {
        return book().getTableData(name);
    }

    public Iterator getTableDataNameIterator() {
        return book().getTableDataNameIterator();
    }

    public void putTableData(String name, TableData tableData) {
        book().putTableData(name, tableData);
    }

    public void removeTableData(String name) {
        book().removeTableData(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        return book().renameTableData(oldName, newName);
    }

    public void clearAllTableData() {
        book().clearAllTableData();
    }

    /**
     * Reads into whatever book() returns, so a non-independent delegate changes the cached book.
     */
    public void readXML(XMLableReader reader) {
        book().readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        book().writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        // The entry is shared. A copy already made is cloned so two delegates never edit one book;
        // with no copy yet, each makes its own on first use.
        WorkBookTemplateDelegate d = (WorkBookTemplateDelegate) super.clone();
        if (copy != null) {
            d.copy = (TemplateWorkBook) copy.clone();
        }
        return d;
    }
}
