/*
 * Exports all pages of a result workbook as one SWF movie, with the pages stacked on a single tall
 * canvas. The page-set form first collects the pages, taking the widest page and the sum of page
 * heights at the working resolution. It then opens an SWFGraphics2D of that size, paints it white,
 * and scales from the working resolution to 72 units per inch. If a printer service exists, the
 * drawing is shifted by its printable-area origin, and a landscape setting rotates the canvas.
 * drawPage then draws each page at its running height, either straight into the SWF or, in
 * print-as-image mode, into one bitmap that is placed as a single image.
 */
package com.fr.io.exporter;

import com.fr.base.FRCoreContext;
import com.fr.base.background.ColorBackground;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.INCH;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 导出SWF格式.
 */
public class SWFExporter extends AbstractAppExporter {
    /**
     * Working pixels per inch when drawing through a bitmap; the vector path uses 96.
     */
    private final static int DEFAULT_IMAGE_EXPORT_RESOLUTION = 144;
    /**
     * Chooses between bitmap drawing and direct vector drawing for the whole export.
     */
    private boolean isPrintAsImage = false;

    public SWFExporter() {
        // Defaults to vector drawing.
        this(false);
    }

    /**
     * 构造函数
     * 
     */
    public SWFExporter(boolean printAsImage) {
        this.isPrintAsImage = printAsImage;
    }

    /**
     * 导出.
     * 
     * @param outputStream 输出流
     * @param result 导出的分页数据
     * @throws Exception 发生的各类异常
     */
    public void export(OutputStream outputStream, ResultWorkBook result) throws Exception {
        PageSetProvider pageSet = result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result)).traverse4Export();

        export(outputStream, pageSet);
        
        pageSet.release();
    }

    /**
     * 导出.
     * 
     * @param outputStream 输出流
     * @param pageSet 导出的页面对象
     * @throws Exception 发生的各类异常
     */
    @Override
    public void export(OutputStream outputStream, PageSetProvider pageSet) throws Exception {
        // A null stream or page set returns quietly and writes nothing.
        if ((outputStream == null) || (pageSet == null)) {
            return;
        }
        int pageMaxWidth = 0;
        float pageMaxHeight = 0;
        int ppe = isPrintAsImage ? DEFAULT_IMAGE_EXPORT_RESOLUTION : 96;
        // Scaling maps working pixels to 72 units per inch: 72/96 = 0.75, or 72/144 = 0.5 in image
        // mode.
        double scale = (double) 72 / ppe;

        boolean isLandscape = false;
        //合并全部页面的信息
        List record = new ArrayList();
        // TMAP stays true for the whole drawing pass and is set back to null once both drawing
        // paths finish.
        FRCoreContext.TMAP.set(true);
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            // 取最大页面宽度
            pageMaxWidth = Math.max(pageMaxWidth, page.getPaperWidth().toPixI(ppe));
            // 取累加所有页面高度
            pageMaxHeight += page.getPaperHeight().toPixF(ppe);
            PaperSettingProvider setting = page.getPaperSetting();
            // Each page overwrites the flag, so the last page collected decides orientation for
            // the whole movie, and a page with no paper setting counts as orientation other than
            // 1.
            isLandscape = setting == null ? false : setting.getOrientation() == 1;
            record.add(page);
        }

        // The summed height is truncated to an int: two pages of 1122.5 px give a canvas 2245 px
        // tall.
        SWFGraphics2D g2d = new SWFGraphics2D(outputStream, new Dimension(pageMaxWidth, (int)pageMaxHeight));
        g2d.startExport();
        //填充白色底色
        ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, pageMaxWidth, pageMaxHeight));
        // The background is painted before scaling, so it covers the canvas in unscaled units.
        g2d.scale(scale, scale);
        try {
            // Any exception while finding the printer or its printable area is swallowed, and no
            // shift is applied.
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            PrintService service = printerJob.getPrintService();
            if (service != null) {
                MediaPrintableArea printableArea = (MediaPrintableArea) (service
                        .getDefaultAttributeValue(MediaPrintableArea.class));
                // The printable-area origin, read in inches, is converted at 96 px per inch and
                // subtracted from the drawing position.
                g2d.translate(-new INCH(printableArea.getX(MediaPrintableArea.INCH)).toPixI(96), -new INCH(printableArea
                        .getY(MediaPrintableArea.INCH)).toPixI(96));
            }
        } catch (Exception e) {
        }

        if (isLandscape) {
            // After a 90-degree turn, shifting by the total height brings content back into range:
            // a point at height y lands at x = pageMaxHeight - y.
            g2d.rotate(Math.toRadians(90));
            g2d.translate(0, -pageMaxHeight);
        }
        

        if (isPrintAsImage) {
            // The bitmap has the full canvas size in working pixels, and the scaled SWF graphics
            // shrinks it when it is placed.
            BufferedImage image = CoreGraphHelper.createBufferedImage(pageMaxWidth, (int)pageMaxHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D imageGraphics2D = image.createGraphics();
            drawPage(imageGraphics2D, scale, ppe, record);
            g2d.drawImage(image, 0, 0, pageMaxWidth, (int)pageMaxHeight, null);
        } else {
            drawPage(g2d, scale, ppe, record);
        }
        
        FRCoreContext.TMAP.set(null);
        
        g2d.endExport();
    }

    /**
     * Draws the pages in collection order, each shifted down by the summed heights of the pages
     * before it: heights of 1000 and 800 give offsets 0 and 1000.
     */
    private void drawPage(Graphics2D g2d, double scale, int ppe, List record) {
        float height = 0;
        int recordSize = record.size();
        for (int i = 0; i < recordSize; i++) {
            ReportPageProvider page = (ReportPageProvider) record.get(i);
            //输出每一页
            g2d.translate(0, (int)(height));

            //用反射生成响应的page painter
            Map<String, Class> paramTypes = new HashMap<String, Class>();
            paramTypes.put("0", ReportPageProvider.class);
            paramTypes.put("1", Graphics2D.class);
            // The painter gets the working resolution, so pages drawn through the bitmap render at
            // the higher density.
            PagePainterProvider pageConvert = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
                    new Object[] { page, g2d, Integer.valueOf(String.valueOf(ppe)), Boolean.valueOf(false) }, paramTypes);

            //执行转换
            pageConvert.convert();

            // Undoing the shift with the same truncated int returns g2d exactly to its starting
            // transform, even though height is a float.
            g2d.translate(0, -(int)(height));

            //预计下次转换的坐标
            height += page.getPaperHeight().toPixF(ppe);
        }
    }
}
