package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Image;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * XML helpers of the base package: whole XML files, parameters, styles, formats and backgrounds.
 */
public class BaseXMLUtils {
    private static final String BACKGROUND_TAG = "Background";
    private static final String FORMAT_TAG = "Format";
    private static final String IMAGE_TAG = "IM";

    private BaseXMLUtils() {
    }

    /**
     * Reads the stream into the readable, closes the stream and returns the readable.
     */
    public static XMLReadable readXMLFile(InputStream in, XMLReadable readable) throws Exception {
        // The stream is closed even when reading fails.
        try {
            XMLTools.readInputStreamXML(readable, in);
        } finally {
            in.close();
        }
        return readable;
    }

    /**
     * Writes the object as a whole XML document; the stream is flushed and left open.
     */
    public static void writeXMLFile(OutputStream out, XMLWriter xml) {
        // Flushed but not closed: the caller keeps the stream and closes it.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xml.writeXML(writer);
        writer.flush();
    }

    /**
     * Reads the Parameter element the reader is on.
     */
    public static Parameter readParameter(XMLableReader reader) {
        return (Parameter) reader.readXMLObject(new Parameter());
    }

    /**
     * Reads the Parameter children of the element the reader is on (Parameters).
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> list = new ArrayList<Parameter>();
        // Called for each child of the current element; only Parameter elements are kept, in
        // document order.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    list.add(readParameter(reader));
                }
            }
        });
        return list.toArray(new Parameter[list.size()]);
    }

    /**
     * Writes &lt;Parameters&gt; as StableXMLUtils does; nothing for no parameters.
     */
    public static void writeParameters(XMLPrintWriter writer, Parameter[] parameters) {
        StableXMLUtils.writeParameters(writer, parameters);
    }

    /**
     * Reads the Style element the reader is on.
     */
    public static Style readFullStyle(XMLableReader reader) {
        return Style.readXML(reader);
    }

    /**
     * Writes the style as a Style element; nothing for null.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        if (style != null) {
            style.writeXML(writer);
        }
    }

    /**
     * Writes &lt;Format class="..." pattern="..."/&gt; for number and date formats, and the class
     * alone for others; nothing for null.
     */
    public static void writeFormat(XMLPrintWriter writer, Format format) {
        if (format == null) {
            return;
        }
        // The class name is written so readFormat can make the same class again.
        writer.startTAG(FORMAT_TAG).attr("class", format.getClass().getName());
        // Only these two kinds keep their pattern. Other formats are made again with their
        // no-argument constructor.
        if (format instanceof DecimalFormat) {
            writer.attr("pattern", ((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            writer.attr("pattern", ((SimpleDateFormat) format).toPattern());
        }
        writer.end();
    }

    /**
     * Reads the Format element the reader is on; null when its class is no format that can be made.
     */
    public static Format readFormat(XMLableReader reader) {
        String cls = reader.getAttrAsString("class", null);
        String pattern = reader.getAttrAsString("pattern", null);
        if (cls == null) {
            return null;
        }
        try {
            // only Format classes are loaded and made: the file may come from a user
            Class<?> c = Class.forName(cls.trim(), false, BaseXMLUtils.class.getClassLoader());
            if (!Format.class.isAssignableFrom(c)) {
                return null;
            }
            // The pattern constructor is tried first, e.g. SimpleDateFormat("yyyy-MM-dd"). When
            // there is no pattern or no such constructor, the no-argument one is used.
            if (pattern != null) {
                try {
                    return (Format) c.getConstructor(String.class).newInstance(pattern);
                } catch (NoSuchMethodException e) {
                    // no pattern constructor: made empty below
                }
            }
            return (Format) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes &lt;Background name="..."&gt; with the colours, pattern or image of the background;
     * nothing for null or a kind of background that can't be kept.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        // instanceof is false for null, so a null background writes nothing.
        if (background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            writer.startTAG(BACKGROUND_TAG).attr("name", "ColorBackground");
            // A null colour writes no attribute, and readBackground then passes null to
            // getInstance.
            if (color != null) {
                writer.attr("color", color.getRGB());
            }
            writer.end();
        } else if (background instanceof PatternBackground) {
            PatternBackground pattern = (PatternBackground) background;
            writer.startTAG(BACKGROUND_TAG).attr("name", "PatternBackground")
                    .attr("patternIndex", pattern.getPatternIndex());
            if (pattern.getForeground() != null) {
                writer.attr("foreground", pattern.getForeground().getRGB());
            }
            if (pattern.getBackground() != null) {
                writer.attr("background", pattern.getBackground().getRGB());
            }
            writer.end();
        } else if (background instanceof ImageBackground) {
            ImageBackground image = (ImageBackground) background;
            writer.startTAG(BACKGROUND_TAG).attr("name", "ImageBackground").attr("layout", image.getLayout());
            GeneralXMLTools.writeImage(writer, image.getImage());
            writer.end();
        } else if (background instanceof TextureBackground) {
            writer.startTAG(BACKGROUND_TAG).attr("name", "TextureBackground");
            GeneralXMLTools.writeImage(writer, ((TextureBackground) background).getImage());
            writer.end();
        }
    }

    /**
     * Reads the Background element the reader is on, as writeBackground wrote it; null for an
     * unknown name.
     */
    public static Background readBackground(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        if ("ColorBackground".equals(name)) {
            return ColorBackground.getInstance(reader.getAttrAsColor("color", null));
        } else if ("PatternBackground".equals(name)) {
            // Missing attributes read back as index 0 in black on white.
            return new PatternBackground(reader.getAttrAsInt("patternIndex", 0),
                    reader.getAttrAsColor("foreground", Color.black), reader.getAttrAsColor("background", Color.white));
        } else if ("ImageBackground".equals(name)) {
            // The image comes from the IM child that writeBackground wrote; the layout defaults to
            // 0.
            return new ImageBackground(readImageChild(reader), reader.getAttrAsInt("layout", 0));
        } else if ("TextureBackground".equals(name)) {
            return new TextureBackground(readImageChild(reader));
        }
        // A missing name also gives null.
        return null;
    }

    /**
     * The image of the IM child of the element the reader is on; null when there is none.
     */
    private static Image readImageChild(XMLableReader reader) {
        // The holder starts with null and obj is set only from an IM child, so without one the
        // result is null.
        XMLObject image = new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && IMAGE_TAG.equals(reader.getTagName())) {
                    obj = GeneralXMLTools.readImage(reader);
                }
            }
        };
        reader.readXMLObject(image);
        return (Image) image.getObject();
    }
}
