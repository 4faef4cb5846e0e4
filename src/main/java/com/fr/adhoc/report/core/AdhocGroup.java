/*
 * Groups used by grouping columns. parse dispatches on the JSON "type" code to the number, date or
 * string group, and each subclass builds a CustomGrouper for a column name through parseGroup.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

public abstract class AdhocGroup extends Adhoc {
    public static final String CONNECTOR = "~";

    /**
     * Type codes read by parse: 0 number, 1 date, 2 string.
     */
    public static class AnalysisGroupContents {
        public static final int NUMBER = 0; //这里作为type
        public static final int DATE = 1; //这里作为type
        public static final int STRING = 2;
    }

    /**
     * Any type code other than 0, 1 or 2 throws JSONException.
     */
    public static AdhocGroup parse(JSONObject jo) throws Exception {
        switch (jo.getInt("type")) {
            case AdhocGroup.AnalysisGroupContents.NUMBER:
                return new NumberAdhocGroup(jo);
            case AnalysisGroupContents.DATE:
                return new DateAdhocGroup(jo);
            case AnalysisGroupContents.STRING:
                return new StringAdhocGroup(jo);
            default:
                throw new JSONException("a AnalysisGroup JSONObject must has a type field");
        }
    }

    /**
     * Writes reportIndex and the subclass's type code through Adhoc.createJSON.
     */
    public JSONObject createJSON() throws JSONException {
        return super.createJSON();
    }

    /**
     * The body is empty, and reportIndex is private to Adhoc and set only by Adhoc.parseJSON, so a
     * group parsed through this chain keeps reportIndex 0.
     */
    public void parseJSON(JSONObject jo) throws JSONException {

    }

    public abstract CustomGrouper parseGroup(String columnName);
}
