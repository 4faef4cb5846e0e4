/*
 * Base for combo-box data endpoints. process reads the paging and filter parameters into the
 * shared start, limit and filter fields, loads all option rows from the subclass, then either
 * resolves a single value or text or hands the rows to the subclass's doFilterAndPut, and writes
 * the result as JSON. collectParas must run before doFilterAndPut because the subclasses read
 * these fields. putNotEmptyData and isMatch are the shared paging and pinyin-aware matching
 * helpers.
 */
package com.fr.form.data;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinFormat;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FilterComboData {
    protected int start = 0;
    protected int limit = 0;
    protected String filter = null;

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        collectParas(req);
        JSONArray ja = getJSONData();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String value = WebUtils.getHTTPRequestParameter(req, "__value__");
        String text = WebUtils.getHTTPRequestParameter(req, "__text__");
        // Lookup mode: __value__ takes priority over __text__. The first row whose value or text
        // equals the parameter supplies the opposite field, written as {"value": ...}. If no row
        // matches, an empty object is written.
        if (value != null || text != null) {
            JSONObject jo = new JSONObject();
            boolean isModelObjectByte = value != null;
            int size = ja.length();
            for (int i = 0; i < size; i++) {
                JSONObject jo0 = ja.getJSONObject(i);
                if (isModelObjectByte) {
                    if (ComparatorUtils.equals(jo0.opt("value"), value) || ComparatorUtils.equals(jo0.opt("text"), value)) {
                        jo.put("value", jo0.opt("text"));
                        break;
                    }
                } else {
                    if (ComparatorUtils.equals(jo0.opt("value"), text) || ComparatorUtils.equals(jo0.opt("text"), text)) {
                        jo.put("value", jo0.opt("value"));
                        break;
                    }
                }
            }
            jo.write(writer);
        } else {
            JSONArray nja = new JSONArray();
            doFilterAndPut(nja, ja, req);
            nja.write(writer);
        }
        writer.flush();
        writer.close();
    }

    protected abstract void doFilterAndPut(JSONArray nja, JSONArray ja, HttpServletRequest req) throws Exception;

    protected abstract JSONArray getJSONData();

    /**
     * 搜集参数
     */
    protected void collectParas(HttpServletRequest req) {

        String fs = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String ls = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        filter = WebUtils.getHTTPRequestParameter(req, "filter");

        // A missing or non-numeric startIndex throws before limitIndex is read, so limit also
        // keeps its previous value. The exception is ignored.
        try {
            start = Integer.valueOf(fs);
            limit = Integer.valueOf(ls);
        } catch (Exception e) {
        }

    }

    /**
     * 取不为空的数据
     *
     * @return 放入的条数
     * @throws Exception
     */
    protected static int putNotEmptyData(JSONArray jo, int start, Dictionary.MV mv, Set set, Object model, Object view,
                                         String vs, int[] nc, boolean optimize) throws Exception {
        // Entries with empty view text are never put and return 0. With optimize, the set both
        // skips repeated entries and counts distinct ones, so with start 2 the third distinct
        // entry is the first one put. Without optimize, the one-element nc array carries the count
        // across calls.
        if (StringUtils.isNotEmpty(vs)) {
            if (optimize) {
                if (!set.contains(mv)) {
                    set.add(mv);
                    if (set.size() > start) {
                        jo.put(new JSONObject().put("value", model).put("text", view));
                        return 1;
                    }
                }
            } else if (++nc[0] > start) {
                jo.put(new JSONObject().put("value", model).put("text", view));
                return 1;
            }

        }

        return 0;
    }

    /**
     * 判断str和pat是否匹配
     * 中文直接判断字符是否相等
     * 非中文采用转换后得拼音的方式处理 支持首字母和全拼
     */
    public static boolean isMatch(String str, String pat) {

        // Pattern characters must appear in str in order, because i only moves forward: "ac"
        // matches "abc" but "ca" does not. A Chinese pattern character needs an identical
        // character. Any other pattern character matches the same character or letters of a str
        // character's first toneless pinyin spelling, with each such letter consuming one pattern
        // character.
        str = str.toLowerCase();
        pat = pat.toLowerCase();

        int l = str.length();
        int lp = pat.length();
        boolean match;

        char c, cp;
        for (int i = 0, in = 0; in < lp; in++) {
            match = false;
            cp = pat.charAt(in);
            if (PinyinHelper.isChinese(cp)) {
                for (; i < l; i++) {
                    if (cp == str.charAt(i)) {
                        match = true;
                        i++;
                        break;
                    }
                }
                if (!match) {
                    return false;
                }
            } else {
                for (; i < l; i++) {
                    c = str.charAt(i);
                    if (cp == c) {
                        match = true;
                        i++;
                        break;
                    }
                    String[] pinyinArray = PinyinHelper.convertToPinyinArray(c, PinyinFormat.WITHOUT_TONE);
                    if (pinyinArray == null) {
                        continue;
                    }
                    String rs = pinyinArray[0];
                    int ls = rs.length();
                    for (int s = 0; s < ls; s++) {
                        if (cp == rs.charAt(s)) {
                            // Running out of pattern inside a pinyin spelling counts as a full
                            // match.
                            in++;
                            if (in >= lp) {
                                return true;
                            }
                            cp = pat.charAt(in);
                        }

                    }
                }
                if (!match) {
                    return false;
                }
            }
        }

        return true;
    }

}
