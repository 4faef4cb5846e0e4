/*
 * Links a source task to a target task by name. It also records the anchor points where the link
 * leaves and enters them, its own name and a back flag. In XML it becomes a single attribute-only
 * Transition element, and in JSON a flat object. JSON uses the keys fromTask/toTask where XML uses
 * fromTaskName/toTaskName. Equality and hashing use the name, task names and anchor points, but
 * not the back flag.
 */
package com.fr.process.pdl.transition;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class TransitionImpl implements XmlJSONTransform {
    public final static String XML_TAG = "Transition";
    public final static String SET_XML_TAG = "Transitions";
    private String fromTaskName;
    private String toTaskName;
    public String name;
    private boolean isBack = false;

    /**
     * These anchor values are the defaults for an instance nobody has set. readXML applies its own
     * defaults for absent attributes.
     */
    private String fromPoint = "left";
    private String toPoint = "top";

    public String getFromPoint() {
        return this.fromPoint;
    }

    public void setFromPoint(String fromPoint) {
        this.fromPoint = fromPoint;
    }

    public String getToPoint() {
        return this.toPoint;
    }

    public void setToPoint(String toPoint) {
        this.toPoint = toPoint;
    }

    public boolean isBack(){
        return isBack;
    }

    public void setBack(boolean isBack){
        this.isBack = isBack;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getFromTaskName() {
        return fromTaskName;
    }

    public void setFromTaskName(String fromTaskName) {
        this.fromTaskName = fromTaskName;
    }

    public String getToTaskName() {
        return toTaskName;
    }

    public void setToTaskName(String toTaskName) {
        this.toTaskName = toTaskName;
    }

    public void writeXML(XMLPrintWriter writer) {
        // All data goes into attributes, so the element is closed right away with no children.
        writer.startTAG(XML_TAG)
                .attr("name", getName())
                .attr("back", isBack())
                .attr("fromTaskName", getFromTaskName())
                .attr("toTaskName", getToTaskName())
                .attr("fromPoint", getFromPoint())
                .attr("toPoint", getToPoint());
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // Acts only when the reader is on a Transition element; any other tag leaves the object
        // unchanged.
        if (reader.getTagName().equals(XML_TAG)) {
            this.setName(reader.getAttrAsString("name", null));
            setBack(reader.getAttrAsBoolean("back", false));
            this.setFromTaskName(reader.getAttrAsString("fromTaskName", null));
            this.setToTaskName(reader.getAttrAsString("toTaskName", null));
            this.setFromPoint(reader.getAttrAsString("fromPoint", "left"));
            // A missing toPoint attribute sets the anchor to right.
            this.setToPoint(reader.getAttrAsString("toPoint", "right"));
        }
    }

    @Override
    public void parseJSON(JSONObject jo) {
        // Keys are applied in order and any failure is swallowed. Fields set before the failing
        // key keep their new values, and the rest keep their old ones.
        try {
            if (jo.has("name")) {
                this.setName(jo.getString("name"));
            }
            if (jo.has("back")) {
                this.setBack(jo.getBoolean("back"));
            }
            if (jo.has("fromTask")) {
                this.setFromTaskName(jo.getString("fromTask"));
            }
            if (jo.has("toTask")) {
                this.setToTaskName(jo.getString("toTask"));
            }
            if (jo.has("fromPoint")) {
                this.setFromPoint(jo.getString("fromPoint"));
            }
            if (jo.has("toPoint")) {
                this.setToPoint(jo.getString("toPoint"));
            }
        } catch (Exception e) {

        }

    }

    @Override
    public JSONObject createJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", getName());
            // back is written only when true. parseJSON leaves isBack unchanged when the key is
            // absent, so a fresh instance reads it back as false.
            if (isBack) {
                jo.put("back", isBack());
            }
            jo.put("fromTask", getFromTaskName());
            jo.put("toTask", getToTaskName());
            jo.put("fromPoint", getFromPoint());
            jo.put("toPoint", getToPoint());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        // An instance never equals null or an object of another type, and isBack plays no part in
        // the comparison.
        if (obj == null || !(obj instanceof TransitionImpl)) {
            return false;
        }
        if (!ComparatorUtils.equals(this.name, ((TransitionImpl) obj).name)) {
            return false;
        }
        if (!ComparatorUtils.equals(this.fromPoint, ((TransitionImpl) obj).fromPoint)) {
            return false;
        }
        if (!ComparatorUtils.equals(this.fromTaskName, ((TransitionImpl) obj).fromTaskName)) {
            return false;
        }
        if (!ComparatorUtils.equals(this.toPoint, ((TransitionImpl) obj).toPoint)) {
            return false;
        }
        if (!ComparatorUtils.equals(this.toTaskName, ((TransitionImpl) obj).toTaskName)) {
            return false;
        }
        return true;
    }

    // equals is overridden, so sets of transitions (AbstractTask.equals) need the same hash
    @Override
    public int hashCode() {
        // Hashes exactly the five fields that equals compares and leaves out isBack. Two
        // transitions that differ only in the back flag are therefore equal and share a hash.
        return java.util.Objects.hash(name, fromTaskName, toTaskName, fromPoint, toPoint);
    }
}
