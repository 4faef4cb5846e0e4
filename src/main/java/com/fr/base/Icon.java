package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.Serializable;

/**
 * A toolbar icon: its name, the class path of a built-in icon's image, and the image. A custom
 * icon keeps its image in the XML it is written to.
 */
public class Icon implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Icon";

    private String name;
    private String path;
    /**
     * The image is transient, so Java serialisation keeps only the name and path. The image
     * survives through XML.
     */
    private transient Image image;

    public Icon() {
    }

    public Icon(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public Icon(String name, Image image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute keeps the current value.
            this.name = reader.getAttrAsString("name", name);
            this.path = reader.getAttrAsString("path", path);
        } else if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
            // The IM child node holds the image data.
            this.image = GeneralXMLTools.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        if (path != null) {
            writer.attr("path", path);
        }
        // Any image that is set is written, whether or not a path is set too.
        if (image != null) {
            GeneralXMLTools.writeImage(writer, image);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the clone shares the image.
        return super.clone();
    }

    public String toString() {
        return "Icon[" + name + "]";
    }
}
