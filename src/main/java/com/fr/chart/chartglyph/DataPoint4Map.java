/*
 * Represents one region of a map chart as a data point. It adds a flag for a link line to a next
 * region, a target layer name, a source name, a layer position and a MapAreaValue that holds
 * titled values. Hyperlink and label parameters are built from the inherited category original
 * name, series name and value. createHotTooltip builds multi-line tooltip text from the area
 * value's title/value pairs, choosing value rows or percent rows by which placeholders the
 * configured series label contains, and stores the result through setTooltip. toJSONObject writes
 * every scalar field unconditionally and writes the area value only when it is present.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;

/**
 * 用于展示MAP.
 */
public class DataPoint4Map extends DataPoint {

    private static final long serialVersionUID = 7053559474060847835L;

    /**
     * 构造函数 .
     */
    public DataPoint4Map() {
        super();
    }

    @Override
    public String getType() {
        return "DataPoint4Map";
    }

    /**
     * true为有连接线.
     * @param newHasNextTo 是否有连接到下一个区域的连接线.
     */
    public void setHasNextTo(boolean newHasNextTo) {
        hasNextTo = newHasNextTo;
    }

    /**
     * 返回Boolean值，表示这个区域到另一个区域是否有连接线
     * @return   如果有连接到另一个区域的连接线是真
     */
    public boolean isHasNextTo() {
        return this.hasNextTo;
    }

    /**
     * 设置区域所在的层次位置.
     * @param newIndex   层次位置.
     */
    public void setLayerIndex(int newIndex) {
        layerIndex = newIndex;
    }

    /**
     * 返回区域所在的层次位置.
     * @return 层次位置.
     */
    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     *  设置this地图的下一个地址的名字.
     * @param newNameTo 新的下一个地址的名字.
     */
    public void setNameLayerTo(String newNameTo) {
        nameLayerTo = newNameTo;
    }

    /**
     * 返回地图的下一个地址的名字.
     * @return 这个地图的下一个地址的名称.
     */
    public String getNameLayerTo() {
        return nameLayerTo;
    }

    /**
     * 设置区域数据点的值.
     * @param newAreaValue  新的区域的数据点的值.
     */
    public void setAreaValue(MapAreaValue newAreaValue) {
        areaValue = newAreaValue;
    }

    /**
     * 返回区域数据点的值.
     * @return 依Map的数据点的值.
     */
    public MapAreaValue getAreaValue() {
        return areaValue;
    }

    /**
     * 设置区域数据名称.
     * @param newNameFrom 新的区域数据的点的名字.
     */
    public void setNameFrom(String newNameFrom) {
        nameFrom = newNameFrom;
    }

    /**
     * 获取区域数据点名称.
     * @return 区域数据点的名字.
     */
    public String getNameFrom() {
        return nameFrom;
    }

