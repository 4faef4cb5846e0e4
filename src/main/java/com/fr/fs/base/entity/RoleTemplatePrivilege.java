package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A role's privilege on a template path: page view, write and design flags.
 */
public class RoleTemplatePrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    private long roleId = -1;
    private String path;
    /**
     * The flags are stored as int though the constructors and setters take long. The cast keeps
     * only the low 32 bits, e.g. 4294967297L becomes 1.
     */
    private int page;
    private int write;
    private int design;

    public RoleTemplatePrivilege() {
    }

    public RoleTemplatePrivilege(long id) {
        this.id = id;
    }

    /**
     * roleId stays -1.
     */
    public RoleTemplatePrivilege(String path, long page, long write, long design) {
        this.path = path;
        this.page = (int) page;
        this.write = (int) write;
        this.design = (int) design;
    }

    public RoleTemplatePrivilege(long roleId, String path, long page, long write, long design) {
        this(path, page, write, design);
        this.roleId = roleId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns int while the matching setter takes long; the same holds for write and design.
     */
    public int getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = (int) page;
    }

    public int getWrite() {
        return write;
    }

    public void setWrite(long write) {
        this.write = (int) write;
    }

    public int getDesign() {
        return design;
    }

    public void setDesign(long design) {
        this.design = (int) design;
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof RoleTemplatePrivilege)) {
            return false;
        }
        RoleTemplatePrivilege p = (RoleTemplatePrivilege) obj;
        // Compares roleId, path and the three flags, not id.
        return roleId == p.roleId && ComparatorUtils.equals(path, p.path) && page == p.page && write == p.write && design == p.design;
    }

    /**
     * {"path", "page", "write", "design"}, as the privilege pages send it.
     */
    public JSONObject toJSONObject() {
        // The flags go out as the stored ints.
        JSONObject jo = new JSONObject();
        try {
            jo.put("path", path);
            jo.put("page", page);
            jo.put("write", write);
            jo.put("design", design);
        } catch (JSONException e) {
            // the keys are never null
        }
        return jo;
    }
}
