package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The widgets defined once for the server (resources/widget.xml), by name: &lt;WidgetManager&gt;
 * holding &lt;WidgetConfig name=""&gt;&lt;Widget class=""&gt;...&lt;/Widget&gt;&lt;/WidgetConfig&gt;.
 */
public class WidgetManager extends XMLFileManager {

    private static final String XML_TAG = "WidgetManager";
    private static final String CONFIG_TAG = "WidgetConfig";

    private static WidgetManager instance = null;

    static {
        // Dropping the instance on an environment change makes the next getInstance read
        // widget.xml from the new environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                WidgetManager.envChanged();
            }
        });
    }

    /**
     * Insertion order is kept, so widget.xml is written back in the order names were read or first
     * put.
     */
    private Map<String, WidgetConfig> configs = new LinkedHashMap<String, WidgetConfig>();

    /**
     * Created and read from file on first use; synchronized so only one instance is ever built and
     * read at a time.
     */
    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
            instance.readXMLFile();
        }
        return instance;
    }

    private static synchronized void envChanged() {
        instance = null;
    }

    /**
     * Replaces the settings by those of the stream and saves them to the environment.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        // Parsed into a new manager first, so a stream that fails to parse leaves the current
        // settings in place.
        WidgetManager temp = new WidgetManager();
        XMLTools.readInputStreamXML(temp, in);
        // The instance is replaced before writing, so a failed write still leaves the new settings
        // in memory.
        instance = temp;
        FRContext.getCurrentEnv().writeResource(instance);
    }

    public String fileName() {
        return "widget.xml";
    }

    /**
     * The widget defined under the name; null when there is none.
     */
    public WidgetConfig getWidgetConfig(String name) {
        // A null name answers null without touching the map.
        return name == null ? null : configs.get(name);
    }

    public void putWidgetConfig(String name, WidgetConfig config) {
        // An existing config of the same name is replaced but keeps its position in the order.
        configs.put(name, config);
    }

    public void removeWidgetConfig(String name) {
        configs.remove(name);
    }

    public Iterator<String> getWidgetConfigNameIterator() {
        // The iterator runs over the live key set: its remove drops the config, and changing the
        // map while iterating throws ConcurrentModificationException.
        return configs.keySet().iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && CONFIG_TAG.equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            WidgetConfig config = new WidgetConfig();
            reader.readXMLObject(config);
            // A <WidgetConfig> with no name or no readable widget is skipped; a repeated name
            // replaces the earlier config.
            if (name != null && config.getWidget() != null) {
                configs.put(name, config);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<String, WidgetConfig> e : configs.entrySet()) {
            writer.startTAG(CONFIG_TAG).attr("name", e.getKey());
            e.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetManager m = (WidgetManager) super.clone();
        // A fresh map of cloned configs, so the copy shares no config with this manager.
        m.configs = new LinkedHashMap<String, WidgetConfig>();
        for (Map.Entry<String, WidgetConfig> e : configs.entrySet()) {
            m.configs.put(e.getKey(), (WidgetConfig) e.getValue().clone());
        }
        return m;
    }
}
