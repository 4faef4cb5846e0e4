package com.fr.adhoc.report.core;

import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups numbers by ranges: {"type":0, "groups":[{"name":"low", "min":0, "max":100}, ...],
 * "others":"Other"}. A range holds min (inclusive) up to max (exclusive); a missing bound is open;
 * a range without a name is called min~max. Numbers of no range keep their own values, or go
 * together under the "others" name, or are dropped when "keepOthers" is false.
 */
public class NumberAdhocGroup extends AdhocGroup {

    private List<Object[]> ranges = new ArrayList<Object[]>(); // {name, Double min, Double max}
    private String others;
    private boolean keepOthers = true;

    public NumberAdhocGroup(JSONObject jo) throws JSONException {
        parseJSON(jo);
    }

    protected int getType() {
        return AnalysisGroupContents.NUMBER;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        ranges.clear();
        JSONArray ja = jo.optJSONArray("groups");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject g = ja.getJSONObject(i);
            // A bound given as "" is treated as open, the same as a missing key.
            Double min = g.has("min") && !"".equals(g.optString("min")) ? Double.valueOf(g.getDouble("min")) : null;
            Double max = g.has("max") && !"".equals(g.optString("max")) ? Double.valueOf(g.getDouble("max")) : null;
            // For example, min 0 and max 100 give "0" + CONNECTOR + "100", and min 1.5 with no max
            // gives "1.5" + CONNECTOR.
            String name = g.has("name") ? g.getString("name") : text(min) + CONNECTOR + text(max);
            ranges.add(new Object[]{name, min, max});
        }
        this.others = jo.has("others") ? jo.getString("others") : null;
        this.keepOthers = jo.optBoolean("keepOthers", true);
    }

    /**
     * Whole numbers lose their ".0": 100.0 gives "100" while 2.5 stays "2.5". An open bound gives
     * the empty text.
     */
    private static String text(Double d) {
        if (d == null) {
            return "";
        }
        return d.doubleValue() == Math.rint(d.doubleValue()) ? String.valueOf(d.longValue()) : d.toString();
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        JSONArray ja = new JSONArray();
        for (Object[] r : ranges) {
            JSONObject g = new JSONObject().put("name", r[0]);
            // Open bounds are left out, so parseJSON reads them back as null.
            if (r[1] != null) {
                g.put("min", r[1]);
            }
            if (r[2] != null) {
                g.put("max", r[2]);
            }
            ja.put(g);
        }
        jo.put("groups", ja);
        if (others != null) {
            jo.put("others", others);
        }
        if (!keepOthers) {
            jo.put("keepOthers", false);
        }
        return jo;
    }

    public CustomGrouper parseGroup(String columnName) {
        CustomGrouper grouper = new CustomGrouper();
        for (Object[] r : ranges) {
            ListCondition lc = new ListCondition();
            // Min is inclusive and max exclusive. With ranges 0~100 and 100~200, the value 100
            // lands only in the second.
            if (r[1] != null) {
                lc.addCondition(new ObjectCondition(new Compare(Compare.GREATER_THAN_OR_EQUAL, r[1])));
            }
            if (r[2] != null) {
                lc.addCondition(new ObjectCondition(new Compare(Compare.LESS_THAN, r[2])));
            }
            // an empty range (no bounds) takes every number
            lc.addCondition(new ObjectCondition(new Compare(Compare.NOT_NULL, "")));
            grouper.addConditionGroup((String) r[0], lc);
        }
        setOthers(grouper, others, keepOthers);
        return grouper;
    }

    /**
     * Shared by the number, date and string groups. An "others" name wins over keepOthers: with a
     * name, unmatched values always go together under it, and keepOthers is read only when there
     * is no name.
     */
    static void setOthers(CustomGrouper grouper, String others, boolean keepOthers) {
        if (others != null) {
            grouper.setOtherMode(CustomGrouper.OTHER_TOGETHER);
            grouper.setOtherName(others);
        } else {
            grouper.setOtherMode(keepOthers ? CustomGrouper.OTHER_KEEP : CustomGrouper.OTHER_DISCARD);
        }
    }
}
