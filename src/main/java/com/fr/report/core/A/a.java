package com.fr.report.core.A;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * A template cell and its relations in a sheet (the name its callers use): the cell (E), its up
 * parent (A), its left parent (B) and its sons (D, a list of a).
 */
public class a {

    /** The up parent; null when the cell has none. */
    public a A;
    /** The left parent; null when the cell has none. */
    public a B;
    /** The cells whose left or up parent this one is; null when none. */
    public List D;
    /** The template cell. */
    public TemplateCellElement E;

    public a(TemplateCellElement cell) {
        this.E = cell;
    }
}
