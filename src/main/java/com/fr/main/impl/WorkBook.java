package com.fr.main.impl;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.io.XMLReadHelper;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.AbstractActor;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The template book (.cpt): named sheets, data sets, parameters, web and export settings.
 * The file is one XML element &lt;WorkBook&gt; holding TableDataMap, ReportWebAttr, ReportExportAttr,
 * ReportParameterAttr and a &lt;Report class name&gt; element per sheet.
 */
public class WorkBook extends IOFile implements TemplateWorkBook {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "WorkBook";

    /**
     * names and reports are parallel: the name at index i belongs to the sheet at index i, so
     * every change to one list makes the matching change to the other.
     */
    private List<String> names = new ArrayList<String>();
    private List<TemplateReport> reports = new ArrayList<TemplateReport>();
    private ReportParameterAttr reportParameterAttr;
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;

    public WorkBook() {
    }

    // ---- sheets ----

    public void addReport(TemplateReport report) {
        addReport(null, report);
    }

    public void addReport(String reportName, TemplateReport report) {
        // A null sheet is ignored, which keeps both lists the same length.
        if (report == null) {
            return;
        }
        // An unnamed sheet is named after its position, so the third sheet becomes "sheet3". Names
        // are not checked for uniqueness: a book whose only sheet is named "sheet2" names its next
        // unnamed sheet "sheet2" too, and removeReport(String) then acts on the first of them.
        names.add(reportName == null ? "sheet" + (reports.size() + 1) : reportName);
        reports.add(report);
        // Each sheet is pointed back at the book holding it; setReport and clone do the same.
        report.setTemplateWorkBook(this);
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return getTemplateReport(index);
    }

    public TemplateReport getTemplateReport(int index) {
        return index < 0 || index >= reports.size() ? null : reports.get(index);
    }

    public ECReport getElementCaseReport(int index) {
        TemplateReport r = getTemplateReport(index);
        return r instanceof ECReport ? (ECReport) r : null;
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        TemplateReport r = getTemplateReport(index);
        return r instanceof WorkSheet ? (WorkSheet) r : null;
    }

    public boolean isElementCaseBook() {
        for (TemplateReport r : reports) {
            // An empty book counts as all grids.
            if (!r.isElementCaseReport()) {
                return false;
            }
        }
        return true;
    }

    public int getReportIndex(TemplateReport report) {
        // indexOf compares with equals, so a different but equal sheet is found too; the result is
        // -1 when none matches.
        return reports.indexOf(report);
    }

    public String getReportName(int index) {
        return index < 0 || index >= names.size() ? null : names.get(index);
    }

    public void setReportName(int index, String reportName) {
        // An index out of range is ignored.
        if (index >= 0 && index < names.size()) {
            names.set(index, reportName);
        }
    }

    public void removeReport(String reportName) {
        int i = names.indexOf(reportName);
        if (i >= 0) {
            removeReport(i);
        }
    }

    public void removeReport(int index) {
        // Both lists lose the same index, so later sheets and their names move down together.
        if (index >= 0 && index < reports.size()) {
            reports.remove(index);
            names.remove(index);
        }
    }

    public void removeReports() {
        reports.clear();
        names.clear();
    }

    public void setReport(int index, TemplateReport report) {
        // Keeps the current name. At index == count the name is null, so the appended sheet gets a
        // default one.
        setReport(index, getReportName(index), report);
    }

    public void setReport(int index, String reportName, TemplateReport report) {
        // A valid index with a null sheet changes nothing. The index just past the end appends,
        // and any other index is ignored.
        if (index >= 0 && index < reports.size() && report != null) {
            reports.set(index, report);
            names.set(index, reportName);
            report.setTemplateWorkBook(this);
        } else if (index == reports.size()) {
            addReport(reportName, report);
        }
    }

