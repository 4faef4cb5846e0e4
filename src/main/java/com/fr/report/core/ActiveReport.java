/*
 * An abstract PageECReport that wraps one WorkSheet, the packee, and holds a ResultWorkBook
 * reference. Header, footer, page attributes, settings, row heights and column widths are read
 * from and written to the wrapped sheet. Book-level getters return the workbook field, which stays
 * null until setResultWorkBook is called. Cell, float-element, recalculation, paging, XML and
 * row/column editing methods throw UnsupportedOperationException. Privilege-control methods do
 * nothing, and their getters return null. clone() gives the copy the sheet's own clone, while the
 * workbook reference stays shared.
 */
package com.fr.report.core;

import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ActiveReport 相对于电子表格被报表化的表格.
 * </p>
 * 
 * 一个ActiveReport就相当于对应着一个电子表格.<br>
 * 大部分单元格操作不被支持, 页眉页脚、页面属性、行高列宽等委托给被包装的电子表格.
 */
public abstract class ActiveReport implements PageECReport {

    /**
     * Built once when the class loads, so the localized text comes from whatever locale is active
     * at that moment, framed by runs of asterisks on both sides.
     */
    protected static final String ALERT_INFO = "***********"
            + Inter.getLocText("Layer_Report_alert_info") + "***********";
            
	/**
	 * 电子表格.
	 */
    protected WorkSheet packee;
    
    /**
     * 电子表格工作簿.
     */
    protected ResultWorkBook workbook;
    
    /**
     * Only the sheet is set here; the workbook stays null until setResultWorkBook. A null sheet is
     * accepted, but every delegating getter and setter below then throws NullPointerException.
     */
    public ActiveReport(WorkSheet packee) {
        this.packee = packee;
    }
    
    /**
     * 获取数据源
     */
    public TableDataSource getTableDataSource(){
    	// The workbook doubles as the table data source, so this returns null until
    	// setResultWorkBook has been called.
    	return this.workbook;
    }
    
    /**
     * 获得FT Book
     * @return FT Book
     */
    public FineBook getBook() {
        // Returns the same workbook object as getTableDataSource and getResultWorkBook, seen as a
        // FineBook.
        return this.workbook;
    }
    
    /**
     * 获得ResultWorkBook
     * @return ResultWorkBook
     */
    public ResultWorkBook getResultWorkBook() {
        return this.workbook;
    }
    
    /**
     * Returns the wrapper itself, not the wrapped sheet, so callers asking for the Report keep
     * going through these delegations and exceptions.
     */
    public Report getReport() {
        return this;
    }

