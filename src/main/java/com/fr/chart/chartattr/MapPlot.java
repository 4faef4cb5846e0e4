/*
 * Builds the glyph for a map chart. addSeries2PlotGlyph walks the chosen map and every drill-down
 * map its areas lead to, with add4NextSeries and initDataPoint4Map calling each other; each area
 * becomes one point, placed in a series picked by its colour band. Area values come from
 * MapChartData, keyed by display name. A drilled area takes the summed values of its child map
 * when that map has any. Once every point exists, the value range is given to MapHotAreaColor,
 * points move to their final colour series, and per-map percentages are set. fromMapNames, filled
 * during the walk, is later read by getAllStartMapName to pick which map the glyph shows.
 */
package com.fr.chart.chartattr;

import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

public class MapPlot extends Plot{
	/**
	 * Root element name written by writeXML, and also the name returned for the data pane.
	 */
	public static final String XML_TAG = "MapPlot";
	private static final long serialVersionUID = 8037342693603720271L;
	
	//地图名称
	private String mapName = Inter.getLocText("China");
	//地图区域颜色
	private MapHotAreaColor hotAreaColor = new MapHotAreaColor();
	
	//当前显示哪些地图
	private String[] currentShowName = null;
	//所有被重命名的地图名称
	private HashMap fromMapNames = new HashMap();
	
	/** 默认的地图数据*/
    public static final MapChartData MAP_CHART_DATA = new MapChartData(); 
	
	static{
		     // Fills the shared sample data once, when the class loads.
		     getFirst();
	}
	
