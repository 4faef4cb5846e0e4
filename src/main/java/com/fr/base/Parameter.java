package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named parameter of a template, a data set or a job, with its (default) value.
 * XML: &lt;Attributes name="..."/&gt; and the value as an &lt;O&gt; element.
 */
public class Parameter implements ParameterProvider, XMLable, Serializable {

    private String name;
    private Object value;

    public Parameter() {
        // The name and value default to "", not null.
        this("", "");
    }

    public Parameter(String name) {
        this(name, "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The providers as Parameters: the Parameters themselves, others copied by name and value.
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] res = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider p = providers[i];
            // Null entries stay null. Entries that are already Parameters come back as the same
            // objects, not copies.
            res[i] = p == null || p instanceof Parameter ? (Parameter) p : new Parameter(p.getName(), p.getValue());
        }
        return res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The value as text: a formula gives its text, null and the empty value give "".
     */
    public String valueToString() {
        // This compares by identity with the shared NULL value.
        if (value == null || value == Primitive.NULL) {
            return "";
        }
        if (value instanceof FormulaProvider) {
            return ((FormulaProvider) value).getContent();
        }
        return value.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attributes".equals(tag)) {
                // Without a name attribute, the current name is kept.
                name = reader.getAttrAsString("name", name);
            } else if ("O".equals(tag)) {
                // Each O element replaces the value read before it.
                value = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", name).end();
        GeneralXMLTools.writeObject(writer, value);
    }

    public Object clone() {
        try {
            Parameter p = (Parameter) super.clone();
            // Only Formula values are copied; any other value is shared by the clone and the
            // original.
            if (value instanceof Formula) {
                p.value = ((Formula) value).clone();
            }
            return p;
        } catch (CloneNotSupportedException e) {
            // The checked exception is wrapped so that clone declares none.
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof Parameter && ComparatorUtils.equals(name, ((Parameter) o).name)
                && ComparatorUtils.equals(value, ((Parameter) o).value);
    }

    public int hashCode() {
        // Only the name is hashed, which stays consistent with equals, since equal parameters have
        // equal names.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // For example, name area with value east gives "$area=east".
        return "$" + name + "=" + valueToString();
    }
}
