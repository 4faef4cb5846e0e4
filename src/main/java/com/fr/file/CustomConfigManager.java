package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Switches an administrator sets in resources/customconfig.xml; for now whether an Excel import
 * into a write report checks the sheet names against the widgets of the template.
 */
public class CustomConfigManager extends XMLFileManager {
    private static final String XML_TAG = "CustomConfig";

    private static CustomConfigManager customConfigManager = null;

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CustomConfigManager.envChanged();
            }
        });
    }

    /**
     * Stays true unless the file says otherwise, including when the file or its ExcelImport
     * element is missing.
     */
    private boolean checkWidget = true;

    private CustomConfigManager() {
    }

    /**
     * The settings of the current environment, read on first use.
     */
    public static synchronized CustomConfigManager getInstance() {
        if (customConfigManager == null) {
            customConfigManager = new CustomConfigManager();
            // The instance is assigned before reading, but callers wait on the same lock until the
            // read is done.
            customConfigManager.readXMLFile();
        }
        return customConfigManager;
    }

    private static synchronized void envChanged() {
        customConfigManager = null;
    }

    public String fileName() {
        return "customconfig.xml";
    }

    /**
     * True (the default) when an Excel import checks the sheets against the template's widgets.
     */
    public boolean isCheckWidget() {
        return checkWidget;
    }

    public void readXML(XMLableReader reader) {
        // Only the ExcelImport child is read; the root's attributes and any other children are
        // ignored.
        if (reader.isChildNode() && "ExcelImport".equals(reader.getTagName())) {
            checkWidget = reader.getAttrAsBoolean("checkWidget", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The element is always written, so the next read gets back the same value.
        writer.startTAG("ExcelImport").attr("checkWidget", checkWidget).end();
        writer.end();
    }
}
