package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

/**
 * A calculated book in write (fill-in) mode.
 */
public interface WriteWorkBook extends ResultWorkBook {

    /**
     * The sheet at the index, counted from 0, as a write sheet.
     */
    WriteECReport getWriteReport(int index);
}
