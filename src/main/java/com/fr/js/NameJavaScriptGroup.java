package com.fr.js;

import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlinks of a cell, float element or widget, in order.
 */
public class NameJavaScriptGroup implements Cloneable {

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
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    public void addNameHyperlink(NameJavaScript link) {
        if (link != null) {
            list.add(link);
        }
    }

    public void removeNameHyperlink(NameJavaScript link) {
        list.remove(link);
    }

    public void clear() {
        list.clear();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup g = (NameJavaScriptGroup) super.clone();
        g.list = new ArrayList<NameJavaScript>();
        for (int i = 0; i < list.size(); i++) {
            g.list.add((NameJavaScript) list.get(i).clone());
        }
        return g;
    }
}
