package com.fr.print;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.UNIT;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes the pages to print as XML for the print client: per page its paper (points, 72 an inch) and
 * orientation (0 portrait, 1 landscape).
 * <pre>
 * &lt;PrintPages count="2"&gt;
 *   &lt;Page index="0" orientation="0" width="595" height="842" top="72" left="54" bottom="72" right="54"/&gt;
 * </pre>
 */
public class PageXmlOperator implements PageXmlProvider {

    private static final int POINTS = 72;

    public void xmlizable4SinglePage(BaseSinglePagePrintable[] printables, OutputStream out) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        int count = printables == null ? 0 : printables.length;
        writer.println("<PrintPages count=\"" + count + "\">");
        for (int i = 0; i < count; i++) {
            PaperSettingProvider ps = printables[i].getPaperSetting();
            writer.print("<Page index=\"" + i + "\"");
            if (ps != null) {
                writer.print(" orientation=\"" + ps.getOrientation() + "\"");
                PaperSize paper = ps.getPaperSize();
                if (paper != null) {
                    writer.print(attr("width", paper.getWidth()) + attr("height", paper.getHeight()));
                }
                Margin margin = ps.getMargin();
                if (margin != null) {
                    writer.print(attr("top", margin.getTop()) + attr("left", margin.getLeft())
                            + attr("bottom", margin.getBottom()) + attr("right", margin.getRight()));
                }
            }
            writer.println("/>");
        }
        writer.println("</PrintPages>");
        // the stream stays open for the caller
        writer.flush();
    }

    private static String attr(String name, UNIT unit) {
        return unit == null ? "" : " " + name + "=\"" + unit.toPixI(POINTS) + "\"";
    }
}
