/*
 * A grouping column whose grouper comes from an AdhocGroup read from JSON. Its cell element is a
 * filter-and-group-result element at the given position.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;

public class ADHOCGroupColumn extends SimpleADHOCColumn implements ADHOCGroupAndResultColumn {
    /**
     * Stays null until parseJSON sees "group", so getGrouper can be called only after a group was
     * parsed.
     */
    AdhocGroup adhocGroup;

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        if (jo.has("group")) {
            // The group is nested as JSON text, not as an object, so it is re-parsed here, and
            // createJSON writes it back with toString.
            String groupString = jo.getString("group");
            this.adhocGroup = AdhocGroup.parse(new JSONObject(groupString));
        }
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        if (this.adhocGroup != null)
            jo.put("group", this.adhocGroup.createJSON().toString());
        return jo;
    }

    public RecordGrouper getGrouper() {
        // The grouper is built for this column's own name each time it is called.
        return adhocGroup.parseGroup(getColumnName());
    }

    public ADHOCCellElement getADHOCCellElement(ColumnRow columnRow) {
        return new ADHOCFilterAndGroupResultCellElement(columnRow.getColumn(), columnRow.getRow(), this.getColumnName());
    }
}
