/*
 * Marker that paints nothing at any position and reports its type as "NullMarker".
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

public class NullMarker extends Marker {

	private static final long serialVersionUID = 7259293964503351201L;

	public void paintMarker(Graphics2D g2d, double x, double y){
	
	}

	/**
	 * 返回类型
	 * @return 类型名
	 */
	public String getMarkerType() {
		return "NullMarker";
	}
	
}
