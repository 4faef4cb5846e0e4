package com.fr.chart;

import com.fr.base.BaseObjectTokenizer;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartattr.Legend;
import com.fr.chart.chartattr.PiePlot;
import com.fr.chart.chartattr.RadarPlot;
import com.fr.chart.chartattr.StockPlot;
import com.fr.chart.chartattr.XYScatterPlot;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ScatterTableDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockTableDefinition;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.DataPointLabelInfo;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.impl.NameTableData;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Chart attributes survive writing to and reading from the template XML.
 */
public class ChartXMLTest {

    static {
        // the XML object reader loads this by name; name it so the test's compile includes it
        GeneralXMLTools.Object_Tokenizer = new BaseObjectTokenizer();
    }

    private static ChartCollection roundTrip(ChartCollection cc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("CC");
        cc.writeXML(writer);
        writer.end();
        writer.flush();
        XMLableReader reader = XMLableReader.create(new ByteArrayInputStream(out.toByteArray()));
        return (ChartCollection) reader.readXMLObject(new ChartCollection());
    }

    @Test
    public void columnChartWithConditionsAndDefinition() throws Exception {
        Bar2DPlot plot = new Bar2DPlot();
        plot.setHorizontal(true);
        plot.setStacked(true);
        plot.getyAxis().setFormat(new DecimalFormat("#0.0"));
        plot.getyAxis().setCustomMaxValue(Double.valueOf(50));
        plot.getLegend().setPosition(Legend.BOTTOM);
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrBorder(Color.red, 1, true));
        ConditionAttr second = new ConditionAttr();
        second.setName("second");
        second.addDataSeriesCondition(new AttrColor(Color.green));
        second.addDataSeriesCondition(new AttrAxisPosition("RIGHT"));
        ListCondition lc = new ListCondition();
        lc.addJoinCondition(0, new CommonCondition(ChartConstants.SERIES_INDEX, 0, Integer.valueOf(2)));
        second.setCondition(lc);
        plot.getConditionCollection().addConditionAttr(second);
        AttrContents label = new AttrContents("${VALUE}");
        label.setFormat(new DecimalFormat("#.##"));
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(label);
        Chart chart = new Chart(plot);
        chart.getTitle().setTextObject("Sales by region");
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName("North");
        def.addSeriesValue(new SeriesDefinition("2024", Integer.valueOf(3)));
        def.setTopCate(2);
        chart.setFilterDefinition(def);
        ChartCollection cc = new ChartCollection(chart);
        cc.addChart(new Chart(new PiePlot()));
        cc.setSelectedIndex(1);

        ChartCollection back = roundTrip(cc);
        assertNotSame(cc, back);
        assertEquals(2, back.getChartCount());
        assertEquals(1, back.getSelectedIndex());
        Chart c0 = back.getChart(0);
        assertEquals("Sales by region", c0.getTitle().getTextObject());
        Bar2DPlot p0 = (Bar2DPlot) c0.getPlot();
        assertTrue(p0.isHorizontal());
        assertTrue(p0.isStacked());
        assertEquals(Legend.BOTTOM, p0.getLegend().getPosition());
        assertEquals(50, p0.getyAxis().getCustomMaxValue().doubleValue(), 0);
        assertEquals(Color.red, ((AttrBorder) p0.getConditionCollection().getDefaultAttr().getExisted(AttrBorder.class)).getBorderColor());
        assertEquals(1, p0.getConditionCollection().getConditionAttrSize());
        assertEquals("second", p0.getConditionCollection().getConditionAttr(0).getName());
        // the condition still picks the second series: right axis and green
        assertEquals("RIGHT", ((AttrAxisPosition) p0.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, 1)).getAxisPosition());
        assertEquals("LEFT", ((AttrAxisPosition) p0.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, 0)).getAxisPosition());
        assertEquals(Color.green, ((AttrColor) p0.getConditionCollection().getDataSeriesCondition(AttrColor.class, 1)).getSeriesColor());
        assertEquals(2, ((NormalReportDataDefinition) c0.getFilterDefinition()).getTopCate());
        assertEquals(cc.getChart(0), c0);
        assertEquals(cc, back);
    }

    @Test
    public void everyFactoryKindSurvivesXML() throws Exception {
        for (int t = 0; t <= 15; t++) {
            Chart[] charts = ChartFactory.getChartTypes(t);
            for (int i = 0; i < charts.length; i++) {
                ChartCollection back = roundTrip(new ChartCollection((Chart) charts[i].clone()));
                assertEquals("kind " + t + " type " + i, charts[i].getPlot(), back.getChart(0).getPlot());
            }
        }
    }

    @Test
    public void classesWrappedInTheirOwnTagReadBack() throws Exception {
        ScatterTableDefinition scatter = new ScatterTableDefinition();
        scatter.setTableData(new NameTableData("points"));
        scatter.setSeriesName("kind");
        scatter.setScatterX("x");
        scatter.setScatterY("y");
        StockTableDefinition stock = new StockTableDefinition();
        stock.setTableData(new NameTableData("prices"));
        stock.setCateTime("day");
        stock.setOpenString("open");
        stock.setCloseString("close");
        Chart scatterChart = new Chart(new XYScatterPlot());
        scatterChart.setFilterDefinition(scatter);
        Chart stockChart = new Chart(new StockPlot());
        stockChart.setFilterDefinition(stock);
        ChartCollection cc = new ChartCollection(scatterChart);
        cc.addChart(stockChart);
        ChartCollection back = roundTrip(cc);
        assertEquals(scatter, back.getChart(0).getFilterDefinition());
        assertEquals(stock, back.getChart(1).getFilterDefinition());

        // a map as map.xml holds it: the MapAttr element of its class, MapAttr's own element inside
        MapAttr map = new MapAttr();
        map.setMapImage(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB));
        map.addMapShapeValue("West", new MapShapeValue("West", new Point[]{new Point(5, 5)}, MapShapeValue.AREA));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        GeneralXMLTools.writeXMLable(writer, map, MapAttr.XML_TAG);
        writer.flush();
        MapAttr mapBack = (MapAttr) GeneralXMLTools.readXMLable(XMLableReader.create(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(20, mapBack.getMapImage().getWidth(null));
        assertNotNull(mapBack.getShapeValue("West"));
    }

    @Test
    public void aCopiedLabelChangesAlone() throws Exception {
        DataPointLabelInfo label = new DataPointLabelInfo();
        label.setSeriesLabel("${VALUE}");
        DataPointLabelInfo copy = (DataPointLabelInfo) label.clone();
        copy.setSeriesLabel("${SERIES}");
        assertEquals("${VALUE}", label.getSeriesLabel());
    }

    @Test
    public void radarAxisSurvivesXML() throws Exception {
        RadarPlot plot = new RadarPlot();
        plot.getRadarAxis().setCustomMaxValue(Double.valueOf(80));
        RadarPlot back = (RadarPlot) roundTrip(new ChartCollection(new Chart(plot))).getChart(0).getPlot();
        assertEquals(80, back.getRadarAxis().getCustomMaxValue().doubleValue(), 0);
    }
}
