package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * Chart settings of the server, kept in resources/chartPreStyle.xml: the addresses of the map
 * scripts that GIS charts load in the browser (Baidu, Google); empty when none is set.
 */
public class ChartPreStyleServerManager extends XMLFileManager {
    private static final String XML_TAG = "ChartPreStyleManager";
    private static final String GIS_TAG = "GisMapSource";

    private static ChartPreStyleServerManager manager = null;

    static {
        // When the environment changes, the cached settings are dropped. The next getInstance then
        // reads chartPreStyle.xml from the new environment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ChartPreStyleServerManager.envChanged();
            }
        });
    }

    private String baiduSource = StringUtils.EMPTY;
    private String googleSource = StringUtils.EMPTY;

    private ChartPreStyleServerManager() {
    }

    /**
     * The settings of the current environment, read on first use.
     */
    public static synchronized ChartPreStyleServerManager getInstance() {
        // Made and read on the first call after start or after an environment change. The method
        // is synchronized, so only one instance is built and read for each environment.
        if (manager == null) {
            manager = new ChartPreStyleServerManager();
            manager.readXMLFile();
        }
        return manager;
    }

    private static synchronized void envChanged() {
        manager = null;
    }

    /**
     * Replaces the settings by those of the stream and saves them to the environment; a stream
     * that can't be read leaves them as they were.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        // The stream is read into a fresh instance before the swap, so a read that throws leaves
        // the current settings in place. The write comes after the swap, so if the write throws,
        // the new settings are still in use in memory.
        ChartPreStyleServerManager temp = new ChartPreStyleServerManager();
        XMLTools.readInputStreamXML(temp, in);
        manager = temp;
        FRContext.getCurrentEnv().writeResource(manager);
    }

    public String fileName() {
        return "chartPreStyle.xml";
    }

    public String getBaiduSource() {
        return baiduSource;
    }

    public String getGoogleSource() {
        return googleSource;
    }

    public void readXML(XMLableReader reader) {
        // Only the GisMapSource child is read. A missing attribute reads as empty.
        if (reader.isChildNode() && GIS_TAG.equals(reader.getTagName())) {
            baiduSource = reader.getAttrAsString("baidu", StringUtils.EMPTY);
            googleSource = reader.getAttrAsString("google", StringUtils.EMPTY);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Uses the same tag and attribute names that readXML looks for.
        writer.startTAG(GIS_TAG).attr("baidu", baiduSource).attr("google", googleSource).end();
        writer.end();
    }
}
