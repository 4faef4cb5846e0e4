package com.fr.general.xml;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Reads and writes values, XMLable objects, bytes and images as XML elements.
 */
public class GeneralXMLTools {
    // the O element's type attribute names the tokenizer's tag: S, I, D, Date, XMLable ...
    private static final String OBJECT_TAG = "O";
    private static final String TYPE = "t";
    private static final String CLASS = "class";

    /**
     * Turns an O element into its value; the report module puts its own in place.
     */
    public static ObjectTokenizer Object_Tokenizer = baseTokenizer();

    private GeneralXMLTools() {
    }

    private static ObjectTokenizer baseTokenizer() {
        try {
            return (ObjectTokenizer) Class.forName("com.fr.base.BaseObjectTokenizer").newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of the current element, "" when it has none.
     */
    public static String elementValue(XMLableReader reader) {
        String value = reader.getElementValue();
        return value == null ? "" : value;
    }

    /**
     * Writes a value as &lt;O t="type"&gt;; a null value writes nothing.
     */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        if (value == null) {
            return;
        }
        writer.startTAG(OBJECT_TAG);
        if (value == Primitive.NULL) {
            writer.attr(TYPE, "NULL");
        } else if (value instanceof FArray) {
            // the elements as O children, which FArray reads back
            writer.attr(TYPE, "FARRAY");
            FArray array = (FArray) value;
            for (int i = 0; i < array.length(); i++) {
                writeObject(writer, array.elementAt(i));
            }
        } else if (value instanceof Attachment) {
            // the attachment stays in AttachmentSource; the file keeps its id
            writer.attr(TYPE, "Attachment").textNode(((Attachment) value).getID());
        } else if (value instanceof XMLable) {
            writer.attr(TYPE, "XMLable").attr(CLASS, value.getClass().getName());
            ((XMLable) value).writeXML(writer);
        } else if (value instanceof Date) {
            writer.attr(TYPE, "Date").textNode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
        } else if (value instanceof Image) {
            writer.attr(TYPE, "Image");
            writeImage(writer, (Image) value);
        } else {
            writer.attr(TYPE, typeOf(value)).textNode(value.toString());
        }
        writer.end();
    }

    private static String typeOf(Object value) {
        if (value instanceof Integer) {
            return "I";
        } else if (value instanceof Long) {
            return "L";
        } else if (value instanceof Double) {
            return "D";
        } else if (value instanceof Float) {
            return "F";
        } else if (value instanceof Boolean) {
            return "B";
        } else if (value instanceof BigInteger) {
            return "BigInteger";
        } else if (value instanceof BigDecimal) {
            return "BigDecimal";
        }
        return "S";
    }

    /**
     * Reads the O element the reader is on, as writeObject wrote it.
     */
    public static Object readObject(XMLableReader reader) {
        return Object_Tokenizer == null ? null
                : Object_Tokenizer.tokenizerObject(reader, false, reader.getAttrAsString(TYPE, null), null);
    }

    /**
     * Writes &lt;tag class="..."&gt; holding the object's own XML; null writes nothing.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tag) {
        if (xmlable == null) {
            return;
        }
        writer.startTAG(tag).attr(CLASS, xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * Makes the object of the element's class attribute and lets it read the element; null if it can't.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String cls = reader.getAttrAsString(CLASS, null);
        if (cls == null) {
            return null;
        }
        try {
            // the name may come from a request: only XMLable classes are loaded and made
            Class<?> c = Class.forName(cls.trim(), false, GeneralXMLTools.class.getClassLoader());
            if (!XMLable.class.isAssignableFrom(c)) {
                return null;
            }
            return (XMLable) reader.readXMLObject((XMLable) c.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a document whose root element is as writeXMLable wrote it.
     */
    public static XMLable readStringAsXMLable(String xml) {
        final XMLable[] result = new XMLable[1];
        try {
            XMLTools.readInputStreamXML(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isAttr()) {
                        result[0] = readXMLable(reader);
                    }
                }
            }, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
        return result[0];
    }

    /**
     * Writes the bytes as Base64 text of the current element.
     */
    public static void writeByteArray(XMLPrintWriter writer, byte[] bytes) {
        if (bytes != null) {
            writer.textNode(Base64.getEncoder().encodeToString(bytes));
        }
    }

    /**
     * The bytes in the current element's text; null when it has none or it isn't Base64.
     */
    public static byte[] readByteArray(XMLableReader reader) {
        String text = reader.getElementValue();
        try {
            return text == null ? null : Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Writes &lt;IM&gt; holding the image as Base64 PNG.
     */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        if (image == null) {
            return;
        }
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            buffered.getGraphics().drawImage(image, 0, 0, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(buffered, "png", out);
        } catch (IOException e) {
            return;
        }
        writer.startTAG("IM");
        writeByteArray(writer, out.toByteArray());
        writer.end();
    }

    /**
     * Reads the image of the IM element the reader is on; null when there is none.
     */
    public static BufferedImage readImage(XMLableReader reader) {
        byte[] bytes = readByteArray(reader);
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads an image from the older Image element, which holds its bytes the same way.
     */
    public static BufferedImage deprecatedReadImage(XMLableReader reader) {
        return readImage(reader);
    }
}
