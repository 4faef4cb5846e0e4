/*
 * Holds the element-case reports of a write-mode workbook, built from a map handed to the parent
 * class, and remembers the template XML version it was calculated from. Reports go in by name
 * through addReport and come back by index as WriteECReport. Export, stream reading and XML output
 * all throw UnsupportedOperationException, so these four methods cannot persist or reload it.
 */
package com.fr.write.main;

import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 写报表单元簿
 *
 */
public class WriteRWorkBook extends AbstractResWorkBook implements WriteWorkBook {

	private XMLVersion xmlVersion;

	public WriteRWorkBook(Map map) {
		super(map);
	}

	/** The version of the template file the book was calculated from; null when not known. */
	public XMLVersion getXmlVersion() {
		return xmlVersion;
	}

	public void setXmlVersion(XMLVersion xmlVersion) {
		this.xmlVersion = xmlVersion;
	}

	public void addReport(String name, WriteECReport report) {
		super.addReport(name, report);
	}

	/**
	 * The cast assumes the report at this index was added as a WriteECReport; any other report
	 * type stored there raises ClassCastException.
	 */
	public WriteECReport getWriteReport(int index) {
		return (WriteECReport) super.getReport(index);
	}

	public boolean isElementCaseBook() {
		return true;
	}

	public boolean export(OutputStream out) {
		throw new UnsupportedOperationException();
	}

	public void readStream(InputStream in) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String openTag() {
		throw new UnsupportedOperationException();
	}

	public void mainContentWriteXML(XMLPrintWriter xmlPrintWriter) {
		throw new UnsupportedOperationException();
	}
}
