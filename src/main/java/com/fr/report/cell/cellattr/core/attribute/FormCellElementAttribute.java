package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attribute keys of a calculated cell shown inside a form.
 */
public class FormCellElementAttribute {

    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(0);
    public static final CellElementAttribute WIDGET = new CellElementAttribute(1);
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(2);
    public static final CellElementAttribute PAGE = new CellElementAttribute(3);

    private FormCellElementAttribute() {
    }
}
