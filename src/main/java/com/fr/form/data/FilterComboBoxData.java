/*
 * Serves combo-box option lists by filtering rows with the fuzzy matcher from FilterComboData and
 * paging them with the request's start and limit. doFilterAndPut passes no dictionary, so requests
 * handled here read from the prepared JSON rows. The dictionary branch of the static
 * filterAndPutData is reached only by callers that supply one.
 */
package com.fr.form.data;

import com.fr.data.Dictionary;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class FilterComboBoxData extends FilterComboData{

    @Override
    protected void doFilterAndPut(JSONArray jo, JSONArray ja, HttpServletRequest req) throws Exception {
        Calculator c = Calculator.createCalculator();
        filterAndPutData(c, jo, start, limit, filter, true, null, ja);
    }

    /**
     * 过滤数据
     */
    public static void filterAndPutData(Calculator c, JSONArray jo, int start, int limit, String filter,
                                 boolean optimize, Dictionary dict, JSONArray ja) throws Exception {
        // Dictionary entries are paged by putNotEmptyData, which skips the first start distinct
        // non-empty entries itself. Here i counts only the entries actually put, so limit caps the
        // size of the output.
        if (dict != null) {
            Iterator it = dict.entrys(c);
            Set set = new HashSet();
            int[] nc = new int[]{0};
            int i = 0;
            while (it.hasNext()) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                if ((limit != 0 && i >= limit)) {
                    break;
                }
                Object model = mv.getModel(), view = mv.getView();
                String ms = FieldEditor.toJSONString(model);
                String vs = FieldEditor.toJSONString(view);

                // A row passes when the filter is null or when the filter fuzzily matches its view
                // text or its model text.
                if (filter != null && !isMatch(vs, filter) && !isMatch(ms, filter)) {
                    //do nothing
                } else {
                    i += putNotEmptyData(jo, start, mv, set, model, view, vs, nc, optimize);
                }
            }
        } else if (ja != null) {
            int count = 0;
            int skipped = 0;
            int length = ja.length();
            for (int i = 0; i < length; i++) {
                // The first start matching rows from ja are skipped; then the limit applies, and 0
                // means no limit.
                if ((limit != 0 && count >= limit)) {
                    break;
                }
                JSONObject jso = ja.getJSONObject(i);
                String value = jso.optString("value");
                String vs = jso.optString("text");
                String ms = value;
                if (filter != null && !isMatch(vs, filter) && !isMatch(ms, filter)) {
                    //do nothing
                } else if (skipped < start) {
                    skipped++;
                } else {
                    jo.put(jso);
                    count++;
                }
            }
        }
    }
}
