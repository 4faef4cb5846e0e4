/*
 * Draws every page of a result workbook into a single SVG document, with pages stacked top to
 * bottom. The workbook form builds and traverses a page set from the workbook's paper settings,
 * passes it to the page-set form, and then releases it. The page-set form gives each page a
 * sub-canvas of an SVGGraphics2D at a running y offset, sized from the paper at 96 pixels per
 * inch. A PagePainter created by reflection draws the page into that canvas, and the finished
 * document is streamed as UTF-8.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * 报表svg(Scalable Vector Graphics)导出器.
 * 
 * 所有页面纵向依次画在同一个svg中
 */
public class SVGExporter extends AbstractAppExporter {
    public SVGExporter() {
    }

    /**
     * 导出.
     * 
     * @param outputStream 导出流
     * @param result 报表结果集
     * @throws Exception 如果导出不成功
     */
    public void export(OutputStream outputStream, ResultWorkBook result) throws Exception {
        
        // Paper settings come from the workbook as a whole, one list for all of its reports.
        PageSetProvider pageSet = result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result)).traverse4Export();

        export(outputStream, pageSet);
        
        pageSet.release();
    }

    /**
     * 导出
     * 
     * @param outputStream 导出流
     * @param pageSet 页面集合.
     * @throws Exception 如果导出不成功
     */
    @Override
    public void export(OutputStream outputStream, PageSetProvider pageSet) throws Exception {
        Document doc = GenericDOMImplementation.getDOMImplementation()
            .createDocument(null, "svg", null);

        // 通过 SVGGraphics2D 把 Graphics2D 交给 doc 去处理
        SVGGraphics2D svgGenerator = new SVGGraphics2D(doc);

        // y is the running top edge: two pages 1000 px tall put the second at y = 1000.
        int y = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            //没有页面则结束导出
            if (page == null) {
                break;
            }
            
            // Paper size is converted at 96 pixels per inch, the same resolution passed to the
            // painter below.
            int width = page.getPaperWidth().toPixI(96);
            int height = page.getPaperHeight().toPixI(96);

            //每页在纵向偏移y处创建子画布
            Graphics2D graph = (Graphics2D)svgGenerator.create(0, y, width, height);
            
            //用反射生成响应的 page painter
            Map<String, Class> paramTypes = new HashMap<String, Class>();
            // Declared types are given for constructor arguments 0 and 1 only, and the other two
            // arguments get no entry.
            paramTypes.put("0", ReportPageProvider.class);
            paramTypes.put("1", Graphics2D.class);
            PagePainterProvider r2 = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
                    new Object[] { page, graph, Integer.valueOf(String.valueOf(96)), Boolean.valueOf(false) }, paramTypes);
            
            //画内容
            r2.convert();
            
            y += height;
            
            // Disposes the sub-canvas only after its page has been drawn and y advanced.
            graph.dispose();
        }

        // 输出
        svgGenerator.stream(new OutputStreamWriter(outputStream, "UTF-8"), true);
        // The true flag has Batik write styles as CSS style attributes, and the flush pushes the
        // UTF-8 output to the caller's stream.
        outputStream.flush();
    }
}
