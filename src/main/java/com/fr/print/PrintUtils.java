package com.fr.print;

import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.StringUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Prints report pages on a printer of the server (javax.print): each page on its own paper, painted at
 * the printer's 72 dots an inch.
 */
public class PrintUtils {

    /**
     * 72 dots an inch is the java.awt.print unit, so these pixel sizes can go straight into Paper.
     */
    private static final int PRINT_RESOLUTION = 72;

    private PrintUtils() {
    }

    /**
     * Prints the pages of the set on the printer of that name, or on the default printer when the name is null.
     *
     * @param isShowDialog asks the print dialog first (a printing that the user cancels there prints nothing)
     */
    public static void print(PageSetProvider pageSet, boolean isShowDialog, String printerName) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService service = findPrintService(printerName);
        if (service == null) {
            // Either no name was given and there is no default printer, or no printer has exactly
            // this name.
            throw new PrinterException(StringUtils.isBlank(printerName) ? "No default printer" : "No printer named " + printerName);
        }
        job.setPrintService(service);
        job.setPageable(new PageSetPageable(pageSet));
        // A cancelled dialog returns quietly: nothing is printed and nothing is thrown.
        if (isShowDialog && !job.printDialog()) {
            return;
        }
        job.print();
    }

    /**
     * The printer of that name; the default printer for no name.
     */
    public static PrintService findPrintService(String printerName) {
        if (StringUtils.isBlank(printerName)) {
            return PrintServiceLookup.lookupDefaultPrintService();
        }
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < services.length; i++) {
            // Exact, case-sensitive match on the service name; the first match wins.
            if (printerName.equals(services[i].getName())) {
                return services[i];
            }
        }
        return null;
    }

    /**
     * The pages of a page set as java.awt.print pages.
     */
    private static class PageSetPageable implements Pageable {
        private PageSetProvider pageSet;

        PageSetPageable(PageSetProvider pageSet) {
            this.pageSet = pageSet;
        }

        public int getNumberOfPages() {
            return pageSet.size();
        }

        public PageFormat getPageFormat(int pageIndex) {
            ReportPageProvider page = pageSet.getPage(pageIndex);
            PageFormat format = new PageFormat();
            Paper paper = new Paper();
            // Example: a paper 8.5 inches wide is 8.5 * 72 = 612 units.
            double width = page.getPaperWidth().toPixD(PRINT_RESOLUTION);
            double height = page.getPaperHeight().toPixD(PRINT_RESOLUTION);
            paper.setSize(width, height);
            // the page painter draws the margins itself
            paper.setImageableArea(0, 0, width, height);
            format.setPaper(paper);
            // Always portrait: the width and height are used as the page gives them, with no
            // rotation.
            format.setOrientation(PageFormat.PORTRAIT);
            return format;
        }

        public Printable getPrintable(int pageIndex) {
            // The page is fetched once, when the Printable is made; a null page prints as
            // NO_SUCH_PAGE.
            final ReportPageProvider page = pageSet.getPage(pageIndex);
            return new Printable() {
                // The print system may call this more than once for the same page, so each call
                // paints the whole page again. The index is not used because each page has its own
                // Printable.
                public int print(Graphics g, PageFormat pageFormat, int index) {
                    if (page == null) {
                        return NO_SUCH_PAGE;
                    }
                    // The keys are argument positions; they give the types the factory should use
                    // for arguments 0 and 1.
                    Map map = new HashMap();
                    map.put("0", ReportPageProvider.class);
                    map.put("1", Graphics2D.class);
                    PagePainterProvider painter = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
                            new Object[]{page, (Graphics2D) g, Integer.valueOf(PRINT_RESOLUTION), Boolean.TRUE}, map);
                    painter.convert();
                    return PAGE_EXISTS;
                }
            };
        }
    }
}
