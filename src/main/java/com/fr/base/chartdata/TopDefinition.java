/*
 * Holds top-N counts, discard flags and display formats for chart data, applies them to a
 * ChartData, and stores them as a "Top" XML element. createTopChartData hands the two counts and
 * four discard flags to dealDiscard, then the category and series Present objects to dealPresent,
 * then calls dealHugeData, in that fixed order. writeXML and readXML share attribute names, with
 * the series count kept under "topValue", and each Present is a nested child element written only
 * when it is non-null. equals compares all eight settings, and clone gives the copy its own
 * Present objects obtained through Present.clone.
 */
package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Top过滤定义 
 * 
 */
public abstract class TopDefinition implements FilterDefinition{

    /**
     * Fixed serial id, so serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = -5885206855199818370L;
    
    //系列从大到小排序取的数量
    private int topSeries = -1;                                  
    //种类从大到小排序取的数量
    private int topCate = -1;                                  
    //是否丢弃其它种类
    private boolean isDiscardOtherCate = false;
    //是否丢弃其它系列
    private boolean isDiscardOtherSeries = false;
    //是否丢弃种类为空值的数据
    private boolean isDiscardNullCate = false;
    //是否丢弃系列为空值的数据
    private boolean isDiscardNullSeries = false;
    //种类的显示格式
    private Present categoryPresent = null;
    //系列的显示格式
    private Present seriesPresent = null;
    

    /** 
     * 设置系列从大到小排序取的数量
     * @param topSeries 系列从大到小排序取的数量
     */
    public void setTopSeries(int topSeries){
        // Stored as given with no range check; -1 is both the field default and the value readXML
        // falls back to when the "topValue" attribute is missing.
        this.topSeries = topSeries;
    }
    
    /** 
     * 获取系列从大到小排序取的数量
     * @return 系列从大到小排序取的数量
     */
    public int getTopSeries(){
        return this.topSeries;
    }
    
    /**
     * 设置种类从大到小排序取的数量
     * @param topCate 种类从大到小排序取的数量
     */
    public void setTopCate(int topCate){
        // Stored as given with no range check; -1 is both the field default and the readXML
        // fallback for a missing "topCate" attribute.
        this.topCate = topCate;
    }
    
    /**
     * 获取种类从大到小排序取的数量
     * @return 种类从大到小排序取的数量
     */
    public int getTopCate(){
        return this.topCate;
    }
    
    /**
     * 设置是否丢弃其它种类
     * @param isDiscardOtherCate 是否丢弃其它种类
     */
    public void setDiscardOtherCate(boolean isDiscardOtherCate){
        this.isDiscardOtherCate = isDiscardOtherCate;
    }
    
    /**
     * 获取是否丢弃其它种类
     * @return 是否丢弃其它种类
     */
    public boolean isDiscardOtherCate(){
        return this.isDiscardOtherCate;
    }
    
    /**
     * 设置是否丢弃其它系列
     * @param isDiscardOtherSeries 是否丢弃其它系列
     */
    public void setDiscardOtherSeries(boolean isDiscardOtherSeries){
        this.isDiscardOtherSeries = isDiscardOtherSeries;
    }
    
    /**
     * 获取是否丢弃其它系列
     * @return 是否丢弃其它系列
     */
    public boolean isDiscardOtherSeries(){
        return this.isDiscardOtherSeries;
    }
    
    /**
     * 获得分类更多种类的大小
     * @return 种类的个数
     */
    public int getMoreCateSize(){
        // This class always reports 0, whatever the settings; a subclass can override it with a
        // real count.
        return 0;
    }
    
    /**
     * 设置系列显示化
     * @param seriesPresent 显示化
     */
    public void setSeriesPresent(Present seriesPresent){
        this.seriesPresent = seriesPresent;
    }
    
    /**
     * 获取系列显示化
     * @return 显示化
     */
    public Present getSeriesPresent(){
        return seriesPresent;
    }
    
    /**
     * 设置种类的显示化
     * @param categoryPresent 显示化
     */
    public void setCategoryPresent(Present categoryPresent){
        this.categoryPresent = categoryPresent;
    }
    
    /**
     * 获取种类显示化
     * @return 显示化
     */
    public Present getCategoryPresent(){
        return this.categoryPresent;
    }
    
    /**
     * 是否丢弃种类为空的行列
     * @return 是否丢弃种类为空的行列
     */
    public boolean isDiscardNullCate(){
        return this.isDiscardNullCate;
    }
    
    /**
     * 设置是否丢弃种类为空的行列
     * @param isDiscardNullCate 是否丢弃种类为空
     */
    public void setDiscardNullCate(boolean isDiscardNullCate){
        this.isDiscardNullCate = isDiscardNullCate;
    }
    
    /**
     * 是否丢弃系列为空的行列
     * @return 是否丢弃系列为空的行列
     */
    public boolean isDiscardNullSeries(){
        return this.isDiscardNullSeries;
    }
    
    /**
     * 设置是否丢失系列为空的行列
     * @param isDiscardNullSeries 是否丢弃系列为空
     */
    public void setDiscardNullSeries(boolean isDiscardNullSeries){
        this.isDiscardNullSeries = isDiscardNullSeries;
    }
    
