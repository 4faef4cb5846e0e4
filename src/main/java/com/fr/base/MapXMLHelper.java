package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The maps of the map charts, kept in resources/map.xml: each map name with its map attributes
 * (areas and their shapes), which the chart module reads and writes.
 */
public class MapXMLHelper extends XMLFileManager {

    private static final String XML_TAG = "MapXMLHelper";
    private static final String MAP = "Map";
    private static final String ATTR = "MapAttr";

    private static MapXMLHelper helper;

    static {
        // When the Env changes, the cached helper is dropped, so the next getInstance reads
        // map.xml of the new Env.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                reset();
            }
        });
    }

    private final Map<String, XMLable> maps = new LinkedHashMap<String, XMLable>();

    /** The maps of the current Env, read on first use. */
    public static synchronized MapXMLHelper getInstance() {
        // This is checked under the class lock, so concurrent first callers create and read the
        // file only once.
        if (helper == null) {
            helper = new MapXMLHelper();
            helper.readXMLFile();
        }
        return helper;
    }

    private static synchronized void reset() {
        helper = null;
    }

    /** Reads the maps from the stream (as map.xml holds them), uses and saves them. */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        // The stream is parsed into a fresh instance and only then installed. If reading throws,
        // the current maps stay in use and nothing is saved.
        MapXMLHelper temp = new MapXMLHelper();
        XMLTools.readInputStreamXML(temp, in);
        helper = temp;
        FRContext.getCurrentEnv().writeResource(helper);
    }

    /** The names of all maps, in order. */
    public static String[] mapAllNames() {
        MapXMLHelper h = getInstance();
        // This locks on the maps themselves, the same lock getMapAttr, putMapAttr, removeMapAttr
        // and writeXML take.
        synchronized (h.maps) {
            return h.maps.keySet().toArray(new String[h.maps.size()]);
        }
    }

    public String fileName() {
        return "map.xml";
    }

    /** The attributes of the named map; null when there is no such map. */
    public Object getMapAttr(String name) {
        synchronized (maps) {
            return name == null ? null : maps.get(name);
        }
    }

    public void putMapAttr(String name, XMLable attr) {
        if (name != null && attr != null) {
            synchronized (maps) {
                maps.put(name, attr);
            }
        }
    }

    public void removeMapAttr(String name) {
        synchronized (maps) {
            maps.remove(name);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only <Map> children are read. Without a name attribute the name is null and putMapAttr
        // drops the entry.
        if (reader.isChildNode() && MAP.equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name", null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && ATTR.equals(r.getTagName())) {
                        // An attribute that reads as null is dropped. A repeated map name replaces
                        // the earlier value but keeps its first position in the order.
                        putMapAttr(name, GeneralXMLTools.readXMLable(r));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        synchronized (maps) {
            for (Map.Entry<String, XMLable> e : maps.entrySet()) {
                // Maps are written in the order they were first put.
                writer.startTAG(MAP).attr("name", e.getKey());
                GeneralXMLTools.writeXMLable(writer, e.getValue(), ATTR);
                writer.end();
            }
        }
        writer.end();
    }
}
