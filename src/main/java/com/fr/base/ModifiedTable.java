package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of the server's data connections or data sets whose settings were changed or removed:
 * a designer holding templates that use them reloads their fields. Written as
 * &lt;Table name=".."/&gt; elements.
 */
public class ModifiedTable implements XMLable {

    private static final String TABLE = "Table";

    /**
     * The linked set drops repeated names and keeps the order in which names were first noted.
     */
    private Set<String> names = new LinkedHashSet<String>();

    /**
     * Notes a changed or removed name (once).
     */
    public void addModifiedTable(String name) {
        if (name != null) {
            names.add(name);
        }
    }

    /**
     * The names noted, in the order first noted.
     */
    public String[] getModifiedTableNames() {
        return names.toArray(new String[names.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && TABLE.equals(reader.getTagName())) {
            // A Table element without a name gives null, which addModifiedTable ignores.
            addModifiedTable(reader.getAttrAsString("name", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (String name : names) {
            // Only the Table elements are written here; the enclosing tag belongs to the caller.
            writer.startTAG(TABLE).attr("name", name).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ModifiedTable cloned = (ModifiedTable) super.clone();
        // The clone gets its own set, so names noted on it do not reach the original.
        cloned.names = new LinkedHashSet<String>(names);
        return cloned;
    }
}
