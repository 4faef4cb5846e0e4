/*
 * Holds the settings of a meter dial: its shape and angles, start, end and tick-size formulas,
 * units and format, title text style, and the coloured value bands. The bands exist in two forms,
 * a list of MeterInterval objects and a MapHotAreaColor; convertAreaColor2List fills the list,
 * either as three automatic bands from a data maximum or from the area colours, and
 * convertList2AreaColor copies a custom list back. The settings are saved as an Attr element
 * followed by title, interval and area-colour elements, which readXML picks up by tag name.
 * Formulas, including each band's, are evaluated or shifted through dealFormula,
 * buidExecuteSequenceList and modFormulaString.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.base.background.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 仪表盘样式
 */
public class MeterStyle implements XMLable{

	private static final long serialVersionUID = -7636054199242127287L;
	
	/**
	 * 自动设计
	 */
	public static final int AUTO = 0;
	/**
	 * 自定义设计
	 */
	public static final int CUSTOM = 1;
	
	public static final String XML_TAG = "MeterStyle";
	
	public static final float DEFAULT_BORDER_SIZE = 3f;
	public static final float DEFAULT_CIRCLE_SIZE = 10f;
	
	/**
	 * Dial shape codes; most equal the sweep in degrees, while CUSTOMSHAPE is a plain code that
	 * readXML also chooses when a 180 or 360 shape is stored with a different angle.
	 */
	public static final int PIE270 = 270;//270度的表
	public static final int CUSTOMSHAPE = 1;//自定义
	public static final int CIRCLE = 360;//360度表
	public static final int PIE = 180;
	
	/**
	 * Fallback start, end and tick size, used both as the initial formulas and when a formula
	 * yields no number.
	 */
	public static final double START = 0;
	public static final double END = 450;
	public static final double SIZE = 50;
	
	
	private int dialShape = PIE;//外观形状
	private int maxArrowAngle = 180;//最大指针角度
	private int meterAngle = 180;//表盘角度
	
	private int designType = AUTO;//设计类型
	
	private Formula startValue = new Formula(START+"");//起始值
	private Formula endValue = new Formula(END+"");
    private Formula tickSize = new Formula(SIZE+"");//刻度尺寸
    
    private String units = Inter.getLocText("Yuan");//仪表的单位
    private Format unitFormat;
    private boolean tickLabelsVisible = true;//显示标签刻度
    private TextAttr titleTextAttr = new TextAttr();//仪表的标题
    /**
     * Raw list of MeterInterval objects; its order is the order written to XML and JSON and used
     * by the area-colour conversion.
     */
    private List intervals;//刻度范围列表
    
    private int order = 0;
    
    /**
     * Stays null until set, read or rebuilt by convertAreaColor2List; while it is null,
     * toJSONObject replaces the bands with three zero bands.
     */
    private MapHotAreaColor hotAreaColor = null;//区域颜色配置
    
    
    /**
     * Starts with an empty list so addInterval works right away.
     */
    public MeterStyle(){
    	setIntervals(new ArrayList());
    }
    
    public int getDesignType() {
		return designType;
	}
	public void setDesignTyle(int designType) {
		this.designType = designType;
	}
	

	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
	public MapHotAreaColor getMapHotAreaColor(){
		return hotAreaColor;
	}
	
	public void setMapHotAreaColor(MapHotAreaColor hotAreaColor){
		this.hotAreaColor = hotAreaColor;
	}
	
	public int getDialShape() {
		return dialShape;
	}

	public void setDialShape(int dialShape) {
		this.dialShape = dialShape;
	}

	public int getMeterAngle() {
		return meterAngle;
	}

	public void setMeterAngle(int meterAngle) {
		this.meterAngle = meterAngle;
	}

	public void setMaxArrowAngle(int maxArrowAngle) {
		this.maxArrowAngle = maxArrowAngle;
	}

	public int getMaxArrowAngle() {
		return maxArrowAngle;
	}

	public Formula getStartValue() {
		return startValue;
	}
	
	/**
	 * Returns 0 when formula2Number finds no number in the start formula.
	 */
	public double getStartValueResult() {
		double sValue = 0;
		Number startNum = ChartBaseUtils.formula2Number(startValue);
		if(startNum!=null){
			sValue = startNum.doubleValue();
		}
		return sValue;
	}
	
