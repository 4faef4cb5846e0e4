package com.fr.report.core.box;

import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the box sets of a calculated analysis sheet from its template: each result cell gets the
 * template cell it was copied from (through the sheet's row and column mapping arrays), the copies
 * of the template cell's parents it lies under (the left parent copy whose rows hold it, the up
 * parent copy whose columns hold it), and its box (the copies under the same parents). A template
 * cell's parents are those its expand attribute names, else the nearest cell on its left that
 * expands down (above that expands across), as the engine lays them out. A data column that
 * expands leads itself; other cells follow the leads of their parents.
 */
public class BoxBuilder {

    private final TemplateElementCase template;
    private final AbstractResECWorkSheet sheet;
    /**
     * Keyed by template place in the template's cell order, which the returned map keeps.
     */
    private final Map<ColumnRow, BoxElementBox> bebs = new LinkedHashMap<ColumnRow, BoxElementBox>();
    /**
     * The result cells copied from each box set, filled by buildCopies.
     */
    private final Map<BoxElementBox, List<AbstractAnalyCellElement>> copies = new HashMap<BoxElementBox, List<AbstractAnalyCellElement>>();

    private BoxBuilder(TemplateElementCase template, AbstractResECWorkSheet sheet) {
        this.template = template;
        this.sheet = sheet;
    }

    /**
     * Builds the boxes of the sheet's analysis cells; gives the box sets by template place.
     */
    public static Map<ColumnRow, BoxElementBox> build(TemplateElementCase template, AbstractResECWorkSheet sheet) {
        // Box sets and their parents and leads must all exist before the copies are sorted into
        // boxes.
        BoxBuilder b = new BoxBuilder(template, sheet);
        b.buildBEBs();
        b.buildCopies();
        return b.bebs;
    }

    /**
     * The same rule as SheetExecuter.buildNodes: only data columns expand, a summing one doesn't,
     * and a missing expand attribute means down.
     */
    private static boolean expands(CellElement cell, byte direction) {
        if (!(cell.getValue() instanceof DSColumn) || ((DSColumn) cell.getValue()).getGrouper() instanceof SummaryGrouper) {
            return false;
        }
        CellExpandAttr ea = cell.getCellExpandAttr();
        return (ea == null ? CellExpandAttr.TOP_TO_BOTTOM : ea.getDirection()) == direction;
    }

