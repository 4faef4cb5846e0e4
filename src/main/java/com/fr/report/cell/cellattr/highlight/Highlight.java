package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A condition on a cell and what happens to the cell when it holds.
 */
public interface Highlight extends XMLable, Serializable {

    String getName();

    void setName(String name);

    /**
     * Whether the condition holds for the cell.
     */
    boolean eval(CellElement ce, Calculator c);

    /**
     * Changes the cell (its style, value, present...) as the highlight says.
     */
    void action(CellElement ce, Calculator c);

    void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr);
}
