package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;

/**
 * Helpers of the exporters that read pages cell by cell.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * The grid part of a page when the page is one grid part (what cell-by-cell exports can read);
     * null for an empty page, a page of several parts or a chart page (the ClippedChartPage class).
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        if (page == null) {
            return null;
        }
        ClippedPageProvider[] parts = page.getPages();
        if (parts == null || parts.length != 1 || parts[0] == null || ClippedPageProvider.XML_TAG_CHART.equals(parts[0].getClass().getSimpleName())) {
            return null;
        }
        return parts[0];
    }
}
