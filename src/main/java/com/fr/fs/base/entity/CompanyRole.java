package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

/**
 * A company role ("job role"): a post in a department, carrying privileges.
 */
public class CompanyRole extends DAOBean implements JSONTransform {

    private static final long serialVersionUID = 1L;

    /**
     * -1 until a department is chosen; postId likewise.
     */
    private long departmentId = -1;
    private long postId = -1;
    private String description;

    public CompanyRole() {
    }

    /**
     * Only the id is set; department and post stay -1, description null.
     */
    public CompanyRole(long id) {
        this.id = id;
    }

    /**
     * The post id comes first, before the department id, unlike the field order.
     */
    public CompanyRole(long postId, long departmentId, String description) {
        this.departmentId = departmentId;
        this.postId = postId;
        this.description = description;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The role's name as users' authorities carry it (UserCache) and the designer lists it (CompanyRoleControl):
     * the department's show name, then the post's name.
     */
    public String toString() {
        // Department show name and post name are joined with no separator; a failure in either
        // lookup falls back to the superclass's text.
        try {
            return DepartmentControl.getInstance().getDepartmentShowName(departmentId, ",") + PostControl.getInstance().getPostName(postId);
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Compares the stored properties only, never the id.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof CompanyRole)) {
            return false;
        }
        CompanyRole r = (CompanyRole) obj;
        return departmentId == r.departmentId && postId == r.postId && ComparatorUtils.equals(description, r.description);
    }

    public JSONObject createJSON() throws Exception {
        return createJSONConfig();
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("departmentid", departmentId);
        jo.put("postid", postId);
        jo.put("description", description);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // Each key is applied only when present, so a partial JSON updates just what it names.
        if (jo.has("id")) {
            id = jo.getLong("id");
        }
        departmentId = jo.has("departmentid") ? jo.getLong("departmentid") : departmentId;
        postId = jo.has("postid") ? jo.getLong("postid") : postId;
        // An absent description keeps the current one.
        description = jo.optString("description", description);
    }
}
