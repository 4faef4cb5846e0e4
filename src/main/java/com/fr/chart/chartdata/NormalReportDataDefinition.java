package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories and a list of series (name and values), each from cells or formulas: gives a
 * NormalChartData.
 */
public class NormalReportDataDefinition extends ReportDataDefinition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "NormalReportDataDefinition";

    /**
     * The list order is the series order of the data.
     */
    private List<SeriesDefinition> seriesList = new ArrayList<SeriesDefinition>();

    public NormalReportDataDefinition() {
    }

    public void addSeriesValue(SeriesDefinition series) {
        seriesList.add(series);
    }

    public int size() {
        return seriesList.size();
    }

    public SeriesDefinition getSeriesValue(int index) {
        return seriesList.get(index);
    }

    public void clearSeriesValues() {
        seriesList.clear();
    }

    /**
     * Categories from the category value; a series a definition, its values one a category.
     */
    protected ChartData createChartData(Calculator calculator) {
        Object[] category = evalArray(getCategoryName(), calculator);
        Object[] series = new Object[seriesList.size()];
        Object[][] values = new Object[seriesList.size()][];
        for (int i = 0; i < seriesList.size(); i++) {
            SeriesDefinition def = seriesList.get(i);
            // The series name is always turned into text, whatever the formula gives.
            series[i] = Utils.objectToString(evalValue(def.getSeriesName(), calculator));
            // Each series is evaluated on its own. Its length may differ from the category count,
            // and NormalChartData reads the missing cells as null.
            values[i] = evalArray(def.getValue(), calculator);
        }
        return new NormalChartData(category, series, values);
    }

    protected void collectValues(List<Object> values) {
        super.collectValues(values);
        for (int i = 0; i < seriesList.size(); i++) {
            // Both the name and the value of each series are collected, so getDependence sees the
            // parameters either one uses.
            values.add(seriesList.get(i).getSeriesName());
            values.add(seriesList.get(i).getValue());
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && SeriesDefinition.XML_TAG.equals(reader.getTagName())) {
            // Each series child is appended, so reading into a definition that already has series
            // adds to them.
            seriesList.add((SeriesDefinition) reader.readXMLObject(new SeriesDefinition()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < seriesList.size(); i++) {
            seriesList.get(i).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        NormalReportDataDefinition cloned = (NormalReportDataDefinition) super.clone();
        // The series definitions are cloned one by one, so editing the clone leaves the original
        // untouched.
        cloned.seriesList = new ArrayList<SeriesDefinition>();
        for (int i = 0; i < seriesList.size(); i++) {
            cloned.seriesList.add((SeriesDefinition) seriesList.get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof NormalReportDataDefinition) || !super.equals(o)) {
            return false;
        }
        List<SeriesDefinition> other = ((NormalReportDataDefinition) o).seriesList;
        if (other.size() != seriesList.size()) {
            return false;
        }
        // series definitions compare by their name and value
        for (int i = 0; i < seriesList.size(); i++) {
            if (!ComparatorUtils.equals(other.get(i).getSeriesName(), seriesList.get(i).getSeriesName())
                    || !ComparatorUtils.equals(other.get(i).getValue(), seriesList.get(i).getValue())) {
                return false;
            }
        }
        return true;
    }
}
