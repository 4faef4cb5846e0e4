package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * One change a highlight makes to a cell.
 */
public interface HighlightAction extends XMLable, Serializable {

    void action(CellElement ce, Calculator c);

    void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr);
}
