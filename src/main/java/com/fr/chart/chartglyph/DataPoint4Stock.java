package com.fr.chart.chartglyph;

import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;

import java.awt.Graphics;

/**
 * Stock data point. It keeps five prices and can also hold a high-low line and a volume bar.
 */
public class DataPoint4Stock extends DataPoint {
    private static final long serialVersionUID = -6765925723054172826L;
    /**
     * Index of the close price within values.
     */
    private static final int CLOSE = 4;
    //values用于保存成交量，开盘价，最高价、最低价、收盘价 5个数据
    //Volume Open High Low Close
    private double[] values = new double[5];

    /**
     * Specify the HighLowConnection to connect the point.
     * @param newHighLowLine the HighLowConnection do draw sting line.
     */
    public void setHighLowLine(FoldLine newHighLowLine) {
        highLowLine = newHighLowLine;
    }

    /**
     * If HighLowConnection exists, return it; or return null.
     * @return The Position to draw line.
     */
    public FoldLine getHighLowLine() {
        return highLowLine;
    }

    /**
     * Specify the Glyph to represent volume, Sometimes is Bar, sometimes is null.
     * @param newBar the volume glyph.
     */
    public void setVolumeGlyph(ShapeGlyph newBar) {
        volumeGlyph = newBar;
    }

    /**
     *  Return the Glyph to show the volume of the stock.
     * @return the volume glyph.
     */
    public ShapeGlyph getVolumeGlyph() {
        return volumeGlyph;
    }

    /**
     * set five major attributes of stock.
     * @param d           the deal(volume)
     * @param f           the open
     * @param h           the highest
     * @param l           The lowest
     * @param c           The close
     */
    public void initValues(double d, double f,double h, double l,double c) {
        // Argument order must match the values layout, because the tooltip and JSON read fixed
        // indexes 0 to 4.
        values[0] = d;
        values[1] = f;
        values[2] = h;
        values[3] = l;
        values[4] = c;
    }

    /**
     * get the five values which are volume,open,high,low,close.
     * @return the values.
     */
    public double[] getStockValues() {
        // Returns the internal array itself, so writing to it changes this point.
        return values;
    }

    /**
     * Draw the glyph. Need specify the position to draw
     * @param g the graphics
     * @param z the layer index
     */
    public void draw(Graphics g, int z) {
        // Drawing order puts the high-low line first, then the volume bar, then the point on top
        // of both.
        if (highLowLine != null) {
            highLowLine.draw(g, z);
        }
        if (volumeGlyph != null) {
            volumeGlyph.draw(g, z);
        }
        super.draw(g,z);
    }

    /**
     * Show the tool tips of this data point.
     * @param contents 配置Tooltips的AttrContents.
     * @return the tool-tip.
     */
    public String createHotTooltip(AttrContents contents) {

        String str=getCategoryName()+AttrContents.RelineSeparation;
        // Each price line is prefixed with this placeholder. Later it becomes two spaces if a
        // volume line exists and is removed otherwise, so the price values line up with the volume
        // row.
        String blank_str="_Blank_";
        //Open
        str+=blank_str+Inter.getLocText("ChartF_Stock_Open")+" : "+getValueParaString(values[1],null)+AttrContents.RelineSeparation;
        //High
        str+=blank_str+Inter.getLocText("ChartF_Stock_High")+" : "+getValueParaString(values[2],null)+AttrContents.RelineSeparation;
        //Low
        str+=blank_str+Inter.getLocText("ChartF_Stock_Low")+" : "+getValueParaString(values[3],null)+AttrContents.RelineSeparation;
        //Close
        str+=blank_str+Inter.getLocText("ChartF_Stock_Close")+" : "+getValueParaString(values[4],null)+AttrContents.RelineSeparation;
        //成交量
        if (volumeGlyph!=null){
            // The volume line is added only when a volume glyph exists, and it comes after Close.
            str+=Inter.getLocText("ChartF_Stock_Volume")+" : "+getValueParaString(values[0],null)+AttrContents.RelineSeparation;
        }

        //存在成交量时，Value格式对齐
        str=str.replaceAll(blank_str,volumeGlyph!=null? "  " : "");

        return str;
    }

    /**
     * 为超链添加参数.
     * @return   参数键值对.
     */
    public NameSpace getParas4Hyperlink(){
        // Stock points pass no hyperlink parameters.
        return ParameterMapNameSpace.create(new ParameterProvider[]{});
    }

    /**
     * 获取类型.
     * @return 类型字符串.
     */
    public String getType(){
        return "DataPoint4Stock";
    }

    /**
     * 转换为JSONObject
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        JSONArray values4Stock = new JSONArray();

        for(int i = 0; i < values.length; i++) {
        	// A NaN slot is written as the string "null", not a JSON null. For example {100, NaN,
        	// 9, 7, 8} becomes [100, "null", 9, 7, 8].
        	if(!Double.isNaN(values[i])) {
        		values4Stock.put(values[i]);
        	} else {
        		values4Stock.put("null");
        	}
        }
        jo.put("values", values4Stock);
        return jo;
    }
    // 高低线
    private FoldLine highLowLine;
    // a bar showing volume of the stock.
    private ShapeGlyph volumeGlyph;

}
