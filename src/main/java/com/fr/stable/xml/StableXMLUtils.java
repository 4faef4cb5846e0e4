package com.fr.stable.xml;

import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes parameters and cell positions: &lt;Parameters&gt;&lt;Parameter&gt;...,
 * &lt;ColumnRow column="" row=""/&gt;.
 */
public class StableXMLUtils {
    // the parameter class lives in the base package, so it is made by name
    private static final String PARAMETER_CLASS = "com.fr.base.Parameter";

    private StableXMLUtils() {
    }

    /**
     * Reads the Parameter element the reader is on; null when the parameter can't be made.
     */
    public static ParameterProvider readParameter(XMLableReader reader) {
        try {
            // Any failure here, from a missing class to an unreadable element, gives null rather
            // than an exception.
            return (ParameterProvider) reader.readXMLObject((XMLReadable) Class.forName(PARAMETER_CLASS).newInstance());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the Parameter children of the element the reader is on.
     */
    public static ParameterProvider[] readParameters(XMLableReader reader) {
        final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // readXML is also called for the element itself, so only its Parameter children
                // are read and other children are skipped.
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    ParameterProvider p = readParameter(reader);
                    // Parameters that can't be made are dropped, so the array can be shorter than
                    // the list in the XML.
                    if (p != null) {
                        list.add(p);
                    }
                }
            }
        });
        return list.toArray(new ParameterProvider[list.size()]);
    }

    /**
     * Writes &lt;Parameter&gt; holding the parameter's own XML.
     */
    public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
        // A parameter that can't write XML is skipped entirely, leaving no empty Parameter tag.
        if (parameter instanceof XMLWriter) {
            writer.startTAG("Parameter");
            ((XMLWriter) parameter).writeXML(writer);
            writer.end();
        }
    }

    /**
     * Writes &lt;Parameters&gt; with one Parameter each; nothing for no parameters.
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            writeParameter(writer, parameters[i]);
        }
        writer.end();
    }

    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
        // Nothing is written inside, so end closes the tag as <ColumnRow .../>.
        writer.startTAG("ColumnRow").attr("column", columnRow.getColumn()).attr("row", columnRow.getRow()).end();
    }
}
