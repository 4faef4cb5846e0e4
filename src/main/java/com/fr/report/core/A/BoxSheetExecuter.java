package com.fr.report.core.A;

import com.fr.base.Formula;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.AbstractActor;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The engine's sheet calculator: calculates one template sheet with
 * parameters. Name spaces pushed on its calculator before the run are seen by the sheet's formulas.
 */
public class BoxSheetExecuter extends SheetExecuter {

    /**
     * The calculator the sheet's formulas run in.
     */
    public Calculator calculator;

    private PageRWorkSheet result;

    public BoxSheetExecuter(WorkSheet sheet, Map parameters) {
        super(sheet, sheet.getTemplateWorkBook(), parameters);
        this.calculator = getCalculator();
    }

    /**
     * Calculates a block of cells of a poly sheet over the sheet's data sets; the block is a view
     * block when the sequence running the sheet's blocks is the analysis one.
     */
    public BoxSheetExecuter(TemplateReport tr, AbstractPolyECBlock block, Map parameters, BlockSequenceExecuter sequence) {
        super(block, tr.getTableDataSource(), parameters);
        this.calculator = getCalculator();
        // A null sequence means no view mode.
        setViewMode(sequence != null && sequence.isViewMode());
    }

    private AbstractActor actor;

    /**
     * The actor whose result sheet and result cells (box factory) the calculation makes; null: the
     * page (or view) mode's own.
     */
    public void setActor(AbstractActor actor) {
        this.actor = actor;
    }

    public AbstractActor getActor() {
        return actor;
    }

    protected AbstractResECWorkSheet newResultSheet() {
        // An actor may give no sheet of its own; then the default result sheet is made.
        AbstractResECWorkSheet sheet = actor == null ? null : actor.createResultECWorkSheet(this);
        return sheet == null ? super.newResultSheet() : sheet;
    }

    protected AbstractCellElement newResultCell(TemplateCellElement cell, int column, int row, int columnSpan, int rowSpan) {
        // The factory is asked of the actor for each result cell.
        BoxFactory factory = actor == null ? null : actor.createBoxFactory();
        if (factory == null) {
            return super.newResultCell(cell, column, row, columnSpan, rowSpan);
        }
        // The factory's cells must be AbstractCellElements, or this cast throws.
        AbstractCellElement rc = (AbstractCellElement) factory.createBoxCE(cell, column, row, columnSpan, rowSpan);
        // The factory's cell takes the template cell's style. It also gets a copy of the
        // template's optional attributes, made by the actor.
        rc.setStyle(cell.getStyle());
        if (cell instanceof AbstractCellElement) {
            rc.setCellOptionalAttribute(actor.cloneOptionalAttribute(((AbstractCellElement) cell).getCellOptionalAttribute()));
        }
        if (rc instanceof AbstractWriteCellElement) {
            // a write cell presents its value with the calculator of its book, as the view presents
            ((AbstractWriteCellElement) rc).setCalculator(calculator);
        }
        return rc;
    }

    /**
     * The actors that keep relations (write, view) keep the formulas marked to be kept in those
     * modes, so the browser can calculate them again.
     */
    protected boolean keepsFormula(Formula formula) {
        // && binds tighter than ||. A formula is kept when the base keeps it, or when the actor
        // builds relations and the formula is marked.
        return super.keepsFormula(formula)
                || actor != null && actor.considerBuildRelation() && formula.isReserveOnWriteOrAnaly();
    }

    private AbstractResECWorkSheet resultSheet;
    private BoxSet[][] bebs;
    private CellRelation[][] relations;
    private boolean released;

    /**
     * Calculates the sheet; the actor is told when it is done (release).
     */
    public AbstractResECWorkSheet executeSheet() {
        // Each run drops the cached box sets and relations, so the getters rebuild them from this
        // result.
        resultSheet = super.executeSheet();
        bebs = null;
        relations = null;
        // Cleared before release, so a setReleased(true) from the actor during release stays.
        released = false;
        if (actor != null) {
            actor.release(this);
        }
        return resultSheet;
    }

    /**
     * The box sets of the template cells, [row][column] of the template sheet (null where no cell
     * is): each holds the boxes the actor's factory makes for the cell's copies.
     */
    public BoxSet[][] getBoxSets() {
        // Built once and cached until the next executeSheet.
        if (bebs == null) {
            TemplateElementCase t = getTemplate();
            // Every template cell must lie inside the template's row and column counts, or the
            // store below throws.
            bebs = new BoxSet[t.getRowCount()][t.getColumnCount()];
            BoxFactory factory = actor == null ? null : actor.createBoxFactory();
            for (TemplateCellElement cell : getTemplateCells()) {
                List<CopyBox> boxes = new ArrayList<CopyBox>();
                if (factory != null) {
                    // Only copies that are box cells can get a box. A null box from the factory is
                    // skipped.
                    for (CellElement copy : getResultCells(ColumnRow.valueOf(cell.getColumn(), cell.getRow()))) {
                        CopyBox box = copy instanceof BoxCellElement ? factory.createBE((BoxCellElement) copy) : null;
                        if (box != null) {
                            boxes.add(box);
                        }
                    }
                }
                // Each template cell gets a box set, even with no boxes.
                bebs[cell.getRow()][cell.getColumn()] = new CellBEB(cell, boxes.toArray(new CopyBox[boxes.size()]));
            }
        }
        return bebs;
    }

