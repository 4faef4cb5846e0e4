package com.fr.web.core.chwriter;

import com.fr.form.ui.Widget;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the cells of an analysis (view) sheet into HTML: the values with the widgets of the view
 * cells. A cell that other cells were expanded from is a tree node: once the table is written,
 * each node's td lists the cells under it (attribute "sons"), so the page can fold them.
 */
public class ViewCellWriter extends TreeCellWriter {

    /**
     * Fixed at construction.
     */
    private final boolean analysis;

    // the tree nodes written so far: {cell, its td}
    private final List treeNodes = new ArrayList();

    public ViewCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean analysis) {
        super(repo, reportIndex, reportSettings);
        this.analysis = analysis;
    }

    /** Whether the sheet is an analysis result sheet (ad hoc analysis) rather than a view sheet. */
    public boolean isAnalysis() {
        return analysis;
    }

    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        return cell == null ? null : ColumnRow.valueOf(cell.getColumn(), cell.getRow());
    }

    protected boolean isVisible(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        return cell != null && (cell.getCellGUIAttr() == null || cell.getCellGUIAttr().isPreviewContent());
    }

    protected boolean shouldDrawContent(Object obj, CellElement cellElement, Calculator calculator, Tag td) {
        CellGUIAttr attr = cellElement.getCellGUIAttr();
        return attr == null || attr.isPreviewContent();
    }

    /** The widget of a view cell; other cells show none. */
    protected Widget getWidgetOfCell(CellElement cellElement) {
        // Only view cells show their widget; other analysis cells and plain cells show none.
        if (cellElement instanceof AnalyCellElement && ((AnalyCellElement) cellElement).isView()) {
            return ((AnalyCellElement) cellElement).getWidget();
        }
        return null;
    }

    /** Notes the cells that others were expanded from, with their td. */
    protected void processOtherAttributes(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        // The td noted is resTag as it stands while this box is processed. Cells with no sons are
        // not noted.
        if (cell instanceof AbstractAnalyCellElement && !((AbstractAnalyCellElement) cell).getSonBoxCEs().isEmpty()) {
            treeNodes.add(new Object[]{cell, resTag});
        }
    }

    /**
     * Writes on the td of each tree node written the positions of the cells expanded from it
     * (e.g. sons="A2,A3"), then forgets the nodes.
     */
    public void dealWithAllTreeNodeRelation(Calculator calculator) {
        for (int i = 0; i < treeNodes.size(); i++) {
            Object[] node = (Object[]) treeNodes.get(i);
            // Sons are read again here, so the attribute reflects getSonBoxCEs when the table is
            // finished, not when the node was noted.
            List sons = ((AbstractAnalyCellElement) node[0]).getSonBoxCEs();
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < sons.size(); j++) {
                CellElement son = (CellElement) sons.get(j);
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Each son is written as its ColumnRow text, comma-separated, e.g. "A2,A3".
                sb.append(ColumnRow.valueOf(son.getColumn(), son.getRow()).toString());
            }
            // A node noted without a td gets no attribute but is still forgotten.
            if (node[1] != null) {
                ((Tag) node[1]).attr("sons", sb.toString());
            }
        }
        // Cleared so the next table starts with no nodes; a second call before any new nodes does
        // nothing.
        treeNodes.clear();
    }
}
