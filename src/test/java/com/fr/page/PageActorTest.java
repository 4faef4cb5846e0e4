package com.fr.page;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.module.PageModule;
import com.fr.report.cell.CellElement;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.unit.INCH;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A template calculated by the "page" actor that the page module registers, and cut into the
 * pages its paper implies.
 */
public class PageActorTest {

    @BeforeClass
    public static void registerPageModule() {
        // Registers the "page" actor that ActorFactory.getActor looks up; it must run before any
        // test calls pages.
        new PageModule().init();
    }

    // rows rows of 0.5 inch, one column; paper 8 x 10 inches with 1 inch margins at top and
    // bottom and no header or footer: 8 inches of content, 16 rows a page
    private static String template(int rows) {
        // Sizes go into the XML in the units toFU gives.
        long half = new INCH(0.5f).toFU();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook xmlVersion=\"20140501\">\n");
        sb.append("<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"long\">\n");
        // With no header or footer, content height is 10 - 1 - 1 = 8 inches, that is 16 rows of
        // 0.5 inch.
        sb.append("<ReportSettings headerHeight=\"0\" footerHeight=\"0\"><PaperSetting>");
        sb.append("<PaperSize width=\"").append(new INCH(8f).toFU()).append("\" height=\"").append(new INCH(10f).toFU()).append("\"/>");
        sb.append("<Margin top=\"").append(new INCH(1f).toFU()).append("\" left=\"").append(new INCH(0.5f).toFU())
                .append("\" bottom=\"").append(new INCH(1f).toFU()).append("\" right=\"").append(new INCH(0.5f).toFU()).append("\"/>");
        sb.append("</PaperSetting></ReportSettings>\n");
        sb.append("<RowHeight defaultValue=\"").append(half).append("\"></RowHeight>\n");
        sb.append("<ColumnWidth defaultValue=\"").append(new INCH(2f).toFU()).append("\"></ColumnWidth>\n<CellElementList>\n");
        for (int r = 0; r < rows; r++) {
            sb.append("<C c=\"0\" r=\"").append(r).append("\"><O t=\"S\">row").append(r).append("</O></C>\n");
        }
        sb.append("</CellElementList>\n</Report>\n</WorkBook>\n");
        return sb.toString();
    }

    private static PageSetChainProvider pages(int rows) throws Exception {
        WorkBook wb = new WorkBook();
        wb.readStream(new ByteArrayInputStream(template(rows).getBytes("UTF-8")));
        Actor actor = ActorFactory.getActor("page");
        // An empty map: the template takes no parameters.
        ResultWorkBook result = wb.execute(new HashMap(), actor);
        return actor.getPageSet(result);
    }

    @Test
    public void aLongSheetGivesThePagesItsPaperImplies() throws Exception {
        PageSetChainProvider chain = pages(40);
        // 16 + 16 + 8
        assertEquals(3, chain.size());
        ReportPageProvider second = chain.getPage(1);
        Iterator it = second.getPages()[0].cellIterator();
        assertEquals("row16", ((CellElement) it.next()).getValue());
        assertEquals(16, second.getPages()[0].getRowCount());
        assertEquals(8, chain.getPage(2).getPages()[0].getRowCount());
        // 10 inches at 96 dpi is 960 px: the whole paper, not only its content.
        assertEquals(new INCH(10f).toPixI(96), second.getWebPageHeight());
        assertNull(chain.getPage(3));
    }

    @Test
    public void aPagePaintsItsCellsWhereTheyStand() throws Exception {
        // rows 16 to 19 on the second page, from the top margin (1 inch) and the left margin (0.5 inch)
        ReportPageProvider second = pages(20).getPage(1);
        BufferedImage img = new BufferedImage(second.getWebPageWidth(), second.getWebPageHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        new PagePainter(second, g, 96, false).convert();
        g.dispose();
        for (int row = 0; row < 4; row++) {
            // At 96 dpi, 0.5 inch is 48 px, so x 48 is the left margin and y 96 the top one. Each
            // row must have more than 10 dark pixels, so some text is drawn there.
            assertTrue("row " + row, dark(img, 48, 96 + row * 48, 192, 48) > 10);
        }
        // The four rows end at 96 + 4 x 48 = 288. Below that nothing may be drawn.
        assertEquals(0, dark(img, 0, 96 + 4 * 48 + 2, img.getWidth(), 200));
        // The top 90 px lie inside the 96 px top margin.
        assertEquals(0, dark(img, 0, 0, img.getWidth(), 90));
    }

    private static int dark(BufferedImage img, int x0, int y0, int w, int h) {
        int n = 0;
        for (int x = x0; x < x0 + w && x < img.getWidth(); x++) {
            for (int y = y0; y < y0 + h && y < img.getHeight(); y++) {
                // Only the blue byte is tested: the image is drawn on white, so any dark text
                // drops it below 128.
                n += (img.getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void aShortSheetIsOnePage() throws Exception {
        PageSetChainProvider chain = pages(3);
        assertEquals(1, chain.size());
        // Entry 0 is the single sheet's page count.
        assertEquals(1, chain.getChainPageInfo().get(0));
    }
}
