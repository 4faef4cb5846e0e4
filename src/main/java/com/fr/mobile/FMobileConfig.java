package com.fr.mobile;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Mobile settings of the platform, kept in fmobile.xml in the Env's resources folder: the QR code of
 * the server (attachment id and image, server name and URL it encodes) and the launch images of phone
 * and pad (attachment ids and images).
 */
public class FMobileConfig extends XMLFileManager {

    public static final String XML_TAG = "FMobileConfig";

    private static FMobileConfig config;

    static {
        // Switching the Env drops the cached instance, so the next getInstance reads the new Env's
        // fmobile.xml.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                FMobileConfig.envChanged();
            }
        });
    }

    private String qrcodeImageID4FS;
    private String qrcodeServerName;
    private String qrcodeServerUrl;
    private String phoneLaunchImageID;
    private String padLaunchImageID;

    /**
     * Only getInstance creates instances.
     */
    private FMobileConfig() {
    }

    /**
     * The instance, read from the current Env on first use (empty when the file is missing).
     */
    public static synchronized FMobileConfig getInstance() {
        // The instance is published only after readXMLFile returns. If reading throws, config
        // stays null and the next call reads again. Sharing the class lock with envChanged keeps a
        // reset from interleaving with this.
        if (config == null) {
            FMobileConfig c = new FMobileConfig();
            c.readXMLFile();
            config = c;
        }
        return config;
    }

    private static synchronized void envChanged() {
        // Only clears the instance; the new file is read on the next getInstance.
        config = null;
    }

    public String fileName() {
        return "fmobile.xml";
    }

    public String getQrcodeImageID4FS() {
        return qrcodeImageID4FS;
    }

    public void setQrcodeImageID4FS(String id) {
        this.qrcodeImageID4FS = id;
    }

    public String getQrcodeServerName() {
        return qrcodeServerName;
    }

    public void setQrcodeServerName(String name) {
        this.qrcodeServerName = name;
    }

    public String getQrcodeServerUrl() {
        return qrcodeServerUrl;
    }

    public void setQrcodeServerUrl(String url) {
        this.qrcodeServerUrl = url;
    }

    public String getPhoneLaunchImageID() {
        return phoneLaunchImageID;
    }

    public void setPhoneLaunchImageID(String id) {
        this.phoneLaunchImageID = id;
    }

    public String getPadLaunchImageID() {
        return padLaunchImageID;
    }

    public void setPadLaunchImageID(String id) {
        this.padLaunchImageID = id;
    }

    public void readXML(XMLableReader reader) {
        // Unknown child tags are ignored.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("QRCode".equals(tag)) {
                // A missing attribute leaves the field null.
                qrcodeImageID4FS = reader.getAttrAsString("imageID", null);
                qrcodeServerName = reader.getAttrAsString("serverName", null);
                qrcodeServerUrl = reader.getAttrAsString("serverUrl", null);
                // the image is kept with its id, so it is served again after a restart
                byte[] data = GeneralXMLTools.readByteArray(reader);
                // The image is registered only with a non-blank id and data present. The ids and
                // server fields are kept either way.
                if (StringUtils.isNotBlank(qrcodeImageID4FS) && data != null) {
                    AttachmentSource.putAttachment(qrcodeImageID4FS, new Attachment(qrcodeImageID4FS, "image", "crcode", data));
                }
            } else if ("LaunchImage".equals(tag)) {
                phoneLaunchImageID = reader.getAttrAsString("phone", null);
                padLaunchImageID = reader.getAttrAsString("pad", null);
            } else if ("LaunchImageData".equals(tag)) {
                // a launch image kept with its id, as the QR image
                String id = reader.getAttrAsString("id", null);
                byte[] data = GeneralXMLTools.readByteArray(reader);
                // Registered only with a non-blank id and data present.
                if (StringUtils.isNotBlank(id) && data != null) {
                    AttachmentSource.putAttachment(id, new Attachment(id, "image", id, data));
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("QRCode");
        // The attributes are written even when null.
        writer.attr("imageID", qrcodeImageID4FS);
        writer.attr("serverName", qrcodeServerName);
        writer.attr("serverUrl", qrcodeServerUrl);
        // Bytes are written only when an attachment exists under the id. Without one, the QRCode
        // element holds only attributes, and reading it back registers no image.
        Attachment image = AttachmentSource.getAttachment(qrcodeImageID4FS);
        if (image != null) {
            GeneralXMLTools.writeByteArray(writer, image.getBytes());
        }
        writer.end();
        writer.startTAG("LaunchImage");
        writer.attr("phone", phoneLaunchImageID);
        writer.attr("pad", padLaunchImageID);
        writer.end();
        // Each launch image gets its own LaunchImageData element after LaunchImage. Reading
        // matches images by their id attribute, not by position. An id with no attachment writes
        // nothing.
        writeLaunchImage(writer, phoneLaunchImageID);
        writeLaunchImage(writer, padLaunchImageID);
        writer.end();
    }

    private static void writeLaunchImage(XMLPrintWriter writer, String id) {
        Attachment image = AttachmentSource.getAttachment(id);
        if (image != null) {
            writer.startTAG("LaunchImageData");
            writer.attr("id", id);
            GeneralXMLTools.writeByteArray(writer, image.getBytes());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
