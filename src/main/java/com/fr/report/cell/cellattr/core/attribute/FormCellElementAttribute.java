package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attribute keys of a calculated cell shown inside a form.
 * Numbered downwards in the order of OptionalAttribute's formTo: lightClone sizes its array from
 * the first key it meets.
 */
public class FormCellElementAttribute {

    /**
     * NAMEHYPERLINKGROUP is highest at 3, so four slots hold every key.
     */
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(3);
    public static final CellElementAttribute WIDGET = new CellElementAttribute(2);
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(1);
    public static final CellElementAttribute PAGE = new CellElementAttribute(0);

    private FormCellElementAttribute() {
    }
}
