package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A role's privilege on a platform module: view and authorize flags.
 */
public class RoleModulePrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    private long roleId = -1;
    /**
     * moduleid matches the fixed id of a Module.
     */
    private long moduleid;
    private long view;
    private long authorized;

    public RoleModulePrivilege() {
    }

    public RoleModulePrivilege(long id) {
        this.id = id;
    }

    /**
     * Argument order is moduleid, view, authorized. roleId stays -1.
     */
    public RoleModulePrivilege(long moduleid, long view, long authorized) {
        this.moduleid = moduleid;
        this.view = view;
        this.authorized = authorized;
    }

    public RoleModulePrivilege(long roleId, long moduleid, long view, long authorized) {
        this(moduleid, view, authorized);
        this.roleId = roleId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public long getModuleid() {
        return moduleid;
    }

    public void setModuleid(long moduleid) {
        this.moduleid = moduleid;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }

    /**
     * Compares every field except id.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof RoleModulePrivilege)) {
            return false;
        }
        RoleModulePrivilege p = (RoleModulePrivilege) obj;
        return roleId == p.roleId && moduleid == p.moduleid && view == p.view && authorized == p.authorized;
    }

    /**
     * {"id": module id, "view": view flag, "design": authorize flag}, as the privilege pages send it.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", moduleid);
            jo.put("view", view);
            jo.put("design", authorized);
        } catch (JSONException e) {
            // the keys are never null
        }
        return jo;
    }
}
