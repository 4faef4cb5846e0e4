package com.fr.view.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.A.A_2;
import com.fr.report.core.A.q;

/**
 * The box factory of the analysis (view) actor: the copies of the template cells are view cells
 * that know their parent copies.
 */
public class AnalyBoxFactory implements q {

    public A_2 createBoxCE(TemplateCellElement template, int column, int row, int columnSpan, int rowSpan) {
        return new AnalyBoxCellElement(column, row, columnSpan, rowSpan);
    }
}
