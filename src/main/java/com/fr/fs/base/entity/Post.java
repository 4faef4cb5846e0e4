package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

/**
 * A post (job title); a company role is a department with a post.
 */
public class Post extends DAOBean implements JSONTransform {

    private static final long serialVersionUID = 1L;

    private String postname;
    private String description;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    public Post(String postname, String description) {
        this.postname = postname;
        this.description = description;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Compares postname and description only, not id.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof Post)) {
            return false;
        }
        Post p = (Post) obj;
        return ComparatorUtils.equals(postname, p.postname) && ComparatorUtils.equals(description, p.description);
    }

    public JSONObject createJSON() throws Exception {
        return createJSONConfig();
    }

    /**
     * The post name goes out under "text"; parseJSON reads it back from there.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("text", postname);
        jo.put("description", description);
        return jo;
    }

    /**
     * Keys absent from jo keep the current values. There is no parent key because posts have no
     * parent.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("id")) {
            id = jo.getLong("id");
        }
        postname = jo.optString("text", postname);
        description = jo.optString("description", description);
    }

    public String toString() {
        return postname;
    }
}
