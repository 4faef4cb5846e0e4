package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attribute keys of a calculated cell shown page by page.
 * Numbered downwards in the order of OptionalAttribute's pageTo: lightClone sizes its array from
 * the first key it meets.
 */
public class PageCellElementAttribute {

    /**
     * NAMEHYPERLINKGROUP is highest at 2, giving three slots.
     */
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(2);
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(1);
    public static final CellElementAttribute PAGE = new CellElementAttribute(0);

    private PageCellElementAttribute() {
    }
}
