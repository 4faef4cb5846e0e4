package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attribute keys of a calculated cell shown page by page.
 */
public class PageCellElementAttribute {

    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute(0);
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute(1);
    public static final CellElementAttribute PAGE = new CellElementAttribute(2);

    private PageCellElementAttribute() {
    }
}
