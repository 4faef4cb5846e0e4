package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScript;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * What a widget does on an event: the event's name and the script run then.
 */
public class Listener implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Listener";

    private String eventName;
    private JavaScript action;

    public Listener() {
    }

    public Listener(String eventName, JavaScript action) {
        this.eventName = eventName;
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JavaScript getAction() {
        return action;
    }

    public void setAction(JavaScript action) {
        this.action = action;
    }

    /**
     * {eventName, action: the script as a function body}.
     */
    public JSONObject createJSON(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("eventName", eventName);
        // The script is wrapped as a function body. A null action gives "function(){}".
        jo.put("action", "function(){" + (action == null ? "" : action.createJS(repo)) + "}");
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The event name comes from an attribute. A JavaScript child sets the action; a child that
        // reads as something else leaves the action unchanged.
        if (reader.isAttr()) {
            eventName = reader.getAttrAsString("event", null);
        } else if ("JavaScript".equals(reader.getTagName())) {
            XMLable js = GeneralXMLTools.readXMLable(reader);
            if (js instanceof JavaScript) {
                action = (JavaScript) js;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("event", eventName);
        // An action that isn't XMLable is not written, so it is gone after a read-back.
        if (action instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) action, "JavaScript");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy: the clone shares the same action object.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof Listener && ComparatorUtils.equals(eventName, ((Listener) obj).eventName)
                && ComparatorUtils.equals(action, ((Listener) obj).action);
    }

    public int hashCode() {
        // Only the event name is hashed, which stays consistent with equals.
        return eventName == null ? 0 : eventName.hashCode();
    }
}
