package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a 3D plot is seen: rotation about the vertical axis, elevation of the eye (degrees) and the
 * focus distance.
 */
public class Projection implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Projection";

    private static final double DEPTH_SCALE = 0.7;
    private static final double DEFAULT_DEEP = 20;

    private int rotation = 0;
    private int elevation = 33;
    private int focus = 800;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getElevation() {
        return elevation;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getFocus() {
        return focus;
    }

    /**
     * How much a horizontal circle is squashed vertically when seen from the elevation.
     */
    public double getVerticalScale() {
        // Elevation is clamped to 0..90. The result is at least 0.1, so a flat view does not
        // collapse the circle. At 33 degrees it is about 0.545.
        return Math.max(0.1, Math.sin(Math.toRadians(Math.max(0, Math.min(90, elevation)))));
    }

    /**
     * The point (x, y) of the front plane seen at the depth: moved right and up along the
     * elevation's direction, turned by the rotation.
     */
    public java.awt.geom.Point2D projectee(float x, float y, double deep) {
        // Elevation is clamped to 5..85 before rotation is added. Depth 20, elevation 33, rotation
        // 0 moves the point about 11.7 right and 7.6 up.
        double angle = Math.toRadians(Math.max(5, Math.min(85, elevation)) + rotation);
        return new java.awt.geom.Point2D.Double(x + deep * Math.cos(angle) * DEPTH_SCALE, y - deep * Math.sin(angle) * DEPTH_SCALE);
    }

    /**
     * The depth to draw for a base depth (none given: the default depth).
     */
    public double projecteeDeep(double deepBase) {
        // Zero or negative base depths use the default of 20.
        return deepBase <= 0 ? DEFAULT_DEEP : deepBase;
    }

    public com.fr.json.JSONObject toJSONObject() throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = new com.fr.json.JSONObject();
        jo.put("rotation", rotation);
        jo.put("elevation", elevation);
        jo.put("focus", focus);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only the Attr child is read. Missing attributes fall back to the same defaults as the
        // fields.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            rotation = reader.getAttrAsInt("rotation", 0);
            elevation = reader.getAttrAsInt("elevation", 33);
            focus = reader.getAttrAsInt("focus", 800);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("rotation", rotation).attr("elevation", elevation).attr("focus", focus).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // All fields are ints, so the shallow copy is independent.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Projection && ((Projection) o).rotation == rotation && ((Projection) o).elevation == elevation
                && ((Projection) o).focus == focus;
    }
}
