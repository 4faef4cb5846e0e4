package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The titled values of one map area; the first one colours the area.
 */
public class MapAreaValue implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MapAreaValue";

    /**
     * Order matters: the first value colours the area.
     */
    private List<MapTitleValue> titleValues = new ArrayList<MapTitleValue>();

    public MapAreaValue() {
    }

    public MapAreaValue(MapTitleValue titleValue) {
        addTitleValue(titleValue);
    }

    public void addTitleValue(MapTitleValue titleValue) {
        // Nulls are dropped here, so the list holds no nulls when built through this method.
        if (titleValue != null) {
            titleValues.add(titleValue);
        }
    }

    public MapTitleValue getTitleValue(int index) {
        // An out-of-range index gives null.
        return index >= 0 && index < titleValues.size() ? titleValues.get(index) : null;
    }

    public int titleValueSize() {
        return titleValues.size();
    }

    public boolean isTitleValueNull() {
        return titleValues.isEmpty();
    }

    /**
     * The first value, 0 when there is none.
     */
    public double getFirstTitleValue() {
        // An empty area reads as 0, the same as a real zero. Use isTitleValueNull to tell them
        // apart.
        return titleValues.isEmpty() ? 0 : titleValues.get(0).getValue();
    }

    public com.fr.json.JSONObject toJSONObject() throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = new com.fr.json.JSONObject();
        com.fr.json.JSONArray ja = new com.fr.json.JSONArray();
        // The JSON array keeps the list order, so the colouring value stays first.
        for (int i = 0; i < titleValues.size(); i++) {
            com.fr.json.JSONObject tv = new com.fr.json.JSONObject();
            tv.put("title", titleValues.get(i).getTitle());
            tv.put("value", titleValues.get(i).getValue());
            ja.put(tv);
        }
        jo.put("titleValues", ja);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && MapTitleValue.XML_TAG.equals(reader.getTagName())) {
            // readXML is called for each child. Each MapTitleValue is appended, so reading into a
            // non-empty object adds to its values.
            titleValues.add((MapTitleValue) reader.readXMLObject(new MapTitleValue()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < titleValues.size(); i++) {
            titleValues.get(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MapAreaValue cloned = (MapAreaValue) super.clone();
        // A fresh list of cloned entries, so changes to the copy leave this object's values alone.
        cloned.titleValues = new ArrayList<MapTitleValue>();
        for (int i = 0; i < titleValues.size(); i++) {
            cloned.titleValues.add((MapTitleValue) titleValues.get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Compares the lists element by element, in order.
        return o instanceof MapAreaValue && ComparatorUtils.equals(((MapAreaValue) o).titleValues, titleValues);
    }
}
