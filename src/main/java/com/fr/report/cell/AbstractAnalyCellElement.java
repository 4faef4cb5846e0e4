package com.fr.report.cell;

import com.fr.report.core.box.BoxElement;
import com.fr.report.core.engine.NodeElement;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of analysis cells: hyperlinks, GUI and page attributes under the analysis keys,
 * the present and widget, and the cells expanded from this one (its sons).
 */
public abstract class AbstractAnalyCellElement extends AbstractCellElement implements AnalyCellElement {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized. It stays null until the first addSonBoxCE.
     */
    private transient List sons;
    // the box of copies and the parent cells, set when the sheet's boxes are built
    private transient BoxElement boxElement;
    private transient NodeElement leftNE;
    private transient NodeElement upNE;
    /**
     * Not transient, unlike the box and parent links, so it is serialized with the cell.
     */
    private boolean selfFilter;

    protected AbstractAnalyCellElement() {
    }

    protected AbstractAnalyCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    /**
     * These keys tell AbstractCellElement's hyperlink, GUI and page getters and setters where this
     * kind of cell stores those values.
     */
    protected CellElementAttribute hyperlinkKey() {
        return AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    protected CellElementAttribute guiKey() {
        return AnalyCellElementAttribute.CELLGUIATTR;
    }

    protected CellElementAttribute pageKey() {
        return AnalyCellElementAttribute.PAGE;
    }

    public boolean isWriter() {
        return false;
    }

    public boolean isView() {
        return true;
    }

    public Present getPresent() {
        return (Present) getAttribute(AnalyCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        setAttribute(AnalyCellElementAttribute.PRESENT, present);
    }

    public Widget getWidget() {
        return (Widget) getAttribute(AnalyCellElementAttribute.WIDGET);
    }

    public void setWidget(Widget widget) {
        setAttribute(AnalyCellElementAttribute.WIDGET, widget);
    }

    /**
     * Notes a cell expanded from this one.
     */
    public void addSonBoxCE(Object son) {
        if (sons == null) {
            sons = new ArrayList();
        }
        sons.add(son);
    }

    /**
     * The cells expanded from this one, in the order they were noted.
     */
    public List getSonBoxCEs() {
        // With no sons noted, a fresh empty list is returned and not kept, so adding to it notes
        // nothing; use addSonBoxCE.
        return sons == null ? new ArrayList() : sons;
    }

    public BoxElement getBoxElement() {
        return boxElement;
    }

    public void setBoxElement(BoxElement boxElement) {
        this.boxElement = boxElement;
    }

    public NodeElement getLeftNE() {
        return leftNE;
    }

    public void setLeftNE(NodeElement leftNE) {
        this.leftNE = leftNE;
    }

    public NodeElement getUpNE() {
        return upNE;
    }

    public void setUpNE(NodeElement upNE) {
        this.upNE = upNE;
    }

    public boolean isSelfFilter() {
        return selfFilter;
    }

    public void setSelfFilter(boolean selfFilter) {
        this.selfFilter = selfFilter;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractAnalyCellElement ce = (AbstractAnalyCellElement) super.clone();
        // A copy starts with no sons. boxElement, leftNE and upNE still point where the original's
        // do.
        ce.sons = null;
        return ce;
    }
}
