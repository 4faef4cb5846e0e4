package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * How a cell shows its value: turns the value into what is shown (a dictionary's text for a code,
 * a formula of the value, a barcode ...).
 */
public interface Present extends XMLable {

    /** What is shown for the value. */
    Object present(Object value, Calculator calculator);

    /** Records the cells the presentation's formulas refer to, for the cell at cr. */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow cr);
}