    /**
     * 不支持, 直接抛出异常.
     */
    public Iterator iteratorOfElementCase() {
        // Element-case iteration is not offered through this wrapper; callers must go to the sheet
        // directly.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Get Writer Footer
     * 
     * @param currentPageNumber
     *            页号
     * @return Footer
     */
    public ReportHFProvider getFooter(int currentPageNumber) {
        // The page number is passed through unchanged, so which footer applies to which page is
        // decided entirely by the sheet.
        return this.packee.getFooter(currentPageNumber);
    }
    
    /**
     * Get Writer Header
     * 
     * @param currentPageNumber
     *            页号
     * @return Header
     */
    public ReportHFProvider getHeader(int currentPageNumber) {
        return this.packee.getHeader(currentPageNumber);
    }
    
 
    /**
     * Get ReportPageAttr
     * 
     * @return ReportPageAttr
     */
    public ReportPageAttrProvider getReportPageAttr() {
        // Page attributes live only in the sheet; this wrapper keeps no copy, so later changes to
        // the sheet show up here.
        return this.packee.getReportPageAttr();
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
     * 获得行高
     * @param rowIdx 行位置坐标
     * @return  行高。
     */
    public FU getRowHeight(int rowIdx){
    	// Returns the sheet's row height as FU, while setRowHeight accepts any UNIT, so the value
    	// read back may be in a different unit type than the one set.
    	return this.packee.getRowHeight(rowIdx);    		
    }
    
    /**
     * 获得列宽
     * @param colIdx 列位置坐标
     * @return  列宽
     */
    public FU getColumnWidth(int colIdx){
    	return this.packee.getColumnWidth(colIdx);    		
    }
    
    /**
     * Set Writer Footer
     * 
     * @param currentPageNumber
     *            页号
     * @param footer
     *            Footer
     */
    public void setFooter(int currentPageNumber, ReportHF footer) {
        // Writes go straight into the wrapped sheet, so any other holder of the same sheet object
        // sees the new footer.
        this.packee.setFooter(currentPageNumber, footer);
    }
    
    /**
     * Set Writer Header
     * 
     * @param currentPageNumber
     *            页号
     * @param header
     *            Header
     */
    public void setHeader(int currentPageNumber, ReportHF header) {
        this.packee.setHeader(currentPageNumber, header);
    }
    
    /**
     * Set ReportPageAttr
     * 
     * @param pageAttr
     *            ReportPageAttr
     */
    public void setReportPageAttr(ReportPageAttrProvider pageAttr) {
        this.packee.setReportPageAttr(pageAttr);
    }
    
    /**
     * Set ReportSettings
     * 
     * @param reportSettings
     *            ReportSettings
     */
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.packee.setReportSettings(reportSettings);
    }

    /**
     * 设置行高。
     * @param rowIdx 行位置坐标。
     * @param rowHeight 行高。
     */
    public void setRowHeight(int rowIdx, UNIT rowHeight) {
        // Row and column sizes are stored only in the sheet; the index is not checked here.
        this.packee.setRowHeight(rowIdx, rowHeight);
    }
    
    /**
     * 设置列宽。
     * @param columnIdx 列位置坐标。
     * @param columnWidth 列宽。
     */
    public void setColumnWidth(int columnIdx, UNIT columnWidth) {
        this.packee.setColumnWidth(columnIdx, columnWidth);
    }

    /**
     * Set ResultWorkBook
     * 
     * @param book
     *            ResultWorkBook
     */
    public void setResultWorkBook(ResultWorkBook book) {
        // The only assignment of workbook; the three book getters above depend on this having been
        // called first.
        this.workbook = book;
    }    

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy shares the workbook with the original;
        // only a non-null packee is replaced by the sheet's clone.
        ActiveReport report = (ActiveReport) super.clone();
        if (this.packee != null) {
            report.packee = (WorkSheet) this.packee.clone();
        }
        return report;
    }

    /**
     * Both recalculate overloads throw, so any calculation has to happen on the sheet or the
     * workbook, not on this wrapper.
     */
    public void recalculate(Report parameterReport, Map params){
    	throw new UnsupportedOperationException("Not supported yet.");
    }

    public List recalculate(Report parameterReport, Map params, boolean isWriting) {
    	throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Pagination is left to concrete subclasses or to other code; here it throws.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reading and writing XML both throw, so this wrapper cannot be serialized through XMLable.
     */
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Structural edits (inserting or removing rows and columns) are refused, which keeps the
     * wrapper from changing the layout it borrows from the sheet.
     */
    public void insertColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void insertRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Cell access is refused. Note the argument order: setCellValue takes column first, while
     * getCellValue takes row first.
     */
    public void setCellValue(int column, int row, Object cellValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object getCellValue(int row, int col) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator getColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void removeAllCellElements() {
    	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void merge(int column, int row, int colSpan, int rowSpan) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator intersect(int column, int row, int colSpan, int rowSpan) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Row and column counts throw, so callers cannot size the grid through this wrapper.
     */
    public int getColumnCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getRowCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator cellIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator getRow(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Every float-element operation below throws, including lookups by name.
     */
    public void addFloatElement(FloatElement floatEle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean removeFloatElement(FloatElement floatEle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void bringFloatElementToFront(FloatElement floatEle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sendFloatElementToBack(FloatElement floatEle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator floatIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Result-cell access and the row and column mapping arrays are likewise unavailable on this
     * wrapper.
     */
    public ResultCellElement getResultCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addCellElement(ResultCellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void addCellElement(ResultCellElement cellElement, boolean replace){
    	throw new UnsupportedOperationException("Not supported yet.");
    }    

    public boolean removeCellElement(ResultCellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The four privilege mutators quietly do nothing. Callers get no error, and nothing is
     * recorded.
     */
    public void addRowPrivilegeControl(int col, String name) {
    }

    public void addColumPrivilegeControl(int col, String name) {
    }

    public void removeColumPrivilegeControl(int col, String name) {
    }

    public void removeRowPrivilegeControl(int col, String name) {
    }

    /**
     * Both privilege getters return null for every index, matching the no-op mutators above.
     */
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int col) {
        return null;
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int col) {
        return null;
    }
    
}
