/*
 * Serves multi-select combo lists by splitting the filter on a delimiter, so several already
 * chosen values and one partly typed term are matched at once. Rows come either from a dictionary,
 * paged through putNotEmptyData, or from prepared JSON rows, paged here with a skip counter and
 * the limit. doFilterAndPut uses the JSON rows with a comma delimiter.
 */
package com.fr.form.data;

import com.fr.data.Dictionary;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class FilterComboCheckData extends FilterComboData {

    @Override
    protected void doFilterAndPut(JSONArray jo, JSONArray ja, HttpServletRequest req) throws Exception {
        Calculator c = Calculator.createCalculator();
        filterAndPutData(c, jo, start, limit, filter, true, null, ja, ",");
    }


    /**
     * 过滤数据
     */
    public static void filterAndPutData(Calculator c, JSONArray jo, int start, int limit, String filter,
                                        boolean optimize, Dictionary dict, JSONArray ja, String allowDelimiters) throws Exception {
        String filterArray[] = new String[]{};
        if (filter != null) {
            // allowDelimiters is a regular expression for String.split. Split drops trailing empty
            // pieces, so "a," yields one term and is matched fuzzily like a single filter.
            filterArray = filter.split(allowDelimiters);
        }
        List filterList = Arrays.asList(filterArray);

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
                if (!matchFilter(filterArray, filterList, vs, ms)) {
                    //do nothing
                } else {
                    i += putNotEmptyData(jo, start, mv, set, model, view, vs, nc, optimize);
                }
            }
        } else if (ja != null) {
            int count = 0;
            int skipped = 0;
            for (int i = 0; i < ja.length(); i++) {
                if ((limit != 0 && count >= limit)) {
                    break;
                }
                JSONObject jso = ja.getJSONObject(i);
                String value = jso.optString("value");
                String vs = jso.optString("text");
                String ms = value;
                if (!matchFilter(filterArray, filterList, vs, ms)) {
                } else if (skipped < start) {
                    skipped++;
                } else {
                    jo.put(jso);
                    count++;
                }
            }
        }
    }

    /**
     * With one term, a row passes on a fuzzy match of its model or view text. With several terms,
     * it passes if either text equals any term exactly or fuzzily matches the last term: for
     * "red,blue,gr", text "blue" passes, as does any text matched by "gr". With no terms, as when
     * the filter is null, every row passes.
     */
    private static boolean matchFilter(String[] filterArray, List filterList, String vs, String ms) {
        if (filterArray.length == 1) {
            if (isMatch(ms, filterArray[0]) || isMatch(vs, filterArray[0])) {
                return true;
            } else {
                return false;
            }

        } else if (filterArray.length > 1) {
            if (filterList.contains(ms) || filterList.contains(vs) || isMatch(ms, filterArray[filterArray.length - 1]) || isMatch(vs, filterArray[filterArray.length - 1])) {
                return true;
            }
            return false;
        }
        return true;
    }
}
