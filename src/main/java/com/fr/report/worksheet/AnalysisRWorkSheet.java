package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.A.BoxSet;
import com.fr.report.core.box.BoxBuilder;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.report.AnalyECReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A calculated grid sheet of the analysis (view) mode: its cells are view cells; it is written
 * whole as one HTML table (writeHtml).
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyECReport {

    private static final long serialVersionUID = 1L;

    public AnalysisRWorkSheet() {
    }

    /**
     * A sheet whose box sets start as those the executer made, [row][column] of the template (the
     * view actor's result sheet); setSource builds them again from the calculated cells.
     */
    public AnalysisRWorkSheet(BoxSet[][] bebs) {
        // Field initializers run before this body, so boxes is already an empty map here. Null
        // rows and null entries are skipped. ColumnRow.valueOf takes the column first.
        for (int r = 0; bebs != null && r < bebs.length; r++) {
            for (int c = 0; bebs[r] != null && c < bebs[r].length; c++) {
                if (bebs[r][c] != null) {
                    boxes.put(ColumnRow.valueOf(c, r), bebs[r][c]);
                }
            }
        }
    }

    // the box sets of the sheet's template cells (built when the template is set)
    private transient TemplateElementCase boxTemplate;
    private transient Map<ColumnRow, BoxElementBox> boxes = new HashMap<ColumnRow, BoxElementBox>();
    // the filters set on the sheet, by template place
    private transient Map<ColumnRow, FilterInfo> filterInfos = new HashMap<ColumnRow, FilterInfo>();
    // for each row (column), the row (column) it had before the view moved or hid rows; null until then
    private int[] rowFilterMarks;
    private int[] columnFilterMarks;

    /**
     * Keeps the template and builds the box sets of the sheet's cells.
     */
    public void setSource(TemplateElementCase template, TableDataSource tableDataSource) {
        super.setSource(template, tableDataSource);
        boxTemplate = template;
        // A null template leaves an empty map, so getBoxElementBox finds nothing rather than
        // failing.
        boxes = template == null ? new HashMap<ColumnRow, BoxElementBox>() : BoxBuilder.build(template, this);
    }

    /**
     * Calculates the sheet again; the new cells get their box sets, the old marks are dropped.
     */
    public List recalculate(Report parameterReport, Map params, boolean isWriting) {
        List changed = super.recalculate(parameterReport, params, isWriting);
        // The box sets are built again from the new cells. The marks refer to the old row and
        // column order, so they are cleared. Without a template, super changed nothing and the
        // marks stay.
        if (boxTemplate != null) {
            boxes = BoxBuilder.build(boxTemplate, this);
            rowFilterMarks = null;
            columnFilterMarks = null;
        }
        return changed;
    }

    /**
     * The box set of the template cell at the place; null when there is none.
     */
    public BoxElementBox getBoxElementBox(ColumnRow templatePlace) {
        return boxes.get(templatePlace);
    }

    public FilterInfo getFilterInfo(ColumnRow templatePlace) {
        return filterInfos.get(templatePlace);
    }

    public void setFilterInfo(ColumnRow templatePlace, FilterInfo info) {
        // A null info clears the filter, so getFilterInfo returns null for that place afterwards.
        if (info == null) {
            filterInfos.remove(templatePlace);
        } else {
            filterInfos.put(templatePlace, info);
        }
    }

    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }

    public void setRowFilterMarks(int[] rowFilterMarks) {
        this.rowFilterMarks = rowFilterMarks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public void setColumnFilterMarks(int[] columnFilterMarks) {
        this.columnFilterMarks = columnFilterMarks;
    }

    /**
     * The height the row has (the default height for a row without one of its own).
     */
    public UNIT getRealRowHeight(int row) {
        return getRowHeight(row);
    }

    public UNIT getRealColumnWidth(int column) {
        return getColumnWidth(column);
    }

    public AnalyCellElement getAnalyCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce instanceof AnalyCellElement ? (AnalyCellElement) ce : null;
    }

    protected CellElement createCellElement(int column, int row, Object value) {
        return new DefaultViewCellElement(column, row, value);
    }

    protected CellElement createCellElementForXML() {
        return new DefaultViewCellElement();
    }
}
