package com.fr.view.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.ResultReport;
import com.fr.view.cal.AnalyPolyWorkSheetExecuter;

import java.util.Map;

/**
 * Calculates a template book for the analysis (view) mode: analysis sheets of view cells, with the
 * box sets the view's sort and filter work on, and analysis poly sheets.
 */
public class AnalyWorkBookExecuter extends WorkBookExecuter {

    public AnalyWorkBookExecuter(WorkBook book, Map env) {
        super(book, env);
        // Set in the constructor, before anything is executed.
        setViewMode(true);
    }

    /**
     * A poly sheet of the view mode: analysis blocks written as HTML.
     */
    protected ResultReport executePolySheet(PolyWorkSheet ws, Map parameters) {
        // A new executer for each poly sheet; the parameters become its env.
        return new AnalyPolyWorkSheetExecuter(ws, parameters).execute();
    }
}
