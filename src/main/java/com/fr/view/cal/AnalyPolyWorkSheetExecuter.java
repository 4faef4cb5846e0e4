package com.fr.view.cal;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.core.block.PolyWorkSheetExecuter;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;

import java.util.Map;

/**
 * Calculates a poly sheet for the analysis (view) mode: its blocks of cells are analysis blocks of
 * view cells, its charts analysis chart blocks, written into the page as HTML.
 */
public class AnalyPolyWorkSheetExecuter extends PolyWorkSheetExecuter {

    /**
     * env is the parameter map the analysis book executer hands each poly sheet.
     */
    public AnalyPolyWorkSheetExecuter(PolyWorkSheet ws, Map env) {
        super(ws, env, null);
    }

    public boolean isViewMode() {
        return true;
    }

    protected AbstractResPolyReport createResultReport() {
        return new AnalyPolySheet();
    }

    /**
     * Each call gives a new block, as do the other create methods here.
     */
    public ResultECBlock createResultECBlock() {
        return new AnalyECBlock();
    }

    public ResultChartBlock createResultChartBlock(BaseChartPainter painter) {
        return new AnalyChartBlock(painter);
    }
}
