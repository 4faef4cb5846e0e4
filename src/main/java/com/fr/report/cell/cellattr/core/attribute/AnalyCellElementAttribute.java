package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attribute keys of a calculated cell in analysis (view) mode.
 * Numbered downwards in the order of OptionalAttribute's analyTo: lightClone sizes its array from
 * the first key it meets.
 */
public class AnalyCellElementAttribute {

    /**
     * NAMEHYPERLINKGROUP holds the highest index, 5, so six slots cover every key.
     */
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(5);
    public static final CellElementAttribute WIDGET = new CellElementAttribute(4);
    public static final CellElementAttribute HIGHLIGHTGROUP = new CellElementAttribute(3);
    public static final CellElementAttribute PRESENT = new CellElementAttribute(2);
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(1);
    public static final CellElementAttribute PAGE = new CellElementAttribute(0);

    private AnalyCellElementAttribute() {
    }
}
