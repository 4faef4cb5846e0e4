package com.fr.report.elementcase;

import com.fr.report.cell.TemplateCellElement;

/**
 * The grid of a template: its cells are template cells.
 */
public interface TemplateElementCase extends ElementCase {

    /**
     * An overload of ElementCase's addCellElement for template cells.
     */
    void addCellElement(TemplateCellElement cell);

    /**
     * Adds the cell; with override false a cell already at its place is kept.
     */
    void addCellElement(TemplateCellElement cell, boolean override);

    /**
     * The template cell that starts at column, row.
     */
    TemplateCellElement getTemplateCellElement(int column, int row);
}