    private void buildBEBs() {
        Iterator it = template.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            BoxElementBox beb = new BoxElementBox(cell.getColumn(), cell.getRow());
            if (expands(cell, CellExpandAttr.TOP_TO_BOTTOM)) {
                beb.setSortType(BoxElementBox.SORT_DOWN);
            } else if (expands(cell, CellExpandAttr.LEFT_TO_RIGHT)) {
                beb.setSortType(BoxElementBox.SORT_ACROSS);
            }
            // 1 for every data column, summing ones too, so these can be sorted and filtered even
            // when they don't expand.
            beb.setAnalysisType(cell.getValue() instanceof DSColumn ? 1 : 0);
            bebs.put(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), beb);
            copies.put(beb, new ArrayList<AbstractAnalyCellElement>());
        }
        // Second pass: parents are looked up among all box sets, so every one must exist first. A
        // named parent that isn't a template cell gives no parent.
        for (BoxElementBox beb : bebs.values()) {
            CellElement cell = template.getTemplateCellElement(beb.getColumnIndex(), beb.getRowIndex());
            CellExpandAttr ea = cell.getCellExpandAttr();
            BoxElementBox left = ea != null && !ea.isLeftParentDefault()
                    ? (ea.getLeftParentColumnRow() == null ? null : bebs.get(ea.getLeftParentColumnRow())) : defaultParent(cell, true);
            BoxElementBox up = ea != null && !ea.isUpParentDefault()
                    ? (ea.getUpParentColumnRow() == null ? null : bebs.get(ea.getUpParentColumnRow())) : defaultParent(cell, false);
            // A cell named as its own parent has none.
            beb.setLeftParBEB(left == beb ? null : left);
            beb.setUpParBEB(up == beb ? null : up);
        }
        Map<BoxElementBox, List<BoxElementBox>> sons = new HashMap<BoxElementBox, List<BoxElementBox>>();
        for (BoxElementBox beb : bebs.values()) {
            addSon(sons, beb.getLeftParBEB(), beb);
            // A box set that is both the left and the up parent lists the son once.
            if (beb.getUpParBEB() != beb.getLeftParBEB()) {
                addSon(sons, beb.getUpParBEB(), beb);
            }
        }
        for (Map.Entry<BoxElementBox, List<BoxElementBox>> e : sons.entrySet()) {
            e.getKey().setSonBEBs(e.getValue().toArray(new BoxElementBox[e.getValue().size()]));
        }
        // Leads come down the chains of parents, so they are resolved only after every parent is
        // set.
        for (BoxElementBox beb : bebs.values()) {
            resolveLeads(beb, 0);
        }
    }

    private static void addSon(Map<BoxElementBox, List<BoxElementBox>> sons, BoxElementBox parent, BoxElementBox son) {
        if (parent == null) {
            return;
        }
        List<BoxElementBox> list = sons.get(parent);
        if (list == null) {
            list = new ArrayList<BoxElementBox>();
            sons.put(parent, list);
        }
        list.add(son);
    }

    /**
     * A data column leads itself in the direction it expands; otherwise the lead is the parent's.
     */
    private void resolveLeads(BoxElementBox beb, int depth) {
        // Stops once both leads are set, or when the depth passes the box set count, which only a
        // loop of parents can reach.
        if (depth > bebs.size() || (beb.getLeftLeadBEB() != null && beb.getUpLeadBEB() != null)) {
            return;
        }
        // A cell that expands down leads its own copies down, whatever its parent. Otherwise it
        // takes the parent's lead, which may be null.
        if (beb.getSortType() == BoxElementBox.SORT_DOWN) {
            beb.setLeftLeadBEB(beb);
        } else if (beb.getLeftParBEB() != null) {
            resolveLeads(beb.getLeftParBEB(), depth + 1);
            beb.setLeftLeadBEB(beb.getLeftParBEB().getLeftLeadBEB());
        }
        if (beb.getSortType() == BoxElementBox.SORT_ACROSS) {
            beb.setUpLeadBEB(beb);
        } else if (beb.getUpParBEB() != null) {
            resolveLeads(beb.getUpParBEB(), depth + 1);
            beb.setUpLeadBEB(beb.getUpParBEB().getUpLeadBEB());
        }
    }

    /**
     * The nearest cell on the left in the row that expands down (left), or above in the column that
     * expands across (up).
     */
    private BoxElementBox defaultParent(CellElement cell, boolean left) {
        CellElement best = null;
        Iterator it = template.cellIterator();
        while (it.hasNext()) {
            CellElement o = (CellElement) it.next();
            if (o == cell) {
                continue;
            }
            if (left) {
                // The other cell must start left of the cell and its rows must cover the cell's
                // row; of those, the rightmost wins. Example: B2 with a row span of 3 is the left
                // parent of D3, unless C3 also expands down.
                if (expands(o, CellExpandAttr.TOP_TO_BOTTOM) && o.getColumn() < cell.getColumn() && o.getRow() <= cell.getRow()
                        && o.getRow() + o.getRowSpan() > cell.getRow() && (best == null || o.getColumn() > best.getColumn())) {
                    best = o;
                }
            } else {
                // Same with rows and columns swapped: starts above, its columns cover the cell's
                // column, the lowest wins.
                if (expands(o, CellExpandAttr.LEFT_TO_RIGHT) && o.getRow() < cell.getRow() && o.getColumn() <= cell.getColumn()
                        && o.getColumn() + o.getColumnSpan() > cell.getColumn() && (best == null || o.getRow() > best.getRow())) {
                    best = o;
                }
            }
        }
        return best == null ? null : bebs.get(ColumnRow.valueOf(best.getColumn(), best.getRow()));
    }

    private void buildCopies() {
        // The mapping arrays turn a result row or column into the template row or column it was
        // copied from.
        int[] rowMap = sheet.getRowMappingArray();
        int[] colMap = sheet.getColumnMappingArray();
        Iterator it = sheet.cellIterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (!(o instanceof AbstractAnalyCellElement)) {
                continue;
            }
            AbstractAnalyCellElement ce = (AbstractAnalyCellElement) o;
            // A place past the end of a mapping array is taken as its own template place.
            int tc = ce.getColumn() < colMap.length ? colMap[ce.getColumn()] : ce.getColumn();
            int tr = ce.getRow() < rowMap.length ? rowMap[ce.getRow()] : ce.getRow();
            BoxElementBox beb = bebs.get(ColumnRow.valueOf(tc, tr));
            // Result cells that map to no template cell go into no box.
            if (beb != null) {
                copies.get(beb).add(ce);
            }
        }
        for (BoxElementBox beb : bebs.values()) {
            Map<List<Object>, BoxElement> boxes = new LinkedHashMap<List<Object>, BoxElement>();
            for (AbstractAnalyCellElement ce : copies.get(beb)) {
                // The parent copies are worked out from the result places, and stored on the cell
                // as well.
                AbstractAnalyCellElement left = parentCopy(beb.getLeftParBEB(), ce, true);
                AbstractAnalyCellElement up = parentCopy(beb.getUpParBEB(), ce, false);
                ce.setLeftNE(left);
                ce.setUpNE(up);
                // Copies with the same left and up parent copy share one box. A null parent is
                // part of the key, so copies without parents share one box. Boxes come in the
                // order their first copy is met.
                List<Object> key = new ArrayList<Object>();
                key.add(left);
                key.add(up);
                BoxElement box = boxes.get(key);
                if (box == null) {
                    box = new BoxElement(beb, left, up);
                    boxes.put(key, box);
                    beb.addBoxElement(box);
                }
                box.addResultBox(ce);
                ce.setBoxElement(box);
            }
        }
    }

    /**
     * The copy of the parent whose rows (left) or columns (up) hold the cell: of those, the nearest
     * before it on the other axis.
     */
    private AbstractAnalyCellElement parentCopy(BoxElementBox parent, CellElement ce, boolean left) {
        if (parent == null) {
            return null;
        }
        AbstractAnalyCellElement best = null;
        for (AbstractAnalyCellElement p : copies.get(parent)) {
            // Left: the parent copy's rows cover the cell's row and it starts at or left of the
            // cell's column. Up: the same with rows and columns swapped.
            boolean holds = left ? p.getRow() <= ce.getRow() && p.getRow() + p.getRowSpan() > ce.getRow() && p.getColumn() <= ce.getColumn()
                    : p.getColumn() <= ce.getColumn() && p.getColumn() + p.getColumnSpan() > ce.getColumn() && p.getRow() <= ce.getRow();
            // Of the copies that hold the cell, the nearest wins: the greatest column for left,
            // the greatest row for up.
            if (holds && (best == null || (left ? p.getColumn() > best.getColumn() : p.getRow() > best.getRow()))) {
                best = p;
            }
        }
        // Null when no copy of the parent holds the cell.
        return best;
    }
}
