package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;

import java.io.InputStream;

/**
 * A config kept as one XML file under the environment's resources/ folder.
 */
public abstract class XMLFileManager implements XMLable {
    /**
     * The file name under resources/, e.g. config.xml.
     */
    public abstract String fileName();

    /**
     * Reads the file through the current environment; false when there is none or it can't be read.
     */
    public boolean readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        try {
            InputStream in = env.readResource(fileName());
            // A missing file is not an error: the result is false, nothing is logged, and the
            // defaults stay.
            if (in == null) {
                return false;
            }
            try {
                XMLTools.readInputStreamXML(this, in);
            } finally {
                // The stream is closed even when parsing throws.
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure is logged and reported as false; the fields keep whatever was read
            // before it.
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
