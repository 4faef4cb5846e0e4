package com.fr.report.poly;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.SheetPage;
import com.fr.report.report.Report;

/**
 * One page of a poly sheet: the pieces of the blocks that fall on it, each placed at its offset in
 * the page's content box.
 */
public class PolyPage extends SheetPage {

    private ClippedPageProvider[] pieces;

    public PolyPage(Report report, ReportSettingsProvider settings, ClippedPageProvider[] pieces) {
        super(report, settings, 0, 0, 0, 0);
        this.pieces = pieces == null ? new ClippedPageProvider[0] : pieces;
    }

    public synchronized ClippedPageProvider[] getPages() {
        return pieces;
    }

    public void setCurrentPageNumber(int pageNumber) {
        super.setCurrentPageNumber(pageNumber);
        for (int i = 0; pieces != null && i < pieces.length; i++) {
            pieces[i].setCurrentPageNumber(pageNumber);
        }
    }

    public void setTotalPages(int totalPages) {
        super.setTotalPages(totalPages);
        for (int i = 0; pieces != null && i < pieces.length; i++) {
            pieces[i].setTotalPageNumber(totalPages);
        }
    }

    public ReportPageProvider deriveResolution(int resolution) {
        PolyPage p = (PolyPage) super.deriveResolution(resolution);
        ClippedPageProvider[] copies = new ClippedPageProvider[pieces.length];
        try {
            for (int i = 0; i < copies.length; i++) {
                copies[i] = (ClippedPageProvider) pieces[i].clone();
                copies[i].deriveResolution(resolution);
            }
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        p.pieces = copies;
        return p;
    }

    public String toString() {
        return "PolyPage[" + getCurrentPageNumber() + "/" + getTotalPages() + ": " + pieces.length + " pieces]";
    }
}
