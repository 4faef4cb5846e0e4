package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLable;
import com.fr.web.attr.ReportWebAttr;

/**
 * A book of sheets (template or calculated): its sheets by index and name, its web and export
 * settings and its data sets.
 */
public interface FineBook extends TableDataSource, XMLable {

    int getReportCount();

    Report getReport(int index);

    /**
     * The name of the sheet at the same index as getReport.
     */
    String getReportName(int index);

    /**
     * True when every sheet is one grid of cells.
     */
    boolean isElementCaseBook();

    ReportWebAttr getReportWebAttr();

    void setReportWebAttr(ReportWebAttr webAttr);

    ReportExportAttr getReportExportAttr();

    void setReportExportAttr(ReportExportAttr exportAttr);

    /**
     * Object.clone is protected; declaring it here makes a book copyable through this interface.
     */
    Object clone() throws CloneNotSupportedException;
}
