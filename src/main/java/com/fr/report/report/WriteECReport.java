package com.fr.report.report;

import com.fr.data.Verifier;
import com.fr.write.ReportWriteAttrProvider;

/**
 * A calculated grid sheet in write (fill-in) mode.
 */
public interface WriteECReport extends PageECReport {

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
}
