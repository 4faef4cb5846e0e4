package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;

/**
 * A role's privilege on a report entry (type + entry id): view, edit and authorize flags.
 */
public class RoleEntryPrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    private long roleId = -1;
    private int type;
    private long entryid;
    private long view;
    private long edit;
    private long authorized;

    public RoleEntryPrivilege() {
    }

    public RoleEntryPrivilege(long id) {
        this.id = id;
    }

    /**
     * Leaves roleId at -1 and view, edit and authorized at 0.
     */
    public RoleEntryPrivilege(int type, long entryid) {
        this.type = type;
        this.entryid = entryid;
    }

    public RoleEntryPrivilege(long roleId, int type, long entryid) {
        this(type, entryid);
        this.roleId = roleId;
    }

    /**
     * Argument order is type, entryid, view, edit, authorized. roleId stays -1.
     */
    public RoleEntryPrivilege(int type, long entryid, long view, long edit, long authorized) {
        this.type = type;
        this.entryid = entryid;
        this.view = view;
        this.edit = edit;
        this.authorized = authorized;
    }

    public RoleEntryPrivilege(long roleId, int type, long entryid, long view, long edit, long authorized) {
        this(type, entryid, view, edit, authorized);
        this.roleId = roleId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getEdit() {
        return edit;
    }

    public void setEdit(long edit) {
        this.edit = edit;
    }

    public long getAuthorized() {
        return authorized;
    }

    public void setAuthorized(long authorized) {
        this.authorized = authorized;
    }

    /**
     * Compares the three flags as well as the key fields roleId, type and entryid, so a changed
     * flag makes the privilege differ. id is not compared.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof RoleEntryPrivilege)) {
            return false;
        }
        RoleEntryPrivilege p = (RoleEntryPrivilege) obj;
        return roleId == p.roleId && type == p.type && entryid == p.entryid && view == p.view && edit == p.edit && authorized == p.authorized;
    }
}
