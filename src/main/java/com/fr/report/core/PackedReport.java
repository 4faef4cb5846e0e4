/*
 * An abstract ResultECReport that forwards header and footer access, settings, book and workbook
 * access, the two-argument recalculate, and the row and column mapping arrays to a wrapped
 * ResultECReport. The three-argument recalculate, element-case iteration and XML reading and
 * writing all throw. isElementCaseReport reports true unconditionally. clone() replaces the
 * wrapped report with its clone when one is present.
 */
package com.fr.report.core;

import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PackedReport implements ResultECReport {

	private static final long serialVersionUID = -1852168617535607450L;

	/**
	 * Every delegating method dereferences this field, so a null packee makes them throw
	 * NullPointerException.
	 */
	protected ResultECReport packee;	 
	 
	public PackedReport(ResultECReport packee) {
		this.packee = packee;	
	}
	

	/**
	 * Exposes the wrapped report typed only as ResultReport.
	 */
	public ResultReport getPackee() {
		return this.packee;
	}
	
	
	public ReportHFProvider getFooter(int currentPageNumber) {
		return this.packee.getFooter(currentPageNumber);
	}


	public ReportHFProvider getHeader(int currentPageNumber) {
		return this.packee.getHeader(currentPageNumber);
	}

	
    /**
     * Get ReportSettings
     *
     * @return ReportSettings
     */
    public ReportSettingsProvider getReportSettings() {
        return this.packee.getReportSettings();
    }
    
    /**
     * 获得FT Book
     * @return FT Book
     */
    public FineBook getBook() {
        return this.packee.getBook();
    }
    
	public ResultWorkBook getResultWorkBook() {
		return this.packee.getResultWorkBook();
	}
        
    
	public void setFooter(int currentPageNumber, ReportHF footer) {
		this.packee.setFooter(currentPageNumber, footer);
	}
    
	
	public void setHeader(int currentPageNumber, ReportHF header) {
		this.packee.setHeader(currentPageNumber, header);
	}
	
    /**
     * Set ReportSettings
     *
     * @param reportSettings ReportSettings
     */
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.packee.setReportSettings(reportSettings);
    }

	public void setResultWorkBook(ResultWorkBook book) {
		// The workbook is set on the wrapped report; this class keeps no workbook of its own.
		this.packee.setResultWorkBook(book);
	}

	/**
	 * Only the two-argument overload reaches the wrapped report; the writing-mode overload below
	 * throws.
	 */
	public void recalculate(Report parameterReport, Map params){
		this.packee.recalculate(parameterReport, params);
	}

	public List recalculate(Report parameterReport, Map params, boolean isWriting) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    public int[] getRowMappingArray() {
        return this.packee.getRowMappingArray();
    }

    public int[] getColumnMappingArray() {
        return this.packee.getColumnMappingArray();
    }

	/**
	 * Returns true whatever the wrapped report is.
	 */
	public boolean isElementCaseReport() {
		return true;
	}

	public Iterator iteratorOfElementCase() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    public void writeXML(XMLPrintWriter xmlw) {
        throw new UnsupportedOperationException();
    }
    
    public void readXML(XMLableReader reader){
		throw new UnsupportedOperationException();
	}

    @Override
    public Object clone() throws CloneNotSupportedException{
    	// The shallow copy from super.clone is given its own clone of the wrapped report, so that
    	// later changes to one wrapper's packee do not touch the other's.
    	PackedReport report = (PackedReport) super.clone();
    	if(this.packee != null){
    		report.packee = (ResultECReport) this.packee.clone();
    	}
    	return report;
    }
}
