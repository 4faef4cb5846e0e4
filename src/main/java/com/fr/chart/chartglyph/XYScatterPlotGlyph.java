/*
 * Lays out an XY scatter plot. For each series, every non-null point is mapped through the x and y
 * axes and gets a square marker and a label. The points are threaded into either a straight or a
 * curved connecting path, depending on isCurve, and their pixel coordinates are passed to the
 * trend-line fit. When null-break is on, a null value splits the path into separate runs. Label
 * bounds are arranged in order once all series are laid out.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A ScatterPlotGlyph.
 */
public class XYScatterPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = 64495889773358205L;
    /**
     * This is the half-width of the marker, so each marker is a 10 by 10 square centred on its
     * point.
     */
    private static final double MARKER_SIZE = 5.0d;

    private boolean isCurve = false; // 是否画成曲线
    
    public void setCurve(boolean apCurve){
    	this.isCurve = apCurve;
    }

    public void layoutDataSeriesGlyph(int axisCategory) {
        int len = getSeriesSize();

        for (int j = 0; j < len; j++) {
            DataSeries ds = getSeries(j);

            // The arrays are sized by the same non-null rule the loop applies, so m ends exactly
            // at length.
            int length = calculateLineDataCount(ds);
            double[] x1 = new double[length];
            double[] y1 = new double[length];
            int m = 0;
            //记录curve数据
            GeneralPath cg = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            //记录linePath
            GeneralPath linePath = new GeneralPath();
            boolean isFirst = true;
            for (int i = 0; i < ds.getDataPointCount(); i++) {
                DataPoint4XY dp4XY = (DataPoint4XY) ds.getDataPoint(i);

                // Without null-break, a null point is just skipped and the path joins its
                // neighbours across the gap.
                if (dp4XY.isValueIsNull()) {
                //  值为空数据，如果为断开，则重新开始起始点
                    if (isNullValueBreak()) {
                    	isFirst = true;
                    }
                    continue;
                }
                float catX = (float) getxAxisGlyph().getPoint2D(dp4XY.getX()).getX();
                // This resolves to this class's getStartY, which copes with a missing y axis or
                // missing bounds.
                float catY = (float) getStartY(dp4XY);

                x1[m] = catX;
                y1[m] = catY;
                m++;
                //makeSureIfWeShouldTreatCurNodeAsStartNode
                isFirst = movePathAndMakeSureIsStartPoint(linePath, cg, isFirst, catX, catY);              
                makeSureGlyph4Draw(dp4XY, catX, catY);
                dealDataPointLabel(dp4XY,axisCategory);    	                
            }
            if(this.isCurve){
            	dealCurveLinePath(linePath, cg, ds);
            } else{
            	dealCommonLinePath(linePath, ds);
            }
            
            //运算趋势线
            trendLineFitting(x1, y1, ds);
        }
        
        dealLabelBoundsInOrder();
        
    }
    
    /**
     * 为y轴节点起始位置
     * @param dp 数据点
     * @return y坐标
     */
	protected double getStartY(DataPoint dp) {
		// With no y axis every point sits at 0; with no bounds, the axis point is used without an
		// offset.
		AxisGlyph g = getyAxisGlyph();

		if (g == null) {
			return 0;
		}

		if (g.getBounds() == null) {
			return g.getPoint2D(dp.getValue()).getY();
		}

		return g.getBounds().getY() + g.getPoint2D(
				dp.getValue()).getY();
	}
	
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D d,
			Rectangle2D candidate, int position) {
		return getDataPointLabelBoundsWithPosition4Line(d, candidate,
				position);
	}

    /*
     * 返回该系列中非空数据点的数量
     */
	private int calculateLineDataCount(DataSeries ds) {
		int length = 0;
        for (int k = 0; k < ds.getDataPointCount(); k++) {
        	DataPoint node = ds.getDataPoint(k);
        	if(!node.isValueIsNull()){
        		length++;
        	}
        }
        return length;
	}
	
	private boolean movePathAndMakeSureIsStartPoint(GeneralPath linePath,
			GeneralPath cg, boolean isFirst, float catX, float catY) {
		//线画笔
		if(this.isCurve){
			// In curve mode the previous run collected in cg is flushed into linePath through
			// ChartUtils.curveTo before cg restarts. The last run stays in cg and is handed over
			// together with linePath afterwards.
			if (isFirst){
				ChartUtils.curveTo(linePath, cg);
                cg.reset();
                cg.moveTo(catX, catY);
                
                linePath.moveTo(catX, catY);
                isFirst = false;
            } else{
            	cg.lineTo(catX, catY);
            }
        } else{
            if (isFirst) {
                linePath.moveTo(catX, catY);
                isFirst = false;
            } else {
                linePath.lineTo(catX, catY);
            }
        }
		return isFirst;
	}

	private void makeSureGlyph4Draw(DataPoint dp4XY, float catX, float catY) {
		//用方形区域的标记来绘制数据点
	    MarkerGlyph markerGlyph = new MarkerGlyph();
	    markerGlyph.dealCondition4Line(getConditionCollection(), dp4XY,
				createColors4Series());
	    // For example, a point at (100, 50) gets the square from (95, 45) to (105, 55).
	    markerGlyph.setShape(new Rectangle2D.Double(catX - MARKER_SIZE, catY
				- MARKER_SIZE, 2 * MARKER_SIZE, 2 * MARKER_SIZE));
	    dp4XY.setDrawImpl(markerGlyph);
	}

    public boolean equals(Object o) {
        // Two scatter plots are equal only if they also agree on whether the path is curved.
        return o instanceof XYScatterPlotGlyph && super.equals(o) &&
                ((XYScatterPlotGlyph) o).isCurve == isCurve;
    }

    /**
     * Clone.
     *
     * @return The cloned object.
     */
    public Object clone() throws CloneNotSupportedException {
        XYScatterPlotGlyph cloned = (XYScatterPlotGlyph) super.clone();

        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException{
        JSONObject jo = super.toJSONObject();

        jo.put("isCurve",isCurve);

        return jo;
    }

    //////////////////////////// Plot Glyph type /////////////////////

    public String getPlotGlyphType(){
        return "XYScatterPlotGlyph";
    }
}
