package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

/**
 * A custom role ("simple role"): a named group of users with its own privileges.
 */
public class CustomRole extends DAOBean implements JSONTransform {

    private static final long serialVersionUID = 1L;

    private String rolename;
    private String description;

    public CustomRole() {
    }

    public CustomRole(long id) {
        this.id = id;
    }

    /**
     * The id keeps its default; only name and description are set.
     */
    public CustomRole(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Compares name and description only, never the id.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof CustomRole)) {
            return false;
        }
        CustomRole r = (CustomRole) obj;
        return ComparatorUtils.equals(rolename, r.rolename) && ComparatorUtils.equals(description, r.description);
    }

    public JSONObject createJSON() throws Exception {
        return createJSONConfig();
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        // The name goes out under both "text" and "rolename".
        jo.put("text", rolename);
        jo.put("rolename", rolename);
        jo.put("description", description);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("id")) {
            id = jo.getLong("id");
        }
        // "rolename" wins over "text"; with neither present the current name is kept.
        rolename = jo.optString("rolename", jo.optString("text", rolename));
        description = jo.optString("description", description);
    }

    public String toString() {
        // Null when no name has been set.
        return rolename;
    }
}
