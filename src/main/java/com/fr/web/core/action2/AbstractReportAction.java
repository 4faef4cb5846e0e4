package com.fr.web.core.action2;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.engine.NodeElement;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.FT;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The common part of the analysis view's sort and filter commands: the box set of the cell the
 * request names (reportIndex, col, row of a result cell), and the bands of cells that move with a
 * lead copy -- the rows (columns) of the lead copy, holding the cells expanded under it.
 */
public abstract class AbstractReportAction {

    /** Marks the filter values a self filter hid before. */
    protected static final Object SELF_FILTER_MARK = new Object();

    /**
     * The box set of the analysis cell at the request's col/row of its reportIndex sheet; null when
     * there is no such cell.
     */
    protected BoxElementBox getBoxElementBox(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        AnalyCellElement ce = getAnalyCellElement(req, sessionIDInfor);
        // Also null when the cell exists but has no box element.
        return ce == null || ce.getBoxElement() == null ? null : ce.getBoxElement().getBEB();
    }

    /**
     * The same as getBoxElementBox (the name the filter item command uses).
     */
    protected BoxElementBox getCurrentElementBox(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return getBoxElementBox(req, sessionIDInfor);
    }

    protected AnalyCellElement getAnalyCellElement(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        try {
            // A missing or non-numeric reportIndex, col or row gives null, not an error;
            // Integer.parseInt also throws NumberFormatException on null.
            int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
            int col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "col"));
            int row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "row"));
            ResultReport report = sessionIDInfor.getReport2Show(reportIndex);
            // A sheet that is not an analysis sheet gives null.
            if (!(report instanceof AnalysisRWorkSheet)) {
                return null;
            }
            return ((AnalysisRWorkSheet) report).getAnalyCellElement(col, row);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The template columns (leading down) or rows (leading across) of the box sets under the lead:
     * the lead's and those of the cells expanded under it. The cells of these move with a lead copy.
     */
    protected IntList collectLeadIndexes(BoxElementBox beb, BoxElementBox leadBEB) {
        IntList list = new IntList();
        boolean left = isLeft(beb, leadBEB);
        // The seen set visits each box set once, so a box set reachable by more than one path is
        // walked only once.
        collect(leadBEB, left, list, new HashSet<BoxElementBox>());
        return list;
    }

    private static void collect(BoxElementBox b, boolean left, IntList list, Set<BoxElementBox> seen) {
        if (b == null || !seen.add(b)) {
            return;
        }
        int index = left ? b.getColumnIndex() : b.getRowIndex();
        // An index is listed once, even when several box sets share a column (row).
        if (!list.contain(index)) {
            list.add(index);
        }
        BoxElementBox[] sons = b.getSonBEBs();
        for (int i = 0; i < sons.length; i++) {
            // Only sons whose parent on this axis is b are followed. Sons attached along the other
            // axis belong to another lead.
            if ((left ? sons[i].getLeftParBEB() : sons[i].getUpParBEB()) == b) {
                collect(sons[i], left, list, seen);
            }
        }
    }

    private static boolean isLeft(BoxElementBox beb, BoxElementBox leadBEB) {
        // Columns are used only when the lead is the cell's left lead and is not sorted across;
        // otherwise rows are.
        return beb.getLeftLeadBEB() == leadBEB && leadBEB.getSortType() != BoxElementBox.SORT_ACROSS;
    }

    /**
     * The indexes whose cells are filtered with the filtered cell's lead: as collectLeadIndexes.
     */
    protected IntList getCompareIndices(BoxElementBox box, BoxElementBox fbeb) {
        return collectLeadIndexes(box, fbeb);
    }

    /**
     * The copy a filter hides when the cell's value is left out: the lead copy the cell lies under
     * (the first of the compare indices is the lead's), or the cell itself.
     */
    protected AnalyCellElement createCompareElement(AnalyCellElement cellE, IntList compareIndics) {
        BoxElementBox beb = cellE.getBoxElement() == null ? null : cellE.getBoxElement().getBEB();
        // With no box set or no compare indices there is no lead to hide, so the cell itself is
        // returned.
        if (beb == null || compareIndics.size() == 0) {
            return cellE;
        }
        // as the filter picks the lead: the left lead for cells that expand down, else the up lead
        boolean left = beb.getSortType() == BoxElementBox.SORT_DOWN;
        AnalyCellElement lead = leadCopy(cellE, left ? beb.getLeftLeadBEB() : beb.getUpLeadBEB(), left);
        return lead == null ? cellE : lead;
    }

    /**
     * The copy of the lead the cell lies under, following its parents.
     */
    protected static AnalyCellElement leadCopy(AnalyCellElement cell, BoxElementBox leadBEB, boolean isLeft) {
        NodeElement ne = cell;
        int guard = 0;
        // The walk is capped at 10000 steps, so a parent chain that never reaches a non-analysis
        // node ends with null instead of running forever.
        while (ne instanceof AnalyCellElement && guard++ < 10000) {
            AnalyCellElement ace = (AnalyCellElement) ne;
            if (ace.getBoxElement() != null && ace.getBoxElement().getBEB() == leadBEB) {
                return ace;
            }
            // Parents are followed left (or up) until a parent is not an analysis cell, which ends
            // the walk with null.
            ne = isLeft ? ne.getLeftNE() : ne.getUpNE();
        }
        return null;
    }

    /**
     * One sort group per copy of the box set: the bands under that copy are sorted together.
     */
    protected Map<Object, SortGroup> buildLeadMap(BoxElementBox beb) {
        // Insertion order is kept, so the groups iterate in the order the result copies come.
        Map<Object, SortGroup> map = new LinkedHashMap<Object, SortGroup>();
        BoxElement[] boxes = beb.getSonBoxElement();
        for (int i = 0; i < boxes.length; i++) {
            for (Iterator it = boxes[i].getResultBoxIterator(); it.hasNext(); ) {
                map.put(it.next(), new SortGroup());
            }
        }
        return map;
    }

    /**
     * Puts a band for each copy of the sorted cell (those under the other-axis parent lt, when there
     * is one) into its group: the given group, or the group of the lead copy's parent. A band is
     * the rows (columns) of the lead copy the cell lies under and the cells inside them whose
     * template column (row) is one of hasIndex; each lead copy gives one band.
     */
    protected void collectResultBoxes(Iterator cells, boolean isLeft, Map<Object, SortGroup> groups, NodeElement lt,
                                      IntList hasIndex, SortGroup sortGroup) {
        Set<AnalyCellElement> leads = new HashSet<AnalyCellElement>();
        while (cells.hasNext()) {
            AnalyCellElement cell = (AnalyCellElement) cells.next();
            // With lt given, only cells whose other-axis parent is lt take part.
            if (lt != null && (isLeft ? cell.getUpNE() : cell.getLeftNE()) != lt) {
                continue;
            }
            BoxElementBox beb = cell.getBoxElement().getBEB();
            AnalyCellElement lead = leadCopy(cell, isLeft ? beb.getLeftLeadBEB() : beb.getUpLeadBEB(), isLeft);
            // One band per lead copy: the first cell found under a lead makes its band, and later
            // cells under the same lead are skipped.
            if (lead == null || !leads.add(lead)) {
                continue;
            }
            SortGroup group = sortGroup;
            // Without a given group, the band joins the group of the lead copy's parent. A parent
            // that is not in the map drops the band.
            if (group == null) {
                Object parent = isLeft ? lead.getLeftNE() : lead.getUpNE();
                group = groups.get(parent);
                if (group == null) {
                    continue;
                }
            }
            // Ends are exclusive. For example, a lead at row 4 spanning 2 rows gives the band 4 to
            // 6, holding rows 4 and 5.
            FT band = isLeft ? new FT(lead.getRow(), lead.getRow() + lead.getRowSpan())
                    : new FT(lead.getColumn(), lead.getColumn() + lead.getColumnSpan());
            FT other = isLeft ? new FT(cell.getColumn(), cell.getColumn() + cell.getColumnSpan())
                    : new FT(cell.getRow(), cell.getRow() + cell.getRowSpan());
            List<AnalyCellElement> moving = bandCells(lead, band, isLeft, hasIndex);
            // The holder takes the row range before the column range, whichever axis leads.
            AnalyCellHolder holder = isLeft ? new AnalyCellHolder(cell, moving, band, other)
                    : new AnalyCellHolder(cell, moving, other, band);
            group.addCell(holder, band.from);
        }
    }

    /**
     * The cells inside the band (wholly) that lie under the lead copy or are it, of the template
     * columns (rows) hasIndex names.
     */
    private static List<AnalyCellElement> bandCells(AnalyCellElement lead, FT band, boolean isLeft, IntList hasIndex) {
        List<AnalyCellElement> list = new ArrayList<AnalyCellElement>();
        BoxElementBox leadBEB = lead.getBoxElement().getBEB();
        collectUnder(lead, leadBEB, band, isLeft, hasIndex, list);
        return list;
    }

    private static void collectUnder(AnalyCellElement lead, BoxElementBox b, FT band, boolean isLeft, IntList hasIndex,
                                     List<AnalyCellElement> list) {
        BoxElement[] boxes = b.getSonBoxElement();
        for (int i = 0; i < boxes.length; i++) {
            for (Iterator it = boxes[i].getResultBoxIterator(); it.hasNext(); ) {
                AnalyCellElement c = (AnalyCellElement) it.next();
                int from = isLeft ? c.getRow() : c.getColumn();
                int to = from + (isLeft ? c.getRowSpan() : c.getColumnSpan());
                // A cell counts only if it lies wholly inside the band and under this very lead
                // copy. The contains check keeps each cell once.
                if (from >= band.from && to <= band.to && leadCopy(c, lead.getBoxElement().getBEB(), isLeft) == lead
                        && !list.contains(c)) {
                    list.add(c);
                }
            }
        }
        BoxElementBox[] sons = b.getSonBEBs();
        for (int i = 0; i < sons.length; i++) {
            // Only sons on this axis whose template column (row) is in hasIndex are walked into.
            if ((isLeft ? sons[i].getLeftParBEB() : sons[i].getUpParBEB()) == b
                    && hasIndex.contain(isLeft ? sons[i].getColumnIndex() : sons[i].getRowIndex())) {
                collectUnder(lead, sons[i], band, isLeft, hasIndex, list);
            }
        }
    }
}
