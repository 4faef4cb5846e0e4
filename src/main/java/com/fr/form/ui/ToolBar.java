package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of widgets (mostly buttons) above or below a report.
 */
public class ToolBar extends Widget {

    private static final long serialVersionUID = 1L;

    private List<Widget> widgets = new ArrayList<Widget>();

    public ToolBar() {
    }

    public ToolBar(Widget[] widgets) {
        // A null array gives an empty toolbar. Null entries are skipped by addWidget.
        for (int i = 0; widgets != null && i < widgets.length; i++) {
            addWidget(widgets[i]);
        }
    }

    public String getXType() {
        return "toolbar";
    }

    public boolean isEditor() {
        return false;
    }

    public int getWidgetSize() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    public void addWidget(Widget widget) {
        // Null widgets never enter the list, so the loops below need no null check.
        if (widget != null) {
            widgets.add(widget);
        }
    }

    /**
     * Puts the widget first.
     */
    public void addWidgetAhead(Widget widget) {
        if (widget != null) {
            // The others shift one place right.
            widgets.add(0, widget);
        }
    }

    public void removeWidget(Widget widget) {
        // This removes the first widget equal by equals, not by identity. An absent widget is
        // ignored.
        widgets.remove(widget);
    }

    public void clearWidgets() {
        widgets.clear();
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        JSONArray items = new JSONArray();
        for (Widget w : widgets) {
            // Items keep the list order, so a widget added ahead comes first.
            items.put(w.createJSONConfig(repository, calculator));
        }
        jo.put("items", items);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // Children that are not widgets are dropped.
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Widget) {
                addWidget((Widget) x);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (Widget w : widgets) {
            // Each child gets its own element, and readXML adds them back one by one in the same
            // order.
            GeneralXMLTools.writeXMLable(writer, w, XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBar tb = (ToolBar) super.clone();
        // This needs a new list, or the clone would share the original's list from super.clone.
        tb.widgets = new ArrayList<Widget>();
        for (Widget w : widgets) {
            try {
                tb.widgets.add((Widget) w.clone());
            } catch (CloneNotSupportedException e) {
                // A child that cannot be cloned is logged and left out, so the clone may hold
                // fewer widgets.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return tb;
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBar && super.equals(obj) && ComparatorUtils.equals(widgets, ((ToolBar) obj).widgets);
    }

    public int hashCode() {
        return super.hashCode();
    }
}
