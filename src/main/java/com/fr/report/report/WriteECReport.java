package com.fr.report.report;

import com.fr.data.Verifier;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.write.ReportWriteAttrProvider;

/**
 * A calculated grid sheet in write (fill-in) mode.
 */
public interface WriteECReport extends PageECReport, CalculatableReport {

    /**
     * The sheet as exports show it: each cell's editor replaced by the picture of its value.
     */
    ResultECReport processWidgetAsImageInWB(WriteECReport report);

    /**
     * The sheet's write settings (submitters and verifiers); null when it has none.
     */
    ReportWriteAttrProvider getReportWriteAttr();

    /**
     * Runs the sheet's verifiers on the written values; gives those that failed.
     */
    Verifier[] checkVerifiers();

    /**
     * The write cell at the place of the result sheet; null when none is there.
     */
    WriteCellElement getWriteCellElement(int column, int row);

    /**
     * Where the template sheet's column and row went in the result (the first row and column they
     * became); the place itself when the sheet keeps no mapping.
     */
    ColumnRow getResultColumnRow(ColumnRow templateColumnRow);
}
