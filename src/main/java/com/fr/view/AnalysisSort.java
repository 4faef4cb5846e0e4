package com.fr.view;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.action2.AnalyCellHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * How the analysis view sorts the groups of a column (or row) the user clicked: by the values of
 * the clicked cells (type 0; sortType 1 ascending, 2 descending, 0 leaves them as they are), or by the part of each value a regular expression finds (type 1, "reg": its
 * first group, or the whole match; numbers compare as numbers), ascending. Cells whose value the
 * expression doesn't match go last.
 */
public class AnalysisSort {

    public static final int ORIGINAL = 0;
    public static final int ASC = 1;
    public static final int DESC = 2;

    private final int sortType;
    private final Pattern pattern;
    private final int direction;

    private AnalysisSort(int sortType, Pattern pattern, int direction) {
        this.sortType = sortType;
        this.pattern = pattern;
        this.direction = direction;
    }

    /**
     * The sort the request's JSON describes: type (0 by value, 1 by expression), sortType, reg,
     * dir (the direction the sorted cells run: 0 down, 1 across).
     */
    public static AnalysisSort parse(JSONObject jo) {
        int type = jo.optInt("type", 0);
        int direction = jo.optInt("dir", 0);
        if (type == 1) {
            // A sort by expression is always ascending whatever sortType says; an invalid
            // expression makes compile throw PatternSyntaxException.
            return new AnalysisSort(ASC, Pattern.compile(jo.optString("reg", "")), direction);
        }
        // Any sortType other than 0 and 2 sorts ascending.
        return new AnalysisSort(jo.optInt("sortType", ORIGINAL), null, direction);
    }

    public int getSortType() {
        return sortType;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Sorts the holders in place by their cells' values (a stable sort: equal values keep their
     * order).
     */
    public void sort(List<AnalyCellHolder> holders) {
        if (sortType == ORIGINAL) {
            return;
        }
        Collections.sort(holders, new Comparator<AnalyCellHolder>() {
            public int compare(AnalyCellHolder a, AnalyCellHolder b) {
                Object va = key(a);
                Object vb = key(b);
                if (va == null || vb == null) {
                    // no value (or no match) goes last whatever the order
                    return va == null ? (vb == null ? 0 : 1) : -1;
                }
                // Negated only after the null check above, so empty values stay last in descending
                // order too.
                int r = ComparatorUtils.compare(va, vb);
                return sortType == DESC ? -r : r;
            }
        });
    }

    private Object key(AnalyCellHolder h) {
        Object v = h.getElement() == null ? null : h.getElement().getValue();
        if (v instanceof Formula) {
            // Formula cells sort by their calculated result.
            v = ((Formula) v).getResult();
        }
        if (pattern == null || v == null) {
            return v;
        }
        Matcher m = pattern.matcher(v.toString());
        // find, not matches: the expression may match anywhere in the text, and its first match is
        // used.
        if (!m.find()) {
            return null;
        }
        // Group 1 is null when it took no part in the match; the whole match is used then.
        String part = m.groupCount() > 0 && m.group(1) != null ? m.group(1) : m.group();
        try {
            // Numbers compare as numbers: with "(\\d+)kg", "9kg" gives 9.0 and sorts before "10kg"
            // (10.0), not after as text would.
            return Double.valueOf(part);
        } catch (NumberFormatException e) {
            return part;
        }
    }
}
