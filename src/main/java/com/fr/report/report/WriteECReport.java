package com.fr.report.report;

/**
 * A calculated grid sheet in write (fill-in) mode.
 */
public interface WriteECReport extends PageECReport {

    /**
     * The sheet as exports show it: each cell's editor replaced by the picture of its value.
     */
    ResultECReport processWidgetAsImageInWB(WriteECReport report);
}
