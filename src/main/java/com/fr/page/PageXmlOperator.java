package com.fr.page;

import com.fr.base.Margin;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.OutputStream;

/**
 * Writes the pages to print as XML for the print client: one Page element a page with its paper
 * size, orientation and margins (in FU).
 */
public class PageXmlOperator implements PageXmlProvider {

    public void xmlizable4SinglePage(BaseSinglePagePrintable[] printables, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // count is the array's length, null entries included. A null array writes an empty Pages
        // element.
        writer.startTAG("Pages").attr("count", printables == null ? 0 : printables.length);
        for (int i = 0; printables != null && i < printables.length; i++) {
            // A null printable or paper setting writes the default paper, portrait, with default
            // margins.
            PaperSettingProvider ps = printables[i] == null ? null : printables[i].getPaperSetting();
            UNIT[] size = PaginateUtils.getPaperSize(ps);
            Margin m = PaginateUtils.getMargin(ps);
            writer.startTAG("Page")
                    .attr("index", i)
                    .attr("width", size[0].toFU())
                    .attr("height", size[1].toFU())
                    .attr("orientation", ps == null ? 0 : ps.getOrientation());
            writer.startTAG("Margin")
                    .attr("top", fu(m.getTop())).attr("left", fu(m.getLeft()))
                    .attr("bottom", fu(m.getBottom())).attr("right", fu(m.getRight()))
                    .end();
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * A missing margin is written as 0.
     */
    private static long fu(UNIT u) {
        return u == null ? 0 : u.toFU();
    }
}
