/*
 * Extends the base data point with a map area value and a selected region name, both held as plain
 * fields that callers set and read back through the accessors. The hyperlink namespace and the
 * JSON output combine these fields with the inherited category, series and value. toJSONObject
 * starts from the base object and adds each of the two fields only when it is non-null, so a point
 * with neither set serializes like a plain data point.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;

/**
 * 用于GisMap.
 */
public class DataPoint4GisMap extends DataPoint {
    private static final long serialVersionUID = 974506678850679637L;

    public DataPoint4GisMap() {
    }

    @Override
    public String getType() {
        return "DataPoint4GisMap";
    }

    /**
     * 添一个显示信息的数据点值.
     * @param newAreaValue   区域值.
     */
    public void setAreaValue(MapAreaValue newAreaValue) {
        areaValue = newAreaValue;
    }

    /**
     * Return the MapAreaValue, 包含一系列的标题和数据点值
     * @return 用于显示数据点值的MapAreaValue
     */
    public MapAreaValue getAreaValue() {
        return areaValue;
    }

    /**
     * 设置选中区域的名字.
     * @param newName   区域名称.
     */
    public void setAddressName(String newName) {
        addressName = newName;
    }

    /**
     * 返回选中区域的名字.
     * @return 返回选定地图的名称.
     */
    public String getAddressName() {
        return addressName;
    }

    /**
     * 为地图超链添加参数.
     * @return   参数键值对.
     */
    public NameSpace getParas4Hyperlink(){
        // ADDRESS and CATEGORY take getCategoryName(), SERIES getSeriesName(). AREA_VALUE and VALUE
        // carry the same number, boxed as a Double.
        return ParameterMapNameSpace.create(
            new ParameterProvider[]{
                new Parameter("ADDRESS", getCategoryName()),
                new Parameter("ADDRESS_NAME", getAddressName()),
                new Parameter("AREA_VALUE", new Double(getValue())),
                new Parameter("CATEGORY", getCategoryName()),
                new Parameter("SERIES", getSeriesName()),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("VALUE", new Double(getValue()))
            });
    }

    /**
     * 转换为JSONObject
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if(areaValue != null) {
            // The area value is nested as its own JSON object under the key "mapAreaValue", while
            // DataPoint4Map stores the same kind of field under "areaValue".
            jo.put("mapAreaValue", areaValue.toJSONObject());
        }
        // A null name writes no "addressName" key at all, rather than a JSON null.
        if(addressName != null) jo.put("addressName", addressName);
        return jo;
    }

    /**
     * Stays null until setAreaValue is called, so getAreaValue can return null and toJSONObject
     * checks it before use.
     */
    private MapAreaValue areaValue;
    //选中区域的名字
    private String addressName;

}