    /**
     * The template cells with their relations, [row][column] of the template sheet (null where no
     * cell is): up parent, left parent, sons.
     */
    public CellRelation[][] getRelations() {
        // Cached like the box sets until the next executeSheet.
        if (relations == null) {
            TemplateElementCase t = getTemplate();
            relations = new CellRelation[t.getRowCount()][t.getColumnCount()];
            List<TemplateCellElement> cells = getTemplateCells();
            // The first pass makes all relations, so the second can link any parent whatever the
            // cell order.
            for (TemplateCellElement cell : cells) {
                relations[cell.getRow()][cell.getColumn()] = new CellRelation(cell);
            }
            for (TemplateCellElement cell : cells) {
                CellRelation rc = relations[cell.getRow()][cell.getColumn()];
                TemplateCellElement left = getParent(cell, true);
                TemplateCellElement up = getParent(cell, false);
                if (left != null) {
                    rc.left = relations[left.getRow()][left.getColumn()];
                    addSon(rc.left, rc);
                }
                if (up != null) {
                    rc.up = relations[up.getRow()][up.getColumn()];
                    // When the left and up parent are the same cell, the son is added only once.
                    if (rc.up != rc.left) {
                        addSon(rc.up, rc);
                    }
                }
            }
        }
        return relations;
    }

    private static void addSon(CellRelation parent, CellRelation son) {
        if (parent.sons == null) {
            parent.sons = new ArrayList();
        }
        parent.sons.add(son);
    }

    /**
     * The box cells of the calculated sheet by place.
     */
    public BoxCellGrid getBoxCellGrid() {
        // Built anew on each call. Before a run the grid is 0 x 0.
        AbstractResECWorkSheet sheet = resultSheet;
        int rows = sheet == null ? 0 : sheet.getRowCount();
        int columns = sheet == null ? 0 : sheet.getColumnCount();
        BoxCellElement[][] grid = new BoxCellElement[rows][columns];
        if (sheet != null) {
            Iterator it = sheet.cellIterator();
            while (it.hasNext()) {
                Object o = it.next();
                // Places of non-box cells stay null.
                if (!(o instanceof BoxCellElement)) {
                    continue;
                }
                CellElement ce = (CellElement) o;
                // Spans are clipped to the sheet. A cell at row 8 spanning 3 rows in a 10-row
                // sheet fills rows 8 and 9.
                for (int r = ce.getRow(); r < Math.min(rows, ce.getRow() + ce.getRowSpan()); r++) {
                    for (int c = ce.getColumn(); c < Math.min(columns, ce.getColumn() + ce.getColumnSpan()); c++) {
                        // Where cells overlap, the one iterated later wins.
                        grid[r][c] = (BoxCellElement) o;
                    }
                }
            }
        }
        return new BoxCellGrid(grid);
    }

    /**
     * Marks the calculation released by the actor (its box sets and relations are final).
     */
    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isReleased() {
        return released;
    }

    /** The box set of a template cell: its value and the boxes of its copies. */
    private static class CellBEB extends BoxSet {
        private final TemplateCellElement cell;
        private final CopyBox[] boxes;

        CellBEB(TemplateCellElement cell, CopyBox[] boxes) {
            super(cell.getColumn(), cell.getRow());
            this.cell = cell;
            this.boxes = boxes;
            Object v = cell.getValue();
            if (v instanceof DSColumn) {
                setAnalysisType(1);
                CellExpandAttr ea = cell.getCellExpandAttr();
                // No expand attribute counts as top to bottom. Top to bottom sorts down, left to
                // right across, and any other direction not at all.
                byte dir = ea == null ? CellExpandAttr.TOP_TO_BOTTOM : ea.getDirection();
                setSortType(dir == CellExpandAttr.TOP_TO_BOTTOM ? SORT_DOWN : dir == CellExpandAttr.LEFT_TO_RIGHT ? SORT_ACROSS : SORT_NONE);
            }
        }

        public CopyBox[] getBoxes() {
            // An empty array is given out as null, as BoxSet.getBoxes promises.
            return boxes.length == 0 ? null : boxes;
        }

        public Object getCellValue() {
            return cell.getValue();
        }
    }

    /**
     * Calculates the sheet (once) and gives it back.
     */
    public PageRWorkSheet execute() {
        // The result is kept, so later calls reuse the first calculation, runRowJob among them.
        if (result == null) {
            result = super.execute();
        }
        return result;
    }

    /**
     * Calculates the sheet for the actor and runs the job on each result row, top to bottom, with the
     * values of the row's cells by column.
     */
    public void runRowJob(Actor actor, RowJob job) throws Exception {
        PageRWorkSheet sheet = execute();
        int columns = sheet.getColumnCount();
        for (int r = 0; r < sheet.getRowCount(); r++) {
            // A fresh array for each row, so the job may keep it.
            Object[] values = new Object[columns];
            for (int c = 0; c < columns; c++) {
                // Places with no cell give null.
                CellElement ce = sheet.getCellElement(c, r);
                // The job sees the shown value, not the raw one.
                values[c] = ce == null ? null : ce.getShowValue();
            }
            job.doJob(values);
        }
    }
}
