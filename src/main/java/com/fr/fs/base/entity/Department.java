package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

/**
 * A department; pid is the id of the parent department (-1 for a top department, -2 for the
 * "all departments" row).
 */
public class Department extends DAOBean implements JSONTransform {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * Starts at -1, so a department built without a pid is a top department.
     */
    private long pid = -1;

    public Department() {
    }

    public Department(long id) {
        this.id = id;
    }

    public Department(String name, String description, long pid) {
        this.name = name;
        this.description = description;
        this.pid = pid;
    }

    /**
     * id is unboxed, so a null id throws NullPointerException.
     */
    public Department(Long id, String name, String description, long pid) {
        this(name, description, pid);
        this.id = id.longValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * Compares name, description and pid only, not id. Two departments with different ids and the
     * same values count as equal.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof Department)) {
            return false;
        }
        Department d = (Department) obj;
        return ComparatorUtils.equals(name, d.name) && ComparatorUtils.equals(description, d.description) && pid == d.pid;
    }

    public JSONObject createJSON() throws Exception {
        return createJSONConfig();
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", name);
        jo.put("description", description);
        jo.put("pid", pid);
        return jo;
    }

    /**
     * Keys absent from jo keep the current values. The name is read from "text", the key
     * createJSONConfig writes it under.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("id")) {
            id = jo.getLong("id");
        }
        name = jo.optString("text", name);
        description = jo.optString("description", description);
        pid = jo.has("pid") ? jo.getLong("pid") : pid;
    }

    public String toString() {
        return name;
    }
}
