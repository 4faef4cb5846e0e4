/*
 * Draws an outlined triangle around (x, y): a base along y+size from x-size to x+size, plus two
 * sides meeting at (x, y-size). Each edge goes through the background's gradient-line drawing, and
 * the marker reports its type as TriangleMarker.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Triangle Scatter Marker. This is an isosceles triangle drawn with its outline only.
 */
public class TriangleMarker extends Marker{

	private static final long serialVersionUID = 8943318754625175013L;

	/**
	 * 参数为点，在此点画出三角形的三条边
	 */
    public void paintMarker(Graphics2D g2d, double x, double y) {
    	 background.drawWithGradientLine(
    			 g2d, new Line2D.Double(x - size, y + size, x + size, y + size));
    	 background.drawWithGradientLine(
    			 g2d, new Line2D.Double(x - size, y + size, x, y - size));
    	 background.drawWithGradientLine(
    			 g2d, new Line2D.Double(x, y - size,x + size, y + size));
    }
    
    /*
     * 标记为普通三角形
     */
    public String getMarkerType(){
    	return "TriangleMarker";
    }

}
