package com.fr.chart;

import com.fr.base.chart.BaseChartGetter;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.base.ChartInternationnalNameContentBean;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.StockPlot;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.module.ChartModule;
import com.fr.general.Inter;
import com.fr.stable.bridge.StableFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chart module's start registers the chart XML prototypes and the chart type getter.
 */
public class ChartModuleTest {

    @BeforeClass
    public static void startModule() {
        // The module starts once for the class, and its registrations serve every test here.
        new ChartModule().start();
    }

    @Test
    public void reportCodeMakesChartsByKey() {
        // These are the short element names used in template XML.
        assertTrue(StableFactory.createXmlObject("CC") instanceof ChartCollection);
        assertTrue(StableFactory.createXmlObject("CP") instanceof ChartPainter);
        assertTrue(StableFactory.createXmlObject("Chart") instanceof Chart);
        assertTrue(StableFactory.createNewObject("NormalData") instanceof NormalChartData);
    }

    @Test
    public void getterOffersTheKinds() {
        BaseChartGetter getter = (BaseChartGetter) StableFactory.createNewObject("BaseChartGetter");
        // The 16 names match the kind codes 0 to 15 that the other chart tests loop over.
        assertEquals(16, getter.getAllChartBaseNames().length);
        assertEquals("ChartF-Column", getter.getAllChartBaseNames()[0].getName());
        // content code 0: the seven column sub-types; 3: flat and 3D pie
        assertEquals(7, getter.getChartTypes(0).length);
        assertEquals(2, getter.getChartTypes(3).length);
        // Code 16 is past the last kind and gives null, not an empty array.
        assertEquals(null, getter.getChartTypes(16));
    }

    @Test
    public void kindsAndLegendsShowWords() {
        ChartInternationnalNameContentBean[] names = ChartFactory.getAllChartNames();
        for (int i = 0; i < names.length; i++) {
            // the locale's text, not its key (ChartF-..., Chart_...)
            assertFalse(names[i].getName(), names[i].getName().startsWith("Chart"));
        }
        // These texts assume the English locale.
        assertEquals("Stock Chart", new StockPlot().getPlotName());
        assertEquals("Other", Inter.getLocText("ChartF-Other"));
    }
}