	public void setStartValue(Formula startValue) {
		this.startValue = startValue;
	}

	/**
	 * Falls back to END (450) when the end formula gives no number.
	 */
	public double getEndValueFormula() {
		double eValue = END;
		Number endNum = ChartBaseUtils.formula2Number(getEndValue());
		if(endNum!=null){
			eValue = endNum.doubleValue();
		}
		return eValue;
	}
	
	public Formula getEndValue() {
		return endValue;
	}

	public void setEndValue(Formula endValue) {
		this.endValue = endValue;
	}

	public Formula getTickSize() {
		return tickSize;
	}
	
//	取MeterCustomStyle的默认颜色
	public Color getBackgroundColor(){
		// Same constant for every instance, whatever this style's own settings are.
		return MeterCustomStyle.BackColor;
	}
	
	public Color getBorderColor(){
		return MeterCustomStyle.BC;
	}
	
	public Color getArrowColor(){
		return MeterCustomStyle.ArrowC;
	}
	
	public Color getTickColor(){
		return MeterCustomStyle.TickC;
	}
	
	/**
	 * Falls back to SIZE (50) when the tick-size formula gives no number.
	 */
	public double getTickSizeFormula() {
		double size = SIZE;
		Number sizeNum = ChartBaseUtils.formula2Number(getTickSize());
		if(sizeNum!=null){
			size = sizeNum.doubleValue();
		}
		return size;
	}

	public void setTickSize(Formula tickSize) {
		this.tickSize = tickSize;
	}
	
	public boolean isCustomMeter(){
		// Always false for this class.
		return false;
	}
	
	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setUnitFormat(Format unitFormat) {
		this.unitFormat = unitFormat;
	}
	
