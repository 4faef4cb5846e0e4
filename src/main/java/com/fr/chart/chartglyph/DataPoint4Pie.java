/*
 * Data point for pie slices that also carries a label lead line. drawLabel draws the inherited
 * label and then strokes the lead line in a color taken from the slice's glyph. equals and clone
 * extend the base versions so that they cover the path.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.ColorInfo;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.GeneralPath;

/**
 * DataPoint Container of Pie chart.
 */

public class DataPoint4Pie extends DataPoint {

    private static final long serialVersionUID = -5433212446915904894L;
    private GeneralPath  leadLine;

	/**
	 * 标签引导线.
	 */
    public void setLeadLine(GeneralPath newLeadLine) {
        leadLine = newLeadLine;
    }

    public GeneralPath getLeadLine() {
        return leadLine;
    }

    public String getType() {
      return "DataPoint4Pie";
    }
    /**
     * 绘制标签及其引导线.
     * @param g   绘图设备.
     * @param z  层次.
     */
    public void drawLabel(Graphics g, int z) {
        //为空不显示
        if(this.isValueIsNull()){
            // A null value skips both the label and its lead line.
            return;
        }
        super.drawLabel(g, z);
        // The lead line is drawn only when both a data label and a path exist.
        if (getDataLabel() != null && getLeadLine() != null) {
            Color oldColor = g.getColor();
            Glyph drawImpl = getDrawImpl();
            // For a 3D pie, the color is the first cylinder's series color, or gray when none is
            // set. For a shape glyph, only a non-null color background is used. Otherwise the
            // graphics keeps its current color.
            if (drawImpl instanceof Pie3D) {
                Pie3D pie = (Pie3D) drawImpl;
                Cylinder cylinder = pie.getCylinder(0);
                if(cylinder != null) {
                    if(cylinder.getColorInfo() != null) {
                        ColorInfo geneInfo = cylinder.getColorInfo();
                        g.setColor(geneInfo.getSeriesAttrColor() != null ? geneInfo.getSeriesAttrColor().getSeriesColor() : Color.gray);
                    }
                }
            }
            else if (drawImpl instanceof ShapeGlyph) {
                ShapeGlyph shapeGlyph = (ShapeGlyph) drawImpl;
                Background background = shapeGlyph.getGeneralInfo().getBackground();
                if(background instanceof ColorBackground && ((ColorBackground)background).getColor() != null) {
                    g.setColor(((ColorBackground) background).getColor());
                }
            }
            GraphHelper.draw(g, getLeadLine(), 1);
            // Restores the caller's color so that later drawing is not tinted by the line color.
            g.setColor(oldColor);
        }
    }

    public boolean equals(Object o) {
		return (o instanceof DataPoint4Pie)
				&& ComparatorUtils.equals(leadLine, ((DataPoint4Pie) o).leadLine) && super.equals(o);
    }

    public Object clone() throws CloneNotSupportedException {
		DataPoint4Pie dp = (DataPoint4Pie) super.clone();
        if (leadLine != null) {
            // GeneralPath is mutable, so the copy gets its own path instead of sharing one with
            // the original.
            dp.leadLine = (GeneralPath) leadLine.clone();
        }
        return dp;
    }

    
}
