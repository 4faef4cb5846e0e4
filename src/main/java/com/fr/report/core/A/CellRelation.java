package com.fr.report.core.A;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * A template cell and its relations in a sheet: the cell, its up
 * parent, its left parent and its sons (a list of CellRelation).
 */
public class CellRelation {

    /** The up parent; null when the cell has none. */
    public CellRelation up;
    /** The left parent; null when the cell has none. */
    public CellRelation left;
    /** The cells whose left or up parent this one is; null when none. */
    public List sons;
    /** The template cell. */
    public TemplateCellElement cell;

    /**
     * Only the cell is set here; up, left and sons stay null until the caller links the relation
     * into a sheet.
     */
    public CellRelation(TemplateCellElement cell) {
        this.cell = cell;
    }
}
