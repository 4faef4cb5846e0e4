package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * A cell of a template: beside the common parts it knows how it expands and its highlights.
 */
public interface TemplateCellElement extends CellElement {

    /**
     * Null means the cell has no expand settings.
     */
    void setCellExpandAttr(CellExpandAttr attr);

    HighlightGroup getHighlightGroup();

    /**
     * In DefaultTemplateCellElement a null or empty group clears the highlights.
     */
    void setHighlightGroup(HighlightGroup group);
}
