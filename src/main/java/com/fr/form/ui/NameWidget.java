package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A reference to a widget defined once in the server's widget settings (WidgetManager) by name;
 * users of it look the real widget up by getName().
 */
public class NameWidget extends Widget {

    private static final long serialVersionUID = 1L;

    private String name;

    public NameWidget() {
    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXType() {
        return "namewidget";
    }

    public boolean isEditor() {
        return true;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WidgetConfigName".equals(reader.getTagName())) {
            // A missing name attribute keeps the current name.
            name = reader.getAttrAsString("name", name);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null name writes no element, so reading it back leaves the name null.
        if (name != null) {
            writer.startTAG("WidgetConfigName").attr("name", name).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof NameWidget && super.equals(obj) && ComparatorUtils.equals(name, ((NameWidget) obj).name);
    }

    /**
     * Only the parent's fields feed the hash, so equal names do not by themselves hash alike.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
