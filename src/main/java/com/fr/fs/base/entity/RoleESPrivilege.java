package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;

/**
 * A role's privilege on an entry of the entry set (ES) tree: type + entry id.
 */
public class RoleESPrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * roleId defaults to -1, entryid to 0.
     */
    private long roleId = -1;
    private int type;
    private long entryid;

    public RoleESPrivilege() {
    }

    public RoleESPrivilege(long id) {
        this.id = id;
    }

    /**
     * Leaves roleId at -1.
     */
    public RoleESPrivilege(int type, long entryid) {
        this.type = type;
        this.entryid = entryid;
    }

    public RoleESPrivilege(long roleId, int type, long entryid) {
        this(type, entryid);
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

    /**
     * Compares exactly the unique key columns roleId, type and entryid, not id.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof RoleESPrivilege)) {
            return false;
        }
        RoleESPrivilege p = (RoleESPrivilege) obj;
        return roleId == p.roleId && type == p.type && entryid == p.entryid;
    }
}
