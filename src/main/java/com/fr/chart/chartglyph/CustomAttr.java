package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The condition attribute of a combined chart: which plot kind (renderer) draws the matched
 * series. 1 column, 2 line, 3 stacked column, 4 line, 5/6 stacked area.
 */
public class CustomAttr extends ConditionAttr {
    private static final long serialVersionUID = 1L;

    /**
     * With the no-argument constructor, or with no renderer attribute in the XML, the series is
     * drawn as columns (1).
     */
    private int renderer = 1;

    public CustomAttr() {
    }

    public CustomAttr(int renderer) {
        this.renderer = renderer;
    }

    public void setRenderer(int renderer) {
        this.renderer = renderer;
    }

    public int getRenderer() {
        return renderer;
    }

    protected void readOwnAttr(XMLableReader reader) {
        renderer = reader.getAttrAsInt("renderer", 1);
    }

    protected void writeOwnAttr(XMLPrintWriter writer) {
        writer.attr("renderer", renderer);
    }

    public boolean equals(Object o) {
        // Two attributes with the same condition but different renderers are unequal.
        return o instanceof CustomAttr && super.equals(o) && ((CustomAttr) o).renderer == renderer;
    }
}
