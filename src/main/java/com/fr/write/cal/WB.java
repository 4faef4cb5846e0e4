package com.fr.write.cal;

import com.fr.base.Formula;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.general.FRLogger;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassVerifier;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.VerifierProvider;
import com.fr.write.WBProvider;
import com.fr.base.ParameterMapNameSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A calculated sheet in write (fill-in) mode (the "WB" the write actor makes). It keeps the sheet
 * executer that calculated it: written values are put into its cells and the formulas calculated
 * again over them; verifiers and submitters see the written values, one expanded row at a time.
 */
public class WB extends AbstractResECWorkSheet implements WBProvider, WriteECReport, DMLReport,
        CalculatableResWorkSheet, CalculatableReport {

    private static final long serialVersionUID = 1L;

    /**
     * Not serialized. A sheet read back has no executer. Writing then only sets the cell value,
     * and recalculating falls back to the parent class. Appending gives nothing, deleting marks
     * without recalculating, and each template cell counts as its own single copy.
     */
    private transient BoxSheetExecuter se;
    private ReportWriteAttrProvider reportWriteAttr;

    public WB() {
    }

    public void setSE(BoxSheetExecuter sheetExecuter) {
        this.se = sheetExecuter;
    }

    public BoxSheetExecuter getSE() {
        return se;
    }

    public ReportWriteAttrProvider getReportWriteAttr() {
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttrProvider reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    /** The write cell at the place; null when there is none (or not a write cell). */
    public WriteCellElement getWriteCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce instanceof WriteCellElement ? (WriteCellElement) ce : null;
    }

    /**
     * Maps a template cell to the first result cell made from it or from a later template place.
     * Example: row mapping [0, 0, 1, 2, 2] sends template row 1 to result row 2, and template row
     * 5 to row 5 (the length, past the last row).
     */
    public ColumnRow getResultColumnRow(ColumnRow templateColumnRow) {
        int column = first(getColumnMappingArray(), templateColumnRow.getColumn());
        int row = first(getRowMappingArray(), templateColumnRow.getRow());
        return ColumnRow.valueOf(column, row);
    }

    private static int first(int[] mapping, int index) {
        // With no mapping the template index is used as it is.
        if (mapping == null || mapping.length == 0) {
            return index;
        }
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= index) {
                return i;
            }
        }
        return mapping.length;
    }

    // ---- writing ----

    /**
     * Writes the value into the cell and calculates again the formulas; gives the cells that
     * changed (the written one first).
     */
    public List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameters) throws Exception {
        // Without an executer no formula is calculated again, and a missing cell gives an empty
        // list.
        if (se == null) {
            CellElement ce = getCellElement(columnRow.getColumn(), columnRow.getRow());
            List out = new ArrayList();
            if (ce != null) {
                ce.setValue(value);
                out.add(ce);
            }
            return out;
        }
        return se.write(columnRow.getColumn(), columnRow.getRow(), value);
    }

    /**
     * Calculates the formulas again over the values written into the cells (the written values
     * stay; the sheet is not calculated again from its data sets).
     */
    public void recalculate(Report parameterReport, Map params) {
        recalculate(parameterReport, params, true);
    }

    /**
     * With an executer the report, parameters and isWriting are not used: only the written values
     * are calculated over.
     */
    public List recalculate(Report parameterReport, Map params, boolean isWriting) {
        if (se == null) {
            return super.recalculate(parameterReport, params, isWriting);
        }
        return se.recalculateWritten();
    }

    /**
     * Appends an empty copy of the row under it (its data cells empty, its formulas kept) and
     * calculates the formulas again; gives the new cells (empty when nothing on the row can be
     * copied).
     */
    public List appendRow(int row) {
        if (se == null) {
            return new ArrayList();
        }
        return se.appendRow(this, row);
    }

    /**
     * Marks the write cells of the row deleted (or not deleted again) and calculates the formulas
     * again without (with) them; gives the cells marked.
     */
    public List deleteRow(int row, boolean delete) {
        List marked = new ArrayList();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            Object o = it.next();
            // Only cells one row high are marked, so cells merged over several rows stay.
            if (o instanceof WriteCellElement && ((CellElement) o).getRow() == row && ((CellElement) o).getRowSpan() == 1) {
                ((WriteCellElement) o).setDel(delete);
                marked.add(o);
            }
        }
        if (se != null && !marked.isEmpty()) {
            se.recalculateWritten();
        }
        return marked;
    }

    // ---- verifying ----

    /**
     * Runs the sheet's verifiers on the written values: a value verifier once for each expanded row
     * of the cells its formula names; a class verifier gives a result for each row of the cells its job names.
     * Gives those that failed.
     */
    public Verifier[] checkVerifiers() {
        List<Verifier> failed = new ArrayList<Verifier>();
        // No write settings means no verifiers, so nothing fails.
        if (reportWriteAttr == null) {
            return new Verifier[0];
        }
        for (int k = 0; k < reportWriteAttr.getVerifierCount(); k++) {
            VerifierProvider vp = reportWriteAttr.getVerifier(k);
            if (vp instanceof ValueVerifier) {
                checkValueVerifier((ValueVerifier) vp, failed);
            } else if (vp instanceof WClassVerifier) {
                // the class job adds a result for each row (or one at its finish) to this list
                List<Verifier> results = new ArrayList<Verifier>();
                Calculator c = createCalculator();
                // The class job finds the result list under Verifier.class.
                c.setAttribute(Verifier.class, results);
                try {
                    ((WClassVerifier) vp).verify(c);
                } catch (Exception e) {
                    // Results added before the exception are still checked below.
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
                for (Verifier r : results) {
                    // Type 0 counts as passed; every other type is a failure.
                    if (r.getType() != 0) {
                        failed.add(r);
                    }
                }
            }
        }
        return failed.toArray(new Verifier[failed.size()]);
    }

    private void checkValueVerifier(final ValueVerifier vv, final List<Verifier> failed) {
        // Names that do not parse or validate are dropped.
        ColumnRow[] related = toColumnRows(vv.getColumnRows());
        final Calculator c = createCalculator();
        DBWritable.Action action = new DBWritable.Action() {
            public void run(int index, Calculator calculator, int maxLevel) {
                ValueVerifier r = vv.verify(calculator);
                if (r.getType() != ValueVerifier.TYPE_PASSED) {
                    failed.add(r);
                }
            }

            public boolean isDynamic() {
                return true;
            }
        };
        try {
            // With no related cell, or none with copies, this gives back the maxLevel 0 passed in.
            // The check then runs once on the plain calculator.
            if (setCurrentColumnRow(related, null, c, action, 0) <= 0) {
                action.run(0, c, 0);
            }
        } catch (Exception e) {
            // An exception stops the remaining rows; failures found before it stay in the list.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static ColumnRow[] toColumnRows(String[] names) {
        List<ColumnRow> list = new ArrayList<ColumnRow>();
        for (int i = 0; names != null && i < names.length; i++) {
            ColumnRow cr = ColumnRow.valueOf(names[i]);
            if (cr != null && ColumnRow.validate(cr)) {
                list.add(cr);
            }
        }
        return list.toArray(new ColumnRow[list.size()]);
    }

    /**
     * The jobs find this sheet through these attributes. When the book has execute parameters, the
     * jobs can also use them as names in formulas.
     */
    private Calculator createCalculator() {
        Calculator c = Calculator.createCalculator();
        c.setAttribute(DMLReport.class, this);
        c.setAttribute(Report.class, this);
        c.setAttribute(ElementCase.class, this);
        if (getResultWorkBook() instanceof TableDataSource) {
            c.setAttribute(TableDataSource.class, getResultWorkBook());
        }
        if (getResultWorkBook() instanceof AbstractResWorkBook) {
            Map params = ((AbstractResWorkBook) getResultWorkBook()).getExecuteParameters();
            if (params != null) {
                c.pushNameSpace(ParameterMapNameSpace.create(params));
            }
        }
        return c;
    }

    // ---- rows for the submit and verify jobs ----

    /**
     * The written copies of the template cell (deleted ones left out), in the order they were made.
     */
    private List<CellElement> copies(ColumnRow templateCell) {
        return copies(templateCell, false);
    }

    /**
     * The copies of the template cell that are deleted (deleted) or not, in the order they were made.
     */
    private List<CellElement> copies(ColumnRow templateCell, boolean deleted) {
        List<CellElement> out = new ArrayList<CellElement>();
        if (se != null) {
            for (CellElement ce : se.getResultCells(templateCell)) {
                if (deleted == (ce instanceof WriteCellElement && ((WriteCellElement) ce).isDel())) {
                    out.add(ce);
                }
            }
        } else if (!deleted) {
            CellElement ce = getCellElement(templateCell.getColumn(), templateCell.getRow());
            if (ce != null) {
                out.add(ce);
            }
        }
        return out;
    }

    /**
     * A formula cell gives its calculated result, not the formula.
     */
    private static Object valueOf(CellElement ce) {
        Object v = ce.getValue();
        return v instanceof Formula ? ((Formula) v).getResult() : v;
    }

    /**
     * current is not used; the rows come from the related cells only.
     */
    public int setCurrentColumnRow(ColumnRow[] relatedColumnRows, ColumnRow current, Calculator calculator,
                                   DBWritable.Action action, int maxLevel) throws Exception {
        return runRows(relatedColumnRows, calculator, action, maxLevel, false);
    }

    public int setDeletedColumnRow(ColumnRow[] relatedColumnRows, Calculator calculator, DBWritable.Action action) throws Exception {
        // With no deleted copies this gives 0.
        return runRows(relatedColumnRows, calculator, action, 0, true);
    }

    /**
     * Runs the action once per row, the row count being the most copies any related cell has.
     * Example: A1 with 3 copies and B1 with 2 give 3 rows; on row 2, B1 gives its last copy's
     * value and only A1's cell is named. With no related cells or no copies the action is not run
     * and maxLevel is returned.
     */
    private int runRows(ColumnRow[] relatedColumnRows, Calculator calculator, DBWritable.Action action, int maxLevel,
                        boolean deleted) throws Exception {
        if (relatedColumnRows == null || relatedColumnRows.length == 0) {
            return maxLevel;
        }
        // the rows: as many as the copies of the related cell that expanded most
        final Map<ColumnRow, List<CellElement>> related = new HashMap<ColumnRow, List<CellElement>>();
        int rows = 0;
        for (int i = 0; i < relatedColumnRows.length; i++) {
            List<CellElement> list = copies(relatedColumnRows[i], deleted);
            related.put(relatedColumnRows[i], list);
            rows = Math.max(rows, list.size());
        }
        if (rows == 0) {
            return maxLevel;
        }
        // A one-element array, so the name space sees the row the loop is on.
        final int[] index = new int[1];
        NameSpace ns = new NameSpace() {
            public Object getVariable(Object var, CalculatorProvider cal) {
                // Only cell references are answered here; anything else gives null.
                if (!(var instanceof ColumnRowRange)) {
                    return null;
                }
                ColumnRowRange range = (ColumnRowRange) var;
                // A range gives the values of all not-deleted copies of every cell in it, row by
                // row, as one list, whatever the current row.
                if (range.getTo() != null) {
                    List values = new ArrayList();
                    ColumnRow from = range.getFrom().getTargetColumnRow();
                    ColumnRow to = range.getTo().getTargetColumnRow();
                    for (int r = Math.min(from.getRow(), to.getRow()); r <= Math.max(from.getRow(), to.getRow()); r++) {
                        for (int c = Math.min(from.getColumn(), to.getColumn()); c <= Math.max(from.getColumn(), to.getColumn()); c++) {
                            for (CellElement ce : copies(ColumnRow.valueOf(c, r))) {
                                values.add(valueOf(ce));
                            }
                        }
                    }
                    return values;
                }
                ColumnRow cr = range.getFrom().getTargetColumnRow();
                List<CellElement> list = related.containsKey(cr) ? related.get(cr) : copies(cr);
                if (list.isEmpty()) {
                    return null;
                }
                // A related cell, or one with a single copy, gives one value. Another cell with
                // several copies gives all its values.
                if (related.containsKey(cr) || list.size() == 1) {
                    return valueOf(list.get(Math.min(index[0], list.size() - 1)));
                }
                List values = new ArrayList();
                for (CellElement ce : list) {
                    values.add(valueOf(ce));
                }
                return values;
            }
        };
        // Pushed for the loop only; the finally removes it and the names even when the action
        // throws.
        calculator.pushNameSpace(ns);
        try {
            for (int k = 0; k < rows; k++) {
                index[0] = k;
                // the row's cells, which a class verify job names in its results
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < relatedColumnRows.length; i++) {
                    List<CellElement> list = related.get(relatedColumnRows[i]);
                    if (k < list.size()) {
                        names.add(ColumnRow.valueOf(list.get(k).getColumn(), list.get(k).getRow()).toString());
                    }
                }
                calculator.setAttribute("columnRowNames", names.toArray(new String[names.size()]));
                action.run(k, calculator, rows);
            }
        } finally {
            calculator.removeNameSpace(ns);
            calculator.removeAttribute("columnRowNames");
        }
        return rows;
    }

    // ---- exports ----

    /**
     * The sheet as exports show it: the cells with their values (no editors), same sizes.
     */
    public ResultECReport processWidgetAsImageInWB(WriteECReport report) {
        // Deleted cells are left out, but every row keeps its height, so deleted rows stay as
        // empty space.
        PageRWorkSheet sheet = new PageRWorkSheet();
        for (int c = 0; c < report.getColumnCount(); c++) {
            sheet.setColumnWidth(c, report.getColumnWidth(c));
        }
        for (int r = 0; r < report.getRowCount(); r++) {
            sheet.setRowHeight(r, report.getRowHeight(r));
        }
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            if (ce instanceof WriteCellElement && ((WriteCellElement) ce).isDel()) {
                continue;
            }
            DefaultPageCellElement pc = new DefaultPageCellElement(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan(), ce.getValue());
            pc.setStyle(ce.getStyle());
            pc.setShowValue(ce.getShowValue());
            sheet.addCellElement(pc, false);
        }
        sheet.setReportSettings(report.getReportSettings());
        return sheet;
    }
}
