/*
 * A grouping field column with an integer group style that is saved to JSON and XML. getGrouper
 * turns the style into a FunctionGrouper, and getADHOCCellElement creates a filter-and-group cell
 * element for a given position.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 即席分析报表时的字段对象
 */
public class ADHOCColumn extends SimpleADHOCColumn implements ADHOCGroupAndResultColumn {
    /**
     * The default of 0 matters for XML: writeXML omits the tag when the value is 0, and readXML
     * then leaves this default in place.
     */
    public int groupStyle = 0;

    int getGroupType() {
        return groupStyle;
    }

    private void setGroupType(int groupStyle) {
        this.groupStyle = groupStyle;
    }

    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        jo.put("groupStyle", this.groupStyle);
        return jo;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // JSON requires "groupStyle" because it is read with no has check, whereas XML tolerates a
        // missing tag.
        setGroupType(jo.getInt("groupStyle"));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The shallow copy from super is enough here, since groupStyle is a primitive and is
        // copied by value.
        ADHOCColumn clone = (ADHOCColumn) super.clone();
        return clone;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // readXML sees one node per call, so only a child node tagged groupStyle changes the
        // field. Non-integer text makes parseInt throw NumberFormatException.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("groupStyle".equals(tagName)) {
                this.groupStyle = Integer.parseInt(reader.getElementValue());
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.groupStyle != 0) {
            writer.startTAG("groupStyle").textNode(this.groupStyle + "").end();
        }
    }

    public ADHOCCellElement getADHOCCellElement(ColumnRow columnRow) {
        return new ADHOCFilterAndGroupCellElement(columnRow.getColumn(), columnRow.getRow(), this.getColumnName());
    }

    public RecordGrouper getGrouper() {
        return getGrouper(this.getGroupType());
    }

    /**
     * Styles 0 and 1 give divide mode 0 (case 1 recurses once into case 0), and style 2 gives
     * divide mode 1. Any other style, such as 5, falls through to divide mode 0, the same as 0.
     * Each call builds a new grouper with custom grouping turned off.
     */
    private RecordGrouper getGrouper(int groupStyle) {
        switch (groupStyle) {
            case 0: {
                FunctionGrouper grouper = new FunctionGrouper();
                grouper.setDivideMode(0);
                grouper.setCustom(false);
                return grouper;
            }

            case 1: {
                return getGrouper(0);
            }

            case 2: {
                FunctionGrouper grouper = new FunctionGrouper();
                grouper.setDivideMode(1);
                grouper.setCustom(false);
                return grouper;
            }

            default:
                break;
        }

        FunctionGrouper recordGrouper = new FunctionGrouper();
        recordGrouper.setDivideMode(0);
        recordGrouper.setCustom(false);
        return recordGrouper;
    }
}