	private static final void getFirst(){
		// Each sample entry keys a MapAreaValue by localized area name and gives it a single title
		// value.
		MAP_CHART_DATA.addMapData(Inter.getLocText("China"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1000)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Xinjiang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
	    MAP_CHART_DATA.addMapData(Inter.getLocText("Guangdong"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("FuzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("BeijingInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));
	    MAP_CHART_DATA.addMapData(Inter.getLocText("TianjinInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 600))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("HohhotCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 700))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ShenyangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 800))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ChangChunCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 900)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("HarbinCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1000)));
	    MAP_CHART_DATA.addMapData(Inter.getLocText("HangzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1100)));
	    MAP_CHART_DATA.addMapData(Inter.getLocText("HefeiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1200))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("NanchangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1300))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("JinanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1400))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("WuhanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1500)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ChangshaCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 1600)));
	    MAP_CHART_DATA.addMapData(Inter.getLocText("GuangzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("NanningCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 600))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("HaikouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ChengduCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("GuiyangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("KunmingCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("LasaCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 400))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("XianCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("YinchuanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
	    MAP_CHART_DATA.addMapData(Inter.getLocText("UrumqiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ShijiazhuangCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("TaiyuanCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ShanghaiInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ChongqingInCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("LanzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("XiningCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100))); 
	    MAP_CHART_DATA.addMapData(Inter.getLocText("NanjingCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("ZhengzhouCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("TaipeiCity"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 200)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("Zhongxi"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));  
	    MAP_CHART_DATA.addMapData(Inter.getLocText("AomenBandao"), new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 500)));  
	}
	
	/**
	 * 图表的plot对应一个plotGlyph
	 * @return plotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData cd){
    	MapPlotGlyph plotGlyph = new MapPlotGlyph();
    	// install4PlotGlyph is inherited. The map name is set after it so that the next step can
    	// still replace it.
    	install4PlotGlyph(plotGlyph, cd);
    	plotGlyph.setMapName(mapName);
    	// Runs after setMapName, so a selection in currentShowName overrides the plot's own map.
    	// It reads fromMapNames, which only add4NextSeries fills.
    	this.getAllStartMapName(this.currentShowName, plotGlyph);
    	plotGlyph.setAreaColors(hotAreaColor);
    	return plotGlyph;
    }
	
	/**
	 * 显示哪一级的地图
	 * @param currentShowName
	 */
	private void getAllStartMapName(String[] currentShowName, MapPlotGlyph plotGlyph) {
		
		// With no selection, the glyph keeps the map name its caller already set.
		if(currentShowName == null || currentShowName.length <= 0){
			return;
		}
		// A single named map is shown as it is, without climbing to its parent.
		if(currentShowName.length == 1 && StringUtils.isNotEmpty(currentShowName[0])){
			plotGlyph.setMapName(currentShowName[0]);
			return;
		}
		// Two or more names (or one empty name) climb the drill chain until they meet. For
		// example, {CityA, CityB}, both recorded as drilled from ProvX, sets ProvX; if their
		// parents differ, the next pass looks up the parents' parents.
		String[] tempName = (String[]) currentShowName.clone();
		boolean needDo = true;
		// Each pass replaces every entry with the name of the map it was drilled from, taken from
		// fromMapNames. The array is a copy, so the plot's currentShowName stays as it was set.
		while(needDo){
			for(int i = 0; i < tempName.length; i++ ){
				tempName[i] =  Utils.objectToString(fromMapNames.get(tempName[i]));
			}
			//先确定是否可以继续向下比较
			boolean sameFrom = true;
			// Any two neighbouring entries that differ clear sameFrom. Checking neighbours is
			// enough because equality carries along the array.
			for(int m = 0; m < tempName.length - 1; m++ ){
				if(!(ComparatorUtils.equals(tempName[m], tempName[m+1]))){
					sameFrom = false;
				}
			}
			// An empty entry ends the climb with no common map found, and the glyph keeps the name
			// it already has.
			for(int m = 0; m < tempName.length ; m++){
				if(StringUtils.isEmpty(tempName[m])){
					sameFrom = false;
					needDo = false;
					break;
				}
			}
			// Stops once every entry has the same parent: the glyph gets that common parent name
			// rather than an original entry.
			if(sameFrom){
				plotGlyph.setMapName(tempName[0]);
				needDo = false;
			}
		}
	}

	/**
	 * 为plotGlyph加入系列和数据点
	 * @param patt
	 * @param cd
	 */
    protected void addSeries2PlotGlyph(PlotGlyph patt, ChartData cd) {
    	MapChartData map = (MapChartData)cd;
    	// Child-to-parent links are rebuilt on every build, so drill paths from an earlier map
    	// don't linger.
    	fromMapNames.clear();
    	 /** 加入系列个数 */ 
    	int areaNumber = hotAreaColor.getAreaNumber();
        // One series per colour band, plus a last one. initDataPoint4Map puts points with no value
        // in that last series, and makeSurePointIndex leaves them there.
        for (int i = 0; i < areaNumber + 1; i++) {
        	patt.addSeries(new DataSeries(i));
        }
		// The walk starts at the top-level map, layer 0, with the map as its own source, so no
		// link is recorded for it.
		this.add4NextSeries(mapName, mapName, 0, patt, map, hotAreaColor);
		
		// The maximum starts at 0, so the range always reaches at least 0 at the top. Values 300
		// and 500 give min 300 and max 500, while -5 and -2 give min -5 and max 0.
		double minValue = Double.MAX_VALUE;
		double maxValue = 0.0;
		 /** 把所有的点的值T出来 */  
		for(int i = 0; i < patt.getSeriesSize(); i++){
			DataSeries ds = patt.getSeries(i);
			for(int j = 0, len = ds.getDataPointCount(); j < len; j++){
				DataPoint4Map dp4m = (DataPoint4Map)ds.getDataPoint(j);
				MapAreaValue mvd = dp4m.getAreaValue();
				// Only points given an area value count; null points never get one.
				if(mvd != null){
					// Only the first title value decides the range and the colour.
					double value = mvd.getFirstTitleValue();
					minValue = Math.min(minValue, value);
					maxValue = Math.max(maxValue, value);
				}
			}
		}
		
		/** 设置最大值最小值 */ 
		if(minValue == Double.MAX_VALUE){
			minValue = 0.0;
		}
		// initDataPoint4Map chose series with whatever range hotAreaColor held before this
		// refresh, which is why the points are re-sorted just after.
		hotAreaColor.refreshMinMax(minValue, maxValue);
		/** 初始化颜色 */
		hotAreaColor.initColor();
		
        // 为DataPoint设置正确的seriesIndex.
        makeSurePointIndex(patt, hotAreaColor);
        
        /** 创建数据标签 */
        this.createDataPointLabel(patt);
    }
    
    /**
     * 创建PointLabel，
     * @param pg
     */
    protected void createDataPointLabel(PlotGlyph pg) {
		// initTotalValue sets each point's category index and percentage before the inherited
		// label step runs.
		initTotalValue(pg);
		createDataLabel4EverySeries(pg);
    }
    
    /**
     * 统计每一条数据的统计值
     * @param pg
     */
    private void initTotalValue(PlotGlyph pg) {
    	// Totals are keyed by series name, which for map points is the name of the map the area
    	// belongs to. Percentages are therefore per map, across all colour series.
    	HashMap sumMap = new HashMap();
        int size = pg.getSeriesSize();
        for (int i = 0; i < size; i++) {
            DataSeries series = pg.getSeries(i);
            int pointCount = series.getDataPointCount();
            for (int j = 0; j < pointCount; j++) {
                DataPoint point = series.getDataPoint(j);
                // point的categoryIndex需要设置，因为之后要形成DataLabel，而DataLabel的形成需要知道DataPoint的categoryIndex.
                point.setCategoryIndex(j);
                // Null points add nothing to the total and get no percentage.
                if (!point.isValueIsNull()) {
                	String seriesName = point.getSeriesName();
                	if (sumMap.containsKey(seriesName)) {
                        // Replacing the stored Double keeps one running total per map; points of
                        // 100 and 300 in the same map leave 400.
                        double sum = Utils.objectToNumber(sumMap.get(seriesName), false).doubleValue();
                        sumMap.remove(seriesName);
                        sumMap.put(seriesName, new Double(sum + point.getValue()));
                    } else {
                    	sumMap.put(seriesName, new Double(point.getValue()));
                    }
                }
            }
        }
        dealDataPointPercent(pg, sumMap);
    }

    /**
     * @param pg
     * @param sumMap
     */
	private void dealDataPointPercent(PlotGlyph pg, HashMap sumMap) {
		int size = pg.getSeriesSize();
        for (int i = 0; i < size; i++) {
            DataSeries series = pg.getSeries(i);
            int pointCount = series.getDataPointCount();
            for (int j = 0; j < pointCount; j++) {
                DataPoint point = series.getDataPoint(j);
                /** 设置比例 */
                if (!point.isValueIsNull()) {
					// A point's percentage is its share of its map's total: 100 out of 400 gives
					// 0.25.
					double sum = Utils.objectToNumber(sumMap.get(point.getSeriesName()), false).doubleValue();
					// A zero total leaves the percentage untouched rather than dividing by zero.
					if (sum != 0) {
						point.setPercentValue(point.getValue() / sum);
					}
                }
            }
        }
	}
    
    public LegendGlyph createLegendGlyph(PlotGlyph patt){
    	// Without a legend setting, an empty legend glyph is returned.
    	if(getLegend() == null){
    		return new LegendGlyph();
    	}
    	// One legend entry per colour from initColor, each with a marker filled in that colour.
    	Color[] colors = hotAreaColor.initColor();
    	LegendItem[] items = new LegendItem[colors.length];
    	for(int i = 0, len = colors.length; i < len; i++){
    		items[i] = new LegendItem("");
    		LineMarkerIcon lmi = new LineMarkerIcon();
    		lmi.setBackground(ColorBackground.getInstance(colors[i]));
    		items[i].setLineMarkerIcon(lmi);
    		// Each entry's text is the band label at the same index.
    		items[i].setLabel(hotAreaColor.getLabelWithInt(i));
    	}
    	LegendGlyph lg = getLegend().createLegendGlyph(items);
    	return lg;
    }

    /**
     * 递归取得下层级的数据并向下递归。
     * @param mapName 
     */
	private MapAreaValue add4NextSeries(String nameFrom, String mapName, int layerIndex, PlotGlyph patt, MapChartData data, MapHotAreaColor mhac) {
		// A map with no attributes yields an empty value and no points, which also ends the
		// recursion on that branch.
		MapAttr ma = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
		if(ma == null){
			return new MapAreaValue();
		}
		// For every layer, drill targets and default names are looked up in the top-level map's
		// attributes. getDataUseName may then override the name from the current layer's map.
		MapAttr maMain = (MapAttr) MapXMLHelper.getInstance().getMapAttr(this.mapName);
		
		MapAreaValue col = new MapAreaValue();
		// Each shape of the current map becomes one point.
		for(Iterator it = ma.shapeValuesIterator(); it.hasNext();){
			String shape = (String)it.next();
			
			DataPoint4Map dp4m = new DataPoint4Map();
			dp4m.setNameFrom(nameFrom);
			dp4m.setLayerIndex(layerIndex);
			dp4m.setSeriesName(mapName);
			// Records the child-to-parent link for getAllStartMapName. The top layer, whose source
			// is itself, is not recorded.
			if(!ComparatorUtils.equals(mapName, nameFrom)){
				fromMapNames.put(mapName, nameFrom);
				
			}
			/** 获取nextTo */
			String nextTo = maMain.getLayerTo(shape);
			/** 获取名称 */
			String name = getDataUseName(maMain, shape, mapName);
			
			/** 是否有nextTo节点 */
			if(!data.isHasLayerTo()){
				dp4m.setHasNextTo(false);
				dp4m.setNameLayerTo("");
			} else {
				dp4m.setHasNextTo(StringUtils.isNotBlank(nextTo));
				dp4m.setNameLayerTo(nextTo);
			}
			dp4m.setCategoryName(name);
			dp4m.setCategoryOriginalName(shape);
			// This call may recurse into nextTo, and it adds into col the values of areas that
			// were valued from their own data.
			this.initDataPoint4Map(nextTo, mapName, name, layerIndex, patt, data, mhac, dp4m, col);
		}
		
		// col holds the summed title values of this map's areas that had their own data; areas
		// valued from a child map are not added. The caller uses col as the value of the parent
		// area.
		return col;
	}

	/**
	 * 初始化DataPoint
	 * @param nextTo
	 * @param mapName
	 * @param name
	 * @param layerIndex
	 * @param patt
	 * @param data
	 * @param mhac
	 * @param dp4m
	 * @param col
	 */
	private void initDataPoint4Map(String nextTo, String mapName, String name, int layerIndex, PlotGlyph patt, MapChartData data, MapHotAreaColor mhac, DataPoint4Map dp4m, MapAreaValue col) {
		 /** 所取得的MapAreaValue */ 
		MapAreaValue col2 = null;
		
		int seriesIndex = 0;
		
		/** 有nextTo参数，而且在这个data里面有数据 */
		boolean getFromLAYER_INDEX = false;

		/** 取出MapAreaValue，取titlename和titleValue */
		MapAreaValue col3 = (MapAreaValue) data.getMapData(name);
		// Drilling needs a link on the point, links enabled in the data, and a target that is a
		// different, non-blank map. A map linking to itself would otherwise recurse without end.
		if(!dp4m.isHasNextTo() || !data.isHasLayerTo()){
			/** 没有此层级的数据，或者没有nextTO */
			getFromLAYER_INDEX = false;
		} else {
			getFromLAYER_INDEX = true;
		}
		getFromLAYER_INDEX = getFromLAYER_INDEX && !ComparatorUtils.equals(mapName, nextTo) && StringUtils.isNotBlank(nextTo);
		if(getFromLAYER_INDEX){
			// Summed values of the child map; empty when the child has no data or no attributes.
			col2 = this.add4NextSeries(mapName, nextTo, layerIndex + 1, patt, data, mhac);
			/** 如果nextTo这一层的mapAreaValue没有titleValue，就应该用本层的titleValue取颜色*/
			if(col2.isTitleValueNull()){
				if(col3.isTitleValueNull()){
					dp4m.setValue(0);
					dp4m.setValueIsNull(true);
					seriesIndex = patt.getSeriesSize() - 1;
				} else {
					double value = col3.getFirstTitleValue();
					dp4m.setValue(value);
					dp4m.setAreaValue(col3);
					/** 检查层级标题 */
					checkMapAreaTitle(col, col3);
					/** 统计颜色 */
					seriesIndex = mhac.getColorsIndex(value);
				}
			} else {
				// The area shows its child map's total. Child areas of 300 and 500 give this area
				// 800, and it is coloured by that total.
				dp4m.setValue(col2.getFirstTitleValue());
				dp4m.setAreaValue(col2);
				/** 统计颜色 */
				seriesIndex = mhac.getColorsIndex(col2.getFirstTitleValue());
			}
		} else {
			if(col3.isTitleValueNull()){
				dp4m.setValue(0);
				dp4m.setValueIsNull(true);
				seriesIndex = patt.getSeriesSize() - 1;
			} else {
				double value = col3.getFirstTitleValue();
				dp4m.setValue(value);
				dp4m.setAreaValue(col3);
				/** 检查层级标题 */
				this.checkMapAreaTitle(col, col3);
				/** 统计颜色 */
				seriesIndex = mhac.getColorsIndex(value);
			}
		}
		
		// The series picked here uses the colour range as it was before refreshMinMax;
		// makeSurePointIndex corrects it later.
		dp4m.setSeriesIndex(seriesIndex);
		patt.getSeries(seriesIndex).addDataPoint(dp4m);
	}
	
	//合并标题值：目标为空时复制，否则按序号相加
	private void checkMapAreaTitle(MapAreaValue tomerge,MapAreaValue from){
		// An empty target takes new copies of each title and value, so later additions leave the
		// source's entries unchanged.
		if(tomerge.isTitleValueNull()){
			for(int i=0,len=from.titleValueSize();i<len;i++){
				MapTitleValue mtvFrom = from.getTitleValue(i);
				tomerge.addTitleValue(new MapTitleValue(mtvFrom.getTitle(), mtvFrom.getValue()));
			}
		} else {
			// Values add by position and the target keeps its own titles: [Title 100] merged with
			// [Title 300] gives [Title 400]. The target must hold at least as many entries as the
			// source.
			for(int i=0,len=from.titleValueSize();i<len;i++){
				MapTitleValue mtvFrom = from.getTitleValue(i);
				MapTitleValue mtvTomerge = tomerge.getTitleValue(i);
				mtvTomerge.setValue(mtvTomerge.getValue() + mtvFrom.getValue());
			}
		}
	}

	/** 取得数据源中设置的对应的值 */
	private String getDataUseName(MapAttr maMain, String shape, String mapName2) {
		// The top-level map's shape table gives the default name. On deeper layers, the current
		// map's table wins when that map exists. The result is the key used to look up the area's
		// data.
		String name = Utils.objectToString(maMain.getNameToValue(shape));
		if(!ComparatorUtils.equals(mapName2, this.mapName)){
			MapAttr ma = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName2);
			if(ma != null){
				name = Utils.objectToString(ma.getNameToValue(shape));
			}
		}
		return name;
	}

	/** 确保点的正确的颜色 */
	private void makeSurePointIndex(PlotGlyph patt,MapHotAreaColor mhac){
    	// This map stays empty here. createDataPointLabel runs afterwards and recomputes the
    	// percentages with real totals.
    	HashMap sumMap = new HashMap();
    	int size = patt.getSeriesSize();
        for (int i = 0; i < size; i++) {
            DataSeries series = patt.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint point = series.getDataPoint(j);
                // Null points keep their place in the last series.
                if(point.isValueIsNull()){
                	//有可能为null
                	continue;
                }
                // Assumes a point's series index matches the position of the series that holds it.
                int oldIndex = i;
                // 设置SeriesIndex.
                int newIndex = mhac.getColorsIndex(point.getValue());
                if (newIndex != oldIndex) {
                    series.removeDataPoint(point);
                    point.setSeriesIndex(newIndex);
                    patt.getSeries(newIndex).addDataPoint(point);

                    // Stepping back revisits slot j, which now holds the point that followed the
                    // moved one. A point moved to a later series is met again there, where its
                    // index already matches.
                    j--;
                }
            }
        }
        dealDataPointPercent(patt, sumMap);
	}
	
	
    public void setMapAreaColor(MapHotAreaColor gisAreaColor) {
		// Stores the given object itself; only clone() makes a separate copy.
		this.hotAreaColor = gisAreaColor;
	}

	public MapHotAreaColor getMapAreaColor() {
	   return this.hotAreaColor;
    }

    /**
     * 获取Plot面板数据
     * @return  Plot面板数据
     */
    public String getPlotDataPaneName() {
    	return XML_TAG;
    }
    
    public void setMapName(String name){
    	this.mapName = name;
    }
    
    public String getMapName(){
    	return this.mapName;
    }
    
    /**
     * 当前显示的地图 
     * @return the currentShowName
     */
    public String[] getCurrentShowName() {
        // Returns the stored array itself. getAllStartMapName works on a clone, so the stored
        // array stays as set.
        return currentShowName;
    }

    /**
	 * 设置当前需要显示的地图
	 * @param currentShowName the currentShowName to set
	 */
	public void setCurrentShowName(String[] currentShowName) {
		this.currentShowName = currentShowName;
	}

	/**
     * 获取Plot的名字
     * @return  Plot的名字
     */
    public  String getPlotName(){
    	return Inter.getLocText("Chart-Map");
    }
    
    /**
     * 判断和另一个Plot的类型是否相同
     * @return 返回是否成功
     */
    public boolean matchPlotType( Plot tarplot ){
    	return  tarplot instanceof MapPlot;
    }
    
    /**
     * 返回Plot使用的默认的ChartData
     * @return ChartData
     */
    public ChartData defaultChartData() {
        // Returns the one shared sample instance, so any change made through it is seen by every
        // later caller.
        return MAP_CHART_DATA;
    }
    
     /**
     * 预览新建时需要这个
     * @return 
     */
    public ChartData createNullChartData() {
        // A fresh, empty data set on each call, unlike defaultChartData.
        return new MapChartData();
    }
    
	/**
	 * 由于地图的处理方法特殊，先前的地图名称与现在的不一样，因此此处需要处理一下
	 */
	private static final HashMap XML_NAMES = new HashMap();

	public MapPlot() {
		// Every construction refills the shared XML_NAMES table with the same keys. readXML can
		// rely on it, since it always runs on a constructed instance.
		XML_NAMES.put("World", Inter.getLocText("World Map"));
		XML_NAMES.put("China", Inter.getLocText("China"));
		XML_NAMES.put("Anhui", Inter.getLocText("Anhui"));
		XML_NAMES.put("Aomen", Inter.getLocText("Aomen"));
		XML_NAMES.put("Beijing", Inter.getLocText("Beijing"));
		XML_NAMES.put("Tianjin", Inter.getLocText("Tianjin"));
		XML_NAMES.put("Hebei", Inter.getLocText("Hebei"));
		XML_NAMES.put("Shanxi", Inter.getLocText("Shanxi"));
		XML_NAMES.put("Nei Mongol", Inter.getLocText("Neimenggu"));
		XML_NAMES.put("Liaoning", Inter.getLocText("Liaoning"));
		XML_NAMES.put("Jilin", Inter.getLocText("Jilin"));
		XML_NAMES.put("Heilongjiang", Inter.getLocText("Heilongjiang"));
		XML_NAMES.put("Shanghai", Inter.getLocText("Shanghai"));
		XML_NAMES.put("Jiangsu", Inter.getLocText("Jiangsu"));
		XML_NAMES.put("Zhejiang", Inter.getLocText("Zhejiang"));
		XML_NAMES.put("Fujian", Inter.getLocText("Fujian"));
		XML_NAMES.put("Jiangxi", Inter.getLocText("Jiangxi"));
		XML_NAMES.put("Shandong", Inter.getLocText("Shandong"));
		XML_NAMES.put("Henan", Inter.getLocText("Henan"));
		XML_NAMES.put("Guangdong", Inter.getLocText("Guangdong"));
		XML_NAMES.put("Guangxi", Inter.getLocText("Guangxi"));
		XML_NAMES.put("Hainan", Inter.getLocText("Hainan"));
		XML_NAMES.put("Chongqing", Inter.getLocText("Chongqing"));
		XML_NAMES.put("Sichuan", Inter.getLocText("Sichuan"));
		XML_NAMES.put("Guizhou", Inter.getLocText("Guizhou"));
		XML_NAMES.put("Yunnan", Inter.getLocText("Yunnan"));
		XML_NAMES.put("Xizang", Inter.getLocText("Xizang"));
		XML_NAMES.put("Shaanxi", Inter.getLocText("Shaanxi"));
		XML_NAMES.put("Gansu", Inter.getLocText("Gansu"));
		XML_NAMES.put("Qinghai", Inter.getLocText("Qinghai"));
		XML_NAMES.put("Ningxia", Inter.getLocText("Ningxia"));
		XML_NAMES.put("Xinjiang", Inter.getLocText("Xinjiang"));
		XML_NAMES.put("Taiwan", Inter.getLocText("Taiwan"));
		XML_NAMES.put("Xianggangdao", Inter.getLocText("Xianggang"));
	}
	
	/**
	 * 对有些属性不支持交互，如联动、链接以及钻取等
	 * @return 不支持的属性的index
	 */
	public int[] getInteractivePaneArrayThatNotSurpport() {
		return new int[]{1, 2};
	}
	
	/**
	 * 读取xml
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		// Parent attributes are read first; this then handles the child element at the reader's
		// current position.
		super.readXML(reader);
		if(reader.isChildNode()){
    		String tagName = reader.getTagName();
			if (ComparatorUtils.equals("newattr201212", tagName)){
				// The map name is taken as stored; a missing attribute keeps the current name.
				if(reader.getAttrAsString("mapName", null) != null){
					mapName = reader.getAttrAsString("mapName", null);
				}
			}else if (ComparatorUtils.equals("newattr201106", tagName)){
				if(reader.getAttrAsString("mapName", null) != null){
					mapName = reader.getAttrAsString("mapName", null);
					// This form holds English keys, which are translated through XML_NAMES; a key
					// not in the table falls back to the localized China map.
					if (XML_NAMES.containsKey(mapName)){
						mapName =  Utils.objectToString(XML_NAMES.get(mapName));
					}else{
						mapName = Inter.getLocText("China");
					}
				}
			}else if (ComparatorUtils.equals(tagName , "MapHotAreaColor")){
    			// The outer readable consumes the wrapper element, and the nested read replaces
    			// hotAreaColor with a new object.
    			reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						hotAreaColor = (MapHotAreaColor)reader.readXMLObject(new MapHotAreaColor());
					}
				});
			}
		}
	}
	
	
	
	/**
	 * 写xml
	 * @param writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// Always writes the newattr201212 form, so a file saved here reads back without the
		// XML_NAMES translation.
		writer.startTAG("newattr201212").attr("mapName", mapName).end();
	
    	// No area-colour element is written for a null hotAreaColor; reading such a file then
    	// keeps the default created with the field.
    	if (hotAreaColor!= null) {
    		hotAreaColor.writeXML(writer);
    	}
		writer.end();
	}

    public boolean equals(Object obj) {
    	// currentShowName and fromMapNames are not compared, so plots that differ only in those
    	// count as equal.
    	return obj instanceof MapPlot
    			&& super.equals(obj)
				&& ComparatorUtils.equals(this.hotAreaColor, ((MapPlot) obj).getMapAreaColor())
				&& ComparatorUtils.equals(this.mapName, ((MapPlot) obj).getMapName());
    }

    /**
     * 拷贝克隆
     * @return  克隆一个对象
     * @throws CloneNotSupportedException 克隆失败
     */
    public Object clone() throws CloneNotSupportedException {
    	// Only hotAreaColor is replaced with a copy here; other fields keep whatever super.clone
    	// gives them.
    	MapPlot cl = (MapPlot) super.clone();

        if (this.hotAreaColor != null) {
			cl.hotAreaColor = (MapHotAreaColor) this.hotAreaColor.clone();
        }
        
        return cl;
    }
    
    /**
     * 地图绘图没有坐标轴
     */
    public boolean isHaveAxis() {
        return false;
    }

}
