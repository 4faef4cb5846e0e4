package com.fr.main.workbook;

import com.fr.report.report.ResultReport;

/**
 * A calculated book shown page by page.
 */
public interface PageWorkBook extends ResultWorkBook {

    /**
     * Adds a sheet under the name. The books here read each Report element into a sheet and add it
     * this way.
     */
    void addReport(String name, ResultReport report);

    void addReport(ResultReport report);
}
