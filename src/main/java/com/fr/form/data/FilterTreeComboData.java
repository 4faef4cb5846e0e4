/*
 * Serves tree combo data without removing any node; instead it marks matching nodes and their
 * ancestors with isexpand so the tree opens on them. doFilterAndPut first indexes every node by id
 * through putNode, which also writes parentid into each child. traversalTreeData then walks the
 * tree setting flags on the indexed objects, and finally the top-level nodes are copied to the
 * output. The filter separates groups with ';' or a full-width semicolon, and separates per-level
 * pieces with ',' or a full-width comma. The static helpers also serve default-value checks.
 */
package com.fr.form.data;

import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class FilterTreeComboData extends FilterComboData {

    @Override
    protected void doFilterAndPut(JSONArray jo, JSONArray ja, HttpServletRequest req) throws Exception {
        HashMap map = new HashMap();
        for (int i = 0; i < ja.length(); i++) {
            // The index must be complete before traversal, because expanding ancestors looks up
            // each parent by the parentid written here.
            putNode(map, ja.getJSONObject(i));
        }
        traversalTreeData(ja, map);

        for (int j = 0; j < ja.length(); j++) {
            jo.put(ja.getJSONObject(j));
        }
    }

    private void putNode(Map map, JSONObject item) throws Exception {
        String id = item.getString("id");
        map.put(id, item);
        if (item.optBoolean("hasChildren")) {
            JSONArray ja = item.getJSONArray("ChildNodes");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                jo.put("parentid", id);
                putNode(map, jo);
            }
        }
    }

    private void traversalTreeData(JSONArray jsonData, Map map) throws Exception {
        List defaultList = new ArrayList();
        List filterList = new ArrayList();

        createArrayList(null, defaultList, filter, filterList);

        for (int i = 0; i < jsonData.length(); i++) {
            JSONObject item = jsonData.getJSONObject(i);
            traversalTreeNode(map, item, filterList, defaultList);
        }
    }

    private void traversalTreeNode(Map map, JSONObject item, List filterList, List defaultList) throws Exception {
        String id = item.getString("id");
        String value = item.getString("value");
        String text = item.getString("text");
        String parentId = item.optString("parentid");

        boolean[] checkResult = new boolean[]{false, false}; //第0位表示是否选中，第1位表示是否是item的第一级
        checkItem(id, text, value, filter, filterList, null, defaultList, checkResult);
        boolean isSelect = checkResult[0];
        boolean isLevelOne = checkResult[1];

        JSONObject jo = (JSONObject) map.get(id);
        // A matched node is always flagged itself. Its ancestors are opened only when the matching
        // filter group has a single piece.
        if (jo != null && isSelect) {
            jo.put("isexpand", true);
        }
        if (isLevelOne && isSelect) {
            // Climbs the parentid chain. It stops at the first parent that is already expanded or
            // at a node without parentid.
            while ((jo = (JSONObject) map.get(parentId)) != null && !jo.optBoolean("isexpand")) {
                jo.put("isexpand", true);
                if (jo.opt("parentid") == null) {
                    break;
                }
                parentId = jo.getString("parentid");
            }
        }
        if (item.optBoolean("hasChildren")) {
            JSONArray ja = item.getJSONArray("ChildNodes");
            for (int i = 0; i < ja.length(); i++) {
                traversalTreeNode(map, ja.getJSONObject(i), filterList, defaultList);
            }
        }
    }

    public static void checkItem(String nodeVal, String nodeText, String nodeVal1,
                                 String filter, List filterList, Object dva, List defaultList, boolean[] checkResult) {
        // The level is the number of '-' separators in the id, so "0-3-1" gives level 2. A
        // non-empty filter takes precedence; default values are checked only when there is no
        // filter and dva is not null. The first matching group sets both result flags.
        int nodeLevel = nodeVal.split("-").length - 1;
        if (!StringUtils.isEmpty(filter)) {
            for (int i = 0; i < filterList.size(); i++) {
                if (fixFilterValueOrText((String[]) filterList.get(i), nodeVal1, nodeText, nodeLevel)) {
                    checkResult[0] = true;
                    checkResult[1] = ((String[]) filterList.get(i)).length == 1;
                    break;
                }
            }
        } else if (dva != null) {
            for (int i = 0; i < defaultList.size(); i++) {
                if (fixDefaultValueOrText((String[]) defaultList.get(i), nodeVal1, nodeText, nodeLevel)) {
                    checkResult[0] = true;
                    checkResult[1] = ((String[]) defaultList.get(i)).length == 1;
                    break;
                }
            }
        }
    }

    public static void createArrayList(Object dva, List defaultList, String filter, List filterList) {
        // 多选默认值
        if (dva instanceof FArray) {
            // Each nested FArray in a multi-select default becomes one comma-split group. If none
            // is found, the whole default is split as a single group.
            for (int i = 0; i < ((FArray) dva).length(); i++) {
                if (((FArray) dva).elementAt(i) instanceof FArray) {
                    defaultList.add(Utils.objectToString(((FArray) dva).elementAt(i)).split(","));
                }
            }
        }

        if (dva != null && defaultList.isEmpty()) {
            defaultList.add(Utils.objectToString(dva).split(","));
        }

        createFilterArrayList(filter, filterList);
    }

    public static void createFilterArrayList(String filter, List filterList) {
        // filter 查询
        if (filter != null) {
            String RE_R = "[;\uff1b]";
            String RE_D = "[,\uff0c]";
            String arr[] = filter.split(RE_R);
            for (int i = 0; i < arr.length; i++) {
                filterList.add(arr[i].split(RE_D));
            }
        }
    }

    /**
     * A one-piece group matches a node at any level by exact value or text. A longer group
     * compares only its piece at the node's level, so "A,B" checks "B" at level 1 and fails for
     * nodes at level 2 or deeper.
     */
    public static boolean fixDefaultValueOrText(String[] arr, String nodeVal, String nodeText, int nodeLevel) {
        if (arr.length == 1) {
            return ComparatorUtils.equals(nodeVal, arr[0]) || ComparatorUtils.equals(nodeText, arr[0]);
        } else if (arr.length > 1 && nodeLevel < arr.length) {
            return ComparatorUtils.equals(nodeVal, arr[nodeLevel]) || ComparatorUtils.equals(nodeText, arr[nodeLevel]);
        }
        return false;
    }

    /**
     * Same level rule as the default check, but by case-insensitive substring, so the filter "ab"
     * matches the text "xAbc".
     */
    public static boolean fixFilterValueOrText(String[] arr, String nodeVal, String nodeText, int nodeLevel) {
        if (arr.length == 1) {
            return indexOfIgnoreCase(nodeVal, arr[0]) || indexOfIgnoreCase(nodeText, arr[0]);
        } else if (arr.length > 1 && nodeLevel < arr.length) {
            return indexOfIgnoreCase(nodeVal, arr[nodeLevel]) || indexOfIgnoreCase(nodeText, arr[nodeLevel]);
        }
        return false;
    }

    public static boolean indexOfIgnoreCase(String s, String substr) {
        return s.toUpperCase().indexOf(substr.toUpperCase()) > -1;
    }

}
