package com.fr.data.condition;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a multidimensional (XMLA, FineBI) filter tree: a field and its tests, each a compare
 * operator (Compare codes) with an edit value. By convention the first edit value names the
 * field (such as "table.field" or a dimension level) and the following ones are the values
 * compared. XMLAListField is the other kind of node: a list of joined fields.
 */
public class XMLATreeNodeField implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String NODE_TAG = "XMLATreeNodeFieldAttr";

    /**
     * Parallel lists: compares[i] goes with editValues[i], and index 0 is the field itself.
     */
    private List<Integer> compares = new ArrayList<Integer>();
    private List<Object> editValues = new ArrayList<Object>();

    public XMLATreeNodeField() {
    }

    /**
     * True for a single field, false for a list of fields.
     */
    public boolean isNode() {
        return true;
    }

    public Object getFirstEditValue() {
        return editValues.isEmpty() ? null : editValues.get(0);
    }

    public Integer getFirstCompare() {
        return compares.isEmpty() ? null : compares.get(0);
    }

    /**
     * The values compared: the edit values after the field's own.
     */
    public Object[] getEditValues() {
        // Skips index 0, the field: [field, 10, 20] gives [10, 20], and a node with only the field
        // gives an empty array.
        return editValues.size() <= 1 ? new Object[0] : editValues.subList(1, editValues.size()).toArray();
    }

    /**
     * The compares that go with getEditValues (for a range: 5 closed, else open).
     */
    public Integer[] getCompares() {
        // Skips the field's own compare, so this lines up index by index with getEditValues.
        return compares.size() <= 1 ? new Integer[0]
                : compares.subList(1, compares.size()).toArray(new Integer[compares.size() - 1]);
    }

    /**
     * Starts the node: the field (a level, "table.field") and its operator.
     */
    public XMLATreeNodeField(Object field, int compare) {
        // The field becomes entry 0, before any addEditValue.
        addEditValue(compare, field);
    }

    /**
     * Adds a test after the field's own: a compare and the value it takes.
     */
    public void addEditValue(int compare, Object value) {
        compares.add(Integer.valueOf(compare));
        editValues.add(value);
    }

    /**
     * Reads Item children (compare attribute, value as an O element) of the node element.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && NODE_TAG.equals(reader.getTagName())) {
            // Cleared first, so reading into a used node replaces its items rather than appending.
            compares.clear();
            editValues.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Item".equals(r.getTagName())) {
                        compares.add(Integer.valueOf(r.getAttrAsInt("compare", 0)));
                        // A one-slot holder lets the inner reader set the value. An Item with no O
                        // or Object child adds null, keeping both lists the same length.
                        final Object[] value = new Object[1];
                        r.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader v) {
                                if (v.isChildNode() && ("O".equals(v.getTagName()) || "Object".equals(v.getTagName()))) {
                                    value[0] = GeneralXMLTools.readObject(v);
                                }
                            }
                        });
                        editValues.add(value[0]);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(NODE_TAG);
        for (int i = 0; i < compares.size(); i++) {
            writer.startTAG("Item").attr("compare", compares.get(i).intValue());
            // Writes null where editValues is shorter, so there is always one Item per compare.
            GeneralXMLTools.writeObject(writer, i < editValues.size() ? editValues.get(i) : null);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        XMLATreeNodeField cloned = (XMLATreeNodeField) super.clone();
        // New lists, so adding to the clone doesn't change this node; the values themselves are
        // shared.
        cloned.compares = new ArrayList<Integer>(compares);
        cloned.editValues = new ArrayList<Object>(editValues);
        return cloned;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < compares.size(); i++) {
            sb.append(i == 0 ? "" : " ").append(compares.get(i)).append(':').append(editValues.get(i));
        }
        return sb.toString();
    }
}