	public Format getUnitFormat() {
		return this.unitFormat;
	}

	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}
	
	public void setTitleTextAttr(TextAttr titleTextAttr) {
		this.titleTextAttr = titleTextAttr;
	}

	public TextAttr getTitleTextAttr() {
		return titleTextAttr;
	}

	
	public void addInterval(MeterInterval interval){
		// Appends at the end of the list, which fixes the band's position in the output.
		intervals.add(interval);
	}
	
	public int getIntervalCount(){
		return intervals != null ? intervals.size() : 0;
	}

	public MeterInterval getInterval(int pos) {
		// Out-of-range positions yield null instead of an exception.
		if(pos >= 0 && pos < getIntervalCount()){
			return (MeterInterval)intervals.get(pos);
		}
		return null;
	}
	
	public void clearAllInterval(){
		if(intervals == null){
			return;
		}
		intervals.clear();
	}
	/**
	 * 转换AreaColor to List
	 * @param maxRang 最大范围
	 */
	public void convertAreaColor2List(double maxRang){
		//AUTO AreaColor List为空数,如指定设计type,则按默认计算
		//CUSTOM 将hotAreaColor转为List中(并按大值在前小值在后的顺序排列)
		
		if(getDesignType() == AUTO){
			double max;
			// Negative data maximum: the range runs from three times that value up to 0; e.g. -10
			// gives max -30, start -30, end 0 and bands -30 to -20, -20 to -10 and -10 to 0.
			if(maxRang < 0){
				max = maxRang*3.0;
				double min = 0;
				
				// setResult stores a computed result on the existing formula objects instead of
				// replacing them.
				startValue.setResult(new Double(max));
				endValue.setResult(new Double(min));
				MeterInterval interval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),new Formula(""+max),new Formula(""+(max*2/3)));
				interval.setBackgroundColor(new Color(231, 71, 62));
				// Bands are appended without clearing the list first, so any existing intervals
				// stay in front of them.
				addInterval(interval);
				MeterInterval interval2 = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),new Formula(""+(max*2/3)),new Formula(""+(max/3)));
				interval2.setBackgroundColor(new Color(252, 210, 9));
				addInterval(interval2);
				MeterInterval interval3 = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),new Formula(""+(max/3)),new Formula(""+min));
				interval3.setBackgroundColor(new Color(77, 184, 73));
				addInterval(interval3);
				
				// Any previous area-colour setting is replaced by a new default object.
				hotAreaColor = new MapHotAreaColor();
			}else{
				// Zero or positive maximum: the range is 0 to 1.5 times it; e.g. 100 gives max 150
				// and bands 0 to 50 (red), 50 to 100 (yellow) and 100 to 150 (green).
				max = maxRang*3/2;
				double min = 0;
				
				startValue.setResult(new Double(min));
				endValue.setResult(new Double(max));
				MeterInterval interval = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),new Formula(""+min),new Formula(""+(max/3)));
				interval.setBackgroundColor(new Color(231, 71, 62));
				addInterval(interval);
				MeterInterval interval2 = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),new Formula(""+(max/3)),new Formula(""+(max*2/3)));
				interval2.setBackgroundColor(new Color(252, 210, 9));
				addInterval(interval2);
				MeterInterval interval3 = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),new Formula(""+(max*2/3)),new Formula(""+max));
				interval3.setBackgroundColor(new Color(77, 184, 73));
				addInterval(interval3);
				
				hotAreaColor = new MapHotAreaColor();
			}
		}else{
			// Custom design reads the configured area colours; hotAreaColor must be set, and its
			// area number must not exceed the size of its colour list.
			int areaNum = hotAreaColor.getAreaNumber();
			List aList = hotAreaColor.getAreaColorList();
			// An empty colour list leaves start, end and intervals untouched.
			if(aList.size()<=0){
				return;
			}
			AreaColor min = (AreaColor)aList.get(0);
			// The first colour's minimum becomes the end value and the last counted colour's
			// maximum the start value, so the dial runs from large to small.
			endValue.setResult(new Double(min.getMin()));
			AreaColor max = (AreaColor)aList.get(areaNum-1);
			startValue.setResult(new Double(max.getMax()));
			// Adds the colours last to first, each as a band from its maximum to its minimum; e.g.
			// colours 0–50 then 50–100 give start 100, end 0 and bands 100→50 followed by 50→0.
			for(int i = areaNum-1;i>=0;i--){
				AreaColor mid = (AreaColor)aList.get(i);
				MeterInterval interval = new MeterInterval();
				interval.setBeginValue(new Formula(new Double(mid.getMax()).toString()));
				interval.setEndValue(new Formula(new Double(mid.getMin()).toString()));
				interval.setBackgroundColor(mid.getAreaColor());
				addInterval(interval);
			}
		}
	}
	
	/**
	 * 转换List to AreaColor
	 */
	public void convertList2AreaColor(){
		//CUSTOM 将list 转为AreaColor
		if(designType == CUSTOM&&hotAreaColor!=null){//自定义
			hotAreaColor.setUseType(1);
			// The area number is set to the interval count and old colours are cleared before
			// refilling, so the result mirrors the current list.
			int intervalNum = intervals.size();
			hotAreaColor.setAreaNumber(intervalNum);
			hotAreaColor.clearColor();
			// Walks the intervals last to first, the reverse of the order convertAreaColor2List
			// adds them in, and passes each interval's end result before its start result.
			for(int i = intervalNum-1;i>=0;i--){
				MeterInterval mi = (MeterInterval)intervals.get(i);
				
				AreaColor midAC = new AreaColor(mi.getEndValueResult(),mi.getStartValueResult(),mi.getBackgroundColor());
				hotAreaColor.addAreaColor(midAC);
			}
		}
		//AUTO 不处理
	}
	
	public void setIntervals(List intervals) {
		this.intervals = intervals;
	}
	
	//---write-----------------------------------------------------
	
	public void writeXML(XMLPrintWriter writer) {
			// Writes one MeterStyle element holding the attributes, title and interval list, then
			// the area colours when present.
			writer.startTAG(XML_TAG);
			
			writerAttr(writer);
			if(hotAreaColor != null){
				hotAreaColor.writeXML(writer);
			}
		    writer.end();
	}
	
	
	
	
	
	
	/**
	 * Writes the Attr element with the scalar settings and formula texts, then the title and
	 * interval list as sibling elements after it.
	 */
	protected void writerAttr(XMLPrintWriter writer){

		writer.startTAG("Attr")
			  .attr("meterAngle", meterAngle)
			  .attr("maxArrowAngle", maxArrowAngle)
			  .attr("units", getUnits())
			  .attr("order", order)
			  .attr("designType", designType)
			  .attr("tickLabelsVisible", tickLabelsVisible)
			  .attr("dialShape", dialShape);
			  
		// Formulas are stored as their text, and readXML rebuilds them as new Formula objects.
		if(startValue !=null){
			writer.attr("startValue", startValue.toString());
		}
		if(getEndValue() !=null){
			writer.attr("endValue", getEndValue().toString());
		}
		if(getTickSize() !=null){
			writer.attr("tickSize", getTickSize().toString());
		}
		writer.end();
	
	
		if(titleTextAttr != null){
			//TextAttr描述本身里面也含TextAttr标签
			titleTextAttr.writeXML(writer);
		}

		// No IntervalList element is written for an empty list, so reading such output leaves the
		// intervals the reading object already had.
		if(this.intervals !=null&& intervals.size() > 0){
			
			
			writer.startTAG("IntervalList");
			int intervalSize = intervals.size();
			for(int i=0;i<intervalSize;i++){
				MeterInterval interval = (MeterInterval)this.intervals.get(i);
				interval.writeXML(writer);
			}
			writer.end();
			
		}
	}

	
	//------read-------------------------------------------

	public void readXML(XMLableReader reader) {
		// Called per child element; each tag fills one part of the style, so a missing element
		// leaves that part at its current value.
		if(reader.isChildNode()){
			String tag = reader.getTagName();
			if("Attr".equals(tag)){
				setOrder(reader.getAttrAsInt("order", 0));
				setDesignTyle(reader.getAttrAsInt("designType", AUTO));
				// meterAngle is set before dialShape is checked below, so the shape correction
				// sees the stored angle.
				setMeterAngle(reader.getAttrAsInt("meterAngle", 180));
				setMaxArrowAngle(reader.getAttrAsInt("maxArrowAngle", 180));
				setStartValue(new Formula(reader.getAttrAsString("startValue", "0")));
				setEndValue(new Formula(reader.getAttrAsString("endValue", "400")));
				setTickSize(new Formula(reader.getAttrAsString("tickSize", "50")));
				String units;
				// Units are replaced only when the attribute exists; otherwise the localized
				// default stays.
				if((units =reader.getAttrAsString("units", null)) !=null){
					setUnits(units);
				}
				setTickLabelsVisible(reader.getAttrAsBoolean("tickLabelsVisible", true));
				String chartType = null;
				// A missing shape attribute keeps the current dialShape; a present one may be a
				// name or a number, see chartXMLType.
				if((chartType = reader.getAttrAsString("dialShape", null)) !=null){
					dialShape = chartXMLType(chartType);
					// A half-circle or full-circle shape whose stored angle differs is treated as
					// custom; e.g. PIE with meterAngle 200 becomes CUSTOMSHAPE, and a 360 shape
					// with another angle also has its angle reset to 360.
					if(dialShape == 180 && meterAngle != 180){
						dialShape = CUSTOMSHAPE;
					}
					if(dialShape == 360 && meterAngle != 360){
						dialShape = CUSTOMSHAPE;
						meterAngle = 360;
					}
				}
			}else if("TextAttr".equals(tag)){
				this.titleTextAttr = (TextAttr)reader.readXMLObject(new TextAttr());
			}else if("IntervalList".equals(tag)){
				readInterval(reader);
			}else if(ComparatorUtils.equals(tag, "MapHotAreaColor")){
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader){
						hotAreaColor = (MapHotAreaColor)reader.readXMLObject(new MapHotAreaColor());
					}
				});
			}
		}
	}
	
	
	
	
	private void readInterval(XMLableReader reader){
		// Clears first, so a read replaces the current intervals instead of adding to them.
		this.intervals.clear();
		

		reader.readXMLObject(new XMLReadable() {
			
			public void readXML(XMLableReader reader) {
				if(reader.isChildNode()){
					// Only MeterInterval children are kept; other tags are skipped.
					if("MeterInterval".equals(reader.getTagName())){
						intervals.add(reader.readXMLObject(new MeterInterval()));
					}
				}
			}
		});
	}
	
	//将图形类型转成XML类型
	private int chartXMLType(String chartType){
		// Accepts either the shape name or its number as text; e.g. "PIE270" and "270" both give
		// 270, and any unknown text falls back to 180.
		int chartXMLType;
		
		if("PIE270".equals(chartType) || String.valueOf(PIE270).equals(chartType)){
			chartXMLType = PIE270;
		}else if("CustomShape".equals(chartType) || String.valueOf(CUSTOMSHAPE).equals(chartType)){
			chartXMLType = CUSTOMSHAPE;
		}else if("CIRCLE".equals(chartType) || String.valueOf(CIRCLE).equals(chartType)){
			chartXMLType = CIRCLE;
		}else if("PIE".equals(chartType) || String.valueOf(PIE).equals(chartType)){
			chartXMLType = PIE;
		}else{
			chartXMLType = 180;
		}
		
		return chartXMLType;
	}
	
	
	public Object clone() throws CloneNotSupportedException {
		// Each mutable part is copied, including every interval one by one, so the copy shares
		// none of these objects with this style.
		MeterStyle ms = (MeterStyle)super.clone();
		if(this.startValue != null){
			ms.startValue = (Formula)this.startValue.clone();
		}
		if(this.endValue != null){
			ms.endValue = (Formula)this.endValue.clone();
		}
		if(this.tickSize != null){
			ms.tickSize = (Formula)this.tickSize.clone();
		}
		if(this.titleTextAttr != null){
			ms.titleTextAttr = (TextAttr)this.titleTextAttr.clone();
		}
		if(this.unitFormat != null){
			ms.unitFormat = (Format) this.unitFormat.clone();
		}
		if(this.intervals != null){
			List intervalList = new ArrayList();
			for(int i=0; i<this.getIntervalCount(); i++){
				intervalList.add( this.getInterval(i).clone()  );
			}
			ms.setIntervals(intervalList);
		}
		if(this.hotAreaColor != null){
			ms.hotAreaColor = (MapHotAreaColor)this.hotAreaColor.clone();
		}
		return ms;
	}
	
	 public boolean equals(Object obj) {
	        // Also requires the exact same class, so a subclass instance never equals a plain
	        // MeterStyle.
	        return obj instanceof MeterStyle &&
	        	ComparatorUtils.equals(obj.getClass().getName(),this.getClass().getName())&& 
	        	ComparatorUtils.equals(((MeterStyle)obj).endValue, this.endValue)&&
	        	ComparatorUtils.equals(((MeterStyle)obj).tickSize, this.tickSize)&&
	        	((MeterStyle)obj).dialShape == this.dialShape&&
	        	((MeterStyle)obj).maxArrowAngle ==this.maxArrowAngle&&
	        	((MeterStyle)obj).meterAngle == this.meterAngle&&
	        	ComparatorUtils.equals(((MeterStyle)obj).units, this.units)&&
	        	ComparatorUtils.equals(((MeterStyle)obj).unitFormat, this.unitFormat)&&
	        	ComparatorUtils.equals(((MeterStyle)obj).intervals, this.intervals)&&
	        	ComparatorUtils.equals(((MeterStyle)obj).titleTextAttr, this.titleTextAttr)&&
	        	((MeterStyle)obj).tickLabelsVisible == this.tickLabelsVisible&&
	        	ComparatorUtils.equals(((MeterStyle)obj).startValue, this.startValue)&&
	        	((MeterStyle)obj).order == this.order &&
	        	((MeterStyle)obj).designType == this.designType &&
	        	ComparatorUtils.equals(((MeterStyle)obj).hotAreaColor, this.hotAreaColor);
	    }
	 
	 
	 public JSONObject toJSONObject() throws JSONException {
			JSONObject jo = new JSONObject();
			
			// formula2Number may give null for a formula with no number, and that null is passed
			// to put as is.
			jo.put("startValue", ChartBaseUtils.formula2Number(startValue));
			jo.put("endValue", ChartBaseUtils.formula2Number(endValue));
			jo.put("tickSize", ChartBaseUtils.formula2Number(tickSize));
			jo.put("meterAngle", meterAngle);
			jo.put("maxArrowAngle", maxArrowAngle);
			jo.put("dialShape", dialShape);
			jo.put("tickLabelsVisible", tickLabelsVisible);
			jo.put("units", units);
			jo.put("order", order);
			jo.put("designType", getDesignType());
			
			if (unitFormat != null) {
				jo.put("unitFormat", ChartBaseUtils.format2JS(this.unitFormat));// ---js解决格式
			}
			
			// titleTextAttr must be set here, as it is used without a null check.
			jo.put("titleTextAttr", this.titleTextAttr.toJSONObject());
			
			// Without area colours the band list is reset to three zero bands before output, so
			// this call changes the object's intervals.
			if(this.hotAreaColor == null){
				doCompa();
			}
			
			if(this.intervals != null && intervals.size()>0){
				List<JSONObject> intervalList = new ArrayList<JSONObject>();
				for(int i=0; i<this.intervals.size(); i++){
					intervalList.add( this.getInterval(i).toJSONObject() );
				}
				jo.put("intervals", intervalList.toArray());
			}
			
			return jo;
		}
	 
	 /**
	  * 重置为三个起止值都为0的区间
	  */
	 private void doCompa(){
		 // Clears first, so the list always ends up with exactly these three bands.
		 clearAllInterval();
		 int intervalNum = 3;
		 for(int i=0;i<intervalNum;i++){
			 MeterInterval mi = new MeterInterval(Inter.getLocText("Chart_Meter_Field"),new Formula("0"),new Formula("0"));
			 addInterval(mi);
		 }
	 }
	 
	 /**
	  * 处理公式
	  * @param calculator 计算器
	  */
	 public void dealFormula(Calculator calculator){
		// Each non-null formula and every band's formulas are evaluated with the same calculator.
		if(startValue != null){
		 	Utils.dealFormulaValue(startValue, calculator);
		}
		if(endValue != null){
		 	Utils.dealFormulaValue(endValue, calculator);
		}
		if(tickSize != null){
		 	Utils.dealFormulaValue(tickSize, calculator);
		}
		 

		
		//处理图形区域范围起始值结束值的公式
		int sizeI = getIntervalCount();
		for(int i = 0; i < sizeI; i++){
			MeterInterval mi = this.getInterval(i);
			mi.dealFormula(calculator);
		}


	}

	/**
	 * 处理公式
	 * @param list 序列集合
	 * @param calculator 计算器
	 */
	public void buidExecuteSequenceList(List list, Calculator calculator){
		// Hands each non-null formula, then each band, to the same list and calculator, in the
		// order start, end, tick size, bands.
		if(startValue != null){
		 	GeneralUtils.dealBuidExecuteSequence(startValue, list, calculator);
		}
		if(endValue != null){
		 	GeneralUtils.dealBuidExecuteSequence(endValue, list, calculator);
		}
		if(tickSize != null){
		 	GeneralUtils.dealBuidExecuteSequence(tickSize, list, calculator);
		}

		
		//处理图形区域范围起始值结束值的公式
		int sizeI = getIntervalCount();

		for(int i = 0; i < sizeI; i++){
			MeterInterval mi = this.getInterval(i);
			mi.buidExecuteSequenceList(list, calculator);
		}
	}
	 
	 
	
	/**
	 * 向上，向下，向左，向右 移动时需要调整列行值
	 * @param mod_column_Row 操作：modCol 具体值：customMode
	 */
	public void modFormulaString(MOD_COLUMN_ROW mod_column_Row){
		// Shifts the cell references of each non-null formula and of every band when rows or
		// columns move.
		if(startValue != null){
		 	startValue.modColumnRow(mod_column_Row);
		}
		if(endValue != null){
		 	endValue.modColumnRow(mod_column_Row);
		}
		if(tickSize != null){
		 	tickSize.modColumnRow(mod_column_Row);
		}
		

		

		//处理图形区域范围起始值结束值的公式
		int sizeI = getIntervalCount();		
		for(int i = 0; i < sizeI; i++){
			MeterInterval mi = this.getInterval(i);
			mi.modFormulaString(mod_column_Row);
		}
	}
	 
	 /**
	  * Written by MeterPlotGlyph as meterStyleType next to this style's JSON.
	  */
	 public String getMeterStyleType(){
		 return "MeterStyle";
	 }
}
