package com.fr.report.core.namespace;

import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;

import java.util.Iterator;

/**
 * Cell names as the values of the calculated sheet the calculator works on (its Report attribute,
 * else its ElementCase attribute).
 */
public class SimpleCellValueNameSpace implements NameSpace {

    /**
     * Holds no state, so one instance serves every calculator.
     */
    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    private SimpleCellValueNameSpace() {
    }

    public Object getVariable(Object var, CalculatorProvider cal) {
        // Only cell names are answered; any other name, or a missing calculator, gives null.
        if (!(var instanceof ColumnRowRange) || cal == null) {
            return null;
        }
        ElementCase ec = null;
        Object report = cal.getAttribute(Report.class);
        // The Report attribute may be a grid itself. A report of several grids answers from its
        // first grid only.
        if (report instanceof ElementCase) {
            ec = (ElementCase) report;
        } else if (report instanceof Report) {
            Iterator it = ((Report) report).iteratorOfElementCase();
            ec = it.hasNext() ? (ElementCase) it.next() : null;
        }
        // The ElementCase attribute is asked only when the Report attribute gives no grid.
        if (ec == null && cal.getAttribute(ElementCase.class) instanceof ElementCase) {
            ec = (ElementCase) cal.getAttribute(ElementCase.class);
        }
        return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) var, ec);
    }
}
