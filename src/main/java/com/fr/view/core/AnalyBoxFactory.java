package com.fr.view.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.CopyBox;
import com.fr.report.core.A.BoxFactory;
import com.fr.view.core.cal.BE_ANALY;

/**
 * The box factory of the analysis (view) actor: the copies of the template cells are view cells
 * that know their parent copies, their boxes analysis boxes.
 */
public class AnalyBoxFactory implements BoxFactory {

    public BoxCellElement createBoxCE(TemplateCellElement template, int column, int row, int columnSpan, int rowSpan) {
        // Only position and span are used; nothing of the template is read here.
        return new AnalyBoxCellElement(column, row, columnSpan, rowSpan);
    }

    /**
     * The box of a copy in its cell's box set: an analysis box (the view actor numbers them).
     */
    public CopyBox createBE(BoxCellElement copy) {
        // A new box for each copy; its index stays 0 until setBebIndex.
        return new BE_ANALY();
    }
}
