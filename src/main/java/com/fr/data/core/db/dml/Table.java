package com.fr.data.core.db.dml;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A database table (or procedure) name with an optional schema.
 */
public class Table implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private String schema;
    private String name;

    public Table() {
    }

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        // A blank schema is stored as null, so toString and table2SQL leave out the prefix, and
        // equals treats it as no schema.
        this.schema = StringUtils.isBlank(schema) ? null : schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the schema and name attributes of a Table element.
     */
    public void readXML(XMLableReader reader) {
        // Schema and name are read only on the attribute pass; a blank schema becomes null, as in
        // the constructor.
        if (reader.isAttr()) {
            String s = reader.getAttrAsString("schema", null);
            this.schema = StringUtils.isBlank(s) ? null : s;
            this.name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Table").attr("schema", schema).attr("name", name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof Table && ComparatorUtils.equals(schema, ((Table) obj).schema)
                && ComparatorUtils.equals(name, ((Table) obj).name);
    }

    public int hashCode() {
        // Only the name is hashed. Equal tables have equal names, so this agrees with equals.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return schema == null ? name : schema + "." + name;
    }
}
