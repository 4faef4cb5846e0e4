/*
 * Registers the chart module's types with StableFactory when the module starts, and supplies the
 * web layer with its chart script lists, extra service handlers and localized name. start runs the
 * base start first and then init, which does the XML registrations before the data-class
 * registrations. XML descriptions are registered as ready-made instances, while chart data types
 * are registered by Class object under short string keys. The IE script list is built from the
 * standard list, so a script added there reaches both clients.
 */
package com.fr.chart.module;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartGetter;
import com.fr.chart.chartattr.ChartIcon4ADHOC;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.web.Chart4BSService;
import com.fr.chart.web.ChartRelateService;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

/**
 * 图表Module
 */
public class ChartModule extends BaseModule {

    public ChartModule() {
    }

    @Override
    public void start() {
        // The base module start runs before any chart registration, so chart types are registered
        // only after it returns.
        super.start();
        init();
    }

    /**
     * Runs both registration steps in a fixed order; start calls it once the base start completes.
     */
    public void init(){
        registerXML4Chart();
        registerData4Chart();
    }
    /**
     * Registers prototype instances under the keys "CC", "CP", "Chart" and
     * "BaseNormalReportDefinition", building a new instance for each key at call time.
     */
    private void registerXML4Chart(){
         /**
         * 需要导出chartcollection、chart、chartpainter到chartXML
         */
         
        StableFactory.registerXMLDescription("CC", new ChartCollection());
        StableFactory.registerXMLDescription("CP", new ChartPainter());
        StableFactory.registerXMLDescription("Chart", new Chart());
        StableFactory.registerXMLDescription("BaseNormalReportDefinition", new NormalReportDataDefinition());
    }

    /**
     * Registers data and helper types by Class object rather than by instance, each under a fixed
     * literal key, so anything reading these registrations must use exactly the same spelling.
     */
    private void registerData4Chart(){
        StableFactory.registerObDescription("BaseChartGetter", ChartGetter.class);
        StableFactory.registerObDescription("BubbleData", BubbleChartData.class);
        StableFactory.registerObDescription("NormalData", NormalChartData.class);
        StableFactory.registerObDescription("ScatterData", ScatterChartData.class);
        StableFactory.registerObDescription("MapData", MapChartData.class);
        StableFactory.registerObDescription("GisMapData", GisMapChartData.class);
        StableFactory.registerObDescription("StockData", StockChartData.class);
        StableFactory.registerObDescription("MeterData", MeterChartData.class);
        StableFactory.registerObDescription("GanttData", GanttChartData.class);
        StableFactory.registerObDescription("BaseMapAreaValue", MapAreaValue.class);
        StableFactory.registerObDescription("BaseMapTitleValue", MapTitleValue.class);
        /**
         * 注册xml描述自适应属性xml解析的对象
         */
        StableFactory.registerObDescription("BaseSeriesDefinition", SeriesDefinition.class);
    
        // Unlike the other entries in this method, this is an XML description built from an
        // instance, and that instance wraps a freshly created Chart.
        StableFactory.registerXMLDescription("ChartIcon4ADHOC", new ChartIcon4ADHOC(new Chart()));
    }

    @Override
    public String[] getChartFiles4WebClient() {
        // Entries are classpath-style resource paths, and callers get them in this order:
        // utilities and constants first, then the chart class definitions, the glyph scripts,
        // handlers and events, and finally the tooltip, report widget and form widget scripts.
        String[] jses = new String[]{"/com/fr/web/core/js/chart.utils.js",//图表的一些公用方法
                "/com/fr/web/core/js/chart.constants.js",//图表的一些常量
                "/com/fr/web/core/js/chart.finechart.js",//图表的类的定义和方法

                "/com/fr/web/core/js/chart.shape.js",
                "/com/fr/web/core/js/chart.plotattr.js",
                "/com/fr/web/core/js/chart.axisglyph.js",
                "/com/fr/web/core/js/chart.datapoint.js",
                "/com/fr/web/core/js/chart.dataseries.js",
                "/com/fr/web/core/js/chart.glyph.js",
                "/com/fr/web/core/js/chart.legend.js",
                "/com/fr/web/core/js/chart.datasheet.js",
                
                "/com/fr/web/core/js/chart.handler.js",//图表动作

                "/com/fr/web/core/js/chart.event.js",

                "/com/fr/web/core/js/chart.tooltip.js",//tooltips
                "/com/fr/web/core/js/chart.report.widget.js",//report展现形式
                "/com/fr/web/core/js/chart.form.widget.js",//form展现形式
        };
        return jses;
    }

    @Override
    public String[] getChartFiles4IEWebClient() {
        // Returns the standard list with excanvas.js appended as the last element, so the IE list
        // has exactly one more entry; ArrayUtils.addAll builds the combined array, which is cast
        // back to String[].
        return (String[]) ArrayUtils.addAll(getChartFiles4WebClient(), new String[]{"/com/fr/web/core/js/excanvas.js"});
    }

    @Override
    public Service[] service4Register() {
        // Keeps every service the base module supplies and appends Chart4BSService and
        // ChartRelateService after them; ChartRelateService handles the "chartrelate" op, which
        // routes to the pop-up and map-layer actions.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new Chart4BSService(),
                //图表联动service
                new ChartRelateService(),
        });
    }
    
    
    @Override
    public WebletCreator[] webletCreator4Register() {
        // Joins the base creators with an empty array, so the result holds exactly the base
        // module's creators.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[0]);
    }

    /**
     * 返回模块的名称
     *
     * @return 模块的名称
     */
    @Override
    public String getInterNationalName() {
        // Looks up the localized text for the key "chartModule".
        return Inter.getLocText( "chartModule");
    }
}
