package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.third.com.lowagie.text.Document;
import com.fr.third.com.lowagie.text.Rectangle;
import com.fr.third.com.lowagie.text.pdf.DefaultFontMapper;
import com.fr.third.com.lowagie.text.pdf.PdfContentByte;
import com.fr.third.com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 报表PDF导出器: 每页报表一页PDF, 纸张同报表的纸张, 报表页经page painter画入PDF (文字是PDF文字).
 * 打印用时 (isPrint) 按打印画 (只打印的设置生效), PDF打开即弹出打印.
 */
public class PDFExporter extends AbstractAppExporter {

    /**
     * PDF user space: 72 points an inch.
     */
    protected static final int PDF_RESOLUTION = 72;

    private boolean isPrint = false;

    public PDFExporter() {
        this(false);
    }

    public PDFExporter(boolean isPrint) {
        this.isPrint = isPrint;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // The page set is released even when writing fails.
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Document document = null;
        PdfWriter writer = null;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // A null page ends the loop, so later pages are not written.
            if (page == null) {
                break;
            }
            // Converting at 72 pixels an inch makes one unit one PDF point, so the PDF page
            // matches the report paper.
            float width = page.getPaperWidth().toPixF(PDF_RESOLUTION);
            float height = page.getPaperHeight().toPixF(PDF_RESOLUTION);
            Rectangle size = new Rectangle(width, height);
            // The writer is created with the first page's size. Later pages set their own size
            // before newPage, so each keeps its paper.
            if (document == null) {
                // Zero margins let the painter cover the whole paper.
                document = new Document(size, 0, 0, 0, 0);
                writer = PdfWriter.getInstance(document, out);
                document.open();
            } else {
                document.setPageSize(size);
                document.newPage();
            }
            PdfContentByte cb = writer.getDirectContent();
            Graphics2D g2d = createGraphics(cb, width, height);
            paintPage(page, g2d);
            // Disposing ends the drawing into this page before the next page starts.
            g2d.dispose();
            // a page with only graphics counts as written
            writer.setPageEmpty(false);
        }
        if (document == null) {
            // no page: one blank A4 page, a PDF can't be empty
            document = new Document();
            writer = PdfWriter.getInstance(document, out);
            document.open();
            writer.setPageEmpty(false);
        }
        if (isPrint) {
            // A viewer runs this JavaScript when it opens the file and shows the print dialog.
            writer.addJavaScript("this.print({bUI: true, bSilent: false, bShrinkToFit: true});");
        }
        // Closing writes out the PDF. out is flushed but left open for the caller.
        document.close();
        out.flush();
    }

    /**
     * The graphics of a page: text is written as PDF text with the base fonts mapped from the Java fonts.
     */
    protected Graphics2D createGraphics(PdfContentByte cb, float width, float height) {
        return cb.createGraphics(width, height, new DefaultFontMapper());
    }

    protected void paintPage(ReportPageProvider page, Graphics2D g2d) {
        // Keys "0" and "1" give the declared types of the first two constructor arguments for the
        // factory.
        Map types = new HashMap();
        types.put("0", ReportPageProvider.class);
        types.put("1", Graphics2D.class);
        PagePainterProvider painter = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
                new Object[]{page, g2d, Integer.valueOf(PDF_RESOLUTION), Boolean.valueOf(isPrint)}, types);
        painter.convert();
    }
}
