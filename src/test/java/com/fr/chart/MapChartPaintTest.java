package com.fr.chart;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.MapXMLHelper;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.GisMapPlot;
import com.fr.chart.chartattr.MapPlot;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A map chart over a map of the Env's map folder: each area filled in the colour of its value's
 * band.
 */
public class MapChartPaintTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The plainest map file (resources/map.xml): a 200 x 100 image, two areas (west and east
     * halves in their own grey) split by a black line, each area known by a point inside it.
     */
    public static void writeSampleMap(File env) throws Exception {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xDDDDDD));
        g.fillRect(0, 0, 100, 100);
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(100, 0, 100, 100);
        g.setColor(Color.black);
        g.drawLine(100, 0, 100, 100);
        g.dispose();
        File dir = new File(env, "resources");
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, "map.xml"));
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("MapXMLHelper");
        writer.startTAG("Map").attr("name", "Sample");
        writer.startTAG("MapAttr").attr("class", MapAttr.class.getName());
        writer.startTAG("MapImage");
        GeneralXMLTools.writeImage(writer, image);
        writer.end();
        writeArea(writer, "West", new Point(50, 50));
        writeArea(writer, "East", new Point(150, 50));
        writer.end();
        writer.end();
        writer.end();
        writer.flush();
        out.close();
    }

    private static void writeArea(XMLPrintWriter writer, String name, Point inside) {
        MapShapeValue area = new MapShapeValue(name, new Point[]{inside}, MapShapeValue.AREA);
        area.setNameTo(name);
        writer.startTAG("ShapeNameValueMapOne").attr("name", name);
        area.writeXML(writer);
        writer.end();
    }

    @Test
    public void areasTakeTheColourOfTheirValue() throws Exception {
        File env = folder.newFolder("env");
        writeSampleMap(env);
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        assertEquals(1, MapXMLHelper.mapAllNames().length);
        assertNotNull(MapXMLHelper.getInstance().getMapAttr("Sample"));

        MapPlot plot = new MapPlot();
        plot.setMapName("Sample");
        MapChartData data = new MapChartData();
        data.addMapData("West", new MapAreaValue(new MapTitleValue("Sales", 10)));
        data.addMapData("East", new MapAreaValue(new MapTitleValue("Sales", 100)));
        ChartPainter painter = new ChartPainter();
        painter.addChart(new Chart(plot), data);
        BufferedImage image = painter.toFloatImage(500, 300, 96);

        ChartGlyph glyph = painter.createChartGlyph(0, 500, 300);
        MapPlotGlyph mapGlyph = (MapPlotGlyph) glyph.getPlotGlyph();
        Color[] bands = mapGlyph.createColors4Series();
        Rectangle2D pb = mapGlyph.getBounds();
        // 10 is in the lowest band, 100 in the highest (five bands between 10 and 100)
        assertColour(mapGlyph, image, pb, "West", bands[0]);
        assertColour(mapGlyph, image, pb, "East", bands[4]);
    }

    private static void assertColour(PlotGlyph plot, BufferedImage image, Rectangle2D pb, String area, Color expected) {
        for (int s = 0; s < plot.getSeriesSize(); s++) {
            for (int c = 0; c < plot.getSeries(s).getDataPointCount(); c++) {
                DataPoint dp = plot.getSeries(s).getDataPoint(c);
                if (area.equals(dp.getCategoryOriginalName())) {
                    Rectangle2D region = dp.getShape().getBounds2D();
                    int x = (int) (pb.getX() + region.getCenterX());
                    int y = (int) (pb.getY() + region.getCenterY());
                    assertEquals(area, expected.getRGB(), image.getRGB(x, y));
                    return;
                }
            }
        }
        throw new AssertionError("no area " + area);
    }

    private static MapAttr areas(String... names) {
        MapAttr map = new MapAttr();
        for (int i = 0; i < names.length; i++) {
            MapShapeValue area = new MapShapeValue(names[i], new Point[]{new Point(10 + 20 * i, 10)}, MapShapeValue.AREA);
            area.setNameTo(names[i]);
            map.addMapShapeValue(names[i], area);
        }
        return map;
    }

    @Test
    public void mapsShownTogetherOpenTheirCommonParentOnEveryRender() throws Exception {
        File env = folder.newFolder("env");
        writeSampleMap(env);
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        // Sample's West drills down to Region, whose North and South drill down to maps of their own
        MapAttr sample = (MapAttr) MapXMLHelper.getInstance().getMapAttr("Sample");
        sample.putLayerTo("West", "Region");
        sample.putLayerTo("North", "NorthMap");
        sample.putLayerTo("South", "SouthMap");
        MapXMLHelper.getInstance().putMapAttr("Region", areas("North", "South"));
        MapXMLHelper.getInstance().putMapAttr("NorthMap", areas("N1"));
        MapXMLHelper.getInstance().putMapAttr("SouthMap", areas("S1"));

        MapPlot plot = new MapPlot();
        plot.setMapName("Sample");
        plot.setCurrentShowName(new String[]{"NorthMap", "SouthMap"});
        MapChartData data = new MapChartData();
        data.addMapData("N1", new MapAreaValue(new MapTitleValue("Sales", 10)));
        for (int render = 0; render < 2; render++) {
            assertEquals("render " + render, "Region", ((MapPlotGlyph) plot.createPlotGlyph(data)).getMapName());
        }
    }

    @Test
    public void gisPointLinkNamesItsSeries() {
        GisMapChartData data = new GisMapChartData();
        data.addMapData("Main Street 1", new MapAreaValue(new MapTitleValue("Sales", 10)));
        DataPoint dp = new GisMapPlot().createPlotGlyph(data).getSeries(0).getDataPoint(0);
        Calculator c = Calculator.createCalculator();
        assertEquals("Main Street 1", dp.getParas4Hyperlink().getVariable("CATEGORY", c));
        assertEquals("Sales", dp.getParas4Hyperlink().getVariable("SERIES", c));
    }
}
