package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * The small picture of a chart kind offered in the ad hoc analysis: the chart drawn over its
 * plot's sample data.
 */
public class ChartIcon4ADHOC implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ChartIcon4ADHOC";

    private Chart chart;

    public ChartIcon4ADHOC() {
        // The default chart has no plot, so its icon is blank.
        this(new Chart());
    }

    public ChartIcon4ADHOC(Chart chart) {
        this.chart = chart;
    }

    public Chart getChart() {
        return chart;
    }

    /**
     * The chart over its sample data at the size.
     */
    public BufferedImage createIcon(int width, int height) {
        // ARGB leaves undrawn pixels transparent. The width and height must be positive, or
        // BufferedImage throws.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        if (chart == null || chart.getPlot() == null) {
            return image;
        }
        // The icon shows the plot's sample data, not report data.
        ChartData data = chart.getPlot().defaultChartData();
        ChartGlyph glyph = chart.createGlyph(data);
        // Layout must come before draw.
        glyph.layout(width, height);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        glyph.draw(g2d, 96);
        g2d.dispose();
        return image;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Chart.XML_TAG.equals(reader.getTagName())) {
            chart = (Chart) reader.readXMLObject(new Chart());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (chart != null) {
            chart.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartIcon4ADHOC cloned = (ChartIcon4ADHOC) super.clone();
        if (chart != null) {
            cloned.chart = (Chart) chart.clone();
        }
        return cloned;
    }
}
