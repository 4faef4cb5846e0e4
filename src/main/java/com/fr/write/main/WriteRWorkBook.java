package com.fr.write.main;

import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 写报表单元簿
 *
 */
public class WriteRWorkBook extends AbstractResWorkBook implements WriteWorkBook {

	public WriteRWorkBook(Map map) {
		super(map);
	}

	public void addReport(String name, WriteECReport report) {
		super.addReport(name, report);
	}

	public WriteECReport getWriteReport(int index) {
		return (WriteECReport) super.getReport(index);
	}

	public boolean isElementCaseBook() {
		return true;
	}

	/**
	 * Export, stream reading and XML writing are not supported; callers get
	 * UnsupportedOperationException.
	 */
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