    /**
     * 创建过滤数据
     * @param chartData  数据
     * @param calculator 算子
     * @return 过滤处理后的数据
     */
    public ChartData createTopChartData(ChartData chartData, Calculator calculator){
        // A null chartData skips all three steps, and the method returns null.
        if(chartData != null){
            // Discarding runs first, so dealPresent and dealHugeData only see the data after
            // dealDiscard has applied the counts and flags.
            chartData.dealDiscard(topCate, topSeries, this.isDiscardOtherCate, this.isDiscardOtherSeries, 
                                  this.isDiscardNullCate, this.isDiscardNullSeries);
            
            // The calculator is passed only to this step; either Present may be null here if it
            // was never set.
            chartData.dealPresent(this.categoryPresent, this.seriesPresent, calculator);
            
            chartData.dealHugeData();
        }
        // Returns the same instance it was given, not a copy.
        return chartData;
    }
    
    /* (non-Javadoc)
     * @see com.fr.stable.xml.XMLWriter#writeXML(com.fr.stable.xml.XMLPrintWriter)
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Attribute names must match those read back in readXML; the series count is written as
        // "topValue", not under its field name.
        writer.startTAG("Top")
              .attr("topCate", topCate)
              .attr("topValue", topSeries)
              .attr("isDiscardOtherCate", isDiscardOtherCate)
              .attr("isDiscardOtherSeries", isDiscardOtherSeries)
              .attr("isDiscardNullCate", isDiscardNullCate)
              .attr("isDiscardNullSeries", isDiscardNullSeries);
        // A null Present writes no child element at all, so it reads back as whatever value the
        // field holds before reading.
        if(this.categoryPresent != null){
            GeneralXMLTools.writeXMLable(writer, this.categoryPresent, "CategoryPresent");
        }
        if(this.seriesPresent != null){
            GeneralXMLTools.writeXMLable(writer, this.seriesPresent, "SeriesPresent");
        }
        writer.end();
    }

    /* (non-Javadoc)
     * @see com.fr.stable.xml.XMLReadable#readXML(com.fr.stable.xml.XMLableReader)
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Changes nothing unless the reader is on a child node named "Top", so calling it on any
        // other tag leaves every field as it was.
        if(reader.isChildNode() && reader.getTagName().equals("Top")){
            // Each missing attribute falls back to the same value as the field default, -1 for
            // counts and false for flags, so a bare Top tag resets them.
            topCate = reader.getAttrAsInt("topCate", -1);
            topSeries = reader.getAttrAsInt("topValue", -1);
            isDiscardOtherCate = reader.getAttrAsBoolean("isDiscardOtherCate", false);
            isDiscardOtherSeries = reader.getAttrAsBoolean("isDiscardOtherSeries", false);
            isDiscardNullCate = reader.getAttrAsBoolean("isDiscardNullCate", false);
            isDiscardNullSeries = reader.getAttrAsBoolean("isDiscardNullSeries", false);
            // Scans the children of Top; tags other than the two Present names are ignored, and a
            // missing Present child leaves the current field value untouched instead of clearing
            // it.
            reader.readXMLObject(new XMLReadable(){

                @Override
                public void readXML(XMLableReader child) {
                    if(child.isChildNode()){
                        String child_tag = child.getTagName();
                        if(child_tag.equals("CategoryPresent")){
                            // readXMLable's result is cast to Present, so a child holding another
                            // XMLable type fails with ClassCastException.
                            setCategoryPresent((Present)GeneralXMLTools.readXMLable(child));
                        }else if(child_tag.equals("SeriesPresent")){
                            setSeriesPresent((Present)GeneralXMLTools.readXMLable(child));
                        }
                    }
                }
                
            });
        }
    }
    
    public boolean equals(Object obj){
        // Present objects are compared through ComparatorUtils.equals and the six primitive
        // settings with ==; any TopDefinition subclass instance can compare equal to another.
        return obj instanceof TopDefinition
            && ComparatorUtils.equals(((TopDefinition)obj).getSeriesPresent(), this.getSeriesPresent())
            && ComparatorUtils.equals(((TopDefinition)obj).getCategoryPresent(), this.getCategoryPresent())
            && (((TopDefinition)obj).topCate == this.topCate) 
            && (((TopDefinition)obj).topSeries == this.topSeries)         
            && (((TopDefinition)obj).isDiscardOtherCate == this.isDiscardOtherCate)
            && (((TopDefinition)obj).isDiscardOtherSeries == this.isDiscardOtherSeries)
            && (((TopDefinition)obj).isDiscardNullCate == this.isDiscardNullCate)
            && (((TopDefinition)obj).isDiscardNullSeries == this.isDiscardNullSeries);
    }
    
    public Object clone() throws CloneNotSupportedException{
        // super.clone copies the primitives and the Present references; the two steps below
        // replace those references so the copy and the original do not share Present objects.
        TopDefinition td = (TopDefinition)super.clone();
        if(this.getCategoryPresent() != null){
            td.setCategoryPresent((Present)this.categoryPresent.clone());
        }
        if(this.getSeriesPresent() != null){
            td.setSeriesPresent((Present)this.seriesPresent.clone());
        }
        return td;
    }
}
