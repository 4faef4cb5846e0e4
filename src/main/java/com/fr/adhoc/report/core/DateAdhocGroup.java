package com.fr.adhoc.report.core;

import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Groups dates by periods: {"type":1, "groups":[{"name":"2010", "start":"2010-01-01",
 * "end":"2010-12-31"}, ...], "others":"Other"}. A period holds start up to end, both days
 * included (an end with a time of day is the last instant included); a missing bound is open; a
 * period without a name is called start~end. Dates of no period keep their own values, or go
 * together under the "others" name, or are dropped when "keepOthers" is false.
 */
public class DateAdhocGroup extends AdhocGroup {

    /**
     * Milliseconds in one day. Adding it to a date-only end gives the next midnight, which is then
     * used as an exclusive bound.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private List<String[]> periods = new ArrayList<String[]>(); // {name, start, end} as written
    private String others;
    private boolean keepOthers = true;

    public DateAdhocGroup(JSONObject jo) throws JSONException {
        parseJSON(jo);
    }

    protected int getType() {
        return AnalysisGroupContents.DATE;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        periods.clear();
        JSONArray ja = jo.optJSONArray("groups");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject g = ja.getJSONObject(i);
            String start = g.optString("start", "");
            String end = g.optString("end", "");
            // An unnamed period is named from its bounds as written, not parsed. An open bound
            // adds nothing beside CONNECTOR, e.g. "2010-01-01" + CONNECTOR.
            String name = g.has("name") ? g.getString("name") : start + CONNECTOR + end;
            periods.add(new String[]{name, start, end});
        }
        this.others = jo.has("others") ? jo.getString("others") : null;
        this.keepOthers = jo.optBoolean("keepOthers", true);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        JSONArray ja = new JSONArray();
        for (String[] p : periods) {
            JSONObject g = new JSONObject().put("name", p[0]);
            // An open bound (empty text) is left out, so parseJSON reads it back as empty again.
            if (p[1].length() > 0) {
                g.put("start", p[1]);
            }
            if (p[2].length() > 0) {
                g.put("end", p[2]);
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
        for (String[] p : periods) {
            ListCondition lc = new ListCondition();
            Date start = DateUtils.string2Date(p[1], true);
            Date end = DateUtils.string2Date(p[2], true);
            // A bound that gives no date adds no condition, which leaves that side of the period
            // open.
            if (start != null) {
                lc.addCondition(new ObjectCondition(new Compare(Compare.GREATER_THAN_OR_EQUAL, start)));
            }
            if (end != null) {
                // An end of ten characters or fewer counts as a date only, e.g. "2010-12-31". It
                // becomes "before 2011-01-01 00:00", so every time on that last day still counts.
                // A longer end with a time is compared inclusively as it stands.
                if (p[2].trim().length() <= 10) {
                    // a day: the whole day is in the period
                    lc.addCondition(new ObjectCondition(new Compare(Compare.LESS_THAN, new Date(end.getTime() + DAY))));
                } else {
                    lc.addCondition(new ObjectCondition(new Compare(Compare.LESS_THAN_OR_EQUAL, end)));
                }
            }
            // Null dates match no period, not even one with no bounds, so they are handled as
            // others.
            lc.addCondition(new ObjectCondition(new Compare(Compare.NOT_NULL, "")));
            grouper.addConditionGroup(p[0], lc);
        }
        // The others settings are applied the same way by all three kinds of group.
        NumberAdhocGroup.setOthers(grouper, others, keepOthers);
        return grouper;
    }
}
