package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Something with event listeners (a widget): keeps them, reads and writes them as Listener
 * elements, and gives them to the browser as JSON.
 */
public abstract class Observer implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private List<Listener> listeners = new ArrayList<Listener>();

    public void addListener(Listener listener) {
        // Null listeners are dropped, so the list never holds null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return listeners.get(index);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * The listeners the browser gets: the ones set on this object (subclasses add their own).
     */
    public Listener[] createListeners(Repository repository) {
        // A new array is made on each call, so callers can change it without touching the list.
        return listeners.toArray(new Listener[listeners.size()]);
    }

    /**
     * The listeners as a JSON array (empty when there are none).
     */
    public JSONArray createJSONListener(Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        Listener[] all = createListeners(repository);
        // Subclasses may return null or null entries; both are skipped.
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] != null) {
                ja.put(all[i].createJSON(repository));
            }
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        // Each Listener child becomes one listener. Other elements are left to subclasses.
        if (reader.isChildNode() && Listener.XML_TAG.equals(reader.getTagName())) {
            Listener l = new Listener();
            reader.readXMLObject(l);
            addListener(l);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Listener l : listeners) {
            l.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Observer o = (Observer) super.clone();
        // The copy gets its own list. A listener that fails to clone is logged and left out of the
        // copy.
        o.listeners = new ArrayList<Listener>();
        for (Listener l : listeners) {
            try {
                o.listeners.add((Listener) l.clone());
            } catch (CloneNotSupportedException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return o;
    }

    public int hashCode() {
        // Hashes by size only, which agrees with equals because equal lists have equal sizes.
        return listeners.size();
    }

    public boolean equals(Object obj) {
        return obj instanceof Observer && ComparatorUtils.equals(listeners, ((Observer) obj).listeners);
    }
}
