package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The common part of calculated grid sheets: result cells, the template row/column each result
 * row/column came from, row and column privilege controls and the result book.
 */
public abstract class AbstractResECWorkSheet extends AbstractElementCase implements ResultECReport {

    private static final long serialVersionUID = 1L;

    private transient ResultWorkBook resultWorkBook;
    protected int[] rowMappingArray = new int[0];
    protected int[] columnMappingArray = new int[0];
    private UnitRectangle bounds;
    private transient TemplateElementCase template;
    private transient TableDataSource tableDataSource;
    private Map<Integer, ColumnRowPrivilegeControl> rowPrivileges = new HashMap<Integer, ColumnRowPrivilegeControl>();
    private Map<Integer, ColumnRowPrivilegeControl> columnPrivileges = new HashMap<Integer, ColumnRowPrivilegeControl>();

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook book) {
        this.resultWorkBook = book;
    }

    public FineBook getBook() {
        return resultWorkBook;
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce instanceof ResultCellElement ? (ResultCellElement) ce : null;
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray == null ? new int[0] : rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray == null ? new int[0] : columnMappingArray;
    }

    /**
     * Adds a calculated cell at its place.
     */
    public void addCellElement(ResultCellElement cell) {
        putCellElement(cell, true);
    }

    public void addCellElement(ResultCellElement cell, boolean override) {
        putCellElement(cell, override);
    }

    public boolean removeCellElement(ResultCellElement cell) {
        if (cell != null && getCellElement(cell.getColumn(), cell.getRow()) == cell) {
            removeCellElement(cell.getColumn(), cell.getRow());
            return true;
        }
        return false;
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        CellElement ce = removeCellElement(column, row);
        return ce instanceof ResultCellElement ? (ResultCellElement) ce : null;
    }

    protected CellElement createCellElement(int column, int row, Object value) {
        return new DefaultPageCellElement(column, row, value);
    }

    protected CellElement createCellElementForXML() {
        return new DefaultPageCellElement();
    }

    /**
     * The whole grid: from the top left, as wide and high as its columns and rows.
     */
    public UnitRectangle getBounds() {
        if (bounds != null) {
            return bounds;
        }
        return new UnitRectangle(FU.ZERO, FU.ZERO, columnWidthList.getRangeValueFromZero(getColumnCount()),
                rowHeightList.getRangeValueFromZero(getRowCount()));
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * A plain grid sheet has no free-layout blocks.
     */
    public ResultBlock getResultBlock(int index) {
        return null;
    }

    // ---- privileges ----

    private static void add(Map<Integer, ColumnRowPrivilegeControl> map, int index, String name) {
        ColumnRowPrivilegeControl c = map.get(Integer.valueOf(index));
        if (c == null) {
            c = new ColumnRowPrivilegeControl();
            map.put(Integer.valueOf(index), c);
        }
        c.addInvisibleRole(name);
    }

    private static void remove(Map<Integer, ColumnRowPrivilegeControl> map, int index, String name) {
        ColumnRowPrivilegeControl c = map.get(Integer.valueOf(index));
        if (c != null) {
            c.removeInvisibleRole(name);
        }
    }

    public void addRowPrivilegeControl(int row, String name) {
        add(rowPrivileges, row, name);
    }

    public void addColumPrivilegeControl(int column, String name) {
        add(columnPrivileges, column, name);
    }

    public void removeRowPrivilegeControl(int row, String name) {
        remove(rowPrivileges, row, name);
    }

    public void removeColumPrivilegeControl(int column, String name) {
        remove(columnPrivileges, column, name);
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return rowPrivileges.get(Integer.valueOf(row));
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return columnPrivileges.get(Integer.valueOf(column));
    }

    // ---- pages and recalculation ----

    /**
     * The pages of the sheet, made by the page set the page module registers as "ArrayPageSet"
     * (constructor (ResultECReport, PaperSettingProvider)); null when none is registered.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return (PageSetProvider) StableFactory.createNewObject("ArrayPageSet", new Object[]{this, paperSetting});
    }

    /**
     * Keeps the template sheet and data sets the sheet was calculated from, so it can be calculated
     * again with other parameters.
     */
    public void setSource(TemplateElementCase template, TableDataSource tableDataSource) {
        this.template = template;
        this.tableDataSource = tableDataSource;
    }

    /**
     * Calculates the sheet again from its template with the parameters; nothing changes for a
     * sheet that keeps no template.
     */
    public void recalculate(Report parameterReport, Map params) {
        recalculate(parameterReport, params, false);
    }

    /**
     * As recalculate, giving back the cells whose values changed (all cells of rows and columns that
     * came or went included).
     */
    public List recalculate(Report parameterReport, Map params, boolean isWriting) {
        List changed = new ArrayList();
        if (template == null) {
            return changed;
        }
        SheetExecuter executer = new SheetExecuter(template, tableDataSource, params);
        executer.setViewMode(this instanceof AnalysisRWorkSheet);
        AbstractResECWorkSheet fresh = executer.executeSheet();
        Iterator it = fresh.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            CellElement before = getCellElement(ce.getColumn(), ce.getRow());
            if (before == null || !ComparatorUtils.equals(before.getValue(), ce.getValue())) {
                changed.add(ce);
            }
        }
        Iterator oldIt = cellIterator();
        while (oldIt.hasNext()) {
            CellElement ce = (CellElement) oldIt.next();
            if (fresh.getCellElement(ce.getColumn(), ce.getRow()) == null) {
                changed.add(ce);
            }
        }
        this.cells = fresh.cells;
        cellsChanged();
        this.floats = fresh.floats;
        this.rowHeightList = fresh.rowHeightList;
        this.columnWidthList = fresh.columnWidthList;
        this.rowMappingArray = fresh.rowMappingArray;
        this.columnMappingArray = fresh.columnMappingArray;
        return changed;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResECWorkSheet ws = (AbstractResECWorkSheet) super.clone();
        ws.rowMappingArray = rowMappingArray.clone();
        ws.columnMappingArray = columnMappingArray.clone();
        ws.rowPrivileges = new HashMap<Integer, ColumnRowPrivilegeControl>(rowPrivileges);
        ws.columnPrivileges = new HashMap<Integer, ColumnRowPrivilegeControl>(columnPrivileges);
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> e : ws.rowPrivileges.entrySet()) {
            e.setValue((ColumnRowPrivilegeControl) e.getValue().clone());
        }
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> e : ws.columnPrivileges.entrySet()) {
            e.setValue((ColumnRowPrivilegeControl) e.getValue().clone());
        }
        return ws;
    }

    /**
     * Writes the sheet whole as one HTML table into the tag (the analysis view and the ad hoc
     * analysis content).
     */
    public void writeHtml(Tag tag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repository) {
        tag.sub(htmlWriter.writeReportToHtml(new WebElementReportCase(this, repository), reportIndex, cellWriter, repository));
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
    }
}
