package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;

/**
 * A role's privilege to manage a department (type 0/1) or a company role (type 2) given by deporcroleid.
 */
public class RoleDepAndCRolePrivilege extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * roleid defaults to -1 but deporcroleid to 0. The lowercase roleid is the spelling the table
     * mapper and relations use.
     */
    private long roleid = -1;
    private int type;
    private long deporcroleid;

    public RoleDepAndCRolePrivilege() {
    }

    public RoleDepAndCRolePrivilege(long id) {
        this.id = id;
    }

    /**
     * Leaves roleid at -1.
     */
    public RoleDepAndCRolePrivilege(int type, long deporcroleid) {
        this.type = type;
        this.deporcroleid = deporcroleid;
    }

    public RoleDepAndCRolePrivilege(long roleid, int type, long deporcroleid) {
        this(type, deporcroleid);
        this.roleid = roleid;
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }

    public void setDeporcroleid(long deporcroleid) {
        this.deporcroleid = deporcroleid;
    }

    /**
     * Compares exactly the unique key columns roleid, type and deporcroleid, not id.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof RoleDepAndCRolePrivilege)) {
            return false;
        }
        RoleDepAndCRolePrivilege p = (RoleDepAndCRolePrivilege) obj;
        return roleid == p.roleid && type == p.type && deporcroleid == p.deporcroleid;
    }
}
