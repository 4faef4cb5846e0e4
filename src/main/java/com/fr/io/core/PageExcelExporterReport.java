package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ECReport;
import com.fr.stable.FT;

/**
 * A block of the pages of a sheet as one Excel sheet, with page breaks between the pages.
 * The pages form a grid of wh[0] columns and wh[1] rows (filled column by column for page order 0,
 * row by row for 1); columnRange and rowRange pick the grid columns and rows (numbered from 1, end
 * not included).
 */
public class PageExcelExporterReport extends PageGridExcelReport {

    private final ECReport report;

    public PageExcelExporterReport(ECReport report, PageSetProvider pageSet, FT columnRange, FT rowRange, FT gft,
                                   int[] wh, int pageOrder) {
        super(grid(pageSet, columnRange, rowRange, wh, pageOrder), true);
        this.report = report;
    }

    public ECReport getReport() {
        return report;
    }

    private static ReportPageProvider[][] grid(PageSetProvider pageSet, FT columnRange, FT rowRange, int[] wh, int pageOrder) {
        int cols = Math.max(wh[0], 1);
        int rows = Math.max(wh[1], 1);
        ReportPageProvider[][] all = new ReportPageProvider[rows][cols];
        for (int i = 0; i < pageSet.size() && i < cols * rows; i++) {
            ReportPageProvider page = pageSet.getPage(i);
            ClippedPageProvider part = ExporterUtils.support(page);
            int x;
            int y;
            if (part != null && part.getXY() != null && part.getXY().length >= 2) {
                x = part.getXY()[0];
                y = part.getXY()[1];
            } else if (pageOrder == 0) {
                x = i / rows;
                y = i % rows;
            } else {
                x = i % cols;
                y = i / cols;
            }
            if (x >= 0 && x < cols && y >= 0 && y < rows) {
                all[y][x] = page;
            }
        }
        int fromY = Math.max(rowRange.from - 1, 0);
        int toY = Math.min(rowRange.to - 1, rows);
        int fromX = Math.max(columnRange.from - 1, 0);
        int toX = Math.min(columnRange.to - 1, cols);
        ReportPageProvider[][] bands = new ReportPageProvider[Math.max(toY - fromY, 0)][];
        for (int y = fromY; y < toY; y++) {
            bands[y - fromY] = new ReportPageProvider[Math.max(toX - fromX, 0)];
            for (int x = fromX; x < toX; x++) {
                bands[y - fromY][x - fromX] = all[y][x];
            }
        }
        return bands;
    }
}
