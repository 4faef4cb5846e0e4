/*
 * Holds a data point's label settings (template string, position, text attribute and format)
 * inside one AttrContents, and every accessor delegates to it. createLabelText renders the
 * template with a fresh calculator against the parameters the given data point supplies. It
 * returns empty text when there is no template or when any error occurs. readXML and writeXML
 * persist the settings, and readXML also turns older boolean flags into a template. Of the
 * style-change hooks, only the contents hook acts, and it replaces the whole contents object.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * Label info of a data point.
 */

public class DataPointLabelInfo implements XMLable ,StyleContactWithConditionCollection{

    private static final long serialVersionUID = 1945411573328281811L;
    /**
     * Every delegating accessor dereferences this field, so it must not be null; it starts as a
     * fresh AttrContents.
     */
    private AttrContents seriesLabelContents=new AttrContents();

    public DataPointLabelInfo(){

    }

	/**
	 * set series Label contents,contains label string,text attribute and label
	 * position.
	 */
    public void setSeriesLabelContents(AttrContents contents) {
        // The given object is stored, not copied, so later delegated setters also change the
        // caller's instance.
        this.seriesLabelContents=contents;
    }

    /**
     * Return series Label contents.
     * @return SeriesLabel Contents
     */
    public AttrContents getSeriesLabelContents(){
        return this.seriesLabelContents;
    }    
        
    /**
     * set label string.
     * @param newSeriesLabel
     */
    public void setSeriesLabel(String newSeriesLabel) {
            this.seriesLabelContents.setSeriesLabel(newSeriesLabel);    
    }

    /**
     * get Label string.
     * @return seriesLabel.
     */
    public String getSeriesLabel() {
        return this.seriesLabelContents.getSeriesLabel();
    }

    /**
     * Set label Position with given constant value.
     * @param newPosition 新的标签位置.
     */
    public void setPosition(int newPosition) {
        this.seriesLabelContents.setPosition(newPosition);
    }

    /**
     * Return label Position, one of given constants.
     * @return Position of label.
     */
    public int getPosition() {
        return this.seriesLabelContents.getPosition();
    }

    /**
     * Set Text Attribute.
     * @param attr label text attribute.
     */
    public void setTextAttr(TextAttr attr) {
        this.seriesLabelContents.setTextAttr(attr);
    }

    /**
     * Return text attribute.
     * @return   label text attribute.
     */
    public TextAttr getTextAttr() {
        return this.seriesLabelContents.getTextAttr();
    }

    /**
     * Specify format to format the label value.
     * @param labelFormat Label Format.
     */
    public void setFormat(Format labelFormat) {
        this.seriesLabelContents.setFormat(labelFormat);
    }
    /**
     * Return format to format the label value.
     * @return Format
     */
    public Format getFormat(){
        return this.seriesLabelContents.getFormat();
    }

    /**
    * Return the Label Text.
     * @param dp    UI的数据点.
    * @return Label Text.
    */
    public String createLabelText(DataPoint dp){
        String ret="";

		// A null template gives "". Otherwise the data point supplies the parameters: for example,
		// "${Category}: ${Value}" rendered for a DataPoint4Map uses its category original name and
		// its formatted value.
		if (this.getSeriesLabelContents().getSeriesLabel() != null) {
			try {
				Calculator cal = Calculator.createCalculator();
                ParameterProvider[] paras = dp.getParameters4Labels(this.seriesLabelContents);
				ret = TemplateUtils.renderTpl(cal, this.getSeriesLabelContents()
                        .getSeriesLabel(), ParameterMapNameSpace.create(paras));
			} catch (Exception e) {
            	// Any failure while building parameters or rendering is logged and swallowed, so
            	// the caller gets "" and drawing goes on.
            	FRContext.getLogger().error("Error in calculator DataPoint Label",e);
            }
        }
        return ret;

    }

