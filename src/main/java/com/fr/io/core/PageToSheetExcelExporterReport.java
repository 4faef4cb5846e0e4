package com.fr.io.core;

import com.fr.page.ReportPageProvider;

/**
 * One report page as one Excel sheet.
 */
public class PageToSheetExcelExporterReport extends PageGridExcelReport {

    /**
     * A single band holding one page, with page breaks off.
     */
    public PageToSheetExcelExporterReport(ReportPageProvider page) {
        super(new ReportPageProvider[][]{{page}}, false);
    }
}
