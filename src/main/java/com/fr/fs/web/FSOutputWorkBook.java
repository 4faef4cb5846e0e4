/*
 * Wraps a file path as a template workbook whose only working job is to load an already computed
 * page workbook from that file. execute decodes the stored path with CodeUtils.decodeText, opens
 * the file and lets a new PageRWorkBook read the stream. If reading fails, the error is logged and
 * the freshly built, unfilled workbook is returned anyway. The editing, table-data, write, form,
 * analysis and recalculation methods throw UnsupportedOperationException. The attribute and report
 * lookups return null, zero or false, so callers see a book with no reports or parameters.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;

public class FSOutputWorkBook implements TemplateWorkBook {

	/**
	 * Kept in the encoded form that CodeUtils.decodeText expects and decoded only when execute
	 * runs, so constructing an instance never touches the file system.
	 */
	private String path;
	
	
	public FSOutputWorkBook(String path) {
		this.path = path;
	}
	
	@Override
	public PageWorkBook execute(Map parameterMap, Actor sessionIDInfor) {
		PageRWorkBook pageRWorkBook = new PageRWorkBook();
		File file;
		try {
			// The path is decoded and the file reopened on every call, so one instance can be
			// executed many times and each call yields a new workbook read afresh; the parameter
			// map and actor are not used.
			file = new File(CodeUtils.decodeText(this.path));
			pageRWorkBook.readStream(new FileInputStream(file));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		
		return pageRWorkBook;
	}
	
	/**
	 * Delegates to Object.clone, so a successful copy holds the same path string and reads the
	 * same file.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public WriteWorkBook execute4Write(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FormWorkBook execute4Form(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null and the setter below discards its argument, so no parameter attribute can ever
	 * be attached to this book.
	 */
	@Override
	public ReportParameterAttr getReportParameterAttr() {
		return null;
	}

	@Override
	public void setReportParameterAttr(ReportParameterAttr parameterAttr) {
		
	}

	@Override
	public void addReport(TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addReport(String reportName, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearAllTableData() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Report lookups describe an empty book: the count is 0 and any index, negative or not, gets
	 * null with no range check.
	 */
	@Override
	public Report getReport(int i) {
		return null;
	}

	@Override
	public int getReportCount() {
		return 0;
	}

	@Override
	public ECReport getElementCaseReport(int i) {
		return null;
	}

	@Override
	public WorkSheet getTemplateElementCaseReport(int i) {
		return null;
	}

	@Override
	public boolean isElementCaseBook() {
		return false;
	}

	@Override
	public int getReportIndex(TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getReportName(int i) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Web attributes can be neither read nor set: the getter returns null and setReportWebAttr
	 * throws.
	 */
	@Override
	public ReportWebAttr getReportWebAttr() {
		return null;
	}

	@Override
	public TableData getTableData(String tableDataName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator getTableDataNameIterator() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putTableData(String tableDataName, TableData tableData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeReport(String reportName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeReport(int i) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeReports() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeTableData(String tableDataName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReport(int i, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReport(int i, String reportName, TemplateReport report) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReportName(int i, String reportName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReportWebAttr(ReportWebAttr webAttr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Calculator prepare4Recalculate(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void recalculate(Calculator calculator) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Export attributes behave the same way: reading gives null and setting throws.
	 */
	@Override
	public ReportExportAttr getReportExportAttr() {
		return null;
	}

	@Override
	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Parameters passed here are discarded, and getParameters returns null, matching execute
	 * ignoring its parameter map.
	 */
	@Override
	public void apply4Parameters(Map parameterMap) {
		
	}

	@Override
	public Parameter[] getParameters() {
		return null;
	}

	@Override
	public TemplateReport getTemplateReport(int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Neither analysis nor edit execution is supported; execute is the only way to obtain a
	 * workbook from this class.
	 */
	@Override
	public AnalyWorkBook execute4Analysis(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public AnalyWorkBook execute4Edit(Map parameterMap) {
		throw new UnsupportedOperationException();
	}

	
}
