package com.fr.report.report;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;

import java.util.List;
import java.util.Map;

/**
 * A calculated sheet.
 */
public interface ResultReport extends Report {

    ResultWorkBook getResultWorkBook();

    /**
     * The calculated sheet this one stands for (itself, or the sheet a wrapper wraps).
     */
    default ResultReport getResultReport() {
        return this;
    }

    void setResultWorkBook(ResultWorkBook book);

    /**
     * The sheet cut into pages of the given paper (the sheet's own paper when null).
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    /**
     * Calculates the sheet again from its template with other parameters.
     */
    void recalculate(Report parameterReport, Map params);

    List recalculate(Report parameterReport, Map params, boolean isWriting);
}
