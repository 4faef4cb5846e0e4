package com.fr.js;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlinks of a cell, float element or widget, in order. In a template:
 * &lt;NameJavaScriptGroup&gt;&lt;NameJavaScript name="..."&gt;&lt;JavaScript class="..."&gt;...
 */
public class NameJavaScriptGroup implements XMLable {

    public static final String XML_TAG = "NameJavaScriptGroup";

    private List<NameJavaScript> list = new ArrayList<NameJavaScript>();

    public NameJavaScriptGroup() {
    }

    public NameJavaScriptGroup(NameJavaScript[] links) {
        if (links != null) {
            for (int i = 0; i < links.length; i++) {
                addNameHyperlink(links[i]);
            }
        }
    }

    public int size() {
        return list.size();
    }

    public NameJavaScript getNameHyperlink(int index) {
        // An index out of range gives null rather than an exception.
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    /**
     * Null links are dropped, so the list never holds null; writeXML relies on that.
     */
    public void addNameHyperlink(NameJavaScript link) {
        if (link != null) {
            list.add(link);
        }
    }

    public void removeNameHyperlink(NameJavaScript link) {
        // NameJavaScript doesn't override equals, so only this very object is removed.
        list.remove(link);
    }

    public void clear() {
        list.clear();
    }

    /**
     * Called for each child of the group element, and every NameJavaScript child becomes one link.
     * A script whose class isn't a JavaScript is left out, so the link has no script and createJS
     * gives "".
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "NameJavaScript".equals(reader.getTagName())) {
            final NameJavaScript link = new NameJavaScript();
            link.setName(reader.getAttrAsString("name", null));
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "JavaScript".equals(child.getTagName())) {
                    XMLable js = GeneralXMLTools.readXMLable(child);
                    if (js instanceof JavaScript) {
                        link.setJavaScript((JavaScript) js);
                    }
                }
            });
            addNameHyperlink(link);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < list.size(); i++) {
            NameJavaScript link = list.get(i);
            writer.startTAG("NameJavaScript").attr("name", link.getName());
            // A script that isn't XMLable is written without its JavaScript element and comes back
            // with no script.
            if (link.getJavaScript() instanceof XMLable) {
                GeneralXMLTools.writeXMLable(writer, (XMLable) link.getJavaScript(), "JavaScript");
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup g = (NameJavaScriptGroup) super.clone();
        // A new list of copied links, so adding or removing links on the copy leaves the original
        // alone; the scripts themselves stay shared.
        g.list = new ArrayList<NameJavaScript>();
        for (int i = 0; i < list.size(); i++) {
            g.list.add((NameJavaScript) list.get(i).clone());
        }
        return g;
    }
}
