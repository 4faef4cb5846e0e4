package com.fr.main.workbook;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelReport;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common part of calculated books: named result sheets, the parameter values they were
 * calculated with, the data sets of their template, and web/export settings.
 */
public abstract class AbstractResWorkBook implements ResultWorkBook {

    private static final long serialVersionUID = 1L;

    /**
     * names and reports are parallel: index i in one matches index i in the other, and every add
     * or remove changes both.
     */
    protected List<String> names = new ArrayList<String>();
    protected List<ResultReport> reports = new ArrayList<ResultReport>();
    protected Map executeParameters;
    protected Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;

    public AbstractResWorkBook() {
        this(new HashMap());
    }

    public AbstractResWorkBook(Map executeParameters) {
        this.executeParameters = executeParameters == null ? new HashMap() : executeParameters;
    }

    /**
     * The parameter values the book was calculated with.
     */
    public Map getExecuteParameters() {
        return executeParameters;
    }

    public void addReport(String name, ResultReport report) {
        // The default name counts the sheets before this one is added: with two sheets already, an
        // unnamed third is "sheet3". A given name isn't checked against the others, so names can
        // repeat.
        names.add(name == null ? "sheet" + (reports.size() + 1) : name);
        reports.add(report);
        // an export's sheet (ExcelReport) belongs to no book and refuses one
        if (!(report instanceof ExcelReport)) {
            report.setResultWorkBook(this);
        }
    }

    public void addReport(ResultReport report) {
        addReport(null, report);
    }

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        return getResultReport(index);
    }

    public ResultReport getResultReport(int index) {
        // Out of range gives null rather than an exception; getReportName does the same.
        return index < 0 || index >= reports.size() ? null : reports.get(index);
    }

    public String getReportName(int index) {
        return index < 0 || index >= names.size() ? null : names.get(index);
    }

    public void removeReport(int index) {
        // Out of range is ignored; both lists lose the same index so they stay aligned.
        if (index >= 0 && index < reports.size()) {
            reports.remove(index);
            names.remove(index);
        }
    }

    public boolean isElementCaseBook() {
        // A book with no sheets counts as an element-case book.
        for (ResultReport r : reports) {
            if (!r.isElementCaseReport()) {
                return false;
            }
        }
        return true;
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

    /**
     * Each sheet's pages chained, made by the page module's "PageSetChain" (constructor
     * (PageSetProvider[])); null when none is registered.
     */
    public PageSetChainProvider generateReportPageSet(List paperSettingList) {
        PageSetProvider[] sets = new PageSetProvider[reports.size()];
        for (int i = 0; i < sets.length; i++) {
            // With a null or short list, the sheets past its end get a null paper setting.
            PaperSettingProvider ps = paperSettingList != null && i < paperSettingList.size()
                    ? (PaperSettingProvider) paperSettingList.get(i) : null;
            sets[i] = reports.get(i).generateReportPageSet(ps);
        }
        // The array is wrapped so it goes to the constructor as one argument rather than being
        // taken as the argument list.
        return (PageSetChainProvider) StableFactory.createNewObject("PageSetChain", new Object[]{sets});
    }

    // ---- data sets ----

    public TableData getTableData(String name) {
        return name == null ? null : tableDataMap.get(name);
    }

    public Iterator getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }

    public void putTableData(String name, TableData tableData) {
        // A null name or data set is dropped without notice; readXML relies on this for entries
        // with no name.
        if (name != null && tableData != null) {
            tableDataMap.put(name, tableData);
        }
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        // In each refused case the map is left as it was, including when newName is already taken.
        if (oldName == null || newName == null || !tableDataMap.containsKey(oldName) || tableDataMap.containsKey(newName)) {
            return false;
        }
        // Rebuilt so the data set keeps its place: order a, b, c with b renamed to x gives a, x,
        // c.
        Map<String, TableData> renamed = new LinkedHashMap<String, TableData>();
        for (Map.Entry<String, TableData> e : tableDataMap.entrySet()) {
            renamed.put(ComparatorUtils.equals(e.getKey(), oldName) ? newName : e.getKey(), e.getValue());
        }
        // A new map object, so an iterator taken earlier from getTableDataNameIterator still walks
        // the old names.
        tableDataMap = renamed;
        return true;
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    // ---- XML: <WorkBook> with Report children ----

    /**
     * The root element's name.
     */
    public abstract String openTag();

    /**
     * Writes the sheets (the root element's content).
     */
    public abstract void mainContentWriteXML(XMLPrintWriter writer);

    /**
     * Reads a book written by export.
     */
    public abstract void readStream(InputStream in) throws Exception;

    /**
     * Writes the book as XML; false when it can't be written.
     */
    public boolean export(OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG(openTag());
        mainContentWriteXML(writer);
        writer.end();
        writer.flush();
        return true;
    }

    /**
     * Only the content; export adds the root element around it.
     */
    public void writeXML(XMLPrintWriter writer) {
        mainContentWriteXML(writer);
    }

    public void readXML(XMLableReader reader) {
        // Only the TableDataMap child is read here; subclasses read the sheets.
        if (reader.isChildNode() && "TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                        putTableData(r.getAttrAsString("name", null), DataCoreXmlUtils.readXMLTableData(r));
                    }
                }
            });
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResWorkBook b = (AbstractResWorkBook) super.clone();
        // The clone gets its own lists and sheets, and each sheet is pointed at the clone. The
        // data sets and parameter values are shared with the original, but held in new maps.
        b.names = new ArrayList<String>(names);
        b.reports = new ArrayList<ResultReport>();
        for (ResultReport r : reports) {
            ResultReport c = (ResultReport) r.clone();
            if (!(c instanceof ExcelReport)) {
                c.setResultWorkBook(b);
            }
            b.reports.add(c);
        }
        b.tableDataMap = new LinkedHashMap<String, TableData>(tableDataMap);
        b.executeParameters = new HashMap(executeParameters);
        return b;
    }

    /**
     * Writes the book's data sets as a TableDataMap element.
     */
    protected void writeTableDataMap(XMLPrintWriter writer) {
        // An empty map writes no element at all; reading such a book leaves the map empty.
        if (tableDataMap.isEmpty()) {
            return;
        }
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> e : tableDataMap.entrySet()) {
            DataCoreXmlUtils.writeXMLTableData(writer, e.getValue(), e.getKey());
        }
        writer.end();
    }
}
