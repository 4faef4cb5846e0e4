package com.fr.page;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A page header or footer: elements at the left, centre and right, painted into its box.
 */
public interface ReportHFProvider {

    /** The elements (com.fr.base.headerfooter.HFElement) at the left. */
    List getLeftList();

    /**
     * The elements at the centre, of the same kind as the left ones.
     */
    List getCenterList();

    /**
     * The elements at the right, of the same kind as the left ones.
     */
    List getRightList();

    /**
     * Paints the header or footer.
     *
     * @param g           where to paint
     * @param bounds      the box of the header or footer
     * @param width       the width to lay the three parts out in
     * @param currentPage the page's number
     * @param totalPages  the number of pages
     * @param firstPage   the number of the first page
     * @param isPrint     painted for printing
     * @param resolution  dpi
     */
    void paint(Graphics2D g, Rectangle2D bounds, int width, int currentPage, int totalPages, int firstPage,
               boolean isPrint, int resolution);
}
