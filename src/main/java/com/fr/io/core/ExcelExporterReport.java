/*
 * Presents a rectangular window of a calculated report as a report of its own. The wrapped report
 * (packee) is read through a column and row origin plus a width and height, and nearly every other
 * report operation is refused. Column widths and row heights are looked up in the wrapped report
 * after shifting the index by the origin, while the column and row counts are simply the window
 * size. Cells and floats are reached only through cellIterator and floatIterator, which hand the
 * wrapped report and the window bounds to separate iterator classes. getRow, getCellElement and
 * the editing, XML, cloning and recalculation methods throw UnsupportedOperationException.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.PackedReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no cells of its own; the four window fields are set once in the constructor and nothing
 * here changes them.
 */
public class ExcelExporterReport extends PackedReport {

    /**
     * Top row of the window in the wrapped report; it is added to every row index passed to
     * getRowHeight.
     */
    private int row;

    /**
     * Leftmost column of the window in the wrapped report; it is added to every column index
     * passed to getColumnWidth.
     */
    private int column;

    /**
     * Number of columns the window exposes, returned by getColumnCount; nothing ties it to the
     * wrapped report's own column count.
     */
    private int width;

    /**
     * Number of rows the window exposes, returned by getRowCount.
     */
    private int height;

    /**
     * The origin is passed as column then row, the reverse of the field order; none of the four
     * values is checked against the wrapped report.
     */
    public ExcelExporterReport(ResultECReport report, int column, int row, int width, int height) {
        super(report);
        this.row = row;
        this.column = column;
        this.width = width;
        this.height = height;
    }

    @Override
    public ResultReport getResultReport() {
        // Returns the window itself, not the wrapped report, so callers asking for the result
        // report keep the shifted indices and the restricted behaviour.
        return this;
    }

    public Iterator cellIterator() {
        // Builds a new iterator on every call, passing the wrapped report together with the window
        // bounds rather than this object.
        return new ExcelCellIterator(packee, column, row, width, height);
    }

    @Override
    public int getColumnCount() {
        return width;
    }

    @Override
    public FU getColumnWidth(int columnDored) {
        // Maps a window-relative index into the wrapped report: with an origin column of 3,
        // getColumnWidth(0) reads column 3 and getColumnWidth(2) reads column 5.
        return packee.getColumnWidth(columnDored + column);
    }

    @Override
    public FU getRowHeight(int rowDored) {
        // Same shift for rows: with an origin row of 10, getRowHeight(4) reads row 14 of the
        // wrapped report.
        return packee.getRowHeight(rowDored + row);
    }

    @Override
    public Iterator getRow(int rowDored) {
        // Row access by index is refused; cells are only reachable through cellIterator.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getRowCount() {
        return height;
    }

    public Iterator floatIterator() {
        // Like cellIterator, a fresh iterator per call over the wrapped report and the window
        // bounds.
        return new ExcelFloatIterator(packee, column, row, width, height);
    }

    @Override
    public void addCellElement(CellElement ce) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(CellElement ce, boolean auto) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement getCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getCellValue(int col, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getColumn(int columnDored) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int columnDored) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertRow(int rowDored) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator intersect(int col1, int row1, int col2, int row2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void merge(int col1, int row1, int col2, int row2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeColumn(int columnDored) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeRow(int rowDored) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCellValue(int col, int row, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFloatElement(FloatElement ce) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementForward(FloatElement floatele) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementToFront(FloatElement floatele) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFloatElement(FloatElement floatele) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementBackward(FloatElement floatele) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementToBack(FloatElement floatele) {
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

    @Override
    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean swapCellElement(ColumnRow source, ColumnRow target) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultCellElement getResultCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recalculate(Report source, Map parameters) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List recalculate(Report source, Map parameters, boolean addHF) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Report getReport() {
        // Goes through getResultReport, so it also returns this window.
        return getResultReport();
    }

    @Override
    public void setReport(Report report) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColumnWidth(int column, UNIT w) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRowHeight(int row, UNIT h) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReportPageAttrProvider getReportPageAttr() {
        // Page attributes come straight from the wrapped report and are not adjusted for the
        // window.
        return this.packee.getReportPageAttr();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider settings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Block getBlock(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultBlock getResultBlock(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TableDataSource getTableDataSource() {
        // The window carries no data source; callers receive null.
        return null;
    }

    @Override
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        // Not cached: ReportHelper is asked for the list built from this window on every call, and
        // the same holds for the column width list below.
        return ReportHelper.createRowHeightList(this);
    }

    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }

    /**
     * Row and column privilege controls are ignored here: adds and removes do nothing and both
     * getters return null.
     */
    @Override
    public void addRowPrivilegeControl(int docRowIndex, String name) {

    }

    @Override
    public void addColumPrivilegeControl(int index, String name) {
    }

    @Override
    public void removeColumPrivilegeControl(int index, String name) {
    }

    @Override
    public void removeRowPrivilegeControl(int docRowIndex, String name) {
    }

    @Override
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int docRowIndex) {
        return null;
    }

    @Override
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int index) {
        return null;
    }

}
