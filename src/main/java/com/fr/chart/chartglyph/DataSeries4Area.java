package com.fr.chart.chartglyph;

import java.awt.Graphics;

/**
 * An area series: the filled area (drawImpl) and the line along its top.
 */
public class DataSeries4Area extends DataSeries {
    private static final long serialVersionUID = 1L;

    private FoldLine topFoldLine;

    public DataSeries4Area() {
    }

    public DataSeries4Area(int seriesIndex) {
        super(seriesIndex);
    }

    public void setTopFoldLine(FoldLine topFoldLine) {
        this.topFoldLine = topFoldLine;
    }

    public FoldLine getTopFoldLine() {
        return topFoldLine;
    }

    /**
     * Same order as the base class, with the top line drawn after the fill and style but before
     * the points, so markers sit on the line.
     */
    public void draw(Graphics g, int resolution) {
        if (getDrawImpl() != null) {
            getDrawImpl().draw(g, resolution);
        }
        if (getDataSeriesStyle() != null) {
            getDataSeriesStyle().paintStyle(g);
        }
        if (topFoldLine != null) {
            topFoldLine.draw(g, resolution);
        }
        for (int i = 0; i < getDataPointCount(); i++) {
            getDataPoint(i).draw(g, resolution);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The top line is cloned too, so the copy does not share it.
        DataSeries4Area cloned = (DataSeries4Area) super.clone();
        if (topFoldLine != null) {
            cloned.topFoldLine = (FoldLine) topFoldLine.clone();
        }
        return cloned;
    }
}
