package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;

/**
 * A role's privilege on a data connection (by name).
 */
public class RoleDataConnectionPrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    private long roleId = -1;
    private String name;
    private long view;

    public RoleDataConnectionPrivilege() {
    }

    public RoleDataConnectionPrivilege(long id) {
        this.id = id;
    }

    /**
     * Leaves roleId at -1 until setRoleId.
     */
    public RoleDataConnectionPrivilege(String name, long view) {
        this.name = name;
        this.view = view;
    }

    public RoleDataConnectionPrivilege(long roleId, String name, long view) {
        this(name, view);
        this.roleId = roleId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    /**
     * Compares roleId, name and view, not id. Since roleId and name are unique together, two
     * stored rows of one role can only differ in name.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof RoleDataConnectionPrivilege)) {
            return false;
        }
        RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege) obj;
        return roleId == p.roleId && ComparatorUtils.equals(name, p.name) && view == p.view;
    }
}
