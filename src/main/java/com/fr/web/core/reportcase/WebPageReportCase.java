package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.page.ClippedPageProvider;

import java.util.Iterator;

/**
 * The piece of a sheet on one page (a clipped page) for the HTML writers; its cells are placed
 * from row and column 0 of the piece, sized in the piece's pixels.
 */
public class WebPageReportCase extends AbstractWebReportCase {

    private final ClippedPageProvider clip;

    public WebPageReportCase(ClippedPageProvider clip) {
        this.clip = clip;
    }

    public int getColumnCount() {
        return clip.getColumnCount();
    }

    public int getRowCount() {
        return clip.getRowCount();
    }

    public int getColumnPixWidth(int column) {
        // A clip with no pixel list gives every column a width of 0 instead of failing.
        DynamicNumberList w = clip.getColumnWidthDynamicPixList();
        return w == null ? 0 : w.get(column);
    }

    public int getRowPixHeight(int rowIndex) {
        DynamicNumberList h = clip.getRowHeightDynamicPixList();
        // The index is used as is, because the clip's rows start at 0; a missing list gives 0.
        return h == null ? 0 : h.get(rowIndex);
    }

    public Iterator getRow(int rowIndex) {
        return clip.getRow(rowIndex);
    }

    public Iterator floatIterator() {
        return clip.floatIterator();
    }
}
