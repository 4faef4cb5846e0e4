/*
 * Lays out and draws a grid of meter dials, one per data point: each series is a row and each
 * category a column, with a 5-unit gap between cells only on an axis that has more than one of
 * them. layoutDataSeriesGlyph must run before draw, because it attaches a Meter as each point's
 * draw implementation and draw casts those back to Meter. Before handing over to the parent draw,
 * draw gives every meter the widest tick-label size found among them, so all dials share one label
 * width. The MeterStyle supplies the title text style and dial settings, is deep-copied by clone
 * and is added to the JSON output.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 仪表盘图
 */
public class MeterPlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = -7720249461263542792L;
	/**
	 * Spacing between neighbouring dials and at the plot edges, applied on an axis only when that
	 * axis holds more than one dial.
	 */
	public static final double GAP = 5.0d;
	private MeterStyle meterStyle;
	
	public void setMeterStyle(MeterStyle meterStyle) {
		this.meterStyle = meterStyle;
	}
	
	public MeterStyle getMeterStyle(){
		return this.meterStyle;
	}

	/*
     * 计算每一个图形的Bounds
     */
    public void layoutDataSeriesGlyph(int textFlag) {
    	/*
    	 * 0.画图所用的细节
    	 */
        Rectangle2D seriesBounds = this.getBounds();

        int seriesCount = this.getSeriesSize();
        int xAxisCategoryCount = this.getCategoryCount();

        double gapHeight = 0;
        double gapWidth = 0;
        if (seriesCount > 1) {
        	gapHeight = GAP;
        }
        if (xAxisCategoryCount > 1) {
        	gapWidth = GAP;
        }
        
        // Each dial's share of the plot after removing one gap per row plus one; e.g. height 300
        // with 2 series gives (300 - 3*5) / 2 = 142.5, while width 400 with 1 category has no gaps
        // and gives 400.
        double dialHeight = (seriesBounds.getHeight() - (seriesCount + 1) * gapHeight) / (double) seriesCount;
        double dialWidth = (seriesBounds.getWidth() - (xAxisCategoryCount + 1) * gapWidth) / (double) xAxisCategoryCount;
        
        /*
         * 1.逐个绘图
         */
        for (int i = 0; i < seriesCount; i++) {
            DataSeries ds = this.getSeries(i);

            //A-1 遍历显示的图
            for (int j = 0; j < xAxisCategoryCount; j++) {
            	// Assumes every series has a point for each category index below the category
            	// count.
            	DataPoint dataPoint = ds.getDataPoint(j);
            	layoutDataPoint(dataPoint, dialWidth, dialHeight, i, j, textFlag);
            }
        }
        
        
    }
    
    /**
     * Recomputes the same gaps as layoutDataSeriesGlyph so cell positions match the dial sizes it
     * passed in; y is the series (row) index and x the category (column) index.
     */
    private void layoutDataPoint(DataPoint dataPoint, double dialWidth, double dialHeight, int y, int x, int textFlag){
    	int seriesCount = this.getSeriesSize();
        int xAxisCategoryCount = this.getCategoryCount();
        
        double gapHeight = 0;
        double gapWidth = 0;
        if (seriesCount > 1) {
        	gapHeight = GAP;
        }
        if (xAxisCategoryCount > 1) {
        	gapWidth = GAP;
        }
        
    	/*
    	 * 1.给这个dataPoint设置DrawImpl
    	 */
    	String categoryName = dataPoint.getCategoryName();
    	TextGlyph tilte = new TextGlyph(categoryName, this.getMeterStyle().getTitleTextAttr());
    	
    	// The meter becomes the point's draw implementation, titled with the category name.
    	Meter meter = new Meter(tilte, dataPoint.getValue(), this.getMeterStyle());
    	dataPoint.setDrawImpl(meter);
    	
    	/*
    	 * 2.设置dataPoint里面的Bounds
    	 */
    	
    	Dimension2D tilteDim = GlyphUtils.calculateTextDimensionWithNoRotation(categoryName, this.getMeterStyle().getTitleTextAttr(), textFlag); 
    	// Cell rectangle measured from the plot's own origin, since the bounds' x and y are not
    	// added, then shifted down and shortened by the title height so the title fits above the
    	// dial; e.g. x = 1, dial width 195 and gap 5 give left 1*195 + 2*5 = 205.
    	Rectangle2D dialBorder = new Rectangle2D.Double(x * dialWidth + ( x + 1 ) * gapWidth, y * dialHeight + ( y + 1 ) * gapHeight + tilteDim.getHeight(), dialWidth, dialHeight - tilteDim.getHeight());
    	meter.setBounds(dialBorder);
    	
    	// The point keeps no data label; only the titled meter is set on it.
    	dataPoint.setDataLabel(null);
    }
    
    public void layoutAxisGlyph(int textFlag){
    	//Meter根本没有轴…………
    }
    
    /**
     * 画图
     */
    public void draw(Graphics g, int defaultLabelPosition) {
    	// Must come before the parent draw so every meter already holds the shared maximum label
    	// size when it is painted.
    	resetAllMeterLabelDim();
        //画出是否reset,合计之类的信息
        this.drawInfo(g);
        //画图形的内容
        super.draw(g, defaultLabelPosition);
    }
    
    /**
     * 由于Meter的特殊性，他的坐标只有在draw之后才知道，于是因该是draw的时候把这个xml包含的Meter都遍历一次，取出他们最大的刻度的label的dim，set给每个meter
     * 接着再去draw这些meter
     */
    private void resetAllMeterLabelDim(){
    	int seriesCount = this.getSeriesSize();
        int xAxisCategoryCount = this.getCategoryCount();
        
        // Starts at 0 x 0; only a strictly wider label replaces it, so on equal widths the earlier
        // meter's size is kept.
        Dimension2D maxTickDim = new DoubleDimension2D(0, 0);
        for (int i = 0; i < seriesCount; i++) {
            DataSeries ds = this.getSeries(i);
            
            for(int j = 0; j < xAxisCategoryCount; j++) {
            	DataPoint dataPoint = ds.getDataPoint(j);
                Meter meter = (Meter)dataPoint.getDrawImpl();
                //1.先执行下reset，保证计算过程中又从0开始的
                meter.resetBeforeDraw();
                //2.取刻度label的dim，保留最宽的
                Dimension2D meterTickDim = meter.getTickLableDim();
                if(meterTickDim.getWidth() > maxTickDim.getWidth()){
                	maxTickDim = meterTickDim;
                }
            }
        }
        
        // Second pass, run only after every meter has been measured, so all of them receive the
        // same widest size.
        for (int i = 0; i < seriesCount; i++) {
            DataSeries ds = this.getSeries(i);
            
            for(int j = 0; j < xAxisCategoryCount; j++) {
            	DataPoint dataPoint = ds.getDataPoint(j);
                Meter meter = (Meter)dataPoint.getDrawImpl();
                meter.setMaxLabelDim(maxTickDim);
            }
        }
    }
    
    /**
     * 判断两个Glyph是否相等
     */
    public boolean equals(Object obj) {
        // Equal only when the parent's fields match and both styles compare equal through
        // ComparatorUtils.
        return obj instanceof MeterPlotGlyph
                && super.equals(obj)
                && ComparatorUtils.equals(((MeterPlotGlyph) obj).meterStyle, this.meterStyle);
    }
    
    public Object clone() throws CloneNotSupportedException{
    	// The parent clone leaves meterStyle pointing at the same object, so it is replaced with
    	// its own copy and edits to one plot's style do not change the other's.
    	MeterPlotGlyph meterPlotGlyph = (MeterPlotGlyph) super.clone();
    	//注意clone
    	if(this.meterStyle != null){
    		meterPlotGlyph.meterStyle = (MeterStyle)this.meterStyle.clone();
    	}
    	return meterPlotGlyph;
    }
    
    public String getPlotGlyphType(){
    	return "MeterPlotGlyph";
    }

	/**
	 * 转成json对象
	 * 
	 * @return json对象
	 * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// The style type and its JSON are written only when a style is set.
		if (meterStyle != null) {
			jo.put("meterStyleType", meterStyle.getMeterStyleType());
			jo.put("meterStyle", meterStyle.toJSONObject());
		}
		return jo;
	}
    
}
