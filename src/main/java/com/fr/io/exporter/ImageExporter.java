/*
 * Draws the pages of a page set into one image, stacked top to bottom, and writes it with ImageIO
 * in the format named by suffix. A first pass measures pages at the chosen resolution, taking the
 * widest width and summing the heights. A second pass shifts the graphics down by the running
 * height and paints each page through a PagePainter built by StableFactory. The workbook overload
 * builds and traverses the page set, exports it, then releases it.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Exports all pages of a report into a single image, stacked vertically.
 *
 */
public class ImageExporter extends AbstractAppExporter {
    /**
     * Format name for ImageIO.write; "wbmp" in any case also switches the image to one bit per
     * pixel.
     */
    private String suffix = "jpg";
    /**
     * Dots per inch used to turn paper sizes into pixels; 96 unless a constructor sets it.
     */
    private int resolution = 96;

    public ImageExporter() {
    }

    public ImageExporter(String suffix) {
        this();
        this.setSuffix(suffix);
    }

    public ImageExporter(String suffix, int resolution) {
        this();
        this.resolution = resolution;
        this.setSuffix(suffix);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void export(OutputStream out, ResultWorkBook resultWorkBook) throws Exception {
        List psList = ReportUtils.getPaperSettingListFromWorkBook(resultWorkBook);
        PageSetProvider pageSet = resultWorkBook.generateReportPageSet(psList).traverse4Export();
        this.export(out, pageSet);
        pageSet.release();

    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        int width = 0;
        float height = 0;
        List<ReportPageProvider> list = new ArrayList<ReportPageProvider>();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider pageProvider = pageSet.getPage(i);
            // Measuring stops at the first null page, and pages after it are left out of the
            // image.
            if (pageProvider == null) {
                break;
            }
            // Example: pages of 800x1000 and 600x1000 pixels give an 800x2000 image.
            width = Math.max(width, pageProvider.getPaperWidth().toPixI(this.resolution));
            height += pageProvider.getPaperHeight().toPixF(this.resolution);
            list.add(pageProvider);
        }
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, (int) height, "wbmp".equalsIgnoreCase(this.suffix) ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = image.createGraphics();
        float translate = 0;
        for (int i = 0, size = list.size(); i < size; i++) {
            ReportPageProvider pageProvider = list.get(i);
            // Shifts down by the height of all earlier pages; the shift is undone after painting
            // so the next one starts from the origin.
            graphics2D.translate(0, (int) translate);
            Class<?>[] parameterTypes = new Class<?>[]{ReportPageProvider.class,
                    Graphics2D.class
            };
            // Parameter types keyed "0" and "1", matching the page and graphics arguments passed
            // to the factory.
            HashMap<String, Class<?>> map = new HashMap<String, Class<?>>();
            map.put("0", parameterTypes[0]);
            map.put("1", parameterTypes[1]);
            Object object = StableFactory.createNewObject("PagePainter", new Object[]{
                    pageProvider,
                    graphics2D,
                    Integer.valueOf(this.resolution),
                    false
            }, map);
            PagePainterProvider pagePainter = (PagePainterProvider) object;
            pagePainter.convert();
            int paperWidth = pageProvider.getPaperWidth().toPixI(this.resolution);
            // A page narrower than the image leaves a strip on its right, which is painted white
            // before the prior colour is restored; in the example the second page gets white from
            // x 600 to 800.
            if (paperWidth < width) {
                int paperHeight = pageProvider.getPaperHeight().toPixI(this.resolution);
                Color c = graphics2D.getColor();
                graphics2D.setColor(Color.WHITE);
                graphics2D.fillRect(pageProvider.getPaperWidth().toPixI(this.resolution), 0, width - paperWidth, paperHeight);
                graphics2D.setColor(c);
            }
            graphics2D.translate(0, (int) -translate);
            translate += pageProvider.getPaperHeight().toPixF(this.resolution);
        }
        // A null suffix falls back to jpg.
        ImageIO.write(image, this.suffix == null ? "jpg" : this.suffix, out);
    }
}
