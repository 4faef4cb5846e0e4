package com.fr.report.cell;

import com.fr.general.ComparatorUtils;
import com.fr.report.report.AnalyECReport;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * A sheet read back from XML (the report the browser sends after editing the analysis view) whose
 * cells are edit cells: each carries its value and style to the analysis cell at its place.
 */
public class EditCellCaseCreator extends PageRWorkSheet {

    private static final long serialVersionUID = 1L;

    /**
     * Every cell read from XML into this sheet is an EditCellELement, so the sheet's cells can be
     * cast to it.
     */
    protected CellElement createCellElementForXML() {
        return new EditCellELement();
    }

    /**
     * An edited cell as the browser sent it.
     */
    public static class EditCellELement extends DefaultPageCellElement {

        private static final long serialVersionUID = 1L;

        /**
         * Puts this cell's value and style into the analysis cell where they differ; a place with no
         * analysis cell is left alone.
         */
        public void checkDirtyValueAndStyle(AnalyCellElement cell, AnalyECReport report) {
            // A place with no analysis cell (null) is left alone.
            if (cell == null) {
                return;
            }
            // Setting only on a difference leaves a cell whose value is equal untouched.
            if (!ComparatorUtils.equals(getValue(), cell.getValue())) {
                cell.setValue(getValue());
            }
            // getStyle is never null, so a cell sent without a style carries the default style
            // across.
            if (!ComparatorUtils.equals(getStyle(), cell.getStyle())) {
                cell.setStyle(getStyle());
            }
        }
    }
}
