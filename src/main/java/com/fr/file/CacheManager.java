package com.fr.file;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.cache.CacheProvider;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;

/**
 * Cache settings, kept in resources/cache.xml: the folder for temporary files (exports, mail
 * attachments), the limits of the data cache, and whether templates are read anew on every view.
 */
public class CacheManager extends XMLFileManager implements CacheProvider {
    private static final String XML_TAG = "CacheManager";

    private static CacheManager cacheManager = null;

    static {
        // a new environment has its own cache.xml
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CacheManager.envChanged();
            }
        });
    }

    // null: a folder under the system's temporary folder
    private String cacheDirectory = null;
    private boolean alwaysReloadTpl = false;
    private CacheConfiguration dbConfig = new CacheConfiguration();

    private CacheManager() {
    }

    /**
     * The settings of the current environment, read on first use.
     */
    public static synchronized CacheManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
            // The file is read before registering, so the provider handed to ManagerFactory
            // already holds the file's settings.
            cacheManager.readXMLFile();
            ManagerFactory.registerCacheProvider(cacheManager);
        }
        return cacheManager;
    }

    private static synchronized void envChanged() {
        // The next getInstance reads the new environment's cache.xml.
        cacheManager = null;
    }

    /**
     * Replaces the settings by those of the stream and saves them to the environment; a stream
     * that can't be read leaves the settings as they were.
     */
    public static synchronized void readInputStream(InputStream in) throws Exception {
        // The stream is read into a fresh object that is swapped in only after parsing succeeds,
        // so a bad stream leaves the old settings.
        CacheManager temp = new CacheManager();
        XMLTools.readInputStreamXML(temp, in);
        cacheManager = temp;
        ManagerFactory.registerCacheProvider(cacheManager);
        // This is saved after the swap, so if writing fails the new settings stay in use but
        // unsaved.
        FRContext.getCurrentEnv().writeResource(cacheManager);
    }

    public String fileName() {
        return "cache.xml";
    }

    /**
     * The folder for temporary files; it may not exist yet.
     */
    public String getCacheDirectory() {
        if (StringUtils.isBlank(cacheDirectory)) {
            // A blank setting, not just null, means the default folder under java.io.tmpdir.
            return new File(System.getProperty("java.io.tmpdir"), "FineReport" + File.separator + "cache").getAbsolutePath();
        }
        return cacheDirectory;
    }

    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }

    /**
     * The limits of the data cache; changes to it are kept by the next writeResource.
     */
    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing directory attribute gives null, which selects the default folder.
            cacheDirectory = reader.getAttrAsString("directory", null);
            alwaysReloadTpl = reader.getAttrAsBoolean("alwaysReloadTpl", false);
        } else if (CacheConfiguration.XML_TAG.equals(reader.getTagName())) {
            CacheConfiguration config = new CacheConfiguration();
            reader.readXMLObject(config);
            // The old limits are replaced only after the nested element has been read.
            dbConfig = config;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("directory", StringUtils.isBlank(cacheDirectory) ? null : cacheDirectory)
                .attr("alwaysReloadTpl", alwaysReloadTpl);
        dbConfig.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CacheManager cloned = (CacheManager) super.clone();
        // The clone gets its own CacheConfiguration object, not this one's.
        cloned.dbConfig = (CacheConfiguration) dbConfig.clone();
        return cloned;
    }
}
