package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;

/**
 * DataPoint of XY glyph, holds the x value besides the value.
 */
public class DataPoint4XY extends DataPoint {

    /**
     * Point with an x value besides the value, for scatter-style charts.
     */
    private static final long serialVersionUID = 4322535966585440338L;

    public String getType() {
        return "DataPoint4XY";
    }

    private double x = 0;
    
    /**
     * set value of <code> X </code> of x-axis.
     * @param newX  X.
     */
    public void setX(double newX) {
        x = newX;
    }

    /**
     *Get value of <code>X </code> of x-axis.
     * @return value of X.
     */
    public double getX() {
        return x;
    }

    /**
     * 标签显示x,y值.
     * @param contents AttrContents
     * @return  x,y 值.
     */
    public String createHotTooltip(AttrContents contents) {
        String tip="";
        // A null contents or empty template returns "" and leaves the stored tooltip unchanged.
        if(contents != null && StringUtils.isNotEmpty(contents.getSeriesLabel()))
        {

            String str=contents.getSeriesLabel();

            //${series}
            String seriesName=getSeriesName();

            // Only ${VALUE} produces text. Any other non-empty template stores "" as the tooltip.
            if(containsPara(str, "${VALUE}")) {


                //${valueStr}
                if(StringUtils.isNotEmpty(seriesName))
                    tip+=seriesName+AttrContents.RelineSeparation;

                // Tooltip layout is "x ,y", with both parts formatted through contents.
                tip+=getValueParaString(this.x,contents);

                tip+=" ,";

                tip+=getValueParaString(this.getValue(),contents);
            }


            // 设置Tip
            this.setTooltip(tip);

        }
        return tip;
    }

    /**
     * 设置数据标签.
     * @param contents  属性.
     * @return    各个数据标签.
     */
    public ParameterProvider[] getParameters4Labels(AttrContents contents) {
        // The label joins x and y with one space, unlike the tooltip's " ,".
        return new Parameter[]{
            new Parameter("Series", this.getSeriesName()),

            new Parameter("BR", AttrContents.RelineSeparation),

            new Parameter("Value",
            getValueParaString(this.x,contents) + " " +
            getValueParaString(this.getValue(),contents))
        };
    }

    public NameSpace getParas4Hyperlink() {
        // Only the series original name and y are passed. x is not available to hyperlinks.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("SERIES", getSeriesOriginalName()),
                new Parameter("VALUE",  new Double(this.getValue()))
        });
    }

    public boolean equals(Object o) {
		// Equality also needs the same x, compared with ==.
		return (o instanceof DataPoint4XY) && (x == ((DataPoint4XY) o).x) && super.equals(o);
    }

    /**
     * 转换为JSONObject
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("x", x);
        return jo;
    }

}
