package com.fr.chart.chartdata;

/**
 * GIS map data: addresses and their values (the map data keyed by address).
 */
public class GisMapChartData extends MapChartData {
    private static final long serialVersionUID = 1L;

    public GisMapChartData() {
        // Turned off for every instance at construction.
        setHasLayerTo(false);
    }
}
