package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.base.chart.Glyph;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Calculated charts (each chart with its data) ready to paint at a size; the selected one is
 * painted.
 */
public class ChartPainter extends BaseChartPainter {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ChartPainter";

    /**
     * charts and datas are parallel lists: entry i of datas is the data for entry i of charts.
     * Every add goes to both lists.
     */
    private List<Chart> charts = new ArrayList<Chart>();
    private List<ChartData> datas = new ArrayList<ChartData>();
    private int selectedIndex = 0;
    private String id;
    private int width;
    private int height;
    private int sheetIndex = 0;
    private Object widgetDependenced;

    public ChartPainter() {
    }

    public void addChart(Chart chart, ChartData data) {
        charts.add(chart);
        datas.add(data);
    }

    public int getChartCount() {
        return charts.size();
    }

    public Chart getChart(int index) {
        // Unlike ChartCollection.getChart, an out-of-range index throws.
        return charts.get(index);
    }

    public ChartData getChartData(int index) {
        return datas.get(index);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setWidgetDependenced(Object widgetDependenced) {
        this.widgetDependenced = widgetDependenced;
    }

    public Object getWidgetDependenced() {
        return widgetDependenced;
    }

    public int getGlyphCount() {
        return charts.size();
    }

    /**
     * The drawn chart with the index, laid out at the painter's size.
     */
    public Glyph getGlyph(int index) {
        // Each call builds a new glyph at the stored size.
        return createChartGlyph(index, width, height);
    }

    /**
     * The drawn chart with the index, laid out at the size; null for no such chart.
     */
    public ChartGlyph createChartGlyph(int index, int w, int h) {
        // Null for an out-of-range index or a null chart. Callers check for it.
        if (index < 0 || index >= charts.size() || charts.get(index) == null) {
            return null;
        }
        // The data may be null for charts read from XML.
        ChartGlyph glyph = charts.get(index).createGlyph(datas.get(index));
        glyph.layout(w, h);
        return glyph;
    }

    /**
     * Paints the selected chart in a width x height area at the graphics' origin.
     */
    public void paint(Graphics g, int w, int h, int resolution, Style style) {
        ChartGlyph glyph = createChartGlyph(selectedIndex, w, h);
        if (glyph == null) {
            return;
        }
        // Working on a copy keeps the hint and clip off the caller's graphics. The copy is
        // disposed after drawing.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.clipRect(0, 0, w, h);
        glyph.draw(g2d, resolution);
        g2d.dispose();
    }

    /**
     * Takes the charts and data of the newly calculated painter.
     */
    public void refreshWithNewPaint(BaseChartPainter newPainter) {
        if (!(newPainter instanceof ChartPainter)) {
            return;
        }
        ChartPainter p = (ChartPainter) newPainter;
        // New lists but the same Chart and data objects. The id, size and sheet index stay this
        // painter's.
        this.charts = new ArrayList<Chart>(p.charts);
        this.datas = new ArrayList<ChartData>(p.datas);
        this.selectedIndex = p.selectedIndex;
        this.widgetDependenced = p.widgetDependenced;
    }

    /**
     * The web client's config of the charts; the painter is kept in the session under
     * "ChartPainter__" + id so relate/refresh requests find it.
     */
    public JSONObject createJSONConfig(Repository repo, int w, int h) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("chartID", id);
        jo.put("width", w);
        jo.put("height", h);
        jo.put("selectedIndex", selectedIndex);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < charts.size(); i++) {
            ChartGlyph glyph = createChartGlyph(i, w, h);
            // An empty object keeps array positions equal to chart indexes.
            ja.put(glyph == null ? new JSONObject() : glyph.toJSONObject());
        }
        jo.put("charts", ja);
        // The painter is stored only when a repository, session ID and id are all present.
        if (repo != null && repo.getSessionID() != null && id != null) {
            ChartWebSource.putChartSource(repo.getSessionID(), "ChartPainter__" + id, this);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("PainterAttr".equals(tag)) {
            selectedIndex = reader.getAttrAsInt("selectedIndex", 0);
            // A missing id reads as null. createJSONConfig then skips the session store.
            id = reader.getAttrAsString("id", null);
        } else if (Chart.XML_TAG.equals(tag)) {
            charts.add((Chart) reader.readXMLObject(new Chart()));
            // No data is saved in XML. A null entry keeps datas the same length as charts.
            datas.add(null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No element wraps the painter: PainterAttr and the charts are written at the current
        // level, where readXML expects them as children.
        writer.startTAG("PainterAttr").attr("selectedIndex", selectedIndex);
        if (id != null) {
            writer.attr("id", id);
        }
        writer.end();
        for (int i = 0; i < charts.size(); i++) {
            charts.get(i).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ChartPainter cloned = (ChartPainter) super.clone();
        // New lists, so adds to one painter do not show in the other. The charts and data
        // themselves are shared.
        cloned.charts = new ArrayList<Chart>(charts);
        cloned.datas = new ArrayList<ChartData>(datas);
        return cloned;
    }
}
