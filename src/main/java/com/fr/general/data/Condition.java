package com.fr.general.data;

import com.fr.json.JSONTransform;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A test on a value or on the rows of a data model (filters, highlights, chart conditions).
 */
public interface Condition extends XMLable, JSONTransform, Serializable {

    /**
     * True when the value passes.
     */
    boolean eval(Object value, CalculatorProvider calculator);

    /**
     * The row indexes that pass, in the order given.
     *
     * @param model    the rows
     * @param rows     the rows to test, or null for all rows of the model
     * @param colIndex the column whose value is tested when the condition names none
     */
    int[] evalTableData(DataModel model, int[] rows, int colIndex, CalculatorProvider calculator);

    /**
     * The parameter names the condition depends on.
     */
    String[] getDependence();

    /**
     * Moves the cells the condition refers to.
     */
    void modColumnRow(ModColumnRowProvider provider);

    /**
     * Lets the report engine learn which cells the condition uses at cell cr.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow cr);
}
