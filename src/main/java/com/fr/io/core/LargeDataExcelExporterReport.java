package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a large sheet from page ft.from on, stacked into one Excel sheet of at most maxRows
 * rows. Afterwards ft.to is the first page left for the next sheet, or -1 when none is left.
 */
public class LargeDataExcelExporterReport extends PageGridExcelReport {

    private final ResultECReport report;

    public LargeDataExcelExporterReport(ResultECReport report, PageSetProvider pageSet, FT ft, boolean isPage, int maxRows) {
        super(pages(pageSet, ft, maxRows), isPage);
        this.report = report;
    }

    public ResultECReport getReport() {
        return report;
    }

    private static ReportPageProvider[][] pages(PageSetProvider pageSet, FT ft, int maxRows) {
        List<ReportPageProvider[]> bands = new ArrayList<ReportPageProvider[]>();
        int rows = 0;
        int i = Math.max(ft.from, 0);
        while (true) {
            if (pageSet.isSizePredictable() && i >= pageSet.size()) {
                ft.to = -1;
                break;
            }
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                ft.to = -1;
                break;
            }
            ClippedPageProvider part = ExporterUtils.support(page);
            int count = part == null ? 0 : part.getRowCount();
            if (!bands.isEmpty() && rows + count > maxRows) {
                ft.to = i;
                break;
            }
            bands.add(new ReportPageProvider[]{page});
            rows += count;
            i++;
        }
        return bands.toArray(new ReportPageProvider[bands.size()][]);
    }
}
