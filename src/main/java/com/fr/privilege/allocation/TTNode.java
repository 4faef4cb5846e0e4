package com.fr.privilege.allocation;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * A node of the privilege trees the admin pages show (templates or data connections), with the
 * state of each grant: 0 none, 1 granted, 2 granted for part of a folder.
 */
public class TTNode {
    /**
     * id and text have no getters and are read only by toJSONArray.
     */
    private String id;
    private String text;
    private String path;
    private int viewState;
    private int writeState;
    private int designState;
    private int formState;
    /**
     * Read only by toJSONArray, as "ds".
     */
    private int dsPrivilegeState;
    private boolean hasChildren;

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public int getWriteState() {
        return writeState;
    }

    public void setWriteState(int writeState) {
        this.writeState = writeState;
    }

    public int getDesignState() {
        return designState;
    }

    public void setDesignState(int designState) {
        this.designState = designState;
    }

    public int getFormState() {
        return formState;
    }

    public void setFormState(int formState) {
        this.formState = formState;
    }

    public void setDsPrivilegeState(int dsPrivilegeState) {
        this.dsPrivilegeState = dsPrivilegeState;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * The nodes as JSON objects: id, text, path, view, write, design, form, ds, hasChildren (the
     * keys pe_store_role reads back).
     */
    public static JSONArray toJSONArray(List<TTNode> nodes) throws JSONException {
        JSONArray array = new JSONArray();
        // The array keeps the order of the list.
        for (TTNode node : nodes) {
            JSONObject jo = new JSONObject();
            jo.put("id", node.id);
            jo.put("text", node.text);
            // A null path is written as empty, so every object carries the key.
            jo.put("path", node.path == null ? "" : node.path);
            jo.put("view", node.viewState);
            jo.put("write", node.writeState);
            jo.put("design", node.designState);
            jo.put("form", node.formState);
            jo.put("ds", node.dsPrivilegeState);
            jo.put("hasChildren", node.hasChildren);
            array.put(jo);
        }
        return array;
    }
}
