package com.fr.page;

import com.fr.base.DynamicNumberList;

/**
 * Paints a report page; clipped pieces of the page call back to have their cells and floats painted.
 */
public interface PagePainterProvider {

    /** Paints the whole page. */
    void convert();

    /** Paints the cells of a clipped piece whose column widths and row heights are w and h (pixels), at x, y. */
    void prepareCell(ClippedPageProvider clippedPage, DynamicNumberList w, DynamicNumberList h, int x, int y);

    /** Paints the float elements of a clipped piece. */
    void prepareFloat(ClippedPageProvider clippedPage, DynamicNumberList w, DynamicNumberList h, int x, int y);
}