    /**
     * 为地图超链添加参数.
     * @return   参数键值对.
     */
    public NameSpace getParas4Hyperlink(){
        // Only the category's original name is exposed, as AREA_NAME; AREA_VALUE and VALUE carry
        // the same boxed number.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("AREA_NAME", getCategoryOriginalName()),
                new Parameter("AREA_VALUE", new Double(getValue())),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("VALUE", new Double(getValue()))
        });
    }

    /**
     * 得到数据标签的参数集.
     * @param provider 属性.
     * @return 该标签的数据.
     */
    public ParameterProvider[] getParameters4Labels(AttrContents provider) {
        // These names are mixed case (Category, Value), while the hyperlink names are upper case;
        // DataPointLabelInfo.createLabelText renders the label template against exactly this
        // array.
        return new Parameter[]{
            //${Category}
            new Parameter("Category", getCategoryOriginalName()),

            //${Series}
            new Parameter("Series", getSeriesName()),

            new Parameter("BR", AttrContents.RelineSeparation),

            //${PERCENT}
            new Parameter("PERCENT",
            getPercentParaString(provider)),

            //${Value}
            new Parameter("Value",
                          getValueParaString(this.getValue(), provider))
        };
    }

    /**
     * 设置热点的提示
     *@param contents 属性
     *@return 提示文字
     */
    public String createHotTooltip(AttrContents contents) {

        // With no area value there is nothing to list, so an empty tip is returned and the stored
        // tooltip is left unchanged.
        if(this.areaValue == null)
            return "";

        String tip = "";
        // When contents is null or its label is empty, the tip stays empty and setTooltip is not
        // called, so any earlier tooltip survives.
        if(contents != null && StringUtils.isNotEmpty(contents.getSeriesLabel())){
            String str = contents.getSeriesLabel();
            // 是否显示百分比
            boolean isPercent = containsPara(str, "${PERCENT}");

            //${cateNameUserDefined}
            tip += getCategoryOriginalName() + AttrContents.RelineSeparation;

            // ${VALUE} wins when both placeholders appear: this branch runs, and the percent then
            // appears only as the second row. Both branches start from the same category line.
            if(containsPara(str, "${VALUE}")) {

                //${valueStr}
                if(!areaValue.isTitleValueNull()){
                    int tv_count=areaValue.titleValueSize();
                    for(int i = 0; i < tv_count;i++){
                        MapTitleValue tv = areaValue.getTitleValue(i);
                        // Row 0 is formatted through contents. Row 1 becomes a percent row when
                        // ${PERCENT} is present, and any other row prints its raw value. Example:
                        // titles Sales, Cost, Profit with PERCENT give "Sales : v0", then "Sales"
                        // plus the localized percent label with the percent, then "Profit : raw2",
                        // so Cost's own value is not shown.
                        if(i == 0){
                            tip += tv.getTitle()+" : "+ getValueParaString(tv.getValue(),contents);
                        }else if (i == 1 && isPercent){
                            // The title comes from row 0, not row 1, so the percent row is
                            // labelled with the first value's title.
                            MapTitleValue tv_ = areaValue.getTitleValue(0);
                            tip += tv_.getTitle() + Inter.getLocText("StyleFormat-Percent")+ " : "+ getPercentParaString(contents);
                        }else {
                            tip += tv.getTitle()+" : "+ tv.getValue();
                        }

                        // Every row, including the last one, ends with the line separator.
                        tip += AttrContents.RelineSeparation;
                    }
                }

            } else if(containsPara(str, "${PERCENT}")) {

                //${valueStr}
                if(!areaValue.isTitleValueNull()){
                    int tv_count=areaValue.titleValueSize();
                    for(int i = 0; i < tv_count;i++){
                        MapTitleValue tv = areaValue.getTitleValue(i);
                        if(i == 0){
                            // In the percent-only branch, row 0 itself becomes the percent row, so
                            // the first raw value is not listed.
                            tip += tv.getTitle() + Inter.getLocText("StyleFormat-Percent")+ " : "+ getPercentParaString(contents);
                        }else {
                            tip += tv.getTitle()+" : "+ tv.getValue();
                        }

                        tip += AttrContents.RelineSeparation;
                    }

                }

            }

            // 设置Tip
            this.setTooltip(tip);

        }
        return tip;
    }

    /**
     * 转换为JSONObject
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // The scalar keys are written even when no setter was called, using the field defaults.
        jo.put("hasNextTo", hasNextTo);
        jo.put("nameLayerTo", this.getNameLayerTo());
        jo.put("nameFrom", nameFrom);
        jo.put("layerIndex", layerIndex);
        if(this.areaValue != null) {
            jo.put("areaValue", areaValue.toJSONObject());
        }
        return jo;
    }

    /**
     * Defaults: no link line, empty layer and source names, and layer position 0.
     */
    private boolean hasNextTo = false;
    private String nameLayerTo = "";
    private String nameFrom = "";
    //MapData中区域的位置
    private int layerIndex = 0;
    //包含一系列标题和数据点值，用于显示在显示出来的数据的区域
    private MapAreaValue areaValue;

}
