package com.fr.view;

import com.fr.json.JSONObject;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.stable.FT;
import com.fr.web.core.action2.AnalyCellHolder;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The analysis view's sort rules: by value either way, by the part a regular expression finds
 * (numbers as numbers), values without a match last.
 */
public class AnalysisSortTest {

    private static List<AnalyCellHolder> holders(Object... values) {
        List<AnalyCellHolder> list = new ArrayList<AnalyCellHolder>();
        for (int i = 0; i < values.length; i++) {
            // One holder per value, in the order given.
            list.add(new AnalyCellHolder(new DefaultViewCellElement(0, i, values[i]), new ArrayList(), new FT(i, i + 1), new FT(0, 1)));
        }
        return list;
    }

    /**
     * The values joined by commas, so a whole order is checked in one assertion.
     */
    private static String order(List<AnalyCellHolder> list) {
        StringBuilder sb = new StringBuilder();
        for (AnalyCellHolder h : list) {
            sb.append(sb.length() > 0 ? "," : "").append(h.getElement().getValue());
        }
        return sb.toString();
    }

    @Test
    public void sortsByValueBothWaysAndKeepsTheOrderForType0() throws Exception {
        List<AnalyCellHolder> l = holders("b", "c", "a");
        // sortType 1 sorts ascending and 2 descending.
        AnalysisSort.parse(new JSONObject().put("type", 0).put("sortType", 1).put("dir", 0)).sort(l);
        assertEquals("a,b,c", order(l));
        AnalysisSort.parse(new JSONObject().put("type", 0).put("sortType", 2).put("dir", 0)).sort(l);
        assertEquals("c,b,a", order(l));
        // sortType 0 leaves the list as the sort before left it.
        AnalysisSort.parse(new JSONObject().put("type", 0).put("sortType", 0).put("dir", 0)).sort(l);
        assertEquals("c,b,a", order(l));
    }

    @Test
    public void sortsByTheNumberTheExpressionFindsWithoutMatchesLast() throws Exception {
        List<AnalyCellHolder> l = holders("No.10", "none", "No.9", "No.100");
        // The group is compared as a number, so 9 < 10 < 100, where text would give "10" < "100" <
        // "9". "none" has no match and goes last.
        AnalysisSort.parse(new JSONObject().put("type", 1).put("reg", "No\\.(\\d+)").put("dir", 0)).sort(l);
        assertEquals("No.9,No.10,No.100,none", order(l));
    }
}
