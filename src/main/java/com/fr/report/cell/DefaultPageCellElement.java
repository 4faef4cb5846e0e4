package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;

/**
 * A calculated cell shown page by page: value, style, hyperlinks, GUI and page attributes.
 */
public class DefaultPageCellElement extends AbstractCellElement implements ResultCellElement, DynamicAttrElem {

    private static final long serialVersionUID = 1L;

    // how the value shows (set by the template's present or a highlight); null shows it as it is
    private Present present;
    /**
     * Kept apart from the value so a present runs once, not on every read.
     */
    private Object showValue;
    /**
     * A separate flag, so a null show value that was set is kept and doesn't fall back to the
     * value.
     */
    private boolean showValueSet;

    public DefaultPageCellElement() {
    }

    public DefaultPageCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    protected CellElementAttribute hyperlinkKey() {
        return PageCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    protected CellElementAttribute guiKey() {
        return PageCellElementAttribute.CELLGUIATTR;
    }

    protected CellElementAttribute pageKey() {
        return PageCellElementAttribute.PAGE;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    /**
     * Keeps the value as shown (a present's result) beside the value itself.
     */
    public void setShowValue(Object showValue) {
        this.showValue = showValue;
        this.showValueSet = true;
    }

    public Object getShowValue() {
        return showValueSet ? showValue : super.getShowValue();
    }

    public void setValue(Object value) {
        super.setValue(value);
        // A new value drops the stored show value, so a stale result is never shown; the present
        // stays.
        this.showValueSet = false;
    }

    /**
     * A page cell is neither a write nor a view cell.
     */
    public boolean isWriter() {
        return false;
    }

    public boolean isView() {
        return false;
    }
}
