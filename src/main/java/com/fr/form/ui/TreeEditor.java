package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A drop-down tree. Its items come from its dictionary; a model holding the delimiter ("a/b")
 * sits under the node of its first part ("a"), so one dictionary gives a tree of any depth.
 */
public class TreeEditor extends ComboBox {

    private static final long serialVersionUID = 1L;

    private String delimiter = "/";

    public String getXType() {
        return "treecombobox";
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * The whole tree at once: [{id, text, value, leaf, ChildNodes: [...]}], the id of a node being
     * its path of models.
     */
    public JSONArray loadDirectTreeData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest request) throws Exception {
        // A LinkedHashMap keeps nodes in dictionary order.
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        Dictionary dict = getDictionary();
        if (dict != null) {
            dict.reset();
            for (Iterator it = dict.entrys(calculator); it.hasNext(); ) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                add(root, mv);
            }
        }
        return toJSON(root);
    }

    // each level maps a part to {"mv": MV or null, "children": Map}
    private void add(Map<String, Object> level, Dictionary.MV mv) {
        // A null model is taken as "", which gives one node with id "".
        String model = mv.getModel() == null ? "" : mv.getModel().toString();
        // Quoting makes the delimiter literal, so "." is not a regex. Limit -1 keeps trailing
        // empty parts: "a/" gives "a" and "" and so a node "a/" under "a".
        String[] parts = model.split(java.util.regex.Pattern.quote(delimiter), -1);
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // Keys are full paths. For example, "a/b" makes node "a", then node "a/b" among its
            // children.
            path.append(i == 0 ? "" : delimiter).append(parts[i]);
            Map<String, Object> node = (Map<String, Object>) level.get(path.toString());
            if (node == null) {
                node = new LinkedHashMap<String, Object>();
                node.put("children", new LinkedHashMap<String, Object>());
                level.put(path.toString(), node);
            }
            // Only the last node takes the pair. A parent made here has none until its own model
            // comes, and a repeated model replaces the earlier pair.
            if (i == parts.length - 1) {
                node.put("mv", mv);
            }
            level = (Map<String, Object>) node.get("children");
        }
    }

    private JSONArray toJSON(Map<String, Object> level) throws Exception {
        JSONArray ja = new JSONArray();
        for (Map.Entry<String, Object> e : level.entrySet()) {
            Map<String, Object> node = (Map<String, Object>) e.getValue();
            Map<String, Object> children = (Map<String, Object>) node.get("children");
            Dictionary.MV mv = (Dictionary.MV) node.get("mv");
            String id = e.getKey();
            // A node without a pair shows the part after the last delimiter. For example, "a/b"
            // shows "b".
            int p = id.lastIndexOf(delimiter);
            String last = p < 0 ? id : id.substring(p + delimiter.length());
            JSONObject jo = new JSONObject();
            jo.put("id", id);
            jo.put("value", mv == null ? last : mv.getModel());
            jo.put("text", mv == null ? last : mv.getView());
            // A node is a leaf exactly when it has no children, and only non-leaves get
            // ChildNodes.
            jo.put("leaf", children.isEmpty());
            if (!children.isEmpty()) {
                jo.put("ChildNodes", toJSON(children));
            }
            ja.put(jo);
        }
        return ja;
    }
}
