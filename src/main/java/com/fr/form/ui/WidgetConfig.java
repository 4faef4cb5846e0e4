package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget defined once in the server's widget settings: a copy of it is what a NameWidget of
 * its name stands for.
 */
public class WidgetConfig implements XMLable {

    /**
     * Fixed serial version, so a serialized config stays readable while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private Widget widget;

    public WidgetConfig() {
    }

    public WidgetConfig(Widget widget) {
        this.widget = widget;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * A copy of the widget, so a user may change it without changing the settings.
     */
    public Widget toWidget() {
        // No widget configured gives null, not an empty widget.
        if (widget == null) {
            return null;
        }
        try {
            return (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            // When the widget cannot be cloned, the configured widget itself is returned, so
            // changes made to it then reach the settings.
            FRContext.getLogger().error(e.getMessage(), e);
            return widget;
        }
    }

    public void readXML(XMLableReader reader) {
        // Only a child <Widget> node is read; any other node leaves the current widget as it was.
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            // A node that reads as something other than a Widget is dropped, keeping the previous
            // widget.
            if (x instanceof Widget) {
                widget = (Widget) x;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
    }

    /**
     * Deep copy: the clone gets its own widget, so editing one config's widget never changes the
     * other's.
     */
    public Object clone() throws CloneNotSupportedException {
        WidgetConfig c = (WidgetConfig) super.clone();
        c.widget = widget == null ? null : (Widget) widget.clone();
        return c;
    }

    /**
     * Equality and hashCode both go by the widget alone.
     */
    public boolean equals(Object obj) {
        return obj instanceof WidgetConfig && ComparatorUtils.equals(widget, ((WidgetConfig) obj).widget);
    }

    public int hashCode() {
        return widget == null ? 0 : widget.hashCode();
    }
}
