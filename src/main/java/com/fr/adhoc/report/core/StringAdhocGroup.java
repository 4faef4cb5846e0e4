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
 * Puts strings together under names: {"type":2, "groups":[{"name":"East", "values":["Hangzhou",
 * "Shanghai"]}, ...], "others":"Other"}. A value belongs to the first group that lists it; values
 * of no group keep their own values, or go together under the "others" name, or are dropped when
 * "keepOthers" is false.
 */
public class StringAdhocGroup extends AdhocGroup {

    /**
     * names and values run in parallel: index i of each list belongs to the same group.
     */
    private List<String> names = new ArrayList<String>();
    private List<String[]> values = new ArrayList<String[]>();
    private String others;
    private boolean keepOthers = true;

    public StringAdhocGroup(JSONObject jo) throws JSONException {
        parseJSON(jo);
    }

    protected int getType() {
        return AnalysisGroupContents.STRING;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        names.clear();
        values.clear();
        JSONArray ja = jo.optJSONArray("groups");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject g = ja.getJSONObject(i);
            JSONArray va = g.optJSONArray("values");
            // A group without "values" gets an empty array rather than null; parseGroup gives such
            // a group no members.
            String[] vs = new String[va == null ? 0 : va.length()];
            for (int k = 0; k < vs.length; k++) {
                vs[k] = va.getString(k);
            }
            // An unnamed group is named after its values joined by commas, e.g.
            // ["Hangzhou","Shanghai"] gives "Hangzhou,Shanghai". With no values the name is empty.
            names.add(g.has("name") ? g.getString("name") : join(vs));
            values.add(vs);
        }
        this.others = jo.has("others") ? jo.getString("others") : null;
        this.keepOthers = jo.optBoolean("keepOthers", true);
    }

    private static String join(String[] vs) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < vs.length; i++) {
            sb.append(i == 0 ? "" : ",").append(vs[i]);
        }
        return sb.toString();
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        JSONArray ja = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            JSONArray va = new JSONArray();
            String[] vs = values.get(i);
            for (int k = 0; k < vs.length; k++) {
                va.put(vs[k]);
            }
            // "values" is always written, as an empty array when the group lists nothing.
            ja.put(new JSONObject().put("name", names.get(i)).put("values", va));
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
        // Groups are added in list order, so a value listed in two groups goes to the earlier one.
        for (int i = 0; i < names.size(); i++) {
            ListCondition lc = new ListCondition();
            String[] vs = values.get(i);
            for (int k = 0; k < vs.length; k++) {
                // 1 = OR: any of the listed values
                lc.addJoinCondition(1, new ObjectCondition(new Compare(Compare.EQUALS, vs[k])));
            }
            // Null and not-null can never both hold, so these two conditions together match no
            // value.
            if (vs.length == 0) {
                // a group listing nothing takes nothing
                lc.addCondition(new ObjectCondition(new Compare(Compare.NULL, "")));
                lc.addCondition(new ObjectCondition(new Compare(Compare.NOT_NULL, "")));
            }
            grouper.addConditionGroup(names.get(i), lc);
        }
        // Unmatched strings get the same others handling as numbers and dates.
        NumberAdhocGroup.setOthers(grouper, others, keepOthers);
        return grouper;
    }
}
