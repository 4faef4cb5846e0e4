package com.fr.write.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.BoxFactory;

/**
 * The box factory of the write actor: the copies of the template cells are write cells, which
 * keep their editors and can be written and marked deleted.
 */
public class WriteBoxFactory implements BoxFactory {

    /**
     * The template is not read: the copy gets only its position and span, and starts as a write
     * cell with no value.
     */
    public BoxCellElement createBoxCE(TemplateCellElement template, int column, int row, int columnSpan, int rowSpan) {
        return new WriteBoxCellElement(column, row, columnSpan, rowSpan);
    }
}
