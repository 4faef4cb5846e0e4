package com.fr.report.web;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one way of showing a report in the browser: the script listeners of its page
 * (event name and script body).
 */
public abstract class WebContent implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each entry is {eventName, script}, kept in the order added.
     */
    private List<String[]> listeners = new ArrayList<String[]>();
    private ToolBarManager[] toolBarManagers;

    public void addListener(String eventName, String script) {
        // Duplicates are kept; one event may have several listeners, and all are sent.
        listeners.add(new String[]{eventName, script});
    }

    /**
     * The toolbars of this view; null when the view keeps the default ones.
     */
    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers;
    }

    public int getListenerSize() {
        return listeners.size();
    }

    /**
     * The listeners as [{eventName, action}], where action is the script as a function; null when
     * there are none.
     */
    public JSONArray createJSONListener(Repository repo) throws JSONException {
        if (listeners.isEmpty()) {
            // Null rather than an empty array, so callers can leave the key out.
            return null;
        }
        JSONArray ja = new JSONArray();
        for (String[] l : listeners) {
            JSONObject jo = new JSONObject();
            jo.put("eventName", l[0]);
            // The script becomes a function body: "alert(1)" is sent as "function(){alert(1)}".
            jo.put("action", "function(){" + l[1] + "}");
            ja.put(jo);
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Listener".equals(reader.getTagName())) {
            String script = reader.getElementValue();
            // A missing event attribute gives a null event name. A missing body gives "", which
            // still yields "function(){}".
            addListener(reader.getAttrAsString("event", null), script == null ? "" : script);
        } else if (reader.isChildNode() && "ToolBarManager".equals(reader.getTagName())) {
            ToolBarManager m = new ToolBarManager();
            reader.readXMLObject(m);
            // Each ToolBarManager element is appended after those already held, so the XML order
            // is kept.
            List<ToolBarManager> all = new ArrayList<ToolBarManager>();
            if (toolBarManagers != null) {
                all.addAll(java.util.Arrays.asList(toolBarManagers));
            }
            all.add(m);
            toolBarManagers = all.toArray(new ToolBarManager[all.size()]);
        }
    }

    /**
     * Writes the listeners (inside the element the subclass opened).
     */
    public void writeXML(XMLPrintWriter writer) {
        // The subclass opens and closes the element around these children.
        for (String[] l : listeners) {
            writer.startTAG("Listener").attr("event", l[0]).textNode(l[1]).end();
        }
        for (int i = 0; toolBarManagers != null && i < toolBarManagers.length; i++) {
            toolBarManagers[i].writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WebContent c = (WebContent) super.clone();
        // A new list holding the same pair arrays. This class never changes a pair in place.
        c.listeners = new ArrayList<String[]>(listeners);
        if (toolBarManagers != null) {
            c.toolBarManagers = new ToolBarManager[toolBarManagers.length];
            for (int i = 0; i < toolBarManagers.length; i++) {
                // Each manager is cloned, so the copy's toolbars can be edited independently.
                c.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
            }
        }
        return c;
    }
}
