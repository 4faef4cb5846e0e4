package com.fr.process.pdl.processdefine;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Where a task is drawn in the process diagram: the centre of its box, as x and y.
 */
public class CenterPoint implements XmlJSONTransform, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "CenterPoint";

    private int x;
    private int y;

    public CenterPoint() {
    }

    public CenterPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute pass reads anything; a missing x or y reads as 0.
        if (reader.isAttr()) {
            x = reader.getAttrAsInt("x", 0);
            y = reader.getAttrAsInt("y", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("x", x).attr("y", y).end();
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        // Missing keys become 0, as in readXML.
        x = jo.optInt("x", 0);
        y = jo.optInt("y", 0);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("x", x);
        jo.put("y", y);
        return jo;
    }

    public boolean equals(Object obj) {
        return obj instanceof CenterPoint && ((CenterPoint) obj).x == x && ((CenterPoint) obj).y == y;
    }

    public int hashCode() {
        // Agrees with equals: the point (2,3) hashes to 2*31+3 = 65, and every equal point does
        // the same.
        return x * 31 + y;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is complete here, as the fields are two ints.
        return super.clone();
    }
}
