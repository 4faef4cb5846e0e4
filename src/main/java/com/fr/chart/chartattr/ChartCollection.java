package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The charts of a cell, float element, block or widget; one is shown (selected) at a time.
 */
public class ChartCollection extends BaseChartCollection {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ChartList";

    private List<Chart> charts = new ArrayList<Chart>();
    private int selectedIndex = 0;
    private String id;

    public ChartCollection() {
    }

    public ChartCollection(Chart chart) {
        addChart(chart);
    }

    public void addChart(BaseChart chart) {
        // Only Chart instances are kept; any other BaseChart is dropped without notice.
        if (chart instanceof Chart) {
            charts.add((Chart) chart);
        }
    }

    public int getChartCount() {
        return charts.size();
    }

    public Chart getChart(int index) {
        // An out-of-range index gives null rather than an exception. getSelectedChart therefore
        // gives null for an empty list or a stale index.
        return index >= 0 && index < charts.size() ? charts.get(index) : null;
    }

    public void removeChart(int index) {
        if (index >= 0 && index < charts.size()) {
            charts.remove(index);
        }
    }

    public Chart getSelectedChart() {
        return getChart(selectedIndex);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public String[] getDependence(Calculator calculator) {
        // A LinkedHashSet drops parameters shared by several charts and keeps first-seen order.
        Set<String> set = new LinkedHashSet<String>();
        for (int i = 0; i < charts.size(); i++) {
            String[] dep = charts.get(i).getDependence(calculator);
            // A chart returning null adds nothing.
            for (int j = 0; dep != null && j < dep.length; j++) {
                set.add(dep[j]);
            }
        }
        return set.toArray(new String[set.size()]);
    }

    /**
     * Each chart's data from its definition; a painter of the size over charts and data.
     */
    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height) {
        // The painter holds these same Chart objects, not copies, along with the id and selected
        // index.
        ChartPainter painter = new ChartPainter();
        painter.setID(id);
        painter.setSelectedIndex(selectedIndex);
        painter.setSize(width, height);
        for (int i = 0; i < charts.size(); i++) {
            Chart chart = charts.get(i);
            // Every chart's data is calculated, not only the selected one's. The data may be null.
            ChartData data = chart.calculateChartData(calculator);
            painter.addChart(chart, data);
        }
        painter.setWidgetDependenced(getDependence(calculator));
        return painter;
    }

    public void readXML(XMLableReader reader) {
        String tag = reader.getTagName();
        if (XML_TAG.equals(tag)) {
            // the list element itself, whether met as a child or as the element read
            selectedIndex = reader.getAttrAsInt("selectedIndex", 0);
            if (reader.isChildNode()) {
                // Clearing first makes a read replace the list rather than append to it.
                charts.clear();
                reader.readXMLObject(child -> {
                    if (child.isChildNode()) {
                        readChart(child);
                    }
                });
            } else {
                // Here the list element is the one being read. Its Chart children arrive in later
                // calls and are appended below.
                charts.clear();
            }
            return;
        }
        // A Chart child met directly is appended.
        if (reader.isChildNode()) {
            readChart(reader);
        }
    }

    private void readChart(XMLableReader reader) {
        if (Chart.XML_TAG.equals(reader.getTagName())) {
            charts.add((Chart) reader.readXMLObject(new Chart()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // selectedIndex is written here and read back by readXML from the list element.
        writer.startTAG(XML_TAG).attr("selectedIndex", selectedIndex);
        for (int i = 0; i < charts.size(); i++) {
            charts.get(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartCollection cloned = (ChartCollection) super.clone();
        // A fresh list of cloned charts, so adding, removing or editing charts in the copy leaves
        // the original alone.
        cloned.charts = new ArrayList<Chart>();
        for (int i = 0; i < charts.size(); i++) {
            cloned.charts.add((Chart) charts.get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ChartCollection && ComparatorUtils.equals(((ChartCollection) o).charts, charts)
                && ((ChartCollection) o).selectedIndex == selectedIndex;
    }
}
