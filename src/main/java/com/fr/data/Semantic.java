package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The business view an ad hoc data set puts on its rows: which columns show, in which order and
 * under which names. With no fields every column shows as it is.
 */
public class Semantic implements XMLable, JSONTransform {

    private static final long serialVersionUID = 1L;

    /**
     * The list order is the order in which the columns show.
     */
    private List<Field> fields = new ArrayList<Field>();

    public Semantic() {
    }

    public int getFieldCount() {
        return fields.size();
    }

    public Field getField(int index) {
        // An index outside 0..getFieldCount()-1 throws IndexOutOfBoundsException.
        return fields.get(index);
    }

    public void addField(String columnName, String displayName) {
        // Duplicate columns are not checked for.
        fields.add(new Field(columnName, displayName));
    }

    public void clearFields() {
        fields.clear();
    }

    public void readXML(XMLableReader reader) {
        // This is called for each child element and appends, so reading into a filled Semantic
        // keeps its old fields as well.
        if (reader.isChildNode() && "Field".equals(reader.getTagName())) {
            fields.add(new Field(reader.getAttrAsString("column", null), reader.getAttrAsString("display", null)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            writer.startTAG("Field").attr("column", field.columnName).attr("display", field.displayName).end();
        }
    }

    public JSONObject createJSON() throws Exception {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            JSONObject jo = new JSONObject();
            jo.put("column", field.columnName);
            // A null display is left out; parseJSON reads it back as null.
            if (field.displayName != null) {
                jo.put("display", field.displayName);
            }
            ja.put(jo);
        }
        JSONObject result = new JSONObject();
        result.put("fields", ja);
        return result;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // Parsing replaces the fields; JSON without "fields" leaves none, so every column shows.
        fields.clear();
        JSONArray ja = jo.optJSONArray("fields");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject field = ja.getJSONObject(i);
            // A missing column or display key becomes null.
            fields.add(new Field(field.optString("column", null), field.optString("display", null)));
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Semantic && ComparatorUtils.equals(fields, ((Semantic) obj).fields);
    }

    public int hashCode() {
        return fields.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        Semantic cloned = (Semantic) super.clone();
        // The list is new, so the clones can add or clear fields on their own; the Field objects
        // are immutable and are shared.
        cloned.fields = new ArrayList<Field>(fields);
        return cloned;
    }

    /**
     * A column of the data set and the name it shows under (its own name when none is given).
     */
    public static class Field implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private final String columnName;
        private final String displayName;

        public Field(String columnName, String displayName) {
            this.columnName = columnName;
            this.displayName = displayName;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getDisplayName() {
            // An empty display name counts as none: Field("sales", "") shows as "sales".
            return displayName == null || displayName.length() == 0 ? columnName : displayName;
        }

        public boolean equals(Object obj) {
            // Raw display names are compared, so ("a", null) and ("a", "") are unequal even though
            // both show as "a".
            return obj instanceof Field && ComparatorUtils.equals(columnName, ((Field) obj).columnName)
                    && ComparatorUtils.equals(displayName, ((Field) obj).displayName);
        }

        public int hashCode() {
            // The hash uses the column only; equal fields always share it.
            return columnName == null ? 0 : columnName.hashCode();
        }
    }
}