    // ---- settings ----

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr parameterAttr) {
        this.reportParameterAttr = parameterAttr;
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr webAttr) {
        this.reportWebAttr = webAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr exportAttr) {
        this.reportExportAttr = exportAttr;
    }

    // ---- parameters ----

    /**
     * The book's own parameters, then those its data sets ask for that the book doesn't name.
     */
    public Parameter[] getParameters() {
        // Keyed by lower-case name, so names differing only in case are one parameter. The book's
        // own parameters come first and win, and among the data sets the first to ask for a name
        // wins. Example: book parameter "Area" and a data set asking for "area" and "Year" give
        // [Area, Year].
        Map<String, Parameter> map = new LinkedHashMap<String, Parameter>();
        if (reportParameterAttr != null) {
            Parameter[] ps = reportParameterAttr.getParameters();
            for (int i = 0; i < ps.length; i++) {
                map.put(ps[i].getName().toLowerCase(), ps[i]);
            }
        }
        Calculator c = Calculator.createCalculator();
        // Data sets are asked for their parameters with this book in the calculator as their
        // TableDataSource.
        c.setAttribute(TableDataSource.class, this);
        for (Iterator it = getTableDataNameIterator(); it.hasNext(); ) {
            TableData td = getTableData((String) it.next());
            ParameterProvider[] ps = td == null ? null : td.getParameters(c);
            for (int i = 0; ps != null && i < ps.length; i++) {
                if (ps[i] != null && ps[i].getName() != null && !map.containsKey(ps[i].getName().toLowerCase())) {
                    // A data set's parameter becomes a new Parameter, named as the data set gives
                    // it.
                    map.put(ps[i].getName().toLowerCase(), new Parameter(ps[i].getName(), ps[i].getValue()));
                }
            }
        }
        return map.values().toArray(new Parameter[map.size()]);
    }

    /**
     * Puts each parameter's default (a formula's value) into the map where the map has no value for it.
     */
    public void apply4Parameters(Map parameterMap) {
        // A null map has nowhere to take the defaults.
        if (parameterMap == null) {
            return;
        }
        Parameter[] ps = getParameters();
        Calculator c = null;
        for (int i = 0; i < ps.length; i++) {
            String name = ps[i].getName();
            // A name counts as present when a key equal in any case has a non-null value. A key
            // holding null is filled.
            if (name == null || containsIgnoreCase(parameterMap, name)) {
                continue;
            }
            Object v = ps[i].getValue();
            if (v instanceof Formula) {
                if (c == null) {
                    // Made at most once, and only when some default is a formula.
                    c = prepare4Recalculate(parameterMap);
                }
                try {
                    v = c.evalValue(((Formula) v).getContent());
                } catch (UtilEvalError e) {
                    // A failing default formula leaves the parameter without a value rather than
                    // failing the call.
                    v = null;
                }
            }
            // Null defaults are not put, so this never adds a null value.
            if (v != null) {
                parameterMap.put(name, v);
            }
        }
    }

    private static boolean containsIgnoreCase(Map map, String name) {
        for (Object key : map.keySet()) {
            if (key instanceof String && ((String) key).equalsIgnoreCase(name) && map.get(key) != null) {
                return true;
            }
        }
        return false;
    }

    public Calculator prepare4Recalculate(Map parameterMap) {
        Calculator c = Calculator.createCalculator();
        c.setAttribute(TableDataSource.class, this);
        // A null map gives an empty namespace.
        c.pushNameSpace(ParameterMapNameSpace.create(parameterMap == null ? new HashMap() : parameterMap));
        return c;
    }

    /**
     * Calculates the parameters' default formulas (their results are kept in the formulas).
     */
    public void recalculate(Calculator calculator) {
        Parameter[] ps = getParameters();
        for (int i = 0; i < ps.length; i++) {
            if (ps[i].getValue() instanceof Formula) {
                try {
                    // A failing formula gets a null result, and the others are still calculated.
                    calculator.eval((Formula) ps[i].getValue());
                } catch (UtilEvalError e) {
                    ((Formula) ps[i].getValue()).setResult(null);
                }
            }
        }
    }

    // ---- execution ----

    /**
     * Calculates every sheet with the parameters (the defaults added where missing).
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        // Works on a copy, so the caller's map doesn't gain the defaults.
        Map params = new HashMap();
        if (parameterMap != null) {
            params.putAll(parameterMap);
        }
        apply4Parameters(params);
        // An AbstractActor picks its own executer; any other actor gets the plain
        // WorkBookExecuter.
        return (actor instanceof AbstractActor ? ((AbstractActor) actor).createWorkBookExecuter(this, params) : new WorkBookExecuter(this, params, actor)).execute();
    }

    public WriteWorkBook execute4Write(Map parameterMap) {
        ResultWorkBook book = execute(parameterMap, ActorFactory.getActor("write"));
        if (book instanceof WriteWorkBook) {
            return (WriteWorkBook) book;
        }
        // The write actor may give a book that isn't a WriteWorkBook; that is refused here.
        throw new UnsupportedOperationException("no write sheets: the write module makes them");
    }

    public FormWorkBook execute4Form(Map parameterMap) {
        ResultWorkBook book = execute(parameterMap, ActorFactory.getActor("form"));
        if (book instanceof FormWorkBook) {
            return (FormWorkBook) book;
        }
        throw new UnsupportedOperationException("no form sheets: the form module makes them");
    }

    /**
     * Calculates every sheet for the analysis (view) mode.
     */
    public AnalyWorkBook execute4Analysis(Map parameterMap) {
        Map params = new HashMap();
        if (parameterMap != null) {
            params.putAll(parameterMap);
        }
        apply4Parameters(params);
        // Always the plain WorkBookExecuter, here with view mode set. The result is cast
        // unchecked, so any other book type throws ClassCastException.
        WorkBookExecuter executer = new WorkBookExecuter(this, params, ActorFactory.getActor("view"));
        executer.setViewMode(true);
        return (AnalyWorkBook) executer.execute();
    }

    public AnalyWorkBook execute4Edit(Map parameterMap) {
        // Edit is the same calculation as analysis.
        return execute4Analysis(parameterMap);
    }

    // ---- file ----

    /**
     * Reads a template (encrypted ones are decoded first). A file whose root is not WorkBook, or
     * with a part that can't be read, is refused with an exception.
     */
    public void readStream(InputStream in) throws Exception {
        XMLableReader reader = XMLReadHelper.createXMLableReader(XMLEncryptUtils.decodeInputStream(in), "UTF-8");
        if (reader == null) {
            throw new IllegalArgumentException("empty template");
        }
        // Checked before any child is read, so a foreign file changes nothing in the book.
        if (!XML_TAG.equals(reader.getTagName())) {
            throw new IllegalArgumentException("not a template: root element is " + reader.getTagName());
        }
        this.xmlVersion = reader.getXMLVersion();
        reader.readXMLObject(this);
    }

    protected String openTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled; the root's attributes are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("TableDataMap".equals(tag)) {
            super.readXML(reader);
        } else if (ReportWebAttr.XML_TAG.equals(tag)) {
            // Each settings element replaces the object before it, so if one repeats only the last
            // is kept.
            reportWebAttr = new ReportWebAttr();
            reader.readXMLObject(reportWebAttr);
        } else if ("ReportExportAttr".equals(tag)) {
            reportExportAttr = new ReportExportAttr();
            reader.readXMLObject(reportExportAttr);
        } else if ("ReportParameterAttr".equals(tag)) {
            reportParameterAttr = new ReportParameterAttr();
            reader.readXMLObject(reportParameterAttr);
        } else if ("Report".equals(tag)) {
            readReport(reader);
        } else if ("DesignerVersion".equals(tag) || "PreviewType".equals(tag)) {
            readExtra(reader);
        } else {
            // An element not listed here fails the whole read.
            throw new IllegalArgumentException("unknown element <" + tag + "> in template");
        }
    }

    private void readReport(XMLableReader reader) {
        // A Report without a class is read as a WorkSheet; without a name it gets a default name.
        String cls = reader.getAttrAsString("class", WorkSheet.class.getName());
        String name = reader.getAttrAsString("name", null);
        TemplateReport report;
        try {
            // Loaded without initializing, so a class that isn't a TemplateReport never runs its
            // static initializer here.
            Class c = Class.forName(cls, false, WorkBook.class.getClassLoader());
            if (!TemplateReport.class.isAssignableFrom(c)) {
                throw new IllegalArgumentException("not a template sheet: " + cls);
            }
            // Needs an accessible no-argument constructor; without one the failure is wrapped
            // below.
            report = (TemplateReport) c.getDeclaredConstructor().newInstance();
        } catch (IllegalArgumentException e) {
            // The refusal above is passed on as is, not wrapped again.
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("can't make sheet " + cls, e);
        }
        final TemplateReport r = report;
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader child) {
                r.readXML(child);
            }
        });
        // Added only after its content is read.
        addReport(name, report);
    }

    /**
     * Writes the book's content (the root element's children).
     */
    protected void mainContent(XMLPrintWriter writer) {
        Iterator it = getTableDataNameIterator();
        // No TableDataMap element is written when there are no data sets.
        if (it.hasNext()) {
            writer.startTAG("TableDataMap");
            while (it.hasNext()) {
                String name = (String) it.next();
                DataCoreXmlUtils.writeXMLTableData(writer, getTableData(name), name);
            }
            writer.end();
        }
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        if (reportExportAttr != null) {
            reportExportAttr.writeXML(writer);
        }
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
        for (int i = 0; i < reports.size(); i++) {
            TemplateReport r = reports.get(i);
            // The class and name attributes are what readReport reads back.
            writer.startTAG("Report").attr("class", r.getClass().getName()).attr("name", names.get(i));
            r.writeXML(writer);
            writer.end();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        mainContent(writer);
    }

    /**
     * A copy: sheets, data sets and settings are copied too.
     */
    public Object clone() throws CloneNotSupportedException {
        WorkBook wb = (WorkBook) super.clone();
        // Names are Strings, so copying the list is enough.
        wb.names = new ArrayList<String>(names);
        wb.reports = new ArrayList<TemplateReport>();
        for (TemplateReport r : reports) {
            TemplateReport c = (TemplateReport) r.clone();
            // Each copied sheet points at the copy, not at the original book.
            c.setTemplateWorkBook(wb);
            wb.reports.add(c);
        }
        if (reportParameterAttr != null) {
            wb.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        if (reportWebAttr != null) {
            wb.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
        }
        if (reportExportAttr != null) {
            wb.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
        }
        return wb;
    }

    /**
     * Same sheets (names and content), data sets and settings.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof WorkBook)) {
            return false;
        }
        WorkBook o = (WorkBook) obj;
        // Web settings are not compared, so books differing only in them are equal.
        if (!names.equals(o.names) || !reports.equals(o.reports)
                || !ComparatorUtils.equals(reportParameterAttr, o.reportParameterAttr)
                || !ComparatorUtils.equals(reportExportAttr, o.reportExportAttr)) {
            return false;
        }
        // Data sets count by their names, in order; their content is not compared.
        List<String> a = new ArrayList<String>();
        for (Iterator it = getTableDataNameIterator(); it.hasNext(); ) {
            a.add((String) it.next());
        }
        List<String> b = new ArrayList<String>();
        for (Iterator it = o.getTableDataNameIterator(); it.hasNext(); ) {
            b.add((String) it.next());
        }
        return a.equals(b);
    }

    public int hashCode() {
        // Built from the names only. Equal books have equal names, so this agrees with equals.
        return names.hashCode();
    }
}