    /**
     * 读XML.
     * @param reader 读XML
     */
    public void readXML(XMLableReader reader){
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                // The legacy flags build a template in a fixed order (category, series, value,
                // percent), each appended with no separator. For example, cateName and showValue
                // both true give "${CATEGORY}${VALUE}". The flags append to the current template,
                // except cateName, which overwrites it.
                String seriesLabelStr = this.getSeriesLabel();
                String temp;
                if ((temp = reader.getAttrAsString("cateName", null)) != null
                    && Boolean.valueOf(temp).booleanValue()) {
                    seriesLabelStr = "${CATEGORY}";
                }
                if ((temp = reader.getAttrAsString("seriesName", null)) != null
                    && Boolean.valueOf(temp).booleanValue()) {
                    if (seriesLabelStr != null) {
                        seriesLabelStr += "${SERIES}";
                    } else {
                        seriesLabelStr = "${SERIES}";
                    }
                }
                if ((temp = reader.getAttrAsString("showValue", null)) != null
                    && Boolean.valueOf(temp).booleanValue()) {
                    if (seriesLabelStr != null) {
                        seriesLabelStr += "${VALUE}";
                    } else {
                        seriesLabelStr = "${VALUE}";
                    }
                }
                if ((temp = reader.getAttrAsString("piePercent", null)) != null
                    && Boolean.valueOf(temp).booleanValue()) {
                    if (seriesLabelStr != null) {
                        seriesLabelStr += "${PERCENT}";
                    } else {
                        seriesLabelStr = "${PERCENT}";
                    }
                }
                // When the attribute is absent, the position defaults to 1.
                this.setPosition(reader.getAttrAsInt("position",
                                                         1));    
                this.setSeriesLabel(seriesLabelStr);
                // The stored template is replaced only when the attribute is present, so an absent
                // seriesLabel keeps the one assembled from the legacy flags.
                if (reader.getAttrAsString("seriesLabel", null) != null) {
                    this.setSeriesLabel(reader.getAttrAsString("seriesLabel", null));
                }

            } else if ("TextAttr".equals(tagName)) {
                // A TextAttr or Format child replaces that setting inside the current contents
                // object.
                TextAttr textAttr = (TextAttr) reader
                    .readXMLObject(new TextAttr());
                this.seriesLabelContents.setTextAttr(textAttr);
            }else if("Format".equals(tagName)){
                this.seriesLabelContents.setFormat(BaseXMLUtils.readFormat(reader));
            }
        }
    }

    /**
     * 写出.
     * @param _writer 写出器
     */
    public void writeXML(XMLPrintWriter _writer) {
             // The output nests Attr, then the optional TextAttr and Format, inside an XMLable
             // element; the two end calls close Attr and then XMLable. Only the seriesLabel
             // template is written, never the legacy flags.
             _writer.startTAG("XMLable");
             _writer.startTAG("Attr")
               .attr("position", this.getPosition());
             if (this.getSeriesLabel() != null) {
                 _writer.attr("seriesLabel", this.getSeriesLabel());
             }
             _writer.end();
             if(this.getTextAttr() != null){
                 this.getTextAttr().writeXML(_writer);
             }
             
             if(this.getFormat()!=null){
                 BaseXMLUtils.writeFormat(_writer, this.getFormat());
             }
             _writer.end(); // XMLable
    }

    public Object clone() throws CloneNotSupportedException {
	    DataPointLabelInfo info = (DataPointLabelInfo)super.clone();    
	    // The contents object is cloned first. The text attribute and format are then cloned again
	    // and set into the copy, so the copy ends up holding its own instances of both.
	    info.seriesLabelContents = (AttrContents)this.seriesLabelContents.clone();
	    
        if(this.getTextAttr()!=null){
            info.setTextAttr((TextAttr)this.getTextAttr().clone());
        }
        
        if(this.getFormat()!=null){
            info.setFormat((Format)this.getFormat().clone());
        }
        
        return info;
    }
    
    /**
     * Equality compares only template, position, format and text attribute, all read through the
     * delegated getters.
     */
    public boolean equals(Object obj){
	    if(obj instanceof DataPointLabelInfo){
	        if(!ComparatorUtils.equals(((DataPointLabelInfo) obj).getSeriesLabel(), 
	            this.getSeriesLabel()))
	            return false;
	        if(((DataPointLabelInfo) obj).getPosition()!=this.getPosition())
	        	return false;
            if(!ComparatorUtils.equals(((DataPointLabelInfo) obj).getFormat(), 
                this.getFormat()))
                return false;
	        if(!ComparatorUtils.equals(((DataPointLabelInfo) obj).getTextAttr(), 
	            this.getTextAttr()))
	            return false;
	        return true;
	    }
	    return false;
	}

    /**
     * The alpha, background, border, color and line-style hooks do nothing; label info reacts only
     * to contents changes.
     */
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) { 
    }

    public void changeStyleAttrBackground(AttrBackground attrBackground) {
        
    }

    public void changeStyleAttrBorder(AttrBorder attrBorder) {
        
    }

    public void changeStyleAttrColor(AttrColor attrColor) {
        
    }

    public void changeStyleAttrContents(AttrContents attrContents) { 
        // Replaces the contents object by reference, which discards any text attribute or format
        // set earlier.
        this.setSeriesLabelContents(attrContents);
    }

    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
        
    }
    
}
