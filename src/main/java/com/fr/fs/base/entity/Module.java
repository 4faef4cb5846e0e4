package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

/**
 * A platform module (menu item of the management pages); its id is fixed, parentId -1 for a root.
 */
public class Module extends DAOBean implements JSONTransform {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private long parentId = -1;

    public Module() {
    }

    public Module(long id) {
        this.id = id;
    }

    /**
     * Argument order is name, description, id, parentId. The id is taken here because module ids
     * are fixed.
     */
    public Module(String name, String description, long id, long parentId) {
        this.name = name;
        this.description = description;
        this.id = id;
        this.parentId = parentId;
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

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof Module)) {
            return false;
        }
        Module m = (Module) obj;
        return ComparatorUtils.equals(name, m.name) && ComparatorUtils.equals(description, m.description)
                && parentId == m.parentId;
    }

    public JSONObject createJSON() throws Exception {
        return createJSONConfig();
    }

    /**
     * The parent goes out under lowercase "parentid" and the name under "text"; parseJSON reads
     * the same keys.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", name);
        jo.put("description", description);
        jo.put("parentid", parentId);
        return jo;
    }

    /**
     * Keys absent from jo keep the current values.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("id")) {
            id = jo.getLong("id");
        }
        name = jo.optString("text", name);
        description = jo.optString("description", description);
        parentId = jo.has("parentid") ? jo.getLong("parentid") : parentId;
    }

    /**
     * Public, unlike Object.clone, so code outside the class can copy a module. The copy itself
     * comes from the super's clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return name;
    }
}
