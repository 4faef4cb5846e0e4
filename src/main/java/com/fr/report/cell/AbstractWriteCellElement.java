package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.script.Calculator;

/**
 * The common part of write cells: hyperlinks, GUI and page attributes under the write keys, the
 * editor widget, the present, and the deleted mark.
 */
public abstract class AbstractWriteCellElement extends AbstractCellElement implements WriteCellElement {

    private static final long serialVersionUID = 1L;

    private boolean del;
    /**
     * Transient, so it is not kept when the cell is serialized; it starts at INIT_NULL to tell
     * "not yet written" apart from a null value.
     */
    private transient Object oriValue = com.fr.stable.Constants.INIT_NULL;
    // the calculator of the book being written, which knows its data sets
    private transient Calculator calculator;

    protected AbstractWriteCellElement() {
    }

    protected AbstractWriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    /**
     * The hyperlinks, GUI and page attributes of a write cell are stored under the write keys,
     * apart from the other cell kinds' keys.
     */
    protected CellElementAttribute hyperlinkKey() {
        return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    protected CellElementAttribute guiKey() {
        return WriteCellElementAttribute.CELLGUIATTR;
    }

    protected CellElementAttribute pageKey() {
        return WriteCellElementAttribute.PAGE;
    }

    public boolean isWriter() {
        return true;
    }

    public boolean isView() {
        return false;
    }

    public Widget getWidget() {
        return (Widget) getAttribute(WriteCellElementAttribute.WIDGET);
    }

    public void setWidget(Widget widget) {
        setAttribute(WriteCellElementAttribute.WIDGET, widget);
    }

    public Present getPresent() {
        return (Present) getAttribute(WriteCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        setAttribute(WriteCellElementAttribute.PRESENT, present);
    }

    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * The value as shown: through the present when the cell has one, with the book's calculator
     * (without one, a present that needs one shows the value as it is).
     */
    public Object getShowValue() {
        // The present works on the formula's result, not on the formula.
        Object v = super.getShowValue();
        Present p = getPresent();
        if (p == null) {
            return v;
        }
        // A present that throws a RuntimeException falls back to the unpresented value, so this
        // getter never passes that on.
        try {
            // Without a set calculator, a new one is made on every call.
            return p.present(v, calculator == null ? Calculator.createCalculator() : calculator);
        } catch (RuntimeException e) {
            return v;
        }
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }
}
